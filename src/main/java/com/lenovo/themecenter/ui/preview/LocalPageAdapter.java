/*
 * Builds a ThemePreviewLocalAdapter from either a theme package or a list of app names, and lets
 * PreviewPageAdapter turn its item views into pages. Both public constructors lead into the
 * private one, which keeps the context and adapter for freeRes. Large pages lose the foreground
 * tap handler. freeRes is the call that has the local adapter release the bitmaps tied to this
 * context.
 */
package com.lenovo.themecenter.ui.preview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.ThemeResInfo;

import java.util.ArrayList;

/**
 * Pages of local preview images for a pager. Each page is the view of a ThemePreviewLocalAdapter
 * built with the same arguments, so bitmaps decode and cache as in the preview strip.
 */
public class LocalPageAdapter extends PreviewPageAdapter {

    private Context mContext;
    private ThemePreviewLocalAdapter mAdapter;
    private boolean mLarge;

    public LocalPageAdapter(Context context, String pkgName, ThemeResInfo themeResInfo,
            boolean large, boolean showfont, boolean isDeleteCache) {
        this(context, new ThemePreviewLocalAdapter(context, pkgName, themeResInfo, large, showfont,
                isDeleteCache), large);
    }

    public LocalPageAdapter(Context context, ArrayList<String> appNameList, boolean large,
            boolean showfont, String[] dot_names, boolean isDeleteCache) {
        this(context, new ThemePreviewLocalAdapter(context, appNameList, large, showfont, dot_names,
                isDeleteCache), large);
    }

    private LocalPageAdapter(Context context, ThemePreviewLocalAdapter adapter, boolean large) {
        super(adapter);
        mContext = context;
        mAdapter = adapter;
        mLarge = large;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = (View) super.instantiateItem(container, position);
        // A large page is already the full-screen view: a tap must not open it again.
        if (mLarge) {
            page.findViewById(R.id.list_item_foreground).setOnClickListener(null);
        }
        return page;
    }

    /**
     * Releases the cached bitmaps this pager's context owns.
     */
    public void freeRes() {
        // The context's hashCode is the owner key given to the local adapter, so a
        // LocalPageAdapter on another context keeps its bitmaps.
        mAdapter.freeRes(mContext.hashCode());
    }
}
