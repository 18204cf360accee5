/*
 * Starts the QQ login either for sign-in, with no user, or for binding a given Lenovo ID. The QQ
 * listener passes the access token and openid to ThirdPartyAuth.onAuthorized, with no refresh
 * token.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Sign-in and binding with a QQ account through the QQ app. QQ answers through its listener, so
 * the screen that starts it drops any Weibo handler it held (setWeiboHandler(null)).
 */
public class TencentQQ extends ThirdPartyAuth {
    private static final String APP_ID = "lenovoid_qq_appid";

    public TencentQQ(Activity activity, String rid, String appPackageName, String appSign) {
        super(activity, rid, appPackageName, appSign, "qqsns", APP_ID);
    }

    public void startQQSsoLogin() {
        start(null);
    }

    public void startQQBind(String username) {
        start(username);
    }

    private void start(final String bindUser) {
        setWeiboHandler(null);
        Tencent.createInstance(APP_ID, activity).login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The QQ answer is read as a JSONObject; fields it lacks become empty strings
                // through optString.
                JSONObject j = (JSONObject) response;
                onAuthorized(j.optString("access_token"), null, j.optString("openid"), bindUser);
            }

            @Override
            public void onError(UiError error) {
                onFailed(error.errorMessage);
            }

            // Cancel is ignored, as with Weibo.
            @Override
            public void onCancel() {
            }
        });
    }
}
