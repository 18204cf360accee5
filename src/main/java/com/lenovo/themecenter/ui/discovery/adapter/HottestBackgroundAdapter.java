/*
 * Lays out background wallpapers as alternating rows, with one large picture on each even row and
 * two small ones on each odd row, so every pair of rows uses three entries of the background list.
 * getCorrectIndexInContainer maps a row to the list indexes it shows. getView inflates the row
 * layout, loads the pictures through RequestManager and hides any slot whose index runs past the
 * list. getCorrectClickListener builds the tap handler for each slot. A tap turns the chosen
 * Background into an AmsPic, resolves its picture URL and opens ThirdCropActivity with a
 * WallPaperItem describing it.
 */
package com.lenovo.themecenter.ui.discovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.helper.BackgroundToAmsPicUtils;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.wallpaper.AmsPic;
import com.lenovo.themecenter.wallpaper.OnlineItemInfo;
import com.lenovo.themecenter.wallpaper.ThirdCropActivity;
import com.lenovo.themecenter.wallpaper.WallPaperItem;
import com.lenovo.themecenter.wallpaper.WallpaperUtils;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.util.ArrayList;

public class HottestBackgroundAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * URLs share indexes with mBackgrounds, and getView reads them at the indexes
     * getCorrectIndexInContainer returns.
     */
    private ArrayList<String> mUrlList;
    private ArrayList<String> mNameList = null;
    private ArrayList<Background> mBackgrounds = null;

    private Bitmap defaultBigBgBitmap;
    private Bitmap defaultSmallBgBitmap;

    /**
     * Row position last given to getView or getCorrectClickListener, which each listener reads
     * once, when it is built.
     */
    private int pos = -1;
    public final static int VIEW_TYPE = 0;

    /**
     * Stored as the row view's tag to record which of the two layouts the row was inflated from.
     */
    public final static int VIEW_TYPE_BIG_BG = 1;
    public final static int VIEW_TYPE_SMALL_BG = 2;

    public HottestBackgroundAdapter(final ArrayList<Background> amsPicsList, Context mContext) {
        this.mBackgrounds = amsPicsList;
        mUrlList = new ArrayList<String>();
        mNameList = new ArrayList<String>();
        for (int i = 0; i < amsPicsList.size(); i++) {
            // Each slot loads the URL that get_489x435 returns from the background's fobjs.
            mUrlList.add(amsPicsList.get(i).getFobjs().get_489x435());
            mNameList.add(amsPicsList.get(i).getName());
        }
        this.mContext = mContext;
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nine_patch_icn);
        Bitmap bg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nine_patch_bg);
        
        // Both placeholders merge the same background and icon, at 206 by 183 for large slots and
        // 96 by 86 for small ones.
        defaultBigBgBitmap = DpToPxUtills.mergeBitmap(bg,icon , 206,183);
        defaultSmallBgBitmap = DpToPxUtills.mergeBitmap(bg,icon , 96,86);
    }
    
    /**
     * Maps a row to the background indexes it shows, three per pair of rows: even row p gets
     * 3*(p/2), and odd row p gets 3*(p/2)+1 and 3*(p/2)+2. For example, row 2 gives [3] and row 3
     * gives [4, 5]. The indexes are not checked against the list, so callers must handle an index
     * past its end.
     */
    private ArrayList<Integer> getCorrectIndexInContainer(int position){
        ArrayList<Integer> resultSet = new ArrayList<Integer>();
        
        if(position % 2 == 0){ //single line
            int radix = position/2;
            // radix*2+radix is 3*radix, the first index used by this pair of rows.
            int targetIndexOfPosition = radix*2+radix;
            resultSet.add(targetIndexOfPosition);
        }else{ //double line
            int radix = position/2;
            int targetIndexOfPosition = radix*2+radix+1;
            resultSet.add(targetIndexOfPosition);
            resultSet.add(targetIndexOfPosition+1);
        }
        
        return resultSet;
    }
    
    /**
     * Builds the tap handler for one slot of a row. When isBig is true it uses index 0 of the
     * row's indexes. Otherwise resId 0 picks the first small slot and any other value picks the
     * second. The index is resolved once, when the listener is created, by a field initializer
     * that reads pos.
     */
    private View.OnClickListener getCorrectClickListener(int position , final boolean isBig, int resId) {
        // This has to run before the listener below is created, because its mpos initializer reads
        // the field.
        pos = position;
        
        if(isBig){
            return new View.OnClickListener() {
                // Fixed at creation, so later changes to pos do not move this listener to another
                // background.
                int mpos = getCorrectIndexInContainer(pos).get(0);

                @Override
                public void onClick(View arg0) {
                    if (!WallpaperUtils.isFastDoubleClick()) {
                        Background currentBackground = mBackgrounds.get(mpos);
                        // The crop screen works on AmsPic, so the Background is converted before
                        // anything else is read from it.
                        AmsPic item = BackgroundToAmsPicUtils.BgToAmsPic(currentBackground);
                        
                        // getCorrectPicUrl is called with false here and again below for the
                        // dimension, and an empty URL ends the tap without opening anything.
                        String url = WallpaperUtils.getCorrectPicUrl(mContext, item, false).url;
                        if (!TextUtils.isEmpty(url)) {
                            WallPaperItem wallPaperItem = new WallPaperItem("online", url,
                                    null, item.getPackagename(), -1, "wallpaper");
                            // The info holds the author, the resolved dimension, the URL of the
                            // first entry of getPicUrls and the name, so it expects getPicUrls to
                            // have at least one entry.
                            OnlineItemInfo info = new OnlineItemInfo(item.getAuthor(),
                                    WallpaperUtils.getCorrectPicUrl(mContext, item, false).dimension,
                                    item.getPicUrls().get(0).url, item.getName());
                            wallPaperItem.setOnlineItemInfo(info);
                            if (wallPaperItem != null) {
                                Intent mIntent = new Intent();
                                // ThirdCropActivity receives the item under "wallpaper" with its
                                // point position set to 0, and "mBenableGalleryEntrance" set to
                                // false.
                                mIntent.setClass(mContext, ThirdCropActivity.class);
                                ArrayList<AmsPic> mList = new ArrayList<AmsPic>();
                                mList.add(item);
                                wallPaperItem.setmPointPosition(0);
                                mIntent.putExtra("wallpaper", wallPaperItem);
                                mIntent.putExtra("mBenableGalleryEntrance", false);
                                mContext.startActivity(mIntent);
                            }
                        }
                    }
                }
            };
        }else{
            switch (resId)
            {
            // First small slot of an odd row, which uses index 0 of the row's indexes, the same as
            // a large slot.
            case 0:
                return new View.OnClickListener() {
                    int mpos = getCorrectIndexInContainer(pos).get(0);

                    @Override
                    public void onClick(View arg0) {
                        
                        if (!WallpaperUtils.isFastDoubleClick()) {
                            Background currentBackground = mBackgrounds.get(mpos);
                            AmsPic item = BackgroundToAmsPicUtils.BgToAmsPic(currentBackground);
                            
                            String url = WallpaperUtils.getCorrectPicUrl(mContext, item, false).url;
                            if (!TextUtils.isEmpty(url)) {
                                WallPaperItem wallPaperItem = new WallPaperItem("online", url,
                                        null, item.getPackagename(), -1, "wallpaper");
                                OnlineItemInfo info = new OnlineItemInfo(item.getAuthor(),
                                        WallpaperUtils.getCorrectPicUrl(mContext, item, false).dimension,
                                        item.getPicUrls().get(0).url, item.getName());
                                wallPaperItem.setOnlineItemInfo(info);
                                if (wallPaperItem != null) {
                                    Intent mIntent = new Intent();
                                    mIntent.setClass(mContext, ThirdCropActivity.class);
                                    ArrayList<AmsPic> mList = new ArrayList<AmsPic>();
                                    mList.add(item);
                                    wallPaperItem.setmPointPosition(0);
                                    mIntent.putExtra("wallpaper", wallPaperItem);
                                    mIntent.putExtra("mBenableGalleryEntrance", false);
                                    mContext.startActivity(mIntent);
                                }
                            }
                        }
                    }
                };
            // Any resId other than 0 picks the second small slot, which uses index 1 of the row's
            // indexes.
            default:
                return new View.OnClickListener() {
                    int mpos = getCorrectIndexInContainer(pos).get(1);

                    @Override
                    public void onClick(View arg0) {
                        
                        if (!WallpaperUtils.isFastDoubleClick()) {
                            Background currentBackground = mBackgrounds.get(mpos);
                            AmsPic item = BackgroundToAmsPicUtils.BgToAmsPic(currentBackground);
                            
                            String url = WallpaperUtils.getCorrectPicUrl(mContext, item, false).url;
                            if (!TextUtils.isEmpty(url)) {
                                WallPaperItem wallPaperItem = new WallPaperItem("online", url,
                                        null, item.getPackagename(), -1, "wallpaper");
                                OnlineItemInfo info = new OnlineItemInfo(item.getAuthor(),
                                        WallpaperUtils.getCorrectPicUrl(mContext, item, false).dimension,
                                        item.getPicUrls().get(0).url, item.getName());
                                wallPaperItem.setOnlineItemInfo(info);
                                if (wallPaperItem != null) {
                                    Intent mIntent = new Intent();
                                    mIntent.setClass(mContext, ThirdCropActivity.class);
                                    ArrayList<AmsPic> mList = new ArrayList<AmsPic>();
                                    mList.add(item);
                                    wallPaperItem.setmPointPosition(0);
                                    mIntent.putExtra("wallpaper", wallPaperItem);
                                    mIntent.putExtra("mBenableGalleryEntrance", false);
                                    mContext.startActivity(mIntent);
                                }
                            }
                        }
                    }
                };
            }
        }
    }

    @Override
    public int getCount() {
        // Two rows for every full group of three backgrounds, plus one more pair. For example, 5
        // backgrounds give (5/3+1)*2 = 4 rows showing indexes 0, 1 and 2, 3, then 4 and 5. Index 5
        // is past the list, so getView hides that slot. With 6 backgrounds there are 6 rows, and
        // the last two ask for indexes 6 to 8, so all of their slots are hidden.
        return mUrlList != null ? ((mUrlList.size() / 3) + 1) * 2 : 0;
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

    /**
     * Rows report disabled, so taps are handled only by the listeners set on each image frame.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        pos = position;
        
        FrameLayout mBigImageViewItem = null;
        FrameLayout mSmallImageViewOneItem = null;
        FrameLayout mSmallImageViewTwoItem = null;
        
        RoundedImageView mBigImageView = null;
        RoundedImageView mSmallImageViewOne = null;
        RoundedImageView mSmallImageViewTwo = null;
        
        LinearLayout wholeImageView = null;
        LinearLayout wholeImageViewOne = null;
        LinearLayout wholeImageViewTwo = null;

        // Even rows use the one-picture layout and odd rows the two-picture layout, and a new view
        // is inflated on every call whether or not convertView is given.
        if (position % 2 == 0) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.discovery_hottest_background_listview_item, null);
            mBigImageViewItem = (FrameLayout) convertView
                    .findViewById(R.id.hotest_background_image_item);
            mBigImageView = (RoundedImageView) convertView.findViewById(R.id.hotest_background_image);
            wholeImageView = (LinearLayout) convertView.findViewById(R.id.hotest_background_image_outline);
            
            // Slots start visible, and only the catch below turns one off when its index is
            // missing.
            mBigImageViewItem.setVisibility(View.VISIBLE);
            mBigImageView.setVisibility(View.VISIBLE);
            wholeImageView.setVisibility(View.VISIBLE);
            // mUrlList.get throws IndexOutOfBoundsException when the row's index is past the list,
            // as row 4 of six backgrounds does by asking for index 6. The catch then hides the
            // whole outline, and because the throw comes before setOnClickListener, the slot gets
            // no listener.
            try {
                String mTargetUrlString = mUrlList.get(getCorrectIndexInContainer(position).get(0));
                // The large placeholder is passed for both bitmap arguments of the image listener.
                RequestManager.loadImage(mTargetUrlString,
                        RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(mBigImageView,
                                defaultBigBgBitmap, defaultBigBgBitmap));
                mBigImageViewItem.setOnClickListener(getCorrectClickListener(position , true, 0));
            } catch (IndexOutOfBoundsException e) {
                wholeImageView.setVisibility(View.GONE);
            }

            convertView.setTag(VIEW_TYPE_BIG_BG);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.discovery_hottest_backgroud_listview_item_two, null);
            mSmallImageViewOneItem = (FrameLayout) convertView.findViewById(R.id.hotest_background_image_item);
            mSmallImageViewTwoItem = (FrameLayout) convertView.findViewById(R.id.hotest_background_image2_item);
                
            mSmallImageViewOne = (RoundedImageView) convertView.findViewById(R.id.hotest_background_image);
            mSmallImageViewTwo = (RoundedImageView) convertView.findViewById(R.id.hotest_background_image2);
            wholeImageViewOne = (LinearLayout) convertView.findViewById(R.id.hotest_background_image_outline);
            wholeImageViewTwo = (LinearLayout) convertView.findViewById(R.id.hotest_background_image_outline2);
            
            mSmallImageViewOneItem.setVisibility(View.VISIBLE);
            mSmallImageViewTwoItem.setVisibility(View.VISIBLE);
            mSmallImageViewOne.setVisibility(View.VISIBLE);
            mSmallImageViewTwo.setVisibility(View.VISIBLE);
            wholeImageViewOne.setVisibility(View.VISIBLE);
            wholeImageViewTwo.setVisibility(View.VISIBLE);
            // Each small slot is tried on its own, so a list that ends after the first slot still
            // shows it and hides only the second. With five backgrounds, row 3 shows index 4 and
            // hides the slot for index 5.
            try {
                String mTargetUrlStringForOne = mUrlList.get(getCorrectIndexInContainer(position).get(0));
                RequestManager.loadImage(mTargetUrlStringForOne,
                        RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(mSmallImageViewOne,
                                defaultSmallBgBitmap, defaultSmallBgBitmap));
                mSmallImageViewOneItem.setOnClickListener(getCorrectClickListener(position , false, 0));
            } catch (IndexOutOfBoundsException e) {
                wholeImageViewOne.setVisibility(View.GONE);
            }
            try {
                String mTargetUrlStringForTwo = mUrlList.get(getCorrectIndexInContainer(position).get(1));
                RequestManager.loadImage(mTargetUrlStringForTwo,
                        RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(mSmallImageViewTwo,
                                defaultSmallBgBitmap, defaultSmallBgBitmap));
                // resId 1 makes the listener use the second index of this row.
                mSmallImageViewTwoItem.setOnClickListener(getCorrectClickListener(position , false, 1));
            } catch (IndexOutOfBoundsException e) {
                wholeImageViewTwo.setVisibility(View.GONE);
            }
            
            convertView.setTag(VIEW_TYPE_SMALL_BG);
        }

        return convertView;
    }

    private class viewHolder {
        public RoundedImageView mBigImageView;
        public RoundedImageView mSmallImageViewOne;
        public RoundedImageView mSmallImageViewaTwo;
        public ImageLoader.ImageContainer imageRequest;
    }

}
