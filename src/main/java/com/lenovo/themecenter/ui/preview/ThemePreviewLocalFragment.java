/*
 * Shows a preview of a theme already on the device in a horizontal TwoWayView, and lets the user
 * apply or delete it. onCreateView first calls initData to read the ThemeInfo from the arguments.
 * That sets the theme type, the static theme ids and whether the theme is a multi-picture system
 * suite. The fragment then builds the view and picks one of two ThemePreviewLocalAdapter
 * constructors, depending on whether a custom theme id came in. The apply button hands a
 * ThemeResInfo to the shared ThemeChangeService, the delete button confirms in a dialog before
 * removing the download record and the package, and onResume refreshes both buttons from the
 * current usage and download state.
 */
package com.lenovo.themecenter.ui.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.themecenter.LenovoRowAnalysisTracker;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ThemeChangeService;
import com.lenovo.themecenter.downloads.DownloadManager;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.util.SystemBarTintManager;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.TwoWayView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the delete icon itself; the apply button gets its own listener in initView.
 */
public class ThemePreviewLocalFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ThemePreviewLocalFragment";

    private static final String THEME_TYPE_LOCAL = "ThemeType_Local";
    private static final String THEME_TYPE_ONLINE = "ThemeType_Online";

    /**
     * Static, so each initData call overwrites it and every instance sees the id of the theme most
     * recently set up.
     */
    public static String mThemeId = null;
    /**
     * Static and shared like mThemeId; initData sets it from a non-empty "customThemeId" in the
     * bundle and to null otherwise.
     */
    public static String mCustomThemeId;
    private ThemePreviewLocalAdapter mAdapter;
    private ImageView mDeleteBtn = null;
    public static int mCurItem = 0;
    private Context mContext = null;
    public ThemeInfo mThemeInfo = null;
    private Bundle mBundle = null;
    Object mResourceDetailReqTag;
    private Button setButton;
    //service
    private ThemeChangeService mChangeService = null;
    private ThemeResInfo mThemeResInfo = null;
    private String pkgName = null;

    public boolean mOnlineCategoryRequsted = false;
    public List<ThemeInfo> mOnlineThemePackages = new ArrayList<ThemeInfo>();
    public List<ThemeInfo> mOnlineThemePreviewDrawable = new ArrayList<ThemeInfo>();
    public boolean isLocalTheme = false;
    public boolean isSecondFragmentListInit = false;
    public boolean mIsOnlineToLocal = false;
    // is System theme,has many pictures
    private boolean isLocalSystemTheme = false;
    private ArrayList<String> themeNameList;
    private TextView ScriptLockScreenTips = null;
    private TwoWayView mListView;
    private String mCategory;
    private String mLabel;
    private int mThemeType;
    private String mVersionCode;
    private String mResId;
    private String mPkgId;
    private boolean isPay;
    private int curfilter;
    public static final String HOLIDAY_ACTION="com.lenovo.themecenter.holiday_theme";
    public String [] names=null; 
    
    /**
     * Fragments need a public no-argument constructor so the system can re-create them; arguments
     * go through newInstance instead.
     */
    public ThemePreviewLocalFragment(){
        mChangeService = ThemeChangeService.getInstance();
        mThemeResInfo=null;
        isLocalSystemTheme=false;
        themeNameList = new ArrayList<String>();
    }
    
    @Override
    public void onDestroy() {
    	// Passes the hash code of the activity context that the adapter was built with in
    	// onCreateView.
    	mAdapter.freeRes(mContext.hashCode());
        super.onDestroy();
        // Uninitializes the shared analytics tracker when the preview goes away.
        AnalyticsTracker.getInstance().unInitialize(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run before inflating and initView, since initView and the adapter choice
        // read mThemeResInfo, mCustomThemeId and isLocalSystemTheme, which it sets.
        initData();
        View view = inflater.inflate(R.layout.fragment_local_theme_preview, container, false);
        initView(view);
        if (mCustomThemeId != null) {
        	// The adapter is built only once per instance, so a view re-created on the same
        	// fragment reuses it.
        	if (mAdapter == null) {
        		Log.d(TAG, "is mCustomTheme");
        		mAdapter = new ThemePreviewLocalAdapter(mContext, themeNameList, false, isLocalSystemTheme,names, true);
        	}
        } else {
        	Log.d(TAG, "is not mCustomTheme");
        	if (mAdapter == null) {
        		mAdapter = new ThemePreviewLocalAdapter(mContext, mThemeId, mThemeResInfo, false, isLocalSystemTheme, true);
        	}
        }
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // With a single preview page the list is shifted to center that page on screen; e.g. a
        // 1080 px screen and a 240 px item give x = (1080 - 240) / 2 = 420.
        if (mAdapter.getCount() == 1) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            float item_width = mContext.getResources().getDimension(R.dimen.preview_local_listview_item_width);
            if (checkNavigationBar()){
                float item_height = mContext.getResources().getDimension(R.dimen.preview_local_listview_item_height);
                // Shrinks the item width by the share of item height that the navigation bar
                // takes, keeping the aspect ratio: width 300, height 500 and a 100 px bar give 300
                // * 400 / 500 = 240.
                item_width =(int) (item_width * (item_height-getNavigationBarHeight())/item_height);
            }
            mListView.setX((width - item_width) / 2);
        }
        return view;
    }
    public Boolean checkNavigationBar(){
        
        // Casts the context to Activity; it comes from getActivity() in initData.
        SystemBarTintManager tintManager =new SystemBarTintManager((Activity)mContext);
        return tintManager.getConfig().hasNavigtionBar();
        
    }
    /**
     * Returns 0 when there is no navigation bar, so any width scaled by it stays unchanged.
     */
    public float getNavigationBarHeight(){
        float navigationBarHeight=0;
        if(checkNavigationBar()){
            SystemBarTintManager tintManager =new SystemBarTintManager((Activity)mContext );
            navigationBarHeight=tintManager.getConfig().getNavigationBarHeight();
        }else{
            navigationBarHeight=0;
        }
        return navigationBarHeight;
    }
    /**
     * Arguments are read later in initData, so the bundle should hold the serialized ThemeInfo
     * under "com.themecenter.objecttran.ser" and, optionally, a "customThemeId".
     */
    public static ThemePreviewLocalFragment newInstance(Bundle b) {
        ThemePreviewLocalFragment mFragment = new ThemePreviewLocalFragment();
        mFragment.setArguments(b);
        return mFragment;
    }

    private void initData() {
    	Log.d(TAG, "initData");
        // The context is the host activity; the later casts to Activity and
        // ThemePreviewBaseActivity rely on that.
        mContext = getActivity();
        mBundle = getArguments();
        if (mBundle != null) {
            Log.d(TAG, "bundle is not null");
            // Precondition: a bundle that is present carries a ThemeInfo under this key, since its
            // fields are read directly below.
            mThemeInfo = (ThemeInfo) mBundle.getSerializable("com.themecenter.objecttran.ser");
            pkgName = mThemeInfo.getResourceId();
            mThemeId = mThemeInfo.getResourceId();
            mLabel = mThemeInfo.getResourceName();
            mCategory = mThemeInfo.getResourceCategory();
            mThemeType = mThemeInfo.getThemeType();
            mVersionCode = mThemeInfo.getResourceVersion();
            // An empty or missing custom id resets the static value, so a custom id from an
            // earlier fragment does not carry over.
            String themeId = mBundle.getString("customThemeId");
            if (!TextUtils.isEmpty(themeId)) {
            	mCustomThemeId = themeId;
            } else {
            	mCustomThemeId = null;
            }
            // Type 0 is the case where the passed ThemeInfo is itself a ThemeResInfo, so the cast
            // gives the local resource used for apply, delete and the adapter.
            if (mThemeType == 0) {
                mThemeResInfo = (ThemeResInfo) mThemeInfo;
            }
            if (mThemeType == 0) {
                Log.v(TAG, "is local theme");
            } else if (mThemeType == 2) {
            	Log.v(TAG, "is theme custom");
            } else {
                // Other types keep their online identifiers; mResId is also what doApply uses to
                // build a ThemeResInfo when none is cached.
                mResId = mThemeId;
                mPkgId = mThemeInfo.getPackageId();
                isPay = mThemeInfo.getResourceIsPay();
                Log.d(TAG, "online theme resource id = " + mResId+ ", isPay = " + isPay);
            }
        }
		// Types 0 and 2 count as local and type 1 as online; any other value leaves isLocalTheme
		// at its previous value, which is false for a new fragment.
		if (mThemeType == 0) {
            isLocalTheme = true;
        } else if (mThemeType == 2) {
            isLocalTheme = true;
        } else if (mThemeType == 1) {
            isLocalTheme = false;
        }
        // A local non-custom theme takes its label from the ThemeResInfo. A themesuite switches to
        // the multi-picture system mode and loads its preview names, and a failure while reading
        // those names is only logged.
        if (isLocalTheme && mCustomThemeId == null) {
            mLabel = mThemeResInfo.getResourceName();
            if (mCategory.equals("themesuite")) {
                try {
                    isLocalSystemTheme = true;
                    names=mThemeResInfo.getPreviewNames(mContext);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            } else {
                isLocalSystemTheme = false;
            }
        } else if (isLocalTheme && mCustomThemeId != null) {
            // Custom themes also use the multi-picture mode, but no preview names are loaded here.
            isLocalSystemTheme = true;
        } else {
            isLocalSystemTheme = false;
        }
    }
   
    /**
     * Sends one analytics event with category and name only when both are non-empty; it runs each
     * time the apply button is pressed.
     */
    public void analysisTracker() {
		if (!TextUtils.isEmpty(mCategory) && !TextUtils.isEmpty(mLabel)) {
	    	ParamMap maps = new ParamMap();
	    	maps.put(1, "theme_category", mCategory);
	    	maps.put(2, "theme_name", mLabel);
	    	Log.i("LenovoRowAnalysisTracker", "theme category is : " + mCategory + "theme name is : " + mLabel);
	    	LenovoRowAnalysisTracker.trackEvents(mContext, "ROW_APP", "B10301", maps);		
		}       
        return;
    }

    private void initView(View view) {

        // The icon must be found before setTitle, which decides right after whether it is shown.
        mDeleteBtn = (ImageButton) view.findViewById(R.id.icon_delete);
        mDeleteBtn.setOnClickListener(this);
        setTitle();
        setButton = (Button) view.findViewById(R.id.set);
        // Apply tracks the event, starts the theme change and hides delete, matching what
        // updateDeleteStatus does for a theme in use.
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	analysisTracker();
            	doApply();
                mDeleteBtn.setVisibility(View.GONE);
            }
        });
        mListView = (TwoWayView) view.findViewById(R.id.listview_preview_listview);
        // With a navigation bar, the script lock-screen tip area gets the same reduced width as a
        // preview item, so it lines up with the shrunk pages.
        if (checkNavigationBar()){
            RelativeLayout scriptlockscreenlayout =(RelativeLayout) view.findViewById(R.id.script_lockscreen_theme);
            ViewGroup.LayoutParams lp = scriptlockscreenlayout.getLayoutParams();
            float item_width = mContext.getResources().getDimension(R.dimen.preview_local_listview_item_width);
            float item_height = mContext.getResources().getDimension(R.dimen.preview_local_listview_item_height);
            lp.width = (int) (item_width*(item_height-getNavigationBarHeight())/item_height);
            scriptlockscreenlayout.setLayoutParams(lp);
        }
        ScriptLockScreenTips=(TextView)view.findViewById(R.id.script_lockscreen_theme_tips);
        // The tip is shown only for lock-screen resources whose subtype contains "script"; when
        // mThemeResInfo is null, as for online types, it stays in its layout state.
        if(mThemeResInfo != null){
        	if(mThemeResInfo.getResourceCategory().equals("lockscreen")){
        		String subType = mThemeResInfo.getResourceSubType();
        		if(subType != null && subType.contains("script")){
        			ScriptLockScreenTips.setVisibility(View.VISIBLE);
        		}
        	}
        }
    }

    private void setTitle() {
        updateLocalTitle();
    }

    private void updateLocalTitle() {
        updateDeleteStatus();
    }

    /**
     * Delete is offered only when the theme is not in use. A regular theme must also not be a
     * preloaded zip, and must not be in use either in its own category or as a theme suite; a
     * custom theme is checked only in its own category.
     */
    private void updateDeleteStatus() {
        if (mCustomThemeId == null) {
            if (!Utils.isPreloadZipPackage(mCategory, mThemeId) && 
                !Utils.isPackageUsing(mContext, mThemeId, mCategory, false)
                    && !Utils.isPackageUsing(mContext, mThemeId, "themesuite", false) ) {
            	Log.d(TAG, "mCustomThemeId = null and is NOT PackageUsing");
                mDeleteBtn.setVisibility(View.VISIBLE);
            } else {
            	Log.d(TAG, "mCustomThemeId = null and isPackageUsing");
                mDeleteBtn.setVisibility(View.GONE);
            }
        } else {
            if (Utils.isPackageUsing(mContext, mCustomThemeId, mCategory, false)) {
                Log.d(TAG, "mCustomThemeId is NOT null and isPackageUsing");
                mDeleteBtn.setVisibility(View.GONE);
            } else {
            	Log.d(TAG, "mCustomThemeId is NOT null and is NOT PackageUsing");
                mDeleteBtn.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, since usage and download state may have changed while the
        // fragment was not in front.
        updateDeleteStatus();
        updateApplyStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reuses the cached ThemeResInfo only when its version matches the one read from the
     * ThemeInfo; otherwise a new one is built from the category and mResId. If that gives null, no
     * change is started.
     */
    private void doApply() {
            if (mChangeService != null) {
                    if (mThemeResInfo == null || !mThemeResInfo.getResourceVersion().equals(mVersionCode)) {
                    	Log.d(TAG, "create themeresinfo");
                        mThemeResInfo = ThemeResInfo.createThemeResInfo(mCategory,mResId);
                    }
                if (mThemeResInfo != null) {
                    
                    mChangeService.startThemeChange(mContext, mThemeResInfo, null);
                }
            }
    }
    
    private void updateApplyStatus(){
        if(setButton != null){
            DownloadManager mDownloadManager = DownloadManager.getInstance(mContext);
            // The download record is looked up by using the theme id as its description.
            long mReference = mDownloadManager.getDownloadReferenceByDescription(mThemeId);
            int status = mDownloadManager.getDownloadStatusByReference(mReference);
            // Statuses 2, 4 and 32 count as an update in progress and lock the apply button with
            // the updating label; any other status, including 0 or below, re-enables it with the
            // apply label.
            if (status > 0) {
                if (status == 2
                        || status == 4
                        || status == 32) {
                	Log.d(TAG, "is updating, mReference is " + mReference);
                    setButton.setEnabled(false);
                    setButton.setText(mContext.getResources().getString(R.string.preview_updating));
                    return;
                }
            }
            Log.d(TAG, "is NOT updating, mReference is " + mReference);
            setButton.setEnabled(true);
            setButton.setText(mContext.getResources().getString(R.string.apply));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.icon_delete:
                doDelete();
                break;
        }
    }	
    
    /**
     * Nothing is removed until the user confirms; the cancel button just closes the dialog.
     */
    private void doDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.delete_download));
        builder.setMessage(getString(R.string.delete_themeinfo_msg));
        builder.setPositiveButton(getString(R.string.lcapackageinstaller_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mThemeType == 0 ||
                        mThemeType == 2) {
                }
                // Custom themes are only logged here. For the others, the download record found by
                // the theme id is removed first and then the resource deletes itself; any
                // exception is logged, so the activity still closes.
                if (mThemeType == 2) {
                    Log.d(TAG, "delete custom theme");
                } else {
                    Log.d(TAG, "delete theme, mCategory = " +mCategory +", id = " +mThemeId );
                    try {
                        Long id = DownloadManager.getInstance(mContext).getDownloadReferenceByDescription(mThemeId);
                        DownloadManager.getInstance(mContext).remove(id);
                        mThemeResInfo.doDelete(mContext);
                    } catch (Exception e) {
                        Log.e(TAG, "error, msg == " + e.getMessage());
                    }
                }
                ((ThemePreviewBaseActivity) mContext).finish();
            }
        });
        builder.setNegativeButton(getString(R.string.lcapackageinstaller_cancel), null);
        builder.create();
        builder.show();
    }
    
}
