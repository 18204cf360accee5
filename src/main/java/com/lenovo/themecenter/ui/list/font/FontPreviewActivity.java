/*
 * Shows a full-screen preview of one font theme, passed in the launching intent as a serialized
 * ThemeInfo, and lets the user delete its downloaded package. initData reads that object, records
 * its type, category and name in the "dataacc" preferences, and sets isLocalTheme; initView then
 * builds a custom action bar and takes either the local path (preview files decoded on an
 * AsyncTask bound to the ImageView through AsyncDrawable) or the online path (the first snapshot
 * URL loaded through Volley's ImageLoader). Volley requests are remembered, as the preview view's
 * tag or as mResourceDetailReqTag, so freeRes can cancel them in onDestroy. mOnlineHandler is
 * handed to the DownloadProgressController, and its message 1001 refreshes the delete button.
 */
package com.lenovo.themecenter.ui.list.font;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.LruCache;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.BaseActivity;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ThemeChangeService;
import com.lenovo.themecenter.downloads.ui.DownloadProgressController;
import com.lenovo.themecenter.jni.ImageUtils;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.ui.model.ResourceDetail;
import com.lenovo.themecenter.ui.model.SessionId;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.BitmapUtils;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class FontPreviewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FontPreviewActivity";

    private static final String THEME_TYPE_LOCAL = "ThemeType_Local";
    private static final String THEME_TYPE_ONLINE = "ThemeType_Online";

    private static int mBitmapSize = 10 * 1024 * 1024;
    private static int mMaxSize = 5 * 1024 * 1024;

    private long mDownloadReference = 0;
    private LinearLayout mDetailView;

    public ThemeInfo mThemeInfo = null;
    private String mPkgName;
    private String mLabel;
    private String mCategory = null;
    private int mThemeType;
    public boolean mOnlineCategoryRequsted = false;
    private String mVersionCode;
    public List<ThemeInfo> mOnlineThemePackages = new ArrayList<ThemeInfo>();
    public List<ThemeInfo> mOnlineThemePreviewDrawable = new ArrayList<ThemeInfo>();

    public boolean isLocalTheme = false;
    public boolean isSecondFragmentListInit = false;

    ImageView mFontPreview;
    private TextView mPreviewLoadingTips;
    private DownloadProgressController mProgressController;
    //theme change service
    private ThemeChangeService mChangeService = ThemeChangeService.getInstance();

    private ImageView mBackBtn;
    private TextView mTitleView;
    private TextView mAuthorView;
    private TextView mSizeView;
    private TextView mDownloadCountView;
    private ImageView mDeleteBtn;
    private ThemeResInfo mThemeResInfo = null;
    private ArrayList<String> mResPathList = null;
    private boolean mIsLarge = false;
    private LruCache<Integer, Bitmap> mCache = null;

    private Semaphore mOnlineImageSemaphore = new Semaphore(0, true);
    private ArrayList<String> mImageUrlList = null;

    /**
     * Set only for online themes (type not 0) in initData; for local themes both stay null.
     */
    private String mResId, mPkgId;
    /**
     * A fresh tag is made per detail request, so freeRes cancels only the latest one; it stays
     * null if no request was sent.
     */
    private Object mResourceDetailReqTag;

    /**
     * Preference file name and keys written by initData.
     */
    private String DATAAC = "dataacc";
    private String THEMETYPE = "themetype";
    private String CATEGORYTYPE = "categorytype";
    private String TITLEID = "titleid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long time = SystemClock.currentThreadTimeMillis();
        Log.d(TAG, "onCreate time == " + time);
        // initData must run before initView, which reads mThemeInfo and isLocalTheme; the two
        // preview views must be found before initView, because its refresh step draws into
        // mFontPreview.
        initData();
        setContentView(R.layout.font_preview_activity);
        mFontPreview = (ImageView) findViewById(R.id.font_preview);
        mPreviewLoadingTips = (TextView) findViewById(R.id.font_preview_loading_tips);
        initView();
        long curTime = SystemClock.currentThreadTimeMillis();
        Log.d(TAG, "onCreate curTime == " + curTime);
    }

    private void blurBackground() {
        boolean isBlured = false;
        Activity callingAct = AppData.getInstance().getBlurActivity();
        if (callingAct != null) {
            Drawable draw = ImageUtils.getBluredBackground();
            if (draw != null) {
                getWindow().setBackgroundDrawable(draw);
                isBlured = true;
            }
        }
        if (!isBlured) {
            View main = findViewById(R.id.main);
            if (main != null) {
                main.setBackgroundResource(R.color.not_blur_bg_color);
            }
            View custom = getActionBar().getCustomView();
            if (custom != null) {
                custom.setBackgroundResource(R.color.not_blur_bg_color);
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mThemeInfo = (ThemeInfo) (intent
                    .getSerializableExtra("com.themecenter.objecttran.ser"));
            mPkgName = mThemeInfo.getResourceId();
            mLabel = mThemeInfo.getResourceName();
            mCategory = mThemeInfo.getResourceCategory();
            mThemeType = mThemeInfo.getThemeType();
            mVersionCode = mThemeInfo.getResourceVersion();
            String themeTypeValue;
            // Type 0 means local; every other value is treated as online, and only then are the
            // request ids filled.
            if (mThemeType == 0) {
                themeTypeValue = THEME_TYPE_LOCAL;
            } else {
                themeTypeValue = THEME_TYPE_ONLINE;
                mResId = mPkgName;
                mPkgId = mThemeInfo.getPackageId();
                Log.d(TAG, "online font theme mResId = " + mResId);
            }
            Log.i(TAG, "mPkgName = " + mPkgName + " mLabel = " + mLabel + " mCategory = " + mCategory
                            + " mThemeType = " + mThemeType + " mVersionCode = " + mVersionCode);
            //save the data account info
            SharedPreferences dataaccount = getSharedPreferences(DATAAC, MODE_PRIVATE);
            SharedPreferences.Editor editor = dataaccount.edit();
            editor.putString(THEMETYPE, themeTypeValue);
            editor.putString(CATEGORYTYPE, mCategory);
            editor.putString(TITLEID, mLabel);
            // commit writes the preferences synchronously on the main thread and returns whether
            // the write succeeded.
            editor.commit();
        }
        // A type other than 0 or 1 leaves isLocalTheme at its default false, so it takes the
        // online path.
        if (mThemeType == 0) {
            isLocalTheme = true;
        } else if (mThemeType == 1) {
            isLocalTheme = false;
        }
        if (isLocalTheme) {
            // For local themes the intent's object must really be a ThemeResInfo, or this cast
            // throws ClassCastException.
            mThemeResInfo = (ThemeResInfo) mThemeInfo;
        }
    }

    private void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        // setDisplayOptions replaces all display flags at once, leaving only the custom view
        // shown, whatever the three calls above set.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.list_detail_actionbar);
        View actionView = actionBar.getCustomView();
        mDetailView = (LinearLayout) actionView.findViewById(R.id.detail);
        mBackBtn = (ImageView) actionView.findViewById(R.id.icon_back);
        mDeleteBtn = (ImageView) actionView.findViewById(R.id.icon_delete);
        mTitleView = (TextView) actionView.findViewById(R.id.title);
        mAuthorView = (TextView) actionView.findViewById(R.id.author);
        mSizeView = (TextView) actionView.findViewById(R.id.size);
        mDownloadCountView = (TextView) actionView.findViewById(R.id.times);
        mProgressController = (DownloadProgressController) findViewById(R.id.progresscontroller);
        // The controller gets the theme and this activity's handler, so its 1001 messages reach
        // mOnlineHandler.
        mProgressController.initData(mThemeInfo);
        mProgressController.setOwnerHandler(mOnlineHandler);
        mProgressController.updateSetButtonStatus(isLocalTheme);
        mBackBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        setTitle();
        if (isLocalTheme) {
            refreshLocalPreviewImage();
        } else {
            refreshOnlinePreviewImage();
        }
    }

    private void setTitle() {
        if (isLocalTheme) {
            updateLocalTitle();
        } else {
            updateOnlineTitle();
        }
    }

    /**
     * Local themes have no author, size or download count to show, so the detail row is hidden.
     */
    private void updateLocalTitle() {
        mTitleView.setText(mLabel);
        updateDeleteStatus();
        if (mDetailView.getVisibility() == View.VISIBLE) {
            mDetailView.setVisibility(View.GONE);
        }
    }

    /**
     * The delete button appears only when the package is not preloaded, not in use, and its zip
     * file exists; otherwise it is hidden.
     */
    private void updateDeleteStatus() {
        // Online themes get no ThemeResInfo from initData, so one is built from the category and
        // resource id on first use.
        if (mThemeResInfo == null) {
            mThemeResInfo = ThemeResInfo.createThemeResInfo(mCategory, mResId);
        }
        if ((!Utils.isPreloadZipPackage(mCategory, mPkgName))
                && (!Utils.isPackageUsing(this, mPkgName, mCategory, false))
                && Utils.isZipPackageExist(mCategory, mPkgName)) {
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            mDeleteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the preview paths and decodes only the first; a null or empty list leaves the preview
     * untouched.
     */
    private void refreshLocalPreviewImage() {
        mResPathList = new ArrayList<String>();
        ArrayList<String> resPathList = mThemeResInfo.getPreviewDrawablePaths(this);
        if (resPathList != null && resPathList.size() > 0) {
            mResPathList.clear();
            int size = resPathList.size();
            for (int i = 0; i < size; i++) {
                String resPath = resPathList.get(i);
                mResPathList.add(resPath);
            }
        }
        if (mResPathList != null && mResPathList.size() > 0) {
            String resPath = mResPathList.get(0);
            loadBitmap(resPath, mFontPreview);
        }
    }

    /**
     * The labels are first set without values; refreshOnlineTitleDetail then appends the values
     * from the intent's ThemeInfo.
     */
    private void updateOnlineTitle() {
        if (mDetailView.getVisibility() == View.GONE) {
            mDetailView.setVisibility(View.VISIBLE);
        }
        mTitleView.setText(mLabel);
        mAuthorView.setText(getString(R.string.author));
        mSizeView.setText(getString(R.string.size));
        mDownloadCountView.setText(getString(R.string.times));
        updateOnlineDeleteStatus();
        refreshOnlineTitleDetail(mThemeInfo.getResourceDeveloper(),
                mThemeInfo.getResourceSize(), mThemeInfo.getResourceDownloadRate());
    }

    /**
     * Unlike updateDeleteStatus, this check has no preloaded-package test.
     */
    private void updateOnlineDeleteStatus() {
        if (Utils.isZipPackageExist(mCategory, mPkgName)
                && !Utils.isPackageUsing(this, mPkgName, mCategory, false)) {
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            mDeleteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Two-step fetch: first obtain a session id, then request the resource detail with it; a
     * session failure only logs.
     */
    public void startAppInfoDownload() {
        SessionId.SessionIdRequest.init(this, new Response.Listener<String>() {
            @Override
            public void onResponse(String sessionId) {
                requestResourceDetail(sessionId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "request resource detail info ERROR, invalid sessionid");
            }
        });
    }

    private void requestResourceDetail(String sessionId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("resId", mResId);
        params.put("pkgId", mPkgId);
        params.put("sessionId", sessionId);
        params.put("st", AppData.getInstance().getSt());
        params.put("userId", "");
        params.put("woi", "0");
        GsonRequest<ResourceDetail> request = new GsonRequest<ResourceDetail>(
                OnlineUtils.URL_OF_REQ_RES_DETAIL, ResourceDetail.class, null,
                new Response.Listener<ResourceDetail>() {

                    @Override
                    public void onResponse(ResourceDetail resourceDetail) {
                        // The fetched detail replaces mThemeInfo, so later reads see the server's
                        // values.
                        mThemeInfo = resourceDetail;
                        refreshOnlineTitleDetail(
                                mThemeInfo.getResourceDeveloper(),
                                mThemeInfo.getResourceSize(),
                                mThemeInfo.getResourceDownloadRate());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "request resource detail error!!! " + error.getMessage());
                        // On failure the loading tip is hidden so it does not stay on screen.
                        if (mPreviewLoadingTips != null) {
                            mPreviewLoadingTips.setVisibility(View.INVISIBLE);
                        }
                    }
                }, params);
        mResourceDetailReqTag = new Object();
        RequestManager.addRequest(request, mResourceDetailReqTag);
    }

    /**
     * The size string is parsed with Long.valueOf, so a null or non-numeric size throws
     * NumberFormatException.
     */
    private void refreshOnlineTitleDetail(String author, String size, String downloadCount) {
        mAuthorView.setText(getString(R.string.author) + author);
        mSizeView.setText(getString(R.string.size) + formatSize(Long.valueOf(size)));
        mDownloadCountView.setText(getString(R.string.times) + downloadCount);
    }

    /**
     * Picks the largest unit the size reaches; for example 1536 is at least 1024 but below
     * 1048576, so 1536/1024 gives "1.5 KB", while 500 gives "500 bytes". String.format uses the
     * default locale, so the decimal separator can differ.
     */
    private String formatSize(long size) {
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);

        if (size < kb) {
            return String.format("%d bytes", size);
        } else if (size < mb) {
            return String.format("%.1f KB", ((float) size / kb));
        } else if (size < gb) {
            return String.format("%.1f MB", ((float) size / mb));
        } else {
            return String.format("%.1f GB", ((float) size / gb));
        }
    }

    private void refreshOnlinePreviewImage() {
        mImageUrlList = mThemeInfo.getResourceSnapPaths();
        if (mImageUrlList != null && mImageUrlList.size() > 0) {
            // Only the first snapshot is shown, passed through
            // OnlineUtils.getImageUrlWithNoCompress before loading.
            String url = OnlineUtils.getImageUrlWithNoCompress(mImageUrlList.get(0));
            ImageLoader.ImageContainer container = RequestManager.loadImage(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "load image error = " + url);
                    showOnlinefailtoast();
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmed) {
                    Log.d(TAG, "imageView = "
                                    + mFontPreview
                                    + ", bitmap = "
                                    + response.getBitmap()
                                    + ", isImmed ="
                                    + isImmed);
                    // ImageLoader can answer at once with a null bitmap while the load is still
                    // running; this check keeps the loading tip up until a real bitmap arrives.
                    if (response.getBitmap() != null && mFontPreview != null) {
                        mFontPreview.setImageBitmap(response.getBitmap());
                        if (mPreviewLoadingTips != null) {
                            mPreviewLoadingTips.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            // The container is stored as the view's tag so freeRes can cancel the load.
            mFontPreview.setTag(container);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        // Re-enables the custom action bar view on every start.
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The package may have changed while paused, so the delete button is re-checked; the
        // observer registered here is removed in onPause, so progress updates arrive only while
        // resumed.
        updateDeleteStatus();
        mProgressController.registerProgressObserver();
        mProgressController.refreshStates(isLocalTheme);
    }

    @Override
    protected void onPause() {
        mProgressController.unRegisterProgressObserver();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Resources held by the change service are released before freeRes and the superclass
        // teardown.
        if (mChangeService != null) {
            //release resource in changeservice
            mChangeService.onDestroy(this);
        }
        freeRes();
        long time = SystemClock.currentThreadTimeMillis();
        Log.d(TAG, "onDestroy time == " + time);
        super.onDestroy();
    }

    /**
     * Cancels any pending online image load and detail request so their callbacks do not touch
     * this finished activity.
     */
    private void freeRes() {
        if (mFontPreview != null) {
            ImageLoader.ImageContainer container = (ImageLoader.ImageContainer) mFontPreview.getTag();
            if (container != null) {
                Log.d(TAG, "cancel font online preview image");
                container.cancelRequest();
            }
        }
        if (mResourceDetailReqTag != null) {
            RequestManager.cancelAll(mResourceDetailReqTag);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        boolean handled = false;
        // The home item acts as back; other items are reported as unhandled.
        if (android.R.id.home == menuId) {
            super.onBackPressed();
            return true;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (mThemeType == 0) {
        }
        switch (id) {
            case R.id.icon_back:
                destoryActivity();
                break;
            case R.id.icon_delete:
                doDelete();
                break;
            default:
                break;
        }
    }

    private void destoryActivity() {
        finish();
    }

    /**
     * Asks for confirmation; OK deletes the theme's files through ThemeResInfo and closes the
     * screen, and cancel just dismisses the dialog.
     */
    private void doDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_download));
        builder.setMessage(getString(R.string.delete_themeinfo_msg));
        builder.setPositiveButton(getString(R.string.lcapackageinstaller_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mThemeResInfo == null) {
                            mThemeResInfo = ThemeResInfo.createThemeResInfo(mCategory, mResId);
                        }
                        mThemeResInfo.doDelete(FontPreviewActivity.this);
                        finish();
                    }
                });
        builder.setNegativeButton(getString(R.string.lcapackageinstaller_cancel), null);
        builder.create();
        builder.show();
    }

    public void showfailtoast(int resId) {
        Toast.makeText(this, getResources().getString(resId),
                Toast.LENGTH_SHORT).show();
    }

    public void showOnlinefailtoast() {
        Toast.makeText(this, getResources().getString(R.string.image_failed),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts a decode only when no task for the same path is already bound to the view; the
     * AsyncDrawable placeholder binds the new task to the view so a later call can find it.
     */
    private void loadBitmap(String resPath, ImageView imageView) {
        if (cancelPotentialWork(resPath, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(resPath);
        }
    }

    /**
     * Returns false when the view's task is already loading this path; a task for another path is
     * cancelled and true is returned. The task's data is filled only once doInBackground starts,
     * so a task still queued does not match and is cancelled.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.data;
            if (!bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * A task is found only while the view still shows its AsyncDrawable placeholder; once a bitmap
     * is set, none is found.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Inner class that reads mThemeResInfo, so it is used only on the local path, where that field
     * is set.
     */
    private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String data = "";
        /**
         * A weak reference so a running task does not keep the view alive.
         */
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            data = params[0];
            final String category = mThemeResInfo.getResourceCategory();
            Bitmap bitmap;
            // The font category passes 1 to decodeSampledBitmapFromResource; any other category
            // passes 3.
            if ("font".equals(category)) {
                bitmap = BitmapUtils.decodeSampledBitmapFromResource(data, 1);
            } else {
                bitmap = BitmapUtils.decodeSampledBitmapFromResource(data, 3);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // AsyncTask does not call this method for a cancelled task; a null or recycled bitmap,
            // or a view already collected, is skipped.
            if (imageViewReference != null && bitmap != null && !bitmap.isRecycled()) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }


    /**
     * Empty placeholder drawable that only carries a weak link to the task decoding into its view.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(BitmapWorkerTask bitmapWorkerTask) {
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    private final Handler mOnlineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1001 re-checks the delete button with the check that matches the theme type.
            switch (msg.what) {
                case 1001:
                    if (isLocalTheme) {
                        updateDeleteStatus();
                    } else {
                        updateOnlineDeleteStatus();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
