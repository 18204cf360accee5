/*
 * Shows a horizontally paged banner strip on tablets, with one indicator image per banner, and
 * auto-advances it every five seconds once there are at least four banners. Banner lists arrive
 * through setBannerList or refreshBannerList. initAdvertisement builds the page views, and
 * refreshAdvertisement later patches them in place. All timed work (auto-swipe, delayed refresh,
 * delayed first build) runs as messages on one Handler. With four or more banners the pager
 * switches to a looping mode: the adapter reports Integer.MAX_VALUE pages, pages are half the
 * pager's width, twice as many page views as banners are kept, and a transformer dims pages away
 * from position 0.5.
 */
package com.lenovo.themecenter.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.model.Banner;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.widget.BannerContainer;

import java.util.ArrayList;

public class BannerFragmentForPad extends BannerFragment implements
        BannerViewPager.OnPageChangeListener {
    private static final String TAG = "BannerFragment";
    /**
     * Handler message codes; each auto-swipe step schedules the next MSG_SWIPPING through
     * turnOnWorker, so swiping runs as a repeating chain of messages.
     */
    private static final int MSG_SWIPPING = 1;
    private static final int MSG_REFRESH_AD = 2;
    private static final int MSG_SHOW_AD = 3;

    /**
     * Delays in milliseconds: the first build after onCreateView waits 10 ms, and a refresh waits
     * 1.5 s after the new list arrives or after the drag that deferred it ends.
     */
    private static final int TIME_DELAY_FOR_SHOW_AD = 10;
    private static final int TIME_DELAY_FOR_REFRESH_AD = 1500;

    private ViewGroup mRootView;
    private Context mContext;
    /**
     * mContainerList and mImageViewList are parallel: index i holds a page FrameLayout in one and
     * the ImageView inside it in the other. Their size is the banner count, or twice it in looping
     * mode, and refreshAdvertisement uses that size to tell which mode the views were built for.
     */
    private ArrayList<FrameLayout> mContainerList;
    private ArrayList<ImageView> mImageViewList;
    /**
     * One indicator image per banner, kept in the same order as the children of
     * mStatusLinearLayout so an index can be removed from both together.
     */
    private ArrayList<ImageView> mStatusLine;
    private BannerViewPager mAdvertisementViewPager;
    private MyAdvertisementAdapter mAdvertisementAdapter;
    private LinearLayout mStatusLinearLayout;
    /**
     * Mirrors the size of mBannerList and is updated whenever a new list is stored; the mode
     * checks compare it against 4 (or 3).
     */
    private int mAdvertisementSize;
    private int mAdvertisementCurrentPosition;
    private ArrayList<Banner> mBannerList;
    /**
     * False while a finger moves on the pager; a refresh requested then is recorded in
     * bNeedToRefreshBanner and posted when the touch ends.
     */
    private boolean bEnableRefreshBanner = true;
    private boolean bNeedToRefreshBanner = false;
    /**
     * Set from onHiddenChanged; refreshAdvertisement restarts the auto-swipe only while this is
     * false.
     */
    private boolean mHidden = false;
    /**
     * Position last passed to instantiateItem; each click listener copies it when created.
     */
    private int mAdPos = -1;
    /**
     * Page width as a fraction of the pager, returned by the adapter for every page: 0.5 in
     * looping mode, 1.0 otherwise.
     */
    float mPageWidth = 1.0f;

    /**
     * dispatchMessage is overridden directly, so each message code maps straight to one action.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_SWIPPING:
                     switchBanner();
                     break;

                case MSG_REFRESH_AD:
                     refreshAdvertisement();
                     break;

                case MSG_SHOW_AD:
                    initAdvertisement();
                    turnOnWorker();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mRootView = (ViewGroup) inflater.inflate(
                R.layout.discovery_banner_fragment_for_pad, container, false);
        mContext = getActivity();
        // If setBannerList ran before the view existed it could not build pages, so the build is
        // queued here; removing an earlier MSG_SHOW_AD keeps only one queued.
        if (mBannerList != null) {
            // load banner image
            mHandler.removeMessages(MSG_SHOW_AD);
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_AD, TIME_DELAY_FOR_SHOW_AD);
        }
        return mRootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mHidden = hidden;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Detaches the page views and empties the view and indicator lists; the fields still
        // reference the emptied lists afterwards.
        if (mAdvertisementViewPager != null) {
            mAdvertisementViewPager.removeAllViews();
        }
        if (mImageViewList != null) {
            mImageViewList.clear();
        }
        if (mContainerList != null) {
            mContainerList.clear();
        }
        if (mStatusLine != null) {
            mStatusLine.clear();
        }
    }

    @Override
    public void setBannerList(ArrayList<Banner> bannerList) {
        // Replaces the list outright. When the view already exists the pages are rebuilt at once
        // and the swipe timer armed; otherwise onCreateView queues the build. A null list fails at
        // size().
        Log.d(TAG, "set bannerlist");
        mBannerList = bannerList;
        mAdvertisementSize = mBannerList.size();
        if (mRootView != null) {
            initAdvertisement();
            turnOnWorker();
        }
    }

    @Override
    public void refreshBannerList(ArrayList<Banner> bannerList) {
        // Stops the pending auto-swipe; refreshAdvertisement re-arms it unless the fragment is
        // hidden. During a drag the refresh is only flagged, and the touch listener posts it on
        // release.
        turnOffWorker();
        mBannerList = bannerList;
        mAdvertisementSize = mBannerList.size();
        if (bEnableRefreshBanner) {
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_AD,
                    TIME_DELAY_FOR_REFRESH_AD);
            bNeedToRefreshBanner = false;
        } else {
            bNeedToRefreshBanner = true;
        }
    }

    private void initAdvertisement() {
        // Builds every page view, indicator and a new adapter from scratch for the current list.
        // It must run after onCreateView, since it looks up views under mRootView.
        if (mImageViewList == null) {
            mImageViewList = new ArrayList<ImageView>();
            mContainerList = new ArrayList<FrameLayout>();
        } else {
            mImageViewList.clear();
            mContainerList.clear();
        }

        int listSize = mAdvertisementSize;
        mAdvertisementViewPager = (BannerViewPager) mRootView.findViewById(R.id.advertisement_viewpager);

        // Looping mode: pages are half the screen wide, so the pager is shifted left by half a
        // page, a quarter of the screen (a 1600 px display gives deltaX 400). Clipping is turned
        // off so children may draw outside the pager, and the same offset is passed to the
        // BannerContainer root.
        if (mAdvertisementSize > 3) {
            mPageWidth = 0.5f;
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            float deltaX = width * mPageWidth / 2;
            ((BannerContainer) mRootView).setDeltaOffsetX(deltaX);
            mAdvertisementViewPager.setX(-deltaX);
            mAdvertisementViewPager.setClipChildren(false);
            mAdvertisementViewPager.setPageTransformer(false, new ZoomOutPageTransformer());

            // advertisementSize > 3 use circle infinite mode
            listSize = mAdvertisementSize * 2;
        } else {
            // Plain mode undoes every looping-mode setting, since the same pager may have been set
            // up for looping by an earlier call.
            mPageWidth = 1.0f;
            ((BannerContainer) mRootView).setDeltaOffsetX(0);
            mAdvertisementViewPager.setX(0);
            mAdvertisementViewPager.setClipChildren(true);
            mAdvertisementViewPager.setPageTransformer(false, null);
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // One inflated item per page view; in looping mode 2n items are made so that up to 2n
        // consecutive pager positions map, by position modulo the list size, to distinct views.
        for (int i = 0; i < listSize; i++) {
            FrameLayout mAdvertisementView = (FrameLayout) inflater.inflate(
                    R.layout.discovery_advertisement_item_for_pad, null);
            mContainerList.add(mAdvertisementView);
            ImageView imageView = (ImageView) mAdvertisementView.findViewById(R.id.iv);

            mImageViewList.add(imageView);
        }

        // A new indicator list and adapter replace any earlier ones; the adapter reads the view
        // lists filled above.
        mStatusLine = new ArrayList<ImageView>();
        mAdvertisementAdapter = new MyAdvertisementAdapter(mBannerList);
        mAdvertisementViewPager.setAdapter(mAdvertisementAdapter);
        mAdvertisementViewPager.setOnPageChangeListener(this);
        // Returns false so the pager still handles every event itself. Each ACTION_MOVE calls
        // turnOnWorker, which removes and reposts the swipe, so auto-advance stays 5 s behind the
        // latest drag movement; release re-enables refreshes and posts a deferred one.
        mAdvertisementViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        bEnableRefreshBanner = true;
                        if (bNeedToRefreshBanner) {
                            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_AD, TIME_DELAY_FOR_REFRESH_AD);
                            bNeedToRefreshBanner = false;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        bEnableRefreshBanner = false;
                        turnOnWorker();
                        break;

                }
                return false;
            }
        });
        mAdvertisementCurrentPosition = 0;
        mStatusLinearLayout = (LinearLayout) mRootView.findViewById(R.id.tab_bar_linear_layout);
        // Indicators are rebuilt from empty so their count equals the banner count, not the
        // page-view count.
        mStatusLinearLayout.removeAllViews();
        for (int i = 0; i < mAdvertisementSize; i++) {
            ImageView mStatusLineBar = new ImageView(mContext);
            mStatusLineBar.setVisibility(View.VISIBLE);
            mStatusLineBar.setImageResource(R.drawable.discovery_banner_footer_normal);
            mStatusLine.add(mStatusLineBar);
            mStatusLinearLayout.addView(mStatusLineBar, i);
                // TableRow.LayoutParams extends LinearLayout.LayoutParams, so the indicator
                // LinearLayout accepts it; each bar gets a 1 px left margin.
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(1, 0, 0, 0);
                mStatusLineBar.setLayoutParams(params);
        }

        // Starting at n*100 in looping mode leaves 100 full cycles to swipe backwards, and since
        // n*100 is a multiple of n it shows banner 0, matching setCurrentLine(0); 5 banners start
        // at item 500.
        if (mAdvertisementSize >= 4) {
            mAdvertisementViewPager.setCurrentItem(mAdvertisementSize * 100);
        } else {
            mAdvertisementViewPager.setCurrentItem(0);
        }
        setCurrentLine(0);
    }

    private void refreshAdvertisement() {
        // Applies a new list to the existing pages, rebuilding fully only when the mode changes.
        // It reads the view lists, indicator layout and adapter that initAdvertisement created, so
        // that must have run first.
        LayoutInflater inflater = LayoutInflater.from(mContext);

        int oldSize = mImageViewList.size();
        int currentSize;
        Log.d(TAG, "current = " +mAdvertisementSize + ", old size = " + oldSize);
        if (mAdvertisementSize > 3) {
            currentSize = mAdvertisementSize * 2;
        } else {
            currentSize = mAdvertisementSize;
        }

        if (oldSize != currentSize) {
            // currentSize is at most 3 in plain mode and at least 8 in looping mode, so 6
            // separates them: crossing it means the mode changed and everything, including pager
            // offset and transformer, is rebuilt. Going from 3 to 4 banners gives old 3, current
            // 8.
            if ((oldSize < 6 && currentSize > 6)
                    || (currentSize < 6 && oldSize > 6)){
                // banner fragment will init again
                initAdvertisement();
                if (!mHidden) {
                    turnOnWorker();
                }
                return;
            }
        }

        if (currentSize > oldSize) {
            // Same mode, more banners: page views are appended for the new indices.
            for (int i = oldSize; i < currentSize; i++) {
                FrameLayout mAdvertisementView = (FrameLayout) inflater.inflate(
                        R.layout.discovery_advertisement_item_for_pad, null);
                mContainerList.add(mAdvertisementView);
                ImageView imageView = (ImageView) mAdvertisementView.findViewById(R.id.iv);

                mImageViewList.add(imageView);
            }

            // In looping mode oldSize counts two views per banner, so halving it gives the old
            // banner count, which is also the old indicator count. Going from 8 views (4 banners)
            // to 5 banners adds one indicator at index 4.
            int startIndex = oldSize;
            if (oldSize > 6) {     // banner abandon the infinity mode
                startIndex = oldSize/2;
            }
            for (int i = startIndex; i < mAdvertisementSize; i++) {
                ImageView mStatusLineBar = new ImageView(mContext);
                mStatusLineBar.setVisibility(View.VISIBLE);
                mStatusLineBar.setImageResource(R.drawable.discovery_banner_footer_normal);
                mStatusLine.add(mStatusLineBar);
                mStatusLinearLayout.addView(mStatusLineBar, i);
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(1, 0, 0, 0);
                mStatusLineBar.setLayoutParams(params);
            }

        } else if (currentSize < oldSize) {
            // Fewer banners: page views are dropped from the end, then indicators from the old
            // banner count down to the new one. Going from 10 views (5 banners) to 4 banners
            // removes views 9 and 8 and indicator 4.
            for (int i = oldSize - 1; i >= currentSize; i--) {
                mImageViewList.remove(i);
                mContainerList.remove(i);
            }

            int startIndex = oldSize;
            if (oldSize > 6) {     // banner abandon the infinity mode
                startIndex = oldSize/2;
            }
            for (int i = startIndex -1; i >= mAdvertisementSize; i--) {
                mStatusLinearLayout.removeViewAt(i);
                mStatusLine.remove(i);
            }
        }

        // The adapter takes the new list and notifies the pager; the swipe chain restarts only
        // while the fragment is visible.
        mAdvertisementAdapter.refreshList(mBannerList);
        if (!mHidden) {
            turnOnWorker();
        }
    }

    private void switchBanner() {
        // One auto-swipe step: scrolls one page forward with animation and moves the indicator to
        // that page's banner; item 500 with 5 banners goes to 501 and indicator 1. Exceptions are
        // logged and the next step is still scheduled, unless the view lists were never built.
        if (mAdvertisementViewPager != null) { // prevent crash
            try {
                int curItem = mAdvertisementViewPager.getCurrentItem();
                // At Integer.MAX_VALUE the step is skipped, so curItem + 1 cannot overflow.
                if (curItem != Integer.MAX_VALUE) {
                    mAdvertisementViewPager.setCurrentItem(curItem + 1, true);
                    if (mImageViewList == null) {
                        return;
                    }
                    mAdvertisementCurrentPosition = (curItem + 1) % mAdvertisementSize;
                    setCurrentLine(mAdvertisementCurrentPosition);
                }
            } catch (Exception e) {
                Log.e(TAG, "discovery fragment, swipping error = " + e);
            }
            turnOnWorker();
        }

    }

    private void setCurrentLine(int currentPos) {
        // An empty indicator list or an out-of-range position is ignored; otherwise every bar is
        // reset and only currentPos shows the focus image.
        int size = mStatusLine.size();
        if ((size == 0) || (currentPos >= size)) {
            return;
        }
        for (int i = 0; i < size; i++) {
            mStatusLine.get(i).setImageResource(R.drawable.discovery_banner_footer_normal);
        }

        mStatusLine.get(currentPos).setImageResource(R.drawable.discovery_banner_footer_focus);
    }

    /**
     * turn on the AD's switching worker.
     */
    @Override
    public void turnOnWorker() {
        // Only looping mode auto-advances. Removing the pending message first keeps at most one
        // swipe queued, so repeated calls just restart the 5 s timer.
        if (mImageViewList != null && mAdvertisementSize >= 4) {
            mHandler.removeMessages(MSG_SWIPPING);
            mHandler.sendEmptyMessageDelayed(MSG_SWIPPING, 5000);
        }
    }

    /**
     * turn off the AD's switching worker.
     */
    @Override
    public void turnOffWorker() {
        // Same condition as turnOnWorker; below four banners no swipe is ever queued, so there is
        // nothing to remove.
        if (mImageViewList != null && mAdvertisementSize >= 4) {
            mHandler.removeMessages(MSG_SWIPPING);
        }
    }

    /**
     * Pager adapter over the fragment's prebuilt page views: it never creates views, only picks
     * one by position, loads the banner image into it and attaches a click handler. Count and page
     * width come from the outer fragment's fields, so changes made by initAdvertisement or
     * refreshAdvertisement carry over.
     */
    private class MyAdvertisementAdapter extends PagerAdapter {
        private ArrayList<Banner> bannerList;
        private Bitmap defaultBitmap;

        public MyAdvertisementAdapter(ArrayList<Banner> bannerList) {
            super();
            this.bannerList = bannerList;
            // Builds one placeholder bitmap from two resources, sized from the display width and
            // 200, passed as both fallback images of every load. If decoding or merging throws,
            // defaultBitmap stays null.
            try {
                Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.nine_patch_icn);
                Bitmap bg = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.nine_patch_bg);
                defaultBitmap = DpToPxUtills.mergeBitmap(bg, icon,
                        DpToPxUtills.getDisplayWidth(mContext), 200);
            } catch (Exception e) {
                // do nothing
            }
        }

        @Override
        public float getPageWidth(int position) {
            return mPageWidth;
        }

        public void refreshList(ArrayList<Banner> bannerList) {
            this.bannerList = bannerList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // 0 until the view lists exist, so the pager asks for no pages before then;
            // Integer.MAX_VALUE in looping mode makes the strip practically endless.
            return mImageViewList != null ?
                    (mAdvertisementSize >= 4 ? Integer.MAX_VALUE : mAdvertisementSize): 0;
        }

        /**
         * Left empty: page views stay in mContainerList for reuse, and instantiateItem detaches a
         * view from its old parent before adding it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Records the position for the click listener created below.
            mAdPos = position;

            // In looping mode the banner index is position modulo the banner count, while the view
            // index uses the view-list size (2n). With 4 banners, position 401 shows banner 1 in
            // view 1, and 405 banner 1 in view 5.
            int realPos = position;
            if (mAdvertisementSize >= 4) {
                realPos = position % mAdvertisementSize;
            }
            final FrameLayout item = mContainerList.get(position % mContainerList.size());
            ImageView mImageView = mImageViewList.get(position % mImageViewList.size());
            try{
                RequestManager.loadImage(ConstValue.REDIRECT_SERVER_LINK + 
                        bannerList.get(realPos).getLocation(),
                        RequestManager.getImageListenerWithDefaultBitmap(mImageView, defaultBitmap, defaultBitmap));
            }catch (IndexOutOfBoundsException e) {
                // Plain mode uses the raw position; if the list is now shorter than that, the load
                // is retried with the index wrapped to the list size.
                int reCalculated = (realPos % bannerList.size());
                RequestManager.loadImage(ConstValue.REDIRECT_SERVER_LINK + 
                        bannerList.get(reCalculated).getLocation(), 
                        RequestManager.getImageListenerWithDefaultBitmap(mImageView, defaultBitmap, defaultBitmap));
            }
            item.setOnClickListener(new View.OnClickListener() {
                // pos is fixed when the listener is made, so each page's listener keeps its own
                // position after mAdPos moves on.
                int pos = mAdPos;
                int realPos = -1;
                @Override
                public void onClick(View view) {
                     // In looping mode the foreground is the overlay set by
                     // ZoomOutPageTransformer, so a page with a non-zero overlay alpha ignores
                     // clicks; only a fully transparent one opens its banner.
                     Drawable drawable = item.getForeground();
                     if (drawable != null) {
                         if (drawable.getAlpha() > 0) {
                             return;
                         }
                     }

                     if (mAdvertisementSize >= 4) {
                         realPos = pos % mAdvertisementSize;
                     } else {
                         realPos = pos;
                     }

                     // Wrapped again by the current list size, since the list may have shrunk
                     // after the listener was made.
                     Banner targetBanner = bannerList.get(realPos % bannerList.size());

                    Intent intent = new Intent(mContext, TopicDetailActivity.class);
                    intent.putExtra("bannerId", targetBanner.getBannerId());
                    intent.putExtra("bannerName", targetBanner.getBannerName());
                    intent.putExtra("bannerDescription", targetBanner.getDescription());
                    intent.putExtra("bannerLocation", targetBanner.getLocation());
                    mContext.startActivity(intent);
                }
            });

            // Reused views may still be attached from an earlier call, and a view cannot have two
            // parents, so it is detached first.
            if (item.getParent() != null) {
                ((ViewGroup)item.getParent()).removeView(item);
            }
            container.addView(item, 0);
            mAdvertisementCurrentPosition = realPos;
            return item;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator in step with manual swipes; in looping mode position modulo n is the
        // banner index, and in plain mode the position already is.
        setCurrentLine(position % mAdvertisementSize);
    }

    /**
     * Dims each page with a black overlay. Alpha rises linearly from 0.6 at position 0 to 1.0 at
     * 0.5 and falls back to 0.6 at 1.0; 0.25 or 0.75 gives 0.8. Positions within 0.01 of -249.5
     * get 1.0, and all other positions get 0.6.
     */
    private class ZoomOutPageTransformer implements BannerViewPager.PageTransformer {
        private static final float MIN_ALPHA = 0.6f;

        @Override
        public void transformPage(View view, float position) {
            float alpha = MIN_ALPHA;
            if (0.0f <= position && position < 0.5) {
                alpha = MIN_ALPHA + (((2.0f * position) * (1.0f - MIN_ALPHA)));
            } else if (0.5 <= position && position <= 1.0f) {
                alpha = MIN_ALPHA + (((2.0f * (1.0f- position))* (1.0f - MIN_ALPHA)));
            } else if (position < -249.49 && -249.51 < position) {
                alpha = 1.0f;
            }

            // The overlay's alpha byte is (1 - alpha) * 255 with RGB 0, so alpha 0.6 gives an
            // overlay about 40% opaque and alpha 1.0 a fully transparent one, which the click
            // listener treats as clickable.
            int color = ((int)((1.0f - alpha) * 0xff)) << 24;
            ((FrameLayout)view).setForeground(new ColorDrawable(color));
        }
    }
}
