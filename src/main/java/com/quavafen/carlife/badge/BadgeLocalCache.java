/*
 * Keeps the app-wide list of badges in memory and in a private SharedPreferences file, and pushes
 * the currently displayable subset to listeners through MessageDispatcher.dispatch. Push messages
 * or ready BadgeInfo objects enter through mergeBadges, which converts them with toBadgeInfo,
 * replaces entries that have a newer timestamp and appends unknown ones. refreshBadges then drops
 * expired badges and keeps started ones whose pop-up image is already on disk, starting a download
 * otherwise. It saves on a background thread and dispatches the list. A click goes through
 * onBadgeClicked, which may switch the badge off, enqueue its pop-up once and refresh again.
 */
package com.quavafen.carlife.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavafen.base.message.MessageDispatcher;
import com.quavafen.cache.FileNameGenerator;
import com.quavafen.carlife.CarlifeEvent;
import com.quavafen.carlife.DialogQueue;
import com.quavafen.carlife.badge.BadgeConstants.BadgeLocalKeys;
import com.quavafen.carlife.badge.BadgeConstants.BadgeMessageCode;
import com.quavafen.carlife.badge.BadgeConstants.BadgeMessageWhat;
import com.quavafen.constants.AppConstants;
import com.quavafen.push.PushManager2;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.quavafen.application.QuavafenApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <B>描        述：</B>Badge本地管理类<br>
 */

public class BadgeLocalCache extends MessageDispatcher {
    /**
     * Created lazily by getInstance and dropped by destroyInstance or resetInstance; the next
     * getInstance then reloads from preferences.
     */
    private static BadgeLocalCache instance;

    private SharedPreferences prefs;
    /**
     * Synchronized list from loadBadges; saveBadgesAsync also locks on it while writing the
     * snapshot.
     */
    private List<BadgeInfo> badges;

    /**
     * Makes the first mergeBadges call refresh and dispatch even when nothing changed, so
     * listeners receive the list loaded from preferences.
     */
    private boolean isFirstUpdate = true;

    /**
     * 构造器
     */
    private BadgeLocalCache(Context context) {
        // A null context falls back to the application context.
        if (context == null) {
            context = QuavafenApplication.getContext();
        }

        // PREF_KEY_BADGE_LOCAL names both the preferences file and the single key that holds the
        // JSON array of badges.
        prefs = context.getSharedPreferences(
                BadgeLocalKeys.PREF_KEY_BADGE_LOCAL, Context.MODE_PRIVATE);

        badges = loadBadges();
    }

    /**
     * 获取对象
     */
    public static BadgeLocalCache getInstance(Context context) {
        // Double-checked creation under the class lock; only the first caller's context is used,
        // and later contexts are ignored.
        if (instance == null) {
            synchronized (BadgeLocalCache.class) {
                if (instance == null) {
                    instance = new BadgeLocalCache(context);
                }
            }
        }

        return instance;
    }

    public <T> void mergeBadges(List<T> messageList) {
        // With forceRefresh false, an unchanged list triggers no refresh after the first call.
        mergeBadges(messageList, false);
    }

    /**
     * 合并Badge列表
     */
    public <T> void mergeBadges(List<T> messageList, boolean forceRefresh) {
        boolean update = false;
        // A null or empty input skips merging, but it can still refresh below when this is the
        // first call or forceRefresh is set.
        if (messageList != null && !messageList.isEmpty()) {
            // With no local badges, every converted item is appended without any duplicate check.
            if (badges.isEmpty()) {
                for (T it : messageList) {
                    BadgeInfo badge = toBadgeInfo(it);
                    if (badge != null) {
                        badges.add(badge);
                    }
                }

                // The outer check already guarantees a non-empty list, so this branch always
                // refreshes and saves, even when no item converted.
                update = (messageList != null && !messageList.isEmpty());
            } else {
                List<BadgeInfo> addList = new ArrayList<>();
                List<BadgeInfo> removeList = new ArrayList<>();

                // 合并
                for (T it : messageList) {
                    BadgeInfo badge = toBadgeInfo(it);
                    if (badge != null) {
                        // Linear scan per incoming badge using BadgeInfo.equals, that is same
                        // action and same value.
                        Iterator<BadgeInfo> iterator = badges.iterator();
                        boolean add = true;
                        while (iterator.hasNext()) {
                            BadgeInfo localBadge = iterator.next();
                            if (badge.equals(localBadge)) {
                                // Only a strictly newer timestamp replaces the local copy. For
                                // example, a local timestamp of 100 and an incoming 150 schedule a
                                // swap, while an incoming 100 is dropped.
                                if (badge.getTimestamp() > localBadge.getTimestamp()) {
                                    removeList.add(localBadge);
                                    addList.add(badge);
                                }

                                add = false;
                                break;
                            }
                        }

                        // 新Badge直接添加
                        if (add) {
                            addList.add(badge);
                        }
                    }
                }

                // 先删除老资源
                for (BadgeInfo it : removeList) {
                    // Removal waits until the scan ends so badges is not changed while it is being
                    // iterated. remove matches by equals, so it drops the first entry with the
                    // same action and value, and doing it before addAll means that entry is the
                    // old copy.
                    badges.remove(it);
                }

                // 添加新资源
                badges.addAll(addList);

                // 判断是否更新
                update = (!addList.isEmpty() || !removeList.isEmpty());
            }
        }

        // 判断刷新，例如处理失效的Badge，计算已经下载完毕的图片等
        if (update || isFirstUpdate || forceRefresh) {
            // Cleared before refreshing; the refresh saves only when the list changed here or
            // expired entries are removed.
            isFirstUpdate = false;
            refreshBadges(update);
        }
    }

    /**
     * 异步保存
     */
    private void saveBadgesAsync() {
        // Each call starts a new thread, so the blocking commit runs off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the synchronized list holds off other list operations while the
                // snapshot is built.
                synchronized (badges) {
                    // The file is cleared and then the whole array is written, so the key is
                    // rewritten with the full current list rather than merged with old content.
                    prefs.edit().clear().commit();
                    JSONArray jsonArray = new JSONArray();
                    int size = badges.size();
                    for (int i = 0; i < size; ++i) {
                        // Stops early if the list shrank below the size read before the loop.
                        if (i > badges.size() - 1) {
                            break;
                        }

                        jsonArray.put(badges.get(i).toJson());
                    }

                    prefs.edit().putString(BadgeLocalKeys.PREF_KEY_BADGE_LOCAL, jsonArray.toString()).commit();
                }
            }
        }).start();
    }

    /**
     * 加载
     */
    private List<BadgeInfo> loadBadges() {
        // Returns an empty list, never null. Entries parsed before a JSONException are kept.
        List<BadgeInfo> badgeList =  Collections.synchronizedList(new ArrayList<BadgeInfo>());
        String badgeJsonStr = prefs.getString(BadgeLocalKeys.PREF_KEY_BADGE_LOCAL, "");
        if (!TextUtils.isEmpty(badgeJsonStr)) {
            try {
                JSONArray badgeJson = new JSONArray(badgeJsonStr);
                for (int i = 0; i < badgeJson.length(); ++i) {
                    JSONObject json = badgeJson.getJSONObject(i);
                    BadgeInfo badge = new BadgeInfo().fromJson(json);
                    if (badge != null) {
                        badgeList.add(badge);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return badgeList;
    }

    /**
     * 将MessageInfo或BadgeInfo转为BadgeInfo
     */
    private BadgeInfo toBadgeInfo(Object obj) {
        BadgeInfo badge = null;

        // A message that is already handled gives null, and mergeBadges skips it.
        if (obj instanceof MessageInfo) {
            MessageInfo message  = (MessageInfo)obj;
            if (!message.getHasHandle()) {
                badge = new BadgeInfo().fromMessage(message);
                // Messages flagged 1 for the message center stay unhandled, so they are converted
                // again on later merges. The repeat then matches by equals and replaces the stored
                // copy only if it is newer.
                if (badge != null && badge.isMsgCenterShow() != 1) {
                    message.setHasHandle(true);
                }
                // The message is written back through PushManager2 whether or not it converted.
                PushManager2.getInstance(QuavafenApplication.getContext()).updateMessage(message, false);
            }
        } else if (obj instanceof BadgeInfo) {
            badge = (BadgeInfo)obj;
        }

        return badge;
    }

    /**
     * 判断图片是否缓存，未缓存时开始下载
     */
    private boolean isImageCached(BadgeInfo badge) {
        // A badge without a pop-up image counts as ready.
        if (badge.hasPopImage()) {
            // The file name comes from FileNameGenerator applied to the image URL and is looked up
            // under IMAGES_DIR; a zero-length file counts as missing.
            String imageFileName = new FileNameGenerator().generate(badge.getPopImageUrl());
            File imageDir = new File(AppConstants.StoragePaths.IMAGES_DIR);
            boolean cached;
            if (!imageDir.exists()) {
                cached = false;
            } else {
                File imageFile = new File(imageDir, imageFileName);
                cached = imageFile.exists() && imageFile.length() > 0;
            }

            if (!cached) {
                // 图片尚未缓存，下载图片
                downloadPopImage(badge);
                // False keeps this badge out of the dispatched list until its download finishes.
                return false;
            }
        }

        return true;
    }

    /**
     * 下载图片
     */
    private void downloadPopImage(final BadgeInfo badge) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        DisplayImageOptions displayOptions = new DisplayImageOptions
                .Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Only success is handled. The callback dispatches a list holding just this badge,
        // separate from the full list sent by refreshBadges.
        imageLoader.loadImage(badge.getPopImageUrl(), displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // 图片下载成功，直接更新Badge
                List<BadgeInfo> badgeList = new ArrayList<BadgeInfo>();
                badgeList.add(badge);
                sendBadgesMessage(badgeList);
            }
        });
    }

    /**
     * 刷新Badge，处理失效的Badge，并检查图片是否已经缓存
     *
     * @param updateSP 是否更新本地数据
     */
    private void refreshBadges(boolean updateSP) {
        List<BadgeInfo> badgeList = new ArrayList<>();
        Iterator<BadgeInfo> iterator = badges.iterator();

        // 处理失效的Badge
        boolean update = false;
        // Expired entries are deleted with iterator.remove so the loop can continue over the same
        // list.
        while (iterator.hasNext()) {
            BadgeInfo badge = iterator.next();
            // An endTime of 0 means no expiry; with endTime 1000 and a current time of 1001, the
            // badge is removed.
            if (badge.getEndTime() != 0
                    && System.currentTimeMillis() > badge.getEndTime()) {
                // 删除失效的Badge
                iterator.remove();
                update = true;
            } else if (badge.getStartTime() == 0
                    || System.currentTimeMillis() > badge.getStartTime()) {
                // 判断图片是否已经下载
                if (isImageCached(badge)) {
                    // Badges not yet started stay stored but are not sent; started badges with a
                    // pending image wait for the download callback instead.
                    badgeList.add(badge);
                }
            }
        }

        // 更新
        if (updateSP || update) {
            // Saves when the caller asks or when anything expired during this pass.
            saveBadgesAsync();
        }

        // 发送Badge更新消息，展示在界面中
        sendBadgesMessage(badgeList);
    }

    /**
     * 刷新Badge
     */
    private void sendBadgesMessage(List<BadgeInfo> badgeList) {
        // The list object travels as msg.obj under MSG_CODE_BADGE_UPDATE; an empty list is still
        // dispatched.
        Message msg = Message.obtain();
        msg.what = BadgeMessageWhat.MSG_WHAT_BADGE_UPDATE;
        msg.obj = badgeList;
        dispatch(BadgeMessageCode.MSG_CODE_BADGE_UPDATE, msg);
    }

    /**
     * 删除BadgeLocalCache实例
     */
    public static void destroyInstance() {
        // Uses the same class lock as getInstance, and the next getInstance builds a new instance
        // that reloads from preferences.
        synchronized (BadgeLocalCache.class) {
            if (instance != null) {
                instance.clear();
                instance = null;
            }
        }
    }

    /**
     * Badge被点击后调用
     */
    public void onBadgeClicked(int action, String value) {
        boolean saveImmediate = false;
        // Stops at the first badge whose action and value both match; a click with no match
        // changes nothing.
        for (BadgeInfo it : badges) {
            if (it.getAction() == action && TextUtils.equals(it.getValue(), value)) {
                // Only non-resident badges that are still active are switched off.
                if (it.getResident() == BadgeInfo.RESIDENT_NO && it.getState() != BadgeInfo.STATE_NONE) {
                    it.setState(BadgeInfo.STATE_NONE);
                    saveImmediate = true;
                }

                // Pops only inside the badge's active window: endTime 0 or still in the future,
                // and startTime 0 or already passed.
                if (it.hasPopImage() && ((it.getEndTime() == 0
                        || System.currentTimeMillis() < it.getEndTime()) && (it.getStartTime() == 0
                        || System.currentTimeMillis() > it.getStartTime()))) {
                    // 执行弹窗操作
                    postPopImageEvent(it);
                    // Blanking the URL makes hasPopImage false, so the pop-up fires at most once
                    // unless a newer merged copy brings a URL again.
                    it.setPopImageUrl("");
                    saveImmediate = true;
                }

                break;
            }
        }

        // 是否更新本地数据
        if (saveImmediate) {
            // The refresh saves and also resends the active badge list.
            refreshBadges(saveImmediate);
        }
    }

    /**
     * 发送弹窗操作事件
     */
    private void postPopImageEvent(BadgeInfo info) {
        // Wraps the badge in a CarlifeEvent typed ACTION_POP_IMAGE and hands it to the DialogQueue
        // singleton.
        CarlifeEvent<BadgeInfo> dialogEvent = new CarlifeEvent<>();
        dialogEvent.setData(info);
        dialogEvent.setType(BadgeInfo.ACTION_POP_IMAGE);
        DialogQueue.getInstance().enqueue(dialogEvent);
    }

    /**
     * 清空列表，并且释放instance
     */
    private void clearAndRelease() {
        // Unlike destroyInstance, this also empties the in-memory list before dropping the
        // instance.
        badges.clear();
        instance.clear();
        instance = null;
    }

    /**
     * 重置instance
     */
    public static void  resetInstance() {
        // Does nothing when no instance exists.
        if (instance != null) {
            instance.clearAndRelease();
        }
    }
}
