/*
 * Shows a splash screen, optionally with a cached festival cover image, then after 600 ms either
 * opens HomeActivity directly or first shows a mobile-data reminder dialog. The dialog is skipped
 * when a saved "don't show again" flag in the flash_screen preferences is set, or when
 * AdapterUtils.isRowProject() is true. The delayed runnables posted in onResume check mResumed and
 * isDestroyed(), so a paused or destroyed splash does not navigate. Confirming the dialog opens
 * the home screen and saves the checkbox state. The alreadfinish flag makes a later onResume
 * finish the activity instead of waiting again.
 */
package com.lenovo.themecenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.themecenter.newui.HomeActivity;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;

import java.io.File;

public class LoadingActivity extends Activity {

	private static final String TAG = "LoadingActivity";
	private static final boolean DBG = true;

	/**
	 * Delay in milliseconds before the splash either navigates or shows the reminder dialog.
	 */
	private static final int LOAD_DISPLAY_TIME = 600;

	/**
	 * Preference key for the checkbox state saved when the reminder dialog is confirmed.
	 */
	private static final String MOBILE_CONNECTED_DIALOG = "mobile_connected_dialog";

	private TextView mTitle;
	private TextView mSlogan;
	private TextView mCopyright;
	private TextView mCompany;
	private View mCoverView;
	private boolean mResumed = false;
	private MobileConfirmDialog mMobileRemindDialog;
	/**
	 * Starts true; startHomeActivity sets it false just before finish(), and onDestroy sets it
	 * back to true.
	 */
	private boolean alreadfinish = true;
	private SharedPreferences mPreferences;
	private String pathString;

	/**
	 * Name of the preference file that holds the dialog flag and the festival keys; this class
	 * only reads the festival keys.
	 */
	private static final String FLASH_SCREEN_INFO = "flash_screen";

	/**
	 * Used as the file name of the cover image in the cache directory, not as a preference key.
	 */
	private static final String KEY_FLASH_IMAGE_NAME = "flash_screen";
	private static final String KEY_FLASH_IMAGE_URL = "img_url";
	private static final String KEY_FLASH_DOWNLOAD_STATE = "img_down_state";
	private static final String KEY_FLASH_START_TIME = "start_time";
	private static final String KEY_FLASH_END_TIME = "end_time";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);

		mTitle = (TextView) findViewById(R.id.loadingTitle);
		mSlogan = (TextView) findViewById(R.id.loadingSlogan);
		mCopyright = (TextView) findViewById(R.id.loadingCopyright);
		mCompany = (TextView) findViewById(R.id.loadingCompany);
		mCoverView = findViewById(R.id.slide);
		mPreferences = this.getSharedPreferences(FLASH_SCREEN_INFO,
				Activity.MODE_PRIVATE);
		if (mCoverView != null) {
			mCoverView.setBackgroundResource(R.drawable.loading_bg);
			// In a festival window, the cover that PreloadService fetched takes its place.
			if (isFestival() && isCoverImgExist()) {
				// The cover is decoded straight from the file path, so the file must already be in
				// getCacheDir().
				pathString = new File(getCacheDir(), KEY_FLASH_IMAGE_NAME).getPath();
				mCoverView.setBackground(new BitmapDrawable(getResources(), pathString));
			}
		}

		Utils.saveRunHistory(this);
		// The status-bar background view is stretched to full width and sized to the height from
		// Utils.getStateBarHeight.
		View bar = findViewById(R.id.state_bar_bg);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Utils.getStateBarHeight(this));
		bar.setLayoutParams(lp);
	}

	public void onResume() {
		if (DBG)
			Log.d(TAG, "onResume");
		mResumed = true;

		// If startHomeActivity already ran, the splash finishes instead of acting again.
		if (!alreadfinish) {
			finish();
		}

		// The dialog is skipped if the user opted out or on row-project builds.
		if (getNotShowMobileDialogAgain() || AdapterUtils.isRowProject()) {
			new Handler().postDelayed(new Runnable() {
				@SuppressLint("NewApi")
				public void run() {
					// mResumed keeps a runnable that fires after onPause from launching home while
					// the splash is in the background; isDestroyed() is what the lint suppression
					// covers.
					if (LoadingActivity.this != null && mResumed && !LoadingActivity.this.isDestroyed()) {
						startHomeActivity();
					}
				}
			}, LOAD_DISPLAY_TIME);
		} else {
			new Handler().postDelayed(new Runnable() {
				@SuppressLint("NewApi")
				public void run() {
					// The null check means the dialog is created at most once per activity
					// instance, since the field is never cleared.
					if (mMobileRemindDialog == null && mResumed && !LoadingActivity.this.isDestroyed()){
					    showMobileDataRemindDialog();
					}
				}

			}, LOAD_DISPLAY_TIME);
		}
		
		super.onResume();
	}

	public void onPause() {
		if (DBG)
			Log.d(TAG, "onPause");
		mResumed = false;
		super.onPause();
	}

	public void onStop() {
		if (DBG)
			Log.d(TAG, "onStop");

		super.onStop();

	}

	public void onDestroy() {
		if (DBG)
			Log.d(TAG, "onDestroy");
		if (mMobileRemindDialog != null) {
			mMobileRemindDialog.dismiss();
		}

		// Drops the cover background so the decoded bitmap is not kept by the view.
		mCoverView.setBackground(null);
		mCoverView = null;
		alreadfinish = true;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored, so the splash cannot be left before navigation.
		return;
	}

	private void startHomeActivity() {

		// The toast is only a hint; navigation goes ahead even with no network.
		if (!AdapterUtils.isRowProject()) {
			if (!OnlineUtils.isNetworkConnected(LoadingActivity.this)) {
				Toast.makeText(LoadingActivity.this,
						getResources().getString(R.string.toast_no_network),
						Toast.LENGTH_SHORT).show();
			}
		}

		Intent mainIntent = new Intent(LoadingActivity.this,
				HomeActivity.class);
		startActivity(mainIntent);
		// Called right after startActivity, so that launch uses the fade-in and scale-up exit
		// animations.
		LoadingActivity.this.overridePendingTransition(
				android.R.anim.fade_in, R.anim.activity_exit_to_larger_scale);
		alreadfinish = false;
		LoadingActivity.this.finish();
	}

	private void showMobileDataRemindDialog() {
		mMobileRemindDialog = new MobileConfirmDialog(LoadingActivity.this,
				R.style.wallpaper_dialog);
		if (mMobileRemindDialog != null) {
			mMobileRemindDialog
					.setOnConfirmClickInterface(new MobileConfirmDialog.MobileConfirmClick() {
						@Override
						public void onConfirmClick(CheckBox cb) {
							if (cb != null) {

								// The dialog has already dismissed itself before this callback,
								// and the preference is saved after home is launched.
								startHomeActivity();

								setNotShowMobileDialogAgain(cb
										.isChecked());
							}

						}

					});
			Window dialogWindow = mMobileRemindDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);

			mMobileRemindDialog.setCancelable(false);
			mMobileRemindDialog.setCanceledOnTouchOutside(false);

			// The width is set after show(), once the dialog's window exists, and stretches the
			// dialog to the full display width.
			mMobileRemindDialog.show();
			WindowManager manager = getWindowManager();
			Display display = manager.getDefaultDisplay();
			WindowManager.LayoutParams lp = mMobileRemindDialog.getWindow()
					.getAttributes();
			lp.width = display.getWidth(); // 设置宽度
			mMobileRemindDialog.getWindow().setAttributes(lp);
		}
	}

	private void setNotShowMobileDialogAgain(boolean isCheck) {
		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(MOBILE_CONNECTED_DIALOG, isCheck);
			// commit() writes synchronously, so the flag is on disk before the next launch reads
			// it.
			editor.commit();
		}
	}

	private boolean getNotShowMobileDialogAgain() {
		if (mPreferences != null) {
			return mPreferences.getBoolean(MOBILE_CONNECTED_DIALOG, false);
		}

		return false;
	}

	/**
	 * Both bounds are inclusive and 0 means unset; for example start 1000 and end 2000 give true
	 * at 1500 and at 2000, but false at 2001.
	 */
	private boolean isFestival() {

		long startTime = mPreferences.getLong(KEY_FLASH_START_TIME, 0);
		long endTime = mPreferences.getLong(KEY_FLASH_END_TIME, 0);
		long curTime = System.currentTimeMillis();

		if ((startTime == 0) || (endTime == 0)) {
			return false;
		}

		if ((curTime < startTime) || (curTime > endTime)) {
			return false;
		}

		Log.i(TAG, "isFestival-------------->isFestival!!!");

		return true;
	}


	/**
	 * Only the saved download flag is checked, not whether the file is really present.
	 */
	private boolean isCoverImgExist() {
		if (mPreferences.getBoolean(KEY_FLASH_DOWNLOAD_STATE, false)) {
			Log.i(TAG, "isCoverImgExist -------------->ImgExist!!!");
			return true;
		}
		return false;
	}

}
