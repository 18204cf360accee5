/*
 * Drives the set/download control for one ring item, switching between a set button and a lazily
 * inflated download-progress panel. initData binds the item, obtains an AppDownloadManager and
 * points it at mHandler, which turns progress, finish and error messages into UI updates.
 * refreshStates checks for a running or paused download, a pending request in the shared waiting
 * list, or a local copy, and shows the panel or sets the button text to match. A click either
 * starts a download (session-id request, then startRingDownLoad plus a server record of the
 * download) or opens a RingDialog on the local file. initData must run before refreshStates,
 * clicks or the observer calls, because they use mAppDownloadManager and mDownloadMgr.
 */
package com.lenovo.themecenter.downloads.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.mpay.ifmgr.SDKApi;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.LenovoAnalyticsTracker;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.downloads.DownloadManager;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.ui.list.ring.MediaUtil;
import com.lenovo.themecenter.ui.list.ring.MusicControler;
import com.lenovo.themecenter.ui.list.ring.RingDialog;
import com.lenovo.themecenter.ui.list.ring.RingDownloadManager;
import com.lenovo.themecenter.ui.list.ring.SelectDialog;
import com.lenovo.themecenter.ui.model.ResponseStatus;
import com.lenovo.themecenter.ui.model.RingList;
import com.lenovo.themecenter.ui.model.SessionId;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.MobileNet;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens to clicks on its own set button and on the cancel button of the download panel; the
 * panel comes from a ViewStub and is inflated only when first needed.
 */
public class RingDownloadController extends FrameLayout implements View.OnClickListener{
	
	private static final String TAG = "RingDownloadController";
    private ProgressBar mDownloadProgressBar = null;
    private RelativeLayout mSetLayout = null;
    private View mDownloadDetailsView;
    private Button mCancelDownloadBtn;
    private DownLoadPauseButton mPauseDownloadBtn;
    private TextView mDownloadSize;
    private Button mApplyBtn;
    private TextView setTextView;
    private Context mContext;
    /**
     * True while the download panel is shown and the set layout hidden; show and hide each act
     * only from the opposite state, so repeated calls do not replay the animations.
     */
    private boolean mIsHide = false;
    private boolean mIsPay = false;
    private boolean mHasPay;
    /**
     * Cached copy of whether mResId is in the AppData waiting list; removeFromDwonloadWaitingList
     * checks it so it removes only entries this controller added or found.
     */
    private boolean isExistInDownloadWaitingList = false;
    private LinearLayout mFontLayout;
    private RingList.RingItem mRingItem;
    private RingList.RingItem ringItem;
    private RingDownloadManager ringDownloadManager;
    private ThemeInfo mThemeInfo;
    private ThemeResInfo mThemeResInfo;
    private String mPkgId;
    private String mPkgName;
    private String mSize;
    private String mLabel;
    private String mZhLabel;
    private String mCategory;
    private String mResId;
    private String mVersionCode;
    private int mThemeType;
    /**
     * Zero means no download is known, positive values are DownloadManager ids, and cancelDownload
     * sets it to -1 after removing a download.
     */
    private long mDownloadReference = 0;
    /**
     * Ring size parsed in initData; it stays -1 if parsing fails and serves as the fallback total
     * when a progress message reports a negative total.
     */
    private int mThemeAppSize = -1;
    private boolean isLocalMusic = false;
    private DownloadManager mDownloadMgr;
    private AppDownloadManager mAppDownloadManager;
    public RingDialog mRingDialog;
    
    /**
     * Codes handled by mHandler: MSG_CANCEL through MSG_DOWNLOAD_ERROR take 0 to 7, and the
     * buy/login codes start again at 10.
     */
    public static final int MSG_CANCEL = 0;
    public static final int MSG_DOWNLOAD = MSG_CANCEL + 1;
    public static final int MSG_FINISH = MSG_DOWNLOAD + 1;
    public static final int MSG_INSTALL_PREPAR = MSG_FINISH + 1;
    public static final int MSG_INSTALLING = MSG_INSTALL_PREPAR + 1;
    public static final int MSG_INSTALL_DONE = MSG_INSTALLING + 1;
    public static final int MSG_DOWNLOAD_PAUSE = MSG_INSTALL_DONE + 1;
    public static final int MSG_DOWNLOAD_ERROR = MSG_DOWNLOAD_PAUSE + 1;
    public static final int MSG_BUY_TIMEOUT = 10;    
    public static final int MSG_LOGIN_SUCCESS = MSG_BUY_TIMEOUT + 1;
    public static final int MSG_LOGIN_FAIL = MSG_LOGIN_SUCCESS + 1;
    public static final int MSG_LOGIN_CANCEL = MSG_LOGIN_FAIL + 1;
    public static final int MSG_QUERY_PAY_STATUS_TIMEOUT = MSG_LOGIN_CANCEL + 1;

    /**
     * Modes for updateSetButtonStatus(int); KEEP_UNCHANGE tells refreshDownloadingState to leave
     * the button alone because the download panel is showing.
     */
    private static final int SET_BUTTON_STATUS_KEEP_UNCHANGE = 0;
    private static final int SET_BUTTON_STATUS_APPLY = 1;
    private static final int SET_BUTTON_STATUS_DOWNLOAD = 2;
    private static final int SET_BUTTON_STATUS_UPDATE = 3;
    private static final int SET_BUTTON_STATUS_BUY = 4;


    private static final int TIME_DELAY_FOR_CLOSE_DIALOG = 25 * 1000;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the view; 1001 is passed on to the owner handler and 1002 ends the one-second click lock set
     * in onClick.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_DOWNLOAD:
                    removeFromDwonloadWaitingList();
                    // arg1 is bytes received and arg2 the total. Example: progress 512000 with
                    // total -1 and mThemeAppSize 1024000 gives res 50; with total 0, or a negative
                    // total and no known size, res stays 0.
                    int progress = msg.arg1;
                    int total = msg.arg2;
                    Log.d(TAG, "Donwload progress == " + progress + ",total =:" + total);
                    int res = 0;
                    if (total < 0 && mThemeAppSize > 0) {
                        total = mThemeAppSize;
                        res = (int)((float)progress / (float)total * 100);
                    } else if(total > 0) {
                        res = (int)((float)progress / (float)total * 100);
                    }
                    Log.d(TAG, "Donwload res == " + res);
                    updateOnlineDownloadInfo(res, progress, total, mContext.getString(R.string.online_download_status_running));
                    break;

                // The file is now local, so the button switches to apply, the next click applies
                // instead of downloading, and the owner is told with 1001.
                case MSG_FINISH:
                    removeFromDwonloadWaitingList();
                    mCancelDownloadBtn.setVisibility(View.INVISIBLE);
                    mPauseDownloadBtn.setVisibility(View.INVISIBLE);
                    RingDownloadController.this.hideDownloadProgress();
                    mIsOnlineToLocal = true;
                    RingDownloadController.this.updateSetButtonStatus(SET_BUTTON_STATUS_APPLY);
                    if (mOwnerHandler != null) {
                        mOwnerHandler.sendEmptyMessage(1001);
                    }
                    mPauseDownloadBtn.setVisibility(View.GONE);
                    break;

                // Marks the AppDownloadManager as not downloading and restores the set button, so
                // the user can retry after the toast.
                case MSG_DOWNLOAD_ERROR:
                	removeFromDwonloadWaitingList();
                	RingDownloadController.this.hideDownloadProgress();
                    if (mAppDownloadManager != null) {
                        mAppDownloadManager.setDownloadingState(false);
                    }
                    Log.d(TAG, "Donwload ERROR!");
                    Toast.makeText(mContext, getResources().getString(R.string.network_error_retry),
                            Toast.LENGTH_LONG).show();
                    break;
                    
                case MSG_DOWNLOAD_PAUSE:
                    break;
                // These codes have no effect in this controller.
                case MSG_BUY_TIMEOUT:
                case MSG_INSTALLING:
                case MSG_CANCEL:
                case MSG_LOGIN_CANCEL:
                case MSG_LOGIN_FAIL:
                case MSG_LOGIN_SUCCESS:
                case MSG_QUERY_PAY_STATUS_TIMEOUT:
                case MSG_INSTALL_PREPAR:
                    break;
                // Same outcome as MSG_FINISH, except that the cancel button's visibility is left
                // as it is.
                case MSG_INSTALL_DONE:
                	RingDownloadController.this.hideDownloadProgress();
                	RingDownloadController.this.mIsOnlineToLocal = true;
                	RingDownloadController.this.updateSetButtonStatus(SET_BUTTON_STATUS_APPLY);
                	if(mOwnerHandler != null){
                		mOwnerHandler.sendEmptyMessage(1001);
                	}
                	mPauseDownloadBtn.setVisibility(View.GONE);
                    break;
                case 1001:
                	if(mOwnerHandler != null){
                		mOwnerHandler.sendEmptyMessage(1001);
                	}
                    break;
                case 1002:
                	mApplyBtn.setEnabled(true);
                	break;
            }
        }
    };
    /**
     * Set once the ring is present locally; onClick then applies it rather than starting an online
     * download.
     */
    private boolean mIsOnlineToLocal = false;
    private Handler mOwnerHandler;
    private MusicControler mMusicControler;
    public String mCustomThemeId;
    /**
     * Used when the view is built from XML; the layout is inflated at once, so the set button
     * exists before any other call.
     */
    public RingDownloadController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        
        initView();
    }
    
    private void initView(){
        // Passing this as the root attaches the layout to this FrameLayout, and the returned view
        // is this controller itself.
        View progressView = LayoutInflater.from(mContext).inflate(R.layout.progresscontroller, this);
        mApplyBtn = (Button) progressView.findViewById(R.id.set);
        mSetLayout = (RelativeLayout)progressView.findViewById(R.id.set_layout);
        setTextView = (TextView)progressView.findViewById(R.id.set_text);
        mApplyBtn.setOnClickListener(this);
    }
    
    
    /**
     * A ViewStub can be inflated only once, so the null check on mDownloadDetailsView makes later
     * calls reuse the panel. It reads mDownloadMgr, so initData must have run, and the pause
     * button starts in the current status of mDownloadReference.
     */
    private void inflatOnlineDownloadStub(){
    	if(mDownloadDetailsView == null){
        	Log.d(TAG, "inflatOnlineDownloadStub");
        	ViewStub stub = (ViewStub) findViewById(R.id.stub_online_preview_download);
        	mDownloadDetailsView = stub.inflate();
        	mCancelDownloadBtn = (Button) mDownloadDetailsView.findViewById(R.id.download_cancel_btn);
        	mPauseDownloadBtn = (DownLoadPauseButton) mDownloadDetailsView.findViewById(R.id.download_pause_btn);
        	mDownloadSize = (TextView) mDownloadDetailsView.findViewById(R.id.download_size);
        	mDownloadProgressBar = (ProgressBar) mDownloadDetailsView.findViewById(R.id.download_progress_bar);
        	mCancelDownloadBtn.setOnClickListener(this);
        	int status = mDownloadMgr.getDownloadStatusByReference(mDownloadReference);
        	mPauseDownloadBtn.initButtonState(mDownloadMgr, mDownloadReference, status);
        	
        }
    }
    
    /**
     * The session-id request is asynchronous: the download begins in getDownloadUrl on success,
     * and an error sends MSG_DOWNLOAD_ERROR. The downloading flag, size and analytics record are
     * set right away, before any response.
     */
    private void startAppDownload(){
    	SessionId.SessionIdRequest.init(mContext, new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	        	getDownloadUrl(response);
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	            Log.e(TAG,"request download url ERROR, invalid sessionid");
	            mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
	        }
	    });
        mAppDownloadManager.setDownloadingState(true);
        mAppDownloadManager.setAppSize(mThemeAppSize);
        new LenovoAnalyticsTracker().saveDownloadRecord(mContext, mPkgName, mCategory);
    }
    
    /**
     * The argument is the session id. The uncompressed location URL is downloaded with mPkgName
     * passed along, the name under which refreshDownloadingState later looks the download up as
     * its description.
     */
    private void getDownloadUrl(String sessiondId){
    	Log.d(TAG,"getDownloadUrl sessionId is "+sessiondId);
    	mDownloadReference = mAppDownloadManager.startRingDownLoad(MediaUtil.getImageUrlWithNoCompress(mRingItem.location), mPkgName);
    	recordRingDownload(sessiondId,String.valueOf(mRingItem.ringId));
    	Log.d(TAG,"mDownloadReference is "+String.valueOf(mDownloadReference));
    	// doDownload inflates the panel before this asynchronous callback normally runs; the null
    	// check covers the case where it has not been.
    	if(mPauseDownloadBtn == null){
    		Log.d(TAG,"getDownloadUrl mPauseDownloadBtn is null");
    	}else{
    		mPauseDownloadBtn.initButtonState(DownloadManager.getInstance(mContext), mDownloadReference, DownloadManager.STATUS_RUNNING);
    	}
    }
    
    /**
     * Posts the session id and ring id to the ring-download URL; success and error are both
     * ignored. The request is tagged with this controller, so RequestManager.cancelAll(this) drops
     * it too.
     */
    private void recordRingDownload(String sessionId,String ringId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", sessionId);
		params.put("ringId", ringId);
		params.put("st", "");
		GsonRequest<ResponseStatus> advertisementRequest = new GsonRequest<ResponseStatus>(OnlineUtils.URL_OF_DOWNLOAD_RING,
				ResponseStatus.class,
				null, new Response.Listener<ResponseStatus>() {
			@Override
			public void onResponse(ResponseStatus response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, params);
		RequestManager.addRequest(advertisementRequest, RingDownloadController.this);
	}
    
    private void showDownloadProgress(){
    	Log.d(TAG, "showDownloadProgress");
        // Runs only when the panel is not already shown; otherwise the call does nothing.
        if (mIsHide == false) {
        	Log.d(TAG, "showDownloadProgress mIsHide is false");
        	inflatOnlineDownloadStub();
        	if(mDownloadDetailsView.getVisibility() != View.VISIBLE){
        		mDownloadDetailsView.setVisibility(View.VISIBLE);
        	}
            // horizontal scale-in of the progress bar
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.75f, 1.0f,
                    1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            // scale-in of the size text
            ScaleAnimation textAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f,
                    1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            textAnimation.setDuration(200);
            // set the animation
            mDownloadProgressBar.setAnimation(scaleAnimation);
            mDownloadSize.setAnimation(textAnimation);
            mDownloadProgressBar.startAnimation(scaleAnimation);
            mDownloadSize.startAnimation(textAnimation);

            // Hiding the set layout lets the panel take the button's place.
            if(mSetLayout.getVisibility() == View.VISIBLE){
            	mSetLayout.setVisibility(View.INVISIBLE);
            }
            mIsHide = true;
        }
    }
    
    /**
     * Shows the panel at once, with no animation, for a download found at refresh. While it is
     * installing or installed the bar is full and cancel is hidden; otherwise mAppDownloadManager
     * refreshes the progress for this reference and cancel is enabled.
     */
    private void restoreDownloadProgress(long downloadReference) {
       Log.d(TAG, "restoreDownloadProgress");
        mIsHide = true;
        inflatOnlineDownloadStub();
        mDownloadReference = downloadReference;
        if(mDownloadDetailsView.getVisibility() == View.INVISIBLE){
            mDownloadDetailsView.setVisibility(View.VISIBLE);
        }

        if(mSetLayout.getVisibility() == View.VISIBLE){
            mSetLayout.setVisibility(View.INVISIBLE);
        }

        if (mDownloadReference > 0) {
            int status = DownloadManager.getInstance(mContext).getDownloadStatusByReference(downloadReference);
            if (status == DownloadManager.STATUS_INSTALLING) {
                mCancelDownloadBtn.setVisibility(View.INVISIBLE);
                mDownloadProgressBar.setProgress(100);
            } else if (status == DownloadManager.STATUS_INSTALLED)
            {
                mCancelDownloadBtn.setVisibility(View.INVISIBLE);
                mDownloadProgressBar.setProgress(100);
            }else {
                mCancelDownloadBtn.setVisibility(View.VISIBLE);
                mAppDownloadManager.refreshDownloadProgress(downloadReference);
                mCancelDownloadBtn.setEnabled(true);
                Log.d(TAG, "mDownloadReference == " + mDownloadReference);

            }
        }
    }

    /**
     * For local music the download state is not queried at all and the button keeps its current
     * text.
     */
    public void refreshStates(boolean isLocalMusic) {
    	this.isLocalMusic = isLocalMusic;
        if(!this.isLocalMusic){
        	refreshDownloadingState();
        }
    }
    
    
    /**
     * A running or paused download restores the panel, and a request still in the waiting list
     * shows it; both leave the button unchanged. Otherwise the local resource version is compared
     * with mVersionCode to choose apply, update, buy or download.
     */
    private void refreshDownloadingState(){
       Log.d(TAG, "refreshDownloadingState");
        int updateStatus = SET_BUTTON_STATUS_APPLY;
        //check the download status
        mDownloadReference = mDownloadMgr.getDownloadReferenceByDescription(mPkgName);

        Log.d(TAG, "refreshDownloadingState mDownloadReference = " + String.valueOf(mDownloadReference));

        if (mDownloadReference > 0) {
            int status = mDownloadMgr.getDownloadStatusByReference(mDownloadReference);
            Log.d(TAG, "refreshDownloadingState mDownloadReference = " + String.valueOf(status));
            if (mPauseDownloadBtn != null) {
                mPauseDownloadBtn.initButtonState(mDownloadMgr, mDownloadReference, status);
            } else {
                Log.d(TAG, "mPauseDownloadBtn == null!");
            }
            if (status > 0
                    && (status == DownloadManager.STATUS_RUNNING
                     || status == DownloadManager.STATUS_PAUSED)) {
                restoreDownloadProgress(mDownloadReference);
                updateStatus = SET_BUTTON_STATUS_KEEP_UNCHANGE;
            }
        } else if(isExistInDownloadWaitingList()){
        	showDownloadProgress();
        	updateStatus = SET_BUTTON_STATUS_KEEP_UNCHANGE;
        }

        if (updateStatus != SET_BUTTON_STATUS_KEEP_UNCHANGE) {
            // The resource info is reloaded when none is cached or its version differs from
            // mVersionCode.
            if (mThemeResInfo == null
                    || !mThemeResInfo.getResourceVersion().equals(mVersionCode)) {
                 mThemeResInfo
                        = ThemeResInfo.createThemeResInfo(mCategory, mResId);
            }

            if (mThemeResInfo != null) {
                int currentVersion=0;
                int onineVersion = 0;
                // On a parse failure the values parsed so far are kept. Example: local "3" with an
                // online code that is not a number leaves 3 and 0, which selects apply.
                try{
                    currentVersion = Integer.parseInt(mThemeResInfo.getResourceVersion());
                    onineVersion = Integer.parseInt(mVersionCode);
                }catch(NumberFormatException e){
                    Log.d(TAG, "versioncode is not a Integer: currentVersion = " + mThemeResInfo.getResourceVersion() + ", onlineVersion = " + mVersionCode);
                }
            	
                // Example: local version 2 and online 5 give update when paid, otherwise buy;
                // equal or higher local versions give apply.
                if (currentVersion < onineVersion) {
                    if (mHasPay) {
                        updateStatus = SET_BUTTON_STATUS_UPDATE;
                    } else {
                        updateStatus = SET_BUTTON_STATUS_BUY;
                    }
                }else{
                    updateStatus = SET_BUTTON_STATUS_APPLY;
                }

                if(updateStatus == SET_BUTTON_STATUS_APPLY){
                    mIsOnlineToLocal = true;
                    hideDownloadProgress();
                }
            } else {
                mIsOnlineToLocal = false;
                hideDownloadProgress();
                if (mHasPay) {
                    updateStatus = SET_BUTTON_STATUS_DOWNLOAD;
                } else {
                    updateStatus = SET_BUTTON_STATUS_BUY;
                }
                if(mDownloadReference > 0){
                	mDownloadMgr.remove(mDownloadReference);
                }
            }
            updateSetButtonStatus(updateStatus);
        }
    }
    
    private void hideDownloadProgress(){
        // Mirror of showDownloadProgress: it acts only while the panel is shown, brings back the
        // set layout and animates the button in.
        if (mIsHide) {
        	if(mDownloadDetailsView != null && mDownloadDetailsView.getVisibility() == View.VISIBLE){
        		mDownloadDetailsView.setVisibility(View.INVISIBLE);
        	}
        	if(mSetLayout.getVisibility() == View.INVISIBLE){
        		mSetLayout.setVisibility(View.VISIBLE);
        	}
        	ScaleAnimation scaleAnimation = new ScaleAnimation(1.35f, 1.0f, 1.0f,
                    1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            // scale-in of the button text
            ScaleAnimation textAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f,
                    1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            textAnimation.setDuration(200);
            // set the animation
            mApplyBtn.setAnimation(scaleAnimation);
            setTextView.setAnimation(textAnimation);
            mApplyBtn.startAnimation(scaleAnimation);
            setTextView.startAnimation(textAnimation);
            mIsHide = false;
        }
    }
    
    /**
     * With a known download the DownloadManager entry is removed. Without one the session-id
     * request may still be pending, so every Volley request tagged with this controller is
     * cancelled.
     */
    private void cancelDownload(){
    	mAppDownloadManager.setDownloadingState(false);
    	hideDownloadProgress();
        removeFromDwonloadWaitingList();
        if (mDownloadReference > 0) {
            cancelDownload(mContext,mDownloadReference);
            mDownloadReference = -1;
        } else {
            RequestManager.cancelAll(this);
        }
    }
    
    private void cancelDownload(Context mContext,long id) {
        Log.d(TAG, "id == " + id); 
        // A zero id means no download was started, so there is nothing to remove.
        if(id == 0){
            return;
        }
        DownloadManager downloadManager = DownloadManager.getInstance(mContext);
        downloadManager.remove(id);
    }
    
    /**
     * The bar takes the percentage; the size text is updated only when a total is known. Example:
     * 1536 of 3145728 bytes shows "1.5 KB/3.0 MB".
     */
    private void updateOnlineDownloadInfo(int res, int currentSize, int totalSize, String status) {
        mDownloadProgressBar.setProgress(res);
        if (totalSize > 0) {
            StringBuffer sb = new StringBuffer(formatSize(currentSize));
            sb.append("/").append(formatSize(totalSize));
            mDownloadSize.setText(sb.toString());
        }
    }
    
    /**
     * Powers of 1024: 512 gives "512 bytes", 1536 gives "1.5 KB" and 1048576 gives "1.0 MB".
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    private String formatSize(int size) {
        int KB = 1024;
        int MB = 1024 * 1024;
        int GB = 1024 * 1024 * 1024;
        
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
     * Returns null until doApply has created a dialog; after that it refers to the most recent
     * one.
     */
    public SelectDialog getmRingDialog() {
		return mRingDialog != null ? mRingDialog.getSelectDialog() : null;
	}
    
	/**
	 * Each apply builds a new RingDialog with the shared music controller and opens the media
	 * selection for the local file path derived from mPkgName.
	 */
	private void doApply(){
    	mApplyBtn.setEnabled(true);
    	String LocalPath = MediaUtil.getLocalPath(mPkgName);
    	mRingDialog = new RingDialog(mContext);
    	mRingDialog.setMusicControler(mMusicControler);
    	mRingDialog.showMediaSelectDialog(LocalPath);
    }
    
    /**
     * Without an SD card only a toast appears; without a bound ring item nothing happens.
     * showDownloadProgress inflates the panel, so the cancel button can be enabled only after it.
     */
    private void doDownload(){
    	Log.d(TAG, "doDownload");
        if (Utils.hasSdcard() == false) {
            showNoSdcardToast();
        } else {
        	if(mRingItem != null){
        		startAppDownload();
            	addToDownloadWaitingList();
            	showDownloadProgress();
            	mCancelDownloadBtn.setEnabled(true);
        	}
        }
    }
    
    /**
     * The waiting list lives in the AppData singleton and is keyed by mResId, so another
     * controller for the same ring can see a request whose download has not started yet.
     */
    private void addToDownloadWaitingList(){
    	AppData.getInstance().addToDownloadWaitingList(mResId);
    	isExistInDownloadWaitingList = true;
    }
    
    private void removeFromDwonloadWaitingList(){
    	if(isExistInDownloadWaitingList){
    		AppData.getInstance().removeFromDwonloadWaitingList(mResId);
        	isExistInDownloadWaitingList = false;
    	}
    	
    }
    
    private boolean isExistInDownloadWaitingList(){
    	// Refreshes the cached flag from AppData, so a later removal also clears entries added by
    	// another controller.
    	isExistInDownloadWaitingList = AppData.getInstance().isExistInDownloadWaitingList(mResId);
    	return isExistInDownloadWaitingList;
    }
    
    /**
     * The ring name serves as both package name and resource id, and the category is always
     * "ring". Setting mHandler on the AppDownloadManager routes progress messages to this view.
     */
    public void initData(RingList.RingItem ringItem){
    	
    	mRingItem = ringItem;
        mPkgName = ringItem.name;
        mCategory = "ring";
        mSize = String.valueOf(mRingItem.size);
        mResId = ringItem.name;
        mAppDownloadManager
        = AppDownloadManager.getAppDownloadManagerInstance(mContext,
                mPkgName, mCategory);
        mAppDownloadManager.setHandler(mHandler);
        mDownloadMgr = DownloadManager.getInstance(mContext);
        try{
            if (mSize != null) {
                mThemeAppSize = Integer.valueOf(mSize);
                Log.d(TAG, "mThemeAppSize is " + String.valueOf(mThemeAppSize));
            }
        }catch (NumberFormatException e){
            Log.e(TAG, "NumberFormatException, size = " + mSize);
        }

        // The payment SDK is set up on a separate thread, and only for a paid ring that has not
        // been bought; mContext must then be an Activity for the cast to work.
        if (mIsPay && !mHasPay) {

            Thread initSDK = new Thread(new Runnable(){
                public void run() {
                    Log.d(TAG, "init pay sdk api");
                    SDKApi.init((Activity) mContext, 1,
                            "YOUR_PAY_APP_ID");
                }
            });
            initSDK.start();
        }
    }
    
    /**
     * Both observer calls use mAppDownloadManager, so they must follow initData.
     */
    public void registerProgressObserver() {
        mAppDownloadManager.registerObserver();
    }
    
    public void unRegisterProgressObserver() {
        mAppDownloadManager.unRegisterObserver();
    }
    
    private void showNoSdcardToast(){
    	Toast.makeText(mContext, mContext.getResources().getString(R.string.no_sdcard),
                Toast.LENGTH_SHORT).show();
    }
    
    public void showfailtoast(int resource){
    	Toast.makeText(mContext, getResources().getString(resource),
                Toast.LENGTH_SHORT).show();
    }
    
    /**
     * A local ring shows apply; otherwise the text becomes free download and mFontLayout, when
     * set, is hidden.
     */
    public void updateSetButtonStatus(boolean mIsLocalTheme) {
        Resources res = getResources();
        mApplyBtn.setEnabled(true);
        if (mIsLocalTheme) {
        	setTextView.setText(res.getString(R.string.apply));
        } else {
        	setTextView.setText(res.getString(R.string.free_download));
        	if(mFontLayout!=null){
        		mFontLayout.setVisibility(View.INVISIBLE);
        	}
        }
    }
    
    /**
     * BUY and KEEP_UNCHANGE leave the text as it is; every mode re-enables the button.
     */
    private void updateSetButtonStatus(int mode) {
        Log.d(TAG, "updateSetButtonStatus, state=" + mode);
        mApplyBtn.setEnabled(true);
        switch (mode) {
            case SET_BUTTON_STATUS_APPLY:
                setTextView.setText(R.string.apply);
                break;
            case SET_BUTTON_STATUS_DOWNLOAD:
                setTextView.setText(R.string.free_download);
                break;
            case SET_BUTTON_STATUS_UPDATE:
                setTextView.setText(R.string.update);
                break;
            case SET_BUTTON_STATUS_BUY:
                break;    
        }
    }
    
    /**
     * This handler receives 1001 when a download finishes or an install completes.
     */
    public void setOwnerHandler(Handler handler){
    	mOwnerHandler = handler;
    }
    
    public void setMusicControler(MusicControler m){
    	mMusicControler = m;
    }
    /**
     * Clicks on a disabled button are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.set: 
            	if(mApplyBtn.isEnabled() == false){
            		Log.d(TAG, "onclick, set button isn't enable");
            		return;
            	}
            	// re-enable the button after one second
            	mHandler.removeMessages(1002);
            	mHandler.sendEmptyMessageDelayed(1002, 1000);
                mApplyBtn.setEnabled(false);
                // Online rings that are not yet local pass through the mobile-network reminder;
                // the Wi-Fi and mobile choices both download, while cancel does nothing and the
                // button comes back through 1002.
                if(!isLocalMusic && !mIsOnlineToLocal){
                	Utils.mobileNetRemind(mContext, new MobileNet() {
    					@Override
    					public void WifiDownload() {
    						doOnlineAction();
    					}
    					
    					@Override
    					public void MobileNetDownload() {
    						doOnlineAction();
    					}
    					
    					@Override
    					public void MobileNetCancel() {
    					}
    				});
                	
                }else{
                	Log.d(TAG, "onClick, isLocalMusic");
                	doApply();
                }
                break;
            // Cancelling re-enables the set button at once instead of waiting for the 1002 timer.
            case R.id.download_cancel_btn:
                mApplyBtn.setEnabled(true);
                cancelDownload();
                break;
        }
    }
    
    /**
     * Both network choices in onClick end here, and the only action taken is a download.
     */
    private void doOnlineAction(){
    	doDownload();
    }
}
