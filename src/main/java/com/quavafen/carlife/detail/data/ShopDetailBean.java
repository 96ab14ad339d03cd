/*
 * Holds the fields every shop detail reply shares; subclasses call this parseJson first and then
 * read their own keys from the same JSON object.
 */
package com.quavafen.carlife.detail.data;

import com.quavafen.carlife.comments.CommentInfoBean;
import com.quavafen.share.model.ShareContentBean;
import com.quavafen.share.model.ShareContentParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailBean {
	public String shopName;
	public ArrayList<String> imageUrls;
	public float star;
	public ArrayList<CommentInfoBean> comments;
	public int commentsNum;
	/**
	 * Stays -1 until parseJson runs; after parsing, a missing merchantid gives 0.
	 */
	public long merchantId = -1;
	public boolean collected;
	public ArrayList<ShareContentBean> shares;

	public void parseJson(JSONObject json) {
		shopName = json.optString("name");
		try {
			// A missing or non-array imglist throws here and leaves imageUrls null; the exception
			// is only logged.
			JSONArray urls = json.getJSONArray("imglist");
			int length = urls.length();
			imageUrls = new ArrayList<String>(length);
			for (int i = 0; i < length; i++) {
				imageUrls.add(urls.optString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		star = (float) json.optDouble("star");
		merchantId = json.optLong("merchantid");
		commentsNum = json.optInt("commentsnum");
		try {
			// A missing revieds array likewise leaves comments null, while an entry that is not an
			// object ends the loop and keeps the comments read before it.
			JSONArray commentArray = json.getJSONArray("revieds");
			int length = commentArray.length();
			comments = new ArrayList<CommentInfoBean>(length);
			for (int i = 0; i < length; i++) {
				JSONObject object = commentArray.getJSONObject(i);
				CommentInfoBean bean = new CommentInfoBean();
				bean.fromJson(object);
				comments.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		collected = json.optInt("collect") == 1;
		JSONArray arr = json.optJSONArray("share");
		shares = ShareContentParser.parse(arr);
	}
}
