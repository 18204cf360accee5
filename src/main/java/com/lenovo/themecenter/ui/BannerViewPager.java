/*
 * A plain ViewPager subclass with only the inflation constructor, so layouts can name it; each
 * page's width comes from the adapter.
 */
package com.lenovo.themecenter.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The banner pager of the pad layout; pages take the share of its width that the adapter's
 * getPageWidth gives.
 */
public class BannerViewPager extends ViewPager {

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
