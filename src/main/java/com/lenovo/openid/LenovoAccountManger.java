/*
 * Runs a login flow against LenovoIDApi and reports the result to one of two callbacks, chosen by
 * isFromAppLogin. longinFast and longinFromeApp set the mode flag, context and callback, then call
 * login, which shows a progress dialog and requests a token. A success is posted to myHandler,
 * which passes it on to getTokenByQuickLogin. That step posts a User with the token, or a failure
 * string, back to myHandler, and an empty result in either branch starts login again. The
 * singleton shares its flag, context and callbacks across calls, so a new login replaces those of
 * an earlier one.
 */
package com.lenovo.openid;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.mpay.ifmgr.IAccountCallback;
import com.lenovo.mpay.ifmgr.ILoginCallback;

public class LenovoAccountManger {

    // 监听_新账户注册
    public static final String NEXT_BOOT_REGISTED_TIME = "com.lenovo.lsf.LenovoID_next_boot_registered_time";
    public static final String BOOT_REGISTED_TIMES = "com.lenovo.lsf.LenovoID_boot_registered_times";
    public static final String BOOT_REGISTED_KEY = "LenovoID_Boot_Registered";

    private static final int MSG_LOGIN = 1;

    private static final int MSG_LOGIN_AUTO_ONEKEY = 2;

    private static final int MSG_GET_BANLANCE_RESULT = 3;

    private static final int MSG_LOGIN_CANCEL = 4;

    private static final int MSG_LOGIN_FAIL = 5;

    public IAccountCallback iCallback = null;
    public ILoginCallback iLoginCallbakc = null;

    public boolean isFromAppLogin = false;

    public Context appContext;

    private static final String RID = "iapppay.com";
    /**
     * Built in the static initializer, so myHandler is tied to the looper of whichever thread
     * first loads this class; if that thread has no looper, the Handler constructor throws.
     */
    private static final LenovoAccountManger INSTANCE = new LenovoAccountManger();

    public static LenovoAccountManger getInstance() {
        return INSTANCE;
    }

    int status;

    newHandler newHandler;

    class newHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            String st = msg.getData().getString("name");
            Toast.makeText(appContext, "ST:" + st, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the token through the getStData overload that returns it directly and posts it under
     * "name" to newHandler, which shows it in a toast. The Message is a field made once per
     * instance, and Handler refuses a Message already in use, so each instance serves one run.
     */
    class newThread implements Runnable {
        Message msg = new Message();
        Bundle b = new Bundle();
        boolean forceLogin;

        newThread(boolean forceLogin) {
            this.forceLogin = forceLogin;
        }

        @Override
        public void run() {
            String st = LenovoIDApi.getStData(appContext, RID, forceLogin);
            b.putString("name", st);
            msg.setData(b);
            newHandler.sendMessage(msg);
        }
    }

    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped when the callback for the current mode is null, so a result
            // arriving before longinFast or longinFromeApp has set that callback is lost.
            if (null == iCallback && isFromAppLogin) {
                return;
            }

            if (null == iLoginCallbakc && !isFromAppLogin) {
                return;
            }

            if (msg.what == MSG_LOGIN) {
                if (null != iCallback && isFromAppLogin) {
                    iCallback.loginResult((User) msg.obj);
                } else if (null != iLoginCallbakc && !isFromAppLogin) {
                    iLoginCallbakc.loginResult((User) msg.obj);
                }
            } else if (msg.what == MSG_LOGIN_AUTO_ONEKEY) {
                // Passes isBlock true and a zero time-out; time is boxed into the Long parameter.
                long time = 0;
                getTokenByQuickLogin(appContext, (String) msg.obj, true, true,
                        time);
            } else if (msg.what == MSG_GET_BANLANCE_RESULT) {
                // Treats the message object as the username for a fresh login.
                login(appContext, (String) msg.obj, false, true, null);
            } else if (msg.what == MSG_LOGIN_CANCEL) {
                // Cancel and failure both reach loginResultFail; the string passed is whatever the
                // ID API returned, which may be null or "cancel".
                if (null != iCallback && isFromAppLogin) {
                    iCallback.loginResultFail((String) msg.obj);
                } else if (null != iLoginCallbakc && !isFromAppLogin) {
                    iLoginCallbakc.loginResultFail((String) msg.obj);
                }

            } else if (msg.what == MSG_LOGIN_FAIL) {
                if (null != iCallback && isFromAppLogin) {
                    iCallback.loginResultFail((String) msg.obj);
                } else if (null != iLoginCallbakc && !isFromAppLogin) {
                    iLoginCallbakc.loginResultFail((String) msg.obj);
                }
            }

        }
    };

    private void getTokenByQuickLogin(final Context activity, String st,
                                      boolean isBlock, boolean needDialog, Long delayed) {
        // isBlock is stored as the one-key flag and delayed as its time-out; delayed is unboxed
        // here, so a null Long would throw.
        Bundle extra = new Bundle();
        extra.putBoolean("auto_onekey_login", isBlock);
        extra.putLong("auto_onekey_login_time_out", delayed);

        LenovoIDApi.getStDataByQuickLogin(activity, RID,
                new LenovoIDApi.OnAuthenListener() {

                    @Override
                    public void onFinished(boolean success, String result) {
                        User user;

                        // Success with a token posts MSG_LOGIN carrying a User. Failure with a
                        // message posts MSG_LOGIN_FAIL. An empty result, whether successful or
                        // not, falls back to a full login with no username.
                        if (success) {
                            if (TextUtils.isEmpty(result)) {
                                login(activity, null, false, true, null);
                            } else {
                                user = new User();
                                user.setToken(result);
                                user.setRid(RID);
                                user.setLoginResult(true);
                                Message msg = new Message();
                                msg.what = MSG_LOGIN;
                                msg.obj = user;
                                myHandler.sendMessage(msg);
                            }
                        } else {
                            if (TextUtils.isEmpty(result)) {
                                login(activity, null, false, true, null);
                            } else {
                                Message msg = new Message();
                                msg.what = MSG_LOGIN_FAIL;
                                msg.obj = result;
                                myHandler.sendMessage(msg);

                            }
                        }
                    }
                }, false, extra);
    }


    final void login(final Context activity, String username,
                      boolean isBlock, boolean needDialog, Long delayed) {
        Bundle extra = new Bundle();
        final ProgressDialog dialog = new ProgressDialog(activity);
        extra.putString("username", username);
        dialog.setMessage("正在登录,请稍后......");
        // 设置是否可以通过点击Back键取消
        dialog.setCancelable(false);
        // 设置在点击Dialog外是否取消Dialog进度条
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        LenovoIDApi.getStData(activity, RID, new LenovoIDApi.OnAuthenListener() {
            @Override
            public void onFinished(boolean success, String result) {
                // Closed first on every outcome, so the dialog never outlives the request.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A success is posted to myHandler rather than handled here, so the quick-login
                // step runs on the handler's thread.
                if (success) {
                    Message msg = new Message();
                    msg.what = MSG_LOGIN_AUTO_ONEKEY;
                    msg.obj = result;
                    myHandler.sendMessage(msg);
                } else {
                    // The condition reduces to a non-null result other than "cancel". For example,
                    // "network error" is toasted, while null or "cancel" is not. The cancel
                    // message is posted in all three cases.
                    if ((result == null || !result
                            .equals("cancel")) && result != null) {
                        Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                    }

                    Message msg = new Message();
                    msg.what = MSG_LOGIN_CANCEL;
                    msg.obj = result;
                    myHandler.sendMessage(msg);
                }
            }
        }, true, extra);
    }

    /**
     * 该方法极速登录接口
     *
     * @param context APP显示UI布局的容器
     */
    public void longinFast(final Context context, boolean isCheckIfLenovoIdLogin,
                           ILoginCallback mILoginCallbakc) {
        // The mode flag, context and callback must be set before login, because the handler reads
        // them when results arrive.
        isFromAppLogin = false;
        this.appContext = context;
        iLoginCallbakc = mILoginCallbakc;

        Long delayed = 90l;
        login(context, null, true, isCheckIfLenovoIdLogin, delayed);
    }

    /**
     * 该方法从APP集成界面获取footerToken用于支付
     *
     * @param context  APP显示UI布局的容器
     * @param callback APP布局对应的接口
     */

    public void longinFromeApp(final Context context, boolean isCheckIfLenovoIdLogin, IAccountCallback callback) {
        // Selects the iCallback branch of myHandler; set before login for the same reason as in
        // longinFast.
        isFromAppLogin = true;
        this.appContext = context;
        iCallback = callback;

        Long delayed = 90l;
        login(context, null, false, isCheckIfLenovoIdLogin, delayed);
    }


    /**
     * 该方法进入联想账号用户管理界面用于用户账号信息查看和切换账号
     */
    public void userManger(Context activity) {

        // Only replaces the shared context; the mode flag and callbacks from an earlier login stay
        // as they were.
        this.appContext = activity;
        LenovoIDApi.showAccountPage(this.appContext, RID);
    }
}
