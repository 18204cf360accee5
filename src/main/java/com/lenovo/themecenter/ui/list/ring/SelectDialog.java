/*
 * A dialog that lists the places a ring can be applied, with labels chosen from the two SIM flags
 * and mAsType. The constructors only store those values, and onCreate inflates the layout and
 * fills the ListView from them. Callers read the list back through getListView to handle
 * selections, which works only after onCreate has run.
 */
package com.lenovo.themecenter.ui.list.ring;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.themecenter.R;

import java.util.ArrayList;

public class SelectDialog extends Dialog {

	private ListView mListView;
	private Context mContext;
	/**
	 * Both flags are unboxed in initViews, so a null mbIsNoneSim, or a null mbIsSigneSim when
	 * mbIsNoneSim is false, throws NullPointerException.
	 */
	private Boolean mbIsSigneSim;
	private Boolean mbIsNoneSim;
	/**
	 * Stays 0 unless the five-argument constructor is used; 1, 4 and 2 narrow the list to
	 * ringtone, alarm and notification labels, and any other value shows all options.
	 */
	private int mAsType = 0;

	public SelectDialog(Context context, int theme, Boolean bIsSigneSim,
			Boolean bIsNoneSim) {
		super(context, theme);
		mContext = context;
		mbIsSigneSim = bIsSigneSim;
		mbIsNoneSim = bIsNoneSim;
	}

	public SelectDialog(Context context, int theme, Boolean bIsSigneSim,
			Boolean bIsNoneSim, int astype) {
		this(context, theme, bIsSigneSim, bIsNoneSim);
		mAsType = astype;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_set_ring_dialog);
		initViews();
	}

	/**
	 * Adds labels in display order, so the position a caller gets from the list follows this
	 * order. Examples: mbIsSigneSim true with mAsType 0 gives ringtone, notification, alarm;
	 * mbIsSigneSim false with mAsType 1 gives ringtone1, ringtone2; mbIsNoneSim true gives
	 * notification and alarm whatever mAsType is.
	 */
	private void initViews() {
		ArrayList<String> optionLabels = new ArrayList<String>();
		if (mbIsNoneSim == false) {
			if (mbIsSigneSim) {
				if (mAsType == 1) {
					// getText returns a CharSequence, so the cast to String requires the resource
					// to be plain text without styling.
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_ringtone));
				} else if (mAsType == 4) {
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_alarm));
				} else if (mAsType == 2) {
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_notification));
				} else {
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_ringtone));
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_notification));
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_alarm));
				}

			} else {
				if (mAsType == 1) {
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_ringtone1));
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_ringtone2));
				} else if (mAsType == 4) {
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_alarm));
				} else if (mAsType == 2) {
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_notification1));
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_notification2));
				} else {
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_ringtone1));
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_ringtone2));
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_notification1));
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_notification2));
					optionLabels.add((String) mContext.getResources().getText(R.string.ring_set_alarm));
				}
			}
		} else {
			optionLabels.add((String) mContext.getResources().getText(
					R.string.ring_set_notification));
			optionLabels.add((String) mContext.getResources().getText(
					R.string.ring_set_alarm));
		}

		// Each row uses the wallpaper apply item layout and binds its label to the text view in
		// that layout.
		mListView = (ListView) findViewById(R.id.app_popwindow_listview);
		ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(mContext,
				R.layout.wallpaper_apply_listview_item,
				R.id.wallpaper_apply_textview, optionLabels);
		mListView.setAdapter(arrAdapter);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	/**
	 * Returns null until onCreate has run, for example before the dialog is first shown.
	 */
	public ListView getListView() {
		return mListView;
	}

	public interface SelectDialogListener {
		public void onClick(View v);
	}
}
