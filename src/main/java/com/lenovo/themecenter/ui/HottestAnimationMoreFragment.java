/*
 * Shows a paged grid of downloadable resources, loaded with Volley GsonRequests and sorted and
 * filtered by fragment arguments. The first request fills the grid and switches the screen between
 * loading, failure, grid and empty views. When scrolling reaches the middle of the loaded data,
 * the next page is prefetched into loadingCache, and it is appended once the user reaches the last
 * item. halfWayLoadingStatus and mLoadGeneration coordinate the prefetch with re-sorting. A local
 * broadcast or a sort message from the host replaces the list.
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

public class HottestAnimationMoreFragment extends Fragment {
    /**
     * Values passed to switchContent, which switches on the literal cases 0, 1 and 2.
     */
    private static final Integer SHOW_GRID = 0;
    private static final Integer SHOW_LOADING = 1;
    private static final Integer SHOW_FAIL = 2;
    /**
     * States of the prefetch request, kept in halfWayLoadingStatus. Only HALF_WAY_LOAD_NOT_START
     * lets a new prefetch begin.
     */
    private static final int HALF_WAY_LOADING = 0;
    private static final int HALF_WAY_LOAD_FINISHED = 1;
    private static final int HALF_WAY_LOAD_NOT_START = 2;
    private static final int HALF_WAY_LOAD_FINISHED_BUT_EMPTY = 3;
    private static final int HALF_WAY_LOAD_FINISHED_BUT_ENDPAGE = 4;

    private View mEntireView;
    private GridView mAnimationMoreGridView;
    private CommonThemeAdapter mAnimationMoreAdapter;
    /**
     * Number of pages already shown; startDataLoading uses it to compute the 1-based start index
     * "si" of the next page.
     */
    private int mCurrentPage = 0;
    private ArrayList<Resource> mAnimationInfos = new ArrayList<Resource>();
    private LinearLayout mFooterLayout;
    /**
     * True while the footer progress bar is shown, meaning the user is at the bottom waiting for
     * the next page.
     */
    private boolean mIsLoadingMore = false;
    private boolean mIsEndPage = false;
    /**
     * True while the first-page request is in flight; the failure view's retry click is ignored
     * until it clears.
     */
    private boolean isInLoading = false;
    private int mCurrentSortChoice = 0;
    /**
     * Page size: how many items each request asks for, set by caculateNumOfReqest from the screen
     * size.
     */
    private int mNumOfRequest = 0;

    private BroadcastReceiver mReceiver;
    private LinearLayout mNetLoadingView;
    private FrameLayout mNetworkFailView;
    private Button mNetworkSettingButton;

    private static final int MSG_REFRESH_DATA = 1;

    /**
     * Items from a finished prefetch, held until the user scrolls to the bottom and
     * addValidDataToBottom appends them.
     */
    private ArrayList<Resource> loadingCache = new ArrayList<Resource>();
    private int halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
    /**
     * Each startDataLoading callback captures this value and drops its response if
     * resetDataBeforeRefresh has bumped it since the request was sent.
     */
    private int mLoadGeneration = 0;

    private ViewStub mStub;
    private RelativeLayout emptyLayout;

    /**
     * Grid position that, once it is the last visible item, triggers a prefetch of the next page.
     */
    private int realHalfPos;

    private Object mVolleyTag = new Object();

    public Handler getSortingHandler() {
        return mSortingHandler;
    }

    public int getCurrentSortingChoice() {
        return mCurrentSortChoice;
    }

    public boolean getIsLoading() {
        return isInLoading;
    }

    /**
     * Handles what == 2 with an Integer sort choice in obj. A different choice clears all paging
     * state and reloads page one; the same choice is ignored.
     */
    private Handler mSortingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                int sortChoice = (Integer) msg.obj;
                if (sortChoice != mCurrentSortChoice) {
                    mCurrentSortChoice = sortChoice;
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
     * Receives lists forwarded by LocalReceiver. It clears the old list, adopts the received list
     * and builds a fresh adapter; a null payload leaves the grid unchanged.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH_DATA:
                Resource.ResourceLisRequest request = (Resource.ResourceLisRequest) msg.obj;
                if (request != null) {
                    mAnimationInfos.clear();
                    mAnimationInfos = request.getResList();
                    mAnimationMoreAdapter = new CommonThemeAdapter(MoreHottestFragmentActivity.mContext, mAnimationInfos, "themesuite");
                    mAnimationMoreGridView.setAdapter(mAnimationMoreAdapter);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Called before a reload with a new sort order. Bumping mLoadGeneration makes any in-flight
     * prefetch callback return early, so its stale items never reach loadingCache.
     * caculateNumOfReqest then resets the page size and realHalfPos for a first page.
     */
    public void resetDataBeforeRefresh() {
        mIsLoadingMore = false;
        mIsEndPage = false;
        isInLoading = false;

        loadingCache.clear();
        realHalfPos = -1;
        mLoadGeneration++;
        halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;

        mAnimationInfos.clear();
        mAnimationMoreAdapter = null;
        caculateNumOfReqest();
        mAnimationMoreAdapter = new CommonThemeAdapter(MoreHottestFragmentActivity.mContext, mAnimationInfos, "bootshut");
        mAnimationMoreGridView.setAdapter(mAnimationMoreAdapter);
    }

    private String mChargeType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Argument pay_mode 0 selects charge type "01"; any other value selects "02". Both are
        // sent with every request.
        mEntireView = inflater.inflate(R.layout.discovery_hottest_animation_more_layout, null);
        int payMode = getArguments().getInt("pay_mode");
        int sortingMethod = getArguments().getInt("sorting_method");
        mCurrentSortChoice = sortingMethod;
        if (payMode == 0) {
            mChargeType = "01";
        } else {
            mChargeType = "02";
        }
        initViews();

        // A restored list and page are shown at first, but startFirstDataLoading below still
        // resets the page to 0 and replaces the list when its response arrives.
        if ((savedInstanceState != null) && (savedInstanceState.getBoolean("alreadyLoad"))) {
            mCurrentPage = savedInstanceState.getInt("page");
            mAnimationInfos = (ArrayList<Resource>) savedInstanceState.getSerializable("mAnimationInfos");
        }

        mAnimationMoreAdapter = new CommonThemeAdapter(MoreHottestFragmentActivity.mContext, mAnimationInfos, "bootshut");
        mAnimationMoreGridView.setAdapter(mAnimationMoreAdapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_hottest_themesuite_changed");
        mReceiver = new LocalReceiver();
        // Registered with the same context used to unregister in onDestroy.
        LocalBroadcastManager.getInstance(MoreHottestFragmentActivity.mContext).registerReceiver(mReceiver, filter);
        switchContent(SHOW_LOADING);
        startFirstDataLoading();
        return mEntireView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list and page only when something has loaded; otherwise it stores alreadyLoad
        // false so a restore starts empty.
        if ((mAnimationInfos.size() == 0) || (mAnimationInfos.size() == 0)) {
            outState.putBoolean("alreadyLoad", false);
        } else {
            outState.putBoolean("alreadyLoad", true);
            outState.putInt("page", mCurrentPage);
            outState.putSerializable("mAnimationInfos", mAnimationInfos);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Drops the view references first, so later switchContent calls become no-ops because
        // their null check fails.
        freeRes();
        LocalBroadcastManager.getInstance(MoreHottestFragmentActivity.mContext).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void freeRes() {
        if (mAnimationMoreGridView != null) {
            mAnimationMoreGridView = null;
        }
        if (mEntireView != null) {
            mEntireView = null;
        }
        if (mFooterLayout != null) {
            mFooterLayout = null;
        }
    }

    private void initViews() {
        mAnimationMoreGridView = (GridView) mEntireView.findViewById(R.id.discovery_hottestanimation_more);
        mFooterLayout = (LinearLayout) mEntireView.findViewById(R.id.hottest_animation_footer);
        mNetLoadingView = (LinearLayout) mEntireView.findViewById(R.id.net_loading_content);
        mNetworkFailView = (FrameLayout) mEntireView.findViewById(R.id.net_error_content);
        // Made clickable only after a first-load failure; a click retries the first page unless a
        // load is already running.
        mNetworkFailView.setClickable(false);
        mNetworkFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInLoading) {
                    switchContent(SHOW_LOADING);
                    mNetworkFailView.setClickable(false);
                    startFirstDataLoading();
                }
            }
        });
        mNetworkSettingButton = (Button) mEntireView.findViewById(R.id.error_button);
        mNetworkSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MoreHottestFragmentActivity.mContext.startActivity(settingsIntent);
            }
        });

        mAnimationMoreGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // The first page returned fewer items than one request, so there is
                        // nothing more to fetch. Reaching the last item only shows the no-more
                        // footer.
                        if ((mNumOfRequest > mAnimationInfos.size())
                                && (view.getLastVisiblePosition() == mAnimationInfos.size() - 1)) {
                            mAnimationMoreAdapter.showNoMoreCotent();
                            mAnimationMoreAdapter.notifyDataSetChanged();
                        }
                        // Bottom reached while idle with at least one full page loaded and no
                        // footer already spinning.
                        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (mNumOfRequest <= mAnimationInfos.size())
                                && (view.getLastVisiblePosition() == mAnimationInfos.size() - 1) && !mIsLoadingMore) {
                            // The last page has been appended and nothing is cached, so only the
                            // no-more footer is shown.
                            if (mIsEndPage && loadingCache.size() == 0) {
                                mAnimationMoreAdapter.showNoMoreCotent();
                                mAnimationMoreAdapter.notifyDataSetChanged();
                            } else {
                                // The footer sets mIsLoadingMore, which makes a pending or newly
                                // started prefetch append its items as soon as its response
                                // arrives.
                                turnOnFooterProgressBar();

                                if (halfWayLoadingStatus == HALF_WAY_LOAD_FINISHED) {
                                    addValidDataToBottom();
                                } else {
                                    if (halfWayLoadingStatus == HALF_WAY_LOAD_NOT_START) {
                                        startDataLoading();
                                    }
                                    // A prefetch is already in flight; its onResponse will call
                                    // addValidDataToBottom because mIsLoadingMore is now true.
                                    if (halfWayLoadingStatus == HALF_WAY_LOADING) {

                                    }
                                }

                            }
                        }
                        // Prefetch the next page once the middle of the current page becomes visible
                        if ((mNumOfRequest <= mAnimationInfos.size())
                                && (view.getLastVisiblePosition() == realHalfPos)
                                && ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                                        || (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) || (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE))
                                && (halfWayLoadingStatus == HALF_WAY_LOAD_NOT_START) && !mIsEndPage) {
                            startDataLoading();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
        if (mFooterLayout != null) {
            mFooterLayout.setVisibility(View.INVISIBLE);
        }
        caculateNumOfReqest();
    }

    /**
     * Sets the waiting flag only once and refreshes the adapter so the footer appears.
     */
    private void turnOnFooterProgressBar() {
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            mAnimationMoreAdapter.showFooter();
            mAnimationMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the footer without notifying the adapter; each caller calls notifyDataSetChanged
     * afterwards.
     */
    private void turnOffFooterProgressBar() {
        if (mIsEndPage || mIsLoadingMore) {
            mIsLoadingMore = false;
            mAnimationMoreAdapter.closeFooter();
        }
    }

    /**
     * Sizes a request to two screens of cells. For example, a 1080x1920 screen with 320x480 cells
     * gives 3 columns and 4 rows, doubled to 8. That makes 24 items per request and realHalfPos
     * (24-1)/2 = 11.
     */
    public void caculateNumOfReqest() {
        int columnWidth = getResources().getDimensionPixelSize(R.dimen.discovery_theme_image_width);
        int picHeight = getResources().getDimensionPixelSize(R.dimen.discovery_theme_image_height);
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        @SuppressWarnings("deprecation")
        int screenWidth = display.getWidth();
        @SuppressWarnings("deprecation")
        int screenHeight = display.getHeight();
        int numOfColumn = screenWidth / columnWidth;
        int numOfRow = screenHeight / picHeight;

        numOfRow = 2 * numOfRow;
        mNumOfRequest = numOfColumn * numOfRow;
        realHalfPos = (mNumOfRequest - 1) / 2;
    }

    /**
     * Returns how many cells would complete the last grid row. For example, 7 items in 3 columns
     * leave 1 in the last row, so it returns 2; 6 items return 0.
     */
    public int caculateGridViewCompletedNum() {
        int columnWidth = getResources().getDimensionPixelSize(R.dimen.discovery_theme_image_width);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int screenWidth = display.getWidth();
        int numOfColumn = screenWidth / columnWidth;

        int numOfItems = mAnimationInfos.size();
        int itemLeft = (numOfItems % numOfColumn);
        int itemReadyToFill;
        if (itemLeft == 0) {

        } else {
            itemReadyToFill = numOfColumn - itemLeft;
            itemLeft = itemReadyToFill;
        }
        return itemLeft;
    }

    /**
     * Unboxes choice: 0 shows the grid, 1 the loading view, 2 or any other value the failure view.
     * Each case hides the empty layout if it has been inflated.
     */
    private void switchContent(final Integer choice) {
        if ((mNetLoadingView != null) && (mNetworkFailView != null) && (mAnimationMoreGridView != null)) {
            switch (choice) {
            case 0:
                mNetLoadingView.setVisibility(View.GONE);
                mNetworkFailView.setVisibility(View.GONE);
                mAnimationMoreGridView.setVisibility(View.VISIBLE);
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
                break;
            case 1:
                mNetLoadingView.setVisibility(View.VISIBLE);
                mNetworkFailView.setVisibility(View.GONE);
                mAnimationMoreGridView.setVisibility(View.GONE);
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                mNetLoadingView.setVisibility(View.GONE);
                mNetworkFailView.setVisibility(View.VISIBLE);
                mAnimationMoreGridView.setVisibility(View.GONE);
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
                break;
            default:
                mNetLoadingView.setVisibility(View.GONE);
                mNetworkFailView.setVisibility(View.VISIBLE);
                mAnimationMoreGridView.setVisibility(View.GONE);
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Inflates the no-content stub on first use and reuses emptyLayout afterwards. It does nothing
     * if the root view has already been released.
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
        mAnimationMoreGridView.setVisibility(View.GONE);
    }

    /**
     * Maps sort choice 1 to order type "1"; choice 0 and every other value map to "3".
     */
    public String parseSortType() {
        return
        (mCurrentSortChoice == 0) ? "3" :
                (mCurrentSortChoice == 1) ? "1" :
                        "3";
    }

    /**
     * Requests the next page, not the first. With 24 items per request and mCurrentPage 1, it asks
     * for si=25 and count=24. The page counter advances only in addValidDataToBottom, so a failed
     * prefetch retries the same start index.
     */
    private void startDataLoading() {
        halfWayLoadingStatus = HALF_WAY_LOADING;
        final int generation = mLoadGeneration;
        Map<String, String> themeMapTotal = new RequestParams();
        int startPos = mCurrentPage * mNumOfRequest + 1;
        themeMapTotal.put("resTypeId", String.valueOf("8"));
        themeMapTotal.put("sessionId", OnlineUtils.getSessionId(MoreHottestFragmentActivity.mContext));
        themeMapTotal.put("si", String.valueOf(startPos));
        themeMapTotal.put("count", String.valueOf(mNumOfRequest));
        themeMapTotal.put("orderType", parseSortType());
        themeMapTotal.put("chargeType", mChargeType);
        themeMapTotal.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt("8")));
        themeMapTotal.put("st", AppData.getInstance().getSt());

        GsonRequest<Resource.ResourceLisRequest> themeRequest =
                new GsonRequest<Resource.ResourceLisRequest>(ConstValue.REQUEST_RES_URL, Resource.ResourceLisRequest.class,
                        null, new Response.Listener<Resource.ResourceLisRequest>() {

                            @Override
                            public void onResponse(Resource.ResourceLisRequest response) {
                                // Drops a response that belongs to a sort order replaced since the
                                // request was sent.
                                if (generation != mLoadGeneration) {
                                    return;
                                }
                                halfWayLoadingStatus = HALF_WAY_LOAD_FINISHED;
                                // A null or empty response still marks the prefetch finished with
                                // an empty cache. Appending it then sets the end-page state.
                                if (response != null) {
                                    if (response.getResList().size() > 0) {
                                        loadingCache.addAll(response.getResList());
                                    }
                                }
                                // The user is already waiting at the bottom, so the items are
                                // appended now instead of being held in the cache.
                                if (mIsLoadingMore) {
                                    addValidDataToBottom();
                                }
                            }

                        }, new com.android.volley.Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (generation != mLoadGeneration) {
                                    return;
                                }
                                // Only a user who is waiting sees the failure, through the hidden
                                // footer and a toast. Either way the status returns to NOT_START,
                                // so the next bottom reach or midpoint retries.
                                if (mIsLoadingMore) {
                                    turnOffFooterProgressBar();
                                    mAnimationMoreAdapter.notifyDataSetChanged();
                                    Toast.makeText(MoreHottestFragmentActivity.mContext, "加载失败", Toast.LENGTH_LONG).show();
                                    halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
                                } else {
                                    halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
                                }
                            }
                        }, themeMapTotal);
        RequestManager.addRequest(themeRequest, AppData.getInstance());
    }

    /**
     * Loads page one from si=1 and replaces whatever the grid shows.
     */
    private void startFirstDataLoading() {
        Map<String, String> themeMapTotal = new RequestParams();
        mCurrentPage = 0;
        int startPos = mCurrentPage * mNumOfRequest + 1;
        isInLoading = true;
        themeMapTotal.put("resTypeId", String.valueOf("8"));
        themeMapTotal.put("sessionId", OnlineUtils.getSessionId(MoreHottestFragmentActivity.mContext));
        themeMapTotal.put("si", String.valueOf(startPos));
        themeMapTotal.put("count", String.valueOf(mNumOfRequest));
        themeMapTotal.put("orderType", parseSortType());
        themeMapTotal.put("chargeType", mChargeType);
        themeMapTotal.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt("8")));
        themeMapTotal.put("st", AppData.getInstance().getSt());

        GsonRequest<Resource.ResourceLisRequest> themeRequest =
                new GsonRequest<Resource.ResourceLisRequest>(ConstValue.REQUEST_RES_URL, Resource.ResourceLisRequest.class,
                        null, new Response.Listener<Resource.ResourceLisRequest>() {

                            @Override
                            public void onResponse(Resource.ResourceLisRequest response) {
                                isInLoading = false;
                                // An end-page value of 0 in the response marks this as the last
                                // page, which stops prefetching.
                                mIsEndPage = (response.getEndPage() == 0) ? true : false;
                                if (response.getCount() > 0) {
                                    mAnimationInfos.clear();
                                    mAnimationInfos.addAll(response.getResList());
                                    mAnimationMoreAdapter.reLoadThemeResList(response.getResList());
                                    mAnimationMoreAdapter.notifyDataSetChanged();

                                    // Page becomes 1, so the first prefetch starts at
                                    // mNumOfRequest + 1.
                                    mCurrentPage++;
                                    switchContent(SHOW_GRID);
                                } else {
                                    showNoContentStub();
                                }

                            }

                        }, new com.android.volley.Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Shows the failure view and enables its click-to-retry, which
                                // isInLoading = false now permits.
                                switchContent(SHOW_FAIL);
                                mNetworkFailView.setClickable(true);
                                isInLoading = false;
                            }
                        }, themeMapTotal);
        RequestManager.addRequest(themeRequest, AppData.getInstance());
    }

    /**
     * Forwards the serializable extra of an intent_hottest_themesuite_changed broadcast to
     * mRefreshHandler, which casts it to a resource list request.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Serializable data = intent.getSerializableExtra("extra_changed_data");
            Message msg = Message.obtain(mRefreshHandler);
            msg.what = MSG_REFRESH_DATA;
            msg.obj = data;
            msg.sendToTarget();
        }
    }

    /**
     * Moves cached prefetch items into the grid and advances the page. An empty cache sets the
     * end-page state instead.
     */
    public void addValidDataToBottom() {
        if (loadingCache.size() > 0) {

            // A partial page means the server has no more items, so prefetching stops after this
            // append.
            if ((loadingCache.size() > 0) && (loadingCache.size() < mNumOfRequest)) {
                mIsEndPage = true;
            }
            turnOffFooterProgressBar();

            // Moves the prefetch trigger to the middle of the new chunk. For example, with 24
            // items shown and 24 cached, it becomes 24 + 23/2 = 35. It is computed before addAll,
            // so the size is still the old count.
            realHalfPos = (mAnimationInfos.size() + (loadingCache.size() - 1) / 2);

            mAnimationInfos.addAll(loadingCache);
            mAnimationMoreAdapter.parseThemeResList(loadingCache);
            mAnimationMoreAdapter.notifyDataSetChanged();

            mCurrentPage++;
            loadingCache.clear();
            // Reopens the state so reaching the new realHalfPos can prefetch again.
            halfWayLoadingStatus = HALF_WAY_LOAD_NOT_START;
        } else {
            mIsEndPage = true;
            turnOffFooterProgressBar();
            mAnimationMoreAdapter.showNoMoreCotent();
            mAnimationMoreAdapter.notifyDataSetChanged();
            // Unlike NOT_START, this status blocks the midpoint prefetch, and the end-page flag
            // shows the no-more footer on later bottom reaches.
            halfWayLoadingStatus = HALF_WAY_LOAD_FINISHED_BUT_EMPTY;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels pending Volley requests that were tagged with mVolleyTag.
        RequestManager.cancelAll(mVolleyTag);
        super.onDestroyView();
    }
}
