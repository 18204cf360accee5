/*
 * Holds the theme-store endpoint URLs and the lookup tables that convert between category names,
 * numeric filter modes, resource type ids and server content codes. It also has small helpers for
 * network state, installed packages, session values and image URLs. Every endpoint string is built
 * from URL_OF_HOST when the class initialises, after the static block has run.
 * getTemplateJsonString calls getSupportedTemplateIdsByResType, which either fans out over
 * sResTypeIds or calls getRequestVersionOfApp. That method turns a resource type back into a
 * category, finds its packages in Utils.APPS_MAP and reads a version string from their manifest
 * metadata.
 */
package com.lenovo.themecenter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lenovo.themecenter.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineUtils {
    public final static String TAG = "OnlineUtils";
    public final static boolean DBG = true;
    public static String URL_OF_HOST = "http://theme.store.example/ThemeStore2/";
    /**
     * Unlike the endpoint constants, this host is read again on every getImageUrlWithNoCompress
     * call, so reassigning it changes the URLs built by later calls.
     */
    public static String URL_OF_STATIC_RESOURCE_HOST = "http://static.theme.store.example/static/theme2/";
    static {
        // Static initialisers run in textual order, so this block finishes before any endpoint
        // constant below is built; a host swapped here therefore flows into every URL_OF_* value
        // derived from URL_OF_HOST.
        if("generic".equals("test_server")){

            URL_OF_HOST = "http://test.store.example/ThemeStore/";
            URL_OF_STATIC_RESOURCE_HOST = "http://static.test.store.example/static/theme/";
        }
    }

    /**
     * Each endpoint is concatenated once at class initialisation, so a later assignment to the
     * public URL_OF_HOST field does not change these constants.
     */
    public static final String URL_OF_REGISTER = URL_OF_HOST + "APP/ReqSessionId";
    public static final String URL_OF_REQ_RES_LIS = URL_OF_HOST + "APP/QueryResList";
    public static final String URL_OF_REQ_RES_DETAIL = URL_OF_HOST + "APP/QueryResDetail";
    public static final String URL_OF_REQ_RES_DETAIL2 = URL_OF_HOST + "APP/QueryResDetail2";
    public static final String URL_OF_REQ_RES_DOWNLOAD = URL_OF_HOST + "APP/QueryResDownload";
    public static final String URL_OF_REQ_RES_TYPES = URL_OF_HOST + "APP/QueryResTypes";
    public static final String URL_OF_REQ_BANNER_LIST = URL_OF_HOST + "APP/QueryBannerList";
    public static final String URL_OF_POST_FEEDBACK = URL_OF_HOST + "APP/PostFeedback";
    public static final String URL_OF_POST_COMMENT = URL_OF_HOST + "APP/AddResComment";
    public static final String URL_OF_GET_COMMENTS = URL_OF_HOST + "APP/QueryResComment";
    public static final String URL_OF_USER_LOGIN = URL_OF_HOST + "APP/CustUserLogin";
    public static final String URL_OF_USER_LOGOUT = URL_OF_HOST + "APP/CustUserLogout";
    public static final String URL_OF_EXIT_USER_INFORMATION = URL_OF_HOST + "APP/EditUserInfo";
    public static final String URL_OF_GET_USER_FAVOUR_COUNT = URL_OF_HOST + "APP/QueryUserExtInfo";
    public static final String URL_OF_POST_COLLECT = URL_OF_HOST + "APP/AddResFavorite";
    public static final String URL_OF_POST_DE_COLLECT = URL_OF_HOST + "APP/DelResFavorite";
    public static final String URL_OF_POST_USER_BEHAVIOR = URL_OF_HOST + "APP/UpdateUserBehavior";
    public static final String URL_OF_REQ_ALBUM_INFO = URL_OF_HOST + "APP/QueryAlbumInfo";
    public static final String URL_OF_REQ_CREATE_ORDER = URL_OF_HOST + "APP/ReqCreateOrder";
    public static final String URL_OF_QUERY_ORDER_TRADE_STATUS = URL_OF_HOST
            + "APP/QueryOrderTradeStatus";

    public static final String URL_OF_QUERY_RES_TRADE_STATUS = URL_OF_HOST
            + "APP/QueryResTradeStatus";

    public static final String URL_OF_QUERY_PAY_RECORDS = URL_OF_HOST + "APP/QueryPaymentRecords";
    public static final String URL_OF_DOWNLOAD_LIVE_WALLPAPER_APK = URL_OF_HOST
            + "APP/QueryDynamicWpPlugin";
    public static final String URL_OF_REQ_RING_LIS = URL_OF_HOST + "APP/QueryRingtoneList";
    public static final String URL_OF_PUSH_TICKET = URL_OF_HOST + "APP/UpdatePushToken";
    public static final String URL_OF_QUERY_OFFLINE_SYSTEM_MESSAGE = URL_OF_HOST
            + "APP/QueryOfflineSysMsg";
    public static final String URL_OF_DOWNLOAD_RING = URL_OF_HOST + "APP/DownloadRingtone";
    public static final String URL_OF_DOWNLOAD_WALLPAPER = URL_OF_HOST + "APP/DownloadWallpaper";
    public final static String URL_OF_REQ_COLLECTION_RECORD = URL_OF_HOST + "APP/QueryResFavorite";
    public final static String URL_OF_COMMIT_PERSONAL_IMAGE = URL_OF_HOST + "APP/UploadHeadImage";

    // Wallpaper Share URL

    public final static String URL_OF_COMMIT_WALLPAPERSHARE_IMAGE = URL_OF_HOST
            + "APP/sharePicture/uploadImg";

    public final static String URL_OF_PRAISE_WALLPAPERSHARE_IMAGE = URL_OF_HOST
            + "APP/sharePicture/praise";

    // accusation
    public final static String URL_OF_ACCUSATION_WALLPAPERSHARE_IMAGE = URL_OF_HOST
            + "APP/sharePicture/report";

    // Download ShareWallpaper

    public final static String URL_OF_DOWNLOAD_SHAREWALLPAPER = URL_OF_HOST
            + "APP/sharePicture/download";

    // ImageList

    public static final String URL_OF_COMMIT_WALLPAPERSHARE_LIST = URL_OF_HOST
            + "APP/sharePicture/list";

    // ImageInfo

    public static final String URL_OF_COMMIT_WALLPAPERSHARE_INFO = URL_OF_HOST
            + "APP/sharePicture/imgInfo";

    // Zone URL
    public final static String URL_OF_REQ_ZONE_LIS = URL_OF_HOST + "APP/zone/list";
    public final static String URL_OF_REQ_ZONE_ISSUE_LIS = URL_OF_HOST + "APP/zone/issueList";
    public final static String URL_OF_REQ_ZONE_ISSUE_INFO = URL_OF_HOST + "APP/zone/issueInfo";
    public final static String URL_OF_REQ_ZONE_RECOMMANDATION_LIS = URL_OF_HOST
            + "APP/zone/recommend";
    public final static String URL_OF_REQ_ZONE_DET = URL_OF_HOST + "APP/zone/info";

    public static final int ORDER_TYPE_DEFAULT = 1;

    /**
     * Maps a category name to its server content code by comparing against literals, so a null or
     * unknown type returns "" without throwing. Categories such as "ring", "layer" or
     * "lockscreen_wallpaper", which GetRequsetCategory can produce, also give "" here, and neither
     * E2E code is ever returned.
     */
    public static String GetRequestContentCode(String type) {
        String contentCode = "";
        if ("themesuite".equals(type)) {
            contentCode = SYSTEM_THEME_TYPECODE;
        } else if ("launcher".equals(type)) {
            contentCode = LAUNCHER_THEME_TYPECODE;
        } else if ("lockscreen".equals(type)) {
            contentCode = LOCKSCREEN_TYPECODE;
        } else if ("wallpaper".equals(type)) {
            contentCode = WALLPAPER_TYPECODE;
        } else if ("systemwidget".equals(type)) {
            contentCode = SYSTEMWIDGET_THEME_TYPECODE;
        } else if ("bootshut".equals(type)) {
            contentCode = BOOTSHUT_THEME_TYPECODE;
        } else if ("font".equals(type)) {
            contentCode = FONT_THEME_TYPECODE;
        } else if ("systemui".equals(type)) {
            contentCode = SYSTEMUI_THEME_TYPECODE;
        } else if ("ideafriend".equals(type)) {
            contentCode = IDEAFRIEND_THEME_TYPECODE;
        } else if ("callscreen".equals(type)) {
            contentCode = CALLSCREEN_THEME_TYPECODE;
        }
        return contentCode;

    }

    /**
     * Converts a numeric filter mode to a category name; modes 4 and 13 and every unlisted value
     * give "". It is not the exact inverse of GetRequstFiltermode: mode 3 yields "wallpaper", but
     * GetRequstFiltermode("wallpaper") returns -1.
     */
    public static String GetRequsetCategory(int filtermode) {
        String category = "";
        if (filtermode == 1) {
            category = "themesuite";
        } else if (filtermode == 2) {
            category = "lockscreen";
        } else if (filtermode == 3) {
            category = "wallpaper";
        } else if (filtermode == 5) {
            category = "launcher";
        } else if (filtermode == 6) {
            category = "systemwidget";
        } else if (filtermode == 7) {
            category = "callscreen";
        } else if (filtermode == 8) {
            category = "bootshut";
        } else if (filtermode == 9) {
            category = "font";
        } else if (filtermode == 4) {
            // mode 4 has no category
        } else if (filtermode == 10) {
            category = "systemui"; 
        } else if (filtermode == 11) {
            category = "ideafriend"; 
        } else if (filtermode == 12) {
            category = "lockscreen_wallpaper";
        } else if (filtermode == 14) {
            category = "ring";
        } else if (filtermode == 15) {
            category = "layer";
        }
        return category;

    }

    /**
     * Case-insensitive reverse lookup that returns -1 for unmatched names, for example
     * "themesuite". Because it calls equalsIgnoreCase on the argument, a null category throws
     * NullPointerException. "systemanim" maps to 13 although GetRequsetCategory(13) returns "".
     */
    public static int GetRequstFiltermode(String category) {
        int filtermode = -1;
        if (category.equalsIgnoreCase("lockscreen")) {
            filtermode = 2;
        } else if (category.equalsIgnoreCase("systemanim")) {
            filtermode = 13;
        } else if (category.equalsIgnoreCase("launcher")) {
            filtermode = 5;
        } else if (category.equalsIgnoreCase("systemwidget")) {
            filtermode = 6;
        } else if (category.equalsIgnoreCase("font")) {
            filtermode = 9;
        } else if (category.equalsIgnoreCase("bootshut")) {
            filtermode = 8;
        } else if (category.equalsIgnoreCase("ideafriend")) {
            filtermode = 11;
        } else if (category.equalsIgnoreCase("callscreen")) {
            filtermode = 7;
        } else if (category.equalsIgnoreCase("ring")) {
            filtermode = 14;
        }
        return filtermode;
    }

    public static final String LOG_ONLINE = "LenovoThemeCenterNet";
    public static final boolean LOG_UNIFIED = true;
    /**
     * Content codes returned by GetRequestContentCode; the strings are passed through unchanged,
     * so they must match the server's values exactly.
     */
    public static final String SYSTEM_THEME_TYPECODE = "20242";// 系统主题
    public static final String E2E_LAUNCHER_THEME_TYPECODE = "lzmztzq";// E2E桌面主题
    public static final String LAUNCHER_THEME_TYPECODE = "20333";// 桌面主题
   
    public static final String LOCKSCREEN_TYPECODE = "20420";// 锁屏主题
    public static final String E2E_LOCKSCREEN_TYPECODE = "lzmjszq";// E2E锁屏壁纸
    
    public static final String WALLPAPER_TYPECODE = "20328";// 壁纸
    public static final String SYSTEMWIDGET_THEME_TYPECODE = "20329";// 系统小部件主题
    public static final String BOOTSHUT_THEME_TYPECODE = "20326";// 开关机主题
    public static final String FONT_THEME_TYPECODE = "20323";// 字体主题
    public static final String SYSTEMUI_THEME_TYPECODE = "20325";// 系统界面主题
    public static final String IDEAFRIEND_THEME_TYPECODE = "20324";// 创意伙伴
    public static final String CALLSCREEN_THEME_TYPECODE = "20327";// 来电接听主题
    public static final String SCENE_TYPECODE = "842";

    public static final String ACTION_LAUNCHER_UPGRADE_FAILED = "com.lenovo.themecenter.online.action.upgrade_failed";

    /**
     * Success and failure codes are consecutive pairs, except 9, which has no failure partner; 10
     * is not assigned.
     */
    public static final int MSG_REQUST_CATEGORY_APPLIST_SUCCESS = 1;
    public static final int MSG_REQUST_CATEGORY_APPLIST_FAIL = 2;
    public static final int MSG_REQUST_APPINFO_SUCCESS = 3;
    public static final int MSG_REQUST_APPINFO_FAIL = 4;
    public static final int MSG_DOWN_LOAD_URL_SUCCESS = 5;
    public static final int MSG_DOWN_LOAD_URL_FAIL = 6;
    public static final int MSG_REQUST_IMAGE_SUCCESS = 7;
    public static final int MSG_REQUST_IMAGE_FAIL = 8;
    public static final int MSG_REQUST_ORIGINAl_IMAGE_SUCCESS = 9;
    public static final int MSG_REQUEST_RES_TYPES_SUCCESS = 11;
    public static final int MSG_REQUEST_RES_TYPES_FAIL = 12;
    public static final int MSG_REQUEST_BANNER_LIST_SUCCESS = 13;
    public static final int MSG_REQUEST_BANNER_LIST_FAIL = 14;
    public static final int MSG_REQUEST_POST_COMMENT_SUCCESS = 15;
    public static final int MSG_REQUEST_POST_COMMENT_FAIL = 16;
    public static final int MSG_REQUEST_POST_USER_BEHAVIOR_SUCCESS = 17;
    public static final int MSG_REQUEST_POST_USER_BEHAVIOR_FAIL = 18;
    public static final int MSG_REQUEST_ALBUM_INFO_SUCCESS = 19;
    public static final int MSG_REQUEST_ALBUM_INFO_FAIL = 20;
    public static final int MSG_REQUEST_CREATE_ORDER_SUCCESS = 21;
    public static final int MSG_REQUEST_CREATE_ORDER_FAIL = 22;

    /**
     * These ids are the keys of the JSON object built for a system theme, and getRequestResType
     * and getCategoryFromResType must stay in step with them. Values 3 and 5 are not assigned.
     */
    public static final int RES_TYPE_SYSTEM_THEME = 1;
    public static final int RES_TYPE_LAUNCHER_THEME = 4;
    public static final int RES_TYPE_SYSTEMWIDGET_THEME = 6;
    public static final int RES_TYPE_SYSTEMUI_THEME = 7;
    public static final int RES_TYPE_BOOTSHUT_THEME = 8;
    public static final int RES_TYPE_FONT_THEME = 9;
    public static final int RES_TYPE_IDEAFRIEND_THEME = 10;
    public static final int RES_TYPE_CALLSCREEN_THEME = 11;
    public static final int RES_TYPE_RING_THEME = 12;
    public static final int RES_TYPE_LOCKSCREEN = 2;

    public enum fileType {
        FT_LEAPP, FT_APK, FT_IMAGE
    }

    /**
     * A missing package makes getPackageInfo throw NameNotFoundException, which is caught and
     * printed, so the result is false instead of an exception. A null context or name skips the
     * lookup and also gives false.
     */
    public static boolean isOnlineThemeInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        if (context != null && packageName != null && packageName != "") {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    isInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isInstalled;
    }

    /**
     * Check whether the network is connected or not.
     * 
     * @return true if the net work is connected, false otherwise;
     */
    public static boolean isNetworkConnected(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, which ends in false.
        // isAvailable reports that connectivity is possible, not that a connection is established.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Check whether the wifi network is connected or not.
     * 
     * @return true if the net work is connected, false otherwise;
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The Wi-Fi check uses isConnected, which is stricter than the isAvailable test used
            // for the active and mobile networks.
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Check whether the Mobile network is connected or not.
     * 
     * @return true if the net work is connected, false otherwise;
     */
    public static boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Queries the mobile network by type even when Wi-Fi is the active network, so both
            // this and isWifiConnected can return true together.
            NetworkInfo mMobileNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null) {
                return mMobileNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * RES_TYPE_SYSTEM_THEME must never be in this array: getSupportedTemplateIdsByResType recurses
     * on every entry and would then loop without end. The ring type is also left out, so the
     * system-theme JSON has no ring key.
     */
    public static final int[] sResTypeIds = new int[] {
            RES_TYPE_LOCKSCREEN, RES_TYPE_LAUNCHER_THEME, RES_TYPE_SYSTEMWIDGET_THEME,
            RES_TYPE_SYSTEMUI_THEME, RES_TYPE_BOOTSHUT_THEME, RES_TYPE_FONT_THEME,
            RES_TYPE_IDEAFRIEND_THEME, RES_TYPE_CALLSCREEN_THEME,};

    /**
     * Inverse of getCategoryFromResType for the ten listed categories. Any other name, including
     * "wallpaper" and null, returns 0, and getCategoryFromResType(0) returns null.
     */
    public static int getRequestResType(String category) {
        int resType = 0;
        if ("themesuite".equals(category)) {
            resType = RES_TYPE_SYSTEM_THEME;
        } else if ("launcher".equals(category)) {
            resType = RES_TYPE_LAUNCHER_THEME;
        } else if ("lockscreen".equals(category)) {
            resType = RES_TYPE_LOCKSCREEN;
        } else if ("systemwidget".equals(category)) {
            resType = RES_TYPE_SYSTEMWIDGET_THEME;
        } else if ("bootshut".equals(category)) {
            resType = RES_TYPE_BOOTSHUT_THEME;
        } else if ("font".equals(category)) {
            resType = RES_TYPE_FONT_THEME;
        } else if ("systemui".equals(category)) {
            resType = RES_TYPE_SYSTEMUI_THEME;
        } else if ("ideafriend".equals(category)) {
            resType = RES_TYPE_IDEAFRIEND_THEME;
        } else if ("callscreen".equals(category)) {
            resType = RES_TYPE_CALLSCREEN_THEME;
        } else if ("ring".equals(category)) {
            resType = RES_TYPE_RING_THEME;
        }
        return resType;
    }

    public static String getCategoryFromResType(int resType) {
        if (resType == RES_TYPE_SYSTEM_THEME) {
            return "themesuite";
        }
        if (resType == RES_TYPE_LAUNCHER_THEME) {
            return "launcher";
        }
        if (resType == RES_TYPE_LOCKSCREEN) {
            return "lockscreen";
        }
        if (resType == RES_TYPE_SYSTEMWIDGET_THEME) {
            return "systemwidget";
        }
        if (resType == RES_TYPE_BOOTSHUT_THEME) {
            return "bootshut";
        }
        if (resType == RES_TYPE_FONT_THEME) {
            return "font";
        }
        if (resType == RES_TYPE_SYSTEMUI_THEME) {
            return "systemui";
        }
        if (resType == RES_TYPE_IDEAFRIEND_THEME) {
            return "ideafriend";
        }
        if (resType == RES_TYPE_CALLSCREEN_THEME) {
            return "callscreen";
        }
        if (resType == RES_TYPE_RING_THEME) {
            return "ring";
        }
        return null;
    }

    /**
     * Returns "1" unless a version is found. Packages are tried in map order: a missing package is
     * logged and skipped, and a package without metadata is also skipped. The first package that
     * has metadata decides the result, even when its key is absent, because the loop breaks in
     * both cases.
     */
    public static String getRequestVersionOfApp(int resType) {
        String requestVersion = "1";
        String version = null;
        String category = getCategoryFromResType(resType);
        if (Utils.APPS_MAP.containsKey(category)) {
            String[] packageName = Utils.APPS_MAP.get(category);
            if (packageName != null && packageName.length > 0) {
                for (String p : packageName) {
                    try {
                        PackageManager pm = Utils.getApplicationContext().getPackageManager();
                        ApplicationInfo appInfo = pm.getApplicationInfo(p,
                                PackageManager.GET_META_DATA);

                        if (appInfo != null && appInfo.metaData != null) {
                            if ("bootshut".equals(category)) {
                                // Boot/shutdown and font packages publish their version under
                                // their own metadata keys; every other category shares one key.
                                version = String.valueOf(appInfo.metaData
                                        .get("themecenter:bootshut_theme_versioncode"));
                            } else if ("font".equals(category)) {
                                version = String.valueOf(appInfo.metaData
                                        .get("themecenter:font_theme_versioncode"));
                            } else
                                version = String.valueOf(appInfo.metaData
                                        .get("themecenter:request_theme_versioncode"));

                            // String.valueOf on a missing Bundle entry gives the text "null", not
                            // a null reference, so that text is what marks an absent key here.
                            if (version == null || version.equals("null")) {
                                break;
                            }
                            // Normalises the list separator and drops one trailing comma. For
                            // example, "3;4;" becomes "3,4," and then "3,4".
                            version = version.replace(";", ",");
                            if (version.endsWith(",")) {
                                version = version.substring(0, version.length() - 1);
                            }
                            requestVersion = version;
                            break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "package: " + p + " is not found!");
                    }
                }
            }
        }
        return requestVersion;
    }

    /**
     * Returns a String for every type except the system theme, which gets a JSONObject keyed by
     * each id in sResTypeIds. For example, resType 1 gives {"2":"…","4":"…",…}, each value coming
     * from getRequestVersionOfApp. The recursion is only one level deep because no entry in
     * sResTypeIds equals RES_TYPE_SYSTEM_THEME.
     */
    public static Object getSupportedTemplateIdsByResType(int resType) {        
        if (resType != RES_TYPE_SYSTEM_THEME) {
            return getRequestVersionOfApp(resType);
        } else {
            // a system theme collects the template ids of every sub resource type
            JSONObject object = new JSONObject();
            // A JSONException from put is only printed, so the object built so far is returned
            // with fewer keys instead of the call failing.
            try {
                for (int id : sResTypeIds) {
                    object.put(String.valueOf(id), getSupportedTemplateIdsByResType(id));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }

    /**
     * Wraps the template ids under "tempId". For example, a font type with no matching metadata
     * gives {"tempId":"1"}, and a system theme nests the whole per-type object.
     */
    public static String getTemplateJsonString(int resType){
        JSONObject obj = new JSONObject();
        try {
            obj.put("tempId", getSupportedTemplateIdsByResType(resType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DBG) {
            Log.d(TAG,"getTemplateJsonString="+obj.toString());
        }
        return obj.toString();
    }
    
    /**
     * Reads "sessionId" from the private "Ams" preferences file and returns null until a value has
     * been stored there.
     */
    public static String getSessionId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Ams", Context.MODE_PRIVATE);
        return sp.getString("sessionId", null);
    }

    /**
     * The context argument is ignored; the value comes from the AppData singleton.
     */
    public static String getST(Context context) {
        return AppData.getInstance().getSt();
    }

    /**
     * As with getST, the context is unused and the id comes from AppData.
     */
    public static String getUserId(Context context) {
        return AppData.getInstance().getUserID();
    }

    public static final String APPINFO_SNAP_IMAGE_SUFFIX = "?isCompress=true&width=163&height=271&quantity=0.4&rotate=true";

    /**
     * A null input is logged and returns null. A URL that already starts with "http", including
     * "https", is returned unchanged. Any other value is treated as a path and appended to the
     * static host, so "a/b.jpg" becomes URL_OF_STATIC_RESOURCE_HOST + "a/b.jpg". Because the host
     * already ends with "/", a path should not start with one.
     */
    public static String getImageUrlWithNoCompress(String preUrl) {
        String newurl = null;
        if (preUrl == null) {
            Log.i(TAG, "getImageUrlWithNoCompress oriUrl == null");
        } else {
            if(!preUrl.startsWith("http")){
            newurl = URL_OF_STATIC_RESOURCE_HOST + preUrl;                
            }else{
                newurl = preUrl; 
            }
            Log.i(TAG, "onlineImageUrlFilter destUrl = :" + newurl);
        }
        return newurl;
    }

}
