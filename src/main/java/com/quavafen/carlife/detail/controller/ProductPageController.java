/*
 * Loads a merchant's product list one page at a time. loadProducts posts the current pageId3
 * together with the merchant id. parseProducts then turns the reply's prodlist into ShopProduct
 * objects, stores the server-returned pageid for the next call, and hands the list to the
 * PageCallback. Network and JSON errors both end in callback.onError when a callback is given.
 */
package com.quavafen.carlife.detail.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.net.LiveServiceBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPageController extends LiveServiceBase { 
	public interface PageCallback {
		void onError();
		void onLoaded(ArrayList<ShopProduct> products);
	}

	/**
	 * Page cursor shared between calls: sent as pageid on each request and replaced by the reply's
	 * pageid, starting at 0.
	 */
	public int pageId3;

	protected void parseProducts(JSONObject response, PageCallback callback) {
		try {
			JSONArray arr = response.optJSONArray("prodlist");
			ArrayList<ShopProduct> list = new ArrayList<ShopProduct>();
			// A missing prodlist gives length 0, so the callback still gets an empty list.
			for(int i = 0, length = arr == null ? 0 : arr.length(); i < length; ++i) {
				JSONObject item = arr.getJSONObject(i);
				ShopProduct shop = new ShopProduct();
				shop.fromJson(item);
				list.add(shop);
			}
			pageId3 = response.optInt("pageid");
			callback.onLoaded(list);
		} catch (JSONException e ) {
			if(callback != null){
				callback.onError();
			}
			e.printStackTrace();
		}
	} 

	public void loadProducts(long merchantId, final PageCallback callback) {
		final String url = getUrl(16);  
		try {
			JSONObject params = createParams();
			params.put("pageid", pageId3);
			params.put("merchantid", merchantId);
			JsonResultRequest request = new JsonResultRequest(url, encodeParams(params), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					parseProducts(response, callback);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					NetErrorHandler.handleError(context, error);
					if(callback != null){
						callback.onError();
					}
				}
			});
			requestQueue.add(request);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
