/*
 * Builds the car-friends screen: a list of group types and a list of the groups of the selected
 * type, both fed by the shared GroupDataManager. Loads start from onFinishInflate, reload, resume,
 * taps and retry buttons, and the manager answers through the MessageCallback handler, which fills
 * the adapters and switches the loading, no-data and content views. loadState is secondTab while a
 * request is in flight and firstTab once an answer arrives, and resume only requests data in the
 * latter state. Join and quit taps need a signed-in user, and release sets destroyed so late
 * callbacks and listeners do nothing.
 */
package com.quavafen.carfriends.grouptype;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carfriends.BaseCarFriendsView;
import com.quavafen.carfriends.CarfriendsLauncher;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.data.GroupSummary;
import com.quavafen.carfriends.net.CarfriendsNetController;
import com.quavafen.chaweizhang.R;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.ItemScrollListView;

import java.util.ArrayList;

/*-
 * 
 * 车友汇
 */
public class GroupMainView extends BaseCarFriendsView {
	

	/**
	 * Hidden while group types load, shown once at least one type has arrived.
	 */
	private ViewGroup contentLayout;
	
	/*- 群组分类 */
	private ListView groupTypeListView;
	GroupTypeAdapter groupTypeAdapter;
	
	/*- 选中的小组类型 */
	GroupSummary selectedGroup;
	
	/*- 小组列表 */
	ItemScrollListView groupListView;
	GroupListAdapter groupListAdapter;
	/*- 滚动监听 */
	private OnScrollListener scrollListener;
	/*- 整个列表加载进度条*/
	private CarProgressbar mainLoadingProgressbar;
	/*- 整个列表的无数据 */
	private CarNoDataView mainNoDataView;
	/*- 群组列表加载进度条*/
	private CarProgressbar groupListMainLoadingProgressbar;
	/*- 群组列表无数据 */
	private CarNoDataView groupListMainNoDataView;
	/*- 群组列表进度条 */
	private ProgressBar groupListLoadingProgressbar;
	/*- 加载中对话框 */
	private ProgressDialog loadingDialog;
	
	/*- 小组数据管理器 */
	GroupDataManager dataManager;
	/*- 处理数据管理器返回消息的Handler */
	private Handler handler;
	/**
	 * Values of loadState: secondTab means a request was sent and not yet answered, firstTab means
	 * the last request was answered, so resume may request again.
	 */
	private final int firstTab = 0;
	private final int secondTab = 1;
	
	/*- 加载状态，为firstTab时resume会重新加载数据 */
	int loadState = 0;
	
	/**
	 * 是否已完成销毁
	 */
	boolean destroyed = false;

	/**
	 * Only the base constructors run here; children are looked up in onFinishInflate, so every
	 * view field stays null until inflation finishes.
	 */
	public GroupMainView(Context context) {
		super(context);
	}
	
	public GroupMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupMainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Adapters and the data manager get the application context; only the progress dialog
		// later uses the view's own context.
		Context appContext = getContext().getApplicationContext();
		contentLayout = (ViewGroup)findViewById(R.id.contentLayout);
		
		/*- 初始化群组分类列表 */
		groupTypeListView = (ListView)findViewById(R.id.groupTypeListView);
		groupTypeAdapter = new GroupTypeAdapter(appContext);
		groupTypeListView.setAdapter(groupTypeAdapter);
		/*- 群组分类列表项监听器 */
		groupTypeListView.setOnItemClickListener(new GroupTypeItemClickListener(this));
		
		/*- 初始化群组列表 */
		groupListView = (ItemScrollListView)findViewById(R.id.groupListView);
		groupListAdapter = new GroupListAdapter(appContext);
		groupListView.setAdapter(groupListAdapter);
		/*- 群组列表适配器监听器 */
		groupListAdapter.setListener(new GroupListAdapterListener(this));
		// Pull-to-refresh works only from the top of the group list; GroupListRefreshListener
		// reloads the selected type's groups.
		groupListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		/*- 滑动监听 */
		groupListView.setOnItemClickListener(new GroupListScrollListener(this));
		
		// The listener must exist before it is set: it pauses image loading during touch scrolls
		// and flings and forwards events to ScrollPauseListener.
		createScrollListener();
		groupListView.setOnScrollListener(scrollListener);
		
		/*- 刷新监听 */
		groupListView.setOnRefreshListener(new GroupListRefreshListener(this));
		
		/*- 初始化群组列表整体加载进度条 */
		groupListMainLoadingProgressbar = (CarProgressbar)findViewById(R.id.group_list_main_loading_progressbar);
		/*- 列表整体无数据视图 */
		groupListMainNoDataView = (CarNoDataView)findViewById(R.id.group_list_main_no_data_view);
		/*- 列表整体无数据监听器 */
		groupListMainNoDataView.setRefrshBtClickListner(new MainNoDataListener(this));
		/*- 群组列表进度条 */
		groupListLoadingProgressbar = (ProgressBar)findViewById(R.id.group_list_loading_progressbar);
		/*- 列表加载进度条 */
		mainLoadingProgressbar = (CarProgressbar)findViewById(R.id.main_loading_progressbar);
		/*- 列表无数据视图 */
		mainNoDataView = (CarNoDataView)findViewById(R.id.main_no_data_view);
		/*- 列表无数据监听器 */
		mainNoDataView.setRefrshBtClickListner(new MainRetryListener(this));
		
		/*- 获取数据管理器实例 */
		dataManager = GroupDataManager.getInstance(appContext);
		/*- 创建Handler */
		createHandler();
		/*- 传递Handler给数据管理器 */
		dataManager.setHandler(handler);
		
		/*- 发起加载群组分类数据请求 */
		loadState = secondTab;
		// The handler was passed to the manager first, so this answer can reach MessageCallback;
		// loadState is already secondTab, so a resume before the answer sends no second request.
		dataManager.loadGroupTypes();
		// Only the main progress bar shows until MSG_GROUP_TYPES_SUCCESS or MSG_GROUP_TYPES_FAILED
		// reveals the content or the main no-data view.
		showLoading();
		hideContent();
	}
	
	/**
	 * Returns true when signed in; otherwise it starts the login flow with LoginCallback and
	 * returns false so the caller drops the current action.
	 */
	final boolean ensureLoggedIn() {
		if(AccountManager.getInstance().isLoggedIn()) {
			return true;
		}else {
			AccountManager.getInstance().requireLogin(new LoginCallback(this));
			return false;
		}
	}
	
	/**
	 * 创建滚动监听器
	 */
	private void createScrollListener() {
		OnScrollListener externalListener = new ScrollPauseListener(this);
		// The two true flags pause image loading both while the finger drags the list and while it
		// flings.
		scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(),true,true,externalListener);
	}
	
	/**
	 * 创建异步任务请求返回数据处理器
	 */
	private void createHandler() {
		// MessageCallback holds this view and calls back into it on the handler's thread.
		handler = new MessageCallback(this);
	}

	/**
	 * 处理请求发出的消息，找到对应小组时显示加载对话框
	 * @param msg 请求消息
	 */
	final void handleLoadResult(Message msg) {
		if(msg != null) {
			GroupInfo groupInfo = null;
			// arg1 values 6 and 7 differ only in the first argument passed to findGroup; msg.obj
			// must be a non-null Long group id, or the unboxing cast throws.
			switch(msg.arg1) {
			case 6:
				long moreGroupId = (Long)msg.obj;
				if(groupListAdapter != null) {
					/*- 先从列表适配器中查找 */
					groupInfo = groupListAdapter.findGroup(1, moreGroupId);
				}
				/*- 缓存中实在没有，从数据管理器获取一下 */
				if(groupInfo == null && dataManager != null) {
					groupInfo = dataManager.findGroup(1, moreGroupId);
				}
				/*- 找到小组则显示加载框 */
				if(groupInfo != null) {
					// The dialog shows only for a known group; handleJoinResult dismisses it when
					// the operation answers.
					showLoadingDialog();
				}
				break;
			case 7:
				long refreshGroupId = (Long)msg.obj;
				if(groupListAdapter != null) {
					/*- 先从列表适配器中查找 */
					groupInfo = groupListAdapter.findGroup(2, refreshGroupId);
				}
				/*- 缓存中实在没有，从数据管理器获取一下 */
				if(groupInfo == null && dataManager != null) {
					groupInfo = dataManager.findGroup(2, refreshGroupId);
				}
				/*- 找到小组则显示加载框 */
				if(groupInfo != null) {
					showLoadingDialog();
				}
				break;
			}
		}
	}
	
	/**
	 * 处理加入或退出小组的结果
	 * @param msg 结果消息
	 * @param isMainRunner 操作是否成功
	 */
	final void handleJoinResult(Message msg, boolean isMainRunner) {
		if(msg != null) {
			GroupInfo groupInfo = null;
			// arg1 6 is a join and sets join state 1 on success, 7 is a quit and sets 0; on
			// failure the join state is left unchanged.
			switch(msg.arg1) {
			case 6:
				long joinGroupId = (Long)msg.obj;
				if(groupListAdapter != null) {
					/*- 先从列表适配器中查找 */
					groupInfo = groupListAdapter.findGroup(0, joinGroupId);
					/*- 成功时更新加入状态 */
					if(groupInfo != null && isMainRunner) {
						groupInfo.setJoinState(1);
						// Only the adapter's copy is on screen, so only that branch refreshes the
						// list; a group found only in the manager is updated silently.
						groupListAdapter.notifyDataSetChanged();
					}
				}
				/*- 缓存中实在没有，从数据管理器获取一下 */
				if(groupInfo == null && dataManager != null) {
					groupInfo = dataManager.findGroup(0, joinGroupId);
					/*- 成功时更新加入状态 */
					if(groupInfo != null && isMainRunner) {
						groupInfo.setJoinState(1);
					}
				}
				/*- 关闭加载框并提示结果 */
				if(groupInfo != null) {
					// Dismissal and the toast happen only when the group was found in the adapter
					// or the manager.
					dismissLoadingDialog();
					Context context = getContext();
					String tipFormat = isMainRunner ? context.getString(R.string.carfriends_join_group_success) : context.getString(R.string.carfriends_join_group_fail); 
					// The group's name fills the placeholder of the success or failure string, so
					// each toast names the group it concerns.
					String tipText = String.format(tipFormat, groupInfo.getName());
					Toast.makeText(context, tipText, Toast.LENGTH_SHORT).show();
				}
				break;
			case 7:
				long quitGroupId = (Long)msg.obj;
				if(groupListAdapter != null) {
					/*- 先从列表适配器中查找 */
					groupInfo = groupListAdapter.findGroup(0, quitGroupId);
					/*- 成功时更新加入状态 */
					if(groupInfo != null && isMainRunner) {
						groupInfo.setJoinState(0);
						groupListAdapter.notifyDataSetChanged();
					}
				}
				/*- 缓存中实在没有，从数据管理器获取一下 */
				if(groupInfo == null && dataManager != null) {
					groupInfo = dataManager.findGroup(0, quitGroupId);
					/*- 成功时更新加入状态 */
					if(groupInfo != null && isMainRunner) {
						groupInfo.setJoinState(0);
					}
				}
				/*- 关闭加载框并提示结果 */
				if(groupInfo != null) {
					dismissLoadingDialog();
					Context context = getContext();
					String tipFormat = isMainRunner ? context.getString(R.string.carfriends_quit_group_success) : context.getString(R.string.carfriends_quit_group_fail); 
					String tipText = String.format(tipFormat, groupInfo.getName());
					Toast.makeText(context, tipText, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	
	final void handleGroupUpdate(Message msg) {
		if(msg != null && groupListAdapter != null) {
			Object object = msg.obj;
			if(object != null && object instanceof GroupUpdateMessage) {
				GroupUpdateMessage message = (GroupUpdateMessage)object;
				// An answer applies only when no type is selected or its type id matches the
				// selected one; e.g. with type 5 selected, a late answer for type 3 is dropped, so
				// quick switching never shows the old type's groups.
				if(selectedGroup == null || selectedGroup.getId() == message.getTypeId()) {
					groupListAdapter.setData(message.getGroups());
					groupListAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * 处理小组分类返回数据
	 */
	final void handleGroupList(Message msg) {
		if(msg != null && groupTypeAdapter != null) {
			Object object = msg.obj;
			if(object != null && object instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<GroupSummary> groupList = (ArrayList<GroupSummary>)object;
				/*- 更新数据适配器 */
				groupTypeAdapter.setData(groupList);
				groupTypeAdapter.notifyDataSetChanged();
				
				/*- 刷新小组列表 */
				groupListAdapter.notifyDataSetChanged();
				
				// With at least one type, the first one becomes selected and its groups are
				// requested with 0 as the second argument.
				if(dataManager != null && groupList != null && groupList.size() > 0) {
					/*- 获取第一个分组 */
					GroupSummary group = groupList.get(0);
					if(group != null) {
						/*- 设置为当前分组 */
						group.setSelected(true);
						loadState = secondTab;
						selectedGroup = group;
						dataManager.loadGroups(group.getId(), 0);
						// The group list stays hidden under its own progress bar until
						// MSG_LOAD_SUCCESS or MSG_LOAD_FAILED arrives.
						showGroupLoading();
						/*- 默认隐藏列表，等有数据返回之后显示 */
						hideGroupList();
					}
				}
			}
		}
	}
	
	/*- Interface methods */
	@Override
	public void reload() {
		// After release the manager is null, so reload does nothing.
		if(dataManager != null) {
			/*- 清空选中项 */
			selectedGroup = null;
			/*- 清空数据管理器 */
			dataManager.clear();
			/*- 清空列表当前数据 */
			if(groupListAdapter != null) {
				groupListAdapter.setData((ArrayList)null);
				groupListAdapter.notifyDataSetChanged();
			}
			/*- 重置群组分类列表 */
			if(groupTypeAdapter != null) {
				groupTypeAdapter.setData(null);
				groupTypeAdapter.notifyDataSetChanged();
			}
			/*- 重置群组列表相关视图 */
			hideGroupList();
			hideGroupListLoading();
			hideGroupLoading();
			hideGroupNoData();
			/*- 重新加载群组分类 */
			loadState = secondTab;
			// The new type list arrives through MSG_GROUP_TYPES_SUCCESS, which again selects the
			// first type.
			dataManager.loadGroupTypes();
			showLoading();
			hideContent();
		}
	}

	/**
	 * Each show and hide helper checks for null so it does nothing after release, and checks the
	 * current visibility to skip redundant setVisibility calls; GONE also frees the view's layout
	 * space.
	 */
	final void showLoading() {
		if(mainLoadingProgressbar != null && mainLoadingProgressbar.getVisibility() != View.VISIBLE) {
			mainLoadingProgressbar.setVisibility(View.VISIBLE);
		}
	}

	final void hideLoading() {
		if(mainLoadingProgressbar != null && mainLoadingProgressbar.getVisibility() != View.GONE) {
			mainLoadingProgressbar.setVisibility(View.GONE);
		}
	}

	final void showMainNoData() {
		if(mainNoDataView != null && mainNoDataView.getVisibility() != View.VISIBLE) {
			mainNoDataView.setVisibility(View.VISIBLE);
		}
	}
	
	final void hideMainNoData() {
		if(mainNoDataView != null && mainNoDataView.getVisibility() != View.GONE) {
			mainNoDataView.setVisibility(View.GONE);
		}
	}
	
	final void showGroupLoading() {
		if(groupListMainLoadingProgressbar != null && groupListMainLoadingProgressbar.getVisibility() != View.VISIBLE) {
			groupListMainLoadingProgressbar.setVisibility(View.VISIBLE);
		}
	}

	final void hideGroupLoading() {
		if(groupListMainLoadingProgressbar != null && groupListMainLoadingProgressbar.getVisibility() != View.GONE) {
			groupListMainLoadingProgressbar.setVisibility(View.GONE);
		}
	}

	final void showGroupListLoading() {
		if(groupListLoadingProgressbar != null && groupListLoadingProgressbar.getVisibility() != View.VISIBLE) {
			groupListLoadingProgressbar.setVisibility(View.VISIBLE);
		}
	}

	final void hideGroupListLoading() {
		if(groupListLoadingProgressbar != null && groupListLoadingProgressbar.getVisibility() != View.GONE) {
			groupListLoadingProgressbar.setVisibility(View.GONE);
		}
	}

	final void showGroupNoData() {
		if(groupListMainNoDataView != null && groupListMainNoDataView.getVisibility() != View.VISIBLE) {
			groupListMainNoDataView.setVisibility(View.VISIBLE);
		}
	}
	
	final void hideGroupNoData() {
		if(groupListMainNoDataView != null && groupListMainNoDataView.getVisibility() != View.GONE) {
			groupListMainNoDataView.setVisibility(View.GONE);
		}
	}

	final void showContent() {
		if(contentLayout != null && contentLayout.getVisibility() != View.VISIBLE) {
			contentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideContent() {
		if(contentLayout != null && contentLayout.getVisibility() != View.GONE) {
			contentLayout.setVisibility(View.GONE);
		}
	}
	
	final void showGroupList() {
		if(groupListView != null && groupListView.getVisibility() != View.VISIBLE) {
			groupListView.setVisibility(View.VISIBLE);
		}
	}

	final void hideGroupList() {
		if(groupListView != null && groupListView.getVisibility() != View.GONE) {
			groupListView.setVisibility(View.GONE);
		}
	}
	

	/**
	 * 显示加载中对话框
	 */
	private void showLoadingDialog() {
		// Created once and reused; it uses the view's own context rather than the application
		// context, since a dialog has to attach to a window.
		if(loadingDialog == null) {
			Context context = getContext();
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setMessage(context.getString(R.string.operation_loading_tips));
		}
		if(!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
	/**
	 * 隐藏加载对话框
	 */
	private void dismissLoadingDialog() {
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	/*- Interface methods */
	@Override
	public void release() {
		// destroyed is set first so MessageCallback and the listeners, which all check it, ignore
		// anything arriving during or after teardown.
		destroyed = true;
		/*- 关闭加载对话框 */
		dismissLoadingDialog();
		// The dialog is dismissed before its reference is dropped; afterwards dismissLoadingDialog
		// could no longer reach it.
		loadingDialog = null;
		/*- 销毁数据管理器 */
		dataManager = null;
		/*- 销毁数据请求返回处理器 */
		handler = null;
		/*- 销毁当前显示的数据和其视图 */
		contentLayout = null;
		/*- 销毁群组分类列表 */
		groupTypeListView = null;
		groupTypeAdapter = null;
		selectedGroup = null;
		/*- 销毁群组列表 */
		if(groupListView != null) {
			// Detaching the adapter lets the list drop its rows before the field is cleared.
			groupListView.setAdapter((ListAdapter)null);
			groupListView = null;
		}
		groupListAdapter = null;
		scrollListener = null;
		if(mainLoadingProgressbar != null) {
			mainLoadingProgressbar.setVisibility(View.GONE);
			mainLoadingProgressbar = null;
		}
		mainNoDataView = null;
		groupListMainLoadingProgressbar = null;
		if(groupListMainLoadingProgressbar != null) {
			groupListMainLoadingProgressbar.setVisibility(View.GONE);
			groupListMainLoadingProgressbar = null;
		}
		groupListMainNoDataView = null;
		groupListLoadingProgressbar = null;
		if(groupListLoadingProgressbar != null) {
			groupListLoadingProgressbar.setVisibility(View.GONE);
			groupListLoadingProgressbar = null;
		}
		/*- 销毁数据管理器实例 */
		GroupDataManager.destroy();
	}

	@Override
	public void resume() {
		// Runs only when no request is pending; e.g. after MSG_LOAD_FAILED left the group list
		// empty, resume requests the selected type's groups again, while a non-empty list is left
		// alone.
		if(loadState == firstTab) {
			if(dataManager != null && groupTypeAdapter != null) {
				if(groupTypeAdapter.hasData()) {
					if(groupListAdapter != null && selectedGroup != null) {
						if(!groupListAdapter.hasData()) {
							dataManager.loadGroups(selectedGroup.getId(), 0);
							hideGroupNoData();
							showGroupLoading();
						}
					}
				}else {
					// No types yet, so they are requested again behind the main progress bar.
					dataManager.loadGroupTypes();
					hideMainNoData();
					showLoading();
				}
			}
		}
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void onStop() {
		
	}

	/**
	 * A tapped type becomes the selected one and its groups load.
	 */
	static class GroupTypeItemClickListener implements AdapterView.OnItemClickListener {

		private final GroupMainView view;

		GroupTypeItemClickListener(GroupMainView view) {
			this.view = view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			// The identity check ignores a tap on the type already selected, so it is not loaded
			// again.
			if (view.destroyed || !(item instanceof GroupSummary) || item == view.selectedGroup) {
				return;
			}
			if (view.selectedGroup != null) {
				view.selectedGroup.setSelected(false);
			}
			GroupSummary group = (GroupSummary) item;
			group.setSelected(true);
			view.selectedGroup = group;
			view.groupTypeAdapter.notifyDataSetChanged();
			// The old groups are cleared and hidden at once so the previous type's rows never show
			// under the new selection.
			view.groupListAdapter.setData((ArrayList<GroupInfo>) null);
			view.groupListAdapter.notifyDataSetChanged();
			view.hideGroupNoData();
			view.hideGroupList();
			view.loadState = view.secondTab;
			view.dataManager.loadGroups(group.getId(), 0);
			view.showGroupLoading();
		}
	}

	/**
	 * The join/quit button of a group row; both need a signed-in user.
	 */
	static class GroupListAdapterListener implements GroupListAdapter.Listener {

		private final GroupMainView view;

		GroupListAdapterListener(GroupMainView view) {
			this.view = view;
		}

		@Override
		public void onJoinClick(GroupInfo groupInfo) {
			// A signed-out user is sent to login and this tap is dropped; after login
			// LoginCallback reloads the page and the user taps again.
			if (view.destroyed || view.dataManager == null || !view.ensureLoggedIn()) {
				return;
			}
			view.dataManager.joinOrQuit(groupInfo);
		}
	}

	/**
	 * A tapped group row opens the group's notes.
	 */
	static class GroupListScrollListener implements AdapterView.OnItemClickListener {

		private final GroupMainView view;

		GroupListScrollListener(GroupMainView view) {
			this.view = view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			// Only GroupInfo rows open a group; any other item is ignored.
			if (item instanceof GroupInfo) {
				CarfriendsLauncher.openGroup(view.getContext(), ((GroupInfo) item).getId());
			}
		}
	}

	/**
	 * Pulling the group list down loads the selected type's groups again.
	 */
	static class GroupListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

		private final GroupMainView view;

		GroupListRefreshListener(GroupMainView view) {
			this.view = view;
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// When no load can start, the refresh header is closed at once so it does not keep
			// spinning; a started load closes it from MSG_LOAD_SUCCESS or MSG_LOAD_FAILED.
			if (view.destroyed || view.dataManager == null || view.selectedGroup == null) {
				refreshView.onRefreshComplete();
				return;
			}
			view.loadState = view.secondTab;
			// No showGroupLoading here, since the pull header already shows progress.
			view.dataManager.loadGroups(view.selectedGroup.getId(), 0);
		}
	}

	/**
	 * The retry button of the group list loads the selected type's groups again.
	 */
	static class MainNoDataListener implements View.OnClickListener {

		private final GroupMainView view;

		MainNoDataListener(GroupMainView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// With no selected type there is nothing to retry, so the tap does nothing.
			if (view.dataManager != null && view.selectedGroup != null) {
				view.hideGroupNoData();
				view.loadState = view.secondTab;
				view.dataManager.loadGroups(view.selectedGroup.getId(), 0);
				view.showGroupLoading();
			}
		}
	}

	/**
	 * The retry button of the whole page loads the types again.
	 */
	static class MainRetryListener implements View.OnClickListener {

		private final GroupMainView view;

		MainRetryListener(GroupMainView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// reload does not touch the main no-data view, so it is hidden here before the main
			// progress bar shows.
			view.hideMainNoData();
			view.reload();
		}
	}

	/**
	 * After a login the join states are the new user's, so the page loads again.
	 */
	static class LoginCallback implements AccountManager.OnAccountAttachListener {

		private final GroupMainView view;

		LoginCallback(GroupMainView view) {
			this.view = view;
		}

		@Override
		public void onAccountAttach() {
			// Login may finish after the screen was released; in that case nothing reloads.
			if (!view.destroyed) {
				view.reload();
			}
		}
	}

	/**
	 * Scrolling needs nothing beyond the picture pause that wraps this listener.
	 */
	static class ScrollPauseListener implements OnScrollListener {

		private final GroupMainView view;

		ScrollPauseListener(GroupMainView view) {
			this.view = view;
		}

		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			// Only the change to idle is forwarded, to the view's onIdle.
			if (scrollState == SCROLL_STATE_IDLE) {
				view.onIdle();
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * Answers of GroupDataManager and the operations of the car-friends screens. Each finished load
	 * sets loadState back to firstTab, so resume loads what is still missing.
	 */
	static class MessageCallback extends Handler {

		private final GroupMainView view;

		MessageCallback(GroupMainView view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			// After release most fields are null, so every message is dropped.
			if (view.destroyed) {
				return;
			}
			switch (msg.what) {
			case CarfriendsNetController.MSG_GROUP_TYPES_SUCCESS:
				// loadState is set before handleGroupList, which sets it back to secondTab when it
				// starts loading the first type's groups.
				view.loadState = view.firstTab;
				view.hideLoading();
				view.handleGroupList(msg);
				// Content shows only with at least one type; an empty or unusable answer shows the
				// main no-data view with its retry button.
				if (view.groupTypeAdapter != null && view.groupTypeAdapter.hasData()) {
					view.hideMainNoData();
					view.showContent();
				} else {
					view.showMainNoData();
				}
				break;
			case CarfriendsNetController.MSG_GROUP_TYPES_FAILED:
				view.loadState = view.firstTab;
				view.hideLoading();
				view.showMainNoData();
				// msg.obj carries the error, which NetErrorHandler reports with the application
				// context.
				NetErrorHandler.handleError(view.getContext().getApplicationContext(), msg.obj);
				break;
			case CarfriendsNetController.MSG_LOAD_SUCCESS:
				view.loadState = view.firstTab;
				// A stale update is ignored inside handleGroupUpdate, but the loading views and
				// the refresh header below still settle.
				view.handleGroupUpdate(msg);
				view.hideGroupLoading();
				if (view.groupListView != null) {
					view.groupListView.onRefreshComplete();
				}
				// Visibility follows the adapter, not the message: an empty answer, or a dropped
				// one while the list is empty, shows the group no-data view.
				if (view.groupListAdapter != null && view.groupListAdapter.hasData()) {
					view.hideGroupNoData();
					view.showGroupList();
				} else {
					view.hideGroupList();
					view.showGroupNoData();
				}
				break;
			case CarfriendsNetController.MSG_LOAD_FAILED:
				view.loadState = view.firstTab;
				view.hideGroupLoading();
				if (view.groupListView != null) {
					view.groupListView.onRefreshComplete();
				}
				// A failed reload keeps the groups already shown; the no-data view appears only
				// when the list is empty.
				if (view.groupListAdapter == null || !view.groupListAdapter.hasData()) {
					view.hideGroupList();
					view.showGroupNoData();
				}
				NetErrorHandler.handleError(view.getContext().getApplicationContext(), msg.obj);
				break;
			// Operation messages carry their kind in arg1 and the group id in obj; start opens the
			// dialog, and success or failure closes it with a toast.
			case CarfriendsNetController.MSG_OPERATE_START:
				view.handleLoadResult(msg);
				break;
			case CarfriendsNetController.MSG_OPERATE_SUCCESS:
				view.handleJoinResult(msg, true);
				break;
			case CarfriendsNetController.MSG_OPERATE_FAILED:
				view.handleJoinResult(msg, false);
				break;
			}
		}
	}
}
