/*
 * One shared, eagerly created instance. The payment screens read and write its public fields
 * directly.
 */
package com.lenovo.openid;

/**
 * The payment screens' view of the signed-in user: whether the account is active, its name and
 * its coin balance.
 */
public class UserInfoManager {
    private static final UserInfoManager INSTANCE = new UserInfoManager();

    /**
     * The fields start as false, null and 0 until something sets them.
     */
    public boolean ifActive;
    public String userName;
    public int balance;

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    private UserInfoManager() {
    }
}
