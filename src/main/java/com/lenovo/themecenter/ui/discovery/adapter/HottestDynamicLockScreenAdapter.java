/*
 * Feeds a list of lock screen resources, with one row per resource showing its icon, name and
 * price label. The constructor and refreshList turn the resource list into three parallel lists of
 * icon URL, name and price text, and they tag each resource with the "lockscreen" category.
 * getView reads those lists by position. Tapping a row's image frame opens the theme preview
 * activity with that resource.
 */
package com.lenovo.themecenter.ui.discovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.preview.ThemePreviewBaseActivity;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class HottestDynamicLockScreenAdapter extends BaseAdapter {
	private class viewHolder {
		public FrameLayout mImageViewItem;
		public RoundedImageView mImageView;
		public TextView mNameTextView;
		public TextView mPriceTextView;
		public ImageLoader.ImageContainer imageRequest;
	}

	/**
	 * These lists run parallel to mHottestLockScreen: index i of each list describes resource i.
	 */
	private ArrayList<String> mUrlList = new ArrayList<String>();
	private ArrayList<String> mNameList = new ArrayList<String>();
	private ArrayList<String> mPriceList = new ArrayList<String>();
	private ArrayList<Resource> mHottestLockScreen;

	private Context mContext;
	private Bitmap defaultBitmap;

	public HottestDynamicLockScreenAdapter(ArrayList<Resource> mHottestLockScreen,
			Context context) {
		this.mHottestLockScreen = mHottestLockScreen;
		// The loop uses the context parameter because mContext is not assigned until after it.
		// Free resources show the localized free title, and paid ones show the price after a yen
		// sign, so a price of 6 gives "￥ 6". setCategory changes the caller's Resource objects.
		for (Resource r : this.mHottestLockScreen) {
			mUrlList.add(ConstValue.REDIRECT_SERVER_LINK
					+ r.getResourceIconAddr());
			mNameList.add(r.getResourceName());
			if(!r.getResourceIsPay()){
				String price = context.getResources().getString(R.string.title_free);
				mPriceList.add(price);
			}else{
				mPriceList.add("￥ "+r.getResourcePrice());
			}
			r.setCategory("lockscreen");
		}

		this.mContext = context;

		Bitmap nineIcon = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.nine_patch_icn);
		Bitmap nineBg = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.nine_patch_bg);
		
		// Placeholder shown while an icon loads and if the load fails, merged from the nine-patch
		// background and icon at 105x187.
		defaultBitmap = DpToPxUtills.mergeBitmap(nineBg, nineIcon, 105, 187);
	}

	/**
	 * Replaces everything derived from the old list, using the same rules as the constructor, then
	 * asks the list to redraw.
	 */
	public void refreshList(ArrayList<Resource> mHottestLockScreen) {
		mUrlList.clear();
		mNameList.clear();
		mPriceList.clear();
		this.mHottestLockScreen = mHottestLockScreen;
		for (Resource r : this.mHottestLockScreen) {
			mUrlList.add(ConstValue.REDIRECT_SERVER_LINK
					+ r.getResourceIconAddr());
			mNameList.add(r.getResourceName());
			if(!r.getResourceIsPay()){
				String price = mContext.getResources().getString(R.string.title_free);
				mPriceList.add(price);
			}else{
				mPriceList.add("￥ "+r.getResourcePrice());
			}
			r.setCategory("lockscreen");
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUrlList != null ? mUrlList.size() : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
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
	 * Position of the row being bound; each new click listener reads it when it is created.
	 */
	private int pos = -1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		pos = position;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.discovery_hottest_dynamiclockscreen_listview_item,
					null);
			viewHolder holder = new viewHolder();
			holder.mImageViewItem = (FrameLayout) convertView
					.findViewById(R.id.hotest_dynamiclockscreen_image_item);
			holder.mImageView = (RoundedImageView) convertView
					.findViewById(R.id.hotest_dynamiclockscreen_image);
			holder.mNameTextView = (TextView) convertView
					.findViewById(R.id.hotest_dynamiclockscreen_name);
			holder.mPriceTextView = (TextView) convertView
					.findViewById(R.id.hotest_dynamiclockscreen_price);
			convertView.setTag(holder);
		}

		final viewHolder holder = (viewHolder) convertView.getTag();
		// Cancels a load left over from the row's previous position so that it cannot paint the
		// wrong icon.
		if (holder.imageRequest != null) {
			holder.imageRequest.cancelRequest();
		}

		holder.mImageViewItem.setOnClickListener(new View.OnClickListener() {
			// Copies pos when the listener is constructed, at which point it equals this call's
			// position, so the tap opens this row's resource even after pos changes.
			int mpos = pos;

			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.setClassName(mContext,
						ThemePreviewBaseActivity.class.getName());
				// The tapped resource is passed as a serialized extra, together with a lockscreen
				// flag set to true.
				i.putExtra("com.themecenter.objecttran.ser",
						(Serializable) mHottestLockScreen.get(mpos));
				i.putExtra("lockscreen", true);
				mContext.startActivity(i);
			}
		});
		holder.mNameTextView.setText(mNameList.get(position));
		holder.mPriceTextView.setText(mPriceList.get(position));
		String url = mUrlList.get(position);
		holder.imageRequest = RequestManager
				.loadImage(
						url,
						RequestManager
								.getImageListenerForRoundedImageWithDefaultBitmap(
										holder.mImageView, defaultBitmap,
										defaultBitmap));
		return convertView;
	}
}
