/*
 * Wraps the payment SDKApi and the LenovoIDApi sign-in in static calls. startPay and startCharge
 * build the SDK's query-string order from PayProxy.appId. login turns the ID SDK's single finished
 * callback into LoginCallback's success, failure or cancel.
 */
package com.lenovo.themecenter.frameworks.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.mpay.ifmgr.IPayResultCallback;
import com.lenovo.mpay.ifmgr.SDKApi;
import com.lenovo.plat.PayProxy;

/**
 * The theme center's way into the payment SDK and the Lenovo ID sign-in it needs. Orders are made
 * for the app id given to SDKApi.init, which callers run before paying.
 */
public class RestClient {

    /**
     * The realm the st is issued for; login always asks for this one.
     */
    private static final String REALM = "themecenter.lenovo.com";

    /** Buys the item lenovoPayId under the theme server's trade number. context must be an Activity. */
    public static void startPay(Context context, int lenovoPayId, String tradeNo,
            IPayResultCallback callback) {
        // For lenovoPayId 12 and tradeNo "T9", the order string is
        // appid=<PayProxy.appId>&waresid=12&exorderno=T9; tradeNo goes in exactly as given.
        SDKApi.startPay((Activity) context, "appid=" + PayProxy.appId + "&waresid=" + lenovoPayId
                + "&exorderno=" + tradeNo, callback);
    }

    /** Recharges the account balance. */
    public static void startCharge(Activity activity, IPayResultCallback callback) {
        SDKApi.startCharge(activity, "appid=" + PayProxy.appId, callback);
    }

    /**
     * Gets an st for the theme center realm, signing in first when no account is on the device.
     * autoOnekey tries the SMS one-key sign-in for up to timeout seconds; forceLogin fetches a new
     * st. A user who backs out of the sign-in gets onCancel.
     */
    public static void login(final Context context, String username, boolean autoOnekey,
            boolean forceLogin, int timeout, final LoginCallback callback) {
        // Options for the sign-in screen: a prefilled user name and the one-key settings, with
        // timeout widened to a long.
        Bundle option = new Bundle();
        option.putString(LenovoIDApi.PRE_USERNAME, username);
        option.putBoolean(LenovoIDApi.PRE_AUTO_ONEKEY_LOGIN, autoOnekey);
        option.putLong(LenovoIDApi.PRE_AUTO_ONEKEY_LOGIN_TIME_OUT, timeout);
        LenovoIDApi.getStData(context, REALM, new LenovoIDApi.OnAuthenListener() {
            @Override
            public void onFinished(boolean success, String st) {
                // A failed call whose st is "cancel" means the user backed out; any other failure
                // reports onFailure.
                if (success) {
                    // The account name is read after success, from the account the sign-in left on
                    // the device.
                    callback.onSuccess(LenovoIDApi.getUserName(context), st);
                } else if ("cancel".equals(st)) {
                    callback.onCancel();
                } else {
                    callback.onFailure();
                }
            }
        }, forceLogin, option);
    }
}
