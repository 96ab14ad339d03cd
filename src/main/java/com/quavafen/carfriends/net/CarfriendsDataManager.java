/*
 * Base of the car-friends data managers. Requests go through the shared CarfriendsNetController,
 * and an AnswerReader turns each answer into the obj of a Message sent to every registered
 * handler. A first-page load increments sequence, and each request keeps the value it was sent
 * with, so an answer that arrives after a newer first-page load is dropped. Paging state changes
 * only when a page's answer is read, so a next-page load before any answered load asks for page 0.
 */
package com.quavafen.carfriends.net;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.carfriends.data.GroupInfo;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What the car-friends data managers share: the handlers they answer (each also hears of every
 * car-friends operation), their requests, whose answers are dropped once a newer first-page load
 * or a clear came, and the paging of a list.
 */
public abstract class CarfriendsDataManager {

    /**
     * Shared singleton, so handlers added to it hear operations started by any manager, not only
     * this one.
     */
    protected final CarfriendsNetController netController = CarfriendsNetController.getInstance();
    private final ArrayList<Handler> handlers = new ArrayList<Handler>();
    /**
     * Both are set only inside loadPage's reader, so only after an answer that was not dropped; a
     * failed page leaves them unchanged.
     */
    private int nextPage = 0;
    private boolean hasMore = false;
    /** Bumped by every first-page load (and by a clear), so answers asked for before it are dropped. */
    protected int sequence = 0;

    /**
     * Makes of an answer what the handlers get.
     */
    protected interface AnswerReader {
        Object read(JSONObject response);
    }

    /**
     * From now on only this handler (none for null) is answered.
     */
    public void setHandler(Handler handler) {
        // Each old handler is also removed from the controller, otherwise it would keep getting
        // operation messages after being replaced.
        for (Handler old : handlers) {
            netController.removeHandler(old);
        }
        handlers.clear();
        addCallbackHandler(handler);
    }

    /**
     * Answers this handler too.
     */
    public void addCallbackHandler(Handler handler) {
        // Duplicates are skipped so a handler never gets the same message twice.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
            netController.addHandler(handler);
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void joinGroup(long groupId) {
        netController.joinGroup(groupId);
    }

    public void quitGroup(long groupId) {
        netController.quitGroup(groupId);
    }

    /**
     * Quits the group once joined, joins it otherwise.
     */
    public void joinOrQuit(GroupInfo groupInfo) {
        // Only a join state of exactly 1 counts as joined; any other value leads to a join.
        if (groupInfo.getJoinState() == 1) {
            quitGroup(groupInfo.getId());
        } else {
            joinGroup(groupInfo.getId());
        }
    }

    /**
     * Loads the first page (answered as MSG_LOAD_SUCCESS or MSG_LOAD_FAILED) and drops the answers
     * of earlier loads, or the next page (MSG_MORE_SUCCESS or MSG_MORE_FAILED); the page's number
     * goes with the fields.
     */
    protected void loadPage(int funId, JSONObject fields, boolean first, final AnswerReader reader) {
        final int page = first ? 0 : nextPage;
        CarfriendsNetController.put(fields, "page", page);
        // Pre-increment stores and captures the new value, so every request still pending with an
        // older value fails the current == sequence check. A next-page request reuses the current
        // value, so it is dropped too if a first-page load starts meanwhile.
        request(funId, fields, first ? ++sequence : sequence,
                first ? CarfriendsNetController.MSG_LOAD_SUCCESS : CarfriendsNetController.MSG_MORE_SUCCESS,
                first ? CarfriendsNetController.MSG_LOAD_FAILED : CarfriendsNetController.MSG_MORE_FAILED,
                new AnswerReader() {
                    @Override
                    public Object read(JSONObject response) {
                        hasMore = response.optBoolean("hasmore");
                        // Derived from the page asked for: after page 0 answers, nextPage is 1;
                        // after page 1 answers, it is 2.
                        nextPage = page + 1;
                        return reader.read(response);
                    }
                });
    }

    /**
     * Asks the function; unless sequence moved on from current, the answer reaches the handlers
     * as successWhat with what the reader makes of it, an error as failedWhat.
     */
    protected void request(int funId, JSONObject fields, final int current, final int successWhat,
            final int failedWhat, final AnswerReader reader) {
        netController.request(funId, fields, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Compared when the answer arrives, so a sequence change after sending drops it
                // and the reader never runs for it.
                if (current == sequence) {
                    sendMessage(successWhat, reader.read(response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (current == sequence) {
                    sendMessage(failedWhat, error);
                }
            }
        });
    }

    protected void sendMessage(int what, Object obj) {
        for (Handler handler : handlers) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }
}
