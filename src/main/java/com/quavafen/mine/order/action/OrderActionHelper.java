/*
 * Routes an order row's button: an order waiting for payment opens OrderPayActivity with its order
 * id and service type as extras, and every other case is left to the caller. handleAction goes
 * through startPay to startOrderPay, which builds the intent.
 */
package com.quavafen.mine.order.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.mine.order.data.OrderInfo;
import com.quavafen.mine.order.pay.OrderPayActivity;
import com.quavafen.utils.AppUtils;

/**
 * What an order's action button does, and the way to the pay screen.
 */
public class OrderActionHelper {

	/**
	 * Handles the action button of an order row: an order waiting for payment (status 1) opens the
	 * pay screen. False for any other order, whose caller then opens the detail.
	 */
	public static boolean handleAction(Context context, OrderInfo orderInfo) {
		if (context == null || orderInfo == null) {
			return false;
		}
		// Only status 1 is handled here; every other status, closed ones included, returns false.
		if (orderInfo.getStatus() == 1) {
			startPay(context, orderInfo);
			return true;
		}
		return false;
	}

	/**
	 * Opens the pay screen for this order. A null order does nothing.
	 */
	public static void startPay(Context context, OrderInfo orderInfo) {
		if (orderInfo != null) {
			startOrderPay(context, orderInfo.getOrderId(), orderInfo.getServiceType());
		}
	}

	/**
	 * Opens the pay screen for an order by id and service type (14 for violation orders). Started
	 * as a new task, so any context will do.
	 */
	public static void startOrderPay(Context context, long orderId, int serviceType) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context, OrderPayActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is what lets a non-Activity context start the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("key_order_id", orderId);
		intent.putExtra("key_order_servicetype", serviceType);
		AppUtils.startActivitySafely(context, intent);
	}
}
