/*
 * Edits the base section of the add-shop form: shop name, address with coordinates, opening hours,
 * and a type-specific item view that is either the parking or the shop variant. setServiceType
 * must come first, because it picks itemView, and validate, fillBean, setEditType and setData all
 * call itemView. setEditType must come before setData, because setData branches on editType.
 * Coordinates come from a device location request or from the map screen opened with request code
 * 106, are held in latitude and longitude, and are copied into the bean by fillBean.
 */
package com.quavafen.carlife.edit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavafen.account.points.PointTipManager;
import com.quavafen.carlife.edit.AddInfoActivity;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.carlife.map.activity.MapSelectActivity;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.carlife.util.ToastHelper;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;
import com.quavafen.utils.StringUtils;

/**
 * 门店基本资料
 */
public class AddShopBaseInfoView extends ScrollView implements View.OnClickListener, ActivityResultHandler, AddshopEditor<ShopInfoBean> {
    private EditText nameEdit;
    private EditText addressEdit;
    private Button chooseLocationButton;
    private TextView beginTimeView;
    private TextView endTimeView;
    /**
     * Shop category code; 1 selects the parking item view, and 4 adds the gas-station icon to the
     * title.
     */
    private int serviceType;
    private Activity activity;
    /**
     * Assigned only in setServiceType, so it is null until that call.
     */
    private AbsAddBaseInfoItemView itemView;
    private TextView titleView;
    /**
     * -1 means the full form, 1 limits the view to the address block, and 6 shows everything but
     * the address block; validate, fillBean and setData read it to choose which fields they touch.
     */
    private int editType = -1;
    /**
     * Current coordinates, replaced by a location fix or a map selection and sent to the map
     * screen as its starting point.
     */
    private double longitude;
    private double latitude;
    /**
     * City of the last location fix, compared against the address text in fillBean.
     */
    private String cityName;
    /**
     * When true, setData hides the name and hours rows that already have a value, while still
     * filling them in.
     */
    private boolean editMode;
    private TextView pointTipView;

    public AddShopBaseInfoView(Context context) {
        super(context);
        initViews();
    }

    public AddShopBaseInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.carlife_addshop_baseinfo_layout, this);
        nameEdit = (EditText) findViewById(R.id.addshop_name_edit);
        titleView = (TextView) findViewById(R.id.addshop_base_info_title);
        addressEdit = (EditText) findViewById(R.id.addshop_address_edit);
        chooseLocationButton = (Button) findViewById(R.id.addshop_choose_location_bt);
        beginTimeView = (TextView) findViewById(R.id.addshop_begin_time);
        endTimeView = (TextView) findViewById(R.id.addshop_end_time);
        pointTipView = (TextView) findViewById(R.id.addshop_base_info_point_tip);
        beginTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        chooseLocationButton.setOnClickListener(this);
    }

    @Override
    public void setServiceType(int type) {
        serviceType = type;
        // The hint embeds the display name of the service type.
        nameEdit.setHint(getResources().getString(R.string.addshop_name_hint, CarlifeTypeNames.getTypeName(getContext(), serviceType)));
        if (type == 1) {
            // parking info
            itemView = (AddBaseInfoParkItemView) findViewById(R.id.carlife_addshop_baseinfo_parkitem);
        } else {
            // shop info
            itemView = (AddBaseInfoShopItemView) findViewById(R.id.carlife_addshop_baseinfo_shopitem);
        }
        // The chosen item view is made visible here; the other variant keeps whatever visibility
        // the layout gives it.
        itemView.setVisibility(View.VISIBLE);
        itemView.setServiceType(type);
        titleView.setText(CarlifeTypeNames.getTypeName(getContext(), serviceType) + getContext().getString(R.string.addshop_baseinfo));

        if (type == 1) {
            // parking
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.addshop_park_icon, 0, 0, 0);
        } else if (type == 4) {
            // gas station
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.addshop_gasstation_icon, 0, 0, 0);
        }

        // The service type is part of the tip code, so the points hint shown depends on the
        // category.
        String tipCode = PointTipManager.buildTipCode(true, 4, 1, type);
        PointTipManager.getInstance().showTipFor(tipCode, pointTipView);
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void requestLocation(Context context) {
        LocationService.getInstance(context).requestLocation(new LocationService.LocationCallback() {
            @Override
            public void onLocationReceived(LocationInfo locationInfo) {
                // A fix without coordinates is ignored, leaving the previous address and
                // coordinates in place.
                if (null != locationInfo && null != locationInfo.getLatLng()) {
                    // The address field gets the result of getCityName, while cityName takes
                    // getCity; fillBean later checks whether the address text still contains
                    // cityName.
                    addressEdit.setText(locationInfo.getCityName());
                    longitude = locationInfo.getLatLng().longitude;
                    latitude = locationInfo.getLatLng().latitude;
                    cityName = locationInfo.getCity();
                }
            }
        });
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 106 is the request code onClick uses to start the map screen; the container forwards
        // every result to each registered view, so other codes are passed over here.
        if (requestCode == 106) {
            String selectPoseString = data.getStringExtra("selected_position");
            // getDoubleExtra falls back to the current value, so a missing extra keeps the
            // previous coordinate.
            latitude = data.getDoubleExtra("selected_postion_latitude", latitude);
            longitude = data.getDoubleExtra("selected_postion_longtude", longitude);
            addressEdit.setText(selectPoseString);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == beginTimeView) {
            // set begintime
            AddInfoActivity.showTimePicker(getContext(), (TextView) v, false);
        } else if (v == endTimeView) {
            // set endtime
            AddInfoActivity.showTimePicker(getContext(), (TextView) v, true);
        } else if (v == chooseLocationButton) {
            // choose location
            Intent intent = new Intent(getContext(), MapSelectActivity.class);
            intent.putExtra("position_latitude", latitude);
            intent.putExtra("position_longitude", longitude);
            // Starts the map screen from the host activity, so setActivity must have been called
            // first; the result comes back through handleActivityResult.
            activity.startActivityForResult(intent, 106);
        }
    }

    @Override
    public boolean validate() {
        boolean validate = false;
        // The name is required only in the full form or form 6, and only while its row is visible;
        // setData in edit mode hides the row when a name already exists, which skips this check.
        if ((editType == 6 || editType == -1) && findViewById(R.id.addshop_name_layout).getVisibility() != View.GONE) {
            if (nameEdit.getText().toString().isEmpty()) {
                // title must has a value
                ToastHelper.showNameCheckTip(getContext(), serviceType);
                return validate;
            }
        }
        // The address is required in the full and address-only forms; each failed check shows its
        // own toast and returns false before itemView is asked.
        if (editType == 1 || editType == -1) {
            // address
            if (addressEdit.getText().toString().isEmpty()) {
                // content can't be empty
                ToastHelper.showAddressCheckTip(getContext(), serviceType);
                return validate;
            }
        }
        // When both checks pass, the type-specific item view decides the result.
        validate = itemView.validate();
        return validate;
    }

    @Override
    public void fillBean(ShopInfoBean bean) {
        if (editType == 1 || editType == -1) {
            // address
            bean.address = addressEdit.getText().toString();
            bean.latitude = latitude;
            bean.longitude = longitude;
        }
        // Full form only: if the located city is not part of the typed address, for example
        // cityName "X" and address "Y Road", the flag is set to true; otherwise it keeps whatever
        // value the bean already held.
        if (editType == -1 && bean.address != null && cityName != null && !bean.address.contains(cityName)) {
            bean.cityIdEqual = true;
        }
        if (editType == 6 || editType == -1) {
            // title & shop hours
            bean.name = nameEdit.getText().toString();
            // Stored as the begin text, a hyphen, then the end text, so "08:00" and "20:00" give
            // "08:00-20:00", which showShopHours splits back apart.
            bean.openTime = beginTimeView.getText() + "-" + endTimeView.getText();
        }
        // The item view fills its own fields for every edit type.
        itemView.fillBean(bean);
    }

    @Override
    public void setEditType(int type) {
        // edit blockType
        editType = type;
        // Address-only form: every row of the base layout is hidden, then the location row is
        // shown again.
        if (type == 1) {
            // address only
            LinearLayout layout = (LinearLayout) findViewById(R.id.addshop_base_info_layout);
            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setVisibility(View.GONE);
            }
            findViewById(R.id.addshop_location_layout).setVisibility(View.VISIBLE);
        } else if (type == 6) {
            // remove location address
            findViewById(R.id.addshop_location_layout).setVisibility(View.GONE);
        } else {
            // Any other value, including -1 when passed explicitly, hides every base row and
            // leaves only the item view.
            LinearLayout layout = (LinearLayout) findViewById(R.id.addshop_base_info_layout);
            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setVisibility(View.GONE);
            }
            itemView.setVisibility(View.VISIBLE);
        }
        itemView.setEditType(type);

    }

    @Override
    public void setData(ShopInfoBean bean) {
        // Address and coordinates load only in form 1, and name and hours only in form 6; the full
        // form -1 loads neither here and relies on itemView.setData.
        if (editType == 1) {
            addressEdit.setText(bean.address);
            latitude = bean.latitude;
            longitude = bean.longitude;
        }
        if (editType == 6) {
            if (!TextUtils.isEmpty(bean.name)) {
                if (editMode) {
                    findViewById(R.id.addshop_name_layout).setVisibility(View.GONE);
                    nameEdit.setText(bean.name);
                } else {
                    nameEdit.setText(bean.name);
                }
            }
            // openTime is read without a null check, so it must be non-null whenever editType is
            // 6.
            if (!bean.openTime.isEmpty() && bean.openTime.contains("-")) {
                if (editMode) {
                    findViewById(R.id.addshop_shop_hours_layout).setVisibility(View.GONE);
                    showShopHours(bean.openTime);
                } else {
                    showShopHours(bean.openTime);
                }
            }
        }
        itemView.setData(bean);
    }

    private void showShopHours(String bean) {
        String begin;
        String end;
        // Only the first and last pieces are used, so "8:00-12:00-20:00" shows 8:00 to 20:00; a
        // value that yields a single piece leaves both views unchanged.
        String[] times = bean.split("-");
        if (times.length > 1) {
            begin = StringUtils.formatTime(times[0], ":");
            end = StringUtils.formatTime(times[times.length - 1], ":");
            beginTimeView.setText(begin);
            endTimeView.setText(end);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setEditMode(boolean mode) {
        this.editMode = mode;
        if (mode) {
            // Edit mode and add mode use different tip codes, and both include the service type
            // set earlier.
            String code = PointTipManager.buildTipCode(true, 5, 1, serviceType);
            PointTipManager.getInstance().showTipFor(code, pointTipView);
        } else {
            String code = PointTipManager.buildTipCode(true, 6, 9, serviceType);
            PointTipManager.getInstance().showTipFor(code, pointTipView);
        }
        // itemView is still null if setServiceType has not run yet.
        if (null != itemView) {
            itemView.setEditMode(mode);
        }
    }
}
