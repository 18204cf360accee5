/*
 * Runs a phone-layout banner carousel in a ViewPager. Each page is a reused FrameLayout showing an
 * image loaded from its Banner, with a row of indicator dots beneath. A list arrives through
 * setBannerList, which builds the pager at once if the view exists, or later through
 * onCreateView's MSG_SHOW_AD. A new list from refreshBannerList is applied after a delay via
 * MSG_REFRESH_AD, or after the finger lifts if the user is dragging. mHandler auto-advances every
 * 5 seconds. With four or more banners the adapter reports Integer.MAX_VALUE pages and maps each
 * position back to a banner with a modulus.
 */
package com.lenovo.themecenter.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.animation.StackTransformer;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.constvalue.HandlerContainer;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.model.Banner;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.widget.JazzyViewPager;

import java.util.ArrayList;

public class BannerFragmentForPhone extends BannerFragment  implements ViewPager.OnPageChangeListener {
	private static final String TAG = "BannerFragment";
	private MyAdvertisementAdapter mAdvertisementAdapter;
	private ViewGroup mRootView;
	private ArrayList<Banner> mBannerList;
	private ArrayList<FrameLayout> mAdvertisementList;
	private LinearLayout mStatusLinearLayout;
	private ArrayList<ImageView> mStatusLine;
	private JazzyViewPager mAdvertisementViewPager;
	/**
	 * Banner count; it sets the page count, the dot count and the four-banner threshold for
	 * endless scrolling and auto-advance.
	 */
	private int mAdvertisementSize;
	/**
	 * Banner count plus two, used by switchBanner's wrap branches; 5 banners give 7.
	 */
	private int mAdvertisementSizeFake;
	/**
	 * Static copy of the latest banner count, -1 until a list has been set.
	 */
	public static int adSize = -1;
	/**
	 * False while a finger is moving on the pager; refreshBannerList then sets
	 * bNeedToRefreshBanner instead of posting, and ACTION_UP or ACTION_CANCEL consumes that flag.
	 */
	private boolean bEnableRefreshBanner = true;
	private boolean bNeedToRefreshBanner = false;
	/**
	 * refreshAdvertisement restarts auto-advance only while this is false.
	 */
	private boolean mHidden = false;
	private static final int TIME_DELAY_FOR_REFRESH_AD = 1500;
	private static final int TIME_DELAY_FOR_SHOW_AD = 10;
	private int mAdPos = -1;	
	private Context mContext;
	private int OnPageSelectedIndex = 0;

	private int OnPageSelectedIndexTrue = -1;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		mRootView = (ViewGroup) inflater.inflate(R.layout.discovery_banner_fragment, container, false);
		
		// Makes mAnimationHandler reachable by other code under the key "Ad".
		HandlerContainer.getInstance().addHandler("Ad", mAnimationHandler);
		
		mContext = getActivity();
		// A list delivered before inflation was only stored, so the pager is built 10 ms later
		// through mHandler, after this view has been returned.
		if(mBannerList!=null){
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
		// Drops the pager's children and the page and dot lists, so these views are no longer held
		// after destruction.
		if(mAdvertisementViewPager!=null){
			mAdvertisementViewPager.removeAllViews();
		}
		if(mAdvertisementList!=null){
			mAdvertisementList.clear();
		}
		if(mStatusLine!=null){
			mStatusLine.clear();
		}
	}

	@Override
	public void setBannerList(ArrayList<Banner> bannerList) {
		mBannerList = bannerList;
		mAdvertisementSize = mBannerList.size();
		mAdvertisementSizeFake = mAdvertisementSize+2;
		adSize = mAdvertisementSize;
		
		// Before inflation only the fields are set; onCreateView schedules the build.
		if(mRootView!=null){//the view has been inflated
			initAdvertisement();
			turnOnWorker();
		}
	}

	@Override
	public void refreshBannerList(ArrayList<Banner> bannerList) {
		//first turn off mHandler
		turnOffWorker();
		
		// Auto-advance is already stopped, so no swipe runs against the old pages while the new
		// list waits 1.5 seconds.
		mBannerList = bannerList;
		mAdvertisementSize = mBannerList.size();
		mAdvertisementSizeFake = mAdvertisementSize+2;
		adSize = mAdvertisementSize;
		// If the user is dragging, the refresh is deferred until the touch listener sees ACTION_UP
		// or ACTION_CANCEL.
		if(bEnableRefreshBanner){
			mHandler.sendEmptyMessageDelayed(MSG_REFRESH_AD, TIME_DELAY_FOR_REFRESH_AD);
			bNeedToRefreshBanner = false;
		}else{
			bNeedToRefreshBanner = true;
		}
	}
	
	/**
	 * Supplies the pages of mAdvertisementList for any pager position and keeps every page
	 * attached, so instantiateItem re-parents pages as positions repeat.
	 */
	private class MyAdvertisementAdapter extends PagerAdapter {
		private ArrayList<Banner> bannerList;
		/**
		 * Placeholder image shown while a banner loads and on load errors; it stays null if
		 * decoding or merging throws.
		 */
		private Bitmap defaultBitmap;

		public MyAdvertisementAdapter(ArrayList<Banner> bannerList) {
			this.bannerList = bannerList;
			//default bitmap, when updating advertisement, we will show the bitmap while the new advertisement loading.
			try{
				Bitmap icon,bg;
				icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nine_patch_icn);
				bg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nine_patch_bg);
				float h = getResources().getDimension(R.dimen.discovery_vertical_advertisement_height);
				// Merges the icon onto the background, at the display width and the height
				// dimension converted by px2dip.
				defaultBitmap = DpToPxUtills.mergeBitmap(bg, icon, DpToPxUtills.getDisplayWidth(mContext), DpToPxUtills.px2dip(mContext, h));
			}catch(Exception e){
			}
		}
		
		public void refreshList(ArrayList<Banner> bannerList){
			this.bannerList = bannerList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			/**
			 * When the Banner list size is less than 4, the scroll will be ruined, so we return the banner
			 * in this way.
			 */
			return mAdvertisementSize < 4 ? mAdvertisementSize : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Maps the unbounded position onto a page; with 5 pages, position 503 gives page 3.
			final int realPos = position % mAdvertisementList.size();
			final FrameLayout mRelativeView = mAdvertisementList.get(realPos);
			ImageView imgView = (ImageView) mRelativeView.getChildAt(0);
			try{
				// The image URL is REDIRECT_SERVER_LINK followed by the banner's location.
				RequestManager.loadImage(ConstValue.REDIRECT_SERVER_LINK + bannerList.get(realPos).getLocation(), RequestManager.getImageListenerWithDefaultBitmap(imgView, defaultBitmap, defaultBitmap));
			}catch(IndexOutOfBoundsException e){
				/**
				 * When the size of banner from server is shrinking, the exception will be thrown,
				 * our sulution is re-calculate the realPos 
				 */
				int reCalculated = realPos % bannerList.size();
				RequestManager.loadImage(ConstValue.REDIRECT_SERVER_LINK + bannerList.get(reCalculated).getLocation(), RequestManager.getImageListenerWithDefaultBitmap(imgView, defaultBitmap, defaultBitmap));
			}		
			mRelativeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the same modulus so a click opens the banner shown on this page,
					// passing its id, name, description and location to TopicDetailActivity.
					Banner targetBanner = bannerList.get(realPos % bannerList.size());
					
					Intent intent = new Intent(mContext,TopicDetailActivity.class);
					intent.putExtra("bannerId", targetBanner.getBannerId());
					intent.putExtra("bannerName", targetBanner.getBannerName());
					intent.putExtra("bannerDescription", targetBanner.getDescription());
					intent.putExtra("bannerLocation", targetBanner.getLocation());
					intent.putExtra("turn_in", 1);
					mContext.startActivity(intent);
				}
			});
			// Pages are reused and never removed by destroyItem, so a page may still be attached;
			// addView fails on a view that already has a parent.
			if (mRelativeView.getParent() != null) {
				container.removeView(mRelativeView);
			}
			container.addView(mRelativeView);
			// Records this page in the JazzyViewPager under its adapter position.
			mAdvertisementViewPager.setObjectForPosition(mRelativeView, position);
			return mRelativeView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are kept and reused by instantiateItem.
		}		
	}

	public static final int MSG_TRUE = 1;

	public static final int MSG_FALSE = 2;
	
	private StackTransformer mStackTransformer = new StackTransformer();
	
	/**
	 * Registered under "Ad" by onCreateView, so other code can post MSG_TRUE or MSG_FALSE to it.
	 */
	public Handler mAnimationHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==MSG_TRUE){
			}
			if(msg.what==MSG_FALSE){
			}
			super.handleMessage(msg);
		}

	};
	
	private static final int MSG_SWIPPING = 0x01;
	
	private static final int MSG_REFRESH_AD = 0x02;
	
	private static final int MSG_SHOW_AD = 0x03;
	
	/**
	 * Routes each message code straight in dispatchMessage: auto-advance, deferred refresh, or
	 * first build followed by starting auto-advance.
	 */
	private Handler mHandler = new Handler(){
		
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
			default:
				break;
			}
		}
		
	};
	private void initAdvertisement(){
		// Page views are rebuilt from scratch, one per banner, each tagged with its index.
		if(mAdvertisementList==null){
			mAdvertisementList = new ArrayList<FrameLayout>();
		}else{
			mAdvertisementList.clear();
		}
		mAdvertisementViewPager = (JazzyViewPager) mRootView.findViewById(R.id.advertisement_viewpager);
		mAdvertisementViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Muzei);	
		setScrollDuration(mAdvertisementViewPager);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < mAdvertisementSize; i++) {
			FrameLayout mAdvertisementView = (FrameLayout) inflater.inflate(R.layout.discovery_advertisement_framework, null);
			mAdvertisementView.setTag(i);
			mAdvertisementList.add(mAdvertisementView);
		}
		mStatusLine = new ArrayList<ImageView>();

		mAdvertisementAdapter = new MyAdvertisementAdapter(mBannerList);
		mAdvertisementViewPager.setAdapter(mAdvertisementAdapter);
		mAdvertisementViewPager.setOnPageChangeListener(this);
		// Down stops auto-advance; move blocks refreshes; up or cancel runs a deferred refresh,
		// which restarts auto-advance when visible, or restarts auto-advance directly.
		mAdvertisementViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					turnOffWorker();
					break;
				case MotionEvent.ACTION_MOVE:
					bEnableRefreshBanner = false;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					bEnableRefreshBanner = true;
					if(bNeedToRefreshBanner){
						mHandler.sendEmptyMessageDelayed(MSG_REFRESH_AD, TIME_DELAY_FOR_REFRESH_AD);
						bNeedToRefreshBanner = false;
					}else{
						turnOnWorker();		
					}
					break;
				default:
					break;
				}
				// Returning false lets the pager still receive the event and perform the swipe.
				return false;
			}
		});
		mStatusLinearLayout = (LinearLayout) mRootView.findViewById(R.id.tab_bar_linear_layout);

		mStatusLinearLayout.removeAllViews();
		for (int i = 0; i < mAdvertisementSize; i++) {
			ImageView mStatusLineBar = new ImageView(mContext);
			mStatusLineBar.setVisibility(View.VISIBLE);
			mStatusLineBar.setImageResource(R.drawable.discovery_banner_footer_normal);
			mStatusLine.add(mStatusLineBar);
			mStatusLinearLayout.addView(mStatusLineBar, i);
			// TableRow.LayoutParams extends LinearLayout.LayoutParams, so it is valid here; each
			// dot gets a 1 px left margin.
			TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(1, 0, 0, 0);
			mStatusLineBar.setLayoutParams(params);
		}

		/**
		 * When the Banner list size is less than 4, the scroll will be ruined, so we set 
		 * different default current page for the sulution.
		 */
		if (mAdvertisementSize < 4) {
			mAdvertisementViewPager.setCurrentItem(0);
		} else {
			mAdvertisementViewPager.setCurrentItem(mAdvertisementSize * 100);
		}
		setCurrentLine(0);
	}
	
	private void refreshAdvertisement(){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		int oldSize = mAdvertisementList.size();
		Log.d(TAG, "current = " + mAdvertisementSize + ", old size = " + oldSize);
		// Pages and dots are rebuilt only when the banner count changed; with an equal count the
		// existing pages are reused.
		if(mAdvertisementSize!=oldSize){
			mAdvertisementList.clear();
			mStatusLinearLayout.removeAllViews();
			mStatusLine.clear();
			for (int i = 0; i < mAdvertisementSize; i++) {
				ImageView mStatusLineBar = new ImageView(mContext);
				mStatusLineBar.setVisibility(View.VISIBLE);
				mStatusLineBar.setImageResource(R.drawable.discovery_banner_footer_normal);
				mStatusLine.add(mStatusLineBar);
				mStatusLinearLayout.addView(mStatusLineBar, i);
				
				TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(1, 0, 0, 0);
				mStatusLineBar.setLayoutParams(params);
				
				FrameLayout mAdvertisementView = (FrameLayout) inflater.inflate(R.layout.discovery_advertisement_framework, null);
				mAdvertisementList.add(mAdvertisementView);
			}
		}
		mAdvertisementAdapter.refreshList(mBannerList);
		// Auto-advance is not restarted while the fragment is hidden.
		if(!mHidden){
			turnOnWorker();			
		}
	}
	
	private void switchBanner(){
		if(mAdvertisementViewPager!=null){
			try{
				int curItem = mAdvertisementViewPager.getCurrentItem();
				// The first two branches jump without animation and then animate one step, to wrap
				// at either end of the size+2 range; other positions animate forward one page.
				if(curItem == 0){
					setCurrentLine(mAdvertisementSize-1);
					mAdvertisementViewPager.setCurrentItem(mAdvertisementSizeFake-2, false);
					mAdvertisementViewPager.setCurrentItem(mAdvertisementSizeFake-1, true);
				}else if(curItem == (mAdvertisementSizeFake-1)){
					setCurrentLine(0);
					mAdvertisementViewPager.setCurrentItem(1, false);
					mAdvertisementViewPager.setCurrentItem(2, true);
				}else{
					// From 500 with 5 dots, this index is 499 and setCurrentLine ignores it; the
					// move to 501 then triggers onPageSelected, which shows dot 1.
					setCurrentLine(curItem-1);
					mAdvertisementViewPager.setCurrentItem(curItem + 1, true);
				}
			}catch(Exception e){
				Log.e(TAG, "discovery fragment, swipping error = "+e);
			}
			// Reschedules even after an error, so the 5-second loop continues.
			turnOnWorker();
		}
	}
	
	private void setCurrentLine(int currentPos){
		int size = mStatusLine.size();
		// Out-of-range positions leave the dots unchanged.
		if(size==0||currentPos>=size){
			return;
		}
		for(int i = 0; i < size;i++){
			mStatusLine.get(i).setImageResource(R.drawable.discovery_banner_footer_normal);
		}
		mStatusLine.get(currentPos).setImageResource(R.drawable.discovery_banner_footer_focus);
	}
	
	@Override
	public void turnOnWorker(){
		/**
		 * When the Banner list size is less than 4, the scroll will be ruined,
		 * so stop sending multi Handler() delayed message can prevent this situation,
		 * two Handler will cause the wrong scroll position calculation in ViewPager#mItems
		 */
		if(mAdvertisementList!=null&&mAdvertisementList.size()>=4){
			// Removing first keeps at most one MSG_SWIPPING pending, so repeated calls restart the
			// 5-second wait rather than stacking swipes.
			mHandler.removeMessages(MSG_SWIPPING);
			mHandler.sendEmptyMessageDelayed(MSG_SWIPPING, 5000);
		}
	}
	
	@Override
	public void turnOffWorker(){
		// Uses the same four-page guard as turnOnWorker.
		if(mAdvertisementList!=null&&mAdvertisementList.size()>=4){
			mHandler.removeMessages(MSG_SWIPPING);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Maps the pager position to its dot; 503 with 5 banners lights dot 3.
		setCurrentLine(index % mAdvertisementSize);
	}
	
	/**
	 * Writes msg to the log at info level under TAG.
	 */
	public void LOGD(String msg){
		Log.i(TAG, msg);
	}
	
	/**
	 * Holds the three arguments of a destroyItem call together.
	 */
	static class ToDestroy {
		ViewGroup container;
		int position;
		Object object;

		public ToDestroy(ViewGroup container, int position, Object object) {
			this.container = container;
			this.position = position;
			this.object = object;
		}
	}

}
