/*
 * Request body for a review or price report; writeToJson writes every field under the server's key
 * names. The price starts at -1 and is left out of the JSON while it is still -1, so review-only
 * requests carry no price.
 */
package com.quavafen.carlife.comment;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentRequest {
	public long userId = -1;// 用户ID
	public String userName;// 用户名

	public long productId = -1;// 服务、产品ID，爆料时设置
	public long merchantId = -1;// 商户Id

	public String serviceName;// 服务名

	public double price = -1;// 爆料价格

	public int type;// 服务类型

	public int star; // 总体评分
	public String comment; // 评论内容
	public int imageCount;// 图片数量

	public void writeToJson(JSONObject object) throws JSONException {
		object.put("merchantid", merchantId);
		object.put("prodid", productId);
		object.put("userid", userId);
		object.put("servicename", serviceName);

		object.put("username", userName);
		object.put("type", type);
		if (price != -1) {
			object.put("price", price);
		}
		object.put("star", star);
		object.put("comment", comment);
		object.put("imgnum", imageCount);
	}
}
