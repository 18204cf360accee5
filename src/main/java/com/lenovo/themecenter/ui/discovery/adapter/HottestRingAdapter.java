/*
 * Binds ring entries to rows that show a cover image loaded from the server and the ring's name;
 * tapping a row's image frame opens the ring preview with the whole list and the tapped index.
 * Cover URLs and names are built into two lists parallel to the RingItem list in the constructor
 * and again in refreshList, and getCount follows the URL list. getView reuses rows through a
 * holder, cancels the row's earlier image request, then starts a new load with a merged
 * placeholder bitmap.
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
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.list.ring.RingPreviewActivity;
import com.lenovo.themecenter.ui.model.RingList;
import com.lenovo.themecenter.ui.volley.RequestManager;

import java.util.ArrayList;

public class HottestRingAdapter extends BaseAdapter{
    
    /**
     * Parallel to mThemeInfos: entry i of both lists comes from mThemeInfos.get(i).
     */
    private ArrayList<String> mUrlList = new ArrayList<String>();
    private ArrayList<String> mNameList = new ArrayList<String>();
    private Context mContext;
    private ArrayList<RingList.RingItem> mThemeInfos;
    private Bitmap defaultBitmap;
    /**
     * Position of the latest getView call, copied into each click listener when it is created.
     */
    private int pos = -1;

    private class viewHolder {
        public FrameLayout mImageViewItem;
        public ImageView mImageView;
        public TextView mNameTextView;
        public ImageLoader.ImageContainer imageRequest;
    }

    public HottestRingAdapter(ArrayList<RingList.RingItem> resList, Context mContext) {
        mThemeInfos = resList;
        for (RingList.RingItem ring : mThemeInfos) {
            // The cover URL is the redirect server prefix with the item's coverImage path appended
            // as is.
            mUrlList.add(ConstValue.REDIRECT_SERVER_LINK
                    + ring.coverImage);
            mNameList.add(ring.name);
        }
        this.mContext = mContext;
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.nine_patch_icn);
        Bitmap bg = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.nine_patch_bg);
        defaultBitmap = DpToPxUtills.mergeBitmap(bg, icon, 105, 105);
    }
    
    /**
     * Clears both lists before rebuilding them from the new items, then notifies the list so
     * visible rows are bound again.
     */
    public void refreshList(ArrayList<RingList.RingItem> resList){
        mUrlList.clear();
        mNameList.clear();
        mThemeInfos = resList;
        for (RingList.RingItem ring : mThemeInfos) {
            mUrlList.add(ConstValue.REDIRECT_SERVER_LINK
                    + ring.coverImage);
            mNameList.add(ring.name);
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
        // Rows are disabled for the list's own item clicks; taps go to the image frame listener
        // instead.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        pos = position;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.discovery_hottest_ring_listview_item, null);
            viewHolder holder = new viewHolder();
            holder.mImageViewItem = (FrameLayout) convertView
                    .findViewById(R.id.hotest_ring_image_item);
            holder.mImageView = (ImageView) convertView
                    .findViewById(R.id.hotest_ring_image);
            holder.mNameTextView = (TextView) convertView
                    .findViewById(R.id.hotest_ring_name);
            convertView.setTag(holder);
        }
        viewHolder holder = (viewHolder) convertView.getTag();

        // Cancels the load still pending for this recycled row's earlier position so that image
        // can't replace the new one.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        

        holder.mNameTextView.setText(mNameList.get(position));

        String targetUrlString = mUrlList.get(position);
        holder.imageRequest = RequestManager
                .loadImage(
                        targetUrlString,
                        RequestManager.getImageListenerWithDefaultBitmap(
                                holder.mImageView, defaultBitmap, defaultBitmap));
        
        // The listener is replaced on every bind, and mPos freezes the index for this row.
        holder.mImageViewItem.setOnClickListener(new View.OnClickListener(){
            int mPos = pos;
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RingPreviewActivity.class);
                // The whole ArrayList goes as a Serializable extra, so every RingItem in it must
                // be serializable too; the preview then picks the tapped ring by the "position"
                // extra.
                intent.putExtra("com.themecenter.objecttran.ser", mThemeInfos);
                intent.putExtra("position", mPos);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }
}
