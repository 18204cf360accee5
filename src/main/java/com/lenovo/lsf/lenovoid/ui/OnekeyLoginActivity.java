/*
 * Runs an automatic "one-key" login inside an account-authenticator activity and hands the
 * resulting token back through AccountManager. onCreate first exits with a cancelled result when
 * the device is in airplane mode or the SIM is not ready. Otherwise it reads the intent extras,
 * shows a progress banner, and creates an Onekey helper that reports back to MyHandler through
 * message codes 2000 to 2007. A Timer drives MoveTask on its own thread, and MoveTask posts to
 * HandlerExtension so the banner's cycling status text is updated on the main thread. On success,
 * finishLogin sets the authenticator result and closes the activity, and onDestroy stops both the
 * helper and the timer.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.account.PsUserSettingActivity;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.ui.widget.KeyboardLayout;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.method.Onekey;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class OnekeyLoginActivity extends AccountAuthenticatorActivity implements
        View.OnClickListener {
    private static final String TAG = "KeyLoginActivity";

    private String rid = null;
    /**
     * Dot suffixes that processMessage cycles through, one per timer tick.
     */
    private String[] dors = {".", "..", "..."};

    private String[] infos = null;
    private String info;
    /**
     * Incremented on every banner update; taken modulo 3 to pick the next suffix from dors.
     */
    private int i = 0;

    /**
     * Counts MoveTask ticks, which arrive about every 980 ms, so it only approximates elapsed
     * seconds.
     */
    private int seconds = 0;
    private int timeCountdown = 0;

    /**
     * A single Timer per activity; once cancelled in onDestroy it cannot schedule anything again.
     */
    private Timer timer = new Timer();
    private MoveTask moveTask = new MoveTask();

    /**
     * Created on the main thread in onCreate, so messages sent from the timer thread are handled
     * on the main thread; it stays null if onCreate exits early.
     */
    private Handler dotHandler = null;

    private RelativeLayout topUI;
    private TextView topName;
    private Button accountManager;

    private Onekey onekey;
    private MyHandler mHandler;
    private String mUsername;
    private String mPassword;
    private String appName;
    private String appPackageName;
    private String appSign;
    private Context mContext;

    /**
     * Recomputes the banner's side margins from the display width: one fifth per side in landscape
     * and one tenth in portrait. For example, a 1080 px wide portrait screen gets 108 px on each
     * side. The top margin is always 30 dp. This depends on topUI having been set by initViews.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RelativeLayout.LayoutParams lps;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lps.leftMargin = wm.getDefaultDisplay().getWidth() / 5;
            lps.rightMargin = wm.getDefaultDisplay().getWidth() / 5;
            lps.topMargin = dip2px(30);
            topUI.setLayoutParams(lps);
        } else {
            lps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lps.leftMargin = wm.getDefaultDisplay().getWidth() / 10;
            lps.rightMargin = wm.getDefaultDisplay().getWidth() / 10;
            lps.topMargin = dip2px(30);
            topUI.setLayoutParams(lps);
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "HHHHHHHHH onCreate");
        mContext = this;
        AnalyticsDataHelper.initAnalyticsTracker(mContext);
        // Has to come before setContentView for the no-title feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without airplane mode off and a ready SIM the login cannot run, so it returns a
        // cancelled result carrying error code "USS-999" and the account type.
        if (SMSUtility.isAirplaneModeOn(this)
                || !SMSUtility.isSimReady(this)) {
            LogUtil.d(TAG, "no sim card and air mode");
            Intent intent = new Intent();
            intent.removeExtra(AccountManager.KEY_AUTHTOKEN);
            intent.putExtra("errorCode", "USS-999");
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.lenovo.lsf.account");
            // AccountAuthenticatorActivity passes this bundle to the waiting AccountManager caller
            // when finish() runs.
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }

        dotHandler = new HandlerExtension(OnekeyLoginActivity.this);

        infos = new String[]{getString(ResourceProxy.getIdentifier(this, "string",
                "onekey_connecting_server")),
                getString(ResourceProxy.getIdentifier(this, "string",
                        "onekey_authorizing")),
                getString(ResourceProxy.getIdentifier(this, "string", "onekey_logining"))};
        Intent intent = getIntent();
        rid = intent.getStringExtra("rid");
        LogUtil.d(TAG, "HHHHH onCreate  rid === " + rid);
        String source = intent.getStringExtra("source");
        if (source != null) {
            DeviceInfoUtil.setSource(source);
        }
        appName = intent.getStringExtra("appName");
        appPackageName = intent.getStringExtra("appPackageName");
        appSign = intent.getStringExtra("appSign");

        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        // A password is kept only when a non-blank username was also given; otherwise both stay
        // null.
        if (username != null && username.trim().length() > 0) {
            mUsername = username;
            if (password != null && password.length() > 0) {
                mPassword = password;
            }
        }
        mHandler = new MyHandler();
        LayoutInflater inflater = getLayoutInflater();
        KeyboardLayout main = (KeyboardLayout) inflater.inflate(
                ResourceProxy.getIdentifier(this, "layout", "uilayout_okb"), null);
        setContentView(main);
        initViews();
        // The timeout extra is clamped: anything below 5 or above 40 becomes 40. A missing extra
        // gives 0, which becomes 40, while 20 is kept as 20.
        long limitTime = intent.getLongExtra("auto_onekey_login_time_out", 0);
        LogUtil.d(TAG, "[apk onekey background] limitTime:" + limitTime);
        if (limitTime < 5 || limitTime > 40) {
            limitTime = 40;
        }

        onekey = new Onekey(this, mHandler, mUsername, mPassword, limitTime, rid, "auto",
                appPackageName, appSign);
        int times = Utility.getOnkeyLoginTimes(this);
        LogUtil.d(TAG, "[apk onekey background] times:" + times);
        // With no password taken from the extras, the automatic path runs; with one, Onekey is
        // started with start(false) using the supplied credentials.
        if (TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(mPassword)) {
            // Automatic attempts are allowed only while the stored attempt count is below 40; from
            // 40 on, the same cancelled "USS-999" result as the no-SIM case is returned.
            if (times < 40) {
                if (NetworkUtil.hasNetwork(this)) {
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_auto");
                    onekey.start(true);
                } else {
                    // Without a network it finishes with no result set, so the caller sees a
                    // cancellation.
                    finish();
                }
            } else {
                Intent intent1 = new Intent();
                intent1.removeExtra(AccountManager.KEY_AUTHTOKEN);
                intent1.putExtra("errorCode", "USS-999");
                intent1.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.lenovo.lsf.account");
                setAccountAuthenticatorResult(intent1.getExtras());
                setResult(RESULT_CANCELED, intent1);
                finish();
            }
        } else {
            onekey.start(false);
        }
    }

    private void initViews() {
        topUI = (RelativeLayout) findViewById(ResourceProxy.getIdentifier(this,
                "id", "keylogin_toast_ui"));
        topName = (TextView) findViewById(ResourceProxy.getIdentifier(this,
                "id", "keylogin_name"));
        accountManager = (Button) findViewById(ResourceProxy.getIdentifier(
                this, "id", "account_manager"));
        // The first tick fires immediately and later ones every 980 ms, so the banner text appears
        // as soon as the views exist.
        timer.schedule(moveTask, 0, 980);

        accountManager.setOnClickListener(this);
    }

    /**
     * Posts a notification whose text is the "notification_msg" string followed by the given
     * value; tapping it opens AccountInfoActivity with mUsername as "account".
     */
    private void showNotification(String oneKeyPsw) {
        NotificationManager mNM = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notifi = new Notification(
                ResourceProxy.getIdentifier(this, "drawable", "lenovo_account_icon"),
                getString(ResourceProxy.getIdentifier(this, "string",
                        "notification_msg"))
                        + oneKeyPsw, System.currentTimeMillis());

        Intent notiIntent = new Intent(OnekeyLoginActivity.this,
                AccountInfoActivity.class);
        notiIntent.putExtra("account", mUsername);
        notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The same number serves as both the PendingIntent request code and the notification id,
        // so a later call replaces the earlier notification. FLAG_ONE_SHOT lets the PendingIntent
        // fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(
                OnekeyLoginActivity.this, 12345678, notiIntent,
                PendingIntent.FLAG_ONE_SHOT);
        notifi.setLatestEventInfo(this, getString(ResourceProxy.getIdentifier(
                this, "string", "lenovouser_app_name")),
                getString(ResourceProxy.getIdentifier(this, "string",
                        "notification_msg"))
                        + oneKeyPsw, contentIntent);
        // Assigns the flags instead of OR-ing them in, leaving auto-cancel as the only flag set.
        notifi.flags = Notification.FLAG_AUTO_CANCEL;
        mNM.notify(12345678, notifi);
        LogUtil.i(TAG, "Notification:::MSG:::");

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // onekey is still null when onCreate returned early, hence the check.
        if (onekey != null) {
            onekey.stop();
        }
        timer.cancel();
        LogUtil.d(TAG, "HHHHHHHHHHHH onDestroy");
        super.onDestroy();
    }

    private void finishLogin(boolean result, String username, String data) {
        LogUtil.i(TAG, "username in finishLogin:" + username);
        final Intent intent = new Intent();
        // Uses the name of an existing account on the device when one matches; otherwise it falls
        // back to the username reported by Onekey.
        Account account = UserAuthHelper.getAccountByName(this, username);
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account != null ? account.name:username);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.lenovo.lsf.account");
        // The token passed in as data is returned as the auth token.
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, data);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        recordFristQuickLogin(OnekeyLoginActivity.this);
        finish();

    }

    private void recordFristQuickLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences("frist_flag",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("frist_quick_login", true);
        // commit writes synchronously on the calling thread, here the main thread.
        edit.commit();
    }

    /**
     * Created in onCreate on the main thread, so it handles Onekey's result codes there. Codes
     * 2000, 2001, 2003 and 2006 end the activity; 2002 posts a notification; 2005 and 2007 only
     * record analytics.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000:
                    // For 2000, msg.obj must be an Onekey.Result, whose st becomes the auth token.
                    Onekey.Result rt = (Onekey.Result) msg.obj;
                    finishLogin(true, rt.username, rt.st);
                    break;
                case 2001:
                    finish();
                    break;
                case 2002:
                    // For 2002, msg.obj must be a String, which is appended to the notification
                    // text.
                    String pwd = (String) msg.obj;
                    showNotification(pwd);
                    break;
                case 2003:
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_query_sms_timeout_auto");
                    finish();
                    break;
                case 2005:
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_auto_r_s");
                    break;
                case 2006:
                    // For 2006, msg.obj must be a String, which is sent as the analytics value
                    // before closing.
                    String errorMsg1 = (String) msg.obj;
                    AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_auto_r_f", errorMsg1);
                    finish();
                    break;
                case 2007:
                    AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_onekey_auto_r_s");
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceProxy.getIdentifier(this, "id",
                "account_manager")) {
            Intent intent = new Intent();
            intent.setClass(mContext, PsUserSettingActivity.class);
            intent.putExtra("appName", appName);
            intent.putExtra("rid", rid);
            mContext.startActivity(intent);
        }
    }

    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 30 dp at density 2.75 gives 82.5 + 0.5 = 83 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private class MoveTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's thread, so it only posts a message and leaves the TextView to
            // the main thread.
            dotHandler.sendEmptyMessage(0);
            seconds++;
            if (seconds < 5 && timeCountdown == 0) {
                timeCountdown = 5;
            } else if (seconds < 15 && timeCountdown == 0) {
                timeCountdown = 5;
            } else if (seconds < 40 && timeCountdown == 0) {
                timeCountdown = 10;
            }

        }

    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity alive; once
     * it has been collected, messages are dropped.
     */
    private static class HandlerExtension extends Handler {
        private final WeakReference<OnekeyLoginActivity> mActivity;

        HandlerExtension(OnekeyLoginActivity activity) {
            mActivity = new WeakReference<OnekeyLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OnekeyLoginActivity activity = mActivity.get();
            if (activity != null) {
                activity.processMessage();
            }
        }
    }

    /**
     * Chooses the status string from the tick count and cycles the dot suffix. Counts up to 5 show
     * the first string, 6 to 10 the second, and anything later the third. For example, seconds 7
     * with i 4 shows the second string followed by "..".
     */
    private void processMessage() {
        // 根据已过秒数选择提示文字，并循环追加省略点
        if (seconds <= 5) {
            info = infos[0] + dors[i++ % 3];
        } else if (seconds <= 10) {
            info = infos[1] + dors[i++ % 3];
        } else {
            info = infos[2] + dors[i++ % 3];
        }
        topName.setText(info);
    }
}
