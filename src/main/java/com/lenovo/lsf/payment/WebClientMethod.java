/*
 * Runs one HTTP request on a worker thread and reports the outcome to an IHttpResponse listener,
 * and copies device cookies into the WebView CookieManager for the page's base URL. Both methods
 * branch on mpaytype: "payment" sends progress text, alert text and handler messages to the
 * Payment statics, and any other value sends them to RechargeActivity. executeHttpMethod posts a
 * dialog-open message before the thread starts and a matching close message from its finally
 * block. setCookie needs PaymentService.authenCB to be set; without it, the flow ends.
 */
package com.lenovo.lsf.payment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.webkit.CookieManager;

import com.lenovo.lsf.payment.inner.IHttpResponse;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.model.PayString;
import com.lenovo.lsf.payment.util.GetMobileInfo;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.NetworkHandler;
import com.lenovo.lsf.payment.util.PayUtil;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebClientMethod implements PayString{
	Context mContext;
	private String TAG = "PAY_SDK";
	Handler mHandler;
	/**
	 * Compared with "payment" in both methods; any other non-null value takes the RechargeActivity
	 * branch, and null makes every equals call throw NullPointerException.
	 */
	String mpaytype;
	public WebClientMethod mWebClientMethod;
	
	public WebClientMethod(Context context,Handler handler,String paytype)
	{
		mHandler = handler;
		mpaytype = paytype;
		mContext = context;
		Log.i(TAG, "mpaytype=========:" + mpaytype);
	}
	/**
	 * Returns at once; onResult or onError later runs on the new thread, not the caller's. A type
	 * other than 1 or 2 leaves request null, so addHeader throws NullPointerException, which is
	 * caught and passed to onError as its toString text.
	 */
	public void executeHttpMethod(final Context context, final String uri,
	        final int type, final HttpEntity entity,	String progressMsg,final IHttpResponse lis, final boolean showDialog) {
		Log.i(TAG,"WebClientMethod executeHttpMethod mpaytype:" + mpaytype);
		// Caller text wins; otherwise the default string resource is stored. Either way it lands
		// in a static field shared by every instance.
		if (null != progressMsg) {
			if (mpaytype.equals("payment"))
			{
				Payment.mProgressMsg = progressMsg;
				
			}else
			{
				RechargeActivity.mProgressMsg = progressMsg;
			}
        } else {
            if (mpaytype.equals("payment"))
			{
            	Payment.mProgressMsg = mContext.getString(PaymentLink.dlg_progress_default());
			}else
			{
				RechargeActivity.mProgressMsg = mContext.getString(PaymentLink.dlg_progress_default());
			}
        }

        if (mpaytype.equals("payment"))
		{
        	
		}
        // Balanced by message 2 (arg 9) in the finally block, which also runs on the 401 return
        // and on exceptions, so an opened dialog is always closed.
        if (showDialog) {
            mHandler.obtainMessage(1, 9, 0).sendToTarget();
        }
        
        Thread t = new Thread() {
            @Override
            public void run() {
                String stUri = uri;
                HttpUriRequest request = null;
                // 1 = POST, 2 = GET
                switch (type) {
                    case 1:
                        request = new HttpPost(stUri);
                        break;
                    case 2:
                        request = new HttpGet(stUri);
                        break;
                }
                
                // An entity is attached only to POST; for GET it is ignored.
                if (null != entity && request instanceof HttpPost) {
                    ((HttpPost)request).setEntity(entity);
                }
                
                DefaultHttpClient client = NetworkHandler.getHttpClient(context, null);
                int resCode = -1;
                String resBody = null;
                boolean hasError = false;
                String err = null;
                try {
                	GetMobileInfo getMobileInfo = new GetMobileInfo(context);
					
                    // Device details are sent as one Cookie header, with entries joined by "; ".
                    request.addHeader("Cookie", getMobileInfo.getMobileInfo("; "));

                    
                    Uri turi = Uri.parse(stUri);
                    Log.i(TAG,"executeHttpMethod.url=" + PayUtil.parseLpsustInLog(stUri));
                    
                    String scheme = turi.getScheme();
					int port = 80;
					if ("https".equalsIgnoreCase(scheme))
						port = 443;
					HttpHost host = new HttpHost(turi.getHost(), port, turi.getScheme());
					Log.i(TAG,"~~~~~~~~~~~~~host: "+ turi.getHost());
					Log.i(TAG,"~~~~~~~~~~~scheme: "+ scheme);
					HttpResponse response = client.execute(host,(HttpRequest)request);
					Log.i(TAG,"====================================");
                    resCode = response.getStatusLine().getStatusCode();

                    // The body is read in full here, before the finally block shuts down the
                    // connection manager.
                    resBody = EntityUtils.toString(response.getEntity());
                    Log.i(TAG,"executeHttpMethod.resCode=" + resCode);
                    Log.i(TAG,"executeHttpMethod.resBody=" + resBody);
                    
                    // unauthorised: report the missing account and stop without notifying the listener
                    if(resCode == 401){
                    	String countinfo = mContext.getResources().getString(PaymentLink.NO_ACCOUNT_INFO());
            			if (mpaytype.equals("payment"))
            			{
            				Payment.alertMessage = countinfo;
            				mHandler.obtainMessage(5, "PAY_FAILED").sendToTarget();
            			}else
            			{
            				RechargeActivity.alertMessage = countinfo;
            				mHandler.obtainMessage(10).sendToTarget();
            			}
            			
                    	// Returning inside try still runs finally, so the dialog closes and the
                    	// client shuts down, but hasError stays false and the listener code below
                    	// is never reached.
                    	return;
                    }
                    
                    if (mpaytype.equals("payment"))
        			{
        			}else
        			{
        				
        			}
                }catch (Exception e) {
                	hasError = true;
                	if (mpaytype.equals("payment"))
        			{
        			}else
        			{
        				
        			}
					// A timeout becomes a localized message; any other exception is reported by
					// its toString.
					if (e instanceof SocketTimeoutException) {
                    	err = context.getString(PaymentLink.err_connection_timeout()); 
					} else {
						err = e.toString();
					}
				}finally {
					
					if (mpaytype.equals("payment"))
        			{
        			}else
        			{
        				
        			}
					
            		if (showDialog)
            			mHandler.obtainMessage(2, 9, 0).sendToTarget();
					
                    // Each call shuts down its client, so every request gets a new client from
                    // NetworkHandler.
                    if (null != client) {
                        client.getConnectionManager().shutdown();
                    }
                }
                
                // Any status other than 401, including 4xx and 5xx, goes to onResult with its
                // body; a null listener simply drops the outcome.
                if (hasError) {
                    if (null != lis)
                        lis.onError(err);
                } else {
                    if (null != lis)
                        lis.onResult(resCode, resBody);
                }
            }
        };
        
        t.start();
    }
	
	/**
	 * Fetches the user token from PaymentService.authenCB for "pay.lps.lenovo.com", sets each
	 * device-info cookie on BASE_URL, then posts what to callback with the object array
	 * {callbackObj, lpsust}.
	 */
	public void setCookie(final Handler callback, final int what, final Object callbackObj, GetMobileInfo mGetMobileInfo)
	{
		Log.i(TAG,"Javascript invoke rechargeActivity freshCookie mpaytype:"+mpaytype);
		
		try {

			// Without authenCB the payment path reports the low-memory message with PAY_FAILED,
			// and the other path finishes the Activity; neither sets cookies nor calls back.
			if(PaymentService.authenCB == null)
			{
				Log.i(TAG,"PaymentService.authenCB is nulll=========================>");
				if("payment".equals(mpaytype))
				{
					Log.i(TAG,"mpaytype:"+mpaytype);
					Payment.alertMessage = mContext.getResources().getString(PaymentLink.low_memory_finish());
					mHandler.obtainMessage(5, "PAY_FAILED").sendToTarget();
				}else
				{
					Log.i(TAG,"mpaytype:"+mpaytype);
					if (mContext instanceof Activity)
						((Activity)mContext).finish();	
				}
				return;
			}
			// This remote call can throw RemoteException, which is handled by the outer catch.
			final String lpsust = PaymentService.authenCB.getUstData("pay.lps.lenovo.com",false);
			final String BASE_URL;
			Log.i(TAG,"lpsust=========:"+ PayUtil.parseLpsust(lpsust));
			Log.i(TAG,"mpaytype=========:"+mpaytype);
			if (mpaytype.equals("payment"))
			{
				BASE_URL = Payment.BASE_URL;
				Log.i(TAG,"Payment  BASE_URL:"+BASE_URL);
			}else
			{
				BASE_URL = RechargeActivity.BASE_URL;
				Log.i(TAG,"RechargeActivity  BASE_URL:"+BASE_URL);
			}
			CookieManager cookieManager = CookieManager.getInstance();
			Log.i(TAG,"BASE_URL:"+BASE_URL);
			// If reading the device info fails, only an "lpsust=" cookie is added; cookies set
			// before the failure stay in place.
			try {
				List<String> mobileInfos = mGetMobileInfo.getMobileInfos();
				for(String cook : mobileInfos){
					cookieManager.setCookie(BASE_URL, cook);
				}
			}catch(Exception e){
				cookieManager.setCookie(BASE_URL, "lpsust="+lpsust);
				Log.e(TAG, "cookieManager.setCookie cookie:"+mGetMobileInfo.getMobileInfo(),e);
			}
			if (null != callback) {
				Log.i(TAG,"setCookie callback lpsust");
				callback.obtainMessage(what, new Object[]{callbackObj, lpsust}).sendToTarget();
			}
			else{
				Log.i(TAG,"setCookie callback is null");
			}
		} catch (RemoteException e) {
			// The payment path sets the no-account alert before message 5, while the recharge path
			// sends message 10 without setting alertMessage.
			if (mpaytype.equals("payment"))
			{
				Payment.alertMessage = mContext.getResources().getString(PaymentLink.NO_ACCOUNT_INFO());
				mHandler.obtainMessage(5, "PAY_FAILED").sendToTarget();
			}else
			{
				mHandler.obtainMessage(10).sendToTarget();
			}
			
		}
	}
	
}
