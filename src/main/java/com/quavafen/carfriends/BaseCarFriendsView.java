/*
 * Base for car-friends pages, where each lifecycle call forwards to a narrower hook. pause goes to
 * onPause, onShown to loadIfNeeded, onHidden to onIdle, refresh to reload and destroy to release.
 * A subclass can override just the inner hook. If it overrides the outer one, the forwarding is
 * lost unless it calls super.
 */
package com.quavafen.carfriends;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page of the car-friends tab. The tab calls resume/pause with its own lifecycle, onShown and
 * onHidden as the page comes on and off screen, and destroy when it goes away. A page overrides
 * the steps it needs: loadIfNeeded loads what is missing once shown, refresh and reload load again,
 * release drops the page's data and views.
 */
public class BaseCarFriendsView extends FrameLayout {

    public BaseCarFriendsView(Context context) {
        super(context);
    }

    public BaseCarFriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCarFriendsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void resume() {
    }

    /**
     * Overriding pause without calling super skips onPause.
     */
    public void pause() {
        onPause();
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * The page came on screen.
     */
    public void onShown() {
        // Runs on every showing, so loadIfNeeded must itself skip work that is already done.
        loadIfNeeded();
    }

    /**
     * The page went off screen.
     */
    public void onHidden() {
        onIdle();
    }

    public void loadIfNeeded() {
    }

    public void onIdle() {
    }

    public void refresh() {
        // Overriding refresh without calling super skips reload.
        reload();
    }

    public void reload() {
    }

    public void release() {
    }

    public void destroy() {
        // Overriding destroy without calling super skips release.
        release();
    }
}
