/*
 * Imports resource packages or ring tones found on external storage, driven by a chain of dialogs
 * and worker threads. After the user picks a category, doScanExternalStorageAndImportThemeData
 * builds a ThemeDataSearchThread and asks for the searching progress dialog, and creating that
 * dialog starts the thread. The thread fills mAllSearchFileList. For the "ring" category it hands
 * that list straight to selection; for any other category a ThemeDataVerifyThread keeps only the
 * zips whose meta.json qualifies. The selection listeners pass the chosen entries to a
 * ThemeDataImportThread. Workers report back by posting DialogDisplayer runnables to the UI
 * thread, and they share the list, category and progress dialog fields.
 */
package com.lenovo.themecenter.importexport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.model.compression.FileZipWorker;
import com.lenovo.themecenter.ui.list.ring.MediaUtil;
import com.lenovo.themecenter.ui.list.ring.Music;
import com.lenovo.themecenter.ui.list.ring.MusicInfoProvider;
import com.lenovo.themecenter.ui.model.Resource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The category can arrive from this fragment's own list dialog or from the
 * SelectCategoryDialogFragment callback. Both routes set mCategory and start the same scan.
 */
public class ImportExportDialogFragment extends DialogFragment implements SelectCategoryDialogFragment.Listener{

    /**
     * Serves as the fragment tag in both show methods, as the log tag, and as the tag of every
     * wake lock.
     */
    public static final String TAG = ImportExportDialogFragment.class.getSimpleName();
    //索引/备份文件时需排除的在Sd卡的特殊目录
    private static final String SECURE_DIRECTORY_NAME = ".android_secure";

    /**
     * Assigned in onCreateDialog. Every later dialog builder, wake lock and runOnUiThread call
     * depends on it, so that method must run before any scan starts.
     */
    public Activity mActivity;
    private Handler mHandler = new Handler();
    /**
     * Each worker is assigned just before its progress dialog id is shown, because getDialog
     * starts whatever thread the field holds when it first builds that dialog.
     */
    private ThemeDataSearchThread mThemeDataSearchThread;
    private ThemeDataVerifyThread mThemeDataVerifyThread;
    private ThemeDataImportThread mThemeDataImportThread;
    /**
     * Holds every file the search thread collected with the wanted suffix. It is a new Vector on
     * each search run and is set to null when a run is cancelled.
     */
    private List<ThemeDataFile> mAllSearchFileList;
    /**
     * Index i matches item i of the selection dialogs. For "ring" it is the same list object as
     * mAllSearchFileList; otherwise the verify thread builds it.
     */
    private List<ThemeDataFile> mCandidateThemeDataList;
    /**
     * A single instance serves as the button and cancel handler of most alert dialogs here. Any
     * use of it dismisses the fragment.
     */
    private CancelListener mCancelListener = new CancelListener();
    /**
     * Written by the String constructor of DialogDisplayer and read when dialog_error_with_message
     * is built. An empty value falls back to a generic reason.
     */
    private String mErrorMessage;
    /**
     * Maps category keys to display titles. Because it is static, every instance shares it. The
     * two put calls in onCreateDialog overwrite the same keys on each creation, so the shown
     * entries stay at two.
     */
    public static final  HashMap<String, String> mCategoryImportMap = new HashMap<String, String>();
    /**
     * Compared with the string "ring" to choose mp3 over zip. The verify thread matches it against
     * each meta.json resource_category while ignoring case.
     */
    private String mCategory;

    /**
     * 用于搜索操作的进度条
     */
    private ProgressDialog mProgressDialogForSearchThemeData;

    /**
     * 用于校验操作的进度条
     */
    private ProgressDialog mProgressDialogForVerifyThemeData;

    /**
     * 用于导入操作的进度条
     */
    private ProgressDialog mProgressDialogForImportThemeData;

    /**
     * Parallel arrays: position i of the keys pairs with position i of the titles. Both come from
     * the same unchanged HashMap, so the keySet and values iterations follow the same order.
     */
    private String [] mCategoryKeyArray;
    private String [] mCategoryTitleArray;

    /**
     * Public action names for import and delete results, kept as constants.
     */
    public static class ImportExportIntent {
        public static final String ACTION_DELETE_SUCCESS = "com.lenovo.themecenter.action.delete_success";
        public static final String ACTION_IMPORT_SUCCESS = "com.lenovo.themecenter.action.import_success";
    }

    /**
     * Stores the calling activity's class name under "CALLING_ACTIVITY", then shows the fragment
     * under TAG.
     */
    public static void show(FragmentManager fm, Class<?> callingActivity) {
        final ImportExportDialogFragment dialog = new ImportExportDialogFragment();
        final Bundle args = new Bundle();
        args.putString("CALLING_ACTIVITY", callingActivity.getName());
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    /**
     * Builds a single-choice list of category titles with no buttons. Tapping a row acts at once;
     * the initial check on row 0 does nothing until a row is tapped.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getActivity().getResources();
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity = getActivity();

        // The map's values are resolved from string resources, so the titles follow the current
        // locale each time the dialog is created.
        mCategoryImportMap.put("lockscreen", mActivity.getResources().getString(R.string.custom_theme_lockscreen));
        mCategoryImportMap.put("themesuite", mActivity.getResources().getString(R.string.custom_theme_system));

        int size = mCategoryImportMap.size();
        mCategoryKeyArray = mCategoryImportMap.keySet().toArray(new String[size]);
        mCategoryTitleArray = mCategoryImportMap.values().toArray(new String[size]);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // which is the tapped row index. Through the parallel arrays it maps a title back
                // to its key, for example row 0 to mCategoryKeyArray[0].
                onCategorySelected(mCategoryKeyArray[which]);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_select_category);
        builder.setSingleChoiceItems(mCategoryTitleArray, 0 , onClickListener);

        AlertDialog dlg = builder.create();

        return dlg;
    }

    /**
     * An empty category skips the scan but still closes the picker. The progress and result
     * dialogs are built on mActivity as separate windows, so they do not depend on this fragment's
     * own dialog staying open.
     */
    private void onCategorySelected(String category) {
        mCategory = category;
        if (!TextUtils.isEmpty(mCategory)) {
            doScanExternalStorageAndImportThemeData(mCategory);
        }

        dismiss();
    }

    /** SelectCategoryDialogFragment.Listener */
    @Override
    public void onCategoryChosen(String category, Bundle args) {
        mCategory = category;
        if (!TextUtils.isEmpty(mCategory)) {
            doScanExternalStorageAndImportThemeData(mCategory);
        }

        dismiss();
    }

    /**
     * A cancelled selector leaves mCategory and all other state unchanged.
     */
    @Override
    public void onCategorySelectorCancelled() {

    }

    /**
     * Puts the category under "category" in the arguments and shows the fragment under TAG. The
     * dialog built in onCreateDialog still presents its own category list.
     */
    public static void showFragment(FragmentManager fm, String category) {
        final ImportExportDialogFragment dialog = new ImportExportDialogFragment();
        final Bundle args = new Bundle();
        args.putString("category", category);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    /**
     * The thread must exist before showDialog, because getDialog starts it. If the import progress
     * field is still non-null from an unfinished run, getDialog reuses that dialog and the new
     * thread is not started.
     */
    private void importThemeDataFromSDCard(List<ThemeDataFile> selectedThemeDataFileList) {
        mThemeDataImportThread = new ThemeDataImportThread(selectedThemeDataFileList);
        showDialog(R.id.dialog_importing_theme_data);
    }

    /**
     * One listener handles both the rows and the buttons. Rows report which as 0, 1 or 2, while
     * the buttons report the negative BUTTON_POSITIVE and BUTTON_NEGATIVE constants.
     */
    private Dialog getSelectImportTypeDialog() {
        DialogInterface.OnClickListener onClickListener = new ImportTypeSelectedListener();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.select_theme_title)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setOnCancelListener(mCancelListener)
                .setNegativeButton(android.R.string.cancel, mCancelListener);

        // The order here must match IMPORT_ONE, IMPORT_MULTIPLE and IMPORT_ALL, because the
        // listener switches on the row index.
        String [] titleItemArray = new String[] {
                mActivity.getString(R.string.import_one_theme_string),
                mActivity.getString(R.string.import_multiple_theme_string),
                mActivity.getString(R.string.import_all_theme_string) };

        builder.setSingleChoiceItems(titleItemArray, 0, onClickListener);
        return builder.create();
    }

    /**
     * Item i shows the description of mCandidateThemeDataList.get(i). The listener relies on that
     * index to map choices back to files, so the list must not change while this dialog is open.
     */
    private Dialog getThemeDataSelectDialog(boolean multipleSelect) {
        int size = mCandidateThemeDataList.size();
        DialogInterface.OnClickListener onClickListener = new ThemeDataSelectedListener(multipleSelect);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.select_theme_title)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setOnCancelListener(mCancelListener)
                .setNegativeButton(android.R.string.cancel, mCancelListener);
        CharSequence[] items = new CharSequence[size];
        for (int i = 0; i < size; i++) {
            ThemeDataFile themeDataFile = mCandidateThemeDataList.get(i);
            items[i] = themeDataFile.getThemeDataDescription();
        }
        if (multipleSelect) {
            // Passing a null checked array starts every row unchecked. The cast works because
            // ThemeDataSelectedListener implements both click interfaces.
            builder.setMultiChoiceItems(items, (boolean[]) null, (DialogInterface.OnMultiChoiceClickListener) onClickListener);
        } else {
            // Row 0 is pre-checked and the listener's mCurrentIndex starts at 0, so pressing OK
            // without tapping imports the first candidate.
            builder.setSingleChoiceItems(items, 0, onClickListener);
        }
        return builder.create();
    }

    /**
     * getDialog returns null for an id it does not handle, and nothing is shown then.
     */
    private void showDialog(int id) {
        Dialog dialog = getDialog(id);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The three progress dialogs are cached in fields, and their threads start only when the
     * dialog is first built. Each thread nulls its field when done, so the next request builds a
     * fresh dialog. Every other id builds a new dialog on each call.
     */
    private Dialog getDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case R.id.dialog_searching_theme_data: {
                if (mProgressDialogForSearchThemeData == null) {
                    String message = mActivity.getString(R.string.searching_theme_data_message);
                    mProgressDialogForSearchThemeData =
                            ProgressDialog.show(mActivity, "", message, true, false);
                    // The thread is the cancel listener, so a cancel of this dialog sets the
                    // thread's mCanceled flag. The thread checks that flag between files.
                    mProgressDialogForSearchThemeData.setOnCancelListener(mThemeDataSearchThread);
                    mThemeDataSearchThread.start();
                }
                dialog = mProgressDialogForSearchThemeData;
                break;
            }

            case R.id.dialog_verifying_theme_data: {
                if (mProgressDialogForVerifyThemeData == null) {
                    String message = mActivity.getString(R.string.verifying_theme_data_message);
                    mProgressDialogForVerifyThemeData =
                            ProgressDialog.show(mActivity, "", message, true, false);
                    mProgressDialogForVerifyThemeData.setOnCancelListener(mThemeDataVerifyThread);
                    mThemeDataVerifyThread.start();
                }
                dialog = mProgressDialogForVerifyThemeData;
                break;
            }

            case R.id.dialog_importing_theme_data: {
                if (mProgressDialogForImportThemeData == null) {
                    String message = mActivity.getString(R.string.importing_theme_data_message);
                    mProgressDialogForImportThemeData =
                            ProgressDialog.show(mActivity, "", message, true, false);
                    mProgressDialogForImportThemeData.setOnCancelListener(mThemeDataImportThread);
                    mThemeDataImportThread.start();
                }
                dialog = mProgressDialogForImportThemeData;
                break;
            }

            case R.id.dialog_sdcard_not_found: {
                dialog = new AlertDialog.Builder(mActivity)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setMessage(R.string.no_sdcard_message)
                        .setOnCancelListener(mCancelListener)
                        .setPositiveButton(android.R.string.ok, mCancelListener)
                        .create();
                break;
            }

            case R.id.dialog_theme_data_not_found: {
                String message = mActivity.getString(R.string.import_failure_no_theme_file);
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setMessage(message)
                        .setOnCancelListener(mCancelListener)
                        .setPositiveButton(android.R.string.ok, mCancelListener);
                // The body comes from CreateCustomDialog: the layout's text plus a tip and a
                // tappable link to the guide screen, with the shared cancel handling.
                dialog = CreateCustomDialog(mActivity).create();
                break;
            }

            case R.id.dialog_select_import_type: {
                dialog = getSelectImportTypeDialog();
                break;
            }

            case R.id.dialog_select_one_theme_data: {
                dialog = getThemeDataSelectDialog(false);
                break;
            }

            case R.id.dialog_select_multiple_theme_data: {
                dialog = getThemeDataSelectDialog(true);
                break;
            }

            case R.id.dialog_io_exception: {
                String reason = mActivity.getString(R.string.fail_reason_io_error);
                String message = mActivity.getString(
                        R.string.scanning_sdcard_failed_message, reason);
                dialog = new AlertDialog.Builder(mActivity)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setMessage(message)
                        .setOnCancelListener(mCancelListener)
                        .setPositiveButton(android.R.string.ok, mCancelListener)
                        .create();
                break;
            }

            case R.id.dialog_error_with_message: {
                String message;
                // Covers a DialogDisplayer built with the int constructor for this id, or a null
                // or empty message, either of which leaves mErrorMessage empty.
                if (TextUtils.isEmpty(mErrorMessage)) {
                    Log.e(TAG, "Error message is null while it must not.");
                    message = mActivity.getString(R.string.fail_reason_unknown);
                } else {
                    message = mErrorMessage;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setTitle(mActivity.getString(R.string.reading_theme_failed_title))
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setMessage(message)
                        .setOnCancelListener(mCancelListener)
                        .setPositiveButton(android.R.string.ok, mCancelListener);
                dialog = builder.create();
                break;
            }

            // There is no cancel listener, so only the OK button dismisses the fragment after a
            // successful import.
            case R.id.dialog_import_theme_success: {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setMessage(R.string.import_theme_successfully)
                        .setPositiveButton(android.R.string.ok, mCancelListener);
                    dialog = builder.create();
                break;
            }

            case R.id.dialog_not_support: {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setMessage(R.string.export_theme_not_support)
                        .setPositiveButton(android.R.string.ok, mCancelListener);
                    dialog = builder.create();
                break;
            }

        }
        return dialog;
    }

    /**
     * Collects candidate storage roots and checks each one. Every root that is missing, is not a
     * directory or cannot be read shows the sdcard-not-found dialog.
     */
    private void doScanExternalStorageAndImportThemeData(String category) {
        List<File> paths = getExtSDCardPaths();
        for (File path : paths) {
            if (!path.exists() || !path.isDirectory() || !path.canRead()) {
                showDialog(R.id.dialog_sdcard_not_found);
            }
        }

        // "ring" searches for mp3 files, which go straight to selection. Every other category
        // searches zip packages, which must pass meta.json verification.
        if (mCategory.equals("ring")) {
            mThemeDataSearchThread = new ThemeDataSearchThread(paths, "mp3");
            showDialog(R.id.dialog_searching_theme_data);
        } else {
            mThemeDataSearchThread = new ThemeDataSearchThread(paths, "zip");
            showDialog(R.id.dialog_searching_theme_data);
        }
    }

    /**
     * Returns all available external SD-Card roots in the system.
     *
     * @return paths to all available external SD-Card roots in the system.
     */
    public static List<File> getExtSDCardPaths() {
        List<File> paths = new ArrayList<File>();

        Environment.getExternalStorageState();
        File primarySdcard = Environment.getExternalStorageDirectory();
        if (primarySdcard.exists() && primarySdcard.isDirectory() && primarySdcard.canWrite()) {
            paths.add(primarySdcard);
        }

        try {
            Process process = Runtime.getRuntime().exec("mount");
            InputStream inputStream = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String mount = null;
            while ((mount = bufferedReader.readLine()) != null) {
                // Both filters are plain substring tests on the whole line. Any line containing
                // "data", "obb" or the other words anywhere is skipped, even when those words are
                // not in the path.
                if (mount.contains("fat") || mount.contains("fuse") || mount.contains("storage")) {

                    if (!mount.contains("secure") && !mount.contains("asec") && !mount.contains("firmware")
                            && !mount.contains("shell") && !mount.contains("obb") && !mount.contains("legacy") && !mount.contains("data")) {
                        // The line is split on single spaces, so a run of spaces yields empty
                        // fields, and field 1 may then not be the mount point.
                        String[] arrayOfString = mount.split(" ");
                        final int columnWithPath = 1;
                        if (columnWithPath < arrayOfString.length) {
                            String foundPath = arrayOfString[columnWithPath];

                            if(foundPath.contains("/") && !foundPath.contains("data")&& !foundPath.contains("Data")) {
                                File lowerCased = new File(foundPath);
                                if (lowerCased.exists() && lowerCased.isDirectory() && lowerCased.canWrite()) {
                                    // The primary root and anything under /storage/emulated/ are
                                    // skipped here, so the primary storage is listed only once.
                                    boolean uuidEquals = foundPath.equals(primarySdcard.getAbsolutePath());
                                    uuidEquals = uuidEquals || foundPath.contains("/storage/emulated/");
                                    if (!uuidEquals) {
                                        String storageState = Environment.getStorageState(lowerCased);
                                        Log.v(TAG, "storage=[" + mount + "],status=[" + storageState + "]");
                                        if(Environment.MEDIA_MOUNTED.equals(storageState)){
                                            paths.add(lowerCased);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Returns a builder rather than a dialog; getDialog calls create. The TextView keeps its
     * layout text, and a newline, the tip, another newline and the link text are appended below
     * it.
     */
    public AlertDialog.Builder CreateCustomDialog(Context context) {
        View custom_view = LayoutInflater.from(context).inflate(R.layout.custom_layout_import_failure_no_theme_file, null);
        TextView tv = (TextView) custom_view.findViewById(R.id.import_failure_no_theme_file);

        String tip = context.getString(R.string.import_failure_no_theme_file_tip);
        String link_name = context.getString(R.string.import_failure_no_theme_file_link_name);
        String link = context.getString(R.string.import_failure_no_theme_file_link);
        final SpannableString spStr = new SpannableString(link_name);
        URLSpan clickSpan = new CustomURLSpan(context, link);
        // The span covers the whole link name. Being inclusive at the start and exclusive at the
        // end, it would not stretch over text appended after it.
        spStr.setSpan(clickSpan, 0, spStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tv.append("\n");
        tv.append(tip);
        tv.append("\n");
        tv.append(spStr);
        // makes the link span clickable
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(custom_view)
                .setOnCancelListener(mCancelListener)
                .setPositiveButton(android.R.string.ok, mCancelListener);

        return builder;
    }

    /**
     * Because onClick is overridden without calling super, the URL given to URLSpan is never
     * opened. A tap opens GuideDetailActivity with page_number 1 instead.
     */
    private class CustomURLSpan extends URLSpan {

        Context context;
        String text;

        public CustomURLSpan(Context context, String text) {
            super(text);
            this.context = context;
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Because the paint is set here without calling super, the TextView's link color is
            // ignored and the link always draws in blue.
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false); // 不显示下划线
        }

        @Override
        public void onClick(View widget) {
            // The intent is built with mActivity but started with the span's context. In getDialog
            // both are the same activity.
            Intent viewIntent = new Intent(mActivity, GuideDetailActivity.class);
            viewIntent.putExtra("page_number", 1);

            context.startActivity(viewIntent);

        }
    }

    /**
     * Holds fixed facts about one found file plus a mutable Resource. The verify thread fills that
     * Resource for zips; mp3 entries keep a default Resource.
     */
    private static class ThemeDataFile {
        private final String mName;
        private final String mCanonicalPath;
        private final long mLastModified;
        private final String mAbsolutePath;
        private Resource mResource;
        private String mSuffix;
        public ThemeDataFile(String name, String canonicalPath, long lastModified, String absolutePath, String suffix) {
            mName = name;
            mCanonicalPath = canonicalPath;
            mLastModified = lastModified;
            mAbsolutePath = absolutePath;
            mResource = new Resource();
            mSuffix = suffix;
        }

        public String getName() {
            return mName;
        }

        public String getCanonicalPath() {
            return mCanonicalPath;
        }

        public long getLastModified() {
            return mLastModified;
        }

        public String getAbsolutePath() {
            return mAbsolutePath;
        }

        public Resource getResource(){
            return mResource;
        }

        /**
         * resource_id comes from String.valueOf of a JSON int in the verifier, so parseInt
         * succeeds on it. The version stays a string here and is parsed again where it is
         * compared.
         */
        public void setReource(String resource_id, String resource_category, String resource_version,
                               String resource_versionname, String resource_name, String resource_description,
                               String resource_developer, String resource_designer, String resource_originate,
                               String resource_platform){
            mResource.setResId(Integer.parseInt(resource_id));
            mResource.setCategory(resource_category);
            mResource.setVersionCode(resource_version);
            mResource.setVersionName(resource_versionname);
            mResource.setName(resource_name);
            mResource.setDeveloperName(resource_developer);
            mResource.setDesigner(resource_designer);
            mResource.setSource(resource_originate);
        }

        /**
         * Line one is the file name for mp3 entries and the resource name otherwise. Line two is
         * the file name and modification time at 0.7 size. For example, bell.mp3 gives "bell.mp3"
         * over "bell.mp3 (yyyy-MM-dd HH:mm:ss)". indexToBeSpanned is the length just after the
         * newline, so the shrink starts at the second line.
         */
        public SpannableStringBuilder getThemeDataDescription() {
            // A new formatter on each call, using the default locale and time zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            if(mSuffix.equals("mp3")){
                stringBuilder.append(getName());
            } else{
                stringBuilder.append(getResource().getResourceName());
            }

            stringBuilder.append('\n');
            int indexToBeSpanned = stringBuilder.length();
            stringBuilder.append(getName());
            stringBuilder.append(" (" + dateFormat.format(new Date(getLastModified())) + ")");
            stringBuilder.setSpan(new RelativeSizeSpan(0.7f), indexToBeSpanned,
                    stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return stringBuilder;
        }

        /**
         * Same layout as getThemeDataDescription, except the first line is always the resource
         * name, whatever the suffix.
         */
        public SpannableStringBuilder getDescription() {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(getResource().getResourceName());

            stringBuilder.append('\n');
            int indexToBeSpanned = stringBuilder.length();
            stringBuilder.append(getName());
            stringBuilder.append(" (" + dateFormat.format(new Date(getLastModified())) + ")");
            stringBuilder.setSpan(new RelativeSizeSpan(0.7f), indexToBeSpanned,
                    stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return stringBuilder;
        }

    }

    /**
     * Any button or cancel routed here closes the whole fragment instead of only the dialog that
     * fired.
     */
    private class CancelListener
            implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismiss();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            dismiss();
        }
    }

    /**
     * Workers post this with runOnUiThread so dialogs are built on the UI thread. It does nothing
     * if the activity is finishing, so no window is shown for a closing activity.
     */
    private class DialogDisplayer implements Runnable {
        private final int mResId;

        public DialogDisplayer(int resId) {
            mResId = resId;
        }

        /**
         * Stores the message in the outer field at construction, before run, so getDialog reads it
         * when the error dialog is built.
         */
        public DialogDisplayer(String errorMessage) {
            mResId = R.id.dialog_error_with_message;
            mErrorMessage = errorMessage;
        }

        @Override
        public void run() {
            if (!mActivity.isFinishing()) {
                showDialog(mResId);
            }
        }
    }
    /**
     * In single mode there is no set, and only the last tapped index counts. In multi mode a set
     * records toggled indices. On OK the list follows candidate order, not tap order: tapping 2
     * and then 0 imports entries 0 and 2.
     */
    private class ThemeDataSelectedListener
            implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
        private Set<Integer> mSelectedIndexSet;
        private int mCurrentIndex = 0;

        public ThemeDataSelectedListener(boolean multipleSelect) {
            if (multipleSelect) {
                mSelectedIndexSet = new HashSet<Integer>();
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                List<ThemeDataFile> selectedThemeDataFileList = new ArrayList<ThemeDataFile>();
                // An empty set still starts an import thread with an empty list, which ends in the
                // success dialog.
                if (mSelectedIndexSet != null) {
                    final int size = mCandidateThemeDataList.size();
                    for (int i = 0; i < size; i++) {
                        if (mSelectedIndexSet.contains(i)) {
                            selectedThemeDataFileList.add(mCandidateThemeDataList.get(i));
                        }
                    }
                } else {
                    selectedThemeDataFileList.add(mCandidateThemeDataList.get(mCurrentIndex));
                }
                importThemeDataFromSDCard(selectedThemeDataFileList);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                ImportExportDialogFragment.this.dismiss();
            } else {
                // For rows, which is the row index. It is recorded in both modes and toggled in
                // the set in multi mode.
                mCurrentIndex = which;
                if (mSelectedIndexSet != null) {
                    if (mSelectedIndexSet.contains(which)) {
                        mSelectedIndexSet.remove(which);
                    } else {
                        mSelectedIndexSet.add(which);
                    }
                }
            }
        }

        /**
         * Multi-choice callback. It forwards only when the set's membership differs from
         * isChecked, which keeps the two in step. For example, index 1 absent and isChecked true
         * forwards and adds 1; a mismatch is logged instead.
         */
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            if (mSelectedIndexSet != null && mSelectedIndexSet.contains(which) != isChecked) {
                onClick(dialog, which);
            } else {
                Log.e(TAG, String.format("Inconsist state in index %d (%s)", which,
                        mCandidateThemeDataList.get(which).getCanonicalPath()));
            }
        }
    }

    /**
     * mCurrentIndex starts at 0 to match the pre-checked first row. Row taps only record the
     * index, and OK acts on the last one recorded.
     */
    private class ImportTypeSelectedListener implements DialogInterface.OnClickListener {
        public static final int IMPORT_ONE = 0;
        public static final int IMPORT_MULTIPLE = 1;
        public static final int IMPORT_ALL = 2;
        public static final int IMPORT_TYPE_SIZE = 3;

        private int mCurrentIndex;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                switch (mCurrentIndex) {
                    case IMPORT_ONE: {
                        showDialog(R.id.dialog_select_one_theme_data);
                        break;
                    }

                    case IMPORT_MULTIPLE: {
                        showDialog(R.id.dialog_select_multiple_theme_data);
                        break;
                    }


                    case IMPORT_ALL: {
                        // The candidate list itself is handed over rather than a copy, so the
                        // import thread iterates the shared list.
                        importThemeDataFromSDCard(mCandidateThemeDataList);
                        break;
                    }
                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                ImportExportDialogFragment.this.dismiss();
            } else {
                mCurrentIndex = which;
            }
        }
    }

    /**
     * Opens each found zip and reads its meta.json. A file is kept only if its category matches
     * mCategory and its version is newer than any installed copy with the same id, and newer than
     * earlier candidates with that id.
     */
    private class ThemeDataVerifyThread extends Thread implements DialogInterface.OnCancelListener,
            DialogInterface.OnClickListener {
        private PowerManager.WakeLock mWakeLock;
        private boolean mCanceled = false;
        private boolean mGotIOException = false;

        public ThemeDataVerifyThread() {
            PowerManager powerManager = (PowerManager)
                    mActivity.getSystemService(Context.POWER_SERVICE);
            // A dim screen wake lock keeps the screen on while the work runs; ON_AFTER_RELEASE
            // extends the timeout after release.
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, TAG);
        }

        @Override
        public void run() {
            try {
                // A new Vector is set before scanning, so each run starts from no candidates.
                // Vector methods are synchronized, and the list is read later on the UI thread.
                mCandidateThemeDataList = new Vector<ThemeDataFile>();

                mWakeLock.acquire();
                verfyThemeData(mAllSearchFileList);

            } catch (CanceledException e) {
                mCanceled = true;
            } finally {
                // Released in finally, so the lock is dropped when a cancel unwinds the scan as
                // well.
                mWakeLock.release();
            }

            if (mCanceled) {
                mAllSearchFileList = null;
                mCandidateThemeDataList = null;
            }

            // Closing and nulling the field lets a later request build a new verify dialog and
            // start a new thread.
            mProgressDialogForVerifyThemeData.dismiss();
            mProgressDialogForVerifyThemeData = null;

            if (mGotIOException) {
                mActivity.runOnUiThread(new DialogDisplayer(R.id.dialog_io_exception));
            } else if (mCanceled) {
                ImportExportDialogFragment.this.dismiss();
            } else {
                // Zero candidates show the not-found dialog. One goes straight to the
                // single-selection dialog with that entry checked. More than one first asks
                // whether to import one, several or all.
                int size = mCandidateThemeDataList.size();

                if (size == 0) {
                    mActivity.runOnUiThread(new DialogDisplayer(R.id.dialog_theme_data_not_found));
                } else if (size == 1) {
                    mActivity.runOnUiThread(new DialogDisplayer(R.id.dialog_select_one_theme_data));
                } else {
                    mActivity.runOnUiThread(new DialogDisplayer(R.id.dialog_select_import_type));
                }
            }
        }

        /**
         * Unreadable zips, zips without meta.json, unreadable entries and bad JSON are each
         * skipped with continue. Only a cancel ends the loop early, through CanceledException.
         */
        private void verfyThemeData(List<ThemeDataFile> themeDataFileList) throws CanceledException {
            if (mCanceled) {
                throw new CanceledException();
            }

            if (themeDataFileList == null || themeDataFileList.size() == 0) {
                Log.w(TAG, "no zip files, so there is no theme data!");
            } else {
                String resource_id = "";
                String resource_category = "";
                String resource_version = "";
                String resource_versionname = "";
                String resource_name = "";
                String resource_description = "";
                String resource_developer = "";
                String resource_designer = "";
                String resource_originate = "";
                String resource_platform = "";
                JSONObject mJsonObj = null;
                // The label lets the inner candidate loop skip straight to the next zip.
                files:
                for (ThemeDataFile themeDataFile : themeDataFileList) {   //遍历zip文件
                    if (mCanceled) {
                        throw new CanceledException();
                    }

                    ZipFile zipFile = null;
                    try {
                        zipFile = new ZipFile(themeDataFile.getAbsolutePath());
                    } catch (IOException e) {
                        //ignore the file which can't open for excpetion!
                        e.printStackTrace();
                        continue;
                    }

                    // Only an entry named exactly meta.json at the archive root qualifies.
                    ZipEntry zipEntry = zipFile.getEntry("meta.json");
                    if (zipEntry != null) {    //读取meta.json文件
                        String jsonData = "";
                        try {
                            InputStream inputStream = zipFile.getInputStream(zipEntry);
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                            StringBuilder builder = new StringBuilder();
                            String tmp = null;
                            // Joining lines without separators keeps valid JSON valid, because raw
                            // line breaks may only appear as whitespace between tokens.
                            while ((tmp = bufferedReader.readLine()) != null) {
                                builder.append(tmp);
                            }
                            jsonData = builder.toString();
                            bufferedReader.close();
                            inputStream.close();
                            zipFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            try {
                                zipFile.close();
                            } catch (IOException e2) {
                            }
                            continue;
                        }

                        if (!TextUtils.isEmpty(jsonData)) {  //获取meta成功
                            try {
                                mJsonObj = new JSONObject(jsonData);
                                // A missing key, or a value getInt cannot read as a number, throws
                                // JSONException, and the whole file is skipped.
                                resource_id = String.valueOf(mJsonObj.getInt("resource_id"));
                                resource_category = mJsonObj.getString("resource_category");
                                resource_version = String.valueOf(mJsonObj.getInt("resource_version"));
                                resource_versionname = mJsonObj.getString("resource_versionname");
                                resource_name = mJsonObj.getString("resource_name");
                                resource_description = mJsonObj.getString("resource_description");
                                resource_developer = mJsonObj.getString("resource_developer");
                                resource_designer = mJsonObj.getString("resource_designer");
                                resource_originate = mJsonObj.getString("resource_originate");
                                resource_platform = mJsonObj.getString("resource_platform");

                            } catch (JSONException e) {
                                //ignore wrong meta.json
                                Log.w(TAG, "not available json file");
                                continue;
                            }
                            if ((resource_category).equalsIgnoreCase(mCategory)) {
                                Log.d(TAG, "absolutePath: " + themeDataFile.getAbsolutePath() + "\n"
                                        + "resource_id: " + resource_id + "\n"
                                        + "resource_category: " + resource_category + "\n"
                                        + "resource_name: " + resource_name + "\n"
                                        + "resource_version: " + resource_version);
                            }
                            // A file needs non-empty category, id and version, and a category
                            // equal to mCategory ignoring case. Anything else is silently dropped.
                            if (!TextUtils.isEmpty(resource_category) && !TextUtils.isEmpty(resource_id) && !TextUtils.isEmpty(resource_version)
                                    && resource_category.equalsIgnoreCase(mCategory)) {          //category resource id存在并相等
                                int current_version = Integer.parseInt(resource_version);

                                // Looks up an already installed resource with this category and
                                // id; null means none is installed, so no version check is made.
                                ThemeResInfo themeResInfo = ThemeResInfo.createThemeResInfo(mCategory, resource_id);
                                if(themeResInfo != null) {
                                    int previous_version = Integer.parseInt(themeResInfo.getResourceVersion());

                                    // For example, installed version 3 with a zip at version 3 is
                                    // skipped, while a zip at version 4 continues.
                                    if (current_version <= previous_version) { //本地已有版本不低于当前版本的同id主题
                                        //ignore
                                        Log.d(TAG, "previous_version: " + previous_version + " ignore....");
                                        continue;
                                    }
                                }

                                // A zip is skipped if an earlier candidate with the same id has an
                                // equal or higher version. With versions 2 then 1, the second is
                                // skipped; with 1 then 2, both stay, because an earlier lower one
                                // is not removed.
                                for (ThemeDataFile candidate : mCandidateThemeDataList) {       //有多个resource id相同的主题
                                    if (mCategory.equals(candidate.getResource().getResourceCategory()) &&
                                            resource_id.equals(candidate.getResource().getResourceId())) {
                                        int candidate_version = Integer.parseInt(candidate.getResource().getResourceVersion());
                                        if (current_version <= candidate_version) {
                                            Log.d(TAG, "candidate_version: " + candidate_version + " ignore....");
                                            continue files;
                                        }
                                    }
                                }

                                //set resource infor to theme file
                                themeDataFile.setReource(resource_id, resource_category, resource_version,
                                        resource_versionname, resource_name, resource_description,
                                        resource_developer, resource_designer, resource_originate, resource_platform);
                                mCandidateThemeDataList.add(themeDataFile);
                            }
                        }
                    } else {
                        try {
                            zipFile.close();
                        } catch (IOException e2) {
                        }
                    }
                }
            }
        }

        /**
         * Sets the flag that verfyThemeData checks before the list and before each zip.
         */
        public void onCancel(DialogInterface dialog) {
            mCanceled = true;
        }

        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                mCanceled = true;
            }
        }

        /**
         * A private control-flow exception that unwinds the scan to run, where it is turned into
         * mCanceled.
         */
        private class CanceledException extends Exception {
        }
    }

    /**
     * Walks every root recursively and collects readable files whose lowercased canonical path
     * ends with "." plus the suffix. Each canonical path is visited once.
     */
    private class ThemeDataSearchThread extends Thread
            implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
        private List<File> mRootDirectory;
        private PowerManager.WakeLock mWakeLock;
        /**
         * Any directory whose absolute path starts with this entry, under primary storage, is
         * skipped together with everything below it.
         */
        private String[] mExceptionDirectory = { Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".LenovoTheme" };
        private boolean mCanceled = false;
        private boolean mGotIOException = false;
        private String mFileSuffix;
        /**
         * Canonical paths already seen. It stops revisits through symbolic links, or through a
         * root that is also reachable under another root.
         */
        private Set<String> mCheckedPaths;

        public ThemeDataSearchThread(List<File> sdcardDirectory, String file_suffix) {
            mRootDirectory = sdcardDirectory;
            mFileSuffix = file_suffix;
            mCheckedPaths = new HashSet<String>();

            PowerManager powerManager = (PowerManager)
                    mActivity.getSystemService(Context.POWER_SERVICE);
            //保持屏幕不关闭
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, TAG);
        }

        @Override
        public void run() {
            mAllSearchFileList = new Vector<ThemeDataFile>();
            try {
                mWakeLock.acquire();
                getThemeResourceFileRecursively(mRootDirectory);
            } catch (CanceledException e) {
                mCanceled = true;
            } catch (IOException e) {
                // An IOException comes from getCanonicalPath. It ends the walk and leads to the
                // I/O error dialog.
                mGotIOException = true;
            } finally {
                mWakeLock.release();
            }

            if (mCanceled) {
                mAllSearchFileList = null;
                mCandidateThemeDataList = null;
            }

            mProgressDialogForSearchThemeData.dismiss();
            mProgressDialogForSearchThemeData = null;

            if (mGotIOException) {
                mActivity.runOnUiThread(new DialogDisplayer(R.id.dialog_io_exception));
            } else if (mCanceled) {
                ImportExportDialogFragment.this.dismiss();
            } else {
                // Zero files show not-found. For "ring", the files become the candidates without
                // verification. Otherwise the verify thread is created here, and showing its
                // dialog on the UI thread starts it.
                int size = mAllSearchFileList.size();
                if (size == 0) {
                    mActivity.runOnUiThread(new DialogDisplayer(R.id.dialog_theme_data_not_found));
                } else if(mCategory.equals("ring")) {
                    mCandidateThemeDataList = mAllSearchFileList;
                    if (size == 1) {
                        mActivity.runOnUiThread(new DialogDisplayer(R.id.dialog_select_one_theme_data));
                    } else {
                        mActivity.runOnUiThread(new DialogDisplayer(R.id.dialog_select_import_type));
                    }
                } else{
                    mThemeDataVerifyThread = new ThemeDataVerifyThread();
                    mActivity.runOnUiThread(new DialogDisplayer(R.id.dialog_verifying_theme_data));
                }
            }
        }

        /**
         * Passes each root's position so deeper calls can build that root's special-directory
         * path. indexOf returns the first equal entry, so a repeated root reuses the first index.
         */
        private void getThemeResourceFileRecursively(List<File> directory)
                throws CanceledException, IOException {
            for (File file : directory) {
                getThemeResourceFileRecursively(file, directory.indexOf(file));
            }
        }

        private void getThemeResourceFileRecursively(File directory, int index)
                throws CanceledException, IOException {
            if (mCanceled) {
                throw new CanceledException();
            }

            // listFiles returns null for an unreadable path or a non-directory. That directory is
            // then skipped without failing the search.
            File [] files = directory.listFiles();
            if (files == null) {
                // only log warning message if this is not the secure directory
                final String currentDirectoryPath = directory.getCanonicalPath();
                final String secureDirectoryPath =
                        new StringBuilder(mRootDirectory.get(index).getCanonicalPath())
                        .append(SECURE_DIRECTORY_NAME).toString();
                if (!TextUtils.equals(currentDirectoryPath, secureDirectoryPath)) {
                    Log.w(TAG, "listFiles() returned null (directory: " + directory + ")");
                }
                return;
            }

            for (int i = 0; i < mExceptionDirectory.length; i++) {
                String path = directory.getAbsolutePath();
                if (path.startsWith(mExceptionDirectory[i])) {
                    Log.i(TAG, "ignore (directory: " + directory.getAbsolutePath() + ")");
                    return;
                }
            }

            File[] fileArray = directory.listFiles();
            for (File file : fileArray) {
                if (mCanceled) {
                    throw new CanceledException();
                }
                final String canonicalPath = file.getCanonicalPath();
                if (!mCheckedPaths.contains(canonicalPath)) {
                    mCheckedPaths.add(canonicalPath);
                    if (file.isDirectory()) {
                        getThemeResourceFileRecursively(file, index);
                    } else {
                        String lowerCasedCanonicalPath = canonicalPath.toLowerCase();
                        // Matching the lowercased path accepts any case, so "Song.MP3" matches
                        // "mp3". The name and absolute path are still taken from the File as
                        // listed.
                        if (lowerCasedCanonicalPath.endsWith("." + mFileSuffix)) {
                            // Unreadable files are left out instead of failing later when opened.
                            if (!file.canRead()) {
                                continue;
                            }

                            String name = file.getName();
                            ThemeDataFile searchFile = new ThemeDataFile(name, canonicalPath,file.lastModified(), file.getAbsolutePath(), mFileSuffix);
                            mAllSearchFileList.add(searchFile);
                            Log.d(TAG, "search file: " + searchFile.getAbsolutePath());
                        }
                    }
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mCanceled = true;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                mCanceled = true;
            }
        }

        private class CanceledException extends Exception {
        }
    }

    /**
     * Queues the import of each selected entry on the UI thread, then queues the success dialog.
     * The thread itself only waits and posts work.
     */
    private class ThemeDataImportThread extends Thread
            implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
        private PowerManager.WakeLock mWakeLock;

        /**
         * 选择导入的主题数据
         */
        private List<ThemeDataFile> mSelectedThemeDataFileList;

        private boolean mCanceled = false;
        private boolean mGotIOException = false;

        /**
         * 构造选择导入主题数据的线程
         * @param selectedThemeDataFileList
         */
        public ThemeDataImportThread(List<ThemeDataFile> selectedThemeDataFileList) {
            mSelectedThemeDataFileList = selectedThemeDataFileList;
            PowerManager powerManager = (PowerManager)
                    mActivity.getSystemService(Context.POWER_SERVICE);
            // Same dim screen wake lock as the other workers, held through the pause and the
            // posting loop.
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, TAG);
        }

        /**
         * 实现导入主题数据的线程方法
         */
        @Override
        public void run() {
            try {
                mWakeLock.acquire();
                try {
                    // A fixed three-second pause with the wake lock held, before any import is
                    // queued. An interrupt only prints its trace.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                importThemeResource(mSelectedThemeDataFileList);
            } catch (CanceledException e) {
                mCanceled = true;
            } finally {
                mWakeLock.release();
            }

            if (mCanceled) {
                mAllSearchFileList = null;
                mCandidateThemeDataList = null;
            }

            // Closing and nulling the field lets a later import build a new progress dialog and
            // start its own thread.
            mProgressDialogForImportThemeData.dismiss();
            mProgressDialogForImportThemeData = null;

            if (mGotIOException) {
                mActivity.runOnUiThread(new DialogDisplayer(R.id.dialog_io_exception));
            } else if (mCanceled) {
                ImportExportDialogFragment.this.dismiss();
            } else {
                // Every import runnable was posted before this one, so the success dialog appears
                // only after those runnables have run on the UI thread.
                mActivity.runOnUiThread(new DialogDisplayer(R.id.dialog_import_theme_success));
            }
        }

        /**
         * 执行主题导入
         * @param selectedThemeDataFileList
         * @throws CanceledException
         */
        private void importThemeResource(List<ThemeDataFile> selectedThemeDataFileList)
                throws CanceledException {
            if (mCanceled) {
                throw new CanceledException();
            }

            // Cancel is checked only between posts. Runnables already posted still run on the UI
            // thread.
            for (final ThemeDataFile themeData : selectedThemeDataFileList) {
                if (mCanceled) {
                    throw new CanceledException();
                }
                Log.d(TAG, "import: " + themeData.getResource().getResourceId());
                // The loop variable is final so each posted runnable captures its own entry.
                if(mCategory.equals("ring")) {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            MediaUtil.scanSdCardDelete(mActivity, themeData.getAbsolutePath()); // 如果有，先删除数据库中的信息

                            // After the old media entry for this path is cleared, the file is read
                            // again into a Music and stored through the provider.
                            MusicInfoProvider musicProvider = new MusicInfoProvider(mActivity);
                            Music music = MediaUtil.startGetSDcardList(themeData.getAbsolutePath());
                            musicProvider.insertDownloadRingInfo(music);// 增加到下载铃声数据库
                        }
                    });
                }else{
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Passes the id and category taken from meta.json during verification,
                            // along with the zip's absolute path.
                            FileZipWorker.doImport(mActivity,
                                    themeData.getResource().getResourceId(),
                                    themeData.getResource().getResourceCategory(),
                                    themeData.getAbsolutePath());
                        }
                    });
                }
            }
        }

        /**
         * Sets the flag checked before the loop and before each entry is posted.
         */
        public void onCancel(DialogInterface dialog) {
            mCanceled = true;
        }

        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                mCanceled = true;
            }
        }

        /**
         * A private control-flow exception that unwinds the posting loop to run, where it sets
         * mCanceled.
         */
        private class CanceledException extends Exception {
        }
    }
}
