/*
 * Enqueues one ring download per instance through the app's DownloadManager, tracks it by the
 * returned reference, and reports its progress and completion. startRingDownLoad enqueues the
 * request to a ".mp3.temp" file and starts OnlineDownloadService with that reference. After
 * registerObserver, each change in the downloads provider makes the observer query this
 * reference's status. A running status posts the byte counts to the handler, which turns them into
 * a percentage, and the completed status leads to a "ring.download.finish" broadcast carrying the
 * local path. Progress, finish and error messages each remove the ring's name from the shared
 * AppData waiting list, and refreshStates separately checks whether a named download is still
 * running or paused.
 */
package com.lenovo.themecenter.ui.list.ring;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.downloads.DownloadManager;
import com.lenovo.themecenter.downloads.Downloads;
import com.lenovo.themecenter.downloads.OnlineDownloadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class RingDownloadManager {

    /**
     * Obtained once in the constructor from DownloadManager.getInstance; the enqueue and every
     * status or size query go through it.
     */
    private DownloadManager mDownloadManager = null;

    /**
     * Reference of the current download, -1 until an enqueue returns one; the observer, the size
     * queries and the service intent all read it.
     */
    private long mDownloadReference = -1;

    /**
     * Becomes true only when an enqueue yields a positive reference; otherwise it changes only
     * through setDownloadingState.
     */
    private boolean isDownloading = false;

    private boolean isItemDownloading = false;

    /**
     * Fallback total in bytes, -1 while unknown; the handler uses it only when the reported total
     * is negative and this value is positive.
     */
    private long mThemeAppSize = -1;

    /**
     * Set true just before the finish broadcast and cleared inside downloadFinish, so it stays
     * true only for the length of that call.
     */
    public boolean isDownloadFinish = false;

    private static final String TAG = "RingDownloadManager";

    private Context mContext;

    private DownloadChangeObserver mDownloadChangeObserver = null;

    private String oldMusicPath = null;

    /**
     * Local path that the finish broadcast reports, set by startRingDownLoad from
     * MediaUtil.getLocalPath.
     */
    private String newMusicPath = null;

    /**
     * Sent as the request's MIME type and as the category extra for OnlineDownloadService.
     */
    private String mCategory = "ring";

    public static final int MSG_DOWNLOAD = 1;

    public static final int MSG_FINISH = 2;

    /**
     * Percentage that the progress checks treat as complete.
     */
    private static final int Finish = 100;

    public static final int MSG_DOWNLOAD_ERROR = 7;

    private static final int SET_BUTTON_STATUS_KEEP_UNCHANGE = 0;

    private static final int SET_BUTTON_STATUS_APPLY = 1;

    private boolean isLocalMusic = false;

    private String mMusicName;

    public RingDownloadManager(Context context) {
        mContext = context;
        if (null == mDownloadManager) {
            mDownloadManager = DownloadManager.getInstance(mContext);
        }
    }

    public long startRingDownLoad(String downurl, final String mPkgName) {
        // Returns -1 without enqueuing when the app's external downloads directory is unavailable.
        if (mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) == null) {
            return -1;
        }
        isDownloadFinish = false;
        // The name is stored before the URL check so the service and the waiting-list removal can
        // use it; with a null or empty URL nothing is enqueued and the previous reference,
        // initially -1, is returned.
        mMusicName = mPkgName;
        if ((downurl != null) && !downurl.isEmpty()) {
            Uri Download_Uri = Uri.parse(downurl);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
            // mobile and wifi networks
            request.setAllowedNetworkTypes(3);
            request.setAllowedOverRoaming(false);
            request.setTitle(mPkgName);
            request.setDescription(mPkgName);
            request.setTitle(mPkgName);
            request.setMimeType(mCategory);
            // The file is written under a temporary name, the package name plus ".mp3.temp", while
            // newMusicPath records the path reported once the download finishes.
            request.setDestinationInExternalRingFilesDir(mContext, MediaUtil.SDcard, mPkgName+".mp3.temp");
            newMusicPath = MediaUtil.getLocalPath(mPkgName);

            request.setNotificationVisibility(0);
            mDownloadReference = mDownloadManager.enqueue(request);
            Log.d(TAG, "mDownloadReference == " + mDownloadReference);
            // The service starts and the flag is set only for a positive reference, so a failed
            // enqueue leaves isDownloading unchanged.
            if (mDownloadReference > 0) {
                startOnlineService();
                isDownloading = true;
            }
        }
        return mDownloadReference;
    }

    /**
     * Passes the current reference, ring name and category to OnlineDownloadService, so it must
     * run after startRingDownLoad has set mDownloadReference and mMusicName.
     */
    public void startOnlineService() {
        Intent intent = new Intent();
        intent.setClass(mContext, OnlineDownloadService.class);
        intent.putExtra("id", mDownloadReference);
        intent.putExtra("pkg", mMusicName);
        intent.putExtra("category", mCategory);
        mContext.startService(intent);
    }

    public void registerObserver() {
        // Repeated calls register only one observer. The URI is watched with descendants, so a
        // change to any download fires onChange, which then checks only mDownloadReference.
        if (null == mDownloadChangeObserver) {
            mDownloadChangeObserver = new DownloadChangeObserver(null);
            mContext.getContentResolver().registerContentObserver(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, true,
                    mDownloadChangeObserver);
        }
    }
    /**
     * Copies oldPath to newPath in 1 KB chunks until read returns -1; nothing is copied when the
     * source does not exist.
     */
    public void copyMusic(Context context, String oldPath, String newPath) {
        int bytesum = 0;
        int byteread = 0;
        Log.i(TAG, "startRingDownLoad newPath = " + newPath);
        try {
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The source file is removed after the attempt if the copy succeeded or was skipped, but
        // kept if it threw.
        File file = new File(oldPath);
        if (file.exists()) {
            file.delete();
        }

    }
    public void unRegisterObserver() {
        if (mDownloadChangeObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mDownloadChangeObserver);
            // Clearing the field lets a later registerObserver call register again.
            mDownloadChangeObserver = null;
        }
    }

    public void refreshDownloadProgress() {
        // Does nothing until a download has been enqueued. The two sizes come from separate
        // queries, are cast to int, and reach the handler as arg1 and arg2.
        if (mDownloadReference > 0) {
            int size = (int) getDownLoadSizeSofar(mContext, mDownloadReference);
            int totalSize = (int) getDownLoadTotalSize(mContext, mDownloadReference);
            int res = 0;

            Log.i(TAG, "~~refreshDownloadProgress  && mThemeAppSize == " + mThemeAppSize);
            Log.i(TAG, "~~refreshDownloadProgress  && totalSize == " + totalSize);
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD;
            msg.arg1 = size;
            msg.arg2 = totalSize;
            mHandler.sendMessage(msg);

            if (res == Finish) {
                Log.d(TAG, " refreshDownloadProgress finish");
            }
        }
    }

    private class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int status = mDownloadManager.getDownloadStatusByReference(mDownloadReference);
            // Statuses are handled as follows: 2 reports progress, 64 (the ring renamed into
            // place by OnlineDownloadService) is handled as completed, and 16 only logs. Any other
            // status is ignored.
            if (status == 2) {
                refreshDownloadProgress();
            } else if (status == 64) {
                mHandler.sendEmptyMessage(MSG_FINISH);
            } else if (status == 16) {
                Log.d(TAG, "download error!!");
            }
        }

    }

    /**
     * Returns 0 when the cursor is null or has no row for the reference.
     */
    private long getDownLoadSizeSofar(Context context, long downloadId) {
        long size = 0;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = mDownloadManager.query(query);
        if (c != null) {
            if (c.moveToFirst()) {
                // 已经下载的字节数
                size = c.getInt(c.getColumnIndex("bytes_so_far"));
            }
            c.close();
        }
        return size;
    }

    /**
     * Runs the same query as getDownLoadSizeSofar but reads total_size instead, and also returns 0
     * when the row is missing.
     */
    private long getDownLoadTotalSize(Context context, long downloadId) {
        long size = 0;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = mDownloadManager.query(query);
        if (c != null) {
            if (c.moveToFirst()) {
                // 文件总大小
                size = c.getInt(c.getColumnIndex("total_size"));
                Log.d(TAG, "size :: " + size);
            }
            c.close();
        }
        return size;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this manager, and messages from the observer are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD:
                    // Every progress message removes the ring from the waiting list, so the ring
                    // leaves it on the first running report.
                    removeFromDwonloadWaitingList();
                    int progress = msg.arg1;
                    int total = msg.arg2;
                    int res = 0;
                    Log.d(TAG, "Donwload progress == " + progress + ",total =:" +total);
                    // Example: arg1 500 with arg2 -1 and mThemeAppSize 2000 gives 500/2000*100 =
                    // 25, while arg2 1000 would take precedence and give 50. A total of 0 with no
                    // known app size leaves res at 0.
                    if (total < 0 && mThemeAppSize > 0) {
                        total = (int) mThemeAppSize;
                        res = (int)(((float) progress /total)* 100);
                    } else if (total > 0){
                        res = (int)(((float) progress /total)* 100);
                    }
                    if (res == Finish) {

                        Log.d(TAG, " Donwload finish");
                    }
                    break;
                case MSG_FINISH:
                    Log.d(TAG, " Donwload finish!!!!!");
                    // The flag must be set before downloadFinish is called, because that method
                    // broadcasts only while the flag is true.
                    isDownloadFinish = true;
                    downloadFinish(newMusicPath);
                    removeFromDwonloadWaitingList();
                    break;
                 case MSG_DOWNLOAD_ERROR:
                     removeFromDwonloadWaitingList();
                     break;
            }
        }
    };


    /**
     * Broadcasts "ring.download.finish" with isFinish and fileName, then clears the flag, so a
     * second call without a new MSG_FINISH sends nothing.
     */
    protected void downloadFinish(String filename) {
        if (isDownloadFinish) {
            Intent intent = new Intent();
            intent.setAction("ring.download.finish");
            intent.putExtra("isFinish", isDownloadFinish);
            intent.putExtra("fileName", filename);
            mContext.sendBroadcast(intent);
            isDownloadFinish = false;
        }
    }

    private void removeFromDwonloadWaitingList() {
        // Keyed by mMusicName, which is set only in startRingDownLoad.
        AppData.getInstance().removeFromDwonloadWaitingList(mMusicName);

    }

    public void setDownloadingState(boolean downloading) {
        isDownloading = downloading;
    }

    public boolean getDownloadingState() {
        return isDownloading;
    }

    /**
     * Supplies the total that the handler uses when the provider reports a negative total size.
     */
    public void setAppSize(long size) {
        mThemeAppSize = size;
    }

    /**
     * For local music the lookup is skipped and isItemDownloading keeps its previous value.
     */
    public void refreshStates(boolean local,String path) {
        Log.d(TAG, "refreshStates  path = " + path);
        isLocalMusic = local;
        if (!isLocalMusic) {
            refreshDownloadingState(path);
        }
    }

    private void refreshDownloadingState(String path) {
        Log.d(TAG, "refreshDownloadingState  mMusicName = " + mMusicName);
        // Finds the download by its description; startRingDownLoad sets each request's description
        // to the ring name.
        long downloadReference = mDownloadManager.getDownloadReferenceByDescription(path);
        Log.d(TAG, "refreshDownloadingState downloadReference = " + String.valueOf(downloadReference));
        if (downloadReference > 0) {
         // Query download status and setDownLoading states
            int status = mDownloadManager.getDownloadStatusByReference(downloadReference);
            Log.d(TAG, "refreshDownloadingState downloadReference = " + String.valueOf(status));
            // 2: running, 4: paused
            if((status > 0)?(status == 2 ||status == 4):false){
                setItemDownloading(true);
                Log.d(TAG, "setIsDownloading(true) ");
            }else {
                setItemDownloading(false);
            }
        } else {
            setItemDownloading(false);
        }
    }

    private void setItemDownloading(boolean b) {
        isItemDownloading = b;
    }

    public boolean getItemDownloading() {
        return isItemDownloading;
    }
}
