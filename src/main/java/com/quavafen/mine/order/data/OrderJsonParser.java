/*
 * Converts server JSON into order-related beans and back, and maps region rows from JSON or a
 * database cursor. Each list parser walks a JSONArray and hands every element to its matching
 * single-object parser. It skips elements that are not objects and returns null only when the
 * array itself is null. parseOrder builds the widest object, pulling nested offers and price lists
 * through parseServiceItems and parsePriceList. parseRegions flattens a region tree for
 * RegionDbHelper, and regionFromCursor reads the stored rows back out for RegionDbManager.
 */
package com.quavafen.mine.order.data;

import android.database.Cursor;

import com.quavafen.carlife.edit.bean.GasStationPriceBean;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.WeiZhangInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderJsonParser {
	
	/**
	 * Returns null for a null array but an empty list for an empty one. An element that is not a
	 * JSON object makes getJSONObject throw; the catch skips just that entry, so the remaining
	 * entries still parse.
	 */
	public static ArrayList<OrderInfo> parseOrders(JSONArray ja) {
		if(ja == null) {
			return null;
		}
		
		ArrayList<OrderInfo> ret = new ArrayList<OrderInfo>();
		int length = ja.length();
		for(int i=0; i<length; i++) {
			try {
				OrderInfo order = parseOrder(ja.getJSONObject(i));
				if(order != null) {
					ret.add(order);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Missing keys never throw here: the opt accessors give 0, 0.0 or an empty string instead, so
	 * an absent key and a zero value look the same to callers. The gas price, order content and
	 * prompt lists are set only when their key holds an array; otherwise they keep whatever
	 * OrderInfo starts with.
	 */
	public static OrderInfo parseOrder(JSONObject jo) {
		if(jo == null) {
			return null;
		}
		
		OrderInfo order = new OrderInfo();
		order.setId(jo.optLong("id"));
		order.setName(jo.optString("name"));
		order.setExpressFee(jo.optDouble("express_fee", 0f));
		order.setExpressProvince(jo.optString("express_p"));
		order.setExpressCity(jo.optString("express_c"));
		order.setExpressRegion(jo.optString("express_r"));
		order.setExpressStreet(jo.optString("express_s"));
		order.setExpressZip(jo.optString("express_zip"));
		order.setExpressName(jo.optString("express_name"));
		order.setPhone(jo.optString("phone"));
		order.setDescription(jo.optString("description"));
		order.setIcon(jo.optString("icon"));
		order.setPrice(jo.optDouble("price", 0f));
		order.setOldPrice(jo.optDouble("oldprice", 0f));
		order.setTotalPrice(jo.optDouble("total", 0f));
		order.setNum(jo.optInt("num"));
		order.setAction(jo.optInt("action"));
		order.setValue(jo.optString("value"));
		order.setDistance(jo.optString("distance"));
		order.setStar(jo.optLong("star"));
		order.setLng(jo.optDouble("lng", 0f));
		order.setLat(jo.optDouble("lat", 0f));
		order.setServiceType(jo.optInt("servicetype"));
		order.setCommentNum(jo.optInt("commentnum"));
		order.setProdType(jo.optString("prodtype"));
		// Each of the three flags is true only for the exact value 1, so a missing key (read as 0)
		// and a value of 2 both give false.
		order.setRefundable(jo.optInt("refundable")==1);
		order.setNeedFd(jo.optInt("needfd")==1);
		order.setShowFd(jo.optInt("showfd")==1);
		order.setMerchantId(jo.optLong("merchantid"));
		// Entries of gas_price that are not objects are skipped, so the stored list can be shorter
		// than the JSON array. Each kept entry fills itself through its own fromJson.
		JSONArray jsonGasPricesArray = jo.optJSONArray("gas_price");
		if(null != jsonGasPricesArray){
			List<GasStationPriceBean> gasPriceList = new ArrayList<GasStationPriceBean>();
			for(int i=0; i<jsonGasPricesArray.length(); i++){
				JSONObject jsonGasPrice = jsonGasPricesArray.optJSONObject(i);
				if(null != jsonGasPrice){
					GasStationPriceBean gasPrice = new GasStationPriceBean();
					gasPrice.fromJson(jsonGasPrice);
					gasPriceList.add(gasPrice);
				}
			}
			order.setGasPrices(gasPriceList);
		}
		order.setStatus(jo.optInt("status"));
		order.setStatusStr(jo.optString("status_str"));
		order.setCtime(jo.optString("ctime"));
		// optString on an array element turns numbers into text, so [3, "a"] becomes the strings
		// "3" and "a".
		JSONArray orderContentJA = jo.optJSONArray("order_content");
		if(orderContentJA != null) {
			ArrayList<String> orderContent = new ArrayList<String>();
			for(int i=0; i<orderContentJA.length(); i++) {
				orderContent.add(orderContentJA.optString(i));
			}
			
			order.setOrderContent(orderContent);
		}
		
		order.setOrderId(jo.optLong("orderid"));
		order.setCancelTime(jo.optString("cancel_time"));
		// Unlike the lists above, these two setters run even when the key is absent, and then
		// store the null that the list parsers return.
		order.setOffers(parseServiceItems(jo.optJSONArray("offers")));
		order.setPriceList(parsePriceList(jo.optJSONArray("pricelist")));
		
		// Prompts here are kept as plain strings, not as the OrderPrompt objects that parsePrompts
		// builds.
		JSONArray promptsJA = jo.optJSONArray("prompts");
		if(promptsJA != null) {
			int length = promptsJA.length();
			ArrayList<String> prompts = new ArrayList<String>();
			for(int i=0; i<length; i++) {
				prompts.add(promptsJA.optString(i));
			}
			order.setPrompts(prompts);
		}
		return order;
	}
	
	/**
	 * Writes only the scalar fields. The three boolean flags, gas prices, order content, offers,
	 * price list and prompts are left out, so parseOrder on this output leaves them false or
	 * unset. put throws for a NaN or infinite double such as lng; the object is then returned
	 * holding only the keys put before it.
	 */
	public static JSONObject orderToJson(OrderInfo order) {
		if(order==null) {
			return null;
		}
		
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("id", order.getId());
			jo.put("name", order.getName());
			jo.put("express_fee", order.getExpressFee());
			jo.put("express_p", order.getExpressProvince());
			jo.put("express_c", order.getExpressCity());
			jo.put("express_r", order.getExpressRegion());
			jo.put("express_s", order.getExpressStreet());
			jo.put("express_zip", order.getExpressZip());
			jo.put("express_name", order.getExpressName());
			jo.put("phone", order.getPhone());
			jo.put("description", order.getDescription());
			jo.put("icon", order.getIcon());
			jo.put("price", order.getPrice());
			jo.put("oldprice", order.getOldPrice());
			jo.put("total", order.getTotalPrice());
			jo.put("num", order.getNum());
			jo.put("action", order.getAction());
			jo.put("value", order.getValue());
			jo.put("distance", order.getDistance());
			jo.put("star", order.getStar());
			jo.put("lng", order.getLng());
			jo.put("lat", order.getLat());
			jo.put("servicetype", order.getServiceType());
			jo.put("commentnum", order.getCommentNum());
			jo.put("prodtype", order.getProdType());
			jo.put("merchantid", order.getMerchantId());
			jo.put("status", order.getStatus());
			jo.put("status_str", order.getStatusStr());
			jo.put("ctime", order.getCtime());
			jo.put("orderid", order.getOrderId());
			jo.put("cancel_time", order.getCancelTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jo;
	}

	/**
	 * Uses the same skip-on-failure loop as parseOrders, with each offer reduced to its id and
	 * name.
	 */
	public static ArrayList<ServiceItem> parseServiceItems(JSONArray ja) {
		if(ja == null) {
			return null;
		}
		
		ArrayList<ServiceItem> ret = new ArrayList<ServiceItem>();
		int length = ja.length();
		for(int i=0; i<length; i++) {
			try {
				ServiceItem item = parseServiceItem(ja.getJSONObject(i));
				if(item!=null) {
					ret.add(item);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	public static ServiceItem parseServiceItem(JSONObject jo) {
		if(jo == null) {
			return null;
		}
		
		ServiceItem item = new ServiceItem();
		item.setId(jo.optLong("id"));
		item.setName(jo.optString("name"));
		
		return item;
	}
	
	/**
	 * Uses the same loop as parseOrders: null in gives null, and non-object entries are skipped.
	 */
	public static ArrayList<OrderComment> parseReviews(JSONArray ja){
		if(ja == null) {
			return null;
		}
		
		ArrayList<OrderComment> ret = new ArrayList<OrderComment>();
		int length = ja.length();
		for(int i=0; i<length; i++) {
			try {
				OrderComment review = parseReview(ja.getJSONObject(i));
				if(review != null) {
					ret.add(review);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Image entries are kept as strings in array order, and star defaults to 0.0 when it is
	 * missing. Tags come from parseTags, which returns null when the tag key is absent.
	 */
	public static OrderComment parseReview(JSONObject jo) {
		if(jo == null) {
			return null;
		}
		
		OrderComment review = new OrderComment();
		review.setReviewId(jo.optLong("reviewid"));
		review.setTitle(jo.optString("title"));
		review.setAuthor(jo.optString("author"));
		review.setHeadUrl(jo.optString("headurl"));
		JSONArray imgsJA = jo.optJSONArray("img");
		if(imgsJA != null) {
			ArrayList<String> imgs = new ArrayList<String>();
			int length = imgsJA.length();
			for(int i=0; i<length; i++) {
				imgs.add(imgsJA.optString(i));
			}
			
			review.setImages(imgs);
		}
		
		review.setStar(jo.optDouble("star", 0f));
		review.setCtime(jo.optString("ctime"));
		review.setContent(jo.optString("content"));
		
		review.setTags(parseTags(jo.optJSONArray("tag")));
		
		return review;
	}
	
	public static ArrayList<OrderTag> parseTags(JSONArray ja) {
		if(ja == null) {
			return null;
		}
		
		ArrayList<OrderTag> ret = new ArrayList<OrderTag>();
		int length = ja.length();
		for(int i=0; i<length; i++) {
			try {
				OrderTag tag = parseTag(ja.getJSONObject(i));
				if(tag != null) {
					ret.add(tag);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	public static OrderTag parseTag(JSONObject jo) {
		if(jo == null) {
			return null;
		}
		
		OrderTag tag = new OrderTag();
		// Color is read as a long, so a large value such as 4294901760 is kept whole where an int
		// read would overflow.
		tag.setColor(jo.optLong("color"));
		tag.setName(jo.optString("name"));
		
		return tag;
	}
	
	/**
	 * Builds id-and-text prompt objects, unlike the string-only prompts list that parseOrder
	 * stores.
	 */
	public static ArrayList<OrderPrompt> parsePrompts(JSONArray ja) {
		if(ja == null) {
			return null;
		}
		
		ArrayList<OrderPrompt> ret = new ArrayList<OrderPrompt>();
		int length = ja.length();
		for(int i=0; i<length; i++) {
			try {
				OrderPrompt prompt = parsePrompt(ja.getJSONObject(i));
				if(prompt != null) {
					ret.add(prompt);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	public static OrderPrompt parsePrompt(JSONObject jo) {
		if(jo == null) {
			return null;
		}
		
		OrderPrompt prompt = new OrderPrompt();
		prompt.setId(jo.optLong("id"));
		prompt.setPrompt(jo.optString("prompt"));
		
		return prompt;
	}
	
	/**
	 * Serializes only the ids, in list order, and skips null entries. A null list gives null,
	 * while an empty list gives [].
	 */
	public static JSONArray promptIdsToJsonArray(ArrayList<OrderPrompt> prompts) {
		if(prompts == null) {
			return null;
		}
		JSONArray ja = new JSONArray();
		for(OrderPrompt prompt : prompts) {
			if(prompt != null) {
				ja.put(prompt.getId());
			}
		}
		
		return ja;
	}
	
	/**
	 * Builds each entry through promptToJson, so the selected flag on OrderPrompt is never
	 * written.
	 */
	public static JSONArray promptsToJsonArray(ArrayList<OrderPrompt> prompts) {
		if(prompts == null) {
			return null;
		}
		JSONArray ja = new JSONArray();
		for(OrderPrompt prompt : prompts) {
			if(prompt != null) {
				ja.put(promptToJson(prompt));
			}
		}
		
		return ja;
	}
	
	public static JSONObject promptToJson(OrderPrompt prompt) {
		if(prompt == null) {
			return null;
		}
		
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", prompt.getId());
			jo.put("prompt", prompt.getPrompt());
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return jo;
	}
	
	/**
	 * Only the car number is read; every other CarInfo field keeps its default.
	 */
	public static CarInfo parseCarInfo(JSONObject jo) {
		if(jo == null) {
			return null;
		}
		CarInfo carInfo = new CarInfo();
        carInfo.setCarNum(jo.optString("car_num"));
        
		return carInfo;
	}
	
	/**
	 * The four arrays are parallel: entry i of each describes violation i. Only docnum sets the
	 * count, so with 3 doc numbers and 2 prices the third violation keeps its default money. Extra
	 * entries past docnum's length are ignored, and a missing docnum yields an empty list rather
	 * than null.
	 */
	public static ArrayList<WeiZhangInfo> parseViolations(JSONObject jo) {
		if(jo == null) {
			return null;
		}
		
		ArrayList<WeiZhangInfo> violations = new ArrayList<WeiZhangInfo>();
		
		JSONArray nums = jo.optJSONArray("docnum");
		JSONArray contents = jo.optJSONArray("violate_content");
		JSONArray moneys = jo.optJSONArray("price");
		JSONArray fees = jo.optJSONArray("fee");
		
		int length = nums == null ? 0 : nums.length();
		for(int i=0; i<length; i++) {
			WeiZhangInfo violation = new WeiZhangInfo();
			violation.setDocNum(nums.optLong(i));
			if(moneys != null && i < moneys.length()) {
				violation.setMoney(moneys.optDouble(i, 0f));
			}
			
			if(fees != null && i < fees.length()) {
				violation.setFee(fees.optDouble(i, 0f));
			}
			
			if(contents != null && i < contents.length()) {
				violation.setCode(contents.optString(i));
			}
			
			violations.add(violation);
		}
		
		return violations;
	}
	
	// Flattens the nested "list" children into a single list
	public static ArrayList<OrderRegionInfo> parseRegions(JSONArray ja, ArrayList<OrderRegionInfo> regions) {
		if(ja == null) {
			return null;
		}
		
		ArrayList<OrderRegionInfo> ret = regions;
		if(ret == null) {
			ret = new ArrayList<OrderRegionInfo>();
		}
		
		int length = ja.length();
		for(int i=0; i<length; i++) {
			JSONObject jo = ja.optJSONObject(i);
			OrderRegionInfo region = parseRegion(jo);
			if(region != null) {
				ret.add(region);
			}
			
			JSONArray children = jo.optJSONArray("list");
			if(children != null && children.length() > 0) {
				ret = parseRegions(children, ret);
			}
		}
		
		return ret;
	}
	
	public static OrderRegionInfo parseRegion(JSONObject jo) {
		if(jo == null) {
			return null;
		}
		
		OrderRegionInfo region = new OrderRegionInfo();
		region.setId(jo.optLong("id"));
		region.setParentId(jo.optLong("pid"));
		region.setName(jo.optString("name"));
		region.setLevel(jo.optInt("level"));
		region.setPinyin(jo.optString("pinyin"));
		region.setPy(jo.optString("py"));
		
		return region;
	}
	
	/**
	 * Column names must match the regions table that RegionDbHelper creates, including the pingyin
	 * spelling, because reading an unknown column fails. The cursor must already be positioned on
	 * a row.
	 */
	public static OrderRegionInfo regionFromCursor(Cursor cursor) {
		if(null == cursor) {
			return null;
		}
		
		OrderRegionInfo region = new OrderRegionInfo();
		region.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		region.setParentId(cursor.getLong(cursor.getColumnIndex("parent_id")));
		region.setName(cursor.getString(cursor.getColumnIndex("name")));
		region.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
		region.setPinyin(cursor.getString(cursor.getColumnIndex("pingyin")));
		region.setPy(cursor.getString(cursor.getColumnIndex("py")));
		
		return region;
	}
	
	

	public static ArrayList<OrderPriceInfo> parsePriceList(JSONArray ja) {
		if(ja == null) {
			return null;
		}
		
		ArrayList<OrderPriceInfo> ret = new ArrayList<OrderPriceInfo>();
		int length = ja.length();
		for(int i=0; i<length; i++) {
			try {
				OrderPriceInfo item = parsePriceInfo(ja.getJSONObject(i));
				if(item!=null) {
					ret.add(item);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	public static OrderPriceInfo parsePriceInfo(JSONObject jo) {
		if(jo == null) {
			return null;
		}
		
		OrderPriceInfo item = new OrderPriceInfo();
		// Price is kept as the raw string, unlike the numeric prices in parseOrder.
		item.setName(jo.optString("name"));
		item.setPrice(jo.optString("price"));
		
		return item;
	}
}
