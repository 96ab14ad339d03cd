package com.quavafen.carfriends.replynote;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.data.NoteReplyInfo;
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
 * Posts a reply to a note, or to one of its replies: the reply first, then its pictures to the
 * reply. The handler gets MSG_COMMIT_SUCCESS with the reply (its pictures as the local files) or
 * MSG_COMMIT_FAILED with the error; every car-friends screen then hears of the new reply.
 */
public class ReplyNoteCommitter {

    private static final String FILE_SCHEME = "file://";

    private static ReplyNoteCommitter instance;

    private final CarfriendsNetController netController;
    private Handler handler;

    private ReplyNoteCommitter() {
        netController = CarfriendsNetController.getInstance();
    }

    public static synchronized ReplyNoteCommitter getInstance() {
        if (instance == null) {
            instance = new ReplyNoteCommitter();
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.handler = null;
            instance = null;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Posts the reply to the note; replyTo names the reply answered, or null for the note itself.
     * With showLocation the current city goes with it.
     */
    public void commit(NoteInfo noteInfo, NoteReplyInfo replyTo, String content, final String[] pictures,
            boolean showLocation) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("noteid", noteInfo != null ? noteInfo.getId() : -1L);
            if (replyTo != null) {
                fields.put("replyid", replyTo.getId());
            }
            fields.put("content", content);
            String location = showLocation ? currentCity() : null;
            if (!TextUtils.isEmpty(location)) {
                fields.put("location", location);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netController.request(CarfriendsNetController.FUNID_REPLY_NOTE, fields,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        final NoteReplyInfo replyInfo = NoteReplyInfo.fromJson(response.optJSONObject("reply"));
                        if (replyInfo == null || pictures == null || pictures.length == 0) {
                            onCommitted(replyInfo);
                            return;
                        }
                        JSONObject pictureFields = new JSONObject();
                        try {
                            pictureFields.put("replyid", replyInfo.getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        netController.uploadPictures(pictures, pictureFields, new UploadListener() {
                            @Override
                            public void onSuccess(UploadTask task) {
                                ArrayList<String> uris = new ArrayList<String>();
                                for (String path : pictures) {
                                    uris.add(path.startsWith(FILE_SCHEME) ? path : FILE_SCHEME + path);
                                }
                                replyInfo.setPictures(uris);
                                onCommitted(replyInfo);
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

    private void onCommitted(NoteReplyInfo replyInfo) {
        sendMessage(CarfriendsNetController.MSG_COMMIT_SUCCESS, replyInfo);
        if (replyInfo != null) {
            netController.notifyReplyCreated(replyInfo);
        }
    }

    private static String currentCity() {
        CityInfo city = QuavafenApplication.getContext() != null
                ? LocationService.getInstance(QuavafenApplication.getContext()).getCurrentCity() : null;
        return city != null ? city.name : null;
    }

    private void sendMessage(int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }
}
