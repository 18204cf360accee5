/*
 * First step of a password change: shows the current account passed in the intent and asks for its
 * existing password. When the Next button passes local checks, onClick starts
 * ChangePasswordCompleteActivity for a result, passing the account and that password. If that
 * screen returns result code 4 under request code 3, this one sets 4 and finishes, so both close
 * together. The eye icon toggles masking of the password field, and findPassword hands the account
 * on to FindPasswordActivity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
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
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class ChangePasswordFirstActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_change_password_firststep_error_tip;
    private EditText et_change_pwd_first_oldpwd;
    private Button btn_changepwd_first_next;
    private String account;
    private ImageView iv_change_pwd_first_visible_password;
    private TextView tv_changpwd_first_account;
    /**
     * False means masked. onClick picks the transformation from the old value and the icon from
     * the new one.
     */
    private boolean isPasswordVisibal = false;
    /**
     * Holds the text read on each Next tap, forwarded as the old password.
     */
    private String password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getResource(this, "layout", "com_lenovo_lsf_activity_change_password_firststep"));
        initViews();
        setClickListener();
    }

    private void initViews() {
        tv_change_password_firststep_error_tip = (TextView) findViewById(ResourceProxy.getResource(this, "id", "tv_change_password_firststep_error_tip"));
        tv_changpwd_first_account = (TextView) findViewById(ResourceProxy.getResource(this, "id", "tv_changpwd_first_account"));
        et_change_pwd_first_oldpwd = (EditText) findViewById(ResourceProxy.getResource(this, "id", "et_change_pwd_first_oldpwd"));
        btn_changepwd_first_next = (Button) findViewById(ResourceProxy.getResource(this, "id", "btn_changepwd_first_next"));
        iv_change_pwd_first_visible_password = (ImageView) findViewById(ResourceProxy.getResource(this, "id", "iv_change_pwd_first_visible_password"));
        // The account is only displayed here, not editable, and is forwarded unchanged to both the
        // next step and the find-password screen.
        account = getIntent().getStringExtra("current_account");
        tv_changpwd_first_account.setText(account);
    }

    private void setClickListener() {
        btn_changepwd_first_next.setOnClickListener(this);
        iv_change_pwd_first_visible_password.setOnClickListener(this);
        iv_change_pwd_first_visible_password.setOnClickListener(this);
    }

    /**
     * Reveals an invisible tip and overwrites its text with the given string resource.
     */
    private void showErrorTip(int stringId) {
        if (tv_change_password_firststep_error_tip.getVisibility() == View.INVISIBLE) {
            tv_change_password_firststep_error_tip.setVisibility(View.VISIBLE);
        }
        tv_change_password_firststep_error_tip.setText(stringId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceProxy.getResource(this, "id", "btn_changepwd_first_next")) {
            password = et_change_pwd_first_oldpwd.getText().toString();
            // Same ordered checks as the next step (empty, pattern, network); the first failure
            // shows its tip and nothing is launched.
            if (TextUtils.isEmpty(password)) {
                showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_password_is_empty"));
            } else if (!PatternUtil.checkPassword(password)) {
                showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_password_pattern_is_wrong"));
            } else if (!NetworkUtil.hasNetwork(ChangePasswordFirstActivity.this)) {
                showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_no_net_work"));
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_changePwd", "clk_change_pwd");
                // Clears the tip text before moving on, so returning to this screen does not show
                // an earlier error.
                tv_change_password_firststep_error_tip.setText("");
                Intent changePwdIntent = new Intent(this, ChangePasswordCompleteActivity.class);
                changePwdIntent.putExtra("changePwdAccount", account);
                changePwdIntent.putExtra("changePwdPassword", password);
                // Request code 3 is matched in onActivityResult below.
                startActivityForResult(changePwdIntent, 3);

            }

        } else if (v.getId() == ResourceProxy.getResource(this, "id", "iv_change_pwd_first_visible_password")) {
            if (!isPasswordVisibal) {
                et_change_pwd_first_oldpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                et_change_pwd_first_oldpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            isPasswordVisibal = !isPasswordVisibal;
            if (isPasswordVisibal) {
                iv_change_pwd_first_visible_password.setBackgroundResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_invisible_icon"));
            } else {
                iv_change_pwd_first_visible_password.setBackgroundResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_visible_icon"));
            }
            // Puts the cursor at the end after the display mode changes.
            et_change_pwd_first_oldpwd.setSelection(et_change_pwd_first_oldpwd.length());
        }
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_change_string_changepassword"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the next step, leaves this screen open with the
        // entered password.
        if (requestCode == 3 && resultCode == 4) {
            setResult(4);
            finish();
        }
    }
/**
 * Started without a result, so whatever the find-password flow finishes with never reaches
 * onActivityResult here.
 */
public void findPassword(View view) {
        Intent intent = new Intent(this, FindPasswordActivity.class);
        intent.putExtra("current_account",account);
        startActivity(intent);
    }
}
