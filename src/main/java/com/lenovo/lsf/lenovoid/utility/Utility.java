/*
 * Static helpers of the account SDK: package and meta-data lookups, a signing-key fingerprint, the
 * per-day one-key login counter, server-answer and user-name checks, the country list and
 * dp-to-pixel conversion.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.lenovo.lsf.lenovoid.ui.widget.LocationInfo;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utility {
    private static final String ID_APK_PACKAGE = "com.lenovo.lsf";

    /**
     * True when the SDK runs inside the vendor's own account app rather than in a host app.
     */
    public static boolean isCalledByAPK(Context context) {
        return ID_APK_PACKAGE.equals(context.getPackageName());
    }

    /**
     * The 16-hex fingerprint of a signing certificate: the first half of the MD5 of its public
     * key (of the raw bytes when they are no certificate).
     */
    public static String getPublicKey(byte[] signature) {
        // Starts as the raw bytes, so a parse failure still yields a fingerprint of the input.
        byte[] data = signature;
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signature));
            data = cert.getPublicKey().getEncoded();
        } catch (Exception e) {
            LogUtil.d("Utility", "not a certificate: " + e);
        }
        try {
            // ISO-8859-1 maps each byte to one char, and encode then hashes that string's UTF-8
            // bytes, so bytes 0x80 and up enter the hash as two bytes; changing either step
            // changes every fingerprint.
            String md5 = MD5PasswordEncoder.instance().encode(new String(data, "ISO-8859-1"));
            return md5.substring(0, 16);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getOneKeyLoginTimesKeyInOneDay() {
        // The key holds today's date in the device's time zone, so each day reads a fresh counter.
        return "lenovoid_onekey_login_times_"
                + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static int getOnkeyLoginTimes(Context context) {
        // No entry for today, as at the first call of a day, gives 0.
        return Settings.System.getInt(context.getContentResolver(),
                getOneKeyLoginTimesKeyInOneDay(), 0);
    }

    public static String getLenovoMetaData(String key, Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            // A meta-data value of any type comes back through String.valueOf, so an integer 5
            // becomes "5"; a missing key or package gives null.
            if (meta != null && meta.get(key) != null) {
                return String.valueOf(meta.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d("Utility", e.toString());
        }
        return null;
    }

    public static boolean isEmaiName(String name) {
        return name != null && name.contains("@");
    }

    /**
     * A server answer is a failure when there is none or it is a "USS-" error code.
     */
    public static boolean isFailed(String data) {
        // A string shorter than three chars counts as failed too; the prefix test ignores case, so
        // "uss-1" and "USS" both fail.
        return data == null || data.length() < 3
                || data.substring(0, 3).equalsIgnoreCase("USS");
    }

    public static boolean checkUserName(String name) {
        return name != null && name.matches("[\\w.@+-]+");
    }

    public static List<LocationInfo> getLocations(Context context) {
        Locale current = context.getResources().getConfiguration().locale;
        List<LocationInfo> list = new ArrayList<LocationInfo>();
        // One entry per ISO country code, named in the current locale; for example, "DE" becomes
        // "Germany" under English.
        for (String code : Locale.getISOCountries()) {
            list.add(new LocationInfo(code, new Locale("", code).getDisplayCountry(current)));
        }
        return list;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private Utility() {
    }
}
