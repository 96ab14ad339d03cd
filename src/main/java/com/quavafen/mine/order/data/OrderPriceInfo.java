/*
 * Plain mutable bean with both fields starting null; the amount stays a string, so no parsing or
 * rounding happens here.
 */
package com.quavafen.mine.order.data;

/**
 * One line of an order's price list: what is charged and the amount as the server writes it.
 */
public class OrderPriceInfo {
	private String name;
	private String price;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
