/*
 * Shows the signed-in user's collected resources of one category in a paged grid, fetched from a
 * collection-record endpoint with Volley. onActivityCreated starts the first page, and scrolling
 * to the end of the grid while idle loads the next page. Each response fills four index-aligned
 * lists (icon URLs, names, prices and Resource objects) that the adapter reads by position. After
 * returning from a preview, the item whose position is stored in the "personal" preferences is
 * removed from all four lists. Network callbacks are ignored once onDestroy has run freeRes.
 */
package com.lenovo.themecenter.ui.list;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.ResourcePackageDetector;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.ui.MoreHottestFragmentActivity;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.preview.ThemePreviewBaseActivity;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Map;

public class PersonalCollectionFragment extends Fragment implements OnClickListener, OnTouchListener {
    private static final String TAG = "PersonalCollectionFragment";

    private Context mContext;

    /**
     * Values for toNextActivity that record which screen was opened, so onResume knows what to
     * refresh; -1 means neither.
     */
    private static final int mPreviewActivity = 0;
    private static final int mMoreResourceActivity = 1;

    private GridView mThemeListGridView;

    private LinearLayout mFooterLayout;

    private RelativeLayout mGridContentLayout;

    private LinearLayout mLoadingLayout;

    protected View mNetContainer;

    protected View mEmptyView;

    protected Button mNetButton;

    private Button mCollectiontoButton;

    /**
     * Set by freeRes; checked by both request callbacks so a response that arrives after onDestroy
     * does not touch the nulled context and views.
     */
    private Boolean isFreeRes = false;

    private String mCategory;

    /**
     * Category index taken from the "category_key" argument; it is mapped to mCategory and then to
     * the numeric resource type sent as resTypeId.
     */
    private int mCurFilter = 0;

    private String mTypeTheme;

    private int toNextActivity = -1;

    /**
     * True while the footer spinner shows a load-more request; it stops the scroll listener from
     * sending a second request for the same page.
     */
    private boolean mIsLoadingMore = false;

    /**
     * Set from each response's end-page field and checked before loading more, so scrolling past
     * the last page shows a toast and sends nothing.
     */
    private boolean mIsEndPage = false;

    /**
     * Page size: sent as count, used to compute the start index, and required as a minimum list
     * size before load-more is allowed.
     */
    private int mOnePageNum = 21;

    /**
     * Zero-based page to request next; advanced only after a response that has items, so an empty
     * or failed page is requested again.
     */
    private int mCurrentPage = 0;

    /**
     * These three lists and mThemeInfos stay the same length and index-aligned: parseThemeResList
     * appends to all four and refreshFragmentData removes the same index from all four. The
     * adapter counts mTotalNameList but indexes the others by the same position.
     */
    private ArrayList<String> mTotalUrlList = new ArrayList<String>();

    private ArrayList<String> mTotalNameList = new ArrayList<String>();

    private ArrayList<String> mTotalPriceList = new ArrayList<String>();

    private Bitmap defaultBitmap;

    private ArrayList<Resource> mThemeInfos = new ArrayList<Resource>();

    private ThemeListAdapter mThemeListAdapter;

    protected ResourcePackageDetector mResourcePackageDetector;

    /**
     * Row view most recently built for the last adapter position; the scroll listener compares its
     * bottom with the grid height to detect the end of the list.
     */
    private View mBottomView;

    private View mEntireView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView~~");
        mEntireView = inflater.inflate(R.layout.personal_collection_fragment, container, false);
        mContext = getActivity();
        // getArguments() must return a Bundle here, so the fragment has to be created with
        // arguments; a missing key gives 0.
        mCurFilter = getArguments().getInt("category_key");
        mCategory = OnlineUtils.GetRequsetCategory(mCurFilter);
        mTypeTheme = String.valueOf(OnlineUtils.getRequestResType(mCategory));
        Log.d(TAG, "typeTheme=" + mTypeTheme);

        initViews();

        // Set the default background
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.nine_patch_icn);
        defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nine_patch_bg);
        defaultBitmap = DpToPxUtills.mergeBitmap(defaultBitmap, icon, 105, 187);
        return mEntireView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated~~");
        super.onActivityCreated(savedInstanceState);

        // First load: the full-screen spinner stays until either callback hides it.
        showLoadingProgressBar();
        startDataLoading(mTypeTheme);
        SharedPreferences preferences = mContext.getSharedPreferences("personal",0);
        // Clears a position left from an earlier session so that refreshFragmentData does not
        // remove an item the user never un-collected.
        preferences.edit().remove("preview_cancel_collection_position_callback").commit();
        mResourcePackageDetector = ResourcePackageDetector.getInstance(mContext);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume~~");
        // Acts once per return and then resets: after a preview it drops an un-collected item,
        // after the more-resources screen it reloads from page 0.
        if (toNextActivity == mPreviewActivity) {
            refreshFragmentData();
            toNextActivity = -1;
        } else if (toNextActivity == mMoreResourceActivity) {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.INVISIBLE);
            }

            showLoadingProgressBar();
            mCurrentPage = 0;
            startDataLoading(mTypeTheme);
            toNextActivity = -1;
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy~~");
        super.onDestroy();
        freeRes();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause~~");
        super.onPause();
    }

    /**
     * Drops references to the views and context after destroy; the isFreeRes flag it sets is what
     * keeps in-flight request callbacks from using them.
     */
    private void freeRes() {
        if (mThemeListGridView != null) {
            mThemeListGridView = null;
        }

        if (mFooterLayout != null) {
            mFooterLayout = null;
        }

        if (mGridContentLayout != null) {
            mGridContentLayout = null;
        }

        if (mLoadingLayout != null) {
            mLoadingLayout = null;
        }

        if (mNetContainer != null) {
            mNetContainer = null;
        }

        if (mNetButton != null) {
            mNetButton = null;
        }

        if (mEmptyView != null) {
            mEmptyView = null;
        }

        if (mContext != null) {
            mContext = null;
        }

        isFreeRes = true;
    }

    private void initViews() {
        mThemeListGridView = (GridView) mEntireView.findViewById(R.id.theme_list_gird);
        mFooterLayout = (LinearLayout) mEntireView.findViewById(R.id.theme_list_footer);
        mGridContentLayout= (RelativeLayout) mEntireView.findViewById(R.id.theme_list_linear);
        mLoadingLayout = (LinearLayout) mEntireView.findViewById(R.id.loading_container);
        mThemeListAdapter = new ThemeListAdapter();
        mThemeListGridView.setAdapter(mThemeListAdapter);

        // Load-more needs all of these: scrolling has stopped, at least one full page (21 items)
        // is loaded, the last row has been built, that row sits flush with the grid's bottom edge,
        // and no load is in flight.
        mThemeListGridView.setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView list, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        && mOnePageNum <= mTotalUrlList.size() && mBottomView != null) {
                    if (mBottomView.getBottom() == list.getHeight() && !mIsLoadingMore) {
                        if (mIsEndPage) {
                            Toast.makeText(mContext, R.string.title_nomorecontent,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            turnOnFooterProgressBar();
                            startDataLoading(mTypeTheme);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });

        mNetContainer = mEntireView.findViewById(R.id.net_error_pannel);
        mNetContainer.setVisibility(View.INVISIBLE);
        // The error panel handles its own touches: tapping it retries the request (see onTouch).
        mNetContainer.setOnTouchListener(this);
        mNetButton = (Button) mNetContainer.findViewById(R.id.error_button);
        mNetButton.setOnClickListener(this);

        mEmptyView = mEntireView.findViewById(android.R.id.empty);
        mCollectiontoButton = (Button) mEmptyView.findViewById(R.id.collection_to_button);
        // Opens the more-resources screen from the empty view; the flag makes onResume reload the
        // collection, since items may have been added there.
        mCollectiontoButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MoreHottestFragmentActivity.class);
                intent.putExtra("fragment_choice", 1);
                startActivity(intent);
                toNextActivity = mMoreResourceActivity;
            }
        });
        // Starts with the footer hidden and mIsLoadingMore false.
        turnOffFooterProgressBar();
    }

    /**
     * Builds the paged request for mCurrentPage and queues it; callbacks update the lists, the
     * spinners and the empty or error views.
     */
    private void startDataLoading(String typeTheme) {
        if (null != mNetContainer) {
            mNetContainer.setVisibility(View.GONE);
        }
        Map<String, String> themeMapTotal = new RequestParams();
        // The start index is one-based: page 0 asks for si=1, page 1 with 21 per page asks for
        // si=22.
        int startPos = mCurrentPage * mOnePageNum + 1;
        themeMapTotal.put("resTypeId", typeTheme);
        themeMapTotal.put("sessionId", OnlineUtils.getSessionId(mContext));
        themeMapTotal.put("si", String.valueOf(startPos));
        themeMapTotal.put("count", String.valueOf(mOnePageNum));
        // Integer.parseInt throws NumberFormatException if typeTheme is not a decimal integer.
        themeMapTotal.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt(typeTheme)));
        Log.i(TAG, themeMapTotal.toString());

        GsonRequest<Resource.ResourceLisRequest> themeRequest = new GsonRequest<Resource.ResourceLisRequest>(
                ConstValue.REQUEST_COLLECTION_RECORD,
                Resource.ResourceLisRequest.class, null,
                new Response.Listener<Resource.ResourceLisRequest>() {
                    public void onResponse(Resource.ResourceLisRequest response) {
                        if (!isFreeRes) {
                            Log.i(TAG, "" + response.getCount());
                            // The end-of-list flag is true when the response's end-page value is
                            // 0.
                            mIsEndPage = (response.getEndPage() == 0);
                            // An empty page on page 0 means nothing is collected, so only the
                            // empty view is shown; on a later page the user is also told there is
                            // nothing more.
                            if (response.getCount() <= 0) {
                                if (mCurrentPage != 0) {
                                    Toast.makeText(mContext, R.string.title_nomorecontent,
                                            Toast.LENGTH_SHORT).show();
                                }
                                turnOffFooterProgressBar();
                                hideLoadingProgressBar();
                                checkResourceStatus();
                            } else {
                                // Lists are appended before notifying the adapter, and the page
                                // counter advances only on this branch.
                                parseThemeResList(response);
                                mThemeListAdapter.notifyDataSetChanged();
                                turnOffFooterProgressBar();
                                hideLoadingProgressBar();
                                mCurrentPage++;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFreeRes) {
                            // With nothing shown yet the whole error panel appears; if items are
                            // already on screen a toast is used instead so they stay visible.
                            if (mThemeInfos.size() == 0) {
                                if (null != mNetContainer) {
                                    mNetContainer.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(mContext, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                            }
                            turnOffFooterProgressBar();
                            hideLoadingProgressBar();
                        }
                    }
                },themeMapTotal);

        RequestManager.addRequest(themeRequest, AppData.getInstance());
    }

    /**
     * Appends each returned resource to the four parallel lists and tags it with the current
     * category and its local download and update state.
     */
    private void parseThemeResList(Resource.ResourceLisRequest response) {
        ArrayList<Resource> resList = response.getResList();
        for (Resource resource : resList) {
            mTotalUrlList.add(ConstValue.REDIRECT_SERVER_LINK + resource.getResourceIconAddr());
            mTotalNameList.add(resource.getResourceName());
            if (!resource.getResourceIsPay()) {
                String freeString = mContext.getResources().getString(R.string.title_free);
                mTotalPriceList.add(freeString);
            } else {
                // Paid items show their price prefixed by a currency sign; free items show the
                // localized "free" string.
                mTotalPriceList.add("\uffe5 " + resource.getResourcePrice());
            }
            resource.setCategory(mCategory);
            boolean isDownloaded = Utils.isZipPackageExist(resource.getResourceCategory(),
                    resource.getResourceId());
            resource.setDownloaded(isDownloaded);
            // check resource is new or old
            if (isDownloaded) {
                // Update state is checked only for downloaded packages; the version string must
                // parse as an int or NumberFormatException is thrown.
                boolean isNeedUpadte = Utils.isOldVersionZipPackageExist(
                        resource.getResourceCategory(), resource.getResourceId(),
                        Integer.parseInt(resource.getResourceVersion()));
                resource.setNeedUpdate(isNeedUpadte);
            }
            mThemeInfos.add(resource);
        }
        Log.d(TAG, "mThemeInfos.size()=" + mThemeInfos.size());
        // Shows the grid once the list is non-empty.
        checkResourceStatus();
    }

    @Override
    public void onClick(View view) {
        if (mNetButton == view) {
            Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK opens the Wi-Fi settings screen as a separate task; if no
            // activity handles the action, the failure is only logged.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(i);
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "onClick, can't start wifi settings activity!" + ex);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        // Touches on any other view are not consumed.
        if (view != mNetContainer) {
            return false;
        }

        switch (event.getAction()) {
        // Retries only on ACTION_UP, so one tap sends one request; every event on the panel is
        // consumed so it does not reach views underneath.
        case MotionEvent.ACTION_UP:
            showLoadingProgressBar();
            startDataLoading(mTypeTheme);
            break;
        }
        result = true;
        return result;
    }

    private void showLoadingProgressBar() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingProgressBar() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void turnOnFooterProgressBar() {
        mIsLoadingMore = true;
        if (mFooterLayout != null) {
            mFooterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also clears mIsLoadingMore, which lets the scroll listener load the next page again.
     */
    private void turnOffFooterProgressBar() {
        mIsLoadingMore = false;
        if (mFooterLayout != null) {
            mFooterLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches between the empty view and the grid from mThemeInfos alone; null checks allow calls
     * after freeRes.
     */
    private void checkResourceStatus() {
        if (mThemeInfos.size() == 0) {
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
     * Rechecks download and update state for every item off the main thread, then redraws the
     * grid.
     */
    public void refreshData() {
        UpdateThemeInfosAsyncTask mUpdateThemeInfosAsyncTask = new UpdateThemeInfosAsyncTask();
        mUpdateThemeInfosAsyncTask.execute((Object) null);
    }

    class UpdateThemeInfosAsyncTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        public final Boolean doInBackground(Object... params) {
            // Mutates the Resource objects in place and assigns the same list back.
            mThemeInfos = UpdateThemeInfoStatus(mThemeInfos);
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                mThemeListAdapter.notifyDataSetChanged();
                // When the last item has just been removed, the empty view is shown instead of an
                // empty grid.
                if (mTotalNameList.size() <= 0) {
                    checkResourceStatus();
                }
            }
        }
    }

    /**
     * Recomputes downloaded and needs-update flags from the local packages; needs-update is left
     * untouched for items that are not downloaded.
     */
    private ArrayList<Resource> UpdateThemeInfoStatus(ArrayList<Resource> mResources) {
        for (int i = 0; i < mResources.size(); i++) {
            boolean isDownloaded = Utils.isZipPackageExist(mResources.get(i).getResourceCategory(),
                    mResources.get(i).getResourceId());
            if (isDownloaded) {
                mResources.get(i).setDownloaded(true);
                // check need update
                boolean isNeedUpadte = Utils.isOldVersionZipPackageExist(mResources.get(i)
                        .getResourceCategory(), mResources.get(i).getResourceId(),
                        Integer.parseInt(mResources.get(i).getResourceVersion()));
                if (isNeedUpadte) {
                    mResources.get(i).setNeedUpdate(true);
                } else {
                    mResources.get(i).setNeedUpdate(false);
                }
            } else {
                mResources.get(i).setDownloaded(false);
            }
        }
        return mResources;
    }

    private class ThemeListAdapter extends BaseAdapter {
        /**
         * Position of the row currently being built; getView copies it into each click listener
         * and uses it to detect the last row.
         */
        private int pos = -1;

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Rows are not selectable through the GridView; clicks are handled by each cell's icon
         * container instead.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return mTotalNameList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            View view;
            ViewHolder holder;
            pos = position;

            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.theme_list_content_item,
                        null);
                holder = new ViewHolder();
                holder.mImageViewItem = (FrameLayout) view.findViewById(R.id.theme_icon_item);
                holder.mImageView = (RoundedImageView) view.findViewById(R.id.theme_icon);
                holder.mTextView = (TextView) view.findViewById(R.id.theme_name);
                holder.mDownloadedView = (ImageView) view.findViewById(R.id.theme_downloaded_icon);
                holder.mUpdateView = (ImageView) view.findViewById(R.id.theme_update_icon);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // A new listener is attached on every bind so a recycled view opens the resource at
            // its current position, not the one it was first built for.
            holder.mImageViewItem.setOnClickListener(new OnClickListener() {
                int mPos = pos;

                @Override
                public void onClick(View arg0) {
                    startThemePreviewActivity(mThemeInfos.get(mPos),mPos);
                    toNextActivity = mPreviewActivity;
                }
            });

            String mTargetUrlString = mTotalUrlList.get(position);
            // Cancels the previous image load of a recycled cell so a late response cannot draw an
            // old icon over the new one.
            if (holder.mImageRequest != null) {
                holder.mImageRequest.cancelRequest();
            }

            // Placeholder first, then the real load, whose listener uses defaultBitmap for both
            // the loading and the error images.
            holder.mImageView.setImageBitmap(defaultBitmap);
            holder.mImageRequest = RequestManager.loadImage(
                    mTargetUrlString,
                    RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(
                            holder.mImageView, defaultBitmap, defaultBitmap));
            holder.mTextView.setText(mTotalNameList.get(position));
            // show download / update status
            boolean isDownloaded = mThemeInfos.get(position).isDownloaded();
            if (isDownloaded) {
                holder.mDownloadedView.setVisibility(View.VISIBLE);
                boolean isNeedUpadte = mThemeInfos.get(position).isNeedUpdate();
                // The update icon replaces the downloaded icon, so at most one of the two is
                // visible.
                if (isNeedUpadte) {
                    holder.mUpdateView.setVisibility(View.VISIBLE);
                    holder.mDownloadedView.setVisibility(View.INVISIBLE);
                } else {
                    holder.mUpdateView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mDownloadedView.setVisibility(View.INVISIBLE);
                holder.mUpdateView.setVisibility(View.INVISIBLE);
            }

            // Records the last row for the scroll listener's end-of-list check.
            if (pos == getCount() - 1) {
                mBottomView = view;
            }
            return view;
        }

        private class ViewHolder {
            public FrameLayout mImageViewItem;
            public RoundedImageView mImageView;
            public TextView mTextView;
            // download and update status icons
            public ImageView mDownloadedView;
            public ImageView mUpdateView;

            public ImageLoader.ImageContainer mImageRequest;
        }

    }

    private void startThemePreviewActivity(ThemeInfo mThemeInfo, int position) {
        Intent previewIntent = new Intent();
        previewIntent.setClassName(mContext, ThemePreviewBaseActivity.class.getName());
        // Passes the resource and its grid position to the preview screen under the same key that
        // refreshFragmentData reads from the preferences.
        previewIntent.putExtra("com.themecenter.objecttran.ser", mThemeInfo);
        previewIntent.putExtra("preview_cancel_collection_position_callback", position);
        mContext.startActivity(previewIntent);
    }

    /**
     * Reads a position stored under the callback key in the "personal" preferences; when present
     * it removes the key so it is applied once, drops that index from all four lists and
     * refreshes. A position at or past the list size is ignored.
     */
    private void refreshFragmentData() {
        SharedPreferences preferences = mContext.getSharedPreferences("personal",0);
        int pos = preferences.getInt("preview_cancel_collection_position_callback",-1);
        if (pos != -1) {
            preferences.edit().remove("preview_cancel_collection_position_callback").commit();
            if (mThemeInfos != null && pos < mThemeInfos.size()) {
                mTotalUrlList.remove(pos);
                mTotalNameList.remove(pos);
                mTotalPriceList.remove(pos);
                mThemeInfos.remove(pos);
                refreshData();
            }
        }
    }

}
