/*
 * Static helpers around the Android AccountManager for the vendor's account type. It also holds
 * the time check that NormalSingleUserAuthHelper uses to decide whether a cached ticket can be
 * reused.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.UserInfo;

/**
 * Device accounts of the vendor's account type and ticket checks.
 */
public class UserAuthHelper {
    private static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";

    /**
     * Returns the first account of the given type, or null when the device has none; with several
     * accounts, AccountManager's order decides which one is first.
     */
    public static Account getAccount(Context context, String type) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(type);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * Matches names without regard to case among the vendor type's accounts; a null name or no
     * match gives null.
     */
    public static Account getAccountByName(Context context, String name) {
        if (name == null) {
            return null;
        }
        for (Account a : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (name.equalsIgnoreCase(a.name)) {
                return a;
            }
        }
        return null;
    }

    public static UserInfo getUserInfoByToken(Context context, String token, String type) {
        return LenovoIdServerApi.getUserInfoByToken(context, token, type);
    }

    /**
     * Drops the realm's cached SSO ticket here and in the account manager.
     */
    public static void invalidateAuthToken(Context context, String rid) {
        // Only the first vendor account is looked at; when there is none, there is nothing to
        // drop.
        Account account = getAccount(context, ACCOUNT_TYPE);
        if (account == null) {
            return;
        }
        String token = DataCache.getInstance().getSsoAuthTokenByColumName(context, account.name,
                rid, "authtoken");
        if (token != null) {
            AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token);
            DataCache.getInstance().deleteAuthToken(context, token, true);
        }
    }

    /**
     * A ticket is valid until its ttl (seconds) has passed since the time (epoch seconds) it was
     * got.
     */
    public static boolean isTokenValid(String token, String ttl, String time) {
        // A null or empty token is invalid before any time is parsed.
        if (token == null || token.length() == 0) {
            return false;
        }
        try {
            // A null or non-numeric ttl or time makes parseLong throw NumberFormatException, which
            // counts as expired. For example, time 1000 and ttl 7200 give end 8200, so the ticket
            // is valid while the clock reads below 8200 seconds.
            long end = Long.parseLong(time) + Long.parseLong(ttl);
            return System.currentTimeMillis() / 1000 < end;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private UserAuthHelper() {
    }
}
