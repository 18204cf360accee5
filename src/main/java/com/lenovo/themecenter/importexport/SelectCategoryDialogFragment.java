/*
 * Offers a fixed list of import categories in a single-choice dialog and reports the outcome to a
 * target fragment. show packs the title resource id and the caller's extra bundle into the
 * fragment arguments and sets the target. onCreateDialog copies CATEGORY_IMPORT into mCategory for
 * the list. A click dismisses the dialog and passes the chosen string and the extra bundle to
 * Listener.onCategoryChosen, while back or an outside touch goes through onCancel to
 * onCategorySelectorCancelled.
 */
package com.lenovo.themecenter.importexport;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

public final class SelectCategoryDialogFragment extends DialogFragment {

    public static final String      TAG         = SelectCategoryDialogFragment.class
                                                        .getSimpleName();

    private static final String     KEY_TITLE_RES_ID = "title_res_id";
    private static final String     KEY_EXTRA_ARGS   = "extra_args";

    /**
     * The order here is the order shown in the dialog and the index space used by clicks.
     */
    public static final ArrayList<String> CATEGORY_IMPORT = new ArrayList<String>();

    static {
        CATEGORY_IMPORT.add("themesuite");
        CATEGORY_IMPORT.add("lockscreen");
        CATEGORY_IMPORT.add("bootshut");
        CATEGORY_IMPORT.add("ring");
    }

    private String[]                mCategory;

    public interface Listener {
        public void onCategoryChosen(String category, Bundle extraArgs);
        public void onCategorySelectorCancelled();
    }

    /**
     * Show a single-choice category selection dialog. The selected category will be
     * passed into {@link Listener} set by {@code targetFragment}, along with
     * {@code extraArgs}.
     */
    public static <F extends Fragment & Listener> void show(
            FragmentManager fragmentManager,
            F targetFragment,
            int titleResourceId,
            Bundle extraArgs) {

        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_RES_ID, titleResourceId);
        // A null extraArgs becomes Bundle.EMPTY, so onCategoryChosen receives a non-null bundle.
        args.putBundle(KEY_EXTRA_ARGS, extraArgs == null ? Bundle.EMPTY : extraArgs);

        SelectCategoryDialogFragment instance = new SelectCategoryDialogFragment();
        instance.setArguments(args);
        // The bound type F guarantees at creation that the target implements Listener; the
        // callbacks still check it at delivery.
        instance.setTargetFragment(targetFragment, 0);
        instance.show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final Bundle args = getArguments();

        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing, unlike cancelling, does not invoke onCancel, so a pick reports only
                // onCategoryChosen.
                dialog.dismiss();
                onCategorySelected(mCategory[which]);
            }
        };
        int size = CATEGORY_IMPORT.size();
        mCategory = new String[size];
        // Rebuilt on every dialog creation, so the click handler indexes the same array the list
        // was built from.
        mCategory = CATEGORY_IMPORT.toArray(mCategory);
        builder.setTitle(args.getInt(KEY_TITLE_RES_ID));
        // Item 0 is shown checked at first, but nothing is reported until an item is clicked.
        builder.setSingleChoiceItems(mCategory, 0, clickListener);

        final AlertDialog result = builder.create();
        return result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        final Fragment fragment = getTargetFragment();
        if (fragment != null && fragment instanceof Listener) {
            final Listener target = (Listener) fragment;
            target.onCategorySelectorCancelled();
        }
    }

    private void onCategorySelected(String category) {
        final Fragment fragment = getTargetFragment();
        if (fragment != null && fragment instanceof Listener) {
            final Listener target = (Listener) fragment;
            target.onCategoryChosen(category, getArguments().getBundle(KEY_EXTRA_ARGS));
        }
    }

}
