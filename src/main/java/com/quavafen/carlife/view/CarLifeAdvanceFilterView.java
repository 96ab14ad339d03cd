/*
 * Builds an advanced filter panel from one FilterData and reports all its choices at once when the
 * confirm button is pressed. setData turns items of type 1 or 2 into FilterMultiView rows inside
 * the condition container and a type-3 item into the price range inputs. onClick lets each row
 * write its picks into one shared map, adds the price range while its inputs are shown, and passes
 * the map to the callback. The checkbox shows or hides the price inputs, and a tap on the panel's
 * own background asks the hide callback to close it.
 */
package com.quavafen.carlife.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.carlife.bean.FilterData;
import com.quavafen.quavafen.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CarLifeAdvanceFilterView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,FilterView{

    private LinearLayout conditionContainer;
    private CheckBox priceIntervalCheck;
    private EditText priceFromEdit;
    private EditText priceToEdit;
    private Button confirmButton;
    private FilterData.FilterItem priceIntervalItem;
    private FilterView.FilterValueCallback filterValueCallback;
    private FilterData data;
    private ViewGroup priceIntervalContainer;
    private TextView priceFromUnit;
    private TextView priceToUnit;
    private Activity activity;

    /**
     * Lets the owner close the panel when its background is tapped.
     */
    public interface HideFilterViewCallback{
        void onHide();
    }

    private CarLifeAdvanceFilterView.HideFilterViewCallback hideCallback;

    public CarLifeAdvanceFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public CarLifeAdvanceFilterView(Context context) {
        super(context);
        initView();

    }
    private void initView() {
        inflate(getContext(), R.layout.carlife_advance_filter_layout, this);
        conditionContainer = (LinearLayout) findViewById(R.id.filter_condition_container);
        priceFromEdit = (EditText) findViewById(R.id.filter_price_from_edit);
        priceToEdit = (EditText) findViewById(R.id.filter_price_to_edit);
        priceIntervalCheck = (CheckBox) findViewById(R.id.filter_price_interval_title);
        confirmButton = (Button) findViewById(R.id.filter_advance_confirm_bt);
        priceFromUnit = (TextView) findViewById(R.id.filter_price_from_unit);
        priceToUnit = (TextView) findViewById(R.id.filter_price_to_unit);
        priceIntervalContainer = (ViewGroup) findViewById(R.id.filter_price_intercal_container);
        confirmButton.setOnClickListener(this);
        setOnClickListener(null);

        // One listener serves both price fields: the phone input class brings up a numeric keypad,
        // and only the ten digits are accepted, so no decimal point or minus sign can be typed.
        NumberKeyListener listener = new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] chars = {'1','2','3','4','5','6','7','8','9','0'};
                return chars;
            }
        };
        priceFromEdit.setKeyListener(listener);
        priceToEdit.setKeyListener(listener);
        priceIntervalCheck.setOnCheckedChangeListener(this);
        // Only taps that no child consumes reach this listener, so it acts as a tap outside the
        // filter content; without a hide callback the tap is just absorbed.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hideCallback != null)
                    hideCallback.onHide();
            }
        });
    }

    /**
     * 设置点击本视图时用于隐藏筛选视图的回调
     */
    public void setHideFitlerViewCallback(CarLifeAdvanceFilterView.HideFilterViewCallback hideCallback){
        this.hideCallback = hideCallback;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    @Override
    public View getContent() {
        return this;
    }

    @Override
    public void setFilterValueCallback(FilterValueCallback callback) {
        this.filterValueCallback = callback;
    }

    @Override
    public void setData(FilterData data) {
        this.data = data;
        for (FilterData.FilterItem filterItem : this.data.getItems()) {
            // Item types other than 1, 2 and 3 are skipped, and a later type-3 item replaces an
            // earlier one.
            if(filterItem.getType()==2 || filterItem.getType()==1){
                FilterMultiView view = new FilterMultiView(getContext());
                view.setData(filterItem);
                conditionContainer.addView(view);
            }else if(filterItem.getType()==3){
                priceIntervalCheck.setText(filterItem.getName());
                priceIntervalItem = filterItem;
                // The values string is split on commas into from, to and unit; e.g. "0,50,k" fills
                // the fields with 0 and 50 and both unit labels with k, while fewer than three
                // parts throws.
                String[] priceValues = priceIntervalItem.getValues().split(",");
                String from = priceValues[0];
                String to = priceValues[1];
                String unit = priceValues[2];
                priceFromUnit.setText(unit);
                priceToUnit.setText(unit);
                priceFromEdit.setText(from);
                priceToEdit.setText(to);
            }
        }
        // With no type-3 item the whole price section is hidden, and onClick also leaves the price
        // out because priceIntervalItem stays null.
        if(priceIntervalItem==null){
            findViewById(R.id.filter_price_layout).setVisibility(GONE);
        }
    }

    @Override
    public FilterData getData() {
        return this.data;
    }

    @Override
    public void onClick(View v) {
        HashMap<String,ArrayList<String>> values = new HashMap<String,ArrayList<String>>();

        // Children that are not FilterMultiView rows are skipped; each row adds its own key and
        // selected values to the map.
        for(int i = 0;i<conditionContainer.getChildCount();i++){
            if(conditionContainer.getChildAt(i) instanceof FilterMultiView){
                FilterMultiView viewTemp = (FilterMultiView) conditionContainer.getChildAt(i);
                viewTemp.putSelectedValues(values);
            }
        }
        // The price joins the result only when the section exists and its inputs are not GONE,
        // which onCheckedChanged sets when the checkbox is unchecked; the field text is sent as
        // typed, possibly empty.
        if(priceIntervalItem!=null && priceIntervalContainer.getVisibility()!=GONE) {
            String from = priceFromEdit.getText().toString();
            String to = priceToEdit.getText().toString();
            ArrayList<String> priceValues = new ArrayList<>();
            priceValues.add(from);
            priceValues.add(to);
            values.put(priceIntervalItem.getKey(),priceValues);
        }
        // Needs setFilterValueCallback to have run before the confirm button is pressed.
        filterValueCallback.onValuesChanged(values);
    }

    /**
     * This panel has no title view to update, so the given view is ignored.
     */
    @Override
    public void setFilterCategoryView(FilterCategoryView v){

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the price checkbox registers this listener; checked shows the inputs, unchecked
        // hides them and so drops the price from the next result.
        if(buttonView == priceIntervalCheck){
            if(isChecked) {
                priceIntervalContainer.setVisibility(VISIBLE);
            }else {
                priceIntervalContainer.setVisibility(GONE);
            }
        }
    }
}
