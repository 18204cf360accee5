package com.lenovo.themecenter.wallpaper.crop;

import android.graphics.Rect;

/**
 * Handles of the crop window: LEFT moves the lock screen frame, RIGHT moves
 * the right edge of the desktop frame. Each delegates to its helper.
 */
public enum Handle {
    /**
     * Each constant holds one helper instance for the enum's lifetime, so every use of a handle
     * shares that helper.
     */
    LEFT(new LockScreenHandleHelper()),
    RIGHT(new DesktopHandleHelper(Edge.DRIGHT));

    private HandleHelper mHelper;

    Handle(HandleHelper helper) {
        mHelper = helper;
    }

    /**
     * Updates the crop window for a touch at (x, y), keeping it within the
     * given minimum and maximum bounds.
     */
    public void updateCropWindow(float x, float y, Rect launcherRect, Rect minRect, Rect maxRect) {
        mHelper.updateCropWindow(x, y, launcherRect, minRect, maxRect);
    }

    public void updateCropWindow(float x, float y, Rect lockScreenRect, Rect launcherRect, Rect minRect, Rect maxRect) {
        mHelper.updateCropWindow(x, y, lockScreenRect, launcherRect, minRect, maxRect);
    }

    /**
     * For LEFT, only this overload moves anything; the helper's other two overloads have empty
     * bodies.
     */
    public void updateCropWindow(float x, float y, Rect lockScreenRect, Rect launcherRect) {
        mHelper.updateCropWindow(x, y, lockScreenRect, launcherRect);
    }


}
