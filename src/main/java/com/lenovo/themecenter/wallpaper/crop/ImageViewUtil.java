/*
 * Computes the rectangle a bitmap fills when scaled by one factor to fit entirely inside a view,
 * centred. The factor is the smaller of the width and height ratios.
 */
package com.lenovo.themecenter.wallpaper.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * Where a bitmap lands in its view when scaled to fit it whole, centred (the crop view sizes
 * itself to the fitted bitmap, scaling small pictures up).
 */
public class ImageViewUtil {

    public static Rect getBitmapRectCenterInside(Bitmap bitmap, View view) {
        return getBitmapRectCenterInside(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(),
                view.getHeight());
    }

    public static Rect getBitmapRectCenterInside(int bitmapWidth, int bitmapHeight, int viewWidth,
            int viewHeight) {
        // Example: a 1000 by 500 bitmap in a 600 by 800 view gives scale min(0.6, 1.6) = 0.6, a
        // size of 600 by 300, and the rect (0,250,600,550).
        double scale = Math.min((double) viewWidth / bitmapWidth, (double) viewHeight / bitmapHeight);
        int width = (int) Math.round(bitmapWidth * scale);
        int height = (int) Math.round(bitmapHeight * scale);
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
