/*
 * Turns one map item into a Baidu map marker icon. It inflates a PoiView, or a TextView for
 * cluster items, fills it with a title derived from the price, badge drawables for the type and an
 * optional brand image, and renders the view into a BitmapDescriptor. applyType runs once from the
 * constructor and fixes the normal and selected backgrounds for markerType; every later build
 * branches on that same field. Rendered icons are kept in iconCache under a key built from the
 * item's visible state, so identical markers share one descriptor. Callers first build without a
 * bitmap, passing a listener, then rebuild through createIconWithBitmap once the image arrives;
 * release() comes last.
 */
package com.quavafen.carlife.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.map.data.ClusterPoiItem;
import com.quavafen.carlife.map.view.PoiView;
import com.quavafen.quavafen.R;
import com.quavafen.utils.StringUtils;

import java.util.HashMap;

public class MarkerIconFactory {
	private Context context;
	private int markerType;
	
	/**
	 * Holds both POI icons (keyed by cacheKey) and cluster icons (keyed by the cluster count) in
	 * one map; entries are only added, never replaced, until release() clears them.
	 */
	private HashMap<String, BitmapDescriptor> iconCache = null;
	
	private static final String FREE_TEXT = "免";
	private static final String PARK_TEXT = "P";
	private static final String DASH_TEXT = "-";
	private static final String SEPARATOR = "." ;
	
	/**
	 * Background drawables picked by applyType and applied by inflatePoiView according to the
	 * selected flag.
	 */
	private int selectedIconRes = 0;
	private int normalIconRes = 0;
	
	/**
	 * customIcon comes only from setCustomIcon; defaultIcon is rendered from the selected
	 * background in applyType. release() recycles both and sets them to null.
	 */
	private BitmapDescriptor customIcon = null;
	private BitmapDescriptor defaultIcon = null;
	
	MarkerIconFactory(Context context, int markerType) {
		iconCache = new HashMap<String, BitmapDescriptor>();
		
		this.context = context;
		this.markerType = markerType;
		applyType(markerType);
	}
	
	/**
	 * Type codes without a case use the same pair of drawables as code 1. defaultIcon is built
	 * from the selected resource, so getDefaultIcon yields a selected-state icon with no title or
	 * brand.
	 */
	private void applyType(int markerType) {
		this.markerType = markerType;
		switch (this.markerType) {

		case 1: // 停车场
			selectedIconRes = R.drawable.map_location_mark_gapstation_selected;
			normalIconRes = R.drawable.map_location_mark_park_normal;
			break;

		case 2: // 洗车
			selectedIconRes = R.drawable.map_location_mark_carwashing_selected;
			normalIconRes = R.drawable.map_location_mark_carwashing_normal;
			break;

		case 6: // 理赔点
			selectedIconRes = R.drawable.map_location_mark_claimsstation_selected;
			normalIconRes = R.drawable.map_location_mark_claimsstation_normal;
			break;

		case 5: // 4S店
			selectedIconRes = R.drawable.map_location_mark_gapstation_selected;
			normalIconRes = R.drawable.map_location_mark_fourshop_normal;
			break;

		case 9: // 交警
			selectedIconRes = R.drawable.map_location_mark_police_selected;
			normalIconRes = R.drawable.map_location_mark_police_normal;
			break;

		case 8: // 车管所
			selectedIconRes = R.drawable.map_location_mark_vehicleoffice_selected;
			normalIconRes = R.drawable.map_location_mark_vehicleoffice_normal;
			break;
			
		case 4: // 加油站
			selectedIconRes = R.drawable.map_location_mark_gapstation_selected;
			normalIconRes = R.drawable.map_location_mark_gapstation_normal;
			break;

		default:
			selectedIconRes = R.drawable.map_location_mark_gapstation_selected;
			normalIconRes = R.drawable.map_location_mark_park_normal;
			break;
		}

		defaultIcon = BitmapDescriptorFactory.fromResource(selectedIconRes);
	}
	
	/**
	 * No bitmap is given, so for types 4 and 5 bindBrand hands the brand URL and listener to the
	 * PoiView, and the icon returned here is rendered before any brand image is applied.
	 */
	BitmapDescriptor createIconAsync(final ShopProduct item, boolean selected, ImageLoadingListener listener) {
		return buildIcon(item, null, selected, listener);
	}
	
	/**
	 * No listener is passed. Because the bitmap is non-null, the result is cached even for types 4
	 * and 5.
	 */
	BitmapDescriptor createIconWithBitmap(ShopProduct item, Bitmap bitmap, boolean selected) {
		return buildIcon(item, bitmap, selected, null);
	}
	
	BitmapDescriptor buildIcon(final ShopProduct item, Bitmap bitmap, boolean selected, ImageLoadingListener listener) {
		BitmapDescriptor icon;
		
		if (item instanceof ClusterPoiItem) {
			icon = buildClusterIcon((ClusterPoiItem) item);
		} else {
			icon = buildPoiIcon(item, bitmap, selected, listener);
		}
		
		return icon;
	}

	private BitmapDescriptor buildPoiIcon(final ShopProduct item, Bitmap bitmap, boolean selected, ImageLoadingListener listener) {
		BitmapDescriptor icon = null;
		
		// The key is computed first so that a cache hit skips inflating and rendering a view. The
		// bitmap does not change the key, so a bitmap-backed icon cached earlier is also returned
		// to later calls made without a bitmap.
		String cacheKey = cacheKey(item, bitmap, selected);
		icon = iconCache.get(cacheKey);
		if (icon == null) {
			String title = getTitle(item);
			
			PoiView iconView = createPoiView(item, selected);
			if (iconView == null) return icon;
			
			bindBrand(iconView, bitmap, item.getBrandIcon(), listener);
			iconView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			
			// spanTitle becomes null in the parking branches where the badge drawable replaces the
			// text (not open, "P", free); setText then shows no title. Any other price keeps its
			// text and also calls showRmb.
			SpannableString spanTitle = new SpannableString(title);
			if (markerType == 1) { // 停车场
				if(!item.isOperable()){
					if (selected) {
						iconView.setPoiType(R.drawable.map_location_mark_park_noprice_selected);
					} else {
						iconView.setPoiType(R.drawable.map_location_mark_park_noprice_normal_notopen);
					}
					spanTitle = null;
				}else{
					if (title.equals(PARK_TEXT)) {
						if (selected) {
							iconView.setPoiType(R.drawable.map_location_mark_park_noprice_selected);
						} else {
							iconView.setPoiType(R.drawable.map_location_mark_park_noprice_normal);
						}
						spanTitle = null;
					} else if (title.equals(FREE_TEXT)) {
						if (selected) {
							iconView.setPoiType(R.drawable.map_location_mark_park_free_selected);
						} else {
							iconView.setPoiType(R.drawable.map_location_mark_park_free_nomal);
						}
						spanTitle = null;
					} else {
						iconView.showRmb();
					}
				}
			} else if (markerType == 5) { // 4S店
				// A 4S shop with no brand URL gets the default shop badge. With a URL, the image
				// comes from bindBrand instead.
				if (TextUtils.isEmpty(item.getBrandIcon())) {
					if (selected) {
						iconView.setPoiType(R.drawable.map_location_mark_4sshop_default_select);
					} else {
						iconView.setPoiType(R.drawable.map_location_mark_4sshop_default);
					}
				}
				
			} else if(markerType == 4) { // 加油站
				// For gas stations, the unselected icon uses the price colour at text size 12, and
				// the selected icon keeps the default colour at size 15.
				if(!selected){
					iconView.setTextColor(context.getResources().getColor(R.color.poi_gas_price_color));
					iconView.setTextSize(12);
				}else{
					iconView.setTextSize(15);
				}
			}
			iconView.setText(spanTitle);
			
			icon = toBitmapDescriptor(iconView);
			// Types 4 and 5 are cached only when a bitmap was supplied, so their bitmap-less icons
			// are rendered again on every request. A null icon from a failed render is never
			// stored.
			if ((shouldCache() || bitmap != null) && icon != null) {
				iconCache.put(cacheKey, icon);
			}
		}
		
		return icon;
	}
	
	private BitmapDescriptor buildClusterIcon(ClusterPoiItem item) {
		BitmapDescriptor icon;
		
		// The key is only the count, so every cluster with the same count reuses one descriptor.
		String key = String.valueOf(item.getIndex());
		icon = iconCache.get(key);
		
		if (icon == null) {
			View iconView = createClusterView(item);
			icon = toBitmapDescriptor(iconView);
			if (icon != null) {
				iconCache.put(key, icon);
			}
		}
		return icon;
	}
	
	private View createClusterView(ClusterPoiItem item){
		TextView clusterMarkerIcon = new TextView(context);
		clusterMarkerIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		clusterMarkerIcon.setText(item.getIndex() + "个");
		clusterMarkerIcon.setTextColor(Color.WHITE);
		clusterMarkerIcon.setTextSize(17);
        clusterMarkerIcon.setGravity(Gravity.CENTER);
		clusterMarkerIcon.setBackgroundResource(R.drawable.map_poi_multi_bg);
		return clusterMarkerIcon;
	}
	
	/**
	 * Only gas stations and 4S shops use a brand. A non-null bitmap is applied at once; otherwise
	 * the URL and listener go to the view. For other types all three arguments are ignored.
	 */
	private void bindBrand(PoiView iconView, Bitmap bitmap, String brandIcon, ImageLoadingListener listener) {
		if (markerType == 4) { // 加油站
			if (bitmap != null) {
				iconView.setBrand(bitmap);
			} else {
				iconView.loadBrand(brandIcon, listener);
			}
		} else if (markerType == 5) { // 4S店
			if (bitmap != null) {
				iconView.setPoiBrandIcon(bitmap);
			} else {
				iconView.loadIcon(brandIcon, listener);
			}
		}
	}

	/** 加油站和4S店的图标依赖网络品牌图片，未加载到图片前不缓存 */
	private boolean shouldCache() {
		return markerType != 4 && markerType != 5;
	}
	
	/**
	 * Example, parking, title "P", unselected, brand null, operable, no offer: "P", then "Pnull",
	 * then "Pnullopening = true", then "Pnullopening = truefalse". A null brand appends "null".
	 * The "servicetype" fallback applies only to types other than 1 and 4, because getTitle fills
	 * their empty titles.
	 */
	private String cacheKey(ShopProduct item, Bitmap bitmap, boolean selected) {
		String title = getTitle(item);
		
		String idStr = null;
		
		if(title != null && title.length() > 0){
			idStr = title;
		} else{
			idStr = "servicetype" + item.getServiceType();
		}
		
		if (selected) {
			idStr += "_selected";
		}
		
		idStr += item.getBrandIcon();
		
		if(markerType == 1){
			idStr += ("opening = " + item.isOperable());
		}
		
		idStr += (com.quavafen.carlife.type.RecommendIcons.containsSpecialType(item.getPlugins()));
		
		return idStr;
	}
	
	/**
	 * Gas stations replace the price with getGasPrice. An empty title becomes "P" for parking and
	 * "-" for gas, and stays empty or null for other types. A title containing FREE_TEXT collapses
	 * to FREE_TEXT alone, a longer title is passed through StringUtils.abbreviate with SEPARATOR,
	 * and a one-character title is kept as is.
	 */
	private String getTitle(ShopProduct item) {
		String title = item.getPrice();

		if(markerType == 4){
			title = item.getGasPrice(context);
		}
		
		if (TextUtils.isEmpty(title)) {
			if (markerType == 1) {
				title = PARK_TEXT;
			} else if(markerType == 4){
				title = DASH_TEXT;
			}
		} else if (title != null && title.contains(FREE_TEXT)) {
			title = FREE_TEXT;
		} else if (title != null && title.length() > 1) {
			title = StringUtils.abbreviate(title, SEPARATOR);
		}
		
		return title;
	}
	
	private PoiView createPoiView(final ShopProduct item, boolean selected) {
		PoiView iconView = inflatePoiView(selected);
				
		// The offer flag uses the same expression that cacheKey appends, so icons with and without
		// an offer never share a cache entry.
		iconView.setHasOffer(com.quavafen.carlife.type.RecommendIcons.containsSpecialType(item.getPlugins()));
		
		return iconView;
	}
	
	/**
	 * Selected and unselected views come from different layouts and are inflated without a parent.
	 * Callers therefore attach WRAP_CONTENT layout params before rendering.
	 */
	private PoiView inflatePoiView(boolean selected) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		PoiView iconView = null;
		if (selected) {
			iconView = (PoiView) inflater.inflate(R.layout.map_poi_carpark_view_select, null);
			iconView.setPoiType(selectedIconRes);
		} else {
			iconView = (PoiView) inflater.inflate(R.layout.map_poi_carpark_view, null);
			iconView.setPoiType(normalIconRes);
		}
		iconView.setSelected(selected);
		
		return iconView;
	}
	
	/**
	 * Returns the bare background for the state, with no title or brand, and bypasses the cache,
	 * so each call renders a new descriptor.
	 */
	BitmapDescriptor createIconForState(boolean selected) {
		PoiView iconView = inflatePoiView(selected);
		iconView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return toBitmapDescriptor(iconView);
	}

	BitmapDescriptor getCustomIcon() {
		return customIcon;
	}

	BitmapDescriptor getDefaultIcon() {
		return defaultIcon;
	}
	
	public void setCustomIcon(BitmapDescriptor customIcon) {
		this.customIcon = customIcon;
	}

	/**
	 * Only the map is cleared; the cached descriptors themselves are not recycled. Afterwards
	 * getCustomIcon and getDefaultIcon return null, since applyType runs only from the
	 * constructor.
	 */
	void release() {
		iconCache.clear();
		
		if (customIcon != null) {
			customIcon.recycle();
		}
		customIcon = null;
		
		if (defaultIcon != null) {
			defaultIcon.recycle();
		}
		defaultIcon = null;
	}

	/**
	 * Any exception thrown while rendering is swallowed and yields null; the caching code in this
	 * class checks for null before storing.
	 */
	private BitmapDescriptor toBitmapDescriptor(View view) {
		BitmapDescriptor icon = null;
		try {
			icon = BitmapDescriptorFactory.fromView(view);
		} catch (Exception e) {
		}
		
		return icon;
	}
}
