/*
 * Lays out a list of wallpapers three to a list row, one big slot and two small ones, loads their
 * thumbnails through RequestManager, and opens OnlineWallpaperPreviewActivity on a tap. The url
 * list built by the constructor or refreshList is read by flat index, so row r shows urls 3r, 3r+1
 * and 3r+2, and getCount rounds up for a short last row. Each row's tag holds a view holder with
 * the slot views and their pending image loads, and getView cancels those loads before rebinding.
 * A tap converts all of mBackgrounds to AmsPic objects, stores them in AppData, and starts the
 * preview with the tapped flat index.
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

public class HottestBackgroundAdapterNoMetroStyle extends BaseAdapter {

    /**
     * Kept by reference, so the click handlers convert whatever list refreshList last supplied.
     */
    private ArrayList<Background> mBackgrounds;
    /**
     * Holds one thumbnail url per wallpaper in list order; its size alone decides the rows and
     * which slots are shown.
     */
    private ArrayList<String> mUrlList;
    private ArrayList<String> mNameList;
    private Context mContext;
    /**
     * Set at the top of each getView; the click listeners snapshot it when they are constructed.
     */
    private int pos = -1;
    /**
     * Used as the placeholder for the big slot in every row.
     */
    private Bitmap defaultBigBgBitmap;
    /**
     * Shared as the placeholder by both small slots in every row.
     */
    private Bitmap defaultSmallBgBitmap;

    public HottestBackgroundAdapterNoMetroStyle(ArrayList<Background> wallpapers, Context mContext) {
        this.mContext = mContext;
        this.mBackgrounds = wallpapers;
        mUrlList = new ArrayList<String>();
        mNameList = new ArrayList<String>();
        for (int i = 0; i < wallpapers.size(); i++) {
        	AmsPic item = BackgroundToAmsPicUtils.BgToAmsPic(wallpapers.get(i));
            mUrlList.add(WallpaperUtils.getCorrectPicUrl(mContext, item, true).url);
            mNameList.add(wallpapers.get(i).getName());
        }

        Bitmap smallIcon = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.nine_patch_icn);
        Bitmap smallBg = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.nine_patch_bg);
        // Both placeholders come from the same decoded background and icon, merged with the
        // arguments 206, 183 and 96, 86.
        defaultBigBgBitmap = DpToPxUtills.mergeBitmap(smallBg,smallIcon,206,183);
        defaultSmallBgBitmap = DpToPxUtills.mergeBitmap(smallBg,smallIcon,96,86);
    }
    /**
     * The new list is swapped in and the rows rebuilt from it.
     */
    public void refreshList(ArrayList<Background> wallpapers){
    	// The lists are cleared first so a shorter new list leaves no stale urls; the new urls
    	// come from getFobjs().get_489x435().
    	mUrlList.clear();
    	mNameList.clear();
        mBackgrounds = wallpapers;
        for (int i = 0; i < wallpapers.size(); i++) {
            mUrlList.add(wallpapers.get(i).getFobjs().get_489x435());
            mNameList.add(wallpapers.get(i).getName());
        }
        // Makes getCount and getView run again against the new urls.
        notifyDataSetChanged();
    }

    // Each row shows one big and two small wallpapers.
    private int getInitalIndexByPosition(int pos) {
        // Row 2 starts at flat index 6 and covers 6, 7 and 8.
        return 3 * pos;
    }

    @Override
    public int getCount() {
        // A partial last row is counted too. With 8 urls there are 3 rows, and the last one shows
        // urls 6 and 7.
        return mUrlList != null ? (mUrlList.size() + 2) / 3 : 0;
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
     * Rows report themselves disabled, so taps are handled only by the slot frames' own listeners.
     */
    @Override
    public boolean isEnabled(int position) {
    	return false;
    }

     
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Must be set before the listeners below are created, since their realPos initialisers
        // read it then.
        pos = position;
        View view = convertView;

        // A row is inflated only when no recycled view is given; the holder caches the three
        // frames and three image views.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.discovery_hottest_background_listitem_nometrostyle, null);
            viewHolder holder = new viewHolder();
            holder.mBigImageViewItem = (FrameLayout) view.findViewById(R.id.hotest_background_image_big_item);
            holder.mSmallImageViewOneItem = (FrameLayout) view.findViewById(R.id.hotest_background_image_smallone_item);
            holder.mSmallImageViewaTwoItem = (FrameLayout) view.findViewById(R.id.hotest_background_image_smalltwo_item);
            holder.mBigImageView = (RoundedImageView) view.findViewById(R.id.hotest_background_image_big);
            holder.mSmallImageViewOne = (RoundedImageView) view.findViewById(R.id.hotest_background_image_smallone);
            holder.mSmallImageViewaTwo = (RoundedImageView) view.findViewById(R.id.hotest_background_image_smalltwo);
            view.setTag(holder);
        }

        // Cancelling the previous row's loads stops a late image from appearing in the recycled
        // view.
        viewHolder holder = (viewHolder) view.getTag();
        if (holder.bigImageRequest != null) {
            holder.bigImageRequest.cancelRequest();
        }
        if (holder.smallOneImageRequest != null) {
            holder.smallOneImageRequest.cancelRequest();
        }
        if (holder.smallTwoImageRequest != null) {
            holder.smallTwoImageRequest.cancelRequest();
        }
        int initial = getInitalIndexByPosition(position);
        // A missing url hides its slot.
        try {
            // The get runs before the slot is made visible, so an out-of-range index jumps to the
            // catch without showing the slot; the reset to VISIBLE is needed because a recycled
            // row may have hidden it.
            String urlOne = mUrlList.get(initial);
            holder.mBigImageViewItem.setVisibility(View.VISIBLE);
            holder.mBigImageView.setVisibility(View.VISIBLE);
            // The big slot uses the larger placeholder, and the container is kept so the next
            // rebind can cancel it.
            holder.bigImageRequest = RequestManager.loadImage(urlOne,
            		RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(
            				holder.mBigImageView, defaultBigBgBitmap, defaultBigBgBitmap));
            holder.mBigImageViewItem.setOnClickListener(new View.OnClickListener() {
                // Computed from pos when the listener is constructed, so row 1 stores 3.
                int realPos = pos * 3;
                @Override
                public void onClick(View v) {
                    // The tap is skipped when isFastDoubleClick() returns true.
                    if (!WallpaperUtils.isFastDoubleClick()) {
                        Intent bgPreviewIntent = new Intent();
                        bgPreviewIntent.setClass(mContext, OnlineWallpaperPreviewActivity.class);
                        // The position extra is the tapped wallpaper's index in this newly
                        // converted list.
                        ArrayList<AmsPic> wallpaperList = getCorrectList(mBackgrounds);
                        AppData.getInstance().setmWallpaperList(wallpaperList);
                        bgPreviewIntent.putExtra("position", realPos);
                        bgPreviewIntent.putExtra("loadMore", false);
                        mContext.startActivity(bgPreviewIntent);
                    }
                }
            });
        } catch (Exception e) {
            // Hides a slot that has no url in a short last row.
            holder.mBigImageViewItem.setVisibility(View.GONE);
            holder.mBigImageView.setVisibility(View.GONE);
        }
        try {
            String urlTwo = mUrlList.get(initial + 1);
            holder.mSmallImageViewOne.setVisibility(View.VISIBLE);
            holder.mSmallImageViewOneItem.setVisibility(View.VISIBLE);
            // Both small slots share the smaller placeholder.
            holder.smallOneImageRequest = RequestManager.loadImage(urlTwo,
            		RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(
            				holder.mSmallImageViewOne, defaultSmallBgBitmap, defaultSmallBgBitmap));
            holder.mSmallImageViewOneItem.setOnClickListener(new View.OnClickListener() {
                // Row 1 gives 4.
                int realPos = pos * 3 + 1;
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
            holder.mSmallImageViewOneItem.setVisibility(View.GONE);
            holder.mSmallImageViewOne.setVisibility(View.GONE);
        }
        try {
            // With 8 urls, row 2 reads index 8 here, which throws, so only this slot is hidden and
            // the row shows urls 6 and 7.
            String urlThree = mUrlList.get(initial + 2);
            holder.mSmallImageViewaTwo.setVisibility(View.VISIBLE);
            holder.mSmallImageViewaTwoItem.setVisibility(View.VISIBLE);
            holder.smallTwoImageRequest = RequestManager.loadImage(urlThree,
            		RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(
            				holder.mSmallImageViewaTwo, defaultSmallBgBitmap, defaultSmallBgBitmap));
            holder.mSmallImageViewaTwoItem.setOnClickListener(new View.OnClickListener() {
                // Row 0 gives 2.
                int realPos = pos * 3 + 2;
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
            holder.mSmallImageViewaTwoItem.setVisibility(View.GONE);
            holder.mSmallImageViewaTwo.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds one row's views and the pending image load for each of its three slots.
     */
    private class viewHolder {
        public ImageLoader.ImageContainer bigImageRequest;
        public ImageLoader.ImageContainer smallOneImageRequest;
        public ImageLoader.ImageContainer smallTwoImageRequest;
        public RoundedImageView mBigImageView;
        public RoundedImageView mSmallImageViewOne;
        public RoundedImageView mSmallImageViewaTwo;
        public FrameLayout mBigImageViewItem;
        public FrameLayout mSmallImageViewOneItem;
        public FrameLayout mSmallImageViewaTwoItem;
    }

    /**
     * Builds a new list on every call, in backgroundList order, so its indices match the flat
     * indices used by the slots.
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
