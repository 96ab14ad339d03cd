/*
 * Represents a group of products as a single product: its position is the mean latitude and
 * longitude of the group, computed when the group is set. Two clusters are equal when their index
 * matches.
 */
package com.quavafen.carlife.map.data;

import com.quavafen.carlife.list.product.ShopProduct;

import java.util.List;

public class ClusterPoiItem extends ShopProduct {

    private List<ShopProduct> items;

    private double avgLatitude;

    private double avgLongitude;

    private int index;

    public ClusterPoiItem() {

    }

    public List<ShopProduct> getItems() {
        return items;
    }

    /**
     * Example: latitudes 30.0 and 30.2 average to 30.1; an empty list divides zero by zero and
     * leaves both averages NaN.
     */
    public void setItems(List<ShopProduct> shopProducts) {
        this.items = shopProducts;
        double sum = 0;
        for (int i = 0; i < shopProducts.size(); i++) {
            sum += shopProducts.get(i).getLat();
        }
        this.avgLatitude = sum / shopProducts.size();

        double sumLng = 0;
        for (int i = 0; i < shopProducts.size(); i++) {
            sumLng += shopProducts.get(i).getLng();
        }
        this.avgLongitude = sumLng / shopProducts.size();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Until setItems runs this returns 0.
     */
    @Override
    public double getLat() {
        return avgLatitude;
    }

    @Override
    public double getLng() {
        return avgLongitude;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ClusterPoiItem) {
            if (this.index == ((ClusterPoiItem) o).getIndex()) {
                return true;
            }
        }
        return false;
    }
}
