package com.quavafen.push.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavafen.push.strategy.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushDbHelperTest {

	@Test
	public void upgradeFromFirstVersionAddsEveryLaterColumnAndKeepsRows() {
		Context context = RuntimeEnvironment.getApplication();
		// Must happen before any PushDbHelper opens "push.db"; otherwise the helper would create a
		// current table and the upgrade would never run.
		SQLiteDatabase old = context.openOrCreateDatabase("push.db", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, icon_url TEXT, title TEXT,"
				+ " content TEXT, time INTEGER, has_read INTEGER, show_type INTEGER, notify_type INTEGER,"
				+ " response_type INTEGER, response_params TEXT, has_handle INTEGER, user_id TEXT)");
		old.execSQL("INSERT INTO message (title) VALUES ('old')");
		// Sets the database's user_version, which SQLiteOpenHelper compares with the helper's own
		// version to decide that onUpgrade must run, here from 1.
		old.setVersion(1);
		old.close();

		SQLiteDatabase db = new PushDbHelper(context).getWritableDatabase();
		Set<String> columns = new HashSet<>();
		try (Cursor c = db.rawQuery("PRAGMA table_info(" + MessageColumns.TABLE_NAME + ")", null)) {
			while (c.moveToNext()) {
				columns.add(c.getString(c.getColumnIndexOrThrow("name")));
			}
		}
		assertTrue(columns.contains(MessageColumns.COLUMN_SERVER_ID));
		assertTrue(columns.contains(MessageColumns.COLUMN_SEND_TIME));
		assertTrue(columns.contains(MessageColumns.COLUMN_CLIENT_STAT));

		ContentValues values = new ContentValues();
		values.put(MessageColumns.COLUMN_SERVER_ID, "s1");
		values.put(MessageColumns.COLUMN_CLIENT_STAT, 1);
		// An insert that names the new columns would fail if they were missing; the count of 2
		// afterwards also shows the old row survived.
		db.insert(MessageColumns.TABLE_NAME, null, values);
		try (Cursor c = db.query(MessageColumns.TABLE_NAME, null, null, null, null, null, MessageColumns.COLUMN_ID)) {
			assertEquals(2, c.getCount());
		}
		// The helper must end at version 4, so the upgrade covers every step from 1 up to 4.
		assertEquals(4, db.getVersion());
	}

	@Test
	public void onlyADownloadOperateYieldsATask() {
		MessageInfo message = new MessageInfo();
		// operate 2 with type 3 and a url gives a task with exactly those values; the second
		// payload keeps type 3 but uses operate 1, and gives null.
		message.setResponseParams("{\"operate\":2,\"operateParams\":{\"type\":3,\"url\":\"http://127.0.0.1/p.zip\"}}");
		DownloadTask task = MessageUtils.parseAction(message);
		assertEquals(3, task.getType());
		assertEquals("http://127.0.0.1/p.zip", task.getUrl());

		message.setResponseParams("{\"operate\":1,\"operateParams\":{\"type\":3}}");
		assertNull(MessageUtils.parseAction(message));
	}
}
