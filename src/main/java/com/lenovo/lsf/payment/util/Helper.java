/*
 * Turns a cashier web page's JSON-encoded alert into a native one-button dialog. It answers the
 * page's JsResult when that dialog closes, so the page's script, which waits on that result, can
 * go on.
 */
package com.lenovo.lsf.payment.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a cashier page's alert, whose message is JSON: its title, message and button1.
 */
public class Helper {

    /** Its one button, or a back press, confirms the alert; JSON without those keys throws. */
    public static void callAlert(Activity activity, WebView view, String url, String message,
            final JsResult result, JSONObject json) throws JSONException {
        // All three keys are read while the builder is set up. A missing one throws before
        // anything is shown, and result is left unanswered for the caller to settle.
        new AlertDialog.Builder(activity)
                .setTitle(json.getString("title"))
                .setMessage(json.getString("message"))
                .setPositiveButton(json.getString("button1"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.confirm();
                    }
                })
                .show();
    }
}
