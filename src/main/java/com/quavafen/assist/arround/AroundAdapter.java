/*
 * Binds AroundItem entries to list rows for the nearby service screen and also handles row taps.
 * Each row shows an optional title with a small left icon, and an optional "more" link dispatched
 * through CarLifeActionRouter. It also shows the shop's name, address and distance, a call button
 * that opens a chooser of phone numbers, and a wrapped set of product-type tags. A row tap either
 * opens a web page or starts CarlifeDetailActivity, depending on the ShopProduct's action.
 * setItems only stores the list, so callers must call notifyDataSetChanged afterwards.
 */
package com.quavafen.assist.arround;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.LeftDrawableAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.assist.AssistConfig;
import com.quavafen.carlife.CarLifeActionRouter;
import com.quavafen.carlife.detail.CarlifeDetailActivity;
import com.quavafen.carlife.edit.bean.ShopPhone;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.quavafen.R;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.LinesLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 附近服务列表的Adapter
 * </p>
 * 
 */
public class AroundAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setItems runs. getCount then reports zero, and getAroundItem returns null.
     */
    private ArrayList<AroundItem> items;
    private ImageLoader imageLoader;
    /**
     * Shared by every title icon load. It shows a placeholder while loading and caches in memory
     * and on disk.
     */
    private DisplayImageOptions displayOptions;

    @Override
    public Object getItem(int position) {
        return getAroundItem(position);
    }

    public AroundAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.carlife_default_pic_list)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    }

    public void setItems(ArrayList<AroundItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null only when no list is set. A position outside the list throws from ArrayList.
     */
    public AroundItem getAroundItem(int position) {
        AroundItem product = items != null ? items.get(position) : null;
        return product;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views are cached in a ViewHolder in the row's tag.
        // Recycled rows reuse that holder. Every bind below therefore has to reset each view, or a
        // recycled row would keep the previous item's state.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.assist_around_service_item_layout, parent, false);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.assist_arround_item_title);
            holder.shopNameView = (TextView) convertView
                    .findViewById(R.id.assist_arround_shop_title);
            holder.addressView = (TextView) convertView
                    .findViewById(R.id.assist_around_addr);
            holder.distanceView = (TextView) convertView
                    .findViewById(R.id.assist_around_distance);
            holder.moreView = (TextView) convertView
                    .findViewById(R.id.assist_around_show_more);
            holder.moreLayout = convertView
                    .findViewById(R.id.assist_show_more_layout);
            holder.callView = (TextView) convertView
                    .findViewById(R.id.assist_around_call);
            holder.productLayout = convertView
                    .findViewById(R.id.assist_arround_product_layout);
            holder.brandLayout = (LinesLayout) convertView
                    .findViewById(R.id.assist_around_4sbrand_container2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AroundItem item = getAroundItem(position);
        if (item != null) {
            if(TextUtils.isEmpty(item.getTitle())) {
                holder.titleView.setVisibility(View.GONE);
            }else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(item.getTitle());
                // The icon is drawn as the title's left compound drawable, 18dp square.
                LeftDrawableAware imageAware = new LeftDrawableAware(holder.titleView, DensityUtils.dip2px(18), DensityUtils.dip2px(18));
                if (!TextUtils.isEmpty(item.getImageUrl())) {
                    imageLoader.displayImage(item.getImageUrl(), imageAware, displayOptions);
                } else {
                    // With no URL, any load still pending on this recycled view is cancelled and
                    // the old drawable cleared. Otherwise the previous item's icon could appear or
                    // arrive late.
                    imageLoader.cancelDisplayTask(imageAware);
                    holder.titleView.setCompoundDrawables(null, null, null, null);
                }
            }
            
            if(TextUtils.isEmpty(item.getMoreText())) {
                holder.moreLayout.setVisibility(View.GONE);
            }else {
                holder.moreLayout.setVisibility(View.VISIBLE);
                holder.moreView.setText(item.getMoreText());
                // A new listener on each bind captures this row's item, so a recycled row
                // dispatches its own item.
                holder.moreView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        CarLifeActionRouter.dispatchAction(item, context);
                    }
                });
            }

            // Expects every item to carry a ShopProduct with a non-null phone list. labels gets
            // one entry per phone, so the dialog index maps straight onto phones.
            final ShopProduct product = item.getItem();
            holder.shopNameView.setText(product.getName());
            holder.addressView.setText(product.getAddress());
            holder.distanceView.setText(product.getDistance());
            final List<ShopPhone> phones = product.getPhones();
            final String[] labels = new String[phones.size()];
            // For TYPE_FIVE shops with more than one number, each label adds the contact name in
            // the form "number (name)". Otherwise labels are bare numbers. A tap dials the number
            // alone. An empty phone list gives an empty dialog.
            if (product.getServiceType() == AssistConfig.TYPE_FIVE 
                    && phones.size() > 1) {
                int i = 0;
                for (ShopPhone phone : phones) {
                    labels[i] = phone.phone + " (" + phone.name + ")";
                    i++;
                }
            } else {
                int j = 0;
                for (ShopPhone phone : phones) {
                    labels[j] = phone.phone;
                    j++;
                }
            }
            // labels and phones are final locals captured per bind, so each row dials from its own
            // list.
            holder.callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.carlife_detail_call)
                            .setItems(labels, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtils.callPhone(context, phones.get(which).phone);
                                }
                            }).show();
                }
            });
            // With product types, the product area gets a 10dp bottom margin and the tag views are
            // rebuilt from scratch. This clears tags left by a recycled row. Otherwise the margin
            // is 14dp and the tag area is hidden.
            if (product.getProdTypeList() != null
                    && product.getProdTypeList().size() != 0) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.productLayout
                        .getLayoutParams();
                lp.bottomMargin = DensityUtils.dip2px(10);
                holder.brandLayout.setVisibility(View.VISIBLE);
                holder.brandLayout.removeAllViews();
                int pading = context.getResources().getDimensionPixelSize(
                        R.dimen.map_marker_detail_item_car_brand_item_margin);
                int linePadding = context
                        .getResources()
                        .getDimensionPixelSize(
                                R.dimen.map_marker_detail_item_car_brand_line_margin);
                holder.brandLayout.setLinePadding(linePadding);
                holder.brandLayout.setItemPadding(pading);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // One tag view per product type: 13sp white text on a fixed background colour,
                // with 7dp padding left and right.
                for (String prod : product.getProdTypeList()) {
                    TextView view = new TextView(context);
                    view.setTextSize(13);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.parseColor("#47a9d5"));
                    view.setPadding(DensityUtils.dip2px(7), 0, DensityUtils.dip2px(7), 0);
                    view.setText(prod);
                    holder.brandLayout.addView(view, params);
                }
            } else {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.productLayout
                        .getLayoutParams();
                lp.bottomMargin = DensityUtils.dip2px(14);
                holder.brandLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Child views of one row, stored in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView shopNameView;
        TextView addressView;
        TextView distanceView;
        TextView moreView;
        View moreLayout;
        TextView callView;
        View productLayout;
        LinesLayout brandLayout;
    }

    /**
     * Reads the action from the ShopProduct, not from the AroundItem. Action 2 opens
     * product.getValue() in a web view titled with the shop name. Any other action starts the
     * detail screen with the product id and service type, adding the merchant id when the type is
     * 13. FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShopProduct product = getAroundItem(position).getItem();
        int type = product.getServiceType();
        if(product.getAction() == 2) {
            AppUtils.openWebView(context, product.getValue(), product.getName());
        }else {
            Intent intent = new Intent(context, CarlifeDetailActivity.class);
            intent.putExtra("detail_id", product.getId());
            intent.putExtra("detail_type", type);
            if(type == 13) {
                intent.putExtra("group_merchantid", product.getMerchantId());
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
