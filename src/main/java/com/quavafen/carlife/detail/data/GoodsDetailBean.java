/*
 * Parses a goods or group-buy detail reply: first the shared shop fields via ShopDetailBean, then
 * prices, purchase info, plug content sections, the group shop list and group attributes. Each
 * nested list is built with its own inner class or with ShopProduct. Absent lists end differently:
 * plugContents and groupAttrs are always non-null, while groupShops stays null when groupshoplist
 * is missing.
 */
package com.quavafen.carlife.detail.data;

import com.quavafen.carlife.list.product.ShopProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailBean extends ShopDetailBean {
	public String oldPrice, newPrice;

	public class GroupAttr {
		public String title, imgUrl;
		void parseJson(JSONObject json) {
			title = json.optString("title");
			imgUrl = json.optString("imgurl");
		}
	}
	
	public List<ShopProduct> groupShops;   //团购店列表
	public int shopCount;   //团购店数量
	public String buyUrl, buyNums;   //团购信息
	public ArrayList<GroupAttr> groupAttrs;    //团购信息
	
	public class PlugContent {
		public String title, content;
		
		void parseJson(JSONObject json) {
			title = json.optString("title");
			content = json.optString("content");
		}
	}
	public ArrayList<PlugContent> plugContents;
	
	public String detailUrl;
	
	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		newPrice = json.optString("newprice");
		oldPrice = json.optString("oldprice");
		buyNums = json.optString("buynums");
		buyUrl = json.optString("buyurl");
		detailUrl = json.optString("detailurl");
		
		try {
			plugContents = new ArrayList<PlugContent>();
			// getJSONArray throws when plug_content is missing or not an array, which leaves
			// plugContents empty; an item that is not an object stops the loop but keeps the items
			// read so far.
			JSONArray plugs = json.getJSONArray("plug_content");
			for(int i = 0, length = plugs.length(); i < length; ++i) {
				JSONObject item = plugs.getJSONObject(i);
				final PlugContent data = new PlugContent();
				data.parseJson(item);
				plugContents.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray groupArray = json.optJSONArray("groupshoplist");
		if (groupArray != null) {	
			groupShops = new ArrayList<ShopProduct>();
			for (int i = 0; i < groupArray.length(); i++) {	
				JSONObject object = groupArray.optJSONObject(i);
				if (object != null) {
					ShopProduct bean = new ShopProduct();
					bean.fromJson(object);
					groupShops.add(bean);
				}
			}
		}
		shopCount = json.optInt("shopcount");	
		groupAttrs = new ArrayList<GroupAttr>();
		JSONArray arr = json.optJSONArray("group_attrs");
		if (arr != null) {
			for (int i = 0; i < arr.length(); ++i) {	
				// Entries that are not objects are skipped rather than ending the loop.
				JSONObject item = arr.optJSONObject(i);
				if (item != null) {
					final GroupAttr groupAttr = new GroupAttr();
					groupAttr.title = item.optString("title");
					groupAttr.imgUrl = item.optString("imgurl");
					groupAttrs.add(groupAttr);
				}
			}
		}
	}

}
