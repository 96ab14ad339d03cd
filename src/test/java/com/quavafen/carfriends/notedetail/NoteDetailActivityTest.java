/*
 * Opens note 1003 as a signed-in user, waits for the note and its replies, and joins through the
 * dialog that appears on tapping the note row. It then follows the reply screen that opens, sends
 * a unique reply and checks that the server stored it. The reply screen's result is then delivered
 * back to the detail screen, which must show the new reply. The two activities share no state
 * except the server. Order matters: the reply intent comes from the detail screen, and the result
 * is delivered back to that same detail screen.
 */
package com.quavafen.carfriends.notedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.replynote.ReplyNoteActivity;
import com.quavafen.chaweizhang.R;
import com.quavafen.fragment.MineTab;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.view.component.ItemScrollListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import java.util.concurrent.TimeUnit;

import backend.CarFriendsApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class NoteDetailActivityTest {

	@Test
	public void showsTheRepliesAndAddsAReply() {
		MineTab.signIn(MineTab.newPhone(), "回帖人");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDetailActivity.class)
				.putExtra("key_note_id", 1003L);
		NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
		Stand.until("the replies", () -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return Stand.rows(((ItemScrollListView) detail.findViewById(R.id.main_listview)).getRefreshableView()).contains("我的车也差不多，预热电池会好一点。");
		});
		assertTrue(Stand.rows(((ItemScrollListView) detail.findViewById(R.id.main_listview)).getRefreshableView()).contains("新能源车冬季续航实测"));

		ListView list = ((ItemScrollListView) detail.findViewById(R.id.main_listview)).getRefreshableView();
		// The loop overwrites noteRow on each match, so it ends on the last NoteInfo row, or stays
		// -1 if there is none.
		int noteRow = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof NoteInfo) {
				noteRow = i;
			}
		}
		final int row = noteRow;
		// While the user has not joined, tapping the note row shows a join dialog instead of
		// starting the reply screen.
		list.performItemClick(null, row, 0);
		AlertDialog join = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		join.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The join finishes asynchronously, so the tap is repeated until an activity start is
		// queued. peekNextStartedActivity leaves that start in the queue for the next line to
		// take.
		Stand.until("the join", () -> { list.performItemClick(null, row, 0); return shadowOf(detail).peekNextStartedActivity() != null; });
		// getNextStartedActivity removes the queued start, so it can be read only once.
		Intent replyIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReplyNoteActivity.class.getName(), replyIntent.getComponent().getClassName());

		ReplyNoteActivity reply = Robolectric.buildActivity(ReplyNoteActivity.class, replyIntent).setup().get();
		// The nanoTime suffix keeps this reply distinct from replies left by earlier runs against
		// the same server.
		String text = "冬天记得给电池保温" + System.nanoTime();
		((EditText) reply.findViewById(R.id.contentEditText)).setText(text);
		CompActionBar bar = reply.findViewById(R.id.actionBar);
		((View) ReflectionHelpers.getField(bar, "menuItemView")).performClick();
		Stand.until("the reply sent", reply::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		List<Map<String, Object>> replies = Stand.server().module(CarFriendsApi.class).repliesOf(1003L);
		// The new reply is expected last, so repliesOf must return replies in the order they were
		// added.
		assertEquals(text, replies.get(replies.size() - 1).get("content"));
		// Delivering RESULT_OK to the detail screen should make it reload. Without this step the
		// list would not show the new reply.
		shadowOf(detail).receiveResult(replyIntent, Activity.RESULT_OK, null);
		Stand.until("the reply in the list", () -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return Stand.rows(((ItemScrollListView) detail.findViewById(R.id.main_listview)).getRefreshableView()).contains(text);
		});
	}
}
