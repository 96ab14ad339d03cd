/*
 * Builds the add-parking form: name and address fields, a location chooser, and two summary rows
 * that open the base-info and price panels as full-window overlays. One ShopInfoBean is created
 * with the view and handed to both panels. They write into it and call refresh, which rebuilds
 * each row's summary text and recolours parts of its title. Coordinates come from LocationService
 * at start-up or from the map screen's result, and fillBean merges the bean with the typed name,
 * address and coordinates. setActivity must be called before any map, panel or picture action, the
 * owner must forward activity results here, and hasOpenPanel closes open overlays on back.
 */
package com.quavafen.carlife.edit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quavafen.account.points.PointTipManager;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.carlife.map.activity.MapSelectActivity;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.carlife.util.ToastHelper;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class NewAddParkView extends ScrollView implements
		AddshopFormItem<ShopInfoBean>, View.OnClickListener, Refreshable,
		PicturePicker {

	/**
	 * The single bean both panels write into; fillBean copies it out.
	 */
	private ShopInfoBean shopInfo;
	private EditText nameEdit;
	private EditText addressEdit;
	/**
	 * Stays 0 until a location fix or a map result sets it.
	 */
	private double longitude;
	private double latitude;
	private View chooseLocationButton;
	private View baseInfoContent;
	private TextView baseInfoContentText;
	private TextView baseInfoTitle;
	private TextView priceTitle;
	private View priceContentLayout;
	private TextView priceContentText;
	private ImageView priceContentPic;
	private View priceToMore;
	private View baseInfoToMore;
	private NewAddParkBaseInfoLayout baseInfoLayout;
	private NewAddParkPriceLayout priceLayout;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * City from the location fix, compared with the address in fillBean; null until a fix arrives.
	 */
	private String locationCity;
	/**
	 * Last picture result that held at least one path; while non-null, refresh treats the price
	 * photo as chosen.
	 */
	private Intent picIntent;
	private Activity activity;
	private TextView priceTipText;
	private TextView baseInfoTipText;
	private TextView allTipText;
	/**
	 * Passed to the toast and type-name helpers; nothing in this view changes it.
	 */
	private int regionType = 1;
	/**
	 * Filled by setPic during a refresh and returned by getIconPathList, so it is null until a
	 * picture has been processed.
	 */
	private ArrayList<String> iconPaths;

	public NewAddParkView(Context context) {
		super(context);
		initState();
	}

	public NewAddParkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState();
	}

	/**
	 * The bean must exist before initViews hands it to the panels, and requestLocation comes last
	 * because its callback writes into addressEdit.
	 */
	private void initState() {
		shopInfo = new ShopInfoBean();
		initImageLoader();
		initViews();
		requestLocation();
	}

	private void initImageLoader() {
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.carlife_default_pic_list)
				.showImageForEmptyUri(R.drawable.carlife_default_pic_list)
				.showImageOnLoading(R.drawable.carlife_default_pic_list)
				.cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	private void initViews() {
		inflate(getContext(), R.layout.carlife_addpark_newstyle_container, this);
		// Panels are inflated without a parent and added to the window only when first opened.
		baseInfoLayout = (NewAddParkBaseInfoLayout) inflate(getContext(), R.layout.carlife_addpark_newstyle_baseinfo_page_layout, null);
		priceLayout = (NewAddParkPriceLayout) inflate(getContext(), R.layout.carlife_addpark_newstyle_price_page_layout, null);
		nameEdit = (EditText) findViewById(R.id.addshop_name_edit);
		addressEdit = (EditText) findViewById(R.id.addshop_address_edit);
		chooseLocationButton = findViewById(R.id.addshop_choose_location_bt);
		baseInfoContent = findViewById(R.id.addpark_new_baseinfo_content_layout);
		baseInfoContentText = (TextView) findViewById(R.id.addpark_new_baseinfo_content_text);
		baseInfoTitle = (TextView) findViewById(R.id.addpark_new_baseinfo_title);
		priceContentLayout = findViewById(R.id.addpark_new_price_content_layout);
		priceTitle = (TextView) findViewById(R.id.addpark_new_price_title);
		priceContentText = (TextView) findViewById(R.id.addpark_new_price_content_text);
		priceContentPic = (ImageView) findViewById(R.id.addpark_new_price_content_pic);
		priceToMore = findViewById(R.id.addpark_new_price_to_more);
		baseInfoToMore = findViewById(R.id.addpark_new_baseinfo_to_more);
		priceTipText = (TextView) findViewById(R.id.addshop_park_price_point_tip);
		// Each of the three tip labels gets its own code; the three codes differ only in the third
		// argument, 2, 1 and 0.
		String tipCode = PointTipManager.buildTipCode(true, 4, 2, 1);
		PointTipManager.getInstance().showTipFor(tipCode, priceTipText);
		baseInfoTipText = (TextView) findViewById(R.id.addshop_base_info_point_tip);
		tipCode = PointTipManager.buildTipCode(true, 4, 1, 1);
		PointTipManager.getInstance().showTipFor(tipCode, baseInfoTipText);
		allTipText = (TextView) findViewById(R.id.addshop_park_all_point_tip);
		tipCode = PointTipManager.buildTipCode(true, 4, 0, 1);
		PointTipManager.getInstance().showTipFor(tipCode, allTipText);
		
		// Both panels share this bean and report back through refresh on this view.
		baseInfoLayout.setShopInfo(shopInfo, this);
		priceLayout.setShopInfo(shopInfo, this);
		priceToMore.setOnClickListener(this);
		baseInfoToMore.setOnClickListener(this);
		chooseLocationButton.setOnClickListener(this);
	}

	@Override
	public void restoreState(Bundle inState) {

	}

	@Override
	public void saveState(Bundle outState) {

	}

	@Override
	public boolean validate() {
		// Checks the name first, so only the first empty field gets a toast.
		if (nameEdit.getText().toString().isEmpty()) {
			ToastHelper.showNameCheckTip(getContext(), regionType);
			return false;
		}
		if (addressEdit.getText().toString().isEmpty()) {
			ToastHelper.showAddressCheckTip(getContext(), regionType);
			return false;
		}
		return true;
	}

	@Override
	public void fillBean(ShopInfoBean bean) {
		// Copies the panel data first so the typed address, coordinates and name below override
		// it.
		bean.copyFrom(shopInfo);
		bean.address = addressEdit.getText().toString();
		bean.latitude = latitude;
		bean.longitude = longitude;
		// address no longer mentions the located city
		if (bean.address != null && locationCity != null && !bean.address.contains(locationCity)) {
			bean.cityIdEqual = true;
		}
		bean.name = nameEdit.getText().toString();
	}

	@Override
	public void setData(ShopInfoBean bean) {

	}

	private void requestLocation() {
		LocationService.getInstance(this.getContext()).requestLocation(
				new LocationService.LocationCallback() {

					@Override
					public void onLocationReceived(LocationInfo locationInfo) {
						// A null result or one without coordinates is ignored, leaving address and
						// coordinates as they were.
						if (locationInfo != null
								&& locationInfo.getLatLng() != null) {

							addressEdit.setText(locationInfo.getCityName());
							longitude = locationInfo.getLatLng().longitude;
							latitude = locationInfo.getLatLng().latitude;
							locationCity = locationInfo.getCity();
						}
					}
				});
	}

	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
		// Passed on so the price panel's image chooser and example overlay can use the same
		// Activity.
		priceLayout.setActivity(this.activity);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		String address;
		// 106 is the request code onClick uses for the map screen; missing coordinate extras fall
		// back to the current values.
		if (requestCode == 106) {
			address = data.getStringExtra("selected_position");
			latitude = data.getDoubleExtra("selected_postion_latitude",
					latitude);
			longitude = data.getDoubleExtra("selected_postion_longtude",
					longitude);
			addressEdit.setText(address);
		} else if (requestCode == 103) {
			// The price panel shows the photo first; the result is kept here only when it holds a
			// path, so an empty pick leaves an earlier picture in place.
			priceLayout.handleActivityResult(requestCode, resultCode, data);
			ArrayList<String> iconPaths = data.getStringArrayListExtra("key_select_image_paths");
			if (iconPaths == null || iconPaths.isEmpty()) {
				return;
			}
			picIntent = data;
		}
	}

	@Override
	public ArrayList<String> getIconPathList() {
		return iconPaths;
	}

	@Override
	public int getPicType() {
		return 3;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addshop_address_edit:
		case R.id.addshop_choose_location_bt:
			Intent intent = new Intent(getContext(), MapSelectActivity.class);
			intent.putExtra("position_latitude", latitude);
			intent.putExtra("position_longitude", longitude);
			// Sends the current coordinates to the map screen; its result comes back to
			// handleActivityResult under 106.
			activity.startActivityForResult(intent, 106);
			break;
		case R.id.addpark_new_price_to_more:
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_bottom);
			// Added to the window on the first open only; later opens just make it visible and
			// replay the slide-in animation, and the panel hides itself through EditPanelUtil.
			if (priceLayout.getParent() == null) {
				activity.getWindow().addContentView(priceLayout, 
						new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
								FrameLayout.LayoutParams.MATCH_PARENT));
			}
			priceLayout.setVisibility(View.VISIBLE);
			priceLayout.startAnimation(animation);
			break;
		case R.id.addpark_new_baseinfo_to_more:
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_bottom);
			if (baseInfoLayout.getParent() == null) {
				activity.getWindow().addContentView(baseInfoLayout, 
						new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
								FrameLayout.LayoutParams.MATCH_PARENT));
			}
			baseInfoLayout.setVisibility(View.VISIBLE);
			baseInfoLayout.startAnimation(animation);
			break;

		}
	}

	@Override
	public void refresh() {
		refreshSummary();
	}

	/**
	 * Builds one bullet line per filled base-info section (open status, park types, hours,
	 * capacity). Each filled section greys a character range of the title (0–6, 6–8, 8–14, 14–17),
	 * and each unfilled one colours it with the main colour.
	 */
	private void refreshSummary() {
		StringBuffer sb = new StringBuffer();
		// title segments are greyed out once their section has been filled in
		SpannableString baseInfo = new SpannableString(baseInfoTitle.getText());
		if (shopInfo.oprType != null) {
			sb.append("•  ");
			sb.append(CarlifeTypeNames.getTypeName(activity, regionType));
			if (shopInfo.oprType) {
				sb.append(getContext().getString(
						R.string.addshop_park_is_opening));
			} else {
				sb.append(getContext().getString(
						R.string.addshop_park_not_opening));
			}
			sb.append("\n");
			baseInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_text_color)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			baseInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.maincolor)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// A list holding 100 means no type was checked; for [103, 101] the line reads outside
		// text, roadside text, then the type name.
		if (shopInfo.parkTypes != null && !shopInfo.parkTypes.contains(100)) {
			sb.append("•  ");
			if (shopInfo.parkTypes.contains(103)) {
				sb.append(getContext().getString(R.string.addshop_park_outside)
						+ " ");
			}
			if (shopInfo.parkTypes.contains(102)) {
				sb.append(getContext().getString(R.string.addshop_park_inside)
						+ " ");
			}
			if (shopInfo.parkTypes.contains(101)) {
				sb.append(getContext().getString(
						R.string.addshop_park_roadside)
						+ " ");
			}
			sb.append(CarlifeTypeNames.getTypeName(activity, regionType));
			sb.append("\n");
			baseInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_text_color)), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			baseInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.maincolor)), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Empty until the base-info panel has been saved once.
		if (!TextUtils.isEmpty(shopInfo.openTime)) {
			sb.append("•  ");
			sb.append(getContext().getString(R.string.addshop_hours)
					+ " ");
			sb.append(shopInfo.openTime);
			sb.append("\n");
			baseInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_text_color)), 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			baseInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.maincolor)), 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// 0 means no capacity option has been saved.
		if (shopInfo.parkSpaceType != 0) {
			sb.append("•  约");
			if (shopInfo.parkSpaceType == 1) {
				sb.append(getContext().getString(R.string.addshop_park_count_1));
			} else if (shopInfo.parkSpaceType == 2) {
				sb.append(getContext().getString(R.string.addshop_park_count_2));
			} else if (shopInfo.parkSpaceType == 3) {
				sb.append(getContext().getString(R.string.addshop_park_count_3));
			} else if (shopInfo.parkSpaceType == 4) {
				sb.append(getContext().getString(R.string.addshop_park_count_4));
			}
			sb.append("停车位");
			sb.append("\n");
			baseInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_text_color)), 14, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			baseInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.maincolor)), 14, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		baseInfoTitle.setText(baseInfo);
		String baseInfoContentS = sb.toString();
		if (!baseInfoContentS.isEmpty()) {
			baseInfoContent.setVisibility(View.VISIBLE);
			baseInfoContentText.setText(sb.toString());
		} else {
			baseInfoContent.setVisibility(View.GONE);
		}
		
		SpannableString price = new SpannableString(priceTitle.getText());
		// The price row shows when there is a photo, price text or both.
		if (picIntent == null && TextUtils.isEmpty(shopInfo.priceAdd)) {
			priceContentLayout.setVisibility(View.GONE);
		} else {
			priceContentLayout.setVisibility(View.VISIBLE);
		}
		if (picIntent != null) {
			// Runs on every refresh while a picture is held, loading the image into the summary
			// again.
			setPic(picIntent);
			price.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_text_color)), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			price.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.maincolor)), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceContentPic.setVisibility(View.GONE);
		}
		priceContentText.setText(shopInfo.priceAdd);
		if (!TextUtils.isEmpty(shopInfo.priceAdd)) {
			price.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_text_color)), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			price.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.maincolor)), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		priceTitle.setText(price);
	}

	private void setPic(Intent picIntent) {
		// Stored in iconPaths, so the path list is available to getIconPathList even when the
		// picture is later replaced.
		iconPaths = picIntent.getStringArrayListExtra("key_select_image_paths");
		if (iconPaths == null || iconPaths.isEmpty()) {
			return;
		}
		String iconPath = iconPaths.get(0);
		// plain paths need a file:// scheme for the image loader
		if (ImageDownloader.Scheme.ofUri(iconPath) == ImageDownloader.Scheme.UNKNOWN) {
			iconPath = ImageDownloader.Scheme.FILE.wrap(iconPath);
		}
		priceContentPic.setVisibility(View.VISIBLE);
		priceContentPic.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(iconPath, priceContentPic, displayOptions);
	}

	public boolean hasOpenPanel() {
		// Checks the price panel first, then the base-info panel; a panel never added to the
		// window can't be open. With the price panel added but hidden and the base-info panel
		// showing, the price check returns false and the base-info panel is hidden, giving true.
		if (priceLayout.getParent() != null) {
			boolean returnVal = priceLayout.handleBackPress();
			if (returnVal) {
				return returnVal;
			}
		}
		if (baseInfoLayout.getParent() != null) {
			return baseInfoLayout.hideIfVisible();
		} else {
			return false;
		}
	}
}
