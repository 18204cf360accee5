/*
 * Lets the user frame an image and apply it as desktop wallpaper, lock screen wallpaper or both.
 * On creation a worker thread loads the source into mCropBitmap from one of several origins: a
 * path extra on an intent that carries an action, a local file path, or a drawable in another
 * package. A background looper can also download it from a URL. Results reach the main thread as
 * messages to mHandler, which shows errors or builds the crop view. Applying goes from the menu or
 * apply button, optionally through a chooser dialog, into setWallpaper, which crops and runs
 * SetWallpaperRunnable on a new thread. That thread reports to setWallpaperHandler and finishes
 * the activity, and onDestroy clears queued messages and recycles the bitmaps.
 */
package com.lenovo.themecenter.wallpaper;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.activity.permissions.RequestPermissionsActivity;
import com.lenovo.themecenter.model.fileoperator.MediaStoreHelper;
import com.lenovo.themecenter.plugin.RecentSettingsApi;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.Utils;
import com.lenovo.themecenter.wallpaper.crop.CropImageView;
import com.lenovo.themecenter.wallpaper.crop.CropUtils;
import com.lenovo.themecenter.widget.WallpaperSetDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lenovo.app.ActionBar;

/**
 * Inherited state used here (mCropBitmap, mCropImageView, mContext, mScreenHeight, the cropped
 * images and selection flags) is written by worker threads and read on the main thread after the
 * matching handler message arrives, so the message order is what keeps the reads valid.
 */
public class ThirdCropActivity extends CropActivity implements View.OnClickListener {
    private static final String TAG = "ThirdCropActivity";
    private WallPaperItem wallPaperItem;
    private ActionBar mActionBar;
    private ProgressDialog mProgressDialog;
    private WallpaperSetDialog mDialog;
    /**
     * Package and resource id of a system wallpaper, set by getBitmapEntitySystem and later sent
     * in the desktop broadcast or applied directly when the image was left uncropped.
     */
    private String pkgName;
    private int resId;
    public static final String WALLPAPER_PKG_EX = "com.lenovo.syswallpaper";
    public static final String WALLPAPER_PKG = "com.lenovo.ideawallpaper";
    private static final String DESKACTION = "com.lenovo.themecenter.setwallpaper";
    public boolean applyPreviewFlag;
    private boolean startPreviewFlag;
    /**
     * File path of the source image; set by getBitmapEntitylocal and the third-party path branch,
     * and read by decodeSampledBitmapFromResource.
     */
    private String mCutPath;
    private boolean flag = true;
    private Bitmap deskBitmap;
    Bitmap mPrebitmap;
    private String mUrl = "";
    private boolean isResponse;
    /**
     * Connection of the download in progress, kept in a field so closeCurrentConnection can drop
     * it from any error path.
     */
    private HttpURLConnection conn;
    /**
     * True only while getContentFromUrl is running; closeCurrentConnection and the end of that
     * method reset it.
     */
    private boolean isConnecting;
    private boolean connectTimeout;
    private boolean isException;
    private BufferedOutputStream os;
    public static final String TYPE_LOCAL = "local";
    public static final String TYPE_SYSTEM = "system";
    public static final String TYPE_ONLINE = "online";
    private boolean deleteFlag;
    /**
     * Chooses the branch in SetWallpaperRunnable: false applies the cropped file image with a
     * filename broadcast, true applies a package resource with a resid broadcast.
     */
    private boolean systemFlag;
    /**
     * Copied from the crop view before applying; for system wallpapers, false makes the runnable
     * apply the untouched resource instead of the cropped bitmap.
     */
    private boolean cropFlag;
    /**
     * Display size captured once in onCreate; SetWallpaperRunnable compares the two to decide
     * portrait or landscape when scaling the lock screen image.
     */
    private int windowWidth;
    private int windowHeight;
    private boolean mBPackage = false;
    private boolean mBenableGalleryEntrance;
    /**
     * Wallpaper type from the item; getBitmapFromEntry rewrites the preload and online types to
     * TYPE_LOCAL so they load from a file path.
     */
    private String mType;
    /**
     * Handler on its own background looper that performs downloads, so network and decoding stay
     * off the main thread; it is built in an instance initializer.
     */
    private Handler mGetUrlBackgroundHandler;
    private HandlerThread mGetUrlBackgroundHandlerThread = null;
    private Thread mSetWallpaperThread;
    /**
     * Path sent as the "filename" extra of the desktop broadcast for non-system images.
     */
    private String mLocalBitmapPath;
    private String mPath;
    private String mBitmapPath; // 获取到的网络壁纸和预置壁纸存储在本地的地址

    /**
     * Placeholder drawn into the crop view until the real image arrives; recycled in clearData.
     */
    private Bitmap mdefaultBitmap;

    /**
     * What codes for download results sent to mHandler; they share one switch with the hex error
     * codes below, so all values there must differ.
     */
    private final int BITMAP_PREPARED = 0;
    private final int BITMAP_NULL = 1;
    /**
     * Side limits in pixels: a side above MAX_SIZE rejects the image, a side from SAMPLE_SIZE up
     * to but excluding MAX_SIZE triggers sampled decoding. A 6000×3000 image is neither rejected
     * nor sampled, unless its file is large.
     */
    private final int SAMPLE_SIZE = 4096;
    private final int MAX_SIZE = 6000;
    private final int SAMPLE_SCALE = 2;
    private final int BITMAP_TIMEOUT = 2;
    private final String themeCenterStringAction = "android.intent.action.ThirdWallpaperSupport";
    /**
     * Error and status codes the loader threads post to mHandler, which turns each into a toast
     * or, for GETBITMAPENTITYNOTONLINE, into createNormalView.
     */
    private static final int FILENOTFOUND = 0x7F1;
    private static final int GETBITMAPENTITYNOTONLINE = 0x7EF;
    private static final int BITMAPTBIG = 0x7F2;
    private static final int BITMAPTNOTFOUND = 0x7F3;
    private static final int FILEEXCEPTION = 0x7F4;
    private static final int BITMAPNOTCORRECTPOSITION = 0x7F5;
    /**
     * Set to 1 when an image is too large, 3 when its file is missing and 4 when decoding throws.
     */
    private int mWallpaperState = 0;
    private Handler mHandler;
    private WallpaperTailorTutorialDialog mWallpaperTailorTutorialDialog;
    private SharedPreferences mPreferences;
    /*
     * files larger than this are decoded with a sample size.
     */
    private static final int MAX_FILE_SIZE = 6 * 1024 * 1024 * 2;
    private int mResId;
    // used to differentiate a single instance of current task
    private int taskId = 0;
    // used to differentiate a single instance of task which is going to be executed
    private int currentTaskId;
    /**
     * Category passed to Utils.isModuleEnable when isEnable decides whether the lock screen option
     * is offered.
     */
    private static final String CATEGORY_LOCKSCREEN_WALLPAPER = "lockscreen_wallpaper";
    private String mPackageName;
    /**
     * Paths starting with this prefix are read through the MMS part provider instead of being
     * opened directly; see getBitmapFromSMS.
     */
    private static final String SMS_WALLPAPER_PATH = "/data/data/com.android.providers.telephony/app_parts/";
    /**
     * Preference key and preference file name under which the tailor tutorial's shown state is
     * stored.
     */
    private static final String WALLPAPER_TAILOR_DIALOG = "wallpaper_tailor_dialog";
    private static final String WALLPAPER_TAILOR_INFO = "wallpaper_tailor_info";
    /**
     * Drops every pending message on both handlers so no late result touches the destroyed
     * activity, then releases the crop view and the placeholder bitmap.
     */
    private void clearData() {
        mHandler.removeMessages(BITMAP_NULL);
        mHandler.removeMessages(BITMAP_TIMEOUT);
        mHandler.removeMessages(BITMAP_PREPARED);
        mHandler.removeCallbacksAndMessages(null);

        // clear all existing message
        for (int i = 0; i <= currentTaskId; ++i) {
            if (mGetUrlBackgroundHandler.hasMessages(i)) {
                mGetUrlBackgroundHandler.removeMessages(i);
            }
        }
        mGetUrlBackgroundHandler.removeCallbacksAndMessages(null);

        // Nulling the view lets the null checks in BITMAP_PREPARED and SetWallpaperRunnable skip
        // it after release.
        if (null != mCropImageView) {
            mCropImageView.release();
            mCropImageView = null;
        }

        if (null != mdefaultBitmap && !mdefaultBitmap.isRecycled()) {
            mdefaultBitmap.recycle();
            mdefaultBitmap = null;
        }

    }
    /**
     * Creates and starts a fresh background-priority thread whose looper backs
     * mGetUrlBackgroundHandler. It is called from an instance initializer, so the thread exists as
     * soon as the activity object is constructed, before onCreate.
     */
    private HandlerThread getGetUrlBackgroundHandlerThread(){
        Log.e(TAG, "getBackgroundHandlerThread");
        mGetUrlBackgroundHandlerThread = new HandlerThread("mBackgroundHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        mGetUrlBackgroundHandlerThread.start();
        return mGetUrlBackgroundHandlerThread;
    }

    /**
     * When startPermissionActivity returns true nothing else is set up, so the view stays unset
     * and no load starts. Otherwise the window size is read first, and initView must run before
     * getBitmapFromEntry because the loader draws the placeholder into mCropImageView and reads
     * wallPaperItem.
     */
    @SuppressLint("ServiceCast")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (RequestPermissionsActivity.startPermissionActivity(this)) {
            Log.i(TAG, "theme center has no permissions");
        } else {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowWidth = wm.getDefaultDisplay().getWidth();
            windowHeight = wm.getDefaultDisplay().getHeight();
            setContentView(R.layout.row_third_activity_crop);
            Intent intent = getIntent();
            initActionBar();
            initView();
            getBitmapFromEntry(intent);
        }
    }

    /**
     * The 1×1 bitmap reads only the first array entry, since width times height is one; the
     * drawable fills the action bar background with that single color.
     */
    public void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setTitle(R.string.wallpreview_cut_title);
        int intcolor = Color.parseColor("#474747");
        int[] rgbcolors = new int[] { intcolor, intcolor ,intcolor};
        Bitmap bmp = Bitmap.createBitmap(rgbcolors, 1, 1, Bitmap.Config.ARGB_8888);
        @SuppressWarnings("deprecation")
        Drawable drawable = new BitmapDrawable(bmp);
        mActionBar.setBackgroundDrawable(drawable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.third_crop_manu, menu);
        return true;
    }

    /**
     * Apply ignores rapid repeat taps, then either applies to the desktop only when isEnable
     * reports the lock screen option unavailable, or opens the target chooser unless it is already
     * showing. The early false returns skip the super call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.third_crop_menu_apply:
            if(WallpaperUtils.isFastDoubleClick()){
                return false;
            }
            cropFlag = mCropImageView.getCropFlag();
            if (mCropBitmap == null) {
                Toast.makeText(this, getString(R.string.defaultwallpaper), Toast.LENGTH_SHORT)
                        .show();
            } else if (!mCropBitmap.isRecycled()) {
                boolean isEnable = isEnable();
                if (!isEnable)
                {
                    showProgressDialog();
                    setWallpaper(true, false);
                }
                else
                {
                    if(mDialog!=null &&mDialog.isShowing()){
                        return false;
                    }
                    showDialog();
                }
            }
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the wallpaper extra, marks tablet layouts on the crop view and builds the placeholder;
     * the progress dialog is created once here and reused by showProgressDialog.
     */
    private void initView() {
        wallPaperItem = (WallPaperItem) getIntent().getParcelableExtra("wallpaper");
        mCropImageView = (CropImageView) findViewById(R.id.CropImageView);
        if (AdapterUtils.isTabletProject()) {
            mCropImageView.setIsTablet(true);
        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.nine_patch_icn);
        mdefaultBitmap = DpToPxUtills.mergeBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.nine_patch_bg), icon, 105, 100);
        mProgressDialog = new ProgressDialog(this, 5);
    }

    /**
     * Returns true only when the lock screen wallpaper module is enabled and this is not the lite
     * version.
     */
    public boolean isEnable()
    {
        boolean isLitVersion = Utils.isLiteVersion(this);
        boolean isModuleEnabled = Utils.isModuleEnable(this, CATEGORY_LOCKSCREEN_WALLPAPER);
        boolean enable = true;
        if (enable && isModuleEnabled && !isLitVersion)
        {
            enable = true;
        }
        else
        {
            enable = false;
        }
        return enable;
    }

    /**
     * Starts a worker thread so file, provider and package reads stay off the main thread, after
     * first showing the placeholder. Whatever the thread leaves in mCropBitmap is handed to
     * createNormalView through GETBITMAPENTITYNOTONLINE.
     */
    public void getBitmapFromEntry(final Intent intent) {

        if (intent != null) {
            mCropImageView.initWallpaperPicture(mdefaultBitmap);
            new Thread() {
                public void run() {
                    super.run();
                    // from other packages
                    if (null != intent.getAction()) {
                        getBitmapEntityThirdPartyApp(intent);
                        if (null == mCropBitmap) {
                            finish();
                        }

                    } else {
                        // Without a wallpaper extra the thread returns before posting, so the
                        // placeholder stays on screen.
                        if (null == wallPaperItem) {
                            return;
                        }
                        mType = wallPaperItem.getType();
                        // Preload, local and online items all load from the item's file path;
                        // mType is rewritten to TYPE_LOCAL so the system check below cannot fire
                        // as well.
                        if (mType.equals("preload")
                                || mType.equals(TYPE_LOCAL) || mType.equals(TYPE_ONLINE)) {
                            // loadlocalpicture
                            mType = TYPE_LOCAL;
                            getBitmapEntitylocal();

                        }
                        if (mType.equals(TYPE_SYSTEM)) {
                            getBitmapEntitySystem();
                        }

                    }
                    // createNormalView touches views, so it runs on the main thread through
                    // mHandler rather than here.
                    mHandler.sendEmptyMessage(GETBITMAPENTITYNOTONLINE);
                };
            }.start();
        }
    }

    /**
     * Pulls an embedded media URI out of the URI's path and resolves it to a file path;
     * handleImageUri throws IllegalArgumentException when the path mentions "content" but holds no
     * media URI.
     */
    public String getPathFromNewPhotos(Uri fileUri, Context context) {
        Uri newUri = handleImageUri(fileUri);
        Log.i(TAG, "getPathFromNewPhotos newUri is : " + newUri);
        return getRealPath(newUri, context);
    }

    public Uri handleImageUri(Uri uri) {

        Pattern pattern = Pattern.compile("(content://media/.*\\d/)");
        if (uri.getPath().contains("content")) {
            Log.i(TAG, "uri path is :" + uri.getPath());
            Matcher matcher = pattern.matcher(uri.getPath());
            Log.i(TAG, "mathcer is : " + matcher.toString());
            if (matcher.find()) {
                return Uri.parse(matcher.group(1));
            } else {
                throw new IllegalArgumentException("Cannot handle this URI");
            }
        } else {
            return uri;
        }
    }

    /**
     * Same extraction as handleImageUri, but returns "" instead of throwing when nothing matches,
     * and otherwise the getRealPath result, which may be null.
     */
    public String handlePath(Uri uri) {
        String path = "";
        Pattern pattern  = Pattern.compile("(content://media/.*\\d/)");
        if (uri.getPath().contains("content")) {
            Matcher matcher = pattern.matcher(uri.getPath());
            if(matcher.find()) {
                path = matcher.group();
                Log.i(TAG, "hadlepath path is :" + path);
                if (!TextUtils.isEmpty(path)) {
                    Uri uri1 = Uri.parse(path);
                    path = getRealPath(uri1, mContext);
                }
            }
        }
        return path;
    }

    /**
     * True only when the authority equals this one exact string; getBitmapEntityThirdPartyApp uses
     * the WallpaperUtils check, not this one.
     */
    public boolean isFromeNewGooglePhotos(Uri fileUri) {
        Log.i(TAG, "in isFromeNewGooglePhotos");
        boolean isNewPhoto = false;
        String auth = "com.google.android.apps.photos.contentprovider";
        if (auth.equals(fileUri.getAuthority())) {
            isNewPhoto = true;
        }
        Log.i(TAG, "isNewPhoto is : " + isNewPhoto);
        return isNewPhoto;
    }

    /**
     * Only the ThirdWallpaperSupport action is handled; any other action leaves mCropBitmap as it
     * was. The "path" extra is either a URI from the provider tested by WallpaperUtils, read as
     * streams, or something getRealPath resolves to a file path.
     */
    private void getBitmapEntityThirdPartyApp( Intent intent) {
        if (intent.getAction().equals("android.intent.action.ThirdWallpaperSupport")) {
            String path = intent.getStringExtra("path");
            if (null != path) {
                Uri uri = Uri.parse(path);
                Log.v(TAG, "path = : " + path + "uri = :" + uri);
                // Provider images have no direct file, so the rotation comes from the EXIF data of
                // the path handlePath resolves, and the pixels come from the content resolver.
                if (WallpaperUtils.isFromeNewGooglePhotos(uri)) {
                    InputStream in = null;
                    try {
                        in = mContext.getContentResolver().openInputStream(uri);
                        int degree = getBitmapDegree(handlePath(uri));
                        Log.i(TAG, "inputstream degree is : " + degree);
                        if (in != null) {
                            in.close();
                            in = null;
                        }
                        in = mContext.getContentResolver().openInputStream(uri);
                        Bitmap tBitmap = getBitmapByStream(in, mContext, uri);
                        // Rotating by the EXIF degree makes the image upright, e.g.
                        // ORIENTATION_ROTATE_90 gives 90.
                        if (degree != 0) {
                            mCropBitmap = (WallpaperUtils.rotateBitmapByDegree(tBitmap, degree));
                        } else {
                            mCropBitmap = tBitmap;
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "mCropBitmap Exception \uff1a " + e);
                        e.printStackTrace();
                    } finally {
                        if(in != null) {
                            try {
                                in.close();
                            } catch (Exception e){}
                            in = null;
                        }
                    }
                    // Any exception or failed decode leaves mCropBitmap null, so the not-found
                    // toast appears and getBitmapFromEntry then finishes the activity.
                    if (mCropBitmap == null) {
                        mHandler.sendEmptyMessage(FILENOTFOUND);
                    }

                } else {
                        // The extra may be percent-encoded, so it is decoded before being parsed
                        // and resolved to a file path.
                        Uri uri1 = Uri.parse(Uri.decode(path));
                        mCutPath = getRealPath(uri1, this);
                        mLocalBitmapPath = mCutPath;
                        if (null != mCutPath) {
                            int degree = getBitmapDegree(mCutPath);
                            Log.i(TAG, "mCutPath is : " + mCutPath);
                            Bitmap tmpBitmap;
                            if (mCutPath.startsWith(SMS_WALLPAPER_PATH)) {
                                tmpBitmap = getBitmapFromSMS(mCutPath);
                            } else {
                                tmpBitmap = getWallpaperBitmapByPath(mCutPath);
                            }
                            Log.i(TAG, "degree is : " + degree);
                            // Rotation is skipped when the decode failed, so a null bitmap is
                            // never passed to rotateBitmapByDegree.
                            if (degree != 0 && tmpBitmap != null) {
                                mCropBitmap = (WallpaperUtils.rotateBitmapByDegree(tmpBitmap, degree));
                            } else {
                                mCropBitmap = tmpBitmap;
                            }
                        } else {
                            mHandler.sendEmptyMessage(FILENOTFOUND);
                        }
                    }
            } else {
                mHandler.sendEmptyMessage(FILENOTFOUND);
            }
            // Third-party images are then applied like local files: cropped bitmap plus filename
            // broadcast.
            systemFlag = false;
        }
    }

    /**
     * Scans every MMS part row and decodes the one whose _data column equals the given path by
     * opening it through its part id. The loop keeps going after a match, so when several rows
     * match the last decoded one wins; with no match the result is null.
     */
    private Bitmap getBitmapFromSMS(String picPath) {
        Cursor cursor = getContentResolver().query(Uri.parse("content://mms/part"), null,
                null, null, null);
        Bitmap bitmap = null;
        while (cursor.moveToNext()) {
            int fileId = cursor.getInt(cursor.getColumnIndex("_id"));
            String filePath = cursor.getString(cursor.getColumnIndex("_data"));
            Log.i(TAG, "filePath is : " + filePath + "fileId is : "
                    + fileId);
            if (filePath != null && filePath.equals(picPath)) {
                Uri partURI = Uri.parse("content://mms/part/" + String.valueOf(fileId));
                InputStream inputStream = null;
                try {
                    inputStream = getContentResolver().openInputStream(partURI);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (FileNotFoundException e) {
                    Log.i(TAG, "exception when getBitmapFromSMS");
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                continue;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return bitmap;
    }

    /**
     * The item path serves both as decode source and as the broadcast filename; systemFlag false
     * routes applying through the file branch.
     */
    private void getBitmapEntitylocal() {
        mLocalBitmapPath = wallPaperItem.getPath();
        mCutPath = mLocalBitmapPath;
        mCropBitmap = getWallpaperBitmapByPath(mLocalBitmapPath);
        deleteFlag = true;
        systemFlag = false;
    }

    /**
     * Loads the drawable first, then keeps package and id for the broadcast and for applying the
     * resource directly when the image is not cropped.
     */
    private void getBitmapEntitySystem() {
        getSystemWallpaperBitmap(wallPaperItem.getPkg(), wallPaperItem.getResId());
        pkgName = wallPaperItem.getPkg();
        resId = wallPaperItem.getResId();
        deleteFlag = false;
        systemFlag = true;
    }

    /**
     * Downloads the whole image into memory, writes a copy to the path from
     * WallpaperUtils.getLocalPath when one is given, and decodes from the bytes. Returns null when
     * the download fails or the bytes are not an image; mBitmapPath is later scanned into the
     * media store by BITMAP_PREPARED.
     */
    public Bitmap getBitmapFromUrl(String url) {
        Bitmap bitmap = null;
        isException = false;
        try {
            byte file[] = getContentFromUrl(url);
            if (file != null) {
                mBitmapPath = WallpaperUtils.getLocalPath(url, mContext);
                if(mBitmapPath!=null)
                    {
                    WallpaperUtils.saveByteArrayToSDcard(file, mBitmapPath);
                    }
                bitmap = BitmapFactory.decodeByteArray(file, 0, file.length);
            }
        } catch (IOException e) {
            closeCurrentConnection();
            e.printStackTrace();
            isException = true;
            return bitmap;
       }
        return bitmap;

    }

    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Disconnects and clears the in-progress flags; it is called from every error path of the
     * download code and tolerates being called twice.
     */
    public void closeCurrentConnection() {
        if (conn != null) {
            conn.disconnect();
            conn = null;
        }
        isResponse = false;
        isConnecting = false;
    }

    /**
     * Resets the status flags, requests the URL and returns the full body only on HTTP 200; any
     * other status or any exception returns null. isResponse ends true only when bytes came back,
     * and isConnecting is always false on return.
     */
    public byte[] getContentFromUrl(String Url) throws IOException {
        isResponse = false;
        isConnecting = true;
        connectTimeout = false;
        isException = false;
        byte bs[] = null;
        try {
            final URL httpUrl = new URL(Url);
            conn = (HttpURLConnection) httpUrl.openConnection();

            // 1000 × 20 = 20000 ms, so connecting and each read may each wait up to 20 seconds.
            conn.setConnectTimeout(1000 * 20);
            conn.setReadTimeout(1000 * 20);

            if (conn.getResponseCode() == 200) {
                try {
                bs = getByteArrayFromStream(conn.getInputStream());
                }catch (Exception e) {
                    closeCurrentConnection();
                    e.printStackTrace();
                    isException = true;
                }
            }

        } catch (Exception e) {
            closeCurrentConnection();
            e.printStackTrace();
            isException = true;
        }
        finally {
            try {
               if(conn!=null){
                conn.disconnect();}
            } catch (Exception e) {
                e.printStackTrace();
                closeCurrentConnection();
                isException = true;
                bs = null;
            }
        }
        if(bs!=null) {
            isResponse = true;
        }
        isConnecting = false;
        return bs;
    }
    /**
     * Copies the stream in 1024-byte chunks and closes it; a 3000-byte body takes three reads
     * before read returns -1. Any exception drops the connection, marks isException and returns
     * null.
     */
    private byte[] getByteArrayFromStream(InputStream inputStream) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte buf[] = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();
            final byte[] result = outputStream.toByteArray();
            outputStream.close();
            inputStream.close();
            return result;
        } catch (Exception e) {
            closeCurrentConnection();
            isException = true;
        }
        return null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Preferences are loaded here before the check; the tailor tutorial appears once, and never in
     * the lite version.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPreferences = getSharedPreferences(WALLPAPER_TAILOR_INFO, MODE_PRIVATE);
        if ((!isShowDialogAgain()) && (!Utils.isLiteVersion(this))) {
            showWallpaperTailorDialog();
        }
    }

    /**
     * commit writes synchronously, so the shown flag is stored before the method returns.
     */
    private void setNotShowWallpaperTailorDialogAgain(boolean value) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(WALLPAPER_TAILOR_DIALOG, value);
            editor.commit();
        }
    }

    /**
     * Returns the stored flag, true once the tutorial has been shown; false when nothing is stored
     * yet or the preferences have not been loaded.
     */
    private boolean isShowDialogAgain() {
        boolean ret = false;
        if (mPreferences != null) {
            ret = mPreferences.getBoolean(WALLPAPER_TAILOR_DIALOG, false);
        }
        return ret;
    }

    /**
     * The dialog cannot be closed by back or an outside touch, so it stays until its own controls
     * dismiss it; the flag is stored right after show, so later resumes skip it.
     */
    private void showWallpaperTailorDialog() {
        int WALLPAPERCROP = 1;
        mWallpaperTailorTutorialDialog = new WallpaperTailorTutorialDialog(this,
                R.style.wallpaper_remind_dialog, WALLPAPERCROP, false);
        if (mWallpaperTailorTutorialDialog != null) {
            mWallpaperTailorTutorialDialog.setCancelable(false);
            mWallpaperTailorTutorialDialog.setCanceledOnTouchOutside(false);
            mWallpaperTailorTutorialDialog.show();
            setNotShowWallpaperTailorDialogAgain(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * setIntent makes later getIntent calls, including the one in initView's field source, return
     * the new intent; the wallpaper item is refreshed before loading starts again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Intent newIntent = getIntent();
        wallPaperItem = (WallPaperItem) newIntent.getParcelableExtra("wallpaper");
        getBitmapFromEntry(newIntent);

    }

    /**
     * Resets the shared WallpaperUtils.mLastGetUrlTime to 0 whenever the activity leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
        WallpaperUtils.mLastGetUrlTime = 0;
    }
    /**
     * Dialogs are dismissed first so no window outlives the activity; clearData then stops queued
     * work before recycleAllBitmap frees the bitmaps that work might use.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (null != mProgressDialog) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
        if (null != mDialog) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        clearData();
        recycleAllBitmap();
    }

    /**
     * Runs on the main thread through GETBITMAPENTITYNOTONLINE and installs whatever the loader
     * produced. The lock screen frame is drawn and selected only when lock screen wallpaper is
     * supported and this is not the lite version.
     */
    @Override
    public void createNormalView() {
        if (mCropImageView != null) {
            mCropImageView.initWallpaperPicture(mCropBitmap);
            mCropImageView.resetCropImageView();
            mCropImageView.setDesktopCropFrameDraw(mDesktopSelect);
            if (AdapterUtils.isLockScreenWallpaperSupport(this) && !Utils.isLiteVersion(this)) {
                mCropImageView.setLockScreenCropFrameDraw(true);
                mLockScreenSelect = true;
            } else {
                mCropImageView.setLockScreenCropFrameDraw(false);
                mLockScreenSelect = false;
            }
        }
    }

    /**
     * Bottom-anchored chooser; the width is set to the display width after show, so the sheet
     * spans the screen, and item clicks are wired through setListViewOnlick.
     */
    private void showDialog() {
        mDialog = new WallpaperSetDialog(this, R.style.wallpaper_dialog);
        Window win = mDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialogWindowAnim);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = (display.getWidth());
        mDialog.getWindow().setAttributes(lp);
        win.setWindowAnimations(R.style.dialogWindowAnim);
        setListViewOnlick(mDialog.getListView());
    }

    /**
     * Row positions map to targets: 0 desktop, 1 lock screen, 2 both; any other position does
     * nothing.
     */
    private void setListViewOnlick(ListView listview) {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                // The progress check keeps a second tap from starting another apply while one is
                // running.
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    showProgressDialog();
                    switch (position) {
                    case 0:
                        setWallpaper(true, false);
                        break;
                    case 1:
                        setWallpaper(false, true);
                        break;
                    case 2:
                        setWallpaper(true, true);
                        break;
                    default:
                        break;
                    }

                }

            }
        });
    }

    /**
     * getCropBitmap fills the cropped images for the chosen targets; the checks below decide
     * whether the worker thread may start.
     */
    private void setWallpaper(boolean desktop, boolean lockscreen) {
        getCropBitmap(desktop, lockscreen);
        // An image outside the frame gives a toast and closes both dialogs but keeps the activity
        // open so the user can adjust.
        if (!mCropImageView.getBBitmapCorrcetPosition()) {
            Toast.makeText(this, getString(R.string.wallpaper_crop_bitmapnotcorrect),
                    Toast.LENGTH_LONG).show();
            if (null != mDialog && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            return;

        } else {
            // A missing crop for a requested target ends the activity instead of applying partial
            // results.
            if ((lockscreen && mLockScreenCroppedImage == null)
                    || (desktop && mDesktopCroppedImage == null)) {
                Toast.makeText(this, R.string.dialog_crop_error_content, 3000).show();
                finish();
                return;
            }
            // Applying runs on its own thread; the change is then recorded through
            // RecentSettingsApi on the calling thread.
            SetWallpaperRunnable setwallpaperrunnable = new SetWallpaperRunnable();
            setwallpaperrunnable.setWallpaper(desktop, lockscreen);
            mSetWallpaperThread = new Thread(setwallpaperrunnable);
            mSetWallpaperThread.start();
            RecentSettingsApi.addChangValueAction(this, R.string.custom_theme_wallpaper,
                        "com.lenovo.themecenter", R.string.custom_theme_wallpaper, null, "com.lenovo.themecenter.action.wallpaperex", null, null);
        }
    }

    /**
     * The path must contain a separator: lastIndexOf returns -1 otherwise and substring throws.
     * Missing parent folders are created, the file is written as PNG (lossless, so the quality
     * value has no effect), and close errors are ignored.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String _file) throws IOException {
        BufferedOutputStream os = null;
        try {
            File file = new File(_file);
            int end = _file.lastIndexOf(File.separator);
            String _filePath = _file.substring(0, end);
            File filePath = new File(_filePath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            file.createNewFile();

            os = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

        } finally {
            if (os != null) {

                try {
                    os.close();
                } catch (IOException e) {

                }
            }
        }
    }

    public String getRealPath(Uri fileUri, Context context) {
        Log.i(TAG, "in getRealPath");
        String fileName = null;
        Cursor cursor = null;
        if (fileUri != null) {
            try {
                if (fileUri.getScheme().toString().compareTo("content") == 0) {
                    cursor = context.getContentResolver().query(fileUri,
                            null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int column_index = cursor.getColumnIndexOrThrow("_data");
                        fileName = cursor.getString(column_index);
                    }
                } else if (fileUri.getScheme().toString().startsWith("file")) {
                    fileName = fileUri.toString().replace("file://", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
      }
      return fileName;
    }


    /**
     * inJustDecodeBounds ends false, so this decodes pixels from mCutPath at the given sample
     * size; RGB_565 takes 2 bytes per pixel instead of 4, halving memory.
     */
    public Bitmap decodeSampledBitmapFromResource(int size) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = size;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(mCutPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(inputStream, null, options);
    }

    /**
     * As above, the bounds flag ends false, so the resource is decoded fully at the given sample
     * size.
     */
    public Bitmap decodeSampledBitmapFromResourcePack(Resources res, int resId, int size) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = size;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Resolves the resources of the given package and decodes the drawable at full size into
     * mCropBitmap. If the resources cannot be found, mCropBitmap is left as it was and only an
     * error is logged.
     */
    private void getSystemWallpaperBitmap(String pakageName, int resID) {
        Resources mThemeResources = null;
        Log.v(TAG, "resID = " + resID);
        PackageManager pm = getPackageManager();
        if (pakageName.equals("com.lenovo.launcher")) {
            try {
                mThemeResources = pm.getResourcesForApplication("com.lenovo.launcher");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Packages other than the launcher are resolved through any activity they declare;
            // that activity's application info yields the resources.
            Intent intent = new Intent();
            intent.setPackage(pakageName);
            ResolveInfo info = getPackageManager().resolveActivity(intent,
                    PackageManager.GET_META_DATA);
            Log.v(TAG, "info == null ? " + (info == null));
            if (info != null) {
                try {
                    mThemeResources = pm.getResourcesForApplication(info.activityInfo.applicationInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
        if (mThemeResources != null) {
            mCropBitmap = ((decodeSampledBitmapFromResourcePack(mThemeResources, resID, 1)));
        } else {
            Log.e(TAG, "failed to get mThemeResources in getWallpaperBitmap");
        }
    }
    // decode the image from the input stream
    public Bitmap getBitmapByStream(InputStream inputStream, Context context, Uri uri) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // check the size of the pic
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        BitmapFactory.decodeStream(inputStream, null, opts);
        int imageHeight = opts.outHeight;
        int imageWidth = opts.outWidth;
        int fileLen = 0;
        try {
            fileLen = inputStream.available();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        Log.v(TAG, "imageWidth = " + imageWidth + "\n" + "imageHeight = " + imageHeight + "\n" + "filelength is : " + fileLen);
        // Above 6000 pixels on either side the image is rejected: the stream is closed, a
        // too-large toast is posted and the activity finishes.
        if (imageHeight > MAX_SIZE || imageWidth > MAX_SIZE) {
            Log.i(TAG, "imageHeight > 6000");
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                   e.printStackTrace();
                }
                inputStream = null;
            }
                mWallpaperState = 1;
                mHandler.sendEmptyMessage(BITMAPTBIG);
                finish();
                return null;
        }

        // if the picture is too large, then decode the picture as a scaled bitmap
        if ((imageWidth >= SAMPLE_SIZE && imageWidth < MAX_SIZE) ||
                (imageHeight >= SAMPLE_SIZE && imageHeight < MAX_SIZE) || (fileLen > MAX_FILE_SIZE)) {
            opts.inJustDecodeBounds = false;
            // The decoder rounds 5 down to a power of two, so the 5000×3000 example decodes at
            // 1250×750.
            opts.inSampleSize = 5;
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                inputStream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (Exception e) {

            }
        } else {
            try {
                Log.d(TAG, "fileLen = " + fileLen + " , inSampleSize = 1");
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = 1;
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    inputStream = context.getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                } catch (Exception e) {

                }
                Log.i(TAG, "bitmap is : " + bitmap);
            } catch (Exception e) {
                bitmap = null;
            }

            if (bitmap == null) {
                mHandler.sendEmptyMessage(FILEEXCEPTION);
            }
        }
        return bitmap;
    }

        /**
         * Same size policy as getBitmapByStream, but for a file path, which can be reopened
         * freely. The file length comes from available on a fresh FileInputStream, which for a
         * regular file is its size.
         */
        private Bitmap getWallpaperBitmapByPath(String path) {
            Bitmap bitmap = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // check the size of the pic
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int imageHeight = opts.outHeight;
            int imageWidth = opts.outWidth;
            int fileLen = 0;
            FileInputStream fis = null;
            Log.v(TAG, "imageWidth = " + imageWidth + "\n" + "imageHeight = " + imageHeight);

            try {
                fis = new FileInputStream(path);
                fileLen = fis.available();
            } catch (java.io.FileNotFoundException e) {
                mWallpaperState = 3;
                mHandler.sendEmptyMessage(FILENOTFOUND);
            } catch (IOException e) {
                Log.d(TAG, "fis.available() .IOException");
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                        fis = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (imageHeight > MAX_SIZE || imageWidth > MAX_SIZE) {
                mWallpaperState = 1;
                mHandler.sendEmptyMessage(BITMAPTBIG);
                finish();
                return null;
            }

            // if the picture is too large, then decode the picture as a scaled
            // bitmap
            if ((imageWidth >= SAMPLE_SIZE && imageWidth < MAX_SIZE)
                    || (imageHeight >= SAMPLE_SIZE && imageHeight < MAX_SIZE)
                    || (fileLen > MAX_FILE_SIZE)) {
                Log.d(TAG, "fileLen = " + fileLen + " , inSampleSize = 5");
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = 5;
                bitmap = BitmapFactory.decodeFile(path, opts);
            } else {
                try {
                    Log.d(TAG, "fileLen = " + fileLen + " , inSampleSize = 1");
                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = 1;
                    // The plain decodeFile call decodes at full size without the options object.
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    Log.d(TAG, "Exception = " + e);
                    mWallpaperState = 4;
                    bitmap = null;
                }
                if (bitmap == null) {
                    mHandler.sendEmptyMessage(FILEEXCEPTION);
                }
            }

            return bitmap;
        }

    /**
     * Applies the crops on a worker thread. The targets must be set with setWallpaper before the
     * runnable is started; afterwards it always frees the crops and closes the activity.
     */
    private class SetWallpaperRunnable implements Runnable
    {
        private boolean mbDesktop;
        private boolean mbLockscreen;
        public void setWallpaper(boolean desktop, boolean lockscreen) {
            mbDesktop = desktop;
            mbLockscreen = lockscreen;
        }

        @Override
        public void run() {
            Log.v(TAG, "mbDesktop = " + mbDesktop + ", mbLockscreen = " + mbLockscreen);
            try {
                // The lock screen image is scaled to the window size plus the navigation bar
                // height, e.g. a full height of 2340 with mScreenHeight 2200 adds 140 pixels.
                if (mbLockscreen)
                {
                    int navigationBarHei = WallpaperUtils.getScreentHeight(ThirdCropActivity.this)
                            - mScreenHeight;
                    // In portrait the lock screen target is width × (height + bar); tablets also
                    // store the desktop crop scaled with the sides swapped as the horizontal lock
                    // screen image. The landscape branch swaps both.
                    if (windowHeight > windowWidth) {
                        if (AdapterUtils.isTabletProject()) {
                            Bitmap horizontalMap = WallpaperUtils.zoomBitmapAll(
                                    getDesktopCroppedImage(), windowHeight + navigationBarHei,
                                    windowWidth);
                            WallpaperUtils.setHorizontalLockScreenWallpaper((ThirdCropActivity) mContext,
                                    horizontalMap);
                        }
                        Bitmap bitmap = WallpaperUtils.zoomBitmapAll(getLockScreenCroppedImage(),
                                windowWidth, windowHeight + navigationBarHei);
                        WallpaperUtils.setLockScreenWallpaper((ThirdCropActivity) mContext, bitmap);
                    } else {
                        if (AdapterUtils.isTabletProject()) {
                            Bitmap horizontalMap = WallpaperUtils.zoomBitmapAll(
                                    getDesktopCroppedImage(), windowWidth, windowHeight + navigationBarHei);
                            WallpaperUtils.setHorizontalLockScreenWallpaper((ThirdCropActivity) mContext,
                                    horizontalMap);
                        }
                        Bitmap bitmap = WallpaperUtils.zoomBitmapAll(getLockScreenCroppedImage(),
                                windowHeight + navigationBarHei, windowWidth);
                        WallpaperUtils.setLockScreenWallpaper((ThirdCropActivity) mContext, bitmap);
                    }
                }

                // File-based images broadcast the filename with type 1 before setting the desktop;
                // when only the lock screen was chosen nothing more happens.
                if (!systemFlag) {
                    if (mbDesktop) {
                        Intent intent = new Intent();
                        intent.setAction(DESKACTION);
                        intent.putExtra("type", 1);
                        intent.putExtra("filename", mLocalBitmapPath);
                        intent.putExtra("iscut", true);
                        sendBroadcast(intent);
                        WallpaperUtils.setDesktopWallpaper((ThirdCropActivity) mContext,
                                getDesktopCroppedImage(), WallpaperUtils.getScrrenSize(ThirdCropActivity.this));
                    }
                    return;
                }

                if(!mbDesktop)
                {
                    return;
                }

                // System images broadcast type 0 with package and resource id, then apply the
                // cropped bitmap when the user cropped, or the original resource otherwise.
                if (mCropImageView != null) {
                    cropFlag = mCropImageView.getCropFlag();
                    Intent intent = new Intent();
                    intent.setAction(DESKACTION);
                    intent.putExtra("type", 0);
                    intent.putExtra("resid", resId);
                    intent.putExtra("package", pkgName);
                    intent.putExtra("iscut", true);
                    sendBroadcast(intent);
                    if (cropFlag) {
                        WallpaperUtils.setDesktopWallpaper(
                                (ThirdCropActivity) mContext, getDesktopCroppedImage(), WallpaperUtils.getScrrenSize(ThirdCropActivity.this));
                    } else {
                        WallpaperUtils.setDesktopWallpaperResource(
                                (ThirdCropActivity) mContext, mContext, pkgName, resId);
                    }
                }

            } catch (Exception e) {
                 setWallpaperHandler.sendEmptyMessage(SETWALLPAPERFAILED);
                 e.printStackTrace();
            } finally {

                setWallpaperHandler.sendEmptyMessage(SETWALLPAPERSUCCESS);
                if (null != mCropImageView) {
                    mCropImageView.release();
                }
                recycleCroppedBitmap(mDesktopCroppedImage);
                recycleCroppedBitmap(mLockScreenCroppedImage);
                // finish runs on the main thread 300 ms later, leaving time for the queued
                // messages to be handled first.
                setWallpaperHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            finish();
                        } catch (Exception e) {
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * Reuses the dialog created in initView as a spinner that cannot be cancelled, so the user
     * cannot leave while applying.
     */
    public void showProgressDialog() {
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getResources().getString(R.string.wallperviewsetting));
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if ((null != mProgressDialog) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Only changes the spinner text; the dialog closes when the activity finishes.
     */
    public void sendSuccess() {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(getResources().getString(R.string.wallsetsuccess));
        }
    }

    private static final int SETWALLPAPERFAILED = 0x7DD;
    private final int SETWALLPAPEROVER = 0;
    private final int SETWALLPAPERSUCCESS = 1;
    /**
     * Created during construction on the main thread, so its messages are handled there and may
     * touch views.
     */
    private Handler setWallpaperHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SETWALLPAPERFAILED:
                Toast.makeText(ThirdCropActivity.this, R.string.wallpaper_insall_fail_toast, 2000)
                        .show();
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                break;
            case SETWALLPAPERSUCCESS:
                sendSuccess();
                break;
            default:
                break;
            }

        }
    };

    /**
     * Each call takes the next task id and removes queued requests with lower ids, so only the
     * latest URL is fetched; on the third call currentTaskId is 2 and ids 0 and 1 are dropped.
     */
    private void getUrlSendMessageToThirdHandler() {
        mUrl = wallPaperItem.getUrl();
        currentTaskId = taskId++;
        if (currentTaskId != 0) {
            for (int i = 0; i < currentTaskId; i++) {
                mGetUrlBackgroundHandler.removeMessages(i);
            }
        }

        Message msg = new Message();
        msg.what = currentTaskId;
        Bundle mBundle = new Bundle();
        mBundle.putString("url", mUrl);
        msg.setData(mBundle);
        if (mGetUrlBackgroundHandler != null) {
            mGetUrlBackgroundHandler.sendMessage(msg);
        }

    }

    {
        // Runs on the background looper: downloads the URL, stores the result in mCropBitmap, and
        // posts the outcome with its task id to mHandler. A null bitmap posts BITMAP_NULL, a set
        // timeout flag posts BITMAP_TIMEOUT, and a bitmap posts BITMAP_PREPARED.
        mGetUrlBackgroundHandler = new Handler(getGetUrlBackgroundHandlerThread().getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                final int mMyTaskId = msg.what;
                final String mMyUrl = msg.getData().getString("url");
                final Bundle bundle = new Bundle();
                bundle.putInt("mMyTaskId", mMyTaskId);
                mCropBitmap = getBitmapFromUrl(mMyUrl);
                if (null == mCropBitmap) {
                    Log.v(TAG, "getBitmap BITMAP_NULL!");
                    Message toMainMsg = mHandler.obtainMessage();
                    toMainMsg.what = BITMAP_NULL;
                    toMainMsg.setData(bundle);
                    if (mHandler != null) {
                        mHandler.sendMessage(toMainMsg);
                    }
                }
                if (connectTimeout) {
                    Log.v(TAG, "getBitmap timeout!");
                    Message toMainMsg = mHandler.obtainMessage();
                    toMainMsg.what = BITMAP_TIMEOUT;
                    toMainMsg.setData(bundle);
                    if (mHandler != null) {
                        mHandler.sendMessage(toMainMsg);
                    }
                }
                if (null != mCropBitmap) {
                    Log.v(TAG, "getBitmap success!");
                    Message toMainMsg = mHandler.obtainMessage();
                    toMainMsg.what = BITMAP_PREPARED;
                    toMainMsg.setData(bundle);
                    if (mHandler != null) {
                        mHandler.sendMessage(toMainMsg);
                    }
                }

            }
        };
    };
    {
        // Main-thread handler for load results; created in an instance initializer, so it is bound
        // to the thread that constructs the activity.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case BITMAPTBIG:
                    Log.e(TAG, "getBitmapEntityThirdPartyApp , getRealPath is null ");
                    Toast.makeText(ThirdCropActivity.this,
                            getString(R.string.outof_memory), Toast.LENGTH_LONG).show();

                    break;
                case FILEEXCEPTION:
                    Log.e(TAG, "getBitmapEntityThirdPartyApp , getRealPath is null ");
                    Toast.makeText(ThirdCropActivity.this,
                            getString(R.string.wallpreview_cut_error_bitmap), Toast.LENGTH_LONG).show();
                    break;
                case FILENOTFOUND:
                    Log.e(TAG, "getBitmapEntityThirdPartyApp , getRealPath is null ");
                    Toast.makeText(ThirdCropActivity.this,
                            getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
                    break;
                // The non-download loaders always end here, even after a failed load, so the view
                // shows whatever mCropBitmap holds.
                case GETBITMAPENTITYNOTONLINE:
                    createNormalView();
                    break;
                // A failed download and a timeout both finish the activity, unless it is already
                // destroyed.
                case BITMAP_NULL:
                    Log.e(TAG, "BITMAP_NULL");
                    Toast.makeText(
                            ThirdCropActivity.this,
                            getString(R.string.wallloadingnoreponse),
                            Toast.LENGTH_SHORT).show();
                    if (!isDestroyed()) {
                        finish();
                    }
                    break;
                case BITMAP_TIMEOUT:
                    Log.e(TAG, "BITMAP_TIMEOUT");
                    Toast.makeText(
                            ThirdCropActivity.this,
                            getString(R.string.wallloadingtimeout),
                            Toast.LENGTH_SHORT).show();
                    if (!isDestroyed()) {
                        finish();
                    }
                    break;
                // Registers the downloaded copy with the media store once and clears the path,
                // then rejects images that isAbnormalPicture flags for this screen size before
                // installing the bitmap and freeing mPrebitmap.
                case BITMAP_PREPARED:
                    if (null != mCropBitmap) {
                        Log.v(TAG, "handleMessage: cropbitmap  is null?" +(mCropBitmap == null));
                        Log.e(TAG, "BITMAP_PREPARED");
                        if (null != mBitmapPath) {
                            MediaStoreHelper mMediaStoreHelper = new MediaStoreHelper(ThirdCropActivity.this);
                            mMediaStoreHelper.scanPathforMediaStore(mBitmapPath);
                            mBitmapPath = "";
                        }

                        float abnormalVal = CropUtils.getAbnormalValue(mScreenWidth, mScreenHeight,
                                mCropBitmap.getWidth(), mCropBitmap.getHeight());
                        boolean abnormal = isAbnormalPicture(abnormalVal, 0);
                        if (abnormal) {
                            Toast.makeText(
                                    ThirdCropActivity.this,
                                    getString(R.string.dialog_crop_error_titles),
                                    Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        if (null != mCropBitmap && mCropImageView != null) {
                            mCropImageView.initWallpaperPicture(mCropBitmap);
                            mCropImageView.resetCropImageView();
                            if (null != mPrebitmap && !mPrebitmap.isRecycled()){
                                mPrebitmap.recycle();
                                mPrebitmap =null;
                            }
                        }
                    }
                    break;
                }
            }
        };
    }

    /**
     * Unlike the menu item, the apply button always opens the chooser, without checking isEnable.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.wallpreview_back:
            finish();
            break;

        case R.id.wallpaper_apply_button:
            if(WallpaperUtils.isFastDoubleClick()){
                return;
            }
            cropFlag = mCropImageView.getCropFlag();
            if (mCropBitmap == null) {
                Toast.makeText(this, getString(R.string.defaultwallpaper), Toast.LENGTH_SHORT)
                        .show();
            } else if (!mCropBitmap.isRecycled()) {
                if(mDialog!=null){
                    if(mDialog.isShowing()){
                        return;
                    }
                }
                showDialog();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Safe to call with null or an already recycled bitmap; the caller's reference is not cleared.
     */
    public void recycleCroppedBitmap(Bitmap croppedBitmap) {
        if (null != croppedBitmap && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }
    }

    /**
     * Frees every bitmap this activity holds and releases the PhotosWallpaperInstance singleton;
     * it is called from onDestroy after clearData.
     */
    public void recycleAllBitmap() {
        recycleCroppedBitmap(mCropBitmap);
        PhotosWallpaperInstance.getInstance().release();

        recycleCroppedBitmap(deskBitmap);
        recycleCroppedBitmap(mPrebitmap);

    }

    /**
     * Maps the EXIF orientation to a clockwise rotation of 90, 180 or 270; any other value,
     * including mirrored orientations, and any read error give 0.
     */
    private int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
