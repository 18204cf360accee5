/*
 * Runs the sign-in entry screen. It picks either a SIM-based one-key flow or phone, email and
 * third-party flows, starts the sub-activity for each, and sends every outcome into finishLogin.
 * One-key progress and the server-URL lookup arrive as messages on MyHandler, which initViews
 * creates before any Onekey is built. Third-party results come back either as result data in
 * onActivityResult or as a scheme URL in onNewIntent, and both are split by parseCallBackData.
 * finishLogin tells the static callback and, when launched through the account authenticator,
 * fills the AccountManager result, which finish() then delivers or cancels at most once. rid,
 * callback, SCHEME and lastClickTime are static and so shared by every instance.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.ServerInfo;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.method.Onekey;
import com.lenovo.lsf.lenovoid.userauth.method.SinaWeibo;
import com.lenovo.lsf.lenovoid.userauth.method.TencentQQ;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DES;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * Login entrance. Then turn to login. sub class: MyHandler: to solve response.
 * 
 */
public class PsLoginActivity extends Activity implements View.OnClickListener
{
	private final static String TAG = "PsLoginActivity";
	private final static int DIALOG_LOGIN_FAILURE = 1;
	private final static int DIALOG_LOGIN_OTHERLOGIN_1 = 7;
	private final static int DIALOG_LOGIN_OTHERLOGIN_2 = 8;
	/**
	 * Shared by all instances and set through setCallback. finishLogin or onBackPressed reports
	 * the outcome to it and then clears it, so a later launch needs a fresh setCallback.
	 */
	private static LenovoIDApi.OnAuthenListener callback;
	/**
	 * Request codes for startActivityForResult. onActivityResult dispatches on them, so each must
	 * stay distinct from the others (5, 7, 8, 9, 10).
	 */
	private static final int REQUEST_BINDTHIRD_CODE = 8;
	private static final int REQUEST_LOGINCOMMON_CODE = 9;
	private static final int REQUEST_LOGINCONFIRM_CODE = 10;
	private final static int SERVER_URL_GOT = 2;
	/**
	 * Time in milliseconds of the last click that isFastDoubleClick accepted. Because it is
	 * static, the one-second window spans all instances of the screen.
	 */
	private static long lastClickTime;
	private static final int DIALOG_ONEKEYLOGIN_LOGINING = 0;
	private static final int REQUEST_REGISTER_CODE = 7;
	private static final int DIALOG_ONEKEYLOGIN_AUTHENTICATING = 6;
	private static final int REQUEST_THIRDLOGIN_CODE = 5;
	/**
	 * Message codes handled in MyHandler.handleMessage. Onekey posts them through mHandler, and
	 * CANCEL is posted by the one-key dialog's cancel button.
	 */
	private static final int ONEKEY_SUCCESS = 2000;
	private static final int ONEKEY_FAILED = 2001;
	private static final int ONEKEY_SHOWNOTIFICATION = 2002;
	private static final int ONEKEY_TIMEOUT = 2003;
	private static final int ONEKEY_LOGIN = 2004;
	public static final int ONEKEY_LOGIN_SUCCESS = 2005;
	private static final int CANCEL = 2008;
	public static final String LENOVO_PHONE_NUMBER_TAG = "lenovo_phone_number_tag";
	private MyHandler mHandler;
	private String username;
	private String password;
	/**
	 * Read from the launch extras in onCreate and forwarded to every sub-activity. Whether it is
	 * null decides how startThirdLoginProcess and finishLogin end.
	 */
	private static String rid = null;
	private String mCallAppName = null;
	private TextView titleText;
	private ImageView titleBack;
	private Button bButtonDown;
	private Button bButtonUp;
	private TextView registerOnekey;
	/**
	 * True only when a SIM is ready and ConfigManager.isOversea is false. It decides the button
	 * labels, the rows of the other-login list and what each button and row does.
	 */
	private boolean showOneKey;
	/**
	 * Present only when Utility.isCalledByAPK holds and the launch intent carried one. finish()
	 * answers it and then nulls it.
	 */
	private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
	/**
	 * Bundle that finish() passes to mAccountAuthenticatorResponse. When it is null, finish()
	 * reports a cancellation instead.
	 */
	private Bundle mResultBundle = null;
	private TextView errorMsg;
	private ProgressDialog processDialog;
	private Resources resources;
	/**
	 * Rows of the other-login list. SimpleAdapter binds their ItemImage and ItemText keys to the
	 * row layout, so the order of adds fixes the click positions.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();// otherloginlist
	private HashMap<String, Object> otherloginmap;
	private SimpleAdapter listItemAdapter;
	private ListView otherLoginList;
	private LinearLayout regAndThird;
	/**
	 * Either "sina" or "qqsns". It is read only to choose which success analytics event is sent
	 * once a third-party login completes.
	 */
	private String thirdLoginType = "sina";
	private CloseSdkReceiver closeSdkReceiver;
	/**
	 * Replaced in onCreate when credentials arrive with the intent. The button, the timeout
	 * handler and the error handler all call start or stop on this one instance.
	 */
	private Onekey onekey = null;
	/**
	 * Default server base. getUrlServerToStartThirdLogin overwrites it before startThirdLogin
	 * appends "wauthen/oauth?".
	 */
	private String urlServer = "https://uss.example/";
	/**
	 * Set by setWeiboHandler. Successful results that match no request code here are forwarded to
	 * it.
	 */
	private SsoHandler mSsoHandler = null;
	private String appPackageName;
	private String appSign;
	private TextView thirdlogin;

	/**
	 * Filled lazily by getSchame as the package name plus ".openapp.lenovoid". It is both the
	 * redirect target sent to the web flow and the prefix that callback URLs must start with.
	 */
	private static String SCHEME = null;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 19 and later, the status and navigation bars are made translucent before any
		// content is set.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			//translucent status bar
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//translucent navigation bar
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// Computed before initViews because that method reads it to build the buttons and the
		// list.
		showOneKey = SMSUtility.isSimReady(this) && !ConfigManager.isOversea(this);
		//for google analysis
		AnalyticsDataHelper.initAnalyticsTracker(this);
		if (Utility.isCalledByAPK(this)) {
			mAccountAuthenticatorResponse = getIntent().getParcelableExtra(
					AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

			if (mAccountAuthenticatorResponse != null) {
				// Tells AccountManager that the authenticator request is still being worked on
				// while the user interacts with this screen.
				mAccountAuthenticatorResponse.onRequestContinued();
			}
		}

		// Must come before setContentView, since Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceProxy.getIdentifier(this, "layout",
				"activity_ps_login"));
		resources = getResources();
		Intent intent = getIntent();
		Bundle pramsBundle = intent.getExtras();
		// Assumes the launch intent carries extras, since getString is called on the bundle
		// directly.
		rid = pramsBundle.getString("rid");
		mCallAppName = pramsBundle.getString("CallPackageName");
		String source = pramsBundle.getString("source");
		DeviceInfoUtil.setSource(source);

		String user = intent.getStringExtra("username");
		String passwd = intent.getStringExtra("password");
		appPackageName = intent.getStringExtra("appPackageName");
		appSign = intent.getStringExtra("appSign");
		// A username is kept only when it is not blank, and a password only when the username was
		// kept. This guarantees password is never set without username.
		if (user != null && user.trim().length() > 0) {
			username = user;
			if (passwd != null && passwd.length() > 0) {
				password = passwd;
			}
		}
		// initViews creates mHandler. It must run before the Onekey below, which would otherwise
		// be handed a null handler.
		initViews();
		if (username != null && username.trim().length() > 0
				&& password != null && password.length() > 0) {

			// When both credentials came with the intent, the Onekey from initViews is replaced by
			// one holding them, and it is started at once with false. The button path passes true
			// instead.
			onekey = new Onekey(this, mHandler, username, password, 40, rid,
					"onekey", appPackageName,appSign);
			onekey.start(false);
		}
		
		//google analytics
		AnalyticsDataHelper.initAnalyticsTracker(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideErrorMseeage();
		// The null check keeps the receiver registered only once across repeated resumes.
		// onDestroy is the only place it is unregistered.
		if (closeSdkReceiver == null) {
			closeSdkReceiver = new CloseSdkReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
			registerReceiver(closeSdkReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any progress dialog that is still showing, so it is not left attached to a
		// window that is going away.
		if (processDialog != null) {
			processDialog.cancel();
		}
		if (closeSdkReceiver != null) {
			unregisterReceiver(closeSdkReceiver);
		}
		LogUtil.d(TAG, "protected void onDestroy()");

		super.onDestroy();
	}

	/**
	 * <p>
	 * Sets up the views and the list of other login ways.
	 */
	private void initViews() {
		// Created on the main thread, so it is bound to that looper. Worker threads and Onekey
		// post here, and the handling runs on the UI thread.
		mHandler = new MyHandler();
		// Built even when username and password are still null. This instance serves the one-key
		// button unless onCreate replaces it.
		onekey = new Onekey(this, mHandler, username, password, 40, rid,
				"onekey", appPackageName,appSign);
		// Built in code rather than inflated. showLoginDialog hands this same ListView to every
		// other-login dialog.
		otherLoginList = new ListView(this);
		titleText = (TextView) findViewById(ResourceProxy.getIdentifier(this,
				"id", "title_text"));
		titleText.setOnClickListener(this);
		titleBack = (ImageView) findViewById(ResourceProxy.getIdentifier(this,
				"id", "title_back"));
		titleBack.setOnClickListener(this);
		
		TextView leFlag = (TextView)findViewById(ResourceProxy.getIdentifier(this,
				"id", "lefactory_flag"));
		initLeFactoryFlag(leFlag);
		// button OnClick
		bButtonUp = (Button) findViewById(ResourceProxy.getIdentifier(this,
				"id", "b_login_button1"));
		bButtonUp.setOnClickListener(this);
		bButtonDown = (Button) findViewById(ResourceProxy.getIdentifier(this,
				"id", "b_login_button2"));
		bButtonDown.setOnClickListener(this);
		regAndThird = (LinearLayout) findViewById(ResourceProxy.getIdentifier(
				this, "id", "ll_login_regAndThird"));
		registerOnekey = (TextView) findViewById(ResourceProxy.getIdentifier(
				this, "id", "tv_login_register"));
		registerOnekey.setOnClickListener(this);
		errorMsg = (TextView) findViewById(ResourceProxy.getIdentifier(this,
				"id", "tv_onekeylogin_error"));
		// One-key mode: the top button starts one-key and the lower one opens the list, which
		// gains phone and email rows ahead of the third-party rows.
		if (showOneKey) {
			bButtonUp.setText(ResourceProxy.getIdentifier(this, "string",
					"login_entrance_onekey_text"));
			bButtonDown.setText(ResourceProxy.getIdentifier(this, "string",
					"login_entrance_otherlogin_text"));
			regAndThird.setVisibility(RelativeLayout.INVISIBLE);
			otherloginmap = new HashMap<String, Object>(); // phone login
			otherloginmap.put("ItemImage", (ResourceProxy.getIdentifier(this,
					"drawable", "otherlogin_phone")));
			otherloginmap.put("ItemText", getString(ResourceProxy
					.getIdentifier(this, "string",
							"login_entrance_phonelogin_text")));
			listItem.add(otherloginmap);

			otherloginmap = new HashMap<String, Object>(); // email login
			otherloginmap.put("ItemImage", (ResourceProxy.getIdentifier(this,
					"drawable", "otherlogin_email")));
			otherloginmap.put("ItemText", getString(ResourceProxy
					.getIdentifier(this, "string",
							"login_entrance_emaillogin_text")));
			listItem.add(otherloginmap);
		} else {
			thirdlogin = (TextView) findViewById(ResourceProxy.getIdentifier(this,
					"id", "tv_login_innerThr"));
			// Oversea builds hide the third-party link and the phone registration link, and turn
			// the buttons into email login and email sign-up.
			if (ConfigManager.isOversea(this)) {
				bButtonUp.setText(ResourceProxy.getIdentifier(this, "string",
						"login"));
				bButtonDown.setText(ResourceProxy.getIdentifier(this, "string",
						"sign_up"));
				thirdlogin.setVisibility(View.GONE);
				registerOnekey.setVisibility(View.GONE);
			} else {
				bButtonUp.setText(ResourceProxy.getIdentifier(this, "string",
						"login_entrance_phonelogin_text"));// 可配置区域
				bButtonDown
						.setText(ResourceProxy.getIdentifier(this, "string",
								"login_entrance_emaillogin_text"));
				regAndThird.setVisibility(RelativeLayout.VISIBLE);
				thirdlogin.setOnClickListener(this);
				thirdlogin.setVisibility(View.VISIBLE);
			}
		}
		// The third-party rows are always appended last. With showOneKey the positions are 0
		// phone, 1 email, 2 "sina", 3 "qqsns"; without it, 0 is "sina" and 1 is "qqsns".
		otherloginmap = new HashMap<String, Object>(); // sina link
		otherloginmap.put("ItemImage", (ResourceProxy.getIdentifier(this,
				"drawable", "otherlogin_sina")));
		otherloginmap.put("ItemText", getString(ResourceProxy.getIdentifier(
				this, "string", "login_entrance_sinalogin_text")));
		listItem.add(otherloginmap);

		otherloginmap = new HashMap<String, Object>(); // qq link
		otherloginmap.put("ItemImage",
				(ResourceProxy.getIdentifier(this, "drawable", "otherlogin_qq")));
		otherloginmap.put("ItemText", getString(ResourceProxy.getIdentifier(
				this, "string", "login_entrance_qqlogin_text")));
		listItem.add(otherloginmap);

		listItemAdapter = new SimpleAdapter(
				this,
				listItem,
				ResourceProxy.getIdentifier(this, "layout",
						"list_otherlogin_item"),
				new String[] { "ItemImage", "ItemText" },
				new int[] {
						ResourceProxy.getIdentifier(this, "id",
								"iv_otherlogin_item_ico"),
						ResourceProxy.getIdentifier(this, "id",
								"iv_otherlogin_item_text") });
		otherLoginList.setAdapter(listItemAdapter);
		otherLoginList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The meaning of positions 0 and 1 depends on showOneKey, matching the row order
				// built above. Positions 2 and 3 exist only in one-key mode.
				switch (position) {
				case 0:
					if (showOneKey) {
						startPsLoginCommon("phone");

					} else {
						thirdLoginType = "sina";
						AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_sina");
						// Uses the installed client's SSO when DeviceInfoUtil reports it is
						// usable. Otherwise it falls back to the web flow, which first needs the
						// server URL from a worker thread.
						if (DeviceInfoUtil.canWeiSsoLogin(PsLoginActivity.this))
							new SinaWeibo(PsLoginActivity.this, rid, appPackageName,appSign).startWeiboSsoLogin();
						else
							getUrlServerToStartThirdLogin("sina");
					}
					// Closes the list dialog after any choice, so the chosen flow's own screens
					// are not hidden behind it.
					DialogUtil.dismiss();
					break;
				case 1:

					if (showOneKey) {
						startPsLoginCommon("email");

					} else {
						thirdLoginType = "qqsns";
						AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_qq");
						if (DeviceInfoUtil.canQQSsoLogin(PsLoginActivity.this))
							new TencentQQ(PsLoginActivity.this, rid, appPackageName,appSign)
									.startQQSsoLogin();
						else
							getUrlServerToStartThirdLogin("qqsns");
					}
					DialogUtil.dismiss();
					break;
				case 2:
					thirdLoginType = "sina";
					AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_sina");
					if (DeviceInfoUtil.canWeiSsoLogin(PsLoginActivity.this))
						new SinaWeibo(PsLoginActivity.this, rid, appPackageName,appSign).startWeiboSsoLogin();
					else
						getUrlServerToStartThirdLogin("sina");
					DialogUtil.dismiss();
					break;
				case 3:
					thirdLoginType = "qqsns";
					AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_qq");
					if (DeviceInfoUtil.canQQSsoLogin(PsLoginActivity.this))
						new TencentQQ(PsLoginActivity.this, rid, appPackageName,appSign)
								.startQQSsoLogin();
					else
						getUrlServerToStartThirdLogin("qqsns");
					DialogUtil.dismiss();
					break;
				}

			}

		});
		
		showLeApp();
	}
	
	/**
	 * Shows the labels of installed companion apps in tv_login_up_title2, taking the first package
	 * found among each group of alternatives. For example, if only the sync app and the note app
	 * are found, the text becomes "Sync、Note". The text is left unchanged when none is installed.
	 */
	private void showLeApp() {
		String cloudsync = getAppName("com.lenovo.leos.cloud.sync");
		if (TextUtils.isEmpty(cloudsync)) {
			cloudsync = getAppName("com.lenovo.lps.cloud.sync");
		}
		if (TextUtils.isEmpty(cloudsync)) {
			cloudsync = getAppName("com.lenovo.leos.cloud.sync.row");
		}
		String lenote = getAppName("com.lenovo.supernote");
		String superabulm = getAppName("com.lenovo.scg");
		if (TextUtils.isEmpty(superabulm)) {
			superabulm = getAppName("com.lenovo.scgmtk");
		}

		String apps = "";
		if (!TextUtils.isEmpty(cloudsync)) {
			apps += cloudsync;
		}

		if (!TextUtils.isEmpty(lenote)) {
			if (!TextUtils.isEmpty(apps)) {
				// The separator is added only when a name is already present, so it never leads or
				// trails.
				apps += "、";
			}
			apps += lenote;
		}

		if (!TextUtils.isEmpty(superabulm)) {
			if (!TextUtils.isEmpty(apps)) {
				apps += "、";
			}
			apps += superabulm;
		}

		if (!TextUtils.isEmpty(apps)) {
			TextView tv_login_up_title2 = (TextView) findViewById(ResourceProxy
					.getIdentifier(this, "id", "tv_login_up_title2"));
			tv_login_up_title2.setText(apps);
		}
	}
	
	/**
	 * Returns the app's display label, or null when the package is not installed. The
	 * NameNotFoundException is only logged.
	 */
	private String getAppName(String packagename) {
		String appName = null;
		PackageManager manager = getPackageManager();
		try {
			PackageInfo packageInfo = manager.getPackageInfo(packagename,
					PackageManager.GET_SIGNATURES);
			appName = packageInfo.applicationInfo.loadLabel(manager).toString();
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.d(TAG, e.toString());
		}
		return appName;
	}

	/**
	 * OnClick event. Clicks that follow too quickly on the previous one are
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		// Clicks that come less than one second after the last accepted click are dropped whole,
		// including hiding the error text.
		if (!isFastDoubleClick()) {
			hideErrorMseeage();
			int id = v.getId();
			if (id == ResourceProxy.getIdentifier(this, "id", "title_text")
					|| id == ResourceProxy
							.getIdentifier(this, "id", "title_back")) {
				// Both title views cancel the login with an empty st.
				finishLogin(false, "");
			} else if (id == ResourceProxy.getIdentifier(this, "id",
					"b_login_button1")) {
				// PsLoginCommonActivity
				if (showOneKey) {
					// Airplane mode is checked before the network, so with both off the user sees
					// only the airplane-mode toast.
					boolean isFly = SMSUtility.isAirplaneModeOn(this);
					if (isFly) {
						Toast.makeText(
								this,
								ResourceProxy.getIdentifier(this, "string",
										"onekey_airplanemode"),
								Toast.LENGTH_LONG).show();
					} else {
						boolean isNetWorkIsAble = NetworkUtil
								.hasNetwork(PsLoginActivity.this);
						if (isNetWorkIsAble) {
							AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey");
							// Starts the one-key flow and shows the cancelable authenticating
							// dialog. Success, failure and timeout then arrive on MyHandler.
							onekey.start(true);
							showLoginDialog(DIALOG_ONEKEYLOGIN_AUTHENTICATING);
						} else {
							Toast.makeText(
									this,
									ResourceProxy
											.getIdentifier(this, "string",
													"lenovouser_login_networkfailure"),
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					if (ConfigManager.isOversea(this)) {
						startPsLoginCommon("email");
					} else {
						startPsLoginCommon("phone");
					}
				}
			} else if (id == ResourceProxy.getIdentifier(this, "id",
					"b_login_button2")) {
				// PsLoginCommonActivity
				if (showOneKey) {
					// Opens the list of phone, email and third-party options in a dialog.
					showLoginDialog(DIALOG_LOGIN_OTHERLOGIN_1);
				} else {
					if (ConfigManager.isOversea(this)) {
						Intent intent = new Intent(PsLoginActivity.this,
								RegistByEmailActivity.class);
						intent.putExtra("rid", rid);
						startActivityForResult(intent, REQUEST_REGISTER_CODE);
					} else {
						startPsLoginCommon("email");
					}
				}
			} else if (id == ResourceProxy.getIdentifier(this, "id",
					"tv_login_register")) {
				// Phone registration. Its result comes back under REQUEST_REGISTER_CODE and ends
				// in finishLogin.
				Intent intentGetPassword = new Intent(PsLoginActivity.this,
						RegistByPhoneActivity.class);
				intentGetPassword.putExtra("rid", rid);
				intentGetPassword.putExtra("CallPackageName", mCallAppName);
				intentGetPassword.putExtra("appPackageName", appPackageName);
				intentGetPassword.putExtra("appSign", appSign);
				startActivityForResult(intentGetPassword,	REQUEST_REGISTER_CODE);
			} else if (id == ResourceProxy.getIdentifier(this, "id",
					"tv_login_innerThr")) {
				// This link has a listener only in the domestic mode without one-key, where the
				// list holds just the "sina" and "qqsns" rows.
				showLoginDialog(DIALOG_LOGIN_OTHERLOGIN_2);
			} 
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are dispatched, apart from a cancelled confirmation page, which
		// still has to end the login.
		if (resultCode == RESULT_OK) {
			if (REQUEST_THIRDLOGIN_CODE == requestCode) {
				String dataStr = data.getDataString();
				// SCHEME was set by getSchame when startThirdLogin built the URL that led here.
				// Data that does not start with it is ignored.
				if (dataStr != null && dataStr.startsWith(SCHEME)) {
					processThirdCallback(dataStr);
				}
			} else if (REQUEST_BINDTHIRD_CODE == requestCode) {
				if ("sina".equals(thirdLoginType))
					AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_sina_r_s");
				else
					AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_qq_r_s");
				String st = data.getStringExtra("st");
				finishLogin(true, st);
			} else if (REQUEST_REGISTER_CODE == requestCode) {
				finishLogin(data.getBooleanExtra("ret", false),
						data.getStringExtra("st"));
			} else if (REQUEST_LOGINCOMMON_CODE == requestCode) {
				String st = data.getStringExtra("st");
				// A USS-0701 st leads to the confirmation page in finishLogin, so the name the
				// sub-activity just used replaces username before it is passed on there. The same
				// happens when no username is known yet.
				if((st != null && st.startsWith("USS-0701"))  || TextUtils.isEmpty(username)){
					username = data.getStringExtra("name");
				}
				finishLogin(data.getBooleanExtra("ret", false), st);
			} else if (REQUEST_LOGINCONFIRM_CODE == requestCode) {
				String st = data.getStringExtra("authtoken");
				finishLogin(true, st);
			} else if (mSsoHandler != null)
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		} else if (resultCode == RESULT_CANCELED
				&& REQUEST_LOGINCONFIRM_CODE == requestCode) {
			// A cancelled confirmation may return no intent. In that case the text "intent ==
			// null" is reported as the code.
			String code = data != null ? data
					.getStringExtra("errorCode")
					: "intent == null";
			LogUtil.d(TAG,
					"REQUEST_LOGINCONFIRM_CODE RESULT_CANCELED code = "
							+ code);
			finishLogin(false, code);
		}
	}

	/**
	 * Stored so that onActivityResult can hand successful results it does not recognise to
	 * authorizeCallBack.
	 */
	public void setWeiboHandler(SsoHandler mSsoHandler) {
		this.mSsoHandler = mSsoHandler;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Handles a callback URL delivered as a new intent. It parses the same way as
		// processThirdCallback but shows its toasts directly. getSchame is called first so SCHEME
		// is set even if startThirdLogin never ran in this process.
		AnalyticsDataHelper.initAnalyticsTracker(this);
		String dataStr = intent.getDataString();

		getSchame(this);
		if (dataStr != null && dataStr.startsWith(SCHEME)) {
			int startIndex = dataStr.indexOf(SCHEME);
			String replyCallback = dataStr.substring(startIndex
					+ SCHEME.length() + 3);
			try {
				// The whole remainder is decoded before splitting, so encoded '&' or '=' inside
				// values become separators as well.
				dataStr = URLDecoder.decode(replyCallback, "UTF-8");
				HashMap<String, String> hasMap = parseCallBackData(dataStr);
				String errors = hasMap.get("errors");
				if (errors != null) {
					// Error text containing "191" or "193" gets a specific toast. Any other error
					// text is dropped without a message.
					if(errors.contains("191")){
						Toast.makeText(this, ResourceProxy.getIdentifier(this, "string", "account_link_third_accout_timeout"), Toast.LENGTH_LONG).show();
					}else if(errors.contains("193")){
						Toast.makeText(this, ResourceProxy.getIdentifier(this, "string", "account_binding_error"), Toast.LENGTH_LONG).show();
					}
				} else {
					String isbinding = hasMap.get("isbd");
					// isbd "0" starts account binding and "1" completes the login. Any other
					// value, or a missing one, does nothing.
					if ("0".equals(isbinding)) {
						startBindingActivity(hasMap);
					} else if ("1".equals(isbinding)) {
						startThirdLoginProcess(hasMap);
					}
				}
			} catch (UnsupportedEncodingException e) {
				LogUtil.d(TAG, e.toString());
			}
		}

		super.onNewIntent(intent);
	}


	/**
	 * The server-URL query runs off the main thread. Its result reaches the UI thread as a
	 * SERVER_URL_GOT message that carries the bind type.
	 */
	private void getUrlServerToStartThirdLogin(final String bindType) {
		new Thread() {
			public void run() {
				// urlServer is written before the message is sent, so startThirdLogin reads the
				// new value when the handler runs.
				urlServer = ServerInfo.queryServerUrl(PsLoginActivity.this, "uss");
				Message msg = new Message();
				msg.what = SERVER_URL_GOT;
				msg.obj = bindType;
				mHandler.sendMessage(msg);
				super.run();
			}
		}.start();
	}

	/**
	 * Builds the web authorization URL from device and app details and opens ThirdLoginWebView.
	 * The redirect URL it returns comes back under REQUEST_THIRDLOGIN_CODE.
	 */
	private void startThirdLogin(String type) {
		thirdLoginType = type;
		String url = urlServer + "wauthen/oauth?";
		String deviceid = DeviceInfoUtil.getDeviceId(this);
		try {
			// If encryptDES throws, deviceid keeps its earlier value for the edi parameter.
			deviceid = DES.encryptDES(deviceid);
		} catch (Exception e) {
		}
		// redirect.uri is the SCHEME from getSchame, which is the prefix that onActivityResult and
		// onNewIntent later require.
		url += "source=" + DeviceInfoUtil.getSource(this)
				+ "&dit=" + DeviceInfoUtil.getDeviceidType(this) + "&edi="
				+ deviceid + "&dc=" + DeviceInfoUtil.getDeviceCategory(this)
				+ "&dv=" + DeviceInfoUtil.getDeviceVendor(this)
				+ "&dm=" + DeviceInfoUtil.getDeviceModel(this)
				+ "&os=" + "android"
				+ "&ov=" + DeviceInfoUtil.getOsVersion(this)
				+ "&cn=" + this.getPackageName()
				+ "&cv=" + DeviceInfoUtil.getAppVersion(this)
				+ "&d=" + "small"
				+ "&n=" + type + "&redirect.uri=" + getSchame(this)
				+ "&ctx=999999&lang=" + DeviceInfoUtil.getLanguage(this);
		
		Intent intent = new Intent(PsLoginActivity.this,
				ThirdLoginWebView.class);
		intent.putExtra("url", url);
		startActivityForResult(intent, REQUEST_THIRDLOGIN_CODE);
	}

	/**
	 * Same parsing as onNewIntent, for when ThirdLoginWebView returns the callback URL as result
	 * data instead of a new intent.
	 */
	private void processThirdCallback(String dataStr) {
		int startIndex = dataStr.indexOf(SCHEME);
		String replyCallback = dataStr.substring(startIndex
				+ SCHEME.length() + 3);
		try {
			dataStr = URLDecoder.decode(replyCallback, "UTF-8");
			HashMap<String, String> hasMap = parseCallBackData(dataStr);
			String errors = hasMap.get("errors");
			if (errors != null) {
				if(errors.contains("191")){
					showToast("account_link_third_accout_timeout");
				}else if(errors.contains("193")){
					showToast("account_binding_error");
				}
			} else {
				String isbinding = hasMap.get("isbd");
				if ("0".equals(isbinding)) {
					startBindingActivity(hasMap);
				} else if ("1".equals(isbinding)) {
					startThirdLoginProcess(hasMap);
				}
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.d(TAG, e.toString());
		}
	}

	/**
	 * Copies the parsed callback fields to AccountBindingActivity. Keys absent from the callback
	 * become null extras, and the result returns under REQUEST_BINDTHIRD_CODE.
	 */
	private void startBindingActivity(HashMap<String, String> hasMap) {
		Intent intent = new Intent(PsLoginActivity.this,
				AccountBindingActivity.class);
		intent.putExtra("appkey", hasMap.get("appkey"));
		intent.putExtra("accesstoken", hasMap.get("accesstoken"));
		intent.putExtra("refreshtoken", hasMap.get("refreshtoken"));
		intent.putExtra("oauthversion", hasMap.get("oauthversion"));
		intent.putExtra("screenname", hasMap.get("screenname"));
		intent.putExtra("tid", hasMap.get("tid"));
		intent.putExtra("email", hasMap.get("email"));
		intent.putExtra("name", hasMap.get("name"));
		intent.putExtra("existed", hasMap.get("existed"));
		intent.putExtra("thirddesc", hasMap.get("thirddesc"));
		intent.putExtra("profileimageurl", hasMap.get("profileimageurl"));
		intent.putExtra("otherInfo", hasMap.get("otherInfo"));
		intent.putExtra("reveal_ScreenName", hasMap.get("reveal_ScreenName"));
		intent.putExtra("rid", rid);

		intent.putExtra("appPackageName", appPackageName);
		intent.putExtra("appSign", appSign);
		startActivityForResult(intent, REQUEST_BINDTHIRD_CODE);
	}

	private void startThirdLoginProcess(HashMap<String, String> hasMap) {
		// A fresh dialog is stored in processDialog, so the AsyncTask below and onDestroy can
		// close it.
		processDialog = new ProgressDialog(this);
		showDialog(processDialog, ResourceProxy.getIdentifier(this, "string",
				"lenovouser_login_progess"));

		final String local_username = hasMap.get("un");
		// Stores the account and its lpsutgt and ttl before any st is requested, because getStData
		// looks the user up by local_username.
		NormalSingleUserAuthHelper.addAccountToAccountManager(
				PsLoginActivity.this, rid, hasMap.get("Userid"), local_username,
				null, hasMap.get("lpsutgt"), hasMap.get("ttl"));
		NormalSingleUserAuthHelper.saveLoginInfo(PsLoginActivity.this,
				local_username, hasMap.get("lpsutgt"), hasMap.get("ttl"),
				hasMap.get("Userid"), true);
		DataCache.getInstance().setCommenData(PsLoginActivity.this, "UserName",
				local_username);
		String flag = hasMap.get("flag");
		// Only when flag is "0" is user data stored, using the held password or "1234" when none
		// is held.
		if (flag != null && flag.equals("0"))
			DataCache.getInstance().setUserData(
					PsLoginActivity.this,
					"onkey",
					password == null ? "1234" : password,
					local_username);

		// With a rid, an st must be fetched over the network before finishing, so it runs in an
		// AsyncTask and onPostExecute reports on the UI thread.
		if (rid != null) {
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String local_rid = params[0];
					String authToken = NormalSingleUserAuthHelper.
							getStData(PsLoginActivity.this, local_rid, local_username, null,appPackageName,appSign);
					return authToken;
				}

				@Override
				protected void onPostExecute(String authToken) {
					if (processDialog != null) {
						processDialog.dismiss();
						processDialog = null;
					}
					// A token beginning with "USS" or "uss", or an empty one, counts as failure
					// and is passed on as the error st.
					if (authToken.startsWith("USS") || authToken.startsWith("uss") || TextUtils.isEmpty(authToken)) // fail
						finishLogin(false, authToken);
					else {
						if ("sina".equals(thirdLoginType))
							AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_sina_r_s");
						else
							AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_qq_r_s");
						finishLogin(true, authToken);
					}
				}
			}.execute(rid);
		} else {
			if ("sina".equals(thirdLoginType))
				AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_sina_r_s");
			else
				AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_qq_r_s");
			if (processDialog != null) {
				processDialog.dismiss();
				processDialog = null;
			}
			// Without a rid the screen closes at once with a success toast. finishLogin is not
			// called on this path, so callback is not told.
			finish();
			Toast.makeText(
					getApplicationContext(),
					getString(ResourceProxy.getIdentifier(this, "string",
							"login_common_loginsuccess_toast")), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Turns a one-key error into on-screen text, a toast or the failure dialog. It needs
	 * errorMessage to have at least three characters, because the first three are compared with
	 * "USS".
	 */
	private void handleOnekeyErrorMessage(String errorMessage) {
		if (processDialog != null) {
			processDialog.dismiss();
		}

		if (errorMessage.substring(0, 3).equalsIgnoreCase("USS")) {
			if (errorMessage.equalsIgnoreCase("USS-0100")) {
				showErrorMessage(ResourceProxy.getIdentifier(this, "string",
								"lenovouser_login_error7"),
						true);
			} else if (errorMessage.equalsIgnoreCase("USS-0101")) {
				String language = DeviceInfoUtil.getLanguage(this);
				// For USS-0101 the password-error text is shown only when a SIM is ready and the
				// language is "zh-CN". Otherwise lenovouser_login_error2 is shown.
				if (SMSUtility.isSimReady(this)
						&& language.equalsIgnoreCase("zh-CN")) {
					showErrorMessage(
							ResourceProxy.getIdentifier(this, "string",
									"login_password_error"), true);
				} else {
					//其他
					showErrorMessage(
							ResourceProxy.getIdentifier(this, "string",
									"lenovouser_login_error2"), true);
				}
			} else if (errorMessage.equalsIgnoreCase("USS-0103")) {
				
				showErrorMessage(
						ResourceProxy.getIdentifier(this, "string",
								"lenovouser_login_error1"), true);

			} else if (errorMessage.equalsIgnoreCase("USS-0151")) {
				showErrorMessage(
						ResourceProxy.getIdentifier(this, "string",
								"lenovouser_login_error6"), true);
			} else if (errorMessage.equalsIgnoreCase("USS-0111")) {
				showErrorMessage(
						ResourceProxy.getIdentifier(this, "string",
								"lenovouser_login_error8"), true);
			} else if (errorMessage.equalsIgnoreCase("USS-0105")) {
				showErrorMessage(ResourceProxy.getIdentifier(this, "string", "lenovouser_login_error3"), true);
			} else if (errorMessage.equalsIgnoreCase("USS-0110")) {
				Toast.makeText(
						this,
						resources.getString(ResourceProxy.getIdentifier(this, "string","lenovouser_onekey_imeiinvalid")),
						Toast.LENGTH_SHORT).show();
			} else if (errorMessage.equalsIgnoreCase("USS-0999")) {
				Toast.makeText(
						this,
						resources.getString(ResourceProxy.getIdentifier(this,"string", "psauthen_text20")),
						Toast.LENGTH_SHORT).show();
				// USS-0999 shows a toast but still ends as a success, with the code itself as st.
				finishLogin(true, errorMessage);
			} else if ("USS-0190".equals(errorMessage)) {
				showLoginDialog(DIALOG_LOGIN_FAILURE);
			} else {
				// USS-0190 and every other USS code get the same failure dialog.
				showLoginDialog(DIALOG_LOGIN_FAILURE);
			}

		} else if ("error connect server".equalsIgnoreCase(errorMessage)) {
			// The known non-USS texts stop the one-key flow before toasting. Any other text only
			// has its dialog dismissed.
			onekey.stop();
			Toast.makeText(
					this,
					resources.getString(ResourceProxy.getIdentifier(this,
							"string", "lenovouser_login_error21")),
					Toast.LENGTH_SHORT).show();

		} else if ("register progress at server failed"
				.equalsIgnoreCase(errorMessage)) {
			onekey.stop();
			Toast.makeText(
					this,
					resources.getString(ResourceProxy.getIdentifier(this,
							"string", "lenovouser_login_error22")),
					Toast.LENGTH_SHORT).show();
		} else if ("error data".equalsIgnoreCase(errorMessage)) {
			onekey.stop();
			Toast.makeText(
					this,
					resources.getString(ResourceProxy.getIdentifier(this,
							"string", "lenovouser_login_error23")),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Set the result that is to be sent as the result of the
	 * request that caused this Activity to be launched. If result is null or
	 * this method is never called then the request will be canceled.
	 * 
	 * @param result
	 *            the result to pass to the {@link AccountAuthenticatorResponse}
	 *            , or null
	 */
	public final void setAccountAuthenticatorResult(Bundle result) {
		// Only the reference is kept. finish() is the place where it is delivered.
		mResultBundle = result;
	}

	@Override
	public void finish() {
		// Answers the authenticator request once: the result bundle if set, otherwise a cancel
		// error. Nulling the response stops a second finish from answering again.
		if (Utility.isCalledByAPK(this)) {
			if (mAccountAuthenticatorResponse != null) {
				// send the result bundle back if set, otherwise send an error.
				if (mResultBundle != null) {
					mAccountAuthenticatorResponse.onResult(mResultBundle);
				} else {
					mAccountAuthenticatorResponse.onError(
							AccountManager.ERROR_CODE_CANCELED, "canceled");
				}
				mAccountAuthenticatorResponse = null;
			}
		}
		super.finish();
	}

	public static void setCallback(
			LenovoIDApi.OnAuthenListener iCallBack) {
		callback = iCallBack;
	}

	/**
	 * Central exit for all flows. The callback is told first. In authenticator mode the activity
	 * result and authenticator bundle are then set, and the screen finishes.
	 */
	public void finishLogin(boolean ret, String st) {
		if (callback != null) {
			callback.onFinished(ret, st);
		}
		if (Utility.isCalledByAPK(this)) {
			// A USS-0701 st opens a confirmation page instead of finishing. Callback is told here
			// but not cleared, so it hears again when the confirmation returns through
			// REQUEST_LOGINCONFIRM_CODE.
			if (st != null && st.startsWith("USS-0701")) {
				// Drops the eight characters of "USS-0701", so "USS-0701https…" passes on
				// everything after that prefix.
				String url = st.substring(8, st.length());
				Intent i = new Intent(this, WebViewActivity.class);
				i.putExtra("url", url);
				i.putExtra("current_account", username);
				i.putExtra("rid", rid);
				startActivityForResult(i, REQUEST_LOGINCONFIRM_CODE);
				return;
			}
			Intent intent = new Intent();

			if (ret) {
				// Falls back to the stored user name when the flow did not supply one.
				if (TextUtils.isEmpty(username)) {
					username = NormalSingleUserAuth.getUserName(this);
				}
				// Prefers the name of the matching AccountManager account, and uses username when
				// no account is found.
				Account account = UserAuthHelper.getAccountByName(this,
						username);
				intent.putExtra(
						AccountManager.KEY_ACCOUNT_NAME,
						account != null ? account.name
								: username);
				intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
						"com.lenovo.lsf.account");
				intent.putExtra(AccountManager.KEY_AUTHTOKEN, st);
				setAccountAuthenticatorResult(intent.getExtras());
				setResult(RESULT_OK, intent);

			} else {
				// This intent has no extras, so getExtras() returns null and finish() reports a
				// cancellation.
				setAccountAuthenticatorResult(intent.getExtras());
				setResult(RESULT_CANCELED, intent);
			}
		}
		// Only a successful authenticator-mode login that has no callback and no rid goes on to
		// open the sync settings screen. Failure to start it is just logged.
		if (callback == null && ret && Utility.isCalledByAPK(this) && rid == null) {
			LogUtil.d(TAG, "starting cloud sync");
			try {
				startActivity(new Intent("com.lenovo.leos.cloud.sync.intent.action.SYNC_SETTING"));
			}catch(Exception e){
				LogUtil.d(TAG, "start cloud sync failed");
			}
		}
		callback = null;
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (callback != null) {
			callback.onFinished(false, "cancel");
			callback = null;
		}
		finish();
	}

	private void showErrorMessage(int str_id, boolean isOnekey) {
		errorMsg.setVisibility(View.VISIBLE);
		errorMsg.setText(str_id);
	}

	private void showErrorMessage(String errorDescription) {
		errorMsg.setVisibility(View.VISIBLE);
		errorMsg.setText(errorDescription);
	}

	/**
	 * Called on every resume and accepted click, so an old error never stays on screen after the
	 * user acts.
	 */
	private void hideErrorMseeage() {
		errorMsg.setVisibility(View.INVISIBLE);
	}

	/**
	 * type is "phone" or "email". The result returns under REQUEST_LOGINCOMMON_CODE carrying ret,
	 * st and name.
	 */
	protected void startPsLoginCommon(String type) {
		Intent intent = new Intent(this, PsLoginCommonActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("rid", rid);
		intent.putExtra("CallPackageName", mCallAppName);
		intent.putExtra("appPackageName", appPackageName);
		intent.putExtra("appSign", appSign);
		startActivityForResult(intent, REQUEST_LOGINCOMMON_CODE);
	}

	/** Show loging dialog */
	@SuppressWarnings("deprecation")
	public void showLoginDialog(int id) {
		switch (id) {
		// Dismisses the current processDialog before replacing it, so it expects one to exist
		// already.
		case DIALOG_ONEKEYLOGIN_LOGINING:
			processDialog.dismiss();
			showOnekeyDialog(getString(ResourceProxy.getIdentifier(this,
					"string", "login_entrance_onekey_logining_title")),
					getString(ResourceProxy.getIdentifier(this, "string",
							"login_entrance_onekey_logining_tips")), false);
			break;
		case DIALOG_ONEKEYLOGIN_AUTHENTICATING:
			showOnekeyDialog(getString(ResourceProxy.getIdentifier(this, "string",
					"login_entrance_onekey_authentication_title")),
					getString(ResourceProxy.getIdentifier(this, "string",
							"login_entrance_onekey_authentication_tips")), true);
			break;
		// Both other-login ids show the same dialog around otherLoginList. Only the list's
		// contents, fixed in initViews, differ between modes.
		case DIALOG_LOGIN_OTHERLOGIN_1:
			DialogUtil.showLenovoDialog(
					this,
					"login_entrance_otherlogin_text",
					-1,
					otherLoginList,
					-1,
					ResourceProxy.getIdentifier(this, "string",
							"login_entrance_onekey_logining_dialog_cancle"), false, null);

			break;
		case DIALOG_LOGIN_OTHERLOGIN_2:
			DialogUtil.showLenovoDialog(
					this,
					"login_entrance_otherlogin_text",
					-1,
					otherLoginList,
					-1,
					ResourceProxy.getIdentifier(this, "string",
							"login_entrance_onekey_logining_dialog_cancle"), false, null);

			break;
		case DIALOG_LOGIN_FAILURE:// login fail
			DialogUtil.showLenovoDialog(
					this,
					null,
					ResourceProxy.getIdentifier(this, "string",
							"lenovouser_login_networkfailure"), null, -1,
					ResourceProxy.getIdentifier(this, "string",
							"lenovouser_btn_ok"), true, null);
			break;
		default:

			break;
		}
	}

	/**
	 * Replaces processDialog with a non-cancelable dialog that uses a custom layout. Only the
	 * cancel button can close it, and only when isCouldCancle is true.
	 */
	private void showOnekeyDialog(String titileStr, String tipsStr,
			boolean isCouldCancle) {
		processDialog = new ProgressDialog(this);
		processDialog.setCancelable(false);
		try {
			// If show() throws, for example when the window is gone, the dialog is left without
			// the custom layout and the method returns.
			processDialog.show();
		} catch (Exception e) {
			LogUtil.d(TAG, e.toString());
			return;
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceProxy.getIdentifier(this, "layout",
				"alert_dialog_onekey_doing"), null);
		TextView dialog_titleText = (TextView) view
				.findViewById(ResourceProxy.getIdentifier(this, "id",
						"alert_progress_dialog_title"));
		dialog_titleText.setText(titileStr);

		TextView dialog_tipsText = (TextView) view.findViewById(ResourceProxy
				.getIdentifier(this, "id", "iv_progress_dialog_tips"));
		dialog_tipsText.setText(tipsStr);

		Button cancleButton = (Button) view.findViewById(ResourceProxy
				.getIdentifier(this, "id", "alert_progress_dialog_cancle"));
		cancleButton.setText(ResourceProxy
				.getIdentifier(this, "string",
						"login_entrance_onekey_logining_dialog_cancle"));
		// When cancelling is not allowed, the button is made unclickable and greyed with #d1d1d1,
		// and no listener is attached.
		cancleButton.setClickable(isCouldCancle);
		if (!isCouldCancle) {
			cancleButton.setTextColor(Color.parseColor("#d1d1d1"));
		} else {
			cancleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// CANCEL is posted only for analytics. Stopping Onekey and dismissing the
					// dialog happen right here.
					Message msg = new Message();
					msg.what = CANCEL;
					mHandler.sendMessage(msg);
					onekey.stop();
					processDialog.dismiss();
				}
			});
		}

		// Set after show(), so this layout replaces the default content the dialog installs the
		// first time it is shown.
		processDialog.setContentView(view);
	}

	/**
	 * Static wrapper that lets callers without this activity's resources use
	 * DialogUtil.showLoadingDialog.
	 */
	public static void showDialog(Context context, ProgressDialog dialog,
			String message) {
		DialogUtil.showLoadingDialog(context, dialog, message);
	}

	private void showDialog(ProgressDialog dialog, int stringId) {
		String message = resources.getString(stringId);
		showDialog(this, dialog, message);
	}

	class MyHandler extends Handler {

		/**
		 * With no Looper argument, the handler binds to the thread that creates it, which is the
		 * main thread in initViews.
		 */
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// Need to define a Message Handler method to receive message from
		// worker thread
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_URL_GOT:
				String type = (String) msg.obj;
				startThirdLogin(type);
				break;

			case ONEKEY_FAILED:
				String errorMsg = (String) msg.obj;
				if (errorMsg != null) {
					// A USS-0701 error goes to finishLogin as a success so that the confirmation
					// page opens. All other errors go to handleOnekeyErrorMessage.
					if (errorMsg.startsWith("USS-0701")) {
						if (processDialog != null)
							processDialog.dismiss();
						finishLogin(true, errorMsg);
					} else{
						handleOnekeyErrorMessage(errorMsg);
					}
				}
				break;

			case ONEKEY_TIMEOUT:
				
				AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_query_sms_timeout");
				if (processDialog != null)
					processDialog.dismiss();
				// A timeout stops Onekey and shows register_time_out in the inline error text
				// rather than a toast.
				onekey.stop();
				showErrorMessage(resources.getString(ResourceProxy
						.getIdentifier(PsLoginActivity.this, "string",
								"register_time_out")));
				break;

			// start loging dialog in the onekey way
			case ONEKEY_LOGIN:
				// DIALOG_LOGIN_FAILURE - 1 is 0, which is DIALOG_ONEKEYLOGIN_LOGINING, so this
				// swaps the authenticating dialog for the non-cancelable logging-in one.
				showLoginDialog(DIALOG_LOGIN_FAILURE - 1);
				break;

			case ONEKEY_SUCCESS:
				Onekey.Result result = (Onekey.Result) msg.obj;
				String uss_st = result.st;
				// Sets username before finishLogin so the account lookup there uses the one-key
				// account.
				username = result.username;
				if ("USS-0195".equalsIgnoreCase(uss_st)) {
					String mErrorString = ErrorManager.getInstance()
							.getErrorString(PsLoginActivity.this,
									uss_st.substring(5));
					Toast.makeText(PsLoginActivity.this.getApplicationContext(),
							mErrorString, Toast.LENGTH_SHORT).show();
				}
				finishLogin(true, result.st);
				
				break;
			case ONEKEY_SHOWNOTIFICATION:
				showNotification(msg.obj.toString());
				break;
			case ONEKEY_LOGIN_SUCCESS:
				AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_r_s");
				break;
			// Message 2006 sends a failure analytics event with the error, then follows the same
			// path as ONEKEY_FAILED.
			case 2006:
				
				String error = (String) msg.obj;
				
				AnalyticsDataHelper.trackEvent("lenovoid_login", 
						"clk_login_onekey_r_f",error);
				
				
				
				if(error != null){
					if(error.startsWith("USS-0701")){
						if (processDialog != null)
							processDialog.dismiss();
						finishLogin(true, error);
					}else{
						handleOnekeyErrorMessage(error);
					}
				}
				break;
			case 2007:
				AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_onekey_r_s");
				break;
			case CANCEL:
				AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_cancel");
			}
		}
	}

	/**
	 * Splits on '&' and then on '='. Keys are trimmed and values are not; pieces without '=' or
	 * with an empty value are skipped; a later duplicate key overwrites an earlier one. For
	 * example, "a=1&b&c=2=3" yields a→1 and c→2.
	 */
	private HashMap<String, String> parseCallBackData(String data) {
		HashMap<String, String> hasMap = new HashMap<String, String>();
		String[] arr = data.split("&");
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				String[] tiemArr = arr[i].split("=");
				if (tiemArr != null && tiemArr.length > 1)
					hasMap.put(tiemArr[0].trim(), tiemArr[1]);
			}
		}
		return hasMap;
	}

	/**
	 * Computed once per process and then reused, so every instance matches callbacks against the
	 * same prefix.
	 */
	private static String getSchame(Context context) {
		if (SCHEME == null) {
			SCHEME = context.getPackageName() + ".openapp.lenovoid";
		}
		return SCHEME;
	}

	@SuppressWarnings("deprecation")
	private void showNotification(String password) {
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// the same text is used for the ticker and the expanded notification
		CharSequence text = resources.getString(ResourceProxy.getIdentifier(
				this, "string", "notification"));

		// Set the icon, scrolling text and timestamp
		Notification notifi = new Notification(ResourceProxy.getIdentifier(
				this, "drawable", "lenovo_account_icon"), text,
				System.currentTimeMillis());

		// The Intent to launch when the user clicks the expanded notification
		Intent notiIntent = new Intent(this, SetPasswordActivity.class);
		notiIntent.putExtra("rid", rid);
		// Falls back to the SSO user name only in authenticator mode, when the normal store has no
		// name.
		String currentAccount = NormalSingleUserAuth.getUserName(this);
		if(TextUtils.isEmpty(currentAccount) && Utility.isCalledByAPK(this)) {
			LogUtil.d(TAG, "currentAccount == null");
			currentAccount = SSOSingleUserAuth.getUserName(this);
		}
		notiIntent.putExtra("current_account", currentAccount);
		notiIntent.putExtra("source", DeviceInfoUtil.getSource(this));
		notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// FLAG_ONE_SHOT lets the notification's intent be used only once.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				12345678, notiIntent,
				PendingIntent.FLAG_ONE_SHOT);

		notifi.setLatestEventInfo(this, resources
				.getString(ResourceProxy.getIdentifier(this, "string",
						"ui_name")), resources
				.getString(ResourceProxy.getIdentifier(this, "string",
						"notification")), contentIntent);
		// Auto-cancel removes the notification after the user taps it.
		notifi.flags = Notification.FLAG_AUTO_CANCEL;

		// Send the notification.
		mNM.notify(Integer.parseInt("0012345678"), notifi);
	}
	
	private void showToast(String key) {
		Toast.makeText(this, ResourceProxy.getIdentifier(this, "string", key), Toast.LENGTH_LONG).show();
	}

	 /**
     * 
     * return true if dobule clicked;otherwise,return false
     */
    public static boolean isFastDoubleClick() {
        // For example, if a click was accepted at 5000 ms, one at 5800 ms is ignored (gap 800) and
        // one at 6100 ms is accepted (gap 1100). Ignored clicks do not move lastClickTime.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 1000) 
            return true;
        lastClickTime = time;
        return false;
    }
	
	private void initLeFactoryFlag(TextView view) {
		// The label stays hidden unless the manifest meta-data lenovo:channel is exactly
		// "lenovo_lefactory".
		String channel = Utility.getLenovoMetaData("lenovo:channel", this);
		if("lenovo_lefactory".equals(channel)) {
			view.setVisibility(View.VISIBLE);
		}
	}
}
