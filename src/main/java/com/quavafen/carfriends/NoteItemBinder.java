/*
 * Builds and fills one note row, so every note list shows the same row. createDisplayOptions gives
 * the image options that getView passes to the image loader for the first picture. getView reuses
 * a row only when its tag is this binder's ViewHolder. formatTime turns the note's time into a
 * date-and-minute string.
 */
package com.quavafen.carfriends;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.chaweizhang.R;

import java.util.ArrayList;

/**
 * The note row of the car-friends note lists (featured, a group's notes, search results): title,
 * the start of the text, author, time, group, reply count and the first picture.
 */
public final class NoteItemBinder {

    private NoteItemBinder() {
    }

    public static DisplayImageOptions createDisplayOptions(Context context) {
        // The same default picture stands for loading, failure and an empty URI. Images are cached
        // in memory and on disk, decoded with the bitmap config chosen by
        // CarfriendsImageConfigHelper for this device.
        return new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.carlife_default_pic_list)
                .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
                .showImageOnLoading(R.drawable.carlife_default_pic_list)
                .cacheInMemory(true)
                .bitmapConfig(CarfriendsImageConfigHelper.getImageConfig(context))
                .cacheOnDisk(true)
                .build();
    }

    /**
     * The row for the note, reusing convertView when given one; showGroup adds the group's name.
     */
    public static View getView(Context context, View convertView, ViewGroup parent, NoteInfo info,
            DisplayImageOptions options, boolean showGroup) {
        View view = convertView;
        ViewHolder holder;
        // A recycled row whose tag is not this ViewHolder, such as one from another row type, is
        // not reused; a fresh row is inflated instead.
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            view = LayoutInflater.from(context).inflate(R.layout.carfriends_note_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.carfriends_note_title);
            holder.content = (TextView) view.findViewById(R.id.carfriends_note_content);
            holder.user = (TextView) view.findViewById(R.id.carfriends_note_user);
            holder.time = (TextView) view.findViewById(R.id.carfriends_note_time);
            holder.group = (TextView) view.findViewById(R.id.carfriends_note_group);
            holder.replyCount = (TextView) view.findViewById(R.id.carfriends_note_reply_count);
            holder.picture = (ImageView) view.findViewById(R.id.carfriends_note_picture);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // With a null info the row is returned unfilled, and a reused row keeps its old contents.
        if (info != null) {
            holder.title.setText(info.getTitle());
            holder.content.setText(info.getContent());
            holder.user.setText(info.getUserName());
            holder.time.setText(formatTime(info.getTime()));
            // Without showGroup the group text is cleared, so a reused row never shows a stale
            // group.
            holder.group.setText(showGroup ? info.getGroupName() : null);
            holder.replyCount.setText(context.getString(R.string.carfriends_note_reply_count_format,
                    info.getReplyCount()));
            ArrayList<String> pictures = info.getPictures();
            // Only the first picture is shown; a null or empty first URL hides the picture view.
            if (pictures != null && !pictures.isEmpty() && !TextUtils.isEmpty(pictures.get(0))) {
                holder.picture.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(pictures.get(0), holder.picture, options);
            } else {
                // The drawable is cleared as well, so a reused row cannot flash its previous
                // picture.
                holder.picture.setImageDrawable(null);
                holder.picture.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public static CharSequence formatTime(long time) {
        // time is in milliseconds and formatted in the device time zone; 0 or a negative time
        // gives null, which shows as empty text.
        return time > 0 ? DateFormat.format("yyyy-MM-dd HH:mm", time) : null;
    }

    private static class ViewHolder {
        TextView title;
        TextView content;
        TextView user;
        TextView time;
        TextView group;
        TextView replyCount;
        ImageView picture;
    }
}
