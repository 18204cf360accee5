/*
 * Shows topic banners as cards with a remote image, a title, a creation date and a description. A
 * tap on a card's image frame opens TopicDetailActivity with that banner's fields as extras.
 * setData swaps the list and refreshes the view. sortData separately filters banners to those
 * active right now, and callers can pass its result to setData. Recycled rows reuse a holder and
 * cancel their previous image request before loading the next one.
 */
package com.lenovo.themecenter.ui.topic.adapter;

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
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.TopicDetailActivity;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.helper.TimeUtils;
import com.lenovo.themecenter.ui.model.Banner;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Date;

public class TopicListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater layoutInflater;

    private ArrayList<Banner> bannerList;

    private Bitmap defaultBitmap;
    
    /**
     * Padding of the first inflated row; paddingBottom starting at -1 marks it as not yet
     * captured, so the four values are read only once.
     */
    private int paddingLeft;
    
    private int paddingTop;

    private int paddingRight;
    
    private int paddingBottom = -1;

    /**
     * Resource padding read at construction and kept here.
     */
    private int mLastPaddingBottom;

    public TopicListAdapter(Context context, ArrayList<Banner> bannerList) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.bannerList = bannerList;
        Bitmap icon = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.nine_patch_icn);
        Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.nine_patch_bg);
        // Unlike MyGridViewAdapter, there is no fallback here, so an exception from mergeBitmap
        // stops construction.
        defaultBitmap = DpToPxUtills.mergeBitmap(bg, icon, 342, 155);

        mLastPaddingBottom = context.getResources().getDimensionPixelOffset(R.dimen.topic_padding_bottom);
    }

    /**
     * Keeps the caller's list as is and redraws; a null list makes getCount throw.
     */
    public void setData(ArrayList<Banner> data) {
        this.bannerList = data;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list holding only banners whose start is strictly before now and whose end is
     * strictly after now; it keeps their order and leaves data unchanged. A banner that starts
     * exactly now is left out.
     */
    public ArrayList<Banner> sortData(ArrayList<Banner> data) {
        ArrayList<Banner> currentBannerList = new ArrayList<Banner>();
        Date currentDate = new Date();
        for (int i = 0; i < data.size(); i++) {
            if (currentDate.after(TimeUtils.getDateFromString(data.get(i).getStartTime()))
                    && currentDate.before(TimeUtils.getDateFromString(data.get(i).getEndTime()))) {
                currentBannerList.add(data.get(i));
            }
        }
        return currentBannerList;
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
        // The bannerList must be non-null, whether it comes from the constructor or from setData.
        return bannerList.size();
    }

    @Override
    public Banner getItem(int position) {
        return bannerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fragment_topic_listitem, null);
            holder = new Holder();
            holder.imageViewItem = (FrameLayout) convertView.findViewById(R.id.topic_image_item);
            holder.imageView = (RoundedImageView) convertView.findViewById(R.id.topic_image);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.topic_title);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.topic_date);
            holder.descriptionTextView = (TextView) convertView.findViewById(R.id.topic_description);
            // The check runs only when a row is inflated, so recycled rows never read padding
            // again.
            if(paddingBottom == -1) {
                paddingLeft = convertView.getPaddingLeft();
                paddingTop = convertView.getPaddingTop();
                paddingRight = convertView.getPaddingRight();
                paddingBottom = convertView.getPaddingBottom();
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Stops a pending image load for the row's earlier banner so it cannot overwrite this
        // banner's image.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }

        final Banner banner = bannerList.get(position);

        // Captures this bind's final banner, so a recycled row opens the topic it currently shows.
        holder.imageViewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TopicDetailActivity.class);
                intent.putExtra("bannerId", banner.getBannerId());
                intent.putExtra("bannerName", banner.getBannerName());
                intent.putExtra("bannerDescription", banner.getDescription());
                intent.putExtra("bannerLocation", banner.getLocation());
                // Passes turn_in as 1 along with the banner fields.
                intent.putExtra("turn_in", 1);
                context.startActivity(intent);
            }
        });

        // The image URL is the redirect prefix plus the banner location; the same location is also
        // sent in the tap extras.
        holder.imageRequest = RequestManager.loadImage(ConstValue.REDIRECT_SERVER_LINK
                + banner.getLocation(),
                RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(holder.imageView,
                        defaultBitmap, defaultBitmap));
        holder.titleTextView.setText(banner.getBannerName());

        // Show only the date part of "date time"
        String dateStr = "";
        String createTime = banner.getCreateTime();
        if (!TextUtils.isEmpty(createTime)) {
            // For example, "day time" gives "day". A value with no space splits into one part and
            // shows empty; an empty or null createTime also shows empty.
            String[] subStr = createTime.split(" ");
            if (subStr != null && subStr.length > 1) {
                dateStr = subStr[0];
            }
        }

        holder.dateTextView.setText(dateStr);
        holder.descriptionTextView.setText(banner.getDescription());

        return convertView;
    }

    /**
     * Per-row view cache kept as the row's tag, together with the row's pending image request.
     */
    private class Holder {
        public ImageLoader.ImageContainer imageRequest;

        public FrameLayout imageViewItem;

        public RoundedImageView imageView;

        public TextView titleTextView;

        public TextView dateTextView;

        public TextView descriptionTextView;
    }
}
