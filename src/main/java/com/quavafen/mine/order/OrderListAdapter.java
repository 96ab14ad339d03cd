/*
 * ListView adapter that shows OrderInfo rows, each an OrderListItem whose ViewHolder is built once
 * at inflation and reused afterwards. bindItem fills the icon, name, joined sub-names, formatted
 * total, and status text and colour. It also decides whether the finish tips, control button and
 * checkbox are visible. setData stores the caller's ArrayList by reference, so removeOrders and
 * the check helpers read and change that list directly. Nothing here calls notifyDataSetChanged,
 * so callers must do so after setData, removeOrders or setSelectionMode.
 */
package com.quavafen.mine.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.mine.order.OrderListItem.ViewHolder;
import com.quavafen.mine.order.data.OrderInfo;
import com.quavafen.mine.order.data.OrderStatusUtil;
import com.quavafen.mine.order.util.PriceFormatter;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
    
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;
    
    private ArrayList<OrderInfo> data;
    private int itemHeight;
    
    private String totalFormat;

    private boolean selectionMode = false;

    private final int grayColor = Color.parseColor("#898989");
    private final int orangeColor = Color.parseColor("#ff9b00");

    /**
     * One buffer is reused to join sub-names and is cleared at each bind. This works because
     * getView runs on the UI thread.
     */
    private StringBuffer textBuffer = new StringBuffer();

    private View.OnTouchListener touchListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private View.OnClickListener clickListener;
    
    /**
     * One listener is shared by every row's finish-tips view. It opens a dialog whose single
     * button only dismisses it.
     */
    private View.OnClickListener finishTipsClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            new AlertDialog.Builder(context)
                .setMessage(R.string.mine_order_violate_finish_tips_content)
                .setPositiveButton(R.string.carlife_violate_manage_car_deal, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        }
    };
    
    /**
     * itemHeight fixes the height of every row. totalFormat is filled with the formatted price in
     * bindItem.
     */
    public OrderListAdapter(Context appContext) {
        
        this.context = appContext;
        inflater = LayoutInflater.from(context);
        
        imageOptions = new DisplayImageOptions.Builder()
                            .showImageOnFail(R.drawable.carlife_default_pic_list)
                            .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
                            .showImageOnLoading(R.drawable.carlife_default_pic_list)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();
        
        Resources res = context.getResources();
        itemHeight = res.getDimensionPixelSize(R.dimen.mine_order_list_item_height);
        
        totalFormat = res.getString(R.string.mine_order_list_item_total);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        return isDataEmpty() ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = null;
        if(inflater == null) {
            return v;
        }
        
        ViewHolder holder = null;
        // A recycled view is reused only if it is an OrderListItem, because the holder is stored
        // on it. clearViews resets texts, the image, the button and the tips before rebinding.
        if(convertView != null && convertView instanceof OrderListItem) {
            v = convertView;
            holder = (ViewHolder) ((OrderListItem) v).getHolder();
            holder.clearViews();
        } else {
            // Inflating with a null parent drops the layout root's own params, so the params are
            // set at the end of this branch: full width and itemHeight tall.
            v = inflater.inflate(R.layout.mine_order_list_item_view, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) v.findViewById(cn.udesk.R.id.icon);
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.content = (TextView) v.findViewById(R.id.content);
            holder.total = (TextView) v.findViewById(R.id.total);
            holder.status = (TextView) v.findViewById(R.id.status);
            holder.statusFinishTips = (TextView) v.findViewById(R.id.status_finish_tips);
            holder.statusFinishTips.setOnClickListener(finishTipsClickListener);
            holder.controlButton = (TextView) v.findViewById(R.id.controlButton);
            // clickListener is read only when a row is inflated. Call setClickListener before the
            // first getView, or rows made earlier keep the old listener.
            holder.controlButton.setOnClickListener(clickListener);
            holder.checkbox = (CheckBox) v.findViewById(cn.udesk.R.id.checkbox);
            
            ((OrderListItem) v).setHolder(holder);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        }
        if(pos < data.size()) {
            bindItem(((OrderListItem) v), holder, pos, data.get(pos));
        }
        return v;
    }

    public void bindItem(OrderListItem item, ViewHolder holder, int pos, OrderInfo info) {
        
        if(holder == null || info == null) {
            return;
        }
        // The row's tag holds its OrderInfo, just as the control button's and checkbox's tags do.
        item.setTag(info);
        
        // 加载图片
        ImageLoader.getInstance().displayImage(info.getIcon(), holder.icon, imageOptions);

        // 填充名字
        holder.name.setText(info.getName());
        
        // 填充子名字
        ArrayList<String> subNames = info.getSubNames();
        // The buffer is shared by all rows, so it must be emptied first. Names are joined with no
        // separator, so ["A","B"] shows as "AB".
        textBuffer.delete(0, textBuffer.length());
        if(subNames != null) {
            for(String name:subNames) {
                textBuffer.append(name);
            }
        }
        holder.content.setText(textBuffer.toString());
        
        // 填充价格
        String priceStr = PriceFormatter.format(info.getTotalPrice());
        // PriceFormatter turns the total into text, which is then placed into totalFormat.
        holder.total.setText(String.format(totalFormat, priceStr));
        
        // 填充状态
        holder.status.setText(info.getStatusStr());
        // Status 1, 3 or 4 draws the status text in 0xFFFF8A00, and any other value in 0xFF434343.
        // Status 6 shows the finish tips, and status 1 shows the control button.
        int currentStatus = info.getStatus();
        switch (currentStatus) {
            case 1:
            case 3:
            case 4:
                holder.status.setTextColor(0xFFFF8A00);
                break;
            default:
                holder.status.setTextColor(0xFF434343);
                break;
        }
        
        // 填充完成提示
        holder.statusFinishTips.setVisibility(currentStatus == 6 ? View.VISIBLE : View.GONE);

        // 填充操作按钮
        holder.controlButton.setVisibility(currentStatus == 1 ? View.VISIBLE : View.GONE);
        // The button's tag tells clickListener which order was pressed.
        holder.controlButton.setTag(info);

        // 填充选择框
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setOnTouchListener(null);
        // In selection mode the checkbox replaces the tips and the button, even for status 6 or 1.
        if(selectionMode ) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setTag(info);
            holder.checkbox.setChecked(info.isChecked());
            holder.checkbox.setOnTouchListener(touchListener);
            holder.checkbox.setOnCheckedChangeListener(checkedChangeListener);
            
            // 编辑状态下，隐藏完成提示和操作按钮
            holder.statusFinishTips.setVisibility(View.GONE);
            holder.controlButton.setVisibility(View.GONE);
        } else {
            holder.checkbox.setVisibility(View.GONE);
            holder.checkbox.setTag(null);
            // No listener is attached on this path, so resetting the box notifies nobody.
            holder.checkbox.setChecked(false);
        }
    }

    public ArrayList<OrderInfo> getData() {
        return data;
    }

    public void setData(ArrayList<OrderInfo> data) {
        this.data = data;
    }

    public boolean isDataEmpty() {
        return data == null || data.isEmpty();
    }
    
    /**
     * Linear search that returns the first order with a matching id. It returns null if there is
     * no match or no data.
     */
    public OrderInfo getOrderById(long orderId) {
        
        OrderInfo targetOrder = null;
        if(data != null) {
            for(OrderInfo info:data) {
            	if(info!=null && info.getOrderId() == orderId) {
            		targetOrder = info;
            		break;
            	}
            }
        }
        return targetOrder;
    }
    
    public boolean hasData() {
        return !isDataEmpty();
    }
    
    /**
     * Matches by order id, so the passed objects need not be the same instances. The loop runs
     * backwards so a removal never shifts entries not yet visited. For example, with ids [5,7,9]
     * and orders [7]: i=2 keeps 9, i=1 removes 7, i=0 keeps 5.
     */
    public void removeOrders(ArrayList<OrderInfo> orders) {
        if(data != null && orders != null) {
            for(int i=data.size()-1; i>=0; i--) {
                OrderInfo info = data.get(i);
                if(info != null) {
                    for(OrderInfo order : orders) {
                        if(order != null && order.getOrderId() == info.getOrderId()) {
                            data.remove(info);
                            break;
                        }
                    }
                }
            }
        }
    }
    
    public void setAllChecked(boolean ifChecked) {
        
        if(data != null) {
            for(OrderInfo info:data) {
                if(info != null) {
                    info.setChecked(ifChecked);
                }
            }
        }
    }
    
    public ArrayList<OrderInfo> getCheckedOrders() {
        ArrayList<OrderInfo> checkedOrders = new ArrayList<OrderInfo>();
        if(data != null) {
            for(OrderInfo info:data) {
                if(info != null && info.isChecked()) {
                    checkedOrders.add(info);
                }
            }
        }
        return checkedOrders;
    }

    /**
     * Returns false for null data, or if any entry is null or unchecked. A non-null empty list
     * returns true.
     */
    public boolean isAllChecked() {
        if(data != null) {
            for(OrderInfo info:data) {
                if(info != null && info.isChecked()) {
                    continue;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
    
    /**
     * Wraps one state in a list and filters with getOrdersByStates.
     */
    public ArrayList<OrderInfo> getOrdersByState(int state) {
        ArrayList<Integer> states = new ArrayList<Integer>();
        states.add(state);
        return getOrdersByStates(states);
    }
    public ArrayList<OrderInfo> getOrdersByStates(ArrayList<Integer> states) {
        ArrayList<OrderInfo> filteredOrders = new ArrayList<OrderInfo>();
        if(data != null && states != null) {
            for(OrderInfo info:data) {
                if(info != null) {
                    for(Integer s : states) {
                        // Each Integer is unboxed for this comparison, so states must not contain
                        // null. An order is added at most once even if states repeats a value.
                        if(info.getStatus() == s) {
                            filteredOrders.add(info);
                            break;
                        }
                    }
                }
            }
        }
        return filteredOrders;
    }
    
    /**
     * Returns true only if every order is non-null and OrderStatusUtil.isCancellable accepts it.
     * Null data returns false, and a non-null empty list returns true.
     */
    public boolean areAllOrdersValid() {
        if(data != null) {
            for(OrderInfo info:data) {
            	
                if(info == null || !OrderStatusUtil.isCancellable(info)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    	
    }

    public CompoundButton.OnCheckedChangeListener getCheckedChangeListener() {
        return checkedChangeListener;
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }


    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * The new listener reaches only rows inflated after this call.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * This does not redraw the list. Rows change on the next bind after the caller notifies the
     * adapter.
     */
    public void setSelectionMode(boolean isSelectionMode) {
        this.selectionMode = isSelectionMode;
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * The touch and checked-change listeners are read at every bind in selection mode, so changes
     * take effect on the next redraw.
     */
    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }
    
}
