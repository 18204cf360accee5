/*
 * Carries one sign-in answer from the helpers: errFlag decides whether resultData holds the ticket
 * or the error code. username is the server's name for the account, or the name typed in when the
 * sign-in failed.
 */
package com.lenovo.lsf.lenovoid.net;

/**
 * The outcome of a sign-in: the login ticket (TGT) and the account name, or with errFlag set the
 * server's "USS-" error code.
 */
public class LoginResultInfo {
    public boolean errFlag;
    private final String resultData;
    private final String username;

    public LoginResultInfo(boolean errFlag, String resultData, String username) {
        this.errFlag = errFlag;
        this.resultData = resultData;
        this.username = username;
    }

    public String getResultData() {
        return resultData;
    }

    public String getUsername() {
        return username;
    }
}
