package com.lenovo.lsf.lenovoid.net;

import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only. The private constructor below prevents instances.
 */
public class HttpJsonParser {
	private final static String TAG = "HttpJsonParser";

	/**
	 * @Description : get error code in error string get from server.
	 * @param response
	 *            : httpresponse get from network.
	 * @return errorstring : error string like USSM1003.
	 */
	public static String parseError(HttpResponse response) {
		// Reads the whole entity body as a string, then extracts the code. Any failure in reading
		// or parsing yields null.
		String errorstring = null;
		try {
			errorstring = EntityUtils.toString(response.getEntity());
			LogUtil.d(TAG, "parseError:" + errorstring);
			errorstring = parseError(errorstring);
		} catch (Exception e) {
			e.printStackTrace();
			errorstring = null;
		}
		return errorstring;
	}

	/**
	 * return the error code of http request.
	 * 
	 * @Description :
	 * @param response
	 * @return : 0 on success, otherwise the parsed error code or http status.
	 */
	public static int parserIntError(HttpResponse response) {
		// Status 200 maps to 0. Any other status is returned unchanged unless the body carries a
		// code starting with "USS".
		int ret = response.getStatusLine().getStatusCode();
		String code;
		if (ret == 200) {
			ret = 0;
		} else {
			code = parseError(response);
			// For example, "USSM1003" matches the prefix, and substring(4) skips the fourth
			// character, so 1003 is returned.
			if (null != code && code.length() > 3
					&& code.substring(0, 3).equalsIgnoreCase("USS")) {
				ret = Integer.valueOf(code.substring(4));
			}
			LogUtil.d(TAG, "parserIntError : ret = " + ret + ",response = "
					+ code);
		}
		return ret;
	}

	/**
	 * return the bind third account list.
	 * 
	 * @Description :
	 * @param response
	 * @for server response: {"qqsns":[{"tid":...}], "sina":[{"tid":...}]}
	 * @return : true:parse success,false:parse failed.
	 */
	public static boolean parserBindThirdInfo(HttpResponse response,
			List<BindThirdInfo> bindlist) {
		// Appends to the caller's list, adding qqsns entries before sina ones. Non-object elements
		// and empty tids are skipped. If parsing fails part-way, entries already added stay in
		// bindlist and false is returned.
		String tid;
		int ret = response.getStatusLine().getStatusCode();
		String resultstring;
		if (ret == 200) {
			try {
				resultstring = EntityUtils.toString(response.getEntity());
				JSONObject jb = new JSONObject(resultstring);
				JSONObject tidjb;
				JSONArray qqsns = jb.optJSONArray("qqsns");
				if (qqsns != null) {
					for (int i = 0; i < qqsns.length(); i++) {
						tidjb = qqsns.optJSONObject(i);
						if (tidjb != null) {
							tid = tidjb.optString("tid");
							if (!TextUtils.isEmpty(tid)) {
								BindThirdInfo bti = new BindThirdInfo();
								bti.setType("qqsns");
								bti.setTid(tid);
								bindlist.add(bti);
							}
						}
					}
				}

				JSONArray sinas = jb.optJSONArray("sina");
				if (sinas != null) {
					for (int i = 0; i < sinas.length(); i++) {
						tidjb = sinas.optJSONObject(i);
						if (tidjb != null) {
							tid = tidjb.optString("tid");
							if (!TextUtils.isEmpty(tid)) {
								BindThirdInfo bti = new BindThirdInfo();
								bti.setType("sina");
								bti.setTid(tid);
								bindlist.add(bti);
							}
						}
					}
				}
				// Also true when both arrays are absent and nothing was added.
				return true;
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			resultstring = parseError(response);
			LogUtil.d(TAG, "parserBindThirdInfo : ret = " + ret
					+ ",response = " + resultstring);
		}
		return false;
	}

	/**
	 * @Description : get error code in error string get from server.
	 * @param errorstring
	 *            : error string.
	 * @return errorstring : error code string like USSM1003, or null on
	 *         failure.
	 */
	private static String parseError(String errorstring) {
		try {
			JSONObject jb = new JSONObject(errorstring);
			// A missing "Error" object throws and leads to null. A missing "Code" gives an empty
			// string from optString, not null.
			JSONObject error = jb.getJSONObject("Error");
			errorstring = error.optString("Code");
		} catch (Exception e) {
			e.printStackTrace();
			errorstring = null;
		}
		return errorstring;
	}

	private HttpJsonParser() {
	}

}
