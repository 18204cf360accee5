package com.lenovo.pay.mobile.iapppaysecservice.utils;

import android.graphics.drawable.Drawable;

import com.lenovo.pay.mobile.iapppaysecservice.res2jar.ResLoader;

/**
 * Static lookups by name through the ResLoader that the cashier set up, so that a name gives the
 * same view id here as there.
 */
public class ResUtil {
    public static int getId(String name) {
        return ResLoader.getId(name);
    }

    public static String getString(String name) {
        return ResLoader.getString(name);
    }

    public static Drawable getDrawable(String name) {
        return ResLoader.getInstance(null).getDrawable(name);
    }
}
