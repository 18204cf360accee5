/*
 * Immutable holder filled in one constructor call. The optional bound name is wrapped in the
 * nested BindAccount, so callers check getBindAccount() for null to learn whether a deputy account
 * exists.
 */
package com.lenovo.lsf.lenovoid.net;

/**
 * An account as the sign-in server describes it, with the phone number or e-mail address bound to
 * it as a deputy account.
 */
public class UserInfo {
    private final String userId;
    private final String userName;
    private final String location;
    private final BindAccount bindAccount;

    public UserInfo(String userId, String userName, String location, String bindName) {
        this.userId = userId;
        this.userName = userName;
        this.location = location;
        // A null bindName leaves bindAccount null. An empty string still makes a BindAccount.
        this.bindAccount = bindName == null ? null : new BindAccount(bindName);
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLocation() {
        return location;
    }

    public BindAccount getBindAccount() {
        return bindAccount;
    }

    public static class BindAccount {
        private final String bindName;

        /**
         * Package-private, so BindAccount objects are created inside this package, here by the
         * UserInfo constructor.
         */
        BindAccount(String bindName) {
            this.bindName = bindName;
        }

        public String getBindName() {
            return bindName;
        }
    }
}
