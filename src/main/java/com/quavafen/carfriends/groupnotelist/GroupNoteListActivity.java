/*
 * Shows one group's header and its paged notes, driven by the shared GroupNoteManager. onCreate
 * asks the manager for the first load, and its answers arrive as Messages on GroupNoteHandler. The
 * handler routes each one to showGroupDetail, appendNotes, onNoteMessage or onJoinQuitResult, then
 * chooses which of the list, the main progress bar or the no-data view is visible. loadState and
 * isPending gate paging: a further page is requested only when no first load or reload is
 * outstanding and no page request is pending. Join, quit and note operations mark groupInfo's
 * operate state and show a loading dialog until their result message arrives.
 */
package com.quavafen.carfriends.groupnotelist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carfriends.CarfriendsLauncher;
import com.quavafen.carfriends.CarfriendsTokenActivity;
import com.quavafen.carfriends.createnote.CreateNoteActivity;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.net.CarfriendsNetController;
import com.quavafen.chaweizhang.R;
import com.quavafen.navigation.ActivityLauncher;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.view.component.ItemScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群帖子列表Activity
 */
public class GroupNoteListActivity extends CarfriendsTokenActivity {
	// 帖子管理器
	GroupNoteManager noteManager;
	// 群ID
	long groupId = -1L;
	// 群body
	GroupInfo groupInfo;
	// 列表
	ItemScrollListView listView;
	// 适配器
	private GroupNoteAdapter adapter;
	// 列表滚动监听
	private AbsListView.OnScrollListener scrollListener;
	// title
	private CompActionBar actionBar;
	private View.OnClickListener titleBarListener;
	// 列表ui
	private ProgressBar listProgressBar;
	/**
	 * Given to GroupNoteManager so that the manager's results reach this activity; nulled in
	 * onDestroy.
	 */
	private Handler handler;
	// body
	private GroupNoteListGroupItem groupItem;
	/**
	 * Created the first time the group header is inflated, then reused for later binds.
	 */
	private View.OnClickListener joinListener;
	private CarProgressbar mainProgressBar;
	private CarNoDataView noDataView;
	// 数据加载状态
	final private int STATE_NONE = 0;
	final private int STATE_FIRST_LOAD = 1;
	final private int STATE_RELOAD = 2;
	/**
	 * Holds STATE_FIRST_LOAD or STATE_RELOAD while a whole-group load is outstanding.
	 * GroupNoteHandler sets it back to STATE_NONE on load success or failure, and only STATE_NONE
	 * lets ListScrollListener fetch another page.
	 */
	int loadState = STATE_NONE;
	/**
	 * True from a page request in ListScrollListener until that request's success or failure
	 * message, so reaching the last row again does not start a second request.
	 */
	boolean isPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carfriends_group_note_list_layout);
		readGroupIdFromIntent();
		initViews();
		initHandler();
		initNoteManager();
		loadState = STATE_FIRST_LOAD;
		noteManager.loadNotes(groupId);
		showMainProgress();
		hideList();
	}

	@Override
	public void refresh() {
		if (groupItem != null) {
			groupItem.reset();
		}
		if (listView != null) {
			listView.removeHeaderView(groupItem);
		}
		if (adapter != null) {
			adapter.setNotes(null);
			adapter.notifyDataSetChanged();
		}
		hideList();
		hideListProgress();
		hideNoData();
		if (noteManager != null) {
			loadState = STATE_RELOAD;
			noteManager.reloadNotes(groupId);
		}
		showMainProgress();
	}

	/**
	 * Without an intent or without the extra, groupId stays -1.
	 */
	private void readGroupIdFromIntent() {
		Intent inIntent = getIntent();
		if (inIntent != null) {
			groupId = inIntent.getLongExtra("key_group_id", -1L);
		}
	}

	private void initViews() {
		Context appContext = getApplicationContext();
		listView = (ItemScrollListView) findViewById(R.id.main_listview);
		// Pull gestures are off; further pages come only from the last-item listener.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		// The adapter is built with the application context rather than the activity.
		adapter = new GroupNoteAdapter(appContext);
		listView.setAdapter(adapter);
		listView.setOnLastItemVisibleListener(new ListScrollListener(this));
		listView.setOnItemClickListener(new ListItemClickListener(this));
		initScrollListener();
		listView.setOnScrollListener(scrollListener);
		actionBar = (CompActionBar) findViewById(R.id.list_titlebar);
		actionBar.setUpDefaultToBack(this);
		initTitleBar();
		actionBar.setTitleClickListener(titleBarListener);
        actionBar.setMenuItemDrawable(R.drawable.carfriends_group_note_list_create_note);
        actionBar.setMenuItemClickListener(new ActionBarListener(this));
		listProgressBar = (ProgressBar) findViewById(R.id.list_progressbar);
		mainProgressBar = (CarProgressbar) findViewById(R.id.main_progressbar);
		noDataView = (CarNoDataView) findViewById(R.id.main_no_data_view);
		noDataView.setRefrshBtClickListner(new NoDataRetryListener(this));
	}

	private void initTitleBar() {
		titleBarListener = new ActionBarClickListener(this);
	}

	private void initScrollListener() {
		ImageLoadingListener imageLoadingListener = new ImageLoadingListener(this);
		// The two true flags make PauseOnScrollListener pause image loading both while the list
		// scrolls and while it flings; it passes every scroll event on to ImageLoadingListener.
		scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true, imageLoadingListener);
	}

	private void initHandler() {
		handler = new GroupNoteHandler(this);
	}

	private void initNoteManager() {
		// The manager is a shared instance; attaching the handler here routes its messages to this
		// screen, and onDestroy releases it.
		noteManager = GroupNoteManager.getInstance(getApplicationContext());
		noteManager.setHandler(handler);
	}

	/**
	 * Handles the start of an operation, keyed by msg.arg1 with the note or group id in msg.obj.
	 * For arg1 6 and 7 the group's operate state becomes 1 or 2, but only when the id matches the
	 * shown group. That nonzero state keeps JoinButtonClickListener from starting another
	 * operation until onJoinQuitResult sets it back to 0.
	 */
	final void onNoteMessage(Message msg) {
		if (msg != null) {
			switch (msg.arg1) {
				case 1: {
					if (adapter != null) {
						// For arg1 1 the dialog appears only if the note id matches one of the
						// adapter's rows.
						long handledNoteId = (Long)msg.obj;
						NoteInfo refreshedNote = adapter.getNote(handledNoteId);
						if (refreshedNote != null) {
							showLoadingDialog();
						}
					}
				}
				break;
				case 6: {
					if (groupInfo != null) {
						long groupid = (Long)msg.obj;
						if (groupInfo.getId() == groupid) {
							groupInfo.setOperateState(1);
							showLoadingDialog();
						}
					}
				}
				break;
				case 7: {
					if (groupInfo != null) {
						long groupid = (Long)msg.obj;
						if (groupInfo.getId() == groupid) {
							groupInfo.setOperateState(2);
							showLoadingDialog();
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Ends the operation begun in onNoteMessage: it hides the loading dialog and, on success,
	 * updates the local data instead of reloading the group.
	 */
	final void onJoinQuitResult(Message msg, boolean bSucc) {
		if (msg != null) {
			switch (msg.arg1) {
				case 1: {
					if (adapter != null) {
						long handledNoteId = (Long)msg.obj;
						NoteInfo refreshedNote = adapter.getNote(handledNoteId);
						if (refreshedNote != null) {
							hideLoadingDialog();
							if (!bSucc) {
								// A failed note operation stops here after the dialog is hidden,
								// so the row stays in the list.
								break;
							}
							// 更新列表
							ArrayList<NoteInfo> noteList = adapter.getNotes();
							// Example: with the header bound and the last note removed, hasNotes
							// is still true because the header counts, so the list stays shown.
							// With no header and no rows left, the whole group is reloaded.
							noteList.remove(refreshedNote);
							adapter.notifyDataSetChanged();
							if (hasNotes()) {
								showList();
								if (listView != null) {
									listView.onRefreshComplete();
								}
							} else {
								if (noteManager != null) {
									loadState = STATE_RELOAD;
									noteManager.reloadNotes(groupId);
								}
								showMainProgress();
							}
						}
					}
				}
				break;
				case 6: {
					if (groupInfo != null) {
						long groupid = (Long)msg.obj;
						if (groupInfo.getId() == groupid) {
							// Operate state returns to 0 on success and on failure, so the join
							// button works again either way.
							groupInfo.setOperateState(0);
							if (bSucc && groupItem != null) {
								// Join state 1 makes the rebound header offer quitting.
								groupInfo.setJoinState(1);
								groupItem.bindGroup(groupInfo);
							}
							hideLoadingDialog();
							Context appContext = getApplicationContext();
							String resultHint = null;
							if (bSucc) {
								resultHint = appContext.getString(R.string.carfriends_join_group_success);
							} else {
								resultHint = appContext.getString(R.string.carfriends_join_group_fail);
							}
							// The join and quit strings take the group name as their format
							// argument.
							resultHint = String.format(resultHint, groupInfo.getName());
							Toast.makeText(appContext, resultHint,Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
				case 7: {
					if (groupInfo != null) {
						long groupid = (Long)msg.obj;
						if (groupInfo.getId() == groupid) {
							groupInfo.setOperateState(0);
							if (bSucc && groupItem != null) {
								// Join state 0 makes the rebound header offer joining again.
								groupInfo.setJoinState(0);
								groupItem.bindGroup(groupInfo);
							}
							hideLoadingDialog();
							Context appContext = getApplicationContext();
							String resultHint = null;
							if (bSucc) {
								resultHint = appContext.getString(R.string.carfriends_quit_group_success);
							} else {
								resultHint = appContext.getString(R.string.carfriends_quit_group_fail);
							}
							resultHint = String.format(resultHint, groupInfo.getName());
							Toast.makeText(appContext, resultHint,Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Adds a later page to the adapter; a null or empty page changes nothing. When the adapter
	 * already holds a list, the page is appended to it in place, so 20 shown rows plus a page of
	 * 20 become 40. Otherwise the page itself becomes the adapter's list.
	 */
	final void appendNotes(Message msg) {
		if (msg.obj != null && msg.obj instanceof ArrayList<?> && adapter != null) {
			ArrayList<NoteInfo> noteInfos = null;
			noteInfos = (ArrayList<NoteInfo>)msg.obj;
			if (noteInfos != null && !noteInfos.isEmpty()) {
				ArrayList<NoteInfo> curNotes = (ArrayList<NoteInfo>)adapter.getNotes();
				if (curNotes == null) {
					adapter.setNotes(noteInfos);
				} else {
					curNotes.addAll(noteInfos);
					adapter.setNotes(curNotes);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Rebuilds the header and rows from a load result: a HashMap holding the group under
	 * key_groupinfo_data and the notes under key_noteinfos_data. Nothing happens if the object is
	 * not a map or a needed view is gone.
	 */
	final void showGroupDetail(Message msg) {
		if (msg.obj != null && msg.obj instanceof HashMap<?, ?> && adapter != null && listView != null && actionBar != null) {
			HashMap<String, ?> dataMap = (HashMap<String, ?>)msg.obj;
			Object dataObj = dataMap.get("key_groupinfo_data");
			// groupInfo is reset first, so a result without a group leaves the screen with no
			// header and no join target.
			groupInfo = null;
			if (dataObj != null && dataObj instanceof GroupInfo) {
				groupInfo = (GroupInfo)dataObj;
			}
			// The adapter is detached while the header is removed and added, and set again only
			// after the new notes are in place.
			listView.setAdapter(null);
			if (groupItem != null) {
				groupItem.reset();
				// Binding null makes hasGroup false, so the old header no longer counts in
				// hasNotes.
				groupItem.bindGroup((GroupInfo)null);
				listView.removeHeaderView(groupItem);
			}
			if (groupInfo != null) {
				if (groupItem == null) {
					// 创建body
					Context appContext = getApplicationContext();
					LayoutInflater infalter = LayoutInflater.from(appContext);
					// Inflated once and kept; later loads only rebind it to the new group.
					groupItem = (GroupNoteListGroupItem)infalter.inflate(R.layout.carfriends_group_note_list_group_item, null);
					AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					groupItem.setLayoutParams(param);
					initJoinListener();
					// 绑定
					groupItem.setJoinClickListener(joinListener);
				}
				groupItem.bindGroup(groupInfo);
				listView.addHeaderView(groupItem);
			}
			dataObj = dataMap.get("key_noteinfos_data");
			ArrayList<NoteInfo> noteInfos = null;
			if (dataObj != null && dataObj instanceof ArrayList<?>) {
				noteInfos = (ArrayList<NoteInfo>)dataObj;
			}
			// A missing note list is passed on as null.
			adapter.setNotes(noteInfos);
			listView.setAdapter(adapter);
			if (groupInfo != null) {
				// The title becomes the group name only when a group came back; otherwise it keeps
				// its earlier text.
				actionBar.setTitle(groupInfo.getName());
			}
		}
	}

	private void initJoinListener() {
		if (joinListener == null) {
			joinListener = new JoinButtonClickListener(this);
		}
	}

	/**
	 * These visibility helpers call setVisibility only when the state actually changes, and do
	 * nothing once onDestroy has nulled the view.
	 */
	final void showList() {
		if (listView != null && listView.getVisibility() != View.VISIBLE) {
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void hideList() {
		if (listView != null && listView.getVisibility() != View.GONE) {
			listView.setVisibility(View.GONE);
		}
	}

	final void showMainProgress() {
		if (mainProgressBar != null && mainProgressBar.getVisibility() != View.VISIBLE) {
			mainProgressBar.setVisibility(View.VISIBLE);
		}
	}

	final void hideMainProgress() {
		if (mainProgressBar != null && mainProgressBar.getVisibility() != View.GONE) {
			mainProgressBar.setVisibility(View.GONE);
		}
	}

	final void showListProgress() {
		if (listProgressBar != null && listProgressBar.getVisibility() != View.VISIBLE) {
			listProgressBar.setVisibility(View.VISIBLE);
		}
	}

	final void hideListProgress() {
		if (listProgressBar != null && listProgressBar.getVisibility() != View.GONE) {
			listProgressBar.setVisibility(View.GONE);
		}
	}

	final void showNoData() {
		if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	final void hideNoData() {
		if (noDataView != null && noDataView.getVisibility() != View.GONE) {
			noDataView.setVisibility(View.GONE);
		}
	}

	/**
	 * True when a group header is bound or the adapter has rows. A group with zero notes therefore
	 * still counts as content and is shown as a list rather than the no-data view.
	 */
	final boolean hasNotes() {
		return (groupItem != null && groupItem.hasGroup()) || (adapter != null && adapter.hasData());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1: {
				if (resultCode == RESULT_OK && noteManager != null) {
					if (hasNotes()) {
						showList();
						if (listView != null) {
							listView.onRefreshComplete();
						}
					} else {
						if (noteManager != null) {
							loadState = STATE_RELOAD;
							noteManager.reloadNotes(groupId);
						}
						showMainProgress();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		noteManager = null;
		if (listView != null) {
			listView.setOnScrollListener((AbsListView.OnScrollListener)null);
			listView = null;
		}
		adapter = null;
		scrollListener = null;
		actionBar = null;
		if (listProgressBar != null) {
			listProgressBar.setVisibility(View.GONE);
			listProgressBar = null;
		}
		handler = null;
		if (mainProgressBar != null) {
			mainProgressBar.setVisibility(View.GONE);
			mainProgressBar = null;
		}
		noDataView = null;
		GroupNoteManager.release();
	}

	/**
	 * Loads the group's next page of notes when the last row shows, unless one is already loading
	 * or there is none.
	 */
	static class ListScrollListener implements PullToRefreshBase.OnLastItemVisibleListener {

		private final GroupNoteListActivity activity;

		ListScrollListener(GroupNoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLastItemVisible() {
			// All four conditions must hold: a manager exists, no page is already pending, no
			// whole-group load is running, and hasMore reports more pages.
			if (activity.noteManager != null && !activity.isPending && activity.loadState == activity.STATE_NONE
					&& activity.noteManager.hasMore()) {
				activity.isPending = true;
				activity.noteManager.loadMoreNotes(activity.groupId);
				activity.showListProgress();
			}
		}
	}

	/**
	 * A tapped note row opens the note.
	 */
	static class ListItemClickListener implements AdapterView.OnItemClickListener {

		private final GroupNoteListActivity activity;

		ListItemClickListener(GroupNoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition counts the header row, so a tap on the header yields no NoteInfo
			// and is ignored.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof NoteInfo) {
				CarfriendsLauncher.openNote(activity, ((NoteInfo) item).getId());
			}
		}
	}

	/**
	 * A tap on the title scrolls back to the top.
	 */
	static class ActionBarClickListener implements View.OnClickListener {

		private final GroupNoteListActivity activity;

		ActionBarClickListener(GroupNoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.listView != null) {
				// Selection 0 is the first row of the inner list, which is the group header when
				// one is attached.
				activity.listView.getRefreshableView().setSelection(0);
			}
		}
	}

	/**
	 * The title bar's create button writes a note in this group (request 1); it needs a signed-in
	 * user and the group's data.
	 */
	static class ActionBarListener implements View.OnClickListener {

		private final GroupNoteListActivity activity;

		ActionBarListener(GroupNoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.groupInfo == null || !activity.checkToken()) {
				return;
			}
			Intent intent = new Intent(activity, CreateNoteActivity.class);
			// The group goes to CreateNoteActivity under the same key that showGroupDetail reads
			// from load results.
			intent.putExtra("key_groupinfo_data", activity.groupInfo);
			ActivityLauncher.startForResult(activity, intent, 1);
		}
	}

	/**
	 * Scrolling needs nothing beyond the picture pause that wraps this listener.
	 */
	static class ImageLoadingListener implements AbsListView.OnScrollListener {

		private final GroupNoteListActivity activity;

		ImageLoadingListener(GroupNoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * The retry button of the failure view loads the group again.
	 */
	static class NoDataRetryListener implements View.OnClickListener {

		private final GroupNoteListActivity activity;

		NoDataRetryListener(GroupNoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.refresh();
		}
	}

	/**
	 * The header's button joins the group, or quits it once joined; one operation at a time, and
	 * only for a signed-in user.
	 */
	static class JoinButtonClickListener implements View.OnClickListener {

		private final GroupNoteListActivity activity;

		JoinButtonClickListener(GroupNoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			GroupInfo groupInfo = activity.groupInfo;
			// A nonzero operate state means a join or quit is still running.
			if (groupInfo == null || activity.noteManager == null || groupInfo.getOperateState() != 0
					|| !activity.checkToken()) {
				return;
			}
			activity.noteManager.joinOrQuit(groupInfo);
		}
	}

	/**
	 * Answers of GroupNoteManager, the operations of the car-friends screens and new notes.
	 */
	static class GroupNoteHandler extends Handler {

		private final GroupNoteListActivity activity;

		GroupNoteHandler(GroupNoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The load cases reset loadState before showing data, and the more cases clear
			// isPending, so paging can resume after either outcome.
			if (activity.destroyed) {
				return;
			}
			switch (msg.what) {
				case CarfriendsNetController.MSG_LOAD_SUCCESS:
					activity.loadState = activity.STATE_NONE;
					activity.isPending = false;
					activity.showGroupDetail(msg);
					activity.hideMainProgress();
					// Visibility is chosen only after showGroupDetail has bound the header and
					// rows, because hasNotes reads both.
					if (activity.hasNotes()) {
						activity.hideNoData();
						activity.showList();
					} else {
						activity.showNoData();
					}
					break;
				case CarfriendsNetController.MSG_LOAD_FAILED:
					activity.loadState = activity.STATE_NONE;
					// The no-data view appears only when hasNotes finds nothing left; the error
					// itself goes to NetErrorHandler.
					activity.hideMainProgress();
					if (activity.hasNotes()) {
						activity.showList();
					} else {
						activity.showNoData();
					}
					NetErrorHandler.handleError(activity.getApplicationContext(), msg.obj);
					break;
				case CarfriendsNetController.MSG_MORE_SUCCESS:
					// After the page is appended, the footer progress and the list's refresh state
					// are both ended.
					activity.isPending = false;
					activity.appendNotes(msg);
					activity.hideListProgress();
					if (activity.listView != null) {
						activity.listView.onRefreshComplete();
					}
					break;
				case CarfriendsNetController.MSG_MORE_FAILED:
					activity.isPending = false;
					activity.hideListProgress();
					NetErrorHandler.handleError(activity.getApplicationContext(), msg.obj);
					break;
				case CarfriendsNetController.MSG_OPERATE_START:
					activity.onNoteMessage(msg);
					break;
				case CarfriendsNetController.MSG_OPERATE_SUCCESS:
					activity.onJoinQuitResult(msg, true);
					break;
				case CarfriendsNetController.MSG_OPERATE_FAILED:
					activity.onJoinQuitResult(msg, false);
					break;
				case CarfriendsNetController.MSG_NOTE_CREATED:
					// A note written in this group: the group is loaded again to show it.
					if (msg.obj instanceof NoteInfo && ((NoteInfo) msg.obj).getGroupId() == activity.groupId) {
						activity.refresh();
					}
					break;
			}
		}
	}
}
