/*
 * Keeps decoded bitmaps in memory in two tiers keyed by URL: an LruCache sized from the app heap,
 * and a smaller access-ordered map of soft references that receives whatever the LRU tier drops.
 * getBitmapFromCache tries the LRU tier first, then moves a still-live soft entry back into it.
 * addBitmapToCache writes only the LRU tier, and clearCache empties both. Both tiers are static,
 * so every instance shares them, and each cache object is locked before it is touched.
 */
package com.lenovo.themecenter.util.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.lenovo.themecenter.util.Utils;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 说明 ：内存管理类
 */

public class ImageMemoryCache {

    private volatile static ImageMemoryCache instance = null ;

    private static final String TAG = "ImageMemoryCache" ;
    private static LruCache<String, Bitmap> mLruCache;
    private static LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;
    private static int SOFT_CACHE_SIZE = 10;

    @SuppressWarnings("unchecked")
    public ImageMemoryCache(Context context) {
        int memClass = Utils.getAppHeapMax(context);
        Log.d(TAG , "ImageMemoryCache memClassSize=" + memClass) ;
        // The LRU budget is in bytes, to match sizeOf; for example, memClass 96 gives
        // 1024*1024*96/6 = 16777216 (16 MiB), and the soft tier then holds 96/12 = 8 entries.
        int cacheSize = 1024 * 1024 * memClass / 6;
        // Below 12 this is 0, so removeEldestEntry drops each soft entry as soon as it is added.
        SOFT_CACHE_SIZE = memClass / 12 ;
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                if (value != null) {
                    // An entry's weight is its pixel data footprint, row bytes times height, so
                    // the LRU limit counts bytes rather than items.
                    return value.getRowBytes() * value.getHeight();
                } else {
                    return 0;
                }
            }

            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        Bitmap oldValue, Bitmap newValue) {
                if (oldValue != null) {
                    // LruCache calls this on eviction and also on explicit remove or replacing
                    // put, so each such bitmap is kept softly instead of being lost at once.
                    synchronized (mSoftCache) {
                        mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
                    }
                }
            }
        };

        mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
                SOFT_CACHE_SIZE, 0.75f, true) {
            private static final long serialVersionUID = 6040103833179403725L;

            @Override
            protected boolean removeEldestEntry(
                    Map.Entry<String, SoftReference<Bitmap>> eldest) {
                if (size() > SOFT_CACHE_SIZE) {
                    return true;
                }
                return false;
            }
        };
    }


    public static ImageMemoryCache getInstance() {
        // Created on first use with the application context; the constructor rebuilds the shared
        // static caches.
        if (instance == null) {
            instance = new ImageMemoryCache(Utils.getApplicationContext()) ;
        }

        return instance ;
    }

    public Bitmap getBitmapFromCache(String url) {
        Bitmap bitmap = null;

        synchronized (mLruCache) {
            bitmap = mLruCache.get(url);
            if (bitmap != null) {
                // Removing and re-putting marks the entry most recent; the remove also fires
                // entryRemoved, which copies the bitmap into the soft tier.
                mLruCache.remove(url);
                mLruCache.put(url, bitmap);
                return bitmap;
            }
        }

        // Both locks are held, LRU first and soft second, because put below can evict and re-enter
        // the soft tier through entryRemoved, which takes the soft lock in the same order.
        synchronized (mLruCache) {
        synchronized (mSoftCache) {
            SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
            if (bitmapReference != null) {
                bitmap = bitmapReference.get();
                if (bitmap != null) {
                    mLruCache.put(url, bitmap);
                    mSoftCache.remove(url);
                    return bitmap;
                } else {
                    // A cleared reference means the bitmap was reclaimed, so the stale key is
                    // dropped.
                    mSoftCache.remove(url);
                }
            }
        }
        }

        return null;
    }


    public void addBitmapToCache(String url, Bitmap bitmap) {

        // Null bitmaps are ignored, so a miss never stores a null entry.
        if (bitmap != null) {
            synchronized (mLruCache) {
                mLruCache.put(url, bitmap);
            }
        }
    }

    public void clearCache() {
        if (mLruCache != null) {
            synchronized (mLruCache) {
                mLruCache.evictAll();
            }
        }
        // The soft tier is cleared after evictAll because evictAll feeds every evicted bitmap into
        // it through entryRemoved.
        if (mSoftCache != null) {
            synchronized (mSoftCache) {
                mSoftCache.clear();
            }
        }
    }
}
