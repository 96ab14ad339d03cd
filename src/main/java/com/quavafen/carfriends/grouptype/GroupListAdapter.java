/*
 * Draws the rows through GroupAdapter with NoteItemBinder's display options, and styles each row's
 * join button by the group's join state. Clicks on every button go through one shared click
 * listener, which reports the group to the screen's Listener.
 */
package com.quavafen.carfriends.grouptype;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quavafen.carfriends.GroupAdapter;
import com.quavafen.carfriends.NoteItemBinder;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.chaweizhang.R;

/**
 * The groups of the selected type, each with a join or quit button.
 */
public class GroupListAdapter extends GroupAdapter {

    /**
     * Hears the join/quit button of a row.
     */
    public interface Listener {
        void onJoinClick(GroupInfo groupInfo);
    }

    private Listener listener;
    private final View.OnClickListener joinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's tag must hold the row's GroupInfo. A click with no Listener set, or
            // with another tag, does nothing. The Listener is read at click time, so setting it
            // after binding still works.
            Object tag = v.getTag();
            if (listener != null && tag instanceof GroupInfo) {
                listener.onJoinClick((GroupInfo) tag);
            }
        }
    };

    public GroupListAdapter(Context context) {
        super(context, NoteItemBinder.createDisplayOptions(context));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindJoin(TextView join, GroupInfo item) {
        // A joinState of 1 shows the quit text; any other value shows the join text.
        join.setText(item.getJoinState() == 1 ? R.string.carfriends_group_quit : R.string.carfriends_group_join);
        join.setBackgroundResource(R.drawable.carfriends_common_button_bg);
        join.setTextColor(Color.WHITE);
        join.setOnClickListener(joinClickListener);
    }
}
