/*
 * Touch events from the refreshable view come to onTouch, which moves from idle to tracking (a
 * gesture that began at the top) to pulling (past the touch slop downward). startRefresh clears
 * the gesture and calls setRefreshing(true), which shows the header; setRefreshComplete or
 * setRefreshing(false) hides it. mRefreshing is the one flag shared by the touch path and the
 * public calls, and no gesture is tracked while it is set.
 */
package com.lenovo.themecenter.actionbarpulltorefresh;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Pull-to-refresh in the action bar's place. A downward drag that starts while the refreshable
 * view is scrolled to its top, and is longer than refreshScrollDistance of that view's height,
 * starts a refresh: the header from Options.headerLayout is shown over the action bar (or over
 * the fake action bar, when one is set) and the listener's onRefreshStarted is called. The header
 * stays until setRefreshComplete.
 */
public class PullToRefreshAttacher implements View.OnTouchListener {

    private final Activity mActivity;
    private final Options mOptions;
    private final View mHeaderView;
    private final int mTouchSlop;

    private View mRefreshableView;
    private ViewDelegate mViewDelegate;
    private OnRefreshListener mRefreshListener;

    private boolean mRefreshing;
    private boolean mTracking;
    private boolean mPulling;
    private float mInitialY;
    private float mLastY;

    public PullToRefreshAttacher(Activity activity, Options options) {
        mActivity = activity;
        mOptions = options;
        // The system touch slop in pixels. A drag must pass it downward before it counts as a
        // pull, so small jitter at the top never starts one.
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        // The header sits over the action bar, in the window's decor view, until a fake action
        // bar is set.
        mHeaderView = LayoutInflater.from(activity).inflate(options.headerLayout, null);
        // Hidden until showHeader runs.
        mHeaderView.setVisibility(View.GONE);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(mHeaderView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only one view is refreshable at a time; a new one replaces the last. The view's own touch
     * listener is taken by the attacher.
     */
    public void setRefreshableView(View view, OnRefreshListener refreshListener) {
        if (mRefreshableView != null) {
            // Detaches the attacher from the old view, so that view's touches no longer count.
            mRefreshableView.setOnTouchListener(null);
        }
        mRefreshableView = view;
        mRefreshListener = refreshListener;
        // Only an AbsListView gets the list-aware delegate; any other view is judged by its own
        // scroll position.
        mViewDelegate = view instanceof AbsListView ? new AbsListViewDelegate() : new ScrollYDelegate();
        view.setOnTouchListener(this);
    }

    /**
     * Moves the header into the given bar, filling it.
     */
    public void setFakeActionBar(RelativeLayout fakeActionBar) {
        ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
        // The header has just been taken out of its old parent, since a view may have only one.
        // From now on its params are RelativeLayout ones, so showHeader no longer sets a top
        // margin.
        fakeActionBar.addView(mHeaderView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows or hides the header. The listener is not called: it hears only of refreshes the user
     * starts.
     */
    public void setRefreshing(boolean refreshing) {
        // A repeated call with the same value does nothing, so the header animation is not
        // replayed.
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        if (refreshing) {
            showHeader();
        } else {
            hideHeader();
        }
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A child may have taken the down event, so tracking starts with the first event
                // seen, and only while the view is at its top.
                if (!mTracking) {
                    // While a refresh is running, or while the view is scrolled down, the event is
                    // ignored; the check is made again on the next move.
                    if (mRefreshing || !mViewDelegate.isScrolledToTop(view)) {
                        break;
                    }
                    mTracking = true;
                    // Both values start at the first tracked y, so dy begins at 0.
                    mInitialY = mLastY = event.getY();
                    break;
                }
                mLastY = event.getY();
                // A positive dy is downward. With a slop of 24 px, a dy of 10 neither cancels nor
                // marks a pull, and a dy of 30 marks it as pulling.
                float dy = mLastY - mInitialY;
                // Once pulling has started, moving back up no longer cancels the gesture; only a
                // dy below zero before pulling does.
                if (dy < 0 && !mPulling) {
                    // Scrolled up into the content: not a pull.
                    mTracking = false;
                } else if (dy > mTouchSlop) {
                    mPulling = true;
                    // With refreshOnUp off, the refresh starts in the middle of the drag, as soon
                    // as the distance is reached.
                    if (!mOptions.refreshOnUp && isPulledFarEnough(view)) {
                        startRefresh(view);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // On lift, the distance is measured at the last move's y, because ACTION_UP does
                // not update mLastY.
                if (mPulling && mOptions.refreshOnUp && isPulledFarEnough(view)) {
                    startRefresh(view);
                }
                // Every gesture end clears the state, so the next gesture must start at the top
                // again.
                resetTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetTouch();
                break;
        }
        // The view keeps handling the touch itself.
        return false;
    }

    private boolean isPulledFarEnough(View view) {
        // For example, a view 800 px high with refreshScrollDistance 0.25 needs a pull of at least
        // 200 px.
        return mLastY - mInitialY >= view.getHeight() * mOptions.refreshScrollDistance;
    }

    private void startRefresh(View view) {
        // The gesture is cleared first, so the rest of this drag can't start a second refresh.
        resetTouch();
        // A refresh already shown through setRefreshing is not restarted, and the listener is not
        // called for it.
        if (mRefreshing) {
            return;
        }
        setRefreshing(true);
        mRefreshListener.onRefreshStarted(view);
    }

    private void resetTouch() {
        mTracking = false;
        mPulling = false;
    }

    private void showHeader() {
        // In the decor view the header goes just below the status bar, over the action bar.
        if (mHeaderView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            // frame.top is the top of the window's visible area, read again on every show.
            Rect frame = new Rect();
            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            ((FrameLayout.LayoutParams) mHeaderView.getLayoutParams()).topMargin = frame.top;
        }
        // Raises the header above its siblings in the same parent, so it draws over them.
        mHeaderView.bringToFront();
        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderView.startAnimation(AnimationUtils.loadAnimation(mActivity, mOptions.headerInAnimation));
    }

    private void hideHeader() {
        // The animation is started before the view goes GONE, so the parent keeps drawing the
        // header until the animation ends.
        mHeaderView.startAnimation(AnimationUtils.loadAnimation(mActivity, mOptions.headerOutAnimation));
        mHeaderView.setVisibility(View.GONE);
    }

    public static class Options {
        /** Layout shown while refreshing. */
        public int headerLayout;
        /**
         * Animation resource ids, loaded each time the header is shown or hidden.
         */
        public int headerInAnimation;
        public int headerOutAnimation;
        /** Start the refresh when the finger lifts, rather than as soon as the pull is long enough. */
        public boolean refreshOnUp;
        /** Pull length needed, as a fraction of the refreshable view's height. */
        public float refreshScrollDistance;
    }

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    /**
     * Tells whether a refreshable view shows the start of its content.
     */
    public static abstract class ViewDelegate {
        /**
         * Asked on every down or move event while no gesture is being tracked.
         */
        public abstract boolean isScrolledToTop(View view);
    }

    /** For views that scroll with their own scroll position, such as a ScrollView. */
    private static class ScrollYDelegate extends ViewDelegate {
        @Override
        public boolean isScrolledToTop(View view) {
            // A value of zero or less counts as the top.
            return view.getScrollY() <= 0;
        }
    }
}
