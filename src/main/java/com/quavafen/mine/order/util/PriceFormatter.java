/*
 * Locale.US keeps a dot as the decimal separator whatever the device locale; 2.5 gives "2.50".
 */
package com.quavafen.mine.order.util;

import java.util.Locale;

/**
 * Formats money amounts for display, always with two decimals: 123 gives "123.00".
 */
public class PriceFormatter {

	public static String format(double price) {
		return String.format(Locale.US, "%.2f", price);
	}
}
