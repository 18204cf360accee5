/*
 * Implements the attacher's delegate check for any AbsListView: an empty list counts as at the
 * top, and otherwise item 0 must be the first visible item with its top edge not above the list's
 * top.
 */
package com.lenovo.themecenter.actionbarpulltorefresh;

import android.view.View;
import android.widget.AbsListView;

public class AbsListViewDelegate extends PullToRefreshAttacher.ViewDelegate {

    public static final Class SUPPORTED_VIEW_CLASS = AbsListView.class;

    @Override
    public boolean isScrolledToTop(View view) {

        final AbsListView lv = (AbsListView) view;
        boolean partlyAtTop = false;
        if (lv.getCount() == 0) {
            // An empty list counts as scrolled to the top
            partlyAtTop = true;
        } else if (lv.getFirstVisiblePosition() == 0) {
            // The child at index 0 is the view for position 0 here; if it is not laid out yet, the
            // answer stays false.
            final View firstVisibleChild = lv.getChildAt(0);
            if (firstVisibleChild != null) {
                partlyAtTop = firstVisibleChild.getTop() >= 0;
            }
        } else {
            partlyAtTop = false;
        }
        return partlyAtTop;
    }
}
