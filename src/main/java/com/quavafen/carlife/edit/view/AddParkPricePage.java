/*
 * Drives a parking-price page that first asks whether prices are known. Choosing "no" is handed to
 * a ScrollCallback, and choosing "yes" swaps the ask layout for the price layout. The price layout
 * holds a list of day-price item views, a monthly top-price view, a free-text extra field and a
 * one-photo picker. validate collects a temporary bean from each day item and checks week
 * coverage; fillBean writes the day items plus an optional monthly entry into priceList.
 * setEditType skips the ask screen, setData rebuilds the day items from a bean, and the picture
 * methods forward to the photo picker.
 */
package com.quavafen.carlife.edit.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavafen.account.points.PointTipManager;
import com.quavafen.carlife.edit.bean.ParkingPriceBean;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.carlife.edit.submit.ParkingPriceValidator;
import com.quavafen.quavafen.R;
import com.quavafen.utils.DialogUtils;
import com.quavafen.utils.StringUtils;
import com.quavafen.view.component.AddMorePictureComp;

import java.util.ArrayList;

public class AddParkPricePage extends ScrollView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AddMoreItemCallback, AddshopEditor<ShopInfoBean>,
        PicturePicker {

    /**
     * setScrollCallback must be called before the "no" view can be tapped, because onClick calls
     * onAskNo directly.
     */
    public interface ScrollCallback {
        void onAskNo();
    }

    private View askYesView, askNoView;
    private LinearLayout askLayout, priceLayout, dayPriceContainer;
    private Button addDayButton;
    private CheckBox customCheckBox;
    private TextView photoTipView;
    private EditText customEdit;
    private AddShopTopPriceView monthPriceView;
    private AddMorePictureComp photoPicker;

    private int editType = -1;
    private boolean editMode;
    private ScrollCallback scrollCallback;

    public AddParkPricePage(Context context) {
        super(context);
        initViews();
    }

    public AddParkPricePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.carlife_addshop_price_ask_page, this);

        askNoView = findViewById(R.id.addshop_price_ask_no);
        askYesView = findViewById(R.id.addshop_price_ask_yes);

        askLayout = (LinearLayout) findViewById(R.id.addshop_ask_layout);
        priceLayout = (LinearLayout) findViewById(R.id.addshop_price_view);

        photoTipView = (TextView) findViewById(R.id.addshop_park_price_photo_point_tip);
        photoPicker = (AddMorePictureComp) findViewById(R.id.addshop_park_price_photo_gridview);
        // The picker accepts at most one photo.
        photoPicker.setMaxCount(1);
        photoPicker.setEditType(3);
        askYesView.setOnClickListener(this);
        askNoView.setOnClickListener(this);

        customCheckBox = (CheckBox) findViewById(R.id.addshop_park_custom_radiobt);
        dayPriceContainer = (LinearLayout) findViewById(R.id.addshop_day_price_container);
        addDayButton = (Button) findViewById(R.id.addshop_add_day_item_bt);
        customEdit = (EditText) findViewById(R.id.addshop_park_custom_edit);

        monthPriceView = (AddShopTopPriceView) findViewById(R.id.addshop_park_month_price);
        monthPriceView.setRadionButton(R.drawable.carlife_addshop_day_topprice_selector);
        monthPriceView.setTopPriceTitle(R.string.addshop_park_price_month);
        monthPriceView.setEditMaxLength(6);

        addDayButton.setOnClickListener(this);
        monthPriceView.setOnClickListener(this);
        customCheckBox.setOnCheckedChangeListener(this);

        // The page starts with one day item, and its delete icon is hidden so at least one item
        // stays.
        AddShopDayPriceItemView view = new AddShopDayPriceItemView(this.getContext(), this);
        view.hideDeleteIcon();
        dayPriceContainer.addView(view);

        String tipCode;
        tipCode = PointTipManager.buildTipCode(false, 4, 2, 1);
        PointTipManager.getInstance().showTipFor(tipCode, photoTipView);
    }

    public void setScrollCallback(ScrollCallback cb) {
        scrollCallback = cb;
    }

    @Override
    public void onClick(View v) {
        if (v == askNoView) {
            scrollCallback.onAskNo();
        } else if (v == askYesView) {
            askLayout.setVisibility(GONE);
            priceLayout.setVisibility(VISIBLE);
        } else if (v == addDayButton) {
            onAddItem();
        } else if (v == monthPriceView.getClickAbleView()) {
            monthPriceView.toggle();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == customCheckBox) {
            // The custom text field is shown only while its checkbox is checked, but fillBean
            // reads it either way.
            if (isChecked) {
                customEdit.setVisibility(View.VISIBLE);
            } else {
                customEdit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAddItem() {
        AddShopDayPriceItemView view = new AddShopDayPriceItemView(getContext(),
                this);
        LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l.topMargin = getResources().getDimensionPixelSize(R.dimen.addshop_park_price_day_item_top_margin);
        dayPriceContainer.addView(view, l);
        if (dayPriceContainer.getChildCount() == 1) {
            view.hideDeleteIcon();
            view.setEditMode(editMode);
        } else {
            view.hidePointTip();
        }
    }

    @Override
    public void onItemChanged() {

    }

    @Override
    public void onRemoveItem(final View toRemove) {
        // The item is removed only after the user confirms in the dialog; the negative button has
        // no listener.
        DialogUtils.showNoticeDialog(getContext(), "确认删除该价格区间?", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dayPriceContainer.removeView(toRemove);
            }
        }, null);
    }

    @Override
    public boolean validate() {
        if (askLayout.getVisibility() == View.VISIBLE) {
            // 未设置价格
            return true;
        }

        ArrayList<ParkingPriceBean> pricelist = new ArrayList<ParkingPriceBean>();
        for (int i = 0; i < dayPriceContainer.getChildCount(); i++) {
            if (dayPriceContainer.getChildAt(i) instanceof AddShopDayPriceItemView) {
                if (!((AddShopDayPriceItemView) dayPriceContainer.getChildAt(i)).validate()) {
                    return false;
                }
                ParkingPriceBean bean = new ParkingPriceBean();
                ((AddShopDayPriceItemView) dayPriceContainer.getChildAt(i)).fillBean(bean);
                pricelist.add(bean);
            }
        }
        if (!ParkingPriceValidator.checkWeekCoverage(getContext(), pricelist)) {
            return false;
        }
        return true;
    }

    @Override
    public void fillBean(ShopInfoBean bean) {
        if (askLayout.getVisibility() == View.VISIBLE) {
            // 未设置价格，不描述 priceList， priceAdd 两个字段。
            return;
        }
        // Prices are written only for edit type 3 or when no edit type was set.
        if (editType == 3 || editType == -1) {
            // 先清空已有的数据
            if (bean.priceList == null) {
                bean.priceList = new ArrayList<ParkingPriceBean>();
            } else {
                bean.priceList.clear();
            }

            for (int i = 0; i < dayPriceContainer.getChildCount(); i++) {
                if (dayPriceContainer.getChildAt(i) instanceof AddShopDayPriceItemView) {
                    ParkingPriceBean item = new ParkingPriceBean();
                    ((AddShopDayPriceItemView) dayPriceContainer.getChildAt(i)).fillBean(item);
                    bean.priceList.add(item);
                }
            }

            // The monthly entry uses type 3. Text such as "12.5" gives topPrice 12.5 and the entry
            // is added. Text "0" parses to 0 and the entry is dropped. Unparseable text is caught,
            // and topPrice keeps the new bean's initial value.
            if (monthPriceView.isSelected()) {
                ParkingPriceBean item = new ParkingPriceBean();
                item.type = 3;
                try {
                    item.topPrice = Float.valueOf(monthPriceView.getText());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (item.topPrice != 0) {
                    bean.priceList.add(item);
                }
            }

            // priceAdd is copied from the text field whether or not the custom checkbox is
            // checked.
            bean.priceAdd = customEdit.getText().toString();
        }
    }

    @Override
    public void setEditType(int type) {
        editType = type;
        // Once an edit type is set, the ask screen is skipped, so validate and fillBean never
        // treat the price as unset.
        askLayout.setVisibility(View.GONE);
        priceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setData(ShopInfoBean bean) {
        if (editType == 3) {
            if (null != bean.priceList) {
                dayPriceContainer.removeAllViews();
                for (int i = 0; i < bean.priceList.size(); i++) {
                    ParkingPriceBean p = bean.priceList.get(i);
                    // Type 3 is the monthly price; the others are day price items
                    if (p.type == 3) {
                        monthPriceView.setSelected(true);
                        monthPriceView.setText(StringUtils.formatPrice(p.topPrice));
                    } else {
                        AddShopDayPriceItemView view = new AddShopDayPriceItemView(getContext(), this);
                        // The item is filled before it is added, and the first-item handling below
                        // matches onAddItem.
                        view.setData(p);
                        LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        l.topMargin = getResources().getDimensionPixelSize(R.dimen.addshop_park_price_day_item_top_margin);
                        dayPriceContainer.addView(view, l);
                        if (dayPriceContainer.getChildCount() == 1) {
                            view.hideDeleteIcon();
                            view.setEditMode(editMode);
                        } else {
                            view.hidePointTip();
                        }
                    }
                }
            }
            customEdit.setText(bean.priceAdd);
        }
    }

    @Override
    public void setServiceType(int type) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getPicType() {
        return 3;
    }

    @Override
    public void setActivity(Activity activity) {
        photoPicker.setActivityForDefaultAdd(activity);
    }

    @Override
    public ArrayList<String> getIconPathList() {
        return photoPicker.getIconPathList();
    }

    @Override
    public void restoreState(Bundle savedState) {
        photoPicker.restoreState(savedState);
    }

    @Override
    public void saveState(Bundle outState) {
        photoPicker.saveState(outState);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode and data are forwarded; resultCode is not passed on.
        photoPicker.handleActivityResult(requestCode, data);
    }

    @Override
    public void setEditMode(boolean editMode) {
        // The flag is stored so that a first day item added later receives it; items already in
        // the container are not updated. The chosen tip code is shown on the photo tip view.
        this.editMode = editMode;
        String tipCode;

        if (editMode) {
            // 编辑模式
            tipCode = PointTipManager.buildTipCode(false, 5, 2, 1);
            PointTipManager.getInstance().showTipFor(tipCode, photoTipView);
        } else {
            tipCode = PointTipManager.buildTipCode(false, 6, 4, 1);
            PointTipManager.getInstance().showTipFor(tipCode, photoTipView);
        }
    }
}
