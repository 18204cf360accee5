/*
 * Feeds a list of wallpaper specials, one row per special, and each row shows the special's name,
 * day, year-and-month and five pictures: one large and four small. Specials live in
 * finishedSpecials and their pictures in one flat list, speciallistBackgrounds, where the special
 * at index i owns entries i*5 to i*5+4. setNewData, setHistory and refreshData fill both lists
 * while keeping that layout, and getView, getCorrectList and getHistory read it back with the same
 * arithmetic. initBitmap should run before rows are drawn, because getView passes its placeholder
 * bitmaps to every image load. Tapping any picture opens the online wallpaper preview on that
 * special's five pictures.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.MoreHottestBackgroundActivity;
import com.lenovo.themecenter.ui.helper.BackgroundToAmsPicUtils;
import com.lenovo.themecenter.ui.helper.CurrentMilsHelper;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.model.Special;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.wallpaper.AlbumInfo;
import com.lenovo.themecenter.wallpaper.AmsPic;
import com.lenovo.themecenter.wallpaper.OnlineWallpaperPreviewActivity;
import com.lenovo.themecenter.wallpaper.WallpaperUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HottestBackgroundMoreRecommandationAdapter extends BaseAdapter {

	/**
	 * Specials in display order; its size is the row count.
	 */
	private ArrayList<Special> finishedSpecials = new ArrayList<Special>();
	/**
	 * Flat picture list holding five pictures per special, in the same order as finishedSpecials;
	 * every index calculation in this class relies on that grouping.
	 */
	private ArrayList<Background> speciallistBackgrounds = new ArrayList<Background>();
	
	/**
	 * Replaces all content. The nested lists are appended one after another, so each inner list
	 * must hold the five pictures of the special at the same index; for example, two specials with
	 * five pictures each give indices 0-4 and 5-9.
	 */
	public void setNewData(ArrayList<Special> newLoadedSpecials, ArrayList<ArrayList<Background>> newLoadedSpeciallistBackgrounds)
	{
        finishedSpecials.clear();
        speciallistBackgrounds.clear();
        finishedSpecials.addAll(newLoadedSpecials);
        for (int i = 0; i < newLoadedSpeciallistBackgrounds.size(); i++) {
        	speciallistBackgrounds.addAll(newLoadedSpeciallistBackgrounds.get(i));
		}
        notifyDataSetChanged();
	}	
	/**
	 * Restores content from a map such as the one getHistory returns, replacing what was held; the
	 * map's iteration order becomes the row order, and a LinkedHashMap keeps insertion order.
	 */
	public void setHistory(LinkedHashMap<Special, ArrayList<Background>> refreshedDataSet)
	{
		Iterator<Map.Entry<Special, ArrayList<Background>>> iter = refreshedDataSet.entrySet().iterator();
		finishedSpecials.clear();
        speciallistBackgrounds.clear();
		while (iter.hasNext()) {
			Map.Entry<Special, ArrayList<Background>> entry = iter
					.next();
			Special key = entry.getKey();
			ArrayList<Background> speciallistBackground = entry.getValue();
				finishedSpecials.add(key);		
				speciallistBackgrounds.addAll(speciallistBackground);

		}
		notifyDataSetChanged();
	}
	
	/**
	 * Adds only specials whose id is not yet shown and places them ahead of the existing rows.
	 * Example: showing [A, B] and receiving {C, A} skips A and yields [C, A, B], with C's five
	 * pictures inserted at the front of the flat list so the i*5 grouping still holds. Ids among
	 * the incoming entries are not checked against each other.
	 */
	public void refreshData(LinkedHashMap<Special, ArrayList<Background>> refreshedDataSet)
	{
		Iterator<Map.Entry<Special, ArrayList<Background>>> iter = refreshedDataSet.entrySet().iterator();
		ArrayList<Special> specialsReadyToAdd = new ArrayList<Special>();
		ArrayList<Background> backgroundsReadyToAdd = new ArrayList<Background>();
		while (iter.hasNext()) {
			boolean alreadyExist = false;
			Map.Entry<Special, ArrayList<Background>> entry = iter
					.next();
			Special key = entry.getKey();
			ArrayList<Background> speciallistBackground = entry.getValue();
			// Linear scan over the shown specials by id equality; it keeps scanning after a match,
			// which does not change the result.
			for (int i = 0; i < finishedSpecials.size(); i++) {
				if(key.getId().equals(finishedSpecials.get(i).getId()))
				{
					alreadyExist = true;
			    }
			}
			if(alreadyExist)
			{
				continue;
			}else
			{	
				specialsReadyToAdd.add(key);
				backgroundsReadyToAdd.addAll(speciallistBackground);
			}
		}
		// When nothing is new, nothing is inserted and no redraw is requested.
		if (specialsReadyToAdd.size() > 0) {
			finishedSpecials.addAll(0, specialsReadyToAdd);
			speciallistBackgrounds.addAll(0, backgroundsReadyToAdd);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Rebuilds the special-to-pictures map from the two flat lists, so it can later be passed back
	 * to setHistory. Example: the special at index 2 receives pictures 10 to 14. If the flat list
	 * holds fewer than five pictures per special, get throws IndexOutOfBoundsException.
	 */
	public LinkedHashMap<Special, ArrayList<Background>> getHistory()
	{
		LinkedHashMap<Special, ArrayList<Background>> browsingDataSet = new LinkedHashMap<Special, ArrayList<Background>>();
		for (int i = 0; i < finishedSpecials.size(); i++) {
			Special currentSpecial = finishedSpecials.get(i);
			ArrayList<Background> backgrounds = new ArrayList<Background>();
			for (int j = i*5; j < i*5+5; j++) {
				backgrounds.add(speciallistBackgrounds.get(j));
			}
			browsingDataSet.put(currentSpecial, backgrounds);
		}
		return browsingDataSet;
	}

	/**
	 * Context used for picture URLs, date formatting and starting the preview activity.
	 */
	private Context mContext;
	/**
	 * Placeholders shown while a picture loads and if the load fails; initBitmap builds them, and
	 * they stay null until it runs.
	 */
	private Bitmap defaultBitmapBig;
	private Bitmap defaultBitmapSmall;

	private AlbumInfo mAlbumInfo;

	public HottestBackgroundMoreRecommandationAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Builds the large and small placeholders by merging the nine-patch background and icon at
	 * 352x308 and 174x156. It reads resources through MoreHottestBackgroundActivity.mContext
	 * rather than through the adapter's own context.
	 */
	public void initBitmap() {
		// 原9图
		Bitmap nineIcon = BitmapFactory
				.decodeResource(
						MoreHottestBackgroundActivity.mContext.getResources(),
						R.drawable.nine_patch_icn);
		Bitmap nineBg = BitmapFactory.decodeResource(
				MoreHottestBackgroundActivity.mContext.getResources(),
				R.drawable.nine_patch_bg);
		defaultBitmapBig = DpToPxUtills.mergeBitmap(nineBg, nineIcon, 352, 308);
		defaultBitmapSmall = DpToPxUtills.mergeBitmap(nineBg, nineIcon, 174,
				156);
	}
	
	/**
	 * Holds the views of one row plus the image loads in flight for it; imageRequest1 feeds the
	 * big picture, and 2 to 5 feed the small ones in order.
	 */
	public class ViewHolder {
		public TextView Name;
		public TextView Date;
		public TextView YearandMonth;
		public ImageView BigImage;
		public ImageView SmallImageOne;
		public ImageView SmallImageTwo;
		public ImageView SmallImageThree;
		public ImageView SmallImageFour;
		public FrameLayout imgItemOne;
		public FrameLayout imgItemTwo;
		public FrameLayout imgItemThree;
		public FrameLayout imgItemFour;
		public FrameLayout imgItemFive;
		public ImageLoader.ImageContainer imageRequest1;
		public ImageLoader.ImageContainer imageRequest2;
		public ImageLoader.ImageContainer imageRequest3;
		public ImageLoader.ImageContainer imageRequest4;
		public ImageLoader.ImageContainer imageRequest5;
	}

	@Override
	public int getCount() {
		return finishedSpecials.size();
	}

	/**
	 * No item object is exposed; rows are read directly from the two lists.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Rows are not selectable as a whole; taps are handled by the listeners that setonclik sets on
	 * each picture frame.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	private int mPosition;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mPosition = position;
		ViewHolder holder;

		// A new row inflates the layout and caches its views in a ViewHolder tag; a recycled row
		// reuses that holder.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(MoreHottestBackgroundActivity.mContext).inflate(
					R.layout.discovery_hottest_background_more_recommandation_listview_item,
					null);
			holder.Name = (TextView) convertView
					.findViewById(R.id.discovery_hottest_more_background_recommandation_name);
			holder.Date = (TextView) convertView
					.findViewById(R.id.discovery_hottest_more_background_recommandation_date);
			holder.YearandMonth = (TextView) convertView
					.findViewById(R.id.discovery_hottest_more_background_recommandation_yearandmonth);
			holder.BigImage = (ImageView) convertView
					.findViewById(R.id.discovery_hottest_more_background_recommandation_bigimg);
			holder.SmallImageOne = (ImageView) convertView
					.findViewById(R.id.discovery_hottest_more_background_recommandation_smallimgone);
			holder.SmallImageTwo = (ImageView) convertView
					.findViewById(R.id.discovery_hottest_more_background_recommandation_smallimgtwo);
			holder.SmallImageThree = (ImageView) convertView
					.findViewById(R.id.discovery_hottest_more_background_recommandation_smallimgthree);
			holder.SmallImageFour = (ImageView) convertView
					.findViewById(R.id.discovery_hottest_more_background_recommandation_smallimgfour);
			// imgItemOne wraps the big picture, and imgItemTwo to imgItemFive wrap small pictures
			// one to four; this mapping fixes the preview position each frame opens.
			holder.imgItemTwo = (FrameLayout) convertView
					.findViewById(R.id.discovery_hottest_more_background_recommandation_smallimgone_item);
			holder.imgItemThree = (FrameLayout) convertView
					.findViewById(R.id.discovery_hottest_more_background_recommandation_smallimgtwo_item);
			holder.imgItemFour = (FrameLayout) convertView
					.findViewById(R.id.discovery_hottest_more_background_recommandation_smallimgthree_item);
			holder.imgItemFive = (FrameLayout) convertView
					.findViewById(R.id.discovery_hottest_more_background_recommandation_smallimgfour_item);
			holder.imgItemOne = (FrameLayout) convertView
					.findViewById(R.id.discovery_hottest_more_background_recommandation_bigimg_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are rebound on every call because a recycled row may now show a different
		// special.
		setonclik(holder, position);
		// A recycled row may still have loads pending for the special it showed before; cancelling
		// them keeps late responses from drawing old pictures into this row.
		if (holder.imageRequest1 != null) {
			holder.imageRequest1.cancelRequest();
		}

		if (holder.imageRequest2 != null) {
			holder.imageRequest2.cancelRequest();
		}

		if (holder.imageRequest3 != null) {
			holder.imageRequest3.cancelRequest();
		}

		if (holder.imageRequest4 != null) {
			holder.imageRequest4.cancelRequest();
		}
		if (holder.imageRequest5 != null) {
			holder.imageRequest5.cancelRequest();
		}
	    
		holder.Name.setText(finishedSpecials.get(position).getNm());
		// The stored time is in seconds; multiplying by 1000L gives milliseconds in long
		// arithmetic, so 1,500,000,000 becomes 1,500,000,000,000.
		long timeInMils = finishedSpecials.get(position).getAddtime() * 1000L;
		Date dateToFormate = new Date(timeInMils);
		String date = CurrentMilsHelper.getDate(dateToFormate);
		String month = CurrentMilsHelper.getMonthInNumberFormate(dateToFormate, mContext);
		holder.Date.setText(date);
		holder.YearandMonth.setText(month);
		// Row position p uses picture p*5 for the big image and p*5+1 to p*5+4 for the small ones;
		// for example, row 3 reads indices 15 to 19.
		String bigImagUrlSrc1 = WallpaperUtils.getCorrectPicUrlForRecommandationBig(mContext, speciallistBackgrounds.get(position*5).getFobjs());
		String smallImagUrlSrc2 = WallpaperUtils.getCorrectPicUrlForRecommandationSmall(mContext, speciallistBackgrounds.get(position*5 + 1).getFobjs());
		String smallImagUrlSrc3 = WallpaperUtils.getCorrectPicUrlForRecommandationSmall(mContext, speciallistBackgrounds.get(position*5 + 2).getFobjs());
		String smallImagUrlSrc4 = WallpaperUtils.getCorrectPicUrlForRecommandationSmall(mContext, speciallistBackgrounds.get(position*5 + 3).getFobjs());
		String smallImagUrlSrc5 = WallpaperUtils.getCorrectPicUrlForRecommandationSmall(mContext, speciallistBackgrounds.get(position*5 + 4).getFobjs());
		
		// Each container is stored in the holder so that the next bind of this row can cancel it.
		holder.imageRequest1 = RequestManager
				.loadImage(
						bigImagUrlSrc1,
						RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(
								holder.BigImage, defaultBitmapBig, defaultBitmapBig));
		holder.imageRequest2 = RequestManager
				.loadImage(
						smallImagUrlSrc2,
						RequestManager
								.getImageListenerForRoundedImageWithDefaultBitmap(
										holder.SmallImageOne, defaultBitmapSmall,
										defaultBitmapSmall));
		holder.imageRequest3 = RequestManager
				.loadImage(
						smallImagUrlSrc3,
						RequestManager
								.getImageListenerForRoundedImageWithDefaultBitmap(
										holder.SmallImageTwo, defaultBitmapSmall,
										defaultBitmapSmall));
		holder.imageRequest4= RequestManager
				.loadImage(
						smallImagUrlSrc4,
						RequestManager
								.getImageListenerForRoundedImageWithDefaultBitmap(
										holder.SmallImageThree, defaultBitmapSmall,
										defaultBitmapSmall));
		holder.imageRequest5 = RequestManager
				.loadImage(
						smallImagUrlSrc5,
						RequestManager
								.getImageListenerForRoundedImageWithDefaultBitmap(
										holder.SmallImageFour, defaultBitmapSmall,
										defaultBitmapSmall));
		return convertView;
	}

	/**
	 * Converts the row's five pictures, big one first, into AmsPic objects; this order matches the
	 * position extras 0 to 4 that setonclik sets.
	 */
	private ArrayList getCorrectList(int position) {
		ArrayList<Background> originList = new ArrayList<Background>();
		ArrayList<AmsPic> correctList = new ArrayList<AmsPic>();
		originList.add(speciallistBackgrounds.get(position*5));
		originList.add(speciallistBackgrounds.get(position*5 + 1));
		originList.add(speciallistBackgrounds.get(position*5 + 2));
		originList.add(speciallistBackgrounds.get(position*5 + 3));
		originList.add(speciallistBackgrounds.get(position*5 + 4));
		for (int i = 0; i < originList.size(); i++) {
			AmsPic pic = BackgroundToAmsPicUtils.BgToAmsPic(originList.get(i));
			correctList.add(pic);
		}
		return correctList;
	}

	/**
	 * 点击事件
	 * 
	 * 
	 * @param holder
	 * @param position
	 */
	private void setonclik(ViewHolder holder, int position) {
		// The list is built once per bind and shared by all five listeners, so every frame of a
		// row previews the same list.
		final ArrayList<AmsPic> mWallpaperList = getCorrectList(position);
		holder.imgItemOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, OnlineWallpaperPreviewActivity.class);
				// The list is handed over through the AppData singleton at tap time rather than in
				// the intent; only the start index and the loadMore flag travel as extras.
				AppData.getInstance().setmWallpaperList(mWallpaperList);
				// Index 0 opens the preview on the big picture; the other frames pass 1 to 4 for
				// the small pictures.
				intent.putExtra("position", 0);
				intent.putExtra("loadMore", false);
				mContext.startActivity(intent);
			}
		});
		holder.imgItemTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, OnlineWallpaperPreviewActivity.class);
				AppData.getInstance().setmWallpaperList(mWallpaperList);
				intent.putExtra("position", 1);
				intent.putExtra("loadMore", false);
				mContext.startActivity(intent);
			}
		});
		holder.imgItemThree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, OnlineWallpaperPreviewActivity.class);
				AppData.getInstance().setmWallpaperList(mWallpaperList);
				intent.putExtra("position", 2);
				intent.putExtra("loadMore", false);
				mContext.startActivity(intent);
			}
		});
		holder.imgItemFour.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, OnlineWallpaperPreviewActivity.class);
				AppData.getInstance().setmWallpaperList(mWallpaperList);
				intent.putExtra("position", 3);
				intent.putExtra("loadMore", false);
				mContext.startActivity(intent);
			}
		});
		holder.imgItemFive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, OnlineWallpaperPreviewActivity.class);
				AppData.getInstance().setmWallpaperList(mWallpaperList);
				// The last small frame starts the preview at index 4, the final entry of the
				// five-picture list.
				intent.putExtra("position", 4);
				intent.putExtra("loadMore", false);
				mContext.startActivity(intent);
			}
			
		});
	}

}
