/*
 * Base for committers that post a note or reply and then, once the server returns the new post,
 * upload its pictures keyed by that post's id. A subclass supplies the function id, the fields and
 * readPost; the single handler set here gets the outcome, and every car-friends screen is told of
 * the post through the controller. Pictures go up only after the post exists, so a picture failure
 * reports MSG_COMMIT_FAILED even though the post was created.
 */
package com.quavafen.carfriends.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.carfriends.data.PostInfo;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.upload.listener.UploadListener;
import com.quavafen.upload.task.UploadTask;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Posts a note or a reply: the post first, then its pictures to the post. The handler gets
 * MSG_COMMIT_SUCCESS with the post (its pictures as the local files) or MSG_COMMIT_FAILED with the
 * error; every car-friends screen then hears of the new post.
 */
public abstract class PostCommitter {

    private static final String FILE_SCHEME = "file://";

    private final CarfriendsNetController netController = CarfriendsNetController.getInstance();
    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The post the function's answer holds.
     */
    protected abstract PostInfo readPost(JSONObject response);

    /**
     * Posts the fields to the function, with the current city when showLocation; the pictures then
     * go to the new post, named by its id under pictureKey.
     */
    protected void commit(int funId, JSONObject fields, final String pictureKey, final String[] pictures,
            boolean showLocation) {
        // The city is looked up only when showLocation is set; a missing context or city, or an
        // empty name, sends no location field.
        String location = showLocation ? currentCity() : null;
        if (!TextUtils.isEmpty(location)) {
            // Written into the caller's own fields object.
            CarfriendsNetController.put(fields, "location", location);
        }
        netController.request(funId, fields,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        final PostInfo post = readPost(response);
                        // A post that could not be read, or one without pictures, finishes here; a
                        // null post is reported as success with a null obj, and no screen is
                        // notified.
                        if (post == null || pictures == null || pictures.length == 0) {
                            onCommitted(post);
                            return;
                        }
                        // Only the new post's id under pictureKey, plus the common params, goes
                        // with the files.
                        netController.uploadPictures(pictures, CarfriendsNetController.fields(pictureKey, post.getId()),
                                new UploadListener() {
                                    @Override
                                    public void onSuccess(UploadTask task) {
                                        // The post shows the picked local files, not server
                                        // copies, so the poster sees them without another load.
                                        post.setPictures(localUris(pictures));
                                        onCommitted(post);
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

    private void onCommitted(PostInfo post) {
        sendMessage(CarfriendsNetController.MSG_COMMIT_SUCCESS, post);
        if (post != null) {
            netController.notifyCreated(post);
        }
    }

    private static ArrayList<String> localUris(String[] paths) {
        ArrayList<String> uris = new ArrayList<String>();
        for (String path : paths) {
            uris.add(path.startsWith(FILE_SCHEME) ? path : FILE_SCHEME + path);
        }
        return uris;
    }

    private static String currentCity() {
        Context context = QuavafenApplication.getContext();
        CityInfo city = context != null ? LocationService.getInstance(context).getCurrentCity() : null;
        return city != null ? city.name : null;
    }

    private void sendMessage(int what, Object obj) {
        // With no handler the outcome is dropped, though notifyCreated still reaches the other
        // screens.
        if (handler != null) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }
}
