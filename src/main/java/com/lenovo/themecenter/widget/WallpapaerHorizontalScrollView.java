/*
 * Behaves exactly like HorizontalScrollView and offers only the constructor that takes layout
 * attributes.
 */
package com.lenovo.themecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller around a wallpaper preview image that is wider than the screen.
 */
public class WallpapaerHorizontalScrollView extends HorizontalScrollView {

	public WallpapaerHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
