/*
 * Extends ui.DiscoveryFragment only with TabType. TabType maps ThemeListContainer category keys to
 * home tab types and builds the row fragment that lists each category's local items. HomeActivity
 * reads a TabType from its intent and uses getTag and newRowFragment.
 */
package com.lenovo.themecenter.newui;

import android.app.Fragment;
import android.os.Bundle;

import com.lenovo.themecenter.ui.list.RowLocalThemeFragment;
import com.lenovo.themecenter.ui.list.ThemeListContainer;
import com.lenovo.themecenter.ui.list.ring.RowRingLocaFragment;
import com.lenovo.themecenter.wallpaper.LocalPicsWallpaperFragment;

/**
 * The home's discovery page, the one of ui.DiscoveryFragment. It adds the home tab types that
 * callers put into the home intent as extra "tabType".
 */
public class DiscoveryFragment extends com.lenovo.themecenter.ui.DiscoveryFragment {

    /**
     * A category that the row build lists, by its ThemeListContainer category key
     * (FILTER_THEMES_*). The home shows it in its Category tab, through the row fragment.
     */
    public enum TabType {
        THEME(ThemeListContainer.FILTER_THEMES_SYSTEM),
        LOCKSCREEN(ThemeListContainer.FILTER_THEMES_LOCKSCREEN),
        WALLPAPER(ThemeListContainer.FILTER_THEMES_WALLPAPER),
        BOOT_SHUT(ThemeListContainer.FILTER_THEMES_BOOT_SHUT),
        FONT(ThemeListContainer.FILTER_THEMES_FONT),
        SYSTEMUI(ThemeListContainer.FILTER_THEMES_SYSTEMUI),
        RING(ThemeListContainer.FILTER_THEMES_RING);

        /**
         * The ThemeListContainer key that is passed to RowLocalThemeFragment and matched in
         * getTypeByCategoryKeyInThemeListContainer.
         */
        private final int mCategoryKey;

        TabType(int categoryKey) {
            mCategoryKey = categoryKey;
        }

        /** The tag of the home tab that shows the category. */
        public String getTag() {
            // Every type returns the same tag, so any type opens the Category tab; the type only
            // changes what that tab shows.
            return "Category";
        }

        /**
         * The type of a ThemeListContainer category key; other keys open the themes, as
         * ThemeListContainer's default filter does.
         */
        public static TabType getTypeByCategoryKeyInThemeListContainer(int categoryKey) {
            // Searches in declaration order and returns the first match, so if two FILTER_THEMES_*
            // keys were equal, the earlier type would win.
            for (TabType type : values()) {
                if (type.mCategoryKey == categoryKey) {
                    return type;
                }
            }
            return THEME;
        }

        /** A new row fragment listing the category's local items. */
        public Fragment newRowFragment() {
            // Wallpapers and rings have their own list fragments, and those get no category key.
            if (this == WALLPAPER) {
                return new LocalPicsWallpaperFragment();
            } else if (this == RING) {
                return new RowRingLocaFragment();
            }
            // Every other type shares RowLocalThemeFragment and gets its category as an argument;
            // for example, FONT yields a fragment with THEME_CATEGORY set to FILTER_THEMES_FONT.
            Fragment fragment = new RowLocalThemeFragment();
            Bundle args = new Bundle();
            args.putInt(RowLocalThemeFragment.THEME_CATEGORY, mCategoryKey);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
