/*
 * Converts between dp and px using the display density, and builds bitmaps that centre an icon
 * over a scaled background. mergeBitmap takes its size in dp and mergeBitmapPx takes it in px.
 * Both return null if either bitmap is null or any exception is thrown. Display width and height
 * in dp are measured once and kept in static fields shared by both getters.
 */
package com.lenovo.themecenter.ui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.lenovo.themecenter.util.Utils;

public class DpToPxUtills {
    /*
     * 根据手机的分辨率从px 的单位转成dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest. At density 3.0, 100px gives 33.33 +
        // 0.5, which is 34 after truncation.
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * 根据手机的分辨率从dip 的单位转成px(像素)
     */
    public static  int dip2px(Context context, float dpValue) {
        final float scale =context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @param bg 小图背景
     * @param icon 小图
     * @param wid 以dp为单位的长度
     * @param hei 以dp为单位的宽度
     */
    public static Bitmap mergeBitmap(Bitmap bg, Bitmap icon,int wid,int hei) {

        if (bg != null && icon != null) {

            try {
                int width = icon.getWidth();
                int height = icon.getHeight();
                // Conversion uses the application context from Utils rather than a passed-in
                // Context.
                int bgBit_x=DpToPxUtills.dip2px(Utils.getApplicationContext(), wid);
                int bgBit_y=DpToPxUtills.dip2px(Utils.getApplicationContext(), hei);
                Bitmap realbgBitmap = Bitmap.createScaledBitmap(bg, bgBit_x,bgBit_y ,true);

                // RGB_565 has no alpha channel, so the result is fully opaque.
                Bitmap bitmap = Bitmap.createBitmap(DpToPxUtills.dip2px(Utils.getApplicationContext(), wid),
                        DpToPxUtills.dip2px(Utils.getApplicationContext(), hei), Bitmap.Config.RGB_565);
                Canvas cv = new Canvas(bitmap);
                cv.drawBitmap(realbgBitmap, 0, 0, null);
                // The icon is not scaled, only centred. For a 300x300 px target and a 100x60 icon,
                // it is drawn at (100, 120). A larger icon gets negative offsets and is clipped.
                int acturalX = bgBit_x / 2 - width / 2;
                int acturalY = bgBit_y / 2 - height / 2;
                cv.drawBitmap(icon,   acturalX,  acturalY, null);
                cv.save(Canvas.ALL_SAVE_FLAG);
                cv.restore();
                return bitmap;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 合并两个图片
     *
     * @param bg 小图背景
     * @param icon 小图
     * @param wid 以px为单位的长度
     * @param hei 以px为单位的宽度
     */
    public static Bitmap mergeBitmapPx(Bitmap bg, Bitmap icon,int wid,int hei) {

        if (bg != null && icon != null) {

            try {
                int width = icon.getWidth();
                int height = icon.getHeight();
                // wid and hei are already in pixels here, so no density conversion is applied.
                Bitmap realbgBitmap = Bitmap.createScaledBitmap(bg, wid,hei ,true);

                Bitmap bitmap = Bitmap.createBitmap(wid, hei, Bitmap.Config.RGB_565);
                Canvas cv = new Canvas(bitmap);
                cv.drawBitmap(realbgBitmap, 0, 0, null);
                int acturalX = wid / 2 - width / 2;
                int acturalY = hei / 2 - height / 2;
                cv.drawBitmap(icon,   acturalX,  acturalY, null);
                cv.save(Canvas.ALL_SAVE_FLAG);
                cv.restore();
                return bitmap;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * -1 marks "not yet measured". Once set, the values hold dp (not px) for the rest of the
     * process, so later calls return the first measurement.
     */
    private static int mDisplayWidth = -1;
    private static int mDisplayHeight = -1;

    public static int getDisplayWidth(Context context) {
        if (mDisplayWidth == -1) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager)context.getSystemService(
                    Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            // Both dimensions are filled together, so whichever getter runs first caches both.
            mDisplayWidth = px2dip(context, dm.widthPixels);
            mDisplayHeight = px2dip(context, dm.heightPixels);

        }
        return mDisplayWidth;
    }

    public static int getDisplayHeight(Context context) {
        if(mDisplayHeight==-1){
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager)context.getSystemService(
                    Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            mDisplayWidth = px2dip(context, dm.widthPixels);
            mDisplayHeight = px2dip(context, dm.heightPixels);

        }
        return mDisplayHeight;
    }

    public static int dpToPx(Resources res, int dp) {
        // applyDimension returns a float and the cast truncates instead of rounding. At density
        // 2.625, 11dp gives 28.875, which becomes 28 here but 29 from dip2px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
