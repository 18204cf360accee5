/*
 * Static getters for the device and app fields sent to the server. Most forward to PsDeviceInfo,
 * the app version comes from PackageManager, and the source can be overridden for the whole
 * process through a static field. It also checks whether the Weibo and QQ apps are installed.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.lsf.device.DeviceIdentity;
import com.lenovo.lsf.util.PsDeviceInfo;

/**
 * The device and app description that the sign-in server is sent. The source is the calling app's
 * identifier "android:<package>-<version>", replaced by the one a caller passes on.
 */
public class DeviceInfoUtil {
    private static final String SDK_VERSION = "1.0";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /**
     * Override for the whole process, set by setSource; while null or empty, the app identifier is
     * used.
     */
    private static String sSource;

    public static String getSource(Context context) {
        // An empty string counts as unset, so setSource("") or setSource(null) restores the
        // default identifier.
        if (sSource != null && sSource.length() > 0) {
            return sSource;
        }
        return DeviceIdentity.getAppIdentifier(context);
    }

    public static void setSource(String source) {
        sSource = source;
    }

    public static String getDeviceId(Context context) {
        return PsDeviceInfo.getDeviceId(context);
    }

    public static String getDeviceidType(Context context) {
        return PsDeviceInfo.getDeviceidType(context);
    }

    public static String getDeviceCategory(Context context) {
        return PsDeviceInfo.getDeviceCategory(context);
    }

    public static String getDeviceVendor(Context context) {
        return PsDeviceInfo.getDeviceVendor(context);
    }

    public static String getDeviceModel(Context context) {
        return PsDeviceInfo.getDeviceModel(context);
    }

    public static String getOsName(Context context) {
        return PsDeviceInfo.getOsName(context);
    }

    public static String getOsVersion(Context context) {
        return PsDeviceInfo.getOsVersion(context);
    }

    public static String getAppVersion(Context context) {
        try {
            // The host app's own versionName, which is null when the manifest sets none; a missing
            // package falls back to DeviceIdentity's unknown value.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return DeviceIdentity.getUnknown();
        }
    }

    public static String getLanguage(Context context) {
        return PsDeviceInfo.getLanguage(context);
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static boolean canWeiSsoLogin(Context context) {
        return isInstalled(context, WEIBO_PACKAGE);
    }

    public static boolean canQQSsoLogin(Context context) {
        return isInstalled(context, QQ_PACKAGE);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, and that exception
     * is the only signal used; flags 0 ask for no extra data.
     */
    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private DeviceInfoUtil() {
    }
}
