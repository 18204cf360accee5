/*
 * Backs a grid of ringtones in which each cell shows a cover image and a name, with an optional
 * "load more" footer cell at the end. Three parallel lists hold cover URLs, names and the ring
 * items. The footer is modelled as an extra FOOTER_TAG entry at the end of the name list, so
 * getCount includes it. showFooter and closeFooter add or remove that entry, and parseRingList
 * inserts new names in front of it. getView returns the footer view for the last position when it
 * is shown, and otherwise binds a cell that starts RingPreviewActivity when tapped.
 */
package com.lenovo.themecenter.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.list.ring.RingPreviewActivity;
import com.lenovo.themecenter.ui.model.RingList;
import com.lenovo.themecenter.ui.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashSet;

public class RingAdapter extends BaseAdapter {

	private Context mContext;
	private Bitmap defaultBitmap;
	/**
	 * Holds the position of the cell most recently bound in getView; each click listener copies it
	 * when it is created.
	 */
	private int pos = -1;
	/**
	 * Index-aligned with mThemeInfos; it never holds a footer entry, so item positions index it
	 * directly.
	 */
	private ArrayList<String> mTotalUrlList = new ArrayList<String>();
	/**
	 * Item names, followed by FOOTER_TAG as the last element while isFooterEnable is true.
	 */
	private ArrayList<String> mTotalNameList = new ArrayList<String>();
	private ArrayList<RingList.RingItem> mThemeInfos = new ArrayList<RingList.RingItem>();
	private HashSet<Long> mThemeIds = new HashSet<Long>();
	public static final String FOOTER_TAG = "footer";
	private View mFooterView;

	private boolean isFooterEnable = false;

	public RingAdapter(Context mContext, ArrayList<RingList.RingItem> ringList) {
		this.mContext = mContext;

		parseRingList(ringList);

		Bitmap mNineImage = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.nine_patch_icn);
		Bitmap bgBitmap = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.nine_patch_bg);
		// The placeholder shown while a cover loads or when loading fails, built once from two
		// drawables.
		defaultBitmap = DpToPxUtills.mergeBitmap(bgBitmap, mNineImage, 105, 105);
	}

	/**
	 * While the footer is shown, each name is inserted just before the footer tag. Example: [A,
	 * footer] plus B gives [A, B, footer], so the tag stays last.
	 */
	public void parseRingList(ArrayList<RingList.RingItem> ringList) {
		for (RingList.RingItem resInfo : ringList) {
				mTotalUrlList.add(ConstValue.REDIRECT_SERVER_LINK
						+ resInfo.coverImage);
				if (isFooterEnable) {
					mTotalNameList.add(mTotalNameList.size() - 1, resInfo.name);
				} else {
					mTotalNameList.add(resInfo.name);
				}
				mThemeInfos.add(resInfo);
		}
	}

	/**
	 * The footer tag is added again before parsing, so new names go in front of it and the footer
	 * stays in place.
	 */
	public void reLoadRingList(ArrayList<RingList.RingItem> ringList) {
		mThemeIds.clear();
		mTotalUrlList.clear();
		mTotalNameList.clear();
		mThemeInfos.clear();
		if (isFooterEnable) {
			mTotalNameList.add(FOOTER_TAG);
		}
		parseRingList(ringList);
	}

	public ArrayList<RingList.RingItem> getList() {
		return mThemeInfos;
	}

	/** 初始化listview底部“加载更多”布局 **/
	public void initFooterView() {
		mFooterView = LayoutInflater.from(mContext).inflate(
				R.layout.discovery_more_gridview_footer, null);
		Display disp = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		int width = disp.getWidth();
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				width, AbsListView.LayoutParams.WRAP_CONTENT);
		mFooterView.setLayoutParams(layoutParams);
	}

	/** 显示底部 **/
	public void showFooter() {
		if (!isFooterEnable) {
			isFooterEnable = true;
			mTotalNameList.add(FOOTER_TAG);
		}
	}

	/** 隐藏底部 **/
	public void closeFooter() {
		if (isFooterEnable) {
			isFooterEnable = false;
			// Removes the last name, which is the footer tag because inserts always go before it.
			mTotalNameList.remove(mTotalNameList.size() - 1);
		}
	}

	@Override
	public int getCount() {
		return mTotalNameList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView;
		// With the footer shown, the last position is the footer; the view is inflated on first
		// use and returned without a ViewHolder.
		if (isFooterEnable) {
			if (position == mTotalNameList.size() - 1) {
				if (mFooterView == null) {
					initFooterView();
				}
				return mFooterView;
			}
		}
		pos = position;
		final ViewHolder mViewHolder;
		// Only a recycled cell that is not the footer is reused, since the footer view has no
		// ViewHolder in its tag.
		if ((convertView != null)
				&& ((convertView == null) || (convertView != mFooterView))) {
			rootView = convertView;
				mViewHolder = (ViewHolder) rootView.getTag();
		} else {
			rootView = LayoutInflater.from(mContext).inflate(
					R.layout.discovery_hottest_ring_more_gridview_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mImageViewItem = (FrameLayout) rootView
					.findViewById(R.id.hotest_ring_more_image_item);
			mViewHolder.mImageView = (ImageView) rootView
					.findViewById(R.id.hotest_ring_more_image);
			mViewHolder.mTextView = (TextView) rootView
					.findViewById(R.id.hotest_ring_more_name);
			rootView.setTag(mViewHolder);
		}
		mViewHolder.mImageViewItem.setOnClickListener(new View.OnClickListener() {
			// Copies pos at bind time so the click opens the position this cell showed when it was
			// bound.
			int mPos = pos;

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						RingPreviewActivity.class);
				// Sends the whole ring list plus the tapped position, so the preview can page
				// through every item.
				intent.putExtra("com.themecenter.objecttran.ser", mThemeInfos);
				intent.putExtra("position", mPos);
				mContext.startActivity(intent);
			}

		});

		final String mTargetUrlString = mTotalUrlList.get(position);
		// Cancels the load started for this cell's previous position, so a late image cannot land
		// on a recycled cell.
		if (mViewHolder.mImageRequest != null) {
			mViewHolder.mImageRequest.cancelRequest();
		}
		mViewHolder.mImageRequest = RequestManager.loadImage(mTargetUrlString,
				RequestManager.getImageListenerWithDefaultBitmap(
						mViewHolder.mImageView, defaultBitmap, defaultBitmap));
		mViewHolder.mTextView.setText(mTotalNameList.get(position));

		return rootView;
	}

	private class ViewHolder {
		public FrameLayout mImageViewItem;
		public ImageView mImageView;
		public TextView mTextView;
		public ImageLoader.ImageContainer mImageRequest;
	}

}
