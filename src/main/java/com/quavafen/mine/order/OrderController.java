/*
 * Process-wide singleton that loads order pages and sends order cancellations through
 * OrderNetController, turning each outcome into an android.os.Message for one registered Handler.
 * Volley listeners receive the responses, and fillMessage turns each page into a map of parsed
 * orders and supported pay types. Page 0 is also cached under the user token, so loadCachedPage
 * can replay it from a background thread. Call setHandler before loading, because while no handler
 * is set every message is dropped. destroy releases this instance and the OrderNetController
 * singleton together.
 */
package com.quavafen.mine.order;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavafen.account.net.AccountManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.cache.CacheStore;
import com.quavafen.mine.order.OrderConstants.OrderExtraKeys;
import com.quavafen.mine.order.OrderConstants.OrderMessageCodes;
import com.quavafen.mine.order.data.OrderInfo;
import com.quavafen.mine.order.data.OrderJsonParser;
import com.quavafen.mine.order.message.OrderMessageCenter;
import com.quavafen.pay.PayManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderController {
	
	private final boolean verbose = false;
	private final  String logTag = "OrderControler";

	/**
	 * The Context given on the first getInstance call is kept until release, and later arguments
	 * are ignored.
	 */
	private static OrderController instance = null;
    private OrderNetController netController = null;
    private Handler handler;
    private Context context;

	/**
	 * Holds the "pageid" of the last parsed response, not the page that was asked for. It stays -1
	 * until a response is parsed, which is what hasLoadedPage tests.
	 */
	private int pageId = -1;

	private OrderController(Context appContext) {

		this.context = appContext;
		this.netController = OrderNetController.getInstance(context);
	}
	
	public static synchronized OrderController getInstance(Context appContext) {
		
		if(instance == null) {
			instance = new OrderController(appContext);
		}
		return instance;
	}
	
	/**
	 * Sends the list as a cancel request through requestCancelOrders. submitStart is posted at
	 * once, before any network result. On success, submitSuccess carries the same list in obj. On
	 * failure, submitFailed carries the VolleyError. An exception while building the request also
	 * gives submitFailed, but with no obj.
	 */
	public void submitOrders(final ArrayList<OrderInfo> orders) {
		
		try {
		    notifyWhat(OrderMessageCodes.submitStart);
		    netController.requestCancelOrders(orders, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject json) {
                    Message msg = new Message();
                    msg.what = OrderMessageCodes.submitSuccess;
                    msg.obj = orders;
                    dispatchMessage(msg);
                }
            }, new Response.ErrorListener() {
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    Message msg = new Message();
                    msg.what = OrderMessageCodes.submitFailed;
                    msg.obj = error;
                    dispatchMessage(msg);
                }
            });
		} catch(Exception e) {
			e.printStackTrace();
			notifyWhat(OrderMessageCodes.submitFailed);
		}
	}
	
	public void refresh() {
		
		// Asks again for the page number the server last returned. Before any response has been
		// parsed this requests page -1.
		loadPage(pageId);
	}

	
	public void loadPage(final int page) {
		
        if(netController != null) {
            try {
                // The token is read once, when the request starts, so the page-0 cache is stored
                // under the account that made the request.
                final String userToken = AccountManager.getInstance().getToken();

                netController.requestOrderPage(page, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        
                        if(json == null) {
                            notifyWhat(OrderMessageCodes.loadFailed);
                        } else {
                            // 第一页缓存
                            if (page == 0) {
                                // The whole response is stored so loadCachedPage can rebuild the
                                // same message later through fillMessage.
                                CacheStore.saveCache(context, OrderExtraKeys.cacheDataKey, json, userToken);
                            }

                            Message msg = new Message();
                            msg.what = OrderMessageCodes.loadSuccess;
                            // fillMessage fills arg1 and obj and also updates pageId from this
                            // response.
                            fillMessage(json, msg, page);
                            dispatchMessage(msg);
                        }
                    }
                }, new Response.ErrorListener() {
                    
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message msg = new Message();
                        msg.what = OrderMessageCodes.loadFailed;
                        msg.obj = error;
                        dispatchMessage(msg);
                    }
                });
            } catch(Exception e) {
                e.printStackTrace();
                notifyWhat(OrderMessageCodes.loadFailed);
            }
        } else {
            // After release netController is null, so this branch is taken. Because release also
            // clears the handler, the message is only delivered if a handler was set again.
            notifyWhat(OrderMessageCodes.loadFailed);
        }
	}
	
	/**
	 * Reads the cached page-0 JSON on a new thread. If it is found, cacheLoadSuccess is sent with
	 * arg1 set to the given page. A missing entry or any exception sends cacheLoadFailed instead.
	 * Note that fillMessage also writes pageId from this background thread.
	 */
	public void loadCachedPage(final int page) {
		final String userToken = AccountManager.getInstance().getToken();
		new Thread() {

			@Override
			public void run() {

				try {
					// 读取第一页缓存
				    JSONObject json = CacheStore.getCache(context, OrderExtraKeys.cacheDataKey, userToken);
					if (json != null) {
						Message msg = new Message();
	                    msg.what = OrderMessageCodes.cacheLoadSuccess;
	                    fillMessage(json, msg, page);
	                    dispatchMessage(msg);
	                    // Returning here keeps the fall-through cacheLoadFailed from following a
	                    // success.
	                    return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
                notifyWhat(OrderMessageCodes.cacheLoadFailed);
			}
		}.start();

	}

    private void notifyWhat(int what) {
        
        Message msg = new Message();
        msg.what = what;
        dispatchMessage(msg);
    }
    
    /**
     * Handler.sendMessage delivers on the handler's Looper thread, so results from Volley
     * callbacks and from the cache thread both reach the handler there.
     */
    private void dispatchMessage(Message msg) {
        
        if(msg != null && handler != null) {
            handler.sendMessage(msg);
        }
    }
	
	/**
	 * For example, {"pageid":2,"order":[...],"paylist":[1,3]} sets pageId to 2 and arg1 to page.
	 * obj becomes a map with orderInfosKey pointing to the parsed orders and supportPayTypeKey
	 * pointing to [1,3]. A missing "paylist" gives an empty list, and entries that are not
	 * integers are skipped after printing the stack trace.
	 */
	private void fillMessage(JSONObject json, Message msg, int page) {
		
	    // optInt returns 0 when "pageid" is absent, so pageId becomes 0 rather than staying -1.
	    pageId = json.optInt("pageid");

		JSONArray jarray = json.optJSONArray("order");
		ArrayList<OrderInfo> orders = OrderJsonParser.parseOrders(jarray);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put(OrderExtraKeys.orderInfosKey, orders);

		JSONArray payJarray = json.optJSONArray("paylist");
		ArrayList<Integer> supportPayTypes = new ArrayList<Integer>();
		if (payJarray != null) {
			int payCount = payJarray.length();
			for (int i = 0; i < payCount; i++) {
				try {
					Integer payType = payJarray.getInt(i);
					supportPayTypes.add(payType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		dataMap.put(OrderExtraKeys.supportPayTypeKey, supportPayTypes);

		msg.arg1 = page;
		msg.obj = dataMap;
	}
	
	public Handler getHandler() {
        return handler;
    }
    /**
     * The old handler is removed from OrderMessageCenter and PayManager before the new one is
     * stored, so a swap leaves no stale subscription, and passing null only unsubscribes. The new
     * handler is registered for actionCodeThree through actionCodeEight and the three cancel
     * codes, but not for actionCodeOne, actionCodeTwo or the refund codes. With PayManager it is
     * registered without a code.
     */
    public void setHandler(Handler handler) {
        
        OrderMessageCenter orderCenter = OrderMessageCenter.getInstance();
        PayManager payManager = PayManager.getInstance(context);
        if(this.handler != null) {
            orderCenter.removeHandler(this.handler);
            payManager.removeHandler(this.handler);
        }
        this.handler = handler;

        if (this.handler != null) {
            orderCenter.addHandler(OrderMessageCodes.actionCodeThree, this.handler);
            orderCenter.addHandler(OrderMessageCodes.actionCodeFour, this.handler);
            orderCenter.addHandler(OrderMessageCodes.actionCodeFive, this.handler);
            orderCenter.addHandler(OrderMessageCodes.actionCodeSix, this.handler);
            orderCenter.addHandler(OrderMessageCodes.actionCodeSeven, this.handler);
            orderCenter.addHandler(OrderMessageCodes.actionCodeEight, this.handler);
            orderCenter.addHandler(OrderMessageCodes.cancelCodeOne, this.handler);
            orderCenter.addHandler(OrderMessageCodes.cancelCodeTwo, this.handler);
            orderCenter.addHandler(OrderMessageCodes.cancelCodeThree, this.handler);
            
            payManager.addHandler(this.handler);
        }
    }

    public boolean hasLoadedPage() {
        return pageId != -1;
    }
    
    /**
     * The handler is unsubscribed while the field still holds it, since removeHandler needs that
     * reference. context is cleared last because PayManager.getInstance(context) still uses it.
     * This also destroys the OrderNetController singleton.
     */
    public void release() {
        netController = null;
        OrderMessageCenter.getInstance().removeHandler(handler);
        PayManager.getInstance(context).removeHandler(handler);
        handler = null;
        OrderNetController.destroy();
        context = null;
    }
    
    /**
     * Clearing the static field means the next getInstance builds a new controller with a new
     * OrderNetController.
     */
    public static synchronized void destroy() {
        if(instance != null) {
            instance.release();
            instance = null;
        }
    }
}
