/*
 * Handles page requests for the recharge screen inside RechargeActivity. The loading calls post
 * paired handler messages and keep the static RechargeActivity.mProgressMsg up to date. The close
 * calls finish the activity, and closeWindow first sets RESULT_CODE_100. trade mirrors the payment
 * flow: it reads the result-query URL from the trade JSON into the static
 * RechargeActivity.query_url and starts LsfTradeService.trade. On the callback it appends the
 * encoded result and loads that URL in the recharge WebView rather than fetching it in the
 * background.
 */
package com.lenovo.lsf.payment.inner;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.RemoteException;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.lsf.payment.ApkInstallReceiver;
import com.lenovo.lsf.payment.PaymentService;
import com.lenovo.lsf.payment.RechargeActivity;
import com.lenovo.lsf.payment.WebSubmitInterface;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.trade.ITradeObserver;
import com.lenovo.lsf.trade.LsfTradeService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeSubmitInterface extends WebSubmitInterface {

	private static final String TAG = "PAY_SDK";
	private RechargeActivity rechargeActivity = null;

	public RechargeSubmitInterface(Handler mHandler, RechargeActivity mContext,
			WebView mWebView, Handler unionPayHandler) {
		super(mHandler, mContext, mWebView, "recharge", unionPayHandler);
		rechargeActivity = mContext;
	}

	public void closeWindow() {
		// This is the result delivered back for request code 100 from
		// PaymentSubmitInterface.beginToRecharge.
		rechargeActivity.setResult(RechargeActivity.RESULT_CODE_100);
		rechargeActivity.finish();
	}

	/**
	 * Both arguments are ignored; it only finishes, without setting a result.
	 */
	public void closeRechargeWindow(String url, String message) {
		rechargeActivity.finish();
	}

	public void trade(String package_name, String package_type, String trade_code,
			int partner_code, String trade_data) {
		Log.i(TAG, "trade start package_name:"+package_name+",package_type:"+package_type+",trade_code:"+trade_code+",partner_code:"+partner_code+",trade_data:"+trade_data);
		
		// 网络状况检测
		ConnectivityManager cm = (ConnectivityManager) this.rechargeActivity.getSystemService("connectivity");

		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing connection only produces a toast; the trade still proceeds.
		if ((info == null) || (info.getState() != NetworkInfo.State.CONNECTED)) {
			Toast.makeText(this.rechargeActivity, this.rechargeActivity.getResources().getString(PaymentLink.NETWORK_BREAK_FAILURE()), Toast.LENGTH_LONG).show();
		}

		ApkInstallReceiver.ISINSTALLNEWAPK = false;
		// Dialog 8 is shown here and removed in the callback through removeDialog(8).
		rechargeActivity.mHandler.obtainMessage(1, 8, 0).sendToTarget();

		JSONObject dataobj = null;
		try {
			dataobj = new JSONObject(trade_data);
			// query_url is static, so all RechargeActivity instances share it. If the key is
			// missing, the JSON exception leaves the previous value in place.
			RechargeActivity.query_url = dataobj.getString("queryPayResultUrl");
			if (RechargeActivity.query_url != null) {
				RechargeActivity.query_url = URLDecoder
						.decode(RechargeActivity.query_url);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// close trade service connection
		LsfTradeService
				.closeServiceConnection(this.rechargeActivity);

		LsfTradeService.retry_conn = 10;
		LsfTradeService.trade(this.rechargeActivity, package_name,
				package_type, trade_code, partner_code, trade_data,
				new ITradeObserver.Stub() {

					@Override
				public void tradeResult(String trade_type,String resultString) throws RemoteException {
						// The result is UTF-8 encoded and appended; for example, "a b" adds "a+b".
						// A null result or an encoding failure leaves query_url unchanged.
						if (resultString != null) {
							try {
								resultString = URLEncoder.encode(
										resultString, "utf-8");
								RechargeActivity.query_url += resultString;
							} catch (UnsupportedEncodingException e) {
							}
						}

						rechargeActivity
								.removeDialog(8);

						ConnectivityManager cm = (ConnectivityManager) rechargeActivity
								.getSystemService("connectivity");
						NetworkInfo info = cm.getActiveNetworkInfo();
						// Connectivity is checked again when the callback runs; the result URL is
						// loaded only when connected, after the transition message is set.
						if (info == null
								|| info.getState() != NetworkInfo.State.CONNECTED) {
							Toast.makeText(
									rechargeActivity,
									rechargeActivity
											.getResources()
											.getString(
													PaymentLink.RECHARGE_NETWORK_BREAK()),
									Toast.LENGTH_LONG).show();
						} else {
							rechargeActivity.mShowTransitionMsg = rechargeActivity
									.getString(PaymentLink
											.dlg_progress_recharge_result());
							rechargeActivity.mWebView
									.loadUrl(RechargeActivity.query_url);
						}
					}
				} , PaymentService.authenCB);
	}

	public void showLoading(String mProgressMsg) {
		Log.i(TAG, "SubmitInterface.showLoading()" + "message = " + mProgressMsg);

		// 将自定义内申传递
		if (mProgressMsg != null && !mProgressMsg.trim().equals(""))
			RechargeActivity.mProgressMsg = mProgressMsg;

		// A null or blank message keeps the previous text. This (1, 9) post shows it, and
		// hideLoading's (2, 9) pairs with it.
		rechargeActivity.mHandler.obtainMessage(1, 9, 0).sendToTarget();
	}

	public void hideLoading() {
		Log.i(TAG, "SubmitInterface.hideLoading()");
		rechargeActivity.mHandler.obtainMessage(2, 9, 0).sendToTarget();
		// Resets to the default text so a custom message does not carry over to the next
		// showLoading.
		RechargeActivity.mProgressMsg = rechargeActivity.getString(PaymentLink.dlg_progress_default());
	}
}
