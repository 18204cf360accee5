/*
 * Fills the TabHost's required content slot with a blank view, so tabs can switch while the
 * fragments draw elsewhere.
 */
package com.lenovo.themecenter.ui;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each home tab an empty content view. The tab's fragment is shown in realtabcontent
 * instead.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
    private Context mContext;

    public DummyTabContent(Context context) {
        mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
        // A new blank view for each tab; the tag is never consulted.
        return new View(mContext);
    }
}
