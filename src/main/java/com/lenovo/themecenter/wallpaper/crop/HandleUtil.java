/*
 * Hit-tests touches against the single drag handle of each crop frame and measures the offset from
 * the touch to that handle. A touch counts when it lies within a circle of radius 24 dp around the
 * handle centre. getTargetRadius gives that radius in pixels, and the caller passes it into the
 * hit tests.
 */
package com.lenovo.themecenter.wallpaper.crop;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

/**
 * Finds the pressed handle of a crop frame: the desktop frame has its handle at the middle
 * of its right edge, the lock screen frame at the middle of its left edge.
 */
public class HandleUtil {

    /**
     * Converted to pixels by the display density: at density 3 this is 72 px.
     */
    private static final int TARGET_RADIUS_DP = 24;

    public static float getTargetRadius(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TARGET_RADIUS_DP,
                context.getResources().getDisplayMetrics());
    }

    public static Handle getPressedHandle(float x, float y, float left, float top, float right, float bottom,
            float targetRadius) {
        // A miss returns null, so callers have to check before using the handle.
        if (isInHandleZone(x, y, right, (top + bottom) / 2, targetRadius)) {
            return Handle.RIGHT;
        }
        return null;
    }

    public static Handle getLockScreenPressedHandle(float x, float y, float left, float top, float right,
            float bottom, float targetRadius) {
        if (isInHandleZone(x, y, left, (top + bottom) / 2, targetRadius)) {
            return Handle.LEFT;
        }
        return null;
    }

    /**
     * The distance from the touch point to the pressed handle's centre.
     */
    public static Pair<Float, Float> getOffset(Handle handle, float x, float y, float left, float top,
            float right, float bottom) {
        float handleX = handle == Handle.LEFT ? left : right;
        // The handle's y is always the vertical middle. For example, a touch at (95,210) on a
        // frame with right 100, top 0 and bottom 400 gives the offset (5,-10).
        float handleY = (top + bottom) / 2;
        return new Pair<Float, Float>(handleX - x, handleY - y);
    }

    private static boolean isInHandleZone(float x, float y, float handleX, float handleY,
            float targetRadius) {
        float dx = x - handleX;
        float dy = y - handleY;
        // Squared distances are compared, so no square root is needed; a touch exactly on the
        // circle counts as inside.
        return dx * dx + dy * dy <= targetRadius * targetRadius;
    }
}
