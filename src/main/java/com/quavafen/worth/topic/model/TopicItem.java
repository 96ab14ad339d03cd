/*
 * Model of one product entry in a subcategory, with each field tagged with the JSON key it maps
 * to. TopicListAdapter reads the image, postage, title, sales count, tags, detail price, original
 * price and source to fill one cell. The other fields are not read there.
 */
package com.quavafen.worth.topic.model;

import com.quavafen.worth.json.JSONInject;
import com.quavafen.worth.main.model.TopicTag;

import java.util.ArrayList;

/**
 * 分类下商品item的model
 *
 */
public class TopicItem {

	/**
	 * Static and not final: the adapter shows its postage overlay when an item's postage equals
	 * this value, so changing it changes that check for every item.
	 */
	public static int defaultStyle = 1;
	
	@JSONInject(key = "id")
	private long itemId;//商品的唯一id
	
	@JSONInject(key="pid")
	private long productId;//商品的productID
	
	@JSONInject(key = "title")
	private String title;
	
	/**
	 * Passed to ImageUrlUtils.buildImageUrl together with the adapter's image height before the
	 * image is loaded.
	 */
	@JSONInject(key="img")
	private String imageUrl;
	
	@JSONInject(key="source")
	private String source;
	
	/**
	 * Shown in the price text as given, with no formatting.
	 */
	@JSONInject(key="detailprice")
	private String detailPrice;
	
	@JSONInject(key="inter")
	private int interType;
	
	@JSONInject(key="sourcetype")
	private int sourceType;
	
	@JSONInject(key="postage")
	private int postage;
	
	/**
	 * Passed as a long argument to the adapter's sales-count format string.
	 */
	@JSONInject(key="salesnum")
	private long salesNum;
	
	@JSONInject(key="url")
	private String url;
	
	@JSONInject(key="style")
	private int style;
	
	@JSONInject(key="toptitle")
	private String topTitle;
	
	/**
	 * Only as many tags are shown as the cell's tag container has child views; a null or empty
	 * list hides the container.
	 */
	@JSONInject(key="taglist", arrayClass=TopicTag.class)
	private ArrayList<TopicTag> tags;

	/**
	 * Inserted into the old-price format string; null or empty clears the old-price text.
	 */
	@JSONInject(key="oprice")
	private String originalPrice;//显示为删除线的价格，非必须
	
	@JSONInject(key="summary")
	private String summary;
	
	@JSONInject(key="action")
	private String action;
	
	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDetailPrice() {
		return detailPrice;
	}

	public void setDetailPrice(String detailPrice) {
		this.detailPrice = detailPrice;
	}

	public int getInterType() {
		return interType;
	}

	public void setInterType(int interType) {
		this.interType = interType;
	}

	public int getPostage() {
		return postage;
	}

	public void setPostage(int postage) {
		this.postage = postage;
	}

	public long getSalesNum() {
		return salesNum;
	}

	public void setSalesNum(long salesNum) {
		this.salesNum = salesNum;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getTopTitle() {
		return topTitle;
	}

	public void setTopTitle(String topTitle) {
		this.topTitle = topTitle;
	}

	public ArrayList<TopicTag> getTags() {
		return tags;
	}

	public void setTags(ArrayList<TopicTag> tags) {
		this.tags = tags;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
}
