/*
 * Represents a user-assembled theme as a ThemeInfo whose parts are per-module package names, all
 * read once from a string map at construction. No method here changes those fields afterwards. The
 * ThemeInfo overrides return fixed values or null, so the object reports itself as installed, not
 * in use, free, of category "themesuite", and with no download, price or online data.
 * ApplicationsStateUtils.isCustomTheme tests names for CUSTOM_THEME_ID_PRE.
 */
package com.lenovo.themecenter.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class CustomThemeInfo extends ThemeInfo{
    private static final String TAG = "CustomThemeInfo";
    private String customThemeId;
    private String customThemeName;
    private String lastUsedTime;
    private String lastSaveTime;
    private String launcherPackageName;
    private String wallpaperPackageName;
    private String bootshutPackageName;
    private String fontPackageName;
    private String systemWidget;
    private String ideafriendPackageName;
    private String systemanimPackageName;
    private String systemuiPackageName;
    private String callscreenPackageName;
    private String lockscreenPackageName;
    /**
     * Prefix that ApplicationsStateUtils.isCustomTheme looks for at the start of a name.
     */
    public static final String CUSTOM_THEME_ID_PRE = "customtheme";
    /**
     * Map keys for the id and the display name; the module entries use plain keys such as
     * "launcher" and "font".
     */
    public static final String CUSTOM_THEME_ID = "customThemeId";
    public static final String CUSTOM_THEME_NAME = "customThemeName";
    private static final long serialVersionUID = 1L;
   

    public CustomThemeInfo(Context context,HashMap<String,String> customThemeInfo){
        // Only the map is read. A null map throws NullPointerException, and any key missing from
        // it leaves the matching field null.
        initCustomThemePackage(customThemeInfo);
    }

    private void initCustomThemePackage(HashMap<String,String> customThemeInfo) {
        customThemeId = customThemeInfo.get(CUSTOM_THEME_ID);
        customThemeName = customThemeInfo.get(CUSTOM_THEME_NAME);
        launcherPackageName = customThemeInfo.get("launcher");
        wallpaperPackageName = customThemeInfo.get("wallpaper");
        bootshutPackageName = customThemeInfo.get("bootshut");
        fontPackageName = customThemeInfo.get("font");
        systemWidget = customThemeInfo.get("systemwidget");
        ideafriendPackageName = customThemeInfo.get("ideafriend");
        systemuiPackageName = customThemeInfo.get("systemui");
        callscreenPackageName = customThemeInfo.get("callscreen");
        //锁屏存储的包名取自launcher
        lockscreenPackageName = customThemeInfo.get("launcher");
        systemanimPackageName = customThemeInfo.get("systemanim");
    }

    /**
     * @return the customThemeId
     */
    public String getCustomThemeId() {
        return customThemeId;
    }

    /**
     * @return the customThemeName
     */
    public String getCustomThemeName() {
        return customThemeName;
    }

    public String getLastUsedTime(){
        return lastUsedTime;
    }

    public String getLastSaveTime(){
        return lastSaveTime;
    }

    public String getLauncherPackageName() {
        return launcherPackageName;
    }

    public String getWallpaperPackageName() {
        return wallpaperPackageName;
    }

    /**
     * @return the bootshutPackageName
     */
    public String getBootshutPackageName() {
        return bootshutPackageName;
    }

    /**
     * @return the fontPackageName
     */
    public String getFontPackageName() {
        return fontPackageName;
    }

    /**
     * @return the systemWidget
     */
    public String getSystemWidget() {
        return systemWidget;
    }

    /**
     * @return the ideafriendPackageName
     */
    public String getIdeafriendPackageName() {
        return ideafriendPackageName;
    }

    /**
     * @return the systemuiPackageName
     */
    public String getSystemuiPackageName() {
        return systemuiPackageName;
    }

    /**
     * @return the callscreenPackageName
     */
    public String getCallscreenPackageName() {
        return callscreenPackageName;
    }

    /**
     * @return the lockscreenPackageName
     */
    public String getLockscreenPackageName() {
        return lockscreenPackageName;
    }

    /**
     * @return the systemanimPackageName
     */
    public String getSystemanimPackageName() {
        return systemanimPackageName;
    }

    @Override
    public int getThemeType() {
        // Returns the fixed type value 2 for every custom theme, whatever its contents.
        return 2;
    }
    /** 判断主题类型是原生or第三方or在线 */
    @Override
    public boolean getIsPath() {
        // This check and the native and alien checks below all answer false, so a custom theme
        // never counts as any of those three kinds.
        return false;
    }

    /** 判断是否为原生主题 */
    @Override
    public boolean getIsNative() {
        return false;
    }

    /** 判断是否为第三方主题 */
    @Override
    public boolean getIsAlien() {
        return false;
    }

    /** 设置主题安装与否 */
    @Override
    public void setIsInstall(boolean bInstall) {
    }

    /** 主题是否已安装 */
    @Override
    public boolean getIsInstall() {
        // setIsInstall stores nothing, so this stays true whatever a caller sets.
        return true;
    }

    /** 设置主题是否正在使用 */
    @Override
    public void setInUse(boolean isInuse) {
    }

    /** 获取主题是否正在使用 */
    @Override
    public boolean getIsUse() {
        // setInUse stores nothing, so this is always false, even for a theme that has been
        // applied.
        return false;
    }

    /** 主题Id */
    @Override
    public String getResourceId() {
        // The custom id doubles as the resource id, so callers that key themes by resource id see
        // the value read from the CUSTOM_THEME_ID entry.
        return customThemeId;
    }

    /** 主题名 */
    @Override
    public String getResourceName() {
        return customThemeName;
    }

    @Override
    public String getBody() {
        // From here on, the download, pricing and publishing getters return null because this
        // class has no fields behind them.
        return null;
    }

    @Override
    public String getDownurl() {
        return null;
    }

    @Override
    public String getResourceDeveloper() {
        return null;
    }

    @Override
    public String getResourcePrice() {
        return null;
    }

    @Override
    public String getResourceCategory() {
        // Every custom theme reports this single category.
        return "themesuite";
    }

    @Override
    public String getResourceIconAddr() {
        return null;
    }

    @Override
    public String getResourceVersion() {
        return null;
    }

    /** 主题版本名 */
    @Override
    public String getResourceVersionName() {
        return null;
    }

    /** 主题是否收费 */
    @Override
    public boolean getResourceIsPay() {
        // Always reported as free, so no payment path applies.
        return false;
    }

    @Override
    public String getResourceDownloadRate() {
        return null;
    }

    @Override
    public String getResourceSize() {
        return null;
    }

    @Override
    public String getDiscount() {
        return null;
    }

    @Override
    public String getMimeType() {
        return null;
    }

    @Override
    public String getResourcePublishdate() {
        return null;
    }

    @Override
    public String getFrom() {
        return null;
    }

    @Override
    public String getResourceStatus() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public Drawable getImageDrawable() {
        return null;
    }

    @Override
    public String getResourceOriginate() {
        return null;
    }

    @Override
    public String getPayStatus() {
        return null;
    }

	@Override
	public String getResourceDescription() {
		return null;
	}

	@Override
	public String getResourceTemplateVersion() {
		// With a null template version, ApplicationsStateUtils.isThemeOfRequestVersion compares ""
		// against the category's list. A custom theme therefore passes only when the category has
		// no list, when isMapContains finds its id, or when the list holds an empty entry.
		return null;
	}

}
