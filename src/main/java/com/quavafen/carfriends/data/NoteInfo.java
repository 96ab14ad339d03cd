package com.quavafen.carfriends.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A note (帖子) of a group: title, text, pictures and author, with whether the signed-in user has
 * joined its group (isJoin 1) and wrote it (isMine 1).
 */
public class NoteInfo implements Parcelable {

    private long id;
    private long groupId;
    private String groupName;
    private String title;
    private String content;
    private String userId;
    private String userName;
    private String userIcon;
    private long time;
    private int replyCount;
    private ArrayList<String> pictures = new ArrayList<String>();
    private int isJoin;
    private int isMine;

    public NoteInfo() {
    }

    /**
     * Reads a note of the car-friends service: {id, groupid, groupname, title, content, userid,
     * username, usericon, time, replycount, pictures[], isjoin, ismine}.
     */
    public static NoteInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        NoteInfo info = new NoteInfo();
        info.id = json.optLong("id");
        info.groupId = json.optLong("groupid");
        info.groupName = json.optString("groupname");
        info.title = json.optString("title");
        info.content = json.optString("content");
        info.userId = json.optString("userid");
        info.userName = json.optString("username");
        info.userIcon = json.optString("usericon");
        info.time = json.optLong("time");
        info.replyCount = json.optInt("replycount");
        JSONArray array = json.optJSONArray("pictures");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                info.pictures.add(array.optString(i));
            }
        }
        info.isJoin = json.optInt("isjoin");
        info.isMine = json.optInt("ismine");
        return info;
    }

    public long getId() {
        return id;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public long getTime() {
        return time;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public ArrayList<String> getPictures() {
        return pictures;
    }

    public void setPictures(ArrayList<String> pictures) {
        this.pictures = pictures != null ? pictures : new ArrayList<String>();
    }

    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }

    public int getIsMine() {
        return isMine;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(groupId);
        dest.writeString(groupName);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userIcon);
        dest.writeLong(time);
        dest.writeInt(replyCount);
        dest.writeStringList(pictures);
        dest.writeInt(isJoin);
        dest.writeInt(isMine);
    }

    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel source) {
            NoteInfo info = new NoteInfo();
            info.id = source.readLong();
            info.groupId = source.readLong();
            info.groupName = source.readString();
            info.title = source.readString();
            info.content = source.readString();
            info.userId = source.readString();
            info.userName = source.readString();
            info.userIcon = source.readString();
            info.time = source.readLong();
            info.replyCount = source.readInt();
            source.readStringList(info.pictures);
            info.isJoin = source.readInt();
            info.isMine = source.readInt();
            return info;
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };
}
