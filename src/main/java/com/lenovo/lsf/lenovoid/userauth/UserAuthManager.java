/*
 * Single entry object for the sign-in SDK. Each request goes to SSOSingleUserAuth when
 * ConfigManager allows the shared system account, and to NormalSingleUserAuth otherwise. Nearly
 * every method first calls AnalyticsDataHelper.initAnalyticsTracker, so tracking is ready
 * whichever call comes first. init registers a receiver for user-status broadcasts; clean
 * unregisters it and drops the singleton, so the next getInstance builds a fresh object that needs
 * init again. A logout broadcast ends in onLogout, which notifies the listener set through
 * setLogoutFinishListener.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.account.PsUserSettingActivity;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

public class UserAuthManager {

    private static final String TAG = "UserAuthManager";
    
	private static UserAuthManager instance = null;
	private LenovoIDApi.OnLogoutFinishListener logoutListener;
	/**
	 * Set by init and cleared by clean, both while holding this object's lock. As a result, only
	 * the first init after construction or after clean registers the receiver.
	 */
	private volatile boolean init = false;

	public static synchronized UserAuthManager getInstance() {
		if (instance == null) {
			instance = new UserAuthManager();
		}
		return instance;
	}
	
	/**
	 * The singleton is nulled before this object is reset. Code still holding this reference keeps
	 * an uninitialized instance, while getInstance returns a new one. The receiver is unregistered
	 * through the application context because that is where init registered it.
	 */
	public void clean(Context context) {
	    AnalyticsDataHelper.initAnalyticsTracker(context);
	    synchronized (UserAuthManager.class) {
	        instance = null;
        }
	    synchronized (this) {
	        init = false;
            if(logoutReceiver != null){
                context.getApplicationContext().unregisterReceiver(logoutReceiver);
                logoutReceiver = null;
            }
        }
	    ConfigManager.getInstance().clean();
	}
	
	/**
	 * Repeated calls do nothing and do not invoke the callback again. Registering on the
	 * application context ties the receiver to the app rather than to a short-lived Activity.
	 */
	public synchronized void init(Context context, String realmId, LenovoIDApi.OnInitFinishListener inicallback) {
	    AnalyticsDataHelper.initAnalyticsTracker(context);
	    if (init == false) {
	        init = true;
	        ConfigManager.getInstance().init(context);
	        logoutReceiver = new LogoutReceiver();
	        IntentFilter filter = new IntentFilter("android.intent.action.LENOVOUSER_STATUS");
	        context.getApplicationContext().registerReceiver(logoutReceiver, filter);
	        if (inicallback != null) {
	            inicallback.onInitFinish();
	        }
	    }
	}
	
	/**
	 * Both auth paths report 2 when signed in; any other value maps to OFFLINE.
	 */
	public LenovoIDApi.LOGIN_STATUS getStatus(Context context) {
	    AnalyticsDataHelper.initAnalyticsTracker(context);
		if (ConfigManager.isCanSSO(context)) {
			return (SSOSingleUserAuth.getStatus(context) == 2) ? LenovoIDApi.LOGIN_STATUS.ONLINE
					: LenovoIDApi.LOGIN_STATUS.OFFLINE;
		} else {
			return (NormalSingleUserAuth.getStatus(context) == 2) ? LenovoIDApi.LOGIN_STATUS.ONLINE
					: LenovoIDApi.LOGIN_STATUS.OFFLINE;
		}
	}

	public String getUserName(Context context) {
	    AnalyticsDataHelper.initAnalyticsTracker(context);
		return ConfigManager.isCanSSO(context) ? SSOSingleUserAuth.getUserName(context) : NormalSingleUserAuth.getUserName(context);
	}

	/**
	 * On the non-SSO path the token and token type are ignored.
	 */
	public String getUserId(Context context,String authToken,String authTokenType) {
	    AnalyticsDataHelper.initAnalyticsTracker(context);
		return ConfigManager.isCanSSO(context) ? SSOSingleUserAuth.getUserId(context,authToken,authTokenType) : NormalSingleUserAuth.getUserId(context);
	}

	public String getRegistLogcation(Context context,String authToken,String authTokenType) {
	    AnalyticsDataHelper.initAnalyticsTracker(context);
		return NormalSingleUserAuth.getRegistLogcation(context,authToken,authTokenType);
	}

	public String getMD5AuthToken(Context context, String clientId) {
	    AnalyticsDataHelper.initAnalyticsTracker(context);
		return ConfigManager.isCanSSO(context) ? SSOSingleUserAuth.getMD5AuthToken(context, clientId): NormalSingleUserAuth.getMD5AuthToken(context, clientId);
	}

	/**
	 * A non-null "authToken" in the options takes priority: it is used to add an account, null is
	 * returned, and any outcome reaches the callback. Otherwise the SSO or normal path runs,
	 * synchronously when callback is null. A null Bundle is replaced because the SSO async path
	 * writes into it.
	 */
	public String getStData(Context context, String realm, boolean forceLogin,
			LenovoIDApi.OnAuthenListener callback,Bundle loginOption) {
		String st = null;
	    AnalyticsDataHelper.initAnalyticsTracker(context);
	    if(loginOption == null) {
	    	loginOption = new Bundle();
	    }
        String pref_authToken = loginOption.getString("authToken");
        if(pref_authToken != null) {
            LogUtil.d(TAG, "pref_authToken received");
            NormalSingleUserAuth.addAccountByToken(context, realm, loginOption.getString("authToken"), callback);
            return null;
        }
	    
		if (ConfigManager.isCanSSO(context)) {
			st = SSOSingleUserAuth.getStData(context, realm, forceLogin, callback,loginOption);
		} else {
			if (callback == null) {
				st = NormalSingleUserAuth.getStData(context, realm, forceLogin);
			} else {
			    NormalSingleUserAuth.getStData(context, realm, callback, forceLogin, loginOption);
			}
		}
		return st;
	}

	/**
	 * Always uses the normal path, even when SSO is possible.
	 */
	public void getStDataByQuickLogin(Context context, String realm,
			boolean forceLogin, LenovoIDApi.OnAuthenListener callback,Bundle loginOption) {
	    LogUtil.i(TAG, "getStDataByQuickLogin");
        AnalyticsDataHelper.initAnalyticsTracker(context);
        if (loginOption == null) {
            loginOption = new Bundle();
        }
        NormalSingleUserAuth.getStData(context, realm, callback, forceLogin,loginOption);
	}

	/**
	 * The status extra arrives as a string. A missing or non-numeric value is logged and ignored,
	 * and only 1 triggers onLogout. The class is static, so it looks up the current singleton;
	 * after clean, that may be a new instance with no listener.
	 */
	public static class LogoutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.LENOVOUSER_STATUS".equals(intent.getAction())) {
			    AnalyticsDataHelper.initAnalyticsTracker(context);
			    int status;
			    try {
			        status = Integer.parseInt(intent.getStringExtra("status"));
			    } catch (NumberFormatException e) {
			        LogUtil.i(TAG, "unknown status");
			        return;
			    }
			    LogUtil.i(TAG,status + "--state");
			    // status 1 means logged out
			    if(status == 1){
			        UserAuthManager.getInstance().onLogout(context);
			    }
			}
		}
	}
	
	/**
	 * Non-null only between init and clean.
	 */
	private LogoutReceiver logoutReceiver = null;

	public String getLastErrorString(Context context) {
	    AnalyticsDataHelper.initAnalyticsTracker(context);
		return ErrorManager.getInstance().getErrorMessage();
	}

	public String getLastError(Context context) {
	    AnalyticsDataHelper.initAnalyticsTracker(context);
		return ErrorManager.getInstance().getErrorCode();
	}

	/**
	 * The app label is looked up separately, so a lookup failure leaves appName null but the page
	 * still opens. With SSO, the activity in the package named in setClassName is opened and given
	 * an Account object. Otherwise the in-library screen gets only the user name string.
	 * FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to launch it, and launch errors are
	 * only printed.
	 */
	public void showAccountPage(Context context, String realm) 
	{
	    AnalyticsDataHelper.initAnalyticsTracker(context);
	    String appName = null;
	    try
    	{
    	    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
    	            PackageManager.GET_SIGNATURES);
    	    appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
    	} catch (PackageManager.NameNotFoundException e) {
    	    e.printStackTrace();
    	}
		try {
			Intent intent = new Intent();
			if (ConfigManager.isCanSSO(context)) {
				intent.setClassName("com.lenovo.lsf",
						"com.lenovo.lsf.account.PsUserSettingActivity");
				String account = getUserName(context);
				if (!TextUtils.isEmpty(account)) {
					intent.putExtra("account", new Account(account,
							"com.lenovo.lsf.account"));
				}
			} else {
				intent.setClass(context, PsUserSettingActivity.class);
				intent.putExtra("account", NormalSingleUserAuth.getUserName(context));
			}
			intent.putExtra("appName", appName);
			intent.putExtra("rid", realm);
			intent.putExtra("source", DeviceInfoUtil.getSource(context));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
 		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLogoutFinishListener(LenovoIDApi.OnLogoutFinishListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	public String getDeviceId(Context context) {
		return DeviceInfoUtil.getDeviceId(context);
	}

	/**
	 * Reached from LogoutReceiver; does nothing when no listener has been set.
	 */
	public void onLogout(Context context) {
		if (logoutListener != null) {
			logoutListener.onLogoutFinish();
		}
	}

	/**
	 * Package-private; SSOSingleUserAuth uses it to launch the login screen the authenticator
	 * returns.
	 */
	void startActivity(Context context,Intent intent) {
	    AnalyticsDataHelper.initAnalyticsTracker(context);
	    context.startActivity(intent);
	}
	 
	void showConfirm(Context context){
	    AnalyticsDataHelper.initAnalyticsTracker(context);
	}
	private UserAuthManager() {
	}
}
