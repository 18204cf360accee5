/*
 * Hosts a recharge web page in a WebView that fills most of the screen, and finishes at once when
 * there is no active network. Startup decodes the intent's data URL, sets a cookie on a worker
 * thread, and loads the URL only after the cookie step posts back (messages 24, then 25, then 17).
 * Page JavaScript reaches the activity through an injected "payment" object. Almost all UI work
 * goes as numbered messages through mHandler, so it runs on the main thread: showing and removing
 * numbered dialogs, toasts, finishing with a result code, and plugin download and install.
 * unionPayHandler turns a pay body into either a failure finish or a launch of PaymentUnionPay,
 * while public static fields carry values that are read when dialogs and messages fire.
 */
package com.lenovo.lsf.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.lsf.download.FileDownloader;
import com.lenovo.lsf.download.oper.NetWorkSetting;
import com.lenovo.lsf.payment.inner.RechargeSubmitInterface;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.model.PayString;
import com.lenovo.lsf.payment.util.GetMobileInfo;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.PayUtil;
import com.lenovo.lsf.payment.util.NewPsServerInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class RechargeActivity extends Activity implements PayString {
    private static final String TAG = "PAY_SDK";
    public static final boolean Debug = false;
    // the request code of recharge
    public static final int RESULT_CODE_100 = 100;
    /**
     * Result code set through setRechargeResult when the WebView gets an HTTP auth request
     * (message 10).
     */
    public static final int RESULT_CODE_401 = 401;
    /**
     * Tag passed to ApkDownload and WebClientMethod. onResume compares it with
     * ApkInstallReceiver.broadtype, so only installs begun from this flow trigger the page
     * callback.
     */
    public static final String mpaytype="recharge";
    /**
     * Filled by unionPayHandler with the text after the "uperror" marker, and shown as a toast by
     * message 9 just before finishing.
     */
    public static String alertMessage = null;
    /**
     * One-shot override for the progress text; the next onProgressChanged uses it once and clears
     * it.
     */
    public String mShowTransitionMsg = null;
    /**
     * Read only when dialog 9 is built, which is why showProgress removes the dialog and builds it
     * again instead of reusing it.
     */
    public static String mProgressMsg = "";
    /**
     * Install path read by message 20; no code in this class assigns it.
     */
    public static String saveAPKLocalPath = null;
    Context mContext;
    
    /**
     * Rebuilt in every onCreate from the "pay" server lookup plus "lepay/". isTrustedUrl uses its
     * host, and the union pay help link is built from it.
     */
    public static String BASE_URL;
    /**
     * Loaded when the user presses the finish button of dialog 8; no code in this class assigns
     * it.
     */
    public static String query_url;
    public static String diarysavePath = null;
    View rechargeview;
    public WebView mWebView;
    private ImageView mImageButton;
    /**
     * True while the progress dialog is up. onProgressChanged fires many times per load, and this
     * flag makes each load show and hide the dialog only once.
     */
    private boolean mInLoad;
    ApkDownload mApkDownload;
    PaymentDialog mPaymentDialog;
    private FileDownloader mFileloader;
    GetMobileInfo mGetMobileInfo;
    /**
     * Intent data string, URL-decoded in init. It is the first page loaded after the cookie step,
     * and its host counts as trusted in isTrustedUrl.
     */
    private String mUrl;

    WebClientMethod mWebClientMethod;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //代表没有网络
        ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo=connectivityMgr.getActiveNetworkInfo();
        // With no active network the activity toasts and finishes before any view or helper is set
        // up. The null checks in onDestroy cover the fields left unset here.
        if (netInfo == null) {
            Log.i(TAG, "network is null");
            Toast.makeText(RechargeActivity.this, getString(PaymentLink.RECHARGE_NETWORK_BREAK()), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Must come before setContentView below, or the window feature request fails.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Display display = getWindowManager().getDefaultDisplay(); 
            Window window = getWindow();
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            // Sizes the window to 99.5% of the display width and 88% of its height, pinned to the
            // bottom. For example, a 1080x1920 display gives 1074x1689 after the int casts.
            windowLayoutParams.width = (int) (display.getWidth() * 0.995);
            windowLayoutParams.height = (int) (display.getHeight() * 0.88);
            windowLayoutParams.gravity = Gravity.BOTTOM;  
            mUrl = getIntent().getDataString();
            // URLs are logged only through PayUtil.parseLpsustInLog, never as raw strings.
            Log.i(TAG, "mUrl:::" + PayUtil.parseLpsustInLog(mUrl));
            setContentView(PaymentLink.recharge());
            BASE_URL = NewPsServerInfo.queryServerUrl(RechargeActivity.this, "pay") + "lepay/";
            // init needs the content view set above for its findViewById calls, and needs
            // mHandler, which the field initializer has already created.
            init();
            mPaymentDialog = new PaymentDialog(this);
            mApkDownload = new ApkDownload(RechargeActivity.this, mpaytype);
            mFileloader = new FileDownloader(this);
            // The message 24 that init posted is handled only after onCreate returns. By then this
            // helper and mGetMobileInfo, which its handler uses, already exist.
            mWebClientMethod= new WebClientMethod(RechargeActivity.this, mHandler, mpaytype);
            mContext = RechargeActivity.this;
            mGetMobileInfo = new GetMobileInfo(RechargeActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh ApkDownload is built on every resume, not only in onCreate.
        mApkDownload=new ApkDownload(RechargeActivity.this, mpaytype);
        WebView.enablePlatformNotifications();
        Log.i(TAG, "onResume");
        Log.i(TAG, "ISINSTALLNEWAPK==>" + ApkInstallReceiver.isISINSTALLNEWAPK());
        // A pending install for this pay type is consumed once. The flag is cleared, dialog 12 is
        // removed, and message 22 calls the page's callback with 'Y'.
        if (ApkInstallReceiver.isISINSTALLNEWAPK() && mpaytype.equals(ApkInstallReceiver.broadtype)) {
            ApkInstallReceiver.ISINSTALLNEWAPK = false;
            Log.i(TAG, "LOAD TO OTHRE==================");
            mHandler.obtainMessage(2, 12, 0).sendToTarget();
            mHandler.obtainMessage(22).sendToTarget();
        }
        Log.i(TAG, "onResume");
        // Refreshes the cookie on each resume. Message 16 gives setCookie no handler, so no load
        // follows it.
        mHandler.obtainMessage(16).sendToTarget();
    }

    private void init() {
        mImageButton = (ImageView) findViewById(PaymentLink.cancle_image());
        mProgressMsg = getString(PaymentLink.dlg_progress_default());
        mWebView = (WebView) findViewById(PaymentLink.webview());
        // Set session cookies
        CookieSyncManager.createInstance(mWebView.getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override 
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // After the default handling of the auth request, message 10 finishes the activity
                // with RESULT_CODE_401.
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
                Log.d(TAG, "receive server reponse 401 !!!");
                Log.i(TAG, "401:" + PayUtil.parseLpsustInLog(mWebView.getUrl()));
                mHandler.obtainMessage(10).sendToTarget();
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load, and the user is never asked.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                // Acts only when no network is active: it shows a toast and stops loading. With a
                // network it only logs.
                ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = connectivityMgr.getActiveNetworkInfo();
                if(network != null) {
                    Log.i(TAG, network.toString());
                } else {
                    Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(PaymentLink.RECHARGE_NETWORK_BREAK()), Toast.LENGTH_LONG).show();
                    Log.i(TAG, "NetWorkInfo is null");
                    view.stopLoading();
                }
                Log.i(TAG, "WebView.onReceivedError()");
            }

            // Load links inside this WebView while connected
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOverride = false;
                Log.i(TAG, "shouldOverrideUrlLoading---url:" + PayUtil.parseLpsustInLog(url));
                // A URL whose host is neither the server host nor mUrl's host goes to an external
                // app through ACTION_VIEW. Returning true stops the WebView from loading it, and
                // if no app can open it the URL is just logged and dropped.
                if (!isTrustedUrl(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.i(TAG, "no activity to open url");
                    }
                    return true;
                }
                ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netWork = connectivityMgr.getActiveNetworkInfo();
                // Trusted URLs are loaded here by hand when connected, so this returns true. When
                // offline it stops loading and returns false.
                if ((netWork != null) && (netWork.getState() == NetworkInfo.State.CONNECTED)) {
                    mWebView.loadUrl(url);
                    isOverride = true;
                } else {
                    Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(PaymentLink.RECHARGE_NETWORK_BREAK()), Toast.LENGTH_LONG).show();
                    view.stopLoading();
                    isOverride = false;
                }
                return isOverride;
            }

            
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Form resubmission is always sent again, and the user is never asked.
                resend.sendToTarget();
            }
        });
        
        mWebView.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Picks the progress text on every progress tick. The result text set by dialog 8
                // wins once, and after that the default text returns.
                if (null != mShowTransitionMsg) {
                    mProgressMsg = mShowTransitionMsg;
                    mShowTransitionMsg = null;
                } else {
                    mProgressMsg = getString(PaymentLink.dlg_progress_default());
                }
                if (newProgress == 100) {
                    Log.i(TAG, "finish load url:" + PayUtil.parseLpsustInLog(view.getOriginalUrl()));
                    if (mInLoad) {
                        hideProgress();
                        mInLoad = false;
                    }
                } else {
                    ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netWork = connectivityMgr.getActiveNetworkInfo();
                    // The network is checked again on each tick of an unfinished load, so a lost
                    // connection stops the page mid-load.
                    if ((netWork == null) || (netWork.getState() != NetworkInfo.State.CONNECTED)) {
                        Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(PaymentLink.RECHARGE_NETWORK_BREAK()), Toast.LENGTH_LONG).show();
                        view.stopLoading();
                    }
                    if (!mInLoad) {
                        showProgress();
                        mInLoad = true;
                    }
                }
            }
            
            @Override
            public boolean onJsConfirm(WebView view, String url, String jsonData, JsResult result) {
                
                Log.i(TAG, "onJsConfirm !!!");
                Log.i(TAG, "jsonData = " + jsonData);
                try {
                    // The page's confirm() text is parsed as JSON and handed, with the JsResult,
                    // to PayUtil.confirm. Text that is not JSON is shown as a plain alert and
                    // confirmed at once, so the page's call does not stay blocked.
                    JSONObject data = new JSONObject(jsonData);
                    PayUtil.confirm(RechargeActivity.this, result, data);
                } catch (Exception e) {
                    new AlertDialog.Builder(RechargeActivity.this).setMessage(jsonData).show();
                    result.confirm();
                }
                // Returning true tells the WebView that the app handles this confirm dialog.
                return true;
            }
        });

        // close button
        mImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button reports RESULT_CODE_100, and setRechargeResult does so only
                // when the caller passed requestCode 100.
                setRechargeResult(RESULT_CODE_100);
                finish();
            }
        });
        // Inject the Java entities
        mWebView.addJavascriptInterface(new RechargeSubmitInterface(mHandler, RechargeActivity.this, mWebView, unionPayHandler), "payment");
       
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            this.mUrl = URLDecoder.decode(this.mUrl, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Queues the cookie step. Loading mUrl waits until that step reports back.
        mHandler.obtainMessage(24, mUrl).sendToTarget();
    
    }

    private boolean isTrustedUrl(String url) {
        // Compares hosts without regard to case. A URL with no host, such as a bare or scheme-only
        // string, is never trusted and is handed to ACTION_VIEW.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        return (BASE_URL != null && host.equalsIgnoreCase(Uri.parse(BASE_URL).getHost()))
                || (mUrl != null && host.equalsIgnoreCase(Uri.parse(mUrl).getHost()));
    }

    /**
     * set the value of recharge
     * @param result
     */
    private void setRechargeResult(int result) {
        // getInt returns 0 when "requestCode" is absent, so without extras or with any code other
        // than 100 no result is set at all.
        if (getIntent().getExtras() != null) {
            int requestCode = getIntent().getExtras().getInt("requestCode");
            if (100 == requestCode) {
                Log.i(TAG, "set recharge result " + RESULT_CODE_100);
                setResult(result);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int ID) {
        Dialog dialog;
        switch (ID) {
        case 9:
            dialog=mPaymentDialog.createDialog(mProgressMsg);
            break;
        case 8:
            dialog=(new AlertDialog.Builder(this))
            .setTitle(PaymentLink.UNION_PAY_TITLE())
            .setMessage(PaymentLink.UNION_RECHARGE_BODY())
            .setPositiveButton(PaymentLink.UNION_RECHARGE_FINISH(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netWork = connectivityMgr.getActiveNetworkInfo();
                    // When connected, the transition text makes the next progress dialog show the
                    // result wording while query_url loads. When offline the dialog stays open.
                    if ((netWork != null) && (netWork.getState() == NetworkInfo.State.CONNECTED)) {
                        mShowTransitionMsg = getString(PaymentLink.dlg_progress_recharge_result());
                        removeDialog(8);
                        mWebView.loadUrl(query_url);
                    } else {
                        Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(PaymentLink.NETWORK_BREAK_FAILURE()), Toast.LENGTH_LONG).show();
                    }
                }
            })
            .setNeutralButton(PaymentLink.UNION_RECHARGE_CANCEL(), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(8);
                    // Opens the union pay help page under BASE_URL in an external app.
                    Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BASE_URL + "static/page/unionpay.html"));
                    startActivity(newIntent);
                }
            })
            .create();
            break;
        case 10:
            String msgtitle;
            // Text from WebSubmitInterface.mUpdateMsg takes priority when set; otherwise the
            // default download prompt is shown.
            if(WebSubmitInterface.mUpdateMsg!=null){
                msgtitle=WebSubmitInterface.mUpdateMsg;
            }
            else{
                msgtitle=mContext.getString(PaymentLink.downloadplugin());
            }
            dialog = mPaymentDialog.createDialog(msgtitle, mContext.getString(PaymentLink.download_ok()), mContext.getString(PaymentLink.download_cancel()),
                    new PaymentDialogCallback() {
                        @Override
                        public void onReturnDialog(String type,boolean checkbtn) {
                            // Both choices close dialog 10. Only confirming starts the download
                            // thread, which reports to mHandler.
                            if(checkbtn){
                                mHandler.obtainMessage(2, 10, 0).sendToTarget();
                                mApkDownload.createDownThread(mHandler);
                            }else{
                                mHandler.obtainMessage(2, 10, 0).sendToTarget();
                            }
                        }
                    });
            break;
        case 11:
            dialog = mPaymentDialog.createDownloadProgressDialog(mContext.getString(PaymentLink.download_progress()),
                    new PaymentDialogCallback() {
                        @Override
                        public void onReturnDialog(String type,boolean checkbtn) {
                            if(checkbtn){
                                // Clearing isshowToast means the next message 19 leaves dialog 12
                                // open and sets the flag back. Message 1 with arg 12 then asks
                                // whether to really cancel.
                                isshowToast=false;
                                mFileloader.stopDownloadTask();
                                mHandler.obtainMessage(1, 12, 0).sendToTarget();
                            }
                        }
                    },true);
            break;
        case 12:
            dialog = mPaymentDialog.createDialog(mContext.getString(PaymentLink.downloadplugin_cancel()), mContext.getString(PaymentLink.download_ok()), mContext
            .getString(PaymentLink.downloadplugincancel_cancel()),
                    new PaymentDialogCallback() {
                        @Override
                        public void onReturnDialog(String type,boolean checkbtn) {
                            // Confirming closes the prompt. Declining restarts the download and
                            // sets isgoon, so the next message 19 reports "DWN_0041" in place of
                            // the status it carries.
                            if(checkbtn){
                                mHandler.obtainMessage(2, 12, 0).sendToTarget();
                                mHandler.obtainMessage(2, 11, 0);
                            }else{
                                mHandler.obtainMessage(2, 12, 0).sendToTarget();
                                mHandler.obtainMessage(2, 11, 0);
                                isgoon=true;
                                mApkDownload.createDownThread(mHandler);
                            }
                        }
                    });
            break;
        case 13:
            String msguptitle;
            if(WebSubmitInterface.mUpdateMsg!=null){
                msguptitle=WebSubmitInterface.mUpdateMsg;
            }
            else{
                msguptitle=mContext.getString(PaymentLink.downloadplugin_up());
            }
            dialog = mPaymentDialog.createDialog(msguptitle, mContext.getString(PaymentLink.download_goonok()), mContext.getString(PaymentLink.download_gooncancel()),
                    new PaymentDialogCallback() {
                        @Override
                        public void onReturnDialog(String type,boolean checkbtn) {
                            // Confirming starts the download. Declining calls the page's callback
                            // with 'N'.
                            if(checkbtn){
                                mHandler.obtainMessage(2, 13, 0).sendToTarget();
                                mApkDownload.createDownThread(mHandler);
                            }else{
                                mHandler.obtainMessage(2, 13, 0).sendToTarget();
                                mWebView.loadUrl("javascript:"
                                        + WebSubmitInterface.mCallbackMethod + "('N')");
                            }
                        }
                    });
            break;
        default:
            dialog = super.onCreateDialog(ID);
            break;
        }
        return dialog;
    }

    /**
     * Click the back button to go back to the previous page instead of exiting
     * the current page
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back moves through the WebView's history first, and closes the activity only when there
        // is no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    protected void showProgress() {
        setProgressBarIndeterminateVisibility(true);
        // Message 1 with arg 9 rebuilds the progress dialog, so it picks up the current
        // mProgressMsg.
        mHandler.obtainMessage(1, 9, 0).sendToTarget();
    }

    protected void hideProgress() {
        setProgressBarIndeterminateVisibility(false);
        mHandler.obtainMessage(2, 9, 0).sendToTarget();
    }

    protected void stopLoading() {
        // Does nothing unless a load is in progress, which keeps it harmless on the onDestroy
        // path.
        if (mInLoad) {
            mInLoad = false;
            mWebView.stopLoading();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "Recharge activity onDestroy !!!");
        if (mWebView != null) {
            stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        // Dialog 8 is removed directly, because it is the one dialog shown outside mHandler, by
        // unionPayHandler.
        removeDialog(8);
        if(mFileloader != null) {
            mFileloader.stopDownloadTask();
        }
        // PaymentService is told about the finish on every destroy, including the early finish
        // when there is no network.
        PaymentService.onRechargeFinish();
        super.onDestroy();
    }

    private Handler unionPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The union pay prompt opens before the body is checked, whatever the outcome.
            showDialog(8);
            String body = (String) msg.obj;
            Log.i(TAG, String.format("pay body(%s)", body));
            if (body != null && !body.trim().equals("")) {
                if (body.indexOf("uperror") != -1) {
                    // Takes the text after "uperror" plus one separator character. For example,
                    // "uperror:card declined" gives "card declined", and message 9 then shows it
                    // and finishes.
                    alertMessage = body.substring("uperror".length() + 1, body.length());
                    mHandler.obtainMessage(9).sendToTarget();
                } else {
                    Intent unionIntent = new Intent(RechargeActivity.this, PaymentUnionPay.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(PaymentUnionPay.UnionPayData, body);
                    unionIntent.putExtras(bundle);
                    // Limiting the intent to this package keeps PaymentUnionPay from resolving to
                    // another app.
                    unionIntent.setPackage(getPackageName());
                    startActivity(unionIntent);
                    // Once the union pay screen is launched, the progress dialog is closed.
                    mHandler.obtainMessage(2, 9, 0).sendToTarget();
                }
            } else {
                // A null or blank body is treated as a network break and shown as a toast, and the
                // activity stays open.
                mHandler.obtainMessage(3,"NETWORK_BREAK").sendToTarget();
            }

        }
    };

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "mHandler:"+msg.what);
            switch (msg.what) {
            case 1:
                removeDialog(msg.arg1);
                showDialog(msg.arg1);
                break;
            case 2:
                removeDialog(msg.arg1);
                break;
            case -1:
                // Message -1 shows msg.obj as a toast, so the sender must pass a non-null object.
                Toast.makeText(RechargeActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                break;
            case 3:
                String result = (String) msg.obj;
                // Only these two result strings are handled; any other value in message 3 is
                // ignored.
                if ("NETWORK_BREAK".equals(result)) {
                    Toast.makeText(RechargeActivity.this, getResources().getString(PaymentLink.RECHARGE_NETWORK_BREAK()), Toast.LENGTH_LONG).show();
                } else if ("ILLEGAL_ARGUMENT".equals(result)) {
                    Toast.makeText(RechargeActivity.this, getResources().getString(PaymentLink.RECHARGE_ILLEGAL_ARGUMENT()), Toast.LENGTH_LONG).show();
                    setRechargeResult(RESULT_CODE_100);
                    Log.i(TAG,"ILLEGAL_ARGUMENT");
                    finish();
                }
                break;
            case 9:
                Toast.makeText(RechargeActivity.this, alertMessage, Toast.LENGTH_LONG).show();
                setRechargeResult(RESULT_CODE_100);
                Log.i(TAG,"RECHARGE_FAILURE");
                finish();
                break;
            case 10:
                setRechargeResult(RESULT_CODE_401);
                Log.i(TAG,"PAY_FAILURE_401");
                finish();
                break;
            case 24:
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Runs the cookie step off the main thread and passes mHandler and
                                // 25, so the step can report back as message 25.
                                mWebClientMethod.setCookie(mHandler,25,null,mGetMobileInfo);
                            }
                        }
                        ).start();
                break;
            case 25:
                mHandler.obtainMessage(17, mUrl).sendToTarget();
                break;
            case 17:
                Log.i(TAG, "set cookie url:" + PayUtil.parseLpsustInLog((String)msg.obj));
                // mWebView is null after onDestroy, so a late message 17 does nothing. This checks
                // only that some network exists, not that it is connected; with none, the activity
                // finishes.
                if(mWebView != null) {
                    ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netWork = connectivityMgr.getActiveNetworkInfo();
                    if ((netWork != null)) {     
                        mWebView.loadUrl((String)msg.obj);
                    } else {               
                       Toast.makeText(RechargeActivity.this, getString(PaymentLink.NETWORK_BREAK()), Toast.LENGTH_SHORT).show();
                       finish();
                    } 
                }
                break;
            case 18:
                // Download done: both download dialogs are closed, a toast is shown, and message
                // 20 installs the file.
                mHandler.obtainMessage(2, 11, 0).sendToTarget();
                mHandler.obtainMessage(2, 12, 0).sendToTarget();
                Toast.makeText(RechargeActivity.this, PaymentLink.DLD_FINISH(), Toast.LENGTH_SHORT).show();
                mHandler.obtainMessage(20).sendToTarget();
                break;
            case 19:
                // A download that stopped or failed closes dialog 12 unless a cancel just cleared
                // isshowToast, and always closes dialog 11. Status "DWN_001" opens network
                // settings and "DWN_006" opens the application manager. Any other status goes to
                // DownloadPauseMsg with the page's callback details.
                if(isshowToast){
                    mHandler.obtainMessage(2, 12, 0).sendToTarget();
                }else{
                    isshowToast=true;
                }
                mHandler.obtainMessage(2, 11, 0).sendToTarget();
                Log.i("Payment is goon==","Payment is goon==========="+isgoon);
                if (msg.obj != null) {
                    String status = (String) msg.obj;
                    if(status.equals("DWN_001")){
                        NetWorkSetting netWorkset=new NetWorkSetting(RechargeActivity.this);
                        netWorkset.showNetworkSetting();
                    }else if(status.equals("DWN_006")){
                        NetWorkSetting netWorkset=new NetWorkSetting(RechargeActivity.this);
                        netWorkset.gotoApplicationManager();
                    }else{
                        // isgoon is consumed once: the restart chosen in dialog 12 is reported as
                        // "DWN_0041", and the flag is then cleared.
                        if(isgoon){
                            msg.obj="DWN_0041";
                            mApkDownload.DownloadPauseMsg(msg.obj, WebSubmitInterface.mCallbackMethod,WebSubmitInterface.mNeedUpdate,mWebView);
                            isgoon=false;
                            Log.i("Payment is goon==","Payment is goon==========="+isgoon);
                        }else{
                            mApkDownload.DownloadPauseMsg(msg.obj, WebSubmitInterface.mCallbackMethod,WebSubmitInterface.mNeedUpdate,mWebView);
                        }
                    }
                }
                break;
            case 20:
                Log.i(TAG, saveAPKLocalPath);
                // Installs the downloaded file using the static paths; the install receiver is
                // tagged with mpaytype.
                mApkDownload.installApk(saveAPKLocalPath,mpaytype,diarysavePath);
                break;
             case 21:
               // Message 21 calls the page's callback with 'Y', but only when a callback name is
               // known.
               if(WebSubmitInterface.mCallbackMethod != null) {
                   mWebView.loadUrl("javascript:"
                           + WebSubmitInterface.mCallbackMethod + "('Y')");
               } else {
                   Log.i(TAG, "mCallbackMethod===============IS NULL");
               }
               break;
            case 22:
                Log.i(TAG, "========onResume install url");
                    // Message 22 is sent from onResume after an install and calls the page's
                    // callback with 'Y' without checking the name.
                    mWebView.loadUrl("javascript:"
                            + WebSubmitInterface.mCallbackMethod + "('Y')");
                Log.i(TAG, "========onResume install url");
                 break;
            case 16:
                Log.i(TAG, "fresh cookie");
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // A cookie refresh with no handler, so nothing is loaded
                                // afterwards.
                                mWebClientMethod.setCookie(null,0,null,mGetMobileInfo);
                            }
                        }
                        ).start();
                break;
            default:
                break;
            }
        }
    };
    
    
    /**
     * Flags shared between dialog callbacks and message 19. All of them run on the main thread, so
     * no locking is needed.
     */
    private boolean isgoon=false;
    private  boolean isshowToast=true;
    
    
    View createRelativeLayout(){       
        // Builds in code a full-size layout with a close image (id 1) at the top right and a
        // WebView (id 2) below it with small margins. That WebView is a local, not the mWebView
        // field.
        RelativeLayout relaylayout=new RelativeLayout(this);
        RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        relaylayout.setLayoutParams(param);

        ImageView imgclose = new ImageView(this);
        imgclose.setId(1);
        RelativeLayout.LayoutParams imgcloseparam =new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        imgcloseparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgcloseparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imgclose.setImageResource(PaymentLink.lepay_close());
        relaylayout.addView(imgclose,imgcloseparam);

        WebView mWebView=new WebView(this);
        mWebView.setId(2);

        RelativeLayout.LayoutParams WebViewparam=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT
                );
        WebViewparam.setMargins(11,9,12,10);
        WebViewparam.addRule(RelativeLayout.BELOW, 1);
        relaylayout.addView(mWebView,WebViewparam);

        return relaylayout;
    }
    
    
}
