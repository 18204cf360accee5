/*
 * Provides static entry points for a single-account login: it reads the cached account name, user
 * id and password from DataCache, fetches service-ticket strings through
 * NormalSingleUserAuthHelper or SSOSingleUserAuth, and reports outcomes to an OnAuthenListener.
 * When no account is cached, the asynchronous path chooses between an automatic one-key login
 * driven by Onekey and MyHandler, an SSO request, or launching PsLoginActivity. A result starting
 * with "USS" is treated as an error code whose suffix is recorded in ErrorManager, while a good
 * ticket clears the recorded error with an empty string. The static flags isHandleErrorBySelf and
 * isNoUi are set from login options and read later by MyHandler, so all login attempts share them.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.LenovoIDApi.OnAuthenListener;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.UserInfo;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.userauth.method.Onekey;
import com.lenovo.lsf.lenovoid.userauth.method.Onekey.Result;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.MD5PasswordEncoder;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * Holds only static members; the private constructor at the end prevents instantiation.
 */
public class NormalSingleUserAuth {
    private static final String TAG = "NormalSingleUserAuth";

    /**
     * Set from "auto_onekey_login_handle_by_self" in showLoginRegisterDialog and read by
     * MyHandler.handleError. When true, one-key failures go straight to the callback instead of
     * falling back to SSO or the login screen. Being static, the most recent attempt's option
     * applies to every pending handler.
     */
    private static boolean isHandleErrorBySelf = false;
    /**
     * Set from "auto_onekey_login_no_ui_sso" only when auto one-key login is requested. Once the
     * one-key count limit is reached, it makes the request fail with a message instead of opening
     * any login UI.
     */
    static boolean isNoUi = false;

    private static StringBuffer sbSign = new StringBuffer();
    static {
        sbSign.append(",");
        sbSign.append("b4ff3646c0993ca9,");
        sbSign.append("e4f148e188d80813,");
        sbSign.append("e1d5ad8632c59795,");
        sbSign.append("5b4ffe7e09263c1b,");
        sbSign.append("451a38f5aaa9849d,");
        sbSign.append("27c691d026db1115,");
        sbSign.append("f262f444404ea056,");
        sbSign.append("15b9a5bd4cf140de,");
        sbSign.append("85a100f00ba73577,");
        sbSign.append("e4896c7347b5ba53,");
        sbSign.append("ebc7d883a5f3b396,");
        sbSign.append("f8ea99ebb3b3602f,");
        sbSign.append("29ccd8ca635b052f,");
    }

    /**
     * Returns 1 when no cached account exists and 2 otherwise, based solely on getUserName.
     */
    public static int getStatus(Context context) {
        String name = getUserName(context);
        if (name == null) {
            return 1;
        }
        return 2;
    }

    /**
     * The first name returned by DataCache is the current user. A null or empty array gives null,
     * which every caller here treats as "no account".
     */
    public static String getUserName(Context context) {
        String[] names = DataCache.getInstance().getAccounts(context);
        if (names == null || names.length <= 0) {
            return null;
        }
        return names[0];
    }

    /**
     * Reads the "Userid" field stored against the current account; null when no account is cached
     * or the field is absent.
     */
    public static String getUserId(Context context) {
        String userName = getUserName(context);
        if (userName == null) {
            return null;
        }
        String userId = DataCache.getInstance().getUserData(context,
                "Userid", userName);
        return userId;
    }

    /**
     * Prefers the location cached for this token and only asks
     * LenovoIdServerApi.getUserInfoByToken on a cache miss. It returns null when that call yields
     * no UserInfo, and the fetched value is not written back to the cache here.
     */
    public static String getRegistLogcation(Context context, String authToken,
            String tokenName) {
        String ret = null;
        String location = DataCache.getInstance()
                .getLocation(context, authToken);
        if (location == null) {
            UserInfo info = LenovoIdServerApi.getUserInfoByToken(context,
                    authToken, tokenName);
            if (info != null) {
                ret = info.getLocation();
            }
        } else {
            ret = location;
        }
        return ret;
    }

    /**
     * Hashes name, stored password and nonce concatenated in that order; for example name "a",
     * password "p" and nonce "n" hash the string "apn". A missing or empty name returns null, and
     * any exception is swallowed, also leaving null.
     */
    public static String getMD5AuthToken(Context context, String mnonce) {
        String mac = null;
        try {
            String name = getUserName(context);
            if (name == null || name.equalsIgnoreCase("")) {
                return null;
            }
            String password = DataCache.getInstance().getUserData(context,
                    "Password", name);
            mac = MD5PasswordEncoder.instance().encode(name + password + mnonce);
        } catch (Exception e) {
        }
        return mac;
    }

    /**
     * Synchronous overload for the current account with no operate name, package or password. It
     * tags AnalyticsTracker with the cached user id whenever one exists, even if the ticket
     * request failed.
     */
    public static String getStData(Context context, final String rid,
            boolean isNewSt) {
        String userName = getUserName(context);
        String stData = getStData(context, rid, userName, null, isNewSt, null,
                null);

        String userID = getUserId(context);
        if (userID != null) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            tracker.setUserId(userID);
        }
        return stData;
    }

    /**
     * Synchronous core: isNewSt selects the helper's newStData over getStData. A null userName or
     * a null helper result returns null without touching ErrorManager.
     */
    public static String getStData(final Context context,
            final String realmID, final String userName,
            final String operateName, boolean isNewSt,
            String callingPackagename, String password) {
        if (userName == null) {
            return null;
        }
        String st = null;
        if (isNewSt) {
            st = NormalSingleUserAuthHelper.newStData(context, realmID,
                    userName, operateName, callingPackagename, password);
        } else {
            st = NormalSingleUserAuthHelper.getStData(context, realmID,
                    userName, operateName, callingPackagename, password);
        }

        if (st == null) {
            return null;
        }
        String error = null;
        // Results starting with "USS", compared case-insensitively, are error codes rather than
        // tickets.
        if (st.substring(0, 3).equalsIgnoreCase("USS")) {
            // these error codes are passed through to the caller unchanged
            if (st.equalsIgnoreCase("USS-0195") || st.startsWith("USS-0701")) {
                return st;
            }
            // Drops the five-character prefix, so "USS-0123" records "0123" in ErrorManager and
            // the caller receives null.
            error = st.substring(5);
            ErrorManager.getInstance().addError(error, context);
            return null;
        } else {
            // A good ticket records an empty error, clearing whatever an earlier failure left
            // behind.
            ErrorManager.getInstance().addError("", context);
        }
        return st;
    }

    /**
     * Asynchronous form that reuses a ticket instead of forcing a new one.
     */
    public static void getStData(final Context context,
            final String realmID, final OnAuthenListener callback) {
        getStData(context, realmID, callback, false);
    }

    /**
     * An empty Bundle means no auto one-key login and no extra login options.
     */
    public static void getStData(final Context context,
            final String realmID, final OnAuthenListener callback,
            final boolean isNewStData) {
        Bundle loginOption = new Bundle();
        NormalSingleUserAuth.getStData(context, realmID, callback,
                isNewStData, loginOption);
    }

    /**
     * Asynchronous entry point: with no cached account it runs the login decision in
     * showLoginRegisterDialog; otherwise it fetches the ticket on a new thread and reports through
     * the callback.
     */
    public static void getStData(final Context context,
            final String realmID, final OnAuthenListener callback,
            final boolean isNewStData, final Bundle loginOption) {
        final String userName = getUserName(context);
        if (userName == null) {
            showLoginRegisterDialog(context, realmID, callback, loginOption);
        } else {
            new Thread() {
                @Override
                public void run() {
                    String stData = null;
                    // When SSO is possible the ticket comes from SSOSingleUserAuth and the cached
                    // userName is not passed on; otherwise the helper is asked for that name.
                    if (ConfigManager.isCanSSO(context)) {
                        stData = SSOSingleUserAuth.getStData(context, realmID,
                                isNewStData, null, null);
                    } else {
                        if (isNewStData) {
                            stData = NormalSingleUserAuthHelper.newStData(
                                    context, realmID, userName, null, null,
                                    null);
                        } else {
                            stData = NormalSingleUserAuthHelper.getStData(
                                    context, realmID, userName, null, null,
                                    null);
                        }
                    }
                    boolean ret = false;
                    // Every "USS" result, including "USS-0195", is reported as failure with the
                    // raw code as data. Only "USS-0195" skips recording its suffix in
                    // ErrorManager, unlike the synchronous overload, which returns "USS-0195" and
                    // "USS-0701" codes as they are.
                    if (stData == null) {
                        ret = false;
                    } else if (stData.substring(0, 3).equalsIgnoreCase("USS")) {
                        ret = false;
                        if (stData.equalsIgnoreCase("USS-0195")) {
                            ret = false;
                        } else {
                            String error = stData.substring(5);
                            ErrorManager.getInstance().addError(error, context);
                        }
                    } else {
                        ret = true;
                        ErrorManager.getInstance().addError("", context);
                        String userID = getUserId(context);
                        if (userID != null) {
                            AnalyticsTracker tracker = AnalyticsTracker
                                    .getInstance();
                            tracker.setUserId(userID);
                        }
                    }
                    final boolean fret = ret;
                    // Activity contexts get the callback on the UI thread, while other contexts
                    // get it on this worker thread, so listeners must handle both. If posting
                    // throws, the exception is only logged and the callback never runs.
                    if (context instanceof Activity) {
                        try {
                            Activity activity = (Activity) context;
                            final String fstData = stData;
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onFinished(fret, fstData);
                                }
                            });
                        } catch (Exception e) {
                            LogUtil.d(TAG, e.toString());
                        }
                    } else {
                        callback.onFinished(ret, stData);
                    }
                }
            }.start();
        }

    }

    public static void addAccountByToken(final Context context,
            final String token_type_id, final String authToken,
            final OnAuthenListener onAuthenListener) {
        // doInBackground calls the helper off the main thread and onPostExecute runs on the main
        // thread. The result is either a "USS" error code, passed through unchanged as failure, or
        // an account name used to read the "authtoken" column for this token type. On success the
        // listener receives that token, not the name.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return NormalSingleUserAuthHelper.addAccountByToken(context,
                        token_type_id, authToken);
            }

            @Override
            protected void onPostExecute(String result) {
                if (result.substring(0, 3).equalsIgnoreCase("USS")) {
                    onAuthenListener.onFinished(false, result);
                } else {
                    Bundle userBundle = new Bundle();
                    userBundle.putString(AccountManager.KEY_ACCOUNT_NAME,
                            result);
                    String authToken = DataCache.getInstance()
                            .getAuthTokenByColumName(context, result,
                                    token_type_id, "authtoken");
                    onAuthenListener.onFinished(true, authToken);
                }
            }

        };
        task.execute();
    }

    /**
     * Runs only when no account is cached. Auto one-key login is attempted only when
     * "auto_onekey_login" is true and the stored one-key count is below 40.
     */
    private static void showLoginRegisterDialog(Context context,
            String realmID, OnAuthenListener callback, Bundle loginOption) {
        boolean isAutoLogin = loginOption.getBoolean(
                "auto_onekey_login", false);
        if (isAutoLogin) {
            isNoUi = loginOption.getBoolean(
                    "auto_onekey_login_no_ui_sso", false);
            int onekeyTimes = Utility.getOnkeyLoginTimes(context);
            if (onekeyTimes < 40) {
                LogUtil.d(TAG, "showLoginRegisterDialog onekey");
                isHandleErrorBySelf = loginOption.getBoolean(
                        "auto_onekey_login_handle_by_self", false);
                // 判断是否支持一键登录
                boolean isSim = SMSUtility.isSimReady(context);
                // A ready SIM with airplane mode off starts one-key login and returns. No SIM, or
                // airplane mode on, falls through to the checks below.
                if (isSim) {
                    boolean isAirplaneOpen = SMSUtility
                            .isAirplaneModeOn(context);
                    if (isAirplaneOpen) {

                    } else {
                        // Defaults to 40 when the key is absent and clamps out-of-range values: 3
                        // or 50 become 40, while 20 stays 20.
                        long time = loginOption.getLong(
                                "auto_onekey_login_time_out", 40);
                        if (time < 5 || time > 40) {
                            time = 40;
                        }
                        doOnekeyLogin(context, realmID, time, callback);
                        return;
                    }
                }
                // When one-key login cannot start and the caller handles errors itself, it reports
                // the "sim_error" string as failure. Otherwise it continues to the ordinary SSO or
                // UI login below.
                if (isHandleErrorBySelf) {
                    String message = context.getResources().getString(
                            ResourceProxy.getIdentifier(context, "string",
                                    "sim_error"));
                    onCallBack(context, callback, false, message);
                    return;
                }
            } else {
                // Once the count limit is reached, isNoUi makes the request fail with a string
                // resource message rather than showing any login screen.
                if (isNoUi) {
                    if (onekeyTimes >= 10) {
                        String message = context.getResources().getString(
                                ResourceProxy.getIdentifier(context, "string",
                                        "auto_oneKeyLogin_times_more_than_limit"));
                        onCallBack(context, callback, false, message);
                        return;
                    } else {
                        String message = context.getResources().getString(
                                ResourceProxy.getIdentifier(context, "string",
                                        "auto_oneKeyLogin_application_no_permissions"));
                        onCallBack(context, callback, false, message);
                        return;
                    }
                }
            }
        }
        // SSO fallback: clears "auto_onekey_login" in the options before passing them on. The
        // wrapping listener delivers the result through onCallBack, which uses the UI thread for
        // Activity contexts.
        if (ConfigManager.isCanSSO(context)) {
            loginOption.putBoolean("auto_onekey_login", false);
            OnAuthenListener listener = new OnAuthenListener() {

                @Override
                public void onFinished(boolean ret, String data) {
                    onCallBack(context, callback, ret, data);
                }

            };
            SSOSingleUserAuth.getStData(context, realmID, false, listener,
                    loginOption);
        } else {
            // The callback is stored statically on PsLoginActivity before launch.
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. The
            // caller's options gain "rid" and "source" and travel as intent extras.
            PsLoginActivity.setCallback(callback);
            Intent intent = new Intent(context, PsLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loginOption.putString("rid", realmID);
            loginOption.putString("source",
                    DeviceInfoUtil.getSource(context));
            intent.putExtras(loginOption);
            context.startActivity(intent);
        }
    }

    /**
     * Records an analytics event and reapplies the 5 to 40 range, defaulting to 40. Onekey reports
     * progress to a MyHandler bound to the main looper, and publicKey may be null if the signature
     * could not be read.
     */
    private static void doOnekeyLogin(Context context, String realmID,
            long timeLimit, OnAuthenListener callback) {
        AnalyticsDataHelper.trackEvent("lenovoid_login",
                "clk_login_auto_onekey_native");
        MyHandler myHandler = new MyHandler(context, callback, realmID);
        long limit = 40;
        if (timeLimit >= 5 && timeLimit <= 40) {
            limit = timeLimit;
        }
        String publicKey = getPublickey(context);
        String packageName = context.getPackageName();
        Onekey onekey = new Onekey(context, myHandler, null, null, limit,
                realmID, "native", packageName, publicKey);
        onekey.start(true);
    }

    /**
     * Receives one-key progress messages on the context's main looper. It turns them into callback
     * results, analytics events or a fallback login.
     */
    private static class MyHandler extends Handler {
        private Context context = null;
        private OnAuthenListener callback;
        private String realmID;

        public MyHandler(Context context, OnAuthenListener callback,
                String realmID) {
            super(context.getMainLooper());
            this.context = context;
            this.callback = callback;
            this.realmID = realmID;
        }

        /**
         * Used for every one-key failure, including timeouts. When not self-handling, it falls
         * back to SSO with null options, or opens PsLoginActivity with "autonLoginTimeout" set and
         * the callback stored statically.
         */
        private void handleError(String message) {
            if (isHandleErrorBySelf) {
                finishLogin(callback, false, message);
            } else {
                if (ConfigManager.isCanSSO(context)) {
                    OnAuthenListener listener = new OnAuthenListener() {

                        @Override
                        public void onFinished(boolean ret, String data) {
                            onCallBack(context, callback, ret, data);
                        }

                    };
                    SSOSingleUserAuth.getStData(context, realmID, false,
                            listener, null);
                } else {
                    PsLoginActivity.setCallback(callback);
                    Intent intent = new Intent(context, PsLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle b = new Bundle();
                    b.putBoolean("autonLoginTimeout", true);
                    b.putString("source", DeviceInfoUtil.getSource(context));
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            String st = null;
            Result rt = null;
            String error = null;
            // Cases are told apart by how they are handled: 2000 carries a Result whose st is
            // reported as success; 2001 and 2006 carry error strings; 2003 reports the
            // "register_time_out" string; 2005 and 2007 only log analytics.
            switch (msg.what) {
                case 2000:
                    rt = (Result) msg.obj;
                    st = rt.st;
                    finishLogin(callback, true, st);
                    break;
                case 2001:
                    st = (String) msg.obj;
                    error = st;
                    // "USS" codes are trimmed to their suffix and recorded; null or non-USS
                    // strings reach handleError unchanged.
                    if (st != null) {
                        if (st.substring(0, 3).equalsIgnoreCase("USS")) {
                            error = st.substring(5);
                            ErrorManager.getInstance()
                                    .addError(error, context);
                        }
                    }
                    handleError(error);
                    break;
                case 2003:
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "clk_login_auto_onekey_query_sms_timeout_native");
                    error = context.getResources().getString(
                            ResourceProxy.getIdentifier(context, "string",
                                    "register_time_out"));
                    handleError(error);
                    break;
                case 2005:
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "clk_login_auto_onekey_native_r_s");
                    break;
                case 2006:
                    error = (String) msg.obj;
                    AnalyticsDataHelper.trackEvent("lenovoid_login",
                            "clk_login_auto_onekey_native_r_f", error);
                    if (error != null) {
                        if (error.substring(0, 3).equalsIgnoreCase("USS")) {
                            error = error.substring(5);
                            ErrorManager.getInstance()
                                    .addError(error, context);
                        }
                    }
                    handleError(error);
                    break;
                case 2007:
                    AnalyticsDataHelper.trackEvent("lenovoid_signup",
                            "clk_signup_onkey_native_r_s");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * A null callback is ignored, and exceptions thrown by the callback are swallowed so they do
     * not escape into the Handler.
     */
    private static void finishLogin(OnAuthenListener callback, boolean ret,
            String data) {
        if (callback != null) {
            try {
                callback.onFinished(ret, data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the first signing certificate of this app's own package via GET_SIGNATURES and
     * converts it with Utility.getPublicKey. Any failure, including a missing signature, yields
     * null.
     */
    private static String getPublickey(Context context) {
        String ret = null;
        try {
            PackageInfo packInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            byte[] encodedKey = packInfo.signatures[0].toByteArray();
            ret = Utility.getPublicKey(encodedKey);
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    /**
     * Unlike finishLogin, this has no null check and does not catch exceptions. Activity contexts
     * get the callback on the UI thread; other contexts run it on the calling thread.
     */
    private static void onCallBack(Context context,
            final OnAuthenListener callback, final boolean ret,
            final String data) {
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    callback.onFinished(ret, data);
                }
            });
        } else {
            callback.onFinished(ret, data);
        }
    }

    /**
     * Private so the class cannot be instantiated.
     */
    private NormalSingleUserAuth() {

    }

}
