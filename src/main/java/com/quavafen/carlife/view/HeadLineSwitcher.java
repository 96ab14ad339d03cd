/*
 * Alternates between two headline pages, each showing two banners with a title and an optional
 * image. The factory that creates both pages is installed in onFinishInflate, so the switcher has
 * to be inflated from a layout before setHeadlines is used. setHeadlines fills the hidden page,
 * then showNext brings it into view, so consecutive calls alternate between the two children.
 * Banner images share one set of display options.
 */
package com.quavafen.carlife.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.gift.HeadlinesBannerInfo;
import com.quavafen.quavafen.R;

public class HeadLineSwitcher extends ViewSwitcher {
    /**
     * Banner titles after one pair of surrounding quotes has been stripped.
     */
    private String firstTitleText;
    private String secondTitleText;
    /**
     * Re-pointed at views inside the hidden page on each setHeadlines call.
     */
    TextView firstTitle;
    TextView secondTitle;
    ImageView firstImage;
    ImageView secondImage;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    private DisplayImageOptions imageOptions;

    public HeadLineSwitcher(Context context) {
        this(context, null);
    }

    public HeadLineSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageOptions();
    }

    private void initImageOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 decodes at 2 bytes per pixel instead of 4, with no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The same drawable is shown while loading, on failure and for an empty URI; images are
        // cached in memory and on disk and fade in over 30 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.headline_ad_tag)
                .showImageForEmptyUri(R.drawable.headline_ad_tag)
                .showImageOnLoading(R.drawable.headline_ad_tag)
                .decodingOptions(options).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(30)).cacheOnDisk(true)
                .build();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // ViewSwitcher.setFactory immediately builds both children through makeView.
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                // The layout is inflated without a parent, so its root gets no layout params; they
                // are set here as full width, wrap height and vertically centred.
                HeadLineView lv = (HeadLineView) LayoutInflater.from(getContext()).inflate(R.layout.carlife_home_headline, null);
                lv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
                return lv;
            }
        });
    }

    public void setHeadlines(HeadlinesBannerInfo first, HeadlinesBannerInfo second, int animId) {
        // The hidden child is filled before it is shown, so the swap never displays half-updated
        // content.
        View next = getNextView();
        firstTitle = (TextView) next.findViewById(R.id.tv_news1);
        firstImage = (ImageView) next.findViewById(R.id.ad_news1);
        secondTitle = (TextView) next.findViewById(R.id.tv_news2);
        secondImage = (ImageView) next.findViewById(R.id.ad_news2);
        // Caps each title at 15 ems.
        firstTitle.setMaxEms(15);
        secondTitle.setMaxEms(15);

        // If either title view is missing the page is not switched.
        if (firstTitle != null && secondTitle != null) {
            // A null banner leaves that slot with whatever the page showed two switches earlier.
            if (first != null) {
                loadBannerImage(first, firstImage);
                // Strips one pair of surrounding quotes: the 6-character title "News" in quotes
                // becomes substring(1, 5), which is News.
                if (first.getTitle().startsWith("\"") && first.getTitle().endsWith("\"")) {
                    firstTitleText = first.getTitle().substring(1, first.getTitle().length() - 1);
                } else {
                    firstTitleText = first.getTitle();
                }

                firstTitle.setText(firstTitleText);
            }
            if (second != null) {
                loadBannerImage(second, secondImage);
                if (second.getTitle().startsWith("\"") && second.getTitle().endsWith("\"")) {
                    secondTitleText = second.getTitle().substring(1, second.getTitle().length() - 1);
                } else {
                    secondTitleText = second.getTitle();
                }
                secondTitle.setText(secondTitleText);
            }
            showNext();
        }
    }

    private void loadBannerImage(HeadlinesBannerInfo info, ImageView iv) {
        if (iv != null) {
            // A non-empty URL shows and loads the image, while an empty one hides the view. A null
            // info leaves the view as it was.
            if (info != null && !TextUtils.isEmpty(info.getImageUrl())) {
                // 显示图片
                iv.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(info.getImageUrl(), iv, imageOptions);
            } else if (info != null && TextUtils.isEmpty(info.getImageUrl())) {
                // 隐藏视图
                iv.setVisibility(View.GONE);
            }
        }
    }

}
