/*
 * Shows the installed resource packages of one category as a list of thumbnails, marks the one
 * currently in use, and opens a preview screen when a thumbnail is tapped. onActivityCreated
 * starts a background thread that scans the packages for the category and flags the in-use entry.
 * That thread then posts a message, and the handler gives the list to the adapter on the main
 * thread. Every resume after the first runs an AsyncTask that rereads the current config value,
 * and only if it changed does it reflag the entries and refresh the adapter. mThemePackages and
 * mCurrentThemeUse are shared by the loader thread, the task and the main thread, while a scroll
 * listener locks the image loader whenever the list moves.
 */
package com.lenovo.themecenter.ui.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.BaseFragment;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.bootshut.VideoPlayerActivity;
import com.lenovo.themecenter.frameworks.provider.ProviderUtils;
import com.lenovo.themecenter.importexport.ImportExportDialogFragment;
import com.lenovo.themecenter.model.ResourcePackageDetector;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.ui.LenovoThemeAboutActivity;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.list.font.FontPreviewActivity;
import com.lenovo.themecenter.ui.preview.ThemePreviewBaseActivity;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.util.tools.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RowLocalThemeFragment extends BaseFragment{
    public static final String TAG = "RowLocalThemeFragment";
    
    /**
     * Argument key whose int value is mapped by OnlineUtils.GetRequsetCategory to the category
     * string used for scanning, config lookups and thumbnails.
     */
    public static final String THEME_CATEGORY = "theme_category";
    
    /**
     * The what code posted by LoadDataThread and handled by mRefreshHandler.
     */
    private static final int MSG_REFRESH_THMEM_DATA = 1;
    
    protected ResourcePackageDetector mResourcePackageDetector;
    
    /**
     * Reassigned by LoadDataThread on a worker thread and by CheckThemeStatusTask; after
     * setDataAndNotify the adapter holds this same list reference.
     */
    protected List<ThemeInfo> mThemePackages = new ArrayList<ThemeInfo>();
    
    private ListView mLocalThemeList;
    
    private LocalThemeAdapter mLocalThemeAdapter;
    
    private Context mContext;
    
    private RelativeLayout mContentView;

    /**
     * Resource id last seen in use. It stays empty until a list entry matches, so
     * isNeedRefreshTheme reports a change for any non-null current id until then.
     */
    private String mCurrentThemeUse = "";
    
    /**
     * Counts resumes. The first resume follows the initial load, so a status check only runs from
     * the second one on.
     */
    private int mIndex = 0;
    
    /**
     * Stays empty when no arguments are given; then the receiver is not registered and the scan
     * uses the empty string.
     */
    private String mThemeCategory = "";
    
    /**
     * Image loader that is paused while the list is scrolling.
     */
    private ImageLoader mImageLoader;
    
    private Bitmap mDefaultBitmap;
    
    /*Receives the broadcasts sent when a theme was imported or deleted
     * and logs them.
     */
    public BroadcastReceiver mImportReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        	// Only the two actions added to the filter reach this receiver, and each branch only
        	// writes a log line.
        	if(intent.getAction().equals("com.lenovo.themecenter.action.import_success")){
        		// if import theme success.
        		Log.i(TAG, "import theme sucess!!");
        	}else if(intent.getAction().equals("com.lenovo.themecenter.action.delete_success")){
        		// if delete theme success.
        		Log.i(TAG, "delete sucess!!");
        	}

        }

    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the container adds it
        // itself.
        mContentView = (RelativeLayout)inflater.inflate(R.layout.row_local_theme_layout, container,false);
        mLocalThemeList = (ListView)mContentView.findViewById(R.id.row_local_theme_list);
        // The listener uses mImageLoader, which is assigned further down, before any scroll event
        // can arrive.
        mLocalThemeList.setOnScrollListener(onScrollListener);
        mContext = getActivity();
        //get extra param
        Bundle bundle = getArguments();
        if(null != bundle) {
            int iCategory = bundle.getInt(THEME_CATEGORY);
            mThemeCategory = OnlineUtils.GetRequsetCategory(iCategory);
        }
        mResourcePackageDetector = ResourcePackageDetector.getInstance(mContext);
        
        // The adapter starts without a list, so getCount returns 0 until the load thread's message
        // delivers data.
        mLocalThemeAdapter = new LocalThemeAdapter(mContext);
        mLocalThemeList.setAdapter(mLocalThemeAdapter);
        
        // Uses the shared loader for the category that GetRequsetCategory returns for 1, not for
        // this fragment's category.
        mImageLoader = ImageLoader.getInstance(AppData.getInstance(),OnlineUtils.GetRequsetCategory(1));
        Bitmap tempBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nine_patch_icn);
        mDefaultBitmap = DpToPxUtills.mergeBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nine_patch_bg), tempBitmap, 100, 160);
        
        // register intent filter for delete and imort..
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lenovo.themecenter.action.import_success");
        intentFilter.addAction("com.lenovo.themecenter.action.delete_success");
        
        // Must keep the same condition as onDestroyView; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (mThemeCategory.equals("themesuite") || mThemeCategory.equals("lockscreen")) {
			mContext.registerReceiver(mImportReceiver, intentFilter);
		}
        return mContentView;
    }
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	Log.i(TAG,"onDestroyView called!");
    	// the receiver is only registered for these categories
    	if (mThemeCategory.equals("themesuite") || mThemeCategory.equals("lockscreen")) {
    		mContext.unregisterReceiver(mImportReceiver);
    	}
    	
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the options menu callbacks below to be called.
        setHasOptionsMenu(true);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG,"onActivityCreated");
        // The thread reads mResourcePackageDetector and mThemeCategory, which are set in
        // onCreateView; that callback runs before this one.
        LoadDataThread loadDataThread = new LoadDataThread();
        // The priority is only stored here and applied inside run, because
        // Process.setThreadPriority affects the calling thread.
        loadDataThread.setOSPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        loadDataThread.start();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Example: the first resume after creation gives mIndex 1 and is skipped; coming back from
    	// a preview gives 2, and the task runs.
    	mIndex ++;
        Log.d(TAG, "onResume mIndex="+mIndex);
        if(mIndex >1){
        	Log.d(TAG, "onResume CheckThemeStatusTask");
    		CheckThemeStatusTask checkThemeStatusTask = new CheckThemeStatusTask();
    		// A single null argument is passed; doInBackground ignores its params.
    		checkThemeStatusTask.execute((Object)null);
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	Log.i(TAG, "onCreateOptionsMenu");
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.local_themesuite_import:
                ImportExportDialogFragment.show(getFragmentManager(), getActivity().getClass());
                break;
            case R.id.local_themesuite_about:
            	Intent i = new Intent(getActivity(), LenovoThemeAboutActivity.class);
            	startActivity(i);  
            	break;
        }
        // Handled items still fall through to super, so the return value is always whatever super
        // returns.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * The category decides the target. Font opens the font preview. Bootshut and systemanim open
     * the video player with only the resource id as the "package" extra, then return early.
     * Anything else opens the generic preview with the whole ThemeInfo.
     */
    private void startThemePreviewActivity(ThemeInfo mThemeInfo) {
        Intent previewIntent = new Intent();
        if ("font".equals(mThemeInfo.getResourceCategory())){
            previewIntent.setClassName(mContext, FontPreviewActivity.class.getName());
        } else if ("bootshut".equals(mThemeInfo.getResourceCategory())||
                "systemanim".equals(mThemeInfo.getResourceCategory())){
        	
        	Intent intent = new Intent();
        	intent.putExtra("package", mThemeInfo.getResourceId());
        	intent.setClass(mContext, VideoPlayerActivity.class);
        	mContext.startActivity(intent);
        	return;
        } else {
            previewIntent.setClassName(mContext, ThemePreviewBaseActivity.class.getName());
        }
        previewIntent.putExtra("com.themecenter.objecttran.ser", mThemeInfo);
        mContext.startActivity(previewIntent);
    }
    
    /**
     * Uses the default config value as the fallback for the current value, flags every entry whose
     * id equals it, clears all others and records a match in mCurrentThemeUse. Example: current
     * "x" with ids [a, x, b] flags only index 1. A null id clears all flags. Entries change in
     * place, and the same list is returned.
     */
    private List<ThemeInfo> UpdateThemeInfoStatus(List<ThemeInfo> mThemeInfos) {
        Log.d(TAG, "UpdateThemeInfoStatus");
    	String resourceId = ProviderUtils.getDefaultThemeConfigValue(mContext,mThemeCategory, null);
        resourceId = ProviderUtils.getCurrentThemeConfigValue(mContext, mThemeCategory, resourceId); 
        // A null list skips the loop and is returned as null.
        for (int i = 0; mThemeInfos != null && i < mThemeInfos.size(); i++) {
            if (resourceId!=null&&resourceId.equals(mThemeInfos.get(i).getResourceId())) {
                mThemeInfos.get(i).setInUse(true);
                mCurrentThemeUse = resourceId;
            }else{
                mThemeInfos.get(i).setInUse(false);
        	}
        }
        return mThemeInfos;
    }
    
    /**
     * Resolves the id the same way as UpdateThemeInfoStatus. It returns true only for a non-null
     * id that differs from mCurrentThemeUse, and stores that id, so a second call without a change
     * returns false.
     */
    private boolean isNeedRefreshTheme(){
        boolean mRefresh = false;
        String themecurrent = ProviderUtils.getDefaultThemeConfigValue(mContext,mThemeCategory, null);
        themecurrent = ProviderUtils.getCurrentThemeConfigValue(mContext,mThemeCategory, themecurrent);
        if (themecurrent!=null&&!themecurrent.equals(mCurrentThemeUse)) {
            mCurrentThemeUse = themecurrent;
            mRefresh = true;
        }
        return mRefresh;
    }
    
    
    /**
     * Runs the config comparison off the main thread; reflagging and the adapter refresh only
     * happen when it reports a change.
     */
    class CheckThemeStatusTask extends AsyncTask<Object, Void, Boolean>{
    	
        @Override
		public final Boolean doInBackground(Object... params){
        	Log.d(TAG, "doInBackground.......");
        	return isNeedRefreshTheme();
        }
        
        @Override
		public void onPostExecute(Boolean result){
        	// Reflagging runs in onPostExecute on the main thread, the same thread on which the
        	// adapter reads the entries.
        	if (result) {
            	Log.d(TAG, "onPostExecute.......");
        		mThemePackages = UpdateThemeInfoStatus(mThemePackages);
            	// A null or empty list is never pushed, so the adapter keeps showing its previous
            	// data.
            	if (mThemePackages != null && mThemePackages.size()>0 && mLocalThemeAdapter!=null) {
            		mLocalThemeAdapter.setDataAndNotify(mThemePackages);
    			}
			}
        }
    }
    
    private class LoadDataThread extends Thread {

        /**
         * Stays at 0, the default priority, if setOSPriority is not called before start.
         */
        private int mOSPriority = 0;

        public LoadDataThread() {
            super();
        }
        
        public void setOSPriority(int priority) {
            mOSPriority = priority;
        }
        
        @Override
        public void run() {
            Log.d(TAG, "LoadDataThread.......run mThemeCategory is : " + mThemeCategory);
            Process.setThreadPriority(mOSPriority);
            // The scan result replaces the shared field on this worker thread; the handler reads
            // it only after the message below arrives.
            mThemePackages = mResourcePackageDetector.scanResThemeInfoByCategory(mThemeCategory);
            mThemePackages = UpdateThemeInfoStatus(mThemePackages);
            //Send message to handler to refresh list
            Message message = new Message();
            message.what = MSG_REFRESH_THMEM_DATA;
            // mRefreshHandler was built with the no-argument constructor, so handleMessage runs on
            // the looper of the thread that constructed this fragment.
            mRefreshHandler.sendMessage(message);
        }

    }
    
    private Handler mRefreshHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_THMEM_DATA:
                    Log.d(TAG, "MSG_REFRESH_DATA");
                    // With a null or empty scan result, the adapter keeps no data and getCount
                    // stays 0.
                    if (mThemePackages != null && mThemePackages.size()>0 && mLocalThemeAdapter!=null) {
                        mLocalThemeAdapter.setDataAndNotify(mThemePackages);
					}
                    break;
                    default:
                break;
            }
        }
        
    };
    
    /**
     * Cached in each row's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder{
        public ImageView mImgPreView;
        public ImageView mImgCheckView;
    }
    
    public class LocalThemeAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private Context mContext;
        private List<ThemeInfo> mThemeList;

        public LocalThemeAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
        }
        
        /**
         * Stores the caller's reference without copying, so later in-place flag changes show on
         * the next redraw.
         */
        public void setDataAndNotify(List<ThemeInfo> mThemeList){
            this.mThemeList = mThemeList;
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return mThemeList!=null?mThemeList.size():0;
        }

        @Override
        public Object getItem(int position) {
            if (mThemeList != null) {
                return mThemeList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids do not stay tied to one entry when the data
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates and builds a holder only for a new row; a recycled row reuses the holder in
            // its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_local_theme_list_item, null);
                
                viewHolder = new ViewHolder();
                viewHolder.mImgPreView = (ImageView)convertView.findViewById(R.id.row_theme_list_image);
                viewHolder.mImgCheckView = (ImageView)convertView.findViewById(R.id.row_theme_onuse);
                convertView.setTag(viewHolder);
                
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            // The list is non-null here, because rows are only requested for positions below
            // getCount.
            final ThemeInfo info = mThemeList.get(position);
            boolean isUse = info.getIsUse();
            
            if (isUse) {
                viewHolder.mImgCheckView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.mImgCheckView.setVisibility(View.GONE);
            }
            
            // The thumbnail is fetched through Utils on every bind, not through mImageLoader.
            Bitmap b = Utils.getThemeResThumbnail(mContext,mThemeCategory, mThemeList.get(position).getResourceId());
            viewHolder.mImgPreView.setImageBitmap(b);
            // A new listener is set on every bind and captures this position's info, so a recycled
            // row opens its current entry.
            viewHolder.mImgPreView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    startThemePreviewActivity(info);
                }
            });
            
            return convertView;
        }
        
    }
    
    /**
     * The listener that listen to notifications on the scroll state of the list
     * view.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Touch scrolling and flinging both lock the loader, and only the idle state unlocks
            // it.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    mImageLoader.unlock();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mImageLoader.lock();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mImageLoader.lock();
                    break;
                default:
                    break;
            }
        }

    };
}
