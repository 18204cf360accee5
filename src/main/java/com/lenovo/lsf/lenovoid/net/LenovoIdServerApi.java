/*
 * Each public call builds a Request holding GET or POST, a path and alternating parameter pairs,
 * and execute sends it to the base address, looked up on every call, plus api/path on a fresh HTTP
 * client. The reply is read in one of three ways: intResult passes it to HttpJsonParser for a
 * number, call turns it into an Answer holding parsed JSON or an error code, and a few methods
 * read the raw response. Nothing is retried and every call blocks on the network, so callers must
 * stay off the main thread.
 */
package com.lenovo.lsf.lenovoid.net;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the sign-in server (USS), whose address the dispatch service gives for "uss". Calls
 * are form posts or queries under {uss}api/; an answer is 200 with a JSON body, or an error status
 * with {"Error":{"Code":"USS-0xxx"}}. Int results are 0 for success, else the error number (101
 * for "USS-0101"), or -1 when the server could not be reached.
 */
public class LenovoIdServerApi {
    private static final String TAG = "LenovoIdServerApi";
    /** The error code the SDK uses when the server could not be reached. */
    private static final String NETWORK_ERROR = "USS-0190";

    /**
     * A server answer: the JSON body of a 200, else the error code.
     */
    public static class Answer {
        /**
         * Set only for a 200 whose body parsed as JSON.
         */
        public final JSONObject json;
        /**
         * Exactly one of json and error is non-null; error is a USS- code, or NETWORK_ERROR when
         * no answer could be read.
         */
        public final String error;

        Answer(JSONObject json, String error) {
            this.json = json;
            this.error = error;
        }
    }

    public static int isAccountExist(Context context, String account) {
        return intResult(context, get("account/exist", "account", account));
    }

    public static boolean isAccountCanUse(Context context, String account) {
        // Any nonzero result counts as not usable, including -1 for no connection.
        return intResult(context, get("account/canuse", "account", account)) == 0;
    }

    public static int getVerifyCode(Context context, String account, int type, String areaCode,
            String tgt) {
        // Null parameters such as tgt are left out of the form by execute.
        return intResult(context, post("verifycode", "account", account, "type",
                String.valueOf(type), "area", areaCode, "tgt", tgt));
    }

    public static int ValidVerifyCode(Context context, String account, int type, String code,
            String areaCode) {
        return intResult(context, post("verifycode/check", "account", account, "type",
                String.valueOf(type), "code", code, "area", areaCode));
    }

    /**
     * type 2: the proof is a verification code; type 3: the proof is the account's login ticket.
     */
    public static int modifyPassword(Context context, String account, int type, String proof,
            String newPassword, String areaCode) {
        return intResult(context, post("password/modify", "account", account, "type",
                String.valueOf(type), "proof", proof, "password", newPassword, "area", areaCode));
    }

    public static int setPasswdInfo(Context context, String oldPassword, String newPassword,
            String account) {
        return intResult(context, post("password/set", "account", account, "oldpassword",
                oldPassword, "password", newPassword));
    }

    public static int bindAccount(Context context, String tgt, String subAccount, String code,
            String areaCode) {
        return intResult(context, post("deputy/bind", "tgt", tgt, "sub", subAccount, "code",
                code, "area", areaCode));
    }

    public static int unbindAccount(Context context, String tgt, String subAccount,
            String areaCode) {
        return intResult(context, post("deputy/unbind", "tgt", tgt, "sub", subAccount, "area",
                areaCode));
    }

    public static int unbindThird(Context context, String tgt, String tid, String type) {
        return intResult(context, post("third/unbind", "tgt", tgt, "tid", tid, "type", type));
    }

    public static int changeAccount(Context context, String oldAccount, String tgt,
            String password, String oldArea, String newAccount, String code, String newArea) {
        return intResult(context, post("account/change", "account", oldAccount, "tgt", tgt,
                "password", password, "area", oldArea, "newaccount", newAccount, "code", code,
                "newarea", newArea));
    }

    public static int registerAccount(Context context, String email, String password,
            String captchaToken, String captchaText, String country) {
        // source tells the server where the device installed the SDK from, as DeviceInfoUtil
        // reports it.
        return intResult(context, post("register", "account", email, "password", password,
                "captchatoken", captchaToken, "captcha", captchaText, "country", country,
                "source", DeviceInfoUtil.getSource(context)));
    }

    public static ResponseResult getRegistByPhoneVC(Context context, String phone) {
        Answer a = call(context, post("register/phonecode", "account", phone));
        // Success means no error code; a network failure also reports false, with NETWORK_ERROR as
        // the code.
        return new ResponseResult(a.error == null, a.error);
    }

    public static Drawable captGetImage(Context context, String token) {
        try {
            HttpResponse r = execute(context, get("captcha", "token", token));
            // Any status other than 200 gives no image; the body is decoded as an image stream.
            if (r.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            // execute has buffered the entity, so it can still be read after the client is shut
            // down.
            byte[] bytes = EntityUtils.toByteArray(r.getEntity());
            return Drawable.createFromStream(new ByteArrayInputStream(bytes), "captcha");
        } catch (Exception e) {
            LogUtil.d(TAG, "captGetImage: " + e);
            return null;
        }
    }

    public static UserInfo getUserInfoByTgt(Context context, String account) {
        // The login ticket comes from the cache; when there is none, execute sends tgt empty.
        String tgt = DataCache.getInstance().getUserData(context, "TgtData", account);
        return userInfo(call(context, get("userinfo", "tgt", tgt)));
    }

    public static UserInfo getUserInfoByToken(Context context, String st, String realm) {
        return userInfo(call(context, get("userinfo", "st", st, "realm", realm)));
    }

    public static List<BindThirdInfo> getBindThirdList(Context context, String tgt) {
        List<BindThirdInfo> list = new ArrayList<BindThirdInfo>();
        try {
            HttpResponse r = execute(context, get("third/list", "tgt", tgt));
            // HttpJsonParser fills the list from the response; false gives null, as does any
            // exception, so an empty list means the server listed none.
            if (!HttpJsonParser.parserBindThirdInfo(r, list)) {
                return null;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "getBindThirdList: " + e);
            return null;
        }
        return list;
    }

    /**
     * The one-key registration order: the SMS to send and the key to poll the outcome with; null
     * when the server could not be reached.
     */
    public static SmsOneKeyInfo getOneKeyRegisterDataNew(Context context) {
        Answer a = call(context, get("onekey/data", "deviceid",
                DeviceInfoUtil.getDeviceId(context), "source", DeviceInfoUtil.getSource(context)));
        if (a.json == null) {
            // No answer at all gives null, while a server error comes back as an info object
            // holding only the code.
            return NETWORK_ERROR.equals(a.error) ? null
                    : new SmsOneKeyInfo(null, null, null, null, a.error);
        }
        List<String> numbers = new ArrayList<String>();
        JSONArray arr = a.json.optJSONArray("Numbers");
        // A missing Numbers array gives an empty list, and optString turns any missing field into
        // an empty string.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            numbers.add(arr.optString(i));
        }
        return new SmsOneKeyInfo(a.json.optString("Body"), numbers, a.json.optString("Query"),
                a.json.optString("Password"), null);
    }

    /**
     * "name:password:status:passwordSet" once the server got the SMS, "USS-0-1" while it waits,
     * else an error code.
     */
    public static String getOneKeyRegisterResultNew(Context context, String query) {
        Answer a = call(context, get("onekey/result", "query", query));
        if (a.json == null) {
            return a.error;
        }
        if (a.json.optBoolean("Pending")) {
            // USS-0-1 is the SDK's marker for not yet; callers poll again with the same query.
            return "USS-0-1";
        }
        // Missing fields become empty strings and Status becomes 0; a full answer looks like
        // alice:pw:1:1.
        return a.json.optString("Username") + ":" + a.json.optString("Password") + ":"
                + a.json.optInt("Status") + ":" + a.json.optString("PasswordSet");
    }

    /** Password sign-in: Username, Userid, TGT, TTL. */
    public static Answer login(Context context, String account, String password) {
        return call(context, post("login", "account", account, "password", password,
                "source", DeviceInfoUtil.getSource(context), "deviceid",
                DeviceInfoUtil.getDeviceId(context)));
    }

    /** Sign-in with an SMS verification code (registers the phone number when it is new). */
    public static Answer regLogin(Context context, String account, String code, String areaCode,
            String location) {
        return call(context, post("login/code", "account", account, "code", code, "area",
                areaCode, "location", location, "source", DeviceInfoUtil.getSource(context)));
    }

    /** Sign-in with a service ticket another app holds: the same answer as login. */
    public static Answer tokenLogin(Context context, String realm, String token) {
        return call(context, post("login/token", "realm", realm, "token", token));
    }

    /** Binds a third-party account to a Lenovo ID (registering it when register is 1). */
    public static Answer bindThirdLogin(Context context, String account, String password,
            String appkey, String accesstoken, String refreshtoken, String oauthversion,
            String thirdName, String thirdDesc, int register) {
        return call(context, post("third/bind", "account", account, "password", password,
                "appkey", appkey, "accesstoken", accesstoken, "refreshtoken", refreshtoken,
                "oauthversion", oauthversion, "type", thirdName, "desc", thirdDesc, "register",
                String.valueOf(register)));
    }

    /** A service ticket for a realm: ST, TTL. */
    public static Answer getSt(Context context, String tgt, String realm, String packageName,
            String appSign) {
        return call(context, post("st", "tgt", tgt, "realm", realm, "package", packageName,
                "sign", appSign, "source", DeviceInfoUtil.getSource(context)));
    }

    public static int logout(Context context, String tgt) {
        return intResult(context, post("logout", "tgt", tgt));
    }

    private static UserInfo userInfo(Answer a) {
        // Any error or lack of connection gives null, and callers cannot tell which.
        if (a.json == null) {
            return null;
        }
        JSONObject j = a.json;
        // Userid and Username are empty strings when missing, while Location and BindAccount are
        // null.
        return new UserInfo(j.optString("Userid"), j.optString("Username"),
                j.optString("Location", null), j.optString("BindAccount", null));
    }

    /**
     * GET parameters go into the query string, where a null value is sent empty.
     */
    private static Request get(String path, String... params) {
        return new Request(false, path, params);
    }

    /**
     * POST parameters go into a form, where a null value is left out.
     */
    private static Request post(String path, String... params) {
        return new Request(true, path, params);
    }

    private static class Request {
        final boolean post;
        final String path;
        final String[] params;

        Request(boolean post, String path, String[] params) {
            this.post = post;
            this.path = path;
            this.params = params;
        }
    }

    private static HttpResponse execute(Context context, Request req) throws Exception {
        // api/ is appended straight after the base address, so the path login gives the base
        // followed by api/login.
        String url = ServerInfo.queryServerUrl(context, "uss") + "api/" + req.path;
        HttpUriRequest r;
        if (req.post) {
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            for (int i = 0; i + 1 < req.params.length; i += 2) {
                // Null values are skipped, so optional fields are simply absent from the form.
                if (req.params[i + 1] != null) {
                    form.add(new BasicNameValuePair(req.params[i], req.params[i + 1]));
                }
            }
            HttpPost p = new HttpPost(url);
            p.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            r = p;
        } else {
            // The GET query always carries every key, with nulls as empty values.
            r = new HttpGet(url + "?" + HttpUtil.urlencode(req.params));
        }
        // A new client is made for each request and shut down in the finally block, so no
        // connection is shared between calls.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse resp = client.execute(r);
            // The body is read into memory first, because shutting down the connection manager
            // below would leave the stream unreadable.
            resp.setEntity(new BufferedHttpEntity(resp.getEntity()));
            return resp;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private static int intResult(Context context, Request req) {
        try {
            return HttpJsonParser.parserIntError(execute(context, req));
        } catch (Exception e) {
            LogUtil.d(TAG, req.path + ": " + e);
            // Any failure to send or read becomes -1, which stays apart from the server's error
            // numbers.
            return -1;
        }
    }

    private static Answer call(Context context, Request req) {
        try {
            HttpResponse r = execute(context, req);
            if (r.getStatusLine().getStatusCode() == 200) {
                // A 200 whose body is not JSON throws here and is reported below as NETWORK_ERROR.
                return new Answer(new JSONObject(EntityUtils.toString(r.getEntity(), "UTF-8")), null);
            }
            String code = HttpJsonParser.parseError(r);
            if (code == null || code.length() == 0) {
                // When no code can be read, the status is used instead, so 503 gives USS-0503.
                code = "USS-0" + r.getStatusLine().getStatusCode();
            }
            return new Answer(null, code);
        } catch (Exception e) {
            LogUtil.d(TAG, req.path + ": " + e);
            // Every exception, from the address lookup to JSON parsing, ends as NETWORK_ERROR.
            return new Answer(null, NETWORK_ERROR);
        }
    }

    private LenovoIdServerApi() {
    }
}
