package com.lenovo.themecenter.wallpaper.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * Where a bitmap shown centre-inside lands in its view.
 */
public class ImageViewUtil {

    public static Rect getBitmapRectCenterInside(Bitmap bitmap, View view) {
        return getBitmapRectCenterInside(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(),
                view.getHeight());
    }

    public static Rect getBitmapRectCenterInside(int bitmapWidth, int bitmapHeight, int viewWidth,
            int viewHeight) {
        double scale = Math.min((double) viewWidth / bitmapWidth, (double) viewHeight / bitmapHeight);
        if (scale > 1) {
            scale = 1;
        }
        int width = (int) Math.round(bitmapWidth * scale);
        int height = (int) Math.round(bitmapHeight * scale);
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
