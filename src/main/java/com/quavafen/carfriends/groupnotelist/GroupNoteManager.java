/*
 * Fetches one group and its notes, and keeps the first page of the most recently loaded group.
 * loadNotes answers from that page when the same group is asked for again, and otherwise calls
 * reloadNotes. reloadNotes always asks the service with the group id and replaces the kept page
 * when the answer is read. loadMoreNotes fetches later pages and leaves the kept page alone.
 */
package com.quavafen.carfriends.groupnotelist;

import android.content.Context;

import com.quavafen.carfriends.data.CarfriendsJson;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.net.CarfriendsDataManager;
import com.quavafen.carfriends.net.CarfriendsNetController;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads a group with the first page of its notes (MSG_LOAD_SUCCESS with a map under
 * key_groupinfo_data and key_noteinfos_data), then further pages (MSG_MORE_SUCCESS with the list).
 * Its handler also hears of every car-friends operation and new note.
 */
public class GroupNoteManager extends CarfriendsDataManager {

    private static GroupNoteManager instance;

    /** The group whose first page is kept, and that page. */
    private long cachedGroupId = -1L;
    private GroupInfo cachedGroup;
    private ArrayList<NoteInfo> cachedNotes;

    private GroupNoteManager(Context context) {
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

    /**
     * Hands out the group's first page when it is the one kept, otherwise loads it.
     */
    public void loadNotes(long groupId) {
        // Only one group is kept, so asking for another group reloads and replaces it. A null
        // cachedGroup, left by an answer without a group object, also forces a reload.
        if (cachedGroupId == groupId && cachedGroup != null) {
            sendMessage(CarfriendsNetController.MSG_LOAD_SUCCESS, firstPage(cachedGroup, cachedNotes));
        } else {
            reloadNotes(groupId);
        }
    }

    public void reloadNotes(final long groupId) {
        loadPage(CarfriendsNetController.FUNID_GROUP_NOTES, CarfriendsNetController.fields("groupid", groupId), true,
                new AnswerReader() {
                    @Override
                    public Object read(JSONObject response) {
                        // The kept page is set inside the reader, so it changes only when an
                        // answer arrives. groupId is final so the reader can capture it.
                        cachedGroupId = groupId;
                        cachedGroup = GroupInfo.fromJson(response.optJSONObject("group"));
                        // parseNotes never returns null, so after a load cachedNotes is a list,
                        // though possibly an empty one.
                        cachedNotes = CarfriendsJson.parseNotes(response.optJSONArray("notes"));
                        return firstPage(cachedGroup, cachedNotes);
                    }
                });
    }

    /**
     * Loads the group's next page of notes.
     */
    public void loadMoreNotes(long groupId) {
        // Pages fetched here are not added to cachedNotes, so a page that loadNotes hands out
        // again holds only the first page.
        loadPage(CarfriendsNetController.FUNID_GROUP_NOTES, CarfriendsNetController.fields("groupid", groupId), false,
                new AnswerReader() {
                    @Override
                    public Object read(JSONObject response) {
                        return CarfriendsJson.parseNotes(response.optJSONArray("notes"));
                    }
                });
    }

    /**
     * The map the screen receives; the note list is a copy the screen may change.
     */
    private static HashMap<String, Object> firstPage(GroupInfo group, ArrayList<NoteInfo> notes) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("key_groupinfo_data", group);
        // The group object is shared with the cache, and only the list is copied. For example,
        // removing a note from the received list leaves cachedNotes unchanged.
        data.put("key_noteinfos_data", notes != null ? new ArrayList<NoteInfo>(notes) : null);
        return data;
    }
}
