/*
 * Shows and collects the parking part of a shop: environment checkboxes, a four-way space-count
 * choice and an open-or-closed choice. setData copies a bean into the widgets and, in edit mode,
 * hides the sections that already have values. fillBean writes the widget state back into the
 * bean. Views are bound in onFinishInflate, so the layout must be inflated before setData or
 * fillBean is called.
 */
package com.quavafen.carlife.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

/**
 * Parking section of the base-info form. editType is -1 until setEditType is called. fillBean acts
 * for -1 and 6, setData only for 6.
 */
public class AddBaseInfoParkItemView extends AbsAddBaseInfoItemView {
    private LinearLayout parkEnvLayout;//停车环境
    private LinearLayout parkCountLayout;//车位数量
    private LinearLayout parkTypeLayout;//停车场类型
    private CheckBox outCheck;
    private CheckBox inCheck;
    private CheckBox roadCheck;
    private RadioButton count1Radio;
    private RadioButton count2Radio;
    private RadioButton count3Radio;
    private RadioButton count4Radio;

    private RadioButton openingRadio;//营业中
    private RadioButton notOpeningRadio;//停业中
    /**
     * Set by setEditType. The default of -1 also lets fillBean write parking data.
     */
    private int editType = -1;
    /**
     * When true, setData hides sections that already hold data instead of prefilling them.
     */
    private boolean editMode;

    public AddBaseInfoParkItemView(Context context) {
        super(context);
    }

    public AddBaseInfoParkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews(){
        parkEnvLayout = (LinearLayout) findViewById(R.id.addshop_parkenv_layout);
        parkCountLayout = (LinearLayout) findViewById(R.id.addshop_parkcount_layout);
        parkTypeLayout = (LinearLayout) findViewById(R.id.addshop_parktype_layout);
        outCheck = (CheckBox) findViewById(R.id.addshop_park_type_out);
        inCheck = (CheckBox) findViewById(R.id.addshop_park_type_in);
        roadCheck = (CheckBox) findViewById(R.id.addshop_park_type_road);
        count1Radio = (RadioButton) findViewById(R.id.addshop_park_count1);
        count2Radio = (RadioButton) findViewById(R.id.addshop_park_count2);
        count3Radio = (RadioButton) findViewById(R.id.addshop_park_count3);
        count4Radio = (RadioButton) findViewById(R.id.addshop_park_count4);
        openingRadio = (RadioButton) findViewById(R.id.addshop_park_type_opening);
        notOpeningRadio = (RadioButton) findViewById(R.id.addshop_park_type_not_opening);

        // Open is preselected, so a fresh form makes fillBean set oprType to true.
        openingRadio.setChecked(true);

        count1Radio.setOnClickListener(this);
        count2Radio.setOnClickListener(this);
        count3Radio.setOnClickListener(this);
        count4Radio.setOnClickListener(this);

        openingRadio.setOnClickListener(this);
        notOpeningRadio.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Clears all four count buttons and then checks the clicked one, so exactly one stays
        // selected; the open and closed pair works the same way.
        if(v == count1Radio || v == count2Radio || v == count3Radio || v == count4Radio){
            count1Radio.setChecked(false);
            count2Radio.setChecked(false);
            count3Radio.setChecked(false);
            count4Radio.setChecked(false);
            ((RadioButton)v).setChecked(true);
        }
        if(v == openingRadio || v == notOpeningRadio){
            notOpeningRadio.setChecked(false);
            openingRadio.setChecked(false);
            ((RadioButton) v).setChecked(true);
        }
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public void fillBean(ShopInfoBean bean) {
        // Rebuilds parkTypes from the checkboxes, reusing the existing list when there is one.
        if(editType == 6 || editType == -1){
            if(bean.parkTypes == null){
                bean.parkTypes = new ArrayList<Integer>();
            }else{
                bean.parkTypes.clear();
            }

            // 停车环境代码：103 露天，102 室内，101 路边，100 未选择
            if(outCheck.isChecked()){
                bean.parkTypes.add(103);
            }
            if(inCheck.isChecked()){
                bean.parkTypes.add(102);
            }
            if(roadCheck.isChecked()){
                bean.parkTypes.add(101);
            }

            // Only with editType -1 does an empty selection become the single code 100; with 6 the
            // list may stay empty.
            if(editType == -1 && bean.parkTypes.isEmpty()){
                bean.parkTypes.add(100);
            }

            // If no count button is checked, parkSpaceType keeps whatever value the bean already
            // had.
            if(count1Radio.isChecked()){
                bean.parkSpaceType = 1;
            }else if(count2Radio.isChecked()){
                bean.parkSpaceType = 2;
            }else if(count3Radio.isChecked()){
                bean.parkSpaceType = 3;
            }else if(count4Radio.isChecked()){
                bean.parkSpaceType = 4;
            }
            // If neither open nor closed is checked, as setData leaves them, oprType keeps its
            // existing value in the bean.
            if (openingRadio.isChecked()) {
                bean.oprType = true;
            } else if (notOpeningRadio.isChecked()) {
                bean.oprType = false;
            }
        }
    }



    @Override
    public void setEditType(int type) {
        editType = type;
    }

    @Override
    public void setData(ShopInfoBean data) {
        // For any other editType, setData only hides parkTypeLayout below.
        if(editType == 6){
            if(data.parkTypes != null){
                // In edit mode, any known environment code hides the environment section. For
                // example, parkTypes [103] with editMode true hides it, while with editMode false
                // it ticks the outdoor box.
                if(editMode && (data.parkTypes.contains(103)
                        || data.parkTypes.contains(102)
                        || data.parkTypes.contains(101)) ){
                    parkEnvLayout.setVisibility(GONE);
                }else{
                    if(data.parkTypes.contains(103)){
                        outCheck.setChecked(true);
                    }
                    if(data.parkTypes.contains(102)){
                        inCheck.setChecked(true);
                    }
                    if(data.parkTypes.contains(101)){
                        roadCheck.setChecked(true);
                    }
                }

            }

            // A stored count in edit mode hides the count section, although the matching button is
            // still checked below.
            if(data.parkSpaceType != 0 && editMode){
                parkCountLayout.setVisibility(GONE);
            }

            // 车位数量
            if(data.parkSpaceType == 1){
                count1Radio.setChecked(true);
            }else if(data.parkSpaceType == 2){
                count2Radio.setChecked(true);
            }else if(data.parkSpaceType == 3){
                count3Radio.setChecked(true);
            }else if(data.parkSpaceType == 4){
                count4Radio.setChecked(true);
            }

            // Clears the open preselection, so fillBean only sets oprType if the user picks one.
            openingRadio.setChecked(false);
            notOpeningRadio.setChecked(false);
        }
        // Runs for every editType, so the parking type section is always hidden after setData.
        parkTypeLayout.setVisibility(GONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
