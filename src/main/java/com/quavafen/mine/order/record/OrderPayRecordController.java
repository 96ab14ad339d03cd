/*
 * Sends two kinds of order-payment requests and reports both through OrderMessageCenter.
 * queryOrders is a plain request with one reply. startPay stores one shared record under each
 * order id and registers payHandler with PayManager. When PayManager reports a result for one of
 * those ids, takeRecord removes the record under all of its ids. Only a success goes on to
 * recordPaid, the second request. The record map is read by the main-thread handler and written by
 * startPay's caller, so every access takes the map's own lock.
 */
package com.quavafen.mine.order.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.mine.order.OrderConstants.OrderExtraKeys;
import com.quavafen.mine.order.base.OrderBaseController;
import com.quavafen.mine.order.data.OrderInfo;
import com.quavafen.mine.order.data.OrderJsonParser;
import com.quavafen.mine.order.message.OrderMessageCenter;
import com.quavafen.pay.PayConstants.PayMessage;
import com.quavafen.pay.PayManager;
import com.quavafen.pay.data.PayOrder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's records of paying for orders: the order that pays for committed violation items,
 * and the record that an order was paid. Results go out through OrderMessageCenter: 45000 when a
 * request starts, 45001 when it succeeds (arg1 MODE_ORDER or MODE_PAID, obj a map) and 45002 when
 * it fails (obj the error, or null).
 */
public class OrderPayRecordController extends OrderBaseController {

	/** 45001 for queryOrders: obj holds key_order_id, the order's id (Long). */
	public static final int MODE_ORDER = 1;

	/** 45001 for a recorded payment: obj holds key_order_id and key_order_infos, the paid orders. */
	public static final int MODE_PAID = 2;

	private static OrderPayRecordController instance;

	/**
	 * The payments started and not finished yet, by order id. Several ids may share one record.
	 */
	private final HashMap<Long, PayRecord> payRecords = new HashMap<Long, PayRecord>();

	/** Receives PayManager's messages on the main thread. */
	private final Handler payHandler;

	private OrderPayRecordController(Context context) {
		super(context);
		// Bound to the main looper, so PayManager's messages are handled on the main thread
		// whatever thread posts them.
		payHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				onPayMessage(msg);
			}
		};
	}

	/**
	 * Only the first caller's context is kept; contexts passed by later calls are ignored.
	 */
	public static synchronized OrderPayRecordController getInstance(Context context) {
		if (instance == null) {
			instance = new OrderPayRecordController(context);
		}
		return instance;
	}

	/**
	 * Asks the server for the order that pays for these violation items (funid 8): the unpaid
	 * order that holds exactly them, or a new one. 45001 carries its id with MODE_ORDER.
	 *
	 * @param ids the record ids of the committed items
	 * @param serviceType the order's service type (14 for violations)
	 */
	public void queryOrders(ArrayList<Long> ids, int serviceType) {
		// 45000 goes out before the request is built, so even a failure while building is followed
		// by 45002.
		notifyWhat(45000);
		try {
			JSONObject params = createParams();
			params.put("servicetype", serviceType);
			JSONArray idArray = new JSONArray();
			// A null list and null ids are skipped, so the server may receive an empty array.
			if (ids != null) {
				for (Long id : ids) {
					if (id != null) {
						idArray.put(id.longValue());
					}
				}
			}
			params.put("violateids", idArray);
			requestQueue.add(new JsonResultRequest(getUrl(8), encodeParams(params),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							HashMap<String, Object> data = new HashMap<String, Object>();
							long orderId = response.optLong("orderid");
							// No id in the answer leaves the key out, which callers read as
							// "no order".
							if (orderId > 0) {
								data.put(OrderExtraKeys.orderIdKey, orderId);
							}
							// The order object is optional as well; with neither key present,
							// 45001 still goes out carrying an empty map.
							OrderInfo orderInfo = OrderJsonParser.parseOrder(response.optJSONObject("order"));
							if (orderInfo != null) {
								data.put(OrderExtraKeys.orderInfoKey, orderInfo);
							}
							Message msg = new Message();
							msg.what = 45001;
							msg.arg1 = MODE_ORDER;
							msg.obj = data;
							dispatchMessage(msg);
						}
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Message msg = new Message();
							msg.what = 45002;
							msg.obj = error;
							dispatchMessage(msg);
						}
					}));
		} catch (Exception e) {
			// Building or queueing the request failed, and 45002 goes out with no error object.
			e.printStackTrace();
			notifyWhat(45002);
		}
	}

	/**
	 * 支付流程开始：keeps the record of this payment and follows PayManager's messages for it. When
	 * PayManager reports the payment of one of these orders as successful, the server is told they
	 * are paid (funid 9) and 45001 follows with MODE_PAID. A failed or unfinished payment drops the
	 * record, and the orders stay waiting for payment.
	 *
	 * @param orderInfo the order being paid
	 * @param payType the pay type (PayConstants.PayType)
	 * @param orderIds the ids of the orders this payment pays for
	 */
	public void startPay(OrderInfo orderInfo, int payType, ArrayList<Long> orderIds) {
		// A null or empty list records nothing and adds no handler.
		if (orderIds == null || orderIds.isEmpty()) {
			return;
		}
		// The ids are copied, so later changes to the caller's list do not change the record.
		PayRecord record = new PayRecord(orderInfo, payType, new ArrayList<Long>(orderIds));
		synchronized (payRecords) {
			for (Long id : record.orderIds) {
				if (id != null) {
					// A second payment for the same id replaces the earlier record under that id.
					payRecords.put(id, record);
				}
			}
		}
		// Added once: the dispatcher keeps a handler only once.
		PayManager.getInstance(context).addHandler(payHandler);
	}

	private void onPayMessage(Message msg) {
		// Only results of order payments (obj a PayOrder) are followed; START is ignored.
		if (msg.what == PayMessage.MSG_PAY_START || !(msg.obj instanceof PayOrder)) {
			return;
		}
		// Taking the record on any result means each payment is recorded at most once; a second
		// result for the same id finds nothing.
		PayRecord record = takeRecord(((PayOrder) msg.obj).getOrderId());
		if (record != null && msg.what == PayMessage.MSG_PAY_SUCCESS) {
			recordPaid(record);
		}
	}

	private PayRecord takeRecord(long orderId) {
		synchronized (payRecords) {
			// Example: ids 5 and 6 share one record. A result for 6 removes both keys, so a later
			// result for 5 is ignored.
			PayRecord record = payRecords.get(orderId);
			if (record != null) {
				for (Long id : record.orderIds) {
					payRecords.remove(id);
				}
			}
			return record;
		}
	}

	/**
	 * 记录支付结果：tells the server the record's orders are paid with its pay type.
	 */
	private void recordPaid(final PayRecord record) {
		notifyWhat(45000);
		try {
			JSONObject params = createParams();
			JSONArray idArray = new JSONArray();
			for (Long id : record.orderIds) {
				if (id != null) {
					idArray.put(id.longValue());
				}
			}
			// All the record's ids go in one request, as an array under orderid.
			params.put("orderid", idArray);
			// A record without an order sends service type 0.
			params.put("servicetype", record.orderInfo != null ? record.orderInfo.getServiceType() : 0);
			params.put("type", record.payType);
			requestQueue.add(new JsonResultRequest(getUrl(9), encodeParams(params),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							ArrayList<OrderInfo> orders = OrderJsonParser.parseOrders(response.optJSONArray("order"));
							HashMap<String, Object> data = new HashMap<String, Object>();
							// Only the first id is reported. startPay refuses an empty list, so
							// index 0 always exists.
							data.put(OrderExtraKeys.orderIdKey, record.orderIds.get(0));
							// A missing order array becomes an empty list, so receivers always
							// find a list under this key.
							data.put(OrderExtraKeys.orderInfosKey, orders != null ? orders : new ArrayList<OrderInfo>());
							Message msg = new Message();
							msg.what = 45001;
							msg.arg1 = MODE_PAID;
							msg.obj = data;
							dispatchMessage(msg);
						}
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Message msg = new Message();
							msg.what = 45002;
							msg.obj = error;
							dispatchMessage(msg);
						}
					}));
		} catch (Exception e) {
			e.printStackTrace();
			notifyWhat(45002);
		}
	}

	/**
	 * Sets only what, so a 45002 sent this way carries a null obj.
	 */
	private void notifyWhat(int what) {
		Message msg = new Message();
		msg.what = what;
		dispatchMessage(msg);
	}

	private void dispatchMessage(Message msg) {
		// The message goes out under its own what code, reaching every handler registered for
		// 45000, 45001 or 45002.
		OrderMessageCenter.getInstance().dispatch(msg.what, msg);
	}

	/** One payment started: the order shown, the pay type and the orders it pays for. */
	private static class PayRecord {
		final OrderInfo orderInfo;
		final int payType;
		final ArrayList<Long> orderIds;

		PayRecord(OrderInfo orderInfo, int payType, ArrayList<Long> orderIds) {
			this.orderInfo = orderInfo;
			this.payType = payType;
			this.orderIds = orderIds;
		}
	}
}
