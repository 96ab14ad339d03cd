/*
 * Process-wide singleton that queues APK downloads with the system DownloadManager, installs each
 * finished file, and can launch the app once its package is added. download starts a background
 * thread that enqueues a request and records its id in enqueuedIds and, when a package name is
 * given, in downloadIds and pendingNames, plus installNames if the app should be launched after
 * install. Two receivers registered in the constructor drive the rest: the completion receiver
 * installs the APK and clears the pending entry, and the package receiver launches the app and
 * clears the install entry. When both lists are empty, release unregisters the receivers and drops
 * the instance, so the next getInstance builds a fresh one.
 */
package com.quavafen.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavafen.constants.AppConstants;
import com.quavafen.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager2 {
    private DownloadManager downloadManager;
    private BroadcastReceiver packageReceiver;
    private BroadcastReceiver downloadReceiver;
    private Context context;
    private static DownloadManager2 instance;
    /**
     * One listener shared by all downloads; each download call replaces it, and the overload
     * without a listener sets it to null.
     */
    private DownloadStatusListener listener;
    /**
     * pendingNames holds packages whose download has not completed; installNames holds packages to
     * launch once installed.
     */
    private List<String> pendingNames, installNames;// 待安装的队列
    /**
     * Maps each download id to its package name, filled only for downloads that were given a
     * package name.
     */
    private ConcurrentHashMap<Long, String> downloadIds;
    /**
     * Every id enqueued by this manager; the completion receiver ignores any id not in this set.
     */
    private Set<Long> enqueuedIds;

    private DownloadManager2 (Context context) {
        // Keeps the application context, since this singleton outlives its callers and registers
        // receivers on that context.
        this.context = context.getApplicationContext();
        pendingNames = Collections.synchronizedList(new ArrayList<String>());
        installNames = Collections.synchronizedList(new ArrayList<String>());
        downloadIds = new ConcurrentHashMap<Long, String>();
        enqueuedIds = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
        registerReceivers();
    }

    public static DownloadManager2 getInstance (Context context) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    // The constructor registers both receivers, so they are active as soon as the
                    // first instance exists.
                    instance = new DownloadManager2(context);
                }
            }
        }
        return instance;
    }

    private void registerReceivers () {

        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                    if (listener != null) {
                        // Fired for every package added, not only for the ones this manager
                        // downloaded.
                        listener.onStatusChanged(DownloadStatusListener.STATUS_INSTALLED);
                    }
                    // Package broadcasts carry a package: URI, whose scheme-specific part is the
                    // package name.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    if (installNames.contains(packageName)) {// 立即启动的安装
                        AppUtils.launchApp(context, packageName);
                        installNames.remove(packageName);
                        // The package leaves installNames first, so checkRelease can see both
                        // lists empty.
                        checkRelease();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter);

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    String apkPath = null;
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // remove also serves as the membership test: an unknown or repeated id returns
                    // false and is ignored.
                    if (!enqueuedIds.remove(downloadId)) {
                        return;
                    }
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = null;
                    try {
                        c =  downloadManager.query(query);
                          // A path is read only when the row exists and its status is successful;
                          // otherwise apkPath stays null and nothing is installed.
                          if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            apkPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    if (apkPath != null) {
                        AppUtils.installApk(apkPath, DownloadManager2.this.context);
                    }
                    // packagename is null for downloads enqueued without a package name, and the
                    // removals that follow then change nothing.
                    String packagename = downloadIds.get(downloadId);
                    pendingNames.remove(packagename);
                    // With no file no install will follow, so the launch request is dropped and
                    // the manager may release itself here.
                    if (apkPath == null) {
                        if (installNames.remove(packagename)) {
                            checkRelease();
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onStatusChanged(DownloadStatusListener.STATUS_DOWNLOADED);
                        // After a successful download the listener gets DOWNLOADED and then READY,
                        // one right after the other.
                        listener.onStatusChanged(DownloadStatusListener.STATUS_READY);
                    }
                }
            }
        };
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * 
     * @param appName 期望的文件名,也作为app显示名
     * @param url 下载地址
     * @param packagename 软件包名, may-be null
     * @param installAfterDownloaded 安装完成后是否立即启动
     */
    public void download (final String appName, final String url, final String packagename, final boolean installAfterDownloaded) {
        listener = null;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on a new thread for each call, so several downloads can be enqueued at
                // once.
                startDownload(appName, url, packagename, installAfterDownloaded);
            }
        }).start();
    }

    /**
     * 
     * @param appName 期望的文件名,也作为app显示名
     * @param url 下载地址
     * @param packagename 软件包名, may-be null
     * @param installAfterDownloaded 安装完成后是否立即启动
     * @param listener 状态监听器
     */
    public void download (final String appName, final String url, final String packagename, final boolean installAfterDownloaded, DownloadStatusListener listener) {
        this.listener = listener;
        new Thread(new Runnable() {

            @Override
            public void run() {
                startDownload(appName, url, packagename, installAfterDownloaded);
            }
        }).start();
    }

    private void startDownload (final String appName, final String url, final String packagename, final boolean installAfterDownloaded) {
        if (downloadManager == null) {
            // The system service is looked up on the first download; the completion receiver
            // queries it only for ids enqueued here, after it is set.
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        try {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            String name;
            if (appName == null) {
            	// With no appName the file name is the last URL segment; for example, a URL ending
            	// in /tool becomes tool.apk after the check below.
            	name = (String) url.substring(url.lastIndexOf("/") + 1);
            }else {
				name = appName;
			}
            if (name != null && !name.endsWith(".apk")) {
				name += ".apk";
			}
            request.setDestinationInExternalPublicDir(AppConstants.StoragePaths.DOWNLOADS_DIR_NAME,  name);
            request.setDescription(appName + "新版本下载");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            // The returned id is what the completion broadcast later carries in EXTRA_DOWNLOAD_ID.
            long downloadId = downloadManager.enqueue(request);
            enqueuedIds.add(downloadId);
            // Without a package name the download is tracked only in enqueuedIds, so it is
            // installed but never launched and never triggers checkRelease.
            if (!TextUtils.isEmpty(packagename)) {
                downloadIds.put(downloadId, packagename);
                pendingNames.add(packagename);
                if (installAfterDownloaded) {
                    installNames.add(packagename);
                }
            }
        } catch (Exception e) {
            // startDownload runs on a worker thread, so the error toast is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, appName + "下载出错", Toast.LENGTH_SHORT).show();;
                }
            });
        }
    }

    /**
     * Called only after an entry leaves installNames; the manager tears itself down once nothing
     * is pending or waiting to launch.
     */
    private void checkRelease () {
        if (pendingNames.isEmpty() && installNames.isEmpty()) {
            release();
        }
    }

    private void release () {
        context.unregisterReceiver(packageReceiver);
        context.unregisterReceiver(downloadReceiver);
        pendingNames.clear();
        installNames.clear();
        downloadIds.clear();
        enqueuedIds.clear();
        // With instance null, the next getInstance builds a new manager that registers its
        // receivers again.
        instance = null;
    }

    public static void releaseInstance () {
        if (instance != null) {
            instance.release();
        }
    }

    public interface DownloadStatusListener {

        /**
         * Status codes passed to onStatusChanged: DOWNLOADED and READY after a successful
         * download, INSTALLED when a package is added.
         */
        public static final int STATUS_DOWNLOADED = 1, STATUS_READY = 2,
                STATUS_INSTALLED = 3;

        public void onStatusChanged(int status);
    }
}
