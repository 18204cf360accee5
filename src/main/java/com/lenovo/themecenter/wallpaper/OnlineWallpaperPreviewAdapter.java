/*
 * Backs a vertically paged preview of online wallpapers: each page inflates a SlideImage and fills
 * it from one of three sources, a memory cache keyed by local file path, a background decode of an
 * already saved file, or a network load through RequestManager that may also save the result to
 * disk. Every source ends the same way: it shows the bitmap, marks the page in mSaveMap so its
 * touch listener stops consuming events, and posts CHANGEBITMAPTOCENTER to the caller's handler
 * with the position and the horizontal offset. The bitmap cache is static and so shared by every
 * adapter; freeRes clears it together with the per-page maps.
 */
package com.lenovo.themecenter.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.frameworks.interfaces.Iwallpaperdisappear;
import com.lenovo.themecenter.model.fileoperator.LocalUtils;
import com.lenovo.themecenter.model.fileoperator.MediaStoreHelper;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.BitmapUtils;
import com.lenovo.themecenter.util.tools.SimpleCache;
import com.lenovo.themecenter.widget.PagerAdapter;
import com.lenovo.themecenter.widget.SlideImage;
import com.lenovo.themecenter.widget.VerticalViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineWallpaperPreviewAdapter extends PagerAdapter {
	private final String TAG = "OnlineWallpaperPreviewAdapter";
	public static final String CATEGORY_WALLPAPER = "wallpaper";

	/**
	 * Message codes posted to mHandler, the handler supplied by whoever constructs the adapter.
	 */
	private static final int NOSDCARD = 1003;

	private static final int DOWNLOADFAILD = 2004;

	private static final int SETLOCALWALLBUTTONENABLE = 1;

	private static final int CHANGEBITMAPTOCENTER = 4;

	private Iwallpaperdisappear mIwallpaperdisappear;

	/**
	 * Shared by all instances and created lazily by initCache; a get or put before that would
	 * dereference null.
	 */
	private static SimpleCache<String, Bitmap> mCache = null;

	/**
	 * Maps a position to Boolean true once that page shows a bitmap from any source;
	 * getmBClearBitmapSuccess reads it to decide whether touches pass through.
	 */
	private Map mSaveMap = new HashMap();

	/**
	 * Maps a position to true once the full network image is shown; loadThumbBitmap skips pages
	 * marked here so a late response cannot replace it, and instantiateItem drops the mark when a
	 * page is rebuilt.
	 */
	private Map mClearWallpaperMap = new HashMap();

	private Activity mActivity;

	private Context mContext;

	private Handler mHandler;

	protected int mScreenWidth;
	protected int mScreenHeight;

	/**
	 * Dimension string of the first wallpaper, parsed by changeTHumbSize.
	 */
	private String mdimen;
	private List<AmsPic> mWallpaperList = new ArrayList<AmsPic>();
	private boolean mIsImageShowing = false;
	private VerticalViewPager mViewPager;

	/**
	 * The list from AppData is copied element by element, so later changes there do not reach this
	 * adapter. It must not be empty, because the first item supplies mdimen, and the activity must
	 * implement Iwallpaperdisappear or the cast throws. mActivity has to be assigned before
	 * getScreenSizeMetrics, which reads its window manager.
	 */
	public OnlineWallpaperPreviewAdapter(Context context, Activity mActivity,
			Handler mHandler, VerticalViewPager viewPager) {
		super();
		this.mContext = context;
		mWallpaperList.addAll(AppData.getInstance().getmWallpaperList());
		this.mActivity = mActivity;
		mIwallpaperdisappear = (Iwallpaperdisappear) mActivity;
		getScreenSizeMetrics();
		this.mHandler = mHandler;
		mdimen = amToWallpaperItem(mWallpaperList.get(0)).getOnlineItemInfo()
				.getmDimension();
		mViewPager = viewPager;

	}

	@Override
	public int getCount() {
		return mWallpaperList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return view == ((View) object);
	}

	/**
	 * Only detaches the page view; nothing in the maps or the cache is released here.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewGroup) collection).removeView((View) view);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.online_wallpaper_preview_item, null);
		view.setTag(position);
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.wallpaper_load_progress);
		final SlideImage mVolleySlideImage = (SlideImage) view
				.findViewById(R.id.local_translate_image);
		// This flag is shared by all pages and is kept for logging. Creating any page turns it
		// back to false; touches are gated per page through mSaveMap instead.
		mIsImageShowing = false;
		// Captured so the listener checks the page it was built for, not the position current at
		// touch time.
		final int pagePosition = position;
		mVolleySlideImage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i(TAG ,"imageview ontouch listener mIsImageShowing ： "+mIsImageShowing);
				// Returning true consumes the touch, which blocks sliding while no image is marked
				// as showing for this page.
				return !getmBClearBitmapSuccess(pagePosition);
			}
		});
		AmsPic item = mWallpaperList.get(position);
		final String CurrenUrl = WallpaperUtils.getCorrectPicUrl(mContext,
				item, false).url;
		// Must run before getBitmapFromMemCache below, which would otherwise use a null cache.
		initCache();
		Log.d(TAG, "instantiateItem .mCurrentUrl = " + CurrenUrl +"mViewPager.mCanBeDrag : "+mViewPager.mCanBeDrag);

		// A rebuilt page loses the full-image mark, so loadThumbBitmap is no longer blocked for
		// this position until a new full image arrives.
		if (mClearWallpaperMap.containsKey(position)) {
			mClearWallpaperMap.remove(position);
		}

		// With no saved file, the image is fetched from the network. Otherwise the saved file is
		// used, taken from the memory cache or, on a miss or a recycled bitmap, decoded on a
		// background task.
		if (!new File(WallpaperUtils.getLocalPath(mContext, CurrenUrl))
				.exists()) {
			loadBitmap(CurrenUrl, mVolleySlideImage, progressBar, position);
		} else {
			// The cache key is the local file path, the same key BitmapWorkerTask stores under.
			String key = WallpaperUtils.getLocalPath(mActivity, CurrenUrl);
			Bitmap b = getBitmapFromMemCache(key);

			if (b != null && !b.isRecycled()) {
				if (mVolleySlideImage != null) {
					mVolleySlideImage.setScreenWidthAndHeight(mScreenWidth,
							mScreenHeight);
					mVolleySlideImage.initWallpaperPicture(b);
					mSaveMap.put(position, true);
					// Centering offset: a 1440 px wide bitmap on a 1080 px screen gives x =
					// -(360)/2 = -180, so arg2 carries 180, the pixels cut off on each side.
					int x = -(b.getWidth() - mScreenWidth) / 2;
					Message msg = mHandler.obtainMessage();
					msg.what = CHANGEBITMAPTOCENTER;
					msg.arg1 = position;
					msg.arg2 = -x;
					mHandler.sendMessage(msg);
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);

					}
				}

			} else {
				new BitmapWorkerTask(mVolleySlideImage, WallpaperUtils
						.getLocalPath(mActivity, CurrenUrl), progressBar,
						position).execute(0);
			}

		}
		((ViewGroup) container).addView(view, 0);
		return view;
	}

	/**
	 * Uses getCorrectPicUrl with the flag false for the item URL and dimension and with true for
	 * the second URL in the info; within this class only the constructor calls it, to read the
	 * dimension.
	 */
	private WallPaperItem amToWallpaperItem(AmsPic item) {
		String url = WallpaperUtils.getCorrectPicUrl(mContext, item, false).url;
		WallPaperItem wallpaperItem = new WallPaperItem(
				"online", url, null, item.getPackagename(),
				-1, CATEGORY_WALLPAPER);

		OnlineItemInfo info = new OnlineItemInfo(item.getAuthor(),
				WallpaperUtils.getCorrectPicUrl(mContext, item, false).dimension,
				WallpaperUtils.getCorrectPicUrl(mContext, item, true).url,
				item.getName());
		wallpaperItem.setOnlineItemInfo(info);
		return wallpaperItem;
	}

	/**
	 * Keeps the first bitmap stored under a key; a later put for the same key is ignored while the
	 * first one is still returned by the cache. Requires initCache to have run.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mCache.put(key, bitmap);
		}
	}

	public void initCache() {
		if (mCache == null) {
			mCache = new SimpleCache<String, Bitmap>(5, 20, 0.7f, false);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mCache.get(key);
	}
	/**
	 * Requests the image with the screen width, the screen height and RGB_565, and stores the
	 * returned ImageContainer as the view's tag. On success the page is shown, centered and marked
	 * in both maps; if the activity reports that this position should be saved, the bitmap is also
	 * written to the local path for the url on a separate thread.
	 */
	private void loadBitmap(String url,
			final SlideImage slideImage,final ProgressBar progressBar, final int position) {
		Log.d(TAG, "loadBitmap = " + url +"mViewPager.mCanBeDrag : "+mViewPager.mCanBeDrag);
		Bitmap.Config options = Bitmap.Config.RGB_565;
		ImageLoader.ImageContainer container = RequestManager.loadImage(url,
				new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}

					@Override
					public void onResponse(
							final ImageLoader.ImageContainer response, boolean arg1) {
						Log.d(TAG, "imageView = " + slideImage + ", bitmap = "
								+ response.getBitmap() + ", isImmed =" + arg1);
						if (response.getBitmap() != null && slideImage !=null) {

							slideImage.setScreenWidthAndHeight(mScreenWidth,
									mScreenHeight);

							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
								// The shared flag is set only when a progress bar exists; it is
								// only logged.
								mIsImageShowing = true;
							}
							Bitmap b = response.getBitmap();
							slideImage.initWallpaperPicture(b);
							int x = -(b.getWidth() - mScreenWidth) / 2;
							Message msg = mHandler.obtainMessage();
							msg.what = CHANGEBITMAPTOCENTER;
							msg.arg1 = position;
							msg.arg2 = -x;
							mHandler.sendMessage(msg);

							mSaveMap.put(position, true);
							   mClearWallpaperMap.put(position, true);
						}
						
						// Saving is decided apart from the display branch above, and it requires
						// mActivity to be an OnlineWallpaperPreviewActivity.
						if (response.getBitmap() != null
								        && ((OnlineWallpaperPreviewActivity) mActivity)
								                  .getmBSaveBitmap(position)) {
								      try {

								          saveBitmapToFile(response.getBitmap(), WallpaperUtils
								                              .getLocalPath(mActivity, url), url, position);
								      } catch (IOException e) {

								          e.printStackTrace();
								      }

						}

					}
				}, mScreenWidth, mScreenHeight, options, true);
		slideImage.setTag(container);
	}
	
	/**
	 * Uses the same display steps as loadBitmap, but it neither marks mSaveMap nor saves. It does
	 * nothing once mClearWallpaperMap shows that the full image has arrived, which covers a
	 * response that comes back after it.
	 */
	private void loadThumbBitmap(String url,
			final SlideImage slideImage, final int position) {
		Bitmap.Config options = Bitmap.Config.RGB_565;
		RequestManager.loadImage(url,
				new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e(TAG,"load image error = "+url);
					}

					@Override
					public void onResponse(
							final ImageLoader.ImageContainer response, boolean arg1) {
						Log.d(TAG, "imageView = " + slideImage + ", bitmap = "
								+ response.getBitmap() + ", isImmed =" + arg1);
						
						boolean b = false;
						if(mClearWallpaperMap.get(position) != null){
							  b = true;
						}
						if (response.getBitmap() != null && slideImage !=null && !b) {
							slideImage.setScreenWidthAndHeight(mScreenWidth,
									mScreenHeight);

							Bitmap bitmap = response.getBitmap();
							slideImage.initWallpaperPicture(bitmap);
							int x = -(bitmap.getWidth() - mScreenWidth) / 2;
							Message msg = mHandler.obtainMessage();
							msg.what = CHANGEBITMAPTOCENTER;
							msg.arg1 = position;
							msg.arg2 = -x;
							mHandler.sendMessage(msg);

						}
						
					}
				}, mScreenWidth, mScreenHeight, options, true);
	}

	/**
	 * True only after some load path stored true for this position; pages never loaded, or cleared
	 * by freeRes, report false.
	 */
	public boolean getmBClearBitmapSuccess(int position) {
		if (mSaveMap.containsKey(position)) {
			return ((Boolean) (mSaveMap.get(position))).booleanValue();
		} else {
			return false;
		}
	}
	/**
	 * Parses mdimen as one leading character, the width, an 'x' and the height, skipping index 0:
	 * for "_960x800" the width is 960 and the height 800. A value without 'x' or with non-digits
	 * makes substring or parseInt throw.
	 */
	public Bitmap changeTHumbSize(Bitmap bitmap) {

		int xposition = mdimen.indexOf("x");

		int width = Integer.parseInt(mdimen.substring(1, xposition));

		int height = Integer.parseInt(mdimen.substring(xposition + 1,
				mdimen.length()));

		return zoomBitmapwid(bitmap, width, height);

	}

	/**
	 * Scales each axis on its own to exactly w by h, so the aspect ratio is not kept: a 480x400
	 * bitmap asked for 960x800 gets scale 2 on both axes, while 960x600 gives 2 and 1.5. The input
	 * bitmap is not recycled here.
	 */
	public static Bitmap zoomBitmapwid(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newbmp;
	}

	public static String getFileNameFromUrl(String url) {
		String strUrl = url.toLowerCase();

		String strAllFileName = null;
		int nPosTemp1 = strUrl.lastIndexOf('/');

		int nTotalLenth = strUrl.length();
		if (nPosTemp1 > 0 && nPosTemp1 < (nTotalLenth - 1))
			strAllFileName = strUrl.substring(nPosTemp1 + 1, nTotalLenth);

		return strAllFileName;
	}

	/**
	 * Appends .jpg only when the path has no dot anywhere, so a dot in a directory name also
	 * prevents it.
	 */
	private String checkIfPicture(String pathName) {

		if (pathName.indexOf(".") == -1)
			pathName += ".jpg";

		return pathName;
	}

	/**
	 * Writes on a new thread and reports back only through mHandler. It sends NOSDCARD when
	 * LocalUtils finds no card path, SETLOCALWALLBUTTONENABLE with the position after the file is
	 * written and handed to the media scanner, or DOWNLOADFAILD after any exception, in which case
	 * a partly written file is deleted. The method returns before any of this finishes.
	 */
	public void saveBitmapToFile(Bitmap bitmap, String savePath,
			final String currenturl, final int position) throws IOException {
		new Thread() {
			@Override
			public void run() {
				try {
					final String sdpath = LocalUtils.getCorrectSdCardPath();
					if (sdpath == null) {
						mHandler.sendEmptyMessage(NOSDCARD);
					}else{
					String fileString = savePath;
					// Same .jpg rule as checkIfPicture; the catch block repeats it so that it
					// deletes the same file.
					if (fileString.indexOf(".") == -1)
						fileString += ".jpg";

					File file = new File(fileString);

					int end = fileString.lastIndexOf(File.separator);

					// Everything before the last separator is the folder, created with any missing
					// parents before the file is opened.
					String parentPath = fileString.substring(0, end);
					File filePath = new File(parentPath);

					if (!filePath.exists())
						filePath.mkdirs();

					file.createNewFile();
					FileOutputStream os = new FileOutputStream(file);
					// Encoded as JPEG at quality 100, whatever format the bitmap came from.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					if (os != null) {

						os.flush();
						os.close();
					}

					MediaStoreHelper mMediaStoreHelper = new MediaStoreHelper(
							mContext);
					mMediaStoreHelper.scanPathforMediaStore(savePath);

					if (mActivity != null && mActivity.getIntent() != null
							&& mActivity.getIntent().getBooleanExtra("downloadsharewallpaper", false)) {
					}

					Message message = mHandler.obtainMessage();
					message.what = SETLOCALWALLBUTTONENABLE;

					message.arg1 = position;

					mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					Log.i(TAG, "Exception");
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWNLOADFAILD);

					String fileString = savePath;
					if (fileString.indexOf(".") == -1)
						fileString += ".jpg";

					File file = new File(fileString);

					if (file.exists()) {
						file.delete();
					}

				}
			}
		}.start();
	}

	public void reName(String file, String from, String to) {
		File f2 = new File(file);
		File f = new File(file.substring(0, file.indexOf(from)) + to);
		f2.renameTo(f);
	}

	/**
	 * Width comes from the default display metrics and height from
	 * WallpaperUtils.getScreentHeight; both are the target size for every load and the basis for
	 * centering.
	 */
	public void getScreenSizeMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = WallpaperUtils.getScreentHeight(mActivity);
		Log.i(TAG ,"getScreenSizeMetrics.mScreenWidth = "+mScreenWidth +" , mScreenHeight = "+mScreenHeight);
	}

	/**
	 * Decodes a saved wallpaper file off the main thread, resizes it through
	 * WallpaperUtils.changeSize with the screen height then the width, and caches it under the
	 * file path. onPostExecute then runs the same show, mark and center steps as the other paths.
	 * The view is held weakly, so a page dropped during decoding is not kept alive and is simply
	 * skipped.
	 */
	private class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private String picturePath1;
		private final WeakReference<SlideImage> mImageview;
		ProgressBar progressBar;
		private int position;

		public BitmapWorkerTask(SlideImage imageview, String path,
				ProgressBar progressBar, int position) {

			mImageview = new WeakReference<SlideImage>(imageview);

			this.picturePath1 = path;
			this.progressBar = progressBar;
			this.position = position;

		}

		@Override
		protected Bitmap doInBackground(Integer... params) {

			Bitmap bitmap = null;
			try {
				String key = picturePath1;
				
				bitmap = BitmapUtils.decodeBitmapFromResource_ARGB8888(
						picturePath1, 1);
				bitmap = WallpaperUtils.changeSize(bitmap, mScreenHeight,
						 mScreenWidth);
				
				addBitmapToMemoryCache(key, bitmap);
			} catch (Exception e) {

			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			if (mImageview != null && bitmap != null && !bitmap.isRecycled()) {
				SlideImage imageview = mImageview.get();
				if (imageview != null) {
					imageview.setScreenWidthAndHeight(mScreenWidth,
							mScreenHeight);
					imageview.initWallpaperPicture(bitmap);
					mSaveMap.put(position, true);
					int x = -(bitmap.getWidth() - mScreenWidth) / 2;
					Message msg = mHandler.obtainMessage();
					msg.what = CHANGEBITMAPTOCENTER;
					msg.arg1 = position;
					msg.arg2 = -x;
					mHandler.sendMessage(msg);
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);

					}
				}
			}

		}
	}

	/**
	 * Shows the image_failed string as a short toast.
	 */
	public void showfailtoast() {

		Toast.makeText(mActivity,
				mActivity.getResources().getString(R.string.image_failed),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List getWallpaperList() {
		return mWallpaperList;
	}

	/**
	 * Replaces the list reference, and getCount follows it at once; mdimen still comes from the
	 * first item of the old list.
	 */
	public void setWallpaperList(List list) {
		mWallpaperList = list;
	}

	/**
	 * Clearing the static cache also empties it for any other adapter instance. With the maps
	 * cleared, every page reports itself as not loaded afterwards.
	 */
	public void freeRes() {

		if (mCache != null) {
			mCache.clear();
		}
		if (mIwallpaperdisappear != null) {
			mIwallpaperdisappear = null;
		}
		if (mClearWallpaperMap != null) {
			mClearWallpaperMap.clear();
		}
		if (mSaveMap != null) {
			mSaveMap.clear();
		}
	}
}
