/*
 * Shows a grid of hot dynamic lock-screen resources and pulls further pages from the server when
 * the user scrolls to the bottom. The first page arrives as a serialized extra in the launching
 * intent, or from saved instance state after recreation. Later pages are fetched by
 * startDataLoading and appended to mThemeInfos. mCurrentPage, mIsLoadingMore and mIsEndPage decide
 * whether a scroll to the end starts a fetch. A local broadcast can replace the whole list at any
 * time; it goes through mRefreshHandler and resets paging to the first page. The receiver is
 * registered in onCreate and unregistered in onDestroy.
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
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.util.OnlineUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 热门动态锁屏界面。
 */
public class HottestDynamicScreenLockMoreActivity extends BaseActivity {
    private GridView mDynamiceScreenLockMoreGridView;

    private LinearLayout mFooterLayout;
    private View mEntireView;
    private ImageView mShowCustom;
    private TextView mActionBarTitle;
    private ActionBar mActionBar;
    private ImageView mExit;

    /**
     * Count of pages already shown; the list passed in by the intent counts as page 1, so the
     * first fetch asks for the second page.
     */
    private int mCurrentPage = 1;
    private ArrayList<Resource> mThemeInfos = new ArrayList<Resource>();
    /**
     * Page size, used both as the request count and as the minimum list size before scroll-loading
     * is allowed.
     */
    private final int mOnePageNum = 21;
    private CommonThemeAdapter mDynamicScreenLockMoreAdapter;
    // 标明当前界面是否处于正在加载更多数据的状态
    private boolean mIsLoadingMore = false;
    // 当前是否已经加载到最末页
    private boolean mIsEndPage = false;

    // Local Broad
    private BroadcastReceiver mReceiver;
    private static final int MSG_REFRESH_DATA = 1;
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the activity; list and adapter replacement requested by LocalReceiver run there.
     */
    private Handler mRefreshHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_DATA:
                    // A null payload, from a broadcast without the extra, leaves list, paging and
                    // adapter untouched.
                    Resource.ResourceLisRequest resList = (Resource.ResourceLisRequest) msg.obj;
                    if (resList != null) {
                        mThemeInfos.clear();
                        mThemeInfos = resList.getResList();
                        // Resetting the page and the end flag makes the next fetch start again
                        // right after the first 21 items.
                        mCurrentPage = 1;
                        mIsEndPage = false;
                        // A new adapter is set so the grid shows the replacement list that
                        // mThemeInfos now points to.
                        mDynamicScreenLockMoreAdapter = new CommonThemeAdapter(HottestDynamicScreenLockMoreActivity.this,
                                mThemeInfos, "lockscreen");
                        mDynamiceScreenLockMoreGridView.setAdapter(mDynamicScreenLockMoreAdapter);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mEntireView = LayoutInflater.from(this).inflate(
                R.layout.discovery_hottest_dynamiclockscreen_more_layout, null);
        setContentView(mEntireView);
        // Initial page handed over by the launching screen; if it is absent the list stays empty
        // and scroll-loading never triggers, since that needs at least 21 items.
        Resource.ResourceLisRequest resList = (Resource.ResourceLisRequest) getIntent()
                .getSerializableExtra("DynamicScreenLockResList");
        if (resList != null) {
            mThemeInfos = resList.getResList();
        }

        initViews();

        // After recreation the saved list and page replace the intent extra, so items already
        // loaded by scrolling are kept.
        if (savedInstanceState != null && savedInstanceState.getBoolean("alreadyLoad")) {

            mCurrentPage = savedInstanceState.getInt("page");
            mThemeInfos = (ArrayList<Resource>) savedInstanceState.getSerializable("mThemeInfos");
        }

        mDynamicScreenLockMoreAdapter = new CommonThemeAdapter(this, mThemeInfos,"lockscreen");
        mDynamiceScreenLockMoreGridView.setAdapter(mDynamicScreenLockMoreAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_hottest_lockscreen_changed");
        mReceiver = new LocalReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // An empty list is not saved, so the next onCreate falls back to the intent extra.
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
     * Only drops the field references to the views; the views themselves are not changed.
     */
    private void freeRes() {
        if (mDynamiceScreenLockMoreGridView != null) {

            mDynamiceScreenLockMoreGridView = null;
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
        mDynamiceScreenLockMoreGridView = (GridView) mEntireView
                .findViewById(R.id.discovery_hottestdynamicscreenlock_more);
        mFooterLayout = (LinearLayout) mEntireView.findViewById(R.id.hottest_dynamicscreenlock_footer);

        mDynamiceScreenLockMoreGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {

                // Loading is considered only once scrolling settles and at least one full page is
                // present; for example, with 15 items nothing is ever fetched.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mOnePageNum <= mThemeInfos.size()) {

                    // 判断滚动到底部
                    if (listView.getLastVisiblePosition() == (mThemeInfos.size() - 1) && mIsLoadingMore == false) {
                        // mIsEndPage comes from the last response, so reaching the bottom after
                        // the final page only shows a toast.
                        if (mIsEndPage) {
                            Toast.makeText(HottestDynamicScreenLockMoreActivity.this, R.string.title_nomorecontent,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Setting mIsLoadingMore first makes later idle events at the bottom
                            // do nothing until the response or error handler clears it.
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

        // The footer starts hidden and mIsLoadingMore starts false.
        turnOffFooterProgressBar();

    }

    /**
     * Replaces the standard action bar content with a custom view whose title names this screen,
     * whose exit icon finishes the activity and whose showcustom icon is hidden.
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
        mActionBarTitle.setText(R.string.title_more_hottest_lockscreen);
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
        final Map<String, String> themeMapTotal = new RequestParams();
        // si is the 1-based start index of the next page: with mCurrentPage 1 it is 1 + 1 * 21 =
        // 22, then 43, 64 and so on.
        int startPos = 1 + mCurrentPage * Integer.valueOf(String.valueOf(mOnePageNum));
        // Type 2 is used both as resTypeId and for the template id below.
        themeMapTotal.put("resTypeId", String.valueOf(2));
        themeMapTotal.put("sessionId", OnlineUtils.getSessionId(this));
        themeMapTotal.put("si", String.valueOf(startPos));
        themeMapTotal.put("count", String.valueOf(mOnePageNum));
        themeMapTotal.put("orderType", "3");
        themeMapTotal.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt("2")));
        themeMapTotal.put("st", AppData.getInstance().getSt());
        GsonRequest<Resource.ResourceLisRequest> themeRequest = new GsonRequest<Resource.ResourceLisRequest>(ConstValue.REQUEST_RES_URL,
                Resource.ResourceLisRequest.class, null, new Response.Listener<Resource.ResourceLisRequest>() {

                    @Override
                    public void onResponse(Resource.ResourceLisRequest response) {
                        // An endPage of 0 marks the last page; the flag is updated even when the
                        // count is zero.
                        mIsEndPage = response.getEndPage() == 0 ? true : false;
                        // A non-positive count leaves the list and the page counter unchanged.
                        if (response.getCount() <= 0) {
                            Toast.makeText(HottestDynamicScreenLockMoreActivity.this, R.string.title_nomorecontent,
                                    Toast.LENGTH_SHORT).show();
                            turnOffFooterProgressBar();
                        } else {
                            // New items go both into mThemeInfos and to the adapter. The page
                            // counter advances only on this path, so an empty or failed fetch is
                            // retried from the same si on the next scroll.
                            mThemeInfos.addAll(response.getResList());
                            mDynamicScreenLockMoreAdapter.parseThemeResList(response.getResList());
                            mDynamicScreenLockMoreAdapter.notifyDataSetChanged();
                            turnOffFooterProgressBar();
                            // 记录当前页
                            mCurrentPage++;
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Paging state is kept; clearing mIsLoadingMore lets the next scroll to
                        // the bottom retry the same page.
                        Toast.makeText(HottestDynamicScreenLockMoreActivity.this, R.string.loading_failed,
                                Toast.LENGTH_SHORT).show();
                        turnOffFooterProgressBar();
                    }
                }, themeMapTotal);
        RequestManager.addRequest(themeRequest, AppData.getInstance());
    }

    // 内部广播接收者
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is expected to be a Resource.ResourceLisRequest, which the handler casts;
            // views are changed only in the handler, not here.
            Serializable obj = intent.getSerializableExtra("extra_changed_data");
            Message msg = Message.obtain(mRefreshHandler);
            msg.what = MSG_REFRESH_DATA;
            msg.obj = obj;
            msg.sendToTarget();
        }

    }

}
