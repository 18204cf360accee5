/*
 * Second step of password recovery: this screen takes the account passed in the intent, lets the
 * user enter the code sent to them and a new password, and sends both to the server. On create it
 * starts a one-second Timer countdown. Its TimerTask posts messages to a weak-referenced Handler,
 * so the resend link is updated on the main thread and re-enabled when the count runs out.
 * Clicking resend requests a new code in the background, then restarts the countdown and
 * re-registers the SMS observer, which can fill in the code field by itself. A successful password
 * change leads straight into a login task, which ends the activity with result 3 on success or 2
 * on failure.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 设置密码
 */
public class FindPasswordConfirmActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_find_pwd_confirm_error_tip; 
    private TextView tv_findpwd_confirm_account;
    private TextView tv_findpwd_confirm_account_type;
    private TextView tv_findpwd_confirm_reget_code;
    private ImageView iv_findpwd_confirm_visible_password;
    private Button btn_findpwd_confirm_ok_and_login;
    private EditText et_findpwd_confirm_verify_code;
    private EditText et_findpwd_confirm_new_password;
    /**
     * Each task field doubles as a guard: it is non-null only while that task runs, so at most one
     * task of each kind is started at a time.
     */
    private GetCaptchTask getCaptchaTask;
    private ModifyPasswordTask modifyPasswordTask;
    private LoginTask loginTask;
    private LenovoSMSReceiver smsReceiver;
    private CountTask countTask;
    private Timer timer;
    /**
     * Tracks whether the new password is shown as plain text; flipped by the eye icon in onClick.
     */
    private boolean isPasswordVisibal = false; 
    /**
     * Localized resend label loaded in onCreate; processMessage shows it with or without the
     * countdown appended.
     */
    private String resend = null;
    /**
     * Seconds left before resend is allowed. It is decremented on the timer thread and reset to 60
     * once it reaches zero.
     */
    private int count = 60;
    private String account;
    private String captcha;
    /**
     * Captured when OK is clicked and reused later by both the modify task and the login task.
     */
    private String newPassword;   
    private MyHandler handler = null;
    /**
     * Read from the launching intent; when non-empty, a successful login also fetches an st token
     * for it.
     */
    private String rid;
    private String appPackageName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the countdown starts, because every tick message builds its text from this
        // label.
        resend = getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_resend"));
        setContentView(ResourceProxy.getResource(this, "layout", "com_lenovo_lsf_activity_findpwd_confirm"));
        // Must exist before startCount, because the first timer tick runs with zero delay and
        // posts to this handler.
        handler = new MyHandler(this);
        initViews();
        setAccountComment();
        setClickListener();
        // Building the observer registers it for SMS changes at once; a code found in an incoming
        // message is written into the code field.
        smsReceiver = new LenovoSMSReceiver(this, new FindPasswordVerifyCodeReceiver());
        startCount();
    }
    
    private void setAccountComment() {
        account = getIntent().getStringExtra("findpwdAccount");
        rid = getIntent().getStringExtra("rid");
        appPackageName = getIntent().getStringExtra("appPackageName");
        // An account containing "@", or any account on an overseas configuration, gets the "sent
        // to your mailbox" text; anything else is treated as a phone number. The account extra has
        // to be present, since contains is called on it.
        if(account.contains("@") || ConfigManager.isOversea(this)) {
            tv_findpwd_confirm_account_type.setText(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_captcha_email_has_sent_to_your_mailbox")));
        } else {
            tv_findpwd_confirm_account_type.setText(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_msg_of_captcha_send_to_your_phone")));
        }
        tv_findpwd_confirm_account.setText(account);
    }
    
    private void startCount() {
        tv_findpwd_confirm_reget_code.setEnabled(false);
        tv_findpwd_confirm_reget_code.setClickable(false);
        // Timer and task are created lazily; CountTask clears both fields when the count ends, so
        // a later call builds fresh ones.
        if (timer == null) {
            timer = new Timer();
        }
        if (countTask == null) {
            countTask = new CountTask();
        }
        
        // Ticks every 1000 ms starting immediately. With count at 60, the first tick shows 59, the
        // count reaches 0 after 60 ticks, and the next tick re-enables the link.
        timer.schedule(countTask, 0, 1000);
    }
    
    private void getCaptchaFromServer() {
        // The null check ignores repeat clicks while a request is running; the task clears the
        // field when it ends.
        if (getCaptchaTask == null) {
            getCaptchaTask = new GetCaptchTask();
            getCaptchaTask.execute();
        }
    }
    
    private void modifyPassword() {
        if (modifyPasswordTask == null) {
            modifyPasswordTask = new ModifyPasswordTask();
            modifyPasswordTask.execute();
        }
    }
    
    private void setClickListener() {
        btn_findpwd_confirm_ok_and_login.setOnClickListener(this);
        tv_findpwd_confirm_reget_code.setOnClickListener(this);
        iv_findpwd_confirm_visible_password.setOnClickListener(this);
    }
    
    /**
     * Views are looked up by resource name at runtime; on overseas configurations the new-password
     * label is hidden but still takes up its space (INVISIBLE, not GONE).
     */
    private void initViews() {
        iv_findpwd_confirm_visible_password = (ImageView) findViewById(ResourceProxy.getResource(
                this, "id", "iv_findpwd_confirm_visible_password"));
        tv_find_pwd_confirm_error_tip = (TextView) findViewById(ResourceProxy.getResource(
                this, "id", "tv_find_pwd_confirm_error_tip")); 
        tv_findpwd_confirm_account = (TextView) findViewById(ResourceProxy.getResource(
                this, "id", "tv_findpwd_confirm_account"));
        tv_findpwd_confirm_account_type = (TextView) findViewById(ResourceProxy.getResource(
                this, "id", "tv_findpwd_confirm_account_type"));
        tv_findpwd_confirm_reget_code = (TextView) findViewById(ResourceProxy.getResource(
                this, "id", "tv_findpwd_confirm_reget_code"));
        et_findpwd_confirm_verify_code = (EditText) findViewById(ResourceProxy.getResource(
                this, "id", "et_findpwd_confirm_verify_code"));
        et_findpwd_confirm_new_password = (EditText) findViewById(ResourceProxy.getResource(
                this, "id", "et_findpwd_confirm_new_password"));
        btn_findpwd_confirm_ok_and_login = (Button) findViewById(ResourceProxy.getResource(
                this, "id", "btn_findpwd_confirm_ok_and_login"));
        if(ConfigManager.isOversea(this)) {
            TextView tv = (TextView)findViewById(ResourceProxy.getResource(
                    this, "id", "tv_new_password"));
            tv.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Stops the SMS content observer so it no longer fills a field on a screen that is gone.
        if (smsReceiver != null) {
            smsReceiver.unRegist();
            smsReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void showErrorTip(int messageId) {
        // Reveals the tip only if it was INVISIBLE; the text is replaced on every call, so only
        // the latest error is visible.
        if (tv_find_pwd_confirm_error_tip.getVisibility() == View.INVISIBLE) {
            tv_find_pwd_confirm_error_tip.setVisibility(View.VISIBLE);
        }
        tv_find_pwd_confirm_error_tip.setText(messageId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids are resolved by name at runtime and are not compile-time constants, so they are
        // compared with if/else rather than a switch.
        if (id == ResourceProxy.getResource(this, "id", "btn_findpwd_confirm_ok_and_login")) {
            // The code is trimmed, but the password is taken exactly as typed, so leading or
            // trailing spaces count as part of it.
            captcha = et_findpwd_confirm_verify_code.getText().toString().trim();
            newPassword = et_findpwd_confirm_new_password.getText().toString();
            // Checks run in order: empty code, empty password, code format, password format, then
            // network. The first failure is shown and nothing is sent.
            if (TextUtils.isEmpty(captcha)) {
                showErrorTip(ResourceProxy.getResource(
                        this, "string", "com_lenovo_lsf_string_captcha_is_empty"));
            } else if (TextUtils.isEmpty(newPassword)) {
                showErrorTip(ResourceProxy.getResource(
                        this, "string", "com_lenovo_lsf_string_password_is_empty"));
            } else if (!PatternUtil.checkCode(captcha)) {
                showErrorTip(ResourceProxy.getResource(
                        this, "string", "com_lenovo_lsf_string_captcha_pattern_is_wrong"));
            } else if (!PatternUtil.checkPassword(newPassword)) {
                showErrorTip(ResourceProxy.getResource(
                        this, "string", "com_lenovo_lsf_string_password_pattern_is_wrong"));
            } else {
                if (!NetworkUtil.hasNetwork(this)) {
                    showErrorTip(ResourceProxy.getResource(
                            this, "string", "com_lenovo_lsf_string_no_net_work"));
                } else {
                    modifyPassword();
                }
            }  
        } else if (id == ResourceProxy.getResource(this, "id", "tv_findpwd_confirm_reget_code")) {
            getCaptchaFromServer();
        } else if (id == ResourceProxy.getResource(
                this, "id", "iv_findpwd_confirm_visible_password")) {            
            if (!isPasswordVisibal) {
                // HideReturnsTransformationMethod shows the password as plain text;
                // PasswordTransformationMethod masks it again.
                et_findpwd_confirm_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                et_findpwd_confirm_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }            
            isPasswordVisibal = !isPasswordVisibal;
            // The icon shows the action the next tap will take: the "invisible" icon while the
            // text is visible, and the reverse.
            if(isPasswordVisibal) {
                iv_findpwd_confirm_visible_password.setBackgroundResource(
                        ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_invisible_icon"));
            } else {
                iv_findpwd_confirm_visible_password.setBackgroundResource(
                        ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_visible_icon"));
            }
            // Puts the cursor back at the end after the transformation method change re-renders
            // the text.
            et_findpwd_confirm_new_password.setSelection(et_findpwd_confirm_new_password.length());
        }
    }
    
    private void login() {
        if (loginTask == null) {
            loginTask = new LoginTask();
            loginTask.execute();
        }
    }
    
    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.getResource(
                this, "string", "com_lenovo_lsf_login_common_findpassword"));
    }
    
    private void processMessage(Message msg) {
        // A what of 0 is a countdown tick. Overseas configurations show the bare number, such as
        // "42"; others append it to the resend label, such as label + "(42)". Any other value
        // means the countdown ended, so the plain label is restored and made clickable.
        if (msg.what == 0) {
            if (ConfigManager.isOversea(this)) {
                tv_findpwd_confirm_reget_code.setText(String.valueOf(count));
            } else {
                tv_findpwd_confirm_reget_code.setText(resend + "(" + count + ")");
            }
            tv_findpwd_confirm_reget_code.setClickable(false);
            tv_findpwd_confirm_reget_code.setEnabled(false);
        } else {
            tv_findpwd_confirm_reget_code.setText(resend);
            tv_findpwd_confirm_reget_code.setClickable(true);
            tv_findpwd_confirm_reget_code.setEnabled(true);
        }
    }
    
    private class LoginTask extends AsyncTask<Void, Void, LoginResultInfo> {
        /**
         * Service token fetched after login when rid is set; otherwise it stays null and is left
         * out of the result intent.
         */
        private String st = null;
        @Override
        protected LoginResultInfo doInBackground(Void... params) {
            LoginResultInfo retLoginResultInfo = null;
            String oldAccount = NormalSingleUserAuth.getUserName(FindPasswordConfirmActivity.this);
            
            // A different account that is already signed in is logged out first. The comparison
            // ignores case, so the same account typed in other letter case stays signed in.
            if(!account.equalsIgnoreCase(oldAccount) && !TextUtils.isEmpty(oldAccount)) {
                NormalSingleUserAuthHelper.logout(FindPasswordConfirmActivity.this, oldAccount, false);
            }
            // Logs in with the password that the modify task has just set on the server.
            retLoginResultInfo = NormalSingleUserAuthHelper.loginUser(FindPasswordConfirmActivity.this, 
                    account, newPassword, true, false, rid);
            if(!retLoginResultInfo.errFlag && !TextUtils.isEmpty(rid)) {
                String username = NormalSingleUserAuth.getUserName(FindPasswordConfirmActivity.this);
                // The token is requested for the user name read back after login, together with
                // rid and the calling package name from the intent.
                st = NormalSingleUserAuth.getStData(FindPasswordConfirmActivity.this, rid, username, null, true, appPackageName,null);
            }
            return retLoginResultInfo;
            
        }
        
        @Override
        protected void onPreExecute() {
            LoadingDialogUtil.showLoadingDialog(FindPasswordConfirmActivity.this,
                    ResourceProxy.getResource(FindPasswordConfirmActivity.this, "string", 
                            "com_lenovo_lsf_lenovouser_login_progess"));
        }
        
        @Override
        protected void onPostExecute(LoginResultInfo result) {
            LoadingDialogUtil.dismissLoadingDialog();
            loginTask = null;
            // Both branches finish the activity. Success returns result 3 with the account, the
            // new password and the st token when there is one; failure returns result 2 with no
            // data.
            if (!result.errFlag) {
                Toast.makeText(FindPasswordConfirmActivity.this,  
                        FindPasswordConfirmActivity.this.getString(ResourceProxy.getResource(
                        FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_login_success")),
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("UserName", account);
                intent.putExtra("Password", newPassword);
                if (st != null) {
                    intent.putExtra("st", st);
                }
                setResult(3, intent);
                finish();
            } else {
                Toast.makeText(FindPasswordConfirmActivity.this,  
                        FindPasswordConfirmActivity.this.getString(ResourceProxy.getResource(
                                FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_login_failuer")),
                        Toast.LENGTH_SHORT).show();
                setResult(2);
                finish();
            }
        }
    }
    
    private class ModifyPasswordTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the main thread and returns the server status code, with 0 meaning the
            // password was changed.
            int ret = LenovoIdServerApi.modifyPassword(FindPasswordConfirmActivity.this, 
                    account, 2, captcha, newPassword, "+86");
            return ret;
        }
        
        @Override
        protected void onPreExecute() {
            LoadingDialogUtil.showLoadingDialog(FindPasswordConfirmActivity.this,
                    ResourceProxy.getResource(FindPasswordConfirmActivity.this,
                            "string", "com_lenovo_lsf_string_getting_captcha"));
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            // Cleared first so the user can submit again after an error message.
            modifyPasswordTask = null;
            LoadingDialogUtil.dismissLoadingDialog();
            int ret = result;
            // Success records an analytics event and goes straight into login. Codes 103, 101,
            // 111, 135 and 151 each get their own message, and any other code shows the generic
            // failure text.
            if (ret == 0) {
                // 找回密码成功:track
                AnalyticsDataHelper.trackEvent("lenovoid_findPwd","clk_find_pwd_r_s");
                login();
            } else if (ret == 103) {
                showErrorTip(ResourceProxy.getResource(
                        FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_no_account"));
            } else if (ret == 101) {
                showErrorTip(ResourceProxy.getResource(
                        FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_wrong_captcha"));
            } else if (ret == 111) {
                showErrorTip(ResourceProxy.getResource(
                        FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_invalid_account"));
            } else if (ret == 135) {
                showErrorTip(ResourceProxy.getResource(FindPasswordConfirmActivity.this,
                        "string", "com_lenovo_lsf_string_invalid_param_request"));
            } else if (ret == 151) {
                showErrorTip(ResourceProxy.getResource(
                        FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_repeated_request_failed"));
            } else {
                showErrorTip(ResourceProxy.getResource(
                        FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_get_back_password_failed"));
            }
        }
    }

    private class GetCaptchTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // Requests a fresh code for the same account; a status of 0 means it was sent.
            int ret = LenovoIdServerApi.getVerifyCode(
                    FindPasswordConfirmActivity.this, account, 
                    2, "+86", null);
            return ret;
        }

        @Override
        protected void onPreExecute() {
            LoadingDialogUtil.showLoadingDialog(FindPasswordConfirmActivity.this,
                    ResourceProxy.getResource(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_getting_captcha"));
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            getCaptchaTask = null;
            LoadingDialogUtil.dismissLoadingDialog();
            // The countdown restarts and the observer is re-registered whatever the result, so a
            // failed request still locks the link for 60 seconds.
            startCount();
            if (smsReceiver != null) {
                // The observer unregisters itself after each change it handles, so it has to be
                // registered again to catch the message carrying the new code.
                smsReceiver.regist();
            }
            int ret = result;
            // Only 135 gets a specific message; every other non-zero status shows the generic
            // failure text.
            if (ret == 0) {
                // nothing to do
            } else if (ret == 135) {
                showErrorTip(ResourceProxy.getResource(FindPasswordConfirmActivity.this, "string",
                        "com_lenovo_lsf_string_invalid_param_request"));
            } else {
                showErrorTip(ResourceProxy.getResource(
                        FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_failed_get_captcha"));
            }
        }
    }

    
    /**
     * Runs on the Timer's background thread, so it only changes count and sends messages; the
     * handler applies the view updates on the main thread.
     */
    private class CountTask extends TimerTask {
        @Override
        public void run() {
             if (count > 0) {
                 count--;
                 handler.sendEmptyMessage(0);
             } else {
                 // At zero the count is reset for the next round, and the task and timer fields
                 // are cleared so that startCount creates new ones.
                 count = 60;
                 countTask.cancel();
                 countTask = null;
                 timer = null;
                 handler.sendEmptyMessage(1);
             }
        }
    }

    /**
     * Static with a weak reference, so queued countdown messages do not keep the activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<FindPasswordConfirmActivity> mActivity; 

        MyHandler(FindPasswordConfirmActivity activity) {
            mActivity = new WeakReference<FindPasswordConfirmActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FindPasswordConfirmActivity activity = mActivity.get();
            if (activity != null) {
                activity.processMessage(msg);
            }
        }
    }
    
    /**
     * The SMS observer calls this on the main thread with the digits it pulled from a matching
     * message, overwriting whatever the user had typed.
     */
    private class FindPasswordVerifyCodeReceiver implements LenovoSMSReceiver.SmsVerifyCodeReceiver {
        @Override
        public void onReceive(String verifyCode) {
            if (verifyCode != null) {
                et_findpwd_confirm_verify_code.setText(verifyCode);
            }
        }
    }
}
