/*
 * Abstract base for the SDK screens. It makes the window title-less (and translucent on KITKAT and
 * later), starts analytics, and wraps every content view in a shared base layout whose title text
 * comes from the subclass's getCustomTitle(). A CloseSdkReceiver, registered in onResume and
 * unregistered in onDestroy, listens for the CLOSE_SDK_ALL_ACTIVITIES broadcast that
 * closeAllActivity() sends inside this package. Resource ids are looked up by name at run time
 * through ResourceProxy. Two AsyncTask inner classes run the verify-code check and the
 * register-then-login call off the main thread and keep their results for the subclass to read.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.accounts.AccountAuthenticatorActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

public abstract class BaseActivity extends AccountAuthenticatorActivity  {
    private static final String TAG = "BaseActivity";
	protected static final int ANIMATION_TIME = 30;
	/**
	 * 60,000 milliseconds, from 1 × 60 × 1000.
	 */
	protected static final long ONE_MINITU = 1 * 60 * 1000L;
	/**
	 * Created on the first onResume and kept for the activity's life, so repeated resumes never
	 * register a second receiver. Null means none was registered, and onDestroy then skips
	 * unregistering.
	 */
	private CloseSdkReceiver closeSdkReceiver;
	
	/**
	 * 获取相应的界面的标题
	 * 
	 * @return the title of this activity
	 */
	public abstract String getCustomTitle();

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status and navigation flags exist only from API 19 (KITKAT), hence the
		// version gate and the InlinedApi suppression.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				  WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
				  WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		AnalyticsDataHelper.initAnalyticsTracker(this);
		// requestWindowFeature must run before any content is set. Subclasses call super.onCreate
		// first and setContentView afterwards, which keeps that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (closeSdkReceiver == null) {
			closeSdkReceiver = new CloseSdkReceiver(this);
			IntentFilter sdkFilter = new IntentFilter();
			sdkFilter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
			registerReceiver(closeSdkReceiver, sdkFilter);
		}
	}
	@Override
	protected void onDestroy() {
	    if (closeSdkReceiver != null) {
	    	unregisterReceiver(closeSdkReceiver);
	    }
		super.onDestroy();
	}
	@Override
	public void setContentView(final int layoutResId) {
		// Each setContentView overload installs the base layout first and then puts the caller's
		// content inside its container. setUpTitle runs last because the custom_title view exists
		// only once the base layout is set.
		super.setContentView(layout("com_lenovo_lsf_activity_base_layout"));
		getLayoutInflater().inflate(layoutResId, getContainer());
		setUpTitle();
	}

	@Override
	public void setContentView(final View contentView) {
		super.setContentView(layout("com_lenovo_lsf_activity_base_layout"));
		getContainer().addView(contentView);
		setUpTitle();
	}

	@Override
	public void setContentView(final View contentView, final ViewGroup.LayoutParams params) {
		super.setContentView(layout("com_lenovo_lsf_activity_base_layout"));
		getContainer().addView(contentView, params);
		setUpTitle();
	}

	/**
	 * getCustomTitle() is called here every time content is set, so a subclass can also bind its
	 * own views inside it, as BindThirdActivity does.
	 */
	private void setUpTitle() {
		TextView tv = (TextView) findViewById(id("custom_title"));
		tv.setText(getCustomTitle());
	}

	/**
	 * If the base layout is not installed yet, findViewById returns null. In that case it installs
	 * the layout and sets the title, so callers get the container even before setContentView has
	 * run.
	 */
	protected ViewGroup getContainer() {
		ViewGroup vgContainer = (ViewGroup) findViewById(id("container"));
		if (vgContainer == null) {
			super.setContentView(layout("com_lenovo_lsf_activity_base_layout"));
			vgContainer = (ViewGroup) findViewById(id("container"));
			setUpTitle();
		}
		return vgContainer;
	}

	/**
	 * Public with a View parameter so it can serve as a click handler. If onBackPressed throws,
	 * the activity is finished instead.
	 */
	public void onBackClicked(View v) {
		try {
			onBackPressed();
		} catch (Exception e) {
			finish();
		}
	}

	protected void gotoActivity(Class<? extends Activity> eActivityClass) {
		final Intent intent = new Intent(this, eActivityClass);
		// SINGLE_TOP reuses the target when it is already at the top of the stack and delivers the
		// intent to its onNewIntent, instead of creating a second instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * return the id in resource
	 */
	protected int id(String strResId) {
		return ResourceProxy.getResource(this, "id", strResId);
	}

	/**
	 * return the layout id in resource
	 */
	protected int layout(String strResLayoutId) {
		return ResourceProxy.getResource(this, "layout", strResLayoutId);
	}

	/**
	 * return the string id in resource
	 */
	protected int stringInternal(String strResId) {
		// Adds the com_lenovo_lsf_ prefix. For example, stringInternal("unbind") resolves the
		// string resource com_lenovo_lsf_unbind.
		return ResourceProxy.getResource(this, "string", "com_lenovo_lsf_" + strResId);
	}

	/**
	 * return the style id in resource
	 */
	protected int style(String strResStyleId) {
		return ResourceProxy.getResource(this, "style", strResStyleId);
	}

	/**
	 * return the drawable id in resource
	 */
	protected int drawableInternal(String strResDrawableId) {
		return ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_" + strResDrawableId);
	}
	
	/**
	 * Reads the login status from the SSO store when the code is called through the APK, and from
	 * the normal store otherwise. Status 1 closes this screen; any other value leaves it open.
	 */
	protected void checkLogin() {
		int state;
		if (Utility.isCalledByAPK(this)) {
			state = SSOSingleUserAuth.getStatus(this);
		} else {
			state = NormalSingleUserAuth.getStatus(this);
		}
		// 1: not logged in
		if (state == 1) {
			LogUtil.d(TAG,"not login, close the activity");
			finish();
		}
	}
	
	// 关闭相关页面
	protected void closeAllActivity() {
		Intent intent = new Intent();
		String packageName = getPackageName();    
		// Limiting the broadcast to this app's package keeps it inside the app. Every BaseActivity
		// that has been resumed and not yet destroyed has a receiver for this action.
		if (packageName != null)
			intent.setPackage(packageName);
		intent.setAction("CLOSE_SDK_ALL_ACTIVITIES");
		this.sendBroadcast(intent);
	}

	/**
	 * A task can be executed only once, so each check needs a new instance. checkVerifyCode stores
	 * the arguments and then calls execute().
	 */
	protected class CheckVerifyCodeTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * mobile number email address
		 */
		private String name;
		private int verifyCodeType;
		private String verifyCode;
		private String areaCode;

		@Override
		protected Boolean doInBackground(Void... params) {
			int ret = LenovoIdServerApi.ValidVerifyCode(BaseActivity.this, this.name, this.verifyCodeType,
					this.verifyCode, this.areaCode);
			// A return code of 0 from ValidVerifyCode becomes true; any other code becomes false.
			return (ret == 0 ? true : false);
		}

		protected void checkVerifyCode(String name, int codeType, String code, String areacode) {
			this.name = name;
			verifyCodeType = codeType;
			verifyCode = code;
			areaCode=areacode;
			execute();
		}
	}

	/**
	 * Registers an account and logs in with one background call. Parameters are positional: [0]
	 * account, [1] verify code or password, [2] area code (phone) or localVC (email), [3] "" or
	 * customVC, which doInBackground does not read, [4] region, [5] realm id, [6] package name.
	 */
	protected class RegistAndLoginTask extends AsyncTask<String, Boolean, Boolean> {
		private String registError;
		private Intent loginData;
		private String loginTGT;
		private boolean phoneLogin;

		protected void registWithPhone(String phone, String verifyCode,String area_code, String realmID,String loginReferPackageName) {
			LogUtil.d("regist with phone:" + phone + ",rid:"+realmID+",appPackageName:"+loginReferPackageName);
			phoneLogin = true;
			// Phone registration always sends "cn" as the region.
			execute(phone, verifyCode,area_code,"", "cn",realmID, loginReferPackageName);

		}
		protected void registWithEmail(String email,String password, String localVC,String customVC,String reglocation,String realmID, String loginReferPackageName) {
			LogUtil.d("localVC:" + localVC + ",customVC:"+customVC+",reglocation:"+ reglocation+",rid:"+realmID+",appPackageName:"+loginReferPackageName);
			phoneLogin = false;
			execute(email,password, localVC,customVC, reglocation,realmID, loginReferPackageName);

		}

		@SuppressWarnings("deprecation")
		@Override
		protected Boolean doInBackground(String... params) {
			LogUtil.d("regist started:" + phoneLogin);
			String account_name = params[0];
			String authcode = params[1];
			String areacode = params[2];
			String reglocation = "cn";
			// These length checks let a shorter parameter array fall back to region "cn" and a
			// null realm id and package name.
			if(params.length > 4) {
			    reglocation = params[4];
			}
			String realmID = null;
			if(params.length > 5) {
			    realmID = params[5];
			}
			String appPackageName = null;
			if(params.length > 6) {
			    appPackageName = params[6];
			}
			LoginResultInfo loginResult = NormalSingleUserAuthHelper
					.regLogin(BaseActivity.this, account_name, authcode, areacode,reglocation);
			boolean ret = false;
			// On error the server message is kept for getError(), and cancel(false) is requested.
			// AsyncTask then calls onCancelled instead of onPostExecute.
			if (loginResult.errFlag) {
				registError = loginResult.getResultData();
				cancel(false);
			} else {
				loginTGT = loginResult.getResultData();
				ret = true;
				// With a realm id, a service ticket for that realm is fetched for the newly
				// logged-in user and stored in loginData in place of the TGT.
				if (!loginResult.errFlag && realmID != null) {
				   String username =  NormalSingleUserAuth.getUserName(BaseActivity.this);
				   String stData = NormalSingleUserAuth.getStData(BaseActivity.this, realmID,username, null, true, appPackageName, null);
				   if(stData != null) {
				       ret = true;
				   }
				   setLoginData(ret, stData);
				}
				// Sends success to onProgressUpdate on the UI thread before the task finishes.
				publishProgress(true);
			}
			// Fills loginData only when the realm branch did not. On error it holds false and the
			// current loginTGT; on success without a realm id it holds true and the TGT.
			if (loginData == null) setLoginData(ret, loginTGT);
			return ret;
		}

		protected void setLoginTGT(String tgt) {
			loginTGT = tgt;
		}

		protected String getTGT() {
			return loginTGT;
		}

		protected void setRegistError(String errorReason) {
			registError = errorReason;
		}
		protected String getError() {
			return registError;
		}
		/**
		 * Packs the result as the extras "ret" and "st". Each call replaces the previous Intent.
		 */
		protected void setLoginData(boolean ret, String tgt) {
			this.loginData = new Intent();
			this.loginData.putExtra("ret", ret);
			this.loginData.putExtra("st", tgt);
		}

		protected Intent getLoginData() {
			return this.loginData;
		}
	}
}
