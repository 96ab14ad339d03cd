/*
 * Holds one group type read from the service's JSON, plus a selection flag that only the app
 * changes and that GroupTypeAdapter reads when drawing the list.
 */
package com.quavafen.carfriends.data;

import org.json.JSONObject;

/**
 * A group type (小组分类) of the groups page; one type is the selected one at a time.
 */
public class GroupSummary {

    private long id;
    private String name;
    /**
     * fromJson never sets this flag, so every freshly read type starts unselected.
     */
    private boolean selected;

    /**
     * Reads a group type of the car-friends service: {id, name}.
     */
    public static GroupSummary fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        GroupSummary summary = new GroupSummary();
        summary.id = json.optLong("id");
        summary.name = json.optString("name");
        return summary;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
