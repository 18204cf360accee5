/*
 * A lazily created singleton holds the realm and the app name. init fills them from the manifest
 * meta-data and the app label, clean sets them back to null, and the getters return null before
 * init or after clean. All four instance methods share the object's lock, so a reader sees both
 * fields from one init or neither.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

/**
 * The SDK's configuration: the realm from the meta-data "lenovoid:realm", the host app's name, and
 * whether sign-in goes through the vendor's account app (SSO) or the SDK's own store. The static
 * checks read the device each time, so they work before init.
 */
public class ConfigManager {
    private static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";
    private static ConfigManager instance;

    private String realmID;
    private String thirdPartyAppName;

    /**
     * Synchronized so that two threads cannot create two instances.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        realmID = Utility.getLenovoMetaData("lenovoid:realm", context);
        thirdPartyAppName = context.getApplicationInfo()
                .loadLabel(context.getPackageManager()).toString();
    }

    public synchronized void clean() {
        realmID = null;
        thirdPartyAppName = null;
    }

    public synchronized String getRealmID() {
        return realmID;
    }

    public synchronized String getThirdPartyAppName() {
        return thirdPartyAppName;
    }

    /**
     * SSO when an authenticator for the vendor's account type is installed.
     */
    public static boolean isCanSSO(Context context) {
        // Scans every installed authenticator for the vendor type; a null array is treated as
        // none.
        AuthenticatorDescription[] types = AccountManager.get(context).getAuthenticatorTypes();
        if (types != null) {
            for (AuthenticatorDescription d : types) {
                if (ACCOUNT_TYPE.equals(d.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The overseas flavour (e-mail sign-in, no one-key or third-party sign-in) when the meta-data
     * "lenovoid:oversea" is true.
     */
    public static boolean isOversea(Context context) {
        // Compared without regard to case; a missing meta-data value gives false.
        return "true".equalsIgnoreCase(Utility.getLenovoMetaData("lenovoid:oversea", context));
    }

    private ConfigManager() {
    }
}
