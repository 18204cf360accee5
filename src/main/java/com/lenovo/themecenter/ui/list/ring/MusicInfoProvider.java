/*
 * Caches ring metadata in a local SQLite database with two tables of identical shape: one for
 * storage-card rings and one for system rings. It copies Music objects into rows and reads rows
 * back into Music objects. The public write methods each follow one pattern: dBStart opens the
 * writable database and begins a transaction, row helpers insert or delete, and dBEnd commits and
 * closes. The clear and insert helpers use the shared db field and so need dBStart first. The
 * query methods open a readable database themselves, build Music lists column by column, close
 * cursors and database in finally, and return null on any exception.
 */
package com.lenovo.themecenter.ui.list.ring;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;

public class MusicInfoProvider {

    private static final String TAG = "MusicInfoProvider";
    private static final boolean DBG = true;

    /**
     * Created once per provider; it opens the same database file for every read and write.
     */
    private MusicDataDBHelper dbHelper;

    public static final String TABLE_SYSTEM_RING = "SystemRing";
    public static final String TABLE_SDCARD_RING = "SdCardRing";

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String SINGER = "singer";
    public static final String ALBUM = "album";
    public static final String ALBUMID = "albumId";
    public static final String URL = "url";
    public static final String SIZE = "size";
    public static final String TIME = "time";
    public static final String PATH = "path";
    public static final String NAME = "name";

    private static final String DATABASE_NAME = "themes_ring.db";

    private static final int VERSION = 1;

    /**
     * Shared by dBStart, dBEnd and the row helpers, and reassigned by each query method to a
     * readable handle that the query then closes.
     */
    private SQLiteDatabase db;

    private Context mContext;

    public MusicInfoProvider(Context context) {
        dbHelper = new MusicDataDBHelper(context, DATABASE_NAME, null, VERSION);
        mContext = context;
    }

    /**
     * Every call must be paired with dBEnd, which commits and closes; getWritableDatabase creates
     * both tables through MusicDataDBHelper.onCreate the first time the file is opened.
     */
    public void dBStart() {
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();
    }

    /**
     * The transaction is marked successful with no condition, so every change made since dBStart
     * is committed, even if a helper swallowed an error part way. The field still refers to the
     * closed database afterwards, so helpers need a new dBStart before they are used again.
     */
    public void dBEnd() {
        if (db != null) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Removes every storage-card row; it must run between dBStart and dBEnd, and any exception is
     * ignored.
     */
    public void clearRingDB() {
        try {
            db.delete(TABLE_SDCARD_RING, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Same as clearRingDB but for the system-ring table.
     */
    public void clearSystemRingDB() {
        try {
            db.delete(TABLE_SYSTEM_RING, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Removes every storage-card row whose path equals the argument; the path is bound as a
     * parameter, so it is matched as a value and not parsed as SQL. No match deletes nothing, and
     * several matching rows are all removed.
     */
    public void delRingDB(String path) {
        dBStart();
        try {
            String whereClauses = PATH + "=?";
            String[] whereArgs = new String[] {
                path
            };
            db.delete(TABLE_SDCARD_RING, whereClauses, whereArgs);
        } catch (Exception e) {
        }
        dBEnd();
    }

    /**
     * Appends every list entry to the storage-card table without clearing it first; all inserts
     * are committed together by dBEnd.
     */
    public void upDataMusicList(ArrayList<Music> lists) {
        dBStart();
        for (Music ll : lists) {
            insertRingDB(ll);
        }
        dBEnd();
    }

    /**
     * The clear and the inserts share one transaction, so the table goes from its old rows to the
     * given list in a single commit; for example, 5 old rows and a 3-item list leave 3 rows.
     */
    public void fillInNewestRingInfo(ArrayList<Music> lists) {
        dBStart();
        clearRingDB();
        for (Music ll : lists) {
            insertRingDB(ll);
        }
        dBEnd();
    }

    /**
     * Appends like upDataMusicList, with no clear step.
     */
    public void fillChangeRingInfo(ArrayList<Music> lists) {
        dBStart();
        for (Music ll : lists) {
            insertRingDB(ll);
        }
        dBEnd();
    }

    /**
     * Replaces the system-ring table's contents with the list inside one transaction, as
     * fillInNewestRingInfo does for the storage-card table.
     */
    public void fillInSystemRingInfo(ArrayList<Music> lists) {
        dBStart();
        clearSystemRingDB();
        Iterator<Music> iterator = lists.iterator();
        while (iterator.hasNext()) {
            Music ll = iterator.next();
            insertSystemRingDB(ll);
        }
        dBEnd();
    }

    /**
     * Adds one storage-card row in its own transaction.
     */
    public void insertDownloadRingInfo(Music ring) {
        dBStart();
        try {
            insertRingDB(ring);
        } catch (Exception e) {
        }
        dBEnd();
    }

    /**
     * Writes the nine Music fields into columns of the same names; ringId is not supplied. A
     * failed insert is skipped without notice, and the enclosing transaction still commits the
     * other rows.
     */
    public void insertRingDB(Music ring) {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, ring.id);
            values.put(TITLE, ring.title);
            values.put(SINGER, ring.singer);
            values.put(ALBUM, ring.album);
            values.put(ALBUMID, ring.albumId);
            values.put(URL, ring.url);
            values.put(SIZE, ring.size);
            values.put(TIME, ring.time);
            values.put(PATH, ring.path);

            db.insert(TABLE_SDCARD_RING, null, values);

        } catch (Exception e) {
        }
    }

    /**
     * Same mapping as insertRingDB, written to the system-ring table.
     */
    public void insertSystemRingDB(Music ring) {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, ring.id);
            values.put(TITLE, ring.title);
            values.put(SINGER, ring.singer);
            values.put(ALBUM, ring.album);
            values.put(ALBUMID, ring.albumId);
            values.put(URL, ring.url);
            values.put(SIZE, ring.size);
            values.put(TIME, ring.time);
            values.put(PATH, ring.path);

            db.insert(TABLE_SYSTEM_RING, null, values);

        } catch (Exception e) {
        }
    }

    /**
     * Returns an empty list when the table has no rows, the rows in cursor order otherwise, and
     * null on any exception; the early return still runs the finally block.
     */
    public ArrayList<Music> querySDRingList() {
        db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<Music> ringList = new ArrayList<Music>();
        try {
            cursor = db.query(TABLE_SDCARD_RING, null, null, null, null,
                    null, null);

            if (cursor.getCount() == 0) {
                return ringList;
            }

            if (cursor.moveToFirst()) {
                // Column positions are looked up once and reused for every row.
                final int ringIdColumnIdx = cursor.getColumnIndex(ID);
                final int ringTitleColumnIdx = cursor.getColumnIndex(TITLE);
                final int ringSingerColumnIdx = cursor.getColumnIndex(SINGER);
                final int ringAlbumColumnIdx = cursor.getColumnIndex(ALBUM);
                final int ringAlbumIdColumnIdx = cursor
                        .getColumnIndex(ALBUMID);
                final int ringUrlColumnIdx = cursor.getColumnIndex(URL);
                final int ringSizeColumnIdx = cursor.getColumnIndex(SIZE);
                final int ringTimeColumnIdx = cursor.getColumnIndex(TIME);
                final int ringPathColumnIdx = cursor.getColumnIndex(PATH);
                do {
                    Music item = new Music();
                    item.id = cursor.getLong(ringIdColumnIdx);
                    item.title = cursor.getString(ringTitleColumnIdx);
                    item.singer = cursor.getString(ringSingerColumnIdx);
                    item.album = cursor.getString(ringAlbumColumnIdx);
                    item.albumId = cursor.getLong(ringAlbumIdColumnIdx);
                    item.url = cursor.getString(ringUrlColumnIdx);
                    item.size = cursor.getLong(ringSizeColumnIdx);
                    item.time = cursor.getLong(ringTimeColumnIdx);
                    item.path = cursor.getString(ringPathColumnIdx);
                    ringList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // null lets callers tell a failed read from an empty table.
            ringList = null;
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return ringList;
    }

    /**
     * Returns storage-card rows followed by system rows; for example, 2 card rows and 3 system
     * rows give a 5-item list with the card rows first. Unlike querySDRingList, it returns null
     * when both tables are empty, and also on any exception.
     */
    public ArrayList<Music> queryAllRingList() {
        long musicTimeStart = SystemClock.currentThreadTimeMillis();

        db = dbHelper.getReadableDatabase();
        Cursor cursorSDcardMusic = null;
        Cursor cursorSystemMusic = null;
        ArrayList<Music> ringList = new ArrayList<Music>();
        try {
            cursorSDcardMusic = db.query(TABLE_SDCARD_RING, null, null, null,
                    null, null, null);
            cursorSystemMusic = db.query(TABLE_SYSTEM_RING, null, null, null,
                    null, null, null);

            // This return passes through finally, which closes both cursors and the database.
            if (cursorSDcardMusic.getCount() == 0
                    && cursorSystemMusic.getCount() == 0) {
                return null;
            }

            if (cursorSDcardMusic.moveToFirst()) {
                final int ringIdColumnIdx = cursorSDcardMusic.getColumnIndex(ID);
                final int ringTitleColumnIdx = cursorSDcardMusic
                        .getColumnIndex(TITLE);
                final int ringSingerColumnIdx = cursorSDcardMusic
                        .getColumnIndex(SINGER);
                final int ringAlbumColumnIdx = cursorSDcardMusic
                        .getColumnIndex(ALBUM);
                final int ringAlbumIdColumnIdx = cursorSDcardMusic
                        .getColumnIndex(ALBUMID);
                final int ringUrlColumnIdx = cursorSDcardMusic
                        .getColumnIndex(URL);
                final int ringSizeColumnIdx = cursorSDcardMusic
                        .getColumnIndex(SIZE);
                final int ringTimeColumnIdx = cursorSDcardMusic
                        .getColumnIndex(TIME);
                final int ringPathColumnIdx = cursorSDcardMusic
                        .getColumnIndex(PATH);
                do {
                    Music item = new Music();
                    item.id = cursorSDcardMusic.getLong(ringIdColumnIdx);
                    item.title = cursorSDcardMusic.getString(ringTitleColumnIdx);
                    item.singer = cursorSDcardMusic
                            .getString(ringSingerColumnIdx);
                    item.album = cursorSDcardMusic.getString(ringAlbumColumnIdx);
                    item.albumId = cursorSDcardMusic
                            .getLong(ringAlbumIdColumnIdx);
                    item.url = cursorSDcardMusic.getString(ringUrlColumnIdx);
                    item.size = cursorSDcardMusic.getLong(ringSizeColumnIdx);
                    item.time = cursorSDcardMusic.getLong(ringTimeColumnIdx);
                    item.path = cursorSDcardMusic.getString(ringPathColumnIdx);
                    ringList.add(item);
                } while (cursorSDcardMusic.moveToNext());
            }
            // Same row mapping as the loop above, applied to the system-ring cursor.
            if (cursorSystemMusic.moveToFirst()) {
                final int ringIdColumnIdx = cursorSystemMusic.getColumnIndex(ID);
                final int ringTitleColumnIdx = cursorSystemMusic
                        .getColumnIndex(TITLE);
                final int ringSingerColumnIdx = cursorSystemMusic
                        .getColumnIndex(SINGER);
                final int ringAlbumColumnIdx = cursorSystemMusic
                        .getColumnIndex(ALBUM);
                final int ringAlbumIdColumnIdx = cursorSystemMusic
                        .getColumnIndex(ALBUMID);
                final int ringUrlColumnIdx = cursorSystemMusic
                        .getColumnIndex(URL);
                final int ringSizeColumnIdx = cursorSystemMusic
                        .getColumnIndex(SIZE);
                final int ringTimeColumnIdx = cursorSystemMusic
                        .getColumnIndex(TIME);
                final int ringPathColumnIdx = cursorSystemMusic
                        .getColumnIndex(PATH);
                do {
                    Music item = new Music();
                    item.id = cursorSystemMusic.getLong(ringIdColumnIdx);
                    item.title = cursorSystemMusic.getString(ringTitleColumnIdx);
                    item.singer = cursorSystemMusic.getString(ringSingerColumnIdx);
                    item.album = cursorSystemMusic.getString(ringAlbumColumnIdx);
                    item.albumId = cursorSystemMusic.getLong(ringAlbumIdColumnIdx);
                    item.url = cursorSystemMusic.getString(ringUrlColumnIdx);
                    item.size = cursorSystemMusic.getLong(ringSizeColumnIdx);
                    item.time = cursorSystemMusic.getLong(ringTimeColumnIdx);
                    item.path = cursorSystemMusic.getString(ringPathColumnIdx);
                    ringList.add(item);
                } while (cursorSystemMusic.moveToNext());
            }

            long musicTimeEnd = SystemClock.currentThreadTimeMillis();
        } catch (Exception e) {
            ringList = null;
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursorSDcardMusic != null) {
                cursorSDcardMusic.close();
            }
            if (cursorSystemMusic != null) {
                cursorSystemMusic.close();
            }
        }

        return ringList;
    }

    /**
     * Opens the database file named by DATABASE_NAME at schema VERSION and defines both tables.
     */
    private static class MusicDataDBHelper extends SQLiteOpenHelper {
        public MusicDataDBHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        /**
         * Runs once, when the database file is first created; both tables have a ringId primary
         * key plus the nine columns that the insert helpers write.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            String sdMusicInfoSQData = "CREATE TABLE " + TABLE_SDCARD_RING + " ("
                    + "ringId LONG PRIMARY KEY,"
                    + "id LONG,"
                    + "title TEXT,"
                    + "singer TEXT,"
                    + "album TEXT,"
                    + "albumId LONG,"
                    + "url TEXT,"
                    + "size LONG,"
                    + "time LONG,"
                    + "path TEXT" + ")";

            db.execSQL(sdMusicInfoSQData);

            String systemMusicInfoSQData = "CREATE TABLE " + TABLE_SYSTEM_RING + " ("
                    + "ringId LONG PRIMARY KEY,"
                    + "id LONG,"
                    + "title TEXT,"
                    + "singer TEXT,"
                    + "album TEXT,"
                    + "albumId LONG,"
                    + "url TEXT,"
                    + "size LONG,"
                    + "time LONG,"
                    + "path TEXT" + ")";

            db.execSQL(systemMusicInfoSQData);
        }

        /**
         * Any change of VERSION drops both tables and recreates them empty, discarding all cached
         * rows until the fill methods write again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SDCARD_RING);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYSTEM_RING);
            onCreate(db);
        }
    }
}
