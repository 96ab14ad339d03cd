/*
 * Handles operate 5 pushes, which refresh the signed-in user. When the push carries
 * operateParams.userinfo, that object is parsed and stored in AccountManager on a new thread.
 * Otherwise the current user is logged in again by user id, and a main-looper Handler registered
 * with AccountManager for type 11 turns the login outcome into the chain's result message. It is
 * the first link of StrategyFactory's main chain.
 */
package com.quavafen.push.strategy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.bean.UserInfoJsonMapper;
import com.quavafen.account.net.AccountManager;
import com.quavafen.push.data.MessageInfo;

import org.json.JSONObject;

public class UserInfoStrategy extends BaseMessageHandler {

    /**
     * Login listener from the latest operate 5 message without user data. Each such message
     * replaces it.
     */
    private Handler handler;
    
    public UserInfoStrategy(Context context) {
        super(context);
    }

    @Override
    public boolean handle(MessageInfo info) {
        if (info != null && info.getResponseType() == 0) {
            // 1. 处理json；
            // 2 创建userinfo；
            // 3 set userinfo；
            String params = info.getResponseParams();
            JSONObject json;

            try {
                json = new JSONObject(params);
                int operate = json.optInt("operate");
                // Any other operate, or params that are not a JSON object, returns false so
                // BgUpdateActionStrategy gets the message.
                if (operate == 5) {
                    JSONObject jobject = null;
                    JSONObject operateParams = json.optJSONObject("operateParams");

                    if (operateParams != null) {
                        jobject = operateParams.optJSONObject("userinfo");
                    }
                    if (jobject != null) {
                        // Parsing and storing run off the calling thread, so handle returns true
                        // before the user info is set.
                        final JSONObject jobjectClone = jobject;
                        new Thread() {

                            public void run() {
                                UserInfo userInfo = UserInfoJsonMapper.parseUserInfo(jobjectClone);
                                AccountManager.getInstance().setUserInfo(userInfo);
                                if (handlerRef != null && handlerRef.get() != null) {
                                    Handler handler = handlerRef.get();
                                    Message message = new Message();
                                    message.what = 64000;
                                    message.obj = info;
                                    handler.sendMessage(message);
                                }
                            }
                        }.start();

                    } else {
                        AccountManager accountManager = AccountManager.getInstance();
                        final UserInfo userInfo = accountManager.getUserInfo();
                        // With no stored user, failure is reported immediately. The listener below
                        // is still created and registered, but no login is started.
                        if (userInfo == null && handlerRef != null && handlerRef.get() != null) {
                            Handler handler = handlerRef.get();
                            Message message = new Message();
                            message.what = 64001;
                            message.obj = info;
                            handler.sendMessage(message);
                        }
                        
                        // Waits for the login result (11029 success, 11030 failure)
                        handler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what) {
                                case 11029:
                                    if (handlerRef != null && handlerRef.get() != null) {
                                        Handler handler = handlerRef.get();
                                        Message message = new Message();
                                        message.what = 64000;
                                        message.obj = info;
                                        handler.sendMessage(message);
                                    }
                                    // Inside this anonymous Handler, handler resolves to the
                                    // strategy's field, so this drops the strategy's reference to
                                    // the listener once a result arrives.
                                    handler = null;
                                    break;
                                case 11030:
                                    if (handlerRef != null && handlerRef.get() != null) {
                                        Handler handler = handlerRef.get();
                                        Message message = new Message();
                                        message.what = 64001;
                                        message.obj = info;
                                        handler.sendMessage(message);
                                    }
                                    handler = null;
                                    break;
                                }
                            }
                            
                        };
                        // The listener is registered before loginByCode starts, so it is in place
                        // for the result of that login.
                        accountManager.registerHandlerForType(11, handler);
                        if (userInfo != null) {
                            accountManager.loginByCode(userInfo.getUserId());
                        }
                    }

                    // Returned for every operate 5 message, including those whose outcome comes
                    // later or was already reported as failure.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
