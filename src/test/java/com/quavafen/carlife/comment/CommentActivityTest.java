/*
 * Posts merchant reviews through CommentActivity and checks what the server stored. start() builds
 * an activity from an intent after asserting that the intent names that class, and write() sets
 * the rating and text and then taps submit. One test goes from a shop's detail page to a listed
 * comment. One shows that a zero rating is refused before anything is sent. One picks a service in
 * the chooser, feeds its result back, and posts a review with a price.
 */
package com.quavafen.carlife.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.quavafen.carlife.comments.CarlifeCommentsActivity;
import com.quavafen.carlife.detail.CarlifeDetailActivity;
import com.quavafen.carlife.detail.CarlifeDetailActivityTest;
import com.quavafen.carlife.list.CarlifeListActivityTest;
import com.quavafen.fragment.MineTab;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.CarlifeApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Test
	public void commentWithStarsAndTextIsPostedThenListed() {
		MineTab.signIn(MineTab.newPhone(), "Reviewer");
		CarlifeDetailActivity detail = CarlifeDetailActivityTest.open(RuntimeEnvironment.getApplication(), 1, 1003);
		ViewGroup dock = detail.findViewById(R.id.carlife_detail_dock);
		// The first child of the detail dock opens the comment screen.
		dock.getChildAt(0).performClick();
		CommentActivity activity = start(shadowOf(detail).getNextStartedActivity(), CommentActivity.class);
		// The nanoTime suffix makes the text unique, so the later list check cannot match a review
		// left by another run.
		String text = "车位充足，出入方便，收费也合理 " + System.nanoTime();
		write(activity, 4, text);
		Stand.until("the success tip", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new review is read at index 0, so reviewsOf must list the newest review first.
		Map<String, Object> posted = Stand.server().module(CarlifeApi.class).reviewsOf(1003).get(0);
		assertEquals(text, posted.get("content"));
		assertEquals(4, ((Number) posted.get("star")).intValue());
		assertTrue(activity.isFinishing());

		Intent comments = new Intent(detail, CarlifeCommentsActivity.class)
				.putExtra("comment_shop_id", 1003L).putExtra("detail_type", 1);
		CarlifeCommentsActivity list = start(comments, CarlifeCommentsActivity.class);
		ListView content = list.findViewById(R.id.carlife_commentlist_content);
		Stand.until("the comment in the list", () -> CarlifeListActivityTest.rows(content).contains(text));
	}

	@Test
	public void commentWithoutStarsIsRefused() {
		MineTab.signIn(MineTab.newPhone(), "NoStars");
		int before = Stand.server().module(CarlifeApi.class).reviewsOf(1004).size();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		intent.putExtra(CommentActivity.EXTRA_SERVICE_TYPE, 1);
		intent.putExtra(CommentActivity.EXTRA_MERCHANT_ID, 1004L);
		CommentActivity activity = start(intent, CommentActivity.class);
		// The text is long enough that only the missing rating can be the reason for the refusal.
		write(activity, 0, "没有打分的点评内容，字数已经足够十五个字");
		// Stand.settle() runs any pending work, so a request that was wrongly sent would already
		// show in the count below.
		Stand.settle();
		assertEquals("请给商家打分", ShadowToast.getTextOfLatestToast());
		assertEquals(before, Stand.server().module(CarlifeApi.class).reviewsOf(1004).size());
	}

	@Test
	public void brokeNamesTheChosenServiceAndItsPrice() {
		MineTab.signIn(MineTab.newPhone(), "Broker");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		intent.putExtra("service_type", 2);
		intent.putExtra("merchantid", 2002L);
		intent.putExtra("comment_with_broke", true);
		CommentActivity activity = start(intent, CommentActivity.class);
		activity.findViewById(R.id.broke_service_more_bt).performClick();
		Intent choose = shadowOf(activity).getNextStartedActivity();
		BrokeServiceChooseListActivity chooser = start(choose, BrokeServiceChooseListActivity.class);
		ExpandableListView services = chooser.findViewById(R.id.carlife_choose_service_list);
		Stand.until("the services", () -> CarlifeListActivityTest.rows(services).contains("洗车"));
		// Child rows of the expandable list exist only once their group is expanded. Without this
		// step the service row could not be found to click.
		services.expandGroup(0);
		CarlifeListActivityTest.click(services, "精致洗车");
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// The chooser's result intent is handed back to the comment screen by hand, because the
		// two activities are not linked by Robolectric.
		shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertEquals("精致洗车", activity.<TextView>findViewById(R.id.broke_service_name).getText().toString());

		activity.<EditText>findViewById(R.id.broke_price_edit).setText("45");
		String text = "精致洗车四十五元，洗得很干净 " + System.nanoTime();
		write(activity, 5, text);
		Stand.until("the success tip", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> posted = Stand.server().module(CarlifeApi.class).reviewsOf(2002).get(0);
		assertEquals(text, posted.get("content"));
		assertEquals("精致洗车", ((Map<?, ?>) posted.get("serviceobj")).get("servicename"));
		// The price is typed as "45" and is compared as a number within 0.001, so 45 and 45.0 both
		// pass.
		assertEquals(45.0, ((Number) posted.get("price")).doubleValue(), 0.001);
	}

	/**
	 * The class-name check fails the test at the wrong screen instead of building an activity from
	 * an intent meant for another one.
	 */
	private static <T extends android.app.Activity> T start(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * A rating of 0 leaves the bar unrated, which is how the refusal case is produced.
	 */
	private static void write(CommentActivity activity, int stars, String text) {
		activity.<RatingBar>findViewById(R.id.edit_info_comment_ratingbar).setRating(stars);
		activity.<EditText>findViewById(R.id.edit_info_more_price_multiview).setText(text);
		View submit = activity.findViewById(R.id.actionbar).findViewById(R.id.edit);
		// performClick fires even on a hidden view, so visibility is asserted first to prove a
		// user could tap the button.
		assertEquals(View.VISIBLE, submit.getVisibility());
		submit.performClick();
	}
}
