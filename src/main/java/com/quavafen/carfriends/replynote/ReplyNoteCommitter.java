/*
 * Builds the fields of a note reply and hands them, with the pictures and location flag, to the
 * commit in PostCommitter, then reads the created reply back from the "reply" object of the
 * answer. It is one shared instance: getInstance creates it on first use and releaseInstance drops
 * it. Callers set a handler, call commit, and release the instance when their screen is done.
 */
package com.quavafen.carfriends.replynote;

import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.data.NoteReplyInfo;
import com.quavafen.carfriends.data.PostInfo;
import com.quavafen.carfriends.net.CarfriendsNetController;
import com.quavafen.carfriends.net.PostCommitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a reply to a note, or to one of its replies: the reply first, then its pictures to the
 * reply. The handler gets MSG_COMMIT_SUCCESS with the reply (its pictures as the local files) or
 * MSG_COMMIT_FAILED with the error; every car-friends screen then hears of the new reply.
 */
public class ReplyNoteCommitter extends PostCommitter {

    /**
     * The shared instance; null until getInstance runs and again after releaseInstance.
     */
    private static ReplyNoteCommitter instance;

    private ReplyNoteCommitter() {
    }

    public static synchronized ReplyNoteCommitter getInstance() {
        if (instance == null) {
            instance = new ReplyNoteCommitter();
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        if (instance != null) {
            // The handler is cleared before the instance is dropped, and the next getInstance
            // builds a new one with no handler.
            instance.setHandler(null);
            instance = null;
        }
    }

    /**
     * Posts the reply to the note; replyTo names the reply answered, or null for the note itself.
     * With showLocation the current city goes with it.
     */
    public void commit(NoteInfo noteInfo, NoteReplyInfo replyTo, String content, String[] pictures,
            boolean showLocation) {
        JSONObject fields = new JSONObject();
        try {
            // A missing note is sent as id -1 rather than leaving the key out.
            fields.put("noteid", noteInfo != null ? noteInfo.getId() : -1L);
            // Only a reply to a reply carries "replyid"; a reply to the note itself has no such
            // key.
            if (replyTo != null) {
                fields.put("replyid", replyTo.getId());
            }
            // With org.json, a null content removes the key, so the request then has no "content".
            fields.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commit(CarfriendsNetController.FUNID_REPLY_NOTE, fields, "replyid", pictures, showLocation);
    }

    @Override
    protected PostInfo readPost(JSONObject response) {
        // optJSONObject gives null when "reply" is absent or is not an object, and that null is
        // what fromJson receives.
        return NoteReplyInfo.fromJson(response.optJSONObject("reply"));
    }
}
