/*
 * Shows a scrolling grid of theme resources in pages of 21. The first list comes from the
 * launching Intent's "ThemeResList" extra, or from saved state after a restart. When scrolling
 * stops on the last item, the next page is fetched with a GsonRequest and appended through the
 * adapter. A local "intent_hottest_themesuite_changed" broadcast goes through mRefreshHandler,
 * replaces the whole list and resets paging. mIsLoadingMore and mIsEndPage decide whether reaching
 * the bottom sends a request or shows a toast.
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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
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

public class HottestThemeMoreActivity extends BaseActivity {

	private ImageView mShowCustom, mExit;
	private TextView mActionBarTitle;
	private GridView mThemeMoreGridView;
	private View mEntireView;
	private ActionBar mActionBar;
	private CommonThemeAdapter mThemeMoreAdapter;
	private LinearLayout mFooterLayout;

	/**
	 * Number of pages already shown; the list passed in counts as page 1. startDataLoading uses it
	 * to compute the start index, and it grows only after a non-empty response.
	 */
	private int mCurrentPage = 1;
	/**
	 * True from turnOnFooterProgressBar until turnOffFooterProgressBar, so a second bottom scroll
	 * cannot send another request while one is pending.
	 */
	private boolean mIsLoadingMore = false;
	/**
	 * Set from each response's endPage, where 0 means the end. While true, reaching the bottom
	 * shows a toast instead of loading.
	 */
	private boolean mIsEndPage = false;
	private View mBottomView;
	private ArrayList<Resource> mThemeInfos;
	/**
	 * Page size, sent as "count"; the scroll listener's threshold of 21 matches it.
	 */
	private final int mOnePageNum = 21;

	private BroadcastReceiver mReceiver;
	private static final int MSG_REFRESH_DATA = 1;

	/**
	 * Created on the thread that builds the activity, so the refresh below runs there instead of
	 * in the receiver.
	 */
	private Handler mRefreshHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_DATA:
				ResourceLisRequest changedData = (ResourceLisRequest) msg.obj;

				// A null payload leaves the current list and paging untouched.
				if (changedData != null) {
					mThemeInfos.clear();
					mThemeInfos = changedData.getResList();
					// The new list counts as page 1, so the next load asks from index 22.
					mCurrentPage = 1;
					mIsEndPage = false;

					// A new adapter is needed because mThemeInfos now points to a different list
					// object than the old adapter was given.
					mThemeMoreAdapter = new CommonThemeAdapter(
							HottestThemeMoreActivity.this, mThemeInfos,
							"themesuite");
					mThemeMoreGridView.setAdapter(mThemeMoreAdapter);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater mInflater = LayoutInflater.from(this);
		mEntireView = mInflater.inflate(
				R.layout.discovery_hottest_theme_more_layout, null);
		setContentView(mEntireView);

		Intent intent = getIntent();
		ResourceLisRequest request = (ResourceLisRequest) intent
				.getSerializableExtra("ThemeResList");
		// Without the extra, mThemeInfos stays null unless saved state supplies a list.
		if (request != null) {
			mThemeInfos = request.getResList();
		}

		// initViews only needs mEntireView; the scroll listener reads mThemeInfos later, when it
		// fires, so that can still be replaced below.
		initViews();
		if (savedInstanceState != null) {
			boolean alreadyLoad = savedInstanceState
					.getBoolean("alreadyLoad");
			// Restored values override the Intent list so that after a restart, paging continues
			// from the saved page.
			if (alreadyLoad) {
				mCurrentPage = savedInstanceState.getInt("page");
				mThemeInfos = (ArrayList<Resource>) savedInstanceState
						.getSerializable("mThemeInfos");

			}
		}

		mThemeMoreAdapter = new CommonThemeAdapter(HottestThemeMoreActivity.this,
				mThemeInfos, "themesuite");
		mThemeMoreGridView.setAdapter(mThemeMoreAdapter);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("intent_hottest_themesuite_changed");
		mReceiver = new LocalReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				intentFilter);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// An empty list is recorded as alreadyLoad false, so onCreate falls back to the Intent
		// extra.
		if (mThemeInfos.size() != 0 && mThemeInfos.size() != 0) {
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
	 * Drops the view references held in fields when the activity is destroyed.
	 */
	private void freeRes() {
		if (mThemeMoreGridView != null) {
			mThemeMoreGridView = null;
		}

		if (mEntireView != null) {
			mEntireView = null;
		}

		if (mFooterLayout != null) {
			mFooterLayout = null;
		}

		if (mShowCustom != null) {
			mShowCustom = null;
		}

		if (mActionBar != null) {
			mActionBar = null;
		}
		
		mBottomView = null;
		
	}

	private void initViews() {
		mThemeMoreGridView = (GridView) mEntireView
				.findViewById(R.id.discovery_hottesttheme_more);
		mFooterLayout = (LinearLayout) mEntireView
				.findViewById(R.id.hottest_theme_footer);

		mThemeMoreGridView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView mAbsListView, int state) {
				// 当停止滚动并且处于底部的位置时执行
				if (state == SCROLL_STATE_IDLE && 21 <= mThemeInfos.size()) {
					// Fires only on the final item; with 21 items that is position 20. mThemeInfos
					// is re-pointed after each load, so this tracks the grown list.
					if (mAbsListView.getLastVisiblePosition() == (mThemeInfos
							.size() - 1) && !mIsLoadingMore) {
						if (mIsEndPage) {
							Toast.makeText(HottestThemeMoreActivity.this,
									 R.string.title_nomorecontent,
									Toast.LENGTH_SHORT).show();
						} else {
							turnOnFooterProgressBar();
							startDataLoading();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		initActionBar();

		// Starts with the footer hidden and mIsLoadingMore false, so the first bottom scroll can
		// load.
		turnOffFooterProgressBar();
	}

	/**
	 * Replaces the default bar with a custom view whose exit button finishes the activity.
	 */
	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.list_main_actionbar);

		View customNav = mActionBar.getCustomView();
		mShowCustom = (ImageView) customNav.findViewById(R.id.showcustom);

		mActionBarTitle = (TextView) customNav.findViewById(R.id.normal_title);
		mActionBarTitle.setText( R.string.title_more_hottest_theme);

		mExit = (ImageView) customNav.findViewById(R.id.exit_view);
		mExit.setClickable(true);
		mExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mShowCustom.setVisibility(View.GONE); // actionbar左边的图标向左和向右隐藏的按钮
		mExit.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the loading flag before the request goes out, so scroll events arriving meanwhile are
	 * ignored.
	 */
	private void turnOnFooterProgressBar() {
		mIsLoadingMore = true;
		if (mFooterLayout != null) {
			mFooterLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * INVISIBLE keeps the footer's space in the layout instead of collapsing it.
	 */
	private void turnOffFooterProgressBar() {
		mIsLoadingMore = false;
		if (mFooterLayout != null) {
			mFooterLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void startDataLoading() {
		Map<String, String> themeMapTotal = new RequestParams();

		// The start index goes past the pages already shown: page 1 gives si 22, page 2 gives si
		// 43.
		int startPos = mCurrentPage * Integer.valueOf(String.valueOf(mOnePageNum))
				+ 1;
		themeMapTotal.put("resTypeId", String.valueOf(1));
		themeMapTotal.put("sessionId", OnlineUtils.getSessionId(this));
		themeMapTotal.put("si", String.valueOf(startPos));
		themeMapTotal.put("count", String.valueOf(mOnePageNum));
		themeMapTotal.put("orderType", "3");
		themeMapTotal.put("tempId",
				OnlineUtils.getTemplateJsonString(Integer.parseInt(1 + "")));
		themeMapTotal.put("st", AppData.getInstance().getSt());
		GsonRequest<ResourceLisRequest> themeRequest = new GsonRequest<ResourceLisRequest>(
				ConstValue.REQUEST_RES_URL, ResourceLisRequest.class, null,
				new Listener<ResourceLisRequest>() {
					@Override
					public void onResponse(ResourceLisRequest bean) {
						// Recorded before the count check, so even an empty response can mark the
						// end.
						mIsEndPage = (bean.getEndPage() == 0) ? true : false;

						// An empty page shows a toast and leaves mCurrentPage unchanged.
						if (bean.getCount() <= 0) {
							Toast.makeText(HottestThemeMoreActivity.this,
									 R.string.title_nomorecontent,
									Toast.LENGTH_SHORT).show();
							turnOffFooterProgressBar();
						} else {
							// New items are merged through the adapter. mThemeInfos then takes the
							// adapter's list so that size checks and saved state see every loaded
							// item.
							mThemeMoreAdapter.parseThemeResList(bean
									.getResList());
							mThemeMoreAdapter.notifyDataSetChanged();

							mThemeInfos = mThemeMoreAdapter.getList();

							turnOffFooterProgressBar();

							// Advanced only on success, so after a failure the next scroll asks
							// for the same si again.
							mCurrentPage++;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the flag is cleared, so the user can retry by scrolling to
						// the bottom again.
						Toast.makeText(HottestThemeMoreActivity.this,
								 R.string.loading_failed,
								Toast.LENGTH_SHORT).show();
						turnOffFooterProgressBar();
					}
				}, themeMapTotal);
		RequestManager.addRequest(themeRequest, AppData.getInstance());
	}

	/**
	 * Passes the broadcast payload to mRefreshHandler instead of changing the adapter here.
	 */
	public class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Serializable changedData = intent
					.getSerializableExtra("extra_changed_data");

			// The message is bound to mRefreshHandler, so sendToTarget queues it there with
			// MSG_REFRESH_DATA and the payload.
			Message msg = Message.obtain(mRefreshHandler);
			msg.what = MSG_REFRESH_DATA;
			msg.obj = changedData;
			msg.sendToTarget();
		}
	}

}
