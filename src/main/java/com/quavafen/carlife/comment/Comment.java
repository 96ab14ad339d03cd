/*
 * Plain data holder for one service entry: name, id, price, icon URL and an optional list of
 * nested entries of the same type, which BrokeServiceAdapter shows as child rows under a group.
 * parseJson fills these fields from a JSON object and recurses into "sublist" to build the nested
 * entries.
 */
package com.quavafen.carlife.comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务数据结构类
 */
public class Comment {
	/**
	 * 服务名称
	 */
	private String serviceName;

	/**
	 * 服务Id
	 */
	private Long serviceId;

	/**
	 * 价格
	 */
	private int price;

	/**
	 * 服务图标url
	 */
	private String imgUrl;

	/**
	 * 子列表
	 */
	private ArrayList<Comment> subList;

	/**
	 * 构造函数
	 */
	public Comment() {

	}

	public String getServiceName() {
		return serviceName;
	}

	public Long getServiceId() {
		return serviceId;
	}

	public int getPrice() {
		return price;
	}

	public ArrayList<Comment> getSubList() {
		return subList;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setServiceId(Long serviceId) {
		this.serviceId = serviceId;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setSubList(ArrayList<Comment> subList) {
		this.subList = subList;
	}

	/**
	 * json数据解析
	 * 
	 * @param obj
	 *            JSONObject类型的json数据
	 */
	public void parseJson(JSONObject obj) {

		// Missing keys fall back to org.json's opt defaults: an empty string for text and 0 for
		// numbers.
		this.serviceName = obj.optString("servicename");
		this.serviceId = obj.optLong("serviceid");
		this.price = obj.optInt("price");
		this.imgUrl = obj.optString("imgurl");
		// When "sublist" is absent, subList keeps its current value, which is null for a new
		// object; array items that are not JSON objects are skipped.
		JSONArray jo = obj.optJSONArray("sublist");
		if (jo != null) {
			this.subList = new ArrayList<Comment>();
			for (int i = 0; i < jo.length(); i++) {
				JSONObject object = jo.optJSONObject(i);
				if (object != null) {

					Comment service = new Comment();
					service.parseJson(object);
					subList.add(service);
				}
			}
		}

	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
