/*
 * getInstance keeps one loader per category for the life of the process, holding the first Context
 * it was given. addTask records the key the view wants, then shows a cached bitmap, queues the
 * view while locked, or submits a load to a shared two-thread pool. The worker fetches the
 * thumbnail through Utils, caches it and posts back to the main thread. There the bitmap is shown
 * only if the view's recorded key still matches. Views are held weakly, so ImageViews that are no
 * longer used can be collected.
 */
package com.lenovo.themecenter.util.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lenovo.themecenter.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the thumbnails of local resources into list items, one loader per category. A task key is
 * "<resource id>_<category>"; the thumbnail is read off the main thread and shown only if the
 * view still waits for that key (list views recycle their item views). Thumbnails are kept in the
 * app's ImageMemoryCache. While locked (during a scroll) new tasks wait, and unlock starts the
 * latest task of each waiting view. addTask, lock and unlock run on the main thread.
 */
public class ImageLoader {
    private static final Map<String, ImageLoader> sLoaders = new HashMap<String, ImageLoader>();
    /**
     * Shared by all categories, so at most two thumbnails are read at once across every loader.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

    private final Context mContext;
    private final String mCategory;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The key each view shows or waits for: the last one given to addTask. */
    private final Map<ImageView, String> mViewKeys = new WeakHashMap<ImageView, String>();
    /** Views whose task came while locked. */
    private final Map<ImageView, String> mWaiting = new WeakHashMap<ImageView, String>();
    /**
     * Only addTask, lock and unlock touch this flag, all on the main thread, so it needs no lock.
     */
    private boolean mLocked;

    private ImageLoader(Context context, String category) {
        mContext = context;
        mCategory = category;
    }

    public static synchronized ImageLoader getInstance(Context context, String category) {
        ImageLoader loader = sLoaders.get(category);
        if (loader == null) {
            loader = new ImageLoader(context, category);
            sLoaders.put(category, loader);
        }
        return loader;
    }

    /**
     * Shows the cached thumbnail for key at once, else shows defaultBitmap and loads the
     * thumbnail.
     */
    public void addTask(String key, ImageView imageView, Bitmap defaultBitmap) {
        // Recorded first, so a load still running for this view's old key is dropped when it
        // finishes.
        mViewKeys.put(imageView, key);
        // Drops an older waiting key, so unlock starts only the latest task for this view.
        mWaiting.remove(imageView);
        Bitmap bitmap = ImageMemoryCache.getInstance().getBitmapFromCache(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageBitmap(defaultBitmap);
        if (mLocked) {
            mWaiting.put(imageView, key);
        } else {
            load(key, imageView);
        }
    }

    public void lock() {
        mLocked = true;
    }

    public void unlock() {
        mLocked = false;
        // Loads start in map order, and each one still checks the view's key when its result
        // arrives.
        for (Map.Entry<ImageView, String> entry : mWaiting.entrySet()) {
            load(entry.getValue(), entry.getKey());
        }
        mWaiting.clear();
    }

    public static void clearCache() {
        ImageMemoryCache.getInstance().clearCache();
    }

    private void load(final String key, final ImageView imageView) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ImageMemoryCache cache = ImageMemoryCache.getInstance();
                Bitmap cached = cache.getBitmapFromCache(key);
                if (cached == null) {
                    // resourceIdOf needs the key to end in "_" plus this loader's category.
                    cached = Utils.getThemeResThumbnail(mContext, mCategory, resourceIdOf(key));
                    cache.addBitmapToCache(key, cached);
                }
                final Bitmap bitmap = cached;
                // Nothing is posted when there is no thumbnail, so the view keeps defaultBitmap.
                if (bitmap == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mViewKeys is read here and written in addTask, both on the main thread,
                        // so this comparison sees the latest key.
                        if (key.equals(mViewKeys.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Cuts "_<category>" off the key: "12_lockscreen_wallpaper" gives "12" for the category
     * lockscreen_wallpaper.
     */
    private String resourceIdOf(String key) {
        // Example: the key is 23 characters, minus 20 for the category and 1 for the underscore,
        // which leaves 2. A key shorter than the category plus one throws
        // StringIndexOutOfBoundsException.
        return key.substring(0, key.length() - mCategory.length() - 1);
    }
}
