/*
 * Holds the calling screen plus the realm, host package, signature, provider type and app key
 * given at construction. Subclasses run the provider's SDK and call onAuthorized or onFailed from
 * its callbacks. onAuthorized forwards everything as extras to AccountBindingActivity and starts
 * it for a result on the calling screen.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.ui.AccountBindingActivity;
import com.lenovo.lsf.lenovoid.ui.BindThirdActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * What the Weibo and QQ sign-ins share: once the third-party app hands over its token, the
 * binding screen links that account to a Lenovo ID (the one being bound, or one to sign in with).
 */
abstract class ThirdPartyAuth extends UserAuthMethod {
    /** PsLoginActivity's request code for the binding screen, whose result ends its sign-in. */
    private static final int REQUEST_BINDTHIRD_CODE = 8;

    /**
     * Protected so that subclasses build their SDK objects on the same screen that later receives
     * the binding result.
     */
    protected final Activity activity;
    private final String rid;
    private final String appPackageName;
    private final String appSign;
    private final String type;
    private final String appKey;

    ThirdPartyAuth(Activity activity, String rid, String appPackageName, String appSign,
            String type, String appKey) {
        this.activity = activity;
        this.rid = rid;
        this.appPackageName = appPackageName;
        this.appSign = appSign;
        this.type = type;
        this.appKey = appKey;
    }

    protected void onAuthorized(String accessToken, String refreshToken, String tid,
            String bindUser) {
        // The extras carry the provider's tokens and id, the provider type as "name", and bindUser
        // as "email", which is null on a plain sign-in.
        Intent intent = new Intent(activity, AccountBindingActivity.class);
        intent.putExtra("sso", true);
        intent.putExtra("appkey", appKey);
        intent.putExtra("accesstoken", accessToken);
        intent.putExtra("refreshtoken", refreshToken);
        // The OAuth version is fixed at "2.0" for both providers.
        intent.putExtra("oauthversion", "2.0");
        intent.putExtra("tid", tid);
        intent.putExtra("name", type);
        intent.putExtra("email", bindUser);
        intent.putExtra("rid", rid);
        intent.putExtra("appPackageName", appPackageName);
        intent.putExtra("appSign", appSign);
        // Started for a result with code 8, so the starting screen's onActivityResult can tell
        // this answer apart from others.
        activity.startActivityForResult(intent, REQUEST_BINDTHIRD_CODE);
    }

    /** Gives the starting screen the Weibo handler to pass activity results to (null: none). */
    protected void setWeiboHandler(SsoHandler handler) {
        // Only PsLoginActivity and BindThirdActivity can hold the handler; on any other screen
        // this call does nothing.
        if (activity instanceof PsLoginActivity) {
            ((PsLoginActivity) activity).setWeiboHandler(handler);
        } else if (activity instanceof BindThirdActivity) {
            ((BindThirdActivity) activity).setWeiboHandler(handler);
        }
    }

    /**
     * Logs the provider's error with the type as tag and shows the generic binding-error string;
     * the error text itself is not shown to the user.
     */
    protected void onFailed(String error) {
        LogUtil.d(type, error);
        Toast.makeText(activity, ResourceProxy.getIdentifier(activity, "string",
                "account_binding_error"), Toast.LENGTH_LONG).show();
    }
}
