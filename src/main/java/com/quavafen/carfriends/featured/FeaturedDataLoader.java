/*
 * Fetches the featured page from the service and keeps its first page, so a screen that reopens it
 * is answered without a request. loadData answers from the kept page or falls back to reloadData.
 * reloadData always asks the service and replaces the kept page when the answer is read. loadMore
 * asks for further notes and keeps nothing.
 */
package com.quavafen.carfriends.featured;

import android.content.Context;

import com.quavafen.carfriends.data.CarfriendsJson;
import com.quavafen.carfriends.net.CarfriendsDataManager;
import com.quavafen.carfriends.net.CarfriendsNetController;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Loads the featured page: banners, featured groups and the first page of featured notes
 * (MSG_LOAD_SUCCESS with a map under key_bannerinfos_data, key_groupinfos_data and
 * key_noteinfos_data), then further pages of notes (MSG_MORE_SUCCESS with the list). Its handler
 * also hears of every car-friends operation.
 */
public class FeaturedDataLoader extends CarfriendsDataManager {

    private static FeaturedDataLoader instance;

    /** The first page's data, handed out again by loadData. */
    private HashMap<String, Object> firstPage;

    private FeaturedDataLoader(Context context) {
    }

    public static synchronized FeaturedDataLoader getInstance(Context context) {
        if (instance == null) {
            instance = new FeaturedDataLoader(context);
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.setHandler(null);
            instance = null;
        }
    }

    /**
     * Hands out the first page already loaded, or loads it.
     */
    public void loadData() {
        // Once a first page has been read, it is reused for as long as this instance lives; only
        // reloadData replaces it.
        if (firstPage != null) {
            sendMessage(CarfriendsNetController.MSG_LOAD_SUCCESS, copyPage(firstPage));
        } else {
            reloadData();
        }
    }

    public void reloadData() {
        // The true argument marks a first-page load, and loadMore passes false for further pages.
        // Neither request carries fields of its own.
        loadPage(CarfriendsNetController.FUNID_FEATURED, new JSONObject(), true, new AnswerReader() {
            @Override
            public Object read(JSONObject response) {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("key_bannerinfos_data", CarfriendsJson.parseBanners(response.optJSONArray("banners")));
                data.put("key_groupinfos_data", CarfriendsJson.parseGroups(response.optJSONArray("groups")));
                data.put("key_noteinfos_data", CarfriendsJson.parseNotes(response.optJSONArray("notes")));
                // The kept page is replaced only when an answer is read, so a failed reload leaves
                // the earlier page for loadData.
                firstPage = data;
                return copyPage(data);
            }
        });
    }

    private static HashMap<String, Object> copyPage(HashMap<String, Object> page) {
        // The map copy is shallow: the banner and group lists are shared with the kept page, but
        // the notes list is copied. For example, a screen that appends ten more notes to its list
        // leaves the kept page with only the first page's notes.
        HashMap<String, Object> copy = new HashMap<String, Object>(page);
        Object notes = page.get("key_noteinfos_data");
        if (notes instanceof Collection) {
            copy.put("key_noteinfos_data", new ArrayList<Object>((Collection<?>) notes));
        }
        return copy;
    }

    /**
     * Loads the next page of featured notes.
     */
    public void loadMore() {
        loadPage(CarfriendsNetController.FUNID_FEATURED, new JSONObject(), false, new AnswerReader() {
            @Override
            public Object read(JSONObject response) {
                return CarfriendsJson.parseNotes(response.optJSONArray("notes"));
            }
        });
    }
}
