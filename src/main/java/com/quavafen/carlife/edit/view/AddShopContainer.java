/*
 * Holds the form section views in a scrolling container and passes host-activity events on to
 * them. Each child added through addView(View) is recorded as an activity-result handler, a
 * picture picker, or both. setActivity, handleActivityResult, saveState and restoreState loop over
 * those lists, and the container reports no pictures of its own. A touch-down anywhere inside it
 * also hides the soft keyboard.
 */
package com.quavafen.carlife.edit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quavafen.view.component.ItemScrollerViewGroup;

import java.util.ArrayList;

public class AddShopContainer extends ItemScrollerViewGroup implements PicturePicker {

    /**
     * Children are recorded here when they are added through the one-argument addView below.
     */
    private ArrayList<ActivityResultHandler> activityAwareViews;
    private ArrayList<PicturePicker> pictureViews;

    public AddShopContainer(Context context) {
        super(context);
        initLists();
    }

    public AddShopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLists();
    }

    private void initLists() {
        activityAwareViews = new ArrayList<ActivityResultHandler>();
        pictureViews = new ArrayList<PicturePicker>();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        if (child instanceof ActivityResultHandler) {
            activityAwareViews.add((ActivityResultHandler)child);
        }
        if (child instanceof PicturePicker) {
            pictureViews.add((PicturePicker)child);
        }
    }

    /**
     * Empties both lists and sets them to null, so none of the dispatch methods may be called
     * afterwards.
     */
    public void releaseViews() {
        activityAwareViews.clear();
        activityAwareViews = null;
        pictureViews.clear();
        pictureViews = null;
    }

    @Override
    public void setActivity(Activity activity) {
        for (ActivityResultHandler view : activityAwareViews) {
            view.setActivity(activity);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Every handler gets every result and filters by request code itself; for example, the
        // base info view reacts to 106 and the gallery to 103 and 105.
        for (ActivityResultHandler view : activityAwareViews) {
            view.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public ArrayList<String> getIconPathList() {
        // The container holds no pictures itself; the picker children are reached through
        // getPictureViews.
        return null;
    }

    @Override
    public void restoreState(Bundle state) {
        for (PicturePicker view : pictureViews) {
            view.restoreState(state);
        }
    }

    @Override
    public void saveState(Bundle state) {
        for (PicturePicker view : pictureViews) {
            view.saveState(state);
        }
    }

    @Override
    public int getPicType() {
        return 0;
    }

    public ArrayList<PicturePicker> getPictureViews() {
        return pictureViews;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden on each touch-down, then the parent scroller decides
            // interception as usual, so scrolling and taps keep working.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
