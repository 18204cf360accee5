/*
 * Stand-in for the Settings app's plug-in item base (com.lenovo.settings.pluginItem), which the
 * vendor Settings app provides and which is not available here: holds the plug-in's own context
 * and reads its texts.
 */
package com.lenovo.settings.pluginItem;

import android.content.Context;

public abstract class AbstractSettingItem {

    protected Context mClassContext;

    public AbstractSettingItem(Context context) {
        mClassContext = context;
    }

    public CharSequence getText(int resId) {
        return mClassContext.getText(resId);
    }
}
