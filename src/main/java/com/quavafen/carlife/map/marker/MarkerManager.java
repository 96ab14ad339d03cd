/*
 * Keeps the Baidu map's markers in step with a list of ShopProduct items and handles selection.
 * Tapping a marker shows a detail card, or a list when other markers overlap it on screen.
 * markerItems maps each Marker to its item and drives diffing, lookup and overlap checks.
 * setMarkerType must run before markers are added or selected, because it creates the
 * MarkerIconFactory that supplies every icon. Markers appear first with a plain placeholder and
 * get their real icon on the UI thread. Selection state is set by showDetail and cleared by
 * dismissPopups; destroy stops any further adding.
 */
package com.quavafen.carlife.map.marker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.map.core.MapUtils;
import com.quavafen.carlife.map.view.MarkerDetailView;
import com.quavafen.carlife.map.view.MarkerOverlapView;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 地图marker管理类，处理marker的增加、删除、点击事件
 */
public class MarkerManager {
	
	/**上下文对象*/
	private Activity activity = null;

	/** 地图对象 */
	private MapView mapView = null;

	/** 地图上所有的cell */
	private ConcurrentHashMap<Marker, ShopProduct> markerItems = new ConcurrentHashMap<Marker, ShopProduct>();
	
	/** 当前选中的地图cell的详情窗口 */
	private MarkerDetailView infoView = null;
	
	/** 当前选中的Marker */
	private Marker selectedMarker = null;
	
	/** 当前原始的Marker对应的zIndex值 */
	private int savedZIndex;
	
	/** 新增marker时依次递增的zIndex */
	private int zIndexCounter;
	
	/**
	 * Set to true by showDetail and showOverlapList, set to false by hideDetail, and exposed
	 * through isShowing.
	 */
	private boolean detailShowing = false;
	
	/** 标识当前是否有选中的marker */
	private boolean selectionActive = false;

	/**
	 * While true, dismissPopups returns at once and keeps the current popup and selection.
	 */
	private boolean locked = false;

	/**
	 * The list popup for overlapping markers. It is tracked separately from infoView, and
	 * hideDetail removes whichever of the two exists.
	 */
	private MarkerOverlapView overlapView;

	/** 某处经纬度坐标 */
	private BDLocation location;
	
	/**
	 * Null until setMarkerType runs; addMarker and showDetail call it without a null check.
	 */
	private MarkerIconFactory iconFactory;
	
	private int markerType = 0;

	/** MapView被收回 */
	private boolean released = false;
	
	public MarkerManager(Activity _activity, MapView _mapView) {
		activity = _activity;
		mapView = _mapView;
		
	}
	
	/**
	 * Every call builds a fresh MarkerIconFactory, which starts with an empty icon cache.
	 */
	public void setMarkerType(int markerType){
		this.markerType = markerType;
		iconFactory = new MarkerIconFactory(activity, markerType);
	}

	public void setLocation(BDLocation _location) {
		location = _location;
	}

	public BDLocation getLocation() {
		return location;
	}

	/**
	 * released is set first, so any later addMarker call returns null instead of adding to the
	 * map. Icons held by the factory are recycled after the map is cleared.
	 */
	public void destroy() {
		released = true;
		clearMarkers();
		if (iconFactory != null) {
			iconFactory.release();
		}
		
		if (markerItems != null) {
			markerItems.clear();
		}
		
		infoView = null;
		selectedMarker = null;
		overlapView = null;
		
	}
	
	/**
	 * Map.clear() removes every overlay from the map. Popups are dismissed last, which also
	 * restores the selected marker's stored icon and z-index.
	 */
	public void clearMarkers() {
		markerItems.clear();
		mapView.getMap().clear();
		
		dismissPopups();
	}
	
	/**
	 * 在地图上移除列表中数据对应的marker
	 */
	private void removeMarkers(List<ShopProduct> mList) {
		// Matching relies on ShopProduct.equals through List.contains. Removing through the
		// key-set iterator drops the entry from the ConcurrentHashMap while the loop continues. A
		// null or empty list does nothing.
		if (!markerItems.isEmpty()) {
			if (mList != null && !mList.isEmpty()) {
				Iterator<Marker> iter = markerItems.keySet().iterator();
				while (iter.hasNext()) {
					Marker now = iter.next();
					if (mList.contains(markerItems.get(now))) {
						now.remove();
						iter.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Removals run before additions, so an item in both lists ends up with a fresh marker.
	 */
	private void refreshMarkers(List<ShopProduct> rmList, List<ShopProduct> amList) {
		removeMarkers(rmList);
		addMarkers(amList);
	}
	
	/**
	 * 更新地图marker
	 */
	public synchronized void updateMarkers(ArrayList<ShopProduct> dataList) {
		// Diff by equals. Example: the map shows A and B and dataList is [B, C]. The clone
		// retained against the map items gives [B], dataList becomes [C] (to add) and mapItems
		// becomes [A] (to remove), so B keeps its existing marker. The caller's dataList is
		// modified in place.
		ArrayList<ShopProduct> mapItems = new ArrayList<ShopProduct>();
		for (ShopProduct item : markerItems.values()) {
			mapItems.add(item);
		}
		ArrayList<ShopProduct> newItems = (ArrayList<ShopProduct>) dataList.clone();
		newItems.retainAll(mapItems);
		
		dataList.removeAll(newItems); // 为新增的cell
		mapItems.removeAll(newItems); // 为要删除的cell

		refreshMarkers(mapItems, dataList);
	}

	/**
	 * 隐藏弹出的详细
	 */
	public void hideDetail() {
		// Removing the views is posted to the UI thread, so they may still be attached when this
		// returns. The marker's icon and z-index are restored synchronously from what showDetail
		// saved; selectedMarker itself is left for dismissPopups to clear.
		if (selectedMarker != null) {
			detailShowing = false;
			
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mapView.removeView(infoView);
					infoView = null;
				}
			});
			
			setMarkerIcon(selectedMarker, iconFactory.getCustomIcon());
			selectedMarker.setZIndex(savedZIndex);
		}
		if (overlapView != null) {
			detailShowing = false;
			
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					 mapView.removeView(overlapView);
					 overlapView = null;
				}
			});
		}
	}

	public boolean isShowing(){
		return detailShowing;
	}

	/**
	 * 地图点击时，弹出的InfoView及其它选中信息的隐藏
	 */
	public void dismissPopups() {
		if (locked)
			return; // 地图被锁定时，不响应处理
		
		// hideDetail must run while selectedMarker is still set, or the marker's original icon and
		// z-index would not be restored.
		hideDetail();
		selectedMarker = null;
		mapView.getMap().hideInfoWindow();
	}
	
	/**
	 * 判断是否选中了cell
	 */
	public boolean hasSelectedMarker() {
		// selectionActive is never reset to false, so the null check on selectedMarker is what
		// ends a selection.
		return selectionActive && selectedMarker != null;
	}

	/**
	 * 显示选中marker的详情窗口，并更换为选中状态的图标
	 */
	private void showDetail(final Marker marker, final ShopProduct item) {
		if (marker != null) {
			detailShowing = true;
			selectedMarker = marker;
			selectionActive = true;
			
			// The original z-index is saved for hideDetail before the marker is raised above all
			// others.
			savedZIndex = marker.getZIndex();
			marker.setZIndex(Integer.MAX_VALUE);
			// The unselected icon is parked in the factory so hideDetail can put it back.
			iconFactory.setCustomIcon(marker.getIcon());
			
			// Parking, gas and 4S markers get a fully rendered selected icon, which the listener
			// replaces once the brand image has loaded. Other types use the factory's plain
			// selected icon.
			if (markerType == 1 || markerType == 4 || markerType == 5) { // 停车场、加油站、4S店
				setMarkerIcon(marker, iconFactory.createIconAsync(item, true, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						BitmapDescriptor icon = iconFactory.createIconWithBitmap(item, loadedImage, true);
						if (icon != null) {
							setMarkerIcon(marker, icon);
						}
					}
				}));
			} else {
				setMarkerIcon(marker, iconFactory.getDefaultIcon());
			}

			infoView = createInfoView(activity, item);
			int screenWidth = DensityUtils.screenWidth;
			int infoHeight = infoView.getTotalHeight();
			// The card spans the screen width minus the side margin on both sides; later it is
			// centred horizontally.
			int infoWidth = screenWidth - 2 * activity.getResources().getDimensionPixelSize(R.dimen.map_marker_detail_item_side_margin);
			LatLng llInfo = marker.getPosition();
			Point pt = mapView.getMap().getProjection().toScreenLocation(llInfo);
			View arrow = null; 
			// 当marker靠近屏幕顶部时，InfoView显示在marker下方，否则显示在上方
			int arrowTopMargin = DensityUtils.dip2px(104.0F);
			// If the marker's screen y is no more than card height + 104dp + action bar height,
			// the card is moved below it and uses the up arrow. Otherwise it is raised by the
			// below-margin and uses the down arrow. Example: a 300px card, 104dp at 312px and a
			// 144px bar give a threshold of 756px, so a marker at y=500 gets the card below.
			if (pt.y <= infoHeight + arrowTopMargin + activity.getResources().getDimensionPixelSize(R.dimen.comp_actionbar_height)) {
				// 地图屏幕上半边
				pt.y += infoHeight;
				arrow = infoView.getUpArrowView();
			} else {
				// 地图屏幕下半边
				int arrow_real = activity.getResources().getDimensionPixelSize(R.dimen.map_marker_detail_item_below_margin);
				pt.y -= arrow_real;
				arrow = infoView.getDownArrowView();
			}
			
			arrow.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
			
			Drawable mark = activity.getResources().getDrawable(R.drawable.map_location_mark_park_normal);
			int mark_half_width = mark.getIntrinsicWidth() / 2;
			
			Drawable arrow_down = activity.getResources().getDrawable(R.drawable.map_location_marker_info_window_arrowdown);
			int arrow_half_width = arrow_down.getIntrinsicWidth() / 2;
			
			// The arrow carries the marker's x because the card itself is centred. Example: pt.x
			// 100, half the park marker width 30, half the arrow width 15, 2dp as 6 gives 61. pt.x
			// 20 gives a negative value, clamped to 0. Every type uses the park drawable's width
			// here.
			rlp.leftMargin = pt.x - mark_half_width - arrow_half_width + DensityUtils.dip2px(2.0F);
			if (rlp.leftMargin < 0) {// 边界特殊处理 靠左时
				rlp.leftMargin = 0;
			} else if (rlp.leftMargin > infoWidth - arrow_down.getIntrinsicWidth()) {// 边界特殊处理
				rlp.leftMargin = infoWidth - arrow_down.getIntrinsicWidth();
			}
			pt.x = screenWidth / 2;

			MapViewLayoutParams lp = new MapViewLayoutParams.Builder()
			.width(infoWidth)
			.height(infoHeight)
			.point(pt)
			.layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
			.build();
			
			mapView.addView(infoView, lp);
		}
	}

	private void showOverlapList(Marker marker, final List<ShopProduct> items) {
		// selectedMarker is not set here, so hideDetail only removes this list and leaves every
		// marker's icon unchanged.
		detailShowing = true;
		
		overlapView = new MarkerOverlapView(activity);
		overlapView.setDatas(items);
		overlapView.setListItemClickListner(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShopProduct item = items.get(position);
				// Selecting a row goes through showSelection, whose dismissPopups removes this
				// list.
				selectItem(item);
			}
		});
		
		int infoWidth = DensityUtils.screenWidth;
		int listItemHeight = activity.getResources().getDimensionPixelSize(R.dimen.map_marker_overlap_item_height);
		Drawable arrow = activity.getResources().getDrawable(R.drawable.map_location_marker_info_window_arrowdown);
		int arrowHeight = arrow.getIntrinsicHeight();
		int infoHeight = 0;
		// The height is the arrow plus one row per item, capped at three rows; with three or more
		// items the list view is fixed at three rows. Example: rows of 60px and an arrow of 20px
		// give 140px for 2 items and 200px for 5.
		if (items.size() < 3) {
			infoHeight = arrowHeight + items.size() * listItemHeight;
		} else {
			infoHeight = arrowHeight + 3 * listItemHeight;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlapView.getListView()
					.getLayoutParams();
			params.height = 3 * listItemHeight; 
		}
		int listWidth = activity.getResources().getDimensionPixelSize(R.dimen.map_marker_overlap_list_width);
		LatLng llInfo = marker.getPosition();
		Point pt = mapView.getMap().getProjection().toScreenLocation(llInfo);
		// The vertical choice uses a fixed 276dp plus the action bar height as its threshold,
		// rather than the list's own height.
		View arrowView = null; 
		// 当marker靠近屏幕顶部时，列表显示在marker下方，否则显示在上方
		if (pt.y <= DensityUtils.dip2px(276.0F)
				+ activity.getResources().getDimensionPixelSize(R.dimen.comp_actionbar_height)) {
			// 地图屏幕上半边
			pt.y += infoHeight;
			arrowView = overlapView.getUpArrowView();
		} else {
			// 地图屏幕下半边
			int arrow_real = activity.getResources().getDimensionPixelSize(R.dimen.map_marker_detail_item_below_margin);
			pt.y -= arrow_real;
			arrowView = overlapView.getDownArrowView();
		}
		arrowView.setVisibility(View.VISIBLE);
		// Near the left edge the list is pinned 10dp inside the screen and the arrow follows the
		// marker. Example, right edge with screen 1080 and list 600: marker x 1000 > 780, so arrow
		// margin = 1000 - 780 + 300 = 520. Otherwise the list is centred on the marker with the
		// arrow 9dp left of the middle.
		if (pt.x < listWidth / 2) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
			params.leftMargin = pt.x;
			params.leftMargin -= DensityUtils.dip2px(18.0F);
			arrowView.setLayoutParams(params);
			pt.x = listWidth / 2 + DensityUtils.dip2px(10.0F);
		} else if (pt.x > infoWidth - listWidth / 2) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
			params.leftMargin = pt.x - (infoWidth - listWidth / 2) + listWidth / 2;
			arrowView.setLayoutParams(params);
			pt.x = infoWidth - listWidth / 2 - DensityUtils.dip2px(10.0F);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
			params.leftMargin = listWidth / 2 - DensityUtils.dip2px(9.0F);
			arrowView.setLayoutParams(params);
		}

		MapViewLayoutParams lp = new MapViewLayoutParams.Builder()
		.width(listWidth)
		.height(infoHeight)
		.point(pt)
		.layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
		.build();
		
		mapView.addView(overlapView, lp);
	}
	
	private ShopProduct getItemByMarker(Marker m) {
		// Returns null for a marker not tracked in markerItems.
		if (markerItems.containsKey(m)) {
			return markerItems.get(m);
		} else {
			return null;
		}
	}
	
	public void selectItem(ShopProduct item) {
		// If destroy has run, addMarker returns null and showDetail then does nothing beyond the
		// dismissal.
		Marker openedMarker = findMarkerByItem(item);
		
		if (openedMarker == null) {
			openedMarker = addMarker(item);
		}
		
		showSelection(openedMarker, item);
	}
	
	private Marker findMarkerByItem(ShopProduct item) {
		Marker marker = null;
		
		Set<Map.Entry<Marker, ShopProduct>> entrySet = markerItems.entrySet();
		// Linear scan by equals; the first match wins.
		for (Map.Entry<Marker, ShopProduct> entry : entrySet) {
			if (entry.getValue().equals(item)) {
				marker = entry.getKey();
				break;
			}
		}
		
		return marker;
	}
	
	private void showSelection(Marker marker, ShopProduct item) {
		// Dismissing first restores the previous marker before showDetail overwrites savedZIndex
		// and the stored custom icon.
		dismissPopups();
		
		showDetail(marker, item);
	}
	
	/**
	 * 地图上点击cell事件
	 */
	public void onMarkerClick(Marker marker) {
		ShopProduct item = getItemByMarker(marker);
		ArrayList<ShopProduct> overlappingItems = findOverlappingItems(item);
		
		// The list always holds the tapped item itself, so a size of 1 means nothing overlaps it.
		if(overlappingItems.size() == 1){
			showSelection(marker, item);
		} else{
			dismissPopups();
			
			showOverlapList(marker, overlappingItems);
		}
		
	}
	
	private ArrayList<ShopProduct> findOverlappingItems(ShopProduct dest){
		ArrayList<ShopProduct> overlappingItems = new ArrayList<ShopProduct>();
		
		// The tapped item stays at index 0, so it is the first row of the overlap list.
		overlappingItems.add(dest);
		
		for (ShopProduct item : markerItems.values()) {
			if (!dest.equals(item) && MapUtils.isOverlapping(dest, item, mapView.getMap(), false)) {
				overlappingItems.add(item);
			}
		}
		
		return overlappingItems;
	}
	
	/**
	 * 批量在地图上添加marker
	 */
	private void addMarkers(List<ShopProduct> mList) {
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				addMarker(mList.get(i));
			}
		}
	}
	
	private Marker addMarker(final ShopProduct item) {
		Marker marker = null;
		
		if (released) {
			return marker;
		}
		
		LatLng ll = new LatLng(item.getLat(), item.getLng());
		
		// The placeholder is the bare unselected background, rendered fresh for each marker.
		BitmapDescriptor icon = iconFactory.createIconForState(false);
		if (icon != null) {
			MarkerOptions options = new MarkerOptions().position(ll).icon(icon);

			marker = (Marker) mapView.getMap().addOverlay(options);
			// The counter rises with each add, so later markers stack above earlier ones; it is
			// not reset by clearMarkers.
			marker.setZIndex(zIndexCounter ++);

			// The marker is registered before the async icon work so that the listener's
			// findMarkerByItem can find it.
			markerItems.put(marker, item);

			final Marker addedMarker = marker;
			// Building the real icon inflates views, so it is posted to the UI thread while
			// addMarker returns with the placeholder still showing.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					BitmapDescriptor customIcon = iconFactory.createIconAsync(item, false, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The marker is looked up again by item, so an image that arrives
							// after the marker was removed is ignored.
							Marker marker = findMarkerByItem(item);
							if (marker != null) {
								BitmapDescriptor icon = iconFactory.createIconWithBitmap(item, loadedImage, false);
								if (icon != null) {
									setMarkerIcon(marker, icon);
								}
							}
						}
					});
					// The result is null when rendering fails, in which case the placeholder
					// stays.
					if (customIcon != null) {
						setMarkerIcon(addedMarker, customIcon);
					}
				}
			});
		}
		return marker;
	}
	
	private MarkerDetailView createInfoView(Context mContext, ShopProduct product) {
		// Before the card is built, the product is passed to MapUtils.updateDistance with the
		// location last given to setLocation.
		MapUtils.updateDistance(location, product);
		MarkerDetailView mInfoWindow = new MarkerDetailView(activity, product, product.getServiceType());
		return mInfoWindow;
	}

	private void setMarkerIcon(Marker marker, BitmapDescriptor icon) {
		// Any exception from setIcon is printed and swallowed, so late asynchronous icon updates
		// cannot throw out of their callbacks.
		try {
			marker.setIcon(icon);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
