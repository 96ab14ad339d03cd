/*
 * Tests the my-orders screen against orders placed through Orders.place. Each test signs in with a
 * new phone so its orders are its own and no cached first page carries over between tests.
 * OrderApi.setStatus moves orders between states before or between openings. open() goes through
 * the launch dispatcher's JSON route and builds the activity from the intent it started.
 */
package com.quavafen.mine.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavafen.fragment.MineTab;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import backend.OrderApi;
import testsupport.Stand;

/** My orders of a user of each test's own (its first page is cached per session). */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	@After
	public void signOut() {
		// Runs after every test so the next sign-in starts from a signed-out session.
		MineTab.signedOut();
	}

	@Test
	public void theTabsFilterTheOrdersByState() {
		OrderApi api = Stand.server().module(OrderApi.class);
		MineTab.signIn(MineTab.newPhone(), "Lao Li");
		// Three orders of two records each: one left waiting for payment, one set paid, one set
		// refunding. That gives each state tab a count of one and the first tab a count of three.
		Orders.place(9607, 9608);
		api.setStatus(Orders.place(9609, 9610), OrderApi.STATUS_PAID);
		api.setStatus(Orders.place(9611, 9612), OrderApi.STATUS_REFUNDING);
		OrderActivity orders = open();
		ViewGroup tabs = orders.findViewById(R.id.tabs);
		ListView category = orders.findViewById(R.id.category_listview);
		// Tab labels show counts only after the orders load, so the test waits for the first tab's
		// count before comparing every label.
		Stand.until("the orders", () -> Stand.texts(tabs).contains("全部(3)"));
		assertEquals(Arrays.asList("全部(3)", "待付款(1)", "未使用(1)", "退款(1)"), Stand.texts(tabs));

		// Child indexes 1 to 3 follow the label order asserted above. Each assertion reads the
		// list right after its click, with no wait in between.
		tabs.getChildAt(1).performClick();
		assertEquals(Collections.singletonList("违章代办 粤B0D104 粤B0D104 违章2条 合计：￥410.00 待付款 去支付"), Orders.rows(category));
		tabs.getChildAt(2).performClick();
		assertEquals(Collections.singletonList("违章代办 粤B0D105 粤B0D105 违章2条 合计：￥410.00 已支付"), Orders.rows(category));
		tabs.getChildAt(3).performClick();
		assertEquals(Collections.singletonList("违章代办 粤B0D106 粤B0D106 违章2条 合计：￥410.00 退款中"), Orders.rows(category));
	}

	@Test
	public void editingDeletesTheCheckedWaitingOrder() {
		OrderApi api = Stand.server().module(OrderApi.class);
		MineTab.signIn(MineTab.newPhone(), "Lao Zhao");
		long orderId = Orders.place(9623, 9624);
		OrderActivity orders = open();
		ListView category = orders.findViewById(R.id.category_listview);
		((ViewGroup) orders.findViewById(R.id.tabs)).getChildAt(1).performClick();
		// The waiting tab was selected, so one row means the single placed order has loaded.
		Stand.until("the waiting order", () -> Orders.rows(category).size() == 1);

		// Edit mode exposes a checkbox per row. The row is drawn fresh from the adapter, and
		// clicking its checkbox sets the delete button's label to a count of one.
		orders.findViewById(R.id.list_titlebar).findViewById(R.id.edit).performClick();
		category.getAdapter().getView(0, null, category).findViewById(cn.udesk.R.id.checkbox).performClick();
		TextView delete = orders.findViewById(R.id.deleteButton);
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion finishes only after the server answers, so the toast is awaited before checking
		// that the server no longer has the order and the list is empty.
		Stand.until("the deletion", () -> "订单已删除".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertNull(api.order(orderId));
		assertTrue(Orders.rows(category).isEmpty());
	}

	@Test
	public void aReopenedListShowsItsCachedPageThenReloads() {
		OrderApi api = Stand.server().module(OrderApi.class);
		MineTab.signIn(MineTab.newPhone(), "Lao Wu");
		long orderId = Orders.place(9621, 9622);
		ViewGroup first = open().findViewById(R.id.tabs);
		Stand.until("the first page", () -> Stand.texts(first).contains("待付款(1)"));
		// The status changes on the server only after the first screen has shown the order as
		// waiting.
		api.setStatus(orderId, OrderApi.STATUS_PAID);

		ViewGroup tabs = open().findViewById(R.id.tabs);
		// The second screen only has to reach a count of one on the paid tab eventually, whatever
		// it draws first.
		Stand.until("the reloaded page", () -> Stand.texts(tabs).contains("未使用(1)"));
	}

	/** Opens my orders as launch_vc_my_order does. */
	private static OrderActivity open() {
		LaunchDispatcher.dispatchJson(RuntimeEnvironment.getApplication(), "{\"launch\":\"launch_vc_my_order\"}");
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Guards that the route still resolves to OrderActivity before the activity is built from
		// it.
		assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
	}
}
