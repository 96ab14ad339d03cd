/*
 * Root screen class that only tracks whether it has been destroyed.
 */
package com.quavafen.base.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /** Set once onDestroy has run, so late callbacks (network replies, handler messages) can be dropped. */
    protected boolean destroyed = false;

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so code that runs during teardown already sees it.
        destroyed = true;
        super.onDestroy();
    }
}
