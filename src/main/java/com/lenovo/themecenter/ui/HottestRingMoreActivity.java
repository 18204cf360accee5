/*
 * Shows a paged list of online ringtones from a ring-list web request, lets the user preview them
 * through MyMediaPlayerService, and switches sort order from an action-bar popup. onCreate builds
 * the list and its footer, then startFirstDataLoading fetches page one. Scrolling to the last row
 * calls startDataLoading for further 21-item pages, which are appended to mRingInfos and to the
 * adapter. Row taps go through the item listener, which sends play or stop intents to the service
 * and starts the row's reveal animation; for remote rings, mHandler finishes that work on
 * MSG_PREPARED. The sort choice sets both the action-bar title and the orderType request
 * parameter.
 */
package com.lenovo.themecenter.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.list.ThemeListContainer;
import com.lenovo.themecenter.ui.list.ring.MediaUtil;
import com.lenovo.themecenter.ui.list.ring.MusicControler;
import com.lenovo.themecenter.ui.list.ring.MyMediaPlayerService;
import com.lenovo.themecenter.ui.model.RingList;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.wallpaper.MySimpleAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements MusicControler by turning play and stop requests into startService intents for
 * MyMediaPlayerService. The playback state that the UI sees is kept in mLastPlayingPath,
 * mLastPlayingPosition and mBPlayPicture.
 */
public class HottestRingMoreActivity extends Activity implements MusicControler{

	/**
	 * Intent extra read in onCreate to choose the initial sort; when it is absent, the sort
	 * defaults to 1.
	 */
	public static final String INTENT_FICATION = "Classification";
	public static final String INTENT_EXTRA = "ring_list";
	
	private String TAG = HottestRingMoreActivity.class.getSimpleName();
	private boolean DBG = true;
	private ListView mRingMoreListView;
	/**
	 * Tag set on the footer container so the item click listener can tell the footer row from ring
	 * rows.
	 */
	private String footerParentTag = "footerParent";
	private View mEntireView;
	private RelativeLayout mFooter;
	private RelativeLayout footerParent;
	private LinearLayout mNetLoadingView;

	/**
	 * Codes for switchContent: 0 shows the list, 1 the loading view, 2 the failure view.
	 */
	private static final Integer SHOW_GRID = 0;
	private static final Integer SHOW_LOADING = 1;
	private static final Integer SHOW_FAIL = 2;
	/**
	 * Number of pages loaded so far. startDataLoading derives the next 1-based start index from
	 * it, and each successful response increments it.
	 */
	private int mCurrentPage = 0;
    private ArrayList<RingList.RingItem> mRingInfos = new ArrayList<RingList.RingItem>();
	/**
	 * Set while a load-more request or the end-of-list footer is showing; the scroll listener
	 * starts no new request while it is true.
	 */
	private boolean mIsLoadingMore = false;
    /**
     * True when the last response reported endPage equal to 0; scrolling to the end then shows the
     * footer without a spinner instead of requesting.
     */
    private boolean mIsEndPage = false;
    private int mCurrentSortChoice = 1;
    /**
     * Set for the duration of startFirstDataLoading, so retries from the failure view and sort
     * changes are ignored until it answers.
     */
    private boolean isInLoading = false;
	/**
	 * Page size; it matches the count of 21 sent with every request.
	 */
	private final int mOnePageNum = 21;
	/**
	 * Minimum number of loaded items before scrolling to the end may request another page.
	 */
	private int mNumOfRequest = 8;
	/**
	 * Handler message codes; MSG_PREPARED and RING_DATASETCHANGED are public so code holding
	 * mHandler can post them.
	 */
	public static final int MSG_PREPARED = 0;
	private static final int MSG_REFRESH_DATA = 1;
	public static final int RING_DATASETCHANGED = 2;
	/**
	 * True while a ring started from this list is meant to be playing; MSG_PREPARED starts the row
	 * animation only while it is set.
	 */
	private boolean mBPlayPicture = false;
	private boolean mBIsScrolling = false;
	private HottestRingMoreAdapter mHottestRingMoreAdapter;
	private ImageView mShowCustom;
	private ActionBar mActionBar;
	private TextView mActionBarTitle;

	private Button mNetworkSettingButton;
	private FrameLayout mNetworkFailView;
	/**
	 * Adapter position of the last tapped row, or -1 for none; used to find the row whose
	 * animation must be reversed.
	 */
	private int mLastPlayingPosition = -1;
	private String mLastPlayingPath = null;
	private ImageView mExit;
	private View mSortView;
	private RelativeLayout mSortBtn;
	private TextView mDivideLine;
	private TextView mLocal;
	private BroadcastReceiver mReceiver;
	private View mOnItemClickView;
	private PopupWindow mPopupWindow;
	private ListView mPopListview;
	private MySimpleAdapter mySimpleAdapter;

	private ProgressBar mProgressBar;

	private AudioManager mAudioManager;

	/**
	 * Row reveal animations: the slides move 100 pixels in from the right and back out, and the
	 * fades run between transparent and opaque. Durations and interpolators are set in
	 * initAnimation.
	 */
	TranslateAnimation mTranslateAnimationEnter = new TranslateAnimation(100f, 0f, 0f, 0f);
	TranslateAnimation mTranslateAnimationOut = new TranslateAnimation(0f, 100f, 0f, 0f);
	AlphaAnimation mAlphaAnimationEnter = new AlphaAnimation(0.0f, 1.0f);
	AlphaAnimation mAlphaAnimationOut = new AlphaAnimation(1.0f, 0);
	/**
	 * Whether the last tapped ring was found on the device. Local rings animate at once; remote
	 * ones wait for MSG_PREPARED.
	 */
	private boolean isLocalMusic = false;
	private LinearLayout mfooterloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both layouts are inflated without a parent. The footer is wrapped in footerParent so the
		// wrapper can carry the footer tag.
		mEntireView = LayoutInflater.from(this).inflate(R.layout.discovery_hottest_ring_more_layout, null);
		mFooter = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.ring_listview_footer, null);
		mfooterloading = (LinearLayout) mFooter.findViewById(R.id.footer_loading);
		footerParent = new RelativeLayout(this);
		footerParent.addView(mFooter);
		setContentView(mEntireView);

		Intent intent = getIntent();
		mCurrentSortChoice = intent.getIntExtra(INTENT_FICATION, 1);

		initViews();

		// Restores the page count and items only when onSaveInstanceState recorded a non-empty
		// list. startFirstDataLoading below still reloads page one and, on success, replaces these
		// items.
		if(savedInstanceState != null && savedInstanceState.getBoolean("alreadyLoad")){
			mCurrentPage = savedInstanceState.getInt("page");
			mRingInfos = (ArrayList<RingList.RingItem>)savedInstanceState.getSerializable("mThemeInfos");
		}
		mHottestRingMoreAdapter = new HottestRingMoreAdapter(mRingInfos,HottestRingMoreActivity.this, this);
		footerParent.setTag(footerParentTag);
		// The footer is added before setAdapter, which older ListView versions require for a
		// footer to appear.
		mRingMoreListView.addFooterView(footerParent);
		mRingMoreListView.setAdapter(mHottestRingMoreAdapter);
		mHottestRingMoreAdapter.setHandler(mHandler);

		// The loading view covers the list until the first page answers.
		switchContent(SHOW_LOADING);
		startFirstDataLoading();

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// The receiver and the adapter's progress observer registered here are released again in
		// onPause, so each resume creates and registers a fresh receiver.
		MyMediaPlayerService.setHandler(mHandler);
		mReceiver = new RingOnlineChangeReceiver();
		registerReceiver();
		mHottestRingMoreAdapter.registerProgressObserver();
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		mHottestRingMoreAdapter.notifyDataSetChanged();
		super.onResume();


	}

	@Override
	public void onPause() {
		// Leaving the screen stops preview playback and closes any open ring dialog before
		// releasing the receiver and observer registered in onResume.
		stopMusic(7);
		isDialogshowing();
		unRegisterReceiver();
		mHottestRingMoreAdapter.unRegisterProgressObserver();
		super.onPause();
	}
	/**
	 * Dismisses the adapter's ring dialog only when the dialog exists and is showing.
	 */
	private void isDialogshowing() {
		if(null != mHottestRingMoreAdapter){
			if(null != mHottestRingMoreAdapter.getmRingDialog()){
				if(mHottestRingMoreAdapter.getmRingDialog().isShowing()){
					mHottestRingMoreAdapter.getmRingDialog().dismiss();
				}
			}
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only a non-empty list is saved. With alreadyLoad false, onCreate skips restoring and
		// starts from an empty list.
		if(mRingInfos.size()!=0){
			outState.putBoolean("alreadyLoad", true);
			outState.putInt("page", mCurrentPage);
			outState.putSerializable("mThemeInfos", mRingInfos);
		}else{
			outState.putBoolean("alreadyLoad", false);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Handles the playback and data-change messages on the thread that created the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){

			// Remote audio is ready: the spinner shown by the click listener is hidden and the
			// tapped row's reveal animation starts. Local rings skip this because their animation
			// started on the tap.
			case MSG_PREPARED:
				Log.i(TAG, "MSG_PREPARED");
				if(mBPlayPicture && !isLocalMusic){  
					if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE){
						mProgressBar.setVisibility(View.GONE);
					}
					startPlayingAnimation(mOnItemClickView);
				}			
				break;
			case MSG_REFRESH_DATA:
				break;
			// Clears the playing flag and, through dataSetChange, the adapter's playing item, then
			// reloads the default ringtone.
			case RING_DATASETCHANGED:
				mBPlayPicture = false;
				dataSetChange();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Decides on each tap whether to start a new ring, stop the current one or restart it.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		 public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			// Each row view is expected to carry a tag, since toString is called on it.
			String tag = view.getTag().toString();
			// the footer row is not a ring item
			if (tag.equals(footerParentTag)){
				Log.i(TAG, "onClick ~~~FooterView~~~");
				return ;
			}

			// Audio focus is requested on every ring tap; losing or regaining focus clears the
			// playing state through mAudioFocusListener.
			mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
			mProgressBar=(ProgressBar)view.findViewById(R.id.ring_loading_progressBar);
			String path;
			mOnItemClickView = view;
			RingList.RingItem music = mRingInfos.get(position);
			// A ring already on the device (same name and size) plays from its local path;
			// otherwise its location is turned into a remote URL.
			if (MediaUtil.isInLocalMusic(music.name, music.size)){
				path = MediaUtil.getLocalPath(music.name);
				isLocalMusic = true;
			}else{
				path = MediaUtil.getImageUrlWithNoCompress(music.location);
				isLocalMusic = false;
			}
			// Worked case: tapping row 3 while row 1 plays gives a new path, so row 1's animation
			// is reversed and row 3 starts. Tapping row 3 again while it plays takes the else
			// branch and stops it.
			if(!path.equals(mLastPlayingPath)){

				mBPlayPicture = false;
				mLastPlayingPath = path;
				stopPlayingAnimation(parent, mLastPlayingPosition);
				if (isLocalMusic){				
					startPlayingAnimation(view);
				}else{
					// A remote ring shows the row spinner now; its animation follows on
					// MSG_PREPARED.
					mProgressBar.setVisibility(isLocalMusic?View.GONE:View.VISIBLE);
				}
				playMusic(path, 5);				
				mBPlayPicture = true;
			}else{
				// Same ring tapped after it stopped: it is played again, as on a first tap.
				if(mBPlayPicture){
					stopPlayingAnimation(parent, mLastPlayingPosition);
					stopMusic(7);
					mBPlayPicture = false;
					// A null path tells the adapter below that nothing is playing.
					path = null;
				}else{
					if (isLocalMusic){			
						startPlayingAnimation(view);
					}else{
						mProgressBar.setVisibility(isLocalMusic?View.GONE:View.VISIBLE);
					}
					playMusic(path, 5);
					mBPlayPicture = true;
				}
			}
			mLastPlayingPosition = position;
			// The adapter gets the current path and position after every tap, including the stop
			// case.
			mHottestRingMoreAdapter.setPlayingItem(path, position);
			Log.i(TAG, "~~~path = " + path);
			Log.i(TAG, "~~~isLocalMusic = " + isLocalMusic);
			Log.i(TAG, "~~~mBPlayPicture = " + mBPlayPicture);
			Log.i(TAG, "~~~mLastPlayingPath = " + mLastPlayingPath);
		}
	};

	/**
	 * Every focus change listed here, including regaining focus, clears the playing flag and the
	 * adapter's playing item, so the rows redraw as idle.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener=new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.i(TAG, "local onAudioFocusChange" + focusChange);
			switch(focusChange){
			case AudioManager.AUDIOFOCUS_LOSS:
				mBPlayPicture=false;
				mHottestRingMoreAdapter.setPlayingItem(null, -1);
				mHottestRingMoreAdapter.notifyDataSetChanged();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				mBPlayPicture=false;
				mHottestRingMoreAdapter.setPlayingItem(null, -1);
				mHottestRingMoreAdapter.notifyDataSetChanged();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				mBPlayPicture=false;
				mHottestRingMoreAdapter.setPlayingItem(null, -1);
				mHottestRingMoreAdapter.notifyDataSetChanged();
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				mBPlayPicture=false;
				mHottestRingMoreAdapter.setPlayingItem(null, -1);
				mHottestRingMoreAdapter.notifyDataSetChanged();
				break;

			}
		}
	};


	/**
	 * Reverses the reveal animation on the row at an adapter position if that row is on screen.
	 * The position is turned into a child index relative to the first visible row: position 10
	 * with first visible 7 gives child 3. Nothing happens for -1, for an off-screen row, or while
	 * mBIsScrolling is set.
	 */
	protected void stopPlayingAnimation(AdapterView<?> parent, int position) {
		int positions=position-mRingMoreListView.getFirstVisiblePosition();
		boolean isVisible=(position >= mRingMoreListView.getFirstVisiblePosition())&& (position <= mRingMoreListView.getLastVisiblePosition());
		if (!mBIsScrolling && parent != null && position != -1&&isVisible) {
			View view = parent.getChildAt(positions);
			RelativeLayout AlphaAnim = (RelativeLayout)view.findViewById(R.id.set_delete_layout);
			FrameLayout TranslateAnim = (FrameLayout)view.findViewById(R.id.ring_set_delete_anim);
			ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.ring_loading_progressBar);
			if (progressBar != null && progressBar.getVisibility() != View.GONE){
				progressBar.setVisibility(View.GONE);
			}
			// Animates out only while the slide panel is still visible, so a row that is already
			// hidden is not animated again.
			if (AlphaAnim != null && TranslateAnim != null && TranslateAnim.getVisibility() != View.GONE){ 
				TranslateAnim.startAnimation(mTranslateAnimationOut);
				TranslateAnim.setVisibility(View.GONE);
				AlphaAnim.startAnimation(mAlphaAnimationOut);
				AlphaAnim.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Cancels any running enter animations first, since both enter animation objects are shared by
	 * all rows. It then shows and animates the tapped row's panels.
	 */
	private void startPlayingAnimation(View view) {
		if (mTranslateAnimationEnter != null&&mAlphaAnimationEnter != null) {
			mAlphaAnimationEnter.cancel();
			mTranslateAnimationEnter.cancel();
		}
		if (view != null && mTranslateAnimationEnter != null) {
			LinearLayout ring_function = (LinearLayout)view.findViewById(R.id.ring_function);
			RelativeLayout AlphaAnim = (RelativeLayout)view.findViewById(R.id.set_delete_layout);
			FrameLayout TranslateAnim = (FrameLayout)view.findViewById(R.id.ring_set_delete_anim);
			AlphaAnim.setVisibility(View.VISIBLE);
			AlphaAnim.startAnimation(mAlphaAnimationEnter);
			TranslateAnim.setVisibility(View.VISIBLE);
			TranslateAnim.startAnimation(mTranslateAnimationEnter);
			ring_function.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		freeRes();	
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mReceiver);
		// Abandons the audio focus requested by the item listener before the activity goes away.
		if(mAudioManager != null && mAudioFocusListener != null)
			mAudioManager.abandonAudioFocus(mAudioFocusListener);
		super.onDestroy();
	}
	/**
	 * Drops the references to views and the action bar; the views themselves are not changed.
	 */
	private void freeRes(){
		if(mRingMoreListView!=null){
			mRingMoreListView=null;
		}
		if(mEntireView!=null){
			mEntireView=null;
		}
		if(mShowCustom!=null){
			mShowCustom=null;
		}
		if(mActionBar!=null){
			mActionBar=null;
		}
	}

    /**
     * Handles the ring.download.finish broadcast registered in registerReceiver. Only an isFinish
     * extra of true redraws the list.
     */
    public class RingOnlineChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	if (null == intent) {
        		return;
        	}
        	String action = intent.getAction();
			Log.d(TAG, "received : " + action);
        	if (null != action && action.equals("ring.download.finish")) {
        		Bundle bundleAnimUse = intent.getExtras();
        		if (null != bundleAnimUse) {
        			Boolean theme_change_result = bundleAnimUse.getBoolean("isFinish", false);
        			if(theme_change_result){
        				refreshData();
        			}
        		}
        	}
        }
    }

	/**
	 * Finds the views in mEntireView and wires the retry, Wi-Fi settings and load-more scrolling.
	 * It then sets up the action bar, the animations and a hidden footer.
	 */
	private void initViews() {

		mRingMoreListView = (ListView) mEntireView.findViewById(R.id.discovery_hottest_ring_more);


		mNetLoadingView = (LinearLayout)mEntireView.findViewById(R.id.net_loading_content);
		mNetworkFailView = (FrameLayout)mEntireView.findViewById(R.id.net_error_content);
		// The failure view takes clicks only after a first load fails. A click retries unless a
		// first load is still running.
		mNetworkFailView.setClickable(false);
		mNetworkFailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isInLoading){
		    		switchContent(SHOW_LOADING);
		    		mNetworkFailView.setClickable(false);
		    		startFirstDataLoading();
		    	}				
			}
		});

		mNetworkSettingButton = (Button)mEntireView.findViewById(R.id.error_button);
		mNetworkSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View arg0) {
            	// Opens the Wi-Fi settings screen in a new task.
            	Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(i);
			}
		});

		mRingMoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;

            @Override
			public void onScrollStateChanged(AbsListView v, int state) {
            	if (mNumOfRequest <= mRingInfos.size()){
            	}
            	
				// Loading more needs four things: at least mNumOfRequest items, the list at rest,
				// the last ring row visible and no footer already shown. On the end page the
				// footer appears without a spinner and mIsLoadingMore stays set, so no later
				// scroll requests again.
				if (mNumOfRequest <= mRingInfos.size() && state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mNumOfRequest <= mRingInfos.size() && lastItemIndex == mRingInfos.size() - 1 && !mIsLoadingMore) {
                            if (mIsEndPage) {
                                turnOnFooterProgressBarEnd();
                            } else {
                    turnOnFooterProgressBar();
					startDataLoading();
                            }
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// visibleItemCount includes the footer row when it is on screen, so subtracting
				// one more gives the last visible ring. Example: first 12 with 10 rows visible (9
				// rings plus the footer) gives 20, which equals size - 1 for 21 items.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}

		});
		mRingMoreListView.setOnItemClickListener(mOnItemClickListener);
		initActionBar();
        // init animation
        initAnimation();
		turnOffFooterProgressBar();
	}
	/**
	 * The slides take 400 ms, with an overshoot on entry and an anticipate on exit; the fades take
	 * 250 ms.
	 */
	private void initAnimation(){
		mTranslateAnimationEnter.setDuration(400);
		mTranslateAnimationOut.setDuration(400);
		mAlphaAnimationEnter.setDuration(250);
		mAlphaAnimationOut.setDuration(250);
		mTranslateAnimationEnter.setInterpolator(AnimationUtils.loadInterpolator(this,android.R.anim.overshoot_interpolator));
		mTranslateAnimationOut.setInterpolator(AnimationUtils.loadInterpolator(this,android.R.anim.anticipate_interpolator));
	}

	/**
	 * Replaces the standard action bar with a custom view holding the exit button, the sort title
	 * button and a link to local rings.
	 */
	private void initActionBar(){
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.list_main_actionbar);
		View view = mActionBar.getCustomView();
		mShowCustom = (ImageView)view.findViewById(R.id.showcustom);
		mActionBarTitle = (TextView)view.findViewById(R.id.new_home_normal_title);
	    mActionBarTitle.setVisibility(View.VISIBLE);
		String title=titleChange();
		mActionBarTitle.setText(title);
		mExit = (ImageView)view.findViewById(R.id.exit_view);
		mExit.setClickable(true);
		mExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
			    finish();
			}
		});
		mShowCustom.setVisibility(View.GONE);
		mExit.setVisibility(View.VISIBLE);
		mSortView = view.findViewById(R.id.more_hottest_sort);
		mSortView.setVisibility(View.VISIBLE);
		mSortBtn = (RelativeLayout)view.findViewById(R.id.new_home_normal_title_btn);
		mSortBtn.setVisibility(View.VISIBLE);
		
		mSortBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initPopwindowSort();
			}
		});
		mDivideLine = (TextView)view.findViewById(R.id.more_hottest_divide_line);
		mDivideLine.setVisibility(View.VISIBLE);
		mLocal = (TextView)view.findViewById(R.id.more_hottest_local);
		mLocal.setVisibility(View.VISIBLE);
		mLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the local ring list in ThemeListContainer.
				Intent intent = new Intent(HottestRingMoreActivity.this,ThemeListContainer.class);
				intent.putExtra("category_key", 14);
				startActivity(intent);
			}
		});

	}
	/**
	 * Forwards the changed-data extra to mHandler as MSG_REFRESH_DATA.
	 */
	public class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Serializable data = intent.getSerializableExtra("extra_changed_data");
			Message msg = Message.obtain(mHandler);
			msg.what = MSG_REFRESH_DATA;
			msg.obj = data;
			msg.sendToTarget();
		}
	}
	/**
	 * Sort choice 1 gives the newest title; any other value, including 0, gives the hottest title.
	 */
	private String titleChange(){
		String title;
		if(mCurrentSortChoice==1){
			title = getResources().getString(R.string.ring_home_newest);
		}else{
			title = getResources().getString(R.string.ring_home_hottest);
		}
		return title;
	}
	/**
	 * Builds a new popup each time the sort button is tapped. Entry 0 is hottest and entry 1 is
	 * newest, so the tapped position is stored directly as mCurrentSortChoice.
	 */
	public void initPopwindowSort() {
		final String[] strings;
		View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
	                R.layout.wallpaper_pop_listview, null);
		mPopListview = (ListView)layout.findViewById(R.id.wallpaper_pop_listview);
		strings = new String[]{getResources().getString(R.string.popsort_hottest)
				,getResources().getString(R.string.popsort_newest)
		};
		ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<strings.length;i++){
			   HashMap<String, Object> map = new HashMap<String, Object>();
		   	   map.put("image", R.drawable.pop_type_sel);
		       map.put("text", strings[i]);
		       listItem.add(map);
		}
		mySimpleAdapter = new MySimpleAdapter(this,listItem,R.layout.wallpaper_pop_listview_item,new String[]{"image","text"},new int[]{R.id.wallpaper_pop_ItemImage,R.id.wallpaper_pop_ItemTitle},mCurrentSortChoice);
		mPopListview.setAdapter(mySimpleAdapter);
		mPopupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_dropdown_panel_holo_light));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAsDropDown(mSortBtn);
		mPopListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Choosing a different sort while no first load is running resets to page one,
				// retitles the bar and stops playback. The popup closes in either case.
				if (!isInLoading && mCurrentSortChoice != position) {
					mCurrentSortChoice = position;
					switchContent(SHOW_LOADING);
					startFirstDataLoading();	
				    String title=titleChange();
					mActionBarTitle.setText(title);
					stopMusic(7);
				}
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Marks a load as running and shows the footer with its spinner.
	 */
	private void turnOnFooterProgressBar(){
		mIsLoadingMore = true;
		if (mFooter != null){
			mFooter.setVisibility(View.VISIBLE);
			if (mfooterloading != null && mfooterloading.getVisibility() !=View.VISIBLE)
				mfooterloading.setVisibility(View.VISIBLE);
		}
	}

    private void turnOnFooterProgressBarEnd() {
        mIsLoadingMore = true;
        if (mFooter != null){
            mFooter.setVisibility(View.VISIBLE);
            if (mfooterloading != null && mfooterloading.getVisibility() !=View.GONE)
                mfooterloading.setVisibility(View.GONE);
        }
    }

	/**
	 * Hides the footer but leaves its spinner visible, so the next turnOnFooterProgressBar only
	 * has to show the footer.
	 */
	private void turnOffFooterProgressBar(){
		mIsLoadingMore = false;
		if (mFooter != null){
			mFooter.setVisibility(View.GONE);
			if(mfooterloading != null){
				mfooterloading.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Estimates how many items fill two screens. Screen width divided by item width gives the
	 * columns, and screen height divided by item height, doubled, gives the rows. Example:
	 * 1080/360 = 3 columns and 1920/480 = 4 rows, doubled to 8, give 24.
	 */
	public void caculateNumOfReqest(){

		int columnWidth = getResources().getDimensionPixelSize(R.dimen.discovery_font_image_width);
		int picHeight = getResources().getDimensionPixelSize(R.dimen.discovery_font_image_height);

		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth  = display.getWidth();
		int screenHeight = display.getHeight();
		int numOfColumn = screenWidth/columnWidth;
		int numOfRow = screenHeight/picHeight;
		numOfRow = 2 * numOfRow;
		mNumOfRequest = numOfColumn * numOfRow;
	}

	/**
	 * Shows exactly one of the loading view, the failure view and the list; unknown codes fall
	 * back to the failure view. Does nothing before initViews has found the views.
	 */
	private void switchContent(Integer choice){
		if (mNetLoadingView == null || mNetworkFailView == null || mRingMoreListView == null) return;
		switch (choice) {
		case 0:
			mNetLoadingView.setVisibility(View.GONE);
			mNetworkFailView.setVisibility(View.GONE);
			mRingMoreListView.setVisibility(View.VISIBLE);

			break;
		case 1:
			mNetLoadingView.setVisibility(View.VISIBLE);
			mNetworkFailView.setVisibility(View.GONE);
			mRingMoreListView.setVisibility(View.GONE);
			break;
		case 2:
			mNetLoadingView.setVisibility(View.GONE);
			mNetworkFailView.setVisibility(View.VISIBLE);
			mRingMoreListView.setVisibility(View.GONE);
			break;
		default:
			mNetLoadingView.setVisibility(View.GONE);
			mNetworkFailView.setVisibility(View.VISIBLE);
			mRingMoreListView.setVisibility(View.GONE);
			break;
		}

	}
    /**
     * Maps the sort choice to the orderType parameter: 1 gives "1", while 0 and any other value
     * give "3".
     */
    public String parseSortType() {
        return (mCurrentSortChoice == 0) ? "3" :
            (mCurrentSortChoice == 1) ? "1" : "3";

    }
    /**
     * Requests the page after the ones already loaded and appends it.
     */
    private void startDataLoading(){
		Map<String, String> params = new RequestParams();

        // 1-based start position of the next page
        int startPos = mCurrentPage * Integer.valueOf("21") + 1;
        params.put("sessionId",
            OnlineUtils.getSessionId(HottestRingMoreActivity.this));
        params.put("si", String.valueOf(startPos));
        params.put("count", "21");
		params.put("st", AppData.getInstance().getSt());
		params.put("orderType", parseSortType());
        GsonRequest<RingList> request = new GsonRequest<RingList>(
                ConstValue.REQUEST_RING_LIST,
                RingList.class,
                null,
                new Response.Listener<RingList>() {
	            public void onResponse(RingList response) {
                    // An endPage of 0 marks the last page.
                    mIsEndPage = (response.endPage == 0) ? true : false;
                    // An empty page shows a toast unless still on the first page; either way the
                    // footer goes away.
                    if (response.count <= 0) {
                        if(mCurrentPage !=0){                          
                        Toast.makeText(HottestRingMoreActivity.this,
                        R.string.title_nomorecontent,
                        Toast.LENGTH_SHORT).show(); }
                        turnOffFooterProgressBar();                       
                    } else {
                        turnOffFooterProgressBar();
	                    // Items are appended both to mRingInfos, which item clicks index into, and
	                    // to the adapter through parseRingList.
	                    mRingInfos.addAll(response.ringList);
	                    mHottestRingMoreAdapter.parseRingList(response.ringList);
	                    mHottestRingMoreAdapter.notifyDataSetChanged();                        
                        mCurrentPage++;
                    }
	            }
	        }, new Response.ErrorListener() {
	            // On failure the footer is hidden and mIsLoadingMore is cleared, so the next
	            // scroll to the end tries again.
	            public void onErrorResponse(VolleyError error) {
	                Toast.makeText(HottestRingMoreActivity.this,
	                    R.string.loading_failed, Toast.LENGTH_SHORT).show();
	                turnOffFooterProgressBar();
				    mHottestRingMoreAdapter.notifyDataSetChanged();
	            }
	        }, params);
		 RequestManager.addRequest(request, this);
	
    }

	/**
	 * Loads page one for the current sort; it is used at start, on retry and after a sort change.
	 * mCurrentPage is reset before the request, and isInLoading stays set until a response or an
	 * error arrives.
	 */
	private void startFirstDataLoading(){

		Map<String, String> params = new RequestParams();

        mCurrentPage = 0;
        int startPos = 1;
        isInLoading = true;

        params.put("sessionId",
            OnlineUtils.getSessionId(HottestRingMoreActivity.this));
        params.put("si", String.valueOf(startPos));
        params.put("count", "21");
		params.put("st", AppData.getInstance().getSt());
		params.put("orderType", parseSortType());


        GsonRequest<RingList> request = new GsonRequest<RingList>(
                ConstValue.REQUEST_RING_LIST,
                RingList.class,
                null,
                new Response.Listener<RingList>() {
	            public void onResponse(RingList response) {
                    isInLoading = false;
                    mIsEndPage = (response.endPage == 0) ? true : false;
                    // With no results, the failure view is shown only if nothing is loaded yet;
                    // otherwise the existing list stays.
                    if (response.count <= 0) {
                        Toast.makeText(HottestRingMoreActivity.this,
                            R.string.title_nomorecontent, Toast.LENGTH_SHORT).show();
                        if (mRingInfos.isEmpty()) {
                            switchContent(SHOW_FAIL);
                            mNetworkFailView.setClickable(true);
                        } else {
                            switchContent(SHOW_GRID);
                        }
                    } else {
                    	// A non-empty first page replaces all items, which discards any restored
                    	// list or list from an earlier sort.
                    	mRingInfos.clear();
	                    turnOffFooterProgressBar();
	                    mRingInfos.addAll(response.ringList);
	                    mHottestRingMoreAdapter.reLoadRingList(response.ringList);
	                    mHottestRingMoreAdapter.notifyDataSetChanged();
                        mCurrentPage++;
                        switchContent(SHOW_GRID);
                    }
	            }
	        }, new Response.ErrorListener() {
	            public void onErrorResponse(VolleyError error) {

	                // Any error shows the failure view and enables its retry click.
	                switchContent(SHOW_FAIL);
	        		mNetworkFailView.setClickable(true);
	                isInLoading = false;
	            }
	        }, params);
		 RequestManager.addRequest(request, this);

    }
	
	@Override
	public void playMusic(String path, int status) {
		Intent intent = new Intent();
		intent.putExtra("isLocalMusic", this.isLocalMusic);
		intent.putExtra("form", "RingHottest");
		intent.putExtra("CMD", status);
		intent.putExtra("path", path);
		intent.setClass(HottestRingMoreActivity.this, MyMediaPlayerService.class);
		HottestRingMoreActivity.this.startService(intent);		
	}

	@Override
	public void stopMusic(int status) {
		Intent intent = new Intent();
		intent.putExtra("form", "RingHottest");
		intent.putExtra("CMD", status);
		intent.setClass(HottestRingMoreActivity.this, MyMediaPlayerService.class);
		HottestRingMoreActivity.this.startService(intent);		
	}

	@Override
	public void stopService() {
		Intent intent = new Intent(HottestRingMoreActivity.this, MyMediaPlayerService.class);
		stopService(intent);
	}
	/**
	 * Registers mReceiver with the context for ring.download.finish; onPause unregisters it.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ring.download.finish");
		this.registerReceiver(mReceiver, filter);
	}

	private void unRegisterReceiver() {
       this.unregisterReceiver(mReceiver);
	}
	public void refreshData() {
		mHottestRingMoreAdapter.notifyDataSetChanged();
	}
	/**
	 * Clears the playing item, reloads the default ringtone and redraws; does nothing before the
	 * adapter exists.
	 */
	public void dataSetChange(){
		if (mHottestRingMoreAdapter != null){
			mHottestRingMoreAdapter.setPlayingItem(null, -1);
			mHottestRingMoreAdapter.loadActualDefaultRingtone();
			mHottestRingMoreAdapter.notifyDataSetChanged();
		}
	}
}
