/*
 * Shows a grid of wallpaper pictures. The pictures come from an OEM preload folder, from drawable
 * arrays in an installed wallpaper package, and from the download pictures folder on internal and
 * external storage. After onCreateView finds the grid, initData builds the system list once, then
 * initLocalItem merges that list with entry tiles and storage images into mLocalPicList, and an
 * INITADAPTER message binds the adapter. onResume and a MediaStore observer post REFRESH_LIST,
 * which rebuilds the list on the handler thread. The fragment also builds a popup of other
 * set-wallpaper activities and passes delete-mode calls to the adapter.
 */
package com.lenovo.themecenter.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lenovo.themecenter.BaseFragment;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.fileoperator.FileGlobal;
import com.lenovo.themecenter.model.fileoperator.FileOperation;
import com.lenovo.themecenter.model.fileoperator.FileStr;
import com.lenovo.themecenter.model.fileoperator.LocalUtils;
import com.lenovo.themecenter.model.reflect.EnvironmentEx;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalPicsWallpaperFragment extends BaseFragment {

    private View mEntireView;

    private Context mContext;

    private List<LocalPic> mLocalPicList;

    private static final String TAG = "LocalPicsWallpaperFragment";

    private boolean MTK_S3D_SUPPORT = true;

    private static final String VIDEO_LIVE_WALLPAPER_PACKAGE = "com.mediatek.vlw";

    public static final String PKGNAME_LIVEWALLPAPER = "com.android.wallpaper.livepicker";

    public static final String PKGNAME_THEMECENTER = "com.lenovo.themecenter";

    public static final String PKGNAME_SCG = "com.lenovo.scg";

    public static final String PKGNAME_SCG_LITE = "com.lenovo.scgmtk";

    public static final String PKGNAME_TELECOM_WALLPAPER = "com.lenovo.telwallpaper";

    public static final String WALLPAPER_PKG = "com.lenovo.ideawallpaper";

    public static final String WALLPAPER_PKG_EX = "com.lenovo.syswallpaper";

    public static final String LE_LAUNCHER = "com.lenovo.launcher";

    public static final String HD_LAUNCHER = "com.lenovo.launcherhd";

    public static final String X_LAUNCHER = "com.lenovo.xlauncher";

    public static final String PKGNAME_TK = "com.android.gallery3d";

    /**
     * Appended to a storage root to get the scanned folder; for a root of "/mnt/sdcard" the folder
     * is "/mnt/sdcard/Download/pictures/".
     */
    public static final String PATH = "/Download/pictures/";

    /**
     * Message codes handled by mHandler; each is sent with sendEmptyMessage, so only what is read.
     */
    private static final int REFRESH_LIST = 1001;

    private static final int INITADAPTER = 1002;

    private static final int NOSDCARD = 1003;

    private static final int IMAGE_REQUESTCOED = 1014;

    private ImageObserver mMediaObserver;

    /**
     * Built without an explicit looper, so it runs on the looper of the thread that constructs the
     * fragment; every list rebuild and adapter change goes through it.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Clears the merged list and refills it from mSystemPicList and storage inside one
                // lock, so code synchronizing on the same list never sees it half rebuilt. The
                // adapter is only updated in static mode because live mode shows liveSystemPicList
                // instead.
                case REFRESH_LIST: {
                    synchronized (mLocalPicList) {
                        mLocalPicList.clear();
                        Log.i(TAG, "REFRESH_LIST");
                        initLocalItem();
                        if (mLocalPicsAdapter != null) {
                            if (isStatic) {
                                mLocalPicsAdapter.putArrayList(mLocalPicList, true);
                                mLocalPicsAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                }
                    break;

                // Needs the grid from onCreateView, an attached activity and the list from
                // initData; if any is missing the message is dropped and no adapter is created.
                case INITADAPTER: {
                    if (mSpecialGridView == null || getActivity() == null || mLocalPicList == null) {
                        return;
                    }
                    // A new adapter is built each time, which is why initData frees any older one
                    // before sending this message.
                    mLocalPicsAdapter = new LocalPicsWallpaperAdapter(getActivity(), mLocalPicList, defaultBitmap);
                    mSpecialGridView.setOnScrollListener(mOnScrollListener);
                    mSpecialGridView.setAdapter(mLocalPicsAdapter);
                }
                    break;

                case NOSDCARD:
                    Toast.makeText(mContext, R.string.no_sdcard, Toast.LENGTH_LONG).show();
                    break;
            }
        };
    };

    private GridView mSpecialGridView;

    private LocalPicsWallpaperAdapter mLocalPicsAdapter;

    private Bitmap defaultBitmap;

    /**
     * Tells the adapter whether a fling is in progress. On IDLE the flag is cleared and the grid
     * is redrawn, so cells drawn while flinging are refreshed once motion stops.
     */
    private OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (null != mLocalPicsAdapter) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        mLocalPicsAdapter.setIsScrolling(false);
                        mLocalPicsAdapter.notifyDataSetChanged();
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mLocalPicsAdapter.setIsScrolling(false);
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        mLocalPicsAdapter.setIsScrolling(true);
                        break;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * True while the grid shows static pictures. It gates REFRESH_LIST updates and picks the
     * toggle label in populateWallpaperTypes.
     */
    public boolean isStatic = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // view itself.
        mEntireView = inflater.inflate(R.layout.localpics_wallpaper_gridview, container, false);
        mContext = getActivity();
        initWidget();
        
        Utils.saveRunHistory(mContext);
        return mEntireView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHandler != null) {
            // Each resume rebuilds the list so files added or removed while the fragment was
            // hidden show up.
            mHandler.sendEmptyMessage(REFRESH_LIST);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mSpecialGridView is already set when the INITADAPTER message
        // is handled.
        initData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void initWidget() {
        mSpecialGridView = (GridView)mEntireView.findViewById(R.id.localpics_gridview);
    }

    private void initData() {
        // With no usable storage root, only a toast is shown; the lists, default bitmap and
        // observer are then never created.
        String sdpath = LocalUtils.getCorrectSdCardPath();
        if (sdpath == null) {
            mHandler.sendEmptyMessage(NOSDCARD);
        } else {
            mLocalPicList = new ArrayList<LocalPic>();
            mSystemPicList = new ArrayList<LocalPic>();
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.nine_patch_icn);
            // The default bitmap is merged from a background and an icon and passed to every
            // adapter created by INITADAPTER.
            defaultBitmap = DpToPxUtills.mergeBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.nine_patch_bg), icon, 105,
                    100);
            mMediaObserver = new ImageObserver(mHandler);
            // Watches only the external images URI, not its descendants. Changes there reach
            // ImageObserver, which posts REFRESH_LIST.
            getActivity().getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mMediaObserver);
            if (mLocalPicsAdapter != null) {
                mLocalPicsAdapter.freeRes();
                mLocalPicsAdapter = null;

            }

            // Preload and package wallpapers are collected once into mSystemPicList. initLocalItem
            // copies them into the merged list on every rebuild, so they are not scanned again.
            initPreloadWallpapers();
            initSystemWallpapers();

            Log.i(TAG, "new Thread + initLocalItem");
            initLocalItem();
            if (mHandler != null) {
                mHandler.sendEmptyMessage(INITADAPTER);
            }

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (!mLocalPicsAdapter.getIsDeleteMode()) {

        }
    };

    /**
     * Adds each recognised image in the OEM vendor wallpaper folder as a file-backed entry with no
     * Resources. Files whose MIME type is unknown or not an image are skipped.
     */
    private void initPreloadWallpapers() {
        if (mSystemPicList == null)
            mSystemPicList = new ArrayList<LocalPic>();
        String path = EnvironmentEx.getOemDirectoryPath() + "/etc/vendor_wallpapers/";
        File folder = new File(path);
        if (!folder.exists()) {
            Log.v(TAG, path + " does not exist!");
        } else {
            for (String tmp : folder.list()) {
                String mimeType = FileStr.getMimeType(path + tmp);
                if (mimeType != null && FileStr.isImageFile(mimeType)) {
                    mSystemPicList.add(new LocalPic(path + tmp, null, "", 0, 0));
                }
            }
        }

    }

    /**
     * Resolves any activity of the primary wallpaper package using an intent limited to that
     * package. The second package is tried only when the first resolves nothing, so at most one
     * package's arrays are read. For the chosen package, the "wallpapers", "lockscreen_wallpapers"
     * and "extra_wallpapers" arrays are added in that order.
     */
    private void initSystemWallpapers() {
        PackageManager pm = mContext.getPackageManager();
        Intent intent = new Intent();
        intent.setPackage(WALLPAPER_PKG);
        ResolveInfo info = mContext.getPackageManager().resolveActivity(intent,
                PackageManager.GET_META_DATA);
        if (info != null) {
            try {
                Resources mThemeResources = pm.getResourcesForApplication(info.activityInfo.applicationInfo);
                // getIdentifier returns 0 when an array is absent. addWallpapers then catches the
                // NotFoundException, so one missing array skips only itself.
                int wallpaper_arrayId = mThemeResources.getIdentifier("wallpapers", "array",
                        WALLPAPER_PKG);
                int lockscreen_wallpaper_arrayId = mThemeResources.getIdentifier("lockscreen_wallpapers",
                        "array", WALLPAPER_PKG);
                int exwallpaper_arrayId = mThemeResources.getIdentifier("extra_wallpapers", "array",
                        WALLPAPER_PKG);
                addWallpapers(mThemeResources, WALLPAPER_PKG, wallpaper_arrayId);
                addWallpapers(mThemeResources, WALLPAPER_PKG, lockscreen_wallpaper_arrayId);
                addWallpapers(mThemeResources, WALLPAPER_PKG, exwallpaper_arrayId);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            intent.setPackage(WALLPAPER_PKG_EX);
            info = mContext.getPackageManager().resolveActivity(intent,
                    PackageManager.GET_META_DATA);
            if (info != null) {
                try {
                    Resources mThemeResources = pm.getResourcesForApplication(info.activityInfo.applicationInfo);
                    int wallpaper_arrayId = mThemeResources.getIdentifier("wallpapers", "array",
                            WALLPAPER_PKG_EX);
                    int lockscreen_wallpaper_arrayId = mThemeResources.getIdentifier("lockscreen_wallpapers",
                            "array", WALLPAPER_PKG_EX);
                    int exwallpaper_arrayId = mThemeResources.getIdentifier("extra_wallpapers", "array",
                            WALLPAPER_PKG_EX);
                    addWallpapers(mThemeResources, WALLPAPER_PKG_EX, wallpaper_arrayId);
                    addWallpapers(mThemeResources, WALLPAPER_PKG_EX, lockscreen_wallpaper_arrayId);
                    addWallpapers(mThemeResources, WALLPAPER_PKG_EX, exwallpaper_arrayId);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Builds the merged list in this order: system entries, then entry tiles inserted at the
     * front, then internal images, then external images. With gallery and online entries both
     * supported, three system wallpapers and two internal images, the result is [gallery, online,
     * sys1, sys2, sys3, img1, img2].
     */
    private void initLocalItem() {

        if (mLocalPicList == null)
            mLocalPicList = new ArrayList<LocalPic>();
        mLocalPicList.addAll(mSystemPicList);

        String sdpath = LocalUtils.getCorrectSdCardPath();
        // Built before the null check but used only in the branch where sdpath is non-null.
        String path = sdpath + PATH;
        if (sdpath == null) {
            mHandler.sendEmptyMessage(NOSDCARD);
        } else {
            File folder = new File(path);
            // Entry tiles have an empty path and use their label text to mark the tile kind. The
            // online tile goes to index 1 after the gallery tile, or to index 0 when there is no
            // gallery tile.
            if (AdapterUtils.isGalleryEntranceSupport(mContext)) {
                Log.i(TAG, "isGalleryEntranceSupport support add 0");
                LocalPic enter = new LocalPic("", null, "enter gallery", 0, 0);
                mLocalPicList.add(0, enter);
                if (AdapterUtils.isOnlineEntranceSupport(mContext)) {
                    LocalPic enters = new LocalPic("", null, "enter online", 0, 0);
                    mLocalPicList.add(1, enters);
                }
            } else {
                if (AdapterUtils.isOnlineEntranceSupport(mContext)) {
                    LocalPic enter = new LocalPic("", null, "enter online", 0, 0);
                    mLocalPicList.add(0, enter);
                }
            }

            // A missing folder is only created, since a new folder has no images to scan.
            if (!folder.exists()) {
                FileOperation.mkDir(folder);
            } else {
                // A null listing ends the whole method, so the external card is not scanned
                // either.
                if (folder.list() == null) {
                    return;
                }

                for (String tmp : folder.list()) {

                    String mimeType = FileStr.getMimeType(path + tmp);

                    // The file type cannot be recognized
                    if (mimeType == null) {
                        continue;
                    }

                    if (FileStr.isImageFile(mimeType)) {
                        mLocalPicList.add(new LocalPic(path + tmp, null, "", 0, 0));
                    }
                }
            }
            // The external card is scanned only when it is mounted and its root path resolves;
            // otherwise the list keeps only internal entries.
            if (!LocalUtils.checkExternelCardMount(mContext, FileGlobal.rootFolder2)) {
                return;
            }
            String epath = LocalUtils.getExternelSdCardPath(mContext);
            if (epath == null) {
                return;
            }
            path = epath + PATH;
            folder = new File(path);
            if (!folder.exists()) {
                FileOperation.mkDir(folder);
            } else {
                if (folder.list() == null) {
                    return;
                }
                for (String tmp : folder.list()) {
                    String mimeType = FileStr.getMimeType(path + tmp);
                    // The file type cannot be recognized
                    if (mimeType == null) {
                        continue;
                    }

                    if (FileStr.isImageFile(mimeType)) {
                        mLocalPicList.add(new LocalPic(path + tmp, null, "", 0, 0));
                    }
                }

            }
        }
    }

    // System Wallpapers
    private List<LocalPic> mSystemPicList;

    /**
     * For each drawable name in the array, adds a resource-backed entry that holds the package
     * Resources, the package name, the drawable id and a thumbnail id. For a name "w01" the
     * thumbnail is the drawable "w01_small"; it is 0 if that drawable does not exist.
     */
    private void addWallpapers(Resources resources, String packageName, int list) {
        try {

            String[] extras = resources.getStringArray(list);
            for (String extra : extras) {
                int res = resources.getIdentifier(extra, "drawable", packageName);
                // Names with no matching drawable are skipped, so the string array may list more
                // names than the package provides.
                if (res != 0) {
                    final int thumbRes = resources.getIdentifier(extra + "_small", "drawable",
                            packageName);

                    if (mSystemPicList != null)
                        mSystemPicList.add(new LocalPic(extra, resources, packageName, res, thumbRes));

                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Frees the adapter and unregisters the observer before the super call, while getActivity
        // still returns the host activity.
        if (mLocalPicsAdapter != null) {
            mLocalPicsAdapter.freeRes();
        }
        if (null != mMediaObserver) {
            getActivity().getContentResolver().unregisterContentObserver(mMediaObserver);
            mMediaObserver = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the merged static list again; the true flag matches the one REFRESH_LIST passes for
     * static content.
     */
    public void initstaticWallpaper() {
        if (mLocalPicsAdapter != null) {
            mLocalPicsAdapter.putArrayList(mLocalPicList, true);
            mLocalPicsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Queries every service that handles the wallpaper service action and resets liveSystemPicList
     * before passing the results to the enumerator task.
     */
    public void initLiveWallpapers() {
        PackageManager pm = mContext.getPackageManager();

        final List<ResolveInfo> list = pm.queryIntentServices(new Intent(
                WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        if (liveSystemPicList != null)
            liveSystemPicList.clear();
        liveSystemPicList = new ArrayList<LocalPic>();
        new LiveWallpaperEnumerator(mContext).execute(new List[] {
            list
        });
    }

    private List<LocalPic> liveSystemPicList;

    private class LiveWallpaperEnumerator extends
            AsyncTask<List<ResolveInfo>, LiveWallpaperInfo, Void> {
        private Context mContext;

        public LiveWallpaperEnumerator(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(List<ResolveInfo>... args) {

            return null;
        }

        @Override
        protected void onProgressUpdate(LiveWallpaperInfo... values) {

            for (LiveWallpaperInfo lwp : values) {
                lwp.thumbnail.setDither(true);
                LocalPic lp = new LocalPic(lwp);
                lp.setDynamic(true);
                liveSystemPicList.add(lp);
            }

            mLocalPicsAdapter.putArrayList(liveSystemPicList, false);
            mLocalPicsAdapter.notifyDataSetChanged();

            Log.d(TAG, " onProgressUpdate ,liveSystemPicList.size() = " + liveSystemPicList.size());
        }

    }

    /**
     * Runs onChange on the handler passed in, which is mHandler here. It recreates the download
     * pictures folder if it was deleted.
     */
    class ImageObserver extends ContentObserver {
        Handler handler;

        public ImageObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            String sd = LocalUtils.getCorrectSdCardPath();
            if (sd != null) {
                String path = sd + PATH;
                Log.d(TAG, "path = " + path);
                File folder = new File(path);
                if (!folder.exists()) {
                    Log.d(TAG, "newDir");
                    FileOperation.newDir(path);
                }

                // mSystemPicList is non-null only after initData found storage, so no refresh is
                // posted before the lists exist.
                if (mSystemPicList != null) {
                    mHandler.sendEmptyMessage(REFRESH_LIST);
                }

            }
        }
    }

    /**
     * Holds one explicit intent per filtered activity in populateWallpaperTypes. Index i here
     * matches label i + 1 in the list it returns.
     */
    private List<Intent> mExWallpaperIntent = new ArrayList<Intent>();

    /**
     * Returns popup labels. The first is a toggle that reads live in static mode and static
     * otherwise, followed by the label of each set-wallpaper activity that passes the package
     * filters. The intent list is cleared first, so calling this again does not duplicate entries.
     */
    public List populateWallpaperTypes() {
        final Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        PackageManager pm = mContext.getPackageManager();
        final List<ResolveInfo> rList = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        List<String> ExWallpaperList = new ArrayList<String>();
        mExWallpaperIntent.clear();
        if (isStatic) {
            ExWallpaperList.add(0, getResources().getString(R.string.wallpaper_live));
        } else {
            ExWallpaperList.add(0, getResources().getString(R.string.wallpaper_static));
        }
        if (rList != null && rList.size() > 0) {
            for (ResolveInfo info : rList) {
                boolean passesFirstFilter = false;
                boolean passesSecondFilter = false;
                // filter out the rom unwanted item
                // like telecom , themecenter , x-launcher , google photo
                if (!info.activityInfo.packageName.equals(PKGNAME_THEMECENTER)
                        && !info.activityInfo.packageName.equals(PKGNAME_SCG)
                        && !info.activityInfo.packageName.equals(PKGNAME_LIVEWALLPAPER)
                        && !info.activityInfo.packageName.equals(LE_LAUNCHER)
                        && !info.activityInfo.packageName.equals(X_LAUNCHER)
                        && !info.activityInfo.packageName.equals(HD_LAUNCHER)
                        && !info.activityInfo.packageName.equals(GOOGLE_PHOTO)) {
                    passesFirstFilter = true;
                }

                if (!info.activityInfo.packageName.equals(PKGNAME_TK)
                        && !info.activityInfo.packageName.equals(WALLPAPER_PKG)
                        && !info.activityInfo.packageName.equals(WALLPAPER_PKG_EX)
                        && !info.activityInfo.packageName.equals(PKGNAME_SCG_LITE)) {
                    passesSecondFilter = true;
                }

                // An activity is kept only if its package appears in neither exclusion group and
                // is not the telecom wallpaper package.
                if (passesFirstFilter && passesSecondFilter
                        && !info.activityInfo.packageName.equals(PKGNAME_TELECOM_WALLPAPER)) {
                    Intent prefIntent = new Intent(intent);
                    prefIntent.setComponent(new ComponentName(info.activityInfo.packageName,
                            info.activityInfo.name));
                    mExWallpaperIntent.add(prefIntent);
                    CharSequence label = null;
                    label = info.loadLabel(pm);
                    // Falls back to the package name when the activity has no label.
                    if (label == null) {
                        label = info.activityInfo.packageName;
                    }
                    ExWallpaperList.add(label.toString());
                }
            }
        }

        return ExWallpaperList;
    }

    public static final String GOOGLE_PHOTO = "com.google.android.apps.plus";

    /**
     * Expects the list returned by populateWallpaperTypes, since clicks past row 0 index
     * mExWallpaperIntent at position minus one.
     */
    public void initLocalSort(final PopupWindow popupWindow, View layout, List exWallpaperList) {
        ListView listview = (ListView)layout.findViewById(R.id.wallpaper_pop_listview);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < exWallpaperList.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("text", exWallpaperList.get(i));
            listItem.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), listItem,
                R.layout.wallpaper_pop_listview_local_item, new String[] {
                    "text"
                }, new int[] {
                    R.id.wallpaper_pop_ItemTitle_local
                });
        listview.setAdapter(adapter);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.menu_dropdown_panel_holo_light));
        // Outside touch and focus let a tap outside the popup close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 always opens the system live wallpaper chooser in a new task, whatever
                // label the toggle row shows. Other rows start the matching stored explicit
                // intent.
                if (position == 0) {
                    Intent intents = new Intent();
                    intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intents.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    startActivity(intents);
                } else {
                    if (mExWallpaperIntent != null) {
                        Intent i = mExWallpaperIntent.get(position - 1);
                        startActivity(i);
                    }
                }

                // The popup is dismissed after every choice.
                popupWindow.dismiss();
            }
        });

    }

    /**
     * This and the three overrides below pass straight to the adapter, so they must not be called
     * before INITADAPTER has created it.
     */
    @Override
    public void setDeleteMode(boolean isDelete) {
        mLocalPicsAdapter.setDeleteMode(isDelete);
    }

    @Override
    public void setAllSelected(boolean isAllSelected) {
        mLocalPicsAdapter.setAllSelected(isAllSelected);
    }

    @Override
    public int getDelCnt() {
        return mLocalPicsAdapter.getDelCnt();
    }

    @Override
    public void doDelete() {
        mLocalPicsAdapter.doDelete();
    }
}
