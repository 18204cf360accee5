package com.lenovo.themecenter.widget;

/**
 * The adapter type that {@link VerticalViewPager} takes. The support PagerAdapter already carries the
 * View-based instantiateItem/destroyItem that the preview adapters override.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
