/*
 * Carries the parameters and paging state of a product list request as a mutable bean: filter
 * values (keyword, category, id lists, dates, city, district, source), sort settings, page
 * position and the hasMore and loading flags. Every field is read and written only through its own
 * accessor, nothing is validated, and no method of the class refers to the int constants, which
 * are declared here for callers.
 */
package com.quavafen.carlife.list.product;

import java.util.ArrayList;

public class ProductQuery {

    /**
     * Marker value -1, which differs from every other constant below.
     */
    public static final int NO_VALUE = -1;

    public static final int STYLE_LIST = 4;
    public static final int STYLE_GRID = 6;


    /**
     * Sort order codes 0 to 3; setSortOrder accepts any int, so nothing ties the sortOrder field
     * to this range.
     */
    public static final int ORDER_DEFAULT = 0;
    public static final int ORDER_PRICE   = 1;
    public static final int ORDER_DISTANCE= 2;
    public static final int ORDER_SALES   = 3;
    /**
     * Shares the value 4 with STYLE_LIST, so a bare int cannot show which of the two was meant.
     */
    public static final int STYLE_COMPACT    = 4;

    /**
     * State codes 5 and 6; STATE_ACTIVE has the same value as STYLE_GRID, so these only make sense
     * where the caller already knows a state is expected.
     */
    public static final int STATE_PENDING = 5;
    public static final int STATE_ACTIVE = 6;

    public static final int FILTER_NONE = 0;
    public static final int FILTER_ACTIVE = 1;

    private long queryId;
    private String source;
    private String keyword;
    private String category;
    /**
     * The id lists are null until their setters run, and the getters return the stored list
     * itself, so adding to a returned list changes this query.
     */
    private ArrayList<String> categoryIds;
    private ArrayList<String> brandIds;
    private ArrayList<String> tagIds;
    private String startDate;
    private String endDate;

    private String city;
    private String sortField;

    private String district;
    /**
     * Paging values default to 0 and are stored as given, including negatives.
     */
    private int totalCount;
    private int pageIndex;
    private int pageSize;
    private int sortOrder;

    /**
     * Both flags start false and change only through their setters; the class does not link them
     * to pageIndex or totalCount.
     */
    private boolean hasMore = false;
    private boolean loading = false;

    public long getQueryId() {
        return queryId;
    }

    public void setQueryId(long queryId) {
        this.queryId = queryId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public ArrayList<String> getBrandIds() {
        return brandIds;
    }

    public void setBrandIds(ArrayList<String> brandIds) {
        this.brandIds = brandIds;
    }

    public ArrayList<String> getTagIds() {
        return tagIds;
    }

    public void setTagIds(ArrayList<String> tagIds) {
        this.tagIds = tagIds;
    }

    public ArrayList<String> getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(ArrayList<String> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
