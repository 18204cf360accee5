/*
 * Gives callers device, SIM, OS, firmware and locale details by passing each call, along with its
 * Context, to the same-named static method of com.lenovo.lsf.util.PsDeviceInfo and returning that
 * String as is. Nothing is cached, checked or converted here, so null results and exceptions are
 * exactly those of the target class.
 */
package com.lenovo.leos.push;

import android.content.Context;

public class PsDeviceInfo {

    public static String getDeviceidType(Context context){
        // The fully qualified name is needed because this class has the same simple name; an
        // unqualified PsDeviceInfo would point back at this class.
        return com.lenovo.lsf.util.PsDeviceInfo.getDeviceidType(context);
    }

    public static String getDeviceId(Context context){
        return com.lenovo.lsf.util.PsDeviceInfo.getDeviceId(context);
    }

    public static String getSubscriberId(Context context){
        return com.lenovo.lsf.util.PsDeviceInfo.getSubscriberId(context);
    }

    public static String getSimOperator(Context context){
        return com.lenovo.lsf.util.PsDeviceInfo.getSimOperator(context);
    }

    public static String getDeviceVendor(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getDeviceVendor(context);
    }

    public static String getDeviceBrand(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getDeviceBrand(context);
    }

    public static String getDeviceModel(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getDeviceModel(context);
    }

    public static String getOsName(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getOsName(context);
    }

    /**
     * Like the other methods, it forwards the Context unchanged and adds no handling of its own.
     */
    public static String getAndroidId(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getAndroidId(context);
    }

    public static String getOsVersion(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getOsVersion(context);
    }

    public static String getOsSdkVersion(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getOsSdkVersion(context);
    }

    public static String getOsApiLevel(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getOsApiLevel(context);
    }

    public static String getFirmwareVersion(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getFirmwareVersion(context);
    }

    public static String getLeosApiLevel(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getLeosApiLevel(context);
    }

    public static String getSource(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getSource(context);
    }

    public static String getLanguage(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getLanguage(context);
    }

    public static String getDeviceCategory(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getDeviceCategory(context);
    }

    public static String getDeviceFamily(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getDeviceFamily(context);
    }

    public static String getAppstoreVersion(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getAppstoreVersion(context);
    }

    public static String getLeosVersion(Context context) {
        return com.lenovo.lsf.util.PsDeviceInfo.getLeosVersion(context);
    }
}
