/*
 * Carries one group type's id with the groups loaded so far for it; the list is kept as passed in,
 * so later changes to it show through getGroups.
 */
package com.quavafen.carfriends.grouptype;

import com.quavafen.carfriends.data.GroupInfo;

import java.util.ArrayList;

/**
 * The groups of one group type, as loaded so far.
 */
public class GroupUpdateMessage {

    private final long typeId;
    private final ArrayList<GroupInfo> groups;

    public GroupUpdateMessage(long typeId, ArrayList<GroupInfo> groups) {
        this.typeId = typeId;
        this.groups = groups;
    }

    public long getTypeId() {
        return typeId;
    }

    public ArrayList<GroupInfo> getGroups() {
        return groups;
    }
}
