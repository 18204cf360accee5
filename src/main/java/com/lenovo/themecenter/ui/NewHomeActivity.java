/*
 * Runs the home screen, which shows banners, an editor's pick and horizontal lists of themes,
 * wallpapers, lock screens, fonts, boot animations and ringtones. It fills them first from the
 * local database and then from the network. Start-up has two steps: onCreate builds the action
 * bar, scroll view and pull-to-refresh, and the first window focus posts a message whose handler
 * inflates the content, reads the cache and starts the network load. Each request stores its
 * result in a field, sets a finish flag and posts a message to mNewHomeHandler. That handler
 * either refreshes one list or waits until all eight flags are set before building every list.
 * Fresh results are written back to the database, and a per-section date is recorded in shared
 * preferences.
 */
package com.lenovo.themecenter.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.actionbarpulltorefresh.PullToRefreshAttacher;
import com.lenovo.themecenter.model.reflect.VMRuntimeEx;
import com.lenovo.themecenter.model.reflect.WindowEx;
import com.lenovo.themecenter.ui.browsinghistory.BrowsingDataSqlHelper;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.discovery.adapter.HottestAnimationAdapter;
import com.lenovo.themecenter.ui.discovery.adapter.HottestBackgroundAdapterGridStyle;
import com.lenovo.themecenter.ui.discovery.adapter.HottestDynamicLockScreenAdapter;
import com.lenovo.themecenter.ui.discovery.adapter.HottestFontAdapter;
import com.lenovo.themecenter.ui.discovery.adapter.HottestRingAdapter;
import com.lenovo.themecenter.ui.discovery.adapter.HottestThemeAdapter;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.list.ring.MyMediaPlayerService;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.model.Banner;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.model.RingList;
import com.lenovo.themecenter.ui.model.SessionId;
import com.lenovo.themecenter.ui.model.Special;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.NewHomeHeaderTransformer;
import com.lenovo.themecenter.widget.RoundImageView;
import com.lenovo.themecenter.widget.RoundedImageView;
import com.lenovo.themecenter.widget.TwoWayViewElastic;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Implements the pull-to-refresh listener, so a completed pull on the scroll view calls
 * onRefreshStarted, which reloads every enabled section from the network.
 */
public class NewHomeActivity extends Activity implements PullToRefreshAttacher.OnRefreshListener {
    private static final String TAG = "NewHomeActivity";

    // for sp
    public static final String DISCOVERY_SP = "discovery_sp";
    /**
     * Keys in the DISCOVERY_SP preferences file. recordCacheDate stores the save time of a section
     * under one of these keys, and needLoadNewData reads it back to decide whether that section
     * was already fetched today.
     */
    public static final String KEY_BANNER_CACHE_DATE = "discovery_banner_cache_date";
    public static final String KEY_NEW_HOME_TOPIC_CACHE_DATE = "new_home_topic_cache_date";
    public static final String KEY_THEMESUITE_CACHE_DATE = "discovery_themesuite_cache_date";
    public static final String KEY_LOCKSCREEN_CACHE_DATE = "discovery_lockscreen_cache_date";
    public static final String KEY_FONT_CACHE_DATE = "discovery_font_cache_date";
    public static final String KEY_BOOTSHUT_CACHE_DATE = "discovery_bootshut_cache_date";
    public static final String KEY_WALLPAPER_CACHE_DATE = "discovery_wallpaper_cache_date";
    public static final String KEY_RING_CACHE_DATE = "discovery_ring_cache_date";
    public static final String KEY_INSERTION_DATE = "discovery_inserted_date";

    /**
     * Codes handled by mNewHomeHandler. From 11 upward each section has a failure code and a
     * success code, and the success code is always the failure code plus one.
     */
    private static final int MSG_SHOW_CONTENT = 3;
    private static final int MSG_SHOW_ERROR = 4;

    private static final int MSG_AD_LOAD_FAIL = 11;
    private static final int MSG_AD_LOAD_SUCCESS = 12;

    private static final int MSG_THEME_LOAD_FAIL = 13;
    private static final int MSG_THEME_LOAD_SUCCESS = 14;

    private static final int MSG_BACKGROUND_LOAD_FAIL = 15;
    private static final int MSG_BACKGROUND_LOAD_SUCCESS = 16;

    private static final int MSG_LOCKSCREEN_LOAD_FAIL = 17;
    private static final int MSG_LOCKSCREEN_LOAD_SUCCESS = 18;

    private static final int MSG_FONT_LOAD_FAIL = 19;
    private static final int MSG_FONT_LOAD_SUCCESS = 20;

    private static final int MSG_ANIMATION_LOAD_FAIL = 21;
    private static final int MSG_ANIMATION_LOAD_SUCCESS = 22;

    private static final int MSG_RING_LOAD_FAIL = 23;
    private static final int MSG_RING_LOAD_SUCCESS = 24;

    private static final int MSG_NEW_HOME_TOPIC_LOAD_FAIL = 25;
    private static final int MSG_NEW_HOME_TOPIC_LOAD_SUCCESS = 26;

    private static final int MSG_EDITOR_RECOMMANDATION_LOAD_FAIL = 27;
    private static final int MSG_EDITOR_RECOMMANDATION_LOAD_SUCCESS = 28;

    /**
     * Set only after the reflective call in checkMemoryStatus succeeds, so the growth limit is
     * cleared at most once for each activity instance.
     */
    private boolean mHasClearMemoryLimit = false;

    /**
     * Editor's pick banners taken from the cache or from the last response. Only the first entry
     * is displayed and opened on tap, but saveEditorRecommandationCache writes the whole list.
     */
    private ArrayList<Banner> mEditorBanners = new ArrayList<Banner>();
    private boolean mEditorRecommandationLoadFinishFlag = false;

    private ColorDrawable mDefaultColorDrawable = new ColorDrawable(Color.GRAY);

    /**
     * Finish flags, one per section, with the editor flag declared just above. A load method
     * clears its flag when it sends its request, and the success callback sets it again. loadData
     * sets the flag of a disabled module at once, so the eight-flag checks in tryShowContent and
     * tryClosePullToRefresh can still pass.
     */
    private boolean mAdLoadFinishFlag = false;
    private boolean mThemeLoadFinishFlag = false;
    private boolean mBackgroudLoadFinishFlag = false;
    private boolean mRingLoadFinishFlag = false;
    private boolean mFontLoadFinishFlag = false;
    private boolean mDynamicScreenLoadFinishFlag = false;
    private boolean mAnimationLoadFinishFlag = false;
    /**
     * Supplies the parameter names used when the editor's pick request is built.
     */
    private TopicRequestParam mTopicRequestParam = new TopicRequestParam();

    private ActionBar mActionBar;
    /**
     * Inflated from a stub in initActionBar and used instead of the system action bar. The
     * pull-to-refresh header transformer and the attacher are both given this view.
     */
    private RelativeLayout mActionBarFake;

    // bottom view
    private TextView mBottomText;
    /**
     * Holds every section. It is the view the pull-to-refresh attacher watches, and switchContent
     * hides it for the loading and error states.
     */
    private MyScrollView myScrollView;
    private FrameLayout mAvatarActionBarBtn;
    private RoundImageView mAvatarActionBarImg;
    private RelativeLayout mThemeBtn;
    private RelativeLayout mWallpaperBtn;
    private RelativeLayout mDynamicLockScreenContentLayout;
    private RelativeLayout mThemeContentLayout;
    private RelativeLayout mFontContentLayout;
    private LinearLayout mLinearList;
    private RelativeLayout mAnimationLayout;

    private RelativeLayout mOrientationDialogue;
    private ImageView mOrientationItem1;
    private ImageView mOrientationItem2;
    private ImageView mOrientationItem3;

    private Animation animation1;
    private Animation animation2;
    private Animation animation3;
    private Animation animationDialogue;
    private Animation animationDialogueRepeat;

    private ImageView mThemeLine;
    private ImageView mRingLine;
    private ImageView mFontLine;
    private ImageView mAnimationLine;
    private ImageView mLockScreenLine;
    private ImageView mEditorPortrait;
    private TextView mEditorRecommandationTitle;
    private TextView mEditorRecommandationContent;
    private RelativeLayout mEditorRecommandation;
    private RelativeLayout mRingBtn;
    private RelativeLayout mFontBtn;
    private RelativeLayout mRingContentLayout;
    private TextView mEditorRecommandationMoreBtn;
    private TextView mWallpaperMoreBtn;
    private TextView mFontMoreBtn;
    private TextView mThemeMoreBtn;
    private TextView mRingMoreBtn;
    private TextView mLockScreenMoreBtn;
    private TextView mAnimationMoreBtn;
    private ImageView mThemeImg;
    private ImageView mWallpaperImg;
    private ImageView mFontImg;
    private ImageView mRingImg;

    //net error view
    private LinearLayout mNetLoading;
    private FrameLayout mNetError;
    private Button mWifiSettingBtn;

    /**
     * Placeholder for the editor portrait, merged from two drawables in findViewByIDStepTwo.
     * defaultPortraitBitmap is the placeholder used while the avatar loads and when it fails.
     */
    private Bitmap defaultBitmap;
    private Bitmap defaultPortraitBitmap;

    private TwoWayViewElastic mHottestThemeListView;
    private TwoWayViewElastic mHottestBackgroudListView;
    private TwoWayViewElastic mHottestFontListView;
    private TwoWayViewElastic mHottestRingListView;
    private TwoWayViewElastic mHottestAnimationListView;
    private LinearLayout mAnimationTotalView;
    private TwoWayViewElastic mHottestDynamicScreenLockListView;
    private HottestThemeAdapter mHottestThemeAdapter;
    private HottestBackgroundAdapterGridStyle mHottestBackgroundAdapter;
    private HottestDynamicLockScreenAdapter mHottestDynamicLockScreenAdapter;
    private HottestRingAdapter mHottestRingAdapter;
    private HottestAnimationAdapter mHottestAnimationAdapter;
    private HottestFontAdapter mHottestFontAdapter;
    /**
     * Either the pad or the phone banner fragment, chosen in findViewByIDStepTwo; the ad banners
     * are handed to it through the BannerFragment methods.
     */
    private BannerFragment mBannerFragment;

    // pull to refresh
    private PullToRefreshAttacher mPullToRefreshAttacher;
    // request data
    private String mSessionId;
    /**
     * Latest data for each section, from the cache or from a response. The init and refresh
     * methods read these fields, so a section's field must be set before its init or refresh
     * method runs.
     */
    private RingList mRingListData;
    private Banner.BannerRequestData mAdBannerRequestData;
    private Banner.BannerRequestData mEditorRecommandationRequestData;
    private Banner mEditorRecommadationBanner;
    private Resource.ResourceLisRequest mAnimationRequestData;
    private Resource.ResourceLisRequest mFontRequestData;
    private Resource.ResourceLisRequest mDynamicScreenLockRequestData;
    private Resource.ResourceLisRequest mThemeSuiteRequestData;
    private Background.BackgroundRequest mBackgroundRequestData;

    /**
     * Values for mLoginState; upDatePersonalPortrait writes the literals 0 and 1, which match
     * these two constants.
     */
    public static final int STATE_LOGIN = 0;
    public static final int STATE_NOT_LOGIN = 1;
    /**
     * Preferences file and key for the first-run guide overlay. The flag reads as true until
     * upDateOrientationSP writes false, and after that the guide is no longer offered.
     */
    public static final String SP_NEW_HOME_ORIENTATION = "new_home_orientation";
    public static final String SP_KEY_NEED_ORIENTATION = "new_home_need_orientation";
    /**
     * Guards tryShowOrientation, because its ViewStub can be inflated only once and cannot be
     * found by id after that.
     */
    private boolean isOrientationViewCreated = false;
    /**
     * Becomes true once content is on screen, either from the cache or through
     * switchContent(SWITCH_CONTENT_NORMAL), and nothing in this class sets it back to false. While
     * it is false, any failure replaces the screen with the error view. Once it is true, successes
     * refresh single lists and failures only end the refresh.
     */
    private boolean mIsCacheValid = false;
    /**
     * Starts at 0, the logged-in value, so the first logged-out call to upDatePersonalPortrait
     * still resets the avatar to the default image.
     */
    private int mLoginState;
    /**
     * Tag attached to every request this activity queues, so onDestroy can cancel all of them with
     * one call.
     */
    private Object mVolleyResListReqTag = new Object();
    /**
     * URL of the last avatar requested; comparing against it keeps repeated onResume calls from
     * loading the same portrait again.
     */
    private String mCurrentPortaitUrl = "";

    /**
     * Limits onWindowFocusChanged to starting the second step on the first focus gain only.
     */
    private boolean isFromStart = true;

    /**
     * Created during construction, hence bound to the main thread, so its messages run there even
     * when sent from a worker thread. Code 1 runs the second start-up step and code 0 shows the
     * content.
     */
    private Handler mStepLoadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            if (msg.what == 0) {
                showContent();
            }
            // tryLoadDataUsingCacheStepTwo calls showContent itself before it returns true, while
            // the attacher is not yet refreshing, so the lists get built. If refreshing were set
            // before the cache read, showContent would only complete the refresh and leave every
            // list empty.
            if (msg.what == 1) {
                findViewByIDStepTwo();
                boolean isCacheSuccess = tryLoadDataUsingCacheStepTwo();
                // On a cache hit the cached lists stay visible and are refreshed under the
                // spinner. On a miss the loading view is shown until every section has come back
                // from the network.
                if (isCacheSuccess) {
                    mPullToRefreshAttacher.setRefreshing(true);
                    LOGD("Start Refresh !");
                    refreshDataViaPullToRefresh();
                } else {
                    LOGD("--- Data base loading failed ---");
                    LOGD("--- Start Loading from Internet ---");
                    switchContent(SWITCH_CONTENT_LOADING);
                    loadData();
                }

            }
            super.handleMessage(msg);
        };
    };

    /**
     * Receives the outcome of each network request. Messages are posted from response callbacks
     * and from worker threads, and all of them are handled on the main thread, where the views are
     * touched.
     */
    private Handler mNewHomeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            if (msg.what == MSG_SHOW_CONTENT) {
                showContent();
            } else if (msg.what == MSG_SHOW_ERROR) {
                // With nothing on screen the full error view is shown, and tapping it retries.
                // With content shown, a toast appears and any running refresh is ended, so the
                // cached lists stay visible.
                if (!mIsCacheValid) {
                    switchContent(SWITCH_CONTENT_ERROR);
                } else {
                    Toast.makeText(AppData.getInstance(), R.string.new_home_network_fail, Toast.LENGTH_SHORT).show();
                    if (mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing()) {
                        mPullToRefreshAttacher.setRefreshComplete();
                    }
                    
                }
            } else if (msg.what == MSG_AD_LOAD_FAIL) {
                // Unlike MSG_SHOW_ERROR, the per-section failures show a toast only while a
                // refresh is running, so a failure outside a pull goes unnoticed once content
                // exists. The branches below repeat this rule for each section.
                if (!mIsCacheValid) {
                    switchContent(SWITCH_CONTENT_ERROR);
                } else {
                    if (mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing()) {
                        mPullToRefreshAttacher.setRefreshComplete();
                        Toast.makeText(AppData.getInstance(), R.string.new_home_network_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == MSG_THEME_LOAD_FAIL) {
                if (!mIsCacheValid) {
                    switchContent(SWITCH_CONTENT_ERROR);
                } else {
                    if (mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing()) {
                        mPullToRefreshAttacher.setRefreshComplete();
                        Toast.makeText(AppData.getInstance(), R.string.new_home_network_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == MSG_BACKGROUND_LOAD_FAIL) {
                if (!mIsCacheValid) {
                    switchContent(SWITCH_CONTENT_ERROR);
                } else {
                    if (mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing()) {
                        mPullToRefreshAttacher.setRefreshComplete();
                        Toast.makeText(AppData.getInstance(), R.string.new_home_network_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == MSG_FONT_LOAD_FAIL) {
                if (!mIsCacheValid) {
                    switchContent(SWITCH_CONTENT_ERROR);
                } else {
                    if (mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing()) {
                        mPullToRefreshAttacher.setRefreshComplete();
                        Toast.makeText(AppData.getInstance(), R.string.new_home_network_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == MSG_LOCKSCREEN_LOAD_FAIL) {
                if (!mIsCacheValid) {
                    switchContent(SWITCH_CONTENT_ERROR);
                } else {
                    if (mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing()) {
                        mPullToRefreshAttacher.setRefreshComplete();
                        Toast.makeText(AppData.getInstance(), R.string.new_home_network_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == MSG_ANIMATION_LOAD_FAIL) {
                if (!mIsCacheValid) {
                    switchContent(SWITCH_CONTENT_ERROR);
                } else {
                    if (mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing()) {
                        mPullToRefreshAttacher.setRefreshComplete();
                        Toast.makeText(AppData.getInstance(), R.string.new_home_network_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == MSG_NEW_HOME_TOPIC_LOAD_FAIL) {
                if (!mIsCacheValid) {
                    switchContent(SWITCH_CONTENT_ERROR);
                } else {
                    if (mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing()) {
                        mPullToRefreshAttacher.setRefreshComplete();
                        Toast.makeText(AppData.getInstance(), R.string.new_home_network_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == MSG_EDITOR_RECOMMANDATION_LOAD_FAIL || msg.what == MSG_RING_LOAD_FAIL) {
                // The editor's pick and the ring list share one failure branch with the same
                // handling.
                if (!mIsCacheValid) {
                    switchContent(SWITCH_CONTENT_ERROR);
                } else {
                    if (mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing()) {
                        mPullToRefreshAttacher.setRefreshComplete();
                        Toast.makeText(AppData.getInstance(), R.string.new_home_network_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == MSG_BACKGROUND_LOAD_SUCCESS) {
                // Each success code follows one rule. When content is already shown, that
                // section's adapter is refreshed in place and the spinner closes once all eight
                // flags are set. Before that, the message only counts toward tryShowContent, which
                // builds all lists together.
                if (mIsCacheValid) {
                    refreshHottestBackground();
                    tryClosePullToRefresh();
                } else {
                    // For example, on a first load with fonts and rings disabled, loadData sets
                    // those two flags at once. The other six successes each call tryShowContent,
                    // and only the last of them to arrive finds all eight flags set and calls
                    // showContent.
                    tryShowContent();
                }
            } else if (msg.what == MSG_AD_LOAD_SUCCESS) {
                if (mIsCacheValid) {
                    refreshAdvertisement();
                    tryClosePullToRefresh();
                } else {
                    tryShowContent();
                }
            } else if (msg.what == MSG_NEW_HOME_TOPIC_LOAD_SUCCESS) {
                // refreshTopic calls initNewHomeTopic, whose body is empty, so this branch affects
                // only the spinner.
                if (mIsCacheValid) {
                    refreshTopic();
                    tryClosePullToRefresh();
                } else {
                    tryShowContent();
                }
            } else if (msg.what == MSG_EDITOR_RECOMMANDATION_LOAD_SUCCESS) {
                // The editor's pick has no separate refresh method; initEditorRecommandation
                // rebinds the title, text and portrait from the new first banner.
                if (mIsCacheValid) {
                    initEditorRecommandation();
                    tryClosePullToRefresh();
                } else {
                    tryShowContent();
                }
            } else if (msg.what == MSG_THEME_LOAD_SUCCESS) {
                if (mIsCacheValid) {
                    refreshHottestTheme();
                    tryClosePullToRefresh();
                } else {
                    tryShowContent();
                }
            } else if (msg.what == MSG_LOCKSCREEN_LOAD_SUCCESS) {
                if (mIsCacheValid) {
                    refreshHottestDynamic();
                    tryClosePullToRefresh();
                } else {
                    tryShowContent();
                }
            } else if (msg.what == MSG_FONT_LOAD_SUCCESS) {
                if (mIsCacheValid) {
                    refreshHottestFont();
                    tryClosePullToRefresh();
                } else {
                    tryShowContent();
                }
            } else if (msg.what == MSG_ANIMATION_LOAD_SUCCESS) {
                if (mIsCacheValid) {
                    refreshHottestAnimation();
                    tryClosePullToRefresh();
                } else {
                    tryShowContent();
                }
            } else if (msg.what == MSG_RING_LOAD_SUCCESS) {
                if (mIsCacheValid) {
                    refreshHottestRing();
                    tryClosePullToRefresh();
                } else {
                    tryShowContent();
                }
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first start-up step runs here. The content stub is inflated later, on first
        // window focus, through mStepLoadHandler.
        setContentView(R.layout.new_home_activity_layout);
        initNewHomeUI();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen. It re-reads the avatar so a change to the stored
        // login data shows up, hides the guide once its preference is false, and stops ringtone
        // playback.
        upDatePersonalPortrait();
        tryCancelOrientationAnimation();
        //暂停播放铃声
        MyMediaPlayerService.delHandler();
        // Both the player service's handler and the service itself are stopped, so no ringtone
        // preview keeps playing over the home screen.
        stopService();
        super.onResume();
    }

    /**
     * 停止播放铃声
     */
    public void stopService() {
        // This method shares its name with Context.stopService(Intent). The call inside passes an
        // Intent, so it resolves to the platform method, not back to this one.
        Intent intent = new Intent(NewHomeActivity.this, MyMediaPlayerService.class);
        stopService(intent);
    }

    public void upDatePersonalPortrait() {
        // Does nothing until initActionBar has found the avatar view.
        if (mAvatarActionBarImg != null) {
            if (checkLoginState()) {
                // A portrait file in external storage takes priority over the remote image. It is
                // decoded synchronously on the calling thread, which is the main thread from
                // onResume and initActionBar.
                String saveDir = Environment.getExternalStorageDirectory() + "/temple";
                File file = new File(saveDir, "personalimage.jpg");
                if (file.exists()) {
                    Bitmap portrait = BitmapFactory.decodeFile(file.getPath(), new BitmapFactory.Options());
                    mAvatarActionBarImg.setImageBitmap(portrait);
                } else {
                    SharedPreferences mSharedPreferences = getSharedPreferences("personal", Context.MODE_PRIVATE);
                    String mPersonalImageUrl = ConstValue.REDIRECT_SERVER_LINK
                            + mSharedPreferences.getString("personalimageurl", null);
                    // The remote image is requested only when its URL differs from the one loaded
                    // last, so repeated onResume calls do not download the same portrait again.
                    if (mPersonalImageUrl != null && !mPersonalImageUrl.equals(mCurrentPortaitUrl)) {
                        mCurrentPortaitUrl = mPersonalImageUrl;
                        RequestManager.loadImage(mCurrentPortaitUrl, RequestManager
                                .getImageListenerForRoundedImageWithDefaultBitmap(mAvatarActionBarImg,
                                        defaultPortraitBitmap, defaultPortraitBitmap));
                    }
                }
                // 0 matches STATE_LOGIN.
                mLoginState = 0;

            } else {
                // The default image is set only on a change from logged in to logged out, which
                // avoids resetting the view on every resume.
                if (mLoginState == 0) {
                    mAvatarActionBarImg.setImageResource(R.drawable.new_home_portrait);
                }
                // Cleared so that after the next login even the same URL is loaded again.
                mCurrentPortaitUrl = "";
                mLoginState = 1;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every pending request tagged by this activity, then marks the guide as seen, so
        // from here on needShowOrientation returns false.
        RequestManager.cancelAll(mVolleyResListReqTag);
        upDateOrientationSP();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs the second step only on the first focus gain. The worker thread only posts message
        // 1, so the heavy step runs later on the main thread, after focus handling has returned.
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

    public void initNewHomeUI() {

        LOGD_TIME("findViewByID -- > " + System.currentTimeMillis());
        // Must run first, because switchContent and the cache steps use the scroll view and
        // attacher set up here. findViewByIDWhenCacheFailed must also run before any switchContent
        // call, since that method touches the loading and error views.
        findViewByIDStepOne();
        findViewByIDWhenCacheFailed();
        LOGD_TIME("findViewByID -- > " + System.currentTimeMillis());
        initStValue();

        // Done once here, before any list is built.
        checkMemoryStatus();
        tryLoadDataUsingCacheStepOne();
    }

    /**
     * 解除内存限制
     */
    public void checkMemoryStatus() {
        // Clears the runtime heap growth limit through the VMRuntimeEx reflection wrapper. On any
        // exception the trace is printed and the flag stays false, so a later call would try
        // again.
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

    public void initStValue() {
        // 初始化st
        final AppData application = AppData.getInstance();
        // The st token is fetched on a worker thread only when AppData has none. The load methods
        // read it from AppData each time they build their parameters.
        if (TextUtils.isEmpty(application.getSt())) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String st = LenovoIDApi.getStData(NewHomeActivity.this, "app.example", false);

                    AppData.getInstance().setSt(st);
                }
            }).start();
        }
        checkSUSUpdate();
        // Recorded on every creation of this activity, through Utils.saveRunHistory.
        Utils.saveRunHistory(NewHomeActivity.this);
    }

    public void findViewByIDStepOne() {
        // Must come first, because mActionBarFake is used below by the header transformer and the
        // attacher.
        initActionBar();
        mBottomText = (TextView) findViewById(R.id.new_home_bottom_text);
        // The bottom text starts fully transparent and is handed to the scroll view, which
        // receives it before showTextView is called.
        mBottomText.setAlpha(0f);

        myScrollView = (MyScrollView) findViewById(R.id.new_home_scrollview);
        myScrollView.setBottomTextView(mBottomText);
        myScrollView.smoothScrollTo(0, 0);
        myScrollView.setVerticalScrollBarEnabled(false);
        myScrollView.setHorizontalScrollBarEnabled(false);

        myScrollView.showTextView();

        // Attacher options: a custom header layout with in and out animations, refreshOnUp set,
        // and a refresh scroll distance of 0.25.
        PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
        options.headerLayout = R.layout.new_home_pull_to_refresh;
        NewHomeHeaderTransformer transformer = new NewHomeHeaderTransformer();
        transformer.setAcitonBar(mActionBarFake);
        options.headerInAnimation = R.anim.new_home_actionbar_in;
        options.headerOutAnimation = R.anim.new_home_actionbar_out;
        options.refreshOnUp = true;
        options.refreshScrollDistance = 0.25f;

        mPullToRefreshAttacher = new PullToRefreshAttacher(this, options);
        // Registers this activity as the listener, so a completed pull calls onRefreshStarted.
        mPullToRefreshAttacher.setRefreshableView(myScrollView, this);

        mPullToRefreshAttacher.setFakeActionBar(mActionBarFake);
        // Dark status bar icons
        WindowEx mWindowEx = new WindowEx();
        // Asks for dark status bar icons through the WindowEx reflection wrapper on the activity's
        // window.
        WindowEx.setStatusIconDark(mWindowEx, getWindow(), true);
    }

    public void findViewByIDStepTwo() {

        // StubView
        ViewStub stub = (ViewStub) findViewById(R.id.new_home_stub_real);
        // Inflating the content stub makes all the section views below findable. This method must
        // run once, before any init or refresh method, because those dereference the fields set
        // here.
        stub.inflate();
        mLinearList = (LinearLayout) findViewById(R.id.new_home_content_list);

        mThemeBtn = (RelativeLayout) findViewById(R.id.new_home_theme_btn);
        mWallpaperBtn = (RelativeLayout) findViewById(R.id.new_home_wallpaper_btn);
        mRingBtn = (RelativeLayout) findViewById(R.id.new_home_ring_btn);
        mFontBtn = (RelativeLayout) findViewById(R.id.new_home_font_btn);

        mThemeImg = (ImageView) findViewById(R.id.new_home_theme_img);
        mWallpaperImg = (ImageView) findViewById(R.id.new_home_wallpaper_img);
        mRingImg = (ImageView) findViewById(R.id.new_home_ring_img);
        mFontImg = (ImageView) findViewById(R.id.new_home_font_img);
        mWallpaperMoreBtn = (TextView) findViewById(R.id.new_home_wallpaper_more);

        mThemeContentLayout = (RelativeLayout) findViewById(R.id.new_home_hottest_theme_text_bar);
        mThemeLine = (ImageView) findViewById(R.id.new_home_theme_divide_line);
        mThemeMoreBtn = (TextView) findViewById(R.id.new_home_theme_more);

        mHottestThemeListView = (TwoWayViewElastic) findViewById(R.id.new_home_hotest_theme_listview);
        mHottestThemeListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Sections of disabled modules are hidden here. The cache, load and show paths skip the
        // same modules through the matching enabled checks, so the two stay consistent.
        if (!isThemeSuitEnabled()) {
            mThemeContentLayout.setVisibility(View.GONE);
            mHottestThemeListView.setVisibility(View.GONE);
            mThemeLine.setVisibility(View.GONE);
        }
        // add the fragment
        FragmentManager fragmentManager = getFragmentManager();
        // The banner fragment is placed into its container from code, not declared in the layout.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A tablet in landscape gets the pad banner fragment; any other device or orientation gets
        // the phone one. Both are used only through the BannerFragment type.
        if (AdapterUtils.isTabletProject() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// load new banner fragment
        	mBannerFragment = new BannerFragmentForPad();
        } else {
        	mBannerFragment = new BannerFragmentForPhone();
        }
        fragmentTransaction.replace(R.id.new_home_banner_fragment, mBannerFragment);

        // commit only schedules the transaction, so the fragment's own views are created after
        // this method returns, when the main thread runs it.
        fragmentTransaction.commit();

        // edit recommandation

        mEditorPortrait = (ImageView) findViewById(R.id.new_home_editor_portrait);
        mEditorRecommandationTitle = (TextView) findViewById(R.id.new_home_editor_text_title);

        mEditorRecommandationContent = (TextView) findViewById(R.id.new_home_editor_text_content);
        mEditorRecommandationMoreBtn = (TextView) findViewById(R.id.new_home_editor_more);
        mEditorRecommandation = (RelativeLayout) findViewById(R.id.new_home_editor_recommandation);

        mFontContentLayout = (RelativeLayout) findViewById(R.id.new_home_hottest_font_text_bar);
        mHottestFontListView = (TwoWayViewElastic) findViewById(R.id.new_home_hotest_font_listview);
        mFontLine = (ImageView) findViewById(R.id.new_home_font_divide_line);
        mFontMoreBtn = (TextView) findViewById(R.id.new_home_font_more);
        mHottestFontListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (!isFontEnabled()) {
            mFontContentLayout.setVisibility(View.GONE);
            mHottestFontListView.setVisibility(View.GONE);
            mFontLine.setVisibility(View.GONE);
        }

        mRingContentLayout = (RelativeLayout) findViewById(R.id.new_home_hottest_ring_text_bar);
        mHottestRingListView = (TwoWayViewElastic) findViewById(R.id.new_home_hotest_ring_listview);
        mRingLine = (ImageView) findViewById(R.id.new_home_ring_divide_line);
        mRingMoreBtn = (TextView) findViewById(R.id.new_home_ring_more);

        mHottestRingListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (!isRingEnabled()) {
            mRingContentLayout.setVisibility(View.GONE);
            mHottestRingListView.setVisibility(View.GONE);
            mRingLine.setVisibility(View.GONE);
        }

        mAnimationLayout = (RelativeLayout) findViewById(R.id.new_home_hottest_animation_text_bar);
        mHottestAnimationListView = (TwoWayViewElastic) findViewById(R.id.new_home_hotest_animation_listview);
        mAnimationLine = (ImageView) findViewById(R.id.new_home_animation_divide_line);
        mAnimationMoreBtn = (TextView) findViewById(R.id.new_home_animation_more);
        mAnimationTotalView = (LinearLayout) findViewById(R.id.new_home_hottest_animation_view);
        mHottestAnimationListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (!isAnimationEnabled()) {
            mAnimationLayout.setVisibility(View.GONE);
            mHottestAnimationListView.setVisibility(View.GONE);
            mAnimationLine.setVisibility(View.GONE);
            mAnimationTotalView.setVisibility(View.GONE);
        }
        // Lock screen
        mDynamicLockScreenContentLayout = (RelativeLayout) findViewById(R.id.new_home_hottest_lock_screen_text_bar);
        mHottestDynamicScreenLockListView = (TwoWayViewElastic) findViewById(R.id.new_home_hotest_lock_screen_listview);
        mLockScreenLine = (ImageView) findViewById(R.id.new_home_lock_screen_divide_line);
        mLockScreenMoreBtn = (TextView) findViewById(R.id.new_home_lock_screen_more);

        mHottestDynamicScreenLockListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (!isDynamicLockScreenEnabled()) {
            mDynamicLockScreenContentLayout.setVisibility(View.GONE);
            mHottestDynamicScreenLockListView.setVisibility(View.GONE);
            mLockScreenLine.setVisibility(View.GONE);
        }

        // Builds the editor placeholder by merging the icon onto the background at the editor
        // card's size. getDimension returns pixels as a float, which the cast truncates.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.nine_patch_icn);
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.nine_patch_bg);
        int width = (int) AppData.getInstance().getResources().getDimension(R.dimen.new_home_editor_width);
        int height = (int) AppData.getInstance().getResources().getDimension(R.dimen.new_home_editor_height);
        defaultBitmap = DpToPxUtills.mergeBitmap(bg, icon, width, height);
        defaultPortraitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_home_portrait);
        // Listeners are attached here because the buttons exist only after the content stub has
        // been inflated.
        setListener();
        // Scrolls back to the top after the new content has been added.
        myScrollView.smoothScrollTo(0, 0);

    }

    public void findViewByIDWhenCacheFailed() {
        // The loading and error views are outside the content stub, so they can be shown before
        // that stub is inflated.
        mNetLoading = (LinearLayout) findViewById(R.id.new_home_net_loading_content);
        mNetError = (FrameLayout) findViewById(R.id.new_home_net_error_content);
        mWifiSettingBtn = (Button) findViewById(R.id.new_home_error_button);
        mWifiSettingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK opens the Wi-Fi settings screen in its own task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    public void findViewByID() {
    }

    public void setListener() {

        // Opens NewHomeLaunchedActivity with FragmentChoice set to 1.
        mEditorRecommandationMoreBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NewHomeActivity.this, NewHomeLaunchedActivity.class);
                intent.putExtra("FragmentChoice", 1);
                startActivity(intent);
            }
        });

        // Each category button plays a short animation on its icon and starts its screen only when
        // that animation ends. The button is made unclickable on tap and clickable again right
        // after startActivity, so taps during the animation cannot queue a second launch.
        final Animation imgThemeAnimation = AnimationUtils.loadAnimation(this,
                R.anim.new_home_actionbar_img_animation);
        imgThemeAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent hottestThemeMoreIntent = new Intent();
                hottestThemeMoreIntent.setClass(NewHomeActivity.this, MoreHottestFragmentActivity.class);
                // The category buttons pass fragment_sort_choice 1, while the matching More links
                // below pass 0 with the same fragment_choice: 1 for themes and 4 for fonts.
                hottestThemeMoreIntent.putExtra("fragment_choice", 1);
                hottestThemeMoreIntent.putExtra("fragment_sort_choice", 1);
                startActivity(hottestThemeMoreIntent);
                mThemeBtn.setClickable(true);
            }
        });
        mThemeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mThemeBtn.setClickable(false);
                mThemeImg.startAnimation(imgThemeAnimation);
            }
        });

        final Animation imgWallPaperAnimation = AnimationUtils.loadAnimation(this,
                R.anim.new_home_actionbar_img_animation);
        imgWallPaperAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent hottestBackgroundMoreIntent = new Intent();
                hottestBackgroundMoreIntent.setClass(NewHomeActivity.this,
                        MoreHottestBackgroundActivity.class);
                startActivity(hottestBackgroundMoreIntent);

                mWallpaperBtn.setClickable(true);
            }
        });
        mWallpaperBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mWallpaperImg.startAnimation(imgWallPaperAnimation);
                mWallpaperBtn.setClickable(false);
            }
        });
        final Animation imgRingAnimation = AnimationUtils.loadAnimation(this,
                R.anim.new_home_actionbar_img_animation);
        imgRingAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                Intent intent = new Intent();
                intent.setClass(NewHomeActivity.this, HottestRingMoreActivity.class);
                // Passes the current ring data, which stays null until the cache or the network
                // has provided a ring list, and is never set while the ring module is disabled.
                intent.putExtra("ring_list", mRingListData);
                // The ring button passes Classification 1 and the ring More link passes 0.
                intent.putExtra("Classification", 1);
                startActivity(intent);

                mRingBtn.setClickable(true);
            }
        });
        mRingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mRingImg.startAnimation(imgRingAnimation);
                mRingBtn.setClickable(false);
            }
        });
        final Animation imgFontAnimation = AnimationUtils.loadAnimation(this, R.anim.new_home_actionbar_img_animation);
        imgFontAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent hottestFont = new Intent();
                hottestFont.setClass(NewHomeActivity.this, MoreHottestFragmentActivity.class);
                hottestFont.putExtra("fragment_choice", 4);
                hottestFont.putExtra("fragment_sort_choice", 1);

                startActivity(hottestFont);
                mFontBtn.setClickable(true);
            }
        });
        mFontBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mFontImg.startAnimation(imgFontAnimation);
                mFontBtn.setClickable(false);
            }
        });
        // The More links start their screen immediately, with no animation and no click lock. Lock
        // screens use fragment_choice 2 and animations use 5.
        mThemeMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent hottestThemeMoreIntent = new Intent();
                hottestThemeMoreIntent.setClass(NewHomeActivity.this, MoreHottestFragmentActivity.class);
                hottestThemeMoreIntent.putExtra("fragment_choice", 1);
                hottestThemeMoreIntent.putExtra("fragment_sort_choice", 0);
                startActivity(hottestThemeMoreIntent);
            }
        });
        mWallpaperMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent hottestBackgroundMoreIntent = new Intent();
                hottestBackgroundMoreIntent.setClass(NewHomeActivity.this,
                        MoreHottestBackgroundActivity.class);
                startActivity(hottestBackgroundMoreIntent);
            }
        });

        mFontMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent hottestFont = new Intent();
                hottestFont.setClass(NewHomeActivity.this, MoreHottestFragmentActivity.class);
                hottestFont.putExtra("fragment_choice", 4);
                hottestFont.putExtra("fragment_sort_choice", 0);
                startActivity(hottestFont);
            }
        });

        mRingMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(NewHomeActivity.this, HottestRingMoreActivity.class);
                intent.putExtra("ring_list", mRingListData);
                intent.putExtra("Classification", 0);
                startActivity(intent);
            }
        });
        mLockScreenMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent hottestDynamicScreenLock = new Intent();
                hottestDynamicScreenLock.setClass(NewHomeActivity.this, MoreHottestFragmentActivity.class);
                hottestDynamicScreenLock.putExtra("fragment_choice", 2);
                hottestDynamicScreenLock.putExtra("fragment_sort_choice", 0);
                startActivity(hottestDynamicScreenLock);
            }
        });
        mAnimationMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent hottestAnimation = new Intent();
                hottestAnimation.setClass(NewHomeActivity.this, MoreHottestFragmentActivity.class);
                hottestAnimation.putExtra("fragment_choice", 5);
                hottestAnimation.putExtra("fragment_sort_choice", 0);
                startActivity(hottestAnimation);
            }
        });
        
        // mNetError is found in findViewByIDWhenCacheFailed, which initNewHomeUI runs before this
        // method.
        if (mNetError != null) {
            mNetError.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    // The error view is clickable only in the error state, so taps during loading
                    // or normal display do nothing. A retry shows the loading view again and
                    // reloads every section.
                    if (mNetError.isClickable()) {
                        switchContent(SWITCH_CONTENT_LOADING);
                        loadData();
                    }
                    
                }
            });   
        }
        
        mEditorRecommandation.setOnClickListener(new OnClickListener() {
        
            @Override
            public void onClick(View v) {
                // Nothing opens until an editor banner has been loaded from the cache or the
                // network. The banner's id, name, description and location are passed with turn_in
                // set to 1.
                if (mEditorRecommadationBanner != null) {
                    Intent intent = new Intent(NewHomeActivity.this, TopicDetailActivity.class);
                    intent.putExtra("bannerId", mEditorRecommadationBanner.getBannerId());
                    intent.putExtra("bannerName", mEditorRecommadationBanner.getBannerName());
                    intent.putExtra("bannerDescription", mEditorRecommadationBanner.getDescription());
                    intent.putExtra("bannerLocation", mEditorRecommadationBanner.getLocation());
                    intent.putExtra("turn_in", 1);
                    startActivity(intent);  
                }
            }
        });
        
    }

    public void initNewHomeViewHolder() {
    }

    public void tryShowOrientation() {
        // Shows the first-run guide at most once per activity instance, and only while its
        // preference is still true.
        if (needShowOrientation() && !isOrientationViewCreated) {
            isOrientationViewCreated = true;
            ViewStub stub = (ViewStub) findViewById(R.id.new_home_orientation_viewstub);
            stub.inflate();
            mOrientationItem1 = (ImageView) findViewById(R.id.new_home_orientation_1);
            mOrientationItem2 = (ImageView) findViewById(R.id.new_home_orientation_2);
            mOrientationItem3 = (ImageView) findViewById(R.id.new_home_orientation_3);
            mOrientationDialogue = (RelativeLayout) findViewById(R.id.new_home_orientation_dialogue);

            // All four parts start invisible and each becomes visible only when its entry
            // animation ends.
            mOrientationItem1.setVisibility(View.INVISIBLE);
            mOrientationItem2.setVisibility(View.INVISIBLE);
            mOrientationItem3.setVisibility(View.INVISIBLE);
            mOrientationDialogue.setVisibility(View.INVISIBLE);

            animation1 = AnimationUtils.loadAnimation(AppData.getInstance(), R.anim.new_home_orientation_item_in);
            animation1.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOrientationItem1.setVisibility(View.VISIBLE);
                }
            });
            animation2 = AnimationUtils.loadAnimation(AppData.getInstance(), R.anim.new_home_orientation_item_in);
            animation2.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOrientationItem2.setVisibility(View.VISIBLE);
                }
            });
            // Start offsets stagger the entries: item one at 0 ms, item two at 200 ms, item three
            // at 400 ms and the dialogue at 600 ms.
            animation2.setStartOffset(200);
            animation3 = AnimationUtils.loadAnimation(AppData.getInstance(), R.anim.new_home_orientation_item_in);
            animation3.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOrientationItem3.setVisibility(View.VISIBLE);
                }
            });

            animation3.setStartOffset(400);
            animationDialogueRepeat = AnimationUtils.loadAnimation(AppData.getInstance(),
                    R.anim.new_home_orientation_dialogue_repeat);

            animationDialogueRepeat.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });

            animationDialogue = AnimationUtils.loadAnimation(AppData.getInstance(),
                    R.anim.new_home_orientation_dialogue_in);
            animationDialogue.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOrientationDialogue.setVisibility(View.VISIBLE);
                    // After its entry animation the dialogue switches to the repeating animation,
                    // which tryCancelOrientationAnimation later cancels.
                    mOrientationDialogue.setAnimation(animationDialogueRepeat);
                    mOrientationDialogue.startAnimation(animationDialogueRepeat);

                }
            });

            animationDialogue.setStartOffset(600);
            mOrientationItem1.startAnimation(animation1);
            mOrientationItem2.startAnimation(animation2);
            mOrientationItem3.startAnimation(animation3);
            mOrientationDialogue.startAnimation(animationDialogue);
        }
    }

    public void tryCancelOrientationAnimation() {
        // Hides the guide and stops its repeating animation once the preference says it is no
        // longer needed. This only applies if the guide was created, and any exception is
        // swallowed.
        if (!needShowOrientation() && isOrientationViewCreated) {
            try {
                mOrientationItem1.setVisibility(View.GONE);
                mOrientationItem2.setVisibility(View.GONE);
                mOrientationItem3.setVisibility(View.GONE);
                mOrientationDialogue.setVisibility(View.GONE);
                animationDialogueRepeat.cancel();
            } catch (Exception e) {
            }
        }
    }

    public boolean needShowOrientation() {
        SharedPreferences sharedPreferences = AppData.getInstance().getSharedPreferences(SP_NEW_HOME_ORIENTATION,
                Context.MODE_PRIVATE);
        // Defaults to true, so the guide is offered until something writes false.
        return sharedPreferences.getBoolean(SP_KEY_NEED_ORIENTATION, true);

    }

    public void upDateOrientationSP() {
        SharedPreferences sharedPreferences = AppData.getInstance().getSharedPreferences(SP_NEW_HOME_ORIENTATION,
                Context.MODE_PRIVATE);
        // commit writes to disk synchronously; it is called from onDestroy and from the avatar
        // animation's end, both on the main thread.
        sharedPreferences.edit().putBoolean(SP_KEY_NEED_ORIENTATION, false).commit();
    }

    public boolean checkLoginState() {
        // Login is inferred only from whether a nickname is stored in the personal preferences;
        // any stored value, even an empty one, counts as logged in.
        SharedPreferences mSharedPreferences = getSharedPreferences("personal", Context.MODE_PRIVATE);
        String mNickName = mSharedPreferences.getString("personalnickname", null);
        if (mNickName != null) {
            // I know it is login
            return true;
        } else {
            // I know it is not login
            return false;
        }

    }

    public void initActionBar() {

        ViewStub actionBarStub = (ViewStub) findViewById(R.id.new_home_fake_action_bar);
        // The fake action bar lives in a stub that is inflated here, before anything refers to
        // mActionBarFake.
        actionBarStub.inflate();

        // main screen layout
        mActionBarFake = (RelativeLayout) findViewById(R.id.new_home_fake_action_bar_layout);
        // Opaque white with the view at 0.9 alpha, so content scrolling underneath shows through
        // slightly.
        mActionBarFake.setBackgroundColor(Color.parseColor("#ffffff"));

        mActionBarFake.setAlpha(0.9f);

        // Avatar
        mAvatarActionBarBtn = (FrameLayout) findViewById(R.id.new_home_actionbar_avatar);
        // The avatar image is looked up here, so the first portrait update below has a view to
        // draw into.
        mAvatarActionBarImg = (RoundImageView) findViewById(R.id.new_home_actionbar_avatar_img);
        // Called here as well as in onResume, and both run on a fresh start. The URL comparison
        // keeps the second call from requesting the same remote image again.
        upDatePersonalPortrait();
        final Animation imgAnimation = AnimationUtils.loadAnimation(this, R.anim.new_home_actionbar_img_animation);
        imgAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent();
                intent.setClass(NewHomeActivity.this, PersonalActivity.class);
                startActivity(intent);
                mAvatarActionBarBtn.setClickable(true);
                // Opening the personal screen also marks the guide as seen.
                upDateOrientationSP();
            }
        });
        mAvatarActionBarBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mAvatarActionBarBtn.setClickable(false);
                mAvatarActionBarImg.startAnimation(imgAnimation);

            }
        });

    }

    //网络连接状态的四种情况（无；加载；正常；断网）
    private static final int SWITCH_CONTENT_DEFAULT = -1;
    private static final int SWITCH_CONTENT_LOADING = 1;
    private static final int SWITCH_CONTENT_NORMAL = 2;
    private static final int SWITCH_CONTENT_ERROR = 3;
    /**
     * Only NORMAL sets mIsCacheValid, so after content has been shown this way, later failures no
     * longer bring back the error view. The error view is clickable only in ERROR, which enables
     * the retry tap. Any other value, including SWITCH_CONTENT_DEFAULT, shows the scroll view
     * without changing mIsCacheValid.
     */
    public void switchContent(int choice) {
        switch (choice) {
            case SWITCH_CONTENT_LOADING:
                myScrollView.setVisibility(View.GONE);
                mNetError.setVisibility(View.GONE);
                mNetLoading.setVisibility(View.VISIBLE);
                mNetError.setClickable(false);
                break;
            case SWITCH_CONTENT_NORMAL:
                myScrollView.setVisibility(View.VISIBLE);
                mNetError.setVisibility(View.GONE);
                mNetLoading.setVisibility(View.GONE);
                mNetError.setClickable(false);
                mIsCacheValid = true;
                break;
            case SWITCH_CONTENT_ERROR:
                myScrollView.setVisibility(View.GONE);
                mNetError.setVisibility(View.VISIBLE);
                mNetLoading.setVisibility(View.GONE);
                mNetError.setClickable(true);
                break;
            default:
                myScrollView.setVisibility(View.VISIBLE);
                mNetError.setVisibility(View.GONE);
                mNetLoading.setVisibility(View.GONE);
                mNetError.setClickable(false);
                break;
        }
    }

    private boolean isThemeSuitEnabled() {
        // Module switches read through Utils.isModuleEnable. The animation section uses the key
        // bootshut, the same name its cache key and broadcast action use.
        return Utils.isModuleEnable(NewHomeActivity.this, "themesuite");
    }

    private boolean isDynamicLockScreenEnabled() {
        return Utils.isModuleEnable(NewHomeActivity.this, "lockscreen");
    }

    private boolean isFontEnabled() {
        return Utils.isModuleEnable(NewHomeActivity.this, "font");
    }

    private boolean isAnimationEnabled() {
        return Utils.isModuleEnable(NewHomeActivity.this, "bootshut");
    }

    private boolean isRingEnabled() {
        return Utils.isModuleEnable(NewHomeActivity.this, "ring");
    }

    private boolean tryLoadDataUsingCacheStepOne() {
        // Only puts the screen into its default state before the content stub exists; the cache is
        // actually read in step two, and this always returns true.
        switchContent(SWITCH_CONTENT_DEFAULT);
        return true;
    }

    private boolean tryLoadDataUsingCacheStepTwo() {
        boolean result = false;
        // Reads every section from the database in a fixed order: ads, editor's pick, themes,
        // backgrounds, animations, fonts, lock screens, rings. It succeeds only if every required
        // list, and the list of every enabled module, is non-null.
        BrowsingDataSqlHelper helper = new BrowsingDataSqlHelper(AppData.getInstance());
        ArrayList<Banner> adBanners;
        ArrayList<Background> backgrounds;
        ArrayList<RingList.RingItem> ringList;
        ArrayList<Resource> appearance;
        ArrayList<Resource> screenLocks;
        ArrayList<Resource> animations;
        ArrayList<Resource> fonts;
        ArrayList<Banner> editorRecommandationBanners;

        // Get all data from DB
        LOGD_TIME("Advertisement Time -- > " + System.currentTimeMillis());
        adBanners = helper.queryDiscoveryBannerList();
        LOGD_TIME("Advertisement Time -- > " + System.currentTimeMillis());
        if (adBanners != null) {
            LOGD("Data Base Loading : AdBanner is passed");
            
            LOGD_TIME("Editor Time -- > " + System.currentTimeMillis());
            editorRecommandationBanners = helper.queryNewHomeEditorRecommandationBannerList();
            LOGD_TIME("Editor Time -- > " + System.currentTimeMillis());
            if (editorRecommandationBanners != null) {
                LOGD("Data Base Loading : Editor Recommandation is passed");
                if (isThemeSuitEnabled()) {
                    LOGD_TIME("Theme Time -- > " + System.currentTimeMillis());
                    // Resource type ids used here and in the requests: 1 for themes, 8 for
                    // animations, 9 for fonts and 2 for lock screens. resTypeIdToCacheKey uses the
                    // same ids.
                    appearance = helper.queryResourcesList(1);
                    LOGD_TIME("Theme Time -- > " + System.currentTimeMillis());
                    if (appearance != null) {
                        mThemeSuiteRequestData = new Resource.ResourceLisRequest();
                        mThemeSuiteRequestData.setResList(appearance);
                    } else {
                        // Returning early leaves result false, so the caller falls back to a full
                        // network load. Fields assigned before this point, such as
                        // mThemeSuiteRequestData, keep their new values.
                        return result;
                    }
                }
                LOGD("Data Base Loading : Theme is passed");
                LOGD_TIME("Background Time -- > " + System.currentTimeMillis());
                backgrounds = helper.queryBackgroundList();
                LOGD_TIME("Background Time -- > " + System.currentTimeMillis());
                if (backgrounds != null) {
                    LOGD("Data Base Loading : Background is passed");
                    if (isAnimationEnabled()) {
                        LOGD_TIME("Animation Time -- > " + System.currentTimeMillis());
                        animations = helper.queryResourcesList(8);
                        LOGD_TIME("Animation Time -- > " + System.currentTimeMillis());
                        if (animations != null) {
                            mAnimationRequestData = new Resource.ResourceLisRequest();
                            mAnimationRequestData.setResList(animations);
                        } else {
                            return result;
                        }
                    }
                    LOGD("Data Base Loading : Animation is passed");

                    if (isFontEnabled()) {
                        LOGD_TIME("Font Time -- > " + System.currentTimeMillis());
                        fonts = helper.queryResourcesList(9);
                        LOGD_TIME("Font Time -- > " + System.currentTimeMillis());
                        if (fonts != null) {
                            mFontRequestData = new Resource.ResourceLisRequest();
                            mFontRequestData.setResList(fonts);
                        } else {
                            return result;
                        }
                    }
                    LOGD("Data Base Loading : Font is passed");

                    if (isDynamicLockScreenEnabled()) {
                        // Update the dynamic lock screen;
                        LOGD_TIME("Lock Screen Time -- > " + System.currentTimeMillis());
                        screenLocks = helper.queryResourcesList(2);
                        LOGD_TIME("Lock Screen Time -- > " + System.currentTimeMillis());
                        if (screenLocks != null) {
                            mDynamicScreenLockRequestData = new Resource.ResourceLisRequest();
                            mDynamicScreenLockRequestData.setResList(screenLocks);
                        } else {
                            return result;
                        }
                    }
                    LOGD("Data Base Loading : Lock Screen is passed");
                    if (isRingEnabled()) {
                        LOGD_TIME("Ring Time -- > " + System.currentTimeMillis());
                        ringList = helper.queryRingList();
                        LOGD_TIME("Ring Time -- > " + System.currentTimeMillis());
                        if (ringList != null) {
                            mRingListData = new RingList();
                            mRingListData.ringList = ringList;
                        } else {
                            return result;
                        }
                    }
                    LOGD("Data Base Loading : Ring is passed");

                    mAdBannerRequestData = new Banner.BannerRequestData();
                    mAdBannerRequestData.setBannerList(adBanners);
                    
                    mEditorRecommandationRequestData = new Banner.BannerRequestData();
                    mEditorRecommandationRequestData.setBannerList(editorRecommandationBanners);
                    
                    mEditorBanners = editorRecommandationBanners;
                    // The first cached editor banner becomes the one shown, so the cached list
                    // must hold at least one entry.
                    mEditorRecommadationBanner = mEditorBanners.get(0);
                    
                    mBackgroundRequestData = new Background.BackgroundRequest();
                    mBackgroundRequestData.setWallpapers(backgrounds);
                    // mIsCacheValid is set before showContent, so failures during the refresh that
                    // follows show a toast instead of replacing the screen.
                    mIsCacheValid = true;
                    showContent();

                    result = true;
                }
            }
        }

        return result;
    }

    private boolean tryLoadDataUsingCache() {
        boolean result = false;
        // A variant of the cache read. Ads and backgrounds are required, the editor's pick is
        // optional, and the modules are checked in the order themes, animations, fonts, lock
        // screens, rings. On success it shows the content and starts a background refresh itself,
        // instead of leaving that to the caller.
        BrowsingDataSqlHelper helper = new BrowsingDataSqlHelper(AppData.getInstance());
        ArrayList<Banner> editorRecommandationBanners = null;
        ArrayList<Banner> adBanners;
        ArrayList<Background> backgrounds;
        ArrayList<RingList.RingItem> ringList;
        ArrayList<Resource> appearance;
        ArrayList<Resource> screenLocks;
        ArrayList<Resource> animations;
        ArrayList<Resource> fonts;

        // Get all data from DB
        LOGD_TIME("Advertisement Time -- > " + System.currentTimeMillis());
        adBanners = helper.queryDiscoveryBannerList();
        LOGD_TIME("Advertisement Time -- > " + System.currentTimeMillis());
        if (adBanners != null) {
            LOGD("Data Base Loading : AdBanner is passed");

            LOGD_TIME("Background Time -- > " + System.currentTimeMillis());
            backgrounds = helper.queryBackgroundList();
            LOGD_TIME("Background Time -- > " + System.currentTimeMillis());
            if (backgrounds != null) {
                LOGD("Data Base Loading : Background is passed");
                LOGD("Data Base Loading : TopicBanner is passed");
                LOGD_TIME("Editor Time -- > " + System.currentTimeMillis());
                editorRecommandationBanners = helper.queryNewHomeEditorRecommandationBannerList();
                LOGD_TIME("Editor Time -- > " + System.currentTimeMillis());
                LOGD("Data Base Loading : Editor Recommandation is passed");

                if (isThemeSuitEnabled()) {
                    LOGD_TIME("Theme Time -- > " + System.currentTimeMillis());
                    appearance = helper.queryResourcesList(1);
                    LOGD_TIME("Theme Time -- > " + System.currentTimeMillis());
                    if (appearance != null) {
                        mThemeSuiteRequestData = new Resource.ResourceLisRequest();
                        mThemeSuiteRequestData.setResList(appearance);
                    } else {
                        return result;
                    }
                }
                LOGD("Data Base Loading : Theme is passed");
                if (isAnimationEnabled()) {
                    LOGD_TIME("Animation Time -- > " + System.currentTimeMillis());
                    animations = helper.queryResourcesList(8);
                    LOGD_TIME("Animation Time -- > " + System.currentTimeMillis());
                    if (animations != null) {
                        mAnimationRequestData = new Resource.ResourceLisRequest();
                        mAnimationRequestData.setResList(animations);
                    } else {
                        return result;
                    }
                }
                LOGD("Data Base Loading : Animation is passed");
                if (isFontEnabled()) {
                    LOGD_TIME("Font Time -- > " + System.currentTimeMillis());
                    fonts = helper.queryResourcesList(9);
                    LOGD_TIME("Font Time -- > " + System.currentTimeMillis());
                    if (fonts != null) {
                        mFontRequestData = new Resource.ResourceLisRequest();
                        mFontRequestData.setResList(fonts);
                    } else {
                        return result;
                    }
                }
                LOGD("Data Base Loading : Font is passed");

                if (isDynamicLockScreenEnabled()) {
                    // Update the dynamic lock screen;
                    LOGD_TIME("Lock Screen Time -- > " + System.currentTimeMillis());
                    screenLocks = helper.queryResourcesList(2);
                    LOGD_TIME("Lock Screen Time -- > " + System.currentTimeMillis());
                    if (screenLocks != null) {
                        mDynamicScreenLockRequestData = new Resource.ResourceLisRequest();
                        mDynamicScreenLockRequestData.setResList(screenLocks);
                    } else {
                        return result;
                    }
                }
                LOGD("Data Base Loading : Lock Screen is passed");

                if (isRingEnabled()) {
                    LOGD_TIME("Ring Time -- > " + System.currentTimeMillis());
                    ringList = helper.queryRingList();
                    LOGD_TIME("Ring Time -- > " + System.currentTimeMillis());
                    if (ringList != null) {
                        mRingListData = new RingList();
                        mRingListData.ringList = ringList;
                    } else {
                        return result;
                    }
                }
                LOGD("Data Base Loading : Ring is passed");

                // Refresh the UI
                mAdBannerRequestData = new Banner.BannerRequestData();
                mAdBannerRequestData.setBannerList(adBanners);

                mBackgroundRequestData = new Background.BackgroundRequest();
                mBackgroundRequestData.setWallpapers(backgrounds);

                // Without cached editor banners the editor fields keep their previous values, and
                // showContent binds whatever mEditorRecommadationBanner already holds.
                if (editorRecommandationBanners != null) {
                    mEditorRecommandationRequestData = new Banner.BannerRequestData();
                    mEditorRecommandationRequestData.setBannerList(editorRecommandationBanners);
                    mEditorBanners = editorRecommandationBanners;
                    mEditorRecommadationBanner = mEditorBanners.get(0);

                }
                
                // Called before setRefreshing(true), so showContent builds the lists instead of
                // only completing a refresh.
                showContent();

                mIsCacheValid = true;

                mPullToRefreshAttacher.setRefreshing(true);
                // The refresh is started from a worker thread. refreshDataViaPullToRefresh reports
                // an offline state through mNewHomeHandler and otherwise calls loadData.
                new Thread(new Runnable() {
                    public void run() {
                        LOGD("Start Refresh !");
                        refreshDataViaPullToRefresh();

                    };

                }).start();

                result = true;
            }
        }
        return result;
    }

    private void tryShowContent() {
        // Called after each success until content exists. It shows everything only when all eight
        // flags are set, so one missing section keeps the loading view up, and any failure in that
        // time shows the error view.
        if (mAdLoadFinishFlag && mThemeLoadFinishFlag && mBackgroudLoadFinishFlag && mRingLoadFinishFlag
                && mFontLoadFinishFlag && mAnimationLoadFinishFlag && mDynamicScreenLoadFinishFlag
                && mEditorRecommandationLoadFinishFlag) {
            LOGD("All Loading is passed ready to show UI");
            showContent();
        }
    }

    private void tryClosePullToRefresh() {
        // Uses the same eight-flag rule as tryShowContent. It ends the spinner after the last
        // section of a refresh has arrived, then offers the guide.
        if (mAdLoadFinishFlag && mThemeLoadFinishFlag && mBackgroudLoadFinishFlag && mRingLoadFinishFlag
                && mFontLoadFinishFlag && mAnimationLoadFinishFlag && mDynamicScreenLoadFinishFlag 
                && mEditorRecommandationLoadFinishFlag) {
            LOGD("All Loading is passed ready to close pull to refresh");
            mPullToRefreshAttacher.setRefreshComplete();
            
            tryShowOrientation();
            
        }
    }

    private void showContent() {

        // Two modes, chosen by the attacher state. During a refresh it only ends the spinner and
        // leaves the lists as they are. Otherwise it builds every list from the request-data
        // fields, which must be non-null for each enabled section, then switches to the normal
        // view and offers the guide.
        if (mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing()) {
            mPullToRefreshAttacher.setRefreshComplete();
        } else {
            initAdvertisement();
            initEditorRecommandation();
            if (isThemeSuitEnabled()) {
                initHottestTheme();
            }

            // The background list is built whatever the module switches say, so
            // mBackgroundRequestData must always be set first.
            initHottestBackground();
            if (isDynamicLockScreenEnabled()) {
                initHottestDynamic();
            }
            if (isFontEnabled()) {
                initHottestFont();
            }
            if (isAnimationEnabled()) {
                initHottestAnimation();
            }
            if (isRingEnabled()) {
                initHottestRing();
            }
            
            switchContent(SWITCH_CONTENT_NORMAL);
            tryShowOrientation();
        }
        
    }

    private void initAdvertisement() {

        // Hands the ad banners to whichever fragment was created; refreshAdvertisement later uses
        // refreshBannerList on the same fragment.
        mBannerFragment.setBannerList(mAdBannerRequestData.getBannerList());

    }
    private void initNewHomeTopic() {
    }

    private void initEditorRecommandation() {

        // Binds the current editor banner, which must be non-null here: its name as the title, and
        // its description as the text.
        mEditorRecommandationTitle.setText(mEditorRecommadationBanner.getBannerName());

        mEditorRecommandationContent.setText(mEditorRecommadationBanner.getDescription());
        mEditorRecommandationContent.setAutoLinkMask(Linkify.ALL);
        // The link movement method makes links in the description respond to taps.
        mEditorRecommandationContent.setMovementMethod(LinkMovementMethod.getInstance());
        
        // The thumbnail path is appended to REDIRECT_SERVER_LINK; defaultBitmap is shown both
        // while loading and on error.
        RequestManager.loadImage(ConstValue.REDIRECT_SERVER_LINK + mEditorRecommadationBanner.getThumbnail(), 
                RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(mEditorPortrait, defaultBitmap, defaultBitmap));
    }
    
    private void initEditorDefault() {
        // Fills the editor card with the bundled portrait and fixed title and text, without any
        // request.
        mEditorPortrait.setImageResource(R.drawable.new_home_default_editor_portrait);
        mEditorRecommandationTitle.setText("最文艺的电影壁纸~");
        mEditorRecommandationContent.setText("相聚有时，后会无期.");
    }

    private void initHottestTheme() {

        // Creates a new adapter on each build. refreshHottestTheme later updates that same
        // adapter, so the build must happen before any refresh.
        mHottestThemeAdapter = new HottestThemeAdapter(mThemeSuiteRequestData.getResList(), this);

        mHottestThemeListView.setAdapter(mHottestThemeAdapter);

        mHottestThemeListView.setVerticalScrollBarEnabled(false);
        mHottestThemeListView.setScrollbarFadingEnabled(true);
    }

    private void initHottestBackground() {

        // The background list view is looked up here rather than in findViewByIDStepTwo, so it is
        // looked up again on every build.
        mHottestBackgroudListView = (TwoWayViewElastic) findViewById(R.id.new_home_hotest_background_listview);
        mHottestBackgroudListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mHottestBackgroundAdapter = new HottestBackgroundAdapterGridStyle(mBackgroundRequestData.getWallpapers(), this);
        mHottestBackgroudListView.setAdapter(mHottestBackgroundAdapter);

        mHottestBackgroudListView.setVerticalScrollBarEnabled(false);
        mHottestBackgroudListView.setScrollbarFadingEnabled(true);
    }

    private void initHottestFont() {
        
            // Font, ring and animation use list views found in findViewByIDStepTwo, so each
            // requires that step to have run.
            mHottestFontAdapter = new HottestFontAdapter(mFontRequestData.getResList(), this);
            mHottestFontListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mHottestFontListView.setAdapter(mHottestFontAdapter);
            mHottestFontListView.setVerticalScrollBarEnabled(false);
            mHottestFontListView.setScrollbarFadingEnabled(true);
        
    }

    private void initHottestRing() {
            mHottestRingAdapter = new HottestRingAdapter(mRingListData.ringList, this);
            mHottestRingListView.setAdapter(mHottestRingAdapter);
            mHottestRingListView.setVerticalScrollBarEnabled(false);
            mHottestRingListView.setScrollbarFadingEnabled(true);
       
    }

    private void initHottestDynamic() {
            // The lock-screen adapter is created even when its views are missing, but it is
            // attached only when both views were found.
            mHottestDynamicLockScreenAdapter = new HottestDynamicLockScreenAdapter(
                    mDynamicScreenLockRequestData.getResList(), this);
    
            if (mHottestDynamicScreenLockListView != null && mDynamicLockScreenContentLayout != null) {
                mHottestDynamicScreenLockListView.setAdapter(mHottestDynamicLockScreenAdapter);
                mHottestDynamicScreenLockListView.setVerticalScrollBarEnabled(false);
                mHottestDynamicScreenLockListView.setScrollbarFadingEnabled(true);
            }
      
    }

    private void initHottestAnimation() {
        mHottestAnimationAdapter = new HottestAnimationAdapter(mAnimationRequestData.getResList(), this);
        mHottestAnimationListView.setAdapter(mHottestAnimationAdapter);
        mHottestAnimationListView.setVerticalScrollBarEnabled(false);
        mHottestAnimationListView.setScrollbarFadingEnabled(true);
    }

    // Update Data from server whth listview

    private void refreshAdvertisement() {
    	// Only the banner fragment is updated; unlike the lists below, no broadcast is sent for
    	// ads.
    	mBannerFragment.refreshBannerList(mAdBannerRequestData.getBannerList());
    }

    private void refreshTopic() {
        initNewHomeTopic();
    }

    private void refreshHottestTheme() {
        // Updates the adapter in place, then sends a local broadcast carrying the whole response
        // under extra_changed_data. Any receiver in this process registered for the action gets
        // the new list.
        mHottestThemeAdapter.refreshList(mThemeSuiteRequestData.getResList());
        // Broadcast the refreshed data
        Intent intent = new Intent("intent_hottest_themesuite_changed");
        // The same extra name is used by every refresh broadcast; only the action tells the
        // sections apart.
        intent.putExtra("extra_changed_data", mThemeSuiteRequestData);
        LocalBroadcastManager.getInstance(NewHomeActivity.this).sendBroadcast(intent);
    }

    private void refreshHottestBackground() {
        // The broadcast payload is the stored wallpaper request, so receivers get either all
        // sixteen items or the trimmed four.
        mHottestBackgroundAdapter.refreshList(mBackgroundRequestData.getWallpapers());
        // Broadcast the refreshed data
        Intent intent = new Intent("intent_hottest_wallpaper_changed");
        intent.putExtra("extra_changed_data", mBackgroundRequestData);
        LocalBroadcastManager.getInstance(NewHomeActivity.this).sendBroadcast(intent);
    }

    private void refreshHottestFont() {
        mHottestFontAdapter.refreshList(mFontRequestData.getResList());
        // Broadcast the refreshed data
        Intent intent = new Intent("intent_hottest_font_changed");
        intent.putExtra("extra_changed_data", mFontRequestData);
        LocalBroadcastManager.getInstance(NewHomeActivity.this).sendBroadcast(intent);
    }

    private void refreshHottestRing() {

        // The ring list goes to the adapter and the whole RingList object goes into the broadcast.
        mHottestRingAdapter.refreshList(mRingListData.ringList);
        // Broadcast the refreshed data
        Intent intent = new Intent("intent_hottest_ring_changed");
        intent.putExtra("extra_changed_data", mRingListData);
        LocalBroadcastManager.getInstance(NewHomeActivity.this).sendBroadcast(intent);

    }

    private void refreshHottestDynamic() {
        mHottestDynamicLockScreenAdapter.refreshList(mDynamicScreenLockRequestData.getResList());
        // Broadcast the refreshed data
        Intent intent = new Intent("intent_hottest_lockscreen_changed");
        intent.putExtra("extra_changed_data", mDynamicScreenLockRequestData);
        LocalBroadcastManager.getInstance(NewHomeActivity.this).sendBroadcast(intent);
    }

    private void refreshHottestAnimation() {

        // Animations broadcast under the bootshut action name, which matches their module key.
        mHottestAnimationAdapter.refreshList(mAnimationRequestData.getResList());
        // Broadcast the refreshed data
        Intent intent = new Intent("intent_hottest_bootshut_changed");
        intent.putExtra("extra_changed_data", mAnimationRequestData);
        LocalBroadcastManager.getInstance(NewHomeActivity.this).sendBroadcast(intent);

    }

    private void refreshDataViaPullToRefresh() {
        // Checks connectivity first. Offline, it posts MSG_SHOW_ERROR only while the spinner is
        // running, which with valid content gives a toast and ends the spinner. Online, it reloads
        // every section. It may run on a worker thread, and that is why it reports only through
        // the handler.
        boolean isNetworkConnected = OnlineUtils.isNetworkConnected(NewHomeActivity.this);
        if (!isNetworkConnected) {
            if (mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing()) {
                mNewHomeHandler.sendEmptyMessage(MSG_SHOW_ERROR);
            }
            return;
        } else {
            loadData();
        }
    }

    private void refreshData() {
        // Fetches a session id and then loads only the sections whose cache date is not today.
        // Sections it skips keep their finish flags as they were, and its error listener is empty,
        // so a session failure produces no message.
        boolean isNetworkConnected = OnlineUtils.isNetworkConnected(NewHomeActivity.this);
        if (!isNetworkConnected) {
            return;
        }
        SessionId.SessionIdRequest.init(NewHomeActivity.this, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mSessionId = response;
                // Auto Load Advertisement data
                if (needLoadNewData(KEY_BANNER_CACHE_DATE)) {
                    loadAdvertisementData();
                }
                
                if (needLoadNewData(NewHomeActivity.KEY_NEW_HOME_TOPIC_CACHE_DATE)){
                }

                if (isThemeSuitEnabled()) {
                    if (needLoadNewData(KEY_THEMESUITE_CACHE_DATE)) {
                        loadThemeData();
                    }
                }

                if (needLoadNewData(KEY_WALLPAPER_CACHE_DATE)) {
                    loadWallPaperSpecialist();
                }

                if (isDynamicLockScreenEnabled()) {
                    if (needLoadNewData(KEY_LOCKSCREEN_CACHE_DATE)) {
                        loadLockScreenData();
                    }
                }

                if (isFontEnabled()) {
                    if (needLoadNewData(KEY_FONT_CACHE_DATE)) {
                        loadFontData();
                    }
                }

                if (isAnimationEnabled()) {
                    if (needLoadNewData(KEY_BOOTSHUT_CACHE_DATE)) {
                        loadAnimationData();
                    }
                }

                if (isRingEnabled()) {
                    if (needLoadNewData(KEY_RING_CACHE_DATE)) {
                        loadRingData();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private boolean needLoadNewData(String cacheKey) {
        // Returns false only when the stored time parses and falls on the current day. For
        // example, a time saved earlier today returns false, one from yesterday returns true, and
        // a missing or unparsable value keeps the initial true.
        boolean isNeedLoad = true;
        SharedPreferences discoveryFragmentBrowsingTimeTable = getSharedPreferences(DISCOVERY_SP, Context.MODE_PRIVATE);
        String cacheDateString = discoveryFragmentBrowsingTimeTable.getString(cacheKey, "");
        if (TextUtils.isEmpty(cacheDateString)) {
            isNeedLoad = true;
        } else {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date cacheDate = dateFormat.parse(cacheDateString);

                if (DateUtils.isToday(cacheDate.getTime())) {
                    isNeedLoad = false;
                } else {
                    isNeedLoad = true;
                }
            } catch (ParseException e) {

            }
        }
        return isNeedLoad;
    }

    /**
     * Saves the banner list to the local database and records the cache date.
     */
    private void saveBannerCache(final ArrayList<Banner> list) {

        // The database write and the date record run on a worker thread, and the date is written
        // only after fillInNewestBannerInfo has returned.
        new Thread(new Runnable() {

            @Override
            public void run() {
                BrowsingDataSqlHelper helper = new BrowsingDataSqlHelper(AppData.getInstance());
                helper.fillInNewestBannerInfo(list, ConstValue.DISCOVERY);
                recordCacheDate(KEY_BANNER_CACHE_DATE);
            }
        }).start();
    }

    private void saveEditorRecommandationCache() {
        // Writes mEditorBanners as it is when the thread runs. No cache date is recorded, so
        // needLoadNewData has no key for the editor's pick.
        new Thread(new Runnable() {

            @Override
            public void run() {
                BrowsingDataSqlHelper helper = new BrowsingDataSqlHelper(AppData.getInstance());
                helper.fillInNewHomeEditorRecommandationBannerInfo(mEditorBanners);
            }
        }).start();
    }
    
    private void saveCommonCache(final ArrayList<Resource> list, final int resTypeId) {
        // Shared by themes, lock screens, fonts and animations. The resource type id selects the
        // database rows and, through resTypeIdToCacheKey, the date key.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BrowsingDataSqlHelper helper = new BrowsingDataSqlHelper(AppData.getInstance());
                helper.fillInNewestResourceInfo(list, resTypeId);
                recordCacheDate(resTypeIdToCacheKey(resTypeId));
            }
        }).start();

    }

    private void saveWallPaperCache(final ArrayList<Background> list) {
        // Wallpapers are saved after trimming, so a response cut to four items is cached as four.
        new Thread(new Runnable() {

            @Override
            public void run() {
                BrowsingDataSqlHelper helper = new BrowsingDataSqlHelper(AppData.getInstance());
                helper.fillInNewestBackgroundInfo(list);
                recordCacheDate(KEY_WALLPAPER_CACHE_DATE);
            }
        }).start();
    }

    private void saveRingCache(final ArrayList<RingList.RingItem> list) {
        // Saves only the ring items, not the rest of the RingList object;
        // tryLoadDataUsingCacheStepTwo wraps them in a new RingList when reading back.
        new Thread(new Runnable() {

            @Override
            public void run() {
                BrowsingDataSqlHelper helper = new BrowsingDataSqlHelper(AppData.getInstance());
                helper.fillInNewestRingInfo(list);
                recordCacheDate(KEY_RING_CACHE_DATE);
            }
        }).start();
    }

    private String resTypeIdToCacheKey(int id) {
        // Maps resource type ids to date keys; for example, 9 gives KEY_FONT_CACHE_DATE. Any id
        // other than 1, 2, 8 or 9 yields an empty string.
        String result = "";
        switch (id) {
            case 1:
                result = KEY_THEMESUITE_CACHE_DATE;
                break;
            case 8:
                result = KEY_BOOTSHUT_CACHE_DATE;
                break;
            case 2:
                result = KEY_LOCKSCREEN_CACHE_DATE;
                break;
            case 9:
                result = KEY_FONT_CACHE_DATE;
                break;
        }
        return result;
    }

    private void recordCacheDate(String cacheKey) {

        // Stores the current local time as yyyy-MM-dd HH:mm:ss, the format needLoadNewData parses
        // back. commit writes synchronously, and every caller shown here runs on a worker thread.
        SharedPreferences discoveryFragmentBrowsingTimeTable = getSharedPreferences(DISCOVERY_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = discoveryFragmentBrowsingTimeTable.edit();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        String currentDateString = dateFormat.format(currentDate);
        editor.putString(cacheKey, currentDateString);
        editor.commit();
    }

    @Override
    public void onRefreshStarted(View view) {

        // Called by the attacher when a pull completes. A pull reloads every enabled section
        // whatever the cache dates say.
        loadData();
    }

    private void loadData() {

        // Each load first obtains a session id. On failure only MSG_SHOW_ERROR is sent, which
        // gives the error view before any content exists and a toast afterwards.
        SessionId.SessionIdRequest.init(NewHomeActivity.this, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LOGD("--- Session ID is valid, start loading ---");
                loadData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mNewHomeHandler.sendEmptyMessage(MSG_SHOW_ERROR);
            }
        });
    }

    private void loadData(String sessionId) {

        // Stores the session id for the request builders, then sends one request per section. Ads,
        // wallpapers and the editor's pick are always requested; for each disabled module the
        // finish flag is set directly.
        mSessionId = sessionId;
        // Auto Load Advertisement data
        loadAdvertisementData();
        // The wallpaper load is a chain of two requests, and the background flag is cleared only
        // when the second one is sent, in loadBackgroundData.
        loadWallPaperSpecialist();
        loadNewHomeEditorRecommandationData();

        if (isAnimationEnabled()) {
            loadAnimationData();
        } else {
            mAnimationLoadFinishFlag = true;
        }

        if (isFontEnabled()) {
            loadFontData();
        } else {
            mFontLoadFinishFlag = true;
        }

        if (isRingEnabled()) {
            loadRingData();
        } else {
            mRingLoadFinishFlag = true;
        }
        if (isDynamicLockScreenEnabled()) {
            loadLockScreenData();
        } else {
            mDynamicScreenLoadFinishFlag = true;
        }

        if (isThemeSuitEnabled()) {
            loadThemeData();
        } else {
            mThemeLoadFinishFlag = true;
        }
    }

    private void loadAdvertisementData() {
        // Clears the ad flag, then posts sessionId, bannerType 2 and isMixed 1 to the
        // advertisement URL. The response is stored before the flag is set and the message sent,
        // so the handler reads the new data.
        mAdLoadFinishFlag = false;
        Map<String, String> advertiseMap = new RequestParams();
        advertiseMap.put("sessionId", mSessionId);
        advertiseMap.put("bannerType", "2");
        advertiseMap.put("isMixed", "1");
        GsonRequest<Banner.BannerRequestData> advertisementRequest = new GsonRequest<Banner.BannerRequestData>(
                ConstValue.REQUEST_ADVERTISEMENT_URL, Banner.BannerRequestData.class, null,
                new Response.Listener<Banner.BannerRequestData>() {
                    @Override
                    public void onResponse(Banner.BannerRequestData response) {

                        if (response != null) {
                            // An empty banner list is an answer too: no ads. Only a null
                            // response or a network error counts as failure.
                            mAdBannerRequestData = response;
                            // Send the signal to showContent (For the first time)
                            // If the Activity has already been started, Send the signal to refresh the list
                            mAdLoadFinishFlag = true;
                            mNewHomeHandler.sendEmptyMessage(MSG_AD_LOAD_SUCCESS);
                            // The cache save starts after the message is queued; the handler and
                            // the save thread read the same banner list.
                            saveBannerCache(response.getBannerList());
                            LOGD("Data Loading : Ad loading succeed");
                        } else {
                            mNewHomeHandler.sendEmptyMessage(MSG_AD_LOAD_FAIL);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNewHomeHandler.sendEmptyMessage(MSG_AD_LOAD_FAIL);

                    }
                }, advertiseMap);
        RequestManager.addRequest(advertisementRequest, mVolleyResListReqTag);
       
    }

    private void loadThemeData() {
        // Requests resource type 1 with si 1, count 21, orderType 3 and chargeType 03, plus the
        // template, session and st values. A success replaces mThemeSuiteRequestData and is cached
        // under type 1.
        mThemeLoadFinishFlag = false;
        Map<String, String> themeMap = new RequestParams();
        themeMap.put("resTypeId", "1");
        themeMap.put("sessionId", mSessionId);
        themeMap.put("si", "1");
        themeMap.put("count", "21");
        themeMap.put("orderType", "3");
        themeMap.put("chargeType", "03");
        themeMap.put("tempId", OnlineUtils.getTemplateJsonString(1));
        themeMap.put("st", AppData.getInstance().getSt());

        GsonRequest<Resource.ResourceLisRequest> themeRequest = new GsonRequest<Resource.ResourceLisRequest>(
                ConstValue.REQUEST_RES_URL, Resource.ResourceLisRequest.class, null,
                new Response.Listener<Resource.ResourceLisRequest>() {
                    public void onResponse(Resource.ResourceLisRequest response) {
                        if (response != null) {
                            mThemeSuiteRequestData = response;
                            mThemeLoadFinishFlag = true;
                            mNewHomeHandler.sendEmptyMessage(MSG_THEME_LOAD_SUCCESS);
                            saveCommonCache(mThemeSuiteRequestData.getResList(), 1);
                            LOGD("Data Loading : Theme loading succeed");
                        } else {
                            mNewHomeHandler.sendEmptyMessage(MSG_THEME_LOAD_FAIL);
                        }
                    };
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNewHomeHandler.sendEmptyMessage(MSG_THEME_LOAD_FAIL);

                    }
                }, themeMap);


        RequestManager.addRequest(themeRequest, mVolleyResListReqTag);

    }

    private void loadWallPaperSpecialist() {
        String requestUrl = "http://images.example/wp/special?s=0&t=1";
        // First step of the wallpaper load. This request carries no parameter map and no session
        // id, and only the id of the single special is passed on to the second step.
        GsonRequest<Special.SpeicialRequest> backgroundSpecialRequest = new GsonRequest<Special.SpeicialRequest>(
                requestUrl, Special.SpeicialRequest.class, null, new Response.Listener<Special.SpeicialRequest>() {
                    @Override
                    public void onResponse(Special.SpeicialRequest response) {
                        if (response != null) {
                            // The background list is requested only when exactly one special comes
                            // back. Zero or several specials count as a background failure.
                            if (response.getSpecials().size() == 1) {
                                // request for bakcground
                                loadBackgroundData(response.getSpecials().get(0).getId());
                            } else {
                                mNewHomeHandler.sendEmptyMessage(MSG_BACKGROUND_LOAD_FAIL);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNewHomeHandler.sendEmptyMessage(MSG_BACKGROUND_LOAD_FAIL);
                    }
                });

        RequestManager.addRequest(backgroundSpecialRequest, mVolleyResListReqTag);
    }

    private void loadBackgroundData(String specialistID) {
        mBackgroudLoadFinishFlag = false;
        String requestUrl = "http://images.example/wp/speciallist?sid=" + specialistID + "&s=0&t=16";
        // Builds its query from the special id. The response is checked against the size rules
        // below before it replaces mBackgroundRequestData.
        GsonRequest<Background.BackgroundRequest> backgroundRequest = new GsonRequest<Background.BackgroundRequest>(
                requestUrl, Background.BackgroundRequest.class, null,
                new Response.Listener<Background.BackgroundRequest>() {
                    @Override
                    public void onResponse(Background.BackgroundRequest response) {
                        if (response != null) {
                            // Exactly 16 wallpapers are kept whole. A list of 4 to 15 is cut to
                            // its first four entries. Fewer than four counts as a failure. For
                            // example, 10 results keep items 0 to 3.
                            if (response.getWallpapers().size() == 16) {
                                // Only the kept list is stored and cached, so
                                // mBackgroundRequestData and the database always hold the same
                                // items.
                                mBackgroundRequestData = response;
                                mBackgroudLoadFinishFlag = true;
                                mNewHomeHandler.sendEmptyMessage(MSG_BACKGROUND_LOAD_SUCCESS);
                                saveWallPaperCache(response.getWallpapers());
                                LOGD("Data Loading : Wallpaper loading succeed");
                            } else if (response.getWallpapers().size() <= 16 && response.getWallpapers().size() >= 4) {
                                // Copies items 0 to 3 into a new request object, leaving the
                                // response itself unchanged.
                                ArrayList<Background> listBackgrounds = new ArrayList<Background>();
                                for (int i = 0; i < 4; i++) {
                                    listBackgrounds.add(response.getWallpapers().get(i));
                                }
                                Background.BackgroundRequest request = new Background.BackgroundRequest();
                                request.setWallpapers(listBackgrounds);
                                mBackgroundRequestData = request;
                                mBackgroudLoadFinishFlag = true;
                                mNewHomeHandler.sendEmptyMessage(MSG_BACKGROUND_LOAD_SUCCESS);
                                saveWallPaperCache(request.getWallpapers());
                                LOGD("Data Loading : Wallpaper (SIZE 4) loading succeed");
                            } else {
                                LOGD("Data Loading : Wallpaper size is not 16 !");
                                mNewHomeHandler.sendEmptyMessage(MSG_BACKGROUND_LOAD_FAIL);
                            }

                        } else {
                            mNewHomeHandler.sendEmptyMessage(MSG_BACKGROUND_LOAD_FAIL);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNewHomeHandler.sendEmptyMessage(MSG_BACKGROUND_LOAD_FAIL);
                    }
                });
        RequestManager.addRequest(backgroundRequest, mVolleyResListReqTag);
    }

    private void loadFontData() {

        mFontLoadFinishFlag = false;
        // Uses the same parameters as the theme request except chargeType, for resource type 9. It
        // builds its map with RequestParams(true), where the other requests use the no-argument
        // form.
        Map<String, String> fontMap = new RequestParams(true);
        fontMap.put("resTypeId", "9");
        fontMap.put("sessionId", mSessionId);
        fontMap.put("si", "1");
        fontMap.put("count", "21");
        fontMap.put("orderType", "3");
        fontMap.put("tempId", OnlineUtils.getTemplateJsonString(9));
        fontMap.put("st", AppData.getInstance().getSt());

        GsonRequest<Resource.ResourceLisRequest> fontRequest = new GsonRequest<Resource.ResourceLisRequest>(
                ConstValue.REQUEST_RES_URL, Resource.ResourceLisRequest.class, null,
                new Response.Listener<Resource.ResourceLisRequest>() {
                    @Override
                    public void onResponse(Resource.ResourceLisRequest response) {
                        if (response != null) {
                            mFontRequestData = response;
                            mFontLoadFinishFlag = true;
                            mNewHomeHandler.sendEmptyMessage(MSG_FONT_LOAD_SUCCESS);
                            saveCommonCache(mFontRequestData.getResList(), 9);
                            LOGD("Data Loading : Font loading succeed");
                        } else {
                            mNewHomeHandler.sendEmptyMessage(MSG_FONT_LOAD_FAIL);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNewHomeHandler.sendEmptyMessage(MSG_FONT_LOAD_FAIL);
                    }
                }, fontMap);

        RequestManager.addRequest(fontRequest, mVolleyResListReqTag);
       
    }

    private void loadRingData() {
        mRingLoadFinishFlag = false;
        // Posts to the ring list URL without resTypeId or tempId. A success replaces
        // mRingListData, which the ring button and the ring More link also pass to
        // HottestRingMoreActivity.
        Map<String, String> params = new RequestParams();
        params.put("sessionId", mSessionId);
        params.put("si", "1");
        params.put("count", "21");
        params.put("orderType", "3");
        params.put("st", AppData.getInstance().getSt());
        GsonRequest<RingList> request = new GsonRequest<RingList>(ConstValue.REQUEST_RING_LIST, RingList.class, null,
                new Response.Listener<RingList>() {
                    public void onResponse(RingList response) {
                        if (response != null) {
                            mRingListData = response;
                            mRingLoadFinishFlag = true;
                            mNewHomeHandler.sendEmptyMessage(MSG_RING_LOAD_SUCCESS);
                            saveRingCache(mRingListData.ringList);
                            LOGD("Data Loading : Ring loading succeed");
                        } else {
                            mNewHomeHandler.sendEmptyMessage(MSG_RING_LOAD_FAIL);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNewHomeHandler.sendEmptyMessage(MSG_FONT_LOAD_FAIL);

                    }
                }, params);

        RequestManager.addRequest(request, mVolleyResListReqTag);
       
    }

    private void loadAnimationData() {
        mAnimationLoadFinishFlag = false;
        // Requests resource type 8 with the same si, count and orderType values as the theme
        // request; a success is cached under type 8.
        Map<String, String> animationMap = new RequestParams();
        animationMap.put("resTypeId", "8");
        animationMap.put("sessionId", mSessionId);
        animationMap.put("si", "1");
        animationMap.put("count", "21");
        animationMap.put("orderType", "3");
        animationMap.put("tempId", OnlineUtils.getTemplateJsonString(8));
        animationMap.put("st", AppData.getInstance().getSt());

        GsonRequest<Resource.ResourceLisRequest> animationRequest = new GsonRequest<Resource.ResourceLisRequest>(
                ConstValue.REQUEST_RES_URL, Resource.ResourceLisRequest.class, null,
                new Response.Listener<Resource.ResourceLisRequest>() {
                    @Override
                    public void onResponse(Resource.ResourceLisRequest response) {
                        if (response != null) {
                            mAnimationRequestData = response;
                            mAnimationLoadFinishFlag = true;
                            mNewHomeHandler.sendEmptyMessage(MSG_ANIMATION_LOAD_SUCCESS);
                            saveCommonCache(response.getResList(), 8);
                            LOGD("Data Loading : Animation loading succeed");
                        } else {
                            mNewHomeHandler.sendEmptyMessage(MSG_ANIMATION_LOAD_FAIL);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNewHomeHandler.sendEmptyMessage(MSG_ANIMATION_LOAD_FAIL);
                    }
                }, animationMap);
        RequestManager.addRequest(animationRequest, mVolleyResListReqTag);
    }

    private void loadLockScreenData() {

        mDynamicScreenLoadFinishFlag = false;
        // Requests resource type 2 for dynamic lock screens with the shared si, count and
        // orderType values; a success is cached under type 2.
        Map<String, String> screenLockMap = new RequestParams();
        screenLockMap.put("resTypeId", "2");
        screenLockMap.put("sessionId", mSessionId);
        screenLockMap.put("si", "1");
        screenLockMap.put("count", "21");
        screenLockMap.put("orderType", "3");
        screenLockMap.put("tempId", OnlineUtils.getTemplateJsonString(2));
        screenLockMap.put("st", AppData.getInstance().getSt());
        GsonRequest<Resource.ResourceLisRequest> screenLockRequest = new GsonRequest<Resource.ResourceLisRequest>(
                ConstValue.REQUEST_RES_URL, Resource.ResourceLisRequest.class, null,
                new Response.Listener<Resource.ResourceLisRequest>() {
                    @Override
                    public void onResponse(Resource.ResourceLisRequest response) {
                        if (response != null) {
                            mDynamicScreenLockRequestData = response;
                            mDynamicScreenLoadFinishFlag = true;
                            mNewHomeHandler.sendEmptyMessage(MSG_LOCKSCREEN_LOAD_SUCCESS);
                            saveCommonCache(response.getResList(), 2);
                            LOGD("Data Loading : Screen Lock loading succeed");
                        } else {
                            mNewHomeHandler.sendEmptyMessage(MSG_LOCKSCREEN_LOAD_FAIL);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNewHomeHandler.sendEmptyMessage(MSG_LOCKSCREEN_LOAD_FAIL);
                    }
                }, screenLockMap);
        RequestManager.addRequest(screenLockRequest, mVolleyResListReqTag);
    }

    private void loadNewHomeEditorRecommandationData() {
        mEditorRecommandationLoadFinishFlag = false;
        // Uses the advertisement URL with bannerType 7. An answer without banners counts as a
        // failure, unlike the ad request, where an empty list is accepted.
        Map<String, String> postArguments = new RequestParams();
        postArguments.put(mTopicRequestParam.SESSIONID_STRING, mSessionId);
        postArguments.put(mTopicRequestParam.BANNERTYPE_STRING, "7");
        postArguments.put(mTopicRequestParam.BANNER_ISMIXED, "1");

        GsonRequest<Banner.BannerRequestData> newHomeTopicRequest
                 = new GsonRequest<Banner.BannerRequestData>(ConstValue.REQUEST_ADVERTISEMENT_URL, Banner.BannerRequestData.class, 
                       null, new Response.Listener<Banner.BannerRequestData>() {
                        @Override
                        public void onResponse(Banner.BannerRequestData requestData) {
                            if (requestData != null) {
                                if( requestData.getBannerList() == null || requestData.getBannerList().size() < 1){
                                    mNewHomeHandler.sendEmptyMessage(MSG_EDITOR_RECOMMANDATION_LOAD_FAIL);
                                } else {
                                    // The previous list is emptied before the field points at the
                                    // response's list. After a cache load, that previous list is
                                    // the same object held by the old
                                    // mEditorRecommandationRequestData.
                                    mEditorBanners.clear();
                                    mEditorRecommandationRequestData = requestData; 
                                    mEditorBanners = mEditorRecommandationRequestData.getBannerList();
                                    mEditorRecommadationBanner = mEditorBanners.get(0);
                                    mEditorRecommandationLoadFinishFlag = true;
                                    mNewHomeHandler.sendEmptyMessage(MSG_EDITOR_RECOMMANDATION_LOAD_SUCCESS);
                                    saveEditorRecommandationCache();
                                    LOGD("Data Loading : Editor Recommandation loading succeed");
                                }
                               
                            } else {
                                mNewHomeHandler.sendEmptyMessage(MSG_EDITOR_RECOMMANDATION_LOAD_FAIL);
                            }
                        }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mNewHomeHandler.sendEmptyMessage(MSG_EDITOR_RECOMMANDATION_LOAD_FAIL);
                        LOGD("Editor Recommandation Loading Error --- > " + volleyError.toString());
                    }
                }, postArguments); 
        RequestManager.addRequest(newHomeTopicRequest, mVolleyResListReqTag);
    }

    /**
     * Holds the views of one topic row and the pending image request for its picture.
     */
    private class TopicViewHolder {
        public FrameLayout imageViewItem;
        public RoundedImageView imageView;
        public TextView titleTextView;
        public TextView dateTextView;
        public TextView descriptionTextView;
        public ImageLoader.ImageContainer imageRequest;
    }

    /**
     * Parameter names for the editor's pick request, read through mTopicRequestParam.
     */
    private class TopicRequestParam {
        public String KEY_CONTENT_STRING = "TopicFragment:DataList";
        public String SESSIONID_STRING = "sessionId";
        public String BANNERTYPE_STRING = "bannerType";
        public String BANNER_ISMIXED = "isMixed";
    }

    /**
     * Has an empty body, so every LOGD call in this class does nothing; the two timing helpers
     * below are empty too.
     */
    public void LOGD(String msg) {
    }

    public void LOGD_TIME(String msg) {
    }

    public void LOGD_TIME2(String msg) {
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // At TRIM_MEMORY_UI_HIDDEN or any higher level, RequestManager's cache is cleared; lower
        // levels only reach the platform handling.
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            RequestManager.clearCache();
        }
    }

    private void checkSUSUpdate() {
        if (AdapterUtils.isUserDateCollectPermitProject()) {
        }
    }

}
