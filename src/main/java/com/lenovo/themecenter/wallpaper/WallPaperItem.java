/*
 * Describes one wallpaper entry so it can be passed between Android components as a Parcelable. It
 * carries a source-kind string, a remote URL, a local path, a package name, a resource id, a type,
 * an optional download URL, a point position and optional online details. writeToParcel and the
 * Parcel constructor must handle the fields in the same order. The online details are preceded by
 * a 1 or 0 flag, so a null value survives the round trip. Only the path, download URL, point
 * position and online details can change after construction.
 */
package com.lenovo.themecenter.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

public class WallPaperItem implements Parcelable{
    
    /**
     * Values expected for the type passed to the constructor and returned by getType.
     */
    public static final String TYPE_PRELOAD = "preload";
    
    public static final String TYPE_ONLINE = "online";
    
    public static final String TYPE_LOCAL = "local";
    
    public static final String TYPE_SYSTEM = "system";

    private String mType;
    
    private String mUrl;
    
    private String mPath;
    
    private String mPackageName;
    
    private String mWallPaperType;
    
    private int mResId;
    private int mPointPosition;

    public int getmPointPosition() {
        return mPointPosition;
    }

    public void setmPointPosition(int mPointPosition) {
        this.mPointPosition = mPointPosition;
    }

    private String apkUrl;
    
    private OnlineItemInfo mOnlineItemInfo;
    
    /**
     * The download URL, point position and online details are not set here; they stay null or 0
     * until their setters are called.
     */
    public WallPaperItem(String type, String url, String path, String packageName, int resId, String wallPaperType){
        this.mType = type;
        this.mUrl = url;
        this.mPath = path;
        this.mPackageName = packageName;
        this.mWallPaperType = wallPaperType;
        this.mResId = resId;
    }
    
    public String getType(){
        return mType;
    }
    
    public String getUrl(){
        return mUrl;
    }
    
    public String getPath(){
        return mPath;
    }
    
    public String getPkg(){
        return mPackageName;
    }
    
    public String getWallPaperType(){
        return mWallPaperType;
    }
    
    public void setPath(String path){
        mPath = path;
    }
    
    public int getResId(){
        return mResId;
    }

    @Override
    public int describeContents(){
        return 0;
    }
    
    public String getApkUrl() {
        return apkUrl;
    }
    
    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
    
    public void setOnlineItemInfo(OnlineItemInfo info){
        mOnlineItemInfo = info;
    }

    public OnlineItemInfo getOnlineItemInfo(){
        return mOnlineItemInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(mType);
        dest.writeString(mUrl);
        dest.writeString(mPath);
        dest.writeString(mPackageName);
        dest.writeString(mWallPaperType);
        dest.writeInt(mResId);
        dest.writeString(apkUrl);
        dest.writeInt(mPointPosition);
        // Presence flag: 1 means the nested online item follows in the parcel and 0 means nothing
        // follows. The reader checks this flag before reading further.
        dest.writeInt(mOnlineItemInfo != null ? 1 : 0);
        if(mOnlineItemInfo != null){
            mOnlineItemInfo.writeToParcel(dest, 0);
        }
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
     * shifts every later value.
     */
    public WallPaperItem(Parcel in){
        mType = in.readString();
        mUrl = in.readString();
        mPath = in.readString();
        mPackageName = in.readString();
        mWallPaperType = in.readString();
        mResId = in.readInt();
        apkUrl = in.readString();
        mPointPosition = in.readInt();
        // A zero flag leaves mOnlineItemInfo null.
        if(in.readInt() != 0){
            mOnlineItemInfo = OnlineItemInfo.CREATOR.createFromParcel(in);
        }
    }
    
    public static final Parcelable.Creator<WallPaperItem> CREATOR = new Parcelable.Creator<WallPaperItem>(){
        @Override
        public WallPaperItem createFromParcel(Parcel in){
            return new WallPaperItem(in);
        }
        @Override
        public WallPaperItem[] newArray(int size){
            return new WallPaperItem[size];
        }
    };    
}
