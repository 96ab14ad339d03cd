/*
 * Builds a two-pane picker. loadCategories asks WorthCategoryController for the list, maps
 * "categorylist" into CategoryItem2 objects and selects the first one, and selectCategory then
 * refreshes both adapters. CategoryAdapter lists every category and colours the selected one.
 * BrandAdapter reads its items straight from selectedCategory's brands, so changing the selection
 * is all it takes to swap the grid. For each load state exactly one of the progress bar, content
 * container and no-data view is shown, and the no-data view's button starts the load again.
 */
package com.quavafen.worth.category;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.quavafen.R;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.worth.category.model.CategoryItem2;
import com.quavafen.worth.json.JsonMapper;
import com.quavafen.worth.utils.TaokeLauncher;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 值得买分类: the categories on the left, the brands of the selected one on the right. The
 * "all" entry opens the category's search page, a brand the page of that brand in the category.
 */
public class WorthCategoryActivity extends BaseActivity {

    private WorthCategoryController controller;
    private ListView categoryList;
    private GridView brandGrid;
    private TextView allView;
    private View contentContainer;
    private View progressBar;
    private CarNoDataView noDataView;

    private CategoryAdapter categoryAdapter;
    private BrandAdapter brandAdapter;
    /**
     * Filled in place rather than replaced, because CategoryAdapter reads this same list object.
     */
    private ArrayList<CategoryItem2> categories = new ArrayList<CategoryItem2>();
    /**
     * Shared by both adapters and all the click handlers; it is null until the first successful
     * load and again after onDestroy.
     */
    private CategoryItem2 selectedCategory;

    /**
     * Missing or failing brand pictures show the default topic picture; loaded ones are cached in
     * memory and on disk.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.worth_main_topic_default_pic)
            .showImageForEmptyUri(R.drawable.worth_main_topic_default_pic)
            .cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worth_category_activity_layout);

        CompActionBar actionBar = (CompActionBar) findViewById(R.id.actionBar);
        actionBar.setTitle(getString(R.string.worth_category_title));
        actionBar.setUpDefaultToBack(this);

        contentContainer = findViewById(R.id.contentContainer);
        progressBar = findViewById(R.id.progressbar);
        noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });

        categoryList = (ListView) findViewById(R.id.worth_category_list);
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the categories list, because CategoryAdapter draws exactly that
                // list in order.
                selectCategory(categories.get(position));
            }
        });

        allView = (TextView) findViewById(R.id.worth_category_all);
        allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page of the whole selected category, whose name this entry shows.
                TaokeLauncher.openCategoryPage(WorthCategoryActivity.this, selectedCategory);
            }
        });

        brandGrid = (GridView) findViewById(R.id.worth_category_brands);
        brandAdapter = new BrandAdapter();
        brandGrid.setAdapter(brandAdapter);
        brandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Brands carry no category of their own, so the selected category's id is passed
                // along with the brand.
                if (selectedCategory != null) {
                    TaokeLauncher.openBrandPage(WorthCategoryActivity.this,
                            (CategoryItem2) brandAdapter.getItem(position), selectedCategory.getId());
                }
            }
        });

        controller = new WorthCategoryController();
        loadCategories();
    }

    private void loadCategories() {
        // Resets to the loading state: only the progress bar shows until one of the callbacks
        // below chooses between the content and the no-data view.
        contentContainer.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        controller.requestCategories(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Replies that arrive after destruction are dropped before any view is touched.
                if (destroyed) {
                    return;
                }
                // The null check below covers a list that JsonMapper could not build.
                ArrayList<CategoryItem2> list = (ArrayList<CategoryItem2>) JsonMapper.toObjectList(
                        CategoryItem2.class, response.optJSONArray("categorylist"));
                progressBar.setVisibility(View.GONE);
                // Cleared even when the new list is null or empty, so stale categories never
                // survive a reload.
                categories.clear();
                if (list != null) {
                    categories.addAll(list);
                }
                if (categories.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                    return;
                }
                contentContainer.setVisibility(View.VISIBLE);
                // The first category starts selected, so the brand grid is filled as soon as the
                // content appears.
                selectCategory(categories.get(0));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (destroyed) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                // Besides showing the no-data view with its retry button, the error goes to the
                // shared handler with the application context.
                NetErrorHandler.handleError(getApplicationContext(), error);
            }
        });
    }

    private void selectCategory(CategoryItem2 category) {
        // Both adapters are notified: the list to move the highlight, and the grid because its
        // items come from the selected category.
        selectedCategory = category;
        allView.setText(category.getName());
        categoryAdapter.notifyDataSetChanged();
        brandAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            // The controller is released and dropped; the cleared list and selection below leave
            // both adapters empty.
            controller.release();
            controller = null;
        }
        categories.clear();
        selectedCategory = null;
    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a TextView built by this adapter is reused; any other convertView leads to a
            // fresh row with a fixed 48dp height.
            TextView name = convertView instanceof TextView ? (TextView) convertView : null;
            if (name == null) {
                name = new TextView(parent.getContext());
                name.setGravity(Gravity.CENTER);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                name.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dip2px(48.0F)));
            }
            CategoryItem2 category = categories.get(position);
            name.setText(category.getName());
            // Compares identity, which works because selectedCategory is always an object taken
            // from categories; an equal but separate copy would not be highlighted.
            boolean selected = category == selectedCategory;
            name.setBackgroundColor(selected ? Color.WHITE : Color.parseColor("#f0f0f0"));
            name.setTextColor(selected ? Color.parseColor("#028fd6") : Color.parseColor("#313131"));
            return name;
        }
    }

    private class BrandAdapter extends BaseAdapter {

        private ArrayList<CategoryItem2> brands() {
            // A fresh empty list stands in when nothing is selected or the category has no brands,
            // so getCount returns 0 instead of failing.
            return selectedCategory == null || selectedCategory.getBrands() == null
                    ? new ArrayList<CategoryItem2>() : selectedCategory.getBrands();
        }

        @Override
        public int getCount() {
            return brands().size();
        }

        @Override
        public Object getItem(int position) {
            return brands().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout;
            // A recycled layout is one built below, with the icon at child 0 and the name at child
            // 1, which the casts after this branch rely on.
            if (convertView instanceof LinearLayout) {
                layout = (LinearLayout) convertView;
            } else {
                layout = new LinearLayout(parent.getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                int padding = DensityUtils.dip2px(8.0F);
                layout.setPadding(0, padding, 0, padding);
                int iconSize = DensityUtils.dip2px(48.0F);
                layout.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(iconSize, iconSize));
                TextView name = new TextView(parent.getContext());
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                name.setGravity(Gravity.CENTER);
                layout.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            CategoryItem2 brand = brands().get(position);
            ImageLoader.getInstance().displayImage(brand.getImageUrl(), (ImageView) layout.getChildAt(0), imageOptions);
            ((TextView) layout.getChildAt(1)).setText(brand.getName());
            return layout;
        }
    }
}
