/*
 * Finds installed theme packages, reads their install data through PackageManager, and decides
 * whether a theme's template version is one the device accepts. The version check maps a filter
 * mode to a category and uses Utils.APPS_MAP to find the packages that serve that category. It
 * reads a semicolon-separated version list from the meta-data of the first installed one and
 * compares it with the first character of the theme's template version. Failed lookups return
 * null, 0, false or an empty list rather than throwing, except isCustomTheme on a null name.
 */
package com.lenovo.themecenter.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplicationsStateUtils {

    /**
     * Compile-time switch for the Log.i calls in the version checks.
     */
    private static final boolean DBG = true;
    private static final String TAG = "ApplicationsStateUtils";

    public static final String KEY_ONLINE_START_INDEX = "key_online_start_index";
    public static final String KEY_ONLINE_COUNT = "key_online_count";
    public static final String KEY_ONLINE_URL = "key_online_url";
    public static final String KEY_ONLINE_DRAWABLE = "key_online_drawable";
    public static final String KEY_ONLINE_CATEGORY = "key_online_category";
    public static final String KEY_ONLINE_PACKAGE_NAME = "key_online_packagename";


    /**
     * Returns one package name per activity that resolves the theme-center action, in resolver
     * order. A package with several such activities appears several times, and a null context
     * gives an empty list, never null.
     */
    public static ArrayList<String> getAllThemePackages(Context context) {
        ArrayList<String> packages = new ArrayList<String>();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent("android.intent.action.LenovoThemeCenter");
            List<ResolveInfo> l = pm.queryIntentActivities(intent, 0);
            if (l != null && l.size() > 0 ) {
                for (int i = 0 ; i < l.size(); i++) {
                    ResolveInfo ri = l.get(i);
                    if (ri != null && ri.activityInfo != null) {
                        packages.add(ri.activityInfo.packageName);
                    }
                }
            }
        }
        return packages;
    }

    /**
     * Returns the package's private data directory (dataDir), not its APK path. Gives null for a
     * null argument or an unknown package.
     */
    public static String getThemePackagePath(Context context, String packagename) {
        if (context != null && packagename != null) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pi;
            try {
                pi = packageManager.getPackageInfo(packagename, 0);
                if (pi != null && pi.applicationInfo != null) {
                    return pi.applicationInfo.dataDir;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Install time in milliseconds since the epoch, as PackageInfo reports it. A null argument or
     * an unknown package gives 0, so a result of 0 cannot be told apart from a failure.
     */
    public static long getThemePackageFirstInstalledTime(Context context, String packagename) {
        if (context != null && packagename != null) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pi;
            try {
                pi = packageManager.getPackageInfo(packagename, 0);
                if (pi != null) {
                    return pi.firstInstallTime;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 此方法用于判断主题的版本号是否与请求的版本号一致
     * @param info
     *            主题资源
     * @return 主题类型及版本号是否一致true or false
     */
    public static boolean isThemeOfRequestVersion(Context context, int filtermode, ThemeInfo info) {
        // A null context or info gives false. Otherwise the result is true when the category has
        // no version list, or when Utils.isMapContains finds the theme's resource id for the
        // category in APPS_MAP.
        boolean ret = false;
        if (context != null && info != null) {
            PackageManager pm = context.getPackageManager();
            //服务器返回的主题的模板版本号
            String versioncode = info.getResourceTemplateVersion();
            String packageName = info.getResourceId();
            //app本地标签中配置的支持的版本
            ArrayList<String> requestVersion = getRequestVersionOfApp(pm,filtermode);
            String category = OnlineUtils.GetRequsetCategory(filtermode);
            boolean contains = Utils.isMapContains(Utils.APPS_MAP,category,packageName);
            if (DBG) Log.i(TAG, "versioncode =:" + versioncode + ", requestVersion =:" + requestVersion);
            // Only the first character is compared: template version "3.1" gives "3", which
            // matches a list such as ["2","3"], so the theme is accepted. A version of "12" is
            // compared as "1", and a null or empty version leaves "", which matches only an empty
            // list entry.
            String first = "";
            if (versioncode != null && !"".equals(versioncode)) {
                first = versioncode.substring(0, 1);
            }
            if (requestVersion != null && !contains) {
                ret =  requestVersion.contains(first);
            } else {
                //如果本地没有配置版本号则默认为不限制
                ret =  true;
            }
        }
        if (DBG) Log.i(TAG, "isThemeOfRequestVersion = " + ret);
        return ret;
    }

    /**
     * 此方法用于判断主题的版本号是否与请求的版本号一致
     * @param cate
     *            请求的分类
     * @param info
     *            主题资源
     * @return 主题类型及版本号是否一致true or false
     */
    public static boolean isThemeOfRequestVersion(Context context, String cate, ThemeInfo info) {
        // Converts the category name to a filter mode and delegates, so both overloads apply the
        // same rule.
        boolean ret = false;
        int filter = OnlineUtils.GetRequstFiltermode(cate);
        ret = isThemeOfRequestVersion(context,filter,info);
        return ret;
    }

    /**
     * 获取ThemeCenter支持的版本，由各个模块的meta-data配置
     */
    public static ArrayList<String> getRequestVersionOfApp(PackageManager pm,int filtermode){
        // Returns null when the category is not a key of APPS_MAP, when its package array is
        // empty, when none of its packages is installed, or when the chosen meta-data key is
        // absent.
        ArrayList<String> requestVersions = null;
        String category = OnlineUtils.GetRequsetCategory(filtermode);
        Map<String, String[]> appPackageNamesMap = Utils.APPS_MAP;
        if(appPackageNamesMap.containsKey(category)){
            String[] appPackageNames = appPackageNamesMap.get(category);
            try {
                String temp = null;
                if(appPackageNames != null && appPackageNames.length > 0){
                    // Packages are tried in array order, and uninstalled ones are skipped.
                    for(String p:appPackageNames){
                        ApplicationInfo appInfo;
                        try {
                            appInfo = pm.getApplicationInfo(p,
                                    PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            if(DBG)Log.i(TAG, "getRequestVersionOfApp(), not installed: " + p);
                            continue;
                        }
                        if(DBG)Log.i(TAG, "getRequestVersionOfApp(), p =: " + p);
                        // The key read depends on the category: bootshut, font, or the general
                        // request key. String.valueOf turns a missing key into the text "null",
                        // which createListOfSplite treats as no list, and turns a numeric value
                        // such as 3 into "3".
                        if(appInfo != null && appInfo.metaData != null){
                            //支持多个版本，格式为aaa;bbb;ccc
                            if("bootshut".equals(category))
                                temp = String.valueOf(appInfo.metaData.get("themecenter:bootshut_theme_versioncode"));
                            else if("font".equals(category)){
                                //支持多个版本，格式为aaa;bbb;ccc;1
                                temp = String.valueOf(appInfo.metaData.get("themecenter:font_theme_versioncode"));
                            } else {
                                temp = String.valueOf(appInfo.metaData.get("themecenter:request_theme_versioncode"));
                            }
                            // The first installed package that has any meta-data ends the search,
                            // even if it lacks the key, so later packages are never read.
                            break;
                        }
                    }
                    // If no package was installed, temp is still null here, so the result is null.
                    requestVersions = createListOfSplite(temp, ";");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return requestVersions;
    }

    /**
     * 构建支持的版本的列表
     */
    public static ArrayList<String> createListOfSplite(String base,String splite){
        // Splits base on splite, which String.split reads as a regular expression. For example,
        // "2;3;" gives ["2","3"] because trailing empty parts are dropped. Returns null for a null
        // base, for the literal "null", or for a null separator.
        ArrayList<String> dest = null;
        if(base!= null && !base.equals("null") && splite != null){
            dest = new ArrayList<String>();
            String[] splites = base.split(splite);
            if(splites != null ){
                for(String s:splites){
                    dest.add(s);
                }
            }

        }
        return dest;
    }

    public static boolean isCustomTheme(Context context,String packagename){
        // Tests the name for the CUSTOM_THEME_ID_PRE prefix; a null name throws
        // NullPointerException.
        return packagename.startsWith(CustomThemeInfo.CUSTOM_THEME_ID_PRE);
    }
}
