/*
 * Starts password recovery: the user confirms or types an account, the server is asked whether it
 * exists, and if it does a verification code is requested before moving on to
 * FindPasswordConfirmActivity. Control runs from onClick's local checks to checkAccountValidate,
 * whose CheckIsCanUseTask on success chains into getCaptchaMessageFromServer and GetCaptchTask,
 * whose success calls goToNext. Each task field is non-null only while its task runs, so repeated
 * taps do not start a second one. The loading dialog opened by the first task stays up across the
 * chain. The confirm screen's result decides whether this one closes.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_findpwd_next;
    private EditText et_findpwd_account;
    private String account;
    private TextView tv_find_pwd_error_tip;
    private CheckIsCanUseTask checkIsCanUseTask;
    private GetCaptchTask getCaptchTask;
    /**
     * rid and appPackageName come from the launching intent and are only passed through to the
     * confirm screen.
     */
    private String rid;
    private String appPackageName;
    private Button clearAccountName;
    private LinearLayout layout_find_pwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getResource(this, "layout", "com_lenovo_lsf_activity_find_password"));
        initViews();
        setClickListener();
        // The intent's current_account pre-fills the box, with the cursor placed after it.
        account = getIntent().getStringExtra("current_account");
        rid=getIntent().getStringExtra("rid");
        appPackageName = getIntent().getStringExtra("appPackageName");
        et_findpwd_account.setText(account);
        et_findpwd_account.setSelection(account.length());
    }

    private void initViews() {
        btn_findpwd_next = (Button) findViewById(ResourceProxy.getResource(this, "id", "btn_findpwd_next"));
        et_findpwd_account = (EditText) findViewById(ResourceProxy.getResource(this, "id", "et_findpwd_account"));
        tv_find_pwd_error_tip = (TextView) findViewById(ResourceProxy.getResource(this, "id", "tv_find_pwd_error_tip"));
        layout_find_pwd = (LinearLayout) findViewById(ResourceProxy.getResource(this,"id","layout_findpwd"));
        clearAccountName = (Button) findViewById(id("findpsw_clearAccountName"));
        et_findpwd_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button shows whenever the box has any text and hides when it is
                // emptied, including by onClearAccountClicked.
                if (!"".equalsIgnoreCase(s.toString())) {
                    clearAccountName.setVisibility(View.VISIBLE);
                } else {
                    clearAccountName.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // In overseas mode the account label is hidden and the form is pushed down by a fixed top
        // margin of 120; layout parameter margins are in pixels. The hint asks for a user name,
        // and onClick also requires an email address in this mode.
        if (ConfigManager.isOversea(FindPasswordActivity.this)){
            ((TextView)findViewById(ResourceProxy.getResource(this,"id","tv_findpwd_account"))).setVisibility(View.GONE);
            LinearLayout.LayoutParams paramss= (LinearLayout.LayoutParams) layout_find_pwd.getLayoutParams();
            paramss.topMargin=120;
            layout_find_pwd.setLayoutParams(paramss);
            et_findpwd_account.setHint(getString(stringInternal("username_not_null")));
        }
    }

    private void setClickListener() {
        btn_findpwd_next.setOnClickListener(this);
    }

    private void showErrorTip(int stringId) {
        if (tv_find_pwd_error_tip.getVisibility() == View.INVISIBLE) {
            tv_find_pwd_error_tip.setVisibility(View.VISIBLE);
        }
        tv_find_pwd_error_tip.setText(stringId);
    }

    private void goToNext(String account) {
        Intent intent = new Intent(this, FindPasswordConfirmActivity.class);
        intent.putExtra("findpwdAccount", account);
        intent.putExtra("rid", rid);
        intent.putExtra("appPackageName", appPackageName);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From the confirm screen, result 2 just closes this screen, while result 3 is passed up
        // as result 8 with the returned data before closing. Other results leave this screen open.
        if (requestCode == 1 && resultCode == 2) {
            finish();
        } else if (requestCode == 1 && resultCode == 3) {
            setResult(8,data);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getCaptchaMessageFromServer() {
        if (getCaptchTask == null) {
            getCaptchTask = new GetCaptchTask();
            getCaptchTask.execute();
        }

    }

    private void checkAccountValidate() {
        if (checkIsCanUseTask == null) {
            checkIsCanUseTask = new CheckIsCanUseTask();
            checkIsCanUseTask.execute();
        }

    }

    public void onClearAccountClicked(View v) {
        et_findpwd_account.setText("");
    }

    @Override
    public void onClick(View v) {
        // Taps inside the debounce window are dropped before any validation runs.
        if (!isFastDoubleClick()) {
            if (v.getId() == ResourceProxy.getResource(this, "id", "btn_findpwd_next")) {
                account = et_findpwd_account.getText().toString().trim();
                // The overseas email check comes first, so in that mode it decides before the
                // empty check. Elsewhere the account must be non-empty and match either the email
                // or the phone pattern, and a network must be present.
                if ( ConfigManager.isOversea(this) && !PatternUtil.checkEmail(account) ) {
                    showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_account_pattern_is_wrong"));
                } else if (TextUtils.isEmpty(account)) {
                    showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_account_is_empty"));
                } else if (!PatternUtil.checkEmail(account) && !PatternUtil.checkPhoneNum(account)) {
                    showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_account_pattern_is_wrong"));
                } else if (!NetworkUtil.hasNetwork(FindPasswordActivity.this)) {
                    showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_no_net_work"));
                } else {
                    // The tip is cleared before the request. The analytics event is recorded as
                    // soon as the check starts, whatever the server later answers.
                    tv_find_pwd_error_tip.setText("");
                    checkAccountValidate();
                    AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "clk_find_pwd");
                }
            }
        }
    }

    /**
     * Static, so the one-second window is shared by every instance of this screen. For example,
     * taps at 1000 ms, 1500 ms and 2100 ms are accepted, ignored and accepted, because an ignored
     * tap does not move the timestamp.
     */
    private static long lastClickTime;
    // Clicks within one second of the last accepted click are ignored
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_login_common_findpassword"));
    }
    private class CheckIsCanUseTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Checks the account text as it currently stands in the box and returns the server's
			// numeric code, which onPostExecute switches on.
			return LenovoIdServerApi.isAccountExist(
					FindPasswordActivity.this, et_findpwd_account
							.getText().toString());
		}

		@Override
		protected void onPreExecute() {
			LoadingDialogUtil.showLoadingDialog(
					FindPasswordActivity.this,
					ResourceProxy.getResource(
							FindPasswordActivity.this, "string",
							"com_lenovo_lsf_string_sending_captch"));
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On 0 the loading dialog is left open because GetCaptchTask takes over and dismisses
			// it. The other branches dismiss it here because the chain stops.
			checkIsCanUseTask = null;
			int ret = result;
			switch (ret) {
				case 0:
					getCaptchaMessageFromServer();
					break;
				case 103:
					// 该账号尚未注册
					LoadingDialogUtil.dismissLoadingDialog();
					showErrorTip(ResourceProxy.getResource(
							FindPasswordActivity.this, "string",
							"com_lenovo_lsf_string_no_account"));
					break;
				default:
					LoadingDialogUtil.dismissLoadingDialog();
					showErrorTip(ResourceProxy
							.getResource(
									FindPasswordActivity.this,
									"string",
									"com_lenovo_lsf_lenovouser_login_error21"));
			}
		}
	}

    private class GetCaptchTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Uses the trimmed account stored by onClick; the constant arguments are passed
            // unchanged on every request.
            return LenovoIdServerApi.getVerifyCode(FindPasswordActivity.this, account
            		, 2,"+86",null);
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Dismisses the dialog only while the screen is not finishing; either way the field is
            // cleared so that another request can start.
            if (!isFinishing()) {
                LoadingDialogUtil.dismissLoadingDialog();
            }
            getCaptchTask = null;
            int ret = result;
            // A result of 0 moves on to the confirm screen with the account. A result of 135 shows
            // an invalid-request tip and any other value a failed-to-get-code tip, and both keep
            // this screen open.
            if (ret == 0) {
                goToNext(account);
            } else if (ret == 135) {
                showErrorTip(ResourceProxy.getResource(FindPasswordActivity.this, "string", "com_lenovo_lsf_string_invalid_param_request"));
            } else {
                showErrorTip(ResourceProxy.getResource(FindPasswordActivity.this, "string", "com_lenovo_lsf_string_failed_get_captcha"));
            }

        }

    }
}
