/*
 * Shows a paged grid of online wallpapers for one category, with a toolbar button that re-sorts
 * the list as newest or hottest. onCreate reads the two wallpaper type codes from the intent,
 * builds the action bar and views, shows the loading panel and requests offset 0 through Volley.
 * Later pages are fetched when the grid stops scrolling at its last item. Each Volley callback
 * updates the shared fields mBackgrounds, mBackgroundMoreAdapter and mCurrentPage, and uses
 * isInLoading to keep a second request from starting while one is pending. A local broadcast can
 * also swap in a whole new list through mRefreshHandler on the main thread.
 */
package com.lenovo.themecenter.wallpaper;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.adapter.WallPaperAdapter;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class HottestBackgroundMoreActivity extends Activity {

    private GridView mGridView;

    /**
     * Every background loaded so far, in grid order. The scroll listener compares its last index
     * with the last visible position to decide when to page, and onSaveInstanceState stores it
     * whole.
     */
    private ArrayList<Background> mBackgrounds;

    /**
     * Built on the first successful load, by a sort change when none exists yet, or by the refresh
     * handler. loadMoreData appends to it without a null check, so paging relies on an earlier
     * load having created it.
     */
    private WallPaperAdapter mBackgroundMoreAdapter;

    /**
     * Starts at 1 because loadFirstData fetches offset 0 and leaves the page at 1, so the first
     * scroll load asks for offset 20. clearFormerData resets it to 0 for a sort change.
     */
    private int mCurrentPage = 1;

    private LinearLayout mFooterLayout;

    private RelativeLayout mGridContent;

    /**
     * Created anew each time the sort button is tapped and dismissed after any item click.
     */
    private PopupWindow mPopupWindow;

    private ImageView mExit;

    private ImageView mShowCustom;

    private TextView mActionBarTitle;

    private ImageButton mWallSortView;

    

    private RelativeLayout mLoading;
    private LinearLayout mFailed;
    private Button mNetBtn;

    private View mEntireView;

    private ActionBar mActionBar;

    private int mCurrentCategory = 101;

    /**
     * Set true before each request is queued and set false on every success and error path,
     * including the empty and null responses. While true, scroll paging and sort changes are
     * ignored.
     */
    private volatile boolean isInLoading = false;

    /**
     * Fixed for the activity's life once read from the intent. It picks the title text and which
     * pair of codes a sort choice maps to.
     */
    private int mOriginWallpaperType;

    /**
     * Starts from the intent and is replaced by each sort choice. It is passed to getCorrectUrl
     * with mOriginWallpaperType for every request and to each new adapter.
     */
    private int mWallpaperType;

    private MySimpleAdapter listItemAdapter;

    /**
     * Position of the sort entry chosen last, 0 at start. Choosing the same position again
     * triggers no reload.
     */
    private int mWallpaperLastIndex = 0;

    RelativeLayout relativeLayout;

    private static final String BACKGROUNDS = "Backgrounds";
    private static final int MSG_REFRESH_DATA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflated without a parent and kept in mEntireView, so initWidget can look up child views
        // and attach the retry click listener to the root.
        mEntireView = LayoutInflater.from(this)
                .inflate(R.layout.disovery_hottest_background_more_gridview,
                        null);
        setContentView(mEntireView);
        // Both extras fall back to 202 when absent, so a bare intent opens with equal origin and
        // current types.
        mOriginWallpaperType = getIntent().getIntExtra(
                "OriginWallpaperType", 202);
        mWallpaperType = getIntent().getIntExtra("WallpaperType",
                202);
        initActionBar();
        initWidget();
        // The flag is true only when the saved list was non-empty. The restored list is then
        // cleared and refilled by loadFirstData's success callback.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("alreadyLoad")) {
            mBackgrounds = (ArrayList<Background>) savedInstanceState
                    .getSerializable(BACKGROUNDS);
        }
        // Shows the loading panel before the first request so the grid is hidden until a response
        // arrives.
        switchFragmentContent(1);
        loadFirstData();
        // Local broadcasts of this action deliver a replacement list. The receiver registered here
        // is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_hottest_wallpaper_changed");
        mReceiver = new LocalReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                filter);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mBackgrounds is never null here because initWidget creates it during onCreate.
        if (mBackgrounds.size() != 0) {
            outState.putBoolean("alreadyLoad", true);
            outState.putInt("page", mCurrentPage);
            outState.putSerializable(
                    BACKGROUNDS, mBackgrounds);
        } else {
            outState.putBoolean("alreadyLoad", false);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Clears the view references so Volley callbacks that arrive after destruction fall into
        // their null checks instead of touching detached views.
        freeRes();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Only sets fields to null; the views themselves are left to the framework.
     * switchFragmentContent and the footer helpers check for null, so they become no-ops after
     * this runs.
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

    }

    /**
     * Must run after setContentView, since every lookup goes through mEntireView. It also creates
     * mBackgrounds, which the scroll listener and the load callbacks use.
     */
    private void initWidget() {
        mGridView = (GridView) mEntireView
                .findViewById(R.id.hottest_background_gridview);
        mFooterLayout = (LinearLayout) mEntireView
                .findViewById(R.id.hottest_background_footer);
        mGridContent = (RelativeLayout) mEntireView
                .findViewById(R.id.hottest_background_linear);
        mLoading = (RelativeLayout) mEntireView
                .findViewById(R.id.net_loading_content);
        mFailed = (LinearLayout) mEntireView
                .findViewById(R.id.net_error_content);
        // Tapping the error panel retries the first page and switches back to the loading panel.
        mFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View search) {
                loadFirstData();
                mEntireView.setClickable(false);
                switchFragmentContent(1);
            }
        });
        mNetBtn = (Button) mEntireView.findViewById(R.id.error_button);
        mNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK starts the system Wi-Fi settings screen as a separate
                // task.
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // INVISIBLE rather than GONE keeps the footer's space in the layout while hiding it.
        turnOffFooterProgressBar();
        mBackgrounds = new ArrayList<Background>();
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView v, int s) {
                if (s == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Pages only when the last visible cell is the last loaded item. For example,
                    // with 40 items loaded, position 39 must be on screen when scrolling stops.
                    if (v.getLastVisiblePosition() == mBackgrounds.size() - 1) {
                        if (!isInLoading) {
                            turnOnFooterProgressBar();
                            loadMoreData();
                        }
                    }
                }
            }

            public void onScroll(AbsListView v, int first, int count, int total) {
            }
        });

        // The root view is clickable only in the failed state (case 3 of switchFragmentContent),
        // so this retry fires only after an error.
        mEntireView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View search) {
                loadFirstData();
                mEntireView.setClickable(false);
                switchFragmentContent(1);
            }
        });
    }

    // 1: loading, 2: loaded, 3: load failed
    private void switchFragmentContent(int i) {
        // Each state sets loading visibility, failure visibility and root clickability together.
        // Only state 3 makes the root clickable. Any other value leaves the views unchanged.
        switch (i) {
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
     * Always requests offset 0 and builds a new adapter from that response. On success
     * mCurrentPage is set to 1, so the next loadMoreData starts at offset 20.
     */
    private void loadFirstData() {
        isInLoading = true;
        int startPos = 0;
        // The first page always starts at offset 0, whatever mCurrentPage holds.
        String requestUrl = WallpaperUtils.getCorrectUrl(mOriginWallpaperType,
                mWallpaperType, startPos);
        GsonRequest<Background.BackgroundRequest> backgroundRequest = new GsonRequest<Background.BackgroundRequest>(
                requestUrl, Background.BackgroundRequest.class, null,
                new Response.Listener<Background.BackgroundRequest>() {
                    @Override
                    public void onResponse(Background.BackgroundRequest response) {
                        if (response != null) {
                            // An empty first page shows the failure panel, so a tap on the screen
                            // retries the request.
                            if (response.getWallpapers().size() == 0) {
                                switchFragmentContent(3);
                                Toast.makeText(
                                        HottestBackgroundMoreActivity.this,
                                        R.string.comment_nomore,
                                        Toast.LENGTH_LONG).show();
                                turnOffFooterProgressBar();
                            } else {
                                // Replaces rather than appends, so a retry or reload never
                                // duplicates items.
                                mBackgrounds.clear();
                                mBackgrounds.addAll(response.getWallpapers());
                                // The adapter is given the response's own list, not mBackgrounds,
                                // so the two are filled separately from this point.
                                mBackgroundMoreAdapter = new WallPaperAdapter(
                                        HottestBackgroundMoreActivity.this,
                                        response.getWallpapers(),
                                        mWallpaperType, mOriginWallpaperType, "");
                                if (mGridView != null) {
                                    mGridView
                                            .setAdapter(mBackgroundMoreAdapter);
                                    switchFragmentContent(2);
                                    // mCurrentPage is 0 only after clearFormerData, so in that
                                    // case the grid is also scrolled back to the top.
                                    if (mCurrentPage == 0) {
                                        switchFragmentContent(2);
                                        mGridView
                                                .scrollTo(
                                                        mGridView
                                                                .getScrollX(),
                                                        0);
                                    }
                                    turnOffFooterProgressBar();
                                }
                                // Leaves the page counter at 1, so the next loadMoreData asks for
                                // offset 20.
                                mCurrentPage = 1;
                            }
                        } else {
                            // 加载没有数据
                            turnOffFooterProgressBar();
                        }
                        isInLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure on page 0 or 1 shows the full error panel. On any other page a toast
                // keeps the grid already shown.
                if (mCurrentPage <= 1) {
                    switchFragmentContent(3);
                    if (mEntireView != null) {
                        mEntireView.setClickable(true);
                    }
                } else {
                    Toast.makeText(
                            HottestBackgroundMoreActivity.this,
                            R.string.loading_failed,
                            Toast.LENGTH_LONG).show();
                    turnOffFooterProgressBar();
                }
                isInLoading = false;
            }
        });
        RequestManager.addRequest(backgroundRequest,
                AppData.getInstance());
    }

    /**
     * Requests the page after the ones already shown. The offset is mCurrentPage times 20 (the
     * string parses to 20), so page 1 asks for offset 20 and page 3 asks for offset 60.
     */
    private void loadMoreData() {
        isInLoading = true;
        int startPos = mCurrentPage
                * Integer.valueOf("20");
        String requestUrl = WallpaperUtils.getCorrectUrl(mOriginWallpaperType,
                mWallpaperType, startPos);
        GsonRequest<Background.BackgroundRequest> backgroundRequest = new GsonRequest<Background.BackgroundRequest>(
                requestUrl, Background.BackgroundRequest.class, null,
                new Response.Listener<Background.BackgroundRequest>() {
                    @Override
                    public void onResponse(Background.BackgroundRequest response) {
                        if (response != null) {
                            if (response.getWallpapers().size() == 0) {
                                Toast.makeText(
                                        HottestBackgroundMoreActivity.this,
                                        R.string.comment_nomore,
                                        Toast.LENGTH_LONG).show();
                                turnOffFooterProgressBar();
                            } else {
                                // Appends to both mBackgrounds and the adapter, so the last index
                                // checked by the scroll listener grows with the grid.
                                mBackgrounds.addAll(response.getWallpapers());
                                mBackgroundMoreAdapter
                                        .parseThemeResList(response
                                                .getWallpapers());
                                mBackgroundMoreAdapter
                                        .notifyDataSetChanged();
                                if (mCurrentPage == 0) {
                                    switchFragmentContent(2);
                                    mGridView.scrollTo(
                                            mGridView.getScrollX(), 0);
                                }
                                turnOffFooterProgressBar();
                                // The counter advances only on a non-empty success. After an empty
                                // or failed page, the next scroll asks for the same offset again.
                                mCurrentPage++;
                            }
                        } else {
                            // 加载没有数据
                            turnOffFooterProgressBar();
                        }
                        isInLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // mCurrentPage is 0 only right after a sort change. That case shows the full error
                // panel, and any later page keeps the grid and shows a toast.
                if (mCurrentPage == 0) {
                    switchFragmentContent(3);
                    if (mEntireView != null) {
                        mEntireView.setClickable(true);
                    }
                } else {
                    Toast.makeText(
                            HottestBackgroundMoreActivity.this,
                            R.string.loading_failed,
                            Toast.LENGTH_LONG).show();
                    turnOffFooterProgressBar();
                }
                isInLoading = false;
            }
        });
        RequestManager.addRequest(backgroundRequest,
                AppData.getInstance());
    }

    /**
     * Runs after clearFormerData has set mCurrentPage to 0, so it fetches offset 0 for the newly
     * chosen type. On success it shows only this response in the grid and leaves the page at 1 for
     * later scroll paging.
     */
    private void loadDataForSpecificCategory() {
        isInLoading = true;
        int startPos = mCurrentPage * 20;
        String requestUrl = WallpaperUtils.getCorrectUrl(mOriginWallpaperType,
                mWallpaperType, startPos);
        GsonRequest<Background.BackgroundRequest> categoryRequest = new GsonRequest<Background.BackgroundRequest>(
                requestUrl, Background.BackgroundRequest.class, null,
                new Response.Listener<Background.BackgroundRequest>() {
                    @Override
                    public void onResponse(Background.BackgroundRequest response) {
                        if (response != null) {
                            if (response.getWallpapers().size() == 0) {
                                Toast.makeText(
                                        HottestBackgroundMoreActivity.this,
                                        R.string.title_nomorecontent,
                                        Toast.LENGTH_LONG).show();
                                turnOffFooterProgressBar();
                            } else {
                                // Creates an empty adapter when none exists, for example when the
                                // first load never succeeded, so the response has somewhere to go.
                                if (mBackgroundMoreAdapter == null) {
                                    mBackgroundMoreAdapter = new WallPaperAdapter(
                                            HottestBackgroundMoreActivity.this,
                                            new ArrayList<Background>(),
                                            mWallpaperType, mOriginWallpaperType, "");
                                    if (mGridView != null) {
                                        mGridView.setAdapter(mBackgroundMoreAdapter);
                                    }
                                }
                                if (mBackgrounds == null || mBackgroundMoreAdapter == null) {
                                    isInLoading = false;
                                    return;
                                }
                                mBackgrounds.addAll(response.getWallpapers());
                                // Empties the adapter before adding this response, so the grid
                                // holds only the new sort's first page.
                                mBackgroundMoreAdapter.clearAllList();
                                mBackgroundMoreAdapter
                                        .parseThemeResList(response
                                                .getWallpapers());
                                mBackgroundMoreAdapter
                                        .notifyDataSetChanged();
                                turnOffFooterProgressBar();
                                if (mCurrentPage == 0) {
                                    switchFragmentContent(2);
                                    if (mGridView != null) {
                                        mGridView.scrollTo(
                                                mGridView.getScrollX(), 0);
                                    }
                                }
                                // Goes from 0 to 1 after a sort change, which makes the next
                                // loadMoreData ask for offset 20 of the new type.
                                mCurrentPage++;
                            }
                        } else {
                            // 加载没有数据
                            turnOffFooterProgressBar();
                        }
                        isInLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mCurrentPage == 0) {
                    switchFragmentContent(3);
                    if (mEntireView != null) {
                        mEntireView.setClickable(true);
                    }
                } else {
                    Toast.makeText(
                            HottestBackgroundMoreActivity.this,
                            R.string.loading_failed,
                            Toast.LENGTH_LONG).show();
                    turnOffFooterProgressBar();
                }
                isInLoading = false;
            }
        });
        RequestManager.addRequest(categoryRequest,
                AppData.getInstance());
    }

    /**
     * The footer is shown when scroll paging starts and hidden again by each callback path.
     */
    private void turnOnFooterProgressBar() {
        if (mFooterLayout != null)
            mFooterLayout.setVisibility(View.VISIBLE);
    }

    private void turnOffFooterProgressBar() {
        if (mFooterLayout != null)
            mFooterLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds the sort button to the toolbar. mWallSortView is created only here, and
     * InitWalpaperSort anchors its popup to it. The navigation icon finishes the activity.
     */
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.back_selector);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        mToolbar.setTitle(getCorrectText(mOriginWallpaperType));

        mWallSortView = new ImageButton(this);
        mWallSortView.setImageResource(R.drawable.expand_icon);
        mToolbar.addView(mWallSortView, new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT));
        mWallSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitWalpaperSort();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home (up) button finishes the activity. Every item is still passed to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initActionBar() {
        // Runs in onCreate before initWidget. The title comes from mOriginWallpaperType, so it
        // stays the same across sort changes.
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getCorrectText(mOriginWallpaperType));
    }

    /**
     * Maps a WallpaperCategoryUtils category constant to its title string. Any value not listed
     * falls back to the same text as the all-category case.
     */
    private String getCorrectText(int valueId) {
        String backText;
        switch (valueId) {
            case WallpaperCategoryUtils.WALLPAPER_CATEGORY_SCENERY:
                backText = getResources().getString(
                        R.string.wallpaper_select_scenery);
                break;
            case WallpaperCategoryUtils.WALLPAPER_CATEGORY_BEAUTY:
                backText = getResources().getString(
                        R.string.wallpaper_select_beauty);
                break;
            case WallpaperCategoryUtils.WALLPAPER_CATEGORY_ANIMAL:
                backText = getResources().getString(
                        R.string.wallpaper_select_animal);
                break;
            case WallpaperCategoryUtils.WALLPAPER_CATEGORY_SLIGHT:
                backText = getResources().getString(
                        R.string.wallpaper_select_slight);
                break;

            case WallpaperCategoryUtils.WALLPAPER_CATEGORY_GAMES:
                backText = getResources().getString(
                        R.string.wallpaper_select_game);
                break;

            case WallpaperCategoryUtils.WALLPAPER_CATEGORY_ANIMATION:
                backText = getResources().getString(
                        R.string.wallpaper_select_animation);
                break;
            case WallpaperCategoryUtils.WALLPAPER_CATEGORY_ALL:
                backText = getResources().getString(
                        R.string.wallpaper_select_all);
                break;
            case WallpaperCategoryUtils.WALLPAPER_CATEGORY_VIDEO:
                backText = getResources().getString(
                        R.string.wallpaper_select_video);
                break;
            default:
                backText = getResources().getString(
                        R.string.wallpaper_select_all);
                break;
        }
        return backText;
    }

    /**
     * Builds and shows the sort popup each time it is called. It has two entries in a fixed order,
     * and a tap on an entry either starts a reload for the new sort or just closes the popup.
     */
    private void InitWalpaperSort() {

        // 加载自定义的布局文件
        final View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.wallpaper_pop_listview_online, null);
        ListView listview = (ListView) layout
                .findViewById(R.id.wallpaper_pop_listview);
        // The array order sets the list positions that the click handler maps to type codes.
        String s[] = new String[] {
                getResources().getString(R.string.popsort_newest),
                getResources().getString(R.string.popsort_hottest)
        };
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < s.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", R.drawable.pop_type_sel);
            map.put("text", s[i]);
            listItem.add(map);
        }

        // The adapter receives the current sort index along with the rows, each row having the
        // same icon and its own text.
        listItemAdapter = new MySimpleAdapter(this, listItem,
                R.layout.wallpaper_pop_listview_item, new String[] {
                "image", "text"
        }, new int[] {
                R.id.wallpaper_pop_ItemImage, R.id.wallpaper_pop_ItemTitle
        }, mWallpaperLastIndex);
        listview.setAdapter(listItemAdapter);
        mPopupWindow = new PopupWindow(layout,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.menu_dropdown_panel_holo_light));
        // With a background drawable set, outside touch plus focus let a tap outside the popup or
        // the back key dismiss it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        mPopupWindow.showAsDropDown(mWallSortView);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Position 0 selects the newest sort, 1 the hottest
                if (!isInLoading) {
                    if (mWallpaperLastIndex != position) {
                        mWallpaperLastIndex = position;
                        // When the origin type is 202, position 0 maps to 202 and position 1 to
                        // 201. For any other origin they map to 204 and 203.
                        if (mOriginWallpaperType == 202) {
                            if (position == 0) {
                                mWallpaperType = 202;
                            } else {
                                mWallpaperType = 201;
                            }
                        } else {
                            if (position == 0) {
                                mWallpaperType = 204;
                            } else {
                                mWallpaperType = 203;
                            }
                        }
                        // clearFormerData must come first, because it resets mCurrentPage to 0 and
                        // loadDataForSpecificCategory builds its offset from that value.
                        clearFormerData();
                        switchFragmentContent(1);
                        loadDataForSpecificCategory();
                    }
                }
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Resets paging to 0 and empties both the list and the adapter, so the next category load
     * starts from offset 0 with an empty grid.
     */
    private void clearFormerData() {
        mCurrentPage = 0;
        if (mBackgrounds != null) {
            mBackgrounds.clear();
        }
        if (mBackgroundMoreAdapter != null) {
            mBackgroundMoreAdapter.clearList();
            mBackgroundMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Position 0 gives "new", position 1 gives "hot", and any other value gives null.
     */
    private String getCorrectBackgrounCategory(int id) {
        String categoryStr = null;
        switch (id) {
            case 0:
                categoryStr = "new";
                break;
            case 1:
                categoryStr = "hot";
                break;
        }
        return categoryStr;
    }

    /**
     * Created with the no-argument Handler constructor during activity construction, so it runs on
     * the main thread's looper and can touch the grid.
     */
    private Handler mRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_DATA) {
                // The old list is emptied first. If the message carries no data, the grid keeps
                // its adapter while mBackgrounds stays empty.
                mBackgrounds.clear();
                Background.BackgroundRequest listbean = (Background.BackgroundRequest) msg.obj;
                if (listbean != null) {
                    // mBackgrounds now points at the broadcast list itself, and the new adapter is
                    // built on that same list.
                    mBackgrounds = listbean.getWallpapers();
                    mBackgroundMoreAdapter = new WallPaperAdapter(
                            HottestBackgroundMoreActivity.this,
                            mBackgrounds, mWallpaperType,
                            mOriginWallpaperType, "");
                    mGridView.setAdapter(mBackgroundMoreAdapter);
                }
            }
        }

    };

    private BroadcastReceiver mReceiver;

    /**
     * Forwards the broadcast's serializable extra to mRefreshHandler as a MSG_REFRESH_DATA
     * message. The list swap therefore happens in a later handler turn instead of inside
     * onReceive.
     */
    public class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra must be a Background.BackgroundRequest or null, because the handler casts
            // it to that type.
            Serializable obj = intent.getSerializableExtra("extra_changed_data");
            Message msg = Message.obtain(mRefreshHandler);
            msg.what = MSG_REFRESH_DATA;
            msg.obj = obj;
            msg.sendToTarget();
        }
    }

}
