/*
 * Answer to an account refetch: the panel redraws from the shared user state, then sign-in starts
 * again if that state still says the account is not active.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import com.lenovo.openid.UserInfoManager;
import com.lenovo.pay.mobile.iapppaysecservice.callback.ResponseCallback;

/**
 * The account is fetched again: the page shows it, or the user signs in when it is still not
 * active.
 */
final class AccountRefreshCallback implements ResponseCallback {
    final PayPanel panel;

    AccountRefreshCallback(PayPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onResult(Object obj) {
        // The result object is ignored; the data comes from UserInfoManager, which setAccount
        // updates.
        panel.refresh();
        if (!UserInfoManager.getInstance().ifActive) {
            panel.controller.showLogin();
        }
    }
}
