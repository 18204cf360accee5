package com.lenovo.themecenter.ui.preview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of online preview images for a pager. Each page is the view of a ThemePreviewOnlineAdapter
 * built with the same arguments, so images load and recycle as in the preview strip.
 */
public class OnlinePageAdapter extends PagerAdapter {

    private ThemePreviewOnlineAdapter mAdapter;

    public OnlinePageAdapter(Context context, ArrayList<String> imageUrlList, String pkgName,
            boolean isLarge) {
        mAdapter = new ThemePreviewOnlineAdapter(context, imageUrlList, pkgName, isLarge);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mAdapter.getView(position, null, container);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The online pages own nothing to release: their images live in the app-wide image cache of
     * RequestManager, which other screens share.
     */
    public void freeRes() {
    }
}
