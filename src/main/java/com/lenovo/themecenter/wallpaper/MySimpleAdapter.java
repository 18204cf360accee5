/*
 * Binds each row of a popup list through SimpleAdapter and shows a marker image only on the row
 * whose position equals mLastPosition. getView inflates a fresh row every time rather than reusing
 * convertView, so a marker made visible on one row never carries over to another.
 */
package com.lenovo.themecenter.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lenovo.themecenter.R;

import java.util.List;
import java.util.Map;

public class MySimpleAdapter extends SimpleAdapter {

	private int mLastPosition;
	private Context mContext;

	public MySimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int lastPosition) {
		super(context, data, resource, from, to);
		this.mLastPosition = lastPosition;
		this.mContext = context;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.wallpaper_pop_listview_item, parent, false);
		if (mLastPosition == position) {
			convertView.findViewById(R.id.wallpaper_pop_ItemImage)
					.setVisibility(View.VISIBLE);
		}
		return super.getView(position, convertView, parent);

	}

	/**
	 * Changes which row is marked; rows pick up the change the next time getView runs.
	 */
	public void setLocaltion(int localtion) {
		mLastPosition = localtion;
	}

}
