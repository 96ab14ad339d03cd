/*
 * Map helpers for products around the user: distances in meters from Baidu's DistanceUtil,
 * thinning of large product lists to one marker per grid cell, per-category zoom and clustering
 * levels, and an on-screen overlap test for two markers. clusterItems reads getClusterThreshold to
 * decide whether to thin at all. isOverlapping converts ground distance to pixels with the map's
 * current projection.
 */
package com.quavafen.carlife.map.core;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.util.display.DensityUtils;

import java.util.ArrayList;

public class MapUtils {

	public static final int MAX_ZOOM_LEVEL = 19;
	public static final int MIN_ZOOM_LEVEL = 3;
	public static final double MIN_MERGE_DISTANCE = 16; // meters
	public static final float DEFAULT_MARKER_SCALE = 10F;
	public static final float MARKER_Y_OFFSET = -0.3F;

	/**
	 *
	 * @param loc1
	 * @param loc2
	 * @return distance between locations in meters
	 */
	public static double distanceBetween(BDLocation loc1, BDLocation loc2) {
		// A missing location yields Integer.MAX_VALUE, so callers treat it as very far away rather
		// than failing.
		return loc1 == null || loc2 == null ? Integer.MAX_VALUE : DistanceUtil
				.getDistance(new LatLng(loc1.getLatitude(), loc1.getLongitude()),
						new LatLng(loc2.getLatitude(), loc2.getLongitude()));
	}

	public static double distanceToLatLng(BDLocation loc, LatLng latlng) {
		return loc == null || latlng == null ? Integer.MAX_VALUE : DistanceUtil
				.getDistance(
						new LatLng(loc.getLatitude(), loc.getLongitude()),
						latlng);
	}

	public static void updateDistance(BDLocation curLoc, ShopProduct product) {
		// With no current location the product keeps whatever distance it already had.
		if (curLoc != null) {
			double distance = MapUtils.distanceToLatLng(curLoc, new LatLng(
					product.getLat(), product.getLng()));
			product.setDistance(distance);
		}
	}

	/**
	 * True only when the two fixes are under one meter apart; a null on either side gives false.
	 */
	public static boolean isWithinDistance(BDLocation loc1, BDLocation loc2) {
		// unit of distance is meters
		return MapUtils.distanceBetween(loc1, loc2) < 1.0;
	}

	/**
	 * Its square root, truncated below, sets the grid edge; 64 gives an 8 by 8 grid.
	 */
	private static final int GRID_CELL_COUNT = 64;

	/**
	 * 将源数据聚集在一些网格中。每个网格选出数据集合中的一个数据代表该网格。
	 *
	 * @param srcList
	 *            源数据
	 * @param mapLevel
	 *            地图平展级别
	 * @param cateId
	 *            数据的品类id
	 */
	public static ArrayList<ShopProduct> clusterItems(
			ArrayList<ShopProduct> srcList, float mapLevel, int cateId) {
		ArrayList<ShopProduct> retList = new ArrayList<ShopProduct>();
		// 当源数据量超过网格数并且平展级别小于聚类级别阈值时才聚类
		if (srcList.size() > GRID_CELL_COUNT
				&& mapLevel < MapUtils.getClusterThreshold(cateId)) {
			// Example: category 1 clusters only below level 15.5, so 100 items at level 15 are
			// thinned but at 16 pass through; unlisted categories get 0 and are not thinned at any
			// level from MIN_ZOOM_LEVEL up.
			final int size = srcList.size();
			// 计算源数据的经纬度范围
			double maxLat = srcList.get(0).getLat();
			double minLat = srcList.get(0).getLat();
			double maxLng = srcList.get(0).getLng();
			double minLng = srcList.get(0).getLng();
			for (int i = 1; i < size; i++) {
				if (srcList.get(i).getLat() < minLat) {
					minLat = srcList.get(i).getLat();
				}
				if (srcList.get(i).getLng() < minLng) {
					minLng = srcList.get(i).getLng();
				}
				if (srcList.get(i).getLat() > maxLat) {
					maxLat = srcList.get(i).getLat();
				}
				maxLng = srcList.get(i).getLng() > maxLng ? srcList.get(i)
						.getLng() : maxLng;
			}
			int gridEdgeLength = (int) Math.sqrt(GRID_CELL_COUNT);
			ArrayList<ShopProduct>[][] grids = new ArrayList[gridEdgeLength][gridEdgeLength];
			// Cell size per axis; e.g. longitudes 116.0 to 116.8 give 0.1, and 116.25 lands in row
			// 2. If all points share a value the size is 0 and every point matches index 0.
			double cellLatOffset = (maxLat - minLat)/ gridEdgeLength ;
			double cellLngOffset = (maxLng - minLng)/ gridEdgeLength ;

			for (int i = 0; i < size; i++) {
				ShopProduct product = srcList.get(i);
				int row = 0;
				// row indexes longitude bands and col latitude bands; both bounds are inclusive,
				// so a point on a shared edge goes to the lower index.
				for (row = 0; row < gridEdgeLength; row++) {
					if (product.getLng() <= (row+1) * cellLngOffset + minLng
							&& product.getLng() >= row * cellLngOffset + minLng) {
						break;
					}
				}
				// 不在任何网格范围内时归入第一个网格
				if (row >= gridEdgeLength) {
					row = 0;
				}
				int col = 0;
				for (col = 0; col < gridEdgeLength; col++) {
					if (product.getLat() <= (col+1) * cellLatOffset + minLat
							&& product.getLat() >= col * cellLatOffset + minLat) {
						break;
					}
				}
				if (col >= gridEdgeLength) {
					col = 0;
				}
				if (grids[col][row] == null) {
					grids[col][row] = new ArrayList<ShopProduct>();
				}
				grids[col][row].add(product);
			}
			//从每一个网格中选出代表数据
			for (int i = 0; i < grids.length; i++) {
				for (int j = 0; j < grids[i].length; j++) {
					if(null != grids[i][j] && !grids[i][j].isEmpty()){
						retList.add(grids[i][j].get(0));
					}
				}
			}
		} else {
			// Otherwise the result is a new list holding the same product objects.
			retList.addAll(srcList);
		}
		return retList;
	}

	private static float getClusterThreshold(int catId) {
		float ret = 0;
		switch (catId) {
			case 1:
			case 2:
				ret = 15.5f;
				break;
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
				ret = 14.5f;
				break;
		}
		return ret;
	}

	public static float getZoomForType(int catId) {
		float zoom = 15f;
		switch (catId) {
			case 1:
				zoom = 17f;
				break;
			case 2:
				zoom = 16.5f;
				break;
		}
		return zoom;
	}

	/**
	 * 两点距离小于MIN_MERGE_DISTANCE且为主品类时不视为重叠，
	 * 否则按两点在图面上的像素距离判断是否重叠
	 */
	public static boolean isOverlapping(ShopProduct item1, ShopProduct item2,
										BaiduMap regionMapView, boolean isMainCategory) {

		Projection proj = regionMapView.getProjection();

		float distance = (float) DistanceUtil.getDistance(new LatLng(item1.getLat(), item1.getLng())
				, new LatLng(item2.getLat(), item2.getLng()));

		if (distance < MapUtils.MIN_MERGE_DISTANCE && isMainCategory) {
			return false;
		}

		// Converts the ground distance to pixels at the current zoom; markers closer than 31dp on
		// screen count as overlapping.
		float pixel = proj.metersToEquatorPixels(distance);
		return pixel < DensityUtils.dip2px(31f);
	}
}
