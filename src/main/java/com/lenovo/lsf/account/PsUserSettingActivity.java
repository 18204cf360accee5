/*
 * Acts as a pass-through screen that works out which account and calling app it was started for,
 * then on resume opens either the account info screen or the login screen and finishes itself.
 * onCreate fills the instance fields from intent extras. For the name, it falls back through
 * cached account data and a single-user lookup. It derives the package name and signing key from
 * the source extra when the caller gave neither. onResume only reads those fields, so it depends
 * on onCreate having filled them, and a null account name is what selects the login path.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class PsUserSettingActivity extends Activity {

    private static final String TAG = "PsUserSettingActivity";
    private String rid = null;
    private String mAccountname = null;
    private Account account = null;
    private String mCallAppname = null;
    private String mPackageName = null;
    private String mAppSign = null;
    private String source = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsDataHelper.initAnalyticsTracker(this);

        Intent intent = getIntent();
        // The account extra may be a plain string. If it is not, getStringExtra yields null and
        // the same key is tried again as a parcelable Account.
        mAccountname = intent.getStringExtra("account");
        if (mAccountname == null) {
            account = intent.getParcelableExtra("account");
            if (account != null) {
                mAccountname = DataCache.getInstance().getValue(this, "LenovoUser", "UserName",
                        account);
            }

            // If both forms of the extra gave no name, ask the single-user auth class that matches
            // how the call arrived: SSO when Utility.isCalledByAPK says so, normal otherwise.
            if (mAccountname == null) {
                if (Utility.isCalledByAPK(this)) {
                    mAccountname = SSOSingleUserAuth.getUserName(this);
                } else {
                    mAccountname = NormalSingleUserAuth.getUserName(this);
                }
            }
        }

        mCallAppname = intent.getStringExtra("appName");
        mPackageName = intent.getStringExtra("appPackageName");
        mAppSign = intent.getStringExtra("appSign");

        source = intent.getStringExtra("source");

        if (!TextUtils.isEmpty(source)) {
            DeviceInfoUtil.setSource(source);

            // Caller identity is derived from source only when the caller supplied neither a
            // package nor a signature. A source like "android:com.example.app-1.0" splits on '-'
            // into two parts, and cutting the "android:" prefix off the first part leaves
            // com.example.app.
            if ((mPackageName == null) && (mAppSign == null)) {
                String[] temp = source.split("-");
                if (temp != null && temp.length >= 2) {
                    mPackageName = temp[0].substring("android:".length());
                    // getPublickey reads mPackageName, so the package must be assigned on the line
                    // above before this call.
                    mAppSign = getPublickey();
                }
            }
        }

        rid = intent.getStringExtra("rid");

        LogUtil.d(TAG, "mCallAppname = " + mCallAppname);
        LogUtil.d(TAG, "mPackageName = " + mPackageName);
        LogUtil.d(TAG, "mAppSign = " + mAppSign);
        LogUtil.d(TAG, "source = " + source);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A known account gets only rid and the name. The caller package, signature and app name
        // travel only on the login path. finish() in both branches keeps this activity off the
        // back stack.
        if (mAccountname != null) {
            Intent intent = new Intent(this, AccountInfoActivity.class);
            intent.putExtra("rid", rid);
            intent.putExtra("current_account", mAccountname);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, PsLoginActivity.class);
            intent.putExtra("rid", rid);
            intent.putExtra("appPackageName", mPackageName);
            intent.putExtra("appSign", mAppSign);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("CallPackageName", mCallAppname);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns the key that Utility.getPublicKey derives from the first signing certificate of
     * mPackageName. It returns null when the package is not installed or any step throws, because
     * the catch swallows every exception.
     */
    private String getPublickey() {
        String publicKey = null;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(mPackageName, PackageManager.GET_SIGNATURES);
            publicKey = Utility.getPublicKey(pi.signatures[0].toByteArray());
        } catch (Exception e) {
        }

        return publicKey;
    }

}
