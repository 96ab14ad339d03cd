/*
 * Orders messages newest first by their time field: a message with time 200 sorts before one with
 * time 100, and equal times compare as 0. compare casts both arguments, so the list must hold only
 * MessageInfo.
 */
package com.quavafen.push.data;

import java.util.Comparator;

/**
 * 消息时间比较器（按时间降序）
 *
 */
public class MessageTimeComparator implements Comparator {
	@Override
	public int compare(Object object1, Object object2) {
		MessageInfo o1 = (MessageInfo)object1;
		MessageInfo o2 = (MessageInfo)object2;
		return compareByTime(o1, o2);
	}
	
    public int compareByTime(MessageInfo o1, MessageInfo o2) {
    	int result = 0;
        long time1 = o1.getTime();
        long time2 = o2.getTime();
        if ( time1 == time2 ) {
            result = 0;
        } else if ( time1 > time2 ) {
        	result =  -1;
        } else {
        	result =  1;
        }
        
        return result;
    }
}
