/*
 * Hosts a web page for account actions inside an activity: onCreate reads a URL from the launching
 * intent and loads it, also reading an account name and rid when Utility.isCalledByAPK holds. A
 * WebViewClient routes navigation: wtai phone links go to the dialer, and non-http schemes end the
 * activity with the URL as its result. The WebViewClient and a WebChromeClient share the
 * onReceivedError flag to switch between the page and an error layout. Pages call back through two
 * JavaScript bridge objects, whose authorization method parses the returned XML, reports the
 * outcome through OnAgree/OnDeny or the static callback, and then finishes.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.HttpParser;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.io.Reader;
import java.io.StringReader;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private String mAccountName;
	private String mRid;
	private static final String TAG = "WebViewActivity";
	static final String SCHEME_WTAI = "wtai://wp/";
	static final String SCHEME_WTAI_MC = "wtai://wp/mc;";
	static final String SCHEME_WTAI_SD = "wtai://wp/sd;";
	static final String SCHEME_WTAI_AP = "wtai://wp/ap;";
	/**
	 * Set in onReceivedError and cleared in onProgressChanged once progress passes 60, so a later
	 * reload can show the page again.
	 */
	private boolean onReceivedError=false;// 是否发生异常错误
	private WebView mWebView;
	private LinearLayout mProgressLayout;
	private ProgressBar mProgressBar;
	private LinearLayout mErrorLayout;
	private TextView mErrorRefresh;
	/**
	 * Static, so it must be set through setCallBack before the page reports an authorization
	 * result; it is used only when Utility.isCalledByAPK is false.
	 */
	private  static LenovoIDApi.OnAuthenListener callBack;
	// 重写WebViewClient()
    private WebViewClient webViewClient = new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
      	// A null url skips every branch and returns true, so nothing is loaded.
      	if (url != null) {
      		try {
      			if (url.startsWith(SCHEME_WTAI)) {
      				if (url.startsWith(SCHEME_WTAI_MC)) {
      					Intent intent = new Intent("android.intent.action.VIEW",
      							Uri.parse("tel:" + url.substring(SCHEME_WTAI_MC.length())));
      					startActivity(intent);
      					return true;
      				}
      				if (url.startsWith(SCHEME_WTAI_SD)) {
      					// Returning false leaves these links to the WebView's default handling.
      					return false;
      				}
      				if (url.startsWith(SCHEME_WTAI_AP)) {
      					return false;
      				}
      			}
      			// "https" also starts with "http" and passes this check; any other scheme ends the
      			// activity with the URL as the result data.
      			if (!url.startsWith("http")) {
          		    Intent i = new Intent();
                    i.setData(Uri.parse(url));
                    setResult(RESULT_OK, i);
                    finish();
                    return true;
      			}
      		} catch (Exception e) {}
      		// Web URLs, and URLs whose intent handling threw, are loaded in this same view;
      		// returning true tells the WebView the load is already handled.
      		view.loadUrl(url);
      	}
      	return true;
  	}

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
      	LogUtil.d(TAG, "HHHHHHHHHHH onPageStarted : " + url);
      	// After an error has been flagged, new page loads are stopped so the error layout stays in
      	// front.
      	if (onReceivedError) {
      		view.stopLoading();
      	} else {
      		mProgressLayout.setVisibility(View.VISIBLE);
      	}
      }

      @Override
      public void onPageFinished(WebView view, String url) {
      	LogUtil.d(TAG, "HHHHHHHHHHH onPageFinished : " + url);
      	if (mProgressLayout != null) {
	        mProgressLayout.setVisibility(View.GONE);
      	}
      	if (mWebView != null) {
        	mWebView.requestFocus();
      	}
      }

      @Override
      public void onReceivedError(WebView view, int errorCode,
      		String description, String failingUrl) {
      	LogUtil.d(TAG, "HHHHHH onReceivedError : errorCode = " + errorCode);
      	LogUtil.d(TAG, "HHHHHH onReceivedError : description = " + description);
      	LogUtil.d(TAG, "HHHHHH onReceivedError : failingUrl = " + failingUrl);
      	onReceivedError = true;
      	if (mErrorLayout != null) {
      		mErrorLayout.setVisibility(View.VISIBLE);
      	}
      	if (mWebView != null) {
      		mWebView.setVisibility(View.GONE);
      	}
      }
      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      	LogUtil.d(TAG, "HHHHHHHHHHH onReceivedSslError : " + error);
      	// Do not load pages whose certificate is invalid
      	handler.cancel();
      }
    };
	// 重写WebChromeClient()
    private WebChromeClient webChromeClient = new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
      	LogUtil.d(TAG, "HHHHHHHHHHH onProgressChanged : newProgress : " + newProgress);
      	mProgressBar.setProgress(newProgress);
    	// Visibility is decided only after progress passes 60. At 45 only the bar moves; at 61
    	// with the flag set, the error layout is shown and the flag is reset so the next reload
    	// can succeed.
    	if (newProgress > 60) {
    		LogUtil.d(TAG, "HHHHHHHHHHH onProgressChanged : onReceivedError = " + onReceivedError);
    		if (onReceivedError) {
    			onReceivedError = false;
    			mWebView.setVisibility(View.GONE);
    			mErrorLayout.setVisibility(View.VISIBLE);
    		} else {
    			mWebView.setVisibility(View.VISIBLE);
    			mErrorLayout.setVisibility(View.GONE);
    		}
    	}
      }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The layout and view ids are looked up by name through ResourceProxy rather than through
		// generated R constants.
		setContentView(ResourceProxy.getIdentifier(this, "layout", "webview"));
		initViews();
		
		String url = getIntent().getStringExtra("url");
		// Without these extras mAccountName stays null, and OnAgree falls back to
		// NormalSingleUserAuth for the account name.
		if (Utility.isCalledByAPK(mContext)) {
			mAccountName = getIntent().getStringExtra("current_account");
			mRid = getIntent().getStringExtra("rid");
		}
		mWebView.loadUrl(url);
	}

	/**
	 * Must run before loadUrl in onCreate, because both clients use these view fields.
	 */
	private void initViews() {
		mProgressLayout = (LinearLayout) findViewById(ResourceProxy.getIdentifier(this, "id", "progressBar_layout"));
		mErrorLayout = (LinearLayout) findViewById(ResourceProxy.getIdentifier(this, "id", "error_layout"));
		mProgressBar = (ProgressBar) findViewById(ResourceProxy.getIdentifier(this, "id", "progressBar"));
		mErrorRefresh = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id", "error_refresh"));
		mErrorRefresh.setOnClickListener(this);
		mWebView = (WebView) findViewById(ResourceProxy.getIdentifier(this, "id", "webview"));
		mWebView.setWebViewClient(webViewClient);
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
	      // The same finishing methods are exposed under two JavaScript names; only the second
	      // object adds clearHistory and the authorization callback.
	      mWebView.addJavascriptInterface(new JsProcessClass(), "JsMethodForAndroid");
	      mWebView.addJavascriptInterface(new LenovoID(), "LenovoID");
	}
	
	
	public static  void setCallBack(LenovoIDApi.OnAuthenListener callback){
		callBack=callback;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(1, Menu.FIRST, Menu.NONE, ResourceProxy.getIdentifier(this, "string", "webview_refresh"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only one menu item is added, so any selection reloads the page.
		mWebView.reload();
		return super.onOptionsItemSelected(item);
	}

	private void OnAgree(String token){
		LogUtil.i(TAG, "OnAgree in  WebViewActivity" );
        Intent intent = getIntent();
        LogUtil.i(TAG, "OnAgreeSt received");
        Time now = new Time();
        now.setToNow();
        // The token is colon-separated. For "a:b:c:d", a becomes the auth token, b is stored with
        // the current time in seconds, and c and d are also stored because there are four parts;
        // "a:b" stores only a and b.
        String[] value = token.split(":");
      
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, value[0]);
        intent.putExtra("okbSSO", "okbSSO");
        // The launching intent is reused, and its extras become both the authenticator result and
        // the activity result.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);

		String accountName;
        if (mAccountName == null) {
			accountName = NormalSingleUserAuth.getUserName(mContext);
		} else {
			accountName = mAccountName;
		}
        DataCache.getInstance().setAuthToken(mContext, accountName, mRid, value[0], 
        		value[1], String.valueOf(now.toMillis(false) / 1000));
        if (value.length == 4) {
        	DataCache.getInstance().setUserData(mContext, "TgtData", value[2], accountName);
        	DataCache.getInstance().setUserData(mContext, "TgtDatattl", value[3], accountName);
        	DataCache.getInstance().setUserData(mContext, "TgtDatatime",
					String.valueOf(now.toMillis(false) / 1000), accountName);
        }
	}

	
	private void OnDeny(String Stcode){
		LogUtil.i(TAG, "OnDeny in  WebViewActivity--code："+Stcode );
        Intent intent = getIntent();

        // Removes any auth token so that the canceled result carries only the error code and the
        // message.
        intent.removeExtra(AccountManager.KEY_AUTHTOKEN);
        intent.putExtra("errorCode", Stcode);
        String mErrorString = getResources().getString(ResourceProxy.getIdentifier(this, "string", "psauthen_error9"));
        intent.putExtra("errorMessage", mErrorString);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_CANCELED, intent);
	}
	
	@Override
	public void onBackPressed() {
        // Finishes at once instead of stepping back through the WebView history.
        finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The only click listener is on the refresh text of the error layout, so this reloads the
		// page after a failure.
		if (id == ResourceProxy.getIdentifier(this, "id", "error_refresh")) {
			mWebView.reload();
		}
	}
	
	/**
	 * Methods callable from page JavaScript under the name JsMethodForAndroid; each one ends the
	 * activity, and two of them first show the passed text as a toast.
	 */
	private class JsProcessClass {  
		  
        @JavascriptInterface  
        public void finishActivity() { 
            finish();        
        }  


		@JavascriptInterface
        public void finishChangeUn(String username) {
        	LogUtil.d(TAG, "HHHHHHHHHHH finishChangeUn: username===" + username);
        	Toast.makeText(WebViewActivity.this, username, Toast.LENGTH_LONG).show();
            finish();
        }

		@JavascriptInterface
        public void finishChangePwd(String password) {
        	LogUtil.d(TAG, "HHHHHHHHHHH finishChangePwd");
        	Toast.makeText(WebViewActivity.this, password, Toast.LENGTH_LONG).show();
            finish();
        }

		@JavascriptInterface
		public void finishAndRefreshTgt() {
			finish();
		}

    }

    private class LenovoID {
    	@JavascriptInterface
        public void finishActivity() {
            finish();
        }
		@JavascriptInterface
        public void finishChangeUn(String username) {
        	LogUtil.d(TAG, "HHHHHHHHHHH finishChangeUn: username===" + username);
        	Toast.makeText(WebViewActivity.this, username, Toast.LENGTH_LONG).show();
            finish();
        }

		@JavascriptInterface
        public void finishChangePwd(String password) {
        	LogUtil.d(TAG, "HHHHHHHHHHH finishChangePwd");
        	Toast.makeText(WebViewActivity.this, password, Toast.LENGTH_LONG).show();
            finish();
        }

		@JavascriptInterface
		public void finishAndRefreshTgt() {
			finish();
		}

		@JavascriptInterface
		public void clearHistory() {
			LogUtil.i(TAG, "clearHistory");
			// Bridge methods are not invoked on the UI thread, so the WebView call is posted to
			// it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.clearHistory();
				}
			});
		}

        @JavascriptInterface
        public void getUSTbyUserAuthorize(String teg, String xml) {
        	Reader xmlr = new StringReader(xml);
            // A teg of "1" (case-insensitive) means the XML carries the ST data; any other value
            // makes it parse an error code instead.
            if ("1".equalsIgnoreCase(teg)) {
                String st = HttpParser.parseSTData(xmlr);
                if (Utility.isCalledByAPK(mContext)) {
                	OnAgree(st);
                } else {
                	callBack.onFinished(true, st);
				}
                // The activity finishes in both branches, after the result has been recorded or
                // delivered.
                WebViewActivity.this.finish();
            } else {
				String code = HttpParser.parseError(xmlr);
				if (Utility.isCalledByAPK(mContext)) {
					OnDeny(code);
                } else {
                	callBack.onFinished(false, code);
    				LogUtil.i(TAG, "permissionRes:" + code);
                }
				WebViewActivity.this.finish();
            }
        }
    }

	@Override
	public String getCustomTitle() {
		return getResources().getString(ResourceProxy.getIdentifier(this, "string", "lenovouser_app_name"));
	}
}
