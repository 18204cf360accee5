/*
 * Screen for binding or unbinding a third-party account (provider types qqsns or sina) for the
 * signed-in user. The bindType extra selects one of four states, and getCustomTitle, which
 * BaseActivity calls during setContentView, both picks the title and wires the single button.
 * Every unbind sends the cached TGT to the server through an AsyncTask, shows a toast and
 * finishes. A bind uses the provider's SSO class when the device supports it. Otherwise a worker
 * thread fetches the server URL, MyHandler brings control back to the main thread, and doBind
 * opens WebViewActivity; a callback URL it returns, or one arriving in a new intent, is shown as a
 * toast before the screen closes.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.ServerInfo;
import com.lenovo.lsf.lenovoid.userauth.method.SinaWeibo;
import com.lenovo.lsf.lenovoid.userauth.method.TencentQQ;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class BindThirdActivity extends BaseActivity {
	
	private static final String TAG = "BindThirdActivity";
	/**
	 * Request code for WebViewActivity. In onActivityResult, any other request code is passed to
	 * the SsoHandler.
	 */
	private static final int REQUEST_THIRDLOGIN_CODE = 1;
	
	private static final String BIND_THIRD_ACCOUNTS_URL = "wsdk/ssostatussingle.jhtml";
	/**
	 * Default base URL. getUrlServerAndBind overwrites it from a worker thread before the handler
	 * message starts doBind, which reads it.
	 */
	private String urlServer = "https://uss.example/";
	/**
	 * First Layer handler
	 */
	private Handler handler = null;
	/**
	 * The bindType extra: qqsns_binded, qqsns_tobind, sina_binded or sina_tobind. Any other value
	 * gives an empty title and leaves the button without a listener.
	 */
	private String type;
	private String username;
	private String tid;
	private String rid;
	
	/**
	 * Created in ssoUnbind's onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog processDialog;
	
	private TextView bindedTips;
	private ImageView bindedImg;
	private Button bindedBtn;
		
	private static final int SERVER_URL_GOT = 0x02; // server URL is gotten
	
	private SsoHandler mSsoHandler = null;
	
	/**
	 * Callback URL prefix. It is set lazily by getSchame and is static, so all instances share it.
	 */
	private static String SCHEME = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent comIntent = this.getIntent();
		type = comIntent.getStringExtra("bindType");
		username = comIntent.getStringExtra("username");
		rid = ConfigManager.getInstance().getRealmID();
		tid = comIntent.getStringExtra("tid");
		
		// setContentView triggers getCustomTitle and therefore initViews, so the extras must be
		// read before this line; otherwise type is still null.
		setContentView(layout("com_lenovo_lsf_activity_bind_third"));
		// Created on the main thread, so its messages run there. It is used only after a bind
		// click reaches getUrlServerAndBind.
		handler = new MyHandler(this);	
	}
	
	@Override
	public String getCustomTitle() {
		// Matching ignores case. For example, "sina_tobind" leads to initViews(4), which shows the
		// Sina image, the bind tips and a next-step button, and the method returns the bind-Sina
		// title.
		String title = "";
		if("qqsns_binded".equalsIgnoreCase(type)) {
			initViews(1);
			title = this.getResources().getString(stringInternal("string_qq"));
		} else if("qqsns_tobind".equalsIgnoreCase(type)) {
			initViews(2);
			title = this.getResources().getString(stringInternal("title_bindthird_qq"));
		} else if("sina_binded".equalsIgnoreCase(type)) {
			initViews(3);
			title = this.getResources().getString(stringInternal("string_sina_webo"));
		}  else if("sina_tobind".equalsIgnoreCase(type)) {
			initViews(4);
			title = this.getResources().getString(stringInternal("title_bindthird_sina"));
		} 
		
		return title;
	}

	/**
	 * Runs inside setContentView, after the base layout and this screen's layout are in place, so
	 * the three views can be found. Cases 1–2 keep the layout's own image, while 3–4 switch to the
	 * Sina drawable. Each case attaches a listener that fixes the provider type and the action.
	 */
	private void initViews(int flag) {
		bindedTips = (TextView)findViewById(id("bindedthird_tips"));
		bindedImg = (ImageView)findViewById(id("bindedthird_img"));
		bindedBtn = (Button)findViewById(id("bindedthird_btn"));
		switch(flag) {
		case 1:
			bindedTips.setText(this.getResources().getString(stringInternal("unbindtips_qq")));
			bindedBtn.setText(this.getResources().getString(stringInternal("unbind")));
			bindedBtn.setOnClickListener(new BindOnClickListener("qqsns", "unbind"));
			break;
		case 2:
			bindedTips.setText(this.getResources().getString(stringInternal("tobindtips_qq")));
			bindedBtn.setText(this.getResources().getString(stringInternal("string_next_step")));
			bindedBtn.setOnClickListener(new BindOnClickListener("qqsns", "tobind"));
			break;
		case 3:
			bindedImg.setImageResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_bind_sina"));
			bindedTips.setText(this.getResources().getString(stringInternal("unbindtips_sina")));
			bindedBtn.setText(this.getResources().getString(stringInternal("unbind")));
			bindedBtn.setOnClickListener(new BindOnClickListener("sina", "unbind"));
			break;
		case 4:
			bindedImg.setImageResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_bind_sina"));
			bindedTips.setText(this.getResources().getString(stringInternal("tobindtips_sina")));
			bindedBtn.setText(this.getResources().getString(stringInternal("string_next_step")));
			bindedBtn.setOnClickListener(new BindOnClickListener("sina", "tobind"));
			break;
			default:	break;
		}
	}
	private class BindOnClickListener implements android.view.View.OnClickListener {
		private String type;
		private String action;
		
		BindOnClickListener(String type, String action){
			this.type = type;
			this.action = action;
		}
		
		@Override
		public void onClick(View v) {
			// Acts only on clicks from bindedthird_btn. Both recognised actions lead to bindThird.
			if (v.getId() == id("bindedthird_btn")) {
				if ("tobind".equalsIgnoreCase(action)) {
					bindThird(type, action);
				} else if ("unbind".equalsIgnoreCase(action)) {
					bindThird(type, action);
				}
			}
		}
	
	}; //BindOnClickListener
	
	/**
	 * Each provider logs its own analytics event, and any type other than qqsns takes the Sina
	 * branch. Unbind goes to ssoUnbind whether or not SSO is available. Bind uses the provider's
	 * SSO class with the current username when the device supports SSO, and the web flow through
	 * getUrlServerAndBind otherwise.
	 */
	private void bindThird(String type, String action) {
		if("qqsns".equalsIgnoreCase(type)) {
			AnalyticsDataHelper.trackEvent("lenovoid_login","clk_qq_bind");
			if(DeviceInfoUtil.canQQSsoLogin(this)) {
				if("unbind".equalsIgnoreCase(action)) {
					ssoUnbind(type);
				} else {
					TencentQQ tq = new TencentQQ(this, rid, null, null);
					tq.startQQBind(username);
				}
			} else { //take WebView login or Unbind and WebView login
				if("unbind".equalsIgnoreCase(action)) {
					ssoUnbind(type);
				} else{
					getUrlServerAndBind("qqsns");
				}
			}
		} else {
			AnalyticsDataHelper.trackEvent("lenovoid_login","clk_sina_bind");
			if(DeviceInfoUtil.canWeiSsoLogin(this)) {
				if("unbind".equalsIgnoreCase(action)) {
					ssoUnbind(type);
				} else {
					SinaWeibo sw = new SinaWeibo(this, rid, null, null);
					sw.startWeiboBind(username);
				}
			} else {
				if("unbind".equalsIgnoreCase(action)) {
					ssoUnbind(type);
				} else{
					getUrlServerAndBind("sina");
		        }
		    }
		}
	}
	
	/**
	 * The TGT is read from the cache on the main thread and passed with tid and the provider type
	 * as params [0]–[2]. A result of 0 shows the success toast; any other value shows the failure
	 * toast. The screen finishes either way.
	 */
	private void ssoUnbind(String type) {
		String tgt = DataCache.getInstance().getUserData(this, "TgtData", username);
		new AsyncTask<String, Void, Integer>() {

			@Override
			protected void onPostExecute(Integer rst) {
				processDialog.dismiss();
				if(rst == 0) {
					Toast.makeText(BindThirdActivity.this, BindThirdActivity.this.getResources().getString(stringInternal("unbind_success")), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BindThirdActivity.this, BindThirdActivity.this.getResources().getString(stringInternal("unbind_failed")), Toast.LENGTH_SHORT).show();
				}
				BindThirdActivity.this.finish();
			}

			@Override
			protected void onPreExecute() {
				// Built in onPreExecute on the main thread, so onPostExecute dismisses this same
				// instance.
				processDialog = new ProgressDialog(BindThirdActivity.this);
			    DialogUtil.showLoadingDialog(BindThirdActivity.this,
			    		processDialog, getResources().getString(stringInternal("unbind_doing")));
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(String... params) {
				String pTgt = params[0];
				String tid = params[1];
				String type = params[2];
				return LenovoIdServerApi.unbindThird(BindThirdActivity.this, pTgt, tid, type);
			}
			
		}.execute(tgt, tid, type);
	}
	
	/**
	 * Runs the server lookup off the main thread, then passes the provider type to MyHandler as
	 * msg.obj with what = SERVER_URL_GOT. doBind then runs on the main thread.
	 */
	private void getUrlServerAndBind(final String type) {
		new Thread(){
			public void run() {
				urlServer = ServerInfo.queryServerUrl(BindThirdActivity.this, "uss");
				Message msg = new Message();
				msg.what = SERVER_URL_GOT;
				msg.obj = type;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Builds base + wsdk/ssostatussingle.jhtml?ticket=…&lsf_version=…&lang=…&singleAuth=type. For
	 * example, type "sina" ends the URL with &singleAuth=sina. The version is the host app's when
	 * called through the APK, and the SDK's otherwise.
	 */
	private void doBind(String type) {
		String tgt = DataCache.getInstance().getUserData(this, "TgtData", username);
		String lsfVesion;
		if(Utility.isCalledByAPK(BindThirdActivity.this)){
			lsfVesion = DeviceInfoUtil.getAppVersion(BindThirdActivity.this);
		} else {
			lsfVesion = DeviceInfoUtil.getSDKVersion();
		}
		String lang = DeviceInfoUtil.getLanguage(this);
		StringBuilder urlStr = new StringBuilder(urlServer);
		urlStr.append(BIND_THIRD_ACCOUNTS_URL);
		urlStr.append("?ticket=");
		urlStr.append(tgt);
	    urlStr.append("&lsf_version=");
	    urlStr.append(lsfVesion);
	    urlStr.append("&lang=");
	    urlStr.append(lang);
	    urlStr.append("&singleAuth=");
	    urlStr.append(type);
		
		String urlString = urlStr.toString();
		// the full URL carries the ticket, so only the endpoint is logged
		LogUtil.i("BindThirdActivity", urlServer + BIND_THIRD_ACCOUNTS_URL);

		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("url", urlString);
		// The result comes back to onActivityResult under REQUEST_THIRDLOGIN_CODE.
		startActivityForResult(i, REQUEST_THIRDLOGIN_CODE);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. getSchame runs first so that SCHEME is set before the
		// startsWith check. Other request codes come from the SSO flow and go to mSsoHandler, if
		// setWeiboHandler supplied one.
		if (resultCode == Activity.RESULT_OK) {
			if(REQUEST_THIRDLOGIN_CODE == requestCode) {
				getSchame(this);
				String dataString = data.getDataString();
				if(dataString != null&& dataString.startsWith(SCHEME)) {
					processThirdCallback(dataString);
				}
			} else {
				if (mSsoHandler != null) {
					mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
				
		}
	}
	
	/**
	 * Public so another class can hand in the SSO handler that onActivityResult forwards results
	 * to.
	 */
	public void setWeiboHandler(SsoHandler mSsoHandler){
		this.mSsoHandler = mSsoHandler;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		AnalyticsDataHelper.initAnalyticsTracker(this);
		// A new intent whose data starts with the callback scheme is handled like a web-flow
		// result: its message is shown and the screen closes.
		String strUrl = intent.getDataString();
		getSchame(this);
		if(strUrl != null&& strUrl.startsWith(SCHEME)) {
			processThirdCallback(strUrl);
		} 
		super.onNewIntent(intent);
	}
	
	/**
	 * Sets SCHEME on the first call and returns it. Callers rely on this side effect before they
	 * read SCHEME directly.
	 */
	private static String getSchame(Context context){
		if(SCHEME == null) {
			SCHEME = "openapp.lenovoid://";
		}
		return SCHEME;
	}
		
	/**
	 * 处理三方绑定的回调，提示结果后关闭页面
	 */
	private void processThirdCallback(String strUrl) {
		int index = strUrl.indexOf("openapp.lenovoid://");
		String result = strUrl.substring(SCHEME.length() + index);
		try {
			Toast.makeText(this, URLDecoder.decode(result, "UTF-8"), Toast.LENGTH_SHORT).show();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.finish();
	}
		
	/**
	 * Static so it holds no implicit reference to the activity. A message that arrives after the
	 * activity has been collected is dropped.
	 */
	private static class MyHandler extends Handler {
		/**
		 * Weak reference so a pending message does not keep the activity alive.
		 */
		private final WeakReference<BindThirdActivity> mActivity;

		MyHandler(BindThirdActivity activity) {
			mActivity = new WeakReference<BindThirdActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BindThirdActivity activity = mActivity.get();
			if (activity != null) { 
				// Only SERVER_URL_GOT is acted on; it carries the provider type to doBind.
				if(msg.what == SERVER_URL_GOT) {
					String type = (String)msg.obj;
					activity.doBind(type);
				}
				super.handleMessage(msg);
			}
		}
	} // MyHandler
}
