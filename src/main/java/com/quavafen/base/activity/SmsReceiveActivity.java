/*
 * Registers a receiver for the incoming text broadcast in onCreate and removes it in onDestroy.
 * readMessages splits each broadcast into one body per sender, with the parts in arrival order.
 * Each body is then passed with its sender to onSmsCodeReceived, which subclasses override.
 */
package com.quavafen.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A screen that listens for incoming text messages while it exists, so that a verification code
 * can be filled in. Each message (its parts joined) is handed to onSmsCodeReceived on the main
 * thread; reading them needs the RECEIVE_SMS permission, without which nothing arrives.
 */
public class SmsReceiveActivity extends BaseDialogActivity {

    private BroadcastReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Map<String, StringBuilder> bodies = readMessages(intent);
                for (Map.Entry<String, StringBuilder> entry : bodies.entrySet()) {
                    onSmsCodeReceived(entry.getKey(), entry.getValue().toString());
                }
            }
        };
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // One below the highest system priority, so this receiver is asked early among the ordered
        // receivers of the broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        registerReceiver(smsReceiver, filter);
    }

    private static Map<String, StringBuilder> readMessages(Intent intent) {
        // A LinkedHashMap keeps senders in the order their first part arrived. A long message
        // comes as several parts from one sender, and they are joined here.
        Map<String, StringBuilder> bodies = new LinkedHashMap<String, StringBuilder>();
        SmsMessage[] messages = null;
        try {
            // A malformed broadcast throws here. The error is logged and treated as no messages,
            // so onReceive then reports nothing.
            messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messages != null) {
            for (SmsMessage message : messages) {
                if (message == null) {
                    continue;
                }
                String sender = message.getOriginatingAddress();
                StringBuilder body = bodies.get(sender);
                if (body == null) {
                    body = new StringBuilder();
                    bodies.put(sender, body);
                }
                // A part with no body still creates the sender's entry, so an empty string may be
                // reported.
                if (message.getMessageBody() != null) {
                    body.append(message.getMessageBody());
                }
            }
        }
        return bodies;
    }

    /**
     * A text message arrived from sender. Does nothing here.
     */
    protected void onSmsCodeReceived(String sender, String msgBody) {
    }

    @Override
    protected void onDestroy() {
        if (smsReceiver != null) {
            // Unregistered before super.onDestroy, so no message is handed to a screen that is
            // being torn down.
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        super.onDestroy();
    }
}
