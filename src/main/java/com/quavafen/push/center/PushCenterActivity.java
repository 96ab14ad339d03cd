/*
 * Lists the user's push messages for one show type and keeps the list current. onCreate reads the
 * show type, builds the views, registers one main-thread Handler with PushManager2 for the change
 * codes, then asks for the first list through a ResultCallback that posts to the same Handler, so
 * every update, first or later, goes through showMessages. showMessages removes unsupported
 * messages and other show types before replacing the adapter's rows. A delete changes no rows
 * directly and relies on the 62001 reply. onDestroy unregisters and empties the Handler.
 */
package com.quavafen.push.center;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.push.PushManager2;
import com.quavafen.push.ResultCallback;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.data.filter.UnsupportedMessageFilter;
import com.quavafen.push.strategy.StrategyFactory;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The message centre: the stored push messages of the signed-in user, newest first, read through
 * PushManager2.queryMessages. A tap marks the message read (PushManager2.updateMessage) and runs
 * its action as a notification click does; a long press deletes it (PushManager2.deleteMessages).
 * The extra key_message_showtype picks the messages of that show type; a message without one
 * (show type 0) is listed in every centre.
 */
public class PushCenterActivity extends BaseActivity {

    /**
     * Intent extra naming the show type; when it is absent, showType is 0 and only show-type-0
     * messages are listed.
     */
    public static final String KEY_MESSAGE_SHOWTYPE = "key_message_showtype";

    private int showType;
    private ListView listView;
    private TextView emptyView;
    private MessageAdapter adapter;
    private Handler handler;
    /**
     * Removes messages the app cannot display before the show-type filter runs; it is created in
     * onCreate before any message can reach the Handler.
     */
    private MessageFilter<MessageInfo> unsupportedFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_center_layout);
        showType = getIntent().getIntExtra(KEY_MESSAGE_SHOWTYPE, 0);
        unsupportedFilter = new UnsupportedMessageFilter();
        initViews();
        // All three steps run on the main thread, and the Handler processes messages only after
        // onCreate returns, so an early reply still finds the adapter and views ready.
        initHandler();
        loadMessages();
    }

    private void initViews() {
        CompActionBar titleBar = (CompActionBar) findViewById(R.id.push_center_titlebar);
        titleBar.setUpDefaultToBack(this);
        titleBar.setMenuItemDrawable(0);
        titleBar.setTitle(getString(R.string.push_center_title));

        emptyView = (TextView) findViewById(R.id.push_center_empty);
        listView = (ListView) findViewById(R.id.push_center_list);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for an out-of-range position, and openMessage ignores null.
                openMessage(adapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(adapter.getItem(position));
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
    }

    /**
     * The list comes back from PushManager2 on its worker thread (61002), and the changes made
     * here or by pushes (61000 new, 62001 deleted, 63001 updated) with the whole list under
     * key_all_message_info; all are shown on the main thread.
     */
    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Once the inherited destroyed flag is set, queued messages do nothing, so a late
                // message never touches the released views.
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                    case 61002:
                        // This Handler is not registered with PushManager2 for 61002, so this case
                        // sees only the posts from loadMessages, whose obj is the callback's list.
                        showMessages((ArrayList<MessageInfo>) msg.obj);
                        break;
                    case 61000:
                    case 62001:
                    case 63001:
                        // Change codes carry a map; a payload without an ArrayList under
                        // key_all_message_info is ignored, and the current rows stay as they are.
                        if (msg.obj instanceof HashMap) {
                            Object all = ((HashMap<String, Object>) msg.obj).get("key_all_message_info");
                            if (all instanceof ArrayList) {
                                showMessages((ArrayList<MessageInfo>) all);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        PushManager2 pushManager = PushManager2.getInstance(getApplicationContext());
        // Registered only for the change codes; the first list arrives through the ResultCallback
        // instead.
        pushManager.addHandlerForWhat(61000, handler);
        pushManager.addHandlerForWhat(62001, handler);
        pushManager.addHandlerForWhat(63001, handler);
    }

    private void loadMessages() {
        PushManager2.getInstance(getApplicationContext()).queryMessages(false, new ResultCallback() {
            @Override
            public void onResult(int what, ArrayList<MessageInfo> msgs) {
                // Only 61002 is forwarded, so 61001 and 61003 leave the list untouched. After
                // onDestroy the handler field is null, so a late result is dropped.
                if (what == 61002 && handler != null) {
                    Message msg = handler.obtainMessage(61002, msgs);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void showMessages(ArrayList<MessageInfo> all) {
        ArrayList<MessageInfo> shown = new ArrayList<MessageInfo>();
        // Unsupported messages are removed first, then the show type is checked. A null list skips
        // both steps and leaves shown empty, so the empty view appears. With showType 2, messages
        // of types 0 and 2 stay and type 1 is dropped.
        ArrayList<MessageInfo> supported = all != null && unsupportedFilter != null
                ? unsupportedFilter.filterList(all) : all;
        if (supported != null) {
            for (MessageInfo info : supported) {
                if (info != null && (info.getShowType() == 0 || info.getShowType() == showType)) {
                    shown.add(info);
                }
            }
        }
        // setMessages copies the elements into the adapter's own list, so later changes to shown
        // do not alter the rows.
        adapter.setMessages(shown);
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openMessage(MessageInfo info) {
        if (info == null) {
            return;
        }
        // The local flag and the row change first, so the dot disappears at once; the store update
        // follows, and an already-read message is not written again.
        if (!info.getHasRead()) {
            info.setHasRead(true);
            adapter.notifyDataSetChanged();
            PushManager2.getInstance(getApplicationContext()).updateMessage(info, true);
        }
        // The action runs on every tap, read or not, with the application context.
        StrategyFactory.dispatch(getApplicationContext(), info);
    }

    private void confirmDelete(final MessageInfo info) {
        if (info == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.push_center_delete_title);
        builder.setMessage(R.string.push_center_delete_message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // deleteMessages takes a list, so the single message is wrapped; its row stays
                // until the deletion comes back as 62001.
                ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
                list.add(info);
                PushManager2.getInstance(getApplicationContext()).deleteMessages(list, true);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Handler is unregistered before its queue is cleared and the field set to null, so no
        // new change reaches it, queued messages are dropped, and loadMessages' late callback
        // finds null.
        PushManager2.getInstance(getApplicationContext()).unregisterHandler(handler);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * One row a message: icon, title, text, time and a dot while unread.
     */
    private class MessageAdapter extends BaseAdapter {

        private final ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
        /**
         * The pattern is formatted with a fixed Locale.CHINA, and the formatter is used only from
         * getView on the main thread.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        /**
         * The default icon is shown for an empty address, a failed load and while loading; loaded
         * icons are cached in memory and on disk.
         */
        private final DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnFail(R.drawable.default_icon)
                .showImageOnLoading(R.drawable.default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        void setMessages(ArrayList<MessageInfo> list) {
            messages.clear();
            messages.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public MessageInfo getItem(int position) {
            // Out-of-range positions give null instead of throwing, which the click listeners rely
            // on.
            return position >= 0 && position < messages.size() ? messages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            MessageInfo info = getItem(position);
            // Falls back to the position when no message is found there.
            return info != null ? info.getMessageId() : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            if (convertView == null) {
                // Rows are reused, and every field is set again below on each call, so a recycled
                // row never keeps an earlier message's icon, text, time or dot.
                convertView = LayoutInflater.from(context).inflate(R.layout.push_center_item, parent, false);
            }
            MessageInfo info = getItem(position);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.push_center_item_icon);
            TextView titleView = (TextView) convertView.findViewById(R.id.push_center_item_title);
            TextView contentView = (TextView) convertView.findViewById(R.id.push_center_item_content);
            TextView timeView = (TextView) convertView.findViewById(R.id.push_center_item_time);
            View unreadView = convertView.findViewById(R.id.push_center_item_unread);

            ImageLoader.getInstance().displayImage(info.getIconUrl(), iconView, iconOptions);
            titleView.setText(info.getTitle());
            contentView.setText(info.getContent());
            // A time of 0 or less leaves the time blank; any other value is read as epoch
            // milliseconds and shown to the minute.
            timeView.setText(info.getTime() > 0 ? timeFormat.format(new Date(info.getTime())) : null);
            unreadView.setVisibility(info.getHasRead() ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
