/*
 * Shows a paged grid of online resources for one category and opens a preview screen when an item
 * is tapped. onCreateView derives the category and resource type from the "category_key" argument
 * and builds the views. onResume requests the first page, and the scroll listener requests each
 * later page once the last cell is visible. Each successful response is appended by
 * parseThemeResList to four parallel lists that the adapter reads by position. mIsLoadingMore
 * stops a second request from starting while one is pending, and mCurrentPage counts the pages
 * loaded so far. refreshData rechecks the local download state of every item off the main thread
 * and then redraws the grid.
 */
package com.lenovo.themecenter.ui.list;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.lenovo.themecenter.bootshut.BootOnlinePreviewActivity;
import com.lenovo.themecenter.model.ResourcePackageDetector;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.list.font.FontPreviewActivity;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.model.Resource.ResourceLisRequest;
import com.lenovo.themecenter.ui.preview.ThemePreviewBaseActivity;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is both the click listener for the network-error button and the touch listener for
 * the error panel.
 */
public class ThemeOnlineFragment extends Fragment implements View.OnClickListener,View.OnTouchListener{

	private static final String TAG = "ThemeOnlineFragment";
	private Context mContext;
	private GridView mThemeListGridView;
	private ThemeListAdapter mThemeListAdapter;
	/**
	 * Pages loaded so far. It only advances after a non-empty response, so 0 also means nothing
	 * has loaded yet, which onResume relies on.
	 */
	private int mCurrentPage = 0;
	private int mCurFilter = 0;
	/**
	 * Sent as "resTypeId"; onCreateView replaces it with the type derived from the category.
	 */
	private String typeTheme = "1";
	/**
	 * These lists and mThemeInfos are parallel: index i in each describes the same item.
	 * parseThemeResList appends to all four in one pass and getView reads them by position, so
	 * they must only grow together.
	 */
	private ArrayList<String> mTotalUrlList = new ArrayList<String>();
	private ArrayList<String> mTotalNameList = new ArrayList<String>();
	private ArrayList<String> mTotalPriceList = new ArrayList<String>();
	private ArrayList<Resource> mThemeInfos = new ArrayList<Resource>();
	private View mEntireView;
	private LinearLayout mFooterLayout ;
	private RelativeLayout mGridContentLayout;
	private Bitmap defaultBitmap;
	private LinearLayout mLoadingLayout;
	/**
	 * True while a page request is outstanding. onResume or turnOnFooterProgressBar sets it, and
	 * turnOffFooterProgressBar clears it in both response listeners.
	 */
	private boolean mIsLoadingMore = false;
	/**
	 * Taken from the server's endPage on every response; when true, reaching the bottom shows a
	 * toast instead of loading.
	 */
	private boolean mIsEndPage = false;
	/**
	 * Page size, used for the start index and as the minimum item count before scroll loading is
	 * tried.
	 */
	private int mOnePageNum = 21;
	/**
	 * The last cell that getView bound for the final position; the scroll listener compares its
	 * bottom with the list height to detect the end of the list.
	 */
	private View mBottomView;
	protected Button mNetButton;
	protected View mNetContainer;
	protected View mEmptyView;
	protected ResourcePackageDetector mResourcePackageDetector;
	private String mCategory;
	/**
	 * When true, requests go to the collection-record URL and leave out "orderType" and "st"; it
	 * must be set before the first load.
	 */
	private Boolean isCollectionRequest = false;
	//Collection
	public void setisCollectionRequest(Boolean isCollectionRequest){
		this.isCollectionRequest = isCollectionRequest;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView~~");
		mEntireView = inflater.inflate(R.layout.theme_online_fragment, container,false);
		mContext = getActivity();
		// The fragment must be created with an arguments bundle holding "category_key"; the
		// request category is derived from it first, then the resource type from that category.
		mCurFilter = this.getArguments().getInt("category_key");
		mCategory = OnlineUtils.GetRequsetCategory(mCurFilter);
		typeTheme = String.valueOf(OnlineUtils.getRequestResType(mCategory));
		Log.d(TAG, "typeTheme="+typeTheme);
		initViews();
		// The merged placeholder is shared by every grid cell, both while an image loads and when
		// it fails, and onDestroy recycles it.
		Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nine_patch_icn);
		defaultBitmap = DpToPxUtills.mergeBitmap(BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.nine_patch_bg),
				icon, 105, 187);
		return mEntireView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated~~");
		super.onActivityCreated(savedInstanceState);
		mResourcePackageDetector = ResourcePackageDetector.getInstance(mContext);
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume~~");
		super.onResume();
		// A resume requests the first page only until one has loaded, and not while a request is
		// pending.
		if (mCurrentPage == 0 && !mIsLoadingMore) {
			mIsLoadingMore = true;
			startDataLoading(typeTheme);
		}
		
	}
	/**
	 * After freeRes runs, the shared placeholder bitmap is recycled and the cached views are gone,
	 * so nothing may bind cells afterwards.
	 */
	public void onDestroy() {
		Log.d(TAG, "onDestroy~~");
		freeRes();
		super.onDestroy();
	}
	@Override
	public void onPause() {
		Log.d(TAG, "onPause~~");
		
		super.onPause();
		
		
	}
	/**
	 * Drops the view references so the destroyed views can be collected, and recycles the
	 * placeholder bitmap.
	 */
	private void freeRes(){
		if (mThemeListGridView != null) {
			mThemeListGridView = null;
		}
		if (mEntireView != null) {
			mEntireView = null;
		}
		if (mFooterLayout != null) {
			mFooterLayout = null;
		}
		if (mGridContentLayout != null) {
			mGridContentLayout = null;
		}
		if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
			defaultBitmap.recycle();
		}
		if (mLoadingLayout != null) {
			mLoadingLayout = null;
		}
		if (mEmptyView != null) {
			mEmptyView = null;
		}

		if (mNetContainer != null) {
			mNetContainer = null;
		}
		if (mNetButton != null) {
			mNetButton = null;
		}
		mBottomView = null;
	}
	private void initViews() {
		mThemeListGridView = (GridView) mEntireView.findViewById(R.id.theme_list_gird);
		mFooterLayout = (LinearLayout) mEntireView.findViewById(R.id.theme_list_footer);
		mGridContentLayout = (RelativeLayout) mEntireView.findViewById(R.id.theme_list_linear);
		mLoadingLayout = (LinearLayout) mEntireView.findViewById(R.id.loading_container);
		mThemeListAdapter = new ThemeListAdapter();
		mThemeListGridView.setAdapter(mThemeListAdapter);
		// Load the next page once the list is scrolled to its bottom
		mThemeListGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView list, int state) {
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Scroll loading is tried only once at least one full page (21 items) is
						// present and the last cell has been bound; with fewer items, no further
						// page is requested.
						if (mOnePageNum <= mTotalUrlList.size() && mBottomView != null) {
							// The last cell's bottom matches the list height only when the list is
							// scrolled to its end, for example both at 1200 px.
							if (mBottomView.getBottom() == list.getHeight()) {
								if(!mIsLoadingMore){
									if(mIsEndPage){
										Toast.makeText(mContext, R.string.title_nomorecontent,
												Toast.LENGTH_SHORT).show();
									}else{
										//Turn On FooterProgressBar
										turnOnFooterProgressBar();
										// turnOnFooterProgressBar has already set mIsLoadingMore,
										// so further idle events don't start another request
										// before this one finishes.
										startDataLoading(typeTheme);
									}
								}
							}
						}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mNetContainer = mEntireView.findViewById(R.id.net_error_pannel);
		// The error panel stays hidden until a first-page load fails; touching the panel retries,
		// and its button opens Wi-Fi settings.
		mNetContainer.setVisibility(View.INVISIBLE);
		mNetContainer.setOnTouchListener(this);
		mNetButton = (Button) mNetContainer.findViewById(R.id.error_button);
		mNetButton.setOnClickListener(this);
		mEmptyView = mEntireView.findViewById(android.R.id.empty);

		// Starts with the footer hidden and mIsLoadingMore cleared.
		turnOffFooterProgressBar();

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
	/**
	 * Shows the empty view instead of the grid when no items have loaded, and the grid otherwise.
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
	private void turnOnFooterProgressBar(){
		mIsLoadingMore = true;
		if (mFooterLayout != null) {
			mFooterLayout.setVisibility(View.VISIBLE);
		}
	}
	private void turnOffFooterProgressBar(){
		mIsLoadingMore = false;
		if (mFooterLayout != null) {
			mFooterLayout.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Appends each resource of a page: the icon URL is REDIRECT_SERVER_LINK plus the icon address,
	 * and the price label is the "free" string or "￥ " plus the price, so a price of 3 gives "￥
	 * 3". The version must be a decimal integer string, or parseInt throws.
	 */
	private void parseThemeResList(ResourceLisRequest response) {
		ArrayList<Resource> resList = response.getResList();
		for(Resource resource:resList){
			mTotalUrlList.add(ConstValue.REDIRECT_SERVER_LINK + resource.getResourceIconAddr());
			mTotalNameList.add(resource.getResourceName());
			if (!resource.getResourceIsPay()) {
				String freeString = mContext.getResources().getString(R.string.title_free);
				mTotalPriceList.add(freeString);
			} else {
				mTotalPriceList.add("￥ " + resource.getResourcePrice());
			}
			
			// The category is set before the download check because that check reads
			// getResourceCategory.
			resource.setCategory(mCategory);
			boolean isDownloaded = Utils.isZipPackageExist(resource.getResourceCategory(),resource.getResourceId());
			resource.setDownloaded(isDownloaded);
			if(isDownloaded){
				boolean isNeedUpadte = Utils.isOldVersionZipPackageExist(resource.getResourceCategory(),
						   resource.getResourceId(),Integer.parseInt(resource.getResourceVersion()));
				resource.setNeedUpdate(isNeedUpadte);
			}
			
			mThemeInfos.add(resource);
		}
		
		Log.d(TAG, "mThemeInfos.size()="+mThemeInfos.size());
		checkResourceStatus();
	}
	/**
	 * Rechecks every resource in place and returns the same list. needUpdate is left as it was for
	 * items that are not downloaded, and getView only reads it for downloaded items.
	 */
	private ArrayList<Resource> UpdateThemeInfoStatus(ArrayList<Resource> mResources){
		for (int i = 0; i < mResources.size(); i++) {
			boolean isDownloaded = Utils.isZipPackageExist(mResources.get(i).getResourceCategory(),
					mResources.get(i).getResourceId());
			if(isDownloaded){
				mResources.get(i).setDownloaded(true);
				boolean isNeedUpadte = Utils.isOldVersionZipPackageExist(mResources.get(i).getResourceCategory(),
						   mResources.get(i).getResourceId(),Integer.parseInt(mResources.get(i).getResourceVersion()));
				if(isNeedUpadte){
					mResources.get(i).setNeedUpdate(true);
				}else{
					mResources.get(i).setNeedUpdate(false);
				}
			}else{
				mResources.get(i).setDownloaded(false);
			}
		}
		
		return mResources;
	}
	private void startDataLoading(String typeTheme) {
		if(mNetContainer != null){
			mNetContainer.setVisibility(View.GONE);
		}

		Map<String, String> themeMapTotal = new RequestParams();
		// The start index counts from 1: page 0 gives si=1, and page 2 gives 2*21+1 = 43.
		int startPos = mCurrentPage * mOnePageNum + 1;
		
		themeMapTotal.put("resTypeId", typeTheme);// resTypeid
    	themeMapTotal.put("sessionId", OnlineUtils.getSessionId(mContext));// sessionId
		themeMapTotal.put("si", String.valueOf(startPos));
		themeMapTotal.put("count", "21");
		// typeTheme must parse as an integer here.
		themeMapTotal.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt(typeTheme)));
		if(isCollectionRequest == false){
			themeMapTotal.put("orderType", "1");
			themeMapTotal.put("st", AppData.getInstance().getSt());
		}

		// Keep the session id out of the log
		Map<String, String> logParams = new HashMap<String, String>(themeMapTotal);
		logParams.remove("sessionId");
		Log.i(TAG, logParams.toString());

		// The response body is parsed into a ResourceLisRequest; the collection flag picks which
		// URL is used.
		final GsonRequest<ResourceLisRequest> themeRequest = new GsonRequest<ResourceLisRequest>(
				isCollectionRequest?ConstValue.REQUEST_COLLECTION_RECORD:ConstValue.REQUEST_RES_URL, 
						ResourceLisRequest.class, null,
				new Response.Listener<ResourceLisRequest>() {
			@Override
			public void onResponse(ResourceLisRequest response) {
				Log.i(TAG, "" + response.getCount());
				// An endPage of 0 marks the last page.
				mIsEndPage = (response.getEndPage() == 0) ? (true) : (false);
				// On an empty page the counter is not advanced, so the next attempt asks for the
				// same start index; the toast is shown only if some page was already loaded.
				if (response.getCount() <= 0) {
					if (mCurrentPage != 0) {
						Toast.makeText(mContext, R.string.title_nomorecontent,
								Toast.LENGTH_SHORT).show();
					}
					turnOffFooterProgressBar();
					hideLoadingProgressBar();
					checkResourceStatus();
				} else {
					parseThemeResList(response);
					mThemeListAdapter.notifyDataSetChanged();
					turnOffFooterProgressBar();
					hideLoadingProgressBar();
					// The page counter advances only after a non-empty page has been appended.
					mCurrentPage++;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// If nothing has loaded yet, the retry panel is shown; otherwise a toast is shown
				// and the existing items stay.
				if (mThemeInfos.size() == 0) {
					if (mNetContainer != null) {
						mNetContainer.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(mContext, R.string.loading_failed,
							Toast.LENGTH_SHORT).show();
				}
				turnOffFooterProgressBar();
				hideLoadingProgressBar();
			}
		}, themeMapTotal);
		// The request is queued with the application-wide AppData instance.
		RequestManager.addRequest(themeRequest, AppData.getInstance());
	}
	/**
	 * Every item reports itself as disabled, so the grid's own item click never fires; taps are
	 * handled by the listener set on each cell's icon frame instead.
	 */
	private class ThemeListAdapter extends BaseAdapter {
		private int pos = -1;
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
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// pos holds the position being bound; the click listener and the bottom-cell check
			// both read it.
			pos = position;
			View view = convertView;
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.theme_list_content_item, null);
				holder = new ViewHolder();
				holder.mImageViewItem = (FrameLayout) view.findViewById(R.id.theme_icon_item);
				holder.mImageView = (RoundedImageView) view.findViewById(R.id.theme_icon);
				holder.mTextView = (TextView) view.findViewById(R.id.theme_name);
				holder.mDownloadedView = (ImageView) view.findViewById(R.id.theme_downloaded_icon);
				holder.mUpdateView = (ImageView) view.findViewById(R.id.theme_update_icon);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// A new listener is attached on every bind and captures the position at bind time, so
			// a recycled cell opens the item it now shows.
			holder.mImageViewItem.setOnClickListener(new View.OnClickListener() {
        		private int mPos = ThemeListAdapter.this.pos;
				@Override
    			public void onClick(View arg0) {
    				startThemePreviewActivity(mThemeInfos.get(mPos));
    			}
    		});

			String mTargetUrlString = mTotalUrlList.get(position);
			// A recycled cell may still have an image request for its old position; cancelling it
			// stops a late image from landing in this cell.
			if (holder.mImageRequest != null) {
				holder.mImageRequest.cancelRequest();
			}

			holder.mImageView.setImageBitmap(defaultBitmap);
			holder.mImageRequest = RequestManager.loadImage(mTargetUrlString,
					RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(
						holder.mImageView, defaultBitmap, defaultBitmap));
			holder.mTextView.setText(mTotalNameList.get(position));
			boolean isDownloaded = mThemeInfos.get(position).isDownloaded();
			// When a newer version exists, the update badge replaces the downloaded badge.
			if(isDownloaded){
				holder.mDownloadedView.setVisibility(View.VISIBLE);
				boolean isNeedUpadte = mThemeInfos.get(position).isNeedUpdate();
				if(isNeedUpadte){
					holder.mUpdateView.setVisibility(View.VISIBLE); 
					holder.mDownloadedView.setVisibility(View.INVISIBLE); 
				}else{
					holder.mUpdateView.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.mDownloadedView.setVisibility(View.INVISIBLE);
				holder.mUpdateView.setVisibility(View.INVISIBLE);
			}

			// Binding the final position records this cell as mBottomView for the scroll listener.
			if (pos == getCount() - 1) {
				
				mBottomView = view;
			}
			return view;
		}

		private class ViewHolder {
			public RoundedImageView mImageView;
			public FrameLayout mImageViewItem;
			public TextView mTextView;
			public ImageView mDownloadedView;
			public ImageView mUpdateView;
			
			public ImageLoader.ImageContainer mImageRequest;
		}

	}

	@Override
	public void onClick(View view) {
		if (mNetButton == view) {
			// Opens Wi-Fi settings in a new task; if no activity handles the action, the failure
			// is only logged.
			Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(i);
			} catch (ActivityNotFoundException ex) {
				Log.e(TAG, "onClick, can't start wifi settings activity!" + ex);
			}
		}

	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		 boolean ret = false;
         // Every touch on the error panel is consumed, but the retry, with the full-screen loading
         // indicator, starts only on ACTION_UP.
         if (view == mNetContainer) {
             switch (motionevent.getAction()) {
                 case MotionEvent.ACTION_UP:
                     showLoadingProgressBar(); 
                     startDataLoading(typeTheme);
                     break;
                 default:
                     break;
             }
             ret = true;
         }
         return ret;
	}
	/**
	 * Sets its own OS thread priority, then shows the loading indicator and starts a page request.
	 */
	private class LoadDataThread extends Thread {
		private int mOSPriority = Process.THREAD_PRIORITY_DEFAULT;;
		public void setOSPriority(int priority) {
			mOSPriority = priority;
		}

		@Override
		public void run() {
			Process.setThreadPriority(mOSPriority);
			showLoadingProgressBar(); 
			startDataLoading(typeTheme);
		}
	}
	/**
	 * Chooses the preview activity by category: "font" opens the font preview, "bootshut" and
	 * "systemanim" open the boot preview, and all others open the theme preview. The resource goes
	 * along as the "com.themecenter.objecttran.ser" extra.
	 */
	private void startThemePreviewActivity(ThemeInfo mThemeInfo){
		Intent previewIntent = new Intent();
	       
	       if ("font".equals(mThemeInfo.getResourceCategory())) {
	    	   previewIntent.setClassName(mContext, FontPreviewActivity.class.getName());
	       }else if("bootshut".equals(mThemeInfo.getResourceCategory()) || 
	   			    "systemanim".equals(mThemeInfo.getResourceCategory())){
	    	   previewIntent.setClassName(mContext, BootOnlinePreviewActivity.class.getName());
	    		  
	       }else{
	    	   previewIntent.setClassName(mContext, ThemePreviewBaseActivity.class.getName());
	       }
	       
	       previewIntent.putExtra("com.themecenter.objecttran.ser", mThemeInfo);
	       mContext.startActivity(previewIntent);   
	}

	/**
	 * Rechecks the download and update state of the loaded items in the background, then redraws
	 * the grid on the main thread.
	 */
	public void refreshData() {
		UpdateThemeInfosAsyncTask mUpdateThemeInfosAsyncTask = new UpdateThemeInfosAsyncTask();
		mUpdateThemeInfosAsyncTask.execute((Object) null);
	}

	class UpdateThemeInfosAsyncTask extends AsyncTask<Object, Void, Boolean> {

		@Override
		public final Boolean doInBackground(Object... nothing) {
			// Runs off the main thread and changes the same Resource objects that getView reads.
			mThemeInfos = UpdateThemeInfoStatus(mThemeInfos);
			return true;
		}

		@Override
		public void onPostExecute(final Boolean success) {
			// doInBackground always returns true, so the grid is always redrawn.
			if (success) {
				mThemeListAdapter.notifyDataSetChanged();
			}

		}
	}


}
