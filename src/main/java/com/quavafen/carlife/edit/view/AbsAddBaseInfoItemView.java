/*
 * Common base for the base-info form sections: each one is a LinearLayout that handles its own
 * clicks and acts as an AddshopEditor over ShopInfoBean.
 */
package com.quavafen.carlife.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavafen.carlife.edit.bean.ShopInfoBean;

public abstract class AbsAddBaseInfoItemView extends LinearLayout implements View.OnClickListener,AddshopEditor<ShopInfoBean>{

    public AbsAddBaseInfoItemView(Context context) {
        super(context);
    }

    public AbsAddBaseInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing by default; sections whose options depend on the service type override it.
     */
    @Override
    public void setServiceType(int type){

    };


}
