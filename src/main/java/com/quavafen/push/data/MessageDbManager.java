/*
 * Gives the push code one shared entry point to the message database and to a preferences file
 * that holds client ids. getInstance creates a single instance around a PushDbHelper. The
 * synchronized query3, insert3, delete3 and update3 wrappers open the database through that
 * helper, and the message-level methods convert MessageInfo objects with MessageConverter before
 * calling the wrappers. release drops the context and the instance, after which getInstance builds
 * a fresh one.
 */
package com.quavafen.push.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * 消息数据库管理器
 *
 */
public class MessageDbManager {
	private static final String TAG = MessageDbManager.class.getSimpleName();
	
	/**
	 * Shared across the process; the Context passed on the first getInstance call is the one kept
	 * until release.
	 */
	private static MessageDbManager instance = null;
	private PushDbHelper dbHelper;
	private Context context;
	
	private MessageDbManager(Context context) {
		this.context = context;
		dbHelper = new PushDbHelper(context);
	}
	
	public synchronized static MessageDbManager getInstance(Context context) {
		if(instance == null) {
			instance = new MessageDbManager(context);
		}
		return instance;
	}

	/**
	 *【格式：使用查询】
	 * 
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	public synchronized Cursor query3(String table, String[] columns, String selection, 
    		String[] selectionArgs, String groupBy, String having, String orderBy) {
		// The caller owns the returned Cursor and must close it. null is returned only when
		// dbHelper is null.
		Cursor result = null;
	    if(dbHelper != null) {
	        SQLiteDatabase db = dbHelper.getReadableDatabase();
	        result = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	    }
	    return result;
	}
	
	/**
	 *【格式：使用插入】
	 * 
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return
	 */
	public synchronized long insert3(String table, String nullColumnHack, ContentValues values) {
		// -1 matches the failure value of SQLiteDatabase.insert; otherwise the new row's _id is
		// returned.
		long id = -1;
		if(dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
	        id = db.insert(table, nullColumnHack, values);
		}
		return id;
	}
	
	/**
	 *【格式：使用删除】
	 * 
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public synchronized int delete3(String table, String whereClause, String[] whereArgs) {
		int result = 0;
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			result = db.delete(table, whereClause, whereArgs);
		}
		return result;
	}
	
	/**
	 *【格式：使用更新】
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public synchronized int update3(String table, ContentValues values, String whereClause, String[] whereArgs) {
		int result = 0;
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			result = db.update(table, values, whereClause, whereArgs);
		}
		return result;
	}
	
	/**
	 *【消息数据库管理中插入】
	 * 
	 * @param item
	 * @return
	 */
	public long insertMessage(MessageInfo item) {
		ContentValues contentValues = MessageConverter.toContentValues(item);
		return insert3(MessageColumns.TABLE_NAME, null, contentValues);
	}
	
	/**
	 *【消息数据库管理中更新】
	 * 
	 * @param item
	 * @return
	 */
	public int updateMessage(MessageInfo item) {
		ContentValues contentValues = MessageConverter.toContentValues(item);
		// The row is matched only by _id, so the item must carry an id read from the database. An
		// item whose id is still 0 matches no row, and the update then returns 0.
		String whereClause = MessageColumns.COLUMN_ID + " = " + item.getMessageId();
		return update3(MessageColumns.TABLE_NAME, contentValues, whereClause, null);
	}
	
	/**
	 *【消息数据库管理中删除】
	 * 
	 * @param item
	 * @return
	 */
	public int deleteMessage(MessageInfo item) {
		// Uses the same id rule as updateMessage and returns the number of rows removed, 0 or 1.
		String whereClause = MessageColumns.COLUMN_ID + " = " + item.getMessageId();
		return delete3(MessageColumns.TABLE_NAME, whereClause, null);
	}
	
	/**
	 *【批量删除消息】
	 * @param list
	 * @return
	 */
	public int deleteMessages(ArrayList<MessageInfo> list) {
		int delCount = 0;
		if(list != null && !list.isEmpty()) {
			// Joins one equality per non-null item, so items with ids 3 and 7 give "_id = 3 or _id
			// = 7". Null items are skipped; if every item is null, no delete runs and 0 is
			// returned.
			StringBuffer whereSb = new StringBuffer();
			for(MessageInfo messageInfo: list) {
				if(messageInfo != null) {
					if(whereSb.length() > 0) {
						whereSb.append(" or ");
					}
					whereSb.append(MessageColumns.COLUMN_ID + " = " + messageInfo.getMessageId());
				}
			}
			String whereClause = whereSb.toString();
			if(whereSb.length() > 0) {
				delCount = delete3(MessageColumns.TABLE_NAME, whereClause, null);
			}
		}
		return delCount;
	}
	
	/**
	 *【消息数据库管理中查询】
	 * 
	 * @param userId
	 * @return
	 */
	public ArrayList<MessageInfo> queryMessages(String userId) {
		ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();

		String selection = null;
		String[] selectionArgs = null;
		// Both branches also accept rows whose user_id equals defaultUserId. A null userId
		// additionally matches rows whose user_id is NULL; otherwise the given id is bound to the
		// ? placeholder.
		if(userId == null) {
			selection = MessageColumns.COLUMN_USER_ID 
					+ " is NULL or " + MessageColumns.COLUMN_USER_ID + " = " + MessageInfo.defaultUserId;
		} else {
			selection = MessageColumns.COLUMN_USER_ID + " = ?" 
					+ " or " + MessageColumns.COLUMN_USER_ID + " = " + MessageInfo.defaultUserId;
			selectionArgs = new String[] { userId };
		}
		Cursor cursor = query3(MessageColumns.TABLE_NAME, null, selection, selectionArgs, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				MessageInfo message = MessageConverter.fromCursor(cursor);
				if (message != null) {
					messages.add(message);
				}
			} while (cursor.moveToNext());
		}
		
		// The cursor can be closed here because each row has already been copied into its own
		// MessageInfo.
		if (cursor != null) {
			cursor.close();
		}
		
		return messages;
	}
	
	/**
	 * @param platform
	 * @param clientId
	 */
	public void saveClientId(String platform, String clientId) {
		if(context != null) {
			// Each platform name is its own key in the private preferences file, so saving again
			// for the same platform replaces the old id. apply writes to disk in the background.
			SharedPreferences sp = context.getSharedPreferences("sharedpreferences_file_name_push", Context.MODE_PRIVATE);
			Editor edit = sp.edit();
			Log.e(TAG, "set    platform------" + platform + "clientId--------" + clientId);
			edit.putString(platform, clientId);
			edit.apply();
		}
	}
	
	/**
	 * @param platform
	 * @return
	 */
	public String getClientId(String platform) {
		String cId = null;
		// Returns null when the platform has no saved id, or after close has cleared the context.
		if(context != null) {
			SharedPreferences sp = context.getSharedPreferences("sharedpreferences_file_name_push", Context.MODE_PRIVATE);
			cId = sp.getString(platform, null);
			Log.e(TAG, "get    platform------" + platform + "clientId--------" + cId);
		}
		return cId;
	}

	/**
	 * 释放Context引用
	 */
	public void close() {
		context = null;
	}

	/**
	 * The old object keeps its database helper but loses its context, so afterwards its
	 * saveClientId does nothing and its getClientId returns null.
	 */
	public synchronized static void release() {
		if(instance != null) {
			instance.close();
			instance = null;
		}
	}
}
