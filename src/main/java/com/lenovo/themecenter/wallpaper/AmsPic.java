/*
 * Describes one downloadable picture entry through plain getters and setters, with a nested type
 * that pairs a dimension string with an image URL. It is Serializable so it can be stored or
 * passed whole, and clone gives a shallow copy.
 */
package com.lenovo.themecenter.wallpaper;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public final class AmsPic implements Serializable, Cloneable {
    private static final long serialVersionUID = 1;

    /**
     * One size variant of the picture: the dimension label and the URL for that size.
     */
    public static class picUrl implements Serializable {
        public String dimension;

        public String url;
    }

    private int mRank = 0;
    private String mAuthor = null;
    private String mSource = null;
    private int mPicID = 0;
    private String mName = null;
    private String mPrevurl = null;
    private String mDynamic = null;
    private String mPackagename = null;
    public static final String APK_EXT = ".apk";
    private String mApkUrl = null;
    /**
     * Starts as null rather than empty, so callers must check for null before iterating.
     */
    public ArrayList<picUrl> mPicUrls = null;

    public AmsPic() {
        mPicUrls = null;
    }

    public void setRank(int rank) {
        mRank = rank;
    }

    public int getRank() {
        return mRank;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    public void setPicID(int picID) {
        mPicID = picID;
    }

    public int getPicID() {
        return mPicID;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPrevurl(String prevurl) {
        mPrevurl = prevurl;
    }

    public String getPrevurl() {
        return mPrevurl;
    }

    public void setDynamic(String dynamic) {
        mDynamic = dynamic;
    }

    /**
     * Only the exact string "1" reads as true; null, empty or any other text, such as "true",
     * gives false.
     */
    public boolean getDynamic() {
        boolean bResult = false;
        if (!TextUtils.isEmpty(mDynamic)) {
            if ( mDynamic.equals("1"))  {
                bResult = true;
            }
        }
        return bResult;
    }

    public void setPackagename(String packagename) {
        mPackagename = packagename;
    }

    public String getPackagename() {
        return mPackagename;
    }

    public void setPicUrls(ArrayList<picUrl> picUrls) {
        mPicUrls = picUrls;
    }

    public ArrayList<picUrl> getPicUrls() {
        return mPicUrls;
    }

    public String getApkUrl() {
        return mApkUrl;
    }

    public void setApkUrl(String mApkUrl) {
        this.mApkUrl = mApkUrl;
    }

    /**
     * The copy is shallow: the mPicUrls list and its picUrl entries are shared by the original and
     * the clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
