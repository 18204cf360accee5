/*
 * Decides once whether the device is a test unit or a production unit and keeps the answer in
 * default shared preferences under one int key. tryToInitialize checks connectivity and reads a
 * device id. It DES-encrypts and Base64-encodes that id into the query of a remote lookup, then
 * fetches and parses the reply on a new thread. handleJsonResult stores the reply's value only
 * when it is 0 or 1. isInitialized and isTest only read the stored int, so they report the default
 * until a background lookup has written it. setAppTokenAsTest is a separate static call that sets
 * the analytics app token.
 */
package com.lenovo.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.sdac.MultiSIMDeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceVerifier {

    private static final String TAG = "DeviceVerifier";

    private static final String KEY = "test_stage_device";

    /**
     * -1 is only the getInt default for a missing key; only 0 or 1 are ever written.
     */
    private static final int UNINITIALIZED = -1;
    private static final int IS_MP = 0;
    private static final int IS_TEST = 1;

    private static final String REMOTE_API = "http://pimapi.vendor.example/device/hardwarestage.do?";

    private static final byte[] DES_KEY = "PLACEHOLDER_DES_KEY".getBytes();

    private static final String ENCODING = "utf-8";

    private Context mContext;
    private SharedPreferences mSp;

    private DeviceVerifier(Context context) {
        mContext = context;
        mSp = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static DeviceVerifier from(Context context) {
        return new DeviceVerifier(context);
    }

    /**
     * Stays false on a fresh install, after a failed lookup, or while the background request is
     * still running.
     */
    public boolean isInitialized() {
        return UNINITIALIZED != getValueInSharedPreferences();
    }

    public boolean isTest() {
        return IS_TEST == getValueInSharedPreferences();
    }

    private int getValueInSharedPreferences() {
        return mSp.getInt(KEY, UNINITIALIZED);
    }

    /**
     * Returns before the request finishes and reports nothing. With no network or no device id it
     * does nothing, so callers must call again later. Each call that passes both checks starts its
     * own thread.
     */
    public void tryToInitialize() {
        boolean isNetworkAvailable = isNetworkAvailable();
        Log.d(TAG, "isNetworkAvailable = " + isNetworkAvailable);
        if (isNetworkAvailable) {
            byte[] imei = getImei();
            if (imei != null) {
                final String URL_STR = REMOTE_API + "id=" + encodeImei(DES_KEY, imei);
                Log.v(TAG, "URL_STR = " + URL_STR);
                // Network I/O runs on a new thread because Android rejects it on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = getResultFromRemoteApi(URL_STR, ENCODING);
                        Log.i(TAG, "result = " + result);
                        handleJsonResult(result);
                    }
                }).start();
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        } else {
            return false;
        }
    }

    private byte[] getImei() {
        MultiSIMDeviceInfo deviceinfo = MultiSIMDeviceInfo.getInstance(mContext);
        // Slot 1 is tried first, and slot 0 only when slot 1 gives null.
        String imei = deviceinfo.getDeviceId(1);
        if (imei == null) {
            imei = deviceinfo.getDeviceId(0);
        }
        Log.v(TAG, "imei = " + imei);
        return imei != null ? imei.getBytes() : null;
    }

    /**
     * Null data yields an empty string, and a key or cipher failure is logged and yields null.
     * URL_SAFE uses '-' and '_' instead of '+' and '/'.
     */
    public static String encodeImei(byte[] desKey, byte[] data) {
        if (data == null) {
            return "";
        } else {
            try {
                DESKeySpec dks = new DESKeySpec(desKey);

                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey securekey = keyFactory.generateSecret(dks);

                // encode
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, securekey);// 设置工作模式为加密模式，给出密钥

                byte encrypedData[] = cipher.doFinal(data);
                return Base64.encodeToString(encrypedData, Base64.URL_SAFE);
            } catch (GeneralSecurityException e) {
                Log.w(TAG, "e -> " + e);
                return null;
            }
        }
    }

    /**
     * On IOException it logs and returns what was read so far, often an empty string. Each line
     * gets a newline back, and the connection is disconnected either way.
     */
    public static String getResultFromRemoteApi(String pageURL, String encoding) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(pageURL);
            connection = (HttpURLConnection) url.openConnection();

            BufferedReader br = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), encoding));

            String line;
            while ((line = br.readLine()) != null) {
                result.append(line).append("\n");
            }
        } catch (IOException e) {
            Log.w(TAG, "e -> " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result.toString();
    }

    /**
     * Invalid JSON, a missing or non-int isTest, or any value besides 0 and 1 leaves the stored
     * value as it was. For example, {"isTest":2} is ignored, so isInitialized stays false.
     */
    private void handleJsonResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int value = jsonObject.getInt("isTest");
            if (value == IS_MP || value == IS_TEST) {
                setValueInSharedPreferences(value);
            }
        } catch (JSONException e) {
            Log.w(TAG, "e -> " + e);
        }
    }

    private void setValueInSharedPreferences(int value) {
        Log.d(TAG, "value = " + value);
        mSp.edit().putInt(KEY, value).apply();
    }

    public static void setAppTokenAsTest() {
        AnalyticsTracker.getInstance().setAppToken("APP_TOKEN_PLACEHOLDER");
        Log.d(TAG, "app token set");
    }
}
