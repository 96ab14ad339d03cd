/*
 * Static helpers that launch screens and other apps, query package, process and task state, read
 * version data, install APKs and post a short-lived notification. Most launch helpers build an
 * Intent and pass it to startActivitySafely, which turns any launch exception into a false result.
 * Callers therefore get a boolean or nothing, not a crash. The WebView helpers differ only in the
 * extras they put on the intent for ContentWebViewActivity. No method keeps state between calls.
 */
package com.quavafen.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.quavafen.quavafen.R;
import com.quavafen.webview.ContentWebViewActivity;

import java.util.List;

public class AppUtils {
    private static String TAG = AppUtils.class.getSimpleName();

    /*
    *
    * 判断是否安装了应用
    *
    * @param packageName :应用程序包名
    * */

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Any exception from the lookup, including NameNotFoundException for an absent package,
        // leaves info null and yields false. A null context or name also yields false.
        boolean installed = false;
        if (context != null && packageName != null) {
            PackageInfo info = null;
            try {
                info = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            installed = info != null;
        }
        return installed;
    }

    /*
    * Open url in browser
    *
	* @return boolean
	*/
    public static boolean openUrlInBrowser(Context context, String url) {
        boolean success = false;
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // FLAG_ACTIVITY_NEW_TASK lets the call work from a non-Activity context such
                    // as the application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    success = true;
                } catch (ActivityNotFoundException notFound) {
                    Toast.makeText(context, R.string.install_browser_first, Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            }
        }

        return success;
    }

    /*
    *
    * Open url in webview
    *
    * @return void
    * */
    public static void openWebView(Context context, String url, String title) {
        // Sends the title and URL with the head section turned off and network image blocking
        // disabled.
        Intent webViewIntent = new Intent(context, ContentWebViewActivity.class);
        webViewIntent.putExtra("key_title", title);
        webViewIntent.putExtra("key_url", url);
        webViewIntent.putExtra("key_with_head", false);
        webViewIntent.putExtra("key_can_block_network_img", false);
        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(context, webViewIntent);
    }

    public static void openWebViewWithToolbar(Context context, String url, String title){
        Intent webViewIntent = new Intent(context, ContentWebViewActivity.class);
        webViewIntent.putExtra("key_title", title);
        webViewIntent.putExtra("key_url", url);
        webViewIntent.putExtra("key_with_head", false);
        // Carries the same extras as openWebView, plus "key_show_toolbar" set to true.
        webViewIntent.putExtra("key_show_toolbar", true);
        webViewIntent.putExtra("key_can_block_network_img", false);
        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(context, webViewIntent);
    }

    /*
 *
 * Open url in webview using POST
 *
 * @return void
 * */
    public static void openWebViewPost(Context context, String url, String title) {
        Intent webViewIntent = new Intent(context, ContentWebViewActivity.class);
        webViewIntent.putExtra("key_title", title);
        webViewIntent.putExtra("key_url", url);
        webViewIntent.putExtra("key_with_head", false);
        webViewIntent.putExtra("key_show_toolbar", true);
        // Carries the same extras as openWebViewWithToolbar, plus "key_use_post". How the page is
        // then requested is up to ContentWebViewActivity.
        webViewIntent.putExtra("key_use_post", true);
        webViewIntent.putExtra("key_can_block_network_img", false);
        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(context, webViewIntent);
    }

    /*
      *
      * Open url in webview
      *
      * */
    public static void openWebViewNoHead(Context context, String url, String title) {
        // Only the title and URL are passed, so every other option is left to the activity's own
        // defaults.
        final Intent webViewIntent = new Intent();
        webViewIntent.setClass(context, ContentWebViewActivity.class);
        webViewIntent.putExtra("key_title", title);
        webViewIntent.putExtra("key_url", url);

        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(context, webViewIntent);
    }

    /*
  *
  * Open url in webview without title
  *
  * */
    public static void openWebViewHideTitle(Context context, String url) {
        final Intent webViewIntent = new Intent();
        webViewIntent.setClass(context, ContentWebViewActivity.class);
        // No title string is sent, only "key_show_title" set to false and the URL.
        webViewIntent.putExtra("key_show_title", false);
        webViewIntent.putExtra("key_url", url);

        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(context, webViewIntent);
    }

    /*
    *
    *  The versionCode of an application takes priority over its versionName
    *  when determining which version is newer. Each time you release a new
    *  version you must increase the versionCode by positive number.
    *
    *  Be sure to change your versionName based on your UI code (major changes vs. minor changes).
    * */
    public static int getVersionCode(Context context, String packageName) {
        int version = 0;
        try {
            // Returns 0 when the lookup fails, so a missing package cannot be told apart from
            // version code 0.
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getVersionName(Context context, String packageName) {
        String version = "";
        try {
            // Returns the empty string when the lookup throws.
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Any exception, such as ActivityNotFoundException or SecurityException, is printed and
     * reported as false.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        boolean success = true;
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public static void callPhone(Context context, String number) {
        try {
            // The number is normalized before it becomes a tel: URI. ACTION_CALL dials directly
            // and needs the CALL_PHONE permission; if that is denied, the exception is caught and
            // nothing happens.
            String phone = StringUtils.normalizePhone(number);
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        boolean success = true;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * 获取当前进程名称
     *
     * @param context
     */
    public static String getCurrentProcessName(Context context) {
        // Finds this process's name by matching its pid in the running-process list. It returns
        // null when the list is null or holds no match.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }

        return null;
    }

    /**
     * 检查最上层是否是需要的应用
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppInForeground(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is fetched. Any exception, such as a null service or a null
            // topActivity, leads to false.
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);

            if (!runningTaskInfoList.isEmpty()) {
                if (runningTaskInfoList.get(0).topActivity.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 检查最上层Activity是否是需要的Activity
     *
     * @param context
     * @param activityClassName Activity类名，需要使用包名作为开头
     * @return
     */
    public static boolean isActivityOnTop(Context context, String activityClassName) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
            // The list is not checked for emptiness, so an empty list throws and the catch turns
            // that into false. activityClassName must be fully qualified, because getClassName
            // returns the full name.
            if (runningTaskInfoList.get(0).topActivity.getClassName().equals(activityClassName)) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    public static String getExternalStoragePath() {
        // Returns null when external storage is not mounted, so callers must check before building
        // paths from it.
        return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ?
                Environment.getExternalStorageDirectory().toString() : null;
    }

    /*
    *
    * 在应用市场中打开应用
    *
    * */
    public static void openAppInMarket(Context context) {
        // Builds a market details URI from this app's own package name. When no market app is
        // installed, startActivitySafely absorbs the failure.
        Uri marketUri = Uri.parse(String.format("market://details?id=%s", context.getPackageName()));
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivitySafely(context, marketIntent);
    }

    /*
    *
    * 安装已下载的Apk文件
    *
    * */
    public static void installApk(String filePath, Context context) {
        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, installIntent);
    }

    public static void showNotification(final Context context, String title, String content) {
        try {
            final NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            // The notification is posted with the app-name string as tag and id 65670. A
            // background thread then sleeps two seconds and cancels the same tag and id, so the
            // notification shows for about two seconds. Both calls must use the same pair, or the
            // cancel misses.
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.push_notification_message_icon_small)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(context.getString(com.ali.auth.third.ui.R.string.app_name), 65670, notification);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    notificationManager.cancel(context.getString(com.ali.auth.third.ui.R.string.app_name), 65670);
                }
            }).start();
        } catch (Exception e) {

        }
    }

    /*
  *
  * 启动应用
  *
  * */
    public static boolean launchApp(Context context, String packageName) {
        boolean success = true;
        try {
            // getLaunchIntentForPackage returns null for a package with no launcher activity.
            // startActivity then throws, and the method returns false.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }


    public static boolean areNotificationsEnabled2(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Reports whether the user has allowed notifications for this app.
        return notificationManager.areNotificationsEnabled();
    }


    public static void openAppSettings(Context context) {
        // Does nothing below API 19. Otherwise it opens this app's details screen in the system
        // settings in a new task.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Uri localUri = Uri.parse("package:" + context.getPackageName());
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", localUri);
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivitySafely(context, localIntent);
            } catch (Exception localException) {

            }
        }
    }


    /**
     * 打开应用详情设置页面
     *
     * @param activity
     */
    public static void openAppSettings(Activity activity) {
        // This Activity variant opens the same screen with startActivityForResult and request code
        // 100, and without NEW_TASK, so the caller's onActivityResult receives code 100 on return.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Uri localUri = Uri.parse("package:" + activity.getPackageName());
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", localUri);
                startActivityForResultSafely(activity, localIntent, 100);
            } catch (Exception localException) {
                LogUtils.error(TAG);
            }
        }
    }


    /**
     * 跳转到其他应用
     * @param activity
     * @param packageName
     * @throws PackageManager.NameNotFoundException
     */
    public static void launchAppByPackage(Activity activity, String packageName) throws PackageManager.NameNotFoundException {
        // The package lookup's NameNotFoundException is caught here, so the declared throws never
        // reaches callers. The method queries ACTION_MAIN activities restricted to that package
        // and starts the first one returned, explicitly, with NEW_TASK and RESET_TASK_IF_NEEDED.
        // It does nothing when there is no match.
        PackageInfo pi; //获得包名信息
        try {
            pi = activity.getPackageManager().getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null); //创建一个Action为ACTION_MAIN的intent对象
            resolveIntent.setPackage(pi.packageName); //设置已查询到的应用的包名
            //通过PackageManager查询所有符合resolveIntent条件的应用
            List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(resolveIntent, 0);
            //从查询结果集中获取第一个数据
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            if (ri != null) {
                // className holds the activity's package name; the activity itself comes from
                // activityInfo.name.
                String className = ri.activityInfo.packageName;
                String name = ri.activityInfo.name;
                //创建一个Action为ACTION_MAIN的intent对象
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                ComponentName cn = new ComponentName(className, name);
                intent.setComponent(cn);  //把包包名与Activity绑定
                activity.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
