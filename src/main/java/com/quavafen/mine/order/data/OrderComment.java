/*
 * Holds one review of an ordered product as plain values set one by one; nothing is checked, so
 * any field may stay null or zero.
 */
package com.quavafen.mine.order.data;

import java.util.ArrayList;

/**
 * A review written on an order's product ("revied" of the order detail).
 */
public class OrderComment {
	private long reviewId;
	private String title;
	private String author;
	private String headUrl;
	private ArrayList<String> images;
	/**
	 * A fractional score, kept as a double.
	 */
	private double star;
	/**
	 * Creation time kept as the text given, not parsed.
	 */
	private String ctime;
	private String content;
	private ArrayList<OrderTag> tags;

	public void setReviewId(long reviewId) {
		this.reviewId = reviewId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public void setStar(double star) {
		this.star = star;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTags(ArrayList<OrderTag> tags) {
		this.tags = tags;
	}
}
