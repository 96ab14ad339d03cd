/*
 * Main-process service that keeps the remote push process bound and runs work that other
 * components request through start intents. onStartCommand routes each intent by category to the
 * main, push or upload handler and then calls super, whose default implementation calls onStart,
 * which binds RemoteService. When that binding drops, RemoteServiceConnection restarts
 * RemoteService and PushSupportService and binds again. The push handler saves client ids,
 * registers device tags such as channel, network and city with the matching push platform, and
 * turns arriving or tapped messages into stored state, launches and view logs.
 */
package com.quavafen.quavafen;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.aidl.IProcessService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.quavafen.account.pointwall.PointWallManager;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.push.PlatformUtil;
import com.quavafen.push.PushLogger;
import com.quavafen.push.PushManager2;
import com.quavafen.push.PushNetController;
import com.quavafen.push.PushSupportService;
import com.quavafen.push.PushTags;
import com.quavafen.push.RemoteService;
import com.quavafen.push.data.MessageConverter;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.handler.BackgroundMessageHandler;
import com.quavafen.push.handler.GetMessageHandler;
import com.quavafen.push.handler.MainDialogHandler;
import com.quavafen.push.handler.NotificationHandler;
import com.quavafen.push.strategy.StrategyFactory;
import com.quavafen.share.ShareController;
import com.quavafen.upload.FileUploader;
import com.quavafen.upload.task.UploadTask;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.ChannelUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Set;

import org.json.JSONObject;

/**
 * 主进程服务，用来保障RemoteService被KILL后重新启动
 */
public class MainService extends Service {
    private static final String TAG = "MainService";
    /**
     * Created in onCreate and returned from every onBind, so all clients receive the same stub.
     */
    private MainServiceBinder serviceBinder;
    /**
     * One connection object is reused for every bind, including the rebind after a disconnect, so
     * the same callbacks handle each loss of RemoteService.
     */
    private RemoteServiceConnection remoteConnection;
    private final boolean enabled = false;
    /**
     * Marker sent to every push platform as a tag or alias, alongside channel, network and city.
     */
    private final String pushTag = "rn";

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceBinder = new MainServiceBinder();
        // onCreate runs once per service instance, so this check only avoids replacing a
        // connection that already exists.
        if (remoteConnection == null) {
            remoteConnection = new RemoteServiceConnection();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, or one without categories, is routed to no handler but still reaches
        // super and therefore the bind in onStart.
        Set<String> categories = null;
        if (intent != null) {
            categories = intent.getCategories();
        }
        // The checks run in order, so an intent that carries both the main and push categories
        // reaches only handleMainCategory.
        if (categories != null && categories.contains(AppConstants.CategoryNames.CATEGORY_MAIN)) {
            this.handleMainCategory(intent, flags, startId);
        } else if (categories != null && categories.contains("category_push")) {
            this.handlePushCategory(intent, flags, startId);
        } else if (categories != null && categories.contains("category_upload")) {
            this.handleUploadCategory(intent, flags, startId);
        }
        // The platform's default onStartCommand calls onStart, which is where RemoteService gets
        // bound; the return value is the platform's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Bind remote service
        Intent remoteIntent = new Intent(this, RemoteService.class);
        // The flags omit BIND_AUTO_CREATE, so this bind does not create RemoteService; it connects
        // only once the service is running.
        bindService(remoteIntent, remoteConnection, Context.BIND_IMPORTANT);
    }

    /**
     * 处理APP相关的一些外部请求比如应用程序打开等等其他的事件的时候会传递过来的消息
     * @param intent
     * @param flags
     * @param startId
     */
    private void handleMainCategory(Intent intent, int flags, int startId) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null || TextUtils.isEmpty(action)) {
            return;
        }
        // Actions not listed here are ignored in this category, without logging.
        if (action.equals(AppConstants.ActionNames.ACTION_APPLICATION_CREATE)) {
            PointWallManager.getInstance(getApplicationContext()).rescheduleAlarm(intent);
        } else if (action.equals(AppConstants.ActionNames.ACTION_MAIN_ACTIVITY_CREATE)) {
            ShareController.getInstance(getApplicationContext()).uploadPendingShares();
        } else if (action.equals(AppConstants.ActionNames.ACTION_ALARM_CHECK_IN)) {
            PointWallManager.getInstance(getApplicationContext()).scheduleAlarm(intent);
        }
    }

    /**
     * 处理推送相关调用
     * @param intent
     * @param flags
     * @param startId
     */
    private void handlePushCategory(Intent intent, int flags, int startId) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null || TextUtils.isEmpty(action)) {
            return;
        }
        // Every push action is logged before the checks below, including actions that match no
        // branch.
        PushLogger.log("MainService action:" + action);
        PushManager2 pushManager = PushManager2.getInstance(getApplicationContext());
        if (action.equals("action_get_clientid")) {
            // A missing platform extra falls back to PlatformUtil.TYPE_OTHER and so takes the
            // setPushTags path below. The id is saved before registerPlatform runs.
            int platformType = intent.getIntExtra("push_platformtype", PlatformUtil.TYPE_OTHER);
            pushManager.savePreference(PlatformUtil.platformName(platformType), intent.getStringExtra("key_get_clientid"));
            pushManager.registerPlatform(platformType);
            // 向服务器传送角标
            if (platformType == PlatformUtil.TYPE_MIUI) {
                setPushAliases();
            } else if (platformType == PlatformUtil.TYPE_FLYME) {
                subscribeMeizuTags(getApplicationContext());
            } else {
                setPushTags();
            }
        } else if (action.equals("action_get_msg_data")) {
            String msgData = intent.getStringExtra("key_get_msg_data");
            PushLogger.log("收到消息内容为" + msgData);
            // The handlers are created even when msgData is empty. A JSON or conversion failure is
            // printed, and the message is then not marked.
            startMessageHandlers();
            if (!TextUtils.isEmpty(msgData)) {
                try {
                    JSONObject jsoMessage = new JSONObject(msgData);
                    MessageInfo messageInfo = MessageConverter.fromJson(jsoMessage);
                    pushManager.markMessageViewed(messageInfo, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals("action_handle_message")) {
            MessageInfo messageInfo = intent.getParcelableExtra("key_handle_message_info");
            handleMessageClick(messageInfo, pushManager);
            // Tapped messages are marked with false after the click is handled, while arriving
            // messages are marked with true.
            PushManager2.getInstance(getApplicationContext()).markMessageViewed(messageInfo, false);
        }
    }

    private void handleMessageClick(MessageInfo messageInfo, PushManager2 pushManager) {
        if (messageInfo != null) {
            PushLogger.log("MainService action:  点击行为" + messageInfo.toString());
            // Only the first click on a message sets read and handled and saves it. Repeat clicks
            // skip the update but are still dispatched and logged.
            if (!messageInfo.getHasHandle()) {
                messageInfo.setHasRead(true);
                messageInfo.setHasHandle(true);
                pushManager.updateMessage(messageInfo, true);
            }
            // Runs before StrategyFactory.dispatch, so the message handed over already carries the
            // updated responseParams.
            addLaunchPushPosition(messageInfo);
            StrategyFactory.dispatch(getApplicationContext(), messageInfo);
            PushNetController.getInstance(getApplicationContext())
                    .logMessageView("click", messageInfo);
        }
    }

    /**
     * The handlers of arriving messages listen on PushManager2's dispatcher, so they must exist
     * before the message is stored and 61000 goes out. Built on this (main) thread, as their own
     * handlers need its looper; later calls return the same instances.
     */
    private void startMessageHandlers() {
        Context appContext = getApplicationContext();
        NotificationHandler.getInstance(appContext);
        BackgroundMessageHandler.getInstance(appContext);
        GetMessageHandler.getInstance(appContext);
        MainDialogHandler.getInstance(appContext);
    }

    // distinPosition为1时，在postData中标记推送点击位置
    private void addLaunchPushPosition(MessageInfo message) {
        // Example: {"launchParams":{"distinPosition":1,"postData":{"id":5}}} becomes
        // {"launchParams":{"distinPosition":1,"postData":{"id":5,"push_click_position":1}}}. Any
        // other distinPosition leaves it as is. A parse error, missing launchParams or non-object
        // postData throws inside the try, and because setResponseParams is the last step, the
        // message stays unchanged.
        try {
            JSONObject jsoResponsepParams = new JSONObject(message.getResponseParams());
            JSONObject jsoLaunchParams = jsoResponsepParams.optJSONObject("launchParams");
            if (jsoLaunchParams.optInt("distinPosition") == 1) {
                // Removing postData and putting it back keeps it under the same key. When postData
                // is absent, org.json treats a put with null as a removal, so no key is left
                // behind.
                JSONObject jsoPostData = (JSONObject) jsoLaunchParams.remove("postData");
                if (jsoPostData != null) {
                    jsoPostData.put("push_click_position", 1);
                }
                jsoLaunchParams.put("postData", jsoPostData);
                message.setResponseParams(jsoResponsepParams.toString());
            }
        } catch (Exception e) {
        }
    }

    private void handleUploadCategory(Intent intent, int flags, int startId) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null || TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("action_retry_upload")) {
            // Long.MIN_VALUE marks a missing id extra, so a request without key_uploadoptions_id
            // does nothing.
            long id = intent.getLongExtra("key_uploadoptions_id", Long.MIN_VALUE);
            if (id != Long.MIN_VALUE) {
                FileUploader uploader = FileUploader.getInstance(getApplicationContext());
                UploadTask task = uploader.getTask(id);
                if (task != null) {
                    // An unknown id returns no task and is ignored. A task that is found is
                    // flagged for retry and written back through updateTask.
                    task.setRetry(true);
                    uploader.updateTask(task);
                }
            }
        } else if (action.equals("action_start_upload")) {
            // nothing to do
        } else if (action.equals("action_remove_fail_upload")) {
            long id = intent.getLongExtra("key_uploadoptions_id", Long.MIN_VALUE);
            if (id != Long.MIN_VALUE) {
                FileUploader uploader = FileUploader.getInstance(getApplicationContext());
                uploader.removeTask(id);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the PointWallManager singleton used by the main-category actions, so a later
        // service instance gets a fresh one.
        PointWallManager.destroyInstance();
    }

    /**
     * Binder returned from onBind; callers in other processes get "MainService" from
     * getServiceName.
     */
    class MainServiceBinder extends IProcessService.Stub {
        @Override
        public String getServiceName() throws RemoteException {
            return "MainService";
        }
    }

    /**
     * 设定推送到个推后台的相关标签
     */
    private void setPushTags() {
        // setTag gets the current time in milliseconds as its third argument, so each call sends a
        // different value.
        PushManager instance = PushManager.getInstance();
        // 渠道
        Tag channelTag = new Tag();
        channelTag.setName(String.valueOf(ChannelUtils.channel));
        // 网络
        Tag networkTag = new Tag();
        networkTag.setName(NetworkUtils.getNetworkType(getApplicationContext()));
        // 版本号
        Tag versionTag = new Tag();
        // The version tag is the installed package's version code read at run time, as a decimal
        // string.
        versionTag.setName(String.valueOf(AppUtils.getVersionCode(getApplicationContext(), getApplicationContext().getPackageName())));
        // 城市
        Tag cityTag = null;
        String city = getCityTag();
        if (!TextUtils.isEmpty(city)) {
            cityTag = new Tag();
            cityTag.setName(city);
        }
        // 设置一个私有的标识，表示这是RN架构下的角标
        Tag rnTag = new Tag();
        rnTag.setName(pushTag);

        // The order is fixed: channel, network, version, then city when known, with rn last.
        Tag[] tags;
        // With no city only four tags are sent. The rn tag is always sent.
        if (cityTag == null) {
            tags = new Tag[4];
            tags[0] = channelTag;
            tags[1] = networkTag;
            tags[2] = versionTag;
            tags[3] = rnTag;
        } else {
            tags = new Tag[5];
            tags[0] = channelTag;
            tags[1] = networkTag;
            tags[2] = versionTag;
            tags[3] = cityTag;
            tags[4] = rnTag;
        }
        // 通知个推平台关联消息
        instance.setTag(getApplicationContext(), tags, String.valueOf(System.currentTimeMillis()));
    }

    class RemoteServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A successful connection is only logged; the binder is neither stored nor called.
            Log.e(TAG, "Local连接远程服务成功 --------");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After RemoteService's process dies, RemoteService and PushSupportService are both
            // started again before rebinding, because this bind does not create the service by
            // itself. Failures are printed, and no retry follows.
            try {
                Log.e(TAG, "RemoteService killed--------");
                Intent remoteService = new Intent(MainService.this, RemoteService.class);
                startService(remoteService);
                startService(new Intent(MainService.this, PushSupportService.class));
                // Rebind to remote service
                bindService(remoteService, remoteConnection, Context.BIND_IMPORTANT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 小米推送通过别名方式设置和个推一样的标识
     */
    public void setPushAliases() {
        // 渠道
        MiPushClient.setAlias(getApplicationContext(), String.valueOf(ChannelUtils.channel), null);
        // 网络
        MiPushClient.setAlias(getApplicationContext(), NetworkUtils.getNetworkType(getApplicationContext()), null);
        // 版本号
        MiPushClient.setAlias(getApplicationContext(), String.valueOf(AppUtils.getVersionCode(getApplicationContext(), getApplicationContext().getPackageName())), null);
        // 城市
        String city = getCityTag();
        // Aliases mirror the setPushTags values, with one setAlias call per value and a null
        // category. The city alias is skipped when no city name is known.
        if (!TextUtils.isEmpty(city)) {
            MiPushClient.setAlias(getApplicationContext(), city, null);
        }

        // 设置一个私有的标识，表示这是RN架构下的角标
        MiPushClient.setAlias(getApplicationContext(), pushTag, null);
    }

    /**
     * 订阅魅族系统的标签，方便在特定标签上面进行通知
     * @param context
     */
    public void subscribeMeizuTags(Context context) {
        // 渠道
        com.meizu.cloud.pushsdk.PushManager.subScribeTags(context,
                PushTags.getAppId(),
                PushTags.getAppKey(),
                com.meizu.cloud.pushsdk.PushManager.getPushId(context),
                String.valueOf(ChannelUtils.channel));

        // 网络
        com.meizu.cloud.pushsdk.PushManager.subScribeTags(context,
                PushTags.getAppId(),
                PushTags.getAppKey(),
                com.meizu.cloud.pushsdk.PushManager.getPushId(context),
                NetworkUtils.getNetworkType(getApplicationContext()));
        // 城市
        String city = getCityTag();
        // Each subscription fetches the push id again and uses the app id and key from PushTags.
        // Channel, network, the city when known, and the rn marker are subscribed here, without a
        // version tag.
        if (!TextUtils.isEmpty(city)) {
            com.meizu.cloud.pushsdk.PushManager.subScribeTags(context,
                    PushTags.getAppId(),
                    PushTags.getAppKey(),
                    com.meizu.cloud.pushsdk.PushManager.getPushId(context),
                    city);
        }

        // 设置一个私有的标识，表示这是RN架构下的角标
        com.meizu.cloud.pushsdk.PushManager.subScribeTags(context,
                PushTags.getAppId(),
                PushTags.getAppKey(),
                com.meizu.cloud.pushsdk.PushManager.getPushId(context),
                pushTag);
    }

    /**
     * 获取城市标签
     * @return
     */
    private String getCityTag() {
        String cityTag = null;
        // Returns null both when LocationService has no current city and when its name is null or
        // empty, so callers need only one isEmpty check.
        CityInfo cityInfo = LocationService.getInstance(getApplicationContext()).getCurrentCity();
        if (cityInfo != null) {
            cityTag = cityInfo.name;
            if (cityTag != null && !TextUtils.isEmpty(cityTag)) {

                return cityTag;
            }
        }
        return null;
    }
}
