/*
 * Turns a JSON array of comment objects into CommentInfoBean items, in array order, through each
 * bean's fromJson. An element that is not an object, or whose parsing throws, is logged and
 * skipped, so the list can be shorter than the array. A null array gives null, not an empty list.
 */
package com.quavafen.mine.review.parser;

import com.quavafen.carlife.comments.CommentInfoBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论内容信息的解析器类
 * 
 **/
public class CommentParser {
	/**
	 * 从 JSON 数组中解析出评论信息列表
	 * @return 返回null，当array为null的时候
	 */
	public static ArrayList<CommentInfoBean> parseList(JSONArray array){
		if(array == null){
			return null;
		}
		
		ArrayList<CommentInfoBean> list = new ArrayList<CommentInfoBean>();
		int length = array.length();
		for(int i = 0; i < length; i++){
			try {
				JSONObject json = array.getJSONObject(i);
				CommentInfoBean item = new CommentInfoBean();
				item.fromJson(json);
				list.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
