/*
 * Shows the locally installed resource packages of one category in a grid, with a mode for marking
 * items to delete. onCreateView resolves the category from the "category_key" argument, builds the
 * views and may register a broadcast receiver. onActivityCreated then starts LoadDataThread, which
 * builds a placeholder bitmap, gets an ImageLoader, scans the packages and marks the one in use.
 * The result goes through mRefreshHandler, which swaps mThemePackages on the main thread,
 * refreshes the adapter and toggles the empty view. Later resumes, and import or delete
 * broadcasts, start the same load again.
 */
package com.lenovo.themecenter.ui.list;

import android.app.Activity;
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.BaseFragment;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.bootshut.VideoPlayerActivity;
import com.lenovo.themecenter.frameworks.provider.ProviderUtils;
import com.lenovo.themecenter.model.ResourcePackageDetector;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.newui.widget.RoundedImageView;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.list.font.FontPreviewActivity;
import com.lenovo.themecenter.ui.preview.ThemePreviewBaseActivity;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.tools.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ThemeLocalFragment extends BaseFragment {

    private static final String TAG = "ThemeLocalFragment";
    /**
     * Message code that initData sends and mRefreshHandler handles; the message carries the
     * scanned list as its obj.
     */
    private static final int MSG_REFRESH_DATA = 1;

    /**
     * Placeholder that LoadDataThread makes by merging two drawables; getView hands it to the
     * ImageLoader for every cell, and freeRes recycles it.
     */
    private Bitmap defaultBitmap;

    private GridView mThemeListGridView;
    private View mEntireView;
    private Context mContext;
    /**
     * Integer category from the fragment arguments; OnlineUtils.GetRequsetCategory maps it to the
     * category string kept in mCategory.
     */
    private int mCurFilter = 0;
    /**
     * Resource id last found in use, written by UpdateThemeInfoStatus and isNeedRefreshTheme, and
     * compared on later resumes to decide whether to reload.
     */
    private String currentThemeUse = "";

    private RelativeLayout mGridContentLayout;
    private ImageLoader mImageLoader;
    private ThemeListAdapter mThemeListAdapter;
    protected View mEmptyView;
    protected ResourcePackageDetector mResourcePackageDetector;
    private LinearLayout mLoadingLayout;
    private String mCategory;
    /**
     * Counts onResume calls, so the first resume, which follows the load in onActivityCreated,
     * does not start a second check.
     */
    private int mIndex = 0;
    /**
     * Replaced as a whole on the main thread by mRefreshHandler and read directly by the adapter;
     * it may become null when no detector was available or the scan returned null.
     */
    protected List<ThemeInfo> mThemePackages = new ArrayList<ThemeInfo>();
    /**
     * Name colours read in initViews: the first is used for normal items and the second for the
     * item in use.
     */
    private int mIntTextColor;
    private int mIntTextColorUsed;
    private int mIntTextColorShape;
    // The receiver is only registered for some categories.
    private boolean mIsReceiverRegistered = false;

    /**
     * Draws each entry of mThemePackages as a grid cell and keeps the delete-mode state, that is,
     * which items are checked and how many.
     */
    private class ThemeListAdapter extends BaseAdapter {

        private boolean mIsDeleteMode = false;

        /**
         * Number of checked items. setAllSelected and taps on items in delete mode change it, and
         * leaving delete mode resets it to zero.
         */
        private int mDelCnt = 0;

        public boolean getIsDeleteMode() {
            return mIsDeleteMode;
        }

        public int getDelCnt() {
            return mDelCnt;
        }

        /**
         * Leaving delete mode clears the checked flag on every item and zeroes the count, so the
         * next delete session starts empty. Entering it keeps the existing flags.
         */
        public void setDeleteMode(boolean isDelete) {
            mIsDeleteMode = isDelete;
            if (!mIsDeleteMode) {
                for (ThemeInfo tmp : mThemePackages) {
                    tmp.setChecked(false);
                }
                mDelCnt = 0;
            }
            notifyDataSetChanged();
        }

        /**
         * Only deletable items are touched, meaning those that are neither preloaded nor in use.
         * For example, with 5 items, 1 in use and 1 preloaded, selecting all gives mDelCnt 3, and
         * deselecting all gives 0.
         */
        public void setAllSelected(boolean isAllSelected) {
            mDelCnt = 0;
            for (ThemeInfo tmp : mThemePackages) {
                if ((!tmp.isPreloadRes()) && (!tmp.getIsUse())) {
                    tmp.setChecked(isAllSelected);
                    if (isAllSelected) {
                        mDelCnt++;
                    }
                }
            }
            notifyDataSetChanged();
        }

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            // Guards against the null list that a refresh message can carry.
            return mThemePackages != null ? mThemePackages.size() : 0;
        }

        /**
         * getItem returns null and getItemId returns 0, so any code that needs an item must index
         * mThemePackages by position.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public ThemeListAdapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
        }

        private class ViewHolder {
            public FrameLayout mImageViewItem;

            public RoundedImageView mImageView;

            public TextView mTextView;

            public CheckBox mCheckBox;

            public ImageView mUsedView;
        }

        /**
         * Returning false leaves the long press unconsumed.
         */
        private View.OnLongClickListener mItemLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        };

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = null;
            final ViewHolder holder;

            // A new cell is inflated only when there is no recycled view. Its child views are
            // cached in a ViewHolder stored as the view tag, so recycled cells skip findViewById.
            if (convertView == null) {
                view = inflater.inflate(R.layout.theme_list_content_item, null);
                holder = new ViewHolder();
                holder.mImageViewItem = (FrameLayout) view.findViewById(R.id.theme_icon_item);
                holder.mImageView = (RoundedImageView) view.findViewById(R.id.theme_icon);
                holder.mTextView = (TextView) view.findViewById(R.id.theme_name);
                holder.mUsedView = (ImageView) view.findViewById(R.id.theme_on_use_icon);
                holder.mCheckBox = (CheckBox) view.findViewById(R.id.theme_checkbox);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final ThemeInfo info = mThemePackages.get(position);
            boolean isUsed = info.getIsUse();
            boolean bIsPreload = info.isPreloadRes();
            // In delete mode, an item in use or preloaded is disabled, so its click listener never
            // fires and it cannot be checked. Other items show the check box only when checked.
            if (mIsDeleteMode) {
                if (!isUsed && !bIsPreload) {
                    if (info.isChecked()) {
                        holder.mImageViewItem.setEnabled(true);
                        holder.mImageViewItem.setSelected(true);
                        holder.mCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.mImageViewItem.setEnabled(true);
                        holder.mImageViewItem.setSelected(false);
                        holder.mCheckBox.setVisibility(View.GONE);
                    }
                } else {
                    holder.mImageViewItem.setEnabled(false);
                    holder.mCheckBox.setVisibility(View.GONE);
                }
            } else {
                // Outside delete mode, a recycled cell may still carry disabled or selected state
                // from delete mode, so that state is reset here.
                if (holder.mImageViewItem.isEnabled() == false) {
                    holder.mImageViewItem.setEnabled(true);
                }

                if (holder.mCheckBox.getVisibility() == View.VISIBLE) {
                    holder.mCheckBox.setVisibility(View.GONE);
                    holder.mImageViewItem.setSelected(false);
                }
            }

            // The in-use marker is hidden during delete mode even for the item in use.
            if (isUsed && !mIsDeleteMode) {
                if (holder.mUsedView.getVisibility() != View.VISIBLE) {
                    holder.mUsedView.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.mUsedView.getVisibility() == android.view.View.VISIBLE) {
                    holder.mUsedView.setVisibility(View.GONE);
                }
            }

            // A new listener is bound on every getView, capturing this position's holder and info.
            // In delete mode it toggles by check box visibility and updates the view, flag and
            // count directly, without notifyDataSetChanged.
            holder.mImageViewItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    if (mIsDeleteMode) {
                        if (holder.mCheckBox.getVisibility() == View.VISIBLE) {
                            holder.mImageViewItem.setSelected(false);
                            holder.mCheckBox.setVisibility(View.GONE);
                            info.setChecked(false);
                            mDelCnt--;
                        } else {
                            holder.mImageViewItem.setSelected(true);
                            holder.mCheckBox.setVisibility(View.VISIBLE);
                            info.setChecked(true);
                            mDelCnt++;
                        }
                    } else {
                        startThemePreviewActivity(mThemePackages.get(position));
                    }
                }
            });

            holder.mImageViewItem.setOnLongClickListener(mItemLongClickListener);

            // The cache key joins the resource id and the category, for example id "abc" in
            // "lockscreen" gives "abc_lockscreen". mImageLoader is assigned by LoadDataThread
            // before it posts the first refresh, and the list is empty until that refresh.
            mImageLoader.addTask(mThemePackages.get(position).getResourceId() + "_" + mCategory,
                    holder.mImageView, defaultBitmap);

            holder.mTextView.setText(mThemePackages.get(position).getResourceName());
            holder.mTextView.setTextColor(isUsed ? mIntTextColorUsed : mIntTextColor);
            return view;
        }

        /**
         * Items report themselves disabled to the GridView, so its own item click and selection do
         * not apply. Taps are handled only by the listener on each cell's mImageViewItem.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mEntireView = inflater.inflate(R.layout.theme_local_fragment, container, false);
        mContext = getActivity();
        Bundle bd = getArguments();
        mCurFilter = bd.getInt("category_key");
        mCategory = OnlineUtils.GetRequsetCategory(mCurFilter);
        mResourcePackageDetector = ResourcePackageDetector.getInstance(mContext);
        initViews(inflater);
        initImportDeleteReceiver();
        return mEntireView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        // The loading indicator stays visible until mRefreshHandler hides it when the data
        // arrives.
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        LoadDataThread mLoadDataThread = new LoadDataThread();
        // The first load runs at urgent-audio priority, while refreshData uses background
        // priority.
        mLoadDataThread.setOSPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        mLoadDataThread.start();
    }

    /**
     * Each run rebuilds defaultBitmap, fetches the ImageLoader again and rescans. All of this
     * writes fragment fields from a worker thread, and the data then passes to the UI through
     * mRefreshHandler.
     */
    private class LoadDataThread extends Thread {
        private int mOSPriority = 0;

        public void setOSPriority(int priority) {
            mOSPriority = priority;
        }

        @Override
        public void run() {
            Log.d(TAG, "LoadDataThread.......run");
            // Process.setThreadPriority without a thread id applies to the calling thread, so it
            // has to be called inside run.
            Process.setThreadPriority(mOSPriority);
            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.nine_patch_icn);
            Bitmap bg = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.nine_patch_bg);
            defaultBitmap = DpToPxUtills.mergeBitmap(bg, icon, 105, 187);
            // Gets the loader for the application instance and this category string.
            mImageLoader = ImageLoader.getInstance(AppData.getInstance(),
                    OnlineUtils.GetRequsetCategory(mCurFilter));

            initData(mCurFilter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
    }

    /**
     * Compares the in-use id off the main thread. onPostExecute runs on the main thread and starts
     * a reload only when the id changed.
     */
    class CheckThemeStatusTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        public final Boolean doInBackground(Object... paramArrayOfVoid) {
            Log.d(TAG, "doInBackground.......");
            return isNeedRefreshTheme();
        }

        @Override
        public void onPostExecute(Boolean result) {

            if (result) {
                Log.d(TAG, "onPostExecute.......");
                LoadDataThread mLoadDataThread = new LoadDataThread();
                mLoadDataThread.setOSPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                mLoadDataThread.start();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIndex++;
        Log.d(TAG, "onResume mIndex=" + mIndex);

        // Only resumes after the first one check, for example on returning from a preview where
        // the user applied another item.
        if (mIndex > 1) {
            Log.d(TAG, "onResume CheckThemeStatusTask");
            CheckThemeStatusTask mCheckThemeStatusTask = new CheckThemeStatusTask();
            mCheckThemeStatusTask.execute((Object) null);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Releases views, the bitmap, the receiver and the image cache before the superclass
        // teardown.
        freeRes();
        super.onDestroy();
    }

    // Loads the theme packages of the current category.
    private void initData(int mFilter) {
        List<ThemeInfo> packages = mThemePackages;

        if (mResourcePackageDetector != null) {
            // Only the lockscreen category passes true as an extra scan argument.
            if (mCategory.equals("lockscreen")) {
                Log.d(TAG, "initData lockcreen");
                packages = mResourcePackageDetector.scanResThemeInfoByCategory(mCategory,
                        true);
            } else {
                Log.d(TAG, "initData mCategory is : " + mCategory);
                packages = mResourcePackageDetector.scanResThemeInfoByCategory(mCategory);
            }
        }

        // A null scan result skips the in-use marking but is still posted, so the handler shows
        // the empty view.
        if (packages != null) {
            packages = UpdateThemeInfoStatus(packages);
        }

        // The list is swapped in and the adapter and views are updated in the handler, not on
        // this worker thread.
        mRefreshHandler.sendMessage(mRefreshHandler.obtainMessage(MSG_REFRESH_DATA, packages));
    }

    /**
     * Reloads at background priority; mImportReceiver calls it after an import or delete
     * broadcast.
     */
    public void refreshData() {
        Log.d(TAG, "refreshData");
        LoadDataThread mLoadDataThread = new LoadDataThread();
        mLoadDataThread.setOSPriority(Process.THREAD_PRIORITY_BACKGROUND);
        mLoadDataThread.start();
    }

    /**
     * Drops view references, recycles the placeholder and clears the shared ImageLoader cache.
     */
    private void freeRes() {
        if (mThemeListGridView != null) {
            mThemeListGridView = null;
        }
        if (mEntireView != null) {
            mEntireView = null;
        }
        if (mGridContentLayout != null) {
            mGridContentLayout = null;
        }
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
        }
        if (mResourcePackageDetector != null) {
            mResourcePackageDetector = null;
        }
        if (mLoadingLayout != null) {
            mLoadingLayout = null;
        }
        if (mEmptyView != null) {
            mEmptyView = null;
        }
        // Unregisters only when registration happened, because unregistering a receiver that was
        // never registered throws IllegalArgumentException, and only some categories register.
        if (mImportReceiver != null && mContext != null && mIsReceiverRegistered) {
            mContext.unregisterReceiver(mImportReceiver);
            mIsReceiverRegistered = false;
        }
        ImageLoader.clearCache();
    }

    private void initViews(LayoutInflater inflater) {
        Log.d(TAG, "initViews");
        mThemeListGridView = (GridView) mEntireView.findViewById(R.id.theme_list_gird);
        mGridContentLayout = (RelativeLayout) mEntireView.findViewById(R.id.theme_list_linear);
        mLoadingLayout = (LinearLayout) mEntireView.findViewById(R.id.loading_container);
        // Shown at once so the grid area shows progress until the first refresh message.
        mLoadingLayout.setVisibility(View.VISIBLE);

        mEmptyView = mEntireView.findViewById(android.R.id.empty);

        mThemeListAdapter = new ThemeListAdapter(mContext, inflater);
        mThemeListGridView.setAdapter(mThemeListAdapter);
        mThemeListGridView.setOnScrollListener(onScrollListener);
        mIntTextColor = getResources().getColor(R.color.local_text_color);
        mIntTextColorUsed = getResources().getColor(R.color.vibeui_text_selected_color);
        mIntTextColorShape = getResources().getColor(R.color.local_text_color_shape);
    }

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }

        // Calls lock on the image loader while the grid is flung or dragged, and unlock once
        // scrolling goes idle.
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mImageLoader.lock();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mImageLoader.unlock();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mImageLoader.lock();
                break;
            default:
                break;

            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * handleMessage runs there rather than on the loading thread.
     */
    private Handler mRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case MSG_REFRESH_DATA:
                Log.d(TAG, "MSG_REFRESH_DATA");
                if (mLoadingLayout != null) {
                    mLoadingLayout.setVisibility(View.INVISIBLE);
                }

                // Swaps the whole list on this thread. The object may be null, which getCount and
                // checkResourceStatus both handle.
                mThemePackages = (List<ThemeInfo>) msg.obj;
                if (mThemeListAdapter != null) {
                    mThemeListAdapter.notifyDataSetChanged();
                }

                checkResourceStatus();

                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (!mThemeListAdapter.getIsDeleteMode()) {
        }
    }

    /**
     * Reads the current config value for the category, falling back to its default. Each item
     * whose id matches is marked in use and every other item is cleared. For example, with config
     * "b" and ids "a", "b", "c", only "b" is marked and currentThemeUse becomes "b". If the value
     * is null, all items are cleared and currentThemeUse keeps its old value.
     */
    private List<ThemeInfo> UpdateThemeInfoStatus(List<ThemeInfo> mThemeInfos) {
        Log.d(TAG, "UpdateThemeInfoStatus");
        String currentResId = ProviderUtils.getCurrentThemeConfigValue(mContext, mCategory,
                ProviderUtils.getDefaultThemeConfigValue(mContext, mCategory, null));
        for (int i = 0; i < mThemeInfos.size(); i++) {
            if ((currentResId != null) && currentResId.equals(mThemeInfos.get(i).getResourceId())) {
                mThemeInfos.get(i).setInUse(true);
                currentThemeUse = mThemeInfos.get(i).getResourceId();
            } else {
                mThemeInfos.get(i).setInUse(false);
            }
        }
        return mThemeInfos;
    }

    /**
     * A null list and an empty list are treated the same: the empty view is shown and the grid is
     * hidden. Otherwise the grid is shown and the empty view is removed.
     */
    private void checkResourceStatus() {
        Log.d(TAG, "checkResourceStatus");
        if (mThemePackages == null) {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
            if (mGridContentLayout != null) {
                mGridContentLayout.setVisibility(View.INVISIBLE);
            }
        } else if (mThemePackages.size() == 0) {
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

    /**
     * Chooses the screen from the item's own category. "font" opens FontPreviewActivity.
     * "bootshut" and "systemanim" open VideoPlayerActivity, passing only the resource id under
     * "package", and return early. Every other category opens ThemePreviewBaseActivity with the
     * whole ThemeInfo as an extra.
     */
    private void startThemePreviewActivity(ThemeInfo mThemeInfo) {
        Intent previewIntent = new Intent();
        if ("font".equals(mThemeInfo.getResourceCategory())) {
            previewIntent.setClassName(mContext, FontPreviewActivity.class.getName());
        } else if ("bootshut".equals(mThemeInfo.getResourceCategory())
                || "systemanim".equals(mThemeInfo.getResourceCategory())) {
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
     * Runs on the AsyncTask worker thread and updates currentThemeUse as a side effect. A null
     * config value gives false. For example, currentThemeUse "a" with config "b" returns true and
     * stores "b", so the next check returns false until the value changes again.
     */
    private boolean isNeedRefreshTheme() {
        boolean mRefresh = false;
        String packageName = ProviderUtils.getCurrentThemeConfigValue(mContext, mCategory,
                ProviderUtils.getDefaultThemeConfigValue(mContext, mCategory, null));
        if (packageName != null && !packageName.equals(currentThemeUse)) {
            mRefresh = true;
            currentThemeUse = packageName;
        }
        return mRefresh;
    }
    /**
     * Both filtered actions only log differently, and either one leads to a full reload through
     * refreshData.
     */
    public BroadcastReceiver mImportReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lenovo.themecenter.action.import_success")) {
                Log.i(TAG, "import theme sucess!!");
            } else if (intent.getAction().equals("com.lenovo.themecenter.action.delete_success")) {
                Log.i(TAG, "delete sucess!!");
            }
            refreshData();
        }
    };

    /**
     * Registers only for the five categories listed and records that in mIsReceiverRegistered, so
     * fragments for other categories never reload on import or delete broadcasts.
     */
    private void initImportDeleteReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.lenovo.themecenter.action.import_success");
        intentFilter.addAction("com.lenovo.themecenter.action.delete_success");
        if (mCategory.equals("themesuite") || mCategory.equals("lockscreen")
                || mCategory.equals("callscreen") || mCategory.equals("systemui")
                || mCategory.equals("layer")) {
            mContext.registerReceiver(mImportReceiver, intentFilter);
            mIsReceiverRegistered = true;
        }
    }
}
