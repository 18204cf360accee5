/*
 * Stand-in for the Tencent (QQ) Open SDK's IUiListener (the SDK is not to be had here): how a QQ
 * sign-in reports back.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
