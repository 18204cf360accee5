/*
 * Feeds a list with font entries: each Resource becomes a row with a remotely loaded icon, its
 * name and a price label, and tapping the row's image frame opens a preview for that resource. The
 * constructor and refreshList build three parallel string lists (icon URL, name, price) in the
 * same order as the resource list, so index i of each belongs to resource i, and getCount follows
 * the URL list. Each resource is also tagged with the category "font" as it is read. getView
 * recycles rows through a holder, cancels the holder's earlier image request before starting a new
 * one, and passes a merged placeholder bitmap for both bitmap arguments of the image listener.
 */
package com.lenovo.themecenter.ui.discovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.list.font.FontPreviewActivity;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class HottestFontAdapter extends BaseAdapter{
    
    /**
     * Parallel to mThemeInfos: entry i of mUrlList, mNameList and mPriceList all describe
     * mThemeInfos.get(i), and the constructor and refreshList rebuild all three together.
     */
    private ArrayList<String> mUrlList = new ArrayList<String>();
    private ArrayList<String> mNameList = new ArrayList<String>();
    private ArrayList<String> mPriceList = new ArrayList<String>();
    private Context mContext;
    private ArrayList<Resource> mThemeInfos;
    private Drawable defaultDrawable;
    private Bitmap defaultBitmap;
    /**
     * Position of the most recent getView call; each click listener copies it when created, so the
     * listener keeps its own row's index after later getView calls overwrite this field.
     */
    private int pos = -1;

    private class viewHolder {
        public FrameLayout mImageViewItem;
        public ImageView mImageView;
        public TextView mNameTextView;
        public TextView mPriceTextView;
        public ImageLoader.ImageContainer imageRequest;
    }

    /**
     * resList is kept by reference, not copied, and the loop uses the mContext parameter because
     * the field is only assigned after the loop.
     */
    public HottestFontAdapter(ArrayList<Resource> resList, Context mContext) {
        mThemeInfos = resList;
        for (Resource resource : mThemeInfos) {
            mUrlList.add(ConstValue.REDIRECT_SERVER_LINK
                    + resource.getResourceIconAddr());
            mNameList.add(resource.getResourceName());
            // Free items show the localized title_free string; paid items get the price text
            // instead.
            if(!resource.getResourceIsPay()){
                String freeString = mContext.getResources().getString(R.string.title_free);
                mPriceList.add(freeString);
            }else{
                // Paid items show the fullwidth currency sign U+FFE5, a space, then the price, so
                // a price of 3 gives "￥ 3".
                mPriceList.add("\uffe5 "+resource.getResourcePrice());
            }
            // This changes the caller's Resource objects; the same objects are later sent to the
            // preview activity carrying this category.
            resource.setCategory("font");
        }
        this.mContext = mContext;
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.nine_patch_icn);
        Bitmap bg = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.nine_patch_bg);
        // The placeholder is built once per adapter from the two nine-patch drawables and reused
        // for every row's loading image.
        defaultBitmap = DpToPxUtills.mergeBitmap(bg, icon, 105, 105);
    }
    
    /**
     * The three lists are cleared first so old entries don't pile up, rebuilt in the new list's
     * order, and notifyDataSetChanged then makes the list call getView again.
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
            resource.setCategory("font");
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUrlList == null ? 0 : mUrlList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are exposed; row data reaches other code only through the click
        // listener, which reads mThemeInfos.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Rows report themselves disabled, so the list's own item clicks are off; taps are caught
        // by the image frame's listener set in getView.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        pos = position;
        // A new row is inflated without a parent, and its four child views are cached in a holder
        // stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.discovery_hottest_font_listview_item, null);
            viewHolder holder = new viewHolder();
            holder.mImageViewItem = (FrameLayout) convertView
                    .findViewById(R.id.hotest_font_image_item);
            holder.mImageView = (ImageView) convertView
                    .findViewById(R.id.hotest_font_image);
            holder.mNameTextView = (TextView) convertView
                    .findViewById(R.id.hotest_font_name);
            holder.mPriceTextView = (TextView) convertView
                    .findViewById(R.id.hotest_font_price);
            convertView.setTag(holder);
        }
        viewHolder holder = (viewHolder) convertView.getTag();

        // A recycled row may still have a request for the position it showed before; cancelling it
        // keeps that image from landing in this row.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        
        // A new listener is set on every bind, replacing the one left from the row's previous
        // position.
        holder.mImageViewItem.setOnClickListener(new View.OnClickListener(){
            int mpos = pos;
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // The preview class comes from Utils using the resource's type id, with the font
                // preview activity's class name as the second argument; the Resource is sent as a
                // Serializable extra under the shared key.
                int resTypeId = mThemeInfos.get(mpos).getResTypeId();
                String className = Utils.getPreviewClassNameByResType(resTypeId, FontPreviewActivity.class.getName());
                intent.setClassName(mContext, className);
                intent.putExtra("com.themecenter.objecttran.ser", (Serializable)mThemeInfos.get(mpos));
                mContext.startActivity(intent);
            }
        });
        
        holder.mNameTextView.setText(mNameList.get(position));
        holder.mPriceTextView.setText(mPriceList.get(position));

        String targetUrlString = mUrlList.get(position);
        // The returned container is kept in the holder so the next bind of this row can cancel it.
        holder.imageRequest = RequestManager
                .loadImage(
                        targetUrlString,
                        RequestManager.getImageListenerWithDefaultBitmap(
                                holder.mImageView, defaultBitmap, defaultBitmap));

        return convertView;
    }
}
