/*
 * Positions the pages of a ViewPager as a stack.
 */
package com.lenovo.themecenter.ui.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The pages to the right stay in place under the current one, which slides off to the left.
 */
public class StackTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		// At position 0.5 a page shifts back by half its width, cancelling the pager's scroll.
		// Pages at negative positions keep the normal scroll.
		view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
	}
}
