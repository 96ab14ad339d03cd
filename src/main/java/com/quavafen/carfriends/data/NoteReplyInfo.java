package com.quavafen.carfriends.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A reply to a note, on its floor (楼) of the note; a reply to another reply names that reply's
 * floor and text.
 */
public class NoteReplyInfo implements Parcelable {

    private long id;
    private long noteId;
    private int floor;
    private String content;
    private String userId;
    private String userName;
    private String userIcon;
    private long time;
    private ArrayList<String> pictures = new ArrayList<String>();
    private int replyFloor;
    private String replyContent;
    private int isMine;

    public NoteReplyInfo() {
    }

    /**
     * Reads a reply of the car-friends service: {id, noteid, floor, content, userid, username,
     * usericon, time, pictures[], replyfloor, replycontent, ismine}.
     */
    public static NoteReplyInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        NoteReplyInfo info = new NoteReplyInfo();
        info.id = json.optLong("id");
        info.noteId = json.optLong("noteid");
        info.floor = json.optInt("floor");
        info.content = json.optString("content");
        info.userId = json.optString("userid");
        info.userName = json.optString("username");
        info.userIcon = json.optString("usericon");
        info.time = json.optLong("time");
        JSONArray array = json.optJSONArray("pictures");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                info.pictures.add(array.optString(i));
            }
        }
        info.replyFloor = json.optInt("replyfloor");
        info.replyContent = json.optString("replycontent");
        info.isMine = json.optInt("ismine");
        return info;
    }

    public long getId() {
        return id;
    }

    public long getNoteId() {
        return noteId;
    }

    public int getFloor() {
        return floor;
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

    public ArrayList<String> getPictures() {
        return pictures;
    }

    public void setPictures(ArrayList<String> pictures) {
        this.pictures = pictures != null ? pictures : new ArrayList<String>();
    }

    public int getReplyFloor() {
        return replyFloor;
    }

    public String getReplyContent() {
        return replyContent;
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
        dest.writeLong(noteId);
        dest.writeInt(floor);
        dest.writeString(content);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userIcon);
        dest.writeLong(time);
        dest.writeStringList(pictures);
        dest.writeInt(replyFloor);
        dest.writeString(replyContent);
        dest.writeInt(isMine);
    }

    public static final Creator<NoteReplyInfo> CREATOR = new Creator<NoteReplyInfo>() {
        @Override
        public NoteReplyInfo createFromParcel(Parcel source) {
            NoteReplyInfo info = new NoteReplyInfo();
            info.id = source.readLong();
            info.noteId = source.readLong();
            info.floor = source.readInt();
            info.content = source.readString();
            info.userId = source.readString();
            info.userName = source.readString();
            info.userIcon = source.readString();
            info.time = source.readLong();
            source.readStringList(info.pictures);
            info.replyFloor = source.readInt();
            info.replyContent = source.readString();
            info.isMine = source.readInt();
            return info;
        }

        @Override
        public NoteReplyInfo[] newArray(int size) {
            return new NoteReplyInfo[size];
        }
    };
}
