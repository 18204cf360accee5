/*
 * Tells other apps and system components, through broadcast intents, which theme resource to
 * apply, and keeps the related state in Settings.System and SharedPreferences. An instance wraps
 * one ThemeResInfo and a Context. configChange sends a combined package-to-path config string, and
 * update sends the apply broadcast that fits the resource category. The static helpers revert a
 * package to its default theme, or re-send both broadcasts for the current theme on a background
 * thread, config first and then update. The user each broadcast targets is chosen from the user id
 * captured when the class is loaded.
 */
package com.lenovo.themecenter.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.BitmapUtils;
import com.lenovo.themecenter.util.RootExecUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.util.ZipFileUtils;
import com.lenovo.themecenter.wallpaper.WallpaperUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ThemeChangeBroadcaster {
    private static final String TAG = "ThemeChangeBroadcaster";
    public static final String THEME_CALLSCREEN_DO_ACTION = "android.intent.action.incallui.themechange";
    private static final String THEME_CHANGE_DO_ACTION = "android.intent.action.UPDATE_LOCAL_THEME";
    private static final String THEME_LEWIDGET_DO_ACTION = "action_themecenter_themechange_lewidget";
    private static final String THEME_CHANGE_CONFIG_ACTION = "android.intent.action.CHANGE_THEME_TO_LOCAL";
    /**
     * Extra key for the widget broadcast; revertToDefaultTheme sends "0" in it, while update sends
     * the launcher resource id.
     */
    private static final String KEY_LEWIDGET = "resId";
    private static final String ACTION_CHANGE_RECENT_TASK_STYLE =
            "com.lenovo.themecenter.action.recenttaskstyle";
    private static final String THEME_LELAUNCHER_DO_ACTION = "action_themecenter_themechange_lelauncher";
    private static final String THEME_LOCKSCREEN_DO_ACTION = "action_themecenter_themechange_lockscreen";
    /**
     * weather theme path key
     */
    public static final String THEME_WEATHER_PATH_KEY = "themecenter_themePath";

    /**
     * set lewea theme path action
     */
    public static final String THEME_WEATHER_DO_ACTION = "com.lenovo.themecenter.action.do.weather";
    /**
    * set lewea theme path extra string
    */
    public static final String EXTRA_WEATHER_PKG_NAME = "WeatherPkgName";
    /**
     * The resource every instance method reads; it is assigned only in the constructor.
     */
    private final ThemeResInfo mInfo;
    private Context mContext;
    /**
     * Read once at class initialization, so a later user switch does not change it. When it is 0,
     * broadcasts go out with plain sendBroadcast; otherwise most of them are sent explicitly to
     * user 0.
     */
    private static final int CURRENTUSERID = ActivityManager.getCurrentUser();
    /**
     * Always true, so every DBG-guarded log line runs.
     */
    private static final boolean DBG = true;
    /**
     * Used both as the SharedPreferences file name and as the boolean key inside it.
     */
    private static final String FIRST_TIME_APPLY_THEME = "first_time_apply_theme";

    public ThemeChangeBroadcaster(Context context, ThemeResInfo info) {
        this.mContext = context;
        this.mInfo = info;
    }

    /**
     * Does nothing when pkgname is null. Otherwise it removes the package's theme resources and
     * broadcasts a theme id of "0" for that single package; for the three launcher package names
     * it also broadcasts a widget reset.
     */
    public static void revertToDefaultTheme(final Context ctx, final String pkgname) {
        if (null != pkgname) {
            new Thread() {
                public void start() {
                    RootExecUtils.delPkgRes(ctx, pkgname);
                };
            }.start();
            // The Pkgs extra holds one package name here, unlike configChange, which sends a
            // semicolon-separated list of entries.
            Intent i = new Intent(THEME_CHANGE_DO_ACTION);
            i.putExtra("Pkgs", pkgname);
            i.putExtra("themeid", "0");
            Log.e(TAG, "revertToDefaultTheme() action =:" + THEME_CHANGE_DO_ACTION + "pkgname =:"
                    + pkgname + ",themeid = 0");
            ctx.sendBroadcast(i);

            //reset lewidget theme
            if (pkgname.equalsIgnoreCase("com.lenovo.launcher") || pkgname.equalsIgnoreCase("com.lenovo.xlauncher")
                    || pkgname.equalsIgnoreCase("com.lenovo.launcherhd")) {
                // "0" is the same value sent as themeid above, so the widgets follow the launcher
                // back to the default theme.
                Intent ii = new Intent(THEME_LEWIDGET_DO_ACTION);
                ii.putExtra(KEY_LEWIDGET, "0");
                Log.e(TAG,
                        "revertToDefaultTheme() action =:" + THEME_LEWIDGET_DO_ACTION + ",KEY_LEWIDGET = 0");
                ctx.sendBroadcast(ii);
            }
        }
    }

    /**
     * Does nothing if either argument is null. Otherwise a new thread waits 200 ms, sends the
     * config broadcast, waits 500 ms more and then calls update(false), so a launcher theme is
     * re-applied without asking for a wallpaper change.
     */
    public static void reAppplyCurrentThemeRes(final Context ctx, final String pkgname,
            final ThemeResInfo currentInfo) {
        if (null != pkgname && null != currentInfo) {
            final ThemeChangeBroadcaster broadcaster = new ThemeChangeBroadcaster(ctx, currentInfo);
            new Thread() {
                public void run() {
                    try {
                        // The delays order the two broadcasts in time; if the thread is
                        // interrupted during either sleep, every step after it is skipped and only
                        // the stack trace is printed.
                        Thread.sleep(200);
                        broadcaster.configChange();
                        Thread.sleep(500);
                        // configChange already returns early when framework zip is unsupported, so
                        // in that case neither broadcast is sent.
                        if (AdapterUtils.isFrameworkZipSupport(ctx)) {
                            broadcaster.update(false);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                };
            }.start();
        }
    }

    public ThemeResInfo getResInfo() {
        return mInfo;
    }

    /**
     * Sends nothing unless framework zip themes are supported. The Pkgs extra is built by
     * creatConfigValue and may be an empty string when no entry qualifies.
     */
    public void configChange() {
        if (!AdapterUtils.isFrameworkZipSupport(mContext))
            return;
        Intent intent = new Intent(THEME_CHANGE_CONFIG_ACTION);
        String value = creatConfigValue();
        intent.putExtra("Pkgs", value);
        Log.e(TAG, "configChange() action =:" + THEME_CHANGE_CONFIG_ACTION + "value =:" + value);
        // The same user test is used for most broadcasts below: user 0 gets a normal broadcast,
        // any other current user sends the intent explicitly to user 0.
        if (CURRENTUSERID == 0) {
            mContext.sendBroadcast(intent);
        } else {
            mContext.sendBroadcastAsUser(intent, new UserHandle(0));
        }
    }

    public void update() {
        update(true);
    }

    /**
     * Dispatches on the resource category. "systemui" sends a recent-task style, "lockscreen"
     * sends a full description of the lockscreen resource, and every other category either uses
     * the launcher-integration path or the generic theme-change broadcast. The changeWallpaper
     * flag is read only in the generic path for the launcher category.
     */
    public void update(boolean changeWallpaper) {
        // The category comparisons use equalsIgnoreCase, so "SystemUI" and "systemui" take the
        // same branch.
        if (mInfo.getResourceCategory().equalsIgnoreCase("systemui")) {
            Intent intent = new Intent();
            intent.setAction(ACTION_CHANGE_RECENT_TASK_STYLE);
            int resId = Integer.parseInt(mInfo.getResourceId());
            Log.v(TAG, "SendBroadcast to SystemUI,resid = " + resId);
            // Only the parity of the resource id is sent. For example, id 7 gives "1" and id 4
            // gives "0". An id that is not numeric throws NumberFormatException from the parse
            // above.
            intent.putExtra("resid", String.valueOf(resId % 2));
            mContext.sendBroadcastAsUser(intent, new UserHandle(0));
        } else if (mInfo.getResourceCategory().equalsIgnoreCase("lockscreen")) {
            // Picks the first package in the lockscreen candidate list that is installed;
            // packageName stays null if the list is missing or none is installed.
            String pkgs[] = Utils.APPS_MAP.get("lockscreen");
            String packageName = null;
            if (null != pkgs) {
                for (String pkg : pkgs) {
                    if (Utils.isPackageExist(mContext, pkg)) {
                        packageName = pkg;
                        break;
                    }
                }
            }
            String targetPath = null;
            ArrayList<String> resFilePathList = mInfo.getResFilePath();
            if (resFilePathList != null) {
                // Downloaded resources are addressed by a path under /data/local/theme built from
                // the package, the resource id and the file extension. For example, ".../abc.zip"
                // with id "12" gives /data/local/theme/<pkg>/12.zip. Preloaded resources use their
                // own file path, and any other type leaves targetPath null.
                if (mInfo.getResourceType() == ResourcePackageDetector.ResType.DOWNLOAD) {
                    String path = resFilePathList.get(0);
                    String resName = path.substring(path.lastIndexOf("/") + 1);
                    // The extension includes the dot, so it can be appended straight after the id.
                    String resExt = resName.substring(resName.lastIndexOf("."));
                    targetPath = "/data/local/theme" + File.separator + packageName + File.separator
                            + mInfo.getResourceId() + resExt;
                } else if ((mInfo.getResourceType() == ResourcePackageDetector.ResType.SYSTEMPRELOAD
                        || mInfo.getResourceType() == ResourcePackageDetector.ResType.OEMPRELOAD))
                {
                    String path = resFilePathList.get(0);
                    targetPath = path;
                }
                // Nothing is broadcast for a lockscreen resource whose path could not be resolved;
                // this is only logged.
                if (targetPath == null) {
                    Log.e("LenovoThemeCenter|Resource", "lockscreen update broadcast : no resource found!");
                } else {
                    // Device names containing "K53" are normalized first, so the model check below
                    // matches every variant of that name.
                    String deviceName = SystemProperties.get("ro.product.device", "");
                    if (deviceName.contains("K53")){
                            deviceName = "K53";
                    }
                    // On two device models, one specific resource id keeps the directory of
                    // targetPath and replaces the file name with a model-specific zip.
                    if (deviceName.equalsIgnoreCase("k33a42")
                            &&mInfo.getResourceId().equalsIgnoreCase("2334")){
                        targetPath = targetPath.substring(0,targetPath.lastIndexOf("/"));
                        targetPath = targetPath+"/res_karatepower.zip";
                    }else if (deviceName.equalsIgnoreCase("k53")
                            &&mInfo.getResourceId().equalsIgnoreCase("2334")){
                        targetPath = targetPath.substring(0,targetPath.lastIndexOf("/"));
                        targetPath = targetPath+"/res_karateplus.zip";
                    }

					//Start vlife lockscreen
                    if("vlife".equals(mInfo.getResourceSubType())
                            && Utils.isPackageExist(mContext,"com.vlife.lenovo.wallpaper")){
                        Log.d(TAG,"start vlife lockscreen.");
                        // The external wallpaper service gets the original resource file path, not
                        // the targetPath computed above, and is told not to set the wallpaper
                        // itself. The standard lockscreen broadcast below is still sent
                        // afterwards.
                        String zipPath = mInfo.getResFilePath().get(0);
                        Intent intent = new Intent();
                        intent.setPackage("com.vlife.lenovo.wallpaper");
                        intent.setAction("action.com.vlife.wallpaper.SET_WALLPAPER_FROM_OTHER");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("zip_path", zipPath);
                        intent.putExtra("partner", "lenovo");
                        intent.putExtra("partnerPackageName","com.lenovo.theme");
                        int wallpaperId = 100;
                        intent.putExtra("wallpaperId",wallpaperId);
                        intent.putExtra("setWallpaper", false);
                        intent.putExtra("setType", "lockscreen");
                        mContext.startService(intent);
                        Log.d(TAG,"vlife lockscreen zipPath="+zipPath);
                    }

                    // Carries every descriptive field of the resource, so a receiver can apply the
                    // lockscreen without looking it up again.
                    Intent intent = new Intent(THEME_LOCKSCREEN_DO_ACTION);
                    intent.putExtra("theme_path", targetPath);
                    intent.putExtra("resource_id", mInfo.getResourceId());
                    intent.putExtra("resource_category", mInfo.getResourceCategory());
                    intent.putExtra("resource_name", mInfo.getResourceName());
                    intent.putExtra("resource_description", mInfo.getResourceDescription());
                    intent.putExtra("resource_originate", mInfo.getResourceOriginate());
                    intent.putExtra("resource_developer", mInfo.getResourceDeveloper());
                    intent.putExtra("resource_version", mInfo.getResourceVersion());
                    intent.putExtra("resource_subtype", mInfo.getResourceSubType());
                    intent.putExtra("resource_versionname", mInfo.getResourceVersionName());
                    intent.putExtra("resource_templateversion", mInfo.getResourceTemplateVersion());
                    intent.putExtra("resource_designer", mInfo.getResourceDesigner());
                    intent.putExtra("resource_platform", mInfo.getResourcePlatform());
                    Log.e(TAG,
                            "update() action =:" + THEME_LOCKSCREEN_DO_ACTION
                                    + ",theme_path =:" + targetPath + ",resource_id =:"
                                    + mInfo.getResourceId() + ",resource_category =:"
                                    + mInfo.getResourceCategory() + ",resource_name =:"
                                    + mInfo.getResourceName() + ",resource_description =:"
                                    + mInfo.getResourceDescription() + ",resource_originate =:"
                                    + mInfo.getResourceOriginate() + ",resource_developer =:"
                                    + mInfo.getResourceDeveloper() + ",resource_version =:"
                                    + mInfo.getResourceVersion() + ",resource_versionname =:"
                                    + mInfo.getResourceVersionName() + ",resource_templateversion =:"
                                    + mInfo.getResourceTemplateVersion() + ",resource_designer =:"
                                    + mInfo.getResourceDesigner() + ",resource_platform =:"
                                    + mInfo.getResourcePlatform() + ",resource_subtype =:"
                                    + mInfo.getResourceSubType());
                    // Unlike the other broadcasts, this one always targets the owner user,
                    // whatever CURRENTUSERID is.
                    mContext.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_OWNER));
                }
            }
        } else {

            // For launcher themes, the weather broadcast and its settings entry are written before
            // either of the launcher paths below runs.
            if (mInfo.getResourceCategory().equalsIgnoreCase("launcher")) {
                updateWeather();
            }
            // With app-icon integration, only the launcher category sends anything from this
            // branch. The theme zip is unpacked, then the wallpaper is set, and the launcher
            // broadcast goes out last, so the receiver sees files that are already extracted.
            if (AdapterUtils.isLenovoAppIconIntegrationSupport(mContext)) {
                if (mInfo.getResourceCategory().equalsIgnoreCase("launcher")) {
                    String mThemePath = mInfo.getResFilePath().get(0);
                    String mThemeResId = mInfo.getResourceId();
                    android.util.Log.d(TAG, "ThemePath=" + mThemePath + ";ThemeResId=" + mThemeResId);
                    Intent intent = new Intent(THEME_LELAUNCHER_DO_ACTION);
                    intent.putExtra("ThemeType", "zip");
                    intent.putExtra("ThemePath", mThemePath);
                    intent.putExtra("ThemeResId", mThemeResId);
                    unZipThemeResources("0", mThemePath, mThemeResId);
                    WallpaperUtils.SetWallpaperInSDcard(mContext);
                    if (CURRENTUSERID == 0) {
                        mContext.sendBroadcast(intent);
                    } else {
                        mContext.sendBroadcastAsUser(intent, new UserHandle(0));
                    }
                }
            } else {
                // Generic path: one broadcast names the single installed target package and the
                // theme id; the launcher category adds companion broadcasts after it.
                Intent intent = new Intent(THEME_CHANGE_DO_ACTION);
                // If no candidate package is installed, the concatenation in creatUpdateValue
                // produces the text "null".
                String updateValue = creatUpdateValue();
                String themeId = mInfo.getResourceId();
                intent.putExtra("Pkgs", updateValue);
                intent.putExtra("themeid", themeId);
                Log.e(TAG, "update() action =:" + THEME_CHANGE_DO_ACTION
                        + ",updateValue =:" + updateValue
                        + ",themeId =:" + themeId);
                // Only launcher receivers get the wallpaper flag; reAppplyCurrentThemeRes passes
                // false and update() passes true.
                if (mInfo.getResourceCategory().equalsIgnoreCase("launcher")) {
                    intent.putExtra("changeWallPaper", changeWallpaper);
                }
                if (CURRENTUSERID == 0) {
                    mContext.sendBroadcast(intent);
                } else {
                    mContext.sendBroadcastAsUser(intent, new UserHandle(0));
                }

                if (mInfo.getResourceCategory().equalsIgnoreCase("launcher")) {
                    if (!AdapterUtils.isTabletProject()) {
                        // Skipped on tablet projects, matching the omission of the weather package
                        // from the config string in createSingleComponentConfigValue. This one is
                        // always a plain broadcast, whatever the current user.
                        Intent ii = new Intent(THEME_LEWIDGET_DO_ACTION);
                        String leWidgetId = mInfo.getResourceId();
                        ii.putExtra(KEY_LEWIDGET, leWidgetId);
                        Log.e(TAG, "update() action =:" + THEME_LEWIDGET_DO_ACTION + ",leWidgetId =:" + leWidgetId);
                        mContext.sendBroadcast(ii);
                    }
                    // A second theme-change broadcast gives the two launcher companion packages
                    // the same theme id, so they switch together with the launcher.
                    Intent i = new Intent(THEME_CHANGE_DO_ACTION);
                    i.putExtra("Pkgs", "com.lenovo.lewea;com.lenovo.launcher.launcherextend");
                    String themeIdt = mInfo.getResourceId();
                    i.putExtra("themeid", themeIdt);
                    Log.e(TAG, "update() action =:" + THEME_CHANGE_DO_ACTION + ",Pkgs =:" + "com.lenovo.lewea;com.lenovo.launcher.launcherextend" + ",themeIdt =:" + themeIdt);
                    if (CURRENTUSERID == 0) {
                        mContext.sendBroadcast(i);
                    } else {
                        mContext.sendBroadcastAsUser(i, new UserHandle(0));
                    }
                    // Runs after all launcher broadcasts; it acts only when the lockscreen module
                    // is disabled.
                    doLockScreenApply(mInfo);
                }
            }

        }
    }

    /**
     * Sends the weather broadcast with the raw resource path and records that path in settings,
     * then unpacks the zip and sets the wallpaper, and finally sends the launcher broadcast.
     * Unlike the integration path in update, the launcher intent here carries no ThemeResId.
     */
    public void updateLelauncher() {
        Intent intentWeather = new Intent(THEME_WEATHER_DO_ACTION);
        intentWeather.putExtra("ThemeType", "zip");
        intentWeather.putExtra("ThemePath", mInfo.getResFilePath().get(0));
        intentWeather.putExtra(EXTRA_WEATHER_PKG_NAME, mInfo.getResourceWeatherPkgName());
        mContext.sendBroadcast(intentWeather);
        Settings.System.putString(mContext.getContentResolver(),
                THEME_WEATHER_PATH_KEY, mInfo.getResFilePath().get(0));
        if (DBG) {
            Log.d(TAG,
                    "updateLelauncher,themePath=" + mInfo.getResFilePath().get(0)
                            + ", weather = " + mInfo.getResourceWeatherPkgName());
        }
        Intent intent = new Intent(THEME_LELAUNCHER_DO_ACTION);
        intent.putExtra("ThemeType", "zip");
        String themePath = null;
        ArrayList<String> pathList = mInfo.getResFilePath();
        if (pathList != null) {
            themePath = pathList.get(0);
            intent.putExtra("ThemePath", themePath);
        }
        // "1" only tags the log lines, so unzips started here can be told apart from those started
        // by update, which passes "0".
        unZipThemeResources("1", themePath, mInfo.getResourceId());
        WallpaperUtils.SetWallpaperInSDcard(mContext);
        if (CURRENTUSERID == 0) {
            mContext.sendBroadcast(intent);
        } else {
            mContext.sendBroadcastAsUser(intent, new UserHandle(0));
        }
    }

    /**
     * Resolves the weather theme path from the resource type, then broadcasts it and saves it in
     * Settings.System so it can be read later. Types other than download and preload send nothing
     * and only log.
     */
    public void updateWeather() {
        String targetPath = null;
        // Downloaded launcher themes are always read from the fixed res.zip under the launcher
        // directory in /data/system/theme, not from the resource's own file path.
        if (mInfo.getResourceType() == ResourcePackageDetector.ResType.DOWNLOAD) {
            targetPath = "/data/system/theme" + File.separator + ResourceUtils.LAUNCHER_DIR_NAME
                    + File.separator + "res.zip";
        } else {
            if (mInfo.getResourceType() == ResourcePackageDetector.ResType.SYSTEMPRELOAD
                    || mInfo.getResourceType() == ResourcePackageDetector.ResType.OEMPRELOAD) {
                String path = mInfo.getResFilePath().get(0);
                targetPath = path;
            }
        }
        if (targetPath == null) {
            Log.e("LenovoThemeCenter|Resource", "weather update broadcast : no resource found!");
        } else {
            Intent intentWeather = new Intent(THEME_WEATHER_DO_ACTION);
            intentWeather.putExtra("ThemeType", "zip");
            intentWeather.putExtra("ThemeId", mInfo.getResourceId());
            intentWeather.putExtra("ThemePath", targetPath);
            intentWeather.putExtra(EXTRA_WEATHER_PKG_NAME, mInfo.getResourceWeatherPkgName());
            Log.d(TAG, "do weather change,ThemePath=" + targetPath + ", weather = "
                    + mInfo.getResourceWeatherPkgName());
            mContext.sendBroadcast(intentWeather);
            // Written only after the broadcast has been sent, and only when a path was resolved,
            // so the setting keeps its old value on failure.
            Settings.System.putString(mContext.getContentResolver(),
                    THEME_WEATHER_PATH_KEY, targetPath);
        }
    }

    /**
     * Builds the Pkgs value for configChange by concatenating one or more entries, each produced
     * by createSingleComponentConfigValue.
     */
    private String creatConfigValue() {
        String value = "";
        // A single component gives one entry. A suite gives one entry per eligible sub-resource,
        // and an empty string when it has no sub-resource list.
        if (!mInfo.getResourceCategory().equalsIgnoreCase("themesuite")) {
            value += createSingleComponentConfigValue(mInfo);
        } else {
            ArrayList<ThemeResInfo> list = mInfo.getSubResourceThemeResInfo();
            if (list != null) {
                for (ThemeResInfo info : list) {
                    // bootshut, font and lockscreen parts of a suite are left out of the config value
                    if (!info.getResourceCategory().equalsIgnoreCase("bootshut")
                            && !info.getResourceCategory().equalsIgnoreCase("font")
                            && !info.getResourceCategory().equalsIgnoreCase("lockscreen")) {
                        value += createSingleComponentConfigValue(info);
                    }
                }
            }
        }
        return value;
    }

    /**
     * Produces the config entry for the component's own package. For launcher themes it appends
     * entries for the companion packages that share the launcher resource, so one launcher
     * resource can produce three entries, or two on tablets.
     */
    private String createSingleComponentConfigValue(ThemeResInfo info) {
        String value = "";
        String packageName = getComponentPkgName(info.getResourceCategory());

        // from SDK 19 on, the call screen belongs to incallui
        if ("callscreen".equalsIgnoreCase(info.getResourceCategory())
                && Build.VERSION.SDK_INT >= 19) {
            value += generateConfigString(info, "com.android.incallui");
        } else {
            value += generateConfigString(info, packageName);
        }

        // The companion entries reuse the launcher's info; generateConfigString maps their
        // download paths back to the launcher package directory.
        if ("launcher".equalsIgnoreCase(info.getResourceCategory())) {
            if (!AdapterUtils.isTabletProject()) {
                value += generateConfigString(info, "com.lenovo.lewea");
            }
            value += generateConfigString(info, "com.lenovo.launcher.launcherextend");
        }
        return value;
    }

    /**
     * Returns the first installed package from the category's candidate list, or null when the
     * category is unknown or none of its candidates is installed.
     */
    private String getComponentPkgName(String cate) {
        String packageName = null;
        String[] pkgs = Utils.APPS_MAP.get(cate);
        if (pkgs != null) {
            for (String pkg : pkgs) {
                if (Utils.isPackageExist(mContext, pkg)) {
                    packageName = pkg;
                    break;
                }
            }
        }
        return packageName;

    }

    /**
     * Formats one entry as "package,1,path;". For example, a downloaded "x.zip" with id "5" for
     * package "p" gives "p,1,/data/local/theme/p/5.zip;". An in-package resource gives "p,1,;",
     * and download or preload types with no file path give an empty string, which drops the entry.
     */
    private String generateConfigString(ThemeResInfo info, String packagename) {
        String value = "";
        // Other resource types keep only this prefix, with no path and no closing semicolon.
        value = packagename + ",1,";
        if (info.getResourceType() == ResourcePackageDetector.ResType.DOWNLOAD) {
            String pkgPath = packagename;
            // The companion packages have no resource directory of their own, so their download
            // path points into the installed launcher package's directory.
            if (packagename.equalsIgnoreCase("com.lenovo.lewea") || packagename.equalsIgnoreCase("com.lenovo.launcher.launcherextend")) {
                pkgPath = getComponentPkgName("launcher");
            }
            ArrayList<String> paths = info.getResFilePath();
            if (paths != null && paths.size() > 0) {
                String path = paths.get(0);
                String resName = path.substring(path.lastIndexOf("/") + 1);
                String resExt = resName.substring(resName.lastIndexOf("."));

                String targetPath = "/data/local/theme" + File.separator + pkgPath + File.separator
                        + info.getResourceId() + resExt;
                value += targetPath + ";";
            } else {
                // The whole entry is discarded, not just the path, so the receiver never gets a
                // package without a location.
                value = "";
            }

        } else if (info.getResourceType() == ResourcePackageDetector.ResType.INPACKAGE) {
            // In-package resources need no external path, so the path slot is left empty.
            value += ";";
        } else if (info.getResourceType() == ResourcePackageDetector.ResType.SYSTEMPRELOAD
                || info.getResourceType() == ResourcePackageDetector.ResType.OEMPRELOAD) {
            ArrayList<String> paths = info.getResFilePath();
            if (paths != null && paths.size() > 0) {
                String path = paths.get(0);
                value += path + ";";
            } else {
                value = "";
            }
        }
        return value;
    }

    /**
     * Sets the lockscreen wallpaper from the theme only when the lockscreen module is not enabled.
     * Decoding and setting run on a new thread, and any exception is logged rather than thrown.
     */
    private void doLockScreenApply(ThemeResInfo info) {
        if (!Utils.isModuleEnable(mContext, "lockscreen")) {
            String path = info.getLockSreenWallPaperPath();
            if (path == null) {
                Log.e("LenovoThemeCenter|Resource", "WallPaper doesn't exist!!");
            } else {
                new Thread() {
                    public void run() {
                        try {
                            // A sample size of 1 decodes the image at full resolution.
                            Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(path, 1);
                            WallpaperUtils.selectLockScreenWallpaper((Activity) mContext, bitmap);
                        } catch (Exception e) {
                            Log.e("LenovoThemeCenter|Resource", "doLockScreenApply EXCEPTION!" + e);
                        }
                    }
                }.start();
            }
        }
    }

    private void doWallPaperApply(ThemeResInfo info) {
        WallpaperManager manager = WallpaperManager.getInstance(mContext);
        String path = info.getWallPaperPath();
        if (path == null) {
            Log.e("LenovoThemeCenter|Resource", "WallPaper doesn't exist!!");
        } else {
            new Thread() {
                public void run() {
                    try {
                        FileInputStream mFileInputStream = new FileInputStream(path);
                        manager.setStream(mFileInputStream);
                        mFileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Returns the first installed package for the resource's category, as getComponentPkgName
     * does, with the call-screen package substituted on newer SDKs.
     */
    private String creatUpdateValue() {
        String value = "";
        String packageName = null;
        String[] pkgs = Utils.APPS_MAP.get(mInfo.getResourceCategory());
        if (null != pkgs) {
            for (String pkg : pkgs) {
                if (Utils.isPackageExist(mContext, pkg)) {
                    packageName = pkg;
                    break;
                }
            }
        }
        // from SDK 19 on, the phone's call screen belongs to incallui
        if ("com.android.phone".equals(packageName) && Build.VERSION.SDK_INT >= 19) {
            packageName = "com.android.incallui";
        }
        value += packageName;
        return value;
    }

    /**
     * Unpacks the theme zip into ZipFileUtils.UNZIP_TO_PATH on the very first apply, and
     * afterwards only when the launcher theme id stored in settings is present and differs from
     * mThemeResId. For example, setting "3" with id "5" unpacks, setting "5" with id "5" does not,
     * and a missing setting never unpacks after the first time.
     */
    private void unZipThemeResources(String index, String mThemePath, String mThemeResId) {
        String themeIdInSettings = Settings.System.getString(AppData.getInstance()
                .getContentResolver(),
                "LENOVO_LAUNCHER_THEME_ID");
        boolean firstTime = getFirstTimeFlag();
        if (DBG) Log.v(TAG,"firstTime = " +  firstTime);
        // && binds tighter than ||, so the first-time flag alone is enough to start the unzip.
        if (firstTime
                || null != themeIdInSettings
                && !(mThemeResId.equals(themeIdInSettings))) {
            try {
                // The flag is cleared before unzipping, so a failed unzip still counts as the
                // first apply.
                if (firstTime) {
                    setFirstTimeFlag();
                }

                Log.v(TAG, "[" + index + "]The zip file path = " + mThemePath);
                Log.v(TAG, "[" + index + "]The file unzip to path = "
                        + ZipFileUtils.UNZIP_TO_PATH);
                ZipFileUtils.unZip(mThemePath, ZipFileUtils.UNZIP_TO_PATH);
            } catch (Exception e) {
                Log.v(TAG, "[" + index + "]unzip failed!");
                e.printStackTrace();
            }
        }
    }

    /**
     * Defaults to true when the preference has never been written, so a fresh install counts as
     * the first apply.
     */
    private boolean getFirstTimeFlag() {
        return AppData.getInstance().getSharedPreferences(FIRST_TIME_APPLY_THEME,
                Activity.MODE_PRIVATE).getBoolean(FIRST_TIME_APPLY_THEME, true);
    }

    private void setFirstTimeFlag() {
        Log.v(TAG, "Change the first time apply to false.");
        SharedPreferences sharedPreferences = AppData.getInstance().getSharedPreferences(
                FIRST_TIME_APPLY_THEME,
                Activity.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the unzip that follows in
        // unZipThemeResources.
        sharedPreferences.edit().putBoolean(FIRST_TIME_APPLY_THEME, false).commit();
    }
}
