/*
 * Stand-in for the Tencent (QQ) Open SDK's Tencent entry point (the SDK is not to be had here).
 * login hands the sign-in to the installed QQ app through AuthActivity, which passes QQ's answer
 * to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    private final String mAppId;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        AuthActivity.sListener = listener;
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra("client_id", mAppId);
        intent.putExtra("scope", scope);
        activity.startActivity(intent);
        return 0;
    }

    private Tencent(String appId) {
        mAppId = appId;
    }
}
