/*
 * Header for the search results list that shows at most three found groups as ResultGroupListItem
 * rows, each followed by a divider, plus a centered total-count line when more groups were found.
 * Image options, count formats and the row click listener are prepared once at construction.
 * setGroups rebuilds every child from scratch, and refreshGroup rebinds the rows whose tagged
 * GroupInfo has a given id after its join state changed. The join and total-count listeners come
 * from the owner through setters and must be set before setGroups, because they are read while
 * rows and the total line are built.
 */
package com.quavafen.carfriends.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carfriends.CarfriendsImageConfigHelper;
import com.quavafen.carfriends.CarfriendsLauncher;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.chaweizhang.R;

import java.util.ArrayList;

public class AllResultHeaderView extends LinearLayout {
    /**
     * Same default picture for loading, empty URI and failure; images are cached in memory and on
     * disk.
     */
    private DisplayImageOptions displayOptions;

    private String userCountFormat;
    private String noteCountFormat;
    private String todayCountFormat;

    private OnClickListener itemClickListener;

    private OnClickListener totalCountClickListener;
    private OnClickListener joinClickListener;

    /**
     * Number of group rows shown before the total-count line takes over.
     */
    private final int maxDisplayCount = 3;

    public AllResultHeaderView(final Context context) {
        super(context);
        initResources();
    }

    public AllResultHeaderView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        initResources();
    }

    public AllResultHeaderView(final Context context, final AttributeSet attributeSet,
            final int defStyle) {
        super(context, attributeSet, defStyle);
        initResources();
    }

    private void initResources() {
        // Application context is used for resources, for the image displayer and for the row
        // listener's group launches.
        Context context = getContext().getApplicationContext();
        Resources resources = context.getResources();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        displayOptions = builder
                .showImageOnFail(R.drawable.carlife_default_pic_list)
                .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
                .showImageOnLoading(R.drawable.carlife_default_pic_list)
                .cacheInMemory(true)
                .displayer(CarfriendsImageConfigHelper.getImageDisplayer(context))
                .cacheOnDisk(true)
                .build();

        userCountFormat = resources.getString(R.string.carfriends_group_item_usercount_format);
        noteCountFormat = resources.getString(R.string.carfriends_group_item_notecount_format);
        todayCountFormat = resources.getString(R.string.carfriends_group_item_todaycount_format);

        // One listener serves every row; it reads the GroupInfo that bindGroupItem stored as the
        // row's tag.
        itemClickListener = new HeaderGroupClickListener(this, context);
    }

    public void setGroups(ArrayList<GroupInfo> groups) {
        // Removing every child first keeps repeated calls from stacking rows; a null or empty list
        // leaves the header empty.
        removeAllViews();
        if (groups != null && !groups.isEmpty()) {
            Context context = getContext();
            Resources resources = context.getResources();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            int count = groups.size();
            ResultGroupListItem itemView;
            GroupInfo groupInfo;
            // One params object is shared by all rows and another by all dividers.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.carfriends_search_result_group_item_height));
            LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.carfriends_search_result_group_item_divider_height));
            for (int i = 0; i < count; i++) {
                // The loop stops at index three, and null entries still use one of the three
                // slots. Example: [null, A, B, C] shows only A and B.
                if (i >= maxDisplayCount) {
                    break;
                }
                groupInfo = groups.get(i);
                if (groupInfo == null) {
                    continue;
                }
                itemView = (ResultGroupListItem) layoutInflater.inflate(
                        R.layout.carfriends_search_result_group_list_item, null);
                itemView.setLayoutParams(layoutParams);
                bindGroupItem(context, groupInfo, itemView);
                itemView.setOnClickListener(itemClickListener);
                addView(itemView);
                ImageView itemDivider = new ImageView(context);
                itemDivider.setBackgroundColor(resources.getColor(R.color.common_bg_color));
                itemDivider.setLayoutParams(dividerParams);
                addView(itemDivider);
            }

            // count is the full list size, null entries included. Example: five groups give three
            // rows plus a line formatted with 5.
            if (count > maxDisplayCount) {
                LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, resources
                        .getDimensionPixelSize(R.dimen.carfriends_search_result_group_item_totalcount_height));
                TextView totalCount = new TextView(getContext());
                totalCount.setSingleLine(true);
                totalCount.setEllipsize(TextUtils.TruncateAt.END);
                totalCount.setGravity(Gravity.CENTER);
                totalCount.setVisibility(VISIBLE);

                totalCount.setTextColor(Color.parseColor("#626262"));
                // Gray text at size 15, in sp, the default unit of setTextSize.
                totalCount.setTextSize(15);

                totalCount.setText(String.format(
                        context.getString(R.string.carfriends_search_result_group_count_tips_format), count));
                totalCount.setLayoutParams(layoutParams2);
                totalCount.setOnClickListener(totalCountClickListener);
                addView(totalCount);
            }
        }
    }

    /**
     * Child views that are not group rows (dividers, the total line) are skipped. The rebind reads
     * the GroupInfo already stored on the row, so the caller must update that object before
     * calling.
     */
    public void refreshGroup(long gid) {
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child instanceof ResultGroupListItem) {
                ResultGroupListItem itemView = (ResultGroupListItem) child;
                Object obj = itemView.getTag();
                if (obj != null && obj instanceof GroupInfo) {
                    GroupInfo groupInfo = (GroupInfo) obj;
                    if (groupInfo.getId() == gid) {
                        bindGroupItem(getContext(), groupInfo, itemView);
                    }
                }
            }
        }
    }

    /**
     * A new holder is filled on every bind. The row and its join button both get the GroupInfo as
     * tag, so the row listener and the join listener can read which group was tapped.
     */
    private void bindGroupItem(Context context, GroupInfo item, ResultGroupListItem itemView) {
        if (item != null && itemView != null) {
            itemView.setTag(item);
            ResultGroupListItem.ViewHolder holder = new ResultGroupListItem.ViewHolder();
            holder.icon = (ImageView) itemView.findViewById(R.id.icon);
            holder.name = (TextView) itemView.findViewById(R.id.name);
            holder.userCount = (TextView) itemView.findViewById(R.id.userCount);
            holder.noteCount = (TextView) itemView.findViewById(R.id.noteCount);
            holder.todayCount = (TextView) itemView.findViewById(R.id.todayCount);
            holder.join = (TextView) itemView.findViewById(R.id.join);

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(item.getIconUrl(), holder.icon, displayOptions);
            // The name is parsed as HTML, so markup inside it is rendered rather than shown as
            // text.
            holder.name.setText(Html.fromHtml(item.getName()));

            holder.userCount.setText(String.format(userCountFormat, item.getUserCount()));
            holder.noteCount.setText(String.format(noteCountFormat, item.getNoteCount()));
            holder.todayCount.setText(String.format(todayCountFormat, item.getTodayCount()));

            // Only join state 1 counts as joined; any other value shows the join button.
            boolean hasJoin = item.getJoinState() == 1;
            int joinTextResId = hasJoin ? R.string.carfriends_group_already_join : R.string.carfriends_group_join;
            holder.join.setText(joinTextResId);
            holder.join.setTag(item);

            Resources resources = context.getResources();
            // A joined group shows plain text with no click action; otherwise the text is styled
            // as a button and wired to the owner's join listener.
            if (hasJoin) {
                holder.join.setBackgroundColor(Color.TRANSPARENT);
                holder.join.setTextColor(resources.getColor(R.color.normal_text_color));
                holder.join.setOnClickListener(null);
            } else {
                holder.join.setBackgroundResource(R.drawable.carfriends_common_button_bg);
                holder.join.setTextColor(Color.WHITE);
                holder.join.setOnClickListener(joinClickListener);
            }
        }
    }

    public void setTotalCountClickListener(OnClickListener clickListener) {
        totalCountClickListener = clickListener;
    }

    public void setJoinClickListener(OnClickListener clickListener) {
        joinClickListener = clickListener;
    }

    /**
     * A tapped group row opens the group's notes.
     */
    static class HeaderGroupClickListener implements OnClickListener {

        private final AllResultHeaderView view;
        private final Context context;

        HeaderGroupClickListener(AllResultHeaderView view, Context context) {
            this.view = view;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof GroupInfo) {
                CarfriendsLauncher.openGroup(context, ((GroupInfo) tag).getId());
            }
        }
    }
}
