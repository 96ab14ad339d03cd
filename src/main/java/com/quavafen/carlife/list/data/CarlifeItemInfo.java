package com.quavafen.carlife.list.data;

import com.quavafen.carlife.list.product.ShopProduct;

/**
 * One row of the groupon list: a groupon product as the server lists it (read by fromJson).
 */
public class CarlifeItemInfo extends ShopProduct {
}
