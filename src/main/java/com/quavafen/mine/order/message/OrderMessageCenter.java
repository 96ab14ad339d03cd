/*
 * Lazily creates one shared dispatcher for order messages. getInstance is synchronized, so
 * concurrent first calls still make only one instance, and nothing here ever releases it.
 */
package com.quavafen.mine.order.message;

import com.quavafen.base.message.MessageDispatcher;

/**
 * Process-wide dispatcher of the order messages (refund, comment and pay-record results): every
 * handler registered for a code gets its own copy of each message sent under that code.
 */
public class OrderMessageCenter extends MessageDispatcher {

	private static OrderMessageCenter instance;

	private OrderMessageCenter() {
		super();
	}

	public static synchronized OrderMessageCenter getInstance() {
		if (instance == null) {
			instance = new OrderMessageCenter();
		}
		return instance;
	}
}
