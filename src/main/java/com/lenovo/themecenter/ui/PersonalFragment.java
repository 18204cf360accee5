/*
 * Builds the personal page: a top panel that switches between logged-out and logged-in content, a
 * horizontal strip of recently applied theme suites, rows for account management, about and
 * collections, and, on tablets only, a grid of theme categories. onCreateView wires the views in a
 * fixed order, and onResume refreshes the usage history and the login state every time the page
 * comes back. Provider reads and account calls run on plain threads or AsyncTasks and hand results
 * back through two Handlers or onPostExecute. The tablet grid's summaries are re-queried whenever
 * the theme config provider changes, through a ContentObserver that onResume registers and onPause
 * removes.
 */
package com.lenovo.themecenter.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.frameworks.provider.ProviderUtils;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.list.PersonalCollectionActivity;
import com.lenovo.themecenter.ui.list.ThemeListContainer;
import com.lenovo.themecenter.ui.preview.ThemePreviewBaseActivity;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.RoundedImageView;
import com.lenovo.themecenter.widget.TwoWayView;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends Fragment {
    /**
     * Extra key under which createIntent passes the numeric list category, 1 to 14, to
     * ThemeListContainer.
     */
    public static final String CATEGORY_KEY = "category_key";
    private static final String TAG = "PersonalFragment";

    private Button mLoginButton;
    private LinearLayout gridView_layout;
    private View mEntireView;
    private TextView mLenovoWelcomeTextView;
    private TextView mRegistTextView;
    private TextView mLenovoAccountTextView;
    private TextView mMoreServiceTextView;
    private TextView mLenovoAccountTexts;
    /**
     * Package names of recently applied theme suites, newest first as queried. After MyAsncTask
     * finishes, index i here matches thumbnail i in the usage adapter, and the strip's click
     * handler relies on that.
     */
    private ArrayList<String> mUsageHitoryPackageNameList;
    /**
     * Created only in categoryinitView, so it exists only on tablets, which are also the only
     * place onResume registers it.
     */
    private MyContentObserver mObserver;
    /**
     * Gates the release branch of the grid's touch handler. The constructor and each tablet
     * onResume set it; the first tap that launches a category clears it, so one category screen
     * opens per resume.
     */
    private boolean mBPressOne;
    /**
     * True while mObserver is registered; stops onResume from registering it twice and onPause
     * from unregistering it when it was never registered.
     */
    private boolean mHsRegistered;
    /**
     * Cleared in onPause and set in tablet onResume, so the grid is refreshed once on each return
     * to the foreground rather than on every resume call.
     */
    private boolean mResumed;
    private boolean mIsTabletProject;

    /**
     * Category ids shared by the grid arrays, getCategoryById and createIntent; each switch must
     * list an id for it to get a category string or a list screen.
     */
    private static final int WALLPAPER = 11;
    private static final int LAUNCHER = 13;
    private static final int FONT = 17;
    private static final int ICONS = 12;
    private static final int SYSTEM = -1;
    private static final int RING = 22;


    /**
     * ids, images and titles are parallel arrays: index i of each describes one grid cell, so they
     * must keep the same length and order. The adapter drops cells whose module is disabled.
     */
    private static final int[] ids = new int[] { SYSTEM,
            WALLPAPER, FONT, RING };
    private static final int[] images = new int[] {
            R.drawable.pad_category_theme, R.drawable.pad_category_wallpaper,
            R.drawable.pad_category_font, R.drawable.pad_category_ring };
    private static final int[] titles = new int[] { R.string.theme_suit,
            R.string.custom_theme_wallpaper, R.string.custom_theme_font,
            R.string.custom_theme_ring };
    String categoryString = "launcher";
    private GridView gridView_system;
    @SuppressWarnings("rawtypes")
    private CustomViewAdapter mAdapter_system;
    private String mSys_ring_name;
    private boolean DBG = true;

    private ArrayList<Drawable> thumbImageList;
    private Bitmap defaultBitmap;

    private RelativeLayout mPersonalTopview;
    private RelativeLayout mNotLoginContent;
    private RelativeLayout mLoginContent;
    private RelativeLayout mAccountManagement;
    private FrameLayout mThemeUsageFrameContent;
    private RelativeLayout mAbout;
    private RelativeLayout mCollection;

    /**
     * Starts as STAGE_NOT_LOGIN. It is written from background threads in isUserLogin and login2
     * and read by the login and register click listeners and by initTopViews.
     */
    private int mLoginState = STAGE_NOT_LOGIN;
    private TwoWayView mUsageListView;
    /**
     * Latest usage-history task; loadUsageHistoryData reads this task's own context, and onDestroy
     * cancels it while it is still running.
     */
    MyAsncTask task;
    private TextView mPersonalUsageInfo;
    private String accountName;
    private Context mContext;
    private AnimationSet animationSet;
    final private static int STAGE_NOT_LOGIN = 0;
    final private static int STAGE_LOGIN = 1;
    /**
     * Codes handled by myHandler; only MSG_LOGIN_AUTO_ONEKEY and MSG_SET_ACCOUNT have a case
     * there.
     */
    final private static int MSG_LOGIN = 1;
    final private static int MSG_LOGIN_AUTO_ONEKEY = 2;
    final private static int MSG_GET_BANLANCE_RESULT = 3;
    final private static int MSG_SET_ACCOUNT = 4;

    Animation anim;

    public static final String BOOT_REGISTED_KEY = "LenovoID_Boot_Registered";
    public static final String BOOT_REGISTED_TIMES = "com.lenovo.lsf.LenovoID_boot_registered_times";
    public static final String NEXT_BOOT_REGISTED_TIME = "com.lenovo.lsf.LenovoID_next_boot_registered_time";

    private final static int MSG_SAVE_SCHEME = 1;
    private final static int MSG_SET_DEFAULT = 2;
    private final static int MSG_SHOW_EXISTTOAST = 3;
    private final static int MSG_SHOW_PROGRESS = 0;
    /**
     * Equals the what value of a freshly built Message, so the header thread's message, which
     * never sets what, lands in the MSG_UPDATE case.
     */
    private final static int MSG_UPDATE = 0;

    /**
     * Upper bound on the distinct package names that cutNameListIfNeeded keeps for the usage
     * strip.
     */
    private final int USAGE_HISTORY_CARED = 20;

    private static final int SYSTEMANIM = 21;
    private static final int CALLSCREEN = 15;
    private static final int WIDGETS = 14;
    private static final int LOCKSCREEN = 10;
    private static final int LOCKSCREEN_WALLPAPER = 20;
    private static final int SYSTEMUI = 18;
    private static final int BOOTSHUT = 16;
    private static final int IDEAFRIEND = 19;


    /**
     * Carries the text for the usage line from the worker thread in upDateThemeUsageInfo to
     * mHeaderUpdateHandler; wholeDays is passed as null there.
     */
    private class HeaderInfo{
        public String wholeDays;
        public String currentDays;
        public String themeLabel;
        public HeaderInfo(String wholeDays,String currentDays,String themeLabel){
            this.wholeDays = wholeDays;
            this.currentDays = currentDays;
            this.themeLabel = themeLabel;
        }
        
    }
    /**
     * Sets mIsTabletProject when AdapterUtils reports a tablet build; it never clears the flag, so
     * the constructor's false holds on other devices.
     */
    public void setMsmSelect() {
        if(AdapterUtils.isTabletProject()){
            mIsTabletProject = true;
            if(DBG){
                Log.i(TAG,"isMtkProject = :" + AdapterUtils.isMtkProject());
            }
        }
    }
    
    /**
     * Must run after mContext is set, because the adapter constructor loads animations and
     * CustomTheme.isEnable checks modules with mContext. The observer is created here but
     * registered only in onResume.
     */
    private void categoryinitView(){
            gridView_layout = (LinearLayout) mEntireView.findViewById(R.id.personalpage_gridview);
            gridView_layout.setVisibility(View.VISIBLE);
            gridView_system = (GridView) mEntireView.findViewById(R.id.list_category2_pad);
            if(null != gridView_system){
               mAdapter_system = new CustomViewAdapter(getActivity(), titles, images, ids);
               gridView_system.setAdapter(mAdapter_system);
            }
            mObserver = new MyContentObserver();
    }

    /**
     * Maps an id to the category string used by module checks and theme config lookups, for
     * example 22 gives ring and 17 gives font. An id with no case returns an empty string.
     */
    private String getCategoryById(int id) {
        String category = "";
        switch (id) {
        case SYSTEMUI:
            category = "systemui";
            break;
        case RING:
            category = "ring";
            break;
        case BOOTSHUT:
            category = "bootshut";
            break;

        case CALLSCREEN:
            category = "callscreen";
            break;
        case SYSTEM:
            category = "themesuite";
            break;
        case LOCKSCREEN:
            category = "lockscreen";
            break;
        case WALLPAPER:
            category = "wallpaper";
            break;
        case ICONS:
            category = "icon";
            break;
        case LAUNCHER:
            category = "launcher";
            break;
        case WIDGETS:
            category = "systemwidget";
            break;
        case FONT:
            category = "font";
            break;
        case IDEAFRIEND:
            category = "ideafriend";
            break;
        case LOCKSCREEN_WALLPAPER:
            category = "lockscreen_wallpaper";
            break;
        case SYSTEMANIM:
            category = "systemanim";
            break;


        default:
            break;
        }
        return category;
    }

    @SuppressWarnings("rawtypes")
    class CustomViewAdapter extends BaseAdapter {
        private List<CustomTheme> customs;
        private LayoutInflater inflater;
        /**
         * True while no press animation is pending, so repeated ACTION_DOWN events do not restart
         * the press animation.
         */
        private boolean mBDown;

        /**
         * Builds the cells by walking ids and keeping only enabled modules, so customs can be
         * shorter than the arrays: with the font module disabled, four ids yield three cells. The
         * press and release animations are stored in the fragment fields anim and animationSet and
         * are shared by every cell.
         */
        public CustomViewAdapter(Context context, int[] titles, int[] images,
                int[] ids) {
            mBDown = true;
            customs = new ArrayList<CustomTheme>();
            inflater = LayoutInflater.from(context);
            for (int i = 0; i < ids.length; i++) {
                CustomTheme customTheme = new CustomTheme(titles[i], images[i],
                        ids[i]);
                if (customTheme.isEnable()) {
                    Log.d(TAG, "titles = " + getResources().getString(titles[i]));
                    customs.add(customTheme);
                }
            }
            anim = AnimationUtils.loadAnimation(mContext,
                    R.anim.category_press);// 按住动画
            animationSet = new AnimationSet(true);
            animationSet.addAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.category_up)); // 弹起时动画
        }

        @Override
        public int getCount() {
            int size = 0;
            if (null != customs) {
                Log.i(TAG, "customs.size( =" + customs.size());
                size = customs.size();
            }
            return size;
        }

        @Override
        public CustomTheme getItem(int position) {
            return customs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id returned is the category id such as 11 or 17, not the position, so the grid
            // can tell cells apart by category.
            return customs != null ? customs.get(position).getId() : 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the ViewHolder type from CategoryFragment. A recycled view keeps its holder
            // from the tag, and only the bound data and the touch listener are replaced.
            CategoryFragment.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.category_gridview_item2_pad, parent, false);
                viewHolder = new CategoryFragment.ViewHolder();

                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.title);
                viewHolder.summary = (TextView) convertView
                        .findViewById(R.id.summary);
                viewHolder.image = (ImageView) convertView
                        .findViewById(R.id.image2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CategoryFragment.ViewHolder) convertView.getTag();
            }
            viewHolder.id = customs.get(position).getId();
            CustomTheme item = customs.get(position);
            viewHolder.title.setText(item.getTitleRes());
            // Starts a separate AsyncTask on each bind, so scrolling or notifyDataSetChanged
            // re-queries every visible summary.
            item.updateSummary(viewHolder.summary);
            viewHolder.image.setImageResource(customs.get(position)
                    .getImageId());
            final CategoryFragment.ViewHolder holder = viewHolder;
            // A new listener is set on each bind, replacing the one from the view's previous
            // position, and it captures the holder so the id it reads belongs to the current cell.
            convertView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The press animation plays once per press: mBDown is cleared here and set
                    // again only in the release branch below.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && mBDown) {
                        holder.image.startAnimation(anim);
                        mBDown = false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            && mBPressOne) {
                        mBDown = true;
                        mBPressOne = false;
                        holder.image.startAnimation(animationSet);
                        // createIntent is called once to check that the id maps to a screen and
                        // again on the worker thread to build the intent that is started; an id
                        // with no case yields null and nothing launches.
                        if (getActivity() != null
                                && createIntent(
                                        holder.id,
                                        mAdapter_system
                                                .getItem(holder.positon).titleRes) != null) {
                            // The worker thread sleeps 200 ms so the release animation can run
                            // first, then rechecks the activity because the fragment may have been
                            // detached during the wait.
                            new Thread() {
                                public void run() {
                                    try {
                                        Thread.sleep(200);
                                        Activity activity = getActivity();
                                        if (activity == null) {
                                            return;
                                        }
                                        activity.startActivity(createIntent(
                                                holder.id,
                                                mAdapter_system
                                                        .getItem(holder.positon).titleRes));
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    }
                    // Returning true consumes every touch on the cell, so the grid's own item
                    // click handling does not receive these events.
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Returns the title column of the first row that the resolver gives for the Uri. It falls back
     * to the custom_theme_unfound string when the cursor is null or empty or the query throws, and
     * the finally block closes the cursor on every path.
     */
    private String getInternalMediaPath(Uri ringRealUri) {
        Cursor cur = null;
        String[] projection = new String[] { "_id", "_data", "title" };
        String title = null;
        try {
            cur = mContext.getContentResolver().query(ringRealUri, projection,
                    null, null, null);
            if (cur != null && cur.moveToFirst()) {
                title = cur.getString(cur.getColumnIndex("title"));
            } 
       } catch (Exception e) {
            Log.d(TAG, "getInternalMediaPath e" + e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        if(title == null){
            title = mContext.getString(R.string.custom_theme_unfound);
        }
        return title;
    }

    /**
     * One grid entry: a title resource, an icon resource and a category id, with the category
     * string derived from the id at construction.
     */
    class CustomTheme {
        private int titleRes;
        private int imageId;
        private int id;
        private String category;

        public CustomTheme(int titleRes, int imageId, int id) {
            super();
            this.category = "";
            this.titleRes = titleRes;
            this.imageId = imageId;
            this.id = id;
            // Overwrites the empty string set above with the mapped category; an unmapped id keeps
            // an empty category.
            category = getCategoryById(id);
        }

        /**
         * A cell is shown only if Utils reports its module enabled for the derived category; the
         * result flag starts true and can only be cleared.
         */
        public boolean isEnable() {
            boolean result = true;
            if (result && !Utils.isModuleEnable(mContext, category)) {
                result = false;
            }
            return result;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public void setTitle(int titleRes) {
            this.titleRes = titleRes;
        }

        /**
         * Fills the summary text on a background thread with the name of what is currently applied
         * for this category. The view is captured in the task, and the result is written only if
         * the fragment is still attached.
         */
        public void updateSummary(TextView tv) {
            new AsyncTask<Object, Void, String>() {
                TextView mView;

                {
                    mView = tv;
                }

                public String doInBackground(Object... params) {
                    // Returning null while detached leads onPostExecute to skip the view, because
                    // it checks getActivity again.
                    if (getActivity() == null) {
                        return null;
                    }
                    String name = getString(R.string.default_package);
                    // Wallpaper ids show the custom_theme_unfound string without any lookup.
                    if (id == WALLPAPER
                            || id == LOCKSCREEN_WALLPAPER) {
                        name = getString(R.string.custom_theme_unfound);
                    } else if (id == FONT) {
                        name = getString(R.string.custom_theme_unfound);
                        String pkgName = ProviderUtils
                                .getCurrentThemeConfigValue(
                                        mContext,
                                        category,
                                        ProviderUtils
                                                .getDefaultThemeConfigValue(
                                                        mContext,
                                                        category, null));
                        if (pkgName != null && !"".equals(pkgName)) {
                            name = Utils.getLabelFromResourceId(category,
                                    pkgName, name);
                        }
                    } else if (id == PersonalFragment.RING) {
                        // Runs the media query on this background thread and reads the shared
                        // field it sets, so the ring summary always shows the current notification
                        // sound title.
                        loadActualDefaultRingtone();
                        name = mSys_ring_name;
                    } else {
                        String pkgName = ProviderUtils
                                .getCurrentThemeConfigValue(
                                        mContext,
                                        category,
                                        ProviderUtils
                                                .getDefaultThemeConfigValue(
                                                        mContext,
                                                        category, null));
                        if (pkgName != null && !"".equals(pkgName)) {
                            if (!Utils.isMapContains(Utils.CLASSIC_MAP,
                                    category, pkgName)) {
                                name = Utils.getLabelFromResourceId(category,
                                        pkgName, name);
                            }
                            if (Utils.isMapContains(Utils.CLASSIC_MAP,
                                    "launcher", pkgName)) {
                                name = mContext
                                        .getString(R.string.default_package_classic);
                            }
                            if (Utils.isMapContains(Utils.CLASSIC_MAP,
                                    "themesuite",
                                    pkgName)) {
                                name = Utils.getLabelFromResourceId(category,
                                        pkgName, name);
                            }
                        }
                    }
                    return name;
                }

                public void onPostExecute(String result) {
                    if (getActivity() == null || mView == null) {
                        return;
                    }
                    mView.setText(result);
                }

            }.execute();
        }

        public int getImageId() {
            return imageId;
        }

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }

        public int getId() {
            return id;
        }

    }

    /**
     * Resolves the notification sound Uri currently set in system settings and stores its media
     * title in mSys_ring_name for the ring summary.
     */
    void loadActualDefaultRingtone() {
        Uri sys_ring_uri = null;
        sys_ring_uri = RingtoneManager.getActualDefaultRingtoneUri(mContext,
                RingtoneManager.TYPE_NOTIFICATION);
        mSys_ring_name = getInternalMediaPath(sys_ring_uri);
    }

    /**
     * Maps a category id to the list screen's own numbering, for example FONT 17 gives 9 and RING
     * 22 gives 14. Any unlisted id returns null, which the grid's touch handler treats as nothing
     * to open.
     */
    private Intent createIntent(int id, int titleRes) {
        int category = 0;
        Log.i(TAG, "createIntent.id = " + id);
        switch (id) {
        case SYSTEM:
            category = 1;
            break;
        case LOCKSCREEN:
            category = 2;
            break;
        case WALLPAPER:
            category = 3;
            break;
        case ICONS:
            category = 4;
            Log.i(TAG, "createIntent.id .4");
            break;
        case LAUNCHER:
            category = 5;
            break;
        case WIDGETS:
            category = 6;
            break;
        case CALLSCREEN:
            category = 7;
            break;
        case BOOTSHUT:
            category = 8;
            break;
        case FONT:
            category = 9;
            break;
        case SYSTEMUI:
            category = 10;
            break;
        case IDEAFRIEND:
            category = 11;
            break;
        case LOCKSCREEN_WALLPAPER:
            category = 12;
            break;
        case SYSTEMANIM:
            category = 13;
            break;
        case RING:
            category = 14;
            break;
        default:
            return null;
        }

        Intent categoryPage = new Intent(mContext, ThemeListContainer.class);

        categoryPage.putExtra(CATEGORY_KEY, category);
        return categoryPage;
    }

    /**
     * Sets the flags to their starting values: the first tap may launch, the observer is not
     * registered, the page is not resumed, and the tablet grid is off until setMsmSelect says
     * otherwise.
     */
    public PersonalFragment() {
        mBPressOne = true;
        mHsRegistered = false;
        mResumed = false;
        mIsTabletProject = false;
    };

    /**
     * Order matters: mContext must be set before the grid is built, and initTopViews must run
     * before isUserLogin, because isUserLogin may call showNotLoginCotent, which needs the top
     * panel views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mEntireView = inflater.inflate(R.layout.personal_fragment, null);
        mEntireView.setVerticalScrollBarEnabled(false);
        mContext = getActivity();
        setMsmSelect();
        if(mIsTabletProject){
            categoryinitView();
        }
        initTopViews();
        isUserLogin();
        initAccountManagement();
        initAbout();
        initCollection();
        return mEntireView;
    }

    /**
     * Runs on every return to the foreground: starts a fresh usage-history task and decides which
     * top panel to show from whether the account library reports a user name.
     */
    @Override
    public void onResume() {
        // mContext is cleared in onDestroy, so it is restored here if the fragment resumes without
        // onCreateView running again.
        if (mContext == null) {
            mContext = getActivity();
        }
        initUsageHistory();

        accountName = LenovoIDApi.getUserName(mContext);
        if (accountName != null) {
            mLoginState = STAGE_LOGIN;
            showLoginContent();
        } else {
            mLoginState = STAGE_NOT_LOGIN;
            showNotLoginCotent();
        }
        super.onResume();
        // Only tablets have the grid and the observer, so registration, refresh and the tap gate
        // reset happen only here.
        if(mIsTabletProject){
            if (mContext != null && !mHsRegistered) {
                mHsRegistered = true;
                mContext.getContentResolver().registerContentObserver(
                        ProviderUtils.CONTENT_URI_CONFIG, true, (ContentObserver) mObserver);
            }
            // Refreshes the grid once per pause-resume cycle so the summaries pick up changes made
            // while the page was away.
            if (!mResumed) {
                Log.i(TAG, "onResume, notifyDataSetChanged!");
                if (null != mAdapter_system) {
                    mAdapter_system.notifyDataSetChanged();
                }
            }
            mResumed = true;
            mBPressOne = true;
        }
    }

    /**
     * Pairs with onResume: stops listening to config changes while the page is not visible, and
     * clears mResumed so the next resume refreshes the grid.
     */
    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        if (mContext != null && mHsRegistered) {
            mHsRegistered = false;
            mContext.getContentResolver().unregisterContentObserver(
                    (ContentObserver) mObserver);
        }
    }

    /**
     * Clearing mContext after destruction means later callbacks must rely on a context they
     * captured earlier; the usage task and the header thread each hold their own copy for that
     * reason.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext = null;
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public static PersonalFragment newInstance() {
        PersonalFragment personalFragment = new PersonalFragment();
        return personalFragment;
    }

    /**
     * Looks up the top panel views and sets up login and register taps. On first creation
     * mLoginState still holds STAGE_NOT_LOGIN, so the logged-out panel is shown until isUserLogin
     * or onResume decides otherwise.
     */
    private void initTopViews() {
        mPersonalTopview = (RelativeLayout) mEntireView
                .findViewById(R.id.personal_top_view);
        mNotLoginContent = (RelativeLayout) mEntireView
                .findViewById(R.id.personal_notlogin_top_view);
        mLoginButton = (Button) mEntireView
                .findViewById(R.id.personal_login_lenovo_passport_btn);
        mRegistTextView = (TextView) mEntireView
                .findViewById(R.id.personal_regist_btn);
        mRegistTextView.setText(Html.fromHtml(getResources().getString(
                R.string.title_regist)));
        mLenovoWelcomeTextView = (TextView) mEntireView
                .findViewById(R.id.login_lenovo_passport_text);
        mMoreServiceTextView = (TextView) mEntireView
                .findViewById(R.id.textView1);
        mLoginContent = (RelativeLayout) mEntireView
                .findViewById(R.id.personal_login_top_view);
        mLenovoAccountTextView = (TextView) mEntireView
                .findViewById(R.id.personal_lenovo_account);
        mLenovoAccountTexts = (TextView) mEntireView
                .findViewById(R.id.lenovo_pass_port_text);
        mPersonalUsageInfo = (TextView) mEntireView
                .findViewById(R.id.personal_theme_usage_info);
        // The usage text starts hidden.
        mPersonalUsageInfo.setVisibility(View.INVISIBLE);

        mLoginButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps open the account page only while logged out; once logged in, the button
                // does nothing.
                if (mLoginState != STAGE_LOGIN) {
                    LenovoIDApi.showAccountPage(mContext, "app-realm.example");
                }
            }

        });

        mRegistTextView
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mLoginState != STAGE_LOGIN) {
                            LenovoIDApi.showAccountPage(mContext, "app-realm.example");
                        }
                    }
                });
        if (mLoginState == STAGE_LOGIN) {
            showLoginContent();
        } else {
            showNotLoginCotent();
        }
    }

    /**
     * Only one panel is attached at a time: the top view is emptied, then the login panel is
     * added. It also starts a background refresh of the theme usage line and shows accountName.
     */
    private void showLoginContent() {
        mPersonalTopview.removeAllViews();
        upDateThemeUsageInfo();
        mLenovoAccountTextView.setText(accountName);
        mPersonalTopview.addView(mLoginContent);
    }

    /**
     * Empties the top view, clears the account name text and attaches the logged-out panel.
     */
    private void showNotLoginCotent() {
        mPersonalTopview.removeAllViews();
        mLenovoAccountTextView.setText("");
        mPersonalTopview.addView(mNotLoginContent);
    }

    /**
     * Starts an account sign-in. With a username the bundle carries it and no dialog appears;
     * without one the bundle asks for automatic one-key login with the given timeout, so timeout
     * must then be non-null since it is unboxed into putLong, and a non-cancelable progress dialog
     * is shown.
     */
    private void login2(final String username, final boolean use_onekek,
            final boolean use_custom_auth, final Long timeout) {
        Bundle bundle = new Bundle();
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        if (username != null) {
            bundle.putString("username", username);
        } else {
            bundle.putBoolean(("auto_onekey_login"), use_onekek);
            bundle.putLong(("auto_onekey_login_time_out"), timeout);
            progressDialog.setMessage(getResources().getString(
                    R.string.title_now_login));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        new Thread() {
            public void run() {
                // The listener dismisses the dialog, then either records the login and forwards
                // the token to myHandler, shows the cancel toast when data is the string cancel,
                // or shows data itself as the error text.
                LenovoIDApi.getStData(mContext, "app-realm.example", new LenovoIDApi.OnAuthenListener() {

                    @Override
                    public void onFinished(boolean success, String data) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (success) {
                            mLoginState = STAGE_LOGIN;
                            Message msg = new Message();
                            msg.what = MSG_LOGIN_AUTO_ONEKEY;
                            msg.obj = data;
                            myHandler.sendMessage(msg);
                        } else if (data != null
                                && data.equals("cancel")) {
                            Toast.makeText(mContext, R.string.login_cancel,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, data,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, false, bundle);
            }
        }.start();
    }

    /**
     * Reads the stored user name. With a name, a worker thread fetches the token and reports the
     * outcome to myHandler; without one the logged-out panel is shown at once.
     */
    private void isUserLogin() {
        accountName = LenovoIDApi.getUserName(mContext);
        LOGD("Is User Login 1: Account Name = " + accountName);
        if (accountName != null) {
            new Thread() {
                public void run() {
                    String st = LenovoIDApi.getStData(mContext,
                            "app-realm.example", false);
                    // Message.obtain with the handler as target lets sendToTarget deliver to
                    // myHandler. arg1 1 means a token was found and stored in AppData, while arg1
                    // 0 means an empty token, which is treated as logged out.
                    Message msg = Message.obtain(myHandler);
                    msg.what = MSG_SET_ACCOUNT;
                    if (TextUtils.isEmpty(st)) {
                        mLoginState = STAGE_NOT_LOGIN;
                        msg.arg1 = 0;
                    } else {
                        mLoginState = STAGE_LOGIN;
                        AppData.getInstance().setSt(st);
                        msg.arg1 = 1;
                        msg.obj = accountName;
                    }
                    msg.sendToTarget();
                }
            }.start();
        } else {
            mLoginState = STAGE_NOT_LOGIN;
            showNotLoginCotent();
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so the panel switches below
     * run there rather than on the worker threads that post to it. Both cases skip work once the
     * fragment has no activity, and any exception only ends the case.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_AUTO_ONEKEY:
                    if (getActivity() == null) {
                        LOGD("MSG_LOGIN_AUTO_ONEKEY, activity has been destroyed!!!");
                        break;
                    }
                    try {
                        String token = (String) msg.obj;
                        Toast.makeText(mContext, R.string.login_success,
                                Toast.LENGTH_LONG).show();
                        accountName = LenovoIDApi.getUserName(mContext);
                        // The panel switches to logged in only if both a user name and a token are
                        // present; a success callback without either is shown as logged out.
                        if (accountName != null && token != null) {
                            mLoginState = STAGE_LOGIN;
                            showLoginContent();
                        } else {
                            mLoginState = STAGE_NOT_LOGIN;
                            showNotLoginCotent();
                        }
                    } catch (Exception e) {
                        break;
                    }
                    break;
                case MSG_SET_ACCOUNT:
                    if (getActivity() == null) {
                        LOGD("MSG_SET_ACCOUNT, activity has been destroyed!!!");
                        break;
                    }
                    try {
                        // The logged-out branch also refreshes the usage line, which the logged-in
                        // branch gets through showLoginContent.
                        if (msg.arg1 == 0) {
                            showNotLoginCotent();
                            upDateThemeUsageInfo();
                        } else {
                            showLoginContent();
                        }
                    } catch (Exception e) {
                        break;
                    }
                    break;
            }
        }
    };

    /**
     * Builds the usage line as four spaces, the theme label, the used text, the day count, the day
     * text and four more spaces; any exception, such as a missing resource, leaves the old text.
     */
    private Handler mHeaderUpdateHandler = new Handler(){
       public void handleMessage (Message msg){
           switch(msg.what){
               case MSG_UPDATE:
                   try{
                       HeaderInfo info = (HeaderInfo)msg.obj;
                       String finalShowText = "    ";
                       finalShowText+=info.themeLabel;
                       finalShowText+=getResources().getString(R.string.title_used);
                       finalShowText+=info.currentDays;
                       finalShowText+=getResources().getString(R.string.title_day);
                       finalShowText+="    ";
                       mPersonalUsageInfo.setText(finalShowText);
                   }catch(Exception e){
                       break;
                   }
                   break;
           }
           super.handleMessage(msg);
       } 
    };

    /**
     * Computes, on a new thread, which theme is applied to the launcher category and how many days
     * ago it was applied, then posts the label and day text to mHeaderUpdateHandler.
     */
    public void upDateThemeUsageInfo() {
        // Copies the field into a local so the thread keeps a context even if onDestroy clears the
        // field while it runs.
        final Context mContext = this.mContext;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String DEF_LABEL = mContext
                        .getString(R.string.custom_theme_unfound);
                LOGD("DEFAULT LABEL =" + DEF_LABEL);
                String category = "launcher";
                String currentLauncherPackage = ProviderUtils.getCurrentThemeConfigValue(mContext,category, 
                            ProviderUtils.getDefaultThemeConfigValue(mContext, category, ""));
                String label = null;
                String last_used_time  = "0";
                // Installed packages take their label and time from the resource info and
                // last-used record; otherwise the package is looked up as a custom theme, with the
                // unfound label and 0 as fallbacks.
                boolean isExist = Utils.isZipPackageExist(category,currentLauncherPackage);
                if (isExist) {
                    label = Utils.getLabelFromResourceId(
                            "themesuite", currentLauncherPackage,DEF_LABEL);
                    last_used_time = ProviderUtils.getLastUsedTimeValue(mContext,currentLauncherPackage, String.valueOf(0));
                    LOGD("Package = " + currentLauncherPackage + " exist !");
                    LOGD("Label name = " + label);
                } else {
                    label = ProviderUtils.getCustomThemeName(mContext,currentLauncherPackage, DEF_LABEL);
                    last_used_time = ProviderUtils.getCustomLastUsedTime(mContext,currentLauncherPackage, String.valueOf(0));
                    LOGD("Package = " + currentLauncherPackage + "NOT exist !");
                    LOGD("Label name = " + label);
                }
                // Whole days since last use: for example 259,200,000 ms ago gives 259,200 s and 3
                // days. A time in the future gives a negative count, which is clamped to 0.
                long currentTimeInMillis = System.currentTimeMillis();
                int current_days = (int) ((currentTimeInMillis - Long
                        .parseLong(last_used_time)) / 1000) / 86400;
                if (current_days < 0) {
                    current_days = 0;
                }

                // Zero days and counts over 1000 both show as <1. A last-used time of 0 lands in
                // the second case, because the distance from 0 is far more than 1000 days.
                String textDay = "";
                if (current_days == 0) {
                    textDay = "<1";
                } else if (current_days > 1000) {
                    textDay = "<1";
                } else {
                    textDay = String.valueOf(current_days);
                }
                Message msg = new Message();
                HeaderInfo headerInfo = new HeaderInfo(null,textDay,label);
                msg.obj = headerInfo;
                mHeaderUpdateHandler.sendMessage(msg);
                
            }
        });
        thread.start();
    }

    /**
     * Runs on MyAsncTask's background thread: loads the package names of applied theme suites from
     * the record provider through the task's own context, then trims them to distinct entries.
     */
    private void loadUsageHistoryData() {
        if (mUsageHitoryPackageNameList == null) {
            mUsageHitoryPackageNameList = new ArrayList<String>();
        } else {
            mUsageHitoryPackageNameList.clear();
        }
        mUsageHitoryPackageNameList = ProviderUtils
                .dbRecord_query_column_by_recordtype_and_category(task.mContext,
                        "theme_packagename", "apply",
                        "themesuite", true);
        LOGD("Data Query Size --- >> " + mUsageHitoryPackageNameList.size());
        for (int i = 0; i < mUsageHitoryPackageNameList.size(); i++) {
            LOGD("Data Query Succeed !! Here is the Res ID --- >> "
                    + mUsageHitoryPackageNameList.get(i));
        }
        // limit the usage history amount.
        cutNameListIfNeeded();
    }

    /**
     * Keeps the first name, then adds later names not already kept until 20 are held, so with a,
     * b, a, c the result is a, b, c, and with 25 distinct names only the first 20 remain. An empty
     * or null list is left unchanged.
     */
    private void cutNameListIfNeeded() {
        ArrayList<String> nameList = mUsageHitoryPackageNameList;
        if (nameList == null || nameList.size() == 0) {
            return;
        } else {
            mUsageHitoryPackageNameList = new ArrayList<String>();
            mUsageHitoryPackageNameList.add(nameList.get(0));
            // j counts only names actually added, so duplicates do not use up the limit; it stops
            // at USAGE_HISTORY_CARED - 1 because the first name is already in.
            for (int i = 1, j = 0; i < nameList.size()
                    && j < USAGE_HISTORY_CARED - 1; i++) {
                if (!mUsageHitoryPackageNameList.contains(nameList.get(i))) {
                    mUsageHitoryPackageNameList.add(nameList.get(i));
                    j++;
                }
            }
        }
    }

    /**
     * The task is stored in the field before execute, because loadUsageHistoryData reads
     * task.mContext from the background thread.
     */
    private void initUsageHistory() {
        mUsageListView = (TwoWayView) mEntireView
                .findViewById(R.id.personal_theme_usage_listview);
        // process these data by asyncTask.
        task = new MyAsncTask();
        task.execute();
    }

    /**
     * Loads usage history and thumbnails off the main thread and then fills the strip. Its fields
     * shadow the fragment fields of the same names, so the fragment's own thumbImageList and
     * defaultBitmap stay untouched.
     */
    class MyAsncTask extends AsyncTask<Void, Void, Bitmap> {
        Bitmap defaultBitmap;
        ArrayList<Drawable> thumbImageList;
        /**
         * Captured when the task is constructed, so the task keeps a context even if onDestroy
         * later clears the fragment's field.
         */
        Context mContext = PersonalFragment.this.mContext;

        @Override
        protected Bitmap doInBackground(Void... params) {
            // A task cancelled before it starts skips all loading and returns null; onPostExecute
            // is not called for a cancelled task.
            if (!isCancelled()) {

                loadUsageHistoryData();
                thumbImageList = new ArrayList<Drawable>();
                Bitmap icon = BitmapFactory.decodeResource(
                        mContext.getResources(), R.drawable.nine_patch_icn);
           
                Bitmap bg = BitmapFactory.decodeResource(
                        mContext.getResources(), R.drawable.nine_patch_bg);
                defaultBitmap = DpToPxUtills.mergeBitmap(bg, icon,
                        105,
                        187);
                // A name whose thumbnail comes back null, or whose info or thumbnail lookup
                // throws, is removed.
                for (int i = 0; i < mUsageHitoryPackageNameList.size(); i++) {
                    try {
						ThemeResInfo mThemeResInfo = ThemeResInfo
								.createThemeResInfo(
										"themesuite",
										mUsageHitoryPackageNameList.get(i));
                        Drawable targetDrawable = mThemeResInfo.getThumbnail(mContext);
                        if (targetDrawable != null) {
                            thumbImageList.add(targetDrawable);
                            LOGD("Drawable create for resID "
                                    + mUsageHitoryPackageNameList
                                            .get(i));
                        } else {
                            LOGD("Drawable is null for resID "
                                    + mUsageHitoryPackageNameList
                                            .get(i));
                            // Decrementing i after removal re-reads the same index, which now
                            // holds the next name; this keeps names and thumbnails index-aligned
                            // for the strip's click handler.
                            mUsageHitoryPackageNameList.remove(i--);
                        }
                    } catch (Exception e) {
						int errorId = i;
						if (mUsageHitoryPackageNameList != null && errorId >= 0
								&& errorId < mUsageHitoryPackageNameList.size()) {
                            // The bounds check keeps a failure in the lookup from turning into a
                            // second exception on remove, and the same i-- step keeps the two
                            // lists aligned.
                            mUsageHitoryPackageNameList.remove(i--);
							Log.i("PersonalFragmentDataSet", "Cast Drawable Error for resID =" + errorId);
						}
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (!isCancelled()) {
                // The usage section is only ever made visible here; with no thumbnails it keeps
                // its layout visibility, but an empty adapter is still set.
                if (thumbImageList.size() != 0) {
                    mEntireView.findViewById(R.id.usage_history)
                            .setVisibility(View.VISIBLE);
                }

                UsageHistoryAdapter historyAdapter = new UsageHistoryAdapter(
                        thumbImageList);
                mUsageListView.setAdapter(historyAdapter);
                mUsageListView.setVerticalScrollBarEnabled(false);
                mUsageListView.setScrollbarFadingEnabled(true);
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Shows the thumbnail drawables in the horizontal strip and opens a preview of the matching
     * theme suite on tap, using the shared package-name list for the lookup.
     */
    private class UsageHistoryAdapter extends BaseAdapter {
        @SuppressWarnings("rawtypes")
        private ArrayList thumbImageList;
        /**
         * Holds the position of the latest getView call just long enough for the new click
         * listener to copy it.
         */
        private int pos = -1;

        @SuppressWarnings("rawtypes")
        public UsageHistoryAdapter(ArrayList list) {
            thumbImageList = list;
        }

        @Override
        public int getCount() {
            int size = 0;
            size = (thumbImageList == null) ? 0 : thumbImageList.size();
            return size;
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
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View view = convertView;
            // Must be set before the listener below is created, because the listener copies it at
            // that moment.
            pos = position;

            if (null == view) {
                LayoutInflater mInflater = LayoutInflater.from(mContext);
                view = mInflater.inflate(R.layout.personal_usagehistory_item,
                        null);
                ViewHolder mViewHolder = new ViewHolder();
                mViewHolder.mImageViewItem = (FrameLayout) view
                        .findViewById(R.id.used_theme_image_item);
                mViewHolder.mImageView = (RoundedImageView) view
                        .findViewById(R.id.used_theme_image);
                view.setTag(mViewHolder);
            }
            // Works for both new and recycled views, because a new view gets its holder tagged
            // just above.
            ViewHolder mViewHolder = (ViewHolder) view.getTag();
            // Configuration image
            mViewHolder.mImageView.setImageDrawable((Drawable) thumbImageList
                    .get(position));
            mViewHolder.mImageViewItem
                    .setOnClickListener(new View.OnClickListener() {
                        // Copied when the listener is created, so each tap uses the position of
                        // its own bind even after pos changes.
                        int mpos = pos;

                        @Override
                        public void onClick(View v) {
                            // Looks up the package name at the same index as the thumbnail; a null
                            // result from createThemeResInfo skips the preview.
                            ThemeResInfo mThemeResInfo = ThemeResInfo
                                    .createThemeResInfo(
                                            "themesuite",
                                            mUsageHitoryPackageNameList
                                                    .get(mpos));
                            if (mThemeResInfo != null) {
                                Intent previewIntent = new Intent();
                                previewIntent
                                        .setClassName(
                                                mContext,
                                                ThemePreviewBaseActivity.class
                                                        .getName());
                                // The theme info is passed as an extra under this key for the
                                // preview activity to read.
                                previewIntent.putExtra(
                                        "com.themecenter.objecttran.ser", mThemeResInfo);
                                mContext.startActivity(previewIntent);
                            }
                        }
                    });
            return view;
        }

        private class ViewHolder {

            public RoundedImageView mImageView;
            public FrameLayout mImageViewItem;
        }
    }

    /**
     * Tapping the account row always opens the account page, whether or not a user is logged in.
     */
    private void initAccountManagement() {
        mAccountManagement = (RelativeLayout) mEntireView
                .findViewById(R.id.personal_account_management);
        mAccountManagement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LenovoIDApi.showAccountPage(mContext, "app-realm.example");
            }
        });
    }

    /**
     * Opens the about screen on tap.
     */
    private void initAbout() {
        mAbout = (RelativeLayout) mEntireView
                .findViewById(R.id.about_relativelayout);
        mAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, LenovoThemeAboutActivity.class));
            }
        });
    }

    /**
     * Opens the personal collection list on tap.
     */
    private void initCollection() {
        mCollection = (RelativeLayout) mEntireView
                .findViewById(R.id.collection);
        mCollection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent collectionInstent = new Intent(mContext,
                        PersonalCollectionActivity.class);
                startActivity(collectionInstent);
            }
        });
    }

    /**
     * Refreshes the category grid on any change under the theme config Uri or its descendants,
     * which makes every visible cell re-run its summary query.
     */
    private class MyContentObserver extends ContentObserver {

        public MyContentObserver() {
            // The Handler is created on the thread that builds the observer, in categoryinitView,
            // so onChange is delivered there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            if (null != mAdapter_system) {
                mAdapter_system.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Logs at info level under TAG whatever the value of DBG.
     */
    private void LOGD(String msg){
        Log.i(TAG,msg);
    }
}
