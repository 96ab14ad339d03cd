/*
 * Only setters are shown. A long holds any 32-bit ARGB value without it turning negative.
 */
package com.quavafen.mine.order.data;

/**
 * A tag shown on an order's review: its text and its colour (ARGB).
 */
public class OrderTag {
	private long color;
	private String name;

	public void setColor(long color) {
		this.color = color;
	}

	public void setName(String name) {
		this.name = name;
	}
}
