/*
 * Default methods turn a login success into code 0 with no message, and a failure into code 1 with
 * its message. Both go through onCallBackForApp.
 */
package com.lenovo.mpay.ifmgr;

import com.lenovo.openid.User;

/**
 * Result of LenovoAccountManger.longinFromeApp. Code 0 is a signed-in account, any other code an
 * account error. The manager's login results are turned into that code, so an implementer only
 * needs onCallBackForApp.
 */
public interface IAccountCallback {
    void onCallBackForApp(int code, String message, String extra);

    /** The manager posts a User only for a sign-in that worked. */
    default void loginResult(User user) {
        // The user itself is not passed on.
        onCallBackForApp(0, null, null);
    }

    default void loginResultFail(String message) {
        onCallBackForApp(1, message, null);
    }
}
