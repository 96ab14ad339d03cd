package com.quavafen.carfriends.featured;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.carfriends.data.BannerInfo;
import com.quavafen.carfriends.data.CarfriendsJson;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.net.CarfriendsNetController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the featured page: banners, featured groups and the first page of featured notes
 * (MSG_LOAD_SUCCESS with a map under key_bannerinfos_data, key_groupinfos_data and
 * key_noteinfos_data), then further pages of notes (MSG_MORE_SUCCESS with the list). Its handler
 * also hears of every car-friends operation.
 */
public class FeaturedDataLoader {

    private static FeaturedDataLoader instance;

    private final CarfriendsNetController netController;
    private Handler handler;
    /** The first page's data, handed out again by loadData. */
    private HashMap<String, Object> firstPage;
    private int nextPage = 0;
    private boolean hasMore = false;
    /** Bumped by every first-page load, so answers of an older one are dropped. */
    private int sequence = 0;

    private FeaturedDataLoader(Context context) {
        netController = CarfriendsNetController.getInstance();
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
     * Hands out the first page already loaded, or loads it.
     */
    public void loadData() {
        if (firstPage != null) {
            sendMessage(CarfriendsNetController.MSG_LOAD_SUCCESS, new HashMap<String, Object>(firstPage));
        } else {
            reloadData();
        }
    }

    public void reloadData() {
        final int current = ++sequence;
        netController.request(CarfriendsNetController.FUNID_FEATURED, pageFields(0),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (current != sequence) {
                            return;
                        }
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        ArrayList<BannerInfo> banners = CarfriendsJson.parseBanners(response.optJSONArray("banners"));
                        ArrayList<GroupInfo> groups = CarfriendsJson.parseGroups(response.optJSONArray("groups"));
                        data.put("key_bannerinfos_data", banners);
                        data.put("key_groupinfos_data", groups);
                        data.put("key_noteinfos_data", CarfriendsJson.parseNotes(response.optJSONArray("notes")));
                        hasMore = response.optBoolean("hasmore");
                        nextPage = 1;
                        firstPage = data;
                        sendMessage(CarfriendsNetController.MSG_LOAD_SUCCESS, new HashMap<String, Object>(data));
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
     * Loads the next page of featured notes.
     */
    public void loadMore() {
        final int current = sequence;
        final int page = nextPage;
        netController.request(CarfriendsNetController.FUNID_FEATURED, pageFields(page),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (current != sequence) {
                            return;
                        }
                        ArrayList<NoteInfo> notes = CarfriendsJson.parseNotes(response.optJSONArray("notes"));
                        hasMore = response.optBoolean("hasmore");
                        nextPage = page + 1;
                        sendMessage(CarfriendsNetController.MSG_MORE_SUCCESS, notes);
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

    private static JSONObject pageFields(int page) {
        JSONObject fields = new JSONObject();
        try {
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
