/*
 * One time-slot row of a parking price: begin and end times set through a time picker, a price,
 * and an optional top price. The day row creates it with itself as AddMoreItemCallback, calls
 * validate on it and then fillBean into a ParkingPriceDetailBean, and calls setData when loading
 * an existing price.
 */
package com.quavafen.carlife.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.carlife.edit.AddInfoActivity;
import com.quavafen.carlife.edit.bean.ParkingPriceDetailBean;
import com.quavafen.quavafen.R;
import com.quavafen.utils.StringUtils;

public class AddShopHourPriceItemView extends LinearLayout implements View.OnClickListener, AddshopFormItem<ParkingPriceDetailBean> {

    private TextView beginTimeView;
    private TextView endTimeView;
    private EditText priceEdit;
    private ImageView deleteIcon;
    /**
     * Receives onRemoveItem when the delete icon is tapped; the day row passes itself in.
     */
    private AddMoreItemCallback addMoreCallback;
    private AddShopTopPriceView topPriceView;

    public AddShopHourPriceItemView(Context context, AddMoreItemCallback addMoreCallback) {
        super(context);
        setAddMoreItemCallback(addMoreCallback);
        initViews();
    }

    public AddShopHourPriceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {

        inflate(getContext(), R.layout.carlife_addshop_price_hour_item, this);
        deleteIcon = (ImageView) findViewById(R.id.addshop_price_hour_del_icon);
        beginTimeView = (TextView) findViewById(R.id.addshop_price_hour_begin);
        endTimeView = (TextView) findViewById(R.id.addshop_price_hour_end);
        priceEdit = (EditText) findViewById(R.id.addshop_price_hour_price_edit);
        topPriceView = (AddShopTopPriceView) findViewById(R.id.addshop_park_hour_top_price);
        topPriceView.setRadionButton(R.drawable.carlife_addshop_hour_topprice_selector);
        topPriceView.setTopPriceTitle(R.string.addshop_park_price_hour_top);
        topPriceView.setEditMaxLength(5);
        topPriceView.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        beginTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == deleteIcon) {
            addMoreCallback.onRemoveItem(this);
        } else if (v == topPriceView.getClickAbleView()) {
            topPriceView.toggle();
        } else if (v == beginTimeView) {
            // set begintime
            AddInfoActivity.showTimePicker(getContext(), (TextView) v, false);
        } else if (v == endTimeView) {
            // set endtime
            AddInfoActivity.showTimePicker(getContext(), (TextView) v, true);
        }
    }

    void hideDeleteIcon() {
        deleteIcon.setVisibility(GONE);
    }

    @Override
    public void fillBean(ParkingPriceDetailBean bean) {
        // Times are stored as the text shown in the views, so an unpicked time is stored as
        // whatever the layout displays.
        bean.beginTime = beginTimeView.getText().toString();
        bean.endTime = endTimeView.getText().toString();
        String numberString = priceEdit.getText().toString();
        // Parses the price only when a point is neither the first nor the last character: "12.5"
        // has it at 2 with length 3 and is parsed, "12" has none (-1 against 1) and is parsed,
        // ".5" and "12." are skipped, and an empty field gives -1 against -1 and is skipped,
        // leaving the bean's price as it was.
        if (numberString.indexOf(".") != 0 && numberString.indexOf(".") != numberString.length() - 1) {
            bean.price = Float.valueOf(priceEdit.getText().toString());
        }
        // Same rule as the day row's top price: when unselected, empty or a lone point, the bean
        // keeps its existing topPrice.
        if (topPriceView.isSelected() && !topPriceView.getText().isEmpty()
                && !".".equals(topPriceView.getText())) {
            bean.topPrice = Float.valueOf(topPriceView.getText());
        }
    }

    @Override
    public void setData(ParkingPriceDetailBean bean) {
        String begin = StringUtils.formatTime(bean.beginTime, ":");
        beginTimeView.setText(begin);
        String end = StringUtils.formatTime(bean.endTime, ":");
        endTimeView.setText(end);
        priceEdit.setText(StringUtils.formatPrice(bean.price));
        // Moves the cursor to the end of the loaded price whenever the field gains focus.
        priceEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    priceEdit.setSelection(priceEdit.getText().length());
                }
            }
        });
        // A stored top price of 0 leaves the option unselected.
        if (bean.topPrice != 0) {
            topPriceView.setSelected(true);
            topPriceView.setText(StringUtils.formatPrice(bean.topPrice));
        }
    }

    public void setAddMoreItemCallback(AddMoreItemCallback addMoreCallback) {
        this.addMoreCallback = addMoreCallback;
    }

    @Override
    public boolean validate() {
        boolean validate = false;
        String numberString = priceEdit.getText().toString();
        // Rejects empty text or a point at either end with a toast; apart from the empty case,
        // these are the inputs fillBean skips when parsing.
        if (numberString.isEmpty() || numberString.indexOf(".") == 0 ||
                numberString.indexOf(".") == numberString.length() - 1) {
            Toast.makeText(getContext(), getContext().getString(R.string.addinfo_park_price_hour_check), Toast.LENGTH_SHORT).show();
        } else {
            validate = true;
        }
        return validate;
    }

}
