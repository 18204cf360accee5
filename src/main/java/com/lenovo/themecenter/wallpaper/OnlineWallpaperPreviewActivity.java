/*
 * Shows a full-screen, vertically paged preview of wallpapers taken from the shared list in
 * AppData, opening at the index passed as the "position" extra, and lets the user download, apply,
 * crop or delete the one on screen. onCreate sets up the action bar, then the pager, then the
 * data; every page change checks whether the image already exists at its local path, which sets
 * mType and switches the menu between a download entry and apply, crop and delete entries. Size
 * lookups, file saves and wallpaper setting run on worker threads that report back only through
 * mOnlineHandler messages, so toasts and menu changes happen on the main thread. When fewer than
 * three pages remain ahead, another batch is requested and appended, and while resumed the
 * accelerometer pans the current image sideways.
 */
package com.lenovo.themecenter.wallpaper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.BaseActivity;
import com.lenovo.themecenter.LenovoRowAnalysisTracker;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.frameworks.interfaces.Iwallpaperdisappear;
import com.lenovo.themecenter.model.fileoperator.LocalUtils;
import com.lenovo.themecenter.model.fileoperator.MediaStoreHelper;
import com.lenovo.themecenter.ui.helper.BackgroundToAmsPicUtils;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.model.ResponseStatus;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.ScreenSizeMetricsItem;
import com.lenovo.themecenter.widget.SlideImage;
import com.lenovo.themecenter.widget.SlideTouchListener;
import com.lenovo.themecenter.widget.VerticalViewPager;
import com.lenovo.themecenter.widget.WallpaperSetDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lenovo.app.ActionBar;

/**
 * Implements Iwallpaperdisappear so that its two callbacks can hide or show the action bar over
 * the preview.
 */
public class OnlineWallpaperPreviewActivity extends BaseActivity implements View.OnClickListener,Iwallpaperdisappear{
	private final String TAG = "OnlineWallpaperPreviewActivity";
	private static final int SHOW_TIME = 3000;
    /**
     * Message codes handled by mOnlineHandler; worker threads send these instead of touching views
     * themselves, so the values only need to differ from each other.
     */
    private static final int PROGRESSDISMISS = 2;
    private static final int NOSDCARD = 1003;
    private static final int SETWALLPAPERFAILED = 1032;
    private static final int SETLOCALWALLBUTTONENABLE = 1;
    private static final int SETWALLPAPERSIZE = 3;
    private static final int CHANGEBITMAPTOCENTER = 4;
    private static final int DOWNLOADFAILD = 2004;
    private static final int VIEWPAGER_SHOWNEXT = 2005;
    /**
     * Serves as both the preferences file name and the boolean key inside it that records the
     * tutorial dialog as shown.
     */
    private static final String WALLPAPER_PREVIEW_INFO = "wallpaper_preview_info";
    /**
     * Module category passed to Utils.isModuleEnable; it decides whether the lock screen choices
     * are offered when applying.
     */
    private static final String CATEGORY_LOCKSCREEN_WALLPAPER = "lockscreen_wallpaper";
	/**
	 * Set in initData when the measured width exceeds the height; setLockScreenWallpaper then
	 * takes the landscape cropping path.
	 */
	private boolean mBHorizontal = false;
	/**
	 * Cleared when a load-more request returns an empty batch, after which page changes stop
	 * requesting more; it can also start false from the "loadMore" extra.
	 */
	private boolean mBLoadMore = true;
	/**
	 * True while a load-more request is in flight, so repeated page changes near the end do not
	 * queue duplicate requests.
	 */
	private boolean mBLoading = false;
	  /**
	   * Usable screen size from WallpaperUtils.getScrrenSize, used as the crop width and height
	   * for lock screen images.
	   */
	  protected int mScreenHeight = 0;
	  protected int mScreenWidth = 0;
	/**
	 * Tracks whether the action bar is currently hidden; the two Iwallpaperdisappear callbacks
	 * flip it.
	 */
	private boolean mBIsPreviewIng = false;
	VerticalViewPager  mViewPager;
	private OnlineWallpaperPreviewAdapter mOnlineWallpaperPreviewAdapter;
	private static int mTEMP_NAME = 0;
	private ActionBar mActionBar;
	/**
	 * The activity's own copy of the wallpaper list; pager positions index into it, and
	 * loadMoreData appends to it and hands it to the adapter.
	 */
	private List<AmsPic> mWallpaperUrlList;
	private SensorManager sensorMgr;
	/**
	 * Last accelerometer readings truncated to whole numbers; only x steers the panning.
	 */
	private int x, y, z;
	private RelativeLayout mWallpaperPreviewTop;
	private WallpaperSetDialog mDialog;
	private TextView mTvImageName;
	private TextView mTvImageSize;
	/**
	 * Assigned in isShowDialogAgain; setNotShowWallpaperTailorDialogAgain writes nothing until
	 * that has run.
	 */
	private SharedPreferences mPreferences;
	 ProgressDialog mProgressDialog;
	/**
	 * Broadcast action sent before setting the home wallpaper, carrying the type, filename and
	 * iscut extras.
	 */
	private static final String DESKACTION = "com.lenovo.themecenter.setwallpaper";
	private WallPaperItem mWallPaperItem;
	private OnlineItemInfo mOnlineItemInfo;
	/**
	 * Both type values come from intent extras and are passed with the page offset to
	 * WallpaperUtils.getCorrectUrl to build the load-more URL.
	 */
	private int mWallpaperType;
	private int mOriginWallpaperType;
	private String mOnlieWallpaperCatName;
	/**
	 * Maps a pager position (Integer) to Boolean true once clikSetButton has started saving that
	 * page; getmBSaveBitmap reads it.
	 */
	private Map mSaveMap;
	/**
	 * Either LOCAL or ONILNE for the current page; decides whether clikSetButton downloads or
	 * applies and which menu items show. Null until initData runs changeButtonStauts.
	 */
	private String mType;
	private Menu mMenu;
	private static final String LOCAL = "local";
	private static final String ONILNE = "online";
	private AlbumInfo mAlbumInfo;
	private WallpaperTailorTutorialDialog mWallpaperTailorTutorialDialog;
	/**
	 * Replacement pager scroller installed by controlViewPagerSpeed.
	 */
	FixedSpeedScroller mScroller = null;
	 /**
	  * Main-thread handler that receives every message from the worker threads and the adapter, so
	  * all UI updates they trigger run on the main thread.
	  */
	 Handler mOnlineHandler = new Handler()
    {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETLOCALWALLBUTTONENABLE:
				// arg1 carries the position that was saved; the menu only switches to local mode
				// if the user is still on that page.
				if(mViewPager != null && msg.arg1 == mViewPager.getCurrentItem()){
					setlocalwallbuttonenable();
				}		
				break;
			case NOSDCARD:
				Toast.makeText(OnlineWallpaperPreviewActivity.this, R.string.no_sdcard, Toast.LENGTH_LONG)
						.show();
				break;
			case SETWALLPAPERFAILED:
				Toast.makeText(OnlineWallpaperPreviewActivity.this, R.string.wallpaper_insall_fail_toast, 2000)
				.show();
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				break;

			// Shows the success text, then closes the dialog 200 ms later. After a failure the
			// dialog was already dismissed by SETWALLPAPERFAILED, so the message change is not
			// seen and the isShowing check skips a second dismiss.
			case PROGRESSDISMISS:
				if (mProgressDialog != null) {
					mProgressDialog.setMessage(getResources().getText(R.string.wallsetsuccess));
					mOnlineHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}						
					}, 200);	
				}
			   break;
			case SETWALLPAPERSIZE:
				
				if (mTvImageSize != null) {
					mTvImageSize.setText(getString(R.string.size)+" "+ msg.obj);
				}
				break;
			// arg1 is the page position used as the page's view tag and arg2 the horizontal
			// offset; scrolling only while still at 0 applies the offset once instead of adding it
			// to a position the user or the sensor has already moved.
			case CHANGEBITMAPTOCENTER:
				if (mViewPager != null) {
					  FrameLayout relativeLayout = (FrameLayout)mViewPager.findViewWithTag(msg.arg1);
					  if(relativeLayout != null){
						   HorizontalScrollView hcv = (HorizontalScrollView)relativeLayout.findViewById(R.id.wallpaper_scrollview);
						   if (hcv != null && hcv.getScrollX() == 0) {
	    					   hcv.scrollBy(msg.arg2,0);
						   }
					  }

			    }				
				break;
			case DOWNLOADFAILD:
				Toast.makeText(OnlineWallpaperPreviewActivity.this, R.string.online_download_status_error, Toast.LENGTH_LONG)
                .show();
				break;
			default:
				break;
			}
		}
			
    };

    /**
     * Created in the constructor so getmBSaveBitmap and clikSetButton never see a null map.
     */
    public OnlineWallpaperPreviewActivity() {
        mSaveMap = new HashMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the preview covers the whole screen, status bar included.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        setContentView(R.layout.row_wall_preview);
        // Order matters: initActionBar looks up the name and size text views that initData writes
        // into, and initViewById must find the pager before initData attaches the adapter.
        initActionBar();
        initViewById();
        initData();  
    }
	
	public void initActionBar(){
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		// The name and size views live in this custom bar layout, so they are looked up only after
		// it is set.
		mActionBar.setCustomView(R.layout.row_wallpreview_top);
		mWallpaperPreviewTop = (RelativeLayout)mActionBar.getCustomView();
		mTvImageName = (TextView)findViewById(R.id.wallpaper_preview_online_name);
		mTvImageSize = (TextView)findViewById(R.id.wallpaper_preview_online_size);
		
    	// Builds a one-pixel bitmap of this colour and uses it as the background drawable of both
    	// the top and the split action bar, which stretch it to fill them; with a 1 × 1 size only
    	// the first array entry is used.
    	int intcolor = Color.parseColor("#7f000000");
		 int[] rgbcolors = new int[] {intcolor,intcolor ,intcolor };
		 Bitmap bmp = Bitmap.createBitmap(rgbcolors, 1, 1,  
		 Bitmap.Config.ARGB_8888);  
		 Drawable drawable = new BitmapDrawable(bmp);
		 mActionBar.setBackgroundDrawable(drawable);
		 mActionBar.setSplitBackgroundDrawable(drawable);
	}

	@Override
	public void onClick(View view) {
        	// Read before the switch; the crop case uses it to pick the file path.
        	int position = mViewPager.getCurrentItem();
			switch(view.getId()){
			case R.id.wallpreview_back:
				finish();
				break;
			case R.id.wallsetloadButton:
				clikSetButton();
				break;
			case R.id.wallpreview_del:
				// The path to delete is the local path derived from the current page's preview
				// URL, the same one changeButtonStauts tests.
				deldialogonclik(WallpaperUtils.getLocalPath(OnlineWallpaperPreviewActivity.this ,getPreviewUrl(mViewPager.getCurrentItem())));
				break;
			case R.id.wallpreview_cut:
                {
                    // The crop screen receives mWallPaperItem with its path replaced by the
                    // current page's local file; the item itself was built in initData for the
                    // opening page, so only the path follows later pages.
                    Intent intent = new Intent(this, ThirdCropActivity.class);
                    mWallPaperItem.setPath(WallpaperUtils.getLocalPath(OnlineWallpaperPreviewActivity.this ,getPreviewUrl(position)));
                    intent.putExtra("wallpaper", mWallPaperItem);
                    startActivity(intent);
                }
				break;
			default:
				break;
			}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Apply and download both call clikSetButton, which branches on mType; only one of the two
		// items is visible at a time.
		case R.id.wall_preview_menu_apply:
            clikSetButton();
            break;
        case R.id.wall_preview_menu_download:
            clikSetButton();
            break;
        case R.id.wall_preview_menu_cut:
            {
                int position = mViewPager.getCurrentItem();
                Intent intent = new Intent(this, ThirdCropActivity.class);
                mWallPaperItem.setPath(WallpaperUtils.getLocalPath(OnlineWallpaperPreviewActivity.this ,getPreviewUrl(position)));
                intent.putExtra("wallpaper", mWallPaperItem);
                startActivity(intent);
            }
            break;
        case R.id.wall_preview_menu_delete:
        	deldialogonclik(WallpaperUtils.getLocalPath(OnlineWallpaperPreviewActivity.this ,getPreviewUrl(mViewPager.getCurrentItem())));
            break;
		default:
			break;
		}
		// Every item, including those handled above, is still passed on to the base class.
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		  Log.i(TAG, "oncreateoptionmenu!!!") ;
		  getMenuInflater().inflate(R.menu.wallpaper_preview_manu, menu);
		  mMenu = menu;		  
         // The menu may be created after initData already ran changeButtonStauts with mMenu still
         // null, so the visibility for the current mType is applied here.
         if(mType != null){             
             if(mMenu != null && mType.equals(LOCAL)){
                 MenuItem itemSet = mMenu.findItem(R.id.wall_preview_menu_apply);
                 itemSet.setVisible(true);
                 MenuItem itemDownload = mMenu.findItem(R.id.wall_preview_menu_download);
                 itemDownload.setVisible(false);
                 MenuItem itemDelete = mMenu.findItem(R.id.wall_preview_menu_delete);
                 itemDelete.setVisible(true);
                 MenuItem itemCut = mMenu.findItem(R.id.wall_preview_menu_cut);
                 itemCut.setVisible(true);
             }
             else if(mMenu != null && mType.equals(ONILNE)){
                 MenuItem itemSet = mMenu.findItem(R.id.wall_preview_menu_apply);
                 itemSet.setVisible(false);
                 MenuItem itemDownload = mMenu.findItem(R.id.wall_preview_menu_download);
                 itemDownload.setVisible(true);
                 MenuItem itemDelete = mMenu.findItem(R.id.wall_preview_menu_delete);
                 itemDelete.setVisible(false);
                 MenuItem itemCut = mMenu.findItem(R.id.wall_preview_menu_cut);
                 itemCut.setVisible(false);
             }
		     }
		  return true;
		}
	

	private void initViewById() {

	    mViewPager = (VerticalViewPager) findViewById(R.id.wallpaper_MyViewpage);

	}
 	    
    /**
     * Replaces ViewPager's private mScroller field by reflection with a FixedSpeedScroller whose
     * page animations last 2000 ms; if the field can't be found or set, the exception is printed
     * and the pager keeps its own scroller.
     */
    private void controlViewPagerSpeed(VerticalViewPager viewPager) {  
         
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");  
            mField.setAccessible(true);
            mScroller = new FixedSpeedScroller(this,new AccelerateInterpolator());
            mScroller.setmDuration(2000);
            mField.set(viewPager, mScroller);	               
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }  	        
	    
		/**
		 * Resolves the preview variant (flag false) of the wallpaper at a pager position; a
		 * position outside the list throws from List.get.
		 */
		private String getPreviewUrl(int position) {		
			AmsPic  item = mWallpaperUrlList.get(position);
			String CurrenUrl = WallpaperUtils.getCorrectPicUrl(this, item, false).url;  //preview url 		
			return CurrenUrl;
		}
		/**
		 * When AppData holds no wallpaper list, nothing below runs, the adapter included.
		 */
		private void initData() {
			mWallpaperUrlList= new ArrayList<AmsPic>();
			if(AppData.getInstance().getmWallpaperList() != null){
				mWallpaperUrlList.addAll(AppData.getInstance().getmWallpaperList());
				mWallpaperType = getIntent().getIntExtra("WallpaperType", 202);
				mOriginWallpaperType = getIntent().getIntExtra("OriginWallpaperType", 101);
				mOnlieWallpaperCatName = getIntent().getStringExtra("online_wallpaper_category_name");	
				Bundle bundleCurrentPosition = getIntent().getExtras();
				// The position extra must be present; a missing one unboxes null and throws.
				int position = (Integer) bundleCurrentPosition.get("position");
				mBLoadMore = getIntent().getBooleanExtra("loadMore", true);
				mAlbumInfo = getIntent().getParcelableExtra("albuminfo");
				// An album extra reveals the timetable block and fills its name, date and
				// year-and-month fields.
				if (mAlbumInfo != null) {
					findViewById(R.id.wallpaperpreview_timetable).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.discovery_hottest_more_background_recommandation_name)).setText(mAlbumInfo.getName());
					((TextView)findViewById(R.id.discovery_hottest_more_background_recommandation_date)).setText(mAlbumInfo.getDate());
					((TextView)findViewById(R.id.discovery_hottest_more_background_recommandation_yearandmonth)).setText(mAlbumInfo.getYearandMonth());
				}
				// mWallPaperItem is built for the opening page only and must exist before
				// getOnlineItemInfo is called on it below.
				mWallPaperItem = getCorrectWallpaperItem(position);
				changeButtonStauts(mWallPaperItem.getUrl());
		        // Starts the background size lookup; the text set below shows a zero-size
		        // placeholder until the SETWALLPAPERSIZE message replaces it.
		        newThreadTogetName(getPreviewUrl(position));
		        ScreenSizeMetricsItem screen = WallpaperUtils.getScrrenSize(this);
	            mScreenHeight = screen.getmScreenHeight();
	            mScreenWidth = screen.getmScreenWidth();
	            if (mScreenWidth > mScreenHeight) {
					mBHorizontal = true;
				}
	            mOnlineItemInfo = mWallPaperItem.getOnlineItemInfo();	
				mTvImageName.setVisibility(View.VISIBLE);
				mTvImageName.setText(R.string.wallpaper_settings_title);
				mTvImageSize.setVisibility(View.VISIBLE);
				mTvImageSize.setText(getString(R.string.size)+" "+ "0"+getResources().getString(R.string.unit_kb));	
				// The adapter and listener are attached last, once the list, item and screen size
				// are ready.
				setViewpagerListener(position);
			}
		}

	/**
	 * Returns the stored flag, which becomes true once the tutorial has been shown, so onResume
	 * shows it only while this is false. Also assigns mPreferences, which the writer below depends
	 * on.
	 */
	private boolean isShowDialogAgain(){
		mPreferences = getSharedPreferences(WALLPAPER_PREVIEW_INFO, MODE_PRIVATE);
		boolean ret = false;
		if (mPreferences != null) {
		    ret = mPreferences.getBoolean(WALLPAPER_PREVIEW_INFO, false);
		}
		return ret;
	}

	/**
	 * Shows the tutorial as a dialog that can't be cancelled by back or outside touches and
	 * records it at once, so later resumes skip it.
	 */
	private void showWallpaperTailorDialog() {
		final int WALLPAPERPREVIEW = 2;
		mWallpaperTailorTutorialDialog = new WallpaperTailorTutorialDialog(
		        this, R.style.wallpaper_remind_dialog, WALLPAPERPREVIEW, false);
		if (mWallpaperTailorTutorialDialog != null) {
		    mWallpaperTailorTutorialDialog.setCancelable(false);
		    mWallpaperTailorTutorialDialog.setCanceledOnTouchOutside(false);
		    mWallpaperTailorTutorialDialog.show();
		    setNotShowWallpaperTailorDialogAgain(true);
		}
	}

	private void setNotShowWallpaperTailorDialogAgain(boolean value) {
		if (mPreferences != null) {
		    SharedPreferences.Editor editor = mPreferences.edit();
		    editor.putBoolean(WALLPAPER_PREVIEW_INFO, value);
		    editor.commit();
		}
	}
		
		/**
		 * The starting page is set before the page change listener is registered, so the opening
		 * page's state comes from initData rather than from onPageSelected.
		 */
		private void setViewpagerListener(int position) {	
			//set viewpager adapter
			mOnlineWallpaperPreviewAdapter = new OnlineWallpaperPreviewAdapter(getApplicationContext(), OnlineWallpaperPreviewActivity.this, mOnlineHandler, mViewPager);
			mViewPager.setAdapter(mOnlineWallpaperPreviewAdapter);
			mViewPager.setCurrentItem(position);
			mViewPager.setOnPageChangeListener(
			new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int pageIndex) {
					// Uses getCurrentItem for the URL but pageIndex for the load-more and tag
					// checks; both refer to the newly selected page.
					int position = mViewPager.getCurrentItem();
					String currentUrl = WallpaperUtils.getCorrectPicUrl(OnlineWallpaperPreviewActivity.this ,mWallpaperUrlList.get(position),false).url;
					changeButtonStauts(currentUrl);
					newThreadTogetName(currentUrl);
					// Loads more when fewer than three pages lie ahead: with 20 wallpapers,
					// selecting index 18 gives 20 − 18 = 2 and triggers a request, while index 17
					// gives 3 and does not.
					if(mWallpaperUrlList.size()-pageIndex < 3 && mBLoadMore && !mBLoading){
						loadMoreData();				
					}
                    // Resets the slide listener's move state on the newly selected page, found by
                    // its position tag.
                    FrameLayout relativeLayout = (FrameLayout)mViewPager.findViewWithTag(pageIndex);
                    if(relativeLayout != null){
                         SlideImage slideImage = (SlideImage)relativeLayout.findViewById(R.id.local_translate_image);
                         if(slideImage != null){
                           SlideTouchListener slideTouchListener = slideImage.getListener();
                           if(slideTouchListener != null){
                               slideTouchListener.setBitmapMove(false);
                           }
                         }
                    }
				}
					
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {										
				}
					
				@Override
				public void onPageScrollStateChanged(int state) {
					// Any state other than idle counts as moving; the sensor listener pauses
					// panning while this is true so it doesn't act during a swipe.
					if(state == ViewPager.SCROLL_STATE_IDLE){
						mBViewPagerMoving = false;
					}else{
						mBViewPagerMoving = true;
					} 
				}						   
			});

		}
		
		/**
		 * Written by the page scroll state callback and read by the sensor listener.
		 */
		private boolean mBViewPagerMoving = false;
		
		/**
		 * Called from onResume; each call creates a new listener, and onPause unregisters the one
		 * last stored in mlsn.
		 */
		private void initSensor() {
			//Obtain a reference to a system service.
	    	 sensorMgr = (SensorManager)getSystemService(SENSOR_SERVICE);
			Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mlsn = new SensorEventListener(){   
				@Override
				public void onSensorChanged(SensorEvent e) {   
					if(!mBViewPagerMoving){
						// Readings are cast to int, so an x strictly between −1 and 1 becomes 0
						// and leaves the image still; any larger tilt scrolls 3 pixels per event
						// in the sign's direction, e.g. x = 2.7 becomes 2 and scrolls right by 3.
						x = (int) e.values[SensorManager.DATA_X];
						y = (int) e.values[SensorManager.DATA_Y];
						z = (int) e.values[SensorManager.DATA_Z];
							if (x != 0) {						
								FrameLayout relativeLayout = (FrameLayout) mViewPager
										.findViewWithTag(mViewPager.getCurrentItem());
								HorizontalScrollView hcv = null;
								if (relativeLayout != null ) {
						            hcv = (HorizontalScrollView)relativeLayout.findViewById(R.id.wallpaper_scrollview);
								}
								if (hcv != null ) {
	    							if (x > 0) {					
	    								hcv.scrollBy(3, 0);
	    							} else if (x < 0) {
	    								hcv.scrollBy(-3, 0);
	    							}
								}					
							}
					}
				   }
			        @Override
			        public void onAccuracyChanged(Sensor arg0,int accuracy) {
	
			        }   
				};   
			// SENSOR_DELAY_GAME delivers events at a high rate, so the 3-pixel steps repeat often
			// while the device stays tilted.
			sensorMgr.registerListener(mlsn,sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	private void loadMoreData() {
		// The adapter's current page count is used as the offset of the next batch in the remote
		// list.
		int startPos = mOnlineWallpaperPreviewAdapter.getCount();  
		String requestUrl = WallpaperUtils.getCorrectUrl(mOriginWallpaperType , mWallpaperType, startPos);
		mBLoading = true;
        GsonRequest<Background.BackgroundRequest> backgroundRequest = new GsonRequest<Background.BackgroundRequest>(requestUrl,
                Background.BackgroundRequest.class,
                null,
                new Response.Listener<Background.BackgroundRequest>() {
            @Override
            public void onResponse(Background.BackgroundRequest response) {
                mBLoading = false;
                // A null response or null wallpaper list only clears mBLoading; mBLoadMore stays
                // true, so the next page change near the end asks again.
                if(response != null && response.getWallpapers() != null){
                	// An empty batch shows the "no more" toast and stops further loading. The list
                	// and the adapter stay as they are.
                	if(response.getWallpapers().size() == 0){
                		mBLoadMore = false;
                    	 Toast.makeText(OnlineWallpaperPreviewActivity.this, R.string.comment_nomore, Toast.LENGTH_LONG)
                         .show();
                	}else{
                        // Each server item is converted to an AmsPic and appended; the adapter
                        // then receives the whole list and is told to refresh so the new pages
                        // become reachable.
                        for(int i = 0;i < response.getWallpapers().size();i++){
                            AmsPic item = BackgroundToAmsPicUtils.BgToAmsPic(response.getWallpapers().get(i));
                            mWallpaperUrlList.add(item);
                        }
                        if(mViewPager != null && mOnlineWallpaperPreviewAdapter != null) {
                        	mOnlineWallpaperPreviewAdapter.setWallpaperList(mWallpaperUrlList);
                        	mOnlineWallpaperPreviewAdapter.notifyDataSetChanged();
                        } 
                	}
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                	// Clearing the flag on error lets a later page change retry.
                	mBLoading = false;
                	 Toast.makeText(OnlineWallpaperPreviewActivity.this, R.string.loading_failed, Toast.LENGTH_LONG)
                     .show();
            }
        });
        RequestManager.addRequest(backgroundRequest,AppData.getInstance());
	}
	/**
	 * Opening the URL connection on a new thread reads its content length, which formatSize turns
	 * into text posted as SETWALLPAPERSIZE. The synchronized modifier only covers starting the
	 * thread, not the lookup. Errors are printed and no message is sent, so the previous size text
	 * stays.
	 */
	private synchronized void newThreadTogetName(final String url){
		  new Thread() {
	            @Override
	            public void run() {
	                super.run();
	                try {
	                	Log.i(TAG, "newThreadTogetName.url = "+url) ;
	    				String size = formatSize(new URL(url).openConnection()
	    						.getContentLength());
	    				Message message = mOnlineHandler.obtainMessage();
	    				message.what = SETWALLPAPERSIZE;	    						
	    				message.obj = size;
	    				mOnlineHandler.sendMessage(message);
	    			} catch (MalformedURLException e) {
	    				e.printStackTrace();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	            }
		    }.start();	
	}
	
	/**
	 * Negative sizes, such as the −1 getContentLength gives when the length is unknown, become 200
	 * × 1024 × 4 = 819200 bytes and show as 800.0 in the unit_kb unit. Otherwise the largest unit
	 * not above the size is used, e.g. 1536 → 1.5 KB and 3145728 → 3.0 MB; below 1024 the plain
	 * byte count is shown.
	 */
	private String formatSize(long size) {
        if (size < 0) {
            size = 200 * 1024 * 4;// change negative size
        }
        long kb = 1L * 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size < kb) {
            return String.format("%d bytes", size);
        } else if (size < mb) {
            return String.format("%.1f " + getResources().getString(R.string.unit_kb), (float) size / kb);
        } else if (size < gb) {
            return String.format("%.1f " + getResources().getString(R.string.unit_mb), (float) size / mb);
        } else {
            return String.format("%.1f " + getResources().getString(R.string.unit_gb), (float) size / gb);
        }
    }

	/**
	 * Handler target once a save finishes: switches mType to LOCAL and shows apply, delete and
	 * crop instead of download; without a menu, mType is left unchanged.
	 */
	private void setlocalwallbuttonenable() {
	    if (mMenu != null) {
	        mType = LOCAL;
	        MenuItem itemSet = mMenu.findItem(R.id.wall_preview_menu_apply);
	        itemSet.setVisible(true);
	        MenuItem itemDownload = mMenu.findItem(R.id.wall_preview_menu_download);
	        itemDownload.setVisible(false);
	        MenuItem itemDelete = mMenu.findItem(R.id.wall_preview_menu_delete);
	        itemDelete.setVisible(true);
	        MenuItem itemCut = mMenu.findItem(R.id.wall_preview_menu_cut);
	        itemCut.setVisible(true);

	    }
	}
	
	/**
	 * Only the existence of the local copy decides the mode: present means LOCAL, absent means
	 * ONILNE. Before the menu exists only mType changes, and onCreateOptionsMenu applies it later.
	 */
	private void changeButtonStauts(String url){
	    Log.i(TAG, "changeButtonStatus!!");
	    
		File lpathFile = new File(WallpaperUtils.getLocalPath(OnlineWallpaperPreviewActivity.this,url));
    	if(lpathFile.exists()){
    		mType = LOCAL;
    		if(mMenu != null ){
    		    MenuItem itemSet = mMenu.findItem(R.id.wall_preview_menu_apply);
                itemSet.setVisible(true);
                MenuItem itemDownload = mMenu.findItem(R.id.wall_preview_menu_download);
                itemDownload.setVisible(false);
                MenuItem itemDelete = mMenu.findItem(R.id.wall_preview_menu_delete);
                itemDelete.setVisible(true);
                MenuItem itemCut = mMenu.findItem(R.id.wall_preview_menu_cut);
                itemCut.setVisible(true);
    		}
    	}else {
    		mType = ONILNE;
    		if(mMenu != null ){
    		    MenuItem itemSet = mMenu.findItem(R.id.wall_preview_menu_apply);
    		    itemSet.setVisible(false);
                MenuItem itemDownload = mMenu.findItem(R.id.wall_preview_menu_download);
                itemDownload.setVisible(true);
                MenuItem itemDelete = mMenu.findItem(R.id.wall_preview_menu_delete);
                itemDelete.setVisible(false);
                MenuItem itemCut = mMenu.findItem(R.id.wall_preview_menu_cut);
                itemCut.setVisible(false);
    		}
    	}
			
	}
	/**
	 * Asks for confirmation, then deletes the file and its media store entry and returns the menu
	 * to the download state, restoring the title that clikSetButton changed while downloading. If
	 * the file is already gone, only a toast is shown and mType stays as it was.
	 */
	protected void deldialogonclik(final String mPath) {
		new AlertDialog.Builder(OnlineWallpaperPreviewActivity.this)
        .setMessage(R.string.delete_themeinfo_msg)
        .setCancelable(false)
        .setPositiveButton(R.string.wallpreview_del_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        File file = new File(mPath);
                        if(file.exists()){
                        	file.delete();
                        	MediaStoreHelper mMediaStoreHelper =  new MediaStoreHelper(OnlineWallpaperPreviewActivity.this);
                            mMediaStoreHelper.deleteFileInMediaStore(mPath);
            				if (mMenu != null) {
								MenuItem item = mMenu.findItem(R.id.wall_preview_menu_apply);
								item.setVisible(false);
								mMenu.findItem(R.id.wall_preview_menu_cut).setVisible(false);
								mMenu.findItem(R.id.wall_preview_menu_delete).setVisible(false);
								item = mMenu.findItem(R.id.wall_preview_menu_download);
								item.setVisible(true);
								item.setTitle(R.string.download);
        					}
            				mType = ONILNE; 
                        }else{
                        	Toast.makeText(OnlineWallpaperPreviewActivity.this, R.string.wallpreview_filenoexist, SHOW_TIME)
            				  .show();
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
    private void clikSetButton(){
        // Online mode downloads; any other value, null included, applies the local file.
        if ((mType != null && mType.equals(ONILNE))) {
            
            try {
                String sdpath =LocalUtils.getCorrectSdCardPath();
                // Without a storage path nothing is saved; the handler shows the no-storage toast.
                if(sdpath == null){
                    mOnlineHandler.sendEmptyMessage(NOSDCARD);
                }else {
                    // Marks this position as being saved before the save thread starts.
                    mSaveMap.put(mViewPager.getCurrentItem(),true);
                    if(mMenu != null){
                    	mMenu.findItem(R.id.wall_preview_menu_download).setTitle(R.string.ring_downloading);
                    }
                    int position = mViewPager.getCurrentItem();
                    String picUrl = getPreviewUrl(position);
                    // Only images served from the static resource host are reported to the
                    // download endpoint, using the item's picture ID.
                    if (
                            picUrl.startsWith(OnlineUtils.URL_OF_STATIC_RESOURCE_HOST)) {
                        String picID = String.valueOf(mWallpaperUrlList.get(position).getPicID());
                        recordWallpaperDownload(picID);
                        }
                    FrameLayout relativeLayout = (FrameLayout)mViewPager.findViewWithTag(position);
                    // The saved file is the bitmap already decoded for this page, not a new
                    // download, so it is written only when the page view exists and the adapter
                    // reports success for this position; otherwise nothing is saved and the menu
                    // title keeps the downloading text.
                    if(relativeLayout != null && mOnlineWallpaperPreviewAdapter.getmBClearBitmapSuccess(mViewPager.getCurrentItem())){
                      SlideImage slideImage = (SlideImage)mViewPager.findViewWithTag(mViewPager.getCurrentItem()).findViewById(R.id.local_translate_image);
                      Bitmap b = ((BitmapDrawable) slideImage.getDrawable()).getBitmap();
                      trackWallpaperDownload();
                      saveBitmapToFile(b ,WallpaperUtils.getLocalPath(OnlineWallpaperPreviewActivity.this ,getPreviewUrl(mViewPager.getCurrentItem())),mViewPager.getCurrentItem());
                    }
                }
                
            } catch (Exception e) {
                // Any failure here, such as a page whose drawable is not a bitmap, is printed and
                // the click does nothing more.
                e.printStackTrace();
            }
        } else {
        	// Ignored while a previous apply still shows its progress dialog.
        	if(!(mProgressDialog != null && mProgressDialog.isShowing())){
	            // Without the lockscreen wallpaper module the file is applied straight to the home
	            // screen; with it, the chooser dialog offers home, lock screen or both.
	            if(!isEnable()){
	                setDidloagShow();                      
	                applyWallpaper(WallpaperUtils.getLocalPath(OnlineWallpaperPreviewActivity.this ,getPreviewUrl(mViewPager.getCurrentItem())));   //set wallpaper and update launcher 
	            }else{
	            	if(!(mDialog != null && mDialog.isShowing())){
	            		 showDialog();
	            	}
	            }
        	}
        }
    }
    
	    /**
	     * Sends one analytics event with the mapped category name; nothing is sent when the
	     * activity was opened without a category name.
	     */
	    public void trackWallpaperDownload() {
            if (!TextUtils.isEmpty(mOnlieWallpaperCatName)) {
            	String name = WallpaperCategoryUtils.getOnlieWallpaperCatName(mOnlieWallpaperCatName);
            	Log.i("LenovoRowAnalysisTracker", "mOnlieWallpaperCatName is : " + name);
                ParamMap map = new ParamMap();
                map.put(1, "wallpaper_category", name);
                LenovoRowAnalysisTracker.trackEvents(
                        OnlineWallpaperPreviewActivity.this,
                        "ROW_APP",
                        "B10302",
                        map);
            }
        }

        /**
         * Posts the session ID and wallpaper ID to the download endpoint in OnlineUtils; both
         * listeners ignore the outcome, so a failure has no visible effect.
         */
        private void recordWallpaperDownload(String wpId) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sessionId", OnlineUtils.getSessionId(this));
            params.put("wpId", wpId);
            params.put("st", "");
    
            GsonRequest<ResponseStatus> advertisementRequest = new GsonRequest<ResponseStatus>(
                    OnlineUtils.URL_OF_DOWNLOAD_WALLPAPER, ResponseStatus.class,
                    null, new Response.Listener<ResponseStatus>() {
                        @Override
                        public void onResponse(ResponseStatus response) {

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }, params);
    
            RequestManager.addRequest(advertisementRequest, this);
        }
	
	/**
	 * The width is applied after show, once the dialog's window attributes are in place, so the
	 * chooser spans the display width and sits at the bottom.
	 */
	private void showDialog(){
		mDialog = new WallpaperSetDialog(this, R.style.wallpaper_dialog);
		Window win = mDialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialogWindowAnim);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		WindowManager windowManager = getWindowManager();
   	    Display display = windowManager.getDefaultDisplay();
   	    WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
   	    lp.width = display.getWidth(); //设置宽度
   	    mDialog.getWindow().setAttributes(lp);
		win.setWindowAnimations(R.style.dialogWindowAnim);		
		setListViewOnlick(mDialog.getListView());
	}
    /**
     * Returns exactly what Utils.isModuleEnable reports for the lockscreen wallpaper category; the
     * first check always passes.
     */
    public boolean isEnable() {
        boolean enable = true;
        if (enable) {
            enable = Utils.isModuleEnable(this, CATEGORY_LOCKSCREEN_WALLPAPER);
        }
        if (enable) {
            return true;
        } else {
            return false;
        }
    }
	/**
	 * Each choice first shows the progress dialog and closes the chooser. Row 0 sets the home
	 * wallpaper, row 1 the lock screen and row 2 both; in that case both worker threads post
	 * PROGRESSDISMISS, and the isShowing check keeps the second from dismissing again.
	 */
	private void setListViewOnlick(ListView listview){
		   listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					setDidloagShow();
					if (mDialog != null) {
						mDialog.dismiss();
					}

					switch (position) {
					case 0:
						applyWallpaper(WallpaperUtils.getLocalPath(OnlineWallpaperPreviewActivity.this ,getPreviewUrl(mViewPager.getCurrentItem())));
						break;
					case 1:
						setLockScreenWallpaper();
						break;
					case 2:
						applyWallpaper(WallpaperUtils.getLocalPath(OnlineWallpaperPreviewActivity.this ,getPreviewUrl(mViewPager.getCurrentItem())));
						setLockScreenWallpaper();
						break;
					default:
						break;
					}
				}
			});
	}
	
	/**
	 * Crops the bitmap shown on the current page into lock screen images on a worker thread. The
	 * exception path posts SETWALLPAPERFAILED and returns, but the finally block still posts
	 * PROGRESSDISMISS 100 ms later, so the dialog handling runs on every path.
	 */
	private void  setLockScreenWallpaper(){
		new Thread() {
			@Override
			public void run() {
				try {
					FrameLayout relativeLayout = (FrameLayout) mViewPager
							.findViewWithTag(mViewPager.getCurrentItem());
					SlideImage slideImage = null;
					Bitmap bitmap = null;
					HorizontalScrollView hcv = null;
					if (relativeLayout != null) {
						slideImage = (SlideImage) relativeLayout
								.findViewById(R.id.local_translate_image);
						bitmap = ((BitmapDrawable) slideImage.getDrawable()).getBitmap();
						hcv = (HorizontalScrollView)relativeLayout.findViewById(R.id.wallpaper_scrollview);
					}
					// If the page view or its bitmap is absent nothing is set, and only the
					// finally message follows.
					if ( bitmap != null) {
					    
				       // The navigation bar height is the full screen height minus the usable
				       // height, e.g. 1920 − 1794 = 126, so the crops also cover the area behind
				       // the bar.
				       int navigationBarHei = WallpaperUtils.getScreentHeight(OnlineWallpaperPreviewActivity.this) - mScreenHeight;
						SlideTouchListener slideTouchListener = slideImage.getListener();//get BitmapLeft
						if(mBHorizontal){
							// Landscape: one crop starts at the scroll offset, shifted up by half
							// the bar, and spans the screen width and the usable height plus the
							// bar; the other is the resized bitmap cropped to cutWidth by
							// cutHeight, with x and y splitting the leftover width and height
							// equally so the crop is centred.
							Bitmap horizontalBitmap = Bitmap.createBitmap(bitmap, hcv.getScrollX(), hcv.getScrollY()-navigationBarHei/2, mScreenWidth, mScreenHeight + navigationBarHei);
							int cutWidth = mScreenHeight + navigationBarHei;
			                int cutHeight = mScreenWidth;  
			                Bitmap bmp = WallpaperUtils.changeSize(bitmap,mScreenWidth + navigationBarHei,mScreenHeight + navigationBarHei);
			                int x = (bmp.getWidth() - cutWidth) / 2;  
			                int y = (bmp.getHeight() - cutHeight) / 2;  			
			                Bitmap bitmap2 = Bitmap.createBitmap(bmp, x, y, cutWidth, cutHeight);   //crop the bitmap
			                Log.d(TAG,"-(int)mLocalWallpaperPreviewAdapter.getBitmapLeft() = "+-(int)slideTouchListener.getBitmapLeft());
			                WallpaperUtils.setHorizontalLockScreenWallpaper(OnlineWallpaperPreviewActivity.this,horizontalBitmap);
							WallpaperUtils.setLockScreenWallpaper(OnlineWallpaperPreviewActivity.this,bitmap2);
						}else{
							// Portrait: the lock screen image is the strip visible at the current
							// horizontal scroll, as wide as the screen and as tall as the usable
							// height plus the bar.
							Bitmap bitmap2 = Bitmap.createBitmap(bitmap, hcv.getScrollX(), 0, mScreenWidth, mScreenHeight+navigationBarHei);
							Log.d(TAG,"-(int)bitmap2.getWidth() = "+bitmap2.getWidth()+"bitmap2.getHeight() = "+bitmap2.getHeight());
												
                            // Tablet builds also set a horizontal lock screen image: the bitmap is
                            // resized, and x and y centre a crop of cutWidth by cutHeight plus the
                            // bar.
                            if(AdapterUtils.isTabletProject()){
                                int cutWidth = mScreenHeight + navigationBarHei;
                                int cutHeight = mScreenWidth;  
                                Bitmap bmp = WallpaperUtils.changeSize(bitmap,mScreenHeight + navigationBarHei,mScreenWidth + navigationBarHei);
                                int x = (bmp.getWidth() - cutWidth) / 2;  
                                int y = (bmp.getHeight() - cutHeight) / 2;           
                                Bitmap horizontalBitmap = Bitmap.createBitmap(bmp, x, y, cutWidth, cutHeight+navigationBarHei);   //crop the bitmap
                                Log.d(TAG,"-(int)mLocalWallpaperPreviewAdapter.getBitmapLeft() = "+-(int)slideTouchListener.getBitmapLeft());
                                WallpaperUtils.setHorizontalLockScreenWallpaper(OnlineWallpaperPreviewActivity.this, horizontalBitmap);									
                            }
                            WallpaperUtils.setLockScreenWallpaper(OnlineWallpaperPreviewActivity.this, bitmap2);
						}							
					}
				} catch (Exception e) {
					mOnlineHandler.sendEmptyMessage(SETWALLPAPERFAILED);
				  return;
				} finally {
					mOnlineHandler.sendEmptyMessageDelayed(PROGRESSDISMISS, 100);
				}
			}

		}.start(); 
	}

	/**
	 * Creates a new progress dialog that can't be cancelled on each call and replaces the field,
	 * so PROGRESSDISMISS always acts on the latest one.
	 */
	private void setDidloagShow() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getResources().getString(R.string.wallperviewsetting));
		mProgressDialog.show();
	}
	/**
	 * True only for positions clikSetButton has marked; unmarked positions give false.
	 */
	public boolean getmBSaveBitmap(int position) {
		if(mSaveMap.containsKey(position)){
		    return (Boolean) mSaveMap.get(position);
		}else {
            return false;
        }
	}
	
	
	/**
	 * First broadcasts DESKACTION with the current page's local path, then streams sdPath into
	 * WallpaperManager on a worker thread; both callers here pass that same path. A missing file
	 * is only printed, other failures post SETWALLPAPERFAILED, and PROGRESSDISMISS is posted in
	 * every case.
	 */
	private void applyWallpaper(final String sdPath){
		Intent intent = new Intent();
		intent.setAction(DESKACTION);
		intent.putExtra("type",1);
		intent.putExtra("filename",WallpaperUtils.getLocalPath(OnlineWallpaperPreviewActivity.this ,getPreviewUrl(mViewPager.getCurrentItem())));
		intent.putExtra("iscut", false);
		sendBroadcast(intent);
		 new Thread("applyWallpaper") {
	            @Override
	            public void run() {
	                try {
	                    WallpaperManager manager = WallpaperManager.getInstance(OnlineWallpaperPreviewActivity.this);
	                    manager.setStream(new FileInputStream(sdPath));
	                } catch (FileNotFoundException e) {
	                    e.printStackTrace();
	                }catch (Exception e) {
	                    mOnlineHandler.sendEmptyMessage(SETWALLPAPERFAILED);
	                    e.printStackTrace();
	                } finally {
		                mOnlineHandler.sendEmptyMessageDelayed(PROGRESSDISMISS, 100);
				    }
	            }
		    }.start();  	
	   }

	/**
	 * Writes the bitmap as quality-100 JPEG on a worker thread; all errors are handled inside that
	 * thread, so the declared IOException never reaches the caller.
	 */
	public void saveBitmapToFile(final Bitmap bitmap,final String savePath,final int position) throws IOException {  
		   new Thread() {
			@Override
			public void run() {
                try  
                {  
                    // Locking on the bitmap keeps two saves of the same bitmap object from writing
                    // at the same time.
                    synchronized (bitmap)  
                    {  
                    	  String fileString;
                          // A path with no dot gets .jpg appended; the failure path applies the
                          // same rule so it removes the same file.
                          fileString = checkIfPicture(savePath);
                    	  File file = new File(fileString);                	
                          int end = fileString.lastIndexOf(File.separator);
                          String parentPath = fileString.substring(0, end);
                          File parentDir = new File(parentPath);
                          if (!parentDir.exists()) {
                              // Parent directories, everything before the last separator, are
                              // created when missing.
                              parentDir.mkdirs();
                          }
                          file.createNewFile();
                          FileOutputStream os = new FileOutputStream(file);
                          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);	
                          if(os != null){
                          os.flush();
                          os.close();
                          }
                          MediaStoreHelper mMediaStoreHelper = new MediaStoreHelper(getApplicationContext());
                          // The media scan uses savePath as given, and the message carries the
                          // position so the handler can ignore it if the user has moved to another
                          // page.
                          mMediaStoreHelper.scanPathforMediaStore(savePath);
          				  Message msg = mOnlineHandler.obtainMessage();
        				  msg.what = SETLOCALWALLBUTTONENABLE;
        				  msg.arg1 = position;
        				  mOnlineHandler.sendMessage(msg);
                    }  
                }  
                catch(Exception e)  
                {	
                	Log.i(TAG, "Exception .e = "+e);
                    e.printStackTrace();  
                    // On failure a toast is shown and any partly written file is deleted, so
                    // changeButtonStauts won't take it for a finished download.
                    mOnlineHandler.sendEmptyMessage(DOWNLOADFAILD);
                    String fileString;
                    fileString = checkIfPicture(savePath);
                    File file = new File(fileString); 
                    if(file.exists()){
                        file.delete();
                    }
                }
                     
			}
		 }.start();
       
    }  
	
	
	
	/**
	 * Replaces everything from the first occurrence of lastString with target: reName("a/b.tmp",
	 * ".tmp", ".jpg") renames the file to "a/b.jpg". If lastString is absent, indexOf gives −1 and
	 * substring throws; the rename result is not checked.
	 */
	public void reName(String mPath , String lastString , String target){
		File oldFile = new File(mPath);
		String newFileName = mPath.substring(0, mPath.indexOf(lastString)) + target;
		File newFile = new File(newFileName);
		oldFile.renameTo(newFile);
	}

	public static String getFileNameFromUrl(String httpUrl)   

	{  
	 String temp = httpUrl.toLowerCase();  
	 int index = temp.lastIndexOf('/');  
	 int httpLength = temp.length();  
	 if (index > 0 && index < httpLength - 1)  
	 {  
	 return temp.substring(index + 1, httpLength);  
	 }  
	 else   
	 {  
	 return null;  
	 }  
	} 	
	/**
	 * The dot test looks at the whole path, so a dot in any directory name also counts as an
	 * extension.
	 */
	private String checkIfPicture(String pathName) {
		     if(pathName.indexOf(".") == -1){   //if no picture type add jpg
		          pathName += ".jpg";
		     }
		     return pathName;
	}

	/**
	 * Frees the adapter's resources and nulls the pager, so handler cases that check mViewPager
	 * skip their work once the activity is gone.
	 */
	@Override
	protected void onDestroy() {

		if (mOnlineWallpaperPreviewAdapter != null) {
			mOnlineWallpaperPreviewAdapter.freeRes();
		}
		if (mViewPager != null) {
			mViewPager = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog = null;
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
		// Analytics shutdown runs after the base class teardown.
		AnalyticsTracker.getInstance().unInitialize(false);
	}
	

	/**
	 * The two callbacks form a toggle: each acts when the state matches and otherwise calls the
	 * other, so either call flips the action bar between hidden and shown after at most one
	 * delegation.
	 */
	@Override
	public void wallpreviewdisappear() {
		if(!mBIsPreviewIng){
			Log.d(TAG, "currentUrl = "+getPreviewUrl(mViewPager.getCurrentItem()));
			mActionBar.hide();
			mBIsPreviewIng = true;
		}else{
			wallpreviewappear();
		}

	}

	@Override
	public void wallpreviewappear() {
		if (mBIsPreviewIng) {
			Log.d(TAG, "currentUrl = " + getPreviewUrl(mViewPager.getCurrentItem()));
			mActionBar.show();
			mBIsPreviewIng = false;
		} else {
			wallpreviewdisappear();
		}
	}

	SensorEventListener mlsn;

	/**
	 * Registers a fresh accelerometer listener on each resume and shows the tutorial dialog until
	 * it has been shown once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initSensor();
		if(!isShowDialogAgain()){
			showWallpaperTailorDialog();
		}
	}

	/**
	 * Stops sensor events while paused, so no panning happens in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (sensorMgr != null && mlsn != null) {
			 sensorMgr.unregisterListener(mlsn);  
		}
	}
    /**
     * Builds the online item for one position from its preview URL and package name, plus an info
     * object with the author, name and the dimension values of both URL variants (flag false and
     * true). Returns null only when the list is null.
     */
    private WallPaperItem getCorrectWallpaperItem(int position) {
   
        WallPaperItem wallpaperItem = null;
        if(mWallpaperUrlList != null){
            AmsPic item = mWallpaperUrlList.get(position);
            final String url = WallpaperUtils.getCorrectPicUrl(this ,item,false).url;
            wallpaperItem = new WallPaperItem(ONILNE, url, null,item.getPackagename(), -1, "wallpaper");
            OnlineItemInfo info = new OnlineItemInfo(item.getAuthor(),WallpaperUtils.getCorrectPicUrl(this ,item,false).dimension, WallpaperUtils.getCorrectPicUrl(this ,item,true).dimension , item.getName());
            wallpaperItem.setOnlineItemInfo(info);
        }
         return wallpaperItem;
      }
	/**
	 * Scroller that ignores the duration it is given and uses mDuration for every scroll, so page
	 * animations take the same time whatever their distance; it starts at 1500 ms until
	 * setmDuration changes it.
	 */
	public class FixedSpeedScroller extends Scroller {	  
	    private int mDuration = 1500;  
	  
	    public FixedSpeedScroller(Context context) {  
	        super(context);  
	    }     
	  
	    public FixedSpeedScroller(Context context, Interpolator interpolator) {
	        super(context, interpolator);
	    }  
	  
	    @Override  
	    public void startScroll(int startX, int startY, int dx, int dy, int duration) {  

	        // Ignore received duration, use fixed one instead
	        super.startScroll(startX, startY, dx, dy, mDuration);  
	    }  
	  
	    @Override  
	    public void startScroll(int startX, int startY, int dx, int dy) {  
	        // Ignore received duration, use fixed one instead   
	        super.startScroll(startX, startY, dx, dy, mDuration);  
	    }

		public void setmDuration(int time) {
			mDuration = time;
			
		}

		public int getmDuration() {
			return mDuration;		
		}  
	
	}
    /**
     * Page transformer that shrinks and fades neighbouring pages; pages more than one page away
     * from centre are made invisible.
     */
    public class ViewPagerTransformer implements ViewPager.PageTransformer {
        
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;
        
        /**
         * Within one page of centre, scale = max(0.85, 1 − |position|) and alpha rises linearly
         * from 0.5 at scale 0.85 to 1 at scale 1. E.g. position 0.1 gives scale 0.9 and alpha 0.5
         * + (0.05 / 0.15) × 0.5 ≈ 0.67, and any |position| of 0.15 or more stays at 0.85 and 0.5.
         */
        @Override
        public void transformPage(View view, float position) {
           int pageWidth = view.getWidth();  
           int pageHeight = view.getHeight();  
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;

                // Shifts the scaled page back toward the centre: for a 1080 × 1920 page at
                // position 0.1, horzMargin = 54 and vertMargin = 96, so translationX = −54 + 48 =
                // −6; a page at −0.1 gets +6.
                if (position < 0)
                {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                }
                else
                {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                view.setAlpha(MIN_ALPHA +
                        (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * (1 - MIN_ALPHA)));

            } else {
               view.setAlpha(0);
            } 
        }
    }

}
