/*
 * Claims response-type-0 messages with operate 4 and updates the synced content held by the start
 * configuration store. If the push carries operateParams, its "content" string is stored and
 * success is reported at once. Otherwise a sync for the current city code starts, and its callback
 * reports the result. It is the fourth link of StrategyFactory's main chain and hands unclaimed
 * messages to UpdateBadgeStrategy.
 */
package com.quavafen.push.strategy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.carlife.net.CommentLoader;
import com.quavafen.push.data.MessageInfo;

import org.json.JSONObject;

public class DataSyncStrategy extends BaseMessageHandler {

    public DataSyncStrategy(Context context) {
        super(context);
    }

    @Override
    public boolean handle(MessageInfo info) {
        if (info != null && info.getResponseType() == 0) {
            String params = info.getResponseParams();
            JSONObject json;

            try {
                json = new JSONObject(params);
                int operate = json.optInt("operate");
                // Any other operate, or params that fail to parse, returns false so
                // UpdateBadgeStrategy gets the message.
                if (operate == 4) {
                    JSONObject operateParams = json.optJSONObject("operateParams");
                    if (operateParams != null) {
                        // A missing "content" key gives an empty string, which is stored like any
                        // other value.
                        String carsJson = operateParams.optString("content");
                        AppStartConfig.getInstance(context).getConfigStore().setContent(carsJson);
                        if (handlerRef != null && handlerRef.get() != null) {
                            Handler handler = handlerRef.get();
                            Message message = new Message();
                            message.what = 64000;
                            message.obj = info;
                            handler.sendMessage(message);
                        }

                    } else {
                        // The city code is read when the push arrives, so the sync uses whatever
                        // city the configuration holds at that moment.
                        String cityCode = AppStartConfig.getInstance(context).getCityCode();
                        AppStartConfig.getInstance(context).getConfigStore().syncData(cityCode, new CommentLoader.SubmitCallback() {

                            @Override
                            public void onSuccess() {
                                if (handlerRef != null && handlerRef.get() != null) {
                                    Handler handler = handlerRef.get();
                                    Message message = new Message();
                                    message.what = 64000;
                                    message.obj = info;
                                    handler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onError() {
                                if (handlerRef != null && handlerRef.get() != null) {
                                    Handler handler = handlerRef.get();
                                    Message message = new Message();
                                    message.what = 64001;
                                    message.obj = info;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }

                    // The message counts as handled while the sync is still running. Its outcome
                    // arrives later as 64000 or 64001.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
