/*
 * Wraps a ThemePreviewOnlineAdapter as pager pages. Unlike LocalPageAdapter it keeps no context or
 * adapter field, since freeRes has nothing to do.
 */
package com.lenovo.themecenter.ui.preview;

import android.content.Context;

import java.util.ArrayList;

/**
 * Pages of online preview images for a pager. Each page is the view of a ThemePreviewOnlineAdapter
 * built with the same arguments.
 */
public class OnlinePageAdapter extends PreviewPageAdapter {

    public OnlinePageAdapter(Context context, ArrayList<String> imageUrlList, String pkgName,
            boolean isLarge) {
        // The adapter goes straight to the superclass, which holds the only reference to it.
        super(new ThemePreviewOnlineAdapter(context, imageUrlList, pkgName, isLarge));
    }

    /**
     * The online pages own nothing to release: their images live in the app-wide image cache of
     * RequestManager, which other screens share.
     */
    public void freeRes() {
    }
}
