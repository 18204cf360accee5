/*
 * Static helpers that answer theme questions by category string (such as "launcher" or "font"),
 * using package lookups, private preferences, system settings and config files on the device.
 * Fixed tables map each category to candidate package names; isModuleEnable,
 * getCorrectInstalledPackageName and isMapContains read them. Current-theme lookups read an XML
 * data file under data/system or /system/etc, or system settings and a default-config XML.
 * getFileName reduces the stored paths to a bare resource name. isThemeCenterRunBefore and
 * saveRunHistory share one preference flag: the first reads it and the second sets it once.
 */
package com.lenovo.themecenter.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.bootshut.BootOnlinePreviewActivity;
import com.lenovo.themecenter.frameworks.provider.ProviderUtils;
import com.lenovo.themecenter.model.ResourcePackageDetector;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.ui.list.font.FontPreviewActivity;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.preview.ThemePreviewBaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utils {
  public static final String TAG = "LenovoThemeCenterUtils";
  public static final boolean DBG = true;

  /**
   * New Configuration JSON file
   */
  public static final String THEMECENTER_CONFIGFILE_PATH = "/system/etc";

  /**
   * Name of the JSON file read by getThemeConfigFromJasonFile, resolved under
   * THEMECENTER_CONFIGFILE_PATH.
   */
  public static final String THEMECENTER_CONFIGFILE_NAME = "lenovo_theme_center_conf.json";
  public static final String THEMECENTER_CONFIG_REFS_KEY_FIRST_START = "themecenter_firststart";
  public static final String THEMECENTER_CONFIG_REFS_KEY_FIRST_BOOT = "themecenter_firstboot";
  /**
   * Key names for the preference files used at first start and first boot; the low-level
   * preference file is read by isDefaultThemeConfigLoadSuccess under the load-done key.
   */
  public static final String THEMECENTER_CONFIG_REFS_KEY_INITED_DEFAULTRES = "themecenter_init_res";
  public static final String THEMECENTER_REFS_KEY_SYSTEMTHEME_CHANGED_TIMES = 
    "systemtheme_changed_times";
  public static final String THEMECENTER_REFS_KEY_SYSTEMTHEME_DOWNLOAD_TIMES = 
    "systemtheme_download_times";
  public static final String THEMECENTER_LOWLEV_CONFIG_REFS_NAME = 
    "lenovo_theme_center_conf_lowlev";
  public static final String THEMECENTER_DEFAULT_REFS_KEY_LOAD_DONE = "load_config_done";

  /**
   * XML file holding the default resource id per category; getLenovoThemeConfigFile resolves it
   * under THEMECENTER_CONFIGFILE_PATH, and parseLenovoThemeConfig reads it.
   */
  private static final String LENOVO_THEME_CONFIG_NAME = "lenovo_theme_config.xml";

  public static final String THEMECENTER_CONFIGFILE_DEF_NAME = "theme.dat";
  /**
   * Per-user theme data file in data/system; getCurrentCategoryTheme prefers it over the preload
   * file when it holds more than 100 bytes.
   */
  public static final String THEMECENTER_CONFIGFILE_DEF_NAME_DATA = "lenovotheme.dat";
  public static final String THEMECENTER_CONFIGFILE_DEF_NAME_DATA_PRE = "themepreload.dat";

  /**
   * Variant of the data file that getCurrentCategoryTheme reads instead when the current user id
   * is 10.
   */
  public static final String THEMECENTER_CONFIGFILE_DEF_NAME_DATA_10 = "lenovotheme10.dat";
  public static final String THEMECENTER_CONFIGFILE_PATH_DATA = 
    "data/system";

  /**
   * Settings.System keys that getCurrentCategoryThemeFromSetting reads to get the resource id
   * currently applied for each category.
   */
  public static final String KEY_CALLSCREEN_ID = "LENOVO_CALLSCREEN_THEME_ID";
  private static final String KEY_LOCKSCREEN_ID = "LENOVO_LOCKSCREEN_THEME_ID";
  public static final String KEY_LAYER_ID = "LENOVO_LAYER_THEME_ID";
  private static final String KEY_RECENTTASK_ID = "recent_task_style";
  public static final String KEY_THEME_ID = "LENOVO_LAUNCHER_THEME_ID";
  public static final String CALLSCREEN_KITKAT = "com.android.incallui";

  public static final String APK_SUFFIX = ".apk";
  public static final String ZIP_SUFFIX = ".zip";
  public static final String MIMETYPE_APK = "application/vnd.android.package-archive";
  public static final String MIMETYPE_LCA = ".lca";
  public static final String MP3_SUFFIX = ".mp3";

  /**
   * Category to package-name table; each value is an array so one category can match several
   * packages, for example three launcher package names under "launcher".
   */
  public static final HashMap<String, String[]> CLASSIC_MAP = new HashMap<String, String[]>() {

    private static final long serialVersionUID = 1L;

    {
      put("themesuite", new String[]{"com.lenovo.theme.bigtheme_classic"});
      put("systemui", new String[]{"com.android.systemui"});
      put("ideafriend", new String[]{"com.lenovo.ideafriend"});
      put("launcher", new String[]{"com.lenovo.launcher","com.lenovo.xlauncher","com.lenovo.launcherhd"});
      put("systemwidget", new String[]{"com.lenovo","lenovo"});
      put("systemanim", new String[]{"com.lenovo", "com.lenovo.systemanim.theme.def"});
      put("bootshut", new String[]{"com.lenovo.bootshut.lenovodefault"});
      put("callscreen", new String[]{"com.android.phone","com.android.incallui"});
    }
  };

  /*
   * Sorted themes, latest theme first.
   */
  public static final HashMap<String, String[]> SORT_THEME_MAP = new HashMap<String, String[]>() {

    private static final long serialVersionUID = 1L;

    {
      put("themesuite", new String[]{"com.lenovo.theme.bigtheme_age", "com.lenovo.theme.bigtheme_classic"});
      put("systemui", new String[]{"com.android.systemui"});
      put("ideafriend", new String[]{"com.lenovo.ideafriend"});
      put("launcher", new String[]{"com.lenovo.launcher.theme.age","com.lenovo.launcher.theme.davinci"});
      put("systemwidget", new String[]{"com.lenovo","lenovo"});
      put("systemanim", new String[]{"com.lenovo", "com.lenovo.systemanim.theme.def"});
      put("bootshut", new String[]{"com.lenovo.bootshut.lenovodefault"});
      put("callscreen", new String[]{"com.android.phone","com.android.incallui"});
      put("lockscreen", new String[]{"com.lenovo.lockscreen.theme.age", "com.lenovo.lockscreen.theme.davinci"});
    }
  };

  /**
   * Category to candidate packages. getCorrectInstalledPackageName picks an installed entry from
   * here, and isModuleEnable probes these packages for categories outside MODULES_ENABLE.
   */
  public static final HashMap<String, String[]> APPS_MAP = new HashMap<String, String[]>() {

    private static final long serialVersionUID = 1L;

    {
      put("themesuite", new String[]{"com.lenovo.themecenter"});
      put("bootshut", new String[]{"com.lenovo.themecenter"});
      put("font", new String[]{"com.lenovo.themecenter"});
      put("systemui", new String[]{"com.android.systemui"});
      put("ideafriend", new String[]{"com.lenovo.ideafriend"});
      put("launcher", new String[]{"com.lenovo.launcher", "com.lenovo.xlauncher","com.lenovo.launcherhd"});
      put("systemwidget", new String[]{"com.lenovo","lenovo"});
      put("systemanim", new String[]{"com.lenovo", "com.lenovo.systemanim.theme.def"});
      put("callscreen", new String[]{"com.android.phone","com.android.incallui"});
      put("lockscreen", new String[]{"com.android.systemui","com.lenovo.coverapp.bubble","com.lenovo.coverapp.fantasy"});
    }
  };
    /**
     * Narrower table holding only the launcher packages, shaped like the other maps so it can be
     * passed to isMapContains.
     */
    public static final HashMap<String, String[]> FILTER_MAP = new HashMap<String, String[]>() {

    private static final long serialVersionUID = 1L;

    {
      put("launcher", new String[]{"com.lenovo.launcher", "com.lenovo.xlauncher","com.lenovo.launcherhd"});
    }
  };

  // Modules provided by the theme center itself.
  public static final ArrayList<String> MODULES_ENABLE = new ArrayList<String>() {

    private static final long serialVersionUID = 1L;

    {
      // isModuleEnable checks membership here first; entries in this list are decided by device
      // feature flags instead of by probing installed packages.
      add("themesuite");
      add("bootshut");
      add("font");
      add("launcher");
      add("lockscreen");
      add("wallpaper");
      add("lockscreen_wallpaper");
      add("systemanim");
      add("ring");
      add("systemui");
    }
  };
  
  /**
   * Every category name the configuration knows about, including ones such as "icon" and
   * "callscreen" that are not in MODULES_ENABLE.
   */
  public static final ArrayList<String> ALL_CONFIG_CATEGORIES = new ArrayList<String>() {

    private static final long serialVersionUID = 1L;

    {
      add("themesuite");
      add("bootshut");
      add("font");
      add("launcher");
      add("wallpaper");
      add("callscreen");
      add("lockscreen");
      add("icon");
      add("systemwidget");
      add("systemui");
      add("ideafriend");
      add("lockscreen_wallpaper");
      add("systemanim");
      add("ring");
  }};
  
  /**
   * Font resource id string "-1" and the preference key under which getDefaultFontId caches the
   * default font id.
   */
  public static final String DEFAULT_FONT_RESOUCE_ID = "-1";
  public static final String KEY_DEFAULT_FONT_ID = "key_default_font_id";
  public static final int REFRESH_DELTEBTN_STATUS = 1001;
  public static final int REFRESH_APPLYBTN_STATUS = 1002;
  /**
   * Preference file and boolean key shared by isThemeCenterRunBefore and saveRunHistory; the key
   * is written once, on the first saveRunHistory call.
   */
  public static final String PREF_FOR_RECORD_RUN_HISTORY = "pref_for_record_run_history";
  public static final String KEY_RUN_BEFORCE = "key_run_beforce";
  public static final boolean LENOVO_REMOVE_DOWNLOAD_UI = true;
 
  public static final boolean LENOVO_SUPPORT_DOWNLOAD_PAUSE_RESUME = true;
  
  public static final boolean LENOVO_SUPPORT_DRM = true;

  public static final String LAUNCHER_ICON_EXT = "com.lenovo.launcher.launcherextend";

  public static final String LE_WEATHER_PKG = "com.lenovo.lewea";
  /**
   * True only if the map has an entry for key and one of its non-null package names equals
   * packagename exactly; a null map, missing key or empty array gives false.
   */
  public static boolean isMapContains(HashMap<String, String[]> map, String key,
      String packagename) {
    boolean ret = false;
    if (null != map) {
      String[] pkgs = map.get(key);
      if (null != pkgs && pkgs.length > 0) {
        for (String pkg : pkgs) {
          if (null != pkg && pkg.equals(packagename)) {
            ret = true;
            break;
          }
        }
      }
    }

    return ret;
  }

  /**
   * Goes through every package listed for the category and keeps the last one that is installed,
   * so the order in APPS_MAP sets priority. For example, if the first and third launcher names are
   * both installed, the third is returned. Packages that are not installed throw
   * NameNotFoundException, which is logged and skipped. With no installed match, an unknown key or
   * a null context, defPkg comes back unchanged.
   */
  public static String getCorrectInstalledPackageName(Context context, String key, String defPkg) {
    String pkgName = defPkg;
    if (null == context || !APPS_MAP.containsKey(key)) {
      return pkgName;
    }
    PackageManager manager = context.getPackageManager();
    String[] pkgs = APPS_MAP.get(key);
    if (null != pkgs && pkgs.length > 0) {
      for (String pkg : pkgs) {
        try {
          ApplicationInfo info = manager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
          if (null != info) {
            pkgName = pkg;
          }
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
      }
    }
    return pkgName;
  }
  /**
   * Copied from PreferenceFragment.java.
   * 
   * @param parent
   * @param child
   * @param list
   */
  public static void prepareCustomPreferencesList(ViewGroup parent, View child, AbsListView list,
      boolean ignoreSidePadding) {
    // Move the scrollbars to the very edge
    boolean movePadding = (list.getScrollBarStyle() == View.SCROLLBARS_OUTSIDE_OVERLAY);
    // Padding is only changed when the list draws its scrollbars in the outside overlay style;
    // otherwise the list keeps the padding it already has.
    if (movePadding) {
      // We need to enforce the padding here as well as we may allow scrollbars
      // in
      // the decor but not in the list.
      Resources res = list.getResources();
      // Side and bottom padding come from framework dimension resources looked up by numeric id,
      // so the values follow the platform's own preference list layout.
      int paddingSides = res.getDimensionPixelSize(17104939);
      int paddingBottom = res.getDimensionPixelSize(17104938);
      // With ignoreSidePadding the list keeps only the bottom padding, so its content runs to both
      // side edges.
      if (ignoreSidePadding) {
        paddingSides = 0;
      }
      list.setPadding(paddingSides, 0, paddingSides, paddingBottom);
    }
  }

  public static boolean isSharedPreferencesFileExist(Context cxt, String fileNameWithOutSuffix) {
    // Checks the file behind a preference name without opening the preferences, so the check
    // itself creates nothing; a null context or name returns false.
    if (null != cxt && null != fileNameWithOutSuffix && fileNameWithOutSuffix != "") {
      File mFile = cxt.getSharedPrefsFile(fileNameWithOutSuffix);
      return mFile != null && mFile.exists();
    } else
      return false;
  }

  public static void editSharedPreferences(Context cxt, String name, String key, String value) {

    // commit writes synchronously, so the value is on disk when this method returns; MODE_PRIVATE
    // keeps the file readable by this app only.
    SharedPreferences sp = cxt.getSharedPreferences(name, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(key, value);
    editor.commit();
  }

  /**
   * For categories in MODULES_ENABLE the answer comes from device feature checks: systemanim, font
   * and lockscreen_wallpaper each have their own capability test, and all other listed categories
   * are enabled. bootshut is off on operator or tablet projects and also off when app-icon
   * integration is supported. Categories outside the list are enabled when one of their APPS_MAP
   * packages can handle the theme center action. A category with no APPS_MAP entry returns false.
   */
  public static boolean isModuleEnable(Context cxt, String category) {
    boolean enable = false;
    if (MODULES_ENABLE.contains(category)) {
      if ("systemanim".equals(category)) {
        enable = AdapterUtils.isSystemAnimationSupport(cxt);
      } else if ("font".equals(category)) {
        enable = AdapterUtils.isFontChangeSupport(cxt);
      } else if ("lockscreen_wallpaper".equals(category)) {
        enable = AdapterUtils.isLockScreenWallpaperSupport(cxt);
      } else if ("bootshut".equals(category)) {
        enable = !(AdapterUtils.isOperatorProject() || AdapterUtils.isTabletProject());
        if(AdapterUtils.isLenovoAppIconIntegrationSupport(cxt)){
            enable = false;
        }
      } else {
        enable = true;
      }
    } else {
      String[] packagenames = APPS_MAP.get(category);
      if (null != packagenames && packagenames.length > 0) {
        for (String pkg : packagenames) {
          // The two coverapp packages count as enabled as soon as they are installed, without the
          // intent probe below.
          if (pkg.equals("com.lenovo.coverapp.bubble")
              || pkg.equals("com.lenovo.coverapp.fantasy")) {
            if (Utils.isPackageExist(cxt, pkg)) {
              enable = true;
              break;
            }
          }
          PackageManager pkgManager = cxt.getPackageManager();
          // Tablet projects register a separate action string, so the probe must use the action
          // that matches the device type or it will never resolve.
          String lWebAction = "android.intent.action.LenovoThemeCenter";
          if (AdapterUtils.isTabletProject()) {
            lWebAction = "android.intent.action.LenovoThemeCenter.tablet";
          }
          Intent lWebIntent = new Intent(lWebAction);
          lWebIntent.setPackage(pkg);
          // resolveActivity returns null when the package has no activity for the action, and the
          // loop then moves on to the next candidate package.
          ResolveInfo info = pkgManager.resolveActivity(lWebIntent, 0);
          if (info != null) {
            ActivityInfo actinfo = info.activityInfo;
            if (actinfo != null) {
              enable = true;
              break;
            }
          }
        }
      }
    }
    Log.d(Utils.TAG, "isModuleEnable, enable = :" + enable + ", category = :" + category);
    return enable;
  }

  /**
   * The category is not used; every category gets the same answer, based on whether the project
   * permits network access.
   */
  public static boolean isModuleOnlieEnable(Context cxt, String category) {
    boolean onlineEnable = false;

    onlineEnable = AdapterUtils.isNetworkPermitProject();

    return onlineEnable;
  }

  /**
   * The flag is stored as a string in the low-level preference file and defaults to "false".
   * Boolean.parseBoolean is true only for "true" in any letter case, so any other stored text
   * reads as not loaded.
   */
  public static boolean isDefaultThemeConfigLoadSuccess(Context cxt) {
    boolean ret = false;
    String value = getSharedPreferencesValue(cxt, Utils.THEMECENTER_LOWLEV_CONFIG_REFS_NAME,
        Utils.THEMECENTER_DEFAULT_REFS_KEY_LOAD_DONE, Boolean.FALSE.toString());
    try {
      ret = Boolean.parseBoolean(value);
    } catch (NumberFormatException e) {
      Log.d(Utils.TAG, "isDefaultThemeConfigLoadSuccess NumberFormatException " + e);
    }
    return ret;
  }

  public static String getSharedPreferencesValue(Context cxt, String filename, String key,
      String defaultValue) {
    String value = defaultValue;

    // getString throws ClassCastException if the key holds a non-string value, so the key must
    // have been written as a string, for example through editSharedPreferences.
    SharedPreferences sp = cxt.getSharedPreferences(filename, Context.MODE_PRIVATE);
    if (null != sp) {
      value = sp.getString(key, defaultValue);
    }
    return value;
  }

  /**
   * The label is read from the installed application's manifest through the package manager; an
   * uninstalled package logs the exception and returns defaultName.
   */
  public static String getLabelFromPackagename(Context cxt, String packagename, String defaultName) {
    PackageManager manager = cxt.getPackageManager();
    String label = defaultName;
    ApplicationInfo info;
    try {
      info = manager.getApplicationInfo(packagename, 0);
      label = info.loadLabel(manager).toString();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return label;
  }
  /**
   * Falls back to defaultName when no resource info can be built for the category and id pair.
   */
  public static String getLabelFromResourceId(String category, String resId, String defaultName){
      String result = defaultName;
      ThemeResInfo mThemeResInfo = ThemeResInfo.createThemeResInfo(category, resId);
      if(null != mThemeResInfo)
      {
          result = mThemeResInfo.getResourceName();
      }
      return result;
  }
  /**
   * Scans every resource of the category and compares resName with the bare name of each
   * resource's first file path from getFileName. There is no break, so when several resources
   * match, the last one's name is returned. For example, resName "blue" matches a resource whose
   * first file is ".../blue.zip".
   */
  public static String getLabelFromResourceName(String category, String resName, String defaultName) {
        String result = defaultName;
        ResourcePackageDetector mResourcePackageDetector = ResourcePackageDetector.getInstance(AppData.getInstance());
        List<ThemeInfo> mThemePackages = mResourcePackageDetector.scanResThemeInfoByCategory(category);
        if(null != mThemePackages)
        {
            for(int i = 0; i < mThemePackages.size(); i++)
            {
                ThemeResInfo mThemeResInfo = (ThemeResInfo)mThemePackages.get(i);
                String mFilePath = mThemeResInfo.getResFilePath().get(0);
                if(resName.equals(getFileName(mFilePath)))
                {
                    result = mThemeResInfo.getResourceName();
                }
            }
        }
        return result;
  }
  /**
   * Installed means the package manager can return application info for the name;
   * NameNotFoundException is logged and gives false.
   */
  public static boolean isPackageExist(Context cxt, String packagename) {
    PackageManager manager = cxt.getPackageManager();
    ApplicationInfo info;
    try {
      info = manager.getApplicationInfo(packagename, 0);
      if (null != info) {
        return true;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * A resource counts as downloaded when resource info can be built for the category and id; any
   * exception while building it is logged and treated as not downloaded.
   */
  public static boolean isZipPackageExist(String category, String resId) {
      boolean result = false;
      try {
          ThemeResInfo mThemeResInfo = ThemeResInfo.createThemeResInfo(category, resId);
          if(null != mThemeResInfo) 
          {
              result = true;
          }
      }catch (Exception e) {
          e.printStackTrace();
      }
      return result;
  }
  /**
   * Sets the downloaded flag on each resource, then sets the update flag only for downloaded ones.
   * The resource version must parse as a decimal integer: Integer.parseInt runs outside any try,
   * so a bad version throws NumberFormatException and stops the loop, leaving later resources
   * unchecked.
   */
  public static void downloadAndUpdateStatusChecking(ArrayList<Resource> resourceList)
  {
      for(int i = 0; i < resourceList.size(); i++)
      {
          Resource resource = resourceList.get(i);
          boolean isDownloadedStatus = isZipPackageExist(resource.getResourceCategory(), resource.getResourceId());
          resource.setDownloaded(isDownloadedStatus);
          if(isDownloadedStatus)
          {
              boolean isNeedUpdateStatus = isOldVersionZipPackageExist(resource.getResourceCategory(), resource.getResourceId(), Integer.parseInt(resource.getResourceVersion()));
              resource.setNeedUpdate(isNeedUpdateStatus);
          }
      }
  }
  /**
   * Returns true when the given versionCode is higher than the installed package's version,
   * meaning the installed copy is older. For example, installed 3 and versionCode 5 gives true,
   * and equal versions give false. A package that is not installed gives false.
   */
  public static boolean isOldVersionPackageExist(Context cxt, String packagename, int versionCode) {
    PackageManager manager = cxt.getPackageManager();
    PackageInfo info;
    try {
      info = manager.getPackageInfo(packagename, PackageManager.GET_CONFIGURATIONS);
      if (null != info) {
        if (versionCode > info.versionCode) {
          return true;
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return false;
  }
  /**
   * Same comparison for a downloaded resource: true when versionCode is above the stored version,
   * for example 7 against stored "6". A missing resource, or a stored version that is not numeric,
   * is logged and gives false.
   */
  public static boolean isOldVersionZipPackageExist(String category, String resId, int versionCode)
  {
      boolean result = false;
      try {
        ThemeResInfo mThemeResInfo = ThemeResInfo.createThemeResInfo(category, resId);
        if(null != mThemeResInfo) 
        {
           if(versionCode > Integer.parseInt(mThemeResInfo.getResourceVersion())){
               result = true;
            }
        }
    }catch (Exception e) {
        e.printStackTrace();
    }
     return result;
  }
  /**
   * A null or empty name returns false before any lookup is made.
   */
  public static boolean isSystemApp(Context context, String pkgName){  
      boolean isSystemApp = false;
      if (null == context || null == pkgName || pkgName == "") {
          return isSystemApp;
      }
      try {  
          PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(  
                  pkgName, 0);  
          if (pkgInfo != null) {  
              ApplicationInfo appInfo = pkgInfo.applicationInfo;  
              // System apps that have not been updated
              if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0  
                      && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {  
                  isSystemApp = true;  
              }   
          }  
      } catch (PackageManager.NameNotFoundException e) {  
          e.printStackTrace();
      }  
      return isSystemApp;  
  }  
  /**
   * Returns the preload flag of the resource info; false when the resource cannot be built or when
   * building it throws.
   */
  public static boolean isPreloadZipPackage(String category, String resId){
      boolean isPreloadRes = false;
      try
      {
          ThemeResInfo mThemeResInfo = ThemeResInfo.createThemeResInfo(category, resId);
          if(null != mThemeResInfo)
          {
              isPreloadRes = mThemeResInfo.isPreloadRes();
          }
       }catch (Exception e) {
           e.printStackTrace();
       }
       return isPreloadRes;
  }
  /**
   * Returns the first-install time in milliseconds since the epoch, or null for a package that is
   * not installed, so callers must null-check before unboxing.
   */
  public static Long getAppInstalledTime(Context context, String pkgName){  
      PackageManager pm = context.getPackageManager();  
      try {  
          PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);  
          if (null != pkgInfo) {  
              return pkgInfo.firstInstallTime;  
          }  
      } catch (PackageManager.NameNotFoundException e) {  
          e.printStackTrace();  
      }  
      return null;  
  }  
  /**
   * The custom theme counts as in use unless one of its entries points at a resource that is not
   * currently applied. Entries with an empty lookup, the id and name entries, and font entries
   * whose font is not downloaded are skipped. For each remaining entry the current config for that
   * resource's category is compared with the resource id, and the first mismatch returns false. An
   * empty theme map returns true.
   */
  public static boolean isCustomPackageUsing(Context cxt,String customThemeId, 
          boolean defaultFlag){
      boolean isUsing = true;
      HashMap<String,String> map = ProviderUtils.getCustomThemeInfo(cxt, customThemeId);
      Iterator<Map.Entry<String,String>> it = map.entrySet().iterator();
      while(it.hasNext()){
          Map.Entry<String,String> entry = it.next();
          String resourceId = map.get(entry.getValue());
          if(resourceId == "" || resourceId == null 
              || resourceId.length() == 0 || entry.getValue().equals("customThemeId")
              || entry.getValue().equals("customThemeName")){
              continue;
          }
          boolean isPackageExist = true;
          if(entry.getValue().equals("font")){
              isPackageExist = isZipPackageExist("font", resourceId);
          } 
          if(!isPackageExist){
              continue;
          }
          ThemeResInfo info = ThemeResInfo.createThemeResInfo(null, resourceId);
          // With defaultFlag the category's default config value is passed as the fallback, so a
          // category with nothing stored still compares against its default instead of against an
          // empty string.
          String config = ProviderUtils.getCurrentThemeConfigValue(cxt, info.getResourceCategory(), 
                  defaultFlag ?ProviderUtils.getDefaultThemeConfigValue(cxt, info.getResourceCategory(), ""):""); 
          if(null == config || !config.equals(info.getResourceId())){
              isUsing = false;
              break;
          }
      }
      return isUsing;
  }
  /**
   * In use means the current config for the category equals packagename exactly. With defaultFlag,
   * a category that has no stored value falls back to its default before the comparison.
   */
  public static boolean isPackageUsing(Context cxt,String packagename, String category,
          boolean defaultFlag){
     boolean isUsing = false;
     String pkgNameInDB = ProviderUtils.getCurrentThemeConfigValue(cxt, category,
             defaultFlag ?ProviderUtils.getDefaultThemeConfigValue(cxt, category, ""):""); 
     if(null != pkgNameInDB && pkgNameInDB.equals(packagename)){
         isUsing = true;
     }
     return isUsing;
  }
  /**
   * Reads the whole JSON config into one string and looks for an object whose
   * "themecenter_configs" array holds entries with "config_category" and "config_packagename". The
   * category match ignores letter case and the first match wins. For example, an entry
   * {"config_category":"Launcher","config_packagename":"p"} returns "p" for "launcher". A missing
   * file, bad JSON or a matched entry without a package name is logged, and defaultPkgName comes
   * back instead.
   */
  public static String getThemeConfigFromJasonFile(Context cxt, String category,String defaultPkgName) {
    FileReader fr = null;
    BufferedReader br = null;
    String packagename = defaultPkgName;
    try {
      File file = new File(THEMECENTER_CONFIGFILE_PATH, THEMECENTER_CONFIGFILE_NAME);
      fr = new FileReader(file);
      br = new BufferedReader(fr);
      String line;
      StringBuilder builder = new StringBuilder();
      String finalJson = "";
      while ((line = br.readLine()) != null && null != builder) {
        builder.append(line);
      }

      // Lines are joined without separators, so the JSON must not rely on line breaks inside
      // string values.
      finalJson = builder.toString();

      JSONObject jasonObj = new JSONObject(finalJson);
      if (jasonObj != null && jasonObj.has("themecenter_configs")) {
        JSONArray configs = jasonObj.getJSONArray("themecenter_configs");
        if (null != configs) {
          for (int i = 0; i < configs.length(); i++) {
            JSONObject config = configs.getJSONObject(i);
            if (null == config || !config.has("config_category"))
              continue;
            String curCategory = config.getString("config_category");
            if (null != category && category.equalsIgnoreCase(curCategory)) {
              packagename = config.getString("config_packagename");
              Log.i(Utils.TAG, "getThemeConfigFromJasonFile successful! packagename = :"
                  + packagename);
              if (null == packagename) {
                packagename = defaultPkgName;
              }
              break;
            }
          }
        }
      }
    } catch (IOException e) {
      Log.e(Utils.TAG, e.toString());
    } catch (JSONException e) {
      Log.e(Utils.TAG, e.toString());
    } finally {
      // The reader and the underlying file reader are closed separately, each in its own try, so a
      // failure closing one still lets the other be closed.
      if (null != br) {
        try {
          br.close();
        } catch (IOException e) {
          Log.e(Utils.TAG, e.toString());
        }
      }

      if (null != fr) {
        try {
          fr.close();
        } catch (IOException e) {
          Log.e(Utils.TAG, e.toString());
        }
      }
    }
    return packagename;
  }

  /**
   * Returns the per-app heap limit in megabytes from ActivityManager.getMemoryClass, or 0 when the
   * context is null.
   */
  public static int getAppHeapMax(Context cxt) {
    int intResult = 0;
    if (null != cxt) {
      ActivityManager actManager = (ActivityManager) cxt
          .getSystemService(Context.ACTIVITY_SERVICE);
      intResult = actManager.getMemoryClass();
      Log.v(Utils.TAG, "getAppHeapMax intResult = " + intResult);
    }
    return intResult;
  }
  /**
   * The cache size is in megabytes, matching getAppHeapMax, and the cast drops the fraction. With
   * defaultflag the percentage is forced to 0.25, so a 128 MB heap gives 32. A caller fraction of
   * 0.3 with a 130 MB heap gives 39, since 39.0 truncates to 39.
   */
  public static int getCacheSize(Context cxt, float maxMemPercent, boolean defaultflag) {
      int cacheSize = 0;
      if(defaultflag){
          maxMemPercent = 0.25f;
      }
      cacheSize = (int) (Utils.getAppHeapMax(cxt)*maxMemPercent);
      return cacheSize;
  }
  public static int getAppProcessHeapSize(Context cxt) {
    int[] memPidFlag;
    if (null != cxt) {
      int totalPrivateDirty;
      int totalPss;
      int totalSharedDirty;
      int mainProcessId = android.os.Process.myPid();
      memPidFlag = new int[] { mainProcessId };
      ActivityManager actManager = (ActivityManager) cxt
          .getSystemService(Context.ACTIVITY_SERVICE);
      // One pid is passed, so the returned array has one entry and index 0 is this process; the
      // three totals are only logged.
      Debug.MemoryInfo[] debugMemInfoArray = actManager.getProcessMemoryInfo(memPidFlag);
      totalPrivateDirty = debugMemInfoArray[0].getTotalPrivateDirty();
      totalPss = debugMemInfoArray[0].getTotalPss();
      totalSharedDirty = debugMemInfoArray[0].getTotalSharedDirty();
      Log.v(Utils.TAG, "getAppProcessHeapSize totalPrivateDirty = " + totalPrivateDirty);
      Log.v(Utils.TAG, "getAppProcessHeapSize totalPss = " + totalPss);
      Log.v(Utils.TAG, "getAppProcessHeapSize totalSharedDirty = " + totalSharedDirty);
    }
    return 0;
  }

  /**
   * Matching ignores letter case after toLowerCase. A null or blank category returns an empty
   * string, and so does any unlisted name such as "lockscreen_wallpaper" or "icon". A listed name
   * such as "Font" returns the localized font label.
   */
  public static String getNameByCategorier(Context mContext, String categorier) {
    Resources r = mContext.getResources();
    String result = "";
    if (categorier == null || categorier.trim().length() == 0) {
    } else {
      categorier = categorier.toLowerCase();
      if ("launcher".equals(categorier)) {
        result = r.getString(R.string.launcher);
      } else if ("wallpaper".equals(categorier)) {
        result = r.getString(R.string.wallpaper);
      } else if ("lockscreen".equals(categorier)) {
        result = r.getString(R.string.lockscreen);
      } else if ("systemwidget".equals(categorier)) {
        result = r.getString(R.string.systemwidget);
      } else if ("bootshut".equals(categorier)) {
        result = r.getString(R.string.bootshut);
      } else if ("font".equals(categorier)) {
        result = r.getString(R.string.font);
      } else if ("ideafriend".equals(categorier)) {
        result = r.getString(R.string.ideafriend);
      } else if ("callscreen".equals(categorier)) {
        result = r.getString(R.string.callscreen);
      } else if ("systemui".equals(categorier)) {
        result = r.getString(R.string.systemui);
      } else if("systemanim".equals(categorier)) {
        result = r.getString(R.string.systemanim);
      }  else if ("ring".equals(categorier)) {
        result = r.getString(R.string.ring);
      }      
    }
    return result;
  }

  /**
   * False when there is no active network at all, so callers treat a disconnected device the same
   * as Wi-Fi.
   */
  public static boolean isMobilNet(Context mContext) {
    ConnectivityManager cm = (ConnectivityManager) mContext
        .getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo info = cm.getActiveNetworkInfo();
    return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
  }

  /**
   * Only the fully mounted state counts; a read-only mount or a removed card returns false.
   */
  public static boolean hasSdcard() {
    String state = Environment.getExternalStorageState();
    if (state.equals(Environment.MEDIA_MOUNTED)) {
      return true;
    } else {
      return false;
    }
  }

  // Asks the user before downloading over a mobile network.
  public static void mobileNetRemind(Context context, final MobileNet mobilNet) {
    // The same name is used for the preference file and its boolean key, and a missing key
    // defaults to true, so the reminder shows until the user opts out. Ticking the checkbox and
    // pressing either button stores false, and later calls then go straight to WifiDownload even
    // on mobile data. Without a mobile connection the callback's WifiDownload runs at once, with
    // no dialog.
    final SharedPreferences sp = context.getSharedPreferences(ENESET, Context.MODE_PRIVATE);
    boolean temp = sp.getBoolean(ENESET, true);

    if (isMobilNet(context) && temp) {
      LayoutInflater temlayout = LayoutInflater.from(context);
      View pro_layout = temlayout.inflate(R.layout.dialog_download, null);
      final CheckBox check_name = (CheckBox) pro_layout.findViewById(R.id.check_name);
      new AlertDialog.Builder(context).setTitle(R.string.dialog_titles)
          .setView(pro_layout).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (check_name.isChecked()) {
                sp.edit().putBoolean(ENESET, !check_name.isChecked()).commit();
              }
              mobilNet.MobileNetDownload();
              dialog.dismiss();
            }
          }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (check_name.isChecked()) {
                sp.edit().putBoolean(ENESET, !check_name.isChecked()).commit();
              }
              mobilNet.MobileNetCancel();
              dialog.dismiss();
            }
          }).show();
    } else {
      mobilNet.WifiDownload();
    }

  }

  /**
   * Preference file name and key read and written only by mobileNetRemind.
   */
  private static final String ENESET = "envset";

  /**
   * Copies srcFile into destDir under the same file name, in 1024-byte chunks, and returns 0 on
   * success. An IOException during the copy is printed and gives -1. An exception from closing the
   * output stream in the finally block is not caught, and it leaves the method through the throws
   * clause.
   */
  public static int copyFileToDir(String srcFile, String destDir) throws IOException {
    InputStream localInputStream = null;
    FileOutputStream os = null;
    try {
      File input = new File(srcFile);
      File output = new File(destDir, input.getName());
      output.setExecutable(true, true);
      output.setReadable(true, false);
      output.setWritable(true, true);

      os = new FileOutputStream(output);
      try {
        localInputStream = new FileInputStream(srcFile);
        byte[] data = new byte[1024];
        // read returns -1 at end of stream, and the len > 0 check ends the loop there.
        for (int len = localInputStream.read(data); len > 0; len = localInputStream.read(data))
          os.write(data, 0, len);
        os.flush();
      } finally {
        if (null != localInputStream) {
          localInputStream.close();
        }
      }

      return 0;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (null != os) {
        os.close();
      }
    }
    return -1;
  }

  /**
   * Uses 1024-based units with one decimal place. For example, 1023 gives "1023 bytes", 1536 gives
   * "1.5 KB" and 3221225472 gives "3.0 GB". String.format uses the default locale, so the decimal
   * separator can be a comma on some devices.
   */
  public static String formatSize(long size) {
    long kb = 1024;
    long mb = (kb * 1024);
    long gb = (mb * 1024);
    if (size < kb) {
      return String.format("%d bytes", size);
    } else if (size < mb) {
      return String.format("%.1f KB", (float) size / kb);
    } else if (size < gb) {
      return String.format("%.1f MB", (float) size / mb);
    } else {
      return String.format("%.1f GB", (float) size / gb);
    }
  }

  /**
   * true blocks pulling down the status bar and false clears all disable flags. Without the status
   * bar permission the SecurityException is only logged and nothing changes.
   */
  public static void isDisableStatusBar(Context context, boolean disable) {
    try {
      StatusBarManager mStatusBarManager = (StatusBarManager) context
          .getSystemService(Context.STATUS_BAR_SERVICE);
      if (disable) {
        mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
      } else {
        mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
      }
    } catch (SecurityException se) {
      Log.e(TAG, se.toString());
    }

  }

  /**
   * Reads the theme data XML and records, for each category, the bare file name from the last
   * matching package tag, so a later tag overrides an earlier one. "themesuite" returns the
   * launcher value. Categories other than themesuite, callscreen, ideafriend, systemui and
   * systemwidget return null. Any parse or I/O error is printed and the values gathered up to that
   * point are still used.
   */
  public static String getCurrentCategoryTheme(String category, boolean defaultflag) {

    String currentLauncherTheme = null;
    String currentCallscreen = null;
    String currentIdeafriend = null;
    String currentSystemui = null;
    String currentSystemWidget = null;

    XmlPullParser parser = Xml.newPullParser(); // Get the XmlPullParser
    // object
    try {
      InputStream in;
      // The file is chosen in order: the system default file when defaultflag is set; otherwise
      // the user's data file if it exists and is over 100 bytes; then the preload file; then the
      // system default. For example, a 40-byte user file is passed over in favour of the preload
      // file.
      if (defaultflag) {
        in = new FileInputStream("/system/etc/theme.dat");
        Log.d(Utils.TAG, "use system/etc/theme.dat file.");
      } else {
        File mFile;
        if(ActivityManager.getCurrentUser() == 10){
          mFile = new File(THEMECENTER_CONFIGFILE_PATH_DATA,
            THEMECENTER_CONFIGFILE_DEF_NAME_DATA_10);
        }else{
          mFile = new File(THEMECENTER_CONFIGFILE_PATH_DATA,
            THEMECENTER_CONFIGFILE_DEF_NAME_DATA);
        }
        File mPreFile = new File(THEMECENTER_CONFIGFILE_PATH_DATA,
            THEMECENTER_CONFIGFILE_DEF_NAME_DATA_PRE);
        if (mFile.exists() && mFile.length() > 100) {
          if(ActivityManager.getCurrentUser() == 10){
            in = new FileInputStream(THEMECENTER_CONFIGFILE_PATH_DATA
            + "/" + THEMECENTER_CONFIGFILE_DEF_NAME_DATA_10);
          }else{
            in = new FileInputStream(THEMECENTER_CONFIGFILE_PATH_DATA
                    + "/" + THEMECENTER_CONFIGFILE_DEF_NAME_DATA);
          }
        } else {
          if (mPreFile.exists()) {
            in = new FileInputStream(THEMECENTER_CONFIGFILE_PATH_DATA + "/"
                + THEMECENTER_CONFIGFILE_DEF_NAME_DATA_PRE);
            Log.d(Utils.TAG, "use data/system/themepreload.dat file.");
          } else {
            in = new FileInputStream("/system/etc/theme.dat");
            Log.d(Utils.TAG, "use system/etc/theme.dat file.");
          }
        }

      }
      parser.setInput(in, "utf-8"); // Set the xml data to be parsed

      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
        case XmlPullParser.START_DOCUMENT:
          break;
        case XmlPullParser.START_TAG:
          // Each package tag is read by attribute position, not by name: attribute 0 must be the
          // package name and attribute 2 the resource path, so reordering attributes in the file
          // changes the result.
          if ("package".equals(parser.getName())) {
            if (parser.getAttributeValue(0).equals("com.lenovo.launcher") || parser.getAttributeValue(0).equals("com.lenovo.xlauncher") || parser.getAttributeValue(0).equals("com.lenovo.launcherhd")) {
              currentLauncherTheme = getFileName(parser.getAttributeValue(2));
            }
            if (parser.getAttributeValue(0).equals("com.android.phone") || parser.getAttributeValue(0).equals("com.android.incallui")) {
              currentCallscreen = getFileName(parser.getAttributeValue(2));
            }
            if (parser.getAttributeValue(0).equals("com.lenovo.ideafriend")) {
              currentIdeafriend = getFileName(parser.getAttributeValue(2));
            }
            if (parser.getAttributeValue(0).equals("com.android.systemui")) {
              currentSystemui = getFileName(parser.getAttributeValue(2));
            }
            if (parser.getAttributeValue(0).equals("lenovo")) {
              currentSystemWidget = getFileName(parser.getAttributeValue(2));
            }
          }
          break;
        }
        eventType = parser.next();
      }
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }catch (Exception e) {
        e.printStackTrace();
    }
    String resultString = null;
    if (category.equals("themesuite")) {
      resultString = currentLauncherTheme;
    } else if (category.equals("callscreen")) {
      resultString = currentCallscreen;
    } else if (category.equals("ideafriend")) {
      resultString = currentIdeafriend;
    } else if (category.equals("systemui")) {
      resultString = currentSystemui;
    } else if (category.equals("systemwidget")) {
      resultString = currentSystemWidget;
    }
    return resultString;
  }

  /**
   * With defaultflag, categories are read from the default-config XML, and themesuite and launcher
   * share the launcher entry. Without it, they are read from system settings, where systemui uses
   * the recent-task style key. Font is taken from the current font path in both cases, and null is
   * returned if there is none. Any other category returns null.
   */
  public static String getCurrentCategoryThemeFromSetting(String category, boolean defaultflag) {
    String resultString = null;
    if (defaultflag) {
      if (category.equals("themesuite")
          || category.equals("launcher")) {
        resultString = Utils.parseLenovoThemeConfig("launcher");
      } else if (category.equals("font")) {
        String fontPath = Utils.getFontPath();
        resultString = (fontPath != null) ? Utils.getFileName(fontPath) : null;
      } else if (category.equals("lockscreen")) {
        resultString = Utils.parseLenovoThemeConfig("lockscreen");
      } else if (category.equals("systemui")) {
        resultString = Utils.parseLenovoThemeConfig("systemui");
      } else if (category.equals("callscreen")) {
        resultString = Utils.parseLenovoThemeConfig("callscreen");
      } else if (category.equals("layer")) {
        resultString = Utils.parseLenovoThemeConfig("layer");
      }
    } else {
      if (category.equals("themesuite")
          || category.equals("launcher")) {
        resultString = android.provider.Settings.System.getString(AppData.getInstance().getContentResolver(),KEY_THEME_ID);
      } else if (category.equals("font")) {
        String fontPath = Utils.getFontPath();
        resultString = (fontPath != null) ? Utils.getFileName(fontPath) : null;
      } else if (category.equals("lockscreen")) {
        resultString = android.provider.Settings.System.getString(AppData.getInstance().getContentResolver(),KEY_LOCKSCREEN_ID);
      } else if (category.equals("systemui")) {
        resultString = android.provider.Settings.System.getString(AppData.getInstance().getContentResolver(),KEY_RECENTTASK_ID);
      } else if (category.equals("callscreen")) {
        resultString = android.provider.Settings.System.getString(AppData.getInstance().getContentResolver(),KEY_CALLSCREEN_ID);
      } else if (category.equals("layer")) {
        resultString = android.provider.Settings.System.getString(AppData.getInstance().getContentResolver(),KEY_LAYER_ID);
      }
    }
    return resultString;
  }

  /**
   * For paths under the built-in themesuite folder, the first folder after that prefix is
   * returned; for example, prefix plus "abc/preview.png" gives "abc", and a path with no further
   * slash gives null. For other paths, the text between the last slash and the last dot is
   * returned, so "/sdcard/t/foo.zip" gives "foo", and a path without either character gives null.
   * s must not be null.
   */
  public static String getFileName(String s) {
    String result = null;
    if (s.startsWith("/system/etc/.LenovoTheme/themesuite/")) {
      String buffer = s.substring("/system/etc/.LenovoTheme/themesuite/"
          .length());
      int index = buffer.indexOf("/");
      result = (index != -1) ? buffer.substring(0, index) : null;
    } else {
      int indexStart = s.lastIndexOf("/");
      int indexEnd = s.lastIndexOf(".");
      if (indexStart != -1 && indexEnd != -1) {
        result = s.substring(indexStart + 1, indexEnd);
      }
    }
    return result;
  }

  /**
   * Calls getFontPath by reflection on a newly created Configuration. Where that method is not
   * present, or the call fails, the exception is printed and null is returned.
   */
  public static String getFontPath() {
    String mPath = null;
    try {
      Class<?> mClass = Class.forName("android.content.res.Configuration");
      Object mObject = mClass.newInstance();
      Method mGetFontPath = mClass.getMethod("getFontPath");
      mPath = (String) mGetFontPath.invoke(mObject);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    }
    Log.d(Utils.TAG, "getFontPath,mPath=" + mPath);
    return mPath;
  }

  public static boolean isThemeCenterRunBefore(Context context) {
    SharedPreferences preLenovoThemeForRecordRunHistory = context.getSharedPreferences(
        PREF_FOR_RECORD_RUN_HISTORY,
        context.MODE_PRIVATE);
    boolean bRunBeforce = preLenovoThemeForRecordRunHistory.getBoolean(
        KEY_RUN_BEFORCE, false);
    return bRunBeforce;
  }

  /**
   * Get default font id
   * 
   * @param context
   * @return the default font id, or "219" if no default is configured.
   */
  public static String getDefaultFontId(Context context) {
    // The default font id is cached in the preference file named after the package. On the first
    // call the provider's default is copied into that file. If the provider has no default either,
    // "219" is returned without caching, so the provider is asked again on each later call.
    SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),
        context.MODE_PRIVATE);
    String fontId = pref.getString(KEY_DEFAULT_FONT_ID, null);
    if (fontId == null) {
      fontId = ProviderUtils.getDefaultThemeConfigValue(context, "font", null);
      if (null != fontId) {
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(KEY_DEFAULT_FONT_ID, fontId);
        edit.commit();
      }else {
        fontId = "219";
      }
    }
    return fontId;
  }

  /**
   * Get preview class name
   * 
   * @param resTypeId the resource type
   * @param defaultClassName default preview class name
   * @return the preview class name of resource.
   */
  public static String getPreviewClassNameByResType(int resTypeId, String defaultClassName) {
    // Several resource types share the generic theme preview screen, while type 8 and type 9 get
    // their own preview activities. Any other type returns defaultClassName unchanged.
    String className = defaultClassName;
    switch (resTypeId) {
    case 1:
    case 2:
    case 4:
    case 6:
    case 7:
    case 10:
    case 11:
      className = ThemePreviewBaseActivity.class.getName();
      break;

    case 8:
      className = BootOnlinePreviewActivity.class.getName();
      break;

    case 9:
      className = FontPreviewActivity.class.getName();
      break;

    default:
      break;
    }
    return className;

  }

  /**
   * The application singleton, which lives for the whole process, so it can be used where no
   * activity context is at hand.
   */
  public static Context getApplicationContext() {
    return AppData.getInstance();
  }

  /**
   * Returns null when no resource info exists for the category and id; otherwise the resource info
   * decodes its own thumbnail.
   */
  public static Bitmap getThemeResThumbnail(Context ctx, String category, String resId) {
    ThemeResInfo info = ThemeResInfo.createThemeResInfo(category, resId);
    Bitmap bitmap = null;
    if (null != info) {
      bitmap = info.getThumbnailBitmap(ctx);
    }
    return bitmap;
  }

  /**
   * 取得状态栏高度
   * 
   * @param context
   * @return
   */
  public static int getStateBarHeight(Context context) {

    // Reads the framework's internal status_bar_height resource id through reflection on the
    // R$dimen class, then resolves it to pixels. If any step throws, such as a missing class or
    // field, the app's own state_bar_height dimension is used instead, so a value is always
    // returned.
    int sbar;
    try {
      Class<?> localClass = Class.forName("com.android.internal.R$dimen");
      Object localObject = localClass.newInstance();
      int heightResId = Integer.parseInt(localClass.getField("status_bar_height")
          .get(localObject).toString());
      sbar = context.getResources().getDimensionPixelSize(heightResId);
      Log.d(TAG, "sbar = " + sbar);
      return sbar;
    } catch (Exception e1) {
      Log.e(TAG, "get status bar height fail");
      sbar = context.getResources().getDimensionPixelSize(R.dimen.state_bar_height);
      e1.printStackTrace();
    }
    return sbar;

  }

  /**
   * Sets the run-before flag only when it is still false, so repeat calls cost one read and no
   * write; isThemeCenterRunBefore reads the same key.
   */
  public static void saveRunHistory(Context context) {
    SharedPreferences preLenovoThemeForRecordRunHistory = context
        .getSharedPreferences(PREF_FOR_RECORD_RUN_HISTORY,
            context.MODE_PRIVATE);
    boolean bRunBeforce = preLenovoThemeForRecordRunHistory.getBoolean(
        KEY_RUN_BEFORCE, false);
    if (!bRunBeforce) {
      SharedPreferences.Editor editor = preLenovoThemeForRecordRunHistory
          .edit();
      editor.putBoolean(KEY_RUN_BEFORCE, true);
      editor.commit();
    }
  }

  /**
   * A boolean resource, so it can differ by resource configuration without changing code.
   */
  public static boolean isLiteVersion(Context c) {
    return c.getResources().getBoolean(R.bool.config_lite_version);
  }
  
  /**
   * Absolute path of the application's internal cache directory, taken from the application
   * singleton so no context needs to be passed in.
   */
  public static String getCacheDir(){
  	  File cacheDir = AppData.getInstance().getCacheDir();
	  return cacheDir.getAbsolutePath();
  }
  
  /**
   * Returns the defResId attribute of the first category element whose name attribute equals
   * category; for example <category name="launcher" defResId="abc"/> gives "abc" for "launcher". A
   * missing config file returns null at once. Any parse error is swallowed, leaving null or a
   * value already found.
   */
  public static String parseLenovoThemeConfig(String category) {

      final File resConfigFile = getLenovoThemeConfigFile();
      if (resConfigFile == null) {
          return null;
      }
      String result = null;
      InputStream is = null;
      final XmlPullParser parser = Xml.newPullParser();
      try {
          is = new FileInputStream(resConfigFile);
          parser.setInput(is, null);
          int type;
          // Skips the prolog up to the root start tag; outerDepth then lets the next loop stop at
          // the root's own end tag while still visiting elements nested at any depth.
          while ((type = parser.next()) != XmlPullParser.START_TAG
                  && type != XmlPullParser.END_DOCUMENT) {
          }
          final int outerDepth = parser.getDepth();
          while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                  && (type != XmlPullParser.END_TAG
                          || parser.getDepth() > outerDepth)) {
              if (type == XmlPullParser.END_TAG
                      || type == XmlPullParser.TEXT) {
                  continue;
              }

              final String tagName = parser.getName();
              if (tagName.equals("category")) {
                  final String name = parser.getAttributeValue(null, "name");
                  if (name != null && name.equals(category)) {
                      result = parser.getAttributeValue(null, "defResId");
                      break;
                  }
              }
          }
      } catch (Exception e) {
          // do nothing.
      } finally {
          if (is != null) {
              try {
                  is.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }

      return result;
  }

  /**
   * Returns null rather than a File for a missing config, so parseLenovoThemeConfig can return
   * early without opening a stream.
   */
  private static final File getLenovoThemeConfigFile() {
      final File file = new File(THEMECENTER_CONFIGFILE_PATH,
              LENOVO_THEME_CONFIG_NAME);
      return file.exists() ? file : null;
  }
  /**
   * Android numbers the primary device user 0, so this is true only while that user is in the
   * foreground.
   */
  public static boolean isOwnerUser(){
      return ActivityManager.getCurrentUser() == 0;
  }
}
