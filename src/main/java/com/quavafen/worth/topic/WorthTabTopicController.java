/*
 * Runs the two network requests behind the topic screen and reports each step to a Handler by
 * message code. loadTopic posts a start message, asks TopicNetController for the whole topic, then
 * posts either the mapped TopicCategoryGroup or the error. loadPage does the same for one page of
 * one category and carries the tcid, the page and then the item list or error in a single map.
 * setHandler must be called before loading, since nothing is posted without a handler, and release
 * clears the handler so late replies are dropped.
 */
package com.quavafen.worth.topic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.quavafen.worth.json.JsonMapper;
import com.quavafen.worth.topic.model.TopicCategoryGroup;
import com.quavafen.worth.topic.model.TopicItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorthTabTopicController {

    private final boolean verbose = false;
    private final String TAG = "WorthTabTopicControler";

    /**
     * Keys of the map sent with every page message; KEY_PARAM_ITEM_LIST is present only on
     * success, and KEY_PARAM_ERROR only on a failed response.
     */
    public static final String KEY_PARAM_TCID = "key_tcid";
    public static final String KEY_PARAM_PAGE = "key_page";
    public static final String KEY_PARAM_ITEM_LIST = "key_worthtabtopicitembeans";
    public static final String KEY_PARAM_ERROR = "key_error";

    private Context context;
    private Handler handler;

    public WorthTabTopicController(Context context) {
        this.context = context;
    }

    /**
     * Posts codes 100100, 100101 and 100102, meaning started, done and failed for the whole topic.
     */
    public void loadTopic(String topicUrl) {
        if (null != handler) {
            handler.sendEmptyMessage(100100);
        }

        try {
            TopicNetController controller =
                    TopicNetController.getInstance();
            Response.Listener<JSONObject> successListener
                    = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (null != handler) {
                        Message msg = new Message();
                        msg.what = 100101;
                        // The activity treats a null or non-group object here as an empty result.
                        msg.obj = JsonMapper.toObject(TopicCategoryGroup.class, jsonObject);
                        handler.sendMessage(msg);
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (null != handler) {
                        Message msg = new Message();
                        msg.what = 100102;
                        msg.obj = volleyError;
                        handler.sendMessage(msg);
                    }
                }
            };
            controller.requestTopics(topicUrl, successListener, errorListener);
        } catch (Exception e) {
            e.printStackTrace();

            if (null != handler) {
                handler.sendEmptyMessage(100102);
            }
        }
    }

    /**
     * Posts codes 100200, 100201 and 100202, meaning started, done and failed for one page. The
     * same params map travels in all three, so the activity can find the list by tcid each time.
     */
    public void loadPage(String topicUrl, final long tcid, final int page) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put(WorthTabTopicController.KEY_PARAM_TCID, tcid);
        params.put(WorthTabTopicController.KEY_PARAM_PAGE, page);

        if (null != handler) {
            Message msg = new Message();
            msg.what = 100200;
            msg.obj = params;
            handler.sendMessage(msg);
        }

        try {
            TopicNetController controller =
                    TopicNetController.getInstance();
            Response.Listener<JSONObject> successListener =
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (null != handler) {
                                // Items are read from the reply's itemlist array; the page number
                                // sent back is the one requested, not one taken from the reply.
                                JSONArray jsonArray = jsonObject.optJSONArray("itemlist");
                                ArrayList<TopicItem> itemList = (ArrayList<TopicItem>) JsonMapper.toObjectList(TopicItem.class,
                                        jsonArray);
                                params.put(KEY_PARAM_ITEM_LIST, itemList);

                                Message msg = new Message();
                                msg.what = 100201;
                                msg.obj = params;
                                handler.sendMessage(msg);
                            }
                        }
                    };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (null != handler) {
                        params.put(KEY_PARAM_ERROR, volleyError);

                        Message msg = new Message();
                        msg.what = 100202;
                        msg.obj = params;
                        handler.sendMessage(msg);
                    }
                }
            };
            controller.requestTopicPage(topicUrl, tcid, page, successListener, errorListener);
        } catch (Exception e) {
            e.printStackTrace();

            if (null != handler) {
                Message msg = new Message();
                msg.what = 100202;
                msg.obj = params;
                handler.sendMessage(msg);
            }
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * After release, pending callbacks see a null handler and post nothing; the shared
     * TopicNetController instance is released too.
     */
    public void release() {
        this.handler = null;
        TopicNetController.releaseInstance();
        this.context = null;
    }

}
