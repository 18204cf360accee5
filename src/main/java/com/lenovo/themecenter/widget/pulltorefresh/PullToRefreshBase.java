/*
 * Runs a small touch state machine over a vertical LinearLayout whose children are the header and
 * the wrapped view. onInterceptTouchEvent watches each gesture until it moves past the touch slop,
 * mostly vertically, then picks a pull direction and takes the gesture over. onTouchEvent turns
 * finger travel into scrollY: negative reveals the header, positive is the bottom pull. On release
 * it either starts a refresh or springs back through a Scroller that computeScroll drives frame by
 * frame. The caller must supply the bottom state, the border height and the bottom text view,
 * because the base class cannot tell where T ends.
 */
package com.lenovo.themecenter.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.lenovo.themecenter.R;

/**
 * Wraps a scrolling view T under a refresh header that sits just above the visible area. Pulling
 * down while T shows its start reveals the header; letting go once the whole header shows starts
 * a refresh (onPullDownToRefresh) that lasts until onRefreshComplete. Pulling up while the caller
 * reports T at its bottom moves the content up by at most a quarter of the border height, fades
 * in the bottom text view, and springs back on release; a pull up to that limit calls
 * onPullUpToRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The content moves by the finger's distance divided by this. */
	private static final float FRICTION = 2.0f;

	/**
	 * Pull direction of the current gesture. It is reset to PULL_NONE on every ACTION_DOWN and
	 * after each release.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private T mRefreshableView;
	private View mHeaderView;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	/**
	 * Read again on every measure pass. The scrollY that a pull down must reach to count as a full
	 * pull is -mHeaderHeight.
	 */
	private int mHeaderHeight;

	private TextView mBottomTextView;
	/**
	 * Set by the caller. It is read only at the moment a pull is recognised, so it must be current
	 * before the gesture crosses the slop.
	 */
	private boolean mIsReachBottom;
	/**
	 * With 0, a pull up never moves the content and the bottom text stays fully transparent.
	 */
	private int mBorderHeight;

	private OnRefreshListener2<T> mOnRefreshListener;
	/**
	 * True from a released full pull down until onRefreshComplete. While it is set, no new pull
	 * starts.
	 */
	private boolean mRefreshing;

	private final Scroller mScroller;
	private final int mTouchSlop;
	/**
	 * Where the gesture began. mInitialY is moved to the point where a pull is recognised.
	 */
	private float mInitialX;
	private float mInitialY;
	private int mPullMode = PULL_NONE;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Inflated with this view as parent only to get layout params, then added as the first
		// child, above the wrapped view.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		addView(mHeaderView);

		mRefreshableView = createRefreshableView(context, attrs);
		// A height of 0 with weight 1 gives the wrapped view the height left over after the
		// header. Because the negative top padding cancels the header, that leftover is this
		// view's full height.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * Builds the wrapped view from this view's layout attributes.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the wrapped view shows the start of its content.
	 */
	protected abstract boolean isReadyForPullDown();

	protected final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setBottomTextView(TextView bottomTextView) {
		mBottomTextView = bottomTextView;
	}

	public void setIsReachBottom(boolean isReachBottom) {
		mIsReachBottom = isReachBottom;
	}

	/**
	 * The bottom edge of the wrapped view when it is at its bottom, which is also its height.
	 */
	public void setBorderHeight(int borderHeight) {
		mBorderHeight = borderHeight;
	}

	/**
	 * Ends a refresh: the header slides back out of sight.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		// Animates from the refresh position back to 0. Called when no refresh is running, it
		// still resets the text and the scroll.
		smoothScrollTo(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The header is laid out above the top edge; padding set in the layout file applies to
		// the wrapped view, which is built from the same attributes.
		mHeaderView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The header is measured with an UNSPECIFIED height so that it takes its natural height
		// whatever this view is given.
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// Negative top padding shifts every child up by the header height. At scrollY 0 the header
		// therefore sits just above the top edge.
		setPadding(0, -mHeaderHeight, 0, 0);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int getMaxPullUp() {
		// Example: a border height of 800 gives a limit of 200 px.
		return mBorderHeight / 4;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = ev.getX();
				mInitialY = ev.getY();
				// Every new gesture starts undecided, whatever the last one did.
				mPullMode = PULL_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				// Once a mode is set, this returns true and onTouchEvent handles the rest of the
				// gesture. During a refresh no pull can start.
				if (mRefreshing || mPullMode != PULL_NONE) {
					break;
				}
				float dy = ev.getY() - mInitialY;
				// Requires more than the touch slop and more vertical than horizontal travel, so
				// taps and sideways swipes still reach T. Example: with a slop of 8 and a move of
				// (5, 12), 12 > 8 and 12 > 5, so a pull can start.
				if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mInitialX)) {
					// dy > 0 means the finger moved down.
					if (dy > 0 && isReadyForPullDown()) {
						mPullMode = PULL_DOWN;
					} else if (dy < 0 && mIsReachBottom) {
						mPullMode = PULL_UP;
					}
					if (mPullMode != PULL_NONE) {
						// The pull is measured from here on, so it starts at zero.
						mInitialY = ev.getY();
					}
				}
				break;
		}
		// Returning true steals the gesture from T from this move on. Android then sends T an
		// ACTION_CANCEL.
		return mPullMode != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a pull mode the gesture is not consumed, including a down that no child took.
		if (mPullMode == PULL_NONE) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// Example: a finger 120 px below the recognition point gives distance 60. A pull
				// down then sets scrollY to -60, showing the header's lower 60 px.
				int distance = (int) ((ev.getY() - mInitialY) / FRICTION);
				if (mPullMode == PULL_DOWN) {
					// max(0, …) keeps a drag back past the start from moving the content above its
					// rest position.
					scrollTo(0, -Math.max(0, distance));
					// Uses the same test as the release does, so the label always tells whether
					// letting go would start a refresh.
					mHeaderText.setText(getScrollY() <= -mHeaderHeight
							? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label);
				} else {
					// Clamped to [0, getMaxPullUp()]. With a border of 800 and the finger 500 px
					// up, distance -250 becomes 250 and is cut to 200.
					scrollTo(0, Math.min(Math.max(0, -distance), getMaxPullUp()));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancel always springs back; only a real lift can refresh.
				boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
				if (mPullMode == PULL_DOWN && up && getScrollY() <= -mHeaderHeight) {
					mRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
					// Settles at exactly the header height even if the pull went further, so the
					// whole header stays visible while refreshing.
					smoothScrollTo(-mHeaderHeight);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onPullDownToRefresh(this);
					}
				} else {
					// Fires only when the pull reached the clamp limit. Shorter pulls just spring
					// back.
					if (mPullMode == PULL_UP && up && getScrollY() >= getMaxPullUp()
							&& mOnRefreshListener != null) {
						mOnRefreshListener.onPullUpToRefresh(this);
					}
					smoothScrollTo(0);
				}
				// Clearing the mode stops onTouchEvent from handling the rest of this gesture and
				// lets the next ACTION_DOWN decide afresh.
				mPullMode = PULL_NONE;
				break;
		}
		return true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The bottom text shows in step with the pull up.
		if (mBottomTextView != null) {
			// Alpha follows scrollY. With a limit of 200, scrollY 50 gives 0.25. Zero or negative
			// scrollY, on the header side, gives 0.
			mBottomTextView.setAlpha(t > 0 && getMaxPullUp() > 0
					? Math.min(1.0f, (float) t / getMaxPullUp()) : 0.0f);
		}
	}

	private void smoothScrollTo(int y) {
		// Stops any running animation first, so the new one starts from where the content is now.
		mScroller.abortAnimation();
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY());
		// Asks for a frame, which makes the view system call computeScroll.
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's current Y and asks for another frame until the
		// Scroller reports it has finished.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	/**
	 * Receives both kinds of pull. After onPullDownToRefresh, the caller must call
	 * onRefreshComplete to hide the header again.
	 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
