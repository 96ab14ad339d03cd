/*
 * A plain model that JsonMapper fills through the JSONInject keys on its fields.
 */
package com.quavafen.worth.category.model;

import com.quavafen.worth.json.JSONInject;

import java.util.ArrayList;

/**
 * 值得买的一个分类或品牌. A category carries its brands; a brand has none.
 */
public class CategoryItem2 {

	/**
	 * For a category, this id is what WorthCategoryActivity passes when a brand in it is opened.
	 */
	@JSONInject(key = "id")
	private long id;

	@JSONInject(key = "name")
	private String name;

	@JSONInject(key = "img")
	private String imageUrl;

	/**
	 * arrayClass makes each "brandlist" element a CategoryItem2 too, so a category and its brands
	 * share one type.
	 */
	@JSONInject(key = "brandlist", arrayClass = CategoryItem2.class)
	private ArrayList<CategoryItem2> brands;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public ArrayList<CategoryItem2> getBrands() {
		return brands;
	}

	public void setBrands(ArrayList<CategoryItem2> brands) {
		this.brands = brands;
	}

}
