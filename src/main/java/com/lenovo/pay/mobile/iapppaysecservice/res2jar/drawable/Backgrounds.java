package com.lenovo.pay.mobile.iapppaysecservice.res2jar.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.lenovo.pay.mobile.iapppaysecservice.utils.DensityUtil;

/**
 * The cashier's backgrounds, drawn in code: the panel, the boxes inside it and the small tags.
 */
public class Backgrounds {
    public static Drawable panel(Context context) {
        return rounded(context, Color.WHITE, 8, 0);
    }

    public static Drawable box(Context context) {
        return rounded(context, Color.WHITE, 4, Color.parseColor("#c2c2c2"));
    }

    public static Drawable tag(Context context) {
        return rounded(context, Color.parseColor("#ff7800"), 3, 0);
    }

    private static Drawable rounded(Context context, int color, int radiusDip, int strokeColor) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(DensityUtil.dip2px(radiusDip, context));
        if (strokeColor != 0) {
            d.setStroke(1, strokeColor);
        }
        return d;
    }
}
