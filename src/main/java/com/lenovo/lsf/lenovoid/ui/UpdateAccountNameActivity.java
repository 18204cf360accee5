/*
 * Runs a three-step screen that changes the signed-in account's name to a new email address or
 * phone number, then signs in again under the new name. Step one checks the new name's format and
 * asks the server whether it is free, then requests a verification code. Step two takes that code,
 * offers a resend after a 60-second countdown, and checks the code with the server. Step three
 * takes the password and submits the change, and on success LoginTask logs out the old name and
 * logs in with the new one. The steps share the outer fields newAccount, verifyCode and password,
 * and each step reads what the step before it stored.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 修改账号名称的界面。包含三个步骤第一个步骤UI：显示当前账号和新的账号编辑框 第二个步骤UI:显示提示和新账号验证码编辑框
 * 第三个步骤UI：显示提示和密码编辑框     步骤:第一个步骤---》判断新的账号是否是已经存在的
 */
public class UpdateAccountNameActivity extends BaseActivity {

    private static final String TAG = "UpdateAccountNameActivity";

    /** 存放三个fragment */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    //new account
    private String newAccount;
    //verify code
    private String verifyCode;
    /**
     * Label for the resend button, loaded in onCreate before any step exists; CountDown shows it
     * alone or with the seconds left, as in label(59).
     */
    private String resend = null;
    /**
     * Stored by step three's validation and read again by CommitTask and by LoginTask for the new
     * sign-in.
     */
    private String password;
    //rid
    private String rid;

    /**
     * Current account from the "current_account" intent extra. Whether it contains "@" picks email
     * or phone mode in steps one and two, and it is the key for the cached ticket that every
     * server task reads.
     */
    private String mAccountname;

    private String getCurrentAccount() {
        return mAccountname;
    }

    /**
     * mAccountname and resend must be set before setUpFragment runs, because the first step's
     * onActivityCreated reads mAccountname straight away.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountname = getIntent().getStringExtra("current_account");
        resend = getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_resend"));
        FirstStepFragment firstStep = new FirstStepFragment();
        setUpFragment(firstStep);
    }

    /**
     * Drives a step by calling its lifecycle callbacks directly in the order attach, create,
     * create view, activity created. The order matters: onActivityCreated looks up widgets in the
     * view that onCreateView stored. The step is then pushed onto fragmentList, and its view is
     * added to the container.
     */
    private void setUpFragment(Fragment fragment) {
        fragment.onAttach(this);
        fragment.onCreate(null);
        ViewGroup container = getContainer();
        fragment.onCreateView(getLayoutInflater(), container, null);
        fragment.onActivityCreated(null);
        View child = fragment.getView();
        // The first step appears without animation. Later steps slide in from the right, moving
        // from one view width to zero.
        if (fragmentList.size() > 0) {
            child.startAnimation(getInAnimation(true));
        }
        // Container children and fragmentList entries are appended together, so the last child is
        // always the view of the top step.
        container.addView(child);
        fragmentList.add(fragment);
        // Hides every view but the newest. When step three is pushed, children 0 and 1 become GONE
        // and child 2 stays visible.
        if (container.getChildCount() > 1) {
            for (int i = 0; i < container.getChildCount() - 1; i++) {
                container.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * When a step sits under the current one, pops the top step and shows the step below again.
     * Its view is removed only when the slide-out animation ends. On step one the base class
     * handles the click.
     */
    public void onBackClicked(View v) {
        if (fragmentList.size() > 1) {
            Fragment frag = fragmentList.remove(fragmentList.size() - 1);
            // Only step two does anything here: it unregisters its SMS receiver.
            frag.onDestroy();
            frag.getView().startAnimation(getOutAnimation(false));
            Fragment frag1 = fragmentList.get(fragmentList.size() - 1);
            // The previous step's view was set to GONE when the popped step was pushed, so it has
            // to be shown again.
            frag1.getView().setVisibility(View.VISIBLE);
        } else {
            super.onBackClicked(v);
        }
    }

    /**
     * Same pop logic as onBackClicked, for the system back key. On step one the base back
     * behaviour runs.
     */
    public void onBackPressed() {
        if (fragmentList.size() > 1) {
            Fragment frag = fragmentList.remove(fragmentList.size() - 1);
            frag.onDestroy();
            frag.getView().startAnimation(getOutAnimation(false));
            Fragment frag1 = fragmentList.get(fragmentList.size() - 1);
            frag1.getView().setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The false branch slides the view right by its own width over 30 ms. When the slide ends, its
     * listener removes the last child of the container, which is the popped step's view.
     */
    private Animation getOutAnimation(boolean open) {
        Animation ani;
        if (open) {
            ani = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);

            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewGroup group = getContainer();
                    // Removing the view here and not at pop time lets the slide play first. The
                    // last index is right because pushes always append.
                    group.removeViewAt(group.getChildCount() - 1);
                }
            });
        }
        // 30 ms, so the transition is nearly instant.
        ani.setDuration(30);
        return ani;
    }

    /**
     * With true, the view starts one view width to the right and slides to its place. This is the
     * entry animation setUpFragment uses for every step after the first.
     */
    private Animation getInAnimation(boolean open) {
        Animation ani;
        if (open) {
            ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
        } else {
            ani = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        }
        ani.setDuration(30);
        return ani;
    }

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_update_account_name"));
    }

    /**
     * Step one shows the current account and takes the new one. A valid entry starts an
     * availability check and then a code request, under one progress dialog that spans both tasks.
     * getView and getLayoutInflater are overridden because the view lives in a field set by
     * onCreateView, not in a host.
     */
    private class FirstStepFragment extends Fragment implements View.OnClickListener {

        private View view;

        private EditText newAccountEText;
        private GetFirstSMSVerifyCodeTask codeTask;
        private TextView curAccountTView;
        private TextView errorTView;
        private TextView curAccountTipTView;
        private TextView newAccountTipTView;
        private Button nextButton;

        private ProgressDialog progressDialog;

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.Fragment#getLayoutInflater(android.os.Bundle)
         */
        @Override
        public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
            return UpdateAccountNameActivity.this.getLayoutInflater();
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.Fragment#getView()
         */
        @Override
        public View getView() {
            // setUpFragment and the back handling read this field, so it is non-null only after
            // onCreateView has run.
            return view;
        }

        /**
         * Searches only this step's view, so the layout ids do not clash with the other steps'
         * layouts.
         */
        private View findViewById(int id) {
            return view.findViewById(id);
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            newAccountEText = (EditText) findViewById(id("new_account_etext"));
            nextButton = (Button) findViewById(id("next_btn"));
            nextButton.setOnClickListener(this);

            curAccountTView = (TextView) findViewById(id("current_account"));
            curAccountTView.setText(getCurrentAccount());
            errorTView = (TextView) findViewById(id("error_msg"));

            curAccountTipTView = (TextView) findViewById(id("cur_account_tip_tview"));
            newAccountTipTView = (TextView) findViewById(id("new_account_tip_tview"));
            // A current account containing "@" means email mode. In that mode the new name must
            // also pass the email check in checkInputAndNetwork. Otherwise the step asks for a
            // phone number and opens a phone keypad.
            if (mAccountname.contains("@")) {
                curAccountTipTView.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_current_email"));
                newAccountTipTView.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_please_input_new_email"));
                newAccountEText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
            } else {
                curAccountTipTView.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_current_phone_number"));
                newAccountTipTView.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_please_input_new_phone_number"));
                newAccountEText.setInputType(InputType.TYPE_CLASS_PHONE);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            view = inflater.inflate(layout("com_lenovo_lsf_activity_update_account_name_step1"),
                    container, false);
            return view;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Clears any earlier error, records the click event and starts the server check, but
            // only after local validation passes.
            if (id == id("next_btn")) {
                if (checkInputAndNetwork()) {
                    errorTView.setText("");
                    AnalyticsDataHelper.trackEvent("lenovoid_updatename", "clk_update_name");
                    checkAccountIsRigisted();
                }
            }
        }

        /**
         * Creates the progress dialog on first use and shows it again on later attempts. The
         * dialog stays up through the availability check and the code request, and it is dismissed
         * and set to null when either task ends the flow.
         */
        private void checkAccountIsRigisted() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(UpdateAccountNameActivity.this);
                DialogUtil.showLoadingDialog(UpdateAccountNameActivity.this.getBaseContext(), progressDialog,
                        UpdateAccountNameActivity.this.getString(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string",
                                "com_lenovo_lsf_string_getting_captcha_with_point")));
            } else {
                progressDialog.show();
            }
            // The task field is non-null only while a check runs, so repeated taps start no second
            // check. onPostExecute clears the field.
            if (checkIsCanUseTask == null) {
                checkIsCanUseTask = new CheckIsCanUseTask();
                checkIsCanUseTask.execute();
            }
        }

        private CheckIsCanUseTask checkIsCanUseTask;

        private class CheckIsCanUseTask extends AsyncTask<Void, Void, Boolean> {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Reads the edit box text at run time, not the newAccount field, and sends it to
                // the server to ask whether the name can be used.
                boolean ret = LenovoIdServerApi.isAccountCanUse(UpdateAccountNameActivity.this,
                        newAccountEText.getText().toString());
                return ret;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                checkIsCanUseTask = null;
                boolean ret = result;
                // A true result moves on to the code request and keeps the dialog up. A false
                // result means the name is taken: the dialog closes and the message shows in the
                // error view.
                if (ret) {
                    getVerifyCode();
                } else {
                    progressDialog.dismiss();
                    progressDialog = null;
                    errorTView.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string",
                            "com_lenovo_lsf_string_username_has_exist"));
                }
            }
        }

        /**
         * Starts only when no code request is running, and sends the code to the validated
         * newAccount.
         */
        private void getVerifyCode() {
            if (codeTask == null) {
                codeTask = new GetFirstSMSVerifyCodeTask();
                codeTask.execute(newAccount);
            }
        }

        /**
         * Stores the input in newAccount as a side effect. It checks, in order, that the input is
         * not empty, that it fits the mode chosen by the current account, and that the network is
         * up. The first check that fails sets its message and returns false.
         */
        private boolean checkInputAndNetwork() {
            boolean valid = false;
            newAccount = newAccountEText.getText().toString();
            if (TextUtils.isEmpty(newAccount)) {
                errorTView.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_account_is_empty"));
            } else {
                if (mAccountname.contains("@")) {
                    if (!PatternUtil.checkEmail(newAccount)) {
                        errorTView.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string",
                                "com_lenovo_lsf_string_account_pattern_is_wrong"));
                        return valid;
                    }
                } else {
                    if (!PatternUtil.checkPhoneNum(newAccount)) {
                        errorTView.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string",
                                "com_lenovo_lsf_string_account_pattern_is_wrong"));
                        return valid;
                    }
                }

                if (!NetworkUtil.hasNetwork(UpdateAccountNameActivity.this)) {
                    errorTView.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_no_net_work"));
                } else {
                    valid = true;
                }
            }
            return valid;
        }

        private void gotoSecond() {
            SecondStepFragment second = new SecondStepFragment();
            setUpFragment(second);
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.Fragment#onDestroy()
         */
        @Override
        public void onDestroy() {
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.Fragment#startActivity(android.content.Intent)
         */
        @Override
        public void startActivity(Intent intent) {
            UpdateAccountNameActivity.this.startActivity(intent);
        }

        /**
         * First code request, made from step one. onPreExecute loads the current account's ticket
         * from the cache under "TgtData" before doInBackground sends it with the request.
         */
        private class GetFirstSMSVerifyCodeTask extends SmsVerifyCodeTask {

            @Override
            protected void onPreExecute() {
                tgt = DataCache.getInstance().getUserData(UpdateAccountNameActivity.this,
                        "TgtData", mAccountname);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Clears the task and closes the shared dialog on success and on failure alike, so
                // a later attempt creates a new dialog.
                codeTask = null;
                progressDialog.dismiss();
                progressDialog = null;
                // Zero is success. newAccount is set to the value handed to execute, so steps two
                // and three use the name the code was sent for, even if a later tap changed the
                // field.
                if (result == 0) {
                    newAccount = getAccountName();
                    gotoSecond();
                } else {
                    errorTView.setText(UpdateAccountNameActivity.this.getString(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string",
                            "com_lenovo_lsf_error_verifycode_exception")));
                }
            }
        }
    }

    /**
     * Step two takes the verification code. It can fill the code from an incoming SMS, re-request
     * the code after a countdown, and check the code with the server before pushing step three.
     */
    private class SecondStepFragment extends Fragment implements View.OnClickListener {

        private View view;

        private Button verifyCodeButton;
        private EditText verifyCodeEText;
        private LenovoSMSReceiver smsReceiver;
        private TextView errorMessage;
        private GetSecondSMSVerifyCodeTask getSMSVerifyCodeTask;
        private TextView sendStateTView;
        private TextView sendNewAccountTView;
        private Button commitButton;

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.Fragment#getLayoutInflater(android.os.Bundle)
         */
        @Override
        public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
            return UpdateAccountNameActivity.this.getLayoutInflater();
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.Fragment#getView()
         */
        @Override
        public View getView() {
            return view;
        }

        private View findViewById(int id) {
            return view.findViewById(id);
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            verifyCodeEText = (EditText) findViewById(id("verify_code_etext"));
            verifyCodeButton = (Button) findViewById(id("verify_code_btn"));
            verifyCodeButton.setOnClickListener(this);
            commitButton = (Button) findViewById(id("commit_btn"));
            commitButton.setOnClickListener(this);
            errorMessage = (TextView) findViewById(id("error_msg"));
            sendStateTView = (TextView) findViewById(id("send_state_tview"));
            sendNewAccountTView = (TextView) findViewById(id("new_account_tview"));

            // Created once per step instance. Its callback writes a received code into the edit
            // box, and the null check covers a callback that comes before the widgets are bound.
            // resend() registers it and onDestroy unregisters it.
            if (smsReceiver == null) {
                smsReceiver = new LenovoSMSReceiver(UpdateAccountNameActivity.this,
                        new LenovoSMSReceiver.SmsVerifyCodeReceiver() {
                            @Override
                            public void onReceive(String verifyCode) {
                                if (verifyCodeEText != null) {
                                    verifyCodeEText.setText(verifyCode);
                                }
                            }
                        });
            }
            // Step one has already sent a code, so the countdown starts at once and the resend
            // button stays disabled for 60 seconds.
            showSendStateTip();
            startCountDown();
        }

        /**
         * Disables resend right away; CountDown's onFinish enables it again. Each call starts a
         * new timer.
         */
        private void startCountDown() {
            verifyCodeButton.setEnabled(false);
            commitButton.setEnabled(true);
            new CountDown(verifyCodeButton).start();
        }

        /**
         * Shows the new account and says whether the code went by email or by phone, based on the
         * current account's kind.
         */
        private void showSendStateTip() {
            sendNewAccountTView.setText(newAccount);
            if (mAccountname.contains("@")) {
                sendStateTView.setText(stringInternal("verifycode_sended_to_email"));
            } else {
                sendStateTView.setText(stringInternal("verifycode_sended_to_phone"));
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            view = inflater.inflate(layout("com_lenovo_lsf_activity_update_account_name_step2"),
                    container, false);
            return view;
        }

        /**
         * The resend button asks for a new code. The commit button validates the input, then
         * passes newAccount, the fixed 4, the entered code and "+86" to the checking task, whose
         * result decides whether step three opens.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == id("verify_code_btn")) {
                acquireVerifyCode();
            } else if (id == id("commit_btn")) {
                if (checkInputAndNetwork())
                    new CheckVerifyCodeValidTask().checkVerifyCode(newAccount,
                            4, verifyCode, "+86");
            }
        }

        private void acquireVerifyCode() {
            resend();
        }

        /**
         * Only one resend request runs at a time. The SMS receiver is registered on every call, so
         * an incoming code can be filled in.
         */
        private void resend() {
            if (getSMSVerifyCodeTask == null) {
                getSMSVerifyCodeTask = new GetSecondSMSVerifyCodeTask();
                getSMSVerifyCodeTask.execute(newAccount);
            }
            if (smsReceiver != null) {
                smsReceiver.regist();
            }
        }

        /**
         * Stores the code in the outer verifyCode field, which CommitTask later sends with the
         * change request. The code must be non-empty, must match the code pattern, and the network
         * must be up.
         */
        private boolean checkInputAndNetwork() {
            boolean valid = false;
            verifyCode = verifyCodeEText.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                errorMessage.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_captcha_is_empty"));
            } else if (!PatternUtil.checkCode(verifyCode)) {
                errorMessage.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_captcha_pattern_is_wrong"));
            } else {
                if (!NetworkUtil.hasNetwork(UpdateAccountNameActivity.this)) {
                    errorMessage.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_no_net_work"));
                } else {
                    valid = true;
                }
            }
            return valid;
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.Fragment#onDestroy()
         */
        @Override
        public void onDestroy() {
            // Called by the back handling when this step is popped. It unregisters the receiver
            // and drops it, so this step's resend path will not register it again.
            if (smsReceiver != null) {
                smsReceiver.unRegist();
                smsReceiver = null;
            }
        }

        /**
         * Resend request. It loads the same cached ticket, disables the button and shows a loading
         * dialog before the background call. On success it restarts the countdown. On failure it
         * enables the button again so the user can retry.
         */
        private class GetSecondSMSVerifyCodeTask extends SmsVerifyCodeTask {

            /**
             * 验证码获取
             */
            @Override
            protected void onPreExecute() {
                tgt = DataCache.getInstance().getUserData(UpdateAccountNameActivity.this,
                        "TgtData", mAccountname);
                verifyCodeButton.setEnabled(false);
                LoadingDialogUtil.showLoadingDialog(UpdateAccountNameActivity.this, ResourceProxy.getResource(UpdateAccountNameActivity.this, "string",
                        "com_lenovo_lsf_string_getting_captcha"));
            }

            /**
             * 验证码获取
             */
            @Override
            protected void onPostExecute(Integer result) {
                LoadingDialogUtil.dismissLoadingDialog();
                getSMSVerifyCodeTask = null;
                if (result == 0) {
                    startCountDown();
                } else {
                    verifyCodeButton.setEnabled(true);
                    errorMessage.setText(UpdateAccountNameActivity.this.getString(ResourceProxy.getResource(UpdateAccountNameActivity.this,
                            "string", "com_lenovo_lsf_string_failed_get_captcha")));
                }
            }
        }

        /**
         * When the server accepts the code, step three is pushed. When it rejects the code, the
         * user stays on this step and sees the wrong-code message.
         */
        private class CheckVerifyCodeValidTask extends CheckVerifyCodeTask {
            /**
             * Check the verification code
             */
            @Override
            protected void onPreExecute() {
                LoadingDialogUtil.showLoadingDialog(UpdateAccountNameActivity.this,
                        ResourceProxy.getResource(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_captcha_checking"));
            }

            @Override
            protected void onPostExecute(Boolean result) {
                LoadingDialogUtil.dismissLoadingDialog();
                if (result) {
                    commit();
                } else {
                    errorMessage.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_wrong_captcha"));
                }
            }
        }

        /**
         * Step three goes on top, and this step stays in fragmentList beneath it, so back returns
         * here with the entered code kept.
         */
        private void commit() {
            ThirdStepFragment thirdStep = new ThirdStepFragment();
            setUpFragment(thirdStep);
        }

        /**
         * Runs 60000 ms with a tick every 500 ms. Each tick shows whole seconds left by integer
         * division: 59600 ms gives "resend(59)". Half-second ticks keep the number current despite
         * timer drift.
         */
        private class CountDown extends CountDownTimer {

            private TextView mTime;

            public CountDown(TextView time) {
                super(60000, 500);
                mTime = time;
                mTime.setEnabled(false);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                mTime.setText(resend + "(" + second + ")");
            }

            @Override
            public void onFinish() {
                mTime.setText(resend);
                mTime.setEnabled(true);
            }
        }
    }

    /**
     * Step three takes the password and sends the rename request. On success it hands over to
     * LoginTask to sign in under the new name.
     */
    private class ThirdStepFragment extends Fragment implements View.OnClickListener {

        private View view;

        private EditText passwordEText;
        private Button commitButton;
        private TextView errorMessage;
        private ProgressDialog progressDialog;
        private CommitTask commitTask;
        private ImageView visiblePassword;
        private String tgt;
        /**
         * Tracks which eye icon is shown. It is flipped on every toggle, apart from the input-type
         * check.
         */
        private boolean ispasswordVisible = false;

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.Fragment#getLayoutInflater(android.os.Bundle)
         */
        @Override
        public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
            return UpdateAccountNameActivity.this.getLayoutInflater();
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.Fragment#getView()
         */
        @Override
        public View getView() {
            return view;
        }

        private View findViewById(int id) {
            return view.findViewById(id);
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            passwordEText = (EditText) findViewById(id("password_etext"));
            commitButton = (Button) findViewById(id("commit_btn"));
            commitButton.setOnClickListener(this);
            errorMessage = (TextView) findViewById(id("error_msg"));
            visiblePassword = (ImageView) findViewById(id("show_password"));
            visiblePassword.setOnClickListener(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            view = inflater.inflate(layout("com_lenovo_lsf_activity_update_account_name_step3"),
                    container, false);
            return view;
        }

        @Override
        public void onClick(View v) {
            // While a commit is running, every click on this step is ignored, the visibility
            // toggle included.
            if (commitTask == null) {
                int id = v.getId();
                if (id == id("commit_btn")) {
                    if (checkInputAndNetwork()) {
                        commit();
                    }
                } else if (id == id("show_password")) {
                    togglePasswordInputType();
                }
            }
        }

        /**
         * Toggles on the field's actual input type: plain TYPE_CLASS_TEXT switches to the password
         * variation, and any other type switches to plain text. The cursor is then moved back to
         * the end of the text.
         */
        private void togglePasswordInputType() {
            ispasswordVisible = !ispasswordVisible;
            if (passwordEText.getInputType() == InputType.TYPE_CLASS_TEXT) {
                passwordEText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
            } else {
                passwordEText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            if (ispasswordVisible) {
                visiblePassword.setBackgroundResource(ResourceProxy.getResource(UpdateAccountNameActivity.this, "drawable",
                        "com_lenovo_lsf_password_invisible_icon"));
            } else {
                visiblePassword.setBackgroundResource(ResourceProxy.getResource(UpdateAccountNameActivity.this, "drawable",
                        "com_lenovo_lsf_password_visible_icon"));
            }
            passwordEText.setSelection(passwordEText.length());
        }

        /**
         * Stores the password in the outer field for CommitTask and LoginTask. The password must
         * be non-empty, must match the password pattern, and the network must be up.
         */
        private boolean checkInputAndNetwork() {
            boolean valid = false;
            password = passwordEText.getText().toString();
            if (TextUtils.isEmpty(password)) {
                errorMessage.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_password_is_empty"));
            } else if (!PatternUtil.checkPassword(password)) {
                errorMessage.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_password_pattern_is_wrong"));
            } else {
                if (!NetworkUtil.hasNetwork(UpdateAccountNameActivity.this)) {
                    errorMessage.setText(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string", "com_lenovo_lsf_string_no_net_work"));
                } else {
                    valid = true;
                }
            }
            return valid;
        }

        /**
         * Shows the progress dialog again if it exists, or creates one. The task starts only if
         * none is running.
         */
        private void commit() {
            if (progressDialog != null) {
                progressDialog.show();
            } else {
                progressDialog = new ProgressDialog(UpdateAccountNameActivity.this);
                DialogUtil.showLoadingDialog(UpdateAccountNameActivity.this.getBaseContext(), progressDialog,
                        UpdateAccountNameActivity.this.getString(ResourceProxy.getResource(UpdateAccountNameActivity.this, "string",
                                "com_lenovo_lsf_string_account_is_transferring")));
            }

            if (commitTask == null) {
                commitTask = new CommitTask();
                commitTask.execute();
            }
        }

        @Override
        public void onDestroy() {

        }

        /**
         * Sends the rename request: old name, cached ticket, password, new name and code, with the
         * fixed "+86" for both names. The commit button cannot be clicked until the request fails.
         */
        private class CommitTask extends AsyncTask<String, Void, Integer> {
            @Override
            protected void onPreExecute() {
                commitButton.setClickable(false);
                tgt = DataCache.getInstance().getUserData(UpdateAccountNameActivity.this,
                        "TgtData", mAccountname);
            }

            @Override
            protected Integer doInBackground(String... params) {
                return LenovoIdServerApi.changeAccount(UpdateAccountNameActivity.this,
                        mAccountname, tgt, password, "+86", newAccount, verifyCode, "+86");
            }

            @Override
            protected void onPostExecute(Integer result) {
                progressDialog.dismiss();
                commitTask = null;
                // Zero is success: it records the event, shows a toast, and starts LoginTask to
                // log in under the new name.
                if (result == 0) {
                    AnalyticsDataHelper.trackEvent("lenovoid_updatename", "clk_update_name_r_s");
                    Toast.makeText(UpdateAccountNameActivity.this.getBaseContext(),
                            ResourceProxy.getResource(UpdateAccountNameActivity.this,"string","com_lenovo_lsf_string_change_account_success"), Toast.LENGTH_LONG).show();
                    new LoginTask().execute();
                } else {
                    commitButton.setClickable(true);
                    int defRes = stringInternal("error_update_account_name_default");
                    // Looks up an error string named from the result code, so 123 looks up
                    // "com_lenovo_lsf_error_uss_0123". An id of zero or less counts as no such
                    // string.
                    int errorid = ResourceProxy.getResource(getBaseContext(),"string", "com_lenovo_lsf_error_uss_0" + result);
                    if (errorid > 0) {
                        errorMessage.setText(errorid);
                    } else {
                        int errorcode = result;
                        // With no matching string, codes 300 through 599 show the network error
                        // and any other code shows the default message. For example, 404 shows the
                        // network error and 100 shows the default.
                        if (errorcode >= 300 && errorcode < 600) {
                            errorMessage.setText(ResourceProxy.getResource(getBaseContext(),"string",
                                    "com_lenovo_lsf_error_net_exception"));
                        } else {
                            errorMessage.setText(defRes);
                        }
                    }
                }
            }

        }
    }

    /**
     * Runs after a successful rename. It reads the "lenovoid:realm" metadata value into rid before
     * the background work starts.
     */
    private class LoginTask extends AsyncTask<Void, Void, LoginResultInfo> {
        @Override
        protected void onPreExecute() {
            LoadingDialogUtil.showLoadingDialog(UpdateAccountNameActivity.this, ResourceProxy.getResource(UpdateAccountNameActivity.this, "string",
                    "com_lenovo_lsf_login_common_logining"));
            rid = Utility.getLenovoMetaData("lenovoid:realm", UpdateAccountNameActivity.this);
        }

        @Override
        protected LoginResultInfo doInBackground(Void... params) {
            // Logs out the old name, then logs in with the new name and the same password, passing
            // rid.
            NormalSingleUserAuthHelper.logout(UpdateAccountNameActivity.this, mAccountname, false);
            return NormalSingleUserAuthHelper.loginUser(UpdateAccountNameActivity.this, newAccount, password, true, false, rid);
        }

        @Override
        protected void onPostExecute(LoginResultInfo result) {
            LoadingDialogUtil.dismissLoadingDialog();
            // errFlag false means the login worked: a toast shows and closeAllActivity runs. On
            // failure only a toast shows and the screen stays open.
            if (!result.errFlag) {
                Toast.makeText(UpdateAccountNameActivity.this, ResourceProxy.getResource(UpdateAccountNameActivity.this,"string","com_lenovo_lsf_string_login_success"),
                        Toast.LENGTH_SHORT).show();
                closeAllActivity();
            } else {
                Toast.makeText(UpdateAccountNameActivity.this, ResourceProxy.getResource(UpdateAccountNameActivity.this,"string","com_lenovo_lsf_string_login_failuer"),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Base task for both code requests. Subclasses must set tgt in onPreExecute, because
     * doInBackground sends it. A result of zero counts as success in both subclasses.
     */
    private class SmsVerifyCodeTask extends AsyncTask<String, Void, Integer> {

        /** 用户操作票据 */
        protected String tgt;

        /** 用户帐号名称 */
        private String phone;

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Integer doInBackground(String... params) {
            LogUtil.d(TAG, "获取验证码：" + Arrays.toString(params));
            // Keeps params[0] so getAccountName can return it. The request itself goes to the
            // outer newAccount field with the fixed 4 and "+86".
            phone = params[0];
            int result = LenovoIdServerApi.getVerifyCode(UpdateAccountNameActivity.this,
                    newAccount, 4, "+86", tgt);
            LogUtil.d(TAG, "验证码获取结果:" + result);
            return result;
        }

        /**
         * Returns the first execute argument. It is null until doInBackground has run, so it is
         * read only from onPostExecute.
         */
        protected String getAccountName() {
            return phone;
        }
    }

}
