/*
 * Forwards page-side requests to the Payment activity. Most methods post numbered messages to
 * pay.mHandler or write fields on pay, such as progressmsg, urlFilter and query_url, which the web
 * client and the handler later read. The trade path checks connectivity, shows a progress dialog,
 * reads the result-query URL from the trade JSON and starts LsfTradeService.trade. Its observer
 * callback appends the encoded result to that URL, fetches it, and passes the response to
 * pay.returnPayResult. The result and close methods decide whether PaymentService hears an outcome
 * before the activity finishes.
 */
package com.lenovo.lsf.payment.inner;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.lsf.payment.ApkInstallReceiver;
import com.lenovo.lsf.payment.Payment;
import com.lenovo.lsf.payment.PaymentService;
import com.lenovo.lsf.payment.RechargeActivity;
import com.lenovo.lsf.payment.WebSubmitInterface;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.PayUtil;
import com.lenovo.lsf.trade.ITradeObserver;
import com.lenovo.lsf.trade.LsfTradeService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSubmitInterface extends WebSubmitInterface
{
	private static final String TAG = "PAY_SDK";
	/**
	 * Same object as the superclass's context, kept typed as Payment so its fields and handler can
	 * be reached directly.
	 */
	private Payment pay = null;
	
	public PaymentSubmitInterface(Handler mHandler, Payment mContext,WebView mWebView, Handler unionPayHandler) {
		super(mHandler, mContext, mWebView, "payment", unionPayHandler);
		pay = mContext;
	}

	
	public void setTitle(String title)
	{
		Log.i(TAG, "SubmitInterface.setTitle()");
		Log.i(TAG, "title = " + title);
		// Message 11 carries the title as its obj; the handler, not this call, applies it.
		this.pay.mHandler.obtainMessage(11, 0, 0, title).sendToTarget();
	}

	public void getLpsust()
	{
		Log.i(TAG, "SubmitInterface.getLpsust()");
		// Message 7 is requested only while pullLpsust is false, so calls made after the flag is
		// set do nothing.
		if (!this.pay.pullLpsust) {
			this.pay.mHandler.obtainMessage(7).sendToTarget();
		}
	}

	public void showLoading(String message)
	{
		Log.i(TAG, "SubmitInterface.showLoading()");
		Log.i(TAG, "message = " + message);
		// The text is stored on pay before posting, because message (1, 23) carries no payload;
		// hideLoading posts the matching (2, 23).
		this.pay.progressmsg = message;
		this.pay.mHandler.obtainMessage(1, 23, 0).sendToTarget();
	}

	public boolean changeWap(String flag)
	{
		Log.i(TAG, "SubmitInterface.changeWap()");
		Log.i(TAG, "flag = " + flag);
		// Pure check that is true only for exactly "wap" or "net", compared case-sensitively; null
		// gives false.
		return "wap".equals(flag) || "net".equals(flag);
	}

	public void beginToRecharge(String url)
	{
		Intent t_intent = new Intent(this.pay, RechargeActivity.class);
		t_intent.setData(Uri.parse(url));
		t_intent.setPackage(this.pay.getApplicationContext().getApplicationInfo().packageName);
		t_intent.putExtra("requestCode", 100);
		// Request code 100 is also put in the extras; RechargeSubmitInterface.closeWindow sets
		// RESULT_CODE_100 as the result that returns for this request.
		PaymentSubmitInterface.this.pay.startActivityForResult(t_intent, 100);
		// Posts (2, 9), the same message hideTransitionDialog sends, once the recharge screen has
		// been launched.
		this.pay.mHandler.obtainMessage(2, 9, 0).sendToTarget();
	}

	public void showTransitionDialog()
	{
		this.pay.mHandler.obtainMessage(1, 9, 0).sendToTarget();
	}

	public void hideTransitionDialog()
	{
		this.pay.mHandler.obtainMessage(2, 9, 0).sendToTarget();
	}

	public void openWebActivity(String str)
	{
		Log.i(TAG, "SubmitInterface.openWebActivity()");
		// Only logs the URL through parseLpsustInLog; no activity is opened.
		Log.i(TAG, "url = " + PayUtil.parseLpsustInLog(str));
	}

	public void hideLoading()
	{
		Log.i(TAG, "SubmitInterface.hideLoading()");
		this.pay.mHandler.obtainMessage(2, 23, 0).sendToTarget();
	}

	public boolean refresh()
	{
		Log.i(TAG, "SubmitInterface.refresh()");
		Log.i(TAG, "refresh url = " + PayUtil.parseLpsustInLog(this.pay.url));
		// pay.url is the last link recorded by PaymentWebviewClient.shouldOverrideUrlLoading. If
		// it or the WebView is null, nothing reloads, yet true is still returned.
		if ((this.pay.url != null) && (this.pay.mWebView != null)) {
			this.pay.mWebView.loadUrl(this.pay.url);
		}
		return true;
	}
	public boolean setURLFilter(String[] urls)
	{
		Log.i(TAG, "SubmitInterface.setURLFilter()");
		boolean res = false;

		// Null or empty input leaves the existing urlFilter unchanged and returns false.
		if ((urls != null) && (urls.length > 0)) {
			res = true;
			Log.i(TAG, "filters = " + Arrays.asList(urls));

			StringBuffer sb = new StringBuffer();

			for (String url : urls) {
				sb.append(url).append("|");
			}

			// Drops the trailing separator so the joined string is a regex alternation. For
			// example, {"a.*","b.*"} becomes "a.*|b.*", which PaymentWebviewClient tests against
			// whole URLs with String.matches.
			sb.deleteCharAt(sb.length() - 1);
			this.pay.urlFilter = sb.toString();
			Log.i(TAG, "urlFilter = " + this.pay.urlFilter);
		}

		return res;
	}
	
	public void setResult(String result)
	{
		Log.i(TAG, "SubmitInterface.setResult()");
		Log.i(TAG, "xmlString=" + result);
		// Passes mode 1 here, where setResult2 passes 2; only this variant also finishes the
		// activity.
		this.pay.resultMessage(result, 1);
		this.pay.finish();
	}

	public void setResult2(String result)
	{
		Log.i(TAG, "SubmitInterface.setResult2()");
		Log.i(TAG, "xmlString=" + result);
		this.pay.resultMessage(result, 2);
	}

	public void submit(String query, String passWord)
	{
		Log.i(TAG, "SubmitInterface.submit()");
		Log.i(TAG, "query = " + query);
		// The password is masked in the log, so only whether it is null shows.
		Log.i(TAG, "passWord = " + (passWord == null ? null : "******"));
		this.pay.pay(query, passWord);
	}

	public void trade(String package_name, String package_type, String trade_code, int partner_code, String trade_data)
	{
		Log.i(TAG, "payment trade start");
		// 网络状况检测
		ConnectivityManager cm = (ConnectivityManager) this.pay.getSystemService("connectivity");
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing connection only produces a toast; the method does not return, so the trade is
		// still attempted.
		if ((info == null) || (info.getState() != NetworkInfo.State.CONNECTED)) {
			Toast.makeText(this.pay, this.pay.getResources().getString(PaymentLink.NETWORK_BREAK_FAILURE()), Toast.LENGTH_LONG).show();
		}

		// watch apk install status [when jump to download apk, watch the apk
		// install action]
		ApkInstallReceiver.ISINSTALLNEWAPK = false;
		
		// 显示交易进度对话框
		this.pay.mHandler.obtainMessage(1, 7, 0).sendToTarget();

		try {
			JSONObject dataobj = new JSONObject(trade_data);
			// getString throws if queryPayResultUrl is absent, and the catch then leaves query_url
			// at whatever value it already held.
			this.pay.query_url = dataobj.getString("queryPayResultUrl");
			if (this.pay.query_url != null) {
				this.pay.query_url = URLDecoder.decode(this.pay.query_url);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// close trade service connection
		LsfTradeService.closeServiceConnection(this.pay);

		// Any earlier trade-service connection is closed first, and retry_conn is reset to 10
		// before each new trade.
		LsfTradeService.retry_conn = 10;
		
		// 发起交易请求
		LsfTradeService.trade(this.pay, package_name, package_type, trade_code, partner_code, trade_data, new ITradeObserver.Stub() {

			@Override
			public void tradeResult(String trade_type, String resultString) throws RemoteException {
				try {
					// Keeps the raw, unencoded result in the static Payment.unionPayRequestData.
					Payment.unionPayRequestData = resultString;
					PaymentSubmitInterface.this.pay.removeDialog(7);
					Log.i(TAG, "1------" + PayUtil.parseLpsustInLog(PaymentSubmitInterface.this.pay.query_url)
							+ "-----result:String" + resultString);
					// The result is URL-encoded as UTF-8 and appended; for example, "…?r=" with
					// result "a b" becomes "…?r=a+b". A null result leaves the URL as it was.
					if (resultString != null) {
						PaymentSubmitInterface.this.pay.query_url = PaymentSubmitInterface.this.pay.query_url
								+ URLEncoder.encode(resultString, "utf-8");
					}
					Log.i(TAG, "2------" + PayUtil.parseLpsustInLog(PaymentSubmitInterface.this.pay.query_url));
					// Fetches the extended query URL while showing the pay-result progress text. A
					// response goes to pay.returnPayResult, and an error posts message 3 with
					// "NETWORK_BREAK".
					PaymentSubmitInterface.this.pay.mWebClientMethod.executeHttpMethod(PaymentSubmitInterface.this.pay,
							PaymentSubmitInterface.this.pay.query_url, 2, null,
							PaymentSubmitInterface.this.pay.getString(PaymentLink.dlg_progress_pay_result()),
							new IHttpResponse() {

						@Override
						public void onError(String t) {
							Log.i(TAG, "payUnion NETWORK_BREAK");
							PaymentSubmitInterface.this.pay.mHandler.obtainMessage(3, "NETWORK_BREAK").sendToTarget();
						}

						@Override
						public void onResult(int resCode, String body) {
							PaymentSubmitInterface.this.pay.returnPayResult(resCode, body);
						}

					}, true);
				} catch (UnsupportedEncodingException e) {
					Log.i(TAG, "UnsupportedEncodingException---" + e.toString());
					// UTF-8 is always available in Java, but if encoding fails anyway it is
					// reported as NETWORK_BREAK.
					PaymentSubmitInterface.this.pay.mHandler.obtainMessage(3, "NETWORK_BREAK").sendToTarget();
				}
			}

		} , PaymentService.authenCB);
	}
	
	/**
	 * 关闭整个sdk
	 */
	public void close(){
		// Finishes without passing any result to PaymentService, unlike closeWindow.
		Log.i(TAG, "SubmitInterface.close()");
		this.pay.finish();
	}
	
	public void onMessage(String msg){
		Log.i(TAG, "SubmitInterface.onMessage()");
		Log.i(TAG, "message=" + msg);
		// Shows the page's text as a long toast.
		Toast.makeText(this.pay, msg, Toast.LENGTH_LONG).show();
	}

	public void closeWindow()
	{
		Log.i(TAG, "SubmitInterface.closeWindow()");
    	// PaymentService.onResult is called only when resultCode equals Payment.RESULT[0] or
    	// RESULT[3]; any other code, or null, finishes without reporting.
    	if(this.pay.resultCode != null)
    	{
    		if(this.pay.resultCode.equals(Payment.RESULT[0]))
    		{
    			PaymentService.onResult(this.pay.resultCode);
    		}
    		else if(this.pay.resultCode.equals(Payment.RESULT[3]))
    		{
    			PaymentService.onResult(this.pay.resultCode);
    		}
    	}
		this.pay.finish();
	}


}
