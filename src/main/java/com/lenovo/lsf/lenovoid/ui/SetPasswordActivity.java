/*
 * Lets a signed-in user set a new password for the account passed in the intent, then signs in
 * with it. onClick validates the input and calls setPassword, which runs SetPasswordTask with the
 * cached ticket. On a zero result that task calls login, which runs LoginTask, and a successful
 * login closes all activities. The fields currentAccount, newPassword, tgt and rid are set on the
 * main thread before each task reads them in the background.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class SetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "SetPasswordActivity";
	private TextView tv_set_password_account;
	private String currentAccount;
	private TextView tv_set_password_error_tip;
	private EditText et_set_pwd_newpwd;
	private ImageView iv_set_pwd_visible_password;
	/**
	 * Starts false, which matches the edit field's default hidden-password display.
	 */
	private boolean isVisibalPassword = false;
	private Button btn_setpwd_login;
	/**
	 * Read by both tasks, so it must keep its value from the button tap until LoginTask finishes.
	 */
	private String newPassword;
	private String rid;
	/**
	 * Each task field stays non-null while its task runs and is reset in onPostExecute, so
	 * repeated taps do not start a second request.
	 */
	private SetPasswordTask setPwdTask;
	private LoginTask loginTask;
	private String tgt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String curAccountName = null;
		// The sign-in check reads the user name from the SSO or the normal auth store, depending
		// on Utility.isCalledByAPK.
		if(Utility.isCalledByAPK(this)){
			curAccountName = SSOSingleUserAuth.getUserName(this);
		}else{
			curAccountName = NormalSingleUserAuth.getUserName(this);
		}
		// With no signed-in user it shows the logged-out toast and calls finish.
		if(TextUtils.isEmpty(curAccountName)){
			String tips = getString(ResourceProxy.getResource(this, "string",
					"com_lenovo_lsf_lenovouser_userinfo_logouts"));
			Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
			finish();
		}
		setContentView(ResourceProxy.getResource(this, "layout",
				"com_lenovo_lsf_activity_set_password"));
		initViews();
		setCurrentAccount();
		setClickListener();
	}
	
	private void setClickListener() {
		iv_set_pwd_visible_password.setOnClickListener(this);
		btn_setpwd_login.setOnClickListener(this);
	}

	private void setCurrentAccount() {
		// The account shown and sent to the server comes from the "current_account" extra, not
		// from the signed-in name looked up in onCreate.
		currentAccount = getIntent().getStringExtra("current_account");
		tv_set_password_account.setText(currentAccount);
	}

	private void initViews() {
		tv_set_password_account = (TextView) findViewById(ResourceProxy
				.getResource(this, "id", "tv_set_password_account"));
		tv_set_password_error_tip = (TextView) findViewById(ResourceProxy
				.getResource(this, "id", "tv_set_password_error_tip"));
		et_set_pwd_newpwd = (EditText) findViewById(ResourceProxy.getResource(
				this, "id", "et_set_pwd_newpwd"));
		iv_set_pwd_visible_password = (ImageView) findViewById(ResourceProxy
				.getResource(this, "id", "iv_set_pwd_visible_password"));
		btn_setpwd_login = (Button) findViewById(ResourceProxy.getResource(
				this, "id", "btn_setpwd_login"));
	}

	@Override
	public String getCustomTitle() {
		return getString(ResourceProxy.getResource(this, "string",
				"com_lenovo_lsf_change_string_setpassword"));
	}

	private void showErrorTip(int errorTipId) {
		// Only an INVISIBLE tip is made visible; a GONE tip stays hidden.
		if (tv_set_password_error_tip.getVisibility() == View.INVISIBLE)
			tv_set_password_error_tip.setVisibility(View.VISIBLE);
		tv_set_password_error_tip.setText(errorTipId);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// View ids are looked up by name at runtime through ResourceProxy, so they are compared
		// with an if chain instead of switch constants.
		if (id == ResourceProxy.getResource(this, "id",
				"iv_set_pwd_visible_password")) {
			isVisibalPassword = !isVisibalPassword;
			if (isVisibalPassword) {
				et_set_pwd_newpwd
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				iv_set_pwd_visible_password
						.setBackgroundResource(ResourceProxy.getResource(this,
								"drawable",
								"com_lenovo_lsf_password_invisible_icon"));
			} else {
				et_set_pwd_newpwd
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				iv_set_pwd_visible_password
						.setBackgroundResource(ResourceProxy.getResource(this,
								"drawable",
								"com_lenovo_lsf_password_visible_icon"));
			}
			// Puts the cursor back at the end of the text after the transformation method is
			// swapped.
			et_set_pwd_newpwd.setSelection(et_set_pwd_newpwd.length());

		} else if (id == ResourceProxy.getResource(this, "id",
				"btn_setpwd_login")) {

			// Trimmed, so input made only of spaces counts as empty.
			newPassword = et_set_pwd_newpwd.getText().toString().trim();

			// The checks run in order: empty, pattern, then network. The first failure sets the
			// tip and no request is sent.
			if (TextUtils.isEmpty(newPassword)) {
				showErrorTip(ResourceProxy.getResource(this, "string",
						"com_lenovo_lsf_string_password_is_empty"));
			} else if (!PatternUtil.checkPassword(newPassword)) {
				showErrorTip(ResourceProxy.getResource(this, "string",
						"com_lenovo_lsf_string_password_pattern_is_wrong"));
			} else if (!NetworkUtil.hasNetwork(this)) {
				showErrorTip(ResourceProxy.getResource(this, "string",
						"com_lenovo_lsf_string_no_net_work"));
			} else {
				setPassword();
			}
		}

	}

	private void login() {
		// The realm from the app metadata "lenovoid:realm" is passed to loginUser.
		rid = Utility.getLenovoMetaData("lenovoid:realm", this);
		if (loginTask == null) {
			loginTask = new LoginTask();
			loginTask.execute();
		}
	}

	private void setPassword() {
		// The ticket is read from DataCache under "TgtData" for the current account. An empty
		// ticket is only logged, and the request is still sent.
		tgt = DataCache.getInstance().getUserData(this,
				"TgtData", currentAccount);
		if (TextUtils.isEmpty(tgt))
			LogUtil.d(TAG, "tgt == null");

		if (setPwdTask == null) {
			setPwdTask = new SetPasswordTask();
			setPwdTask.execute();
		}
	}

	private class LoginTask extends
			AsyncTask<Void, Void, LoginResultInfo> {

		@Override
		protected LoginResultInfo doInBackground(
				Void... params) {
			// Signs in with the account and the password that was just set. The flags and realm
			// are passed as given.
			return NormalSingleUserAuthHelper.loginUser(SetPasswordActivity.this, currentAccount,
					newPassword, true, false, rid);
		}

		protected void onPostExecute(LoginResultInfo result) {
			LoadingDialogUtil.dismissLoadingDialog();
			loginTask = null;
			// errFlag false means success: a success toast is shown, then closeAllActivity. On
			// failure the error tip and a failure toast are shown and the activity stays open.
			if (!result.errFlag) {
				Toast.makeText(SetPasswordActivity.this, getString(ResourceProxy.getResource(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_login_success")), Toast.LENGTH_SHORT).show();
				closeAllActivity();
			} else {
				showErrorTip(ResourceProxy.getResource(SetPasswordActivity.this, "string", "com_lenovo_lsf_lenovouser_onekey_error_titlt"));
				Toast.makeText(SetPasswordActivity.this, getString(ResourceProxy.getResource(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_login_failuer")), Toast.LENGTH_SHORT).show();
			}
		}

		protected void onPreExecute() {
			// Uses the same "modifying password" text as SetPasswordTask, so the user sees one
			// continuous wait from the change through to sign-in.
			LoadingDialogUtil.showLoadingDialog(SetPasswordActivity.this, ResourceProxy.getResource(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_modifying_password"));
		}
	}

	private class SetPasswordTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Returns an integer result code where 0 means success. The 3 and "+86" arguments are
			// passed as given.
			return LenovoIdServerApi.modifyPassword(SetPasswordActivity.this,
					currentAccount, 3, tgt,
					newPassword, "+86");
		}

		protected void onPostExecute(Integer result) {
			LoadingDialogUtil.dismissLoadingDialog();
			setPwdTask = null;
			int ret = result.intValue();
			// Success goes straight into login(). The loading dialog was just dismissed and is
			// shown again by LoginTask.onPreExecute.
			if (ret == 0) {
				login();
			} else {
				// Codes 103, 101, 111, 135 and 151 each map to their own tip string. Any other
				// nonzero code shows the generic password-failed tip.
				if (ret == 103) {
					showErrorTip(ResourceProxy.getResource(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_no_account"));
				} else if (ret == 101) {
					showErrorTip(ResourceProxy.getResource(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_wrong_password"));
				} else if (ret == 111) {
					showErrorTip(ResourceProxy.getResource(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_invalid_account"));
				} else if (ret == 135) {
					showErrorTip(ResourceProxy.getResource(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_invalid_param_request"));
				} else if (ret == 151) {
					showErrorTip(ResourceProxy.getResource(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_repeated_request_failed"));
				} else {
					showErrorTip(ResourceProxy.getResource(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_get_back_password_failed"));
				}
			}
		}

		protected void onPreExecute() {
			LoadingDialogUtil.showLoadingDialog(SetPasswordActivity.this, ResourceProxy.getResource(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_modifying_password"));
		}
	}

}
