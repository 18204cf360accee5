/*
 * Shows a paged grid of ring items and appends a further page from a Volley request each time the
 * user stops scrolling at the last item. One list, mRingInfos, is shared by the adapter, the saved
 * state, the request callbacks and a local broadcast that replaces its whole contents. The page
 * size is worked out from the screen and item sizes during view setup, and must be set before any
 * request, because the request's start index is built from it. The number of pages loaded and the
 * list are saved across recreation, and restored before the adapter is built.
 */
package com.lenovo.themecenter.ui;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.adapter.RingAdapter;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.model.RingList;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.util.OnlineUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class HottestRingMoreFragment extends Fragment {

    private static final int MSG_REFRESH_DATA = 0x1;

    /**
     * Number of pages appended so far. Together with mNumOfRequest it gives the start index of the
     * next request.
     */
    private int mCurrentPage = 0;

    private GridView mRingMoreGridView;

    private LinearLayout mFooterLayout;

    private LinearLayout mNetLoadingView; 

    private FrameLayout mNetworkFailView; 

    private Button mNetworkSettingButton; 

    private View mEntireView; 

    private ArrayList<RingList.RingItem> mRingInfos = new ArrayList<RingList.RingItem>(); 

    /**
     * Set while a page request is in flight, so further idle scrolls at the bottom do not send a
     * second request.
     */
    private boolean mIsLoadingMore = false; 

    /**
     * True once a response reports that the last page has been reached. After that, reaching the
     * bottom shows a toast instead of sending a request.
     */
    private boolean mIsEndPage = false; 

    private final int mOnePageNum = 21;

    /**
     * Codes for switchContent: 0 shows the grid, 1 the loading view and 2 the failure view.
     */
    private static final Integer SHOW_GRID = 0; 

    private static final Integer SHOW_LOADING = 1; 

    private static final Integer SHOW_FAIL = 2; 

    private RingAdapter mRingMoreAdapter ; 

    private String mChargeType ; 

    private boolean isInLoading = false ; 

    private int mCurrentSortChoice = 0;

    /**
     * Items asked for per request, computed by caculateNumOfReqest from the display size.
     */
    private int mNumOfRequest = 0; 

    private View mBottomView ; 

    private ImageView mShowCustom ; 

    private ActionBar mActionBar ;

    private Handler mSortingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reacts only to what == 2, whose obj must be an Integer sort choice. A choice equal
            // to the current one is ignored, so the loading view is not shown again.
            if (msg.what == 2) {
                final int sortChoice = (Integer)msg.obj;
                if (sortChoice != mCurrentSortChoice) {
                    mCurrentSortChoice = sortChoice;
                    switchContent(SHOW_LOADING);
                }
            }
        }
    };

    private BroadcastReceiver mReceiver;

    private Handler mRefreshHandler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_DATA) {
                // The broadcast payload replaces the list rather than adding to it. A null payload
                // only empties the list.
                mRingInfos.clear();
                RingList data = (RingList) msg.obj;
                if (data != null) {
                    mRingInfos.addAll(data.ringList);
                    // A new adapter is built over the same list object, so later appends in
                    // startDataLoading still reach it.
                    mRingMoreAdapter = new RingAdapter(MoreHottestFragmentActivity.mContext,mRingInfos);
                    mRingMoreGridView.setAdapter(mRingMoreAdapter);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mEntireView = inflater.inflate(
                R.layout.discovery_hottest_ring_more_layout, null);

        // A missing "pay_mode" reads as 0, which gives charge type "01". Any non-zero value gives
        // "02".
        int payMode = getArguments().getInt("pay_mode");
        if (payMode == 0) {
            mChargeType = "01";
        } else {
            mChargeType = "02";
        }

        initViews();

        // The "alreadyLoad" flag says whether "page" and "mThemeInfos" were saved. Both are read
        // only when it is true. The restored list replaces the field before the adapter wraps it.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("alreadyLoad")) {
                mCurrentPage = savedInstanceState.getInt("page");
                mRingInfos = (ArrayList<RingList.RingItem>) savedInstanceState
                        .getSerializable("mThemeInfos");
            }
        }
        mRingMoreAdapter = new RingAdapter(MoreHottestFragmentActivity.mContext,mRingInfos);
        mRingMoreGridView.setAdapter(mRingMoreAdapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_hottest_ring_changed");
        mReceiver = new LocalReceiver();
        // Registered here and unregistered in onDestroy. The two calls must use the same receiver
        // and the same context.
        LocalBroadcastManager.getInstance(
                MoreHottestFragmentActivity.mContext).registerReceiver(mReceiver,
                filter);

        switchContent(SHOW_LOADING);

        return mEntireView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty list saves only the false flag, so a recreated fragment starts again from page
        // 0 with an empty list.
        if (mRingInfos.size() != 0) {
            outState.putBoolean("alreadyLoad", true);
            outState.putInt("page", mCurrentPage);
            outState.putSerializable("mThemeInfos", mRingInfos);
        } else {
            outState.putBoolean("alreadyLoad", false);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        freeRes();
        LocalBroadcastManager.getInstance(
                MoreHottestFragmentActivity.mContext).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Drops the references to the inflated views so that the destroyed fragment no longer holds
     * the view tree.
     */
    private void freeRes() {
        if (mRingMoreGridView != null) {
            mRingMoreGridView = null;
        }

        if (mFooterLayout != null) {
            mFooterLayout = null;
        }

        if (mEntireView != null) {
            mEntireView = null;
        }
    }

    private void initViews() {
        mRingMoreGridView = (GridView) mEntireView
                .findViewById(R.id.discovery_hottest_ring_more);

        mFooterLayout = (LinearLayout) mEntireView
                .findViewById(R.id.footer_loading);

        mNetLoadingView = (LinearLayout) mEntireView
                .findViewById(R.id.net_loading_content);

        mNetworkFailView = (FrameLayout) mEntireView
                .findViewById(R.id.net_error_content);
        mNetworkFailView.setClickable(false);
        mNetworkFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the failure view is ignored while isInLoading is set. Otherwise it
                // switches to the loading view and makes the failure view unclickable again.
                if (!isInLoading) {
                    switchContent(SHOW_LOADING);
                    mNetworkFailView.setClickable(false);
                }
            }
        });
        mNetworkSettingButton = (Button) mEntireView
                .findViewById(R.id.error_button);
        mNetworkSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // The new-task flag lets the settings screen be started from a context that may
                // not be an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MoreHottestFragmentActivity.mContext.startActivity(i);
            }
        });

        mRingMoreGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView list, int state) {
                if(mNumOfRequest > mRingInfos.size()){
                    if(list.getLastVisiblePosition() == mRingInfos.size() - 1){
                    }
                }
                // More data is requested only when the grid comes to rest and several conditions
                // hold. The list must already hold at least one computed page, the last visible
                // position must be the last data index, and no request may be in flight. For
                // example, with 24 items the last visible position must be 23.
                if(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    if(mNumOfRequest <= mRingInfos.size()){
                        if(list.getLastVisiblePosition() == mRingInfos.size() - 1
                                && !mIsLoadingMore){
                            if (mIsEndPage) {
                                Toast.makeText(MoreHottestFragmentActivity.mContext,
                                        R.string.title_nomorecontent,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                turnOnFooterProgressBar();
                                startDataLoading();
                            }
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        if (mFooterLayout != null) {
            mFooterLayout.setVisibility(View.INVISIBLE);
        }
        // The page size is needed by the first request, so it is computed as part of view setup.
        caculateNumOfReqest();            
    }

    private void turnOnFooterProgressBar() {
        // The flag and the footer are set together, and the flag stops a repeated call from adding
        // a second footer.
        if (!mIsLoadingMore) {
            mIsLoadingMore = true; 
            mRingMoreAdapter.showFooter();
            mRingMoreAdapter.notifyDataSetChanged();
        }
    }

    private void turnOffFooterProgressBar() {
        // Clearing mIsLoadingMore here is what lets the next bottom scroll send a request. When
        // nothing was loading and no end page was seen, the footer is left as it is.
        if (mIsEndPage || mIsLoadingMore) { 
            mIsLoadingMore = false; 
            mRingMoreAdapter.closeFooter();
        }
    }

    /**
     * With integer division, for example a 1080×1920 display, 360 px columns and 480 px rows: 3
     * columns × (4 rows × 2) = 24 items per request. The result is about two screens of items.
     */
    public void caculateNumOfReqest(){
        int columnWidth = getResources().getDimensionPixelSize(
                R.dimen.discovery_font_image_width);
        int picHeight = getResources().getDimensionPixelSize(
                R.dimen.discovery_font_image_height);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        int numOfColumn = screenWidth / columnWidth;
        int numOfRow = screenHeight / picHeight;
        numOfRow *= 2;
        mNumOfRequest = numOfColumn * numOfRow;
    }

    /**
     * Returns how many empty cells the last grid row has. For example, with 3 columns, 7 items
     * gives 7 % 3 = 1, so 2 cells are free, while 6 items gives 0.
     */
    public int caculateGridViewCompletedNum(){
        int columnWidth = getResources().getDimensionPixelSize(
                R.dimen.discovery_font_image_width);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int numOfColumn = screenWidth / columnWidth;
        int numOfItems = mRingInfos.size();
        int itemLeft = numOfItems % numOfColumn;
        if(itemLeft != 0){
            int itemReadyToFill = numOfColumn - itemLeft;
            itemLeft = itemReadyToFill;
        }
        return itemLeft;
    }

    private void switchContent(Integer choice) {
        // The Integer is unboxed for the switch. Any value other than 0, 1 or 2 shows the failure
        // view, the same as case 2.
        switch (choice) {
        case 0:// grid
            mNetLoadingView.setVisibility(View.GONE);
            mNetworkFailView.setVisibility(View.GONE);
            mRingMoreGridView.setVisibility(View.VISIBLE);
            break;
        case 1:// loading
            mNetLoadingView.setVisibility(View.VISIBLE);
            mNetworkFailView.setVisibility(View.GONE);
            mRingMoreGridView.setVisibility(View.GONE);
            break;
        case 2:
            mNetLoadingView.setVisibility(View.GONE);
            mNetworkFailView.setVisibility(View.VISIBLE);
            mRingMoreGridView.setVisibility(View.GONE);
            break;
        default:
            mNetLoadingView.setVisibility(View.GONE);
            mNetworkFailView.setVisibility(View.VISIBLE);
            mRingMoreGridView.setVisibility(View.GONE);
            break;
        }
    }

    public String parseSortType(){
        // Choice 0 and any unknown choice map to "3", and choice 1 maps to "1".
        if(mCurrentSortChoice == 0){
            return "3";
        }else if(mCurrentSortChoice == 1){
                return "1";
        }
        return "3" ;
    }

    private void startDataLoading() {
        Map<String, String> params = new RequestParams();
        // The start index "si" is one-based. For example, page 2 with 24 items per request gives 2
        // × 24 + 1 = 49.
        int startPos = mCurrentPage * mNumOfRequest + 1;

        params.put("sessionId", OnlineUtils.getSessionId(MoreHottestFragmentActivity.mContext));
        params.put("si", String.valueOf(startPos));
        params.put("count", String.valueOf(mNumOfRequest));
        params.put("orderType", "3");
        params.put("st", AppData.getInstance().getSt());

        GsonRequest<RingList> themeRequest = new GsonRequest<RingList>(
                ConstValue.REQUEST_RING_LIST, RingList.class,
                null, new Response.Listener<RingList>() { 
                    @Override
                    public void onResponse(RingList response) {
                        // A response whose endPage is 0 marks the last page, even when it still
                        // carries items.
                        mIsEndPage = (response.endPage == 0);
                        // Only a response with items advances mCurrentPage. An empty response
                        // leaves the page count as it is, so the same start index is asked for
                        // again.
                        if(response.count > 0){
                            turnOffFooterProgressBar();
                            // The items go both into the shared list and into the adapter's own
                            // parsing, and the grid is then redrawn.
                            mRingInfos.addAll(response.ringList);
                            mRingMoreAdapter.parseRingList(response.ringList);
                            mRingMoreAdapter.notifyDataSetChanged();
                            mCurrentPage ++;
                        }else{
                            Toast.makeText(MoreHottestFragmentActivity.mContext,
                                    R.string.title_nomorecontent,
                                    Toast.LENGTH_SHORT).show();
                            turnOffFooterProgressBar();
                            mRingMoreAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request leaves the page count unchanged, so the next bottom
                        // scroll retries the same page.
                        Toast.makeText(MoreHottestFragmentActivity.mContext,
                                R.string.loading_failed,
                                Toast.LENGTH_SHORT).show();
                        turnOffFooterProgressBar();
                        mRingMoreAdapter.notifyDataSetChanged();
                    }
                }, params);
        RequestManager.addRequest(themeRequest, AppData.getInstance());
    }


    /**
     * Forwards the changed list through mRefreshHandler, so the list and the adapter are changed
     * on that handler's thread. The extra must be a RingList, because the handler casts it.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Serializable data = intent
                    .getSerializableExtra("extra_changed_data");
            Message msg = Message.obtain(mRefreshHandler);
            msg.what = MSG_REFRESH_DATA;
            msg.obj = data;
            msg.sendToTarget();
        };
    }
}
