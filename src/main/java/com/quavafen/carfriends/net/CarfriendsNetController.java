/*
 * Singleton client for the car-friends service. It builds each request's URL from a function id,
 * merges the caller's fields over the common params, and adds the request to the inherited request
 * queue. A MessageDispatcher passes operation progress and new-post notices to its handlers, so a
 * screen registered here also sees actions started from another screen. An operation sends its
 * start message before the request is queued, then success or failure when Volley answers.
 */
package com.quavafen.carfriends.net;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.message.MessageDispatcher;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.data.PostInfo;
import com.quavafen.upload.FileUploadManager;
import com.quavafen.upload.listener.UploadListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The car-friends service ("carfriends_service"): the requests of the module's data managers, and
 * the operations every car-friends screen hears of. A join, quit, delete or report sends
 * MSG_OPERATE_START and then MSG_OPERATE_SUCCESS or MSG_OPERATE_FAILED (arg1 the operation, obj
 * the Long id) to every handler added here; a new note or reply sends MSG_NOTE_CREATED or
 * MSG_REPLY_CREATED with it.
 */
public class CarfriendsNetController extends BaseNetController {

    public static final String SERVICE_NAME = "carfriends_service";

    /**
     * Function ids passed to getUrl to pick the service function a request goes to.
     */
    public static final int FUNID_GROUP_TYPES = 1;
    public static final int FUNID_GROUPS = 2;
    public static final int FUNID_JOIN_GROUP = 3;
    public static final int FUNID_QUIT_GROUP = 4;
    public static final int FUNID_GROUP_NOTES = 5;
    public static final int FUNID_NOTE_DETAIL = 6;
    public static final int FUNID_CREATE_NOTE = 7;
    public static final int FUNID_REPLY_NOTE = 8;
    public static final int FUNID_DELETE = 9;
    public static final int FUNID_REPORT = 10;
    public static final int FUNID_HOTWORDS = 11;
    public static final int FUNID_SEARCH = 12;
    public static final int FUNID_FEATURED = 13;
    public static final int FUNID_UPLOAD_PICTURES = 14;

    /** What of a first (or repeated) load's data. */
    public static final int MSG_LOAD_SUCCESS = 1;
    public static final int MSG_LOAD_FAILED = 2;
    /** What of a further page's data. */
    public static final int MSG_MORE_SUCCESS = 3;
    public static final int MSG_MORE_FAILED = 4;
    public static final int MSG_OPERATE_START = 5;
    public static final int MSG_OPERATE_SUCCESS = 6;
    public static final int MSG_OPERATE_FAILED = 7;
    public static final int MSG_COMMIT_SUCCESS = 8;
    public static final int MSG_COMMIT_FAILED = 9;
    public static final int MSG_NOTE_CREATED = 10;
    public static final int MSG_REPLY_CREATED = 11;
    public static final int MSG_GROUP_TYPES_SUCCESS = 12;
    public static final int MSG_GROUP_TYPES_FAILED = 13;
    public static final int MSG_HOTWORDS_SUCCESS = 14;
    public static final int MSG_HOTWORDS_FAILED = 15;
    public static final int MSG_HISTORY = 16;

    /**
     * Passed as arg1 of the operate messages so listeners can tell which action started, succeeded
     * or failed.
     */
    public static final int OPERATE_DELETE_NOTE = 1;
    public static final int OPERATE_DELETE_REPLY = 2;
    public static final int OPERATE_REPORT = 3;
    public static final int OPERATE_JOIN = 6;
    public static final int OPERATE_QUIT = 7;

    /** The "type" of a delete or report: the note itself or one of its replies. */
    private static final int TARGET_NOTE = 1;
    private static final int TARGET_REPLY = 2;

    /**
     * Created lazily by getInstance; synchronized so concurrent first calls still make only one
     * instance.
     */
    private static CarfriendsNetController instance;

    private final MessageDispatcher dispatcher = new MessageDispatcher();

    private CarfriendsNetController() {
    }

    public static synchronized CarfriendsNetController getInstance() {
        if (instance == null) {
            instance = new CarfriendsNetController();
        }
        return instance;
    }

    @Override
    protected String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * The handler hears of every operation and every new note or reply until it is removed.
     */
    public void addHandler(Handler handler) {
        dispatcher.addHandler(handler);
    }

    public void removeHandler(Handler handler) {
        dispatcher.removeHandler(handler);
    }

    /**
     * Posts fields (on top of the common params) to the function; the listener gets the answer's
     * data.
     */
    public void request(int funId, JSONObject fields, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // Built fresh on every call with nothing deduplicated, so two calls with the same fields
        // send two posts.
        JsonResultRequest request = new JsonResultRequest(getUrl(funId), encodeParams(withCommonParams(fields)),
                listener, errorListener);
        requestQueue.add(request);
    }

    /**
     * Sends local picture files with the fields to the pictures function as one multipart POST.
     */
    public void uploadPictures(String[] files, JSONObject fields, UploadListener listener) {
        // Uses the same merged params as request, but the upload manager carries the files, so its
        // outcome reaches listener rather than a Volley listener.
        FileUploadManager.getInstance(context).upload(files, getUrl(FUNID_UPLOAD_PICTURES),
                withCommonParams(fields), listener);
    }

    private JSONObject withCommonParams(JSONObject fields) {
        JSONObject params = createParams();
        // Null fields means only the common params are sent.
        if (fields != null) {
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Copied after the common params, so a field with the same key as a common param
                // replaces it.
                put(params, key, fields.opt(key));
            }
        }
        return params;
    }

    /**
     * Fields of a request holding the one value.
     */
    public static JSONObject fields(String key, Object value) {
        return put(new JSONObject(), key, value);
    }

    /**
     * Puts the value into the fields and hands them back.
     */
    public static JSONObject put(JSONObject fields, String key, Object value) {
        // A JSONException is printed and swallowed, so the key is simply missing from the returned
        // fields; for example, JSONObject.put rejects a NaN double.
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fields;
    }

    public void joinGroup(long groupId) {
        // Type 0 tells operate to send no type field, since joins and quits name only the group.
        operate(OPERATE_JOIN, FUNID_JOIN_GROUP, groupId, "groupid", 0);
    }

    public void quitGroup(long groupId) {
        operate(OPERATE_QUIT, FUNID_QUIT_GROUP, groupId, "groupid", 0);
    }

    public void deleteNote(long noteId) {
        operate(OPERATE_DELETE_NOTE, FUNID_DELETE, noteId, "id", TARGET_NOTE);
    }

    public void deleteReply(long replyId) {
        operate(OPERATE_DELETE_REPLY, FUNID_DELETE, replyId, "id", TARGET_REPLY);
    }

    /**
     * Reports a note, or one of its replies when isReply is true.
     */
    public void report(long id, boolean isReply) {
        operate(OPERATE_REPORT, FUNID_REPORT, id, "id", isReply ? TARGET_REPLY : TARGET_NOTE);
    }

    /**
     * Tells every screen a note (MSG_NOTE_CREATED) or a reply (MSG_REPLY_CREATED) was posted.
     */
    public void notifyCreated(PostInfo post) {
        Message msg = new Message();
        // Anything that is not a NoteInfo counts as a reply.
        msg.what = post instanceof NoteInfo ? MSG_NOTE_CREATED : MSG_REPLY_CREATED;
        msg.obj = post;
        dispatcher.dispatch(msg.what, msg);
    }

    private void operate(final int operate, int funId, final long id, String idKey, int type) {
        JSONObject fields = fields(idKey, id);
        // For example, deleteReply(42) sends id 42 with type 2, while joinGroup(42) sends only
        // groupid 42.
        if (type != 0) {
            put(fields, "type", type);
        }
        // Sent before the request is queued, so listeners can show progress even if the answer
        // comes back at once.
        sendOperateMessage(MSG_OPERATE_START, operate, id);
        request(funId, fields, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any answer Volley delivers as a response counts as success; its content is not
                // read.
                sendOperateMessage(MSG_OPERATE_SUCCESS, operate, id);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendOperateMessage(MSG_OPERATE_FAILED, operate, id);
            }
        });
    }

    private void sendOperateMessage(int what, int operate, long id) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = operate;
        // Boxed as a Long so receivers can match the message to the item with that id.
        msg.obj = Long.valueOf(id);
        dispatcher.dispatch(what, msg);
    }
}
