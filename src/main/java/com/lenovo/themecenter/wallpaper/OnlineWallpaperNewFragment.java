/*
 * Shows a paged grid of online wallpapers that it fetches with Volley GsonRequests. onCreate picks
 * the wallpaper type from the origin type. onCreateView inflates the layout, wires the widgets,
 * shows the loading panel, asks for the first page and registers a local broadcast receiver.
 * Scrolling to the last item while idle asks for the next page, and isInLoading keeps requests
 * from overlapping. A broadcast hands new data through a Handler that replaces the list and
 * adapter, and onDestroyView unregisters the receiver and nulls the view fields, which the
 * callbacks check before touching views.
 */
package com.lenovo.themecenter.wallpaper;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.adapter.WallPaperAdapter;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.model.Background.BackgroundRequest;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;

import java.io.Serializable;
import java.util.ArrayList;

public class OnlineWallpaperNewFragment extends Fragment {
	public static final String TAG = "OnlineWallpaperNewFragment";
	/**
	 * Counts pages of 20 already shown, starting at 1 for the first page at offset 0; loadMoreData
	 * computes its offset from it and increments it only after a non-empty response.
	 */
	private int mCurrentPage = 1;
	private WallPaperAdapter mBackgroundMoreAdapter;
	/**
	 * Gathers every wallpaper received so far; its size is what the scroll listener compares with
	 * the last visible position.
	 */
	private ArrayList<Background> mBackgrounds;
	private static final String BACKGROUNDS = "Backgrounds";
	/**
	 * Set at the start of every request and cleared in every response and error path, so the
	 * scroll listener starts only one request at a time.
	 */
	private volatile boolean isInLoading = false;

	private GridView mGridView;
	private LinearLayout mFooterLayout;
	private RelativeLayout mGridContent;
	private RelativeLayout mLoading;
	private LinearLayout mFailed;

	private int mWallpaperType;
	private String mOnlieWallpaperCatName;
	private int mOriginWallpaperType;

	private View mEntireView;
	private Button mNetBtn;
	private ImageView mShowCustom;
	private TextView mActionBarTitle;
	RelativeLayout relativeLayout;
	private BroadcastReceiver mReceiver;
	/**
	 * The what code that LocalReceiver gives to messages for mRefreshHandler.
	 */
	private static final int MSG_REFRESH_DATA = 1;

	public OnlineWallpaperNewFragment() {
		Log.i(TAG, "OnlineWallpaperNewFragment");
	}

	/**
	 * 利用bundle传值
	 */
	public static OnlineWallpaperNewFragment getInstance(int wallpaperType, int originWallpaperType,
			String wallpaperCategoryType) {
		// The values go in the arguments Bundle so the fragment can be recreated from them;
		// onCreate reads them back under the same keys.
		OnlineWallpaperNewFragment onlineWallpaperNewFragment = new OnlineWallpaperNewFragment();
		Bundle bd = new Bundle();
		bd.putInt("wallpaper_type", wallpaperType);
		bd.putInt("origin_wallpaper_type", originWallpaperType);
		bd.putString("online_wallpaper_category_name", wallpaperCategoryType);
		Log.i(TAG, "in getInstance mOriginWallpaperType is : " + originWallpaperType);
		onlineWallpaperNewFragment.setArguments(bd);
		return onlineWallpaperNewFragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			Log.i(TAG, "getArguments() != null");
			mWallpaperType = getArguments().getInt("wallpaper_type");
			mOriginWallpaperType = getArguments().getInt("origin_wallpaper_type");
			mOnlieWallpaperCatName = getArguments().getString("online_wallpaper_category_name");
		} else {
			// With no arguments the origin type comes from a static field of
			// RowHottestBackgroundMoreActivity, and the category name stays null.
			Log.i(TAG, "getArguments() == null");
			mOriginWallpaperType = RowHottestBackgroundMoreActivity.mOriginWallpaperType;
		}
		Log.i(TAG, "in fragment mOriginWallpaperType is : " + mOriginWallpaperType);
		// The wallpaper type depends only on the origin type, so any passed wallpaper_type is
		// replaced: origin 202 keeps 202, and any other origin, for example 203, gives 204.
		if (mOriginWallpaperType != 202) {
			mWallpaperType = 204;
		} else {
			mWallpaperType = 202;
		}
		// onSaveInstanceState writes "alreadyLoad" as true only when it also saved a non-empty
		// list and the page.
		if (savedInstanceState != null && savedInstanceState.getBoolean("alreadyLoad")) {
			mCurrentPage = savedInstanceState.getInt("page");
			mBackgrounds = (ArrayList<Background>) savedInstanceState.getSerializable(BACKGROUNDS);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mEntireView = inflater.inflate(R.layout.disovery_hottest_background_more_gridview, container, false);
		initWidget();
		// The loading panel is shown before the first request so that the callbacks can switch it
		// to content or error.
		switchFragmentContent(1);
		loadFirstData();

		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_hottest_wallpaper_changed");
		mReceiver = new LocalReceiver();
		// This registration belongs to the view's lifetime and is undone in onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
		return mEntireView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// mBackgrounds is created in initWidget or restored in onCreate, so it may still be null here.
		// A missing or empty list saves only the false flag.
		if (mBackgrounds != null && mBackgrounds.size() != 0) {
			outState.putBoolean("alreadyLoad", true);
			outState.putInt("page", mCurrentPage);
			outState.putSerializable(BACKGROUNDS, mBackgrounds);
		} else {
			outState.putBoolean("alreadyLoad", false);
		}
		super.onSaveInstanceState(outState);
	}

	private void initWidget() {
		mGridView = (GridView) mEntireView.findViewById(R.id.hottest_background_gridview);
		mFooterLayout = (LinearLayout) mEntireView.findViewById(R.id.hottest_background_footer);
		mGridContent = (RelativeLayout) mEntireView.findViewById(R.id.hottest_background_linear);
		mLoading = (RelativeLayout) mEntireView.findViewById(R.id.net_loading_content);
		mFailed = (LinearLayout) mEntireView.findViewById(R.id.net_error_content);
		mFailed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the error panel asks for the first page again and brings back the
				// loading panel.
				loadFirstData();
				switchFragmentContent(1);
			}
		});
		mNetBtn = (Button) mEntireView.findViewById(R.id.error_button);
		mNetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				// NEW_TASK lets the Wi-Fi settings screen open as its own task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(i);
			}
		});
		turnOffFooterProgressBar();
		mBackgrounds = new ArrayList<Background>();
		mCurrentPage = 1;
		// A load starts only when scrolling stops with the last item visible. With 20 wallpapers
		// loaded, that means position 19 is visible, and the load is skipped if one is already
		// running.
		mGridView.setOnScrollListener(new OnScrollListener() {
			// 当不滚动时
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断滚动到底部
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == mBackgrounds.size() - 1) {
					if (!isInLoading) {
						turnOnFooterProgressBar();
						loadMoreData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
	}

	/**
	 * Choice 1 shows loading, 2 hides both panels so the grid shows, and 3 shows the error panel;
	 * the null checks cover views that freeRes has cleared.
	 */
	private void switchFragmentContent(int choice) {
		switch (choice) {
		case 1:
			if (mLoading != null)
				mLoading.setVisibility(View.VISIBLE);
			if (mFailed != null)
				mFailed.setVisibility(View.GONE);
			break;
		case 2:
			if (mLoading != null)
				mLoading.setVisibility(View.GONE);
			if (mFailed != null)
				mFailed.setVisibility(View.GONE);
			break;
		case 3:
			if (mLoading != null)
				mLoading.setVisibility(View.GONE);
			if (mFailed != null)
				mFailed.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void loadFirstData() {
		isInLoading = true;
		int startPos = 0;
		// The first page always starts at offset 0, whatever mCurrentPage holds.
		String requestUrl = WallpaperUtils.getCorrectUrl(mOriginWallpaperType, mWallpaperType, startPos);
		Log.i(TAG, "mOriginWallpaperType is : " + mOriginWallpaperType + ", mWallpaperType is : " + mWallpaperType
				+ " , requestUrl is : " + requestUrl);
		GsonRequest<BackgroundRequest> backgroundRequest = new GsonRequest<BackgroundRequest>(requestUrl,
				BackgroundRequest.class, null, new Listener<BackgroundRequest>() {
					@Override
					public void onResponse(BackgroundRequest response) {
						if (response != null) {
							if (response.getWallpapers() != null && response.getWallpapers().size() != 0) {
								mBackgrounds.addAll(response.getWallpapers());
								// The adapter is built from this response's list, while
								// mBackgrounds keeps its own copy of the items.
								mBackgroundMoreAdapter = new WallPaperAdapter(getActivity(), response.getWallpapers(),
										mWallpaperType, mOriginWallpaperType, mOnlieWallpaperCatName);
								if (mGridView != null) {
									mGridView.setAdapter(mBackgroundMoreAdapter);
									switchFragmentContent(2);
									if (mCurrentPage == 0) {
										switchFragmentContent(2);
										mGridView.scrollTo(mGridView.getScrollX(), 0);
									}
									turnOffFooterProgressBar();
								}
							} else {
								// An empty first page shows the error panel, so a tap can retry,
								// and a toast says there is nothing more.
								switchFragmentContent(3);
								if (getActivity() != null)
									Toast.makeText(getActivity(), R.string.comment_nomore, Toast.LENGTH_LONG).show();
								turnOffFooterProgressBar();
							}
						} else {
							turnOffFooterProgressBar();
						}
						isInLoading = false;
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// mCurrentPage stays 1 until a later page loads, so a failed first load
						// shows the error panel instead of a toast.
						if (mCurrentPage == 1) {
							switchFragmentContent(3);
						} else {
							Toast.makeText(getActivity(), R.string.loading_failed, Toast.LENGTH_LONG).show();
							turnOffFooterProgressBar();
						}
						isInLoading = false;
					}
				});
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	private void loadMoreData() {
		isInLoading = true;
		// The offset is the page count times 20, so the first call asks from 20, and after that
		// succeeds from 40.
		int startPos = mCurrentPage * (Integer.valueOf("20"));
		String requestUrl = WallpaperUtils.getCorrectUrl(mOriginWallpaperType, mWallpaperType, startPos);
		GsonRequest<BackgroundRequest> backgroundRequest = new GsonRequest<BackgroundRequest>(requestUrl,
				BackgroundRequest.class, null, new Listener<BackgroundRequest>() {
					@Override
					public void onResponse(BackgroundRequest response) {
						if (response != null) {
							if (response.getWallpapers() != null && response.getWallpapers().size() != 0) {
								mBackgrounds.addAll(response.getWallpapers());
								// The adapter can still be missing if the first load failed or
								// came back empty; then one is created and attached, otherwise the
								// new items are appended to it.
								if (mBackgroundMoreAdapter == null) {
									mBackgroundMoreAdapter = new WallPaperAdapter(getActivity(), response.getWallpapers(),
											mWallpaperType, mOriginWallpaperType, mOnlieWallpaperCatName);
									if (mGridView != null)
										mGridView.setAdapter(mBackgroundMoreAdapter);
								} else {
									mBackgroundMoreAdapter.parseThemeResList(response.getWallpapers());
								}
								mBackgroundMoreAdapter.notifyDataSetChanged();
								if (mCurrentPage == 0) {
									switchFragmentContent(2);
									mGridView.scrollTo(mGridView.getScrollX(), 0);
								}
								turnOffFooterProgressBar();
								// The page only advances on a non-empty success, so after an empty
								// or failed response the next scroll asks for the same offset
								// again.
								mCurrentPage++;
							} else {
								if (getActivity() != null)
									Toast.makeText(getActivity(), R.string.comment_nomore, Toast.LENGTH_LONG).show();
								turnOffFooterProgressBar();
							}
						} else {
							turnOffFooterProgressBar();
						}
						isInLoading = false;
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mCurrentPage == 0) {
							switchFragmentContent(3);
						} else {
							// The callback can arrive after the fragment has left its activity,
							// when getActivity is null and no toast can be shown.
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.loading_failed, Toast.LENGTH_LONG).show();
								turnOffFooterProgressBar();
							}
						}
						isInLoading = false;
					}
				});
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	private void turnOnFooterProgressBar() {
		if (mFooterLayout != null) {
			mFooterLayout.setVisibility(View.VISIBLE);
		}
	}

	private void turnOffFooterProgressBar() {
		if (mFooterLayout != null) {
			// INVISIBLE instead of GONE keeps the footer's space in the layout while it is hidden.
			mFooterLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		freeRes();
		// Undoes the registration made in onCreateView, so broadcasts stop reaching a fragment
		// whose view is gone.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Does no UI work itself; it passes the "extra_changed_data" extra to mRefreshHandler as a
	 * message.
	 */
	public class LocalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Serializable data = intent.getSerializableExtra("extra_changed_data");
			// Message.obtain with the handler sets the target, so sendToTarget queues it on
			// mRefreshHandler.
			Message msg = Message.obtain(mRefreshHandler);
			msg.what = MSG_REFRESH_DATA;
			msg.obj = data;
			msg.sendToTarget();
		}
	}

	/**
	 * Built with no Looper argument, the Handler uses the looper of the thread that creates the
	 * fragment. The extra must be a BackgroundRequest, or the cast fails. A null extra leaves the
	 * list cleared while the grid keeps its old adapter.
	 */
	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_DATA:
				mBackgrounds.clear();
				BackgroundRequest backgroundRequest = (BackgroundRequest) msg.obj;
				if (backgroundRequest != null) {
					// The broadcast's list replaces mBackgrounds outright, so the next offset
					// still comes from mCurrentPage and not from this list's size.
					mBackgrounds = backgroundRequest.getWallpapers();
					mBackgroundMoreAdapter = new WallPaperAdapter(getActivity(), mBackgrounds, mWallpaperType,
							mOriginWallpaperType, mOnlieWallpaperCatName);
					mGridView.setAdapter(mBackgroundMoreAdapter);
				}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Nulling the view fields makes the pending request callbacks skip their view work through
	 * their null checks after the view is gone.
	 */
	private void freeRes() {
		if (mGridView != null) {
			mGridView = null;
		}
		if (mFooterLayout != null) {
			mFooterLayout = null;
		}
		if (mGridContent != null) {
			mGridContent = null;
		}
		if (mLoading != null) {
			mLoading = null;
		}
		if (mFailed != null) {
			mFailed = null;
		}
		if (mShowCustom != null) {
			mShowCustom = null;
		}
		if (mActionBarTitle != null) {
			mActionBarTitle = null;
		}
	}
}
