/*
 * Holds the one flag that the download loop polls between blocks; it is volatile because another
 * thread clears it while the loop reads it.
 */
package com.lenovo.lsf.download;

/**
 * Whether the running download may go on: FileDownloader.stopDownloadTask clears it, and the
 * download's callback sets it again once the download has ended.
 */
public class GetDownloadInfo {
    public static volatile boolean notStopTaskInfo = true;
}
