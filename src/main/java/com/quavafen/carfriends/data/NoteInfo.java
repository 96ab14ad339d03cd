/*
 * Extends PostInfo with what a note adds: its group, title, reply count and join flag. fromJson
 * lets PostInfo read the shared fields, then reads the note's own. The Parcelable code handles the
 * shared part first through writePost and readPost, then the note's fields in the same order.
 */
package com.quavafen.carfriends.data;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A note (帖子) of a group: a post with its title and group, and whether the signed-in user has
 * joined its group (isJoin 1).
 */
public class NoteInfo extends PostInfo {

    private long groupId;
    private String groupName;
    private String title;
    private int replyCount;
    private int isJoin;

    /**
     * Reads a note of the car-friends service: a post's fields and {groupid, groupname, title,
     * replycount, isjoin}.
     */
    public static NoteInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        NoteInfo info = new NoteInfo();
        // readJson fills id, content, author, time, pictures and ismine from this same object
        // before the note's own keys are read.
        info.readJson(json);
        info.groupId = json.optLong("groupid");
        info.groupName = json.optString("groupname");
        info.title = json.optString("title");
        info.replyCount = json.optInt("replycount");
        // Keys the answer lacks read as 0 or as an empty string.
        info.isJoin = json.optInt("isjoin");
        return info;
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

    public int getReplyCount() {
        return replyCount;
    }

    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        // This changes only this object; a note that came through a parcel is a separate object
        // and keeps its old value.
        this.isJoin = isJoin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The shared fields go first because the Creator calls readPost before reading the rest.
        // Changing the order on one side alone would misread every field after the change.
        writePost(dest);
        dest.writeLong(groupId);
        dest.writeString(groupName);
        dest.writeString(title);
        dest.writeInt(replyCount);
        dest.writeInt(isJoin);
    }

    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel source) {
            NoteInfo info = new NoteInfo();
            info.readPost(source);
            info.groupId = source.readLong();
            info.groupName = source.readString();
            info.title = source.readString();
            info.replyCount = source.readInt();
            info.isJoin = source.readInt();
            return info;
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };
}
