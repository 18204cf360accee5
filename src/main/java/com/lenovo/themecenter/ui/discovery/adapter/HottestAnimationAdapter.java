/*
 * Feeds a list view with boot and shutdown animation resources. The constructor and refreshList
 * turn each Resource into three lists, holding icon URL, name and price label, that stay
 * index-aligned with the resource list, and they tag every resource with the category "bootshut".
 * getView binds one row per resource and reuses a recycled row through its holder. Before starting
 * a new icon load it cancels the one left on that row, and it attaches a click listener that opens
 * a preview screen for the resource. The pos field carries the row position from getView into the
 * listener it creates.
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
import com.lenovo.themecenter.bootshut.BootOnlinePreviewActivity;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class HottestAnimationAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * URLs, names and price labels share indexes with mThemeInfos, and row i reads entry i of each
     * list.
     */
    private ArrayList<String> mUrlList = new ArrayList<String>();
    private ArrayList<String> mNameList = new ArrayList<String>();
    private ArrayList<Resource> mThemeInfos = null;
    private ArrayList<String> mPriceList = new ArrayList<String>();

    /**
     * Placeholder handed to the image listener for both of its bitmap arguments, built once by
     * merging two drawables at 105 by 187.
     */
    private Bitmap defaultBitmap;
    
    /**
     * Last position given to getView, read by the click listener created in that same call to
     * capture its row.
     */
    private int pos = -1;


    public HottestAnimationAdapter(ArrayList<Resource> animationResList,
            Context mContext) {
        this.mThemeInfos = animationResList;
        for (Resource resource : mThemeInfos) {
            mUrlList.add(ConstValue.REDIRECT_SERVER_LINK
                    + resource.getResourceIconAddr());
            mNameList.add(resource.getResourceName());
            // Free resources show the localized free label, and paid ones show a yuan sign, a
            // space and the price, so a price of 3 becomes "￥ 3".
            if (!resource.getResourceIsPay()) {
                // Inside the constructor this reads the parameter mContext, because the field is
                // only assigned after the loop.
                String freeString = mContext.getResources().getString(
                        R.string.title_free);
                mPriceList.add(freeString);
            } else {
                mPriceList.add("￥ " + resource.getResourcePrice());
            }
            // The category is set on the caller's own Resource objects, which the click listener
            // later sends to the preview screen.
            resource.setCategory("bootshut");
        }
        this.mContext = mContext;
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nine_patch_icn);
        defaultBitmap = DpToPxUtills.mergeBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nine_patch_bg), icon, 105,
                        187);
    }

    /**
     * Rebuilds the parallel lists from the new resources and redraws the list.
     */
    public void refreshList(ArrayList<Resource> animationResList) {
        // Clearing first keeps the three lists the same length as the new resource list, so no old
        // entry stays ahead of the new ones.
        mUrlList.clear();
        mNameList.clear();
        mPriceList.clear();
        this.mThemeInfos = animationResList;
        for (Resource resource : mThemeInfos) {
            mUrlList.add(ConstValue.REDIRECT_SERVER_LINK
                    + resource.getResourceIconAddr());
            mNameList.add(resource.getResourceName());
            if (!resource.getResourceIsPay()) {
                String freeString = mContext.getResources().getString(
                        R.string.title_free);
                mPriceList.add(freeString);
            } else {
                mPriceList.add("￥ " + resource.getResourcePrice());
            }
            resource.setCategory("bootshut");
        }
        // Makes the list view call getCount and getView again over the rebuilt lists.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUrlList != null ? mUrlList.size() : 0;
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
     * Rows report disabled, so the list does not handle row clicks, and taps go to the listener on
     * each row's image frame.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        pos = position;
        
        // A fresh row is inflated and its child views are looked up once, while a recycled row
        // brings its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.discovery_hottest_animation_listview_item, null);
            viewHolder holder = new viewHolder();
            holder.mImageViewItem = (FrameLayout) convertView.findViewById(R.id.hotest_animation_image_item);
            holder.mImageView = (RoundedImageView) convertView.findViewById(R.id.hotest_animation_image);
            holder.mNameTextView = (TextView) convertView
                    .findViewById(R.id.hotest_animation_name);
            holder.mPriceTextView = (TextView) convertView
                    .findViewById(R.id.hotest_animation_price);
            convertView.setTag(holder);
        }

        viewHolder holder = (viewHolder) convertView.getTag();
        // A recycled row may still have a load pending for the resource it showed before, and
        // cancelling it keeps that older image out of this row.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        holder.mImageViewItem.setOnClickListener(new View.OnClickListener() {
            
            // Copied when the listener is built inside this getView call, so it equals position,
            // and later calls that change pos do not change this copy.
            int mpos = pos;
            @Override
            public void onClick(View arg0) {
                Intent previewIntent = new Intent();
                
                int resTypeId = mThemeInfos.get(mpos).getResTypeId();
                // The preview class is chosen from the resource type, with
                // BootOnlinePreviewActivity's name given as the second argument.
                String className = Utils.getPreviewClassNameByResType(resTypeId, BootOnlinePreviewActivity.class.getName());
                previewIntent.setClassName(mContext, className);
                
                previewIntent.putExtra("com.themecenter.objecttran.ser", (Serializable) mThemeInfos.get(mpos));
            mContext.startActivity(previewIntent);
            }
        });

        holder.mNameTextView.setText(mNameList.get(position));
        holder.mPriceTextView.setText(mPriceList.get(position));
        String targetUrlString = mUrlList.get(position);
        // The container is kept in the holder so that the next bind of this row can cancel the
        // load.
        holder.imageRequest = RequestManager.loadImage(targetUrlString,
                RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(holder.mImageView,
                        defaultBitmap, defaultBitmap));
        return convertView;
    }

    private class viewHolder {
        public RoundedImageView mImageView;
        public TextView mNameTextView;
        public TextView mPriceTextView;
        public FrameLayout mImageViewItem;
        public ImageLoader.ImageContainer imageRequest;
    }
}
