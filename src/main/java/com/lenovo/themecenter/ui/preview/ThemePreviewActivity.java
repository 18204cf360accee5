/*
 * Shows a full-screen preview of one theme, passed in as a serialized intent extra, in either
 * local or online mode chosen from the theme's numeric type. initData reads the extra, stores
 * type, category, label and id in the "dataacc" preferences, and sets the isLocalTheme and
 * isLocalSystemTheme flags. initView then uses those flags to pick the page adapter and the page
 * indicator (a row of dots and labels, or the tab slider). Page-change callbacks keep the
 * indicator in step, and a Handler given to the download progress controller re-checks the delete
 * button on message 1001. Online mode fills author, size and download count from the theme object,
 * and a Volley detail request, whose tag is cancelled on destroy, can refresh them.
 */
package com.lenovo.themecenter.ui.preview;

import android.animation.TimeInterpolator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ThemeChangeService;
import com.lenovo.themecenter.downloads.DownloadManager;
import com.lenovo.themecenter.downloads.ui.DownloadProgressController;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.ui.model.ResourceDetail;
import com.lenovo.themecenter.ui.model.SessionId;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the back and delete buttons, and listens for page changes from two sources,
 * the preview image control and the page container; both callbacks update the same indicator.
 */
public class ThemePreviewActivity extends Activity implements View.OnClickListener,
        PreviewImageCtrl.OnViewChangeListener, PageContainer.OnScreenChangeListener {
    public static final String HOLIDAY_ACTION = "com.lenovo.themecenter.holiday_theme";
    /**
     * Reset to null at the start of initData and then set from the intent's theme; being static,
     * one value is shared by every instance and can be read from other classes.
     */
    public static String mThemeId = null;
    private static final String TAG = "ThemePreviewActivity";
    /**
     * Starts as the intent's theme object and is replaced by the ResourceDetail response when a
     * detail request succeeds, so later reads see the detailed values.
     */
    public ThemeInfo mThemeInfo = null;
    /**
     * Reset to 0 in initData; onResume moves the pager to this page without animation.
     */
    public static int mCurItem = 0;
    public boolean mOnlineCategoryRequsted = false;
    public List<ThemeInfo> mOnlineThemePackages = new ArrayList<ThemeInfo>();
    public List<ThemeInfo> mOnlineThemePreviewDrawable = new ArrayList<ThemeInfo>();

    public boolean isLocalTheme = false;
    public boolean isSecondFragmentListInit = false;
    public boolean mIsOnlineToLocal = false;

    /**
     * Singleton service; onDestroy hands this activity to its onDestroy.
     */
    private ThemeChangeService mChangeService = ThemeChangeService.getInstance();
    /**
     * Set by a cast only for type 0 themes; in online mode updateOnlineDeleteStatus creates it on
     * demand, and doDelete deletes through it.
     */
    private ThemeResInfo mThemeResInfo = null;

    private TextView mTitleView;
    private TextView mAuthorView;
    private TextView mSizeView;
    private TextView mDownloadCountView;

    private PageContainer mPageContainer = null;
    RootView mViewPager = null;

    private PreviewTabSlider mPreviewTabSlider;

    private OnlinePageAdapter mOnlinePageAdapter = null;
    private LocalPageAdapter mLocalPageAdapter = null;

    private ImageView mBackBtn;
    private ImageView mDeleteBtn;

    private LinearLayout mDetailView;

    /**
     * Preference file name and the keys that initData writes the current theme's details under.
     */
    private String DATAAC = "dataacc";
    private String THEMETYPE = "themetype";
    private String CATEGORYTYPE = "categorytype";
    private String TITLEID = "titleid";
    private String PACKAGENAME = "packagename";
    private String mCategory;
    private String mLabel;
    private int mThemeType;
    private String mResId;
    private String mPkgId;
    private String mVersionCode;
    private DownloadProgressController mProgressController;
    
    /**
     * Holds one indicator child per page; group_total is the page count that initGroup draws, and
     * it draws nothing unless there are at least two pages.
     */
    private ViewGroup group;
    private int group_total = 0;
    /**
     * Preview labels, loaded only for local themesuite themes without a custom id; initGroup shows
     * the selected page's label instead of a dot.
     */
    public String[] names = null;
    
    /**
     * True for a local themesuite theme and for any local theme with a custom id; it selects the
     * dot-and-label group over the tab slider.
     */
    private boolean isLocalSystemTheme = false;
    /**
     * Passed to the local adapter when a custom theme id is present; nothing in this class adds
     * entries to it.
     */
    private ArrayList<String> themeNameList = new ArrayList<String>();
    private ArrayList<String> dotNameList = new ArrayList<String>();
    private boolean isCustomFontExist = false;
    /**
     * Set when the activity starts with HOLIDAY_ACTION; back navigation then also opens the app's
     * launch activity.
     */
    private boolean isFromNotification = false;
    private boolean isPay;

    /**
     * Values stored under the THEMETYPE preference key.
     */
    private static final String THEME_TYPE_ONLINE = "ThemeType_Online";
    private static final String THEME_TYPE_LOCAL = "ThemeType_Local";	
	
    /**
     * Static and reset to null in initData; set only when the "customThemeId" extra is non-empty.
     * When non-null it changes the local adapter and the delete-button check.
     */
    public static String mCustomThemeId;
    private int curfilter;

    float mHeightScale;
    float mWidthScale;
    int mLeftDelta;
    int mTopDelta;
    
    /**
     * initData must run before initView, because initView reads mThemeInfo and the local/system
     * flags that initData sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long time = SystemClock.currentThreadTimeMillis();
        Log.d(TAG, "onCreate time == " + time);
        initData();
        setContentView(R.layout.theme_preview_activity);
        initView();
        
        Intent it = this.getIntent();
        String action = it.getAction();
        // Only the action decides the notification flag; the extras were already read in initData.
        if (action != null && action.equals(HOLIDAY_ACTION)) {
            isFromNotification = true;
        }
        time = SystemClock.currentThreadTimeMillis();
    }
    
    /**
     * For a holiday intent the current instance finishes and starts itself again with the new
     * intent, so initData reads the new extras afresh; other actions are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(HOLIDAY_ACTION)) {
                ThemePreviewActivity.this.finish();
                ThemePreviewActivity.this.startActivity(intent);
            }
        }
    }
    /**
     * Maps the type code to a mode: 0 is local with a ThemeResInfo, 2 is local, and 1 is online
     * with resource and package ids kept for detail requests. Any other value, say 3, is stored as
     * online in preferences and leaves isLocalTheme at its false default.
     */
    private void initData() {
        Intent i = this.getIntent();
        // These statics outlive an instance, so they are cleared before the new intent is read.
        mCurItem = 0;
        mCustomThemeId = null;
        mThemeId = null;
        if (i != null) {
            mThemeInfo = (ThemeInfo) i.getSerializableExtra("com.themecenter.objecttran.ser");            
            mThemeId = mThemeInfo.getResourceId();
            mLabel = mThemeInfo.getResourceName();
            mCategory = mThemeInfo.getResourceCategory();
            mThemeType = mThemeInfo.getThemeType();
            mVersionCode = mThemeInfo.getResourceVersion();
            String themeId = i.getStringExtra("customThemeId");            
            if (!TextUtils.isEmpty(themeId)) {
                mCustomThemeId = themeId;
            }
            
            // The cast holds only for type 0 objects; other types leave mThemeResInfo null here.
            if (mThemeType == 0) {
                mThemeResInfo = (ThemeResInfo) mThemeInfo;
            }
            String themeTypeValue;
            if (mThemeType == 0) {
                themeTypeValue = THEME_TYPE_LOCAL;
            } else if (mThemeType == 2) {
                themeTypeValue = THEME_TYPE_LOCAL;
            } else {
                themeTypeValue = THEME_TYPE_ONLINE;
                mResId = mThemeId;
                mPkgId = mThemeInfo.getPackageId();
                isPay = mThemeInfo.getResourceIsPay();
                Log.d(TAG, "online theme resource id = " + mResId + ", isPay = " + isPay);
            }
            // Mode 0 is a private preference file; commit writes synchronously before the view is
            // built. The resource id is stored under the "packagename" key.
            SharedPreferences dataaccount =  this.getSharedPreferences(DATAAC, 0);
            SharedPreferences.Editor editor = dataaccount.edit();
            editor.putString(THEMETYPE, themeTypeValue);
            editor.putString(CATEGORYTYPE, mCategory);
            editor.putString(TITLEID, mLabel);
            editor.putString(PACKAGENAME, mThemeId);
            editor.commit();
        }
        
        if (mThemeType == 0) {
            isLocalTheme = true;
        } else if (mThemeType == 2) {
            isLocalTheme = true;
        } else if (mThemeType == 1) {
            isLocalTheme = false;
        }
                    	
        // Local with no custom id: a themesuite category loads preview names and sets the system
        // flag, and any other category clears it. Local with a custom id sets it, and online
        // clears it.
        if (isLocalTheme) {
            if (mCustomThemeId == null) {
                mLabel = mThemeResInfo.getResourceName();
                
                if (mCategory.equals("themesuite")) {
                    names = mThemeResInfo.getPreviewNames(this);
                    isLocalSystemTheme = true;
                } else {
                    isLocalSystemTheme = false;
                }
            } else {
                isLocalSystemTheme = true;
            }
        } else {
            isLocalSystemTheme = false;
        }
    }
    
    /**
     * Binds the custom action bar views, configures the progress controller with the flags from
     * initData, then picks the indicator and fills the pager for the current mode.
     */
    private void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.list_detail_actionbar);
        View actionView = actionBar.getCustomView();
        mDetailView = (LinearLayout) actionView.findViewById(R.id.detail);
        mBackBtn = (ImageView) actionView.findViewById(R.id.icon_back);
        mDeleteBtn = (ImageView) actionView.findViewById(R.id.icon_delete);
        mTitleView = (TextView) actionView.findViewById(R.id.title);
        mAuthorView = (TextView) actionView.findViewById(R.id.author);
        mSizeView = (TextView) actionView.findViewById(R.id.size);
        mDownloadCountView = (TextView) actionView.findViewById(R.id.times);

        mProgressController = (DownloadProgressController) findViewById(R.id.progresscontroller);
        mProgressController.initData(mThemeInfo);
        // Giving the controller this handler lets it send message 1001 to refresh the delete
        // button.
        mProgressController.setOwnerHandler(mOnlineHandler);
        mProgressController.setIsLocalSystemTheme(isLocalSystemTheme);
        mProgressController.setCustomThemeId(mCustomThemeId);
        mProgressController.updateSetButtonStatus(isLocalTheme);
        mProgressController.setIsCustomFontExist(isCustomFontExist);
        
        mBackBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);

        setTitle();        

        mPreviewTabSlider = (PreviewTabSlider)findViewById(R.id.wallpaper_tab_slider);
        group = (ViewGroup)findViewById(R.id.view_group);
        
        // Only one indicator is shown: the dot-and-label group for system themes, otherwise the
        // tab slider.
        if (isLocalSystemTheme) {
            mPreviewTabSlider.setVisibility(View.GONE);
            group.setVisibility(View.VISIBLE);
        } else {
            mPreviewTabSlider.setVisibility(View.VISIBLE);
            group.setVisibility(View.GONE);
        }

        mPageContainer = (PageContainer)findViewById(R.id.pager_container); 
        // The pager must be fetched before either refresh method, since both configure it.
        mViewPager = mPageContainer.getViewPager();

        if (isLocalTheme) {
            refreshLocalPreviewImage();
        } else {
            refreshOnlinePreviewImage(); 
        }
    }
    
    /**
     * Rebuilds the indicator for the page at index current. With names {"a","b",""} and current 1,
     * index 1 shows the label "b" in a pill and indexes 0 and 2 show plain dots; with current 2
     * the empty name gives a selected dot instead. Padding and margins are raw pixels.
     */
    private void initGroup(int current) {    
        group.removeAllViews(); 
        if (group_total > 1) {
            for (int i = 0; i < group_total; i++) {    
                TextView textview = new TextView(this);
                textview.setPadding(10, 5, 10, 5);
                textview.setGravity(Gravity.CENTER);
                
                if (i == current && names != null && names[i] != null && !"".equals(names[i])) {
                    textview.setBackgroundResource(R.drawable.theme_preview_selector_shape);
                    textview.setText(names[i]);
                    textview.setTextSize(8);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(10, 0, 10, 0);
                    textview.setLayoutParams(lp);
                    textview.setTextColor(getResources().getColor(R.color.dropdown_list_divider_blue));
                } else {
                    // The selected dot's intrinsic width sizes every dot as a square, so selected
                    // and unselected dots match.
                    int width_pic = getResources().getDrawable(R.drawable.theme_preview_dot_selected).getIntrinsicWidth();
                    textview.setBackgroundResource(i == current ? R.drawable.theme_preview_dot_selected : R.drawable.theme_preview_dot);
                    
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width_pic, width_pic);
                    lp.setMargins(2, 0, 2, 0);
                    textview.setLayoutParams(lp);
                    textview.setText("");
                }
                
                group.addView(textview);
            }    
        }    
        
    }    
    
    private void setTitle() {
        if (isLocalTheme) {
            updateLocalTitle();
        } else {
            updateOnlineTitle();
        }
    }
    
    /**
     * Local themes show only the label, so the author/size/count row is hidden.
     */
    private void updateLocalTitle() {
        mTitleView.setText(mLabel); 
        updateDeleteStatus();
        if (mDetailView.getVisibility() == View.VISIBLE) {
            mDetailView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Without a custom id the button is hidden when the package is preloaded, or in use under its
     * own category or as a themesuite; with a custom id only the in-use check under the category
     * applies.
     */
    private void updateDeleteStatus() {
        if (mCustomThemeId == null) {
            if (Utils.isPreloadZipPackage(mCategory,mThemeId)
                     || Utils.isPackageUsing(this, mThemeId, mCategory, false) ||
                    Utils.isPackageUsing(this, mThemeId, "themesuite", false)) {
                mDeleteBtn.setVisibility(View.GONE);
            }else {
                mDeleteBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (Utils.isPackageUsing(this, mCustomThemeId, mCategory, false)) {
                mDeleteBtn.setVisibility(View.GONE);
            }else {
                mDeleteBtn.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Rebuilds the ThemeResInfo when there is none or its version differs from the intent's
     * version, so the check reflects the copy matching this theme. The button shows only when that
     * object exists, is not preloaded and is not in use; a null result keeps it hidden.
     */
    private void updateOnlineDeleteStatus() {
        if (mThemeResInfo == null || !mThemeResInfo.getResourceVersion().equals(mVersionCode)) {
            mThemeResInfo = ThemeResInfo.createThemeResInfo(mCategory, mResId);
        }
        if (mThemeResInfo != null && !mThemeResInfo.isPreloadRes()
                && !Utils.isPackageUsing(this, mThemeId, mCategory, false)) {
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            mDeleteBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * The adapter is created once and reused. The offscreen limit equals the page count, so every
     * preview page stays attached, and turning off child clipping lets pages draw past the pager's
     * bounds across the page margin.
     */
    private void refreshLocalPreviewImage() {               
        if (mCustomThemeId != null) {
           if (mLocalPageAdapter == null) {
               mLocalPageAdapter = new LocalPageAdapter(this, themeNameList, false, isLocalSystemTheme,names, true);
           }    
        } else {
           if (mLocalPageAdapter == null) {
               mLocalPageAdapter = new LocalPageAdapter(this, mThemeId, mThemeResInfo, false, isLocalSystemTheme, true);
           }    
        }    
        
        mViewPager.setAdapter(mLocalPageAdapter);
        mViewPager.setOffscreenPageLimit(mLocalPageAdapter.getCount());
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.theme_preview_viewpic_margin));
        mViewPager.setClipChildren(false);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The indicator is sized from the adapter's count after the pager is set up, starting at
        // page 0.
        mLocalPageAdapter.notifyDataSetChanged();
        mPageContainer.setOnScreenChangeListener(this);
        updateTabSilderView(mLocalPageAdapter.getCount());
    }
    
    /**
     * Sets the bare labels first; refreshOnlineTitleDetail then appends the values to the same
     * strings.
     */
    private void updateOnlineTitle() {             
        if (mDetailView.getVisibility() == View.GONE) {
            mDetailView.setVisibility(View.VISIBLE);
        }
       
        mTitleView.setText(mLabel);
        mAuthorView.setText(this.getString(R.string.author));
        mSizeView.setText(this.getString(R.string.size));
        mDownloadCountView.setText(this.getString(R.string.times));

        updateOnlineDeleteStatus();
        refreshOnlineTitleDetail(mThemeInfo.getResourceDeveloper(), 
                mThemeInfo.getResourceSize(),
                mThemeInfo.getResourceDownloadRate());
    }
    
    /**
     * Two-step fetch: a session id request whose response starts the detail request; a session
     * failure is only logged.
     */
    public void startAppInfoDownload() {
        SessionId.SessionIdRequest.init(this, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestResourceDetail(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "request resource detail info ERROR, invalid sessionid");
            }
            
        });
    }

    /**
     * A fresh tag is made for each detail request, so recyleRes cancels only the most recent one.
     */
    Object mResourceDetailReqTag;
    private void requestResourceDetail(String sessionId) {
        Map <String, String> params = new HashMap<String, String>();
        
        params.put("resId", mResId);
        params.put("pkgId", mPkgId);
        params.put("sessionId", sessionId);

        // The st value comes from the app-wide AppData; userId is sent empty and woi as "0".
        params.put("st", AppData.getInstance(). getSt());
        params.put("userId", "");
        params.put("woi", "0");
        GsonRequest<ResourceDetail> request = new GsonRequest<ResourceDetail>(
                        OnlineUtils.URL_OF_REQ_RES_DETAIL, 
                        ResourceDetail.class,
                        null, 
                        new Response.Listener<ResourceDetail>() {
                            @Override
                            public void onResponse(ResourceDetail response) {  
                                // The detail response replaces the theme object before the title
                                // row is refreshed from it.
                                mThemeInfo = response;
                                refreshOnlineTitleDetail(mThemeInfo.getResourceDeveloper(), 
                                        mThemeInfo.getResourceSize(),
                                        mThemeInfo.getResourceDownloadRate());
                            }}, 
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "request resource detail error!!! " + error.getMessage());
                            }},
                        params);
        
        mResourceDetailReqTag = new Object();
        RequestManager.addRequest(request, mResourceDetailReqTag);
    }
    
    /**
     * sizeStr must be a decimal byte count; Long.valueOf throws NumberFormatException for null or
     * non-numeric text, and nothing here catches it.
     */
    private void refreshOnlineTitleDetail(String author, String sizeStr, String countStr) { 
        mAuthorView.setText(this.getString(R.string.author) + author);

        long size = Long.valueOf(sizeStr).longValue();
        String fmSize = formatSize(size);
        mSizeView.setText(this.getString(R.string.size) + fmSize);
        
        mDownloadCountView.setText(this.getString(R.string.times) + countStr);
    }
    
    /**
     * Uses 1024-based units and picks the largest unit below the size: 1023 gives "1023 bytes",
     * 1536 gives "1.5 KB", 5242880 gives "5.0 MB". String.format uses the default locale, so the
     * decimal mark may be a comma.
     */
    private String formatSize(long size) {
        final long KB = 1024;
        final long MB = KB * 1024;
        final long GB = MB * 1024;
        if (size < KB) {
            return String.format("%d bytes", size); 
        } else if (size < MB) {
            return String.format("%.1f KB", (float)size / KB); 
        } else if (size < GB) {
            return String.format("%.1f MB", (float)size / MB); 
        } else {
            return String.format("%.1f GB", (float)size / GB);
        }
    }
    
    /**
     * Pages come from the theme's snapshot URLs, with the resource id passed as the package name;
     * the adapter is built once.
     */
    private void refreshOnlinePreviewImage() {
        ArrayList<String> urls = mThemeInfo.getResourceSnapPaths();
        String pkgName = mThemeInfo.getResourceId();
       if (mOnlinePageAdapter == null) {
           mOnlinePageAdapter = new OnlinePageAdapter(this, urls,pkgName, false);
        }
        
        mViewPager.setAdapter(mOnlinePageAdapter);
        mViewPager.setOffscreenPageLimit(mOnlinePageAdapter.getCount());
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.theme_preview_viewpic_margin));
        mViewPager.setClipChildren(false);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mOnlinePageAdapter.notifyDataSetChanged();
        mPageContainer.setOnScreenChangeListener(this);
        updateOnlineTabSilderView(mOnlinePageAdapter.getCount());
    }
    
    /**
     * Same logic as updateTabSilderView: it sets the page count and marks page 0 on whichever
     * indicator is active.
     */
    private void updateOnlineTabSilderView(int count) {
        if (isLocalSystemTheme) {    
            // group_total must be set before initGroup, which loops over it.
            group_total = count;
            initGroup(0);   
        } else {
            if (mPreviewTabSlider != null) {
                mPreviewTabSlider.setTotalIndexs(count);
                mPreviewTabSlider.setCurrentIndex(0);
            }    
        }
    }
    
    private void updateTabSilderView(int count) {
        if (isLocalSystemTheme) {
            group_total = count;
            initGroup(0);
        } else {
            if (mPreviewTabSlider != null) {
                mPreviewTabSlider.setTotalIndexs(count);
                mPreviewTabSlider.setCurrentIndex(0);
            }
        }
    }
    static final int ANIM_DURATION = 400;    
    static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    
    /**
     * setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM, leaving only the
     * custom title view shown.
     */
    @Override
    public void onStart() {
        super.onStart();

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        
    }
    
    /**
     * Restores the page, registers the progress observer (unregistered in onPause), and re-checks
     * the delete button, since install or in-use state may have changed while paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        mViewPager.setCurrentItem(mCurItem, false);        
        // register progress
        mProgressController.registerProgressObserver();        
        mProgressController.refreshStates(isLocalTheme);            
        if (isLocalTheme) {            
           updateDeleteStatus();
        } else {
            updateOnlineDeleteStatus();
        }           
    }
    
    @Override
    protected void onPause() {        
	// Pairs with the registration in onResume, so progress updates stop while the activity is not
	// in the foreground.
	mProgressController.unRegisterProgressObserver();
    super.onPause();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Notifies the theme change service, clears the font flag, then releases pager resources
     * before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mChangeService != null) {
            mChangeService.onDestroy(this);
        }         
        isCustomFontExist = false;        
        recyleRes();
        long time = SystemClock.currentThreadTimeMillis();
        Log.d(TAG, "onDestroy time == " + time);
        super.onDestroy();
    }

    /**
     * Detaches the adapter from the pager, then frees the adapter for the current mode. In online
     * mode it also cancels any pending detail request, so Volley does not deliver its response to
     * this destroyed activity.
     */
    private void recyleRes() {
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
        }
        
        if (isLocalTheme) {
            if (mLocalPageAdapter != null) {
                mLocalPageAdapter.freeRes();
            }
        } else {
            if (mOnlinePageAdapter != null) {
                mOnlinePageAdapter.freeRes();
            }

            if (mResourceDetailReqTag != null) {
                RequestManager.cancelAll(mResourceDetailReqTag);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the holiday notification, the app's launch activity starts first so
        // that finishing this screen leaves the user in the app.
        if (isFromNotification) {
            Intent it = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (it != null) {
                ThemePreviewActivity.this.startActivity(it);
            }
        }
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId(); 
        if (mThemeType == 0 || mThemeType == 2) {
        }
        // Back finishes the activity and, for notification launches, opens the launch activity as
        // onBackPressed does; delete asks for confirmation first.
        switch (id) {
            case R.id.icon_back:
                destoryActivity();
                if (isFromNotification) {
                    Intent it = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (it != null) {
                        ThemePreviewActivity.this.startActivity(it);
                    }
                }
                break;
            case R.id.icon_delete:
                doDelete();
                break;
        }
    }
    
    private void destoryActivity() {
       finish();
    }
    
    /**
     * On confirm, for types other than 2, it looks up the download whose description equals the
     * theme id, removes it, and deletes the resource through ThemeResInfo. Any exception is
     * logged, and the activity finishes whether or not the delete worked. Cancel only dismisses
     * the dialog.
     */
    private void doDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.delete_download));
        builder.setMessage(this.getString(R.string.delete_themeinfo_msg));
        builder.setPositiveButton(this.getString(R.string.lcapackageinstaller_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (mThemeType == 0 ||
                        mThemeType == 2) {
                }
                if (mThemeType == 2) {
                    Log.d(TAG, "delete custom theme");
                } else {
                    Log.d(TAG, "delete theme, mCategory = " + mCategory
                            + ", id = " + mThemeId);
                    try {
                        Long id = DownloadManager.getInstance(ThemePreviewActivity.this)
                        .getDownloadReferenceByDescription(mThemeId);                    
                        DownloadManager.getInstance(ThemePreviewActivity.this).remove(id);
                        mThemeResInfo.doDelete(ThemePreviewActivity.this);                    
                    } catch (Exception e) {
                        Log.e(TAG, "error, msg == " + e.getMessage());
                    }
                }
                finish();
            }
        }); 
        builder.setNegativeButton(this.getString(R.string.lcapackageinstaller_cancel), null);
        builder.create();
		builder.show();
    }
    
    /**
     * Created during construction on the main thread, so messages run on the UI thread. Only what
     * == 1001 is handled, and it recomputes the delete button for the current mode; other codes
     * are ignored.
     */
    private final Handler mOnlineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // delete status update request
                case 1001: {
                    if (isLocalTheme) {
                        updateDeleteStatus();
                    } else {
                        updateOnlineDeleteStatus();
                    }
                    break;
                }
            }
        };
    };
      
    /**
     * Called by the preview image control with the new page index; the dot group is fully rebuilt
     * each time, while the slider just moves its marker.
     */
    @Override
    public void onViewChange(int viewIdx) {
        if (isLocalSystemTheme) {    
            initGroup(viewIdx);   
        } else {
            if (mPreviewTabSlider != null) {    
                mPreviewTabSlider.setCurrentIndex(viewIdx);    
            }    
        }
    }  
    
    /**
     * Same update as onViewChange, for page changes reported by the page container.
     */
    @Override
    public void onChange(int viewIdx) {
        if (isLocalSystemTheme) {    
            initGroup(viewIdx);   
        } else {
            if (mPreviewTabSlider != null) {    
                mPreviewTabSlider.setCurrentIndex(viewIdx);
            }
        }
    }
}
