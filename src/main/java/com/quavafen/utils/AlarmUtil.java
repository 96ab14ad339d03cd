/*
 * Sets and cancels one-shot wake-up broadcasts through AlarmManager. Each broadcast is keyed by
 * its intent and by a long request code narrowed to int.
 */
package com.quavafen.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmUtil {

    /**
     * A fixed offset of 3,600,000 ms (one hour) is added to every start time.
     */
    private static int INTERVAL_MILLIS = 60 * 60 * 1000;

    private static final String TAG = "AlarmUtil";

    public static void scheduleAlarm(Context context, long startTime, long requestCode, Intent alramIntent) {
        try {
            // wake-up alarm one interval after startTime
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // FLAG_UPDATE_CURRENT reuses a PendingIntent that has the same code and intent, and
            // setting an alarm with an equal PendingIntent replaces the earlier alarm rather than
            // adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) requestCode, alramIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, startTime + INTERVAL_MILLIS, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancel matches only when the action string and the int-cast request code equal those used
     * when the alarm was set.
     */
    public static void cancelAlarm(Context context, String alarmIntent, long requestCode) {
        // create the object
        PendingIntent intent = PendingIntent.getBroadcast(context, (int) requestCode, new Intent(alarmIntent), 0);
        //cancel the alarm manager of the pending intent
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(intent);
        }
    }
    
}
