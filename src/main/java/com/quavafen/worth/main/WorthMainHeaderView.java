/*
 * Builds its four parts in code and stacks them vertically, each hidden until its setter gets
 * data. The tag titles exist twice: once in the header and once as a pinned copy placed in a
 * container the caller supplies. Both copies report to this view, which mirrors the selection into
 * both and forwards it to the caller's listener. Banner auto-scroll follows the shown flag: onShow
 * and onHide start and stop it, and setBannerData restarts it when new banners arrive while shown.
 * destroy releases the pager and adapter and detaches every listener.
 */
package com.quavafen.worth.main;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.AutoScrollLoopViewPager;
import com.quavafen.view.component.BannerPagerAdapter;
import com.quavafen.worth.main.model.WorthMainData;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Header of the worth-buy feed: a banner pager, a row of entry boxes, the 最会买 entry and the
 * tag titles. Banners and boxes are JSON objects of the discovery answer ({img, action} and
 * {icon, title, action}); a tap dispatches their launch JSON. Parts without data are hidden.
 */
public class WorthMainHeaderView extends LinearLayout implements WorthTagListTitleContainer.OnTagSelectedListener {

    private AutoScrollLoopViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private LinearLayout boxLayout;
    private TextView zuihuimaiView;
    private WorthTagListTitleContainer tagTitle;
    private WorthTagListTitleContainer pinnedTagTitle;
    private WorthTagListTitleContainer.OnTagSelectedListener tagListener;

    /**
     * Counts only the entries that were real JSON objects, so the counts can be lower than the
     * list sizes; they decide visibility and scrolling.
     */
    private int bannerCount = 0;
    private int boxCount = 0;
    private String zuihuimaiUrl;
    /**
     * Set by onShow and cleared by onHide and destroy; it decides whether new banners start
     * scrolling at once.
     */
    private boolean shown = false;

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.worth_main_topic_default_pic)
            .showImageForEmptyUri(R.drawable.worth_main_topic_default_pic)
            .cacheInMemory(true).cacheOnDisk(true).build();

    public WorthMainHeaderView(Context context) {
        this(context, null);
    }

    public WorthMainHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        Context context = getContext();

        bannerPager = new AutoScrollLoopViewPager(context);
        bannerAdapter = new BannerPagerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setVisibility(GONE);
        // The banner height is fixed at 150dp whatever the picture size.
        addView(bannerPager, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(150.0F)));

        boxLayout = new LinearLayout(context);
        boxLayout.setOrientation(HORIZONTAL);
        boxLayout.setVisibility(GONE);
        int boxPadding = DensityUtils.dip2px(8.0F);
        boxLayout.setPadding(0, boxPadding, 0, boxPadding);
        addView(boxLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        zuihuimaiView = new TextView(context);
        zuihuimaiView.setText(R.string.worth_zuihuimai);
        zuihuimaiView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        zuihuimaiView.setGravity(Gravity.CENTER_VERTICAL);
        zuihuimaiView.setPadding(DensityUtils.dip2px(12.0F), 0, 0, 0);
        zuihuimaiView.setVisibility(GONE);
        zuihuimaiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(zuihuimaiUrl)) {
                    AppUtils.openWebView(getContext(), zuihuimaiUrl,
                            getContext().getString(R.string.worth_zuihuimai));
                }
            }
        });
        addView(zuihuimaiView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(44.0F)));

        tagTitle = new WorthTagListTitleContainer(context);
        // The header's own titles report to this view, not straight to the caller, so the pinned
        // copy can be kept in step.
        tagTitle.setOnTagSelectedListener(this);
        tagTitle.setBackgroundColor(Color.WHITE);
        addView(tagTitle, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(44.0F)));
    }

    /**
     * Banners: JSON objects with "img" and "action". Null or empty hides the pager.
     */
    public void setBannerData(ArrayList bannerList) {
        // Scrolling is stopped before the adapter is emptied and refilled, and restarted at the
        // end only if the header is shown.
        bannerPager.stopAutoScroll();
        bannerAdapter.clear();
        bannerCount = 0;
        if (bannerList != null) {
            for (Object obj : bannerList) {
                // Entries that are not JSON objects are skipped and not counted.
                if (obj instanceof JSONObject) {
                    // Final, so each click listener keeps its own banner's "action" string.
                    final JSONObject banner = (JSONObject) obj;
                    ImageView image = new ImageView(getContext());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(banner.optString("img"), image, imageOptions);
                    image.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LaunchDispatcher.dispatchJson(v.getContext(), banner.optString("action"));
                        }
                    });
                    bannerAdapter.addView(image);
                    bannerCount++;
                }
            }
        }
        bannerPager.setVisibility(bannerCount > 0 ? VISIBLE : GONE);
        if (shown) {
            // startBannerScroll itself still refuses to scroll a single banner.
            startBannerScroll();
        }
    }

    /**
     * Boxes: JSON objects with "icon", "title" and "action", shown side by side in equal widths.
     */
    public void setBoxData(ArrayList boxList) {
        boxLayout.removeAllViews();
        boxCount = 0;
        if (boxList != null) {
            for (Object obj : boxList) {
                if (obj instanceof JSONObject) {
                    // Width 0 with weight 1 gives every box an equal share of the row; with four
                    // boxes each gets a quarter.
                    boxLayout.addView(createBox((JSONObject) obj),
                            new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                    boxCount++;
                }
            }
        }
        boxLayout.setVisibility(boxCount > 0 ? VISIBLE : GONE);
    }

    /**
     * The address of the 最会买 page; null hides its entry.
     */
    public void setZuihuimaiData(String url) {
        zuihuimaiUrl = url;
        // An empty string hides the entry just as null does, and the click handler checks again
        // before opening the page.
        zuihuimaiView.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
    }

    /**
     * Shows the tags in the header and in pinnedContainer, the copy that stays at the top while
     * the header is scrolled away; both select the same tag. The first valid tag is selected.
     */
    public void setTagData(ArrayList<WorthMainData> list, ViewGroup pinnedContainer,
                           WorthTagListTitleContainer.OnTagSelectedListener listener) {
        tagListener = listener;
        // The pinned copy is created only once; later calls reuse it and ignore a different
        // container.
        if (pinnedTagTitle == null && pinnedContainer != null) {
            pinnedTagTitle = new WorthTagListTitleContainer(getContext());
            pinnedTagTitle.setOnTagSelectedListener(this);
            pinnedContainer.addView(pinnedTagTitle, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Both rows get the same list and the same second argument -1, so they start with the same
        // selection.
        tagTitle.setTags(list, -1);
        if (pinnedTagTitle != null) {
            pinnedTagTitle.setTags(list, -1);
        }
    }

    @Override
    public void onTagSelected(WorthMainData data) {
        // Both rows are updated by tag id whichever one was tapped, so the two copies show the
        // same tag before the caller hears of it.
        tagTitle.setSelectedTag(data.getTagId());
        if (pinnedTagTitle != null) {
            pinnedTagTitle.setSelectedTag(data.getTagId());
        }
        if (tagListener != null) {
            tagListener.onTagSelected(data);
        }
    }

    /**
     * Builds one 40dp icon over a 12sp title; the whole box, not just the icon, takes the tap.
     */
    private View createBox(final JSONObject box) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView icon = new ImageView(getContext());
        int iconSize = DensityUtils.dip2px(40.0F);
        layout.addView(icon, new LayoutParams(iconSize, iconSize));
        ImageLoader.getInstance().displayImage(box.optString("icon"), icon, imageOptions);

        TextView title = new TextView(getContext());
        title.setText(box.optString("title"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        layout.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchDispatcher.dispatchJson(v.getContext(), box.optString("action"));
            }
        });
        return layout;
    }

    /**
     * The header's own tag titles; WorthFragment pins the other copy once these scroll away.
     */
    public View getVisualTagTitle() {
        return tagTitle;
    }

    public int getBannerCount() {
        return bannerCount;
    }

    public void startBannerScroll() {
        // A single banner gets no auto-scroll; at least two are needed.
        if (bannerCount > 1) {
            bannerPager.startAutoScroll();
        }
    }

    public void stopBannerScroll() {
        bannerPager.stopAutoScroll();
    }

    public boolean hasData() {
        // Any of banners, boxes or tags makes the header count as having data; the zuihuimai entry
        // alone does not.
        return bannerCount > 0 || boxCount > 0 || !tagTitle.getTags().isEmpty();
    }

    public void onShow() {
        shown = true;
        startBannerScroll();
    }

    public void onHide() {
        shown = false;
        stopBannerScroll();
    }

    public void destroy() {
        // Clearing shown first means a later setBannerData will not restart scrolling on the
        // released pager.
        shown = false;
        bannerPager.release();
        bannerAdapter.destroy();
        // Listeners are dropped here and on both rows, so no selection reaches the caller after
        // destroy.
        tagListener = null;
        tagTitle.setOnTagSelectedListener(null);
        if (pinnedTagTitle != null) {
            pinnedTagTitle.setOnTagSelectedListener(null);
        }
    }
}
