/*
 * A plain holder filled through setters, with no logic of its own.
 */
package com.lenovo.openid;

/**
 * The outcome of a payment sign-in: the service ticket, its realm and whether sign-in worked.
 */
public class User {
    /**
     * token and rid stay null and loginResult stays false until the sign-in sets them.
     */
    private String token;
    private String rid;
    private boolean loginResult;

    public void setToken(String token) {
        this.token = token;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setLoginResult(boolean loginResult) {
        this.loginResult = loginResult;
    }
}
