package com.lenovo.pay.mobile.iapppaysecservice.utils;

import android.content.Context;

import com.lenovo.themecenter.ui.helper.DpToPxUtills;

public class DensityUtil {
    public static int dip2px(int dip, Context context) {
        return DpToPxUtills.dip2px(context, dip);
    }
}
