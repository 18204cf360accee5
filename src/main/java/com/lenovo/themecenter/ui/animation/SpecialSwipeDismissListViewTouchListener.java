/*
 * Holds a single flag that disallowSwipe sets to true; nothing in this class clears it.
 */
package com.lenovo.themecenter.ui.animation;

/**
 * Swipe-to-dismiss state of a list; {@link SpecialSwipeOnScrollListener} turns swiping off once
 * the list scrolls.
 */
public class SpecialSwipeDismissListViewTouchListener {
	private boolean mSwipeDisallowed;

	public void disallowSwipe() {
		mSwipeDisallowed = true;
	}
}
