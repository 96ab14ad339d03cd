/*
 * Feeds a RecyclerView with a headline list built from HeadlineHomeBean pages: an optional guide
 * image at the top, article rows in multi-, big- or small-image layouts, server-supplied ads drawn
 * in the same article layouts, Baidu native ads placed at data positions 11, 17, 23 and so on once
 * at least twelve articles and one native ad are loaded, and a footer view supplied by the caller.
 * setData replaces the article and native-ad lists and appendData extends them. The position
 * helpers toDataPosition, isArticlePosition, getArticle, getNativeResponse and getArticleCount
 * convert adapter positions into list indexes, so a change to one of them needs matching changes
 * in the others. Binding reports article exposure every five rows, records ad impressions, and
 * remembers clicks so that titles turn grey after the next refresh. The adapter keeps all of this
 * state in its own fields and redraws everything with notifyDataSetChanged.
 */
package com.quavafen.headline.adapter;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobad.feeds.NativeResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavafen.ad.AdStatusManager;
import com.quavafen.ad.AdInfo;
import com.quavafen.ad.thirdparty.ThirdPartyAdManager;
import com.quavafen.ad.click.AdClickManager;
import com.quavafen.ad.request.AdManager;
import com.quavafen.headline.feed.HeadlineApi;
import com.quavafen.headline.model.HeadlineHomeBean;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.CommonStatisticsController;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.utils.LogUtils;

import java.util.ArrayList;

public class HeadlineHomeAdapter extends RecyclerView.Adapter {

    /**
     * Header view type, returned only for position 0 and only while a guide bean is set.
     */
    private static final int TYPE_GUIDE = -1;

    /**
     * Returned for positions past the article and ad rows. onCreateViewHolder's default branch
     * turns this type, and any other unlisted type, into the footer holder.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_MULTI_IMG = 10;
    private static final int TYPE_BIG_IMG = 11;
    private static final int TYPE_SMALL_IMG = 12;
    private static final int TYPE_BAIDU_AD = 20;

    /**
     * Articles and server ads that survived filterArticles. Rows are computed from this list
     * together with nativeResponses; positions are not stored one to one.
     */
    private ArrayList<HeadlineHomeBean.ArticleBean> articles;
    /**
     * Baidu native ads. They are reused in a cycle when there are more ad slots than responses.
     */
    private ArrayList<NativeResponse> nativeResponses;
    /**
     * Keys made from NativeResponse.toString() for Baidu ads that already had their view or click
     * statistics event logged. They are cleared when setData brings a non-null ad list.
     */
    private ArrayList<String> viewedAdTexts, clickedAdTexts;

    private View footerView;
    /**
     * Adapter position that the next bound row must pass before another exposure report is sent.
     * setData resets it to 0.
     */
    private int lastExposurePosition;

    /**
     * When non-null, the guide header takes position 0 and every data row moves down by one
     * adapter position.
     */
    private HeadlineHomeBean.HeadlineGuideBean guideBean;

    /**
     * The four option sets differ only in the placeholder drawable shown while loading, on failure
     * or for an empty URI. All of them cache in memory and on disk.
     */
    private DisplayImageOptions smallImageOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnFail(R.drawable.headline_default_small_img)
            .showImageForEmptyUri(R.drawable.headline_default_small_img)
            .showImageOnLoading(R.drawable.headline_default_small_img)
            .build();

    private DisplayImageOptions bigImageOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnFail(R.drawable.headline_default_big_img)
            .showImageForEmptyUri(R.drawable.headline_default_big_img)
            .showImageOnLoading(R.drawable.headline_default_big_img)
            .build();

    private DisplayImageOptions multiImageOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnFail(R.drawable.headline_default_multi_img)
            .showImageForEmptyUri(R.drawable.headline_default_multi_img)
            .showImageOnLoading(R.drawable.headline_default_multi_img)
            .build();

    private DisplayImageOptions baiduAdImageOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnFail(R.drawable.headline_default_baidu_ad_img)
            .showImageForEmptyUri(R.drawable.headline_default_baidu_ad_img)
            .showImageOnLoading(R.drawable.headline_default_baidu_ad_img)
            .build();

    /**
     * Shared click handler for server ad rows. The row's tag must be its AdInfo, which is passed
     * to the manager for ad source 2, 1 or 4. Other sources get no click call but are still marked
     * clicked below.
     */
    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof AdInfo) {
                AdInfo adInfo = (AdInfo) v.getTag();
                if (adInfo.getAd_source() == 2) {
                    AdClickManager.getInstance().performAdClick(adInfo.isAdClicked(), adInfo);
                } else if (adInfo.getAd_source() == 1) {
                    AdManager.getInstance(v.getContext()).performAdClick(adInfo.isAdClicked(), adInfo, 0, 0, 0, 0);
                } else if (adInfo.getAd_source() == 4) {
                    ThirdPartyAdManager.getInstance().performAdClick(adInfo, v.getWidth(), v.getHeight(), 0, 0, 0, 0);
                }

                // Only the first click is recorded. Setting the flag and refreshing makes
                // bindArticleCommon paint the title grey. The managers above read isAdClicked
                // before it is set here, so on the first click they receive false.
                if (!adInfo.isAdClicked()) {
                    AdStatusManager.getInstance().recordAdClick(adInfo);
                    adInfo.setAdClicked();
                    notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Resizes a Baidu ad image view so its height follows the loaded bitmap's aspect ratio at the
     * view's width.
     */
    private SimpleImageLoadingListener baiduImageWidthListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            if (loadedImage != null) {
                // 根据控件宽度和图片比例重新计算控件高度
                int width = view.getWidth();
                // Before layout the view reports width 0, so the width is estimated as the screen
                // width minus the common padding on both sides.
                if (width == 0) {
                    width = (int) (DensityUtils.getScreenWidth(QuavafenApplication.getContext()) - 2 * view.getContext().getResources().getDimension(R.dimen.headline_home_common_padding));
                }
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (null != lp && loadedImage.getHeight() > 0) {
                    // Example: width 1000 and a 640x320 bitmap give 1000 * 320 / 640 = 500 pixels.
                    // The multiplication runs first so that integer division does not cut the
                    // ratio down to zero.
                    lp.height = width * loadedImage.getHeight() / loadedImage.getWidth();
                    view.requestLayout();
                }
            }
        }
    };

    /**
     * Sets the decoded bitmap straight on the ImageView. Big-image and multi-image rows use this
     * listener; small-image rows pass none.
     */
    private SimpleImageLoadingListener imageListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null && view instanceof ImageView) {
                ((ImageView)view).setImageBitmap(loadedImage);
            }
        }
    };

    /**
     * Replaces the list contents with a first page. A null bean is ignored. A null Baidu list
     * keeps the previous native ads and their logged-event keys.
     */
    public void setData(HeadlineHomeBean bean) {
        if (bean != null) {
            if (articles == null) {
                articles = new ArrayList<>();
            }
            // Starting again at 0 makes the next bound row send a new exposure report.
            lastExposurePosition = 0;

            // 处理百度广告
            setNativeResponses((ArrayList<NativeResponse>) bean.getBaiduAdlist());

            // 处理文章数据
            articles.clear();
            articles.addAll(filterArticles(bean));

            notifyDataSetChanged();
        }
    }

    /**
     * Adds another page. It does not reset exposure tracking or the logged-event keys, so ads that
     * were already counted are not logged again.
     */
    public void appendData(HeadlineHomeBean bean) {
        if (bean != null) {
            if (articles == null) {
                articles = new ArrayList<>();
            }

            // 处理百度广告
            appendNativeResponses((ArrayList<NativeResponse>) bean.getBaiduAdlist());

            // 处理文章数据
            articles.addAll(filterArticles(bean));

            notifyDataSetChanged();
        }
    }

    /**
     * The three lists are created together, so viewedAdTexts and clickedAdTexts are non-null
     * whenever nativeResponses is.
     */
    private void setNativeResponses(ArrayList<NativeResponse> responses) {
        if (responses != null) {
            if (nativeResponses == null) {
                nativeResponses = new ArrayList<>();
                viewedAdTexts = new ArrayList<>();
                clickedAdTexts = new ArrayList<>();
            }
            viewedAdTexts.clear();
            clickedAdTexts.clear();

            nativeResponses.clear();
            nativeResponses.addAll(responses);
        }
    }

    private void appendNativeResponses(ArrayList<NativeResponse> responses) {
        if (responses != null) {
            if (nativeResponses == null) {
                nativeResponses = new ArrayList<>();
                viewedAdTexts = new ArrayList<>();
                clickedAdTexts = new ArrayList<>();
            }
            nativeResponses.addAll(responses);
        }
    }

    /**
     * Drops ad entries (is_ad 1) that carry no AdInfo, because they have nothing to show. Entries
     * with any other is_ad value are kept and end up bound without a click handler.
     */
    private ArrayList<HeadlineHomeBean.ArticleBean> filterArticles(HeadlineHomeBean bean) {
        ArrayList<HeadlineHomeBean.ArticleBean> result = new ArrayList<>();
        for (HeadlineHomeBean.ArticleBean ab : bean.getList()) {
            if (ab.getIs_ad() == 1 && ab.getCommonAdsModel() == null) {
                continue;
            }
            result.add(ab);
        }
        return result;
    }

    /**
     * A footer row exists only while this view is non-null, because getItemCount adds one only in
     * that case.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Big-image and small-image rows share one holder class. Its bigImage flag chooses the
        // image options and the listener at bind time.
        switch (viewType) {
            case TYPE_GUIDE:
                viewHolder = new GuideViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.headline_home_item_guide, parent, false));
                break;
            case TYPE_MULTI_IMG:
                viewHolder = new MultiImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.headline_home_item_multi_img_article, parent, false));
                break;
            case TYPE_BIG_IMG:
                viewHolder = new ImageArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.headline_home_item_big_img_article, parent, false), true);
                break;
            case TYPE_SMALL_IMG:
                viewHolder = new ImageArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.headline_home_item_small_img_article, parent, false), false);
                break;
            case TYPE_BAIDU_AD:
                viewHolder = new BaiduAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.headline_home_item_baidu_ad, parent, false));
                break;
            default:
                viewHolder = new FooterViewHolder(footerView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isGuidePosition(position)) {
            bindGuide((GuideViewHolder) holder);
            return;
        }

        // Footer positions fall outside the article count and are left unbound, because the footer
        // view arrives fully built.
        if (toDataPosition(position) < getArticleCount() && holder != null) {
            // A report is sent when scrolling passes the threshold or when row 0 is bound again.
            // Example: binding row 0 reports from 0 and sets the threshold to 5; rows 1 to 5 send
            // nothing; row 6 reports from 6 and moves the threshold to 11. These are adapter
            // positions, so they include the guide offset.
            if (lastExposurePosition < holder.getAdapterPosition() || holder.getAdapterPosition() == 0) {
                lastExposurePosition = holder.getAdapterPosition();

                // 上报从当前位置开始的文章
                HeadlineApi.getInstance().reportArticles(lastExposurePosition, articles);

                // 每5行上报一次
                lastExposurePosition += 5;
            }

            // The instanceof checks make sure a recycled holder is only cast to its own type.
            if (isArticlePosition(position)) {
                HeadlineHomeBean.ArticleBean ab = getArticle(position);
                if (holder instanceof MultiImageViewHolder) {
                    bindMultiImageArticle((MultiImageViewHolder) holder, ab);
                } else if (holder instanceof ImageArticleViewHolder) {
                    bindImageArticle((ImageArticleViewHolder) holder, ab);
                }
            } else {
                if (holder instanceof BaiduAdViewHolder) {
                    bindBaiduAd((BaiduAdViewHolder) holder, getNativeResponse(position));
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Server ads use the small layout when xmFlag is "icon" and the big layout otherwise.
        // Plain articles use style 4 for three images, -1 for small and anything else for big. Ads
        // never get the multi-image layout.
        int viewType;
        if (isGuidePosition(position)) {
            viewType = TYPE_GUIDE;
        } else if (toDataPosition(position) < getArticleCount()) {
            if (isArticlePosition(position)) {
                HeadlineHomeBean.ArticleBean ab = getArticle(position);
                AdInfo adInfo = ab.getCommonAdsModel();
                if (ab.getIs_ad() == 1 && adInfo != null) {
                    viewType = "icon".equals(adInfo.getXmFlag()) ? TYPE_SMALL_IMG : TYPE_BIG_IMG;
                } else {
                    switch (ab.getStyle()) {
                        case 4:
                            viewType = TYPE_MULTI_IMG;
                            break;

                        case -1:
                            viewType = TYPE_SMALL_IMG;
                            break;

                        default:
                            viewType = TYPE_BIG_IMG;
                            break;
                    }
                }
            } else {
                viewType = TYPE_BAIDU_AD;
            }
        } else {
            viewType = TYPE_FOOTER;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // With no articles the list is empty, and the guide and footer are hidden as well.
        if (!hasArticles()) {
            return 0;
        }
        int itemCount = getArticleCount();

        if (footerView != null) {
            itemCount++;
        }

        if (guideBean != null) {
            itemCount++;
        }
        return itemCount;
    }

    /**
     * Counts data rows, meaning articles plus interleaved Baidu slots. Ads are mixed in only when
     * there are at least 12 articles and at least one response. Example: 18 articles give 18 + (18
     * - 6) / 6 = 20 rows, with ads at data positions 11 and 17.
     */
    private int getArticleCount() {
        if (!hasArticles()) {
            return 0;
        } else if (articles.size() >= 12 && hasNativeResponses()) {
            return articles.size() + (articles.size() - 6) / 6;
        } else {
            return articles.size();
        }
    }

    /**
     * Converts an adapter position into a position among the article and ad rows by skipping the
     * guide header.
     */
    private int toDataPosition(int position) {
        if (guideBean != null) {
            position -= 1;
        }
        return position;
    }

    /**
     * Maps an ad slot to a response. Data positions 11, 17 and 23 give indexes (11 - 6) / 6 = 0, 1
     * and 2. An index past the end of the list wraps with modulo, so with two responses the slots
     * show 0, 1, 0, 1.
     */
    private NativeResponse getNativeResponse(int position) {
        position = toDataPosition(position);
        NativeResponse result;
        if (!hasNativeResponses()) {
            result = null;
        } else {
            int nativeIndex = (position - 6) / 6;
            if (nativeIndex >= nativeResponses.size()) {
                result = nativeResponses.get(nativeIndex % nativeResponses.size());
            } else {
                result = nativeResponses.get(nativeIndex);
            }
        }
        return result;
    }

    /**
     * Subtracts the ad slots that come before a data position. Positions below 12 map directly.
     * Above that, (position - 6) / 6 ad slots precede the position, so position 12 maps to article
     * 11 and position 18 to article 16. The result is only meaningful for positions that
     * isArticlePosition accepts.
     */
    private HeadlineHomeBean.ArticleBean getArticle(int position) {
        position = toDataPosition(position);
        HeadlineHomeBean.ArticleBean result;
        if (!hasNativeResponses()) {
            result = articles.get(position);
        } else {
            if (position < 12) {
                result = articles.get(position);
            } else {
                result = articles.get(position - (position - 6) / 6);
            }
        }
        return result;
    }

    private boolean isGuidePosition(int position) {
        return position == 0 && guideBean != null;
    }

    /**
     * Ad slots are data positions where position + 1 is a multiple of 6 and at least 12, that is
     * 11, 17, 23 and so on. Every row below 11, and every row when there are no native ads, is an
     * article.
     */
    private boolean isArticlePosition(int position) {
        int pos = toDataPosition(position) + 1;
        return !hasNativeResponses() || pos < 12 || (pos % 6 != 0);
    }

    /**
     * A plain article shows its first thumbnail. Without one the image is set to INVISIBLE, which
     * keeps the row height. A server ad always shows its own image.
     */
    private void bindImageArticle(ImageArticleViewHolder holder, HeadlineHomeBean.ArticleBean ab) {
        bindArticleCommon(holder, ab);
        if (ab.getIs_ad() == 0) {
            // 绑定头条文章
            ArrayList<String> imgs = (ArrayList<String>) ab.getThumbnailArray();
            if (imgs != null && imgs.size() > 0) {
                holder.image.setVisibility(View.VISIBLE);
                String image = imgs.get(0);
                ImageLoader.getInstance().displayImage(image, holder.image, holder.bigImage ? bigImageOptions : smallImageOptions, holder.bigImage ? imageListener : null);
            } else {
                holder.image.setVisibility(View.INVISIBLE);
            }
        } else if (ab.getIs_ad() == 1 && ab.getCommonAdsModel() != null) {
            // 绑定服务器配置的广告
            AdInfo adInfo = ab.getCommonAdsModel();
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(adInfo.getImage(), holder.image, holder.bigImage ? bigImageOptions : smallImageOptions, holder.bigImage ? imageListener : null);
        }
    }

    /**
     * Fills up to three image slots from the thumbnails and hides the unused ones so that recycled
     * holders don't keep old pictures. A missing thumbnail list hides the whole strip.
     */
    private void bindMultiImageArticle(MultiImageViewHolder holder, HeadlineHomeBean.ArticleBean ab) {
        bindArticleCommon(holder, ab);

        if (ab.getIs_ad() == 0) {
            ArrayList<String> imgs = (ArrayList<String>) ab.getThumbnailArray();
            if (imgs != null) {
                holder.multiImageLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < 3; i++) {
                    if (i < imgs.size()) {
                        holder.images[i].setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(imgs.get(i), holder.images[i], multiImageOptions, imageListener);
                    } else {
                        holder.images[i].setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                holder.multiImageLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each view a branch touches is set both ways, visible and hidden, because holders are
     * recycled across rows of different content.
     */
    private void bindArticleCommon(ArticleViewHolder holder, HeadlineHomeBean.ArticleBean ab) {
        if (ab.getIs_ad() == 0) {
            // 绑定文章信息
            holder.titleText.setText(ab.getTitle());
            // Clicked titles are grey (0xff909090) and unclicked ones dark (0xff313131). Clicked
            // ads use the same colours.
            if (ab.isClicked()) {
                holder.titleText.setTextColor(0xff909090);
            } else {
                holder.titleText.setTextColor(0xff313131);
            }

            // getTagIconRes returns -1 for an unknown tag, and that hides the badge.
            if (getTagIconRes(ab.getTag()) != -1) {
                holder.tagImage.setVisibility(View.VISIBLE);
                holder.tagImage.setImageResource(getTagIconRes(ab.getTag()));
            } else {
                holder.tagImage.setVisibility(View.GONE);
            }

            if (ab.getReading() != 0) {
                holder.readingLayout.setVisibility(View.VISIBLE);
                holder.readingText.setText(String.valueOf(ab.getReading()));
            } else {
                holder.readingLayout.setVisibility(View.GONE);
            }

            holder.sourceText.setText(ab.getSource());

            if (TextUtils.isEmpty(ab.getTopic())) {
                holder.topicText.setVisibility(View.GONE);
            } else {
                holder.topicText.setVisibility(View.VISIBLE);
                // Only the leading '#' (span 0 to 1) is coloured blue; the topic itself keeps the
                // view's default text colour.
                SpannableString spannableString = new SpannableString("# " + ab.getTopic());
                spannableString.setSpan(new ForegroundColorSpan(0xff2f8de1), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.topicText.setText(spannableString);
            }

            // The listener reads the article back from the view tag instead of capturing it, so a
            // rebound row always acts on its current article.
            holder.rootLayout.setTag(ab);
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HeadlineHomeBean.ArticleBean tag = (HeadlineHomeBean.ArticleBean) v.getTag();
                    // The first click marks the article and refreshes the list so its title turns
                    // grey. The action is dispatched on every click.
                    if (!tag.isClicked()) {
                        tag.setClicked();
                        notifyDataSetChanged();
                    }
                    LaunchDispatcher.dispatchJson(v.getContext(), tag.getAction());
                }
            });
        } else if (ab.getIs_ad() == 1 && ab.getCommonAdsModel() != null) {
            // 绑定服务器下发的广告
            AdInfo adInfo = ab.getCommonAdsModel();

            holder.titleText.setText(adInfo.getTitle());
            if (adInfo.isAdClicked()) {
                holder.titleText.setTextColor(0xff909090);
            } else {
                holder.titleText.setTextColor(0xff313131);
            }

            holder.tagImage.setVisibility(View.VISIBLE);
            holder.tagImage.setImageResource(R.drawable.headline_generalize);
            holder.readingLayout.setVisibility(View.GONE);

            holder.sourceText.setText(adInfo.getAd_source_mark());

            holder.rootLayout.setTag(adInfo);
            holder.rootLayout.setOnClickListener(adClickListener);

            // Binding a server ad counts as showing it. reportAdShow skips any AdInfo that was
            // already shown.
            reportAdShow(adInfo);
        } else {
            // Rows with any other is_ad value bind no content and drop a click listener left over
            // from a previous row.
            holder.rootLayout.setOnClickListener(null);
        }
    }

    private void bindGuide(GuideViewHolder holder) {
        if (guideBean != null) {
            ImageLoader.getInstance().displayImage(guideBean.getImg(), holder.guideImage);
        }
    }

    private void bindBaiduAd(final BaiduAdViewHolder holder, final NativeResponse response) {
        if (response != null) {
            holder.titleText.setText(response.getTitle());
            // Clicked state is keyed by the response's toString, so it survives rebinding but is
            // lost when setData brings a new ad list.
            if (clickedAdTexts != null) {
                if (clickedAdTexts.contains(response.toString())) {
                    holder.titleText.setTextColor(0xff909090);
                } else {
                    holder.titleText.setTextColor(0xff313131);
                }
            }
            String brandName;
            // Uses the fixed brand label when the brand is empty or only repeats the title.
            if (TextUtils.isEmpty(response.getBrandName()) || response.getBrandName().equals(response.getTitle())) {
                brandName = "百度";
            } else {
                brandName = response.getBrandName();
            }
            holder.secondaryTitleText.setText(brandName);
            // baiduImageWidthListener resizes the image view to the picture's aspect ratio once
            // the image is decoded.
            ImageLoader.getInstance().displayImage(response.getImageUrl(), holder.image, baiduAdImageOptions, baiduImageWidthListener);
            ImageLoader.getInstance().displayImage(response.getAdLogoUrl(), holder.tagImage);

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    response.handleClick(v);
                    // The click goes to the SDK every time. The statistics event, the click key
                    // and the grey-title refresh happen once per response key.
                    if (clickedAdTexts != null && !clickedAdTexts.contains(response.toString())) {
                        CommonStatisticsController.getInstance().logEvent(
                                "click", "headline-native",
                                "baidu_ad", 0, response.getTitle(), "");
                        clickedAdTexts.add(response.toString());
                        notifyDataSetChanged();
                    }
                }
            });
            // The SDK impression is recorded on every bind. The "view" statistics event below is
            // logged only once per response key.
            response.recordImpression(holder.rootLayout);

            if (viewedAdTexts != null && !viewedAdTexts.contains(response.toString())) {
                CommonStatisticsController.getInstance().logEvent(
                        "view", "headline-native",
                        "baidu_ad", 0, response.getTitle(), "");
                viewedAdTexts.add(response.toString());
            }
        }
    }

    /**
     * Maps article tag codes 1 to 6 to their badge drawables. Any other code returns -1, which
     * callers treat as "no badge".
     */
    @DrawableRes
    private int getTagIconRes(int tag) {
        int result;
        switch (tag) {
            case 1:
                result = R.drawable.headline_original;
                break;

            case 2:
                result = R.drawable.headline_hot;
                break;

            case 3:
                result = R.drawable.headline_generalize;
                break;

            case 4:
                result = R.drawable.headline_recommend;
                break;

            case 5:
                result = R.drawable.headline_beauty;
                break;

            case 6:
                result = R.drawable.headline_top;
                break;

            default:
                result = -1;
                break;
        }
        return result;
    }

    /**
     * Sends a server ad's impression only once per AdInfo: isAdShow is set first, so later binds
     * of the same object do nothing. The status record and the log happen for every source, but
     * the impression report goes only to the manager for ad source 2, 1 or 4.
     */
    private void reportAdShow(AdInfo adInfo) {
        if (adInfo != null && !adInfo.isAdShow()) {
            adInfo.setAdShow(true);
            AdStatusManager.getInstance().recordAdShow(adInfo);
            LogUtils.error("headlineAd","adInfo = "+JSON.toJSONString(adInfo));

            if (adInfo.getAd_source() == 2) {
                AdClickManager.getInstance().reportImpressions(adInfo);
            } else if (adInfo.getAd_source() == 1) {
                AdManager.getInstance(QuavafenApplication.getContext()).reportImpressions(adInfo);
            } else if (adInfo.getAd_source() == 4) {
                ThirdPartyAdManager.getInstance().reportImpressions(adInfo);
            }
        }
    }

    private class GuideViewHolder extends RecyclerView.ViewHolder {

        private ImageView guideImage;

        public GuideViewHolder(View itemView) {
            super(itemView);
            guideImage = (ImageView) itemView.findViewById(R.id.headline_list_item_guide);
        }
    }

    /**
     * Wraps the view given to setFooterView. Every footer holder created wraps that same view
     * instance.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        FooterViewHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }

    /**
     * Views shared by the article layouts. Both the article and the server-ad branches of
     * bindArticleCommon fill them.
     */
    private class ArticleViewHolder extends RecyclerView.ViewHolder {

        View rootLayout;
        TextView titleText;
        ImageView tagImage;
        TextView sourceText;
        View readingLayout;
        TextView readingText;
        TextView topicText;

        ArticleViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            titleText = (TextView) itemView.findViewById(cn.udesk.R.id.title);
            tagImage = (ImageView) itemView.findViewById(R.id.tag_img);
            sourceText = (TextView) itemView.findViewById(R.id.text_source);
            readingLayout = itemView.findViewById(R.id.reading_layout);
            readingText = (TextView) itemView.findViewById(R.id.text_reading);
            topicText = (TextView) itemView.findViewById(R.id.text_topic);
        }
    }

    /**
     * Holds a strip of exactly three image slots. bindMultiImageArticle never shows more than
     * three thumbnails.
     */
    private class MultiImageViewHolder extends ArticleViewHolder {

        View multiImageLayout;
        ImageView[] images = new ImageView[3];

        MultiImageViewHolder(View itemView) {
            super(itemView);
            multiImageLayout = itemView.findViewById(R.id.multi_img_layout);
            images[0] = (ImageView) itemView.findViewById(R.id.img1);
            images[1] = (ImageView) itemView.findViewById(R.id.img2);
            images[2] = (ImageView) itemView.findViewById(R.id.img3);
        }
    }

    /**
     * bigImage is fixed when the holder is created from the view type and decides which
     * placeholder and load listener the image gets.
     */
    private class ImageArticleViewHolder extends ArticleViewHolder {

        boolean bigImage;
        ImageView image;

        public ImageArticleViewHolder(View itemView, boolean bigImage) {
            super(itemView);
            this.bigImage = bigImage;
            image = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    /**
     * Holds the views for a Baidu native ad row. The image view's height is changed at load time
     * by baiduImageWidthListener.
     */
    private class BaiduAdViewHolder extends RecyclerView.ViewHolder {

        View rootLayout;
        TextView titleText;
        TextView secondaryTitleText;
        ImageView image;
        ImageView tagImage;

        BaiduAdViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            titleText = (TextView) itemView.findViewById(cn.udesk.R.id.title);
            secondaryTitleText = (TextView) itemView.findViewById(R.id.secondary_title);
            image = (ImageView) itemView.findViewById(R.id.img);
            tagImage = (ImageView) itemView.findViewById(R.id.tag_img);
        }
    }

    /**
     * Returns false for a null list as well as an empty one, so callers can use it before any data
     * has arrived.
     */
    private boolean hasArticles() {
        return articles != null && !articles.isEmpty();
    }

    /**
     * Returns false for a null list as well as an empty one. When it is false, no ad slots are
     * created and every data row maps directly to an article.
     */
    private boolean hasNativeResponses() {
        return nativeResponses != null && !nativeResponses.isEmpty();
    }

    public HeadlineHomeBean.HeadlineGuideBean getGuideBean() {
        return guideBean;
    }

    /**
     * Does not call notifyDataSetChanged. The header and the shift of every row by one show up
     * only on the next refresh, for example from setData.
     */
    public void setGuideBean(HeadlineHomeBean.HeadlineGuideBean guideBean) {
        this.guideBean = guideBean;
    }
}
