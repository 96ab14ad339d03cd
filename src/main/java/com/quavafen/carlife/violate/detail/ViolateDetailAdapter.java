/*
 * Feeds a list view with one row per violation record held in infos, inflating or reusing
 * ViolateDetailItemView rows and filling them from WeiZhangInfo fields in bindView. When a row is
 * recycled, getView saves the expand state of its two expandable texts under the position it last
 * showed, and bindView restores the state for the new position, so expansion survives scrolling.
 * The remaining methods read or change the checked flags of the records, where only records with
 * handle id 0 can be checked, and store listeners that rows get when inflated and checkboxes get
 * on every bind. setInfos supplies the list, and getCount reports 0 until it is non-null and
 * non-empty.
 */
package com.quavafen.carlife.violate.detail;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quavafen.carlife.violate.data.WeiZhangInfo;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.TextViewMore;
import com.umeng.socialize.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * the adapter of violate detail list view.
 * 
 */
public class ViolateDetailAdapter extends BaseAdapter {

    /**
     * View type codes matched in getView's switch; getViewTypeCount reports two types.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PLACEHOLDER = 1;
    /**
     * Resource strings loaded once in the constructor: unknownText fills a missing state, fine or
     * points value, and emptyText fills a blank description, car id or code.
     */
    private String unknownText;
    private String emptyText;
    private Context context;
    /**
     * One shared set of params, match-parent width and wrap-content height, given to each newly
     * inflated row.
     */
    private AbsListView.LayoutParams itemLayoutParams;
    private LayoutInflater inflater;
    /**
     * Expand state of the description and detail texts, keyed by list position; written when a row
     * is recycled and read in bindView, where a missing key counts as collapsed.
     */
    private HashMap<Integer, Boolean> locationExpanded = new HashMap<Integer, Boolean>();
    private HashMap<Integer, Boolean> detailExpanded = new HashMap<Integer, Boolean>();
    /**
     * The click listener is attached only to rows inflated after it is set, while the checked
     * listener is attached again on every bind.
     */
    private View.OnClickListener itemClickListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Backing list from setInfos, held by reference, so checked flags changed here show in the
     * caller's list.
     */
    private ArrayList<WeiZhangInfo> infos;
    
    /**
     * constructor.
     * @param context
     */
    public ViolateDetailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        Resources res = this.context.getResources();
        unknownText = res.getString(R.string.carlife_violate_detail_listitem_unknow);
        emptyText = res.getString(R.string.carlife_violate_detail_listitem_empty);
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list, so no rows are requested until infos has records.
        return !isInfosEmpty() ? infos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers reach records through getInfos, findInfoById or the
        // record tag that bindView sets on each row and checkbox.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resuleView = null;
        if (inflater != null) {
            switch (getItemViewType(position)) {
            case TYPE_ITEM:
                ViolateDetailItemView.ViewHolder viewHolder;
                ViolateDetailItemView itemView;
                // A fresh row is built when there is no view to reuse or the recycled view is of
                // another class; otherwise the holder stored in the row is reused.
                if (convertView == null || !(convertView instanceof ViolateDetailItemView)) {
                    itemView = (ViolateDetailItemView) inflater
                            .inflate(R.layout.carlife_violate_detail_listitem_layout, null);
                    viewHolder = new ViolateDetailItemView.ViewHolder();
                    viewHolder.location = (TextView) itemView.findViewById(cn.udesk.R.id.time);
                    viewHolder.checkBox = (CheckBox) itemView.findViewById(R.id.check);
                    viewHolder.time = (TextView) itemView.findViewById(R.id.state);
                    viewHolder.description = (TextViewMore) itemView.findViewById(R.id.location);
                    viewHolder.detail = (TextViewMore) itemView.findViewById(R.id.detail);
                    // the expandable texts get the list width minus 65dp
                    int detailWidthDis = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            65, context.getResources().getDisplayMetrics());
                    // Worked example: a 1080px-wide parent on a 3.0 density screen gives 65dp as
                    // 195px, so both texts get 885px; the width is fixed at inflate time, so
                    // reused rows keep the width of the parent when they were built.
                    int detailWidth = parent.getWidth() - detailWidthDis;
                    Log.d(getClass().getCanonicalName(), detailWidth + ", ");
                    // The same width is written into the existing layout params of both texts and
                    // set back so the next layout pass uses it.
                    ViewGroup.LayoutParams detailLayoutParams = viewHolder.description.getLayoutParams();
                    detailLayoutParams.width = detailWidth;
                    viewHolder.description.setLayoutParams(detailLayoutParams);
                    detailLayoutParams = viewHolder.detail.getLayoutParams();
                    detailLayoutParams.width = detailWidth;
                    viewHolder.detail.setLayoutParams(detailLayoutParams);
                    viewHolder.fine = (TextView) itemView.findViewById(R.id.finecount);
                    viewHolder.points = (TextView) itemView.findViewById(R.id.deduction);
                    viewHolder.tips = (TextView) itemView.findViewById(R.id.fentips);
                    itemView.setHolder(viewHolder);
                    itemView.setLayoutParams(itemLayoutParams);
                    itemView.setOnClickListener(itemClickListener);
                } else {
                    itemView = (ViolateDetailItemView) convertView;
                    viewHolder = itemView.getHolder();
                    // Before rebinding, the row's current expand state is saved under the position
                    // it last showed, e.g. a row moving from position 3 to 12 stores position 3's
                    // state, then bindView reads position 12's.
                    int lastPos = itemView.getPosition();
                    Log.i("EXPAND", lastPos + ", " + viewHolder.description.getHasExpand() + ", "
                            + viewHolder.detail.getHasExpand());
                    locationExpanded.put(lastPos, viewHolder.description.getHasExpand());
                    detailExpanded.put(lastPos, viewHolder.detail.getHasExpand());
                    // The record tag is cleared and the holder reset before the new record is
                    // bound.
                    itemView.setTag(null);
                    viewHolder.reset();
                }
                // A position beyond the current list leaves the reset row unbound.
                if (position < infos.size()) {
                    // The same position is passed as reallyPos, the key used for the expand maps
                    // and stored on the row for the next recycle.
                    bindView(itemView, viewHolder, position, infos.get(position), position);
                }
                resuleView = itemView;
                break;
            case TYPE_PLACEHOLDER:
                resuleView = new View(context);
                break;
            default:
                resuleView = convertView;
                break;
            }
        }
        return resuleView;
    }

    /**
     * bind data to the corresponding view.
     * @param view
     * @param vh
     * @param position
     * @param info
     * @param reallyPos
     */
    public void bindView(ViolateDetailItemView view, ViolateDetailItemView.ViewHolder vh, int position,
            WeiZhangInfo info, int reallyPos) {
        // Does nothing when the holder or record is null; the record tags on the row and checkbox
        // let the click and check listeners find the record behind a view.
        if (vh != null && info != null) {
            view.setTag(info);
            view.setPosition(reallyPos);
            vh.checkBox.setChecked(info.isChecked());
            vh.checkBox.setTag(info);
            vh.checkBox.setOnCheckedChangeListener(checkedChangeListener);
            int resStyleId;
            int textColor;
            int handleId = info.getHandleId();
            // Only handle id 0 gives an enabled checkbox, the same test setAllChecked,
            // isAllChecked and hasSelectableInfo use.
            if (handleId == 0) {
                vh.checkBox.setEnabled(true);
            } else {
                vh.checkBox.setEnabled(false);
            }
            // Handle id picks the state label's background and text color: -1 and 0 share one
            // style, 1, 8 and 4 each have their own, and any other id uses the default.
            switch (handleId) {
            case -1:
            case 0:
                resStyleId = R.drawable.carlife_violate_detail_listitem_state_bg1;
                textColor = 0xFF29C970;
                break;
            case 1:
                resStyleId = R.drawable.carlife_violate_detail_listitem_state_bg3;
                textColor = 0xFFFF7800;
                break;
            case 8:
                resStyleId = R.drawable.carlife_violate_detail_listitem_state_bg4;
                textColor = 0xFFCCCCCC;
                break;
            case 4:
                resStyleId = R.drawable.carlife_violate_detail_listitem_state_bg5;
                textColor = 0xFF47C3FD;
                break;
            default:
                resStyleId = R.drawable.carlife_violate_detail_listitem_state_bg2;
                textColor = 0xFF009BE3;
                break;
            }
            vh.time.setBackgroundResource(resStyleId);
            vh.time.setTextColor(textColor);
            // A null or empty state text falls back to unknownText.
            String temp = info.getHandleState();
            if (temp != null && !TextUtils.isEmpty(temp)) {
                vh.time.setText(temp);
            } else {
                vh.time.setText(unknownText);
            }
            // the state label is always hidden
            vh.time.setVisibility(View.GONE);
            // Description is the area followed directly by the date, then a space and the type,
            // e.g. area "A", date "D" and type "T" give "AD T"; emptyText is used only when both
            // the area-date part and the type are null or empty.
            temp = info.getArea();
            String left = info.getDate();
            if (temp != null && !TextUtils.isEmpty(temp)) {
                left = temp + left;
            }
            String left1 = info.getType();
            // Expand state is restored before the text is set; a position never saved counts as
            // collapsed.
            Boolean locationExpand = locationExpanded.get(reallyPos);
            vh.description.setHasExpand((locationExpand != null) ? locationExpand : false);
            if ((left != null && !TextUtils.isEmpty(left)) || (left1 != null && !TextUtils.isEmpty(left1))) {
                vh.description.setText(left + " " + left1);
            } else {
                vh.description.setText(emptyText);
            }
            // The car id fills the holder's location view, with emptyText for a null or empty id.
            left = info.getCarId();
            if (left != null && !TextUtils.isEmpty(left)) {
                vh.location.setText(left);
            } else {
                vh.location.setText(emptyText);
            }
            Boolean detailExpand = detailExpanded.get(reallyPos);
            vh.detail.setHasExpand((detailExpand != null) ? detailExpand : false);
            // The record code fills the detail text with the same emptyText fallback.
            left = info.getCode();
            if (left != null && !TextUtils.isEmpty(left)) {
                vh.detail.setText(left);
            } else {
                vh.detail.setText(emptyText);
            }
            // Money of Double.MIN_VALUE shows unknownText alone, -2.147483648E9 (Integer.MIN_VALUE
            // as a double) shows unknownText inside the fine format, and any other value goes in
            // through String.valueOf, e.g. 200.0 gives "200.0".
            double money = info.getMoney();
            if (money != Double.MIN_VALUE) {
                vh.fine.setText(String.format(context.getString(R.string.carlife_violate_amercement_format),
                        (money != -2.147483648E9) ? String.valueOf(money) : unknownText));
            } else {
                vh.fine.setText(unknownText);
            }
            // Integer.MIN_VALUE points render as unknownText inside the deduction format; any
            // other value is shown as its number.
            int points = info.getPoints();
            vh.points.setText(String.format(context.getString(R.string.carlife_violate_deduction_format),
                    (points != Integer.MIN_VALUE) ? String.valueOf(points) : unknownText));
            // Tips are shown only for non-empty text and are hidden and emptied otherwise, so a
            // recycled row never keeps another record's tips.
            temp = info.getFenTips();
            if (temp != null && !TextUtils.isEmpty(temp)) {
                vh.tips.setVisibility(View.VISIBLE);
                vh.tips.setText(temp);
            } else {
                vh.tips.setVisibility(View.GONE);
                vh.tips.setText(null);
            }
        }
    }

    /**
     * format time.
     * @param strDate
     * @return
     */
    public String formatDate(String strDate) {
        // Reparses a "yyyy-MM-dd kk:mm:ss" string and rewrites it without seconds; kk is the 1 to
        // 24 hour field in both patterns, so the hour is carried over as read, and on a
        // ParseException the stack trace is printed and the input is returned unchanged.
        String result = strDate;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        Date date = null;
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
            result = format.format(date);
        }
        return result;
    }

    /**
     * @return the infos
     */
    public ArrayList<WeiZhangInfo> getInfos() {
        return infos;
    }

    /**
     * @param infos the infos to set
     */
    public void setInfos(ArrayList<WeiZhangInfo> infos) {
        this.infos = infos;
    }

    /**
     * @return is or not empty infos.
     */
    public boolean isInfosEmpty() {
        return infos == null || infos.isEmpty();
    }

    /**
     * find the corresponding info by id.
     * @param id
     * @return
     */
    public WeiZhangInfo findInfoById(long id) {
        // Linear search returning the first non-null record whose record id equals id, or null
        // when none matches or infos is null.
        WeiZhangInfo info = null;
        if (infos != null) {
            for (WeiZhangInfo _info : infos) {
                if (_info != null && _info.getRecordId() == id) {
                    info = _info;
                    break;
                }
            }
        }
        return info;
    }

    /**
     * set all to checked.
     * @param isChecked
     */
    public void setAllChecked(boolean isChecked) {
        // Only records with handle id 0 change and others keep their flag; no view is touched
        // here, so checkboxes on screen redraw only when the adapter is refreshed.
        if (infos != null) {
            for (WeiZhangInfo info : infos) {
                if (info != null && info.getHandleId() == 0) {
                    info.setChecked(isChecked);
                }
            }
        }
    }

    /**
     * @return is or not all checked
     */
    public boolean isAllChecked() {
        // True when infos is non-null and every non-null record with handle id 0 is checked, so an
        // empty list or one with no such record also gives true, while a null list gives false.
        boolean isChecked = false;
        if (infos != null) {
            isChecked = true;
            for (WeiZhangInfo info : infos) {
                if (info != null && info.getHandleId() == 0
                        && !info.isChecked()) {
                    isChecked = false;
                    break;
                }
            }
        }
        return isChecked;
    }

    /**
     * @return the checked items.
     */
    public ArrayList<WeiZhangInfo> getCheckedInfos() {
        // Returns null when infos is null, otherwise a new list of every checked record in list
        // order, whatever its handle id.
        ArrayList<WeiZhangInfo> checkedInfos = null;
        if (infos != null) {
            checkedInfos = new ArrayList<WeiZhangInfo>();
            for (WeiZhangInfo info : infos) {
                if (info != null && info.isChecked()) {
                    checkedInfos.add(info);
                }
            }
        }
        return checkedInfos;
    }

    /**
     * @return whether there is an item whose handle id is 0, so it can be checked.
     */
    public boolean hasSelectableInfo() {
        // True as soon as one record with handle id 0 is found; false for a null or empty list.
        boolean selectable = false;
        if (infos != null) {
            for (WeiZhangInfo info : infos) {
                if (info != null && info.getHandleId() == 0) {
                    selectable = true;
                    break;
                }
            }
        }
        return selectable;
    }

    /**
     * set check changed listener.
     * @param l
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        checkedChangeListener = l;
    }

    /**
     * set listener.
     * @param listener
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * @return is or not has infos.
     */
    public boolean hasInfos() {
        return !isInfosEmpty();
    }
}
