/*
 * Singleton that drives a payment and reports its progress as Message objects through a
 * MessageDispatcher to the registered Handlers. payWithOrder posts the order to the server, parses
 * the returned payinfo and picks a PayStrategy by its type. It then turns the strategy's callbacks
 * into MSG_PAY_SUCCESS, MSG_PAY_FAILURE or MSG_PAY_CANCEL. payWithInfo skips the server and runs
 * the strategy on a new thread. Both send MSG_PAY_START first, so handlers should be added before
 * paying. After release or destroyInstance the dispatcher is gone, and sends and registrations do
 * nothing.
 */
package com.quavafen.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.message.MessageDispatcher;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.mine.order.base.OrderBaseController;
import com.quavafen.pay.PayConstants.PayMessage;
import com.quavafen.pay.data.PayInfo;
import com.quavafen.pay.data.PayInfoParser;
import com.quavafen.pay.data.PayOrder;
import com.quavafen.pay.strategy.PayStrategy;
import com.quavafen.pay.strategy.PayStrategyFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Desc 支付管理类
 */
public class PayManager extends OrderBaseController {

    private final boolean debug = false;
    private final String logTag = "PayManager";

    /**
     * Set by getInstance and cleared by destroyInstance.
     */
    private static PayManager instance;

    /**消息处理分发器*/
    private MessageDispatcher messageDispatcher;

    /**
     * Private, so getInstance is the only way to build one. The dispatcher lives until release.
     */
    private PayManager(Context context) {
        super(context);

        messageDispatcher = new MessageDispatcher();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. The context from the
     * first call is kept, and later context arguments are ignored until destroyInstance clears the
     * field.
     */
    public static synchronized PayManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayManager(context);
        }
        return instance;
    }

    /**
     * 付款（提交订单成功后，订单结果API调用会返回，将此数据传入）
     */
    public void payWithOrder(final PayOrder order, final Activity activity){
        // MSG_PAY_START carries the PayOrder and is sent before any request is built, so handlers
        // get it even when building the request fails below.
        Message message = new Message();
        message.what = PayMessage.MSG_PAY_START;
        message.obj = order;
        sendMessage(message);

        try {
            // The request body takes servicetype, orderid, express and type from the order. It
            // adds coupon as a JSON array of ids only when couponIds is not null; an empty list
            // still sends an empty array.
            JSONObject jsonObject = createParams();
            jsonObject.put("servicetype", order.getServiceType());
            jsonObject.put("orderid", order.getOrderId());
            jsonObject.put("express", order.getExpress());
            jsonObject.put("type", order.getType());
            ArrayList<Long> couponIds = order.getCouponIds();
            if(couponIds != null){
                JSONArray jsonArray = new JSONArray();
                for(Long id: couponIds){
                    jsonArray.put(id);
                }
                jsonObject.put("coupon", jsonArray);
            }

            JsonResultRequest request = new JsonResultRequest(
                    getUrl(7),
                    encodeParams(jsonObject),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A response without a payinfo object parses to null, and a payinfo
                            // whose type matches no case gets a null strategy. Either way
                            // otherFailure stays true, and MSG_PAY_FAILURE is sent with the order.
                            PayInfo payInfo = PayInfoParser.parse(response.optJSONObject("payinfo"));
                            Message msg = new Message();
                            boolean otherFailure = true;
                            if(payInfo != null){
                                PayStrategy payStrategy = PayStrategyFactory.create(payInfo.getType());
                                if(payStrategy != null){
                                    // Outcome messages from the strategy carry the original
                                    // PayOrder rather than the PayInfo, so handlers can match them
                                    // to the MSG_PAY_START they saw.
                                    payStrategy.pay(payInfo, new PayCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // 支付成功
                                            Message msg = new Message();
                                            msg.what = PayMessage.MSG_PAY_SUCCESS;
                                            msg.obj = order;

                                            sendMessage(msg);
                                        }

                                        @Override
                                        public void onFailure() {
                                            // 支付失败
                                            Message msg = new Message();
                                            msg.what = PayMessage.MSG_PAY_FAILURE;
                                            msg.obj = order;

                                            sendMessage(msg);
                                        }

                                        @Override
                                        public void onCancel() {
                                            // 支付取消
                                            Message msg = new Message();
                                            msg.what = PayMessage.MSG_PAY_CANCEL;
                                            msg.obj = order;

                                            sendMessage(msg);
                                        }
                                    }, activity);

                                    // Set as soon as pay returns. A strategy that reports later,
                                    // such as CupStrategy through its receiver, sends its outcome
                                    // message after this listener has finished.
                                    otherFailure = false;
                                }
                            }

                            if(otherFailure){
                                // 兼容下其它错误情况
                                msg.what = PayMessage.MSG_PAY_FAILURE;
                                msg.obj = order;

                                sendMessage(msg);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // 支付失败
                            Message msg = new Message();
                            msg.what = PayMessage.MSG_PAY_FAILURE;
                            // Here obj is the VolleyError, so MSG_PAY_FAILURE handlers may receive
                            // a PayOrder, a PayInfo or a VolleyError and must check the type.
                            msg.obj = error;

                            sendMessage(msg);
                        }
                    }
            );
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();

            Message msg = new Message();
            msg.what = PayMessage.MSG_PAY_FAILURE;
            msg.obj = order;

            sendMessage(msg);
        }
    }

    /**
     * 付款（传入支付信息）
     */
    public void payWithInfo(final PayInfo info, final Activity activity){
        // A fresh thread per call keeps blocking strategies, such as the Alipay SDK call, off the
        // caller's thread. Every message for this payment, START included, is sent from this
        // thread.
        new Thread() {
            public void run() {
                Message psmsg = new Message();
                psmsg.what = PayMessage.MSG_PAY_START;
                psmsg.obj = info;
                sendMessage(psmsg);

                // A null info still gets START and then FAILURE, both with a null obj.
                if(info != null) {
                    PayStrategy payStrategy = PayStrategyFactory.create(info.getType());
                    if (payStrategy != null) {
                        payStrategy.pay(info, new PayCallback() {
                            @Override
                            public void onSuccess() {
                                // 支付成功
                                Message msg = new Message();
                                msg.what = PayMessage.MSG_PAY_SUCCESS;
                                msg.obj = info;

                                sendMessage(msg);
                            }

                            @Override
                            public void onFailure() {
                                // 支付失败
                                Message msg = new Message();
                                msg.what = PayMessage.MSG_PAY_FAILURE;
                                msg.obj = info;

                                sendMessage(msg);
                            }

                            @Override
                            public void onCancel() {
                                // 支付取消
                                Message msg = new Message();
                                msg.what = PayMessage.MSG_PAY_CANCEL;
                                msg.obj = info;

                                sendMessage(msg);
                            }
                        }, activity);
                    } else {
                        // 支付失败
                        Message msg = new Message();
                        msg.what = PayMessage.MSG_PAY_FAILURE;
                        msg.obj = info;

                        sendMessage(msg);
                    }
                }else{
                    // 支付失败
                    Message msg = new Message();
                    msg.what = PayMessage.MSG_PAY_FAILURE;
                    msg.obj = info;

                    sendMessage(msg);
                }
            };
        }.start();
    }

    /**
    * 添加消息响应handler(支持多handler导入)
    * @param handler 待添加的响应handler
    */
    public void addHandler(Handler handler) {
        // Null handlers are ignored. After release the dispatcher is null, so registering silently
        // does nothing.
        if (handler != null && messageDispatcher != null) {
            messageDispatcher.addHandler(handler);
        }
    }

    /**
    * 添加指定消息handler(支持多handler导入)
    *
    * @param msgWhat 待添加的消息代码
    * @param handler 待添加的响应handler
    */
    public void addHandlerFor(int msgWhat, Handler handler) {
        // Registers the handler under one message code, such as MSG_PAY_SUCCESS, through the
        // dispatcher's code-specific overload.
        if (handler != null && messageDispatcher != null) {
            messageDispatcher.addHandler(msgWhat, handler);
        }
    }

    /**
    * 移除指定消息handler
    *
    * @param msgWhat 待移除的消息代码
    * @param handler 待移除的响应handler
    */
    public void removeHandlerFor(int msgWhat, Handler handler) {
        if (handler != null && messageDispatcher != null) {
            messageDispatcher.removeHandler(msgWhat, handler);
        }
    }

    /**
    * 移除消息响应handler
    *
    * @param handler 待移除的响应handler
    */
    public void removeHandler(Handler handler) {
        if (handler != null && messageDispatcher != null) {
            messageDispatcher.removeHandler(handler);
        }
    }

    /**
     * Sends a message that has only a code and no obj, through the same path as sendMessage.
     */
    public void sendMessageWhat(int msgWhat) {
        Message msg = new Message();
        msg.what = msgWhat;
        sendMessage(msg);
    }

    /**
     * 发送消息
     *
     * @param msg 待发送的消息
     */
    public void sendMessage(Message msg) {
        // Every message, from payments or from callers, goes through here and is dispatched by
        // msg.what. A null message, or a manager that has been released, drops it silently.
        if (msg != null && messageDispatcher != null) {
            messageDispatcher.dispatch(msg.what, msg);
        }
    }

    /**
     * 释放
     */
    @Override
    public void release() {
        // The base-class release runs first. Then the dispatcher's handlers are cleared and the
        // reference is nulled, which turns later sendMessage and add/remove calls into no-ops.
        super.release();

        if (messageDispatcher != null) {
            messageDispatcher.clear();
            messageDispatcher = null;
        }
    }

    /**
     * 销毁实例
     */
    public static synchronized void destroyInstance() {
        // Releases before clearing the field, so the next getInstance builds a fresh manager with
        // a new dispatcher. Handlers registered earlier must be added again.
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

}
