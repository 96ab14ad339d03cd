/*
 * Drives the message centre from the Mine tab. Three messages with show types 1, 0 and 2 are
 * stored for a signed-in user. The messages entry must open PushCenterActivity with show type 1,
 * and that screen must list the first two but not the third. A long click on one row and a click
 * on the dialog's positive button must remove it both from the list and from PushManager2's store,
 * which is read back through the callback reply with code 61002.
 */
package com.quavafen.push.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavafen.fragment.MineTab;
import com.quavafen.push.PushManager2;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class PushCenterActivityTest {

	@Test
	public void theMessageCentreListsStoredMessagesAndDeletesOne() {
		String phone = MineTab.newPhone();
		// A fresh phone number per run, built into every title, keeps these messages apart from
		// any that other tests stored.
		MineTab.signIn(phone, "Reader");
		PushManager2 push = PushManager2.getInstance(RuntimeEnvironment.getApplication());
		// The only way this test stores a message; the show types 1, 0 and 2 set which of the
		// three the centre lists.
		push.markMessageViewed(message("Kept " + phone, 1), false);
		push.markMessageViewed(message("Dropped " + phone, 0), false);
		push.markMessageViewed(message("Elsewhere " + phone, 2), false);

		ActivityController<MainActivity> main = MineTab.open();
		MineTab.fragment(main.get()).getView().findViewById(R.id.messages).performClick();
		Intent intent = Shadows.shadowOf(main.get()).getNextStartedActivity();
		assertEquals(PushCenterActivity.class.getName(), intent.getComponent().getClassName());
		// The entry passes show type 1; the centre then lists the show-type 1 and 0 messages but
		// not the type 2 one, as asserted below.
		assertEquals(1, intent.getIntExtra(PushCenterActivity.KEY_MESSAGE_SHOWTYPE, 0));

		PushCenterActivity centre = Robolectric.buildActivity(PushCenterActivity.class, intent).setup().get();
		ListView list = centre.findViewById(R.id.push_center_list);
		// The list fills asynchronously, so the test waits for both rows before asserting the
		// third is absent.
		Stand.until("the stored messages", () -> shown(list).contains("Kept " + phone) && shown(list).contains("Dropped " + phone));
		assertFalse(shown(list).contains("Elsewhere " + phone));

		int row = position(list, "Dropped " + phone);
		// getChildAt takes an index among the laid-out children, so the adapter position is offset
		// by the first visible position; for example, row 3 with first visible position 1 is child
		// 2.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
		// The positive button of the confirmation dialog opened by the long click carries out the
		// deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.until("the deletion", () -> !shown(list).contains("Dropped " + phone));
		assertTrue(shown(list).contains("Kept " + phone));

		AtomicReference<List<String>> stored = new AtomicReference<>();
		// Reads the store back, so the test checks that the deletion reached PushManager2 and not
		// only the list view.
		push.queryMessages(true, (what, msgs) -> {
			if (what == 61002) {
				List<String> titles = new ArrayList<>();
				for (MessageInfo m : msgs) {
					titles.add(m.getTitle());
				}
				stored.set(titles);
			}
		});
		Stand.until("the stored list", () -> stored.get() != null);
		assertTrue(stored.get().contains("Kept " + phone));
		assertFalse(stored.get().contains("Dropped " + phone));
	}

	private static MessageInfo message(String title, int showType) {
		MessageInfo info = new MessageInfo();
		info.setTitle(title);
		info.setContent("text of " + title);
		info.setShowType(showType);
		info.setResponseType(2);
		// responseType 2 with a toast launch whose content repeats the title, so every message
		// carries a valid action.
		info.setResponseParams("{\"launch\":\"launch_vc_toast\",\"launchParams\":{\"content\":\"" + title + "\"}}");
		return info;
	}

	private static int position(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			// Every item is cast to MessageInfo, so the adapter must hold MessageInfo items; -1
			// means no row has that title.
			if (title.equals(((MessageInfo) list.getItemAtPosition(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	private static List<String> shown(ListView list) {
		// A ListView creates row views only for its laid-out height, so it is measured at exactly
		// 1080 by 4000 and laid out before texts are collected; 4000 pixels is tall enough for the
		// few rows here.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return Stand.texts(list);
	}
}
