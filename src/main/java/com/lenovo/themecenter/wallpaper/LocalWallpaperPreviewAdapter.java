/*
 * Shows local wallpapers as vertically paged full-screen views, one page per LocalPic entry, each
 * holding a SlideImage inside a horizontal scroll view. instantiateItem turns the entry into a
 * WallPaperItem and looks up its bitmap in a static cache shared by every adapter instance. On a
 * cache miss, a BitmapWorkerTask decodes and resizes the image off the UI thread and then stores
 * it in that cache. Whichever way the bitmap arrives, a CHANGEBITMAPTOCENTER message with the page
 * position and a centering offset goes to the caller's handler. freeRes empties the shared cache
 * and drops the context.
 */
package com.lenovo.themecenter.wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.util.BitmapUtils;
import com.lenovo.themecenter.util.tools.SimpleCache;
import com.lenovo.themecenter.widget.PagerAdapter;
import com.lenovo.themecenter.widget.ScreenSizeMetricsItem;
import com.lenovo.themecenter.widget.SlideImage;
import com.lenovo.themecenter.widget.VerticalViewPager;
import com.lenovo.themecenter.widget.WallpapaerHorizontalScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocalWallpaperPreviewAdapter extends PagerAdapter {
	private static final String TAG = "LocalWallpaperPreviewAdapter";
	/**
	 * Value of Message.what for the centering request sent to mHandler; the handler supplied to
	 * the constructor has to recognise it.
	 */
	private static final int CHANGEBITMAPTOCENTER = 4;
	VerticalViewPager mViewPager;
	protected int mScreenHeight;
	protected int mScreenWidth;
	int mNavigationBarHei;
	private Context mContext;
	private ArrayList<LocalPic> mLocalPicList;
	/**
	 * Static, so every adapter instance shares one cache, and freeRes on any instance clears it
	 * for all of them.
	 */
	private static SimpleCache<String, Bitmap> mCache = null;
	private Handler mHandler;

	public LocalWallpaperPreviewAdapter(Context context,
			ArrayList<LocalPic> list, VerticalViewPager viewPager, Handler handler) {
		mContext = context;
		mLocalPicList = list;
		// The context must be an Activity, because it is cast for the screen height and for the
		// layout inflater.
		ScreenSizeMetricsItem item = WallpaperUtils.getScrrenSize(context);
		mViewPager = viewPager;
		mScreenHeight = item.getmScreenHeight();
		mScreenWidth = item.getmScreenWidth();
		// Difference between the Activity-based screen height and the height from getScrrenSize;
		// decoded bitmaps are resized to the sum of the two heights.
		mNavigationBarHei = WallpaperUtils.getScreentHeight((Activity) context)
				- mScreenHeight;
		mHandler = handler;
		initCache();
	}

	public void setLocalList(ArrayList list) {
		mLocalPicList = list;
	}

	@Override
	public int getCount() {
		Log.d(TAG, "getCount() = 1");
		return mLocalPicList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {

		((ViewGroup) collection).removeView((View) view);
	}

	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(View container, int position) {

		View view = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.local_wallpaper_preview_item, null);
		// Tags the page with its position so views can later be matched to pages.
		view.setTag(Integer.valueOf(position));
		SlideImage mSlideImage = (SlideImage) view
				.findViewById(R.id.local_translate_image);

		WallpapaerHorizontalScrollView scrollView = (WallpapaerHorizontalScrollView) view
				.findViewById(R.id.wallpaper_scrollview);
		getBitmapForCache(mSlideImage, position, scrollView);
		((ViewGroup) container).addView(view, 0);
		return view;

	}

	/**
	 * Cache keys are the package name concatenated with the resource id for "system" items and the
	 * file path otherwise, matching the keys doInBackground stores under.
	 */
	private void getBitmapForCache(SlideImage slideImage, int position, HorizontalScrollView scrollView) {
		WallPaperItem wallPaperItem = getCurrentWallpaperItem(position);
		if (wallPaperItem != null) {
			if (wallPaperItem.getType().equals("system")) {

				String key = wallPaperItem.getPkg() + wallPaperItem.getResId();
				Bitmap bitmap = getBitmapFromMemCache(key);
				if (bitmap != null && !bitmap.isRecycled()) {

					slideImage.initWallpaperPicture(bitmap);
					// arg2 becomes half the excess width. For a 1440-pixel bitmap on a 1080-pixel
					// screen, flag = -(360)/2 = -180, so arg2 = 180.
					int flag = -(bitmap.getWidth() - mScreenWidth) / 2;
					Message msg = mHandler.obtainMessage();
					msg.what = CHANGEBITMAPTOCENTER;
					msg.arg1 = position;
					msg.arg2 = -flag;
					mHandler.sendMessage(msg);

				} else {
					loadBitmap(slideImage, position, wallPaperItem, scrollView);

				}
			} else {
				String key = wallPaperItem.getPath();
				Bitmap bitmap = getBitmapFromMemCache(key);
				if (bitmap != null && !bitmap.isRecycled()) {
					slideImage.initWallpaperPicture(bitmap);
					int flag = -(bitmap.getWidth() - mScreenWidth) / 2;
					Message msg = mHandler.obtainMessage();
					msg.what = CHANGEBITMAPTOCENTER;
					msg.arg1 = position;
					msg.arg2 = -flag;
					mHandler.sendMessage(msg);
				} else {
					loadBitmap(slideImage, position, wallPaperItem, scrollView);
				}
			}

		}
	}

	@SuppressLint("NewApi")
	private void loadBitmap(SlideImage slideImage, int position,
			WallPaperItem wallPaperItem, HorizontalScrollView scrollView) {
		// Only starts a new task when no conflicting task is already attached to this SlideImage.
		if (cancelPotentialWork(wallPaperItem.getPkg(), slideImage)) {
			BitmapWorkerTask task = new BitmapWorkerTask(slideImage, position,
					wallPaperItem, scrollView);
			AsyncDrawable asyncDrawable = new AsyncDrawable(
					mContext.getResources(), null, task);
			// The placeholder background carries a weak link to the task, so cancelPotentialWork
			// can find the task later through getBitmapWorkerTask.
			slideImage.setBackground(asyncDrawable);
			task.execute(Integer.valueOf(0));
			Log.i(TAG, "task.execute(0);");
		}
	}

	/**
	 * Returns false only when the view already has a task whose picturePath differs from data. If
	 * that task's path equals data, the task is cancelled and the method returns true. It also
	 * returns true when there is no task or data is null.
	 */
	public boolean cancelPotentialWork(String data, SlideImage slideImage) {
		BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(slideImage);
		if (bitmapWorkerTask != null) {
			if (data != null) {
				String bitmapUrl = bitmapWorkerTask.picturePath;
				if (bitmapUrl.equals(data)) {
					bitmapWorkerTask.cancel(true);
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Placeholder drawable with no bitmap that ties a view's background to the task loading its
	 * image. The weak reference does not keep a finished task alive.
	 */
	private class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Yields null when the view's background is not an AsyncDrawable, or when the task has already
	 * been collected.
	 */
	private BitmapWorkerTask getBitmapWorkerTask(SlideImage slideImage) {
		if (slideImage != null) {
			Drawable drawable = slideImage.getBackground();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	private class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		/**
		 * Weak, so a page destroyed while decoding can be garbage-collected; onPostExecute then
		 * skips it.
		 */
		WeakReference<SlideImage> slideImageReference;
		public String picturePath;
		private int position;
		private WallPaperItem wallPaperItem;
		HorizontalScrollView scrollView;

		public BitmapWorkerTask(SlideImage slideImage, int position,
				WallPaperItem wallPaperItem, HorizontalScrollView scrollView) {

			slideImageReference = new WeakReference<SlideImage>(slideImage);
			this.position = position;
			this.wallPaperItem = wallPaperItem;
			this.scrollView = scrollView;

		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap bitmap;
			if (wallPaperItem.getType().equals("system")) {
				Log.i(TAG, "mWallPaperItem.getPkg() = "
						+ wallPaperItem.getPkg()
						+ " , mWallPaperItem.getResId() = "
						+ wallPaperItem.getResId());
				bitmap = getSystemWallpapers(wallPaperItem.getPkg(),
						wallPaperItem.getResId());

				Log.i(TAG, "system wallpaper is : " + bitmap);
				bitmap = WallpaperUtils.changeSize(bitmap, mScreenHeight
						+ mNavigationBarHei, mScreenWidth);
				String key = wallPaperItem.getPkg() + wallPaperItem.getResId();
				addBitmapToMemoryCache(key, bitmap);
			} else {
				Log.i(TAG, "mWallPaperItem.getPath() = "
						+ wallPaperItem.getPath());
				bitmap = BitmapUtils.decodeBitmapFromResource_ARGB8888(
						wallPaperItem.getPath(), 1);
				bitmap = WallpaperUtils.changeSize(bitmap, mScreenHeight
						+ mNavigationBarHei, mScreenWidth);
				addBitmapToMemoryCache(wallPaperItem.getPath(), bitmap);
			}
			Log.i(TAG, "doInBackground");
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Applies the bitmap only if the view is still alive and the bitmap is usable. The
			// screen size is set before initWallpaperPicture, and then the same centering message
			// as a cache hit is sent.
			if (slideImageReference != null && bitmap != null
					&& !bitmap.isRecycled()) {
				SlideImage slideImage = slideImageReference.get();

				if (slideImage != null) {
					Log.d(TAG, "bitmap" + position + ".getHeight = "
							+ bitmap.getHeight());
					Log.d(TAG, "bitmap" + position + ".getWidth ="
							+ bitmap.getWidth());
					slideImage
							.setScreenWidthAndHeight(mScreenWidth, mScreenHeight);
					slideImage.initWallpaperPicture(bitmap);
					int flag = -(bitmap.getWidth() - mScreenWidth) / 2;
					Message msg = mHandler.obtainMessage();
					msg.what = CHANGEBITMAPTOCENTER;
					msg.arg1 = position;
					msg.arg2 = -flag;
					mHandler.sendMessage(msg);
					Log.i(TAG, "position is : " + position);

				}
			}

		}
	}

	/**
	 * Throws if position is outside the list and returns null for a null entry. The WallPaperItem
	 * gets an empty second argument and the category "wallpaper".
	 */
	private WallPaperItem getCurrentWallpaperItem(int position) {
		LocalPic item = mLocalPicList.get(position);
		if (item == null) {
			return null;
		}
		WallPaperItem wallpaperItem = new WallPaperItem(item.getType(), "",
				item.getCompleteText(), item.getPackageName(), item.getId(),
				"wallpaper");
		wallpaperItem.setmPointPosition(position);
		return wallpaperItem;

	}

	/**
	 * Keeps the first bitmap stored under a key; a later bitmap for the same key is ignored.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			Log.i(TAG, "addbitmap to cache key is: " + key);
			mCache.put(key, bitmap);
		}
	}

	public void initCache() {
		// Created only once, by the first adapter, and shared from then on.
		if (mCache == null) {
			mCache = new SimpleCache<String, Bitmap>(5, 30, 0.7f, false);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mCache.get(key);
	}

	/**
	 * Decodes the resource from another installed package's resources. It returns null if the
	 * context was released by freeRes or the package is not found.
	 */
	private Bitmap getSystemWallpapers(String packagename, int resId) {
		Bitmap systemBitmap;
		if (mContext == null) {
			Log.i(TAG, "getsystemwallpapers mcontext is null");
			return null;
		} else {
			PackageManager packageManager = mContext.getPackageManager();
			try {
				systemBitmap = ((BitmapDrawable) BitmapUtils.decodeSampledBitmapFromResourceARGB_8888(
						packageManager.getResourcesForApplication(packagename),
						resId, 1)).getBitmap();
				Log.i(TAG, "decode bitmap is : " + systemBitmap);
				return systemBitmap;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();

				Log.i(TAG, "exception when getsystemwallpaper");

			}
		}
		return null;
	}

	/**
	 * Clearing the static cache also affects other instances; after this, getSystemWallpapers
	 * returns null.
	 */
	public void freeRes() {
		Log.d(TAG, "freeRes()");
		if (mCache != null) {
			mCache.clear();
		}
		if (mContext != null) {
			mContext = null;
		}
	}
}
