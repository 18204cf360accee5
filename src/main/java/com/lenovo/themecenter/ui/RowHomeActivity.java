/*
 * Shows the theme app's home screen: rows of locally installed theme suites, lock screens, boot
 * animations, system UI packages and wallpapers, plus category buttons that open a list screen.
 * Startup runs in two stages. onCreate sets up the toolbar, scroll view and background tasks. The
 * first window focus posts a message whose handler inflates the real content stub, binds the row
 * views and scans packages through the detector. Import and delete broadcasts trigger the same
 * rescan, which rebuilds the banner fragment and gives each enabled row a new adapter. The inner
 * adapters draw theme and wallpaper tiles and start the matching preview screen on click.
 */
package com.lenovo.themecenter.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.actionbarpulltorefresh.PullToRefreshAttacher;
import com.lenovo.themecenter.bootshut.VideoPlayerActivity;
import com.lenovo.themecenter.importexport.ImportExportDialogFragment;
import com.lenovo.themecenter.model.ResourcePackageDetector;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.model.fileoperator.FileStr;
import com.lenovo.themecenter.model.reflect.EnvironmentEx;
import com.lenovo.themecenter.model.reflect.VMRuntimeEx;
import com.lenovo.themecenter.model.reflect.WindowEx;
import com.lenovo.themecenter.ui.discovery.adapter.HottestAnimationAdapter;
import com.lenovo.themecenter.ui.discovery.adapter.HottestDynamicLockScreenAdapter;
import com.lenovo.themecenter.ui.discovery.adapter.HottestFontAdapter;
import com.lenovo.themecenter.ui.discovery.adapter.HottestRingAdapter;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.list.ThemeListContainer;
import com.lenovo.themecenter.ui.list.font.FontPreviewActivity;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.model.RingList;
import com.lenovo.themecenter.ui.preview.ThemePreviewBaseActivity;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.BitmapUtils;
import com.lenovo.themecenter.util.SystemBarTintManager;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.wallpaper.LocalPic;
import com.lenovo.themecenter.wallpaper.LocalWallpaperPreviewActivity;
import com.lenovo.themecenter.wallpaper.WallPaperItem;
import com.lenovo.themecenter.widget.RoundImageView;
import com.lenovo.themecenter.widget.RoundedImageView;
import com.lenovo.themecenter.widget.TwoWayViewElastic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The list views used by showContent are only found in findViewByIDStepTwo. Any path that loads
 * resources must therefore run after that second stage, as the message handler does by calling it
 * first.
 */
public class RowHomeActivity extends Activity implements
        PullToRefreshAttacher.OnRefreshListener {
    private static final String TAG = "RowHomeActivity";
    /**
     * Read once when the class loads. setViewForUsers compares it with 0, the device owner user,
     * to choose between the full category layout and the guest layout.
     */
    private static final int CURRENTUSERID = ActivityManager.getCurrentUser();
    /**
     * The extra carries an int category code to ThemeListContainer. The buttons here send 1 for
     * themes, 2 for lock screens, 3 for wallpapers, 8 for boot animation, 10 for system UI and 14
     * for ringtones.
     */
    public static final String CATEGORY_KEY = "category_key";
    /**
     * These item ids are added in onCreateOptionsMenu and dispatched in onMenuItemSelected. They
     * are separate from the toolbar menu's resource ids.
     */
    private final int MENU_ABOUT = 0;
    private final int MENU_IMPORT_THEMEDATA = 1;
    private final int MENU_IMPORT_EXPORT = 2;
    private final int MENU_GOOGLE_UI = 3;
    /**
     * Set only after clearGrowthLimit returns, so the limit is cleared at most once per activity
     * instance. A failed attempt leaves it false.
     */
    private boolean mHasClearMemoryLimit = false;
    private MyScrollView myScrollView;
    private RelativeLayout mThemeContentLayout;
    private RelativeLayout mFontContentLayout;
    private RelativeLayout mRingContentLayout;
    private RelativeLayout mDynamicLockScreenContentLayout;
    private RelativeLayout mAnimationLayout;
    private RelativeLayout mSystemUILayout;
    private TwoWayViewElastic mHottestFontListView;
    private TwoWayViewElastic mHottestRingListView;
    private LinearLayout mLinearList;
    private TextView mThemeMoreBtn;
    private TextView mFontMoreBtn;
    private TextView mRingMoreBtn;
    private TextView mLockScreenMoreBtn;
    private TextView mWallpaperMoreBtn;
    private ImageButton mThemeBtn;
    private ImageButton mWallpaperBtn;
    private ImageButton mLockScreenBtn;
    private ImageButton mBootShutBtn;
    private ImageButton mSystemUIBtn;
    private ImageButton mRingBtn;
    private LocalThemeListAdapter mLocalThemeListAdapter;
    private HottestFontAdapter mHottestFontAdapter;
    private HottestRingAdapter mHottestRingAdapter;
    private HottestAnimationAdapter mHottestAnimationAdapter;
    private HottestDynamicLockScreenAdapter mHottestDynamicLockScreenAdapter;
    private LocalThemeListAdapter mLocalLockScreenListAdapter;
    private Resource.ResourceLisRequest mFontRequestData;
    private Resource.ResourceLisRequest mDynamicScreenLockRequestData;
    private RingList mRingListData;
    protected ResourcePackageDetector mResourcePackageDetector;
    /**
     * Becomes true only through switchContent(2).
     */
    private boolean mIsCacheValid = false;
    /**
     * Shared tag for this screen's network requests, so onDestroy can cancel them all in one call.
     */
    private Object mVolleyResListReqTag = new Object();
    private RowBannerFragmentForPhone mRowBannerFragment;
    private Background.BackgroundRequest mBackgroundRequestData;
    private Resource.ResourceLisRequest mAnimationRequestData;
    private ImageView mThemeLine;
    private ImageView mLockScreenLine;
    private ImageView mRingLine;
    private ImageView mAnimationLine;
    private ImageView mSystemUILine;
    private ImageView mFontLine;
    private LocalWallpaperAdapter mLocaWallpaperAdapter;
    private LocalThemeListAdapter mBootAnimationListAdapter;
    private LocalThemeListAdapter mSystemUIListAdapter;

    private TwoWayViewElastic mLocalThemeListView;
    private TwoWayViewElastic mLocalLockScreenListView;
    private TwoWayViewElastic mLocaWallpaperListView;
    private TwoWayViewElastic mBootAnimationListView;
    private TwoWayViewElastic mSystemUIListView;

    /**
     * Each scan in loadLocalThemeResource replaces these four lists with new instances, and
     * freeRes nulls them. Adapters must therefore be rebuilt after every scan rather than
     * notified.
     */
    protected List<ThemeInfo> mThemeSuitePackages = new ArrayList<ThemeInfo>();
    protected List<ThemeInfo> mLockScreenPackages = new ArrayList<ThemeInfo>();
    protected List<ThemeInfo> mBootAnimationPackages = new ArrayList<ThemeInfo>();
    /**
     * initLocalPicResource clears and refills this list. LocalWallpaperAdapter copies it, so later
     * changes only appear through a new adapter.
     */
    protected List<LocalPic> mLocalWallpaperPackages = new ArrayList<LocalPic>();
    protected List<ThemeInfo> mSystemUIPackages = new ArrayList<ThemeInfo>();
    

    private RoundImageView mAvatarActionBarImg;
    private FrameLayout mAvatarActionBarBtn;

    /**
     * onResume loads the stored portrait URL only when it differs from this value.
     */
    private String mCurrentPortaitUrl = "";

    public static final int STATE_LOGIN = 0;
    public static final int STATE_NOT_LOGIN = 1;

    /**
     * The field defaults to 0, which equals STATE_LOGIN. On the first resume without a login, the
     * avatar is therefore reset to the default portrait if the view exists.
     */
    private int mLoginState;
    /**
     * Request code for the gallery pick started from the wallpaper row. onActivityResult matches
     * it.
     */
    private static final int IMAGE_REQUESTCOED = 1014;

    /**
     * Assigned in findViewByIDStepTwo and then overwritten each time a LocalWallpaperAdapter is
     * constructed, so it holds whichever merge ran last.
     */
    private Bitmap defaultBitmap;
    private Bitmap defaultPortraitBitmap;

    /**
     * Makes the second loading stage run only on the first focus gain. Later focus changes, such
     * as returning from another screen, do nothing.
     */
    private boolean isFromStart = true;

    /**
     * Created while the activity is constructed on the main thread, so it handles messages on the
     * main looper. Only what == 1 does work: it runs the second stage of view binding and then the
     * resource scan.
     */
    private Handler mStepLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

            }
            if (msg.what == 1) {
                // The order matters here: the load step hands adapters to list views that this
                // call looks up.
                findViewByIDStepTwo();
                loadLocalThemeResource();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.row_home_activity_layout);
        initNewHomeUI();

        // Both actions lead to a full rescan. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.themecenter.action.import_success");
        filter.addAction("com.lenovo.themecenter.action.delete_success");
        registerReceiver(mReceiver, filter);
        
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The import and delete actions are handled the same way. Any other action, or a null
            // intent or action, is ignored.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("com.lenovo.themecenter.action.import_success")) {
                    Log.d(TAG, "ACTION_IMPORT_SUCCESS~");
                    loadLocalThemeResource();
                }else if(intent.getAction().equals("com.lenovo.themecenter.action.delete_success")){
                    Log.d(TAG, "ACTION_DELETE_SUCCESS~");
                    loadLocalThemeResource();
                }
            }
        }
    };

    /**
     * Gets the detector singleton on first use, then replaces the four category lists with fresh
     * scans. It then rebuilds the banner and all rows. It is called from the main-thread handler
     * and from the broadcast receiver, so the scan runs on the UI thread.
     */
    public void loadLocalThemeResource()
    {
        Log.i(TAG, "loadLocalThemeResource");
        if (mResourcePackageDetector == null) {
            mResourcePackageDetector = ResourcePackageDetector
                    .getInstance(RowHomeActivity.this);
        }

        if (mResourcePackageDetector != null) {
            // The category strings passed here match those passed to Utils.isModuleEnable in the
            // is...Enabled checks.
            mThemeSuitePackages = mResourcePackageDetector
                    .scanResThemeInfoByCategory("themesuite");
            Log.i(TAG, "loadLocalThemeResource mThemeSuitePackages size is : " + mThemeSuitePackages.size());
            mLockScreenPackages = mResourcePackageDetector
                    .scanResThemeInfoByCategory("lockscreen");

            mBootAnimationPackages = mResourcePackageDetector
                    .scanResThemeInfoByCategory("bootshut");
            mSystemUIPackages = mResourcePackageDetector
                    .scanResThemeInfoByCategory("systemui");
        }
        // The banner reads mThemeSuitePackages, so it must follow the scan. showContent needs the
        // same lists and the views from the second stage.
        initLocalBannerView();
        showContent();
    }

    @Override
    protected void onResume() {
        // The user counts as logged in when a nickname is stored. If a login ended while the
        // avatar showed a portrait, the avatar goes back to the default image. While logged in,
        // the saved portrait URL is loaded with defaultPortraitBitmap as the placeholder and error
        // image.
        if (!checkLoginState()) {
            if (mAvatarActionBarImg != null && mLoginState == STATE_LOGIN) {
                mAvatarActionBarImg
                        .setImageResource(R.drawable.new_home_portrait);
            }
            mLoginState = STATE_NOT_LOGIN;
        } else {
            if (mAvatarActionBarImg != null) {
                SharedPreferences sp = getSharedPreferences("personalnickname",
                        MODE_PRIVATE);
                String mPersonalImageUrl = sp.getString("personalimageurl",
                        null);
                if (mPersonalImageUrl != null && !mPersonalImageUrl.equals(mCurrentPortaitUrl)) {
                    RequestManager.loadImage(mPersonalImageUrl,
                            RequestManager
                                    .getImageListenerForRoundedImageWithDefaultBitmap(
                                            mAvatarActionBarImg, defaultPortraitBitmap, defaultPortraitBitmap));
                }
            }
            mLoginState = STATE_LOGIN;
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and the presence of data are checked. The picked image's URI is
        // forwarded as a string extra named "path" to whichever activity handles the third-party
        // wallpaper action.
        if (requestCode == IMAGE_REQUESTCOED && data != null) {
            Uri uri = data.getData();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.ThirdWallpaperSupport");
            intent.putExtra(
                    "path",
                    uri.toString()
                    );
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before teardown so their callbacks don't reach views
        // being destroyed.
        RequestManager.cancelAll(mVolleyResListReqTag);
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Runs after unregistering, so no broadcast can trigger a rescan into the nulled lists.
        freeRes();
    }

    /**
     * Empties each package list before dropping it. LocalThemeListAdapter holds these same list
     * objects rather than copies, so clearing also empties the theme rows. The wallpaper adapter
     * keeps its own copy.
     */
    public void freeRes() {
        if (mThemeSuitePackages != null) {
            mThemeSuitePackages.clear();;
            mThemeSuitePackages = null;
        }
        if (mLockScreenPackages != null) {
            mLockScreenPackages.clear();
            mLockScreenPackages = null;
        }
        if (mBootAnimationPackages != null) {
            mBootAnimationPackages.clear();
            mBootAnimationPackages = null;
        }
        if (mSystemUIPackages != null) {
            mSystemUIPackages.clear();
            mSystemUIPackages = null;
        }
        if ( mLocalWallpaperPackages != null) {
            mLocalWallpaperPackages.clear();
            mLocalWallpaperPackages = null;
        }
        if (mLocalThemeListView != null) {
            mLocalThemeListView = null;
        }
        if (mLocalLockScreenListView != null) {
            mLocalLockScreenListView = null;
        }
        if (mLocaWallpaperListView != null) {
            mLocaWallpaperListView = null;
        }
        if (mBootAnimationListView != null) {
            mBootAnimationListView = null;
        }
        if (mSystemUIListView != null) {
            mSystemUIListView = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The thread only posts message 1. The actual binding and scanning then run on the main
        // thread through mStepLoadHandler, after the window first gains focus.
        if (isFromStart) {
            isFromStart = false;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mStepLoadHandler.sendEmptyMessage(1);
                }
            }).start();
        }
    }

    /**
     * First stage, run from onCreate: toolbar and scroll view setup, background fetch of the st
     * value, heap limit change, then making the scroll view visible through switchContent(-1).
     */
    public void initNewHomeUI() {
        LOGD_TIME("findViewByID -- > " + System.currentTimeMillis());
        findViewByIDStepOne();
        LOGD_TIME("findViewByID -- > " + System.currentTimeMillis());
        initStValue();
        checkMemoryStatus();
        tryLoadDataUsingCacheStepOne();
    }

    /**
     * Wraps the runtime object in VMRuntimeEx and asks it to clear the heap growth limit. Any
     * exception is printed and swallowed. The flag then stays false, so a later call tries again.
     */
    public void checkMemoryStatus() {
        try {
            if (!mHasClearMemoryLimit) {
                VMRuntimeEx vmRuntimeEx = new VMRuntimeEx();
                Object rumtime = VMRuntimeEx.getRuntime();
                vmRuntimeEx.setRealObject(rumtime);
                vmRuntimeEx.clearGrowthLimit();
                mHasClearMemoryLimit = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When AppData holds no st value, one is fetched on a separate thread and stored on AppData.
     * Nothing here waits for it, so code that reads the value right after startup may still see it
     * empty.
     */
    public void initStValue() {
        final AppData application = AppData.getInstance();
        if (TextUtils.isEmpty(application.getSt())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String st = LenovoIDApi.getStData(RowHomeActivity.this,
                            "themecenter.example", false);
                    AppData.getInstance().setSt(st);
                }
            }).start();
        }

        // check SUS Update
        checkSUSUpdate();
        // record the launch time
        Utils.saveRunHistory(this);
    }

    private void checkSUSUpdate() {
        if (AdapterUtils.isUserDateCollectPermitProject()) {
            
        }
    }

    /**
     * Tints the status and navigation bars with a light gray and switches the status bar icons to
     * the dark style, so they contrast with the light tint.
     */
    public void findViewByIDStepOne() {
        initToolBar();
        myScrollView = (MyScrollView) findViewById(R.id.new_home_scrollview);
        myScrollView.smoothScrollTo(0, 0);
        myScrollView.setVerticalScrollBarEnabled(false);
        myScrollView.setHorizontalScrollBarEnabled(false);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color
                .parseColor("#f3f3f3"));

        // Modify Status Bar Icons' Color
        WindowEx mWindowEx = new WindowEx();
        WindowEx.setStatusIconDark(mWindowEx, getWindow(), true);
    }

    /**
     * A ViewStub can be inflated only once, because inflation removes it from the hierarchy. This
     * method must therefore run once per activity, which findViewByIDStepTwo ensures. The guest
     * layout has no ring button, so mRingBtn stays null there. Both layouts must provide the other
     * five button ids.
     */
    public void setViewForUsers() {
        ViewStub stub = (ViewStub) findViewById(R.id.new_home_theme_item_stub);
        // the owner user gets the full layout with the ring entry, other users the guest layout
        if (CURRENTUSERID == 0) {
            stub.inflate();
            mRingBtn = (ImageButton) findViewById(R.id.row_new_home_ring_btn);
        } else {
            stub.setLayoutResource(R.layout.row_new_home_theme_item_guest);
            stub.inflate();
        }
        mThemeBtn = (ImageButton) findViewById(R.id.row_new_home_theme_btn);
        mWallpaperBtn = (ImageButton) findViewById(R.id.row_new_home_wallpaper_btn);
        mLockScreenBtn = (ImageButton) findViewById(R.id.row_new_home_lockscreen_btn);
        mBootShutBtn = (ImageButton) findViewById(R.id.row_new_home_bootshut_btn);
        mSystemUIBtn = (ImageButton) findViewById(R.id.row_new_home_systemui_btn);
    }

    /**
     * Builds a new banner fragment from the current theme-suite list and puts it in the banner
     * container in place of any earlier one. This runs on every rescan.
     */
    public void initLocalBannerView() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        mRowBannerFragment = new RowBannerFragmentForPhone();
        Log.i(TAG, "initLocalBannerView mThemeSuiteSize is " + mThemeSuitePackages.size());
        if (mThemeSuitePackages != null)
        {
            mRowBannerFragment.setThemeSuiteInfo(mThemeSuitePackages, RowHomeActivity.this);
        }
        fragmentTransaction.replace(R.id.row_new_home_banner_fragment,
                mRowBannerFragment);
        // The transaction can run after onSaveInstanceState, for example when a broadcast arrives
        // while the activity is in the background. A plain commit would throw then; committing
        // with state loss allows the replace itself to be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * A second call would fail at stub.inflate(), because the stub is already gone. That is why it
     * only runs from the one-shot focus path. Rows of disabled modules are hidden here, and
     * showContent skips their adapters with the same checks.
     */
    public void findViewByIDStepTwo() {

        ViewStub stub = (ViewStub) findViewById(R.id.new_home_stub_real);
        stub.inflate();

        mLinearList = (LinearLayout) findViewById(R.id.row_new_home_content_list);

        setViewForUsers();

        // hottest theme
        mThemeContentLayout = (RelativeLayout) findViewById(R.id.row_new_home_hottest_theme_text_bar);
        mThemeLine = (ImageView) findViewById(R.id.row_new_home_theme_divide_line);
        mLocalThemeListView = (TwoWayViewElastic) findViewById(R.id.row_new_home_hotest_theme_listview);
        mLocalThemeListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Each row hides three views together: its title bar, its list and its divider line.
        if ( isThemeSuitEnabled() == false) {
            mThemeContentLayout.setVisibility(View.GONE);
            mLocalThemeListView.setVisibility(View.GONE);
            mThemeLine.setVisibility(View.GONE);
        }
        
        mSystemUILayout = (RelativeLayout) findViewById(R.id.row_new_home_systemui_text_bar);
        mSystemUIListView = (TwoWayViewElastic) findViewById(R.id.row_new_home_systemui_listview);
        mSystemUILine = (ImageView) findViewById(R.id.row_new_home_systemui_divide_line);
        mSystemUIListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if ( isSystemUIEnabled() == false) {
            mSystemUILayout.setVisibility(View.GONE);
            mSystemUIListView.setVisibility(View.GONE);
            mSystemUILine.setVisibility(View.GONE);
        }
        
        mAnimationLayout = (RelativeLayout) findViewById(R.id.row_new_home_hottest_animation_text_bar);
        mBootAnimationListView = (TwoWayViewElastic) findViewById(R.id.row_new_home_hotest_animation_listview);
        mAnimationLine = (ImageView) findViewById(R.id.row_new_home_animation_divide_line);
        mBootAnimationListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if ( isAnimationEnabled() == false) {
            mAnimationLayout.setVisibility(View.GONE);
            mBootAnimationListView.setVisibility(View.GONE);
            mAnimationLine.setVisibility(View.GONE);
        }        
        
        // LockScreen
        mDynamicLockScreenContentLayout = (RelativeLayout) findViewById(R.id.row_new_home_hottest_lock_screen_text_bar);
        mLocalLockScreenListView = (TwoWayViewElastic) findViewById(R.id.row_new_home_hotest_lock_screen_listview);
        mLockScreenLine = (ImageView) findViewById(R.id.row_new_home_lock_screen_divide_line);
        mLocalLockScreenListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if ( isDynamicLockScreenEnabled() == false) {
            mDynamicLockScreenContentLayout.setVisibility(View.GONE);
            mLocalLockScreenListView.setVisibility(View.GONE);
            mLockScreenLine.setVisibility(View.GONE);
        }        
        

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.nine_patch_icn);
        // Merges the icon bitmap onto the nine-patch background to make the default tile, passing
        // 342 and 155 to mergeBitmap.
        defaultBitmap = DpToPxUtills.mergeBitmap(
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.nine_patch_bg), icon, 342, 155);

        defaultPortraitBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.new_home_portrait);

        setListener();

        // Scrolls back to the top once the inflated rows have been added under the banner.
        myScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Every button opens ThemeListContainer with its category code. The ring button exists only in
     * the owner layout, hence the null check.
     */
    public void setListener() {

        mThemeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startListContainer(1);
            }
        });

        mWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startListContainer(3);
            }
        });

        if (mRingBtn != null) {
            mRingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startListContainer(14);
                }
            });
        }

        mLockScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startListContainer(2);
            }
        });

        mBootShutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startListContainer(8);
            }
        });

        mSystemUIBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startListContainer(10);
            }
        });
    }

    public void startListContainer(int filter) {
        Intent intent = new Intent(RowHomeActivity.this,
                ThemeListContainer.class);
        intent.putExtra(CATEGORY_KEY, filter);
        startActivity(intent);
    }



    /**
     * Logged in means a "personal" entry exists in the "personalnickname" preferences file. Any
     * stored value counts, including an empty string.
     */
    public boolean checkLoginState() {
        SharedPreferences sp = getSharedPreferences("personalnickname",
                MODE_PRIVATE);
        String mNickName = sp.getString("personal", null);
        return (mNickName != null);
    }

    /**
     * The toolbar is hidden, but its custom layout and menu are still inflated. Its item clicks go
     * to onMenuItemClick.
     */
    private void initToolBar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setHorizontalFadingEdgeEnabled(false);
        toolBar.setVisibility(View.GONE);
        Toolbar.inflate(this, R.layout.row_new_home_actionbar, toolBar);
        toolBar.inflateMenu(R.layout.row_home_activity_menu_on_toolbar);
        toolBar.setOnMenuItemClickListener(onMenuItemClick);
    }

    /**
     * Handles the about and import items. It returns true for every item, so all clicks count as
     * consumed, including unmatched ones.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {


        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
            case R.id.home_menu_theme_about:
                Intent i = new Intent(RowHomeActivity.this,
                        LenovoThemeAboutActivity.class);
                startActivity(i);
                break;
            case R.id.home_menu_import_theme_data:
                ImportExportDialogFragment.show(getFragmentManager(),
                        RowHomeActivity.class);
                break;
            default:
                break;
            }
            return true;
        }
    };

    /**
     * Choice 1 hides the scroll view. Choice 2 shows it and marks the cache valid. Any other value
     * only shows it; for example, tryLoadDataUsingCacheStepOne passes -1 and takes the default
     * branch.
     */
    public void switchContent(int choice) {
        switch (choice) {
        case 1:
            myScrollView.setVisibility(View.GONE);
            break;
        case 2:
            myScrollView.setVisibility(View.VISIBLE);
            mIsCacheValid = true;
            break;
        default:
            myScrollView.setVisibility(View.VISIBLE);
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The system switch item is added only when that feature is enabled.
        menu.add(0, MENU_ABOUT, 0, R.string.theme_about);
        menu.add(0, MENU_IMPORT_THEMEDATA, 0, R.string.import_theme_data);
        if(AdapterUtils.isSystemSwitchEnabled()){
            menu.add(0, MENU_GOOGLE_UI, 0, R.string.custom_theme_system_switch);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case MENU_ABOUT:
            Intent i = new Intent(this, LenovoThemeAboutActivity.class);
            startActivity(i);
            break;
        case MENU_IMPORT_THEMEDATA:
        case MENU_IMPORT_EXPORT:
            ImportExportDialogFragment.show(getFragmentManager(),
                    RowHomeActivity.class);
            break;
        case MENU_GOOGLE_UI:
            // The enabled check is repeated because the item id is handled even when the item
            // wasn't added by this menu.
            if(AdapterUtils.isSystemSwitchEnabled()){
                ComponentName componetName = new ComponentName(
                        "com.lenovo.dualsys","com.lenovo.dualsys.LenovoSysSwitcherActivity");
                Intent iSysSwitch = new Intent();
                iSysSwitch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                iSysSwitch.setComponent(componetName);
                getApplicationContext().startActivity(iSysSwitch);
            }else{
                Log.i(TAG, "DualSystem not support!");
            }
            break;
        default:
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Module switches use the same category strings as the detector scans.
     */
    private boolean isThemeSuitEnabled() {
        return Utils.isModuleEnable(this, "themesuite");
    }

    /**
     * Always true, so the lock screen row is always bound when its views exist.
     */
    private boolean isDynamicLockScreenEnabled() {
            return true;
    }

    /**
     * On the row project variant this returns false whatever the module setting. The same applies
     * to isRingEnabled.
     */
    private boolean isFontEnabled() {
        if(AdapterUtils.isRowProject()){
            return false;
        }else{
            return Utils.isModuleEnable(this, "font");
        }
    }
    
    private boolean isSystemUIEnabled() {
        // isModuleEnable is evaluated twice, once for the log and once for the result. The same
        // happens in isAnimationEnabled.
        Log.i(TAG, "isSystemUIEnabled : " + Utils.isModuleEnable(this, "systemui"));
        return Utils.isModuleEnable(this, "systemui");
    }
    
    private boolean isAnimationEnabled() {
        Log.i(TAG, "isAnimationEnabled : " + Utils.isModuleEnable(this, "bootshut"));
        return Utils.isModuleEnable(this, "bootshut");
    }    
    
    private boolean isRingEnabled() {
        if(AdapterUtils.isRowProject()){
            return false;
        }else{
            return Utils.isModuleEnable(this, "ring");
        }
    }

    /**
     * Always returns true. Its only effect is showing the scroll view.
     */
    private boolean tryLoadDataUsingCacheStepOne() {
        switchContent(-1);
        return true;
    }

    @Override
    public void onRefreshStarted(View view) {
    }

    /**
     * Each enabled row gets a newly built adapter over the current lists. The wallpaper row is
     * built on every call, with no module check.
     */
    private void showContent() {
        if (isThemeSuitEnabled()) {
            initLocalThemeSuit();
        }
        if (isDynamicLockScreenEnabled()) {
            initLocalLockScreen();
        }
        if (isAnimationEnabled()) {
            initBootAnimation();
        }
        if (isSystemUIEnabled()) {
            initSystemUI();
        }
        initLocalWallpaper();

    }

    /**
     * The adapter keeps a reference to the current list object, so it sees this scan's data but
     * not later replacements of the field.
     */
    private void initLocalThemeSuit() {
        // init themes
        mLocalThemeListAdapter = new LocalThemeListAdapter(mThemeSuitePackages);
        mLocalThemeListView.setAdapter(mLocalThemeListAdapter);
        mLocalThemeListView.setVerticalScrollBarEnabled(false);
        mLocalThemeListView.setScrollbarFadingEnabled(true);
    }

    /**
     * Rebuilds the wallpaper list first and looks the list view up on each call, because the
     * second stage does not assign it.
     */
    private void initLocalWallpaper() {
        initLocalPicResource();
        mLocaWallpaperListView = (TwoWayViewElastic) findViewById(R.id.row_new_home_hotest_background_listview);
        mLocaWallpaperListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLocaWallpaperAdapter = new LocalWallpaperAdapter(mLocalWallpaperPackages);
        mLocaWallpaperListView.setAdapter(mLocaWallpaperAdapter);
        mLocaWallpaperListView.setVerticalScrollBarEnabled(false);
        mLocaWallpaperListView.setScrollbarFadingEnabled(true);
    }

    /**
     * Needs mFontRequestData and mHottestFontListView to be set before it is called.
     */
    private void initHottestFont() {
        mHottestFontAdapter = new HottestFontAdapter(
                mFontRequestData.getResList(), this);
        mHottestFontListView
                .setOverScrollMode(View.OVER_SCROLL_NEVER);
        mHottestFontListView.setAdapter(mHottestFontAdapter);
        mHottestFontListView.setVerticalScrollBarEnabled(false);
        mHottestFontListView.setScrollbarFadingEnabled(true);
    }

    /**
     * Needs mRingListData and mHottestRingListView to be set before it is called.
     */
    private void initHottestRing() {
        mHottestRingAdapter = new HottestRingAdapter(mRingListData.ringList,
                this);
        mHottestRingListView.setAdapter(mHottestRingAdapter);
        mHottestRingListView.setVerticalScrollBarEnabled(false);
        mHottestRingListView.setScrollbarFadingEnabled(true);
    }

    /**
     * The adapter is always created, but it is attached only once the second stage has found the
     * lock screen views.
     */
    private void initLocalLockScreen() {
        // init LockScreen
        mLocalLockScreenListAdapter = new LocalThemeListAdapter(mLockScreenPackages);
        if (mLocalLockScreenListView != null && mDynamicLockScreenContentLayout != null)
        {
            mLocalLockScreenListView.setAdapter(mLocalLockScreenListAdapter);
            mLocalLockScreenListView.setVerticalScrollBarEnabled(false);
            mLocalLockScreenListView.setScrollbarFadingEnabled(true);
        }
    }

    private void initBootAnimation() {
        // init Animation
        mBootAnimationListAdapter = new LocalThemeListAdapter(mBootAnimationPackages);
        mBootAnimationListView.setAdapter(mBootAnimationListAdapter);
        mBootAnimationListView.setVerticalScrollBarEnabled(false);
        mBootAnimationListView.setScrollbarFadingEnabled(true);
    }
    
    private void initSystemUI() {
        // init SystemUI
        mSystemUIListAdapter = new LocalThemeListAdapter(mSystemUIPackages);
        mSystemUIListView.setAdapter(mSystemUIListAdapter);
        mSystemUIListView.setVerticalScrollBarEnabled(false);
        mSystemUIListView.setScrollbarFadingEnabled(true);
    }

    /**
     * Cache value holding a drawable, whose bitmap byte count is the entry's size in mCache, along
     * with an id and a text.
     */
    public final class cacheHolder {
        public Drawable drawable;
        public String resId;
        public String text;
    }

    /**
     * Copies the given wallpaper list at construction. The constructor also replaces the
     * activity's defaultBitmap with a merge built from 105 and 100 and wraps it as mDefaultBitmap.
     */
    private class LocalWallpaperAdapter extends BaseAdapter {

        private List<LocalPic> mLocalPicList = new ArrayList<LocalPic>();
        private LruCache<String, cacheHolder> mCache;
        /**
         * 32 * 1024 * 1024 = 33,554,432. Because sizeOf counts bitmap bytes, entries are evicted
         * once the cached bitmaps together exceed this many bytes.
         */
        private int mBitmapCacheSize = 32 * 1024 * 1024;
        private Drawable mDefaultBitmap;

        public LocalWallpaperAdapter(List<LocalPic> localWallpaperList) {
            mLocalPicList.addAll(localWallpaperList);
            initCache();

            // defaultBgMerge
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.nine_patch_icn);
            defaultBitmap = DpToPxUtills.mergeBitmap(
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.nine_patch_bg), icon, 105, 100);
            mDefaultBitmap = new BitmapDrawable(getResources(), defaultBitmap);
        }

        @Override
        public int getCount() {
            // A list size is never negative, so this equals mLocalPicList.size().
            return mLocalPicList.size() > 0 ? mLocalPicList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        private class ViewHolder {
            public RelativeLayout mImageViewItem;
            public RoundedImageView mImageView;
            public TextView title;
            public int pos;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup arg2) {
            // Positions outside the copied list return null instead of throwing.
            if (position < 0 || position >= mLocalPicList.size()) {
                return null;
            }
            LocalPic currentItem = mLocalPicList.get(position);
            ViewHolder holder;
            // A new row view is inflated only when there is none to reuse. Recycled views bring
            // their holder through the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(RowHomeActivity.this)
                        .inflate(R.layout.row_home_local_wallpaper_listitem,
                                null);
                holder.mImageView = (RoundedImageView) convertView
                        .findViewById(R.id.row_home_local_wallpaper_thumb_image);
                holder.mImageViewItem = (RelativeLayout) convertView
                        .findViewById(R.id.row_home_local_wallpaper_image_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The listener is replaced on every bind, so a recycled view opens the item at its
            // current position.
            holder.mImageViewItem.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    setItemOnclik(position);
                }
            });
            // The gallery and online tiles are marked by sentinel package names set in
            // initLocalPicResource. Each branch sets the enter_gallery overlay's visibility
            // explicitly, so a recycled view never keeps the other branch's overlay.
            if (currentItem != null && currentItem.getPackageName().equals("enter gallery")) {
                holder.mImageView.setImageResource(R.drawable.wallpaperpic_camera_insterbg);
                ((ImageView)convertView.findViewById(R.id.home_enter_image)).setImageResource(R.drawable.wallpaperpic_camera_inster);
                convertView.findViewById(R.id.enter_gallery).setVisibility(View.VISIBLE);
            } else if (currentItem != null && currentItem.getPackageName().equals("enter online")) {
                holder.mImageView.setImageResource(R.drawable.wallpaperpic_camera_insterbg);
                ((ImageView)convertView.findViewById(R.id.home_enter_image)).setImageResource(R.drawable.wallpaperpic_online_enter);
                ((TextView)convertView.findViewById(R.id.home_enter_text)).setText(R.string.filter_themes_online);
                convertView.findViewById(R.id.enter_gallery).setVisibility(View.VISIBLE);
            }else {
                // Packaged wallpapers with a resolved thumbnail id are decoded from resources with
                // a sample size of 1. Everything else, including vendor image files whose
                // resources are null and thumb id is 0, takes the file branch. That branch uses
                // the thumbnail path if that file exists and the full image path otherwise.
                // Decoding happens on every bind.
                Resources res = currentItem.getResource();
                convertView.findViewById(R.id.enter_gallery).setVisibility(View.GONE);
                Bitmap bitmap;
                if (res != null && currentItem.getThumbId() != 0) {
                    bitmap = BitmapUtils.decodeSampledBitmapFromResourceId(res,
                            currentItem.getThumbId(), 1);
                }
                else
                {
                    String path = currentItem.getThumbResPath();
                    if (!(new File(path).exists())) {
                       path = currentItem.getPath();
                    }
                    bitmap = BitmapUtils.getThumbnailFromPath(getResources(), path);
                }
                holder.mImageView.setImageBitmap(bitmap);
            }
            return convertView;
        }

        /**
         * Sizes entries by their bitmap's byte count. A drawable that is not a BitmapDrawable
         * fails the cast, which is caught, so it counts as 0. When an entry is evicted or
         * replaced, its old bitmap is released.
         */
        private void initCache() {
            if (mCache == null) {
                mCache = new LruCache<String, cacheHolder>(mBitmapCacheSize) {

                    @Override
                    protected int sizeOf(String key, cacheHolder value) {
                        int size = 0;
                        try {
                            if (value.drawable != null) {
                                size += ((BitmapDrawable) value.drawable)
                                        .getBitmap().getByteCount();
                            }
                        } catch (Exception e) {
                        }
                        return size;
                    }

                    @Override
                    protected void entryRemoved(boolean evicted, String key,
                            cacheHolder oldValue, cacheHolder newValue) {
                        try {
                            if (oldValue.drawable != null) {
                                BitmapUtils
                                        .releaseBitmap((BitmapDrawable) (oldValue.drawable));
                            }
                        } catch (Exception e) {
                        }
                    }
                };
            }
        }

        /**
         * The gallery tile starts an image picker for a result, and the online tile opens the
         * more-backgrounds screen. Any other item opens the wallpaper preview. The full list goes
         * through the AppData singleton, because the intent carries only the position and a
         * from_home flag. The ArrayList cast holds because mLocalPicList is created as an
         * ArrayList.
         */
        private void setItemOnclik(final int position) {
            LocalPic item = mLocalPicList.get(position);
            if (item != null && item.getPackageName().equals("enter gallery")) {
                Intent i = new Intent(
                        Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, IMAGE_REQUESTCOED);
            } else if (item != null && item.getPackageName().equals("enter online")) {
                Intent hottestBackgroundMoreIntent = new Intent();
                hottestBackgroundMoreIntent.setClass(RowHomeActivity.this, MoreHottestBackgroundActivity.class);
                startActivity(hottestBackgroundMoreIntent);
            } else {
                Intent intent = new Intent();
                WallPaperItem wallpaperItem = new WallPaperItem(
                        item.getType(), "", item.getCompleteText(),
                        item.getPackageName(), item.getId(), "wallpaper");
                wallpaperItem.setmPointPosition(position);
                AppData.getInstance().setLocalWallpaperList(
                        ((ArrayList<LocalPic>) mLocalPicList));
                intent.putExtra("position", position);
                intent.putExtra("from_home", true);
                intent.setClass(RowHomeActivity.this,
                        LocalWallpaperPreviewActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Holds the caller's list by reference, so clearing that list, as freeRes does, empties this
     * adapter too.
     */
    private class LocalThemeListAdapter extends BaseAdapter {

        private List<ThemeInfo> mLocalThemeLists;
        /**
         * Set to the position of the most recent getView call. Each click listener copies it when
         * created.
         */
        private int pos = -1;

        public LocalThemeListAdapter(List<ThemeInfo> localThemeLists) {
            mLocalThemeLists = localThemeLists;
        }

        @Override
        public int getCount() {
            return mLocalThemeLists != null ? mLocalThemeLists.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        private class ViewHolder {
            public FrameLayout mImageViewItem;
            public RoundedImageView mImageView;
            public TextView mTextView;
            public ImageView mUsedView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            pos = position;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(RowHomeActivity.this)
                        .inflate(R.layout.row_home_local_theme_listitem, null);
                holder.mImageViewItem = (FrameLayout) convertView
                        .findViewById(R.id.row_home_local_theme_icon_item);
                holder.mImageView = (RoundedImageView) convertView
                        .findViewById(R.id.row_home_local_theme_icon);
                holder.mTextView = (TextView) convertView
                        .findViewById(R.id.row_home_local_theme_name);
                holder.mUsedView = (ImageView) convertView
                        .findViewById(R.id.row_home_local_theme_on_use_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // pos was just set to this call's position, so mPos captures the item being bound. A
            // failure to look up the item or start the preview is logged, not thrown.
            holder.mImageViewItem.setOnClickListener(new View.OnClickListener() {
                int mPos = pos;
                @Override
                public void onClick(View arg0) {
                    try {
                        startThemePreviewActivity(mLocalThemeLists.get(mPos));
                    } catch (Exception e) {
                        Log.e(TAG,
                                "startThemePreviewActivity error =" + e.toString());
                    }
                }
            });

            // The thumbnail is fetched from the ThemeInfo on each bind, with no caching here.
            holder.mImageView.setImageBitmap(mLocalThemeLists.get(position)
                    .getThumbnailBitmap(RowHomeActivity.this));
            holder.mTextView.setText(mLocalThemeLists.get(position)
                    .getResourceName());
            return convertView;
        }
    }

    /**
     * Builds the wallpaper row in this order: vendor image files, then packaged wallpapers, then
     * the gallery and online tiles. If both tiles are supported, the list ends with gallery then
     * online. If only online is supported, it ends with online alone.
     */
    public void initLocalPicResource() {
        if (mLocalWallpaperPackages != null && mLocalWallpaperPackages.size() > 0) {
            mLocalWallpaperPackages.clear();
        }
        initPreloadWallpapers();
        PackageManager pm = getPackageManager();
        // The intent names only a package. resolveActivity then finds one of that package's
        // activities, and its application info gives access to the package's resources.
        Intent intent = new Intent();
        intent.setPackage("com.lenovo.ideawallpaper");
        ResolveInfo info = this.getPackageManager().resolveActivity(intent,
                PackageManager.GET_META_DATA);
        Resources mThemeResources;
        // The second wallpaper package is tried only when the first one does not resolve at all. A
        // NameNotFoundException for the first is only printed.
        if (info != null) {
            try {
                mThemeResources = pm
                        .getResourcesForApplication(info.activityInfo.applicationInfo);
                String packageName = "com.lenovo.ideawallpaper";
                // getIdentifier returns 0 for a missing array. addWallpapers then hits a
                // NotFoundException, which it catches, so a missing array adds nothing.
                int wallpaper_arrayId = mThemeResources
                        .getIdentifier("wallpapers", "array", packageName);
                int lockscreen_wallpaper_arrayId = mThemeResources
                        .getIdentifier("lockscreen_wallpapers", "array",
                                packageName);
                int exwallpaper_arrayId = mThemeResources.getIdentifier(
                        "extra_wallpapers", "array", packageName);
                addWallpapers(mThemeResources, packageName, wallpaper_arrayId);
                addWallpapers(mThemeResources, packageName,
                        lockscreen_wallpaper_arrayId);
                addWallpapers(mThemeResources, packageName, exwallpaper_arrayId);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            intent.setPackage("com.lenovo.syswallpaper");
            info = this.getPackageManager().resolveActivity(intent,
                    PackageManager.GET_META_DATA);
            if (info != null) {
                try {
                    mThemeResources = pm
                            .getResourcesForApplication(info.activityInfo.applicationInfo);
                    String packageName = "com.lenovo.syswallpaper";
                    int wallpaper_arrayId = mThemeResources.getIdentifier(
                            "wallpapers", "array", packageName);
                    int lockscreen_wallpaper_arrayId = mThemeResources
                            .getIdentifier("lockscreen_wallpapers", "array",
                                    packageName);
                    int exwallpaper_arrayId = mThemeResources.getIdentifier(
                            "extra_wallpapers", "array", packageName);
                    addWallpapers(mThemeResources, packageName, wallpaper_arrayId);
                    addWallpapers(mThemeResources, packageName,
                            lockscreen_wallpaper_arrayId);
                    addWallpapers(mThemeResources, packageName,
                            exwallpaper_arrayId);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if(AdapterUtils.isGalleryEntranceSupport(this)){
            Log.i(TAG, "isGalleryEntranceSupport support add 0");
            LocalPic gallery = new LocalPic("", null, "enter gallery", 0, 0);
            mLocalWallpaperPackages.add(gallery);
            if (AdapterUtils.isOnlineEntranceSupport(this)) {
                LocalPic online = new LocalPic("", null, "enter online", 0, 0);
                mLocalWallpaperPackages.add(online);
            }
        }else if(AdapterUtils.isOnlineEntranceSupport(this)){
            LocalPic online = new LocalPic("", null, "enter online", 0, 0);
            mLocalWallpaperPackages.add(online);
        }
    }

    /**
     * Lists the wallpaper folder in the OEM directory and adds each file whose MIME type is an
     * image as a LocalPic keyed by its full path. File.list gives no guaranteed order, so the
     * order of these tiles can vary.
     */
    private void initPreloadWallpapers() {
        if (mLocalWallpaperPackages == null) {
            mLocalWallpaperPackages = new ArrayList<LocalPic>();
        }
        String path = EnvironmentEx.getOemDirectoryPath()
                + "/etc/vendor_wallpapers/";
        File folder = new File(path);
        if (!folder.exists()) {
            Log.v(TAG, path + " does not exist!");
        } else {
            String[] fileList = folder.list();
            String mimeType = null;
            for (String tmp : fileList) {
                // only image files are taken
                mimeType = FileStr.getMimeType(path + tmp);
                if (mimeType != null && FileStr.isImageFile(mimeType)) {
                    // get local wall paper
                    mLocalWallpaperPackages
                    .add(new LocalPic(path + tmp, null, "", 0, 0));
                }
            }
        }
    }

    /**
     * Each name in the string array must match a drawable in the package to be added. The
     * thumbnail id comes from the name with "_small" appended; for example, "beach" needs drawable
     * beach and uses beach_small. A missing thumbnail gives id 0, which sends getView to the file
     * branch.
     */
    private void addWallpapers(Resources resources, String packageName,
            int list) {
        try {
            String[] extras = resources.getStringArray(list);
            for (String extra : extras) {
                int id = resources.getIdentifier(extra, "drawable", packageName);
                if (id != 0) {
                    int thumbRes = resources.getIdentifier(extra + "_small",
                            "drawable", packageName);
                    if (mLocalWallpaperPackages != null) {
                        mLocalWallpaperPackages.add(new LocalPic(extra,
                                resources, packageName, id, thumbRes));
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the screen by resource category. Fonts go to the font preview. Boot/shutdown and
     * system animations go to the video player with the resource id as "package", and the method
     * returns early. Everything else goes to the theme preview, with the ThemeInfo passed whole as
     * an extra.
     */
    private void startThemePreviewActivity(ThemeInfo mThemeInfo) {
        Intent previewIntent = new Intent();
        if ("font".equals(mThemeInfo.getResourceCategory())) {
            previewIntent.setClassName(this, FontPreviewActivity.class.getName());
        } else if ("bootshut".equals(mThemeInfo.getResourceCategory()) ||
                "systemanim".equals(mThemeInfo.getResourceCategory())){
            Intent intent = new Intent();
            intent.putExtra("package", mThemeInfo.getResourceId());
            intent.setClass(RowHomeActivity.this, VideoPlayerActivity.class);
            startActivity(intent);
            return;
        }else {
            previewIntent.setClassName(this,
                    ThemePreviewBaseActivity.class.getName());
        }
        previewIntent.putExtra("com.themecenter.objecttran.ser", mThemeInfo);
        startActivity(previewIntent);
    }

    /**
     * All three logging helpers write at info level under TAG.
     */
    public void LOGD(String s) {
        Log.i(TAG, s);
    }

    public void LOGD_TIME(String s) {
        Log.i(TAG, s);
    }

    public void LOGD_TIME2(String s) {
        Log.i(TAG, s);
    }
}
