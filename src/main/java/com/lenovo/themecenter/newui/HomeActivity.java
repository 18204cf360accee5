/*
 * Picks the tab and the category fragment from the intent's "tabType" extra, and falls back to the
 * parent's choices when the extra is absent.
 */
package com.lenovo.themecenter.newui;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The tabbed home of ui.HomeActivity, opened on the tab that extra "tabType" (a
 * DiscoveryFragment.TabType) names, which then shows that category's row fragment. Without it
 * the home shows its default tab.
 */
public class HomeActivity extends com.lenovo.themecenter.ui.HomeActivity {
    private static final String EXTRA_TAB_TYPE = "tabType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DiscoveryFragment.TabType tabType = getTabType();
        if (tabType != null) {
            // Needs a view with id android.R.id.tabhost to exist once super.onCreate has run.
            TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
            tabHost.setCurrentTabByTag(tabType.getTag());
        }
    }

    @Override
    protected Fragment newCategoryFragment() {
        DiscoveryFragment.TabType tabType = getTabType();
        // Called by the parent; each call builds a new fragment.
        return tabType == null ? super.newCategoryFragment() : tabType.newRowFragment();
    }

    private DiscoveryFragment.TabType getTabType() {
        // Null when the extra is missing; an extra of another type throws ClassCastException.
        return (DiscoveryFragment.TabType) getIntent().getSerializableExtra(EXTRA_TAB_TYPE);
    }
}
