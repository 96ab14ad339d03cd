/*
 * Filters push messages: shouldDrop keeps only unhandled messages with response type 0 whose
 * params parse as JSON with operate 1 or 11. filterList then removes duplicates keyed by the
 * action and value in operateParams. The first message with each pair is returned; later ones are
 * marked read and handled and saved through PushManager2 instead of being returned.
 */
package com.quavafen.carlife.filter;

import android.content.Context;

import com.quavafen.push.PushManager2;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.MessageFilter;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ActionMessageFilter implements MessageFilter<MessageInfo> {
	/**
	 * Used only to reach PushManager2 when a duplicate is marked as handled.
	 */
	private Context context ;
	
	/**
	 * Description: ActionMessageFilter 构造函数
	 */
	public ActionMessageFilter(Context context) {
		this.context = context;
	}
	
	@Override
	public boolean shouldDrop(MessageInfo messageInfo) {
		// Dropping is the default, so null, handled, non-zero response type, unparsable or
		// other-operate messages are all dropped.
		boolean dropFlag = true ;
		if(messageInfo == null) {
			 return dropFlag ;
		}
		
		if( messageInfo.getHasHandle() == false && messageInfo.getResponseType() == 0 ) {
			try {
				JSONObject jsonParams = new JSONObject( messageInfo.getResponseParams());
				// A missing operate reads as -1, which is dropped.
				int operate = jsonParams.optInt( "operate",-1);
				//只保留 operate 为 1 或 11 的消息
			    if( operate == 1 ||
			     operate == 11) {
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
		for( MessageInfo messageInfo : msgInfoList) {
			if(shouldDrop(messageInfo)) {
				continue;
			}
			try {
				JSONObject jsonParams = new JSONObject( messageInfo.getResponseParams());
				
				// optJSONObject returns null when operateParams is missing; the next line then
				// throws, and the catch skips that message without keeping or marking it.
				JSONObject jsonOperate = jsonParams.optJSONObject("operateParams");
				int action = jsonOperate.optInt( "action" );
				// optString returns "" for a missing value, so messages without a value compare
				// equal to each other.
				String value = jsonOperate.optString( "value" );
				
				// Each kept message's params are parsed again, so the scan is quadratic in the
				// number of kept messages.
				Iterator<MessageInfo> iterator = dealedMessageList.iterator();
				boolean findRepeateParams = false;
				while(iterator.hasNext()) {
					MessageInfo msg = iterator.next();
					if(msg == null ) {
						continue;
					}
					
					JSONObject currentJsonParams = new JSONObject( msg.getResponseParams());
					JSONObject currentJsonOperate = currentJsonParams.optJSONObject("operateParams");
					int currentAction = currentJsonOperate.optInt( "action" );
					String currentValue = currentJsonOperate.optString( "value" );
					// For example, a kept {action 3, value "a"} makes a later {3, "a"} a
					// duplicate, while {3, "b"} is kept.
					if( currentAction == action && ( ( value == null && currentValue == null) ||( value != null && value.equals(currentValue) ))) {
						findRepeateParams = true;
						break;
					}
				}
				//表明已经有当前 参数的 消息，应该进行底层处理  
				if(findRepeateParams) {
					// Messages that reach this point have passed shouldDrop, which requires
					// getHasHandle() to be false.
					if( messageInfo.getHasHandle() == false ) {
						messageInfo.setHasRead( true );
						messageInfo.setHasHandle( true );
						//底层更新一下
						PushManager2.getInstance(context).updateMessage(messageInfo,false );
					}
				} else {
					// First occurrences are kept in input order.
					dealedMessageList.add(messageInfo);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return dealedMessageList;
	}

}
