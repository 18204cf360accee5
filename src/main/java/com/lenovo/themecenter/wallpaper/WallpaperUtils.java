/*
 * Sets the home and lock-screen wallpapers, and holds helpers for sizing bitmaps, naming
 * downloaded pictures and choosing image URLs for the display. For the lock screen, it first looks
 * up a hidden WallpaperManager method by reflection and passes it the raw pixel bytes; if that
 * method is missing or fails, it draws the bitmap to screen size and hands it to the
 * WallpaperManagerEx wrapper, and in some paths it then broadcasts a refresh. Picture choice and
 * download naming read the display metrics and the URL text. Process-wide static state holds two
 * click timestamps, two file-name counters and a flag, so callers on any thread share them.
 */
package com.lenovo.themecenter.wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lenovo.themecenter.model.fileoperator.LocalUtils;
import com.lenovo.themecenter.model.reflect.WallpaperManagerEx;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.ZipFileUtils;
import com.lenovo.themecenter.util.tools.FormatTools;
import com.lenovo.themecenter.widget.ScreenSizeMetricsItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("NewApi")
public class WallpaperUtils {

	private static final String LOG_CLASS_NAME = "WallpaperUtils";
    public static final String PATH_LIVE = "/download/livewallpaper/";
    public static final String PATH_LOCKSCREEN = "/download/pictures/lockscreen/";
    public static final String VLIFE_MAIN_PACKAGE = "com.vlife.lenovo.wallpaper";
    public static final String VLIFE_MAIN_PACKAGE_RES = "com.vlife.lenovo.wallpaper.res";
    private static Method mGetBitMapMethod;
    private static Method mGetByteFileInputStreamMethod = null;

    /**
     * Stretches the bitmap to the full display size and sets it as the lock-screen image through
     * the WallpaperManagerEx wrapper. This is the fallback used by the three lock-screen setters
     * when the reflective stream method cannot be used.
     */
    public static void selectLockScreenWallpaper(Activity mActivity, Bitmap bitmap) {
        int hei = 0;
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // hei is 0, so the density term drops out and heigh is the whole heightPixels from the
        // default display metrics.
        int heigh = (int)(dm.heightPixels - (dm.density * hei));
        Bitmap bitmaplock = Bitmap.createBitmap(dm.widthPixels, heigh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmaplock);
        // With hei at 0 the source rectangle is the entire bitmap. It is mapped onto the screen
        // rectangle without keeping the aspect ratio, so a 1000x1000 picture on a 1080x1920 screen
        // is stretched vertically.
        Rect intoRect = new Rect(0, (int)(hei * dm.density), bitmap.getWidth(),
                bitmap.getHeight());
        Rect outRect = new Rect(0, 0, dm.widthPixels, heigh);
        canvas.drawBitmap(bitmap, intoRect, outRect, null);
        // Any failure in the wrapper is swallowed, so callers get no sign that the lock screen was
        // not set.
        try {
            WallpaperManagerEx wallpaperManagerEx = new WallpaperManagerEx();
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(mActivity);
            wallpaperManagerEx.setRealObject(wallpaperManager);
            wallpaperManagerEx.setLockScreenBitmap(bitmaplock);
        } catch (Exception mE) {
        }
    }
    
    
    /**
     * Cached manager that each lock-screen setter overwrites on every call. The setters themselves
     * use the local instance from getSystemService.
     */
    private static WallpaperManager mWallpaperManager;

    private static final String TAG = "WallpaperUtils";

    /**
     * Sets the lock-screen wallpaper and notifies the lock screen. It first tries the reflective
     * stream path, then falls back to selectLockScreenWallpaper. A null bitmap makes getByteCount
     * throw inside the try; that exception is caught and logged, the stream is never created, and
     * the null check below skips the fallback, so nothing is set.
     */
    @SuppressLint("ServiceCast")
    public static void setLockScreenWallpaper(Activity mActivity, Bitmap bitmap) {
        mWallpaperManager = WallpaperManager.getInstance(mActivity
                .getApplicationContext());
        Method mSetStreamByteFileMethod = null;
        WallpaperManager wallpaperManager = (WallpaperManager) mActivity.getSystemService(
                Context.WALLPAPER_SERVICE);
        InputStream inactiveInputStream = null;
        try {
            // getMethod only finds public methods. Where the platform has no such method, the
            // exception is logged and the method stays null, which sends control straight to the
            // fallback.
            mSetStreamByteFileMethod = WallpaperManager.class.getMethod(
                    "setLockScreenStreamByteFile", InputStream.class);
        } catch (NoSuchMethodException mE1) {
            Log.e(TAG, "mSetStreamByteFileMethodNoSuchMethodException");
            mE1.printStackTrace();
        }
        if (mSetStreamByteFileMethod != null) {
            try {
                // The buffer holds only raw pixels, with no width, height or config. For example,
                // a 1080x1920 ARGB_8888 bitmap gives 1080*1920*4 = 8,294,400 bytes.
                byte[] mByte = new byte[bitmap.getByteCount()];
                ByteBuffer mInbuffer = ByteBuffer.wrap(mByte);
                bitmap.copyPixelsToBuffer(mInbuffer);
                inactiveInputStream = new ByteArrayInputStream(mInbuffer.array());
                mSetStreamByteFileMethod.invoke(wallpaperManager, inactiveInputStream);
                // The finally block still runs after this return, so a successful invoke closes
                // the stream and sends the refresh broadcast there.
                return;
            } catch (Exception mE2) {
                Log.e(TAG, "mSetStreamByteFileMethodException.e = " + mE2);
                mE2.printStackTrace();
            } finally {
                // The stream is null when the pixel copy threw before the stream was built. In
                // that case no broadcast is sent from here, and only the fallback below notifies.
                if (inactiveInputStream != null) {
                    try {
                        inactiveInputStream.close();
                        // Notify lockscreen to refresh the wallpaper.
                        sendLockScreenWallpaperChangeIntent(mActivity.getApplicationContext());
                    } catch (IOException mE) {
                        mE.printStackTrace();
                    }
                }
            }
        }

        // Reached when the reflective method is absent, or when invoke or the copy threw.
        if (bitmap != null) {
            selectLockScreenWallpaper(mActivity, bitmap);
            // Notify lockscreen to refresh the wallpaper.
            sendLockScreenWallpaperChangeIntent(mActivity.getApplicationContext());
        }
    }

    /**
     * Same flow as setLockScreenWallpaper, but it looks up the horizontal stream method and sends
     * the horizontal refresh action. The fallback still uses the same full-screen drawing as the
     * portrait path.
     */
    @SuppressLint("ServiceCast")
    public static void setHorizontalLockScreenWallpaper(Activity mActivity, Bitmap bitmap) {
        mWallpaperManager = WallpaperManager.getInstance(mActivity
                .getApplicationContext());
        Method mSetStreamByteFileMethod = null;
        WallpaperManager wallpaperManager = (WallpaperManager) mActivity.getSystemService(
                Context.WALLPAPER_SERVICE);
        InputStream inactiveInputStream = null;
        try {
            mSetStreamByteFileMethod = WallpaperManager.class.getMethod(
                    "setHorizontalLockScreenStreamByteFile", InputStream.class);
        } catch (NoSuchMethodException mE1) {
            Log.e(TAG, "setHorizontalLockScreenStreamByteFileMethodNoSuchMethodException");
            mE1.printStackTrace();
        }
        if (mSetStreamByteFileMethod != null) {
            try {
                byte[] mByte = new byte[bitmap.getByteCount()];
                ByteBuffer mInbuffer = ByteBuffer.wrap(mByte);
                bitmap.copyPixelsToBuffer(mInbuffer);
                inactiveInputStream = new ByteArrayInputStream(mInbuffer.array());
                mSetStreamByteFileMethod.invoke(wallpaperManager, inactiveInputStream);
                return;
            } catch (Exception mE2) {
                Log.e(TAG, "setHorizontalLockScreenStreamByteFileMethodException");
                mE2.printStackTrace();
            } finally {
                if (inactiveInputStream != null) {
                    try {
                        inactiveInputStream.close();
                        // Notify lockscreen to refresh the wallpaper.
                        sendHorizontalLockScreenWallpaperChangeIntent(mActivity
                                        .getApplicationContext());
                    } catch (IOException mE) {
                        mE.printStackTrace();
                    }
                }
            }
        }

        if (bitmap != null) {
            selectLockScreenWallpaper(mActivity, bitmap);
            // Notify lockscreen to refresh the wallpaper.
            sendHorizontalLockScreenWallpaperChangeIntent(mActivity.getApplicationContext());
        }
    }

    /**
     * Sends the lock-screen refresh action only when AdapterUtils allows lock-screen broadcasts
     * for this context; otherwise it does nothing.
     */
    private static void sendLockScreenWallpaperChangeIntent(Context mContext) {
        if (AdapterUtils.isSendBroadcastToLockscreen(mContext)) {
            final String ACTION_SET_WALLPAPER = "action.set.lockscreen.wallpaper";
            Intent i = new Intent(ACTION_SET_WALLPAPER);
            Log.d(LOG_CLASS_NAME, "sendLockScreenWallpaperChangeIntent action:" + ACTION_SET_WALLPAPER);
            // The broadcast is sent to all users, which needs the system-level sendBroadcastAsUser
            // call rather than a plain sendBroadcast.
            mContext.sendBroadcastAsUser(i, new UserHandle(UserHandle.USER_ALL));
        }
    }

    private static void sendHorizontalLockScreenWallpaperChangeIntent(Context mContext) {
        if (AdapterUtils.isSendBroadcastToLockscreen(mContext)) {
            final String ACTION_SET_WALLPAPER = "action.set.horizontal.lockscreen.wallpaper";
            Intent i = new Intent(ACTION_SET_WALLPAPER);
            Log.d(LOG_CLASS_NAME, "sendHorizontalLockScreenWallpaperChangeIntent action:" + ACTION_SET_WALLPAPER);
            // Unlike the portrait action, this one goes only to the owner user.
            mContext.sendBroadcastAsUser(i, new UserHandle(UserHandle.USER_OWNER));
        }
    }

    /**
     * Same reflective-then-fallback flow as setLockScreenWallpaper, but the manager comes from the
     * given context, and no refresh broadcast is sent on either path.
     */
    @SuppressLint("ServiceCast")
    public static void setLockScreen(Activity mActivity, Context mContext, Bitmap bitmap) {
        Method mSetStreamByteFileMethod = null;
        WallpaperManager wallpaperManager = (WallpaperManager) mContext
                .getSystemService(Context.WALLPAPER_SERVICE);
        InputStream inactiveInputStream = null;
        try {
            mSetStreamByteFileMethod = WallpaperManager.class.getMethod(
                    "setLockScreenStreamByteFile", InputStream.class);
        } catch (NoSuchMethodException mE1) {
            Log.e(TAG, "mSetStreamByteFileMethodNoSuchMethodException");
            mE1.printStackTrace();
        }
        if (mSetStreamByteFileMethod != null) {
            try {
                byte[] mByte = new byte[bitmap.getByteCount()];
                ByteBuffer mInbuffer = ByteBuffer.wrap(mByte);
                bitmap.copyPixelsToBuffer(mInbuffer);
                inactiveInputStream = new ByteArrayInputStream(mInbuffer.array());
                mSetStreamByteFileMethod.invoke(wallpaperManager, inactiveInputStream);
                return;
            } catch (Exception mE2) {
                mE2.printStackTrace();
            } finally {
                try {
                    if (inactiveInputStream != null) {
                        inactiveInputStream.close();
                    }
                } catch (IOException mE) {
                    mE.printStackTrace();
                }
            }
        }

        if (bitmap != null) {
            selectLockScreenWallpaper(mActivity, bitmap);
        }
    }
          

    /**
     * Sets the home wallpaper from a drawable in another installed package, so resID must be a
     * resource ID of mPackageName. A missing package or resource is only printed, never thrown.
     */
    public static void setDesktopWallpaperResource(Activity mActivity, Context mContext,
            String mPackageName, int resID) {
        Context otherContexts;
        try {
            // CONTEXT_IGNORE_SECURITY lets the package context load even when the target package
            // is not trusted, so setResource reads resID from that package's resources.
            otherContexts = mContext.createPackageContext(mPackageName,
                    Context.CONTEXT_IGNORE_SECURITY);
            WallpaperManager manager = WallpaperManager.getInstance(otherContexts);
            manager.setResource(resID);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the home wallpaper from a bitmap and suggests the bitmap's size as the desired
     * dimensions. On tablet projects the bitmap is first rescaled. All exceptions are swallowed.
     */
    public static void setDesktopWallpaper(Activity mActivity, Bitmap bitmap, ScreenSizeMetricsItem screenSizeMetricsItem) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(mActivity
                .getApplicationContext());
        try {
            // hei takes the screen width as stored in screenSizeMetricsItem. wid scales that width
            // by width over the real screen height. Example: width 1200 and real height 1920 give
            // wid = 1200 * 0.625 = 750, and changeSize then covers a 750 wide by 1200 high box.
            int hei = screenSizeMetricsItem.getmScreenWidth();
            int wid = 0;
            if (AdapterUtils.isTabletProject()) {
                wid = (int) ((float) screenSizeMetricsItem.getmScreenWidth()* ((float)screenSizeMetricsItem.getmScreenWidth()/getScreentHeight(mActivity)));
                bitmap = changeSize(bitmap, hei, wid);
            }
            // suggestDesiredDimensions runs after setStream and reports the rescaled size, so a
            // tablet rescale also changes the suggested size.
            wallpaperManager.setStream(FormatTools.Bitmap2InputStream(bitmap));
            wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
            Log.i(TAG, "bitmap width is : " + bitmap.getWidth()
                    + "bitmap height is : " + bitmap.getHeight());
        } catch (Exception e) {
        }
    }

    /**
     * Writes the bytes to path, replacing any existing file. The parent directory must already
     * exist, or FileOutputStream throws.
     */
    public static void saveByteArrayToSDcard(byte[] bArray, String path) throws IOException {
        File f = new File(path);
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(bArray);
        fos.flush();
        fos.close();
    }

    /**
     * Returns true only when path names an existing regular file that was deleted. Directories and
     * missing paths return false.
     */
    public static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            if (file.delete()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Builds a local save path under external storage for a picture URL and creates the folder if
     * needed. An empty URL gets a number from the temp counter, so successive calls give 1, 2 and
     * so on.
     */
    public static String getLocalPath(String url, Context mContext) {
        String path = LocalUtils.getCorrectSdCardPath() + PATH;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String pathName = path;
        String bitmapPath = null;
        if (!TextUtils.isEmpty(url)) {
            bitmapPath = getFileNameFromUrl(url);
        }else{
            bitmapPath = String.valueOf(++temp);
        }
        // When getFileNameFromUrl returns null, the string concatenation appends the text "null"
        // as the file name.
        pathName += bitmapPath != null ? checkIfPicture(bitmapPath) : bitmapPath;
           return pathName;
    }

    public static String getFileNameFromUrl(String httpUrl) {
        String httpUrlLow = httpUrl.toLowerCase();
        int i = httpUrlLow.lastIndexOf('/');
        int strLen = httpUrlLow.length();
        String fileName = null;
        // Returns null when the last slash is within the first 6 characters or ends the URL,
        // because there is no room for the 5-character prefix or nothing follows the slash.
        if (i - 5 > 0 && i < strLen - 1) {
            int tempi = i - 5;
            fileName = httpUrlLow.substring(tempi, strLen);
            fileName = fileName.replace("/", "x");
            fileName = fileName.replace(".", "y");
        }
        return fileName;
    }

    /**
     * Time of the last accepted click. It is shared by every caller of isFastDoubleClick in the
     * process.
     */
    private static long lastClickTime;

    private final static int fastClickNumber = 1000;

    /**
     * @Title: 优化快速点击问题
    */
    public static boolean isFastDoubleClick() {
        // Reports true for a click within 1000 ms of the last accepted one. Rejected clicks do not
        // move the timestamp, so a run of fast taps is always measured against the first one. A
        // zero or negative gap, as when the clock moves back, counts as a new accepted click.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < fastClickNumber) {
            return true;
        } else {
            lastClickTime = time;
        }
        return false;
    }

    /**
     * @取得外部存储壁纸的Path目录
    */
    public final static String PATH = "/Download/pictures/";

    /**
     * Counter for names in the first getLocalPath overload. It is not persisted, so numbering
     * restarts with each process.
     */
    private static int temp = 0;

    public final static String PHOTOS_WALLPAPER_PATH = "/Download/wallpaper/";

    public final static String PHOTOS_WALLPAPER_NAME = "photos.jpg";

    public final static String FROME_HOME = "from_home";

    /**
     * 选择壁纸
    */
    public final static String THIRDCROP = "thirdcrop";

    /**
     * 下载后选择壁纸
    */
    public final static String DOWNLOADSHAREWALLPAPER = "downloadsharewallpaper";

    public final static String OriginWALLPAPERTYPE = "OriginWallpaperType";

    public final static String WALLPAPERTYPE = "WallpaperType";

    public final static String WALLPAPER = "wallpaper";

    public final static String ONLINE_WALLPAPER_CATEGORY_NAME = "online_wallpaper_category_name";

    public final static String WALLPAPER_CATEGORY_NAME = "wallpaper_categoty_name";

    public final static String DOWNLOADSHAREWALLPAPERID = "downloadsharewallpaperid";

    public final static String WALLPAPERSHARECROP = "wallpapersharecrop";

    public final static String ARG_ORIGIN_WALLPAPER_TYPE = "origin_wallpaper_type";

    public final static String ARG_WALLPAPER_TYPR = "wallpaper_type";

    public final static String ALBUMINFO = "albuminfo";

    /**
     * 背景总列表和每日推荐中的一个分组
    */
    public final static String BACKGROUND_CHOICE_CATEGORY = "type";

    /**
     * 背景一个分组中的元素个数
    */
    public final static String BACKGROUND_ELEMENT_COUNT = "t";

    /**
     * 背景每条分组中获取元素的起始位置
    */
    public final static String BACKGROUND_START_POS = "s";

    /**
     * 背景总列表中最热分组返回元素的个数
    */
    public final static String BACKGROUND_HOTTEST_SIZE = "20";

    /**
     * 标识壁纸界面是否加载了更多
     */
    public final static String LOADMORE = "loadMore";

    public final static String POSITION = "position";

    // wallpaper
    private static boolean newIntentActivity = false;

    /**
     * Process-wide flag with a plain getter and setter. It has no synchronization and is not reset
     * in this class.
     */
    public static boolean getNewIntentActivity() {
        return newIntentActivity;
    }

    public static void setNewIntentActivity(boolean newActivity) {
        newIntentActivity = newActivity;
    }

    /**
     * 获取wallpaper页面 当前屏幕信息 像素 精度
     */
    public static ScreenSizeMetricsItem getScrrenSize(Context context) {
        // Casts the context to Activity, so any other context type throws ClassCastException.
        // Width comes from getMetrics, but height comes from getRealSize, which can include system
        // bars, so the two may measure different areas.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i(TAG, "getScreenSizeMetrics.mScreenWidth = " + dm.widthPixels
                + " , mScreenHeight = " + dm.heightPixels);
        ScreenSizeMetricsItem item = new ScreenSizeMetricsItem(dm.widthPixels,
                getScreentHeight((Activity) context));
        return item;
    }

    /**
     * 改变图片的长和宽
     */
    public static Bitmap changeSize(Bitmap bitmap, int hei, int wid) {
        // Returns null for a null or recycled bitmap. Note the argument order: hei and wid are
        // swapped into zoomBitmapAll as width wid and height hei.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap newbitmap = zoomBitmapAll(bitmap, wid, hei);
        return newbitmap;
    }

    /**
     * 按原有比例缩放图片
     */
    public static Bitmap reduceBitmapAll(Bitmap bitmap, int w, int h) {
        // Scales both axes by the larger of the two ratios, so the result covers a w by h box and
        // may overflow it on one axis. Example: 1000x500 into 720x1280 gives ratios 0.72 and 2.56,
        // so it scales by 2.56 to 2560x1280.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        float scale = scaleWidht > scaleHeight ? scaleWidht : scaleHeight;
        matrix.postScale(scale, scale);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    /**
     * 按原有比例适配高度
     */
    public static Bitmap zoomBitmaphei(Bitmap bitmap, int w, int h) {
        // Scales uniformly so the height becomes h and ignores w. Example: 800x600 with h 1200
        // scales by 2 to 1600x1200.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleHeight, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    /**
     * 按原有比例适配宽度
     */
    public static Bitmap zoomBitmapwid(Bitmap bitmap, int w, int h) {
        // Scales uniformly so the width becomes w and ignores h.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / width);
        matrix.postScale(scaleWidht, scaleWidht);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    /**
     * 按原有比例适配宽和高
     */
    public static Bitmap zoomBitmapAll(Bitmap bitmap, int w, int h) {
        // Same cover-the-box scaling as reduceBitmapAll: it uses the larger ratio, so neither side
        // ends up smaller than requested.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        float scale = scaleWidht > scaleHeight ? scaleWidht : scaleHeight;
        matrix.postScale(scale, scale);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    /**
     * Counter used only by the context-first getLocalPath overload. It is separate from temp, so
     * the two overloads can produce the same numeric names.
     */
    private static int mTEMP_NAME = 0;

    /**
     * Same naming as the other getLocalPath, but it does not create the folder, so the caller must
     * make sure it exists before writing.
     */
    public static String getLocalPath(Context context, String url) {
        String path = LocalUtils.getCorrectSdCardPath() + PATH;
        String pathName = path;
        String bitmapPath = null;
        if (!TextUtils.isEmpty(url)) {
            bitmapPath = getFileNameFromUrl(url);
        }else{
            bitmapPath = String.valueOf(++mTEMP_NAME);
        }
        pathName += bitmapPath != null ? checkIfPicture(bitmapPath) : bitmapPath;
        return pathName;
    }

    /**
     * Appends ".jpg" only when the name has no dot at all. Names from getFileNameFromUrl never
     * contain a dot, so they always get the suffix.
     */
    private static String checkIfPicture(String pathName) {
        if (pathName.indexOf(".") == -1) {
            pathName = pathName + jpgStr;
        }
        return pathName;
    }
    
    /**
     * Picks the picture URL entry whose size best fits the display, using smaller images for
     * previews. It mutates item by removing entries whose url is null, and it needs
     * PicUtils.urlSizes entries in a form like "WxH".
     */
    public static AmsPic.picUrl getCorrectPicUrl(Context context, AmsPic item, boolean ispreview){
        
        if(context == null || item == null){
            return null;
        }
        // Removing an entry shifts the later indexes, so after each removal it restarts by
        // recursion instead of continuing the loop.
        for(int i=0; i < item.getPicUrls().size(); i++){
            if(item.getPicUrls().get(i).url == null){
                item.getPicUrls().remove(i);
                return getCorrectPicUrl(context, item, ispreview);
            }
        }
        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
        // The search runs from the last size down. Its starting value means that when no size is
        // below the target, the last entry is used.
        int index = PicUtils.urlSizes.length - 1;//default to origin size if not find a good fit.
        for(int i=PicUtils.urlSizes.length - 1; i >= 0; i--){
            String size = PicUtils.urlSizes[i];
            // Only the height after 'x' is compared. A size string without 'x' makes indexOf
            // return -1, so the whole string is parsed as the number.
            int index2 = size.indexOf('x');
            String dim = size.substring(index2 + 1);
            int dixInt = Integer.valueOf(dim);
            int aimHeight = 0;
            // The target is the longer screen side, or a fifth of it for previews. Example:
            // 1080x1920 portrait gives 1920, or 384 when previewing.
            if(mDisplayMetrics.heightPixels > mDisplayMetrics.widthPixels){
                aimHeight = !ispreview ? mDisplayMetrics.heightPixels : mDisplayMetrics.heightPixels/5;
            }else{
                aimHeight = !ispreview ? mDisplayMetrics.widthPixels : mDisplayMetrics.widthPixels/5;
            }
            // Stops at the highest-indexed size whose height is below the target and takes the
            // entry after it.
            if(dixInt < aimHeight){
                index = i + 1;
                break;
            }
        }
        
        // Two clamps keep the index inside both the size table and the entry list, since the list
        // may be shorter after null entries were removed.
        if(index >= PicUtils.urlSizes.length){
            index = PicUtils.urlSizes.length-1;
        }
        
        if(index >= item.getPicUrls().size()){
            index = item.getPicUrls().size() - 1 ;
        }
        
        // For previews, if the chosen entry's height is above 435 it steps back one entry, but
        // never below 0.
        if(ispreview){//for preview, the height normally should less than designed preview height.
            String dimen = item.getPicUrls().get(index).dimension;
            int index2 = dimen.indexOf('x');
            String h = dimen.substring(index2 + 1);
            int grid_image_height = 435;
            if(Integer.valueOf(h) > grid_image_height){
                if(index-1 < 0){
                    index = 0;
                }else{
                    index = index - 1;
                }
            }
        }
        
        return item.getPicUrls().get(index);
    }
    
	/**
	 * Picks a recommendation image URL for half the longer screen side by bucketing it into fixed
	 * height ranges. Example: 1080x1920 gives 960, which falls in the range above 800 up to 960,
	 * so get_1080x960 is returned.
	 */
	public static String getCorrectPicUrlForRecommandationBig(Context context, Background.fobjs picUrl){
        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
        int aimHeight  = 0;
        
        // Uses the longer side so portrait and landscape choose the same size.
        if(mDisplayMetrics.heightPixels > mDisplayMetrics.widthPixels){
            aimHeight =  mDisplayMetrics.heightPixels/2 ;
        }else{
            aimHeight =  mDisplayMetrics.widthPixels/2;
        }
        
        // Each bucket's upper bound is the height in its getter's name. Any height above 1280 gets
        // the largest image.
        if(aimHeight <= 133){
         return  picUrl.get_160x133();
        }else if(aimHeight > 133 && aimHeight <= 218){
          return picUrl.get_245x218();
        }else if(aimHeight > 218 && aimHeight <= 290){
          return picUrl.get_326x290();
        }else if(aimHeight > 290 && aimHeight <= 328){
          return picUrl.get_394x328();
        }else if(aimHeight > 328 && aimHeight <= 435){
          return picUrl.get_489x435();
        }else if(aimHeight > 435 && aimHeight <= 800){
          return picUrl.get_960x800();
        }else if(aimHeight > 800 && aimHeight <= 960){
          return picUrl.get_1080x960();
      }else if(aimHeight > 960 && aimHeight <= 1280){
          return picUrl.get_1440x1280();
      }else if(aimHeight > 1280){
        return picUrl.get_2160x1920();
      }else{
       return  picUrl.get_489x435();
      }        
     }
    
    /**
     * Same buckets as the big variant, but the target is a fifth of the longer side. Example:
     * 1080x1920 gives 384, which falls in the 328 to 435 bucket and returns get_489x435.
     */
    public static String getCorrectPicUrlForRecommandationSmall(Context context, Background.fobjs picUrl){
        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
        int aimHeight  = 0;
        
        if(mDisplayMetrics.heightPixels > mDisplayMetrics.widthPixels){
            aimHeight =  mDisplayMetrics.heightPixels /5 ;
        }else{
            aimHeight =  mDisplayMetrics.widthPixels /5;
        }
        
        if(aimHeight <= 133){
         return  picUrl.get_160x133();
        }else if(aimHeight > 133 && aimHeight <= 218){
          return picUrl.get_245x218();
        }else if(aimHeight > 218 && aimHeight <= 290){
          return picUrl.get_326x290();
        }else if(aimHeight > 290 && aimHeight <= 328){
          return picUrl.get_394x328();
        }else if(aimHeight > 328 && aimHeight <= 435){
          return picUrl.get_489x435();
        }else if(aimHeight > 435 && aimHeight <= 800){
          return picUrl.get_960x800();
        }else if(aimHeight > 800 && aimHeight <= 960){
          return picUrl.get_1080x960();
      }else if(aimHeight > 960 && aimHeight <= 1280){
          return picUrl.get_1440x1280();
      }else if(aimHeight > 1280){
        return picUrl.get_2160x1920();
      }else{
       return  picUrl.get_489x435();
      }        
     }

    /**
     * Builds WallpaperInfo for a live wallpaper service. It returns null and logs a warning when
     * its metadata XML fails to parse or read, so callers must check for null.
     */
    public static WallpaperInfo createWallpaperInfo(Context mContext, ResolveInfo r) {
        WallpaperInfo info = null;
        try {
            info = new WallpaperInfo(mContext, r);
        } catch (XmlPullParserException e) {
            Log.w(LOG_CLASS_NAME, "Skipping wallpaper " + r.serviceInfo, e);
        } catch (IOException e) {
            Log.w(LOG_CLASS_NAME, "Skipping wallpaper " + r.serviceInfo, e);
        }

        return info;
    }
    
	/**
	 * Rotates bm by degree and returns the new bitmap. Unless the original is returned, the caller
	 * must not use bm afterwards, because it gets recycled.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// An OutOfMemoryError leaves returnBm null, so the unrotated original is returned and
		// stays alive.
		if (returnBm == null) {
			returnBm = bm;
		}
		// Bitmap.createBitmap can hand back the source itself. This identity check keeps that
		// bitmap from being recycled while it is still returned.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}
   
    /**
     * Returns the physical display height from getRealSize, including system decorations, or 0 if
     * the lookup throws.
     */
    public static int getScreentHeight(Activity context){  
        int screenHeight = 0;  
        try {  
              
            WindowManager w = context.getWindowManager();  
            Display d = w.getDefaultDisplay();  
            Point realSize = new Point();  
            d.getRealSize(realSize);  
            screenHeight = realSize.y;  
        } catch (Exception e) {  
              
        }  
        return screenHeight;  
    }  
  
    /**
     * Width counterpart of getScreentHeight, also 0 on failure.
     */
    public static int getScreentWidth(Activity context){  
        int screenWidth = 0;  
        try {  
              
            WindowManager w = context.getWindowManager();  
            Display d = w.getDefaultDisplay();  
            Point realSize = new Point();  
            d.getRealSize(realSize);  
            screenWidth = realSize.x;  
        } catch (Exception e) {  
              
        }  
        return screenWidth;  
    }  
    
    /**
     * Returns the lowercase text after the last dot, or an empty string for null or dotless names.
     * Example: "archive.tar.GZ" gives "gz".
     */
    public static String getFileType(String fileName){
        if(fileName!= null){
            int typeIndex = fileName.lastIndexOf("."); 
            if(typeIndex != -1)
                return fileName.substring(typeIndex +1).toLowerCase();
        } 
        return "";
    }
    
    /**
     * Matches only lowercase extension strings, as produced by getFileType. "JPG" in uppercase
     * returns false.
     */
    public static boolean isImage(String type){
        if (type == null){
            return false;
        }
        return type.equals("jpg") || type.equals("gif") || type.equals("png") ||
                type.equals("jpeg") || type.equals("bmp") || type.equals("wbmp") ||
                type.equals("ico") || type.equals("jpe");
    }

    // wallpaper
    // 获取url
    public static String getCorrectUrl(int originType, int type, int position){
        // Builds the wallpaper list request for a type code: 201 is hottest, 202 newest, 203 a
        // category sorted hot and 204 a category sorted new. position is the start offset and the
        // page size is always 20. originType is used only for the category codes; for example, 203
        // with originType 7 and position 40 yields the query type=7&s=40&t=20&sort=hot.
        String requestUrl;
        switch (type) {
            case 201: // hottest
                requestUrl = "http://wp.overseas.themestore.example/wp/hot?s=" + String.valueOf(position) + "&" + 
                    BACKGROUND_ELEMENT_COUNT + "=" + BACKGROUND_HOTTEST_SIZE;
                break;
            case 202: // newest
                requestUrl = "http://wp.overseas.themestore.example/wp/new?s=" + String.valueOf(position) + "&" +
                    BACKGROUND_ELEMENT_COUNT + "=" + BACKGROUND_HOTTEST_SIZE;
                break;
            case 203: // category, sorted by hottest
                requestUrl = "http://wp.overseas.themestore.example/wp/type?" + BACKGROUND_CHOICE_CATEGORY +
                    "=" + String.valueOf(originType) + "&" + 
                    BACKGROUND_START_POS + "=" + String.valueOf(position) +
                    "&" + BACKGROUND_ELEMENT_COUNT + "=" + BACKGROUND_HOTTEST_SIZE + "&sort=hot";
                break;
            case 204: // category, sorted by newest
                requestUrl = "http://wp.overseas.themestore.example/wp/type?" + BACKGROUND_CHOICE_CATEGORY +
                    "=" + String.valueOf(originType) + "&" + 
                    BACKGROUND_START_POS + "=" + String.valueOf(position) +
                    "&" + BACKGROUND_ELEMENT_COUNT + "=" + BACKGROUND_HOTTEST_SIZE + "&sort=new";
                break;
            // Unknown type codes fall back to the hottest list.
            default:
                requestUrl = "http://wp.overseas.themestore.example/wp/hot?s=" + String.valueOf(position) + "&" + 
                    BACKGROUND_ELEMENT_COUNT + "=" + BACKGROUND_HOTTEST_SIZE;
                break;
        }
        
        return requestUrl;
    }
    
    /**
     * Starts a background thread that sets the home wallpaper from the unpacked theme resources
     * and returns at once, so callers learn nothing of success. If no wallpaper file is found,
     * nothing happens.
     */
    public static void SetWallpaperInSDcard(final Context context) {
		final Context fcontext = context;
		new Thread("SetWallpaperByFilePath") {
			public void run() {
				InputStream is = getWallpaperIs(fcontext);
				if (null != is) {
					WallpaperManager wm = WallpaperManager.getInstance(fcontext);
					try {
						// setStream blocks while the image is decoded and stored, which is why
						// this work runs off the calling thread.
						wm.setStream(is);
						is.close();
					} catch (IOException e) {
						Log.w(LOG_CLASS_NAME,
								"Set Wallpaper failed Caused by IOException -1");
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

    /**
     * jpgStr and pointStr drive the suffix checks in checkIfPicture and saveBitmapToFile.
     */
    private final static String pointStr = ".";
    private static final String JPG = ".jpg";
    private static final String PNG = ".png";
    private final static String jpgStr = JPG;
    static long mLastGetUrlTime = 0;

    /**
     * Same 1000 ms throttle as isFastDoubleClick, but with its own timestamp, so URL requests and
     * clicks do not block each other.
     */
    public static boolean isFastGetUrlClick() {
        long mStartTime = System.currentTimeMillis();
        long timeD = mStartTime - mLastGetUrlTime;
        if (0 < timeD && timeD < fastClickNumber) {
            return true;
        } else {
            mLastGetUrlTime = mStartTime;
        }
        return false;
    }
    

	
	/**
	 * Density qualifier written by initDpi; it is null until initDpi has run.
	 */
	private static String mSysDpi;

	private static final int png9Width = 720;
	private static final int png9Height = 640;
	private static final String ZIP_THEME_FILE_NAME = "/res.zip";
	/**
	 * Folder under the unzip path where the theme's res tree is unpacked.
	 */
	private static final String ZIP_THEME_FILE_DIR = ZipFileUtils.UNZIP_TO_PATH
			+ "res/";
	/**
	 * Searched in this order, highest density first.
	 */
	private static final String[] DRAWABLE_FOLDERS = { "drawable-xxxhdpi/",
			"drawable-xxhdpi/", "drawable-xhdpi/", "drawable-hdpi/" };
	/**
	 * Base name for the default wallpaper. Device-specific variants add an underscore and the
	 * device name.
	 */
	private static final String DEFAULT_WALLPAPER_GRASSNAME = "wallpaper_grass";

	
	/**
	 * Finds the default wallpaper in the unpacked theme and opens it. It checks drawable-xxhdpi
	 * first, then each density folder in DRAWABLE_FOLDERS order, and returns null when nothing is
	 * found or the open fails. The caller owns and must close the stream.
	 */
	private static InputStream getWallpaperIs(Context context) {
		InputStream is = null;
        File file = null;
        String dir = ZIP_THEME_FILE_DIR;
        String path = dir + "drawable-xxhdpi/";
        
        file = findWallpaperFile(path);
        if(file == null){
            // traverse the result
            for (int index = 0; index < DRAWABLE_FOLDERS.length; index++) {
                // The loop stops at the first folder that yields a file, so higher densities win.
                String folder = dir + DRAWABLE_FOLDERS[index];
                file = findWallpaperFile(folder);
                if (file != null) {
                    break;
                }
            }
        }
        
        Log.i(LOG_CLASS_NAME, "getWallpaperIs, we find .. " + file);
        // check if file found
        if (file != null) {
            // FileInputStream opens the file here, and the stream is returned to the caller open.
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return is;
    }

  /**
   * Prefers a device-specific file, then the generic name as png, then as jpg. It returns null if
   * none exists.
   */
  private static File findWallpaperFile(String folder){
      File devicewallpaper = findWallpaperFileforDevice(folder);
      if(devicewallpaper == null){
          File file = new File(folder + DEFAULT_WALLPAPER_GRASSNAME + "." + "png");
          if (!file.exists()) {
              file = new File(folder + DEFAULT_WALLPAPER_GRASSNAME + "." + "jpg");
              if (!file.exists()) {
                  file = null;
              }
          }
          return file;
      }else{
          return devicewallpaper;
      }
  }
  
  /**
   * Looks for the base name plus "_" plus the device property, png before jpg.
   */
  private static File findWallpaperFileforDevice(String folder){
      File file;
      // The device property defaults to an empty string, which gives the name "wallpaper_grass_"
      // plus the extension.
      String deviceName = SystemProperties.get("ro.product.device", "");
      // Any device name containing "K53" is shortened to exactly that, so all such variants share
      // one file.
      if(deviceName.contains("K53")){
          deviceName = "K53";
      }
      file = new File(folder + DEFAULT_WALLPAPER_GRASSNAME + "_" + deviceName + "." + "png");
      if (!file.exists()) {
          file = new File(folder + DEFAULT_WALLPAPER_GRASSNAME + "_" + deviceName + "." + "jpg");
          if (!file.exists()) {
              file = null;
          }
      }
      return file;
  }
  	/**
  	 * Maps the display density to a drawable qualifier in mSysDpi. Only four exact densities
  	 * match.
  	 */
  	private static void initDpi(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_XXXHIGH:
			mSysDpi = "xxxhdpi";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			mSysDpi = "xxhdpi";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			mSysDpi = "xhdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			mSysDpi = "hdpi";
			break;
		// Any other density, including mdpi and in-between values, is treated as hdpi.
		default:
			mSysDpi = "hdpi";
			break;
		}
	}
    // Google Photos
    
    public static boolean isFromeNewGooglePhotos(Uri fileUri) {
        
        // Returns true only when the URI authority equals the photos content provider string
        // exactly. A URI with a null authority returns false, because equals on null is false.
        Log.i(LOG_CLASS_NAME, "in isFromeNewGooglePhotos");
        String auth;
        boolean isNewPhoto = false;
        auth = "com.google.android.apps.photos.contentprovider";
        if (auth.equals(fileUri.getAuthority())) {
            isNewPhoto = true;
        }
        Log.i(LOG_CLASS_NAME, "isNewPhoto is : " + isNewPhoto);
        return isNewPhoto;
    }
    
    /**
     * Folder under external storage where picked photos are saved as wallpaper.
     */
    public static String getGooglePhotosPath() {
        return LocalUtils.getCorrectSdCardPath() + PHOTOS_WALLPAPER_PATH;
    }
    
    /**
     * @param bitmap
     * @param pathName
     * @throws IOException
     * @Title: saveBitmapToFile
     */
    public static void saveBitmapToFile(Bitmap bitmap, String pathName)
            throws IOException {

        // Append a .jpg suffix when the name has none
        if (pathName.indexOf(pointStr) == -1) {
            pathName = pathName + jpgStr;
        }
        // When the path has no separator, lastIndexOf returns -1, and substring then throws. So
        // pathName must include a directory.
        final File file = new File(pathName);
        // The parent directory is made before the file, because createNewFile needs it to exist.
        int end = pathName.lastIndexOf(File.separator);// Extract directory
        String parentPath = pathName.substring(0, end);
        final File parentDir = new File(parentPath);
        if (!parentDir.exists()) { // Create if directory does not exist
            parentDir.mkdirs();
        }
        // I/O failures here are printed and not rethrown, so the declared IOException reaches
        // callers only from earlier steps.
        try {
            file.createNewFile();
            final FileOutputStream os = new FileOutputStream(file);
            // Always encodes as JPEG at quality 100, even when the name ends in .png.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            if (os != null) {
                os.flush();
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
