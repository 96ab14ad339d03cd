/*
 * Drives the group note list for group 101 as a freshly signed-in user and checks that the group's
 * notes and name appear on screen. It then taps every row's join button and confirms two results:
 * the server records the user as a member, and the success toast is built from the group's name.
 */
package com.quavafen.carfriends.groupnotelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavafen.chaweizhang.R;
import com.quavafen.fragment.MineTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.AccountApi;
import backend.CarFriendsApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class GroupNoteListActivityTest {

	@Test
	public void listsTheGroupsNotesAndKeepsTheJoin() {
		String phone = MineTab.newPhone();
		MineTab.signIn(phone, "圈友");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupNoteListActivity.class)
				.putExtra("key_group_id", 101L);
		// setup() takes the activity through create, start and resume, so its first load has been
		// requested before the wait below begins.
		GroupNoteListActivity activity = Robolectric.buildActivity(GroupNoteListActivity.class, intent).setup().get();
		View root = activity.getWindow().getDecorView();
		Stand.until("the group's notes", () -> {
			// Each retry drains 100 ms of queued main-looper work, so posted list updates land
			// before the rows are read again.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return Stand.rows(activity.listView.getRefreshableView()).contains("SUV多久做一次四轮定位？");
		});
		assertTrue(Stand.rows(activity.listView.getRefreshableView()).contains("分享一次SUV保养经历"));
		assertTrue(Stand.texts(root).contains("SUV车友圈"));

		ListView list = activity.listView.getRefreshableView();
		// Stand.until only returns once the rows are loaded, so every row view built here holds a
		// note. Rows without a join button are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The row view comes fresh from the adapter rather than from the screen, so the click
			// runs the listener the adapter attached.
			View join = list.getAdapter().getView(i, null, list).findViewById(R.id.joinButton);
			if (join != null) {
				join.performClick();
			}
		}
		// The join answers asynchronously, so the check retries until the newest toast names the
		// group.
		Stand.until("the join's answer", () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("SUV车友圈"));
		AccountApi account = Stand.server().module(AccountApi.class);
		// Membership is read from the server by the user id behind the signed-in phone, which
		// shows the join reached the server and did not only change the screen.
		assertTrue(Stand.server().module(CarFriendsApi.class).isMember(101L, account.userIdByPhone(phone)));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.carfriends_join_group_success, "SUV车友圈"),
				ShadowToast.getTextOfLatestToast());
	}
}
