/*
 * Reads the sign-in state of the single shared device account through AccountManager and obtains
 * service tickets (st) for a realm. getStData picks a blocking path or a background-thread path.
 * The blocking path checks the cached token's time and TTL in DataCache before asking the
 * authenticator. The background path reports through a listener via parseBuddleResult. Both paths
 * record failures in the ErrorManager singleton, so after a null result callers read the last
 * error from there. The blocking path waits on AccountManagerFuture.getResult, so it needs a
 * thread where waiting is allowed.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.UserInfo;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.io.IOException;

public class SSOSingleUserAuth {
	private static final String TAG = "SSOSingleUserAuth";

	/**
	 * Returns 2 when an account of the fixed type exists and 1 otherwise; UserAuthManager treats 2
	 * as ONLINE.
	 */
	public static int getStatus(Context context) {
		Account mAccount = UserAuthHelper.getAccount(context,
				"com.lenovo.lsf.account");
		if (mAccount == null) {
			return 1;
		}
		return 2;
	}

	public static String getUserName(Context context) {
		Account mAccount = UserAuthHelper.getAccount(context,
				"com.lenovo.lsf.account");
		if (mAccount == null) {
			return null;
		}
		return mAccount.name;
	}

	/**
	 * Tries three sources in turn and stops at the first non-empty one: the account's stored user
	 * data, then the DataCache entry keyed by the token, then a user-info lookup by token. When no
	 * account exists it returns null at once, without trying the fallbacks. An exception while
	 * reading user data still falls through to them.
	 */
	public static String getUserId(Context context, String authToken,String authTokenType) {

		String userId = null;

		LogUtil.d(TAG, "getUserId  case 0");
		try {
			Account mAccount = UserAuthHelper.getAccount(context,
					"com.lenovo.lsf.account");
			if (mAccount == null) {
				return userId;
			}
			AccountManager mAccountManager = AccountManager.get(context);
			userId = mAccountManager.getUserData(mAccount,
					"LenovoUser#Userid");
		} catch (Exception e) {
			// user data not readable; fall back to the cache and the token lookup below
		}

		if(TextUtils.isEmpty(userId)){
			LogUtil.d(TAG, "getUserId  case 1");
			userId = DataCache.getInstance().getUserId(context, authToken);
			if (TextUtils.isEmpty(userId)) {
				LogUtil.d(TAG, "getUserId  case 2");
				UserInfo info = UserAuthHelper.getUserInfoByToken(context,
						authToken, authTokenType);
				LogUtil.d(TAG, "info == " + info);
				if (info != null) {
					LogUtil.d(TAG, "getUserId  case 3");
					userId = info.getUserId();
				}
			}
		}

		return userId;
	}

	/**
	 * Requests a token of type "_MD5::" plus the client id without prompting the user. It then
	 * invalidates that token in the AccountManager cache, so the next call gets a fresh one while
	 * this caller still receives the value just invalidated. No account or any failure yields
	 * null.
	 */
	public static String getMD5AuthToken(Context context, String clientId) {
		String MD5AuthToken = null;
		Account mAccount;
		try {
			AccountManager mAccountManager = AccountManager.get(context);
			mAccount = UserAuthHelper.getAccount(context,
					"com.lenovo.lsf.account");
			if (mAccount == null) {
				return MD5AuthToken;
			}
			String md5AuthType = "_MD5::" + clientId;
			MD5AuthToken = mAccountManager.blockingGetAuthToken(mAccount,
					md5AuthType, false);
			mAccountManager.invalidateAuthToken(mAccount.type, MD5AuthToken);
		} catch (Exception e) {
			e.printStackTrace();
			MD5AuthToken = null;
		}
		return MD5AuthToken;
	}

	/**
	 * With no callback, the ticket is fetched on the calling thread, and getUserId runs with the
	 * ticket as token and the realm as token type. A non-null id is handed to the analytics
	 * tracker. With a callback, the work starts on a new thread, null is returned at once, and the
	 * ticket arrives through the listener.
	 */
	public static String getStData(Context context, final String realmid,
			final boolean forceFetch,final LenovoIDApi.OnAuthenListener callback,Bundle loginOption) {
		String st = null;
		if (callback == null) {
			st = syncGetStData(context, realmid, forceFetch);
			String userId = getUserId(context, st, realmid);
			if (userId != null) {
				AnalyticsTracker.getInstance().setUserId(userId);
			}
		} else {
			st = asyncGetStData(context, realmid, forceFetch,callback,loginOption);
		}
		return st;
	}

	/**
	 * Returns a cached ticket if it is still valid, otherwise a fresh one from the authenticator.
	 * It returns null when there is no account, when a login screen has to be shown, and on any
	 * exception or error reply. The one exception is the error code "USS-0195", which is returned
	 * as the string itself so callers can tell it apart from other failures.
	 */
	private static String syncGetStData(Context context, String realmid,
			boolean forceFetch) {
		Bundle result = null;
		LogUtil.i(TAG, "syncGetStData realmid=" + realmid + ",flag="+ forceFetch);
		try {
			Account account = UserAuthHelper.getAccount(context,
					"com.lenovo.lsf.account");
			if (account == null) {
				return null;
			}
			AccountManager mAccountManager = AccountManager.get(context);
			String authToken = DataCache.getInstance().getSsoAuthTokenByColumName(
					context, account.name, realmid,
					"authtoken");
			String authTokenTime = DataCache.getInstance().getSsoAuthTokenByColumName(
					context, account.name, realmid,
					"authtokenTime");
			String authTokenTtl = DataCache.getInstance().getSsoAuthTokenByColumName(
					context, account.name, realmid,
					"authtokenTtl");
			// A forced fetch deletes the cached token first, so it is never reused. Otherwise a
			// valid cached token short-circuits the whole authenticator call.
			if (forceFetch) {
				DataCache.getInstance().deleteAuthToken(context,authToken,true);
			} else {
				boolean isValid = UserAuthHelper.isTokenValid(authToken,
						authTokenTtl, authTokenTime);
				if (isValid) {
					return authToken;
				}
			}

			final Bundle options = new Bundle();
			options.putString("source",
					DeviceInfoUtil.getSource(context));
			options.putString("androidPackageName",
					context.getPackageName());
			String thirdPartyAppName = ConfigManager.getInstance().getThirdPartyAppName();
			options.putString("androidApplicationName",
					thirdPartyAppName);
			// The force flag, the caller's package, the app name and the source all travel to the
			// authenticator in these options.
			options.putBoolean("get_st_no_from_catche", forceFetch);
			// Given an Activity, the platform starts any needed login screen itself. Without one,
			// the reply may carry an Intent instead, which is handled below.
			if (context instanceof Activity) {
				result = mAccountManager.getAuthToken(account, realmid, options,
						(Activity) context, null, null).getResult();
			} else {
				result = mAccountManager.getAuthToken(account, realmid, options,
						null, null, null).getResult();
			}
			if (result == null) {
				return null;
			}

			Intent intent = (Intent) result.getParcelable(AccountManager.KEY_INTENT);
			String st;
			// The login screen is launched in a new task and the method falls through to return
			// null; the ticket is not waited for.
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UserAuthManager.getInstance().startActivity(context, intent);
			} else {
				st = result.getString(AccountManager.KEY_AUTHTOKEN);
				LogUtil.d(TAG, "HHHHHHHH st === " + (st == null ? null : "<redacted>"));
				// A null token, or one starting with "USS" in any case, is an error reply. The
				// recorded text is everything from index 5 on, so "USS-X1234" records "1234"; a
				// null token records an empty string.
				if (st == null || st.substring(0, 3).equalsIgnoreCase("USS")) {
					String errCode = result.getString(AccountManager.KEY_ERROR_CODE);
					if("USS-0195".equalsIgnoreCase(errCode)) {
						return "USS-0195";
					}
					String strError;
					if(st == null) {
						strError="";
					} else {
						strError = st.substring(5);
					}
					ErrorManager.getInstance().addError(strError,context);
					return null;
				}
				return st;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The work runs on a new thread. getAuthTokenByFeatures may add or choose an account before
	 * fetching the token, and its result goes to parseBuddleResult. With a null handler, the
	 * platform runs that callback on the main thread. The caller's loginOption Bundle is changed
	 * in place and serves as both the add-account and the get-token options. Always returns null.
	 */
	private static String asyncGetStData(final Context context,
			final String realmid, final boolean forceFetch,final LenovoIDApi.OnAuthenListener callback,final Bundle loginOption) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (forceFetch) {
						UserAuthHelper.invalidateAuthToken(context,realmid);
					}
					loginOption.putString("androidPackageName",
							context.getPackageName());
					String thirdPartyAppName = ConfigManager.getInstance().getThirdPartyAppName();
					loginOption.putString("androidApplicationName", thirdPartyAppName);
					loginOption.putString("source",DeviceInfoUtil.getSource(context));
					loginOption.putBoolean("get_st_no_from_catche",forceFetch);
					if(context instanceof Activity) {
						AccountManager.get(context).getAuthTokenByFeatures("com.lenovo.lsf.account", realmid,
								null, (Activity)context, loginOption, loginOption, new AccountManagerCallback<Bundle>() {
							@Override
							public void run(AccountManagerFuture<Bundle> amf) {
								parseBuddleResult(amf,callback,realmid, context);
							}
						}, null);
					} else {
						AccountManager.get(context).getAuthTokenByFeatures("com.lenovo.lsf.account", realmid,
								null, null, loginOption, loginOption, new AccountManagerCallback<Bundle>() {
							@Override
							public void run(AccountManagerFuture<Bundle> amf) {
								parseBuddleResult(amf,callback,realmid, context);
							}
						}, null);
					}
				} catch (Exception e) {
					// A failure while starting the request is reported as false with code "1000".
					// The callback is used without a check because getStData only takes this path
					// when it is non-null.
					callback.onFinished(false, "1000");
					LogUtil.d(TAG, e.toString());
				}
			}
		}.start();
		return null;
	}

	/**
	 * Turns the future's outcome into one callback call. On success it sends true with the token
	 * itself as the second argument; otherwise it sends false with an error code. A non-empty
	 * errorCode in the bundle wins over any token. Cancellation maps to "USS-0x0001", and an
	 * authenticator failure or a null bundle maps to "USS-0x0000". An IOException leaves the code
	 * null. ErrorManager is updated on every outcome, success included, before the callback runs.
	 */
	private static void parseBuddleResult(AccountManagerFuture<?> amf,LenovoIDApi.OnAuthenListener callback,String realid, Context context) {
		LogUtil.d(TAG, "[sdk parseBuddleResult] ==AccountManagerCallback==");
		boolean result = false;
		Bundle bundle;
		String errorcode = null;
		String errorMsg = null;
		try {
			bundle = (Bundle) amf.getResult();
			if (bundle == null){
				throw new AuthenticatorException();
			}
			errorcode = bundle.getString("errorCode");

			if (errorcode != null && !("".equals(errorcode))) {
				// Fail
				LogUtil.d(TAG, "[sdk onekey background] errorCode:********** "+ errorcode);
				errorMsg = bundle.getString("errorMessage");
			} else {
				// Success: the token itself is reported to the callback
				String authToken = bundle.getString("authtoken");
				if (authToken == null) {
					errorcode = "1000";
				} else {
					errorcode = authToken;
					result = true;
				}
			}
		} catch (OperationCanceledException e) {
			LogUtil.i(TAG,"[sdk onekey background] android.accounts.OperationCanceledException");
			errorcode = "USS-0x0001";
			errorMsg = "OperationCanceledException";
		} catch (IOException e) {
			LogUtil.d(TAG, "[sdk onekey background] AuthenticatorException:"+ e.getMessage());
		} catch (AuthenticatorException e) {
			LogUtil.i(TAG, "[sdk onekey background] AuthenticatorException:"+ e.getMessage());
			errorcode = "USS-0x0000";
			errorMsg = "AuthenticatorException";
		}
		ErrorManager.getInstance().addError(errorcode, errorMsg);
		if (callback != null) {
			callback.onFinished(result, errorcode);
		}
	}

	/**
	 * The class has only static methods and is never instantiated.
	 */
	private SSOSingleUserAuth() {
	}

}
