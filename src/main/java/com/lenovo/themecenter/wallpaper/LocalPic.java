/*
 * Holds one entry of the local wallpaper grid. An entry is either a file path, a drawable in
 * another package's resources with its thumbnail id, a tile known only by its package string, or a
 * live wallpaper whose label is kept as the path. Every field is fixed at construction except the
 * live info and the dynamic flag. getType sorts an entry by which fields are set, and
 * getThumbResPath derives the sibling thumbnail file name from the path.
 */
package com.lenovo.themecenter.wallpaper;

import android.content.res.Resources;

/**
 * A local wallpaper: an image file (path, no resources, empty package), a wallpaper drawable of an
 * installed package (entry name, its resources, package, drawable and thumbnail ids), an entry
 * tile (empty path, package "enter gallery" or "enter online"), or a live wallpaper.
 */
public class LocalPic {
    /**
     * getType matches this anywhere in the path, so any path that contains this folder counts as
     * preload.
     */
    private static final String PRELOAD_FOLDER = "/etc/vendor_wallpapers/";

    private final String mPath;
    private final Resources mResource;
    private final String mPackageName;
    private final int mId;
    private final int mThumbId;
    private LiveWallpaperInfo mLiveInfo;
    private boolean mDynamic;

    public LocalPic(String path, Resources resource, String packageName, int id, int thumbId) {
        mPath = path;
        mResource = resource;
        mPackageName = packageName;
        mId = id;
        mThumbId = thumbId;
    }

    public LocalPic(LiveWallpaperInfo info) {
        // The label is stored as the path. The package comes from the nested info, or is an empty
        // string when that is null. Both ids are 0, so the adapter never looks up a thumbnail
        // drawable for it.
        this(info.label, null, info.info != null ? info.info.getPackageName() : "", 0, 0);
        mLiveInfo = info;
    }

    public String getPath() {
        return mPath;
    }

    public String getCompleteText() {
        return mPath;
    }

    public Resources getResource() {
        return mResource;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getId() {
        return mId;
    }

    public int getThumbId() {
        return mThumbId;
    }

    /** The thumbnail file beside an image: its name plus "_small", e.g. a.jpg gives a_small.jpg. */
    public String getThumbResPath() {
        if (mPath == null) {
            return "";
        }
        int dot = mPath.lastIndexOf('.');
        // When there is no dot after the last slash, the name has no extension: /a/b.d/img gives
        // /a/b.d/img_small. A name with no dot at all takes this branch too, because both indexes
        // are then -1 or the dot index is lower.
        if (dot <= mPath.lastIndexOf('/')) {
            return mPath + "_small";
        }
        return mPath.substring(0, dot) + "_small" + mPath.substring(dot);
    }

    /** "system" for a packaged drawable, "preload" for the vendor folder, else "local". */
    public String getType() {
        // A live wallpaper counts as system even without resources, so the adapter never treats it
        // as deletable.
        if (mResource != null || mLiveInfo != null) {
            return "system";
        }
        if (mPath != null && mPath.contains(PRELOAD_FOLDER)) {
            return "preload";
        }
        return "local";
    }

    public boolean isDynamic() {
        return mDynamic;
    }

    public void setDynamic(boolean dynamic) {
        mDynamic = dynamic;
    }
}
