/*
 * Holds chart data for a price trend line as plain lists and two indexes, set and read only
 * through its setters and getters. Its fields carry no JSONInject annotations, so JsonMapper skips
 * every one of them both when reading and when writing.
 */
package com.quavafen.worth.detail.model;

import java.util.ArrayList;

/**
 * 价格走势折线数据.
 */
public class PriceSeries {
    private ArrayList<String> labels;

    private ArrayList<String> tags;

    /**
     * Stored as given; nothing here checks it against the size of prices.
     */
    private int minIndex;

    private int maxIndex;

    private ArrayList<Double> prices;

    public ArrayList<String> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getMinIndex() {
        return minIndex;
    }

    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    public ArrayList<Double> getPrices() {
        return prices;
    }

    public void setPrices(ArrayList<Double> prices) {
        this.prices = prices;
    }
}
