/*
 * One of these calls runs per login: success with name and st.
 */
package com.lenovo.themecenter.frameworks.pay;

/**
 * Result of RestClient.login.
 */
public interface LoginCallback {
    void onSuccess(String accountName, String st);

    void onFailure();

    void onCancel();
}
