/*
 * Extends PostInfo with what a reply adds: the note it belongs to, its own floor, and the floor
 * and text of the reply it answers. Like NoteInfo, fromJson reads the shared fields through
 * readJson. The Parcelable code writes and reads those fields through writePost and readPost
 * before the reply's own fields.
 */
package com.quavafen.carfriends.data;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A reply to a note, on its floor (楼) of the note; a reply to another reply names that reply's
 * floor and text.
 */
public class NoteReplyInfo extends PostInfo {

    private long noteId;
    private int floor;
    private int replyFloor;
    private String replyContent;

    /**
     * Reads a reply of the car-friends service: a post's fields and {noteid, floor, replyfloor,
     * replycontent}.
     */
    public static NoteReplyInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        NoteReplyInfo info = new NoteReplyInfo();
        // The shared post fields come from the same JSON object as the reply's own keys.
        info.readJson(json);
        info.noteId = json.optLong("noteid");
        info.floor = json.optInt("floor");
        // Without these keys, the reply gets replyFloor 0 and an empty replyContent.
        info.replyFloor = json.optInt("replyfloor");
        info.replyContent = json.optString("replycontent");
        return info;
    }

    public long getNoteId() {
        return noteId;
    }

    public int getFloor() {
        return floor;
    }

    public int getReplyFloor() {
        return replyFloor;
    }

    public String getReplyContent() {
        return replyContent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four fields after writePost must stay in step with the reads in the Creator: long,
        // int, int, then string.
        writePost(dest);
        dest.writeLong(noteId);
        dest.writeInt(floor);
        dest.writeInt(replyFloor);
        dest.writeString(replyContent);
    }

    public static final Creator<NoteReplyInfo> CREATOR = new Creator<NoteReplyInfo>() {
        @Override
        public NoteReplyInfo createFromParcel(Parcel source) {
            NoteReplyInfo info = new NoteReplyInfo();
            info.readPost(source);
            info.noteId = source.readLong();
            info.floor = source.readInt();
            info.replyFloor = source.readInt();
            info.replyContent = source.readString();
            return info;
        }

        @Override
        public NoteReplyInfo[] newArray(int size) {
            return new NoteReplyInfo[size];
        }
    };
}
