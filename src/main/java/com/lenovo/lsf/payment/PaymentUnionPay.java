/*
 * Bridges to the UnionPay plugin and back. When started with union_pay_data, onCreate converts
 * that XML text to UTF-8 bytes, starts the plugin activity inside this package with this class
 * named as the merchant activity, and finishes at once. When started with extras that lack
 * merchantPackageName, onResume rebroadcasts those extras within this app, then finishes. The
 * broadcast goes to the UnionPay action if Payment.query_flag is "1" and to the recharge action
 * otherwise.
 */
package com.lenovo.lsf.payment;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.lsf.payment.util.Log;

import java.io.UnsupportedEncodingException;

public class PaymentUnionPay extends ActivityGroup {
	private final static String TAG = "PAY_SDK";
	static String UnionPayData = "union_pay_data";
	static String UnionPayBroadcast = "com.lenovo.leos.payment.unionpay.broadcast";
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		Log.i(TAG, "PaymentProxy CLASS onCreate!!");
		super.onCreate(savedInstanceState);  
		final Intent intent = this.getIntent();  
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if(intent.getStringExtra(UnionPayData)!=null)
		{
			Intent intentNew=new Intent("com.unionpay.upomp.lthj.android.appstock.plugin.test");
			intentNew.putExtra("action_cmd", "cmd_pay_plugin");	
			intentNew.setPackage(this.getPackageName());  
			Bundle mBundle = new Bundle(); 
			// UTF-8 is always supported in Java, so the empty catch is not reached and the xml
			// entry is always set.
			try{
				mBundle.putByteArray("xml", intent.getStringExtra(UnionPayData).getBytes("utf-8")); 
			}catch(UnsupportedEncodingException e){			
			}	
			mBundle.putString("merchantPackageName", this.getPackageName());  
			mBundle.putString("merchantActivityName", "com.lenovo.lsf.payment.PaymentUnionPay");  
			intentNew.putExtras(mBundle); 
			startActivity(intentNew);  
			finish();
		}
		
	}
	 
	@Override  
	protected void onResume() {  
		super.onResume();  
		Log.i(TAG, "PaymentProxy onResume");
		// The intent must carry extras here, since getExtras() returns null for an intent without
		// any and getString would then throw.
		if(this.getIntent().getExtras().getString("merchantPackageName")==null)
		{
			if("1".equals(Payment.query_flag)){
				sendBroadCast(UnionPayBroadcast);  
				Log.i(TAG, "PaymentProxy sendPayBroadcast packagename:" + getApplicationContext().getApplicationInfo().packageName);
			}else{
				sendBroadCast("com.lenovo.leos.payment.recharge.broadcast"); 
				Log.i(TAG, "PaymentProxy sendRechargeBroadcast packagename:" + getApplicationContext().getApplicationInfo().packageName);
			}
		}
		 
	}  
	void sendBroadCast(String actionName)  
	{  
		Intent intent = new Intent(actionName);  
		// Copies every extra from the intent that started this activity, limits delivery to
		// receivers in this app, and then finishes the activity.
		intent.putExtras(getIntent().getExtras());  
		intent.setPackage(getApplicationContext().getApplicationInfo().packageName);
		sendBroadcast(intent);  
		finish();  
	}  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "PaymentProxy onDestroy");
	}
	
}
