/*
 * Abstract LinearLayout base for shop detail screens. The data constructor stores the detail bean,
 * service type and shop id, then calls the subclass's fillContent; the protected show and add
 * helpers bind addresses, phones, comments, recommendations, service rows and group-buy lists into
 * views looked up by id. Those helpers wire click listeners that launch comment, composer, edit,
 * navigation and detail activities, passing detailType and shopId as extras. The listener fields
 * already exist when fillContent runs, but activity is only set later through setActivity, so it
 * must be set before any click that uses it.
 */
package com.quavafen.carlife.detail.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.CarLifeActionRouter;
import com.quavafen.carlife.comment.CommentActivity;
import com.quavafen.carlife.comments.CarlifeCommentsActivity;
import com.quavafen.carlife.comments.CommentInfoBean;
import com.quavafen.carlife.detail.CarlifeDetailActivity;
import com.quavafen.carlife.detail.data.ServiceDetailBean;
import com.quavafen.carlife.detail.data.ShopDetailBean;
import com.quavafen.carlife.edit.AddInfoActivity;
import com.quavafen.carlife.edit.bean.ParkingPriceBean;
import com.quavafen.carlife.edit.bean.ParkingPriceDetailBean;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.carlife.edit.bean.ShopPhone;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.list.view.GrouponProductItem;
import com.quavafen.carlife.map.activity.MapNaviActivity;
import com.quavafen.carlife.type.RecommendIcons;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;
import com.quavafen.stats.StatsReporter;
import com.quavafen.utils.AppUtils;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

public abstract class CarlifeDetailContentBase<T extends ShopDetailBean> extends LinearLayout {

    /**
     * Released and cleared by destroyWebView; nothing in this class assigns it.
     */
    protected WebView webView;
    /**
     * Sent as an extra by every launched activity; 1 selects the parking behaviour in showAddress,
     * and 5 adds phone names in showPhones.
     */
    protected int detailType;
    protected long shopId;
    /**
     * Null until setActivity is called; startNavigation, the phone dialog and every
     * startActivitySafely call use it.
     */
    protected Activity activity;
    /**
     * Declared as ShopDetailBean, but addSupplyItem casts it to ServiceDetailBean.
     */
    protected ShopDetailBean detailData;

    /**
     * Assigned only by the data constructor, so the other constructors leave it null and remote
     * recommend icons need that constructor.
     */
    protected ImageLoader imageLoader;

    public CarlifeDetailContentBase(Context context) {
        this(context, null);
    }

    public CarlifeDetailContentBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarlifeDetailContentBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Chains through the three-argument constructor, so this class's listener fields exist before
     * fillContent runs; fields declared in the subclass are still uninitialized at that point,
     * because Java runs them only after this constructor returns.
     */
    public CarlifeDetailContentBase(Context context, T detailsBeanData, int type, long id) {
        this(context);
        imageLoader = ImageLoader.getInstance();
        detailData = detailsBeanData;
        setIds(type, id);
        fillContent(context, detailsBeanData);
    }

    private void setIds(int type, long id) {
        detailType = type;
        shopId = id;
    }

    protected abstract void fillContent(Context context, T detailsBeanData);

    /**
     * Opens the full comment list for the shop; used by the first comment row and by the comments
     * title.
     */
    protected OnClickListener commentsClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent commentsListIntent = new Intent(getContext(), CarlifeCommentsActivity.class);
            commentsListIntent.putExtra("comment_shop_id", shopId);
            commentsListIntent.putExtra("detail_type", detailType);
            AppUtils.startActivitySafely(activity, commentsListIntent);
        }
    };

    /**
     * Opens the comment composer for the shop; wired to the invite button when there are no
     * comments.
     */
    protected OnClickListener commentClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent directIntent = new Intent(getContext(), CommentActivity.class);
            directIntent.putExtra("service_type", detailType);
            directIntent.putExtra("merchantid", shopId);
            AppUtils.startActivitySafely(activity, directIntent);
        }
    };

    /**
     * Passes shopId as comment_product_id rather than comment_shop_id.
     */
    protected OnClickListener productCommentsClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent commentsListIntent = new Intent(getContext(), CarlifeCommentsActivity.class);
            commentsListIntent.putExtra("comment_product_id", shopId);
            commentsListIntent.putExtra("detail_type", detailType);
            AppUtils.startActivitySafely(activity, commentsListIntent);
        }
    };

    /**
     * Appends a row asking the user to supply missing info and makes the whole container open
     * AddInfoActivity in report mode; editMode 2 prefills one empty phone, 3 prefills one parking
     * price entry, and any other value sends only the merchant id with no edit_type.
     */
    protected void addSupplyItem(int resId, LinearLayout container, final int editMode) {
        View item = inflate(getContext(), R.layout.carlife_detail_supply_item_layout, null);
        ImageView iv = (ImageView) item.findViewById(R.id.carlife_detail_supply_iconview);
        // Mode-specific icon background colours; other modes keep the layout's own background.
        if (editMode == 2) {
            iv.setBackgroundColor(-11091352);
        } else if (editMode == 3) {
            iv.setBackgroundColor(-25701);
        }
        TextView tv = (TextView) item.findViewById(R.id.carlife_detail_supply_text);
        tv.setText(resId);
        // Padding is cleared and the click listener is set on the container, not the new row, so a
        // tap anywhere in the container starts the edit.
        container.setPadding(0, 0, 0, 0);
        container.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddInfoActivity.class);
                intent.putExtra("is_edit", true);
                intent.putExtra("service_type", detailType);
                intent.putExtra("editmode_report", true);

                ShopInfoBean temp = new ShopInfoBean();
                // detailData must be a ServiceDetailBean here, or the cast throws
                // ClassCastException.
                temp.merchantId = ((ServiceDetailBean) detailData).merchantId;
                if (editMode == 3) {
                    // Prefills one price entry with type 1 covering the whole day, 00:00 to
                    // 24:00.
                    temp.priceList = new ArrayList<ParkingPriceBean>();

                    ParkingPriceBean ppb = new ParkingPriceBean();
                    ppb.type = 1;
                    ppb.details = new ArrayList<ParkingPriceDetailBean>();
                    ParkingPriceDetailBean detail = new ParkingPriceDetailBean();
                    detail.beginTime = "00:00";
                    detail.endTime = "24:00";
                    ppb.details.add(detail);

                    temp.priceList.add(ppb);
                    intent.putExtra("edit_type", 3);
                } else if (editMode == 2) {
                    temp.phones = new ArrayList<ShopPhone>();
                    temp.phones.add(new ShopPhone());
                    intent.putExtra("edit_type", 2);
                }
                intent.putExtra("shopinfo", temp);
                getContext().startActivity(intent);
            }
        });
    }

    private View createRecommendItemView(Context cx, final ServiceDetailBean.ServiceItem item) {
        View reItem = View.inflate(cx, R.layout.carlife_detail_recommend_line_item, null);
        TextView tv = (TextView) reItem.findViewById(R.id.carlife_detail_recommend_text);
        ImageView v = (ImageView) reItem.findViewById(R.id.carlife_detail_recommend_icon);
        tv.setText(item.content);
        // Any non-zero action adds the "more" drawable at the right end of the text.
        if (item.action != 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                    R.drawable.detail_comments_more_selector), null);
        }
        // A remote icon URL takes precedence; otherwise a local icon is chosen by item type.
        if (item.icon != null && !item.icon.isEmpty()) {
            imageLoader.displayImage(item.icon, v);
        } else {
            Drawable icon = RecommendIcons.getIcon(cx, item.type);
            v.setImageDrawable(icon);
        }

        // Only the text view takes clicks, and the router receives the whole item.
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CarLifeActionRouter.dispatchAction(item, getContext());
            }
        });

        return reItem;
    }

    protected void addRecommendList(Context cx, ArrayList<ServiceDetailBean.ServiceItem> list) {
        LinearLayout container = (LinearLayout) findViewById(R.id.detail_shop_recommend_linearlayout);
        // A null or empty list hides the container. Otherwise one LayoutParams instance is shared
        // by every row, so a later change to lp would affect all of them.
        if (list != null && list.size() > 0) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.weight = 1;
            lp.topMargin = cx.getResources().getDimensionPixelSize(R.dimen.edit_comment_margin);
            for (int i = 0; i < list.size(); i++) {
                final ServiceDetailBean.ServiceItem item = list.get(i);
                View itemView = createRecommendItemView(cx, item);

                container.addView(itemView, lp);
            }

        } else {
            container.setVisibility(View.GONE);
        }
    }

    protected void addCommentsList(Context cx, ArrayList<CommentInfoBean> list) {
        LinearLayout container = (LinearLayout) findViewById(R.id.detail_comments_itemList_linearlayout);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView commentInvite = (TextView) findViewById(R.id.detail_comment_invite_text);
        Button commentInviteBtn = (Button) findViewById(R.id.detail_comment_invite_bt);
        // Only the first comment is shown, and tapping it opens the full list. With no comments
        // the invite views keep their layout visibility and the button opens the composer.
        if (list != null && list.size() > 0) {
            commentInvite.setVisibility(View.GONE);
            commentInviteBtn.setVisibility(View.GONE);
            CommentItemView itemView = new CommentItemView(cx);
            itemView.bindComment(list.get(0));
            itemView.setOnClickListener(commentsClickListener);
            container.addView(itemView, lp);
        } else {
            commentInviteBtn.setOnClickListener(commentClickListener);
        }
    }

    protected void showCommentsTitle(Context cx, int commentsNum) {
        TextView commentsTitle = (TextView) findViewById(R.id.detail_comments_info_textview);
        // E.g. 3 comments produce the title followed by "(3)"; with 0 the compound drawables are
        // cleared and no click listener is set.
        commentsTitle.setText(cx.getString(R.string.detail_comments_info_title) + "(" + commentsNum
                + ")");
        if (commentsNum == 0) {
            commentsTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            commentsTitle.setOnClickListener(commentsClickListener);
        }
    }

    protected void showAddress(Context cx, final ServiceDetailBean detail) {
        // With no address nothing is bound or wired, so the address views keep their layout
        // defaults.
        if (detail != null && detail.address != null && !detail.address.equals("")) {
            TextView addressTextView = (TextView) findViewById(R.id.detail_address_textview);
            addressTextView.setText(detail.address);
            Button goAddAddressButton = (Button) findViewById(R.id.detail_address_navigaion_button);
            View addressContainerLayt = findViewById(R.id.detail_address_inner_relativelayout);

            OnClickListener addressClickListener = new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A parking spot that is not open shows a confirm dialog first; the positive
                    // button navigates and the negative button only dismisses.
                    if (detailType == 1 && !detail.open) {
                        // 为车位并且未开放，提示！
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.carlife_park_not_opening_notice_title)
                                .setMessage(R.string.carlife_park_not_opening_notice_msg)
                                .setPositiveButton(R.string.detail_goto,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                startNavigation(detail);

                                            }
                                        })
                                .setNegativeButton(R.string.carlife_park_not_opening_notice_nagtive,
                                        null).show();
                    } else {
                        // 开放的直接跳。
                        startNavigation(detail);
                    }

                }
            };
            // The button and the surrounding container share one listener.
            goAddAddressButton.setOnClickListener(addressClickListener);
            addressContainerLayt.setOnClickListener(addressClickListener);

        }
    }

    private void startNavigation(ServiceDetailBean detail) {
        Intent goMapNavi = new Intent(getContext(), MapNaviActivity.class);
        goMapNavi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goMapNavi.putExtra("navigation_end_addr", detail.address);
        goMapNavi.putExtra("position_latitude", detail.lat);
        goMapNavi.putExtra("position_longitude", detail.lng);
        goMapNavi.putExtra("title_name", detail.shopName);
        // activity must already be set through setActivity, or this call throws
        // NullPointerException; the stats event is reported after the launch.
        activity.startActivity(goMapNavi);
        StatsReporter.reportEvent(activity, "goto_from_detail");
    }

    protected void showPhones(final Context cx, ArrayList<ShopPhone> phones) {
        if (phones != null && !phones.isEmpty()) {
            // Builds the displayed string, joined by "、", and the matching dialog items in one
            // pass; e.g. type 5 with phones 111/A and 222/B gives "111 (A)、222 (B)", while a
            // single phone or any other type gives just the numbers.
            String phoneStr = "";
            final String[] itemArray = new String[phones.size()];
            int i = 0;
            // Names are appended only when detailType is 5 and there is more than one phone.
            if (detailType == 5 && phones.size() > 1) {
                for (ShopPhone p : phones) {
                    phoneStr += p.phone + " (" + p.name + ")";
                    if (i < phones.size() - 1) {
                        phoneStr += "、";
                    }
                    itemArray[i] = p.phone + " (" + p.name + ")";
                    i++;
                }
            } else {
                for (ShopPhone p : phones) {
                    phoneStr += p.phone;
                    if (i < phones.size() - 1) {
                        phoneStr += "、";
                    }
                    itemArray[i] = p.phone;
                    i++;
                }
            }

            TextView phoneTextView = (TextView) findViewById(R.id.detail_phone_textview);
            phoneTextView.setText(phoneStr);
            View callContainerLayt = findViewById(R.id.detail_phone_inner_relativelayout);
            Button goCallPhoneButton = (Button) findViewById(R.id.detail_phone_call_button);
            OnClickListener callClickListener = new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
                    dlgBuilder.setTitle(R.string.carlife_detail_call).setItems(itemArray,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int which) {
                                    // Dials with the chosen entry's text exactly as listed,
                                    // including the name suffix when present.
                                    AppUtils.callPhone(cx, itemArray[which]);
                                }
                            }).show();
                }
            };
            callContainerLayt.setOnClickListener(callClickListener);
            goCallPhoneButton.setOnClickListener(callClickListener);
        } else {
            // The phone container must be a LinearLayout in the layout for this cast. Its existing
            // children are hidden, and the mode-2 supply row is then appended visible.
            LinearLayout container = (LinearLayout) findViewById(R.id.detail_phone_inner_relativelayout);
            for (int index = 0; index < container.getChildCount(); index++) {
                View child = container.getChildAt(index);
                child.setVisibility(View.GONE);
            }
            addSupplyItem(R.string.detail_complete_info_phone, container, 2);
        }
    }

    /** 创建服务项目条目 */
    protected View createServerItemView(Context cx, final ShopProduct product, boolean isLastItem) {
        RelativeLayout reItem = (RelativeLayout) View.inflate(cx,
                R.layout.carlife_detail_server_line_item, null);
        // Fixed row height of 80dp, converted to pixels through DensityUtils.
        reItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(80.0F)));
        TextView name = (TextView) reItem.findViewById(R.id.server_name);
        name.setText(product.getName());

        RatingBar ratingBar = (RatingBar) reItem.findViewById(R.id.server_star);
        ratingBar.setRating(product.getStar());
        if (isLastItem) {
            View spareLine = reItem.findViewById(R.id.server_item_sprate_line);
            spareLine.setVisibility(View.GONE);
        }

        TextView price = (TextView) reItem.findViewById(R.id.server_price);
        // Text from the first "/" to the end is shrunk to 78% and drawn in the light text colour;
        // e.g. "30/hour" styles "/hour", index 2 to 7. Without a slash the price is shown plain.
        int slashPosition = product.getPrice().indexOf("/");
        if (slashPosition != -1) {
            SpannableString styledText = new SpannableString(product.getPrice());
            styledText.setSpan(new RelativeSizeSpan(0.78f), slashPosition,
                    product.getPrice().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.light_text_color)),
                    slashPosition, product.getPrice().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            price.setText(styledText);
        } else {
            price.setText(product.getPrice());
        }

        TextView commentNum = (TextView) reItem.findViewById(R.id.server_comment_num);
        commentNum.setText(String.format(getContext().getString(R.string.detail_shop_server_comment_num), product.getCommentNum()));

        Button commitServerButton = (Button) reItem.findViewById(R.id.server_commit_server);
        // Opens the composer for this product with its id and name, flagged with
        // comment_with_broke.
        commitServerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent directIntent = new Intent(getContext(), CommentActivity.class);
                directIntent.putExtra("service_type", detailType);
                directIntent.putExtra("merchantid", shopId);
                directIntent.putExtra("productid", product.getId());
                directIntent.putExtra("comment_with_broke", true);
                directIntent.putExtra("broke_serviec_name", product.getName());
                AppUtils.startActivitySafely(activity, directIntent);
            }
        });

        // Tapping the row opens the comment list for this shop and product.
        reItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent commentsListIntent = new Intent(getContext(), CarlifeCommentsActivity.class);
                commentsListIntent.putExtra("comment_shop_id", shopId);
                commentsListIntent.putExtra("detail_type", detailType);
                commentsListIntent.putExtra("comment_product_id", product.getId());
                commentsListIntent.putExtra("server_name", product.getName());
                AppUtils.startActivitySafely(activity, commentsListIntent);
            }
        });

        return reItem;

    }

    /** 创建团购条目 */
    private View createGrouponItemView(Context cx, final ShopProduct product) {
        GrouponProductItem grouponItem = new GrouponProductItem(getContext());
        grouponItem.bind(product);
        grouponItem.setGouponListItem(true);
        grouponItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Action 2 passes the product's value and name to the toolbar web view; any other
                // action opens a new detail screen for the product with its merchant id and
                // service type.
                if (product.getAction() == 2) {
                    AppUtils.openWebViewWithToolbar(getContext(),
                            product.getValue(),
                            product.getName());
                } else {
                    Intent intent = new Intent(getContext(), CarlifeDetailActivity.class);
                    intent.putExtra("detail_id", product.getId());
                    intent.putExtra("group_merchantid", product.getMerchantId());
                    intent.putExtra("detail_type", product.getServiceType());
                    getContext().startActivity(intent);
                }
            }
        });
        return grouponItem;
    }

    /** 团购列表 */
    protected void showGroupon(final Context cx, final ServiceDetailBean detail) {

        final LinearLayout groupContainer = (LinearLayout) findViewById(R.id.detail_shop_group_linearlayout);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = cx.getResources().getDimensionPixelSize(R.dimen.comp_seperate_line_left_margin_for_group);
        // detail must be non-null; a null or empty groupBuys list hides the whole group section.
        if (detail.groupBuys != null && detail.groupBuys.size() > 0) {
            TextView grouponTitle = (TextView) findViewById(R.id.detail_shop_groupon_title);
            grouponTitle.setText(getContext().getString(R.string.detail_shop_groupon_title,
                    detail.groupBuys.size()));
            // Each item is followed by a 1px separator, so items and separators alternate in the
            // container; from index 2 on both are hidden, leaving the first two items visible.
            for (int i = 0; i < detail.groupBuys.size(); i++) {
                final ShopProduct item = detail.groupBuys.get(i);
                View itemView = createGrouponItemView(cx, item);
                groupContainer.addView(itemView);

                ImageView seperateLine = new ImageView(cx);
                LayoutParams seplp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                seperateLine.setBackgroundColor(cx.getResources().getColor(
                        R.color.edit_seperate_line));
                seperateLine.setLayoutParams(seplp);
                groupContainer.addView(seperateLine);
                if (i >= 2) {
                    itemView.setVisibility(View.GONE);
                    seperateLine.setVisibility(View.GONE);
                }
            }

            // The "more" link depends on groupBuyCount, not on the list size, and its label shows
            // groupBuyCount - 2; e.g. a count of 5 reads as 3 more.
            if (detail.groupBuyCount > 2) {
                final TextView showMoreTextView = (TextView) findViewById(R.id.detail_groupon_show_more);
                showMoreTextView.setVisibility(View.VISIBLE);
                showMoreTextView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reveals every child, items and separators alike, then hides the link so
                        // it acts once.
                        for (int k = 0; k < groupContainer.getChildCount(); k++) {
                            View showItem = groupContainer.getChildAt(k);
                            showItem.setVisibility(View.VISIBLE);
                        }
                        showMoreTextView.setVisibility(View.GONE);
                    }
                });
                showMoreTextView
                        .setText(String.format(getContext().getString(R.string.carlife_groupon_list_more),
                                detail.groupBuyCount - 2));
            }

        } else {
            View groupLayout = findViewById(R.id.detail_groupon_container);
            groupLayout.setVisibility(View.GONE);
        }
    }

    public void destroyWebView() {
        if (webView != null) {
            WebViewInterfaceUtils.destroyWebView(webView);
            // Clearing the field makes repeated calls do nothing.
            webView = null;
        }
    }

}
