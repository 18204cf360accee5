/*
 * Parses a JSON account-query reply into status, error code, signing fields and a list of
 * Account_balance entries, and writes it back out as JSON in toString. The String constructor
 * reads only the keys that are present, so absent ones stay null. If it hits a JSONException, it
 * does not throw; the object is left with PAY_9999, status "F" and a fixed message. Status and
 * error code are stored in BasePaymentModel, so that class's getters return what this constructor
 * set.
 */
package com.lenovo.lsf.payment.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountResult extends BasePaymentModel implements Serializable {  
	
	private static final long serialVersionUID = -6664051986841533735L;
	
	private static final String TAG = "PAY_SDK";
	private String input_charset;// 编码方式
	private String sign;// 签名 
	private String sign_type; // 签名方式
	
	private String account_date;// 账期
	private String res_mes;// 结果描述 

	/**
	 * Created here, so both constructors start with an empty, non-null list that the parse loop
	 * and addAccount_balance append to in order.
	 */
	private List<Account_balance> account_balance_List = new ArrayList<Account_balance>();


	/**
	 * The reply's res_code key becomes error_code; account_date and res_mes are not read here and
	 * stay null unless set later.
	 */
	public AccountResult(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("input_charset"))
				this.input_charset = jsonObj.getString("input_charset");
			if (jsonObj.has("sign"))
				this.sign = jsonObj.getString("sign");
			if (jsonObj.has("sign_type"))
				this.sign_type = jsonObj.getString("sign_type");
			if (jsonObj.has("status"))
				this.setStatus(jsonObj.getString("status"));
			if (jsonObj.has("res_code"))
				this.setError_code(jsonObj.getString("res_code"));
			if (jsonObj.has("account")){
				JSONArray ja = jsonObj.getJSONArray("account");
				// Each array element becomes one Account_balance, in array order. If element 3 of
				// 5 is not an object, the first two stay in the list and the catch block marks the
				// whole result as failed.
				for(int i=0; i<ja.length();i++){
					JSONObject json = ja.getJSONObject(i);
					Account_balance ent = new Account_balance(json);
					this.account_balance_List.add(ent);
				}
			}
		} catch (JSONException e) {
			// These failure values overwrite any status or res_code already parsed before the
			// error.
			this.setError_code(ErrorCodeResult.PAY_9999);
			this.res_mes = "系统错误";
			this.setStatus("F");
			Log.e(TAG, "json to object "
					+ AccountResult.class.getSimpleName() + ". json:" + jsonStr);
		}
	}
	public AccountResult() {
		super();
	}
	

	public String getSign_type() {
		return sign_type;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	public String getInput_charset() {
		return input_charset;
	}

	public void setInput_charset(String input_charset) {
		this.input_charset = input_charset;
	}






	public String getAccount_date() {
		return account_date;
	}

	public void setAccount_date(String account_date) {
		this.account_date = account_date;
	}








	public String getRes_mes() {
		return res_mes;
	}

	public void setRes_mes(String res_mes) {
		this.res_mes = res_mes;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void addAccount_balance(Account_balance ent){
		this.account_balance_List.add(ent);
	}
	
	/**
	 * Returns the field itself, so a caller that changes this list changes this result.
	 */
	public List<Account_balance> getAccount_balance_List() {
		return account_balance_List;
	}

	@Override
	public String toString() {
		String jsonStr = null;
		try {
			JSONObject ret = new JSONObject();
			// A null field is left out of the output, because JSONObject.put with a null value
			// stores no key.
			ret.put("account_date", this.account_date);
			ret.put("input_charset", this.input_charset);
			ret.put("error_code", this.getError_code());
			ret.put("res_mes", this.res_mes);
			ret.put("sign", this.sign);
			ret.put("sign_type", this.sign_type);
			ret.put("error_code", this.getError_code());
			ret.put("status", this.getStatus());
			JSONObject jsonObj;
			JSONArray ja = new JSONArray();
			for(int i=0; i<this.account_balance_List.size();i++){
				jsonObj = new JSONObject();
				Account_balance ent = this.account_balance_List.get(i);
				jsonObj.put("account_balance",ent.getAccount_balance());
				jsonObj.put("account_des", ent.getAccount_des());
				jsonObj.put("account_status", ent.getAccount_status());
				jsonObj.put("account_type", ent.getAccount_type());
				ja.put(jsonObj);
			}
			// The list is written under account_balance_List, not under the account key the
			// constructor reads, so passing this output to the String constructor gives an empty
			// list.
			ret.put("account_balance_List", ja);
			jsonStr = ret.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// If building the JSON fails, falls back to the base class's two-field form.
			jsonStr = super.toString();
		}
		return jsonStr;
	}
}
