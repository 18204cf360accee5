/*
 * Stand-in for the Tencent (QQ) Open SDK's UiError (the SDK is not to be had here).
 */
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    /**
     * Only the message is kept here, while the SDK's UiError also carries an error code and an
     * error detail.
     */
    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
