/*
 * Turns a JSON array of coupons into OrderCoupons, one object at a time, through parseCoupon.
 */
package com.quavafen.mine.order.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the coupons of an order detail: [{id, name, money}].
 */
public class OrderCouponParser {

	/**
	 * Null input gives null; entries that are not objects are skipped.
	 */
	public static ArrayList<OrderCoupon> parseCoupons(JSONArray ja) {
		if (ja == null) {
			return null;
		}

		ArrayList<OrderCoupon> ret = new ArrayList<OrderCoupon>();
		int length = ja.length();
		for (int i = 0; i < length; i++) {
			OrderCoupon coupon = parseCoupon(ja.optJSONObject(i));
			if (coupon != null) {
				ret.add(coupon);
			}
		}
		return ret;
	}

	public static OrderCoupon parseCoupon(JSONObject jo) {
		if (jo == null) {
			return null;
		}

		OrderCoupon coupon = new OrderCoupon();
		// Missing fields fall back: id to 0, name to the empty string, money to 0; a null object
		// gives null, which parseCoupons then drops.
		coupon.setId(jo.optLong("id"));
		coupon.setName(jo.optString("name"));
		coupon.setMoney(jo.optDouble("money", 0d));
		return coupon;
	}
}
