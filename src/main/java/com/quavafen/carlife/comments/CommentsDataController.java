/*
 * Fetches review pages over Volley and reports them to a CommentsCallback. requestComments
 * remembers shop, product and type and sends them with the current page id. The success listener
 * parses the reply, stores the page id the server returns and hands over the beans; the error
 * listener reports through NetErrorHandler and onFailure. reload repeats the stored request, so
 * callers advance through pages just by calling it again, and setPageId(0) restarts from the first
 * page.
 */
package com.quavafen.carlife.comments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.net.LiveServiceBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsDataController extends LiveServiceBase {

    protected final String tag = "CommentsDataController";
    
    private CommentsCallback callback;

    /**
     * 请求分页Id
     */
    private int pageId2 = 0;
    /**
     * Arguments of the last request, kept so reload can repeat them.
     */
    private int type;
    private long shopId = 0;
    private long productId = 0;

    public CommentsDataController(CommentsCallback callback) {
        this.callback = callback;
    }
    
    public void reload() {
        requestComments(shopId, productId, type);
    }

    public void requestComments(long shopId, long productId, int serviceType) {
        this.shopId = shopId;
        this.type = serviceType;
        this.productId = productId;

        // getUrl, createParams, encodeParams, requestQueue and context are inherited from
        // LiveServiceBase.
        String url = getUrl(4);
        try {
            JSONObject obj = createParams();
            obj.put("pageid", this.pageId2);
            obj.put("merchantid", shopId);
            obj.put("prodid", productId);
            obj.put("type", this.type);
            // org.json removes a key put with null, so filtervalue ends up absent from the
            // parameters.
            obj.put("filtervalue", null);
            // Request construction failures go to NetErrorHandler, while JSON errors filling the
            // parameters are only printed; in both cases no callback method runs.
            try {
                JsonResultRequest req = new JsonResultRequest(url, encodeParams(obj),
                        createSuccessListener(), createErrorListener());
                requestQueue.add(req);

            } catch (Exception e) {
                NetErrorHandler.handleError(context, e);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private Response.Listener<JSONObject> createSuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
                parseComments(result);
            }
        };
        return listener;
    }
    
    private Response.ErrorListener createErrorListener() {
        Response.ErrorListener listener = new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                NetErrorHandler.handleError(context, error);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        };
        return listener;
    }
    
    
    private void parseComments(JSONObject result) {
        // Stored before the list is parsed, even if parsing fails; a missing pageid gives 0, and
        // -1 is the value that stops the activity's scroll paging.
        pageId2 = result.optInt("pageid");
        ArrayList<CommentInfoBean> list = null;
        try {
            // A missing reviedlist leaves list null, and a bad entry stops the loop with the
            // earlier beans kept; onSuccess is called either way.
            JSONArray commentArray = result.getJSONArray("reviedlist");
            int size = commentArray.length();
            list = new ArrayList<CommentInfoBean>(size);
            for (int i = 0; i < size; i++) {
                JSONObject comment = commentArray.getJSONObject(i);
                CommentInfoBean bean = new CommentInfoBean();
                bean.fromJson(comment);
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (callback != null) {
            callback.onSuccess(list);
        }
    }
    /**
     * Both methods are called from the Volley listeners, which by default deliver on the main
     * thread.
     */
    public static interface CommentsCallback {
        void onSuccess(ArrayList<CommentInfoBean> comments);
        void onFailure();
    }
    @Override
    public int getPageId() {
        return pageId2;
    }

    @Override
    public void setPageId(int id) {
        pageId2 = id;
    }
}
