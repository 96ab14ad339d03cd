/*
 * Stores a separate badge list for each BadgeType as a JSON string in SharedPreferences, keyed by
 * the enum constant's name, in a file chosen by whether the test server is on. Nothing is cached
 * in memory: findBadge, performClick and mergeBadges each reload the list from preferences, change
 * it and write it back through saveBadges. Badges are matched by BadgeInfo.equals, meaning by
 * action and value. A stored badge is overwritten by a merge only when the incoming one has a
 * newer timestamp.
 */
package com.quavafen.carlife.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.quavafen.carlife.CarlifeEvent;
import com.quavafen.carlife.DialogQueue;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.utils.DebugSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Badge管理类
 */
public class BadgeManager {
    /**
     * Test-server runs use their own preferences file, so their badges stay apart from the normal
     * ones.
     */
    private static final String BADGE_PREF_NAME = "badge";
    private static final String TEST_BADGE_PREF_NAME = "badge_test";

    private SharedPreferences preferences;
    private static BadgeManager instance;

    /**
     * 获取实例
     */
    public static BadgeManager getInstance() {
        if (instance == null) {
            synchronized (BadgeManager.class) {
                if (instance == null) {
                    instance = new BadgeManager(QuavafenApplication.getContext());
                }
            }
        }

        return instance;
    }

    /**
     * 私有构造器
     */
    private BadgeManager(@NonNull Context context) {
        // A null context leaves preferences null; loadBadges then returns null and saveBadges
        // writes nothing.
        if (context != null) {
            preferences = context.getSharedPreferences(
                    DebugSettings.isTestServerOn() ? TEST_BADGE_PREF_NAME : BADGE_PREF_NAME,
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * badge类型
     */
    public enum BadgeType {
        /**
         * The preferences key for a type is the constant's toString, so renaming a constant leaves
         * its stored list unreachable.
         */
        MINE_ORDER,
        MINE_MORE,
        MAIN_TAB,
        MINE_MONEY,
        MINE_ACTION_LIST
    }

    /**
     * 根据action和value，获取BadgeInfo
     */
    public BadgeInfo findBadge(@NonNull BadgeType type, int action, String value) {
        List<BadgeInfo> badgeList = loadBadges(type);
        if (badgeList != null && !badgeList.isEmpty()) {
            // A probe holding only action and value is enough because equals compares just those
            // two fields. The stored instance, not the probe, is returned.
            BadgeInfo badge = new BadgeInfo();
            badge.setAction(action);
            badge.setValue(value);

            int index = badgeList.indexOf(badge);
            if (index >= 0) {
                return badgeList.get(index);
            }
        }

        // Null when nothing is stored for the type or no entry matches.
        return null;
    }

    /**
     * 执行清除红点操作
     */
    public BadgeInfo performClick(BadgeType type, @NonNull BadgeInfo info) {
        Log.i("TAG_DEBUG_POP_IMAGE","manager performClick");

        // The same object that was passed in is returned after it is changed, or null when type or
        // info is null.
        BadgeInfo clickedBadge = info;

        if (type != null && info != null) {
            Log.i("TAG_DEBUG_POP_IMAGE","manager performClick, check null ok");

            // Non-resident badges go dark on a click; resident ones keep their state.
            if (info.getResident() == BadgeInfo.RESIDENT_NO) {
                info.setState(BadgeInfo.STATE_NONE);
            }

            if (info.hasPopImage()) {
                Log.i("TAG_DEBUG_POP_IMAGE","manager performClick, hasPopImg");

                // Same active window as in BadgeLocalCache: endTime 0 or still in the future, and
                // startTime 0 or already passed.
                if ((info.getEndTime() == 0 ||
                        System.currentTimeMillis() < info.getEndTime()) && (info.getStartTime() == 0
                        || System.currentTimeMillis() > info.getStartTime())) {
                    Log.i("TAG_DEBUG_POP_IMAGE","manager performClick, time ok..");

                    // 执行弹窗操作
                    postPopImageEvent(info);
                    // Blanked so the stored copy no longer pops on the next click.
                    info.setPopImageUrl("");
                } else {
                    Log.i("TAG_DEBUG_POP_IMAGE","manager performClick, time fail..");
                }
            } else {
                Log.i("TAG_DEBUG_POP_IMAGE","manager performClick, has not PopImg");
            }

            List<BadgeInfo> badgeList = loadBadges(type);
            if (badgeList != null && !badgeList.isEmpty()) {
                // Found by action and value; copyFrom then writes every field of info, including
                // the blanked URL, into the stored entry before saving. If no stored entry
                // matches, only the passed object changes.
                int index = badgeList.indexOf(info);
                if (index >= 0) {
                    badgeList.get(index).copyFrom(info);
                    saveBadges(type, badgeList);
                }
            }
        } else {
            clickedBadge = null;
        }

        return clickedBadge;
    }

    /**
     * 发送弹窗操作事件
     */
    private void postPopImageEvent(BadgeInfo info) {
        CarlifeEvent<BadgeInfo> dialogEvent = new CarlifeEvent<>();
        dialogEvent.setData(info);
        dialogEvent.setType(BadgeInfo.ACTION_POP_IMAGE);
        DialogQueue.getInstance().enqueue(dialogEvent);
    }

    /**
     * 合并Badge列表
     */
    public List<BadgeInfo> mergeBadges(@NonNull BadgeType type, List<BadgeInfo> badgeSet) {
        List<BadgeInfo> localBadgeList = loadBadges(type);
        boolean updateBadges = false;

        // Null or empty input saves nothing and returns whatever is stored, which may be null.
        if (badgeSet != null && !badgeSet.isEmpty()) {
            if (localBadgeList != null && !localBadgeList.isEmpty()) {
                for (BadgeInfo badge : badgeSet) {
                    // For example, a stored timestamp of 100 and an incoming 150 copy the incoming
                    // fields in place; equal or older timestamps are ignored.
                    int index = localBadgeList.indexOf(badge);
                    if (index >= 0) {
                        BadgeInfo localBadge = localBadgeList.get(index);
                        if (badge.getTimestamp() > localBadge.getTimestamp()) {
                            Log.i("TAG_DEBUG_POP_IMAGE","TimeStamp ok..");

                            localBadge.copyFrom(badge);
                            updateBadges = true;
                        } else {
                            Log.i("TAG_DEBUG_POP_IMAGE","TimeStamp not ok ..");

                        }
                    } else {
                        // 直接添加到本地badge列表
                        localBadgeList.add(badge);
                        updateBadges = true;
                    }
                }
            } else {
                // 新增本地Badge列表
                localBadgeList = badgeSet;
                // With nothing stored, the incoming list object itself is saved and returned.
                updateBadges = true;
            }
        }

        if (updateBadges) {
            saveBadges(type, localBadgeList);
        }

        // Except in the case above, the returned list is parsed fresh from preferences, so
        // changing it does not affect storage until it is saved.
        return localBadgeList;
    }

    /**
     *  添加单个Badge
     */
    public void addBadge(@NonNull BadgeType type, BadgeInfo badge) {
        // One badge is wrapped in a list so it follows the same timestamp rules as mergeBadges.
        List<BadgeInfo> badgeList = new ArrayList<BadgeInfo>();
        badgeList.add(badge);

        mergeBadges(type, badgeList);
    }

    /**
     * 保存Badge到缓存
     */
    private void saveBadges(@NonNull BadgeType type, @NonNull List<BadgeInfo> badgeList) {
        // Entries whose toJson returned null are skipped. apply writes to disk asynchronously, but
        // later reads in this process see the new string at once.
        JSONArray badgeJsons = new JSONArray();
        if (badgeList != null) {
            for (BadgeInfo it : badgeList) {
                JSONObject json = it.toJson();
                if (json != null) {
                    badgeJsons.put(json);
                }
            }
        }

        if (preferences != null) {
            preferences.edit().putString(type.toString(), badgeJsons.toString()).apply();
        }
    }

    /**
     * 加载缓存
     */
    private List<BadgeInfo> loadBadges(@NonNull BadgeType type) {
        // Returns null, not an empty list, when preferences are missing, nothing is stored or the
        // JSON is malformed; entries parsed before an error are discarded.
        if (preferences != null) {
            String badgeJsonStr = preferences.getString(type.toString(), "");
            if (!TextUtils.isEmpty(badgeJsonStr)) {
                try {
                    List<BadgeInfo> badgeList = new ArrayList<BadgeInfo>();
                    JSONArray badgeJson = new JSONArray(badgeJsonStr);
                    for (int i = 0; i < badgeJson.length(); ++i) {
                        JSONObject json = badgeJson.getJSONObject(i);
                        BadgeInfo badge = new BadgeInfo().fromJson(json);
                        if (badge != null) {
                            badgeList.add(badge);
                        }
                    }

                    return badgeList;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
