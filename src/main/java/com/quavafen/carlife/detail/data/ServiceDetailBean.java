/*
 * Parses a service shop's detail reply on top of the shared ShopDetailBean fields. The reply's
 * type chooses how pricelist is read: type 1 fills parkingPrices and sorts them, type 4 fills
 * gasPrices, and any other type leaves both null. It then reads parking info, the brand, the
 * service and group-buy lists, plugin ids, contact details, recommended items and 4S brand
 * objects. Lists that are built only when their array is present stay null otherwise, while
 * parkTypes and phones are always created.
 */
package com.quavafen.carlife.detail.data;

import android.util.Log;

import com.quavafen.carlife.bean.ActionItem;
import com.quavafen.carlife.edit.bean.Car4SBrandBean;
import com.quavafen.carlife.edit.bean.GasStationPriceBean;
import com.quavafen.carlife.edit.bean.ParkingPriceBean;
import com.quavafen.carlife.edit.bean.ShopPhone;
import com.quavafen.carlife.list.product.ShopProduct;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceDetailBean extends ShopDetailBean {
	public String curPrice, priceAdd;
	public int serviceCount;
	public ArrayList<GasStationPriceBean> gasPrices;
	public ArrayList<ParkingPriceBean> parkingPrices;
	public ArrayList<ShopProduct> services;
	public ArrayList<ShopProduct> groupBuys;
	public ArrayList<Integer> parkTypes;
	public int parkSpaceType;
	public int brandId;
	public ArrayList<Car4SBrandBean> brands;	
	public ArrayList<ShopPhone> phones;
	public String address;
	public double lng, lat;
	public int groupBuyCount;
	public String opTime;
	public ArrayList<Integer> pluginIds;
	public String introduce;
	/**
	 * False only when opr_type is 2; a missing opr_type reads as 0, so the shop counts as open.
	 */
	public boolean open;
	
	/**
	 * One recommend entry, exposed through ActionItem with content as its name and value as its
	 * value.
	 */
	public class ServiceItem implements ActionItem {
		public int type, action;
		public String content, value, icon;
		public long id;
		
		void parseJson(JSONObject json) {
			type = json.optInt("type");
			content = json.optString("content");
			action = json.optInt("action");
			value = json.optString("value");
			icon = json.optString("icon");
			id = json.optLong("id");
		}

		@Override
		public String getName() {
			return content;
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public long getId() {
			return 0;
		}

		@Override
		public int getAction() {
			return action;
		}
	}
	
	public ArrayList<ServiceItem> recommends;

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		// serviceCount comes from its own servicescount key, not from the size of services.
		serviceCount = json.optInt("servicescount");
		curPrice = json.optString("curprice");
		
		// type is read only to choose the price parser and is not stored; for example, type 1 with
		// a pricelist of two objects gives two ParkingPriceBeans and leaves gasPrices null.
		int type = json.optInt("type");  
		if(type == 1) {
			JSONArray priceArray = json.optJSONArray("pricelist");
			if (priceArray != null) {			
				parkingPrices = new ArrayList<ParkingPriceBean>();
				for (int i = 0; i < priceArray.length(); i++) {					
					JSONObject object = priceArray.optJSONObject(i);
					if (object != null) {
						ParkingPriceBean bean = new ParkingPriceBean();
						bean.fromJson(object);
						parkingPrices.add(bean);
					}
				}
				// Sorted with TypeWeekComparator after every entry is read, so the reply's
				// pricelist order is not kept.
				Collections.sort(parkingPrices, new ParkingPriceBean.TypeWeekComparator());
			}
		} else if(type == 4) {			
			JSONArray gapPriceJsonArray = json.optJSONArray("pricelist");
			Log.d("carlife", "gapPriceJsonArray = " + gapPriceJsonArray);
			if (gapPriceJsonArray != null) {				
				gasPrices = new ArrayList<GasStationPriceBean>();
				for (int i = 0; i < gapPriceJsonArray.length(); i++) {					
					JSONObject object = gapPriceJsonArray.optJSONObject(i);
					if (object != null) {
						GasStationPriceBean gap = new GasStationPriceBean();
						gap.fromJson(object);
						gasPrices.add(gap);
					}
				}
			}
		}
		//停车信息 priceAdd, parkTypes, parkSpaceType
		priceAdd = json.optString("price_add");
		JSONArray parkArray = json.optJSONArray("parktypelist");
		parkTypes = new ArrayList<Integer>();
		if (parkArray != null) {
			for (int i = 0; i < parkArray.length(); i++) {
				// optInt turns an entry that cannot be read as a number into 0.
				parkTypes.add(parkArray.optInt(i));
			}
		}
		// Guarantees at least one entry: a missing or empty parktypelist becomes the single value
		// 100.
		if (parkTypes.isEmpty()) {
			parkTypes.add(100);
		}
		parkSpaceType = json.optInt("parkspacetype");

		//4S店信息 brandId, brands
		brandId = json.optInt("brandid"); 	

		//服务商服务列表 services
		JSONArray serviceArray = json.optJSONArray("services");
		if (serviceArray != null) {	
			services = new ArrayList<ShopProduct>();
			for (int i = 0; i < serviceArray.length(); i++) {					
				JSONObject object = serviceArray.optJSONObject(i);
				if (object != null) {
					ShopProduct servicesBean = new ShopProduct();
					servicesBean.fromJson(object);
					services.add(servicesBean);
				}
			}
		}

		// pluginIds stays null when pluginlist is absent, so readers must check it before use.
		JSONArray pluginArray = json.optJSONArray("pluginlist");
		if (pluginArray != null) {	
			pluginIds = new ArrayList<Integer>();
			for (int i = 0; i < pluginArray.length(); i++) {					
				pluginIds.add(pluginArray.optInt(i));
			}
		}
		
		//团购列表
		JSONArray groupArray = json.optJSONArray("groupbuy");
		if (groupArray != null) {	
			groupBuys = new ArrayList<ShopProduct>();
			for (int i = 0; i < groupArray.length(); i++) {					
				JSONObject object = groupArray.optJSONObject(i);
				if (object != null) {
					ShopProduct bean = new ShopProduct();
					bean.fromJson(object);
					groupBuys.add(bean);
				}
			}
		}
		// groupBuyCount is read from its own key and may differ from groupBuys.size().
		groupBuyCount = json.optInt("groupbuycount");
		opTime = json.optString("oprtime");
		introduce = json.optString("introduce");
		// Created before the phone array is checked, so phones is empty rather than null when
		// phone is absent.
		phones = new ArrayList<ShopPhone>();
		
		address = json.optString("address");
		// optDouble gives NaN, not 0, when lng or lat is missing.
		lng = json.optDouble("lng");
		lat = json.optDouble("lat");
		JSONArray phoneArray = json.optJSONArray("phone");
		if (phoneArray != null) {
			for (int i = 0; i < phoneArray.length(); i++) {
				JSONObject object = phoneArray.optJSONObject(i);
				if (object != null) {
					ShopPhone phone = new ShopPhone();
					phone.readJson(object);
					phones.add(phone);
				}
			}
		}
		JSONArray recommendArray = json.optJSONArray("recommend");
		if (recommendArray != null) {	
			recommends = new ArrayList<ServiceItem>();
			for (int i = 0; i < recommendArray.length(); i++) {				
				JSONObject object = recommendArray.optJSONObject(i);
				if (object != null) {
					ServiceItem bean = new ServiceItem();
					bean.parseJson(object);
					recommends.add(bean);
				}
			}
		}
		
		JSONArray carServiceArray = json.optJSONArray("brandobjlist");
		if (carServiceArray != null) {	
			brands = new ArrayList<Car4SBrandBean>();
			for (int i = 0; i < carServiceArray.length(); i++) {

				JSONObject object = carServiceArray.optJSONObject(i);
				if (object != null) {
					Car4SBrandBean carServiceBean = new Car4SBrandBean();
					carServiceBean.fromJson(object);
					brands.add(carServiceBean);
				}
			}
		}
		
		open = json.optInt("opr_type") != 2;
	}
}
