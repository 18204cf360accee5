/*
 * A two-method callback: one method for a signed-in User, one for a failure message.
 */
package com.lenovo.mpay.ifmgr;

import com.lenovo.openid.User;

/**
 * Result of LenovoAccountManger.longinFast.
 */
public interface ILoginCallback {
    void loginResult(User user);

    void loginResultFail(String message);
}
