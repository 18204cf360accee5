package com.lenovo.themecenter.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Subclasses supply identity and core metadata through the abstract getters. Every other getter
 * returns a neutral default (null, false, true or -1), and a subclass overrides it only where it
 * carries that data.
 */
public abstract class ThemeInfo implements Serializable {

    /**
     * Shared key string. Any code that stores and reads an instance by key must use this same
     * constant.
     */
    public static final String SER_KEY = "com.themecenter.objecttran.ser";

    /**
     * Values returned by getThemeType(). They must stay distinct because callers compare against
     * them.
     */
    public static final int THEME_TYPE_LOCAL = 0;
    public static final int THEME_TYPE_ONLINE = 1;
    public static final int THEME_TYPE_CUSTOM = 2;
    /** The theme suite category*/
    public static final String CATEGORY_THEMESUITE = "themesuite";
    /** The launcher category*/
    public static final String CATEGORY_LAUNCHER = "launcher";
    /** The locksrceen category*/
    public static final String CATEGORY_LOCKSCREEN = "lockscreen";
    /** The wallpaper category*/
    public static final String CATEGORY_WALLPAPER = "wallpaper";
    /** The call screen category*/
    public static final String CATEGORY_CALLSCREEN = "callscreen";
    /** The systemwidget category*/
    public static final String CATEGORY_SYSTEMWIDGET = "systemwidget";
    /** The boot shut category*/
    public static final String CATEGORY_BOOT_SHUT = "bootshut";
    /** The font category*/
    public static final String CATEGORY_FONT = "font";
    /** The ring category*/
    public static final String CATEGORY_RING = "ring";
    /** The systemui category*/
    public static final String CATEGORY_SYSTEMUI = "systemui";
    /** The layer category*/
    public static final String CATEGORY_LAYER = "layer";
    /** The ideafriend category*/
    public static final String CATEGORY_IDEAFRIEND = "ideafriend";
    /** The lock screen wallpaper category*/
    public static final String CATEGORY_LOCKSCREEN_WALLPAPER = "lockscreen_wallpaper";
    /** The systemanim category*/
    public static final String CATEGORY_SYSTEMANIM = "systemanim";
    /** The icons category*/
    public static final String CATEGORY_ICONS = "icon";

    /** The theme category list*/
    public static final ArrayList<String> CATE_LIST = new ArrayList<String>();
    /**
     * Both lists are public and mutable. They are filled once, in the static block below, and that
     * fill order is the order callers iterate in.
     */
    public static final ArrayList<String> THEMESUITE_PREVIEW_CATE_LIST = new ArrayList<String>();
    static {
        // The preview list below uses a different order. It also leaves out themesuite, wallpaper,
        // lockscreen_wallpaper and systemanim.
        CATE_LIST.add(CATEGORY_THEMESUITE);
        CATE_LIST.add(CATEGORY_LAUNCHER);
        CATE_LIST.add(CATEGORY_LOCKSCREEN);
        CATE_LIST.add(CATEGORY_WALLPAPER);
        CATE_LIST.add(CATEGORY_CALLSCREEN);
        CATE_LIST.add(CATEGORY_SYSTEMWIDGET);
        CATE_LIST.add(CATEGORY_BOOT_SHUT);
        CATE_LIST.add(CATEGORY_FONT);
        CATE_LIST.add(CATEGORY_SYSTEMUI);
        CATE_LIST.add(CATEGORY_LAYER);
        CATE_LIST.add(CATEGORY_IDEAFRIEND);
        CATE_LIST.add(CATEGORY_LOCKSCREEN_WALLPAPER);
        CATE_LIST.add(CATEGORY_SYSTEMANIM);
        CATE_LIST.add(CATEGORY_RING);

        THEMESUITE_PREVIEW_CATE_LIST.add(CATEGORY_LOCKSCREEN);
        THEMESUITE_PREVIEW_CATE_LIST.add(CATEGORY_LAUNCHER);
        THEMESUITE_PREVIEW_CATE_LIST.add(CATEGORY_SYSTEMUI);
        THEMESUITE_PREVIEW_CATE_LIST.add(CATEGORY_LAYER);
        THEMESUITE_PREVIEW_CATE_LIST.add(CATEGORY_CALLSCREEN);
        THEMESUITE_PREVIEW_CATE_LIST.add(CATEGORY_IDEAFRIEND);
        THEMESUITE_PREVIEW_CATE_LIST.add(CATEGORY_SYSTEMWIDGET);
        THEMESUITE_PREVIEW_CATE_LIST.add(CATEGORY_BOOT_SHUT);
        THEMESUITE_PREVIEW_CATE_LIST.add(CATEGORY_FONT);
        THEMESUITE_PREVIEW_CATE_LIST.add(CATEGORY_RING);
    }

    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 4156424770586507783L;

    /**
     * Only the in-use and checked states are stored in this class. Everything else comes from
     * subclasses.
     */
    protected boolean mbIsUse = false;
    
    protected boolean mIsChecked = false;

    /**<br>功能简述:
    * get theme type; 
    * @return THEME_TYPE_LOCAL,THEME_TYPE_ONLINE,THEME_TYPE_CUSTOM */
    public abstract int getThemeType();
    /**<br>功能简述:
    * get theme id 
    * @return the theme id */
    public abstract String getResourceId();
    /**<br>功能简述: 
    * get theme template 
    * @return template version */
    public abstract String getResourceTemplateVersion();
    /**<br>功能简述: 
    * get theme name
    * @return theme name */
    public abstract String getResourceName();
    /**<br>功能简述: 
    * get theme version 
    * @return theme version */
    public abstract String getResourceVersion();
    /**<br>功能简述: 
    * get theme version name 
    * @return theme version name */
    public abstract String getResourceVersionName();
    /**<br>功能简述: 
    * get theme size
    * @return theme size */
    public abstract String getResourceSize();
    /**<br>功能简述: 
    * get theme description 
    * @return theme description */
    public abstract String getResourceDescription();
    /**<br>功能简述: 
    * get theme developer 
    * @return theme developer */
    public abstract String getResourceDeveloper();
    /**
    * get theme originate
    * @return theme originate */
    public abstract String getResourceOriginate();
    /**<br>功能简述: 
    * get theme file list 
    * @return theme file list */
    public ArrayList<String> getResFilePath() {
        // Null means no file list, so callers must check before iterating.
        return null;
    }

    /**
     * @return get package cate
     */
    public abstract String getResourceCategory();
    
    /**
    * get theme update time 
    * @return theme update time */
    public String getResourcesTime() {
        return null;
    }

    /**
     * @return the theme is in package  or not
     */
    public boolean isInPkgRes() {
        return false;
    }
    
    /**
     * @return the theme is preload  or not
     */
    public boolean isPreloadRes() {
        return false;
    }
    
    /**
     * @return the theme price
     */
    public String getResourcePrice() {
        return null;
    }
    
    /**
     * @return the theme iconAddr
     */
    public String getResourceIconAddr() {
        return null;
    }
    
    /**
     * @return the theme star Level
     */
    public String getResourceStarLevel() {
        return null;
    }

    /**
     * @return the theme download count
     */
    public String getResourceDownloadRate() {
        return null;
    }

    /**
     * @return the theme comment count
     */
    public String getResourceCommentCount() {
        return null;
    }

    /**
     * @return the theme discount
     */
    public String getDiscount() {
        return null;
    }

    /**
     * @return the theme discount begin date
     */
    public String getDiscountBeginDate() {
        return null;
    }

    /**
     * @return the theme discount end date
     */
    public String getDiscountEndDate() {
        return null;
    }

    /**
     * @return the theme publish date
     */
    public String getResourcePublishdate() {
        return null;
    }
    
    /**
     * @return the theme status
     */
    public String getResourceStatus() {
        return null;
    }

    /**
     * @return the theme pay status
     */
    public String getPayStatus() {
        return null;
    }

    /**
     * @return the theme snapMaps
     */
    public ArrayList<String> getResourceSnapPaths()  {
        return null;
    }

    /**
     * @return the theme whether is paid theme
     */
    public boolean getResourceIsPay()  {
        // Defaults to a free theme.
        return false;
    }

    /**
     * @return the theme whether has been paid
     */
    public boolean getResourceHasPay()  {
        // Defaults to true, unlike the other flags. A subclass that knows nothing of payment
        // therefore reads as already paid.
        return true;
    }

    /**
     * @return the theme whether is vip theme
     */
    public boolean getIsVip()  {
        return false;
    }

    /**
     * @return the theme is come from path or not
     */
    public boolean getIsPath()  {
        return false;
    }

    /**
     * @return the theme is native or not
     */
    public boolean getIsNative()  {
        return false;
    }
    
    /**
     * @return the theme is come from other resouce
     */
    public boolean getIsAlien() {
        return false;
    }

    /**
     * set the theme whether is install 
     * @param isInstall the theme is install
     */
    public  void  setIsInstall(boolean isInstall)  {
    }

    /**
     * @return the theme whether is install
     */
    public  boolean  getIsInstall()  {
        // setIsInstall stores nothing here and this always returns false. To track install state,
        // a subclass must override both.
        return false;
    }

    /**
     * set the theme whether is use
     * @param isused is use or not
     */
    public  void  setInUse(boolean isused)  {
        // Plain field write. No other instance is touched, so marking one theme in use does not
        // unmark another.
        mbIsUse = isused;
    }

    /**
     * @return the theme whether is use
     */
    public boolean  getIsUse()  {
        return mbIsUse;
    }

    /**
     * @return the theme whether is checked
     */
    public boolean isChecked()  {
        return mIsChecked;
    }

    /**
     * set the theme whether is checked
     * @param isChecked is checked or not
     */
    public void setChecked(boolean isChecked)  {
        mIsChecked = isChecked;
    }

    /**
     * @return the theme preview picture
     */
    public ArrayList<String> getPreviewDrawablePaths(Context ctx) {
        // Null means no preview, and callers must handle that for each of the three preview
        // getters.
        return null;
    }

    /**
     * @return the theme preview button picture
     */
    public Drawable getThumbnail(Context ctx) {
        return null;
    }

    /**
     * @return the theme preview button bitmap
     */
    public Bitmap getThumbnailBitmap(Context ctx) {
        return null;
    }
    
    /** message body */
    public String getBody() {
        return null;
    }

    /** mms or email  down url*/
    public String getDownurl() {
        return null;
    }

    /** mms minetype */
    public String getMimeType() {
        return null;
    }

    /** get the message send from */
    public String getFrom() {
        return null;
    }

    /** 通栏广告ImageUrl*/
    public String getImageUrl() {
        return null;
    }

    /** 通栏广告的背景Drawable*/
    public Drawable getImageDrawable() {
        return null;
    }

    /** 专辑的packageId*/
    public String getPackageId() {
        return null;
    }

    /** 通栏广告的BannerId*/
    public String getBannerId() {
        return null;
    }

    /** 通栏广告的BannerName*/
    public String getBannerName() {
        return null;
    }

    /** 通栏广告的BannerLocation*/
    public String getBannerLocation() {
        return null;
    }

    /** 通栏广告的BannerDescription*/
    public String getBannerDescription() {
        return null;
    }

    /** 专辑的收藏标识位*/
    public String getFavoriteFlag() {
        return null;
    }

    /** 专辑的收藏数量*/
    public int getFavoriteCount() {
        // -1 means no count is known, which is distinct from a real count of 0.
        return -1;
    }

    /**
     * @return the design image
     */
    public String getDesignerHeadImage() {
        return null;
    }
}
