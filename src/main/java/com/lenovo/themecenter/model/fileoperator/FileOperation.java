/*
 * Runs theme-file jobs (paste, install, uninstall, delete, unzip and import) and reacts to their
 * results. Each prepare method builds a worker and gives it either the selection list or the
 * static clipboard list. It attaches the shared mHandler, adds the worker to mComplexOperationList
 * and starts it on a new FBProgressThread. The handler built in the constructor checks bundle keys
 * to decide what follows: registering and licensing an unzipped or imported theme, broadcasting a
 * deleted result, or applying a copied theme and reporting to the apply callback. Static helpers
 * strip a scheme prefix from a path, build the matching FileEx and forward a single query to it.
 */
package com.lenovo.themecenter.model.fileoperator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.themecenter.downloads.DownloadManager;
import com.lenovo.themecenter.jni.LicenseUtils;
import com.lenovo.themecenter.model.FileExNative;
import com.lenovo.themecenter.model.ResourcePackageDetector;
import com.lenovo.themecenter.model.ThemeChangeBroadcaster;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.model.base.IDoApplyCallback;
import com.lenovo.themecenter.model.base.ListItem;
import com.lenovo.themecenter.model.compression.FileZipWorker;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.RootExecUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileOperation {

    /**
     * Public and non-final; used only as the log tag here.
     */
    public static String TAG = "FileOperation";
    private Context mContext;
    /**
     * Starts empty and is replaced by setSelFile with the caller's own list, so
     * prepareDelete(String) appends to that caller's list.
     */
    private List<ListItem> mSelFileList;
    private FileZipWorker mFileZipWorker;
    private FileDeleteWorker mFileDeleteWorker;
    private FileCopyWorker mFileCopyWorker;
    private FileInstallWorker mFileInstallWorker;
    private FileUnInstallWorker mFileUnInstallWorker;
    /**
     * Every started worker is appended here, and nothing in this class removes entries.
     */
    private List<FBProgressWorker> mComplexOperationList;
    /**
     * Passed to each worker at prepare time, so swapping it afterwards does not affect workers
     * already started.
     */
    private Handler mHandler;
    private IDoApplyCallback mIDoApplyCallback;

    private ThemeChangeBroadcaster mBroadCaster;
    /**
     * Holds the destination of the latest prepareUnZip or prepareImport. The handler reads it when
     * any unzip or import finishes, so starting a second job first changes the path used for the
     * earlier one.
     */
    private String mUnzipTargetPath;

    public static final String THEME_LELAUNCHER_DO_ACTION = "action_themecenter_themechange_lelauncher";
    public static final String THEME_LOCKSCREEN_DO_ACTION = "action_themecenter_themechange_lockscreen";
    public static String PATH_PREFIX_NATIVE = "file:////";
    public static String PATH_PREFIX_WIFI = "http:////";
    public static String PATH_PREFIX_BT = "bt:////";
    public static String PATH_PREFIX_FTP = "ftp:////";

    /**
     * Static and shared across instances. redusePathPrefix rewrites it on every call, and
     * getFileObject reads it straight after.
     */
    public static menuType newFileType = menuType.FILE_TYPE_NATIVE;

    public enum  menuType {
        FILE_TYPE_NATIVE,
        FILE_TYPE_WIFI,
        FILE_TYPE_BT,
        FILE_TYPE_FTP
    }

    /**
     * this(context) first builds the default dispatching handler. That handler's queue is then
     * cleared and replaced, so the dispatch logic below is bypassed and worker messages go to the
     * caller's handler instead.
     */
    public FileOperation(Context context, Handler handler) {
        this(context);

        mHandler.removeCallbacksAndMessages(null);
        mHandler = handler;
    }

    public FileOperation(Context context) {
        mContext = context;
        mComplexOperationList = new ArrayList<FBProgressWorker>();
        mSelFileList = new ArrayList<ListItem>();

        // The no-argument Handler constructor binds to the calling thread's Looper, so this
        // constructor must run on a thread that has one.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                // Keys are tested in a fixed order, and the first key present is handled and
                // returns, so one message triggers one branch only.
                String message = data.getString("update_unzipover");
                if(message != null){
                    //UnZip Finish
                    String description = message.substring(message.lastIndexOf("/") + 1);
                    // The download record is found by that description and marked as unzipped.
                    long referenceId = DownloadManager.getInstance(mContext).getDownloadReferenceByDescription(description);
                    DownloadManager.getInstance(mContext).unzipDone(referenceId);

                    // getExternalFilesDir returns null when external storage is unavailable; the
                    // leftover zip is then not deleted.
                    File des = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if(des != null){
                        // Rebuilds the downloaded archive's path, for example
                        // ".../Download/Blue.zip", from the same description.
                        String resPath = des.getAbsolutePath() + File.separator + description + ".zip";
                        File res = new File(resPath);
                        if (res.exists()){
                            res.delete();
                        }
                    }
                    // The new theme is registered and licensed only when a target path was
                    // recorded by prepareUnZip.
                    if (mUnzipTargetPath != null) {
                        ResourcePackageDetector.getInstance(mContext).addThemeRes(mUnzipTargetPath);
                        LicenseUtils.createThemeLicenseFile(mUnzipTargetPath);
                    }
                    return;
                }

                message = data.getString("update_importover");
                // Import success does no download bookkeeping or zip cleanup. The success
                // broadcast is sent only when a target path is known.
                if(message != null){
                    String description = message.substring(message.lastIndexOf("/") + 1);
                    Log.d(TAG, "import is successful, description: " + description);

                    if (mUnzipTargetPath != null) {
                        ResourcePackageDetector.getInstance(mContext).addThemeRes(mUnzipTargetPath);
                        LicenseUtils.createThemeLicenseFile(mUnzipTargetPath);
                        Intent intent = new Intent("com.lenovo.themecenter.action.import_success");
                        mContext.sendBroadcast(intent);
                    }
                    return;
                }

                message = data.getString("update_over");
                // Only the value "DeleteFinish" produces the delete broadcast; any other value
                // just returns.
                if (message != null) {
                    if (message.equals("DeleteFinish")) {
                        Intent intent = new Intent("com.lenovo.themecenter.action.delete_success");
                        mContext.sendBroadcast(intent);
                    }
                    return;
                }

                message = data.getString("update_unzipFail");
                if(message != null){
                    // When the value is "Encrypted", the download is not marked as failed and its
                    // zip is kept.
                    if (!message.equals("Encrypted")) {
                        //UnZip Error
                        String description = message.substring(message.lastIndexOf("/") + 1);
                        long referenceId = DownloadManager.getInstance(mContext).getDownloadReferenceByDescription(description);
                        DownloadManager.getInstance(mContext).unzipError(referenceId);

                        File des = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        if(des != null){
                            String resPath = des.getAbsolutePath() + File.separator + description + ".zip";
                            File res = new File(resPath);
                            if (res.exists()){
                                res.delete();
                            }
                        }
                    }
                    return;
                }

                message = data.getString("update_importFail");
                // Import failure is only logged, and nothing is broadcast or reported to the
                // callback.
                if(message != null){
                    if (!message.equals("Encrypted")) {
                        String description = message.substring(message.lastIndexOf("/") + 1);
                        Log.d(TAG, "import is failed, description: " + description);
                    }
                    return;
                }

                message = data.getString("copy_finish");
                // Captured once so every branch below uses the same callback presence.
                boolean doCallback = false;
                if (mIDoApplyCallback != null){
                    doCallback = true;
                }
                if (message != null) {
                    // The value "failed" means the copy itself did not succeed; any other value is
                    // the copied theme's path.
                    if(message.equals("failed")){
                        if (doCallback) {
                            mIDoApplyCallback.applyFailed();
                        }
                        return;
                    }
                    // The copied file's mode change decides between the success paths and
                    // applyFailed.
                    boolean result = RootExecUtils.changeMode(mContext, message);
                    if(result) {
                        // Without icon integration, success needs mBroadCaster. If none was set,
                        // neither the callback nor the update runs.
                        if (!AdapterUtils.isLenovoAppIconIntegrationSupport(mContext)) {
                            if (mBroadCaster != null) {
                                if (doCallback) {
                                    mIDoApplyCallback.applySuccess();
                                }
                                // notify update of screenlock, wallpaper, icons and boot media
                                mBroadCaster.update();
                            }
                        } else {
                            int iIndex = message.lastIndexOf("/");
                            int iEndIndex = message.lastIndexOf(".");
                            // The resource id lies between the last slash and the last dot:
                            // ".../com.android.keyguard/123.zip" gives "123". A path whose last
                            // dot comes before its last slash makes substring throw.
                            String ThemeResId = message.substring(iIndex + 1, iEndIndex);
                            Log.d(TAG, "ThemePath=" + message + ";ThemeResId=" + ThemeResId);
                            // Keyguard paths get a lockscreen broadcast. Its metadata comes from
                            // the most recent paste worker, which only the three-argument
                            // preparePaste fills.
                            if (message.contains("com.android.keyguard")) {
                                Intent i = new Intent(THEME_LOCKSCREEN_DO_ACTION);
                                HashMap<String, String> lockscreenInfo = mFileCopyWorker.getLockscreenInfo();
                                i.putExtra("theme_path", message);
                                i.putExtra("resource_id", ThemeResId);
                                i.putExtra("resource_category", lockscreenInfo.get("resource_category"));
                                i.putExtra("resource_name", lockscreenInfo.get("resource_name"));
                                i.putExtra("resource_description", lockscreenInfo.get("resource_description"));
                                i.putExtra("resource_originate", lockscreenInfo.get("resource_originate"));
                                i.putExtra("resource_developer", lockscreenInfo.get("resource_developer"));
                                i.putExtra("resource_version", lockscreenInfo.get("resource_version"));
                                i.putExtra("resource_subtype", lockscreenInfo.get("resource_subtype"));
                                i.putExtra("resource_versionname", lockscreenInfo.get("resource_versionname"));
                                i.putExtra("resource_templateversion", lockscreenInfo.get("resource_templateversion"));
                                i.putExtra("resource_designer", lockscreenInfo.get("resource_designer"));
                                i.putExtra("resource_platform", lockscreenInfo.get("resource_platform"));

                                Log.d(TAG, "send lockscreen info,resource_id=" + ThemeResId
                                    + ";resource_category=" + lockscreenInfo.get("resource_category")
                                    + ";resource_name=" + lockscreenInfo.get("resource_name")
                                    + ";resource_description=" + lockscreenInfo.get("resource_description")
                                    + ";resource_originate=" + lockscreenInfo.get("resource_originate")
                                    + ";resource_developer=" + lockscreenInfo.get("resource_developer")
                                    + ";resource_version=" + lockscreenInfo.get("resource_version")
                                    + ";resource_subtype=" + lockscreenInfo.get("resource_subtype")
                                    + ";resource_versionname=" + lockscreenInfo.get("resource_versionname")
                                    + ";resource_templateversion=" + lockscreenInfo.get("resource_templateversion")
                                    + ";resource_designer=" + lockscreenInfo.get("resource_designer")
                                    + ";resource_platform=" + lockscreenInfo.get("resource_platform")
                                    + ";theme_path=" + message);

                                mContext.sendBroadcast(i);
                                // The callback runs after the broadcast has been sent.
                                if (doCallback) {
                                    mIDoApplyCallback.applySuccess();
                                }
                            } else {
                                // The launcher branch sends the theme type, id and path but does
                                // not call mIDoApplyCallback.
                                Intent i = new Intent(THEME_LELAUNCHER_DO_ACTION);
                                i.putExtra("ThemeType", "zip");
                                i.putExtra("ThemeResId", ThemeResId);
                                i.putExtra("ThemePath", message);

                                // notify LeLauncher of the theme change
                                mContext.sendBroadcast(i);
                            }
                        }
                    }
                    else {
                        // A failed mode change reports applyFailed when a callback is set.
                        if (doCallback) {
                            mIDoApplyCallback.applyFailed();
                        }
                    }
                }
            }
        };
    }

    /**
     * Read by the handler when a copy finishes; it may stay null, in which case results are not
     * reported.
     */
    public void setDoApplyCallback(IDoApplyCallback callback) {
        mIDoApplyCallback = callback;
    }

    /**
     * Used only on the non-integration success path of a finished copy.
     */
    public void setBroadCaster(ThemeChangeBroadcaster broadCaster) {
        mBroadCaster = broadCaster;
    }

    public enum themeType {
        THEME_TYPE_ZIP,
        THEME_TYPE_APK
    }

    /**
     * Ignores its argument; the body is empty.
     */
    public void setThemeInfo(ThemeResInfo themeInfo) {

    }

    /**
     * Stores the caller's list itself; later changes by the caller are seen by workers prepared
     * afterwards.
     */
    public void setSelFile(List<ListItem> fileList) {
        mSelFileList = fileList;
    }

    public void preparePaste(String themefolder,String resId) {
        // Overwrites mFileCopyWorker, so a later paste replaces the lockscreen metadata the
        // handler reads.
        mFileCopyWorker = new FileCopyWorker(false,mContext);
        // Works from the static clipboard, so prepareClipBoardList must run first.
        mFileCopyWorker.setWorkItems(LocalUtils.mClipBoardList);
        mFileCopyWorker.attachHandler(mHandler);
        mFileCopyWorker.setDstPath(themefolder);
        mFileCopyWorker.setResId(resId);
        mComplexOperationList.add(mFileCopyWorker);
        new FBProgressThread(mContext, mFileCopyWorker).start();
    }

    public void preparePaste(String themefolder,String resId, HashMap<String,String> lockscreenInfoMap) {
        mFileCopyWorker = new FileCopyWorker(false,mContext);
        mFileCopyWorker.setWorkItems(LocalUtils.mClipBoardList);
        mFileCopyWorker.attachHandler(mHandler);
        mFileCopyWorker.setDstPath(themefolder);
        mFileCopyWorker.setResId(resId);
        // Stores the metadata that the handler copies into the lockscreen broadcast extras.
        mFileCopyWorker.setLockscreenInfo(lockscreenInfoMap);
        mComplexOperationList.add(mFileCopyWorker);
        new FBProgressThread(mContext, mFileCopyWorker).start();
    }

    public void prepareClipBoardList() {
        // The clipboard is static and shared, so clearing it affects every FileOperation.
        LocalUtils.mClipBoardList.clear();
        try {
            for (int i=0; i< mSelFileList.size(); i++) {
                ListItem item = mSelFileList.get(i);
                // Clones are stored so later edits to the selection do not reach the clipboard.
                // Any exception stops the loop silently, leaving only the items cloned so far.
                ListItem itemClone = (ListItem) item.clone();
                LocalUtils.mClipBoardList.add(itemClone);
            }
        } catch (Exception e) {
        }
    }

    public void prepareInstall(boolean acceptSys) {
        // acceptSys is passed straight to the install worker.
        mFileInstallWorker = new FileInstallWorker(acceptSys);
        mFileInstallWorker.setWorkItems(mSelFileList);
        mFileInstallWorker.attachHandler(mHandler);
        mComplexOperationList.add(mFileInstallWorker);
        new FBProgressThread(mContext, mFileInstallWorker).start();
    }

    public void prepareUnInstall(List<String> uninstallList) {
        mFileUnInstallWorker = new FileUnInstallWorker();
        mFileUnInstallWorker.setWorkItems(uninstallList);
        mFileUnInstallWorker.attachHandler(mHandler);
        mComplexOperationList.add(mFileUnInstallWorker);
        new FBProgressThread(mContext, mFileUnInstallWorker).start();
    }

    public void prepareUnInstall(String[] uninstallList) {
        List<String> uninstalls = new ArrayList<String>();
        // A null array throws NullPointerException here.
        for (String str : uninstallList) {
            uninstalls.add(str);
        }
        prepareUnInstall(uninstalls);
    }

    public void prepareDelete() {
        mFileDeleteWorker = new FileDeleteWorker();
        mFileDeleteWorker.setWorkItems(mSelFileList);
        mFileDeleteWorker.attachHandler(mHandler);
        mComplexOperationList.add(mFileDeleteWorker);
        new FBProgressThread(mContext, mFileDeleteWorker).start();
    }

    public void prepareDelete(String path) {
        // Appends to the current selection, so any items already selected are deleted along with
        // this path.
        mSelFileList.add(new ListItem(path,null));
        prepareDelete();
    }

    public void prepareUnZip(String destPath) {
        // Must be set before the worker starts, because the handler reads it on completion.
        mUnzipTargetPath = destPath;
        mFileZipWorker = new FileZipWorker(false);
        mFileZipWorker.setWorkItems(mSelFileList);
        mFileZipWorker.setDstPath(destPath);
        mFileZipWorker.attachHandler(mHandler);
        mComplexOperationList.add(mFileZipWorker);
        // The operation kind decides whether the handler later sees unzip keys or import keys.
        mFileZipWorker.setZipOperation(FileZipWorker.zipOperation.unZipFun, mSelFileList);
        new FBProgressThread(mContext, mFileZipWorker).start();
    }

    public void prepareImport(String importDestPath) {
        // Also read on import completion, both to register the theme and to decide whether to
        // broadcast.
        mUnzipTargetPath = importDestPath;
        mFileZipWorker = new FileZipWorker(false);
        mFileZipWorker.setWorkItems(mSelFileList);
        mFileZipWorker.setDstPath(importDestPath);
        mFileZipWorker.attachHandler(mHandler);
        mComplexOperationList.add(mFileZipWorker);
        mFileZipWorker.setZipOperation(FileZipWorker.zipOperation.importFun, mSelFileList);
        new FBProgressThread(mContext, mFileZipWorker).start();
    }

    /**
     * Reports success for any intent it receives, with no action check; it does nothing without a
     * callback.
     */
    class ApplyCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mIDoApplyCallback != null) {
                mIDoApplyCallback.applySuccess();
            }
        }
    }

    /**
     * Asset stream source; no asset source is available, so this always returns null.
     */
    private InputStream getPackageAssetResFileStream(String name) throws IOException{
        // Left null, which sends copyFileFromAsset down its empty-stream branch.
        InputStream is = null;
        return is;
    }

    public void copyFileFromAsset(String srcfilename, String desPath) throws Exception{

        InputStream inStream = getPackageAssetResFileStream( srcfilename);
        // Opening the output creates or truncates desPath before the stream is checked. A null
        // stream therefore still leaves an empty file.
        FileOutputStream fs = new FileOutputStream(desPath);
        if (inStream !=null) {
            // Copies in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int byteread = 0; // 读取的字节数
            while ( (byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
        } else {
            Log.d(TAG,"stream is null");
            if (null != fs){
                fs.close();
            }
        }
    }

    /**
     * Strips the scheme prefix from a path and records the matching file type in newFileType.
     */
    public static String redusePathPrefix(String filePath) {
        String newFilePath = filePath;
        if(filePath.startsWith(PATH_PREFIX_NATIVE)) {
            newFileType = menuType.FILE_TYPE_NATIVE;
            newFilePath = filePath.substring(PATH_PREFIX_NATIVE.length(), filePath.length());
        } else if(filePath.startsWith(PATH_PREFIX_WIFI)) {
            newFileType = menuType.FILE_TYPE_WIFI;
            newFilePath = filePath.substring(PATH_PREFIX_WIFI.length(), filePath.length());
        } else if(filePath.startsWith(PATH_PREFIX_BT)) {
            newFileType = menuType.FILE_TYPE_BT;
            newFilePath = filePath.substring(PATH_PREFIX_BT.length(), filePath.length());
        } else if(filePath.startsWith(PATH_PREFIX_FTP)){
            newFileType = menuType.FILE_TYPE_FTP;
            newFilePath = filePath.substring(PATH_PREFIX_FTP.length(), filePath.length());
        } else {
            newFileType = menuType.FILE_TYPE_NATIVE;
        }
        return newFilePath;
    }

    public static FileEx getFileObject(String filePath) {
        FileEx fileObject = null;
        String newFilePath = redusePathPrefix(filePath);

        // Only the native type builds an object. WIFI, BT and FTP paths give null, so every helper
        // below that calls into the result throws NullPointerException for them.
        switch(newFileType) {
            case FILE_TYPE_NATIVE:
                fileObject = new FileExNative(newFilePath);
                break;
            default:
                break;
        }
        return fileObject;
    }

    public static String[] list(String dirPath) {
        FileEx fileObject = getFileObject(dirPath);
        // Each static helper builds a fresh FileEx per call and forwards one operation to it.
        return fileObject.list();
    }

    public static List<FileEx.fileInfo> list2(String dirPath, boolean sdcard2) {
        FileEx fileObject = getFileObject(dirPath);
        return fileObject.list2(sdcard2);
    }

    public static boolean delete(String filePath) {
        FileEx fileObject = getFileObject(filePath);
        return fileObject.delete();
    }

    public static boolean rename(String srcPath, String destPath) {
        FileEx fileObject = getFileObject(srcPath);
        // The destination also loses its prefix, which rewrites newFileType only after the source
        // object was built.
        return fileObject.rename(redusePathPrefix(destPath));
    }

    public static boolean newfile(String filePath) {
        FileEx fileObject = getFileObject(filePath);
        return fileObject.newfile();
    }

    public static boolean newDir(String filePath) {
        // Missing ancestors are created first, recursing up through getParent until an existing
        // directory is found.
        String dirFile = getParent(filePath);
        if (!isExists(dirFile)) {
            newDir(dirFile);
        }
        FileEx fileObject = getFileObject(filePath);
        return fileObject.newDir();
    }

    public static void mkDir(File file) {
        // Creates parents from the top down. A file with no parent makes getParentFile return null
        // and throws. mkdir results are not checked.
        if (file.getParentFile().exists()) {
            file.mkdir();
        } else {
            mkDir(file.getParentFile());
            file.mkdir();
        }
    }

    public static boolean canExecute(String dirPath) {
        FileEx fileObject = getFileObject(dirPath);
        return fileObject.canExecute();
    }

    public static boolean canRead(String dirPath) {
        FileEx fileObject = getFileObject(dirPath);
        return fileObject.canRead();
    }

    public static boolean canWrite(String dirPath) {
        FileEx fileObject = getFileObject(dirPath);
        return fileObject.canWrite();
    }

    public static String getName(String dirPath) {
        FileEx fileObject = getFileObject(dirPath);
        return fileObject.getName();
    }

    public static String getParent(String dirPath) {
        FileEx fileObject = getFileObject(dirPath);
        return fileObject.getParent();
    }

    public static String getPath(String dirPath) {
        FileEx fileObject = getFileObject(dirPath);
        return fileObject.getPath();
    }

    public static boolean isDirectory(String dirPath) {
        FileEx fileObject = getFileObject(dirPath);
        return fileObject.isDirectory();
    }

    public static boolean isFile(String dirPath) {
        FileEx fileObject = getFileObject(dirPath);
        return fileObject.isFile();
    }

    public static boolean isExists(String dirPath) {
        FileEx fileObject = getFileObject(dirPath);
        return fileObject.isExists();
    }

    public static boolean isHidden(String dirPath) {
        FileEx fileObject = getFileObject(dirPath);
        return fileObject.isHidden();
    }

    public static long lastModified(String dirPath) {
        FileEx fileObject = getFileObject(dirPath);
        return fileObject.lastModified();
    }

    /**
     * The size is returned as an int.
     */
    public static int size(String dirPath) {
        FileEx fileObject = getFileObject(dirPath);
        return fileObject.size();
    }

    public static boolean copyFile(String src, String dest) {
        // 获取源文件和目标文件的流
        FileEx srcFile = getFileObject(src);
        FileEx destFile = getFileObject(dest);
        int len;
        // Streams 8 KB at a time through the FileEx read and write calls.
        byte[] arr = new byte[8192];
        while (-1 != (len = srcFile.read(arr))) {
            destFile.write(arr, 0, len);
        }
        srcFile.close();
        destFile.close();
        // Returns true whenever the loop completes, without checking the write results.
        return true;
    }

    public static Uri toURI(String filePath) {
        FileEx fileObject = getFileObject(filePath);
        return fileObject.toURI();
    }

    public static void disConnect(String filePath) {
        FileEx fileObject = getFileObject(filePath);
        fileObject.disConnect();
    }

    public static int getFileListSize(List<ListItem> itemList) {
        int totalSize = 0;
        // Directories are sized recursively and files are sized directly, with everything added
        // into an int, so totals above Integer.MAX_VALUE wrap.
        for (int i = 0; i < itemList.size(); i ++) {
            ListItem item = itemList.get(i);
            if (item.getIsDir()) {
                totalSize += getDirSizeStr(item.getCompleteText());
            } else {
                totalSize += LocalUtils.getFileSize(item.getCompleteText());
            }
        }
        return totalSize;
    }

    public static int getDirSizeStr(String parent) {
        // The directory entry's own size is counted first. If that is 4096, with files of 100 and
        // 200 and a subdirectory of 4096 holding 50, the total is 4096+100+200+4146=8542.
        int size = LocalUtils.getFileSize(parent);
        List<FileEx.fileInfo> filesInfo = list2(parent, false);
        // A null or empty listing leaves just the entry's own size.
        if (filesInfo != null && filesInfo.size() > 0) {
            for (int i = 0; i < filesInfo.size(); i ++) {
                FileEx.fileInfo info = filesInfo.get(i);
                String path = info.filePath;
                if (!info.bIsDir) {
                    size += info.fileSize;
                } else {
                    // Subdirectories recurse and count their own entry size as well.
                    size += getDirSizeStr(path);
                }
            }
        }
        return size;
    }
}
