/*
 * Shows recommended wallpaper specials, each with five backgrounds, in a pull-to-refresh grid,
 * with loading and error views in between. On creation the loading view is shown and a worker
 * thread reads cached history; if every cached special has five backgrounds, MSG_LOAD_FROM_CACHE
 * is posted, otherwise the special list is fetched. loadWallpaperSpecial then issues one
 * speciallist request per special, and every reply, success or failure, posts the round's message
 * to mLoadingHandler. The handler counts replies against specials.size() and, once all have
 * arrived, gives the data to the adapter and shows the grid or the error view. specials,
 * finishedSpecials, speciallistBackgrounds and the reply counter hold one round's state and are
 * reset before each retry or refresh.
 */
package com.lenovo.themecenter.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.browsinghistory.WallpaperRecommadationBrowsingHistoryManager;
import com.lenovo.themecenter.ui.discovery.adapter.HottestBackgroundMoreRecommandationAdapter;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.model.Background.BackgroundRequest;
import com.lenovo.themecenter.ui.model.Special;
import com.lenovo.themecenter.ui.model.Special.SpeicialRequest;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.widget.pulltorefresh.PullToRefreshBase;
import com.lenovo.themecenter.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.lenovo.themecenter.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

public class HottestBackgroundMoreRecommandationFragment extends
		Fragment {
	private static final String TAG = "HottestBackgroundMoreRecommandationFragment";
	private PullToRefreshGridView mGridView;
	private View mEntireView;
	private FrameLayout mNetFailed;
	private LinearLayout mNetLoading;
	private Button mNetErrorBtn;
	/**
	 * Every request is tagged with this object so onDestroy can cancel all pending ones at once.
	 */
	private Object mVolleyResListReqTag = new Object();
	private ArrayList<Special> specials = new ArrayList<Special>();
	private ArrayList<Special> finishedSpecials = new ArrayList<Special>();
		/**
		 * One slot per special, at the same index as in specials; a slot still empty when the
		 * round ends marks a special whose backgrounds did not load.
		 */
		private ArrayList<ArrayList<Background>> speciallistBackgrounds = new ArrayList<ArrayList<Background>>();
	/**
	 * Filled only during refresh rounds, keyed by special, and holds only specials that returned
	 * exactly five backgrounds.
	 */
	private LinkedHashMap<Special,ArrayList<Background>> refreshDataSet = new LinkedHashMap<Special,ArrayList<Background>>();
	/**
	 * Replaced from the worker thread in tryLoadHistoryData and read by the handler for
	 * MSG_LOAD_FROM_CACHE.
	 */
	private LinkedHashMap<Special,ArrayList<Background>> history = new LinkedHashMap<Special,ArrayList<Background>>();
	//Number of speciallist responses received in the current round
	private int currentRequestRecievedCount = 0;

	/**
	 * These codes name the message and also the load mode that is passed through each request, so
	 * replies are counted in the matching handler branch.
	 */
	private static final int MSG_LOAD 	  = 0;
	private static final int MSG_REFRESH  = 1;
	private static final int MSG_LOAD_FROM_CACHE = 2;
	private HottestBackgroundMoreRecommandationAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mEntireView = inflater.inflate(R.layout.discovery_hottest_background_more_recommandation,
				null);
		initView();
		switchContent(1);
		// An exception while starting the cache read falls back to a direct network load.
		try{
			tryLoadHistoryData();			
		}catch(Exception ex){
			loadWallpaperSpecial(MSG_LOAD);
		}
		return mEntireView;
	}
	
	
	@Override
	public void onDestroy() {
		// Pending requests are cancelled first so no reply reaches the handler after the fragment
		// is gone.
		RequestManager.cancelAll(mVolleyResListReqTag);
		try{
			saveHistory();
		}catch(Exception ex){
			LOGD(ex.getMessage());
		}
		super.onDestroy();
	}
	
	
	/**
	 * Writes the adapter's current history on a new thread, and only when it is non-empty and
	 * every special in it has exactly five backgrounds.
	 */
	public void saveHistory(){
		Thread thread = new Thread (new Runnable(){
			@Override
			public void run(){
				WallpaperRecommadationBrowsingHistoryManager historyManager = new WallpaperRecommadationBrowsingHistoryManager(AppData.getInstance());
				LinkedHashMap<Special, ArrayList<Background>> currentData = mAdapter.getHistory();
				if(currentData == null || currentData.size() <= 0){
					return ;
				}
				if(checkHistorySourceIsValid(currentData)){
					historyManager.updateHistory(currentData);

				}
				
			}
		});
		thread.start();
	}
	
	/**
	 * Loads the cached history in the background, falling back to a network load.
	 */
	public void tryLoadHistoryData(){
		Thread thread = new Thread (new Runnable(){
			@Override
			public void run(){
				WallpaperRecommadationBrowsingHistoryManager historyManager = new WallpaperRecommadationBrowsingHistoryManager(AppData.getInstance());
				history = historyManager.getHistory();
				if(history ==  null || history.size() == 0){
					loadWallpaperSpecial(MSG_LOAD);					
				}else{
					// For example, a cache where one special holds four backgrounds fails the
					// check and triggers a network load instead.
					if(checkHistorySourceIsValid(history))
						mLoadingHandler.sendEmptyMessage(MSG_LOAD_FROM_CACHE);
					else
						loadWallpaperSpecial(MSG_LOAD);
				}
			}
		});
		thread.start();
	}

	/**
	 * Checks that every cached special holds exactly five backgrounds.
	 */
	public boolean checkHistorySourceIsValid(LinkedHashMap<Special, ArrayList<Background>> history) {
		Iterator<java.util.Map.Entry<Special, ArrayList<Background>>> iter = history.entrySet().iterator();
		while(iter.hasNext()){
			Entry<Special, ArrayList<Background>> entry = iter.next();
			Special key = entry.getKey();
			ArrayList<Background> backgrounds = entry.getValue();
			// An empty map passes this loop and returns true; the callers rule out empty maps
			// before calling.
			if(backgrounds.size() != 5){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Choice 1 shows loading, 2 the grid and 3 the error view; the error view is clickable only in
	 * state 3, which gates the retry listener, and any other value changes nothing.
	 */
	private void switchContent(int choice) {
		switch (choice) {
		case 1:
			mGridView.setVisibility(View.GONE);
			mNetFailed.setVisibility(View.GONE);
			mNetLoading.setVisibility(View.VISIBLE);
			mNetFailed.setClickable(false);
			break;
		case 2:
			mGridView.setVisibility(View.VISIBLE);
			mNetFailed.setVisibility(View.GONE);
			mNetLoading.setVisibility(View.GONE);
			mNetFailed.setClickable(false);
			break;
		case 3:
			mGridView.setVisibility(View.GONE);
			mNetFailed.setVisibility(View.VISIBLE);
			mNetLoading.setVisibility(View.GONE);
			mNetFailed.setClickable(true);
			break;
		default:
			break;
		}
	}
	
	public void initView() {
		this.mNetLoading = (LinearLayout) mEntireView
				.findViewById(R.id.new_home_net_loading_content);
		this.mNetFailed = (FrameLayout) mEntireView
				.findViewById(R.id.new_home_net_error_content);
		this.mNetFailed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// A retry resets all round state before reloading, so the reply counter and slots
				// start from zero for the new special list.
				if (null != mNetFailed && mNetFailed.isClickable()) {
					switchContent(1);
					specials.clear();
					finishedSpecials.clear();
					speciallistBackgrounds.clear();
					currentRequestRecievedCount = 0;
					loadWallpaperSpecial(MSG_LOAD);
					mNetFailed.setClickable(false);
				}
			}
		});
		this.mNetErrorBtn = (Button) mEntireView
				.findViewById(R.id.new_home_error_button);
		this.mNetErrorBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View paramView) {
				// The Wi-Fi settings screen is started with FLAG_ACTIVITY_NEW_TASK because it is
				// launched from a stored context rather than from this fragment's activity.
				Intent mIntent = new Intent(
						"android.settings.WIFI_SETTINGS");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MoreHottestBackgroundActivity.mContext.startActivity(mIntent);
			}
		});

		mGridView = (PullToRefreshGridView) mEntireView
				.findViewById(R.id.discovery_hottest_background_more_recommandation_gridview);
		mGridView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		mGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-down also clears refreshDataSet so the adapter receives only this refresh's
				// results; pull-up does nothing.
				specials.clear();
				finishedSpecials.clear();
				speciallistBackgrounds.clear();
				currentRequestRecievedCount = 0;
				refreshDataSet.clear();
				loadWallpaperSpecial(MSG_REFRESH);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
			}
		});
		mAdapter = new HottestBackgroundMoreRecommandationAdapter(getActivity());
		mAdapter.initBitmap();
		mGridView.setAdapter(mAdapter);
	}

	public void LOGD(String msg){
		Log.i(TAG,msg);
	}
	
	/**
	 * The msg code is passed into every per-special request so each reply is counted in the right
	 * handler branch; a null or empty special list returns without posting, leaving the view as it
	 * is.
	 */
	public void loadWallpaperSpecial(final int msg){
		String requestUrl = "http://wallpaper.example/wp/special?s=0&t=5";
		GsonRequest<SpeicialRequest> backgroundSpecialRequest = new GsonRequest<Special.SpeicialRequest>(requestUrl,
				SpeicialRequest.class,
				null, new Listener<SpeicialRequest>() {
					@Override
					public void onResponse(SpeicialRequest response) {
						if(response == null || response.getSpecials().size() <= 0){
							return ;
						}
						specials = response.getSpecials();
						LOGD("Special List Size = " + specials.size());
						// Each special gets its empty slot appended before its request starts, so
						// reply i fills slot i; with three specials, three slots exist and the
						// handler waits for three replies.
						for(int i = 0 ; i < specials.size() ; i ++){
							finishedSpecials.add(specials.get(i));
							ArrayList<Background> backgroundsReadyToFill = new ArrayList<Background>();
							speciallistBackgrounds.add(backgroundsReadyToFill);
							loadWallpaperSpeciallist(specials.get(i),msg,i);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LOGD("Load Error");
						// A failed refresh ends the pull-to-refresh spinner and shows a toast,
						// while a failed first load shows the clickable error view.
						if(msg == MSG_REFRESH){
							mGridView.onRefreshComplete();
							try{
								Toast.makeText(MoreHottestBackgroundActivity.mContext, R.string.discovery_hottest_background_recommandation_refreshfailed, Toast.LENGTH_SHORT).show();
							}catch(Exception ex){
								
							}
						}
						if(msg == MSG_LOAD){
							switchContent(3);	
						}
					}
		});
		RequestManager.addRequest(backgroundSpecialRequest , mVolleyResListReqTag);
	}
	
	public void loadWallpaperSpeciallist(final Special special,final int msg,final int index){
		String requestUrl = "http://wallpaper.example/wp/speciallist?sid="+special.getId()+"&s=0&t=5";
		LOGD("Request Url -- > " + requestUrl);
		GsonRequest<BackgroundRequest> backgroundSpeciallistRequest = new GsonRequest<Background.BackgroundRequest>(requestUrl,
				BackgroundRequest.class, null, new Listener<BackgroundRequest>() {
					final Special mSpecial = special;
					@Override
					public void onResponse(BackgroundRequest response) {
						// Only a reply with exactly five wallpapers fills the slot; any other
						// reply still posts the message so the count advances, but the slot stays
						// empty.
						if(response != null && response.getWallpapers() != null && response.getWallpapers().size()==5){
							ArrayList<Background> backgoundsReadyToFill = speciallistBackgrounds.get(index);
							backgoundsReadyToFill.clear();
							backgoundsReadyToFill.addAll(response.getWallpapers());
							if(msg == MSG_REFRESH)
								refreshDataSet.put(special, response.getWallpapers());
						}
						mLoadingHandler.sendEmptyMessage(msg);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LOGD("Speciallist Load Error");
						// Errors post the same msg as a reply, so they are counted by the
						// handler branch of the current round.
						mLoadingHandler.sendEmptyMessage(msg);
					}
		});
		RequestManager.addRequest(backgroundSpeciallistRequest, mVolleyResListReqTag);
	}
	
  /**
   * Handles messages on the looper of the thread that created the fragment, so adapter and view
   * updates arrive from the worker thread and from request callbacks through here.
   */
  private Handler mLoadingHandler = new Handler(){
	public void handleMessage(Message msg) {
	 	if(msg.what == MSG_LOAD){
	 		currentRequestRecievedCount++;
	 		// The round completes when the count reaches specials.size(); with five specials of
	 		// which four load, the fifth reply finds one empty slot and the error view is shown
	 		// instead of the grid.
	 		if(currentRequestRecievedCount == specials.size()){
	 			for(int i = 0 ; i < speciallistBackgrounds.size(); i ++){
	 				if(speciallistBackgrounds.get(i).size() == 0){
		 				switchContent(3);
		 				return;
	 				}
	 			}
	 				mAdapter.setNewData(finishedSpecials, speciallistBackgrounds);
		 			switchContent(2);
	 		}
	 	}
		if(msg.what == MSG_REFRESH){
			currentRequestRecievedCount++;
			// A refresh hands the adapter only the specials that loaded in full and then ends the
			// spinner; the grid stays visible either way.
			if(currentRequestRecievedCount == specials.size() && speciallistBackgrounds.size() > 0){
			    mAdapter.refreshData(refreshDataSet);
				mGridView.onRefreshComplete();
			}
	 	}
		if(msg.what == MSG_LOAD_FROM_CACHE){
			// The cache path skips the reply counter entirely and shows the grid only when history
			// is present and the adapter exists.
			if(mAdapter != null && history != null && history.size() != 0){
	    		mAdapter.setHistory(history);
	    		switchContent(2);
			}
	 	}
	}
  };
}
