/*
 * Shows a grid of topic banners and keeps it filled from three sources in turn: the saved instance
 * state, then a local database cache, then the network. A network load first obtains a session id
 * and then posts a Gson request for the banner list. switchContent toggles the loading (1), grid
 * (2) and error (3) panels. A non-empty network result is written to the database, with a
 * timestamp in preferences, on a background thread; cached data is refetched only when that
 * timestamp is not from today. Every request carries one tag so that onDestroy can cancel them
 * all.
 */
package com.lenovo.themecenter.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.browsinghistory.BrowsingDataSqlHelper;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.model.Banner;
import com.lenovo.themecenter.ui.model.SessionId;
import com.lenovo.themecenter.ui.topic.adapter.TopicListAdapter;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.widget.pulltorefresh.PullToRefreshBase;
import com.lenovo.themecenter.widget.pulltorefresh.PullToRefreshGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;

public class TopicFragment extends Fragment{
	private static final String TAG = "TopicFragment";
	
    private Context mActivity;
    private View mView;
    
	private PullToRefreshGridView mGridView;
	private TopicListAdapter topicListAdapter;
    private LinearLayout mLoading;
    private FrameLayout mFailed;
    private TextView mBottomTextView;
    private Button mNetworkBtn;
    
    /**
     * Replaced by every network response that carries a list. It is read by the saveCache worker
     * thread and saved to the bundle only when it holds at least one item.
     */
    private ArrayList<Banner> dataList = new ArrayList<Banner>();
	
	/**
	 * Preferences file and key that hold the last cache write time as "yyyy-MM-dd HH:mm:ss".
	 * saveCache writes the key and needLoadNewData reads it.
	 */
	public static final String TOPIC_BROWSING_SP = "topic_browsing_data_record";
	public static final String TOPIC_BROWSING_INSERT_DATE = "topic_browsing_insertion_date";
	
    /**
     * Shared tag passed with every request in executeRequest, so RequestManager.cancelAll in
     * onDestroy can drop them together.
     */
    private Object mVolleyReqTag = new Object();
	
	private static final String KEY_CONTENT_STRING = "TopicFragment:DataList";
	  
	private static final String SESSIONID_STRING = "sessionId";
	
	private static final String BANNERTYPE_STRING = "bannerType";
	
	private static final String BANNER_ISMIXED = "isMixed";
	
    private static final int DISTANCE_SENSOR = 20;

    private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// An empty list is not stored, so after recreation the key is missing and onCreateView
    	// falls back to the database path instead of the restore path.
    	if(dataList != null && dataList.size() > 0){
    		outState.putSerializable(KEY_CONTENT_STRING, dataList);
    	}
    }

    /**
     * LOAD_FIRST builds a new adapter and shows the error panel on failure. LOAD_MORE comes from a
     * pull-down and ends the refresh indicator. LOAD_REFRESH silently swaps new data into the
     * adapter that already exists.
     */
    private static final int LOAD_FIRST = 0;
    private static final int LOAD_MORE = 1;
    private static final int LOAD_REFRESH = 2;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		mView = inflater.inflate(R.layout.fragment_topic, null);
        mLoading = (LinearLayout) mView.findViewById(R.id.net_loading_content);
        mFailed = (FrameLayout) mView.findViewById(R.id.net_error_content);
        mNetworkBtn = (Button) mView.findViewById(R.id.error_button);
        // Opens the system Wi-Fi settings. FLAG_ACTIVITY_NEW_TASK starts the settings screen as
        // its own task.
        mNetworkBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent i=new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(i);
            }
        });
        // tapping the error view retries the first load
        mView.setClickable(false);
        // setOnClickListener makes the view clickable again. Each branch below ends in
        // switchContent(1) or (2), which turns clicking off, so only the error handler enables the
        // retry tap.
        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Shows the spinner, starts a fresh first load and disables further taps, so
                // repeated taps cannot queue extra requests while one is in flight.
                switchContent(1);
                loadData(LOAD_FIRST);
                mView.setClickable(false);
            }
        });
        mBottomTextView = (TextView)mView.findViewById(R.id.new_home_bottom_text);
		mGridView = (PullToRefreshGridView) mView.findViewById(R.id.topic_grid);
		mGridView.setBottomTextView(mBottomTextView);
		// A pull-down runs LOAD_MORE, which replaces the whole list rather than appending. A
		// pull-up does nothing.
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				loadData(LOAD_MORE);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				
			}


		});
        mGridView.setOnScrollListener(new MyOnScrollListener());
		// Restore path. The cast is unchecked and relies on the bundle holding the ArrayList put
		// there by onSaveInstanceState.
		if( (savedInstanceState != null) 
				&& (savedInstanceState.containsKey(KEY_CONTENT_STRING)
		        	&& (ArrayList<Banner>)savedInstanceState.getSerializable(KEY_CONTENT_STRING)!=null) ){
			dataList = ((ArrayList<Banner>)savedInstanceState.getSerializable(KEY_CONTENT_STRING));
			if(dataList != null && dataList.size() != 0){
				topicListAdapter = new TopicListAdapter(mActivity, dataList);
				mGridView.setAdapter(topicListAdapter);
				switchContent(2);
			}else{
				Log.d(TAG, "onCreateView, data list from saveInstance null");
				// the saved list is empty, so try to get the data via network
				loadData(LOAD_FIRST);
				switchContent(1);
			}
		}else{
			// here, we will load data from database
			BrowsingDataSqlHelper mdataHelper = new BrowsingDataSqlHelper(
					AppData.getInstance());
			dataList = mdataHelper.queryTopicBannerList();
			if(dataList != null && dataList.size() != 0){
				topicListAdapter = new TopicListAdapter(mActivity, dataList);
				mGridView.setAdapter(topicListAdapter);
				switchContent(2);
				
				// refresh from network when the cache was not written today
				if(needLoadNewData()){
					loadData(LOAD_REFRESH);
				}
			}else{
				// if dataList's length is 0, we may think it's first time to load data
				Log.d(TAG, "onCreateView, data list from cache null");
				loadData(LOAD_FIRST);
				switchContent(1);
			}
		}
		return mView;
	}

	
    public static TopicFragment newInstance() {
        TopicFragment topicFragment = new TopicFragment();
        return topicFragment;
    }

    /**
     * Two-step load: a session id is requested first, and its value is handed to the overload
     * below. If the session request fails, only LOAD_FIRST reacts, by posting the error message to
     * mHandler.
     */
    public void loadData(final int loadType) {
    	SessionId.SessionIdRequest.init(mActivity,
    			new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						loadData(loadType, response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (loadType == LOAD_FIRST) {
                            mHandler.sendEmptyMessage(SWITCHCONTENTERROR);
                        }
					}
				});
    }
    
    /**
     * Posts sessionId with bannerType "3" and isMixed "1" to the advertisement URL. A null body or
     * null list ends the callback with no UI change.
     */
    public void loadData(final int loadType , String sessionID){
        Map<String, String> postArguments = new RequestParams();
        postArguments.put(SESSIONID_STRING, sessionID);
        postArguments.put(BANNERTYPE_STRING, "3");
        postArguments.put(BANNER_ISMIXED, "1");
        executeRequest(new GsonRequest<Banner.BannerRequestData>(
                ConstValue.REQUEST_ADVERTISEMENT_URL, Banner.BannerRequestData.class, null,
                new Response.Listener<Banner.BannerRequestData>() {
                    @Override
                    public void onResponse(Banner.BannerRequestData requestData) {
                        Log.d(TAG, "load topic banner success, loadType = " + loadType);
                        if (requestData == null) {
                            Log.d(TAG, "load topic banner success, requestData == null");
                            return;
                        }
                        // The list is stored and cached before the getActivity check, so a
                        // response that arrives after detach still updates the database.
                        dataList = requestData.getBannerList();
						if(dataList == null){
							Log.d(TAG,"load topic banner success, dataList == null");
							return;
						}
						// then we need saved the latest list 
						saveCache();
						
						// Once the fragment is detached there are no views worth touching, so only
						// the cache write above takes effect.
						if(getActivity() == null){
						    return ;
						}
						// REFRESH and MORE reuse the adapter made earlier. Any other type
						// (LOAD_FIRST) creates a new adapter and reveals the grid.
						if(loadType == LOAD_REFRESH){
							topicListAdapter.setData(dataList);
						}else if(loadType == LOAD_MORE){
							mGridView.onRefreshComplete();
							topicListAdapter.setData(dataList);
						}else{
						    topicListAdapter = new TopicListAdapter(mActivity, dataList);
						    mGridView.setAdapter(topicListAdapter);
							switchContent(2);
						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(TAG, "load topic banner error, loadType = " + loadType);
                        // A failed LOAD_REFRESH does nothing here, so the cached banners stay on
                        // screen.
                        if(loadType == LOAD_MORE){
							mGridView.onRefreshComplete();
						}else if(loadType == LOAD_FIRST){
                            mHandler.sendEmptyMessage(SWITCHCONTENTERROR);
                        }
                    }
                },postArguments));

    }

    protected void executeRequest(Request<?> request) {
        RequestManager.addRequest(request, mVolleyReqTag);
    }
    
	/**
	 * Choice 3 leaves the clickable flag unchanged. The handler sets it to true right after
	 * calling this, which arms the retry tap.
	 */
	private void switchContent(int choice) {
		switch (choice) {
		case 1:
			mGridView.setVisibility(View.GONE);
            mView.setClickable(false);
			mFailed.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
			break;
		case 2:
			mGridView.setVisibility(View.VISIBLE);
            mView.setClickable(false);
			mFailed.setVisibility(View.GONE);
			mLoading.setVisibility(View.GONE);
			break;
		case 3:
			mGridView.setVisibility(View.GONE);
            mFailed.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

    private static final int SWITCHCONTENTERROR = 1;

    /**
     * A Handler built with no arguments uses the looper of the thread that creates the fragment,
     * and error reactions reach the views through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SWITCHCONTENTERROR:
                switchContent(3);
                mView.setClickable(true);
                break;
            default:
                break;
            }
        }
    };
	
	@Override
	public void onDestroy() {
		// Cancels every pending request under the shared tag before mActivity is cleared, so the
		// tagged requests' listeners do not run against the destroyed fragment.
		RequestManager.cancelAll(mVolleyReqTag);
		mActivity = null;
		super.onDestroy();
	}
	
	/**
	 * Starts from true and flips to false only when the stored date parses and DateUtils.isToday
	 * accepts it. A ParseException leaves true. For example, a stamp from this morning gives
	 * false, and one from yesterday at 23:59:59 gives true.
	 */
	private boolean needLoadNewData(){
		boolean isNeedLoad = true;
		String cacheDateString = "";
		SharedPreferences topicFragmentBrowsingTimeTable = mActivity.getSharedPreferences(TOPIC_BROWSING_SP, Context.MODE_PRIVATE);
		cacheDateString = topicFragmentBrowsingTimeTable.getString(TOPIC_BROWSING_INSERT_DATE, "");
		if(TextUtils.isEmpty(cacheDateString)){
			isNeedLoad = true;
		}else{
			try {
				// The pattern must match the one in saveCache, or every parse fails and the
				// refresh runs on each start.
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
				Date cacheDate = dateFormat.parse(cacheDateString);
				if(DateUtils.isToday(cacheDate.getTime())){
					isNeedLoad = false;
				}else{
					isNeedLoad = true;
				}
			} catch (ParseException e) {
			}
		}
		Log.d(TAG, "needLoadNewData = " + isNeedLoad);
		return isNeedLoad;
	}
	/**
	 * synchronized guards only starting the thread. The worker reads dataList when it runs, which
	 * may be a list set by a later response.
	 */
	private synchronized void saveCache(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				BrowsingDataSqlHelper mDataHelper = new BrowsingDataSqlHelper(
						AppData.getInstance());
				// With nothing to store, the timestamp is also left unchanged, so the next start
				// still sees the older date or none.
				if (dataList == null || dataList.size() == 0) {
		             return;
		        }
				// store the newest banner list and remember when it was saved
				mDataHelper.fillInNewestBannerInfo(dataList, ConstValue.TOPIC);
				// Uses the application instance rather than mActivity, because the thread can
				// still be running after onDestroy has set mActivity to null.
				SharedPreferences topicFragmentBrowsingTimeTable = AppData.getInstance().getSharedPreferences(TOPIC_BROWSING_SP, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = topicFragmentBrowsingTimeTable
						.edit();
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
				Date currentDate = new Date();
				String currentDateString = dateFormat.format(currentDate);
				editor.putString(TopicFragment.TOPIC_BROWSING_INSERT_DATE, currentDateString);
				// commit writes synchronously, which is acceptable here because this runs off the
				// main thread.
				editor.commit();
			}
		}).start();
	}
	/**
	 * Detects when the last visible grid child sits exactly at the grid's bottom edge, allowing an
	 * 11dp margin, and reports that to the pull-to-refresh grid.
	 */
	private class MyOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * 第一次的坐标值
		 */
		int previousY = 0;

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With no children there is no last item to measure, and getChildAt(-1) would return
			// null.
			if (view.getChildCount() == 0) {
				return;
			}
			int viewBottom = view.getBottom();
			// The margin is added to the child rather than subtracted from the grid. If 11dp
			// converts to 33px, a grid bottom of 1800 matches only when the last child ends at
			// 1767. Any other value, even one pixel off, counts as not at the bottom.
			int viewChildBotton = view.getChildAt(view.getChildCount() - 1).getBottom() + DpToPxUtills.dip2px(mActivity, 11.0F);
			if(viewBottom == viewChildBotton){
				// Besides the flag, the grid's bottom coordinate is passed as the border height.
				mGridView.setIsReachBottom(true);
				mGridView.setBorderHeight(viewBottom);
			}else{
				mGridView.setIsReachBottom(false);
			}
		}

	}
}
