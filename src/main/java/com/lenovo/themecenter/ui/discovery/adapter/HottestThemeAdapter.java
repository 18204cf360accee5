/*
 * Binds theme entries to rows with a rounded cover image, a name and a price label, and tapping a
 * row's image frame opens the theme preview for that resource. The constructor and refreshList
 * build three string lists parallel to the Resource list, so index i of each describes resource i,
 * and tag every resource with the category "themesuite". getView recycles rows through a holder,
 * cancels the row's earlier image request, starts a load through the rounded-image listener of
 * RequestManager, and sets a click listener that keeps the row's own position.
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

public class HottestThemeAdapter extends BaseAdapter{
    
    /**
     * Parallel to mThemeInfos: entry i of the URL, name and price lists all come from
     * mThemeInfos.get(i).
     */
    private ArrayList<String> mUrlList = new ArrayList<String>();
    private ArrayList<String> mNameList = new ArrayList<String>();
    private ArrayList<String> mPriceList = new ArrayList<String>();
    private Context mContext;
    private ArrayList<Resource> mThemeInfos;
    private Bitmap defaultBitmap;
    /**
     * Position of the latest getView call; each click listener copies it at creation so it keeps
     * its own row's index.
     */
    int pos = -1;

    private class viewHolder {
        public FrameLayout mImageViewItem;
        public RoundedImageView mImageView;
        public TextView mNameTextView;
        public TextView mPriceTextView;
        public ImageLoader.ImageContainer imageRequest;
    }

    /**
     * The list is kept by reference, and each Resource is changed in place by setCategory.
     */
    public HottestThemeAdapter(ArrayList<Resource> resList, Context mContext) {
        mThemeInfos = resList;
        for (Resource resource : mThemeInfos) {
            mUrlList.add(ConstValue.REDIRECT_SERVER_LINK
                    + resource.getResourceIconAddr());
            mNameList.add(resource.getResourceName());
            if(!resource.getResourceIsPay()){
                String freeString = mContext.getResources().getString(R.string.title_free);
                mPriceList.add(freeString);
            }else{
                // Paid entries read as the fullwidth currency sign U+FFE5, a space and the price,
                // so a price of 5 shows "￥ 5".
                mPriceList.add("\uffe5 "+resource.getResourcePrice());
            }
            resource.setCategory("themesuite");
        }
        this.mContext = mContext;
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.nine_patch_icn);
        Bitmap bg = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.nine_patch_bg);
        // Unlike the font and ring adapters, 187 rather than 105 is passed as the last size
        // argument for the merged placeholder.
        defaultBitmap = DpToPxUtills.mergeBitmap(bg, icon, 105, 187);
    }
    
    /**
     * The lists are cleared first so entries from the previous data don't remain, then rebuilt and
     * the list is told to rebind its rows.
     */
    public void refreshList(ArrayList<Resource> resList){
        mUrlList.clear();
        mNameList.clear();
        mPriceList.clear();
        mThemeInfos = resList;
        for (Resource resource : mThemeInfos) {
            mUrlList.add(ConstValue.REDIRECT_SERVER_LINK
                    + resource.getResourceIconAddr());
            mNameList.add(resource.getResourceName());
            if(!resource.getResourceIsPay()){
                String freeString = mContext.getResources().getString(R.string.title_free);
                mPriceList.add(freeString);
            }else{
                mPriceList.add("\uffe5 "+resource.getResourcePrice());
            }
            resource.setCategory("themesuite");
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUrlList == null ? 0 : mUrlList.size();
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

    @Override
    public boolean isEnabled(int position) {
        // Rows are disabled for the list's own item clicks; the image frame listener handles taps.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        pos = position;
        // Inflated without a parent; the holder caches the child views as the row's tag for later
        // reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.discovery_hottest_theme_listview_item, null);
            viewHolder holder = new viewHolder();
            holder.mImageViewItem = (FrameLayout) convertView
                    .findViewById(R.id.hotest_theme_image_item);
            holder.mImageView = (RoundedImageView) convertView
                    .findViewById(R.id.hotest_theme_image);
            holder.mNameTextView = (TextView) convertView
                    .findViewById(R.id.hotest_theme_name);
            holder.mPriceTextView = (TextView) convertView
                    .findViewById(R.id.hotest_theme_price);
            convertView.setTag(holder);
        }
        viewHolder holder = (viewHolder) convertView.getTag();

        // A reused row may still be loading the image for its earlier position; cancelling it
        // keeps that image out of this row.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        
        
        holder.mNameTextView.setText(mNameList.get(position));
        holder.mPriceTextView.setText(mPriceList.get(position));

        String targetUrlString = mUrlList.get(position);
        // The rounded-image listener is used because the holder's view is a RoundedImageView; the
        // returned container is stored so the next bind can cancel it.
        holder.imageRequest = RequestManager
                .loadImage(
                        targetUrlString,
                        RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(
                                holder.mImageView, defaultBitmap, defaultBitmap));
        
        holder.mImageViewItem.setOnClickListener(new View.OnClickListener(){
            int mpos = pos;
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // Every theme opens the same ThemePreviewBaseActivity, with the tapped Resource
                // sent as a Serializable extra under the shared key.
                intent.setClassName(mContext, ThemePreviewBaseActivity.class.getName());
                intent.putExtra("com.themecenter.objecttran.ser", (Serializable)mThemeInfos.get(mpos));
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }
}
