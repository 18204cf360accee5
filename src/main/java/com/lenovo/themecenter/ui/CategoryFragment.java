/*
 * Shows the theme categories as a grid of five entries placed as the header of a list of five more
 * entries, plus a trailing blank row; each entry is a CustomTheme kept only when
 * Utils.isModuleEnable allows its category. initView runs from onActivityCreated, builds both
 * adapters and the content observer, and onResume/onPause register and unregister that observer on
 * the theme config URI. Each bound row computes its "currently used" summary on a background
 * AsyncTask from ProviderUtils values or the system ringtone. On touch, a press animation plays on
 * down; on up a release animation plays and, after 200 ms, ThemeListContainer is started with the
 * category's list key from createIntent.
 */
package com.lenovo.themecenter.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.frameworks.provider.ProviderUtils;
import com.lenovo.themecenter.ui.list.ThemeListContainer;
import com.lenovo.themecenter.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment {
    private static final String TAG = "CategoryFragment";

    /**
     * Category ids: getCategoryById turns each into a provider category string and createIntent
     * turns each into a list key; SYSTEM (-1) stands for the whole theme suite.
     */
    private static final int WALLPAPER = 11;
    private static final int ICONS = 12;
    private static final int LAUNCHER = 13;
    private static final int WIDGETS = 14;
    private static final int CALLSCREEN = 15;
    private static final int BOOTSHUT = 16;
    private static final int FONT = 17;
    private static final int SYSTEMUI = 18;
    private static final int IDEAFRIEND = 19;
    private static final int SYSTEM = -1;
    private static final int LOCKSCREEN = 10;
    private static final int LOCKSCREEN_WALLPAPER = 20;
    private static final int RING = 22;
    private static final int SYSTEMANIM = 21;

    /**
     * Intent extra name under which createIntent stores the list key.
     */
    public static final String CATEGORY_KEY = "category_key";

    /**
     * Single shared instance handed out by newInstance and kept for the life of the process.
     */
    private static CategoryFragment mInstance;
    /**
     * True between onResume and onPause; onResume refreshes the adapters only when it was false.
     */
    private boolean mResumed = false;
    /**
     * Guards the observer so it is registered at most once and unregistered only when registered.
     */
    private boolean mHsRegistered = false;

    private Context mContext;
    private GridView gridView_system;
    private EditText mSearchEditText;

    private ListView mListView;
    private CustomViewAdapter mAdapter_system;
    private CustomViewAdapter2 mAdapter_system2;
    private View mRootView;
    private MyContentObserver mObserver;
    /**
     * Written by loadActualDefaultRingtone inside a summary task and read back right after in that
     * same task.
     */
    private String mSys_ring_name;

    /**
     * Parallel arrays for the list rows: entry i of images2, titles2 and ids2 describe one row, so
     * the three must stay the same length because the adapters index titles and images by the ids
     * index.
     */
    private static final int[] images2 = { R.drawable.category_bootshut,
            R.drawable.category_systemwidget, R.drawable.category_ideafriend,
            R.drawable.category_systemui, R.drawable.category_call };
    /**
     * Parallel arrays for the grid header, with the same rule of equal length and shared index as
     * the list arrays.
     */
    private static final int[] images = { R.drawable.category_theme,
            R.drawable.category_wallpaper, R.drawable.category_font,
            R.drawable.category_ring, R.drawable.category_lockscreen, };

    private static final int[] titles2 = { R.string.custom_theme_boot_shut,
            R.string.custom_theme_widgets, R.string.custom_theme_ideafriend,
            R.string.custom_theme_systemui, R.string.custom_theme_callscreen };
    private static final int[] titles = { R.string.theme_suit,
            R.string.custom_theme_wallpaper, R.string.custom_theme_font,
            R.string.custom_theme_ring, R.string.custom_theme_lockscreen };
    private static final int[] ids = { SYSTEM, WALLPAPER, FONT, RING,
            LOCKSCREEN };
    private static final int[] ids2 = { BOOTSHUT, WIDGETS, IDEAFRIEND,
            SYSTEMUI, CALLSCREEN };

    private AnimationSet animationSet;
    /**
     * Allows one launch per resume across both adapters: the first up that launches clears it, and
     * only onResume sets it back to true.
     */
    private boolean mBPressOne = true;
    Animation anim;

    /**
     * Creates the fragment lazily and returns that same object on every later call.
     */
    public static CategoryFragment newInstance() {
        if (mInstance == null) {
            mInstance = new CategoryFragment();
        }
        return mInstance;
    }

    /**
     * Runs after onCreateView, so the fragment's views are already in the activity and initView
     * can find them; mContext is set here before the adapters need it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching; the container attaches the returned view.
        mRootView = inflater.inflate(R.layout.homepage_category2, container,
                false);
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().hide();
        }
        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume ~~");

        // mContext is null until onActivityCreated, so a resume before that registers nothing; the
        // true flag also reports changes on descendant URIs.
        if (mContext != null && !mHsRegistered) {
            mHsRegistered = true;
            mContext.getContentResolver().registerContentObserver(
                    ProviderUtils.CONTENT_URI_CONFIG, true, mObserver);
        }

        // After a pause the observer was off, so the summaries are rebuilt here to pick up changes
        // made meanwhile.
        if (!mResumed) {
            Log.i(TAG, "onResume, notifyDataSetChanged!");
            if (mAdapter_system != null) {
                mAdapter_system.notifyDataSetChanged();
            }
            if (mAdapter_system2 != null) {
                mAdapter_system2.notifyDataSetChanged();
            }
        }

        mResumed = true;
        mBPressOne = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        mResumed = false;
        // Unregistering here pairs with the registration in onResume, so no change callbacks
        // arrive while paused.
        if (mContext != null && mHsRegistered) {
            mHsRegistered = false;
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        }
    }

    private void initView() {
        // The grid is inflated on its own and added as the list's header, so grid and list scroll
        // as one view.
        View parent = LayoutInflater.from(getActivity()).inflate(
                R.layout.category_gridview, null);
        gridView_system = (GridView) parent.findViewById(R.id.list_category2);
        if (gridView_system != null) {
            mAdapter_system = new CustomViewAdapter(getActivity(), titles,
                    images, ids);
            gridView_system.setAdapter(mAdapter_system);
        }

        // Looked up through the activity's view tree, which holds the fragment's root by the time
        // onActivityCreated runs.
        mListView = (ListView) getActivity().findViewById(
                R.id.category_listview);
        if (mListView != null) {
            mListView.addHeaderView(parent);
            mAdapter_system2 = new CustomViewAdapter2(getActivity(), titles2,
                    images2, ids2);
            mListView.setAdapter(mAdapter_system2);
        }

        mSearchEditText = (EditText) getActivity().findViewById(
                R.id.home_editext);
        mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // swallow the enter key press
                if (KeyEvent.KEYCODE_ENTER == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    handled = true;
                }

                // Returning false lets every other key, including the Enter release, reach the
                // view's normal handling.
                return handled;
            }
        });

        // Created last in initView; since onActivityCreated precedes onResume, the observer exists
        // before onResume registers it.
        mObserver = new MyContentObserver();
    }

    /**
     * The Handler is made on the thread that builds the observer (the main thread in initView), so
     * onChange runs there and can touch the grid adapter; only the grid is refreshed, and its
     * rebinding calls updateSummary again.
     */
    private class MyContentObserver extends ContentObserver {
        public MyContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            if (mAdapter_system != null) {
                mAdapter_system.notifyDataSetChanged();
            }
        }
    }

    public void refreshUsingPkg() {
    }

    /**
     * custom imageview and textview
     * 
     */
    class CustomTheme {
        private int titleRes;

        private int imageId;
        private int id;
        /**
         * Derived once from id in the constructor; ids that getCategoryById does not list give "".
         */
        private String category = "";

        public CustomTheme(int title, int image, int id) {
            this.titleRes = title;
            this.imageId = image;
            this.id = id;
            category = getCategoryById(this.id);
        }

        /**
         * Returns exactly what Utils.isModuleEnable reports for this entry's category; needs
         * mContext set, which holds because the adapters are built in initView.
         */
        public boolean isEnable() {
            boolean flag = true;
            if (flag) {
                if (Utils.isModuleEnable(mContext, category)) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
            return flag;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public void setTitle(int titleRes) {
            this.titleRes = titleRes;
        }

        /**
         * Each call starts a new AsyncTask: the label is worked out in doInBackground and written
         * to the given TextView on the UI thread.
         */
        public void updateSummary(TextView tv) {
            new AsyncTask<Object, Void, String>() {
                TextView mView;
                {
                    mView = tv;
                }

                @Override
                public String doInBackground(Object... params) {
                    // Starts from the default-package label; wallpaper and lockscreen wallpaper
                    // always show the "unfound" label instead.
                    String usingName = mContext
                            .getString(R.string.default_package);
                    if (id == WALLPAPER || id == LOCKSCREEN_WALLPAPER) {
                        usingName = mContext
                                .getString(R.string.custom_theme_unfound);
                    } else if (id == FONT) {
                        usingName = mContext
                                .getString(R.string.custom_theme_unfound);
                        // The current font value falls back to the category default; a non-empty
                        // value is turned into a label, otherwise "unfound" stays.
                        String defVal = ProviderUtils
                                .getDefaultThemeConfigValue(mContext, category,
                                        null);
                        String font = ProviderUtils.getCurrentThemeConfigValue(
                                mContext, category, defVal);
                        if (font != null && !"".equals(font)) {
                            usingName = Utils.getLabelFromResourceId(category,
                                    font, usingName);
                        }
                    } else if (id == RING) {
                        // Fills mSys_ring_name with the system ringtone title, or "unfound" when
                        // it cannot be read, and uses it as the summary.
                        loadActualDefaultRingtone();
                        usingName = mSys_ring_name;
                    } else {
                        // For the other categories the three checks run in order and a later match
                        // overrides an earlier one; for example a current value found under
                        // "launcher" in CLASSIC_MAP shows the classic default label even if the
                        // first check set a resource label, while a value found only under this
                        // entry's own category keeps the default-package label.
                        String defVal = ProviderUtils
                                .getDefaultThemeConfigValue(mContext, category,
                                        null);
                        String current = ProviderUtils
                                .getCurrentThemeConfigValue(mContext, category,
                                        defVal);
                        if (current != null && !"".equals(current)) {
                            if (!Utils.isMapContains(Utils.CLASSIC_MAP,
                                    category, current)) {
                                usingName = Utils.getLabelFromResourceId(
                                        category, current, usingName);
                            }
                            if (Utils.isMapContains(Utils.CLASSIC_MAP,
                                    "launcher", current)) {
                                usingName = mContext
                                        .getString(R.string.default_package_classic);
                            }
                            if (Utils.isMapContains(Utils.CLASSIC_MAP,
                                    "themesuite", current)) {
                                usingName = Utils.getLabelFromResourceId(
                                        category, current, usingName);
                            }
                        }
                    }
                    return usingName;
                }

                @Override
                public void onPostExecute(String currentTheme) {
                    if (mView != null) {
                        mView.setText(currentTheme);
                    }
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
     * custom adapter
     * 
     */
    class CustomViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Holds only enabled entries, in the order of the ids array passed in.
         */
        private List<CustomTheme> customs = new ArrayList<CustomTheme>();
        /**
         * A down plays the press animation only while this is true; the down clears it and the
         * launching up sets it back.
         */
        private boolean mBDown = true;

        public CustomViewAdapter(Context context, int[] titles, int[] images,
                int[] ids) {
            inflater = LayoutInflater.from(context);
            for (int i = 0; i < ids.length; i++) {
                CustomTheme custom = new CustomTheme(titles[i], images[i],
                        ids[i]);
                if (custom.isEnable()) {
                    customs.add(custom);
                }
            }
            // anim and animationSet are fragment fields, so the second adapter's constructor
            // reassigns them and both adapters' touch handlers use the last loaded ones.
            anim = AnimationUtils.loadAnimation(mContext, R.anim.category_press);
            animationSet = new AnimationSet(true);
            animationSet.addAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.category_up));
        }

        @Override
        public int getCount() {
            return customs != null ? customs.size() : 0;
        }

        @Override
        public CustomTheme getItem(int position) {
            return customs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return customs != null ? customs.get(position).getId() : 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            // A new row caches its children in a ViewHolder stored as the tag; a recycled row
            // takes the holder back from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_gridview_item2,
                        parent, false);
                holder = new ViewHolder();
                holder.id = customs.get(position).getId();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.summary = (TextView) convertView
                        .findViewById(R.id.summary);
                holder.image = (ImageView) convertView.findViewById(R.id.image2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CustomTheme custom = customs.get(position);
            holder.title.setText(custom.getTitleRes());
            // The summary is recomputed on every bind, so a data refresh re-reads the current
            // theme values.
            custom.updateSummary(holder.summary);
            holder.image.setImageResource(customs.get(position).getImageId());

            final ViewHolder holder2 = holder;
            // A new listener is set on every bind; returning true consumes all touch events on the
            // row, so no click handling runs.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            && mBDown == true) {
                        holder2.image.startAnimation(anim);
                        mBDown = false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            && mBPressOne == true) {
                        // Reached only on the first up since the last resume; later ups neither
                        // animate nor launch until onResume resets mBPressOne.
                        mBDown = true;
                        mBPressOne = false;
                        holder2.image.startAnimation(animationSet);
                        // If the fragment is detached or the id has no list key, the touch is
                        // consumed without launching, and mBPressOne stays false.
                        if (getActivity() == null
                                || createIntent(mAdapter_system
                                        .getItem(position).id,
                                        mAdapter_system.getItem(holder2.positon).titleRes) == null) {
                            return true;
                        }
                        // let the release animation play before opening the list
                        new Thread() {
                            public void run() {

                                try {
                                    // After the 200 ms wait the activity is fetched again because
                                    // the fragment may have been detached meanwhile.
                                    Thread.sleep(200);
                                    Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.startActivity(createIntent(
                                            mAdapter_system.getItem(position).id,
                                            mAdapter_system
                                                    .getItem(holder2.positon).titleRes));
                                } catch (InterruptedException e) {
                                    // An interrupted sleep only prints the trace, so no activity
                                    // is started.
                                    e.printStackTrace();
                                }

                            }
                        }.start();

                    }
                    return true;
                }
            });

            return convertView;
        }
    }

    /**
     * custom adapter
     * 
     */
    class CustomViewAdapter2 extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Enabled entries followed by one null entry, so getCount is the number of enabled entries
         * plus one.
         */
        private List<CustomTheme> customs = new ArrayList<CustomTheme>();
        private boolean mBDown = true;

        public CustomViewAdapter2(Context context, int[] titles, int[] images,
                int[] ids) {
            inflater = LayoutInflater.from(context);
            for (int i = 0; i < ids.length; i++) {
                CustomTheme custom = new CustomTheme(titles[i], images[i],
                        ids[i]);
                if (custom.isEnable()) {
                    customs.add(custom);
                    Log.d(TAG, "ids = " + ids[i]);
                }
            }
            // trailing empty row
            customs.add(null);
            // These loads replace the ones made by the grid adapter's constructor.
            anim = AnimationUtils.loadAnimation(mContext, R.anim.category_press);
            animationSet = new AnimationSet(true);
            animationSet.addAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.category_up));
        }

        @Override
        public int getCount() {
            return customs != null ? customs.size() : 0;
        }

        @Override
        public CustomTheme getItem(int position) {
            return customs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The trailing null row reports id 0.
            return customs != null ? (customs.get(position) != null ? customs
                    .get(position).getId() : 0) : 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            // A view without a tag is the bare trailing row, so it is never reused for a data row
            // and a fresh one is inflated.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(
                        R.layout.category_gridview_item2_2, parent, false);
                holder = new ViewHolder();
                // The trailing null entry returns the bare layout with no tag and no touch
                // listener.
                if (customs.get(position) == null) {
                    return convertView;
                }
                holder.id = customs.get(position).getId();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.summary = (TextView) convertView
                        .findViewById(R.id.summary);
                holder.image = (ImageView) convertView.findViewById(R.id.image2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CustomTheme custom = customs.get(position);
            // Binding and the touch listener are set only for real entries.
            if (custom != null) {
                holder.title.setText(custom.getTitleRes());
                custom.updateSummary(holder.summary);
                holder.image
                        .setImageResource(customs.get(position).getImageId());

                final ViewHolder holder2 = holder;
                convertView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.i(TAG, "onTouch");
                        if (event.getAction() == MotionEvent.ACTION_DOWN
                                && mBDown == true) {
                            holder2.image.startAnimation(anim);
                            mBDown = false;
                        } else if (event.getAction() == MotionEvent.ACTION_UP
                                && mBPressOne == true) {
                            mBDown = true;
                            mBPressOne = false;
                            holder2.image.startAnimation(animationSet);
                            // Both the id and the title come from this adapter's entry at the
                            // bound position.
                            if (getActivity() == null
                                    || createIntent(mAdapter_system2.getItem(
                                            position).id,
                                            mAdapter_system2.getItem(position).titleRes) == null) {
                                return true;
                            }
                            // let the release animation play before opening the list
                            new Thread() {
                                public void run() {

                                    try {
                                        Thread.sleep(200);
                                        Activity activity = getActivity();
                                        if (activity == null) {
                                            return;
                                        }
                                        activity.startActivity(createIntent(
                                                mAdapter_system2
                                                        .getItem(position).id,
                                                mAdapter_system2
                                                        .getItem(position).titleRes));
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }.start();

                        }
                        return true;
                    }
                });
            }

            return convertView;
        }

    }

    /**
     * Caches a row's views so recycled rows skip findViewById; id is set when the row is first
     * inflated.
     */
    static class ViewHolder {
        public TextView title;
        public TextView summary;
        public int id;
        public int positon;
        public ImageView image;
    }

    /**
     * Maps a category id to the provider category name; for example RING (22) gives "ring", and an
     * id not listed, such as 0, gives "".
     */
    private String getCategoryById(int id) {
        String category = "";
        switch (id) {
        case WALLPAPER:
            category = "wallpaper";
            break;
        case LOCKSCREEN_WALLPAPER:
            category = "lockscreen_wallpaper";
            break;
        case LOCKSCREEN:
            category = "lockscreen";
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
        case CALLSCREEN:
            category = "callscreen";
            break;
        case BOOTSHUT:
            category = "bootshut";
            break;
        case FONT:
            category = "font";
            break;
        case SYSTEMUI:
            category = "systemui";
            break;
        case IDEAFRIEND:
            category = "ideafriend";
            break;
        case SYSTEM:
            category = "themesuite";
            break;
        case SYSTEMANIM:
            category = "systemanim";
            break;
        case RING:
            category = "ring";
            break;
        }
        return category;
    }

    /**
     * Maps a category id to a list key for ThemeListContainer; for example FONT (17) gives key 9,
     * RING (22) gives key 14, and an unlisted id returns null, which the touch handlers treat as
     * nothing to open.
     */
    private Intent createIntent(final int id, final int titleResId) {
        Log.i(TAG, "createIntent.id = " + id);
        Intent i = null;
        int key = 1;
        switch (id) {
        case WALLPAPER:
            key = 3;
            break;
        case LOCKSCREEN_WALLPAPER:
            key = 12;
            break;
        case ICONS:
            key = 4;
            break;
        case LAUNCHER:
            key = 5;
            break;
        case WIDGETS:
            key = 6;
            break;
        case CALLSCREEN:
            key = 7;
            break;
        case BOOTSHUT:
            key = 8;
            break;
        case FONT:
            key = 9;
            break;
        case SYSTEMUI:
            key = 10;
            break;
        case IDEAFRIEND:
            key = 11;
            break;
        case SYSTEM:
            key = 1;
            break;
        case SYSTEMANIM:
            key = 13;
            break;
        case LOCKSCREEN:
            key = 2;
            break;
        case RING:
            key = 14;
            break;
        default:
            return i;
        }
        // mContext is the host activity, so the intent targets ThemeListContainer in this package.
        i = new Intent(mContext, ThemeListContainer.class);
        i.putExtra(CATEGORY_KEY, key);
        return i;
    }

    /**
     * Reads the current default ringtone URI and stores its title in mSys_ring_name; it runs
     * inside a summary task's doInBackground.
     */
    void loadActualDefaultRingtone() {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext,
                RingtoneManager.TYPE_RINGTONE);
        mSys_ring_name = getInternalMediaPath(uri);
    }

    /**
     * Queries the ringtone URI for its title column; any exception from the query is logged and
     * the fallback label is used.
     */
    private String getInternalMediaPath(Uri mUri) {
        String title = null;
        Cursor cursor = null;
        String[] columns = { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, };
        try {
            cursor = mContext.getContentResolver().query(mUri, columns,
                    null, null, null);
            // Only the first row is read.
            if ((cursor != null) && (cursor.moveToFirst())) {
                title = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE));
            }
        } catch (Exception e) {
            Log.d(TAG, "getInternalMediaPath e" + e);
        } finally {
            // Closed in finally so the cursor is released on success and on error.
            if (cursor != null) {
                cursor.close();
            }
        }

        // No row, a null title or a failed query all end here with the "unfound" label, so the
        // method never returns null.
        if (title==null) {
            title = mContext.getString(R.string.custom_theme_unfound);
        }

        return title;
    }
}
