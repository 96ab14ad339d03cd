/*
 * Central manager for push messages: it keeps an in-memory list of stored messages, mirrors each
 * insert, update and delete into a message database, and reports progress and results as
 * android.os.Message objects with numeric what codes. Database and cache work is posted through
 * postTask to one background HandlerThread, so messageCache and dataLoaded are only touched there.
 * Results go either to a ResultCallback or through MessageDispatcher to Handlers registered with
 * it. The first task that finds dataLoaded false fills the cache from the database, and later
 * tasks patch it in place. The class also forwards push events to MainService as intents, and
 * release or destroyInstance shut everything down.
 */
package com.quavafen.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quavafen.ad.AdMessageFilter;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.net.AccountManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.message.MessageDispatcher;
import com.quavafen.push.data.MessageConverter;
import com.quavafen.push.data.MessageDbManager;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.MessageTimeComparator;
import com.quavafen.quavafen.MainService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager2 {

    private final boolean debugEnabled = false;
    private final String TAG = "PushManager";

    private Context context;
    private MessageDbManager messageDatabase;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private MessageDispatcher messageDispatcher;
    private PushNetController netController;
    /**
     * In-memory copy of the current user's messages; it is read or changed only inside tasks on
     * the worker thread and is handed out only as sorted copies.
     */
    private ArrayList<MessageInfo> messageCache;
    private MessageTimeComparator messageComparator;
    /**
     * False until some task has loaded messageCache from the database. While false, save, delete
     * and update reload the whole list instead of patching it, and queryMessages always reloads.
     */
    private boolean dataLoaded;

    /**
     * Last client id read or written by getPreference or savePreference; written under lock
     * because both the caller's thread and the worker set it.
     */
    private String cachedValue;
    private Object lock = new Object();


    private PushManager2(Context context) {
        dataLoaded = false;
        // Only the application context is stored; the database and net singletons are still
        // created with the context passed in.
        this.context = context.getApplicationContext();
        this.messageDispatcher = new MessageDispatcher();
        this.messageDatabase = MessageDbManager.getInstance(context);
        this.netController = PushNetController.getInstance(context);
        this.workerThread = new HandlerThread(TAG);
        // The thread must be started before getLooper so the worker Handler has a looper to post
        // to.
        this.workerThread.start();
        this.workerHandler = new Handler(workerThread.getLooper());
        this.messageCache = new ArrayList<MessageInfo>();
        this.messageComparator = new MessageTimeComparator();
    }

    private static PushManager2 instance;

    /**
     * Lazily creates the single instance under the class lock; the first call's context is the one
     * used, and later arguments are ignored.
     */
    public synchronized static PushManager2 getInstance(Context context) {
        if (null == instance) {
            instance = new PushManager2(context);
        }

        return instance;
    }

    public void registerPlatform(final int platformType) {
        // Same as registerClient with an empty logout token.
        registerClient("", platformType);
    }

    /**
     * On the worker, looks up the client id stored under the platform's name, announces the start
     * with code 60000, then asks the server to unbind it. Success is reported as 60001 and a
     * Volley error as 60002, with the VolleyError in obj. A JSON failure or a released net
     * controller gives 60002 with no obj.
     */
    public void registerClient(final String logoutToken, final int platformType) {
        postTask(new Runnable() {
            @Override
            public void run() {
                // platformName throws IllegalArgumentException for 0 or for codes above 4, so
                // callers must pass one of the TYPE_ values.
                String key = PlatformUtil.platformName(platformType);
                final String gtId = getPreference(key);
                sendMessageWhat(60000);
                if (netController != null) {
                    try {
                        netController.unbindClient(gtId, logoutToken, platformType, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                sendMessageWhat(60001);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Message msg = new Message();
                                msg.what = 60002;
                                msg.obj = error;
                                dispatchMessage(msg);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessageWhat(60002);
                    }
                } else {
                    sendMessageWhat(60002);
                }
            }
        });
    }

    /**
     * Stamps the message with the current time and saves it, notifying listeners only when
     * isSaveLog is true, then reports a view to the server. The view report is queued immediately,
     * before the posted save has run; a null message does nothing.
     */
    public void markMessageViewed(MessageInfo message,boolean isSaveLog) {
        if (message != null) {
            message.setTime(System.currentTimeMillis());
            if (isSaveLog) {
                saveMessage(message, true, null);
            } else {
                saveMessage(message, false, null);
            }
            PushNetController.getInstance(context).logMessageView("view",message);
        }
    }

    /**
     * 消息存库,插入成功后才产生和数据库ID对应的自增ID
     *
     * @param message 待保存的消息
     * @param notify  是否通知替换最新数据
     */
    private void saveMessage(final MessageInfo message, final boolean notify, final ResultCallback callback) {
        if (message != null) {
            // A message without a user id gets the logged-in user's id, or stays null when no one
            // is logged in; this happens on the caller's thread before the task is posted.
            if (message.getUserId() == null) {
                UserInfo user = AccountManager.getInstance().getUserInfo();
                message.setUserId(user == null ? null : user.getUserId());
            }

            postTask(new Runnable() {

                @Override
                public void run() {

                    if (messageDatabase == null) return;

                    // Duplicates are found with equals against the cache; a duplicate is logged
                    // and is neither inserted nor reported.
                    for (MessageInfo mip : messageCache) {

                        if (message.equals(mip)) {
                            Log.e(TAG, "消息重复");
                            return;
                        }
                    }

                    // A row id of -1 counts as a failed insert, so nothing is cached or reported.
                    // On success the row id becomes the message id.
                    long rowId = messageDatabase.insertMessage(message);

                    if (rowId != -1) {
                        message.setMessageId(rowId);

                        // If the cache was never loaded, the full list for the current user is
                        // read from the database after the insert instead of appending the
                        // message.
                        if (!dataLoaded) {
                            if (messageCache == null) {
                                messageCache = new ArrayList<MessageInfo>();
                            }
                            messageCache.clear();

                            if (messageDatabase != null) {

                                UserInfo user = AccountManager.getInstance().getUserInfo();
                                messageCache = messageDatabase.queryMessages(
                                        user == null ? null : user.getUserId());
                                dataLoaded = true;
                            }

                        } else {
                            messageCache.add(message);
                        }

                        // Listeners receive code 61000 with a map holding a time-sorted copy of
                        // all cached messages and the new message itself.
                        if (notify) {

                            HashMap<String, Object> dataMap = new HashMap<String, Object>();
                            ArrayList<MessageInfo> tmp = new ArrayList<MessageInfo>();
                            tmp.addAll(messageCache);
                            Collections.sort(tmp, messageComparator);
                            dataMap.put("key_all_message_info", tmp);
                            dataMap.put("key_new_message_info", message);
                            Message msg = new Message();
                            msg.what = 61000;
                            msg.obj = dataMap;
                            dispatchMessage(msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * 处理透传的消息列表
     *
     * @param jResponse jsonobject
     * @param callback 消息回调接口
     */
    public void handleMessageList(JSONObject jResponse, final ResultCallback callback) {
        JSONArray mList = null;
        // Only a response with returnStatus 1 and a list array is processed; anything else is
        // ignored without calling the callback.
        if (jResponse.optInt("returnStatus") == 1) {
            mList = jResponse.optJSONArray("list");
            if (mList != null) {
                try {
                    final ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
                    UserInfo user = AccountManager.getInstance().getUserInfo();
                    for (int i = 0; i < mList.length(); i++) {
                        JSONObject item = mList.getJSONObject(i);
                        if (item != null) {
                            // Each list item is wrapped as {"operate":14,"operateParams":item} and
                            // stored as the response params; the time comes from the item's
                            // timestamp, which is 0 when absent.
                            MessageInfo message = new MessageInfo();
                            JSONObject jObj = new JSONObject();
                            jObj.put("operate", 14);
                            jObj.put("operateParams", item);

                            message.setResponseParams(jObj.toString());
                            message.setTime(item.optLong("timestamp"));
                            message.setUserId(user == null ? null : user.getUserId());
                            messages.add(message);
                        }
                    }

                    if (callback != null) {
                        // The callback gets the parsed messages at once on the calling thread,
                        // before anything is stored.
                        callback.onResult(61002, messages);
                    }

                    // 重新拉取数据
                    queryMessages(false, new ResultCallback() {
                        @Override
                        public void onResult(int what, ArrayList<MessageInfo> msgs) {
                            // This callback also receives 61001 immediately on the caller's thread
                            // and ignores it; only 61002, delivered on the worker with the sorted
                            // list, triggers the cleanup.
                            switch (what) {
                                case 61002:

                                    // 过滤广告消息
                                    AdMessageFilter adFilter = new AdMessageFilter();
                                    // Because this runs on the worker, where postTask runs nested
                                    // tasks inline, the ad deletion finishes before the new
                                    // messages are saved.
                                    ArrayList<MessageInfo> temp = adFilter.filter(msgs);

                                    //删除广告消息
                                    deleteMessages(temp, false);

                                    for (MessageInfo message : messages) {
                                        // Saved without notification; any message equal to a
                                        // cached one is skipped by saveMessage.
                                        saveMessage(message, false, null);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        // A malformed list item aborts the whole batch: the callback gets 64001
                        // with no messages, and nothing is saved.
                        callback.onResult(64001, null);
                    }
                }
            }
        }
    }

    public void reloadMessages() {
        reloadMessages(false);
    }

    public void reloadMessages(final boolean force) {
        queryMessages(force, null);
    }

    /**
     * Reports 61001 first on the caller's thread. Then, on the worker, it returns a time-sorted
     * copy of the cache as 61002, through the callback when one is given and otherwise through the
     * dispatcher.
     */
    public void queryMessages(final boolean force, final ResultCallback callback) {

        if (callback != null) {
            callback.onResult(61001, null);
        } else {
            sendMessageWhat(61001);
        }

        postTask(new Runnable() {

            @Override
            public void run() {

                // A reload happens on first use or when force is set; otherwise the existing cache
                // is returned as it is.
                if (!dataLoaded || force) {

                    if (messageCache == null) {
                        messageCache = new ArrayList<MessageInfo>();
                    }

                    messageCache.clear();

                    // Without a database the cache stays empty and 61003 is reported instead of a
                    // list.
                    if (messageDatabase == null) {
                        if (callback != null) {
                            callback.onResult(61003, null);
                        } else {
                            sendMessageWhat(61003);
                        }
                        return;
                    }
                    // 清理已处理的消息
                    messageDatabase.delete3("message", "response_type = 0 and has_handle = 1", null);
                    // Handled messages of response types 0 and 3 are removed from the table before
                    // each reload, so a reload never returns them.
                    messageDatabase.delete3("message", "response_type = 3 and has_handle = 1", null);

                    UserInfo user = AccountManager.getInstance().getUserInfo();
                    messageCache = messageDatabase.queryMessages(user == null ? null : user.getUserId());
                    dataLoaded = true;
                }

                ArrayList<MessageInfo> tmp = new ArrayList<MessageInfo>();
                tmp.addAll(messageCache);
                // Sorting a copy leaves messageCache in its stored order and gives the receiver a
                // list that later cache changes do not resize.
                Collections.sort(tmp, messageComparator);

                if (callback != null) {
                    callback.onResult(61002, tmp);
                } else {
                    Message msg = new Message();
                    msg.what = 61002;
                    msg.obj = tmp;
                    dispatchMessage(msg);
                }
            }
        });
    }

    /**
     * Deletes the given messages from the database and the cache. With notify, listeners get 62000
     * at once, then 62002 on failure, or 62001 with a map of the sorted remaining messages and the
     * deleted list.
     */
    public void deleteMessages(final ArrayList<MessageInfo> msgs, final boolean notify) {

        if (notify) {
            sendMessageWhat(62000);
        }

        postTask(new Runnable() {

            @Override
            public void run() {

                boolean result;
                // Failure means there is no database or zero rows were deleted; in that case the
                // cache is left untouched.
                result = (messageDatabase != null && messageDatabase.deleteMessages(msgs) > 0);

                if (!result) {
                    if (notify) {
                        sendMessageWhat(62002);
                    }
                    return;
                } else {
                    if (!dataLoaded) {

                        if (messageCache == null) {
                            messageCache = new ArrayList<MessageInfo>();
                        }
                        messageCache.clear();

                        if (messageDatabase != null) {
                            UserInfo user = AccountManager.getInstance().getUserInfo();
                            messageCache = messageDatabase.queryMessages(user == null ? null : user.getUserId());
                            dataLoaded = true;
                        }
                    } else {
                        // Walking backwards keeps the indexes of unvisited entries valid when one
                        // is removed. A cached entry is dropped when any given message has the
                        // same id; e.g. deleting ids 4 and 7 from a cache of 3, 4, 7 leaves 3.
                        for (int i = messageCache.size() - 1; i >= 0; i--) {
                            MessageInfo imf = messageCache.get(i);
                            if (imf != null) {

                                for (MessageInfo info2 : msgs) {
                                    if (info2 != null) {

                                        if (imf.getMessageId() == info2.getMessageId()) {
                                            messageCache.remove(imf);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (notify) {

                        ArrayList<MessageInfo> tmp = new ArrayList<MessageInfo>();
                        tmp.addAll(messageCache);
                        Collections.sort(tmp, messageComparator);
                        HashMap<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put("key_all_message_info", tmp);
                        dataMap.put("key_delete_message_info", msgs);
                        Message msg = new Message();
                        msg.what = 62001;
                        msg.obj = dataMap;
                        dispatchMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Writes one message to the database and refreshes the cache. With notify, 63000 is sent at
     * once, then 63002 on failure, or 63001 with the sorted list and the updated message.
     */
    public void updateMessage(final MessageInfo info, final boolean notify) {

        if (notify) {
            sendMessageWhat(63000);
        }

        postTask(new Runnable() {

            @Override
            public void run() {

                boolean result;
                // Succeeds only with a database and at least one changed row.
                result = (messageDatabase != null && messageDatabase.updateMessage(info) > 0);

                if (!result) {
                    if (notify) {
                        sendMessageWhat(63002);
                    }
                } else {
                    if (!dataLoaded) {

                        if (messageCache == null) {
                            messageCache = new ArrayList<MessageInfo>();
                        }
                        messageCache.clear();

                        if (messageDatabase != null) {

                            UserInfo user = AccountManager.getInstance().getUserInfo();
                            messageCache = messageDatabase.queryMessages(user == null ? null : user.getUserId());
                            dataLoaded = true;
                        }

                    } else {

                        Iterator<MessageInfo> mi = messageCache.iterator();
                        while (mi.hasNext()) {

                            MessageInfo mip = mi.next();
                            if (mip != null) {
                                if (mip.getMessageId() == info.getMessageId()) {
                                    // Cached entries with the same message id take the new field
                                    // values in place; lists handed out earlier hold these same
                                    // objects and see the change.
                                    mip.copyFrom(info);
                                }
                            }
                        }
                    }

                    if (notify) {
                        ArrayList<MessageInfo> tmp = new ArrayList<MessageInfo>();
                        tmp.addAll(messageCache);
                        Collections.sort(tmp, messageComparator);
                        HashMap<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put("key_all_message_info", tmp);
                        dataMap.put("key_update_message_info", info);
                        Message msg = new Message();
                        msg.what = 63001;
                        msg.obj = dataMap;
                        dispatchMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Passes a client id and platform type to MainService in an intent with action
     * action_get_clientid and category category_push.
     */
    public void startClientIdService(Context ctx, String ClientId, int platformtype) {
        Intent startIntent = new Intent();
        startIntent.addCategory("category_push");
        startIntent.setAction("action_get_clientid");
        startIntent.setClass(ctx, MainService.class);
        startIntent.putExtra("key_get_clientid", ClientId);
        startIntent.putExtra("push_platformtype", platformtype);
        ctx.startService(startIntent);
    }

    public void requestMessageData(Context ctx, String msgData) {

        // The raw payload is logged before being forwarded to MainService under key_get_msg_data.
        PushLogger.log(msgData);
        Intent isIntent = new Intent();
        isIntent.setAction("action_get_msg_data");
        isIntent.addCategory("category_push");
        isIntent.setClass(ctx, MainService.class);
        isIntent.putExtra("key_get_msg_data", msgData);
        ctx.startService(isIntent);
    }

    public void handleMessage(Context ctx, String msg) {

        try {
            // A payload that is not valid JSON is only printed, and no service is started.
            JSONObject msgObj = new JSONObject(msg);
            MessageInfo msgInfo = MessageConverter.fromJson(msgObj);
            Intent ihintent = new Intent();
            ihintent.setAction("action_handle_message");
            ihintent.setClass(ctx, MainService.class);
            ihintent.addCategory("category_push");

            String prefix = "push://";
            ihintent.setData(Uri.parse(prefix + String.valueOf(System.currentTimeMillis()) + msgInfo.getMessageId()));
            ihintent.putExtra("key_handle_message_info", msgInfo);
            ctx.startService(ihintent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从数据库获取值
     */
    public String getPreference(final String key) {

        // Reads the stored client id under lock on the caller's thread; if the database is gone,
        // the last cached value is returned instead.
        synchronized (lock) {

            if (messageDatabase != null) {
                cachedValue = messageDatabase.getClientId(key);
            }
        }

        return cachedValue;
    }

    /**
     * 将值保存至数据库
     */
    public void savePreference(final String key, final String value) {

        // The write is posted to the worker, so a getPreference call made right after may still
        // read the old value from the database.
        postTask(new Runnable() {

            @Override
            public void run() {

                synchronized (lock) {

                    cachedValue = value;
                    if (messageDatabase != null) {
                        messageDatabase.saveClientId(key, cachedValue);
                    }
                }
            }
        });
    }

    public void postTask(Runnable task) {

        // After release the handler is null and tasks are dropped without notice.
        if (workerHandler != null) {

            // A task posted from the worker thread itself runs immediately. Nested calls, such as
            // saveMessage inside a query callback, therefore run in order instead of queueing
            // behind the current task.
            if (Looper.myLooper() != null && Looper.myLooper() == workerHandler.getLooper()) {
                task.run();
            } else {
                workerHandler.post(task);
            }
        }
    }

    public void registerHandler(Handler handler) {

        if (handler != null && messageDispatcher != null) {
            messageDispatcher.addHandler(handler);
        }
    }

    public void addHandlerForWhat(int what, Handler handler) {

        if (handler != null && messageDispatcher != null) {
            messageDispatcher.addHandler(what, handler);
        }
    }

    public void removeHandlerForWhat(int what, Handler handler) {

        if (handler != null && messageDispatcher != null) {
            messageDispatcher.removeHandler(what, handler);
        }
    }

    public void unregisterHandler(Handler handler) {

        if (handler != null && messageDispatcher != null) {
            messageDispatcher.removeHandler(handler);
        }
    }

    public void sendMessageWhat(int what) {
        // Builds a bare Message with no obj, used for start and failure codes.
        Message msg = new Message();
        msg.what = what;
        dispatchMessage(msg);
    }

    public void dispatchMessage(Message msg) {
        if (msg != null && messageDispatcher != null) {
            // Routes by msg.what; after release the dispatcher is null and messages are discarded.
            messageDispatcher.dispatch(msg.what, msg);
        }
    }

    public void release() {
        // Tears down the database and network singletons, then the worker; HandlerThread.quit
        // discards tasks still queued. With the fields nulled, postTask and dispatchMessage then
        // do nothing.
        MessageDbManager.release();
        messageDatabase = null;
        PushNetController.destroyInstance();
        netController = null;
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
        workerHandler = null;

        if (messageDispatcher != null) {
            messageDispatcher.clear();
            messageDispatcher = null;
        }

        context = null;
    }

    public static synchronized void destroyInstance() {

        if (instance != null) {
            // release runs before the field is cleared, so the next getInstance builds a fresh
            // manager with a new worker thread.
            instance.release();
            instance = null;
        }
    }

}
