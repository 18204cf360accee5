/*
 * Gathers device details through PsDeviceInfo, plus the screen size when the Context is an
 * Activity, and URL-encodes them as key=value query parameters. It appends a token from
 * PaymentService.authenCB when that callback is set. getMobileInfo() builds one ampersand-joined
 * string of nine fields plus the optional display and token. getMobileInfos() builds a longer list
 * and catches each field's errors separately, so one failure drops only that entry.
 * getMobileInfo(String) joins that list with a caller's separator, and getMobileInfo(int) reads
 * SIM details from TelephonyManager. Apart from the log tag, the only instance state is the
 * Context given at construction.
 */
package com.lenovo.lsf.payment.util;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lenovo.lsf.payment.PaymentService;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GetMobileInfo {
	
	private String TAG = "PAY_SDK";
	/**
	 * Only an Activity context yields d_display; with any other Context, both builders omit that
	 * parameter.
	 */
	Context context;
	
	public GetMobileInfo(Context context){
		this.context = context;
	}
	// 获取手机设备信息，拼接为查询参数
	public String getMobileInfo() {
		// Both try blocks share this builder. If a lookup or encode in the first block throws, the
		// parameters appended so far are kept and the rest, including d_display, are skipped.
		StringBuilder sb = new StringBuilder();
		try {
			String d_display = null;
			// Screen size is written as width*height in pixels, for example 1080*1920. URLEncoder
			// leaves '*' unchanged, so the parameter reads d_display=1080*1920.
			if (context instanceof Activity) { // 屏幕尺寸
				Activity activity = (Activity) this.context;
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				d_display = dm.widthPixels + "*" + dm.heightPixels;
			}

			// When a PsDeviceInfo getter returns null, the ternary keeps that null and string
			// concatenation turns it into the text "null", giving for example lang=null. Only
			// non-null values are encoded.
			sb.append("lpg_v=4.0.0.1")
					.append("&")
					.append("lang="
							+ (PsDeviceInfo.getLanguage(context) == null ? PsDeviceInfo
									.getLanguage(context) : URLEncoder.encode(
									PsDeviceInfo.getLanguage(context), "UTF-8")))
					.append("&")
					.append("d_category="
							+ (PsDeviceInfo.getDeviceCategory(context) == null ? PsDeviceInfo
									.getDeviceCategory(context) : URLEncoder.encode(
									PsDeviceInfo.getDeviceCategory(context), "UTF-8")))
					.append("&")
					.append("d_family="
							+ (PsDeviceInfo.getDeviceFamily(context) == null ? PsDeviceInfo
									.getDeviceFamily(context) : URLEncoder.encode(
									PsDeviceInfo.getDeviceFamily(context), "UTF-8")))
					.append("&")
					.append("d_model="
							+ (PsDeviceInfo.getDeviceModel(context) == null ? PsDeviceInfo
									.getDeviceModel(context) : URLEncoder.encode(
									PsDeviceInfo.getDeviceModel(context), "UTF-8")))
					.append("&")
					.append("d_id="
							+ (PsDeviceInfo.getDeviceId(context) == null ? PsDeviceInfo
									.getDeviceId(context) : URLEncoder.encode(
									PsDeviceInfo.getDeviceId(context), "UTF-8")))
					.append("&")
					.append("d_idtype="
							+ (PsDeviceInfo.getDeviceidType(context) == null ? PsDeviceInfo
									.getDeviceidType(context) : URLEncoder.encode(
									PsDeviceInfo.getDeviceidType(context), "UTF-8")))
					.append("&")
					.append("d_imsi="
							+ (PsDeviceInfo.getSubscriberId(context) == null ? PsDeviceInfo
									.getSubscriberId(context) : URLEncoder.encode(
									PsDeviceInfo.getSubscriberId(context), "UTF-8")))
					.append("&")
					.append("d_os="
							+ (PsDeviceInfo.getLeosApiLevel(context) == null ? PsDeviceInfo
									.getLeosApiLevel(context)
									: URLEncoder.encode(PsDeviceInfo
											.getLeosApiLevel(context), "UTF-8")));

			if (d_display != null) {
				sb.append("&").append(
						"d_display=" + URLEncoder.encode(d_display, "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Stays "-1" only when getUstData throws RemoteException; in every other case the built
		// string is returned, with or without the token.
		String returnsb = "-1";
		try {
			String lpsust = null;
			if(PaymentService.authenCB != null){
				// The token comes through a remote interface, hence the RemoteException handling
				// below.
				lpsust = PaymentService.authenCB.getUstData("pay.lps.lenovo.com",false);
			}else{
				Log.i(TAG,"PaymentService.authenCB is null");
			}
			// Logs the parameters before the token is appended, so the token itself is not written
			// to the log.
			Log.i(TAG,sb.toString());
			if (lpsust != null) {
				// The token is appended last and without URL encoding.
				sb.append("&"+"lpsust="+lpsust);
			}
			returnsb = sb.toString();
		} catch (RemoteException e1) {
		}
		return returnsb;
	}
	/**
	 * 获取手机所有的信息
	 * @return
	 */
	public List<String> getMobileInfos(){
		// Each field has its own try block, so a failed lookup is logged and skipped. In
		// getMobileInfo(), by contrast, the first failure ends the whole chain.
		List<String> infos = new ArrayList<String>();
		String d_display = null;
		if (context instanceof Activity) { // 屏幕尺寸
			Activity activity = (Activity) this.context;
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			d_display = dm.widthPixels + "*" + dm.heightPixels;
		}
		
		// Added before any try block, so the list is never empty, which getMobileInfo(String)
		// depends on when it trims the trailing separator.
		infos.add("lpg_v=4.0.0.1");
		
		try {
			infos.add("lang="
					+ (PsDeviceInfo.getLanguage(context) == null ? PsDeviceInfo
							.getLanguage(context) : URLEncoder.encode(
							PsDeviceInfo.getLanguage(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		try {
			infos.add("d_category="
					+ (PsDeviceInfo.getDeviceCategory(context) == null ? PsDeviceInfo
							.getDeviceCategory(context) : URLEncoder.encode(
							PsDeviceInfo.getDeviceCategory(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		try {
			infos.add("d_family="
					+ (PsDeviceInfo.getDeviceFamily(context) == null ? PsDeviceInfo
							.getDeviceFamily(context) : URLEncoder.encode(
							PsDeviceInfo.getDeviceFamily(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		try {
			infos.add("d_model="
					+ (PsDeviceInfo.getDeviceModel(context) == null ? PsDeviceInfo
							.getDeviceModel(context) : URLEncoder.encode(
							PsDeviceInfo.getDeviceModel(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		try {
			infos.add("d_id="
					+ (PsDeviceInfo.getDeviceId(context) == null ? PsDeviceInfo
							.getDeviceId(context) : URLEncoder.encode(
							PsDeviceInfo.getDeviceId(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		try {
			infos.add("d_idtype="
					+ (PsDeviceInfo.getDeviceidType(context) == null ? PsDeviceInfo
							.getDeviceidType(context) : URLEncoder.encode(
							PsDeviceInfo.getDeviceidType(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		try {
			infos.add("d_imsi="
					+ (PsDeviceInfo.getSubscriberId(context) == null ? PsDeviceInfo
							.getSubscriberId(context) : URLEncoder.encode(
							PsDeviceInfo.getSubscriberId(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		try {
			infos.add("d_os="
					+ (PsDeviceInfo.getLeosApiLevel(context) == null ? PsDeviceInfo
							.getLeosApiLevel(context)
							: URLEncoder.encode(PsDeviceInfo
									.getLeosApiLevel(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		
		if (d_display != null) {
			try {
				infos.add("d_display=" + URLEncoder.encode(d_display, "UTF-8"));
			} catch (Exception e) {
				Log.e(TAG,"",e);
			}
		}
		
		// Fields from here on appear only in the list form, not in the single string built by
		// getMobileInfo().
		try {
			infos.add("d_imei="
					+ (PsDeviceInfo.getImeiAddr(context) == null ? PsDeviceInfo
							.getImeiAddr(context) : URLEncoder.encode(
							PsDeviceInfo.getImeiAddr(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		
		try {
			infos.add("d_sn="
					+ (PsDeviceInfo.getSnAddr(context) == null ? PsDeviceInfo
							.getSnAddr(context) : URLEncoder.encode(
							PsDeviceInfo.getSnAddr(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		
		try {
			infos.add("d_vendor="
					+ (PsDeviceInfo.getDeviceVendor(context) == null ? PsDeviceInfo
							.getDeviceVendor(context) : URLEncoder.encode(
							PsDeviceInfo.getDeviceVendor(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		
		try {
			infos.add("d_brand="
					+ (PsDeviceInfo.getDeviceBrand(context) == null ? PsDeviceInfo
							.getDeviceBrand(context) : URLEncoder.encode(
							PsDeviceInfo.getDeviceBrand(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		
		try {
			infos.add("d_osname="
					+ (PsDeviceInfo.getOsName(context) == null ? PsDeviceInfo
							.getOsName(context) : URLEncoder.encode(
							PsDeviceInfo.getOsName(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		
		try {
			infos.add("d_androidid="
					+ (PsDeviceInfo.getAndroidId(context) == null ? PsDeviceInfo
							.getAndroidId(context) : URLEncoder.encode(
							PsDeviceInfo.getAndroidId(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		
		try {
			infos.add("d_osversion="
					+ (PsDeviceInfo.getOsVersion(context) == null ? PsDeviceInfo
							.getOsVersion(context) : URLEncoder.encode(
							PsDeviceInfo.getOsVersion(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		
		try {
			infos.add("d_sdk="
					+ (PsDeviceInfo.getOsSdkVersion(context) == null ? PsDeviceInfo
							.getOsSdkVersion(context) : URLEncoder.encode(
							PsDeviceInfo.getOsSdkVersion(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		
		try {
			infos.add("d_firmware="
					+ (PsDeviceInfo.getFirmwareVersion(context) == null ? PsDeviceInfo
							.getFirmwareVersion(context) : URLEncoder.encode(
							PsDeviceInfo.getFirmwareVersion(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		
		try {
			infos.add("d_source="
					+ (PsDeviceInfo.getSource(context) == null ? PsDeviceInfo
							.getSource(context) : URLEncoder.encode(
							PsDeviceInfo.getSource(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		
		try {
			infos.add("d_leos="
					+ (PsDeviceInfo.getLeosVersion(context) == null ? PsDeviceInfo
							.getLeosVersion(context) : URLEncoder.encode(
							PsDeviceInfo.getLeosVersion(context), "UTF-8")));
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
		
		String lpsust = null;
		// A RemoteException here drops only the token entry; the device fields already collected
		// are still returned.
		if(PaymentService.authenCB != null){
			try {
				lpsust = PaymentService.authenCB.getUstData("pay.lps.lenovo.com",false);
			} catch (RemoteException e) {
				Log.e(TAG,"",e);
			}
		}else{
			Log.i(TAG,"PaymentService.authenCB is null");
		}
		if (lpsust != null) {
			infos.add("lpsust="+lpsust);
		}
		
		return infos;
	}

	/**
	 * 获取手机的某个信息
	 * @param what
	 * 1--SIM卡序列号
	 * 2--运营商
	 * @return
	 */
	public String getMobileInfo(int what) {
		// Any value of what other than 1 or 2 falls past the switch and returns null.
		String mobileInfo = null;
		TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (what) {
		case 1:
			mobileInfo = tm.getSimSerialNumber();
			break;
		case 2:
			// Maps the listed SIM operator codes to one of three fixed carrier names. Any other
			// code, or a null operator, reaches the break and returns null.
			String operator = tm.getSimOperator();
			if (operator != null) {
				if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
					return "chinamobile";// 中国移动
				} else if (operator.equals("46001")) {
					return "chinaunicom";// 中国联通
				} else if (operator.equals("46003")) {
					return "chinatelecom";// 中国电信
				}
			}
			break;
		}
		return mobileInfo;
	}
	
	/**
	 * 获取手机所有的信息，用分隔符连接
	 * 
	 * @return
	 */
	public String getMobileInfo(String splite) {
		// Joining ["a","b"] with "&" first gives "a&b&", and the substring trims the final
		// separator to give "a&b". An empty separator trims nothing.
		List<String> infos = getMobileInfos();
		StringBuffer info = new StringBuffer();
		for(String s : infos){
			info.append(s).append(splite);
		}
		return info.substring(0,info.length() - splite.length());
	}

}
