/*
 * Adds nothing to ViewPager; PageContainer casts its first child to this type.
 */
package com.lenovo.themecenter.ui.preview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the full-screen previews. Its page listener type is ViewPager's
 * OnPageChangeListener, reached as RootView.OnPageChangeListener.
 */
public class RootView extends ViewPager {

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
