/*
 * Picks where a download is stored, either the external storage root or the app's files directory,
 * by comparing free space with the bytes still needed plus a reserve. checkoldfilepath reads the
 * previously recorded path through FileOper and keeps it if that location still has room.
 * Otherwise it clears the record, resets the task's downloaded length to zero and calls
 * checkfilepath. checkfilepath tries external storage first, then internal, and writes the choice
 * into the FileDownloader's saveFileDir and saveFile fields. Space figures live in instance fields
 * that setSize refreshes at the start of each check.
 */
package com.lenovo.lsf.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lenovo.lsf.download.oper.DownLoadTask;
import com.lenovo.lsf.download.oper.FileOper;
import com.lenovo.lsf.download.oper.NetWorkSetting;

import java.io.File;
import java.io.IOException;

/** 获得文件的保存地点 */
public class GetDownloadSavePath {

    // 外部存储、内部存储的可用空间及需要额外预留的空间
    long ExterSize, InterSize, moreSize;
    /**
     * Shared instance; getGetDownloadSavePath creates it on first use.
     */
    public static GetDownloadSavePath mGetDownloadSavePath;

    private String TAG = "PAY_SDK";

    public static GetDownloadSavePath getGetDownloadSavePath() {
        // The first call creates the instance; later calls return that same object.
        if (null == mGetDownloadSavePath) {
            mGetDownloadSavePath = new GetDownloadSavePath();
        }
        return mGetDownloadSavePath;
    }

    /**
     * 设置相应的文件空大小
     **/
    private void setSize(FileDownloader mFileDownloader) {
        // All three fields are refreshed together from the downloader's NetWorkSetting; without
        // this, comparisons would use figures from an earlier call.
        moreSize = NetWorkSetting.SUS_DOWNLOAD_MINUSERSPACESIZE;
        ExterSize = mFileDownloader.netWorkset.getAvailableExternalMemorySize();
        InterSize = mFileDownloader.netWorkset.getAvailableInternalMemorySize();
        Log.i(TAG, "SD==ExterSize====>" + ExterSize + "DATA==InterSize====>" + InterSize + "moreSize====>" + moreSize);
    }

	/*
	 * filename 是合并文件保存的文件名 判断已有的日志文件保存的位置，并与现有的空间做比较
	 * 
	 */

    /*********************** 检查已有日志文件保存 的地点，如果保存的路径空间不够则重新选择新的路径 *******************************/
    protected boolean checkoldfilepath(String filename, FileDownloader mFileDownloader,
                                       FileOper fileOper, Context mContext) {
        boolean isSpaceok;
        setSize(mFileDownloader);

        // getsaveFileDir表示现在保存的地点
        mFileDownloader.saveFileDir = fileOper.FilepathQuery(mFileDownloader.savefileopername, "fileSavePath");
        Log.i(TAG, "getsaveFileDir====>" + mFileDownloader.saveFileDir);
        mFileDownloader.saveFile = new File(mFileDownloader.saveFileDir);
        // 判断已有的文件路径是否存在
        if (!mFileDownloader.saveFile.exists()) {

            // A missing file means the partial data is gone, so the downloaded length and the
            // stored record are reset before a new location is chosen.
            DownLoadTask.downloadTaskInfo.setDownLength(0);
            fileOper.FileClear(mFileDownloader.savefileopername);
            isSpaceok = checkfilepath(filename, mFileDownloader, mContext);// 已有的路径不存在，重新选择
        } else {
            // 得到已有日志文件的路径路径
            String filesavePath = mFileDownloader.saveFileDir.substring(0,
                    mFileDownloader.saveFileDir.lastIndexOf("/"));
            // 存放sdCard 的路径
            String SDPATH = Environment.getExternalStorageDirectory().toString();
            String datapath = mContext.getFilesDir().toString();
            // The parent is the text before the last "/", compared as a string with each storage
            // root; for example, ".../files/a.apk" matches datapath. A path in any subdirectory
            // falls to the last branch and is reselected.
            if (filesavePath.equals(SDPATH)) { // 文件已有路径是存放在sdCard上的
                // 可用空间需不少于剩余下载量加上 moreSize 预留

                if (ExterSize >= mFileDownloader.fileSize
                        - mFileDownloader.hasdownloadSize + moreSize) {
                    // Example: with fileSize 100 MB and hasdownloadSize 40 MB, the check needs
                    // ExterSize >= 60 MB + moreSize.
                    isSpaceok = true;
                } else if (ExterSize == -1) {
                    // The -1 test is reached only after the space test fails; it is taken as no
                    // card, so the partial file is discarded and a new location is chosen.
                    Log.i(TAG, "SD卡不存在");
                    fileOper.FileClear(mFileDownloader.savefileopername);
                    if (mFileDownloader.saveFile.exists())
                        mFileDownloader.saveFile.delete();
                    DownLoadTask.downloadTaskInfo.setDownLength(0);
                    isSpaceok = checkfilepath(filename, mFileDownloader, mContext);
                } else
                    isSpaceok = false;

            } else if (filesavePath.equals(datapath)) {
                // This applies the same remaining-bytes rule to internal storage, but the file is
                // never discarded here.
                isSpaceok = InterSize >= mFileDownloader.fileSize
                        - mFileDownloader.hasdownloadSize + moreSize;
            } else {
                // The recorded parent is neither storage root, so the old file is dropped and
                // selection starts over.
                Log.i(TAG, "get new file's save place");
                fileOper.FileClear(mFileDownloader.savefileopername);
                mFileDownloader.saveFile.delete();
                DownLoadTask.downloadTaskInfo.setDownLength(0);
                isSpaceok = checkfilepath(filename, mFileDownloader, mContext);
            }

        }
        // False means the existing location lacks room, or no new location could be chosen.
        return isSpaceok;
    }

    /**********************
     * 获得文件要保存的地点,sdcard 和data 空间是否满足fileSize 大小，若满足 指定一个地点
     *******************************/
    protected boolean checkfilepath(String filename, FileDownloader mFileDownloader, Context context) {

        setSize(mFileDownloader);
        boolean isok = false;
        String fileDir;
        // A fresh choice must fit the whole fileSize plus the reserve. External storage is tested
        // first, so it wins when both fit.
        if (ExterSize >= mFileDownloader.fileSize + moreSize) {
            // 当为可写时，返回要保存的路径
            mFileDownloader.saveFileDir = Environment.getExternalStorageDirectory().toString() + "/"
                    + filename;
            mFileDownloader.saveFile = new File(mFileDownloader.saveFileDir);
            Log.i(TAG, "saveFile=sdcard=>" + mFileDownloader.saveFile.getAbsolutePath());
            isok = true;
        } else if (InterSize >= mFileDownloader.fileSize + moreSize) {
            fileDir = context.getFilesDir().toString().trim();
            // 创建存放路径
            File fileF = new File(fileDir);
            if (!fileF.exists()) {
                fileF.mkdirs();
            }
            // 修改目录权限
            if (fileF.isDirectory()) {
                int status;
                try {
                    // A nonzero exit status or an exception returns false before saveFileDir is
                    // set for the data directory.
                    Process p = Runtime.getRuntime().exec("chmod 711 " + fileF);
                    status = p.waitFor();
                    if (status != 0) {
                        Log.i(TAG, "modify file's power error------fileDir------");
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            mFileDownloader.saveFileDir = context.getFilesDir().toString() + "/" + filename;
            mFileDownloader.saveFile = new File(mFileDownloader.saveFileDir);
            Log.i(TAG, "saveFile=data=>" + mFileDownloader.saveFile.getAbsolutePath());
            isok = true;
        }
        // When neither storage fits, the result is false and saveFileDir and saveFile keep their
        // previous values.
        return isok;
    }

}
