/*
 * Picks the app's external cache directory, either from the Context or by building the
 * conventional Android/data path under external storage.
 */
package com.lenovo.themecenter.ui.helper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class CacheUtils {

    public static File getExternalCacheDir(Context context) {
        if (hasExternalCacheDir()) {
            return context.getExternalCacheDir();
        } else {
            // The fallback path ends up as "<external storage
            // root>/Android/data/<package>/cache/".
            String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
    }

    static public boolean hasExternalCacheDir() {
        // True on API level 8 and above, so the fallback branch runs only on older platforms.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
