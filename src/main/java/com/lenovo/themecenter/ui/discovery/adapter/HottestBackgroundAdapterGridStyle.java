/*
 * Lays out a list of wallpapers four to a list row, loads each slot's thumbnail through
 * RequestManager, and opens OnlineWallpaperPreviewActivity when a slot is tapped. The constructor
 * and refreshList fill mUrlList from the Background list, and getCount and getView read it by flat
 * index, so row r shows urls 4r to 4r+3. A view holder kept in each row's tag carries the slot
 * views and their pending image loads, and getView cancels those loads before it rebinds a
 * recycled row. On a tap the whole mBackgrounds list is converted to AmsPic objects and stored in
 * AppData, then the preview activity starts with the tapped flat index.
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

public class HottestBackgroundAdapterGridStyle extends BaseAdapter {

    /**
     * Kept by reference, not copied, so the click handlers convert whatever list was last given to
     * the constructor or refreshList.
     */
    private ArrayList<Background> mBackgrounds;
    /**
     * Holds one thumbnail url per wallpaper in the order of mBackgrounds; its size alone decides
     * the row count and which slots are shown.
     */
    private ArrayList<String> mUrlList;
    private ArrayList<String> mNameList;
    private Context mContext;
    /**
     * Holds the row position last passed to getView; each slot's click listener copies it into
     * realPos when the listener is constructed.
     */
    private int pos = -1;
    /**
     * Built once per adapter and shared as the placeholder by every slot in every row.
     */
    private Bitmap defaultSmallBgBitmap;

    public HottestBackgroundAdapterGridStyle(ArrayList<Background> wallpapers, Context mContext) {
        this.mContext = mContext;
        this.mBackgrounds = wallpapers;
        mUrlList = new ArrayList<String>();
        mNameList = new ArrayList<String>();
        // Walks the list once so mUrlList and mNameList end with one entry per wallpaper, in the
        // same order as mBackgrounds.
        for (int i = 0; i < wallpapers.size(); i++) {
            AmsPic item =BackgroundToAmsPicUtils.BgToAmsPic(wallpapers.get(i));
            mUrlList.add(WallpaperUtils.getCorrectPicUrl(mContext, item, true).url);
            mNameList.add(wallpapers.get(i).getName());
        }

        // Both resources are decoded once here rather than on every getView call; mergeBitmap
        // combines the background and the icon using the arguments 160 and 160.
        Bitmap smallIcon2 = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.nine_patch_icn);
        Bitmap smallBg2 = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.nine_patch_bg);
        defaultSmallBgBitmap = DpToPxUtills.mergeBitmap(smallBg2,smallIcon2,160,160);
    }
    /**
     * The new list is swapped in and the rows rebuilt from it.
     */
    public void refreshList(ArrayList<Background> wallpapers){
    	// Both lists are cleared before they are refilled so no url from the previous list
    	// survives; here the url is read directly from getFobjs().get_489x435() rather than
    	// through getCorrectPicUrl.
    	mUrlList.clear();
    	mNameList.clear();
        mBackgrounds = wallpapers;
        for (int i = 0; i < wallpapers.size(); i++) {
            mUrlList.add(wallpapers.get(i).getFobjs().get_489x435());
            mNameList.add(wallpapers.get(i).getName());
        }
        // Makes the list call getCount and getView again against the new urls.
        notifyDataSetChanged();
    }

    // Each row shows four wallpapers.
    private int getInitalIndexByPosition(int pos) {
        // Row 2 starts at flat index 8, so its slots read urls 8, 9, 10 and 11.
        return 4 * pos;
    }

    @Override
    public int getCount() {
        // Rounding up counts a final partial row. With 10 urls there are 3 rows, and the last row
        // shows urls 8 and 9.
        return mUrlList != null ? (mUrlList.size() + 3) / 4 : 0;
    }

     
    @Override
    public Object getItem(int position) {
        // Returns no item; wallpaper data reaches the preview only through the slot click
        // listeners.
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
     * Because every row reports itself disabled, the list does not treat a row as clickable, and
     * taps reach the FrameLayout slots only through their own listeners.
     */
    @Override
    public boolean isEnabled(int position) {
    	return false;
    }

     
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Must be set before the listeners below are created, because their realPos initialisers
        // read it at that moment.
        pos = position;
        View view = convertView;

        // A row is inflated only when there is no view to recycle; the holder caches the four
        // image views and their four frames so later calls skip findViewById.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.new_home_hottest_wallpaper_listview_item, null);
            viewHolder holder = new viewHolder();
            holder.mSmallImage1 = (RoundedImageView) view.findViewById(R.id.new_home_hotest_background_image1);
            holder.mSmallImage2 = (RoundedImageView) view.findViewById(R.id.new_home_hotest_background_image2);
            holder.mSmallImage4 = (RoundedImageView) view.findViewById(R.id.new_home_hotest_background_image4);
            holder.mSmallImage5 = (RoundedImageView) view.findViewById(R.id.new_home_hotest_background_image5);
            holder.mSmallImageItem1 = (FrameLayout) view.findViewById(R.id.new_home_hotest_background_image_item1);
            holder.mSmallImageItem2 = (FrameLayout) view.findViewById(R.id.new_home_hotest_background_image_item2);
            holder.mSmallImageItem4 = (FrameLayout) view.findViewById(R.id.new_home_hotest_background_image_item4);
            holder.mSmallImageItem5 = (FrameLayout) view.findViewById(R.id.new_home_hotest_background_image_item5);
            view.setTag(holder);
        }

        // A recycled row may still be loading images for the row it showed before; cancelling them
        // keeps an old thumbnail from landing in this row.
        viewHolder holder = (viewHolder) view.getTag();
        if (holder.smallImageRequest1 != null) {
            holder.smallImageRequest1.cancelRequest();
        }
        if (holder.smallImageRequest2 != null) {
            holder.smallImageRequest2.cancelRequest();
        }
        if (holder.smallImageRequest4 != null) {
            holder.smallImageRequest4.cancelRequest();
        }
        if (holder.smallImageRequest5 != null) {
            holder.smallImageRequest5.cancelRequest();
        }
        int initial = getInitalIndexByPosition(position);
        // A missing url hides its slot.
        try {
            // get throws IndexOutOfBoundsException past the end of the list, and that happens
            // before the slot is made visible, so the catch hides it; the reset to VISIBLE is
            // needed because a recycled row may have had this slot hidden.
            String urlOne = mUrlList.get(initial);
            holder.mSmallImageItem1.setVisibility(View.VISIBLE);
            holder.mSmallImage1.setVisibility(View.VISIBLE);
            // The returned container is kept in the holder so the next rebind can cancel it; the
            // merged placeholder fills both bitmap arguments.
            holder.smallImageRequest1 = RequestManager.loadImage(urlOne,
                    RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(
                    		holder.mSmallImage1, defaultSmallBgBitmap,
                    		defaultSmallBgBitmap));
            holder.mSmallImageItem1.setOnClickListener(new View.OnClickListener() {
                // Initialised when the listener is constructed, so it keeps this row's flat index
                // even after pos changes on later getView calls; row 2 gives 8.
                int realPos = pos * 4;
                @Override
                public void onClick(View v) {
                    // Nothing happens when WallpaperUtils.isFastDoubleClick() returns true.
                    if (!WallpaperUtils.isFastDoubleClick()) {
                        Intent bgPreviewIntent = new Intent();
                        bgPreviewIntent.setClass(mContext, OnlineWallpaperPreviewActivity.class);
                        // A new converted list is stored in AppData on each tap, and the position
                        // extra is the tapped wallpaper's index in that list.
                        ArrayList<AmsPic> wallpaperList = getCorrectList(mBackgrounds);
                        AppData.getInstance().setmWallpaperList(wallpaperList);
                        bgPreviewIntent.putExtra("position", realPos);
                        bgPreviewIntent.putExtra("loadMore", false);
                        mContext.startActivity(bgPreviewIntent);
                    }
                }
            });
        } catch (Exception e) {
            // Both the frame and the image view are hidden so a short last row shows no empty
            // tile.
            holder.mSmallImageItem1.setVisibility(View.GONE);
            holder.mSmallImage1.setVisibility(View.GONE);
        }
        try {
            // Follows the same pattern as the first slot, offset by one; with 9 urls, row 2 reads
            // index 9 here, which throws, so this slot and the two after it are hidden.
            String urlTwo = mUrlList.get(initial + 1);
            holder.mSmallImage2.setVisibility(View.VISIBLE);
            holder.mSmallImageItem2.setVisibility(View.VISIBLE);
            holder.smallImageRequest2 = RequestManager.loadImage(urlTwo,
            		RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(
            				holder.mSmallImage2, defaultSmallBgBitmap,
            				defaultSmallBgBitmap));
            holder.mSmallImageItem2.setOnClickListener(new View.OnClickListener() {
                // Row 1 gives 5.
                int realPos = pos * 4 + 1;
                @Override
                public void onClick(View v) {
                    if (!WallpaperUtils.isFastDoubleClick()) {
                        Intent bgPreviewIntent = new Intent();
                        bgPreviewIntent.setClass(mContext, OnlineWallpaperPreviewActivity.class);
                        ArrayList<AmsPic> wallpaperList = getCorrectList(mBackgrounds);
                        AppData.getInstance().setmWallpaperList(wallpaperList);
                        bgPreviewIntent.putExtra("position", realPos);
                        bgPreviewIntent.putExtra("loadMore", false);
                        mContext.startActivity(bgPreviewIntent);
                    }
                }
            });
        } catch (Exception e) {
            holder.mSmallImageItem2.setVisibility(View.GONE);
            holder.mSmallImage2.setVisibility(View.GONE);
        }
        try {
            // The third slot is held in the views numbered 4.
            String urlThree = mUrlList.get(initial + 2);
            holder.mSmallImage4.setVisibility(View.VISIBLE);
            holder.mSmallImageItem4.setVisibility(View.VISIBLE);
            holder.smallImageRequest4 = RequestManager.loadImage(urlThree,
            		RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(
            				holder.mSmallImage4, defaultSmallBgBitmap,
            				defaultSmallBgBitmap));
            holder.mSmallImageItem4.setOnClickListener(new View.OnClickListener() {
                // Row 1 gives 6.
                int realPos = pos * 4 + 2;
                @Override
                public void onClick(View v) {
                    if (!WallpaperUtils.isFastDoubleClick()) {
                        Intent bgPreviewIntent = new Intent();
                        bgPreviewIntent.setClass(mContext, OnlineWallpaperPreviewActivity.class);
                        ArrayList<AmsPic> wallpaperList = getCorrectList(mBackgrounds);
                        AppData.getInstance().setmWallpaperList(wallpaperList);
                        bgPreviewIntent.putExtra("position", realPos);
                        bgPreviewIntent.putExtra("loadMore", false);
                        mContext.startActivity(bgPreviewIntent);
                    }
                }
            });
        } catch (Exception e) {
            holder.mSmallImageItem4.setVisibility(View.GONE);
            holder.mSmallImage4.setVisibility(View.GONE);
        }
        try {
            // The fourth slot is held in the views numbered 5; its local is also named urlThree.
            String urlThree = mUrlList.get(initial + 3);
            holder.mSmallImage5.setVisibility(View.VISIBLE);
            holder.mSmallImageItem5.setVisibility(View.VISIBLE);
            holder.smallImageRequest5 = RequestManager.loadImage(urlThree,
            		RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(
            				holder.mSmallImage5, defaultSmallBgBitmap,
            				defaultSmallBgBitmap));
            holder.mSmallImageItem5.setOnClickListener(new View.OnClickListener() {
                // Row 0 gives 3, the last index of the first row.
                int realPos = pos * 4 + 3;
                @Override
                public void onClick(View v) {
                    if (!WallpaperUtils.isFastDoubleClick()) {
                        Intent bgPreviewIntent = new Intent();
                        bgPreviewIntent.setClass(mContext, OnlineWallpaperPreviewActivity.class);
                        ArrayList<AmsPic> wallpaperList = getCorrectList(mBackgrounds);
                        AppData.getInstance().setmWallpaperList(wallpaperList);
                        bgPreviewIntent.putExtra("position", realPos);
                        bgPreviewIntent.putExtra("loadMore", false);
                        mContext.startActivity(bgPreviewIntent);
                    }
                }
            });
        } catch (Exception e) {
            holder.mSmallImageItem5.setVisibility(View.GONE);
            holder.mSmallImage5.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds the views of one row and the pending image load for each slot, numbered 1, 2, 4 and 5
     * to match the layout ids.
     */
    private class viewHolder {
        public ImageLoader.ImageContainer smallImageRequest1;
        public ImageLoader.ImageContainer smallImageRequest2;
        public ImageLoader.ImageContainer smallImageRequest4;
        public ImageLoader.ImageContainer smallImageRequest5;
        public RoundedImageView mSmallImage1;
        public RoundedImageView mSmallImage2;
        public RoundedImageView mSmallImage4;
        public RoundedImageView mSmallImage5;
        public FrameLayout mSmallImageItem1;
        public FrameLayout mSmallImageItem2;
        public FrameLayout mSmallImageItem4;
        public FrameLayout mSmallImageItem5;
    }

    /**
     * Builds a new AmsPic list in the same order as backgroundList on every call, so the index
     * from a tapped slot points at the matching wallpaper.
     */
    private ArrayList getCorrectList(ArrayList<Background> backgroundList) {
        ArrayList<AmsPic> mWallpaperList = new ArrayList<AmsPic>();
        for (int i = 0; i < backgroundList.size(); i++) {
        	AmsPic item = BackgroundToAmsPicUtils.BgToAmsPic(backgroundList.get(i));
            mWallpaperList.add(item);
        }
        return mWallpaperList;
    }
}
