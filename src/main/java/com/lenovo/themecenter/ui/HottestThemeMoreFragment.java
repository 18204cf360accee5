/*
 * Shows a paged grid of themes fetched from a server, switching between loading, network-failure,
 * empty and grid screens. A first request fills the grid. After that, a scroll listener prefetches
 * the next page into a separate cache when the halfway item of the newest batch scrolls into view,
 * and appends that cache when the user reaches the bottom. The page size comes from the screen and
 * thumbnail dimensions. A sort-choice handler restarts loading, and a local broadcast can replace
 * the list. All requests share one tag, so reset and view teardown can cancel them together.
 */
package com.lenovo.themecenter.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.adapter.CommonThemeAdapter;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.util.OnlineUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class HottestThemeMoreFragment extends Fragment {
	/**
	 * Message code for mRefreshHandler; mSortingHandler instead listens for the literal 2.
	 */
	private static final int MSG_REFRESH_DATA = 1;
	
	
	/**
	 * States of the background page request: in flight, finished with results waiting in
	 * loadingCache, idle, or finished with nothing returned.
	 */
	private static final int HALF_WAY_LOADING = 0;
	private static final int HALF_WAY_LOAD_FINISHED = 1;
	private static final int HALF_WAY_LOAD_NOT_START = 2;
	private static final int HALF_WAY_LOAD_FINISHED_BUT_EMPTY = 3;
	private static final int HALF_WAY_LOAD_FINISHED_BUT_ENDPAGE = 4;
	private ViewStub mStub;
	private RelativeLayout emptyLayout;
	private GridView mThemeMoreGridView;
	private LinearLayout mFooterLayout;
	private CommonThemeAdapter mThemeMoreAdapter;
	private View mEntireView;
	private String mChargeType;
	/**
	 * Arguments for switchContent; their values 0, 1 and 2 match its switch cases.
	 */
	private static final Integer SHOW_GRID = Integer.valueOf(0);
	private static final Integer SHOW_LOADING = Integer.valueOf(1);
	private static final Integer SHOW_FAIL = Integer.valueOf(2);
	private LinearLayout mNetLoadingView;
	private FrameLayout mNetworkFailView;
	private Button mNetworkSettingButton;
	/**
	 * Pages already shown; the next request starts at item mCurrentPage*mNumOfRequest+1.
	 */
	private int mCurrentPage = 0;
	private ArrayList<Resource> mThemeInfos = new ArrayList<Resource>();
	/**
	 * True while the footer progress is shown because the user reached the bottom, so a late
	 * response is appended at once instead of waiting in loadingCache.
	 */
	private boolean mIsLoadingMore = false;
	/**
	 * Set when the first response reports no further page, or when a later batch is shorter than
	 * mNumOfRequest or empty.
	 */
	private boolean mIsEndPage = false;
	private BroadcastReceiver mReceiver;
	private boolean isInLoading = false;//whether it is tapping on fail menu or loading data first time
	private int mCurrentSortChoice = 0;
	/**
	 * Items asked for per request, set by caculateNumOfReqest.
	 */
	private int mNumOfRequest = 0;
	private int realHalfPos;//the position(item) that decide fetch data from web
	/**
	 * Holds a prefetched batch until the user reaches the bottom, so the grid does not grow while
	 * they are still mid-list.
	 */
	private ArrayList<Resource> loadingCache = new ArrayList<Resource>();
	private int halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
	/**
	 * One tag for every request, so RequestManager.cancelAll can drop them all on a sort change or
	 * view teardown.
	 */
	private Object mVolleyTag = new Object();
	
	// forwards changed theme data to the refresh handler
	public class LocalReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Serializable data = intent.getSerializableExtra("extra_changed_data");
			Message msg = Message.obtain(mRefreshHandler);
			msg.what = MSG_REFRESH_DATA;
			msg.obj = data;
			msg.sendToTarget();
		}
	}
	
	private Handler mRefreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_REFRESH_DATA){
				// The broadcast extra must be a Resource.ResourceLisRequest or this cast throws; a
				// null extra is ignored.
				Resource.ResourceLisRequest request = (Resource.ResourceLisRequest)msg.obj;
				if(request != null){
					// A new adapter is built because the old one was constructed with the previous
					// list object.
					mThemeInfos.clear();
					mThemeInfos = request.getResList();
					mThemeMoreAdapter = new CommonThemeAdapter(MoreHottestFragmentActivity.mContext, mThemeInfos, "themesuite");
					mThemeMoreGridView.setAdapter(mThemeMoreAdapter);
				}
			}
		}
	};
	
	private Handler mSortingHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// obj must be an Integer sort choice; choosing the current sort again does nothing, so
			// repeated taps do not restart loading.
			if(msg.what == 2){
				int sortChoice = Integer.valueOf((Integer) msg.obj);
				if(sortChoice != mCurrentSortChoice){
					mCurrentSortChoice = sortChoice;
					resetDataBeforeRefresh();
					switchContent(SHOW_LOADING);
					startFirstDataLoading();
				}
			}
		}
	};
	
	
	public void resetDataBeforeRefresh(){
		// Cancelling first keeps a late response for the old sort order from landing in the lists
		// cleared below.
		RequestManager.cancelAll(mVolleyTag);
		mIsLoadingMore = false;
		mIsEndPage = false;
		isInLoading = false;
		loadingCache.clear();
		// caculateNumOfReqest below sets realHalfPos again from the page size.
		realHalfPos = -1;
		halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
		mThemeInfos.clear();
		mThemeMoreAdapter = null;
		caculateNumOfReqest();
		mThemeMoreAdapter = new CommonThemeAdapter(MoreHottestFragmentActivity.mContext, mThemeInfos, "themesuite");
		mThemeMoreGridView.setAdapter(mThemeMoreAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mEntireView = inflater.inflate(R.layout.discovery_hottest_theme_more_layout, null);
		// A pay_mode of 0 maps to charge type "01"; any other value maps to "02".
		int payMode = getArguments().getInt("pay_mode");
		int sortingMethod = getArguments().getInt("sorting_method");
		mCurrentSortChoice = sortingMethod;
		if(payMode == 0){
			mChargeType = "01";
		}else{
			mChargeType = "02";
		}
		initViews();
		// The restored list stays hidden behind the loading view, and startFirstDataLoading below
		// resets mCurrentPage to 0 and replaces the list when it succeeds.
		if(savedInstanceState != null && savedInstanceState.getBoolean("alreadyLoad")){
			mCurrentPage = savedInstanceState.getInt("page");
			mThemeInfos = (ArrayList<Resource>) savedInstanceState.getSerializable("mThemeInfos");
		}
		mThemeMoreAdapter = new CommonThemeAdapter(MoreHottestFragmentActivity.mContext, mThemeInfos, "themesuite");
		mThemeMoreGridView.setAdapter(mThemeMoreAdapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_hottest_themesuite_changed");
		mReceiver = new LocalReceiver();
		// Registered here and unregistered in onDestroy, both through the activity's static
		// context.
		LocalBroadcastManager.getInstance(MoreHottestFragmentActivity.mContext).registerReceiver(mReceiver, filter);
		switchContent(SHOW_LOADING);
		startFirstDataLoading();
		return mEntireView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only a non-empty list is saved; onCreateView restores the list only when alreadyLoad is
		// true.
		if(mThemeInfos.size() == 0 || mThemeInfos.size() == 0){
			outState.putBoolean("alreadyLoad", false);
		}else{
			outState.putBoolean("alreadyLoad", true);
			outState.putInt("page", mCurrentPage);
			outState.putSerializable("mThemeInfos", mThemeInfos);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		freeRes();
		LocalBroadcastManager.getInstance(MoreHottestFragmentActivity.mContext).unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * switchContent returns early once these are null, and showNoContentStub returns early once
	 * mEntireView is null, so late callbacks after destroy skip the UI work.
	 */
	private void freeRes(){
		if(mThemeMoreGridView != null){
			mThemeMoreGridView = null;
		}
		
		if(mEntireView != null){
			mEntireView = null;
		}
		
		if(mFooterLayout != null){
			mFooterLayout = null;
		}
	}
	
	/**
	 * The host posts a message with what == 2 and an Integer sort choice to this handler.
	 */
	public Handler getSortingHandler(){
		return mSortingHandler;
	}
	
	public int getCurrentSortingChoice(){
		return mCurrentSortChoice;
	}
	
	/**
	 * True only while the first-page request is in flight.
	 */
	public boolean getIsLoading(){
		return isInLoading;
	}
	
	//init things related with view
	private void initViews(){
		mThemeMoreGridView = (GridView) mEntireView.findViewById(R.id.discovery_hottesttheme_more);
		mFooterLayout = (LinearLayout) mEntireView.findViewById(R.id.hottest_theme_footer);
		mNetLoadingView = (LinearLayout)mEntireView.findViewById(R.id.net_loading_content);
        mNetworkFailView = (FrameLayout) mEntireView.findViewById(R.id.net_error_content);
        mNetworkFailView.setClickable(false);//can't tap when first loading
        mNetworkFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while the first load runs; its error listener makes the view
				// clickable again.
				if(isInLoading == false){
					switchContent(SHOW_LOADING);
					mNetworkFailView.setClickable(false);//can't tap when doing loading
					startFirstDataLoading();
				}
			}
		});

        mNetworkSettingButton = (Button) mEntireView.findViewById(R.id.error_button);
        mNetworkSettingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final Intent wifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                wifiSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MoreHottestFragmentActivity.mContext.startActivity(wifiSettings);
            }
        });
		mThemeMoreGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//detect gridView is need to show noMoreContent
				if(mNumOfRequest > mThemeInfos.size() && view.getLastVisiblePosition()==(mThemeInfos.size()-1)){
					mThemeMoreAdapter.showNoMoreCotent();
					mThemeMoreAdapter.notifyDataSetChanged();
				}
				
				// Second check: the list is at rest on the last item of a full-sized list, with no
				// footer shown yet.
				if((scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (mNumOfRequest<=mThemeInfos.size()) 
						&& (view.getLastVisiblePosition()==(mThemeInfos.size()-1)) 
						&& !mIsLoadingMore){
					if(mIsEndPage && loadingCache.size()==0){
						mThemeMoreAdapter.showNoMoreCotent();
						mThemeMoreAdapter.notifyDataSetChanged();
					}else{
						turnOnFooterProgressBar();
						// FINISHED appends the waiting batch now. NOT_START fetches now, and
						// onResponse appends because mIsLoadingMore is set. LOADING waits, because
						// onResponse appends when it arrives. Any other state does nothing here.
						if(halfWayLoadingStatus==HALF_WAY_LOAD_FINISHED){
							addValidDataToBottom();
						}else if(halfWayLoadingStatus==HALF_WAY_LOAD_NOT_START){
							startDataLoading();
						}else if(halfWayLoadingStatus==HALF_WAY_LOADING){
							//wait!
						}
					}
				}
				
				
				// Third check: prefetch when the halfway item of the newest batch becomes the last
				// visible item, in any of the three scroll states. For example, with 18 items per
				// request, index 8 triggers the first prefetch.
				if((mNumOfRequest<=mThemeInfos.size()) && (view.getLastVisiblePosition()==realHalfPos) 
						&& (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL 
						|| scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING
						|| scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&&	halfWayLoadingStatus==HALF_WAY_LOAD_NOT_START
						&& !mIsEndPage){
					startDataLoading();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		if(mFooterLayout != null){
			mFooterLayout.setVisibility(View.INVISIBLE);
		}
		caculateNumOfReqest();
	}
	
	private void turnOnFooterProgressBar(){
		// The guard stops the adapter from being notified again while the footer is already
		// showing.
		if(mIsLoadingMore==false){
			mIsLoadingMore = true;
			mThemeMoreAdapter.showFooter();
			mThemeMoreAdapter.notifyDataSetChanged();
		}
	}
	
	private void turnOffFooterProgressBar(){
		// No notify here; the callers notify the adapter after calling this.
		if(mIsEndPage || mIsLoadingMore){
			mIsLoadingMore = false;
			mThemeMoreAdapter.closeFooter();
		}
	}
	
	/*
	 * calculate the num of request
	 * Note:the loading will be happened when at least half a screen has been shown
	 */
	public void caculateNumOfReqest(){
		// Example: a column width of 300 and a screen width of 1080 give 3 columns; a thumbnail
		// height of 500 and a screen height of 1920 give 3 rows, doubled to 6. That makes 18 per
		// request and a realHalfPos of (18-1)/2 = 8.
		int columnWidth = getResources().getDimensionPixelSize(R.dimen.discovery_theme_image_width);
		int picHeight = getResources().getDimensionPixelSize(R.dimen.discovery_theme_image_height);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		int numOfColumn = screenWidth/columnWidth;
		int numOfRow = screenHeight/picHeight;
		numOfRow = numOfRow*2;
		//at least we load one screen data
		mNumOfRequest = numOfColumn*numOfRow;
		realHalfPos = (mNumOfRequest-1)/2;
	}
	
	/*
	 * we need caculate if the number of items is too less so that the item of gridview need to fill
	 */
	public int caculateGridViewCompletedNum(){
		int columnWidth = getResources().getDimensionPixelSize(R.dimen.discovery_theme_image_width);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int numOfColumn = screenWidth/columnWidth;
		int numOfItems = mThemeInfos.size();
		// Returns how many cells would complete the last row. For example, 3 columns and 7 items
		// leave 1, so this returns 2; with 6 items it returns 0.
		int itemLeft = numOfItems%numOfColumn;
		int itemReadyToFill;
		if(itemLeft!=0){
			itemReadyToFill = numOfColumn-itemLeft;
			itemLeft = itemReadyToFill;
		}
		return itemLeft;
	}
	
	private void switchContent(Integer choice){
		// The views are null after freeRes, so late network callbacks return here. Any choice
		// other than 0, 1 or 2 shows the failure view.
		if (mNetLoadingView == null || mNetworkFailView==null || mThemeMoreGridView==null) {
            return;
        }
		switch (choice) {
		case 0:
			mNetLoadingView.setVisibility(View.GONE);
			mNetworkFailView.setVisibility(View.GONE);
			mThemeMoreGridView.setVisibility(View.VISIBLE);
			if(emptyLayout!=null)
				emptyLayout.setVisibility(View.GONE);
			break;
		case 1:
			mNetLoadingView.setVisibility(View.VISIBLE);
			mNetworkFailView.setVisibility(View.GONE);
			mThemeMoreGridView.setVisibility(View.GONE);
			if(emptyLayout!=null)
				emptyLayout.setVisibility(View.GONE);
			break;
		case 2:
			mNetLoadingView.setVisibility(View.GONE);
			mNetworkFailView.setVisibility(View.VISIBLE);
			mThemeMoreGridView.setVisibility(View.GONE);
			if(emptyLayout!=null)
				emptyLayout.setVisibility(View.GONE);
			break;
		default:
			mNetLoadingView.setVisibility(View.GONE);
			mNetworkFailView.setVisibility(View.VISIBLE);
			mThemeMoreGridView.setVisibility(View.GONE);
			if(emptyLayout!=null)
				emptyLayout.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * if the list is empty,show a calm empty message
	 */
	public void showNoContentStub(){
		if(emptyLayout != null){
			emptyLayout.setVisibility(View.VISIBLE);
        }else{
        	if (mEntireView == null) {
                return;
            }
        	// The stub is inflated only on the first call; later calls reuse emptyLayout, which
        	// the inflated layout exposes as android.R.id.empty.
        	mStub = (ViewStub) mEntireView.findViewById(R.id.hottest_theme_no_content);
        	mStub.inflate();
        	emptyLayout = (RelativeLayout)mEntireView.findViewById(android.R.id.empty);
        	emptyLayout.setVisibility(View.VISIBLE);
        }
    	mNetLoadingView.setVisibility(View.GONE);
    	mNetworkFailView.setVisibility(View.GONE);
    	mThemeMoreGridView.setVisibility(View.GONE);
	}
	
	public String parseSortType(){
		// Choice 0 maps to "3", 1 maps to "1", and any other value maps to "3".
		return mCurrentSortChoice == 0 ? "3" : (mCurrentSortChoice == 1 ? "1" : "3");
	}
	
	/*
	 * add the note to the bottom of global theme cache
	 * we use an alone loading cache to receive new data, then add it to global cache
	 */
	public void addValidDataToBottom(){
		if(loadingCache.size()>0){
			// A batch shorter than mNumOfRequest means the server has no more items.
			if(loadingCache.size()>0 && loadingCache.size()<mNumOfRequest){
	    		mIsEndPage = true;
	    	}
			turnOffFooterProgressBar();
			// Points realHalfPos at the middle of the batch being added. For example, 18 items
			// shown plus 18 cached gives 18 + 17/2 = 26.
			realHalfPos = mThemeInfos.size()+(loadingCache.size()-1)/2;
			//could add the note in the global theme cache
			mThemeInfos.addAll(loadingCache);
			// The adapter receives only the new batch, while mThemeInfos keeps every item.
			mThemeMoreAdapter.parseThemeResList(loadingCache);
			mThemeMoreAdapter.notifyDataSetChanged();
			mCurrentPage++;
			loadingCache.clear();
			halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
		}else{
			// An empty prefetch ends paging; FINISHED_BUT_EMPTY also stops the halfway prefetch,
			// which needs NOT_START.
			mIsEndPage = true;
    		turnOffFooterProgressBar();
    		mThemeMoreAdapter.showNoMoreCotent();
    		mThemeMoreAdapter.notifyDataSetChanged();
    		halfWayLoadingStatus = HALF_WAY_LOAD_FINISHED_BUT_EMPTY;
		}
	}
	
	private void startDataLoading(){
		//start loading data just like first time in a half screen
		halfWayLoadingStatus = HALF_WAY_LOADING;
		Map<String, String> themeMapTotal = new RequestParams();
		// Example: on page 1 with 18 per request, the request asks for items from si=19 with
		// count=18.
		int startPos = mCurrentPage*mNumOfRequest + 1;
		themeMapTotal.put("resTypeId", "1");
		themeMapTotal.put("sessionId", OnlineUtils.getSessionId(MoreHottestFragmentActivity.mContext));
		themeMapTotal.put("si", String.valueOf(startPos));
		themeMapTotal.put("count", String.valueOf(mNumOfRequest));
		themeMapTotal.put("orderType", parseSortType());
		themeMapTotal.put("chargeType", mChargeType);
        themeMapTotal.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt("1")));
        themeMapTotal.put("st", AppData.getInstance().getSt());
		GsonRequest<Resource.ResourceLisRequest> themeRequest;
		themeRequest = new GsonRequest<Resource.ResourceLisRequest>(ConstValue.REQUEST_RES_URL, 
				Resource.ResourceLisRequest.class, null ,
				new Response.Listener<Resource.ResourceLisRequest>() {
					@Override
					public void onResponse(Resource.ResourceLisRequest response) {
						// The state is FINISHED even for an empty result, so addValidDataToBottom
						// takes its empty branch and marks the end.
						halfWayLoadingStatus = HALF_WAY_LOAD_FINISHED;
						if(response != null && response.getResList().size()>0){
							//store to local cache
							loadingCache.addAll(response.getResList());
						}
						// If the footer is already shown, the user is waiting at the bottom, so
						// the batch is appended now; otherwise it waits in loadingCache.
						if(mIsLoadingMore){
							addValidDataToBottom();
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
			    		// Either way the state returns to NOT_START, so the next bottom or halfway
			    		// scroll retries; the footer is closed and a toast shown only if the user
			    		// was waiting.
			    		if(mIsLoadingMore){
			    			turnOffFooterProgressBar(); 
			    			mThemeMoreAdapter.notifyDataSetChanged();
			    			Toast.makeText(MoreHottestFragmentActivity.mContext, "加载失败", Toast.LENGTH_LONG).show();
			    			halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
			    		}else{
			    			halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
			    		}
					}
				},themeMapTotal);
		
		RequestManager.addRequest(themeRequest, mVolleyTag);
	}
	
	/*
	 * start first loading data
	 */
	private void startFirstDataLoading(){
		Map<String, String> themeMapTotal = new RequestParams();
		// The first page always starts at item 1, and mCurrentPage becomes 1 on success.
		int startPos = 1;
		mCurrentPage = 0;
		isInLoading = true;
		themeMapTotal.put("resTypeId", "1");
		themeMapTotal.put("sessionId", OnlineUtils.getSessionId(MoreHottestFragmentActivity.mContext));
		themeMapTotal.put("si", String.valueOf(startPos));
		themeMapTotal.put("count", String.valueOf(mNumOfRequest));
		themeMapTotal.put("orderType", parseSortType());
		themeMapTotal.put("chargeType", mChargeType);
        themeMapTotal.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt("1")));
        themeMapTotal.put("st", AppData.getInstance().getSt());
		
		GsonRequest<Resource.ResourceLisRequest> themeRequest;
		themeRequest = new GsonRequest<Resource.ResourceLisRequest>(ConstValue.REQUEST_RES_URL, 
				Resource.ResourceLisRequest.class, null ,
				new Response.Listener<Resource.ResourceLisRequest>() {
					@Override
					public void onResponse(Resource.ResourceLisRequest response) {
						isInLoading = false;
						// An endPage of 0 means the server has no further page.
						mIsEndPage = response.getEndPage() == 0 ? true : false;
						// A count of zero or less shows the empty stub instead of the grid.
						if(response.getCount()<=0){
							showNoContentStub();
						}else{
							mThemeInfos.clear();
							mThemeInfos.addAll(response.getResList());
							//clear previous info
							mThemeMoreAdapter.reLoadThemeResList(response.getResList());
							mThemeMoreAdapter.notifyDataSetChanged();
							mCurrentPage++;
							switchContent(SHOW_GRID);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
			            // On failure the error view appears and becomes tappable to retry.
			            switchContent(SHOW_FAIL);
		                mNetworkFailView.setClickable(true);
		                isInLoading = false;
					}
				},themeMapTotal);
		
		RequestManager.addRequest(themeRequest, mVolleyTag);
	}
	
	@Override
	public void onDestroyView() {
		// Pending requests are cancelled so their callbacks do not run against a destroyed view.
		RequestManager.cancelAll(mVolleyTag);
		super.onDestroyView();
	}
	

}
