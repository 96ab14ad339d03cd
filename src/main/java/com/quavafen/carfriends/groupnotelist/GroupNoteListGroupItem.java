/*
 * Header view for the note list, showing one group's icon, introduction, counts and a join or quit
 * button. Every constructor prepares the image options. The child views are looked up on the first
 * non-null bindGroup and kept in a ViewHolder; each later non-null bind clears them before filling
 * them again. The join listener may be set before or after the first bind, because both
 * setJoinClickListener and bindGroup attach it to the button.
 */
package com.quavafen.carfriends.groupnotelist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carfriends.CarfriendsImageConfigHelper;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.chaweizhang.R;

/**
 * 帖子列表群信息区
 */
public class GroupNoteListGroupItem extends RelativeLayout {
	// 群信息
	private GroupInfo groupInfo;
	// 图片参数
    private DisplayImageOptions displayOptions;
	// 控件
	private ViewHolder holder;
	// 加入群
	private View.OnClickListener joinClickListener;

	public GroupNoteListGroupItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDisplayOptions();
	}

	public GroupNoteListGroupItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDisplayOptions();
	}

	public GroupNoteListGroupItem(Context context) {
		super(context);
		initDisplayOptions();
	}

	/**
	 * The same default picture stands in while loading, on failure and for an empty address.
	 * Images are cached in memory and on disk, with the bitmap format taken from
	 * CarfriendsImageConfigHelper.
	 */
	private void initDisplayOptions() {
        displayOptions = new DisplayImageOptions
                .Builder()
                .showImageOnFail(R.drawable.carlife_default_pic_list)
                .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
                .showImageOnLoading(R.drawable.carlife_default_pic_list)
                .cacheInMemory(true)
                .bitmapConfig(CarfriendsImageConfigHelper.getImageConfig(getContext().getApplicationContext()))
                .cacheOnDisk(true).build();
	}

	/**
	 * A null group only clears the stored group, so hasGroup turns false while the views keep
	 * their old content. The inflated layout must contain all six ids before the first non-null
	 * bind.
	 */
	public void bindGroup(GroupInfo aGroupInfo) {
		groupInfo = aGroupInfo;
		if (groupInfo != null) {
			if (holder == null) {
				holder = new ViewHolder();
				holder.icon = (ImageView)findViewById(R.id.groupIcon);
				holder.introductionView = (TextView)findViewById(R.id.introductionText);
				holder.joinButton = (TextView) findViewById(R.id.joinButton);
				holder.userCountView = (TextView)findViewById(R.id.userCountText);
				holder.noteCountView = (TextView)findViewById(R.id.noteCountText);
				holder.todayCountView = (TextView)findViewById(R.id.todayCountText);
			} else {
				holder.clear();
			}
			// The view's tag holds the bound group.
			setTag(groupInfo);
			// 图标
			ImageLoader.getInstance().displayImage(groupInfo.getIconUrl(), holder.icon, displayOptions);
			// 介绍
			String introduction = groupInfo.getIntroduction();
			if (introduction == null || TextUtils.isEmpty(introduction)) {
				holder.introductionView.setText(R.string.carfriends_group_note_list_no_group_introduction);
			} else {
				holder.introductionView.setText(introduction);
			}
			// 是否已加入群
			boolean bJoined = groupInfo.getJoinState() == 1;
			int resId;
			if (bJoined) {
				resId = R.string.carfriends_group_quit;
			} else {
				resId = R.string.carfriends_group_join;
			}
			holder.joinButton.setText(resId);
			holder.joinButton.setOnClickListener(joinClickListener);
			// Background and text colour are set on every bind because ViewHolder.clear makes the
			// background transparent.
			holder.joinButton.setBackgroundResource(R.drawable.carfriends_common_button_bg);
			holder.joinButton.setTextColor(Color.WHITE);
			// 成员数量
			holder.userCountView.setText(String.valueOf(groupInfo.getUserCount()));
			// 帖子数量
			holder.noteCountView.setText(String.valueOf(groupInfo.getNoteCount()));
			// 今日
			holder.todayCountView.setText(String.valueOf(groupInfo.getTodayCount()));
		}
	}

	public OnClickListener getJoinClickListener() {
		return joinClickListener;
	}

	public void setJoinClickListener(OnClickListener joinButtonClickListener) {
		this.joinClickListener = joinButtonClickListener;
		if (holder != null && holder.joinButton != null) {
			holder.joinButton.setOnClickListener(joinClickListener);
		}
	}

	/**
	 * Before the first non-null bind there is no button yet, so this does nothing.
	 */
	public void setJoinEnabled(boolean val) {
		if (holder != null && holder.joinButton != null) {
			holder.joinButton.setEnabled(val);
		}
	}

	/**
	 * Clears the shown content but keeps the stored group, so hasGroup stays true after a reset.
	 */
	public void reset() {
		if (holder != null) {
			holder.clear();
		}
	}

	public boolean hasGroup() {
		return groupInfo != null;
	}

	/**
	 * 保存
	 */
	public static class ViewHolder {
		// 图标
		public ImageView icon;
		// 介绍
		public TextView introductionView;
		// 加入
		public TextView joinButton;
		// 群员数量
		public TextView userCountView;
		// 帖子数量
		public TextView noteCountView;
		// 今日
		public TextView todayCountView;

		/**
		 * Each view is null-checked. Clearing leaves the button with empty text and a transparent
		 * background until the next bind.
		 */
		public void clear() {
			if (icon != null) {
				icon.setImageDrawable(null);
			}
			if (introductionView != null) {
				introductionView.setText(null);
			}
			if (joinButton != null) {
				joinButton.setText(null);
				joinButton.setBackgroundColor(Color.TRANSPARENT);
			}
			if (userCountView != null) {
				userCountView.setText(null);
			}
			if (noteCountView != null) {
				noteCountView.setText(null);
			}
			if (todayCountView != null) {
				todayCountView.setText(null);
			}
		}
	}
}
