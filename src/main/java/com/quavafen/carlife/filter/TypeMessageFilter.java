/*
 * Decides per message whether to keep a push message of one category: it keeps only unhandled
 * messages with response type 0, operate 13 and an operateParams.type equal to the string given to
 * the constructor. Every other case returns true, meaning drop.
 */
package com.quavafen.carlife.filter;

import android.content.Context;

import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.BaseMessageFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeMessageFilter extends BaseMessageFilter{
	/**
	 * Compared with operateParams.type; if it is null, equals never matches and every message is
	 * dropped.
	 */
	private String type ;
	private Context context ;
	public TypeMessageFilter(String type,Context context){
		super();
		this.type = type;
		this.context = context ;
	}
	
	@Override
	public boolean shouldDrop(MessageInfo messageInfo) {
		boolean dropFlag = true ;
		if(messageInfo == null) {
			dropFlag = true ;
			return dropFlag ;
		}
		
		if( messageInfo.getHasHandle() == false && messageInfo.getResponseType() == 0 ) {
			try {
				JSONObject jsonParams = new JSONObject( messageInfo.getResponseParams());
				int operate = jsonParams.optInt( "operate",-1);
				JSONObject jsonOperate = jsonParams.optJSONObject("operateParams");
				//只保留 operate 为 13 且类型匹配的消息
				if( operate == 13 && jsonOperate != null && jsonOperate.optString("type").equals(type)) {
					dropFlag = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return dropFlag;
	}
}
