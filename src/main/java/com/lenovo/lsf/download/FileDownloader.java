/*
 * Runs one download from start to end on the calling thread. download() checks the network and
 * URL, asks the server for the size with a HEAD request, checks for room and records the save
 * directory in the diary. transfer() then streams the body into saveFile, and uses a Range request
 * to resume where a saved file already holds bytes. Progress goes into the shared
 * DownLoadTask.TaskInfo, and the loop polls the shared GetDownloadInfo flag between blocks so that
 * stopDownloadTask can end it. downloadTask turns the outcome into exactly one callback.
 */
package com.lenovo.lsf.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.lenovo.lsf.download.callback.DownloadCallBack;
import com.lenovo.lsf.download.oper.DownLoadTask;
import com.lenovo.lsf.download.oper.FileOper;
import com.lenovo.lsf.download.oper.NetWorkSetting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one file over HTTP (the payment plug-in): it asks the file's size, lets
 * GetDownloadSavePath choose external or internal storage with room for it, and resumes a file
 * that a stopped download left, where its diary (FileOper) says. The end goes to the
 * DownloadCallBack: onFinish with the file, or onPauseFinish with the DWN_ code that ApkDownload
 * shows. The running download is DownLoadTask.downloadTaskInfo.
 */
public class FileDownloader {
    private static final String TAG = "PAY_SDK";

    public NetWorkSetting netWorkset;
    public String saveFileDir;
    public String savefileopername;
    public File saveFile;
    /**
     * The length reported by the HEAD request; when the server gives no length it is -1, and the
     * download stops with DWN_012.
     */
    public long fileSize;
    /**
     * The bytes of the file found on disk before this run; 0 for a fresh download.
     */
    public long hasdownloadSize;

    private final Context mContext;
    private final FileOper fileOper;

    public FileDownloader(Context context) {
        mContext = context;
        netWorkset = new NetWorkSetting(context);
        fileOper = new FileOper(context);
    }

    /** Stops the running download, whichever FileDownloader started it, at its next block. */
    public void stopDownloadTask() {
        // Only a running download is stopped; when none is running the flag stays set, so a later
        // download is not stopped at its first block.
        if (DownLoadTask.downloadTaskInfo != null) {
            GetDownloadInfo.notStopTaskInfo = false;
        }
    }

    public void downloadTask(DownloadCallBack callBack, String url) {
        String status;
        try {
            // download() runs the whole transfer before it returns, so this call blocks.
            status = download(url);
        } catch (RuntimeException e) {
            Log.e(TAG, "download", e);
            // Unexpected runtime failures end as DWN_010, so the callback is still called.
            status = "DWN_010";
        }
        if (status == null) {
            // Null means success; the callback gets the save directory and the path of the diary
            // in the app's files directory.
            callBack.onFinish(saveFileDir, fileOper.diary(savefileopername).getPath());
        } else {
            callBack.onPauseFinish(status);
        }
    }

    /** Null when the whole file is saved, else the DWN_ code of the stop. */
    private String download(String url) {
        NetworkInfo network = ((ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return "DWN_001";
        }
        // The last path segment names the diary, so a URL ending in pay.apk gives pay.apk.diary; a
        // URL with no path segment is rejected.
        String filename = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (filename == null) {
            return "DWN_013";
        }
        DownLoadTask.TaskInfo info = new DownLoadTask.TaskInfo();
        // The TaskInfo is published before the HEAD request, so a stop asked during setup is seen
        // at the first block.
        DownLoadTask.downloadTaskInfo = info;
        savefileopername = filename + ".diary";
        try {
            HttpURLConnection head = (HttpURLConnection) new URL(url).openConnection();
            head.setRequestMethod("HEAD");
            int code = head.getResponseCode();
            // Read before disconnect; -1 when the server sends no length.
            fileSize = head.getContentLengthLong();
            head.disconnect();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return "DWN_011";
            }
            // A known size is required, because transfer compares it with the bytes written to
            // decide success.
            if (code != HttpURLConnection.HTTP_OK || fileSize < 0) {
                return "DWN_012";
            }
        } catch (MalformedURLException e) {
            return "DWN_013";
        } catch (IOException e) {
            return "DWN_008";
        }

        GetDownloadSavePath savePath = GetDownloadSavePath.getGetDownloadSavePath();
        boolean spaceOk;
        // The diary holds saveFileDir under fileSavePath; its presence marks an earlier,
        // unfinished run for this file name.
        String saved = fileOper.FilepathQuery(savefileopername, "fileSavePath");
        if (saved != null) {
            // The bytes already at the recorded path become the resume point, for example 300 of a
            // 1000-byte file.
            hasdownloadSize = new File(saved).length();
            info.setDownLength(hasdownloadSize);
            // Both checks receive this downloader; saveFileDir and saveFile are read after this
            // point and are not assigned in this class.
            spaceOk = savePath.checkoldfilepath(filename, this, fileOper, mContext);
        } else {
            hasdownloadSize = 0;
            spaceOk = savePath.checkfilepath(filename, this, mContext);
        }
        if (!spaceOk) {
            return "DWN_006";
        }
        try {
            // The directory is recorded before any byte is written, so a run stopped mid-transfer
            // can resume next time.
            fileOper.FileSave(savefileopername, "fileSavePath", saveFileDir);
        } catch (IOException e) {
            return "DWN_014";
        }
        return transfer(url, info);
    }

    /** Fetches the file from what is saved on (all of it when the server sends it whole). */
    private String transfer(String url, DownLoadTask.TaskInfo info) {
        // Saved bytes beyond the reported size cannot be a prefix of this file, so they are
        // dropped and the download starts over; with 300 of 1000 saved, it continues at byte 300.
        long done = info.getDownLength() > fileSize ? 0 : info.getDownLength();
        // The file is already complete, so the result is success without any request.
        if (done == fileSize) {
            return null;
        }
        HttpURLConnection conn = null;
        RandomAccessFile out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) {
                // Asks only for the rest: 300 bytes saved gives bytes=300-.
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 means the server sent the whole file, so writing restarts at 0 and the old
                // bytes are cut.
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                // Any status other than 200 or 206 ends the run, and a 404 is told apart as
                // DWN_011.
                return code == HttpURLConnection.HTTP_NOT_FOUND ? "DWN_011" : "DWN_012";
            }
            InputStream in = conn.getInputStream();
            try {
                saveFile.getParentFile().mkdirs();
                out = new RandomAccessFile(saveFile, "rw");
                // setLength trims any bytes past the resume point before seeking there, so what
                // follows is appended to exactly done bytes.
                out.setLength(done);
                out.seek(done);
            } catch (IOException e) {
                return "DWN_014";
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                // The flag is checked after each read and before the write, so a stop loses at
                // most the block just read, and the file length still equals done.
                if (!GetDownloadInfo.notStopTaskInfo) {
                    return "DWN_007";
                }
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    // Write failures are DWN_009, kept apart from read and network failures, which
                    // are DWN_008.
                    return "DWN_009";
                }
                done += n;
                // Progress is published after every block for readers of
                // DownLoadTask.downloadTaskInfo.
                info.setDownLength(done);
            }
        } catch (IOException e) {
            // Read errors, including those from getInputStream, end as DWN_008, and the partial
            // file stays for the next resume.
            return "DWN_008";
        } finally {
            // This runs on every return above as well, so the file and the connection are always
            // released.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.i(TAG, e.toString());
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The stream has ended; a length other than fileSize, such as 900 of 1000 after a dropped
        // connection, gives DWN_015 and keeps the partial file for a resume.
        return done == fileSize ? null : "DWN_015";
    }
}
