/*
 * Shows the page for a user without cars and holds the icon-row binder that CarDetailItemView also
 * calls. bindIcons rebuilds a row from scratch on each call: one inflated cell per non-null
 * ServiceItemInfo, its image loaded through the shared ImageLoader instance, and a badge looked up
 * by findBadge. Tapping a cell hides its badge and hands the icon to CarLifeActionRouter.
 */
package com.quavafen.carlife.violate;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.CarLifeActionRouter;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.quavafen.R;

import java.util.List;

/**
 * The first page of the car pager when no car is added yet: the add button (id add, wired by the
 * activity), the add-car gift text and the services offered to cars not yet bound.
 */
public class CarEmptyItemView extends LinearLayout {

    private TextView tipsView;
    private LinearLayout iconsLayout;

    public CarEmptyItemView(Context context) {
        super(context);
    }

    public CarEmptyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarEmptyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.carlife_violate_car_empty_content, this, true);
        tipsView = (TextView) findViewById(R.id.violate_empty_tips);
        iconsLayout = (LinearLayout) findViewById(R.id.violate_empty_icons);
    }

    public void setData(List<ServiceItemInfo> icons, List<BadgeInfo> badges) {
        // Before onFinishInflate iconsLayout is null, and bindIcons then returns without doing
        // anything.
        bindIcons(iconsLayout, icons, badges);
    }

    /**
     * The server's add-car gift text; the default text stays when it is empty.
     */
    public void setAddTips(String tips) {
        // tipsView is null until onFinishInflate has run, so an earlier call is ignored rather
        // than failing.
        if (tipsView != null && !TextUtils.isEmpty(tips)) {
            tipsView.setText(tips);
        }
    }

    /**
     * Fills a row with one cell per service icon, each with its badge, and hides the row when
     * there is no icon. A tap runs the icon's action.
     */
    static void bindIcons(LinearLayout row, List<ServiceItemInfo> icons, List<BadgeInfo> badges) {
        if (row == null) {
            return;
        }
        // The views of the previous bind are removed first, so repeated calls do not stack cells.
        row.removeAllViews();
        if (icons == null || icons.isEmpty()) {
            row.setVisibility(View.GONE);
            return;
        }
        row.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(row.getContext());
        for (final ServiceItemInfo icon : icons) {
            // Null entries are skipped and leave no gap in the row.
            if (icon == null) {
                continue;
            }
            // Inflated without attaching, so the row's layout params apply; the cell is added
            // explicitly at the end of the loop.
            View cell = inflater.inflate(R.layout.carlife_violate_car_icon_item, row, false);
            ImageLoader.getInstance().displayImage(icon.getIcon(),
                    (ImageView) cell.findViewById(R.id.violate_icon_image));
            ((TextView) cell.findViewById(R.id.violate_icon_name)).setText(icon.getName());

            final TextView badgeView = (TextView) cell.findViewById(R.id.violate_icon_badge);
            // When several badges match, the first one in list order wins.
            BadgeInfo badge = findBadge(badges, icon);
            if (badge != null) {
                badgeView.setText(badge.getText());
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }

            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The badge is hidden on screen only and the badge list is left as it was, so
                    // the next bindIcons with the same badges shows it again.
                    badgeView.setVisibility(View.GONE);
                    CarLifeActionRouter.dispatchAction(icon, v.getContext());
                }
            });
            row.addView(cell);
        }
    }

    /**
     * The active badge whose action and value are the icon's, or null.
     */
    private static BadgeInfo findBadge(List<BadgeInfo> badges, ServiceItemInfo icon) {
        if (badges == null) {
            return null;
        }
        for (BadgeInfo badge : badges) {
            // All three must hold: an active state, the same action compared with ==, and an equal
            // value, where two nulls count as equal under TextUtils.equals.
            if (badge != null && badge.getState() == BadgeInfo.STATE_ACTIVE
                    && badge.getAction() == icon.getAction()
                    && TextUtils.equals(badge.getValue(), icon.getValue())) {
                return badge;
            }
        }
        return null;
    }
}
