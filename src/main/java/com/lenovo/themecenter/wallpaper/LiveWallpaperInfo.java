package com.lenovo.themecenter.wallpaper;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.service.wallpaper.WallpaperService;

/**
 * Holds a live wallpaper's WallpaperInfo together with the intent
 * that targets its wallpaper service.
 */
public class LiveWallpaperInfo {
    public Intent intent;

    public WallpaperInfo info;

    public BitmapDrawable thumbnail;

    public String label;

    public LiveWallpaperInfo(WallpaperInfo info) {
        // SERVICE_INTERFACE is the action that live wallpaper services declare. setClassName then
        // pins the intent to this wallpaper's own component.
        this.intent = new Intent(WallpaperService.SERVICE_INTERFACE);
        this.info = info;
        this.intent.setClassName(info.getPackageName(), info.getServiceName());
    }
}
