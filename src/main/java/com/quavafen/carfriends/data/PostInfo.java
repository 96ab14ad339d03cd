/*
 * Base for notes and replies. It holds the fields both share and the package-private helpers that
 * subclasses call from their fromJson and Parcelable code. readJson, writePost and readPost handle
 * the same fields in the same order, so a subclass writes writePost's part first and reads
 * readPost's part first. describeContents is shared, and each subclass supplies writeToParcel and
 * its own CREATOR.
 */
package com.quavafen.carfriends.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What a note and a reply share: the text, the pictures and the author, and whether the signed-in
 * user wrote it (isMine 1).
 */
public abstract class PostInfo implements Parcelable {

    private long id;
    private String content;
    private String userId;
    private String userName;
    private String userIcon;
    private long time;
    /**
     * The list starts empty so getPictures never returns null. readJson appends to it, so readJson
     * is meant for a fresh object; calling it twice would list each picture twice.
     */
    private ArrayList<String> pictures = new ArrayList<String>();
    private int isMine;

    /**
     * Reads the fields every post of the car-friends service has: {id, content, userid, username,
     * usericon, time, pictures[], ismine}.
     */
    void readJson(JSONObject json) {
        id = json.optLong("id");
        content = json.optString("content");
        userId = json.optString("userid");
        userName = json.optString("username");
        userIcon = json.optString("usericon");
        time = json.optLong("time");
        // A missing pictures array leaves the list empty. Otherwise entries are kept in array
        // order.
        JSONArray array = json.optJSONArray("pictures");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                pictures.add(array.optString(i));
            }
        }
        isMine = json.optInt("ismine");
    }

    void writePost(Parcel dest) {
        dest.writeLong(id);
        dest.writeString(content);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userIcon);
        dest.writeLong(time);
        // The pictures go out as a string list so that readPost can read them back with
        // readStringList into this same list.
        dest.writeStringList(pictures);
        dest.writeInt(isMine);
    }

    void readPost(Parcel source) {
        id = source.readLong();
        content = source.readString();
        userId = source.readString();
        userName = source.readString();
        userIcon = source.readString();
        time = source.readLong();
        // Reads must match writePost in order and type, or every later field, including the
        // subclass's own, is misread.
        source.readStringList(pictures);
        isMine = source.readInt();
    }

    public long getId() {
        return id;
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
        // Returns the list itself, so changes made through it change this post.
        return pictures;
    }

    public void setPictures(ArrayList<String> pictures) {
        // Null is replaced by an empty list, keeping the field from ever being null.
        this.pictures = pictures != null ? pictures : new ArrayList<String>();
    }

    public int getIsMine() {
        return isMine;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
