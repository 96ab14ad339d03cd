/*
 * Handles background data updates pushed as operate 2. The message becomes a DownloadTask, its
 * file is queued with the bundled DownloadManager, and the task waits in pendingTasks under its
 * download id. A receiver registered in the constructor picks up DOWNLOAD_COMPLETE broadcasts and,
 * on a worker thread, unzips the file and imports its contents into the store chosen by the task
 * type. An older task of the same type is marked done when a newer one arrives. Every outcome is
 * reported through the bound Handler.
 */
package com.quavafen.push.strategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mozillaonline.providers.DownloadManager;
import com.mozillaonline.providers.downloads.DownloadPathResolver;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quavafen.constants.AppConstants;
import com.quavafen.carlife.violate.data.CarDbManager;
import com.quavafen.account.points.PointTipManager;
import com.quavafen.crypto.FileUtils;
import com.quavafen.location.city.CityDao;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.MessageUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BgUpdateActionStrategy extends BaseMessageHandler {

    private final boolean enabled = false;

    private final String tag = "BgUpdateActionStrategy";

    private BroadcastReceiver downloadReceiver;
    
    private DownloadManager downloadManager;
    private DownloadPathResolver pathResolver;
    
    // Download id -> task waiting for that download to complete
    private ConcurrentHashMap<Long, DownloadTask> pendingTasks;
    
    public BgUpdateActionStrategy(Context context) {
        super(context);
        
        // One receiver is registered for the life of this instance. StrategyFactory builds this
        // strategy once, inside its main chain.
        registerReceiver();
        
        downloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
        pathResolver = new DownloadPathResolver(downloadManager);
        
        pendingTasks = new ConcurrentHashMap<Long, DownloadTask>();
    }

    @Override
    public boolean handle(MessageInfo info) {
        if (info != null && info.getResponseType() == 0) {
            String params = info.getResponseParams();
            JSONObject json;
            try {
                json = new JSONObject(params);
                // Only operate 2 is claimed. Any other operate, or a payload that fails to parse,
                // returns false so CommentStrategy and the later links get the message.
                int operate = json.optInt("operate");
                if (operate == 2) {
                    DownloadTask task = MessageUtils.parseAction(info);
                    boolean ok = startDownload(task);
                    // ok is false only when nothing was queued (missing context, task, manager or
                    // URL), so failure is reported at once with 64001. On success the outcome
                    // arrives later from the download-complete receiver. Either way the message
                    // counts as handled.
                    if (!ok) {
                        if (handlerRef != null && handlerRef.get() != null) {
                            Handler handler = handlerRef.get();
                            Message message = new Message();
                            message.what = 64001;
                            message.obj = info;
                            handler.sendMessage(message);
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return false;
    }

    public boolean startDownload(DownloadTask task) {
        boolean ok = false;
        if ((context != null) && (task != null) && (downloadManager != null)) {
            String url = task.getUrl();
            if (url != null && !TextUtils.isEmpty(url.trim())) {
                Uri uri = Uri.parse(url);
                String fileName;
                String name = uri.getLastPathSegment();
                // The file name is the URL's hashCode plus its last path segment, so different
                // URLs ending in the same name do not collide. A URL ending in /cars.zip with
                // hashCode 12345 gives 12345_cars.zip. A URL with no path segment gives just
                // 12345. A negative hash keeps its minus sign.
                if (name != null) {
                    fileName = String.valueOf(url.hashCode()) + "_" + name;
                } else {
                    fileName = String.valueOf(url.hashCode());
                }
                DownloadManager.Request request = new DownloadManager.Request(uri);
                FileUtils.makeDirs(AppConstants.StoragePaths.DOWNLOADS_DIR);
                request.setDestinationInExternalPublicDir(AppConstants.StoragePaths.DOWNLOADS_DIR_NAME, fileName);
                request.setShowRunningNotification(false);
                long id = downloadManager.enqueue(request);
                // The expected path is recorded before the download finishes, so the receiver can
                // fall back to it when the resolver returns no local URI.
                String path = AppConstants.StoragePaths.DOWNLOADS_DIR + File.separator + fileName;
                task.setPath(path);
                // The new task is compared with the pending ones before it is put in the map, so
                // it never compares against itself.
                supersedeOlder(task);
                if (pendingTasks != null) {
                    pendingTasks.put(id, task);
                }
                ok = true;
            }
        }
        return ok;
    }

    // Of pending tasks with the same type, only the one from the newest message is applied
    private void supersedeOlder(DownloadTask task) {
        // A superseded task stays in the map and its download still completes; setDone only makes
        // the receiver skip applying it. When the timestamps are equal, the new task is the one
        // marked done, because the test is a strict greater-than.
        if (task == null || pendingTasks == null) {
            return;
        }
        
        Iterator<Entry<Long, DownloadTask>> itr = pendingTasks.entrySet().iterator();
        while (itr.hasNext()) {
            Entry<Long, DownloadTask> pair = itr.next();
            if (pair != null) {
                DownloadTask preTask = pair.getValue();
                if (preTask.getType() == task.getType()) {
                    long cur = task.getMessageInfo().getTime();
                    long pre = preTask.getMessageInfo().getTime();
                    if (cur > pre) {
                        preTask.setDone(true);
                    } else {
                        task.setDone(true);
                    }
                }
            }
        }
    }

    private void registerReceiver() {
        downloadReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // An id that is not a key in pendingTasks, including the -1 default when the extra
                // is missing, makes remove return null, and the broadcast is ignored.
                final long downloadId = intent.getLongExtra("extra_download_id", -1);
                
                // Unzipping, file reading and database imports run on a new thread, not on the
                // thread that delivers the broadcast.
                new Thread() {
                    @Override
                    public void run() {
                        DownloadTask task = null;
                        if (pendingTasks != null) {
                            // Using remove rather than get means each completion is processed
                            // once. A repeated broadcast for the same id finds nothing.
                            task = pendingTasks.remove(downloadId);
                        }
                        if (task != null) {
                            MessageInfo info = task.getMessageInfo();
                            // A superseded task is reported as success without touching any data,
                            // so the listener still gets one result per message.
                            if (task.isDone()) {
                                if (handlerRef != null && handlerRef.get() != null) {
                                    Handler handler = handlerRef.get();
                                    Message message = new Message();
                                    message.what = 64000;
                                    message.obj = info;
                                    handler.sendMessage(message);
                                }
                            } else {
                                int type = task.getType();
                                try {
                                    String downloadPath = pathResolver.getLocalUri(downloadId);
                                    if (downloadPath == null) {
                                        downloadPath = task.getPath();
                                    }
                                    
                                    ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(downloadPath);
                                    if (scheme != ImageDownloader.Scheme.UNKNOWN) {
                                        downloadPath = scheme.crop(downloadPath);
                                    }
                                    
                                    // Types 2, 1 and 3 are archives whose first listed file after
                                    // extraction holds the payload text. Any other type skips
                                    // extraction but is still reported as success below. For
                                    // example, 12345_cars.zip is unpacked into a folder named
                                    // 12345_cars under the downloads directory.
                                    if (type == 2 || type == 1 || type == 3) {
                                        File src = new File(downloadPath);
                                        String destPath = AppConstants.StoragePaths.DOWNLOADS_DIR + File.separator + FileUtils.getNameWithoutExtension(src.getName());
                                        try {
                                            FileUtils.unzip(downloadPath, destPath);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        File fileName = new File(destPath);
                                        File[] files = fileName.listFiles();
                                        if (files != null && files.length > 0) {
                                            // Only files[0] is read, and File.listFiles gives no
                                            // ordering, so one file per archive is assumed. The
                                            // bytes are decoded with the platform default charset.
                                            String str = new String(FileUtils.readBytes(files[0].getAbsolutePath()));
                                            if (type == 2) {
                                                // The array is parsed before clearTable, so
                                                // malformed JSON throws first. The old rows stay in
                                                // place and 64001 is reported.
                                                JSONArray jsonArray = new JSONArray(str);
                                                CarDbManager.getInstance(BgUpdateActionStrategy.this.context).clearTable("citys");
                                                CarDbManager.getInstance(BgUpdateActionStrategy.this.context).importCars(jsonArray);
                                            } else if (type == 1) {
                                                CityDao dao = new CityDao(BgUpdateActionStrategy.this.context);
                                                dao.importCities(str);
                                            } else if (type == 3) {
                                                PointTipManager.getInstance().saveTipConfig(str);
                                            }
                                        }
                                    }
                                    
                                    if (handlerRef != null && handlerRef.get() != null) {
                                        Handler handler = handlerRef.get();
                                        Message message = new Message();
                                        message.what = 64000;
                                        message.obj = info;
                                        handler.sendMessage(message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (handlerRef != null && handlerRef.get() != null) {
                                        Handler handler = handlerRef.get();
                                        Message message = new Message();
                                        message.what = 64001;
                                        message.obj = info;
                                        handler.sendMessage(message);
                                    }
                                }
                            }
                        }
                    }
                }.start();
                
            }
        };
        context.registerReceiver(downloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }

}
