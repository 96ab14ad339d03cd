/*
 * Parses the mine tab's JSON into lists of service items, a key-to-item map, banner tasks and the
 * floating-window data, all read-only after fromJson. Service items are parsed one object at a
 * time through JsonParser and given their own content; banners go through MineTask.fromJson, and
 * the floating window and remind through FloatWindowManager's parsers.
 */
package com.quavafen.mine.data;

import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.net.JsonParser;
import com.quavafen.mine.task.MineTask;
import com.quavafen.window.manager.FloatWindowManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The data of the mine tab: the "more" service grid, the header actions by key (gas_action,
 * coinAction, couponAction, walletpage_action, withdrawals_action ...), the daily tasks, the
 * banners, the background shown to a signed-out user, and the floating button with its remind.
 */
public class MineData {

    private ArrayList<ServiceItemInfo> moreItems;
    /**
     * Filled only when "action_list" is present; items without an "action_key" are in no map.
     */
    private HashMap<String, ServiceItemInfo> actionMap;
    private List<ServiceItemInfo> dailyTasks;
    private MineTask firstBanner;
    private ArrayList<MineTask> adBanners;
    private ArrayList<MineTask> bottomBanners;
    private String unloginBackgroundUrl;
    private FloatWindowManager.FloatWindowData floatWindowData;
    private FloatWindowManager.RemindData remindData;

    /**
     * Reads the server's answer: "more_list", "action_list" (items with their "action_key"),
     * "daily_tasks" (items with a "content" text), "first_banner", "ad_banners",
     * "bottom_banners", "unlogin_bg", "float_window" and "remind". A missing part stays null.
     */
    public static MineData fromJson(JSONObject json) {
        MineData data = new MineData();
        // A null answer gives a MineData with every part null, which MineDataManager hands on for
        // a null response.
        if (json == null) {
            return data;
        }
        data.moreItems = parseItems(json.optJSONArray("more_list"), null);
        // The map is filled as a side effect of parseItems and kept only when "action_list" is an
        // array, so an empty array gives an empty map and a missing one leaves null.
        HashMap<String, ServiceItemInfo> actions = new HashMap<String, ServiceItemInfo>();
        if (parseItems(json.optJSONArray("action_list"), actions) != null) {
            data.actionMap = actions;
        }
        data.dailyTasks = parseItems(json.optJSONArray("daily_tasks"), null);
        data.firstBanner = MineTask.fromJson(json.optJSONObject("first_banner"));
        data.adBanners = parseTasks(json.optJSONArray("ad_banners"));
        data.bottomBanners = parseTasks(json.optJSONArray("bottom_banners"));
        // A missing "unlogin_bg" gives null, not an empty string, because of the null fallback.
        data.unloginBackgroundUrl = json.optString("unlogin_bg", null);
        data.floatWindowData = FloatWindowManager.FloatWindowData.fromJson(json.optJSONObject("float_window"));
        data.remindData = FloatWindowManager.RemindData.fromJson(json.optJSONObject("remind"));
        return data;
    }

    /**
     * Items are parsed one by one, so that each keeps its own "content" and "action_key" even
     * where the parser drops a malformed one. With a map, each item is also put under its key.
     */
    private static ArrayList<ServiceItemInfo> parseItems(JSONArray array, HashMap<String, ServiceItemInfo> byKey) {
        if (array == null) {
            return null;
        }
        ArrayList<ServiceItemInfo> items = new ArrayList<ServiceItemInfo>();
        // Entries that are not objects are skipped, and so are objects the parser turns into no
        // item.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            // Each object is wrapped in its own one-element array, so the item at index 0 surely
            // belongs to this object.
            ArrayList<ServiceItemInfo> one = JsonParser.parseServiceItems(new JSONArray().put(object));
            if (one != null && !one.isEmpty()) {
                ServiceItemInfo item = one.get(0);
                // A missing "content" sets the empty string.
                item.setContent(object.optString("content"));
                items.add(item);
                String key = object.optString("action_key");
                // optString gives "" for a missing key, so such items are listed but not mapped; a
                // repeated key keeps the later item.
                if (byKey != null && key.length() > 0) {
                    byKey.put(key, item);
                }
            }
        }
        return items;
    }

    private static ArrayList<MineTask> parseTasks(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<MineTask> tasks = new ArrayList<MineTask>();
        for (int i = 0; i < array.length(); i++) {
            // Entries for which MineTask.fromJson gives null are left out, so the list may be
            // shorter than the array.
            MineTask task = MineTask.fromJson(array.optJSONObject(i));
            if (task != null) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    public ArrayList<ServiceItemInfo> getMoreItems() {
        return moreItems;
    }

    public HashMap<String, ServiceItemInfo> getActionMap() {
        return actionMap;
    }

    public List<ServiceItemInfo> getDailyTasks() {
        return dailyTasks;
    }

    public MineTask getFirstBanner() {
        return firstBanner;
    }

    public ArrayList<MineTask> getAdBanners() {
        return adBanners;
    }

    public ArrayList<MineTask> getBottomBanners() {
        return bottomBanners;
    }

    public String getUnloginBackgroundUrl() {
        return unloginBackgroundUrl;
    }

    public FloatWindowManager.FloatWindowData getFloatWindowData() {
        return floatWindowData;
    }

    public FloatWindowManager.RemindData getRemindData() {
        return remindData;
    }
}
