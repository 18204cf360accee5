/*
 * Turns ViewPager's horizontal paging into vertical paging without changing ViewPager's own logic.
 * Every touch is mapped onto swapped axes and scaled, so a drag along the height reads as a drag
 * along the width. Each page is then translated out of its horizontal slot into a vertical one.
 * The intercept path restores the event afterwards, because the same event object goes on to the
 * children.
 */
package com.lenovo.themecenter.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose pages follow each other from top to bottom: touches are handed to ViewPager
 * with x and y swapped, and its page transformer moves each page from the horizontal slot into
 * the vertical one.
 */
public class VerticalViewPager extends ViewPager {
	public boolean mCanBeDrag = true;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewPager would draw its edge effects on its left and right edges, and here those are
		// not the ends the pages move between.
		setOverScrollMode(OVER_SCROLL_NEVER);
		// Installs the vertical placement even when no caller ever sets a transformer.
		setPageTransformer(false, null);
	}

	/**
	 * The given transformer runs after the vertical placement of each page.
	 */
	@Override
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		super.setPageTransformer(reverseDrawingOrder, new VerticalPageTransformer(transformer));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// The pages get the event with its own coordinates back
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}

	/**
	 * ViewPager asks its children whether they scroll along the swapped axis, which for this pager
	 * is the vertical one; the pages only scroll sideways, so none of them keeps a vertical drag.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		return false;
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Swaps the axes and rescales them, so a share of the height becomes the same share of the
		// width. Example: in a 400 x 800 pager, a touch at (100, 400) becomes (400/800*400,
		// 100/400*800) = (200, 200).
		ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
		return ev;
	}

	private static class VerticalPageTransformer implements PageTransformer {
		private final PageTransformer mTransformer;

		VerticalPageTransformer(PageTransformer transformer) {
			mTransformer = transformer;
		}

		@Override
		public void transformPage(View page, float position) {
			// Undo the horizontal slide and move the page by the same share of its height
			page.setTranslationX(-position * page.getWidth());
			page.setTranslationY(position * page.getHeight());
			// Null, as passed by the constructor, means only the vertical placement applies.
			if (mTransformer != null) {
				mTransformer.transformPage(page, position);
			}
		}
	}
}
