/*
 * Shows a grid of boot/shutdown animation resources that starts from a list passed in the
 * launching intent and grows one page at a time from the server. When the grid stops scrolling
 * with its last item visible, the scroll listener shows a footer and calls startDataLoading, whose
 * Volley response appends the items, advances mCurrentPage and hides the footer again. A local
 * broadcast carrying a changed list is passed through mRefreshHandler, which replaces the list and
 * adapter and resets paging. The list and page number survive activity recreation through the
 * saved instance state.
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
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.BaseActivity;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.adapter.CommonThemeAdapter;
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

public class HottestAnimationMoreActivity extends BaseActivity {
    private View mEntireView;
    private LinearLayout mFooterLayout;
    private GridView mAnimationMoreGridView;
    private ActionBar mActionBar;
    private ImageView mShowCustom;
    private TextView mActionBarTitle;
    private ImageView mExit;

    /**
     * Starts empty so the size checks in onSaveInstanceState and the scroll listener have a list
     * even when the intent carries no extra.
     */
    private ArrayList<Resource> mThemeInfos = new ArrayList<Resource>();
    private CommonThemeAdapter mAnimationMoreAdapter;

    /**
     * Count of pages already shown; the intent's list counts as page 1, so the first request made
     * here fetches the second page.
     */
    private int mCurrentPage = 1;
    /**
     * Page size; the scroll check needs at least this many items before paging, and
     * startDataLoading repeats 21 as string literals, so a change must be made in both places.
     */
    private final int mOnePageNum = 21;
    /**
     * True while a request is in flight, so repeated idle events at the bottom send no duplicate
     * requests; the success, empty and error paths all clear it through turnOffFooterProgressBar.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set from the server's endPage field; once true, reaching the bottom only shows a toast
     * instead of loading.
     */
    private boolean mIsEndPage = false;

    /** 刷新操作 */
    private final static int MSG_REFRESH_DATA = 1;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mEntireView = LayoutInflater.from(this).inflate(R.layout.discovery_hottest_animation_more_layout, null);
        setContentView(mEntireView);

        // The launching intent supplies the first page as a ResourceLisRequest; without it the
        // grid starts empty.
        ResourceLisRequest currentRequest = (ResourceLisRequest) getIntent().getSerializableExtra("AnimationResList");
        if (null != currentRequest) {
            mThemeInfos = currentRequest.getResList();
        }
        initViews();

        // Saved state overrides the intent's list, so a recreated activity keeps the pages it had
        // loaded and the page counter that matches them.
        if (savedInstanceState != null && savedInstanceState.getBoolean("alreadyLoad")) {
            mCurrentPage = savedInstanceState.getInt("page");
            mThemeInfos = (ArrayList<Resource>) savedInstanceState.getSerializable("mThemeInfos");
        }

        // The adapter is built only after the list has been chosen, so it is given whichever list
        // won.
        mAnimationMoreAdapter = new CommonThemeAdapter(HottestAnimationMoreActivity.this, mThemeInfos,
                "bootshut");
        mAnimationMoreGridView.setAdapter(mAnimationMoreAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_hottest_bootshut_changed");
        mReceiver = new LocalReceiver();
        // Registered here and unregistered in onDestroy, so change broadcasts are received for the
        // activity's whole lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        super.onCreate(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        // An empty list saves only the false flag, so a recreated activity falls back to the
        // intent's list.
        if (mThemeInfos.size() != 0) {
            outState.putBoolean("alreadyLoad", true);
            outState.putInt("page", mCurrentPage);
            outState.putSerializable("mThemeInfos", mThemeInfos);
        } else {
            outState.putBoolean("alreadyLoad", false);
        }
        super.onSaveInstanceState(outState);
    }

    protected void onDestroy() {
        freeRes();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void freeRes() {
        if (mAnimationMoreGridView != null) {
            mAnimationMoreGridView = null;
        }

        if (mFooterLayout != null) {
            mFooterLayout = null;
        }

        if (mEntireView != null) {
            mEntireView = null;
        }

        if (mShowCustom != null) {
            mShowCustom = null;
        }

        if (mActionBarTitle != null) {
            mActionBarTitle = null;
        }
        if (mActionBar != null) {
            mActionBar = null;
        }
    }

    private void initViews() {
        mAnimationMoreGridView = (GridView) mEntireView.findViewById(R.id.discovery_hottestanimation_more);
        mFooterLayout = (LinearLayout) mEntireView.findViewById(R.id.hottest_animation_footer);
        mAnimationMoreGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView list, int state) {
                // 0 is AbsListView.SCROLL_STATE_IDLE, so paging is checked once when scrolling
                // stops rather than on every onScroll call.
                if (state == 0) {
                    // Loads only when at least one full page is held, the last item is on screen
                    // and no request is pending; a list shorter than 21 never triggers paging.
                    if (mOnePageNum <= mThemeInfos.size() &&
                            list.getLastVisiblePosition() == mThemeInfos.size() - 1 && !mIsLoadingMore) {
                        if (mIsEndPage) {
                            Toast.makeText(HottestAnimationMoreActivity.this, R.string.title_nomorecontent, Toast.LENGTH_SHORT).show();
                        } else {
                            turnOnFooterProgressBar();
                            startDataLoading();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        initActionBar();
        // Hides the footer and clears mIsLoadingMore at start, since no request is pending yet.
        turnOffFooterProgressBar();

    }

    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.list_main_actionbar);
        View mActionBarView = mActionBar.getCustomView();
        mShowCustom = (ImageView) mActionBarView.findViewById(R.id.showcustom);
        mActionBarTitle = (TextView) mActionBarView.findViewById(R.id.normal_title);
        mActionBarTitle.setText(R.string.title_more_hottest_animation);
        mExit = (ImageView) mActionBarView.findViewById(R.id.exit_view);
        mExit.setClickable(true);
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mShowCustom.setVisibility(View.GONE);
        mExit.setVisibility(View.VISIBLE);
    }

    private void turnOnFooterProgressBar() {
        mIsLoadingMore = true;
        if (mFooterLayout != null) {
            mFooterLayout.setVisibility(View.VISIBLE);
        }
    }

    private void turnOffFooterProgressBar() {
        mIsLoadingMore = false;
        if (mFooterLayout != null) {
            // INVISIBLE rather than GONE keeps the footer's space in the layout.
            mFooterLayout.setVisibility(View.INVISIBLE);
        }

    }

    private void startDataLoading() {
        Map<String, String> themeMapTotal = new RequestParams();
        // si is the 1-based index of the first wanted item: with mCurrentPage 1 it is 1*21+1 = 22,
        // the item right after the first page of 21; after one successful load it is 43.
        int alreadyLoadNum = (mCurrentPage) * Integer.valueOf("21").intValue() + 1;
        themeMapTotal.put("resTypeId", "8");
        themeMapTotal.put("sessionId", OnlineUtils.getSessionId(HottestAnimationMoreActivity.this));
        themeMapTotal.put("si", String.valueOf(alreadyLoadNum));
        themeMapTotal.put("count", "21");
        themeMapTotal.put("orderType", "3");
        themeMapTotal.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt("8")));
        themeMapTotal.put("st", AppData.getInstance().getSt());
        GsonRequest<ResourceLisRequest> themeRequest = new GsonRequest<ResourceLisRequest>(
                ConstValue.REQUEST_RES_URL, ResourceLisRequest.class, null,
                new Response.Listener<ResourceLisRequest>() {
                    @Override
                    public void onResponse(ResourceLisRequest response) {
                        // An endPage of 0 marks the last page; the flag is set before the count
                        // check, so an empty response also stops later loads.
                        mIsEndPage = response.getEndPage() == 0;
                        if (response.getCount() > 0) {
                            mThemeInfos.addAll(response.getResList());
                            // Besides the append to mThemeInfos, the new items are passed to the
                            // adapter's parseThemeResList before the grid is told to redraw.
                            mAnimationMoreAdapter.parseThemeResList(response.getResList());
                            mAnimationMoreAdapter.notifyDataSetChanged();
                            turnOffFooterProgressBar();
                            // The page advances only on a non-empty success, so an empty or failed
                            // response leaves si unchanged and the next scroll to the bottom asks
                            // for the same offset.
                            mCurrentPage++;
                        } else {
                            Toast.makeText(HottestAnimationMoreActivity.this, R.string.title_nomorecontent, Toast.LENGTH_SHORT).show();
                            turnOffFooterProgressBar();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the footer is reset; mIsEndPage and mCurrentPage keep their
                // values so the user can retry by scrolling again.
                Toast.makeText(HottestAnimationMoreActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                turnOffFooterProgressBar();
            }
        }, themeMapTotal);
        RequestManager.addRequest(themeRequest, AppData.getInstance());
    }

    public class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extra is handed on as-is; its type is only checked when the handler
            // casts it.
            Serializable refreshList = intent.getSerializableExtra("extra_changed_data");
            // Message.obtain binds the message to mRefreshHandler, so the list swap runs in
            // handleMessage on that handler's thread rather than inside onReceive.
            Message msg = Message.obtain(mRefreshHandler);
            msg.what = MSG_REFRESH_DATA;
            msg.obj = refreshList;
            msg.sendToTarget();
        }
    }

    /**
     * Created with no Looper argument during field initialisation, so it is bound to the thread
     * that constructs the activity.
     */
    private Handler mRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_DATA) {
                // The extra must be a ResourceLisRequest or this cast throws; a missing extra
                // arrives as null and is ignored.
                ResourceLisRequest resList = (ResourceLisRequest) msg.obj;
                if (resList != null) {
                    // mThemeInfos now refers to the broadcast's list, so a new adapter is built on
                    // it and set on the grid. Paging restarts after this first page.
                    mThemeInfos.clear();
                    mCurrentPage = 1;
                    // Clearing the end flag lets scroll loading resume for the new list.
                    mIsEndPage = false;
                    mThemeInfos = resList.getResList();
                    mAnimationMoreAdapter = new CommonThemeAdapter(HottestAnimationMoreActivity.this, mThemeInfos,
                            "bootshut");
                    mAnimationMoreGridView.setAdapter(mAnimationMoreAdapter);
                }
            }

        }

    };

}
