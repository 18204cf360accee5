package com.lenovo.pay.mobile.iapppaysecservice.res2jar.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.pay.mobile.iapppaysecservice.res2jar.drawable.Backgrounds;
import com.lenovo.pay.mobile.iapppaysecservice.utils.DensityUtil;
import com.lenovo.pay.mobile.iapppaysecservice.utils.ResUtil;

/**
 * One pay method's button in the list of pay methods: icon, name, discount tag and two tip lines
 * (ids 545 and 546). The clickable part is pay_btn.
 */
public class PayTypeButton {
    public static View create(Activity activity) {
        int pad = DensityUtil.dip2px(6, activity);
        LinearLayout root = new LinearLayout(activity);
        RelativeLayout btn = new RelativeLayout(activity);
        btn.setId(ResUtil.getId("pay_btn"));
        btn.setClickable(true);
        btn.setPadding(pad, pad, pad, pad);
        root.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(60, activity)));

        ImageView icon = new ImageView(activity);
        icon.setId(ResUtil.getId("pay_btn_img"));
        int size = DensityUtil.dip2px(32, activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        btn.addView(icon, lp);

        TextView name = text(activity, ResUtil.getId("pay_btn_text"), 16);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        lp.leftMargin = pad;
        btn.addView(name, lp);

        TextView tip = text(activity, 545, 12);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, name.getId());
        lp.addRule(RelativeLayout.ALIGN_LEFT, name.getId());
        btn.addView(tip, lp);

        TextView content = text(activity, 546, 12);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.RIGHT_OF, tip.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, tip.getId());
        btn.addView(content, lp);

        TextView discount = text(activity, ResUtil.getId("pay_btn_discount"), 12);
        discount.setBackgroundDrawable(Backgrounds.tag(activity));
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        btn.addView(discount, lp);
        return root;
    }

    private static TextView text(Activity activity, int id, int size) {
        TextView tv = new TextView(activity);
        tv.setId(id);
        tv.setTextSize(size);
        tv.setTextColor(Color.WHITE);
        return tv;
    }
}
