/*
 * Shows the locally installed themes as one scrolling list grouped into up to three sections. Each
 * section has a title row followed by banner rows for packages whose resource id matches one of
 * the fixed ids below. The view is built with an empty adapter, and onActivityCreated then gets
 * the package detector and starts LoadThemeTask. That task scans three categories on a worker
 * thread, assembles the rows, and hands them to the adapter on the UI thread. Title "more" links
 * and the options menu both open ThemeListContainer with a numeric category key, and tapping a
 * banner image opens the preview activity for that row's ThemeInfo.
 */
package com.lenovo.themecenter.ui.list;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.importexport.ImportExportDialogFragment;
import com.lenovo.themecenter.model.ResourcePackageDetector;
import com.lenovo.themecenter.model.ThemeInfo;
import com.lenovo.themecenter.ui.LenovoThemeAboutActivity;
import com.lenovo.themecenter.ui.preview.ThemePreviewBaseActivity;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Its fields are written by LoadThemeTask's worker thread and read on the UI thread by
 * onPostExecute and the adapter.
 */
public class RowLocalCategoryFragment extends Fragment {
    public static final String TAG = "RowLoacalCategoryFragment";
    /**
     * The three CATEGORY_ constants tag only title rows, while banner rows carry "themesuite",
     * "lockscreen" or "systemui". Because the two sets of strings never match, isCategoryTitle can
     * tell the row kinds apart by string comparison.
     */
    public final static String CATEGORY_THEMESUITE = "category_themesuite";
    /**
     * Ids are compared as strings with equals against ThemeInfo.getResourceId(), so only an exact
     * match adds a banner row; each matched id has its own preview drawable in doInBackground.
     */
    public final static String THEMESUITE_ID = "1868";
    public final static String THEMESUITE_ID_HOTMOVE1 = "1193";
    public final static String THEMESUITE_ID2 = "362";
    public final static String CATEGORY_THEMELOCK = "category_themelock";
    /**
     * THEMELOCK_ID has the same value as THEMESUITE_ID, but it is checked only against lock screen
     * packages, so one id can yield a banner in both sections.
     */
    public final static String THEMELOCK_ID = "1868";
    public final static String THEMELOCK_ID2 = "305";
    public final static String CATEGORY_THEMESYSTEMUI = "category_themesystemui";
    /**
     * These four ids are matched only against system UI packages; in doInBackground "2" and "3"
     * reuse the drawables chosen for "0" and "1".
     */
    public final static String THEMESYSTEMUI_ID = "0";
    public final static String THEMESYSTEMUI_ID1 = "1";
    public final static String THEMESYSTEMUI_ID2 = "2";
    public final static String THEMESYSTEMUI_ID3 = "3";
    private ListView mCategoryList;
    private RelativeLayout mContentView;
    private LocalThemeCategoryAdapter mCategoryAdapter;
    /**
     * Built by LoadThemeTask, then held by the adapter as the same instance; it stays null until
     * the first run that has a detector.
     */
    private ArrayList<ThemeCategoryInfo> mThemeCategoryLists;

    /**
     * The host activity, taken in onCreate; it serves as the Context for the detector, the
     * adapter, the lite-version checks and starting the preview activity.
     */
    private Context mContext;
    private ResourcePackageDetector mResourcePackageDetector;
    /**
     * Each starts as an empty list and is replaced by the detector's scan result in
     * doInBackground.
     */
    private List<ThemeInfo> mThemeSuitePackages = new java.util.ArrayList<ThemeInfo>();
    private List<ThemeInfo> mLockScreenPackages = new java.util.ArrayList<ThemeInfo>();
    private List<ThemeInfo> mSystemUIPackages = new java.util.ArrayList<ThemeInfo>();

    public RowLocalCategoryFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Without this call the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected on this fragment.
        setHasOptionsMenu(true);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        mContentView =
                (RelativeLayout)inflater.inflate(R.layout.row_local_category_layout, null);
        mCategoryList = (ListView)mContentView.findViewById(R.id.local_category_list);
        // The adapter starts with no list, so getCount returns 0 and the ListView stays empty
        // until LoadThemeTask delivers rows.
        mCategoryAdapter = new LocalThemeCategoryAdapter(mContext);
        mCategoryList.setAdapter(mCategoryAdapter);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
        // The detector is fetched once per fragment instance and kept. onActivityCreated runs
        // after onCreate, so mContext is already set here.
        if (mResourcePackageDetector == null) {
            mResourcePackageDetector = ResourcePackageDetector.getInstance(mContext);
        }
        // A new task starts each time onActivityCreated runs, and each run rebuilds the row list
        // from scratch.
        new LoadThemeTask().execute((Object)null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.row_local_category_manu, menu);
        // The lite build hides the import, lock screen and ringtone entries, in step with
        // doInBackground skipping the lock screen and system UI sections there.
        if (Utils.isLiteVersion(mContext)) {
            menu.findItem(R.id.local_category_import).setVisible(false);
            menu.findItem(R.id.local_category_lock).setVisible(false);
            menu.findItem(R.id.local_category_ringtone).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The theme and lock entries send the same keys as the matching title rows' more links, 1
        // and 2. The ringtone entry sends 10, which is also the key the system UI title's more
        // link sends.
        switch (item.getItemId()) {
            case R.id.local_category_theme:
                startListContainer(1);
                break;
            case R.id.local_category_lock:
                startListContainer(2);
                break;
            case R.id.local_category_ringtone:
                startListContainer(10);
                break;
            case R.id.local_category_about:
                Intent i = new Intent(getActivity(), LenovoThemeAboutActivity.class);
                startActivity(i);
                break;
            case R.id.local_category_import:
                ImportExportDialogFragment.show(getFragmentManager(), getActivity().getClass());
                break;
            default:
                break;
        }
        // Returns the base class result even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    /**
     * Opens ThemeListContainer with the given int under the "category_key" extra; the receiving
     * activity decides what each number selects.
     */
    public void startListContainer(int filter) {
        Intent intent = new Intent(getActivity(), ThemeListContainer.class);
        intent.putExtra("category_key", filter);
        startActivity(intent);
    }

    /**
     * Runs the three scans off the UI thread and returns true only when at least one row was
     * built. With no detector it returns false, and the adapter keeps what it showed before.
     */
    public class LoadThemeTask extends AsyncTask<Object, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Object... arg0) {
            Log.i(TAG, "doInBackground");
            boolean isLoadFinish = false;
            if (mResourcePackageDetector != null) {
                if (null != mThemeSuitePackages && null != mLockScreenPackages &&
                    null != mSystemUIPackages) {
                    // The categories are scanned by name one after another on this worker thread,
                    // and each result replaces the field it is assigned to.
                    mThemeSuitePackages = mResourcePackageDetector
                                            .scanResThemeInfoByCategory("themesuite");
                    mLockScreenPackages = mResourcePackageDetector
                                            .scanResThemeInfoByCategory("lockscreen");
                    mSystemUIPackages = mResourcePackageDetector
                                            .scanResThemeInfoByCategory("systemui");
                }
                Log.i(TAG, "loadLocalThemeResource mThemeSuitePackages size is : " +
                    mThemeSuitePackages.size());
                // Each run builds a new list, so a rerun does not repeat the rows already shown.
                mThemeCategoryLists = new ArrayList<ThemeCategoryInfo>();
                // For example, suite packages with ids "1868", "500" and "362" give the rows
                // [suite title, 1868 banner, 362 banner], and "500" is dropped. A section whose
                // packages match none of the ids still gets its title row, standing alone.
                if (null != mThemeSuitePackages && mThemeSuitePackages.size() > 0) {
                    // Title rows carry a null ThemeInfo and -1 as preview id; getView never reads
                    // either for them because they take the title branch.
                    ThemeCategoryInfo suiteTitle = new ThemeCategoryInfo(CATEGORY_THEMESUITE, null, -1);
                    mThemeCategoryLists.add(suiteTitle);
                    // The ifs are independent rather than else-if, but their ids all differ, so
                    // each package adds at most one row.
                    for (int i = 0; i < mThemeSuitePackages.size(); i++) {
                        ThemeInfo mThemeInfo = mThemeSuitePackages.get(i);
                        if (mThemeInfo.getResourceId().equals(THEMESUITE_ID)) {
                            ThemeCategoryInfo themeSuite =
                                new ThemeCategoryInfo("themesuite",
                                    mThemeInfo, R.drawable.row_banner_local_prevew_1868);
                            mThemeCategoryLists.add(themeSuite);
                        }
                        if (mThemeInfo.getResourceId().equals(THEMESUITE_ID_HOTMOVE1)) {
                            ThemeCategoryInfo themeSuite =
                                new ThemeCategoryInfo("themesuite",
                                    mThemeInfo, R.drawable.row_banner_local_prevew_1193);
                            mThemeCategoryLists.add(themeSuite);
                        }
                        if (mThemeInfo.getResourceId().equals(THEMESUITE_ID2)) {
                            ThemeCategoryInfo themeSuite =
                                new ThemeCategoryInfo("themesuite",
                                    mThemeInfo, R.drawable.row_banner_local_prevew_362);
                            mThemeCategoryLists.add(themeSuite);
                        }
                    }
                    Log.i(TAG, "loadLocalThemeResource mThemeCategoryLists themesuite size is : " +
                        mThemeCategoryLists.size());
                }

                // In the lite build the lock screen and system UI sections are skipped entirely,
                // so the list can hold only the theme suite section.
                if (!Utils.isLiteVersion(mContext) && null != mLockScreenPackages &&
                    mLockScreenPackages.size() > 0) {
                    ThemeCategoryInfo lockTitle = new ThemeCategoryInfo(CATEGORY_THEMELOCK, null, -1);
                    mThemeCategoryLists.add(lockTitle);
                    for (int i = 0; i < mLockScreenPackages.size(); i++) {
                        ThemeInfo mThemeInfo = mLockScreenPackages.get(i);
                        if (mThemeInfo.getResourceId().equals(THEMELOCK_ID)) {
                            ThemeCategoryInfo lockScreen =
                                new ThemeCategoryInfo("lockscreen", mThemeInfo,
                                R.drawable.row_banner_local_lock_prevew_1868);
                            mThemeCategoryLists.add(lockScreen);
                        }
                        if (mThemeInfo.getResourceId().equals(THEMELOCK_ID2)) {
                            ThemeCategoryInfo lockScreen =
                                new ThemeCategoryInfo("lockscreen", mThemeInfo,
                                R.drawable.row_banner_local_lock_prevew_305);
                            mThemeCategoryLists.add(lockScreen);
                        }
                    }
                    Log.i(TAG, "loadLocalThemeResource mThemeCategoryLists lockscreen size is : " +
                        mThemeCategoryLists.size());
                }
                // Section order in the list follows the order of these blocks: suites first, then
                // lock screens, then system UI.
                if (!Utils.isLiteVersion(mContext) && null != mSystemUIPackages &&
                    mSystemUIPackages.size() > 0) {
                    ThemeCategoryInfo uiTitle = new ThemeCategoryInfo(CATEGORY_THEMESYSTEMUI, null, -1);
                    mThemeCategoryLists.add(uiTitle);
                    for (int i = 0; i < mSystemUIPackages.size(); i++) {
                        ThemeInfo mThemeInfo = mSystemUIPackages.get(i);
                        if (mThemeInfo.getResourceId().equals(THEMESYSTEMUI_ID)) {
                            ThemeCategoryInfo systemUI =
                                new ThemeCategoryInfo("systemui", mThemeInfo,
                                    R.drawable.row_banner_local_systemui_prevew_0);
                            mThemeCategoryLists.add(systemUI);
                        }
                        if (mThemeInfo.getResourceId().equals(THEMESYSTEMUI_ID1)) {
                            ThemeCategoryInfo systemUI =
                                new ThemeCategoryInfo("systemui", mThemeInfo,
                                    R.drawable.row_banner_local_systemui_prevew_1);
                            mThemeCategoryLists.add(systemUI);
                        }
                        if (mThemeInfo.getResourceId().equals(THEMESYSTEMUI_ID2)) {
                            ThemeCategoryInfo systemUI =
                                new ThemeCategoryInfo("systemui", mThemeInfo,
                                    R.drawable.row_banner_local_systemui_prevew_0);
                            mThemeCategoryLists.add(systemUI);
                        }
                        if (mThemeInfo.getResourceId().equals(THEMESYSTEMUI_ID3)) {
                            ThemeCategoryInfo systemUI =
                                new ThemeCategoryInfo("systemui", mThemeInfo,
                                    R.drawable.row_banner_local_systemui_prevew_1);
                            mThemeCategoryLists.add(systemUI);
                        }
                    }
                    Log.i(TAG, "loadLocalThemeResource mThemeCategoryLists systemui size is : " +
                        mThemeCategoryLists.size());
                }
            }
            // An empty list counts as failure, so a run that finds no matching packages leaves the
            // adapter's previous rows in place.
            if (null != mThemeCategoryLists && mThemeCategoryLists.size() > 0) {
                isLoadFinish = true;
            }
            return isLoadFinish;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.i(TAG, "onPostExecute result is : " + result);
            // The adapter keeps this same list instance rather than a copy; each run hands over
            // the list it built.
            if (result && null != mCategoryAdapter) {
                mCategoryAdapter.setDataAndNotify(mThemeCategoryLists);
            }
        }
    }

    /**
     * One list row: a category tag, the theme it shows (null for titles), and the drawable
     * resource id of its banner (-1 for titles).
     */
    public class ThemeCategoryInfo {
        private String mThemeCategory;
        private ThemeInfo mThemeInfo;
        private int mThemePreviewId;

        public ThemeCategoryInfo(String themeCategory, ThemeInfo themeInfo,
                                 int themePreviewId) {
            this.mThemeCategory = themeCategory;
            this.mThemeInfo = themeInfo;
            this.mThemePreviewId = themePreviewId;
        }

        public String getThemeCategory() {
            return mThemeCategory;
        }

        public void setThemeCategory(String mThemeCategory) {
            this.mThemeCategory = mThemeCategory;
        }

        public ThemeInfo getThemeInfo() {
            return mThemeInfo;
        }

        public void setThemeInfo(ThemeInfo mThemeInfo) {
            this.mThemeInfo = mThemeInfo;
        }

        public int getThemePreviewId() {
            return mThemePreviewId;
        }

        public void setThemePreviewId(int mThemePreviewId) {
            this.mThemePreviewId = mThemePreviewId;
        }
    }

    /**
     * Title rows and banner rows share one ListView. getViewTypeCount reports 2, so recycled views
     * are only offered back for rows of their own kind.
     */
    public class LocalThemeCategoryAdapter extends BaseAdapter {
        /**
         * View types must lie between 0 and getViewTypeCount() minus 1, and these two values do.
         */
        public final static int CATEGORY_TITLE = 0;
        public final static int CATEGORY_CONTENT = 1;

        private LayoutInflater mInflater;
        private ArrayList<ThemeCategoryInfo> mThemeList;
        private Context mContext;
        public LocalThemeCategoryAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Stores the given list without copying it and asks the ListView to rebind. It is called
         * from onPostExecute, and the list must not be null because its size is logged first.
         */
        public void setDataAndNotify(ArrayList<ThemeCategoryInfo> list) {
            Log.i(TAG, "setDataAndNotify list size is : " + list.size());
            mThemeList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 before the first load, so the ListView asks for no items.
            return mThemeList != null ? mThemeList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return isCategoryTitle(position) ? CATEGORY_TITLE : CATEGORY_CONTENT;
        }

        /**
         * A row is a title when its tag equals one of the three CATEGORY_ constants. For example,
         * "category_themelock" gives true and "lockscreen" gives false.
         */
        public boolean isCategoryTitle(int position) {
            Log.i(TAG, "isCategoryTitle position is: " + position);
            ThemeCategoryInfo themeInfo = (ThemeCategoryInfo)getItem(position);
            Log.i(TAG, "isCategoryTitle position is: " + position + " ThemeCategory is : " +
                themeInfo.getThemeCategory());
            return themeInfo.getThemeCategory().equals(CATEGORY_THEMESUITE)
                    || themeInfo.getThemeCategory().equals(CATEGORY_THEMELOCK)
                    || themeInfo.getThemeCategory().equals(CATEGORY_THEMESYSTEMUI);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return mThemeList != null ? mThemeList.get(position) : null;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * Builds an explicit intent by class name and puts the ThemeInfo under the
         * "com.themecenter.objecttran.ser" key, so ThemeInfo has to be a type that Intent.putExtra
         * accepts. The activity is started from the outer fragment's mContext.
         */
        private void startThemePreviewActivity(ThemeInfo mThemeInfo) {
            Log.i(TAG, "mThemeInfo id is : " + mThemeInfo.getResourceId());
            final Intent previewIntent = new Intent();
            previewIntent.setClassName(RowLocalCategoryFragment.this.mContext,
                ThemePreviewBaseActivity.class.getName());
            previewIntent.putExtra("com.themecenter.objecttran.ser", mThemeInfo);
            RowLocalCategoryFragment.this.mContext.startActivity(previewIntent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view type decides both the inflated layout and the holder class stored in the
            // tag. Because recycling is per type, a reused convertView in either branch carries
            // the matching holder.
            final int viewType = getItemViewType(position);
            if (viewType == CATEGORY_TITLE){
                TitleHolder titleHolder;
                if (convertView == null) {
                    titleHolder = new TitleHolder();
                    convertView = mInflater.inflate(R.layout.row_local_category_title_layout,
                        parent, false);
                    titleHolder.mCategoryTitle =
                        (TextView)convertView.findViewById(R.id.local_category_title);
                    titleHolder.mMore =
                        (TextView)convertView.findViewById(R.id.local_category_more);
                    convertView.setTag(titleHolder);
                } else {
                    titleHolder = (TitleHolder)convertView.getTag();
                }

                // The category tag chosen here sets the title text and, in the listener below, the
                // key that the more link sends.
                final ThemeCategoryInfo themeCategoryInfo = (ThemeCategoryInfo)getItem(position);
                if (themeCategoryInfo.getThemeCategory().equals(CATEGORY_THEMESUITE)) {
                    titleHolder.mCategoryTitle.setText(R.string.custom_theme_system);
                    // In the lite build the suite title is made INVISIBLE, which keeps its space
                    // in the layout, while the more link stays active.
                    if (Utils.isLiteVersion(mContext)) {
                        titleHolder.mCategoryTitle.setVisibility(View.INVISIBLE);
                    }
                } else if (themeCategoryInfo.getThemeCategory().equals(CATEGORY_THEMELOCK)) {
                    titleHolder.mCategoryTitle.setText(R.string.custom_theme_lockscreen);
                } else if (themeCategoryInfo.getThemeCategory().equals(CATEGORY_THEMESYSTEMUI)) {
                    titleHolder.mCategoryTitle.setText(R.string.custom_theme_recenttask);
                }
                // A new listener is set on every bind and replaces the one from the view's
                // previous row, so a recycled title view opens the category of the row it now
                // shows.
                titleHolder.mMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (themeCategoryInfo.getThemeCategory().equals(CATEGORY_THEMESUITE)) {
                            RowLocalCategoryFragment.this.startListContainer(1);
                        } else if (themeCategoryInfo.getThemeCategory().equals(
                                   CATEGORY_THEMELOCK)) {
                            RowLocalCategoryFragment.this.startListContainer(2);
                        } else if (themeCategoryInfo.getThemeCategory().equals(
                                   CATEGORY_THEMESYSTEMUI)) {
                            RowLocalCategoryFragment.this.startListContainer(10);
                        }
                    }
                });
            } else if (viewType == CATEGORY_CONTENT) {
                ContentHolder contentHolder;
                if (convertView == null) {
                    contentHolder = new ContentHolder();
                    convertView = mInflater.inflate(R.layout.row_local_category_content_layout,
                        parent, false);
                    contentHolder.mImgThemePreview =
                        (RoundedImageView) convertView.findViewById(R.id.local_category_preview);
                    contentHolder.mThemeName =
                        (TextView) convertView.findViewById(R.id.local_category_themename);
                    convertView.setTag(contentHolder);
                } else {
                    contentHolder = (ContentHolder)convertView.getTag();
                }
                final ThemeCategoryInfo inCategoryInfo = (ThemeCategoryInfo) getItem(position);
                // The preview id comes from the table in doInBackground, so banner rows always
                // hold a real drawable id rather than the -1 used by titles. getActivity() is used
                // here, so binding relies on the fragment being attached.
                contentHolder.mImgThemePreview.setImageDrawable(getActivity().getResources()
                    .getDrawable(inCategoryInfo.getThemePreviewId()));
                // The text shown is the ThemeInfo's resource name; banner rows always have a
                // ThemeInfo, unlike titles.
                contentHolder.mThemeName.setText(inCategoryInfo.getThemeInfo().getResourceName());
                // Only the preview image is clickable, not the whole row. Like the title link, the
                // listener is replaced on each bind so it follows the row now shown.
                contentHolder.mImgThemePreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        LocalThemeCategoryAdapter.this.startThemePreviewActivity(
                            inCategoryInfo.getThemeInfo());
                    }
                });
            }
            return convertView;
        }

        /**
         * Each holder is stored as its row view's tag, so findViewById runs only when a row view
         * is first inflated.
         */
        class TitleHolder {
            public TextView mCategoryTitle;
            public TextView mMore;
        }

        /**
         * Holds the banner image and name of one content row view, filled once when that view is
         * inflated.
         */
        class ContentHolder {
            public RoundedImageView mImgThemePreview;
            public TextView mThemeName;
        }
    }
}
