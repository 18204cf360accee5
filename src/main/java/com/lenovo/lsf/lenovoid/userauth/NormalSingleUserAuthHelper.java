/*
 * Each sign-in call asks LenovoIdServerApi and returns its error code when the answer has no JSON.
 * Otherwise it writes the account into DataCache, keyed by the account name the server returns:
 * the user id, the TGT with its TTL and the time it was received, and in some cases the password,
 * location and a service ticket. Service-ticket requests later read that TGT back under the same
 * name, so a sign-in must come first. getStData reuses a cached ticket until isTokenValid reports
 * it expired, and logout reads the TGT before it removes the account.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;

import org.json.JSONObject;

/**
 * Sign-in without the vendor's account app: the tickets come from the sign-in server and are kept
 * in DataCache. Ticket calls answer the ticket or a "USS-0xxx" error code, never null.
 */
public class NormalSingleUserAuthHelper {
    /**
     * Action of the status broadcast that logout sends.
     */
    private static final String ACTION_STATUS = "android.intent.action.LENOVOUSER_STATUS";

    /**
     * Password sign-in. The server's Username wins over the typed name, so the cache is keyed by
     * the name the server knows. The password is kept only when savePassword is set, and with
     * onekey it is also stored under "onkey".
     */
    public static LoginResultInfo loginUser(Context context, String userName, String password,
            boolean savePassword, boolean onekey, String rid) {
        LenovoIdServerApi.Answer a = LenovoIdServerApi.login(context, userName, password);
        if (a.json == null) {
            return new LoginResultInfo(true, a.error, userName);
        }
        // optString falls back to userName when Username is absent. A missing TGT, TTL or Userid
        // becomes an empty string, not null.
        String name = a.json.optString("Username", userName);
        String tgt = a.json.optString("TGT");
        addAccountToAccountManager(context, rid, a.json.optString("Userid"), name,
                savePassword ? password : null, tgt, a.json.optString("TTL"));
        // Stores the TGT with the current epoch seconds, so that newStData and logout can later
        // read TgtData for this name.
        saveLoginInfo(context, name, tgt, a.json.optString("TTL"), a.json.optString("Userid"),
                onekey);
        if (onekey) {
            DataCache.getInstance().setUserData(context, "onkey", password, name);
        }
        return new LoginResultInfo(false, tgt, name);
    }

    /**
     * Signs in with an account and a code during registration. The saved entry has no password
     * because saveAnswer gets null, and no service ticket is cached because no rid is passed.
     */
    public static LoginResultInfo regLogin(Context context, String account, String code,
            String areaCode, String regLocation) {
        LenovoIdServerApi.Answer a = LenovoIdServerApi.regLogin(context, account, code, areaCode,
                regLocation);
        if (a.json == null) {
            return new LoginResultInfo(true, a.error, account);
        }
        String name = a.json.optString("Username", account);
        saveAnswer(context, null, name, null, a.json);
        return new LoginResultInfo(false, a.json.optString("TGT"), name);
    }

    /**
     * A cached service ticket for the realm while it lasts, else a new one.
     */
    public static String getStData(Context context, String rid, String userName,
            String callAppName, String packageName, String appSign) {
        DataCache cache = DataCache.getInstance();
        // The ticket, its TTL and the time it was saved are three columns read for the same name
        // and realm. If any of them is missing or not a number, isTokenValid returns false and a
        // new ticket is fetched.
        String st = cache.getAuthTokenByColumName(context, userName, rid, "authtoken");
        if (UserAuthHelper.isTokenValid(st,
                cache.getAuthTokenByColumName(context, userName, rid, "authtokenTtl"),
                cache.getAuthTokenByColumName(context, userName, rid, "authtokenTime"))) {
            return st;
        }
        return newStData(context, rid, userName, callAppName, packageName, appSign);
    }

    /**
     * Always asks the server, using the TGT saved under userName at sign-in. Without a TGT it
     * returns "USS-0120" at once, with no network call; a server error comes back as that error's
     * code.
     */
    public static String newStData(Context context, String rid, String userName,
            String callAppName, String packageName, String appSign) {
        DataCache cache = DataCache.getInstance();
        String tgt = cache.getUserData(context, "TgtData", userName);
        if (tgt == null) {
            return "USS-0120";
        }
        LenovoIdServerApi.Answer a = LenovoIdServerApi.getSt(context, tgt, rid,
                packageName == null ? context.getPackageName() : packageName, appSign);
        if (a.json == null) {
            return a.error;
        }
        String st = a.json.optString("ST");
        // Caches the ticket with its TTL and the current epoch seconds, the three values getStData
        // checks on the next call.
        cache.setAuthToken(context, userName, rid, st, a.json.optString("TTL"), now());
        return st;
    }

    /**
     * Signs the account out here and on the server. With notify, the app hears of it through the
     * LENOVOUSER_STATUS broadcast (status "1"); without, a new sign-in follows at once.
     */
    public static int logout(Context context, String account, boolean notify) {
        // Read first, because the server logout needs this ticket and the account's cache entry is
        // removed below.
        String tgt = DataCache.getInstance().getUserData(context, "TgtData", account);
        // Stays 0 when no TGT is cached, and then the server is not asked; otherwise it holds the
        // result of the server logout.
        int ret = 0;
        if (tgt != null) {
            ret = LenovoIdServerApi.logout(context, tgt);
        }
        // The account is removed locally whatever the server answered.
        DataCache.getInstance().removeAccount(context, account);
        if (notify) {
            Intent intent = new Intent(ACTION_STATUS);
            intent.putExtra("status", "1");
            // setPackage keeps the broadcast inside the calling app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        return ret;
    }

    /**
     * Signs in with a service ticket that another app holds; the account name, or an error code.
     */
    public static String addAccountByToken(Context context, String rid, String token) {
        // Passing rid lets saveAnswer also cache the answer's ST under that realm, so a following
        // getStData for this realm can reuse it.
        LenovoIdServerApi.Answer a = LenovoIdServerApi.tokenLogin(context, rid, token);
        if (a.json == null) {
            return a.error;
        }
        String name = a.json.optString("Username");
        saveAnswer(context, rid, name, null, a.json);
        return name;
    }

    /**
     * Registers the name in DataCache and stores the user id. The password is written only when it
     * is not null, so passing null leaves the Password entry unwritten.
     */
    public static void addAccountToAccountManager(Context context, String rid, String userId,
            String name, String password, String tgt, String ttl) {
        DataCache cache = DataCache.getInstance();
        cache.addAccount(context, name);
        cache.setUserData(context, "Userid", userId, name);
        if (password != null) {
            cache.setUserData(context, "Password", password, name);
        }
    }

    /**
     * Writes the TGT, its TTL and the current epoch seconds as TgtData, TgtDatattl and
     * TgtDatatime; newStData and logout read TgtData back by the same name.
     */
    public static void saveLoginInfo(Context context, String name, String tgt, String ttl,
            String userId, boolean onekey) {
        DataCache cache = DataCache.getInstance();
        cache.addAccount(context, name);
        cache.setUserData(context, "Userid", userId, name);
        cache.setUserData(context, "TgtData", tgt, name);
        cache.setUserData(context, "TgtDatattl", ttl, name);
        cache.setUserData(context, "TgtDatatime", now(), name);
    }

    /**
     * Binds a third-party account; "tgt:name:userid:ttl" when it worked, else the error code.
     */
    public static String bindingThirdPartyAccount(Context context, String userName,
            String password, String appkey, String accesstoken, String refreshtoken,
            String oauthversion, String thirdName, String thirdDesc, boolean onekey, int register) {
        LenovoIdServerApi.Answer a = LenovoIdServerApi.bindThirdLogin(context, userName, password,
                appkey, accesstoken, refreshtoken, oauthversion, thirdName, thirdDesc, register);
        if (a.json == null) {
            return a.error;
        }
        String name = a.json.optString("Username", userName);
        // The password is saved with the account here, unlike in regLogin and addAccountByToken.
        saveAnswer(context, null, name, password, a.json);
        // Fields are joined with ':' and not escaped. For example, TGT "T1", name "bob", id "42"
        // and TTL "3600" give "T1:bob:42:3600", and missing fields leave empty parts between the
        // colons.
        return a.json.optString("TGT") + ":" + name + ":" + a.json.optString("Userid") + ":"
                + a.json.optString("TTL");
    }

    /**
     * Shared store step for JSON answers: account, user id, optional password and TGT data.
     * Location is stored only when the answer has it, and the ST only when a realm was given and
     * the answer carries one.
     */
    private static void saveAnswer(Context context, String rid, String name, String password,
            JSONObject j) {
        addAccountToAccountManager(context, rid, j.optString("Userid"), name, password,
                j.optString("TGT"), j.optString("TTL"));
        saveLoginInfo(context, name, j.optString("TGT"), j.optString("TTL"), j.optString("Userid"),
                false);
        if (j.has("Location")) {
            DataCache.getInstance().setUserData(context, "Location", j.optString("Location"), name);
        }
        if (rid != null && j.has("ST")) {
            // The service ticket's TTL comes from STTTL, while TTL belongs to the TGT.
            DataCache.getInstance().setAuthToken(context, name, rid, j.optString("ST"),
                    j.optString("STTTL"), now());
        }
    }

    /**
     * Epoch seconds as a decimal string, for example 123456789 ms gives "123456". isTokenValid
     * parses these back, so TTLs are compared in seconds too.
     */
    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Static helpers only; no instances are made.
     */
    private NormalSingleUserAuthHelper() {
    }
}
