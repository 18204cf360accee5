/*
 * Shows a paged grid of online wallpaper thumbnails fetched as JSON through Volley, and opens a
 * preview activity when a cell is tapped. Three parallel lists hold the loaded data: thumbnail
 * URLs, names and Background records. Every network listener appends to them through
 * parseBackgroundRequest and then notifies BackgroundMoreAdapter, which reads them by position.
 * mCurrentPage and mCurrentCategory decide the next request, scrolling to the last cell asks for
 * the next page, and isInLoading keeps requests from overlapping. switchFragmentContent toggles
 * the loading, content and failure panels, and a local broadcast can replace the whole list with
 * new data.
 */
package com.lenovo.themecenter.wallpaper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.fileoperator.LocalUtils;
import com.lenovo.themecenter.ui.helper.BackgroundToAmsPicUtils;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class OnlinePicsWallpaperFragment extends Fragment {
    /**
     * Root of the inflated layout; besides holding the panels it doubles as the tap-to-retry
     * target, which is clickable only while the failure panel shows.
     */
    private View mEntireView;
    private Context mContext;

    private GridView mGridView;
    private RelativeLayout mGridContent;
    private LinearLayout mFooterLayout; // Footer调出来的ProgressBar

    /**
     * Adapter for the category popup list, created each time InitWalpaperSort runs.
     */
    private MySimpleAdapter listItemAdapter;

    private View mWallSortView;

    private ArrayList<String> mUrlSrcList; // 每个Wallpaper在列表中显示的图片地址
    private ArrayList<String> mNameList;
    /**
     * Records kept index-aligned with mUrlSrcList and mNameList; the grid counts mUrlSrcList but
     * the cell click reads mBackgrounds at the same position, so all three lists must grow and
     * shrink together.
     */
    private ArrayList<Background> mBackgrounds;
    /**
     * Page index for paging; the next request starts at mCurrentPage * 20. loadFirstData fetches
     * offset 0 and then sets this to 1, while clearFormerData sets it to 0 so the next response is
     * treated as the first page of a new category.
     */
    private int mCurrentPage = 1;
    /**
     * Category code sent to the server; 101 selects the paged "new" requests, while any other
     * value goes through loadDataForSpecificCategory with a type parameter.
     */
    private int mCurrentCategory = 101;

    private final int mOnePageNum = 20; // 每页加载的数量
    /**
     * Set at the start of each request and cleared in every success and error branch; the scroll
     * listener and the category popup check it so a second request cannot start while one is
     * pending.
     */
    private volatile boolean isInLoading = false; // 当启动加载时置为true，加载结束后置为false

    /**
     * The grid cell last bound for the final position; the scroll listener compares its bottom
     * with the list height to detect the end of the list. It stays null until that cell is drawn.
     */
    private View mBottomView;

    /**
     * Placeholder shown while thumbnails load and when they fail, built in onActivityCreated and
     * recycled in freeRes.
     */
    private Bitmap defaultBitmap;

    private ActionBar mActionBar;
    private ImageView mShowCustom;
    private TextView mActionBarTitle;
    private PopupWindow mPopupWindow;

    /**
     * Popup position chosen last; picking the same position again does not reload.
     */
    private int mWallpaperLastIndex = 0;
    private ImageView mExit;

    private BackgroundMoreAdapter mBackgroundMoreAdapter;
    private RelativeLayout mLoading;
    private LinearLayout mFailed ;
    /**
     * Message code posted by LocalReceiver and handled by mRefreshHandler.
     */
    private final static int MSG_REFRESH_DATA = 1;
    private BroadcastReceiver mReceiver;

    //有否可用的SD卡的标识
    private final static int NOSDCARD = 1003;

    /**
     * Inflates the layout and then wires the widgets; initWidget looks views up in mEntireView, so
     * the inflate must come first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mEntireView = inflater.inflate(R.layout.disovery_hottest_background_more_gridview, container, false);
        mContext = getActivity();
        initWidget();

        return mEntireView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
       
        // When no SD card path is found, only a toast is posted through mHandler: no placeholder
        // is built, no data is loaded and no receiver is registered.
        String sdpath = LocalUtils.getCorrectSdCardPath();
        if (sdpath == null) {
           mHandler.sendEmptyMessage(NOSDCARD);
        } else {

            // The placeholder is merged from two drawables by DpToPxUtills.mergeBitmap with the
            // size arguments given, and is reused by every grid cell.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.nine_patch_icn);
            defaultBitmap = DpToPxUtills.mergeBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.nine_patch_bg), icon, 161, 143);

            // Runs on the handler's thread after 2000 ms. With saved state, the lists and page are
            // restored when alreadyLoad was true; otherwise they are still the empty lists from
            // initWidget, so both sizes are zero and loadMoreData fetches the page at the current
            // mCurrentPage.
            mRefreshHandler.postDelayed(new Runnable() { // 延迟2秒开始加载
                    @Override
                    public void run() {
                        if (savedInstanceState != null) {
                            if(savedInstanceState.getBoolean("alreadyLoad")) {
                                mUrlSrcList = savedInstanceState.getStringArrayList("urlList");
                                mNameList = savedInstanceState.getStringArrayList("nameList");
                                mCurrentPage = savedInstanceState.getInt("page");
                                mBackgrounds = (ArrayList<Background>) savedInstanceState.getSerializable("Backgrounds");
                            }
                            if (mUrlSrcList.size() == 0 && mNameList.size() == 0) loadMoreData();
                            mBackgroundMoreAdapter.notifyDataSetChanged();
                            // On restore, the content panel is shown right away, even if a load
                            // was just started.
                            switchFragmentContent(2);
                        } else {
                            // Fresh start: the loading panel is shown and the first page is
                            // requested at offset 0.
                            switchFragmentContent(1);
                            loadFirstData();
                        }
                    }
                }, 2000);
                // Notifies at once so the grid reflects the empty lists during the 2-second delay.
                mBackgroundMoreAdapter.notifyDataSetChanged();

                // Listens on LocalBroadcastManager for in-app updates of the list; onDestroy
                // unregisters the same receiver.
                IntentFilter filter = new IntentFilter();
                filter.addAction("intent_hottest_wallpaper_changed");
                mReceiver = new LocalReceiver();
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
        }
    }


    /**
     * Forwards the broadcast payload to mRefreshHandler as MSG_REFRESH_DATA, so the lists are
     * replaced on that handler's looper thread rather than inside onReceive.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Serializable data = intent.getSerializableExtra("extra_changed_data");
            Message msg = Message.obtain(mRefreshHandler);
            msg.what = MSG_REFRESH_DATA;
            msg.obj = data;
            msg.sendToTarget();
        }
    }

    /**
     * Also used for the delayed first load. On MSG_REFRESH_DATA it clears all three lists and
     * rebuilds the URLs and names from the payload's wallpapers, keeping them index-aligned with
     * mBackgrounds.
     */
    private Handler mRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(MSG_REFRESH_DATA == msg.what) {
                mUrlSrcList.clear();
                mNameList.clear();
                mBackgrounds.clear();
                // The payload must be a Background.BackgroundRequest; any other object makes this
                // cast throw.
                Background.BackgroundRequest request = (Background.BackgroundRequest) msg.obj;
                // mBackgrounds now refers to the payload's own list rather than the cleared one,
                // so later appends from parseBackgroundRequest go into that list.
                mBackgrounds = request.getWallpapers();
                for(Background background : mBackgrounds) {
                    if (mUrlSrcList != null && mNameList != null) {
                		AmsPic item = BackgroundToAmsPicUtils.BgToAmsPic(background);
                        // Passing true selects the thumbnail URL; the cell click passes false to
                        // get the full preview URL and its dimension.
                        mUrlSrcList.add(WallpaperUtils.getCorrectPicUrl(mContext, item, true).url);
                        mNameList.add(background.getName());
                    }
                }
                mBackgroundMoreAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Saves only when at least one URL is loaded; alreadyLoad tells the restore path in
     * onActivityCreated whether the saved lists and page are present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(mUrlSrcList != null && mUrlSrcList.size() != 0) {
            outState.putBoolean("alreadyLoad", true);
            outState.putStringArrayList("urlList", mUrlSrcList);
            outState.putStringArrayList("nameList", mNameList);
            outState.putInt("page", mCurrentPage);
            outState.putSerializable("Backgrounds", mBackgrounds);
        } else {
            outState.putBoolean("alreadyLoad", false);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // freeRes clears views and the bitmap but leaves mContext, which the unregister call still
        // needs.
        freeRes();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    /**
     * Drops view references and recycles the placeholder bitmap. After this, the null checks in
     * switchFragmentContent and the footer helpers stop late network callbacks from touching
     * released views.
     */
    private void freeRes() {

        if (mEntireView != null) {
            mEntireView = null;
        }

        if (mGridView != null) {
            mGridView = null;
        }

        if (mFooterLayout != null) {
            mFooterLayout = null;
        }

        if (mGridContent != null) {
            mGridContent = null;
        }

        // Recycles only when not already recycled; the bitmap is null when onActivityCreated
        // stopped at the SD card check.
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
        }

        if (mWallSortView != null) {
            mWallSortView = null;
        }

        if (mActionBar != null) {
            mActionBar = null;
        }

        if (mLoading != null) {
            mLoading = null;
        }

        if (mFailed != null) {
            mFailed = null;
        }

        if (mShowCustom != null) {
            mShowCustom = null;
        }

        if (mActionBarTitle != null) {
            mActionBarTitle = null;
        }

        if (mBottomView != null) {
            mBottomView = null;
        }


    }

    /**
     * Looks up the panels, wires the retry button, creates the empty lists and the adapter, and
     * attaches the scroll and retry listeners. The lists must exist before setAdapter, because
     * getCount reads mUrlSrcList.
     */
    private void initWidget() {
        mGridView = (GridView) mEntireView.findViewById(R.id.hottest_background_gridview);
        mFooterLayout = (LinearLayout) mEntireView.findViewById(R.id.hottest_background_footer);
        mGridContent = (RelativeLayout) mEntireView.findViewById(R.id.hottest_background_linear);
        mLoading = (RelativeLayout) mEntireView.findViewById(R.id.net_loading_content);
        mFailed = (LinearLayout) mEntireView.findViewById(R.id.net_error_content);
        mNetBtn = (Button) mEntireView.findViewById(R.id.error_button);
        // The error panel's button opens the Wi-Fi settings screen; FLAG_ACTIVITY_NEW_TASK starts
        // it in its own task.
        mNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开设置页面
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        turnOffFooterProgressBar();// 默认先设置Footer的进度条为不可见
        // The loading panel stays until the delayed load in onActivityCreated reports back.
        switchFragmentContent(1);

        mUrlSrcList = new ArrayList<String>();
        mNameList = new ArrayList<String>();
        mBackgrounds = new ArrayList<Background>();

        mBackgroundMoreAdapter = new BackgroundMoreAdapter();
        mGridView.setAdapter(mBackgroundMoreAdapter);



        // When scrolling stops and the recorded last cell's bottom equals the list height, the
        // grid is at its end and the next page is requested. Nothing happens while isInLoading is
        // set or before the last cell has been bound.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView list, int state) {
                if (state == SCROLL_STATE_IDLE && mBottomView != null) {
                    if (mBottomView.getBottom() == list.getHeight()) { // 到达底部
                        if (!isInLoading) {
                            turnOnFooterProgressBar();
                            // 101 pages through the "new" feed; other categories page through the
                            // type request with the same offset rule.
                            if (mCurrentCategory == 101)
                                loadMoreData();
                            else
                                loadDataForSpecificCategory();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The root view is clickable only in the failure state. A tap reloads from offset 0 for
        // category 101, or the current page of any other category, then turns clicking off and
        // shows the loading panel.
        mEntireView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentCategory == 101)
                    loadFirstData();
                else
                    loadDataForSpecificCategory();

                if (mEntireView != null) {
                    mEntireView.setClickable(false);
                }
                switchFragmentContent(1);
            }
        });

    }

    /**
     * 1 shows the loading panel, 2 hides both panels so the grid shows, and 3 shows the failure
     * panel and makes the root clickable for retry; any other value changes nothing. Each view is
     * null-checked because freeRes may already have cleared it.
     */
    private void switchFragmentContent(int choice) {
        switch (choice) {
            case 1:
                if (mLoading != null) {
                    mLoading.setVisibility(View.VISIBLE);
                }
                if (mFailed != null) {
                    mFailed.setVisibility(View.GONE);
                }
                if (mEntireView != null) {
                    mEntireView.setClickable(false);
                }
                break;
            case 2:
                if (mLoading != null) {
                    mLoading.setVisibility(View.GONE);
                }
                if (mFailed != null) {
                    mFailed.setVisibility(View.GONE);
                }
                if (mEntireView != null) {
                    mEntireView.setClickable(false);
                }
                break;
            case 3:
                if (mLoading != null) {
                    mLoading.setVisibility(View.GONE);
                }
                if (mFailed != null) {
                    mFailed.setVisibility(View.VISIBLE);
                }

                if (mEntireView != null) {
                    mEntireView.setClickable(true);
                }
                break;
        }

    }

    /**
     * Appends each returned wallpaper to all three lists at the same index, so 3 loaded items plus
     * a response of 20 give 23 in each list. A null response is ignored, and callers must notify
     * the adapter themselves.
     */
    private void parseBackgroundRequest(Background.BackgroundRequest response) {
        if (response != null) {
            ArrayList<Background> resList = response.getWallpapers();
            if(mBackgrounds == null) {
                mBackgrounds = new ArrayList<Background>();
            }
            for (int i = 0; i < resList.size(); i++) {
                // The null check covers all three appends, so the lists either all grow or none
                // do, which keeps them aligned.
                if (mUrlSrcList != null && mNameList != null) {                	
                    AmsPic item = BackgroundToAmsPicUtils.BgToAmsPic(resList.get(i));
                    mUrlSrcList.add(WallpaperUtils.getCorrectPicUrl(mContext, item, true).url);
                    mNameList.add(resList.get(i).getName());
                    mBackgrounds.add(resList.get(i));
                }
            }
        }
    }

    /**
     * Requests 20 items at offset mCurrentPage * 20, so page 2 asks for s=40&t=20. Items are
     * appended and the page advances; an empty result gives a "no more" toast and leaves the page
     * as is. A failure on page 0 shows the retry panel, and on later pages it only toasts.
     */
    public void loadMoreData() {
        isInLoading = true;
        // Integer.valueOf("20") parses to 20, the same as mOnePageNum.
        int startPos = mCurrentPage * Integer.valueOf("20");

        String requestUrl = "http://wp.service.example/wp/new?s=" + String.valueOf(startPos) + "&t=20";
        GsonRequest<Background.BackgroundRequest> backgroundRequest = new GsonRequest<Background.BackgroundRequest>(
                requestUrl, Background.BackgroundRequest.class, null,
                new Response.Listener<Background.BackgroundRequest>() {
                    @Override
                    public void onResponse(Background.BackgroundRequest response) {
                        if (response != null) {
                            if (response.getWallpapers().size() == 0) {
                                Toast.makeText(mContext, R.string.comment_nomore, Toast.LENGTH_LONG).show();
                                turnOffFooterProgressBar();
                            } else {
                                parseBackgroundRequest(response);
                                mBackgroundMoreAdapter.notifyDataSetChanged();

                                // The page is 0 only after clearFormerData, so the first result of
                                // a category change swaps the loading panel for the grid and
                                // scrolls back to the top.
                                if (mCurrentPage == 0) {
                                    switchFragmentContent(2);
                                    mGridView.scrollTo(mGridView.getScrollX(), 0);
                                }
                                turnOffFooterProgressBar();

                            // Advances only when items arrived, so an empty page is asked for
                            // again at the same offset on the next scroll to the end.
                            mCurrentPage++;
                            }
                        } else {
                            Toast.makeText(mContext, R.string.loading_failed, Toast.LENGTH_LONG).show();
                            turnOffFooterProgressBar();
                        }
                        isInLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing is on screen yet for page 0, so the failure panel with tap-to-retry
                // replaces the loading panel.
                if (mCurrentPage == 0) {
                    switchFragmentContent(3);
                    if (mEntireView != null) {
                        mEntireView.setClickable(true);
                    }
                } else {
                    Toast.makeText(mContext, R.string.loading_failed, Toast.LENGTH_LONG).show();
                    turnOffFooterProgressBar();
                }
                isInLoading = false;
            }
        });
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * Always fetches offset 0. On success it shows the grid and sets the page to 1 so the next
     * scroll asks for offset 20. An empty result or a network error shows the failure panel
     * instead.
     */
    private void loadFirstData() {
        isInLoading = true;
        int startPos = 0;

        String requestUrl = "http://wp.service.example/wp/new?s=" + String.valueOf(startPos) + "&t=20";
        GsonRequest<Background.BackgroundRequest> backgroundRequest = new GsonRequest<Background.BackgroundRequest>(
                requestUrl, Background.BackgroundRequest.class, null,
                new Response.Listener<Background.BackgroundRequest>() {
                    @Override
                    public void onResponse(Background.BackgroundRequest response) {
                        if (response != null) {
                            if (response.getWallpapers().size() == 0) {
                                switchFragmentContent(3);
                                Toast.makeText(mContext, R.string.comment_nomore, Toast.LENGTH_LONG).show();
                                turnOffFooterProgressBar();
                            } else {
                                parseBackgroundRequest(response);
                                mBackgroundMoreAdapter.notifyDataSetChanged();
                                switchFragmentContent(2);
                                if (mGridView != null) {
                                    mGridView.scrollTo(mGridView.getScrollX(), 0);
                                }
                                turnOffFooterProgressBar();

                                // Set rather than incremented, because this request always covers
                                // page 0 whatever mCurrentPage held before.
                                mCurrentPage = 1;
                            }
                        } else {
                            // A null response only hides the footer; whichever panel was showing
                            // stays.
                            turnOffFooterProgressBar();
                        }
                        isInLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                switchFragmentContent(3);
                if (mEntireView != null) {
                    mEntireView.setClickable(true);
                }
                turnOffFooterProgressBar();
                isInLoading = false;
            }
        });
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * Same paging as loadMoreData but through the type request; for example, category 31 at page 0
     * asks for type=31&s=0&t=20&sort=new. An empty result shows an end-of-list toast instead of a
     * "no more" message.
     */
    public void loadDataForSpecificCategory() {
        isInLoading = true;
        int startPos = mCurrentPage * Integer.valueOf("20");

        String requestUrl = "http://wp.service.example/wp/type?type=" + String.valueOf(mCurrentCategory)
                + "&s=" + String.valueOf(startPos) + "&t=20&sort=new";
        GsonRequest<Background.BackgroundRequest> backgroundRequest = new GsonRequest<Background.BackgroundRequest>(
                requestUrl, Background.BackgroundRequest.class, null,
                new Response.Listener<Background.BackgroundRequest>() {
                    @Override
                    public void onResponse(Background.BackgroundRequest response) {
                        if (response != null) {
                            if (response.getWallpapers().size() == 0) {
                                Toast.makeText(mContext, R.string.in_the_end, Toast.LENGTH_LONG).show();
                                turnOffFooterProgressBar();
                            } else {
                                parseBackgroundRequest(response);
                                mBackgroundMoreAdapter.notifyDataSetChanged();
                                turnOffFooterProgressBar();

                                if (mCurrentPage == 0) {             // Only when a new catogory has been requested, this will be true
                                    switchFragmentContent(2);
                                    if (mGridView != null) {
                                        mGridView.scrollTo(mGridView.getScrollX(), 0);
                                    }
                                }
                             // Advances only after items were appended, matching loadMoreData.
                             mCurrentPage++;
                            }
                        } else {
                            Toast.makeText(mContext, R.string.loading_failed, Toast.LENGTH_LONG).show();
                            turnOffFooterProgressBar();
                        }
                        isInLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As in loadMoreData, a failure before the first page of a category shows the
                // retry panel; later pages only toast.
                if (mCurrentPage == 0) {
                    switchFragmentContent(3);
                    if (mEntireView != null) {
                        mEntireView.setClickable(true);
                    }
                } else {
                    Toast.makeText(mContext, R.string.loading_failed, Toast.LENGTH_LONG).show();
                    turnOffFooterProgressBar();
                }
                isInLoading = false;
            }
        });
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * Shows the footer progress bar while a next-page request runs.
     */
    private void turnOnFooterProgressBar() {
        if (mFooterLayout != null) {
            mFooterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the footer's space in the layout.
     */
    private void turnOffFooterProgressBar() {
        if (mFooterLayout != null) {
            mFooterLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the action bar content with a custom layout that holds the sort view, the title and
     * an exit button that finishes the activity. mContext must be an Activity with an action bar.
     */
    private void initActionBar() {
        mActionBar = ((Activity)mContext).getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.list_main_actionbar);

        // The custom view's children are looked up only after setCustomView has inflated them.
        if (((Activity) mContext).getActionBar() != null) {
            if (((Activity) mContext).getActionBar().getCustomView() != null) {
                View view = ((Activity)mContext).getActionBar().getCustomView();
                mWallSortView = view.findViewById(R.id.wallpaper_sort);
                mWallSortView.setOnClickListener(new BackgroundViewSortListener());
                mWallSortView.setClickable(true);
                mWallSortView.setVisibility(View.VISIBLE);
                mShowCustom =  (ImageView)view.findViewById(R.id.showcustom);
                mActionBarTitle = (TextView)view.findViewById(R.id.normal_title);
                String titleString = getResources().getString(R.string.title_more_hottest_background);
                mActionBarTitle.setText(titleString);
                mActionBarTitle.setVisibility(View.VISIBLE);
                 mExit = (ImageView) view.findViewById(R.id.exit_view);
                mExit.setClickable(true);
                mExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Activity) mContext).finish();
                    }
                });
                // The showcustom icon is hidden and the exit button shown in its place.
                mShowCustom.setVisibility(View.GONE);
                mExit.setVisibility(View.VISIBLE);
            }
        } else {
            View view = ((Activity) mContext).getActionBar().getCustomView();
            mWallSortView = view.findViewById(R.id.wallpaper_sort);
            mWallSortView.setOnClickListener(new BackgroundViewSortListener());
            mWallSortView.setClickable(true);
            mWallSortView.setVisibility(View.VISIBLE);
            mActionBarTitle = (TextView)view.findViewById(R.id.normal_title);
            String titleString = getResources().getString(R.string.title_more_hottest_background);
            mActionBarTitle.setText(titleString);
            mActionBarTitle.setVisibility(View.VISIBLE);
            mShowCustom =  (ImageView)view.findViewById(R.id.showcustom);
             mExit.setClickable(true);
            mExit = (ImageView) view.findViewById(R.id.exit_view);
             mExit.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     ((Activity) mContext).finish();
                 }
             });
            mShowCustom.setVisibility(View.GONE);
            mExit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the popup list with seven category titles that share one icon, and passes
     * mWallpaperLastIndex so MySimpleAdapter can mark the current choice. The caller supplies the
     * popup and the layout that holds the list.
     */
    public void InitWalpaperSort(final PopupWindow popupWindow, View layout) {
        ListView listview = (ListView) layout.findViewById(R.id.wallpaper_pop_listview);
        String[] mlistTitle = {
                getResources().getString(R.string.wallpaper_select_all),
                getResources().getString(R.string.wallpaper_select_beauty),
                getResources().getString(R.string.wallpaper_select_scenery),
                getResources().getString(R.string.wallpaper_select_slight),
                getResources().getString(R.string.wallpaper_select_animal),
                getResources().getString(R.string.wallpaper_select_game),
                getResources().getString(R.string.wallpaper_select_video)};
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < mlistTitle.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The "image" and "text" keys are matched, in order, to the two view ids passed to
            // MySimpleAdapter.
            map.put("image", R.drawable.pop_type_sel);
            map.put("text", mlistTitle[i]);
            listItem.add(map);
        }

        listItemAdapter = new MySimpleAdapter(mContext, listItem, R.layout.wallpaper_pop_listview_item,
                new String[]{"image", "text"}, new int[]{R.id.wallpaper_pop_ItemImage, R.id.wallpaper_pop_ItemTitle},
                mWallpaperLastIndex);
        listview.setAdapter(listItemAdapter);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_dropdown_panel_holo_light));
        
        // set popupwindow dismiss
        popupWindow.setOutsideTouchable(true);
        // Focusable lets the popup take focus from the window behind it while open.
        popupWindow.setFocusable(true);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignored while a load is running or when the same position is picked again; the
                // popup closes either way.
                if (!isInLoading && mWallpaperLastIndex != position) {
                    mWallpaperLastIndex = position;
                    mCurrentCategory = getCorrectBackgrounCategory(position);
                    // Clearing first sets the page to 0, so the loader treats the response as the
                    // first page, shows the grid and scrolls to the top.
                    clearFormerData();
                    switchFragmentContent(1);
                    // Position 0 maps to 101, so picking it pages the "new" feed from offset 0.
                    if (mCurrentCategory == 101)
                        loadMoreData();
                    else
                        loadDataForSpecificCategory();
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Empties all three lists, resets the page to 0 and notifies, so the grid goes blank before
     * the new category loads.
     */
    private void clearFormerData() {
        mUrlSrcList.clear();
        mNameList.clear();
        mBackgrounds.clear();
        mCurrentPage = 0;
        mBackgroundMoreAdapter.notifyDataSetChanged();
    }


    /**
     * Maps popup position 0 to 6 to the category code sent to the server; any other position gives
     * -1. For example, position 2 gives 30.
     */
    private int getCorrectBackgrounCategory(int position) {
        int result = -1;
        switch (position) {
            case 0:
                result = 101;
                break;
            case 1:
                result = 31;
                break;
            case 2:
                result = 30;
                break;
            case 3:
                result = 36;
                break;
            case 4:
                result = 32;
                break;
            case 5:
                result = 44;
                break;
            case 6:
                result = 41;
                break;
        }
        return result;
    }

    private class BackgroundViewSortListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == mWallSortView) {
            }
        }
    }

    /**
     * Grid adapter that draws one thumbnail per mUrlSrcList entry and reuses cells through
     * ViewHolder. Items report as disabled, so taps are handled by a listener set on each cell's
     * frame.
     */
    private class BackgroundMoreAdapter extends BaseAdapter {

        /**
         * Cached child views plus the cell's pending image request, so the request can be
         * cancelled when the cell is reused.
         */
        private class ViewHolder {
            public RoundedImageView mImageView;
            public ImageLoader.ImageContainer mImageRequest;
            public FrameLayout mImageViewItem;

        }

        /**
         * Position of the cell most recently bound; getView uses it to spot the last cell.
         */
        private int pos = -1;

        @Override
        public int getCount() {
            // The count comes from mUrlSrcList alone, so the other two lists must be at least as
            // long.
            if (mUrlSrcList.size() != 0) {

                return mUrlSrcList.size();

            } else {

                return 0;
            }

        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Disabling every item turns off the GridView's own item clicks and selection; the frame's
         * click listener does this job.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            return false;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            pos = position;
            ViewHolder holder;
            View view = null;


            if (convertView == null) {
                // Inflated with no parent, so the grid supplies the layout params when it adds the
                // cell.
                view = LayoutInflater.from(mContext).inflate(R.layout.discovery_hottest_background_more_gridview_item, null);
                holder = new ViewHolder();
                holder.mImageViewItem = (FrameLayout) view.findViewById(R.id.hottest_background_more_image_item);
                holder.mImageView = (RoundedImageView) view.findViewById(R.id.hottest_background_more_image);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // The position is captured for the click listener, which is replaced on every bind so
            // a recycled cell opens its current item.
            final int mPos = pos;
            holder.mImageViewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     String url = null;
                	// Reads the record at the thumbnail's index, relying on the three lists
                	// staying aligned.
                	Background currentBackground = mBackgrounds.get(mPos);
                	AmsPic item = BackgroundToAmsPicUtils.BgToAmsPic(currentBackground);
                     // false gives the full-size URL; an empty result means nothing is opened.
                     url = WallpaperUtils.getCorrectPicUrl(mContext, item, false).url;
                     if(!TextUtils.isEmpty(url)) {
                         // Wraps the full URL as an "online" item, with info holding the author,
                         // the image dimension, the thumbnail URL and the name.
                         WallPaperItem wallpaperItem = new WallPaperItem("online",
                                 url,
                                 null,
                                 item.getPackagename(),
                                 -1,
                                 "wallpaper");
                         // Add OnlineItem info
                         OnlineItemInfo info = new OnlineItemInfo(
                                 item.getAuthor(),
                                 WallpaperUtils.getCorrectPicUrl(mContext, item, false).dimension,
                                 mUrlSrcList.get(position),
                                 item.getName());
                         wallpaperItem.setOnlineItemInfo(info);
                         if(wallpaperItem != null) {
                             Intent bgPreviewIntent = new Intent();
                             // The preview gets this single item at point position 0, with the
                             // gallery entrance turned off.
                             bgPreviewIntent.setClass(mContext, OnlineWallpaperPreviewActivity.class);

                             ArrayList<AmsPic> mList = new ArrayList<AmsPic>();
                             mList.add(item);

                             wallpaperItem.setmPointPosition(0);
                             bgPreviewIntent.putExtra("wallpaper", wallpaperItem);
                             bgPreviewIntent.putExtra("mBenableGalleryEntrance", false);
                             startActivity(bgPreviewIntent);
                         }

                     }
                }
            });

            // Cancels the recycled cell's earlier request so a late response cannot paint an old
            // image over this one.
            String mTargetUrlString = mUrlSrcList.get(position);
            if (mTargetUrlString != null) {
                if (holder.mImageRequest != null) {
                    holder.mImageRequest.cancelRequest();
                }

                // The placeholder is shown first and stays until the new image arrives.
                holder.mImageView.setImageBitmap(defaultBitmap);

                // The default bitmap is used both while loading and on error, so a failed
                // thumbnail keeps the placeholder.
                holder.mImageRequest = RequestManager.loadImage(
                        mTargetUrlString,
                        RequestManager.getImageListenerForRoundedImageWithDefaultBitmap(
                                holder.mImageView,
                                defaultBitmap,
                                defaultBitmap));
                // Binding the final position records its view for the end-of-list check in the
                // scroll listener.
                if (pos == getCount() - 1) {
                    mBottomView = view;
                }
            }
            return view;
        }
    }
    /**
     * The error panel's button, which opens the Wi-Fi settings.
     */
    private Button mNetBtn;
//显示无SD卡
    Handler mHandler = new Handler() {
        // Shows the no-SD-card toast on NOSDCARD and ignores every other message.
        public void handleMessage(android.os.Message msg) {

                switch (msg.what) {
                    case NOSDCARD:
                        Toast.makeText(mContext, R.string.no_sdcard, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }
