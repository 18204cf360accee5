/*
 * Keeps at most one non-cancelable ProgressDialog in a static field: showing dismisses the
 * previous one first, and dismissLoadingDialog closes it and forgets it.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one loading dialog of the account screens.
 */
public class LoadingDialogUtil {
    private static ProgressDialog sDialog;

    public static void showLoadingDialog(Activity activity, int msgResId) {
        dismissLoadingDialog();
        sDialog = new ProgressDialog(activity);
        sDialog.setCancelable(false);
        // A msgResId of 0 or -1 shows the spinner with no text.
        if (msgResId > 0) {
            sDialog.setMessage(activity.getString(msgResId));
        }
        sDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    private LoadingDialogUtil() {
    }
}
