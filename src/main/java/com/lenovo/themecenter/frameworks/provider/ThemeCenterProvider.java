/*
 * Serves the theme center's SQLite database to other components through a content provider,
 * mapping four URI paths to the tables theme_config, theme_packages, theme_custom and
 * theme_record. Each insert, query, update and delete call matches the URI, takes the helper's
 * writable database and runs the call on the matching table, then notifies observers of the
 * change. DatabaseHelper builds the schema on first open and fills theme_config from an XML
 * preload file, then hands off to ProviderUtils to fill theme_record. A separate static path,
 * initConfigDatabase, reads a JSON file and inserts more theme_config rows through jsonLoad and
 * pickValueToDatabase.
 */
package com.lenovo.themecenter.frameworks.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import com.lenovo.themecenter.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeCenterProvider extends ContentProvider {

    private static final String TAG = "ThemeCenterProvider";
    /**
     * Being a compile-time true constant, every "if (DBG)" debug log below is always emitted.
     */
    private static final boolean DBG = true;

    /**
     * Codes returned by uriMatcher for each URI family; the switches in getType, delete, insert,
     * query and update map them to table names.
     */
    private static final int RESULT_CODE_CONFIG = 1;
    private static final int RESULT_CODE_PACKAGE = 2;
    private static final int RESULT_CODE_DOWNLOAD = 3;
    private static final int RESULT_CODE_CUSTOM = 4;
    private static final int RESULT_CODE_RECORD = 5;

    private static final String DATABASE_NAME = "themes.db";
    private static final int DATABASE_VERSION = 7;

    /**
     * Only the CONFIG, PACKAGE, CUSTOM and RECORD codes are registered below, so a URI for any
     * other code yields NO_MATCH and reaches each switch's default branch.
     */
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.lenovo.themecenter.ThemeCenterProvider", "theme_config/*", RESULT_CODE_CONFIG);
        uriMatcher.addURI("com.lenovo.themecenter.ThemeCenterProvider", "theme_packages/*", RESULT_CODE_PACKAGE);
        uriMatcher.addURI("com.lenovo.themecenter.ThemeCenterProvider", "theme_custom/*", RESULT_CODE_CUSTOM);
        uriMatcher.addURI("com.lenovo.themecenter.ThemeCenterProvider", "theme_record/*", RESULT_CODE_RECORD);
    }

    private Context mContext;
    private DatabaseHelper dbHelper;
    /**
     * Reassigned from dbHelper at the start of each delete, insert, query and update call, so it
     * always holds the handle for the call in progress.
     */
    private SQLiteDatabase sqlDB;

    /**
     * Reads the whole JSON file into one string and loads it through jsonLoad, returning false on
     * a read or parse failure. The lines are joined with no separator, which JSON parsing
     * tolerates since line breaks are only whitespace. Both readers are closed in finally whatever
     * happened, and close failures are only logged so the result is unchanged.
     */
    public static boolean initConfigDatabase(Context context, SQLiteDatabase db) {
        final long startTime = System.currentTimeMillis();
        boolean successs = false;
        FileReader fileReader = null;
        BufferedReader reader = null;

        try {
            fileReader = new FileReader(new File("/system/etc", "lenovo_theme_center_conf.json"));
            reader = new BufferedReader(fileReader);
            String jasonDate = null;
            StringBuilder builder = new StringBuilder();
            while ((jasonDate = reader.readLine()) != null) {
                if (builder != null) {
                    builder.append(jasonDate);
                }
            }
            jasonDate = builder.toString();
            JSONObject jsonObject = new JSONObject(jasonDate);
            successs = jsonLoad(db, jsonObject);
        } catch (IOException ioe) {
            successs = false;
            Log.e(TAG, ioe.toString());
        } catch (JSONException jore) {
            successs = false;
            Log.e(TAG, jore.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    Log.e(TAG, ioe.toString());
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ioe) {
                    Log.e(TAG, ioe.toString());
                }
            }
        }

        final long endTime = System.currentTimeMillis();
        Log.d(TAG, "initDatabase(), Using time: " + (endTime - startTime) + ", successs = :" + successs);
        return successs;
    }

    /**
     * Returns true only when the object has a "themecenter_configs" array and every element was
     * passed to pickValueToDatabase without throwing; an empty array gives count 0 equal to length
     * 0, so it also returns true. A missing key returns false with nothing inserted.
     */
    private static boolean jsonLoad(SQLiteDatabase db, JSONObject jsonObject) {
        boolean ret = false;
        if (jsonObject == null) {
            return ret;
        }
        if (jsonObject.has("themecenter_configs")) {
            try {
                JSONArray jsArray = jsonObject.getJSONArray("themecenter_configs");
                int count = 0;
                if (jsArray != null) {
                    for (int i = 0; i < jsArray.length(); i++) {
                        JSONObject object = jsArray.getJSONObject(i);
                        pickValueToDatabase(db, object);
                        count++;
                    }
                    if (count == jsArray.length()) {
                        Log.i(TAG, "jsonLoad successful!!");
                        ret = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "jsonLoad get JSONException !!" + e);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Inserts one theme_config row from a JSON object, but only when its "config_category" names a
     * category in Utils.ALL_CONFIG_CATEGORIES; other objects are skipped silently.
     */
    private static void pickValueToDatabase(SQLiteDatabase db, JSONObject object) throws JSONException {
        if (db == null || object == null) {
            return;
        }

        String category = null;
        if (object.has("config_category")) {
            category = object.getString("config_category");
        }

        if (category == null || !Utils.ALL_CONFIG_CATEGORIES.contains(category)) {
            return;
        }

        if (DBG) {
            Log.d(TAG, "pickValueToDatabase, category: " + category);
        }

        ContentValues contentValues = new ContentValues();
        // Only keys listed in ProviderUtils.ALL_DB_KEYS are copied, each stored as a string, so
        // unknown JSON keys never reach the insert and absent ones leave their columns null.
        for (String key : ProviderUtils.ALL_DB_KEYS) {
            if (object.has(key)) {
                contentValues.put(key, object.getString(key));
            }
        }

        db.insert("theme_config", null, contentValues);
    }

    @Override
    public boolean onCreate() {
        // Returning false when no context is available marks the provider as failed to start; the
        // helper is created here but the database itself is opened only on first use.
        mContext = getContext();
        if (mContext == null) {
            return false;
        }

        dbHelper = new DatabaseHelper(mContext);

        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case RESULT_CODE_CONFIG:
            case RESULT_CODE_PACKAGE:
            case RESULT_CODE_DOWNLOAD:
            case RESULT_CODE_CUSTOM:
            case RESULT_CODE_RECORD:
                return "vnd.android.cursor.item/vnd.lenovo.themecenter";
            default:
                throw new IllegalArgumentException("Unkown uri:" + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.i(TAG, "Enter delete uri =:" + uri);

        sqlDB = dbHelper.getWritableDatabase();
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case RESULT_CODE_CONFIG:
                count = sqlDB.delete("theme_config", selection, selectionArgs);
                break;
            case RESULT_CODE_PACKAGE:
                count = sqlDB.delete("theme_packages", selection, selectionArgs);
                break;
            case RESULT_CODE_DOWNLOAD:
                count = sqlDB.delete("theme_download", selection, selectionArgs);
                break;
            case RESULT_CODE_CUSTOM:
                count = sqlDB.delete("theme_custom", selection, selectionArgs);
                break;
            case RESULT_CODE_RECORD:
                count = sqlDB.delete("theme_record", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI:" + uri);
        }

        // Observers of the URI are notified even when no row matched and count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (DBG) {
            Log.d(TAG, "Enter insert()");
        }

        sqlDB = dbHelper.getWritableDatabase();
        // Works on a copy, so the caller's ContentValues object is not handed to the database
        // insert.
        ContentValues values = new ContentValues(initialValues);
        long rowId = 0;
        Uri rowUri = null;

        switch (uriMatcher.match(uri)) {
            case RESULT_CODE_CONFIG:
                Log.i(TAG, "insert config matched, selectionArgs = :" + initialValues);
                rowId = sqlDB.insert("theme_config", null, values);
                // SQLiteDatabase.insert returns -1 on failure, so rowUri stays null and the
                // SQLException below is thrown; on success the new row id is appended to the
                // table's content URI, for example id 12 gives that URI with "/12" added.
                if (rowId > 0) {
                    rowUri = ContentUris.withAppendedId(ProviderUtils.CONTENT_URI_CONFIG, rowId);
                }
                break;
            case RESULT_CODE_PACKAGE:
                Log.i(TAG, "insert package matched, selectionArgs = :" + initialValues);
                rowId = sqlDB.insert("theme_packages", null, values);
                if (rowId > 0) {
                    rowUri = ContentUris.withAppendedId(ProviderUtils.CONTENT_URI_PACKAGES, rowId);
                }
                break;
            case RESULT_CODE_CUSTOM:
                Log.i(TAG, "insert custom matched, selectionArgs = :" + initialValues);
                rowId = sqlDB.insert("theme_custom", null, values);
                if (rowId > 0) {
                    rowUri = ContentUris.withAppendedId(ProviderUtils.CONTENT_URI_CUSTOM, rowId);
                }
                break;
            case RESULT_CODE_RECORD:
                Log.i(TAG, "insert record matched, selectionArgs = :" + initialValues);
                rowId = sqlDB.insert("theme_record", null, values);
                if (rowId > 0) {
                    rowUri = ContentUris.withAppendedId(ProviderUtils.CONTENT_URI_RECORD, rowId);
                }
                break;
            default:
                throw new IllegalArgumentException("Unkown uri:" + uri);
        }

        if (DBG) {
            Log.d(TAG, "Leave insert(), rowUri = :" + rowUri);
        }

        if (rowUri == null) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        // Observers are notified on the new row's URI, not on the URI the caller passed in.
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (DBG) {
            Log.d(TAG, "Enter query(), uri = :" + uri);
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // A writable handle is used even for reads, and the cursor runs on whatever sqlDB holds.
        sqlDB = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case RESULT_CODE_CONFIG:
                qb.setTables("theme_config");
                break;
            case RESULT_CODE_PACKAGE:
                qb.setTables("theme_packages");
                break;
            case RESULT_CODE_DOWNLOAD:
                qb.setTables("theme_download");
                break;
            case RESULT_CODE_CUSTOM:
                qb.setTables("theme_custom");
                break;
            case RESULT_CODE_RECORD:
                qb.setTables("theme_record");
                break;
            default:
                throw new IllegalArgumentException("Unkown uri:" + uri);
        }

        if (DBG) {
            Log.d(TAG, "query(): uri: " +uri.toString());
        }

        Cursor c = qb.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
        if (c != null) {
            // Tying the cursor to the request URI lets notifyChange calls from delete, insert and
            // update on that URI refresh it.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        if (DBG) {
            Log.d(TAG, "Leave query()");
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (DBG) {
            Log.d(TAG, "Enter update(), uri = :" + uri);
        }

        sqlDB = dbHelper.getWritableDatabase();
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case RESULT_CODE_CONFIG:
                count = sqlDB.update("theme_config", values, selection, selectionArgs);
                break;
            case RESULT_CODE_PACKAGE:
                count = sqlDB.update("theme_packages", values, selection, selectionArgs);
                break;
            case RESULT_CODE_DOWNLOAD:
                count = sqlDB.update("theme_download", values, selection, selectionArgs);
                break;
            case RESULT_CODE_CUSTOM:
                count = sqlDB.update("theme_custom", values, selection, selectionArgs);
                break;
            case RESULT_CODE_RECORD:
                count = sqlDB.update("theme_record", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unkown uri:" + uri);
        }

        if (DBG) {
            Log.d(TAG, "Leave update(), count = :" + count);
        }

        // As in delete, observers are notified whatever the returned count is.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Opens themes.db at version 7; SQLiteOpenHelper calls onCreate on first open and onUpgrade
     * when the stored version is lower.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Kept for onCreate, which passes it to ProviderUtils.initRecordDatabase.
         */
        private Context mContext;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column except _id is TEXT, so times, flags and counts are stored and compared
            // as strings.
            db.execSQL("Create table theme_config( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "config_category TEXT,"
                + "config_packagename TEXT,"
                + "config_current_package_name TEXT,"
                + "config_enable TEXT,"
                + "config_online_enable TEXT,"
                + "config_boot_animation TEXT,"
                + "config_shut_animation TEXT,"
                + "config_boot_mp3 TEXT,"
                + "config_shut_mp3 TEXT,"
                + "config_boot_mp4 TEXT,"
                + "config_shut_mp4 TEXT,"
                + "config_font_zh_rcn TEXT,"
                + "config_font_zh_rtw TEXT,"
                + "config_font_eng TEXT);");

            db.execSQL("Create table theme_packages( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "theme_packagename TEXT,"
                + "theme_category TEXT,"
                + "theme_last_used_time TEXT,"
                + "theme_last_download_time TEXT,"
                + "theme_last_remove_time TEXT,"
                + "theme_path TEXT);");

            db.execSQL("Create table theme_custom( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "theme_custom_id TEXT,"
                + "theme_customname TEXT,"
                + "theme_last_used_time TEXT,"
                + "theme_last_save_time TEXT,"
                + "theme_launcher TEXT,"
                + "theme_wallpaper TEXT,"
                + "theme_bootshut TEXT,"
                + "theme_font TEXT,"
                + "theme_systemwidget TEXT,"
                + "theme_icons TEXT,"
                + "theme_ideafriend TEXT,"
                + "theme_systemui TEXT,"
                + "theme_callscreen TEXT,"
                + "theme_lockscreen TEXT,"
                + "theme_systemanim TEXT);");

            // Unlike the other three tables, theme_record is created with IF NOT EXISTS; onUpgrade
            // does not drop it, so this statement must tolerate the table already being there when
            // onUpgrade calls onCreate.
            db.execSQL("Create table if not exists theme_record( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "account_name TEXT,"
                + "theme_packagename TEXT,"
                + "theme_category TEXT,"
                + "record_type TEXT,"
                + "theme_last_download_time TEXT,"
                + "theme_last_used_time TEXT,"
                + "theme_last_replace_time TEXT,"
                + "theme_last_remove_time TEXT,"
                + "theme_used_time_duration TEXT,"
                + "theme_used_times TEXT,"
                + "theme_used_time_sum TEXT);");

            // The tables must exist before these calls, since both insert rows into them.
            initConfigDefaultTheme(db);
            ProviderUtils.initRecordDatabase(mContext, db);

            if (DBG) {
                Log.d(TAG, "Leave DatabaseHelper.onCreate()");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrade is destructive: theme_config, theme_packages and theme_custom are dropped
            // and rebuilt from the preload file, losing their rows, while theme_record keeps its
            // rows.
            Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            db.execSQL("DROP TABLE IF EXISTS theme_config");
            db.execSQL("DROP TABLE IF EXISTS theme_packages");
            db.execSQL("DROP TABLE IF EXISTS theme_download");
            db.execSQL("DROP TABLE IF EXISTS theme_custom");
            onCreate(db);
        }
    }

    /**
     * Seeds theme_config from an XML preload file, preferring the themepreload.dat file when it
     * exists and otherwise reading theme.dat under /system/etc. Any failure is only printed, so
     * the database is still created, with whatever rows were inserted before the error.
     */
    private static void initConfigDefaultTheme(SQLiteDatabase db) {
        final XmlPullParser parser = Xml.newPullParser();
        InputStream in = null;
        try {
            File mFile = new File("data/system/themepreload.dat");
            if (mFile.exists()) {
                in = new FileInputStream("data/system/themepreload.dat");
            } else {
                in = new FileInputStream("/system/etc/theme.dat");
            }
            parser.setInput(in, "utf-8");
            // Walks the document event by event; only start tags are handled, so text and end tags
            // pass through the loop without effect.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                    .next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if ("category".equals(parser.getName())) {
                            final ContentValues values = new ContentValues();
                            // Attributes are read by position: the first is stored as the category
                            // and the second as both the package name and the current package
                            // name. A category tag with fewer than two attributes throws and ends
                            // the parse, caught below.
                            values.put("config_category", parser.getAttributeValue(0));
                            values.put("config_packagename", parser.getAttributeValue(1));
                            values.put("config_current_package_name", parser.getAttributeValue(1));
                            db.insert("theme_config", null, values);
                        }
                        break;
                    }
                }
            }
        } catch (final XmlPullParserException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
