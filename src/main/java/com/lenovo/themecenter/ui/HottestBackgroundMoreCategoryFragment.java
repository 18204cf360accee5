/*
 * Shows the wallpaper categories returned for the current country in a grid, where tapping a tile
 * opens RowHottestBackgroundMoreActivity for that category. onCreateView inflates the layout and
 * then calls initViewData, which finds the grid, loads the category list into mWallpaperKeyList
 * and attaches CategoryGridviewAdapter. The adapter reads that same fragment field for its count
 * and rows, so the list must be filled before the adapter is set.
 */
package com.lenovo.themecenter.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.wallpaper.RowHottestBackgroundMoreActivity;
import com.lenovo.themecenter.wallpaper.WallpaperCategoryUtils;
import com.lenovo.themecenter.wallpaper.WallpaperCategoryUtils.WallCategory;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.util.ArrayList;

public class HottestBackgroundMoreCategoryFragment extends Fragment
{
	private ArrayList<WallCategory> mWallpaperKeyList = new ArrayList<WallpaperCategoryUtils.WallCategory>();
	private CategoryGridviewAdapter madaAdapter ;
	private View			mEntireView;
	private GridView 		mGridView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mEntireView = inflater.inflate(R.layout.discovery_hottest_background_more_category, null);
		initViewData();
		return mEntireView;
	}
	
	public void initViewData()
	{
		mGridView = (GridView) mEntireView.findViewById(R.id.discovery_hottest_background_more_category_gridview);
		mGridView.setVerticalScrollBarEnabled(false);
		mGridView.setHorizontalScrollBarEnabled(false);
		
		mWallpaperKeyList = WallpaperCategoryUtils.getWallCategoryByCountry(getActivity());
		// When no categories come back, no adapter is attached and the grid stays empty.
		if (mWallpaperKeyList == null || mWallpaperKeyList.size() == 0)
			return;
		madaAdapter = new CategoryGridviewAdapter();
		mGridView.setAdapter(madaAdapter);
	}
	
	
	 private class CategoryGridviewAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return mWallpaperKeyList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}
			
			/**
			 * Every position reports disabled, so the grid's own item selection is off and taps
			 * are handled only by each tile's FrameLayout listener set in getView.
			 */
			@Override
			public boolean isEnabled(int position) {
				return false;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Rows are inflated once and reused; the ViewHolder kept in the view's tag avoids
				// repeating findViewById on recycled views.
				if (convertView == null) {
					convertView = LayoutInflater.from(MoreHottestBackgroundActivity.mContext).inflate(R.layout.discovery_hottest_background_more_category_item,null );
					holder = new ViewHolder();
					holder.Img = (RoundedImageView)convertView.findViewById(R.id.discovery_hottest_background_more_category_img);
					holder.ImgItem = (FrameLayout)convertView.findViewById(R.id.discovery_hottest_background_more_category_item);
					holder.Title = (TextView)convertView.findViewById(R.id.discovery_hottest_background_more_category_item_name);
					
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder)convertView.getTag();
				}
				
				// The listener is set again on every bind so the captured position matches the row
				// currently shown, not the one the recycled view first held.
				holder.ImgItem.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View paramView) {
						Intent mintent = new Intent();
						mintent.setClass(getActivity(), RowHottestBackgroundMoreActivity.class);
						WallCategory wc = mWallpaperKeyList.get(position);
						// Category id 202 is sent as WallpaperType 202 and any other id as 204,
						// while OriginWallpaperType always carries the real id; for example, id
						// 210 sends type 204 with origin 210.
						if(wc.getCategoryId()==202)
						{
							mintent.putExtra("WallpaperType",202);
						}else
							mintent.putExtra("WallpaperType",204);
						mintent.putExtra("wallpaper_categoty_name", getString(wc.getDisplayName()));
						mintent.putExtra("OriginWallpaperType", wc.getCategoryId());
						getActivity().startActivity(mintent);
					}
				});
				
				holder.Img.setImageDrawable(MoreHottestBackgroundActivity.mContext.getResources().getDrawable(mWallpaperKeyList.get(position).getImageId()));
				// getDisplayName yields a string resource id (it is also passed to getString
				// above), so this setText resolves the resource.
				holder.Title.setText(mWallpaperKeyList.get(position).getDisplayName());
				return convertView;
			}
			
			public class ViewHolder
			{
				public RoundedImageView Img;
				public TextView Title;
				public FrameLayout ImgItem;
			}
		}
}
