/*
 * Holds one coupon's id, name and discount as OrderCouponParser sets them, with 0, the empty
 * string and 0 for missing fields.
 */
package com.quavafen.mine.order.data;

/**
 * A coupon the user may use on an order ("coupon" of the order detail): its id, what it is called
 * and the money it takes off.
 */
public class OrderCoupon {
	private long id;
	private String name;
	private double money;

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
