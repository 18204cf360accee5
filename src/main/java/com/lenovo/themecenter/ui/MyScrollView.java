/*
 * A ScrollView that only takes over mostly vertical drags, reports when scrolling comes to rest,
 * and lets the user pull the content past its bottom edge while a bottom text view fades in. By
 * default, overScrollBy widens the vertical overscroll limit to a density-scaled distance, and
 * resetBottomText sets the text's alpha from how far the content is scrolled past its end. After
 * openSelfOverScroll, onTouchEvent sends each event through ElasticAnimationJudgementOnTouchEvent
 * instead. That method moves the view's own layout by damped finger deltas once onOverScrolled has
 * marked the bottom as reached, and springs the view back with a TranslateAnimation on release.
 * The text fades only after setBottomTextView and showTextView have been called.
 */
package com.lenovo.themecenter.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

public class MyScrollView extends ScrollView {

	/**
	 * Set once an ACTION_MOVE passes the vertical threshold, and cleared on the next ACTION_UP or
	 * ACTION_CANCEL.
	 */
	private boolean Istrigger = false;
	/**
	 * In dp; initBounceListView converts it to pixels, so at density 2.0 the limit is 250 px.
	 */
	private final static int MAX_Y_OVERSCROLL_DISTANCE = 125;

	/**
	 * Touch-down point that onInterceptTouchEvent measures drag distances from.
	 */
	private float FistXLocation;
	private float FistYlocation;
	/**
	 * A move is taken as a scroll only when it has travelled more than 30 px vertically and less
	 * than 40 px horizontally.
	 */
	private final int TRIGER_LENTH = 30;
	private final int HORIZOTAL_LENTH = 40;

	private Context mContext;

	public static final int MSG_FALPY_UP = 1;
	public static final int MSG_FALPY_NOMAL = 2;
	public static boolean isInFlapyUpMode = false;

	private int mMaxYOverscrollDistance;

	private TextView bottomTextView;

	public interface OnScrollStoppedListener {
		void onScrollStopped();
	}

	/**
	 * scrollY sampled at the previous poll, compared by scrollerTask against the current value.
	 */
	private int initialPosition;

	private Runnable scrollerTask;
	/**
	 * Poll interval in milliseconds.
	 */
	private int newCheck = 100;

	private boolean selfDefinedOverScroll = false;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initBounceListView();
		// polls the scroll position until it no longer changes
		scrollerTask = new Runnable() {

			public void run() {

				int newPosition = getScrollY();
				// The listener fires once, when two samples 100 ms apart are equal, and polling
				// stops there; otherwise the task reposts itself with the new sample.
				if (initialPosition - newPosition == 0) { // has stopped

					if (onScrollStoppedListener != null) {

						onScrollStoppedListener.onScrollStopped();
					}
				} else {
					initialPosition = getScrollY();
					postDelayed(scrollerTask, newCheck);
				}
			}
		};
	}

	public void setBottomTextView(TextView mbottomTextView) {
		bottomTextView = mbottomTextView;
	}

	private OnScrollStoppedListener onScrollStoppedListener;

	public void openSelfOverScroll() {
		selfDefinedOverScroll = true;
	}

	private boolean hideTextView = true;

	public void showTextView() {
		hideTextView = false;
	}

	public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
		onScrollStoppedListener = listener;
	}

	/**
	 * Call this when a gesture ends; if the view is already at rest, the listener fires after the
	 * first 100 ms check.
	 */
	public void startScrollerTask() {

		// 初始化
		initialPosition = getScrollY();

		// 开始计时
		postDelayed(scrollerTask, newCheck);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final float xDistance, yDistance;
		final float curX = ev.getX();
		final float curY = ev.getY();

		switch (ev.getAction()) {
		// super must see the down event so it can track the gesture if a later move is
		// intercepted.
		case MotionEvent.ACTION_DOWN:
			FistXLocation = curX;
			FistYlocation = curY;
			if (this.getScaleY() < -400.0f)
				System.out.println(getScaleY());
			// Clears any earlier request that ancestors not intercept, so each new gesture starts
			// with normal interception.
			requestDisallowInterceptTouchEvent(false);
			return super.onInterceptTouchEvent(ev);

			// 如果是抬起动作下一个状态就又默认了
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (Istrigger) {
				Istrigger = false;
				return super.onInterceptTouchEvent(ev);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// Positive yDistance means the finger moved up; both distances are truncated to whole
			// pixels.
			xDistance = (int) (FistXLocation - curX);
			yDistance = (int) (FistYlocation - curY);
			// For example, dy 35 and dx 10 pass through to super, which can intercept, while dy 35
			// and dx 45 return false and leave the gesture to the child.
			if (Math.abs(yDistance) > TRIGER_LENTH
					&& (Math.abs(xDistance) < HORIZOTAL_LENTH)) {
				Istrigger = true;
				return super.onInterceptTouchEvent(ev);
			}
			// Short or diagonal moves are never intercepted here.
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		// Near the top (deltaY + scrollY <= 10) the caller's limit is kept; elsewhere the limit
		// becomes mMaxYOverscrollDistance, so the content can be dragged that far past its bottom.
		if ((deltaY + scrollY) <= 10) {

			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
					isTouchEvent);
		} else {

			// In default mode the fade is recomputed on every scroll step away from the top.
			if (selfDefinedOverScroll == false) {
				resetBottomText();
			}

			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX,
					mMaxYOverscrollDistance, isTouchEvent);
		}
	}

	/*
	 * reset the percent of the recommendText while it is scrolled in maxY
	 */
	public void resetBottomText() {

		if (hideTextView == true) {
			return;
		}

		int currentY = getScrollY();

		// Largest normal scrollY; this needs a first child.
		int totalH = getChildAt(0).getHeight() - getHeight();

		int rawNum = currentY - totalH;

		if (rawNum >= 0) {

			// Example with a 250 px limit: rawNum 200 gives 80%, then (80-50)*2 = 60, so alpha is
			// 0.6; rawNum 100 gives 40%, so alpha is 0.
			int rawPercent = (int) (((double) rawNum / (double) mMaxYOverscrollDistance) * 100);

			if (rawPercent >= 50) {
				int truePercent = (rawPercent - 50) * 2;
				float alpha = (float) truePercent / (float) 100;
				bottomTextView.setAlpha(alpha);
			} else {
				bottomTextView.setAlpha(0);
			}
		} else {
			bottomTextView.setAlpha(0);
		}
	}

	/*
	 * reset the percent of the recommendText exclusively used by
	 * ElasticAnimationJudgementOnTouchEvent in case some event can be
	 * triggered by this function
	 */
	public void resetBottomTextInSelfOverScrollMode() {

		if (hideTextView == true) {
			return;
		}

		// The fade starts after a sixth of the limit. With a 250 px limit the threshold is 41
		// (integer division), and a distance of 90 gives 90/166.7 = 54%, then (54-50)*6 = 24, so
		// alpha is 0.24.
		if (selfOverScrollDistance >= mMaxYOverscrollDistance / 6) {

			// Once set, dragging back down to the start also smooth-scrolls back to the saved
			// scroll position.
			isTextEverShown = true;

			int rawPercent = (int) ((selfOverScrollDistance / (mMaxYOverscrollDistance / 1.5)) * 100);

			if (rawPercent >= 50) {
				int truePercent = (rawPercent - 50) * 6;
				float alpha = (float) truePercent / (float) 100;
				bottomTextView.setAlpha(alpha);
			} else {
				bottomTextView.setAlpha(0);
			}
		} else {
			bottomTextView.setAlpha(0);
		}
	}

	/**
	 * True while scrollY is at or past the bottom limit; isNeedMove reads it to decide whether to
	 * shift the layout.
	 */
	boolean overScrolled = false;

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {

		// In self mode, each overscroll callback refreshes overScrolled.
		if (selfDefinedOverScroll == true) {

			checkOverScrollStatus();
		}

		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

	}

	private void initBounceListView() {

		// get the density of the screen and do some maths with it on the max
		// overscroll distance
		// variable so that you don't have to worry about different screen
		// sizes
		final DisplayMetrics metrics = mContext.getResources()
				.getDisplayMetrics();
		final float density = metrics.density;

		// Truncated to whole pixels.
		mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);
	}

	@SuppressWarnings("unused")
	private void LOGD(String msg) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {

		// A false result means the layout was shifted for this event; returning true without
		// calling super keeps ScrollView from also scrolling.
		if (selfDefinedOverScroll == true) {
			boolean value = ElasticAnimationJudgementOnTouchEvent(arg0);
			if (value == false) {
				return true;
			}
		}

		return super.onTouchEvent(arg0);
	}

	/**
	 * Last finger Y during the elastic drag; 0 means no earlier sample.
	 */
	private float y;

	private void checkOverScrollStatus() {

		int currentY = getScrollY();

		int totalH = getChildAt(0).getHeight() - getHeight();

		int rawNum = currentY - totalH;

		if (rawNum >= 0) {
			overScrolled = true;
		} else {
			overScrolled = false;
		}

	}

	/**
	 * Each displaced move adds elasticRate to the divisor, so the first move is divided by 1.08
	 * and the tenth by 1.8. resetAllState restarts the divisor at 2.0.
	 */
	private float elasticRate = 0.08f;
	private float elasticRateIni = 1.0f;

	/**
	 * Bottom edge when the displacement began; moving back to or below it ends the drag.
	 */
	private int onOverScrollY = 0;
	/**
	 * scrollY when the displacement began.
	 */
	private int exclusiveNormalY = 0;

	/**
	 * Total pixels the layout has been shifted, which drives the fade.
	 */
	private int selfOverScrollDistance = 0;

	public boolean ElasticAnimationJudgementOnTouchEvent(MotionEvent ev) {

		boolean result = true;

		// 动画执行时不处理触摸事件
		if (!animationFinish) {
			// Events during the spring-back go on to normal ScrollView handling.
			return true;
		}

		// 取得触摸事件
		int action = ev.getAction();

		switch (action) {
		// 手指按下
		case MotionEvent.ACTION_DOWN:
			y = ev.getY();

			break;
		// 手指抬起
		case MotionEvent.ACTION_UP: {

			// 还原
			y = 0;

			// A non-empty normal rect means the layout is displaced, so releasing starts the
			// spring-back.
			if (isNeedAnimation()) {

				// 产生动画
				startElasticAnimation();

			}
			break;
		}
		case MotionEvent.ACTION_MOVE:

			// 原始坐标
			float preY = y == 0 ? ev.getY() : y;

			// 移动坐标
			float nowY = ev.getY();

			// 滑动距离
			int deltaY = (int) (preY - nowY);

			// 一直记录下，以便最后的起来
			y = nowY;

			// 当滚动到最下时就会不再滚动，这时移动布局
			if (isNeedMove((float) deltaY)) {

				// The first displaced step saves the original bounds; a non-empty normal rect
				// marks the displaced state.
				if (normal.isEmpty()) {

					// 保存正常的布局位置
					normal.set(getLeft(), getTop(), getRight(), getBottom());

					onOverScrollY = getBottom();

					exclusiveNormalY = getScrollY();
				}
				elasticRateIni += elasticRate;

				// For example, deltaY 20 with a divisor of 1.08 gives a shift of 18 px.
				int value = (int) (deltaY / elasticRateIni);

				selfOverScrollDistance += value;

				// Moves the view itself up by value; the scroll position is unchanged.
				this.layout(getLeft(), getTop() - value, getRight(),
						getBottom() - value);

				resetBottomTextInSelfOverScrollMode();

				return false;
			}

			// 布局已移动时，跟随手指移动或还原布局
			if (isNeedAnimation()) {

				// Back at or below the start: restore the exact bounds and clear all elastic
				// state.
				if (getBottom() >= onOverScrollY) {

					this.layout(normal.left, normal.top, normal.right,
							normal.bottom);

					if (isTextEverShown) {
						this.smoothScrollTo(0, exclusiveNormalY);
					}

					resetAllState();

				} else {

					// Follows the finger at a fixed 1.5 ratio; deltaY -30 moves the view down 20
					// px.
					int value = (int) (deltaY / 1.5);

					selfOverScrollDistance += value;

					this.layout(getLeft(), getTop() - value, getRight(),
							getBottom() - value);
					resetBottomTextInSelfOverScrollMode();
					return false;
				}

				break;
			}

			break;
		default:
			break;
		}

		return result;

	}

	private boolean animationFinish = true;

	private Rect normal = new Rect();

	// 动画效果
	public void startElasticAnimation() {

		// Needs setBottomTextView to have been called.
		bottomTextView.setAlpha(0);

		// 设置动画
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, normal.bottom
				- this.getBottom());

		ta.setInterpolator(new DecelerateInterpolator());
		ta.setDuration(350);
		// 设置动画监听器
		ta.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

				animationFinish = false;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {

				// The animation only moves the drawing; the real bounds are restored here, after
				// the animation is cleared, so the two offsets are never applied together.
				clearAnimation();
				MyScrollView.this.layout(normal.left, normal.top, normal.right,
						normal.bottom);

				resetAllState();

			}

		});
		// 开启动画
		this.startAnimation(ta);

	}

	public void resetAllState() {

		normal.setEmpty();
		animationFinish = true;

		elasticRateIni = 2.0f;
		onOverScrollY = 0;
		// Leaves overScrolled true, so an upward drag right after a reset can shift the layout
		// before onOverScrolled checks again.
		overScrolled = true;

		exclusiveNormalY = 0;

		selfOverScrollDistance = 0;

		isTextEverShown = false;

	}

	private boolean isTextEverShown = false;

	// 判断在抬起手时，是否需要动画
	public boolean isNeedAnimation() {
		return !normal.isEmpty();
	}

	// 是否需要移动布局
	public boolean isNeedMove(float value) {

		// Returns overScrolled for a positive (upward) delta and false for zero or a negative
		// delta.
		if (value > 0) {
			return overScrolled;
		} else if (value > 0) {
			if (!overScrolled && !normal.isEmpty()) {
				return true;
			}
		}

		return false;
	}

}
