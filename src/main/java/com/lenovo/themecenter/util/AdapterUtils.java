package com.lenovo.themecenter.util;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.util.Log;

import com.lenovo.themecenter.model.reflect.ConfigurationEx;
import com.lenovo.themecenter.model.reflect.PortingMethod;
import com.lenovo.themecenter.model.reflect.WallpaperManagerEx;

import java.io.InputStream;
import java.util.List;

/*
 *  Recognize difference sub project, return different features
 */

public class AdapterUtils {

    static final boolean DBG = true;
    static final String  TAG = "AdapterUtils";

    public static final String ENTER_GALLERY = "enter gallery";
    public static final String ENTER_ONLINE = "enter online";

    /*---------- This part is for Feature Switch ----------*/
    /**
     * Recognize Mtk Project.
     * @return true when current Porject is Mtk, otherwise false.
     */
    public static boolean isMtkProject() {
        boolean isMtkProject = false;
        String lenovo_platform = SystemProperties.get("ro.lenovo.platform");
        if (lenovo_platform != null && lenovo_platform.equals("mtk")) {
            isMtkProject = true;
        }
        Log.i(TAG, "isMtkProject = :" + isMtkProject);
        return isMtkProject;
    }

    /**
     * Recognize Qualcomm Project.
     * @return true when current Porject is Qualcomm, otherwise false.
     */
    public static boolean isQualcommProject() {
        boolean isQualcomm = false;
        String lenovo_platform = SystemProperties.get("ro.lenovo.platform");
        if (lenovo_platform != null && lenovo_platform.equals("qualcomm")) {
            isQualcomm = true;
        }
        Log.i(TAG, "isQualcomm = :" + isQualcomm);
        return isQualcomm;
    }

    /**
     * Recognize Intel Project.
     * @return true when current Porject is Intel, otherwise false.
     */
    public static boolean isIntelProject() {
        boolean isIntelProject = false;
        String lenovo_platform = SystemProperties.get("ro.lenovo.platform");
        if (lenovo_platform != null && lenovo_platform.equals("intel")) {
            isIntelProject = true;
        }
        Log.i(TAG, "isIntel = :" + isIntelProject);
        return isIntelProject;
    }
    /**
     * Recognize MTK CMCC Project 
     * @return true when current Porject is MTK CMCC , otherwise false.
     */
    public static boolean isMtkCMCCProject() {
        // OP01 in ro.operator.optr is checked first. ro.lenovo.operator is only read when that
        // check fails, and either match gives true.
        boolean isCMCC = false;
        String cmccCust = SystemProperties.get("ro.operator.optr");
        if (cmccCust != null && cmccCust.equals("OP01")) {
            isCMCC = true;
        }
        if(!isCMCC){
            String lenovo_operator = SystemProperties.get("ro.lenovo.operator");
            if (lenovo_operator != null && lenovo_operator.equals("cmcc")) {
                isCMCC = true;
            }
        }
        Log.i(TAG, "isMtkCMCCProject = :" + isCMCC);
        return isCMCC;
    }

    /**
     * Recognize Operator Project.
     * 
     * @return true when current Project is Operator Project,otherwise false.
     */
    public static boolean isOperatorProject() {
        // Null or "open" short-circuits the whole check, so the MTK OP01/OP02 checks are only
        // reached when the operator property holds some other value.
        boolean isOperator = false;
        String lenovo_operator = SystemProperties.get("ro.lenovo.operator");
        if (lenovo_operator != null && !lenovo_operator.equals("open")) {
            if (lenovo_operator.equals("cmcc") || lenovo_operator.equals("ct")
                    || lenovo_operator.equals("cu") || isMtkCMCCProject() || isMtkCUProject()) {
                isOperator = true;
            }
        }
        Log.i(TAG, "isOperatorProject = :" + isOperator);
        return isOperator;
    }
    
    public static boolean isMtkCUProject() {
        boolean isCU = false;
        String cmccCust = SystemProperties.get("ro.operator.optr");
        if (cmccCust != null && cmccCust.equals("OP02")) {
            isCU = true;
        }
        Log.i(TAG, "isMtkCUProject = :" + isCU);
        return isCU;
    }

    /**
     * Recognize Row Project.
     * 
     * @return true when current Project is Row Project,otherwise false.
     */
    public static boolean isRowProject() {
        // The match is a case-insensitive substring test on either property, so "ROW_EU" or "Row"
        // both count.
        boolean isRowProject = false;
        String lenovo_region = SystemProperties.get("ro.lenovo.region");
        String lenovo_region_ex = SystemProperties.get("ro.build.bu_app_sus_prop");
        if ((lenovo_region != null && lenovo_region.toLowerCase().contains("row"))
                || (lenovo_region_ex != null && lenovo_region_ex.toLowerCase().contains("row"))) {
            isRowProject = true;
        }
        Log.i(TAG, "isRowProject = :" + isRowProject);
        return isRowProject;
    }

    /**
     * Recognise Tablet Project.
     * 
     * @return true when current Project is Tablet Project,otherwise false.
     */
    public static boolean isTabletProject() {
        // Either source is enough. Each needs the exact word "tablet", ignoring case, so
        // "tablet_lte" does not match.
        boolean isTabletProject = false;
        String lenovo_device = SystemProperties.get("ro.lenovo.device");
        if ((lenovo_device != null && lenovo_device.toLowerCase().equals("tablet"))
                || isMtkTabletProject()) {
            isTabletProject = true;
        }
        Log.i(TAG, "isTabletProject = :" + isTabletProject);
        return isTabletProject;
    }

    /**
     * Recognise MTK Tablet Project.
     * 
     * @return true when current Project is MTK Tablet Project,otherwise false.
     */
    public static boolean isMtkTabletProject() {
        boolean isMtkTabletProject = false;
        String mtk_characteristics = SystemProperties.get("ro.build.characteristics");

        if (mtk_characteristics != null && mtk_characteristics.toLowerCase().equals("tablet")) {
            isMtkTabletProject = true;
        }
        Log.i(TAG, "isMtkTabletProject = :" + isMtkTabletProject);
        return isMtkTabletProject;
    }

    /**
     * Recognise MTK CTA Project.
     * 
     * @return true when current Project is MTK CTA Project,otherwise false.
     */
    public static boolean isMtkCTAProject() {
        // false + "" is the string "false", so this is true only when the property reads "false"
        // in any letter case.
        boolean isMtkCTAProject = false;
        String isMtkCTA = SystemProperties.get("persist.backgrounddata.enable");
        if (isMtkCTA != null && isMtkCTA.toLowerCase().equals(false + "".toLowerCase())) {
            isMtkCTAProject = true;
        }

        Log.i(TAG, "isMtkCTAProject = :" + isMtkCTAProject);
        return isMtkCTAProject;
    }

    /**
     * Recognize project the network used is permit to be used.
     * 
     * @return true when current Project is permit ro use network,otherwise
     *         false.
     */
    public static boolean isNetworkPermitProject() {
        // This is the exact inverse of isRowProject.
        boolean isPermit = true;
        if (isRowProject()) {
            isPermit = false;
        }
        return isPermit;
    }

    /**
     * Recognize the projects that can collect user's data to server.
     * Collection is currently disabled on every project.
     * 
     * @return always false.
     */
    public static boolean isUserDateCollectPermitProject() {
        if (isMtkCMCCProject() || isMtkCTAProject() || isRowProject()) {
            // collection stays disabled either way
        }
        Log.d(TAG, "isMtkCMCCProject = " + isMtkCMCCProject());
        Log.d(TAG, "isMtkCTAProject = " + isMtkCTAProject());
        Log.d(TAG, "isRowProject = " + isRowProject());
        return false;
    }
    
    /**
     * Recognize project for system analysis tracker.
     * 
     * @return true when current Project is permit to collect user's date to
     *         server,otherwise false.
     */
    public static boolean isRowAnalysisTrackerAllowed(Context context) {
        // Lite builds are refused before any property is read. Otherwise both the ROW region and
        // the background data switch must be on.
        boolean isAllowed = false;
        if(!Utils.isLiteVersion(context)) {
            if(AdapterUtils.isRowProject() && isSystemAnalysisTrakerEnable()) {
                isAllowed = true;
            }
        }
        return isAllowed;
    }

    /**
     * Recognize data-collect is on.
     * 
     * @return true when current data-collect is enable,otherwise false.
     */
    public static boolean isSystemAnalysisTrakerEnable() {
        // An unset property defaults to "false". Any value other than "true", ignoring case, is
        // treated as disabled.
        boolean isEnable = "true".equalsIgnoreCase(SystemProperties.get("persist.sys.backgrounddata", "false")) ? true
                : false;
        Log.i(TAG, "system analysis tracker is enable : " + isEnable);
        return isEnable;
    }
    
    
    
    /**
     * Whether current Project support Manual update or not ? <br/>
     * 
     * false : for cmcc and row project, others true;
     * 
     * @return true : permit user manual update <br/>
     *         false : not permit user manual update
     */
    public static boolean isManualUpdatePermit() {
        boolean result = !(isMtkCMCCProject() || isRowProject());
        Log.i(TAG, "isManualUpdatePermit, result = " + result);
        return result;
    }

    /**
     * Whether current Project support BootShutChange
     * 
     * @param context
     * @return
     */
    public static boolean isBootShutChangeSupport(Context context) {
        boolean support = false;
        if (context != null) {
            support = context.getPackageManager().hasSystemFeature(LENOVO_BOOTSHUT_SUPPORT);
        }
        Log.i(TAG, "isBootShutChangeSupport = :" + support);
        return support;
    }

	public static final String LENOVO_BOOTSHUT_SUPPORT = "";

    /**
     * Whether current project support changing font.
     * 
     * @param context
     * @return
     */
    public static boolean isFontChangeSupport(Context context) {
        // Support is shown either by a fontPath field on the current Configuration or by a
        // non-null font theme hook. A RemoteException leaves the result false.
        boolean support = false;
        ConfigurationEx configEx = new ConfigurationEx();
        IActivityManager am;
        try {
            am = ActivityManagerNative.getDefault();
            Configuration config = am.getConfiguration();
            configEx.setRealObject(config);
            support = configEx.hasField("fontPath");
            if (support)
                support = true;
            else if (configEx.getHook_fontThemeManager() != null) {
                support = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "isFontChangeSupport = :" + support);
        return support;

    }

    public static final String LENOVO_FONT_SUPPORT = "";
    
    /**
     * Check whether current project support customized Multiple_Font
     * 
     * @param context
     * @return
     */
    public static boolean isMultipleFontSupport(Context context) {
        boolean support = false;
        if (context != null) {
            support = context.getPackageManager().hasSystemFeature(LENOVO_MULTIPLE_FONT_SUPPORT);
        }
        Log.i(TAG, "isMultipleFontSupport = :" + support);
        return support;
    }

    public static final String LENOVO_MULTIPLE_FONT_SUPPORT = "com.lenovo.theme.editorfonttypeface";

    /**
     * Whether current Project support changing system animation.
     * 
     * @param context
     * @return
     */
    public static boolean isSystemAnimationSupport(Context context) {
        boolean support = false;
        if (context != null) {
            support = context.getPackageManager().hasSystemFeature(LENOVO_SYSTEMANIM_SUPPORT);
        }
        Log.i(TAG, "isSystemAnimationSupport = :" + support);
        return support;
    }

    public static final String LENOVO_SYSTEMANIM_SUPPORT = "com.lenovo.systemamin.theme";

    /**
     * Whether current Project support lockscreen wallpaper set
     * 
     * @param context
     * @return
     */
    public static boolean isLockScreenWallpaperSupport(Context context) {
        // Both setters are looked up by reflection on the live WallpaperManager. The result is
        // true if either exists, the same as support || support2.
        boolean support = false;
        boolean support2 = false;
        PortingMethod portingMehod;
        PortingMethod portingMehod2;
        WallpaperManagerEx wallpaperManagerEx = new WallpaperManagerEx();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        wallpaperManagerEx.setRealObject(wallpaperManager);
        portingMehod = wallpaperManagerEx.findMethod("setLockScreenBitmap", Bitmap.class);
        portingMehod2 = wallpaperManagerEx.findMethod("setLockScreenStreamByteFile",
                InputStream.class);
        support = (null == portingMehod) ? false : true;
        support2 = (null == portingMehod2) ? false : true;
        Log.i(TAG, "isLockScreenWallpaperSupport = :" + support);
        Log.i(TAG, "isLockScreenWallpaperSupport2 = :" + support2);
        return support2 ? true : support;
    }

    /**
     * Whether project support apply zip theme
     * 
     * @param context
     * @return true : support zip
     */
    public static boolean isFrameworkZipSupport(Context context) {
        // A null context skips the feature check and goes straight to the theme id fallback.
        boolean support = false;
        if (context != null) {
            support = context.getPackageManager().hasSystemFeature(LENOVO_FRAMEWORK_ZIP_THEME_SUPPORT);
            Log.i(TAG, "isFrameworkZipSupport hasSystemFeature = :" + support);
        }
        // The theme id is only consulted when the feature flag is absent. A non-numeric id throws
        // during parsing and is swallowed, leaving false. For example, "0" gives true, while "-1"
        // and "abc" give false.
        if (!support) {
            String findId = "";
            support = false;
            try {
                findId = ConfigurationEx.getThemeId();
                // A non-negative theme id means zip themes are supported.
                if(findId!=null && !findId.isEmpty() && (Integer.valueOf(findId)>=0) ) {
                    support = true;
                } else {
                    support = false;
                }
            } catch (Exception e) {
            }
        }
        Log.i(TAG, "isFrameworkZipSupport = :" + support);
        return support;
    }

    public static final String LENOVO_FRAMEWORK_ZIP_THEME_SUPPORT = "com.lenovo.framework.ziptheme.support";

    /**
     * Whether project support app icon integration
     *
     * @param context
     * @return true : support app icon integration
     */
    public static boolean isLenovoAppIconIntegrationSupport(Context context) {
        // The context must be non-null here, because unlike the feature checks above there is no
        // guard.
        boolean support = context.getPackageManager()
                .hasSystemFeature("com.lenovo.framework.appiconintegration.support");
        Log.d(TAG, "isLenovoAppIconIntegrationSupport,support=" + support);
        return support;
    }

    /**
     * Recognise SingleSIM Project.
     * 
     * @return true when current Project is single SIM Project,otherwise false.
     */
    public static boolean isSingleSimCardProject() {
        boolean isSingleSimCard = false;
        String lenovo_sim = SystemProperties.get("ro.lenovo.sim");
        if (lenovo_sim != null && lenovo_sim.toLowerCase().equals("single")) {
            isSingleSimCard = true;
        }
        Log.i(TAG, "isSingleSimCardProject = :" + isSingleSimCard);
        return isSingleSimCard;
    }

    /**
     * Recognise DualSIM Project.
     * 
     * @return true when current Project is DualSIM Project,otherwise false.
     */
    public static boolean isDualSimCardProject() {
        // Either of the two values, ignoring case, counts as dual SIM.
        boolean isDualSimCard = false;
        String lenovo_sim = SystemProperties.get("ro.lenovo.sim");
        if (lenovo_sim != null
                && (lenovo_sim.toLowerCase().equals("dsds") || lenovo_sim.toLowerCase().equals(
                        "dsda"))) {
            isDualSimCard = true;
        }
        Log.i(TAG, "isDualSimCardProject = :" + isDualSimCard);
        return isDualSimCard;
    }

    /**
     * Recognise NoneSIM Project.
     * 
     * @return true when current Project is NoneSIM Project,otherwise false.
     */
    public static boolean isNoneSimCardProject() {
        boolean isNoneSimCard = false;
        String lenovo_sim = SystemProperties.get("ro.lenovo.sim");
        if (lenovo_sim != null && lenovo_sim.toLowerCase().equals("none")) {
            isNoneSimCard = true;
        }
        Log.i(TAG, "isNoneSimCardProject = :" + isNoneSimCard);
        return isNoneSimCard;
    }

    /**
     * Recognise 3GCall Tablet Project.
     * 
     * @return true when current Project is 3GCall Tablet Project,otherwise
     *         false.
     */
    public static boolean is3GCallTabletProject() {
        boolean is3GCallTablet = false;
        // The three tablet checks read the same property, so at most one of 3gcall, 3gdata and
        // wifi can be true.
        String lenovo_sim = SystemProperties.get("ro.lenovo.tablet");
        if (lenovo_sim != null && lenovo_sim.toLowerCase().equals("3gcall")) {
            is3GCallTablet = true;
        }
        Log.i(TAG, "is3GCallTabletProject = :" + is3GCallTablet);
        return is3GCallTablet;
    }

    /**
     * Recognise 3GData Tablet Project.
     * 
     * @return true when current Project is 3GData Tablet Project,otherwise
     *         false.
     */
    public static boolean is3GDataTabletProject() {
        boolean is3GDataTablet = false;
        String lenovo_sim = SystemProperties.get("ro.lenovo.tablet");
        if (lenovo_sim != null && lenovo_sim.toLowerCase().equals("3gdata")) {
            is3GDataTablet = true;
        }
        Log.i(TAG, "is3GDataTabletProject = :" + is3GDataTablet);
        return is3GDataTablet;
    }

    /**
     * Recognise WIFI Tablet Project.
     * 
     * @return true when current Project is WIFI Tablet Project,otherwise false.
     */
    public static boolean isWifiTabletProject() {
        boolean isWifiTablet = false;
        String lenovo_sim = SystemProperties.get("ro.lenovo.tablet");
        if (lenovo_sim != null && lenovo_sim.toLowerCase().equals("wifi")) {
            isWifiTablet = true;
        }
        Log.i(TAG, "isWifiTabletProject = :" + isWifiTablet);
        return isWifiTablet;
    }

    /**
     * Recognize AMX operator Project.
     * 
     * @return true when current Project is AMX Project,otherwise false.
     */
    public static boolean isAMXProject() {
        boolean isAMX = false;
        // An unset property falls back to "open". The comparison is exact and case-sensitive, so
        // "AMX" does not match.
        String lenovo_amx = SystemProperties.get("ro.lenovo.operator", "open");
        if ("amx".equals(lenovo_amx)) {
            isAMX = true;
        }
        return isAMX;
    }

    /**
     * Whether current project support system gallery or not
     * 
     * @param context
     * @return
     */
    public static boolean isGalleryEntranceSupport(Context context) {
        // This is true when at least one activity can handle ACTION_PICK on external images with
        // the default category.
        boolean isGaEntranceSupport = false;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        List<ResolveInfo> rGallery = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (rGallery != null && rGallery.size() > 0) {
            isGaEntranceSupport = true;
        }
        return isGaEntranceSupport;
    }

    /**
     * Whether current project support Entrance to Online Themes page or not
     * @param context
     * @return always false
     */
    public static boolean isOnlineEntranceSupport(Context context) {
         
            return false;
       
    }

    /**
     * Whether current project support system entrance supported by theme
     * collaborator
     * 
     * @param context
     * @return
     */
    public static int getEntranceSupportNumber(Context context) {
        // Counts the available entrances from 0 to 2. Because isOnlineEntranceSupport returns
        // false, the result is 0 or 1, depending only on the gallery query.
        int supportNumber = 0;
        if (isOnlineEntranceSupport(context) && isGalleryEntranceSupport(context)) {
            supportNumber = 2;
        } else if (isGalleryEntranceSupport(context) || isOnlineEntranceSupport(context)) {
            supportNumber = 1;
        }
        return supportNumber;
    }

    /**
     * Whether switching between dual systems is enabled; currently always off.
     * @return true: system switch enabled
     */
    public static boolean isSystemSwitchEnabled() {
       boolean isSupport = false;
       if (isSupport) {
           return "true".equalsIgnoreCase(SystemProperties.get("ro.lenovo.dualsys.support",
                    "false")) ? true : false;
       }
        return false;
    }

    /**
     * Whether current Project support Theme's broadcast to lock screen to change Clock Color And LableColor
     *
     * @param context
     * @return true: support SendBroacastToLockScreen feature
     */
    public static boolean isSendBroadcastToLockscreen(Context context) {
        boolean support = context.getPackageManager().
                hasSystemFeature("com.lenovo.themecenter.sendbroadcasttolockscreen.support");
        Log.d(TAG, "isSendBroadcastToLockscreen,support=" + support);
        return support;
    }

    /**
     * Whether the current build is an eng build.
     * 
     * @return
     */
    public static boolean isEngBuildProject() {
        // Only the exact "eng" build type matches, so "userdebug" and "user" give false.
        boolean isEngBuild = "eng".equals(Build.TYPE) ? true : false;
        LogUtils.d(TAG, "isEngBuildProject = :" + isEngBuild);
        return isEngBuild;
    }

    /**
     * Check whether device support RRO feature.
     * 
     * @return
     */
    public static boolean isLenovoRROSupport(Context context) {
        // Both reflected RRO methods must be present on WallpaperManager for this to return true.
        WallpaperManagerEx wmEx = new WallpaperManagerEx();
        WallpaperManager wm = WallpaperManager.getInstance(context);
        wmEx.setRealObject(wm);
        return wmEx.findMethodClearThemeRRODir() && wmEx.findMethodCopyThemeRROFile();
    }

}
