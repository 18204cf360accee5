/*
 * Sets the system wallpaper from a drawable named wallpaper inside another installed package and
 * reports the outcome to a theme-change callback. setWallpaer tells the callback that a change has
 * started, then runs doSetThread on a new thread. That thread opens the package's context, streams
 * the resource into WallpaperManager and calls changedSuccess or changedFail. The callback is kept
 * in a field, so a later call replaces the one an earlier thread will report to.
 */
package com.lenovo.themecenter.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.themecenter.ThemeChangeService;

import java.io.IOException;
import java.io.InputStream;

public class ChangeWallpaerService {

    private static final String TAG = "ChangeWallpaerService";
    private Context mContext = null;
    private ThemeChangeService.StateCallback mCallback = null;

    public ChangeWallpaerService(Context context) {
        mContext = context;
    }

    public void setWallpaer(final String packageName, ThemeChangeService.StateCallbackImpl callback) {
        mCallback = callback;
        if (callback != null) {
            callback.changing(mContext, packageName);
        }
        new Thread() {
            @Override
            public void run() {
                doSetThread(mContext, packageName);
            }
        }.start();
    }

    protected void doSetThread(Context context, String packageName) {
        // Stays false unless setStream returns normally, so a missing package, a missing resource
        // or an IO error all end in changedFail.
        boolean flag=false;
        Context remoteContext = null;
        try {
            WallpaperManager wpm = (WallpaperManager) context
                    .getSystemService(Context.WALLPAPER_SERVICE);
            remoteContext = getRemoteContext(context, packageName);
            if (remoteContext != null) {

                InputStream inputStream = null;
                try {
                    int id = remoteContext.getResources().getIdentifier(
                            "wallpaper", "drawable",
                            packageName);
                    // getIdentifier returns 0 when the package has no drawable named wallpaper.
                    if (id != 0) {
                        inputStream = remoteContext.getResources()
                                .openRawResource(id);
                        if (inputStream != null) {
                            wpm.setStream(inputStream);
                            flag = true;
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Failed to set wallpaper 1: " + e);
                } finally {
                    // close can throw IOException, which the outer catch only logs; by then flag
                    // already records whether setStream succeeded.
                    if (inputStream != null)
                        inputStream.close();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to set wallpaper 2: " + e);
        }

        if(flag) {
        	
            if (mCallback != null) {
                // Both callbacks run on the worker thread, not on the UI thread.
                mCallback.changedSuccess(context, packageName, "wallpaper");
            }
        }else {
            if (mCallback != null) {
                mCallback.changedFail(context, packageName);
            }
		}
    }

    private static Context getRemoteContext(Context context, String pn) {
        // A null context or package name yields null, which leads to changedFail.
        if (context == null || pn == null) {
            return null;
        }
        Context remoteContext = null;
        try {
            // No include-code flag is passed, so only the package's resources are loaded, not its
            // code.
            remoteContext = context.createPackageContext(pn,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to getRemoteContext: " + e);
            e.printStackTrace();
        }
        return remoteContext;
    }
}
