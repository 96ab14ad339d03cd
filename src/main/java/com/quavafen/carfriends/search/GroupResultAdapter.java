/*
 * Shows searched groups through GroupAdapter, building one image setup in which a single default
 * picture stands in while loading, on failure and for an empty address. Images are cached in
 * memory and on disk. It overrides only how the join view of each row is drawn, and the listener
 * set through setJoinClickListener is attached to every row that is not yet joined.
 */
package com.quavafen.carfriends.search;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quavafen.carfriends.CarfriendsImageConfigHelper;
import com.quavafen.carfriends.GroupAdapter;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.chaweizhang.R;

/**
 * Every group found by a search. A joined group shows a plain "joined" label; the others a join
 * button whose listener gets the GroupInfo as the view's tag.
 */
public class GroupResultAdapter extends GroupAdapter {

    /**
     * Null until setJoinClickListener runs; rows bound before then get a null listener.
     */
    private View.OnClickListener joinClickListener;

    public GroupResultAdapter(Context context) {
        super(context, new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.carlife_default_pic_list)
                .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
                .showImageOnLoading(R.drawable.carlife_default_pic_list)
                .cacheInMemory(true)
                .displayer(CarfriendsImageConfigHelper.getImageDisplayer(context))
                .cacheOnDisk(true)
                .build());
    }

    public void setJoinClickListener(View.OnClickListener joinClickListener) {
        this.joinClickListener = joinClickListener;
    }

    @Override
    protected void bindJoin(TextView join, GroupInfo item) {
        // Only a join state of 1 counts as joined; any other value shows the join button.
        if (item.getJoinState() == 1) {
            join.setText(R.string.carfriends_group_already_join);
            join.setBackgroundColor(Color.TRANSPARENT);
            join.setTextColor(context.getResources().getColor(R.color.normal_text_color));
            // Rows are bound again on reuse, so a joined row has to remove any listener it kept
            // from an earlier, unjoined group.
            join.setOnClickListener(null);
        } else {
            join.setText(R.string.carfriends_group_join);
            // The button background replaces the transparent colour a joined row may have set on
            // this same view.
            join.setBackgroundResource(R.drawable.carfriends_common_button_bg);
            join.setTextColor(Color.WHITE);
            join.setOnClickListener(joinClickListener);
        }
    }
}
