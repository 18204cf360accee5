/*
 * Wraps the theme center's content provider and its SQLite tables in static helpers. Constants
 * give the table names, column keys and content URIs. Each dbConfig_, dbPackages_, dbCustom_ and
 * dbRecord_ helper builds ContentValues or a where clause with one '?' argument per value and
 * sends it through the ContentResolver. Read helpers project "_id" plus the wanted column, catch
 * and print any exception, close the cursor in finally, and fall back to a caller default or an
 * empty list. The public getters and savers build on these, and updateLastReplaceRecord and
 * updatePackageUsedSumRecord turn "apply" record timestamps into durations and per-package "sum"
 * counters.
 */
package com.lenovo.themecenter.frameworks.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Implementing BaseColumns brings in the _ID ("_id") constant, which the record updates use in
 * their where clauses. The class holds no instance state and every member is static.
 */
public class ProviderUtils implements BaseColumns {

    public final static String TAG = "ProviderUtils";
    /**
     * DBG is a compile-time true, so every 'if (DBG)' branch and every logD call logs. Setting it
     * false silences those, but not the unguarded Log.d calls in getCurrentThemeConfigValue.
     */
    public final static boolean DBG = true;

    /**
     * Written as account_name on every theme_record row inserted by the insert helpers here.
     */
    public final static String DEFAULT_ACCOUNT = "lenovo_account";
	/**
	 * Name of the Settings.System entry that getThemePathFromSetting reads; it is not a column of
	 * any table handled here.
	 */
	private final static String KEY_THEME_PATH = "LENOVO_LAUNCHER_THEME_PATH";

    public final static String MIME_DIR_PREFIX = "vnd.android.cursor.dir";
    public final static String MIME_ITEM_PREFIX = "vnd.android.cursor.item";

    public final static String MINE_ITEM_THEMECENTER = "vnd.lenovo.themecenter";
    /**
     * Built from the item MIME prefix, a "/" and MINE_ITEM_THEMECENTER, which is the
     * vnd.android.cursor.item/<subtype> form Android uses for single-row MIME types.
     */
    public final static String MINE_TYPE_THEMECENTER = MIME_ITEM_PREFIX + "/"
            + MINE_ITEM_THEMECENTER;

    /**
     * This authority is the host part of every content URI string below, and the ContentResolver
     * routes calls by it, so it has to match the provider's declared authority.
     */
    public final static String AUTHORITY = "com.lenovo.themecenter.ThemeCenterProvider";

    public final static String TABLE_NAME_CONFIG = "theme_config";
    public final static String TABLE_NAME_PACKAGES = "theme_packages";
    public final static String TABLE_NAME_DOWNLOAD = "theme_download";
    public final static String TABLE_NAME_CUSTOM = "theme_custom";
    public final static String TABLE_NAME_RECORD = "theme_record";

    // ----------------------Database Key----------------------
    public final static String KEY_ACCOUNT_NAME = "account_name";
    /**
     * theme_category is a column of both theme_packages and theme_record.
     * dbPackages_query_column_by_category and getCategoryByPackagename use it on the packages
     * table, and the record queries filter on it too.
     */
    public final static String KEY_THEME_CATEGORY = "theme_category";

    // theme_config database key
    public final static String KEY_CONFIG_NAME = "themecenter_configs";
    /**
     * config_category is the lookup column of theme_config. Every dbConfig_ read or update selects
     * rows with config_category=?, and the read helpers take only the first matching row.
     */
    public final static String KEY_CONFIG_CATEGORY = "config_category";
    public final static String KEY_CONFIG_PACKAGE = "config_packagename";
    public final static String KEY_CONFIG_CURRENT_PACKAGE = "config_current_package_name";
    public final static String KEY_CONFIG_CATEGORY_ENABLE = "config_enable";
    public final static String KEY_CONFIG_CATEGORY_ONLINE_ENABLE = "config_online_enable";

    public final static String KEY_CONFIG_BOOT_ANIMATION = "config_boot_animation";
    public final static String KEY_CONFIG_SHUT_ANIMATION = "config_shut_animation";
    public final static String KEY_CONFIG_BOOT_MP3 = "config_boot_mp3";
    public final static String KEY_CONFIG_SHUT_MP3 = "config_shut_mp3";
    public final static String KEY_CONFIG_BOOT_MP4 = "config_boot_mp4";
    public final static String KEY_CONFIG_SHUT_MP4 = "config_shut_mp4";

    public final static String KEY_CONFIG_FONT_RCN = "config_font_zh_rcn";
    public final static String KEY_CONFIG_FONT_RTW = "config_font_zh_rtw";
    public final static String KEY_CONFIG_FONT_ENG = "config_font_eng";

    // all theme_config database keys
    public final static ArrayList<String> ALL_DB_KEYS = new ArrayList<String>() {
        // ALL_DB_KEYS is an anonymous ArrayList subclass filled by an instance initializer with
        // the 15 theme_config keys listed below. The serialVersionUID is declared because
        // ArrayList is Serializable. The final modifier fixes the reference, not the contents.
        private static final long serialVersionUID = 1L;

        {
            add(KEY_CONFIG_NAME);
            add(KEY_CONFIG_CATEGORY);
            add(KEY_CONFIG_PACKAGE);
            add(KEY_CONFIG_CURRENT_PACKAGE);
            add(KEY_CONFIG_CATEGORY_ENABLE);
            add(KEY_CONFIG_CATEGORY_ONLINE_ENABLE);
            add(KEY_CONFIG_BOOT_ANIMATION);
            add(KEY_CONFIG_SHUT_ANIMATION);
            add(KEY_CONFIG_BOOT_MP3);
            add(KEY_CONFIG_SHUT_MP3);
            add(KEY_CONFIG_BOOT_MP4);
            add(KEY_CONFIG_SHUT_MP4);
            add(KEY_CONFIG_FONT_RCN);
            add(KEY_CONFIG_FONT_RTW);
            add(KEY_CONFIG_FONT_ENG);
        }
    };

    // theme_packages database key
    public final static String KEY_THEME_PACKAGENAME = "theme_packagename";
    /**
     * Rows of theme_packages are selected by theme_packagename. saveCurrectThemePackageUsingTime
     * writes the last-used time as a millisecond string, while the download and remove times
     * arrive as caller-supplied strings.
     */
    public final static String KEY_THEME_DOWNLOAD_PATH = "theme_path";
    public final static String KEY_THEME_LAST_USED_TIME = "theme_last_used_time";
    public final static String KEY_THEME_LAST_REMOVE_TIME = "theme_last_remove_time";
    public final static String KEY_THEME_LAST_DOWNLOAD_TIME = "theme_last_download_time";

    // theme_custom database key
    public final static String KEY_THEME_CUSTOM_ID = "theme_custom_id";
    public final static String KEY_THEME_CUSTOMNAME = "theme_customname";
    /**
     * This has the same column name as KEY_THEME_LAST_USED_TIME ("theme_last_used_time"), so
     * theme_custom, theme_packages and theme_record all spell their last-used column the same way.
     */
    public final static String KEY_THEME_CUSTOM_LAST_USED_TIME = "theme_last_used_time";
    public final static String KEY_THEME_CUSTOM_LAST_SAVE_TIME = "theme_last_save_time";
    public final static String KEY_THEME_LAUNCHER = "theme_launcher";
    public final static String KEY_THEME_SYSTEMWIDGET = "theme_systemwidget";
    public final static String KEY_THEME_IDEAFRIEND = "theme_ideafriend";
    public final static String KEY_THEME_ICONS = "theme_icons";
    public final static String KEY_THEME_SYSTEMUI = "theme_systemui";
    public final static String KEY_THEME_CALLSCREEN = "theme_callscreen";
    public final static String KEY_THEME_LOCKSCREEN = "theme_lockscreen";
    public final static String KEY_THEME_SYSTEMANIM = "theme_systemanim";
    public final static String KEY_THEME_FONT = "theme_font";
    public final static String KEY_THEME_BOOTSHUT = "theme_bootshut";
    public final static String KEY_THEME_WALLPAPER = "theme_wallpaper";

	//	theme_record database key
	public final static String KEY_RECORD_TYPE = "record_type";
	/**
	 * An "apply" row in theme_record carries theme_last_used_time as its start, then
	 * theme_last_replace_time and theme_used_time_duration once replaced. A "sum" row carries
	 * theme_used_times and theme_used_time_sum for its package.
	 */
	public final static String KEY_THEME_LAST_REPLACE_TIME = "theme_last_replace_time";
	public final static String KEY_THEME_USED_TIMES = "theme_used_times";
	public final static String KEY_THEME_USED_TIME_SUM = "theme_used_time_sum";
	public final static String KEY_USED_TIME_DURATION = "theme_used_time_duration";

    /**
     * These are the values of record_type. insertPackageUsedSumRecord writes TYPE_SUM,
     * insertNewReplaceRecord writes TYPE_APPLY and insertDownloadRecord writes TYPE_DOWNLOAD, and
     * the record queries filter on them.
     */
    public final static String TYPE_SUM = "sum";
    public final static String TYPE_APPLY = "apply";
    public final static String TYPE_DELETE = "delete";
    public final static String TYPE_DOWNLOAD = "download";
	


    // ----------------------Database URL----------------------
    public final static String URI_CONFIG_PATH = TABLE_NAME_CONFIG + "/*";
    public final static String URI_PACKAGES_PATH = TABLE_NAME_PACKAGES
            + "/*";
    public final static String URI_CUSTOM_PATH = TABLE_NAME_CUSTOM + "/*";
    public final static String URI_RECORD_PATH = TABLE_NAME_RECORD + "/*";

    public final static String URI_CONFIG_PATH_CATEGORY = TABLE_NAME_CONFIG
            + "/" + KEY_CONFIG_CATEGORY;
    public final static String URI_PACKAGES_PATH_PACKAGE = TABLE_NAME_PACKAGES
            + "/" + KEY_THEME_PACKAGENAME;
    public final static String URI_CUSTOM_PATH_CUSTOM = TABLE_NAME_CUSTOM + "/"
            + KEY_THEME_CUSTOM_ID;
    /**
     * Despite its name, URI_RECORD_PATH_CUSTOM ends in theme_packagename, giving
     * theme_record/theme_packagename. Every record helper goes through the URI string built from
     * it.
     */
    public final static String URI_RECORD_PATH_CUSTOM = TABLE_NAME_RECORD + "/"
            + KEY_THEME_PACKAGENAME;

    public final static String CONTENT_URI_STRING_CONFIG = "content://"
            + AUTHORITY + "/" + TABLE_NAME_CONFIG;
    public final static String CONTENT_URI_STRING_CONFIG_CATEGORY = "content://"
            + AUTHORITY + "/" + URI_CONFIG_PATH_CATEGORY;
    public final static String CONTENT_URI_STRING_PACKAGES = "content://"
            + AUTHORITY + "/" + TABLE_NAME_PACKAGES;
    public final static String CONTENT_URI_STRING_PACKAGES_PACKAGE = "content://"
            + AUTHORITY + "/" + URI_PACKAGES_PATH_PACKAGE;
    public final static String CONTENT_URI_STRING_CUSTOM = "content://"
            + AUTHORITY + "/" + TABLE_NAME_CUSTOM;
    public final static String CONTENT_URI_STRING_CUSTOM_CUSTOMID = "content://"
            + AUTHORITY + "/" + URI_CUSTOM_PATH_CUSTOM;
    public final static String CONTENT_URI_STRING_RECORD = "content://"
            + AUTHORITY + "/" + TABLE_NAME_RECORD;
    public final static String CONTENT_URI_STRING_RECORD_PACKAGENAME = "content://"
            + AUTHORITY + "/" + URI_RECORD_PATH_CUSTOM;

    /**
     * Pre-parsed Uri objects for the four bare table paths, built once when the class is loaded.
     */
    public final static Uri CONTENT_URI_CONFIG = Uri
            .parse(CONTENT_URI_STRING_CONFIG);
    public final static Uri CONTENT_URI_PACKAGES = Uri
            .parse(CONTENT_URI_STRING_PACKAGES);
    public final static Uri CONTENT_URI_CUSTOM = Uri
            .parse(CONTENT_URI_STRING_CUSTOM);
    public final static Uri CONTENT_URI_RECORD = Uri
            .parse(CONTENT_URI_STRING_RECORD);


    /**
     * Update the package currently used for the category in theme_config,
     * inserting a new category record if none was updated.
     */
	public static void dbConfig_update_category_using_package(Context context,
															  String category, String packageName) {

        if (DBG) {
            Log.d(TAG, "dbConfig_update_category_using_package,category = : "
                    + category + ", packageName = :" + packageName);
        }

		// Only the current-package column is set. Other columns of an existing config row keep
		// their values.
		ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_CONFIG_CATEGORY);
        ContentValues values = new ContentValues();
        values.put(KEY_CONFIG_CURRENT_PACKAGE, packageName);

        String whereClause = KEY_CONFIG_CATEGORY + "=?";

        int returnValue = cr.update(uri, values, whereClause,
                new String[] { category });
        // This works as an upsert. When the resolver reports that no row changed, the same values
        // plus the category are inserted as a new row. For example, category "font" with no config
        // row gets one insert of config_current_package_name=packageName and
        // config_category="font".
        if (returnValue < 1) {
            if (DBG) {
                Log.d(TAG, "update current using package fail!!");
            }

            // The category has to be added before inserting, because the values built for the
            // update held only the package column. A row without config_category would never match
            // the category where clause used by every later read.
            values.put(KEY_CONFIG_CATEGORY, category);
            cr.insert(uri, values);
        }
    }
    
	/**
	 * Update the given keys of theme_config's category record.
	 */
	public static void dbConfig_update_category(Context context, String category, String[] keys, String[] vaues) {

        // Returns without touching the database if either array is null or their lengths differ,
        // so keys[i] always pairs with vaues[i]. Unlike dbConfig_update_category_using_package it
        // never inserts, so an unknown category changes nothing. Every value is stored as a
        // string.
        if (keys == null || vaues== null || keys.length != vaues.length) {
            return;
        }
        
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_CONFIG_CATEGORY);
        
        ContentValues values = new ContentValues();
        for(int i = 0; i < keys.length; i++) {

            values.put(keys[i], vaues[i]);
        }

        String whereClause = KEY_CONFIG_CATEGORY + "=?";

        cr.update(uri, values, whereClause, new String[] { category });
    }
	
	/**
	 * Deletes every theme_config row whose config_category equals category. The delete count is
	 * discarded, so the caller cannot tell whether any row existed.
	 */
	public static void dbConfig_delete_category(Context context, String category) {

		ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_CONFIG_CATEGORY);

        String whereClause = KEY_CONFIG_CATEGORY + "=?";

		cr.delete(uri, whereClause, new String[] { category });
	}
	
	/**
	 * Inserts the caller's ContentValues as they are. They must include config_category for the
	 * category queries to find the row later.
	 */
	public static void dbConfig_insert_category(Context context, ContentValues values) {

		ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_CONFIG_CATEGORY);

        cr.insert(uri, values);
    }

	/**
	 * Reads one column of the category's config row: the projection is "_id" plus command, and
	 * only the first matching row is used. defaultValue comes back when there is no row, when the
	 * value is SQL NULL, or when the query or getString throws, since the exception is printed and
	 * swallowed. For example, "font" with config_font_eng and no row returns defaultValue.
	 */
	public static String dbConfig_query_category(Context context, String category,
																		 String command, String defaultValue) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		String ret = defaultValue;

		try {

			Uri uri = Uri.parse(CONTENT_URI_STRING_CONFIG_CATEGORY);
			cursor = cr.query(uri, new String[] { "_id", command }, KEY_CONFIG_CATEGORY + "=?",
							  new String[] { category }, null);

			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndex(command);
				ret = cursor.getString(column);

				if (DBG) {
					Log.d(TAG, "dbConfig_query_category, ret = :" + ret);
				}

				if (ret == null) {
					ret = defaultValue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on every path, including after a caught
			// exception.
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}
	
	/**
	 * Collects command from every theme_config row, unfiltered, in the order the provider returns
	 * them. The list can hold nulls for NULL columns. It is empty, never null, when there are no
	 * rows or the query fails.
	 */
	public static ArrayList<String> dbConfig_query_column(Context context, String command) {
		ArrayList<String> values = new ArrayList<String> ();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;

		try {

		    Uri uri = Uri.parse(CONTENT_URI_STRING_CONFIG_CATEGORY);
			cursor = cr.query(uri, new String[] { "_id", command }, null, null, null);

			// getCount() is checked first, so an empty result only logs. The do-while reads the
			// current row before advancing, so the first row is not skipped.
			if (cursor != null && cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						int column = cursor.getColumnIndex(command);
						String value = cursor.getString(column);
						if (DBG) {
							Log.d(TAG, "dbConfig_query_column, value = :" + value);
						}
						values.add(value);
					} while (cursor.moveToNext());
				}
			} else {
				if (DBG) {
					Log.d(TAG, "dbConfig_query_column, cursor is null or size is 0!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return values;
	}

    /**
     * Update theme_packages's last using time of the package.
     */
	public static void dbPackages_update_last_using_time(Context context, String packageName, String lastUseTime) {

        if (DBG) {
            Log.d(TAG, "dbPackages_update_last_using_time, packageName = : "
                    + packageName + ", time = :" + lastUseTime);
        }

		// Updates theme_last_used_time on every theme_packages row with this package name. A
		// package without a row gets nothing inserted, and the update count is not returned.
		ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_PACKAGES_PACKAGE);
        ContentValues values = new ContentValues();
        values.put(KEY_THEME_LAST_USED_TIME, lastUseTime);

        String whereClause = KEY_THEME_PACKAGENAME + "=?";

        cr.update(uri, values, whereClause,
                new String[] { packageName });
    }
    
	/**
	 * Follows the same pattern as dbPackages_update_last_using_time, but writes
	 * theme_last_download_time.
	 */
	public static void dbPackages_update_last_download_time(Context context, String packageName, String lastDownloadTime) {

        if (DBG) {
            Log.d(TAG, "dbPackages_update_last_download_time, packageName = : "
                    + packageName + ", time = :" + lastDownloadTime);
        }

		ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_PACKAGES_PACKAGE);
        ContentValues values = new ContentValues();
        values.put(KEY_THEME_LAST_DOWNLOAD_TIME, lastDownloadTime);

        String whereClause = KEY_THEME_PACKAGENAME + "=?";

        cr.update(uri, values, whereClause,
                new String[] { packageName });
    }
    
	/**
	 * Follows the same pattern for theme_last_remove_time. The package row stays in place and only
	 * its remove time changes.
	 */
	public static void dbPackages_update_last_remove_time(Context context, String packageName, String lastRemoveTime) {

        if (DBG) {
            Log.d(TAG, "dbPackages_update_last_remove_time, packageName = : "
                    + packageName + ", time = :" + lastRemoveTime);
        }

		ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_PACKAGES_PACKAGE);
        ContentValues values = new ContentValues();
        values.put(KEY_THEME_LAST_REMOVE_TIME, lastRemoveTime);

        String whereClause = KEY_THEME_PACKAGENAME + "=?";

        cr.update(uri, values, whereClause,
                new String[] { packageName });
    }
    
	/**
	 * Stores the package's theme_path column. getDownloadPathValue reads it back with a null
	 * default.
	 */
	public static void dbPackages_update_download_path(Context context, String packageName, String downloadPath) {

        if (DBG) {
            Log.d(TAG, "dbPackages_update_download_path, packageName = : "
                    + packageName + ", path = :" + downloadPath);
        }

		ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_PACKAGES_PACKAGE);
        ContentValues values = new ContentValues();
        values.put(KEY_THEME_DOWNLOAD_PATH, downloadPath);

        String whereClause = KEY_THEME_PACKAGENAME + "=?";

        cr.update(uri, values, whereClause,
                new String[] { packageName });
    }
    
	public static void dbPackages_update_package(Context context, String packageName, String[] keys, String[] vaues) {

        // A multi-column update of one package row. It does nothing on null arrays or unequal
        // lengths, and like the other update helpers it never inserts a missing row. A key
        // repeated in keys keeps its later value, because ContentValues.put replaces the earlier
        // entry.
        if (keys == null || vaues== null || keys.length != vaues.length) {
            return;
        }
        
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_PACKAGES_PACKAGE);
        
        ContentValues values = new ContentValues();
        for(int i = 0; i < keys.length; i++) {

            values.put(keys[i], vaues[i]);
        }

        String whereClause = KEY_THEME_PACKAGENAME + "=?";

        cr.update(uri, values, whereClause, new String[] { packageName });
    }
	
	/**
	 * Removes the theme_packages rows for the package. deleteThemePackage is the public wrapper.
	 */
	public static void dbPackages_delete_package(Context context, String packageName) {

		ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_PACKAGES_PACKAGE);

        String whereClause = KEY_THEME_PACKAGENAME + "=?";

		cr.delete(uri, whereClause, new String[] { packageName });
	}
	
	/**
	 * Inserts the values as given. They need theme_packagename, and theme_category for the
	 * category queries, for the other helpers to find the row.
	 */
	public static void dbPackages_insert_package(Context context, ContentValues values) {

		ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_PACKAGES_PACKAGE);

        cr.insert(uri, values);
    }

	/**
	 * A single-value read of a package row, with the same fallbacks as dbConfig_query_category:
	 * defaultValue on no row, on SQL NULL or on any caught exception. getDownloadPathValue and
	 * getCategoryByPackagename pass null as the default, so they return null in each of those
	 * cases.
	 */
	public static String dbPackages_query_package(Context context, String packageName,
																		 String command, String defaultValue) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;

		String ret = defaultValue;
		try {

			Uri uri = Uri.parse(CONTENT_URI_STRING_PACKAGES_PACKAGE);
			cursor = cr.query(uri, new String[] { "_id", command }, KEY_THEME_PACKAGENAME + "=?",
							  new String[] { packageName }, null);

			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndex(command);
				ret = cursor.getString(column);

				if (DBG) {
					Log.d(TAG, "dbPackages_query_package, ret = :" + ret);
				}

				if (ret == null) {
					ret = defaultValue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}
	
	/**
	 * Lists command for every theme_packages row whose theme_category equals category, in provider
	 * order. For example, command theme_packagename with category "font" lists that category's
	 * package names, which is what getPackagenameByCategory does. The list is empty, not null,
	 * when nothing matches or an error is caught.
	 */
	public static ArrayList<String> dbPackages_query_column_by_category(Context context, String command, String category) {

		ArrayList<String> values = new ArrayList<String> ();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;

		try {

		    Uri uri = Uri.parse(CONTENT_URI_STRING_PACKAGES_PACKAGE);
			cursor = cr.query(uri, new String[] { "_id", command }, KEY_THEME_CATEGORY + "=?", new String[] { category }, null);

			if (cursor != null && cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						int column = cursor.getColumnIndex(command);
						String value = cursor.getString(column);
						if (DBG) {
							Log.d(TAG, "dbPackages_query_column_by_category, value = :" + value);
						}
						values.add(value);
					} while (cursor.moveToNext());
				}
			} else {
				if (DBG) {
					Log.d(TAG, "dbPackages_query_column_by_category, cursor is null or size is 0!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return values;
	}
	
	/**
	 * The same as the by-category variant but with no where clause, so it returns the column for
	 * every package row. getLastUsedTimeValues and the other unfiltered time lists read through
	 * it.
	 */
	public static ArrayList<String> dbPackages_query_column(Context context, String command) {

		ArrayList<String> values = new ArrayList<String> ();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;

		try {

		    Uri uri = Uri.parse(CONTENT_URI_STRING_PACKAGES_PACKAGE);
			cursor = cr.query(uri, new String[] { "_id", command }, null, null, null);

			if (cursor != null && cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						int column = cursor.getColumnIndex(command);
						String value = cursor.getString(column);
						if (DBG) {
							Log.d(TAG, "dbPackages_query_column, value = :" + value);
						}
						values.add(value);
					} while (cursor.moveToNext());
				}
			} else {
				if (DBG) {
					Log.d(TAG, "dbPackages_query_column, cursor is null or size is 0!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return values;
	}

    /**
     * Update theme_custom's last using time of the custom theme.
     */
	public static void dbCustom_update_last_using_time(Context context, String customThemeId, String lastUseTime) {

        // Updates theme_last_used_time of the theme_custom row whose theme_custom_id equals the
        // given id. The id is matched exactly, so an id that no custom row has changes nothing.
        if (DBG) {
            Log.d(TAG, "dbCustom_update_last_using_time, customThemeId = : "
                    + customThemeId + ", time = :" + lastUseTime);
        }

		ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_CUSTOM_CUSTOMID);
        ContentValues values = new ContentValues();
        values.put(KEY_THEME_CUSTOM_LAST_USED_TIME, lastUseTime);

        String whereClause = KEY_THEME_CUSTOM_ID + "=?";

        cr.update(uri, values, whereClause,
                new String[] { customThemeId });
    }
    
	/**
	 * Deletes the custom theme rows with this id. deleteCustomThemeInfo is the public wrapper.
	 */
	public static void dbCustom_delete_custom(Context context, String customThemeId) {

		ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_CUSTOM_CUSTOMID);

        String whereClause = KEY_THEME_CUSTOM_ID + "=?";

		cr.delete(uri, whereClause, new String[] { customThemeId });
	}
	
	/**
	 * Inserts through the custom-id URI. insertCustomThemeInfo builds these values, including the
	 * generated id.
	 */
	public static void dbCustom_insert_custom(Context context, ContentValues values) {

		ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_CUSTOM_CUSTOMID);

        cr.insert(uri, values);
    }
    
	/**
	 * Returns command from every theme_custom row in provider order, or an empty list.
	 * getCustomThemeIds, getCustomThemeNames, getCustomThemeSaveTimes and isCustomThemeEnable all
	 * read through it, and each call runs its own query.
	 */
	public static ArrayList<String> dbCustom_query_column(Context context, String command) {

		ArrayList<String> values = new ArrayList<String> ();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;

		try {

		    Uri uri = Uri.parse(CONTENT_URI_STRING_CUSTOM_CUSTOMID);
			cursor = cr.query(uri, new String[] { "_id", command }, null, null, null);

			if (cursor != null && cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						int column = cursor.getColumnIndex(command);
						String value = cursor.getString(column);
						if (DBG) {
							Log.d(TAG, "dbCustom_query_column, value = :" + value);
						}
						values.add(value);
					} while (cursor.moveToNext());
				}
			} else {
				if (DBG) {
					Log.d(TAG, "dbCustom_query_column, cursor is null or size is 0!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return values;
	}

	/**
	 * Reads one column of one custom theme row. It returns defaultValue when the id has no row,
	 * when the column is NULL or when an error is caught. getCustomThemeName and every
	 * getCustom*Package getter go through it.
	 */
	public static String dbCustom_query_custom(Context context, String customThemeId,
																		 String command, String defaultValue) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		String ret = defaultValue;

		try {

			Uri uri = Uri.parse(CONTENT_URI_STRING_CUSTOM_CUSTOMID);
			cursor = cr.query(uri, new String[] { "_id", command }, KEY_THEME_CUSTOM_ID + "=?",
							  new String[] { customThemeId }, null);

			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndex(command);
				ret = cursor.getString(column);

				if (DBG) {
					Log.d(TAG, "dbCustom_query_custom, ret = :" + ret);
				}

				if (ret == null) {
					ret = defaultValue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}
    
    /**
     * The private insert into theme_record through the record URI. The public insert helpers build
     * the values and call it.
     */
    private static void dbRecord_insert_record(Context context, ContentValues values) {

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_RECORD_PACKAGENAME);

        cr.insert(uri, values);
    }
    
    /**
     * Returns command from every record row matching both the package name and record_type.
     * getRecordUsedTimes and getRecordUsedTimeSum call it with TYPE_SUM and take element 0.
     */
    private static ArrayList<String> dbRecord_query_column_key_by_packagename_type(Context context, String command, String packagename, String record_type) {

        ArrayList<String> values = new ArrayList<String> ();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;

        try {

            Uri uri = Uri.parse(CONTENT_URI_STRING_RECORD_PACKAGENAME);
            String where = KEY_THEME_PACKAGENAME + "=? and " + KEY_RECORD_TYPE + "=?";
            cursor = cr.query(uri, new String[] { "_id", command }, where, new String[] { packagename, record_type }, null);

            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int column = cursor.getColumnIndex(command);
                        String value = cursor.getString(column);
                        if (DBG) {
                            logD("dbRecord_query_column_key_by_packagename_type, value = :" + value);
                        }
                        values.add(value);
                    } while (cursor.moveToNext());
                }
            } else {
                if (DBG) {
                    logD("dbRecord_query_column_key_by_packagename_type, cursor is null or size is 0!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return values;
    }
    
	/**
	 * Lists command from every record row of one record_type, across all packages and categories,
	 * in provider order. The list is empty on no match or on error.
	 */
	public static ArrayList<String> dbRecord_query_column_by_type(Context context, String command, String record_type) {

        ArrayList<String> values = new ArrayList<String> ();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;

        try {

            Uri uri = Uri.parse(CONTENT_URI_STRING_RECORD_PACKAGENAME);
            cursor = cr.query(uri, new String[] { "_id", command }, KEY_RECORD_TYPE + "=?", new String[] { record_type }, null);

            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int column = cursor.getColumnIndex(command);
                        String value = cursor.getString(column);
                        if (DBG) {
                            logD("dbRecord_query_column_by_type, value = :" + value);
                        }
                        values.add(value);
                    } while (cursor.moveToNext());
                }
            } else {
                if (DBG) {
                    logD("dbRecord_query_column_by_type, cursor is null or size is 0!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return values;
    }
    
	public static ArrayList<String> dbRecord_query_column_by_recordtype_and_category(Context context, String command, String record_type, String category, boolean isDesc) {

        ArrayList<String> values = new ArrayList<String> ();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
		// Sorts by theme_last_used_time, newest first when isDesc is true. The values are
		// millisecond strings, and strings of equal digit count order the same as numbers whether
		// they are compared as text or numerically. For example, "1000" comes before "2000" when
		// ascending.
		String order = null;
		if (isDesc) {
			order = KEY_THEME_LAST_USED_TIME + " DESC";
		} else {
			order = KEY_THEME_LAST_USED_TIME + " ASC";
		}
		
        try {

            Uri uri = Uri.parse(CONTENT_URI_STRING_RECORD_PACKAGENAME);
            String where = KEY_RECORD_TYPE + "=? and " + KEY_THEME_CATEGORY + "=?";
            // Both the record type and the category must match. The result is one value of command
            // per row in the chosen order, or an empty list.
            cursor = cr.query(uri, new String[] { "_id", command }, where, new String[] { record_type, category }, order);

            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int column = cursor.getColumnIndex(command);
                        String value = cursor.getString(column);
                        if (DBG) {
                            logD("dbRecord_query_column_by_type, value = :" + value);
                        }
                        values.add(value);
                    } while (cursor.moveToNext());
                }
            } else {
                if (DBG) {
                    logD("dbRecord_query_column_by_type, cursor is null or size is 0!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return values;
    }
    
    /**
     * Finds the _id of the last theme_record row matching the category and record_type. The query
     * has no sort order, so "last" means the last row in the order the provider returns them. The
     * _id is read as a string, and null comes back when nothing matches or an error is caught.
     */
    private static String dbRecord_query_last_column_id_by_type(Context context, String category, String record_type) {

        String value = null;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;

        try {

            Uri uri = Uri.parse(CONTENT_URI_STRING_RECORD_PACKAGENAME);
            String where = KEY_THEME_CATEGORY + "=? and " + KEY_RECORD_TYPE + "=?";
            cursor = cr.query(uri, new String[] { "_id" }, where, new String[] { category, record_type }, null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToLast();
                int column = cursor.getColumnIndex("_id");
                value = cursor.getString(column);
                if (DBG) {
                    logD("dbRecord_query_last_column_id_by_type, value = :" + value);
                }
            } else {
                if (DBG) {
                    logD("dbRecord_query_last_column_id_by_type, cursor is null or size is 0!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }
    
    /**
     * Sets theme_last_replace_time on the record row whose _id equals id.
     */
    private static void dbRecord_update_last_replace_time(Context context, String id, String newTime) {

        if (DBG) {
            logD("dbRecord_update_last_replace_time, id = : " + id + ", time = :" + newTime);
        }

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_RECORD_PACKAGENAME);
        ContentValues values = new ContentValues();
        values.put(KEY_THEME_LAST_REPLACE_TIME, newTime);

        String whereClause = _ID + "=?";

        cr.update(uri, values, whereClause,
                new String[] { id });
    }
    
    /**
     * Stores a computed duration, in milliseconds written as a string, into
     * theme_used_time_duration of the row with this _id.
     */
    private static void dbRecord_update_used_time_duration(Context context, String id, String newTime) {

        if (DBG) {
            logD("dbRecord_update_used_time_duration, _id = : " + id + ", time = :" + newTime);
        }

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_RECORD_PACKAGENAME);
        ContentValues values = new ContentValues();
        values.put(KEY_USED_TIME_DURATION, newTime);

        String whereClause = _ID + "=?";

        cr.update(uri, values, whereClause,
                new String[] { id });
    }
    
    /**
     * Updates theme_used_times on the package's sum row only. The where clause pins record_type to
     * TYPE_SUM, so apply and download rows of the same package are left alone.
     */
    private static void dbRecord_update_used_times(Context context, String packageName, String times) {

        if (DBG) {
            logD("dbRecord_update_used_times, themePackageName = : " + packageName + ", time = :" + times);
        }

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_RECORD_PACKAGENAME);
        ContentValues values = new ContentValues();
        values.put(KEY_THEME_USED_TIMES, times);

        String whereClause = KEY_THEME_PACKAGENAME + "=? and " + KEY_RECORD_TYPE + "=?";

        cr.update(uri, values, whereClause,
                new String[] { packageName, TYPE_SUM });
    }
    
    /**
     * Targets rows the same way as dbRecord_update_used_times, but writes theme_used_time_sum.
     */
    private static void dbRecord_update_used_time_sum(Context context, String packageName, String timesSum) {

        if (DBG) {
            logD("dbRecord_update_used_time_sum, themePackageName = : " + packageName + ", time = :" + timesSum);
        }

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(CONTENT_URI_STRING_RECORD_PACKAGENAME);
        ContentValues values = new ContentValues();
        values.put(KEY_THEME_USED_TIME_SUM, timesSum);

        String whereClause = KEY_THEME_PACKAGENAME + "=? and " + KEY_RECORD_TYPE + "=?";

        cr.update(uri, values, whereClause,
                new String[] { packageName, TYPE_SUM });
    }
    
    /**
     * Reads theme_used_times from the package's sum row. With no sum row the list is empty and
     * defaultValue is returned. Otherwise the first row's value is returned, which is null if that
     * column is NULL.
     */
    public static String getRecordUsedTimes(Context context, String packagename, String defaultValue) {
        ArrayList<String> recordUsedTimesSumList = dbRecord_query_column_key_by_packagename_type(context, KEY_THEME_USED_TIMES, packagename, TYPE_SUM);
        logD("getRecordUsedTimes,recordUsedTimesSumList.size=" + recordUsedTimesSumList.size());
        if (recordUsedTimesSumList == null || recordUsedTimesSumList.size() <= 0) {
            return defaultValue;
        }
        String recordUsedTimesSum = recordUsedTimesSumList.get(0);
        return recordUsedTimesSum;
    }
    
    /**
     * Works like getRecordUsedTimes, but reads theme_used_time_sum from the first sum row of the
     * package.
     */
    public static String getRecordUsedTimeSum(Context context, String packagename, String defaultValue) {
        ArrayList<String> recordUsedTimeSumList = dbRecord_query_column_key_by_packagename_type(context, KEY_THEME_USED_TIME_SUM, packagename, TYPE_SUM);
        if (recordUsedTimeSumList == null || recordUsedTimeSumList.size() <= 0) {
            return defaultValue;
        }
        String recordUsedTimeSum = recordUsedTimeSumList.get(0);
        return recordUsedTimeSum;
    }
    
    /**
     * Reads key from the row whose _id equals id and returns it from inside the try, while finally
     * still closes the cursor. null comes back when id matches nothing or the query throws.
     */
    private static String dbRecord_query_last_column_key_by_id(Context context, String id, String key) {

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;

        try {

            Uri uri = Uri.parse(CONTENT_URI_STRING_RECORD_PACKAGENAME);
            cursor = cr.query(uri, new String[] { "_id", key }, _ID + "=?", new String[] { id }, null);

            if (cursor != null && cursor.getCount() != 0) {
                if (DBG) {
                    logD("dbRecord_query_column_key_by_id,cursor.getCount()=" + cursor.getCount());
                }
                if (cursor.moveToLast()) {
                    int column = cursor.getColumnIndex(key);
                    String value = cursor.getString(column);
                    return value;
                }
            } else {
                if (DBG) {
                    logD("dbRecord_query_column_key_by_id, cursor is null or size is 0!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }
    
    /**
     * Returns theme_last_used_time of the record row with this _id, or null when there is none.
     * updateLastReplaceRecord uses it as the start time of an apply period.
     */
    public static String getLastUsedTime(Context context, String id, String defaultValue) {
        String lastUsedTime = dbRecord_query_last_column_key_by_id(context, id, KEY_THEME_LAST_USED_TIME);
        return lastUsedTime;
    }
    
    /**
     * Works in two steps: find the last apply row of the category, then read its duration column.
     * The result is null when either step finds nothing.
     */
    public static String getLastUsedTimeDuration(Context context, String category, String defaultValue) {
        String id = dbRecord_query_last_column_id_by_type(context, category, TYPE_APPLY);
        String lastUsedTimeDuration = dbRecord_query_last_column_key_by_id(context, id, KEY_USED_TIME_DURATION);
        return lastUsedTimeDuration;
    }
    
    /**
     * Reads theme_last_replace_time from the package's first apply row, first in provider order.
     * defaultValue is returned when there is no apply row or the query throws. A NULL column, as
     * on an apply row never replaced, comes back as null rather than defaultValue, because no null
     * check follows the read.
     */
    public static String getLastReplacedTime(Context context, String packagename, String defaultValue) {

        String ret = defaultValue;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;

        try {

            Uri uri = Uri.parse(CONTENT_URI_STRING_RECORD_PACKAGENAME);
            String where = KEY_THEME_PACKAGENAME + "=? and " + KEY_RECORD_TYPE + "=?";
            cursor = cr.query(uri, new String[] { "_id", KEY_THEME_LAST_REPLACE_TIME }, where, new String[] { packagename, TYPE_APPLY }, null);

            if (cursor != null && cursor.getCount() != 0) {
                if (DBG) {
                    logD("getLastReplacedTime,cursor.getCount()=" + cursor.getCount());
                }
                if (cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(KEY_THEME_LAST_REPLACE_TIME);
                    ret = cursor.getString(column);
                }
            } else {
                if (DBG) {
                    logD("getLastReplacedTime, cursor is null or size is 0!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }
    
    /**
     * Starts a new apply period: a record row with record_type "apply", and theme_last_used_time
     * set to the current milliseconds. Package and category come from packageInfo under the
     * column-name keys theme_packagename and theme_category, and a missing map key stores NULL.
     */
    public static void insertNewReplaceRecord(Context context, HashMap<String, String> packageInfo) {

        String time = String.valueOf(System.currentTimeMillis());

        ContentValues replaceValues = new ContentValues();
        replaceValues.put(KEY_ACCOUNT_NAME, DEFAULT_ACCOUNT);
        replaceValues.put(KEY_THEME_PACKAGENAME, packageInfo.get(KEY_THEME_PACKAGENAME));
        replaceValues.put(KEY_THEME_CATEGORY, packageInfo.get(KEY_THEME_CATEGORY));
        replaceValues.put(KEY_RECORD_TYPE, TYPE_APPLY);
        replaceValues.put(KEY_THEME_LAST_USED_TIME, time);

        dbRecord_insert_record(context, replaceValues);
    }
    
    /**
     * Writes the same row as the Context overload, but inserts it with db.insert straight into
     * theme_record instead of going through the ContentResolver. initRecordDatabase uses this form
     * with the database it is given.
     */
    public static void insertNewReplaceRecord(HashMap<String, String> packageInfo, SQLiteDatabase db) {

        String time = String.valueOf(System.currentTimeMillis());

        ContentValues replaceValues = new ContentValues();
        replaceValues.put(KEY_ACCOUNT_NAME, DEFAULT_ACCOUNT);
        replaceValues.put(KEY_THEME_PACKAGENAME, packageInfo.get(KEY_THEME_PACKAGENAME));
        replaceValues.put(KEY_THEME_CATEGORY, packageInfo.get(KEY_THEME_CATEGORY));
        replaceValues.put(KEY_RECORD_TYPE, TYPE_APPLY);
        replaceValues.put(KEY_THEME_LAST_USED_TIME, time);

        db.insert(TABLE_NAME_RECORD, null, replaceValues);
    }
    
    /**
     * Creates a package's sum row with both counters at "0", so updatePackageUsedSumRecord can
     * parse them and add to them. It does not look for an existing sum row first;
     * hasPackageUsedSumRecord answers that question.
     */
    public static void insertPackageUsedSumRecord(Context context, HashMap<String, String> packageInfo) {

        ContentValues replaceValues = new ContentValues();
        replaceValues.put(KEY_ACCOUNT_NAME, DEFAULT_ACCOUNT);
        replaceValues.put(KEY_THEME_PACKAGENAME, packageInfo.get(KEY_THEME_PACKAGENAME));
        replaceValues.put(KEY_THEME_CATEGORY, packageInfo.get(KEY_THEME_CATEGORY));
        replaceValues.put(KEY_RECORD_TYPE, TYPE_SUM);
        replaceValues.put(KEY_THEME_USED_TIMES, "0");
        replaceValues.put(KEY_THEME_USED_TIME_SUM, "0");

        dbRecord_insert_record(context, replaceValues);
    }
    
    /**
     * The direct-database form of insertPackageUsedSumRecord, starting both counters at "0" in the
     * same way.
     */
    public static void insertPackageUsedSumRecord(HashMap<String, String> packageInfo, SQLiteDatabase db) {

        ContentValues replaceValues = new ContentValues();
        replaceValues.put(KEY_ACCOUNT_NAME, DEFAULT_ACCOUNT);
        replaceValues.put(KEY_THEME_PACKAGENAME, packageInfo.get(KEY_THEME_PACKAGENAME));
        replaceValues.put(KEY_THEME_CATEGORY, packageInfo.get(KEY_THEME_CATEGORY));
        replaceValues.put(KEY_RECORD_TYPE, TYPE_SUM);
        replaceValues.put(KEY_THEME_USED_TIMES, "0");
        replaceValues.put(KEY_THEME_USED_TIME_SUM, "0");

        db.insert(TABLE_NAME_RECORD, null, replaceValues);
    }
    
    /**
     * Adds one use and a duration to the package's sum row. For example, stored times "3" and sum
     * "60000" with timeDuration "30000" become "4" and "90000". When the count cannot be read it
     * is left alone, and when the sum cannot be read timeDuration is written as the sum.
     * Non-numeric text makes parseInt or parseLong throw NumberFormatException, which is not
     * caught here.
     */
    public static void updatePackageUsedSumRecord(Context context, String packagename, String timeDuration) {
        String lastUsedTime = getRecordUsedTimes(context, packagename, null);
        if (lastUsedTime != null) {
            int times = Integer.parseInt(lastUsedTime);
            times = times + 1;
            dbRecord_update_used_times(context, packagename, String.valueOf(times));
        }
        
        String usedTimeSum = getRecordUsedTimeSum(context, packagename, null);
        if (usedTimeSum != null) {
            long timeSum = Long.parseLong(usedTimeSum);
            long duration = Long.parseLong(timeDuration);
            timeSum = timeSum + duration;
            dbRecord_update_used_time_sum(context, packagename, String.valueOf(timeSum));
        } else {
            dbRecord_update_used_time_sum(context, packagename, timeDuration);
        }
    }
    
    /**
     * Returns true when at least one sum row exists for the package, and false on no rows or a
     * caught error. Returning from inside the try still runs the finally close.
     */
    public static boolean hasPackageUsedSumRecord(Context context, String packagename) {

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;

        try {

            Uri uri = Uri.parse(CONTENT_URI_STRING_RECORD_PACKAGENAME);
            String where = KEY_THEME_PACKAGENAME + "=? and " + KEY_RECORD_TYPE + "=?";
            cursor = cr.query(uri, new String[] { "_id" }, where, new String[] { packagename, TYPE_SUM }, null);

            if (cursor != null && cursor.getCount() != 0) {
                if (DBG) {
                    logD("hasPackageUsedSumRecord,cursor.getCount()=" + cursor.getCount());
                }
                return true;
            } else {
                if (DBG) {
                    logD("hasPackageUsedSumRecord, cursor is null or size is 0!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }
    
    /**
     * Reads config_current_package_name straight from theme_config, without the fallbacks that
     * getCurrentThemeConfigValue applies.
     */
    public static String getCurrentUsePackageByCategory(Context context, String category, String defaultValue) {
        String packageName = dbConfig_query_category(context, category, KEY_CONFIG_CURRENT_PACKAGE, defaultValue);
        return packageName;
    }
    
    /**
     * Seeds theme_record from theme_config using the given database. For each config category it
     * reads the current package, then writes one apply row and one sum row. Categories
     * "lockscreen", "wallpaper" and "lockscreen_wallpaper" are skipped and get no record rows. A
     * category without a current package gets rows whose theme_packagename is NULL.
     */
    public static void initRecordDatabase(Context context, SQLiteDatabase db) {
        ArrayList<String> defaultCategoryList = dbConfig_query_column(context, KEY_CONFIG_CATEGORY, db);
        if (defaultCategoryList == null || defaultCategoryList.size() <= 0) {
            return;
        }
        
        for (int i = 0; i < defaultCategoryList.size(); i++) {
            String mCategory = defaultCategoryList.get(i);
			if ("lockscreen".equals(mCategory) ||
                "wallpaper".equals(mCategory) ||
                "lockscreen_wallpaper".equals(mCategory)) {
                continue;
            }
            String currentUsePackageName = dbConfig_query_category(mCategory, KEY_CONFIG_CURRENT_PACKAGE, null, db);
            
            HashMap<String, String> themePackageRecord = new HashMap<String, String>();
            themePackageRecord.put(KEY_THEME_PACKAGENAME, currentUsePackageName);
            themePackageRecord.put(KEY_THEME_CATEGORY, mCategory);
            
            insertNewReplaceRecord(themePackageRecord, db);
            insertPackageUsedSumRecord(themePackageRecord, db);
            logD("initRecordDatabase,currentUsePackageName=" + currentUsePackageName + ",mCategory=" + mCategory);
        }
    }
    
    /**
     * The direct-database version of dbConfig_query_column. It runs db.query on theme_config with
     * no selection or order and returns the column for every row, or an empty list when there are
     * no rows or an error is caught.
     */
    private static ArrayList<String> dbConfig_query_column(Context context, String command, SQLiteDatabase db) {

        ArrayList<String> values = new ArrayList<String> ();
        Cursor cursor = null;

        try {

            cursor = db.query(TABLE_NAME_CONFIG, new String[] { "_id", command }, null, null, null, null, null);

            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int column = cursor.getColumnIndex(command);
                        String value = cursor.getString(column);
                        if (DBG) {
                            logD("dbConfig_query_column, value = :" + value);
                        }
                        values.add(value);
                    } while (cursor.moveToNext());
                }
            } else {
                if (DBG) {
                    logD("dbConfig_query_column, cursor is null or size is 0!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return values;
    }
    
	/**
	 * The direct-database version of dbConfig_query_category, with the same defaultValue
	 * fallbacks. Its argument order differs from the Context version: category first and db last.
	 */
	private static String dbConfig_query_category(String category, String command, String defaultValue, SQLiteDatabase db) {
		Cursor cursor = null;
		String ret = defaultValue;

		try {

			cursor = db.query(TABLE_NAME_CONFIG, new String[] { "_id", command }, KEY_CONFIG_CATEGORY + "=?",
							  new String[] { category }, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndex(command);
				ret = cursor.getString(column);

				if (DBG) {
					logD("dbConfig_query_category, ret = :" + ret);
				}

				if (ret == null) {
					ret = defaultValue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}
    
    public static void updateLastReplaceRecord(Context context, String category) {
        // One timestamp serves as both the stored replace time and the end of the duration, so the
        // two always agree.
        String time = String.valueOf(System.currentTimeMillis());
        String id = dbRecord_query_last_column_id_by_type(context, category, TYPE_APPLY);
        logD("updateLastReplaceRecord,lastId=" + id);
        dbRecord_update_last_replace_time(context, id, time);
        String lastUsedTime = getLastUsedTime(context, id, null);
        // Closes the category's latest apply period: its duration becomes now minus that row's
        // start. For example, start "1000" and now 61000 give duration "60000". With no start time
        // the duration is not written. The start must be a decimal string, because Long.parseLong
        // is not guarded.
        if (lastUsedTime != null) {
            long begin = Long.parseLong(lastUsedTime);
            long end = Long.parseLong(time);
            long duration = end - begin;
            dbRecord_update_used_time_duration(context, id, String.valueOf(duration));
            logD("updateLastReplaceRecord,lastUsedTime=" + lastUsedTime);
        }
    }
    
    /**
     * Returns the package name of the category's last apply row in theme_record, or null when the
     * category has no apply row.
     */
    public static String queryLastReplacePackageName(Context context, String category, String defaultValue) {
        String id = dbRecord_query_last_column_id_by_type(context, category, TYPE_APPLY);
        String currentUsePackageName = dbRecord_query_last_column_key_by_id(context, id, KEY_THEME_PACKAGENAME);
        return currentUsePackageName;
    }
    
    /**
     * Appends a download record whose theme_last_download_time is the current milliseconds. There
     * is no direct-database overload for this insert.
     */
    public static void insertDownloadRecord(Context context, HashMap<String, String> packageInfo) {

        String time = String.valueOf(System.currentTimeMillis());

        ContentValues replaceValues = new ContentValues();
        replaceValues.put(KEY_ACCOUNT_NAME, DEFAULT_ACCOUNT);
        replaceValues.put(KEY_THEME_PACKAGENAME, packageInfo.get(KEY_THEME_PACKAGENAME));
        replaceValues.put(KEY_THEME_CATEGORY, packageInfo.get(KEY_THEME_CATEGORY));
        replaceValues.put(KEY_RECORD_TYPE, TYPE_DOWNLOAD);
        replaceValues.put(KEY_THEME_LAST_DOWNLOAD_TIME, time);

        dbRecord_insert_record(context, replaceValues);
    }

    /**
     * Logs at debug level under TAG when DBG is true. The record helpers use it in place of Log.d.
     */
    static void logD(final String msg) {
        if (DBG) {
            Log.d(TAG, msg);
        }
    }

	/**
	 * Get the configured value from theme_config database.
	 * 
	 * @param category
	 *            the category of the theme which include wallpaper lockscreen
	 *            etc.
	 * @param command
	 *            the specific command to be set or get.
	 * @return the configured value from theme_config database
	 */
	public static String getConfigValue(Context context, String category,
			String command, String defaultValue) {
		// Reads any theme_config column for any category, with the fallbacks of
		// dbConfig_query_category.
		String value = dbConfig_query_category(context, category, command, defaultValue);
		return value;
	}

    /**
     * Get the default theme package name of the category from theme_config.
     * 
     * @param category
     *            the category of the theme which include wallpaper lockscreen
     *            etc.
     * @return the default theme package name according to the category
     */
    public static String getDefaultThemeConfigValue(Context context,
            String category, String defaultValue) {
        // Reads config_packagename, the category's configured package. This is a separate column
        // from config_current_package_name, which saveCurrectThemeConfigValue changes.
        String value = dbConfig_query_category(context, category, KEY_CONFIG_PACKAGE, defaultValue);
        return value;
    }

	/**
	 * Get something about boot or shutdown animation's info stored in theme_config.
	 */
	public static String getBootShutConfigValue(Context context, String command, String defaultValue) {
		// Fixes the category to "bootshut". command is one of the config columns, such as
		// config_boot_animation.
		String value = getConfigValue(context, "bootshut", command, defaultValue);
		return value;
	}

	/**
	 * Get something about font info stored in theme_config.
	 */
	public static String getFontConfigValue(Context context, String command, String defaultValue) {
		// Fixes the category to "font", with a command such as config_font_eng or
		// config_font_zh_rcn.
		String value = getConfigValue(context, "font", command, defaultValue);
		return value;
	}

	public static void saveCurrectThemeConfigValue(Context context, String category, String value) {
		// Applying a package writes in order: the category's current package in theme_config
		// (inserted if missing), the package's last-used time, then a custom theme last-used time
		// keyed by the same string. Each time is stamped with its own currentTimeMillis reading.
		dbConfig_update_category_using_package(context, category, value);

		saveCurrectThemePackageUsingTime(context, value);

		saveCurrectCustomThemePackageUsingTime(context, value);
		
		// For category "themesuite" a counter in shared preferences goes up by one, so stored "5"
		// becomes "6". A stored value that is not an integer throws NumberFormatException, which
		// is caught; times stays "0" and "0" is written back, restarting the count.
		if ("themesuite".equals(category)) { // count how many times the system theme was changed.
			String times = String.valueOf(0);
			try {
				String timesString = Utils.getSharedPreferencesValue(context,
						"lenovo_theme_center_conf_lowlev",
						"systemtheme_changed_times", String.valueOf(0));
				times = String.valueOf(Integer.parseInt(timesString) + 1);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			Utils.editSharedPreferences(context, "lenovo_theme_center_conf_lowlev", "systemtheme_changed_times", times);
		}
	}

    /**
     * Get the package name currently applied for the category.
     * 
     * @param category
     *            the category of the theme which include wallpaper lockscreen
     *            etc.
     * @return the current package name according to the category
     */
	public static String getCurrentThemeConfigValue(Context context, String category, String defaultValue) {
		// Resolves the current package in up to three stages, each picking its source by the
		// AdapterUtils check. First comes the Utils lookup with false. If that gives null, the
		// true variant or the theme_config current package with defaultValue follows. Finally, if
		// Utils.isZipPackageExist rejects the value, the true variant runs. The result is whatever
		// the last stage that ran produced, possibly null.
		Log.d(TAG, "getCurrentThemeConfigValue,category=" + category);
		String value = null;
		if (AdapterUtils.isLenovoAppIconIntegrationSupport(context)) {
			value = Utils.getCurrentCategoryThemeFromSetting(category,false);
		Log.d(TAG, "getCurrentThemeConfigValue,value=" + value);
		} else { 
		    value = Utils.getCurrentCategoryTheme(category, false);
		}

		if (value == null) {
			if (AdapterUtils.isLenovoAppIconIntegrationSupport(context)) {
				value = Utils.getCurrentCategoryThemeFromSetting(category, true);
			} else {
				value = dbConfig_query_category(context, category, KEY_CONFIG_CURRENT_PACKAGE, defaultValue);
			}
		}

		if (!Utils.isZipPackageExist(category, value)) {
			if (AdapterUtils.isLenovoAppIconIntegrationSupport(context)) {
				value = Utils.getCurrentCategoryThemeFromSetting(category, true);
			} else {
				value = Utils.getCurrentCategoryTheme(category, true);
			}
		}

		return value;
	}

    public static boolean isThemeModuleEnableDB(Context context,
            String category) {
        // Enabled only when the stored config_enable text equals "true" ignoring case, so "TRUE"
        // also counts. A missing row, a NULL or any other text gives false, because "false" is the
        // default passed in.
        String enableDB = dbConfig_query_category(context, category, KEY_CONFIG_CATEGORY_ENABLE, Boolean.FALSE.toString());
        return enableDB != null && enableDB.equalsIgnoreCase(Boolean.TRUE.toString());
    }

	/**
	 * Get theme module's online enable info stored in theme_config.
	 * 
	 * @param category
	 *            the category of the theme which include wallpaper lockscreen
	 *            etc.
	 */
	public static boolean isThemeModuleOnlineEnableDB(Context context,
			String category) {
		// Follows the same rule as isThemeModuleEnableDB, but reads config_online_enable.
		String enableDB = dbConfig_query_category(context, category, KEY_CONFIG_CATEGORY_ONLINE_ENABLE, Boolean.FALSE.toString());
		return enableDB != null && enableDB.equalsIgnoreCase(Boolean.TRUE.toString());
	}

    /**
     * Save the using time of the package which is seted to the system.
     * 
     * @param packagename
     *            the name of the package which is downloaded or built-in
     */
    public static void saveCurrectThemePackageUsingTime(Context context, String packagename) {
        // Stamps the package's theme_last_used_time with the current milliseconds as a decimal
        // string. No row is created for a package that isn't in theme_packages.
        long time = System.currentTimeMillis();
        dbPackages_update_last_using_time(context, packagename, String.valueOf(time));
    }

    /**
     * Get the using time of the package stored in theme_packages.
     * 
     * @param packagename
     *            the name of the package which is downloaded or built-in
     */
    public static String getLastUsedTimeValue(Context context, String packagename,
            String defaultValue) {
        // Reads the stored last-used time of the package, or defaultValue when it has no row or
        // the value is NULL.
        String value = dbPackages_query_package(context, packagename,
                KEY_THEME_LAST_USED_TIME, defaultValue);
        return value;
    }

    public static ArrayList<String> getLastUsedTimeValuesByCategory(Context context, String category) {
        // Returns one last-used time per package row in the category, in provider order. Packages
        // never stamped appear as null entries.
        ArrayList<String> values = dbPackages_query_column_by_category(context, KEY_THEME_LAST_USED_TIME, category);
        if (DBG) {
            Log.d(TAG, "getLastUsedTimeValuesByCategory, values = :" + values);
        }
        return values;
    }

    public static ArrayList<String> getLastUsedTimeValues(Context context) {
        // The unfiltered variant: last-used times of every theme_packages row.
        ArrayList<String> values = dbPackages_query_column(context, KEY_THEME_LAST_USED_TIME);
        if (DBG) {
            Log.d(TAG, "getLastUsedTimeValues, values = :" + values);
        }
        return values;
    }
    
    public static String getLastDownloadTimeValue(Context context, String packagename,
            String defaultValue) {
        // Returns the package's stored download time, or defaultValue on no row, a NULL value or a
        // caught error.
        String value = dbPackages_query_package(context, packagename,
                KEY_THEME_LAST_DOWNLOAD_TIME, defaultValue);
        return value;
    }

    public static ArrayList<String> getLastDownloadTimeValuesByCategory(Context context, String category) {
        // Returns download times for every package row in the category, in provider order, or an
        // empty list.
        ArrayList<String> values = dbPackages_query_column_by_category(context, KEY_THEME_LAST_DOWNLOAD_TIME, category);
        if (DBG) {
            Log.d(TAG, "getLastDownloadTimeValuesByCategory, values = :" + values);
        }
        return values;
    }

    public static ArrayList<String> getLastDownloadTimeValues(Context context) {
        // Returns download times of every theme_packages row, unfiltered.
        ArrayList<String> values = dbPackages_query_column(context, KEY_THEME_LAST_DOWNLOAD_TIME);
        if (DBG) {
            Log.d(TAG, "getLastDownloadTimeValues, values = :" + values);
        }
        return values;
    }
    
    public static String getLastRemoveTimeValue(Context context, String packagename,
            String defaultValue) {
        // Returns the package's stored remove time, or defaultValue on no row, a NULL value or a
        // caught error.
        String value = dbPackages_query_package(context, packagename,
                KEY_THEME_LAST_REMOVE_TIME, defaultValue);
        return value;
    }

    public static ArrayList<String> getLastRemoveTimeValuesByCategory(Context context, String category) {
        // Returns remove times for every package row in the category, in provider order.
        ArrayList<String> values = dbPackages_query_column_by_category(context, KEY_THEME_LAST_REMOVE_TIME, category);
        if (DBG) {
            Log.d(TAG, "getLastRemoveTimeValuesByCategory, values = :" + values);
        }
        return values;
    }

    public static ArrayList<String> getLastRemoveTimeValues(Context context) {
        // Returns remove times of every theme_packages row, unfiltered.
        ArrayList<String> values = dbPackages_query_column(context, KEY_THEME_LAST_REMOVE_TIME);
        if (DBG) {
            Log.d(TAG, "getLastDownloadTimeValues, values = :" + values);
        }
        return values;
    }
    
    /**
     * Get the download path of the package stored in theme_packages.
     * 
     * @param packagename
     *            the name of the package which is downloaded
     */
    public static String getDownloadPathValue(Context context, String packagename) {
        // The default is null, so a package with no row or no stored path gives null.
        String value = dbPackages_query_package(context, packagename,
                KEY_THEME_DOWNLOAD_PATH, null);
        return value;
    }
    
    /**
     * Get the category of the package stored in theme_packages.
     * 
     * @param packagename
     *            the name of the package
     */
    public static String getCategoryByPackagename(Context context, String packagename) {
        // Reads the theme_category column of the package row, with a null default.
        String value = dbPackages_query_package(context, packagename,
                KEY_THEME_CATEGORY, null);
        return value;
    }

	/**
	 * Get the packagenames which have the specified category
	 * 
	 * @param category
	 *            the category of the packages
	 */
	public static ArrayList<String> getPackagenameByCategory(Context context, String category) {
        // Lists theme_packagename for every package row in the category, or an empty list.
        return dbPackages_query_column_by_category(context, KEY_THEME_PACKAGENAME, category);
    }
    
    public static void deleteThemePackage(Context context, String packagename) {
        // Delegates to dbPackages_delete_package. Record rows for the package in theme_record are
        // not touched here.
        dbPackages_delete_package(context, packagename);
    }

    /**
     * Save the using time of the custom package which is seted to the system.
     */
    public static void saveCurrectCustomThemePackageUsingTime(Context context, String customThemeId) {
        // Uses the same millisecond stamp as saveCurrectThemePackageUsingTime, but on
        // theme_custom, matched by custom id.
        long time = System.currentTimeMillis();
        dbCustom_update_last_using_time(context, customThemeId, String.valueOf(time));
    }

    public static ArrayList<String> getCustomThemeIds(Context context) {
        // Returns every custom theme id in provider order, or an empty list.
        ArrayList<String> values = dbCustom_query_column(context, KEY_THEME_CUSTOM_ID);
        return values;
    }

    public static ArrayList<String> getCustomThemeNames(Context context) {
        // Returns every custom theme name in provider order, with nulls where no name is stored.
        ArrayList<String> values = dbCustom_query_column(context, KEY_THEME_CUSTOMNAME);
        return values;
    }

    public static ArrayList<String> getCustomThemeSaveTimes(Context context) {
        // Returns every custom theme save time in provider order.
        ArrayList<String> values = dbCustom_query_column(context, KEY_THEME_CUSTOM_LAST_SAVE_TIME);
        return values;
    }

    public static boolean isCustomThemeEnable(Context context, String customThemeId) {
        // Scans all custom ids and returns true on the first exact match. customThemeId must not
        // be null, since equals is called on it. Each call runs a fresh query over the whole
        // table.
        ArrayList<String> values = dbCustom_query_column(context, KEY_THEME_CUSTOM_ID);
        for (int i = 0; i < values.size(); i++) {
            if (customThemeId.equals(values.get(i))) {
                return true;
            }
        }
        return false;
    }

    public static HashMap<String, String> getCustomThemeInfo(Context context, String customThemeId) {
        // Builds an ordered map of the custom theme's parts; LinkedHashMap keeps the insertion
        // order. Each value comes from its own query with a null default, so an unknown id yields
        // all nulls apart from customThemeId. The keys are short names, not column names.
        // insertCustomThemeInfo reads the same names except "icon" and "customThemeId".
        HashMap<String, String> customThemeInfo = new LinkedHashMap<String, String>();
        customThemeInfo.put("customThemeId", customThemeId);
        customThemeInfo.put("customThemeName", getCustomThemeName(context, customThemeId, null));
        customThemeInfo.put("lockscreen", getCustomLockscreenPackage(context, customThemeId, null));
        customThemeInfo.put("launcher", getCustomLauncherPackage(context, customThemeId, null));
        customThemeInfo.put("systemwidget", getCustomSystemwidgetPackage(context, customThemeId, null));
        customThemeInfo.put("callscreen", getCustomCallscreenPackage(context, customThemeId, null));
        customThemeInfo.put("ideafriend", getCustomIdeafriendPackage(context, customThemeId, null));
        customThemeInfo.put("systemui", getCustomSystemuiPackage(context, customThemeId, null));
        customThemeInfo.put("bootshut", getCustomBootShutPackage(context, customThemeId, null));
        customThemeInfo.put("font", getCustomFontPackage(context, customThemeId, null));
        customThemeInfo.put("wallpaper", getCustomWallpaperPackage(context, customThemeId, null));
        customThemeInfo.put("icon", getCustomIconsPackage(context, customThemeId, null));
        return customThemeInfo;
    }

    public static String getCustomThemeName(Context context, String customThemeId, String defaultValue) {
        // Returns the theme_customname column of the custom row, or defaultValue.
        String value = dbCustom_query_custom(context, customThemeId, KEY_THEME_CUSTOMNAME,
                defaultValue);
        return value;
    }

    public static String getCustomLastUsedTime(Context context, String customThemeId,
            String defaultValue) {
        String value = dbCustom_query_custom(context, customThemeId,
                KEY_THEME_CUSTOM_LAST_USED_TIME, defaultValue);
        return value;
    }

    public static String getCustomLastSaveTime(Context context, String customThemeId,
            String defaultValue) {
        String value = dbCustom_query_custom(context, customThemeId,
                KEY_THEME_CUSTOM_LAST_SAVE_TIME, defaultValue);
        return value;
    }

    public static String getCustomLauncherPackage(Context context, String customThemeId,
            String defaultValue) {
        // Each getCustom*Package getter passes one theme_custom column to dbCustom_query_custom.
        // It returns defaultValue when the id has no row, when the column is NULL or when an error
        // is caught.
        String value = dbCustom_query_custom(context, customThemeId,
                KEY_THEME_LAUNCHER, defaultValue);
        return value;
    }

    public static String getCustomWallpaperPackage(Context context, String customThemeId,
            String defaultValue) {
        String value = dbCustom_query_custom(context, customThemeId,
                KEY_THEME_WALLPAPER, defaultValue);
        return value;
    }

    public static String getCustomBootShutPackage(Context context, String customThemeId,
            String defaultValue) {
        String value = dbCustom_query_custom(context, customThemeId,
                KEY_THEME_BOOTSHUT, defaultValue);
        return value;
    }

    public static String getCustomFontPackage(Context context, String customThemeId,
            String defaultValue) {
        String value = dbCustom_query_custom(context, customThemeId, KEY_THEME_FONT, defaultValue);
        return value;
    }

    public static String getCustomSystemwidgetPackage(Context context, String customThemeId,
            String defaultValue) {
        String value = dbCustom_query_custom(context, customThemeId,
                KEY_THEME_SYSTEMWIDGET, defaultValue);
        return value;
    }

    public static String getCustomIdeafriendPackage(Context context, String customThemeId,
            String defaultValue) {
        String value = dbCustom_query_custom(context, customThemeId,
                KEY_THEME_IDEAFRIEND, defaultValue);
        return value;
    }

    public static String getCustomIconsPackage(Context context, String customThemeId,
            String defaultValue) {
        String value = dbCustom_query_custom(context, customThemeId, KEY_THEME_ICONS, defaultValue);
        return value;
    }

    public static String getCustomSystemuiPackage(Context context, String customThemeId,
            String defaultValue) {
        String value = dbCustom_query_custom(context, customThemeId,
                KEY_THEME_SYSTEMUI, defaultValue);
        return value;
    }

    public static String getCustomCallscreenPackage(Context context, String customThemeId,
            String defaultValue) {
        String value = dbCustom_query_custom(context, customThemeId,
                KEY_THEME_CALLSCREEN, defaultValue);
        return value;
    }

    public static String getCustomLockscreenPackage(Context context, String customThemeId,
            String defaultValue) {
        String value = dbCustom_query_custom(context, customThemeId,
                KEY_THEME_LOCKSCREEN, defaultValue);
        return value;
    }

    public static String getCustomSystemanimPackage(Context context, String customThemeId,
            String defaultValue) {
        String value = dbCustom_query_custom(context, customThemeId,
                KEY_THEME_SYSTEMANIM, defaultValue);
        return value;
    }

    public static void insertCustomThemeInfo(Context context, HashMap<String, String> customThemeInfo) {
        String time = String.valueOf(System.currentTimeMillis());

        ContentValues mValues = new ContentValues();
        // The new id is "customtheme" followed by the current milliseconds, so time 12345 gives
        // "customtheme12345". Two calls within the same millisecond produce the same id.
        mValues.put(KEY_THEME_CUSTOM_ID, "customtheme" + time);
        mValues.put(KEY_THEME_CUSTOMNAME, customThemeInfo.get("customThemeName"));
        // Last-used and last-save times both start at the creation instant, from the same time
        // string as the id.
        mValues.put(KEY_THEME_CUSTOM_LAST_USED_TIME, time);
        mValues.put(KEY_THEME_CUSTOM_LAST_SAVE_TIME, time);
        // Part values come from the map by short name. An absent key becomes a NULL column.
        mValues.put(KEY_THEME_LAUNCHER, customThemeInfo.get("launcher"));
        mValues.put(KEY_THEME_WALLPAPER, customThemeInfo.get("wallpaper"));
        mValues.put(KEY_THEME_BOOTSHUT, customThemeInfo.get("bootshut"));
        mValues.put(KEY_THEME_FONT, customThemeInfo.get("font"));
        mValues.put(KEY_THEME_SYSTEMWIDGET, customThemeInfo.get("systemwidget"));
        mValues.put(KEY_THEME_IDEAFRIEND, customThemeInfo.get("ideafriend"));
        mValues.put(KEY_THEME_SYSTEMUI, customThemeInfo.get("systemui"));
        mValues.put(KEY_THEME_CALLSCREEN, customThemeInfo.get("callscreen"));
        mValues.put(KEY_THEME_LOCKSCREEN, customThemeInfo.get("lockscreen"));

        dbCustom_insert_custom(context, mValues);
    }

    public static void deleteCustomThemeInfo(Context context, String customThemeId) {
        // Delegates to dbCustom_delete_custom, removing every theme_custom row with this id.
        dbCustom_delete_custom(context, customThemeId);
    }

	public static String getThemePathFromSetting() {
		// Reads the setting through the AppData singleton's ContentResolver rather than through a
		// passed Context. Settings.System.getString returns null when the entry is absent.
		return Settings.System.getString(AppData.getInstance().getContentResolver(),
										 KEY_THEME_PATH);
	}
}
