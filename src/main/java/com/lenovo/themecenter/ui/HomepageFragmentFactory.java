/*
 * Maps a tab name to its fragment: "category" and "topic" both return the shared CategoryFragment,
 * "discovery" returns DiscoveryFragment.newInstance(), "personal" returns a TestFragment built
 * with that name, and any other name, including null, returns null.
 */
package com.lenovo.themecenter.ui;

import android.app.Fragment;

public class HomepageFragmentFactory {
    public static final String TAB_PERSONAL = "personal";
    public static final String TAB_CATEGORY = "category";
    public static final String TAB_DISCOVERY = "discovery";
    public static final String TAB_TOPIC = "topic";

    public static Fragment createFragment(String tab) {
        Fragment item = null;
        if (TAB_CATEGORY.equals(tab)) {
            item = CategoryFragment.newInstance();
        } else if (TAB_DISCOVERY.equals(tab)) {
            item = DiscoveryFragment.newInstance();
        } else if (TAB_TOPIC.equals(tab)) {
            item = CategoryFragment.newInstance();
        } else if (TAB_PERSONAL.equals(tab)) {
            item = TestFragment.newInstance(tab);
        }
        return item;
    }
}
