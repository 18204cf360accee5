/*
 * Shows a vertically paged, full-screen preview of the wallpapers in the shared local list and
 * lets the user apply, crop or delete the page on screen. onCreate builds the action bar, the
 * pager and a copy of the list, trims the entrance entries and picks the starting page. The menu
 * items and on-screen buttons both act on the pager's current index. Applying runs on a background
 * thread that reports back through mLocalHandler, which updates or dismisses the progress dialog
 * or shows a failure toast. An accelerometer listener, registered in onResume and removed in
 * onPause, pans the current page sideways while the pager is idle.
 */
package com.lenovo.themecenter.wallpaper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.BaseActivity;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.frameworks.interfaces.Iwallpaperdisappear;
import com.lenovo.themecenter.model.fileoperator.MediaStoreHelper;
import com.lenovo.themecenter.plugin.RecentSettingsApi;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.ScreenSizeMetricsItem;
import com.lenovo.themecenter.widget.SlideImage;
import com.lenovo.themecenter.widget.SlideTouchListener;
import com.lenovo.themecenter.widget.StackTransformer;
import com.lenovo.themecenter.widget.VerticalViewPager;
import com.lenovo.themecenter.widget.WallpaperSetDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import lenovo.app.ActionBar;

public class LocalWallpaperPreviewActivity extends BaseActivity implements
		View.OnClickListener, Iwallpaperdisappear {

	private final String TAG = LocalWallpaperPreviewActivity.class
			.getSimpleName();

	private Menu mMenu = null;

	/**
	 * Pages shown by the pager; list index equals pager item index and page tag, so any removal
	 * must be followed by rebinding the adapter.
	 */
	private ArrayList<LocalPic> mLocalPicList = null;

	/**
	 * Message asking to scroll a page: arg1 is the page tag and arg2 the horizontal offset in
	 * pixels.
	 */
	private static final int CHANGEBITMAPTOCENTER = 4;

	private static final String CATEGORY_LOCKSCREEN_WALLPAPER = "lockscreen_wallpaper";

	private TextView mLocalTextView;
	protected int mScreenHeight;
	protected int mScreenWidth;

	/**
	 * True when the usable screen is wider than tall; set in initData and used by
	 * setLockScreenWallpaper to choose the crop branch.
	 */
	private boolean mBHorizontal = false;
	
	/**
	 * Tracks the pager's scroll state so tilt panning is skipped while a swipe or settle is in
	 * progress.
	 */
	private boolean mBViewPagerMoving = false;

	private static final int PROGRESSDISMISS = 2;

	private static final int SETWALLPAPERFAILED = 3;

	/**
	 * True while the action bar is hidden by the preview toggle.
	 */
	private boolean mBIsPreviewIng = false;

	/**
	 * Last accelerometer readings truncated to int; only x drives panning.
	 */
	private int x, y, z;
	private SensorManager sensorMgr;

	/**
	 * Set in initData when the starting bitmap is wider than the screen, passed to the tutorial
	 * dialog, then cleared after it is shown.
	 */
	private boolean mIsBigWallpaper = false;

	SensorEventListener mlsn;
	private SharedPreferences mPreferences;

	/**
	 * Used both as the preferences file name and as the boolean key inside it.
	 */
	private static final String WALLPAPER_PREVIEW_INFO = "wallpaper_preview_info";

	VerticalViewPager mViewPager;

	private RelativeLayout mWallpaperPreviewTop = null;

	private LinearLayout mOnlineLayout = null;

	private TextView mTvWallpaperName = null;

	/**
	 * Broadcast action sent before each home wallpaper change, carrying the type and source of the
	 * picture.
	 */
	private static final String DESKACTION = "com.lenovo.themecenter.setwallpaper";
	private LocalWallpaperPreviewAdapter mLocalWallpaperPreviewAdapter;
	private FlyAnimattion flyAnimattion;
	
	private WallpaperTailorTutorialDialog mWallpaperTailorTutorialDialog;

	ProgressDialog mProgressDialog;

	private WallpaperSetDialog mDialog = null;

	/**
	 * Remembered so onCreateOptionsMenu can restore the cut item's visibility when the menu is
	 * created after initData has run.
	 */
	private boolean mIsShowCutMenu = false;

	private boolean mIsShowDeleteMenu = false;

	private ActionBar mActionBar;

	/**
	 * Extra key for passing a WallPaperItem to the crop screen, also used as the last
	 * WallPaperItem constructor argument.
	 */
	private static final String INTETNT_WALLPAPER = "wallpaper";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before initData, because setViewpagerListener binds the adapter to
		// mViewPager.
		setContentView(R.layout.row_wall_preview);
		initActionBar();
		initViewById();
		initData();
	}

	public void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setCustomView(R.layout.row_wallpreview_top);
		mWallpaperPreviewTop = (RelativeLayout) mActionBar.getCustomView();
		mTvWallpaperName = (TextView) mWallpaperPreviewTop
				.findViewById(R.id.wallpaper_preview_local);
		mTvWallpaperName.setVisibility(View.VISIBLE);
		mTvWallpaperName.setText(R.string.wallpaper_static);
		mOnlineLayout = (LinearLayout) mWallpaperPreviewTop
				.findViewById(R.id.wallpaper_preview_online_info);
		mOnlineLayout.setVisibility(View.GONE);
		// Alpha 0x7f gives roughly half-transparent black; a 1x1 bitmap reads only the first array
		// entry.
		int intcolor = Color.parseColor("#7f000000");
		int[] rgbcolors = new int[] { intcolor, intcolor, intcolor };
		Bitmap bmp = Bitmap.createBitmap(rgbcolors, 1, 1, Bitmap.Config.ARGB_8888);
		Drawable drawable = new BitmapDrawable(bmp);
		mActionBar.setBackgroundDrawable(drawable);
		mActionBar.setSplitBackgroundDrawable(drawable);
	}

	public void initViewById() {
		mViewPager = (VerticalViewPager) findViewById(R.id.wallpaper_MyViewpage);
		mViewPager.setPageTransformer(true, new StackTransformer());
	}

	/**
	 * Returns true only for the two entrance labels, which mark list entries that are not pictures
	 * and are removed by initData.
	 */
	public boolean isEntranceSupport(String pkgName) {
		boolean isSupport = false;
		if (pkgName.equals("enter gallery") || pkgName.equals("enter online")) {
			isSupport = true;
		}
		return isSupport;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu may be created after initData has already decided visibility, so the saved
		// flags are applied here.
		getMenuInflater().inflate(R.menu.wallpaper_preview_manu, menu);
		mMenu = menu;
		if (mMenu != null) {
			MenuItem menuItem = mMenu
					.findItem(R.id.wall_preview_menu_delete);
			if (mIsShowDeleteMenu) {
				menuItem.setVisible(true);
			} else {
				menuItem.setVisible(false);
			}
			menuItem = mMenu
					.findItem(R.id.wall_preview_menu_cut);
			if (mIsShowCutMenu) {
				menuItem.setVisible(true);
			} else {
				menuItem.setVisible(false);
			}
			mMenu.findItem(R.id.wall_preview_menu_apply).setVisible(true);
			mMenu.findItem(R.id.wall_preview_menu_download).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The early returns below report the item as unhandled while a progress or choice dialog
		// is already up, which stops double taps from starting a second apply.
		boolean z = false;
		final WallPaperItem wallpaperItem = getCurrentWallpaperItem(mViewPager
				.getCurrentItem());
		final int position = mViewPager.getCurrentItem();
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.wall_preview_menu_delete:
			if (wallpaperItem != null) {
				deldialogonclik(wallpaperItem.getPath(), position);
			}
			break;
		case R.id.wall_preview_menu_apply:
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				return z;
			}
			// Without the lock-screen option the picture is applied straight to the home screen;
			// otherwise the user chooses home, lock screen or both.
			if (!isEnable()) {
				setDidloagShow();
				applyWallpaper();
			} else {
				if (mDialog != null && mDialog.isShowing()) {
					return z;
				}
				showDialog();
			}
			break;
		case R.id.wall_preview_menu_cut:
			if (wallpaperItem != null) {
				Intent intent = new Intent(
						LocalWallpaperPreviewActivity.this,
						ThirdCropActivity.class);
				intent.putExtra(INTETNT_WALLPAPER, wallpaperItem);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		// Every case that breaks, including home, still reaches the superclass handler.
		z = super.onOptionsItemSelected(item);
		return z;
	}

	@Override
	public void onClick(View arg0) {
		final WallPaperItem wallpaperItem = getCurrentWallpaperItem(mViewPager
				.getCurrentItem());
		final int position = mViewPager.getCurrentItem();
		switch (arg0.getId()) {
		case R.id.wallsetloadButton:
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				return;
			}
			if (!isEnable()) {
				setDidloagShow();
				applyWallpaper();
			} else {
				if (mDialog != null && mDialog.isShowing()) {
					return;
				}
				showDialog();
			}
			break;
		case R.id.wallpreview_cut:
			if (wallpaperItem != null) {
				Intent intent = new Intent(
						LocalWallpaperPreviewActivity.this,
						ThirdCropActivity.class);
				intent.putExtra(INTETNT_WALLPAPER, wallpaperItem);
				startActivity(intent);
			}
			break;
		case R.id.wallpreview_del:
			if (wallpaperItem != null) {
				deldialogonclik(wallpaperItem.getPath(), position);
			}
			break;
		case R.id.wallpreview_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the shared list, removes up to two entrance entries and maps the incoming position
	 * onto the trimmed list. AdapterUtils reports how many entrances (0, 1 or 2) exist. When
	 * opened from home they sit at the end and the position is kept; otherwise they sit at the
	 * front and the position drops by that count. For example, a count of 2 and position 5 gives
	 * page 3 after the first two matching entries are removed.
	 */
	private void initData() {
		mLocalPicList = new ArrayList<LocalPic>();
		if (AppData.getInstance().getLocalmWallpaperList() != null) {
			mLocalPicList.addAll(AppData.getInstance()
					.getLocalmWallpaperList());
			final int suportEntranceNumber = AdapterUtils
					.getEntranceSupportNumber(this);
			boolean isFromHome = getIntent()
					.getBooleanExtra("from_home", false);
			Log.i(TAG, "support entrance number is : "
					+ suportEntranceNumber + " isFromHome : " + isFromHome);
			// delete one entrance if support
			int position = getIntent().getIntExtra("position", 0);
			if (suportEntranceNumber == 1) {
				if (isFromHome) {
					LocalPic localPic = mLocalPicList.get(mLocalPicList
							.size() - 1);
					if (isEntranceSupport(localPic.getPackageName())) {
						mLocalPicList.remove(mLocalPicList.size() - 1);
					}
				} else {
					position = position - 1;
					LocalPic localPic = mLocalPicList.get(0);
					if (isEntranceSupport(localPic.getPackageName())) {
						mLocalPicList.remove(0);
					}
				}
			} else if (suportEntranceNumber == 2) {
				if (isFromHome) {
					for (int i = 0; i < 2; i++) {
						LocalPic localPic = mLocalPicList.get(mLocalPicList
								.size() - 1);
						if (isEntranceSupport(localPic.getPackageName())) {
							mLocalPicList.remove(mLocalPicList.size() - 1);
						}
					}
				} else {
					position = position - 2;
					for (int i = 0; i < 2; i++) {
						LocalPic localPic = mLocalPicList.get(0);
						if (isEntranceSupport(localPic.getPackageName())) {
							mLocalPicList.remove(0);
						}
					}
				}
			} else if (suportEntranceNumber == 0) {
				// A count of zero keeps the original position unchanged.
				position = getIntent().getIntExtra("position", 0);
			}
			// The starting bitmap comes from the entry's resources when present, otherwise from
			// its file path only when its package name is empty. The pager is set up only when
			// this bitmap is non-null.
			LocalPic item = mLocalPicList.get(position);
			Resources res = item.getResource();
			Bitmap bp = null;
			if (res != null) {
				BitmapDrawable resDrawble = (BitmapDrawable) res.getDrawable(item
						.getId());
				bp = resDrawble.getBitmap();
			} else {
				String packageName = item.getPackageName();
				String patheName = item.getPath();
				if (packageName != null && "".equals(packageName)) {
					bp = BitmapFactory.decodeFile(patheName);
				}
			}
			if (bp != null) {
				int bpWidth = bp.getWidth();
				// For example, a 1440-pixel-wide bitmap on a 720-pixel screen counts as big.
				if (bpWidth > WallpaperUtils.getScreentWidth(this)) {
					mIsBigWallpaper = true;
				}
				WallPaperItem wallpaperItem = null;
				if (item != null) {
					wallpaperItem = new WallPaperItem(item.getType(), "",
							item.getCompleteText(), item.getPackageName(),
							item.getId(), INTETNT_WALLPAPER);
					wallpaperItem.setmPointPosition(position);
				}
				// On the AMX project, pictures whose path contains "amx" may not be cropped.
				if (wallpaperItem != null
						&& AdapterUtils.isAMXProject()
						&& wallpaperItem
								.getPath().contains("amx")) {
					mIsShowCutMenu = false;
					if (mMenu != null) {
						MenuItem menuItem = mMenu
								.findItem(R.id.wall_preview_menu_cut);
						menuItem.setVisible(false);
					}
				} else {
					mIsShowCutMenu = true;
					if (mMenu != null) {
						MenuItem menuItem = mMenu
								.findItem(R.id.wall_preview_menu_cut);
						menuItem.setVisible(true);
					}
				}
				// The delete item is turned on here only for "local" entries; changeButtonStauts
				// widens this once the page changes.
				if (wallpaperItem != null && wallpaperItem.getType() != null
						&& wallpaperItem.getType().equals("local")) {
					mIsShowDeleteMenu = true;
					if (mMenu != null) {
						MenuItem menuItem = mMenu
								.findItem(R.id.wall_preview_menu_delete);
						menuItem.setVisible(true);
					}
				}
				ScreenSizeMetricsItem screenSizeMetricsItem = WallpaperUtils
						.getScrrenSize(this);
				mScreenHeight = screenSizeMetricsItem.getmScreenHeight();
				mScreenWidth = screenSizeMetricsItem.getmScreenWidth();
				// mScreenHeight is the usable height, so the navigation bar height is recovered
				// later as the full height minus this value.
				if (mScreenWidth > mScreenHeight) {
					mBHorizontal = true;
				}

				setViewpagerListener(position);
			}
		}
	}

	/**
	 * Loads mPreferences as a side effect, and setNotShowWallpaperTailorDialogAgain needs that, so
	 * this must run first. It returns true once the tutorial has been recorded as shown.
	 */
	private boolean isShowDialogAgain() {
		mPreferences = getSharedPreferences(WALLPAPER_PREVIEW_INFO,
				MODE_PRIVATE);
		boolean ret = false;
		if (mPreferences != null) {
			ret = mPreferences.getBoolean(WALLPAPER_PREVIEW_INFO, false);
		}
		return ret;
	}

	private void showWallpaperTailorDialog() {
		// Passed as-is to the tutorial dialog as its mode.
		int WALLPAPERPREVIEW = 2;
		mWallpaperTailorTutorialDialog = new WallpaperTailorTutorialDialog(
				LocalWallpaperPreviewActivity.this,
				R.style.wallpaper_remind_dialog, WALLPAPERPREVIEW,
				mIsBigWallpaper);
		if (mWallpaperTailorTutorialDialog != null) {
			mWallpaperTailorTutorialDialog.setCancelable(false);
			mWallpaperTailorTutorialDialog.setCanceledOnTouchOutside(false);
			mWallpaperTailorTutorialDialog.show();
			// Recorded as soon as the dialog opens, so the next onResume skips it even if the
			// dialog is left without being finished.
			setNotShowWallpaperTailorDialogAgain(true);
		}
		// The big-wallpaper hint only applies to the first showing.
		mIsBigWallpaper = false;
	}

	private void setNotShowWallpaperTailorDialogAgain(boolean value) {
		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(WALLPAPER_PREVIEW_INFO, value);
			editor.commit();
		}
	}

	private void setViewpagerListener(int position) {
		// The adapter receives mLocalHandler so it can post messages such as CHANGEBITMAPTOCENTER
		// back to the activity.
		mLocalWallpaperPreviewAdapter = new LocalWallpaperPreviewAdapter(
				this, mLocalPicList, mViewPager, mLocalHandler);
		mViewPager.setAdapter(mLocalWallpaperPreviewAdapter);
		mViewPager.setCurrentItem(position);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				int position = mViewPager.getCurrentItem();
				changeButtonStauts(position);
				// Pages are tagged with their index, so the newly selected page is found by tag
				// and its bitmap drag state is reset.
				FrameLayout relativeLayout = (FrameLayout) mViewPager
						.findViewWithTag(arg0);
				if (relativeLayout != null) {
					SlideImage slideImage = (SlideImage) relativeLayout
							.findViewById(R.id.local_translate_image);
					if (slideImage != null) {
						SlideTouchListener slideTouchListener = slideImage
								.getListener();
						if (slideTouchListener != null) {
							slideTouchListener.setBitmapMove(false);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Any state other than idle (dragging or settling) counts as moving and pauses
				// sensor panning.
				if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
					mBViewPagerMoving = false;
				} else {
					mBViewPagerMoving = true;
				}
			}
		});
	}

	/**
	 * True only when the lock-screen wallpaper module is enabled and the app is not the lite
	 * version.
	 */
	public boolean isEnable() {
		boolean enable = true;
		if (enable && Utils.isModuleEnable(this, CATEGORY_LOCKSCREEN_WALLPAPER)) {
			if (!Utils.isLiteVersion(this)) {
				enable = true;
			} else {
				enable = false;
			}
		} else {
			enable = false;
		}
		return enable;
	}

	/**
	 * Recomputes the delete and cut visibility for the newly selected page and stores the flags
	 * for a later menu rebuild. System and preload pictures cannot be deleted; every other type
	 * can.
	 */
	private void changeButtonStauts(int position) {
		final WallPaperItem wallpaperItem = getCurrentWallpaperItem(position);
		if (wallpaperItem != null) {
			if (wallpaperItem.getType().equals("system")
					|| wallpaperItem.getType().equals("preload")) {
				mIsShowDeleteMenu = false;
				if (mMenu != null) {
					MenuItem menuItem = mMenu
							.findItem(R.id.wall_preview_menu_delete);
					menuItem.setVisible(false);
				}
			} else {
				mIsShowDeleteMenu = true;
				if (mMenu != null) {
					MenuItem menuItem = mMenu
							.findItem(R.id.wall_preview_menu_delete);
					menuItem.setVisible(true);
				}
			}
			if (AdapterUtils.isAMXProject()
					&& wallpaperItem.getPath().contains("amx")) {
				mIsShowCutMenu = false;
				if (mMenu != null) {
					MenuItem menuItem = mMenu
							.findItem(R.id.wall_preview_menu_cut);
					menuItem.setVisible(false);
				}
			} else {
				mIsShowCutMenu = true;
				if (mMenu != null) {
					MenuItem menuItem = mMenu
							.findItem(R.id.wall_preview_menu_cut);
					menuItem.setVisible(true);
				}
			}
		}
	}

	private void showDialog() {
		mDialog = new WallpaperSetDialog(this, R.style.wallpaper_dialog);
		// Anchored to the bottom with a slide animation; after show() the window width is widened
		// to the full display width.
		Window win = mDialog.getWindow();
		win.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		win.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		mDialog.getWindow().setAttributes(lp);

		win.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画

		setListViewOnlick(mDialog.getListView());

	}

	/**
	 * Row 0 applies to the home screen, row 1 to the lock screen and row 2 to both. The progress
	 * dialog is shown before either worker thread starts.
	 */
	private void setListViewOnlick(ListView listview) {

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (mDialog != null) {
					mDialog.dismiss();
				}
				setDidloagShow();

				switch (arg2) {

				case 0:

					applyWallpaper();

					break;
				case 1:
					setLockScreenWallpaper();
					break;
				case 2:

					// Both threads run at once here, and each later sends PROGRESSDISMISS; the
					// first one closes the dialog and the second finds it no longer showing.
					applyWallpaper();
					setLockScreenWallpaper();
					break;
				default:
					break;
				}

			}

		});

	}

	/**
	 * Creates a fresh non-cancelable spinner on every call; it is closed only through
	 * mLocalHandler's PROGRESSDISMISS or SETWALLPAPERFAILED handling, or by onDestroy.
	 */
	private void setDidloagShow() {

		mProgressDialog = new ProgressDialog(LocalWallpaperPreviewActivity.this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getResources().getString(
				R.string.wallperviewsetting));
		mProgressDialog.show();
	}

	/**
	 * Created as a field while the activity is constructed, so it runs on the main thread; this
	 * lets the worker threads post UI updates through it.
	 */
	Handler mLocalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case PROGRESSDISMISS:
				if (mProgressDialog != null) {
					// Shows the success text briefly, then dismisses it 200 ms later. After a
					// failure the dialog is already dismissed, so the delayed runnable does
					// nothing.
					mProgressDialog.setMessage(getResources().getText(
							R.string.wallsetsuccess));
					mLocalHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
					}, 200);
				}
				break;
			case SETWALLPAPERFAILED:
				Toast.makeText(LocalWallpaperPreviewActivity.this,
						R.string.wallpaper_insall_fail_toast, 2000).show();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case CHANGEBITMAPTOCENTER:
				if (mViewPager != null) {
					FrameLayout relativeLayout = (FrameLayout) mViewPager
							.findViewWithTag(msg.arg1);
					if (relativeLayout != null) {
						HorizontalScrollView hcv = (HorizontalScrollView) relativeLayout
								.findViewById(R.id.wallpaper_scrollview);
						// Applied only while the page is still at its left edge, so a position the
						// user has already panned to is kept.
						if (hcv != null && hcv.getScrollX() == 0) {
							hcv.scrollBy(msg.arg2, 0);
						}
					}
				}
				break;
			}

		}
	};

	/**
	 * Each onResume registers a new listener at game rate; onPause unregisters the current one.
	 * Readings are truncated, so a tilt of 2.7 becomes 2 and pans 3 pixels right, while 0.8
	 * becomes 0 and does nothing, giving a dead zone below 1.
	 */
	private void initSensor() {
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		mlsn = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent e) {
				if (mBViewPagerMoving) {
					return;
				}
				x = (int) e.values[0];
				y = (int) e.values[1];
				z = (int) e.values[2];
				HorizontalScrollView hcv = null;
				int localSpeed = 3;
				if (x != 0) {
					FrameLayout relativeLayout = (FrameLayout) mViewPager
							.findViewWithTag(mViewPager.getCurrentItem());
					if (relativeLayout != null) {
						hcv = (HorizontalScrollView) relativeLayout
								.findViewById(R.id.wallpaper_scrollview);
					}
				}
				if (hcv != null) {
					if (x > 0) {
						hcv.scrollBy(localSpeed, 0);
					} else if (x < 0) {
						hcv.scrollBy(-localSpeed, 0);
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor s, int accuracy) {

			}
		};
		sensorMgr.registerListener(mlsn, sensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * After confirmation, deletes the file, drops the page, removes the entry from the media store
	 * and rebinds the adapter so index-based page tags match the shortened list. If the list
	 * becomes empty the activity finishes. A missing file only shows a toast and leaves the list
	 * unchanged.
	 */
	public void deldialogonclik(final String path, final int position) {
		new AlertDialog.Builder(this)
				.setMessage(R.string.delete_themeinfo_msg)
				.setCancelable(true)
				.setPositiveButton(R.string.wallpreview_del_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								File file = new File(path);
								if (file.exists()) {
									file.delete();

									mLocalPicList.remove(position);

									if (mLocalPicList.size() == 0) {
										finish();
									} else {
										mLocalWallpaperPreviewAdapter
												.notifyDataSetChanged();
										mViewPager
												.setAdapter(mLocalWallpaperPreviewAdapter);
										mViewPager.setCurrentItem(position);
									}

									MediaStoreHelper mMediaStoreHelper = new MediaStoreHelper(
											LocalWallpaperPreviewActivity.this);
									mMediaStoreHelper
											.deleteFileInMediaStore(path);

								} else {
									Toast.makeText(
											LocalWallpaperPreviewActivity.this,
											R.string.wallpreview_filenoexist,
											2000).show();
								}
							}
						})
				.setNegativeButton(R.string.wallpreview_del_cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Builds a new WallPaperItem from the LocalPic on each call; returns null when the list is
	 * empty. The position must lie within the list.
	 */
	private WallPaperItem getCurrentWallpaperItem(int position) {
		WallPaperItem wallpaperItem = null;
		if (mLocalPicList == null || mLocalPicList.size() == 0) {
			return wallpaperItem;
		}
		LocalPic item = mLocalPicList.get(position);
		if (item != null) {
			wallpaperItem = new WallPaperItem(item.getType(), "",
					item.getCompleteText(), item.getPackageName(),
					item.getId(), INTETNT_WALLPAPER);
			wallpaperItem.setmPointPosition(position);
		}
		return wallpaperItem;
	}

	/**
	 * Runs the change on a background thread. Local and preload pictures are streamed from their
	 * path and broadcast as type 1. Other types are broadcast as type 0 with package and resource
	 * id, then set from the owning package's resources. Any exception posts SETWALLPAPERFAILED,
	 * and PROGRESSDISMISS always follows 100 ms later. The recent-settings record is written at
	 * once on the calling thread, whatever the outcome.
	 */
	private void applyWallpaper() {

		new Thread("setWallpaper") {
			public void run() {
				try {
					WallPaperItem wallpaperItem = getCurrentWallpaperItem(mViewPager
							.getCurrentItem());
					if (wallpaperItem != null) {

						if (wallpaperItem.getType().equals("local")
								|| wallpaperItem.getType().equals("preload")) {
							Intent intent = new Intent();
							intent.setAction(DESKACTION);
							intent.putExtra("type", 1);
							intent.putExtra("filename",
									wallpaperItem.getPath());
							intent.putExtra("iscut", false);
							sendBroadcast(intent);
							WallpaperManager manager = WallpaperManager
									.getInstance(LocalWallpaperPreviewActivity.this);
							manager.setStream(new FileInputStream(wallpaperItem
									.getPath()));
						} else {
							Intent intent = new Intent();
							intent.setAction(DESKACTION);
							intent.putExtra("type", 0);
							intent.putExtra("resid", wallpaperItem.getResId());
							intent.putExtra("package", wallpaperItem.getPkg());
							intent.putExtra("iscut", false);
							sendBroadcast(intent);
							setSystemWallpaper(wallpaperItem.getPkg(),
									wallpaperItem.getResId());
						}
					}

				} catch (Exception e) {
					mLocalHandler.sendEmptyMessage(SETWALLPAPERFAILED);
					e.printStackTrace();
				}finally{
					mLocalHandler.sendEmptyMessageDelayed(PROGRESSDISMISS, 100);
				}
			};
		}.start();
		// record the wallpaper change in RecentSettingsApi
		RecentSettingsApi.addChangValueAction(this,
				R.string.custom_theme_wallpaper, "com.lenovo.themecenter",
				R.string.custom_theme_wallpaper, null,
				"com.lenovo.themecenter.action.wallpaperex", null,
				null);
	}

	/**
	 * Crops the current page's displayed bitmap into lock-screen images on a background thread.
	 * The navigation bar height is added back so each crop covers the full physical height.
	 * Exceptions post SETWALLPAPERFAILED and PROGRESSDISMISS always follows.
	 */
	private void setLockScreenWallpaper() {
		new Thread() {
			public void run() {
				// get big bitmap
				try {
					FrameLayout relativeLayout = (FrameLayout) mViewPager
							.findViewWithTag(mViewPager.getCurrentItem());
					Bitmap bitmap = null;
					BitmapDrawable bitmapDrawble = null;
					HorizontalScrollView hcv = null;
					SlideImage slideImage = null;
					if (relativeLayout != null) {
						slideImage = (SlideImage) relativeLayout
								.findViewById(R.id.local_translate_image);
						bitmapDrawble = (BitmapDrawable) slideImage
								.getDrawable();
						bitmap = bitmapDrawble.getBitmap();
						hcv = (HorizontalScrollView) relativeLayout
								.findViewById(R.id.wallpaper_scrollview);
					}
					Bitmap bitmap2 = null;

					if (bitmap != null) {
						// For example, a full height of 1920 and a usable height of 1776 give 144.
						int navigationBarHei = (WallpaperUtils
								.getScreentHeight(LocalWallpaperPreviewActivity.this) - mScreenHeight);
						SlideTouchListener slideTouchListener = slideImage
								.getListener();
						if (mBHorizontal) {
							// In landscape, the window is cut at the slide listener's negated
							// offsets, shifted up by half the bar so the bar is split evenly above
							// and below.
							Bitmap horizontalBitmap = Bitmap
									.createBitmap(
											bitmap,
											-(int) slideTouchListener
													.getBitmapLeft(),
											-(int) slideTouchListener
													.getBitmapTop()
													- (navigationBarHei / 2),
											mScreenWidth, mScreenHeight
													+ navigationBarHei);
							int bitmapWid = mScreenHeight + navigationBarHei;
							int bitmapHei = mScreenWidth;
							// A rotated lock-screen image is also produced by resizing, then
							// centre-cropping to swapped dimensions (height plus bar by width).
							Bitmap bimtmap3 = WallpaperUtils.changeSize(bitmap,
									mScreenWidth + navigationBarHei,
									mScreenHeight + navigationBarHei);
							int horizontalLeft = (bimtmap3.getWidth() - bitmapWid) / 2;
							int horizontalTop = (bimtmap3.getHeight() - bitmapHei) / 2;
							bitmap2 = Bitmap
									.createBitmap(bimtmap3, horizontalLeft,
											horizontalTop, bitmapWid,
											bitmapHei);
							Log.d(TAG,
									"-(int)mLocalWallpaperPreviewAdapter.getBitmapLeft() = "
											+ -(int) slideTouchListener
													.getBitmapLeft());
							WallpaperUtils.setHorizontalLockScreenWallpaper(
									LocalWallpaperPreviewActivity.this,
									horizontalBitmap);
							WallpaperUtils.setLockScreenWallpaper(
									LocalWallpaperPreviewActivity.this, bitmap2);
						} else {
							// In portrait the crop starts at the scroll view's x offset. For
							// example, a scroll of 360 on a 720x1776 screen with a 144 bar cuts
							// 720x1920 from x=360.
							bitmap2 = Bitmap.createBitmap(bitmap,
									hcv.getScrollX(), 0, mScreenWidth,
									mScreenHeight + navigationBarHei);
							Log.d(TAG,
									"-(int)bitmap2.getWidth() = "
											+ bitmap2.getWidth()
											+ "bitmap2.getHeight() = "
											+ bitmap2.getHeight());
							// Tablets also receive a landscape lock-screen image, centre-cropped
							// from a copy resized to swapped dimensions.
							if (AdapterUtils.isTabletProject()) {
								int bitmapWid = mScreenHeight + navigationBarHei;
								int bitmapHei = mScreenWidth;
								Bitmap bimtmap3 = WallpaperUtils.changeSize(
										bitmap, mScreenHeight + navigationBarHei,
										mScreenWidth + navigationBarHei);
								int horizontalLeft = (bimtmap3.getWidth() - bitmapWid) / 2;
								int horizontalTop = (bimtmap3.getHeight() - bitmapHei) / 2;
								Bitmap horizontalBitmap = Bitmap
										.createBitmap(bimtmap3, horizontalLeft,
												horizontalTop, bitmapWid,
												bitmapHei+ navigationBarHei);
								Log.d(TAG,
										"-(int)mLocalWallpaperPreviewAdapter.getBitmapLeft() = "
												+ -(int) slideTouchListener
														.getBitmapLeft());
								WallpaperUtils.setHorizontalLockScreenWallpaper(
										LocalWallpaperPreviewActivity.this,
										horizontalBitmap);
							} 
							WallpaperUtils.setLockScreenWallpaper(
									LocalWallpaperPreviewActivity.this, bitmap2);
						}
						
					}
				} catch (Exception e) {
					mLocalHandler.sendEmptyMessage(SETWALLPAPERFAILED);
				} finally {
					mLocalHandler.sendEmptyMessageDelayed(PROGRESSDISMISS, 100);
				}
			};
		}.start();
		// record the wallpaper change in RecentSettingsApi
		RecentSettingsApi.addChangValueAction(this,
				R.string.custom_theme_wallpaper, "com.lenovo.themecenter",
				R.string.custom_theme_wallpaper, null,
				"com.lenovo.themecenter.action.wallpaperex", null,
				null);

	}

	/**
	 * Sets the wallpaper from a resource in another package through that package's context. Its
	 * exceptions are caught here, so they don't reach applyWallpaper's catch.
	 */
	private void setSystemWallpaper(String pkg, int resId) {
		try {
			Context context = createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
			WallpaperManager manager = WallpaperManager.getInstance(context);
			manager.setResource(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the adapter's resources and closes any dialog still open, so no dialog outlives
		// the activity window.
		if (mLocalWallpaperPreviewAdapter != null) {
			mLocalWallpaperPreviewAdapter.freeRes();
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void wallpreviewdisappear() {
		if (!mBIsPreviewIng) {
			mActionBar.hide();
			mBIsPreviewIng = true;
		} else {
			wallpreviewappear();
		}
	}

	@Override
	public void wallpreviewappear() {
		if (mBIsPreviewIng) {
			mActionBar.show();
			mBIsPreviewIng = false;
		} else {
			wallpreviewdisappear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initSensor();
		// The tutorial appears once, recorded in preferences, and never on the lite version.
		if (!(isShowDialogAgain()) && !(Utils.isLiteVersion(this))) {
			showWallpaperTailorDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops tilt panning and sensor delivery while the activity is not in the foreground;
		// onResume registers a fresh listener.
		if (sensorMgr != null && mlsn != null) {
			sensorMgr.unregisterListener(mlsn);
		}
	}
}
