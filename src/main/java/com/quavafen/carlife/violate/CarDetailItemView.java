/*
 * Binds one car's query state into a card and forwards the card's taps as local broadcasts.
 * onFinishInflate inflates the content into the view itself and must run before setData, which
 * uses the field views it looks up. setData formats the plate, cities, count, fine, points, error
 * and last query time, and hands the service row to CarEmptyItemView.bindIcons. onClick sends only
 * an action string; the intent carries no car data.
 */
package com.quavafen.carlife.violate;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.ErrorInfo;
import com.quavafen.carlife.violate.utils.ViolateStringUtils;
import com.quavafen.quavafen.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One car page of the violation home: plate, query cities, violation count, fine and points,
 * the last query and the car services. Taps are broadcast to ViolateMainActivity, which acts on
 * the car of the page shown: the card or its query button opens the violations, the edit button
 * opens the car form.
 */
public class CarDetailItemView extends LinearLayout implements View.OnClickListener {

    private TextView carNumView;
    private TextView citysView;
    private TextView countView;
    private TextView moneyView;
    private TextView pointsView;
    private TextView errorView;
    private TextView updateTimeView;
    private LinearLayout iconsLayout;

    public CarDetailItemView(Context context) {
        super(context);
    }

    public CarDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated with attachToRoot true, so the layout's children become children of this
        // LinearLayout and the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.carlife_violate_car_detail_content, this, true);
        carNumView = (TextView) findViewById(R.id.violate_card_car_num);
        citysView = (TextView) findViewById(R.id.violate_card_citys);
        countView = (TextView) findViewById(R.id.violate_card_count);
        moneyView = (TextView) findViewById(R.id.violate_card_money);
        pointsView = (TextView) findViewById(R.id.violate_card_points);
        errorView = (TextView) findViewById(R.id.violate_card_error);
        updateTimeView = (TextView) findViewById(R.id.violate_card_update_time);
        iconsLayout = (LinearLayout) findViewById(R.id.violate_card_icons);

        // The whole card and the query button raise the same action; only the edit button differs,
        // as onClick decides.
        setOnClickListener(this);
        findViewById(R.id.violate_card_query).setOnClickListener(this);
        findViewById(R.id.violate_card_edit).setOnClickListener(this);
    }

    public void setData(CarInfo car, List<ServiceItemInfo> icons, List<BadgeInfo> badges) {
        // A null car leaves on screen whatever an earlier call bound.
        if (car == null) {
            return;
        }
        Context context = getContext();
        carNumView.setText(car.getCarNum());

        List<String> cities = car.getCities();
        // A plate that ViolateStringUtils treats as all-country shows the all-country label
        // instead of its city list, even when it has cities.
        if (ViolateStringUtils.isAllCountryCar(car.getCarNum())) {
            citysView.setText(String.format(context.getString(R.string.carlife_violate_main_listitem_citys_format),
                    context.getString(R.string.carlife_violate_all_country)));
        } else if (cities == null || cities.isEmpty()) {
            citysView.setText(R.string.carlife_violate_main_listitem_citys_empty);
        } else {
            // The cities are joined with "、" inside the format string, so [A, B] becomes "A、B".
            citysView.setText(String.format(context.getString(R.string.carlife_violate_main_listitem_citys_format),
                    TextUtils.join("、", cities)));
        }

        countView.setText(String.format(context.getString(R.string.carlife_violate_violatecount_format),
                String.valueOf(car.getViolationCount())));
        // Double.MIN_VALUE and Integer.MIN_VALUE mark a fine or points the server did not know.
        double money = car.getTotalMoney();
        // The pattern 0.## keeps at most two decimals and drops trailing zeros: 200.0 shows as
        // 200, 12.5 as 12.5 and 3.456 as 3.46.
        moneyView.setText(String.format(context.getString(R.string.carlife_violate_amercement_format),
                money != Double.MIN_VALUE ? new DecimalFormat("0.##").format(money)
                        : context.getString(R.string.carlife_violate_unknow)));
        int points = car.getTotalPoints();
        pointsView.setText(String.format(context.getString(R.string.carlife_violate_deduction_format),
                points != Integer.MIN_VALUE ? String.valueOf(points)
                        : context.getString(R.string.carlife_violate_unknow)));

        ErrorInfo error = car.getError();
        // The code itself is the shown text, and an error with an empty code hides the line as if
        // there were none. Both branches set the visibility because a view can be bound again with
        // another car.
        if (error != null && !TextUtils.isEmpty(error.getCode())) {
            errorView.setText(error.getCode());
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }

        // The car's violate_update_time, in milliseconds; 0 before its first query.
        long updateTime = car.getCreateTime();
        if (updateTime > 0) {
            // Formatted in the device's default time zone; a value of 0 or less counts as never
            // queried.
            updateTimeView.setText(String.format(context.getString(R.string.violate_card_update_format),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(updateTime))));
        } else {
            updateTimeView.setText(R.string.violate_card_never_queried);
        }

        // The row binder is shared with the empty page, and it also clears the cells left from the
        // previous bind.
        CarEmptyItemView.bindIcons(iconsLayout, icons, badges);
    }

    @Override
    public void onClick(View v) {
        // Every click other than the edit button opens the violation details, including a click on
        // the card itself or on the query button.
        String action = v.getId() == R.id.violate_card_edit
                ? ViolateMainActivity.ACTION_GOTO_CAR_EDIT
                : ViolateMainActivity.ACTION_GOTO_VIOLATE_DETAIL;
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(action));
    }
}
