/*
 * Binds a list of GroupInfo to rows. getView inflates or reuses a row together with its
 * ViewHolder, fills the icon, name and counts, and then calls the subclass's bindJoin. The three
 * count formats are read once in the constructor. Data is swapped through setData; the list
 * changes only after the caller notifies the adapter.
 */
package com.quavafen.carfriends;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.search.ResultGroupListItem;
import com.quavafen.chaweizhang.R;

import java.util.ArrayList;

/**
 * A list of groups in the rows of carfriends_search_result_group_list_item: icon, name, the
 * member, note and today counts, and the join button, which bindJoin sets up.
 */
public abstract class GroupAdapter extends BaseAdapter {

    protected final Context context;
    private final DisplayImageOptions displayOptions;
    private final String userCountFormat;
    private final String noteCountFormat;
    private final String todayCountFormat;
    private ArrayList<GroupInfo> data;

    protected GroupAdapter(Context context, DisplayImageOptions displayOptions) {
        this.context = context;
        this.displayOptions = displayOptions;
        // Each format takes the matching count from GroupInfo as its single argument.
        userCountFormat = context.getString(R.string.carfriends_group_item_usercount_format);
        noteCountFormat = context.getString(R.string.carfriends_group_item_notecount_format);
        todayCountFormat = context.getString(R.string.carfriends_group_item_todaycount_format);
    }

    /**
     * Shows the row's join button for the group (the button's tag).
     */
    protected abstract void bindJoin(TextView join, GroupInfo item);

    public void setData(ArrayList<GroupInfo> data) {
        // The list is used as given; the caller must call notifyDataSetChanged after setting it.
        this.data = data;
    }

    public boolean hasData() {
        return data != null && !data.isEmpty();
    }

    /**
     * A listed group with this id: state 0 any, 1 only one the user has not joined, 2 only one the
     * user has joined.
     */
    public GroupInfo findGroup(int state, long groupId) {
        return GroupInfo.find(data, state, groupId);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public GroupInfo getItem(int position) {
        // No null check: this is valid only for a position below getCount, which is 0 while data
        // is null.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ResultGroupListItem.ViewHolder holder;
        if (view == null) {
            // The parent is passed for layout params only, and attachToRoot is false so the list
            // adds the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.carfriends_search_result_group_list_item, parent, false);
            holder = new ResultGroupListItem.ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.userCount = (TextView) view.findViewById(R.id.userCount);
            holder.noteCount = (TextView) view.findViewById(R.id.noteCount);
            holder.todayCount = (TextView) view.findViewById(R.id.todayCount);
            holder.join = (TextView) view.findViewById(R.id.join);
            view.setTag(holder);
        } else {
            // A reused row carries the ViewHolder set when it was inflated.
            holder = (ResultGroupListItem.ViewHolder) view.getTag();
        }
        GroupInfo item = getItem(position);
        ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon, displayOptions);
        // The name is parsed as HTML, so markup in it is rendered rather than shown as text.
        holder.name.setText(Html.fromHtml(item.getName()));
        holder.userCount.setText(String.format(userCountFormat, item.getUserCount()));
        holder.noteCount.setText(String.format(noteCountFormat, item.getNoteCount()));
        holder.todayCount.setText(String.format(todayCountFormat, item.getTodayCount()));
        // The tag is set before bindJoin, so the join button's click handler can read the row's
        // current group from the button.
        holder.join.setTag(item);
        bindJoin(holder.join, item);
        return view;
    }
}
