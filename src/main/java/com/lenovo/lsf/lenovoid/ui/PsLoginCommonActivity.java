/*
 * Runs a sign-in screen that takes an account (a phone number or an email, chosen by the "type"
 * extra) and a password, checks them locally, then signs in on a background thread. onCreate reads
 * the caller's extras, and initViews wires the fields, the history suggestions and the focus
 * styling. onClick routes the title and button clicks, and the login button leads to
 * startLoginProcess, which calls NormalSingleUserAuthHelper and, when an rid was supplied, then
 * fetches a token with getStData. Results reach the UI through runOnUiThread and end in
 * finishLogin, which hands ret, st and name back to the caller. The error label, isErrorShowing
 * and the shared ProgressDialog tie the check, focus and result paths together.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.ArrayList;

public class PsLoginCommonActivity extends Activity implements
		OnClickListener {

	/**
	 * Cleared when the login result is USS-0999, and set again once a token has been fetched for
	 * an rid.
	 */
	protected boolean mRequestNewAccount = true;
	/**
	 * Created and registered once in onResume, and unregistered in onDestroy.
	 */
	private CloseSdkReceiver closeSdkReceiver;
	private static final int DIALOG_LOGIN_FAILURE = 1;
	private static final int DIALOG_COMMONLOGIN_LOGINING = 5;
	private static final String TAG = "lenovoID_login";

	/**
	 * Request code for the find-password screen; onActivityResult matches its result against this
	 * value.
	 */
	private static final int REQUEST_FINDPWD_CODE = 6;
	private String mCallAppName = null;
	/**
	 * Caller extras read in onCreate. rid decides whether a token is fetched after login.
	 * createType "phone" selects phone mode, and any other value, null included, selects email
	 * mode.
	 */
	private String rid;
	private String createType;
	/**
	 * Static, so the one-second double-click guard is shared by every instance of this screen.
	 */
	private static long lastClickTime;
	/**
	 * True while the password is shown as plain text; it starts false, so the first toggle reveals
	 * it.
	 */
	private boolean showPSW;
	private AutoCompleteTextView atAccount;
	private EditText edPassword;
	private RelativeLayout passwordLayout;
	private RelativeLayout accountnameLayout;

	private TextView commonError;
	private ImageView passwordIco;
	private ImageView accountIco;
	private Button bClearAccountName;
	private Button bShowPw;
	private TextView bFindPw;
	private ImageView titleBack;
	private TextView titleText;
	private Button bLogin;
	private Dialog myDialog;
	private String username;
	private String password;
	/**
	 * Domain endings from the emails array, appended to the typed prefix in email mode.
	 */
	private String[] mailends;
	/**
	 * Account history filtered to the current mode; it backs adapter, and its length decides
	 * whether the dropdown opens.
	 */
	private String[] autoStrs;
	private ArrayAdapter<String> adapter;
	/**
	 * Set by showErrorLayout and cleared by hideErrorMessage; the focus listeners use it to hide
	 * an error once the user returns to a field.
	 */
	private boolean isErrorShowing;
	private ArrayList<String> templist=new ArrayList<String>();;
	/**
	 * appPackageName and appSign are passed on to getStData; appPackageName also goes to the
	 * find-password screen.
	 */
	private String appPackageName;
	private String appSign;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 19 and later the status and navigation bars are made translucent.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// Analytics is set up before any trackEvent call made from clicks or from the login
		// thread.
		AnalyticsDataHelper.initAnalyticsTracker(this);
		// Must come before setContentView, since window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceProxy.getIdentifier(this,
				"layout", "activity_ps_login_common"));
		// The extras are read before initViews because createType decides the account field's mode
		// there.
		Intent i = getIntent();
		rid = i.getStringExtra("rid");
		createType = i.getStringExtra("type");
		mCallAppName = i.getStringExtra("CallPackageName");
		appPackageName = i.getStringExtra("appPackageName");
		appSign = i.getStringExtra("appSign");
		mailends = getResources()
				.getStringArray(
						ResourceProxy.getResource(this,
								"array", "emails"));
		initViews();
	}

	/**
	 * Binds views by name through ResourceProxy, then sets the account field up for phone or email
	 * mode. History from DataCache is filtered by mode: phone keeps entries without "@", email
	 * keeps those with one. The shared adapter is built only after that filtering, so it holds the
	 * filtered array.
	 */
	private void initViews() {
		// 标题
		titleText = (TextView) findViewById(ResourceProxy.getIdentifier(this,
				"id", "common_title_text"));
		titleBack = (ImageView) findViewById(ResourceProxy.getIdentifier(this,
				"id", "common_title_back"));
		titleText.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		autoStrs = DataCache.getInstance().getHistories(this);

		// 创建ProgressDialog
		myDialog = new ProgressDialog(PsLoginCommonActivity.this);
		bShowPw = (Button) findViewById(ResourceProxy.getIdentifier(this,
				"id", "b_showPW"));
		bShowPw.setOnClickListener(this);
		edPassword = (EditText) findViewById(ResourceProxy.getIdentifier(this,
				"id", "et_password"));
		edPassword.setTypeface(Typeface.SANS_SERIF);
		commonError = (TextView) findViewById(ResourceProxy.getIdentifier(this,
				"id", "tv_commonError"));
		accountnameLayout = (RelativeLayout) findViewById(ResourceProxy
				.getIdentifier(this, "id",
						"re_accountname"));
		passwordLayout = (RelativeLayout) findViewById(ResourceProxy
				.getIdentifier(this, "id",
						"re_password"));
		atAccount = (AutoCompleteTextView) findViewById(ResourceProxy
				.getIdentifier(this, "id", "at_account"));
		accountIco = (ImageView) findViewById(ResourceProxy.getIdentifier(this,
				"id", "iv_account_ico"));
		passwordIco = (ImageView) findViewById(ResourceProxy.getIdentifier(
				this, "id", "iv_password_ico"));
		bFindPw = (TextView) findViewById(ResourceProxy.getIdentifier(this,
				"id", "b_findPW"));
		bFindPw.setOnClickListener(this);
		bClearAccountName = (Button) findViewById(ResourceProxy.getIdentifier(
				this, "id", "b_clearAccountName"));
		bClearAccountName.setOnClickListener(this);
		bLogin = (Button) findViewById(ResourceProxy.getIdentifier(this,
				"id", "b_login"));
		bLogin.setOnClickListener(this);
		if ("phone".equalsIgnoreCase(createType)) {
			titleText.setText(ResourceProxy.getIdentifier(this,
					"string", "login_common_phonelogin"));
			accountIco.setImageResource(ResourceProxy
					.getIdentifier(this, "drawable",
							"text_field_icon_accountname_phone"));
			atAccount.setHint(ResourceProxy.getIdentifier(this,
					"string",
					"login_common_et_hint_phone"));
			// Phone mode gets a numeric keyboard, keeps only history entries without "@", and adds
			// a watcher that only toggles the clear button.
			atAccount.setInputType((InputType.TYPE_CLASS_PHONE));
				for (String s:autoStrs) {
					if(!s.contains("@")) {
						templist.add(s);
					}
				}
				// Copies the filtered list back into autoStrs so it stays a String array.
				Object[] otemp = templist.toArray();
				autoStrs = new String[otemp.length];
				for (int i = 0; i < otemp.length; i++) {
					autoStrs[i] =(String) otemp[i];
				}
			atAccount.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// The clear button is visible only while the field has text.
					if (!"".equalsIgnoreCase(s.toString())) {
						bClearAccountName.setVisibility(View.VISIBLE);
					} else {
						bClearAccountName.setVisibility(View.INVISIBLE);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			atAccount.setKeyListener(new DigitsKeyListener(false, true));// 只允许输入数字和小数点
		} else {
			titleText.setText(ResourceProxy.getIdentifier(this,
					"string", "login_common_emaillogin"));
			accountIco.setImageResource(ResourceProxy
					.getIdentifier(this, "drawable",
							"text_field_icon_accountname_email"));
			atAccount.setHint(ResourceProxy.getIdentifier(this,
					"string",
					"login_common_et_hint_email"));
				// Email mode keeps only the history entries that contain "@".
				for (String s:autoStrs) {
					if(s.contains("@")) {
						templist.add(s);
					}
				}
				Object[] otemp = templist.toArray();
				autoStrs = new String[otemp.length];
				for (int i = 0; i < otemp.length; i++) {
					autoStrs[i] =(String) otemp[i];
				}
			atAccount.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					if (!"".equalsIgnoreCase(s.toString())) {
						bClearAccountName.setVisibility(View.VISIBLE);
					} else {
						bClearAccountName.setVisibility(View.INVISIBLE);
					}
					// Suggestions are rebuilt on each keystroke from the text before the first
					// "@". Example: typing "abc@x" gives the prefix "abc", so the list is "abc"
					// followed by "abc" joined to each entry of mailends; with two endings the
					// array holds three items.
					String prefix = s.toString();
					if (s.toString().contains("@")) {
						prefix = s.toString().substring(0,
								s.toString().indexOf("@"));
					}
					String[] autoStrs1 = new String[mailends.length + 1];
					for (int i = 1; i < autoStrs1.length; i++) {
						autoStrs1[i] = prefix + mailends[i - 1];
					}
					// Index 0 holds the bare prefix, so the typed text itself stays selectable.
					autoStrs1[0] = prefix;
					ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
							PsLoginCommonActivity.this,
							ResourceProxy.getIdentifier(
									PsLoginCommonActivity.this,
									"layout",
									"autocomplete_item"), autoStrs1);
					// An empty prefix falls back to the history adapter, so clearing the field, or
					// typing a leading "@", shows past accounts again.
					if (prefix.equalsIgnoreCase("")) {
						atAccount.setAdapter(adapter);
					} else {
						atAccount.setAdapter(adapter1);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
		// When ConfigManager.isOversea is true, the mode-specific title set above is replaced by a
		// single login title.
		if (ConfigManager.isOversea(this)){
			titleText.setText(ResourceProxy.getIdentifier(this,
					"string", "login"));
		}
		// Built after the mode branch so it wraps the filtered autoStrs; the email watcher also
		// falls back to this field when the prefix is empty.
		adapter = new ArrayAdapter<String>(PsLoginCommonActivity.this,
				ResourceProxy
						.getIdentifier(PsLoginCommonActivity.this,
								"layout",
								"autocomplete_item"), autoStrs);
		atAccount.setAdapter(adapter);
		atAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the field opens the history list only when there is history, and clears
				// any error first.
				if (autoStrs.length > 0) {
					hideErrorMessage();
					atAccount.showDropDown();
				}
			}
		});
		atAccount.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This branch runs only when the field is empty, because "".endsWith(x) is true
				// only for an empty x. It restores the history adapter in place of any
				// email-ending suggestions left from earlier typing.
				if (hasFocus
						&& "".endsWith(atAccount.getText().toString())) {
					atAccount.setAdapter(adapter);
					if (autoStrs.length > 0) {
						atAccount.showDropDown();
					}
					accountnameLayout
							.setBackgroundResource(ResourceProxy
									.getIdentifier(
											PsLoginCommonActivity.this,
											"drawable",
											"edite_background_focus"));
					if (isErrorShowing) {
						hideErrorMessage();
					}
				} else if (hasFocus) {
					if (autoStrs.length > 0) {
						atAccount.showDropDown();
					}
					accountnameLayout
							.setBackgroundResource(ResourceProxy
									.getIdentifier(
											PsLoginCommonActivity.this,
											"drawable",
											"edite_background_focus"));
					if (isErrorShowing) {
						hideErrorMessage();
					}
				} else {
					// On focus loss the normal background and the non-error icon for the current
					// mode come back, undoing what showErrorLayout set.
					accountnameLayout.setBackgroundResource(ResourceProxy
							.getIdentifier(PsLoginCommonActivity.this,
									"drawable",
									"edite_background"));
					if ("phone"
							.equalsIgnoreCase(createType)) {
						accountIco
								.setImageResource(ResourceProxy
										.getIdentifier(
												PsLoginCommonActivity.this,
												"drawable",
												"text_field_icon_accountname_phone"));
					} else {
						accountIco
								.setImageResource(ResourceProxy
										.getIdentifier(
												PsLoginCommonActivity.this,
												"drawable",
												"text_field_icon_accountname_email"));
					}
				}
			}
		});

		edPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordLayout.setBackgroundResource(ResourceProxy
							.getIdentifier(PsLoginCommonActivity.this,
									"drawable",
									"edite_background_focus"));
					if (isErrorShowing) {
						hideErrorMessage();
					}
				} else {
					// On focus loss the background and icon go back from the error versions that
					// showErrorLayout may have set.
					passwordLayout.setBackgroundResource(ResourceProxy
							.getIdentifier(PsLoginCommonActivity.this,
									"drawable",
									"edite_background"));
					passwordIco.setImageResource(ResourceProxy.getIdentifier(
							PsLoginCommonActivity.this,
							"drawable",
							"text_field_icon_password"));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any stale error is hidden each time the screen comes back to the front.
		hideErrorMessage();
		// The null check stops the receiver from being registered twice across repeated onResume
		// calls; it stays registered until onDestroy.
		if (closeSdkReceiver == null) {
			closeSdkReceiver = new CloseSdkReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
			registerReceiver(closeSdkReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is cancelled before the activity whose window it belongs to is
		// destroyed.
		if (myDialog != null) {
			myDialog.cancel();
		}
		if (closeSdkReceiver != null) {
			unregisterReceiver(closeSdkReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// View ids are looked up by name through ResourceProxy on each click, then compared with
		// the clicked view's id.
		int id = v.getId();
		if (id == ResourceProxy.getIdentifier(this,
				"id", "common_title_text")
				|| id == ResourceProxy.getIdentifier(this,
						"id", "common_title_back")) {
			PsLoginCommonActivity.this.onBackPressed();
		} else if (id == ResourceProxy.getIdentifier(this,
				"id", "b_showPW")) {
			// Toggles between hidden and plain-text password input and swaps the button icon to
			// match.
			if (showPSW) {
				edPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				bShowPw.setBackgroundResource(ResourceProxy.getIdentifier(this,
						"drawable",
						"password_visible_icon"));
				showPSW = false;
			} else {
				edPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				bShowPw.setBackgroundResource(ResourceProxy.getIdentifier(this,
						"drawable",
						"password_invisible_icon"));
				showPSW = true;
			}
			// Changing the input type can move the cursor, so it is put back at the end of the
			// text.
			edPassword.setSelection(edPassword.getText().length());
		} else if (id == ResourceProxy.getIdentifier(this,
				"id", "b_clearAccountName")) {
			atAccount.setText("");
		} else if (id == ResourceProxy.getIdentifier(this,
				"id", "b_findPW")) {
			// The find-password screen receives the typed account, the rid and the package name;
			// its result comes back through onActivityResult with REQUEST_FINDPWD_CODE.
			if (!isFastDoubleClick()) {
				Intent intent = new Intent(PsLoginCommonActivity.this,
						FindPasswordActivity.class);
				intent.putExtra("current_account", atAccount.getText()
						.toString());
				intent.putExtra("rid", rid);
				intent.putExtra("appPackageName", appPackageName);
				startActivityForResult(intent, REQUEST_FINDPWD_CODE);
			}
		} else if (id == ResourceProxy.getIdentifier(this,
				"id", "b_login")) {
			if (!isFastDoubleClick()) {
				hideErrorMessage();
				// The username is trimmed but the password is taken as typed, so spaces in the
				// password count toward its length.
				username = atAccount.getText().toString().trim();
				password = edPassword.getText().toString();
				// The checks run in order and stop at the first failure: empty username,
				// Utility.checkUserName, empty password, then length. showErrorLayout(true) marks
				// the account field and false marks the password field.
				if (username.length() == 0) {
					showErrorMessage(ResourceProxy.getIdentifier(this,
							"string",
							"lenovouser_login_error5"), false);
					atAccount.requestFocus();
					showErrorLayout(true);
				} else if (!Utility.checkUserName(username)) {
					showErrorMessage(ResourceProxy.getIdentifier(this,
							"string",
							"lenovouser_register_error1"), false);
					atAccount.requestFocus();
					showErrorLayout(true);
				} else if (password.length() == 0) {
					showErrorMessage(ResourceProxy.getIdentifier(this,
							"string",
							"lenovouser_login_error4"), false);
					edPassword.requestFocus();
					showErrorLayout(false);
				} else {
					// The password must be 4 to 20 characters long, both ends included: 3 or 21
					// characters are rejected, while 4 and 20 pass.
					if (!(password.length() >= 4 && password.length() <= 20)) {
						showErrorMessage(ResourceProxy.getIdentifier(this,
								"string",
								"lenovouser_register_error3"), false);
						edPassword.requestFocus();
						showErrorLayout(false);
						return;
					}
					// The account must contain "@" or be exactly 11 characters long. In phone mode
					// either shape passes. In email mode an 11-character value without "@" gets
					// the same error as any other shape. Example: "12345678901" passes in phone
					// mode but fails in email mode.
					if (username.contains("@") || username.length() == 11) {
						if ("phone"
								.equalsIgnoreCase(createType)) {
							AnalyticsTracker.getInstance().trackEvent(
									"lenovoid_login",
									"clk_login_n_phone", null, 0);
						} else {
							if (username.contains("@")) {
								AnalyticsTracker.getInstance().trackEvent(
										"lenovoid_login",
										"clk_login_n_email", null, 0);
							} else {
								showErrorMessage(
										ResourceProxy.getIdentifier(
												this,
												"string",
												"lenovouser_login_error7"),
										false);
								atAccount.requestFocus();
								showErrorLayout(true);
								return;
							}
						}
					} else {
						showErrorMessage(
								ResourceProxy.getIdentifier(this,
										"string",
										"lenovouser_login_error7"), false);
						atAccount.requestFocus();
						showErrorLayout(true);
						return;
					}
					// The login thread starts first and the progress dialog is shown after it; the
					// failure paths through showErrorMessage dismiss the dialog again.
					startLoginProcess(false);
					showLoginDialog(DIALOG_COMMONLOGIN_LOGINING);
				}
			}
		}
	}

	// 显示错误信息的方法
	private void showErrorMessage(int resourceId, boolean isOnekey) {
		// Also dismisses the progress dialog, so every failure reported here ends the loading
		// state. It does not set isErrorShowing; callers that also call showErrorLayout set that
		// flag.
		commonError.setText(resourceId);
		commonError.setVisibility(View.VISIBLE);
		myDialog.dismiss();
	}

	private void hideErrorMessage() {
		// Uses INVISIBLE rather than GONE, so the label keeps its space and the layout doesn't
		// shift.
		commonError.setVisibility(View.INVISIBLE);
		isErrorShowing = false;
	}

	public void showLoginDialog(final int what) {
		// DIALOG_COMMONLOGIN_LOGINING shows the shared myDialog through DialogUtil.
		// DIALOG_LOGIN_FAILURE dismisses it and opens a dialog with the network-failure text and
		// an OK button. Any other value does nothing.
		switch (what) {
		case DIALOG_COMMONLOGIN_LOGINING:
			DialogUtil.showLoadingDialog(this,myDialog, getString(ResourceProxy.getIdentifier(this,"string", "login_common_logining")));
			break;
		case DIALOG_LOGIN_FAILURE:
			myDialog.dismiss();
			DialogUtil.showLenovoDialog(this, null, ResourceProxy
					.getIdentifier(this, "string",
							"lenovouser_login_networkfailure")
					, null, -1, ResourceProxy
					.getIdentifier(this, "string",
							"lenovouser_btn_ok"), true, null);
			break;
		default:
			break;
		}
	}

	// 登录调USS
	private void startLoginProcess(final boolean onekey) {
		// The network calls run on a plain thread, off the UI thread, and every view change goes
		// back through runOnUiThread. username and password are the fields onClick set just before
		// this call.
		new Thread() {
			public void run() {
				// Start time for the analytics durations below, taken before the login call.
				long startLoginTime = System.currentTimeMillis();
				final LoginResultInfo resultinfo = NormalSingleUserAuthHelper
						.loginUser(PsLoginCommonActivity.this, username,
								password, true, onekey, rid);
				final String data = resultinfo.getResultData();
				// A result whose first three characters are "USS" is treated as an error code and
				// mapped to a message; anything else counts as success.
				if (data.substring(0, 3).equalsIgnoreCase("USS")) {
					// analytics-r-f
					AnalyticsDataHelper.trackEvent(
							"lenovoid_login",
							Utility.isEmaiName(username) ? "clk_login_n_email_r_f"
									: "clk_login_n_phone_r_f", username);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// USS-0100 and USS-0103 mark the account field, and USS-0101 marks the
							// password field. USS-0151, USS-0111 and USS-0105 only show text,
							// while USS-0110 and USS-0999 use toasts. Any other code shows the
							// network-failure dialog.
							if (data.equalsIgnoreCase("USS-0100")) {
								showErrorMessage(ResourceProxy.getIdentifier(
										PsLoginCommonActivity.this,
										"string",
										"lenovouser_login_error7"), onekey);
								atAccount.requestFocus();
								showErrorLayout(true);
							} else if (data.equalsIgnoreCase("USS-0101")) {
								// For USS-0101 the message depends on the device: a ready SIM
								// together with the language zh-CN gets one text, and every other
								// case gets another.
								String lang = DeviceInfoUtil
										.getLanguage(PsLoginCommonActivity.this);
								if (SMSUtility
										.isSimReady(PsLoginCommonActivity.this)
										&& lang.equalsIgnoreCase("zh-CN")) {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													PsLoginCommonActivity.this,
													"string",
													"login_password_error"),
											onekey);
								} else {
									showErrorMessage(ResourceProxy
											.getIdentifier(
													PsLoginCommonActivity.this,
													"string",
													"lenovouser_login_error2"),
											onekey);
								}
								edPassword.requestFocus();
								showErrorLayout(false);
							} else if (data.equalsIgnoreCase("USS-0103")) {
								showErrorMessage(ResourceProxy.getIdentifier(
										PsLoginCommonActivity.this,
										"string",
										"lenovouser_login_error1"), onekey);
								atAccount.requestFocus();
								showErrorLayout(true);
							} else if (data.equalsIgnoreCase("USS-0151")) {
								showErrorMessage(ResourceProxy.getIdentifier(
										PsLoginCommonActivity.this,
										"string",
										"lenovouser_login_error6"), onekey);
							} else if (data.equalsIgnoreCase("USS-0111")) {
								showErrorMessage(ResourceProxy.getIdentifier(
										PsLoginCommonActivity.this,
										"string",
										"lenovouser_login_error8"), onekey);
							} else if (data.equalsIgnoreCase("USS-0105")) {
								showErrorMessage(ResourceProxy.getIdentifier(
										PsLoginCommonActivity.this,
										"string",
										"lenovouser_login_error3"), onekey);
							} else if (data.equalsIgnoreCase("USS-0110")) {
								Toast.makeText(
										PsLoginCommonActivity.this,
										getResources()
												.getString(
														ResourceProxy
																.getIdentifier(
																		PsLoginCommonActivity.this,
																		"string",
																		"lenovouser_onekey_imeiinvalid")),
										Toast.LENGTH_SHORT).show();
							} else if (data.equalsIgnoreCase("USS-0999")) {
								// USS-0999 still ends the screen with ret true, passing the code
								// itself as st.
								mRequestNewAccount = false;
								Toast.makeText(
										PsLoginCommonActivity.this,
										getResources()
												.getString(
														ResourceProxy
																.getIdentifier(
																		PsLoginCommonActivity.this,
																		"string",
																		"psauthen_text20")),
										Toast.LENGTH_SHORT).show();
								finishLogin(true, data);
							} else {
								// Any exception from showing the failure dialog is logged and
								// otherwise ignored.
								try {
									showLoginDialog(DIALOG_LOGIN_FAILURE);
								} catch (Exception e) {
									LogUtil.d(TAG, e.toString());
								}
							}
						}
					});
				} else {
					LogUtil.i(TAG, "Login success !");

					// Elapsed login time in milliseconds, sent to analytics in whole seconds by
					// integer division: 2500 ms becomes 2.
					long loginTime = System.currentTimeMillis()
							- startLoginTime;
					LogUtil.d(TAG, "loginTime:" + loginTime);

					AnalyticsDataHelper.trackEvent(
							"lenovoid_login",
							Utility.isEmaiName(username) ? "clk_login_n_email_r_s"
									: "clk_login_n_phone_r_s", username);
					AnalyticsDataHelper.trackEvent(
							"lenovoid_login",
							Utility.isEmaiName(username) ? "clk_login_n_email_s_time"
									: "clk_login_n_phone_s_time", username,
							(int) (loginTime / 1000), new ParamMap());
					// With an rid, the user name is stored and a token is fetched with getStData.
					// Without one, the name is saved and the screen closes.
					if (rid != null) {
						DataCache.getInstance().setCommenData(
								PsLoginCommonActivity.this, "UserName",
								username);
						final String st = NormalSingleUserAuthHelper
								.getStData(PsLoginCommonActivity.this, rid,
										resultinfo.getUsername(), mCallAppName,
										appPackageName, appSign);
						// The token result follows the same "USS" prefix rule. USS-0701 still
						// finishes with ret true. Other codes finish with ret false, and all of
						// them except USS-0195 show a toast first.
						if (st.substring(0, 3).equalsIgnoreCase("USS")) {
							AnalyticsDataHelper.trackEvent(
									"lenovoid_login",
									Utility.isEmaiName(username) ? "clk_login_n_email_s_st_r_f"
											: "clk_login_n_phone_s_st_r_f",
									username);
							if (st.startsWith("USS-0701")) {
								finishLogin(true, st);
							} else {
								if (!(st.equalsIgnoreCase("USS-0195"))) {
									// The error text is looked up by the part after the first five
									// characters; for example "USS-0123" gives "0123".
									final String mErrorString = ErrorManager
											.getInstance().getErrorString(
													PsLoginCommonActivity.this,
													st.substring(5));
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast toast = Toast.makeText(
													getApplicationContext(),
													mErrorString,
													Toast.LENGTH_SHORT);
											toast.show();
										}
									});
								}
								// finishLogin is called here from the background thread; it only
								// sets the result and calls finish.
								finishLogin(false, st);
							}

						} else {

							// stTime is measured from the same start time, so it covers both the
							// login and the token request.
							long stTime = System.currentTimeMillis()
									- startLoginTime;
							LogUtil.d(TAG, "stTime:" + stTime);
							AnalyticsDataHelper
									.trackEvent(
											"lenovoid_login",
											Utility.isEmaiName(username) ? "clk_login_n_email_s_st_s_time"
													: "clk_login_n_phone_s_st_s_time",
											username, (int) (stTime / 1000),
											new ParamMap());

							// analytics-s-success
							AnalyticsDataHelper.trackEvent(
									"lenovoid_login",
									Utility.isEmaiName(username) ? "clk_login_n_email_s_st_r_s"
											: "clk_login_n_phone_s_st_r_s",
									username);
							// The name is saved to DataCache together with the account that
							// UserAuthHelper finds for it, whereas the path without an rid passes
							// null.
							DataCache.getInstance().setValue(
									PsLoginCommonActivity.this, "LenovoUser",
									"UserName", username,
									UserAuthHelper.getAccountByName(PsLoginCommonActivity.this, username));
							mRequestNewAccount = true;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The soft keyboard is hidden only when some view has focus,
									// since that view's window token is needed.
									View focusview = getCurrentFocus();
									if (focusview != null) {
										InputMethodManager inputmanger = (InputMethodManager) PsLoginCommonActivity.this
												.getSystemService(Context.INPUT_METHOD_SERVICE);
										inputmanger
												.hideSoftInputFromWindow(
														focusview.getWindowToken(),
														InputMethodManager.HIDE_NOT_ALWAYS);
									}
									Toast toast = Toast.makeText(
											getApplicationContext(),
											getString(ResourceProxy
													.getIdentifier(
															PsLoginCommonActivity.this,
															"string",
															"login_common_loginsuccess_toast")),
											Toast.LENGTH_SHORT);
									toast.show();
								}
							});
							finishLogin(true, st);
						}
					} else {
						DataCache.getInstance().setValue(
								PsLoginCommonActivity.this, "DataCache",
								"UserName", username, null);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								View focusview = getCurrentFocus();
								if (focusview != null) {
									InputMethodManager inputmanger = (InputMethodManager) PsLoginCommonActivity.this
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									inputmanger
											.hideSoftInputFromWindow(
													focusview.getWindowToken(),
													InputMethodManager.HIDE_NOT_ALWAYS);
								}
								Toast toast = Toast
										.makeText(
												getApplicationContext(),
												getString(ResourceProxy
														.getIdentifier(
																PsLoginCommonActivity.this,
																"string",
																"login_common_loginsuccess_toast")),
												Toast.LENGTH_SHORT);
								toast.show();
							}
						});
						// Returns ret true with a null st, as no token was requested.
						finishLogin(true, null);
						finish();
					}
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "requestCode = " + requestCode + ",resultCode = "
				+ resultCode + ",data = " + data);
		// RESULT_OK from find-password puts the returned username into the account field. Result
		// code 8 instead ends this screen as a successful login carrying the returned st.
		if (resultCode == RESULT_OK) {
			if (REQUEST_FINDPWD_CODE == requestCode) {
				String localusername = data.getStringExtra("username");
				atAccount.setText(localusername);
			}
		} else {
			if (REQUEST_FINDPWD_CODE == requestCode && resultCode == 8) {
				String st = data.getStringExtra("st");
				LogUtil.d(TAG, "st received = " + (st != null));
				finishLogin(true, st);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Always returns RESULT_OK; success or failure travels in the ret extra. name is the username
	 * field from the last login press, so it is null if login was never pressed, as on the
	 * find-password path.
	 */
	private void finishLogin(boolean ret, String st) {
		Intent i = new Intent();
		i.putExtra("ret", ret);
		i.putExtra("st", st);
		i.putExtra("name", username);
		setResult(RESULT_OK, i);
		finish();
	}

	private void showErrorLayout(boolean isAccountError) {
		// Sets the flag that lets the focus listeners clear the error later; the error drawables
		// stay until the field loses focus.
		isErrorShowing = true;
		if (isAccountError) {
			accountnameLayout.setBackgroundResource(ResourceProxy
					.getIdentifier(PsLoginCommonActivity.this,
							"drawable",
							"edite_background_error"));
			if ("phone".equalsIgnoreCase(createType)) {
				accountIco
						.setImageResource(ResourceProxy
								.getIdentifier(
										PsLoginCommonActivity.this,
										"drawable",
										"text_field_icon_accountname_phone_error"));
			} else {
				accountIco
						.setImageResource(ResourceProxy
								.getIdentifier(
										PsLoginCommonActivity.this,
										"drawable",
										"text_field_icon_accountname_email_error"));
			}
		} else {
			passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(
					PsLoginCommonActivity.this,
					"drawable", "edite_background_error"));
			passwordIco.setImageResource(ResourceProxy.getIdentifier(
					PsLoginCommonActivity.this,
					"drawable", "text_field_icon_password_error"));
		}
	}

	/**
	 * Treats a click as a repeat when it comes less than 1000 ms after the last accepted one, and
	 * repeats don't update lastClickTime. Example: after a click accepted at 5000, a click at 5600
	 * is rejected, and one at 6100 is accepted and becomes the new base. The login and
	 * find-password buttons share this timer.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 1000) {
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}


}
