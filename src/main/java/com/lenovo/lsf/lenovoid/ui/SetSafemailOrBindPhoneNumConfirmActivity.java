/*
 * Runs a confirmation screen that binds a sub-account (an email address or a phone number) to the
 * current account using a verification code. Whether the sub-account contains "@" picks the mode:
 * the email panel or the phone panel is shown, and the matching resend button and countdown are
 * used. Resend clicks run GetCaptchTask, which asks the server for a new code and then restarts
 * the 60-second resend countdown. OK clicks check the typed code and run BindSubaccountTask with
 * the ticket held in tgt. A Timer thread counts down and posts to a Handler, which updates the
 * resend button on the UI thread.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class shows the layout of upgrading sub account by phone number or safe mail.
 * provides functions to resend verify code and upgrade sub account.
 *
 */
public class SetSafemailOrBindPhoneNumConfirmActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SetSafemailOrBindPhoneNumConfirmActivity";

    /**
     * Exactly one of these two panels is made visible by setLayoutAndTitle: the email panel when
     * subAccount contains "@", otherwise the phone panel. Later code asks whether the email panel
     * is GONE to tell which mode is active.
     */
    private LinearLayout ll_set_safemail_confirm_layout;
    private LinearLayout ll_associated_phone_number_confirm_layout;

    private TextView tv_associated_phone_number_confirm_error_tip;
    private TextView tv_set_safemail_confirm_error_tip;

    private TextView tv_associated_phone_number;
    private TextView tv_set_safemail_account;

    private EditText et_associated_phone_verify_code;

    private Button btn_associated_phone_reget_code;
    private Button btn_associated_phone_ok;

    private Button btn_set_safemail_reget_code;
    private Button btn_set_safemail_ok;
    private EditText et_set_safemail_verify_code;

    /**
     * Ticket read from DataCache under the key "TgtData" for currentAccount; both server calls
     * send it.
     */
    private String tgt;
    /**
     * Assigned only in getCustomTitle from the "subAccount" intent extra; onCreate and
     * setLayoutAndTitle dereference it, so getCustomTitle must have run before they do.
     */
    private String subAccount;
    /**
     * Trimmed code typed by the user, stored by onClick so BindSubaccountTask can read it on its
     * background thread.
     */
    private String verifyCode;
    /**
     * Filled from the "currentAccount" intent extra in setLayoutAndTitle, which must run before
     * tgt is loaded.
     */
    private String currentAccount;

    /**
     * True for phone mode and false for email mode; BindSubaccountTask uses it to pick which panel
     * shows the error tip.
     */
    private boolean isAssociatedPhoneNumber;

    /**
     * Non-null while a request is running; the null checks in getCapthcaFromServer and
     * startBindAccount keep each task to one run at a time, and onPostExecute clears the field.
     */
    private GetCaptchTask getCaptchaTask;
    private BindSubaccountTask bindSubaccountTask;

    /**
     * Resend label text; the countdown appends "(n)" to it while the button is disabled.
     */
    private String resend = null;
    /**
     * Seconds left before resend is allowed again; both countdown tasks share this one counter,
     * which starts at 60 and is reset to 60 when a countdown ends.
     */
    private int count = 60;
    private Timer associatedPhoneTimer;
    private AssociatedPhoneCountTask associatedPhoneCountTask;
    /**
     * Handlers created on the main thread in onCreate, so messages sent from the Timer thread are
     * handled where the views can be touched.
     */
    private Handler associatedPhoneHandler = null;

    private Timer setSafemailTimer;
    private SetSafemailCountTask setSafemailCountTask;
    private Handler setSafemailHandler = null;

    /**
     * Exists only in phone mode; once registered, it writes a verification code from an incoming
     * SMS into the phone code field.
     */
    private LenovoSMSReceiver smsReceiver;

    /**
     * This method gets resource id and initializes requset.
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in order: the resend label and both handlers are needed before any countdown
        // tick, the views must exist before setLayoutAndTitle fills them, and currentAccount must
        // be set before tgt is looked up.
        super.onCreate(savedInstanceState);

        resend = getString(ResourceProxy.getResource(this, "string",
                "com_lenovo_lsf_registersuccess_string_resend"));

        associatedPhoneHandler = new AssociatedPhoneHandler(this);

        setSafemailHandler = new SetSafeMailHandler(this);

        setContentView(ResourceProxy.getResource(this, "layout",
                "com_lenovo_lsf_activity_set_safemail_and_associate_phone_confirm"));
        initViews();

        setLayoutAndTitle();

        setClickListener();

        // Reads the ticket for the account that setLayoutAndTitle just took from the intent.
        tgt = DataCache.getInstance().getUserData(this,
                "TgtData", currentAccount);

        // The receiver is only built here; GetCaptchTask registers it after a new code is
        // requested, and onDestroy unregisters it.
        if(!subAccount.contains("@")){//如果是手机，才注册短信监听广播
            smsReceiver = new LenovoSMSReceiver(this, new BindPhoneVerifyCodeReceiver());
        }

        // A code was already sent for this sub-account, so the resend countdown starts at once and
        // the resend button stays disabled for 60 seconds.
        if (subAccount.contains("@")) {
            startSetSafemailCount();
        } else {
            startAssociatedPhoneCount();
        }
    }

    /**
     * This method registers click listener to widgets.
     *
     */
    private void setClickListener() {
        // Both panels share onClick, which tells the four buttons apart by resource id.
        btn_associated_phone_reget_code.setOnClickListener(this);
        btn_associated_phone_ok.setOnClickListener(this);

        btn_set_safemail_reget_code.setOnClickListener(this);
        btn_set_safemail_ok.setOnClickListener(this);
    }

    /**
     * This method initial the layout.
     *
     */
    private void setLayoutAndTitle() {
        Intent intent = getIntent();
        currentAccount = intent.getStringExtra("currentAccount");

        // Both labels get the same text, but only the panel chosen below is visible.
        tv_associated_phone_number.setText(subAccount);
        tv_set_safemail_account.setText(subAccount);
        if (subAccount.contains("@")) {
            ll_set_safemail_confirm_layout.setVisibility(View.VISIBLE);
            ll_associated_phone_number_confirm_layout.setVisibility(View.GONE);
        } else {
            ll_set_safemail_confirm_layout.setVisibility(View.GONE);
            ll_associated_phone_number_confirm_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method gets resource id of widgets that used in this class.
     *
     */
    private void initViews() {
        ll_set_safemail_confirm_layout = (LinearLayout) findViewById(
                ResourceProxy.getResource(this, "id", "ll_set_safemail_confirm_layout"));
        ll_associated_phone_number_confirm_layout = (LinearLayout) findViewById(
                ResourceProxy.getResource(this, "id", "ll_associated_phone_number_confirm_layout"));

        tv_associated_phone_number_confirm_error_tip = (TextView) findViewById(
                ResourceProxy.getResource(this, "id", "tv_associated_phone_number_confirm_error_tip"));
        tv_set_safemail_confirm_error_tip = (TextView) findViewById(
                ResourceProxy.getResource(this, "id", "tv_set_safemail_confirm_error_tip"));

        tv_associated_phone_number = (TextView) findViewById(
                ResourceProxy.getResource(this, "id", "tv_associated_phone_number"));
        tv_set_safemail_account = (TextView) findViewById(
                ResourceProxy.getResource(this, "id", "tv_set_safemail_account"));

        et_associated_phone_verify_code = (EditText) findViewById(
                ResourceProxy.getResource(this, "id", "et_associated_phone_verify_code"));
        btn_associated_phone_reget_code = (Button) findViewById(
                ResourceProxy.getResource(this, "id", "btn_associated_phone_reget_code"));
        btn_associated_phone_ok = (Button) findViewById(
                ResourceProxy.getResource(this, "id", "btn_associated_phone_ok"));

        btn_set_safemail_reget_code = (Button) findViewById(
                ResourceProxy.getResource(this, "id", "btn_set_safemail_reget_code"));
        btn_set_safemail_ok = (Button) findViewById(
                ResourceProxy.getResource(this, "id", "btn_set_safemail_ok"));
        et_set_safemail_verify_code = (EditText) findViewById(
                ResourceProxy.getResource(this, "id", "et_set_safemail_verify_code"));
    }

    /**
     * This method shows error tips for safe mail linearlayout according to the error code (resourceidid).
     *
     */
    private void showErrorTipBySetSafemailConfirm(int resourceId) {
        // Only INVISIBLE is switched to VISIBLE; a tip that is VISIBLE already, or GONE, keeps its
        // state, and the text is replaced either way.
        if (tv_set_safemail_confirm_error_tip.getVisibility() == View.INVISIBLE) {
            tv_set_safemail_confirm_error_tip.setVisibility(View.VISIBLE);
        }
        tv_set_safemail_confirm_error_tip.setText(resourceId);
    }

    /**
     * This method shows error tips for associate phone number linearlayout according to the error code (resourceidid).
     *
     */
    private void showErrorTipByAssociatePhoneConfirm(int resourceId) {
        if (tv_associated_phone_number_confirm_error_tip.getVisibility() == View.INVISIBLE) {
            tv_associated_phone_number_confirm_error_tip.setVisibility(View.VISIBLE);
        }
        tv_associated_phone_number_confirm_error_tip.setText(resourceId);
    }

    /**
     * This method gets verify code from server.
     *
     */
    private void getCapthcaFromServer() {
        // A second click while a request is running does nothing; the task sets this field back to
        // null when it finishes.
        if (getCaptchaTask == null) {
            getCaptchaTask = new GetCaptchTask();
            getCaptchaTask.execute();
        }
    }

    /**
     * This method unregisters the SMS receiver and invokes the superclass' method.
     *
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "void onDestroy()");
        // Cleared after unregistering so this block runs at most once; in email mode the field is
        // null and the block is skipped.
        if (smsReceiver != null) {
            smsReceiver.unRegist();
            smsReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * This method start push bind command to server.
     *
     */
    private void startBindAccount() {
        // Reads the ticket again just before binding, so the value current in DataCache is the one
        // sent rather than the copy loaded in onCreate.
        tgt = DataCache.getInstance().getUserData(this, "TgtData", currentAccount);
        if (bindSubaccountTask == null) {
            bindSubaccountTask = new BindSubaccountTask();
            bindSubaccountTask.execute();
        }
    }

    /**
     * This method handles clicks on the resend and confirm buttons.
     *
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Resource ids come from ResourceProxy at runtime, so an if chain is used instead of a
        // switch over constants.
        if (id == ResourceProxy.getResource(this, "id", "btn_associated_phone_reget_code")) {
            getCapthcaFromServer();
        } else if (id == ResourceProxy.getResource(this, "id", "btn_associated_phone_ok")) {
            // Checks run in this order: empty code, then PatternUtil.checkCode, then network
            // access. Each failure shows its tip in the phone panel and returns before any request
            // is made.
            verifyCode = et_associated_phone_verify_code.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                showErrorTipByAssociatePhoneConfirm(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_captcha_is_empty"));
                return;
            }
            if (!PatternUtil.checkCode(verifyCode)) {
                showErrorTipByAssociatePhoneConfirm(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_captcha_pattern_is_wrong"));
                return;
            }
            boolean hasNetwork = NetworkUtil.hasNetwork(this);
            if(!hasNetwork){
                showErrorTipByAssociatePhoneConfirm(ResourceProxy.getResource(this, "string",
                    "com_lenovo_lsf_string_no_net_work"));
                return;
            }
            // The code was stored in verifyCode above; the bind task reads that field, not the
            // text field.
            startBindAccount();
        } else if (id == ResourceProxy.getResource(this, "id", "btn_set_safemail_reget_code")) {
            // The email branch repeats the phone branch step for step; only the panel that shows
            // tips differs.
            getCapthcaFromServer();
        } else if (id == ResourceProxy.getResource(this, "id", "btn_set_safemail_ok")) {
            verifyCode = et_set_safemail_verify_code.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                showErrorTipBySetSafemailConfirm(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_captcha_is_empty"));
                return;
            }
            if (!PatternUtil.checkCode(verifyCode)) {
                showErrorTipBySetSafemailConfirm(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_captcha_pattern_is_wrong"));
                return;
            }
            boolean hasNetwork = NetworkUtil.hasNetwork(this);
            if(!hasNetwork){
                showErrorTipBySetSafemailConfirm(ResourceProxy.getResource(this, "string",
                    "com_lenovo_lsf_string_no_net_work"));
                return;
            }
            startBindAccount();
        }
    }

    /**
     * This method gets custom title of the current activity.
     *
     */
    @Override
    public String getCustomTitle() {
        String title = "";
        Intent intent = getIntent();
        subAccount = intent.getStringExtra("subAccount");
        if (subAccount.contains("@")) {//如果是邮箱
            isAssociatedPhoneNumber = false;
            title = getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_set_safemail"));
        } else {//如果是手机
            isAssociatedPhoneNumber = true;
            title = getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_associated_with_phone_number"));
        }
        return title;
    }

    /**
     * Callback given to LenovoSMSReceiver in phone mode; it fills the phone code field so the user
     * only has to press OK.
     */
    private class BindPhoneVerifyCodeReceiver implements LenovoSMSReceiver.SmsVerifyCodeReceiver{
        @Override
        public void onReceive(String message) {
            et_associated_phone_verify_code.setText(message);
        }
    }

    /**
     * This class deals with getting the verification code.
     *
     */
    private class GetCaptchTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Asks the server to send a new code to subAccount, passing fixed values along with
            // tgt; the result is an integer in which 0 means success.
            return LenovoIdServerApi.getVerifyCode(SetSafemailOrBindPhoneNumConfirmActivity.this, subAccount, 5,
                    "+86", tgt);
        }

        @Override
        protected void onPostExecute(Integer ret) {
            // Cleared first so a resend click is accepted again, even though the countdown started
            // below disables the button.
            getCaptchaTask = null;
            LoadingDialogUtil.dismissLoadingDialog();
            // The email panel being GONE means phone mode. The countdown restarts whether or not
            // the request succeeded, and the SMS receiver is registered here so it is listening
            // when the new code arrives.
            if (ll_set_safemail_confirm_layout.getVisibility() == View.GONE) {
                startAssociatedPhoneCount();
                //启动短信广播监听
                if (smsReceiver != null) {
                    smsReceiver.regist();
                }
            } else {
                startSetSafemailCount();
            }
            // Runs after the countdown start on purpose: that step clears the error tip, so a tip
            // set here stays on screen. For example, 135 shows the invalid-parameter tip and any
            // other non-zero result shows the failed-to-get-code tip.
            switch (ret) {
                case 0:
                    break;
                case 135:
                    if (ll_set_safemail_confirm_layout.getVisibility() == View.GONE) {
                        showErrorTipByAssociatePhoneConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_invalid_param_request"));
                    } else {
                        showErrorTipBySetSafemailConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_invalid_param_request"));
                    }
                    break;
                default:
                    if (ll_set_safemail_confirm_layout.getVisibility() == View.GONE) {
                        showErrorTipByAssociatePhoneConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_failed_get_captcha"));
                    } else {
                        showErrorTipBySetSafemailConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_failed_get_captcha"));
                    }
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog shown here is closed in onPostExecute whatever the result is.
            LoadingDialogUtil.showLoadingDialog(SetSafemailOrBindPhoneNumConfirmActivity.this,
                    ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this,
                            "string", "com_lenovo_lsf_string_getting_captcha"));
        }

    }

    /**
     * This class handles set safemail countdown messages.
     *
     */
    private static class SetSafeMailHandler extends Handler {
        /**
         * Holds the activity through a WeakReference, so the handler does not keep a finished
         * activity in memory; messages that arrive after the activity is gone are dropped.
         */
        private final WeakReference<SetSafemailOrBindPhoneNumConfirmActivity> mActivity;

        SetSafeMailHandler(SetSafemailOrBindPhoneNumConfirmActivity activity) {
            mActivity = new WeakReference<SetSafemailOrBindPhoneNumConfirmActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetSafemailOrBindPhoneNumConfirmActivity activity = mActivity.get();
            if (activity != null) {
                activity.processSetSafeMailMessage(msg);
            }
        }
    }

    // This method processes set safemail message
    private void processSetSafeMailMessage(Message msg) {
        // What 0 is a countdown tick: the button shows the remaining seconds and stays disabled.
        // Any other value means the countdown has ended, so the plain label returns and the button
        // is enabled again.
        int what = msg.what;
        if (what == 0) {
            btn_set_safemail_reget_code.setText(resend + "(" + count + ")");
            btn_set_safemail_reget_code.setClickable(false) ;
            btn_set_safemail_reget_code.setEnabled(false);
        } else {
            btn_set_safemail_reget_code.setText(resend);
            btn_set_safemail_reget_code.setClickable(true) ;
            btn_set_safemail_reget_code.setEnabled(true);
        }
    }

    // This class handle meessage associate phone number.
    private static class AssociatedPhoneHandler extends Handler {
        private final WeakReference<SetSafemailOrBindPhoneNumConfirmActivity> mActivity;

        AssociatedPhoneHandler(SetSafemailOrBindPhoneNumConfirmActivity activity) {
            mActivity = new WeakReference<SetSafemailOrBindPhoneNumConfirmActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetSafemailOrBindPhoneNumConfirmActivity activity = mActivity.get();
            if (activity != null) {
                activity.processAssociatedPhone(msg);
            }
        }
    }

    /**
     * Runs once a second on the Timer thread. Example: count starts at 60; the first run (with no
     * delay) makes it 59 and the label reads resend plus "(59)". After 60 runs count is 0, and the
     * 61st run resets it to 60, cancels itself and sends 1 to enable the button.
     */
    private class SetSafemailCountTask extends TimerTask {
        @Override
        public void run() {
            if (count > 0) {
                count--;
                setSafemailHandler.sendEmptyMessage(0);
            } else {
                // Resets the shared counter and clears the task and timer fields, so the next
                // startSetSafemailCount creates new ones.
                count = 60;
                setSafemailCountTask.cancel();
                setSafemailCountTask = null;
                setSafemailTimer = null;
                setSafemailHandler.sendEmptyMessage(1);
            }
        }
    }

    // This method processes associated phone number message.
    private void processAssociatedPhone(Message msg) {
        // Same tick and end handling as processSetSafeMailMessage, applied to the phone panel's
        // resend button.
        int what = msg.what;
        if (what == 0) {
            btn_associated_phone_reget_code.setText(resend + "(" + count + ")");
            btn_associated_phone_reget_code.setClickable(false) ;
            btn_associated_phone_reget_code.setEnabled(false);
        } else {
            btn_associated_phone_reget_code.setText(resend);
            btn_associated_phone_reget_code.setClickable(true);
            btn_associated_phone_reget_code.setEnabled(true);
        }
    }

    /**
     * Phone-mode twin of SetSafemailCountTask: it uses the same shared count and the same 60-tick
     * sequence, and posts to associatedPhoneHandler.
     */
    private class AssociatedPhoneCountTask extends TimerTask {
        @Override
        public void run() {
            if (count > 0) {
                count--;
                associatedPhoneHandler.sendEmptyMessage(0);
            } else {
                count = 60;
                associatedPhoneCountTask.cancel();
                associatedPhoneCountTask = null;
                associatedPhoneTimer = null;
                associatedPhoneHandler.sendEmptyMessage(1);
            }
        }
    }

    // This method starts associated phone number counting.
    private void startAssociatedPhoneCount() {
        // Clears the previous tip and disables resend before the first tick arrives, so there is
        // no window in which the button can be pressed again.
        tv_associated_phone_number_confirm_error_tip.setText("");
        btn_associated_phone_reget_code.setEnabled(false);
        btn_associated_phone_reget_code.setClickable(false) ;

        // A Timer and task are created only if the previous countdown cleared its fields when it
        // ended.
        if (associatedPhoneTimer == null) {
            associatedPhoneTimer = new Timer();
        }

        if (associatedPhoneCountTask == null) {
            associatedPhoneCountTask = new AssociatedPhoneCountTask();
        }
        // First tick with no delay, then one tick every 1000 ms.
        associatedPhoneTimer.schedule(associatedPhoneCountTask, 0, 1 * 1000);
    }

    // This method starts set safemail counting.
    private void startSetSafemailCount() {
        // Email-mode version of startAssociatedPhoneCount with the same steps and the same timing.
        tv_set_safemail_confirm_error_tip.setText("");
        btn_set_safemail_reget_code.setEnabled(false);
        btn_set_safemail_reget_code.setClickable(false);
        if (setSafemailTimer == null) {
            setSafemailTimer = new Timer();
        }
        if (setSafemailCountTask == null) {
            setSafemailCountTask = new SetSafemailCountTask();
        }
        setSafemailTimer.schedule(setSafemailCountTask, 0, 1 * 1000);
    }

    /**
     * This class deals with binding subaccout task.
     *
     */
    private class BindSubaccountTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Sends the ticket, sub-account and typed code along with a fixed value; the result is
            // an integer in which 0 means the bind succeeded.
            return LenovoIdServerApi.bindAccount(SetSafemailOrBindPhoneNumConfirmActivity.this,
                    tgt, subAccount, verifyCode, "+86");
        }

        @Override
        protected void onPreExecute() {
            LoadingDialogUtil.showLoadingDialog(SetSafemailOrBindPhoneNumConfirmActivity.this,
                    ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                            "com_lenovo_lsf_string_is_binding"));
        }

        @Override
        protected void onPostExecute(Integer ret) {
            LoadingDialogUtil.dismissLoadingDialog();
            // Cleared so another OK click can start a new bind attempt after a failure.
            bindSubaccountTask = null;
            switch (ret) {
                // On success the bind event is tracked, result code 6 is returned to the caller,
                // and the screen closes. Every other code leaves the screen open with a tip.
                case 0:
                    AnalyticsDataHelper.trackEvent("lenovoid_bindname", "clk_bind_name_r_s");
                    setResult(6);
                    finish();
                    break;
                // Each known non-zero code maps to a string resource; for example 140 shows the
                // wrong-code tip and 104 shows the name-exists tip, in the panel chosen by
                // isAssociatedPhoneNumber.
                case 231:
                    if (isAssociatedPhoneNumber) {
                        showErrorTipByAssociatePhoneConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_account_no_match_pattern"));
                    } else {
                        showErrorTipBySetSafemailConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_account_no_match_pattern"));
                    }
                    break;
                case 100:
                    if (isAssociatedPhoneNumber) {
                        showErrorTipByAssociatePhoneConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_invalid_username"));
                    } else {
                        showErrorTipBySetSafemailConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_invalid_username"));
                    }
                    break;
                case 140:
                    if (isAssociatedPhoneNumber) {
                        showErrorTipByAssociatePhoneConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_wrong_verify_code"));
                    } else {
                        showErrorTipBySetSafemailConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_wrong_verify_code"));
                    }
                    break;
                case 120:
                    if (isAssociatedPhoneNumber) {
                        showErrorTipByAssociatePhoneConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_wrong_tgt"));
                    } else {
                        showErrorTipBySetSafemailConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_wrong_tgt"));
                    }
                    break;
                case 135:
                    if (isAssociatedPhoneNumber) {
                        showErrorTipByAssociatePhoneConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_invalid_param_request"));
                    } else {
                        showErrorTipBySetSafemailConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_invalid_param_request"));
                    }
                    break;
                case 104:
                    if (isAssociatedPhoneNumber) {
                        showErrorTipByAssociatePhoneConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_username_has_exist"));
                    } else {
                        showErrorTipBySetSafemailConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_username_has_exist"));
                    }
                    break;
                case 103:
                    if (isAssociatedPhoneNumber) {
                        showErrorTipByAssociatePhoneConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_user_not_exist"));
                    } else {
                        showErrorTipBySetSafemailConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_user_not_exist"));
                    }
                    break;
                // Codes not listed above all show the general binding-failure tip.
                default:
                    if (isAssociatedPhoneNumber) {
                        showErrorTipByAssociatePhoneConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_binging_failure"));
                    } else {
                        showErrorTipBySetSafemailConfirm(ResourceProxy.getResource(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
                                "com_lenovo_lsf_string_binging_failure"));
                    }
                    break;
            }

        }
    }
}
