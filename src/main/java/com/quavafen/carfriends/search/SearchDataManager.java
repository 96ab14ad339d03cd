/*
 * A shared instance that keeps two things between calls: the last keyword searched and a flag
 * saying the hot words failed. Every result goes out through sendMessage from its base class.
 * search saves the keyword to the history before it asks for the first page, and loadMoreNotes
 * reuses that stored keyword, so it needs a search to have run first. The history lives in a
 * private SharedPreferences file as a single JSON array string, and it is read again on every use.
 */
package com.quavafen.carfriends.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.carfriends.data.CarfriendsJson;
import com.quavafen.carfriends.net.CarfriendsDataManager;
import com.quavafen.carfriends.net.CarfriendsNetController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The car-friends search: the hot words (MSG_HOTWORDS_SUCCESS with a String[]), the keywords
 * searched before, kept on the device (MSG_HISTORY with the list, newest first), and the groups
 * and notes a keyword finds (MSG_LOAD_SUCCESS, then further pages of notes as MSG_MORE_SUCCESS,
 * each a map naming its keyword under key_search_key_word). Its handler also hears of every
 * car-friends operation.
 */
public class SearchDataManager extends CarfriendsDataManager {

    private static final String PREFERENCES = "carfriends_search";
    private static final String KEY_HISTORY = "history";
    /**
     * At most ten keywords are kept, and the oldest ones are dropped first.
     */
    private static final int MAX_HISTORY = 10;

    private static SearchDataManager instance;

    private final Context context;
    private String keyword;
    private boolean hotwordsFailed = false;

    private SearchDataManager(Context context) {
        // The application context is kept when there is one, so that the long-lived instance does
        // not hold on to the screen that created it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context only matters on the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static synchronized SearchDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new SearchDataManager(context);
        }
        return instance;
    }

    /**
     * After release, the next getInstance starts with no keyword and no failed flag.
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.setHandler(null);
            instance = null;
        }
    }

    public void loadHistory() {
        sendMessage(CarfriendsNetController.MSG_HISTORY, readHistory());
    }

    public void clearHistory() {
        // apply writes in the background, and listeners get an empty list straight away without
        // reading the file again.
        preferences().edit().remove(KEY_HISTORY).apply();
        sendMessage(CarfriendsNetController.MSG_HISTORY, new ArrayList<String>());
    }

    public void loadHotwords() {
        // Cleared on every attempt, so a retry after success asks for nothing.
        hotwordsFailed = false;
        netController.request(CarfriendsNetController.FUNID_HOTWORDS, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        sendMessage(CarfriendsNetController.MSG_HOTWORDS_SUCCESS,
                                CarfriendsJson.parseStrings(response.optJSONArray("hotwords")));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Set here so that retryFailedRequests knows to ask again.
                        hotwordsFailed = true;
                        sendMessage(CarfriendsNetController.MSG_HOTWORDS_FAILED, error);
                    }
                });
    }

    /**
     * Searches the keyword and puts it first in the history.
     */
    public void search(final String keyword) {
        // Stored for loadMoreNotes, which pages through the results of this keyword.
        this.keyword = keyword;
        // The keyword enters the history, and MSG_HISTORY is sent, before the request goes out,
        // whether or not the search succeeds.
        saveHistory(keyword);
        loadPage(CarfriendsNetController.FUNID_SEARCH, CarfriendsNetController.fields("keyword", keyword), true,
                new AnswerReader() {
                    @Override
                    public Object read(JSONObject response) {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        // Each result carries its keyword, so a listener can tell which search it
                        // belongs to.
                        data.put("key_search_key_word", keyword);
                        data.put("key_groupinfos_data", CarfriendsJson.parseGroups(response.optJSONArray("groups")));
                        data.put("key_noteinfos_data", CarfriendsJson.parseNotes(response.optJSONArray("notes")));
                        return data;
                    }
                });
    }

    public boolean hasMoreNotes() {
        return hasMore();
    }

    /**
     * Loads the next page of notes of the last keyword searched.
     */
    public void loadMoreNotes() {
        // Captured when the request is made, so a search run later does not relabel this page.
        final String word = keyword;
        loadPage(CarfriendsNetController.FUNID_SEARCH, CarfriendsNetController.fields("keyword", word), false,
                new AnswerReader() {
                    @Override
                    public Object read(JSONObject response) {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("key_search_key_word", word);
                        // Further pages carry only notes; the groups come with the first page
                        // alone.
                        data.put("key_noteinfos_data", CarfriendsJson.parseNotes(response.optJSONArray("notes")));
                        return data;
                    }
                });
    }

    /**
     * Asks again for what failed to load: the hot words.
     */
    public void retryFailedRequests() {
        if (hotwordsFailed) {
            loadHotwords();
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private ArrayList<String> readHistory() {
        ArrayList<String> history = new ArrayList<String>();
        try {
            // When nothing is stored the default "[]" gives an empty list; a malformed string is
            // logged and also yields an empty list.
            JSONArray array = new JSONArray(preferences().getString(KEY_HISTORY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                history.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return history;
    }

    private void saveHistory(String word) {
        ArrayList<String> history = readHistory();
        // An earlier copy of the word is removed so it appears once. For example, with [b, a, c]
        // and the word a, the list becomes [a, b, c].
        history.remove(word);
        history.add(0, word);
        // With ten words stored and a new one added, the list reaches eleven and the last, oldest
        // entry is dropped.
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        preferences().edit().putString(KEY_HISTORY, new JSONArray(history).toString()).apply();
        // The saved list also goes to listeners, so a history view updates as soon as a search
        // starts.
        sendMessage(CarfriendsNetController.MSG_HISTORY, history);
    }
}
