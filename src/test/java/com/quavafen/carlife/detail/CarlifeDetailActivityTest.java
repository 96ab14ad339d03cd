/*
 * Tests a shop's detail screen: the favourite icon toggles along with the server's favourite ids,
 * and the services tab leads to a services list whose rows open comments for one product. It also
 * checks that favouriting while signed out sends the user to sign in without any request. The open
 * helper builds the detail screen and waits for the shop's name, and other test classes reuse it
 * to reach this screen.
 */
package com.quavafen.carlife.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavafen.account.LoginActivity;
import com.quavafen.carlife.comments.CarlifeCommentsActivity;
import com.quavafen.carlife.list.CarlifeListActivityTest;
import com.quavafen.fragment.MineTab;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.AccountApi;
import backend.CarlifeApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class CarlifeDetailActivityTest {

	@Test
	public void favouriteTogglesOnTheStandIn() {
		String phone = MineTab.newPhone();
		MineTab.signIn(phone, "Fan");
		String user = Stand.server().module(AccountApi.class).userIdByPhone(phone);
		CarlifeApi api = Stand.server().module(CarlifeApi.class);
		CarlifeDetailActivity activity = open(RuntimeEnvironment.getApplication(), 1, 1002);
		ImageView fav = activity.findViewById(R.id.carlife_detail_action_fav);

		fav.performClick();
		// Both the server's favourite ids and the icon's drawable must change before the wait
		// ends, so a screen that updates only one of them fails.
		Stand.until("the favourite kept", () -> api.favouriteIds(user).contains(1002L)
				&& icon(fav) == R.drawable.carlife_fav_icon_light);
		fav.performClick();
		Stand.until("the favourite dropped", () -> !api.favouriteIds(user).contains(1002L)
				&& icon(fav) == R.drawable.carlife_fav_icon);
	}

	@Test
	public void shopServicesListEachServiceAndARowOpensItsComments() {
		CarlifeDetailActivity detail = open(RuntimeEnvironment.getApplication(), 5, 5001);
		detail.findViewById(R.id.detail_shop_info_more_server_tab).performClick();
		TextView more = detail.findViewById(R.id.detail_server_show_more);
		// The label gives the total number of services, two for shop 5001.
		assertEquals("查看全部2项服务", more.getText().toString());
		more.performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShopServerActivity.class.getName(), intent.getComponent().getClassName());
		ShopServerActivity services = Robolectric.buildActivity(ShopServerActivity.class, intent).setup().get();
		ListView list = services.<PullToRefreshListView>findViewById(R.id.carlife_shopserver_list).getRefreshableView();
		Stand.until("the shop's services", () -> CarlifeListActivityTest.rows(list).containsAll(Arrays.asList("小保养", "大保养")));
		// Tapping a service row starts the comments screen for that one product.
		CarlifeListActivityTest.click(list, "大保养");
		Intent comments = shadowOf(services).getNextStartedActivity();
		assertEquals(CarlifeCommentsActivity.class.getName(), comments.getComponent().getClassName());
		// Product 50012 is the id the row passes for "大保养". The 0 default makes a missing extra
		// fail.
		assertEquals(50012L, comments.getLongExtra("comment_product_id", 0));
		assertEquals("大保养", comments.getStringExtra("server_name"));
	}

	@Test
	public void favouriteWhileSignedOutAsksToSignIn() {
		MineTab.signedOut();
		CarlifeDetailActivity activity = open(RuntimeEnvironment.getApplication(), 1, 1004);
		// The request count is taken before the click, so the final check shows that the click
		// added none.
		int requests = Stand.server().requests(CarlifeApi.SERVICE, 19).size();
		activity.findViewById(R.id.carlife_detail_action_fav).performClick();
		// The login screen is started from the application context, so it is read from the
		// application's shadow instead of the activity's.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, Stand.server().requests(CarlifeApi.SERVICE, 19).size());
	}

	/** The detail screen as a list row opens it, once the shop's name shows. */
	public static CarlifeDetailActivity open(Context context, int type, long id) {
		Stand.server();
		Intent intent = new Intent(context, CarlifeDetailActivity.class);
		intent.putExtra(CarlifeDetailActivity.DETAIL_ID_EXTRA, id);
		intent.putExtra(CarlifeDetailActivity.DETAIL_TYPE_EXTRA, type);
		CarlifeDetailActivity activity = Robolectric.buildActivity(CarlifeDetailActivity.class, intent).setup().get();
		// The shop's last three id digits are its 1-based position in shopNames(type). For id
		// 1002, 1002 % 1000 is 2, minus 1 gives index 1, the second name. Ids outside that pattern
		// pick the wrong name or throw.
		String name = Stand.server().module(CarlifeApi.class).shopNames(type)
				.get((int) (id % 1000) - 1);
		Stand.until("the shop's detail", () -> Stand.texts(activity.getWindow().getDecorView()).contains(name));
		return activity;
	}

	private static int icon(ImageView view) {
		// getCreatedFromResId gives the resource the drawable came from. A missing drawable yields
		// 0, which matches no icon.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
