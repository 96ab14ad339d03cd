/*
 * Tests posting a note to a car-friends group. The group list's action-bar menu view, reached by
 * reflection, yields the create intent. The test fills in the title and content and feeds a
 * picture path through onActivityResult as the image picker would. It posts with the create
 * screen's own menu view, then checks the result code, toast, server record, uploaded picture and
 * the group list. The second test covers the empty-field checks and confirms that nothing reaches
 * the server.
 */
package com.quavafen.carfriends.createnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quavafen.carfriends.groupnotelist.GroupNoteListActivity;
import com.quavafen.chaweizhang.R;
import com.quavafen.fragment.MineTab;
import com.quavafen.view.component.CompActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java.util.concurrent.TimeUnit;

import backend.CarFriendsApi;
import testsupport.Stand;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateNoteActivityTest {

	/** The note screen as the group's create button opens it. */
	private static Intent createIntent(GroupNoteListActivity list) {
		View root = list.getWindow().getDecorView();
		// The create button is clicked only once the group has loaded and shows 洗车养护.
		Stand.until("the group", () -> Stand.texts(root).contains("洗车养护"));
		CompActionBar bar = list.findViewById(R.id.list_titlebar);
		((View) ReflectionHelpers.getField(bar, "menuItemView")).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(CreateNoteActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static GroupNoteListActivity group(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupNoteListActivity.class)
				.putExtra("key_group_id", id);
		return Robolectric.buildActivity(GroupNoteListActivity.class, intent).setup().get();
	}

	@Test
	public void postsANoteWithAPictureThatListsInItsGroup() throws Exception {
		MineTab.signIn(MineTab.newPhone(), "发帖人");
		GroupNoteListActivity list = group(302L);
		CreateNoteActivity create = Robolectric.buildActivity(CreateNoteActivity.class, createIntent(list)).setup().get();
		// The nanoTime suffix makes the title unique, so notes from other runs cannot match it.
		String title = "打蜡心得" + System.nanoTime();
		((EditText) create.findViewById(R.id.titleEditText)).setText(title);
		((EditText) create.findViewById(R.id.contentEditText)).setText("手工打蜡比机器更均匀。");
		File picture = File.createTempFile("note", ".jpg");
		// A small temporary file with fixed bytes; only its path reaches the screen.
		Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		ArrayList<String> paths = new ArrayList<>();
		paths.add(picture.getPath());
		// Delivers the path list under key_select_image_paths with request code 103 and RESULT_OK,
		// as the picker's result would arrive.
		shadowOf(create).callOnActivityResult(103, Activity.RESULT_OK,
				new Intent().putExtra("key_select_image_paths", paths));
		CompActionBar bar = create.findViewById(R.id.actionBar);
		((View) ReflectionHelpers.getField(bar, "menuItemView")).performClick();

		// Posting runs in the background; the screen finishes only after success.
		Stand.until("the note posted", create::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		assertEquals(create.getString(R.string.carfriends_create_note_commit_success_tips), ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> notes = Stand.server().module(CarFriendsApi.class).notesOfGroup(302L);
		// The newest note is expected at index 0 of notesOfGroup.
		assertEquals(title, notes.get(0).get("title"));
		// The picture reaches the server after the note, so it is polled for on its own.
		Stand.until("the note's picture", () -> !((List<?>) Stand.server().module(CarFriendsApi.class)
				.notesOfGroup(302L).get(0).get("pictures")).isEmpty());
		Stand.until("the note in its group", () -> {
			// Each poll advances the main looper 100 ms, so the group list's refresh can run
			// before its rows are read.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return Stand.rows(((com.quavafen.view.component.ItemScrollListView) list.findViewById(R.id.main_listview)).getRefreshableView()).contains(title);
		});
	}

	@Test
	public void refusesAnEmptyNote() {
		MineTab.signIn(MineTab.newPhone(), "空帖人");
		GroupNoteListActivity list = group(302L);
		CreateNoteActivity create = Robolectric.buildActivity(CreateNoteActivity.class, createIntent(list)).setup().get();
		// The count is taken before any click, so the final check shows that neither click created
		// a note.
		int before = Stand.server().module(CarFriendsApi.class).notesOfGroup(302L).size();
		CompActionBar bar = create.findViewById(R.id.actionBar);
		View send = ReflectionHelpers.getField(bar, "menuItemView");

		// With both fields empty the title message appears, so the title is checked before the
		// content.
		send.performClick();
		assertEquals(create.getString(R.string.carfriends_create_note_title_empty_tips), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.titleEditText)).setText("只有标题");
		send.performClick();
		assertEquals(create.getString(R.string.carfriends_create_note_content_empty_tips), ShadowToast.getTextOfLatestToast());
		// Lets pending work finish, so a request sent in spite of the messages would show in the
		// count below.
		Stand.settle();
		assertTrue(!create.isFinishing());
		assertEquals(before, Stand.server().module(CarFriendsApi.class).notesOfGroup(302L).size());
	}
}
