/*
 * Handles the daily check-in reminder alarm that PointWallManager schedules. On the check-in alarm
 * action it posts a notification only when at least eight hours have passed since the last
 * recorded check-in and the logged-in user has reminders on. Tapping the notification opens
 * ContentWebViewActivity at the daily check-in page. Every notification uses the same tag and id,
 * so a new one replaces the previous one instead of stacking.
 */
package com.quavafen.account.pointwall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quavafen.base.net.BaseNetController;
import com.quavafen.stats.StatsReporter;
import com.quavafen.quavafen.R;
import com.quavafen.webview.ContentWebViewActivity;

public class PointWallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(context==null||intent==null){
            return;
        }
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("com.quavafen.start_checkin_remind_alarm")) {
            PointWallManager manager= PointWallManager.getInstance(context);
            // 28800000 ms is 8 × 60 × 60 × 1000, which is eight hours. getLastCheckinTime returns
            // 0 when no check-in was ever marked, so the time test passes and only the remind
            // setting decides.
            if((System.currentTimeMillis()-manager.getLastCheckinTime())>=28800000&&manager.isRemindEnabled()) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.push_notification_message_icon_small)
                        .setContentTitle(context.getString(R.string.checkin_daily))
                        .setContentText(context.getString(R.string.checkin_daily_notify))
                        .setPriority(1)
                        .setAutoCancel(true);


                Intent actionIntent = new Intent(context, ContentWebViewActivity.class);
                actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The page URL is the base URL plus the relative DAILY_CHECKIN_URL path. key_from
                // tags the visit as coming from this notification.
                actionIntent.putExtra("key_url",
                        BaseNetController.getBaseUrl() + PointWallConstants.UrlConstants.DAILY_CHECKIN_URL);
                actionIntent.putExtra("key_title",
                        context.getString(R.string.checkin_daily));
                actionIntent.putExtra("key_takeover_backpress", true);
                actionIntent.putExtra("key_from", "checkin_notification_click");

                // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent of
                // this kind, so the tap carries the current extras.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, actionIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT));
                Notification notification = builder.build();

                NotificationManager manger = (NotificationManager) context.getSystemService
                        (Context.NOTIFICATION_SERVICE);

                manger.notify(getClass().getName(),
                        10086, notification);
                // Reported only when a notification was actually posted.
                StatsReporter.reportCheckinNotify(context);
            }

            // From KitKat on, scheduleAlarm uses one-shot alarms, so the next one must be set
            // here, whether or not a reminder was shown. Earlier versions use a repeating alarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                manager.scheduleDailyAlarm(intent);
            }
        }
    }

}
