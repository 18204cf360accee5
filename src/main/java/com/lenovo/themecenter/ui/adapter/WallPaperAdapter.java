package com.lenovo.themecenter.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.helper.BackgroundToAmsPicUtils;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.wallpaper.AmsPic;
import com.lenovo.themecenter.wallpaper.OnlineWallpaperPreviewActivity;
import com.lenovo.themecenter.wallpaper.WallpaperUtils;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Backs a grid of online wallpaper thumbnails built from Background records, with duplicate ids
 * dropped across loads. Each kept record is turned into an AmsPic. Its resolved picture URL, name,
 * AmsPic and source record go into index-aligned lists. getView loads the thumbnail into a rounded
 * image view. A tap stores the AmsPic list in the AppData singleton and opens
 * OnlineWallpaperPreviewActivity with the wallpaper type, origin type, category name, position and
 * load-more flag.
 */
public class WallPaperAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Background> mThemeInfos = new ArrayList<Background>();

	private Bitmap defaultBitmap;
	private ArrayList<String> mTotalUrlList = new ArrayList<String>();
	private ArrayList<String> mTotalNameList = new ArrayList<String>();
	private int mWallpaperType;
	private int moriginWallpaperType;
	private String mOnlieWallpaperCatName;
	private HashSet<Long> mThemeIds = new HashSet<Long>();
	private ArrayList<AmsPic> mAmsPicList = new ArrayList<AmsPic>();
	/**
	 * Forwarded to the preview screen as "loadMore"; set through setBloadMore.
	 */
	private boolean mBLOADMORE = true;

	public WallPaperAdapter(Context context, ArrayList<Background> themeList,
			int wallpaperType, int originType, String categoryName) {
		mContext = context;
		// With a null context, nothing is parsed, so the lists stay empty, defaultBitmap stays
		// null and the type fields keep their defaults.
		if (mContext != null) {
			parseThemeResList(themeList);
			Bitmap defaultBitmapscale1 = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.nine_patch_icn);
			Bitmap defaultBitmapscale2 = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.nine_patch_bg);
			defaultBitmap = DpToPxUtills.mergeBitmap(defaultBitmapscale2,
					defaultBitmapscale1, 161, 143);

			mWallpaperType = wallpaperType;
			moriginWallpaperType = originType;
			mOnlieWallpaperCatName = categoryName;

		}

	}

	public void parseThemeResList(ArrayList<Background> base) {
		for (Background resInfo : base) {
			// HashSet.add returns false for an id that is already present, so a record seen in an
			// earlier call is skipped.
			if (mThemeIds.add(resInfo.getId())) {
				AmsPic amsPic = BackgroundToAmsPicUtils.BgToAmsPic(resInfo);
				// Records whose AmsPic has no resolvable URL are dropped, so the four lists only
				// ever grow together and stay index-aligned.
				if (WallpaperUtils.getCorrectPicUrl(mContext, amsPic, true) != null) {
					mTotalUrlList.add(WallpaperUtils.getCorrectPicUrl(mContext,
							amsPic, true).url);
					mTotalNameList.add(resInfo.getName());
					mAmsPicList.add(amsPic);
					mThemeInfos.add(resInfo);
				}
			}
		}
	}

	public void setBloadMore(boolean mbloadmore) {
		mBLOADMORE = mbloadmore;
	}

	/**
	 * Leaves mThemeIds as it is, so ids added earlier are still skipped by
	 * parseThemeResList.
	 */
	public void clearList() {
		mTotalUrlList.clear();
		mTotalNameList.clear();
		mAmsPicList.clear();
		mThemeInfos.clear();
	}
	
	/**
	 * Also forgets the seen ids, so records added before can be parsed in again.
	 */
	public void clearAllList(){
		mTotalUrlList.clear();
		mTotalNameList.clear();
		mAmsPicList.clear();
		mThemeInfos.clear();
		mThemeIds.clear();
	}
	public ArrayList<Background> getList() {
		return mThemeInfos;
	}

	@Override
	public int getCount() {
		// Sized from mThemeInfos, which is kept the same length as the URL and AmsPic lists, so
		// every position has a URL.
		return mThemeInfos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int arg0) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rootView;
		final ViewHolder mViewHolder;
		if (convertView == null) {
			rootView = LayoutInflater.from(mContext).inflate(
					R.layout.discovery_hottest_background_more_gridview_item,
					null);
			mViewHolder = new ViewHolder();
			mViewHolder.mImageViewItem = (FrameLayout) rootView
					.findViewById(R.id.hottest_background_more_image_item);
			mViewHolder.mImageView = (RoundedImageView) rootView
					.findViewById(R.id.hottest_background_more_image);
			rootView.setTag(mViewHolder);
		} else {
			rootView = convertView;
			mViewHolder = (ViewHolder) rootView.getTag();
		}

		// position is final, so the listener captures the position this cell is bound to now.
		mViewHolder.mImageViewItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext,
						OnlineWallpaperPreviewActivity.class);
				intent.putExtra("WallpaperType", mWallpaperType);
				intent.putExtra("OriginWallpaperType",
						moriginWallpaperType);
				intent.putExtra(
						"online_wallpaper_category_name",
						mOnlieWallpaperCatName);
				// The list goes through the AppData singleton, not the intent, and the preview
				// reads it there along with the position.
				AppData.getInstance().setmWallpaperList(mAmsPicList);

				intent.putExtra("position", position);
				intent.putExtra("loadMore", mBLOADMORE);

				mContext.startActivity(intent);
			}
		});

		final String mTargetUrlString = mTotalUrlList.get(position);
		// Drops the request left over from this view's previous position before a new one starts.
		if (mViewHolder.mImageRequest != null) {
			mViewHolder.mImageRequest.cancelRequest();
		}
		// Shows the placeholder right away, so a recycled cell does not keep showing the previous
		// wallpaper while the new one loads.
		mViewHolder.mImageView.setImageBitmap(defaultBitmap);
		mViewHolder.mImageRequest = RequestManager
				.loadImage(
						mTargetUrlString,
						RequestManager
								.getImageListenerForRoundedImageWithDefaultBitmap(
										mViewHolder.mImageView, defaultBitmap,
										defaultBitmap));

		return rootView;
	}

	private class ViewHolder {
		public FrameLayout mImageViewItem;
		public RoundedImageView mImageView;
		public ImageLoader.ImageContainer mImageRequest;
	}

}
