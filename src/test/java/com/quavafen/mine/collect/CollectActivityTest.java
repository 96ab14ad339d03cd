/*
 * Checks the favourites screen end to end. A fresh user signs in, three favourite shops are posted
 * straight to the server, and the screen is opened through its launcher. The test then enters edit
 * mode, checks two rows and confirms the delete dialog. It waits until the server keeps one
 * favourite and the list shows only the unchecked row. The boxes helper counts rows by their
 * choose checkbox.
 */
package com.quavafen.mine.collect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quavafen.account.net.AccountManager;
import com.quavafen.carlife.list.CarlifeListActivityTest;
import com.quavafen.fragment.MineTab;
import com.quavafen.jump.action.MyCollectLauncher;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import backend.AccountApi;
import backend.CarlifeApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

	@Test
	public void myFavouritesListsTheShopsAndDeletingTwoRemovesBoth() throws Exception {
		String phone = MineTab.newPhone();
		MineTab.signIn(phone, "Keeper");
		String user = Stand.server().module(AccountApi.class).userIdByPhone(phone);
		CarlifeApi api = Stand.server().module(CarlifeApi.class);
		// The body carries the signed-in token, so this must follow signIn. Op 1 with three busiid
		// entries adds shops 1002, 1003 and 1004, and the next line checks they are on the server
		// in that order.
		Stand.post("live_service/common?funid=19", "{\"access_token\":\"" + AccountManager.getInstance().getToken() + "\",\"op\":1,\"list\":["
				+ "{\"busiid\":1002,\"type\":1},{\"busiid\":1003,\"type\":1},{\"busiid\":1004,\"type\":1}]}");
		assertEquals(Arrays.asList(1002L, 1003L, 1004L), api.favouriteIds(user));

		new MyCollectLauncher().jump(RuntimeEnvironment.getApplication(), null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CollectActivity activity = Robolectric.buildActivity(CollectActivity.class, intent).setup().get();
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(R.id.main_listview)).getRefreshableView();
		// Rows arrive after the screen's own load, so nothing is touched until three checkbox rows
		// exist.
		Stand.until("the three favourites", () -> boxes(rows) == 3);

		activity.findViewById(R.id.edit).performClick();
		Stand.settle();
		int checked = 0;
		String kept = null;
		// The first two rows with a checkbox get checked. The text of any later checkbox row is
		// remembered as the one that must survive; with three rows exactly one is kept.
		for (int i = 0; i < rows.getChildCount(); i++) {
			CheckBox box = rows.getChildAt(i).findViewById(R.id.choose);
			if (box != null && checked < 2) {
				box.setChecked(true);
				checked++;
			} else if (box != null) {
				kept = Stand.texts(rows.getChildAt(i)).get(0);
			}
		}
		activity.findViewById(R.id.deleteButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.until("two favourites deleted", () -> api.favouriteIds(user).size() == 1);
		// The lambda below needs an effectively final copy of kept.
		String rest = kept;
		Stand.until("the list reloaded with the rest", () -> boxes(rows) == 1 && Stand.texts(rows).contains(rest));
	}

	/**
	 * Counts only the list's current child views that hold a choose checkbox, not the adapter's
	 * full count.
	 */
	private static int boxes(ListView rows) {
		int n = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i).findViewById(R.id.choose) != null) {
				n++;
			}
		}
		return n;
	}
}
