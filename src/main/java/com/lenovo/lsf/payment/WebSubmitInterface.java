/*
 * Abstract base for an object whose public methods give a WebView page device details,
 * installed-package data and update-check handling. Page requests become Handler messages posted
 * to mHandler, so the work they trigger runs wherever that handler lives. checkVersion stores its
 * parsed result in static fields, which outlive this instance and are shared by all instances.
 */
package com.lenovo.lsf.payment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.webkit.WebView;

import com.lenovo.lsf.payment.model.PayString;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebSubmitInterface implements PayString {
	Handler mHandler, unionPayHandler;
	Activity mContext;
	String TAG = "PAY_SDK";
	WebView mWebView;
	String paytype;
	/**
	 * Static, so each checkVersion call overwrites the values for every instance.
	 */
	public static String mUpdateUrl   = null;
	public static String mNeedUpdate  = null;
	public static String mCallbackMethod = null;
	public static String mUpdateMsg = null;
	
	public WebSubmitInterface(Handler mHandler, Activity mContext, WebView mWebView, String type, Handler unionPayHandler) {
		this.mHandler = mHandler;
		this.mContext = mContext;
		this.mWebView = mWebView;
		paytype	= type;
		this.unionPayHandler = unionPayHandler;
	}
	
	/**
	 * Show tips text through the handler.
	 * @param msg text to show
	 * @param duration display duration passed to the handler
	 */
	public void showToast(String msg, int duration) {
		Log.i(TAG, "SubmitInterface.showToast()");
		Log.i(TAG, "message = " + msg);
		Log.i(TAG, "duration = " + duration);
		// Sent as what -1, with arg1 set to the duration and obj set to the text.
		mHandler.obtainMessage(-1, duration, 0, msg).sendToTarget();
	};
	
	/**
	 * Asks the handler to refresh the cookie information.
	 */
	public void freshCookie() {
		mHandler.obtainMessage(16).sendToTarget();
	}
	
	/**
	 * Returns the version name of the given package, or null if it cannot be read.
	 * 
	 * @param packageType: not used
	 * @param packageName: the package whose version name is wanted
	 */
	public String getPaymentVersionName(String packageType, String packageName) {
		// The successful path returns inside try, so the final return is reached only after an
		// exception and then yields null.
		String mVersionName = null;
		try {
			PackageManager manager = this.mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(packageName,0);
			mVersionName = info.versionName;
			return info.versionName;
		} catch (Exception e){	
			Log.e(TAG, "", e);
		}
		return mVersionName;
	}

	/**
	 * Remembers the given package name and returns its version code, or 0 if it cannot be read.
	 * 
	 * @param packageType: not used
	 * @param packageName: the package whose version code is wanted
	 */
	public int getPaymentVersionCode(String packageType, String packageName){
		int mVersionCode = 0;
		try {
			// Set before the lookup, so the name is recorded even when the package is missing and
			// 0 is returned.
			ApkInstallReceiver.mPackageName = packageName;
			PackageManager manager = this.mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(packageName,0);
			mVersionCode = info.versionCode;
		} catch (Exception e) {
		}
		return mVersionCode;
	}

	/**
	 * For example, {"need_update":"N","update_url":"u","update_msg":"m"} posts message 22. If a
	 * key is missing, getString throws JSONException, no message is sent, and the static fields
	 * parsed before that key keep their new values.
	 */
	public void checkVersion(final String checkUpdateResult, final String callbackJSMethod) {
		try {
			Log.i(TAG, "checkUpdateResult:" + checkUpdateResult);
			JSONObject jsonObject = new JSONObject(checkUpdateResult);
			mNeedUpdate=jsonObject.getString("need_update").toString();
			mUpdateUrl=jsonObject.getString("update_url");
			mUpdateMsg=jsonObject.getString("update_msg");
			// Stored only after all three keys have parsed.
			mCallbackMethod = callbackJSMethod;
			// "Y": update needed, "S": silent update, otherwise no update
			if ("Y".equals(mNeedUpdate)) {
				if (mUpdateMsg!=null) {
					mHandler.obtainMessage(1, 10, 0).sendToTarget();
				}
			} else if ("S".equals(mNeedUpdate)) {
				if (mUpdateMsg!=null) {
					mHandler.obtainMessage(1, 13, 0).sendToTarget();
				}
			} else {
				mHandler.obtainMessage(22).sendToTarget(); 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * These getters pass straight through to PsDeviceInfo with the hosting Activity.
	 */
	public String getDeviceidType() {
		return PsDeviceInfo.getDeviceidType(this.mContext);
	}
	
	public String getDeviceId() {
		return PsDeviceInfo.getDeviceId(this.mContext);
	}
	
	public String getSubscriberId() {
		return PsDeviceInfo.getSubscriberId(this.mContext);
	}

	public String getDeviceModel() {
		return PsDeviceInfo.getDeviceModel(this.mContext);
	}

	public String getLanguage() {
		return PsDeviceInfo.getLanguage(this.mContext);
	}
	
	public String getDeviceCategory() {
		return PsDeviceInfo.getDeviceCategory(this.mContext);
	}
	
    public String getDeviceFamily()
    {
        return PsDeviceInfo.getDeviceFamily(this.mContext);
    }
	
    public String getLeosVersion()
    {
        return PsDeviceInfo.getLeosVersion(this.mContext);
    }

	/**
	 * Returns PsDeviceInfo's Leos API level value.
	 */
	public String getDeviceOS() {
	    return PsDeviceInfo.getLeosApiLevel(this.mContext);
	}

	/**
	 * Installed package names joined by commas with no trailing comma: ["a","b"] gives "a,b", and
	 * an empty list gives "".
	 */
	public String getPackageList() {
		StringBuffer packageList = new StringBuffer();
		List<PackageInfo> pkgList = this.mContext.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pkgInfo = pkgList.get(i);
			if (i > 0) {
				packageList.append(",");
			}
			packageList.append(pkgInfo.packageName);
		}
		return packageList.toString();
	}
}
