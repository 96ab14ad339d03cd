/*
 * Fields are filled by the JSONInject mapping: each annotation names the key of the item object
 * that fills the field. WorthMainData's itemlist names this class as its element type, so
 * JsonMapper builds these while mapping a tag. WorthTopicData rows reuse the class but are filled
 * through the setters in WorthMainParser instead. The accessors do nothing beyond get and set.
 */
package com.quavafen.worth.main.model;

import com.quavafen.worth.json.JSONInject;

import java.util.ArrayList;

/**
 * 值得买列表中的一个商品. type 4 marks an item sold with a coupon (opened with stats); other
 * items open as an out-link or a Taobao detail page.
 */
public class MainItem {

	/**
	 * Topic rows get this from optLong, which gives 0 when "id" is missing.
	 */
	@JSONInject(key = "id")
	private long itemId;

	@JSONInject(key = "title")
	private String title;

	@JSONInject(key = "img")
	private String imageUrl;

	@JSONInject(key = "source")
	private String source;

	/**
	 * Shown as given; a leading currency sign is kept.
	 */
	@JSONInject(key = "price")
	private String price;

	@JSONInject(key = "oprice")
	private String originalPrice;

	/**
	 * Never null once parsed: an absent key gives an empty string.
	 */
	@JSONInject(key = "couponprice")
	private String couponPrice;

	@JSONInject(key = "coupontext")
	private String couponText;

	/**
	 * This is not the tag type of WorthMainData, which tells products from topics; the two "type"
	 * keys come from different objects.
	 */
	@JSONInject(key = "type")
	private int type;

	@JSONInject(key = "inter")
	private int interType;

	@JSONInject(key = "sourcetype")
	private int sourceType;

	@JSONInject(key = "url")
	private String url;

	@JSONInject(key = "linkurl")
	private String linkUrl;

	@JSONInject(key = "taobaoid")
	private String taobaoId;

	@JSONInject(key = "toptag")
	private String topTag;

	@JSONInject(key = "summary")
	private String summary;

	/**
	 * 1 shows the free-postage mark.
	 */
	@JSONInject(key = "postage")
	private int postageType;

	/**
	 * Each "taglist" object becomes a TopicTag through the same mapping.
	 */
	@JSONInject(key = "taglist", arrayClass = TopicTag.class)
	private ArrayList<TopicTag> tags;

	/**
	 * Launch JSON of the item.
	 */
	@JSONInject(key = "action")
	private String action;

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	/**
	 * Topic rows set title and imageUrl from "title" and "img", the same keys that the annotations
	 * name.
	 */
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getCouponPrice() {
		return couponPrice;
	}

	public void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}

	public String getCouponText() {
		return couponText;
	}

	public void setCouponText(String couponText) {
		this.couponText = couponText;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getInterType() {
		return interType;
	}

	public void setInterType(int interType) {
		this.interType = interType;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getTaobaoId() {
		return taobaoId;
	}

	public void setTaobaoId(String taobaoId) {
		this.taobaoId = taobaoId;
	}

	public String getTopTag() {
		return topTag;
	}

	public void setTopTag(String topTag) {
		this.topTag = topTag;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getPostageType() {
		return postageType;
	}

	public void setPostageType(int postageType) {
		this.postageType = postageType;
	}

	/**
	 * Returned as is, not copied; the list belongs to the item.
	 */
	public ArrayList<TopicTag> getTags() {
		return tags;
	}

	public void setTags(ArrayList<TopicTag> tags) {
		this.tags = tags;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
