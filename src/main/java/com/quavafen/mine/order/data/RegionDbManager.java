/*
 * Gives process-wide access to the region database through a lazily built singleton around
 * RegionDbHelper. The synchronized query, insert, delete and update wrappers serialize calls on
 * this instance and open the database on demand. The region getters turn result rows into
 * OrderRegionInfo through OrderJsonParser.regionFromCursor and close the cursor before returning.
 * After release, the wrappers return null, -1 or 0 instead of touching the database.
 */
package com.quavafen.mine.order.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class RegionDbManager {
	
    private static RegionDbManager instance = null;
	
	private RegionDbHelper dbHelper ;
	private Context context;
	
	private RegionDbManager(Context context){
		this.context = context;
		dbHelper = new RegionDbHelper(context);
	}
	
	/**
	 * Only the first call's context is kept. Later calls return the existing instance whatever
	 * context they pass, until releaseInstance clears it.
	 */
	public static synchronized RegionDbManager getInstance(Context context) {
		if(null == instance) {
			instance = new RegionDbManager(context);
		}
		
		return instance;
	}
	
	public synchronized Cursor query2(String table, String[] columns,  
            String selection, String[] selectionArgs, String groupBy,  
            String having, String orderBy) {
		if(dbHelper == null) {
			return null;
		}
		return dbHelper.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
       
	public synchronized long insert2(String table,
            String nullColumnHack, ContentValues values) {
		if(dbHelper == null) {
			return -1;
		}
		return dbHelper.getWritableDatabase().insert(table, nullColumnHack, values);
	}
       
	public synchronized int delete2(String table, String whereClause,
            String[] whereArgs){
		if(dbHelper == null) {
			return 0;
		}
		return dbHelper.getWritableDatabase().delete(table, whereClause, whereArgs);
	}
       
	public synchronized int update2(String table, ContentValues values,
            String whereClause, String[] whereArgs) {
		if(dbHelper == null) {
			return 0;
		}
		return dbHelper.getWritableDatabase().update(table, values, whereClause, whereArgs);
	}
	
	
	/**
	 * Returns an empty list, never null, when the table is empty or the manager has been released.
	 */
	public ArrayList<OrderRegionInfo> getAllRegions() {
		ArrayList<OrderRegionInfo> ret = new ArrayList<OrderRegionInfo>();
		Cursor cursor = query2("regions", null, null, null, null, null, null);
		if(null != cursor && cursor.moveToFirst()) {
			do {
				OrderRegionInfo region = OrderJsonParser.regionFromCursor(cursor);
			
				if(null != region) {
					ret.add(region);
				}
			}while(cursor.moveToNext());
		}
		
		if(null != cursor) {
			cursor.close();
		}
		return ret;
	}
	
	
	/**
	 * Matches on both parent and level, so a child stored with a different level is not returned.
	 */
	public ArrayList<OrderRegionInfo> getChildRegions(long parentId, int level) {
		ArrayList<OrderRegionInfo> ret = new ArrayList<OrderRegionInfo>();
		Cursor cursor = query2("regions", null, "parent_id = "+parentId+" and level = "+level, null, null, null, null);
		if(null != cursor && cursor.moveToFirst()) {
			do {
				OrderRegionInfo region = OrderJsonParser.regionFromCursor(cursor);
			
				if(null != region) {
					ret.add(region);
				}
			}while(cursor.moveToNext());
		}
		
		if(null != cursor) {
			cursor.close();
		}
		return ret;
	}
	
	
	public void release() {
		context=null;
		dbHelper = null;
	}
	
	/**
	 * Drops the helper reference and the singleton, so the next getInstance builds a new manager
	 * and a new helper.
	 */
	public static synchronized void releaseInstance() {
		if (instance != null) {
			instance.release();
			instance = null;
		}
	}
}
