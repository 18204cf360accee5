/*
 * Stand-in for the Settings app's plug-in fragment base (com.lenovo.settings.pluginItem), which
 * the vendor Settings app provides and which is not available here: a fragment that inflates
 * with the plug-in's context in the given theme, shown in the host (Settings) activity.
 */
package com.lenovo.settings.pluginItem;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.ContextThemeWrapper;

public class BaseSettingFragment extends Fragment {

    protected Context mContext;
    protected Context mHostContext;

    public void initFragment(Context classContext, int themeResId) {
        mContext = new ContextThemeWrapper(classContext, themeResId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHostContext = activity;
    }
}
