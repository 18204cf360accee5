/*
 * Defines the two-table database behind the wallpaper browsing history manager: a Special table
 * keyed by id, and a wallpaper table whose rows point back to a special through special_id. The
 * constructor ignores its name, factory and version arguments and always opens version 2 of its
 * fixed file.
 */
package com.lenovo.themecenter.ui.browsinghistory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WallpaperRecommandationSQLiteOpenHelper extends SQLiteOpenHelper {
	public static final int DB_VERSION = 2;
	public static final String DB_NAME_STRING = "wallpaper_browsing_history_db";
	public static final String TABLE_SPECIAL = "Special";
	public static final String TABLE_SPECIALLIST_WALLPAPER = "Speciallist_Wallpaper";
	
	public WallpaperRecommandationSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DB_NAME_STRING, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String specialTableCreation = ("CREATE TABLE " + TABLE_SPECIAL 
				+ " ('id' varchar(200) not null," + "'ic' varchar(200) not null,"
				+ "'nm' varchar(200) not null," + "'addtime' varchar(300) not null,"
				+ "primary key(id))");
		db.execSQL(specialTableCreation);
		
		String speciallistWallpaperTableCreation = ("CREATE TABLE " + TABLE_SPECIALLIST_WALLPAPER 
				+ " ('dynamic' varchar(200) not null," + "'id' varchar(200) not null,"
				+ "'author' varchar(200) not null," + "'rank' varchar(200) not null,"
				+ "'source' varchar(200) not null," + "'packagename' varchar(200) not null,"
				+ "'name' varchar(200) not null," + "'_245x218' varchar(200) not null,"
				+ "'_394x328' varchar(200) not null," + "'_960x800' varchar(200) not null,"
				+ "'_1440x1280' varchar(200) not null," + "'_1080x960' varchar(200) not null,"
				+ "'_2160x1920' varchar(200) not null," + "'_489x435' varchar(200) not null,"
				+ "'_160x133' varchar(200) not null," + "'_326x290' varchar(200) not null,"
				+ "'special_id' varchar(200) not null,"
				+ "primary key(id))");
		db.execSQL(speciallistWallpaperTableCreation);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and rebuilds them empty, so the stored history is
		// lost. Each table onCreate makes must be dropped here, or its CREATE TABLE would fail on
		// the table that is still there.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPECIAL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPECIALLIST_WALLPAPER);
		onCreate(db);
	}
}
