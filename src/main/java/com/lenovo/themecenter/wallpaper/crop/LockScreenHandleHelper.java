/*
 * Slides the lock screen frame sideways to follow a drag of its left handle. It then pushes the
 * frame back inside the launcher frame and copies its four sides into the shared L edge
 * coordinates. Only the four-argument update does anything; the two bounded overloads are empty.
 */
package com.lenovo.themecenter.wallpaper.crop;

import android.graphics.Rect;

class LockScreenHandleHelper extends HandleHelper {
    LockScreenHandleHelper() {
        super(null, null);
    }

    @Override
    public void updateCropWindow(float x, float y, Rect launcherRect, Rect minRect, Rect maxRect) {
    }

    @Override
    public void updateCropWindow(float x, float y, Rect lockScreenRect, Rect launcherRect, Rect minRect, Rect maxRect) {

    }

    @Override
    protected void updateCropWindow(float x, float y, Rect lockScreenRect, Rect launcherRect) {
        // The y value is ignored. The change is measured from the stored left edge, so left edge
        // 100 and touch x 130 give 30.
        float change = x - Edge.LLEFT.getCoordinate();
        // The cast truncates toward zero, so a drag of 30.7 moves the frame 30 pixels.
        lockScreenRect.offset((int)change, 0);
        // Shift the lock screen frame back inside the launcher frame
        lockScreenRect.offset(
                Math.max(0, launcherRect.left - lockScreenRect.left),
                Math.max(0, launcherRect.top - lockScreenRect.top));
        // This runs after the left/top shift, so a frame wider than the launcher ends up aligned
        // to its right edge.
        lockScreenRect.offset(
                Math.min(0, launcherRect.right - lockScreenRect.right),
                Math.min(0, launcherRect.bottom - lockScreenRect.bottom));

        // The edges are written from the clamped rect, so the next drag is measured from where the
        // frame really is.
        Edge.LLEFT.setCoordinate(lockScreenRect.left);
        Edge.LRIGHT.setCoordinate(lockScreenRect.right);
        Edge.LTOP.setCoordinate(lockScreenRect.top);
        Edge.LBOTTOM.setCoordinate(lockScreenRect.bottom);
    }
}
