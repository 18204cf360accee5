/*
 * Blocks swipe-to-dismiss while the list scrolls: any scroll state other than idle calls
 * disallowSwipe on the attached touch listener, and scroll position updates are ignored.
 */
package com.lenovo.themecenter.ui.animation;

import android.widget.AbsListView;

public class SpecialSwipeOnScrollListener implements AbsListView.OnScrollListener{
	SpecialSwipeDismissListViewTouchListener mTouchListener;
	
	public void setTouchListener(
			SpecialSwipeDismissListViewTouchListener mTouchListener) {
		this.mTouchListener = mTouchListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// setTouchListener must run before scrolling starts, since a null listener throws here on
		// the first non-idle state.
		if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			mTouchListener.disallowSwipe();
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

}
