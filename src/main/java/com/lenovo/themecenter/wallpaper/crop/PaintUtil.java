/*
 * Builds the Paint objects used to draw the crop overlay and exposes the matching widths and color
 * strings. Thicknesses kept in dp are turned into pixels through applyDimension with the context's
 * display metrics. Other values, such as the guideline and image-frame widths, are set as raw
 * pixels.
 */
package com.lenovo.themecenter.wallpaper.crop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

public class PaintUtil {

    private static final int DEFAULT_COLOR = Color.WHITE;
    private static final String BORDERPAINT_COLOR = "#00fff6";

    private static final String LOCKSCREENPAINT_COLOR = "#ffa800";
    private static final String DEFAULT_BACKGROUND_COLOR_ID = "#A0303030";
    private static final String TEXT_DEFAULT_COLOR="#666666";
    private static final String SEMI_TRANSPARENT = "#FFFFFFFF";

    /**
     * This value is in dp. The border and lock screen paints and both edge-width getters convert
     * it to pixels.
     */
    private static final float DEFAULT_LINE_THICKNESS_DP = 2;

    private static final float DEFAULT_CORNER_THICKNESS_DP = 5;

    /**
     * This value is in pixels and is applied without density scaling.
     */
    private static final float DEFAULT_GUIDELINE_THICKNESS_PX = 1;

    public static Paint newBorderPaint(Context context) {
        final float lineThickness = applyDimension(DEFAULT_LINE_THICKNESS_DP, context);
        final Paint paint = new Paint();
        paint.setColor(Color.parseColor(getBorderpaintColor()));  
        paint.setStrokeWidth(lineThickness);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /**
     * Returns the same pixel width that newBorderPaint strokes with, so at density 3 the 2dp line
     * is 6px.
     */
    public static float getDesktopEdgeWidth(Context context) {
        final float lineThickness = applyDimension(DEFAULT_LINE_THICKNESS_DP, context);
        return lineThickness;
    }
    
    /**
     * Gives the same stroke width as the border paint in a different color, so the two frames
     * differ only by hue.
     */
    public static Paint newLockScreenPaint(Context context,Boolean bDesktopWallpaperflag) {
        final float lineThickness = applyDimension(DEFAULT_LINE_THICKNESS_DP, context);
        final Paint lockscreenPaint = new Paint();
        lockscreenPaint.setColor(Color.parseColor(getLockscreenpaintColor()));
        lockscreenPaint.setStrokeWidth(lineThickness);
        lockscreenPaint.setStyle(Paint.Style.STROKE);
        return lockscreenPaint;
    }
    
    /**
     * Matches the stroke width of newLockScreenPaint, so callers can inset or offset by the drawn
     * line.
     */
    public static float getLockScreenEdgeWidth(Context context) {
        final float lineThickness = applyDimension(DEFAULT_LINE_THICKNESS_DP, context);
        return lineThickness;
    }

    public static Paint newGuidelinePaint() {
        final Paint paint = new Paint();
        paint.setColor(Color.parseColor(SEMI_TRANSPARENT));//改变线的颜色
        // The guideline width is not scaled by density, so it stays one pixel on every screen.
        paint.setStrokeWidth(DEFAULT_GUIDELINE_THICKNESS_PX);
        return paint;
    }

    public static Paint newBackgroundPaint(Context context) {
        final Paint paint = new Paint();
        // The ARGB string has alpha A0 (160 of 255), so the dark gray fill partly shows the image
        // beneath.
        paint.setColor(Color.parseColor(DEFAULT_BACKGROUND_COLOR_ID));
        return paint;
    }



    public static Paint newImagePaint(Context context) {
        final Paint imageFramePaint = new Paint();
         imageFramePaint.setColor(Color.RED);
         // This 15 is raw pixels, so the frame looks thinner on denser screens.
         imageFramePaint.setStrokeWidth(15);
         imageFramePaint.setStyle(Paint.Style.STROKE);

        return imageFramePaint;
    }

    public static Paint newCornerPaint(Context context) {
        // 5dp becomes 15px at density 3.
        final float lineThickness = applyDimension(DEFAULT_CORNER_THICKNESS_DP, context);;

        final Paint cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE); //改变边角颜色
        cornerPaint.setStrokeWidth(lineThickness);
        cornerPaint.setStyle(Paint.Style.STROKE);
        return cornerPaint;
    }


    /**
     * Returns the unconverted dp value, so callers needing pixels must scale it themselves.
     */
    public static float getCornerThickness()     {
        return DEFAULT_CORNER_THICKNESS_DP;
    }

    /**
     * Returns dp, not the pixel width used by the border paints.
     */
    public static float getLineThickness() {
        return DEFAULT_LINE_THICKNESS_DP;
    }
    public static String getBorderpaintColor() {
        return BORDERPAINT_COLOR;
    }

    public static String getLockscreenpaintColor() {
        return LOCKSCREENPAINT_COLOR;
    }

    public static String getTextDefaultColor() {
        return TEXT_DEFAULT_COLOR;
    }

    /**
     * Pixels equal dp times the display density, so 2dp at density 2.0 gives 4.0.
     */
    private static float applyDimension(final float value, final Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
