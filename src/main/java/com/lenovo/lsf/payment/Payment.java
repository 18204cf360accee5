/*
 * Runs a payment flow in a WebView and reports the outcome to PaymentService. onCreate builds the
 * layout, reads BASE_URL and the request type from the starting intent, and posts message 14 so
 * preLoad runs after onCreate returns. preLoad either loads an account-manager page directly or
 * calls newIntent, which refreshes cookies off the main thread (message 15) and then posts the
 * pay-mode URL (messages 26 and 17). Nearly all UI work passes through mHandler's numbered
 * messages, so worker threads, dialogs and callbacks post a code instead of touching views. Static
 * fields such as BASE_URL, alertMessage and mProgressMsg carry state between this activity, its
 * dialogs and helper classes, and dialogs 10 to 13 drive a plugin APK download and install.
 */
package com.lenovo.lsf.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.lsf.download.FileDownloader;
import com.lenovo.lsf.download.oper.NetWorkSetting;
import com.lenovo.lsf.payment.inner.IHttpResponse;
import com.lenovo.lsf.payment.inner.PaymentLayout;
import com.lenovo.lsf.payment.inner.PaymentSubmitInterface;
import com.lenovo.lsf.payment.inner.PaymentWebviewClient;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.model.PayString;
import com.lenovo.lsf.payment.util.GetMobileInfo;
import com.lenovo.lsf.payment.util.Helper;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.Pay;
import com.lenovo.lsf.payment.util.PayUtil;
import com.lenovo.lsf.payment.util.NewPsServerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class Payment extends Activity implements PayString {

    public static final boolean Debug = false;

    /**
     * Intent action for returning to this activity: newIntent loads the intent's data URL, and
     * setResultAndReturn finishes without a toast or a PaymentService report.
     */
    private static final String ACTION_CLOSE = "close";

    private static final String TAG = "PAY_SDK";

    /**
     * Generic failure code, equal to RESULT[3]; it is posted with message 5 whenever account info
     * is missing.
     */
    public static final String PAY_FAILED = "PAY_FAILED";

    /** the second press must between this time */
    static protected final long BACK_THRESHOLD = 500;

    /**
     * Tag used as the JavaScript interface name on the WebView and passed to ApkDownload and
     * WebClientMethod. onResume compares it with ApkInstallReceiver.broadtype, so this activity
     * reacts only to install broadcasts carrying this tag.
     */
    public static final String mpaytype = "payment";

    /**
     * Shared text for the toast in messages 5 and 9 and for dialog 2. pay clears it first, and
     * failure paths assign it before posting, because the handler reads it only when the message
     * runs.
     */
    public static String alertMessage = null;

    /** Web view */
    public WebView mWebView;

    public WebClientMethod mWebClientMethod;

    public static String mobileInfo;

    public static String query_flag = null;

    /**
     * Never assigned within this class; message 20 passes it to installApk.
     */
    public static String saveAPKLocalPath = null;

    /** save Local Path the downloadlog */
    public static String diarysavePath = null;

    /**
     * Result codes reported to PaymentService. Entry i pairs with RESULT_ID[i], so both arrays
     * must keep the same order and length. Index 0 is success, 1 is cancel and 3 is generic
     * failure.
     */
    public static final String[] RESULT = { "OK", "CANCEL", "NO_ACCOUNT_INFO",
        PAY_FAILED, "NETWORK_BREAK", "NOT_EXIST_USER", "CONNECTION_ERROR",
        "ILLEGAL_ARGUMENT", "ILLEGAL_SIGN", "SYSTEM_ERROR", "ILLEGAL_SYSTEM",
        "NOT_EXIST_SIGN_CUSTOMER", "ILLEGAL_SERVICE_TIME_OUT",
        "STATUS_CUSTOMER_HAS_SIGN", "NOT_EXIST_PARTNER_TYPE_CODE",
        "NOT_EXIST_CUST_SIGN", "STATUS_CUSTOMER_SIGN", "TOO_MUCH_TYPE_CODE",
        "OUTUSERID_NOT_BINDING", "PARTNER_PROTOCOL_INVALID",
        "CUSTOMER_PROTOCOL_INVALID", "DUPLICATE_OUT_ORDER_NO",
        "USER_BALANCE_NOT_ENOUGH", "EXCEED_LIMIT", "NOT_EXIST_CUSTOMER",
        "TRADE_NOT_EXIST" };

    /**
     * String resource ids that match RESULT by position; setResultAndReturn finds a code's index
     * in RESULT and reads the same index here to build the toast text.
     */
    private static final int[] RESULT_ID = { PaymentLink.ok(),
        PaymentLink.CANCEL(), PaymentLink.NO_ACCOUNT_INFO(),
        PaymentLink.PAY_FAILED(), PaymentLink.NETWORK_BREAK(),
        PaymentLink.NOT_EXIST_USER(), PaymentLink.CONNECTION_ERROR(),
        PaymentLink.ILLEGAL_ARGUMENT(), PaymentLink.ILLEGAL_SIGN(),
        PaymentLink.SYSTEM_ERROR(), PaymentLink.ILLEGAL_SYSTEM(),
        PaymentLink.NOT_EXIST_SIGN_CUSTOMER(),
        PaymentLink.ILLEGAL_SERVICE_TIME_OUT(),
        PaymentLink.STATUS_CUSTOMER_HAS_SIGN(),
        PaymentLink.NOT_EXIST_PARTNER_TYPE_CODE(),
        PaymentLink.NOT_EXIST_CUST_SIGN(),
        PaymentLink.STATUS_CUSTOMER_SIGN(),
        PaymentLink.TOO_MUCH_TYPE_CODE(),
        PaymentLink.OUTUSERID_NOT_BINDING(),
        PaymentLink.PARTNER_PROTOCOL_INVALID(),
        PaymentLink.CUSTOMER_PROTOCOL_INVALID(),
        PaymentLink.DUPLICATE_OUT_ORDER_NO(),
        PaymentLink.USER_BALANCE_NOT_ENOUGH(), PaymentLink.EXCEED_LIMIT(),
        PaymentLink.NOT_EXIST_CUSTOMER(), PaymentLink.TRADE_NOT_EXIST(), };

    /** everyTime startActivity Intent */
    Intent intent;

    /** Addres query string */
    private String mQueryString = null;

    /** mContext */
    Context mContext;

    /** get Mobile information */
    GetMobileInfo mGetMobileInfo;

    /**
     * Builds the custom dialogs 9 to 13 and 23 in onCreateDialog.
     */
    PaymentDialog mPaymentDialog;

    /**
     * Static base URL. It is first read from the intent extra and then overwritten by every
     * getBaseUrl call, so its value at any moment depends on the last mode requested.
     */
    public static String BASE_URL;

    /**
     * Text for progress dialogs 6 and 9; set to the default in onCreate and again before a reload
     * in returnSuccessPayResultOrReload.
     */
    public static String mProgressMsg = "";

    public static String unionPayRequestData = "";

    /**
     * Created in onCreate and created again on every onResume.
     */
    ApkDownload mApkDownload;

    /**
     * Stopped from dialog 11's stop button and on destroy.
     */
    private FileDownloader mFileloader;

    /**
     * True while a page load is in progress, so the spinner is shown once when a load starts and
     * hidden once at 100, not on every progress tick.
     */
    private boolean mInLoad; // whether is loading

    /**
     * Uptime of the last back press handled by goBack, compared against BACK_THRESHOLD.
     */
    protected long mLastPress;

    /**
     * Guards setResultAndReturn so that the result is reported and the activity finished at most
     * once, even when several message-3 posts arrive.
     */
    private boolean setResult = false;

    /**
     * Holds the code from resultMessage when its type is not 1, instead of reporting it at once.
     */
    public String resultCode = null;

    /**
     * The intent's 'pay' extra, read in onCreate. The value 'accountmanager' makes preLoad,
     * message 13 and getBaseUrl use the account-manager page on the lepay base.
     */
    private String requestType = null;

    /**
     * Last URL this activity loaded or posted; it is written here but not read in this class.
     */
    public String url = null;

    /**
     * URL queried by both buttons of union-pay dialog 7; not assigned within this class.
     */
    public String query_url = null;

    /** Set when the user leaves the page (back key or the menu's exit); reported as cancel on destroy */
    public boolean cancelTemp = false;

    /**
     * Codes for getUrl: 1 builds the sign-check URL, 2 the pay-mode page and 3 the pay submission
     * prefix.
     */
    private final int URL_PAY = 3;

    private final int URL_CHECK_SIGNED = 1;

    private final int URL_PAY_MODE = 2;

    private Map<String, String> confirmMap = null;

    public String urlFilter = null;

    private ProgressDialog dialog = null;

    boolean reload = false;

    /**
     * Message for download progress dialog 23. It must be set before the first showDialog(23),
     * because onCreateDialog reads it only when the dialog is created.
     */
    public String progressmsg = null;

    public volatile boolean pullLpsust;

    /**
     * Main-thread dispatcher keyed by msg.what. -1 toasts msg.obj; 1 rebuilds and shows dialog
     * arg1; 2 removes dialog arg1; 3 ends with an error code; 4 ends with success; 5 and 9 report
     * msg.obj with the alertMessage toast; 11 sets the title; 13 to 17 and 26 load pages; 18 to 22
     * follow the plugin download; 27 handles the union-pay cancel result.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Log.i(TAG, "mHandler:" + msg.what);
            switch (msg.what) {
            case -1:
                Toast.makeText(Payment.this, msg.obj.toString(),
                        Toast.LENGTH_LONG).show();
                break;
            case 1:
                // Removing the dialog before showing it makes onCreateDialog run again, so the
                // dialog picks up the current mProgressMsg, alertMessage or update text instead of
                // a cached instance.
                removeDialog(msg.arg1);
                showDialog(msg.arg1);
                break;
            case 2:
                removeDialog(msg.arg1);
                break;
            case 3:
                // Failure paths and the non-service outcomes end here; setResultAndReturn ignores
                // every call after the first.
                String error = (String) msg.obj;
                setResultAndReturn(error);
                break;

            case 4:
                String result = (String) msg.obj;
                // Reports RESULT[0] whatever the text says; msg.obj serves only as the toast, such
                // as the 'Message' field of a service-mode response.
                PaymentService.onResult(RESULT[0]);
                Toast.makeText(Payment.this, result, Toast.LENGTH_LONG).show();
                Log.i(TAG, "finish");
                finish();
                break;
            case 5:
                result = (String) msg.obj;
                // msg.obj is the code to report, for example PAY_FAILED when account info is
                // missing. The toast shows alertMessage, so that field must be assigned before
                // posting.
                PaymentService.onResult(result);
                Toast.makeText(Payment.this, alertMessage, Toast.LENGTH_LONG)
                        .show();
                finish();
                break;
            case 9:
                result = (String) msg.obj;
                // Same handling as message 5.
                PaymentService.onResult(result);
                Toast.makeText(Payment.this, alertMessage, Toast.LENGTH_LONG)
                        .show();
                finish();
                break;
            case 11:
                Payment.this.setTitle(msg.obj.toString());
                break;

            case 13: {
                // Reloads the entry page: the account-manager page for 'accountmanager' requests,
                // otherwise the pay-mode URL from getUrl, which reads mQueryString.
                if ("accountmanager".equals(requestType)) {
                    BASE_URL = getBaseUrl("URL_PAY_MODE");
                    String info = mGetMobileInfo.getMobileInfo();
                    // getMobileInfo returns '-1' when account info is unavailable. The failure
                    // message is queued, the page load below still runs, and message 5 then
                    // finishes the activity.
                    if (info.equals("-1")) {
                        alertMessage = getResources().getString(
                                PaymentLink.NO_ACCOUNT_INFO());
                        mHandler.obtainMessage(5, PAY_FAILED).sendToTarget();
                    }
                    Log.i(TAG, "AccountManager:" + BASE_URL + "/accountmanager?"
                            + info);
                    if (mWebView != null) {
                        mWebView.loadUrl(BASE_URL + "/accountmanager?" + info);
                        url = BASE_URL + "/accountmanager?" + info;
                    }

                } else {
                    Log.d(TAG, "preLoad2");
                    String path = getUrl(URL_PAY_MODE);
                    Log.i(TAG, "first come load path:"
                            + PayUtil.parseLpsustInLog(path));
                    if (mWebView != null) {
                        mWebView.loadUrl(path);
                    }
                    url = path;
                }
            }
                break;
            case 14:
                // load Url and call pay
                Intent iu = (Intent) msg.obj;
                // Posted from onCreate instead of being called there, so preLoad runs on the main
                // thread after onCreate has returned.
                preLoad(iu);
                break;
            case 15: {
                // getUrl and setCookie run on a worker thread. setCookie receives mHandler, code
                // 26 and the pay-mode path, and message 26 loads a URL handed to it as the first
                // item of an Object[].
                new Thread(new Runnable() {
                    public void run() {
                        String path = getUrl(URL_PAY_MODE);
                        mWebClientMethod.setCookie(mHandler, 26, path,
                                mGetMobileInfo);
                    }
                }).start();
            }
                break;

            case 16: {
                Log.i(TAG, "fresh cookie============");
                // Cookie refresh on a worker thread with no handler and no URL, so no page load
                // follows; onResume posts this each time the activity resumes.
                new Thread(new Runnable() {
                    public void run() {
                        mWebClientMethod.setCookie(null, 0, null, mGetMobileInfo);
                    }
                }).start();
            }
                break;

            case 17:
                // Posts the form body to the URL in the bundle, with the postdata string encoded
                // as UTF-8 bytes; message 26 builds that bundle.
                Bundle bun = (Bundle) msg.obj;
                if (mWebView != null) {
                    mWebView.postUrl(bun.getString("url"), EncodingUtils
                            .getBytes(bun.getString("postdata"), "utf-8"));
                }
                break;
            case 18:
                // Download finished: closes progress dialog 11 and stop-confirm dialog 12, shows a
                // toast, then message 20 installs the APK.
                mHandler.obtainMessage(2, 11, 0).sendToTarget();
                mHandler.obtainMessage(2, 12, 0).sendToTarget();
                Toast.makeText(Payment.this, "联想安全支付服务安装文件下载完成",
                        Toast.LENGTH_SHORT).show();
                mHandler.obtainMessage(20).sendToTarget();
                break;
            case 19:
                // isshowToast is false only after the user pressed stop in dialog 11, which also
                // opens dialog 12. In that case dialog 12 stays open and the flag is reset;
                // otherwise dialog 12 is removed.
                if (isshowToast == true) {
                    mHandler.obtainMessage(2, 12, 0).sendToTarget();
                } else {
                    isshowToast = true;
                }

                mHandler.obtainMessage(2, 11, 0).sendToTarget();
                Log.i("Payment is goon==", "Payment is goon===========" + isgoon);
                if (msg.obj != null) {
                    String down_error = (String) msg.obj;
                    // DWN_001 opens network settings and DWN_006 opens application management;
                    // both leave before the pause callback runs.
                    if (down_error.equals("DWN_001")) {
                        NetWorkSetting netWorkset = new NetWorkSetting(
                                Payment.this);
                        netWorkset.showNetworkSetting();
                        break;
                    } else if (down_error.equals("DWN_006")) {
                        NetWorkSetting netWorkset = new NetWorkSetting(
                                Payment.this);
                        netWorkset.gotoApplicationManager();
                        break;
                    }
                    String error_cancel = null;
                    // isgoon is set when the user chose to continue in dialog 12 and restarted the
                    // download. The pause callback then gets the fixed code DWN_0041 instead of
                    // the reported error, one time only, and the flag is cleared.
                    if (isgoon == true) {
                        error_cancel = "DWN_0041";
                        msg.obj = error_cancel;
                        mApkDownload.DownloadPauseMsg(msg.obj,
                                WebSubmitInterface.mCallbackMethod,
                                WebSubmitInterface.mNeedUpdate, mWebView);
                        isgoon = false;
                        Log.i("Payment is goon==", "Payment is goon==========="
                                + isgoon);
                    } else {
                        mApkDownload.DownloadPauseMsg(msg.obj,
                                WebSubmitInterface.mCallbackMethod,
                                WebSubmitInterface.mNeedUpdate, mWebView);
                    }
                }

                break;
            case 20:

                Log.i(TAG, saveAPKLocalPath);
                // Installs the APK at saveAPKLocalPath and passes diarysavePath for the download
                // log.
                mApkDownload.installApk(saveAPKLocalPath, mpaytype,
                        diarysavePath);
                break;

            case 21:
                // Calls the page's JavaScript callback named by WebSubmitInterface.mCallbackMethod
                // with 'Y'; onResume posts this after a matching install broadcast.
                if (null != WebSubmitInterface.mCallbackMethod) {
                    mWebView.loadUrl("javascript:"
                            + WebSubmitInterface.mCallbackMethod + "('Y')");
                } else {
                    Log.i(TAG, "mCallbackMethod===============IS NULL");
                }

                break;

            case 22:
                Log.i(TAG, "========onResume install url");
                // Calls the page's callback with 'Y', as message 21 does.
                mWebView.loadUrl("javascript:"
                        + WebSubmitInterface.mCallbackMethod + "('Y')");
                Log.i(TAG, "========onResume install url");
                break;
            case 26:
                Log.i(TAG, "set cookie");
                // msg.obj is an Object[] whose first item is the full pay URL. The part before '?'
                // becomes the POST target and the rest becomes the body, so 'B/payMode.do?a=1&b=2'
                // posts 'a=1&b=2' to 'B/payMode.do'. getUrl(URL_PAY_MODE) always contains a '?'.
                if (((Object[]) msg.obj)[0] != null) {
                    String payUrl = ((Object[]) msg.obj)[0].toString();
                    Log.i(TAG, "onNewIntent loadUrl="
                            + PayUtil.parseLpsustInLog(payUrl));

                    // This local url shadows the field; the field receives the full payUrl further
                    // down.
                    String url = payUrl.substring(0, payUrl.indexOf("?"));
                    String postData = payUrl.substring(payUrl.indexOf("?") + 1,
                            payUrl.length());
                    Log.i(TAG, "post url:" + url + ",postData:"
                            + PayUtil.parseLpsustInLog(postData));
                    if (mWebView != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("postdata", postData);
                        mHandler.obtainMessage(17, bundle).sendToTarget();
                        Payment.this.url = payUrl;
                    }
                }
                break;
            case 27:
                Log.i(TAG, "RETURN_RESULT_OR_RELOAD");
                // Object[] of response code, body and fallback path, built by dialog 7's neutral
                // button. Success ends the payment; anything else reloads the path.
                int reCode = ((Integer) ((Object[]) msg.obj)[0])
                        .intValue();
                String body = (String) ((Object[]) msg.obj)[1];
                String path = (String) ((Object[]) msg.obj)[2];
                returnSuccessPayResultOrReload(reCode, body, path);
                break;
            case 101:
                Log.i(TAG, "download picture==============>");
                Log.i("PAY_SDK", "download picture==============>");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Chooses WebView zoom from the screen width in pixels. A width of 480 or more fixes the
     * initial scale at 100 percent. Exactly 320, or less than 320, disables zoom and sets the
     * default zoom to medium. Widths from 321 to 479 only disable zoom, so a 400-pixel screen
     * takes the last branch.
     */
    private void resolutionAdapter(WebView mWebView) {
        // 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        if (width >= 480) {
            // 分辨率 480*800
            Log.i("PAY_SDK", "480*800");
            mWebView.setInitialScale(100);
        } else if (width == 320) {
            // 分辨率 320*480
            Log.i("PAY_SDK", "320*480");
            mWebView.getSettings().setSupportZoom(false);
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (width < 320) {
            // 分辨率 240*320
            Log.i("PAY_SDK", "240*320");
            mWebView.getSettings().setSupportZoom(false);
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else {
            mWebView.getSettings().setSupportZoom(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "Payment CLASS@Test onCreate!" + this);

        /* Log phone system information */
        Log.i(TAG, "SDK_INT" + Build.VERSION.SDK_INT);
        Log.i(TAG, "RELEASE" + Build.VERSION.RELEASE);

        // Builds the layout and WebView, wires the page clients and the JavaScript bridge, then
        // starts loading. mHandler's messages use mGetMobileInfo, mWebClientMethod and BASE_URL,
        // so all three are set before message 14 is posted. Without a BASE_URL extra nothing is
        // loaded.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PaymentLayout layout = new PaymentLayout(Payment.this);
        setContentView(layout);
        cancelTemp = false;
        mContext = this;

        mWebView = layout.mWebView;

        resolutionAdapter(mWebView);

        mPaymentDialog = new PaymentDialog(this);
        /* 这里新增一个参数标识是谁家的payment在下载. */
        mApkDownload = new ApkDownload(this, mpaytype);

        Log.i(TAG, "theme:" + getTheme());

        // Created before any cookie work in messages 15 and 16 is posted.
        CookieSyncManager.createInstance(mWebView.getContext());

        mWebView.setWebViewClient(new PaymentWebviewClient(this));
        mWebView.setWebChromeClient(mWebChromeClient);
        // Exposes PaymentSubmitInterface to page scripts under the name 'payment'; it is given
        // mHandler, this activity, the WebView and unionPayHandler.
        mWebView.addJavascriptInterface(new PaymentSubmitInterface(mHandler,
                this, mWebView, unionPayHandler), mpaytype);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mProgressMsg = getString(PaymentLink.dlg_progress_default());

        WebSettings webSettings = mWebView.getSettings();
        setSetting(webSettings);

        mWebClientMethod = new WebClientMethod(this, mHandler, mpaytype);
        mGetMobileInfo = new GetMobileInfo(this);
        mFileloader = new FileDownloader(Payment.this);
        intent = getIntent();
        // The BASE_URL extra only decides whether loading starts; getBaseUrl replaces the value
        // straight after.
        BASE_URL = intent.getStringExtra("BASE_URL");
        if (BASE_URL == null) {
            Log.i("PAY_SDK", "BASE_URL is finish");

        } else {
            Log.i("PAY_SDK", "BASE_URL========>" + BASE_URL);
            requestType = intent.getStringExtra("pay");
            Log.i("PAY_SDK", "requestType===============>" + requestType);

            // requestType must be set before this call, because getBaseUrl picks the lepay base
            // for 'accountmanager'. mQueryString is still null here, so any other request gets the
            // billing base.
            BASE_URL = getBaseUrl("URL_PAY_MODE");
            Message msg = new Message();
            msg.what = 14;
            msg.obj = intent;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * pre load pay method if type is LENOVO ACCOUNT then load the url or call
     * pay method call pay method if type is other
     * 
     * @param intent
     */
    private void preLoad(Intent intent) {

        // Account-manager requests load the page directly with the device info as query; any other
        // request goes through newIntent, which reads the query string and starts cookie setup.
        // BASE_URL from getBaseUrl ends in '/', so 'accountmanager?' is appended directly.
        if ("accountmanager".equals(requestType)) {
            String info = mGetMobileInfo.getMobileInfo();
            if (info.equals("-1")) {
                alertMessage = getResources().getString(
                        PaymentLink.NO_ACCOUNT_INFO());
                mHandler.obtainMessage(5, PAY_FAILED).sendToTarget();
            }
            String loadUrl = BASE_URL + "accountmanager?" + info;
            Log.i(TAG, "preLoad:" + PayUtil.parseLpsustInLog(loadUrl));
            if (mWebView != null) {
                mWebView.loadUrl(loadUrl);
            }
            url = BASE_URL + "accountmanager?" + info;

        } else {
            newIntent(intent);
        }
    }

    @Override
    public void onContentChanged() {
        Log.i(TAG, "onContentChanged");
        // Runs when setContentView installs the layout, so this title is in place until
        // onReceivedTitle or message 11 replaces it.
        setTitle(PaymentLink.payment_app_name());
        super.onContentChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single exit item uses Menu.NONE as its id, which onOptionsItemSelected matches.
        menu.add(Menu.NONE, Menu.NONE, 1, getString(PaymentLink.exit()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case Menu.NONE:
            // Marks the exit as a user cancel, so onDestroy reports RESULT[1].
            cancelTemp = true;
            this.finish();
            return true;
        default:
            return false;
        }
    }

    /**
     * Writes the XML text to a fixed file after deleting any earlier copy, reads it back into a
     * Pay through PayUtil.parserXml, then deletes the file. The bytes use the platform default
     * charset. Any exception is logged and null is returned, so callers must handle null.
     */
    public static Pay parserXml(String xml) {
        Pay pay = null;
        try {
            File file = new File(
                    "/data/data/com.lenovo.leos.pushengine/pay.xml");
            if (file.exists())
                file.delete();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] data = xml.getBytes();
            fos.write(data, 0, data.length);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                pay = (Pay) PayUtil.parserXml(Pay.class, fis);
                file.delete();
            }
        } catch (Exception e) {
            Log.e("PAY_SDK", e.toString());
        }
        return pay;
    }

    /**
     * Reports a parsed Pay status: 'T' means success (RESULT[0]) and anything else means failure
     * (RESULT[3]). Type 1 toasts the server message and reports at once; any other type only
     * stores the code in resultCode. A null Pay from unparsable XML changes nothing.
     */
    public void resultMessage(String xml, int type) {
        Pay pay = parserXml(xml);
        if (pay != null && !pay.getStatus().equals("T")) {

            if (type == 1) {
                Toast.makeText(Payment.this, pay.getMessage(),
                        Toast.LENGTH_SHORT).show();
                PaymentService.onResult(RESULT[3]);
            } else {
                resultCode = RESULT[3];
            }
        } else if (pay != null && pay.getStatus().equals("T")) {
            if (type == 1) {
                Toast.makeText(Payment.this, pay.getMessage(),
                        Toast.LENGTH_SHORT).show();
                PaymentService.onResult(RESULT[0]);
            } else {
                resultCode = RESULT[0];
            }
        }

    }

    /*
     * Show progress bar and title message
     */
    protected void showProgress() {
        // Shows the title-bar spinner and rebuilds dialog 9 with the current mProgressMsg;
        // onProgressChanged pairs it with hideProgress through mInLoad.
        setProgressBarIndeterminateVisibility(true);
        mHandler.obtainMessage(1, 9, 0).sendToTarget();
    }

    protected void hideProgress() {
        setProgressBarIndeterminateVisibility(false);
        mHandler.obtainMessage(2, 9, 0).sendToTarget();
    }

    /**
     * get base url: lepay for URL_PAY_MODE when the query has a service or for
     * the account manager, billing otherwise
     * 
     * @param modeCode
     * @return
     */

    public String getBaseUrl(String modeCode) {
        // Also stores the result in the static BASE_URL. URL_PAY_MODE gets the lepay base when
        // mQueryString contains 'service' or the request is 'accountmanager'. && binds tighter
        // than ||, so the null check guards only the contains call. Every other case, including
        // the empty mode that getUrl passes, gets billing.
        if (modeCode.equals("URL_PAY_MODE")) {
            if (mQueryString != null && mQueryString.contains("service")
                    || "accountmanager".equals(requestType)) {
                BASE_URL = NewPsServerInfo.queryServerUrl(this, "pay") + "lepay/";
                Log.i("PAY_SDK", "~~~~BASE_URL=" + BASE_URL);
            } else {
                BASE_URL = NewPsServerInfo.queryServerUrl(this, "pay")
                        + "billing/";
                Log.i("PAY_SDK", "~~123BASE_URL=" + BASE_URL);
            }
        } else {
            BASE_URL = NewPsServerInfo.queryServerUrl(this, "pay") + "billing/";
            Log.i("PAY_SDK", "BASE_URL=" + BASE_URL);
        }
        return BASE_URL;
    }

    public String getUrl(int code) {
        // Returns the URL for a code, or an empty string for an unknown code. Codes 2 and 3 read
        // mQueryString, so newIntent must have stored it first.
        StringBuilder sb = new StringBuilder();
        switch (code) {
        case URL_CHECK_SIGNED: {
            Log.i(TAG, "getUrl");
            sb.append(getBaseUrl(""));
            sb.append("queryCustomerSign.do?");
        }
            break;
        case URL_PAY_MODE: {
            Log.i(TAG, "getUrl(URL_PAY_MODE)");
            sb.append(getBaseUrl("URL_PAY_MODE"));
            String info = mGetMobileInfo.getMobileInfo();
            // '-1' means no account info; the failure is posted but the URL is still built.
            if (info.equals("-1")) {
                alertMessage = getResources().getString(
                        PaymentLink.NO_ACCOUNT_INFO());
                mHandler.obtainMessage(5, PAY_FAILED).sendToTarget();
            }
            // A 'service' query targets mobilegateway with the device info plus d_iccid and
            // d_operator parameters; any other query targets payMode.do. Both then get
            // loginname=null and the original query, so a query q without 'service' gives
            // 'B/payMode.do?loginname=null&q'.
            if (mQueryString.contains("service")) {
                sb.append("mobilegateway?").append(info).append("&")
                        .append("d_iccid=").append(mGetMobileInfo.getMobileInfo(1))
                        .append("&").append("d_operator=").append(mGetMobileInfo.getMobileInfo(2)).append("&");
            } else {
                sb.append("payMode.do?");
            }

            sb.append("loginname=").append("null").append("&").append(
                    mQueryString);

        }
            break;
        case URL_PAY:
            // Only a prefix ending in '?'; pay appends the method string and the password hash.
            if (mQueryString.contains("service")) {
                sb.append(getBaseUrl("URL_PAY_MODE"));
                sb.append("payment?");
            } else {
                sb.append(getBaseUrl(""));
                sb.append("pay.do?");
            }
            break;
        }
        return sb.toString();
    }

    private boolean isFinish = true;

    public static void showconfirm(Context context, final JsResult result,
            final JSONObject payjson) throws Exception {
        // Builds a confirm dialog from the JSON fields title, message, button1 and button2.
        // Positive confirms the page's JsResult, and negative or back cancels it. getString throws
        // when a field is missing, and onJsConfirm catches that.
        String title = payjson.getString("title");
        String msg = payjson.getString("message");
        String button1 = payjson.getString("button1");
        String button2 = payjson.getString("button2");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setPositiveButton(button1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setNegativeButton(button2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        }).setMessage(msg);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    result.cancel();
                }
                // Returning false leaves the back key to the dialog's default handling, which
                // still closes it.
                return false;
            }
        });
        builder.show();
    }

    /**
     * Set when the user restarts the download from dialog 12; message 19 reads it and clears it.
     */
    private boolean isgoon = false;

    /**
     * Cleared by dialog 11's stop button so that message 19 keeps dialog 12 open.
     */
    private boolean isshowToast = true;

    /**
     * Bridges page events to the activity: JSON confirm and alert calls become native dialogs,
     * load progress drives the spinner, and page titles become the activity title.
     */
    private final WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                JsResult result) {
            Log.i(TAG, "onJsConfirm !!!");
            Log.i(TAG, "jsonData = " + message);
            // The confirm message is expected to be JSON. If parsing fails, the raw text is shown
            // and the JsResult is confirmed at once, so the script continues as if OK were
            // pressed.
            try {
                JSONObject payjson = new JSONObject(message);
                showconfirm(Payment.this, result, payjson);
            } catch (Exception e) {
                /* 直接显示网页传过来的message. */
                new AlertDialog.Builder(Payment.this).setMessage(message)
                        .show();
                result.confirm();
            }

            return true;
        }

        @Override
        public void onProgressChanged(android.webkit.WebView view, int progress) {
            Log.i(TAG, "progress:" + progress);
            // WebView progress runs 0 to 100 while the window progress scale runs 0 to 10000,
            // hence the factor of 100.
            Payment.this.setProgress(progress * 100);

            // mInLoad turns the per-tick progress into one show when loading starts and one hide
            // at 100; neither is posted while the activity is finishing.
            if (progress == 100) {
                Log.i(TAG, "finish load url:"
                        + PayUtil.parseLpsustInLog(view.getOriginalUrl()));
                if (mInLoad) {
                    if (!isFinishing()) {
                        hideProgress();
                    }
                    mInLoad = false;
                }
            } else {
                if (!mInLoad) {
                    if (!isFinishing()) {
                        showProgress();
                    }
                    mInLoad = true;
                }
            }
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Payment.this.setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            // JSON alerts go to Helper.callAlert and are marked handled; text that is not JSON
            // returns false, so the WebView shows its default alert.
            try {
                JSONObject jsonObject = new JSONObject(message);
                Helper.callAlert(Payment.this, view, url, message, result,
                        jsonObject);
                return true;
            } catch (Exception e) {
            }
            return false;

        }
    };

    @Override
    protected void onPause() {

        // Pauses WebView platform notifications in the background; onResume turns them back on.
        WebView.disablePlatformNotifications();
        super.onPause();
    }

    protected void onRestart() {

        super.onRestart();
        Log.i(TAG, "restart");

    }

    protected void onResume() {
        // Creates ApkDownload again. If an install broadcast tagged with this payment type
        // arrived, it clears the flag, posts a dialog removal and tells the page through message
        // 21. Message 16 refreshes cookies on every resume.
        super.onResume();
        /* 这里新增一个参数标识是谁家的payment在下载. */
        mApkDownload = new ApkDownload(Payment.this, mpaytype);
        WebView.enablePlatformNotifications();
        Log.i(TAG, "onResume============---------------===");
        Log.i(TAG, "ApkInstallReceiver.ISINSTALLNEWAPK==============="
                + ApkInstallReceiver.isISINSTALLNEWAPK());
        if (ApkInstallReceiver.isISINSTALLNEWAPK() == true
                && mpaytype.equals(ApkInstallReceiver.broadtype)) {
            ApkInstallReceiver.ISINSTALLNEWAPK = false;
            Log.i(TAG, "LOAD TO OTHRE==================");
            mHandler.obtainMessage(2, (Integer) 12).sendToTarget();
            mHandler.obtainMessage(21).sendToTarget();

        }
        mHandler.obtainMessage(16).sendToTarget();

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog td;
        switch (id) {
        case 2:
            // Shows alertMessage, or a default user-info error when it is null; the OK button only
            // closes the dialog.
            td = new AlertDialog.Builder(this).setPositiveButton(
                    PaymentLink.ok(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setMessage(
                    alertMessage == null ? getString(PaymentLink
                            .dlg_error_userinfo()) : alertMessage).create();
            break;
        case 6:
            dialog = new ProgressDialog(this);
            dialog.setMessage(mProgressMsg);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            td = dialog;
            break;
        case 7:
            // Union-pay result dialog. Finish queries query_url and treats the response as a
            // payment result. Cancel queries it too, but a response that is not a success reloads
            // the pay-mode page through message 27 instead of failing.
            td = new AlertDialog.Builder(this).setTitle(
                    PaymentLink.UNION_PAY_TITLE()).setMessage(
                    PaymentLink.UNION_PAY_BODY()).setPositiveButton(
                    PaymentLink.UNION_PAY_FINISH(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            Log.i(TAG, "1------setPositiveButton" + query_url);
                            mWebClientMethod
                                    .executeHttpMethod(
                                            Payment.this,
                                            query_url,
                                            2,
                                            null,
                                            getString(PaymentLink
                                                    .dlg_progress_pay_result()),
                                            new IHttpResponse() {
                                                public void onError(String t) {
                                                    Log.i(TAG,
                                                            "payUnion NETWORK_BREAK");
                                                    mHandler.obtainMessage(3,
                                                            "NETWORK_BREAK")
                                                            .sendToTarget();
                                                }

                                                public void onResult(
                                                        int resCode, String body) {
                                                    returnPayResult(resCode,
                                                            body);
                                                }
                                            }, true);
                        }
                    })
                    .setNeutralButton(PaymentLink.UNION_PAY_CANCEL(),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                    Log.i(TAG, "1------setNeutralButton"
                                            + query_url);
                                    mWebClientMethod
                                            .executeHttpMethod(
                                                    Payment.this,
                                                    query_url,
                                                    2,
                                                    null,
                                                    getString(PaymentLink
                                                            .dlg_progress_pay_choose()),
                                                    new IHttpResponse() {
                                                        public void onError(
                                                                String t) {
                                                            Log.i(TAG,
                                                                    "payUnion NETWORK_BREAK");
                                                            mHandler.obtainMessage(
                                                                    3,
                                                                    "NETWORK_BREAK")
                                                                    .sendToTarget();
                                                        }

                                                        public void onResult(
                                                                int resCode,
                                                                String body) {
                                                            mHandler.obtainMessage(
                                                                    27,
                                                                    new Object[] {
                                                                            resCode,
                                                                            body,
                                                                            getUrl(URL_PAY_MODE) })
                                                                    .sendToTarget();
                                                        }
                                                    }, true);

                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface arg0) {
                            mHandler.obtainMessage(2).sendToTarget();
                        }
                    }).create();
            break;
        case 9:
            td = mPaymentDialog.createDialog(mProgressMsg);
            break;

        case 10:
            String msgtitle = null;
            // Uses WebSubmitInterface.mUpdateMsg when it is set, otherwise the default plugin
            // prompt.
            if (WebSubmitInterface.mUpdateMsg != null) {
                msgtitle = WebSubmitInterface.mUpdateMsg;
            } else {
                msgtitle = mContext.getString(PaymentLink.downloadplugin());
            }
            td = mPaymentDialog.createDialog(msgtitle, mContext
                    .getString(PaymentLink.download_ok()), mContext
                    .getString(PaymentLink.download_cancel()),
                    new PaymentDialogCallback() {
                        public void onReturnDialog(String type, boolean checkbtn) {

                            // Confirm closes the prompt and starts the download thread, which is
                            // given mHandler; decline only closes it.
                            if (checkbtn) {
                                mHandler.obtainMessage(2, 10, 0)
                                        .sendToTarget();
                                mApkDownload.createDownThread(mHandler);
                            } else {

                                mHandler.obtainMessage(2, 10, 0)
                                        .sendToTarget();
                            }
                        }
                    });

            break;
        case 11:
            // 提示下载的进度框
            td = mPaymentDialog.createDownloadProgressDialog(mContext
                    .getString(PaymentLink.download_progress()),
                    new PaymentDialogCallback() {
                        public void onReturnDialog(String type, boolean checkbtn) {

                            // Stop clears isshowToast, cancels the file download and shows
                            // stop-confirm dialog 12.
                            if (checkbtn) {

                                // 设置停止标志
                                isshowToast = false;
                                mFileloader.stopDownloadTask();
                                mHandler.obtainMessage(1, 12, 0)
                                        .sendToTarget();
                            }
                        }
                    }, true);

            break;
        case 12:
            td = mPaymentDialog.createDialog(mContext
                    .getString(PaymentLink.downloadplugin_cancel()), mContext
                    .getString(PaymentLink.download_ok()), mContext
                    .getString(PaymentLink.downloadplugincancel_cancel()),
                    new PaymentDialogCallback() {
                        public void onReturnDialog(String type, boolean checkbtn) {

                            // Confirm closes this dialog and leaves the download stopped; the
                            // other button sets isgoon and restarts the download.
                            if (checkbtn) {
                                mHandler.obtainMessage(2, 12, 0)
                                        .sendToTarget();

                                mHandler.obtainMessage(2, 11, 0);

                                /* 终止下载动作. */
                                Log.i(TAG, "停止下载接口");

                            } else {
                                mHandler.obtainMessage(2, 12, 0)
                                        .sendToTarget();

                                mHandler.obtainMessage(2, 11, 0);
                                isgoon = true;
                                mApkDownload.createDownThread(mHandler);

                            }
                        }
                    });

            break;
        case 13: {
            String msguptitle = null;
            if (WebSubmitInterface.mUpdateMsg != null) {
                msguptitle = WebSubmitInterface.mUpdateMsg;
            } else {
                msguptitle = mContext.getString(PaymentLink
                        .downloadplugin_up());
            }
            td = mPaymentDialog.createDialog(msguptitle, mContext
                    .getString(PaymentLink.download_goonok()), mContext
                    .getString(PaymentLink.download_gooncancel()),
                    new PaymentDialogCallback() {
                        public void onReturnDialog(String type, boolean checkbtn) {

                            // Update prompt: accept starts the download, and decline calls the
                            // page's callback with 'N'.
                            if (checkbtn) {
                                mHandler.obtainMessage(2, 13, 0)
                                        .sendToTarget();
                                mApkDownload.createDownThread(mHandler);
                            } else {

                                mHandler.obtainMessage(2, 13, 0)
                                        .sendToTarget();
                                mWebView.loadUrl("javascript:"
                                        + WebSubmitInterface.mCallbackMethod
                                        + "('N')");
                            }
                        }
                    });
        }
            break;

        case 23:
            // progressmsg is read only when this dialog is first created, since cached dialogs are
            // not rebuilt; the callback ignores the button.
            td = mPaymentDialog.createDownloadProgressDialog(progressmsg,
                    new PaymentDialogCallback() {

                        @Override
                        public void onReturnDialog(String type, boolean set) {

                        }
                    }, false);
            break;
        default:

            td = super.onCreateDialog(id);
            break;
        }

        return td;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Preparing error dialog 2 clears mPaying, so the paying flag ends whenever the password
        // or account prompt appears.
        if (id == 2) {
            mPaying.set(false);
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Show Dialog after user click on button return
     * 
     * @param msg
     */
    public void alert(String msg) {

        // Text before the first comma becomes the title and text after it becomes the message, so
        // 'Error,Bad card' shows title 'Error' and message 'Bad card'. Without a comma the message
        // is empty, and text after a second comma is dropped.
        if (msg != null) {
            new AlertDialog.Builder(Payment.this).setTitle(msg.split(",")[0])
                    .setPositiveButton(
                            getResources().getString(PaymentLink.ok()),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                }
                            }).setMessage(
                            msg.split(",").length > 1 ? msg.split(",")[1] : "")
                    .show();
        }
    }

    /* Setting progress is paying */
    private AtomicBoolean mPaying = new AtomicBoolean();

    /* Shows the union pay dialog and starts the union pay activity with the body */
    private Handler unionPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dialog 7 is shown first, so it is waiting when the user returns from the union-pay
            // activity. A null or blank body counts as a network break.
            showDialog(7);
            String body = (String) msg.obj;
            Log.i(TAG, String.format("pay body(%s)", body));
            if (body != null && !body.trim().equals("")) {
                // A body containing 'uperror' means failure. The text after 'uperror' and one
                // separator character becomes alertMessage, so 'uperror:card declined' gives 'card
                // declined'. The substring starts at index 8 wherever 'uperror' appears in the
                // body.
                if (body.indexOf("uperror") != -1) {
                    alertMessage = body.substring("uperror".length() + 1,
                            body.length());
                    mHandler.obtainMessage(5, PAY_FAILED).sendToTarget();
                } else {
                    // Any other body goes to PaymentUnionPay as the UnionPayData extra, with the
                    // intent limited to this app's package.
                    Intent payIntent = new Intent(Payment.this,
                            PaymentUnionPay.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString(PaymentUnionPay.UnionPayData, body);
                    payIntent.putExtras(mBundle);
                    payIntent.setPackage(getPackageName());
                    startActivity(payIntent);
                }
            } else {
                mHandler.obtainMessage(3, "NETWORK_BREAK").sendToTarget();
            }
        }
    };

    /* Paying method */
    public synchronized void pay(String method, String pass) {

        // Network is not available

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // pay needs an active, connected network. Without one it toasts and returns without
        // posting any result, so the user stays on the page.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (null == info
                || info.getState() != NetworkInfo.State.CONNECTED) {
            Log.i(TAG, "shouldOverrideUrlLoading NetWorkInfo is null");
            Toast.makeText(Payment.this,
                    getResources().getString(PaymentLink.NETWORK_BREAK_FAILURE()),
                    Toast.LENGTH_LONG).show();
            return;

        }

        alertMessage = null;
        // An empty password shows error dialog 2 instead of submitting.
        if (pass == null || pass.length() == 0) {
            mHandler.obtainMessage(1, 2, 0).sendToTarget();
            return;
        }
        // mPaying stays set until dialog 2 is prepared.
        mPaying.set(true);
        if (method == null) {
            mHandler.obtainMessage(3, "ILLEGAL_ARGUMENT").sendToTarget();
        } else {
            // The request is the URL_PAY prefix plus the method string, then loginpsw with the
            // password hashed twice by MD5.encodeTwice and URL-encoded; prefix 'B/pay.do?' and
            // method 'a=1' give 'B/pay.do?a=1&loginpsw=' followed by the encoded hash.
            StringBuilder sb = new StringBuilder();
            sb.append(getUrl(URL_PAY)).append(method);
            sb.append("&loginpsw=").append(
                    URLEncoder.encode(MD5.encodeTwice(pass)));
            String str = sb.toString();
            // The response comes back through IHttpResponse: an error maps to NETWORK_BREAK, and
            // otherwise returnPayResult reads the body.
            mWebClientMethod.executeHttpMethod(Payment.this, str,
                    2, null,
                    getString(PaymentLink.dlg_progress_pay()),
                    new IHttpResponse() {
                        public void onError(String t) {
                            mHandler.obtainMessage(3, "NETWORK_BREAK")
                                    .sendToTarget();
                        }

                        public void onResult(int resCode, String body) {
                            returnPayResult(resCode, body);
                        }
                    }, true);
        }
    }

    /* Get pay result */
    public void returnPayResult(int resCode, String body) {
        // Maps a pay response to an outcome. A non-200 code gives NETWORK_BREAK and an unparsable
        // body gives PAY_FAILED. A true Status is success, reported directly with the server
        // message in service mode. Every other outcome goes through message 3 to
        // setResultAndReturn.
        Log.d(TAG, String.format("pay returnPayResult(%d) body(%s)", resCode,
                body));
        String result;
        if (resCode == 200) {
            MyHandler handler = new MyHandler(mQueryString.contains("service"));
            Map<String, String> map = MyParser.Parse(body, handler);
            // Parse the XML error

            if (map == null) {
                result = PAY_FAILED;
                Log.i(TAG, "map is null");
            } else {

                String ret = map.get("Status");
                Log.i(TAG, "status: " + ret);
                if (MyHandler.VAL_TRUE.equalsIgnoreCase(ret)) {

                    result = RESULT[0];
                    if (mQueryString.contains("service")) {
                        String msg = map.get("Message");

                        mHandler.obtainMessage(4, msg).sendToTarget();
                        return;
                    }
                } else {
                    Log.i(TAG, "==========");
                    result = map.get(MyHandler.TAG_ERROR);

                    // In service mode an error such as 'PAY-0812' is split on '-0', giving 812;
                    // any other error gives 0. Codes 800 to 899 and NOT_EXIST_USER reopen error
                    // dialog 2 so the user can retry, and the 800s also show the server message.
                    int intReult = 0;
                    if (mQueryString.contains("service")) {
                        intReult = Integer
                                .parseInt(result != null
                                        && result.startsWith("PAY-0") ? result
                                        .split("-0")[1] : "0");
                    }

                    if ("NOT_EXIST_USER".equals(result)
                            || (intReult >= 800 && intReult <= 899)) {

                        if ((intReult >= 800 && intReult <= 899)) {
                            alertMessage = map.get("Message");
                        }

                        mHandler.obtainMessage(1, 2, 0).sendToTarget();
                        return;

                    }
                    // Other service-mode errors finish with the error code and the server message
                    // through message 5; errors outside service mode fall through to message 3
                    // with the code.
                    if (mQueryString.contains("service")) {
                        Log.i(TAG, "========------------------==");

                        alertMessage = map.get("Message");
                        mHandler.obtainMessage(5, result).sendToTarget();
                        return;
                    }
                }
            }
        } else {

            Log.i(TAG, "resCode:" + resCode);
            result = "NETWORK_BREAK";
        }
        // Reached on a network failure, a parse failure, a success outside service mode, or an
        // error outside service mode; setResultAndReturn turns the code into a toast and a report.
        mHandler.obtainMessage(3, result).sendToTarget();
    }

    /**
     * Used by the union-pay cancel path. A 200 response with a true Status ends with success, and
     * service mode uses the server message as the toast. Anything else resets the progress text
     * and loads path, returning the user to the pay-mode page.
     */
    private void returnSuccessPayResultOrReload(int resCode, String body,
            String path) {
        Log.d(TAG, String.format(
                "pay returnPayResultOrReload(%d) body(%s)", resCode, body));
        if (resCode == 200) {
            MyHandler handler = new MyHandler(mQueryString.contains("service"));
            Map<String, String> map = MyParser.Parse(body, handler);
            if (map != null) {
                String ret = map.get("Status");
                Log.i(TAG, "status: " + ret);
                if (MyHandler.VAL_TRUE.equalsIgnoreCase(ret)) {

                    String result = RESULT[0];
                    if (mQueryString.contains("service")) {
                        result = map.get("Message");
                    }
                    mHandler.obtainMessage(4, result).sendToTarget();
                    return;
                }
            }
        }
        mProgressMsg = getString(PaymentLink.dlg_progress_default());
        mWebView.loadUrl(path);
    }

    /* Set the result code and finish payment */
    private void setResultAndReturn(String result) {
        Log.i(TAG, "setResultAndReturn.result=" + result);
        // The setResult flag makes the body run once; later calls only log.
        if (!setResult) {
            setResult = true;
            Intent intent = getIntent();
            Log.i(TAG, "setResultAndReturn.intent.getAction()="
                    + intent.getAction());
            // An activity started with the close action finishes quietly, with no toast and no
            // PaymentService report.
            if (ACTION_CLOSE.equals(intent.getAction())) {
                finish();
            } else {
                int resource = -1;
                // Convert English code to the corresponding name
                if (result != null && result.trim().length() > 0) {
                    // Looks the code up in RESULT without regard to case and reads the matching
                    // RESULT_ID, so 'exceed_limit' matches index 23, EXCEED_LIMIT. An unknown code
                    // keeps -1, and the raw code is formatted into the PAY_ERROR text.
                    int index = 0;
                    for (String text : RESULT) {
                        if (result.equalsIgnoreCase(text)) {
                            resource = RESULT_ID[index];
                            Log.i(TAG, "index=" + index);
                            break;
                        }
                        index++;
                    }
                }
                String msg;
                // Set result and toast
                if (resource != -1) {
                    // Cancel and OK show their own text; every other known code is wrapped in the
                    // PAY_ERROR format.
                    if (resource == PaymentLink.CANCEL() || resource == PaymentLink.ok()) {
                        msg = getString(resource);
                        Log.i(TAG, "1-------------showResult=" + msg);
                        
                    } else {
                        msg = getString(PaymentLink.PAY_ERROR(), getString(resource));
                        Log.i(TAG, "2-------------showResult=" + msg);
                          
                    }

                } else {
                    msg = getString(PaymentLink.PAY_ERROR(), result);
                }
                Log.i(TAG, "Toast.String=" + msg);
                Toast.makeText(Payment.this, msg, Toast.LENGTH_LONG).show();

                // Reports the original code string, not the toast text.
                PaymentService.onResult(result);
                finish();
            }
        }
    }

    protected void newIntent(Intent intent) {
        super.onNewIntent(intent);
        // The close action loads the intent's data URL after checking that it points at the pay
        // server. Any other action reads the 'pay' query and, when a network is connected, starts
        // cookie setup through message 15.
        String action = intent.getAction();
        // Return
        if (ACTION_CLOSE.equals(action)) {
            String loadUrl = intent.getDataString();
            Log.i(TAG, "loadrl=" + PayUtil.parseLpsustInLog(loadUrl));
            // A URL whose scheme, host or port differs from the pay server's ends the payment with
            // ILLEGAL_ARGUMENT.
            if (!isPayServerUrl(loadUrl)) {
                mHandler.obtainMessage(3, "ILLEGAL_ARGUMENT").sendToTarget();
                return;
            }
            if (mWebView != null) {
                mWebView.loadUrl(loadUrl);
            }
            url = loadUrl;
        } else {
            // mQueryString must be non-null before message 15, because getUrl reads it on the
            // worker thread.
            mQueryString = intent.getStringExtra("pay");
            if (mQueryString == null) {
                mHandler.obtainMessage(3, "ILLEGAL_ARGUMENT").sendToTarget();
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                mHandler.obtainMessage(15).sendToTarget();
            } else {
                mHandler.obtainMessage(3, "NETWORK_BREAK").sendToTarget();
            }
        }
    }

    private boolean isPayServerUrl(String target) {
        // Compares scheme and host without regard to case and port exactly; path and query are
        // ignored. Uri.getPort returns -1 when no port is written, so a target that names port 443
        // does not match a base that omits it.
        if (target == null) {
            return false;
        }
        Uri base = Uri.parse(NewPsServerInfo.queryServerUrl(this, "pay"));
        Uri uri = Uri.parse(target);
        return base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null
                && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    @Override
    protected void onDestroy() {
        // Stops downloads and page loading and destroys the WebView. A user cancel posts message 3
        // with CANCEL, which runs after this method returns; the setResult flag makes it a no-op
        // if a result was already given.
        Log.i(TAG, "Payment activity onDestroy !!!");

        // Dialog 7 may still be showing from the union-pay flow.
        removeDialog(7);
        mFileloader.stopDownloadTask();

        if (mWebView != null) {
            // Sets mInLoad to false and stops the WebView only when a load is running.
            stopLoading();
            mWebView.destroy();
            mWebView = null;
        }

        if (cancelTemp) {
            mHandler.obtainMessage(3, RESULT[1]).sendToTarget();
        }
        super.onDestroy();
    }

    boolean ckback = false;

    public void goBack() {

        // With page history, a call within BACK_THRESHOLD (500 ms) of the last stored press
        // finishes; otherwise the press time is stored and the WebView goes back, except on the
        // account-manager page, which finishes at once. Without history it finishes. With history
        // remaining, calls at 1000 ms and 1300 ms go back and then finish.
        Log.d(TAG, "into goBack method");
        ckback = mWebView.canGoBack();
        if (mWebView.canGoBack()) {
            long now = SystemClock.uptimeMillis();
            if (now - mLastPress < BACK_THRESHOLD) {
                finish();
            } else {
                mLastPress = now;
                if (mWebView.getOriginalUrl().contains("/accountmanager?")) {
                    finish();
                } else {
                    mWebView.goBack();
                }
            }
        } else {
            Log.i(TAG, "goBack method else finish !!!");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
        // RESULT_CODE_100 makes the page refresh its balance through its flush_banlance script;
        // RESULT_CODE_401 ends with PAY_FAILED and the no-account message; any other code is only
        // logged.
        if (resultCode == RechargeActivity.RESULT_CODE_100) {
            mWebView.loadUrl("javascript:flush_banlance()");
        } else if (resultCode == RechargeActivity.RESULT_CODE_401) {
            alertMessage = getResources().getString(
                    PaymentLink.NO_ACCOUNT_INFO());
            mHandler.obtainMessage(5, PAY_FAILED).sendToTarget();
        } else {
            Log.i(TAG, "resultCode = " + resultCode);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press with page history goes back in the WebView and is consumed. Otherwise
        // back sets cancelTemp and the default handling finishes the activity, so onDestroy
        // reports CANCEL.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && mWebView.canGoBack()) {
            Log.i(TAG, "==================on key down====================>");
            mWebView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelTemp = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void stopLoading() {
        if (mInLoad) {
            mInLoad = false;
            mWebView.stopLoading();
        }
    }

    public static void setSetting(WebSettings setting) {
        // Configures a WebView for the payment pages. JavaScript is on for the page scripts and
        // the bridge. File access, form data and password saving are off, and scripts may open
        // windows although multiple windows are not supported.
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Passing null restores the WebView's default user agent.
        setting.setUserAgentString(null);
        setting.setBuiltInZoomControls(true);
        setting.setUseWideViewPort(false);
        setting.setLoadsImagesAutomatically(true);
        setting.setJavaScriptEnabled(true);
        setting.setPluginsEnabled(true);
        setting.setMinimumFontSize(8);
        setting.setMinimumLogicalFontSize(8);
        setting.setDefaultFontSize(16);
        setting.setDefaultFixedFontSize(13);

        setting.setNavDump(false);
        setting.setTextSize(WebSettings.TextSize.NORMAL);
        setting.setLightTouchEnabled(false);
        setting.setSaveFormData(false);
        setting.setSavePassword(false);
        setting.setNeedInitialFocus(false);
        setting.setAllowFileAccess(false);
        setting.setSupportMultipleWindows(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

}
