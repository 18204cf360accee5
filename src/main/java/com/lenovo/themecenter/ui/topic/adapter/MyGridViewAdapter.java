/*
 * Fills a non-scrollable grid of theme cells from a list of Resource objects. Each cell shows a
 * remote icon, a name and a price. getCount limits the cells to the smaller of the requested total
 * and the list size. Each bind cancels the recycled cell's earlier image request before starting a
 * new one. Tapping a cell's image frame opens the preview activity with that Resource. Because
 * every row is disabled, clicks are handled only by that frame's listener.
 */
package com.lenovo.themecenter.ui.topic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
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

import java.util.ArrayList;

public class MyGridViewAdapter extends BaseAdapter {

    private static final String TAG = "TopicGridViewAdpater";

    private ArrayList<Resource> resourcesList;

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Placeholder shown while an icon loads and also when the load fails; it is built once and
     * shared by all cells.
     */
    private Bitmap defaultBitmap;

    /**
     * Written on every getView call and copied into each click listener; onClick itself never
     * reads it.
     */
    int pos = -1;

    /**
     * Upper bound on the number of cells, supplied by the caller apart from the list.
     */
    private int resourceRequestAllCount = 0;

    public MyGridViewAdapter(Context context, ArrayList<Resource> resourcesList,
            int resourceAllCount) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.resourcesList = resourcesList;
        // Both bitmaps are decoded before the try so that bg can serve as the placeholder by
        // itself if merging throws.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.nine_patch_icn);
        Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.nine_patch_bg);
        this.resourceRequestAllCount = resourceAllCount;

        // Overwrites the category on the caller's Resource objects, so the same list seen
        // elsewhere carries "themesuite" from now on.
        for (Resource resource : this.resourcesList) {
            resource.setCategory("themesuite");
        }
        
        try {
            // If mergeBitmap throws, the plain background is used instead, so the adapter can
            // still be built.
            defaultBitmap = DpToPxUtills.mergeBitmap(bg, icon, 105, 187);
        } catch (Exception e) {
            defaultBitmap = bg;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        // For example, a total of 6 with 10 resources gives 6 cells, and a total of 6 with 4
        // resources gives 4. With a null list the total alone is returned and getView hides each
        // cell.
        return resourcesList != null ? Math.min(resourceRequestAllCount, resourcesList.size())
                : resourceRequestAllCount;
    }

    @Override
    public Resource getItem(int position) {
        // Returns null with no list; otherwise the list throws for a position outside its range.
        return resourcesList != null ? resourcesList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        pos = position;
        Holder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.activity_topic_detail_griditem, null);
            holder = new Holder();
            holder.imageViewItem = (FrameLayout) convertView
                    .findViewById(R.id.topic_theme_image_item);
            holder.imageView = (RoundedImageView) convertView.findViewById(R.id.topic_theme_image);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.topic_theme_name);
            holder.priceTextView = (TextView) convertView.findViewById(R.id.topic_theme_price);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A recycled cell may still have a load pending for its earlier position; cancelling it
        // keeps that icon from landing on the newly bound cell.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        if (resourcesList != null) {
            final Resource resource = resourcesList.get(position);
            // A null entry leaves the recycled cell's previous text, image and listener in place.
            if (resource != null) {

                // The icon URL is the fixed redirect prefix plus the resource's icon path; the
                // returned container is kept so the next bind of this cell can cancel it.
                holder.imageRequest = RequestManager.loadImage(ConstValue.REDIRECT_SERVER_LINK
                        + resource.getResourceIconAddr(),
                        RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(
                                holder.imageView, defaultBitmap, defaultBitmap));
                holder.titleTextView.setText(resource.getZhname());

                // Free resources show the localized free label; paid ones show the raw price value
                // with no currency formatting.
                if (!resource.getResourceIsPay()) {
                    holder.priceTextView
                            .setText(context.getResources().getString(R.string.title_free));
                } else {
                    holder.priceTextView.setText(String.valueOf(resource.getResourcePrice()));
                }

                // A new listener replaces the old one on each bind; it captures this bind's final
                // resource, so a recycled cell always opens the item it currently shows.
                holder.imageViewItem.setOnClickListener(new View.OnClickListener() {
                    int mpos = pos;

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClassName(context, ThemePreviewBaseActivity.class.getName());
                        Log.i(TAG, resource.getResourceId());
                        // Passes the whole Resource under this key for the preview activity to
                        // read back.
                        intent.putExtra("com.themecenter.objecttran.ser", resource);
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            // Hides the cell when there is no list; nothing in the adapter sets it visible again.
            convertView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Per-cell view cache stored as the cell's tag, plus the cell's pending image request.
     */
    private class Holder {
        public ImageLoader.ImageContainer imageRequest;

        public FrameLayout imageViewItem;

        public RoundedImageView imageView;

        public TextView titleTextView;

        public TextView priceTextView;
    }
}
