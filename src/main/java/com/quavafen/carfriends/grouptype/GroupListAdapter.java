package com.quavafen.carfriends.grouptype;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carfriends.NoteItemBinder;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.search.ResultGroupListItem;
import com.quavafen.chaweizhang.R;

import java.util.ArrayList;

/**
 * The groups of the selected type, each with a join or quit button.
 */
public class GroupListAdapter extends BaseAdapter {

    /**
     * Hears the join/quit button of a row.
     */
    public interface Listener {
        void onJoinClick(GroupInfo groupInfo);
    }

    private final Context context;
    private final DisplayImageOptions displayOptions;
    private final String userCountFormat;
    private final String noteCountFormat;
    private final String todayCountFormat;
    private ArrayList<GroupInfo> data;
    private Listener listener;
    private final View.OnClickListener joinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (listener != null && tag instanceof GroupInfo) {
                listener.onJoinClick((GroupInfo) tag);
            }
        }
    };

    public GroupListAdapter(Context context) {
        this.context = context;
        displayOptions = NoteItemBinder.createDisplayOptions(context);
        userCountFormat = context.getString(R.string.carfriends_group_item_usercount_format);
        noteCountFormat = context.getString(R.string.carfriends_group_item_notecount_format);
        todayCountFormat = context.getString(R.string.carfriends_group_item_todaycount_format);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<GroupInfo> data) {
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
        if (data != null) {
            for (GroupInfo info : data) {
                if (info != null && info.getId() == groupId
                        && (state == 0 || (state == 1) == (info.getJoinState() != 1))) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public GroupInfo getItem(int position) {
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
            holder = (ResultGroupListItem.ViewHolder) view.getTag();
        }
        GroupInfo item = getItem(position);
        ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon, displayOptions);
        holder.name.setText(Html.fromHtml(item.getName()));
        holder.userCount.setText(String.format(userCountFormat, item.getUserCount()));
        holder.noteCount.setText(String.format(noteCountFormat, item.getNoteCount()));
        holder.todayCount.setText(String.format(todayCountFormat, item.getTodayCount()));
        holder.join.setText(item.getJoinState() == 1 ? R.string.carfriends_group_quit : R.string.carfriends_group_join);
        holder.join.setBackgroundResource(R.drawable.carfriends_common_button_bg);
        holder.join.setTextColor(Color.WHITE);
        holder.join.setTag(item);
        holder.join.setOnClickListener(joinClickListener);
        return view;
    }
}
