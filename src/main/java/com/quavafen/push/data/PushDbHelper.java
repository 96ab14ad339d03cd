/*
 * Opens push.db and keeps its message table schema current. A new install creates the full table
 * from MessageColumns, while an older file is upgraded one version step at a time.
 */
package com.quavafen.push.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDbHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 4;
	private static final String DB_NAME = "push.db";
	private Context mContext;

	public PushDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MessageColumns.SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step between the old and new version runs once, so going from 1 to 4 adds
		// server_id, send_time and client_stat in that order.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			if (i == 2) {
				db.execSQL("ALTER TABLE " + MessageColumns.TABLE_NAME + " ADD " + MessageColumns.COLUMN_SERVER_ID
						+ " TEXT");
			}
			
			if (i == 3) {
				db.execSQL("ALTER TABLE " + MessageColumns.TABLE_NAME + " ADD " + MessageColumns.COLUMN_SEND_TIME
						+ " INTEGER");
			}
			
			if (i == 4) {
				db.execSQL("ALTER TABLE " + MessageColumns.TABLE_NAME + " ADD " + MessageColumns.COLUMN_CLIENT_STAT
						+ " INTEGER");
			}
		}
	}
}
