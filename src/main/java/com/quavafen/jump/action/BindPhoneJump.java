/*
 * Opens the phone-binding screen. When no account is signed in, it first asks for login and opens
 * the screen from the login callback. In that case the method returns true before the screen may
 * appear.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.account.BindPhoneActivity;
import com.quavafen.account.net.AccountManager;

import org.json.JSONObject;

/**
 * @ClassName: BindPhoneJump
 */
public class BindPhoneJump implements JumpHandler {
    @Override
    public boolean jump(final Context context, JSONObject json) {
        AccountManager am = AccountManager.getInstance();
        if (!am.isLoggedIn()) {
            am.requireLogin(new AccountManager.OnAccountAttachListener() {
                @Override
                public void onAccountAttach() {
                    openBindPhone(context);
                }
            });
        } else {
            openBindPhone(context);
        }
        return true;
    }

    /**
     * Both branches use this method, so the logged-in path and the just-logged-in path build the
     * same intent.
     */
    private void openBindPhone(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
