/*
 * Stand-in for the Tencent (QQ) Open SDK's Tencent entry point (the SDK is not to be had here).
 * Sign-in through it needs the QQ app; this stand-in can't hand over to that app, so it reports it
 * as not installed, and the SDK's screens take their web sign-in path.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError("QQ is not installed"));
        return -1;
    }
}
