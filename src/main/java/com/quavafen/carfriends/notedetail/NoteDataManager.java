/*
 * Singleton data manager for the note detail screen, built on the shared paging and sequence logic
 * of its base class. A reload always asks for page 0 and drops delivery of any earlier load or
 * page still in flight; loadMoreReplies asks for the page after the last one read. Delete and
 * report go straight to the controller, so their results arrive as operate messages, not as load
 * messages.
 */
package com.quavafen.carfriends.notedetail;

import android.content.Context;

import com.quavafen.carfriends.data.CarfriendsJson;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.net.CarfriendsDataManager;
import com.quavafen.carfriends.net.CarfriendsNetController;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Loads a note with the first page of its replies (MSG_LOAD_SUCCESS with a map under
 * key_noteinfo_data and key_notereplyinfos_data), then further pages of replies (MSG_MORE_SUCCESS
 * with the list), and runs the note's operations (join, quit, delete, report). Its handlers also
 * hear of every car-friends operation and new reply.
 */
public class NoteDataManager extends CarfriendsDataManager {

    private static NoteDataManager instance;

    private NoteDataManager(Context context) {
    }

    /**
     * The context matters only on first creation; later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized NoteDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDataManager(context);
        }
        return instance;
    }

    /**
     * Drops the instance and its handlers.
     */
    public static synchronized void destroy() {
        // setHandler(null) also removes the old handlers from the controller, which outlives this
        // instance.
        if (instance != null) {
            instance.setHandler(null);
            instance = null;
        }
    }

    public void reloadNoteDetail(long noteId) {
        // The note and replies are read with optJSONObject and optJSONArray, so a missing key
        // reaches the parsers as null instead of throwing.
        loadPage(CarfriendsNetController.FUNID_NOTE_DETAIL, CarfriendsNetController.fields("noteid", noteId), true,
                new AnswerReader() {
                    @Override
                    public Object read(JSONObject response) {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("key_noteinfo_data", NoteInfo.fromJson(response.optJSONObject("note")));
                        data.put("key_notereplyinfos_data", CarfriendsJson.parseReplies(response.optJSONArray("replies")));
                        return data;
                    }
                });
    }

    public boolean hasMoreReplies() {
        return hasMore();
    }

    /**
     * Loads the note's next page of replies.
     */
    public void loadMoreReplies(long noteId) {
        // Same function as the reload, differing only in page number; called before any reload has
        // answered, it asks for page 0.
        loadPage(CarfriendsNetController.FUNID_NOTE_DETAIL, CarfriendsNetController.fields("noteid", noteId), false,
                new AnswerReader() {
                    @Override
                    public Object read(JSONObject response) {
                        return CarfriendsJson.parseReplies(response.optJSONArray("replies"));
                    }
                });
    }

    public void deleteNote(long noteId) {
        netController.deleteNote(noteId);
    }

    public void deleteReply(long replyId) {
        netController.deleteReply(replyId);
    }

    public void report(long id, boolean isReply) {
        netController.report(id, isReply);
    }
}
