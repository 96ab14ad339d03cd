/*
 * Shows the photo section of the add-shop form: a description naming the service type, a points
 * tip, and a picture grid. Activity binding, state saving and restoring, and the path list go
 * straight to the grid, and picture results are filtered by request code before they reach it.
 * setService must be called to fill in the description and the tip.
 */
package com.quavafen.carlife.edit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.account.points.PointTipManager;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.AddMorePictureComp;

import java.util.ArrayList;

/**
 * 添加门店相册资料.
 */
public class AddShopGalleryView extends LinearLayout implements PicturePicker {

    private TextView descriptionView;
    private AddMorePictureComp pictureGrid;
    private TextView pointTipView;

    public AddShopGalleryView(Context context) {
        super(context);
        initViews();
    }

    public AddShopGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.carlife_addshop_gallery_layout, this);
        pictureGrid = (AddMorePictureComp) findViewById(R.id.edit_gallery_gridview);
        pictureGrid.setEditType(1);
        descriptionView = (TextView) findViewById(R.id.edit_gallery_description);
        pointTipView = (TextView) findViewById(R.id.edit_gallery_point_tip);
    }

    @Override
    public void setActivity(Activity activity) {
        // The grid starts its own picture requests from this activity, and their results come back
        // through handleActivityResult.
        pictureGrid.setActivityForDefaultAdd(activity);
    }

    public void setService(int serviceType) {
        String text = getContext().getString(R.string.edit_info_gallery, CarlifeTypeNames.getTypeName(
                getContext(), serviceType));
        descriptionView.setText(text);
        // point tip 
        String tipCode = PointTipManager.buildTipCode(false, 4, 1, serviceType);
        PointTipManager.getInstance().showTipFor(tipCode, pointTipView);
    }

    @Override
    public ArrayList<String> getIconPathList() {
        return pictureGrid.getIconPathList();
    }

    @Override
    public void restoreState(Bundle state) {
        pictureGrid.restoreState(state);

    }

    @Override
    public void saveState(Bundle state) {
        pictureGrid.saveState(state);

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 103 and 105 go to the grid; the container sends every result here,
        // including the map's 106, which is ignored.
        if (requestCode == 105 || requestCode == 103) {
            pictureGrid.handleActivityResult(requestCode, data);
        }
    }

    @Override
    public int getPicType() {
        // Reports picture type 1, while the container reports 0.
        return 1;
    }

}
