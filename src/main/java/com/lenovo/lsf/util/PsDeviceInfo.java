/*
 * Collects device, operating system and app identity values as strings, each from its own static
 * getter. Most getters delegate to DeviceIdentity or read Build fields and system settings. The
 * getters are independent and keep no state, and many ignore their Context parameter. A value that
 * cannot be read comes back as null or as DeviceIdentity.getUnknown(), depending on the getter.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.device.DeviceIdentity;
import com.lenovo.lsf.device.ReflectionHelper;
import com.lenovo.lsf.device.TelephonyInfo;

/**
 * The device description that the vendor's services are sent, built on DeviceIdentity.
 */
public final class PsDeviceInfo {
    private static final String APPSTORE_PACKAGE = "com.lenovo.leos.appstore";

    public static String getDeviceidType(Context context) {
        return DeviceIdentity.getIdType(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceIdentity.getDeviceId(context);
    }

    /**
     * Any exception from the identity lookup becomes null instead of reaching the caller.
     */
    public static String getSubscriberId(Context context) {
        try {
            return DeviceIdentity.getSubscriberId2(context);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getImeiAddr(Context context) {
        return TelephonyInfo.getInstance(context).getImei();
    }

    public static String getSnAddr(Context context) {
        return DeviceIdentity.getSerialNumber();
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when the telephony service is not available.
        return tm == null ? null : tm.getSimOperator();
    }

    public static String getDeviceVendor(Context context) {
        return DeviceIdentity.getManufacturer();
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND;
    }

    public static String getDeviceModel(Context context) {
        return DeviceIdentity.getModel();
    }

    public static String getOsName(Context context) {
        return "android";
    }

    /**
     * ANDROID_ID is read from the secure settings and needs no permission.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * getOsSdkVersion and getOsApiLevel return the same SDK_INT text, for example "30".
     */
    public static String getOsSdkVersion(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getOsApiLevel(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getFirmwareVersion(Context context) {
        return Build.DISPLAY;
    }

    public static String getLeosApiLevel(Context context) {
        return systemProperty("ro.lenovo.leos.api");
    }

    public static String getLeosVersion(Context context) {
        return systemProperty("ro.lenovo.leos.version");
    }

    public static String getSource(Context context) {
        return DeviceIdentity.getAppIdentifier(context);
    }

    public static String getLanguage(Context context) {
        return DeviceIdentity.getLanguage(context);
    }

    /**
     * "pad" on large screens, else "phone".
     */
    public static String getDeviceCategory(Context context) {
        // Masks out the size bits of screenLayout. Large and xlarge screens give "pad"; small,
        // normal and undefined sizes give "phone".
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static String getDeviceFamily(Context context) {
        return Build.PRODUCT;
    }

    public static String getAppstoreVersion(Context context) {
        try {
            // A missing package throws NameNotFoundException, which yields getUnknown(), as any
            // other failure here does.
            return context.getPackageManager().getPackageInfo(APPSTORE_PACKAGE, 0).versionName;
        } catch (Exception e) {
            return DeviceIdentity.getUnknown();
        }
    }

    /**
     * Reads a system property by calling the hidden SystemProperties.get(key, def) through
     * reflection, with an empty default. A null from the call, or the empty default, means no
     * value and is reported as getUnknown().
     */
    private static String systemProperty(String key) {
        Object v = ReflectionHelper.invokeStaticMethod("android.os.SystemProperties", "get",
                new Class[] { String.class, String.class }, new Object[] { key, "" });
        return (v == null || "".equals(v)) ? DeviceIdentity.getUnknown() : v.toString();
    }

    /**
     * No instances; everything is static.
     */
    private PsDeviceInfo() {
    }
}
