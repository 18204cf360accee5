/*
 * Feeds a horizontal list of online theme preview images, one per URL, loaded through Volley's
 * ImageLoader via RequestManager with a grey placeholder. Each row keeps its pending image request
 * in a holder, so a recycled row cancels the old load before starting a new one. Tapping an image
 * in the small list opens the full-screen online preview at that position.
 */
package com.lenovo.themecenter.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.widget.MyImageView;

import java.util.ArrayList;

public class ThemePreviewOnlineAdapter extends BaseAdapter {
    private static final String TAG = "ThemePreviewOnlineListViewAdapter";
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private ArrayList<String> mImageUrlList = null;
    private String mPkgName = null;
    private boolean mIsOnlineLarge = false;
    /**
     * Opaque light grey, used as the loading image, the error image and the image for null URLs.
     */
    private Drawable mDefaultImageDrawable =  new ColorDrawable(Color.argb(255, 201, 201, 201));

    public ThemePreviewOnlineAdapter(Context context, ArrayList<String> imageUrlList, String pkgName, boolean isLarge) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mIsOnlineLarge = isLarge;
        mPkgName = pkgName;
        mImageUrlList = imageUrlList;
    }

    @Override
    public int getCount() {
        return mImageUrlList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers work with positions, which getItemId returns
        // unchanged.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_preview, null);
            holder = new Holder();
            holder.imageView = (MyImageView) convertView.findViewById(R.id.imageView1);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final int index = position;
        // Cancels the request left on a recycled row, so a late response cannot paint an old image
        // into the reused view.
        if(holder.coverRequest != null)
         {
             holder.coverRequest.cancelRequest();
         }
        String iconUrl = mImageUrlList.get(position);
        if (iconUrl != null) {
        	holder.coverRequest = RequestManager.loadImage(mImageUrlList.get(position),
        											RequestManager.getImageListener(holder.imageView, 
        											mDefaultImageDrawable, mDefaultImageDrawable));
        } else {
            holder.imageView.setImageDrawable(mDefaultImageDrawable);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the small list opens the full-screen activity, passing all URLs and the
                // tapped index; with isLarge set, taps do nothing.
                if (!mIsOnlineLarge) {
                    ThemePreviewFullScreenOnlineActivity.makeNewIntent(mContext, mImageUrlList, mPkgName, index);
                    ((Activity) mContext).overridePendingTransition(R.anim.preview_enter, 0);
                }
            }
        });
        return convertView;
    }

    private class Holder {
        private MyImageView imageView;
        /**
         * Kept per row so getView can cancel it when the row is reused.
         */
        public ImageLoader.ImageContainer coverRequest;
    }
}
