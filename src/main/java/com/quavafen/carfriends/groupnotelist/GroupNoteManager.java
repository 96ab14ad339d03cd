package com.quavafen.carfriends.groupnotelist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.carfriends.data.CarfriendsJson;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.net.CarfriendsNetController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads a group with the first page of its notes (MSG_LOAD_SUCCESS with a map under
 * key_groupinfo_data and key_noteinfos_data), then further pages (MSG_MORE_SUCCESS with the list).
 * Its handler also hears of every car-friends operation and new note.
 */
public class GroupNoteManager {

    private static GroupNoteManager instance;

    private final CarfriendsNetController netController;
    private Handler handler;
    /** The group whose first page is kept, and that page. */
    private long cachedGroupId = -1L;
    private GroupInfo cachedGroup;
    private ArrayList<NoteInfo> cachedNotes;
    private int nextPage = 0;
    private boolean hasMore = false;
    /** Bumped by every first-page load, so answers of an older one are dropped. */
    private int sequence = 0;

    private GroupNoteManager(Context context) {
        netController = CarfriendsNetController.getInstance();
    }

    public static synchronized GroupNoteManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupNoteManager(context);
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.setHandler(null);
            instance = null;
        }
    }

    public void setHandler(Handler handler) {
        if (this.handler != null) {
            netController.removeHandler(this.handler);
        }
        this.handler = handler;
        if (handler != null) {
            netController.addHandler(handler);
        }
    }

    /**
     * Hands out the group's first page when it is the one kept, otherwise loads it.
     */
    public void loadNotes(long groupId) {
        if (cachedGroupId == groupId && cachedGroup != null) {
            sendMessage(CarfriendsNetController.MSG_LOAD_SUCCESS, firstPage(cachedGroup, cachedNotes));
        } else {
            reloadNotes(groupId);
        }
    }

    public void reloadNotes(final long groupId) {
        final int current = ++sequence;
        netController.request(CarfriendsNetController.FUNID_GROUP_NOTES, pageFields(groupId, 0),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (current != sequence) {
                            return;
                        }
                        cachedGroupId = groupId;
                        cachedGroup = GroupInfo.fromJson(response.optJSONObject("group"));
                        cachedNotes = CarfriendsJson.parseNotes(response.optJSONArray("notes"));
                        hasMore = response.optBoolean("hasmore");
                        nextPage = 1;
                        sendMessage(CarfriendsNetController.MSG_LOAD_SUCCESS, firstPage(cachedGroup, cachedNotes));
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

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Loads the group's next page of notes.
     */
    public void loadMoreNotes(long groupId) {
        final int current = sequence;
        final int page = nextPage;
        netController.request(CarfriendsNetController.FUNID_GROUP_NOTES, pageFields(groupId, page),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (current != sequence) {
                            return;
                        }
                        hasMore = response.optBoolean("hasmore");
                        nextPage = page + 1;
                        sendMessage(CarfriendsNetController.MSG_MORE_SUCCESS,
                                CarfriendsJson.parseNotes(response.optJSONArray("notes")));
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

    public void quitGroup(long groupId) {
        netController.quitGroup(groupId);
    }

    /**
     * The map the screen receives; the note list is a copy the screen may change.
     */
    private static HashMap<String, Object> firstPage(GroupInfo group, ArrayList<NoteInfo> notes) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("key_groupinfo_data", group);
        data.put("key_noteinfos_data", notes != null ? new ArrayList<NoteInfo>(notes) : null);
        return data;
    }

    private static JSONObject pageFields(long groupId, int page) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("groupid", groupId);
            fields.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fields;
    }

    private void sendMessage(int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }
}
