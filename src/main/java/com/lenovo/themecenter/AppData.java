/*
 * Android builds this object once per process, and onCreate stores it in sInstance, so getInstance
 * returns null until the application has been created. The other classes read and write its fields
 * through plain getters and setters with no locking. Only the waiting-download set is guarded: its
 * three methods synchronize on this object, so an add, a remove and a lookup from different
 * threads never interleave within one call.
 */
package com.lenovo.themecenter;

import android.app.Activity;
import android.app.Application;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.themecenter.wallpaper.AmsPic;
import com.lenovo.themecenter.wallpaper.LocalPic;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The application: holds the login ticket, the wallpaper lists handed to the previews, the activity
 * behind the font-preview blur and the ids of the downloads that wait for their turn.
 */
public class AppData extends Application {
    /**
     * Set only in onCreate and never cleared afterwards.
     */
    private static AppData sInstance;

    private String mSt;
    private String mUserID;
    private ArrayList<AmsPic> mWallpaperList;
    private ArrayList<LocalPic> mLocalWallpaperList;
    private Activity mBlurActivity;
    /**
     * A set, so adding an id twice keeps one entry, and a single remove clears it.
     */
    private final HashSet<String> mDownloadWaitingList = new HashSet<String>();

    public static AppData getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The account SDK is started with the application context at process start, which comes
        // before any activity is created.
        LenovoIDApi.init(this, null, null);
    }

    /**
     * The store requests send this as their "st" form value, which can't be null: until a login
     * ticket is set, or when the SDK gives none, it is empty.
     */
    public String getSt() {
        return mSt == null ? "" : mSt;
    }

    public void setSt(String st) {
        mSt = st;
    }

    public String getUserID() {
        return mUserID;
    }

    public ArrayList<AmsPic> getmWallpaperList() {
        return mWallpaperList;
    }

    /**
     * The list is stored by reference, so changes the caller later makes to it are seen by whoever
     * reads it from here.
     */
    public void setmWallpaperList(ArrayList<AmsPic> list) {
        mWallpaperList = list;
    }

    public ArrayList<LocalPic> getLocalmWallpaperList() {
        return mLocalWallpaperList;
    }

    public void setLocalWallpaperList(ArrayList<LocalPic> list) {
        mLocalWallpaperList = list;
    }

    public Activity getBlurActivity() {
        return mBlurActivity;
    }

    public void setBlurActivity(Activity activity) {
        mBlurActivity = activity;
    }

    public synchronized void addToDownloadWaitingList(String id) {
        mDownloadWaitingList.add(id);
    }

    public synchronized void removeFromDwonloadWaitingList(String id) {
        mDownloadWaitingList.remove(id);
    }

    public synchronized boolean isExistInDownloadWaitingList(String id) {
        return mDownloadWaitingList.contains(id);
    }
}
