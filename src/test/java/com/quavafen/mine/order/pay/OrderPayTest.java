/*
 * Covers paying violation orders from commit to completion. commit() opens the violation detail
 * for a plate and engine number, commits once items are selected and returns the pay-screen
 * intent, whose key_order_id extra names the new order. open() builds the pay screen and waits for
 * its pay button to be enabled. Before the pay button is pressed, each test prepares the next
 * result through a payment library's setNext hook, or leaves it unset. next() follows each
 * activity started in turn, and the order's state is read from the server module. Every test uses
 * its own plate, so orders never share records.
 */
package com.quavafen.mine.order.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.quavafen.carlife.violate.detail.ViolateDetailActivity;
import com.quavafen.chaweizhang.wxapi.WXPayEntryActivity;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.pay.strategy.cup.CupRequestActivity;
import com.quavafen.quavafen.R;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.OrderApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

	@Test
	public void committingTwoViolationItemsCreatesAnOrderAndOpensItsPayScreen() {
		Intent intent = commit("粤B0D101", "D1010001");
		assertEquals(OrderPayActivity.class.getName(), intent.getComponent().getClassName());
		long orderId = intent.getLongExtra("key_order_id", 0);
		// The new order carries the two records committed for this car, in this order.
		assertEquals(Arrays.asList(9601L, 9602L), api().order(orderId).get("items"));
		assertEquals(Integer.valueOf(OrderApi.STATUS_WAIT_PAY), api().status(orderId));

		OrderPayActivity pay = open(intent);
		// The amount line appears only after the pay screen has loaded the order.
		assertTrue(Stand.texts(pay.getWindow().getDecorView()).contains("应付金额：￥410.00"));
	}

	@Test
	public void alipayStandInEndsUnpaidAndTheOrderStaysWaitingForPayment() {
		Intent intent = commit("粤B0D102", "D1020001");
		long orderId = intent.getLongExtra("key_order_id", 0);
		OrderPayActivity pay = open(intent);
		pay.findViewById(R.id.payButton).performClick();
		// No result was prepared, so the Alipay path ends with the failure toast.
		Stand.until("the payment's end", () -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		Stand.settle();
		assertEquals(Integer.valueOf(OrderApi.STATUS_WAIT_PAY), api().status(orderId));
		// No request to function 9 of the order service mentions this order's id.
		assertTrue(Stand.server().requests(OrderApi.SERVICE, 9).stream().noneMatch(r -> r.str("orderid").contains(String.valueOf(orderId))));
		assertNull(Shadows.shadowOf(app()).getNextStartedActivity());
		assertTrue(!pay.isFinishing());
	}

	@Test
	public void alipayPaidByTheTestMakesTheOrderPaidAndOpensTheCompletePage() {
		Intent intent = commit("粤B0D103", "D1030001");
		long orderId = intent.getLongExtra("key_order_id", 0);
		OrderPayActivity pay = open(intent);
		// The prepared result leads to the paid status and the complete page asserted below.
		PayTask.setNextResultForTest("resultStatus={9000};memo={};result={}");
		pay.findViewById(R.id.payButton).performClick();
		Intent complete = next("the complete page");
		assertEquals(OrderPayCompleteActivity.class.getName(), complete.getComponent().getClassName());
		assertEquals(Integer.valueOf(OrderApi.STATUS_PAID), api().status(orderId));
		// The pay screen finishes itself once the complete page starts.
		assertTrue(pay.isFinishing());

		OrderPayCompleteActivity done = Robolectric.buildActivity(OrderPayCompleteActivity.class, complete).setup().get();
		assertTrue(Stand.texts(done.getWindow().getDecorView()).contains(String.valueOf(orderId)));
	}

	@Test
	public void weChatPaidThroughItsEntryScreenMakesTheOrderPaid() {
		Intent intent = commit("粤B0D109", "D1090001");
		long orderId = intent.getLongExtra("key_order_id", 0);
		OrderPayActivity pay = open(intent);
		// Payment types are chosen by their visible label.
		choose(pay, "微信支付");
		WXAPIFactory.setNextPayResultForTest(0);
		pay.findViewById(R.id.payButton).performClick();
		// The WeChat answer comes back as a started WXPayEntryActivity. Only building it lets the
		// complete page start.
		Intent entry = next("WeChat's answer");
		assertEquals(WXPayEntryActivity.class.getName(), entry.getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, entry).setup();
		assertEquals(OrderPayCompleteActivity.class.getName(), next("the complete page").getComponent().getClassName());
		assertEquals(Integer.valueOf(OrderApi.STATUS_PAID), api().status(orderId));
	}

	@Test
	public void unionPayPaidByTheTestMakesTheOrderPaid() {
		Intent intent = commit("粤B0D108", "D1080001");
		long orderId = intent.getLongExtra("key_order_id", 0);
		OrderPayActivity pay = open(intent);
		choose(pay, "银联支付");
		UPPayAssistEx.setNextResultForTest("success");
		pay.findViewById(R.id.payButton).performClick();
		// UnionPay goes through CupRequestActivity, which likewise has to be built before the
		// complete page starts.
		Intent plugin = next("the UnionPay screen");
		assertEquals(CupRequestActivity.class.getName(), plugin.getComponent().getClassName());
		Robolectric.buildActivity(CupRequestActivity.class, plugin).setup();
		assertEquals(OrderPayCompleteActivity.class.getName(), next("the complete page").getComponent().getClassName());
		assertEquals(Integer.valueOf(OrderApi.STATUS_PAID), api().status(orderId));
	}

	@Test
	public void wftStandInEndsUnpaidThroughWeChatsEntryScreen() {
		Intent intent = commit("粤B0D111", "D1110001");
		long orderId = intent.getLongExtra("key_order_id", 0);
		OrderPayActivity pay = open(intent);
		// Nothing is prepared on this path. Its answer still arrives through WeChat's entry screen
		// and ends with the failure toast.
		choose(pay, "微信支付（威富通）");
		pay.findViewById(R.id.payButton).performClick();
		Robolectric.buildActivity(WXPayEntryActivity.class, next("WeChat's answer")).setup();
		Stand.until("the payment's end", () -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(Integer.valueOf(OrderApi.STATUS_WAIT_PAY), api().status(orderId));
		assertNull(Shadows.shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void payingAnOrderNoLongerWaitingShowsTheServersRefusal() {
		Intent intent = commit("粤B0D110", "D1100001");
		long orderId = intent.getLongExtra("key_order_id", 0);
		OrderPayActivity pay = open(intent);
		// The status changes after the pay screen has loaded, so the screen still offers payment
		// and the server's refusal arrives as a toast.
		api().setStatus(orderId, OrderApi.STATUS_CANCELLED);
		PayTask.setNextResultForTest("resultStatus={9000};memo={};result={}");
		pay.findViewById(R.id.payButton).performClick();
		Stand.until("the refusal", () -> "该订单不是待付款状态".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Clears the prepared result so it cannot carry over to a later payment in the same
		// process.
		PayTask.setNextResultForTest(null);
		assertEquals(Integer.valueOf(OrderApi.STATUS_CANCELLED), api().status(orderId));
		assertNull(Shadows.shadowOf(app()).getNextStartedActivity());
	}

	/** Opens the car's violations as launch_vc_illegal_detail does, commits the selected items and answers the started intent. */
	private static Intent commit(String plate, String engine) {
		// Obtains the server before the screen is launched and starts its requests.
		Stand.server();
		LaunchDispatcher.dispatchJson(app(), "{\"launch\":\"launch_vc_illegal_detail\",\"launchParams\":{\"car_num\":\""
				+ plate + "\",\"eng_num\":\"" + engine + "\"}}");
		Intent intent = Shadows.shadowOf(app()).getNextStartedActivity();
		// Not made visible: the list's pull-to-refresh header bounces without end once drawn.
		ActivityController<ViolateDetailActivity> controller = Robolectric.buildActivity(ViolateDetailActivity.class, intent)
				.create().start().resume();
		View commit = controller.get().findViewById(R.id.commitButton);
		// The commit button is enabled only once the violation items are loaded and selected.
		Stand.until("the selected items", commit::isEnabled);
		commit.performClick();
		Intent pay = next("the pay screen");
		// The violation screen is torn down only after its pay intent has been captured.
		controller.pause().stop().destroy();
		return pay;
	}

	private static OrderPayActivity open(Intent intent) {
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
		Stand.until("the order", () -> pay.findViewById(R.id.payButton).isEnabled());
		return pay;
	}

	/**
	 * Clicks every radio button whose text equals payType. If none matches, the screen keeps its
	 * default type.
	 */
	private static void choose(OrderPayActivity pay, String payType) {
		RadioGroup group = pay.findViewById(R.id.pay_type_group);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton) group.getChildAt(i);
			if (payType.equals(button.getText().toString())) {
				button.performClick();
			}
		}
	}

	/**
	 * Each call consumes the next started intent. The array cell lets the lambda hand back the
	 * intent it found.
	 */
	private static Intent next(String what) {
		Intent[] next = new Intent[1];
		Stand.until(what, () -> (next[0] = Shadows.shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	private static OrderApi api() {
		return Stand.server().module(OrderApi.class);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
