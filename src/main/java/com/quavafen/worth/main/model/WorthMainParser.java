/*
 * Turns each object of the "tablist" array into a WorthMainData with JsonMapper, then settles its
 * items by type. Topic tags get rows built by hand from the raw "itemlist"; product tags keep the
 * mapped list or get an empty one. Type must be mapped first, because the branch reads it.
 */
package com.quavafen.worth.main.model;

import com.quavafen.worth.json.JsonMapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the "tablist" of a discovery answer: one WorthMainData a tag, with the items of the page
 * the answer carries for it.
 */
public class WorthMainParser {

	/**
	 * Returns null for a null array. Entries that are not objects are skipped. A tag without an
	 * "itemlist" gets an empty list.
	 */
	public static ArrayList<WorthMainData> parseTabList(JSONArray array) {
		if (array == null) {
			return null;
		}
		ArrayList<WorthMainData> list = new ArrayList<WorthMainData>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			WorthMainData data = (WorthMainData) JsonMapper.toObject(WorthMainData.class, obj);
			// A tag that the mapper cannot build is dropped, like a non-object entry.
			if (data == null) {
				continue;
			}
			if (data.getType() == WorthMainData.TYPE_TOPIC) {
				data.setItems(parseTopics(obj.optJSONArray("itemlist")));
			} else if (data.getItems() == null) {
				data.setItems(new ArrayList<MainItem>());
			}
			list.add(data);
		}
		return list;
	}

	private static ArrayList<MainItem> parseTopics(JSONArray array) {
		ArrayList<MainItem> topics = new ArrayList<MainItem>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				WorthTopicData topic = new WorthTopicData();
				topic.setItemId(obj.optLong("id"));
				topic.setTitle(obj.optString("title"));
				topic.setImageUrl(obj.optString("img"));
				// date and content carry no JSONInject key, so every field is set here by hand;
				// missing keys give empty strings and an id of 0.
				topic.setDate(obj.optString("date"));
				topic.setContent(obj.optString("content"));
				topic.setAction(obj.optString("action"));
				topics.add(topic);
			}
		}
		return topics;
	}

}
