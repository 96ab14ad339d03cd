/*
 * Renders one user comment as a vertical list item. The constructor inflates a fixed layout and
 * caches its child views. bindComment fills in the author, car tags, colored review tags, relative
 * time, stars and text. showPictures separately shows or hides the photo strip. Because the cached
 * views persist, one instance can be bound again and again, and containers that receive dynamic
 * children are cleared before refilling. Tag colors from the data go through parseTagColor, which
 * never throws.
 */
package com.quavafen.carlife.detail.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavafen.carlife.comments.CommentInfoBean;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;
import com.quavafen.utils.RelativeTimeFormatter;
import com.quavafen.view.component.AddMorePictureComp;
import com.quavafen.view.component.LinesLayout;

import java.util.ArrayList;

public class CommentItemView extends LinearLayout {
    private TextView authorView;
    private LinesLayout tagContainer;
    private TextView timeView;
    private RatingBar ratingBar;
    private TextView contentView;
    private AddMorePictureComp pictureContainer;
    private LinearLayout authorInfoLayout;

    public CommentItemView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Inflates into this view itself, so the lookups below search only this item's children, and
     * all later binding relies on these fields being found here. The paddings set at the end apply
     * to every tag the container lays out later.
     */
    private void initView(Context context) {
        inflate(context, R.layout.carlife_comment_item, this);
        authorView = (TextView) findViewById(R.id.detail_recommend_item_author);
        tagContainer = (LinesLayout) findViewById(R.id.detail_recommend_tag_container);
        timeView = (TextView) findViewById(R.id.detail_recommend_item_ctime_textview);
        ratingBar = (RatingBar) findViewById(R.id.detail_recommend_item_info_ratingbar);
        contentView = (TextView) findViewById(R.id.detail_recommend_item_info_com);
        pictureContainer = (AddMorePictureComp) findViewById(R.id.detail_comment_more_picture_scrollView);
        authorInfoLayout = (LinearLayout) findViewById(R.id.detail_recommend_item_author_info_linearlayout);
        int itemPadding = this.getResources().getDimensionPixelSize(
                R.dimen.mine_review_detail_tag_item_padding);
        int linePadding = this.getResources().getDimensionPixelSize(
                R.dimen.mine_review_detail_tag_line_padding);
        tagContainer.setItemPadding(itemPadding);
        tagContainer.setLinePadding(linePadding);
    }

    public void bindComment(CommentInfoBean comment) {
        authorView.setText(comment.getAuthor());
        // Cleared on every bind so that a reused item does not keep the previous comment's car
        // tags.
        authorInfoLayout.removeAllViews();
        if(comment.getCarTags() != null && comment.getCarTags().size()>0){
            int text_size = this.getResources().getDimensionPixelSize(
                    R.dimen.detail_comment_author_info_text_size);
            LinearLayout.LayoutParams tagTitleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tagTitleParams.gravity = Gravity.CENTER_VERTICAL;
            // One LayoutParams object is shared by every car-tag view added below, so they all get
            // the same left margin and vertical centring.
            tagTitleParams.leftMargin = (int) this.getResources().getDimensionPixelSize(
                    R.dimen.detail_comment_author_info_left_margin);
            for(CommentInfoBean.Tag tag : comment.getCarTags()){
                // Tags with a null or empty name are skipped, so no empty badge is drawn.
                if(!TextUtils.isEmpty(tag.name)){
                    TextView tagTitle = new TextView(this.getContext());
                    tagTitle.setBackgroundResource(R.drawable.detail_author_tag_info_bg);
                    tagTitle.setText(tag.name);
                    tagTitle.setSingleLine();
                    // An empty or unparsable color keeps the TextView's default text color instead
                    // of throwing.
                    tagTitle.setTextColor(parseTagColor(tag.color, tagTitle.getCurrentTextColor()));
                    tagTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                    int padding = DensityUtils.dip2px(6.6f);
                    tagTitle.setPadding(padding, 0, padding, 0);
                    this.authorInfoLayout.addView(tagTitle, tagTitleParams);
                }
            }
        }
        // 添加标签
        ArrayList<CommentInfoBean.Tag> tags = comment.getTags();
        // With no tags the container is only hidden; its old children are removed the next time
        // tags are present.
        if (tags == null || tags.isEmpty()) {
            tagContainer.setVisibility(View.GONE);
        } else {
            tagContainer.removeAllViews();
            tagContainer.setVisibility(View.VISIBLE);
            int height = getResources().getDimensionPixelSize(R.dimen.mine_review_detail_tag_item_height);
            int paddingLR = getResources().getDimensionPixelSize(
                    R.dimen.mine_review_detail_tag_item_padding_left_right);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, height);
            for (CommentInfoBean.Tag tag : tags) {
                if(tag == null) continue;
                TextView item = new TextView(getContext());
                item.setTextColor(Color.WHITE);
                item.setGravity(Gravity.CENTER);
                // Plain setTextSize uses scaled-pixel units, unlike the car tags above, which use
                // a pixel dimension.
                item.setTextSize(13);
                item.setText(tag.name);
                item.setSingleLine();
                item.setEllipsize(TextUtils.TruncateAt.END);
                item.setPadding(paddingLR, 0, paddingLR, 0);
                GradientDrawable mGditem = new GradientDrawable();
                // Falls back to transparent, so a tag with a rejected color such as "bluish" shows
                // white text with no fill.
                mGditem.setColor(parseTagColor(tag.color, Color.TRANSPARENT));
                mGditem.setCornerRadius(DensityUtils.dip2px(3f));
                mGditem.setStroke(0, 0);
                item.setBackgroundDrawable(mGditem);
                tagContainer.addView(item, params);
            }
        }
        // 添加时间
        if(comment.getCreateTime() != null){
            timeView.setText(RelativeTimeFormatter.formatRelativeTime(comment.getCreateTime()));
        }
        ratingBar.setRating(comment.getStar());
        contentView.setText(comment.getContent());
        // Must run after setText, because the collapse decision reads the length of the text just
        // set.
        setupExpandText(contentView);
    }

    /**
     * Collapses by character count, not by line count. Text of 141 characters or more is limited
     * to five lines and shows the more-info icon, while 140 or fewer only hides the icon. Tapping
     * the icon or the text removes the line limit and hides the icon.
     */
    private void setupExpandText(final TextView textView) {
        final int maxCount = 140;
        int curcount = textView.getText().length();
        final ImageView moreInfoIcon = (ImageView) this
                .findViewById(R.id.comment_text_more_info);
        if (curcount > maxCount) {
            textView.setMaxLines(5);
            moreInfoIcon.setVisibility(View.VISIBLE);

            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreInfoIcon.setVisibility(View.GONE);
                    textView.setMaxLines(Integer.MAX_VALUE);
                }
            };
            moreInfoIcon.setOnClickListener(clickListener);
            moreInfoIcon.setOnClickListener(clickListener);
            textView.setOnClickListener(clickListener);
        } else {
            moreInfoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the parsed color for forms Color.parseColor accepts, such as "#FF0000" or
     * "#80FF0000". Null, empty or rejected strings return the fallback, so bad data never throws
     * out of binding.
     */
    private static int parseTagColor(String color, int fallback) {
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Called apart from bindComment, so binding a reused item also needs this call or the previous
     * photos stay shown. A null or empty list hides the strip.
     */
    public void showPictures(Activity activity,ArrayList<String> photos){
        if (photos != null && !photos.isEmpty()) {
            pictureContainer.setVisibility(View.VISIBLE);
            pictureContainer.loadPhotos(activity,photos);
        } else {
            pictureContainer.setVisibility(View.GONE);
        }
    }
}
