/*
 * Maps a numeric detail type to the view that renders a shop's detail page, casting the bean to
 * ServiceDetailBean in every branch.
 */
package com.quavafen.carlife.detail.view;

import android.content.Context;

import com.quavafen.carlife.detail.data.ServiceDetailBean;
import com.quavafen.carlife.detail.data.ShopDetailBean;

public class DetailContentFactory {

	public static CarlifeDetailContentBase<?>  create(Context context, 
		ShopDetailBean dataBean, int detailType, long shopId) {
		// Types 1, 4, 6, 8 and 9 share the parking-style view, 5 gets the 4S view, and 2 plus any
		// unlisted value fall back to ShopDetailView; each cast throws ClassCastException if the
		// bean is not a ServiceDetailBean.
		switch (detailType) {
		case 1:
		case 4:
		case 6:
		case 8:
		case 9:
			return new ParkingContent(context, (ServiceDetailBean)dataBean, detailType, shopId);
		case 2:
			return new ShopDetailView(context, (ServiceDetailBean) dataBean, detailType, shopId);
		case 5:
			return new FourSShopContent(context, (ServiceDetailBean)dataBean, detailType, shopId);
		default:
			return new ShopDetailView(context, (ServiceDetailBean) dataBean, detailType, shopId);
		}
	}
}
