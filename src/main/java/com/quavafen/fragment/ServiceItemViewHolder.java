/*
 * Binds one service tile (icon, title, badge) in a RecyclerView and handles its tap. bind() stores
 * the item and badge type, loads the icon and looks up a badge from BadgeManager; applyBadge()
 * keeps that badge and turns its state into visibility of the dot or number view through
 * setRedPointState(). A tap dispatches the item's action through CarLifeActionRouter, asking for
 * login first when the item requires it, then passes the current badge back to BadgeManager and
 * shows the badge it returns. onClick() ignores taps until bind() has stored a non-null item.
 */
package com.quavafen.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.account.net.AccountManager;
import com.quavafen.carlife.CarLifeActionRouter;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.badge.BadgeManager.BadgeType;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.stats.StatsReporter;

public class ServiceItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    private ImageView redPointView;
    private TextView redPointNumberView;

    /**
     * The default icon shows while loading, for an empty URI and on failure, so a recycled tile
     * never keeps the previous item's image.
     */
    private DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_icon)
            .showImageOnFail(R.drawable.default_icon)
            .showImageOnLoading(R.drawable.default_icon)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Set by bind() and read by onClick(); badgeInfo is the badge last applied, which onClick()
     * hands back to BadgeManager.
     */
    private ServiceItemInfo serviceItem;
    private BadgeInfo badgeInfo;
    private BadgeType badgeType;

    public ServiceItemViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        titleView = (TextView) itemView.findViewById(R.id.title);
        redPointView = (ImageView) itemView.findViewById(R.id.red_point);
        redPointNumberView = (TextView) itemView.findViewById(R.id.red_point_number);
    }

    public void bind(ServiceItemInfo info, BadgeType type) {
        serviceItem = info;
        badgeType = type;
        // A null item leaves an empty cell: content and badge views go INVISIBLE so the cell keeps
        // its size, and the click listener is removed.
        if (serviceItem != null) {
            iconView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(serviceItem.getIcon(), iconView, iconOptions);
            titleView.setText(serviceItem.getName());
            itemView.setOnClickListener(this);
            //  徽章处理
            if (badgeType != null) {
                // The badge is found by the item's action and value under the given type; with no
                // type no lookup is made.
                BadgeInfo newBadge = BadgeManager.getInstance().findBadge(badgeType, info.getAction(), info.getValue());
                applyBadge(newBadge);
            }

        } else {
            itemView.setOnClickListener(null);

            iconView.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);

            redPointView.setVisibility(View.INVISIBLE);
            redPointNumberView.setVisibility(View.INVISIBLE);
        }
    }

    private void applyBadge(BadgeInfo badge) {
        badgeInfo = badge;
        // A null badge maps to state 0, which setRedPointState() handles in its default case by
        // hiding both badge views.
        if (badgeInfo != null) {
            setRedPointState(badgeInfo.getState(), badgeInfo.getText());
        } else {
            setRedPointState(0, null);
        }
    }


    @Override
    public void onClick(View v) {
        if (serviceItem != null) {
            // For must-login items with no logged-in account, the dispatch is deferred into the
            // listener passed to requireLogin().
            if (serviceItem.getMustLogin()) {
                AccountManager accountManager = AccountManager.getInstance();
                if (!accountManager.isLoggedIn()) {
                    accountManager.requireLogin(new AccountManager.OnAccountAttachListener() {
                        @Override
                        public void onAccountAttach() {
                            CarLifeActionRouter.dispatchAction(serviceItem, itemView.getContext());
                        }
                    });
                } else {
                    CarLifeActionRouter.dispatchAction(serviceItem, itemView.getContext());
                }
            } else {
                CarLifeActionRouter.dispatchAction(serviceItem, itemView.getContext());
            }

            //  根据跳转的服务处理徽标
            applyBadge(BadgeManager.getInstance().performClick(badgeType, badgeInfo));

            if (badgeType != null) {
                switch (badgeType) {
                    case MINE_ORDER:
                        StatsReporter.reportEvent(itemView.getContext(), "new_mine_ordre_click", getAdapterPosition());
                        break;
                    case MINE_MORE:
                        StatsReporter.reportEvent(itemView.getContext(), "new_mine_hot_click", getAdapterPosition());
                        break;
                }
            }
            // Sent on every tap, whatever the badge type; position plus one names the event, e.g.
            // position 0 reports "minemore_1".
            StatsReporter.reportEvent(QuavafenApplication.getContext(), String.format("minemore_%s", serviceItem.getPosition() + 1));

        }
    }

    /**
     * State 1 shows the plain dot, state 2 shows msg in the number view, any other value hides
     * both; the two never show together.
     */
    public void setRedPointState(int state, String msg) {
        switch (state) {
            case 1:
                redPointView.setVisibility(View.VISIBLE);
                redPointNumberView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                redPointView.setVisibility(View.INVISIBLE);
                redPointNumberView.setVisibility(View.VISIBLE);

                redPointNumberView.setText(msg);
                break;
            default:
                redPointView.setVisibility(View.INVISIBLE);
                redPointNumberView.setVisibility(View.INVISIBLE);
                break;
        }
    }

}
