/*
 * Adds nothing to the library class: it exposes only the activity constructor, and all tinting is
 * inherited unchanged.
 */
package com.lenovo.themecenter.util;

import android.app.Activity;

/**
 * The SystemBarTint library's manager under the name the app's screens use: tints the status and
 * navigation bars of a translucent window.
 */
public class SystemBarTintManager extends
        com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
