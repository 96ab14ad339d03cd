/*
 * Serves a list of string pairs, each row showing the first value as a name and the second in a
 * count view. The row layout comes from the style fixed at construction: STYLE_FIRST or
 * STYLE_SECOND. The row at selectedPosition is drawn as selected and every other row as
 * unselected. setItems only swaps the list, while setSelectedPosition also invalidates the data
 * set so rows rebind.
 */
package com.quavafen.carlife.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavafen.quavafen.R;

import java.util.ArrayList;

/**
 * 过滤配置界面列表Adapter，支持两种样式，均带有选中标志
 *
 */
public class FilterListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null, in which case the count is 0 and getItemPair returns null.
     */
    private ArrayList<Pair<String, String>> items;
    private int style;
    public static final int STYLE_FIRST = 1;
    public static final int STYLE_SECOND = 2;

    /**
     * Starts at 0, so the first row shows as selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public FilterListAdapter(Context context, int style) {
        super();
        this.context = context;
        this.style = style;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Does not notify observers; the caller must trigger a refresh for the list to redraw.
     */
    public void setItems(ArrayList<Pair<String, String>> items) {
        this.items = items;
    }

    public ArrayList<Pair<String, String>> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemPair(position);
    }

    public Pair<String, String> getItemPair(int position) {
        // An index out of range throws from ArrayList; only a null list is handled.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are reordered.
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Invalidation makes the list rebind every row, so the old selection loses its highlight
        // and the new one gains it.
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The style never changes for one adapter, so a recycled view always has the matching
        // layout and holder.
        if (convertView == null) {
            holder = new ViewHolder();
            if (style == STYLE_FIRST) {
                convertView = inflater.inflate(
                        R.layout.carlife_filter_listitem_first_layout, parent, false);
                holder.firstName = (TextView) convertView.findViewById(R.id.filter_item_first_name);
                // First-style names keep one colour, so it is set once when the row is inflated
                // rather than on every bind.
                holder.firstName.setTextColor(context.getResources().getColor(R.color.normal_text_color));
                holder.firstBounds = (ImageView) convertView.findViewById(R.id.filter_item_first_bounds);
                holder.firstSelectedSign = (ImageView) convertView
                        .findViewById(R.id.filter_item_first_selected_sign);
                holder.firstNum = (TextView) convertView.findViewById(R.id.filter_item_first_num);
            } else if (style == STYLE_SECOND) {
                convertView = inflater.inflate(
                        R.layout.carlife_filter_listitem_second_layout, parent, false);
                holder.secondName = (TextView) convertView
                        .findViewById(R.id.filter_item_second_name);
                holder.secondDivider = (ImageView) convertView
                        .findViewById(R.id.filter_item_diverline);
                holder.secondSelectedSign = (ImageView) convertView
                        .findViewById(R.id.filter_item_diverline_selected);
                holder.secondNum = (TextView) convertView.findViewById(R.id.filter_item_second_num);
            }
            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Pair<String, String> pair = getItemPair(position);
        if (pair != null) {
            if (style == STYLE_FIRST) {
                holder.firstName.setText(pair.first);

                // A null or empty second value hides the count view instead of showing blank text.
                if (!TextUtils.isEmpty(pair.second)) {
                    holder.firstNum.setVisibility(View.VISIBLE);
                    holder.firstNum.setText(pair.second);
                } else {
                    holder.firstNum.setVisibility(View.GONE);
                }
                // Both branches set the sign, the bounds image and the background, so a recycled
                // row never keeps another row's selected look.
                if (selectedPosition == position) {
                    holder.firstSelectedSign.setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(Color.WHITE);
                    holder.firstBounds.setVisibility(View.GONE);
                } else {
                    holder.firstSelectedSign.setVisibility(View.GONE);
                    holder.firstBounds.setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.common_bg_color));
                }
            } else if (style == STYLE_SECOND) {
                holder.secondName.setText(pair.first);
                // The second style always shows the count text, even when it is empty.
                holder.secondNum.setText(pair.second);
                if (selectedPosition == position) {
                    // The name colour is reset in both branches because second-style rows signal
                    // selection through text colour.
                    holder.secondName.setTextColor(context.getResources().getColor(
                            R.color.carlife_filter_listitem_selected));
                    holder.secondSelectedSign.setVisibility(View.VISIBLE);
                    holder.secondDivider.setVisibility(View.GONE);
                } else {
                    holder.secondName.setTextColor(context.getResources().getColor(
                            R.color.normal_text_color));
                    holder.secondSelectedSign.setVisibility(View.GONE);
                    holder.secondDivider.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    // 两级视图共存的viewholder
    private static class ViewHolder {
        TextView firstName;
        ImageView firstSelectedSign;
        TextView firstNum;
        ImageView firstBounds;
        TextView secondName;
        TextView secondNum;
        ImageView secondSelectedSign;
        ImageView secondDivider;
    }
}
