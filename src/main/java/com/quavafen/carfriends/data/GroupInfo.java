/*
 * Holds one group as read from the service's JSON, and can pass between Android components as a
 * Parcelable. fromJson fills every field except operateState, which screens set while a join or
 * quit is under way. find picks a group from a list by id and join state, and
 * GroupDataManager.findGroup uses it across the lists it keeps.
 */
package com.quavafen.carfriends.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.List;

/**
 * A car-friends group (车友圈): its name, icon, introduction, counts and whether the signed-in user
 * has joined it (join state 1).
 */
public class GroupInfo implements Parcelable {

    private long id;
    private String name;
    private String iconUrl;
    private String introduction;
    private int userCount;
    private int noteCount;
    private int todayCount;
    /**
     * A value of 1 means joined. find and GroupListAdapter's join button treat every other value
     * as not joined.
     */
    private int joinState;
    /**
     * 0 while no join or quit of this group is running, 1 while a join and 2 while a quit is.
     */
    private int operateState;

    public GroupInfo() {
    }

    /**
     * Reads a group of the car-friends service: {id, name, icon, introduction, usercount, notecount,
     * todaycount, joinstate}.
     */
    public static GroupInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        GroupInfo info = new GroupInfo();
        // Keys the answer lacks read as 0 or as an empty string, so a group without an id gets id
        // 0.
        info.id = json.optLong("id");
        info.name = json.optString("name");
        info.iconUrl = json.optString("icon");
        info.introduction = json.optString("introduction");
        info.userCount = json.optInt("usercount");
        info.noteCount = json.optInt("notecount");
        info.todayCount = json.optInt("todaycount");
        info.joinState = json.optInt("joinstate");
        return info;
    }

    /**
     * The group of the list with this id: state 0 any, 1 only one the user has not joined, 2 only
     * one the user has joined.
     */
    public static GroupInfo find(List<GroupInfo> groups, int state, long groupId) {
        if (groups != null) {
            for (GroupInfo info : groups) {
                // Null entries are skipped, and the first match in list order wins. For a nonzero
                // state, the code compares "asked for not joined" with "is not joined". State 1
                // with joinState 0 gives true == true, a match. State 2 with joinState 1 gives
                // false == false, a match. State 2 with joinState 0 gives false == true, no match.
                // Any state other than 0 or 1 behaves like 2.
                if (info != null && info.getId() == groupId
                        && (state == 0 || (state == 1) == (info.getJoinState() != 1))) {
                    return info;
                }
            }
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public int getTodayCount() {
        return todayCount;
    }

    public int getJoinState() {
        return joinState;
    }

    public void setJoinState(int joinState) {
        this.joinState = joinState;
    }

    public int getOperateState() {
        return operateState;
    }

    public void setOperateState(int operateState) {
        this.operateState = operateState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(introduction);
        dest.writeInt(userCount);
        dest.writeInt(noteCount);
        dest.writeInt(todayCount);
        // operateState is not written, so a group read back from a parcel always has operateState
        // 0. The Creator below must read the fields in exactly this order and with these types.
        dest.writeInt(joinState);
    }

    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel source) {
            GroupInfo info = new GroupInfo();
            info.id = source.readLong();
            info.name = source.readString();
            info.iconUrl = source.readString();
            info.introduction = source.readString();
            info.userCount = source.readInt();
            info.noteCount = source.readInt();
            info.todayCount = source.readInt();
            info.joinState = source.readInt();
            return info;
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };
}
