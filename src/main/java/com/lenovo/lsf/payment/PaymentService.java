/*
 * Bound service through which client apps start a payment, a recharge or a balance query. onBind
 * hands out the IPayService stub only when the bind action equals this class's full name. pay and
 * recharge launch the Payment or RechargeActivity screen with the request placed in the intent.
 * queryBalance runs an HTTP request on a worker thread and reports back through the caller's
 * ILepayRPCObserver. Each request stores its observer and auth callback in static fields, so the
 * most recent caller is the one that onResult or onRechargeFinish later reaches.
 */
package com.lenovo.lsf.payment;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.lenovo.lsf.pay.IPayObserver;
import com.lenovo.lsf.payment.inner.IHttpResponse;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.NewPsServerInfo;

import org.json.JSONObject;

public class PaymentService extends Service {
	private static final String TAG = "PAY_SDK";
	
	/**
	 * Holds either an IPayObserver (pay) or an ILepayRPCObserver (recharge, balance); the static
	 * notify methods check its type before casting.
	 */
	private static Object mObserver;
	public static IAuthenCallback authenCB;

	private IPayService.Stub payService = new IPayService.Stub() {
		/**
		 * 
		 * pay 支付请求
		 * 
		 * @param queryString
		 *            支付参数，由服务方商定
		 * @param observer
		 *            支付回调接口
		 */
		public void pay(String queryString, IPayObserver observer, IAuthenCallback authenCB)
				throws RemoteException {
			// The version lookup is only logged; any failure there is swallowed so the request
			// still proceeds.
			try{
				Log.i(TAG,"pay jar_version:"+getString(PaymentLink.lepay_static_version()));
			}catch(Exception e){
				Log.e(TAG, "pay jar_version error", e); 
			} 
			payTask(queryString, observer, authenCB);
		}
		
		/**充值**/
		public void recharge(String key, String queryString, ILepayRPCObserver observer, IAuthenCallback authenCB)
				throws RemoteException {
			try{
				Log.i(TAG,"recharge jar_version:"+getString(PaymentLink.lepay_static_version()));
			}catch(Exception e){
				Log.e(TAG, "recharge jar_version error", e); 
			}
			rechargeTask(queryString, observer, authenCB);
		}
		
		/**余额查询**/
		public void queryBalance(String key, String queryString, ILepayRPCObserver observer, IAuthenCallback authenCB)
				throws RemoteException {
			try {
				Log.i(TAG,"queryBalance jar_version:"+getString(PaymentLink.lepay_static_version()));
			}catch(Exception e){
				Log.e(TAG, "queryBalance jar_version error", e); 
			} 
			getBalanceTask(queryString, observer, authenCB);
		}
	};

	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind:" + intent.getAction());
		String action = intent.getAction();

		// Any other action, including null, yields a null binder, so a client must bind using this
		// class's name as the action.
		if (PaymentService.class.getName().equals(action)) {
            return payService;
        } else {
            return null;
        }
	}

	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "paymentService onUnbind");
		return super.onUnbind(intent);
	}

	private String getBaseUrl(){
		return NewPsServerInfo.queryServerUrl(this, "pay");
	}
	
	private void rechargeTask(String queryString, ILepayRPCObserver observer, IAuthenCallback authenCB) {
		mObserver = observer;
		this.authenCB = authenCB;
		Intent intent = new Intent(this, RechargeActivity.class);	
		// The query string follows lepay/charge? and gets a fixed lpg_v parameter appended; for
		// example, a=1 becomes base + lepay/charge?a=1&lpg_v=4.0.0.1.
		String url = getBaseUrl()+"lepay/charge?"+queryString+"&lpg_v=4.0.0.1";
		intent.setData(Uri.parse(url));
		// setPackage keeps the intent inside this app, and NEW_TASK is needed to start an activity
		// from a Service context.
		intent.setPackage(getApplicationContext().getApplicationInfo().packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private void getBalanceTask(final String queryString, final ILepayRPCObserver observer, final IAuthenCallback authenCB) {		
		Log.i(TAG, "getBalanceTask start");  
		mObserver = observer;
		this.authenCB = authenCB;		
		//请求网络
		new Thread() {
			public void run() {
				try {
	    			String lpsust = authenCB.getUstData("pay.lps.lenovo.com", false);
	    			// A token counts as absent when it is null, blank or the text "null" in any
	    			// case; for example, " NULL " trims and lowercases to "null". In that case the
	    			// observer gets code 2 with status F and no request is sent. If getUstData
	    			// throws, the error is only logged and the query goes ahead.
	    			if (lpsust == null || lpsust.trim().equals("") || lpsust.trim().toLowerCase().equals("null")) {
	    				Log.e(TAG, "lpsust is null");
	    				JSONObject object = new JSONObject();
	        			object.put("status", "F");
	        			object.put("res_code", "lpsust is null");
	    				observer.getResult("2", object.toString());
	    				return;
	    			}
    			} catch (Exception e1) {
    				Log.e(TAG, "", e1);
    			}
				
				String url = getBaseUrl()+"lepay/queryBalance?"+queryString;
				WebClientMethod mWebClientMethod = new WebClientMethod(PaymentService.this, mHandler, "getBalance");
				// Balance results use code "2" on both the error and success paths; on success the
				// raw response body is forwarded unchanged.
				mWebClientMethod.executeHttpMethod(
						PaymentService.this,
						url, 
						2, null,
						getString(PaymentLink.dlg_progress_pay_result()),
						new IHttpResponse() {

							@Override
							public void onError(String t) {
								Log.i(TAG, "payUnion NETWORK_BREAK:"+t);
								try {
									JSONObject object = new JSONObject();
									object.put("status", "F");
									object.put("res_code", t);
									observer.getResult("2", object.toString());
								} catch (Exception e) {
									Log.e(TAG, "getBalanceTask onError", e);
								}
							}

							@Override
							public void onResult(int resCode, String str) {
								Log.i(TAG, "getBalanceTask onresult");
								// This checks the static mObserver rather than the captured
								// observer, so whichever request stored its observer last receives
								// this result.
								if(mObserver instanceof ILepayRPCObserver){
							      	try {
							      		Log.i(TAG, "getBalanceTask callback");
							      		((ILepayRPCObserver)mObserver).getResult("2", str);//查询余额
							      	}catch (RemoteException e) {
							      		Log.e(TAG, "getBalanceTask", e); 
							      	}
							    }
							}
							
						}, true);
			};
		}.start();
		
	}
	
	
	/**
	 * Synchronized on the service instance, so concurrent pay calls store their observer and auth
	 * callback one at a time; BASE_URL passes the resolved server address to the Payment screen.
	 */
	synchronized void payTask(String queryString, Object observer, IAuthenCallback authenCB) {	
		mObserver = observer;
		this.authenCB = authenCB;
		Intent intent = new Intent(this, Payment.class);
		intent.setPackage(getApplicationContext().getApplicationInfo().packageName);
		intent.putExtra("pay", queryString);//pay string
		intent.putExtra("BASE_URL", getBaseUrl());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(intent);
	}

	/**
	 * Delivers a pay result to the stored observer on a new thread, so the caller does not wait on
	 * the remote call. A null result is sent as an empty string, and an observer that is not an
	 * IPayObserver is only logged.
	 */
	public static synchronized void onResult(final String result) {
		Log.i(TAG, "PaymentService onResult("+result);
		
		//callback observer if existed
	    if (mObserver != null) {
	    	//new thread to callback
	    	new Thread(){
	    		public void run(){
	    			try{					
				      	if(mObserver instanceof IPayObserver){
				      		Log.i(TAG, "com.lenovo.leos.pay.IPayObserver");
				      		IPayObserver observer = (IPayObserver) mObserver;
				      		observer.payResult(result == null ? "" : result);
					    }else {
					      	Log.e(TAG, "class [" + mObserver.getClass().getName() + "] not supported!");
					    }
				    }catch (Exception e) {
				      	Log.e(TAG, "Exception on callback observer.payResult(...", e); 
				    }					
	    		}
	    	}.start();
	    }else {
	      	Log.e(TAG, "No observer specified for callback payResult(" + result);
	    }
		
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "paymentservice onDestroy");
        
        // Asks ActivityManager to restart this app's package as the service goes away; any
        // exception is logged at debug level and destruction continues.
        try{
        	ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        }catch(Exception e){
        	Log.d(TAG, null, e);
        }
		
		super.onDestroy();
	}
	
	/**
	 * Reports recharge completion as code "1" with an empty body, only when the stored observer is
	 * an ILepayRPCObserver; the call runs on the caller's thread.
	 */
	public static void onRechargeFinish(){
		Log.i(TAG, "onRechargeFinish");
		if(mObserver != null && mObserver instanceof ILepayRPCObserver){
			try {
	      		Log.i(TAG, "onRechargeFinish getResult");
	      		((ILepayRPCObserver)mObserver).getResult("1", "");//充值完成
	      	}catch (RemoteException e) {
	      		Log.e(TAG, "getBalanceTask", e); 
	      	}
	    }
	}
	
	/**
	 * Passed to WebClientMethod for the balance query; it only logs message codes, tagging 10 as a
	 * 401 failure.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Log.i(TAG, "mHandler:" + msg.what);
			switch (msg.what) {			
			case 10:
                Log.i(TAG, "PAY_FAILURE_401");
                break;
			default:
				break;
			}

		}
	};

}
