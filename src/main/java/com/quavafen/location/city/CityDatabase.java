/*
 * Opens the city SQLite database through CityDbHelper and exposes it and the citys table to
 * BaseDatabase. The opened database and helper are static, so every instance shares one
 * connection. getDatabase opens that connection on first use, or again when the database file has
 * been deleted. replaceCities drops and recreates the table, then has the helper insert rows from
 * JSON.
 */
package com.quavafen.location.city;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quavafen.base.db.BaseDatabase;

public class CityDatabase extends BaseDatabase {

	private static volatile SQLiteDatabase database;
	private static volatile CityDbHelper helper;
	public static final String DB_NAME = "citys.db";
	private static int DB_VERSION = 3;

	private Context context;
	final static String TAG = "CityDB";

	public static final String TABLE_NAME = "citys";
	public static final String DB_PATH = "/data/data/"
			+ "com.quavafen.chaweizhang" + "/databases/" + DB_NAME;
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_PINYIN = "pinyin";
	public static final String COLUMN_CITYCODE = "citycode";

	public static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + COLUMN_NAME + " TEXT," + COLUMN_PINYIN + " TEXT,"
			+ COLUMN_CITYCODE + " TEXT)";

	public CityDatabase(Context context) {
		this.context = context;
	}

	@Override
	public synchronized SQLiteDatabase getDatabase() {
		// Reopens when the database file is gone from disk or no helper exists yet in this
		// process; otherwise the shared static connection is reused.
		boolean shouldOpen = !context.getDatabasePath(DB_NAME).exists();

		if (helper == null) {
			shouldOpen = true;
		}

		if (shouldOpen) {
			openDatabase(context);
		}

		return database;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Falls back to a read-only handle if a writable one cannot be opened. If both fail, database
	 * keeps its previous value, which is null before any successful open.
	 */
	private void openDatabase(Context context) {

		helper = new CityDbHelper(context, DB_NAME, null, DB_VERSION);
		try {
			database = helper.getWritableDatabase();
		} catch (Exception e) {
			try {
				database = helper.getReadableDatabase();
			} catch (Exception ex) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 导入大批量本地静态数据
	 */
	void replaceCities(String citiesJson) {
		// Does nothing until getDatabase has opened the shared connection somewhere in the
		// process.
		if (database != null && helper != null) {
			synchronized (this) {
				// Emptying the table first means the import replaces all cities rather than adding
				// duplicates.
				database.execSQL(CityDatabase.DROP_TABLE_SQL);
				database.execSQL(CityDatabase.CREATE_TABLE_SQL);
			}

			helper.importCities(citiesJson, database);
		}
	}
}
