package com.lenovo.themecenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.themecenter.frameworks.provider.ProviderUtils;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.model.base.IDoApplyCallback;
import com.lenovo.themecenter.ui.list.font.SdcardFontChangeService;
import com.lenovo.themecenter.util.AdapterUtils;

import java.util.ArrayList;

/**
 * This class manages the change of themes.
 */
public class ThemeChangeService {

	private static final String TAG = "ThemeChangeService";
	private static final boolean DBG = true;

	/**
	 * These codes are both Message.what values for mHandler and the states convertStateToMessage
	 * maps to text.
	 */
	protected static final int MSG_STATE_START_CHANGING = 0;
	protected static final int MSG_STATE_CHANGED_SUCCESS = 1;
	protected static final int MSG_STATE_CHANGED_FAIL = 2;
	protected static final int MSG_STATE_CHANGED_FAIL_TIMEOUT = 3;
	protected static final int MSG_STATE_CHANGED_DISMISS_DIALOG = 5;
	protected static final int MSG_STATE_LICENSE_ERROR = 6;

	//defines how long after startThemeChange finally report fail if no success report.
	protected static final int THEMECHAGE_FAIL_TIMEOUT_DELAY = 10 * 1000;
	/**
	 * This is the gap in milliseconds between showing a result and dismissing the dialog, giving
	 * 800 ms in total on every outcome, including timeout.
	 */
	protected static final int THEMECHAGE_STATE_DISMISS_DIALOG_DELAY = 800;

	/**
	 * Instance of ThemeChangeService.
	 */
	private static ThemeChangeService mInstance = null;

	private boolean mDestory = false;

	/**
	 * One dialog is shared by every change. It keeps its context until dismissed.
	 */
	private ProgressDialog mProgressDialog = null;

	private boolean bNeedStartHomeActivity = false;

	/**
	 * removeAllMessages.
	 */
	private void removeAllMessages() {
		if (mHandler != null) {
			mHandler.removeMessages(MSG_STATE_START_CHANGING);
			mHandler.removeMessages(MSG_STATE_CHANGED_SUCCESS);
			mHandler.removeMessages(MSG_STATE_LICENSE_ERROR);
			mHandler.removeMessages(MSG_STATE_CHANGED_FAIL_TIMEOUT);
			mHandler.removeMessages(MSG_STATE_CHANGED_DISMISS_DIALOG);
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs this instance, so that
	 * thread needs a Looper, such as the main thread. Every case below runs on that thread, and
	 * result callbacks from other threads reach the dialog only by posting here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STATE_CHANGED_SUCCESS: { // change theme success
				Context context = (Context)msg.obj;
				updateProgressDialog(context, MSG_STATE_CHANGED_SUCCESS);
				// The result text stays visible for THEMECHAGE_STATE_DISMISS_DIALOG_DELAY (800 ms)
				// before the dialog closes.
				mHandler.sendEmptyMessageDelayed(MSG_STATE_CHANGED_DISMISS_DIALOG, THEMECHAGE_STATE_DISMISS_DIALOG_DELAY);
				if (bNeedStartHomeActivity) {
					bNeedStartHomeActivity = false;
				}
				break;
			}
			case MSG_STATE_LICENSE_ERROR: { // license error
				Context context = (Context)msg.obj;
				updateProgressDialog(context, MSG_STATE_LICENSE_ERROR);
				mHandler.sendEmptyMessageDelayed(MSG_STATE_CHANGED_DISMISS_DIALOG, THEMECHAGE_STATE_DISMISS_DIALOG_DELAY);
				break;
			}
			case MSG_STATE_CHANGED_FAIL: { // change theme fail
				Context context = (Context)msg.obj;
				updateProgressDialog(context, MSG_STATE_CHANGED_FAIL);
				mHandler.sendEmptyMessageDelayed(MSG_STATE_CHANGED_DISMISS_DIALOG, THEMECHAGE_STATE_DISMISS_DIALOG_DELAY);
				break;
			}
			case MSG_STATE_CHANGED_FAIL_TIMEOUT: 	
			{ // change theme timed out.
				if(DBG)Log.e(TAG, "change fail, timeout!!!");
				Context context = (Context)msg.obj;
				// The timeout reuses the FAIL state because convertStateToMessage has no case for
				// the timeout code. Passing the timeout code would fall to the default and show
				// the success text.
				updateProgressDialog(context, MSG_STATE_CHANGED_FAIL);
				mHandler.sendEmptyMessageDelayed(MSG_STATE_CHANGED_DISMISS_DIALOG, THEMECHAGE_STATE_DISMISS_DIALOG_DELAY);
				break;
			}
			case MSG_STATE_CHANGED_DISMISS_DIALOG: {
					dismissProgressDialog();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Gets the singleton instance of ThemeChangeService.
	 * @return instance. 
	 */
	public static synchronized ThemeChangeService getInstance() {
		if (mInstance == null) {
			mInstance = new ThemeChangeService();
		}
		return mInstance;
	}

	/**
	 * Pending messages are dropped and the dialog is closed. The singleton stays, so a later start
	 * reuses it and its handler.
	 */
	public void onDestroy(Context context) {
		if(DBG)Log.i(TAG, "onDestroy()~~");
		removeAllMessages();
		dismissProgressDialog();
		mDestory = true;
	}

	/**
	 * Starts change the theme.
	 * @param context theme context.
	 * @param themeResInfo the subject information.
	 * @param svcHandler handler notified when the change succeeds.
	 */
	public void startThemeChange(final Context context, final ThemeResInfo themeResInfo, Handler svcHandler) {
		// With null arguments this returns before any dialog, record or timeout is set up.
		if (context == null || themeResInfo == null) {
			return;
		}
		if(DBG)Log.d(TAG, "startThemeChange, id = " + themeResInfo.getResourceId() + ", category = " + themeResInfo.getResourceCategory());

		//show the change progress
		showProgressDialog(context);

		//save the replace record for statistics
		new LenovoAnalyticsTracker().saveReplaceRecord(context, themeResInfo.getResourceId(), themeResInfo.getResourceCategory());

		//set running time out.
		changeThemeFailDelayed(context, THEMECHAGE_FAIL_TIMEOUT_DELAY);

		//start do apply.
		themeResInfo.doApply(context, new IDoApplyCallback() {

			@Override
			public void applySuccess() {
				if(DBG)Log.d(TAG, "change success, id = " + themeResInfo.getResourceId() + ", category = " + themeResInfo.getResourceCategory());
				// Suites take their own path so that every member's category is saved, not just
				// the suite's.
				if (themeResInfo.getResourceCategory().equals("themesuite")) {
					changeThemeSuiteSuccess(context, themeResInfo);
				} else {
					changeThemeSuccess(context, themeResInfo.getResourceId(), themeResInfo.getResourceCategory());
				}
				if (svcHandler != null) {
					// svcHandler hears only about success, and only from this method. Failures and
					// license errors reach the dialog alone.
					svcHandler.sendEmptyMessage(1001);
				}
			}

			@Override
			public void applyFailed() {
				if(DBG)Log.d(TAG, "change fail, id = " + themeResInfo.getResourceId() + ", category = " + themeResInfo.getResourceCategory());
				changeThemeFail(context);
			}

			@Override
			public void applyLicenseError() {
				if(DBG)Log.d(TAG, "apply license error, id = " + themeResInfo.getResourceId() + ", category = " + themeResInfo.getResourceCategory());
				changeThemeLicenseError(context);
			}		
		});
	}

	/**
	 * Starts change sdcard font.
	 * @param context theme context.
	 * @param sdcardFontPath sdcard font path.
	 * @param name font name.
	 */
	public void startSdcardFontChange(final Context context, final String sdcardFontPath, final String name) {
		if (context == null || sdcardFontPath == null || name ==null) {
			return;
		}
		if(DBG)Log.d(TAG, "startSdcardFontChange, sdcard font path = " + sdcardFontPath);

		//show the change progress
		showProgressDialog(context);

		//save the replace record for statistics
		new LenovoAnalyticsTracker().saveReplaceRecord(context, sdcardFontPath, "font");

		//set running time out.
		changeThemeFailDelayed(context, THEMECHAGE_FAIL_TIMEOUT_DELAY);

		//start do apply.
		SdcardFontChangeService sdcardFontChangeService = new SdcardFontChangeService(context);

		sdcardFontChangeService.startChanging(sdcardFontPath, name, new IDoApplyCallback() {

			@Override
			public void applySuccess() {
				if(DBG)Log.d(TAG, "change success, sdcard font path = " + sdcardFontPath);
				changeThemeSuccess(context, sdcardFontPath, "font");
			}

			@Override
			public void applyFailed() {
				if(DBG)Log.d(TAG, "change fail, sdcard font path = " + sdcardFontPath);
				changeThemeFail(context);
			}

			@Override
			public void applyLicenseError() {
				if(DBG)Log.d(TAG, "appley license error, sdcard font path = " + sdcardFontPath);
				changeThemeLicenseError(context);
			}		
		});
	}


	/**
	 * Starts change multi font.
	 * @param themeResInfo The subject information.
	 * @param context Theme context.
	 * @param fontChangeStyle Change font style.
	 */
	public void startMultiFontChange(final Context context, final ThemeResInfo themeResInfo, final int fontChangeStyle) {
		// When multiple fonts are unsupported, this returns with no dialog, no record and no
		// callback.
		if (context == null || themeResInfo == null || AdapterUtils.isMultipleFontSupport(context)==false) {
			return;
		}
		if(DBG)Log.d(TAG,"startMultiFontChange, id = " + themeResInfo.getResourceId()
				+ ", category = " + themeResInfo.getResourceCategory()
				+ ", fontChangeStyle = " + fontChangeStyle);
		//show the change progress
		showProgressDialog(context);

		//save the replace record for statistics
		new LenovoAnalyticsTracker().saveReplaceRecord(context, themeResInfo.getResourceId(), themeResInfo.getResourceCategory());

		//set running time out.
		changeThemeFailDelayed(context, THEMECHAGE_FAIL_TIMEOUT_DELAY);

		//start do apply.		
		themeResInfo.doApplyMultiFont(context, fontChangeStyle, new IDoApplyCallback()
		{
			@Override
			public void applySuccess() {
				if(DBG)Log.d(TAG, "change success, id = " + themeResInfo.getResourceId()
						+ ", category = " + themeResInfo.getResourceCategory()
						+ ", fontChangeStyle = " + fontChangeStyle);
				changeThemeSuccess(context, themeResInfo.getResourceId(), themeResInfo.getResourceCategory());
			}

			@Override
			public void applyFailed() {
				if(DBG)Log.d(TAG, "change fail, id = " + themeResInfo.getResourceId()
						+ ", category = " + themeResInfo.getResourceCategory()
						+ ", fontChangeStyle = " + fontChangeStyle);
				changeThemeFail(context);
			}
			@Override
			public void applyLicenseError() {
				if(DBG)Log.d(TAG, "apply license error, id = " + themeResInfo.getResourceId()
						+ ", category = " + themeResInfo.getResourceCategory()
						+ ", fontChangeStyle = " + fontChangeStyle);
				changeThemeLicenseError(context);
			}
		});


	}


	/**
	 * Starts change multi font.
	 * @param context Theme context.
	 * @param sdcardFontPath Sdcard font path.
	 * @param name Font name.
	 * @param fontChangeStyle Change font style.
	 */
	public void startSdcardMultiFontChange(final Context context, final String sdcardFontPath,final String name, final int fontChangeStyle) {
		if (context == null || sdcardFontPath == null || name == null || AdapterUtils.isMultipleFontSupport(context) == false) {
			return;
		}
		if(DBG)Log.d(TAG, "startSdcardMultiFontChange, sdcard font path = " + sdcardFontPath
				+ ", fontChangeStyle = " + fontChangeStyle);
		//show the change progress
		showProgressDialog(context);

		//save the replace record for statistics
		new LenovoAnalyticsTracker().saveReplaceRecord(context, sdcardFontPath, "font");

		//set running time out.
		changeThemeFailDelayed(context, THEMECHAGE_FAIL_TIMEOUT_DELAY);

		//start do apply.

		SdcardFontChangeService sdcardFontChangeService = new SdcardFontChangeService(context, fontChangeStyle);

		sdcardFontChangeService.startChanging(sdcardFontPath, name, new IDoApplyCallback() {

			@Override
			public void applySuccess() {
				if(DBG)Log.d(TAG, "change success, sdcard font path = " + sdcardFontPath
						+ ", fontChangeStyle = " + fontChangeStyle);
				changeThemeSuccess(context, sdcardFontPath, "font");
			}

			@Override
			public void applyFailed() {
				if(DBG)Log.d(TAG, "change fail, sdcard font path = " + sdcardFontPath
						+ ", fontChangeStyle = " + fontChangeStyle);
				changeThemeFail(context);
			}

			@Override
			public void applyLicenseError() {
				if(DBG)Log.d(TAG, "apply license error, sdcard font path = " + sdcardFontPath
						+ ", fontChangeStyle = " + fontChangeStyle);
				changeThemeLicenseError(context);
			}		
		});

	}


	/**
	 * Inner class for state callback.
	 */
	public class StateCallbackImpl implements StateCallback {

		@Override
		public void changing(Context context, String srcFile) {
			showProgressDialog(context);
		}

		@Override
		public void changedSuccess(Context context, String srcFile, String category) {
			changeThemeSuccess(context, srcFile, category);
		}

		@Override
		public void changedFail(Context context, String srcFile) {
			changeThemeFail(context);
		}

		@Override
		public void changedLicenseError(Context context, String srcFile) {
			changeThemeLicenseError(context);
		}

		/**
		 * Font scale updates leave the dialog unchanged.
		 */
		@Override
		public void updateFontScale(Context context, String srcFile) {

		}		
	}

	/**
	 * call back for state changing of theme.
	 */
	public interface StateCallback {

		/**
		 * Theme is changing now.
		 * @param context Theme context.
		 * @param srcFile Theme path.
		 */
		void changing(Context context, String srcFile);

		/**
		 * Changes subject succeeded.
		 * @param context Theme context.
		 * @param srcFile Theme path.
		 * @param category Theme category.
		 */
		void changedSuccess(Context context, String srcFile, String category);

		/**
		 * Changes subject failed.
		 * @param context Theme context.
		 * @param srcFile Theme path.
		 */
		void changedFail(Context context, String srcFile);

		/**
		 * A license error occurred while changing the theme.
		 * @param context Theme context.
		 * @param srcFile Theme path.
		 */
		void changedLicenseError(Context context, String srcFile);

		/**
		 * Updates font scale.
		 * @param context Theme context.
		 * @param srcFile Theme path.
		 */
		void updateFontScale(Context context, String srcFile);

	}

	/**
	 * show ProgressDialog.
	 * @param context theme context
	 */
	private void showProgressDialog(Context context) {
		// ProgressDialog needs a context that can host a window. If show fails, the error is
		// logged and the change carries on without a dialog.
		try {
			// An existing dialog is reused, and its message is set only when it is created.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage(convertStateToMessage(context, MSG_STATE_START_CHANGING));
			}
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}	
		} catch (Exception e) {
			Log.e(TAG,"showProgressDialog(), show progressDialog exception." + e);
		}

	}

	/**
	 * dismissProgressDialog.
	 */
	private void dismissProgressDialog() {
		try {
			if (mProgressDialog != null) {
				if(DBG)Log.i(TAG, "dismissProgressDialog()~~");
				mProgressDialog.dismiss();
				// Clearing the field lets the next change build a fresh dialog with the "changing"
				// text.
				mProgressDialog = null;
			}
		} catch (Exception e) {
			Log.e(TAG,"dismissProgressDialog(), !!!GET EXCEPTION!!! : " + e);
		}
	}

	/**
	 * update progress dialog with change state.
	 * @param context theme context
	 * @param state change state.
	 */
	private void updateProgressDialog(Context context, int state) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(convertStateToMessage(context, state));
		}
	}

	/**
	 * Converts a change state to the message shown in the progress dialog.
	 * @param context theme context
	 * @param state change state.
	 */
	private String convertStateToMessage(Context context, int state) {
		// A null context yields an empty message.
		String stateStr = "";
		if (context != null) {
			switch (state) {
			case MSG_STATE_START_CHANGING : {
				stateStr = context.getString(R.string.theme_changing);
				break;
			}
			case MSG_STATE_CHANGED_SUCCESS : {
				stateStr = context.getString(R.string.theme_changed_success);
				break;
			}
			case MSG_STATE_CHANGED_FAIL : {
				stateStr = context.getString(R.string.theme_changed_fail);
				break;
			}
			case MSG_STATE_LICENSE_ERROR : {
				stateStr = context.getString(R.string.theme_changed_license_error);
				break;
			} 
			// Any unlisted state shows the success text.
			default : {
				stateStr = context.getString(R.string.theme_changed_success);
			}
			}
		}
		return stateStr;
	}

	/**
	 * change theme suite and do successful things.
	 * @param context Theme context.
	 * @param themeSuiteInfo Theme suite file.
	 */
	protected void changeThemeSuiteSuccess(Context context, ThemeResInfo themeSuiteInfo) {
		mHandler.removeMessages(MSG_STATE_CHANGED_FAIL_TIMEOUT);
		// The suite id is saved under "themesuite", then each sub-resource under its own category,
		// so the stored config records the suite and every part of it.
		ProviderUtils.saveCurrectThemeConfigValue(context, "themesuite", themeSuiteInfo.getResourceId());
		ArrayList<ThemeResInfo> list = themeSuiteInfo.getSubResourceThemeResInfo();
		if(DBG)Log.d(TAG, "changeThemeSuiteSuccess, id = " + themeSuiteInfo.getResourceId());
		if (null != list) {
			for (ThemeResInfo subInfo : list) {
				if (subInfo.getResourceCategory().equals("launcher")) {
					bNeedStartHomeActivity = true; 
				}
				ProviderUtils.saveCurrectThemeConfigValue(context, subInfo.getResourceCategory(), subInfo.getResourceId());
				if(DBG)Log.d(TAG, "save sub theme config, category = " + subInfo.getResourceCategory() + ", id = " + subInfo.getResourceId());
			}
		}

		// The success message, and with it the dialog's dismissal, is sent whether or not the
		// suite has sub-resources.
		Message msg = mHandler.obtainMessage(MSG_STATE_CHANGED_SUCCESS, context);
		if (null != msg) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Changes theme success and does successful things.
	 * @param context Theme context.
	 * @param srcFile Theme path.
	 * @param category Theme category.
	 */
	protected void changeThemeSuccess(Context context, String srcFile, String category) {
		// Cancelling the timeout first stops a fail message from replacing the success text after
		// a slow but successful change.
		mHandler.removeMessages(MSG_STATE_CHANGED_FAIL_TIMEOUT);
		ProviderUtils.saveCurrectThemeConfigValue(context, category, srcFile);
		Message msg = mHandler.obtainMessage(MSG_STATE_CHANGED_SUCCESS, context);
		// The launcher category sets this flag. Handling the success message clears it.
		if (category.equals("launcher")) {
			bNeedStartHomeActivity= true; 
		}
		if (null != msg) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Changes theme failed and does relevant things.
	 * @param context Theme context.
	 */
	protected void changeThemeFail(Context context) {
		mHandler.removeMessages(MSG_STATE_CHANGED_FAIL_TIMEOUT);
		Message msg = mHandler.obtainMessage(MSG_STATE_CHANGED_FAIL, context);
		if (null != msg) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Reports a license error and does the relevant things.
	 * @param context Theme context.
	 */
	protected void changeThemeLicenseError(Context context) {
		mHandler.removeMessages(MSG_STATE_CHANGED_FAIL_TIMEOUT);
		Message msg = mHandler.obtainMessage(MSG_STATE_LICENSE_ERROR, context);
		if (null != msg) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Schedules a timeout failure report, replacing any pending one.
	 * @param context Theme context.
	 * @param timeout Delay in milliseconds.
	 */
	protected void changeThemeFailDelayed(Context context, int timeout) {
		if (mHandler != null) {
			// Removing first keeps at most one timeout pending. A change started within 10 s of
			// another restarts the countdown rather than letting the older one fire.
			mHandler.removeMessages(MSG_STATE_CHANGED_FAIL_TIMEOUT);
			if (context != null) {
				Message msg = mHandler.obtainMessage(MSG_STATE_CHANGED_FAIL_TIMEOUT, context);
				if (msg != null) {
					mHandler.sendMessageDelayed(msg, timeout);
				}
			}
		}
	}

	/**
	 * Brings the home screen to the front.
	 * @param context Theme context.
	 */
	private void startHomeActivity(Context context) {
		Intent i = new Intent(Intent.ACTION_MAIN); 
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(i);
	}
}
