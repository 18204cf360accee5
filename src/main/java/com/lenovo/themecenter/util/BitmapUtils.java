/*
 * Every decoder builds a BitmapFactory.Options, either through sampled for a fixed sample size or
 * through decodeBounded for a size bound. decodeBounded first reads only the image bounds and then
 * picks a power-of-two sample size. getImageThumbnail adds a centre crop to an exact size, while
 * getThumbnailFromPath bounds only the width. The other methods turn drawables into bitmaps,
 * recycle a drawable's bitmap and write PNG files to the cache directory.
 */
package com.lenovo.themecenter.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import com.lenovo.themecenter.AppData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes, scales, saves and frees the app's bitmaps. The "Sampled" decoders without ARGB in their
 * name decode to RGB_565 to halve the memory; a sample size n keeps every n-th pixel in each
 * direction. Decoders return null when the file or resource can't be decoded.
 */
public class BitmapUtils {

    /**
     * Thumbnails from getThumbnailFromPath are at most this share of the screen width.
     */
    private static final int THUMBNAIL_SCREEN_PART = 3;

    public static Bitmap decodeSampledBitmapFromResource(String path, int inSampleSize) {
        return BitmapFactory.decodeFile(path, sampled(inSampleSize, Bitmap.Config.RGB_565));
    }

    /**
     * Unlike the other path decoder it keeps alpha, at four bytes per pixel against two for
     * RGB_565.
     */
    public static Bitmap decodeBitmapFromResource_ARGB8888(String path, int inSampleSize) {
        return BitmapFactory.decodeFile(path, sampled(inSampleSize, Bitmap.Config.ARGB_8888));
    }

    public static Bitmap decodeSampledBitmapFromResourceId(Resources res, int resId,
            int inSampleSize) {
        return BitmapFactory.decodeResource(res, resId,
                sampled(inSampleSize, Bitmap.Config.RGB_565));
    }

    /**
     * Returns a BitmapDrawable, or null when the resource can't be decoded.
     */
    public static Drawable decodeSampledBitmapFromResourceARGB_8888(Resources res, int resId,
            int inSampleSize) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId,
                sampled(inSampleSize, Bitmap.Config.ARGB_8888));
        return bitmap != null ? new BitmapDrawable(res, bitmap) : null;
    }

    private static BitmapFactory.Options sampled(int inSampleSize, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory treats values below 1 as 1, and the decoder may round other values down to
        // a power of two.
        options.inSampleSize = inSampleSize;
        // The config is only a preference, and the decoder may choose another one, for example
        // when the image has alpha that RGB_565 cannot hold.
        options.inPreferredConfig = config;
        return options;
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The returned bitmap is shared with the drawable, so recycling it also empties the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Needs a positive intrinsic size: a drawable that reports -1 (no intrinsic size) makes
        // createBitmap throw.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the bitmap, so the drawable fills it exactly.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the image at path down-sampled by a power of two while it stays at least
     * width x height, then scales and crops it centred to exactly that size.
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        // OPTIONS_RECYCLE_INPUT recycles the decoded bitmap once the crop is made, so only the
        // returned bitmap stays alive. A failed decode passes null in, and extractThumbnail then
        // returns null.
        return ThumbnailUtils.extractThumbnail(decodeBounded(path, width, height), width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Decodes the image at path down-sampled by a power of two while its width stays at least a
     * third of the screen width.
     */
    public static Bitmap getThumbnailFromPath(Resources res, String path) {
        // For example, a 1080-pixel-wide screen gives 360. A height bound of 0 leaves the height
        // free.
        int width = res.getDisplayMetrics().widthPixels / THUMBNAIL_SCREEN_PART;
        return decodeBounded(path, width, 0);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the image at least
     * reqWidth x reqHeight (0 = no bound).
     */
    private static Bitmap decodeBounded(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Fills only outWidth and outHeight and allocates no pixels. An unreadable file leaves
        // both at -1, so the loop never runs and the final decode returns null.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example with a 4000x3000 image and a 360 width bound: 2000, 1000 and 500 all stay at or
        // above 360, so the size doubles to 8; 250 fails, and the image decodes 500 wide.
        // max(...,1) turns a 0 bound into 1, so the loop still stops once a side would reach 0.
        while (options.outWidth / (sampleSize * 2) >= Math.max(reqWidth, 1)
                && options.outHeight / (sampleSize * 2) >= Math.max(reqHeight, 1)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Recycles the drawable's bitmap unless it is already recycled.
     */
    public static void releaseBitmap(BitmapDrawable drawable) {
        Bitmap bitmap = drawable.getBitmap();
        // Skipping an already recycled bitmap makes a second release of the same drawable a no-op.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Writes the bitmap as PNG to a file of that name in the app's cache directory.
     */
    public static void saveBitmapToCache(Bitmap bitmap, String name) throws IOException {
        // An existing file of that name is truncated and overwritten.
        File file = new File(AppData.getInstance().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            // The stream closes even when compress or flush throws, and the exception still
            // reaches the caller.
            out.close();
        }
    }
}
