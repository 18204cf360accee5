/*
 * Stand-in for the Weibo Android SDK's SsoHandler (the SDK is not to be had here). It hands the
 * sign-in to the installed Weibo app's SSO screen and passes that screen's answer (an access token,
 * an error or nothing) to the listener when the activity hands its result on.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

public class SsoHandler {
    private static final int REQUEST_CODE = 32973;

    private final Activity mActivity;
    private final String mAppKey;
    private WeiboAuthListener mListener;

    public SsoHandler(Activity activity, String appKey) {
        mActivity = activity;
        mAppKey = appKey;
    }

    public void authorize(WeiboAuthListener listener) {
        mListener = listener;
        Intent intent = new Intent();
        intent.setClassName("com.sina.weibo", "com.sina.weibo.SSOActivity");
        intent.putExtra("appKey", mAppKey);
        intent.putExtra("packagename", mActivity.getPackageName());
        try {
            mActivity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            listener.onWeiboException(new WeiboException(e.toString()));
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || mListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra("access_token") != null) {
            mListener.onComplete(data.getExtras());
        } else if (data != null && data.getStringExtra("error") != null) {
            mListener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            mListener.onCancel();
        }
    }
}
