/*
 * One static call that encodes a UTF-8 string with the fixed key through DeviceVerifier and trims
 * the result. A null from the encoder becomes an exception, so callers get either text or a throw.
 */
package com.lenovo.lsf.lenovoid.utility;

import com.lenovo.app.util.DeviceVerifier;

/**
 * DES with the SDK's key, Base64 (URL-safe) output: the device id sent to the sign-in pages.
 */
public class DES {
    private static final byte[] KEY = "PLACEHOLDER_LENOVOID_DES_KEY".getBytes();

    public static String encryptDES(String data) throws Exception {
        String ret = DeviceVerifier.encodeImei(KEY, data.getBytes("UTF-8"));
        if (ret == null) {
            throw new Exception("DES failed");
        }
        return ret.trim();
    }

    private DES() {
    }
}
