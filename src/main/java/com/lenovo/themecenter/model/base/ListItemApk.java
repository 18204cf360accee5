/*
 * A ListItem that also holds the package name of the APK it shows, set once in the constructor.
 */
package com.lenovo.themecenter.model.base;

import android.graphics.drawable.Drawable;

/**
 * A list item for an APK file, with the package name it installs.
 */
public class ListItemApk extends ListItem {
    /**
     * Kept exactly as the caller passed it.
     */
    private String mPackageName;

    public ListItemApk(String completetext, Drawable bullet, String packageName) {
        super(completetext, bullet);
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
