/*
 * Stand-in for the Weibo Android SDK's WeiboException (the SDK is not to be had here).
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
