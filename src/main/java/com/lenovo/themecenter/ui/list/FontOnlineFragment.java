/*
 * Shows a paged grid of online fonts fetched from a server, with a full-screen loading view for
 * the first page and a footer spinner for later pages. Each response is appended to four parallel
 * lists (icon URLs, names, price labels, Resource objects), and the inner adapter reads all four
 * by position. An idle scroll that brings the last cell's bottom to the grid's bottom requests the
 * next page, and mCurrentPage advances only when a page arrives with items. When a request fails
 * with nothing shown, a network panel appears: touching it retries, and its button opens Wi-Fi
 * settings.
 */
package com.lenovo.themecenter.ui.list;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.list.font.FontPreviewActivity;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Also acts as the click listener for the network panel's button and the touch listener for the
 * panel itself.
 */
public class FontOnlineFragment extends Fragment implements View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "FontOnlineFragment";

	private View mEntireView;
	private ThemeListAdapter mThemeListAdapter;
	private GridView mThemeListGridView;
	private LinearLayout mLoadingLayout;
	
	/**
	 * Counts the pages that arrived with items and sets the next start index: page 0 asks from 1,
	 * page 1 from 22.
	 */
	private int mCurrentPage = 0;
	private int mCurFilter = 0;
	private String typeTheme = "9";
	
	/**
	 * These four lists are parallel, so index i in each describes the same resource; the adapter's
	 * count comes from the name list.
	 */
	private ArrayList<String> mTotalUrlList = new ArrayList<String>();
	private ArrayList<String> mTotalNameList = new ArrayList<String>();
    private ArrayList<String> mTotalPriceList = new ArrayList<String>();
    private ArrayList<Resource> mThemeInfos = new ArrayList<Resource>();
	
	/**
	 * True from the moment a next-page request is sent until its response or error, so a second
	 * idle scroll does not send a duplicate request.
	 */
	private boolean mIsLoadingMore = false;
    /**
     * Set from each response's end-page field; once true, reaching the bottom shows a toast
     * instead of requesting.
     */
    private boolean mIsEndPage = false;
    /**
     * The request sends a literal "21" as its count, so this value and that literal agree only
     * because both are written as 21.
     */
    private int mOnePageNum = 21;
    private Boolean isLoading = false;
    /**
     * Chooses between the collection endpoint and the resource list endpoint; it must be set
     * before onActivityCreated to affect the first request.
     */
    private Boolean isCollectionRequest = false;

    /**
     * Holds the view bound for the last position, which the scroll listener measures against the
     * grid's height.
     */
    private View mBottomView;
    
    private LinearLayout mFooterLayout;
    private RelativeLayout mGridContentLayout;
    protected Button mNetButton;
    protected View mNetContainer;
    protected View mEmptyView;
    private Context mContext;
    
    /**
     * Placeholder icon built in onCreateView, shown while each icon loads or when it fails, and
     * recycled in freeRes.
     */
    private Bitmap defaultBitmap;

	public static FontOnlineFragment newInstance() {
        return new FontOnlineFragment();
    }
	
	public void setisCollectionRequest(Boolean isCollectionRequest) {
		this.isCollectionRequest = isCollectionRequest;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView~~");
		mEntireView = inflater.inflate(R.layout.font_online_fragment, container,false);
		mContext = getActivity();

		Log.d(TAG, "typeTheme=" + typeTheme);

		initViews();
		Bitmap theme_icn_bg = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.nine_patch_icn);

		Bitmap theme_bg = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.nine_patch_bg);
		// Both decoded resources are merged into one placeholder bitmap, with 105 and 187 passed
		// through to mergeBitmap.
		defaultBitmap = DpToPxUtills.mergeBitmap(theme_bg, theme_icn_bg, 105, 187);

		return mEntireView;
	}
	
	public void onActivityCreated(Bundle savedInstanceState){
		Log.d(TAG, "onActivityCreated~~");
		super.onActivityCreated(savedInstanceState);
		// The first request runs here and not in onCreateView because startDataLoading needs
		// mNetContainer, which initViews looks up.
		showLoadingProgressBar();
		startDataLoading(typeTheme);
	}
	
	public void onDestroy(){
		Log.d(TAG, "onDestroy~~");
		freeRes();
		super.onDestroy();
	}
	
	public void onResume(){
		Log.d(TAG, "onResume~~");
		super.onResume();
	}
	
	public void onPause(){
		Log.d(TAG, "onPause~~");
		super.onPause();
	}
	
    private void freeRes(){
        if (mThemeListGridView != null) {
            mThemeListGridView = null;
        }
        if(mEntireView != null){
            mEntireView = null;
        }
        if(mFooterLayout != null){
            mFooterLayout = null;
        }
        if(mGridContentLayout != null){
            mGridContentLayout = null;
        }
        // The recycled check prevents recycling a bitmap a second time.
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
        }
        mBottomView = null;
    }
    
	private void initViews(){
		mThemeListGridView = (GridView)mEntireView.findViewById(R.id.theme_list_gird);
		mFooterLayout = (LinearLayout)mEntireView.findViewById(R.id.theme_list_footer);
		mGridContentLayout = (RelativeLayout)mEntireView.findViewById(R.id.theme_list_linear);
		mLoadingLayout = (LinearLayout)mEntireView.findViewById(R.id.loading_container);
		mThemeListAdapter = new ThemeListAdapter();
		mThemeListGridView.setAdapter(mThemeListAdapter);
		
	    // load the next page once the last item's bottom reaches the grid's bottom
	    mThemeListGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Requests more only when scrolling has stopped, at least one full page is held
                // (21 items pass, a short first page of 20 does not), the last cell's bottom sits
                // exactly at the grid's bottom, and no load is in flight.
                if (scrollState == SCROLL_STATE_IDLE
                        && mOnePageNum <= mTotalUrlList.size()
                        && mBottomView != null
                        && mBottomView.getBottom() == view.getHeight()
                        && !mIsLoadingMore) {
                    if(mIsEndPage) {
                        Toast.makeText(mContext, R.string.title_nomorecontent, Toast.LENGTH_SHORT).show();
                    } else {
                        turnOnFooterProgressBar();
                        startDataLoading(typeTheme);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
		
		// The panel starts hidden and is only shown by the error listener when the list is still
		// empty.
		mNetContainer = mEntireView.findViewById(R.id.net_error_pannel);
        mNetContainer.setVisibility(View.INVISIBLE);
        mNetContainer.setOnTouchListener(this);
        mNetButton = (Button) mNetContainer.findViewById(R.id.error_button);
        mNetButton.setOnClickListener(this);
        
        mEmptyView = mEntireView.findViewById(android.R.id.empty);
        
		// Clears mIsLoadingMore and hides the footer so the first scroll check can pass.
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
     * Shows the empty view and hides the grid while no resource has been parsed, and the reverse
     * once at least one has.
     */
    private void checkResourceStatus(){
        if( mThemeInfos.size() == 0){
            if(mEmptyView != null)
                mEmptyView.setVisibility(View.VISIBLE);
            if(mGridContentLayout != null){
                mGridContentLayout.setVisibility(View.INVISIBLE);
            }
        }else{
            if(mEmptyView != null)
                mEmptyView.setVisibility(View.GONE);
            if(mGridContentLayout != null){
                mGridContentLayout.setVisibility(View.VISIBLE);
            }
            
        }

    }
    
    /**
     * The flag is set before the request goes out, which is what the scroll listener checks to
     * avoid sending a request twice.
     */
    private void turnOnFooterProgressBar() {
        mIsLoadingMore = true;
        if (mFooterLayout != null) {
            mFooterLayout.setVisibility(View.VISIBLE);
        }
    }

    private void turnOffFooterProgressBar() {
        mIsLoadingMore = false;
        if (mFooterLayout != null) {
            mFooterLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Appends rather than replaces, so each page adds to the ones already shown and indexes stay
     * aligned across the four lists.
     */
    private void parseThemeResList(Resource.ResourceLisRequest response){
    	ArrayList<Resource> list = response.getResList();
    	for(Resource r : list){
    		 mTotalUrlList.add(ConstValue.REDIRECT_SERVER_LINK + r.getResourceIconAddr());
             mTotalNameList.add(r.getResourceName());
             if (!r.getResourceIsPay())
             {
                 String price = mContext.getResources()
                         .getString(R.string.title_free);
                 mTotalPriceList.add(price);
             }
             else
             {
            	 // A paid item's label is a fixed symbol, a space, then the price from the
            	 // response.
            	 mTotalPriceList.add("\uffe5 " + r.getResourcePrice());
             }
             // Every resource is tagged "font" before it is stored, and the preview screen later
             // receives it through the item's click extra.
             r.setCategory("font");
             mThemeInfos.add(r);

    	}
    	Log.d(TAG, "mThemeInfos.size()=" + mThemeInfos.size());
        checkResourceStatus();
    }
    
    private void startDataLoading(final String typeTheme)
    {
        // Hides the network panel on every request, including retries started by touching it.
        mNetContainer.setVisibility(View.GONE);
        
        Map<String, String> themeMapTotal = new RequestParams(true);
        // The server index is 1-based: with 21 per page, page 2 starts at 43.
        int startPos = mCurrentPage * mOnePageNum + 1;
         
        themeMapTotal.put("resTypeId", typeTheme);
        themeMapTotal.put("sessionId", OnlineUtils.getSessionId(mContext));
        themeMapTotal.put("si",String.valueOf(startPos));
        themeMapTotal.put("count", "21");
        // typeTheme is parsed as an int here, so a non-numeric value would throw
        // NumberFormatException before any request is queued.
        themeMapTotal.put("tempId", OnlineUtils.getTemplateJsonString(Integer.parseInt(typeTheme)));
        // Collection requests omit the ordering and st parameters; list requests always send them.
        if(!isCollectionRequest){
        	themeMapTotal.put("orderType", "1");
        	themeMapTotal.put("st", AppData.getInstance().getSt());
        }
                
        GsonRequest<Resource.ResourceLisRequest> themeRequest = new GsonRequest<Resource.ResourceLisRequest>(
                isCollectionRequest?ConstValue.REQUEST_COLLECTION_RECORD:ConstValue.REQUEST_RES_URL,
                Resource.ResourceLisRequest.class,
                null,
            new Response.Listener<Resource.ResourceLisRequest>() {
                @Override
                public void onResponse(Resource.ResourceLisRequest response) {
                    // An end-page value of 0 marks the last page, in the sense used by the scroll
                    // listener.
                    mIsEndPage =  (response.getEndPage() == 0);
                    // An empty page leaves mCurrentPage unchanged; the toast appears only for
                    // later pages, while an empty first page falls through to the empty view.
                    if(response.getCount() <= 0) {
                        if(mCurrentPage != 0) {
                            Toast.makeText(mContext, R.string.title_nomorecontent, Toast.LENGTH_SHORT).show();
                        }
                        turnOffFooterProgressBar();
                        hideLoadingProgressBar();
                        checkResourceStatus();
                    } else {
                        // The page counter advances only here, so a failed or empty request asks
                        // for the same start index next time.
                        parseThemeResList(response);
                        
                        mThemeListAdapter.notifyDataSetChanged();
                        turnOffFooterProgressBar();
                        hideLoadingProgressBar();
                        mCurrentPage++;
                    }
                }
            } ,new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	// With nothing loaded yet, the full network panel replaces the grid; otherwise
                	// the existing items stay visible and only a toast reports the failure.
                	if(mThemeInfos.size() == 0){
                		mNetContainer.setVisibility(View.VISIBLE);
                	}else
                		Toast.makeText(mContext, R.string.loading_failed,Toast.LENGTH_SHORT).show();
                    turnOffFooterProgressBar();
                    hideLoadingProgressBar();
                }
            }, themeMapTotal);

       // The request is queued, and both listeners above run later when it completes.
       RequestManager.addRequest(themeRequest, AppData.getInstance());
    }
    
    @Override
    public void onClick(View v){
        // Opens Wi-Fi settings in a new task; if no activity handles the intent, the failure is
        // only logged.
        if (mNetButton == v) {
            Intent intent  = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "onClick, can't start wifi settings activity!" + e);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isConsume = false;
        if(v == mNetContainer){
            isConsume = true;
        }else{
            isConsume = false;
            return isConsume;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                showLoadingProgressBar();
                startDataLoading(typeTheme);
                break;
        }
        return isConsume;
    }

	/**
	 * Reports every item as disabled so the grid itself ignores item clicks; each cell's
	 * FrameLayout carries its own click listener instead.
	 */
	private class ThemeListAdapter extends BaseAdapter {
		
		/**
		 * Last position passed to getView, read by the click listener created in the same call and
		 * by the last-item check.
		 */
		private int pos = -1;

		@Override
		public int getCount() {
			return mTotalNameList.size();
		}
		
		@Override
		public boolean areAllItemsEnabled(){
			return false;
		}
		
		@Override
		public boolean isEnabled(int position){
			return false;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			pos = position;
			View view;
            ViewHolder holder;
            
            if(convertView == null){
                view = LayoutInflater.from(mContext).inflate(R.layout.font_online_item, null);
                holder = new ViewHolder();
                holder.mImageViewItem = (FrameLayout) view.findViewById(R.id.hotest_font_more_image_item);
                holder.mImageView = (RoundedImageView) view
                        .findViewById(R.id.hotest_font_more_image);
                holder.mTextView = (TextView)view.findViewById(R.id.hotest_theme_more_name);
                holder.mPriceTextView = (TextView)view.findViewById(R.id.hotest_theme_more_price);
                holder.fontOnUseIcon = (ImageView)view.findViewById(R.id.font_on_use_icon);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // A new listener is attached on every bind and copies the current position, so a
            // recycled cell opens the resource it now shows.
            holder.mImageViewItem.setOnClickListener(new View.OnClickListener() {
                int mPos = pos;

                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent();
                    // The preview activity class is chosen from the resource's type, with
                    // FontPreviewActivity passed in as the fallback name.
                    int resType = mThemeInfos.get(mPos).getResTypeId();
                    final String className = Utils.getPreviewClassNameByResType(resType, FontPreviewActivity.class.getName());
                    intent.setClassName(mContext, className );
                    intent.putExtra("com.themecenter.objecttran.ser", (Serializable)mThemeInfos.get(mPos));
                    mContext.startActivity(intent);
                }
            });
            String mTargetUrlString = mTotalUrlList.get(position);
            // Cancels the recycled cell's earlier image request so a late response cannot paint an
            // old icon into the reused cell.
            if(holder.mImageRequest != null){
                holder.mImageRequest.cancelRequest();
            }
            holder.mImageView.setImageBitmap(defaultBitmap);
            holder.mImageRequest = RequestManager.loadImage(mTargetUrlString,
                    RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(holder.mImageView,
                            defaultBitmap,
                            defaultBitmap));
            holder.mTextView.setText(mTotalNameList.get(position));
            holder.mPriceTextView.setText(mTotalPriceList.get(position));
            // The in-use icon shows when a package for this resource id is found under the "font"
            // category.
            boolean isLoad = Utils.isZipPackageExist("font", mThemeInfos.get(position).getResourceId());
            holder.fontOnUseIcon.setVisibility(isLoad ? View.VISIBLE : View.INVISIBLE);
            // Records the view for the final position so the scroll listener can test whether the
            // grid has reached its end.
            if(pos == (getCount() - 1) ){
                mBottomView = view;
            } 
			return view;
		}	
		/**
		 * Caches the cell's child views plus its in-flight image request, which getView cancels on
		 * rebind.
		 */
		private class ViewHolder {
            public ImageLoader.ImageContainer mImageRequest;
            public FrameLayout mImageViewItem;
            public RoundedImageView mImageView;
            public TextView mTextView;
            public TextView mPriceTextView;
            public ImageView fontOnUseIcon;
        }	
	}
}
