package com.lenovo.lsf.lenovoid;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;

/**
 * The {@code LenovoIDApi} is the main interface for lenovov id easy account
 * SDK.<br>
 * It provides a method to get account info for all applications from same
 * developer when same device.
 * <p>
 * The follow shows how to init account module:<br>
 * {@code LenovoIDApi.init(this, "cn", null); }
 * </p>
 * <p>
 * The next code snippet shows how to use the {@code
 * LenovoIDApi.getStatus(Context context)}<br>
 * {@code LOGIN_STATUS status = LenovoIDApi.getStatus(this);}
 * </p>
 * <p>
 * The next code shows how to get username after any user login
 * successfully.<br>
 * {@code String uname = LenovoIDApi.getUserName(this); }
 * </p>
 * <p>
 * The next code shows how to get userid after any user login
 * successfully.<br>
 * {@code String uid = LenovoIDApi.getUserId(this, "see", "cn"); }
 * </p>
 * <p>
 * The next code shows how to get location string after any user register
 * successfully.<br>
 * {@code String loc = LenovoIDApi.getRegistLogcation(this, "see", "cn");}
 * </p>
 * <p>
 * The next code shows how to get authtoken md5 string after gameapp_timestamp
 * get successfully.<br>
 * {@code timestamp} is the parameter get from your server.<br>
 * {@code final String authToken = LenovoIDApi.getMD5AuthToken(this, timestamp);}
 * </p>
 * <p>
 * The next code shows how to use the {@code st} function. State 1:<br>
 * When your app can get a random string from your server, please get
 * {@code st} by following code:
 * 
 * <pre>
 * {@code final String paramSt = LenovoIDApi.getStData(MainActivity.this, "cn",true); }
 * There will return null if not login before.
 * Or you can't get a random string from your server, please get
 * {@code st} by following code:
 * {@code String paramSt = LenovoIDApi.getStData(MainActivity.this, "cn"); }
 * </pre>
 * 
 * State 2:<br>
 * If you want to show login page, please add the following listener:
 * 
 * <pre>
 * {@code OnAuthenListener listener = new OnAuthenListener() {
 *          public void onFinished(boolean bSucc, String strST) {
 *             //After get ST value, do your business logical
 *          }
 *        };
 *        LenovoIDApi.getStData(MainActivity.this, "cn", listener);}
 * Or if your app can get a random string from your server, please add the following listener:
 * {@code OnAuthenListener listener = new OnAuthenListener() {
 *          public void onFinished(boolean bSucc, String strST) {
 *             //After get ST value, do your business logical
 *          }
 *        };
 *        
 *        LenovoIDApi.getStData(MainActivity.this, "cn", listener,true);
 * }
 * </pre>
 * 
 * </p>
 * <p>
 * The last code snippet shows how to use {@code getLastError()} funciont<br>
 * This function only get the lenovo id easy account last error code,so it may
 * not match with current operate.<br>
 * {@code String err = LenovoIDApi.getLastError(this);}
 * </p>
 * <p>
 * The next code snippet shows how to use {@code getLastErrorSring()}
 * funciont<br>
 * This function only get the lenovo id easy last error code description,so also
 * may not match with current operate.<br>
 * {@code String err = LenovoIDApi.getLastErrorString(this);}
 * </p>
 * <p>
 * The next code snippet shows how to use {@code showAccountPage()} funciont<br>
 * {@code LenovoIDApi.showAccountPage(this, "cn");}
 * </p>
 * <p>
 * The next code snippet shows how to use {@code setLogoutFinishListener()}
 * funciont<br>
 * {@code LenovoIDApi.setLogoutFinishListener(this);}<br>
 * </p>
 */
public class LenovoIDApi {

	/**
	 * authToken which is a md5 string
	 */
	public static final String PRE_AUTHTOKEN = "authToken";

	/**
	 * last login user name which lenovo id easy account module want store to
	 * preference
	 */
	public static final String PRE_USERNAME = "username";
	/**
	 * timeout for One-Key Login
	 */
	public static final String PRE_AUTO_ONEKEY_LOGIN_TIME_OUT = "auto_onekey_login_time_out";
	/**
	 * Automatic open One-Key Login page
	 */
	public static final String PRE_AUTO_ONEKEY_LOGIN = "auto_onekey_login";
	/**
	 * One-Key Login without user interface and with sso
	 */
	public static final String PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND_SSO = "auto_onekey_login_no_ui_sso";
	/**
	 * Try Normal Login
	 */
	public static final String PRE_AUTO_TRY_NORMAL_LOGIN = "auto_try_normal_login";

	/**
	 * {@code LOGIN_STATUS} Enum.<br>
	 * {@code ONLINE}---User has login to lenovo id easy account
	 * {@code OFFLINE}---User has logout from lenovo id easy account
	 */
	public enum LOGIN_STATUS {
		/**
		 * These numbers do not line up with the string constants below: ONLINE is 1 here while
		 * LENOVOUSER_ONLINE is "2". Convert by name, never by number.
		 */
		ONLINE(1), OFFLINE(2);
		private int value;

		private LOGIN_STATUS(int value) {
			this.value = value;
		}

		/**
		 * Package-private, so callers outside com.lenovo.lsf.lenovoid cannot read the number.
		 */
		int value() {
			return value;
		}
	};

	/**
	 * Only static entry points are offered; no instance can be created.
	 */
	private LenovoIDApi() {
	}

	/**
	 * The string forms are "2" for online and "1" for offline. Compare them as strings, and see
	 * the LOGIN_STATUS note above.
	 */
	public static final String LENOVOUSER_ONLINE = String.valueOf(2);

	public static final String LENOVOUSER_OFFLINE = String.valueOf(1);

	/**
	 * Interface definition for a callback to be invoked when Easy Account
	 * Module init.
	 * 
	 */
	public static interface OnInitFinishListener {
		/**
		 * called when Easy Account Module init.
		 */
		void onInitFinish();
	}

	/**
	 * Interface definition for a callback to be invoked when get st real time.
	 * 
	 */
	public static interface OnAuthenListener {
		/**
		 * called when when get st real time.
		 * 
		 * @param bSucc
		 *            whether get ST value success or not
		 * @param strST
		 *            ST value
		 */
		void onFinished(boolean bSucc, String strST);
	}

	/**
	 * A callback to be invoked when logout finishes.
	 * 
	 */
	public static interface OnLogoutFinishListener {
		/**
		 * Registered through setLogoutFinishListener; this class keeps no reference to it.
		 */
		void onLogoutFinish();
	}

	/**
	 * Get current account login status.
	 * 
	 * @param context
	 *            The context of an Activity or Service. It is used for getting
	 *            data and resources.
	 * @return {@code LOGIN_STATUS.ONLINE} means current user sign in;
	 *         {@code LOGIN_STATUS.OFFLINE} means sign out.
	 */
	public static LOGIN_STATUS getStatus(Context context) {
		// Every method here forwards to UserAuthManager.getInstance(). LenovoIDApi holds no state
		// of its own, so behaviour changes belong in the manager.
		return UserAuthManager.getInstance().getStatus(context);

	}

	/**
	 * Get current account username.
	 * 
	 * @param context
	 *            The context of an Activity or Service. It is used for getting
	 *            data and resources.
	 * @return the username
	 */
	public static String getUserName(Context context) {
		return UserAuthManager.getInstance().getUserName(context);
	}

	/**
	 * Get current userid.
	 * 
	 * @param context
	 *            The context of an Activity or Service. It is used for getting
	 *            data and resources.
	 * @param st
	 *            the st value
	 * @param realmid
	 *            the realm id
	 * @return the user id
	 */
	public static String getUserId(Context context, String st, String realmid) {
		return UserAuthManager.getInstance().getUserId(context, st, realmid);
	}

	/**
	 * Get current user regist logcation string.
	 * 
	 * @param context
	 *            The context of an Activity or Service. It is used for getting
	 *            data and resources.
	 * @param st
	 *            the st value
	 * @param realmid
	 *            the realm id
	 * @return current user regist logcation string.
	 */
	public static String getRegistLogcation(Context context, String st,
			String realmid) {
		return UserAuthManager.getInstance().getRegistLogcation(context, st,
				realmid);
	}

	/**
	 * Get current user md5 auth token string.
	 * 
	 * @param context
	 *            The context of an Activity or Service. It is used for getting
	 *            data and resources.
	 * @param timestamp
	 *            random value used to build the token
	 * @return return current user md5 auth token string.
	 */
	public static String getMD5AuthToken(Context context, String timestamp) {
		return UserAuthManager.getInstance().getMD5AuthToken(context, timestamp);
	}

	/**
	 * Get the st value from Lenovo ID Easy Account.
	 * 
	 * @param context
	 *            The context of an Activity or Service.
	 * @param realmId
	 *            the realm id
	 * @return the st value
	 */
	public static String getStData(Context context, String realmId) {
		// The synchronous form passes forceLogin false with no listener and no login options.
		// getStData(ctx, "cn") is therefore the same call as getStData(ctx, "cn", false).
		return UserAuthManager.getInstance().getStData(context, realmId, false,
				null, null);
	}
	/**
	 * Get the st value from Lenovo ID Easy Account.
	 * 
	 * @param context
	 *            The context of an Activity or Service.
	 * @param realmId
	 *            the realm id
	 * @param forceLogin
	 *            whether force fetch or not
	 * @return the st value
	 */
	public static String getStData(Context context, String realmId,
			boolean forceLogin) {
		// Still synchronous: forceLogin is forwarded, while the listener and options stay null.
		return UserAuthManager.getInstance().getStData(context, realmId,
				forceLogin, null, null);
	}

	/**
	 * Get the st value asynchronized from Lenovo ID Easy Account.
	 * 
	 * @param context
	 *            The context of an Activity or Service.
	 * @param realmId
	 *            the realm id
	 * @param listener
	 *            The notify callback that will run when get st value completed
	 *            or finished operation.
	 */
	public static void getStData(Context context, String realmId,
			OnAuthenListener listener) {
		// Asynchronous form: the ST arrives through the listener instead of a return value, and
		// forceLogin is false.
		UserAuthManager.getInstance().getStData(context, realmId, false,
				listener, null);
	}
	/**
	 * Get the st value asynchronized from Lenovo ID Easy Account.
	 * 
	 * @param context
	 *            The context of an Activity or Service.
	 * @param realmId
	 *            the realm id
	 * @param forceLogin
	 *            whether force fetch or not
	 * @param listener
	 *            listener of complete notify
	 */
	public static void getStData(Context context, String realmId,
			OnAuthenListener listener, boolean forceLogin) {
		// The argument order differs from the synchronous overload. Here the listener comes before
		// forceLogin, whereas the synchronous form takes forceLogin third.
		UserAuthManager.getInstance().getStData(context, realmId, forceLogin,
				listener, null);
	}
	

	/**
	 * Get the st value asynchronized from Lenovo ID Easy Account.
	 * 
	 * @param context
	 *            The context of an Activity or Service.
	 * @param realmId
	 *            the realm id
	 * @param forceLogin
	 *            whether force fetch or not
	 * @param listener
	 *            listener of complete notify
	 * @param loginOption
	 *            extra login options
	 */
	public static void getStData(Context context, String realmId,
			OnAuthenListener listener, boolean forceLogin, Bundle loginOption) {
		// This is the only getStData overload that forwards loginOption; all the others pass null.
		UserAuthManager.getInstance().getStData(context, realmId, forceLogin,
				listener, loginOption);
	}
	
	/**
	 * Get the st value asynchronized from Lenovo ID Easy Account by quick
	 * login.
	 * 
	 * @param context
	 *            The context of an Activity or Service.
	 * @param realmId
	 *            the realm id
	 * @param forceLogin
	 *            whether force fetch or not
	 * @param listener
	 *            listener of complete notify
	 * @param loginOption
	 *            extra login options
	 */
	public static void getStDataByQuickLogin(Context context, String realmId,
			OnAuthenListener listener, boolean forceLogin, Bundle loginOption) {
		// Routed to getStDataByQuickLogin rather than getStData, with the same argument order as
		// the five-argument getStData.
		UserAuthManager.getInstance().getStDataByQuickLogin(context, realmId,
				forceLogin, listener, loginOption);
	}
	
	/**
	 * Initialize the account module.
	 * 
	 * @param context
	 *            The context of an Activity or Service.
	 * @param realmid
	 *            the realm id
	 * @param listener
	 *            called when init finishes
	 */
	public static void init(Context context, String realmid, OnInitFinishListener listener) {
		// The class-level example passes null as the listener. realmid is forwarded unchanged.
		UserAuthManager.getInstance().init(context, realmid, listener);
	}

	/**
	 * Get the last operation error code. This code indicate the last operation
	 * result of lenovo id sign in/up, so may not match with current operation.
	 * 
	 * @param context
	 *            he context of an Activity or Service. It is used for getting
	 *            data and resources.
	 * @return The last error code
	 */
	public static String getLastError(Context context) {
		return UserAuthManager.getInstance().getLastError(context);
	}

	/**
	 * Get the last operation error description. This information indicate the
	 * last operation result description of lenovo id sign in/up, so may not
	 * match with current operation.
	 * 
	 * @param context
	 *            he context of an Activity or Service. It is used for getting
	 *            data and resources.
	 * @return The last error description
	 */
	public static String getLastErrorString(Context context) {
		return UserAuthManager.getInstance().getLastErrorString(context);
	}

	/**
	 * open easy account setting page.
	 * 
	 * @param context
	 *            UI Activity context.
	 */
	public static void showAccountPage(Context context, String realmId) {
		// realmId is passed straight through to the manager together with the context.
		UserAuthManager.getInstance().showAccountPage(context, realmId);
	}

	/**
	 * Set the logout listener for {@code LenovoIDApi}.
	 * 
	 * @param listener
	 *            The call back that will be called when a logout
	 * 
	 */
	public static void setLogoutFinishListener(OnLogoutFinishListener listener) {
		// The listener is handed on as given; each call makes one manager call and nothing is
		// stored here.
		UserAuthManager.getInstance().setLogoutFinishListener(listener);
	}

	/**
	 * Get current device id
	 * 
	 * @param context
	 *            The context of an Activity or Service. It is used for getting
	 *            data and resources.
	 * @return The device id string presentation
	 */
	public static String getDeviceId(Context context) {
		// The returned string comes entirely from the manager.
		return UserAuthManager.getInstance().getDeviceId(context);
	}
	
	/**
	 * uninitialization
	 * 
	 * @param context
	 *            Activity context.
	 */
	public static void unInit(Context context) {
		// Maps to clean on the manager; there is no separate uninit call beneath it.
		UserAuthManager.getInstance().clean(context);
	}
	
}
