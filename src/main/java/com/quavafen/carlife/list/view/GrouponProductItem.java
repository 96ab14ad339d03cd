/*
 * Renders one ShopProduct as a list row: the constructors inflate the row layout and init looks up
 * its child views, bind fills them from a product, and setGouponListItem switches between the
 * groupon look and the plain look. Selection mode (setCanBeSelect plus the checked listener) and
 * search mode (setSearchType) are plain flags read during bind, so they must be set before bind
 * for the row to reflect them. setGouponListItem(true) registers this class as the row view's
 * click listener, and onClick then opens a web page or the detail screen for the bound product.
 */
package com.quavafen.carlife.list.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.detail.CarlifeDetailActivity;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.ImageUrlUtils;
import com.quavafen.view.component.MTextView;

import java.util.List;

public class GrouponProductItem extends RelativeLayout implements
        View.OnClickListener {

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private Context context;
    private View itemView;

    private ImageView productImage;
    private MTextView multiNameText;
    private TextView nameText;
    private TextView summaryText;
    private TextView priceText;
    private TextView oldPriceText;
    private TextView distanceText;
    private TextView sourceText;
    private ImageView tagImage;

    private TextView buyNumText;
    private CheckBox chooseBox;
    private ShopProduct product;

    private boolean canBeSelect = false;

    private CompoundButton.OnCheckedChangeListener checkedListener;
    private TextView propertyText;
    private boolean searchMode;

    /**
     * Inflates the layout with v only to obtain its layout params and does not attach it, so the
     * row is not a child of this RelativeLayout; callers must add getProductItemView() to their
     * list, not this object.
     */
    public GrouponProductItem(ViewGroup v, Context context){
        super(context);
        itemView = LayoutInflater.from(context).inflate(
                R.layout.carlife_product_listitem_view, v, false);
        init(context);
    }

    public GrouponProductItem(Context context){
        this(context, null);
    }

    /**
     * Here the layout is inflated into this object, and inflate returns this, so itemView and the
     * object are the same view.
     */
    public GrouponProductItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemView = inflate(getContext(),
                R.layout.carlife_product_listitem_view, this);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The default list picture is shown while loading, on failure and for an empty URL, and
        // images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.carlife_default_pic_list)
                .showImageForEmptyUri(R.drawable.carlife_default_pic_list).showImageOnLoading(R.drawable.carlife_default_pic_list)
                .cacheInMemory(true).cacheOnDisk(true).build();
        imageLoader = ImageLoader.getInstance();

        summaryText = (TextView) itemView.findViewById(R.id.product_summary);
        distanceText = (TextView) itemView.findViewById(R.id.product_distance);
        productImage = (ImageView) itemView.findViewById(R.id.product_img);
        nameText = (TextView) itemView.findViewById(R.id.product_name);
        multiNameText = (MTextView) itemView.findViewById(R.id.product_name_multi);
        oldPriceText = (TextView) itemView.findViewById(R.id.product_oldprice);
        priceText = (TextView) itemView.findViewById(R.id.product_price);
        propertyText = (TextView) itemView.findViewById(R.id.search_property);
        chooseBox = (CheckBox) itemView.findViewById(R.id.choose);
        buyNumText = (TextView) itemView.findViewById(R.id.product_buynum);
        sourceText  = (TextView) itemView.findViewById(R.id.product_groupon_source);
        tagImage = (ImageView) itemView.findViewById(R.id.product_tag);
    }

    public void bind(ShopProduct product) {
        this.product = product;
        summaryText.setText(product.getAddress());
        String name = product.getName();
        // Names longer than 23 characters are cut to 23 and get three dots, so a 30-character name
        // shows as 26 characters; both name views get the text because setGouponListItem decides
        // which one is visible.
        if(!TextUtils.isEmpty(name) && name.length() > 23){
            name = name.substring(0, 23) +"...";
            nameText.setText(name);
            multiNameText.setMText(name);
        }else{
            multiNameText.setMText(name);
            nameText.setText(product.getName());
        }

        // getOldPrice must not be null; fromJson stores an empty string for a missing oldprice,
        // which hides the view while keeping its space.
        if (product.getOldPrice().equals("")) {
            oldPriceText.setVisibility(View.INVISIBLE);
        } else {
            // The padding spaces are inside the span, so the strike line runs a little past the
            // digits on both sides.
            SpannableString ss = new SpannableString(" "+product.getOldPrice() + " ");
            StrikethroughSpan sp = new StrikethroughSpan();
            ss.setSpan(sp, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            oldPriceText.setText(ss);
        }
        priceText.setText(product.getPrice());
        buyNumText.setText(product.getBuyNums());
        // Requests the image at the size declared in the layout params rather than the measured
        // size, which is available before the view has been laid out.
        int imageWidth = productImage.getLayoutParams().width;
        int imageHeight = productImage.getLayoutParams().height;
        imageLoader.displayImage(ImageUrlUtils.getWebpUrl(imageWidth, imageHeight, product.getIcon()), productImage, options);

        bindPropertyText(product);
        bindSourceTags(sourceText);
        // In selection mode the listener is attached after setChecked, so restoring the saved
        // state does not fire it, and the tag carries the product for the listener to read.
        // Otherwise the listener is removed before unchecking, so the reset does not fire it
        // either.
        if (canBeSelect) {
            chooseBox.setTag(product);
            chooseBox.setVisibility(View.VISIBLE);
            chooseBox.setChecked(product.isSelected());
            chooseBox.setOnCheckedChangeListener(checkedListener);
            distanceText.setVisibility(View.GONE);
        } else {
            chooseBox.setOnCheckedChangeListener(null);
            chooseBox.setTag(null);
            chooseBox.setVisibility(View.GONE);
            chooseBox.setChecked(false);
            // Distance is shown only outside selection mode and only when the product has distance
            // text.
            if(TextUtils.isEmpty(product.getDistance())){
                distanceText.setVisibility(View.GONE);
            }else {
                distanceText.setVisibility(View.VISIBLE);
                distanceText.setText(product.getDistance());
            }
        }
        setProdructTag(product.getCanOrder());
    }

    /**
     * Maps canOrder 0 to no badge, 1 to the no-order badge and 2 to the free-shipping badge; any
     * other value leaves the badge as the previous bind set it.
     */
    private void setProdructTag(int canOrder) {
        switch (canOrder) {
            case 0: //可以下单
                tagImage.setVisibility(View.GONE);
                break;
            case 1:
                tagImage.setVisibility(View.VISIBLE);
                tagImage.setBackgroundResource(R.drawable.carlife_groupon_no_order);
                break;
            case 2:
                tagImage.setVisibility(View.VISIBLE);
                tagImage.setBackgroundResource(R.drawable.carlife_groupon_free_shipping);
                break;
        }
    }

    /**
     * Also sets distance visibility, which bind sets again, so whichever of the two runs last
     * decides it. The false branch does not remove a click listener set by an earlier true call.
     */
    public void setGouponListItem(boolean showAsGroupon) {
        if (showAsGroupon) {
            summaryText.setVisibility(GONE);
            multiNameText.setVisibility(VISIBLE);
            nameText.setVisibility(GONE);
            sourceText.setVisibility(VISIBLE);
            itemView.setOnClickListener(this);
            distanceText.setVisibility(GONE);
        } else {
            summaryText.setVisibility(VISIBLE);
            multiNameText.setVisibility(GONE);
            nameText.setVisibility(VISIBLE);
            sourceText.setVisibility(GONE);
            distanceText.setVisibility(VISIBLE);
        }
    }

    public void setSearchType(boolean searchType){
    	searchMode = searchType;
    }
    /**
     * Shows the service type name on its type color only in search mode; setSearchType must run
     * before bind to take effect.
     */
    private void bindPropertyText(ShopProduct product) {
    	if(searchMode){
    		propertyText.setVisibility(View.VISIBLE);
    		int color = AroundItemHolder.colorForType(product.getServiceType());
    		propertyText.setBackgroundColor(color);
    		propertyText.setText(CarlifeTypeNames.getTypeName(context, product.getServiceType()));
    	}else{
    		propertyText.setVisibility(View.GONE);
    	}
    }

    @Override
    public void onClick(View v) {
        int serviceType = product.getServiceType();
        // Action 2 opens value as a web page titled with the name; otherwise only service type 13
        // opens the detail screen with id, type and merchant id as extras, and other types do
        // nothing. Requires bind to have run first.
        if (product.getAction() == 2) {
            AppUtils
                    .openWebViewWithToolbar(context, product.getValue(),
                            product.getName());
        } else if(serviceType == 13) {
            Intent i = new Intent(context, CarlifeDetailActivity.class);
            i.putExtra("detail_id", product.getId());
            i.putExtra("detail_type", serviceType);
            i.putExtra("group_merchantid", product.getMerchantId());
            context.startActivity(i);
        }
    }


    public View getProductItemView() {
        return itemView;
    }

    public boolean isCanBeSelect() {
        return canBeSelect;
    }

    public void setCanBeSelect(boolean canBeSelect) {
        this.canBeSelect = canBeSelect;
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return checkedListener;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.checkedListener = onCheckedChangeListener;
    }

    /**
     * With no brand pairs the text and background are left unchanged; with one pair its name is
     * shown on a rounded 2dp background in its color, or white when the color is empty; with
     * several, a fixed multi-brand label and background are used.
     */
    private void bindSourceTags(TextView sourceText){
        List<Pair<String, String>> tags = product.getBrandObjs();
        if(null != tags && !tags.isEmpty()){
            if(tags.size() == 1){
                Pair<String, String> source = tags.get(0);
                sourceText.setText(source.first);
                String color = TextUtils.isEmpty(source.second)?"#ffffff":source.second;
                // Color.parseColor throws IllegalArgumentException for a color string it cannot
                // parse, such as one without a leading hash.
                int colorValue = Color.parseColor(color);
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(colorValue);
                gd.setCornerRadius(DensityUtils.dip2px(2.0F));
                gd.setStroke(0, 0);
                sourceText.setBackgroundDrawable(gd);
            }else{
                sourceText.setBackgroundResource(R.drawable.carlife_goupon_multi_source);
                sourceText.setText("多品牌");
            }
        }
    }
}
