/*
 * Backs a list in the topic detail screen where every row embeds an UnScrollableGridView. Each
 * getView builds a new MyGridViewAdapter from the first inner list and the requested total. The
 * constructor needs the context to be a TopicDetailActivity so it can take that activity's
 * animation overlay. The row count is the number of inner lists.
 */
package com.lenovo.themecenter.ui.topic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.TopicDetailActivity;
import com.lenovo.themecenter.ui.model.Resource;

import java.util.ArrayList;

public class TopicDetailListAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor argument; a null argument makes
     * getCount throw.
     */
    private ArrayList<ArrayList<Resource>> list = new ArrayList<ArrayList<Resource>>();

    private Context context;

    private ViewGroup anim_mask_layout;

    private int[] vlocation;

    private int resourceRequestAllCount = 0;

    public TopicDetailListAdapter(Context context, ArrayList<ArrayList<Resource>> list,
            int resourceAllCount) {
        this.context = context;
        this.list = list;
        this.resourceRequestAllCount = resourceAllCount;
        // Throws ClassCastException unless the adapter is created from a TopicDetailActivity.
        anim_mask_layout = ((TopicDetailActivity) context).getAnimatedView();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ArrayList<Resource> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_topic_detail_listview_item, null);
            // The holder keeps only the grid; convertView is recycled, but its grid adapter is
            // recreated on every bind.
            holder.gridView = (UnScrollableGridView) convertView
                    .findViewById(R.id.activity_topic_detail_gridview);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && holder.gridView != null) {
            // Reads index 0 whatever the position, so each row binds the same inner list; this
            // fails when the outer list is empty but getView is still called.
            ArrayList<Resource> topicDetailPerLine = list.get(0);
            MyGridViewAdapter myGridViewAdapter = new MyGridViewAdapter(context, topicDetailPerLine, resourceRequestAllCount);
            holder.gridView.setAdapter(myGridViewAdapter);
        }

        return convertView;
    }

    private class Holder {
        private UnScrollableGridView gridView;
    }

    @SuppressLint("NewApi")
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        View view2 = new View(context);
        Drawable drawable = ((ImageView) view).getDrawable();
        if (drawable != null) {
            // setBackground needs API 16, which is why the method suppresses NewApi; with a null
            // drawable the copy stays blank but is still added.
            view2.setBackground(drawable);
        }
        vg.addView(view2);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
        lp.leftMargin = x;
        lp.topMargin = y;
        view2.setLayoutParams(lp);
        return view2;
    }

}
