/*
 * Edits a shop's phone numbers, service-environment options and summary. Phone rows are
 * PhoneItemView children of phoneContainer. They are added by setServiceType, the add button and
 * setData, and removed through the onRemoveItem callback each row receives. fillBean walks those
 * rows to rebuild ShopInfoBean.phones, and turns the three checkboxes into numeric codes through
 * PluginLabels, whose codes and labels depend on the service type. setEditType decides which
 * sections are visible and which parts fillBean, validate and setData touch.
 */
package com.quavafen.carlife.edit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.carlife.edit.bean.ShopPhone;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

/**
 * Phones, service environment and summary section. editType -1 enables both parts of fillBean; 2
 * covers phones, and 6 covers environment and summary.
 */
public class AddBaseInfoShopItemView extends AbsAddBaseInfoItemView implements AddMoreItemCallback{
    private LinearLayout phoneLayout;//电话
    private LinearLayout serverEnvLayout;//服务环境
    private LinearLayout summaryLayout;//店铺简介
    private CheckBox plugin1Check;
    private CheckBox plugin2Check;
    private CheckBox plugin3Check;
    private LinearLayout phoneContainer;
    private EditText summaryEdit;//店铺简介
    private TextView addPhoneButton;

    private boolean editMode;
    /**
     * Passed to every PhoneItemView created and used to pick the PluginLabels set.
     */
    private int serviceType;
    private PluginLabels pluginLabels;
    /**
     * -1 makes validate and fillBean cover both phones and environment; setEditType narrows this.
     */
    private int editType = -1;


    public AddBaseInfoShopItemView(Context context) {
        super(context);
    }

    public AddBaseInfoShopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews(){
        phoneLayout = (LinearLayout) findViewById(R.id.addshop_phone_layout);
        serverEnvLayout = (LinearLayout) findViewById(R.id.addshop_server_env_layout);
        summaryLayout = (LinearLayout) findViewById(R.id.addshop_shop_summary_layout);
        plugin1Check = (CheckBox) findViewById(R.id.addshop_server_env_plugin1);
        plugin2Check = (CheckBox) findViewById(R.id.addshop_server_env_plugin2);
        plugin3Check = (CheckBox) findViewById(R.id.addshop_server_env_plugin3);
        phoneContainer = (LinearLayout) findViewById(R.id.addshop_phone_container);
        summaryEdit = (EditText) findViewById(R.id.addshop_shop_summary);
        addPhoneButton = (TextView) findViewById(R.id.addshop_add_phone);

        addPhoneButton.setOnClickListener(this);
    }

    /**
     * Call this after inflation and before fillBean or setData with editType 6 or -1, because
     * pluginLabels is null until then. Each call appends another phone row.
     */
    @Override
    public void setServiceType(int type) {
        serviceType = type;
        pluginLabels = new PluginLabels(serviceType);

        // The labels come from PluginLabels, so service type 4 shows a different set of three
        // options.
        plugin1Check.setText(pluginLabels.getLabelRes(0));
        plugin2Check.setText(pluginLabels.getLabelRes(1));
        plugin3Check.setText(pluginLabels.getLabelRes(2));

        PhoneItemView phone = new PhoneItemView(getContext(),this,serviceType);
        // The initial row is passed to markDeleted, as setData also does for its first row.
        phone.markDeleted();
        phoneContainer.addView(phone);
    }

    @Override
    public void onClick(View v) {
        if(v == addPhoneButton){
            onAddItem();
        }
    }

    @Override
    public boolean validate() {
        // Each phone row receives the current editType before it validates. The first row that
        // fails stops the check and makes this return false.
        if(editType == 2 || editType == -1){
            for(int i = 0 ; i < phoneContainer.getChildCount(); i++){
                if(phoneContainer.getChildAt(i) instanceof PhoneItemView){
                    PhoneItemView phoneItem = (PhoneItemView) phoneContainer.getChildAt(i);
                    phoneItem.setEditType(editType);
                    if(! phoneItem.validate()){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void fillBean(ShopInfoBean bean) {
        // Creates or clears phones and adds one ShopPhone per row, blank rows included. If the
        // first number is blank, ShopInfoBean.isChanged treats the whole list as empty.
        if(editType == 2 || editType == -1){
            if(bean.phones == null){
                bean.phones = new ArrayList<ShopPhone>();
            }else{
                bean.phones.clear();
            }
            for(int i =  0; i < phoneContainer.getChildCount(); i++){
                if(phoneContainer.getChildAt(i) instanceof PhoneItemView){
                    ShopPhone phone = new ShopPhone();
                    ((PhoneItemView)phoneContainer.getChildAt(i)).fillBean(phone);
                    bean.phones.add(phone);
                }
            }
        }

        // Codes come from PluginLabels by checkbox index. For example, with service type 4 and
        // only the first box checked, pluginList becomes [3]; with any other type it becomes [1].
        if(editType == 6 || editType == -1){
            if(bean.pluginList == null){
                bean.pluginList = new ArrayList<Integer>();
            }else{
                bean.pluginList.clear();
            }
            if(plugin1Check.isChecked()){
                bean.pluginList.add(pluginLabels.getValue(0));
            }
            if(plugin2Check.isChecked()){
                bean.pluginList.add(pluginLabels.getValue(1));
            }
            if(plugin3Check.isChecked()){
                bean.pluginList.add(pluginLabels.getValue(2));
            }
            // Always overwrites summary. An empty field sets it to "", which toJson then leaves
            // out.
            bean.summary = summaryEdit.getText().toString();
        }
    }

    /**
     * Unlike the rows created by setServiceType and the first row in setData, rows added here are
     * not passed to markDeleted.
     */
    @Override
    public void onAddItem() {
        PhoneItemView phone = new PhoneItemView(getContext(),this,serviceType);
        phoneContainer.addView(phone);
    }

    @Override
    public void onItemChanged() {
    }

    @Override
    public void onRemoveItem(View item) {
        phoneContainer.removeView(item);
    }

    @Override
    public void setEditType(int type) {
        editType = type;
        // Type 2 shows only phones and type 6 hides phones. Any other type leaves visibility as
        // the layout set it.
        if(type == 2){
            serverEnvLayout.setVisibility(GONE);
            summaryLayout.setVisibility(GONE);
            phoneLayout.setVisibility(VISIBLE);
        }else if(type == 6){
            phoneLayout.setVisibility(GONE);
        }
    }

    @Override
    public void setData(ShopInfoBean data) {
        // Replaces all rows with one per stored phone. If phones is null, the existing rows stay,
        // including the one from setServiceType.
        if(editType == 2){
            if(data.phones != null){
                phoneContainer.removeAllViews();
                for(int i =0 ; i < data.phones.size(); i++){
                    PhoneItemView phoneView = new PhoneItemView(getContext(),this,serviceType);
                    if(i == 0){
                        phoneView.markDeleted();
                    }
                    phoneView.setData(data.phones.get(i));
                    phoneContainer.addView(phoneView);
                }
            }
        }else if(editType == 6){

            // The summary is prefilled only outside edit mode and only when the stored text is
            // non-empty; otherwise the section is hidden.
            if(!TextUtils.isEmpty(data.summary) && !editMode){
                summaryEdit.setText(data.summary);
            }else{
                summaryLayout.setVisibility(GONE);
            }
            // With stored options, edit mode hides the section and otherwise ticks the matching
            // boxes. A null or empty list leaves both the section and the boxes as they are.
            if(data.pluginList != null && !data.pluginList.isEmpty()){
                if(editMode){
                    serverEnvLayout.setVisibility(GONE);
                }else{
                    if(data.pluginList.contains(pluginLabels.getValue(0))){
                        plugin1Check.setChecked(true);
                    }
                    if(data.pluginList.contains(pluginLabels.getValue(1))){
                        plugin2Check.setChecked(true);
                    }
                    if(data.pluginList.contains(pluginLabels.getValue(2))){
                        plugin3Check.setChecked(true);
                    }
                }
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setEditMode(boolean isModify) {
        editMode = isModify;
    }

    /**
     * Maps checkbox index 0 to 2 onto the value code sent in pluginList and the label resource
     * shown. Indexes outside that range throw ArrayIndexOutOfBoundsException.
     */
    private class PluginLabels{
        /**
         * Each value code pairs with the label at the same index in the matching label array, so
         * both arrays must stay in the same order.
         */
        private int[] defaultValueCodes = {1,2,6};
        private int[] gasValueCodes = {3,4,5};

        private int[] defaultLabelRes = {R.string.wifi,R.string.addshop_server_env_rest,R.string.addshop_server_env_reserve};
        private int[] gasLabelRes = {R.string.addshop_server_env_shop,R.string.addshop_server_env_toilet,R.string.addshop_server_env_carservice};
        private int stationType;
        private PluginLabels(int type){
            stationType = type;
        }

        // 服务类型 4 使用加油站的选项
        int getValue(int checkBoxType){
            return stationType == 4 ? gasValueCodes[checkBoxType] : defaultValueCodes[checkBoxType];
        }

        int getLabelRes(int checkboxType){
            return stationType == 4 ? gasLabelRes[checkboxType] : defaultLabelRes[checkboxType];
        }
    }
}
