package com.quavafen.carfriends.notedetail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.carfriends.data.CarfriendsJson;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.data.NoteReplyInfo;
import com.quavafen.carfriends.net.CarfriendsNetController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads a note with the first page of its replies (MSG_LOAD_SUCCESS with a map under
 * key_noteinfo_data and key_notereplyinfos_data), then further pages of replies (MSG_MORE_SUCCESS
 * with the list), and runs the note's operations (join, quit, delete, report). Its handlers also
 * hear of every car-friends operation and new reply.
 */
public class NoteDataManager {

    private static NoteDataManager instance;

    private final CarfriendsNetController netController;
    private final ArrayList<Handler> handlers = new ArrayList<Handler>();
    private int nextPage = 0;
    private boolean hasMore = false;
    /** Bumped by every first-page load, so answers of an older one are dropped. */
    private int sequence = 0;

    private NoteDataManager(Context context) {
        netController = CarfriendsNetController.getInstance();
    }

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
        if (instance != null) {
            for (Handler handler : instance.handlers) {
                instance.netController.removeHandler(handler);
            }
            instance.handlers.clear();
            instance = null;
        }
    }

    public void addCallbackHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
            netController.addHandler(handler);
        }
    }

    public void loadNoteDetail(long noteId) {
        reloadNoteDetail(noteId);
    }

    public void reloadNoteDetail(long noteId) {
        final int current = ++sequence;
        netController.request(CarfriendsNetController.FUNID_NOTE_DETAIL, pageFields(noteId, 0),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (current != sequence) {
                            return;
                        }
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("key_noteinfo_data", NoteInfo.fromJson(response.optJSONObject("note")));
                        data.put("key_notereplyinfos_data", CarfriendsJson.parseReplies(response.optJSONArray("replies")));
                        hasMore = response.optBoolean("hasmore");
                        nextPage = 1;
                        sendMessage(CarfriendsNetController.MSG_LOAD_SUCCESS, data);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (current == sequence) {
                            sendMessage(CarfriendsNetController.MSG_LOAD_FAILED, error);
                        }
                    }
                });
    }

    public boolean hasMoreReplies() {
        return hasMore;
    }

    /**
     * Loads the note's next page of replies.
     */
    public void loadMoreReplies(long noteId) {
        final int current = sequence;
        final int page = nextPage;
        netController.request(CarfriendsNetController.FUNID_NOTE_DETAIL, pageFields(noteId, page),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (current != sequence) {
                            return;
                        }
                        hasMore = response.optBoolean("hasmore");
                        nextPage = page + 1;
                        sendMessage(CarfriendsNetController.MSG_MORE_SUCCESS,
                                CarfriendsJson.parseReplies(response.optJSONArray("replies")));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (current == sequence) {
                            sendMessage(CarfriendsNetController.MSG_MORE_FAILED, error);
                        }
                    }
                });
    }

    public void joinGroup(long groupId) {
        netController.joinGroup(groupId);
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

    private static JSONObject pageFields(long noteId, int page) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("noteid", noteId);
            fields.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fields;
    }

    private void sendMessage(int what, Object obj) {
        for (Handler handler : handlers) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }
}
