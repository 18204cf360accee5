package com.lenovo.pay.mobile.iapppaysecservice.utils;

import android.content.Context;

import com.lenovo.lsf.device.DeviceIdentity;
import com.lenovo.lsf.device.TelephonyInfo;
import com.lenovo.lsf.util.PsDeviceInfo;

/**
 * The device ids that the payment statistics carry, from the account SDK's device classes.
 */
public class DeviceUtil {
    public static String getDeviceId(Context context) {
        return DeviceIdentity.getDeviceId(context);
    }

    public static String getImei(Context context) {
        return TelephonyInfo.getInstance(context).getImei();
    }

    public static String getMacAddress(Context context) {
        return DeviceIdentity.getWifiMacAddress(context);
    }

    public static String getAndroidId(Context context) {
        return PsDeviceInfo.getAndroidId(context);
    }
}
