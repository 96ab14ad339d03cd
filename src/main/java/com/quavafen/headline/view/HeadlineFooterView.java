/*
 * Footer row for the headline list that shows a message and an optional icon according to a load
 * status. setLoadStatus chooses the text and icon visibility and always makes the content visible,
 * while hideContent hides it. The child views are looked up in onFinishInflate, so the status
 * methods need the view to have been inflated from its layout.
 */
package com.quavafen.headline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavafen.quavafen.R;
import com.quavafen.utils.ViewUtils;

public class HeadlineFooterView extends RelativeLayout {
    /**
     * Status codes accepted by setLoadStatus.
     */
    public static final int STATUS_NO_MORE = 0;//无更多内容
    public static final int STATUS_LOADING = 1;//加载更多
    public static final int STATUS_FAILED = 2;

    private View contentView;
    private TextView footerText;
    private View footerIcon;

    public HeadlineFooterView(Context context) {
        super(context);
    }

    public HeadlineFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadlineFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.contentView);
        footerText = (TextView) findViewById(R.id.footer_text);
        // The no-more text is shown before any status is set.
        footerText.setText(R.string.headline_home_no_more_foot_text);
        footerIcon = findViewById(R.id.footer_icon);
    }

    /**
     * STATUS_FAILED shows the same no-more text as STATUS_NO_MORE, and only STATUS_LOADING shows
     * the icon; any other value leaves the footer unchanged.
     */
    public void setLoadStatus(int status) {
        if (status == STATUS_NO_MORE) {
            showContent();
            footerText.setText(R.string.headline_home_no_more_foot_text);
            footerIcon.setVisibility(GONE);
        } else if (status == STATUS_LOADING) {
            showContent();
            footerText.setText(R.string.headline_home_loading_foot_text);
            footerIcon.setVisibility(View.VISIBLE);
        } else if (status == STATUS_FAILED) {
            showContent();
            footerText.setText(R.string.headline_home_no_more_foot_text);
            footerIcon.setVisibility(GONE);
        }
    }

    public void showContent() {
        ViewUtils.showView(contentView);
    }

    public void hideContent() {
        ViewUtils.hideView(contentView);
    }
}
