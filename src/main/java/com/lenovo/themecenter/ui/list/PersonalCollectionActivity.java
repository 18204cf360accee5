/*
 * Shows the user's saved collection in a tab host whose single tab holds a
 * PersonalCollectionFragment, and refreshes that list when files appear in or vanish from the
 * resource folders. On create, it fills the tab titles, hides the action bar in favour of a custom
 * title bar, and starts FileObservers on the folders for the current tab's category. A receiver
 * restarts the observers when storage is mounted and stops them when it is unmounted. Observer
 * events cross to the main thread through mRefreshHandler, which calls refreshFragmentData
 * immediately for a deletion and after a 4000 ms delay for a creation.
 */
package com.lenovo.themecenter.ui.list;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.ResourcePackageDetector;
import com.lenovo.themecenter.ui.list.ring.MediaUtil;
import com.lenovo.themecenter.widget.MyFragmentPagerAdapter;
import com.lenovo.themecenter.widget.SlideTabHostActivity;

import java.io.File;
import java.util.ArrayList;

/** 
 * @Description: 个人 收藏 用{@link TabHost} 显示
 */

public class PersonalCollectionActivity extends SlideTabHostActivity {
    private static final String TAG = "PersonalCollectionActivity";
    private PersonalCollectionFragment mCollectionThemeFragment;
    /**
     * Tab positions as returned by getcurrentItem; only THEME has a tab, since tabTitles holds one
     * entry.
     */
    private static final int THEME = 0;
    private static final int RING = 1;
    private static final int FONT = 2;
    private static final int LOCKSCREEN = 3;
    private static final int BOOTSHUT = 4;
    private ArrayList<String> tabTitles = new ArrayList<String>();
    private TextView mTitleView;
    private View  mExitView;
    private View cusView;
	private String mCategory;
	/**
	 * One observer per watched folder; rebuilt by registerFileObserver and emptied by
	 * unregisterFileObserver.
	 */
	private ArrayList<SDCardListener> SDCardListeners;
	/**
	 * Message codes passed from SDCardListener to mRefreshHandler.
	 */
	private static final int CREATE_EVENT = 1; 
	private static final int DELETE_EVENT = 2; 
	private BroadcastReceiver mReceiver;
    
	protected ResourcePackageDetector mResourcePackageDetector;
	
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG,"onCreate~");
        // Titles are added before super.onCreate so tabTitles is already filled if the base class
        // asks for the tab count or titles while it is created.
        initTabTitles();
        super.onCreate(savedInstanceState);
        initNotActionBarTitle();
        mResourcePackageDetector = ResourcePackageDetector
                .getInstance(AppData.getInstance());
        
        registerFileObserver();
        
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null && intent.getAction() != null) {
					if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				    	Log.d(TAG,"ACTION_MEDIA_MOUNTED~");
						registerFileObserver();
					} else if (intent.getAction().equals(
							Intent.ACTION_MEDIA_UNMOUNTED)) {
				    	Log.d(TAG,"ACTION_MEDIA_UNMOUNTED~");
						unregisterFileObserver();
					}
				}
			}
		};
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Mount and unmount broadcasts carry file URIs, so the filter matches them only once the
        // file scheme is added.
        filter.addDataScheme("file");
        registerReceiver(mReceiver, filter);
    }
    
    protected void onDestroy() {
    	Log.d(TAG,"onDestroy~");
        super.onDestroy();
    	// Observers are stopped here so no further events reach mRefreshHandler after the activity
    	// is gone.
    	unregisterFileObserver();
        unregisterReceiver(mReceiver);
    }

    private void initTabTitles() {

        tabTitles.add(getString(R.string.theme_suit));
    }
    
    /**
     * Hides the action bar and wires the custom title bar: divider hidden, back view finishes the
     * activity, and the title text is set; all of it is skipped if the layout has no title view.
     */
    private void initNotActionBarTitle(){
        if (getActionBar() != null) {
    		getActionBar().hide();
    	}

    	cusView = findViewById(R.id.title);
    	if(cusView!=null){
    		View mDividerView = cusView.findViewById(R.id.divider_line);
    		if(mDividerView != null){
    			mDividerView.setVisibility(View.INVISIBLE);
    		}
            mExitView = cusView.findViewById(R.id.exit_view);
            mExitView.setBackground(getResources().getDrawable(R.drawable.back_selector));
            mExitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	PersonalCollectionActivity.this.finish();
                }
            });
            mTitleView = (TextView) cusView.findViewById(R.id.normal_title);
            mTitleView.setText(R.string.personal_collection_record);

        }		
	}

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

    }
    
    /**
     * Maps the current tab position to a category string; LOCKSCREEN shares "themesuite" with
     * THEME, and any position outside 0 to 4 gives null.
     */
    private String getcurrentCategory(){
    	 int currentItem = this.getcurrentItem();
    	 String category = null;
    	 switch (currentItem) {
         case THEME:
        	 category = "themesuite";
             break;
         case RING:
        	 category = "ring";
             break;
         case FONT:
        	 category = "font";
    		 break;
         case LOCKSCREEN:
        	 category = "themesuite";
             break;  
         case BOOTSHUT:
        	 category = "bootshut";
             break;
         default:break;
    	 }
    	 return category;
    }
    
    /**
     * Gets the watched paths: the ring category uses only MediaUtil.SDcard, and every other
     * category asks the detector for its folders. Each missing folder is created first, so the
     * observer has an existing path to watch.
     */
    private void registerFileObserver(){
    	mCategory = getcurrentCategory();
    	ArrayList<String> mRes = null;
    	if(mCategory.equals("ring")){
    		mRes = new ArrayList<String>();
    		mRes.add(MediaUtil.SDcard);
    	}else{
    		mRes = 	mResourcePackageDetector.getResPathByCategory(mCategory);
    	}
		if(mRes.size()>0){
			SDCardListeners = new ArrayList<SDCardListener>();
			for(int i = 0; i <mRes.size() ; i++){
				File mFile = new File(mRes.get(i));
				if (!mFile.exists()) {
					Log.d(TAG, "file is not exists, mkdirs");
					mFile.mkdirs();
				}
				SDCardListener mSDCardListener = new SDCardListener(mRes.get(i));
				SDCardListeners.add(mSDCardListener);
			}
	        // Watching starts only after every listener has been built and added to the list.
	        for (int i = 0; i < SDCardListeners.size(); i++) {
	        	SDCardListener mSDCardListener = SDCardListeners.get(i);
	            mSDCardListener.startWatching();
	        }
	    	Log.d(TAG, "registerFileObserver SDCardListeners.size="+SDCardListeners.size());
		}
    }
    
    /**
     * Stops every observer and empties the list, so a later unregister call does nothing until
     * registerFileObserver fills it again.
     */
    private void unregisterFileObserver(){
    	if(SDCardListeners!=null && SDCardListeners.size()>0){
	        for (int i = 0; i < SDCardListeners.size(); i++) {
	        	SDCardListener mSDCardListener = SDCardListeners.get(i);
	        	mSDCardListener.stopWatching();
	        }
	    	Log.d(TAG, "unregisterFileObserver SDCardListeners.size="+SDCardListeners.size());
	    	SDCardListeners.clear();
    	}
    }
    
    /**
     * Only the THEME tab refreshes; it does so only if getItem has already created its fragment.
     */
    private void refreshFragmentData() {
        int currentItem = this.getcurrentItem();
        switch (currentItem) {
        case THEME:
            if(mCollectionThemeFragment != null){
            	mCollectionThemeFragment.refreshData();
            }
            break;
        case RING:
            break;
        case FONT:
            break;
        case LOCKSCREEN:
            break;
        case BOOTSHUT:
            break;
        default:
            break;
        }
    }

	@Override
	protected int getTabCount() {
		return tabTitles.size();
	}

	@Override
	protected MyFragmentPagerAdapter getFragmentPagerAdapter() {
		return new TabFragmentPagerAdapter(getFragmentManager());
	}

	@Override
	protected String[] getTabTitles() {
		return tabTitles.toArray(new String[tabTitles.size()]);
	}

    public class TabFragmentPagerAdapter extends MyFragmentPagerAdapter {
        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle args = null;
            switch (position) {
                case THEME:
                	mCollectionThemeFragment = new PersonalCollectionFragment();
                    args = new Bundle();
                    args.putInt("category_key", 1);
                    mCollectionThemeFragment.setArguments(args);
                    fragment = mCollectionThemeFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        public int getCount() {
            return tabTitles.size();
        }
    }

    public class SDCardListener extends FileObserver {
        public SDCardListener(String path) {
            super(path);
        }

        /**
         * Masking with ALL_EVENTS drops the extra flag bits, so a CREATE reported for a new
         * directory still matches the CREATE case.
         */
        public void onEvent(int event, String path) {
            switch (event & FileObserver.ALL_EVENTS) {
			case FileObserver.CREATE:
				// onEvent runs on the observer's own thread, so it only posts a message and leaves
				// the UI work to mRefreshHandler.
				Message message = new Message();
				message.what = CREATE_EVENT;
				mRefreshHandler.sendMessage(message);
				break;
            case FileObserver.DELETE:
				Message mmessage = new Message();
				mmessage.what = DELETE_EVENT;
				mRefreshHandler.sendMessage(mmessage);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Created along with the activity, so its messages are handled on the main thread.
     */
    private Handler mRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CREATE_EVENT:
            	// Waits 4000 ms before refreshing, so a file that has just been created has time
            	// to be written before the list is reloaded.
            	new Handler().postDelayed(new Runnable(){
    				public void run() {
    					Log.d(TAG, "mRefreshHandler CREATE_EVENT refreshData ");
    					refreshFragmentData();
    				}
                }, 4000);
            	break;
            case DELETE_EVENT:
				Log.d(TAG, "mRefreshHandler DELETE_EVENT refreshData ");
            	refreshFragmentData();
            	break;
            default:break;
            }
        }
    };
}
