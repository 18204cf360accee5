package com.lenovo.themecenter.widget;

/**
 * The pager adapter type of the wallpaper preview adapters: the support PagerAdapter, which
 * already carries the View-based instantiateItem/destroyItem that they override.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
