/*
 * Holds the fixed directory paths and names used to find theme resources, and creates the app's
 * folder on external storage on demand. When the class loads, LAUNCHER_DIR_NAME and
 * LOCKSCREEN_DIR_NAME are replaced with per-user names.
 */
package com.lenovo.themecenter.model;

import android.app.ActivityManager;
import android.os.Environment;
import android.util.Log;

import com.lenovo.themecenter.model.reflect.EnvironmentEx;

import java.io.File;
import java.io.IOException;

public class ResourceUtils {
    public static final String TAG = "LenovoThemeCenter|Resource";

    public static final String RESDIR = "/.LenovoTheme";

    public static final String RES_NAME = "res.zip";

    public static final String INTERNAL_DIR_NEW = "/data/local/theme_new";

    public static final String INTERNAL_DIR = "/data/local/theme";

    public static final String INTERNAL_DIR_L_PLATFORM = "/data/system/theme";

    public static final String LENOVO_RRO_DIR = INTERNAL_DIR_L_PLATFORM + "/lenovo_rro";

    public static final String INTERNAL_SYSTEM_DIR = "/system/etc/.LenovoTheme";

    public static final String DOWNLOAD_DIR = "/Download";

    public static final String INPKG_DIR = "/InPackage";

    public static String LAUNCHER_DIR_NAME    = "launcher";

    public static String LOCKSCREEN_DIR_NAME = "lockscreen";
    
    /**
     * Resolved once, at class load, from the OEM directory path.
     */
    public static final String OEM_PRELOAD_DIR = EnvironmentEx.getOemDirectoryPath() + "/etc/.LenovoTheme";

    public static final String SELF_PKGNAME = "com.lenovo.themecenter";
    

    static {
        // Adds the current user id as a prefix, so user 10 gives users_10_launcher and
        // users_10_lockscreen.
        LAUNCHER_DIR_NAME = "users_" + ActivityManager.getCurrentUser() + "_launcher";
        LOCKSCREEN_DIR_NAME = "users_" + ActivityManager.getCurrentUser() + "_lockscreen";
    }

    /**
     * Returns RESDIR under external storage, or its subdirectory named by type when type is
     * non-null. Any missing directory is created with an empty .nomedia file so that media
     * scanners skip it. Returns null if a directory cannot be created, while a failed .nomedia
     * creation is ignored. Every call checks the file system again.
     */
    public static File getExternalFilesDir(String type) {
        File mExternalFilesDir = new File(Environment.getExternalStorageDirectory()
                .getAbsoluteFile() + RESDIR);
        if (!mExternalFilesDir.exists()) {
            if (!mExternalFilesDir.mkdirs()) {
                Log.w(TAG, "Unable to create external files directory");
                return null;
            }
            try {
                new File(mExternalFilesDir, ".nomedia").createNewFile();
            } catch (IOException e) {
            }
        }
        if (type != null) {
            File path = new File(mExternalFilesDir, type);
            if (!path.exists()) {
                if (!path.mkdirs()) {
                    Log.w(TAG, "Unable to create external media directory " + path);
                    return null;
                }
                try {
                    new File(path, ".nomedia").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mExternalFilesDir = path;
        }
        return mExternalFilesDir;
    }
}
