/*
 * Builds the TLS socket factory for the Apache HTTP client through a private constructor and a
 * static factory method; a failure to set up security surfaces as an unchecked
 * IllegalStateException.
 */
package com.lenovo.lsf.payment;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The TLS sockets of the SDK's HTTP client: the platform's trusted certificates, with the host
 * name check that the client sets.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

    private CustomSSLSocketFactory() throws GeneralSecurityException {
        super((KeyStore) null);
    }

    public static CustomSSLSocketFactory getSocketFactory() {
        try {
            return new CustomSSLSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
