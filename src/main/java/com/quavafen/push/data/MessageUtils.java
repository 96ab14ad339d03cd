/*
 * Static helpers over messages: a read-state check for a list, and a parser that turns a message's
 * responseParams JSON into a DownloadTask.
 */
package com.quavafen.push.data;

import java.util.ArrayList;

import org.json.JSONObject;

import com.quavafen.push.strategy.DownloadTask;

public class MessageUtils {
	
	/**
	 *【判断是否全部已读】
	 * 
	 * @param messageList
	 * @return 若返回true，则表示全部都被设置为已读
	 */
	public static boolean areAllRead(ArrayList<MessageInfo> messageList) {
		// A null or empty list counts as all read, and null entries are skipped; a single unread
		// message makes the result false.
		if(messageList != null && !messageList.isEmpty()) {
			for(MessageInfo messageInfo: messageList) {
				if(messageInfo != null && !messageInfo.getHasRead()) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 *【解析ResponseParams】
	 * @param messageInfo
	 */
	public static DownloadTask parseAction(MessageInfo messageInfo) {
		DownloadTask downloadTask = null;
		if(messageInfo != null) {
			try {
				JSONObject responseParam = new JSONObject(messageInfo.getResponseParams());
				int operate = responseParam.optInt("operate");
				// Only operate 2 builds a task. Any other value, responseParams that fail to
				// parse, or a missing operateParams (whose NullPointerException the catch absorbs)
				// gives null.
				if(operate == 2) {
					JSONObject operateParams = responseParam.optJSONObject("operateParams");
					int type = operateParams.optInt("type");
					operateParams.optString("value");
					String url = operateParams.optString("url");//下载资源的URL地址
					
					downloadTask = new DownloadTask();
					downloadTask.setType(type);
					downloadTask.setUrl(url);
					downloadTask.setMessageInfo(messageInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return downloadTask;
	}
}
