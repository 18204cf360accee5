/*
 * Immutable pair of a success flag and, when the call failed, the error code, both set once by the
 * constructor.
 */
package com.lenovo.lsf.lenovoid.net;

/**
 * Success, or the server's error code such as "USS-0104".
 */
public class ResponseResult {
    private final boolean success;
    private final String errorMessage;

    public ResponseResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
