/*
 * Carries one nearby-service row for AroundAdapter. It holds a ShopProduct plus an optional title,
 * title icon URL and "more" text. It also holds a name, value and action exposed through
 * ActionItem, so the adapter can pass the whole item to CarLifeActionRouter when "more" is tapped.
 * getId always returns 0, and each field stays null or 0 until its setter runs.
 */
package com.quavafen.assist.arround;

import com.quavafen.carlife.bean.ActionItem;
import com.quavafen.carlife.list.product.ShopProduct;

public class AroundItem implements ActionItem {
    
    /**
     * The adapter reads the shop name, address, distance, phones and product types from this
     * object, so it is expected to be set.
     */
    private ShopProduct item;
    private String title;
    private String imageUrl;
    private String moreText;
    private String name;
    private String value;
    /**
     * Returned by getAction for the router. This is separate from the ShopProduct's own action,
     * which the row tap uses.
     */
    private int action;
    
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getAction() {
        return action;
    }

    public ShopProduct getItem() {
        return item;
    }

    public void setItem(ShopProduct item) {
        this.item = item;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getMoreText() {
        return moreText;
    }

    public void setMoreText(String moreText) {
        this.moreText = moreText;
    }
}
