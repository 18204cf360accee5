/*
 * mSelectedKey stays null until setIsSelected runs, so no row is checked before the first call.
 * getView reuses convertView but sets the name, the description and the check on every call, so a
 * recycled row never keeps another row's values.
 */
package com.lenovo.themecenter.anim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.frameworks.provider.ProviderUtils;
import com.lenovo.themecenter.model.ThemeInfo;

import java.util.List;

/**
 * Lists the system animations with name and description, and marks the one whose key is the
 * current "systemanim" value in the provider (saved there by AnimChangeReceiver).
 */
public class AnimItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<Animation> mList;
	private String mSelectedKey;

	public AnimItemAdapter(Context context, List<Animation> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Reads the current animation key again and redraws the marks.
	 */
	public void setIsSelected() {
		// Reads the current system animation key stored for this category in the provider.
		mSelectedKey = ProviderUtils.dbConfig_query_category(mContext,
				ThemeInfo.CATEGORY_SYSTEMANIM, ProviderUtils.KEY_CONFIG_CURRENT_PACKAGE, null);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids stay the same only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.anim_list_item,
					parent, false);
		}
		Animation anim = mList.get(position);
		((TextView) convertView.findViewById(R.id.anim_name)).setText(anim.getName());
		((TextView) convertView.findViewById(R.id.anim_description)).setText(anim.getDescription());
		((RadioButton) convertView.findViewById(R.id.anim_selected)).setChecked(
				anim.getKey() != null && anim.getKey().equals(mSelectedKey));
		return convertView;
	}
}
