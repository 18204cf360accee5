/*
 * Builds a child for every adapter item at once, lays them out in one row from the left padding,
 * and scrolls the whole row through scrollX. A data change only sets a flag and requests layout.
 * The next measure rebuilds the children and offers each old view back at its position when the
 * view type matches. A mostly horizontal move past the slop becomes a drag. On release the row
 * either flings with an OverScroller or springs back into range, and computeScroll feeds the
 * scroller's positions to scrollTo until it finishes.
 */
package com.lenovo.themecenter.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Horizontal list: the adapter's item views are laid out side by side from the left, top
 * aligned, and a horizontal drag or fling scrolls through them. Taps are left to the item views.
 */
public class TwoWayView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged;
	/** The view type of each child, so a child is offered again only to an item of its type. */
	private int[] mViewTypes = new int[0];
	/**
	 * Total row width including both paddings, set in onLayout; the scroll range is this width
	 * minus the view width.
	 */
	private int mContentWidth;

	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mIsBeingDragged;

	/** How far in pixels the items may be moved past either end before they spring back. */
	protected int mMaxOverScroll = 0;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only marks the children as stale; they are rebuilt in the next onMeasure.
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter so that its changes no longer trigger layouts here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// The old children are dropped along with their types, so nothing from the previous
		// adapter is offered as a convert view.
		removeAllViewsInLayout();
		mViewTypes = new int[0];
		mScroller.abortAnimation();
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Positions are child indexes, and each item has exactly one child, so they match adapter
		// positions. Out-of-range positions are ignored, and the target is clamped so that the
		// last items do not scroll past the end.
		if (position >= 0 && position < getChildCount()) {
			scrollTo(clamp(getChildAt(position).getLeft() - getPaddingLeft(), 0), 0);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Asks the adapter for every item view, handing back the old child at the same position
	 * when its view type still matches.
	 */
	private void fillChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// The old children are copied out before removal so they can be passed back as convert
		// views.
		View[] oldViews = new View[getChildCount()];
		for (int i = 0; i < oldViews.length; i++) {
			oldViews[i] = getChildAt(i);
		}
		int[] oldTypes = mViewTypes;
		removeAllViewsInLayout();
		mViewTypes = new int[count];
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			// A view is reused only at the same index with the same type. If item 3 changes from
			// type 0 to type 1, the adapter gets null there and builds a new view.
			View convertView = (i < oldViews.length && oldTypes[i] == type) ? oldViews[i] : null;
			View child = mAdapter.getView(i, convertView, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			// Passing true for preventRequestLayout avoids requesting another layout from inside
			// measure.
			addViewInLayout(child, -1, lp, true);
			mViewTypes[i] = type;
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int paddingWidth = getPaddingLeft() + getPaddingRight();
		int paddingHeight = getPaddingTop() + getPaddingBottom();
		int widthSpace = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - paddingWidth);
		int totalWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = child.getLayoutParams();
			int childWidthSpec;
			// A fixed width is used exactly, match-parent takes the width inside the padding, and
			// wrap-content is left unbounded so the item can be as wide as it needs.
			if (lp.width >= 0) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			} else if (lp.width == LayoutParams.MATCH_PARENT) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(widthSpace, MeasureSpec.EXACTLY);
			} else {
				childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, paddingHeight, lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The wanted size is the sum of the child widths and the tallest child, plus padding,
		// limited by the parent's specs. For example, three 100 px items with 10 px padding on
		// each side want 320 px of width.
		setMeasuredDimension(resolveSize(totalWidth + paddingWidth, widthMeasureSpec),
				resolveSize(maxHeight + paddingHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child starts where the previous one ended; GONE children take no space.
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x + getPaddingRight();
		// When no fling is running, the scroll is pulled back into range, such as after items were
		// removed; during a fling the scroller keeps control.
		if (mScroller.isFinished()) {
			scrollTo(clamp(getScrollX(), 0), 0);
		}
	}

	private int getScrollRange() {
		// Zero when the row is narrower than the view, so a short row cannot scroll.
		return Math.max(0, mContentWidth - getWidth());
	}

	private int clamp(int scrollX, int overScroll) {
		// Example: with a range of 500 and an overscroll of 40, 600 becomes 540 and -60 becomes
		// -40.
		return Math.max(-overScroll, Math.min(scrollX, getScrollRange() + overScroll));
	}

	/**
	 * Starts a drag once the finger has moved past the touch slop, more sideways than up or down.
	 */
	private void startDragIfNeeded(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// A vertical move larger than the sideways move leaves the gesture to the parent. Once a
		// drag starts, the parent is told not to intercept it.
		if (!mIsBeingDragged && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
			mIsBeingDragged = true;
			// mLastX restarts where the drag began, so the slop distance itself does not scroll
			// the row.
			mLastX = ev.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				// A touch during a fling stops it and belongs to the list.
				mIsBeingDragged = !mScroller.isFinished();
				mScroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				startDragIfNeeded(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		// Returning true takes the gesture from the children; taps never pass the slop, so they
		// stay with the children.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker lives from the first event until up or cancel, when it is recycled.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				mScroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				startDragIfNeeded(ev);
				if (mIsBeingDragged) {
					// A finger moving left gives a positive delta, which scrolls on toward later
					// items.
					int delta = (int) (mLastX - ev.getX());
					if (delta != 0) {
						scrollTo(clamp(getScrollX() + delta, mMaxOverScroll), 0);
						// mLastX moves only by the whole-pixel delta, so the fraction carries over
						// to the next move instead of being lost.
						mLastX -= delta;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (mIsBeingDragged && ev.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(velocity) > mMinimumVelocity) {
					// The velocity is negated because a rightward finger motion lowers scrollX.
					// The fling stays within the range plus mMaxOverScroll.
					mScroller.fling(getScrollX(), 0, -velocity, 0, 0, getScrollRange(), 0, 0,
							mMaxOverScroll, 0);
				} else {
					// Items moved past an end go back to it.
					mScroller.springBack(getScrollX(), 0, 0, getScrollRange(), 0, 0);
				}
				postInvalidateOnAnimation();
				mIsBeingDragged = false;
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				break;
		}
		// Always consumes the event so that the rest of the gesture keeps arriving here.
		return true;
	}

	@Override
	public void computeScroll() {
		// Runs each frame while the scroller is animating and stops asking for frames once it
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}
}
