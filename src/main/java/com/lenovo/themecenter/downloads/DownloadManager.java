/*
 * A singleton built lazily on the application context. Building it registers the completion
 * receiver and restarts the leftover downloads, so the first getInstance call does that work.
 * Every method reads or writes provider rows, keyed by row id, through the ContentResolver. Rows
 * start PENDING. Pause and resume change only rows in the matching states, so a call in the wrong
 * state does nothing. The unzip calls set INSTALLING, INSTALLED or FAILED whatever the current
 * status.
 */
package com.lenovo.themecenter.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * The app's own download manager. Downloads are rows of {@link DownloadProvider}; each runs on a
 * {@link DownloadThread}. A finished download is announced in-process with
 * {@link #ACTION_DOWNLOAD_COMPLETE}, which {@link LocalDownloadReceiver} hands to
 * OnlineDownloadService. That service then unpacks the file, and the row moves on with
 * {@link #startUnzip}, {@link #unzipDone} or {@link #unzipError}.
 */
public class DownloadManager {
    public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
    public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

    /**
     * Each status is a separate bit, as in the platform download manager, though a row holds only
     * one at a time.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    /** The downloaded file is being unpacked. */
    public static final int STATUS_INSTALLING = 32;
    /** The downloaded file is unpacked and in place. */
    public static final int STATUS_INSTALLED = 64;

    /**
     * Settings.Global keys read by the two static getters.
     */
    private static final String SETTING_MAX_BYTES_OVER_MOBILE =
            "download_manager_max_bytes_over_mobile";
    private static final String SETTING_RECOMMENDED_MAX_BYTES_OVER_MOBILE =
            "download_manager_recommended_max_bytes_over_mobile";

    /**
     * Built and read only inside the synchronized getInstance.
     */
    private static DownloadManager sInstance;

    private final Context mContext;
    private final ContentResolver mResolver;
    private final SystemFacade mSystemFacade;

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so the singleton never holds an activity.
            sInstance = new DownloadManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Listens for finished downloads and restarts the downloads that a previous run of the
     * process left pending or running.
     */
    private DownloadManager(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
        mSystemFacade = new RealSystemFacade(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(new LocalDownloadReceiver(),
                new IntentFilter(ACTION_DOWNLOAD_COMPLETE));

        // Rows left RUNNING by an earlier process have no thread now, so they are set back to
        // PENDING first and restarted together with the pending ones below.
        ContentValues pending = new ContentValues();
        pending.put(Downloads.Impl.COLUMN_STATUS, STATUS_PENDING);
        mResolver.update(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, pending,
                Downloads.Impl.COLUMN_STATUS + "=?", new String[] { String.valueOf(STATUS_RUNNING) });
        Cursor c = mResolver.query(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,
                new String[] { Downloads.Impl._ID }, Downloads.Impl.COLUMN_STATUS + "=?",
                new String[] { String.valueOf(STATUS_PENDING) }, null);
        if (c != null) {
            while (c.moveToNext()) {
                // One new thread per leftover download.
                startDownload(c.getLong(0));
            }
            c.close();
        }
    }

    /**
     * @return the largest download allowed over a mobile network, or null for no limit
     */
    public static Long getMaxBytesOverMobile(Context context) {
        // getLong throws when the setting is absent, and that is turned into null, meaning no
        // limit.
        try {
            return Settings.Global.getLong(context.getContentResolver(),
                    SETTING_MAX_BYTES_OVER_MOBILE);
        } catch (Settings.SettingNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the size above which downloading over a mobile network is discouraged, or null
     */
    public static Long getRecommendedMaxBytesOverMobile(Context context) {
        try {
            return Settings.Global.getLong(context.getContentResolver(),
                    SETTING_RECOMMENDED_MAX_BYTES_OVER_MOBILE);
        } catch (Settings.SettingNotFoundException e) {
            return null;
        }
    }

    private static Uri rowUri(long id) {
        return ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id);
    }

    private void startDownload(long id) {
        // Each download gets its own thread, started through the facade.
        mSystemFacade.startThread(new DownloadThread(mContext, mSystemFacade, id));
    }

    /**
     * Adds the download and starts it.
     *
     * @return the download's id, or -1 when the row could not be added
     */
    public long enqueue(Request request) {
        // The row is stored PENDING and stamped with the current time; a null uri means the
        // provider returned no row.
        Uri row = mResolver.insert(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,
                request.toContentValues(mSystemFacade.currentTimeMillis()));
        if (row == null) {
            return -1;
        }
        long id = ContentUris.parseId(row);
        // The thread is given only the id, so the row has to exist before the thread starts.
        startDownload(id);
        return id;
    }

    /**
     * Rows with the columns of {@link Downloads.Impl}, oldest first.
     */
    public Cursor query(Query query) {
        // A null projection returns every column; ascending ids put the oldest first.
        return mResolver.query(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, null,
                query.selection(), query.selectionArgs(), Downloads.Impl._ID + " ASC");
    }

    /**
     * Stops and deletes the downloads and their files. Ids that match no download are skipped.
     *
     * @return the number of downloads removed
     */
    public int remove(long... ids) {
        int count = 0;
        for (long id : ids) {
            // The file name is read before the row is deleted, because afterwards it can no longer
            // be looked up.
            String fileName = getString(id, Downloads.Impl.COLUMN_LOCAL_FILENAME);
            if (mResolver.delete(rowUri(id), null, null) > 0) {
                count++;
                // The file is deleted only when a row was removed; File.delete on a file not yet
                // written just returns false.
                if (fileName != null) {
                    new File(fileName).delete();
                }
            }
        }
        return count;
    }

    /**
     * Pauses a pending or running download; its file is kept for {@link #resumeDownload}.
     */
    public void pausedDownload(long id) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, STATUS_PAUSED);
        // The status filter makes this a no-op for downloads that are finished, failed or already
        // paused.
        mResolver.update(rowUri(id), values, Downloads.Impl.COLUMN_STATUS + " IN (?,?)",
                new String[] { String.valueOf(STATUS_PENDING), String.valueOf(STATUS_RUNNING) });
    }

    /**
     * Starts a paused or failed download again.
     */
    public void resumeDownload(long id) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, STATUS_PENDING);
        // A thread starts only when a row actually changed, so resuming twice, or resuming a
        // running download, never starts a second thread.
        if (mResolver.update(rowUri(id), values, Downloads.Impl.COLUMN_STATUS + " IN (?,?)",
                new String[] { String.valueOf(STATUS_PAUSED), String.valueOf(STATUS_FAILED) }) > 0) {
            startDownload(id);
        }
    }

    /**
     * @return a file uri of the downloaded file, or null unless the download has succeeded
     */
    public Uri getUriForDownloadedFile(long id) {
        // Also covers a missing download, whose status is -1.
        if (getDownloadStatusByReference(id) != STATUS_SUCCESSFUL) {
            return null;
        }
        String fileName = getString(id, Downloads.Impl.COLUMN_LOCAL_FILENAME);
        return fileName == null ? null : Uri.fromFile(new File(fileName));
    }

    /**
     * @return the newest download with this description, or -1 if there is none
     */
    public long getDownloadReferenceByDescription(String description) {
        // A null description returns -1 without running a query.
        if (description == null) {
            return -1;
        }
        long id = -1;
        Cursor c = mResolver.query(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,
                new String[] { Downloads.Impl._ID }, Downloads.Impl.COLUMN_DESCRIPTION + "=?",
                new String[] { description }, Downloads.Impl._ID + " DESC");
        if (c != null) {
            if (c.moveToFirst()) {
                id = c.getLong(0);
            }
            c.close();
        }
        return id;
    }

    /**
     * @return the download's status, or -1 if there is no such download
     */
    public int getDownloadStatusByReference(long id) {
        // Stays -1 when the cursor is null or has no row.
        int status = -1;
        Cursor c = mResolver.query(rowUri(id), new String[] { Downloads.Impl.COLUMN_STATUS },
                null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                status = c.getInt(0);
            }
            c.close();
        }
        return status;
    }

    public void startUnzip(long id) {
        setStatus(id, STATUS_INSTALLING);
    }

    public void unzipDone(long id) {
        setStatus(id, STATUS_INSTALLED);
    }

    /**
     * Marks the download failed, so its controllers report the error.
     */
    public void unzipError(long id) {
        setStatus(id, STATUS_FAILED);
    }

    /**
     * Writes the status unconditionally, with last_modified set to now.
     */
    private void setStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, status);
        values.put(Downloads.Impl.COLUMN_LAST_MODIFIED, mSystemFacade.currentTimeMillis());
        mResolver.update(rowUri(id), values, null, null);
    }

    private String getString(long id, String column) {
        String value = null;
        Cursor c = mResolver.query(rowUri(id), new String[] { column }, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                value = c.getString(0);
            }
            c.close();
        }
        return value;
    }

    /**
     * What to download and where to put it.
     */
    public static class Request {
        /**
         * Bit flags: 3 allows both networks. The default of ~0 sets every bit and so places no
         * limit.
         */
        static final int NETWORK_MOBILE = 1;
        static final int NETWORK_WIFI = 2;

        private final Uri mUri;
        private String mTitle;
        private String mDescription;
        private String mMimeType;
        private File mDestination;
        private int mAllowedNetworkTypes = ~0;
        private boolean mRoamingAllowed = true;
        private int mNotificationVisibility;

        public Request(Uri uri) {
            mUri = uri;
        }

        /**
         * @param flags NETWORK_MOBILE and/or NETWORK_WIFI
         */
        public Request setAllowedNetworkTypes(int flags) {
            mAllowedNetworkTypes = flags;
            return this;
        }

        public Request setAllowedOverRoaming(boolean allowed) {
            mRoamingAllowed = allowed;
            return this;
        }

        public Request setTitle(CharSequence title) {
            // The CharSequence is stored as a String; null stays null.
            mTitle = title == null ? null : title.toString();
            return this;
        }

        /**
         * The description is the key the callers find their download by.
         */
        public Request setDescription(CharSequence description) {
            mDescription = description == null ? null : description.toString();
            return this;
        }

        /**
         * Kept in the media_type column.
         */
        public Request setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        public Request setNotificationVisibility(int visibility) {
            mNotificationVisibility = visibility;
            return this;
        }

        /**
         * Downloads into the file fileName under the absolute directory dirPath.
         */
        public Request setDestinationInExternalRingFilesDir(Context context, String dirPath,
                String fileName) {
            // Joins the two parts; toContentValues stores the absolute path as the local file
            // name.
            mDestination = new File(dirPath, fileName);
            return this;
        }

        /**
         * now becomes last_modified. A new row starts PENDING with 0 bytes downloaded and a total
         * size of -1, meaning unknown.
         */
        ContentValues toContentValues(long now) {
            ContentValues values = new ContentValues();
            values.put(Downloads.Impl.COLUMN_URI, mUri.toString());
            values.put(Downloads.Impl.COLUMN_TITLE, mTitle);
            values.put(Downloads.Impl.COLUMN_DESCRIPTION, mDescription);
            values.put(Downloads.Impl.COLUMN_MEDIA_TYPE, mMimeType);
            values.put(Downloads.Impl.COLUMN_LOCAL_FILENAME,
                    mDestination == null ? null : mDestination.getAbsolutePath());
            values.put(Downloads.Impl.COLUMN_STATUS, STATUS_PENDING);
            values.put(Downloads.Impl.COLUMN_BYTES_SO_FAR, 0);
            values.put(Downloads.Impl.COLUMN_TOTAL_SIZE, -1);
            values.put(Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES, mAllowedNetworkTypes);
            // Roaming is stored as 1 or 0.
            values.put(Downloads.Impl.COLUMN_ALLOW_ROAMING, mRoamingAllowed ? 1 : 0);
            values.put(Downloads.Impl.COLUMN_VISIBILITY, mNotificationVisibility);
            values.put(Downloads.Impl.COLUMN_LAST_MODIFIED, now);
            return values;
        }
    }

    /**
     * Which downloads {@link DownloadManager#query} returns; all of them by default.
     */
    public static class Query {
        private long[] mIds;

        public Query setFilterById(long... ids) {
            mIds = ids;
            return this;
        }

        /**
         * For ids {5, 9} this gives "_ID IN (?,?)" with the arguments "5" and "9", so the ids are
         * bound as arguments and never written into the SQL text.
         */
        String selection() {
            // A null selection selects every row.
            if (mIds == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder(Downloads.Impl._ID + " IN (");
            for (int i = 0; i < mIds.length; i++) {
                sb.append(i == 0 ? "?" : ",?");
            }
            return sb.append(')').toString();
        }

        String[] selectionArgs() {
            if (mIds == null) {
                return null;
            }
            String[] args = new String[mIds.length];
            for (int i = 0; i < mIds.length; i++) {
                args[i] = String.valueOf(mIds[i]);
            }
            return args;
        }
    }
}
