/*
 * Two millisecond-timestamp checks: whether one time lies no more than a given number of days
 * after another, and whether a timestamp falls on a different calendar day from now.
 */
package com.quavafen.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {
    /**
     * 判断两个时间的间隔是否在指定天数之内
     *
     * @param day           天数
     * @param now           当前时间
     * @param lastTimestamp 最终时间
     */
    public static boolean isWithinDays(int day, long now, long lastTimestamp) {
        // 24L forces long arithmetic so large day counts do not overflow int. Example: day 1, now
        // 0 and lastTimestamp 90,000,000 give a gap above 86,400,000, so the result is false; a
        // lastTimestamp before now gives a negative gap and true.
        return day >= 0 && now >= 0 && lastTimestamp >= 0 && (lastTimestamp - now) <= 24L * 60 * 60 * 1000 * day;
    }

    public static boolean isDifferentDay(long timestamp) {
        boolean isDifferentDay = true;
        // A zero or negative timestamp counts as a different day, while an exception counts as the
        // same day.
        if (timestamp > 0) {
            try {
                Calendar calendar = Calendar.getInstance();
                Date lastDate = new Date(timestamp);
                calendar.setTime(lastDate);

                int lastDayInYear = calendar.get(Calendar.DAY_OF_YEAR);

                Date curDate = new Date();
                calendar.setTime(curDate);
                int curDayInYear = calendar.get(Calendar.DAY_OF_YEAR);

                if (lastDayInYear == curDayInYear) {
                    isDifferentDay = false;
                } else {
                    isDifferentDay = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isDifferentDay = false;
            }

        }
        return isDifferentDay;
    }
}
