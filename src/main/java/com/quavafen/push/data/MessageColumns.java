/*
 * Names the message table and its columns, and builds the SQL that creates and drops that table,
 * so the other classes refer to columns through these constants instead of literal strings.
 * PushDbHelper runs the create statement on a fresh database, and MessageConverter uses the same
 * names when it maps rows to and from MessageInfo.
 */
package com.quavafen.push.data;

/**
 * 消息数据库表字段映射
 */
public class MessageColumns {
	public static final String TABLE_NAME 			= "message";
	public static final String COLUMN_ID 			= "_id";
	public static final String COLUMN_SERVER_ID 	= "server_id";
	public static final String COLUMN_ICON_URL 		= "icon_url";
	public static final String COLUMN_TITLE 		= "title";
	public static final String COLUMN_CONTENT 		= "content";
	public static final String COLUMN_TIME 			= "time";
	public static final String COLUMN_HAS_READ 		= "has_read";
	public static final String COLUMN_SHOW_TYPE 	= "show_type";
	public static final String COLUMN_NOTIFY_TYPE 	= "notify_type";
	public static final String COLUMN_RESPONSE_TYPE = "response_type";
	public static final String COLUMN_RESPONSE_PARAMS = "response_params";
	public static final String COLUMN_HAS_HANDLE 	= "has_handle";
	public static final String COLUMN_USER_ID 		= "user_id";
	
	public static final String COLUMN_SEND_TIME 		= "send_time";
	public static final String COLUMN_CLIENT_STAT 		= "client_stat";

	/**
	 * Built once when the class loads. _id is an autoincrementing integer key, and flags such as
	 * has_read and has_handle are INTEGER columns that the converter fills with 1 or 0. A column
	 * added here also needs an ALTER step in PushDbHelper.onUpgrade for databases that already
	 * exist.
	 */
	public static final String SQL_CREATE_TABLE = new StringBuilder().
	append("CREATE TABLE ").append(TABLE_NAME).append(" (")
	.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
	.append(COLUMN_SERVER_ID).append(" TEXT,")
	.append(COLUMN_ICON_URL).append(" TEXT,")
	.append(COLUMN_TITLE).append(" TEXT,")
	.append(COLUMN_CONTENT).append(" TEXT,")
	.append(COLUMN_TIME).append(" INTEGER,")
	.append(COLUMN_HAS_READ).append(" INTEGER,")
	.append(COLUMN_SHOW_TYPE).append(" INTEGER,")
	.append(COLUMN_NOTIFY_TYPE).append(" INTEGER,")
	.append(COLUMN_RESPONSE_TYPE).append(" INTEGER,")
	.append(COLUMN_RESPONSE_PARAMS).append(" TEXT,")
	.append(COLUMN_HAS_HANDLE).append(" INTEGER,")
	.append(COLUMN_USER_ID).append(" TEXT,")
	.append(COLUMN_SEND_TIME).append(" INTEGER,")
	.append(COLUMN_CLIENT_STAT).append(" INTEGER")
	.append(")").toString();

	public static final String SQL_DROP_TABLE = "drop table if exists " + TABLE_NAME;
}
