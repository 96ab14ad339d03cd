/*
 * Wraps an error code and a RedPacketBean.Info in a CodeDataHolder, tagged with EVENT_ID 3000.
 */
package com.quavafen.account.event;

import com.quavafen.account.bean.RedPacketBean;
import com.quavafen.event.CodeDataHolder;

public class RedPacketEvent extends CodeDataHolder {
	public static final int EVENT_ID = 3000;
	
	public RedPacketEvent(int error, RedPacketBean.Info info) {
		super(error, info);
	}

}
