package com.quavafen.carfriends.search;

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
import com.quavafen.carfriends.CarfriendsImageConfigHelper;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.chaweizhang.R;

import java.util.ArrayList;

/**
 * Every group found by a search. A joined group shows a plain "joined" label; the others a join
 * button whose listener gets the GroupInfo as the view's tag.
 */
public class GroupResultAdapter extends BaseAdapter {

    private final Context context;
    private final DisplayImageOptions displayOptions;
    private final String userCountFormat;
    private final String noteCountFormat;
    private final String todayCountFormat;
    private ArrayList<GroupInfo> data;
    private View.OnClickListener joinClickListener;

    public GroupResultAdapter(Context context) {
        this.context = context;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.carlife_default_pic_list)
                .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
                .showImageOnLoading(R.drawable.carlife_default_pic_list)
                .cacheInMemory(true)
                .displayer(CarfriendsImageConfigHelper.getImageDisplayer(context))
                .cacheOnDisk(true)
                .build();
        userCountFormat = context.getString(R.string.carfriends_group_item_usercount_format);
        noteCountFormat = context.getString(R.string.carfriends_group_item_notecount_format);
        todayCountFormat = context.getString(R.string.carfriends_group_item_todaycount_format);
    }

    public void setJoinClickListener(View.OnClickListener joinClickListener) {
        this.joinClickListener = joinClickListener;
    }

    public void setData(ArrayList<GroupInfo> data) {
        this.data = data;
    }

    /**
     * A found group with this id: state 0 any, 1 only one the user has not joined, 2 only one the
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
        holder.join.setTag(item);
        if (item.getJoinState() == 1) {
            holder.join.setText(R.string.carfriends_group_already_join);
            holder.join.setBackgroundColor(Color.TRANSPARENT);
            holder.join.setTextColor(context.getResources().getColor(R.color.normal_text_color));
            holder.join.setOnClickListener(null);
        } else {
            holder.join.setText(R.string.carfriends_group_join);
            holder.join.setBackgroundResource(R.drawable.carfriends_common_button_bg);
            holder.join.setTextColor(Color.WHITE);
            holder.join.setOnClickListener(joinClickListener);
        }
        return view;
    }
}
