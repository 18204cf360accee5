/*
 * Keeps all SDK state in one private SharedPreferences file under composite keys. Account data
 * sits under user#account#key, tickets under token#account#realm#column and sso#…, and other
 * entries under value#group#key and common#key, beside newline-joined lists of signed-in accounts
 * and of history. The singleton's methods are synchronized, so changes within the process are
 * serialized, and writes go out with apply. setValue and getValue use AccountManager user data
 * instead when they are given an Account. Ticket lookups scan every entry and removeAccount
 * deletes by key prefix, so the key layout must stay as built here.
 */
package com.lenovo.lsf.lenovoid.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's local store: the signed-in account, its data (Userid, Password, TgtData, TgtDatattl,
 * TgtDatatime, ...), the service tickets per account and realm, common values and the names that
 * signed in before. Values kept with a device Account go to that account's AccountManager data.
 */
public class DataCache {
    private static final String PREFS = "com_lenovo_lsf_datacache";
    private static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_HISTORIES = "histories";
    private static final String SEP = "\n";
    /**
     * Created on the first getInstance call and held for the life of the process.
     */
    private static DataCache instance;

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // The application context is used so that every caller reaches the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String[] split(String s) {
        if (s == null || s.length() == 0) {
            // Null and empty both give no names, because splitting an empty string would give one
            // empty name.
            return new String[0];
        }
        return s.split(SEP);
    }

    /** The signed-in accounts, the current one first; empty when nobody is signed in. */
    public synchronized String[] getAccounts(Context context) {
        // The names are stored separated by newlines, so alice\nbob gives two entries.
        return split(prefs(context).getString(KEY_ACCOUNTS, null));
    }

    /** Makes the account the signed-in one and keeps its name in the history. */
    public synchronized void addAccount(Context context, String name) {
        // The account list is overwritten with this one name, and the name moves to the front of
        // the history: with a history of b,a, adding a gives a,b.
        prefs(context).edit().putString(KEY_ACCOUNTS, name)
                .putString(KEY_HISTORIES, join(name, getHistories(context))).apply();
    }

    /** Forgets the account, its data and its tickets; its name stays in the history. */
    public synchronized void removeAccount(Context context, String name) {
        SharedPreferences p = prefs(context);
        SharedPreferences.Editor e = p.edit();
        List<String> left = new ArrayList<String>();
        for (String a : getAccounts(context)) {
            if (!a.equals(name)) {
                left.add(a);
            }
        }
        // join with a null first keeps all the other names in their order.
        e.putString(KEY_ACCOUNTS, join(null, left.toArray(new String[0])));
        // The trailing # keeps the account al from matching the keys of alice.
        String userPrefix = "user#" + name + "#";
        String tokenPrefix = "token#" + name + "#";
        // All keys are scanned, and the removals land together in the single apply below.
        for (String key : p.getAll().keySet()) {
            if (key.startsWith(userPrefix) || key.startsWith(tokenPrefix)) {
                e.remove(key);
            }
        }
        e.apply();
    }

    private static String join(String first, String[] rest) {
        StringBuilder sb = new StringBuilder();
        if (first != null) {
            sb.append(first);
        }
        for (String s : rest) {
            // Copies of first are dropped from rest, so each name appears only once.
            if (!s.equals(first)) {
                if (sb.length() > 0) {
                    sb.append(SEP);
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    public synchronized String getUserData(Context context, String key, String account) {
        return prefs(context).getString("user#" + account + "#" + key, null);
    }

    public synchronized void setUserData(Context context, String key, String value, String account) {
        prefs(context).edit().putString("user#" + account + "#" + key, value).apply();
    }

    public synchronized void setValue(Context context, String group, String key, String value,
            Account account) {
        if (account != null) {
            // With an Account the pair goes to that account's AccountManager data as group#key,
            // without the value# prefix, so the two stores never see each other's values.
            AccountManager.get(context).setUserData(account, group + "#" + key, value);
        } else {
            prefs(context).edit().putString("value#" + group + "#" + key, value).apply();
        }
    }

    public synchronized String getValue(Context context, String group, String key, Account account) {
        if (account != null) {
            return AccountManager.get(context).getUserData(account, group + "#" + key);
        }
        return prefs(context).getString("value#" + group + "#" + key, null);
    }

    public synchronized void setCommenData(Context context, String key, String value) {
        prefs(context).edit().putString("common#" + key, value).apply();
    }

    /** Names that signed in on this device, the latest first. */
    public synchronized String[] getHistories(Context context) {
        return split(prefs(context).getString(KEY_HISTORIES, null));
    }

    /** Names of the device's accounts other than Lenovo IDs (e-mail addresses, phone numbers). */
    public synchronized String[] getNonLenovoAccount(Context context) {
        List<String> names = new ArrayList<String>();
        for (Account a : AccountManager.get(context).getAccounts()) {
            // Skips this SDK's own account type, and skips a name already added from another
            // account type.
            if (!ACCOUNT_TYPE.equals(a.type) && !names.contains(a.name)) {
                names.add(a.name);
            }
        }
        return names.toArray(new String[0]);
    }

    public synchronized void setAuthToken(Context context, String account, String rid,
            String token, String ttl, String time) {
        // One prefix serves three entries, for example token#alice#r1#authtoken,
        // token#alice#r1#authtokenTtl and token#alice#r1#authtokenTime, which
        // getAuthTokenByColumName reads back by column.
        String k = "token#" + account + "#" + rid + "#";
        prefs(context).edit().putString(k + "authtoken", token).putString(k + "authtokenTtl", ttl)
                .putString(k + "authtokenTime", time).apply();
    }

    public synchronized String getAuthTokenByColumName(Context context, String account,
            String rid, String column) {
        return prefs(context).getString("token#" + account + "#" + rid + "#" + column, null);
    }

    public synchronized String getSsoAuthTokenByColumName(Context context, String account,
            String rid, String column) {
        return prefs(context).getString("sso#" + account + "#" + rid + "#" + column, null);
    }

    /** Drops the ticket with this value from the SSO cache (sso) or the SDK's own. */
    public synchronized void deleteAuthToken(Context context, String token, boolean sso) {
        // A null ticket matches nothing.
        if (token == null) {
            return;
        }
        String prefix = sso ? "sso#" : "token#";
        SharedPreferences p = prefs(context);
        SharedPreferences.Editor e = p.edit();
        for (Map.Entry<String, ?> en : p.getAll().entrySet()) {
            String key = en.getKey();
            // Only the authtoken column holds the ticket, since authtokenTtl does not end in
            // #authtoken; every account and realm holding this ticket value is cleared.
            if (key.startsWith(prefix) && key.endsWith("#authtoken") && token.equals(en.getValue())) {
                // Cutting off authtoken keeps the prefix with its #, such as token#alice#r1#, so
                // all three columns can be removed.
                String base = key.substring(0, key.length() - "authtoken".length());
                e.remove(base + "authtoken").remove(base + "authtokenTtl").remove(base + "authtokenTime");
            }
        }
        e.apply();
    }

    /** The id of the account that holds this ticket. */
    public synchronized String getUserId(Context context, String token) {
        String account = accountOfToken(context, token);
        // Userid is read from user#account#Userid of the account found.
        return account == null ? null : getUserData(context, "Userid", account);
    }

    /** Where the account that holds this ticket registered. */
    public synchronized String getLocation(Context context, String token) {
        String account = accountOfToken(context, token);
        return account == null ? null : getUserData(context, "Location", account);
    }

    private String accountOfToken(Context context, String token) {
        if (token == null) {
            return null;
        }
        for (Map.Entry<String, ?> en : prefs(context).getAll().entrySet()) {
            String key = en.getKey();
            // Both the SDK's own tickets and the SSO tickets are searched.
            if ((key.startsWith("token#") || key.startsWith("sso#")) && key.endsWith("#authtoken")
                    && token.equals(en.getValue())) {
                String[] parts = key.split("#");
                // The account name is the second field: token#alice#r1#authtoken gives alice.
                return parts[1];
            }
        }
        return null;
    }

    private DataCache() {
    }
}
