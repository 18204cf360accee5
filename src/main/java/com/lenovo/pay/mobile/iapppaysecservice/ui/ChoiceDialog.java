package com.lenovo.pay.mobile.iapppaysecservice.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.pay.mobile.iapppaysecservice.res2jar.drawable.StateDrawables;
import com.lenovo.pay.mobile.iapppaysecservice.utils.DensityUtil;

/**
 * A dialog with a title and two options; picking one closes the dialog and runs its action.
 */
public class ChoiceDialog {
    private final Activity activity;
    private final Dialog dialog;
    private final LinearLayout root;
    private final TextView title;
    private final TextView first;
    private final TextView second;

    public ChoiceDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(activity);
        first = new TextView(activity);
        second = new TextView(activity);
        root.addView(title);
        root.addView(first);
        root.addView(second);
        dialog.setContentView(root);
    }

    public ChoiceDialog setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    public ChoiceDialog applyDefaultStyle() {
        int pad = DensityUtil.dip2px(16, activity);
        root.setBackgroundColor(Color.WHITE);
        title.setPadding(pad, pad, pad, pad);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        return this;
    }

    /** Each option a full-width row that shows when it is pressed. */
    public ChoiceDialog applyOptionLayout() {
        int pad = DensityUtil.dip2px(12, activity);
        for (TextView option : new TextView[] {first, second}) {
            option.setPadding(pad, pad, pad, pad);
            option.setTextSize(16);
            option.setBackgroundDrawable(StateDrawables.selector(Color.WHITE, Color.parseColor("#dddddd")));
        }
        return this;
    }

    public ChoiceDialog setFirstOption(CharSequence text, OptionAction action) {
        bind(first, text, action);
        return this;
    }

    public ChoiceDialog setSecondOption(CharSequence text, OptionAction action) {
        bind(second, text, action);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private void bind(TextView option, CharSequence text, final OptionAction action) {
        option.setText(text);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                action.execute();
            }
        });
    }
}
