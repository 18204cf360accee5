/*
 * Stand-in for the Weibo Android SDK's SsoHandler (the SDK is not to be had here). Sign-in through
 * it needs the Weibo app; this stand-in can't hand over to that app, so it reports it as not
 * installed, and the SDK's screens take their web sign-in path.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

public class SsoHandler {
    private WeiboAuthListener mListener;

    /**
     * Both arguments are dropped here, while the SDK's handler keeps the activity so it can start
     * the Weibo app from it.
     */
    public SsoHandler(Activity activity, String appKey) {
    }

    public void authorize(WeiboAuthListener listener) {
        mListener = listener;
        listener.onWeiboException(new WeiboException("Weibo app is not installed"));
    }

    /**
     * The Weibo app's answer: an access token in the extras, or cancelled.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (mListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra("access_token") != null) {
            mListener.onComplete(data.getExtras());
        } else {
            mListener.onCancel();
        }
    }
}
