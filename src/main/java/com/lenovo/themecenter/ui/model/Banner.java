/*
 * Serializable holder for one banner of the server reply, with a getter and setter per field, and
 * a nested wrapper for the list reply. Being Serializable, a single banner or the whole reply can
 * be put into an intent or bundle and read back.
 */
package com.lenovo.themecenter.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One banner of QueryBannerList; location and thumbnail are image addresses, relative to the
 * static host unless they start with http.
 */
public class Banner implements Serializable {

    /**
     * A fixed id, so a serialized banner still reads back after the class is rebuilt, as long as
     * its fields keep compatible types.
     */
    private static final long serialVersionUID = 1L;

    private int bannerId;
    private String bannerName;
    /**
     * getLocation and getThumbnail return the text exactly as stored, so joining a relative
     * address to the static host is left to the caller.
     */
    private String location;
    private int width;
    private int height;
    private int resType;
    /**
     * The times stay as text. Where they use the "yyyy-MM-dd HH:mm:ss" form,
     * TimeUtils.getDateFromString can turn them into Dates; for other text it returns null.
     */
    private String createTime;
    private String description;
    private String startTime;
    private String endTime;
    private String description1;
    private String description2;
    private String ticker;
    private String thumbnail;

    public int getBannerId() {
        return bannerId;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDescription1() {
        return description1;
    }

    public void setDescription1(String description1) {
        this.description1 = description1;
    }

    public String getDescription2() {
        return description2;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Reply of QueryBannerList.
     */
    public static class BannerRequestData implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Declared as ArrayList, which is Serializable, so the reply and all its banners serialize
         * together. getBannerList returns whatever list was set, or null if none was set.
         */
        private ArrayList<Banner> bannerList;

        public ArrayList<Banner> getBannerList() {
            return bannerList;
        }

        public void setBannerList(ArrayList<Banner> bannerList) {
            this.bannerList = bannerList;
        }
    }
}
