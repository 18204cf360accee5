/*
 * Shows a grid of hot fonts through FontAdapter and fetches further pages from the server as the
 * user scrolls to the end. The first page comes from the intent extra "FontResList", or from saved
 * state after recreation. startDataLoading appends pages through the adapter and then reads the
 * combined list back into mThemeInfos. A local broadcast replaces the list through mRefreshHandler
 * and restarts paging. The flow matches the lock-screen screen except for the resource type, the
 * adapter and how appended pages reach mThemeInfos.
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
import com.lenovo.themecenter.ui.adapter.FontAdapter;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.util.OnlineUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 热门字体（更多）界面。
 */
public class HottestFontMoreActivity extends BaseActivity {
    /** 热门字体GridView */
    private GridView mFontMoreGridView;
    // 底部布局
    private LinearLayout mFooterLayout;
    private View mEntireView;
    private ImageView mShowCustom;
    private TextView mActionBarTitle;
    private ActionBar mActionBar;
    private ImageView mExit;

    /**
     * Pages already shown, with the intent's list as page 1, so the first request asks for page 2.
     */
    private int mCurrentPage = 1;
    private ArrayList<Resource> mThemeInfos = new ArrayList<Resource>();
    /**
     * Page size: the request count and the minimum list size needed before scrolling can trigger a
     * load.
     */
    private final int mOnePageNum = 21;
    private FontAdapter mFontMoreAdapter;

    // 标明当前界面是否处于正在加载更多数据的状态
    private boolean mIsLoadingMore = false;
    // 当前是否已经加载到最末页
    private boolean mIsEndPage = false;

    // Local Broad
    private BroadcastReceiver mReceiver;
    private static final int MSG_REFRESH_DATA = 1;
    /**
     * Bound to the looper of the thread that constructs the activity, so broadcasts are applied
     * there.
     */
    private Handler mRefreshHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_DATA:
                    // mThemeInfos is emptied before the null check, so a broadcast without a
                    // payload still clears it while paging state and adapter stay as they were.
                    mThemeInfos.clear();
                    Resource.ResourceLisRequest resList = (Resource.ResourceLisRequest) msg.obj;
                    if (resList != null) {
                        mThemeInfos = resList.getResList();
                        // Paging restarts so the next request begins right after the first 21
                        // items of the new list.
                        mCurrentPage = 1;
                        mIsEndPage = false;
                        mFontMoreAdapter = new FontAdapter(HottestFontMoreActivity.this, mThemeInfos);
                        mFontMoreGridView.setAdapter(mFontMoreAdapter);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mEntireView = LayoutInflater.from(this).inflate(R.layout.discovery_hottest_font_more_layout, null);
        setContentView(mEntireView);
        // Without this extra the list stays empty and scroll-loading never starts, since it needs
        // 21 items.
        Resource.ResourceLisRequest resList = (Resource.ResourceLisRequest) getIntent()
                .getSerializableExtra("FontResList");
        if (resList != null) {
            mThemeInfos = resList.getResList();
        }

        initViews();

        // Saved state wins over the intent extra, so pages fetched before recreation survive.
        if (savedInstanceState != null && savedInstanceState.getBoolean("alreadyLoad")) {
            mCurrentPage = savedInstanceState.getInt("page");
            mThemeInfos = (ArrayList<Resource>) savedInstanceState.getSerializable("mThemeInfos");
        }

        mFontMoreAdapter = new FontAdapter(this, mThemeInfos);
        mFontMoreGridView.setAdapter(mFontMoreAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_hottest_font_changed");
        mReceiver = new LocalReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-empty list is saved; otherwise onCreate falls back to the intent extra.
        if (mThemeInfos.size() != 0) {
            outState.putBoolean("alreadyLoad", true);
            outState.putInt("page", mCurrentPage);
            outState.putSerializable("mThemeInfos", mThemeInfos);
        } else {
            outState.putBoolean("alreadyLoad", false);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {

        freeRes();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Clears view references only; mActionBarTitle and mExit keep theirs.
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
        if (mShowCustom != null) {
            mShowCustom = null;
        }

        if (mActionBar != null) {
            mActionBar = null;
        }

    }

    private void initViews() {
        mFontMoreGridView = (GridView) mEntireView.findViewById(R.id.discovery_hottestfont_more);
        mFooterLayout = (LinearLayout) mEntireView.findViewById(R.id.hottest_font_footer);

        mFontMoreGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {

                // Only an idle grid holding at least one full page is checked; with 20 or fewer
                // items nothing is fetched.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mOnePageNum <= mThemeInfos.size()) {

                    // 判断滚动到底部
                    if (listView.getLastVisiblePosition() == (mThemeInfos.size() - 1) && mIsLoadingMore == false) {
                        if (mIsEndPage) {
                            Toast.makeText(HottestFontMoreActivity.this, R.string.title_nomorecontent,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // mIsLoadingMore is set before the request, so repeated idle events at
                            // the bottom do nothing until a response or error arrives.
                            turnOnFooterProgressBar();
                            startDataLoading();
                        }

                    }
                }

            }

            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });

        initActionBar();

        // The footer starts invisible with no load in progress.
        turnOffFooterProgressBar();
    }

    /**
     * Fills the action bar with a custom view: screen title, an exit icon that finishes the
     * activity, and a hidden showcustom icon.
     */
    private void initActionBar() {

        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.list_main_actionbar);
        View v = mActionBar.getCustomView();
        mShowCustom = (ImageView) v.findViewById(R.id.showcustom);
        mActionBarTitle = (TextView) v.findViewById(R.id.normal_title);
        mActionBarTitle.setText(R.string.title_more_hottest_font);
        mActionBarTitle.setVisibility(View.VISIBLE);
        mExit = (ImageView) v.findViewById(R.id.exit_view);
        mExit.setClickable(true);
        mExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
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
            mFooterLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void startDataLoading() {
        final Map<String, String> themeMapTotal = new RequestParams(true);
        // si is the 1-based start index: page 1 gives 1 + 1 * 21 = 22, page 2 gives 43.
        int startPos = 1 + mCurrentPage * Integer.valueOf(String.valueOf(mOnePageNum));
        // Type 9 is used both as resTypeId and for the template id.
        themeMapTotal.put("resTypeId", String.valueOf(9));
        themeMapTotal.put("sessionId", OnlineUtils.getSessionId(this));
        themeMapTotal.put("si", String.valueOf(startPos));
        themeMapTotal.put("count", String.valueOf(mOnePageNum));
        themeMapTotal.put("orderType", "3");
        themeMapTotal.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt("9")));
        themeMapTotal.put("st", AppData.getInstance().getSt());
        GsonRequest<Resource.ResourceLisRequest> themeRequest = new GsonRequest<Resource.ResourceLisRequest>(ConstValue.REQUEST_RES_URL,
                Resource.ResourceLisRequest.class, null, new Response.Listener<Resource.ResourceLisRequest>() {

                    @Override
                    public void onResponse(Resource.ResourceLisRequest response) {
                        // An endPage of 0 marks the last page; this is recorded even for an empty
                        // result.
                        mIsEndPage = response.getEndPage() == 0 ? true : false;
                        // A non-positive count shows a toast and keeps the list and page counter
                        // as they were.
                        if (response.getCount() <= 0) {
                            Toast.makeText(HottestFontMoreActivity.this, R.string.title_nomorecontent,
                                    Toast.LENGTH_SHORT).show();
                            turnOffFooterProgressBar();
                        } else {
                            // The adapter absorbs the new page, and mThemeInfos is then replaced
                            // by adapter.getList(), so the scroll check and saved state use the
                            // adapter's list. The page counter advances only here.
                            mFontMoreAdapter.parseThemeResList(response.getResList());
                            mFontMoreAdapter.notifyDataSetChanged();
                            mThemeInfos = mFontMoreAdapter.getList();
                            turnOffFooterProgressBar();
                            // 记录当前页
                            mCurrentPage++;
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(HottestFontMoreActivity.this, R.string.loading_failed,
                                Toast.LENGTH_SHORT).show();
                        // The page counter is not advanced, so the next scroll to the bottom
                        // requests the same si again.
                        turnOffFooterProgressBar();
                    }
                }, themeMapTotal);
        RequestManager.addRequest(themeRequest, AppData.getInstance());
    }

    // 内部广播接收者
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload is cast to Resource.ResourceLisRequest in the handler; the receiver only
            // forwards it.
            Serializable obj = intent.getSerializableExtra("extra_changed_data");
            Message msg = Message.obtain(mRefreshHandler);
            msg.what = MSG_REFRESH_DATA;
            msg.obj = obj;
            msg.sendToTarget();
        }

    }
}
