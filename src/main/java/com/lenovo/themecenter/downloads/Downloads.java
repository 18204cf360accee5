package com.lenovo.themecenter.downloads;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The contract of the app's download provider.
 */
public final class Downloads {
    private Downloads() {
    }

    public static final class Impl implements BaseColumns {
        private Impl() {
        }

        public static final String AUTHORITY = "com.lenovo.themecenter.downloads";

        /** Every download row; observers of it hear about every change. */
        public static final Uri ALL_DOWNLOADS_CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/all_downloads");

        static final String TABLE = "downloads";

        /* Columns; the names are those the DownloadManager cursors expose. */
        public static final String COLUMN_URI = "uri";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_MEDIA_TYPE = "media_type";
        public static final String COLUMN_LOCAL_FILENAME = "local_filename";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_BYTES_SO_FAR = "bytes_so_far";
        public static final String COLUMN_TOTAL_SIZE = "total_size";
        public static final String COLUMN_ALLOWED_NETWORK_TYPES = "allowed_network_types";
        public static final String COLUMN_ALLOW_ROAMING = "allow_roaming";
        public static final String COLUMN_VISIBILITY = "visibility";
        public static final String COLUMN_LAST_MODIFIED = "last_modified_timestamp";
    }
}
