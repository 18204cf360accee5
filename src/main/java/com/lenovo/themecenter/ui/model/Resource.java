/*
 * Models one online resource as a ThemeInfo, mostly by storing raw values through setters and
 * converting them in the overriding getters: ids and numbers become strings, 0/1 codes become
 * booleans, and snap image addresses become URLs through OnlineUtils. The category is either set
 * directly or derived from resTypeId, and the order of setCategory and setResTypeId decides which
 * one wins. Download state lives in two booleans that getStatus and setStatus pack into a 0, 1 or
 * 2 code. ResourceRequest and ResourceLisRequest wrap paged lists of these resources.
 */
package com.lenovo.themecenter.ui.model;

import android.text.TextUtils;

import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class Resource extends ThemeInfo implements Serializable {
    /**
     * Fixed, so serialized instances stay compatible across class changes that Java would
     * otherwise treat as a new class version.
     */
    private static final long serialVersionUID = -3051352316266578938L;

    @Override
    public int getThemeType() {
        // Always 1, the same constant ResourceDetail returns.
        return 1;
    }

    /**
     * Paged list wrapper tied to a banner id; every field is a plain value with no checks, and
     * resList stays null until set.
     */
    public static class ResourceRequest implements Serializable {
        private int bannerId;
        private int si;
        private int count;
        private int allCount;
        private int endPage;
        private int status;
        private ArrayList<Resource> resList;

        public int getBannerId() {
            return bannerId;
        }

        public void setBannerId(int bannerId) {
            this.bannerId = bannerId;
        }

        public int getSi() {
            return si;
        }

        public void setSi(int si) {
            this.si = si;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getAllCount() {
            return allCount;
        }

        public void setAllCount(int allCount) {
            this.allCount = allCount;
        }

        public int getEndPage() {
            return endPage;
        }

        public void setEndPage(int endPage) {
            this.endPage = endPage;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public ArrayList<Resource> getResList() {
            return resList;
        }

        public void setResList(ArrayList<Resource> resList) {
            this.resList = resList;
        }
    }

    /**
     * Paged list wrapper tied to a resource type id, with public msg and result beside the private
     * paging fields; all start at 0 or null.
     */
    public static class ResourceLisRequest implements Serializable {
        public String msg;

        public int result;

        public int getResTypeId() {
            return resTypeId;
        }

        public void setResTypeId(int resTypeId) {
            this.resTypeId = resTypeId;
        }


        private int resTypeId;
        private int si;
        private int count;
        private int allCount;
        private int endPage;
        private int status;
        private ArrayList<Resource> resList;

        public int getSi() {
            return si;
        }

        public void setSi(int si) {
            this.si = si;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getAllCount() {
            return allCount;
        }

        public void setAllCount(int allCount) {
            this.allCount = allCount;
        }

        public int getEndPage() {
            return endPage;
        }

        public void setEndPage(int endPage) {
            this.endPage = endPage;
        }

        public ArrayList<Resource> getResList() {
            return resList;
        }

        public void setResList(ArrayList<Resource> resList) {
            this.resList = resList;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    // parser will operate on it.
    private int resId;

    @Override
    public String getResourceId() {
        // An unset id gives "0", so a real id of 0 cannot be told apart from a missing one.
        return String.valueOf(resId);
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    private int pkgId;

    @Override
    public String getPackageId() {
        return String.valueOf(pkgId);
    }

    public void setPkgId(int pkgId) {
        this.pkgId = pkgId;
    }

    private String name;

    @Override
    public String getResourceName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String category;

    @Override
    public String getResourceCategory() {
        // Derives and caches on first read when no category is stored: the OnlineUtils value for
        // resTypeId is written into category, so later calls return it without recomputing, even
        // if resTypeId changes afterwards.
        if (TextUtils.isEmpty(category)) {
            category = OnlineUtils.getCategoryFromResType(resTypeId);
        }
        return category;
    }

    /**
     * Order matters: setResTypeId(3) then setCategory("x") drops "x" and getResourceCategory
     * derives from 3, while setCategory("x") then setResTypeId(3) keeps "x", because a non-empty
     * category is never re-derived.
     */
    public void setCategory(String category) {
        // the category is only kept while resTypeId still has its default value (-1)
        if (resTypeId == -1) {
            this.category = category;
        }
    }

    private String developerName;

    @Override
    public String getResourceDeveloper() {
        return developerName;
    }

    public void setDeveloperName(String developerName) {
        this.developerName = developerName;
    }

    private String source;

    @Override
    public String getResourceOriginate() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    private String designer;

    public String getDesigner() {
        return designer;
    }

    public void setDesigner(String designer) {
        this.designer = designer;
    }

    private String versionCode;

    @Override
    public String getResourceVersion() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    private String versionName;

    @Override
    public String getResourceVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String getResourceTemplateVersion() {
        // Both template version and description are fixed at null for list resources;
        // ResourceDetail supplies a description instead.
        return null;
    }

    @Override
    public String getResourceDescription() {
        return null;
    }

    private long size;

    @Override
    public String getResourceSize() {
        // A long renders without decimals, so a size of 2048 gives "2048".
        return String.valueOf(size);
    }

    public void setSize(long size) {
        this.size = size;
    }

    private double price;

    @Override
    public String getResourcePrice() {
        // Double formatting always shows a fraction: 0 gives "0.0" and 6 gives "6.0".
        return String.valueOf(price);
    }

    public void setPrice(double price) {
        this.price = price;
    }

    private int isPay;

    @Override
    public boolean getResourceIsPay() {
        // Only 1 marks a paid resource; 0, 2 or any other value reads as free.
        return (isPay == 1) ? true : false;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    private int hasPay;

    @Override
    public boolean getResourceHasPay() {
        // True when the resource is free or already bought: isPay 0 gives true whatever hasPay is,
        // isPay 1 with hasPay 1 gives true, and isPay 1 with hasPay 0 gives false.
        return this.isPay != 1 || this.hasPay == 1;
    }

    public void setHasPay(int hasPay) {
        this.hasPay = hasPay;
    }

    private String iconAddr;

    @Override
    public String getResourceIconAddr() {
        return iconAddr;
    }

    public void setIconAddr(String iconAddr) {
        this.iconAddr = iconAddr;
    }

    /**
     * Kept as a string and returned unchanged by getResourceDownloadRate, so no numeric formatting
     * is applied.
     */
    private String downloadCount;

    @Override
    public String getResourceDownloadRate() {
        return downloadCount;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    private int vip;

    @Override
    public boolean getIsVip() {
        // Only the value 1 counts as VIP.
        return (vip == 1) ? true : false;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    @Override
    public String getDiscountBeginDate() {
        return discountBeginDate;
    }

    public void setDiscountBeginDate(String discountBeginDate) {
        this.discountBeginDate = discountBeginDate;
    }

    @Override
    public String getDiscountEndDate() {
        return discountEndDate;
    }

    public void setDiscountEndDate(String discountEndDate) {
        this.discountEndDate = discountEndDate;
    }

    private String lastUpdateTime;

    private String discountBeginDate;
    private String discountEndDate;

    @Override
    public boolean getIsInstall() {
        // Reads the category field directly, not getResourceCategory, so it passes null unless a
        // category was set or already derived by an earlier getResourceCategory call.
        return Utils.isZipPackageExist(category, String.valueOf(resId));
    }

    private ArrayList<Snap> snapList;

    @Override
    public ArrayList<String> getResourceSnapPaths() {
        // Returns null, not an empty list, when snapList is null; otherwise one entry per snap in
        // the same order, with null image addresses kept as null entries, and a null snap throws
        // NullPointerException.
        ArrayList<String> list = null;
        if (this.snapList != null) {
            list = new ArrayList<String>();
            String path;
            for (Snap snap : this.snapList) {
                path = snap.getImgAddr();
                if (path != null) {
                    // The null check keeps null addresses away from OnlineUtils; those are added
                    // as they are.
                    path = OnlineUtils.getImageUrlWithNoCompress(path);
                }
                list.add(path);
            }
        }
        return list;
    }

    public ArrayList<Snap> getSnapList() {
        return snapList;
    }

    public void setSnapList(ArrayList<Snap> snapList) {
        this.snapList = snapList;
    }

    private String zhname;

    public String getZhname() {
        return zhname;
    }

    public void setZhname(String zhname) {
        this.zhname = zhname;
    }

    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private String developerId;

    public String getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    /**
     * Defaults to -1, the value setCategory checks before it stores a category.
     */
    private int resTypeId = -1;

    public int getResTypeId() {
        return resTypeId;
    }

    public void setResTypeId(int resTypeId) {
        this.resTypeId = resTypeId;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Together with isNeedUpdate this backs getStatus and setStatus; both start false, which gives
     * status 0.
     */
    private boolean isDownloaded = false;

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    private boolean isNeedUpdate = false;

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

    private String favoriteFlag;

    @Override
    public String getFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(String favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    /**
     * @return 0 when not downloaded, 1 when downloaded, 2 when downloaded and
     * an update is needed
     */
    public int getStatus() {
        // Calling setNeedUpdate(true) without setDownloaded(true) still yields 0, because
        // isDownloaded is checked first.
        return isDownloaded ? (isNeedUpdate ? 2
                : 1)
                : 0;
    }

    /**
     * @param status 0 not downloaded, 1 downloaded, 2 needs update
     */
    public void setStatus(int status) {
        // Any value other than 0, 1 or 2 falls through the switch and leaves both flags unchanged,
        // so setStatus(5) keeps the previous status.
        switch (status) {
            case 0:
                setDownloaded(false);
                setNeedUpdate(false);
                break;
            case 1:
                setDownloaded(true);
                setNeedUpdate(false);
                break;
            case 2:
                setDownloaded(true);
                setNeedUpdate(true);
                break;
        }
    }
}
