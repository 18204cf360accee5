package com.lenovo.themecenter.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the download rows in downloads.db under {@link Downloads.Impl#AUTHORITY}. Every change is
 * announced on {@link Downloads.Impl#ALL_DOWNLOADS_CONTENT_URI}, which is where the download
 * controllers listen for progress.
 */
public class DownloadProvider extends ContentProvider {
    private static final String DB_NAME = "downloads.db";
    private static final int DB_VERSION = 1;

    private static final int ALL_DOWNLOADS = 1;
    private static final int ALL_DOWNLOADS_ID = 2;
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(Downloads.Impl.AUTHORITY, "all_downloads", ALL_DOWNLOADS);
        sURIMatcher.addURI(Downloads.Impl.AUTHORITY, "all_downloads/*", ALL_DOWNLOADS_ID);
    }

    private SQLiteOpenHelper mOpenHelper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + Downloads.Impl.TABLE + "("
                    + Downloads.Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Downloads.Impl.COLUMN_URI + " TEXT,"
                    + Downloads.Impl.COLUMN_TITLE + " TEXT,"
                    + Downloads.Impl.COLUMN_DESCRIPTION + " TEXT,"
                    + Downloads.Impl.COLUMN_MEDIA_TYPE + " TEXT,"
                    + Downloads.Impl.COLUMN_LOCAL_FILENAME + " TEXT,"
                    + Downloads.Impl.COLUMN_STATUS + " INTEGER,"
                    + Downloads.Impl.COLUMN_BYTES_SO_FAR + " INTEGER DEFAULT 0,"
                    + Downloads.Impl.COLUMN_TOTAL_SIZE + " INTEGER DEFAULT -1,"
                    + Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES + " INTEGER,"
                    + Downloads.Impl.COLUMN_ALLOW_ROAMING + " INTEGER,"
                    + Downloads.Impl.COLUMN_VISIBILITY + " INTEGER,"
                    + Downloads.Impl.COLUMN_LAST_MODIFIED + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Narrows the selection to the row id of a per-download uri; the id is the first argument.
     */
    private static String whereWithId(Uri uri, String selection) {
        switch (sURIMatcher.match(uri)) {
            case ALL_DOWNLOADS:
                return selection;
            case ALL_DOWNLOADS_ID:
                String byId = Downloads.Impl._ID + "=?";
                return selection == null ? byId : byId + " AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    private static String[] argsWithId(Uri uri, String[] selectionArgs) {
        if (sURIMatcher.match(uri) != ALL_DOWNLOADS_ID) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return db.query(Downloads.Impl.TABLE, projection, whereWithId(uri, selection),
                argsWithId(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sURIMatcher.match(uri) != ALL_DOWNLOADS) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        long id = mOpenHelper.getWritableDatabase().insert(Downloads.Impl.TABLE, null, values);
        if (id == -1) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(Downloads.Impl.TABLE, values,
                whereWithId(uri, selection), argsWithId(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(Downloads.Impl.TABLE,
                whereWithId(uri, selection), argsWithId(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }
}
