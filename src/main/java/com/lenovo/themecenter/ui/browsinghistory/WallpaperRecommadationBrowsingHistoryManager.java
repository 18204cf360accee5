/*
 * Stores a snapshot of specials and their backgrounds in a two-table SQLite database and reads it
 * back as an insertion-ordered map. updateHistory and getHistory each wrap their work between
 * dBStart, which opens a writable database and begins a transaction, and dBEnd, which commits and
 * closes it. The clear, insert and query helpers use mDatabase directly, so calling them on their
 * own needs dBStart first. A background row links to its special through special_id, and
 * getHistory rebuilds the map by reading all specials and then querying backgrounds per special
 * id.
 */
package com.lenovo.themecenter.ui.browsinghistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.model.Special;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is used to control the wallpaper browsing history. Operations like add special, background and search data in the DB,
 * should be placed here.
 */
public class WallpaperRecommadationBrowsingHistoryManager {
	private static final String TAG = "WallpaperRecommadationBrowsingHistoryManager";
	/**
	 * Set by dBStart and closed by dBEnd or by updateHistory's catch. It still refers to the
	 * closed instance afterwards, so each new session must call dBStart again.
	 */
	private SQLiteDatabase mDatabase;
	private WallpaperRecommandationSQLiteOpenHelper mHelper;
	
	public WallpaperRecommadationBrowsingHistoryManager(Context context){
		// Only builds the helper; the file is not opened until dBStart, and the helper ignores the
		// name and version passed here in favour of its own constants.
		mHelper = new WallpaperRecommandationSQLiteOpenHelper(context, WallpaperRecommandationSQLiteOpenHelper.DB_NAME_STRING, null, WallpaperRecommandationSQLiteOpenHelper.DB_VERSION);
	}
	
	
	
	/** Start with this function before you handle with database */
	public void dBStart() {
		// The first call creates or upgrades the file, so the helper's onCreate or onUpgrade runs
		// here.
		mDatabase = mHelper.getWritableDatabase();
		// Writes made after this reach the file only when dBEnd marks the transaction successful,
		// which is what makes updateHistory's clear-and-rewrite all or nothing.
		mDatabase.beginTransaction();
	}
	
	/** Commits the open transaction and closes the database */
	public void dBEnd() {
		if (mDatabase != null) {
			// Commits everything done since dBStart. The helpers catch their own errors, so a
			// single failed insert or delete does not stop this commit.
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
			mDatabase.close();
		}
	}
	
	
	
	
	/**
	 * Deletes all stored specials and their wallpapers.
	 */
	public void clearHistory(){
		try {
			// Runs inside the caller's transaction. With mDatabase still null the
			// NullPointerException is caught, logged and nothing is deleted; updateHistory then
			// carries on inserting either way.
			mDatabase.delete(WallpaperRecommandationSQLiteOpenHelper.TABLE_SPECIAL, "id > -1", null);
			mDatabase.delete(WallpaperRecommandationSQLiteOpenHelper.TABLE_SPECIALLIST_WALLPAPER, "special_id > -1", null);	
		} catch (Exception e) {
			LOGD("clearHistory" + e.getMessage());
		}
	}
	
	
	/**
	 * Replaces the stored browsing history with the given data set.
	 * @param newlyDataSet specials mapped to their backgrounds
	 */
	public void updateHistory(LinkedHashMap<Special, ArrayList<Background>> newlyDataSet) {
		try {
			// A null or empty set returns before the database is opened, so the old history stays
			// in place instead of being wiped.
			if (newlyDataSet == null || newlyDataSet.size() == 0) {
				LOGD("newlyDataSet invalid");
				return;
			}
			dBStart();

			// 全部清空表格
			clearHistory();
			
			LOGD("66");
			Iterator<Map.Entry<Special, ArrayList<Background>>> iter = newlyDataSet.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Special, ArrayList<Background>> entry = iter.next();
				Special key = entry.getKey();
				ArrayList<Background> backgrounds = entry.getValue();
				// A null background list throws here. The outer catch then rolls back the
				// transaction, keeping the previously stored history.
				LOGD("backgrounds --> size = " + backgrounds.size());
				
				// SQLiteDatabase.insert reports a constraint failure, such as a repeated id, by
				// returning -1, which is ignored here, so the special is simply missing from the
				// commit while its backgrounds are still inserted.
				insertSpecial(key);
				for (int i = 0; i < backgrounds.size(); i++) {
					// Every background carries its special's id, but the wallpaper table's key is
					// the background id alone. A background listed under two specials is therefore
					// stored only under the first one inserted.
					insertBackgroundWithSpecialID(backgrounds.get(i), key.getId());
				}
				
				LOGD("updateHistory -- > 74");
			}
			
			LOGD("77");
			dBEnd();
		} catch (Exception e) {
			LOGD("updateHistory" + e.getMessage());
			// Ending without setTransactionSuccessful rolls back the clear and all inserts from
			// this call, so the earlier history survives any exception thrown outside the helpers'
			// own catches.
			if (mDatabase != null) {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}
	}
	
	
	/**
	 * insert a special record into the DB,
	 * @param special
	 */
	public void insertSpecial(Special special){
		try {
			ContentValues values = new ContentValues();
			// addtime is a long; the column has text affinity, so SQLite stores its decimal text,
			// and getSpecialsHistory converts it back with getLong.
			values.put("id", special.getId());
			values.put("ic", special.getIc());
			values.put("nm", special.getNm());
			values.put("addtime", special.getAddtime());
			mDatabase.insert(WallpaperRecommandationSQLiteOpenHelper.TABLE_SPECIAL, null, values);
		} catch (Exception e) {
			LOGD("insertSpecial" + e.getMessage());
		}
	}
	
	
	/**
	 * @param background
	 * @param specialID this is used to control the search
	 */
	public void insertBackgroundWithSpecialID(Background background, String specialID){
		try {
			ContentValues values = new ContentValues();
			// getFobjs() must be non-null, otherwise the exception is caught below and only this
			// background is skipped.
			values.put("author", background.getAuthor());
			values.put("name", background.getName());
			values.put("packagename", background.getPackagename());
			values.put("source", background.getSource());
			values.put("dynamic", background.getDynamic());
			values.put("id", background.getId());
			values.put("rank", background.getRank());
			values.put("_1080x960", background.getFobjs().get_1080x960());
			values.put("_1440x1280", background.getFobjs().get_1440x1280());
			values.put("_160x133", background.getFobjs().get_160x133());
			values.put("_2160x1920", background.getFobjs().get_2160x1920());
			values.put("_245x218", background.getFobjs().get_245x218());
			values.put("_326x290", background.getFobjs().get_326x290());
			values.put("_394x328", background.getFobjs().get_394x328());
			values.put("_489x435", background.getFobjs().get_489x435());
			values.put("_960x800", background.getFobjs().get_960x800());
			values.put("special_id", specialID);
			mDatabase.insert(WallpaperRecommandationSQLiteOpenHelper.TABLE_SPECIALLIST_WALLPAPER, null, values);
		} catch (Exception e) {
			LOGD("insertBackgroundWithSpecialID" + e.getMessage());
		}
	}

	
	
	/**
	 * Reads the stored history. null will be returned if error occurs!!
	 */
	public LinkedHashMap<Special, ArrayList<Background>> getHistory() {
		try {
			// A LinkedHashMap keeps specials in the order the query returns them.
			LinkedHashMap<Special, ArrayList<Background>> map = new LinkedHashMap<Special, ArrayList<Background>>();
			// Opens a transaction even though this only reads; the finally block's dBEnd commits
			// it empty and closes the database.
			dBStart();
			ArrayList<Special> specials = getSpecialsHistory();
			// null covers both an empty Special table and a read error, so the two cases look the
			// same to the caller.
			if (specials == null) {
				LOGD("specials is null");
				return null;
			}

			for (int i = 0; i < specials.size(); i++) {
				Special tempSpecial = specials.get(i);
				// This is null when a special has no backgrounds or the query fails. The map then
				// holds a null value, and passing such a map to updateHistory throws and rolls
				// back.
				ArrayList<Background> backgrounds = getBackgroundsWithSpecialID(tempSpecial.getId());
				map.put(tempSpecial, backgrounds);
			}
			return map;
		} catch (Exception e) {
			LOGD("getHistory" + e.getMessage());
			return null;
		} finally {
			// Runs after the return value is computed, so the database is closed on every path,
			// including the early null return and the exception path.
			dBEnd();
		}
	}

	
	/**
	 * Reads the stored specials. null will be returned if error occurs or the table is empty!!
	 */
	public ArrayList<Special> getSpecialsHistory() {
		Cursor cursor = null;
		try {
			ArrayList<Special> list = new ArrayList<Special>();
			// Reads every column of every row; without an ORDER BY the row order is not specified.
			cursor = mDatabase.query(WallpaperRecommandationSQLiteOpenHelper.TABLE_SPECIAL, null, null, null, null, null, null);
			if (cursor.getCount() == 0) {
				LOGD("TABLE_SPECIAL is null");
				cursor.close();
				return null;
			}

			int num = cursor.getCount();
			// One moveToFirst plus num moveToNext steps visits each row exactly once, since the
			// loop counts rows rather than testing the move results.
			cursor.moveToFirst();
			for (int i = 0; i < num; i++) {
				Special special = new Special();
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String ic = cursor.getString(cursor.getColumnIndex("ic"));
				String nm = cursor.getString(cursor.getColumnIndex("nm"));
				long addtime = cursor.getLong(cursor.getColumnIndex("addtime"));

				special.setIc(ic);
				special.setId(id);
				special.setNm(nm);
				special.setAddtime(addtime);

				list.add(special);
				cursor.moveToNext();
			}

			cursor.close();
			return list;
		} catch (Exception e) {
			LOGD("getSpecialsHistory" + e.getMessage());
			if(cursor != null)
				cursor.close();
			return null;
		}
	}

	
	/**
	 * this function will return the background belonging to a special.
	 * @param specialID this is used to find the background.
	 */
	public ArrayList<Background> getBackgroundsWithSpecialID(String specialID) {
		Cursor cursor = null;
		try {
			String selection = "special_id = ?";
			ArrayList<Background> list = new ArrayList<Background>();
			// specialID is bound to the ? placeholder instead of being spliced into the SQL text;
			// a null specialID makes the bind throw, and the catch below returns null.
			cursor = mDatabase.query(WallpaperRecommandationSQLiteOpenHelper.TABLE_SPECIALLIST_WALLPAPER, null, selection, new String[] { specialID }, null, null, null);

			int num = cursor.getCount();
			// No matching rows gives null rather than an empty list, the same result as the
			// failure path.
			if (num == 0) {
				LOGD("special_id " + specialID + " have no speciallist backgrounds");
				cursor.close();
				return null;
			}

			cursor.moveToFirst();
			for (int i = 0; i < num; i++) {
				Background.fobjs fobjsdata = new Background.fobjs();
				fobjsdata.set_1080x960(cursor.getString(cursor.getColumnIndex("_1080x960")));
				fobjsdata.set_1440x1280(cursor.getString(cursor.getColumnIndex("_1440x1280")));
				fobjsdata.set_160x133(cursor.getString(cursor.getColumnIndex("_160x133")));
				fobjsdata.set_2160x1920(cursor.getString(cursor.getColumnIndex("_2160x1920")));
				fobjsdata.set_245x218(cursor.getString(cursor.getColumnIndex("_245x218")));
				fobjsdata.set_326x290(cursor.getString(cursor.getColumnIndex("_326x290")));
				fobjsdata.set_394x328(cursor.getString(cursor.getColumnIndex("_394x328")));
				fobjsdata.set_489x435(cursor.getString(cursor.getColumnIndex("_489x435")));
				fobjsdata.set_960x800(cursor.getString(cursor.getColumnIndex("_960x800")));

				Background background = new Background();
				background.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				// dynamic, id and rank sit in text columns and are read back as numbers; SQLite
				// converts numeric text such as '42' to 42.
				background.setDynamic(cursor.getInt(cursor.getColumnIndex("dynamic")));
				background.setId(cursor.getLong(cursor.getColumnIndex("id")));
				background.setName(cursor.getString(cursor.getColumnIndex("name")));
				background.setPackagename(cursor.getString(cursor.getColumnIndex("packagename")));
				background.setRank(cursor.getLong(cursor.getColumnIndex("rank")));
				background.setSource(cursor.getString(cursor.getColumnIndex("source")));
				background.setFobjs(fobjsdata);

				list.add(background);
				cursor.moveToNext();
			}

			cursor.close();
			return list;
		} catch (Exception e) {
			LOGD("getBackgroundsWithSpecialID" + e.getMessage());
			if(cursor != null)
				cursor.close();
			return null;
		}
	}
	
	
	/**
	 * Logs at info level under TAG.
	 */
	public void LOGD(String msg) {
		Log.i(TAG, msg);
	}
}
