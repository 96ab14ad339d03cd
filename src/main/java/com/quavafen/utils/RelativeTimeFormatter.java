/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a short relative-time string by age: under 10 s,
 * seconds, minutes, hours under a day, else date and time to the minute; unparsable input comes
 * back unchanged.
 */
package com.quavafen.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RelativeTimeFormatter {

	public static String formatRelativeTime(String time) {
		String out = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);
			// With a ParsePosition, parse returns null instead of throwing on bad input; getTime()
			// then throws and the catch returns time.
			Date postTime = sdf.parse(time, pos);
			Date now = new Date();
			long differ = now.getTime() - postTime.getTime();
			if (differ / 1000 < 10 && differ / 1000 >= 0) {
				out = "刚刚";
			} else if (differ / 1000 < 60 && differ / 1000 > 0) {
				int sec = (int) (differ % (60 * 1000) / 1000);
				out = sec + "秒前";
			} else if (differ / (60 * 1000) < 60 && differ / (60 * 1000) > 0) {
				int min = (int) (differ % (60 * 60 * 1000) / (60 * 1000));
				out = min + "分钟前";
			} else if (differ / (60 * 60 * 1000) < 24 && differ / (60 * 60 * 1000) >= 0) {
				int hour = (int) (differ / (60 * 60 * 1000));
				out = hour + "小时前";
			} else {
				// Parsing with the shorter pattern stops after the minutes, so the output drops
				// the seconds.
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				pos = new ParsePosition(0);
				out = sdf.format(sdf.parse(time, pos));
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = time;
		}
		return out;
	}

}
