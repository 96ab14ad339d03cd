/*
 * Checks the my-reviews screen and deleting from its detail. A fresh user posts two reviews
 * straight to the server, and the list opened through MyCommentLauncher must show both texts.
 * Tapping the first data row must open ReviewDetailActivity on the second review. Confirming the
 * delete dialog must leave the server with only the other review's id and finish the detail
 * screen.
 */
package com.quavafen.mine.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.quavafen.account.net.AccountManager;
import com.quavafen.carlife.list.CarlifeListActivityTest;
import com.quavafen.fragment.MineTab;
import com.quavafen.jump.action.MyCommentLauncher;
import com.quavafen.mine.review.detail.ReviewDetailActivity;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.AccountApi;
import backend.CarlifeApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

	@Test
	public void myReviewsListsTheUsersReviewsAndDeletingOneRemovesIt() throws Exception {
		String phone = MineTab.newPhone();
		MineTab.signIn(phone, "Critic");
		String user = Stand.server().module(AccountApi.class).userIdByPhone(phone);
		CarlifeApi api = Stand.server().module(CarlifeApi.class);
		// The nanoTime suffix makes each text unique, so contains checks cannot match reviews left
		// on the shared server by other runs.
		String first = "停车方便，收费合理，服务很好 " + System.nanoTime();
		String second = "洗车干净，价格公道，下次还来 " + System.nanoTime();
		post(1003, first);
		post(1004, second);
		// The end check keeps only the id at index 1. Because the detail opened shows the
		// second-posted review, this list must hold that review first.
		List<Long> ids = api.reviewIdsOf(user);
		assertEquals(2, ids.size());

		new MyCommentLauncher().jump(RuntimeEnvironment.getApplication(), null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ReviewActivity list = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
		Stand.until("both reviews listed", () -> CarlifeListActivityTest.rows(rows).contains(first)
				&& CarlifeListActivityTest.rows(rows).contains(second));

		// getAdapter here includes header rows, so position getHeaderViewsCount is the first data
		// row.
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.contentBottomLayout).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReviewDetailActivity.class.getName(), open.getComponent().getClassName());
		ReviewDetailActivity detail = Robolectric.buildActivity(ReviewDetailActivity.class, open).setup().get();
		assertTrue(Stand.texts(detail.getWindow().getDecorView()).contains(second));
		// The first action-bar menu item raises the delete confirmation.
		detail.findViewById(R.id.actionbar_menu_item_1).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.until("the review deleted", () -> api.reviewIdsOf(user).equals(ids.subList(1, 2)) && detail.isFinishing());
	}

	/**
	 * Op 1 on function 11 posts a four-star review for the merchant. The text goes into the JSON
	 * unescaped, so it must not contain quotes or backslashes.
	 */
	private static void post(long merchant, String text) throws Exception {
		String body = "{\"access_token\":\"" + AccountManager.getInstance().getToken() + "\",\"op\":1,\"merchantid\":"
				+ merchant + ",\"star\":4,\"comment\":\"" + text + "\"}";
		Stand.post("live_service/common?funid=11", body);
	}
}
