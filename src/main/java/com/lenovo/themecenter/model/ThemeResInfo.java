/*
 * Wraps one parsed theme resource, held as a JsonParser, and applies, deletes and describes it on
 * the device. The factories try resource locations in a fixed order and keep the first parser
 * found, and the metadata getters then read from that parser. doApply picks a path by category and
 * by origin (preload or downloaded): font, boot/shutdown, call screen, layer, root copy, system
 * transfer or a plain broadcast. Each path reports through an IDoApplyCallback, often from a
 * delayed Handler post or a background thread. A suite is applied by running the same steps on
 * each of its sub-resource infos, and the shared counter mSuccessCnt collects their completions.
 * Preview, thumbnail and resource-file lookups scan the parser's directories by file name and by
 * screen density.
 */
package com.lenovo.themecenter.model;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.bootshut.BootShutChangeService;
import com.lenovo.themecenter.frameworks.provider.ProviderUtils;
import com.lenovo.themecenter.jni.LicenseUtils;
import com.lenovo.themecenter.model.base.IDoApplyCallback;
import com.lenovo.themecenter.model.base.ListItem;
import com.lenovo.themecenter.model.fileoperator.FileOperation;
import com.lenovo.themecenter.model.fileoperator.FileStr;
import com.lenovo.themecenter.model.fileoperator.LocalUtils;
import com.lenovo.themecenter.model.lite.ChangeLauncherUtils;
import com.lenovo.themecenter.model.reflect.WallpaperManagerEx;
import com.lenovo.themecenter.ui.list.font.SdcardFontChangeService;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.LogUtils;
import com.lenovo.themecenter.util.RootExecUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.util.ZipFileUtils;
import com.lenovo.themecenter.wallpaper.WallpaperUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ThemeResInfo extends ThemeInfo {

    /**
     * Fixed at true, so the verbose and debug logs inside the transfer threads are always written.
     */
    private static final long serialVersionUID = 3800655419475673497L;
    private static final boolean DBG = true;
    private static final String TAG = "ThemeResInfo";

    /**
     * Read once when the class is initialised, so every later use in this process sees the user
     * who was current at that moment. A non-zero value switches the system theme paths to a
     * per-user folder and changes how the launcher change broadcast is addressed.
     */
    private static final int CURRENTUSERID = ActivityManager.getCurrentUser();
    
    
    /**
     * Each category gets one bit, and getFlag returns these values. For example FLAG_WALLPAPER is
     * 1 << 2 = 4 and FLAG_FONT is 1 << 8 = 256.
     */
    public static final int FLAG_SYSTEM = 1 << 0;
    public static final int FLAG_LAUNCHER = 1 << 1;
    public static final int FLAG_WALLPAPER = 1 << 2;
    public static final int FLAG_LOCKSCREEN = 1 << 3;
    public static final int FLAG_ICONS = 1 << 4;
    public static final int FLAG_CALLSCREEN = 1 << 5;
    public static final int FLAG_SYSTEMWIDGET = 1 << 6;
    public static final int FLAG_BOOT_SHUT = 1 << 7;
    /**
     * Has the same value as FLAG_SYSTEM, which is 1, and getFlag returns it for a suite.
     */
    public static final int FLAG_THEMESUIT = 1;
    public static final int FLAG_FONT = 1 << 8;
    public static final int FLAG_SYSTEMUI = 1 << 9;
    public static final int FLAG_SYSTEMANIM = 1 << 11;
    public static final int FLAG_IDEAFRIEND = 1 << 10;
    
    /**
     * Extra keys and actions for the service in the package named by VLIFE_PACKAGE_NAME.
     * startVlfeLockScreen and stopVlifeLockScreen build their intents from these. VLIFE_TYPE is
     * the resource subtype that sends a lockscreen to that service instead of a file copy.
     */
    public static final String EXTRA_KEY_VLIFE_ZIP_PATH = "zip_path";
    public static final String EXTRA_KEY_VLIFE_SET_WALLPAPER = "setWallpaper";
    public static final String EXTRA_KEY_VLIFE_SET_WALLPAPER_TYPE = "setType";
    public static final String EXTRA_KEY_VLIFE_WALLPAPER_ID = "wallpaperId";
    public static final String ACTION_SET_VLIFE_WALLPAPER = "action.com.vlife.wallpaper.SET_WALLPAPER_FROM_OTHER";
    public static final String EXTRA_KEY_VLIFE_PARTNER = "partner";
    public static final String EXTRA_KEY_VLIFE_PARTNER_PKGNAME = "partnerPackageName";
    public static final String VLIFE_TYPE = "vlife";
    public static final String ACTION_STOP_VLIFE_WALLPAPER = "action.com.vlife.lockscreen.STOP_LOCKSCREEN_FROM_OTHER";
    public static final String VLIFE_PACKAGE_NAME = "com.vlife.lenovo.wallpaper";

    /**
     * Broadcast action that announces a lockscreen change, with a theme_path extra and resource
     * metadata extras. It is sent after the VLIFE_TYPE service is started and again after a
     * non-root lockscreen transfer.
     */
    private static final String THEME_LOCKSCREEN_DO_ACTION = "action_themecenter_themechange_lockscreen";

    /**
     * Cached by getResFilePath each time it finds the res.zip or font file of a non-suite
     * resource.
     */
    private String mResourcesFilePath;
    /**
     * Counts the sub-resources finished during a downloaded suite apply. It is volatile so the
     * watcher thread in doApply sees increments made on other threads, and every increment goes
     * through the synchronized incSuccessCnt.
     */
    private volatile int mSuccessCnt;
    /**
     * Source of all metadata and directories. Nearly every getter below reads from it, and the
     * constructor sets it once.
     */
    private JsonParser mParser;

    /**
     * Private, so instances come only from the createThemeResInfo factories, and those never pass
     * a null parser.
     */
    private ThemeResInfo(JsonParser parser) {
        mParser = parser;
    }

    private synchronized void incSuccessCnt() {
        mSuccessCnt++;
    }
    /**
     * Returns null for a null parser instead of building an info whose getters would all fail on
     * that parser.
     */
    static ThemeResInfo createThemeResInfo(JsonParser parser) {
        if (parser == null) {
            return null;
        } else {
            return new ThemeResInfo(parser);
        }
    }
    
    /**
     * These select the WallpaperManagerEx call used by the copy*WithoutRoot methods. OLD selects
     * LTC_ROOT_TRANSFILE and NEW selects CopyFileFromExternalStorage.
     */
    private static final String TRANSFILE_METHOD_OLD = "LTC";
    private static final String TRANSFILE_METHOD_NEW = "CFFES";

    /**
     * Finds the parser for a package id. With no SD card mounted, only the system preload location
     * is tried, and a category is required. With a card mounted, the locations are tried in the
     * order DOWNLOAD, OEMPRELOAD, SYSTEMPRELOAD, INPACKAGE, and the first one that yields a parser
     * wins.
     */
    public static ThemeResInfo createThemeResInfo(String category, String pkgName) {
        if (!LocalUtils.checkSDCardMount()) {
            if (category != null) {
                JsonParser parser = null;
                ResourcePackageDetector.ResType iResType = ResourcePackageDetector.ResType.SYSTEMPRELOAD;
                parser = JsonParser.createJsonParser(pkgName, category, iResType);
                if (parser != null) {
                    parser.setResType(iResType);
                    return ThemeResInfo.createThemeResInfo(parser);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            JsonParser parser = null;
            ResourcePackageDetector.ResType iResType = ResourcePackageDetector.ResType.UNDEFINED;
            // With no category, every entry of CATE_LIST is tried in list order. The loop stops at
            // the first category where any location yields a parser.
            if (category == null) {
                for (String cate : CATE_LIST) {
                    // SDCard
                    parser = JsonParser.createJsonParser(pkgName, cate, ResourcePackageDetector.ResType.DOWNLOAD);
                    // iResType is overwritten alongside each attempt, so after the chain it names
                    // the location that produced the non-null parser.
                    iResType = ResourcePackageDetector.ResType.DOWNLOAD;
                    if (parser == null) {
                        parser = JsonParser.createJsonParser(pkgName, cate, ResourcePackageDetector.ResType.OEMPRELOAD);
                        iResType = ResourcePackageDetector.ResType.OEMPRELOAD;
                    }
                    if (parser == null) {
                        parser = JsonParser.createJsonParser(pkgName, cate,
                                ResourcePackageDetector.ResType.SYSTEMPRELOAD);
                        iResType = ResourcePackageDetector.ResType.SYSTEMPRELOAD;
                    }
                    if (parser == null) {
                        parser = JsonParser.createJsonParser(pkgName, cate, ResourcePackageDetector.ResType.INPACKAGE);
                        iResType = ResourcePackageDetector.ResType.INPACKAGE;
                    }
                    if (parser != null) {
                        break;
                    }
                }
            } else {
                // SDCard
                parser = JsonParser.createJsonParser(pkgName, category, ResourcePackageDetector.ResType.DOWNLOAD);
                iResType = ResourcePackageDetector.ResType.DOWNLOAD;
                if (parser == null) {
                    parser = JsonParser.createJsonParser(pkgName, category, ResourcePackageDetector.ResType.OEMPRELOAD);
                    iResType = ResourcePackageDetector.ResType.OEMPRELOAD;
                }
                if (parser == null) {
                    parser = JsonParser.createJsonParser(pkgName, category,
                            ResourcePackageDetector.ResType.SYSTEMPRELOAD);
                    iResType = ResourcePackageDetector.ResType.SYSTEMPRELOAD;
                }
                if (parser == null) {
                    parser = JsonParser.createJsonParser(pkgName, category, ResourcePackageDetector.ResType.INPACKAGE);
                    iResType = ResourcePackageDetector.ResType.INPACKAGE;
                }
            }
            // The location found is recorded on the parser before it is wrapped. A null parser
            // here means that no location matched.
            if (parser != null) {
                parser.setResType(iResType);
                return ThemeResInfo.createThemeResInfo(parser);
            } else {
                return null;
            }
        }
    }    

    /**
     * Removes the entry from the detector index, then deletes the resource folder through
     * FileOperation. A sub-resource inside a suite's content folder also removes the suite entry
     * and deletes the whole suite folder. For example, the root /a/123/launcher/content climbs two
     * parents to /a/123.
     */
    public void doDelete(Context ctx) {
        ResourcePackageDetector.getInstance(ctx).removeThemeResbyId(this.getResourceId(),
                this.getResourceCategory());
        FileOperation fileoperation = new FileOperation(ctx);
        String destPath = this.getRootPath();
        if (destPath.contains("/content")){
            ResourcePackageDetector.getInstance(ctx).removeThemeResbyId(this.getResourceId(),
                    "themesuite");
            File destCateFile = new File(destPath);
            File destContentFile = destCateFile.getParentFile();
            destPath = destContentFile.getParent();
        }
        Log.d("LenovoThemeCenter|Resource", "prepareDelete, destPath == " + destPath);
        File destFile = new File(destPath);
        // Only an existing directory is handed to FileOperation. Anything else is logged and left
        // in place.
        if (destFile.exists() && destFile.isDirectory()) {
	        List<ListItem> list = new ArrayList<ListItem>();
	        list.add(new ListItem(destPath, null));
	        fileoperation.setSelFile(list);
	        fileoperation.prepareDelete();
        }
        else{
    		Log.d("LenovoThemeCenter|Resource", "prepareDelete error, destPath is not exist or it's not a directory");
        }
    }

    /**
     * Applies this resource and reports the result through callback. The category string picks the
     * path. Preload resources skip the license check, while downloaded fonts, boot animations and
     * suites must pass it first. Suites apply each sub-resource in turn. Some branches report
     * before returning; others report later from a delayed Handler post or a background thread.
     */
    public void doApply(final Context context, final IDoApplyCallback callback) {
        
        final ThemeChangeBroadcaster broadcaster = new ThemeChangeBroadcaster(context, this);
        // A configuration-change broadcast goes out first for every category except boot/shutdown,
        // font and lockscreen.
        if (!this.getResourceCategory().equalsIgnoreCase("bootshut")
                && !this.getResourceCategory().equalsIgnoreCase("font") 
                && !this.getResourceCategory().equalsIgnoreCase("lockscreen")) {
            broadcaster.configChange();
        }

        // A lockscreen of subtype VLIFE_TYPE is handed to the external service. That needs the
        // package installed and at least one resource file, and only the first path is passed on.
        if (this.getResourceCategory().equalsIgnoreCase("lockscreen")
                && VLIFE_TYPE.equals(this.getResourceSubType())) {
            if (Utils.isPackageExist(context, VLIFE_PACKAGE_NAME)) {
                Log.d(TAG, "start vlife lockscreen.");
                ArrayList<String> list = this.getResFilePath();
                if (null != list && list.size() > 0) {
                    startVlfeLockScreen(context, list.get(0), this);
                    callback.applySuccess();
				} else {
					Toast.makeText(context, R.string.resource_file_missed, Toast.LENGTH_SHORT).show();
					callback.applyFailed();
				}
            } else {
                callback.applyFailed();
            }
        } else {
            // With framework zip support, suites and launchers set both system settings to 1
            // before any applier runs.
            if ((this.getResourceCategory().equalsIgnoreCase("themesuite") 
                    || this.getResourceCategory().equalsIgnoreCase("launcher"))
                    && AdapterUtils.isFrameworkZipSupport(context)) {
                Settings.System.putInt(context.getContentResolver(), "themecenter_themeType", 1);
                Settings.System.putInt(context.getContentResolver(), "themecenter_usedefault_fontcolor", 1);
            }
            if (isPreloadRes()) {
                if (this.getResourceCategory().equalsIgnoreCase("font")) {
                    doApplyFont(context, callback);
                } else if (this.getResourceCategory().equalsIgnoreCase("bootshut")) {
                    doApplyBootshut(context, callback);
                }  else if (this.getResourceCategory().equalsIgnoreCase("callscreen")) {
                    doApplyCall(context, callback);
                } else if (this.getResourceCategory().equalsIgnoreCase("layer")) {
                    doApplyLayer(context, callback);
                } else if (AdapterUtils.isFrameworkZipSupport(context)
                        || AdapterUtils.isLenovoAppIconIntegrationSupport(context)) {
                    // Runs 800 ms later on a Handler for the calling thread. This method therefore
                    // returns before anything is applied, and the callback is called from inside
                    // the post.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ThemeResInfo.this.getResourceCategory().equalsIgnoreCase(
                                    "themesuite")) {
                                // A sub-resource is applied only if its template version fits and
                                // its module is enabled. Boot/shutdown and font run with a null
                                // callback, so their outcome does not change the result reported
                                // below.
                                ArrayList<ThemeResInfo> list = ThemeResInfo.this.getSubResourceThemeResInfo();
                                if (list != null) {
                                    ThemeResInfo info_widget = null;
                                    boolean vlifeFailed = false;
                                    for (ThemeResInfo info : list) {
                                        boolean templatefit = ApplicationsStateUtils.isThemeOfRequestVersion(context,
                                                info.getResourceCategory(), info);
                                        if (templatefit && Utils.isModuleEnable(context, info.getResourceCategory())) {
                                            if (info.getResourceCategory()
                                                    .equalsIgnoreCase("bootshut")) {
                                                info.doApplyBootshut(context, null);
                                            } else if (info.getResourceCategory()
                                                    .equalsIgnoreCase("font")) {
                                                info.doApplyFont(context, null);
                                            } else if (info.getResourceCategory().equalsIgnoreCase(
                                                    "systemwidget")) {
                                                // The system widget is held back and broadcast after
                                                // the loop, so its update comes after every other
                                                // sub-resource's.
                                                info_widget = info;
                                            }  else if (info.getResourceCategory().equalsIgnoreCase(
                                                    "lockscreen")) {
                                                // A VLIFE_TYPE lockscreen goes to the external
                                                // service, and the suite is marked failed when the
                                                // package or the file is missing. Any other
                                                // lockscreen first stops that service if it owns the
                                                // current lockscreen, then broadcasts its own
                                                // update.
                                                if (VLIFE_TYPE.equalsIgnoreCase(info.getResourceSubType())) {
                                                    if (Utils.isPackageExist(context, VLIFE_PACKAGE_NAME)) {
                                                        ArrayList<String> paths = info.getResFilePath();
                                                        if (null != paths && paths.size() > 0) {
                                                            ThemeResInfo.this.startVlfeLockScreen(context, paths.get(0),info);
                                                        } else {
                                                            Toast.makeText(context, R.string.resource_file_missed,
                                                                    Toast.LENGTH_SHORT).show();
                                                            vlifeFailed = true;
                                                        }
                                                    } else {
                                                        vlifeFailed = true;
                                                    }
                                                } else {
                                                    ThemeResInfo.this.stopVlifeLockScreen(context);
                                                    ThemeChangeBroadcaster bcaster = new ThemeChangeBroadcaster(context,
                                                            info);
                                                    bcaster.update();
                                                }
                                            } else {
                                                ThemeChangeBroadcaster bcaster = new ThemeChangeBroadcaster(context,
                                                        info);
                                                bcaster.update();
                                            }
                                        }
                                    }
                                    if (info_widget != null) {
                                        ThemeChangeBroadcaster bcaster = new ThemeChangeBroadcaster(context,
                                                info_widget);
                                        bcaster.update();
                                    }
                                    // Only a missing package or missing file for a VLIFE_TYPE
                                    // lockscreen makes the suite report failure here.
                                    if (callback != null) {
                                        if (vlifeFailed) {
                                            callback.applyFailed();
                                        } else {
                                            callback.applySuccess();
                                        }
                                    }
                                }
                            } else {
                                // Non-suite categories that reach this post are applied by a plain
                                // update broadcast.
                                broadcaster.update();
                                if (callback != null) {
                                    callback.applySuccess();
                                }
                            }
                        }
                    }, 800);
                }

            } else {
                if (this.getResourceCategory().equalsIgnoreCase("font")) {
                    // Downloaded resources go through LicenseUtils first. A failed check reports
                    // applyLicenseError and returns without applying anything.
                    boolean isAvailableTheme = LicenseUtils.isAvailableTheme(this.getRootPath());
                    if (!isAvailableTheme) {
                        callback.applyLicenseError();
                        return;
                    }
                    doApplyFont(context, callback);
                } else if (this.getResourceCategory().equalsIgnoreCase("bootshut")) {
                    boolean isAvailableTheme = LicenseUtils.isAvailableTheme(this.getRootPath());
                    if (!isAvailableTheme) {
                        callback.applyLicenseError();
                        return;
                    }
                    doApplyBootshut(context, callback);
                } else if (this.getResourceCategory().equalsIgnoreCase("themesuite")) {
                    boolean isAvailableTheme = LicenseUtils.isAvailableTheme(this.getRootPath());
                    if (!isAvailableTheme) {
                        callback.applyLicenseError();
                        return;
                    }
                    // The counter must be reset before the watcher thread starts. Otherwise counts
                    // left from an earlier suite apply would be added to this one.
                    mSuccessCnt = 0;
                    ArrayList<ThemeResInfo> mList = this.getSubResourceThemeResInfo();
                    if (mList != null) {
                        final int size = mList.size();
                        // The watcher polls mSuccessCnt until it reaches the number of
                        // sub-resources or until 10000 ms of uptime pass, and it reports on its
                        // own thread. For example, with 3 sub-resources where one is skipped and
                        // two call applySuccess, the count reaches 3 and applySuccess follows.
                        new Thread(){
                            @Override
                            public void run() {
                                long startTime = SystemClock.uptimeMillis();
                                while (mSuccessCnt < size) {
                                    if (SystemClock.uptimeMillis() - startTime > 10000) {
                                        callback.applyFailed();
                                        break;
                                    }
                                }
                                // On timeout the loop breaks with the count below size, so this
                                // check stops applySuccess from following applyFailed.
                                if (mSuccessCnt == size) {
                                    callback.applySuccess();
                                }
                            };
                        }.start();
                        // One callback is shared by all sub-resources. Successes increment the
                        // counter, while failures and license errors are ignored. A failing
                        // sub-resource therefore leaves the count short, and the watcher ends at
                        // the timeout with applyFailed.
                        IDoApplyCallback cb = new IDoApplyCallback() {
                            
                            @Override
                            public void applySuccess() {
                                incSuccessCnt();
                            }
                            
                            @Override
                            public void applyLicenseError() {
                            }
                            
                            @Override
                            public void applyFailed() {
                            }
                        };
                        ThemeResInfo info_widget = null;
                        for (ThemeResInfo info : mList) {
                            boolean templatefit = ApplicationsStateUtils.isThemeOfRequestVersion(context,
                                    info.getResourceCategory(), info);
                            // Skipped sub-resources still count as done, so that the total can
                            // reach size.
                            if (!templatefit) {
                                incSuccessCnt();
                                continue;
                            }
                            if (!Utils.isModuleEnable(context, info.getResourceCategory())) {
                                incSuccessCnt();
                                continue;
                            }
                                
                            if (info.getResourceCategory().equalsIgnoreCase(
                                    "bootshut")) {
                                info.doApplyBootshut(context, cb);
                            } else if (info.getResourceCategory().equalsIgnoreCase(
                                    "font")) {
                                info.doApplyFont(context, cb);
                            } else if (info.getResourceCategory().equalsIgnoreCase(
                                    "systemwidget")) {
                                // Held back and applied after the loop, so the widget is the last
                                // sub-resource applied.
                                info_widget = info;
                            } else {
                                info.doApplySingleComponent(context, cb);
                            }
                        }
                        if (info_widget != null) {
                            info_widget.doApplySingleComponent(context, cb);
                        }
                    }
                } else {
                    doApplySingleComponent(context, callback);
                }
            }
        }
    }

    /**
     * Starts the external lockscreen service with the zip path and fixed extras: wallpaper id 100,
     * setWallpaper false and type lockscreen. It then broadcasts THEME_LOCKSCREEN_DO_ACTION with
     * the same path and the metadata of info. For a suite, info is the sub-resource, not this.
     */
    private void startVlfeLockScreen(Context context, String path, ThemeResInfo info) {
        Log.d(TAG, "startVlfeLockScreen, zipPath = " + path);
        Intent intent = new Intent();
        intent.setPackage(VLIFE_PACKAGE_NAME);
        intent.setAction(ACTION_SET_VLIFE_WALLPAPER);
        intent.putExtra(EXTRA_KEY_VLIFE_ZIP_PATH, path);
        intent.putExtra(EXTRA_KEY_VLIFE_PARTNER, "lenovo");
        intent.putExtra(EXTRA_KEY_VLIFE_PARTNER_PKGNAME,"com.lenovo.themecenter");
        int uniqueId = 100;
        intent.putExtra(EXTRA_KEY_VLIFE_WALLPAPER_ID, uniqueId);
        intent.putExtra(EXTRA_KEY_VLIFE_SET_WALLPAPER, false);
        intent.putExtra(EXTRA_KEY_VLIFE_SET_WALLPAPER_TYPE, "lockscreen");
        context.startService(intent);
        // Start Themechanger
        Intent mIntent = new Intent(THEME_LOCKSCREEN_DO_ACTION);
        mIntent.putExtra("theme_path", path);
        mIntent.putExtra("resource_id", info.getResourceId());
        mIntent.putExtra("resource_category", info.getResourceCategory());
        mIntent.putExtra("resource_name", info.getResourceName());
        mIntent.putExtra("resource_description", info.getResourceDescription());
        mIntent.putExtra("resource_originate", info.getResourceOriginate());
        mIntent.putExtra("resource_developer", info.getResourceDeveloper());
        mIntent.putExtra("resource_version", info.getResourceVersion());
        mIntent.putExtra("resource_subtype", info.getResourceSubType());
        mIntent.putExtra("resource_versionname", info.getResourceVersionName());
        mIntent.putExtra("resource_templateversion", info.getResourceTemplateVersion());
        mIntent.putExtra("resource_designer", info.getResourceDesigner());
        mIntent.putExtra("resource_platform", info.getResourcePlatform());
        context.sendBroadcast(mIntent);
    }

    /**
     * Looks up the lockscreen currently configured, falling back to the default one, and builds
     * its info. The stop action is sent only when that lockscreen has the VLIFE_TYPE subtype;
     * otherwise nothing is sent.
     */
    private void stopVlifeLockScreen(final Context context) {
        final String pkg = ProviderUtils.getCurrentThemeConfigValue(context, "lockscreen",
                ProviderUtils.getDefaultThemeConfigValue(context, "lockscreen", null));
        ThemeResInfo info = ThemeResInfo.createThemeResInfo("lockscreen", pkg);
        if (info != null && VLIFE_TYPE.equals(info.getResourceSubType())) {
            Log.d(TAG, "stopVlifeLockScreen, vlife lock id=" + pkg);
            Intent intent = new Intent();
            intent.setAction(ACTION_STOP_VLIFE_WALLPAPER);
            intent.setPackage(VLIFE_PACKAGE_NAME);
            context.startService(intent);
        }
    }

    /**
     * Applies a font through SdcardFontChangeService, which reports through callback. The default
     * font id is sent as the name pair "-1"/"-1". Any other font uses the single file in the
     * parser's file directory, and a folder with zero files or several files leaves both names
     * null.
     */
    public void doApplyFont(Context context, IDoApplyCallback callback) {
        if (mParser == null) {
            if (callback != null) {
                callback.applyFailed();
            }
        } else {
        	SdcardFontChangeService changeService = new SdcardFontChangeService(context);
            File dir = new File(mParser.getFileDir());
            File[] subFile = dir.listFiles();
            String fileName = null;
            String fontName = null;
            String defaultFontId = Utils.getDefaultFontId(context);
            if (this.getResourceId().equals(defaultFontId)) {
                fileName = "-1";
                fontName = "-1";
            } else {
                if (subFile != null && subFile.length == 1) {
                    fileName = subFile[0].getAbsolutePath();
                    fontName = subFile[0].getName();
                }
            }
            changeService.startChanging(fileName, fontName, callback);
        }
    }

    /**
     * Picks the font file in the same way as doApplyFont, but builds the service with
     * changeFontStyle. callback is called without a null check, so it must be supplied.
     */
    public void doApplyMultiFont(Context context, int changeFontStyle, IDoApplyCallback callback) {
		if (mParser == null) {
			callback.applyFailed();
		} else {
			SdcardFontChangeService changeService = new SdcardFontChangeService(context, changeFontStyle);
			File dir = new File(mParser.getFileDir());
			File[] subFile = dir.listFiles();
			String fileName = null;
			String fontName = null;
			String defaultFontId = Utils.getDefaultFontId(context);
			if (this.getResourceId().equals(defaultFontId)) {
				fileName = "-1";
				fontName = "-1";
			} else {
				if (subFile != null && subFile.length == 1) {
					fileName = subFile[0].getAbsolutePath();
					fontName = subFile[0].getName();
				}
			}
			changeService.startChanging(fileName, fontName, callback);
		}
	}

    /**
     * Passes the parser's file directory to BootShutChangeService, which reports through callback.
     */
    public void doApplyBootshut(Context context, IDoApplyCallback callback) {
        if (mParser == null) {
            if (callback != null) {
                callback.applyFailed();
            }
        } else {
            BootShutChangeService changeService = new BootShutChangeService(context);
            changeService.startChanging(mParser.getFileDir(), callback);
        }
    }
    
    /**
     * Broadcasts the call-screen change, with res.zip under the file directory as theme_path.
     * Success is reported as soon as the broadcast is sent, without waiting for any receiver.
     */
    public void doApplyCall(Context context, IDoApplyCallback callback) {
        if (mParser == null) {
            if (callback != null) {
                callback.applyFailed();
            }
        } else {
            Intent mIntent = new Intent("android.intent.action.incallui.themechange");
            mIntent.putExtra("resource_templateversion", mParser.getResourceTemplate());
            mIntent.putExtra("resource_subtype", mParser.getResourceSubType());
            mIntent.putExtra("resource_id", mParser.getResourceId());
            mIntent.putExtra("theme_path", mParser.getFileDir() + "/res.zip");
            mIntent.putExtra("resource_platform", mParser.getResourcePlatform());
            context.sendBroadcast(mIntent);
            callback.applySuccess();
        }
    }
    
    /**
     * Clears the theme RRO directory, then copies every path from getResFilePath into it. It then
     * stores the resource id in a system setting, reports success and shows the layer notice
     * toast.
     */
    public void doApplyLayer(Context context, IDoApplyCallback callback) {
        if (mParser == null) {
            if (callback != null) {
                callback.applyFailed();
            }
        } else {
            WallpaperManagerEx wmEx = new WallpaperManagerEx();
            WallpaperManager wm = WallpaperManager.getInstance(context);
            wmEx.setRealObject(wm);
            wmEx.clearThemeRRODir();
            ArrayList<String> list = this.getResFilePath();
            for (String contentPath : list) {
                wmEx.copyThemeRROFile(contentPath);
                LogUtils.d("ThemeResInfo", "copyThemeFile contentPath = :" + contentPath);
            }
            Settings.System.putString(context.getContentResolver(), "LENOVO_LAYER_THEME_ID", mParser.getResourceId());
            callback.applySuccess();
            Toast.makeText(context, R.string.layer_reboot_notice, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Hands the work to ChangeLauncherUtils. The broadcaster is set before startChanging, which
     * reports through callback.
     */
    public void doApplyLauncherlite(Context context, IDoApplyCallback callback, ThemeChangeBroadcaster b) {
        ChangeLauncherUtils changeService = new ChangeLauncherUtils(context);
    	changeService.setBroadcaster(b);
        changeService.startChanging(callback);
    }

    /**
     * Applies one non-suite resource using its first resource file. With app icon integration,
     * categories other than launcher and lockscreen are only broadcast.
     */
    private void doApplySingleComponent(final Context context, final IDoApplyCallback callback) {
        Log.d("ThemeResInfo", "doApplySingleComponent begin");
        // A template that does not fit reports failure without touching any files.
        boolean templatefit = ApplicationsStateUtils.isThemeOfRequestVersion(context,
                this.getResourceCategory(), this);
        if (templatefit) {
            ArrayList<String> list = this.getResFilePath();
            if (null != list && list.size() > 0) {
                // With app icon integration, launcher and lockscreen resources copy res.zip into
                // the system theme folder. The LTC transfer is tried first, then copying from
                // external storage, then a root copy.
                if (AdapterUtils.isLenovoAppIconIntegrationSupport(context)) {
                    if (this.getResourceCategory().equalsIgnoreCase("launcher")) {
                        WallpaperManager wpm = WallpaperManager.getInstance(context);
                        WallpaperManagerEx wm = new WallpaperManagerEx();
                        wm.setRealObject(wpm);
                        if (wm.isEnableLtcRootTransfile()) {
                            copyLauncherResWithoutRoot(context, wm, list.get(0), callback);
                        } else if (wm.isEnableCopyFileFromExternalStorage()) {
                            copyLauncherResWithoutRoot(context, wm, list.get(0), callback, TRANSFILE_METHOD_NEW);
                        } else {
                            copyLauncherResWithRoot(context, list.get(0), callback);
                         }
                        
                    } else if (this.getResourceCategory().equalsIgnoreCase("lockscreen")) {
                        if (VLIFE_TYPE.equals(this.getResourceSubType())) {
                            if (Utils.isPackageExist(context, VLIFE_PACKAGE_NAME)) {
                                startVlfeLockScreen(context, list.get(0), this);
                                callback.applySuccess();
                            } else {
                                callback.applyFailed();
                            }
                        } else {
                            stopVlifeLockScreen(context);
                            WallpaperManager wpm = WallpaperManager.getInstance(context);
                            WallpaperManagerEx wm = new WallpaperManagerEx();
                            wm.setRealObject(wpm);
                            if (wm.isEnableLtcRootTransfile()) {
                                copyLockscreenResWithoutRoot(context, wm, list.get(0), callback);
                             } else if (wm.isEnableCopyFileFromExternalStorage()) {
                                 copyLockscreenResWithoutRoot(context, wm, list.get(0), callback, TRANSFILE_METHOD_NEW);
                             } else {
                                 copyLockscreenResWithRoot(context, list.get(0), callback);
                            }
                        }
                    } else {
                        new ThemeChangeBroadcaster(context, this).update();
                        if (callback != null) {
                            callback.applySuccess();
                        }
                    }
                } else {
                    // Without icon integration, the file goes to the first installed package
                    // listed for the category in Utils.APPS_MAP. packageName stays null when none
                    // of them is installed, and it is passed on as it is.
                    String[] pkgs = Utils.APPS_MAP.get(this.getResourceCategory());
                    String path = list.get(0);
                    String packageName = null;
                    if (pkgs != null) {
                        for (String pkg : pkgs) {
                            if (Utils.isPackageExist(context, pkg)) {
                                packageName = pkg;
                                break;
                            }
                        }
                    }
                    boolean result = RootExecUtils.makeDir(context, packageName);
                    // FileOperation pastes the file for that package and reports through callback,
                    // with a broadcaster for this resource attached to it.
                    if (result) {
                        FileOperation fileoperation = new FileOperation(context);
                        List<ListItem> sel = new ArrayList<ListItem>();
                        sel.add(new ListItem(path, null));
                        fileoperation.setSelFile(sel);
                        fileoperation.setDoApplyCallback(callback);
                        fileoperation.setBroadCaster(new ThemeChangeBroadcaster(context, this));
                        fileoperation.prepareClipBoardList();
                        fileoperation.preparePaste(packageName, this.getResourceId());
                    } else if (callback != null) {
                        callback.applyFailed();
                    }
                }
            } else {
				// With no resource file, a missing-file toast is shown and failure is reported.
				Toast.makeText(context, R.string.resource_file_missed, Toast.LENGTH_SHORT).show();
				callback.applyFailed();
            }
        } else if (callback != null) {
            callback.applyFailed();
        }
    }

    /**
     * Creates /data/local/theme_new for the launcher package through the root helpers, then pastes
     * the resource there with FileOperation, which reports through callback. If makeDir fails,
     * applyFailed is reported.
     */
    private void copyLauncherResWithRoot(Context context, String resPath, IDoApplyCallback callback) {
        boolean result = RootExecUtils.makeDir(context, "/data/local/theme_new",
                "com.lenovo.launcher");
        Log.d("ThemeResInfo", "RootExecUtils.makeDir, result=" + result);
        if (result) {
            FileOperation fileoperation = new FileOperation(context);
            List<ListItem> sel = new ArrayList<ListItem>();
            sel.add(new ListItem(resPath, null));
            fileoperation.setSelFile(sel);
            fileoperation.setDoApplyCallback(callback);
            fileoperation.setBroadCaster(new ThemeChangeBroadcaster(context, this));
            fileoperation.prepareClipBoardList();
            fileoperation.preparePaste("com.lenovo.launcher", this.getResourceId());
        } else if (callback != null) {
            callback.applyFailed();
        }
    }

    /**
     * Uses TRANSFILE_METHOD_OLD as the transfer method.
     */
    private void copyLauncherResWithoutRoot(final Context context, final WallpaperManagerEx wm, final String resPath,
            final IDoApplyCallback callback) {
        copyLauncherResWithoutRoot(context, wm, resPath, callback, TRANSFILE_METHOD_OLD);
    }
    
    /**
     * Runs on a new thread, so the callback is called off the caller's thread. The zip is first
     * unpacked to ZipFileUtils.UNZIP_TO_PATH and the wallpaper is set from it; a failed unpack is
     * only logged. The stream, which has not been read yet, is then handed to the chosen transfer
     * under the launcher folder as res.zip.
     */
    private void copyLauncherResWithoutRoot(final Context context, final WallpaperManagerEx wm, final String resPath,
            final IDoApplyCallback callback, final String method) {
        new Thread(new Runnable() {
            

            @Override
            public void run() {
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(new File(resPath));
                    if (DBG) {
                        Log.v(TAG, "[2]The zip file path = " + resPath);
                        Log.v(TAG, "[2]The file unzip to path = " + ZipFileUtils.UNZIP_TO_PATH);
                    }
                    try {
                        ZipFileUtils.unZip(resPath, ZipFileUtils.UNZIP_TO_PATH);
                        WallpaperUtils.SetWallpaperInSDcard(context);
                    } catch (Exception fe) {
                        Log.v(TAG, "[2]unzip failed!");
                        fe.printStackTrace();
                    }
                    if (method != null && method.equals(TRANSFILE_METHOD_OLD)) {
                        wm.LTC_ROOT_TRANSFILE(fin, ResourceUtils.LAUNCHER_DIR_NAME, "res.zip");
                    }
                    if (method != null && method.equals(TRANSFILE_METHOD_NEW)) {
                        wm.CopyFileFromExternalStorage(fin, ResourceUtils.LAUNCHER_DIR_NAME, "res.zip");
                    }
                    // Path announced to receivers. User 0 gets /data/system/theme/<dir>/res.zip;
                    // user 10, for example, gets /data/system/theme/10/<dir>/res.zip.
                    String theme_path = "/data/system/theme/" + ResourceUtils.LAUNCHER_DIR_NAME + "/res.zip";
                    if (ThemeResInfo.CURRENTUSERID != 0) {
                        theme_path = "/data/system/theme/" + ThemeResInfo.CURRENTUSERID + "/"
                                + ResourceUtils.LAUNCHER_DIR_NAME + "/res.zip";
                    }
                    final Intent intent = new Intent("action_themecenter_themechange_lelauncher");
                    intent.putExtra("ThemeType", "zip");
                    intent.putExtra("ThemeResId", getResourceId());
                    intent.putExtra("ThemePath", theme_path);
                    // User 0 sends a plain broadcast. Any other user sends it to the owner user
                    // with sendBroadcastAsUser.
                    if (ThemeResInfo.CURRENTUSERID == 0) {
                        context.sendBroadcast(intent);
                    } else {
                        context.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_OWNER));
                    }
                    // A second intent carries the same path plus the weather package name and
                    // always goes out as a plain broadcast. The path is also stored in
                    // themecenter_themePath.
                    final Intent intentWeather = new Intent("com.lenovo.themecenter.action.do.weather");
                    intentWeather.putExtra("ThemeType", "zip");
                    intentWeather.putExtra("ThemeId", getResourceId());
                    intentWeather.putExtra("ThemePath", theme_path);
                    intentWeather.putExtra("WeatherPkgName", getResourceWeatherPkgName());
                    context.sendBroadcast(intentWeather);
                    Settings.System.putString(context.getContentResolver(), "themecenter_themePath", theme_path);
                    if (DBG) {
                        Log.d("ThemeResInfo", "weather=" + getResourceWeatherPkgName());
                    }
                    if (callback != null) {
                        callback.applySuccess();
                    }
                } catch (FileNotFoundException fe) {
                    if (DBG) {
                        Log.d("ThemeResInfo", "FileNotFoundException~");
                    }
                    if (callback != null) {
                        callback.applyFailed();
                    }
                } finally {
                    if (fin != null) {
                        try {
                            fin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Root copy for the lockscreen, as in copyLauncherResWithRoot but for the keyguard package.
     * The resource metadata is passed to preparePaste as a map.
     */
    private void copyLockscreenResWithRoot(Context context, String resPath, IDoApplyCallback callback) {
        boolean result = RootExecUtils.makeDir(context, "/data/local/theme_new",
                "com.android.keyguard");
        Log.d("ThemeResInfo", "RootExecUtils.makeDir, result=" + result);
        if (result) {
            FileOperation fileoperation = new FileOperation(context);
            List<ListItem> sel = new ArrayList<ListItem>();
            sel.add(new ListItem(resPath, null));
            fileoperation.setSelFile(sel);
            fileoperation.setDoApplyCallback(callback);
            fileoperation.setBroadCaster(new ThemeChangeBroadcaster(context, this));
            fileoperation.prepareClipBoardList();
            HashMap<String, String> mLockscreenInfoMap = new HashMap<String, String>();
            mLockscreenInfoMap.put("resource_category", getResourceCategory());
            mLockscreenInfoMap.put("resource_name", getResourceName());
            mLockscreenInfoMap.put("resource_description", getResourceDescription());
            mLockscreenInfoMap.put("resource_originate", getResourceOriginate());
            mLockscreenInfoMap.put("resource_developer", getResourceDeveloper());
            mLockscreenInfoMap.put("resource_version", getResourceVersion());
            mLockscreenInfoMap.put("resource_subtype", getResourceSubType());
            mLockscreenInfoMap.put("resource_versionname", getResourceVersionName());
            mLockscreenInfoMap.put("resource_templateversion", getResourceTemplateVersion());
            mLockscreenInfoMap.put("resource_designer", getResourceDesigner());
            mLockscreenInfoMap.put("resource_platform", getResourcePlatform());
            fileoperation.preparePaste("com.android.keyguard", this.getResourceId(), mLockscreenInfoMap);
        } else if (callback != null) {
            callback.applyFailed();
        }
    }
    

    /**
     * Uses TRANSFILE_METHOD_OLD as the transfer method.
     */
    private void copyLockscreenResWithoutRoot(final Context context, final WallpaperManagerEx wm, final String resPath,
            final IDoApplyCallback callback) {
        copyLockscreenResWithoutRoot(context, wm, resPath, callback, TRANSFILE_METHOD_OLD);
    }

    /**
     * Transfers res.zip into the lockscreen folder on a background thread. Unlike the launcher
     * variant there is no unzip step, and the change broadcast always goes to the owner user,
     * whoever the current user is.
     */
    private void copyLockscreenResWithoutRoot(final Context context, final WallpaperManagerEx wm, final String resPath,
            final IDoApplyCallback callback, final String method) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(new File(resPath));
                    if (method != null && method.equals(TRANSFILE_METHOD_OLD)) {
                        wm.LTC_ROOT_TRANSFILE(fin, ResourceUtils.LOCKSCREEN_DIR_NAME, "res.zip");
                    }
                    if (method != null && method.equals(TRANSFILE_METHOD_NEW)) {
                        wm.CopyFileFromExternalStorage(fin, ResourceUtils.LOCKSCREEN_DIR_NAME, "res.zip");
                    }
					// Follows the same per-user path rule as the launcher variant, with the
					// lockscreen folder name.
					String theme_path = "/data/system/theme/" + ResourceUtils.LOCKSCREEN_DIR_NAME + "/res.zip";
					if (ThemeResInfo.CURRENTUSERID != 0) {
						theme_path = "/data/system/theme/" + ThemeResInfo.CURRENTUSERID + "/"
								+ ResourceUtils.LOCKSCREEN_DIR_NAME + "/res.zip";
					}
					Intent intent = new Intent(THEME_LOCKSCREEN_DO_ACTION);
					intent.putExtra("theme_path", theme_path);
					intent.putExtra("resource_id", getResourceId());
					intent.putExtra("resource_category", getResourceCategory());
					intent.putExtra("resource_name", getResourceName());
					intent.putExtra("resource_description", getResourceDescription());
					intent.putExtra("resource_originate", getResourceOriginate());
					intent.putExtra("resource_developer", getResourceDeveloper());
					intent.putExtra("resource_version", getResourceVersion());
					intent.putExtra("resource_subtype", getResourceSubType());
					intent.putExtra("resource_versionname", getResourceVersionName());
					intent.putExtra("resource_templateversion", getResourceTemplateVersion());
					intent.putExtra("resource_designer", getResourceDesigner());
					intent.putExtra("resource_platform", getResourcePlatform());
					context.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_OWNER));
                    if (callback != null) {
                        callback.applySuccess();
                    }
                } catch (FileNotFoundException fe) {
                    if (DBG) {
                        Log.d("ThemeResInfo", "FileNotFoundException~");
                    }
                    if (callback != null) {
                        callback.applyFailed();
                    }
                } finally {
                    if (fin != null) {
                        try {
                            fin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }
    

    /**
     * Picks the preview sub-folder for the screen. The first choice is the density bucket plus the
     * pixel size, so xhdpi on 720x1280 gives xhdpi-720x1280. Failing that it tries the bare bucket
     * xhdpi, then the first sub-folder listed. It returns the root when there are no sub-folders,
     * and null when the root is null or cannot be listed.
     */
    private File getPreviewFolder(Context ctx, File previewRoot) {
        DisplayMetrics merics = ctx.getResources().getDisplayMetrics();
        String resFolder = "hdpi";
        // Densities not listed here keep the "hdpi" default.
        switch (merics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                resFolder = "ldpi";
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                resFolder = "mdpi";
                break;

            case DisplayMetrics.DENSITY_HIGH:
                resFolder = "hdpi";
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                resFolder = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                resFolder ="xxhdpi";
                break;
            default:
                break;
        }
        if(!resFolder.isEmpty()){
            StringBuilder builder=new StringBuilder(resFolder);
            builder.append("-"+merics.widthPixels+"x"+merics.heightPixels);
            resFolder=builder.toString();
        }
        if (previewRoot != null) {
            ArrayList<String> folderlist = new ArrayList<String>();
            File[] files = previewRoot.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        folderlist.add(f.getName());
                    }
                }
                // Without sub-folders the root itself is used
                if(folderlist.size()!=0){
                    if (!folderlist.contains(resFolder))
                    {
                        // Cuts the name at the first dash, so hdpi-1080x1920 falls back to hdpi.
                        resFolder=resFolder.substring(0, resFolder.indexOf("-"));
                    }
                    if(!folderlist.contains(resFolder))
                    {
                    	// listFiles returns entries in no defined order, so which folder is picked
                    	// here depends on the file system.
                    	resFolder = folderlist.get(0);
                    }
                    previewRoot = new File(previewRoot.getAbsoluteFile() + File.separator
                            + resFolder);
                }
            } else {
                previewRoot = null;
            }
        }
        return previewRoot;
    }

    /**
     * Appends sorted preview paths to paths. Device-specific images are used if there are any;
     * otherwise it uses images whose name starts with preview. For suites, only names containing
     * _suit qualify. Sorting compares strings, so preview10 comes before preview2.
     */
    private void addPreviews(File dir, ArrayList<String> paths, boolean forSuite) {
        ArrayList<String> temp = new ArrayList<String>();
        temp=addPreviewsForDevice(dir,paths,forSuite);
        if(temp.size()!=0)
        {
            paths.addAll(temp);
        } else{
            if (dir != null) {
                for (File file : dir.listFiles()) {
                    String mimeType = FileStr.getMimeType(file.getAbsolutePath());
                    if (FileStr.isImageFile(mimeType)) {
                            if (file.getName().startsWith("preview")) {
                                if (!forSuite) {
                                    temp.add(file.getAbsolutePath());
                                } else {
                                    if (file.getName().contains("_suit")) {
                                        temp.add(file.getAbsolutePath());
                                    }
                                }
                            }
                    }
                }
                Collections.sort(temp);// sort
                paths.addAll(temp);
            }
        }
    }
    /**
     * Collects image files whose names start with the device name read from ro.product.device,
     * sorted by string. A device name containing the fixed model marker is cut down to that
     * marker. For suites, only names containing _suit qualify.
     */
    private ArrayList<String> addPreviewsForDevice(File dir, ArrayList<String> paths, boolean forSuite) {
        ArrayList<String> temp = new ArrayList<String>();
        if (dir != null) {
            for (File file : dir.listFiles()) {
                String mimeType = FileStr.getMimeType(file.getAbsolutePath());
                String deviceName = SystemProperties.get("ro.product.device", "");
                if(deviceName.contains("K53")) {
                    deviceName = "K53";
                }
                if (deviceName != "") {
                    if (FileStr.isImageFile(mimeType)) {
                        if (file.getName().startsWith(deviceName)) {
                            if (!forSuite) {
                                temp.add(file.getAbsolutePath());
                            } else {
                                if (file.getName().contains("_suit")) {
                                    temp.add(file.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            }
            Collections.sort(temp);// sort
        }
        return temp;
    }
    
    /**
     * A non-suite resource uses its own preview folder. A suite joins the _suit previews of each
     * enabled sub-resource in parser order. The result is null rather than an empty list.
     */
    @Override
    public ArrayList<String> getPreviewDrawablePaths(Context ctx) {
        ArrayList<String> paths = new ArrayList<String>();
        if (!"themesuite".equalsIgnoreCase(mParser.getResourceCategory())) {
            File dir = getPreviewFolder(ctx, new File(mParser.getPreviewDir()));
            addPreviews(dir, paths, false);
        } else {
            ArrayList<JsonParser> list = mParser.createSubResourceJsonParsers();
            if (list != null) {
                for (JsonParser p : list) {
                    if (Utils.isModuleEnable(ctx, p.getResourceCategory())) {
                        File dir = getPreviewFolder(ctx, new File(p.getPreviewDir()));
                        addPreviews(dir, paths, true);
                    }
                }
            }
        }

        if (paths.size() <= 0) {
            paths = null;
        }

        return paths;
    }

    @Override
    public Drawable getThumbnail(Context ctx) {
        String path = getThumbnailPath(ctx);
        return path != null ? Drawable.createFromPath(path) : null;
    }

    @Override
    public Bitmap getThumbnailBitmap(Context ctx) {
        String path = getThumbnailPath(ctx);
        return path != null ? BitmapFactory.decodeFile(path) : null;
    }
    
    /**
     * Search order is the device-specific thumbnail, then thumb.png, then thumb.jpg. Because each
     * is a separate pass, thumb.png wins whatever order the listing gives. Null when there is no
     * preview directory or no match.
     */
    private String getThumbnailPath(Context ctx) {
        String path = null;
        if (mParser.getPreviewDir() == null) {
            return null;
        } else {
            File dir = getPreviewFolder(ctx, new File(mParser.getPreviewDir()));
            if (dir != null) {
                String pathForDevice=getThumbnailForDevice(dir);
                if(pathForDevice!=null)
                {
                    return pathForDevice;
                }
                for (File file : dir.listFiles()) {
                    String mimeType = FileStr.getMimeType(file.getAbsolutePath());
                    if (FileStr.isImageFile(mimeType)) {
                        if (file.getName().equals("thumb.png")) {
                            return file.getAbsolutePath();
                        }
                    }
                }
                for (File file : dir.listFiles()) {
                    String mimeType = FileStr.getMimeType(file.getAbsolutePath());
                    if (FileStr.isImageFile(mimeType)) {
                        if (file.getName().equals("thumb.jpg")) {
                            return file.getAbsolutePath();
                        }
                    }
                }
            }
        }
        return path;
    }
    /**
     * Returns the first file named thumb_<device>.png whose MIME type is an image, or any file
     * named thumb_<device>.jpg. The device name is cut down in the same way as in
     * addPreviewsForDevice.
     */
    private String getThumbnailForDevice(File dir) {
        String path = null;
        for (File file : dir.listFiles())
        {
            String mimeType = FileStr.getMimeType(file.getAbsolutePath());
            String deviceName = SystemProperties.get("ro.product.device", "");
            if(deviceName.contains("K53")) {
                deviceName = "K53";
            }
            if(FileStr.isImageFile(mimeType)&&file.getName().equals("thumb_"+deviceName+".png")||file.getName().equals("thumb_"+deviceName+".jpg"))
            {
                path=file.getAbsolutePath();
                break;
            }
        }
        return path;
    }
    /**
     * Null for in-package resources and for missing folders. A non-suite resource yields its first
     * res.zip or .ttf file, plus, for a layer, any APKs listed before that file. A suite yields
     * content/res.zip from each sub-folder named in CATE_LIST. An existing folder with no match
     * gives an empty list, not null.
     */
    @Override
    public ArrayList<String> getResFilePath() {
        ArrayList<String> list = null;
        if (isInPkgRes()) {
            list = null;
        } else {
            File dir = new File(mParser.getFileDir());
            list = new ArrayList<String>();
            if (dir.exists()) {
                if (!this.getResourceCategory().equalsIgnoreCase("themesuite")) {
                    for (File file : dir.listFiles()) {
                        if (FileStr.isZipFile(file.getAbsolutePath()) && file.getName().equalsIgnoreCase("res.zip")
                                || FileStr.isTtfFile(file.getAbsolutePath())) {
                            mResourcesFilePath = file.getAbsolutePath();
                            list.add(mResourcesFilePath);
                            break;
                        }else if (this.getResourceCategory().equalsIgnoreCase("layer")
                                && FileStr.isApkPackage(file.getAbsolutePath())){
                            list.add(file.getAbsolutePath());
                        }
                    }
                } else {
                    for (File f : dir.listFiles()) {
                        // Only sub-folders named after a known category are searched, and each is
                        // searched only for content/res.zip.
                        if (f.isDirectory() && CATE_LIST.contains(f.getName())) {
                            String contentPath = f.getAbsoluteFile() + "/content";// content
                            File contentFile = new File(contentPath);
                            if (contentFile.exists()) {
                                for (File file : contentFile.listFiles()) {
                                    if (FileStr.isZipFile(file.getAbsolutePath())
                                            && file.getName().equalsIgnoreCase("res.zip")) {
                                        list.add(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }

                }
            } else {
                list = null;
            }
        }
        return list;
    }
    

    /**
     * Parser root. doDelete and the license checks in doApply use it.
     */
    public String getRootPath() {
        return mParser.getRootPath();
    }
    
    /**
     * Null unless the RRO folder under content exists as a directory.
     */
    public String getRRODirPath() {
        String path = this.getRootPath() + "/content/lenovo_rro";
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            path = null;
        }
        return path;
    }
    
    /**
     * Only launcher resources have one: an image whose full name is wallpaper, in any case.
     * Everything else gets null.
     */
    public String getWallPaperPath() {
        String path = null;
        if (this.getResourceCategory().equalsIgnoreCase("launcher")) {
            File dir = new File(mParser.getFileDir());
            if (dir != null) {
                for (File file : dir.listFiles()) {
                    String mimeType = FileStr.getMimeType(file.getAbsolutePath());
                    if (FileStr.isImageFile(mimeType)) {
                        if (file.getName().equalsIgnoreCase("wallpaper")) {
                            return file.getAbsolutePath();
                        }
                    }
                }
            }
        }
        return path;
    }
    
    /**
     * For launcher resources, the first image whose name contains unlock_wallpaper. Null
     * otherwise.
     */
    public String getLockSreenWallPaperPath() {
        String path = null;
        if (this.getResourceCategory().equalsIgnoreCase("launcher")) {
            File dir = new File(mParser.getFileDir());
            if (dir != null) {
                for (File file : dir.listFiles()) {
                    String mimeType = FileStr.getMimeType(file.getAbsolutePath());
                    if (FileStr.isImageFile(mimeType)) {
                        if (file.getName().contains("unlock_wallpaper")) {
                            return file.getAbsolutePath();
                        }
                    }
                }
            }
        }
        return path;
    }

    /**
     * Modification time, in milliseconds as a string, of the folder that holds the preview
     * directory. Null without a parser or a preview directory.
     */
    @Override
    public String getResourcesTime() {
        String time = null;
        if (mParser != null && mParser.getPreviewDir() != null) {
            File file = new File(mParser.getPreviewDir());
            File p = new File(file.getParent());
            time = String.valueOf(p.lastModified());
        }
        return time;
    }

    /**
     * Fixed at 0 for every resource of this class.
     */
    @Override
    public int getThemeType() {
        return 0;
    }

    @Override
    public String getResourceName() {
        return mParser.getResourceName();
    }

    @Override
    public String getResourceCategory() {
        return mParser.getResourceCategory();
    }

    /**
     * The parser id is converted with String.valueOf, so equals and the suite sub-id code compare
     * it as text.
     */
    @Override
    public String getResourceId() {
        return String.valueOf(mParser.getResourceId());
    }

    @Override
    public String getResourceDeveloper() {
        return mParser.getResourceDeveloper();
    }

    @Override
    public String getResourceVersion() {
        return mParser.getResourceVersion();
    }

    
    @Override
    public String getResourceVersionName() {
        return mParser.getResourceVersionName();
    }

    @Override
    public String getResourceTemplateVersion() {
        return mParser.getResourceTemplate();
    }

    @Override
    public String getResourceDescription() {
        return mParser.getResourceDescription();
    }

    @Override
    public String getResourceOriginate() {
        return mParser.getResourceOriginate();
    }

    public String getResourceSubType() {
        return mParser.getResourceSubType();
    }

    public ResourcePackageDetector.ResType getResourceType() {
        return mParser.getResType();
    }

    public String getResourceDesigner() {
        return mParser.getResourceDesigner();
    }

    public String getResourcePlatform() {
        String path = mParser.getResourcePlatform();
        return path;
    }

    /**
     * Sum of the sizes of the resource files that exist, in short format. Null when getResFilePath
     * returns null; an empty list formats a size of 0.
     */
    @Override
    public String getResourceSize() {
        long size = 0;
        ArrayList<String> list = this.getResFilePath();
        if (list != null) {
            for (String path : list) {
                File file = new File(path);
                if (file.exists()) {
                    size += file.length();
                }
            }
            return FileStr.getFileSizeStrShort(size);
        } else {
            return null;
        }
    }

    /**
     * mbIsUse is inherited from ThemeInfo, and setInUse writes it.
     */
    @Override
    public boolean getIsUse() {
        return mbIsUse;
    }

    @Override
    public void setInUse(boolean inuse) {
        mbIsUse = inuse;
    }

    
    /**
     * For suites, one display name per preview image of each enabled category in
     * THEMESUITE_PREVIEW_CATE_LIST, so a category with 3 previews adds its name 3 times. Blank
     * entries and themesuite itself are skipped. Non-suite resources get null.
     */
    public String[] getPreviewNames(Context ctx) {
        String[] pkgs = null;
        ArrayList<String> names = new ArrayList<String>();
        if (this.getResourceCategory().equals("themesuite")) {
            for (String category : THEMESUITE_PREVIEW_CATE_LIST) {
                if (category != null && category.trim().length() != 0 && Utils.isModuleEnable(ctx, category)
                        && !category.equals("themesuite")) {
                    ArrayList<String> paths = new ArrayList<String>();
                    JsonParser parser = mParser.createSubResourceJsonParser(category);
                    if (parser != null) {
                        File dir = getPreviewFolder(ctx, new File(parser.getPreviewDir()));
                        addPreviews(dir, paths, true);
                    }

                    if (paths != null && paths.size() > 0) {
                        String name = Utils.getNameByCategorier(ctx, category);
                        for (int i = paths.size(); i > 0; i--) {
                            names.add(name);
                        }
                    }
                }
            }
            pkgs = new String[names.size()];
            names.toArray(pkgs);
        }

        return pkgs;
    }

    /**
     * For a suite, builds one info per sub-parser, and downloaded suites first stamp each
     * sub-parser with the suite's numeric id. A sub-resource whose id is not numeric, or that
     * raises MetaFileErrorException, is skipped. Returns null instead of an empty list, and also
     * for non-suites.
     */
    public ArrayList<ThemeResInfo> getSubResourceThemeResInfo() {
        ArrayList<ThemeResInfo> list = new ArrayList<ThemeResInfo>();
        if ("themesuite".equals(this.getResourceCategory())) {
            ArrayList<JsonParser> parsers = mParser.createSubResourceJsonParsers();
            if (parsers != null) {
                for (JsonParser p : parsers) {
                    try {
                        // In-package suites keep the sub-parsers' own ids.
                        if (!mParser.isInPkgRes()) {
                            p.setSubResouceId(Integer.valueOf(mParser.getResourceId()));
                        }
                        ThemeResInfo info = createThemeResInfo(p);
                        if (info != null) {
                            list.add(info);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (MetaFileErrorException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (list.size() <= 0) {
            list = null;
        } 
        return list;
    }
    
    /**
     * Sets up the sub-parsers as getSubResourceThemeResInfo does and returns the first lockscreen
     * sub-resource, or null.
     */
    public ThemeResInfo getSubResourceLockScreen() {
        if ("themesuite".equals(this.getResourceCategory())) {
            ArrayList<JsonParser> parsers = mParser.createSubResourceJsonParsers();
            if (parsers != null) {
                for (JsonParser p : parsers) {
                    try {
                        if (!mParser.isInPkgRes()) {
                            p.setSubResouceId(Integer.valueOf(mParser.getResourceId()));
                        }
                        ThemeResInfo info = createThemeResInfo(p);
                        if (info != null && info.getResourceCategory().equals("lockscreen")) {
                            return info;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (MetaFileErrorException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Ids of the suite's sub-resources in parser order, index for index with
     * getSubResourceCategories. Null for non-suites.
     */
    public String[] getSubResourceId() {
        String[] pkgs = null;
        if ("themesuite".equals(mParser.getResourceCategory())) {
            ArrayList<JsonParser> list = mParser.createSubResourceJsonParsers();
            if (list == null) {
                pkgs = null;
            } else {
                pkgs = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    pkgs[i] = String.valueOf((list.get(i)).getResourceId());
                }
            }
        }
        return pkgs;
    }

    public String[] getSubResourceCategories() {
        String[] str = null;
        if ("themesuite".equals(mParser.getResourceCategory())) {
            ArrayList<JsonParser> list = mParser.createSubResourceJsonParsers();
            if (list == null) {
                str = null;
            } else {
                str = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    str[i] = list.get(i).getResourceCategory();
                }
            }
        }
        return str;
    }

    @Override
    public boolean isInPkgRes() {
        return mParser.isInPkgRes();
    }

    @Override
    public boolean isPreloadRes() {
        return mParser.isPreloadRes();
    }

    /**
     * Maps the category to its FLAG_ constant, and unknown categories give 0. These comparisons
     * are case-sensitive, unlike the equalsIgnoreCase checks in doApply.
     */
    public int getFlag() {
        int flag = 0;
        String category = this.getResourceCategory();
        if ("themesuite".equals(category)) {
            flag = FLAG_THEMESUIT;
        } else if ("launcher".equals(category)) {
            flag = FLAG_LAUNCHER;
        } else if ("wallpaper".equals(category)) {
            flag = FLAG_WALLPAPER;
        } else if ("lockscreen".equals(category)) {
            flag = FLAG_LOCKSCREEN;
        } else if ("systemwidget".equals(category)) {
            flag = FLAG_SYSTEMWIDGET;
        } else if ("callscreen".equals(category)) {
            flag = FLAG_CALLSCREEN;
        } else if ("bootshut".equals(category)) {
            flag = FLAG_BOOT_SHUT;
        } else if ("font".equals(category)) {
            flag = FLAG_FONT;
        } else if("systemui".equals(category)){
            flag = FLAG_SYSTEMUI;
        }else if ("systemanim".equals(category)) {
            flag = ThemeResInfo.FLAG_SYSTEMANIM;
        }else if ("ideafriend".equals(category)) {
            flag = ThemeResInfo.FLAG_IDEAFRIEND;
        }
        return flag;
    }

    /**
     * File directory of the parser, or null when there is no parser.
     */
    public String getResourceContentPath() {
        return mParser != null ? mParser.getFileDir() : null;
    }

    public String getResourceWeatherPkgName() {
        return mParser != null ? mParser.getResWeatherPkgName() : null;

    }

     /**
      * Two infos are equal when category, id and version all match; name, path and origin are
      * ignored. o must be a ThemeResInfo.
      */
     @Override
     public boolean equals(Object o) {
         boolean result = ((ThemeResInfo) o).getResourceCategory().equals(this.getResourceCategory())
                 && ((ThemeResInfo) o).getResourceId().equals(this.getResourceId())
                 && ((ThemeResInfo) o).getResourceVersion().equals(this.getResourceVersion());
         return result;
    }
}
