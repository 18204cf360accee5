/*
 * Shows the detail screen for one topic banner. onCreate reads the banner's id, name, description
 * and image location from the launching intent's extras, fills the header and action bar, and
 * either restores per-kind resource lists from saved state or calls loadData to fetch them with a
 * Volley GsonRequest. The response is sorted into theme, font, boot/shutdown, lock screen,
 * wallpaper and ring lists, and each non-empty list gets its own ViewStub section with a grid and
 * adapter. switchContent toggles between the loading, content and error views. A failed request
 * goes through mHandler, which shows the error view and makes the root tappable to retry.
 */
package com.lenovo.themecenter.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.BaseActivity;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.adapter.CommonThemeAdapter;
import com.lenovo.themecenter.ui.adapter.FontAdapter;
import com.lenovo.themecenter.ui.adapter.RingAdapter;
import com.lenovo.themecenter.ui.adapter.WallPaperAdapter;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.model.Banner;
import com.lenovo.themecenter.ui.model.CompoundTopicDetail;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.model.RingList;
import com.lenovo.themecenter.ui.model.TopicWallpaper;
import com.lenovo.themecenter.ui.volley.GsonRequest;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.ui.volley.RequestParams;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.util.ArrayList;

public class TopicDetailActivity extends BaseActivity {

    /**
     * Bundle keys for the per-kind lists. onSaveInstanceState writes a key only for a non-empty
     * list, and hasSavedLists and restoreState look the keys up again.
     */
    private static final String KEY_THEME_LIST = "key_theme_list";
    private static final String KEY_WALLPAPER_LIST = "key_wallpaper_list";
    private static final String KEY_RING_LIST = "key_ring_list";
    private static final String KEY_FONT_LIST = "key_font_list";
    private static final String KEY_BOOTSHUT_LIST = "key_bootshut_list";
    private static final String KEY_LOCKSCREEN_LIST = "key_lockscreen_list";
    
    /**
     * Shared by switchContent choices and mHandler message codes. Choice 1 shows the loading view
     * and hides the error view, 2 shows content, and the literal 3 used elsewhere shows the error
     * view.
     */
    private static final int SWITCHCONTENTERROR = 1;
    private static final int SWITCHCONTENT_SHOW_MORE = 2;

    /**
     * Sent as strings under the count and si request parameters in loadData.
     */
    private static final String PARAM_REQUEST_CNT = "40";
    private static final String PARAM_START_INDEX = "1";

    /**
     * The first four are intent extra keys read in onCreate. BANNERID_STRING is also a request
     * parameter name, and the last three are used only as request parameter names.
     */
    private static final String BANNERNAME_STRING = "bannerName";
    private static final String BANNERDESCRIPTION_STRING = "bannerDescription";
    private static final String BANNERLOCATION_STRING = "bannerLocation";
    private static final String BANNERID_STRING = "bannerId";
    private static final String SESSIONID_STRING = "sessionId";
    private static final String COUNT_STRING = "count";
    private static final String SI_STRING = "si";

    /**
     * Compared with the "turn_in" extra. When they match, back and exit only finish this screen
     * and do not also start RowHomeActivity.
     */
    public static final int TURN_IN_FROM_OUTSIDE = 1;

    /**
     * Per-kind data. parseThemeList fills the four Resource lists and creates each one only when
     * its first item arrives. The wallpaper list is converted from the response, and the ring list
     * is taken from it as is.
     */
    private ArrayList<Resource> mThemeList;
    private ArrayList<Background> mWallpaperList;
    private ArrayList<RingList.RingItem> mRingList;
    private ArrayList<Resource> mFontList;
    private ArrayList<Resource> mBootshutList;
    private ArrayList<Resource> mLockscreenList;

    /**
     * Adapters are rebuilt on every init call and replace the previous one on the same grid.
     */
    private CommonThemeAdapter mThemeAdapter;
    private CommonThemeAdapter mBootshutAdapter;
    private CommonThemeAdapter mLockscreenAdapter;
    private WallPaperAdapter mWallpaperAdapter;
    private RingAdapter mRingAdapter;
    private FontAdapter mFontAdapter;

    /**
     * Built from the intent extras in onCreate; loadData reads its id for the bannerId parameter.
     */
    private Banner banner;

    private TextView mDividedLine;
    private TextView mMoreBtn;
    private View headerView;
    private RoundedImageView imageView;
    private TextView titleTextView;
    private TextView contentTextView;
    /**
     * Root content view. It is clickable only while the error view shows, and a tap then retries
     * loadData.
     */
    private ViewGroup mView;
    private GridView mThemeGridView;
    private GridView mRingGridView;
    private GridView mFontGridView;
    private GridView mBootshutGridView;
    private GridView mLockscreenGridView;
    private GridView mWallpaperGridView;
    private LinearLayout mFailed;
    private RelativeLayout mLoading;
    private Button mNetworkBtn;
    /**
     * Section containers stay null until their ViewStub is inflated. The null checks in the init
     * methods keep a stub from being inflated twice, since a ViewStub removes itself from the
     * layout after its first inflate.
     */
    private ViewGroup mWallpaperTopic;
    private ViewGroup mRingTopic;
    private ViewGroup mFontTopic;
    private ViewGroup mThemeTopic;
    private ViewGroup mBootshutTopic;
    private ViewGroup mLockscreenTopic;
    /**
     * Full-screen transparent overlay made by createAnimLayout and exposed through
     * getAnimatedView; its children are cleared in onPause and onStop.
     */
    private ViewGroup animatedView;
    /**
     * Reset to false in onResume and otherwise changed only through setIsAnimated.
     */
    private boolean isAnimated = false;
    /**
     * Placeholder image passed to the header image loader; recycled in freeRes.
     */
    private Bitmap defaultBitmap;
    /**
     * Copy of the "turn_in" extra. It defaults to 0, so a launch without the extra counts as
     * coming from inside the app.
     */
    private int mTurnInStatus = 0;
    /**
     * Tablet layouts have no header container or banner image, which leaves headerView and
     * imageView null.
     */
    private boolean mIsTabletProject = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        // Read once here; decides which header views are looked up and whether the banner image is
        // loaded.
        mIsTabletProject = AdapterUtils.isTabletProject();

        // Create the overlay layout used for animations
        animatedView = createAnimLayout();

        // Get Layout
        mView = (ViewGroup) findViewById(R.id.topic_detail_view);
        // switchContent toggles these two views to show loading or failure.
        mLoading = (RelativeLayout) mView.findViewById(R.id.net_loading_content);
        mFailed = (LinearLayout) mView.findViewById(R.id.net_error_content);
        mNetworkBtn = (Button) mView.findViewById(R.id.error_button);

        // The error button opens the system Wi-Fi settings screen in a new task rather than
        // retrying directly.
        mNetworkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent("android.settings.WIFI_SETTINGS");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TopicDetailActivity.this.startActivity(i);
            }
        });

        // The root starts non-clickable, and only the handler's error case enables it, so taps
        // while loading or showing content do not send requests.
        mView.setClickable(false);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retry shows the loading view, sends a new request, and then disables taps again
                // so repeated taps cannot queue more requests while one is pending.
                switchContent(SWITCHCONTENTERROR);
                loadData();
                if (mView != null) {
                    mView.setClickable(false);
                }
            }
        });

        // Phone layout: title, description and banner image sit inside the header container. The
        // tablet branch finds title and description directly and leaves headerView and imageView
        // null, which later null checks allow for.
        if (!mIsTabletProject) {
            headerView = findViewById(R.id.topic_detail_header);
            imageView = (RoundedImageView) headerView
                    .findViewById(R.id.topic_detail_header_image);

            titleTextView = (TextView) headerView
                    .findViewById(R.id.topic_detail_header_title);

            contentTextView = (TextView) headerView
                    .findViewById(R.id.topic_description);
        } else {
            titleTextView = (TextView) findViewById(R.id.topic_detail_header_title);

            contentTextView = (TextView) findViewById(R.id.topic_description);
        }

        // Both drawables are decoded so the icon can be merged onto the background with the sizes
        // passed. If the merge throws, the plain background becomes the placeholder.
        Bitmap tmpBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.nine_patch_icn);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.nine_patch_bg);
        
        try {
            defaultBitmap = DpToPxUtills.mergeBitmap(bitmap, tmpBitmap, 342, 155);
        } catch (Exception e) {
            defaultBitmap = bitmap;
        }

        // The banner name also becomes the action bar title, so initActionBar runs only after the
        // banner is built.
        Intent intent = this.getIntent();
        if (intent != null) {
            banner = new Banner();
            banner.setBannerId(intent.getExtras().getInt(BANNERID_STRING));
            banner.setBannerName(intent.getExtras().getString(BANNERNAME_STRING));
            banner.setDescription(intent.getExtras().getString(BANNERDESCRIPTION_STRING));
            banner.setLocation(intent.getExtras().getString(
                    BANNERLOCATION_STRING));

            initActionBar(banner.getBannerName());

            titleTextView.setText(banner.getBannerName());
            contentTextView.setText(banner.getDescription());

            // Only phones load the banner image, from REDIRECT_SERVER_LINK plus the banner
            // location, with defaultBitmap passed for both fallback slots of the listener.
            if (!mIsTabletProject) {
                RequestManager.loadImage(ConstValue.REDIRECT_SERVER_LINK
                        + banner.getLocation(), RequestManager
                        .getImageListenerForRoundedImageWithDefaultBitmap(imageView, defaultBitmap, defaultBitmap));
            } else {
                // On tablets an empty or null description hides its view instead of leaving a
                // blank line.
                if (TextUtils.isEmpty(banner.getDescription())) {
                    contentTextView.setVisibility(View.GONE);
                }
            }

            // A missing extra yields 0, which differs from TURN_IN_FROM_OUTSIDE, so back and exit
            // then also open RowHomeActivity.
            int status = intent.getIntExtra("turn_in", 0);
            mTurnInStatus = status;
        }

        // After recreation the saved lists, if any, are reused and no request is sent. Only non-empty
        // lists were saved, so other sections stay uninflated.
        if (savedInstanceState != null && hasSavedLists(savedInstanceState)) {
            restoreState(savedInstanceState);
            switchContent(SWITCHCONTENT_SHOW_MORE);
        } else {
            // Runs on a fresh start or when no list was saved, for example after a failed or empty
            // load. The request is queued first, and the loading view shows until the response
            // callback switches to content.
            loadData();
            
            switchContent(SWITCHCONTENTERROR);
        }
    }

    /**
     * True if any one key is present. Because only non-empty lists are saved, true means at least
     * one section had items; for example, a saved ring list alone restores just the ring section.
     */
    private boolean hasSavedLists(Bundle state) {
        return state.containsKey(KEY_THEME_LIST) || state.containsKey(KEY_WALLPAPER_LIST)
                || state.containsKey(KEY_RING_LIST) || state.containsKey(KEY_FONT_LIST)
                || state.containsKey(KEY_BOOTSHUT_LIST) || state.containsKey(KEY_LOCKSCREEN_LIST);
    }

    /**
     * Each present key is cast back to its list type. A section is rebuilt only for a non-null,
     * non-empty list, and absent keys leave the field null.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(KEY_THEME_LIST)) {
            mThemeList = (ArrayList<Resource>) savedInstanceState.getSerializable(KEY_THEME_LIST);
            if (mThemeList != null && mThemeList.size() > 0) {
                initThemeSuite();
            }
        }

        if (savedInstanceState.containsKey(KEY_WALLPAPER_LIST)) {
            mWallpaperList = (ArrayList<Background>) savedInstanceState.getSerializable(KEY_WALLPAPER_LIST);
            if (mWallpaperList != null && mWallpaperList.size() > 0) {
                initWallpaper();
            }
        }

        if (savedInstanceState.containsKey(KEY_RING_LIST)) {
            mRingList = (ArrayList<RingList.RingItem>) savedInstanceState.getSerializable(KEY_RING_LIST);
            if (mRingList != null && mRingList.size() > 0) {
                initRing();
            }
        }

        if (savedInstanceState.containsKey(KEY_FONT_LIST)) {
            mFontList = (ArrayList<Resource>) savedInstanceState.getSerializable(KEY_FONT_LIST);
            if (mFontList != null && mFontList.size() > 0) {
                initFont();
            }
        }

        if (savedInstanceState.containsKey(KEY_BOOTSHUT_LIST)) {
            mBootshutList = (ArrayList<Resource>) savedInstanceState.getSerializable(KEY_BOOTSHUT_LIST);
            if (mBootshutList != null && mBootshutList.size() > 0) {
                initBootshut();
            }
        }

        if (savedInstanceState.containsKey(KEY_LOCKSCREEN_LIST)) {
            mLockscreenList = (ArrayList<Resource>) savedInstanceState.getSerializable(KEY_LOCKSCREEN_LIST);
            if (mLockscreenList != null && mLockscreenList.size() > 0) {
                initLockscreen();
            }
        }
    }

    /**
     * The first call inflates the stub and caches the grid. Later calls only attach a new adapter
     * built from the current mThemeList.
     */
    private void initThemeSuite() {
        if (mThemeTopic == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_topic_theme_suite);
            mThemeTopic = (ViewGroup) stub.inflate();
            mThemeGridView = (GridView) mThemeTopic.findViewById(R.id.theme_list);
        }

        mThemeAdapter = new CommonThemeAdapter(this, mThemeList, "themesuite");

        mThemeGridView.setAdapter(mThemeAdapter);
    }

    /**
     * Skipped entirely when the bootshut module is disabled. The list still exists and is still
     * saved, but no section is inflated.
     */
    private void initBootshut() {
        if (Utils.isModuleEnable(this, "bootshut")) {
            if (mBootshutTopic == null) {
                ViewStub stub = (ViewStub) findViewById(R.id.stub_topic_bootshut);
                mBootshutTopic = (ViewGroup) stub.inflate();
                mBootshutGridView = (GridView) mBootshutTopic.findViewById(R.id.bootshut_list);
            }

            mBootshutAdapter = new CommonThemeAdapter(this, mBootshutList, "bootshut");

            mBootshutGridView.setAdapter(mBootshutAdapter);
        }
    }

    /**
     * Same module gate as initBootshut, for the "lockscreen" module.
     */
    private void initLockscreen() {
        if (Utils.isModuleEnable(this, "lockscreen")) {
            if (mLockscreenTopic == null) {
                ViewStub stub = (ViewStub) findViewById(R.id.stub_topic_lockscreen);
                mLockscreenTopic = (ViewGroup) stub.inflate();
                mLockscreenGridView = (GridView) mLockscreenTopic.findViewById(R.id.lockscreen_list);
            }

            mLockscreenAdapter = new CommonThemeAdapter(this, mLockscreenList, "lockscreen");

            mLockscreenGridView.setAdapter(mLockscreenAdapter);
        }
    }

    /**
     * Same module gate, for "font", using a FontAdapter instead of CommonThemeAdapter.
     */
    private void initFont() {
        if (Utils.isModuleEnable(this, "font")) {
            if (mFontTopic == null) {
                ViewStub stub = (ViewStub) findViewById(R.id.stub_topic_font);
                mFontTopic = (ViewGroup) stub.inflate();
                mFontGridView = (GridView) mFontTopic.findViewById(R.id.font_list);
            }

            mFontAdapter = new FontAdapter(this, mFontList);

            mFontGridView.setAdapter(mFontAdapter);
        }
    }

    /**
     * No module check; the wallpaper section is inflated whenever the list is non-empty.
     */
    private void initWallpaper() {
        if (mWallpaperTopic == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_topic_wallpaper);
            mWallpaperTopic = (ViewGroup) stub.inflate();
            mWallpaperGridView = (GridView) mWallpaperTopic.findViewById(R.id.wallpaper_list);
        }

        // The adapter is built with 202 and 202, an empty string, and setBloadMore(false) before
        // it is attached to the grid.
        mWallpaperAdapter = new WallPaperAdapter(this, mWallpaperList, 202,
                202, "");
        mWallpaperAdapter.setBloadMore(false);
        mWallpaperGridView.setAdapter(mWallpaperAdapter);
    }

    /**
     * No module check; the ring adapter wraps mRingList directly.
     */
    private void initRing() {
        if (mRingTopic == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_topic_ring);
            mRingTopic = (ViewGroup) stub.inflate();
            mRingGridView = (GridView) mRingTopic.findViewById(R.id.ring_list);
        }

        mRingAdapter = new RingAdapter(this, mRingList);
        mRingGridView.setAdapter(mRingAdapter);
    }
    
    /**
     * Phones get a custom action bar with the banner title, an exit icon, and a divider and "more"
     * button from the activity layout. Tablets use an exit icon from the activity layout that only
     * finishes.
     */
    private void initActionBar(String title) {
        if (!AdapterUtils.isTabletProject()) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.list_main_actionbar);

            View view = actionBar.getCustomView();
            // The custom bar's showcustom icon is hidden on this screen.
            ImageView  mImageView = (ImageView) view.findViewById(R.id.showcustom);
            mImageView.setVisibility(View.GONE);

            TextView titleTv = (TextView) view.findViewById(R.id.normal_title);
            titleTv.setText(title);

            ImageView exitIv = (ImageView) view.findViewById(R.id.exit_view);
            exitIv.setClickable(true);
            exitIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The screen finishes first, then starts RowHomeActivity unless it was entered
                    // from outside; this matches onBackPressed.
                    finish();

                    if (mTurnInStatus != TURN_IN_FROM_OUTSIDE) {
                        Intent pressBackIntent = new Intent();
                        pressBackIntent.setClass(TopicDetailActivity.this, RowHomeActivity.class);
                        startActivity(pressBackIntent);
                    }
                }
            });
            exitIv.setVisibility(View.VISIBLE);
            
            // The divider and "more" button are found in the activity layout, not in the action
            // bar view.
            mDividedLine = (TextView) findViewById(R.id.more_hottest_divide_line);
            mDividedLine.setVisibility(View.VISIBLE);

            mMoreBtn = (TextView) findViewById(R.id.more_hottest_local);
            mMoreBtn.setVisibility(View.VISIBLE);
            mMoreBtn.setText(this.getResources().getString(R.string.wallpreview_more));
            mMoreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(TopicDetailActivity.this, NewHomeLaunchedActivity.class);
                    // Opens NewHomeLaunchedActivity with FragmentChoice set to 1; this screen
                    // stays on the back stack.
                    intent.putExtra("FragmentChoice", 1);
                    startActivity(intent);
                }
            });
        } else {
            // The tablet exit icon just finishes, with no turn_in check.
            ImageView exitIv = (ImageView) findViewById(R.id.exit_view);
            exitIv.setClickable(true);
            exitIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
            exitIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-empty lists are stored. An empty response therefore leaves no keys, and a
        // recreated activity loads again instead of restoring empty sections.
        super.onSaveInstanceState(outState);

        if (mThemeList != null && mThemeList.size() > 0) {
            outState.putSerializable(KEY_THEME_LIST, mThemeList);
        }

        if (mWallpaperList != null && mWallpaperList.size() > 0) {
            outState.putSerializable(KEY_WALLPAPER_LIST, mWallpaperList);
        }

        if (mRingList != null && mRingList.size() > 0) {
            outState.putSerializable(KEY_RING_LIST, mRingList);
        }

        if (mFontList != null && mFontList.size() > 0) {
            outState.putSerializable(KEY_FONT_LIST, mFontList);
        }

        if (mBootshutList != null && mBootshutList.size() > 0) {
            outState.putSerializable(KEY_BOOTSHUT_LIST, mBootshutList);
        }

        if (mLockscreenList != null && mLockscreenList.size() > 0) {
            outState.putSerializable(KEY_LOCKSCREEN_LIST, mLockscreenList);
        }
    }

    // Sorts resources by type: 2 lockscreen, 8 bootshut, 9 font, anything else theme
    private void parseThemeList(ArrayList<Resource> list) {
        // A null or empty input returns early and leaves every list as it was.
        if (list == null || list.size() == 0) {
            return;
        }

        // Items are appended to any existing lists. For example, type ids 2, 5, 9 and 9 give one
        // lock screen item, one theme item and two fonts, and the boot/shutdown list stays null so
        // its section is never inflated.
        for (Resource item : list) {
            switch (item.getResTypeId()) {
				case 2: {
					if (mLockscreenList == null) {
						mLockscreenList = new ArrayList<Resource>();
					}
					mLockscreenList.add(item);
				}
					break;

				case 8: {
					if (mBootshutList == null) {
						mBootshutList = new ArrayList<Resource>();
					}
					mBootshutList.add(item);
				}
					break;

				case 9: {
					if (mFontList == null) {
						mFontList = new ArrayList<Resource>();
					}
					mFontList.add(item);
				}
					break;
					
				default: {
					if (mThemeList == null) {
						mThemeList = new ArrayList<Resource>();
					}
					mThemeList.add(item);
				}
					break;
            }
        }
    }

    /**
     * Builds the request parameters and queues a GsonRequest to REQUEST_RESOURCE that parses into
     * CompoundTopicDetail. On success it fills and shows the sections; on failure it signals
     * mHandler.
     */
    public void loadData() {
        RequestParams params = new RequestParams();

        // The banner id comes from the intent; sessionId comes from OnlineUtils, and count and si
        // are the fixed paging strings.
        params.put(BANNERID_STRING, Integer.toString(banner.getBannerId()));
        params.put(SESSIONID_STRING, OnlineUtils.getSessionId(TopicDetailActivity.this));
        params.put(COUNT_STRING, PARAM_REQUEST_CNT);
        params.put(SI_STRING, PARAM_START_INDEX);
        // tempId is the template JSON string for 1, and st comes from the AppData singleton.
        params.put("tempId", OnlineUtils.getTemplateJsonString(Integer.valueOf("1")));
        params.put("st", AppData.getInstance()
                .getSt());

        executeRequest(new GsonRequest<CompoundTopicDetail>(
                ConstValue.REQUEST_RESOURCE, CompoundTopicDetail.class,
                null, new Response.Listener<CompoundTopicDetail>() {
                    @Override
                    public void onResponse(CompoundTopicDetail requestData) {

                        // The four Resource kinds all come from resList, while wallpapers and
                        // rings arrive in separate response fields.
                        parseThemeList(requestData.resList);
                        
                        // Each section is built only when its list has items, so empty kinds keep
                        // their stubs uninflated.
                        if (mThemeList != null && mThemeList.size() > 0) {
                            initThemeSuite();
                        }

                        if (mFontList != null && mFontList.size() > 0) {
                            initFont();
                        }

                        if (mBootshutList != null && mBootshutList.size() > 0) {
                            initBootshut();
                        }

                        if (mLockscreenList != null && mLockscreenList.size() > 0) {
                            initLockscreen();
                        }

                        // Unlike the parsed lists, the wallpaper list is replaced on each
                        // response, and each TopicWallpaper is converted to a Background for
                        // WallPaperAdapter.
                        if (requestData.wallpaperList != null && requestData.wallpaperList.size() > 0) {
                            mWallpaperList = new ArrayList<Background>();
                            for (TopicWallpaper item : requestData.wallpaperList) {
                                mWallpaperList.add(item.transferToBackground());
                            }

                            initWallpaper();
                        }

                        // The ring list is taken straight from the response and may be null, which
                        // the size check allows for.
                        mRingList = requestData.ringList;
                        if (mRingList != null && mRingList.size() > 0) {
                            initRing();
                        }

                        // Content is shown even when every list is empty, leaving only the header
                        // visible.
                        switchContent(SWITCHCONTENT_SHOW_MORE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The error goes through mHandler, whose error case shows the error view
                        // and makes the root tappable for a retry.
                        mHandler.sendEmptyMessage(SWITCHCONTENTERROR);
                    }
                }, params));
    }

    /**
     * Every request from this screen is queued through RequestManager together with the AppData
     * instance.
     */
    protected void executeRequest(Request<?> request) {
        RequestManager.addRequest(request, AppData.getInstance());
    }

    /**
     * A full-size transparent FrameLayout is added as the last child of the window's decor view,
     * so it draws above the content. Other code reaches it through getAnimatedView.
     */
    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(R.id.anim_mask_layout);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    public ViewGroup getAnimatedView() {
        return animatedView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so no options menu entries appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            super.onBackPressed();
            break;
        default:
            returnValue = super.onOptionsItemSelected(item);
            break;
        }
        return returnValue;
    }

    @Override
    protected void onPause() {
        // Clears overlay children so animated views do not linger after leaving the screen; onStop
        // repeats this.
        if (null != animatedView) {
            animatedView.removeAllViews();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (null != animatedView) {
            animatedView.removeAllViews();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // View references are dropped and the placeholder bitmap is recycled before the superclass
        // tears down.
        freeRes();

        super.onDestroy();
    }

    /**
     * Nulls view fields and recycles defaultBitmap. Afterwards the null checks in switchContent
     * and mHandler make late calls skip the cleared views.
     */
    private void freeRes() {
        if (imageView != null) {
            imageView = null;
        }

        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
        }

        if (mThemeGridView != null) {
            mThemeGridView = null;
        }

        if (mFailed != null) {
            mFailed = null;
        }

        if (mLoading != null) {
            mLoading = null;
        }

        if (headerView != null) {
            headerView = null;
        }

        if (mView != null) {
            mView = null;
        }

        if (titleTextView != null) {
            titleTextView = null;
        }

        if (contentTextView != null) {
            contentTextView = null;
        }

        if (mNetworkBtn != null) {
            mNetworkBtn = null;
        }
    }

    /**
     * Error messages show the error view and enable tapping the root. SWITCHCONTENT_SHOW_MORE
     * messages show content, disable the theme grid, and clear the header image drawable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SWITCHCONTENTERROR:
                // show the error view and allow tapping to retry
                switchContent(3);
                if (mView != null) {
                    mView.setClickable(true);
                }
                break;
            case SWITCHCONTENT_SHOW_MORE:
                switchContent(SWITCHCONTENT_SHOW_MORE);
                if (mThemeGridView != null) {
                    mThemeGridView.setClickable(false);
                    mThemeGridView.setEnabled(false);
                }

                if (imageView != null) {
                    imageView.setImageDrawable(null);
                }
                break;
            }
        }
    };

    @Override
    protected void onResume() {
        // The flag is reset before the superclass resume.
        setIsAnimated(false);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // RowHomeActivity is started before the superclass finishes this screen, unless the screen
        // was entered from outside.
        if (mTurnInStatus != TURN_IN_FROM_OUTSIDE) {
            Intent pressBackIntent = new Intent();
            pressBackIntent.setClass(this, RowHomeActivity.class);
            startActivity(pressBackIntent);
        }

        super.onBackPressed();
    }

    /**
     * Public accessors for isAnimated, which this class sets only in onResume.
     */
    public void setIsAnimated(boolean flag) {
        isAnimated = flag;
    }

    public boolean getIsAnimated() {
        return isAnimated;
    }

    /**
     * Three view states. Choice 1 shows loading, hides the error view and disables taps. Choice 2
     * also reveals the header and hides both loading and error views. Choice 3 shows the error
     * view and hides loading and the header. Any other value changes nothing.
     */
    private void switchContent(int choice) {
        switch (choice) {
            case SWITCHCONTENTERROR:
                if (mView != null) {
                    mView.setClickable(false);
                }

                if (mFailed != null) {
                    mFailed.setVisibility(View.GONE);
                }

                if (mLoading != null) {
                    mLoading.setVisibility(View.VISIBLE);
                }
                break;

            case SWITCHCONTENT_SHOW_MORE:

                // The header is made visible again here because choice 3 hides it, so content
                // shown after a failed attempt is complete.
                if (headerView != null && headerView.getVisibility() != View.VISIBLE) {
                    headerView.setVisibility(View.VISIBLE);
                }

                if (mView != null) {
                    mView.setClickable(false);
                }

                if (mFailed != null) {
                    mFailed.setVisibility(View.GONE);
                }

                if (mLoading != null) {
                    mLoading.setVisibility(View.GONE);
                }
                break;
            // Choice 3 leaves root clickability alone; the handler's error case enables it right
            // after this call.
            case 3:
                if (mFailed != null) {
                    mFailed.setVisibility(View.VISIBLE);
                }

                if (mLoading != null) {
                    mLoading.setVisibility(View.GONE);
                }

                if (headerView != null) {
                    headerView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
