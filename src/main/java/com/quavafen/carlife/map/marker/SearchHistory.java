/*
 * Keeps recent search keywords for one city code in private SharedPreferences under a single
 * string key. Entries are joined by '@', and each entry is the keyword, '#' and the city code. The
 * in-memory list holds only entries for the current city code, newest first. It stays null until
 * setCityCode is called, and addEntry does nothing before that.
 */
package com.quavafen.carlife.map.marker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录存贮
 * 
 */
public class SearchHistory {

    private static final String FIELD_SEPARATOR = "#";

    private static final String ENTRY_SEPARATOR = "@";

    /** 历史记录包含的条目内容 */
    private List<String> entries;

    private Context context;

    private String cityCode;

    private SharedPreferences prefs;

    public SearchHistory(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("map_search_history", Context.MODE_PRIVATE);
    }

    /**
     * Converts the code to a string and rebuilds the list, so it shows only that city's entries.
     */
    public void setCityCode(int cityCode) {
        this.cityCode = String.valueOf(cityCode);
        reloadEntries();
    }

    private String readStoredHistory() {
        return prefs.getString("map_search_history", "");
    }

    /**
     * Example: stored "a#21@b#21@c#10" with city code 21 gives the list [b, a]. c belongs to
     * another city, and each match is inserted at index 0, so the last stored entry comes first.
     */
    private void reloadEntries() {
        final String storedHistory = readStoredHistory();
        entries = new ArrayList<String>();
        if (!storedHistory.isEmpty()) {
            if (storedHistory.contains(ENTRY_SEPARATOR)) {
                final String[] storedHistories = storedHistory.split(ENTRY_SEPARATOR);
                for (int k = 0; k < storedHistories.length; k++) {
                    addEntryIfCityMatches(storedHistories[k]);
                }
            } else {
                addEntryIfCityMatches(storedHistory);
            }
        }
    }

    private void addEntryIfCityMatches(final String storedHistory) {
        final String[] fields = storedHistory.split(FIELD_SEPARATOR);
        // An entry with no '#' field is skipped, and so is one whose code differs from the current
        // city.
        if (fields.length > 1 && fields[1].equals(cityCode)) {
            entries.add(0, fields[0]);
        }
    }

    public List<String> getEntries() {
        return entries;
    }

    /**
     * Skips empty keywords, a list not yet loaded, and keywords already in this city's list. The
     * new keyword goes first in memory but is appended to the stored string, e.g. stored "a#21"
     * plus "b" gives "a#21@b#21".
     */
    public void addEntry(String entry) {
        if (TextUtils.isEmpty(entry) || entries == null || entries.contains(entry)) {
            return;
        }

        entries.add(0, entry);

        // 取得存贮内容
        String storedHistory = readStoredHistory();
        if (storedHistory.isEmpty()) {
            storedHistory = encodeEntry(entry);
        } else {
            storedHistory = storedHistory + ENTRY_SEPARATOR + encodeEntry(entry);
        }
        persist(storedHistory);
    }

    private void persist(String storedHistory) {
        // commit writes synchronously before returning.
        prefs.edit().putString("map_search_history", storedHistory).commit();
    }

    /**
     * After this, addEntry returns early until setCityCode reloads the list.
     */
    public void releaseEntries() {
        if (entries != null) {
            entries.clear();
            entries = null;
        }
    }

    public void clearAll() {
        // 清空历史记录
        if (entries != null) {
            entries.clear();
        }
        // clear() empties the whole preferences file, which removes the stored history of every
        // city, not only the current one.
        prefs.edit().clear().commit();
    }

    private String encodeEntry(String entry) {
        return new StringBuilder(entry).append(FIELD_SEPARATOR).append(cityCode).toString();
    }

}
