/*
 * Read-only detail view of one online resource, implementing ThemeInfo getters over private fields
 * that no method of this class assigns, so each getter reports its field's default (null, 0 or
 * 0.0) until the fields hold values. Most getters return fields as they are; the rest convert
 * them: numbers to strings, the vip and isPay codes to booleans, the resTypeId text to a category
 * through OnlineUtils, and snap image addresses to URLs.
 */
package com.lenovo.themecenter.ui.model;

import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.util.OnlineUtils;

import java.util.ArrayList;

public class ResourceDetail extends ThemeInfo {

    private double averageStar;

    @Override
    public String getResourceStarLevel() {
        // String form of a double, so 4.5 gives "4.5" and 4 gives "4.0".
        return String.valueOf(averageStar);
    }

    @Override
    public int getThemeType() {
        return 1;
    }

    @Override
    public String getResourceId() {
        // Always null, unlike Resource, which reports its numeric id.
        return null;
    }

    @Override
    public String getBannerId() {
        return this.bannerId;
    }

    private String bannerId;

    @Override
    public String getBannerName() {
        return this.bannerName;
    }

    private String bannerName;

    @Override
    public String getBannerLocation() {
        return this.location;
    }

    private String location;

    @Override
    public String getBannerDescription() {
        return this.bannerDescription;
    }

    private String bannerDescription;

    private String commentsNum;

    @Override
    public String getResourceCommentCount() {
        return this.commentsNum;
    }

    private String description;

    @Override
    public String getResourceDescription() {
        return this.description;
    }

    private String designer;

    public String getDesigner() {
        return this.designer;
    }

    private String developerName;

    @Override
    public String getResourceDeveloper() {
        return this.developerName;
    }

    private String downloadCount;

    @Override
    public String getResourceDownloadRate() {
        return this.downloadCount;
    }

    private int favoriteCount;

    @Override
    public int getFavoriteCount() {
        return this.favoriteCount;
    }

    private String favoriteFlag;

    @Override
    public String getFavoriteFlag() {
        return this.favoriteFlag;
    }

    private int isPay;

    @Override
    public boolean getResourceIsPay() {
        // Only 1 marks a paid resource.
        return this.isPay == 1 ? true : false;
    }

    private String name;

    @Override
    public String getResourceName() {
        return this.name;
    }

    private double price;

    @Override
    public String getResourcePrice() {
        return String.valueOf(this.price);
    }

    private String publishDate;

    @Override
    public String getResourcePublishdate() {
        return this.publishDate;
    }

    private String resMd5;

    public String getResMd5() {
        return this.resMd5;
    }

    /**
     * Held as text, unlike the int in Resource, so getResourceCategory must parse it.
     */
    private String resTypeId;

    public String getResTypeId() {
        return this.resTypeId;
    }

    @Override
    public String getResourceCategory() {
        try {
            // Parses on every call without caching: "5" gives the category for 5, while null, ""
            // or "abc" throw NumberFormatException, which is printed and turned into a null
            // result.
            return OnlineUtils.getCategoryFromResType(Integer
                    .valueOf(this.resTypeId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String size;

    @Override
    public String getResourceSize() {
        // The size stays the text it was given, unlike Resource, which formats a long.
        return this.size;
    }

    private String source;

    @Override
    public String getResourceOriginate() {
        return this.source;
    }

    private int status;

    @Override
    public String getResourceStatus() {
        // The int status as text, "0" when unset.
        return String.valueOf(this.status);
    }

    private String updateLog;

    public String getUpdateLog() {
        return this.updateLog;
    }

    private String versionCode;

    @Override
    public String getResourceVersion() {
        return this.versionCode;
    }

    private String versionName;

    @Override
    public String getResourceVersionName() {
        return this.versionName;
    }

    private String packageName;

    public String getPackageName() {
        return this.packageName;
    }

    private String zhname;

    public String getZhname() {
        return this.zhname;
    }

    private String developerId;

    public String getDeveloperId() {
        return this.developerId;
    }

    private ArrayList<Snap> snapList;

    @Override
    public ArrayList<String> getResourceSnapPaths() {
        // Same conversion as in Resource: null when snapList is null, otherwise one entry per
        // snap, with null addresses kept as null and the others turned into URLs through
        // OnlineUtils; a null snap throws NullPointerException.
        ArrayList<String> list = null;
        if (this.snapList != null) {
            list = new ArrayList<String>();
            String path;
            for (Snap snap : this.snapList) {
                path = snap.getImgAddr();
                if (path != null) {
                    path = OnlineUtils.getImageUrlWithNoCompress(path);
                }
                list.add(path);
            }
        }
        return list;
    }

    private int vip;

    @Override
    public boolean getIsVip() {
        // True only for the value 1.
        return vip == 1;
    }

    private int authorProNum;

    public int getAuthorProNum() {
        // Plain int with no ThemeInfo counterpart here; 0 when unset.
        return authorProNum;
    }

    @Override
    public String getResourceTemplateVersion() {
        // Always null; no template version is held here.
        return null;
    }

    private String designerHeadImage;

    @Override
    public String getDesignerHeadImage() {
        return designerHeadImage;
    }
}
