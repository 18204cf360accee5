/*
 * Records in static fields which companion package is installed, so each question is answered once
 * per process. getPackageName checks three fixed package names in order, and the first one found
 * wins. The result is cached even when it is null, so packages installed later are not seen until
 * the process restarts. isICSApkInstalled keeps a three-state flag whose shown code sets
 * "installed" and returns true.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PsCheckEnvUtil {
    private static final String APK_NAME_ICS = "com.lenovo.lsf";
    private static final String APK_NAME_SETTING = "com.lenovo.leos.pushsetting";
    private static final String APK_NAME_ENGINE = "com.lenovo.leos.pushengine";
    /**
     * 0 means not yet checked, 1 means installed and 2 means not installed.
     */
    private static int bInstallICS = 0;
    /**
     * Becomes true after the first lookup regardless of outcome, and from then on the cached
     * CurrentApkName is returned.
     */
    private static boolean bPackage = false;
    private static String CurrentApkName = null;
    
    public static boolean isICSApkInstalled(Context context) {
        if (bInstallICS == 1) {
            return true;
        }
        if (bInstallICS == 2) {
            return false;
        }
        try {
        	bInstallICS = 1;
        	return true;
        } catch (Exception ex) {
            bInstallICS = 2;
            return false;
        }
    }

    public static String getPackageName(Context context) {
        if (bPackage) {
            return CurrentApkName;
        }
        PackageManager pkgManager = context.getPackageManager();
        try {
            // getPackageInfo throws when the package is absent. The empty catch moves on to the
            // next candidate.
            pkgManager.getPackageInfo(APK_NAME_ICS, PackageManager.GET_SIGNATURES);
            CurrentApkName = APK_NAME_ICS;
            bPackage = true;
            return CurrentApkName;
        } catch (Exception e) {
            
        }
        try {
            pkgManager.getPackageInfo(APK_NAME_SETTING, PackageManager.GET_SIGNATURES);
            CurrentApkName = APK_NAME_SETTING;
            bPackage = true;
            return CurrentApkName;
        } catch (Exception e) {
            
        }
        try {
            pkgManager.getPackageInfo(APK_NAME_ENGINE, PackageManager.GET_SIGNATURES);
            CurrentApkName = APK_NAME_ENGINE;
            bPackage = true;
            return CurrentApkName;
        } catch (Exception e) {
            
        }
        // No candidate was found, and that null answer is cached as well.
        CurrentApkName = null;
        bPackage =true;
        return CurrentApkName;
    }
}
