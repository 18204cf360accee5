/*
 * Lazily created single holder for one bitmap passed between callers; saveBitmap only swaps the
 * reference, while release recycles the held bitmap and clears it.
 */
package com.lenovo.themecenter.wallpaper;

import android.graphics.Bitmap;

public class PhotosWallpaperInstance {
    
    private static PhotosWallpaperInstance mPhotosWallpaperInstance = null;
    private Bitmap mBitmap = null;
    
    private PhotosWallpaperInstance() {
        
    }
    
    public static PhotosWallpaperInstance getInstance() {
        if(mPhotosWallpaperInstance == null) {
            mPhotosWallpaperInstance = new PhotosWallpaperInstance();
        }
        return mPhotosWallpaperInstance;
    }
    
    public void saveBitmap(Bitmap bm) {
        mBitmap = bm;
    }
    
    public Bitmap getBitmap() {
        return mBitmap;
    }
    
    /**
     * Does nothing for a null or already recycled bitmap; in the recycled case the reference is
     * kept.
     */
    public void release() {
        if(mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

}
