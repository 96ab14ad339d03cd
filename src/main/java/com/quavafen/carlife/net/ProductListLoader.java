/*
 * Loads pages of shop products for a service type or for a search key. It asks LocationService for
 * a location and, once one arrives, builds the request. A pageId field inherited from
 * LiveServiceBase acts as the paging cursor. The loader sends it with each request and replaces it
 * with the "pageid" from each non-empty reply. Replies are parsed by JsonParser into products and
 * filter categories. The callback then gets either onSuccessEmpty, or onCategoriesLoaded followed
 * by onProductsLoaded, or onFailure.
 */
package com.quavafen.carlife.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.bean.FilterData;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.location.locator.LocationService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListLoader extends LiveServiceBase {

	/**
	 * Extends ControlListListener so one object receives both the filter categories and the
	 * product page.
	 */
	public static interface ProductListCallback extends ControlListListener {
		public void onSuccessEmpty();

		public void onProductsLoaded(ArrayList<ShopProduct> products, String adh5);

		public void onFailure();
	}

	public static interface ControlListListener {
		public void onCategoriesLoaded(ArrayList<FilterData> categories);
	}

	private LocationService locationManager;

	public ProductListLoader() {
		super();
		locationManager = LocationService.getInstance(context);
	}

	/**
	 * The request is deferred until LocationService delivers a location; the received LocationInfo
	 * itself is not read here.
	 */
	public void loadByServiceType(final int type,
			final HashMap<String, ArrayList<String>> hashMap,
			final ProductListCallback callback) {
		locationManager.requestLocation(new LocationService.LocationCallback() {

			@Override
			public void onLocationReceived(LocationInfo info) {
				requestByServiceType(type, hashMap, callback);
			}
		});
	}

	public void requestByServiceType(int type,
			HashMap<String, ArrayList<String>> hashMap,
			final ProductListCallback callback) {
		String urlPath = getUrl(2);

		try {
			JSONObject obj = createParams();
			// pageId is the cursor kept from the previous reply, so successive calls fetch
			// successive pages.
			obj.put("pageid", pageId);
			obj.put("servicetype", type);
			if (hashMap != null && !hashMap.isEmpty()) {
				// The filters are sent only when at least one key is present; a null or empty map
				// sends no "filtervalue".
				obj.put("filtervalue", JsonParser.toJsonArray(hashMap));
			}
			JsonResultRequest request = new JsonResultRequest(urlPath,
					encodeParams(obj), new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							ArrayList<ShopProduct> products = JsonParser
									.parseListItems(response.optJSONArray("prodlist"));
							JSONArray categ = response
									.optJSONArray("controllist");
							// Empty is reported only for the first page (pageId 0). pageId is then
							// left at 0. An empty later page still goes to onProductsLoaded with
							// an empty list.
							if (pageId == 0 && products.isEmpty()) {
								callback.onSuccessEmpty();
							} else {
								// If "pageid" is missing, paging ends with -1. Example: a
								// reply with pageid 2 makes the next call send 2.
								pageId = response.optInt("pageid", -1);
								ArrayList<FilterData> ft = JsonParser
										.parseControlItems(categ);
								String adh5 = response.optString("adh5");
								// Categories are delivered before the products, and only when the
								// parser returns a list.
								if (ft != null) {
									callback.onCategoriesLoaded(ft);
								}
								callback.onProductsLoaded(products, adh5);
							}
						}
					}, new Response.ErrorListener() {
		
						@Override
						public void onErrorResponse(VolleyError error) {
							if(callback != null){
								callback.onFailure();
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

	/**
	 * Same flow as loadByServiceType, but the search key replaces the service type in the request.
	 */
	public void loadByKey(final String key,
			final HashMap<String, ArrayList<String>> hashMap,
			final ProductListCallback callback) {
		locationManager.requestLocation(new LocationService.LocationCallback() {

			@Override
			public void onLocationReceived(LocationInfo info) {
				requestByKey(key, hashMap, callback);
			}
		});
	}

	public void requestByKey(String key,
			HashMap<String, ArrayList<String>> hashMap,
			final ProductListCallback callback) {
		String urlPath = getUrl(3);

		try {
			JSONObject obj = createParams();
			obj.put("pageid", pageId);
			// The search text is sent as "key" in place of "servicetype"; paging and filters work
			// as in requestByServiceType.
			obj.put("key", key);
			if (hashMap != null && !hashMap.isEmpty()) {
				obj.put("filtervalue", JsonParser.toJsonArray(hashMap));
			}
			JsonResultRequest request = new JsonResultRequest(urlPath,
					encodeParams(obj), new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							ArrayList<ShopProduct> products = JsonParser
									.parseListItems(response.optJSONArray("prodlist"));
							JSONArray categ = response
									.optJSONArray("controllist");
							// Same paging rule as requestByServiceType: an empty first page
							// reports onSuccessEmpty, and any other reply moves pageId to the
							// reply's value, or -1 if none.
							if (pageId == 0 && products.isEmpty()) {
								callback.onSuccessEmpty();
							} else {
								pageId = response.optInt("pageid", -1);
								ArrayList<FilterData> ft = JsonParser
										.parseControlItems(categ);
								String adh5 = response.optString("adh5");
								if (ft != null) {
									callback.onCategoriesLoaded(ft);
								}
								callback.onProductsLoaded(products, adh5);
							}
						}
					}, new Response.ErrorListener() {
		
						@Override
						public void onErrorResponse(VolleyError error) {
							if(callback != null){
								callback.onFailure();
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
