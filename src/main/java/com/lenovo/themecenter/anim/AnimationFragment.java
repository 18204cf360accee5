/*
 * Lists the system animations offered by package com.lenovo.systemanim.theme.def and broadcasts
 * the one the user taps. onCreateView inflates the layout and attaches the click listener.
 * onActivityCreated reads three parallel string arrays from that package's resources into
 * Animation objects and hands them to an AnimItemAdapter. A tap sends an
 * "action_themecenter_themechange_systemanim" broadcast with the name and key, then gives the key
 * to AnimChangeReceiver so the result broadcast can save it.
 */
package com.lenovo.themecenter.anim;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lenovo.themecenter.R;

import java.util.ArrayList;
import java.util.List;

public class AnimationFragment extends Fragment {

	private View mEntireView;
	private static final String TAG = "AnimationFragment";
	public static final String WALLPAPER_PKG = "com.lenovo.systemanim.theme.def";
	public static final String SYSTEM_CHANGE = "action_themecenter_themechange_systemanim";
	private Context mContext;
	private AnimItemAdapter mAdapter;
	private String[] names;
	private String[] keys;
	private String[] descriptions;
	private ListView listview;
	private List<Animation> lists = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mEntireView = inflater.inflate(R.layout.anim_listview_layout,
				container, false);
		mContext = getActivity();

		listview = (ListView) mEntireView.findViewById(R.id.listView1);
		listview.setOnItemClickListener(mOnItemClickListener);

		return mEntireView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		setListData();

	}

	private void setListData() {

		lists = initSystemAnimation();
		mAdapter = new AnimItemAdapter(mContext, lists);
		listview.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * The arrays anim_name, anim_description and anim_key are matched by index, and names.length
	 * sets the count. Any exception is caught and the list keeps only the items added so far. That
	 * happens when the package is missing, or when descriptions or keys is shorter than names, and
	 * it can leave the list empty.
	 */
	private List<Animation> initSystemAnimation() {

		PackageManager pm = mContext.getPackageManager();
		Intent intent = new Intent();
		intent.setPackage(WALLPAPER_PKG);
		List<Animation> mlist = new ArrayList<Animation>();

		try {

			Resources mThemeResources = pm
					.getResourcesForApplication(WALLPAPER_PKG);

			int name_resource = mThemeResources.getIdentifier("anim_name",
					"array", WALLPAPER_PKG);

			int description_resource = mThemeResources.getIdentifier(
					"anim_description", "array", WALLPAPER_PKG);

			int key_resource = mThemeResources.getIdentifier("anim_key",
					"array", WALLPAPER_PKG);

			names = mThemeResources.getStringArray(name_resource);

			descriptions = mThemeResources
					.getStringArray(description_resource);

			keys = mThemeResources.getStringArray(key_resource);

			for (int i = 0; i < names.length; i++) {
				
				Animation AnimList = new Animation();
				AnimList.setName(names[i]);
				AnimList.setDescription(descriptions[i]);
				AnimList.setKey(keys[i]);

				mlist.add(AnimList);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mlist;

	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes lists directly, which works because the adapter was built from this
			// same list.
			Animation anim = lists.get(position);
			String intent_name = anim.getName();
			String intent_key = anim.getKey();

            Intent intent = new Intent();
            intent.setAction(SYSTEM_CHANGE);
            intent.putExtra("names", intent_name);
            intent.putExtra("keys", intent_key);
            mContext.sendBroadcast(intent);
            
            // The key is stored after the broadcast is sent; AnimChangeReceiver reads it only when
            // the result broadcast arrives.
            AnimChangeReceiver.Key(intent_key);
		}

	};

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {

		// mAdapter is created in onActivityCreated, which the fragment lifecycle runs before
		// onResume, so it is set by this point.
		mAdapter.setIsSelected();
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
