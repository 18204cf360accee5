package com.lenovo.pay.mobile.iapppaysecservice.utils;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(int dip, Context context) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
