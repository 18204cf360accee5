/*
 * Holds lazily built singletons, all made from AppData's context: a Volley RequestQueue, an
 * ImageMemoryCache and a default ImageLoader. Each getter is synchronized on the class, so
 * concurrent first calls build only one of each. Requests are added with an optional tag and
 * cancelled by that tag. Images load through either the shared loader or a ConfigImageLoader
 * picked per decode config and cache flag. Every loader stores its bitmaps in the same
 * ImageMemoryCache through its own BitmapCache, and the listener factories turn loader callbacks
 * into ImageView updates.
 */
package com.lenovo.themecenter.ui.volley;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.util.tools.ImageMemoryCache;

import java.util.HashMap;

/**
 * The app's one request queue and image loader, made on first use from the AppData context.
 * Images go through ImageMemoryCache.
 */
public class RequestManager {

    private static RequestQueue mRequestQueue;
    private static ImageMemoryCache mImageMemoryCache;
    private static ImageLoader mImageLoader;
    /** Loaders that decode with a given Bitmap.Config, keyed by config and cache flag. */
    private static HashMap<String, ImageLoader> mConfigImageLoaders = new HashMap<String, ImageLoader>();

    private RequestManager() {
    }

    private static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(AppData.getInstance());
        }
        return mRequestQueue;
    }

    private static synchronized ImageMemoryCache getImageMemoryCache() {
        if (mImageMemoryCache == null) {
            mImageMemoryCache = new ImageMemoryCache(AppData.getInstance());
        }
        return mImageMemoryCache;
    }

    private static synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Every BitmapCache reads the one ImageMemoryCache, so a bitmap cached through one
            // loader is found by all of them.
            mImageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
        }
        return mImageLoader;
    }

    public static void addRequest(Request<?> request, Object tag) {
        // A null tag leaves the request's own tag as it was, so cancelling by this call's tag will
        // not reach it.
        if (tag != null) {
            request.setTag(tag);
        }
        getRequestQueue().add(request);
    }

    public static void cancelAll(Object tag) {
        // Volley throws IllegalArgumentException when the tag is null.
        getRequestQueue().cancelAll(tag);
    }

    /**
     * Drops the cached replies and the cached images.
     */
    public static void clearCache() {
        // Builds the queue and the memory cache first if they were never used, then clears both.
        getRequestQueue().getCache().clear();
        getImageMemoryCache().clearCache();
    }

    public static ImageLoader.ImageContainer loadImage(String requestUrl,
            ImageLoader.ImageListener imageListener) {
        // Must be called on the main thread. If the bitmap is not cached, the listener is first
        // called at once with a null bitmap and isImmediate true, and the loaded bitmap follows
        // later.
        return getImageLoader().get(requestUrl, imageListener);
    }

    /**
     * Loads an image scaled down to maxWidth x maxHeight and decoded with the given config;
     * shouldCache tells whether the reply may be kept in the request queue's cache.
     */
    public static ImageLoader.ImageContainer loadImage(String requestUrl,
            ImageLoader.ImageListener imageListener, int maxWidth, int maxHeight,
            Bitmap.Config decodeConfig, boolean shouldCache) {
        // For example, RGB_565 with true gives "RGB_565#true" and a null config gives "null#true",
        // so each pair gets one loader that all later calls reuse.
        String key = decodeConfig + "#" + shouldCache;
        ImageLoader loader;
        // This is the same monitor the synchronized getters use, so calling getRequestQueue inside
        // it re-enters the lock without deadlock.
        synchronized (RequestManager.class) {
            loader = mConfigImageLoaders.get(key);
            if (loader == null) {
                loader = new ConfigImageLoader(getRequestQueue(), new BitmapCache(),
                        decodeConfig, shouldCache);
                mConfigImageLoaders.put(key, loader);
            }
        }
        // Runs outside the lock, and the two sizes go into both the loader's cache key and the
        // ImageRequest's down-scaling.
        return loader.get(requestUrl, imageListener, maxWidth, maxHeight);
    }

    /**
     * Shows defaultImage while loading and errorImage on failure.
     */
    public static ImageLoader.ImageListener getImageListener(final ImageView view,
            final Drawable defaultImage, final Drawable errorImage) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null errorImage leaves the view as it was when the load fails.
                if (errorImage != null) {
                    view.setImageDrawable(errorImage);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // For an uncached image the immediate first call has a null bitmap, so
                // defaultImage shows as the placeholder until the real bitmap arrives.
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImage != null) {
                    view.setImageDrawable(defaultImage);
                }
            }
        };
    }

    /**
     * Shows defaultBitmap while loading and errorBitmap on failure.
     */
    public static ImageLoader.ImageListener getImageListenerWithDefaultBitmap(
            final ImageView view, final Bitmap defaultBitmap, final Bitmap errorBitmap) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorBitmap != null) {
                    view.setImageBitmap(errorBitmap);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Same pattern with bitmaps: the null first call puts defaultBitmap on the view.
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultBitmap != null) {
                    view.setImageBitmap(defaultBitmap);
                }
            }
        };
    }

    /**
     * For views that round their own corners (RoundedImageView, RoundImageView): the bitmap is
     * handed over as a bitmap so the view can shape it, never as a drawable.
     */
    public static ImageLoader.ImageListener getImageListenerForRoundedImageWithDefaultBitmap(
            final ImageView view, final Bitmap defaultBitmap, final Bitmap errorBitmap) {
        return getImageListenerWithDefaultBitmap(view, defaultBitmap, errorBitmap);
    }

    /**
     * Volley's image cache over ImageMemoryCache.
     */
    private static class BitmapCache implements ImageLoader.ImageCache {
        @Override
        public Bitmap getBitmap(String url) {
            // Keys are Volley's cache keys, which include the size and scale type, so one url
            // loaded at two sizes makes two entries.
            return getImageMemoryCache().getBitmapFromCache(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            getImageMemoryCache().addBitmapToCache(url, bitmap);
        }
    }

    /**
     * An ImageLoader whose requests decode with its own config.
     */
    private static class ConfigImageLoader extends ImageLoader {
        private final Bitmap.Config mDecodeConfig;
        private final boolean mShouldCache;

        ConfigImageLoader(RequestQueue queue, ImageCache cache, Bitmap.Config decodeConfig,
                boolean shouldCache) {
            super(queue, cache);
            mDecodeConfig = decodeConfig;
            mShouldCache = shouldCache;
        }

        @Override
        protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                ImageView.ScaleType scaleType, final String cacheKey) {
            // Builds the same request as the base ImageLoader but decodes with mDecodeConfig
            // instead of RGB_565. Both callbacks report back to the loader under cacheKey, which
            // then serves every listener waiting on that key.
            Request<Bitmap> request = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    onGetImageSuccess(cacheKey, response);
                }
            }, maxWidth, maxHeight, scaleType, mDecodeConfig, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onGetImageError(cacheKey, error);
                }
            });
            // With false, Volley neither reads nor writes its reply cache for this image, though
            // the loader still puts the bitmap into ImageMemoryCache.
            request.setShouldCache(mShouldCache);
            return request;
        }
    }
}
