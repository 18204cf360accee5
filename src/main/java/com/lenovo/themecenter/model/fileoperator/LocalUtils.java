/*
 * Static helpers for the theme center's file operations and storage checks. Thin wrappers over
 * FileOperation handle existence, size, time, copy and recursive delete, and other methods read
 * Android storage state. initFirmware fills the FileGlobal root paths from StorageManager's volume
 * list. The SD card path getters call it whenever FileGlobal.rootFolder2 still equals
 * FileGlobal.lenovoFolder, then combine mount state with getEmmcPath to pick a volume. Reflection
 * helpers probe for classes and fields at runtime, and one of them sets LENOVO_DRM_APP when the
 * class loads.
 */
package com.lenovo.themecenter.model.fileoperator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.themecenter.model.base.ListItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LocalUtils {
    public static final String TAG = "LocalUtils";
    
    public static final String THEME_CENTER_ACTION = "android.intent.action.LenovoThemeCenter";
    
    public static final String THEME_CENTER_ACTION_TABLET = "android.intent.action.LenovoThemeCenter.tablet";
    
    public static final String UPDATE_MAX = "update_max";
    
    public static final String UPDATE_MSG = "update_msg";
    
    public static final String UPDATE_VALUE = "update_value";
    
    public static final String UPDATE_OVER = "update_over";
    
    public static final String UPDATEZIP_FAIL = "update_zipFail";
    
    public static final String UPDATEUNZIP_FAIL = "update_unzipFail";
    
    public static final String UPDATEIMPORT_FAIL = "update_importFail";
    
    public static final String UPDATEUNZIP_OVER = "update_unzipover";
    
    public static final String UPDATEUNZIPFUNOPEN_OVER = "update_unzipfunopentover";
    
    public static final String UPDATEUNZIPFUNSUB_OVER = "update_unzipfunsubtover";
    
    public static final String UPDATEUNZIPFUNLIST_OVER = "update_unzipfunlistover";
    
    public static final String UPDATEIMPORT_OVER = "update_importover";

    /**
     * Static and mutable, so every caller in the process shares the same list.
     */
    public static List<ListItem> mClipBoardList = new ArrayList<ListItem>();

    public static final String temporaryDirPath = "/mnt/sdcard/.ThemeCenter/";
    
    public static final String storageSD1 = "/mnt/sdcard";
    
    public static final String UNZIP_ALERT = "unzip_alert";
    
    public static final String COPY_ALERT = "copy_alert";
    
    public static final String COPY_FINISH = "copy_finish";
    
    public static final String COPY_ERROR = "copy_error";
    
    public static final String COPY_ERROR_SUBDIR = "copy_error_subdir";
    
    /**
     * Computed once at class load: true if either of the two candidate FeatureOption classes has
     * an MTK_DRM_APP field reading true, and false when both lookups fail.
     */
    public static boolean LENOVO_DRM_APP = getBooleanField("com.mediatek.featureoption.FeatureOption", "MTK_DRM_APP") ||
    getBooleanField("com.mediatek.common.featureoption.FeatureOption", "MTK_DRM_APP");

    /**
     * Creation is attempted only when the path neither exists nor is a directory, so an existing
     * path returns true without any call to newDir. Any exception yields false.
     */
    public static boolean newFolder(String filePath) {
        boolean ret = true;
        try {
            if(!FileOperation.isExists(filePath) && !FileOperation.isDirectory(filePath)) {
                boolean creadok = FileOperation.newDir(filePath);
    
                if (!creadok) {
                    ret = false;
                }
            }

        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            System.out.println(e);
        }
        return ret;
    }
    
    public static boolean copyFile(String src, String target) {
        return FileOperation.copyFile(src, target);
    }

    /**
     * Returns 0 for a missing path, so a missing file and an empty file look the same to callers.
     */
    public static int getFileSize(String path) {
        int filesize = 0;
        if(FileOperation.isExists(path)) {
            filesize = FileOperation.size(path);
        }
        return filesize;
    }

    /**
     * Returns 0 when the path does not exist.
     */
    public static long getFileTime(String path) {
        long filetime = 0;
        if(FileOperation.isExists(path)) {
            filetime = FileOperation.lastModified(path);
        }
        return filetime;
    }

    public static boolean bIsDir(String path) {
        return FileOperation.isDirectory(path);
    }

    /**
     * An empty array gives false. Because String.endsWith("") is true, an empty entry in
     * fileEndings matches every input.
     */
    public static boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
        for(String aEnd : fileEndings){
            if(checkItsEnd.endsWith(aEnd))
                return true;
        }
        return false;
    }

    /**
     * Deletes depth-first: files directly, subfolders by recursion, and the first failure stops
     * the loop with false. In the non-empty case the result reflects only the children, not the
     * final delete of the folder itself. A null listing returns false without touching anything.
     */
    public static boolean deleteFolder(String folder) {
        boolean result = false;
        try {
            List<FileEx.fileInfo> fileInfos = FileOperation.list2(folder, false);
            if(fileInfos == null) return result;
            if(fileInfos.size() > 0) {
                for(int i=0; i < fileInfos.size(); i++) {
                    FileEx.fileInfo item = fileInfos.get(i);
                    String childPath = item.filePath;

                    if(!item.bIsDir) {
                        if(!FileOperation.delete(childPath)) { result=false; break;}
                        else result = true;

                    }else {
                        if(!deleteFolder(childPath)) {result=false; break;}
                        else result = true;
                    }
                }
                // Removes the now-emptied folder, even after the loop has broken out early.
                FileOperation.delete(folder);
            } else {
                // An empty folder is deleted directly, and the result reflects that single delete.
                if(FileOperation.delete(folder)) result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Only MEDIA_MOUNTED gives true. A read-only mount counts as available but not writable, so it
     * still returns false.
     */
    public static boolean checkSDCardMount(){
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        }  
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;  
            mExternalStorageWriteable = false;  
        }  
        else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;  
        }
        
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    public static boolean checkExternelCardMount(Context context, String mountPath) {
        StorageManager mStorageManager;
        String state = Environment.MEDIA_UNMOUNTED;

        // An empty path, or one equal to FileGlobal.lenovoFolder, skips the query and keeps
        // MEDIA_UNMOUNTED, which makes the method return false. A failing StorageManager call has
        // the same effect.
        if(!TextUtils.isEmpty(mountPath) && !mountPath.equals(FileGlobal.lenovoFolder)) {
            try {
                mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                state = mStorageManager.getVolumeState(mountPath);
            } catch(Exception e) {
            }
        }

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;

        if(Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;  
            mExternalStorageWriteable = false;  
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;  
        }

        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    public static void initFirmware(Context context) {
        StorageManager mStorageManager;
        StorageVolume[] volumes = null;
        try {
            mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            volumes = mStorageManager.getVolumeList();
        } catch (Exception e) {
        
        }

        // The primary external storage path becomes rootFolder. The first volume with any other
        // path becomes rootFolder2.
        FileGlobal.rootFolder = Environment.getExternalStorageDirectory().getPath();
        
        if(volumes != null) {
            for(int i=0; i<volumes.length; i++) {
                if(!volumes[i].getPath().equals(FileGlobal.rootFolder)) {
                    FileGlobal.rootFolder2 = volumes[i].getPath();
                    break;
                }
            }
            // The first volume whose path contains "otg" goes to rootOtgPath and the second to
            // rootOtgPath2, after which the scan stops. Any later matches are ignored.
            boolean otgPath1 = false;
            for(int i=0; i<volumes.length; i++) {
                if(!TextUtils.isEmpty(volumes[i].getPath()) &&
                        volumes[i].getPath().contains("otg")) {
                    if(otgPath1) {
                        FileGlobal.rootOtgPath2 = volumes[i].getPath();
                        return;
                    }
                    FileGlobal.rootOtgPath = volumes[i].getPath();
                    otgPath1 = true;
                }
            }
        }
    }
    
    /**
     * Which root counts as native depends on getEmmcPath. When it returns "/mnt/sdcard" the
     * primary root is used, otherwise rootFolder2. The result is null when the chosen volume is
     * not mounted writable.
     */
    public static String getNativeSdCardPath(Context context) {
        if(FileGlobal.rootFolder2.equals(FileGlobal.lenovoFolder)) {
            initFirmware(context);
        }
        boolean bExternelCard = checkExternelCardMount(context, FileGlobal.rootFolder2);
        boolean bNativeCard = checkSDCardMount();

        String nativeSdCardPath = null;
        String tempEmmcPath = getEmmcPath();
        if(tempEmmcPath.equals("/mnt/sdcard")) {
            if(bNativeCard) {
                nativeSdCardPath = FileGlobal.rootFolder;
            }
        } else {
            if(bExternelCard) {
                nativeSdCardPath = FileGlobal.rootFolder2;
            }
        }
        return nativeSdCardPath;
    }

    public static String getCorrectSdCardPath(){
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Mirror of getNativeSdCardPath. With an emmc path of "/mnt/sdcard" it returns rootFolder2 if
     * that volume is mounted, otherwise rootFolder if primary storage is mounted, and null
     * otherwise.
     */
    public static String getExternelSdCardPath(Context context) {
        if(FileGlobal.rootFolder2.equals(FileGlobal.lenovoFolder)) {
            initFirmware(context);
        }
        boolean bExternelCard = checkExternelCardMount(context, FileGlobal.rootFolder2);
        boolean bNativeCard = checkSDCardMount();

        String nativeSdCardPath = null;
        String tempEmmcPath = getEmmcPath();
        if(tempEmmcPath.equals("/mnt/sdcard")) {
            if(bExternelCard) {
                nativeSdCardPath = FileGlobal.rootFolder2;
            }
        } else {
            if(bNativeCard) {
                nativeSdCardPath = FileGlobal.rootFolder;
            }
        }
        return nativeSdCardPath;
    }

    public static String getEmmcPath() {
        String tempEmmcPath;
        // When persist.sys.switch_storage holds its default, the path comes from persist.sys.emmc.
        // Otherwise the value is split on commas: "sdcard,emmc" gives "/mnt/sdcard2",
        // "emmc,sdcard" gives "/mnt/sdcard", and any value without exactly two parts gives
        // "/mnt/sdcard".
        String swichStorage = SystemProperties.get("persist.sys.switch_storage", "xiamen");
        if(!swichStorage.equals("xiamen")){
            String[] storage = swichStorage.split(",");
            if(storage.length == 2){
                if(storage[0].equals("sdcard")){
                    tempEmmcPath = "/mnt/sdcard2";
                }else{
                    tempEmmcPath = "/mnt/sdcard";
                }
            }else{
                tempEmmcPath = "/mnt/sdcard";
            }
        }else{
            tempEmmcPath = SystemProperties.get("persist.sys.emmc", "/mnt/sdcard");
        }
        return tempEmmcPath;
    }

    public static long getAvailableSize(String filePath) {
        File path = new File(filePath);  
        StatFs statfs = new StatFs(path.getPath());  
        // 获取block的SIZE 
        long blockSize = statfs.getBlockSize();  
        // 可使用的Block的数量 
         long availBlock = statfs.getAvailableBlocks();  
         // The product is taken in long, so 4096-byte blocks times 1,000,000 blocks gives
         // 4,096,000,000 bytes, past the int limit, without wrapping.
         return availBlock * blockSize;
    }

    public static long getTotalSize(String filePath) {
        File path = new File(filePath);  
        StatFs statfs = new StatFs(path.getPath());
        // 获取block的SIZE
        long blocSize = statfs.getBlockSize();
        // 块总数量 
        long totalBlock = statfs.getBlockCount();  
        // Total capacity in bytes, taken in long like getAvailableSize.
        return blocSize * totalBlock; 
    }

    /**
     * The action is bdcstReceiver and the Uri is the intent data, so receivers must filter on that
     * action.
     */
    public static void notifyUpdates(Context context, String bdcstReceiver, Uri f) {
        Intent wrapper = new Intent(bdcstReceiver, f);
        context.sendBroadcast(wrapper);
    }

    public static void notifyUpdates(Context context) {
        Intent wrapper = new Intent(Intent.ACTION_MEDIA_MOUNTED, 
                    Uri.parse("file://" +  Environment.getExternalStorageDirectory()));
        context.sendBroadcast(wrapper);
        
    }
    public static boolean bIsHasThemeConfig() {
        return bIsHasClass("android.view.ThemeConfig");
    }
    
    /**
     * Uses the class's no-arg constructor to get an instance, then reads the field even if it is
     * private. Each of the four caught failures is logged and gives false.
     */
    static boolean getBooleanField(String classString, String nameString)
    {
        boolean bResult = false;
        
        try {
            Class<?> c = Class.forName(classString);
            Object object = c.newInstance();
            Field f = c.getDeclaredField(nameString);
            f.setAccessible(true);
            
            bResult = (Boolean)f.get(object);
        } catch (ClassNotFoundException e) {
            Log.v(TAG, "getBooleanField() ClassNotFoundException" + e.getMessage());
        } catch (InstantiationException e) {
            Log.v(TAG, "getBooleanField() InstantiationException" + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.v(TAG, "getBooleanField() IllegalAccessException" + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.v(TAG, "getBooleanField() NoSuchFieldException" + e.getMessage());
        }
        
        return bResult;
    }
    
    /**
     * True as soon as Class.forName resolves the name. A missing class is printed and gives false.
     */
    static boolean bIsHasClass(String classString)
    {
        boolean bResult = false;
        
        try {
            Class c = Class.forName(classString);
            if(c != null)
                bResult = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        
        return bResult;
    }
    
    /**
     * getField finds only public fields, including inherited ones, so a private field of that name
     * gives false.
     */
    static boolean bIsHasName(String classString, String nameString)
    {
        boolean bResult = false;
        
        try {
            Class<?> c = Class.forName(classString);
            Field field = c.getField(nameString);
            if(field != null)
                bResult = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        
        return bResult;
    }
}
