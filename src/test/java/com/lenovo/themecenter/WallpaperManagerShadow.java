/*
 * Takes over WallpaperManager's setStream and setBitmap under Robolectric and keeps only the
 * bitmap meant for the home screen, which a test reads back through system(). setStream decodes
 * its stream and goes through setBitmap, so both paths store the bitmap the same way.
 */
package com.lenovo.themecenter;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

/**
 * Host shadow of WallpaperManager, registered in robolectric.properties in place of Robolectric
 * 4.18.1's, which names android.app.wallpaper.WallpaperDescription that android-all 15 lacks. It
 * keeps the wallpaper set, so that the app's "set as wallpaper" runs.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

    /** Set on the app's worker thread that sets the wallpaper, read on the test's. */
    private volatile Bitmap system;

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
        return setBitmap(BitmapFactory.decodeStream(data), visibleCropHint, allowBackup, which);
    }

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        // Only calls whose which includes FLAG_SYSTEM are kept; a call with FLAG_LOCK alone leaves
        // system unchanged.
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
            system = bitmap;
        }
        // Returns 1 whatever was set, and a stream that fails to decode stores null when
        // FLAG_SYSTEM is set.
        return 1;
    }

    /** The home-screen wallpaper last set, or null. */
    public Bitmap system() {
        return system;
    }
}
