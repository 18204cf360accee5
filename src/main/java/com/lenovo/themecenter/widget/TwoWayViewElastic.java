/*
 * Sets the overscroll limit inherited from TwoWayView from a fixed dp value, once, when the view
 * is constructed.
 */
package com.lenovo.themecenter.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * TwoWayView whose items can be dragged, or flung, past either end by up to a density-scaled
 * distance and then spring back.
 */
public class TwoWayViewElastic extends TwoWayView {

	/**
	 * In dp, not pixels: at a density of 2.0 it becomes 200 pixels.
	 */
	private static final int MAX_X_OVERSCROLL_DISTANCE = 100;

	public TwoWayViewElastic(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 100 dp in pixels, so the distance looks alike across screens.
		mMaxOverScroll = (int) (MAX_X_OVERSCROLL_DISTANCE
				* context.getResources().getDisplayMetrics().density);
	}
}
