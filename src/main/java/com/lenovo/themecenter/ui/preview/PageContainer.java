/*
 * Frame that takes its first child as the pager and listens to it, passing only page selections to
 * the screen listener; scroll progress and scroll state are ignored. The child is found in
 * onFinishInflate, so getViewPager returns null until inflation ends, and the layout must put a
 * RootView first or the cast fails.
 */
package com.lenovo.themecenter.ui.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the preview pager (its RootView child) and reports each page that becomes current to the
 * screen listener.
 */
public class PageContainer extends FrameLayout implements RootView.OnPageChangeListener {

    public interface OnScreenChangeListener {
        void onChange(int viewIdx);
    }

    private RootView mViewPager;
    private OnScreenChangeListener mOnScreenChangeListener;

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewPager = (RootView) getChildAt(0);
        mViewPager.setOnPageChangeListener(this);
    }

    public RootView getViewPager() {
        return mViewPager;
    }

    public void setOnScreenChangeListener(OnScreenChangeListener listener) {
        mOnScreenChangeListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With no listener set, a page change is dropped, not kept for later.
        if (mOnScreenChangeListener != null) {
            mOnScreenChangeListener.onChange(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
