package com.quavafen.carfriends.grouptype;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.carfriends.data.CarfriendsJson;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.net.CarfriendsNetController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the group types (MSG_GROUP_TYPES_SUCCESS with the list) and the groups of a type, page by
 * page (MSG_LOAD_SUCCESS with a GroupUpdateMessage holding every group of the type loaded so far),
 * and keeps the groups. Its handler also hears of every car-friends operation.
 */
public class GroupDataManager {

    private static GroupDataManager instance;

    private final CarfriendsNetController netController;
    private Handler handler;
    private final HashMap<Long, ArrayList<GroupInfo>> groupsByType = new HashMap<Long, ArrayList<GroupInfo>>();
    /** Bumped by clear, so answers asked for before it are dropped. */
    private int sequence = 0;

    private GroupDataManager(Context context) {
        netController = CarfriendsNetController.getInstance();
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
            instance.clear();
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

    public void loadGroupTypes() {
        final int current = sequence;
        netController.request(CarfriendsNetController.FUNID_GROUP_TYPES, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (current != sequence) {
                            return;
                        }
                        sendMessage(CarfriendsNetController.MSG_GROUP_TYPES_SUCCESS,
                                CarfriendsJson.parseGroupTypes(response.optJSONArray("types")));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (current == sequence) {
                            sendMessage(CarfriendsNetController.MSG_GROUP_TYPES_FAILED, error);
                        }
                    }
                });
    }

    /**
     * Loads a page of the type's groups; page 0 starts the type's list again.
     */
    public void loadGroups(final long typeId, final int page) {
        final int current = sequence;
        JSONObject fields = new JSONObject();
        try {
            fields.put("typeid", typeId);
            fields.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netController.request(CarfriendsNetController.FUNID_GROUPS, fields,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (current != sequence) {
                            return;
                        }
                        ArrayList<GroupInfo> groups = groupsByType.get(typeId);
                        if (groups == null || page == 0) {
                            groups = new ArrayList<GroupInfo>();
                            groupsByType.put(typeId, groups);
                        }
                        groups.addAll(CarfriendsJson.parseGroups(response.optJSONArray("groups")));
                        sendMessage(CarfriendsNetController.MSG_LOAD_SUCCESS, new GroupUpdateMessage(typeId, groups));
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

    /**
     * A group loaded so far with this id: state 0 any, 1 only one the user has not joined, 2 only
     * one the user has joined.
     */
    public GroupInfo findGroup(int state, long groupId) {
        for (ArrayList<GroupInfo> groups : groupsByType.values()) {
            for (GroupInfo info : groups) {
                if (info != null && info.getId() == groupId
                        && (state == 0 || (state == 1) == (info.getJoinState() != 1))) {
                    return info;
                }
            }
        }
        return null;
    }

    public void joinGroup(long groupId) {
        netController.joinGroup(groupId);
    }

    public void quitGroup(long groupId) {
        netController.quitGroup(groupId);
    }

    /**
     * Forgets the types and groups loaded so far; answers still on their way are dropped.
     */
    public void clear() {
        sequence++;
        groupsByType.clear();
    }

    private void sendMessage(int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }
}
