package com.lenovo.pay.mobile.iapppaysecservice.res2jar.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;

/**
 * Drawables that change with the pressed state: a plain colour pair and the fee list's arrow.
 */
public class StateDrawables {
    private static final int[] PRESSED = {android.R.attr.state_pressed};

    public static Drawable selector(int normal, int pressed) {
        StateListDrawable d = new StateListDrawable();
        d.addState(PRESSED, new ColorDrawable(pressed));
        d.addState(new int[0], new ColorDrawable(normal));
        return d;
    }

    public static Drawable feeArrow(Context context) {
        StateListDrawable d = new StateListDrawable();
        d.addState(PRESSED, arrow(Color.parseColor("#1c8ede")));
        d.addState(new int[0], arrow(Color.parseColor("#0c5798")));
        return d;
    }

    private static Drawable arrow(int color) {
        Path p = new Path();
        p.moveTo(0, 0);
        p.lineTo(10, 0);
        p.lineTo(5, 6);
        p.close();
        ShapeDrawable d = new ShapeDrawable(new PathShape(p, 10, 6));
        d.getPaint().setColor(color);
        return d;
    }
}
