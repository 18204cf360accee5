/*
 * Shows the signed-in account's personal information page in a WebView and closes itself when the
 * page reports a successful save. onCreate sets up the WebView, then starts GetUrlTask. Its
 * doInBackground builds the page URL through getParamAndUrl, and onPostExecute loads that URL on
 * the UI thread. getParamAndUrl also stores serverUrl, which isServerUrl later reads to decide
 * whether a clicked link stays in the WebView or goes to another app. The page's script calls back
 * into SdkJsInterface, whose accountInfoSuccess shows a toast and finishes the activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.HttpUtil;
import com.lenovo.lsf.lenovoid.net.ServerInfo;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

/**
 * Activity for Personal Info
 */
@SuppressLint("JavascriptInterface") public class MyselfInformationActivity extends BaseActivity {

    /**
     * Ticket read from the cached "TgtData" entry for the current account and sent as the "ticket"
     * query parameter.
     */
    private String tgt;
    private String lang;
    private String deviceidtype;
    private String devicemodel;
    private String osname;
    private String osversion;
    private String devicevender;
    /**
     * Appended directly to the server base URL with no separator added, so the base returned for
     * "uss" must already end where this path can follow.
     */
    private String urlInterface = "wsdk/userInfosingle.jhtml";
    /**
     * Written on the AsyncTask's background thread by getParamAndUrl and read on the UI thread by
     * isServerUrl; stays null until the URL has been built.
     */
    private String serverUrl;
    /**
     * Sent unchanged as the "nocancel" query parameter on every request.
     */
    private String nocancel = "yes";
    private WebView wv_myself_information;
    private GetUrlTask getUrlTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getResource(this, "layout",
                "com_lenovo_lsf_activity_myself_information"));
        initViews();
        // Creates and starts the task only if this instance has none yet, so the URL is built once
        // per activity instance.
        if (getUrlTask == null) {
            getUrlTask = new GetUrlTask();
            getUrlTask.execute();
        }
    }

    /**
     * Runs inside GetUrlTask.doInBackground, off the UI thread, and both returns the full page URL
     * and records the server base in serverUrl as a side effect.
     */
    private String getParamAndUrl() {
        String urlServer = ServerInfo.queryServerUrl(this, "uss");
        serverUrl = urlServer;
        // The account name passed in the "current_account" extra selects which cached ticket is
        // sent.
        String curAccountName = getIntent().getStringExtra("current_account");
        tgt = DataCache.getInstance().getUserData(this, "TgtData", curAccountName);
        lang = DeviceInfoUtil.getLanguage(this);
        deviceidtype = DeviceInfoUtil.getDeviceidType(this);
        devicemodel = DeviceInfoUtil.getDeviceModel(this);
        osname = DeviceInfoUtil.getOsName(this);
        osversion = DeviceInfoUtil.getOsVersion(this);
        devicevender = DeviceInfoUtil.getDeviceVendor(this);

        // Laid out as alternating name, value entries; the order of the pairs is the order handed
        // to HttpUtil.urlencode.
        String[] params = {
                "ticket", tgt,
                "lang", lang,
                "nocancel", nocancel,
                "deviceidtype", deviceidtype,
                "devicemodel", devicemodel,
                "osname", osname,
                "osversion", osversion,
                "devicevender", devicevender
        };
        return urlServer + urlInterface + "?" + HttpUtil.urlencode(params);
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_my_account"));
    }

    @SuppressLint("SetJavaScriptEnabled") private void initViews() {
        wv_myself_information = (WebView) findViewById(ResourceProxy.getResource
                (this, "id", "wv_myself_information"));
        wv_myself_information.setBackgroundColor(0); // 设置背景色
        wv_myself_information.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        WebSettings webSettings = wv_myself_information.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes the bridge object to the page's script under the name "LenovoID"; on newer API
        // levels only its methods marked @JavascriptInterface can be called from the page.
        wv_myself_information.addJavascriptInterface(new SdkJsInterface(this), "LenovoID");
        wv_myself_information.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to the same host as the server over http or https load inside this
                // WebView; every other link is offered to other apps through ACTION_VIEW.
                if (isServerUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // no application can open this url
                    }
                }
                // Returning true stops the WebView from loading the link itself, which is why the
                // same-host branch calls loadUrl explicitly.
                return true;
            }
        });
    }

    private boolean isServerUrl(String url) {
        if (serverUrl == null || url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        String serverHost = Uri.parse(serverUrl).getHost();
        String scheme = target.getScheme();
        return serverHost != null && serverHost.equalsIgnoreCase(target.getHost())
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back closes the whole activity instead of stepping back through the WebView's page
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handled = true;
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private class GetUrlTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... para) {
            return getParamAndUrl();
        }

        @Override
        protected void onPostExecute(String result) {
            // Loads only a non-null URL; nothing else is shown if none was built.
            if (result != null) {
                wv_myself_information.loadUrl(result);
            }
        }
    }

    private class SdkJsInterface {
        private Context mContext;
        private BaseActivity mActivity;

        public SdkJsInterface(Context context) {
            mContext = context;
            // The cast needs the given context to be a BaseActivity; the activity passes itself.
            mActivity = (BaseActivity) mContext;
        }

        /**
         * Called from the page's JavaScript once the account info was saved.
         */
        @JavascriptInterface
        public void accountInfoSuccess() {
            Toast.makeText(mContext, getString(ResourceProxy.getResource
                    (MyselfInformationActivity.this, "string", "com_lenovo_lsf_string_user_save_info_successful")),
                    Toast.LENGTH_LONG).show();
            // Finishing here closes the info page right after the success toast.
            mActivity.finish();
        }
    }
}
