/*
 * Base for the strategies that move crop frame edges to a touch point. The three overloads take
 * the desktop frame alone, both frames with minimum and maximum limits, or both frames without
 * limits.
 */
package com.lenovo.themecenter.wallpaper.crop;

import android.graphics.Rect;

/**
 * Moves the crop frames for a dragged {@link Handle}.
 */
abstract class HandleHelper {

    HandleHelper(Edge horizontalEdge, Edge verticalEdge) {
    }

    protected abstract void updateCropWindow(float x, float y, Rect launcherRect, Rect minRect, Rect maxRect);

    protected abstract void updateCropWindow(float x, float y, Rect lockScreenRect, Rect launcherRect,
            Rect minRect, Rect maxRect);

    protected abstract void updateCropWindow(float x, float y, Rect lockScreenRect, Rect launcherRect);
}
