/*
 * Shows a paged grid of lock-screen resources fetched over the network, switching among loading,
 * failure, empty and grid views. onCreateView reads pay mode and sort order from the arguments,
 * sizes one page from the screen and item dimensions, and sends the first request. While
 * scrolling, the next page is prefetched into loadingCache once realHalfPos becomes the last
 * visible item, and it is appended when the user reaches the last item. halfWayLoadingStatus,
 * mIsLoadingMore and mIsEndPage tie the scroll listener to the Volley callbacks. A sort change
 * posted to the sorting handler resets all paging state and reloads, and a local broadcast
 * replaces the whole list.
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

public class HottestScreenLockMoreFragment extends Fragment{
	/**
	 * Message code handled by mRefreshHandler; LocalReceiver posts it with the broadcast's
	 * payload.
	 */
	private final static int MSG_REFRESH_DATA =1;
	/**
	 * Values passed to switchContent, matched there as cases 0, 1 and 2.
	 */
	private static final Integer SHOW_GRID = 0;
	private static final Integer SHOW_LOADING = 1;
	private static final Integer SHOW_FAIL = 2;
	/**
	 * Pages loaded so far; page n starts at the 1-based server index n*mNumOfRequest+1.
	 */
	private int mCurrentPage = 0;
	private GridView mScreenLockMoreGridView;
	private LinearLayout mFooterLayout;
	private LinearLayout mNetLoadingView;
	private FrameLayout mNetworkFailView;
	private RelativeLayout emptyLayout;
	private ViewStub mStub;
	private CommonThemeAdapter mDynamicScreenLockMoreAdapter;
	private ArrayList<Resource> mLockScreenInfos = new ArrayList<Resource>();
	private BroadcastReceiver mReceiver;
	private View mEntireView;
	private Button mNetworkSettingButton;
	/**
	 * True while the footer spinner shows and the user waits at the bottom; a page response is
	 * appended at once only when this is set.
	 */
	private boolean mIsLoadingMore = false;
	/**
	 * Set when the first response reports end page 0, or when an appended page is shorter than
	 * mNumOfRequest or empty.
	 */
	private boolean mIsEndPage = false;
	/**
	 * True only while the first-page request is in flight; the retry click on the failure view
	 * checks it.
	 */
	private boolean isInLoading = false;
	private int mCurrentSortChoice = 0;
	private String mChargeType;
	/**
	 * Items per page, computed by caculateNumOfReqest from screen and item size.
	 */
	private int mNumOfRequest = 0;
	/**
	 * Holds a prefetched page until the user scrolls to the last item and addValidDataToBottom
	 * moves it into the list.
	 */
	private ArrayList<Resource> loadingCache = new ArrayList<Resource>();
	/**
	 * Prefetch states kept in halfWayLoadingStatus; the scroll listener decides whether to fetch,
	 * wait or append from them.
	 */
	private static final int HALF_WAY_LOADING = 0;
	private static final int HALF_WAY_LOAD_FINISHED = 1;
	private static final int HALF_WAY_LOAD_NOT_START = 2;
	private static final int HALF_WAY_LOAD_FINISHED_BUT_EMPTY = 3;
	private static final int HALF_WAY_LOAD_FINISHED_BUT_ENDPAGE = 4;
	/**
	 * Grid position which, once it is the last visible item, triggers the prefetch; it is set near
	 * the middle of the newest page.
	 */
	private int realHalfPos;
	private int halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
	/**
	 * Tag for next-page requests so cancelAll drops them; the first-page request is tagged with
	 * the AppData instance instead.
	 */
	private Object mVolleyTag = new Object();
	/**
	 * Message code 2 carries an Integer sort choice; a reload happens only when it differs from
	 * the current one.
	 */
	private Handler mSortingHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				int sortChoice = (Integer)msg.obj;
				if(sortChoice != mCurrentSortChoice){
					mCurrentSortChoice=sortChoice;
					resetDataBeforeRefresh();
                    switchContent(SHOW_LOADING);
					startFirstDataLoading();
				}
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * Cancels in-flight page requests and clears all paging and prefetch state.
	 * caculateNumOfReqest then resets realHalfPos to the middle of the first page, replacing the
	 * -1 set below. A fresh adapter is installed over the emptied list.
	 */
	public void resetDataBeforeRefresh() {
		RequestManager.cancelAll(mVolleyTag);
		mIsLoadingMore = false;
        mIsEndPage = false;
        isInLoading = false;
        loadingCache.clear();
        realHalfPos = -1;
        halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
		mLockScreenInfos.clear();
		mDynamicScreenLockMoreAdapter = null;
		caculateNumOfReqest();
		mDynamicScreenLockMoreAdapter = new CommonThemeAdapter(MoreHottestFragmentActivity.mContext, mLockScreenInfos,"lockscreen" );
		mScreenLockMoreGridView.setAdapter(mDynamicScreenLockMoreAdapter);
	}
	
	/**
	 * Replaces the shown list with the one carried by a local broadcast and installs a new adapter
	 * over it.
	 */
	private Handler mRefreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            switch (what) {
                case MSG_REFRESH_DATA:
					Resource.ResourceLisRequest request = (Resource.ResourceLisRequest) msg.obj;
					if(request!=null) {
						// Clears the old list, which the previous adapter was built over, before
						// pointing the field at the received list.
						mLockScreenInfos.clear();
						mLockScreenInfos = request.getResList();
						mDynamicScreenLockMoreAdapter=new CommonThemeAdapter(MoreHottestFragmentActivity.mContext, mLockScreenInfos,"lockscreen" );
						mScreenLockMoreGridView.setAdapter(mDynamicScreenLockMoreAdapter);
					}
                    break;
            }
        }
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Pay mode 0 maps to charge type "01"; any other value maps to "02".
		mEntireView = inflater.inflate(R.layout.discovery_hottest_dynamiclockscreen_more_layout, null);
		int payMode = getArguments().getInt("pay_mode");
		if(payMode==0) {
			mChargeType = "01";
		} else {
			mChargeType = "02";
		}
		int sort = getArguments().getInt("sorting_method");
		mCurrentSortChoice = sort;
		initViews();
		// Restores the page count and list saved by onSaveInstanceState. The first-page load below
		// still runs, and on success it sets the page count back to 1.
		if(savedInstanceState!=null && savedInstanceState.getBoolean("alreadyLoad")) {
            mCurrentPage = savedInstanceState.getInt("page");
            mLockScreenInfos = (ArrayList<Resource>)savedInstanceState.getSerializable("mThemeInfos");
        }
        mDynamicScreenLockMoreAdapter = new CommonThemeAdapter(MoreHottestFragmentActivity.mContext, mLockScreenInfos,"lockscreen");
        mScreenLockMoreGridView.setAdapter(mDynamicScreenLockMoreAdapter);
		// Listens for list replacements on the activity's static context; onDestroy unregisters
		// the receiver on the same context.
		IntentFilter filter = new IntentFilter();  
        filter.addAction("intent_hottest_lockscreen_changed");
		mReceiver = new LocalReceiver();
		LocalBroadcastManager.getInstance(MoreHottestFragmentActivity.mContext).registerReceiver(mReceiver, filter); 
		switchContent(SHOW_LOADING);
        startFirstDataLoading();
		return mEntireView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		//saveInstance logic
		if(mLockScreenInfos.size()!=0) {
            outState.putBoolean("alreadyLoad", true);
            outState.putInt("page", mCurrentPage);
            outState.putSerializable("mThemeInfos", mLockScreenInfos);
        } else {
            outState.putBoolean("alreadyLoad", false);
        }
		super.onSaveInstanceState(outState);
	}
	
	public class LocalReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // The handler casts this extra to ResourceLisRequest, so any other serializable type
            // would throw there; null is skipped.
            Serializable data = intent.getSerializableExtra("extra_changed_data");
            Message msg = Message.obtain(mRefreshHandler);
			msg.what = MSG_REFRESH_DATA;
			msg.obj = data;
			msg.sendToTarget();
        }  
          
    }
	
	@Override
	public void onDestroy() {
        // Drops view references; switchContent then returns early because the grid is null.
        freeRes();
        LocalBroadcastManager.getInstance(MoreHottestFragmentActivity.mContext).unregisterReceiver(mReceiver);
		super.onDestroy();
		
	}
	
	private void freeRes() {
	    if(mScreenLockMoreGridView!=null) {
	      mScreenLockMoreGridView =null;
	    }
	    if(mFooterLayout!=null) {
	        mFooterLayout = null;
	    }
	    if(mEntireView!=null) {
	        mEntireView = null;
	    }
	}
	
	public Handler getSortingHandler() {
		return mSortingHandler;
	}
	
	public int getCurrentSortingChoice() {
		return mCurrentSortChoice;
	}
	
	public boolean getIsLoading() {
		return isInLoading;
	}
	
	private void initViews() {
		mScreenLockMoreGridView = (GridView) mEntireView.findViewById(R.id.discovery_hottestdynamicscreenlock_more);
		mFooterLayout = (LinearLayout) mEntireView.findViewById(R.id.hottest_dynamicscreenlock_footer);
		mNetLoadingView = (LinearLayout) mEntireView.findViewById(R.id.net_loading_content);
		mNetworkFailView = (FrameLayout) mEntireView.findViewById(R.id.net_error_content);
		// The failure view accepts taps only after the first load fails; a tap retries the first
		// page unless that request is still running.
		mNetworkFailView.setClickable(false);
		mNetworkFailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (isInLoading==false) {
				    switchContent(SHOW_LOADING);
                    mNetworkFailView.setClickable(false);
					startFirstDataLoading();
				}
			}
		});
		mNetworkSettingButton = (Button) mEntireView.findViewById(R.id.error_button);
		mNetworkSettingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MoreHottestFragmentActivity.mContext.startActivity(i);
			}
		});
		mScreenLockMoreGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView list, int state) {
				// If page size exceeds the list length, the first page was short, so reaching the
				// last item shows the no-more footer.
				if(mNumOfRequest > mLockScreenInfos.size() && list.getLastVisiblePosition() == mLockScreenInfos.size()-1 ) {
					mDynamicScreenLockMoreAdapter.showNoMoreCotent();
					mDynamicScreenLockMoreAdapter.notifyDataSetChanged();
				} 
				// The user rested on the last item of a full list with no load pending: show the
				// end footer, or show the spinner and get the next page.
				if (state == SCROLL_STATE_IDLE && mNumOfRequest <= mLockScreenInfos.size() && list.getLastVisiblePosition()==mLockScreenInfos.size()-1 && !mIsLoadingMore) {
					if(mIsEndPage && loadingCache.size()==0) {
						mDynamicScreenLockMoreAdapter.showNoMoreCotent();
						mDynamicScreenLockMoreAdapter.notifyDataSetChanged();
					} else {
						turnOnFooterProgressBar();
						// A finished prefetch is appended now, a prefetch not yet started is sent
						// now, and one in progress leaves the spinner on until onResponse sees
						// mIsLoadingMore and appends.
						if(halfWayLoadingStatus ==HALF_WAY_LOAD_FINISHED) {
						    addValidDataToBottom();
                        } else if (halfWayLoadingStatus ==HALF_WAY_LOAD_NOT_START) {
                            startDataLoading();
                        } else if (halfWayLoadingStatus == HALF_WAY_LOADING) {
                            
                        }
					}
				}  //add a case for half way download
                // Starts the prefetch as soon as realHalfPos is the last visible item, in any
                // scroll state, unless a prefetch already ran or the end was reached.
                if(mNumOfRequest <= mLockScreenInfos.size() && list.getLastVisiblePosition() == realHalfPos && (state == SCROLL_STATE_FLING || state == SCROLL_STATE_TOUCH_SCROLL || state == SCROLL_STATE_IDLE) && halfWayLoadingStatus == HALF_WAY_LOAD_NOT_START && !mIsEndPage) {
                    startDataLoading();
                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		if(mFooterLayout!=null) {
			mFooterLayout.setVisibility(View.INVISIBLE);
		}
        // Needs the fragment attached, since it reads resources and the activity's display.
        caculateNumOfReqest();
	}
	
	/**
	 * Guarded so repeated idle events at the bottom show the footer only once.
	 */
	private void turnOnFooterProgressBar() {
		if(!mIsLoadingMore) {
			mIsLoadingMore = true;
			mDynamicScreenLockMoreAdapter.showFooter();
			mDynamicScreenLockMoreAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Also hides the footer when at the end page, even if no load was pending.
	 */
	private void turnOffFooterProgressBar() {
		if(mIsEndPage || mIsLoadingMore) {
			mIsLoadingMore = false;
			mDynamicScreenLockMoreAdapter.closeFooter();
		}
	}
	
	/**
	 * Moves the prefetched page into the list and advances the page. For example, with 20 items
	 * and a 20-item cache, realHalfPos becomes 20+19/2 = 29. A cache shorter than a page marks the
	 * end. An empty cache marks the end and sets FINISHED_BUT_EMPTY, so no further prefetch
	 * starts.
	 */
	public void addValidDataToBottom() {
	    if(loadingCache.size() >0) {
            if(loadingCache.size()>0 && loadingCache.size() < mNumOfRequest) {
                mIsEndPage = true;
            }
            turnOffFooterProgressBar();
            realHalfPos = mLockScreenInfos.size()+(loadingCache.size()-1)/2;
            mLockScreenInfos.addAll(loadingCache);
            mDynamicScreenLockMoreAdapter.parseThemeResList(loadingCache);
            mDynamicScreenLockMoreAdapter.notifyDataSetChanged();
            mCurrentPage++;
            loadingCache.clear();
            halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
        } else {
            mIsEndPage = true;
            turnOffFooterProgressBar();
            mDynamicScreenLockMoreAdapter.showNoMoreCotent();
            mDynamicScreenLockMoreAdapter.notifyDataSetChanged();
            halfWayLoadingStatus = HALF_WAY_LOAD_FINISHED_BUT_EMPTY;
        }
	}
	
	/**
	 * Page size is two screens of items. For example, screen 1080x1920 with 300x400 items gives 3
	 * columns and 4 rows doubled to 8, so 24 per page and realHalfPos 11. Integer division gives 0
	 * if an item is wider or taller than the screen.
	 */
	public void caculateNumOfReqest() {
		int columnWidth = getResources().getDimensionPixelSize(R.dimen.discovery_theme_image_width);
		int picHeight = getResources().getDimensionPixelSize(R.dimen.discovery_theme_image_height); 
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth(); 
		int screenHeight = display.getHeight();
		int numOfColumn = screenWidth/columnWidth;
		int numOfRow = screenHeight/picHeight;
		numOfRow = 2*numOfRow;
		mNumOfRequest=numOfColumn*numOfRow;
		realHalfPos = (mNumOfRequest-1)/2;
	}
	
	/**
	 * Returns how many cells would complete the last grid row. For example, 3 columns and 10 items
	 * leave 10%3 = 1, so 2 are returned. A column width larger than the screen gives 0 columns and
	 * a division by zero.
	 */
	public int caculateGridViewCompletedNum() {
		int columnWidth = getResources().getDimensionPixelSize(R.dimen.discovery_theme_image_width);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth(); 
		int numOfColumn = screenWidth/columnWidth;
		int numOfItems = mLockScreenInfos.size();
		int itemLeft = numOfItems%numOfColumn;
		if(itemLeft!=0) {
			int itemReadyToFill=numOfColumn-itemLeft;
			itemLeft = itemReadyToFill;
		}
		return itemLeft;
	}
	
	/**
	 * Shows exactly one of the loading view, the failure view or the grid, and hides the empty
	 * layout if it was inflated. Unknown choices fall back to the failure layout.
	 */
	private void switchContent(Integer choice) {
	    if(mNetLoadingView==null || mNetworkFailView==null || mScreenLockMoreGridView ==null) {
	        return;
	    }
		switch (choice) {
		case 0:
		    mNetLoadingView.setVisibility(View.GONE);
	        mNetworkFailView.setVisibility(View.GONE);
	        mScreenLockMoreGridView.setVisibility(View.VISIBLE);
	        if(emptyLayout!=null) {
	            emptyLayout.setVisibility(View.GONE);
	        }
			break;
		case 1:
		    mNetLoadingView.setVisibility(View.VISIBLE);
		    mNetworkFailView.setVisibility(View.GONE);
		    mScreenLockMoreGridView.setVisibility(View.GONE);
		    if(emptyLayout!=null) {
	            emptyLayout.setVisibility(View.GONE);
	        }
			break;
		case 2:
	        mNetLoadingView.setVisibility(View.GONE);
	        mNetworkFailView.setVisibility(View.VISIBLE);
	        mScreenLockMoreGridView.setVisibility(View.GONE);
	        if(emptyLayout!=null) {
                emptyLayout.setVisibility(View.GONE);
            }
        break;
		default:
	        mNetLoadingView.setVisibility(View.GONE);
	        mNetworkFailView.setVisibility(View.VISIBLE);
	        mScreenLockMoreGridView.setVisibility(View.GONE);
	        if(emptyLayout!=null) {
                emptyLayout.setVisibility(View.GONE);
            }
			break;
		}
	}
	
	/**
	 * Inflates the empty-content stub on the first call only; later calls reuse emptyLayout.
	 */
	public void showNoContentStub() {
	    if(emptyLayout!=null) {
	        emptyLayout.setVisibility(View.VISIBLE);
	    } else {
	        if(mEntireView==null) {
	            return;
	        }
	        mStub=(ViewStub)mEntireView.findViewById(R.id.hottest_theme_no_content);
	        mStub.inflate();
	        emptyLayout = (RelativeLayout)mEntireView.findViewById(android.R.id.empty);
	        emptyLayout.setVisibility(View.VISIBLE);
	    }
        mNetLoadingView.setVisibility(View.GONE);
        mNetworkFailView.setVisibility(View.GONE);
        mScreenLockMoreGridView.setVisibility(View.GONE);
	}
	
	/**
	 * Sort choice 1 maps to order type "1"; 0 and every other value map to "3".
	 */
	public String parseSortType() {
		return mCurrentSortChoice==0 ? "3" : mCurrentSortChoice==1 ? "1" : "3";
	}
	
	/**
	 * Requests the page after those already shown. For example, after 1 page of 24 items, si is 25
	 * and count is 24.
	 */
	private void startDataLoading() {
	    halfWayLoadingStatus = HALF_WAY_LOADING;
	    Map<String,String> themeMapTotal=new RequestParams();
	    int startPos = mCurrentPage * mNumOfRequest+1;
	    final String type = "2";
	    themeMapTotal.put("resTypeId", type);
	    themeMapTotal.put("sessionId", OnlineUtils.getSessionId(MoreHottestFragmentActivity.mContext));
	    themeMapTotal.put("si",String.valueOf(startPos));
	    themeMapTotal.put("count",String.valueOf(mNumOfRequest));
	    themeMapTotal.put("orderType",parseSortType());
	    themeMapTotal.put("chargeType", mChargeType);
	    themeMapTotal.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt(type)));
	    themeMapTotal.put("st", AppData.getInstance().getSt());
	    GsonRequest<Resource.ResourceLisRequest> themeRequest=new GsonRequest<Resource.ResourceLisRequest>(ConstValue.REQUEST_RES_URL, Resource.ResourceLisRequest.class, null, new Response.Listener<Resource.ResourceLisRequest>() {
            @Override
            public void onResponse(Resource.ResourceLisRequest response) {
               // Marked finished even for an empty response, which leaves the cache empty so that
               // the next append marks the end.
               halfWayLoadingStatus = HALF_WAY_LOAD_FINISHED;
               if(response!=null && response.getResList().size()>0) {
                   loadingCache.addAll(response.getResList());
               }
               // Appends at once only if the user already waits at the bottom; otherwise the page
               // stays cached until the scroll listener reaches the last item.
               if(mIsLoadingMore) {
                   addValidDataToBottom();
               }
            }
        }, new Response.ErrorListener() {
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the spinner is closed, and the status returns to NOT_START so the
                    // next scroll to the bottom or to realHalfPos retries.
                    if(mIsLoadingMore) {
                            turnOffFooterProgressBar();
                        mDynamicScreenLockMoreAdapter.notifyDataSetChanged();
                        Toast.makeText(MoreHottestFragmentActivity.mContext, "加载失败", Toast.LENGTH_LONG ).show();
                    } 
                        halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
            }
        },
                    themeMapTotal
                    );
        RequestManager.addRequest(themeRequest, mVolleyTag);
	}
	
	/**
	 * Loads page one from index 1 and sets isInLoading until a callback runs. On success the list
	 * is replaced, the page count becomes 1 and the grid shows. A count of zero or less shows the
	 * empty stub instead. On error the failure view shows and becomes tappable for a retry.
	 */
	private void startFirstDataLoading() {
		final String type = "2";
		Map<String,String> themeMapTotal=new RequestParams();
		mCurrentPage = 0;
		int startPos = 1;
		isInLoading = true;
		themeMapTotal.put("resTypeId", type);
		themeMapTotal.put("sessionId", OnlineUtils.getSessionId(MoreHottestFragmentActivity.mContext));
		themeMapTotal.put("si",String.valueOf(startPos));
		themeMapTotal.put("count",String.valueOf(mNumOfRequest));
		themeMapTotal.put("orderType",parseSortType());
		themeMapTotal.put("chargeType", mChargeType);
		themeMapTotal.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt(type)));
		themeMapTotal.put("st", AppData.getInstance().getSt());
		GsonRequest<Resource.ResourceLisRequest> themeRequest=new GsonRequest<Resource.ResourceLisRequest>(ConstValue.REQUEST_RES_URL, Resource.ResourceLisRequest.class, null, new Response.Listener<Resource.ResourceLisRequest>() {
			@Override
			public void onResponse(Resource.ResourceLisRequest response) {
				isInLoading=false;
				// An end-page value of 0 means no more pages after this one.
				mIsEndPage = (response.getEndPage()==0);
				if(response.getCount()<=0){//show no content
					showNoContentStub();
				}else{//normal show
					mLockScreenInfos.clear();
					mLockScreenInfos.addAll(response.getResList());
					mDynamicScreenLockMoreAdapter.reLoadThemeResList(response.getResList());
					mDynamicScreenLockMoreAdapter.notifyDataSetChanged();
					mCurrentPage++;
					switchContent(SHOW_GRID);
				} 
			}
		}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					switchContent(SHOW_FAIL);
					mNetworkFailView.setClickable(true);
					isInLoading=false;
				}
			},
					themeMapTotal
					) ;
		// Tagged with the AppData instance, so cancelAll(mVolleyTag) in reset and onDestroyView
		// does not cancel this request.
		RequestManager.addRequest(themeRequest, AppData.getInstance());
	}

	@Override
	public void onDestroyView() {
		// Cancels pending next-page requests so their callbacks do not touch views after they are
		// torn down.
		RequestManager.cancelAll(mVolleyTag);
		super.onDestroyView();
	}
	
}
