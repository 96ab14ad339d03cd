/*
 * Fetches group types and, for each type, pages of groups. Every group loaded so far stays in
 * groupsByType, where findGroup can look it up. Each request carries the sequence value current
 * when it is made, and both loadGroups with page 0 and clear move that value on. The reader of
 * each groups answer updates the type's kept list and sends the whole list, not just the new page.
 */
package com.quavafen.carfriends.grouptype;

import android.content.Context;

import com.quavafen.carfriends.data.CarfriendsJson;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.net.CarfriendsDataManager;
import com.quavafen.carfriends.net.CarfriendsNetController;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the group types (MSG_GROUP_TYPES_SUCCESS with the list) and the groups of a type, page by
 * page (MSG_LOAD_SUCCESS with a GroupUpdateMessage holding every group of the type loaded so far),
 * and keeps the groups. Its handler also hears of every car-friends operation.
 */
public class GroupDataManager extends CarfriendsDataManager {

    private static GroupDataManager instance;

    /**
     * One list per type id, holding the groups from page 0 to the last page read, in the order
     * they arrived.
     */
    private final HashMap<Long, ArrayList<GroupInfo>> groupsByType = new HashMap<Long, ArrayList<GroupInfo>>();

    private GroupDataManager(Context context) {
    }

    public static synchronized GroupDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupDataManager(context);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.setHandler(null);
            // Clearing before the instance is dropped also moves sequence on, as clear does.
            instance.clear();
            instance = null;
        }
    }

    public void loadGroupTypes() {
        // No fields are sent, and sequence is passed without being moved on.
        request(CarfriendsNetController.FUNID_GROUP_TYPES, null, sequence,
                CarfriendsNetController.MSG_GROUP_TYPES_SUCCESS, CarfriendsNetController.MSG_GROUP_TYPES_FAILED,
                new AnswerReader() {
                    @Override
                    public Object read(JSONObject response) {
                        return CarfriendsJson.parseGroupTypes(response.optJSONArray("types"));
                    }
                });
    }

    /**
     * Loads a page of the type's groups; page 0 starts the type's list again.
     */
    public void loadGroups(final long typeId, final int page) {
        JSONObject fields = CarfriendsNetController.fields("typeid", typeId);
        CarfriendsNetController.put(fields, "page", page);
        // Starting a type's list again moves sequence on, the same step clear takes.
        if (page == 0) {
            sequence++;
        }
        request(CarfriendsNetController.FUNID_GROUPS, fields, sequence,
                CarfriendsNetController.MSG_LOAD_SUCCESS, CarfriendsNetController.MSG_LOAD_FAILED,
                new AnswerReader() {
                    @Override
                    public Object read(JSONObject response) {
                        ArrayList<GroupInfo> groups = groupsByType.get(typeId);
                        // Page 0 always starts a new list, and a later page with no list kept, as
                        // after clear, starts one too. For example, page 0 with 10 groups followed
                        // by page 1 with 10 leaves 20 groups for the type, and all 20 are sent.
                        if (groups == null || page == 0) {
                            groups = new ArrayList<GroupInfo>();
                            groupsByType.put(typeId, groups);
                        }
                        groups.addAll(CarfriendsJson.parseGroups(response.optJSONArray("groups")));
                        return new GroupUpdateMessage(typeId, groups);
                    }
                });
    }

    /**
     * A group loaded so far with this id: state 0 any, 1 only one the user has not joined, 2 only
     * one the user has joined.
     */
    public GroupInfo findGroup(int state, long groupId) {
        // Groups of every type are searched. A group listed under several types is found in
        // whichever list the HashMap yields first.
        for (ArrayList<GroupInfo> groups : groupsByType.values()) {
            GroupInfo info = GroupInfo.find(groups, state, groupId);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    /**
     * Forgets the types and groups loaded so far; answers still on their way are dropped.
     */
    public void clear() {
        sequence++;
        groupsByType.clear();
    }
}
