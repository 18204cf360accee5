/*
 * Shows the signed-in account's details: the main account name, the deputy (bound email or phone)
 * account, whether QQ and Sina accounts are bound, and a logout action. onCreate takes the account
 * name from the intent extra or from the auth store and finishes if none is found; otherwise it
 * wraps the four rows in SettingItem objects. Each onResume re-applies row visibility and starts
 * two AsyncTasks, one fetching user info by TGT and one fetching the third-party bind list. Each
 * task clears its own field when it completes, so a later resume fetches again. The click handlers
 * forward the account name and the bind type and tid stored by those tasks to other activities.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.BindThirdInfo;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.UserInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.AlertDialogOperate;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.List;

public class AccountInfoActivity extends BaseActivity {
    private static final String TAG = "AccountInfoActivity";
    /**
     * Built only when an account name was resolved; the AsyncTasks and initView use them without
     * null checks.
     */
    private SettingItem mainAccount, deputyAccount;
    private SettingItem sinaAccount, qqAccount;
    private UserInfo userInfo;
    private AccountInfoTask accountInfoTask;
    private ThirdAccountBindInfoTask thirdAccountBindInfoTask;
    /**
     * The tids are filled only from the fetched bind list and stay null for a platform with no
     * entry. The types are "*_binded" or "*_tobind", set by updateSinaAccount or updateQQAccount,
     * and are sent as the "bindType" extra.
     */
    private String tid_sina, tid_qqsns, sinaType, qqType;
    /**
     * Can be replaced later by the server's user name in AccountInfoTask, and every click handler
     * reads the current value.
     */
    private String curAccountName;
    private LogoutTask logoutTask;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(layout("com_lenovo_lsf_activity_account_info"));

        // An explicit extra takes priority; otherwise the store is chosen by whether an APK caller
        // is detected.
        curAccountName = getIntent().getStringExtra("current_account");
        if (curAccountName == null) {
            if (Utility.isCalledByAPK(this)) {
                curAccountName = SSOSingleUserAuth.getUserName(this);
            } else {
                curAccountName = NormalSingleUserAuth.getUserName(this);
            }
        }
        // Still null means no account is signed in, so the screen closes before any row or task is
        // created.
        if (curAccountName == null) {
            LogUtil.d(TAG, "curAccountName == null");
            finish();
        } else {
            mainAccount = new SettingItem(id("main_account_state"));
            deputyAccount = new SettingItem(id("deputy_account_state"));
            sinaAccount = new SettingItem(id("sina_account_state"));
            qqAccount = new SettingItem(id("qq_account_state"));

            checkLogin();
            // Seeds the rows from the local name right away; the deputy row's hint is then filled
            // when AccountInfoTask completes.
            updateMainAccount();
            updateDeputyAccount();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();

        initView();
        // The null checks keep a second resume from starting a duplicate fetch while one is still
        // running. A resume after the task completes, such as returning from a bind screen,
        // fetches fresh data.
        if (accountInfoTask == null) {
            accountInfoTask = new AccountInfoTask();
            accountInfoTask.execute();
        }
        if (thirdAccountBindInfoTask == null) {
            thirdAccountBindInfoTask = new ThirdAccountBindInfoTask();
            thirdAccountBindInfoTask.execute();
        }
    }
    
    /**
     * Only toggles visibility, so running it on every resume is harmless. Overseas builds reduce
     * the screen to the main name plus a password row, and non-APK callers lose the "other"
     * section.
     */
    private void initView() {
        TextView tv_account_setting_other = (TextView) findViewById(ResourceProxy.getResource(this, "id",
                "tv_account_setting_other"));
        if (ConfigManager.isOversea(this)) {
            TextView tv_my_account_info = (TextView) findViewById(ResourceProxy.getResource(this, "id",
                    "tv_my_account_info"));
            tv_my_account_info.setVisibility(View.INVISIBLE);
            TextView tv_account_binding = (TextView) findViewById(ResourceProxy.getResource(this, "id",
                    "tv_account_binding"));
            tv_account_binding.setVisibility(View.INVISIBLE);
            TextView tv_account_setting_account_arrow = (TextView) findViewById(ResourceProxy.getResource(this, "id",
                    "tv_account_setting_account_arrow"));
            tv_account_setting_account_arrow.setVisibility(View.INVISIBLE);
            tv_account_setting_other.setVisibility(View.GONE);

            ViewGroup rl_account_setting_password = (ViewGroup) findViewById(ResourceProxy.getResource(this, "id",
                    "rl_account_setting_password"));
            rl_account_setting_password.setVisibility(View.VISIBLE);

            // Overseas mode removes the deputy and third-party rows entirely (GONE) and leaves the
            // main row as a plain, non-clickable label.
            mainAccount.hideIcon();
            mainAccount.setClickable(false);
            deputyAccount.hideAll();
            sinaAccount.hideAll();
            qqAccount.hideAll();
        } else if (!Utility.isCalledByAPK(this)) {
            tv_account_setting_other.setVisibility(View.GONE);
            ViewGroup rl_account_setting_other = (ViewGroup) findViewById(ResourceProxy.getResource(this, "id",
                    "rl_account_setting_other"));
            rl_account_setting_other.setVisibility(View.INVISIBLE);
            final View v_account_setting_diverd_other = findViewById(ResourceProxy.getResource(this, "id",
                    "v_account_setting_diverd_other"));
            v_account_setting_diverd_other.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the name in the hint field, leaving the title unchanged.
     */
    private void updateMainAccount() {
        mainAccount.setHint(curAccountName);
    }

    private void updateDeputyAccount() {
        // An "@" marks an email account, so the row offers binding a phone. Any other name, such
        // as a phone number, gets the email option instead.
        if (curAccountName.contains("@")) {
            deputyAccount.setIcon(drawableInternal("deputy_phone_icon"));
            deputyAccount.setTitle(stringInternal("bind_phone"));
        } else {
            deputyAccount.setTitle(stringInternal("bind_email"));
            deputyAccount.setIcon(drawableInternal("deputy_email_icon"));
        }
    }

    /**
     * Besides the visuals, this records the bind state that onBindSinaClicked forwards, so the row
     * and the click target stay in step. updateQQAccount mirrors it for QQ.
     */
    private void updateSinaAccount(boolean bind) {
        if (bind) {
            sinaAccount.setHint(stringInternal("third_bind"));
            sinaAccount.setIcon(drawableInternal("sina_icon_bind"));
            sinaType = "sina_binded";
        } else {
            sinaAccount.setHint(stringInternal("third_unbind"));
            sinaAccount.setIcon(drawableInternal("sina_icon_unbind"));
            sinaType = "sina_tobind";
        }
    }

    private void updateQQAccount(boolean bind) {
        if (bind) {
            qqAccount.setHint(stringInternal("third_bind"));
            qqAccount.setIcon(drawableInternal("qq_icon_bind"));
            qqType = "qqsns_binded";
        } else {
            qqAccount.setHint(stringInternal("third_unbind"));
            qqAccount.setIcon(drawableInternal("qq_icon_unbind"));
            qqType = "qqsns_tobind";
        }
    }

    public void onAboutClicked(View v) {
        Intent intent = new Intent("com.lenovo.lsf.lenovoid.action.SHOW_ABOUT");
        // The intent is an implicit action restricted to a fixed package, so it resolves only to a
        // handler inside that package.
        intent.setPackage("com.lenovo.lsf");
        startActivity(intent);
    }

    public void onPasswordClicked(View v) {
        Intent intent = new Intent(this, ChangePasswordFirstActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("current_account", curAccountName);
        startActivity(intent);
    }

    public void onAccountClicked(View v) {
        Intent intent = new Intent(this, AccountSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("current_account", curAccountName);
        startActivity(intent);
    }

    public void onBindQQClicked(View v) {
        // qqType and tid_qqsns are null until ThirdAccountBindInfoTask has completed, and the row
        // is non-clickable during that fetch.
        Intent intent = new Intent(this, BindThirdActivity.class);
        intent.putExtra("bindType", qqType);
        intent.putExtra("username", curAccountName);
        intent.putExtra("tid", tid_qqsns);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void onBindSinaClicked(View v) {
        Intent intent = new Intent(this, BindThirdActivity.class);
        intent.putExtra("bindType", sinaType);
        intent.putExtra("username", curAccountName);
        intent.putExtra("tid", tid_sina);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void onSetDeputyClicked(View v) {
        // The defaults mean "no deputy"; they change only when the fetched bind name is non-empty.
        boolean isBindDeputyAccount = false;
        String bindAccountName = null;
        UserInfo tUserInfo = userInfo;
        // Does nothing until AccountInfoTask has stored a non-null result, which covers both a
        // fetch still in flight and a failed one.
        if (tUserInfo != null) {
            if (tUserInfo.getBindAccount() != null && !TextUtils.isEmpty(tUserInfo.getBindAccount().getBindName())) {
                isBindDeputyAccount = true;
                bindAccountName = tUserInfo.getBindAccount().getBindName();
            }
            Intent i = new Intent(this, SetSafemailOrBindPhoneNumActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("current_account", curAccountName);
            i.putExtra("isBindDeputyAccount", isBindDeputyAccount);
            i.putExtra("bindAccountName", bindAccountName);
            startActivity(i);
        }
    }

    public void onLogoutClicked(View v) {
        // block quick burst clicks on logout
        if (!isFastDoubleClick()) {
            DialogUtil.showLenovoDialog(this, "myaccount_string_logout",
                    stringInternal("logout_are_you_sure_logout_lenovo_account"), null,
                    stringInternal("lenovouser_btn_ok"), stringInternal("lenovouser_btn_cancel"), true,
                    new AlertDialogOperate() {

                        @Override
                        public void physicalclose() {
                        }

                        @Override
                        public void operate() {
                            AnalyticsDataHelper.trackEvent("lenovoid_logout", "clk_logout");
                            // The null check stops a second logout from starting while the first
                            // one is still running.
                            if (logoutTask == null) {
                                logoutTask = new LogoutTask();
                                logoutTask.execute();
                            }
                        }

                        @Override
                        public void cancel() {
                        }
                    });
        }
    }

    /**
     * Shows a loading dialog, logs out the current account in the background, then closes the
     * screen.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Integer> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AccountInfoActivity.this);
            DialogUtil.showLoadingDialog(getBaseContext(), progressDialog,
                    getString(stringInternal("lenovouser_userinfo_logouting")));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The integer result is passed to onPostExecute, which does not inspect it, so the
            // screen closes whatever the outcome.
            return NormalSingleUserAuthHelper.logout(AccountInfoActivity.this, curAccountName, true);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Any exception from dismiss is only logged, so finish and the reset of logoutTask
            // still run.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                LogUtil.d(TAG, e.toString());
            }

            finish();
            logoutTask = null;
        }
    }

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_account_info"));
    }

    private void setQQAccountClickable(boolean flag) {
        qqAccount.setClickable(flag);
    }

    private void setSinaAccountClickable(boolean flag) {
        sinaAccount.setClickable(flag);
    }

    /**
     * Fetches the user's server-side info to fill the deputy row. The row is disabled while
     * loading so it cannot be clicked with stale or missing data.
     */
    private class AccountInfoTask extends AsyncTask<Void, Void, UserInfo> {

        @Override
        protected void onPreExecute() {
            deputyAccount.setClickable(false);
            deputyAccount.setHint(getString(ResourceProxy.getResource(AccountInfoActivity.this, "string",
                    "com_lenovo_lsf_string_getting")));
        }

        @Override
        protected UserInfo doInBackground(Void... params) {
            return LenovoIdServerApi.getUserInfoByTgt(AccountInfoActivity.this.getBaseContext(), curAccountName);
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            // Stored even when null, which keeps onSetDeputyClicked inert after a failed fetch.
            userInfo = result;
            // Cleared before the isFinishing check so a finishing activity does not leave a stale
            // task reference behind.
            accountInfoTask = null;
            if (!isFinishing()) {
                if (result != null) {
                    deputyAccount.setClickable(true);
                    // A missing bind account and an empty bind name are both shown as "unset", and
                    // the row is still clickable so the user can set one.
                    if ((result.getBindAccount() == null) || TextUtils.isEmpty(result.getBindAccount().getBindName())) {
                        deputyAccount.setHint(stringInternal("deputy_unset"));
                    } else {
                        // Once a deputy exists, the server's user name becomes the current name.
                        // updateDeputyAccount reruns so the offered title and icon follow that
                        // name's "@" test.
                        curAccountName = result.getUserName();
                        mainAccount.setHint(curAccountName);
                        updateDeputyAccount();
                        deputyAccount.setHint(result.getBindAccount().getBindName());
                    }
                } else {
                    deputyAccount.setClickable(false);
                    deputyAccount.setHint(getString(ResourceProxy.getResource(AccountInfoActivity.this, "string",
                            "com_lenovo_lsf_string_getting_failure")));
                }
            }
        }
    }

    /**
     * Loads the list of bound third-party accounts and sets the QQ and Sina rows from it, with
     * both rows locked while loading.
     */
    private class ThirdAccountBindInfoTask extends AsyncTask<Void, Void, List<BindThirdInfo>> {

        private String tgt;

        @Override
        protected List<BindThirdInfo> doInBackground(Void... params) {
            return LenovoIdServerApi.getBindThirdList(AccountInfoActivity.this, tgt);
        }

        @Override
        protected void onPreExecute() {
            // The TGT is read on the UI thread before the background call, keyed by the account
            // name current at that moment.
            tgt = DataCache.getInstance().getUserData(AccountInfoActivity.this, "TgtData", curAccountName);
            setQQAccountClickable(false);
            setSinaAccountClickable(false);
            sinaAccount.setIcon(ResourceProxy.getResource(AccountInfoActivity.this, "drawable",
                    "com_lenovo_lsf_sina_icon_unbind"));
            qqAccount.setIcon(ResourceProxy.getResource(AccountInfoActivity.this, "drawable",
                    "com_lenovo_lsf_qq_icon_unbind"));
            sinaAccount.setHint(getString(ResourceProxy.getResource(AccountInfoActivity.this, "string",
                    "com_lenovo_lsf_string_getting")));
            qqAccount.setHint(getString(ResourceProxy.getResource(AccountInfoActivity.this, "string",
                    "com_lenovo_lsf_string_getting")));
        }

        @Override
        protected void onPostExecute(List<BindThirdInfo> result) {
            // There is no isFinishing guard here, unlike AccountInfoTask, so the rows are updated
            // even while closing.
            thirdAccountBindInfoTask = null;
            // On failure both rows show the failure hint and stay non-clickable. The unbound types
            // are still recorded.
            if (result == null) {
                updateQQAccount(false);
                updateSinaAccount(false);
                sinaAccount.setHint(getString(ResourceProxy.getResource(AccountInfoActivity.this, "string",
                        "com_lenovo_lsf_string_getting_failure")));
                qqAccount.setHint(getString(ResourceProxy.getResource(AccountInfoActivity.this, "string",
                        "com_lenovo_lsf_string_getting_failure")));
            } else {
                setQQAccountClickable(true);
                setSinaAccountClickable(true);
                // Both platforms are reset to unbound first, so only entries in this result can
                // mark one as bound. For example, a single entry of type "qqsns" binds QQ with its
                // tid, and Sina keeps "sina_tobind" with a null tid.
                updateQQAccount(false);
                updateSinaAccount(false);
                for (BindThirdInfo info : result) {
                    // A type matching both substrings counts as QQ, and types matching neither are
                    // ignored. With several QQ entries, the last tid wins.
                    if (info.getType().contains("qq")) {
                        tid_qqsns = info.getTid();
                        updateQQAccount(true);
                    } else if (info.getType().contains("sina")) {
                        tid_sina = info.getTid();
                        updateSinaAccount(true);
                    }
                }
            }
        }
    }

    /**
     * Wraps one settings row. The constructor requires a ViewGroup holding children with the
     * framework ids icon, title and hint, otherwise later setters hit null views.
     */
    private class SettingItem {

        private ViewGroup group;
        private ImageView icon;
        private TextView title;
        private TextView hint;

        public SettingItem(int groupId) {
            // Resolved through the activity, so this must run after setContentView.
            group = (ViewGroup) findViewById(groupId);
            icon = (ImageView) group.findViewById(android.R.id.icon);
            title = (TextView) group.findViewById(android.R.id.title);
            hint = (TextView) group.findViewById(android.R.id.hint);
        }

        protected void setIcon(int resId) {
            icon.setImageResource(resId);
        }

        protected void setTitle(int resId) {
            title.setText(resId);
        }

        protected void setHint(int resId) {
            hint.setText(resId);
        }

        protected void setHint(String hints) {
            hint.setText(hints);
        }

        protected void setClickable(boolean flag) {
            group.setClickable(flag);
        }

        protected void hideAll() {
            group.setVisibility(View.GONE);
        }

        protected void hideIcon() {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so the timestamp is shared by all instances of this screen in the process, not kept
     * per activity.
     */
    private static long lastClickTime;

    /**
     * Only accepted clicks update the timestamp, so rejected taps do not extend the window. Clicks
     * at t, t+300 and t+600 ms give false, true, false, because 600 is at least 500 ms after the
     * last accepted click at t.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
