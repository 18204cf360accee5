/*
 * Forwards touches that reach this frame to the child shifted left by the delta offset, moving the
 * event into that child's coordinates first. setDeltaOffsetX sets the offset and turns off child
 * clipping. With an offset of 0, or with no child at x equal to minus the offset, the frame
 * handles touches itself.
 */
package com.lenovo.themecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of the pad banner. Its pager is moved left by the delta offset so that side pages show;
 * touches on the strip that the moved pager no longer covers are handed on to the pager.
 */
public class BannerContainer extends FrameLayout {

	private float mDeltaOffsetX;

	public BannerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDeltaOffsetX(float deltaX) {
		mDeltaOffsetX = deltaX;
		// The moved pager draws its pages beyond its own bounds.
		setClipChildren(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View pager = getMovedChild();
		if (pager == null) {
			return super.onTouchEvent(event);
		}
		// Shifts the event, dispatches it, then shifts it back, so the caller's event is left as
		// it arrived. With offset 40, a touch at x 10 reaches the pager at x 50.
		event.offsetLocation(mDeltaOffsetX, 0);
		boolean handled = pager.dispatchTouchEvent(event);
		event.offsetLocation(-mDeltaOffsetX, 0);
		return handled;
	}

	private View getMovedChild() {
		if (mDeltaOffsetX == 0) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Exact float comparison: a child only matches when it sits at exactly minus the
			// offset.
			if (child.getX() == -mDeltaOffsetX) {
				return child;
			}
		}
		return null;
	}
}
