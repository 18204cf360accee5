package com.lenovo.themecenter.ui.preview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.ThemeResInfo;

import java.util.ArrayList;

/**
 * Pages of local preview images for a pager. Each page is the view of a ThemePreviewLocalAdapter
 * built with the same arguments, so bitmaps decode and cache as in the preview strip.
 */
public class LocalPageAdapter extends PagerAdapter {

    private Context mContext;
    private ThemePreviewLocalAdapter mAdapter;
    private boolean mLarge;

    public LocalPageAdapter(Context context, String pkgName, ThemeResInfo themeResInfo,
            boolean large, boolean showfont, boolean isDeleteCache) {
        mContext = context;
        mAdapter = new ThemePreviewLocalAdapter(context, pkgName, themeResInfo, large, showfont,
                isDeleteCache);
        mLarge = large;
    }

    public LocalPageAdapter(Context context, ArrayList<String> appNameList, boolean large,
            boolean showfont, String[] dot_names, boolean isDeleteCache) {
        mContext = context;
        mAdapter = new ThemePreviewLocalAdapter(context, appNameList, large, showfont, dot_names,
                isDeleteCache);
        mLarge = large;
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
        // A large page is already the full-screen view: a tap must not open it again.
        if (mLarge) {
            page.findViewById(R.id.list_item_foreground).setOnClickListener(null);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Releases the cached bitmaps this pager's context owns.
     */
    public void freeRes() {
        mAdapter.freeRes(mContext.hashCode());
    }
}
