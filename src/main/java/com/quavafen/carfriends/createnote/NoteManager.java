package com.quavafen.carfriends.createnote;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.net.CarfriendsNetController;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.upload.listener.UploadListener;
import com.quavafen.upload.task.UploadTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Posts a new note to a group: the note first, then its pictures to the note. The handler gets
 * MSG_COMMIT_SUCCESS with the note (its pictures as the local files) or MSG_COMMIT_FAILED with the
 * error; every car-friends screen then hears of the new note.
 */
public class NoteManager {

    private static final String FILE_SCHEME = "file://";

    private static NoteManager instance;

    private final CarfriendsNetController netController;
    private Handler handler;

    private NoteManager() {
        netController = CarfriendsNetController.getInstance();
    }

    public static synchronized NoteManager getInstance() {
        if (instance == null) {
            instance = new NoteManager();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.handler = null;
            instance = null;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Posts the note; with showLocation the current city goes with it.
     */
    public void commit(GroupInfo groupInfo, String title, String content, final String[] pictures,
            boolean showLocation) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("groupid", groupInfo != null ? groupInfo.getId() : -1L);
            fields.put("title", title);
            fields.put("content", content);
            String location = showLocation ? currentCity() : null;
            if (!TextUtils.isEmpty(location)) {
                fields.put("location", location);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netController.request(CarfriendsNetController.FUNID_CREATE_NOTE, fields,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        final NoteInfo noteInfo = NoteInfo.fromJson(response.optJSONObject("note"));
                        if (noteInfo == null || pictures == null || pictures.length == 0) {
                            onCommitted(noteInfo);
                            return;
                        }
                        JSONObject pictureFields = new JSONObject();
                        try {
                            pictureFields.put("noteid", noteInfo.getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        netController.uploadPictures(pictures, pictureFields, new UploadListener() {
                            @Override
                            public void onSuccess(UploadTask task) {
                                noteInfo.setPictures(localUris(pictures));
                                onCommitted(noteInfo);
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                sendMessage(CarfriendsNetController.MSG_COMMIT_FAILED, error);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sendMessage(CarfriendsNetController.MSG_COMMIT_FAILED, error);
                    }
                });
    }

    private void onCommitted(NoteInfo noteInfo) {
        sendMessage(CarfriendsNetController.MSG_COMMIT_SUCCESS, noteInfo);
        if (noteInfo != null) {
            netController.notifyNoteCreated(noteInfo);
        }
    }

    static ArrayList<String> localUris(String[] paths) {
        ArrayList<String> uris = new ArrayList<String>();
        for (String path : paths) {
            uris.add(path.startsWith(FILE_SCHEME) ? path : FILE_SCHEME + path);
        }
        return uris;
    }

    static String currentCity() {
        Context context = QuavafenApplication.getContext();
        CityInfo city = context != null ? LocationService.getInstance(context).getCurrentCity() : null;
        return city != null ? city.name : null;
    }

    private void sendMessage(int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }
}
