/*
 * Exposes static entry points for a payment flow. init hands setup to PayProxy, and getAcid reads
 * an identifier embedded in the app's own installed APK. startPay and startCharge check their
 * arguments, record the pay mode, the order string and the result callback in static state, then
 * open PayManagerActivity with the order string as the "input_param" extra. The two start methods
 * differ only in the mode value they write.
 */
package com.lenovo.mpay.ifmgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iapppay.apk.AcidReader;
import com.lenovo.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.lenovo.pay.mobile.iapppaysecservice.utils.PayConfig;
import com.lenovo.plat.PayProxy;
import com.lenovo.sdk.SdkLog;

import java.io.File;

public class SDKApi {
    // 竖屏
    public static final int PORTRAIT = 1;
    // 横屏
    public static final int LANDSCAPE = 0;
    public static final int PAY_SUCCESS=1001;
    public static final int PAY_FAIL=1002;
    public static final int PAY_CANCEL=1003;
    public static final int PAY_HANDLING=1004;

    private static final String ACID_DEFAULT = "";
    private static final String TAG = SdkLog.class.getSimpleName();
    /**
     * Both overloads log at error level under the same tag with a fixed prefix; the two-argument
     * form writes only msg.
     */
    public static void e2cp(String msg) { Log.e("baidupay", "+++++++" + msg); }
    public static void e2cp(String msg, String prefix) {
        Log.e("baidupay", "+++++++" + msg);
    }
    /**
     * Static, so each startPay or startCharge call overwrites the order string and callback left
     * by an earlier one.
     */
    public static String mParamUrl;
    public static IPayResultCallback m_iAppCallbackListener = null; // 消费回调

	// for acid
    public static String getAcid(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        PackageInfo info;
        // If the package lookup throws, the default is returned at once and no APK read is tried.
        try {
            info = pm.getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            return ACID_DEFAULT;
        }
        String acid = ACID_DEFAULT;
        if (!TextUtils.isEmpty(pkgName)) {
            // Reads the acid from the APK file at sourceDir; any exception is logged and leaves
            // the default in place.
            try {
                LogUtil.debug("sourceDir: " + info.applicationInfo.sourceDir);
                acid = AcidReader.readAcid(new File(info.applicationInfo.sourceDir));
            } catch (Exception e) {
                LogUtil.debug(e.toString());
            }
        }

        LogUtil.debug("读取apk中的acid：" + acid);
        // An empty value from the reader is also replaced by the default, so callers get the same
        // value for a missing acid and a failed read.
        if(TextUtils.isEmpty(acid)) {
            acid = ACID_DEFAULT;
        }

        return acid;
    }

    public static void init(Activity thirdContext, int orientation,String appId) {
        PayProxy.init(thirdContext, orientation,appId);
    }


    public static void startCharge(Activity thirdContext, String paramUrl, IPayResultCallback listener) {
        // The mode is written before the checks, so it changes even when the call returns early.
        PayConfig.payMode = 10002;
        // The listener check comes first and only logs, with no toast; a null paramUrl also shows
        // a toast. An empty paramUrl passes both checks.
        if (listener == null) {
            e2cp("startCharge 回调地址不能为空");
            return;
        }
        if(paramUrl == null){
            e2cp("startCharge paramUrl 参数不能为空");
            Toast.makeText(thirdContext, "订单支付金额有误，请检查金额", Toast.LENGTH_SHORT).show();
            return;
        }
        SDKApi.mParamUrl = paramUrl;
        m_iAppCallbackListener = listener;

        Intent intent = new Intent(thirdContext, PayManagerActivity.class);
        intent.putExtra("input_param", paramUrl);
        thirdContext.startActivity(intent);
    }

    public static void startPay(Activity thirdContext, String paramUrl, IPayResultCallback listener) {
        // Same flow as startCharge, differing only in the payMode value.
        PayConfig.payMode = 10001;
        if (listener == null) {
            e2cp("startPay 回调地址不能为空");
            return;
        }
        if(paramUrl == null){
            e2cp("startPay paramUrl 参数不能为空");
            Toast.makeText(thirdContext, "订单支付金额有误，请检查金额", Toast.LENGTH_SHORT).show();
            return;
        }

        SDKApi.mParamUrl = paramUrl;
        m_iAppCallbackListener = listener;

        Intent intent = new Intent(thirdContext, PayManagerActivity.class);
        intent.putExtra("input_param", paramUrl);
        thirdContext.startActivity(intent);
    }
}
