package com.lenovo.themecenter.newui;

/**
 * The home's discovery page, the one of ui.DiscoveryFragment. It adds the home tab types that
 * callers put into the home intent as extra "tabType".
 */
public class DiscoveryFragment extends com.lenovo.themecenter.ui.DiscoveryFragment {

    /**
     * A tab of the home, named by the tag the home gives it.
     */
    public enum TabType {
        CATEGORY("Category");

        private final String mTag;

        TabType(String tag) {
            mTag = tag;
        }

        public String getTag() {
            return mTag;
        }

        /**
         * The tab that lists a ThemeListContainer category key (FILTER_THEMES_*). The home opens
         * every category from its Category tab.
         */
        public static TabType getTypeByCategoryKeyInThemeListContainer(int categoryKey) {
            return CATEGORY;
        }
    }
}
