/*
 * Shares the running download's progress through a static field that each new download replaces;
 * its TaskInfo counts the saved bytes, starting from the resumed length.
 */
package com.lenovo.lsf.download.oper;

/**
 * The download that runs now, or null when none does (its callback clears it).
 */
public class DownLoadTask {
    public static volatile TaskInfo downloadTaskInfo;

    /** How many bytes of the file are saved. */
    public static class TaskInfo {
        private long downLength;

        public long getDownLength() {
            return downLength;
        }

        public void setDownLength(long downLength) {
            this.downLength = downLength;
        }
    }
}
