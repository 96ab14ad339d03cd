/*
 * Turns the JSON arrays of the service's answers into lists of the data types, handing each
 * element to that type's fromJson. Each parser walks the array by index and skips elements that
 * are not objects or that the reader rejects. Each one always returns a new list that is never
 * null, so callers such as the data managers never test for null.
 */
package com.quavafen.carfriends.data;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Reads the lists of the car-friends service's answers; a missing array gives an empty list.
 */
public final class CarfriendsJson {

    private CarfriendsJson() {
    }

    public static ArrayList<GroupSummary> parseGroupTypes(JSONArray array) {
        ArrayList<GroupSummary> list = new ArrayList<GroupSummary>();
        // The null test sits in the loop condition, so a null array runs no iterations. For
        // example, [{...}, 5, {...}] gives two groups: optJSONObject returns null for the 5, and
        // fromJson then returns null for it.
        for (int i = 0; array != null && i < array.length(); i++) {
            GroupSummary item = GroupSummary.fromJson(array.optJSONObject(i));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public static ArrayList<GroupInfo> parseGroups(JSONArray array) {
        ArrayList<GroupInfo> list = new ArrayList<GroupInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            GroupInfo item = GroupInfo.fromJson(array.optJSONObject(i));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public static ArrayList<NoteInfo> parseNotes(JSONArray array) {
        ArrayList<NoteInfo> list = new ArrayList<NoteInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            NoteInfo item = NoteInfo.fromJson(array.optJSONObject(i));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public static ArrayList<NoteReplyInfo> parseReplies(JSONArray array) {
        ArrayList<NoteReplyInfo> list = new ArrayList<NoteReplyInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            NoteReplyInfo item = NoteReplyInfo.fromJson(array.optJSONObject(i));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public static ArrayList<BannerInfo> parseBanners(JSONArray array) {
        ArrayList<BannerInfo> list = new ArrayList<BannerInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            BannerInfo item = BannerInfo.fromJson(array.optJSONObject(i));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public static String[] parseStrings(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // A null fallback lets entries that yield no string be told apart and skipped, instead
            // of becoming the empty strings that optString(i) would give.
            String item = array.optString(i, null);
            if (item != null) {
                list.add(item);
            }
        }
        // The presized array is filled and returned. Its length is the number of kept strings,
        // which may be less than the JSON array's length.
        return list.toArray(new String[list.size()]);
    }
}
