/*
 * Converts a message between three forms: a JSON object from the push payload, a ContentValues row
 * for inserting or updating, and a MessageInfo read back from a database cursor. It also parses
 * floating-window parameters from JSON into FloatWinParamsInfo. Every method is static and keeps
 * no state, returns null when its input is null, and relies on the column names in MessageColumns.
 */
package com.quavafen.push.data;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class MessageConverter {
	
	/**
	 * Missing keys fall back to the org.json defaults: optString gives an empty string, and optInt
	 * or optLong gives 0. time and messageId are not read from JSON, so they stay 0 until the
	 * caller sets them.
	 */
	public static MessageInfo fromJson(JSONObject object) {
        MessageInfo messageInfo = null;
        if (object != null) {
            messageInfo = new MessageInfo();
            
            messageInfo.setServerId(object.optString("server_id"));
            messageInfo.setIconUrl(object.optString("icon"));
            messageInfo.setTitle(object.optString("title"));
            messageInfo.setContent(object.optString("content"));
            messageInfo.setShowType(object.optInt("showType")); 
            messageInfo.setNotifyType(object.optInt("notifyType"));
            // The explicit null fallback keeps userId null when the key is absent, instead of an
            // empty string. The stored user_id is then NULL, which queryMessages(null) matches
            // with its is NULL clause.
            messageInfo.setUserId(object.optString("userId", null));
            messageInfo.setResponseType(object.optInt("responseType"));
            messageInfo.setResponseParams(object.optString("responseParams"));
            messageInfo.setPassThrough(object.optInt("pass_through"));
            messageInfo.setType(object.optInt("type"));
            messageInfo.setSendTime(object.optLong("send_time"));
            messageInfo.setClientStat(object.optInt("client_stat"));
        }
        return messageInfo;
    }
	
	/**
	 * messageId is left out, so an insert lets SQLite assign _id and an update never changes it.
	 * checked, type and passThrough are not stored either. Booleans become 1 or 0 to fit the
	 * INTEGER columns.
	 */
	public static ContentValues toContentValues(MessageInfo messageInfo) {
        ContentValues values = null;
        if (messageInfo != null) {
            values = new ContentValues();
            values.put(MessageColumns.COLUMN_SERVER_ID, messageInfo.getServerId());
            values.put(MessageColumns.COLUMN_ICON_URL, messageInfo.getIconUrl());
            values.put(MessageColumns.COLUMN_TITLE, messageInfo.getTitle());
            values.put(MessageColumns.COLUMN_CONTENT, messageInfo.getContent());
            values.put(MessageColumns.COLUMN_TIME, messageInfo.getTime());
            values.put(MessageColumns.COLUMN_HAS_READ, messageInfo.getHasRead() ? 1 : 0);
            values.put(MessageColumns.COLUMN_SHOW_TYPE, messageInfo.getShowType()); 
            values.put(MessageColumns.COLUMN_NOTIFY_TYPE, messageInfo.getNotifyType());
            values.put(MessageColumns.COLUMN_RESPONSE_TYPE, messageInfo.getResponseType());
            values.put(MessageColumns.COLUMN_RESPONSE_PARAMS, messageInfo.getResponseParams());
            values.put(MessageColumns.COLUMN_HAS_HANDLE, messageInfo.getHasHandle() ? 1 : 0);
            values.put(MessageColumns.COLUMN_USER_ID, messageInfo.getUserId());
            values.put(MessageColumns.COLUMN_SEND_TIME, messageInfo.getSendTime());
            values.put(MessageColumns.COLUMN_CLIENT_STAT, messageInfo.getClientStat());
        }
        return values;
    }

	/**
	 * Reads only the row the cursor currently points to, and the caller moves the cursor, as
	 * queryMessages does. Every column must be present in the query, because getColumnIndex
	 * returns -1 for an absent column.
	 */
	public static MessageInfo fromCursor(Cursor cursor) {
        MessageInfo info = null;
        if (cursor != null) {
            info = new MessageInfo();
            info.setMessageId(cursor.getLong(cursor.getColumnIndex(MessageColumns.COLUMN_ID)));
            info.setServerId(cursor.getString(cursor.getColumnIndex(MessageColumns.COLUMN_SERVER_ID)));
            info.setIconUrl(cursor.getString(cursor.getColumnIndex(MessageColumns.COLUMN_ICON_URL)));
            info.setTitle(cursor.getString(cursor.getColumnIndex(MessageColumns.COLUMN_TITLE)));
            info.setContent(cursor.getString(cursor.getColumnIndex(MessageColumns.COLUMN_CONTENT)));
            info.setTime(cursor.getLong(cursor.getColumnIndex(MessageColumns.COLUMN_TIME)));
            // A flag reads as true only when its stored value is exactly 1; any other number reads
            // as false.
            info.setHasRead(cursor.getLong(cursor.getColumnIndex(MessageColumns.COLUMN_HAS_READ)) == 1);
            info.setShowType(cursor.getInt(cursor.getColumnIndex(MessageColumns.COLUMN_SHOW_TYPE)));
            info.setNotifyType(cursor.getInt(cursor.getColumnIndex(MessageColumns.COLUMN_NOTIFY_TYPE)));
            info.setResponseType(cursor.getInt(cursor.getColumnIndex(MessageColumns.COLUMN_RESPONSE_TYPE)));
            info.setResponseParams(cursor.getString(cursor.getColumnIndex(MessageColumns.COLUMN_RESPONSE_PARAMS)));
            info.setHasHandle(cursor.getInt(cursor.getColumnIndex(MessageColumns.COLUMN_HAS_HANDLE)) == 1);
            info.setUserId(cursor.getString(cursor.getColumnIndex(MessageColumns.COLUMN_USER_ID)));
            info.setSendTime(cursor.getLong(cursor.getColumnIndex(MessageColumns.COLUMN_SEND_TIME)));
            info.setClientStat(cursor.getInt(cursor.getColumnIndex(MessageColumns.COLUMN_CLIENT_STAT)));
        }
        return info;
    }
	
	/**
	 * Reads the floating-window parameters with the same empty-string and zero defaults. showShare
	 * is true only when the value is 1, so an absent key gives false. The background color comes
	 * from the key backgroudColor.
	 */
	public static FloatWinParamsInfo floatWinParamsFromJson(JSONObject object) {
		FloatWinParamsInfo floatWinParam = null;
        if (object != null) {
        	floatWinParam = new FloatWinParamsInfo();
        	floatWinParam.setViewType(object.optInt("viewType"));
        	floatWinParam.setTitle(object.optString("title"));
        	floatWinParam.setImgUrl(object.optString("imgUrl"));
        	floatWinParam.setContent(object.optString("content"));
        	floatWinParam.setIntent(object.optString("intent"));
        	floatWinParam.setHtmlUrl(object.optString("htmlUrl"));
        	floatWinParam.setButtonText(object.optString("buttonText"));
        	floatWinParam.setBackgroundColor(object.optString("backgroudColor"));
        	floatWinParam.setHtmlContent(object.optString("htmlContent"));
        	floatWinParam.setShowShare(object.optInt("showShare", 0) == 1);
        	floatWinParam.setShareContent(object.optString("shareContent"));
        	floatWinParam.setShareIcon(object.optString("shareIcon"));
        	floatWinParam.setShareUrl(object.optString("shareUrl"));
        }
        return floatWinParam;
	}
}
