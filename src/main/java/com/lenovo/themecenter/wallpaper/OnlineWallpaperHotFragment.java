/*
 * Shows a paged grid of online wallpapers that it fetches over Volley as JSON. onCreateView
 * inflates the layout, wires the widgets in initWidget, shows the loading panel and requests the
 * first page. When the grid stops on its last item, loadMoreData asks for the next block of 20,
 * and each reply is appended to mBackgrounds and to the adapter. isInLoading stops the scroll
 * listener from starting a request while another is flagged as running. A local broadcast carrying
 * a replacement list goes through mRefreshHandler, which rebuilds the adapter on the handler's
 * thread.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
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

public class OnlineWallpaperHotFragment extends Fragment {

	public static final String TAG = "OnlineWallpaperNewFragment";

	/**
	 * The message code LocalReceiver sends to mRefreshHandler; it is the only case handleMessage
	 * acts on.
	 */
	private static final int MSG_REFRESH_DATA = 1;

	/**
	 * The bundle key under which onSaveInstanceState stores the fetched list and onCreate reads it
	 * back.
	 */
	private static final String BACKGROUNDS = "Backgrounds";

	// Content states for switchFragmentContent
	private static final int LOADING = 1;
	private static final int LOADING_SUCCESS = 2;
	private static final int CONNECT_BACKGROUNDS_FAILED = 3;

	private GridView mGridView;
	private LinearLayout mFooterLayout;
	private RelativeLayout mGridContent;
	private RelativeLayout mLoading;
	private LinearLayout mFailed;
	RelativeLayout relativeLayout;
	private ImageView mShowCustom;
	private Button mNetBtn;

	private TextView mActionBarTitle;

	private View mEntireView;
	private WallPaperAdapter mBackgroundMoreAdapter;
	private ArrayList<Background> mBackgrounds;

	private String mOnlieWallpaperCatName;

	private int mOriginWallpaperType;

	private int mWallpaperType;
	/**
	 * How many blocks of 20 the paging counts as already shown. The first load leaves it at 1, so
	 * the first loadMoreData call starts at offset 20.
	 */
	private int mCurrentPage = 1;

	private BroadcastReceiver mReceiver;

	/**
	 * Set at the start of every request and cleared on every response and error path. It is read
	 * by the scroll listener, which will not start a new page while this is true.
	 */
	private volatile boolean isInLoading = false;

	/**
	 * Packs the three values into the fragment arguments. The keys must match the ones onCreate
	 * reads.
	 */
	public static OnlineWallpaperHotFragment getInstance(int wallpaperType,
			int originWallpaperType, String onlieWallpaperCatName) {
		OnlineWallpaperHotFragment onlineWallpaperNewFragment = new OnlineWallpaperHotFragment();
		Bundle args = new Bundle();
		args.putInt("wallpaper_type", wallpaperType);
		args.putInt("origin_wallpaper_type", originWallpaperType);
		args.putString("online_wallpaper_category_name",
				onlieWallpaperCatName);
		onlineWallpaperNewFragment.setArguments(args);
		return onlineWallpaperNewFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments only the origin type is recovered, from a static field of
		// RowHottestBackgroundMoreActivity; the category name stays null.
		if (getArguments() != null) {
			mWallpaperType = getArguments().getInt(
					"wallpaper_type");
			mOriginWallpaperType = getArguments().getInt(
					"origin_wallpaper_type");
			mOnlieWallpaperCatName = getArguments().getString(
					"online_wallpaper_category_name");

		} else {
			Log.i(TAG, "getArguments() == null");
			mOriginWallpaperType = RowHottestBackgroundMoreActivity.mOriginWallpaperType;
		}

		// Whatever the arguments held, mWallpaperType is derived here from the origin type: 202
		// gives 201, and any other value gives 203.
		if (mOriginWallpaperType != 202) {
			mWallpaperType = 203;
		} else {
			mWallpaperType = 201;
		}

		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("alreadyLoad")) {
			mCurrentPage = savedInstanceState.getInt("page");
			mBackgrounds = (ArrayList<Background>) savedInstanceState
					.getSerializable(BACKGROUNDS);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mEntireView = inflater.inflate(
				R.layout.disovery_hottest_background_more_gridview, container,
				false);
		initWidget();
		// The loading panel stays visible until a response callback switches it away.
		switchFragmentContent(LOADING);
		loadFirstData();

		// The receiver is registered here and unregistered in onDestroyView, so it only lives as
		// long as the view.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_hottest_wallpaper_changed");
		mReceiver = new LocalReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, filter);

		return mEntireView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writing alreadyLoad=false for a missing or empty list makes onCreate skip the restore.
		// mBackgrounds may still be null here, before initWidget creates it or onCreate restores it.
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
		// Tapping the error panel retries the first page and brings the loading panel back.
		mFailed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadFirstData();
				switchFragmentContent(LOADING);
			}
		});
		mNetBtn = (Button) mEntireView.findViewById(R.id.error_button);
		mNetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the system Wi-Fi settings. FLAG_ACTIVITY_NEW_TASK starts it as its own
				// task.
				Intent i = new Intent("android.settings.WIFI_SETTINGS");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(i);
			}
		});
		turnOffFooterProgressBar();

		// Each new view starts paging from an empty list and block 1.
		mBackgrounds = new ArrayList<Background>();
		mCurrentPage = 1;

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView list, int state) {

				// Fires only when scrolling has settled, the last item of mBackgrounds is visible
				// and no request is flagged. For example, with 20 items a stop at position 19 asks
				// for the next block.
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& list.getLastVisiblePosition() == mBackgrounds.size() - 1
						&& !isInLoading) {
					turnOnFooterProgressBar();
					loadMoreData();
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
	}

	/**
	 * Only toggles the loading and error panels; values other than the three constants change
	 * nothing. The null checks cover calls that arrive after freeRes has cleared the views.
	 */
	private void switchFragmentContent(int choice) {
		switch (choice) {
		case LOADING:
			if (mLoading != null) {
				mLoading.setVisibility(View.VISIBLE);
			}
			if (mFailed != null) {
				mFailed.setVisibility(View.GONE);
			}
			break;
		case LOADING_SUCCESS:
			if (mLoading != null) {
				mLoading.setVisibility(View.GONE);
			}
			if (mFailed != null) {
				mFailed.setVisibility(View.GONE);
			}
			break;
		case CONNECT_BACKGROUNDS_FAILED:
			if (mLoading != null) {
				mLoading.setVisibility(View.GONE);
			}
			if (mFailed != null) {
				mFailed.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	private void loadFirstData() {
		isInLoading = true;

		// The first request always starts at offset 0, whatever mCurrentPage holds.
		int startPos = 0;
		String requestUrl = WallpaperUtils.getCorrectUrl(mOriginWallpaperType,
				mWallpaperType, startPos);

		GsonRequest<BackgroundRequest> backgroundRequest = new GsonRequest<BackgroundRequest>(
				requestUrl, BackgroundRequest.class, null,
				new Response.Listener<BackgroundRequest>() {
					@Override
					public void onResponse(BackgroundRequest response) {
						if (response != null) {
							if (response.getWallpapers() != null
									&& response.getWallpapers().size() != 0) {

								// The items are kept in mBackgrounds for the scroll check and for
								// saved state. The new adapter is handed the response list itself.
								mBackgrounds
										.addAll(response.getWallpapers());
								mBackgroundMoreAdapter = new WallPaperAdapter(
										getActivity(), response.getWallpapers(),
										mWallpaperType, mOriginWallpaperType,
										mOnlieWallpaperCatName);
								// The grid reference is null after onDestroyView, so a late reply
								// only updates the list.
								if (mGridView != null) {
									mGridView.setAdapter(mBackgroundMoreAdapter);
									switchFragmentContent(LOADING_SUCCESS);

									if (mCurrentPage == 0) {
										switchFragmentContent(LOADING_SUCCESS);
										int x = mGridView.getScrollX();
										mGridView.scrollTo(x, 0);
									}
									turnOffFooterProgressBar();
								}
							} else {
								// An empty or missing wallpaper list on the first page counts as a
								// failure: the error panel and a "no more" toast are shown.
								switchFragmentContent(CONNECT_BACKGROUNDS_FAILED);
								if (getActivity() != null) {
									Toast.makeText(getActivity(),
											R.string.comment_nomore,
											Toast.LENGTH_LONG)
											.show();
								}
								turnOffFooterProgressBar();
							}
						} else {
							turnOffFooterProgressBar();
						}
						isInLoading = false;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On the first page the error panel, with its tap-to-retry, replaces the
						// loading panel. Otherwise only a toast is shown.
						if (mCurrentPage == 1) {
							switchFragmentContent(CONNECT_BACKGROUNDS_FAILED);
						} else {
							if (getActivity() != null) {
								Toast.makeText(
										getActivity(),
										R.string.loading_failed,
										Toast.LENGTH_LONG)
										.show();
							}

							turnOffFooterProgressBar();
						}

						isInLoading = false;
					}
				});
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	private void loadMoreData() {
		isInLoading = true;

		// The start offset is the block count times 20. For example, mCurrentPage 1 gives 20 and
		// mCurrentPage 2 gives 40.
		int startPos = (mCurrentPage) * Integer.valueOf("20");
		String requestUrl = WallpaperUtils.getCorrectUrl(mOriginWallpaperType,
				mWallpaperType, startPos);

		GsonRequest<BackgroundRequest> backgroundRequest = new GsonRequest<BackgroundRequest>(
				requestUrl, BackgroundRequest.class, null,
				new Response.Listener<BackgroundRequest>() {
					@Override
					public void onResponse(BackgroundRequest response) {
						if (response != null) {
							if (response.getWallpapers() != null
									&& response.getWallpapers().size() != 0) {

								mBackgrounds
										.addAll(response.getWallpapers());
								// The adapter built by loadFirstData gets the new items appended
								// and is then told to redraw.
								mBackgroundMoreAdapter
										.parseThemeResList(response
												.getWallpapers());
								mBackgroundMoreAdapter.notifyDataSetChanged();

								if (mCurrentPage == 0) {
									switchFragmentContent(LOADING_SUCCESS);
									int x = mGridView.getScrollX();
									mGridView.scrollTo(x, 0);
								}
								turnOffFooterProgressBar();
								// The counter only moves after a non-empty page, so an empty or
								// failed reply retries the same offset on the next scroll.
								mCurrentPage++;
							} else {
								if (getActivity() != null) {
									Toast.makeText(getActivity(),
											R.string.comment_nomore,
											Toast.LENGTH_LONG)
											.show();
								}
								turnOffFooterProgressBar();
							}
						} else {
							turnOffFooterProgressBar();
						}
						isInLoading = false;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mCurrentPage == 0) {
							switchFragmentContent(CONNECT_BACKGROUNDS_FAILED);
						} else {
							if (getActivity() != null) {
								Toast.makeText(
										getActivity(),
										R.string.loading_failed,
										Toast.LENGTH_LONG)
										.show();
							}
							turnOffFooterProgressBar();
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

	/**
	 * INVISIBLE rather than GONE keeps the footer's space in the layout while it is hidden.
	 */
	private void turnOffFooterProgressBar() {
		if (mFooterLayout != null) {
			mFooterLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		freeRes();

		// Pairs with the registration in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mReceiver);

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Drops the view references so that the callbacks, which check for null, stop touching a
	 * destroyed layout.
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

	/**
	 * Created with no explicit looper, so messages run on the thread that built the fragment,
	 * normally the main thread.
	 */
	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_REFRESH_DATA:
				// The old list is emptied even when the message carries no data. In that case the
				// adapter and grid are left as they are.
				mBackgrounds.clear();
				BackgroundRequest backgroundRequest = (BackgroundRequest) msg.obj;
				if (backgroundRequest != null) {
					mBackgrounds = backgroundRequest.getWallpapers();

					mBackgroundMoreAdapter = new WallPaperAdapter(getActivity(),
							mBackgrounds, mWallpaperType,
							mOriginWallpaperType, mOnlieWallpaperCatName);
					mGridView.setAdapter(mBackgroundMoreAdapter);
				}
				break;
			}
		}
	};

	/**
	 * Receives the changed-wallpaper broadcast and passes its serialized extra to mRefreshHandler,
	 * which casts it to BackgroundRequest.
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
		}
	}
}
