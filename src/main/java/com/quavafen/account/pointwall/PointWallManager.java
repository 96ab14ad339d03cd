/*
 * Manages the point wall and the daily check-in reminder through one application-context instance.
 * It downloads APKs through DownloadManager and records each download as an "id/time" string in a
 * persisted JSON array. Its receivers install the file when a download completes. When a recorded
 * package is installed, they consume the record, report the install if it came within thirty
 * minutes, and launch the app. It also tracks the last check-in, schedules or cancels the 8:00
 * reminder alarm delivered to PointWallBroadcastReceiver, posts delayed remind on/off requests to
 * MainService, and stores first-open and sign times.
 */
package com.quavafen.account.pointwall;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavafen.account.net.AccountManager;
import com.quavafen.constants.AppConstants;
import com.quavafen.stats.StatsReporter;
import com.quavafen.quavafen.MainService;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.DateUtils2;
import com.quavafen.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

@SuppressWarnings("deprecation")
public class PointWallManager {

    public static final String KEY_OPEN_REMIND = "open_remind";
    public static final String ACTION_REFRESH_CHECK_IN = "refresh_check_in";
    private static final int MSG_REMIND_OFF = 65553;
    private static final int MSG_REMIND_ON = 65552;

    private Context context;

    /**
     * Bound to the main looper, so the delayed messages from scheduleRemind run on the UI thread
     * whichever thread called it. Both cases start MainService with the check-in alarm action and
     * the open flag, report the toggle, and for a logged-in user log in again with the stored
     * token.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REMIND_ON:
                    Intent intent1 = new Intent();
                    intent1.setClass(context.getApplicationContext(), MainService.class);
                    intent1.setAction("action_alarm_check_in");
                    intent1.addCategory("category_main");
                    // scheduleAlarm reads this same extra and treats a missing one as true.
                    intent1.putExtra(KEY_OPEN_REMIND, true);
                    context.startService(intent1);
                    StatsReporter.reportRemindOn(context);
                    AccountManager accountManager=AccountManager.getInstance();
                    if(accountManager.isLoggedIn()){
                        accountManager.loginByCode(accountManager.getToken());
                    }
                    break;
                case MSG_REMIND_OFF:
                    Intent intent2 = new Intent();
                    intent2.setClass(context.getApplicationContext(), MainService.class);
                    intent2.setAction("action_alarm_check_in");
                    intent2.addCategory("category_main");
                    intent2.putExtra(KEY_OPEN_REMIND, false);
                    context.startService(intent2);
                    StatsReporter.reportRemindOff(context);
                    AccountManager am=AccountManager.getInstance();
                    if(am.isLoggedIn()){
                        am.loginByCode(am.getToken());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private PointWallNetController milesSync;

    private BroadcastReceiver packageReceiver;
    private BroadcastReceiver downloadReceiver;

    private DownloadManager downloadManager;

    private SharedPreferences prefs;

    /**
     * In-memory copy of the persisted download records. Each change is followed by saveRecords so
     * the preference stays in step.
     */
    private JSONArray records;

    /**
     * Cached last check-in time, where 0 means not yet loaded; see getLastCheckinTime.
     */
    private long lastCheckinTime;

    private static PointWallManager instance;

    /**
     * Keeps only the application context, so the instance holds no Activity. The receivers
     * registered here stay active until destroyInstance.
     */
    private PointWallManager(Context context) {
        this.context = context.getApplicationContext();
        milesSync = new PointWallNetController();
        prefs = this.context.getSharedPreferences("point_wall", Context.MODE_PRIVATE);
        records = loadRecords();
        registerReceivers();
    }

    /**
     * Later calls ignore their context argument.
     */
    public static PointWallManager getInstance(Context context) {
        if (instance == null) {
            instance = new PointWallManager(context);
        }
        return instance;
    }

    public void downloadApk(String appName, String url, String pkgName) {
        if (downloadManager == null) {
            downloadManager
                    = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        try {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            String str = null;
            // With no app name, the file is named after the URL's last path segment, so
            // ".../download/game" becomes "game.apk".
            if (appName == null) {
                str = url.substring(url.lastIndexOf("/") + 1);
            } else {
                str = new String(appName);
            }
            String fileName=String.format("%s.apk",str);
            request.setDestinationInExternalPublicDir(AppConstants.FileDirs.DOWNLOAD_DIR,fileName);
            request.setDescription(appName + "新版本下载");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            downloadManager.enqueue(request);
            // The record is written right after enqueue, so its time marks the start of the
            // download, which is where consumeRecord measures its thirty-minute window from.
            recordDownload(pkgName);
        } catch (IllegalStateException e) {
            // The toast is posted to the main looper so it can show even when downloadApk runs off
            // the UI thread. No record is written in this case.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, appName + "下载出错", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Keeps at most one record per package: any existing record is removed before the new one is
     * appended at the end.
     */
    private void recordDownload(String pkgName) {
        long time = System.currentTimeMillis();
        CheckinRecord record = new CheckinRecord(pkgName, time);
        int index = indexOfRecord(pkgName);
        if (index != -1) {
            removeRecord(index);
        }
        records.put(record.toString());
        saveRecords(records);
    }

    /**
     * Linear scan that parses each string back into a CheckinRecord. A string without "/" leaves
     * id null and never matches.
     */
    private int indexOfRecord(String pkgName) {
        for (int i = 0; i < records.length(); i++) {
            String recordStr = records.optString(i);
            CheckinRecord record = new CheckinRecord(recordStr);
            String id = record.getId();
            if (id != null && id.equals(pkgName)) {
                return i;
            }
        }
        return -1;
    }

    private void removeRecordAt(int index) {
        if (index != -1) {
            removeRecord(index);
            saveRecords(records);
        }
    }

    /**
     * Returns true whenever the package had a record, and that record is always removed. The
     * install is reported only inside 30 × 60 × 1000 = 1800000 ms. For example, a download started
     * at 10:00 and installed at 10:20 is reported, while one installed at 10:40 is only removed.
     */
    public boolean consumeRecord(String pkgName) {
        int index = indexOfRecord(pkgName);
        boolean freecoin = index != -1;
        if (freecoin) {
            CheckinRecord record = new CheckinRecord(records.optString(index));
            long curTime = System.currentTimeMillis();
            long timeSpace = 30 * 60 * 1000L;
            if (curTime - record.getTime2() < timeSpace) {
                syncCoins(record.getId());
            }
            removeRecordAt(index);
        }
        return freecoin;
    }

    private void syncCoins(String id) {
        milesSync.reportInstall(id);
    }

    /**
     * A missing or unparsable stored value yields an empty array instead of an exception.
     */
    private JSONArray loadRecords() {
        String recordsStr = prefs.getString("point_wall", "");
        JSONArray records;
        try {
            records = new JSONArray(recordsStr);
        } catch (Exception e) {
            records = new JSONArray();
        }
        return records;
    }

    private void saveRecords(JSONArray records) {
        prefs.edit().putString("point_wall", records.toString()).commit();
    }

    /**
     * Updates the cache and the preference together, so getLastCheckinTime sees the new value
     * without reloading.
     */
    public void markCheckinTime() {
        lastCheckinTime = System.currentTimeMillis();
        prefs.edit().putLong("point_wall_checkin_lasttime", lastCheckinTime).commit();
    }

    /**
     * Loads from prefs on first use. While no check-in has ever been stored the cache stays 0, so
     * the preference is read again on every call.
     */
    public long getLastCheckinTime() {
        if (lastCheckinTime == 0) {
            lastCheckinTime = prefs.getLong("point_wall_checkin_lasttime", 0);
        }
        return lastCheckinTime;
    }

    /**
     * Clears pending messages of both kinds and posts one new message after 5 seconds, so only the
     * last of several quick toggles reaches MainService.
     */
    public void scheduleRemind(boolean open) {
        handler.removeMessages(MSG_REMIND_OFF);
        handler.removeMessages(MSG_REMIND_ON);
        if (open) {
            handler.sendEmptyMessageDelayed(MSG_REMIND_ON, 5000);
        } else {
            handler.sendEmptyMessageDelayed(MSG_REMIND_OFF, 5000);
        }
    }

    /**
     * Logged-out users never count as having reminders on; otherwise the user info's check-in
     * remind flag decides.
     */
    public boolean isRemindEnabled() {
        boolean enabled = false;
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            enabled = accountManager.getUserInfo().isCheckInRemind();
        }
        return enabled;
    }

    private void registerReceivers() {
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                    // The intent data is "package:name", and getSchemeSpecificPart yields the
                    // package name. Only packages with a pending download record are launched.
                    String pckName = intent.getData().getSchemeSpecificPart();
                    boolean freecoin = consumeRecord(pckName);
                    if (freecoin) {
                        AppUtils.launchApp(context, pckName);
                    }
                }
            }
        };
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, packageFilter);

        downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Looks up the finished download by its id to get the local file path, then
                // installs that file.
                if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    long downloadId
                            = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = null;
                    String path = null;
                    try {
                        // downloadManager stays null until downloadApk first runs. The exception
                        // that causes here is caught and leaves path null, so nothing is
                        // installed.
                        c = downloadManager.query(query);
                        if (c.moveToFirst()) {
                            int index = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                            path = c.getString(index);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    if (path != null) {
                        AppUtils.installApk(path, PointWallManager.this.context);
                    }
                }
            }
        };
        context.registerReceiver(downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * JSONArray.remove exists only from KitKat (API 19). Older versions rebuild the array from its
     * strings without the entry and replace the records field, so callers must use the field after
     * this call rather than a reference saved before it.
     */
    @SuppressLint("NewApi")
    private Object removeRecord(int index) {
        Object removed = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            removed = records.remove(index);
        } else {
            List<String> recordsArr = new ArrayList<String>();
            for (int i = 0, len = records.length(); i < len; i++) {
                String obj = records.optString(i);
                if (obj != null) {
                    recordsArr.add(obj);
                }
            }
            removed = recordsArr.remove(index);
            records = new JSONArray(recordsArr);
        }
        return removed;
    }

    /**
     * Also releases the network controller; this runs only through destroyInstance.
     */
    private void unregisterReceivers() {
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        milesSync.release();
    }

    /**
     * After this call, getInstance creates a new manager and registers the receivers again.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance.unregisterReceivers();
            instance = null;
        }
    }

    /**
     * The intent's KEY_OPEN_REMIND extra, defaulting to true, decides whether the reminder is set
     * or cancelled. For example, a call at 09:30 finds today's 08:00 already past and sets the
     * alarm for 08:00 tomorrow, while a call at 07:00 sets it for 08:00 today.
     */
    public void scheduleAlarm(Intent intent) {
        if(context==null||intent==null){
            return ;
        }
        Intent it = new Intent();
        it.setAction("com.quavafen.start_checkin_remind_alarm");
        it.setClass(context, PointWallBroadcastReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        boolean open = intent.getBooleanExtra(KEY_OPEN_REMIND, true);
        if (open) {
            Calendar calendar = getRemindTime();
            if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
                // Calendar is lenient by default, so on the last day of the year the extra day
                // rolls over to January 1 of the next year.
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
            }
            // The same action, class and request code 0 give the same PendingIntent used by the
            // receiver and the other scheduling methods, so FLAG_CANCEL_CURRENT replaces any
            // earlier reminder alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, it,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            } else {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, sender);
            }
        } else {
            // FLAG_NO_CREATE looks up the existing PendingIntent instead of creating a new one
            // just to cancel it.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, it,
                    PendingIntent.FLAG_NO_CREATE);
            alarmManager.cancel(sender);
        }
    }

    /**
     * The receiver calls this after each reminder on KitKat and later. It sets the next one-shot
     * alarm, or cancels it when reminders are off. On older versions it does nothing, because the
     * repeating alarm keeps firing.
     */
    public void scheduleDailyAlarm(Intent intent) {
        if(context==null||intent==null){
            return ;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent it = new Intent();
            it.setAction("com.quavafen.start_checkin_remind_alarm");
            it.setClass(context, PointWallBroadcastReceiver.class);
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            if (isRemindEnabled()) {
                PendingIntent sender = PendingIntent.getBroadcast(context, 0, it,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                // Now plus 86400000 ms (24 hours), so the next alarm follows the actual firing
                // time rather than 08:00, and any delivery delay carries over to later days.
                long clock = System.currentTimeMillis() + 24 * 60 * 60 * 1000L;
                alarmManager.set(AlarmManager.RTC_WAKEUP, clock, sender);
            } else {
                PendingIntent sender = PendingIntent.getBroadcast(context, 0, it,
                        PendingIntent.FLAG_NO_CREATE);
                alarmManager.cancel(sender);
            }
        }
    }

    /**
     * Works like the open branch of scheduleAlarm, but returns without cancelling when reminders
     * are off and ignores the intent's extras.
     */
    public void rescheduleAlarm(Intent intent) {
        if(context==null||intent==null){
            return ;
        }
        if(!isRemindEnabled()){
            return ;
        }
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent it = new Intent();
        it.setAction("com.quavafen.start_checkin_remind_alarm");
        it.setClass(context, PointWallBroadcastReceiver.class);
        Calendar calendar = getRemindTime();
        if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        }
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, it,
                PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, sender);
        }
    }

    /**
     * Today at 08:00:00 in the default time zone. The YEAR and DAY_OF_YEAR sets keep their current
     * values, and milliseconds are left as they were.
     */
    public Calendar getRemindTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * A download record stored as "id/time", for example "pkg/12345", where time is the download
     * start in epoch milliseconds.
     */
    private static class CheckinRecord {
        private static final String SEPARATOR = "/";
        private String id;
        private long time;

        @Override
        public String toString() {
            String str=id + SEPARATOR+time;
            return str;
        }

        CheckinRecord(String id, long time) {
            this.id = id;
            this.time = time;
        }

        /**
         * A string without "/" leaves id null and time 0. Only the first two parts are read, and a
         * non-numeric time throws NumberFormatException.
         */
        CheckinRecord(String record) {
            if (record.contains(SEPARATOR)) {
                String[] strs = record.split(SEPARATOR);
                id = strs[0];
                time = Long.valueOf(strs[1]);
            }
        }

        public String getId() {
            return id;
        }

        public long getTime2() {
            return time;
        }

    }

    /**
     * The key is KEY_LAST_SIGN_TIME, plus the user token when user info and a non-empty token
     * exist, so each logged-in account keeps its own sign time. Otherwise the base key is shared.
     */
    public void saveSignTime() {
        StringBuilder key = buildSignKey();
        PreferencesHelper.getInstance().putString(context, PREFS_NEWUSER_SIGNIN, key.toString(), String.valueOf(new Date().getTime()));
    }

    @NonNull
    private StringBuilder buildSignKey() {
        StringBuilder key = new StringBuilder();
        key.append(KEY_LAST_SIGN_TIME);
        if (AccountManager.getInstance().getUserInfo() != null
                && !TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
            key.append(AccountManager.getInstance().getToken());
        }
        return key;
    }

    /**
     * Writes the current time only when DateUtils2.isDifferentDay returns true for the stored
     * time, the same test isFirstOpen uses.
     */
    public void recordFirstOpenTime() {
        if (DateUtils2.isDifferentDay(getFirstOpenTime())) {
            PreferencesHelper.getInstance().putString(context, PREFS_NEWUSER_SIGNIN, KEY_FIRST_OPEN_TIME,
                    String.valueOf(new Date().getTime()));
        }
    }

    /**
     * Stored as a string; a stored value that does not parse as a long yields 0.
     */
    public long getFirstOpenTime() {
        long time = 0;
        try {
            time = Long.valueOf(PreferencesHelper.getInstance().getString2(context, PREFS_NEWUSER_SIGNIN, KEY_FIRST_OPEN_TIME));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return time;
    }

    public boolean isFirstOpen() {
        return DateUtils2.isDifferentDay(getFirstOpenTime());
    }

    public boolean isSignFloatDue() {
        boolean isDue = DateUtils2.isDifferentDay(getFirstSignFloatTime());
        return isDue;
    }

    /**
     * Unlike the first-open time, this value is stored as a long.
     */
    public long getFirstSignFloatTime() {
        long time = PreferencesHelper.getInstance().getLong2(context, PREFS_NEWUSER_SIGNIN, KEY_FIRST_SIGN_FLOAT);
        return time;
    }

    /**
     * Uses the same write-when-isDifferentDay pattern as recordFirstOpenTime, applied to the sign
     * float time.
     */
    public void markSignFloatShown() {
        if (DateUtils2.isDifferentDay(getFirstSignFloatTime())) {
            PreferencesHelper.getInstance().putLong(context, PREFS_NEWUSER_SIGNIN, KEY_FIRST_SIGN_FLOAT, new Date().getTime());
        }
    }

    /**
     * True until markFirstOpen is called with the same type string. Each type has its own boolean
     * in FIRST_OPEN_FILE.
     */
    public boolean isFirstOpenFor(String type) {
        boolean firstOpen = !PreferencesHelper.getInstance().getBoolean2(context, FIRST_OPEN_FILE, type);
        return firstOpen;
    }

    public void markFirstOpen(String type) {
        PreferencesHelper.getInstance().putBoolean(context, FIRST_OPEN_FILE, type, true);
    }

    /**
     * Preference file and key names; renaming any of them makes values already stored on devices
     * unreachable.
     */
    private static final String PREFS_NEWUSER_SIGNIN = "newuser_signin_sp";
    private static final String KEY_LAST_SIGN_TIME = "newuser_sign_lastsign_time";
    private static final String KEY_FIRST_OPEN_APP = "first_open_app";
    private static final String FIRST_OPEN_FILE = "first_open_app_file";
    public static final String KEY_FIRST_OPEN_VIOLATION = "first_open_violation";
    public static final String KEY_FIRST_OPEN_SIGN = "first_open_sign";
    private final String KEY_FIRST_OPEN_TIME = "first_open_app_time_key";
    private final String KEY_FIRST_SIGN_FLOAT = "first_show_sign_float_btn";
    private static final long SIGN_WINDOW_MILLIS = 30 * 60 * 1000L;
}
