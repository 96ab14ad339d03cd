/*
 * Builds the shop page of a detail screen. The base class calls fillContent, which inflates the
 * shop layout into this view and then fills each section in a fixed order, ending with the
 * shop-info tabs. The helpers and the webView, activity, detailType and shopId fields used here
 * come from the base class. The last section switches between an HTML introduction and a service
 * list, and its buttons open the comment screen or the full service list, passing the shop's type
 * and id.
 */
package com.quavafen.carlife.detail.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.carlife.comment.CommentActivity;
import com.quavafen.carlife.detail.ShopServerActivity;
import com.quavafen.carlife.detail.data.ServiceDetailBean;
import com.quavafen.carlife.detail.data.ShopDetailBean;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

public class ShopDetailView extends CarlifeDetailContentBase<ServiceDetailBean> {

    public ShopDetailView(Context context, ServiceDetailBean serviceDetailBean, int type, long id) {
        super(context, serviceDetailBean, type, id);
    }

	@Override
	protected void fillContent(Context context, ServiceDetailBean serviceDetail) {
		// The cast requires the bean to be a ShopDetailBean; any other ServiceDetailBean makes it
		// throw ClassCastException.
		inflateShopLayout(context, (ShopDetailBean) serviceDetail);
	}

    /**
     * 加载商户详情页面
     *
     * @param context 上下文
     * @param shopDetail 商户详情数据
     */
    private void inflateShopLayout(Context context, ShopDetailBean shopDetail) {

        // Inflating with this as root attaches the layout at once, so every findViewById in the
        // helpers below depends on this running first.
        LayoutInflater.from(context).inflate(R.layout.carlife_detail_for_shop, this);

		ServiceDetailBean detailInfo = (ServiceDetailBean) shopDetail;

        hideAttributeLayout(context, detailInfo.pluginIds);     //隐藏插件栏

		//网友推荐
		addRecommendList(context, detailInfo.recommends);
		//网友点评
        addCommentsList(context, detailInfo.comments);
        //地址和电话
        showAddress(context, detailInfo);
        showPhones(context, detailInfo.phones);
        showCommentsTitle(context, detailInfo.commentsNum);
        showGroupon(context, detailInfo);
        bindShopInfo(context, detailInfo);
    }

    private void hideAttributeLayout(Context context, ArrayList<Integer> pluginIds) {

        LinearLayout plugin_linearLayout = (LinearLayout) this.findViewById(R.id.detail_shop_attribute_linearLayout);
        plugin_linearLayout.setVisibility(View.GONE);
    }

    //商户详情 tab切换（商户浏览 和 服务 ）
    private void bindShopInfo(Context context, ServiceDetailBean detailInfo) {
        final ArrayList<ShopProduct> services = detailInfo.services;
        final TextView moreShopTab = ((TextView) this
                .findViewById(R.id.detail_shop_info_more_shop_tab));
        final TextView moreServerTab = ((TextView) this
                .findViewById(R.id.detail_shop_info_more_server_tab));

        webView = (WebView) this.findViewById(R.id.detail_shop_info_introductions_textview);
        // Loads the introduction as an HTML string with an empty base URL and UTF-8 encoding.
        webView.loadDataWithBaseURL("", detailInfo.introduce, "text/html", "utf-8", null);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        final LinearLayout serverListLayout = (LinearLayout) this.findViewById(R.id.detail_shop_more_servers_linearlayout);
        final TextView showMoreView = (TextView) this.findViewById(R.id.detail_server_show_more);
        final TextView inviteText = (TextView) this.findViewById(R.id.detail_server_comment_invite_text);
        final Button inviteButton = (Button) this.findViewById(R.id.detail_server_comment_invite_bt);

        moreShopTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the tab that is already active does nothing. Otherwise the selection,
                // colors and visibility of both panes are swapped together, so exactly one pane
                // shows.
                if (webView.getVisibility() == View.VISIBLE) {
                    return;
                }

                moreServerTab.setSelected(false);
                moreShopTab.setSelected(true);
                moreShopTab.setTextColor(getResources().getColor(R.color.maincolor));
                moreServerTab.setTextColor(getResources().getColor(R.color.choose_auxiliary_text_color));
                webView.setVisibility(View.VISIBLE);
                serverListLayout.setVisibility(View.GONE);
            }
        });


        moreServerTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the shop tab: returns early when the service list is already showing.
                if (serverListLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                moreServerTab.setSelected(true);
                moreShopTab.setSelected(false);
                moreShopTab.setTextColor(getResources().getColor(R.color.choose_auxiliary_text_color));
                moreServerTab.setTextColor(getResources().getColor(R.color.maincolor));
                serverListLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });
        LinearLayout.LayoutParams tagTitleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tagTitleParams.leftMargin = (int) context.getResources().getDimensionPixelSize(
                R.dimen.detail_comment_author_info_text_size);
        // With no services, the invite button and text stay visible, and the show-more link and
        // its separator line are hidden.
        if (services == null || services.size() <= 0) {

            final View inviteView = this.findViewById(R.id.detail_server_show_more_sperate_line);
            inviteView.setVisibility(View.GONE);
            showMoreView.setVisibility(View.GONE);

            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), CommentActivity.class);
                    // These extras tell CommentActivity which detail type and which merchant the
                    // comment is for.
                    intent.putExtra("service_type", detailType);
                    intent.putExtra("merchantid", shopId);

                    intent.putExtra("comment_with_broke", true);
                    AppUtils.startActivitySafely(activity,intent);
                }
            });

        } else {

            inviteButton.setVisibility(View.GONE);
            inviteText.setVisibility(View.GONE);

            for (int i = 0; i < services.size(); i++) {

                // Only the first service in the data list is flagged as first shown.
                boolean isFirstShow = i == 0;
                ShopProduct shopProduct = services.get(i);
                View itemView = this.createServerItemView(context,
                        shopProduct, isFirstShow);
                // Each item is inserted at index 0, so the screen order is the reverse of the
                // data. Services A, B, C appear as C, B, A, with A, the flagged one, at the
                // bottom.
                serverListLayout.addView(itemView, 0);
            }

            showMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ShopServerActivity.class);
                    intent.putExtra("shop_type", detailType);
                    intent.putExtra("shop_id", shopId);
                    AppUtils.startActivitySafely(activity,intent);
                }
            });

            // The label uses serviceCount from the data, not the size of the list shown, so it can
            // report more services than are listed here.
            showMoreView.setText(this.getContext().getString(R.string.detail_shop_show_all_server, detailInfo.serviceCount));

        }
    }
}
