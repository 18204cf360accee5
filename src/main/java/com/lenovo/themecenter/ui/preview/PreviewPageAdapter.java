/*
 * Turns a list adapter into pager pages. Each instantiated page is a new view added to the
 * container, and it is removed again when the pager drops it.
 */
package com.lenovo.themecenter.ui.preview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Pages for a pager taken from a list adapter: page n is the adapter's view for item n, so images
 * load and recycle as in the preview strip.
 */
abstract class PreviewPageAdapter extends PagerAdapter {

    private final Adapter mAdapter;

    PreviewPageAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A null convertView makes the list adapter build a new view for every page, since pages
        // are not recycled between positions here.
        View page = mAdapter.getView(position, null, container);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
