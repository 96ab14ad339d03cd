package com.quavafen.carlife.map.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.carlife.detail.CarlifeDetailActivity;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.map.activity.MapNaviActivity;
import com.quavafen.carlife.type.RecommendIcons;
import com.quavafen.stats.StatsReporter;
import com.quavafen.quavafen.R;
import com.quavafen.utils.ImageUrlUtils;
import com.quavafen.view.component.LinesLayout;

import java.util.List;

public class MarkerDetailView extends RelativeLayout {
	
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	/**
	 * Selects the binding branch: 1 and 4 show product-type text, 5 shows brand tags, 1 swaps the
	 * price for a not-open notice when the item is not operable, and 4 formats the gas price.
	 */
	private int type;
	private ShopProduct item;
	
	private ImageView image;
	private TextView nameView;
	private TextView priceView;
	private TextView addressView;
	private TextView auxPriceView;
	private RatingBar ratingBar;
	private LinearLayout propertyContainer;
	private TextView parkingView;
	private LinearLayout brandContainer1;
	private LinesLayout brandContainer2;
	
	private TextView distanceView;
	private Button gotoButton;
	private View contentView;
	
	private View upArrowView;
	private View downArrowView;
	/**
	 * Content height plus the arrow drawable's height, set in bindItem; it stays 0 if the content
	 * view has no layout params.
	 */
	private int totalHeight;
	
	public MarkerDetailView(Context context, ShopProduct item, int type) {
		super(context);
		this.context = context;
		// The same default picture is used on failure, on an empty URI and while loading, so those
		// three states look alike. Loaded icons are cached in memory and on disk.
		this.imageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.carlife_default_pic_list)
        		.showImageForEmptyUri(R.drawable.carlife_default_pic_list)
        		.showImageOnLoading(R.drawable.carlife_default_pic_list)
        		.cacheInMemory(true)
        		.cacheOnDisk(true)
        		.build();
		this.imageLoader = ImageLoader.getInstance();
		this.type = type;
		this.item = item;
		// Order matters: bindItem writes into the views that initView looks up.
		initView();		
		bindItem(item);
	}
	
		
	private void initView(){
		inflate(getContext(), R.layout.map_marker_detail_item_arround_view, this);
		distanceView = (TextView)findViewById(R.id.marker_detail_arround_distance);
		image = (ImageView) findViewById(R.id.marker_detail_arround_img);
		nameView = (TextView) findViewById(R.id.marker_detail_arround_name);
		priceView = (TextView) findViewById(R.id.marker_detail_arround_price);
		addressView = (TextView) findViewById(R.id.marker_detail_arround_address);	
		auxPriceView = (TextView) findViewById(R.id.marker_detail_arround_price_auxiliary);
		ratingBar = (RatingBar) findViewById(R.id.marker_detail_arround_star);
		propertyContainer = (LinearLayout) findViewById(R.id.marker_detail_product_property);
		parkingView = (TextView)findViewById(R.id.marker_detail_arround_parking_property);
		brandContainer1 = (LinearLayout) findViewById(R.id.marker_detail_4sbrand_container1);
		brandContainer2 = (LinesLayout) findViewById(R.id.marker_detail_4sbrand_container2);
		
		this.contentView = findViewById(R.id.marker_detail_item_content);
		// Tapping the content opens the detail screen, passing the item's id and service type.
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), CarlifeDetailActivity.class);
				intent.putExtra("detail_id", item.getId());
				intent.putExtra("detail_type", item.getServiceType());
				getContext().startActivity(intent);
			}
		});
		
		this.gotoButton = (Button) findViewById(R.id.marker_detail_goto_button);
		gotoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For a non-operable item the user confirms first; the positive button still
				// navigates, and the negative button only closes the dialog.
				if (!item.isOperable()) {
					new AlertDialog.Builder(getContext())
							.setTitle(R.string.carlife_park_not_opening_notice_title)
							.setMessage(R.string.carlife_park_not_opening_notice_msg)
							.setPositiveButton(R.string.detail_goto, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									navigate();
								}
							}).setNegativeButton(R.string.carlife_park_not_opening_notice_nagtive, null)
							.show();
				} else {
					navigate();
				}
			}
		});
		
		upArrowView = findViewById(R.id.marker_detail_mark_arrow_up);
		downArrowView = findViewById(R.id.marker_detail_mark_arrow_down);
	}
	
	private void navigate() {
		Intent intent = new Intent(getContext(), MapNaviActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("navigation_end_addr", item.getAddress());
		intent.putExtra("position_latitude", item.getLat());
		intent.putExtra("position_longitude", item.getLng());
		intent.putExtra("title_name", item.getName());
		getContext().startActivity(intent);
		StatsReporter.reportEvent(getContext(),
				"goto_from_map");
	}
	
	private void bindItem(ShopProduct item){
		addressView.setText(item.getAddress());
		distanceView.setText(item.getDistance());
		nameView.setText(item.getName());
		
		LayoutParams contentViewParams = (LayoutParams) contentView.getLayoutParams();
		if (contentViewParams != null) {
			// This fixed height replaces the layout's height, and totalHeight adds the arrow
			// image's height to give the full window height.
			contentViewParams.height = getResources().getDimensionPixelSize(R.dimen.map_marker_detail_item_height);
			totalHeight = contentViewParams.height +
					getResources().getDrawable(R.drawable.map_location_marker_info_window_arrowdown).getIntrinsicHeight();
		}
		
		SpannableString ss = null;
		// The not-open notice replaces the price entirely and is red from end to end.
		if (type == 1 && !item.isOperable()) {
			String priceStr = context.getString(R.string.detail_park_is_not_opening);
			ss = new SpannableString(priceStr);
			ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_text_color)), 0, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// Type 4 with gas prices present shows "-" unchanged; any other gas value gets the "￥"
			// prefix and the unit string. All other cases use getPrice.
			String priceStr = (type == 4
					&& item.getGasPrices() != null)
					? ("-".equals(item.getGasPrice(context))
							? item.getGasPrice(context)
							: "￥" + item.getGasPrice(context) + context.getString(R.string.carlife_gas_price_unit))
					: item.getPrice();
			
			ss = new SpannableString(priceStr);
			// For "￥25/hour" the slash is at 3, so "25" (1 to 3) turns red and "hour" (4 to the
			// end) shrinks to 80%. The first character and the slash keep the default style.
			int index = priceStr.indexOf("/");
			if(index != -1) {
				RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
				ss.setSpan(sizeSpan, index + 1, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_text_color)), 1, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_text_color)), 0, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		priceView.setText(ss);
		
		// The old price gets the smaller unit after a slash but no color. An empty value becomes
		// INVISIBLE, which keeps its space. The slash branch leaves visibility as inflated.
		int fontSupplements = item.getOldPrice().indexOf("/");
		if(fontSupplements !=-1){
			ss = new SpannableString(item.getOldPrice());
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
			ss.setSpan(sizeSpan, fontSupplements + 1, item.getOldPrice().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			auxPriceView.setText(ss);
		}else if(item.getOldPrice().equals("")){		
			auxPriceView.setVisibility(View.INVISIBLE);
		}else{
			auxPriceView.setVisibility(View.VISIBLE);
			auxPriceView.setText(item.getOldPrice());
		}
		
		ratingBar.setRating(item.getStar());
		
		// The image URL is requested for the ImageView's layout width, with 0 passed for the
		// second size argument.
		imageLoader.displayImage(ImageUrlUtils.getWebpUrl(image.getLayoutParams().width, 0, item.getIcon()), image, imageOptions);
		
		if(type == 1 || type == 4){
			// An empty product type hides the label with GONE, so it takes no space.
			if(!item.getProdType().isEmpty()){
				parkingView.setVisibility(View.VISIBLE);
				parkingView.setText(item.getProdType());
			}else{
				parkingView.setVisibility(View.GONE);
			}
		}else if(type == 5 && item.getProdTypeList() != null){
			// Short names go into a single-row LinearLayout; longer ones go into the wrapping
			// LinesLayout, whose height is then estimated.
			if(isShortBrandNames(item.getProdTypeList())){
				brandContainer1.setVisibility(View.VISIBLE);
				brandContainer1.removeAllViews();
				brandContainer2.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// A 3dp right margin separates the tags in the single row.
				params.setMargins(0, 0, DensityUtils.dip2px(3), 0);
				params.gravity = Gravity.CENTER_VERTICAL;
				addBrandViews(item.getProdTypeList(), brandContainer1, params);				
			}else{
				brandContainer1.setVisibility(View.GONE);
				brandContainer2.setVisibility(View.VISIBLE);
				brandContainer2.removeAllViews();
				int lrMargin = getResources().getDimensionPixelSize(R.dimen.map_marker_detail_item_car_brand_item_margin);
				int tbMargin = getResources().getDimensionPixelSize(R.dimen.map_marker_detail_item_car_brand_line_margin);
				brandContainer2.setLinePadding(tbMargin);
				brandContainer2.setItemPadding(lrMargin);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				addBrandViews(item.getProdTypeList(), brandContainer2, params);				
				
				//计算大小
				int length = 0;
				// Each tag's width is estimated as its measured text width plus its left and right
				// padding plus the item margin.
				for(int i = 0; i < brandContainer2.getChildCount(); ++i){
					TextView child = (TextView)brandContainer2.getChildAt(i);					
					float width = child.getPaint().measureText(child.getText().toString());
					length += (lrMargin + width + child.getPaddingLeft() + child.getPaddingRight());
				}
				
				int sideMargin = getResources().getDimensionPixelSize(R.dimen.map_marker_detail_item_side_margin);
				// Integer division plus one: with length 700 and available width 680 (screen 720,
				// side margin 20), 700/680 = 1, giving 2 lines. A length exactly equal to the
				// width also gives 2.
				int lindeCnt = length / (DensityUtils.screenWidth - 2 * sideMargin) + 1;
				//动态改变item的高度
				LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
				if (lp != null) {
					// Each extra line adds 15dp plus the line padding to the taller base height.
					// totalHeight is recomputed with the same arrow drawable.
					lp.height = getResources().getDimensionPixelSize(R.dimen.map_marker_detail_item_higher_height) + (lindeCnt - 1) * DensityUtils.dip2px(15) + (lindeCnt - 1) * tbMargin;
					int upArrowHeight = getResources().getDrawable(R.drawable.map_location_marker_info_window_arrowdown).getIntrinsicHeight();
					totalHeight = lp.height + upArrowHeight;
				}
				
			}
		}
		// Property icons are bound for every type, after the type-specific rows.
		bindProperties(item.getPlugins());
	}
	
	/**
	 * True when there are fewer than two names, including an empty list, or when the first two
	 * names total at most 4 characters; later names are not checked.
	 */
	private boolean isShortBrandNames(List<String> brandNames){
		if(brandNames.size() < 2){
			return true;
		}
		
		String firstName = brandNames.get(0);
		String secondName = brandNames.get(1);
		return firstName.length() + secondName.length() <= 4;
	}
	
	private void addBrandViews(List<String> brandNames, ViewGroup root, ViewGroup.LayoutParams params){
		for(String brandName : brandNames){
			TextView brandTextView = createBrandTextView();
			brandTextView.setText(brandName);
			root.addView(brandTextView, params);
		}
	}
	
	private TextView createBrandTextView(){
		TextView brandTextView = new TextView(getContext());
		brandTextView.setTextSize(13);
		brandTextView.setTextColor(Color.WHITE);
		brandTextView.setBackgroundColor(Color.parseColor("#47a9d5"));
		// Each tag has 13sp white text on a fixed background color with 7dp horizontal padding.
		brandTextView.setPadding(DensityUtils.dip2px(7), 0, DensityUtils.dip2px(7), 0);
		return brandTextView;
	}
	
	/**
	 * Null hides the property row. Otherwise the row is cleared first and gets one icon per id,
	 * each with weight 1 so the icons share the width, spaced by a 1.5dp left margin.
	 */
	private void bindProperties(List<Integer> plugins) {
		if (plugins != null) {
			this.propertyContainer.setVisibility(View.VISIBLE);
			this.propertyContainer.removeAllViews();
			
			for (Integer resId : plugins) {
				ImageView view = new ImageView(context);
				// Each Integer is passed to RecommendIcons.getIcon as the icon key.
				view.setBackgroundDrawable(RecommendIcons.getIcon(context, resId.intValue()));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				params.leftMargin = DensityUtils.dip2px(1.5f);
				this.propertyContainer.addView(view, params);
			}
		} else {
			this.propertyContainer.setVisibility(View.GONE);
		}
	}
	
	public int getTotalHeight() {
		return totalHeight;
	}
	
	/**
	 * Both arrow views are handed to the caller; this class never changes their visibility.
	 */
	public View getUpArrowView() {
		return this.upArrowView;
	}
	
	public View getDownArrowView() {
		return this.downArrowView;
	}
}
