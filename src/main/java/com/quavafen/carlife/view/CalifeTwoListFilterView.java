/*
 * Shows a category list beside a value list, both fed by one FilterData, and reports the value the
 * user picks. setData fills the left list with the categories and the right list with the first
 * category's values. A tap on the left swaps the right list to that category's values and stores
 * its index. A tap on the right sends that category's chosen child value through the callback and
 * puts its name on the title view, so setData, setFilterValueCallback and setFilterCategoryView
 * must all run before a value is tapped.
 */
package com.quavafen.carlife.view;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavafen.carlife.bean.FilterData;
import com.quavafen.quavafen.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CalifeTwoListFilterView extends LinearLayout implements AdapterView.OnItemClickListener, FilterView{
    private ListView categoryList;
    private ListView filterList;
    private FilterListAdapter categoryAdapter;
    private FilterListAdapter filterAdapter;
    private FilterData data;
    /**
     * Index of the category whose values fill the right list; it starts at 0 to match what setData
     * first shows, and value taps read child items from this category.
     */
    private int selectedCategoryIndex;
    private FilterValueCallback filterValueCallback;
    private FilterCategoryView titleView;

    public CalifeTwoListFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public CalifeTwoListFilterView(Context context) {
        super(context);
        initView();
    }
    private void initView() {

        // Inflating into this view first is what lets the findViewById calls below find both
        // lists.
        inflate(getContext(), R.layout.carlife_two_list_filter_layout, this);
        int height = getResources().getDimensionPixelSize(R.dimen.carlife_filter_list_height);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xffffffff);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,height));
        categoryList = (ListView) findViewById(R.id.category_list);
        filterList = (ListView) findViewById(R.id.filter_list);
        categoryAdapter = new FilterListAdapter(getContext(), 1);
        filterAdapter = new FilterListAdapter(getContext(), 2);
        categoryList.setAdapter(categoryAdapter);
        filterList.setAdapter(filterAdapter);
        categoryList.setOnItemClickListener(this);
        filterList.setOnItemClickListener(this);
        categoryList.setDividerHeight(0);
        filterList.setDividerHeight(0);

        // Both lists start with their first row highlighted, matching the first category that
        // setData shows.
        categoryAdapter.setSelectedPosition(0);
        filterAdapter.setSelectedPosition(0);
    }
    @Override
    public void setData(FilterData data) {
        this.data = data;
        ArrayList<Pair<String, String>> categories = this.data.getCategories();
        categoryAdapter.setItems(categories);
        categoryAdapter.notifyDataSetChanged();
        // Shows the first category's values up front, so the data needs at least one item.
        filterAdapter.setItems(this.data.getItems().get(0).getFilterValues());
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public FilterData getData() {
        return this.data;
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Tells the two lists apart by comparing the clicked AdapterView with each field.
        if(parent == categoryList){
            categoryAdapter.setSelectedPosition(position);
            selectedCategoryIndex = position;
            filterAdapter.setItems(this.data.getItems().get(position).getFilterValues());
            filterAdapter.notifyDataSetChanged();
        }else if(parent == filterList){
            filterAdapter.setSelectedPosition(position);
            ArrayList<String> values = new ArrayList<>();
            // The tapped row indexes the stored category's child items, so they must line up with
            // the shown filter values; e.g. category 1, row 2 sends
            // getItems().get(1).getChildItems().get(2).getValue() as a one-element list under
            // data.getKey().
            values.add(this.data.getItems().get(selectedCategoryIndex).getChildItems().get(position).getValue());
            HashMap<String,ArrayList<String>> map = new HashMap<>();
            map.put(this.data.getKey(),values);
            filterValueCallback.onValuesChanged(map);
            titleView.setText(this.data.getItems().get(selectedCategoryIndex).getChildItems().get(position).getName());
        }
    }

    @Override
    public void setFilterCategoryView(FilterCategoryView v){
        titleView = v;
    }
}
