/*
 * Binds two remote payment services, an internal order and query service and a public pay service,
 * keeps their binder stubs in static fields, and forwards payment requests to them. Callers open
 * the connections with openServiceConnection, optionally with an observer that fires once both
 * stubs are present, and then call createOrder, queryPayInfo or pay. Each of those calls stores
 * its context in mContext and requires its binding. It also requires a cached auth token for the
 * first account of the account type; without one, login prompts the user and, on success, reposts
 * the same call through handler. Remote results reach the caller's IPayObserver, while local
 * failures are reported there as "SCU-" codes from a background thread. closeServiceConnection
 * unbinds the services and clears the stubs.
 */
package com.lenovo.lsf.pay;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ServiceConnectionUtil {
    /**
     * Preferred service package when resolving service intents and choosing the resource package.
     */
    private static final String PAYMENT = "com.lenovo.leos.payment";
    private static final String accountType = "com.lenovo.leos.account";
    /**
     * Fallback package, used when the preferred one is not found.
     */
    private static final String PUSH_ENGINE = "com.lenovo.leos.pushengine";
    /**
     * Auth token type used for both peeking the cached token and prompting a login.
     */
    private static final String RID = "appstore.lps.lenovo.com";

    /**
     * login sets this and resultInfo just before posting a retry message, because handler reads
     * these fields rather than the message; a later login overwrites them, so only the latest
     * pending request's arguments are replayed.
     */
    private static String queryString;
    private static IPayObserver resultInfo;
    /**
     * Overwritten by every public call and read by all helpers; also the lock object for the
     * worker threads, and login casts it to Activity.
     */
    private static Context mContext;
    /**
     * Replaced by each showProgressDialog call; mHandler dismisses whichever dialog is current at
     * that moment.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Both stubs are null until the matching connection reports in, and are nulled again on
     * disconnect; every request checks its stub first.
     */
    private static IInternalPayService mInternalPayService = null;
    private static IPayService mPayService = null;
    private static final String TAG = "PK_PAYMENT";
    /**
     * Message codes: 1 shows msg.obj as a toast; 2, 3 and 4 rerun createOrder, queryPayInfo and
     * pay with the queryString and resultInfo that login stored in the statics.
     */
    private static Handler handler = new Handler() {

        public void handleMessage(final android.os.Message msg) {

            switch (msg.what) {
            case 1:
                Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT)
                        .show();
                break;
            case 2:
                createOrder(mContext, queryString, resultInfo);
                break;
            case 3:
                queryPayInfo(mContext, queryString, resultInfo);
                break;
            case 4:
                pay(mContext, queryString, resultInfo);
                break;

            }
            super.handleMessage(msg);
        };
    };

    /**
     * Message 1 dismisses the current progress dialog. Worker threads post here so that the
     * dismissal runs on this handler's thread instead of on the worker.
     */
    private static Handler mHandler = new Handler() {

        public void handleMessage(final android.os.Message msg) {

            switch (msg.what) {

            case 1:
                mProgressDialog.dismiss();
                break;

            }
            super.handleMessage(msg);
        };
    };
    /**
     * Takes the first account of the type, or null when the device has none.
     */
    private static Account getAccount() {
        AccountManager accountManager = AccountManager.get(mContext);
        Account[] accounts = accountManager.getAccountsByType(accountType);
        if (accounts != null && accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }

    /**
     * peekAuthToken only reads a cached token and never prompts. Null, which callers treat as "log
     * in first", results from an unset context, a missing account or no cached token.
     */
    private static String getST() {
        String token = null;
        if (mContext != null) {
            Account account = getAccount();
            if (account != null) {
                token = AccountManager.get(mContext).peekAuthToken(account,
                        RID);
            }
        }
        return token;
    }

    /**
     * Serialises a ClientInfo element whose children hold device fields from PsDeviceInfo, after
     * an XML declaration with encoding UTF-8 and standalone set to no. Any exception is logged and
     * null is returned.
     */
    private static String clientInfoXML() {
        String result = null;
        StringWriter sw = new StringWriter();
        try {
            XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
            xppf.setNamespaceAware(true);
            XmlSerializer ser = xppf.newSerializer();
            ser.setOutput(sw);
            ser.startDocument("UTF-8", false);
            ser.startTag(null, "ClientInfo");
            ser.startTag(null, "DeviceVendor");
            ser.text(PsDeviceInfo.getDeviceVendor(mContext));
            ser.endTag(null, "DeviceVendor");
            ser.startTag(null, "DeviceFamily");
            ser.text(PsDeviceInfo.getDeviceFamily(mContext));
            ser.endTag(null, "DeviceFamily");
            ser.startTag(null, "DeviceModel");
            ser.text(PsDeviceInfo.getDeviceModel(mContext));
            ser.endTag(null, "DeviceModel");
            ser.startTag(null, "DeviceIdType");
            ser.text(PsDeviceInfo.getDeviceCategory(mContext));
            ser.endTag(null, "DeviceIdType");
            ser.startTag(null, "DeviceId");
            ser.text(PsDeviceInfo.getDeviceId(mContext));
            ser.endTag(null, "DeviceId");
            ser.startTag(null, "OsName");
            ser.text("Leos");
            ser.endTag(null, "OsName");
            ser.startTag(null, "OsApiLevel");
            ser.text(PsDeviceInfo.getLeosApiLevel(mContext));
            ser.endTag(null, "OsApiLevel");
            ser.startTag(null, "ClientVersion");
            ser.text(PsDeviceInfo.getAppstoreVersion(mContext));
            ser.endTag(null, "ClientVersion");
            ser.startTag(null, "Lang");
            ser.text(PsDeviceInfo.getLanguage(mContext));
            ser.endTag(null, "Lang");
            ser.endTag(null, "ClientInfo");
            ser.endDocument();
            ser.flush();
            result = sw.toString();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    private static String getDate() {

        // Yields 14 digits; "hh" is the 1-12 hour of the day, so afternoon and morning hours
        // format alike.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
        Date curDate = new Date();
        return formatter.format(curDate);
    }

    /**
     * Splits the query on "&" and each pair on "=", returning the value of the first
     * AppProductDesc key; for "PayAmount=100&AppProductDesc=Gem" it returns "Gem". It returns null
     * when the key is absent, and values are returned as written.
     */
    private static String getShopName(String para) {

        String[] mstring = para.split("&");
        String[] andname;
        for (String str : mstring) {
            andname = str.split("=");
            if (andname[0].equals("AppProductDesc")) {
                return andname[1];
            }
        }

        return null;
    }

    /**
     * Same scan as getShopName for the PayAmount key; "PayAmount=100&x=1" gives the string "100",
     * not a number.
     */
    private static String getShopPrice(String para) {

        String[] mstring = para.split("&");
        String[] andname;
        for (String str : mstring) {
            andname = str.split("=");
            if (andname[0].equals("PayAmount")) {
                return andname[1];
            }
        }
        return null;
    }

    /**
     * Calls the observer on a new thread, so the caller never waits on the binder call; a
     * RemoteException is only logged.
     */
    private static void callback(final IPayObserver resultInfo, final String code) {
        new Thread() {
            public void run() {
                try {
                    resultInfo.payResult(code);
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                }
            };
        }.start();
    }

    /**
     * Prompts for an account token through the account manager, passing mContext as the Activity
     * that hosts the login screens. The result is interpreted in the callback; on success, the
     * request named by methodName is replayed through handler, and that request then finds the
     * token through getST.
     */
    private static void login(final String methodName, final String queryString,
            final IPayObserver resultInfo) {

        // Any exception from the future or bundle lands in the catch below, where it is printed
        // and the observer gets no result.
        AccountManager.get(mContext).getAuthTokenByFeatures(accountType, RID,
                null, (Activity) mContext, null, null,
                new AccountManagerCallback<Bundle>() {

                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {

                        try {
                            boolean isError = false;
                            Bundle bundle = future.getResult();

                            // An errorCode marks failure, but the token checked next decides
                            // whether the user is also shown a toast.
                            if (bundle.getString("errorCode") != null) {
                                isError = true;
                            }
                            String st = bundle.getString("authtoken");
                            // Real errors, meaning an errorCode with a token other than "cancel"
                            // or "register", show errorMessage as a toast and report SCU-0001.
                            if (isError
                                    && !("cancel".equals(st) || "register"
                                            .equals(st))) {

                                android.os.Message msg = new android.os.Message();
                                msg.what = 1;
                                msg.obj = bundle.getString("errorMessage");
                                handler.sendMessage(msg);

                                callback(resultInfo, "SCU-0001");

                            } else {
                                // A "cancel" or "register" token reports SCU-0001 whether or not
                                // errorCode was set, and is not retried.
                                if (st.equals("cancel")
                                        || st.equals("register")) {
                                    callback(resultInfo, "SCU-0001");
                                } else if (!isError) {
                                    if(methodName.equals("queryPayInfo")){
                                        Log.i(TAG, "login-->queryPayInfo");
                                    
                                    // The statics must be set before the post, because
                                    // handleMessage reads them and not the message.
                                    ServiceConnectionUtil.queryString=queryString;
                                    ServiceConnectionUtil.resultInfo=resultInfo;
                                    android.os.Message msg = new android.os.Message();
                                    msg.what = 3;
                                    handler.sendMessage(msg);

                                    }
                                    else if(methodName.equals("createOrder")) {
                                        ServiceConnectionUtil.queryString=queryString;
                                    ServiceConnectionUtil.resultInfo=resultInfo;
                                    Log.i(TAG, "login-->createOrder");
                                    final android.os.Message msg = new android.os.Message();
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                    }                                    
                                    else {
                                        Log.i(TAG, "login-->pay");
                                        ServiceConnectionUtil.queryString=queryString;
                                        ServiceConnectionUtil.resultInfo=resultInfo;
                                       final android.os.Message msg = new android.os.Message();
                                       msg.what = 4;
                                       handler.sendMessage(msg);
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, null);

    }

    /**
     * Queries the app-info content provider for the row whose pkgname equals this app's package
     * and returns its appid column from the first row. It returns null when mContext is unset, no
     * row matches, or the query throws.
     */
    private static String getAppId() {
        String AppId = null;
        if (mContext != null) {
            // For package "a.b", the selection string becomes (pkgname="a.b").
            String where = "(pkgname=\"" + mContext.getPackageName() + "\")";
            Cursor cursor = null;
            try {
                ContentResolver resolver = mContext.getContentResolver();
                cursor = resolver
                        .query(Uri
                                .parse("content://com.lenovo.provider.appstore.appinfo/apps"),
                                null, where, null, null);
                Log.i(TAG, "cursor=" + cursor);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    AppId = cursor.getString(cursor.getColumnIndex("appid"));
                    Log.i(TAG, "cursor.getColumnIndex="
                            + cursor.getColumnIndex("appid"));
                    Log.i(TAG, "AppId=" + AppId);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return AppId;
    }

    /**
     * Returns null until a public call has set mContext.
     */
    private static String getPackagename() {

        String packageName = null;
        if (mContext != null)
            packageName = mContext.getPackageName();

        return packageName;
    }

    /**
     * Lowercases keys only and keeps values as given: "PayAmount=100&Note=A" becomes
     * "payamount=100&note=A". The trailing "&" added after the last pair is removed at the end.
     */
    private static String toLowerCase(String str) {
        StringBuilder result = new StringBuilder();
        try {
            String[] param = str.split("&");

            for (String p : param) {
                String[] v = p.split("=");
                // Pieces that do not split into exactly two parts, such as "flag" or "a=b=c", are
                // dropped.
                if (v.length == 2) {
                    result.append(v[0].toLowerCase()).append("=").append(v[1])
                            .append("&");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.deleteCharAt(result.length() - 1);
        return result.toString();
    }

    /**
     * Adds identification to the caller's query string. With an app id, keys keep their case:
     * "PayAmount=100" becomes "PayAmount=100&AppId=42&Timestamp=<14 digits>". Without one, keys
     * are lowercased: "payamount=100&packagename=<pkg>&timestamp=<14 digits>". getAppId runs its
     * query twice on the first branch.
     */
    private static String getParamString(String queryString) {
        StringBuilder ac = new StringBuilder();
        if (getAppId() != null) {
            ac.append(queryString);
            ac.append("&AppId=").append(getAppId()).append("&Timestamp=")
                    .append(getDate());
        } else {

            ac.append(toLowerCase(queryString));
            ac.append("&packagename=").append(getPackagename())
                    .append("&timestamp=").append(getDate());
        }
        return ac.toString();
    }

    /**
     * The dialog ends up non-cancelable, so it stays until mHandler dismisses it; mContext must be
     * able to show a window.
     */
    private static void showProgressDialog(String message) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        mProgressDialog.setCancelable(false);

    }

    /**
     * Looks up the pay_wait string in the resources of the package chosen by getPackageName; a
     * failure there returns without any observer callback. It reports SCU-0002 when the internal
     * service is not bound and logs in when no token is cached. Otherwise it shows the dialog and
     * makes the remote call on a worker thread.
     */
    public static void createOrder(final Context context,
            final String queryString, final IPayObserver resultInfo) {
        String packageName;
        Resources resources;
        mContext = context;
        try {
            packageName = getPackageName(mContext);
            PackageManager manager = context.getPackageManager();
            resources = manager.getResourcesForApplication(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // mOldConnection is assigned once at class initialisation, so this test in effect depends
        // on mInternalPayService.
        if (mOldConnection == null || mInternalPayService == null) {
            Log.i(TAG, "createOrder --> ServiceConnection is no Connection");
            callback(resultInfo, "SCU-0002");
        } else {
            if (getST() == null) {
                login("createOrder", queryString, resultInfo);
            } else {
               
                try {
                    packageName = getPackageName(mContext);
                    // getIdentifier returns 0 for an unknown name, and getString then throws; that
                    // lands in the catch below and reports SCU-0003.
                    String message = resources
                            .getString(resources.getIdentifier(packageName
                                    + ":string/pay_wait", null, null));
                    showProgressDialog(message);
                    new Thread() {
                        public void run() {
                            // Worker threads that lock the same context object run one at a time,
                            // so overlapping createOrder and queryPayInfo calls are serialised.
                            synchronized (mContext) {
                                try {
                                    // getParamString runs here, so the provider query happens off
                                    // the caller's thread. On success the service reports through
                                    // resultInfo itself, and this code only dismisses the dialog.
                                    mInternalPayService.createOrder(
                                            getParamString(queryString),
                                            resultInfo);

                                    android.os.Message msg = new android.os.Message();
                                    msg.what = 1;
                                    mHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(1);
                                    callback(resultInfo, "SCU-0003");
                                }
                            }
                        };
                    }.start();

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    callback(resultInfo, "SCU-0003");
                }
            }
        }

    }

    /**
     * Same flow as createOrder, but it uses the verifypay_wait string and calls queryPayInfo on
     * the internal service.
     */
    public static void queryPayInfo(final Context context,
            final String queryString, final IPayObserver resultInfo) {
        String packageName;
        Resources resources;
        mContext = context;
        try {
            packageName = getPackageName(mContext);
            PackageManager manager = context.getPackageManager();
            resources = manager.getResourcesForApplication(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Like createOrder, only the internal service binding matters here.
        if (mOldConnection == null || mInternalPayService == null) {
            Log.i(TAG, "queryPayInfo --> ServiceConnection is no Connection");
            callback(resultInfo, "SCU-0002");
        } else {
            if (getST() == null) {
                login("queryPayInfo", queryString, resultInfo);
            } else {
               
                try {
                    packageName = getPackageName(mContext);
                    String message = resources
                            .getString(resources.getIdentifier(packageName
                                    + ":string/verifypay_wait", null, null));
                    showProgressDialog(message);
                    new Thread() {
                        public void run() {
                            synchronized (mContext) {
                                try {
                                    // The query string again gains AppId/Timestamp or
                                    // packagename/timestamp before it is sent.
                                    mInternalPayService.queryPayInfo(
                                            getParamString(queryString),
                                            resultInfo);

                                    android.os.Message msg = new android.os.Message();
                                    msg.what = 1;
                                    mHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(1);
                                    callback(resultInfo, "SCU-0003");
                                }
                            }
                        };
                    }.start();

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    callback(resultInfo, "SCU-0003");
                }
            }
        }

    }

    /**
     * Uses the public pay service and passes queryString unchanged, without getParamString. There
     * is no progress dialog and the binder call runs on the caller's thread; a RemoteException
     * reports SCU-0003.
     */
    public static void pay(final Context context, final String queryString,
            final IPayObserver resultInfo) {
        mContext = context;
        if (mNewConnection == null || mPayService == null) {
            Log.i(TAG, "pay --> ServiceConnection is no Connection");
            callback(resultInfo, "SCU-0002");
        } else {
            if (getST() == null) {
                login("pay", queryString, resultInfo);
            } else {
                try {
                    
                    mPayService.pay(queryString, resultInfo);

                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                    callback(resultInfo, "SCU-0003");
                }
            }
        }

    }

    /**
     * One-shot observers, cleared after they fire; a new open or close call with an observer
     * replaces any pending one.
     */
    private static IConnectionObserver mOpenObserver = null;

    private static IConnectionObserver mCloseObserver = null;

    public interface IConnectionObserver {

        public void onFinished();

    }

    /**
     * Binding for the internal service. Whichever of the two connections completes second fires
     * the open observer, since that observer requires both stubs.
     */
    private static ServiceConnection mOldConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "start order ServiceConnection");

            mInternalPayService = IInternalPayService.Stub.asInterface(service);

            if (mPayService != null && mInternalPayService != null) {
                if (mOpenObserver != null)
                    mOpenObserver.onFinished();

                mOpenObserver = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // closeServiceConnection also calls this directly with a null name. The close observer
            // fires only once both stubs are null.
            mInternalPayService = null;
            if (mPayService == null && mInternalPayService == null) {
                if (mCloseObserver != null)
                    mCloseObserver.onFinished();

                mCloseObserver = null;
            }
        }
    };

    /**
     * Binding for the public pay service; its callbacks mirror mOldConnection's with the other
     * stub.
     */
    private static ServiceConnection mNewConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "start pay ServiceConnection");

            mPayService = IPayService.Stub.asInterface(service);

            if (mPayService != null && mInternalPayService != null) {
                if (mOpenObserver != null)
                    mOpenObserver.onFinished();

                mOpenObserver = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPayService = null;
            if (mPayService == null && mInternalPayService == null) {
                if (mCloseObserver != null)
                    mCloseObserver.onFinished();

                mCloseObserver = null;
            }
        }
    };

    /**
     * True only when both stubs are bound; one live stub still gives false.
     */
    public static boolean isOpenConnection() {
        boolean temp = false;
        if (mPayService != null && mInternalPayService != null) {

            temp = true;
        }
        return temp;

    }

    /**
     * Resolves services that handle the action and pins the intent to a package. A service in the
     * preferred package wins, through the break, even if a push-engine match came first. Otherwise
     * the push-engine package is used, and with neither match the package from getPackageName is
     * used.
     */
    private static Intent serviceIntent(Context context, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(intent, 0);
        String target = null;
        if (services != null) {
            for (ResolveInfo ri : services) {
                // ResolveInfo entries without serviceInfo cannot name a package and are skipped.
                if (ri.serviceInfo == null)
                    continue;
                String pkg = ri.serviceInfo.packageName;
                if (PAYMENT.equals(pkg)) {
                    target = pkg;
                    break;
                } else if (PUSH_ENGINE.equals(pkg) && target == null) {
                    target = pkg;
                }
            }
        }
        intent.setPackage(target != null ? target : getPackageName(context));
        return intent;
    }

    /**
     * Binds only the services whose stub is still null, and registers no observer.
     */
    public static synchronized void openServiceConnection(final Context context) {
        if (context != null && mInternalPayService == null) {
            Intent intent2 = serviceIntent(context, IInternalPayService.class.getName());
            context.bindService(intent2, mOldConnection,
                    context.BIND_AUTO_CREATE);
        }

        if (context != null && mPayService == null) {
            Intent intent = serviceIntent(context, IPayService.class.getName());
            context.bindService(intent, mNewConnection,
                    context.BIND_AUTO_CREATE);
        }
    }

    /**
     * When both stubs are already present, the observer fires immediately on the caller's thread.
     * Otherwise it is stored and fired from the connection callback that completes the pair.
     */
    public static synchronized void openServiceConnection(
            final Context context, IConnectionObserver observer) {
        if (mPayService == null || mInternalPayService == null) {
            mOpenObserver = observer;
            if (context != null && mInternalPayService == null) {
                Intent intentOne = serviceIntent(context, IInternalPayService.class.getName());
                context.bindService(intentOne, mOldConnection,
                        context.BIND_AUTO_CREATE);
            }

            if (context != null && mPayService == null) {
                Intent intentTwo = serviceIntent(context, IPayService.class.getName());
                context.bindService(intentTwo, mNewConnection,
                        context.BIND_AUTO_CREATE);
            }
        } else {
            if (observer != null) {
                observer.onFinished();
            }
        }
    }

    /**
     * unbindService does not deliver onServiceDisconnected, so it is called by hand to null the
     * stub and run the close-observer check.
     */
    public static synchronized void closeServiceConnection(final Context context) {

        if (context != null && mInternalPayService != null) {
            context.unbindService(mOldConnection);
            mOldConnection.onServiceDisconnected(null);
        }

        if (context != null && mPayService != null) {
            context.unbindService(mNewConnection);
            mNewConnection.onServiceDisconnected(null);
        }
    }

    /**
     * The observer fires once both stubs are cleared, or immediately when neither was bound.
     */
    public static synchronized void closeServiceConnection(
            final Context context, IConnectionObserver observer) {
        if (mPayService != null || mInternalPayService != null) {
            mCloseObserver = observer;
            if (context != null && mInternalPayService != null) {
                context.unbindService(mOldConnection);
                mOldConnection.onServiceDisconnected(null);
            }

            if (context != null && mPayService != null) {
                context.unbindService(mNewConnection);
                mNewConnection.onServiceDisconnected(null);
            }
        } else {
            if (observer != null) {
                observer.onFinished();
            }
        }
    }

    // Prefers the payment package when installed, otherwise falls back to the push engine
    private static String getPackageName(Context context) {
        // Scans every installed package and sets the flag when the preferred package is present.
        boolean tempOne = false;

        String currentPackage;

        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0
                | PackageManager.GET_SIGNATURES);
        for (Iterator iterator = packageInfo.iterator(); iterator.hasNext();) {
            PackageInfo info = (PackageInfo) iterator.next();
            String packageName = info.packageName;
            if (packageName.equals(PAYMENT))
                tempOne = true;
            else if (packageName.equals("com.lenovo.leos.payment"))
                tempOne = false;
        }
        // The fallback package is returned without checking that it is installed.
        if (tempOne)
            currentPackage = PAYMENT;
        else
            currentPackage = PUSH_ENGINE;
        return currentPackage;
    }
}
