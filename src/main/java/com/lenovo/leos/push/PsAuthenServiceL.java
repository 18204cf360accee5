/*
 * Reads auth tokens and login state for the first account of type accountType from the platform
 * AccountManager, and keeps the last error in two static fields. The blocking getStData and
 * getMD5AuthToken calls treat a token that starts with "USS" as an error reply, then call
 * setErrorString, which looks up a message in the resources of the package that getPackageName
 * picks. The listener variants do the request on a new thread and report through OnAuthenListener,
 * writing the same two fields. Every call shares mErrorCode and mErrorString, so getLastError and
 * getLastErrorString show whatever call wrote them last.
 */
package com.lenovo.leos.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.File;
import java.io.FileReader;
import java.util.List;

public class PsAuthenServiceL {
    private static final String TAG = "RK_PUSHSDK";

    /**
     * Package whose data directory holds pid.cfg, and whose resources supply error messages when
     * LENOVO_USER is not installed.
     */
    private static final String PUSH_ENGINE = "com.lenovo.lsf";
    /**
     * Preferred package for error-message resources whenever it is installed.
     */
    private static final String LENOVO_USER = "com.lenovo.leos.pushsetting";
    /**
     * Null until the first token fetch, "" after a successful one, otherwise the code taken from
     * the error reply.
     */
    static String mErrorCode = null;
    static String mErrorString = null;
    /**
     * The only account type that is queried; it is also the type passed when invalidating tokens.
     */
    private static final String accountType = "com.lenovo.lsf.account";

    /** 获取检验MD5过的stoken所需的pid文件 */
    public static String getPid(Context context) {
        // Stays null if PUSH_ENGINE is not installed, the file is missing, or any step throws,
        // because the exception is swallowed.
        String result = null;
        try {
            PackageManager mPackageManager = context.getPackageManager();
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(PUSH_ENGINE,
                    PackageManager.GET_META_DATA);
            // The file sits in another app's data directory, so without read access the reader
            // throws and the method returns null.
            String filepath = appInfo.dataDir + "/files/pid.cfg";
            File file = new File(filepath);
            if(file.exists()){
                java.io.BufferedReader reader = new java.io.BufferedReader(new FileReader(file));
                // Only the first line is returned; an empty file gives null.
                result = reader.readLine();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /** 获取未校验过的stoken */
    public static String getStData(Context context, String appName) {
        String authToken = null;
        try {
            AccountManager mAccountManager = AccountManager.get(context);
            // With no account the method returns at once and leaves both error fields untouched.
            Account account = getAccount(context);
            if (account == null) {
                return null;
            } else {
                // Blocks until the authenticator answers, so it must run off the main thread;
                // otherwise the call throws and the catch returns null.
                authToken = mAccountManager.blockingGetAuthToken(account, appName, false);
                // The first three characters are compared without case, then five characters are
                // dropped, so a reply of "USS: 103" gives the error code "103". A null token, or
                // one shorter than three characters, throws and returns null with the error fields
                // unchanged.
                if (authToken.substring(0, 3).equalsIgnoreCase("USS")) {
                    mErrorCode = authToken.substring(5);
                    setErrorString(context);
                    authToken = null;
                } else {
                    // On success the code is cleared to "", which setErrorString sends to its
                    // default branch, so mErrorString then holds the psauthen_error8 text.
                    mErrorCode = "";
                    setErrorString(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            authToken = null;
        }
        return authToken;
    }

    /**
     * Same as the two-argument form, but it can first invalidate the cached token so that the
     * second fetch must get a new one.
     */
    public static String getStData(Context context, String appName,
            boolean bInvalidate) {
        String authToken = null;
        try {
            AccountManager mAccountManager = AccountManager.get(context);
            Account account = getAccount(context);
            if (account == null) {
                return null;
            } else {
                if (bInvalidate) {
                    authToken = mAccountManager.blockingGetAuthToken(account, appName, false);
                    if(authToken != null){
                        // Invalidating drops the cached value, so the next blockingGetAuthToken
                        // has to ask the authenticator again instead of returning the same token.
                        mAccountManager.invalidateAuthToken(accountType, authToken);
                    }
                }
                authToken = mAccountManager.blockingGetAuthToken(account, appName, false);
                if (authToken.substring(0, 3).equalsIgnoreCase("USS")) {
                    mErrorCode = authToken.substring(5);
                    setErrorString(context);
                    authToken = null;
                } else {
                    mErrorCode = "";
                    setErrorString(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            authToken = null;
        }
        return authToken;
    }

    /**----------- callback mode ---start ---------------*/
    public interface OnAuthenListener {
        /**
         * Runs on the main thread, because no handler is passed to the account manager. On failure
         * result is the error code; on success it is the authtoken from the result bundle. If
         * reading the result throws, the listener gets failure with a null result.
         */
        void onFinished(boolean success, String result);
    }

    /** 让调用者来指定 appName 取到对应的 stoken */
    public static void getStData(final Context context, final String appName,
            final OnAuthenListener callback) {
        // The caller returns at once; the result arrives only through the listener.
        new Thread() {
            @Override
            public void run() {
                // Context must be an Activity; otherwise the cast throws inside this thread,
                // nothing catches it, and the listener is never called. The manager chooses or
                // creates the account itself, since no features are given.
                AccountManager.get(context).getAuthTokenByFeatures(
                        accountType, appName, null, (Activity)context, null, null,
                        new AccountManagerCallback() {
                            @Override
                            public void run(AccountManagerFuture arg0) {
                                try {
                                    Bundle b = (Bundle) arg0.getResult();
                                    // An "errorCode" entry in the result bundle marks failure;
                                    // without it the call counts as a success.
                                    String errorCode = b.getString("errorCode");
                                    if (errorCode != null) {
                                        mErrorCode = errorCode;
                                        mErrorString = b.getString("errorMessage");
                                        callback.onFinished(false, mErrorCode);
                                        return;
                                    } else {
                                        mErrorCode = "";
                                        // Unlike the blocking path, the message comes straight
                                        // from the bundle and setErrorString is not called.
                                        mErrorString = b.getString("errorMessage");
                                        callback.onFinished(true, b.getString("authtoken"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // getResult throws when the request is cancelled or fails,
                                    // which is reported as failure with a null result.
                                    callback.onFinished(false, null);
                                }
                            }
                        }, null);
            }
        }.start();
    }

    /**
     * Adds an optional invalidate step before the same request as the three-argument form.
     */
    public static void getStData(final Context context, final String appName,
            final OnAuthenListener callback, final boolean bInvalidate) {
        new Thread() {
            @Override
            public void run() {
                try  {
                    if (bInvalidate) {
                        AccountManager mAccountManager = AccountManager.get(context);
                        Account account = getAccount(context);
                        if (account != null) {
                            // This blocking call is safe on this worker thread, and it makes sure
                            // the old token is invalidated before the new request starts.
                            String authToken = mAccountManager.blockingGetAuthToken(account, appName, false);
                            if(authToken != null){
                                mAccountManager.invalidateAuthToken(accountType, authToken);
                            }
                        }
                    }
                    // Any exception here, including a failed Activity cast, is caught below and
                    // only printed, so the listener is not called.
                    AccountManager.get(context).getAuthTokenByFeatures(
                            accountType, appName, null, (Activity)context, null, null,
                            new AccountManagerCallback() {
                                @Override
                                public void run(AccountManagerFuture arg0) {
                                    try {
                                        Bundle b = (Bundle) arg0.getResult();
                                        String errorCode = b.getString("errorCode");
                                        if (errorCode != null) {
                                            mErrorCode = errorCode;
                                            mErrorString = b.getString("errorMessage");
                                            callback.onFinished(false, mErrorCode);
                                            return;
                                        } else {
                                            mErrorCode = "";
                                            mErrorString = b.getString("errorMessage");
                                            callback.onFinished(true, b.getString("authtoken"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.onFinished(false, null);
                                    }
                                }
                            }, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**----------- callback mode ---end ---------------*/

    public final static String ACCOUNT_MSISDN = "msisdn";
    public final static String ACCOUNT_EMAIL = "email";
    /**
     * getStatus returns this value or LENOVOUSER_ONLINE.
     */
    public final static int LENOVOUSER_OFFLINE = 1;
    public final static int LENOVOUSER_ONLINE = 2;

    /**
     * 如果当前未登录, 则返回离线状态 如果当前已登录, 则返回在线状态
     */
    public static int getStatus(Context context) {
        // Online only means that an account of accountType exists; no token is fetched or checked.
        Account account = getAccount(context);
        if (account == null)
            return LENOVOUSER_OFFLINE;
        else
            return LENOVOUSER_ONLINE;
    }

    /**
     *  获取当前用户名称，既账户登录名。
     * 如果未登录返回null
     */
    public static String getUserName(Context context) {
        // The login name of the first account of accountType.
        Account account = getAccount(context);
        if (account == null)
            return null;
        else
            return account.name;
    }

    /**
     * 获取 md5auth_token 构造参数为 _MD5{sid}.pim.lps.lenovo.com return:
     * 异常情况返回 null, 正常情况返回 authToken
     */

    public static String getMD5AuthToken(Context context, String sid) {
        String authToken = null;
        try {
            AccountManager mAccountManager = AccountManager.get(context);
            Account account = getAccount(context);
            if (account == null) {
                return null;
            } else {
                // The caller's sid goes between a fixed prefix and suffix, and the result is used
                // as the token type.
                String appName = "_MD5" + sid + ".pim.lps.lenovo.com";
                authToken = mAccountManager.blockingGetAuthToken(account, appName, false);
                if (authToken.substring(0, 3).equalsIgnoreCase("USS")) {
                    mErrorCode = authToken.substring(5);
                    setErrorString(context);
                    authToken = null;
                } else {
                    mErrorCode = "";
                    setErrorString(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            authToken = null;
        }
        return authToken;
    }

    /**
     * If the package or its resources cannot be loaded, it returns early and leaves mErrorString
     * as it was. A message name missing from that package makes getString throw, and the exception
     * passes up to the caller's catch.
     */
    private static void setErrorString(Context context) {
        int id;
        String packageName;
        Resources resFromOtherApp = null;
        try {
            PackageManager pkgManager = context.getPackageManager();
            packageName = getPackageName(context);
            resFromOtherApp = pkgManager.getResourcesForApplication(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Map of codes to messages: -1 gives error1, 101 gives error4, 100/103/135 give error3,
        // 105 gives error5, 111 gives error6, 151 gives error7, 202 gives error2. Code 200 and any
        // other code, "" included, give error8. Callers always set mErrorCode before calling, so
        // it is not null here.
        if (mErrorCode.equalsIgnoreCase("-1")) {
            id = resFromOtherApp.getIdentifier(
                    packageName + ":string/" + "psauthen_error1", null,
                    null);
            mErrorString = resFromOtherApp.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("101")) {
            id = resFromOtherApp.getIdentifier(
                    packageName + ":string/" + "psauthen_error4", null,
                    null);
            mErrorString = resFromOtherApp.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("100")
                || mErrorCode.equalsIgnoreCase("103")
                || mErrorCode.equalsIgnoreCase("135")) {
            id = resFromOtherApp.getIdentifier(
                    packageName + ":string/" + "psauthen_error3", null,
                    null);
            mErrorString = resFromOtherApp.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("105")) {
            id = resFromOtherApp.getIdentifier(
                    packageName + ":string/" + "psauthen_error5", null,
                    null);
            mErrorString = resFromOtherApp.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("111")) {
            id = resFromOtherApp.getIdentifier(
                    packageName + ":string/" + "psauthen_error6", null,
                    null);
            mErrorString = resFromOtherApp.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("151")) {
            id = resFromOtherApp.getIdentifier(
                    packageName + ":string/" + "psauthen_error7", null,
                    null);
            mErrorString = resFromOtherApp.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("200")) {
            id = resFromOtherApp.getIdentifier(
                    packageName + ":string/" + "psauthen_error8", null,
                    null);
            mErrorString = resFromOtherApp.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("202")) {
            id = resFromOtherApp.getIdentifier(
                    packageName + ":string/" + "psauthen_error2", null,
                    null);
            mErrorString = resFromOtherApp.getString(id);
        } else {
            // The default branch uses the same message as code 200.
            id = resFromOtherApp.getIdentifier(
                    packageName + ":string/" + "psauthen_error8", null,
                    null);
            mErrorString = resFromOtherApp.getString(id);
        }
    }

    /**
     * Null before any token fetch; "" means the last fetch succeeded.
     */
    public static String getLastError() {
        return mErrorCode;
    }

    public static String getLastErrorString() {
        return mErrorString;
    }

    /**
     * Scans every installed package and returns LENOVO_USER if it is among them, otherwise
     * PUSH_ENGINE.
     */
    private static String getPackageName(Context context) {
        final PackageManager manager = context.getPackageManager();
        final List<PackageInfo> apps = manager.getInstalledPackages(PackageManager.GET_SIGNATURES);

        boolean isLenovoUserInstalled = false;
        for (PackageInfo information : apps) {
            if (information.packageName.equals(LENOVO_USER)) {
                isLenovoUserInstalled = true;
                continue;
            }
            if (information.packageName.equals(LENOVO_USER)) {
                isLenovoUserInstalled = false;
            }
        }
        String str = null;
        if (isLenovoUserInstalled) {
            str = LENOVO_USER;
        } else {
            str = PUSH_ENGINE;
        }
        return str;
    }

    /**
     * When several accounts of accountType exist, only the first one the manager lists is used;
     * none gives null.
     */
    static Account getAccount(Context context) {
        AccountManager mamanger = AccountManager.get(context);
        Account[] accounts = mamanger.getAccountsByType(accountType);
        if (accounts != null && accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }
}
