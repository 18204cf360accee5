/*
 * Receives the single result of FileDownloader.downloadTask, called on the thread that ran the
 * download.
 */
package com.lenovo.lsf.download.callback;

/**
 * The end of a FileDownloader task: the saved file and its diary, or the DWN_ code of the stop.
 */
public interface DownloadCallBack {

    void onFinish(String saveFilePath, String diaryPath);

    void onPauseFinish(String status);
}
