/*
 * Runs one update check for a bundle key and reports progress to RnUpdateManager as messages: what
 * 1000 for started, 1001 for update info and 1002 for error. checkUpdate reads the stored version
 * and asks BundleDownloader for update info. handleBundleState then chooses a forced download, a
 * background download triggered by a 1001 notification, or a notification alone. Downloaded bytes
 * go to a runnable built by saveAndMergeBundle, which runs on the task's single-thread executor to
 * save, merge, MD5-check and record the new version. Any 1002 resets the stored version to 0.
 */
package com.quavafen.reactnative.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.reactnative.exception.BundleUpdateException;
import com.quavafen.reactnative.model.UpdateInfo2;
import com.quavafen.reactnative.network.BundleDownloader;
import com.quavafen.reactnative.rn.BundleManager;
import com.quavafen.reactnative.rn.RnBundleLoader;
import com.quavafen.reactnative.utils.Md5Utils;
import com.quavafen.utils.DebugSettings;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RnUpdateTask {
    private static final String logTag = RnUpdateTask.class.getSimpleName();
    private String taskId;
    /**
     * Read by RnWorkTaskComparator; higher values are served first.
     */
    private int priority = 1;
    private BundleDownloader downloader;
    /**
     * One thread per task, so background downloads and post-download runnables run in the order
     * they are submitted.
     */
    private ExecutorService executor;
    /**
     * Rebuilt on each download response and executed right after.
     */
    private Runnable postDownloadTask;
    /**
     * Per-task BundleManager; its in-memory version and bundleState are not shared with other
     * tasks.
     */
    private BundleManager versionManager;

    public RnUpdateTask(String taskId) {
        this.taskId = taskId;
        this.downloader = new BundleDownloader();
        this.executor = Executors.newSingleThreadExecutor();
        this.versionManager = new BundleManager();
    }

    public void checkUpdate(final Context context,String taskKey) {
        Log.e(logTag,"开始查询onstart");
        notifyState(context, taskKey,1000,null);
        // The task key doubles as the bundle id in stored preferences; a key that was never
        // downloaded yields 0.
        final int versionInfo = BundleManager.getDownloadVersion(context,taskKey);
        this.versionManager.setVersion(versionInfo);
        Log.e(logTag,"Bundle 请求的版本信息"+versionInfo);


        try {
            runNextTask("开始请求");
            // The response arrives asynchronously. A parse or state error in it becomes 1002, the
            // same as a network error.
            downloader.requestUpdateInfo(taskKey, 2, versionInfo, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        runNextTask("服务器返回");
                        UpdateInfo2 updateInfo = UpdateInfo2.fromJson(response);
                        handleBundleState(updateInfo, context,taskKey);
                    } catch (BundleUpdateException exception) {
                        notifyState(context,taskKey,1002, exception);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    notifyState(context, taskKey,1002, error);
                }
            });
        } catch (BundleUpdateException exception) {
            notifyState(context,taskKey,1002, exception);
        }
    }

    // state: 1000 开始查询，1001 带更新信息，1002 出错
    private void notifyState(Context context,String taskKey,int state, Object obj) {
        // An error resets the stored version before the listeners hear of it.
        if (state == 1002) {
            clearVersion(context,taskKey);
        }
        // A 1001 carrying UpdateInfo2 schedules a background download before dispatch.
        // downloadInBackground itself filters out forced updates, type 0 and debug mode.
        if (state == 1001 && obj != null && obj instanceof UpdateInfo2) {
            downloadInBackground(context, (UpdateInfo2)obj,taskKey);
        }
        Message message = new Message();
        message.what = state;
        Bundle bundle = new Bundle();
        // Listeners receive the task id in the message data, which tells tasks of one key apart.
        bundle.putString("taskId", taskId);
        message.setData(bundle);
        if (obj != null) {
            message.obj = obj;
            RnUpdateManager.getInstance(context).dispatchMessage(taskKey,message);
        } else {
            RnUpdateManager.getInstance(context).dispatchMessage(taskKey,message);
        }
    }


    private void handleBundleState(UpdateInfo2 bundleInfo, Context context,String taskKey) throws BundleUpdateException {
        // A null parse result is error code 2.
        if (bundleInfo == null) {
            throw new BundleUpdateException(2);
        }
        int updateType = bundleInfo.getUpdateType();
        // Types 1 and 2 record maxVersion and may download now. Any other type only notifies 1001:
        // type 0 reaches listeners with no download, because downloadInBackground returns for type
        // 0.
        if (updateType != 1 && updateType != 2) {
            notifyState(context,taskKey,1001, bundleInfo);
        } else {
            versionManager.setBundleState(bundleInfo.getMaxVersion());
            checkAndDownload(context, bundleInfo,taskKey);
        }
    }

    private void checkAndDownload(Context context, UpdateInfo2 info, String taskKey) {
        // Forced updates download at once with force true. Others go through 1001, which starts a
        // background download with force false.
        if (info.isForce()) {
            runNextTask("开始下载");
            startDownload(context, info, true,taskKey);
        } else {
            notifyState(context, taskKey, 1001, info);
        }
    }

    private void startDownload(final Context context, final UpdateInfo2 info, final boolean force,String taskKey) {
        Response.Listener<byte[]> loadListener = new Response.Listener<byte[]>(){
            @Override
            public void onResponse(byte[] data) {
                runNextTask("下载完毕");
                saveAndMergeBundle(context,force, info, data,taskKey);
                // saveAndMergeBundle only builds postDownloadTask, so it has to run before
                // execute; the executor then saves and merges off the network callback.
                executor.execute(postDownloadTask);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyState(context, taskKey, 1002,error);
            }
        };

        // filePatch is built from non-empty parts, so only an empty download URL skips the
        // download, and then no state is sent.
        String filePatch = context.getFilesDir().getAbsolutePath() + File.separator + "jsbundle" + File.separator + taskKey;

        if (!TextUtils.isEmpty(info.getDownloadUrl()) && !TextUtils.isEmpty(filePatch)) {
            Log.e("Time  开始下载", new Date().getTime()+info.getDownloadUrl());
            runNextTask("开始下载");
            downloader.downloadBundle(context, info.getDownloadUrl(), taskKey,loadListener, errorListener);
        }
    }

    private void downloadInBackground(final Context context, final UpdateInfo2 info,final String taskKey) {
        if (executor == null) {
            return;
        }
        // Type 0 means no update; RN debug mode also skips the download.
        if (info == null || info.getUpdateType() == 0) {
            return;
        }

        if(DebugSettings.isRnDebugOn()){
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // checkAndDownload has already downloaded forced updates, so only non-forced ones
                // start here; type 2 backs up the current bundle first.
                if (!info.isForce()) {
                    if (info.getUpdateType() == 2) {
                        RnBundleLoader.backupBundle(context,taskKey);
                    }
                    startDownload(context, info, false,taskKey);
                }
            }
        });
    }

    private void saveAndMergeBundle(final Context context, final boolean force, final UpdateInfo2 info, final byte[] data, final String taskKey) {
        postDownloadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    runNextTask("保存开始");
                    boolean verified = false;
                    // Raw bytes go to <key>.download. A false result, meaning empty data, becomes
                    // error code 1.
                    if (versionManager.saveBundle(context, taskKey+".download", data)) {
                        // For type 2, the current bundle is backed up and deleted before
                        // mergeBundle builds the new one.
                        if (info.getUpdateType() == 2) {
                            RnBundleLoader.backupBundle(context, taskKey);
                            versionManager.deleteBundle(context,taskKey);
                        }
                        runNextTask("bundleMergeStart");
                        // A failed merge records no version and sends a 1001 only when force is
                        // set.
                        boolean value = RnBundleLoader.mergeBundle(context, taskKey);
                        if(value){
                            runNextTask("bundleMergeEnd");

                            runNextTask("md5校验");
                            // Compares the merged <key>.android.bundle with the server's buzMd5.
                            boolean isEqual = Md5Utils.checkFileMd5(info.getBuzMd5(), RnBundleLoader.getFilePath(context, taskKey+".android.bundle"));
                            runNextTask("md5校验结束");
                            if (!isEqual) {
                                // A mismatch restores the backup. Only a failed restore is
                                // reported, as 1002 with code 0; a successful restore sends no
                                // state.
                                if (!RnBundleLoader.restoreBundle(context, taskKey)) {
                                    notifyState(context, taskKey, 1002,new BundleUpdateException(0));
                                }
                            } else {
                                // Stores maxVersion as the new now_version; updateDownloadVersion
                                // writes only positive values.
                                versionManager.updateDownloadVersion(context, info.getMaxVersion(),taskKey);
                                verified = true;
                            }
                        }
                        // Forced updates always end with 1001. Non-forced ones do so only after a
                        // verified merge while the stored version is still 0.
                        if (force||(verified&&BundleManager.getDownloadVersion(context,taskKey)==0)) {
                            // For example, when maxVersion 5 is stored above, getDownloadVersion
                            // returns 5, so a non-forced run ends without this 1001.
                            notifyState(context, taskKey, 1001, info);
                        }

                    } else {
                        runNextTask("保存失败");
                        notifyState(context, taskKey, 1002, new BundleUpdateException(1));
                    }
                } catch (BundleUpdateException exception) {
                    notifyState(context, taskKey, 1002, exception);
                }
            }
        };
    }

    /**
     * Resets the stored version to 0; notifyState also runs this on every 1002.
     */
    public void clearVersion(Context context,String taskKey) {
        versionManager.clearDownloadVersion(context,taskKey);
    }

    /**
     * Compares by id equality; a null on either side gives false.
     */
    public boolean getTaskKey(String taskKey) {
        return (taskKey != null && taskId != null) ? taskKey.equals(taskId) : false;
    }

    public int getPriority(){
        return priority;
    }

    public void setPriority(int priority){
        this.priority = priority;
    }

    /**
     * Returns the stored version read at the start of the last checkUpdate, or 0 before any check.
     */
    public int destroy(){
        return versionManager.getVersion();
    }

    /**
     * Returns the maxVersion recorded by handleBundleState for update types 1 and 2, or 0
     * otherwise.
     */
    public int release(){
        return versionManager.getBundleState();
    }

    //打印日志
    private void runNextTask(String message){
        // Logs a timestamped step only when DebugSettings.isTestServerSupported() is true; it does
        // not touch the task queue.
        if(DebugSettings.isTestServerSupported()){
            Log.e("timespent","process-------- "+message+"-----------"+new Date().getTime());
        }
    }

}
