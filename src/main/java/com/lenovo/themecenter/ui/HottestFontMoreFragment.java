/*
 * Shows a grid of server resources requested with resTypeId 9: one screen-sized batch first, then
 * more batches as the user scrolls. onCreateView reads the pay mode and sort choice from the
 * arguments, sizes a batch from the screen and calls startFirstDataLoading. That response fills
 * mFontInfos and swaps the loading view for the grid, the failure view or the empty stub.
 * Afterwards the scroll listener prefetches the next batch into loadingCache once position
 * realHalfPos becomes the last visible item, and appends it when the user reaches the bottom;
 * halfWayLoadingStatus, mIsLoadingMore and mIsEndPage coordinate these steps. A sort change or a
 * local broadcast can replace the list, and mLoadGeneration makes prefetch responses from before a
 * reset be dropped.
 */
package com.lenovo.themecenter.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.adapter.FontAdapter;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.model.Resource.ResourceLisRequest;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.util.OnlineUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class HottestFontMoreFragment extends Fragment {
    private GridView mFontMoreGridView;
    private FontAdapter mFontMoreAdapter;
    /**
     * Number of batches already appended; the next request starts at the 1-based item
     * mCurrentPage*mNumOfRequest+1.
     */
    private int mCurrentPage = 0;
    /**
     * Items bound to the grid. They are saved across rotation and cleared on each sort change or
     * broadcast refresh.
     */
    private ArrayList<Resource> mFontInfos = new ArrayList<Resource>();
    /**
     * True while the footer spinner is up after the user reached the bottom; a prefetch response
     * arriving while it is true is appended at once.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set once a batch comes back shorter than mNumOfRequest or empty. It stops midpoint
     * prefetching, and with an empty cache the bottom scroll shows the no-more footer instead.
     */
    private boolean mIsEndPage = false;
    /**
     * True only while the first-page request is in flight; a tap on the failure view is ignored
     * meanwhile.
     */
    private boolean isInLoading = false;
    private String mChargeType;
    private int mCurrentSortChoice = 0;
    private View mEntireView;
    private ViewStub  mStub;
    private RelativeLayout emptyLayout;

    private LinearLayout mFooterLayout;
    private LinearLayout mNetLoadingView;
    private FrameLayout mNetworkFailView;
    private Button mNetworkSettingButton;

    private Boolean isFreeRes=false;

    /**
     * States of the next-batch prefetch held in halfWayLoadingStatus. LOADING means the request is
     * in flight, FINISHED that its result sits in loadingCache, NOT_START that a new request may
     * be sent, and FINISHED_BUT_EMPTY that an empty batch ended the list.
     */
    private static final int HALF_WAY_LOADING = 0;
    private static final int HALF_WAY_LOAD_FINISHED = 1;
    private static final int HALF_WAY_LOAD_NOT_START = 2;
    private static final int HALF_WAY_LOAD_FINISHED_BUT_EMPTY = 3;
    private static final int HALF_WAY_LOAD_FINISHED_BUT_ENDPAGE = 4;


    private static final int MSG_REFRESH_DATA=0x1;

    //上半部分中间位置
    private int realHalfPos;

    //按屏幕尺寸计算
    private int mNumOfRequest = 0;
    /**
     * Holds a prefetched batch until the user reaches the bottom; emptied when it is appended and
     * on reset.
     */
    private ArrayList<Resource> loadingCache = new ArrayList<Resource>();
    private int halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
    /**
     * Each prefetch captures this value, and its callbacks act only if it is still unchanged. A
     * response for the old sort order therefore cannot land in the new list.
     */
    private int mLoadGeneration = 0;

    private Object mVolleyTag = new Object();

    /**
     * Operators for switchContent, which matches them by their unboxed values 0, 1 and 2.
     */
    private static final Integer SHOW_GRID = 0;
    private static final Integer SHOW_LOADING = 1;
    private static final Integer SHOW_FAIL = 2;

    private BroadcastReceiver mReceiver;

    /**
     * Puts paging back to its starting state before a reload. Bumping the generation makes
     * prefetch callbacks still in flight discard their results. caculateNumOfReqest then
     * recomputes the batch size and replaces the -1 set for realHalfPos, and a new adapter is
     * bound over the emptied list.
     */
    public void resetDataBeforeRefresh(){
        mIsLoadingMore = false;
        mIsEndPage = false;
        isInLoading = false;
        mLoadGeneration++;
        loadingCache.clear();
        realHalfPos=-1;
        halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
        mFontInfos.clear();
        mFontMoreAdapter = null;
        caculateNumOfReqest();
        mFontMoreAdapter = new FontAdapter(MoreHottestFragmentActivity.mContext,mFontInfos);
        mFontMoreGridView.setAdapter(mFontMoreAdapter);
    }

    /**
     * Message what 2 carries the chosen sort index as an Integer in obj. An unchanged choice is
     * ignored; otherwise the list is reset and the first page is requested again in the new order.
     */
    private Handler mSortingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                int tempChoosedSorting = (int) msg.obj;

                if (tempChoosedSorting != mCurrentSortChoice) {
                    mCurrentSortChoice = tempChoosedSorting;
                    resetDataBeforeRefresh();
                    switchContent(SHOW_LOADING);
                    startFirstDataLoading();
                }
            }
        }
    };

    public Handler getSortingHandler() {
        return mSortingHandler;
    }
    /**
     * Any broadcast, apart from one with a null payload, replaces the shown list with the payload
     * and binds a fresh adapter over it.
     */
    private Handler mRefreshHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_REFRESH_DATA){
                // The list is emptied before the null check, so a null payload still clears
                // mFontInfos; only a non-null payload binds a new adapter over the new items.
                mFontInfos.clear();
                ResourceLisRequest dataList= (ResourceLisRequest) msg.obj;
                if(dataList!=null){
                    mFontInfos.addAll(dataList.getResList());
                    mFontMoreAdapter = new FontAdapter(MoreHottestFragmentActivity.mContext,mFontInfos);
                    mFontMoreGridView.setAdapter(mFontMoreAdapter);
                }
            }
        }
    };

    public int getCurrentSortingChoice() {
        return mCurrentSortChoice;
    }

    public boolean getIsLoading() {
        return isInLoading;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        mEntireView = inflater.inflate(R.layout.discovery_hottest_font_more_layout, null);
        // Pay mode 0 maps to charge type "01" and any other value to "02"; the string is sent as
        // chargeType on every request.
        int payMode = getArguments().getInt(HottestMoreFragmentFactory.PAY_MODE_STRING);

        if (payMode == 0) {
            mChargeType = "01";
        } else {
            mChargeType = "02";
        }

        int sortingMethod = getArguments().getInt(HottestMoreFragmentFactory.SORTING_METHOD_STRING);
        mCurrentSortChoice =sortingMethod;

        initViews();
        // The restored list and page are bound below, but startFirstDataLoading then sets the page
        // back to 0 and replaces the list when its response arrives.
        if (savedInstanceState != null) {
            //屏幕旋转恢复
            if (savedInstanceState.getBoolean("alreadyLoad")) {
                mCurrentPage =savedInstanceState.getInt("page");
                mFontInfos=(ArrayList<Resource>) savedInstanceState.getSerializable("mThemeInfos");
            }
        }

        mFontMoreAdapter = new FontAdapter(MoreHottestFragmentActivity.mContext,mFontInfos);
        mFontMoreGridView.setAdapter(mFontMoreAdapter);

        // Broadcasts with this action feed their payload to mRefreshHandler through LocalReceiver;
        // onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_hottest_font_changed");
        mReceiver = new LocalReceiver();
        LocalBroadcastManager.getInstance(MoreHottestFragmentActivity.mContext)
                .registerReceiver(mReceiver, filter);

        // The loading view stays up until the first-page callback switches to the grid, the
        // failure view or the empty stub.
        switchContent(SHOW_LOADING);
        startFirstDataLoading();
        return mEntireView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-empty list is saved. An empty one records alreadyLoad as false, so
        // onCreateView skips the restore.
        if (mFontInfos.size() != 0) {
            outState.putBoolean("alreadyLoad", true);
            outState.putInt("page", mCurrentPage);
            outState.putSerializable("mThemeInfos", mFontInfos);
        } else {
            outState.putBoolean("alreadyLoad", false);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        freeRes();  //释放视图引用
        LocalBroadcastManager.getInstance(MoreHottestFragmentActivity.mContext).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Drops the grid, footer and root view references and sets isFreeRes. All four network
     * callbacks check that flag first, so a response arriving after onDestroy changes nothing.
     */
    private void freeRes() {
        if (mFontMoreGridView != null) {
            mFontMoreGridView = null;
        }
        if (mFooterLayout != null) {
            mFooterLayout = null;
        }
        if (mEntireView != null) {
            mEntireView = null;
        }
        isFreeRes = true;

    }

    /**
     * Needs mEntireView inflated first. It looks up the grid, footer and state views, wires the
     * retry and Wi-Fi settings clicks and the paging scroll listener, and finally sizes a batch.
     */
    private void initViews() {
        mFontMoreGridView = (GridView) mEntireView
                .findViewById(R.id.discovery_hottestfont_more);
        mFooterLayout = (LinearLayout) mEntireView.findViewById(R.id.hottest_font_footer);

        mNetLoadingView = (LinearLayout) mEntireView
                .findViewById(R.id.net_loading_content);
        mNetworkFailView = (FrameLayout) mEntireView
                .findViewById(R.id.net_error_content);
        // Clickable only after a first-page failure. A tap retries the request unless one is
        // already in flight.
        mNetworkFailView.setClickable(false);
        mNetworkFailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!isInLoading){
                    switchContent(SHOW_LOADING);
                    mNetworkFailView.setClickable(false);
                    startFirstDataLoading();
                }
            }
        });
        mNetworkSettingButton = (Button) mEntireView
                .findViewById(R.id.error_button);
        mNetworkSettingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MoreHottestFragmentActivity.mContext.startActivity(intent);
            }
        });

        mFontMoreGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //footer选项
                if(mNumOfRequest > mFontInfos.size()&&
                        view.getLastVisiblePosition()== mFontInfos.size()-1){

                    // The list is shorter than one batch, so the first page already ended;
                    // reaching its last item just shows the no-more footer.
                    mFontMoreAdapter.showNoMoreCotent();
                    mFontMoreAdapter.notifyDataSetChanged();
                }

                //滑到底部时加载
                if (scrollState == SCROLL_STATE_IDLE
                        && mNumOfRequest <=mFontInfos.size()
                        && view.getLastVisiblePosition() == mFontInfos.size()-1
                        && !mIsLoadingMore) {

                    // Runs at rest on the last item of a list at least one batch long, with no
                    // spinner up. An ended list with nothing cached shows no-more; otherwise the
                    // spinner goes up and the cached or pending batch is used.
                    if (mIsEndPage && loadingCache.size()==0) {
                        mFontMoreAdapter.showNoMoreCotent();
                        mFontMoreAdapter.notifyDataSetChanged();

                    } else {
                        turnOnFooterProgressBar();
                        // FINISHED appends the cache now. NOT_START sends the request, whose
                        // response appends because mIsLoadingMore is now set. LOADING waits for
                        // the pending response to do the same, and FINISHED_BUT_EMPTY does
                        // nothing.
                        if (halfWayLoadingStatus== HALF_WAY_LOAD_FINISHED) {
                            addValidDataToBottom();
                        } else if(halfWayLoadingStatus== HALF_WAY_LOAD_NOT_START){
                            startDataLoading();
                        }else if(halfWayLoadingStatus== HALF_WAY_LOADING){
                            //正在加载中，等待回调显示数据

                        }
                    }
                }

                //中间开始请求
                if (mNumOfRequest <=mFontInfos.size()
                        && view.getLastVisiblePosition() == realHalfPos
                        && (scrollState == 2 || scrollState == 1 || scrollState == 0)
                        && halfWayLoadingStatus== HALF_WAY_LOAD_NOT_START
                        && !mIsEndPage) {

                    // Prefetch: once realHalfPos becomes the last visible position in a list at
                    // least one batch long, the next batch is requested ahead of the bottom, but
                    // only if none is pending and the list has not ended. With 24-item batches the
                    // first trigger is position 11.
                    startDataLoading();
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
        caculateNumOfReqest();   //根据屏幕尺寸计算item个数
    }

    //打开或关闭进度条
    private void turnOnFooterProgressBar() {
        // The guard makes repeated calls harmless; the flag also tells a prefetch response to
        // append immediately.
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            mFontMoreAdapter.showFooter();
            mFontMoreAdapter.notifyDataSetChanged();
        }
    }

    private void turnOffFooterProgressBar() {
        // Does not notify the adapter; each caller calls notifyDataSetChanged itself afterwards.
        if (mIsEndPage || mIsLoadingMore) {
            mIsLoadingMore = false;
            mFontMoreAdapter.closeFooter();
        }
    }

    /**
     * Moves the prefetched batch into the grid, or ends the list when the prefetch brought
     * nothing. It is called either from the bottom scroll or from the prefetch callback while the
     * spinner is up.
     */
    public void addValidDataToBottom(){
        if(loadingCache.size()>0){
            // A batch shorter than mNumOfRequest is the last one, for example 10 items against 24.
            if(loadingCache.size()>0 && loadingCache.size()<mNumOfRequest){
                mIsEndPage = true;
            }
            turnOffFooterProgressBar();
            // Midpoint of the new batch in whole-list positions: 24 items shown plus a 24-item
            // cache gives 24 + 23/2 = 35.
            realHalfPos = mFontInfos.size()+(loadingCache.size()-1)/2;
            mFontInfos.addAll(loadingCache);
            mFontMoreAdapter.parseThemeResList(loadingCache);

            mFontMoreAdapter.notifyDataSetChanged();
            mCurrentPage++;
            loadingCache.clear();
            halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
        }else{
            // An empty cache means the server returned nothing more. FINISHED_BUT_EMPTY together
            // with mIsEndPage keeps the prefetch from firing again.
            mIsEndPage = true;
            turnOffFooterProgressBar();
            mFontMoreAdapter.showNoMoreCotent();
            mFontMoreAdapter.notifyDataSetChanged();
            halfWayLoadingStatus = HALF_WAY_LOAD_FINISHED_BUT_EMPTY;
        }

    }

    @Override
    public void onDestroyView() {
        RequestManager.cancelAll(mVolleyTag);
        super.onDestroyView();
    }

    //根据屏幕尺寸计算item个数
    public void caculateNumOfReqest() {
        Resources res = getResources();
        int imageWidth = res.getDimensionPixelSize(R.dimen.discovery_font_image_width);
        int imageHeight = res.getDimensionPixelSize(R.dimen.discovery_font_image_height);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidths = display.getWidth();
        int screenHeights = display.getHeight();

        int columnNum = screenWidths/imageWidth;
        int rowNum = screenHeights/imageHeight;

        rowNum = rowNum*2;   //加载两屏的行数

        mNumOfRequest = columnNum*rowNum;
        realHalfPos = (mNumOfRequest -1)/ 2;
    }

    /**
     * Forwards the extra_changed_data payload, which may be null, to mRefreshHandler as
     * MSG_REFRESH_DATA so the list change runs in that handler.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Serializable dataList=intent.getSerializableExtra("extra_changed_data");
            Message msg= Message.obtain(mRefreshHandler);
            msg.what=MSG_REFRESH_DATA;
            msg.obj=dataList;
            msg.sendToTarget();
        }
    }

    //页面的切换控制
    private void switchContent(Integer operator) {
        // Returns without change once freeRes has nulled the grid. Any operator other than 0, 1 or
        // 2 shows the failure view, the same as 2.
        if (mNetLoadingView == null || mNetworkFailView == null
                || mFontMoreGridView == null) {
            return;
        }
        switch (operator) {
        case 0: // grid
            mNetLoadingView.setVisibility(View.GONE);
            mNetworkFailView.setVisibility(View.GONE);
            mFontMoreGridView.setVisibility(View.VISIBLE);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            break;
        case 1: // loading
            mNetLoadingView.setVisibility(View.VISIBLE);
            mNetworkFailView.setVisibility(View.GONE);
            mFontMoreGridView.setVisibility(View.GONE);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            break;
        case 2: // no network
            mNetLoadingView.setVisibility(View.GONE);
            mNetworkFailView.setVisibility(View.VISIBLE);
            mFontMoreGridView.setVisibility(View.GONE);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            break;
        default:
            mNetLoadingView.setVisibility(View.GONE);
            mNetworkFailView.setVisibility(View.VISIBLE);
            mFontMoreGridView.setVisibility(View.GONE);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * The ViewStub is inflated only on the first call, and its root android.R.id.empty is kept in
     * emptyLayout for later calls to show. Returns early if the root view was released.
     */
    public void showNoContentStub() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            if (mEntireView == null) {
                return;
            }
            mStub = (ViewStub) mEntireView.findViewById(R.id.hottest_theme_no_content);
            mStub.inflate();
            emptyLayout = (RelativeLayout) mEntireView.findViewById(android.R.id.empty);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        mNetLoadingView.setVisibility(View.GONE);
        mNetworkFailView.setVisibility(View.GONE);
        mFontMoreGridView.setVisibility(View.GONE);
    }


    /**
     * Choice 1 maps to "1"; choice 0 and any other value map to "3".
     */
    public String parseSortType() {
        if(mCurrentSortChoice == 0){
            return "3";
        }else if(mCurrentSortChoice == 1 ){
            return "1";
        }else {
            return "3";
        }
    }

    /**
     * Requests the batch after the shown items and marks the prefetch LOADING, so neither scroll
     * trigger sends a second request. The generation is captured so both callbacks ignore results
     * after a reset.
     */
    private void startDataLoading(){
        halfWayLoadingStatus = HALF_WAY_LOADING;
        final int generation = mLoadGeneration;
        Map<String, String> themeMapTotal =new RequestParams();
        // 1-based start index: page 2 with 24-item batches gives si = 2*24+1 = 49.
        int startPos=mCurrentPage* mNumOfRequest +1;
        themeMapTotal.put("resTypeId", "9");
        themeMapTotal.put("sessionId",
                OnlineUtils.getSessionId(MoreHottestFragmentActivity.mContext));
        themeMapTotal.put("si", String.valueOf(startPos));
        themeMapTotal.put("count", String.valueOf(mNumOfRequest));
        themeMapTotal.put("orderType", parseSortType());
        themeMapTotal.put("chargeType", mChargeType);

        themeMapTotal.put("tempId",
                OnlineUtils.getTemplateJsonString(Integer.parseInt("9")));
        themeMapTotal.put("st", AppData.getInstance().getSt());

        GsonRequest<ResourceLisRequest> themeRequest = new GsonRequest<ResourceLisRequest>(ConstValue.REQUEST_RES_URL,
                ResourceLisRequest.class,
                null, new Listener<ResourceLisRequest>() {
            @Override
            public void onResponse(ResourceLisRequest response) {
                if(!isFreeRes && generation == mLoadGeneration){
                    halfWayLoadingStatus = HALF_WAY_LOAD_FINISHED;
                    // A null or empty response still marks the prefetch FINISHED with an empty
                    // cache, which addValidDataToBottom treats as the end of the list.
                    if(response != null && response.getResList().size()>0) {
                        loadingCache.addAll(response.getResList());
                    }
                    //显示footer时，加载完成就直接显示数据
                    if(mIsLoadingMore){
                        addValidDataToBottom();
                    }

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Either way the status returns to NOT_START so the next midpoint or bottom scroll
                // retries; only a visible spinner is taken down with a toast.
                if(!isFreeRes && generation == mLoadGeneration) {
                    if (mIsLoadingMore) { //上拉到底后，加载失败
                        turnOffFooterProgressBar();
                        mFontMoreAdapter.notifyDataSetChanged();
                        Toast.makeText(MoreHottestFragmentActivity.mContext, "加载失败", 1).show();
                        halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
                    } else { //半中，加载失败，则重置标志位，等待下次连网，或上拉到底请求
                        halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
                    }
                }
            }
        }, themeMapTotal);
        RequestManager.addRequest(themeRequest, AppData.getInstance());
    }

    /**
     * Requests the first batch from si 1, then replaces the whole list with the result and shows
     * the grid. Its callbacks check only isFreeRes, and isInLoading blocks a second retry while
     * the request is pending.
     */
    private void startFirstDataLoading(){

        Map<String, String> themeMapTotal=new RequestParams();
        mCurrentPage =0;
        int startPos=mCurrentPage* mNumOfRequest +1;
        isInLoading = true;
        themeMapTotal.put("resTypeId", "9");
        themeMapTotal.put("sessionId",
                OnlineUtils.getSessionId(MoreHottestFragmentActivity.mContext));
        themeMapTotal.put("si", String.valueOf(startPos));
        themeMapTotal.put("count", String.valueOf(mNumOfRequest));
        themeMapTotal.put("orderType", parseSortType());
        themeMapTotal.put("chargeType", mChargeType);
        themeMapTotal.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt("9")));
        themeMapTotal.put("st", AppData.getInstance().getSt());
        GsonRequest<ResourceLisRequest> themeRequest = new GsonRequest<ResourceLisRequest>(
                ConstValue.REQUEST_RES_URL, ResourceLisRequest.class, null,
                new Listener<ResourceLisRequest>() {
                    @Override
                    public void onResponse(ResourceLisRequest response) {
                        if(!isFreeRes) {
                            isInLoading = false;
                            // A first page shorter than a batch marks the end at once, so the
                            // scroll listener never asks for a second page.
                            if (response.getResList().size() < mNumOfRequest) {
                                mIsEndPage = true;
                            }
                            // A count at or below zero shows the empty stub and leaves the list as
                            // it was.
                            if (response.getCount() <= 0) {
                                showNoContentStub();
                            } else {
                                mFontInfos.clear();
                                mFontInfos.addAll(response.getResList());
                                mFontMoreAdapter.reLoadThemeResList(response.getResList());
                                mFontMoreAdapter.notifyDataSetChanged();
                                // Page becomes 1, so the next prefetch starts at mNumOfRequest+1.
                                mCurrentPage++;
                                switchContent(SHOW_GRID);
                            }
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(!isFreeRes) {
                    // The failure view becomes clickable so a tap can retry this request.
                    switchContent(SHOW_FAIL);
                    mNetworkFailView.setClickable(true);
                    isInLoading = false;
                }
            }
        }, themeMapTotal);
        RequestManager.addRequest(themeRequest, AppData.getInstance());
    }

}
