/*
 * Holds the status and error code shared by AccountResult and ErrorCodeResult, and can fill them
 * from a reply's status and res_code keys via setBaseResult. On malformed JSON, setBaseResult
 * records PAY_9999 and status "F" rather than throwing.
 */
package com.lenovo.lsf.payment.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePaymentModel {

	private static final String TAG = "PAY_SDK";
	
	private String error_code;
	private String status;

	/**
	 * Fills only the two base fields; a key absent from the reply leaves that field's previous
	 * value untouched.
	 */
	public void setBaseResult(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("res_code"))
				this.setError_code(jsonObj.getString("res_code"));
			if (jsonObj.has("status"))
				this.setStatus(jsonObj.getString("status"));
		} catch (JSONException e) {
			this.setError_code(ErrorCodeResult.PAY_9999);
			this.setStatus("F");
			Log.e(TAG, "json to object "
					+ BasePaymentModel.class.getSimpleName() + ". json:" + jsonStr);
		}
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
	
	@Override
	public String toString() {
		// Starts as "{}" so that a failed build still returns valid, empty JSON.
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
