/*
 * Leaves the banner data and the automatic advance to subclasses, and supplies setScrollDuration
 * for their pagers. setScrollDuration uses reflection to replace the ViewPager's private scroller
 * with one whose every scroll lasts SCROLL_DURATION.
 */
package com.lenovo.themecenter.ui;

import android.app.Fragment;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.lenovo.themecenter.ui.model.Banner;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The banner strip at the top of the discovery screens: the host hands it the banner list once
 * and then refreshed lists, and switches its automatic page advance on and off.
 */
public abstract class BannerFragment extends Fragment {
	private static final String TAG = "BannerFragment";

	/** Length of one page change, in ms. */
	private static final int SCROLL_DURATION = 800;

	public abstract void setBannerList(ArrayList<Banner> bannerList);

	public abstract void refreshBannerList(ArrayList<Banner> bannerList);

	public abstract void turnOnWorker();

	public abstract void turnOffWorker();

	/**
	 * Gives the pager a scroller that takes SCROLL_DURATION for every page change, so the
	 * automatic advance glides instead of jumping. The pager keeps its own scroller if its
	 * private field cannot be set.
	 */
	public void setScrollDuration(ViewPager viewPager) {
		try {
			// The field is private to the support ViewPager, hence getDeclaredField and
			// setAccessible. If the field has a different name, the code lands in the catch and
			// the pager keeps its default scroller.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			scrollerField.set(viewPager, new FixedDurationScroller(viewPager.getContext(),
					new DecelerateInterpolator()));
		} catch (Exception e) {
			Log.e(TAG, "cannot set the banner scroll duration: " + e);
		}
	}

	/**
	 * Both startScroll overloads drop the requested duration, so every scroll takes 800 ms,
	 * whether it moves one page or three.
	 */
	private static class FixedDurationScroller extends Scroller {

		public FixedDurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
		}
	}
}
