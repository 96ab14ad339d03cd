/*
 * Hosts WorthFragment as the activity's whole content and forwards resume and pause to it as page
 * show and hide.
 */
package com.quavafen.worth.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.quavafen.base.activity.BaseActivity;
import com.quavafen.fragment.WorthFragment;

/**
 * 值得买: WorthFragment alone, in its plain action bar mode with a back button (position -1).
 * As the host it tells the page when it is shown or hidden.
 */
public class WorthBuyActivity extends BaseActivity {

    private WorthFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start adds the fragment; after recreation the fragment manager has restored
        // it, so it is looked up by its container instead of being added twice.
        if (savedInstanceState == null) {
            fragment = WorthFragment.newInstance(null, -1);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, fragment);
            transaction.commit();
        } else {
            fragment = (WorthFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded only once the fragment has created its view.
        if (fragment != null && fragment.getView() != null) {
            fragment.onPageShow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fragment != null && fragment.getView() != null) {
            fragment.onPageHide();
        }
    }
}
