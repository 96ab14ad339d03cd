/*
 * Follows a paid order through refund and cancellation on its detail screen. The order is placed
 * and set paid on the server, then the screen is opened through launch_vc_order_detail. A commit
 * with no reason must leave the status unchanged. With a reason, the status becomes refunding and
 * RefundSuccessActivity starts; that screen's check-order button must lead back to the same order.
 * Cancelling the refund on the still-open detail screen returns the status to paid.
 */
package com.quavafen.mine.order.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.mine.order.Orders;
import com.quavafen.mine.order.refund.RefundSuccessActivity;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import backend.OrderApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	@Test
	public void aRefundRequestNeedsAReasonAndMakesThePaidOrderRefundingUntilItIsCancelled() {
		OrderApi api = Stand.server().module(OrderApi.class);
		long orderId = Orders.place(9613, 9614);
		api.setStatus(orderId, OrderApi.STATUS_PAID);
		Application app = RuntimeEnvironment.getApplication();
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_order_detail\",\"launchParams\":{\"orderid\":" + orderId
				+ ",\"servicetype\":14}}");
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
		View refund = detail.findViewById(R.id.refundButton);
		// The refund button is shown only once the order has loaded as paid, so this wait also
		// covers the load.
		Stand.until("the paid order", () -> refund.getVisibility() == View.VISIBLE && refund.isShown());
		refund.performClick();

		// With no reason chosen the commit only toasts. The settle call lets any pending work run
		// before the status is checked as still paid.
		detail.findViewById(R.id.commitButton).performClick();
		assertEquals("请至少选择一个退款原因", ShadowToast.getTextOfLatestToast());
		Stand.settle();
		assertEquals(Integer.valueOf(OrderApi.STATUS_PAID), api.status(orderId));

		ViewGroup reasons = detail.findViewById(R.id.reasonItemLayout);
		reasons.getChildAt(0).performClick();
		detail.findViewById(R.id.commitButton).performClick();
		// A one-element array lets the lambda store the intent it found.
		Intent[] next = new Intent[1];
		Stand.until("the refund", () -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(RefundSuccessActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(Integer.valueOf(OrderApi.STATUS_REFUNDING), api.status(orderId));
		// The same detail screen must redraw with the refunding status text.
		Stand.until("the refunding order", () -> Stand.texts(detail.getWindow().getDecorView()).contains("退款中"));

		RefundSuccessActivity success = Robolectric.buildActivity(RefundSuccessActivity.class, next[0]).setup().get();
		success.findViewById(R.id.checkOrder).performClick();
		Intent check = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), check.getComponent().getClassName());
		// The order id travels under key_order_id; 0 is the fallback that a missing extra would
		// produce.
		assertEquals(orderId, check.getLongExtra("key_order_id", 0));

		// The original detail screen now offers cancelling, and the server must be back to paid
		// afterwards.
		View cancel = detail.findViewById(R.id.cancelRefundButton);
		assertTrue(cancel.isShown());
		cancel.performClick();
		Stand.until("the refund cancelled", () -> api.status(orderId) == OrderApi.STATUS_PAID);
	}
}
