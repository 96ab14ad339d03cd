/*
 * Picks the edit page for an edit type. Types 4 and 5 share OfferListView, 7 and 8 share
 * AddGasStationBrandView, and 9, 3 and 10 each have their own page. Any other value, including the
 * -1 default from AddInfoActivity, falls back to AddShopBaseInfoView.
 */
package com.quavafen.carlife.edit;

import android.content.Context;

import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.carlife.edit.view.AddGasStationBrandView;
import com.quavafen.carlife.edit.view.AddParkPricePage;
import com.quavafen.carlife.edit.view.AddShopBaseInfoView;
import com.quavafen.carlife.edit.view.AddshopEditor;
import com.quavafen.carlife.edit.view.Brand4sView;
import com.quavafen.carlife.edit.view.GasPriceView;
import com.quavafen.carlife.edit.view.OfferListView;

public class ShopEditPageFactory {

    /**
     * Returns a new view on each call; the caller still sets the service type, edit type, mode and
     * data.
     */
    public static AddshopEditor<ShopInfoBean> createPage(Context context, int type) {
        AddshopEditor<ShopInfoBean> view;
        switch (type) {
            case 4:
            case 5:
                view = new OfferListView(context);
                break;

            case 9:
                view = new GasPriceView(context);
                break;

            case 7:
            case 8:
                view = new AddGasStationBrandView(context);
                break;

            case 3:
                view = new AddParkPricePage(context);
                break;

            case 10:
                view = new Brand4sView(context);
                break;

            default:
                view = new AddShopBaseInfoView(context);
                break;
        }
        return view;
    }
}
