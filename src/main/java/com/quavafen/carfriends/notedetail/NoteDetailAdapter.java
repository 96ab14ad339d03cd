/*
 * List adapter for the note detail screen. It keeps the note and the full reply list, derives
 * shownReplies from them and the only-main flag, and serves rows from the note followed by
 * shownReplies. Every setter recomputes shownReplies, but none calls notifyDataSetChanged, so the
 * caller must do that after a change. Rows are recycled through a ViewHolder, and every field is
 * rebound on each bind.
 */
package com.quavafen.carfriends.notedetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carfriends.NoteItemBinder;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.data.NoteReplyInfo;
import com.quavafen.chaweizhang.R;

import java.util.ArrayList;

/**
 * A note and its replies: row 0 is the note (the main floor), the rows after it the replies, or
 * only the author's replies while "only main" is on. Each row has a more button (its listener gets
 * the row's NoteInfo or NoteReplyInfo as the view's tag) and a reply button.
 */
public class NoteDetailAdapter extends BaseAdapter {

    /**
     * Hears the reply button of a row; the note's own row gives null.
     */
    public interface ReplyListener {
        void onReply(NoteReplyInfo replyInfo);
    }

    private final Context context;
    private final DisplayImageOptions displayOptions;
    private NoteInfo noteInfo;
    private ArrayList<NoteReplyInfo> replies;
    /**
     * Always derived from replies by updateShownReplies; row positions after the note index into
     * this list, never into replies.
     */
    private final ArrayList<NoteReplyInfo> shownReplies = new ArrayList<NoteReplyInfo>();
    private boolean onlyMain = false;
    private View.OnClickListener itemClickListener;
    private ReplyListener replyListener;

    public NoteDetailAdapter(Context context) {
        this.context = context;
        displayOptions = NoteItemBinder.createDisplayOptions(context);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * The only-main filter compares against the note's author, so a new note can change which
     * replies show.
     */
    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
        updateShownReplies();
    }

    public void setReplies(ArrayList<NoteReplyInfo> replies) {
        this.replies = replies;
        updateShownReplies();
    }

    /**
     * Appends into the same list given to setReplies, so the caller's list grows too; a null batch
     * only recomputes the shown list.
     */
    public void addReplies(ArrayList<NoteReplyInfo> newReplies) {
        if (replies == null) {
            replies = new ArrayList<NoteReplyInfo>();
        }
        if (newReplies != null) {
            replies.addAll(newReplies);
        }
        updateShownReplies();
    }

    /**
     * Removed by equals from the full list, so a reply hidden by only-main is removed as well.
     */
    public void removeReply(NoteReplyInfo reply) {
        if (replies != null) {
            replies.remove(reply);
        }
        updateShownReplies();
    }

    /**
     * Searches every reply, shown or not; returns null when there is no match.
     */
    public NoteReplyInfo getReplyById(long replyId) {
        if (replies != null) {
            for (NoteReplyInfo reply : replies) {
                if (reply != null && reply.getId() == replyId) {
                    return reply;
                }
            }
        }
        return null;
    }

    /**
     * True while the note or any reply is held.
     */
    public boolean hasData() {
        return noteInfo != null || (replies != null && !replies.isEmpty());
    }

    /**
     * Shows only the replies the note's author wrote, or all of them again.
     */
    public void setOnlyMain(boolean onlyMain) {
        this.onlyMain = onlyMain;
        updateShownReplies();
    }

    /**
     * With only-main on but no note yet, no reply passes because the author is unknown; null
     * entries are always skipped.
     */
    private void updateShownReplies() {
        shownReplies.clear();
        if (replies != null) {
            for (NoteReplyInfo reply : replies) {
                // For example, with a note by u1 and replies from u1, u2 and u1, only-main off
                // shows all three and on shows the two by u1.
                if (reply != null && (!onlyMain || (noteInfo != null
                        && TextUtils.equals(noteInfo.getUserId(), reply.getUserId())))) {
                    shownReplies.add(reply);
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Example: a note with 3 shown replies gives 4 rows; with no note yet it gives 3.
        return (noteInfo != null ? 1 : 0) + shownReplies.size();
    }

    @Override
    public Object getItem(int position) {
        if (noteInfo != null) {
            // Row 0 is the note, so row 1 maps to shownReplies index 0.
            return position == 0 ? noteInfo : shownReplies.get(position - 1);
        }
        return shownReplies.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // Items are always a NoteInfo or a NoteReplyInfo, so the cast in the else branch holds.
        return item instanceof NoteInfo ? ((NoteInfo) item).getId() : ((NoteReplyInfo) item).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Child views are looked up once at inflation and cached in the ViewHolder tag, which
        // recycled rows reuse.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.carfriends_note_detail_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.carfriends_detail_title);
            holder.userIcon = (ImageView) view.findViewById(R.id.carfriends_detail_user_icon);
            holder.user = (TextView) view.findViewById(R.id.carfriends_detail_user);
            holder.time = (TextView) view.findViewById(R.id.carfriends_detail_time);
            holder.floor = (TextView) view.findViewById(R.id.carfriends_detail_floor);
            holder.more = view.findViewById(R.id.carfriends_detail_more);
            holder.quote = (TextView) view.findViewById(R.id.carfriends_detail_quote);
            holder.content = (TextView) view.findViewById(R.id.carfriends_detail_content);
            holder.pictures = (LinearLayout) view.findViewById(R.id.carfriends_detail_pictures);
            holder.group = (TextView) view.findViewById(R.id.carfriends_detail_group);
            holder.reply = view.findViewById(R.id.carfriends_detail_reply);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Object item = getItem(position);
        // Tags and listeners are set on every bind because a recycled row may have shown another
        // item.
        holder.more.setTag(item);
        holder.more.setOnClickListener(itemClickListener);
        holder.reply.setTag(item);
        holder.reply.setOnClickListener(replyClickListener);
        if (item instanceof NoteInfo) {
            NoteInfo note = (NoteInfo) item;
            // Visibility is set in both branches because a recycled row may come from the other
            // kind of item.
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(note.getTitle());
            bindAuthor(holder, note.getUserIcon(), note.getUserName(), note.getTime());
            holder.floor.setText(R.string.carfriends_note_main_floor);
            holder.quote.setVisibility(View.GONE);
            holder.content.setText(note.getContent());
            holder.group.setText(note.getGroupName());
            bindPictures(holder.pictures, note.getPictures());
        } else {
            NoteReplyInfo reply = (NoteReplyInfo) item;
            holder.title.setVisibility(View.GONE);
            bindAuthor(holder, reply.getUserIcon(), reply.getUserName(), reply.getTime());
            holder.floor.setText(context.getString(R.string.carfriends_note_floor_format, reply.getFloor()));
            // A reply floor of 0 or less means the reply quotes no earlier floor, so the quote
            // line is hidden.
            if (reply.getReplyFloor() > 0) {
                holder.quote.setVisibility(View.VISIBLE);
                holder.quote.setText(context.getString(R.string.carfriends_note_reply_quote_format,
                        reply.getReplyFloor(), reply.getReplyContent()));
            } else {
                holder.quote.setVisibility(View.GONE);
            }
            holder.content.setText(reply.getContent());
            // Replies show no group; the text is cleared so a recycled note row leaves no group
            // name behind.
            holder.group.setText(null);
            bindPictures(holder.pictures, reply.getPictures());
        }
        return view;
    }

    private final View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (replyListener != null) {
                Object tag = v.getTag();
                // The note's own row carries a NoteInfo tag, so it reaches the listener as null.
                replyListener.onReply(tag instanceof NoteReplyInfo ? (NoteReplyInfo) tag : null);
            }
        }
    };

    private void bindAuthor(ViewHolder holder, String icon, String name, long time) {
        ImageLoader.getInstance().displayImage(icon, holder.userIcon, displayOptions);
        holder.user.setText(name);
        holder.time.setText(NoteItemBinder.formatTime(time));
    }

    private void bindPictures(LinearLayout container, ArrayList<String> pictures) {
        // Old picture views are removed first because the container may come from a recycled row.
        container.removeAllViews();
        if (pictures == null) {
            return;
        }
        int height = context.getResources().getDimensionPixelSize(R.dimen.carfriends_note_detail_picture_height);
        for (String picture : pictures) {
            // Empty URLs are skipped, so a list of an empty string and one URL makes one picture.
            if (TextUtils.isEmpty(picture)) {
                continue;
            }
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            // The gap above each picture is a twentieth of its height, by integer division: 400 px
            // pictures get 20 px gaps, and so do 410 px ones.
            params.topMargin = height / 20;
            container.addView(imageView, params);
            ImageLoader.getInstance().displayImage(picture, imageView, displayOptions);
        }
    }

    /**
     * Caches a row's child views so getView looks them up only when it inflates a new row.
     */
    private static class ViewHolder {
        TextView title;
        ImageView userIcon;
        TextView user;
        TextView time;
        TextView floor;
        View more;
        TextView quote;
        TextView content;
        LinearLayout pictures;
        TextView group;
        View reply;
    }
}
