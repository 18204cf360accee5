/*
 * Creates and upgrades one SQLite file that holds seven cached content tables: banners,
 * backgrounds, resources, resource snapshots, rings and two home-page banner variants. The
 * constructor fixes the file name and version. onCreate builds every table from string-built
 * CREATE statements. onUpgrade drops all of them and calls onCreate again, so any version change
 * discards the stored rows.
 */
package com.lenovo.themecenter.ui.browsinghistory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BrowsingDataDBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which empties
	 * every table below.
	 */
	public static final int DB_VERSION = 5;
	public static final String DB_NAME_STRING = "browsing_history_db";
	public static final String TABLE_RING = "Ring";
	public static final String TABLE_BACKGROUND = "Background";
	public static final String TABLE_BANNER = "Banner";
	public static final String TABLE_RESOURCE = "Resource";
	public static final String TABLE_SNAPLIST = "SnapList";
	public static final String TABLE_NEW_HOME_TOPIC = "Newhome_Topic";
	public static final String TABLE_NEW_HOME_EDITOR_RECOMMANDATION = "Editor_Recommandation";

	/**
	 * The name, factory and version parameters are ignored, so every instance opens
	 * browsing_history_db at version 5 with the default cursor factory.
	 */
	public BrowsingDataDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DB_NAME_STRING, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite reads the single-quoted column names as identifiers in this position. Every
		// column is varchar(200) not null, so SQLiteDatabase.insert fails and returns -1 for any
		// row that leaves a column unset or null.
		String bannerDBCreationString = ("CREATE TABLE " + TABLE_BANNER 
				+ " ('bannerId' varchar(200) not null," + "'bannerName' varchar(200) not null,"
				+ "'width' varchar(200) not null," + "'height' varchar(200) not null,"
				+ "'resType' varchar(200) not null," + "'location' varchar(200) not null,"
				+ "'createTime' varchar(200) not null," + "'description' varchar(200) not null,"
				+ "'startTime' varchar(200) not null," + "'endTime' varchar(200) not null,"
				+ "'bannerType' varchar(200) not null," + "primary key(bannerId))");
		db.execSQL(bannerDBCreationString);

		// The key is id alone, so only one row can exist per background id, and inserting a
		// repeated id fails.
		String backgroundDBCreationString = ("CREATE TABLE " + TABLE_BACKGROUND 
				+ " ('dynamic' varchar(200) not null," + "'id' varchar(200) not null,"
				+ "'author' varchar(200) not null," + "'rank' varchar(200) not null,"
				+ "'source' varchar(200) not null," + "'packagename' varchar(200) not null,"
				+ "'name' varchar(200) not null," + "'_245x218' varchar(200) not null,"
				+ "'_394x328' varchar(200) not null," + "'_960x800' varchar(200) not null,"
				+ "'_1440x1280' varchar(200) not null," + "'_1080x960' varchar(200) not null,"
				+ "'_2160x1920' varchar(200) not null," + "'_489x435' varchar(200) not null,"
				+ "'_160x133' varchar(200) not null," + "'_326x290' varchar(200) not null,"
				+ "primary key(id))");
		db.execSQL(backgroundDBCreationString);

		String resourceDBCreationString = ("CREATE TABLE " + TABLE_RESOURCE
				+ " ('resId' varchar(200) not null," + "'name' varchar(200) not null,"
				+ "'zhname' varchar(200) not null," + "'size' varchar(200) not null,"
				+ "'packageName' varchar(200) not null,"
				+ "'versionCode' varchar(200) not null,"
				+ "'versionName' varchar(200) not null," + "'iconAddr' varchar(200) not null,"
				+ "'developerId' varchar(200) not null," + "'developerName' varchar(200) not null,"
				+ "'price' varchar(200) not null," + "'vip' varchar(200) not null,"
				+ "'pkgId' varchar(200) not null," + "'downloadCount' varchar(200) not null,"
				+ "'discountBeginDate' varchar(200) not null,"
				+ "'discountEndDate' varchar(200) not null," + "'isPay' varchar(200) not null,"
				+ "'resourceType' varchar(200) not null," + "'subResourceType' varchar(200) not null,"
				+ "primary key(resId))");
		db.execSQL(resourceDBCreationString);

		// The key is imgAddr, not resId, so one resId can own many rows while each image address
		// appears only once across all resources.
		String snapListDBCreationString = ("CREATE TABLE " + TABLE_SNAPLIST 
				+ " ('resId' varchar(200) not null," + "'imgName' varchar(200) not null,"
				+ "'imgAddr' varchar(200) not null," + "primary key(imgAddr))");
		db.execSQL(snapListDBCreationString);
		
		// Unlike the other tables, these columns have no not-null constraint and use typed
		// declarations. LONG is not a SQLite type keyword, so ringId and size get numeric
		// affinity. ringId is a unique key but not a rowid alias, which needs the exact INTEGER
		// PRIMARY KEY spelling.
		String ringDBCreationString = ("CREATE TABLE " + TABLE_RING + " (" + "ringId LONG PRIMARY KEY,"
				+ "name TEXT," + "album TEXT," + "artist TEXT," + "bitRate TEXT,"
				+ "coverImage TEXT," + "duration INTEGER," + "location TEXT," + "remark TEXT,"
				+ "size LONG," + "year TEXT)");
		db.execSQL(ringDBCreationString);

		// Same columns as Banner minus bannerType, and also keyed by bannerId.
		String newHomeBannerCreationString = ("CREATE TABLE " + TABLE_NEW_HOME_TOPIC 
				+ " ('bannerId' varchar(200) not null," + "'bannerName' varchar(200) not null,"
				+ "'width' varchar(200) not null," + "'height' varchar(200) not null,"
				+ "'resType' varchar(200) not null," + "'location' varchar(200) not null,"
				+ "'createTime' varchar(200) not null," + "'description' varchar(200) not null,"
				+ "'startTime' varchar(200) not null," + "'endTime' varchar(200) not null,"
				+ "primary key(bannerId))");
		db.execSQL(newHomeBannerCreationString);

		// Banner's columns without bannerType, plus description1, description2, ticker and
		// thumbnail, all of them required.
		String editorRecommadationCreationString = ("CREATE TABLE " + TABLE_NEW_HOME_EDITOR_RECOMMANDATION
				+ " ('bannerId' varchar(200) not null," + "'bannerName' varchar(200) not null,"
				+ "'width' varchar(200) not null," + "'height' varchar(200) not null,"
				+ "'resType' varchar(200) not null," + "'location' varchar(200) not null,"
				+ "'createTime' varchar(200) not null," + "'description' varchar(200) not null,"
				+ "'startTime' varchar(200) not null," + "'endTime' varchar(200) not null,"
				+ "'description1' varchar(200) not null," + "'description2' varchar(200) not null,"
				+ "'ticker' varchar(200) not null," + "'thumbnail' varchar(200) not null,"
				+ "primary key(bannerId))");
		db.execSQL(editorRecommadationCreationString);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table that onCreate makes must be dropped here first, or its CREATE TABLE would
		// fail because the table already exists. IF EXISTS lets the drops succeed on a file that
		// lacks some of the tables.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANNER );
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BACKGROUND );
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESOURCE );
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SNAPLIST );
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RING );
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEW_HOME_TOPIC );
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEW_HOME_EDITOR_RECOMMANDATION );
		onCreate(db);
	}

}
