/*
 * Backs a RecyclerView with its own copy of a task list. setData refills that copy, and each
 * holder binds the icon, name and content, keeping the item it last bound for its click. A tap
 * sends that item to CarLifeActionRouter. When the item needs a login and none is active, the
 * dispatch waits in the login callback.
 */
package com.quavafen.mine.task;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.account.net.AccountManager;
import com.quavafen.carlife.CarLifeActionRouter;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.quavafen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily task list of the mine tab: icon, name and reward text of each task; a tap runs the
 * task's action, after a login when the task needs one.
 */
public class DailyTaskAdapter extends RecyclerView.Adapter<DailyTaskAdapter.TaskHolder> {

    /**
     * Filled by copying, so later changes to the caller's list only reach the adapter through
     * another setData.
     */
    private final List<ServiceItemInfo> tasks = new ArrayList<ServiceItemInfo>();
    /**
     * One options object shared by every row: the icon falls back to default_icon while loading,
     * on failure and for an empty URI, and is cached in memory and on disk.
     */
    private final DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_icon)
            .showImageOnFail(R.drawable.default_icon)
            .showImageOnLoading(R.drawable.default_icon)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Replaces the tasks; null clears them. The caller notifies the change.
     */
    public void setData(List<ServiceItemInfo> data) {
        // setData only changes the list; without the caller's notify, the RecyclerView keeps the
        // old item count and positions.
        tasks.clear();
        if (data != null) {
            tasks.addAll(data);
        }
    }

    @Override
    public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mine_daily_task, parent, false));
    }

    @Override
    public void onBindViewHolder(TaskHolder holder, int position) {
        // position must be below getItemCount, which holds only while every setData is followed by
        // a notify.
        holder.bind(tasks.get(position));
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    class TaskHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView contentView;
        private ServiceItemInfo task;

        TaskHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.daily_task_icon);
            nameView = (TextView) itemView.findViewById(R.id.daily_task_name);
            contentView = (TextView) itemView.findViewById(R.id.daily_task_content);
            itemView.setOnClickListener(this);
        }

        void bind(ServiceItemInfo item) {
            // The item is kept so a click on a recycled row acts on the task the row now shows.
            task = item;
            ImageLoader.getInstance().displayImage(item.getIcon(), iconView, iconOptions);
            nameView.setText(item.getName());
            contentView.setText(item.getContent());
        }

        @Override
        public void onClick(View v) {
            // Both are captured as finals for the login callback, which runs later; a holder that
            // was never bound has no task and ignores the tap.
            final ServiceItemInfo item = task;
            final Context context = itemView.getContext();
            if (item == null) {
                return;
            }
            AccountManager am = AccountManager.getInstance();
            // The action runs only from onAccountAttach, so it waits until an account is attached.
            if (item.getMustLogin() && !am.isLoggedIn()) {
                am.requireLogin(new AccountManager.OnAccountAttachListener() {
                    @Override
                    public void onAccountAttach() {
                        CarLifeActionRouter.dispatchAction(item, context);
                    }
                });
            } else {
                CarLifeActionRouter.dispatchAction(item, context);
            }
        }
    }
}
