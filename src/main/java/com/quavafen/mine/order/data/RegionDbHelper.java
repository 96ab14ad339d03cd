/*
 * Creates the local region database and seeds it from a JSON asset when the database is first
 * created. onCreate builds the regions table, reads order_region.txt, flattens its tree with
 * OrderJsonParser.parseRegions and inserts every node. An upgrade drops the table and repeats the
 * whole creation.
 */
package com.quavafen.mine.order.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.quavafen.crypto.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class RegionDbHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "order.db";
	private static final int DB_VERSION = 1;
	
	private Context context;
	
	public RegionDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		String sql = "CREATE TABLE regions ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "parent_id INTEGER,"
				+ "name TEXT,"
				+ "level INTEGER,"
				+ "pingyin TEXT,"
				+ "py TEXT)";
		database.execSQL(sql);
		
		// Runs inside the open helper's creation callback, so the rows are in place before the
		// first database handle is returned. A failure while reading or parsing the asset is only
		// printed, which leaves the table empty.
		loadRegionsFromAsset(context, database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int i, int j) {
		database.execSQL("drop table if exists regions");
		
		onCreate(database);
	}
	
	
	private void loadRegionsFromAsset(Context context, SQLiteDatabase database) {
		try {
			String filename = "order_region.txt";
			String jsonString = FileUtils.readAssetFile(context, filename);
			JSONArray ja = new JSONArray(jsonString);
			insertRegions(ja,database);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void insertRegions(JSONArray ja, SQLiteDatabase db) {
		if (ja == null || ja.length() == 0){
			return;
		}
		
		ArrayList<OrderRegionInfo> regions = OrderJsonParser.parseRegions(ja, null);
		try {
			// All rows share one transaction. If any insert throws, for example on a duplicate
			// _id, endTransaction runs without success and none of the rows are kept.
			db.beginTransaction();
			
			String sql = "insert into regions (_id,parent_id,name,level,pingyin,py) values(?,?,?,?,?,?)";
			SQLiteStatement stmt = db.compileStatement(sql);
			for(OrderRegionInfo region : regions) {
				stmt.clearBindings();
				stmt.bindLong(1, region.getId());
				stmt.bindLong(2, region.getParentId());
				stmt.bindString(3, region.getName());
				stmt.bindLong(4, region.getLevel());
				stmt.bindString(5, region.getPinyin());
				stmt.bindString(6, region.getPy());
				
				stmt.executeInsert();
			}
			
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
