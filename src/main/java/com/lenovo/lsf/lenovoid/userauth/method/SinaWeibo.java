/*
 * Starts the Weibo SSO flow in two modes: a plain sign-in passes no user, and binding passes the
 * Lenovo ID to bind. Both end in ThirdPartyAuth.onAuthorized with the access token, refresh token
 * and Weibo uid.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.app.Activity;
import android.os.Bundle;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * Sign-in and binding with a Sina Weibo account through the Weibo app. The screen that starts it
 * gets the SDK's handler (setWeiboHandler) to pass the app's answer on.
 */
public class SinaWeibo extends ThirdPartyAuth {
    private static final String APP_KEY = "lenovoid_weibo_appkey";

    public SinaWeibo(Activity activity, String rid, String appPackageName, String appSign) {
        super(activity, rid, appPackageName, appSign, "sina", APP_KEY);
    }

    public void startWeiboSsoLogin() {
        start(null);
    }

    public void startWeiboBind(String username) {
        start(username);
    }

    private void start(final String bindUser) {
        // A new handler is made for each call and handed to the screen before authorize runs, so
        // the screen can pass its activity result on to this handler.
        SsoHandler handler = new SsoHandler(activity, APP_KEY);
        setWeiboHandler(handler);
        handler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // bindUser is captured by the listener, so the same callback serves sign-in (null)
                // and binding.
                onAuthorized(values.getString("access_token"), values.getString("refresh_token"),
                        values.getString("uid"), bindUser);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                onFailed(e.toString());
            }

            // Cancelling does nothing: it shows no toast and opens no binding screen.
            @Override
            public void onCancel() {
            }
        });
    }
}
