/*
 * Popup offering two actions on a note or reply. The caller sets the data and whether it is the
 * user's own, sizes the popup with getPopupWidth or getPopupHeight to place it, and reads getData
 * back in the shared click listener. release must be the last call, because it nulls the views;
 * after it the size getters return 0 and setData only stores the data.
 */
package com.quavafen.carfriends.notedetail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavafen.chaweizhang.R;

/**
 * The actions of a note or reply, beside its more button: reply, and delete for one's own content
 * or report for someone else's. The data is the NoteInfo or NoteReplyInfo the actions are for;
 * the listener tells the actions apart by view id (carfriends_popup_reply, carfriends_popup_control).
 */
public class ActionPopupWindow extends PopupWindow {

    private View contentView;
    private TextView controlView;
    private Object data;

    public ActionPopupWindow(Context context, View.OnClickListener listener) {
        super(context);
        // Inflated with no parent, so the popup's wrap-content size comes from measureContent, not
        // from a layout pass.
        contentView = LayoutInflater.from(context).inflate(R.layout.carfriends_action_popup, null);
        contentView.findViewById(R.id.carfriends_popup_reply).setOnClickListener(listener);
        controlView = (TextView) contentView.findViewById(R.id.carfriends_popup_control);
        controlView.setOnClickListener(listener);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with outside-touchable and focusable lets a tap outside or the
        // back key dismiss the popup; a fully transparent color keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * The note or reply the actions are for; mine picks delete (true) or report as the second
     * action.
     */
    public void setData(Object data, boolean mine) {
        this.data = data;
        if (controlView != null) {
            int resId = mine ? R.array.carfriends_note_detail_delete_control_type
                    : R.array.carfriends_note_detail_report_control_type;
            // Only the first string of the chosen array is used as the label.
            controlView.setText(controlView.getResources().getStringArray(resId)[0]);
        }
    }

    public Object getData() {
        return data;
    }

    public int getPopupWidth() {
        measureContent();
        return contentView == null ? 0 : contentView.getMeasuredWidth();
    }

    public int getPopupHeight() {
        measureContent();
        return contentView == null ? 0 : contentView.getMeasuredHeight();
    }

    private void measureContent() {
        if (contentView != null) {
            // Unspecified in both directions so the content takes its natural size; repeated on
            // every getter call because the label set by setData can change the width.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
    }

    /**
     * Closes the popup and drops its views and listeners.
     */
    public void release() {
        if (isShowing()) {
            dismiss();
        }
        if (contentView != null) {
            // Detaching the listeners stops the views from holding on to the caller's listener
            // after release.
            contentView.findViewById(R.id.carfriends_popup_reply).setOnClickListener(null);
            controlView.setOnClickListener(null);
        }
        contentView = null;
        controlView = null;
        data = null;
    }
}
