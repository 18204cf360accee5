/*
 * Shows a scrolling page of hottest lists: banner ads, themes, wallpapers, lock screens, fonts,
 * boot animations and ringtones. The page is filled from the local database when every enabled
 * list is stored there, and otherwise from network requests made after a session id is obtained.
 * Each Volley callback stores its response in a field, sets that list's finish flag and posts a
 * message to mDiscoveryHandler. On a first load the handler shows the page once all seven flags
 * are true; after a cache start each success refreshes only its own list and broadcasts the new
 * data. Every successful response is also written back to the database on a new thread, and the
 * write time goes into shared preferences, so a later cache start refetches only the lists not
 * already saved today.
 */
package com.lenovo.themecenter.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.browsinghistory.BrowsingDataSqlHelper;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.constvalue.HandlerContainer;
import com.lenovo.themecenter.ui.discovery.adapter.HottestAnimationAdapter;
import com.lenovo.themecenter.ui.discovery.adapter.HottestBackgroundAdapterNoMetroStyle;
import com.lenovo.themecenter.ui.discovery.adapter.HottestDynamicLockScreenAdapter;
import com.lenovo.themecenter.ui.discovery.adapter.HottestFontAdapter;
import com.lenovo.themecenter.ui.discovery.adapter.HottestRingAdapter;
import com.lenovo.themecenter.ui.discovery.adapter.HottestThemeAdapter;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.model.Banner;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.model.RingList;
import com.lenovo.themecenter.ui.model.SessionId;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.TwoWayViewElastic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Fragment that owns the page's views, the seven request-data fields and their finish flags, and a
 * message handler through which all view changes triggered by network results pass. initWidget
 * must run before any list is shown, because the init and refresh methods use the views it looks
 * up.
 */
public class DiscoveryFragment extends Fragment {

    private static final String TAG = "DiscoveryFragment";

    private static final int DISTANCE_SENSOR = 10;

    /**
     * Posted by the scroll-stopped listener when scrolling stops within 50 px of the bottom; the
     * handler passes it on to the HomeActivity handler as message 3.
     */
    private static final int MSG_REACH_BOTTOM = 2;

    private static final int MSG_SHOW_CONTENT = 3;

    /**
     * Sent only when the session id request fails during a full load; unlike the per-list failures
     * it shows the error panel whatever mIsCacheValid says.
     */
    private static final int MSG_SHOW_ERROR = 4;

    /**
     * Codes 11 to 24 come in fail/success pairs, one pair per list; a fail code shows the error
     * panel only when no cached content is on screen.
     */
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

    /**
     * Root view inflated in initWidget and returned from onCreateView; it also acts as the retry
     * target, clickable only while the error panel is showing.
     */
    private View mEntireView;

    /**
     * Adapters are created by the initHottest methods and updated by the refreshHottest methods,
     * so a refresh assumes the matching init has already run.
     */
    private HottestThemeAdapter mHottestThemeAdapter;

    private HottestDynamicLockScreenAdapter mHottestDynamicLockScreenAdapter;

    private HottestAnimationAdapter mHottestAnimationAdapter;

    private HottestFontAdapter mHottestFontAdapter;

    private HottestBackgroundAdapterNoMetroStyle mHottestBackgroundAdapter;

    private HottestRingAdapter mHottestRingAdapter;

    /**
     * Child fragment placed in the banner container; initWidget picks the pad or phone variant.
     */
    private BannerFragment mBannerFragment;

    /**
     * Latest data for each list, coming from the cache, the network or saved state; the list
     * adapters read these fields and onSaveInstanceState serializes them.
     */
    private Banner.BannerRequestData mAdBannerRequestData;

    private Resource.ResourceLisRequest mThemeSuiteRequestData;

    private Resource.ResourceLisRequest mDynamicScreenLockRequestData;

    private Resource.ResourceLisRequest mFontRequestData;

    private Resource.ResourceLisRequest mAnimationRequestData;

    private Background.BackgroundRequest mBackgroundRequestData;

    /**
     * Also passed whole to the ring "more" activity when its header is tapped.
     */
    private RingList mRingListData;

    /**
     * Finish flags: each is cleared when its request starts, and set true on a successful response
     * or when its module is disabled; tryShowContent and onSaveInstanceState need all seven to be
     * true.
     */
    private boolean mAdLoadFinishFlag = false;

    private boolean mThemeLoadFinishFlag = false;

    private boolean mBackgroudLoadFinishFlag = false;

    private boolean mDynamicScreenLoadFinishFlag = false;

    private boolean mFontLoadFinishFlag = false;
    
    private boolean mRingLoadFinishFlag = false;
    
    private boolean mAnimationLoadFinishFlag = false;


    /**
     * One tag shared by every request this fragment queues, so onDestroy can cancel them all in
     * one call.
     */
    private Object mVolleyResListReqTag = new Object();
    
    /**
     * Set from the session id response before any load method runs; each request that has a
     * parameter map puts it there, while the wallpaper request does not use it.
     */
    private String mSessionId;
    
    /**
     * The host activity, captured in onCreateView; used for preferences, the database helper,
     * module checks and broadcasts, including from the cache threads.
     */
    private Context mContext;
    
    /**
     * Preferences file holding one "yyyy-MM-dd HH:mm:ss" string per list, written by
     * recordCacheDate and read by needLoadNewData under the keys below.
     */
    public static final String DISCOVERY_SP = "discovery_sp";
    
    public static final String KEY_THEMESUITE_CACHE_DATE = "discovery_themesuite_cache_date";
    
    public static final String KEY_LOCKSCREEN_CACHE_DATE = "discovery_lockscreen_cache_date";
    
    public static final String KEY_BOOTSHUT_CACHE_DATE = "discovery_bootshut_cache_date";
    
    public static final String KEY_FONT_CACHE_DATE = "discovery_font_cache_date";
    
    public static final String KEY_WALLPAPER_CACHE_DATE = "discovery_wallpaper_cache_date";
    
    public static final String KEY_RING_CACHE_DATE = "discovery_ring_cache_date";
    
    public static final String KEY_BANNER_CACHE_DATE = "discovery_banner_cache_date";
    
    public static final String KEY_INSERTION_DATE = "discovery_inserted_date";

    /**
     * Set true once tryLoadDataUsingCache has put cached lists on screen. It switches the handler
     * from waiting for all lists to refreshing each list as it arrives, and stops failed refreshes
     * from replacing the cached page with the error panel.
     */
    private boolean mIsCacheValid = false;
    
    /**
     * The scroll view and its content layout: content height minus viewport height gives the
     * largest scroll offset, which both scroll listeners compare against.
     */
    private MyScrollView mContentMyScrollView;
    
    private LinearLayout mContentLinearLayout;
    
    private TwoWayViewElastic mHottestThemeListView;
    
    /**
     * Each section has a header layout that takes the click and a horizontal list; initWidget
     * hides both when the section's module is disabled.
     */
    private RelativeLayout mThemeContentLayout;

    private TextView mThemeMoreTextView;

    private TwoWayViewElastic mHottestBackgroudListView;
    
    private TextView mBackgroundMoreTextView;
    
    private TwoWayViewElastic mHottestDynamicScreenLockListView;
    
    private RelativeLayout mDynamicLockScreenContentLayout;

    private TextView mDynamicScreenLockTextView;

    private RelativeLayout mFontContentLayout;
    
    private TwoWayViewElastic mHottestFontListView;
    
    private TextView mFontMoreTextView;

    private RelativeLayout mRingContentLayout;
    
    private TwoWayViewElastic mHottestRingListView;
    
    private TextView mRingMoreTextView;
    
    private RelativeLayout mAnimationLayout;
    
    private TwoWayViewElastic mHottestAnimationListView;
    
    private TextView mAnimationMoreTextView;
    
    /**
     * Loading and error panels; together with the scroll view they are the three panels switched
     * by switchFragmentContent.
     */
    private LinearLayout mLoading;

    private FrameLayout mFailed;

    private Button mNetworkSettingBtn;
    
    /**
     * Public static, so it can be read outside this fragment; the touch listener sets it true when
     * the page is pulled more than 5 px past the bottom, and false once the scroll offset is back
     * above the bottom.
     */
    public static boolean isOnFlapyMode = false;

    /**
     * Decides whether a list must be fetched again during a cache-start refresh. The result is
     * false only when the stored value parses and falls on today's date; a missing, empty,
     * unparsable or older value gives true. For example, a value written earlier today returns
     * false, and one written yesterday returns true.
     */
    private boolean needLoadNewData(String cacheKey) {
        boolean isNeedLoad = true;
        SharedPreferences discoveryFragmentBrowsingTimeTable
                = mContext.getSharedPreferences(DISCOVERY_SP, Context.MODE_PRIVATE);
        String cacheDateString = discoveryFragmentBrowsingTimeTable.getString(cacheKey, "");
        if (TextUtils.isEmpty(cacheDateString)) {
            isNeedLoad = true;
        } else {
            try {
                // The pattern must match the one in recordCacheDate; with any mismatch, parse
                // throws and every check returns true.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date cacheDate = dateFormat.parse(cacheDateString);
                if (DateUtils.isToday(cacheDate.getTime())) {
                    isNeedLoad = false;
                } else {
                    isNeedLoad = true;
                }
                
            } catch (ParseException e) {
                // isNeedLoad is still true here, so a corrupt record causes a reload, and that
                // reload writes a fresh date.
                Log.e(TAG, "error cache date record: " + cacheDateString);
            }
        }

        Log.d(TAG, "needLoadNewData, " + cacheKey + " = " + isNeedLoad);
        
        return isNeedLoad;

    }

    /**
     * Stores the current time under the key. The cache threads call it only after their database
     * write has returned, so the date moves forward only once the new data is stored. commit
     * writes synchronously, which these callers do off the main thread.
     */
    private void recordCacheDate(String cacheKey) {
        SharedPreferences discoveryFragmentBrowsingTimeTable
                = mContext.getSharedPreferences(DISCOVERY_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = discoveryFragmentBrowsingTimeTable.edit();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        String currentDateString = dateFormat.format(currentDate);
        editor.putString(cacheKey, currentDateString);
        editor.commit();
    }

    /**
     * Handler created without a Looper argument, so it runs on the thread that builds the
     * fragment; all view updates triggered by load results go through it.
     */
    private Handler mDiscoveryHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // A message can arrive after the fragment has left its activity, when getActivity()
            // returns null; it is dropped then so no view or context is touched.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == MSG_SHOW_CONTENT) {
                showContent();
            } else if (msg.what == MSG_SHOW_ERROR) {
                showError();
            }
            else if (msg.what == MSG_AD_LOAD_FAIL) {
                Log.e(TAG, "discovery fragment, load ad data fail!!!");
                // With cached content on screen, a failed refresh leaves the old list showing;
                // only a first load with nothing on screen switches to the error panel.
                if (!mIsCacheValid) {
                    showError();
                }
            } else if (msg.what == MSG_THEME_LOAD_FAIL) {
                Log.e(TAG, "discovery fragment, load theme suite data fail!!!");
                if (!mIsCacheValid) {
                    showError();
                }
            } else if (msg.what == MSG_BACKGROUND_LOAD_FAIL) {
                Log.e(TAG, "discovery fragment, load wallpaper data fail!!!");
                if (!mIsCacheValid) {
                    showError();
                }
            } else if (msg.what == MSG_FONT_LOAD_FAIL) {
                Log.e(TAG, "discovery fragment, load font data fail!!!");
                if (!mIsCacheValid) {
                    showError();
                }
            } else if (msg.what == MSG_LOCKSCREEN_LOAD_FAIL) {
                if (!mIsCacheValid) {
                    showError();
                }
            } else if (msg.what == MSG_ANIMATION_LOAD_FAIL) {
                Log.e(TAG, "discovery fragment, load bootshut data fail!!!");
                if (!mIsCacheValid) {
                    showError();
                }
            } else if (msg.what == MSG_RING_LOAD_FAIL) {
                Log.e(TAG, "discovery fragment, load ring data fail!!!");
                if (!mIsCacheValid) {
                    showError();
                }
            }
            else if (msg.what == MSG_REACH_BOTTOM) {
                // Forwards to the handler registered under "HomeActivity" in HandlerContainer; if
                // none is registered, the event is dropped.
                Handler homeActivity =  HandlerContainer.getInstance().getHandler("HomeActivity");
                if (homeActivity == null) {
                    return;
                }
                homeActivity.sendEmptyMessage(3);
            } else if (msg.what == MSG_BACKGROUND_LOAD_SUCCESS) {
                Log.d(TAG, "load wallpaper success");
                // Cache start: only this list's adapter is refreshed. First load: wait until every
                // list has finished.
                if (mIsCacheValid) {
                    refreshHottestBackground();
                } else {
                    tryShowContent();
                }
            } else if (msg.what == MSG_AD_LOAD_SUCCESS) {
                Log.d(TAG, "load ad success");
                if (mIsCacheValid) {
                    refreshAdvertisement();
                } else {
                    tryShowContent();
                }
            } else if (msg.what == MSG_THEME_LOAD_SUCCESS) {
                Log.d(TAG, "load themesuite success");
                if (mIsCacheValid) {
                    refreshHottestTheme();
                } else {
                    tryShowContent();
                }
            } else if (msg.what == MSG_LOCKSCREEN_LOAD_SUCCESS) {
                Log.d(TAG, "load lockscreen success");
                if (mIsCacheValid) {
                    refreshHottestDynamic();
                } else {
                    tryShowContent();
                }
            } else if (msg.what == MSG_FONT_LOAD_SUCCESS) {
                Log.d(TAG, "load font success");
                if (mIsCacheValid) {
                    refreshHottestFont();
                } else {
                    tryShowContent();
                }
            } else if (msg.what == MSG_ANIMATION_LOAD_SUCCESS) {
                Log.d(TAG, "load bootshut success");
                if (mIsCacheValid) {
                    refreshHottestAnimation();
                } else {
                    tryShowContent();
                }
            } else if (msg.what == MSG_RING_LOAD_SUCCESS) {
                Log.d(TAG, "load ring success");
                if (mIsCacheValid) { 
                    refreshHottestRing();
                } else {
                    tryShowContent();
                }
            } 
        }
        
    };
    
    /**
     * Called after each success during a first load, and shows the page only when the last of the
     * seven flags turns true. Example: with ad, theme, wallpaper, lock screen, font and animation
     * done but ring pending, nothing is shown; the ring success then triggers showContent.
     * Disabled modules were marked finished in loadData, so they never hold this up.
     */
    private void tryShowContent() {

        if (mAdLoadFinishFlag && mThemeLoadFinishFlag && mBackgroudLoadFinishFlag
                && mDynamicScreenLoadFinishFlag && mFontLoadFinishFlag && mAnimationLoadFinishFlag
                && mRingLoadFinishFlag) {
            showContent();
        }
        
    }
    
    /**
     * Builds every adapter from the request-data fields and shows the content panel. The module
     * checks here must match those in loadData and tryLoadDataUsingCache: the init methods
     * dereference their data field, so an enabled list whose field is still null would throw. Ads
     * and wallpapers are always built.
     */
    private void showContent() {
        Log.d(TAG, "discovery fragment, showContent");
        initAdvertisement();
        if (isThemeSuitEnabled()) {
            initHottestTheme();
        }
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
        switchFragmentContent(2);
    }

    /**
     * Shows the error panel, whose clickable root view lets a tap anywhere restart the full load
     * through the root click listener.
     */
    private void showError() {
        switchFragmentContent(3);
        mEntireView.setClickable(true);
    }

    /**
     * Plain factory: no arguments are set.
     */
    public static DiscoveryFragment newInstance() {
        DiscoveryFragment fragment = new DiscoveryFragment();

        return fragment;
    }

    /**
     * Picks one of three starts. If the previous instance had finished loading, it restores the
     * saved lists. Otherwise initFragment tries the database cache and falls back to the network.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("alreadload")) {
                initFragmentWhenLoadOk(inflater, savedInstanceState);
            }else {
                initFragment(inflater);
            }
        }else {
            initFragment(inflater);
        }

        return mEntireView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // State is saved only when all seven flags are true, so a restored instance has every list
        // it needs. Otherwise only false is stored and the recreated fragment loads again. A
        // disabled module has its flag true and may store a null field.
        if (mAdLoadFinishFlag && mThemeLoadFinishFlag && mBackgroudLoadFinishFlag
                && mDynamicScreenLoadFinishFlag && mFontLoadFinishFlag
                && mAnimationLoadFinishFlag && mRingLoadFinishFlag) {
            //we should record the loaded data
            outState.putBoolean("alreadload", true);
            outState.putSerializable("AdBanner", mAdBannerRequestData);
            outState.putSerializable("ThemeResList", mThemeSuiteRequestData);
            outState.putSerializable("BackgroundResList", mBackgroundRequestData);
            outState.putSerializable("DynamiceScreenLock", mDynamicScreenLockRequestData);
            outState.putSerializable("FontResList", mFontRequestData);
            outState.putSerializable("AnimationResList", mAnimationRequestData);
            outState.putSerializable("RingList", mRingListData);
        } else {
            outState.putBoolean("alreadload", false);
        }
        super.onSaveInstanceState(outState);

    }

    /**
     * Inflates the layout, installs the banner child fragment, looks up each section's views,
     * hides disabled sections and attaches the scroll, header, retry and settings listeners. Every
     * show or restore path calls this first.
     */
    private void initWidget(LayoutInflater inflater) {
        mEntireView = inflater.inflate(R.layout.discovery_fragment, null);

        View stateBarBg = mEntireView.findViewById(R.id.state_bar_bg);
        // Sizes the status bar background view to the status bar height reported by Utils.
        stateBarBg.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.getStateBarHeight(getActivity())));
        
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The pad banner is used only on a tablet project in landscape; the choice uses the
        // orientation at the moment the view is created.
        if (AdapterUtils.isTabletProject()
                && getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
            mBannerFragment = new BannerFragmentForPad();
        } else {
            mBannerFragment =  new BannerFragmentForPhone();
        }
        // Using replace rather than add means a recreated view does not stack a second banner
        // fragment in the same container.
        fragmentTransaction.replace(R.id.banner_fragment, mBannerFragment);
        fragmentTransaction.commit();

        mThemeContentLayout = (RelativeLayout) mEntireView.findViewById(R.id.RelativeLayout1);
        mHottestThemeListView = (TwoWayViewElastic) mEntireView.findViewById(R.id.hotest_theme_listview);
        mHottestThemeListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Setting both the header and the list to GONE removes the section from the layout
        // completely; the same pattern repeats for each optional section below.
        if (!isThemeSuitEnabled()) {
            mThemeContentLayout.setVisibility(View.GONE);
            mHottestThemeListView.setVisibility(View.GONE);
        } 
        
        mDynamicLockScreenContentLayout = (RelativeLayout) mEntireView.findViewById(R.id.RelativeLayout3);
        mHottestDynamicScreenLockListView = (TwoWayViewElastic) mEntireView.findViewById(R.id.hotest_dynamiclockscreen_listview);
        mHottestDynamicScreenLockListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (!isDynamicLockScreenEnabled()) {
            mDynamicLockScreenContentLayout.setVisibility(View.GONE);
            mHottestDynamicScreenLockListView.setVisibility(View.GONE);
        } 
        
        mFontContentLayout = (RelativeLayout) mEntireView.findViewById(R.id.RelativeLayout4);
        mHottestFontListView = (TwoWayViewElastic) mEntireView.findViewById(R.id.hotest_font_listview);
        mHottestFontListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (!isFontEnabled()) {
            mFontContentLayout.setVisibility(View.GONE);
            mHottestFontListView.setVisibility(View.GONE);
        } 
        
        mRingContentLayout = (RelativeLayout) mEntireView.findViewById(R.id.RingTitleLayout);
        mHottestRingListView = (TwoWayViewElastic) mEntireView.findViewById(R.id.hotest_ring_listview);
        mHottestRingListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (!isRingEnabled()) {
        	mRingContentLayout.setVisibility(View.GONE);
        	mHottestRingListView.setVisibility(View.GONE);
        } 
        
        mAnimationLayout = (RelativeLayout) mEntireView.findViewById(R.id.RelativeLayout5);
        mHottestAnimationListView = (TwoWayViewElastic) mEntireView.findViewById(R.id.hotest_animation_listview);
        mHottestAnimationListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (!isAnimationEnabled()) {
            mAnimationLayout.setVisibility(View.GONE);
            mHottestAnimationListView.setVisibility(View.GONE);
        } 
        
        mContentMyScrollView = (MyScrollView) mEntireView.findViewById(R.id.discovery_content);
        mContentLinearLayout = (LinearLayout) mEntireView.findViewById(R.id.discovery_content_linear);
        // tells the home activity about the scroll direction and about scrolling past the bottom
        mContentMyScrollView.setOnTouchListener(new View.OnTouchListener() {
            // State kept across move events: the scroll offset at the previous move, and whether
            // the past-bottom message has already been sent during this pull.
            int previousY = 0;
            boolean msgSent = false;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_MOVE)
                {
                    // direction is how far the offset moved since the last move event. Example:
                    // previousY 100 and currentY 115 give 15, which is more than 10, so message 1
                    // goes to HomeActivity; a move of -15 sends message 2; moves of 10 px or less
                    // send nothing.
                    int currentY = mContentMyScrollView.getScrollY();
                    // totalH is the largest scroll offset. Example: content 3000 px tall in an
                    // 1800 px viewport gives 1200.
                    int totalH = mContentLinearLayout.getHeight() - mContentMyScrollView.getHeight();
                    int direction = currentY - previousY;
                    if (direction > 10) {
                        Handler homeActivity =  HandlerContainer.getInstance().getHandler("HomeActivity");
                        if (homeActivity != null) {
                            homeActivity.sendEmptyMessage(1);
                        }
                    } else if (direction < -10) {
                        Handler homeActivity =  HandlerContainer.getInstance().getHandler("HomeActivity");
                        if (homeActivity != null) {
                            homeActivity.sendEmptyMessage(2);
                        }
                    }
                  // Beyond the bottom by more than 5 px, message 17 is sent once to the
                  // "HomeActivityText" handler; msgSent blocks repeats. Example: with totalH 1200,
                  // an offset of 1206 sends it, and further moves at 1210 send nothing.
                  if ((currentY - totalH > 5) && !msgSent) { 
                      Handler homeActivityText =  HandlerContainer.getInstance().getHandler("HomeActivityText");
                      if (homeActivityText != null) {
                          homeActivityText.sendEmptyMessage(17);
                      }
                    msgSent = true;
                    isOnFlapyMode = true;
                  }
                  // Going back above the bottom re-arms the message and clears isOnFlapyMode;
                  // example: with totalH 1200, an offset of 1190 resets both.
                  if(currentY < totalH ){
                	  msgSent = false;
                	  isOnFlapyMode = false;
                  }
                  // Landing exactly on the bottom re-arms the message but leaves isOnFlapyMode as
                  // it was.
                  if(currentY == totalH && msgSent){
                    msgSent = false;
                  }
                  previousY = currentY;
                    
                }
                // When the finger lifts, the scroll view's scroller task starts and message 4 goes
                // to both home handlers, each only if registered.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mContentMyScrollView.startScrollerTask();
                    Handler homeActivity =  HandlerContainer.getInstance().getHandler("HomeActivity");
                    if (homeActivity != null) {
                        homeActivity.sendEmptyMessage(4);
                    }

                    homeActivity =  HandlerContainer.getInstance().getHandler("HomeActivityText");
                    if (homeActivity != null) {
                        homeActivity.sendEmptyMessage(4);
                    }

                }
                // Returning false leaves the event unconsumed, so the scroll view still handles it
                // and scrolls as usual.
                return false;
            }
        });
        
        mContentMyScrollView.setOnScrollStoppedListener(new MyScrollView.OnScrollStoppedListener() {
            // Holds the offset read at the latest stop; it is overwritten on each call.
            private int lastY = 0;
            @Override
            public void onScrollStopped() {
                lastY = mContentMyScrollView.getScrollY();
                int currentScroll = mContentLinearLayout.getHeight() - mContentMyScrollView.getHeight();
                // Counts as reaching the bottom when the stop offset is within 50 px of the
                // largest offset. Example: with 1200 as the largest, stopping at 1160 (40 away)
                // posts MSG_REACH_BOTTOM, while stopping at 1100 (100 away) does not.
                if (Math.abs(lastY - currentScroll) <= 50) {
                    mDiscoveryHandler.sendEmptyMessage(MSG_REACH_BOTTOM);
                }
            }
        });
        
        mThemeMoreTextView = (TextView) mEntireView.findViewById(R.id.discovery_theme_more);
        // The "more" label is made non-clickable so taps on it fall through to the header's
        // listener; the other sections' labels follow the same pattern.
        mThemeMoreTextView.setClickable(false);
        mEntireView.findViewById(R.id.RelativeLayout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent hottestThemeMoreIntent = new Intent();
                hottestThemeMoreIntent.setClass(getActivity(), MoreHottestFragmentActivity.class);
                // The fragment_choice extra tells the shared "more" activity which list to open:
                // this section passes 1, lock screens 2, fonts 4 and animations 5.
                hottestThemeMoreIntent.putExtra("fragment_choice", 1);
                startActivity(hottestThemeMoreIntent);
            }
        });

        mBackgroundMoreTextView = (TextView) mEntireView.findViewById(R.id.discovery_background_more);
        mBackgroundMoreTextView.setClickable(false);
        mEntireView.findViewById(R.id.RelativeLayout2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent hottestBackgroundMoreIntent = new Intent();
                // Wallpapers have their own "more" activity and need no extra.
                hottestBackgroundMoreIntent.setClass(getActivity(), MoreHottestBackgroundActivity.class);
                startActivity(hottestBackgroundMoreIntent);
            }
            
        });

        mDynamicScreenLockTextView = (TextView) mEntireView.findViewById(R.id.discovery_dynamiclockscreen_more);
        mDynamicScreenLockTextView.setClickable(false);
        mEntireView.findViewById(R.id.RelativeLayout3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent hottestDynamicScreenLock = new Intent();
                hottestDynamicScreenLock.setClass(getActivity(), MoreHottestFragmentActivity.class);
                hottestDynamicScreenLock.putExtra("fragment_choice", 2);
                startActivity(hottestDynamicScreenLock);
                
            }
            
        });
        
        mFontMoreTextView = (TextView) mEntireView.findViewById(R.id.discovery_font_more);
        mFontMoreTextView.setClickable(false);
        mEntireView.findViewById(R.id.RelativeLayout4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent hottestFont = new Intent();
                hottestFont.setClass(getActivity(), MoreHottestFragmentActivity.class);
                hottestFont.putExtra("fragment_choice", 4);
                startActivity(hottestFont);
            }
            
        });
        
        mRingMoreTextView = (TextView) mEntireView.findViewById(R.id.RingMore);
        mRingMoreTextView.setClickable(false);
        mEntireView.findViewById(R.id.RingTitleLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HottestRingMoreActivity.class);
                // Passes the ring list currently in memory, so the activity shows whatever was
                // last loaded or restored.
                intent.putExtra("ring_list", mRingListData);
                startActivity(intent);
            }
            
        });
        
        mAnimationMoreTextView = (TextView) mEntireView.findViewById(R.id.discovery_animation_more);
        mAnimationMoreTextView.setClickable(false);
        mEntireView.findViewById(R.id.RelativeLayout5).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent	hottestAnimation = new Intent();
                hottestAnimation.setClass(getActivity(), MoreHottestFragmentActivity.class);
                hottestAnimation.putExtra("fragment_choice", 5);
                startActivity(hottestAnimation);
            }
            
        });

        mLoading = (LinearLayout) mEntireView.findViewById(R.id.net_loading_content);
        mFailed = (FrameLayout) mEntireView.findViewById(R.id.net_error_content);
        mNetworkSettingBtn = (Button) mEntireView.findViewById(R.id.error_button);
        mNetworkSettingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // System action that opens Wi-Fi settings.
                Intent i = new Intent("android.settings.WIFI_SETTINGS");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
            
        });

        // Retry: restarts the full load and shows the loading panel. The root is made
        // non-clickable again, so further taps are ignored until the next error.
        mEntireView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadData();
                switchFragmentContent(1);
                mEntireView.setClickable(false);
            }
            
        });
    }

    /**
     * Cache first; if the cache cannot supply every enabled list, show the loading panel and fetch
     * everything.
     */
    private void initFragment(LayoutInflater inflater) {
        initWidget(inflater);
        boolean initFromCache = tryLoadDataUsingCache();
        if (!initFromCache) {
            switchFragmentContent(1);
            loadData();
            
        }
    }

    /**
     * All or nothing: if any query for an enabled list returns null, it returns false, and fields
     * filled before that point stay set until loadData overwrites them. On success it fills the
     * fields, shows the page, sets mIsCacheValid and starts a background refresh.
     */
    private boolean tryLoadDataUsingCache() {
        boolean loaded = false;
        BrowsingDataSqlHelper helper = new BrowsingDataSqlHelper(mContext);
        ArrayList<Banner> adBanners = helper.queryDiscoveryBannerList();
        if (adBanners == null) {
            return loaded;
        }
        
        ArrayList<Background> backgrounds = helper.queryBackgroundList();
        if (backgrounds == null) {
            return loaded;
        }
        if (isThemeSuitEnabled()) { 
            // The integers passed here are the resource type ids: 1 themes, 8 animations, 9 fonts,
            // 2 lock screens. The same ids go out as resTypeId in the load requests and are mapped
            // in resTypeIdToCacheKey.
            ArrayList<Resource> themes = helper.queryResourcesList(Integer.parseInt("1"));
            if (themes == null) {
                return loaded;
            }
            mThemeSuiteRequestData = new Resource.ResourceLisRequest();
            mThemeSuiteRequestData.setResList(themes);
        }

        if (isAnimationEnabled()) {
            ArrayList<Resource> animations = helper.queryResourcesList(Integer.parseInt("8"));
            if (animations == null) {
                return loaded;
            }
            mAnimationRequestData = new Resource.ResourceLisRequest();
            mAnimationRequestData.setResList(animations);
        }

        if (isFontEnabled()) {
            ArrayList<Resource> fonts = helper.queryResourcesList(Integer.parseInt("9"));
            if (fonts == null) {
                return loaded;
            }
            mFontRequestData = new Resource.ResourceLisRequest();
            mFontRequestData.setResList(fonts);
        }

        if (isDynamicLockScreenEnabled()) {
            ArrayList<Resource> screenLocks = helper.queryResourcesList(Integer.parseInt("2"));
            if (screenLocks == null) {
                return loaded;
            }
            mDynamicScreenLockRequestData = new Resource.ResourceLisRequest();
            mDynamicScreenLockRequestData.setResList(screenLocks);
        }

        if (isRingEnabled()) {
            ArrayList<RingList.RingItem> ringList = helper.queryRingList();
            if (ringList == null) {
                return loaded;
            }
            mRingListData = new RingList();
            mRingListData.ringList = ringList;
        }

        mAdBannerRequestData = new Banner.BannerRequestData();
        mAdBannerRequestData.setBannerList(adBanners);

        mBackgroundRequestData = new Background.BackgroundRequest();
        mBackgroundRequestData.setWallpapers(backgrounds);
        // showContent runs before mIsCacheValid is set, and the refresh thread starts after it. So
        // every refresh result arriving later is handled as a per-list refresh of adapters that
        // already exist.
        showContent();
        mIsCacheValid = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // refreshData runs on this new thread; it checks the network and requests a
                // session id, and its responses reach the views through mDiscoveryHandler.
                refreshData();
            }
        }).start();
        
        return true;
    }
    
    /**
     * Rebuilds the page from the lists saved in onSaveInstanceState under the same keys, with no
     * cache or network access, then builds each enabled list's adapter.
     */
    private void initFragmentWhenLoadOk(LayoutInflater inflater, Bundle savedInstanceState) {
        
        initWidget(inflater);
        switchFragmentContent(2);
        
        mAdBannerRequestData = (Banner.BannerRequestData) savedInstanceState.getSerializable("AdBanner");
        mThemeSuiteRequestData = (Resource.ResourceLisRequest) savedInstanceState.getSerializable("ThemeResList");
        mBackgroundRequestData = (Background.BackgroundRequest) savedInstanceState.getSerializable("BackgroundResList");
        mDynamicScreenLockRequestData = (Resource.ResourceLisRequest) savedInstanceState.getSerializable("DynamiceScreenLock");
        mFontRequestData = (Resource.ResourceLisRequest) savedInstanceState.getSerializable("FontResList");
        mAnimationRequestData = (Resource.ResourceLisRequest) savedInstanceState.getSerializable("AnimationResList");
        mRingListData = (RingList) savedInstanceState.getSerializable("RingList");
        initAdvertisement();
        if (isThemeSuitEnabled()) { 
            initHottestTheme();
        }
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
        // All flags are set true so that the next onSaveInstanceState saves these lists again
        // instead of recording an unfinished load.
        mThemeLoadFinishFlag = true;
        mAdLoadFinishFlag = true;
        mBackgroudLoadFinishFlag = true;
        mFontLoadFinishFlag = true;
        mAnimationLoadFinishFlag = true;
        mDynamicScreenLoadFinishFlag = true;
        if (isRingEnabled()) {
            initHottestRing();
        }
        mRingLoadFinishFlag = true;
        switchFragmentContent(2);
    }
    
    // 1: loading, 2: content, 3: network error
    private void switchFragmentContent(int choice) {
        switch(choice) {
        case 1:
            mLoading.setVisibility(View.VISIBLE);
            mContentMyScrollView.setVisibility(View.GONE);
            mFailed.setVisibility(View.GONE);
            mEntireView.setClickable(false);
            break;
        case 2:
            mLoading.setVisibility(View.GONE);
            mContentMyScrollView.setVisibility(View.VISIBLE);
            mFailed.setVisibility(View.GONE);
            mEntireView.setClickable(false);
            break;
        case 3:
            mLoading.setVisibility(View.GONE);
            mContentMyScrollView.setVisibility(View.GONE);
            mFailed.setVisibility(View.VISIBLE);
            mEntireView.setClickable(true);
            break;
        }
    }
    
    /**
     * First requests a session id, then fetches every list with it. A session failure shows the
     * error panel, since there is nothing to show.
     */
    private void loadData() {
        SessionId.SessionIdRequest.init(getActivity(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadData(response);
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "get session id fail. Cann't load data!!!");
                mDiscoveryHandler.sendEmptyMessage(MSG_SHOW_ERROR); 
            }
        });
    }
    
    /**
     * Stores the session id, which every parameter-based request reads, then queues the requests.
     * Ads and wallpapers are always requested. A disabled module is marked finished at once so it
     * cannot block tryShowContent.
     */
    private void loadData(String sessionId)
    {
        mSessionId = sessionId;
        loadAdvertisementData();
        loadBackgroundData();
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

    /**
     * Runs after a cache start. With no network it only logs, and the cached page stays as it is.
     * Otherwise it gets a new session id and re-requests only the enabled lists that
     * needLoadNewData reports as not saved today. A session failure is only logged.
     */
    private void refreshData() {
        boolean isNetworkConnected = OnlineUtils.isNetworkConnected(mContext);
        if (!isNetworkConnected) {
            Log.d(TAG, "no network");
        } else {
            //get sessionid
            SessionId.SessionIdRequest.init(getActivity(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    mSessionId = response;
                    if (needLoadNewData(KEY_BANNER_CACHE_DATE)) {
                        loadAdvertisementData();
                    }
                    if (isThemeSuitEnabled() && needLoadNewData(KEY_THEMESUITE_CACHE_DATE)) {
                        loadThemeData();
                    }
                    if (needLoadNewData(KEY_WALLPAPER_CACHE_DATE)) {
                        loadBackgroundData();
                    }
                    if (isDynamicLockScreenEnabled() && needLoadNewData(KEY_LOCKSCREEN_CACHE_DATE)) {
                        loadLockScreenData();
                    }
                    if (isFontEnabled() && needLoadNewData(KEY_FONT_CACHE_DATE)) {
                        loadFontData();
                    }
                    if (isAnimationEnabled() && needLoadNewData(KEY_BOOTSHUT_CACHE_DATE)) {
                        loadAnimationData();
                    }
                    if (isRingEnabled() && needLoadNewData(KEY_RING_CACHE_DATE)) {
                        loadRingData();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "get session id fail. Cann't refresh data!!!");
                }
            });
                       


        }
    }

    /**
     * Clearing the flag first means a save during the request records the load as unfinished. The
     * map holds the session id and banner filters, and is passed to GsonRequest as the request
     * parameters.
     */
    private void loadAdvertisementData()
    {
        mAdLoadFinishFlag = false;
        Map<String, String> advertiseMap = new RequestParams();
        advertiseMap.put("sessionId",mSessionId);
        advertiseMap.put("bannerType","2");
        advertiseMap.put("isMixed","1");
        // GsonRequest parses the response body into the given class and hands the result to the
        // listener, or calls the error listener on failure.
        GsonRequest<Banner.BannerRequestData> advertisementRequest = new GsonRequest<Banner.BannerRequestData>(ConstValue.REQUEST_ADVERTISEMENT_URL,
                                   Banner.BannerRequestData.class,null, new Response.Listener<Banner.BannerRequestData>(){
                                  @Override
                                   public void onResponse(Banner.BannerRequestData response){
                                      if(response != null){
                                          // An empty banner list is an answer too: no ads.
                                          // The data and flag are stored before the message is
                                          // sent, so the handler sees them set. The database
                                          // write then runs on its own thread.
                                          mAdBannerRequestData = response;
                                          mAdLoadFinishFlag = true;
                                          mDiscoveryHandler.sendEmptyMessage(MSG_AD_LOAD_SUCCESS);
                                          saveBannerCache(response.getBannerList());
                                      }else{
                                          mDiscoveryHandler.sendEmptyMessage(MSG_AD_LOAD_FAIL);
                                      }
                                  }
                                  },
                                  new Response.ErrorListener(){
                                      @Override
                                      public void onErrorResponse(VolleyError error){
                                          mDiscoveryHandler.sendEmptyMessage(MSG_AD_LOAD_FAIL);
                                   }
                                  },
                                  advertiseMap);
                                  // Queued with the shared tag so onDestroy can cancel it.
                                  RequestManager.addRequest(advertisementRequest,mVolleyResListReqTag);
    }


    /**
     * Requests the theme list (resType 1) with the session id, the template string for type 1 and
     * the AppData st value. On success it stores the response before posting, then caches the list
     * under type 1.
     */
    private void loadThemeData() {
        mThemeLoadFinishFlag = false;
        Map<String, String> themeMap = new RequestParams();
        themeMap.put("resTypeId", "1");
        themeMap.put("sessionId", mSessionId);
        themeMap.put("si", "1");
        themeMap.put("count", "21");
        themeMap.put("orderType", "3");
        themeMap.put("chargeType", "03");
        themeMap.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt("1")));
        themeMap.put("st",AppData.getInstance().getSt());
        GsonRequest<Resource.ResourceLisRequest> themeRequest = new GsonRequest<Resource.ResourceLisRequest>(
                ConstValue.REQUEST_RES_URL,
                Resource.ResourceLisRequest.class, null,
                new Response.Listener<Resource.ResourceLisRequest>() {
                    @Override
                    public void onResponse(Resource.ResourceLisRequest response) {
                        if (response != null) {
                            mThemeSuiteRequestData = response;
                            mThemeLoadFinishFlag = true;
                            mDiscoveryHandler.sendEmptyMessage(MSG_THEME_LOAD_SUCCESS);
                            saveCommonCache(mThemeSuiteRequestData.getResList(), 1);
                        } else {
                            mDiscoveryHandler.sendEmptyMessage(MSG_THEME_LOAD_FAIL);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDiscoveryHandler.sendEmptyMessage(MSG_THEME_LOAD_FAIL);
                    }
                }, themeMap);
        RequestManager.addRequest(themeRequest, mVolleyResListReqTag);
    }

    private void loadBackgroundData() {
        mBackgroudLoadFinishFlag = false;
        // Wallpapers use a fixed URL with the query in the URL itself and no parameter map.
        String requestUrl = "http://content.example/wp/hot?s=0&t=20";
        GsonRequest<Background.BackgroundRequest> backgroundRequest = new GsonRequest<Background.BackgroundRequest>(
                requestUrl,
                Background.BackgroundRequest.class, null,
                new Response.Listener<Background.BackgroundRequest>() {

                    @Override
                    public void onResponse(Background.BackgroundRequest response) {
                        if (response != null) {
                            mBackgroundRequestData = response;
                            mBackgroudLoadFinishFlag = true;
                            mDiscoveryHandler.sendEmptyMessage(MSG_BACKGROUND_LOAD_SUCCESS);
                            // Caches the wallpapers in the database after the success message has
                            // been posted.
                            saveWallPaperCache(response.getWallpapers());
                        } else {
                            mDiscoveryHandler.sendEmptyMessage(MSG_BACKGROUND_LOAD_FAIL);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDiscoveryHandler.sendEmptyMessage(MSG_BACKGROUND_LOAD_FAIL);
                    }
                });
        RequestManager.addRequest(backgroundRequest, mVolleyResListReqTag);

    }

    /**
     * Same request shape as the theme request, for resType 2, with no chargeType parameter; the
     * result is cached under type 2.
     */
    private void loadLockScreenData() {
        mDynamicScreenLoadFinishFlag = false;
        Map<String, String> screenLockMap = new RequestParams();
        screenLockMap.put("resTypeId", "2");
        screenLockMap.put("sessionId", mSessionId);
        screenLockMap.put("si", "1");
        screenLockMap.put("count", "21");
        screenLockMap.put("orderType", "3");
        screenLockMap.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt("2")));
        screenLockMap.put("st",AppData.getInstance().getSt());
        GsonRequest<Resource.ResourceLisRequest> screenLockRequest = new GsonRequest<Resource.ResourceLisRequest>(
                ConstValue.REQUEST_RES_URL, Resource.ResourceLisRequest.class,
                null,
                new Response.Listener<Resource.ResourceLisRequest>() {
                    @Override
                    public void onResponse(Resource.ResourceLisRequest response) {
                        if (response != null) {
                            mDynamicScreenLockRequestData = response;
                            mDynamicScreenLoadFinishFlag = true;
                            mDiscoveryHandler.sendEmptyMessage(MSG_LOCKSCREEN_LOAD_SUCCESS);
                            saveCommonCache(response.getResList(), 2);
                        } else {
                            mDiscoveryHandler.sendEmptyMessage(MSG_LOCKSCREEN_LOAD_FAIL);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDiscoveryHandler.sendEmptyMessage(MSG_LOCKSCREEN_LOAD_FAIL);
                    }
                },screenLockMap);
        RequestManager.addRequest(screenLockRequest, mVolleyResListReqTag);
    }
    
    /**
     * Font request for resType 9; the result is cached under type 9.
     */
    private void loadFontData() {
        mFontLoadFinishFlag = false;
        Map<String, String> fontMap = new RequestParams(true);
        fontMap.put("resTypeId", "9");
        fontMap.put("sessionId", mSessionId);
        fontMap.put("si", "1");
        fontMap.put("count", "21");
        fontMap.put("orderType", "3");
        fontMap.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt("9")));
        fontMap.put("st",AppData.getInstance().getSt());
        GsonRequest<Resource.ResourceLisRequest> fontRequest = new GsonRequest<Resource.ResourceLisRequest>(
                ConstValue.REQUEST_RES_URL, Resource.ResourceLisRequest.class,
                null,
                new Response.Listener<Resource.ResourceLisRequest>() {
                    @Override
                    public void onResponse(Resource.ResourceLisRequest response) {
                        if (response != null) {
                            mFontRequestData = response;
                            mFontLoadFinishFlag = true;
                            mDiscoveryHandler.sendEmptyMessage(MSG_FONT_LOAD_SUCCESS);
                            saveCommonCache(response.getResList(), 9);
                        } else {
                            mDiscoveryHandler.sendEmptyMessage(MSG_FONT_LOAD_FAIL);
                        }
                    }

                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDiscoveryHandler.sendEmptyMessage(MSG_FONT_LOAD_FAIL);
                    }
                },fontMap);

        RequestManager.addRequest(fontRequest, mVolleyResListReqTag);

    }
    
    /**
     * Ringtones come from their own endpoint with no resTypeId; on success the ring items are
     * cached and dated under KEY_RING_CACHE_DATE.
     */
    private void loadRingData() {
    	mRingLoadFinishFlag = false;
        Map<String, String> params = new RequestParams();
        params.put("sessionId",mSessionId);
        params.put("si","1");
        params.put("count","21");
        params.put("orderType","3");
        params.put("st", AppData.getInstance().getSt());

        GsonRequest<RingList> request = new GsonRequest<RingList>(
                ConstValue.REQUEST_RING_LIST, RingList.class,
                null,
                new Response.Listener<RingList>() {
                    @Override
                    public void onResponse(RingList response) {
                        if (response != null) {
                        	mRingListData = response;
                        	mRingLoadFinishFlag = true;
                            mDiscoveryHandler.sendEmptyMessage(MSG_RING_LOAD_SUCCESS);
                            saveRingCache(mRingListData.ringList);
                        } else {
                            mDiscoveryHandler.sendEmptyMessage(MSG_RING_LOAD_FAIL);
                        }
                    }

                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDiscoveryHandler.sendEmptyMessage(MSG_FONT_LOAD_FAIL);
                    }
                },params);

    	RequestManager.addRequest(request, mVolleyResListReqTag);

    }
    
    /**
     * Boot animation request for resType 8; the result is cached under type 8 and dated under
     * KEY_BOOTSHUT_CACHE_DATE.
     */
    private void loadAnimationData() {
        mAnimationLoadFinishFlag = false;
        Map<String, String> animationMap = new RequestParams();
        animationMap.put("resTypeId", "8");
        animationMap.put("sessionId", mSessionId);
        animationMap.put("si", "1");
        animationMap.put("count", "21");
        animationMap.put("orderType", "3");
        animationMap.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt("8")));
        animationMap.put("st",AppData.getInstance().getSt());
        GsonRequest<Resource.ResourceLisRequest> animationRequest = new GsonRequest<Resource.ResourceLisRequest>(
                ConstValue.REQUEST_RES_URL, Resource.ResourceLisRequest.class,
                null,
                new Response.Listener<Resource.ResourceLisRequest>() {
                    @Override
                    public void onResponse(Resource.ResourceLisRequest response) {
                        if (response != null) {
                            mAnimationRequestData = response;
                            mAnimationLoadFinishFlag = true;
                            mDiscoveryHandler.sendEmptyMessage(MSG_ANIMATION_LOAD_SUCCESS);
                            saveCommonCache(response.getResList(), 8);
                        } else {
                            mDiscoveryHandler.sendEmptyMessage(MSG_ANIMATION_LOAD_FAIL);
                        }
                    }

                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDiscoveryHandler.sendEmptyMessage(MSG_ANIMATION_LOAD_FAIL);
                    }
                },animationMap);

        RequestManager.addRequest(animationRequest, mVolleyResListReqTag);

    }
    
    /**
     * Needs mThemeSuiteRequestData to be set; it is called only from showContent and the restore
     * path, and only when the theme module is enabled.
     */
    private void initHottestTheme() {
    	mHottestThemeAdapter = new HottestThemeAdapter(mThemeSuiteRequestData.getResList()
                , mContext);
    	mHottestThemeListView.setAdapter(mHottestThemeAdapter);
        mHottestThemeListView.setVerticalScrollBarEnabled(false);
        mHottestThemeListView.setScrollbarFadingEnabled(true);
    }
    
    /**
     * Updates the existing adapter in place, then sends a local broadcast
     * ("intent_hottest_themesuite_changed") with the whole response under "extra_changed_data", so
     * other screens in this process can take the new list. The other refresh methods follow the
     * same pattern with their own actions.
     */
    private void refreshHottestTheme() {
        mHottestThemeAdapter.refreshList(mThemeSuiteRequestData.getResList());

       Intent intent = new Intent("intent_hottest_themesuite_changed");
            intent.putExtra("extra_changed_data",
                    mThemeSuiteRequestData);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    
    /**
     * Builds the lock screen adapter; it is attached only if both lock screen views were found by
     * initWidget.
     */
    private void initHottestDynamic() {
        mHottestDynamicLockScreenAdapter = new HottestDynamicLockScreenAdapter(
                mDynamicScreenLockRequestData.getResList(), mContext);
        if (mHottestDynamicScreenLockListView != null && mDynamicScreenLockTextView != null) {
        	mHottestDynamicScreenLockListView.setAdapter(mHottestDynamicLockScreenAdapter);
        	mHottestDynamicScreenLockListView.setVerticalScrollBarEnabled(false);
        	mHottestDynamicScreenLockListView.setScrollbarFadingEnabled(true);
        }
    }
    
    private void refreshHottestDynamic() {
        mHottestDynamicLockScreenAdapter.refreshList(mDynamicScreenLockRequestData.getResList());

       Intent intent = new Intent("intent_hottest_lockscreen_changed");
        intent.putExtra("extra_changed_data",
                    mDynamicScreenLockRequestData);
            
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    
    /**
     * Builds the boot animation adapter from mAnimationRequestData, which must already be set.
     */
    private void initHottestAnimation() {
        mHottestAnimationAdapter = new HottestAnimationAdapter(
                mAnimationRequestData.getResList(), mContext);
        mHottestAnimationListView.setAdapter(mHottestAnimationAdapter);
        mHottestAnimationListView.setVerticalScrollBarEnabled(false);
        mHottestAnimationListView.setScrollbarFadingEnabled(true);
    }
    
    private void refreshHottestAnimation() {
        mHottestAnimationAdapter.refreshList(mAnimationRequestData.getResList());

        Intent intent = new Intent("intent_hottest_bootshut_changed");
            intent.putExtra("extra_changed_data",
                    mAnimationRequestData);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    
    /**
     * Builds the font adapter from mFontRequestData, which must already be set.
     */
    private void initHottestFont() {
        mHottestFontAdapter = new HottestFontAdapter(
                mFontRequestData.getResList(), mContext);
        mHottestFontListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mHottestFontListView.setAdapter(mHottestFontAdapter);
        mHottestFontListView.setVerticalScrollBarEnabled(false);
        mHottestFontListView.setScrollbarFadingEnabled(true);
    }
    
    private void refreshHottestFont() {
        mHottestFontAdapter.refreshList(mFontRequestData.getResList());

        Intent intent = new Intent("intent_hottest_font_changed");
            intent.putExtra("extra_changed_data",
                    mFontRequestData);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    
    /**
     * Builds the ring adapter from the item list inside mRingListData, which must already be set.
     */
    private void initHottestRing() {
    	mHottestRingAdapter = new HottestRingAdapter(
    			mRingListData.ringList, mContext);
        mHottestRingListView.setAdapter(mHottestRingAdapter);
        mHottestRingListView.setVerticalScrollBarEnabled(false);
        mHottestRingListView.setScrollbarFadingEnabled(true);
    }
    
    private void refreshHottestRing() {
        mHottestRingAdapter.refreshList(mRingListData.ringList);
        Intent intent = new Intent("intent_hottest_ring_changed");
        intent.putExtra("extra_changed_data",
                mRingListData);
    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    
    /**
     * Unlike the other lists, the wallpaper list view is looked up here rather than in initWidget,
     * so its field stays null until content is first shown or restored.
     */
    private void initHottestBackground() {
        mHottestBackgroudListView = (TwoWayViewElastic)mEntireView.findViewById(R.id.hotest_background_listview);
        mHottestBackgroudListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mHottestBackgroundAdapter = new HottestBackgroundAdapterNoMetroStyle(
                mBackgroundRequestData.getWallpapers(), mContext);
        mHottestBackgroudListView.setAdapter(mHottestBackgroundAdapter);

        mHottestBackgroudListView.setVerticalScrollBarEnabled(false);
        mHottestBackgroudListView.setScrollbarFadingEnabled(true);
    }

    private void refreshHottestBackground() {
        mHottestBackgroundAdapter.refreshList(mBackgroundRequestData
                .getWallpapers());

        Intent intent = new Intent("intent_hottest_wallpaper_changed");
        intent.putExtra("extra_changed_data",
        mBackgroundRequestData);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

    }

    /**
     * Hands the banner list to the child fragment; the refresh variant below gives it the newer
     * list instead.
     */
    private void initAdvertisement() {
        mBannerFragment.setBannerList(mAdBannerRequestData.getBannerList());
    }

    private void refreshAdvertisement() {
        mBannerFragment.refreshBannerList(mAdBannerRequestData.getBannerList());
    }

    /**
     * Cancels every queued request by the shared tag, so no response listener fires after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        RequestManager.cancelAll(mVolleyResListReqTag);
        super.onDestroy();
    }

    /**
     * Maps the resource type ids used by saveCommonCache to their date keys; callers here pass
     * only 1, 2, 8 or 9.
     */
    private String resTypeIdToCacheKey(int resTypeId) {
        String cacheKey = "";
        switch (resTypeId) {
        case 1:
            cacheKey = KEY_THEMESUITE_CACHE_DATE;
            break;
        case 2:
            cacheKey = KEY_LOCKSCREEN_CACHE_DATE;
            break;
        case 8:
            cacheKey = KEY_BOOTSHUT_CACHE_DATE;
            break;
        case 9:
            cacheKey = KEY_FONT_CACHE_DATE;
            break;
        }
        
        return cacheKey;
    }


    /**
     * Writes the list to the database on a new thread, then records the date. recordCacheDate runs
     * only after fillInNewestResourceInfo returns, so a write that throws leaves the old date in
     * place. The parameters are final so the thread can capture them.
     */
    private void saveCommonCache(final ArrayList<Resource> list, final int resTypeId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "save cache " + resTypeId + " start");
                BrowsingDataSqlHelper helper = new  BrowsingDataSqlHelper(mContext);
                helper.fillInNewestResourceInfo(list, resTypeId);
                Log.d(TAG, "save cache " + resTypeId + " end");  
                recordCacheDate(resTypeIdToCacheKey(resTypeId));
            }
        }).start();

    }

    /**
     * Same sequence for wallpapers, dated under KEY_WALLPAPER_CACHE_DATE.
     */
    private void saveWallPaperCache(final ArrayList<Background> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "save wallpaper start");
                BrowsingDataSqlHelper helper = new  BrowsingDataSqlHelper(mContext);
                helper.fillInNewestBackgroundInfo(list);
                Log.d(TAG, "save wallpaper end");
                recordCacheDate(KEY_WALLPAPER_CACHE_DATE);
            }
        }).start();
    }
    
    /**
     * Same sequence for ring items, dated under KEY_RING_CACHE_DATE.
     */
    private void saveRingCache(final ArrayList<RingList.RingItem> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BrowsingDataSqlHelper helper = new  BrowsingDataSqlHelper(mContext);
                helper.fillInNewestRingInfo(list);
                recordCacheDate(KEY_RING_CACHE_DATE);
            }
        }).start();
    }

    /**
     * Same sequence for banners, stored under ConstValue.DISCOVERY and dated under
     * KEY_BANNER_CACHE_DATE.
     */
    private void saveBannerCache(final ArrayList<Banner> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "save banner cache start");
                BrowsingDataSqlHelper helper = new  BrowsingDataSqlHelper(mContext);
                helper.fillInNewestBannerInfo(list, ConstValue.DISCOVERY);
                Log.d(TAG, "save banner cache end");
                recordCacheDate(KEY_BANNER_CACHE_DATE);
            }
        }).start();
    }

    /**
     * Module switches are read through Utils on every call; the load, cache, show and widget paths
     * each check them separately.
     */
    private boolean isThemeSuitEnabled() {
        return Utils.isModuleEnable(mContext, "themesuite");
    }

    private boolean isDynamicLockScreenEnabled() {
        return Utils.isModuleEnable(mContext, "lockscreen");
    }
    
    private boolean isFontEnabled() {
        return Utils.isModuleEnable(mContext, "font");
    }
    
    private boolean isAnimationEnabled() {
        return Utils.isModuleEnable(mContext, "bootshut");
    }
    
    private boolean isRingEnabled() {
        return Utils.isModuleEnable(mContext, "ring");
    }

    /**
     * Forwards the hidden state to the banner child fragment when it exists; it is null until
     * initWidget has run.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mBannerFragment != null) {
            mBannerFragment.onHiddenChanged(hidden);
        }

    }

}
