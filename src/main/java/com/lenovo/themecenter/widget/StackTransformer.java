/*
 * Moves each page by its position times its height, except pages strictly between 0 and 1. Those
 * stay in place, so the incoming page sits still under the departing one.
 */
package com.lenovo.themecenter.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * For {@link VerticalViewPager}: the next page waits under the current one, which slides up and
 * uncovers it. Set it with reverse drawing order so lower pages are drawn on top.
 */
public class StackTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		// Position 0.3 keeps the page at 0, while position -0.3 moves a 1000 px page up by 300 px.
		if (position > 0 && position < 1) {
			view.setTranslationY(0f);
		} else {
			view.setTranslationY(position * view.getHeight());
		}
	}
}
