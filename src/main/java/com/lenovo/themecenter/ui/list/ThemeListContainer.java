/*
 * Shows the local list screen for one resource category, such as themes, wallpapers, fonts or
 * rings. onCreate picks the category from the launching intent's action or its CATEGORY_KEY extra.
 * The chosen filter then sets the title and the category string used to find storage folders. It
 * also decides which fragment TabFragmentPagerAdapter builds through getFragementByFilter, which
 * stores that fragment in a field so later refreshes and the wallpaper sort popup can reach it.
 * FileObserver listeners on the category folders, plus two broadcast receivers, lead into
 * refreshFragmentData; file events pass through mRefreshHandler first. The header's back, online,
 * sort and delete controls switch between normal and delete mode through onDeleteModeChange.
 */
package com.lenovo.themecenter.ui.list;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.activity.permissions.RequestPermissionsActivity;
import com.lenovo.themecenter.anim.AnimationFragment;
import com.lenovo.themecenter.model.ResourcePackageDetector;
import com.lenovo.themecenter.model.reflect.WindowEx;
import com.lenovo.themecenter.newui.DiscoveryFragment;
import com.lenovo.themecenter.newui.HomeActivity;
import com.lenovo.themecenter.ui.HottestRingMoreActivity;
import com.lenovo.themecenter.ui.MoreHottestBackgroundActivity;
import com.lenovo.themecenter.ui.MoreHottestFragmentActivity;
import com.lenovo.themecenter.ui.list.ring.MediaUtil;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.wallpaper.LocalPicsWallpaperFragment;
import com.lenovo.themecenter.wallpaper.OnlinePicsWallpaperFragment;
import com.lenovo.themecenter.widget.MyFragmentPagerAdapter;
import com.lenovo.themecenter.widget.SlideTabHostActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pager-based activity whose pages and tabs come from tabTitles; it is also the click listener for
 * every header control and the delete-mode callback that fragments report into.
 */
public class ThemeListContainer extends SlideTabHostActivity implements
		View.OnClickListener, OnDeleteModeChangeListener {
	/**
	 * Key under which the category filter arrives as an intent extra and is passed on to each page
	 * as a fragment argument.
	 */
	public static final String CATEGORY_KEY = "category_key";
	/**
	 * Request code that onActivityResult matches to forward a picked image to the crop screen.
	 */
	private static final int IMAGE_REQUESTCOED = 1014;

	private static final String TAG = "ThemeListContainer";

	/**
	 * Action of the crop screen, started with the picked image's URI string as its path extra.
	 */
	private static final String CROPACTION = "android.intent.action.ThirdWallpaperSupport";
	/**
	 * parseFilterByAction maps each of these actions to a FILTER_THEMES_* value; all three
	 * wallpaper actions, including the platform's SET_WALLPAPER, land on FILTER_THEMES_WALLPAPER.
	 */
	private static final String ACTION_EXTERNAL_FONT = "com.lenovo.themecenter.font";
	private static final String ACTION_EXTERNAL_WALLPAPER_ANDROID = "android.intent.action.SET_WALLPAPER";
	private static final String ACTION_EXTERNAL_WALLPAPER_EX = "com.lenovo.themecenter.action.wallpaperex";
	private static final String ACTION_EXTERNAL_WALLPAPER = "com.lenovo.themecenter.wallpaper";
	private static final String ACTION_EXTERNAL_LOCKSCREEN = "com.lenovo.themecenter.lockscreen";
	private static final String ACTION_EXTERNAL_LAUNCHER = "com.lenovo.themecenter.launcher";
	private static final String ACTION_EXTERNAL_SYSTEMUI = "com.lenovo.themecenter.systemui";
	private static final String ACTION_EXTERNAL_SYSTEWIDGET = "com.lenovo.themecenter.systemwidget";
	private static final String ACTION_EXTERNAL_CALLSCREEN = "com.lenovo.themecenter.callscreen";
	private static final String ACTION_EXTERNAL_BOOTSHUT = "com.lenovo.themecenter.bootandshut";
	private static final String ACTION_EXTERNAL_LOCKSCREENWALLPAPER = "com.lenovo.themecenter.lockscreenwallpaper";
	private static final String ACTION_EXTERNAL_IDEAFRIEND = "com.lenovo.themecenter.ideafriend";
	private static final String ACTION_EXTERNAL_ANIMATION = "com.lenovo.themecenter.animation";
	private static final String ACTION_EXTERNAL_RING = "com.lenovo.themecenter.ring";

	/**
	 * Category filters. parseFilterByAction never yields ALL, ICONS or LAYER, though the
	 * CATEGORY_KEY extra can still carry them; parseTitleByFilter gives ALL, SYSTEM, ICONS and
	 * LAYER the default suite title.
	 */
	public static final int FILTER_THEMES_ALL = 0;
	public static final int FILTER_THEMES_SYSTEM = 1;
	public static final int FILTER_THEMES_LOCKSCREEN = 2;
	public static final int FILTER_THEMES_WALLPAPER = 3;
	public static final int FILTER_THEMES_ICONS = 4;
	public static final int FILTER_THEMES_LAUNCHER = 5;
	public static final int FILTER_THEMES_WIDGETS = 6;
	public static final int FILTER_THEMES_CALLSCREEN = 7;
	public static final int FILTER_THEMES_BOOT_SHUT = 8;
	public static final int FILTER_THEMES_FONT = 9;
	public static final int FILTER_THEMES_SYSTEMUI = 10;
	public static final int FILTER_THEMES_IDEAFRIEND = 11;
	public static final int FILTER_THEMES_LOCKSCREEN_WALLPAPER = 12;
	public static final int FILTER_THEMES_SYSTEMANIM = 13;
	public static final int FILTER_THEMES_RING = 14;
	public static final int FILTER_THEMES_LAYER=15;
	
	/**
	 * Pager positions of the local and online pages outside the ring layout; isLocalTheme also
	 * treats position 0 as local.
	 */
	private static final int LOCAL_THEME = 0;
	private static final int ONLINE_THEME = 1;
    private TextView mTitleView;
	private TextView mOnlineTab;
	/**
	 * Stays SYSTEM if the activity has no intent.
	 */
	private int mCurFilter = FILTER_THEMES_SYSTEM;
	/**
	 * Category string derived from mCurFilter by OnlineUtils; the value "ring" makes
	 * registerFileObserver watch the ring media folder instead of asking the detector.
	 */
	private String mCategory;
	/**
	 * Passed to refreshFragmentData; when false, only the local theme fragment is refreshed.
	 */
	boolean onlineEnable = true;
	/**
	 * Holds the active FileObserver instances; keeping them referenced keeps them alive, since an
	 * unreferenced FileObserver can be collected and stop delivering events.
	 */
	private ArrayList<SDCardListener> SDCardListeners;
	protected ResourcePackageDetector mResourcePackageDetector;
	
	/**
	 * Each of these is set by getFragementByFilter when the pager creates a page, so it points at
	 * the most recently created fragment of its kind and is null until then.
	 */
	private ThemeLocalFragment mThemeLocalFragment;
	private ThemeOnlineFragment mThemeOnlineFragment;
	private RingLocalFragment mRingLocalFragment;
	OnlinePicsWallpaperFragment mOnlineWallpaperFragment;
	LocalPicsWallpaperFragment mLocalWallpaperFragment;
	List<Fragment> mFragments;
	/**
	 * Its tag holds the Boolean select-all state that onClick reads and flips.
	 */
	private ImageView mDelAllImgView;
	private View mExitView;
	PopupWindow mPopupWindow;
	private ViewGroup mDeleteLayout;
	/**
	 * Delete-mode implementation used by doDelete, the select-all toggle and onDeleteModeChange;
	 * it must be non-null before any of them run.
	 */
	private IDeleteMode mDeleteModeImpl;
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver mImportReceiver;
	private RelativeLayout relativeLayout;
	private View mPopupView;
	private AnimationFragment mAnimationFragment;

	/**
	 * Filled in onCreate after super.onCreate; its size is the page and tab count: three for rings
	 * in row mode (AdapterUtils.isRowProject), one otherwise.
	 */
	private ArrayList<String> tabTitles = new ArrayList<String>();

	private WindowEx mWindowEx = new WindowEx();

	/**
	 * Message codes that SDCardListener sends to mRefreshHandler.
	 */
	private static final int CREATE_EVENT = 1; // directory created
	private static final int DELETE_EVENT = 2; // directory deleted
	/**
	 * Title resource chosen by parseTitleByFilter; onDeleteModeChange restores it when leaving
	 * delete mode.
	 */
	private int mTitleTextResId;

	/**
	 * Pager positions in the ring layout; getItem maps each one to a RingLocalFragment built with
	 * its own constructor argument.
	 */
	private static final int LOCAL_RINGTONE_FRAGMENT = 0;
	private static final int LOCAL_ALARM_FRAGMENT = 1;
	private static final int LOCAL_NOTIFICATION_FRAGMENT = 2;
	private static final int LOCAL_RINGTONE_MORE_FRAGMENT = 3;
	
	private static final int MENU_OPTIONS_BASE = 0;

	/**
	 * Toolbar menu handler, set only for the wallpaper filter in initToolbar; it returns true for
	 * every item, so a click counts as handled even when no case matches.
	 */
	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			switch(menuItem.getItemId()) {
				case R.id.live_wallpaper_menu_on_toolbar :
					Intent intents = new Intent();
					intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Opens the system live wallpaper chooser in a new task.
					intents.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
					ThemeListContainer.this.startActivity(intents);
					break;
				default:
					break;	
			}
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When startPermissionActivity returns true, all of the setup below is skipped, receiver
		// registration included; onDestroy's null checks on the receivers cover that case.
		if(RequestPermissionsActivity.startPermissionActivity(this)){
			Log.i(TAG, "theme center has no permissions");
		}else{
			// A restored instance finishes and starts a fresh copy from its original intent; this
			// instance still runs the rest of onCreate.
			if (savedInstanceState != null) {
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
	
			Intent intent = this.getIntent();
			// An action wins over the CATEGORY_KEY extra. For example, ACTION_EXTERNAL_RING gives
			// FILTER_THEMES_RING (14), while an intent with no action and no extra gives
			// FILTER_THEMES_SYSTEM (1).
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					mCurFilter = parseFilterByAction(action);
				} else {
					mCurFilter = intent.getIntExtra(CATEGORY_KEY, FILTER_THEMES_SYSTEM);
				}
			}
			Log.i("RowNewHomeActivity", "ThemeList onCreate mCurFilter is : " + mCurFilter);
			// In row mode the screen hands off to HomeActivity, passing the tab type derived from
			// the filter, and finishes itself.
			if (AdapterUtils.isRowProject()) {
				Intent intentWallpaper = new Intent(ThemeListContainer.this, HomeActivity.class);
				intentWallpaper.putExtra("tabType", DiscoveryFragment.TabType.getTypeByCategoryKeyInThemeListContainer(mCurFilter));
				startActivity(intentWallpaper);
				finish();
			}
			mResourcePackageDetector = ResourcePackageDetector.getInstance(AppData.getInstance());
			mCategory = OnlineUtils.GetRequsetCategory(mCurFilter);
			
			// Rings in row mode get three pages: call alert, alarm and notification. Every other
			// case gets one local page, whose tab strip is hidden further down.
			if (AdapterUtils.isRowProject() && mCurFilter == FILTER_THEMES_RING) {
				tabTitles.add(getString(R.string.ringtone_type_callalert));
				tabTitles.add(getString(R.string.ringtone_type_alarm));
				tabTitles.add(getString(R.string.ringtone_type_notification));
			} else {
				tabTitles.add(getString(R.string.filter_themes_local));
			}
			// The base class gave the pager its adapter before the titles were added.
			((android.support.v4.view.ViewPager) findViewById(R.id.mViewPager)).getAdapter().notifyDataSetChanged();
	
            initActionBar();
	
			// Starts watching the category folders now; later mount and unmount broadcasts
			// re-register or stop the watchers.
			registerFileObserver();
			
			// With at most one title, the rl_tab strip container is hidden.
			if (tabTitles.size() <= 1) {
	            findViewById(R.id.rl_tab).setVisibility(View.GONE);
			}
			// Restarts the folder watchers on mount and stops them on unmount.
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent != null && intent.getAction() != null) {
						if (intent.getAction().equals(
								Intent.ACTION_MEDIA_MOUNTED)) {
							Log.d(TAG, "ACTION_MEDIA_MOUNTED~");
							registerFileObserver();
						} else if (intent.getAction().equals(
								Intent.ACTION_MEDIA_UNMOUNTED)) {
							Log.d(TAG, "ACTION_MEDIA_UNMOUNTED~");
							unregisterFileObserver();
						} else if (intent
								.getAction()
								.equals("com.lenovo.themecenter.action.import_success")) {
							Log.d(TAG, "ACTION_IMPORT_SUCCESS~");
							ThemeListContainer.this.refreshFragmentData(
									mCurFilter, onlineEnable);
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			// Mount and unmount broadcasts carry a file: URI, so the filter must name that scheme
			// to match them. A filter with a data scheme does not match an intent that has no
			// data, such as the import broadcast, so that broadcast gets its own receiver below.
			filter.addDataScheme("file");
			registerReceiver(mReceiver, filter);
			
			// Refreshes the lists after an import broadcast; that broadcast has no data, so this
			// receiver is registered without a data scheme.
			mImportReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent != null && intent.getAction() != null) {
						if (intent
								.getAction()
								.equals("com.lenovo.themecenter.action.import_success")) {
							Log.d(TAG, "ACTION_IMPORT_SUCCESS~");
							ThemeListContainer.this.refreshFragmentData(
									mCurFilter, onlineEnable);
						}
					}
				}
			};
			IntentFilter import_filter = new IntentFilter();
			import_filter.addAction("com.lenovo.themecenter.action.import_success");
			registerReceiver(mImportReceiver, import_filter);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			Log.i("RowNewHomeActivity", "ThemeList onNewIntent");
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 注册SD卡监听事件
	 */
	@SuppressWarnings("deprecation")
	private void registerFileObserver() {
		ArrayList<String> list;
		// The ring category watches the single MediaUtil.SDcard folder; every other category asks
		// the detector for its resource paths.
		if (mCategory.equals("ring")) {
			list = new ArrayList<String>();
			list.add(MediaUtil.SDcard);
		} else {
			list = mResourcePackageDetector.getResPathByCategory(mCategory);
		}

		// An empty path list starts nothing and leaves SDCardListeners as it was. Each non-empty
		// call builds a new list, which replaces the one already in the field.
		if (list.size() > 0) {
			SDCardListeners = new ArrayList<SDCardListener>();
			for (int i = 0; i < list.size(); i++) {
				Log.d(TAG, "registerFileObserver list.get(i)=" + list.get(i));
				File mFile = new File(list.get(i));
				// Missing folders are created first, so each observer watches a path that exists.
				if (!mFile.exists()) {
					Log.d(TAG, "file is not exists, mkdirs");
					mFile.mkdirs();
				}
				SDCardListener mSDCardListener = new SDCardListener(
						list.get(i));
				SDCardListeners.add(mSDCardListener);
			}
			// Watching starts only after every listener has been built and stored.
			for (int i = 0; i < SDCardListeners.size(); i++) {
				SDCardListener mSDCardListener = SDCardListeners.get(i);
				mSDCardListener.startWatching();
			}
			Log.d(TAG, "registerFileObserver SDCardListeners.size="
					+ SDCardListeners.size());
		}
	}

	/**
	 * 注销SD卡监听事件
	 */
	@SuppressWarnings("deprecation")
	private void unregisterFileObserver() {
		// Stops every watcher and then clears the list, so a later call, for example from
		// onDestroy after an unmount, finds nothing left to stop.
		if (SDCardListeners != null && SDCardListeners.size() > 0) {
			for (int i = 0; i < SDCardListeners.size(); i++) {
				SDCardListener mSDCardListener = SDCardListeners.get(i);
				mSDCardListener.stopWatching();
			}
			Log.d(TAG, "unregisterFileObserver SDCardListeners.size="
					+ SDCardListeners.size());
			SDCardListeners.clear();
		}
	}

	@SuppressLint("NewApi")
	private void initTabbedActionBar(int mFilter) {
		ActionBar mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			mActionBar.setCustomView(R.layout.list_main_actionbar);
			cusView = mActionBar.getCustomView();

			View mDividerView = null;
			TextView titleView = null;
			if (cusView != null) {
				mDividerView = cusView.findViewById(R.id.divider_line);
				if (mDividerView != null) {
					// The divider line is made visible only for the font and ring filters;
					// otherwise it keeps its layout visibility.
					if (mCurFilter == FILTER_THEMES_FONT || mCurFilter == FILTER_THEMES_RING) {
						mDividerView.setVisibility(View.VISIBLE);
					}
				}
				mExitView = cusView.findViewById(R.id.exit_view);
				mExitView.setOnClickListener(this);
				
				titleView = (TextView) cusView.findViewById(R.id.normal_title);
				TextView button = (TextView) cusView
						.findViewById(R.id.more_hottest_local);
				button.setText(R.string.filter_themes_online);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(this);
				cusView.findViewById(R.id.more_hottest_divide_line)
						.setVisibility(View.VISIBLE);
				
				if (mCurFilter == FILTER_THEMES_WALLPAPER) {
					mPopupView = cusView.findViewById(R.id.wallpaper_sort);
					mPopupView.setOnClickListener(this);
					mPopupView.setVisibility(View.VISIBLE);
				}

			}
			if (mExitView != null) {
				mExitView.setVisibility(View.VISIBLE);
			}
			if (titleView != null) {
				int title = parseTitleByFilter(mFilter);
				titleView.setText(title);
			}
		}
	}

	/**
	 * Hides the action bar and wires the title block inside the layout. This is the path that sets
	 * every view onDeleteModeChange and onClick rely on: cusView, mExitView, mTitleView,
	 * mOnlineTab, mDelAllImgView and mDeleteLayout.
	 */
	private void initNotActionBarTitle(int mFilter) {
		ActionBar mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar.hide();
		}
		cusView = findViewById(R.id.title);
		View mDividerView = null;
		if (cusView != null) {
			mDividerView = cusView.findViewById(R.id.divider_line);
			if (mDividerView != null) {
				if (mCurFilter == FILTER_THEMES_FONT || mCurFilter == FILTER_THEMES_RING) {
					mDividerView.setVisibility(View.VISIBLE);
				}
			}
			mExitView = cusView.findViewById(R.id.exit_view);
			mExitView.setBackgroundResource(R.drawable.back_selector);
			mExitView.setOnClickListener(this);
			
			mTitleView = (TextView) cusView.findViewById(R.id.normal_title);
			mTitleTextResId = parseTitleByFilter(mFilter);
			mTitleView.setText(mTitleTextResId);
			mOnlineTab = (TextView) cusView
					.findViewById(R.id.more_hottest_local);
			mOnlineTab.setText(R.string.filter_themes_online);
			// The online entry is hidden in row mode; onDeleteModeChange applies the same rule
			// when leaving delete mode.
			mOnlineTab.setVisibility(AdapterUtils.isRowProject() ? View.GONE
					: View.VISIBLE);
			mOnlineTab.setOnClickListener(this);
			cusView.findViewById(R.id.more_hottest_divide_line).setVisibility(
					View.VISIBLE);
			// Wallpapers replace the plain title with a clickable header (relativeLayout) that
			// opens the sort popup. The plain title becomes INVISIBLE rather than GONE, so it
			// keeps its space and onDeleteModeChange can swap the two back.
			if (mCurFilter == FILTER_THEMES_WALLPAPER) {
				TextView mActionBarTitle = (TextView) cusView
						.findViewById(R.id.new_home_normal_title);
				mActionBarTitle.setText(mTitleTextResId);
				mActionBarTitle.setVisibility(View.VISIBLE);
				relativeLayout = (RelativeLayout) findViewById(R.id.new_home_normal_title_btn);
				relativeLayout.setVisibility(View.VISIBLE);
				relativeLayout.setOnClickListener(this);
				mTitleView.setVisibility(View.INVISIBLE);
				cusView.findViewById(R.id.more_hottest_sort).setVisibility(
						View.VISIBLE);
				cusView.findViewById(R.id.more_hottest_divide_line)
						.setVisibility(View.VISIBLE);
			}
			mDelAllImgView = (ImageView) findViewById(R.id.del_all);
			mDelAllImgView.setOnClickListener(this);
			// Starts unchecked; onClick casts this tag to Boolean, so it must be set before the
			// first tap.
			mDelAllImgView.setTag(false);

			mDeleteLayout = (ViewGroup) findViewById(R.id.del);
			mDeleteLayout.setOnClickListener(this);
		}
	}

	private void initActionBar() {
		// Uses the action bar without a null check, shows the up arrow and sets the filter's
		// title; onOptionsItemSelected turns the up press into onBackPressed.
		lenovo.app.ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        mTitleTextResId = parseTitleByFilter(mCurFilter);
		actionBar.setTitle(mTitleTextResId);
	}

	private void initToolbar() {
		// Toolbar-based header: the navigation icon goes back, the title comes from the filter,
		// and the wallpaper filter inflates a menu handled by onMenuItemClick.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.back_selector);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleTextResId = parseTitleByFilter(mCurFilter);
		toolbar.setTitle(mTitleTextResId);
		if (mCurFilter == FILTER_THEMES_WALLPAPER) {
			toolbar.inflateMenu(R.layout.row_wallpaper_menu_on_toolbar);
			toolbar.setOnMenuItemClickListener(onMenuItemClick);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home case calls onBackPressed and then still reaches super, which also receives
		// every other item.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		
		// The live wallpaper item is matched by a string resource id used as its menu item id.
		case R.string.wallpaper_live:
			Intent intents = new Intent();
			intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intents.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
			startActivity(intents);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private int parseFilterByAction(String action) {
		// Exact string match against the known actions; any other action, such as
		// android.intent.action.MAIN, falls back to FILTER_THEMES_SYSTEM.
		int filter;
		if (ACTION_EXTERNAL_FONT.equals(action)) {
			filter = FILTER_THEMES_FONT;
		} else if (ACTION_EXTERNAL_WALLPAPER.equals(action)
				|| ACTION_EXTERNAL_WALLPAPER_ANDROID.equals(action)
				|| ACTION_EXTERNAL_WALLPAPER_EX.equals(action)) {
			filter = FILTER_THEMES_WALLPAPER;
		} else if (ACTION_EXTERNAL_LOCKSCREENWALLPAPER.equals(action)) {
			filter = FILTER_THEMES_LOCKSCREEN_WALLPAPER;
		} else if (ACTION_EXTERNAL_BOOTSHUT.equals(action)) {
			filter = FILTER_THEMES_BOOT_SHUT;
		} else if (ACTION_EXTERNAL_LAUNCHER.equals(action)) {
			filter = FILTER_THEMES_LAUNCHER;
		} else if (ACTION_EXTERNAL_SYSTEMUI.equals(action)) {
			filter = FILTER_THEMES_SYSTEMUI;
		} else if (ACTION_EXTERNAL_SYSTEWIDGET.equals(action)) {
			filter = FILTER_THEMES_WIDGETS;
		} else if (ACTION_EXTERNAL_IDEAFRIEND.equals(action)) {
			filter = FILTER_THEMES_IDEAFRIEND;
		} else if (ACTION_EXTERNAL_LOCKSCREEN.equals(action)) {
			filter = FILTER_THEMES_LOCKSCREEN;
		} else if (ACTION_EXTERNAL_CALLSCREEN.equals(action)) {
			filter = FILTER_THEMES_CALLSCREEN;
		}else if(ACTION_EXTERNAL_ANIMATION.equals(action)){
			filter = FILTER_THEMES_SYSTEMANIM;
		} else if (ACTION_EXTERNAL_RING.equals(action)) {
			filter = FILTER_THEMES_RING;
		} else {
			filter = FILTER_THEMES_SYSTEM;
		}
		return filter;
	}

	private int parseTitleByFilter(int filter) {
		// SYSTEMUI gets the recent-task title, and every filter without its own case gets the
		// theme suite title.
		int titleId;
		switch (filter) {
        case FILTER_THEMES_LAUNCHER:
            titleId = R.string.custom_theme_launcher;
            break;
        case FILTER_THEMES_LOCKSCREEN:
            titleId = R.string.custom_theme_lockscreen;
            break;
        case FILTER_THEMES_WALLPAPER:
            titleId = R.string.custom_theme_wallpaper;
            break;
        case FILTER_THEMES_WIDGETS:
            titleId = R.string.custom_theme_widgets;
            break;
        case FILTER_THEMES_CALLSCREEN:
            titleId = R.string.custom_theme_callscreen;
            break;
        case FILTER_THEMES_BOOT_SHUT:
            titleId = R.string.custom_theme_boot_shut;
            break;
        case FILTER_THEMES_FONT:
            titleId = R.string.custom_theme_font;
            break;
        case FILTER_THEMES_RING:
            titleId = R.string.custom_theme_ring;
            break;
        case FILTER_THEMES_SYSTEMUI:
            titleId = R.string.custom_theme_recenttask;
            break;
        case FILTER_THEMES_LOCKSCREEN_WALLPAPER:
            titleId = R.string.custom_theme_lockscreen_wallpaper;
            break;
        case FILTER_THEMES_IDEAFRIEND:
            titleId = R.string.custom_theme_ideafriend;
            break;
        case FILTER_THEMES_SYSTEMANIM:
            titleId = R.string.custom_theme_systemanim;
            break;
        default:
            titleId = R.string.theme_suit;
            break;
		}
		return titleId;
	}

	private Fragment getFragementByFilter(int mFilter, boolean isOnline) {
		// Creates a new fragment for the filter and side, and stores it in the matching field.
		// Wallpapers fill mOnlineWallpaperFragment or mLocalWallpaperFragment for the sort popup.
		// Animations and rings use AnimationFragment and RingLocalFragment locally. Font fragments
		// are returned without being stored, and all other filters fill mThemeLocalFragment or
		// mThemeOnlineFragment for refreshFragmentData. The local variable shares its name with a
		// field, so the wallpaper branch writes the field through this.
		Fragment mOnlineWallpaperFragment;
		switch (mFilter) {
        case FILTER_THEMES_FONT:
            mOnlineWallpaperFragment = isOnline ? new FontOnlineFragment() : new FontLocalFragment();
            break;
        case FILTER_THEMES_WALLPAPER:
            if (isOnline) {
                mOnlineWallpaperFragment = this.mOnlineWallpaperFragment = new OnlinePicsWallpaperFragment();
            } else {
                mOnlineWallpaperFragment = mLocalWallpaperFragment = new LocalPicsWallpaperFragment();
            }
            break;
        case FILTER_THEMES_SYSTEMANIM:
            if (isOnline) {
                mThemeOnlineFragment = new ThemeOnlineFragment();
                mOnlineWallpaperFragment = mThemeOnlineFragment;
            } else {
                mAnimationFragment = new AnimationFragment();
                mOnlineWallpaperFragment = mAnimationFragment;
            }
            break;
        case FILTER_THEMES_RING:
            if (isOnline) {
                mThemeOnlineFragment = new ThemeOnlineFragment();
                mOnlineWallpaperFragment = mThemeOnlineFragment;
            } else {
                mRingLocalFragment = new RingLocalFragment();
                mOnlineWallpaperFragment = mRingLocalFragment;
            }
            break;
        default:
            if (isOnline) {
                mThemeOnlineFragment = new ThemeOnlineFragment();
                mOnlineWallpaperFragment = mThemeOnlineFragment;
            } else {
                mThemeLocalFragment = new ThemeLocalFragment();
                mOnlineWallpaperFragment = mThemeLocalFragment;
            }
            break;
		}
		return mOnlineWallpaperFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The wallpaper grid's gallery pick goes to the crop screen, as in RowHomeActivity.
		if (requestCode == IMAGE_REQUESTCOED && data != null) {
			// The picked item's URI string goes to the crop screen as its path extra.
			startActivity(new Intent(CROPACTION).putExtra("path", data.getData().toString()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the folder watchers and unregisters the receivers; the null checks cover the
		// permission path in onCreate, which registers neither receiver.
		unregisterFileObserver();
		if(mReceiver != null)
			unregisterReceiver(mReceiver);
		if(mImportReceiver != null)
			unregisterReceiver(mImportReceiver);
	}

	@Override
	protected int getTabCount() {
		// tabTitles is filled only after super.onCreate returns, so any call made while it runs
		// sees zero.
		return tabTitles.size();
	}

	@Override
	protected MyFragmentPagerAdapter getFragmentPagerAdapter() {
		return new TabFragmentPagerAdapter(getFragmentManager());
	}

	@Override
	protected String[] getTabTitles() {
		return tabTitles.toArray(new String[tabTitles.size()]);
	}

	/**
	 * Builds pages on demand from mCurFilter. Every page it creates gets this same Bundle instance
	 * as its arguments, with CATEGORY_KEY rewritten to the current filter before each setArguments
	 * call.
	 */
	public class TabFragmentPagerAdapter extends MyFragmentPagerAdapter {

		Bundle args = new Bundle();

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft = null;
			// Ring pages in row mode: positions 0, 1, 2 and 3 give RingLocalFragment with
			// arguments 1, 4, 2 and 0; any other position returns null.
			if (AdapterUtils.isRowProject() && mCurFilter == FILTER_THEMES_RING) {
				switch (position) {
				case LOCAL_RINGTONE_FRAGMENT:// callalert
					ft = new RingLocalFragment(1);
					args.putInt(CATEGORY_KEY, mCurFilter);
					ft.setArguments(args);
					break;
				case LOCAL_ALARM_FRAGMENT:// alarm
					ft = new RingLocalFragment(4);
					args.putInt(CATEGORY_KEY, mCurFilter);
					ft.setArguments(args);
					break;

				case LOCAL_NOTIFICATION_FRAGMENT:// notification
					ft = new RingLocalFragment(2);
					args.putInt(CATEGORY_KEY, mCurFilter);
					ft.setArguments(args);
					break;
					
				case LOCAL_RINGTONE_MORE_FRAGMENT:
					ft = new RingLocalFragment(0);
					args.putInt(CATEGORY_KEY, mCurFilter);
					ft.setArguments(args);
					break;

				default:
					break;
				}
			} else {
				// Other filters: position 0 builds the local fragment and position 1 the online
				// one through getFragementByFilter; any other position returns null.
				switch (position) {
				case LOCAL_THEME:
					ft = getFragementByFilter(mCurFilter, false);
					args.putInt(CATEGORY_KEY, mCurFilter);
					ft.setArguments(args);
					break;
				case ONLINE_THEME:
					ft = getFragementByFilter(mCurFilter, true);
					args.putInt(CATEGORY_KEY, mCurFilter);
					ft.setArguments(args);
					break;
				default:
					break;
				}
			}
			return ft;
		}

		@Override
		public int getCount() {
			// Matches getTabCount, so the pager and the tab strip agree on the number of pages.
			return tabTitles.size();
		}
	}

	/**
	 * Header view set by whichever init method ran; the sort popup anchors under a view inside it,
	 * and delete mode recolours it.
	 */
	private View cusView;

	private void refreshFragmentData(int mFilter, boolean isOnlineEnable) {
		// Font, wallpaper and ring pages are not refreshed here. For other filters the local theme
		// fragment is refreshed, and the online one as well when isOnlineEnable is true; fragments
		// the pager has not yet created are null and skipped.
		switch (mFilter) {
        case FILTER_THEMES_FONT:
        case FILTER_THEMES_WALLPAPER:
        case FILTER_THEMES_RING:
            break;
        default:
            if (isOnlineEnable) {
                if (mThemeLocalFragment != null)
                    mThemeLocalFragment.refreshData();
                if (mThemeOnlineFragment != null)
                    mThemeOnlineFragment.refreshData();
            } else {
                if (mThemeLocalFragment != null)
                    mThemeLocalFragment.refreshData();
            }
            break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A visible sort popup is dismissed and rebuilt, so it is inflated and anchored again
		// under the new configuration.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			showPopupWindow();
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
	}

	private boolean isLocalTheme() {
		// Page 0 is the local page.
		return (getcurrentItem() == 0 ? true : false);
	}

	private void showPopupWindow() {
		// Builds the wallpaper sort popup for the current page and shows it under the header
		// button. The local page fills it through mLocalWallpaperFragment, skipping initLocalSort
		// when populateWallpaperTypes returns null; the online page lets mOnlineWallpaperFragment
		// fill it. The field for the page shown must already have been set by
		// getFragementByFilter.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout;
		List list;
		if (isLocalTheme()) {
			layout = inflater.inflate(R.layout.wallpaper_pop_listview, null);
			mPopupWindow = new PopupWindow(layout,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			list = mLocalWallpaperFragment.populateWallpaperTypes();
			if (list != null) {

				mLocalWallpaperFragment.initLocalSort(mPopupWindow, layout,
						list);
			}
		} else {
			layout = inflater.inflate(R.layout.wallpaper_pop_listview_online,
					null);
			mPopupWindow = new PopupWindow(layout,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mOnlineWallpaperFragment.InitWalpaperSort(mPopupWindow, layout);
		}
		mPopupWindow.showAsDropDown(cusView
				.findViewById(R.id.new_home_normal_title_btn));
	}

	@Override
	public void onClick(View view) {
		// Controls are told apart by identity against the stored header views.
		if (mExitView == view) {
			onBackPressed();
		} else if (relativeLayout == view) {
			showPopupWindow();
		} else if(mDeleteLayout == view){
			doDelete();
		}else if(mDelAllImgView == view){
			// Flips the select-all state. With the tag false, the tag becomes true, the icon
			// switches to multi_selall_bg and every item is selected; a second tap reverses all
			// three.
			boolean isCheck = (Boolean)mDelAllImgView.getTag();
			mDelAllImgView.setTag(!isCheck);
			mDelAllImgView.setImageResource(isCheck ? R.drawable.multi_dselall_bg : R.drawable.multi_selall_bg);
			mDeleteModeImpl.setAllSelected(isCheck ? false : true);
		}else if(mOnlineTab == view){
			Intent intent;
			// Opens the online catalogue for the filter. Font, lockscreen and boot-shut pass
			// fragment_choice 4, 2 and 5 to MoreHottestFragmentActivity; wallpapers open
			// MoreHottestBackgroundActivity; rings open HottestRingMoreActivity with
			// Classification 0; every other filter passes fragment_choice 1.
			switch (mCurFilter) {
        case FILTER_THEMES_FONT:
            intent = new Intent(this, MoreHottestFragmentActivity.class);
            intent.putExtra("fragment_choice", 4);
            break;
        case FILTER_THEMES_WALLPAPER:
            intent = new Intent(this, MoreHottestBackgroundActivity.class);
            break;
        case FILTER_THEMES_LOCKSCREEN:
            intent = new Intent(this, MoreHottestFragmentActivity.class);
            intent.putExtra("fragment_choice", 2);
            break;
        case FILTER_THEMES_BOOT_SHUT:
            intent = new Intent(this, MoreHottestFragmentActivity.class);
            intent.putExtra("fragment_choice", 5);
            break;
        case FILTER_THEMES_RING:
            intent = new Intent(this, HottestRingMoreActivity.class);
            intent.putExtra("Classification", 0);
            break;
        default:
            intent = new Intent(this, MoreHottestFragmentActivity.class);
            intent.putExtra("fragment_choice", 1);
            break;
			}
			startActivity(intent);
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	

	/**
	 * Watches one folder. It posts create and delete events to mRefreshHandler because
	 * FileObserver calls onEvent on its own background thread, not the UI thread.
	 */
	public class SDCardListener extends FileObserver {
		public SDCardListener(String path) {
			super(path);
			Log.d(TAG, "SDCardListener path=" + path);
		}
		/*
		 * 收到的event事件总是组合的，所以这里把event进行了下筛选
		 * @see android.os.FileObserver#onEvent(int, java.lang.String)
		 */
		@Override
		public void onEvent(int event, String path) {
			// Keeps only the low twelve bits that FileObserver.ALL_EVENTS covers, dropping extra
			// inotify flags. For example, a folder created inside the watched path reports CREATE
			// (0x100) plus the directory flag 0x40000000; the mask reduces this to 0x100, which
			// matches the CREATE case.
			event = event & 0x00000fff;
			Log.d(TAG, "event=" + event);
			switch (event) {
			case FileObserver.CREATE:
				Log.d(TAG, "CREATE path:" + path);
				Message message = new Message();
				message.what = CREATE_EVENT;
				mRefreshHandler.sendMessage(message);
				break;
			case FileObserver.DELETE:
				Log.d(TAG, "DELETE path:" + path);
				Message mmessage = new Message();
				mmessage.what = DELETE_EVENT;
				mRefreshHandler.sendMessage(mmessage);
				break;
			default:// 没用的一些事件就不关心啦
				break;
			}

		}
	};

	/**
	 * Created as a field on the thread that constructs the activity, so its messages, and the
	 * refreshes they trigger, run on that thread's looper.
	 */
	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Each CREATE event schedules its own refresh 4000 ms later, so several new files lead
			// to several refreshes; DELETE refreshes at once.
			case CREATE_EVENT:
				// refresh after a delay
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG,
								"mRefreshHandler CREATE_EVENT refreshData ");
						ThemeListContainer.this.refreshFragmentData(mCurFilter,
								onlineEnable);
					}
				}, 4000);
				break;
			case DELETE_EVENT:
				Log.d(TAG, "mRefreshHandler DELETE_EVENT refreshData ");
				ThemeListContainer.this.refreshFragmentData(mCurFilter, onlineEnable);
				break;
			default:
				break;
			}
		}
	};

	private void doDelete(){
		// With nothing selected it returns without showing a dialog. Otherwise it asks for
		// confirmation: confirming deletes through mDeleteModeImpl and then leaves delete mode,
		// while cancel only closes the dialog.
		if(mDeleteModeImpl.getDelCnt() == 0){
			return ;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_dialog);
		builder.setMessage(R.string.msg_download_confirm_delete);
		builder.setPositiveButton(R.string.delete_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mDeleteModeImpl.doDelete();
						onDeleteModeChange(false);
					}
				});
		builder.setNegativeButton(R.string.delete_dialog_cancel, null);
		builder.create();
		builder.show();
	}
	
	@Override
	public void onDeleteModeChange(boolean isDelMode){
		// Switches the implementation's delete mode and restyles the header to match. Entering
		// sets non-dark status icons, the delete-mode background, a white select-resource title
		// and an unchecked select-all; it also hides the online and sort entries and animates the
		// delete bar in. Leaving restores each of these, including the title from mTitleTextResId.
		// It needs cusView, mTitleView, mExitView and mDelAllImgView non-null, and
		// initNotActionBarTitle sets all four.
		mDeleteModeImpl.setDeleteMode(isDelMode);
		if(isDelMode){
			WindowEx.setStatusIconDark(mWindowEx, getWindow(), false);
			cusView.setBackgroundResource(R.color.title_delete_mode_bg_color);
			mTitleView.setText(R.string.select_resource);
			mTitleView.setTextColor(Color.WHITE);
			mExitView.setBackgroundResource(R.drawable.back_selector_anti);
			mDelAllImgView.setVisibility(View.VISIBLE);
			mDelAllImgView.setImageResource(R.drawable.multi_dselall_bg);
			mDelAllImgView.setTag(false);
			if(mOnlineTab != null){
				mOnlineTab.setVisibility(View.GONE);
			}
			if (mPopupView != null) {
				mPopupView.setVisibility(View.GONE);
			}
			if (mDeleteLayout != null) {
				mDeleteLayout.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.appear);
				mDeleteLayout.startAnimation(animation);
			}
			// For wallpapers, the clickable header gives way to the plain title while deleting,
			// and the swap is reversed on exit.
			if(relativeLayout != null && mCurFilter == FILTER_THEMES_WALLPAPER){
				relativeLayout.setVisibility(View.GONE);
				mTitleView.setVisibility(View.VISIBLE);
			}
		}else{
			WindowEx.setStatusIconDark(mWindowEx, getWindow(), true);
			cusView.setBackgroundResource(R.color.actionbar_bg_color);
			mTitleView.setText(mTitleTextResId);
			mTitleView.setTextColor(Color.BLACK);
			mExitView.setBackgroundResource(R.drawable.back_selector);
			mDelAllImgView.setVisibility(View.GONE);
			if (mDeleteLayout != null) {
				mDeleteLayout.setVisibility(View.GONE);
			}
			if(mOnlineTab != null){
				mOnlineTab.setVisibility(AdapterUtils.isRowProject() ? View.GONE : View.VISIBLE);
			}
			if (mPopupView != null) {
				mPopupView.setVisibility(View.VISIBLE);
			}
			if(relativeLayout != null && mCurFilter == FILTER_THEMES_WALLPAPER){
				relativeLayout.setVisibility(View.VISIBLE);
				mTitleView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
