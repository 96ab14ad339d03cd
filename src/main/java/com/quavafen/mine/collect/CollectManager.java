/*
 * Process-wide singleton that loads the user's collected items page by page, caches the first
 * page, and submits add or delete operations, reporting every outcome as an android Message
 * through its MessageDispatcher. Callers register Handlers, then call fetchPage, loadPage or
 * loadCachedPage. Network and cache results both pass through fillMessage, which records the next
 * page id and the total count per type in two SparseIntArrays that hasPage, loadPage and
 * getTotalCount read back. A submit first sends WHAT_SUBMIT_ACK and then WHAT_SUBMIT_SUCCESS or
 * WHAT_SUBMIT_FAILED. destroyInstance releases the singleton so that the next getInstance builds a
 * new one.
 */
package com.quavafen.mine.collect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;

import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.net.AccountManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.message.MessageDispatcher;
import com.quavafen.cache.CacheStore;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.net.JsonParser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 收藏管理器
 */
public class CollectManager {

    /** instance */
    private static CollectManager instance=null;
    
    /** enabled or not */
    private final boolean enabled=false;
    
    /** tag for log */
    private final String tag="CollectControler";
    
    /** application context */
    private Context context;

    /** message center */
    private MessageDispatcher messageCenter;
    
    /** network controller */
    private CollectNetwork netController;
    
    /** cached page ids */
    private SparseIntArray pageIds;
    
    /** cached total counts */
    private SparseIntArray totalCounts;
    
    /**
     * @param context
     */
    private CollectManager(Context context) {
        this.context = context;
        this.messageCenter = new MessageDispatcher();
        this.netController = new CollectNetwork(context);
        // Both maps are keyed by collect type. SparseIntArray.get returns 0 for a type never
        // loaded, which loadPage then requests as page 0.
        this.pageIds=new SparseIntArray();
        this.totalCounts=new SparseIntArray();
    }
    
    /**
     * get instance
     * @param context
     * @return
     */
    public synchronized static CollectManager getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used; later calls get the same instance whatever
            // context they pass, until destroyInstance clears it.
            instance = new CollectManager(context);
        }
        return instance;
    }

    /**
     * add item to collect
     * @param opType
     * @param type
     * @param busiId
     * @param merchantId
     */
    public void addItem(int opType,int type,long busiId,long merchantId){
        // Wraps a single entry in a list so that it goes through the same submit path and message
        // flow as a batch.
        ArrayList<CollectItem> items=new ArrayList<CollectItem>();
        CollectItem item=new CollectItem();
        item.setType(type);
        item.setBusiId(busiId);
        item.setMerchantId(merchantId);
        items.add(item);
        submitItems(opType, items);
    }
    
    /**
     * submit items
     * @param items
     * @param op
     */
    public void submitItems(final int op,final ArrayList<CollectItem> items){
        try{
            // The ack is dispatched before the request is queued, so handlers hear of the submit
            // before any result arrives.
            sendWhat(CollectConstants.CollectMessageWhat.WHAT_SUBMIT_ACK);
            netController.submitItems(op, items, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    AccountManager accountManager = AccountManager.getInstance();
                    UserInfo userInfo = accountManager.getUserInfo();
                    // The user's level is shifted by the number of submitted entries. Adding 2 at
                    // level 5 gives 7; deleting 4 at level 3 gives -1, clamped to 0. Any other op
                    // value, such as OP_NONE, leaves the level unchanged.
                    int size=items==null ? 0 : items.size();
                    if(userInfo != null){
                        if(op == CollectConstants.CollectOpType.OP_ADD){
                            userInfo.setLevel(userInfo.getLevel()+size);
                        }else if(op==CollectConstants.CollectOpType.OP_DELETE){
                            int level=userInfo.getLevel()-size;
                            userInfo.setLevel(level >= 0 ? level:0);
                        }
                    }
                    accountManager.setUserInfo(userInfo);
                    
                    // Success carries the op in arg1 and the submitted list in obj, so handlers
                    // can tell what changed without refetching.
                    Message message=new Message();
                    message.what = CollectConstants.CollectMessageWhat.WHAT_SUBMIT_SUCCESS;
                    message.arg1 = op;
                    message.obj = items;
                    dispatch(message);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Message message=new Message();
                    message.what = CollectConstants.CollectMessageWhat.WHAT_SUBMIT_FAILED;
                    // The Volley error goes in obj, and arg1 is left at 0.
                    message.obj = error;
                    dispatch(message);
                }
            });
        }catch(Exception e){
            // Any exception while building or queuing the request, such as a JSONException from
            // the parameters, becomes a bare WHAT_SUBMIT_FAILED with no error object.
            e.printStackTrace();
            sendWhat(CollectConstants.CollectMessageWhat.WHAT_SUBMIT_FAILED);
        }
    }
    
    /**
     * load new page
     * @param type
     */
    public void loadPage(int type){
        if(pageIds!=null){
            synchronized(pageIds){
                // Reads the next page id stored by the last fillMessage for this type, or 0 if
                // none, and starts the fetch while still holding the lock.
                int pageid=pageIds.get(type);
                fetchPage(type, pageid);
            }
        }
    }
    
    /**
     * fetch page
     */
    public void fetchPage(final int type,final int pageId){
        if(netController!=null){
            try{
                // The token handed to the cache is the one current when the request starts, not
                // the one current when the response arrives.
                final String token=AccountManager.getInstance().getToken(); 
                netController.fetchPage(type, pageId, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null body is reported as a failure, with the type in arg1 and no error
                        // object.
                        if(response==null){
                            Message msg=new Message();
                            msg.what=CollectConstants.CollectMessageWhat.WHAT_FAILED;
                            msg.arg1=type;
                            dispatch(msg);
                        }else{
                            // cache first page data
                            if(pageId == 0){
                                // Only page 0 is written, so loadCachedPage finds data only when
                                // it is called with pageId 0.
                                String key = buildCacheKey(CollectConstants.CollectKeys.CACHE_DATA_KEY, type,pageId);
                                CacheStore.saveCache(context, key, response, token);
                            }
                            Message msg=new Message();
                            msg.what=CollectConstants.CollectMessageWhat.WHAT_SUCCESS;
                            fillMessage(type, response, msg, pageId);
                            dispatch(msg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message msg=new Message();
                        msg.what=CollectConstants.CollectMessageWhat.WHAT_FAILED;
                        msg.arg1=type;
                        msg.obj = error;
                        dispatch(msg);
                    }
                });
                // Returning here skips the fallback failure below. That fallback is reached only
                // when netController is null or building the request threw.
                return;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        
        Message msg=new Message();
        msg.what=CollectConstants.CollectMessageWhat.WHAT_FAILED;
        msg.arg1=type;
        dispatch(msg);
    }
    
    /**
     * load cached first page
     * @param type page type
     * @param pageId page id
     */
    public void loadCachedPage(final int type,final int pageId){
        // The token is read on the caller's thread, while the cache read runs on a new background
        // thread, so the result message is dispatched from that thread.
        final String token=AccountManager.getInstance().getToken();
        new Thread(){
            public void run() {
                try{
                    String key = buildCacheKey(CollectConstants.CollectKeys.CACHE_DATA_KEY, type, pageId);
                    JSONObject response = CacheStore.getCache(context, key, token);
                    if(response!=null){
                        // notify result at once when got cached data
                        Message msg=new Message();
                        // A cache hit is filled exactly like a network page, so arg1 holds the
                        // type and arg2 the requested page id, but it is sent as WHAT_MORE.
                        msg.what=CollectConstants.CollectMessageWhat.WHAT_MORE;
                        fillMessage(type, response, msg, pageId);
                        dispatch(msg);
                        return ;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                
                // A miss, a null result or any exception ends in WHAT_EMPTY, with only the type
                // set.
                Message msg=new Message();
                msg.what=CollectConstants.CollectMessageWhat.WHAT_EMPTY;
                msg.arg1=type;
                dispatch(msg);
            };
        }.start();
    }
    
    /**
     * fill message
     * @param msg
     * @param response
     */
    private void fillMessage(int type,JSONObject response,Message msg,int pageEvent){
        if(pageIds!=null){
            synchronized(pageIds){
                // Stores the server's pageid field as the next page to request for this type.
                // org.json optInt gives 0 when the field is missing, which hasPage reads as no
                // further page.
                pageIds.put(type, response.optInt("pageid"));
            }
        }
        
        // sum is the total count for the type. It is kept for getTotalCount and also put in the
        // message bundle under COUNT_KEY.
        int count=response.optInt("sum");
        if(totalCounts!=null){
            synchronized(totalCounts){
                totalCounts.put(type, count);
            }
        }
        
        ArrayList<ShopProduct> items=JsonParser.parseListItems(response.optJSONArray("list"));
        Bundle bundle=new Bundle();
        bundle.putInt(CollectConstants.CollectKeys.COUNT_KEY, count);
        // arg1 carries the type so that handlers can ignore other lists. arg2 carries the
        // requested page id, which the view uses to choose between replacing and appending rows.
        msg.arg1=type;
        msg.arg2=pageEvent;
        msg.obj=items;
        msg.setData(bundle);
    }
    
    /**
     * build cache key
     * @param prefix key prefix
     * @param type page type
     * @param pageId pageId
     * @return
     */
    private String buildCacheKey(String prefix,int type,int pageId){
        // Plain concatenation: the prefix key_collect_cache_data with type 1 and page 0 gives
        // key_collect_cache_data10.
        return prefix+type+pageId;
    }
    
    /**
     * has page or not
     * @param type
     * @return
     */
    public boolean hasPage(int type){
        if(pageIds!=null){
            synchronized(pageIds){
                int pageid=pageIds.get(type);
                // Both 0 (unset or missing) and -1 mean there is no next page; a stored pageid of
                // 3 gives true.
                return pageid!=0 && pageid!=-1;
            }
        }
        return false;
    }
    
    /**
     * get total count
     * @param type
     * @return
     */
    public int getTotalCount(int type){
        if(totalCounts==null){
            return 0;
        }
        
        synchronized(totalCounts){
            // A type that was never filled returns 0.
            return totalCounts.get(type);
        }
    }
    
    public void registerHandler(Handler handler){
        if (handler != null && messageCenter != null) messageCenter.addHandler(handler);
    }

    public void registerHandlerForWhat(int what, Handler handler){
        if (handler != null && messageCenter != null) messageCenter.addHandler(what, handler);
    }

    public void unregisterHandlerForWhat(int what, Handler handler){
        if (handler != null && messageCenter != null) messageCenter.removeHandler(what, handler);
    }

    public synchronized void unregisterHandler(Handler hanlder){
        if (hanlder != null && messageCenter != null) messageCenter.removeHandler(hanlder);
    }

    public void sendWhat(int what){
        if (messageCenter != null){
            Message msg = new Message();
            msg.what = what;
            this.dispatch(msg);
        }
    }

    public void sendWhatArg(int what,int arg1){
        if (messageCenter != null){
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            this.dispatch(msg);
        }
    }

    public void dispatch(Message msg){
        // Routes the message by msg.what through the dispatcher. A null message, or a manager that
        // has been released, drops it silently.
        if (msg != null && messageCenter != null) messageCenter.dispatch(msg.what, msg);
    }

    /**
     * Clears the context, the dispatcher's handlers, the cached page ids and counts, and releases
     * the network controller; destroyInstance calls this and then drops the singleton.
     */
    public void release(){
        context =null;

        if (messageCenter != null) {
            messageCenter.clear();
            messageCenter =null;
        }

        pageIds=null;
        totalCounts=null;
        
        if(netController!=null){
            netController.release();
            netController=null;
        }
    }

    public synchronized static void destroyInstance(){
        if (instance != null) {
            // Clearing the static reference lets the next getInstance create a fresh manager, with
            // new maps and a new network controller.
            instance.release();
            instance = null;
        }
    }
}
