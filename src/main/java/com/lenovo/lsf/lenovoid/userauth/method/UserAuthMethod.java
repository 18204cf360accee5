package com.lenovo.lsf.lenovoid.userauth.method;

/**
 * A way of signing in (one-key SMS, third-party accounts).
 */
public abstract class UserAuthMethod {
}
