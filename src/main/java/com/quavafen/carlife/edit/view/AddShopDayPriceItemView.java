/*
 * One weekday-range row of a parking price form: begin and end weekdays picked from a dialog, an
 * optional daily top price, and a list of hour-price rows that it creates and removes itself. It
 * acts as the AddMoreItemCallback for its hour rows, so their delete icons and its own add button
 * change hourPriceContainer. validate checks each hour row and then the time coverage of all rows.
 * fillBean writes the weekday indexes, the top price and one detail bean per hour row into a
 * ParkingPriceBean, and setData rebuilds the rows from such a bean.
 */
package com.quavafen.carlife.edit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.account.points.PointTipManager;
import com.quavafen.carlife.edit.bean.ParkingPriceBean;
import com.quavafen.carlife.edit.bean.ParkingPriceDetailBean;
import com.quavafen.carlife.edit.submit.ParkingPriceValidator;
import com.quavafen.quavafen.R;
import com.quavafen.utils.RateLimiter;
import com.quavafen.utils.StringUtils;

import java.util.ArrayList;

public class AddShopDayPriceItemView extends LinearLayout implements View.OnClickListener, AddMoreItemCallback, AddshopFormItem<ParkingPriceBean> {

    /**
     * Owner that removes this row when its delete icon is tapped; the two-argument constructor
     * sets it, so a row inflated from XML needs setAddMoreItemCallback before a delete tap.
     */
    private AddMoreItemCallback addMoreCallback;
    private ImageView deleteIcon;
    private TextView beginDayView;
    private TextView endDayView;
    /**
     * Indexes into dayNames, from 0 for Sunday to 6 for Saturday; the defaults show Monday to
     * Sunday.
     */
    private int beginDayIndex = 1;
    private int endDayIndex = 0;
    private TextView addHourPriceButton;
    private AddShopTopPriceView topPriceView;
    private LinearLayout hourPriceContainer;
    private RateLimiter clickGuard;
    private TextView pointTipView;
    /**
     * Weekday names in Sunday-first order; a position in this array is what fillBean stores as
     * beginWeek or endWeek.
     */
    final CharSequence[] dayNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public AddShopDayPriceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AddShopDayPriceItemView(Context context, AddMoreItemCallback addMoreCallback) {
        super(context);
        setAddMoreItemCallback(addMoreCallback);
        initViews();
    }

    private void initViews() {
        clickGuard = new RateLimiter();
        inflate(getContext(), R.layout.carlife_addshop_price_day_item, this);
        pointTipView = (TextView) findViewById(R.id.addshop_park_price_point_tip);
        deleteIcon = (ImageView) findViewById(R.id.addshop_price_day_del_icon);
        beginDayView = (TextView) findViewById(R.id.addshop_price_day_begin);
        beginDayView.setText(dayNames[beginDayIndex]);
        endDayView = (TextView) findViewById(R.id.addshop_price_day_end);
        endDayView.setText(dayNames[endDayIndex]);
        hourPriceContainer = (LinearLayout) findViewById(R.id.addshop_hour_price_container);
        addHourPriceButton = (TextView) findViewById(R.id.addshop_add_hour_price_item);
        topPriceView = (AddShopTopPriceView) findViewById(R.id.addshop_park_day_top_price);
        topPriceView.setRadionButton(R.drawable.carlife_addshop_day_topprice_selector);
        topPriceView.setTopPriceTitle(R.string.addshop_park_price_day_top);
        topPriceView.setEditMaxLength(5);

        // Each day row starts with one hour row whose delete icon is hidden, so the first hour row
        // has no delete control.
        AddShopHourPriceItemView priceItemView = new AddShopHourPriceItemView(getContext(), this);
        priceItemView.hideDeleteIcon();
        hourPriceContainer.addView(priceItemView);

        topPriceView.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        beginDayView.setOnClickListener(this);
        endDayView.setOnClickListener(this);
        addHourPriceButton.setOnClickListener(this);

        String tipCode = PointTipManager.buildTipCode(true, 4, 2, 1); // day price tip
        PointTipManager.getInstance().showTipFor(tipCode, pointTipView);
    }

    @Override
    public void onClick(View v) {
        if (v == deleteIcon) {
            addMoreCallback.onRemoveItem(this);
        } else if (v == topPriceView.getClickAbleView()) {
            topPriceView.toggle();
        } else if (v == beginDayView || v == endDayView) {
            // The dialog opens only when the limiter reports that its interval has passed, so
            // quick repeated taps do not open a second dialog.
            if (clickGuard.isGlobalIntervalElapsed()) {
                final TextView dayView = (TextView) v;
                new AlertDialog.Builder(getContext()).setTitle("选择星期")
                    .setItems(dayNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tapped position also becomes the stored index, which keeps the
                            // text and the index in step.
                            dayView.setText(dayNames[which]);
                            if (dayView == endDayView) {
                                endDayIndex = which;
                            } else {
                                beginDayIndex = which;
                            }
                        }
                    }).show();
            }
        } else if (v == addHourPriceButton) {
            onAddItem();
        }
    }

    void hideDeleteIcon() {
        deleteIcon.setVisibility(View.GONE);
    }

    void hidePointTip() {
        pointTipView.setVisibility(View.GONE);
    }

    public void setAddMoreItemCallback(AddMoreItemCallback addMoreCallback) {
        this.addMoreCallback = addMoreCallback;
    }

    @Override
    public boolean validate() {
        boolean validate = false;
        ArrayList<ParkingPriceDetailBean> details = new ArrayList<ParkingPriceDetailBean>();
        for (int i = 0; i < hourPriceContainer.getChildCount(); i++) {
            // check each hour price item
            if (hourPriceContainer.getChildAt(i) instanceof AddShopHourPriceItemView) {
                // Stops at the first invalid hour row, which shows its own toast; the detail beans
                // built here serve only the coverage check and are not kept.
                if (((AddShopHourPriceItemView) hourPriceContainer.getChildAt(i)).validate()) {
                    ParkingPriceDetailBean detail = new ParkingPriceDetailBean();
                    ((AddShopHourPriceItemView) hourPriceContainer.getChildAt(i)).fillBean(detail);
                    details.add(detail);
                } else {
                    return validate;
                }

            }
        }
        // After every hour row passes, the combined list is checked for time coverage and that
        // result is returned; with no hour rows the list is empty and the coverage check alone
        // decides.
        validate = ParkingPriceValidator.checkTimeCoverage(getContext(), details);
        return validate;
    }

    @Override
    public void onAddItem() {
        // New hour rows keep their delete icon and get a top margin from the dimension resource.
        AddShopHourPriceItemView item = new AddShopHourPriceItemView(getContext(), this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.addshop_park_price_day_item_top_margin);
        hourPriceContainer.addView(item, params);
    }

    @Override
    public void onItemChanged() {
        ;
    }

    @Override
    public void onRemoveItem(View item) {
        // Called back by an hour row's delete icon.
        hourPriceContainer.removeView(item);
    }

    @Override
    public void fillBean(ParkingPriceBean bean) {
        bean.beginWeek = beginDayIndex;
        bean.endWeek = endDayIndex;
        // When the option is off or its text is empty or only a point, the bean keeps whatever
        // topPrice it already held.
        if (topPriceView.isSelected() && !topPriceView.getText().isEmpty()
                && !".".equals(topPriceView.getText())) {
            bean.topPrice = Float.valueOf(topPriceView.getText());
        }
        // The details list is replaced rather than appended to, and it holds one bean per hour row
        // in display order.
        bean.details = new ArrayList<ParkingPriceDetailBean>();
        for (int i = 0; i < hourPriceContainer.getChildCount(); i++) {
            if (hourPriceContainer.getChildAt(i) instanceof AddShopHourPriceItemView) {
                ParkingPriceDetailBean detail = new ParkingPriceDetailBean();
                ((AddShopHourPriceItemView) hourPriceContainer.getChildAt(i)).fillBean(detail);
                bean.details.add(detail);
            }
        }
    }

    @Override
    public void setData(ParkingPriceBean bean) {
        // Both indexes must lie in 0–6, because they index dayNames directly.
        beginDayIndex = bean.beginWeek;
        endDayIndex = bean.endWeek;
        beginDayView.setText(dayNames[beginDayIndex]);
        endDayView.setText(dayNames[endDayIndex]);
        // A top price of 0 leaves the option as it is, so 0 counts as no top price.
        if (bean.topPrice != 0) {
            topPriceView.setSelected(true);
            topPriceView.setText(StringUtils.formatPrice(bean.topPrice));
        }
        // A null list keeps the current rows; a non-null list, even an empty one, clears them and
        // adds one row per detail, hiding the delete icon on the first row only.
        if (null != bean.details) {
            hourPriceContainer.removeAllViews();
            for (int i = 0; i < bean.details.size(); i++) {
                AddShopHourPriceItemView item = new AddShopHourPriceItemView(getContext(), this);
                if (i == 0) {
                    item.hideDeleteIcon();
                }
                item.setData(bean.details.get(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.addshop_park_price_day_item_top_margin);
                hourPriceContainer.addView(item, params);
            }
        }
    }

    public void setEditMode(boolean mode) {
        if (mode) {
            // The tip code for this row depends on edit mode; unlike the base view's code, it is
            // not built from a service type.
            String tipCode = PointTipManager.buildTipCode(true, 5, 2, 1);
            PointTipManager.getInstance().showTipFor(tipCode, pointTipView);
        } else {
            String tipCode = PointTipManager.buildTipCode(true, 6, 4, 1);
            PointTipManager.getInstance().showTipFor(tipCode, pointTipView);
        }
    }
}
