/*
 * Handles WebView events for the Payment activity. Load failures and HTTP auth challenges become
 * messages on payment.mHandler, SSL errors cancel the load, and each finished page resets the
 * title. shouldOverrideUrlLoading records every navigated URL in payment.url, then either loads it
 * in the same WebView or hands it to an outside app. It decides with payment.urlFilter when
 * PaymentSubmitInterface has set one, and otherwise with a list of page names plus the lazily
 * fetched Payment.BASE_URL.
 */
package com.lenovo.lsf.payment.inner;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lenovo.lsf.payment.Payment;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.PayUtil;

public class PaymentWebviewClient extends WebViewClient
{
	private static final String TAG = "PAY_SDK";
	private Payment payment;


	public PaymentWebviewClient()
	{
	}

	public PaymentWebviewClient(Payment parent)
	{
		this.payment = parent;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
		String description, String failingUrl)
	{
		ConnectivityManager cm = (ConnectivityManager) this.payment.getSystemService("connectivity");
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With some network present, the failure is posted as message 3 "NETWORK_BREAK"; with
		// none, only a toast is shown.
		if (info != null) {
			Log.i(TAG, info.toString());
			Log.i(TAG, "WebView.onReceivedError()====errorCode===>" + 
					errorCode + "====description=====" + 
					description + "=====failingUrl====" + failingUrl);
			this.payment.mHandler.obtainMessage(3, "NETWORK_BREAK").sendToTarget();

		} else {
			Toast.makeText(this.payment, this.payment.getResources().getString(PaymentLink.NETWORK_BREAK_FAILURE()), Toast.LENGTH_LONG).show();
			Log.i(TAG, "NetWorkInfo is null");

		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
	{
		// The default WebViewClient behaviour cancels the auth request; alertMessage is then set
		// before the failure is posted as message 5 "PAY_FAILED".
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
		Log.d(TAG, "receive server reponse 401 !!!");
		Log.i(TAG, "401:" + PayUtil.parseLpsustInLog(this.payment.mWebView.getUrl()));
		Payment.alertMessage = this.payment.getResources().getString(PaymentLink.NO_ACCOUNT_INFO());
		this.payment.mHandler.obtainMessage(5, "PAY_FAILED").sendToTarget();
	}

	@Override
	public void onLoadResource(WebView view, String url)
	{
		Log.i(TAG, "onLoadResource url:" + url);
		super.onLoadResource(view, url);
	}

	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		// Resets the activity title after every page load.
		this.payment.setTitle(PaymentLink.payment_app_name());
	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler,
		SslError error)
	{
		// Cancelling aborts any load whose certificate fails validation, so no page with an SSL
		// error is shown.
		handler.cancel();
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean isOverride = false;
		
		ConnectivityManager cm = (ConnectivityManager) this.payment.getSystemService("connectivity");
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Without a connected network, the load is stopped and false is returned; with one, the
		// method always returns true after handling the URL itself.
		if ((info != null) && (info.getState() == NetworkInfo.State.CONNECTED)) {
			Log.i(TAG, "shouldOverrideUrlLoading---url:" + PayUtil.parseLpsustInLog(url));
			// Stored so that PaymentSubmitInterface.refresh can reload the latest link.
			this.payment.url = url;
			if (url.startsWith("mailto:")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.SENDTO");
				intent.setData(Uri.parse(url));
				try {
					this.payment.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.d(TAG, "mail to exception", e);
				}
				// The activity finishes even when no mail app was found.
				this.payment.finish();
				return true;
			}

			String temp = null;

			int offset = url.indexOf("?");

			if (offset > 0) {
				temp = url.substring(0, offset);

				int i = temp.lastIndexOf("/");

				// lastIndexOf returns -1 when there is no slash, so the whole prefix is kept.
				if (i + 1 > 0) {
					temp = temp.substring(i + 1);
				}
			}

			Log.i(TAG, "temp = " + temp);
			Log.i(TAG, "urlFilter = " + this.payment.urlFilter);

			if (this.payment.urlFilter != null) {
				// A set filter replaces the name list. URLs that do not match it as a whole, or
				// any URL while the WebView is null, go to an external ACTION_VIEW handler.
				if ((!url.matches(this.payment.urlFilter)) || (this.payment.mWebView == null)) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					this.payment.startActivity(intent);
				} else {
					Log.i(TAG, "~!loadUrl=" + PayUtil.parseLpsustInLog(url));
					this.payment.mWebView.loadUrl(url);
				}
			} else {
				if (temp != null) {
					isOverride = temp.matches("wm_trustpay_manage.cgi|stdSignAgreement.htm|payMode.do|gateway.do|acceptOrder.do|exterfaceAssign.htm|returnUrl.htm|receiveBindNotify.do|mobilegateway|payment|accountmanager|alipaySignManage|tenpaySignManage|gateway.do|lepayorder|wm_static_page.cgi|wm_trustpay_modify.cgi");
				}
				// BASE_URL is static and fetched once; later calls reuse it.
				if (Payment.BASE_URL == null) {
					Log.i(TAG, "shouldOverrideUrlLoading");
					Payment.BASE_URL = this.payment.getBaseUrl("URL_PAY_MODE");
				}
				// Loads in-app when the URL starts with BASE_URL or its segment matched the list;
				// otherwise an external app opens it.
				if (url.startsWith(Payment.BASE_URL) | isOverride) {
					Log.i(TAG, "loadUrl****=" + PayUtil.parseLpsustInLog(url));
					if (this.payment.mWebView != null)
						this.payment.mWebView.loadUrl(url);
				} else {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					this.payment.startActivity(intent);
				}

			}
			isOverride = true;

		} else {
			Log.i(TAG, "shouldOverrideUrlLoading NetWorkInfo is null");
			Toast.makeText(this.payment, this.payment.getResources().getString(PaymentLink.NETWORK_BREAK_FAILURE()), Toast.LENGTH_LONG).show();
			view.stopLoading();
		}
		return isOverride;
	}

}
