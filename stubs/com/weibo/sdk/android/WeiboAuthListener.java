/*
 * Stand-in for the Weibo Android SDK's WeiboAuthListener (the SDK is not to be had here): how a
 * Weibo sign-in reports back.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
