/*
 * Shows a service-terms page in a WebView inside a narrowed dialog-style window with a white
 * background. onCreate builds the view and then starts UrlTask. UrlTask works out the terms URL
 * off the main thread through getProtocolUrls, which uses the queried server root, the device
 * language and the app version. Its onPostExecute then hides the progress bar and loads that URL.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lenovo.lsf.lenovoid.net.ServerInfo;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class ServiceProtocolActivity extends Activity {
	private String mProtocolUrl;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceProxy.getResource(this, "layout",
				"com_lenovo_lsf_activity_serviceprotocol"));
		webView = (WebView) findViewById(ResourceProxy.getResource(this, "id",
				"webview"));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Must run after setContentView so the window attributes it changes apply to the shown
		// layout.
		setWindowWidth();
		new UrlTask().execute();
	}

	private void setWindowWidth() {
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Leaves a 16dp margin on each side. For example, on a 1080px-wide screen where dip2px
		// turns 16dp into 48px, the width is 1080 - 96 = 984px.
		params.width = m.widthPixels - Utility.dip2px(this, 16.0F) * 2;
		getWindow().setAttributes(params);
	}

	public void onOkClicked(View view) {
		finish();
	}

	/**
	 * Runs on the UrlTask worker thread and also stores its result in mProtocolUrl. If the server
	 * query returns null it logs and returns an empty string, and onPostExecute still passes that
	 * to loadUrl.
	 */
	private String getProtocolUrls() {
		mProtocolUrl = ServerInfo.queryServerUrl(this, "uss");
		if (mProtocolUrl == null) {
			LogUtil.e(" queryServerUrl is null");
			return "";
		} else {
			// These two server roots are sent to a fixed passport host's terms path. Any other
			// root gets the terms path appended to it.
			if (mProtocolUrl.equals("https://uss.server-one.example/")
					|| mProtocolUrl.equals("https://uss-us.server-one.example/")) {
				mProtocolUrl = "http://passport.server-one.example/wauthen/serviceterms/";
			} else {
				mProtocolUrl = mProtocolUrl
						+ "wauthen/serviceterms/";
			}
			String language=DeviceInfoUtil.getLanguage(getApplicationContext());
			// The page name uses the first two letters of the language, with anything other than
			// "zh" mapped to "en". For example, "fr-FR" gives
			// en.html?lang=fr-FR&version=<versionName>. A null or one-character language leaves
			// the URL at the directory path.
			if(language != null && language.length() > 1){
				String pre_language=language.substring(0,2);
				if (!"zh".equals(pre_language)) {
					pre_language = "en";
				}
				mProtocolUrl = mProtocolUrl + pre_language + ".html" + "?lang=" +
						language + "&version=" + getVersionName();
			}

			LogUtil.d("联想服务条款URL：" + mProtocolUrl);
			return mProtocolUrl;
		}
	}

	private String getVersionName() {
		// Falls back to "0" if the package lookup throws.
		String versionName = "0";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	private class UrlTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			return getProtocolUrls();
		}

		@Override
		protected void onPostExecute(String result) {
			findViewById(
					ResourceProxy.getResource(ServiceProtocolActivity.this,
							"id", "progressbar")).setVisibility(View.GONE);
			webView.loadUrl(result);
		}
	}

}
