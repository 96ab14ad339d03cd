/*
 * Shows two MainItem products side by side in one inflated row. Each column has an image, first
 * tag, title, price, struck-through original price, source and an optional coupon badge.
 * onFinishInflate looks up the child views and builds the image options, so the view works only
 * when inflated from a layout with those ids. bind fills each column, skipping work when the same
 * item object is bound again, and stores the items so onClick can open the tapped one.
 */
package com.quavafen.carlife.list.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;
import com.quavafen.utils.ImageUrlUtils;
import com.quavafen.worth.main.model.MainItem;
import com.quavafen.worth.main.model.TopicTag;
import com.quavafen.worth.utils.TaokeLauncher;

import java.util.ArrayList;

public class WorthBuyItem2 extends LinearLayout implements View.OnClickListener {

    static final String className = WorthBuyItem2.class.toString();

    private ViewGroup leftLayout;
    private ImageView leftImage;
    private TextView leftTag;
    private TextView leftCouponTag, rightCouponTag;
    private TextView leftTitle;
    private TextView leftPrice;
    private TextView leftOriginalPrice;
    private TextView leftSource;
    private ViewGroup rightLayout;
    private ImageView rightImage;
    private TextView rightTag;
    private TextView rightTitle;
    private TextView rightPrice;
    private TextView rightOriginalPrice;
    private TextView rightSource, rightTagPrice, leftTagPrice;
    private TextView rightRmbTag, leftRmbTag;
    private RelativeLayout leftTagLayout, rightTagLayout;// 优惠券布局

    private DisplayImageOptions displayOptions;
    /**
     * These are the last items bound to each column. bind compares against them by reference and
     * onClick reads them, so they stay null until the first non-null bind.
     */
    private MainItem leftItem;
    private MainItem rightItem;

    char yenSign = 0x00A5;

    /**
     * This is the prefix tested by setPrice and setOriginalPrice, and it is also written into both
     * currency labels in initViews.
     */
    private String yenString = String.valueOf(yenSign);

    /**
     * A non-empty price that starts with yenString is kept whole; any other non-empty price loses
     * its first character, so "$25" becomes "25". Null or empty text is passed to the view
     * unchanged.
     */
    private void setPrice(TextView priceTextView, String price) {
        if (TextUtils.isEmpty(price)) {
        } else if (!price.startsWith(yenString)) {
            price = price.substring(1);
        }

        priceTextView.setText(price);
    }

    /**
     * Applies the same first-character rule as setPrice, then draws the result with a
     * strike-through.
     */
    private void setOriginalPrice(TextView priceTextView, String price) {

        if (TextUtils.isEmpty(price)) {
        } else if (!price.startsWith(yenString)) {
            price = price.substring(1);
        }

        setStrikethroughText(priceTextView, price);
    }

    /**
     * The span covers the whole string, for example 0 to 3 for "120". Null or empty input is set
     * as plain text, which also clears a struck price from an earlier bind.
     */
    private void setStrikethroughText(TextView textView, String string) {
        if (!TextUtils.isEmpty(string)) {
            SpannableString spannableString = new SpannableString(string);
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            spannableString.setSpan(strikethroughSpan, 0, string.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannableString);
        } else {
            textView.setText(string);
        }
    }

    public WorthBuyItem2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WorthBuyItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorthBuyItem2(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookups must wait until inflation has added the children. A WorthBuyItem2 created
        // in code never runs this, so every field stays null and bind does nothing.
        initViews();
    }

    private void initViews() {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPreferredConfig = Bitmap.Config.RGB_565;

        // Built once per view: RGB_565 decoding, a fallback picture for failed or empty URLs, a
        // reset before each load and a 500 ms fade-in, with caching in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.worth_main_topic_default_pic)
                .showImageForEmptyUri(R.drawable.worth_main_topic_default_pic).resetViewBeforeLoading(true)
                .decodingOptions(ops)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500))
                .cacheInMemory(true).cacheOnDisk(true).build();

        leftLayout = (ViewGroup) findViewById(R.id.item_layout_left);
        leftImage = (ImageView) findViewById(R.id.item_image_left);
        leftTag = (TextView) findViewById(R.id.item_tag_left);
        leftTitle = (TextView) findViewById(R.id.item_title_left);
        leftPrice = (TextView) findViewById(R.id.item_price_left);
        leftOriginalPrice = (TextView) findViewById(R.id.item_price_original_left);
        leftSource = (TextView) findViewById(R.id.item_source_left);

        rightLayout = (ViewGroup) findViewById(R.id.item_layout_right);
        rightImage = (ImageView) findViewById(R.id.item_image_right);
        rightTag = (TextView) findViewById(R.id.item_tag_right);
        rightTitle = (TextView) findViewById(R.id.item_title_right);
        rightPrice = (TextView) findViewById(R.id.item_price_right);
        rightOriginalPrice = (TextView) findViewById(R.id.item_price_original_right);
        rightSource = (TextView) findViewById(R.id.item_source_right);

        leftTagPrice = (TextView) findViewById(R.id.item_tag_left_price);
        rightTagPrice = (TextView) findViewById(R.id.item_tag_right_price);

        leftTagLayout = (RelativeLayout) findViewById(R.id.item_left_tag_layout);
        rightTagLayout = (RelativeLayout) findViewById(R.id.item_right_tag_layout);

        leftCouponTag = (TextView) findViewById(R.id.tv_worth_but_item_coupon_tag_left);
        rightCouponTag = (TextView) findViewById(R.id.tv_worth_but_item_coupon_tag_right);

        leftRmbTag = (TextView) findViewById(R.id.item_price_left_rmb_tag);
        rightRmbTag = (TextView) findViewById(R.id.item_price_right_rmb_tag);

        rightRmbTag.setText(yenString);
        leftRmbTag.setText(yenString);
    }

    public void bind(MainItem leftData, MainItem rightData) {
        // Both columns request a square image 165 dp on each side, converted to pixels for this
        // display.
        final int IMAGE_SIZE = DensityUtils.dip2px(165.0F);
        ArrayList<TopicTag> tags = null;
        if (leftLayout != null) {
            if (leftData != null) {
                leftLayout.setVisibility(View.VISIBLE);
                // The check compares by reference: rebinding the same MainItem skips all the work
                // below, image load included, so changes made to that object after its first bind
                // are not shown.
                if (leftData != leftItem) {
                    leftItem = leftData;
                    leftLayout.setOnClickListener(this);

                    String imageUrl = ImageUrlUtils.buildImageUrl(0,
                            IMAGE_SIZE, IMAGE_SIZE,
                            leftData.getImageUrl());
                    ImageLoader.getInstance().displayImage(imageUrl, leftImage, displayOptions);
                    tags = leftData.getTags();
                    // Only the first tag is shown; a null or empty list hides the label.
                    if (tags == null || tags.isEmpty()) {
                        leftTag.setVisibility(View.GONE);
                    } else {
                        TopicTag tag = tags.get(0);
                        leftTag.setText(tag.getName());
                        leftTag.setVisibility(View.VISIBLE);
                    }

                    leftTitle.setText(leftData.getTitle());
                    setPrice(leftPrice, leftData.getPrice());
                    setOriginalPrice(leftOriginalPrice,
                            leftData.getOriginalPrice());
                    leftSource.setText(leftData.getSource());

                    // type 4 marks an item that carries a coupon
                    if (!TextUtils.isEmpty(leftData.getCouponPrice().trim()) && leftData.getType() == 4) {
                        // A coupon needs both a non-blank couponPrice and type 4; the badge then
                        // replaces the tag set above. For example, couponPrice " 10 " passes the
                        // trim check and is shown untrimmed.
                        leftTagLayout.setVisibility(View.VISIBLE);
                        leftTagPrice.setText(leftData.getCouponPrice());
                        leftTag.setVisibility(View.GONE);
                        leftCouponTag.setVisibility(View.VISIBLE);
                    } else {
                        // Without a coupon only the coupon views are hidden, and the tag keeps the
                        // visibility chosen from its tags list.
                        leftTagLayout.setVisibility(View.GONE);
                        leftCouponTag.setVisibility(View.GONE);
                    }
                }
            } else {
                // INVISIBLE keeps the empty column's space. leftItem is not cleared, so if the
                // same object is bound again later, the column is only made visible, not refilled.
                leftLayout.setVisibility(View.INVISIBLE);
            }
        }

        if (rightLayout != null) {
            if (rightData != null) {
                rightLayout.setVisibility(View.VISIBLE);
                // Same reference check as the left column: only a different MainItem object
                // reloads the image and texts.
                if (rightData != rightItem) {
                    rightItem = rightData;
                    rightLayout.setOnClickListener(this);
                    String imageUrl = ImageUrlUtils.buildImageUrl(0,
                            IMAGE_SIZE, IMAGE_SIZE,
                            rightData.getImageUrl());
                    ImageLoader.getInstance()
                            .displayImage(imageUrl, rightImage,
                                    displayOptions);
                    tags = rightData.getTags();

                    if (tags == null || tags.isEmpty()) {
                        rightTag.setVisibility(View.GONE);
                    } else {
                        TopicTag tag = tags.get(0);
                        rightTag.setText(tag.getName());
                        rightTag.setVisibility(View.VISIBLE);
                    }

                    rightTitle.setText(rightData.getTitle());
                    setPrice(rightPrice, rightData.getPrice());
                    setOriginalPrice(rightOriginalPrice,
                            rightData.getOriginalPrice());
                    rightSource.setText(rightData.getSource());

                    // Same coupon rule as the left column: a non-blank couponPrice with type 4
                    // shows the badge and hides the tag.
                    if (!TextUtils.isEmpty(rightData.getCouponPrice().trim()) && rightData.getType() == 4) {
                        rightTagLayout.setVisibility(View.VISIBLE);
                        rightCouponTag.setVisibility(View.VISIBLE);
                        rightTag.setVisibility(View.GONE);
                        rightTagPrice.setText(rightData.getCouponPrice());
                    } else {
                        rightTagLayout.setVisibility(View.GONE);
                        rightCouponTag.setVisibility(View.GONE);
                    }
                }
            } else {
                rightLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both column layouts share this listener, so the clicked view's id tells which stored
        // item to open.
        int id = view.getId();
        switch (id) {
            case R.id.item_layout_left:
                // Opening needs an Activity, so with any other context, or before any bind, the
                // click is ignored. Type 4 items go through openMainItemWithStat and all others
                // through openOutlinkOrDetail.
                if (leftItem != null && getContext() instanceof Activity) {
                    if (leftItem.getType() == 4) {
                        TaokeLauncher.openMainItemWithStat(
                                (Activity) getContext(), leftItem);
                    } else {
                        TaokeLauncher.openOutlinkOrDetail(
                                (Activity) getContext(), leftItem);
                    }
                }
                break;
            case R.id.item_layout_right:
                if (rightItem != null && getContext() instanceof Activity) {
                    if (rightItem.getType() == 4) {
                        TaokeLauncher.openMainItemWithStat(
                                (Activity) getContext(), rightItem);
                    } else {
                        TaokeLauncher.openOutlinkOrDetail(
                                (Activity) getContext(), rightItem);
                    }
                }
                break;
        }
    }
}
