/*
 * Error-reply result that reads status and error code from JSON. It also holds the code constants,
 * such as PAY_9999, which this class and the other result types assign when parsing fails.
 */
package com.lenovo.lsf.payment.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCodeResult extends BasePaymentModel implements Serializable {

	private static final long serialVersionUID = 5695405769609309208L;
	private static final String TAG = "PAY_SDK";
	/* ====================系统错误==================== */
	public static final String PAY_9999 = "PAY_9999";
	public static final String PAY_0101 = "PAY_0101";
	public static final String PAY_0102 = "PAY_0102";
	public static final String PAY_0105 = "PAY_0105";

	public static final String PAY_0100 = "PAY_0100";
	public static final String PAY_1800 = "PAY_1800";

	public ErrorCodeResult(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// Unlike setBaseResult and AccountResult, which read res_code, this constructor reads
			// the error_code key; a missing key leaves that field null.
			if (jsonObj.has("error_code"))
				this.setError_code(jsonObj.getString("error_code"));
			if (jsonObj.has("status"))
				this.setStatus(jsonObj.getString("status"));
		} catch (JSONException e) {
			// A string that is not a JSON object, such as "abc", ends up here with PAY_9999 and
			// status "F" instead of raising an exception.
			this.setError_code(ErrorCodeResult.PAY_9999);
			this.setStatus("F");
			Log.e(TAG, "json to object "
					+ ErrorCodeResult.class.getSimpleName() + ". json:" + jsonStr);
		}
	}
	
	public ErrorCodeResult() {
		super();
	}

	@Override
	public String toString() {
		String jsonStr = "{}";
		try {
			JSONObject ret = new JSONObject();
			ret.put("error_code", this.getError_code());
			ret.put("status", this.getStatus());
			jsonStr = ret.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
}
