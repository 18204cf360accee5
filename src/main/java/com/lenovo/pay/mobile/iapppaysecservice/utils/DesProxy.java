package com.lenovo.pay.mobile.iapppaysecservice.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Opens the DES-encrypted (Base64) fields of a billing answer, such as the bound cards of a
 * PayAccount, with the session key of SecService. Gives null when they can't be opened.
 */
public class DesProxy {
    public static String decrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            LogUtil.error("decrypt: " + e);
            return null;
        }
    }
}
