/*
 * Dialog that lists three wallpaper-apply choices, taken from string resources: desktop, lock
 * screen, and both. It registers no item handler, so callers reach the list through getListView
 * and attach their own.
 */
package com.lenovo.themecenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.lenovo.themecenter.R;

import java.util.ArrayList;

public class WallpaperSetDialog extends Dialog {
	private static final String CATEGORY_LOCKSCREEN_WALLPAPER = "lockscreen_wallpaper" ;	
	private Button set_msm;
	private Button set_ring;	
	private Button set_clock;
	private ListView mListView;
	private Context mContext;

	public WallpaperSetDialog(Context context, int resId) {
		super(context , resId);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_dialog);
		initViews();
        
	}
	
    private void initViews() {    	
    	ArrayList<String> items = new ArrayList<String>();
    	items.add((String) mContext.getResources().getText(R.string.wallpreview_cut_desktop));
    	items.add((String) mContext.getResources().getText(R.string.wallpreview_cut_lockscreen));
    	items.add((String) mContext.getResources().getText(R.string.wallperviewsetlockscreenandwallpaper));
        // The list is looked up only in onCreate, so getListView returns null until the dialog has
        // been created or shown.
        mListView = (ListView) findViewById(R.id.app_popwindow_listview);

        // Binds each string into the text view with id wallpaper_apply_textview inside each row's
        // layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
        		mContext, 
        		R.layout.wallpaper_apply_listview_item, 
        		R.id.wallpaper_apply_textview, 
        		items);
        mListView.setAdapter(adapter);      
    }
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	public ListView getListView() {
		return mListView;
	}

	public interface SelectDialogListener {
	    void onClick(View v);
	}
}
