/*
 * Models one badge: its display state, text, active time window, optional pop-up image and launch
 * parameter. A badge is identified only by its action and value. Instances are filled either from
 * stored JSON through fromJson or from a push MessageInfo through fromMessage, which picks out the
 * operateParams object and delegates to fromJson. Both fill methods change and return the same
 * instance rather than building a new one. toJson produces the JSON that both badge stores
 * persist. equals compares only action and value, so list lookups and merges elsewhere treat a
 * newer copy of a badge as the same badge.
 */
package com.quavafen.carlife.badge;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quavafen.push.data.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <B>描        述：</B>Badge信息类<br>
 */
public class BadgeInfo {
    /**
     * Every badge built from an operate-11 message gets this value, so tab badges all share it and
     * differ only by action.
     */
    public static final String VALUE_TAB = "badge_value_tab";

    public static final String KEY_STATE = "state";
    public static final String KEY_RESIDENT = "resident";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_START_TIME = "starttime";
    public static final String KEY_END_TIME = "endtime";
    public static final String KEY_POP_IMG_URL = "pop_img_url";
    public static final String KEY_LAUNCH_PARAM = "launch_param";
    public static final String KEY_MSG_CENTER_SHOW = "msg_center_show";

    public static final int STATE_NONE = 0;         /** 没有新消息*/
    public static final int STATE_ACTIVE = 1;       /** 有新消息*/

    /**
     * Both badge stores use this as the type of the CarlifeEvent they enqueue for a pop-up; it is
     * never compared with the action field here.
     */
    public static final int ACTION_POP_IMAGE = 2;   /** 弹窗动作*/

    /**
     * On a click, only RESIDENT_NO badges have their state reset to STATE_NONE; resident badges
     * stay active.
     */
    public static final int RESIDENT_YES = 1;
    public static final int RESIDENT_NO = 0;

    /**
     * 状态（0：不显示；1：显示）
     */
    private int state;

    /**
     * 显示文本
     */
    private String text;

    /**
     * 常驻（1：常驻；0：一次性）
     */
    private int resident;

    /**
     * 时间戳
     */
    private long timestamp;

    /**
     * 动作类型
     */
    private int action;

    /**
     * 动作值
     */
    private String value;

    /**
     * 生效时间，毫秒（值为0时立即生效，值非0时到了该时间点生效）
     */
    private long startTime;

    /**
     * 失效时间（毫秒）
     */
    private long endTime;

    /**
     * 弹窗图片地址
     */
    private String popImageUrl;

    /**
     * 如果badge会弹出图片窗口，该参数表示跳转参数
     */
    private String launchParam;

    /**
     * 是否在消息中心显示
     */
    private int msgCenterShow;

    /**
     * 从json解析BadgeInfo对象
     */
    public BadgeInfo fromJson(JSONObject json) {
        // A null object returns null without touching any field, so loaders can skip that entry.
        if (json == null) {
            return null;
        }

        // Absent numeric keys read as 0, which for start and end time means the badge starts at
        // once and never expires.
        state = json.optInt(KEY_STATE);
        resident = json.optInt(KEY_RESIDENT);
        timestamp = json.optLong(KEY_TIMESTAMP);
        text = json.optString("text");
        action = json.optInt("action");
        // Only value keeps null when its key is absent, so a stored badge without a value still
        // matches a probe whose value is null under TextUtils.equals.
        value = json.optString("value", null);
        startTime = json.optLong(KEY_START_TIME);
        endTime = json.optLong(KEY_END_TIME);
        popImageUrl = json.optString(KEY_POP_IMG_URL);
        launchParam = json.optString(KEY_LAUNCH_PARAM);
        msgCenterShow = json.optInt(KEY_MSG_CENTER_SHOW);

        // The receiver itself is returned, which is why callers write new
        // BadgeInfo().fromJson(...) to get a fresh object.
        return this;
    }

    /**
     * 复制对象
     */
    public BadgeInfo copyFrom(@NonNull BadgeInfo info) {
        // A null source is tolerated and leaves every field as it was.
        if (info != null) {
            state = info.getState();
            resident = info.getResident();
            timestamp = info.getTimestamp();
            text = info.getText();
            action = info.getAction();
            value = info.getValue();
            startTime = info.getStartTime();
            endTime = info.getEndTime();
            popImageUrl = info.getPopImageUrl();
            launchParam = info.getLaunchParam();
            msgCenterShow = info.isMsgCenterShow();
        }

        return this;
    }

    /**
     * 转换为json
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put(KEY_STATE, state);
            result.put(KEY_RESIDENT, resident);
            result.put(KEY_TIMESTAMP, timestamp);
            result.put("text", text);
            result.put("action", action);
            result.put("value", value);
            result.put(KEY_START_TIME, startTime);
            result.put(KEY_END_TIME, endTime);
            result.put(KEY_POP_IMG_URL, popImageUrl);
            result.put(KEY_LAUNCH_PARAM, launchParam);

        } catch (JSONException e) {
            // On a JSONException the whole result becomes null rather than a partial object, so
            // callers must check for null.
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * 根据MessageInfo构造对象
     */
    public BadgeInfo fromMessage(MessageInfo message) {
        BadgeInfo result = null;

        if (message != null) {
            try {
                // The response parameters are parsed as a JSON object whose operate field selects
                // the format. Any parse failure ends in the catch below with a null result, and a
                // missing operateParams also yields null.
                JSONObject json = new JSONObject(message.getResponseParams());
                JSONObject opeateParams = json.optJSONObject("operateParams");
                int operate = json.optInt("operate");
                // Operate 1 carries a complete badge object in operateParams.
                if (operate == 1) {
                    result = fromJson(opeateParams);
                } else if (operate == 11) {
                    // Operate 11 describes a tab badge. Its value is fixed to VALUE_TAB and its
                    // action comes from tabid: tabid 1003 gives action 3, while tabid 5 stays 5.
                    opeateParams.put("value", BadgeInfo.VALUE_TAB);
                    int tabId = opeateParams.optInt("tabid");
                    int action = tabId >= 1000 ? tabId - 1000 : tabId;
                    opeateParams.put("action", action);
                    // fromJson writes into this instance, so result is this same object, not a new
                    // one.
                    result = fromJson(opeateParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null for any other operate code, for a null message, or after a failure.
        return result;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getResident() {
        return resident;
    }

    public void setResident(int resident) {
        this.resident = resident;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        // Identity is action plus value only; state, timestamps and image are ignored. A badge
        // with action 2, value "x" and timestamp 100 equals one with timestamp 200, which is what
        // indexOf and the merge loops rely on to find the older copy.
        if (o instanceof BadgeInfo) {
            BadgeInfo otherInfo = (BadgeInfo) o;
            result = (action == otherInfo.getAction())
                    && (TextUtils.equals(value, otherInfo.getValue()));
        } else {
            // Anything that is not a BadgeInfo falls back to Object identity, which is false here.
            result = super.equals(o);
        }

        return result;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getPopImageUrl() {
        return popImageUrl;
    }

    public void setPopImageUrl(String popImageUrl) {
        this.popImageUrl = popImageUrl;
    }

    public String getLaunchParam() {
        return launchParam;
    }

    public void setLaunchParam(String launchParam) {
        this.launchParam = launchParam;
    }

    /**
     * 是否包含图片
     */
    public boolean hasPopImage() {
        // A null or empty URL counts as no image; the click paths blank the URL after popping so
        // the image shows only once.
        return !TextUtils.isEmpty(getPopImageUrl());
    }

    /**
     * Returns the raw flag as an int; BadgeLocalCache treats exactly 1 as shown in the message
     * center.
     */
    public int isMsgCenterShow() {
        return msgCenterShow;
    }
}
