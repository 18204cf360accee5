/*
 * Lists local fonts in one grid: installed font packages reported by ResourcePackageDetector come
 * first, followed by loadable .ttf files from the sdcard font directory. onCreateView only
 * inflates the layout and shows the loading view. onResume posts mRunnable 500 ms later; it fills
 * both lists, builds the views and adapter, hides the loading view and toggles the empty view. The
 * adapter reads mThemePackages and mFontList directly, so both must be filled before it is
 * notified. onDestroy cancels the pending runnable and sets isFreeRes, after which any run of
 * mRunnable does nothing.
 */
package com.lenovo.themecenter.ui.list;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.ResourcePackageDetector;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.ui.SpecialGridView;
import com.lenovo.themecenter.ui.list.font.FileNameSelector;
import com.lenovo.themecenter.ui.list.font.FontPreviewActivity;
import com.lenovo.themecenter.ui.list.font.SdcardFontPreviewActivity;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontLocalFragment extends Fragment {
    
    private static final String TAG = "FontLocalFragment";
    private SpecialGridView mFontListGridView;
    private ThemeListAdapter mThemeListAdapter;

    private LinearLayout mGridContentLayout;
    private LayoutInflater mInflater;
    private Context mContext;
    private ScrollView mScrollView;
    /**
     * Set once by freeRes and never cleared; mRunnable checks it so no scan or view work happens
     * after onDestroy.
     */
    private Boolean isFreeRes = false;
    private View mEntireView;
    protected View mEmptyView;
    private LinearLayout mLoadingLayout;
    private Handler mHandler;
	private LinearLayout import_description;

    protected ResourcePackageDetector mResourcePackageDetector;
    /**
     * Starts empty and is only replaced when the detector returns a non-null list, so the adapter
     * never sees null here.
     */
    protected List<ThemeInfo> mThemePackages = new ArrayList<ThemeInfo>();
    private final Uri mUri = Uri.parse("content://media/external/file");
    /**
     * Rebuilt from scratch by each sdCardFonts call, so repeated resumes do not duplicate entries.
     */
    private ArrayList<FontInfo> mFontList = new ArrayList();
    public static FontLocalFragment newInstance() {
        return new FontLocalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mEntireView = inflater.inflate(R.layout.font_local_fragment, container, false);
        mContext = getActivity();
        mInflater = inflater;
        mLoadingLayout = (LinearLayout) mEntireView.findViewById(R.id.loading_container);
        mLoadingLayout.setVisibility(View.VISIBLE);

        return mEntireView;
    }

    public void onSaveInstanceState(Bundle transferState) {
        super.onSaveInstanceState(transferState);
    }
    @Override
    public void onResume() {
        // A new Handler is made on each resume; onDestroy can only remove callbacks from the most
        // recent one.
        mHandler = new Handler();
        // The thread only posts the runnable. Because mHandler was created here on the main
        // thread, mRunnable and its file scanning run on the main thread after the 500 ms delay.
        new Thread() {
            public void run() {
                mHandler.postDelayed(mRunnable, 500);
            };
        }.start();
        
        super.onResume();
        
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // Removing the pending runnable keeps it from touching views after the fragment is
            // gone.
            mHandler.removeCallbacks(mRunnable);
        }
        freeRes();
        super.onDestroy();
    }

    /**
     * Drops references to the grid, root view, content layout and scroll view, then sets the flag
     * that turns mRunnable into a no-op.
     */
    private void freeRes() {

        if (mFontListGridView != null) {
            mFontListGridView = null;
        }


        if (mEntireView != null) {
            mEntireView = null;
        }
        
        if(mGridContentLayout != null) {
            mGridContentLayout = null;
        }

        if (mScrollView != null) {
            mScrollView = null;
        }
        
        isFreeRes = true;
    }

    Runnable mRunnable = new Runnable() {
        
        @Override
        public void run() {
            // The order matters: both lists are filled first, initViews then creates the adapter
            // that notifyDataSetChanged needs, and the loading view is hidden after initViews,
            // which shows it again.
            if (!isFreeRes) {
                sdCardFonts();
                phoneFonts(0);
                initViews(mInflater);
                mLoadingLayout.setVisibility(View.INVISIBLE);
                mThemeListAdapter.notifyDataSetChanged();
                checkResourceStatus();
            }
        }
    };
    /**
     * Collects fonts from the directory in FileNameSelector.fontDir using the "ttf" filter. If
     * listFiles returns null because the directory is missing or unreadable, it returns with the
     * list already cleared.
     */
    void sdCardFonts() {
        if (mFontList != null) {
            mFontList.clear();
        }
        FileNameSelector ttfSelector = new FileNameSelector("ttf");
        File fontDir = new File(FileNameSelector.fontDir);
        if(fontDir != null){
        File[] flist = fontDir.listFiles(ttfSelector);
        if (flist == null) {
            return;
        }

        for (int i = 0; i < flist.length; i++) {
            Log.i(TAG, flist[i].getName());
            FontInfo fontInfo = new FontInfo();

            fontInfo.path = flist[i].getPath();
            boolean isHidden = false;
            // Any file whose path contains this directory segment is skipped before it is loaded.
            if(fontInfo.path != null && fontInfo.path.contains("/" + ".LenovoTheme")) {
                continue;
            }
            if (fontInfo.path != null) {
                // The display name is the lower-cased file name with ".ttf" removed, e.g.
                // "Sans.TTF" becomes "sans.ttf" and then "sans"; size is formatted for display,
                // e.g. "120 KB".
                fontInfo.fontname = new File(fontInfo.path).getName().toLowerCase().replace(".ttf", "");
                long size = new File(fontInfo.path).length();

                fontInfo.size = android.text.format.Formatter.formatShortFileSize(getActivity(), size);

            } else {
                fontInfo.fontname = null;
            }
            // A file Typeface cannot load throws here; the exception is swallowed and tf stays
            // null, so that file is dropped by the check below.
            try {
                fontInfo.tf = Typeface.createFromFile(fontInfo.path);
                if (fontInfo.path!=null) {
                    File track = new File(fontInfo.path);
                    // Fonts whose parent directory is hidden are left out as well.
                    if (track != null && track.getParentFile() != null && track.getParentFile().isHidden()) {
                        isHidden = true;
                    }
                }
            } catch (Exception e) {

            }
            if (fontInfo.tf != null && !isHidden) {
                mFontList.add(fontInfo);
                Log.i(TAG,  fontInfo.toString());
            }
        }
    }
    }
    /**
     * Asks the detector for installed packages of category "font". The scan is run once for the
     * null check and again for the assignment; a null result keeps the previous list.
     */
    private void phoneFonts(int filterPackageNum) {
        String category = "font";
        mResourcePackageDetector = ResourcePackageDetector.getInstance(mContext);
        if (mResourcePackageDetector.scanResThemeInfoByCategory(category) != null) {
            mThemePackages = mResourcePackageDetector.scanResThemeInfoByCategory(category);
        }
    }

    /**
     * Rebuilds the views and a new adapter on every run of mRunnable. The loading view shown here
     * is hidden again by the caller right after this returns.
     */
    private void initViews(LayoutInflater inflater) {
        mFontListGridView = (SpecialGridView) mEntireView.findViewById(R.id.font_list_gird);
        mScrollView = (ScrollView) mEntireView.findViewById(R.id.font_list_scrollview);
        mGridContentLayout = (LinearLayout) mEntireView.findViewById(R.id.font_list_linear);
        mLoadingLayout = (LinearLayout) mEntireView.findViewById(R.id.loading_container);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mEmptyView = mEntireView.findViewById(android.R.id.empty);
        mThemeListAdapter = new ThemeListAdapter(mContext, inflater);
        mFontListGridView.setAdapter(mThemeListAdapter);
        
        // Tapping the import description area opens a dialog with instructions whose only button
        // just dismisses it.
        import_description = (LinearLayout) mEntireView.findViewById(R.id.import_description);
        import_description.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImportDescriptionDialog();
			}
		});
    }
    
    private void showImportDescriptionDialog() {
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.font_import_description);
		builder.setMessage(R.string.font_import_description_info);
		builder.setPositiveButton(R.string.delete_dialog_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create();
		builder.show();
	}
    /**
     * Holds one sdcard font: its loaded Typeface, display name, file path and formatted size.
     */
    class FontInfo {
        Typeface tf = null;
        String fontname;
        String path;
        String size;

        public String toString() {
            return "fontname: " + fontname + "; path: " + path + "; size: " + size;
        }

    }
    /**
     * Adapter over two lists joined end to end; getItem and getItemId return placeholders and are
     * not used for binding.
     */
    private class ThemeListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ThemeListAdapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * With 3 packages and 2 sdcard fonts the count is 5; position 4 maps to sdcard font index
         * 4 - 3 = 1.
         */
        public int getCount() {
            return mThemePackages.size() + mFontList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }
        
        public boolean areAllItemsEnabled(){
        	return false;
        }
        /**
         * Every cell reports disabled, so the grid itself handles no item clicks; taps go to the
         * listeners set on child views in getView.
         */
        public boolean isEnabled(int position){
        	return false;
        }
        /**
         * Records the position of the current getView call so each new click listener copies it
         * into its own mPos.
         */
        private int pos = -1;

        public View getView(int position, View convertView, ViewGroup parent) {
        	pos = position;
        	ViewHolder mViewHolder;
            if (convertView == null) {
               // The holder is stored as the view's tag so a recycled cell can skip the
               // findViewById lookups.
               convertView = inflater.inflate(R.layout.font_local_item, null);
               mViewHolder = new ViewHolder();
               mViewHolder.mImageViewItem = (FrameLayout) convertView.findViewById(R.id.image_font_item);
               mViewHolder.mImageView = (RoundedImageView) convertView.findViewById(R.id.imagefont_item);
               mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.namefont_item);
               mViewHolder.fontOnUseICon = (ImageView) convertView.findViewById(R.id.font_on_use_icon);
               mViewHolder.mTextFontDefault = (TextView) convertView.findViewById(R.id.defaultfont_item);
               convertView.setTag(mViewHolder);
        	}else{
        		mViewHolder = (ViewHolder) convertView.getTag();
        	}
        	
            // Installed font packages come first, then fonts found on the sdcard
            if (position < mThemePackages.size()) {
                // A null or blank template version counts as 0; a non-numeric value makes parseInt
                // throw.
                int version = 0;
                if (mThemePackages.get(position).getResourceTemplateVersion() != null
                        && !mThemePackages.get(position).getResourceTemplateVersion().trim().equals("")) {
                    version = Integer.parseInt(mThemePackages.get(position)
                            .getResourceTemplateVersion());
                }
                boolean downloadedSetIsUsing = false;
                // Packages below version 2 show the text sample view as their tap target; version
                // 2 and above show the package thumbnail and take taps on the image frame instead.
                if (version < 2) {
    	            mViewHolder.mTextFontDefault.setVisibility(View.VISIBLE);
                    // Each branch clears the listener it does not use, so a recycled cell cannot
                    // keep a click target from its earlier binding.
                    mViewHolder.mImageViewItem.setOnClickListener(null);
                    downloadedSetIsUsing = Utils.isPackageUsing(mContext,
                            mThemePackages.get(position).getResourceId(), "font", true);
                    mViewHolder.fontOnUseICon.setVisibility(downloadedSetIsUsing?View.VISIBLE : View.INVISIBLE);
	                
                    mViewHolder.mTextFontDefault.setOnClickListener(new View.OnClickListener() {
                    	// Copies pos at creation time, which equals this call's position, so the
                    	// click opens the package that was bound here.
                    	int mPos = pos;
        				
        				@Override
        				public void onClick(View v) {
        					Intent intent = new Intent();
        					intent.setClassName(mContext,FontPreviewActivity.class.getName());
        					// The selected ThemeInfo is handed to FontPreviewActivity under this
        					// extra key.
        					intent.putExtra("com.themecenter.objecttran.ser", mThemePackages.get(mPos));
        					mContext.startActivity(intent);
        				}
        			});    
                }else{
	                mViewHolder.mTextFontDefault.setVisibility(View.GONE);
	                mViewHolder.mTextFontDefault.setOnClickListener(null);
	                mViewHolder.mImageView.setImageDrawable(mThemePackages.get(position).getThumbnail(mContext));
	                downloadedSetIsUsing = Utils.isPackageUsing(mContext,
	                        mThemePackages.get(position).getResourceId(), "font", true);
	                mViewHolder.fontOnUseICon.setVisibility(downloadedSetIsUsing?View.VISIBLE : View.INVISIBLE);
                    mViewHolder.mImageViewItem.setOnClickListener(new View.OnClickListener() {
                    	int mPos = pos;
        				@Override
        				public void onClick(View v) {
        					Intent intent = new Intent();
        					intent.setClassName(mContext,FontPreviewActivity.class.getName());
        					intent.putExtra("com.themecenter.objecttran.ser", mThemePackages.get(mPos));
        					mContext.startActivity(intent);
        				}
        			});	             
                }
                mViewHolder.mTextView.setText(mThemePackages.get(position).getResourceName());
                
            } else {
                // Index into mFontList once the package entries are passed; final so the runnable
                // and click listener below can use it.
                final int i = position - mThemePackages.size();
	            mViewHolder.mTextView.setText(mFontList.get(i).fontname);
	            // The font's file path is passed where packages pass their resource id to check
	            // whether it is the font in use.
	            boolean fontIsApplied = Utils.isPackageUsing(mContext, mFontList.get(i).path, "font", true);
                mViewHolder.fontOnUseICon.setVisibility(fontIsApplied ? View.VISIBLE : View.INVISIBLE);
	            mViewHolder.mTextFontDefault.setVisibility(View.VISIBLE);
	            mViewHolder.mImageViewItem.setOnClickListener(null);
	            try{
		            // With a 0 ms delay the sample typeface is loaded from the file after getView
		            // returns, on the thread that called getView; a load failure only logs,
		            // leaving the previous typeface.
		            new Handler().postDelayed(new Runnable() {
		                @Override
		                public void run() {
		                    try {
		                        Typeface tf = Typeface.createFromFile(mFontList.get(i).path);
                                mViewHolder.mTextFontDefault.setTypeface(tf);
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                }
		            }, 0);
	            }catch(Exception e){
	                e.printStackTrace();
	            }
                mViewHolder.mTextFontDefault.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Intent intent = new Intent();
    					// Opens the sdcard preview with the font's name, path and size;
    					// FLAG_ACTIVITY_NEW_TASK is set because the start goes through mContext.
    					intent.setClassName(mContext,SdcardFontPreviewActivity.class.getName());
    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					intent.putExtra("sdcard_font_name", mFontList.get(i).fontname);
    					intent.putExtra("sdcard_font_path", mFontList.get(i).path);
    					intent.putExtra("sdcard_font_size", mFontList.get(i).size);
    					intent.putExtra("sdcard_font_resid", "00");
    					mContext.startActivity(intent);
    				}
    			});             
        }
           return convertView;
    }
    /**
     * Caches the child views of one grid cell.
     */
    private class ViewHolder{
    	public FrameLayout mImageViewItem;
    	public RoundedImageView mImageView;
    	public TextView mTextView;
    	public TextView mTextFontDefault;
    	public ImageView fontOnUseICon;
    }
}


    
    /**
     * When both lists are empty the empty view is shown and the grid content becomes INVISIBLE,
     * keeping its space; otherwise the empty view is GONE and the content is shown. Null checks
     * skip any view that was never found.
     */
    private void checkResourceStatus() {
        if (mThemePackages.size() == 0 && mFontList.size() == 0) {
            if (mEmptyView != null) {
            	mEmptyView.setVisibility(View.VISIBLE);
            }
            if (mGridContentLayout != null) {
            	mGridContentLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            if (mGridContentLayout != null) {
                mGridContentLayout.setVisibility(View.VISIBLE);
            }
        }
        
    }
}
