/*
 * Gates a screen's requests on sign-in. checkToken either lets the caller go on, or starts the
 * login with a TokenAttachListener. That listener calls refresh after a user signs in, and by
 * default refresh runs reloadData and then retryRequest. Subclasses put their requests in
 * retryRequest, or override a hook higher up in that chain.
 */
package com.quavafen.carfriends;

import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.BaseDialogActivity;

/**
 * A car-friends screen whose requests need the signed-in user. checkToken starts the login when
 * nobody is signed in; once someone is, the screen's requests are made again through refresh, which
 * reaches reloadData and retryRequest unless a screen overrides it.
 */
public class CarfriendsTokenActivity extends BaseDialogActivity {

    /**
     * True when a user is signed in. Otherwise opens the login and returns false, so the caller
     * stops.
     */
    public boolean checkToken() {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            return true;
        }
        // The listener holds the activity until the login callback runs.
        accountManager.requireLogin(new TokenAttachListener(this));
        return false;
    }

    /**
     * Loads the screen again.
     */
    public void refresh() {
        reloadData();
    }

    public void reloadData() {
        // A subclass that overrides reloadData without calling super skips retryRequest.
        retryRequest();
    }

    public void retryRequest() {
    }

    /**
     * Loads the screen again once a user signed in, unless it is gone by then.
     */
    static class TokenAttachListener implements AccountManager.OnAccountAttachListener {

        private final CarfriendsTokenActivity activity;

        TokenAttachListener(CarfriendsTokenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAccountAttach() {
            // The destroyed field is inherited from BaseDialogActivity; a destroyed or finishing
            // screen makes no requests.
            if (!activity.destroyed && !activity.isFinishing()) {
                activity.refresh();
            }
        }
    }
}
