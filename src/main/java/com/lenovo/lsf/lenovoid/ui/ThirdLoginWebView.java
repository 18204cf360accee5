/*
 * Shows a page, whose address comes from the "url" extra, in a WebView with JavaScript and zoom
 * enabled, and routes every navigation through its own WebViewClient. "wtai" call links become
 * dial intents, and "wtai" send and add links are left to the WebView. Other non-http addresses
 * are handed to the system and the activity closes, while http(s) links load in place. A progress
 * layout is shown while a page loads and hidden when it finishes. The options menu reloads the
 * page, and pages with certificate errors are never loaded.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class ThirdLoginWebView extends BaseActivity{
	private static final String SCHEME_WTAI_AP = "wtai://wp/ap;";
	private static final String SCHEME_WTAI_MC = "wtai://wp/mc;";
	private static final String SCHEME_WTAI_SD = "wtai://wp/sd;";
	private static final String TAG="ThirdLoginWebView";
	private WebView mWebView;
	private LinearLayout progressBarLayout;
	private final WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d(TAG, "HHHHHHHHHHH shouldOverrideUrlLoading url == " + url );
			if (url != null) {
				try {
					if (url.startsWith(SCHEME_WTAI_MC)) {
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse("tel:" + url.substring(SCHEME_WTAI_MC.length())));
						startActivity(intent);
						return true;
					}
					if (url.startsWith(SCHEME_WTAI_SD)) {
						return false;
					}
					if (url.startsWith(SCHEME_WTAI_AP)) {
						return false;
					}
					// The "http" prefix also matches "https". If no app handles the address,
					// startActivity throws, the empty catch swallows it, finish is skipped and the
					// address falls through to view.loadUrl.
					if (!url.startsWith("http")) {
						Intent i = new Intent("android.intent.action.VIEW",
								Uri.parse(url));
						startActivity(i);
						ThirdLoginWebView.this.finish();
						return true;
					}
				} catch (Exception e) {
				}

				view.loadUrl(url);
			}
			// Always returns true, so the WebView never navigates on its own; http loads happen
			// only through the explicit loadUrl above, and a null address loads nothing.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.d(TAG, "HHHHHHHHHHH onPageStarted" );
			progressBarLayout.setVisibility(View.VISIBLE);

	    }

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.d(TAG, "HHHHHHHHHHH onPageFinished" );
			progressBarLayout.setVisibility(View.GONE);
	    	mWebView.setVisibility(View.VISIBLE);
	    	mWebView.requestFocus();
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			LogUtil.d(TAG, "HHHHHHHHHHH onReceivedSslError" );
			// Do not load pages whose certificate is invalid
			handler.cancel();
		}
	};
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getIdentifier(this, "layout", "webview"));
		mWebView = (WebView) findViewById(ResourceProxy.getIdentifier(this, "id", "webview"));
		
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        
		mWebView.requestFocus();
		mWebView.setWebViewClient(mWebViewClient);
		
		Intent i = getIntent();
		String url = i.getStringExtra ("url");
		// Assigned before loadUrl so that onPageStarted, which dereferences it, never sees null.
		progressBarLayout = (LinearLayout) findViewById(ResourceProxy.getIdentifier(this, "id", "progressBar_layout"));
		mWebView.loadUrl(url);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group 1, item id Menu.FIRST; the title is a string resource looked up by name.
		menu.add(1, Menu.FIRST, Menu.NONE, ResourceProxy.getIdentifier(this, "string", "webview_refresh"));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reloads for any selected item, since only the refresh item is added.
		mWebView.reload();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Hidden and destroyed before super.onDestroy so the WebView releases its resources while
		// the activity still exists.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.destroy();
		super.onDestroy();
	}
	
	@Override
	public String getCustomTitle() {
		return getResources().getString(ResourceProxy.getIdentifier(this, "string", "lenovouser_app_name"));
	}
}
