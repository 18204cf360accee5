/*
 * Gathers device and app identifiers from build properties, system services and a shared config
 * file. The central piece is a lazily loaded, process-wide device id and its type. getDeviceId and
 * getIdType both run loadDeviceConfig, which first tries the first line of device.cfg in the
 * com.lenovo.lsf package's data directory. It then falls back to the IMEI, then, on devices made
 * by Lenovo, the build serial, and finally the Wi-Fi MAC. Once an id is found the static fields
 * keep it for the life of the process, while the other getters are independent one-shot lookups.
 */
package com.lenovo.lsf.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public final class DeviceIdentity {
    /**
     * Both fields stay null until loadDeviceConfig finds an id. idType names where the id came
     * from: the part before '=' in the file, or imei, sn or mac.
     */
    private static String deviceId = null;
    private static String idType = null;

    public static String getSerialNumber() {

        String ret = null;

        // Build.SERIAL exists from API 9, hence the SDK_INT > 8 check, and older devices yield
        // null.
        if ((Build.VERSION.SDK_INT > 8) && (Build.SERIAL != null)) {
            ret = Build.SERIAL.trim();
        }

        return ret;
    }

    public static String getWifiMacAddress(Context context) {
        String ret;
        WifiManager wifiMan = (WifiManager) context.getSystemService("wifi");

        // getConnectionInfo can return null, in which case the MAC result is null.
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();

        if (wifiInfo != null) {
            ret = wifiInfo.getMacAddress();
        } else {
            ret = null;
        }

        return ret;
    }

    public static String getPadSerialNumber() {
        String ret = null;
        // Reads the system property ro.lenovosn2 by reflection on the hidden
        // SystemProperties.get(key, default) with an empty default. A missing property therefore
        // comes back as "", which is turned into null below.
        ret = (String) ReflectionHelper.invokeStaticMethod("android.os.SystemProperties", "get",
                new Class[]{String.class, String.class}, new Object[]{"ro.lenovosn2", ""});
        Log.d("Device.getSerialNumberForPad", "ro.lenovosn2=[" + ret + "]");
        if ("".equals(ret)) {
            ret = null;
        }
        return ret;
    }

    public static String getIdType(Context context) {
        loadDeviceConfig(context);
        return idType;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceId(Context context) {
        loadDeviceConfig(context);
        return deviceId;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSubscriberId2(Context context) {
        String ret;
        TelephonyManager telMan = (TelephonyManager) context.getSystemService("phone");
        ret = telMan.getSubscriberId();
        return ret;
    }

    public static String getUnknown() {
        return "unknown";
    }

    public static String getAppIdentifier(Context context) {

        String ret = null;
        String pkg = context.getPackageName();
        String vername = "unknown";
        try {
            final PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0);
            vername = pi.versionName;
        } catch (Exception ex) {
        }

        // For package com.example with versionName 2.1 this gives "android:com.example-2.1", the
        // same shape PsUserSettingActivity splits. If the lookup fails, the version part stays
        // "unknown".
        ret = new String("android:" + pkg + "-" + vername);
        return ret;
    }

    public static String getDefaultUnknown() {
        return "unknown";
    }

    public static String getLanguage(Context context) {
        String res = "";
        try {
            res = context.getResources().getConfiguration().locale.toString();
            // Locale.toString gives forms like en_US, and the replace turns that into en-US. On
            // failure the empty string is returned.
            res = res.replace('_', '-');
        } catch (Exception ex) {
            Log.e("Device.getLanguage", ex.toString());
        }
        return res;
    }

    private static void loadDeviceConfig(Context context) {
        try {
            // The file is read only while no id is cached, so after the first success later calls
            // do no I/O at all.
            if (deviceId == null) {
                PackageManager p_m = context.getPackageManager();

                String data_dir = p_m.getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA).dataDir;

                BufferedReader br = new BufferedReader(new FileReader(data_dir
                        + "/files/device.cfg"));

                String msg = br.readLine();

                br.close();

                // A line such as "imei=123" gives type imei and id 123. A line without '=' throws
                // at index 1. The RuntimeException catch absorbs that, leaving deviceId null so
                // the fallbacks run and overwrite idType.
                if (msg != null) {
                    idType = msg.split("=")[0];
                    deviceId = msg.split("=")[1];
                }
            }
        } catch (RuntimeException e) {
        } catch (IOException e) {
        } catch (PackageManager.NameNotFoundException e) {
        }

        // This fallback chain runs only when the file gave nothing. The IMEI is tried first,
        // upper-cased and trimmed.
        if (deviceId == null) {
            TelephonyInfo devInfo = TelephonyInfo.getInstance(context);
            String id = devInfo.getImei();

            if (id != null) {
                id = id.toUpperCase(Locale.getDefault()).trim();
            }

            if (id != null) {
                idType = "imei";
                deviceId = id;
            } else {
                String mf = Build.MANUFACTURER.toLowerCase(Locale.getDefault());

                // The serial is considered only when the manufacturer string contains lenovo, and
                // a serial that reads unknown is rejected.
                if ((mf != null) && (mf.indexOf("lenovo") >= 0)) {
                    String sn = getSerialNumber();

                    if ((sn != null) && (!sn.equalsIgnoreCase("unknown"))) {
                        idType = "sn";
                        deviceId = sn;
                    }
                }

                // This last step always sets the type to mac, even when the MAC lookup returns
                // null. In that case deviceId stays null and the whole chain runs again on the
                // next call.
                if (deviceId == null) {
                    idType = "mac";
                    deviceId = getWifiMacAddress(context);
                }
            }
        }
    }
}
