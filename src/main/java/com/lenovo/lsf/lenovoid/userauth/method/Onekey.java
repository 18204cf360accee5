/*
 * Logs a user in either by a one-key SMS flow or by a plain username and password, working on an
 * AsyncTask worker thread and reporting each stage to the caller's Handler as a message whose what
 * is one of the ONEKEY_ codes. start builds a timeout timer and runs OnekeyTask. In one-key mode
 * the task fetches registration data, sends an SMS, then polls the server once a second until a
 * status arrives, the timer sets isTimeout, or stop sets isStop. On success it goes through
 * startLogin into startLoginProcess, which the plain mode calls directly. Most reports are dropped
 * once stop has set isStop.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;
import com.lenovo.lsf.lenovoid.utility.Utility;

@SuppressWarnings("deprecation")
public class Onekey extends UserAuthMethod {

    /**
     * Handler message codes. ONEKEY_SUCCESS carries a Result, ONEKEY_LOGIN_SUCCESS carries the
     * username, ONEKEY_REG carries nothing, and the rest carry a String with detail or an error
     * reply.
     */
    public static final int ONEKEY_SUCCESS = 2000;
    public static final int ONEKEY_FAILED = 2001;
    public static final int ONEKEY_SHOWNOTIFICATION = 2002;
    public static final int ONEKEY_TIMEOUT = 2003;
    public static final int ONEKEY_LOGIN = 2004;
    public static final int ONEKEY_LOGIN_SUCCESS = 2005;
    public static final int ONEKEY_LOGIN_FAILED = 2006;
    public static final int ONEKEY_REG = 2007;

    public static final String AUTO = "auto";
    public static final String NATIVE = "native";
    public static final String ONEKEY = "onekey";
    private static final String TAG = "Onekey";
    private static final String LENOVO_PHONE_NUMBER_TAG = "lenovo_phone_number_tag";

    /**
     * Most fields below are written by one flow and read by the worker thread and the helper
     * methods.
     */
    private Context mContext;
    private String mUserName;
    private String mPassword;
    private String mRealmID;
    private Handler mHandler;
    private String mAppPackageName;
    private String mAppSign;
    private long mTimeLimit;
    private SmsOneKeyInfo oneKeyInfo;
    /**
     * Volatile because the timer callback sets it while the worker's polling loop reads it.
     */
    private volatile boolean isTimeout;
    private SmsReceiver receiver;
    private String oneKeyPsw;

    /**
     * Payload of ONEKEY_SUCCESS; st is null when no realm ID was supplied.
     */
    public class Result {
        public String st;
        public String username;
    }

    private OnekeyTask task;
    private boolean isOnekey;
    private long oneKeyTime;
    private CountDownTimer cdTimer;
    private String type;
    /**
     * Volatile because stop runs on the caller's thread while the worker and sendMessage read it.
     */
    private volatile boolean isStop;

    public Onekey(Context context, Handler handler, String username,
            String password, long timelimit, String realmid, String type, String packageName, String appSign) {
        this.type = type;
        mContext = context;
        mHandler = handler;
        mUserName = username;
        mPassword = password;
        mRealmID = realmid;
        mAppPackageName = packageName;
        mAppSign = appSign;
        // For example, a timelimit of 60 becomes 60000 ms below.
        mTimeLimit = timelimit;
        // timelimit is given in seconds; convert it to milliseconds.
        mTimeLimit = mTimeLimit * 1000;
        LogUtil.d(TAG, "[apk onekey background] limitTime:" + timelimit);
    }

    public void start(boolean onekey) {
        // The tick interval equals the whole limit, so onTick does no useful work and only
        // onFinish matters. The timer is created here but started only by the one-key path.
        cdTimer = new CountDownTimer(mTimeLimit, mTimeLimit) {

            @Override

            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                isTimeout = true;
            }

        };
        // Cleared so that an earlier stop does not keep silencing messages for this new run.
        isStop = false;
        isOnekey = onekey;
        task = new OnekeyTask();
        task.execute();

    }

    /**
     * isStop is set only when a task exists. The receiver is unregistered either way. The
     * ONEKEY_LOGIN_SUCCESS and ONEKEY_REG senders do not check isStop.
     */
    public void stop() {
        if (task != null) {
            isStop = true;
            // cancel(true) interrupts the worker, so a sleep in the polling loop throws and ends
            // in the catch block, whose message isStop then suppresses.
            task.cancel(true);
            task = null;
            LogUtil.d(TAG, "user canceld");
        }
        unRegistSMSReceiver();
    }

    class OnekeyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Start of the whole run, used later for the total "onekey_suss_time" figure.
            oneKeyTime = System.currentTimeMillis();
            if (isOnekey) {
                getOnkeyPre();
                startOneKeyRegisterProgress();
            } else {
                startLoginProcess(true, false, mUserName, mPassword);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }

        private void getOnkeyPre() {
            long onekeyPreTimeTemp = System.currentTimeMillis();
            // Stores the result in oneKeyInfo, which the register step, startLogin and the SMS
            // retry all read.
            oneKeyInfo = LenovoIdServerApi
                    .getOneKeyRegisterDataNew(mContext.getApplicationContext());
            long onkeyPreTimeTakes = System.currentTimeMillis() - onekeyPreTimeTemp;

            LogUtil.d(TAG, "step1#time:" + onkeyPreTimeTakes);
            // Durations go to analytics in whole seconds, truncated: 2500 ms is reported as 2.
            AnalyticsDataHelper.trackEvent("lenovoid_login",
                    "clk_login_onekey_pre_reg_time",
                    "clk_login_onekey_pre_reg_time",(int) (onkeyPreTimeTakes / 1000),
                    new ParamMap());
        }
        
        private void startOneKeyRegisterProgress() {
            oneKeyPsw = null;
            // The daily one-key counter is raised only for the "auto" and "native" types. It is
            // read and then written back as count plus one.
            if (AUTO.equals(type) || NATIVE.equals(type)) {
                int t = Utility.getOnkeyLoginTimes(mContext);
                Settings.System.putInt(mContext.getContentResolver(),
                        Utility.getOneKeyLoginTimesKeyInOneDay(), ++t);
            }

            try {
                // Started before the null and validity checks, so it also runs on the
                // early-failure paths.
                cdTimer.start();
                LogUtil.d(TAG, " startOneKeyRegisterProgress: oneKeyInfo == " + oneKeyInfo);
                if(oneKeyInfo == null){
                    sendMessage(ONEKEY_LOGIN_FAILED,"conditon one:error connect server");
                }else if (oneKeyInfo.isValid()) {
                    long onekeyRegTimeTemp = System.currentTimeMillis();
                    // Registered before the SMS is sent so that the send-result broadcast is not
                    // missed.
                    registSMSReceiver();                    
                    SMSUtility.sendMessage(mContext, oneKeyInfo);
                    isTimeout = false;
                    // Each pass waits a second and then polls with the query message. The loop
                    // ends on timeout, on stop, on an error reply or on a final status.
                    while (!isTimeout && !isStop) {
                        Thread.sleep(1000);
                        String data = LenovoIdServerApi
                                .getOneKeyRegisterResultNew(mContext.getApplicationContext(),
                                        oneKeyInfo.getQueryMessage());
                        // Replies starting with "USS-0" are errors. Only "USS-0-1" keeps polling;
                        // any other error ends the run with a failure.
                        if (data.startsWith("USS-0")) {
                            LogUtil.i(TAG, "getOneKeyRegisterResultNew failed : " + data);
                            if("USS-0-1".equals(data)){
                                // retry on the next poll
                                continue;
                            }else{
                                sendMessage(ONEKEY_LOGIN_FAILED, "conditon three:polling data is errorCode "
                                        + data);
                                break;
                            }
                            
                        }else{
                            //Return successfully
                            String[] params = data.split(":");
                            if (params != null && params.length >= 4) {
                                int status = Integer.valueOf(params[2]);
                                switch (status) {
                                    case -1:
                                        LogUtil.d(TAG, "retry 1s later");
                                        // This break leaves only the switch, so status -1 polls
                                        // again. The same holds for unknown statuses in default.
                                        break;
                                    case -2:
                                        long onekeyRegTimeTakes_fail = System.currentTimeMillis()
                                                - onekeyRegTimeTemp;
                                        LogUtil.d(TAG, "step2#time#fail:"+onekeyRegTimeTakes_fail);
                                        AnalyticsDataHelper.trackEvent("lenovoid_login",
                                                "clk_login_onekey_sms_time",
                                                "clk_login_onekey_sms_time_fail", (int) (onekeyRegTimeTakes_fail / 1000),
                                                new ParamMap());
                                        LogUtil.d(TAG, "register progress at server failed");
                                        sendMessage(ONEKEY_LOGIN_FAILED,
                                        "conditon five:server return -2 and pre register progress at server failed");
                                        return;
                                    case 0:
                                        // Saved so that startLoginProcess can post
                                        // ONEKEY_SHOWNOTIFICATION with it once the login succeeds.
                                        oneKeyPsw = params[1];
    
                                        long onekeyRegTimeTakes1 = System.currentTimeMillis()
                                                - onekeyRegTimeTemp;
                                        LogUtil.d(TAG, "step2#time#success:"+onekeyRegTimeTakes1);
                                        AnalyticsDataHelper.trackEvent("lenovoid_login",
                                                "clk_login_onekey_sms_time",
                                                "clk_login_onekey_sms_reg_time_suss", (int) (onekeyRegTimeTakes1 / 1000),
                                                new ParamMap());
    
                                        // Posts ONEKEY_REG before logging in; unlike statuses 1
                                        // and 2, this path also leads to the notification.
                                        sendMessage();
                                        startLogin(params);
                                        return;
                                    case 1:
                                    case 2:
                                        long onekeyRegTimeTakes = System.currentTimeMillis()
                                                - onekeyRegTimeTemp;
                                        LogUtil.d(TAG, "step2#time#success:"+onekeyRegTimeTakes);
                                        AnalyticsDataHelper.trackEvent("lenovoid_login",
                                                "clk_login_onekey_sms_time",
                                                "clk_login_onekey_sms_time_suss", (int) (onekeyRegTimeTakes / 1000),
                                                new ParamMap());
                                        startLogin(params);
                                        return;
                                    default:
                                        LogUtil.d(TAG, "getOneKeyRegisterResult="
                                                + data);
                                        break;
                                }
                            } else {
                                sendMessage(ONEKEY_LOGIN_FAILED,"conditon four:polling data is valid");
                                // This break leaves the polling loop itself, skipping further
                                // polls.
                                break;
                            }
                        }
                        
                    }
                    // True only if the timer finished while polling. After a stop, the message is
                    // dropped by the isStop check.
                    if (isTimeout) {
                        LogUtil.d(TAG, "getOneKeyRegisterResult time out");
                        sendMessage(ONEKEY_TIMEOUT, "time out");
                    }
                } else {
                    String errorMsg = oneKeyInfo.getErrorMessage();
                    LogUtil.d(TAG,
                            "One Key Login: get key value from server error!--"
                                    + errorMsg);
                    sendMessage(ONEKEY_LOGIN_FAILED,"conditon two:onekeyInfo valid " + errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, e.toString());
                sendMessage(ONEKEY_LOGIN_FAILED,"conditon six:polling is Exception");
            }

        }
    }

    /**
     * Turns a final poll reply into a login. The password comes from oneKeyInfo, not from the
     * reply's second field.
     */
    private void startLogin(String[] params) {
        sendMessage(ONEKEY_LOGIN,"start login");
        boolean isRegister = true;
        String username = params[0];
        String password = oneKeyInfo.getPassword();
        // A register flag of "0", in any case, means an existing account; any other value is
        // treated as a fresh registration.
        if (params[3] != null) {
            if (params[3].equalsIgnoreCase("0"))
                isRegister = false;
        }
        // Saves the username from the reply as a system setting under LENOVO_PHONE_NUMBER_TAG.
        Settings.System.putString(mContext.getContentResolver(),
                LENOVO_PHONE_NUMBER_TAG, username);
        startLoginProcess(isRegister, true, username, password);
    }

    /**
     * Runs the login step and then the optional st step. It posts ONEKEY_LOGIN_SUCCESS, possibly
     * ONEKEY_SHOWNOTIFICATION, and finally ONEKEY_SUCCESS or ONEKEY_FAILED.
     */
    private void startLoginProcess(boolean isRegister, boolean isOnekey,
            String username, String password) {
        // normal login process
        // get st
        LoginResultInfo result;
        String data;
        long getTgtTime = System.currentTimeMillis();
        result = NormalSingleUserAuthHelper.loginUser(mContext, username, password, true, isOnekey, mRealmID);
        data = result.getResultData();
        // One-key failures are reported as ONEKEY_LOGIN_FAILED with a condition prefix, and plain
        // failures as ONEKEY_FAILED with the raw reply.
        if (Utility.isFailed(data)) {
            if (isOnekey)
                sendMessage(ONEKEY_LOGIN_FAILED, "conditon seven:tgt data error " + data);
            else
                sendMessage(ONEKEY_FAILED, data);
            long tgtTime = (System.currentTimeMillis() - getTgtTime);
            LogUtil.d(TAG, "step3#time#fail" + tgtTime);
            AnalyticsDataHelper.trackEvent("lenovoid_login",
                    "clk_login_onekey_gettgt_time",
                    "clk_login_onekey_gettgt_time_fail", (int) (tgtTime / 1000),
                    new ParamMap());
        } else {
            // Cancelled so that the timer cannot flag a timeout after a login has already
            // succeeded. start builds a new timer for the next run.
            if (cdTimer != null) {
                cdTimer.cancel();
                cdTimer = null;
                isTimeout = false;
            }
            long tgtTime = (System.currentTimeMillis() - getTgtTime);
            LogUtil.d(TAG, "step3#time#suss:" + tgtTime);
            AnalyticsDataHelper.trackEvent("lenovoid_login",
                    "clk_login_onekey_gettgt_time",
                    "clk_login_onekey_gettgt_time_suss", (int) (tgtTime / 1000),
                    new ParamMap());
            long onekeySussTime = (System.currentTimeMillis() - oneKeyTime);
            LogUtil.d(TAG, "step all#suss:" + onekeySussTime);
            AnalyticsDataHelper.trackEvent("lenovoid_login",
                    "onekey_suss_time",
                    "onekey_suss_time", (int) (onekeySussTime / 1000),
                    new ParamMap());

            sendMessage(username);

            // For an existing account, the password is cached against the account found by
            // username.
            if (!isRegister) {
                DataCache dc = DataCache.getInstance();
                dc.setValue(mContext, "LenovoUser", "onkey", password, UserAuthHelper
                        .getAccountByName(mContext, username));
            }
            if (oneKeyPsw != null) {
                LogUtil.d(TAG, "[apk onekey background] ONEKEY_SHOWNOTIFICATION");
                sendMessage(ONEKEY_SHOWNOTIFICATION, oneKeyPsw);
            }
            String st = null;
            if (mRealmID != null) {
                // get st data
                long getStTime = System.currentTimeMillis();
                String username_w = username;
				// The st request uses the username returned by the login result, while the cache
				// below stores the username passed in.
				st = NormalSingleUserAuthHelper.getStData(mContext, mRealmID, result.getUsername(), null,
						mAppPackageName, mAppSign);
                LogUtil.d(TAG, "[apk onekey background] ##st## received");
                if (Utility.isFailed(st)) {
                    LogUtil.d(TAG, "[apk onekey background] st USS:" + st);
                    sendMessage(ONEKEY_FAILED, st);
                } else {
                    DataCache dc = DataCache.getInstance();
                    dc.setValue(mContext, "DataCache", "UserName", username_w, null);
                    LogUtil.d(TAG, "[apk onekey background] st finishLogin");
                    sendMessage(username, st);
                }
                long getStTime_w = System.currentTimeMillis() - getStTime;
                LogUtil.d(TAG, "getStTime == " + getStTime_w);
            } else {
                LogUtil.i(TAG, "rid = null");
                DataCache dc = DataCache.getInstance();
                dc.setValue(mContext, "DataCache", "UserName", username, null);
                // With no realm ID, success is reported with a null st.
                sendMessage(username, st);
                long getTgtTime_w = System.currentTimeMillis() - getTgtTime;
                LogUtil.d(TAG, "getTgtTime == " + getTgtTime_w);
            }
        }
    }

    /**
     * Posts a code with a String payload, unless stop has been called.
     */
    private void sendMessage(int what, String message) {
        if (!isStop) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Posts ONEKEY_SUCCESS with a Result, unless stop has been called.
     */
    private void sendMessage(String username, String st) {
        if (!isStop) {
            Result rt = new Result();
            rt.st = st;
            rt.username = username;
            Message msg = mHandler.obtainMessage();
            msg.what = ONEKEY_SUCCESS;
            msg.obj = rt;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Sent even after stop, since this overload has no isStop check.
     */
    private void sendMessage(String username) {
        Message msg = mHandler.obtainMessage();
        msg.what = ONEKEY_LOGIN_SUCCESS;
        msg.obj = username;
        mHandler.sendMessage(msg);
    }

    /**
     * Posts ONEKEY_REG with no payload, also without an isStop check.
     */
    private void sendMessage() {
        Message msg = mHandler.obtainMessage();
        msg.what = ONEKEY_REG;
        mHandler.sendMessage(msg);
    }

    private void registSMSReceiver() {
        receiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter(SmsReceiver.SMS_SEND_ACTION);
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * Called from both stop and onReceive. Exceptions from unregistering are swallowed, and the
     * null check lets a second call do nothing.
     */
    private void unRegistSMSReceiver() {
        if (receiver != null) {
            try {
                mContext.unregisterReceiver(receiver);
            } catch (Exception e) {

            }
            receiver = null;
        }
    }
    
    /**
     * Watches the outcome of the one-key SMS send. On any non-success code it retries once through
     * the multi-SIM sender.
     */
    private class SmsReceiver extends BroadcastReceiver {
        private static final String SMS_SEND_ACTION = "SMS_SEND_ACTION";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            // getResultCode gives the code set by whoever sent the broadcast.
            int retCode = getResultCode();
            LogUtil.d(TAG, "send msg to SmsService retCode = " + retCode);
            if (SMS_SEND_ACTION.equals(intent.getAction())) {
                // successed:-1 sending error:1
                if (retCode != -1) {
                    LogUtil.d(TAG, "send msg to SmsService failed(error is !" + retCode + ")");
                    SMSUtility.sendMultiSimSms(mContext, oneKeyInfo);
                }
                // Unregistered after the first matching broadcast, so at most one retry ever
                // follows.
                unRegistSMSReceiver();
            }
        }
    }
}
