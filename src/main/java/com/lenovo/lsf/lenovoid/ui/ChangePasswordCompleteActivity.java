/*
 * Second step of a password change: takes the account and old password from the launching intent,
 * checks the new password typed here, and submits all three to the server on a background task. A
 * tap on OK runs local checks in onClick, then modifyPassword starts at most one
 * ModifyPasswordTask at a time. The task shows a loading dialog, calls the server, and in
 * onPostExecute either finishes with result code 4 or shows an error in the tip view. The eye icon
 * switches the new password between plain and masked display.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Typeface;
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

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class ChangePasswordCompleteActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_change_pwd_complete_newpwd;
    private TextView tv_change_password_complete_error_tip;
    private Button btn_changepwd_complete_ok;
    /**
     * Non-null only while a submission is running; it is cleared in onPostExecute so that a later
     * tap can submit again.
     */
    private ModifyPasswordTask modifyPasswordTask;
    private ImageView iv_change_pwd_complete_visible_password;
    private String account;
    private String oldPassword;
    /**
     * Starts false, so the field begins masked; onClick flips the flag before applying it, so the
     * first tap reveals the text.
     */
    private boolean isVisibalPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getResource(this, "layout", "com_lenovo_lsf_activity_change_password_complete"));
        // These extra keys match the ones ChangePasswordFirstActivity writes. The old password was
        // already format-checked there and is sent unchanged together with the new one.
        account = getIntent().getStringExtra("changePwdAccount");
        oldPassword = getIntent().getStringExtra("changePwdPassword");
        initViews();
        setClickListener();
    }

    private void setClickListener() {
        btn_changepwd_complete_ok.setOnClickListener(this);
        iv_change_pwd_complete_visible_password.setOnClickListener(this);
    }

    private void initViews() {
        et_change_pwd_complete_newpwd = (EditText) findViewById(ResourceProxy.getResource(this, "id", "et_change_pwd_complete_newpwd"));
        tv_change_password_complete_error_tip = (TextView) findViewById(ResourceProxy.getResource(this, "id", "tv_change_password_complete_error_tip"));
        btn_changepwd_complete_ok = (Button) findViewById(ResourceProxy.getResource(this, "id", "btn_changepwd_complete_ok"));
        iv_change_pwd_complete_visible_password = (ImageView) findViewById(ResourceProxy.getResource(this, "id", "iv_change_pwd_complete_visible_password"));

        et_change_pwd_complete_newpwd.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * Makes an initially invisible tip visible and replaces its text; a later error simply
     * overwrites the previous one.
     */
    private void showErrorTip(int stringId) {
        if (tv_change_password_complete_error_tip.getVisibility() == View.INVISIBLE) {
            tv_change_password_complete_error_tip.setVisibility(View.VISIBLE);
        }
        tv_change_password_complete_error_tip.setText(stringId);
    }

    private void modifyPassword() {
        // Taps are ignored while a task is pending, so pressing OK twice during a request sends
        // only one request.
        if (modifyPasswordTask == null) {
            modifyPasswordTask = new ModifyPasswordTask();
            modifyPasswordTask.execute();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceProxy.getResource(this, "id", "btn_changepwd_complete_ok")) {
            // Checks run in the order empty, pattern, network, and the first failure shows its tip
            // and stops. Only input that passes all three reaches the server.
            if (TextUtils.isEmpty(et_change_pwd_complete_newpwd.getText().toString())) {
                showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_password_is_empty"));
            } else if (!PatternUtil.checkPassword(et_change_pwd_complete_newpwd.getText().toString())) {
                showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_password_pattern_is_wrong"));
            } else if (!NetworkUtil.hasNetwork(ChangePasswordCompleteActivity.this)) {
                showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_no_net_work"));
            } else {
                modifyPassword();
            }

        } else if (v.getId() == ResourceProxy.getResource(this, "id", "iv_change_pwd_complete_visible_password")) {
            isVisibalPassword = !isVisibalPassword;
            if (isVisibalPassword) {
                et_change_pwd_complete_newpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_change_pwd_complete_visible_password.setBackgroundResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_invisible_icon"));
            } else {
                et_change_pwd_complete_newpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_change_pwd_complete_visible_password.setBackgroundResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_visible_icon"));
            }
            // Moves the cursor back to the end of the text after the transformation changes.
            et_change_pwd_complete_newpwd.setSelection(et_change_pwd_complete_newpwd.length());

        }

    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_change_string_changepassword"));
    }

    private class ModifyPasswordTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            LoadingDialogUtil.showLoadingDialog(ChangePasswordCompleteActivity.this,
                    ResourceProxy.getResource(ChangePasswordCompleteActivity.this, "string", "com_lenovo_lsf_string_modifying_password"));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Returns the server's numeric result, which onPostExecute branches on.
            return LenovoIdServerApi.setPasswdInfo(ChangePasswordCompleteActivity.this, oldPassword,
                    et_change_pwd_complete_newpwd.getText().toString(), account);
        }

        @Override
        protected void onPostExecute(Integer result) {
            LoadingDialogUtil.dismissLoadingDialog();
            // Cleared before branching, so every outcome, success or error, allows another
            // attempt.
            modifyPasswordTask = null;
            int ret = result;
            // A result of 0 sets result code 4 and finishes; ChangePasswordFirstActivity, which
            // started this screen with request code 3, then sets 4 itself and finishes too. A
            // result of 101 shows the wrong-password tip and any other value shows a general
            // failure tip, leaving this screen open for another try.
            if (ret == 0) {
                AnalyticsDataHelper.trackEvent("lenovoid_changePwd", "clk_change_pwd_r_s");
                setResult(4);
                finish();
            } else if (ret == 101) {
                showErrorTip(ResourceProxy.getResource(ChangePasswordCompleteActivity.this, "string", "com_lenovo_lsf_string_wrong_password"));
            } else {
                showErrorTip(ResourceProxy.getResource(ChangePasswordCompleteActivity.this, "string", "com_lenovo_lsf_string_chang_password_failure"));
            }
        }

    }
}
