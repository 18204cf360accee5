/*
 * Decorates another BaseAdapter: counts, items, ids and view types pass straight through, and the
 * wrapped adapter's data changes are forwarded to this adapter's observers. getView binds through
 * the wrapped adapter, then animates the view if its position lies outside the parent's visible
 * range. Start times are staggered by mNextStartMillis, which moves forward by the subclass's
 * delay for each animated item. Running sets are kept per view, so a recycled view is finished
 * before it is bound again.
 */
package com.lenovo.themecenter.ui.animation;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Wraps a BaseAdapter and animates each item view that comes into sight with the animators of
 * {@link #getAnimators(ViewGroup, View)}. Items shown together start one delay after another.
 */
public abstract class SpecialMetroAnimationAdapter extends BaseAdapter {
	private final BaseAdapter mDecoratedBaseAdapter;
	/**
	 * Animation sets keyed by the hashCode of the view they animate. An entry stays until that
	 * view comes back as a convertView.
	 */
	private final SparseArray<Animator> mAnimators = new SparseArray<Animator>();
	/**
	 * Uptime at which the next item's animation may start. It is raised to now before use, so
	 * items arriving together queue up one delay apart.
	 */
	private long mNextStartMillis;
	/**
	 * 1 for an item coming in below the visible ones, -1 for one coming in above them.
	 */
	protected int mDirection;

	public SpecialMetroAnimationAdapter(BaseAdapter baseAdapter) {
		mDecoratedBaseAdapter = baseAdapter;
		// The list observes only this wrapper, so forwarding the wrapped adapter's changes is what
		// makes the list refresh when the data behind it changes.
		baseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	protected abstract long getAnimationDelayMillis();

	protected abstract long getAnimationDurationMillis();

	public abstract Animator[] getAnimators(ViewGroup parent, View view);

	Animator[] getAllAnimators(ViewGroup parent, View view) {
		return getAnimators(parent, view);
	}

	@Override
	public int getCount() {
		return mDecoratedBaseAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDecoratedBaseAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDecoratedBaseAdapter.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return mDecoratedBaseAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mDecoratedBaseAdapter.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			// A recycled view first jumps to the end of the animation it is still running
			Animator running = mAnimators.get(convertView.hashCode());
			if (running != null) {
				running.end();
				mAnimators.remove(convertView.hashCode());
			}
		}
		View view = mDecoratedBaseAdapter.getView(position, convertView, parent);
		// Set before animateView, so the subclass's getAnimators can read the direction of the
		// item it builds animators for.
		mDirection = getDirection(position, parent);
		// Items already between the first and last visible positions are only bound again and are
		// not animated a second time.
		if (mDirection != 0) {
			animateView(parent, view);
		}
		return view;
	}

	/**
	 * 0 for an item that is already on screen, whose view is only bound again.
	 */
	private int getDirection(int position, ViewGroup parent) {
		// Outside an AdapterView there is no visible range, so every view counts as coming in from
		// below.
		if (!(parent instanceof AdapterView)) {
			return 1;
		}
		AdapterView<?> adapterView = (AdapterView<?>) parent;
		// With positions 10 to 17 visible, position 18 gives 1, position 9 gives -1, and position
		// 12 gives 0.
		if (position > adapterView.getLastVisiblePosition()) {
			return 1;
		}
		if (position < adapterView.getFirstVisiblePosition()) {
			return -1;
		}
		return 0;
	}

	private void animateView(ViewGroup parent, View view) {
		long now = SystemClock.uptimeMillis();
		// After a pause the queue restarts from now. For example, three items arriving together
		// with a 50 ms delay start at now, now + 50 and now + 100.
		mNextStartMillis = Math.max(mNextStartMillis, now);
		Animator[] animators = getAllAnimators(parent, view);
		for (Animator animator : animators) {
			// An item waiting for its turn shows the first frame, not the last
			if (animator instanceof ValueAnimator) {
				((ValueAnimator) animator).setCurrentPlayTime(0);
			}
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		// The start delay is the gap between this item's slot and now, which is zero for the first
		// item of a burst.
		set.setStartDelay(mNextStartMillis - now);
		set.setDuration(getAnimationDurationMillis());
		set.start();
		mNextStartMillis += getAnimationDelayMillis();
		// Stored under the view's hashCode, so getView can end it when this view is recycled for
		// another position.
		mAnimators.put(view.hashCode(), set);
	}
}
