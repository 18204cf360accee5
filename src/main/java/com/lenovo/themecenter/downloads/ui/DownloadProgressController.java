/*
 * Drives the action button and inline download panel for one theme resource, switching the button
 * between apply, download, update and buy. initData loads the resource's fields and binds a
 * download manager that is given mHandler, so progress, finish, install and error updates all
 * reach the view through that handler. A click on the set button either applies the resource
 * through ThemeChangeService or starts the online chain: login when no st token is stored, then a
 * trade-status query, order creation and payment, and finally a session id and download URL
 * request that starts the download. mIsHide records whether the download panel currently replaces
 * the set layout. A shared AppData waiting list marks resources whose download was requested but
 * has not reported progress yet, so refreshStates can restore the panel. initData must run before
 * refreshStates, a click or the observer calls, because they use the managers it creates.
 */
package com.lenovo.themecenter.downloads.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.mpay.ifmgr.IPayResultCallback;
import com.lenovo.mpay.ifmgr.SDKApi;
import com.lenovo.mpay.tools.PayRequest;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.LenovoAnalyticsTracker;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ThemeChangeService;
import com.lenovo.themecenter.downloads.DownloadManager;
import com.lenovo.themecenter.frameworks.pay.AsyncPay;
import com.lenovo.themecenter.frameworks.pay.LoginCallback;
import com.lenovo.themecenter.frameworks.pay.RestClient;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.ui.model.DownloadUrl;
import com.lenovo.themecenter.ui.model.OrderInfo;
import com.lenovo.themecenter.ui.model.ResTradeStauts;
import com.lenovo.themecenter.ui.model.SessionId;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.MobileNet;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;

import java.io.File;
import java.util.HashMap;

public class DownloadProgressController extends FrameLayout implements View.OnClickListener {
	private static final String TAG = "DownloadProgressController";

	/**
	 * Message codes for mHandler; they are public so the download manager given mHandler via
	 * setHandler can post them. Codes whose case is empty or absent in the switch have no effect.
	 */
	public static final int MSG_CANCEL = 0;
	public static final int MSG_DOWNLOAD = 1;
	public static final int MSG_FINISH = 2;
	public static final int MSG_INSTALL_PREPAR = 3;
	public static final int MSG_INSTALLING = 4;
	public static final int MSG_INSTALL_DONE = 5;
	public static final int MSG_DOWNLOAD_PAUSE = 6;
	public static final int MSG_DOWNLOAD_ERROR = 7;
	public static final int MSG_BUY_TIMEOUT = 10;
	public static final int MSG_LOGIN_SUCCESS = 11;
	public static final int MSG_LOGIN_FAIL = 12;
	public static final int MSG_LOGIN_CANCEL = 13;
	public static final int MSG_QUERY_PAY_STATUS_TIMEOUT = 14;

	/**
	 * Modes for updateSetButtonStatus(int). KEEP_UNCHANGE is only used inside
	 * refreshDownloadingState to mean a download panel is shown and the button must be left alone.
	 */
	private static final int SET_BUTTON_STATUS_KEEP_UNCHANGE = 0;
	private static final int SET_BUTTON_STATUS_APPLY = 1;
	private static final int SET_BUTTON_STATUS_DOWNLOAD = 2;
	private static final int SET_BUTTON_STATUS_UPDATE = 3;
	private static final int SET_BUTTON_STATUS_BUY = 4;
	/**
	 * Milliseconds, 25 seconds, before the buy or pay-status dialog is closed by a timeout
	 * message.
	 */
	private static final int TIME_DELAY_FOR_CLOSE_DIALOG = 25000;
	private ThemeChangeService mChangeService = ThemeChangeService.getInstance();
	private ThemeResInfo mThemeResInfo;
	private AppDownloadManager mAppDownloadManager;
	private Context mContext;
	private Button mApplyBtn;
	private TextView setTextView;
	private ProgressBar mDownloadProgressBar = null;
	private RelativeLayout mSetLayout = null;
	private View mDownloadDetailsView;
	private TextView mDownloadSize;
	private Button mCancelDownloadBtn;
	private ThemeInfo mThemeInfo;
	private String mSize;
	private String mVersionCode;
	private String mPkgName;
	private String mResId;
	private String mCategory;
	private int mThemeType;
	private String mLabel;
	private String mZhLabel;
	/**
	 * True while the download panel replaces the set layout; showDownloadProgress and
	 * hideDownloadProgress check it so each swap and its animation happen once.
	 */
	private boolean mIsHide = false;
	private boolean mHasPay;
	private boolean mIsPay = false;
	/**
	 * Set after a pay-status query timed out or failed, so the next online click re-queries the
	 * trade status instead of starting a new purchase.
	 */
	private boolean mNeedToQueryPayStatus = false;
	private String mPkgId;
	/**
	 * Stays -1 unless initData parses the resource size; used as the total when a progress message
	 * reports a negative total.
	 */
	private int mThemeAppSize = -1;
	private DownloadManager mDownloadMgr;
	private DownLoadPauseButton mPauseDownloadBtn;
	private boolean isLocalTheme = true;
	private boolean mIsOnlineToLocal = false;
	private boolean isApply = false;
	private boolean isCustomFontExist = false;
	public String mCustomThemeId;
	private boolean isLocalSystemTheme = false;
	/**
	 * Local copy of whether mResId is in the AppData waiting list, so
	 * removeFromDwonloadWaitingList only calls into AppData when an entry was added or found.
	 */
	private boolean isExistInDownloadWaitingList = false;

	/**
	 * 0 means no download has been started; cancelDownload sets it to -1 after removing the task.
	 */
	private long mDownloadReference = 0;
	public ProgressDialog dialog = null;

	private CheckBox mUseFontCheckBox;
	private LinearLayout mFontLayout;
	private boolean bMultiFontEnable = false;

	private Handler mOwnerHandler;
	private boolean isSingleLockScreen = false;

	/**
	 * Login callbacks, network listeners and the download manager all report through this handler,
	 * so every view change below happens on the handler's thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// from download
			case MSG_DOWNLOAD:
				removeFromDwonloadWaitingList();
				int downLoaded = msg.arg1;
				int totalBytes = msg.arg2;
				int res = 0;
				Log.d(TAG, "Donwload progress == " + downLoaded
						+ ",total =:" + totalBytes);
				// When the total is unknown the parsed resource size stands in. Example:
				// downLoaded 512000, totalBytes -1, mThemeAppSize 2048000 gives res = 0.25 * 100 =
				// 25. With both totals unknown res stays 0.
				if(totalBytes < 0 && mThemeAppSize > 0)
				{
					totalBytes = mThemeAppSize ;
					res = (int) ((downLoaded / (float)totalBytes) * 100);
				}else if(totalBytes > 0)
				{
					res = (int) ((downLoaded / (float)totalBytes) * 100);
				}
				Log.d(TAG, "Donwload res == " + res);
			// The status string is passed but only the percentage is displayed, and its text only
			// when the total is positive.
			updateOnlineDownloadInfo(res, downLoaded, totalBytes,
				mContext.getString(R.string.online_download_status_running));
				break;

		// from download

			case MSG_FINISH:
				removeFromDwonloadWaitingList();
				mCancelDownloadBtn.setVisibility(View.INVISIBLE);
				mPauseDownloadBtn.setVisibility(View.INVISIBLE);
				break;
			case MSG_INSTALL_PREPAR:
				break;
			case MSG_INSTALLING:
				break;
			// The resource is now installed: the set layout returns in apply mode, and
			// mIsOnlineToLocal makes the next click apply directly instead of going online.
			case MSG_INSTALL_DONE:
				hideDownloadProgress();
				mIsOnlineToLocal = true;
				updateSetButtonStatus(SET_BUTTON_STATUS_APPLY);
				if (mOwnerHandler != null) {
					// ask the owner to update its browsing position
					mOwnerHandler.sendEmptyMessage(1001);
				}
				mPauseDownloadBtn.setVisibility(View.GONE);
				break;
			case MSG_DOWNLOAD_PAUSE:
				break;
			// Clearing the downloading state makes a later getDownloadUrl response be dropped
			// instead of starting a download.
			case MSG_DOWNLOAD_ERROR:
				removeFromDwonloadWaitingList();
				hideDownloadProgress();

				if (mAppDownloadManager != null) {
					mAppDownloadManager.setDownloadingState(false);
				}
				Log.d(TAG, "Donwload ERROR!");
				Toast.makeText(mContext,
						getResources().getString(R.string.network_error_retry),
						Toast.LENGTH_LONG).show();
				break;
			// Posted by buy 25 s after its dialog appears; closeDialog also dequeues it when a
			// reply arrives first.
			case MSG_BUY_TIMEOUT:
				closeDialog();
				Toast.makeText(mContext,
						getResources().getString(R.string.buy_timeout),
						Toast.LENGTH_LONG).show();
				break;
			// Raising the flag makes the next online click run queryPayStatus again rather than
			// buy.
			case MSG_QUERY_PAY_STATUS_TIMEOUT:
				closeQueryPayStatusDialog();
				mNeedToQueryPayStatus  = true;
				Toast.makeText(mContext,
						getResources().getString(R.string.buy_timeout),
						Toast.LENGTH_LONG).show();
				break;
			// login has already stored the st token, so the paid state is re-checked before any
			// purchase.
			case MSG_LOGIN_SUCCESS:
				queryPayStatus();
				break;
			case MSG_LOGIN_FAIL:
				Toast.makeText(mContext,
						getResources().getString(R.string.login_fail),
						Toast.LENGTH_LONG).show();
				break;
			// Relays 1001 to the owner; MSG_INSTALL_DONE sends the same code directly.
			case 1001: // update browsing position
				if (mOwnerHandler != null) {
					mOwnerHandler
							.sendEmptyMessage(1001);
				}
				break;
			// Posted one second after a set click disabled the button.
			case 1002: // re-enable the set button
				mApplyBtn.setEnabled(true);
				break;
			}
		}
	};

	/**
	 * Layout-inflation constructor; it only inflates views, and initData must be called before the
	 * controller handles downloads or clicks.
	 */
	public DownloadProgressController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * Does nothing while detached from a window, so the dialog stays and any queued buy timeout
	 * still fires later. Shares the single dialog field with the pay-status query.
	 */
	private void closeDialog() {
		if(getWindowToken() == null) {
			Log.d(TAG, "not attach to window");
		} else {
			mHandler.removeMessages(MSG_BUY_TIMEOUT);
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Same as closeDialog but dequeues the pay-status timeout instead of the buy timeout.
	 */
	private void closeQueryPayStatusDialog() {
		if(getWindowToken() == null) {
			Log.d(TAG, "not attach to window");
		} else {
			mHandler.removeMessages(MSG_QUERY_PAY_STATUS_TIMEOUT);
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

	/**
	 * The layout is inflated into this frame; the download panel and the font checkbox are
	 * ViewStubs inflated only when first needed.
	 */
	private void initView() {
		View rootView = LayoutInflater.from(mContext).inflate(
				R.layout.progresscontroller, this);
		mApplyBtn = (Button) rootView.findViewById(R.id.set);
		mSetLayout = (RelativeLayout) rootView.findViewById(R.id.set_layout);
		setTextView = (TextView) rootView.findViewById(R.id.set_text);

		mApplyBtn.setOnClickListener(this);
	}

	/**
	 * The null check makes the stub inflate once; later calls reuse the views.
	 */
	private void inflateCheckBoxStub() {
		if(mFontLayout == null) {
			ViewStub checkboxStub = (ViewStub) findViewById(R.id.stub_checkbox);
			mFontLayout = (LinearLayout)checkboxStub.inflate();

			mUseFontCheckBox = (CheckBox)findViewById(R.id.use_font);
		}
	}

	/**
	 * Inflates the download panel once and binds its buttons. It reads mDownloadMgr, so initData
	 * must have run first. The pause button starts from the status of the current reference.
	 */
	private void inflatOnlineDownloadStub() {
		if (mDownloadDetailsView == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.stub_online_preview_download);
			mDownloadDetailsView = viewStub.inflate();
			mCancelDownloadBtn = (Button) mDownloadDetailsView
					.findViewById(R.id.download_cancel_btn);
			mPauseDownloadBtn = (DownLoadPauseButton) mDownloadDetailsView
					.findViewById(R.id.download_pause_btn);
			mDownloadSize = (TextView) mDownloadDetailsView
					.findViewById(R.id.download_size);
			mDownloadProgressBar = (ProgressBar) mDownloadDetailsView
					.findViewById(R.id.download_progress_bar);
			mCancelDownloadBtn.setOnClickListener(this);
			int status = mDownloadMgr
					.getDownloadStatusByReference(mDownloadReference);
			mPauseDownloadBtn.initButtonState(mDownloadMgr, mDownloadReference,
					status);
		}
	}

	/**
	 * Two requests chained by callbacks: a session id, then getDownloadUrl with it. The
	 * downloading state is set true right away, before any reply, so a cancel in between turns it
	 * false and the URL reply is discarded. The analytics record is saved at request time, not on
	 * completion.
	 */
	private void startAppDownload() {
		SessionId.SessionIdRequest.init(mContext,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String sessionId) {
						getDownloadUrl(sessionId);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG,
								"request download url ERROR, invalid sessionid");
						mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
					}
				});
		mAppDownloadManager.setDownloadingState(true);
		mAppDownloadManager.setAppSize(mThemeAppSize);
		new LenovoAnalyticsTracker().saveDownloadRecord(mContext, mPkgName,
				mCategory);
	}

	/**
	 * The request is tagged with this view, so RequestManager.cancelAll(this) in cancelDownload
	 * drops it while no download reference exists yet.
	 */
	private void getDownloadUrl(String sessionId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("resId", mResId);
		params.put("pkgId", mPkgId);
		params.put("sessionId", sessionId);
		params.put("userId", "");
		params.put("st", AppData.getInstance().getSt());
		GsonRequest<DownloadUrl> themeRequest = new GsonRequest<DownloadUrl>(
				OnlineUtils.URL_OF_REQ_RES_DOWNLOAD, DownloadUrl.class, null,
				new Response.Listener<DownloadUrl>() {
					@Override
					public void onResponse(DownloadUrl response) {
						if (response != null) {
							Log.d(TAG, "response success");
							// The user cancelled while the URL request was in flight.
							if (!mAppDownloadManager.getDownloadingState()) {
								Log.e(TAG, "download task is canceled.");
								return;
							}
							// A null external files directory means there is nowhere to store the
							// download, so the panel is swapped back.
							File sdFile = mContext
									.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
							if (sdFile == null) {
								showfailtoast(R.string.notification_download_failed);
								hideDownloadProgress();
								return;
							}
							// The reference is kept so cancelDownload can remove the task, and the
							// pause button is bound to it as running.
							mDownloadReference = mAppDownloadManager
									.startThemeDownLoad(response.getDownUrl(),
											mThemeInfo.getResourceName(),
											mThemeInfo.getMimeType(), mResId);
							mPauseDownloadBtn
									.initButtonState(
											DownloadManager
													.getInstance(mContext),
											mDownloadReference,
											DownloadManager.STATUS_RUNNING);
						} else {
							Log.e(TAG, "response = null");
							showfailtoast(R.string.notification_download_failed);
							hideDownloadProgress();
							mAppDownloadManager.setDownloadingState(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "get res url, error = " + error.getMessage());
						showfailtoast(R.string.notification_download_failed);
						hideDownloadProgress();
						mAppDownloadManager.setDownloadingState(false);
					}
				}, params);
		RequestManager.addRequest(themeRequest, this);
	}

	/**
	 * Swaps the set layout for the download panel with 200 ms scale animations: the progress bar
	 * grows horizontally from 75%, the size text from 50% on both axes. Skipped entirely when
	 * mIsHide is already true.
	 */
	private void showDownloadProgress() {
		if (!mIsHide) {
			inflatOnlineDownloadStub();
			if (mDownloadDetailsView.getVisibility() != View.VISIBLE) {
				mDownloadDetailsView.setVisibility(VISIBLE);
			}
			ScaleAnimation scaleAnim = new ScaleAnimation(0.75f, 1.00f, 1.00f,
					1.00f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setDuration(200);
			ScaleAnimation textAnim = new ScaleAnimation(0.5f, 1.00f, 0.5f,
					1.00f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			textAnim.setDuration(200);

			mDownloadProgressBar.setAnimation(scaleAnim);
			mDownloadSize.setAnimation(textAnim);

			mDownloadProgressBar.startAnimation(scaleAnim);
			mDownloadSize.startAnimation(textAnim);
			if (mSetLayout.getVisibility() == View.VISIBLE) {
				mSetLayout.setVisibility(INVISIBLE);
			}
			mIsHide = true;
		}
	}

	/**
	 * Re-shows the panel for a download that already exists. mIsHide is set first so no animation
	 * plays and a later hideDownloadProgress can swap back.
	 */
	private void restoreDownloadProgress(long downloadReference) {
		mIsHide = true;

		inflatOnlineDownloadStub();
		mDownloadReference = downloadReference;
		if (mDownloadDetailsView.getVisibility() == View.INVISIBLE) {
			mDownloadDetailsView.setVisibility(VISIBLE);
		}
		if (mSetLayout.getVisibility() == View.VISIBLE) {
			mSetLayout.setVisibility(INVISIBLE);
		}

		if (mDownloadReference > 0) {
			int status = DownloadManager.getInstance(mContext)
					.getDownloadStatusByReference(mDownloadReference);
			// Installing: the task can no longer be cancelled or paused, so only the full bar
			// shows while progress is refreshed.
			if (status == DownloadManager.STATUS_INSTALLING) {
				mCancelDownloadBtn.setVisibility(View.INVISIBLE);
				if (mPauseDownloadBtn != null) {
					mPauseDownloadBtn.setVisibility(View.INVISIBLE);
				}
				mAppDownloadManager.refreshDownloadProgress(downloadReference);
				mDownloadProgressBar.setProgress(100);
			} else if (status == DownloadManager.STATUS_INSTALLED) {
				mCancelDownloadBtn.setVisibility(View.INVISIBLE);
				if (mPauseDownloadBtn != null) {
					mPauseDownloadBtn.setVisibility(View.INVISIBLE);
				}
				mDownloadProgressBar.setProgress(100);
			} else {
				mCancelDownloadBtn.setVisibility(View.VISIBLE);
				mAppDownloadManager.refreshDownloadProgress(downloadReference);
				mCancelDownloadBtn.setEnabled(true);
				Log.d(TAG, "mDownloadReference == " + mDownloadReference);
			}
		}
	}

	/*
	 * Only updates the download states; nothing is refreshed for local themes.
	 */
	public void refreshStates(boolean isLocalTheme) {
		this.isLocalTheme = isLocalTheme;
		if (this.isLocalTheme == true) {
			return;
		} else {
			refreshDownloadingState();
		}
	}

	/**
	 * Picks the panel or button mode in order: an existing download reference for mPkgName, then
	 * the AppData waiting list, and only then a comparison of the local version with the online
	 * one.
	 */
	private void refreshDownloadingState() {
		int status;
		int buttonStatus = SET_BUTTON_STATUS_APPLY;

		mDownloadReference = mDownloadMgr
				.getDownloadReferenceByDescription(mPkgName);
		if (mDownloadReference > 0) {
			status = mDownloadMgr.getDownloadStatusByReference(mDownloadReference);
			if (mPauseDownloadBtn != null) {
				mPauseDownloadBtn.initButtonState(mDownloadMgr,
						mDownloadReference, status);
			}

			// A running, paused or installing task keeps the progress panel; any other status
			// falls through to the version check below.
			if (status > 0 && status == DownloadManager.STATUS_RUNNING
					|| status == DownloadManager.STATUS_PAUSED
					|| status == DownloadManager.STATUS_INSTALLING) {
				restoreDownloadProgress(mDownloadReference);
				buttonStatus = SET_BUTTON_STATUS_KEEP_UNCHANGE;
			}
		} else if (isExistInDownloadWaitingList()) {
			showDownloadProgress();
			buttonStatus = SET_BUTTON_STATUS_KEEP_UNCHANGE;
		}

		if (buttonStatus != SET_BUTTON_STATUS_KEEP_UNCHANGE) {
			// The cached info is reused only while its version equals the online version;
			// otherwise it is reloaded, and a null result leads to the download or buy branch.
			if ((mThemeResInfo == null || !mThemeResInfo.getResourceVersion()
					.equals(mVersionCode))) {
				mThemeResInfo = ThemeResInfo.createThemeResInfo(mCategory,
						mResId);
			}

			if (mThemeResInfo != null) { // exist local theme
				int currentVersion = 0;
				int onlineVersion = 0;
				// Unparseable versions leave both at 0, which compare equal, so the button stays
				// in apply mode. Example: local "12", online "13" gives 12 < 13, so UPDATE if
				// paid, else BUY.
				try {
					currentVersion = Integer.parseInt(mThemeResInfo
							.getResourceVersion());
					onlineVersion = Integer.parseInt(mVersionCode);
				} catch (NumberFormatException e) {
					Log.d(TAG,
							"versioncode is not a Integer: currentVersion = "
									+ mThemeResInfo.getResourceVersion()
									+ ", onlineVersion = " + mVersionCode);
				}

				if (currentVersion < onlineVersion) {
					buttonStatus = mHasPay ? SET_BUTTON_STATUS_UPDATE
							: SET_BUTTON_STATUS_BUY;
				}
				if (buttonStatus == SET_BUTTON_STATUS_APPLY) {
					mIsOnlineToLocal = true;
					hideDownloadProgress();
				}
			} else {
				mIsOnlineToLocal = false;
				hideDownloadProgress();
				buttonStatus = mHasPay ? SET_BUTTON_STATUS_DOWNLOAD
						: SET_BUTTON_STATUS_BUY;
				// No local copy exists, so a leftover download record for this package is removed.
				if (mDownloadReference > 0) {
					mDownloadMgr.remove(mDownloadReference);
				}
			}
			updateSetButtonStatus(buttonStatus);
		}
	}

	/**
	 * Reverses showDownloadProgress: the button scales horizontally from 135% down to 100%, the
	 * label from 50% on both axes, over 200 ms.
	 */
	private void hideDownloadProgress() {
		if (mIsHide) {
			if (mDownloadDetailsView != null
					&& mDownloadDetailsView.getVisibility() == View.VISIBLE) {
				mDownloadDetailsView.setVisibility(INVISIBLE);
			}
			if (mSetLayout.getVisibility() == View.INVISIBLE) {
				mSetLayout.setVisibility(VISIBLE);
			}
			ScaleAnimation scaleAnim = new ScaleAnimation(1.35f, 1.00f, 1.00f,
					1.00f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setDuration(200);
			ScaleAnimation textAnim = new ScaleAnimation(0.5f, 1.00f, 0.5f,
					1.00f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			textAnim.setDuration(200);

			mApplyBtn.setAnimation(scaleAnim);
			setTextView.setAnimation(textAnim);

			mApplyBtn.startAnimation(scaleAnim);
			setTextView.startAnimation(textAnim);
			mIsHide = false;
		}
	}

	/**
	 * With a download reference the task is removed; without one only network requests can be
	 * pending, so all requests tagged with this view are cancelled. Resetting the state first
	 * makes any reply that still arrives be ignored.
	 */
	private void cancelDownload() {
		mAppDownloadManager.setDownloadingState(false);
		hideDownloadProgress();
		removeFromDwonloadWaitingList();
		if (mDownloadReference > 0) {
			cancelDownload(mContext, mDownloadReference);
			mDownloadReference = -1;
		} else {
			RequestManager.cancelAll(this);
		}
	}

	/**
	 * Id 0 means no task and is ignored.
	 */
	private void cancelDownload(Context mContext, long id) {
		Log.d(TAG, "id == " + id);
		if (id == 0) {
			return;
		}
		DownloadManager mDownloadMgr = DownloadManager.getInstance(mContext);
		mDownloadMgr.remove(id);
	}

	/**
	 * Must run before any other public method. mPkgName and mResId both come from the resource id.
	 * The font checkbox starts checked on devices with multiple-font support. A non-numeric size
	 * leaves mThemeAppSize at -1. For a paid resource not yet bought the payment SDK is
	 * initialised on a background thread; the context is cast to Activity there.
	 */
	public void initData(ThemeInfo lTheme) {
		mThemeInfo = lTheme;
		mPkgName = mThemeInfo.getResourceId();
		mCategory = mThemeInfo.getResourceCategory();
		mLabel = mThemeInfo.getResourceName();
		mSize = mThemeInfo.getResourceSize();
		mVersionCode = mThemeInfo.getResourceVersion();
		mThemeType = mThemeInfo.getThemeType();
		mResId = mThemeInfo.getResourceId();
		mIsPay = mThemeInfo.getResourceIsPay();
		mHasPay = mThemeInfo.getResourceHasPay();
		mPkgId = mThemeInfo.getPackageId();
		mAppDownloadManager = AppDownloadManager.getAppDownloadManagerInstance(
				mContext, mPkgName, mCategory);
		mAppDownloadManager.setHandler(mHandler);

		mDownloadMgr = DownloadManager.getInstance(mContext);

		if (mCategory.equals("font")
				&& AdapterUtils.isMultipleFontSupport(mContext)) {

			inflateCheckBoxStub();
			bMultiFontEnable = true;
			mFontLayout.setVisibility(View.VISIBLE);
			mUseFontCheckBox.setText(R.string.use_editor_font);
			mUseFontCheckBox.setChecked(true);
		}

		try {
			if (mSize != null) {
				mThemeAppSize = Integer.valueOf(mSize);
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, "NumberFormatException, size = " + mSize);
		}
		
		if (mIsPay && !mHasPay) {
			Thread thread = new Thread(new Runnable() {
	
				@Override
				public void run() {
					Log.d(TAG, "init pay sdk api");
					SDKApi.init((Activity) mContext, 1, "YOUR_MPAY_APP_ID");
				}
			});
			thread.start();
		}
	}

	/**
	 * Registering and unregistering are delegated to the download manager and are expected to be
	 * paired.
	 */
	public void registerProgressObserver() {
		mAppDownloadManager.registerObserver();
	}

	public void unRegisterProgressObserver() {
		mAppDownloadManager.unRegisterObserver();
	}

	private void showNoSdcardToast() {
		Toast.makeText(mContext,
				mContext.getResources().getString(R.string.no_sdcard),
				Toast.LENGTH_SHORT).show();
	}

	public void showfailtoast(int valueId) {
		Toast.makeText(mContext, getResources().getString(valueId),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * For a local resource mThemeInfo is cast to ThemeResInfo, so it must be that type here or the
	 * cast throws. Online resources show free download when paid, buy otherwise, and hide the font
	 * option.
	 */
	public void updateSetButtonStatus(boolean isLocal) {
		Resources res = getResources();
		mApplyBtn.setEnabled(true);
		if (isLocal) {
			setTextView.setText(res.getString(R.string.apply));
			mThemeResInfo = (ThemeResInfo) mThemeInfo;
		} else {
			if (mHasPay == true) {
				setTextView.setText(res.getString(R.string.free_download));
			} else {
				setTextView.setText(res.getString(R.string.buy));
			}
			if (mFontLayout != null) {
				mFontLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Apply mode loads the local resource info if none is cached. The font checkbox, when enabled,
	 * is visible only in apply mode.
	 */
	private void updateSetButtonStatus(int setButtonStatus) {
		Log.d(TAG, "updateSetButtonStatus, state=" + setButtonStatus);
		mApplyBtn.setEnabled(true);
		switch (setButtonStatus) {
		case SET_BUTTON_STATUS_APPLY:
			setTextView.setText(R.string.apply);
			if (mThemeResInfo == null) {
				mThemeResInfo = ThemeResInfo.createThemeResInfo(mCategory,
						mResId);
			}
			break;
		case SET_BUTTON_STATUS_DOWNLOAD:
			setTextView.setText(R.string.free_download);

			break;
		case SET_BUTTON_STATUS_UPDATE:
			setTextView.setText(R.string.update);
			break;
		case SET_BUTTON_STATUS_BUY:
			setTextView.setText(R.string.buy);
			break;
		default:
			break;
		}
		if (bMultiFontEnable) {
			if (setButtonStatus == SET_BUTTON_STATUS_APPLY) {
				mFontLayout.setVisibility(View.VISIBLE);
			} else {
				mFontLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setOwnerHandler(Handler handler) {
		mOwnerHandler = handler;
	}

	public void setCustomThemeId(String customThemeId) {
		mCustomThemeId = customThemeId;
	}

	public void setIsCustomFontExist(boolean isCustomFontExist) {
		this.isCustomFontExist = isCustomFontExist;
	}

	public void setIsLocalSystemTheme(boolean bIsLocalSystemTheme) {
		isLocalSystemTheme = bIsLocalSystemTheme;
	}

	/**
	 * Cancel also re-enables the set button. A set click disables the button and posts 1002 to
	 * re-enable it after one second, which blocks double clicks; that also covers the network
	 * prompt's cancel branch, which does nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.download_cancel_btn:
			mApplyBtn.setEnabled(true);
			cancelDownload();
			break;
		case R.id.set:
			if (!mApplyBtn.isEnabled()) {
				Log.d(TAG, "onclick, set button isn't enable");
				return;
			}
			// re-enable the set button after one second
			mHandler.removeMessages(1002);
			mHandler.sendEmptyMessageDelayed(
					1002, 1000);
			mApplyBtn.setEnabled(false);

			// local resources are applied directly.
			if (this.isLocalTheme == true || mIsOnlineToLocal) {
				doApply();
				break;
			}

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
			break;
		}
	}

	/**
	 * Reloads the resource info when the cached version differs from the online one. For a
	 * themesuite marked as a single lock screen, only its lock screen sub-resource is applied.
	 * With multi-font support, operation 0 means the checkbox is checked and 1 means it is not.
	 */
	private void doApply() {
		if (mChangeService == null) {
			mApplyBtn.setEnabled(true);
			return;
		}
		if ((mThemeResInfo == null || !mThemeResInfo.getResourceVersion()
				.equals(mVersionCode))) {
			Log.d(TAG, "create themeresinfo");
			mThemeResInfo = ThemeResInfo.createThemeResInfo(mCategory,
					mResId);
			if (mCategory.equals("themesuite")
					&& isSingleLockScreen == true) {
				mThemeResInfo = mThemeResInfo.getSubResourceLockScreen();
				Log.d(TAG, "A single lockscreen,getSubResourceLockScreen");
			}
		} else if (mThemeResInfo != null && mCategory.equals("themesuite")
				&& isSingleLockScreen == true) {
			mThemeResInfo = mThemeResInfo.getSubResourceLockScreen();
			Log.d(TAG, "B single lockscreen,getSubResourceLockScreen");
		}

		if (mThemeResInfo != null) {
			if (bMultiFontEnable) {
				int operation = mUseFontCheckBox.isChecked()? 0 : 1;
				mChangeService.startMultiFontChange(mContext, mThemeResInfo, operation);
			} else {
				mChangeService.startThemeChange(mContext, mThemeResInfo,
						mHandler);
			}
		}
	}

	/**
	 * Starts the request chain, marks the resource as waiting, then shows the panel; the cancel
	 * button is enabled last because showDownloadProgress inflates it.
	 */
	private void doDownload() {
		Log.d(TAG, "doDownload");
		if (Utils.hasSdcard() == false) {
			showNoSdcardToast();
			return;
		}
		if (mThemeInfo == null) {
			return;
		}
		startAppDownload();
		addToDownloadWaitingList();
		showDownloadProgress();
		mCancelDownloadBtn.setEnabled(true);
	}

	/**
	 * Entries live in the shared AppData list, so other controllers for the same resId can see
	 * that a download was requested.
	 */
	private void addToDownloadWaitingList() {
		AppData.getInstance().addToDownloadWaitingList(mResId);
		isExistInDownloadWaitingList = true;
	}

	private void removeFromDwonloadWaitingList() {
		if (isExistInDownloadWaitingList) {
			AppData.getInstance().removeFromDwonloadWaitingList(mResId);
			isExistInDownloadWaitingList = false;
		}
	}

	/**
	 * Refreshes the local flag from AppData, so a later remove call clears an entry added
	 * elsewhere.
	 */
	private boolean isExistInDownloadWaitingList() {
		isExistInDownloadWaitingList = AppData.getInstance()
				.isExistInDownloadWaitingList(mResId);
		return isExistInDownloadWaitingList;
	}

	public void setisLockScreen(boolean isLock) {
		isSingleLockScreen = isLock;

	}

	/**
	 * Percentage text is shown only when the total is known; the bar is set in every case.
	 */
	private void updateOnlineDownloadInfo(int res, int totalDownLoaded,
			int total, String status) {
		mDownloadProgressBar.setProgress(res);
		if (total > 0) {
			mDownloadSize.setText(res + "%");
		}
	}

	/**
	 * Uses 1024-based units. Example: 1536 is at least kb and under mb, giving "1.5 KB"; 512 gives
	 * "512 bytes".
	 */
	private String formatSize(int size) {
		int kb = 1024;
		int mb = kb * 1024;
		int gb = mb * 1024;

		if (size < kb) {
			return String.format("%d bytes", size);
		} else if (size < mb) {
			return String.format("%.1f KB", (float) size / kb);
		} else if (size < gb) {
			return String.format("%.1f MB", (float) size / mb);
		} else {
			return String.format("%.1f GB", (float) size / gb);
		}
	}

	/**
	 * Free resources download directly. Paid ones need the st token: without it, login; with it,
	 * download if paid, re-query after a timeout or failure, or otherwise buy.
	 */
	private void doOnlineAction() {
		if (mIsPay) {
			if (!TextUtils.isEmpty(AppData.getInstance().getSt())) {
				if (mHasPay) {
					doDownload();
				} else if (mNeedToQueryPayStatus) {
					queryPayStatus();
				} else {
					buy();
				}
			} else {
				login();
			}
		} else {
			doDownload();
		}
	}

	/**
	 * The st token is stored only when both values are non-null, and only then is
	 * MSG_LOGIN_SUCCESS sent.
	 */
	private void login() {
		RestClient.login(mContext, null, false, false, 20,
				new LoginCallback() {
					@Override
					public void onSuccess(String accountName, String st) {
						if (accountName != null && st != null) {
							AppData.getInstance().setSt(st);
							mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
						}
					}

					@Override
					public void onFailure() {
						mHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
					}

					@Override
					public void onCancel() {
						mHandler.sendEmptyMessage(MSG_LOGIN_CANCEL);
					}

				});
	}

	/**
	 * Re-checks whether this resource is already bought. It returns early while detached or while
	 * a dialog is showing. The flag is cleared before the request and set again by a timeout or
	 * failure. Status 1 goes to ispay and then a download; status 2 goes to nopay, which does
	 * nothing.
	 */
	private void queryPayStatus() {
		Log.d(TAG, "queryResTradeStauts resId = " + mResId + ", pkgName = " + mPkgName);
		if (getWindowToken() == null) {
			Log.d(TAG, "not attach to window");
			return;
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				Log.d(TAG, "It's querying now, resId = " + mResId);
				return;
			}
		}
		mNeedToQueryPayStatus = false;
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(mContext.getResources().getString(R.string.load_data));
		dialog.setCancelable(false);
		dialog.show();
		mHandler.removeMessages(MSG_QUERY_PAY_STATUS_TIMEOUT);
		mHandler.sendEmptyMessageDelayed(MSG_QUERY_PAY_STATUS_TIMEOUT, TIME_DELAY_FOR_CLOSE_DIALOG);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("resId", mResId);
		params.put("sessionId", OnlineUtils.getSessionId(mContext));
		params.put("st", AppData.getInstance().getSt());

		GsonRequest<ResTradeStauts> query = new GsonRequest<ResTradeStauts>(
				OnlineUtils.URL_OF_QUERY_RES_TRADE_STATUS, ResTradeStauts.class,
				null, new Response.Listener<ResTradeStauts>() {
					@Override
					public void onResponse(ResTradeStauts response) {
						closeQueryPayStatusDialog();
						if (response != null) {
							int status = response.getStatus();
							if (status == 1) {
								mAsyncPay.ispay();
							} else if (status == 2){
								mAsyncPay.nopay();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeQueryPayStatusDialog();
						mAsyncPay.requestFail(error.getMessage());
					}
				}, params);
		RequestManager.addRequest(query, this);
	}

	/**
	 * Posts to the same trade-status URL as queryPayStatus, but status 2 or 0 moves on to order
	 * creation. The dialog stays open through crateOrder and is closed there.
	 */
	public void buy() {
		Log.d(TAG, "buy resId = " + mResId + ", pkgName = " + mPkgName);
		if (getWindowToken() == null) {
			Log.d(TAG, "not attach to window");
			return;
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				Log.d(TAG, "It's buying now, resId = " + mResId);
				return;
			}
		}
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(mContext.getResources().getString(R.string.load_data));
		dialog.setCancelable(false);
		dialog.show();
		mHandler.removeMessages(MSG_BUY_TIMEOUT);
		mHandler.sendEmptyMessageDelayed(MSG_BUY_TIMEOUT, TIME_DELAY_FOR_CLOSE_DIALOG);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("resId", mResId);
		params.put("sessionId", OnlineUtils.getSessionId(mContext));
		params.put("st", AppData.getInstance().getSt());

		GsonRequest<ResTradeStauts> query = new GsonRequest<ResTradeStauts>(
				OnlineUtils.URL_OF_QUERY_RES_TRADE_STATUS, ResTradeStauts.class,
				null, new Response.Listener<ResTradeStauts>() {
					@Override
					public void onResponse(ResTradeStauts response) {
						if(getWindowToken() == null) {
							Log.d(TAG, "not attach to window");
							return;
						}
						if (response != null) {
							int status = response.getStatus();
							if (status == 1) {//已购买
								closeDialog();
								mAsyncPay.ispay();
							} else if (status == 2 || status == 0){//未购买、订单已取消
								crateOrder();
							} else {
								closeDialog();
								Toast.makeText(mContext,
										getResources().getString(R.string.network_error_retry), Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							closeDialog();
							Toast.makeText(mContext,
									getResources().getString(R.string.network_error_retry), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(getWindowToken() == null) {
							Log.d(TAG, "not attach to window");
							return;
						}
						closeDialog();
						Toast.makeText(mContext,
								getResources().getString(R.string.network_error_retry), Toast.LENGTH_SHORT)
								.show();
					}
				}, params);
		RequestManager.addRequest(query, this);
	}

	/**
	 * Shared outcome of the status checks; ispay marks the resource paid, switches the button to
	 * download and starts it at once.
	 */
	private AsyncPay mAsyncPay = new AsyncPay() {
		@Override
		public void ispay() {
			mHasPay = true;
			updateSetButtonStatus(SET_BUTTON_STATUS_DOWNLOAD);
			doDownload();
		}

		@Override
		public void nopay() {
		}

		@Override
		public void requestFail(String reason) {
			Toast.makeText(mContext,
					getResources().getText(R.string.network_error_retry), Toast.LENGTH_LONG).show();
			mNeedToQueryPayStatus  = true;
		}
	};

	/**
	 * The dialog opened by buy is dismissed on any reply while attached; only status 1 leads to
	 * payment.
	 */
	private void crateOrder() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("resId", mResId);
		params.put("sessionId", OnlineUtils.getSessionId(mContext));
		params.put("st", AppData.getInstance().getSt());
		GsonRequest<OrderInfo> createOrder = new GsonRequest<OrderInfo>(
				OnlineUtils.URL_OF_REQ_CREATE_ORDER, OrderInfo.class, null,
				new Response.Listener<OrderInfo>() {
					@Override
					public void onResponse(OrderInfo response) {
						if(getWindowToken() == null) {
							Log.d(TAG, "not attach to window");
							return;
						}
						closeDialog();
						if (response == null
								|| response.getStatus() != 1) {
							Toast.makeText(mContext,
									getResources().getString(R.string.network_error_retry), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						pay(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(getWindowToken() == null) {
							Log.d(TAG, "not attach to window");
							return;
						}
						closeDialog();
						Toast.makeText(mContext,
								getResources().getString(R.string.network_error_retry), Toast.LENGTH_SHORT)
								.show();
					}
				}, params);
		RequestManager.addRequest(createOrder, this);
	}

	/**
	 * Result code 1001 is payment success and is unrelated to mHandler's message 1001; 1003 is a
	 * cancellation. Only a success whose signature passes PayRequest.isLegalSign marks the
	 * resource paid and starts the download; every other result only shows a toast.
	 */
	private void pay(OrderInfo result) {
		RestClient.startPay(mContext, result.getLenovoPayId(),
				result.getTradeNo(), new IPayResultCallback() {
					@Override
					public void onPayResult(int resultCode, String signvalue,
							String resultInfo) {
						// 直接请求成功返回
						if (1001 == resultCode) {
							if (signvalue == null) {
								Log.e(TAG, "signValue is null ");
								Toast.makeText(mContext, R.string.no_sign,
										Toast.LENGTH_SHORT).show();
							}
							boolean bIlegalback = PayRequest.isLegalSign(signvalue,
									"YOUR_MPAY_SIGN_KEY");
							if (bIlegalback) {
								Log.e(TAG, "islegalsign: true");
								Toast.makeText(mContext, R.string.paysuccess,
										Toast.LENGTH_SHORT).show();
								mHasPay = true;
								doDownload();
							} else {
								Toast.makeText(mContext,
										R.string.paysuccess_nosign,
										Toast.LENGTH_SHORT).show();
							}
						} else if (1003 == resultCode) {
							Toast.makeText(mContext, R.string.cancel_pay,
									Toast.LENGTH_SHORT).show();
							Log.e(TAG, "return cancel");
						} else {
							Toast.makeText(mContext, R.string.pay_fail,
									Toast.LENGTH_SHORT).show();
							Log.e(TAG, "return Error");
						}
					}
				});
	}
}
