/*
 * Two static bitmap helpers; as written each returns null, so callers receive no Bitmap or
 * BitmapDrawable.
 */
package com.lenovo.themecenter.jni;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class ImageUtils {
    private final static String TAG = "JNI-ImageUtils";
    public static Bitmap fastBlur(Bitmap sentBitmap, int radius) {
        return null;
    }
    public static BitmapDrawable getBluredBackground(){
        return null;
    }
}
