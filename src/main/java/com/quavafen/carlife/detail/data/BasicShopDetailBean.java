/*
 * Adds nothing to ShopDetailBean, so it parses only the shared shop fields.
 */
package com.quavafen.carlife.detail.data;

public class BasicShopDetailBean extends ShopDetailBean {

}
