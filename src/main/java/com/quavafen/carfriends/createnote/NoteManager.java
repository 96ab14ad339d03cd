/*
 * Builds the create-note request for a group and hands it to PostCommitter's commit, together with
 * the pictures and the location flag. readPost then turns the service's answer into a NoteInfo.
 * One shared instance is reached through getInstance. release detaches its handler and drops the
 * instance, so the next getInstance starts fresh.
 */
package com.quavafen.carfriends.createnote;

import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.data.PostInfo;
import com.quavafen.carfriends.net.CarfriendsNetController;
import com.quavafen.carfriends.net.PostCommitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a new note to a group: the note first, then its pictures to the note. The handler gets
 * MSG_COMMIT_SUCCESS with the note (its pictures as the local files) or MSG_COMMIT_FAILED with the
 * error; every car-friends screen then hears of the new note.
 */
public class NoteManager extends PostCommitter {

    private static NoteManager instance;

    private NoteManager() {
    }

    public static synchronized NoteManager getInstance() {
        if (instance == null) {
            instance = new NoteManager();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.setHandler(null);
            instance = null;
        }
    }

    /**
     * Posts the note; with showLocation the current city goes with it.
     */
    public void commit(GroupInfo groupInfo, String title, String content, String[] pictures,
            boolean showLocation) {
        JSONObject fields = new JSONObject();
        try {
            // Without a group, -1 is sent as groupid. A null title or content leaves its key out,
            // because org.json's put removes a name that is mapped to null.
            fields.put("groupid", groupInfo != null ? groupInfo.getId() : -1L);
            fields.put("title", title);
            fields.put("content", content);
        } catch (JSONException e) {
            // A failed put is only printed, and the request still goes out with whatever fields
            // were set.
            e.printStackTrace();
        }
        commit(CarfriendsNetController.FUNID_CREATE_NOTE, fields, "noteid", pictures, showLocation);
    }

    @Override
    protected PostInfo readPost(JSONObject response) {
        // The created note sits under "note" in the answer. If that key is missing or is not an
        // object, NoteInfo.fromJson returns null.
        return NoteInfo.fromJson(response.optJSONObject("note"));
    }
}
