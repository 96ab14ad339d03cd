/*
 * Reports whether an order may be cancelled: true only for status -1, 0, 1, 5 or 6.
 */
package com.quavafen.mine.order.data;

public class OrderStatusUtil {
	public static boolean isCancellable(OrderInfo order) {
		if(order != null) {
			int status = order.getStatus();
			if(status == -1 ||
					status == 0 ||
					status == 1 ||
					status == 6||
					status == 5) {
				return true;
			}
		}
		
		return false;
	}
}
