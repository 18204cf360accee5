/*
 * Scales and fades the two pages of a scroll when the Muzei effect is set, using the page views
 * the adapter registered by position in a sparse array. On each scroll callback the left page
 * shrinks in step with the offset and the right page with its complement. The base pager then
 * updates its own scroll state. Positions without a registered view are skipped.
 */
package com.lenovo.themecenter.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * A ViewPager that animates the two pages of a scroll with the chosen transition effect. The adapter
 * registers each page it instantiates with {@link #setObjectForPosition(View, int)}.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		/** The page moving away shrinks and fades, the page coming in grows back. */
		Muzei
	}

	private static final float MUZEI_MIN_SCALE = 0.85f;
	private static final float MUZEI_MIN_ALPHA = 0.5f;

	private TransitionEffect mEffect;
	private final SparseArray<View> mObjs = new SparseArray<View>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(View view, int position) {
		// A later call for the same position replaces the earlier view.
		mObjs.put(position, view);
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mEffect == TransitionEffect.Muzei) {
			// position is the page on the left; the page at position + 1 is coming in from the
			// right.
			View left = mObjs.get(position);
			View right = mObjs.get(position + 1);
			if (left != null) {
				animateMuzei(left, positionOffset);
			}
			if (right != null) {
				animateMuzei(right, 1 - positionOffset);
			}
		}
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	/**
	 * @param away 0 for a page that fills the pager, 1 for a page just out of sight.
	 */
	private void animateMuzei(View page, float away) {
		// Scale and alpha change linearly: away 0.5 gives scale 0.925 and alpha 0.75, and away 1
		// reaches the floors of 0.85 and 0.5.
		float scale = 1 - (1 - MUZEI_MIN_SCALE) * away;
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setAlpha(1 - (1 - MUZEI_MIN_ALPHA) * away);
	}
}
