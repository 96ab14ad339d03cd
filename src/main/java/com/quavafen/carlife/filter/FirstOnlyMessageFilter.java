/*
 * Keeps only the first unhandled message with response type 0 and operate 8 from a list, and marks
 * every later match as read and handled through PushManager2. For example, three such messages
 * yield a list holding the first; the other two are marked and saved.
 */
package com.quavafen.carlife.filter;

import android.content.Context;

import com.quavafen.push.PushManager2;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.MessageFilter;

import java.util.ArrayList;

import org.json.JSONObject;

public class FirstOnlyMessageFilter implements MessageFilter<MessageInfo> {
	private Context context ;
	
	/**
	 * Description: FirstOnlyMessageFilter 构造函数
	 */
	public FirstOnlyMessageFilter(Context context) {
		this.context = context;
	}
	
	@Override
	public boolean shouldDrop(MessageInfo messageInfo) {
		// Dropping is the default, so null, handled, non-zero response type, unparsable or non-8
		// messages are all dropped.
		boolean dropFlag = true ;
		if(messageInfo == null) {
			 return dropFlag ;
		}
		
		if( messageInfo.getHasHandle() == false && messageInfo.getResponseType() == 0 ) {
			try {
				JSONObject jsonParams = new JSONObject( messageInfo.getResponseParams());
				int operate = jsonParams.optInt( "operate",-1);
				//只保留 operate 为 8 的消息
				if( operate == 8 ) {
					dropFlag = false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return dropFlag;
	}

	@Override
	public ArrayList<MessageInfo> filterList(ArrayList<MessageInfo> msgInfoList) {
		ArrayList<MessageInfo> dealedMessageList = new ArrayList<MessageInfo>();
		// Set after the first kept message; everything that passes the filter afterwards is marked
		// instead of returned.
		boolean hasProcessed = false;
		for( MessageInfo messageInfo : msgInfoList) {
			if(shouldDrop(messageInfo)) {
				continue;
			}
			
			try {
				if( !hasProcessed ) {
					dealedMessageList.add(messageInfo);
					hasProcessed = true;
				} else {
					if( messageInfo.getHasHandle() == false ) {
						messageInfo.setHasRead( true );
						messageInfo.setHasHandle( true );
						//底层更新一下
						PushManager2.getInstance(context).updateMessage(messageInfo,false );
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return dealedMessageList;
	}

}
