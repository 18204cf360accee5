package com.lenovo.themecenter.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.util.BitmapUtils;
import com.lenovo.themecenter.util.SystemBarTintManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ThemePreviewLocalAdapter extends BaseAdapter {
    private static final String TAG = "ThemePreviewLocalAdapter";
    private String font_intvalue = "1";

    private String mCurPkgName = null;
    private ArrayList<String> nameList = null;
    private Context mContext = null;
    private ThemeResInfo mThemeResInfo = null;
    private ArrayList<String> mResIdList = null;
    private LayoutInflater mInflater = null;
    private boolean mIsLarge = false;
    private boolean showfont = false;
    private HashMap<String, ThemeResInfo> infoMap = null;

    private int mWidth;
    private int mHeight;
    private String[] dot_names = null;

    /**
     * A single cache is shared by every adapter instance, so keys from different adapters live
     * side by side.
     */
    private static LruCache<String, Bitmap> mCache = null;
    private String path = null;

    /**
     * Holds the hash code of the context of the most recent non-large adapter. freeRes evicts the
     * shared cache only for that caller.
     */
    private static int sHashCode = 0;

    /**
     * LruCache counts each entry as 1 unless sizeOf is overridden, so this limit is an entry
     * count, not a byte count.
     */
    private static int mBitmapSize = 1024 * 1024;// 1M

    public ThemePreviewLocalAdapter(Context context, String pkgName,
            ThemeResInfo ThemeResInfo, boolean large, boolean showfont, boolean isDeleteCache) {
        mContext = context;
        // Only non-large adapters take ownership of the shared cache.
        if (!large) {
            sHashCode = mContext.hashCode();
        }
        mCurPkgName = pkgName;
        mThemeResInfo = ThemeResInfo;
        mResIdList = new ArrayList<String>();
        mInflater = LayoutInflater.from(context);
        mIsLarge = large;
        this.showfont = showfont;
        initCache(isDeleteCache);
        initData();
    }

    public ThemePreviewLocalAdapter(Context context, String pkgName, boolean large, boolean showfont, boolean isDeleteCache) {
        mContext = context;
        if (!large) {
            sHashCode = mContext.hashCode();
        }
        mCurPkgName = pkgName;
        mThemeResInfo = ThemeResInfo.createThemeResInfo(null, pkgName);
        mResIdList = new ArrayList<String>();
        mInflater = LayoutInflater.from(context);
        mIsLarge = large;
        this.showfont = showfont;
        initCache(isDeleteCache);
        initData();
    }

    public ThemePreviewLocalAdapter(Context context,
            ArrayList<String> appNameList, boolean large, boolean showfont, String[] dot_names, boolean isDeleteCache) {
        mContext = context;
        if (!large) {
            sHashCode = mContext.hashCode();
        }
        this.nameList = appNameList;
        this.dot_names=dot_names;
        mResIdList = new ArrayList<String>();
        mInflater = LayoutInflater.from(context);
        mIsLarge = large;
        this.showfont = showfont;
        initCache(isDeleteCache);
        initDataCustom();
    }

    private void initCache(boolean isDeleteCache) {
        // check for cache
        if (mCache == null) {
            Log.d(TAG, "mCache is null");
            mCache = new LruCache<String, Bitmap>(mBitmapSize) {
                @Override
                protected void entryRemoved(boolean evicted, String key,
                        Bitmap oldValue, Bitmap newValue) {
                    Log.d(TAG, "entryRemoved");
                    try {
                        // Every removed or replaced bitmap is recycled. Bitmaps read from the
                        // cache must therefore be checked with isRecycled before display, as
                        // getView does.
                        releaseBitmap(oldValue);
                    } catch (Exception e) {
                        Log.d(TAG, "msg :: " + e.getMessage());
                    }

                }
            };
        } else {
            // Without this flag, bitmaps cached by earlier adapters stay and are reused when the
            // key matches.
            if (isDeleteCache) {
                Log.d(TAG, "mCache is NOT null");
                mCache.evictAll();
            }
        }
    }

    /**
     * Custom initialization method.
     */
    private void initDataCustom() {
        infoMap = new HashMap<String, ThemeResInfo>();
        mResIdList.clear();

        // Running counter appended to each id so that equal ids of
        // different entries get distinct keys in infoMap
        int id = 0;

        // The counter advances once per entry added to mResIdList, so it always equals that
        // entry's index. loadBitmap relies on this when it looks up resId + position. Example:
        // names A (no package) and B (previews p, q) give the list ["1", p, q] and the keys "10",
        // "p1", "q2".
        for (int i = 0; i < nameList.size(); i++) {
            mThemeResInfo = ThemeResInfo.createThemeResInfo(null, nameList.get(i));
            boolean isPackageExit = false;
            if (mThemeResInfo != null) {
                isPackageExit = true;
            }
            // An entry with no package gets the placeholder id and a null info, which still takes
            // one list slot and one counter value.
            if (!isPackageExit) {
                mResIdList.add(font_intvalue);
                infoMap.put(font_intvalue + String.valueOf(id), null);
                id++;
                path = nameList.get(i);
            } else {
                mThemeResInfo = ThemeResInfo.createThemeResInfo(null, nameList.get(i));
                try {
                    ArrayList<String> resIdList = mThemeResInfo
                            .getPreviewDrawablePaths(mContext);
                    if (resIdList != null && resIdList.size() > 0) {
                        int size = resIdList.size();
                        for (int k = 0; k < size; k++) {
                            String resId = resIdList.get(k);
                            mResIdList.add(resId);
                            infoMap.put(resId + String.valueOf(id), mThemeResInfo);
                            id++;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(AppData.getInstance(),
                            R.string.preview_data_incomplete,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Initialization.
     */
    private void initData() {
        // Any failure, including a null mThemeResInfo, shows the toast and leaves mResIdList
        // empty.
        try {
            ArrayList<String> resIdList = mThemeResInfo
                    .getPreviewDrawablePaths(mContext);

            // A null or empty result leaves the current list unchanged.
            if (resIdList != null && resIdList.size() > 0) {
                mResIdList.clear();

                int size = resIdList.size();
                for (int i = 0; i < size; i++) {
                    String resId = resIdList.get(i);
                    mResIdList.add(resId);
                }
            }
        } catch (Exception e) {
            Toast.makeText(AppData.getInstance(),
                    R.string.preview_data_incomplete, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Use a BitmapWorkerTask to load the bitmap
     * @param resId the id of the resouce.
     * @param imageView The imageView who want to display the bitmap.
     * @param position the position of the imageView in the gridview.
     */
    private void loadBitmap(String resId, ImageView imageView, int position) {
        // A new task starts only when the view is not already loading this same resId.
        if (cancelPotentialWork(resId, imageView)) {
            //load application preview
            if (nameList != null) {
                mThemeResInfo = infoMap.get(resId + String.valueOf(position));
            }
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView,
                    mThemeResInfo, position);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
            // Putting the AsyncDrawable in the view lets later binds of the same view find and
            // cancel this task.
            imageView.setImageDrawable(asyncDrawable);
            task.execute(resId);
        }
    }

    /**
     * Check if any task is loading the bitmap for the imageview.
     * @param data the data that used loading bitmap used usually.
     * @param imageView the imageView who want to display the bitmap.
     * @return true if no task is loading the bitmap for the imageView, false if there has
     * been an task loading the bitmap for the imageView.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.data;
            // If bitmapData is not yet set or it differs from the new data
            if (!bitmapData.equals(data)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     *
     * @param imageView The ImageView who want to display the bitmap.
     * @return return null if there is no task is loading the bitmap foe the imageView.
     * return the task if there is a task is loading the bitmap for the imageView.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Async drawable for AsyncTask
     *
     */
    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * A weak reference, so the placeholder drawable does not keep a finished task alive.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(BitmapWorkerTask bitmapWorkerTask) {
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
                    bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * The async task which can get preview bitmaps from sdcard.
     *
     */
    private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String data = "";// The bitmap description

        /**
         * A weak reference, so a running task does not keep a detached view alive.
         */
        private final WeakReference<ImageView> imageViewReference;

        private ThemeResInfo ThemeResInfo;// The theme infomation.

        private int position;// The position of the imageView who want to display the bitmap

        private int width;

        private int height;

        public BitmapWorkerTask(ImageView imageView,
                ThemeResInfo ThemeResInfo, int position) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.ThemeResInfo = ThemeResInfo;
            this.position = position;
            this.width = imageView.getLayoutParams().width;
            this.height = imageView.getLayoutParams().height;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            data = params[0];
            Bitmap bitmap = BitmapUtils.getImageThumbnail(data, width, height);

            // The key is resId followed by position, matching getView. Example: "a.png" at
            // position 3 becomes "a.png3", so the same image at two positions is cached twice.
            addBitmapToMemoryCache(data + position, bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Recycled bitmaps are skipped, since eviction may recycle the bitmap between load and
            // display.
            if (imageViewReference != null && bitmap != null
                    && !bitmap.isRecycled()) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null && getBitmapWorkerTask(imageView) == this) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mResIdList != null && mResIdList.size() > 0 ? mResIdList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Release the bitmap that has been dereferenced from the cache.
     * @param bitmap The bitmap which need to be recycled.
     */
    private void releaseBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_preview_local,
                    null);
            holder = new Holder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageView1);

            // mContext must be an Activity for this cast.
            SystemBarTintManager tintManager = new SystemBarTintManager((Activity)mContext);
            Boolean hasNavigtionBar = tintManager.getConfig().hasNavigtionBar();
            int NavigationBarHeight = tintManager.getConfig().getNavigationBarHeight();

            // With a navigation bar, the item height shrinks by the bar height and the width is
            // scaled to keep the aspect ratio. Example: height 1000, width 600, bar 120 gives
            // height 880 and width 880 * 600 / 1000 = 528.
            if(hasNavigtionBar){
                int originHight = (int)mContext.getResources().getDimension(R.dimen.preview_local_listview_item_height);
                int originwidth = (int)mContext.getResources().getDimension(R.dimen.preview_local_listview_item_width);
                ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
                lp.height = originHight - NavigationBarHeight;
                // Multiplying before dividing keeps precision in integer math.
                lp.width = lp.height * originwidth / originHight;
                holder.imageView.setLayoutParams(lp);
            }

            holder.foreGroundView = convertView
                    .findViewById(R.id.list_item_foreground);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        String resId = mResIdList.get(index);
        Bitmap bitmap = getBitmapFromMemCache(resId + index);
        if (bitmap != null && !bitmap.isRecycled()) {
            holder.imageView.setImageBitmap(bitmap);
        } else {
            loadBitmap(resId, holder.imageView, index);
        }

        // The listener is set on every bind, so a recycled view opens its current index.
        holder.foreGroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Jump to application preview
                if (nameList != null) {
                    // A non-null nameList marks the per-application list mode.
                    ThemePreviewFullScreenActivity.makeNewIntent(mContext, nameList, index, showfont, dot_names);
                }
                else {
                    ThemePreviewFullScreenActivity.makeNewIntent(mContext,
                            mCurPkgName, mThemeResInfo, index, showfont);
                }
            }
        });
        return convertView;
    }

    /**
     * Get a cached bitmap from CACHE.
     * @param key the bitmap description
     * @return the bitmap cached.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return mCache.get(key);
    }

    /**
     * Add a bitmap to CACHE.
     * @param key the description of the bitmap
     * @param bitmap the bitmap need to be cached
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // A key that is already present is never overwritten, because replacing it would recycle
        // the old bitmap through entryRemoved.
        if (getBitmapFromMemCache(key) == null) {
            if (bitmap != null) {
                mCache.put(key, bitmap);
            }
        }
    }

    // holder reference
    private class Holder {
        private ImageView imageView;

        private View foreGroundView;
    }

    /**
     * Free the resource, evict all the bitmaps in the cache, clear the resource
     * string list.
     */
    public void freeRes(int hashCode) {
        if (hashCode == sHashCode) {
            mCache.evictAll();
        }
        mResIdList.clear();
    }

}
