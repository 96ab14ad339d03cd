/*
 * Builds a list row showing an image, title, price, a struck-through original price, a source
 * line, one tag and a postage marker, and binds either a ShopProduct or a MainItem into it. The
 * constructor inflates the layout, caches its child views and tags the row with the holder, so
 * CarlifeListAdapter can reuse it for service type 27 rows. Both bind methods share setPrice and
 * setStrikePrice, which add a full-width currency sign when it is missing. bind(MainItem)
 * remembers the last item and skips binding the same instance again.
 */
package com.quavafen.carlife.list.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.quavafen.R;
import com.quavafen.utils.ImageUrlUtils;
import com.quavafen.worth.main.model.MainItem;
import com.quavafen.worth.main.model.TopicTag;

import java.util.ArrayList;

public class WorthItemHolder
{
    private View itemView;
    private MainItem data;

    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public RelativeLayout tagLayout;
    private ImageView image;
    private TextView title;
    private TextView summary;
    private TextView price;
    public TextView tagText;

    private TextView source;
    private ViewGroup parent;
    private TextView priceSource;
    public TextView topTag;

    private View postage;
    private View postageDivider;

    public WorthItemHolder(Context context, ViewGroup parent)
    {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        // Images decode as RGB_565, two bytes per pixel with no alpha, halving memory compared
        // with ARGB_8888. resetViewBeforeLoading clears a recycled row's old picture before the
        // new one fades in over 500 ms.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;

        displayOptions =
                new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.worth_main_topic_default_pic)
                        .showImageForEmptyUri(R.drawable.worth_main_topic_default_pic)
                        .resetViewBeforeLoading(true).decodingOptions(o)
                        .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500)).cacheInMemory(true).cacheOnDisk(true).build();

        imageLoader = ImageLoader.getInstance();
        Resources res = context.getResources();
        int arcRadius = res.getDimensionPixelSize(R.dimen.worth_tag_radius);

        this.parent = parent;

        initViews();

        // CarlifeListAdapter recognises a recycled row as WorthItemHolder through this tag.
        itemView.setTag(this);
    }

    private void initViews()
    {
        itemView = inflater.inflate(R.layout.worth_main_list_normal_item, parent, false);
        image = (ImageView) itemView.findViewById(R.id.item_img);
        title = (TextView) itemView.findViewById(R.id.item_title);
        summary = (TextView) itemView.findViewById(R.id.item_summary);
        source = (TextView) itemView.findViewById(R.id.item_source);
        price = (TextView) itemView.findViewById(R.id.item_price);
        priceSource = (TextView) itemView.findViewById(R.id.item_price_source);
        tagText = (TextView) itemView.findViewById(R.id.item_tag);
        tagLayout = (RelativeLayout) itemView.findViewById(R.id.item_tag_layout);

        postage = itemView.findViewById(R.id.item_postage);
        postageDivider = itemView.findViewById(R.id.item_postage_divider);
        topTag = (TextView) itemView.findViewById(R.id.top_tag);
    }

    public void bind(ShopProduct product)
    {
        title.setText(product.getName());
        // The image URL is built from the ImageView's declared layout width and height, so it is
        // available before the view is measured.
        int width = image.getLayoutParams().width;
        int height = image.getLayoutParams().height;
        String url = ImageUrlUtils.buildImageUrl(0, width, height, product.getIcon());
        imageLoader.displayImage(url, image, displayOptions);
        setPrice(price, product.getPriceDesc());
        setStrikePrice(priceSource, product.getOldPrice());
        // Only the first brand and the first tag are shown. A null or empty list clears the source
        // text or hides the tag.
        if (product.getBrandObjs() == null || product.getBrandObjs().isEmpty()) {
            source.setText("");
        } else {
            source.setText(product.getBrandObjs().get(0).first);
        }
        if (product.getTags() == null || product.getTags().isEmpty()) {
            tagText.setVisibility(View.GONE);
        } else {
            Pair<String, String> pair = product.getTags().get(0);
            tagText.setText(pair.first);
            tagText.setVisibility(View.VISIBLE);
        }
        // A getCanOrder() value of 2 shows the postage marker and its divider; any other value
        // hides both.
        if (product.getCanOrder() == 2) {
            postage.setVisibility(View.VISIBLE);
            postageDivider.setVisibility(View.VISIBLE);
        } else {
            postage.setVisibility(View.GONE);
            postageDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Prefixes "￥" when it is missing, e.g. "12.5" becomes "￥12.5" while "￥12.5" stays as is. Null
     * or empty text is set unchanged.
     */
    public void setPrice(TextView textView, String price){
        if(!TextUtils.isEmpty(price) && !price.startsWith("￥")){
            price = "￥" + price;
        }
        textView.setText(price);
    }

    public void setStrikePrice(TextView textView, String price){
        if(!TextUtils.isEmpty(price) && !price.startsWith("￥")){
            price = "￥" + price;
        }
        setStrikeText(textView, price);
    }

    public void bind(MainItem item)
    {
        // This is an identity check: binding the same instance again is skipped, but a different
        // object with equal content is bound.
        if (item == data) {
            return;
        }

        // Made visible first because the coupon branch below hides it, and a recycled row may
        // still carry that hidden state.
        priceSource.setVisibility(View.VISIBLE);
        data = item;

        title.setText(item.getTitle());


        summary.setText(item.getSummary());

        int width = image.getLayoutParams().width;
        int height = image.getLayoutParams().height;
        String url = ImageUrlUtils.buildImageUrl(0, width, height, item.getImageUrl());
        imageLoader.displayImage(url, image, displayOptions);

        setPrice(price, item.getPrice());
        setStrikePrice(priceSource, item.getOriginalPrice());
        source.setText(item.getSource());

        // A top tag takes priority: the topic tag from getTags() is shown only when getTopTag() is
        // empty.
        if (!TextUtils.isEmpty(item.getTopTag())) {
            topTag.setVisibility(View.VISIBLE);
            topTag.setText(item.getTopTag());
        } else {
            topTag.setVisibility(View.GONE);
        }

        ArrayList<TopicTag> tags = item.getTags();
        if (tags != null && !tags.isEmpty() && TextUtils.isEmpty(item.getTopTag())) {
            TopicTag tag = tags.get(0);

            tagLayout.setBackgroundResource(R.drawable.worth_item_tag_background);
            tagText.setText(tag.getName());
            tagLayout.setVisibility(View.VISIBLE);
        } else {
            tagLayout.setVisibility(View.GONE);
        }

        // This runs after the tag block, so for type 4 without a top tag the coupon background and
        // text replace any topic tag. The price becomes the fixed label plus the coupon price, and
        // the struck original price is hidden.
        if(TextUtils.isEmpty(item.getTopTag()) && item.getType() == 4)
        {
            //优惠券
            tagLayout.setBackgroundResource(R.drawable.worth_item_favorable_tab_background);
            tagLayout.setVisibility(View.VISIBLE);
            tagText.setText(item.getCouponText());

            String priceStr = item.getCouponPrice();
            if(!TextUtils.isEmpty(priceStr) && !priceStr.startsWith("￥")){
                priceStr = "￥" + priceStr;
            }
            price.setText("券后价" + priceStr);
            priceSource.setVisibility(View.GONE);
        }

        // Postage here is shown for getPostageType() == 1, unlike the getCanOrder() == 2 test used
        // for ShopProduct.
        if(item.getPostageType() == 1) {
            postage.setVisibility(View.VISIBLE);
            postageDivider.setVisibility(View.VISIBLE);
        } else {
            postage.setVisibility(View.GONE);
            postageDivider.setVisibility(View.GONE);
        }

    }

    /**
     * Strikes through the whole text. Null or empty text is set without a span.
     */
    public void setStrikeText(TextView view, String text){
        if(!TextUtils.isEmpty(text)) {
            SpannableString spanned = new SpannableString(text);
            spanned.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spanned);
        } else {
            view.setText(text);
        }
    }

    public View getItemView()
    {
        return itemView;
    }
}
