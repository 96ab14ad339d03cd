/*
 * Renders the detail page for a 4S dealer. The base class calls fillContent with the bean, which
 * inflates the 4S layout and then fills brand chips, recommendations, comments, address, phones,
 * groupon, the comment header and a two-tab shop-info panel. Every later lookup by id depends on
 * that inflate having run first. The shop-info tabs switch visibility between the introduction
 * WebView and the services list. The services branch opens either the full service list or the
 * comment screen, depending on whether any services exist.
 */
package com.quavafen.carlife.detail.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quavafen.carlife.comment.CommentActivity;
import com.quavafen.carlife.detail.ShopServerActivity;
import com.quavafen.carlife.detail.data.ServiceDetailBean;
import com.quavafen.carlife.detail.data.ShopDetailBean;
import com.quavafen.carlife.edit.bean.Car4SBrandBean;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.view.component.LinesLayout;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;

public class FourSShopContent extends CarlifeDetailContentBase<ServiceDetailBean> {

	/**
	 * Shared by every brand icon load: shows the list placeholder while loading and caches results
	 * in memory and on disk.
	 */
	private DisplayImageOptions imageOptions;

	public FourSShopContent(Context context, ServiceDetailBean dataBean, int detailType, long shopId) {
		super(context, dataBean, detailType, shopId);
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.carlife_default_pic_list).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	protected void fillContent(Context context, ServiceDetailBean detail) {
		bindLayout(context, detail);
	}
	
	private void bindLayout(Context context, ShopDetailBean dataBean) {
		// Inflating into this view must come before every findViewById lookup in this class.
		LayoutInflater.from(context).inflate(R.layout.carlife_detail_for_4sshop, this);
		
		ServiceDetailBean mDataBean = (ServiceDetailBean) dataBean;
		fillBrands(getContext(), mDataBean);
		addRecommendList(context, mDataBean.recommends);
		addCommentsList(context, mDataBean.comments);

		showAddress(context, mDataBean);
		//填充电话列表
		showPhones(context, mDataBean.phones);
		//显示抢购
		showGroupon(context, mDataBean);
		// 显示星级评论数量
		showCommentsTitle(context, mDataBean.commentsNum);
		/*显示商家信息*/
		fillShopInfo(context, mDataBean);
	}
	
	/**
	 * Adds one TextView per brand to the LinesLayout, which places items using the line and item
	 * spacing set first; a null brands list leaves the container empty.
	 */
	private void fillBrands(Context context,
			ServiceDetailBean mDataBean) {
		LinesLayout layout = (LinesLayout) findViewById(R.id.detail_4s_brand_container);
		layout.setLinePadding(getResources().getDimensionPixelSize(R.dimen.detail_4sshop_brand_line_margin));
		layout.setItemPadding(getResources().getDimensionPixelSize(R.dimen.detail_4sshop_brand_item_margin));
		if(mDataBean.brands != null) {
			for(Car4SBrandBean bean : mDataBean.brands) {
				TextView item = new TextView(getContext());
				item.setText(bean.name);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setTextSize(15);
				item.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.detail_4sshop_brand_textvew_drawable_padding));
				item.setTextColor(getResources().getColor(R.color.title_text_color));
				FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				itemParams.setMargins(0, 0, DensityUtils.dip2px(14), 0);
				
				// The logo loads into the text's left compound drawable at 28x28 dp; when the url
				// is empty the chip is still added, as text only.
				com.nostra13.universalimageloader.core.imageaware.LeftDrawableAware ia = new com.nostra13.universalimageloader.core.imageaware.LeftDrawableAware(item, DensityUtils.dip2px(28), DensityUtils.dip2px(28));
				if(!TextUtils.isEmpty(bean.url)) {
					BrandImageLoader.load(bean.url, ia, imageOptions);
				}
				layout.addView(item, itemParams);
			}
		}
	}




	/**
	 * Wires the introduction/services tab pair with the shop tab marked selected, loads the HTML
	 * introduction, and then either lists services with a show-all link or, when there are none,
	 * offers an invite to comment.
	 */
	private void fillShopInfo(Context context, ServiceDetailBean mDataBean) {
		//填充商家信息
		ArrayList<ShopProduct> serverItems = mDataBean.services;

		// 每个商户项目栏目都进行设置
		findViewById(R.id.detail_shop_info_more_linearlayout).setVisibility(View.VISIBLE);
		final TextView tabShop = (TextView) findViewById(R.id.detail_shop_info_more_shop_tab);

		final TextView tabServer = (TextView) findViewById(R.id.detail_shop_info_more_server_tab);

		final LinearLayout serverLayout = (LinearLayout) findViewById(R.id.detail_shop_more_servers_linearlayout);

		webView = (WebView) findViewById(R.id.detail_shop_info_introductions_textview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Requests a new layout once the HTML has rendered, so the WebView's height is
				// measured again to fit the content.
				webView.requestLayout();
			}
		});
		webView.loadDataWithBaseURL("", mDataBean.introduce, "text/html", "utf-8", null);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		TextView showMore = (TextView) findViewById(R.id.detail_server_show_more);
		TextView inviteText = (TextView) findViewById(R.id.detail_server_comment_invite_text);
		Button inivteButton = (Button) findViewById(R.id.detail_server_comment_invite_bt);
		
		tabShop.setSelected(true);
		
		//设置tab点击事件
		tabShop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tab handler acts only when its own panel is hidden, so tapping the
				// already-active tab changes nothing; both handlers swap the selected state, the
				// text colour and which of the two panels is shown.
				if (webView.getVisibility() != View.VISIBLE) {
					tabShop.setSelected(true);
					tabShop.setTextColor(getResources().getColor(R.color.maincolor));
					tabServer.setTextColor(getResources().getColor(R.color.choose_auxiliary_text_color));
					tabServer.setSelected(false);
					webView.setVisibility(View.VISIBLE);
					serverLayout.setVisibility(View.GONE);
				}
			}
		});
		
		tabServer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (serverLayout.getVisibility() != View.VISIBLE) {
					tabServer.setSelected(true);
					tabShop.setSelected(false);
					tabShop.setTextColor(getResources().getColor(R.color.choose_auxiliary_text_color));
					tabServer.setTextColor(getResources().getColor(R.color.maincolor));
					serverLayout.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}
			}
		});
	
		
		if(serverItems != null && serverItems.size() > 0) {	// 如果有所提供的服务
			//填充服务item
			inviteText.setVisibility(View.GONE);
			inivteButton.setVisibility(View.GONE);
			for(int i = 0; i < serverItems.size() ; i ++){
				// Inserting at index 0 reverses the order, so services A, B, C end up as C, B, A
				// at the top of the layout; only the first list item gets true as the last
				// argument.
				serverLayout.addView(createServerItemView(context, serverItems.get(i), i == 0), 0);
			}
			
			showMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getContext(), ShopServerActivity.class);
					intent.putExtra("shop_type", detailType);
					intent.putExtra("shop_id", shopId);
					// detailType and shopId come from the base class and identify the shop for the
					// full service list.
					AppUtils.startActivitySafely(activity, intent);
				}
			});
			
			// The label shows mDataBean.serviceCount rather than the size of the list just added.
			showMore.setText(getContext().getString(R.string.detail_shop_show_all_server, mDataBean.serviceCount));
		} else {
			// With no services, the separator and show-all link are hidden, while the invite text
			// and button keep the visibility set in the layout.
			findViewById(R.id.detail_server_show_more_sperate_line).setVisibility(View.GONE);
			showMore.setVisibility(View.GONE);
			
			inivteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							getContext(),
							CommentActivity.class);
					intent.putExtra("service_type", detailType);
					intent.putExtra("merchantid", shopId);
					// Opens the comment screen for this shop with comment_with_broke set to true.
					intent.putExtra("comment_with_broke", true);
					AppUtils.startActivitySafely(activity, intent);
				}
			});
		}
	}
	
	
	
	
}
