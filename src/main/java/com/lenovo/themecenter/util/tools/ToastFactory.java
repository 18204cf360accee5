/*
 * Shows a short toast built from text or from a string resource, cancelling the previous one first
 * so only the latest stays visible; both overloads share one static toast and return the one just
 * shown.
 */
package com.lenovo.themecenter.util.tools;

import android.widget.Toast;

import com.lenovo.themecenter.AppData;

/**
 * 说明 ： toast 创建类
 *
 */
public class ToastFactory {
    private static Toast toast = null;

    public static Toast getToast(String hint) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(AppData.getInstance(), hint, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public static Toast getToast(int hint) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(AppData.getInstance(), hint, Toast.LENGTH_SHORT);
        toast.show();

        return toast;
    }
}
