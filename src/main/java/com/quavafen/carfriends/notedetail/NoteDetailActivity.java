/*
 * Shows one car-friends note and its replies in a list, and runs the actions on them: replying,
 * writing a new note in the same group, deleting or reporting the note or a reply, joining the
 * group, filtering to the author's replies and sharing. onCreate reads the note id, builds the
 * views and listeners, registers a Handler with the shared NoteDataManager and asks it to reload
 * the note. Every server answer then comes back through HandlerCallback, which chooses between the
 * loading bar, the list, the empty view and the failure view. Operation messages carry a code in
 * arg1 and an id in obj, and are acted on only when that id matches the shown note, one of its
 * replies or its group, so messages about other notes are ignored. The small static listener
 * classes hold the activity and call its package-private members; loadMode and isRefreshing keep a
 * page load from overlapping a full load, and isJoining blocks a second join request.
 */
package com.quavafen.carfriends.notedetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carfriends.CarfriendsTokenActivity;
import com.quavafen.carfriends.createnote.CreateNoteActivity;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.data.NoteReplyInfo;
import com.quavafen.carfriends.data.PostInfo;
import com.quavafen.carfriends.net.CarfriendsNetController;
import com.quavafen.carfriends.replynote.ReplyNoteActivity;
import com.quavafen.chaweizhang.R;
import com.quavafen.navigation.ActivityLauncher;
import com.quavafen.share.ShareManager;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.view.component.ItemScrollListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车友圈帖子详情Activity
 */
public class NoteDetailActivity extends CarfriendsTokenActivity {
	/**
	 * showMenu and hideMenu toggle this overlay, and isMenuShowing reads its visibility; choosing
	 * a share entry or touching the only-author switch also closes it.
	 */
	private View menuView; // 帖子菜单
	/**
	 * Created on the first tap of a row's more button, reused after that, and released in
	 * onDestroy.
	 */
	ActionPopupWindow popupWindow; // 操作浮层
	private View emptyLayout;
	CheckBox onlyMainCheckBox;
	private TextView shareWeiboView; // 微博
	private TextView shareWeixinView; // 微信好友
	private TextView shareWeixinFriendsView; // 微信朋友圈
	private CompActionBar actionBar; // 标题栏
	ItemScrollListView listView; // 可滚动的ListView
	NoteDetailAdapter adapter; // 适配器
	
	private ProgressBar listProgressBar; // 列表加载更多的进度
	private CarProgressbar progressBar; // 主加载进度
	private CarNoDataView noDataView; // 无数据显示提示
	private ViewGroup emptyDataView;
	
	NoteDataManager noteManager;
	private Handler handler;
	private AbsListView.OnScrollListener scrollListener;
	
	private View.OnClickListener itemClickListener;
	View.OnClickListener menuClickListener;
	private View.OnClickListener shareClickListener;
	SocializeListeners.SnsPostListener shareListener;

	/**
	 * loadMode is MODE_REFRESH for the first load and MODE_LOAD for later full reloads, and goes
	 * back to MODE_NONE when a load answer arrives; a next page of replies may only load while it
	 * is MODE_NONE.
	 */
	private final int MODE_NONE = 0;
	private final int MODE_REFRESH = 1;
	private final int MODE_LOAD = 2;
	
	int loadMode = MODE_NONE;
	
	/**
	 * True while a next-page request is out; cleared by either page answer and by a successful
	 * full load.
	 */
	boolean isRefreshing = false; // 是否正在刷新
	/**
	 * Stays -1 when the Intent has no "key_note_id" extra, and is then passed to the manager as
	 * is.
	 */
	long noteId = -1; //帖子ID
	/**
	 * Set when the start message of a join for this note's group arrives and cleared by its
	 * result; JoinConfirmListener sends no join while it is true. isQuitting follows the same
	 * pattern for quitting.
	 */
	boolean isJoining = false; // 是否正在加入车圈
	boolean isQuitting = false; // 是否正在退出车圈
	/**
	 * Null until the first successful load; most actions return early while it is null.
	 */
	NoteInfo noteInfo; // 帖子详情
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.carfriends_note_detail_layout);
		
		// 首先读取传递过来的数据
		readIntentExtras();
		
		// 初始化界面
		initViews();
		
		// 初始化Handler
		initHandler();
		
		// 初始化数据管理单例
		initDataManager();
		
		// 请求服务器
		loadMode = MODE_REFRESH;
		// The request goes out with loadMode already set, so onLastItemVisible cannot start a page
		// load before this answer arrives; the list stays hidden behind the loading bar until
		// HandlerCallback decides what to show.
		noteManager.reloadNoteDetail(noteId);
		// 显示加载动画
		showLoading();
		// 隐藏ListView
		hideListView();
	}
	
	/**
	 * 首先读取传递过来的数据
	 *
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			noteId = intent.getLongExtra("key_note_id", -1);
		}
	}
	
	/**
	 * 初始化界面
	 *
	 */
	private void initViews() {
		Context context = getApplicationContext();
		listView = (ItemScrollListView) findViewById(R.id.main_listview);
		// Pulling is off; further replies load as the last row shows.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		// The adapter is built with the application context, not the activity.
		adapter = new NoteDetailAdapter(context);

		initItemClickListener();
		adapter.setItemClickListener(itemClickListener);
		// A row's reply button and a tap on the row itself both end in showReplyDialog.
		adapter.setReplyListener(new ReplyAdapterListener(this));
		listView.setAdapter(adapter);
		listView.setOnLastItemVisibleListener(new ListScrollListener(this));
		initImageLoadListener();
		// scrollListener is built by initImageLoadListener just above; without that call null
		// would be set here.
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(new ListItemListener(this));

		actionBar = (CompActionBar) findViewById(R.id.list_titlebar);
		actionBar.setTitle(getString(R.string.carfriends_note_detail_title));
		actionBar.setUpDefaultToBack(this);
		actionBar.setMenuItemDrawable(R.drawable.carfriends_notedetail_title_menu);
		actionBar.setMenuItemClickListener(new TitleMenuClickListener(this));
		actionBar.setMenuItem1Drawable(R.drawable.carfriends_group_note_list_create_note);
		actionBar.setMenuItem1ClickListener(new TitleCreateClickListener(this));
		actionBar.setUpToHomeClickOnListener(new TitleBackClickListener(this));
		listProgressBar = (ProgressBar) findViewById(R.id.list_progressbar);
		progressBar = (CarProgressbar) findViewById(R.id.main_progressbar);

		noDataView = (CarNoDataView) findViewById(R.id.main_no_data_view);
		// Both the failure view's retry and the empty view's refresh end in reloadData.
		noDataView.setRefrshBtClickListner(new NoDataRetryListener(this));

		emptyDataView = (ViewGroup) findViewById(R.id.result_empty_data_view);
		emptyDataView.findViewById(R.id.empty_refresh).setOnClickListener(new EmptyRefreshClickListener(this));

		menuView = findViewById(R.id.main_menu);
		emptyLayout = findViewById(R.id.emptyLayout);
		emptyLayout.setOnClickListener(new EmptyLayoutClickListener(this));

		onlyMainCheckBox = (CheckBox) findViewById(R.id.onlyMainSwitch);
		// A touch listener is used rather than a checked-change listener, so the adapter learns
		// the new state as the finger lifts, before the box flips.
		onlyMainCheckBox.setOnTouchListener(new OnlyMainTouchListener(this));
	
		initShareClickListener();
		shareWeiboView = (TextView) findViewById(R.id.shareWeibo);
		// One listener serves all three share entries and picks the platform from the clicked
		// view's id.
		shareWeiboView.setOnClickListener(this.shareClickListener);
		shareWeixinView = (TextView) findViewById(R.id.shareWeixin);
		shareWeixinView.setOnClickListener(this.shareClickListener);
		shareWeixinFriendsView = (TextView) findViewById(R.id.shareWeixinFriends);
		shareWeixinFriendsView.setOnClickListener(this.shareClickListener);
	}

	/**
	 * 初始化分享菜单点击监听器
	 */
	private void initShareClickListener() {
		this.shareClickListener = new ShareClickListener(this);
	}
	
	/**
	 * 初始化列表项点击事件监听器
	 *
	 */
	private void initItemClickListener() {
		itemClickListener = new ItemClickListener(this);
	}
	
	/**
	 * 根据锚点View获取对应的PopupWindow锚点坐标
	 * PopupWindow右边与Anchor右边对齐，垂直方向与Anchor居中
	 */
	private Point getAnchorPoint(View anchor) {
		// The popup's right edge lines up with the anchor's right edge and its middle with the
		// anchor's middle. Example: anchor at x 600, y 300, 40 by 40, popup 200 wide and 100 high
		// gives x = 600 - (200 - 40) = 440 and y = 300 - (100 - 40) / 2 = 270. popupWindow must
		// already exist, which ItemClickListener ensures.
		Point point = new Point();
		int[] anchorLocation = new int[2];
		anchor.getLocationOnScreen(anchorLocation);
		point.x = anchorLocation[0] - (popupWindow.getPopupWidth() - anchor.getWidth());
		point.y = anchorLocation[1] - (popupWindow.getPopupHeight() - anchor.getHeight()) / 2;
		
		return point;
	}
	
	/**
	 * 初始化菜单点击事件监听器
	 *
	 */
	final void initMenuClickListener() {
		// Called lazily from ItemClickListener before the first popup is built, since the popup
		// takes this listener in its constructor.
		this.menuClickListener = new MenuItemClickListener(this);
	}
	
	/**
	 * 跳转回复帖子，未加入车圈时提示加入
	 *
	 */
	private void showReplyDialog(NoteReplyInfo data) {
		// Nothing happens until the note is loaded, the adapter holds data and checkToken()
		// returns true. A null data means the reply is to the note itself.
		if (noteInfo == null || !hasReplies() || !checkToken())
			return;
		
		// 判断当前用户是否加入了车圈
		if (noteInfo.getIsJoin() != 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.carfriends_join_group_dialog_title);
			builder.setMessage(R.string.carfriends_note_detail_join_group_to_create_note);
			builder.setPositiveButton(R.string.carfriends_confirm, new JoinConfirmListener(this));
			builder.setNegativeButton(R.string.carfriends_cancel, new JoinCancelListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
			
			return;
		}

		// 跳转到回复帖子Activity
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ReplyNoteActivity.class);
		intent.putExtra("key_noteinfo_data", noteInfo);
		intent.putExtra("key_notereplyinfo_data", data);

		// Request code 2 is the one onActivityResult handles as a finished reply.
		ActivityLauncher.startForResult(this, intent, 2);
	}
	
	/**
	 * 初始化帖子详情图片加载监听器
	 *
	 */
	private void initImageLoadListener() {
		ImageLoadListener imageListener = new ImageLoadListener(this);
		// The image loader is paused while the list scrolls and while it flings, and the scroll
		// events are passed on to imageListener, which closes the action popup.
		scrollListener = new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(), true, true, imageListener);
	}
	
	/**
	 * 初始化数据回调Handler
	 *
	 */
	private void initHandler() {
		handler = new HandlerCallback(this);
	}
	
	/**
	 * 网络更新回复列表
	 */
	private void updateReplies(Message msg) {
		// Appends replies to the adapter; obj must be an ArrayList, and a null or empty list
		// changes nothing. MSG_REPLY_CREATED wraps one new reply in a list to use this path.
		if (msg.obj == null || !(msg.obj instanceof ArrayList<?>))
			return;
		if (adapter == null)
			return;
		
		// The unchecked cast relies on the sender putting only NoteReplyInfo objects in the list.
		ArrayList<NoteReplyInfo> replies = (ArrayList<NoteReplyInfo>) msg.obj;
		if (replies != null && !replies.isEmpty()) {
			adapter.addReplies(replies);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 网络更新帖子详情信息
	 */
	final void updateNoteDetail(Message msg) {
		// Replaces all content from a load answer, a HashMap keyed "key_noteinfo_data" and
		// "key_notereplyinfos_data". A missing or wrongly typed note leaves noteInfo null, and a
		// missing list gives the adapter null replies.
		if (msg.obj == null || !(msg.obj instanceof HashMap))
			return;
		if (listView == null || adapter == null)
			return;
		
		HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
		Object noteInfoObj = data.get("key_noteinfo_data");
		
		// Reset first so a note from an earlier load does not outlive a reply without one.
		noteInfo = null;
		if (noteInfoObj != null && noteInfoObj instanceof NoteInfo) {
			noteInfo = (NoteInfo) noteInfoObj;
		}
		adapter.setNoteInfo(noteInfo);
		
		Object notereplyinfosObj = data.get("key_notereplyinfos_data");
		ArrayList<NoteReplyInfo> replies = null;
		if (notereplyinfosObj != null && notereplyinfosObj instanceof ArrayList) {
			replies = (ArrayList<NoteReplyInfo>) notereplyinfosObj;
		}
		adapter.setReplies(replies);
		// Attaching the adapter again makes the list rebuild its rows from the new data.
		listView.setAdapter(adapter);
	}
	
	/**
	 * 初始化数据管理对象
	 */
	private void initDataManager() {
		// The manager is a shared instance reached through getInstance; registering the handler is
		// how answers reach this screen, and onDestroy calls NoteDataManager.destroy().
		noteManager = NoteDataManager.getInstance(getApplicationContext());
		noteManager.addCallbackHandler(handler);
	}
	
	/**
	 * 操作开始时显示进度
	 */
	final void handleNoteUpdate(Message msg) {
		// Runs when an operation starts, showing the loading dialog only when it concerns this
		// screen. arg1 selects the check: 1 compares obj with the note id, 2 looks the id up among
		// the adapter's replies, 3 accepts either, 6 and 7 compare with the note's group id. obj
		// is cast to Long for every handled code; other arg1 values do nothing.
		if (msg == null)
			return;
		
		switch (msg.arg1) {
		case 1:
			long deleteNoteId = (Long) msg.obj;
			
			if (noteInfo != null && noteInfo.getId() == deleteNoteId) {
				showLoadingDialog();
			}
			
			break;
		case 2:
			long replyId1 = (Long) msg.obj;
			
			boolean isValid = false;
			if (adapter != null) {
				NoteReplyInfo reply = adapter.getReplyById(replyId1);
			
				isValid = (reply != null);
			}
			if (isValid) {
				showLoadingDialog();
			}
			
			break;
		case 3:
			long reportId = (Long) msg.obj;
			
			boolean isValid1 = false;

			if (noteInfo != null && noteInfo.getId() == reportId) {
				isValid1 = true;
			}

			if (isValid1 == false) {
				if (adapter != null) {
					isValid1 = (adapter.getReplyById(reportId) != null);
				}
			}
			if (isValid1) {				
				showLoadingDialog();
			}
		
			break;
		case 6:
			// Without a loaded note the group id cannot be compared, so the message is dropped.
			if (noteInfo == null)
				return;
			
			long groupId = (Long) msg.obj;
			if (noteInfo.getGroupId() == groupId) {
				// Marks a join as running so a second confirm in the join dialog sends nothing.
				isJoining = true;
				
				showLoadingDialog();
			}
			
			break;
		case 7:
			if (noteInfo == null)
				return;
			
			long groupId2 = (Long) msg.obj;
			if (noteInfo.getGroupId() == groupId2) {
				isQuitting = true;
			
				showLoadingDialog();
			}
			
			break;
		}
	}
	
	/**
	 * 操作结果的回调
	 */
	private void showResultToast(Message msg, boolean success) {
		// Result side of handleNoteUpdate with the same id checks: it hides the loading dialog,
		// shows a toast whose string is formatted with the group name, and applies the result to
		// this screen.
		if (msg == null)
			return;
		
		Context context = getApplicationContext();
		
		switch (msg.arg1) {
		case 1:
			long deleteNoteId = (Long) msg.obj;
			
			boolean isValid = false;
			
			if (noteInfo != null && noteInfo.getId() == deleteNoteId) {
				isValid = true;
			}
			
			if (isValid) {
				hideLoadingDialog();

				Toast.makeText(context,
					String.format((success == true ? context.getString(R.string.carfriends_note_detail_delete_success) : context.getString(R.string.carfriends_note_detail_delete_fail)), noteInfo.getGroupName()),
					Toast.LENGTH_SHORT).show();
				
				// finish() runs after a delete result for this note whether it succeeded or
				// failed.
				finish();
			}
			
			break;
		case 2:
			long replyId = (Long) msg.obj;
		
			boolean isValid1 = false;
			NoteReplyInfo data = null;
			
			if (adapter != null) {
				data = adapter.getReplyById(replyId);
				
				isValid1 = (data != null);
			}
			
			if (isValid1) {
				hideLoadingDialog();
				
				Toast.makeText(context,
						String.format((success == true ? context.getString(R.string.carfriends_note_detail_delete_success) : context.getString(R.string.carfriends_note_detail_delete_fail)), noteInfo.getGroupName()),
						Toast.LENGTH_SHORT).show();
				
				// The reply is taken out of the adapter only once a matching successful result
				// arrives.
				if (!success)
					break;
				// The object found by id in the adapter is removed, so the adapter gets back one
				// of its own items.
				adapter.removeReply(data);
				adapter.notifyDataSetChanged();
				
				// If rows are left the list stays shown; otherwise the whole note is loaded again
				// so HandlerCallback decides between the list and the empty view.
				if (hasReplies()) {
					showListView();
					
					if (listView != null) {
						listView.onRefreshComplete();
					}
				} else {
					// 刷新帖子详情
					if (noteManager != null) {
						loadMode = MODE_LOAD;
						noteManager.reloadNoteDetail(noteId);
					}
					showLoading();
				}
			}
			
			break;
		case 3:
			// A report id can belong to the note or to one of its replies, so both are tried.
			long noteId1 = (Long) msg.obj;
			
			boolean isValid2 = false;

			if (noteInfo != null && noteInfo.getId() == noteId1) {
				isValid2 = true;
			}
			
			if (isValid2 == false) {
				if (adapter != null) {
					isValid2 = (adapter.getReplyById(noteId1) != null);
				}
			}
			
			if (isValid2) {
				hideLoadingDialog();
				
				Toast.makeText(context,
						String.format((success == true ? context.getString(R.string.carfriends_note_detail_report_success) : context.getString(R.string.carfriends_note_detail_report_fail)), noteInfo.getGroupName()),
						Toast.LENGTH_SHORT).show();
			}
			
			break;
		case 6:
			if (noteInfo == null)
				return;
			
			long groupId = (Long) msg.obj;
		
			if (noteInfo.getGroupId() == groupId) {
				hideLoadingDialog();
				
				isJoining = false;
				
				// Only a successful join flips the flag, so the next reply or create tap skips the
				// join dialog.
				if (success)
					noteInfo.setIsJoin(1);
				
				Toast.makeText(context,
						String.format((success == true ? context.getString(R.string.carfriends_join_group_success) : context.getString(R.string.carfriends_join_group_fail)), noteInfo.getGroupName()),
						Toast.LENGTH_SHORT).show();
			}
			
			break;
		case 7:
			if (noteInfo == null)
				return;
			
			long groupId2 = (Long) msg.obj;
	
			if (noteInfo.getGroupId() == groupId2) {
				hideLoadingDialog();
				
				isQuitting = false;
				
				// A successful quit clears the flag, so the next reply or create tap asks to join
				// again.
				if (success)
					noteInfo.setIsJoin(0);
				
				Toast.makeText(context,
						String.format((success == true ? context.getString(R.string.carfriends_quit_group_success) : context.getString(R.string.carfriends_quit_group_fail)), noteInfo.getGroupName()),
						Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}
	
	@Override
	public void reloadData() {
		// Clears the adapter and hides the list, the footer bar and the failure view before
		// requesting the note again; loadMode MODE_LOAD blocks page loads until the answer
		// arrives.
		if (noteManager == null) // 网络数据管理对象判空处理
			return;
		
		if (adapter != null) {
			adapter.setNoteInfo((NoteInfo) null);
			adapter.setReplies((ArrayList<NoteReplyInfo>) null);
			adapter.notifyDataSetChanged();
		}
	
		hideListView(); // 隐藏主ListView
		hideListLoading(); // 隐藏ListView底部的Loading
		hideNoData(); // 隐藏拉取失败提请用户点击屏幕重新拉取数据的控件
		
		// 重新拉取帖子详情
		if (noteManager != null) {
			loadMode = MODE_LOAD;
			noteManager.reloadNoteDetail(noteId);
		}
		showLoading();
	}
	
	/**
	 * 显示帖子列表
	 */
	final void showListView() {
		// Each show/hide helper changes visibility only when it differs and skips a null view.
		if (listView != null && listView.getVisibility() != View.VISIBLE)
			listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏帖子列表
	 */
	private void hideListView() {
		if (listView != null && listView.getVisibility() != View.GONE)
			listView.setVisibility(View.GONE);
	}
	
	/**
	 * 显示加载状态
	 */
	final void showLoading() {
		if (progressBar != null && progressBar.getVisibility() != View.VISIBLE)
			progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏加载状态
	 */
	final void hideLoading() {
		if (progressBar != null && progressBar.getVisibility() != View.GONE)
			progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * 显示加载更多加载状态
	 */
	final void showListLoading() {
		if (listProgressBar != null
				&& listProgressBar.getVisibility() != View.VISIBLE)
			listProgressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏加载更多加载状态
	 */
	final void hideListLoading() {
		if (listProgressBar != null
				&& listProgressBar.getVisibility() != View.GONE)
			listProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * 显示无数据状态
	 */
	final void showNoData() {
		if (noDataView != null && noDataView.getVisibility() != View.VISIBLE)
			noDataView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏无数据状态
	 */
	final void hideNoData() {
		if (noDataView != null && noDataView.getVisibility() != View.GONE)
			noDataView.setVisibility(View.GONE);
	}
	
	/**
	 * 显示列表为空状态
	 */
	final void showEmptyView() {
		if (emptyDataView != null && emptyDataView.getVisibility() != View.VISIBLE) {
			emptyDataView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏列表为空状态
	 */
	final void hideEmptyView() {
		if (emptyDataView != null && emptyDataView.getVisibility() != View.GONE) {
			emptyDataView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 当前帖子是否有回复
	 * 
	 * @return 是否有回复
	 */
	final boolean hasReplies() {
		// Decides between the list and the empty or failure view after loads, and whether a reply
		// may start.
		return (adapter != null && adapter.hasData());
	}
	
	/**
	 * 显示帖子菜单
	 */
	final void showMenu() {
		if (menuView != null && menuView.getVisibility() != View.VISIBLE)
			menuView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏帖子菜单
	 */
	final void hideMenu() {
		if (menuView != null && menuView.getVisibility() != View.GONE)
			menuView.setVisibility(View.GONE);
	}
	
	/**
	 * 当前帖子菜单是否弹出
	 */
	private boolean isMenuShowing() {
		return (menuView != null) && (menuView.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * 弹出删除对话框
	 */
	private void showDeleteDialog(long dataId, boolean isReply) {
		// Second confirmation before deleting; isReply chooses deleteReply over deleteNote in
		// DeleteConfirmListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.carfriends_delete_note_dialog_title);
		builder.setMessage(R.string.carfriends_delete_note_dialog_message);
		builder.setPositiveButton(R.string.carfriends_confirm, new DeleteConfirmListener(this, isReply, dataId));
		builder.setNegativeButton(R.string.carfriends_cancel, new DeleteCancelListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 弹出举报/删除等对话框
	 *
	 */
	final void showControlDialog(NoteReplyInfo data, int type, long id) {
		// Type 1 lists the delete entries and any other type the report entries;
		// ControlItemClickListener acts only on entry 0.
		int resId = (type == 1 ? R.array.carfriends_note_detail_delete_control_type : R.array.carfriends_note_detail_report_control_type);
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.carfriends_note_detail_control_dialog_title)
		.setItems(resId, new ControlItemClickListener(this, data, type, id))
		.create();
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the note menu first, then the action popup, and only then leaves the screen.
		if (isMenuShowing()) {
			hideMenu();
		} else if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The social service's sign-in handler for this request code, if any, gets every result
		// first, so a share sign-in can finish.
		UMSocialService service = ShareManager.getSocialService();
		UMSsoHandler sso = service.getConfig().getSsoHandler(requestCode); 
		
		if (sso != null) {
			sso.authorizeCallBack(requestCode, resultCode, data);
		}
		
		switch (requestCode) {
		// Request code 2 is the reply screen started by showReplyDialog; the create-note code 1
		// has no branch here.
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// 回复帖子返回
				if (hasReplies()) {
					showListView();
					
					if (listView != null) {
						listView.onRefreshComplete();
					}
				} else {
					if (noteManager != null) {
						loadMode = MODE_LOAD;
						noteManager.reloadNoteDetail(noteId);
					}
					showLoading();
				}
			}
			
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// References are cleared so late callbacks find nothing to work on; HandlerCallback also
		// checks destroyed before doing anything.
		super.onDestroy();
		
		noteManager = null;
		
		if (listView != null) {
			listView.setOnScrollListener((AbsListView.OnScrollListener) null);
			
			listView = null;
		}
		
		adapter = null;
		scrollListener = null;
		
		if (listProgressBar != null) {
			listProgressBar.setVisibility(View.GONE);
			
			listProgressBar = null;
		}
		
		handler = null;
		
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
			
			progressBar = null;
		}
		
		if (popupWindow != null) {
			popupWindow.release();
			
			popupWindow = null;
		}
		
		itemClickListener = null;
		menuClickListener = null;
		shareClickListener = null;
		
		if (shareListener != null) {
			// The share listener was registered by the social service through directShare and is
			// unregistered here.
			ShareManager.getSocialService().unregisterListener(shareListener);
			
			shareListener = null;
		}
		
		noDataView = null;
		
		// Tears down the shared manager this screen registered with.
		NoteDataManager.destroy();
	}

	/**
	 * The reply button of a row replies to that reply, or to the note for the note's own row.
	 */
	static class ReplyAdapterListener implements NoteDetailAdapter.ReplyListener {

		private final NoteDetailActivity activity;

		ReplyAdapterListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReply(NoteReplyInfo replyInfo) {
			activity.showReplyDialog(replyInfo);
		}
	}

	/**
	 * Loads the next page of replies when the last row shows, unless one is already loading or
	 * there is none.
	 */
	static class ListScrollListener implements PullToRefreshBase.OnLastItemVisibleListener {

		private final NoteDetailActivity activity;

		ListScrollListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLastItemVisible() {
			// A page load starts only when the manager exists, no page is already loading, no full
			// load is running and the manager reports more replies. Example: after the first load
			// succeeds loadMode is MODE_NONE, so reaching the last row sends loadMoreReplies and
			// shows the footer bar, and a second last-row event before the answer is ignored.
			if (activity.noteManager != null && !activity.isRefreshing && activity.loadMode == activity.MODE_NONE
					&& activity.noteManager.hasMoreReplies()) {
				activity.isRefreshing = true;
				activity.noteManager.loadMoreReplies(activity.noteId);
				activity.showListLoading();
			}
		}
	}

	/**
	 * A tapped row replies to that reply, or to the note for the note's own row.
	 */
	static class ListItemListener implements AdapterView.OnItemClickListener {

		private final NoteDetailActivity activity;

		ListItemListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item's type picks the target: a reply is replied to, the note's own row replies
			// to the note, and anything else is ignored.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof NoteReplyInfo) {
				activity.showReplyDialog((NoteReplyInfo) item);
			} else if (item instanceof NoteInfo) {
				activity.showReplyDialog(null);
			}
		}
	}

	/**
	 * The title bar's menu button opens or closes the note menu (only the author, sharing).
	 */
	static class TitleMenuClickListener implements View.OnClickListener {

		private final NoteDetailActivity activity;

		TitleMenuClickListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The menu opens only once the note is loaded; a second tap closes it.
			if (activity.isMenuShowing()) {
				activity.hideMenu();
			} else if (activity.noteInfo != null) {
				activity.showMenu();
			}
		}
	}

	/**
	 * The title bar's create button writes a new note in this note's group, for a signed-in user
	 * who joined it.
	 */
	static class TitleCreateClickListener implements View.OnClickListener {

		private final NoteDetailActivity activity;

		TitleCreateClickListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Same join check as showReplyDialog, but it does not require the adapter to hold
			// data.
			NoteInfo noteInfo = activity.noteInfo;
			if (noteInfo == null || !activity.checkToken()) {
				return;
			}
			if (noteInfo.getIsJoin() != 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.carfriends_join_group_dialog_title);
				builder.setMessage(R.string.carfriends_note_detail_join_group_to_create_note);
				builder.setPositiveButton(R.string.carfriends_confirm, new JoinConfirmListener(activity));
				builder.setNegativeButton(R.string.carfriends_cancel, new JoinCancelListener(activity));
				builder.create().show();
				return;
			}
			// The group is rebuilt from the note's fields; its join state is 1 at this point.
			GroupInfo groupInfo = new GroupInfo();
			groupInfo.setId(noteInfo.getGroupId());
			groupInfo.setName(noteInfo.getGroupName());
			groupInfo.setJoinState(noteInfo.getIsJoin());
			Intent intent = new Intent(activity, CreateNoteActivity.class);
			intent.putExtra("key_groupinfo_data", groupInfo);
			// Request code 1 reaches onActivityResult without a branch of its own.
			ActivityLauncher.startForResult(activity, intent, 1);
		}
	}

	/**
	 * The title bar's back arrow closes the screen.
	 */
	static class TitleBackClickListener implements View.OnClickListener {

		private final NoteDetailActivity activity;

		TitleBackClickListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * The retry button of the failure view loads the note again.
	 */
	static class NoDataRetryListener implements View.OnClickListener {

		final NoteDetailActivity activity;

		NoDataRetryListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.reloadData();
		}
	}

	/**
	 * The refresh button of the empty view loads the note again.
	 */
	static class EmptyRefreshClickListener extends NoDataRetryListener {

		EmptyRefreshClickListener(NoteDetailActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			// The empty view is hidden before reloadData shows the loading bar.
			activity.hideEmptyView();
			super.onClick(v);
		}
	}

	/**
	 * A tap beside the note menu closes it.
	 */
	static class EmptyLayoutClickListener implements View.OnClickListener {

		private final NoteDetailActivity activity;

		EmptyLayoutClickListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.hideMenu();
		}
	}

	/**
	 * The "only the author" switch: when the touch ends, the switch is about to flip, so the list
	 * shows the state it flips to; the menu then closes.
	 */
	static class OnlyMainTouchListener implements View.OnTouchListener {

		private final NoteDetailActivity activity;

		OnlyMainTouchListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On ACTION_UP isChecked() still gives the old state, so its negation is the state the
			// box is about to take. Example: an unchecked box makes setOnlyMain(true), then the
			// box becomes checked. Returning false lets the CheckBox handle the touch and flip.
			if (event.getAction() == MotionEvent.ACTION_UP && activity.adapter != null
					&& activity.onlyMainCheckBox != null) {
				activity.adapter.setOnlyMain(!activity.onlyMainCheckBox.isChecked());
				activity.adapter.notifyDataSetChanged();
				activity.hideMenu();
			}
			return false;
		}
	}

	/**
	 * The note menu's share entries share the note's title and text to Weibo, WeChat or WeChat
	 * Moments.
	 */
	static class ShareClickListener implements View.OnClickListener {

		private final NoteDetailActivity activity;

		ShareClickListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The menu closes even when there is no note to share.
			activity.hideMenu();
			NoteInfo noteInfo = activity.noteInfo;
			if (noteInfo == null) {
				return;
			}
			SHARE_MEDIA platform;
			int id = v.getId();
			if (id == R.id.shareWeibo) {
				platform = SHARE_MEDIA.SINA;
			} else if (id == R.id.shareWeixin) {
				platform = SHARE_MEDIA.WEIXIN;
			} else {
				// Any other id, the WeChat Moments entry here, falls to Moments.
				platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			}
			UMSocialService service = ShareManager.getSocialService();
			// Platforms are configured on every tap, before the share content is set.
			ShareManager.configPlatforms(activity);
			service.setShareContent(noteInfo.getTitle() + "\n" + noteInfo.getContent());
			// One result listener is created on first share and reused; onDestroy unregisters it.
			if (activity.shareListener == null) {
				activity.shareListener = new ShareResultListener(activity);
			}
			service.directShare(activity, platform, activity.shareListener);
		}
	}

	/**
	 * Tells how a share ended.
	 */
	static class ShareResultListener implements SocializeListeners.SnsPostListener {

		private final NoteDetailActivity activity;

		ShareResultListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			// No toast once the activity is destroyed; eCode 200 counts as success and any other
			// code as failure.
			if (!activity.destroyed) {
				Toast.makeText(activity.getApplicationContext(),
						eCode == 200 ? R.string.carfriends_share_success : R.string.carfriends_share_fail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A row's more button shows the action popup of that note or reply beside the button.
	 */
	static class ItemClickListener implements View.OnClickListener {

		private final NoteDetailActivity activity;

		ItemClickListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Object data = v.getTag();
			// Only views tagged with a PostInfo open the popup.
			if (!(data instanceof PostInfo)) {
				return;
			}
			// getIsMine() of 1 marks the user's own content and is passed to the popup with the
			// data.
			boolean mine = ((PostInfo) data).getIsMine() == 1;
			if (activity.menuClickListener == null) {
				activity.initMenuClickListener();
			}
			if (activity.popupWindow == null) {
				activity.popupWindow = new ActionPopupWindow(activity, activity.menuClickListener);
			}
			activity.popupWindow.setData(data, mine);
			Point point = activity.getAnchorPoint(v);
			activity.popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, point.x, point.y);
		}
	}

	/**
	 * The action popup's entries: reply to the note or reply, or open its delete/report choice
	 * (type 1 delete for one's own content, 2 report).
	 */
	static class MenuItemClickListener implements View.OnClickListener {

		private final NoteDetailActivity activity;

		MenuItemClickListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ActionPopupWindow popupWindow = activity.popupWindow;
			if (popupWindow == null) {
				return;
			}
			// The data is read before dismiss so it is still at hand for the chosen entry.
			Object data = popupWindow.getData();
			popupWindow.dismiss();
			NoteReplyInfo reply = data instanceof NoteReplyInfo ? (NoteReplyInfo) data : null;
			if (v.getId() == R.id.carfriends_popup_reply) {
				activity.showReplyDialog(reply);
			} else if (data instanceof PostInfo) {
				PostInfo post = (PostInfo) data;
				// Own content gets type 1 (delete) and other content type 2 (report), both with
				// the post's id.
				activity.showControlDialog(reply, post.getIsMine() == 1 ? 1 : 2, post.getId());
			}
		}
	}

	/**
	 * Joins the note's group.
	 */
	static class JoinConfirmListener implements DialogInterface.OnClickListener {

		private final NoteDetailActivity activity;

		JoinConfirmListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// No join is sent while one is running or before the note and manager exist.
			if (activity.noteInfo != null && activity.noteManager != null && !activity.isJoining) {
				activity.noteManager.joinGroup(activity.noteInfo.getGroupId());
			}
		}
	}

	/**
	 * Only closes the dialog; DeleteCancelListener reuses it.
	 */
	static class JoinCancelListener implements DialogInterface.OnClickListener {

		private final NoteDetailActivity activity;

		JoinCancelListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Scrolling closes the action popup.
	 */
	static class ImageLoadListener implements AbsListView.OnScrollListener {

		private final NoteDetailActivity activity;

		ImageLoadListener(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState != SCROLL_STATE_IDLE && activity.popupWindow != null && activity.popupWindow.isShowing()) {
				activity.popupWindow.dismiss();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * Answers of NoteDataManager, the operations of the car-friends screens and new replies.
	 */
	static class HandlerCallback extends Handler {

		private final NoteDetailActivity activity;

		HandlerCallback(NoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the activity is destroyed are dropped.
			if (activity.destroyed) {
				return;
			}
			switch (msg.what) {
			case CarfriendsNetController.MSG_LOAD_SUCCESS:
				// A successful load ends both load states, fills the adapter, and shows the list
				// when it holds data or the empty view when not.
				activity.loadMode = activity.MODE_NONE;
				activity.isRefreshing = false;
				activity.updateNoteDetail(msg);
				activity.hideLoading();
				activity.hideNoData();
				if (activity.hasReplies()) {
					activity.hideEmptyView();
					activity.showListView();
				} else {
					activity.showEmptyView();
				}
				break;
			case CarfriendsNetController.MSG_LOAD_FAILED:
				activity.loadMode = activity.MODE_NONE;
				activity.hideLoading();
				// A failed load keeps an existing list visible; with no data the failure view with
				// its retry button appears. The error in obj goes to NetErrorHandler.
				if (activity.hasReplies()) {
					activity.showListView();
				} else {
					activity.showNoData();
				}
				NetErrorHandler.handleError(activity.getApplicationContext(), msg.obj);
				break;
			case CarfriendsNetController.MSG_MORE_SUCCESS:
				// A page answer ends the footer bar and the list's refresh state whether or not it
				// brought replies.
				activity.isRefreshing = false;
				activity.updateReplies(msg);
				activity.hideListLoading();
				if (activity.listView != null) {
					activity.listView.onRefreshComplete();
				}
				break;
			case CarfriendsNetController.MSG_MORE_FAILED:
				activity.isRefreshing = false;
				activity.hideListLoading();
				NetErrorHandler.handleError(activity.getApplicationContext(), msg.obj);
				break;
			case CarfriendsNetController.MSG_OPERATE_START:
				activity.handleNoteUpdate(msg);
				break;
			case CarfriendsNetController.MSG_OPERATE_SUCCESS:
				activity.showResultToast(msg, true);
				break;
			case CarfriendsNetController.MSG_OPERATE_FAILED:
				activity.showResultToast(msg, false);
				break;
			case CarfriendsNetController.MSG_REPLY_CREATED:
				// A reply to this note joins the list at its end once every earlier page is shown;
				// otherwise it comes with the last page.
				if (msg.obj instanceof NoteReplyInfo && activity.noteInfo != null
						&& ((NoteReplyInfo) msg.obj).getNoteId() == activity.noteInfo.getId()
						&& activity.noteManager != null && !activity.noteManager.hasMoreReplies()) {
					ArrayList<NoteReplyInfo> replies = new ArrayList<NoteReplyInfo>();
					replies.add((NoteReplyInfo) msg.obj);
					// Message.obtain copies the message so the original keeps its single reply as
					// obj.
					Message replyMsg = Message.obtain(msg);
					replyMsg.obj = replies;
					activity.updateReplies(replyMsg);
					activity.hideEmptyView();
					activity.showListView();
				}
				break;
			}
		}
	}

	/**
	 * Deletes the note, or the reply when isReply is true.
	 */
	static class DeleteConfirmListener implements DialogInterface.OnClickListener {

		private final NoteDetailActivity activity;
		private final boolean isReply;
		private final long dataId;

		DeleteConfirmListener(NoteDetailActivity activity, boolean isReply, long dataId) {
			this.activity = activity;
			this.isReply = isReply;
			this.dataId = dataId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The token is checked again when the delete is confirmed, not only when the menu
			// opened.
			if (activity.noteManager == null || !activity.checkToken()) {
				return;
			}
			if (isReply) {
				activity.noteManager.deleteReply(dataId);
			} else {
				activity.noteManager.deleteNote(dataId);
			}
		}
	}

	static class DeleteCancelListener extends JoinCancelListener {

		DeleteCancelListener(NoteDetailActivity activity) {
			super(activity);
		}
	}

	/**
	 * The control dialog has one entry (index 0): delete for type 1, which asks again first, and
	 * report for any other type. data is the reply, or null for the note itself.
	 */
	static class ControlItemClickListener implements DialogInterface.OnClickListener {

		private final NoteDetailActivity activity;
		private final NoteReplyInfo data;
		private final int type;
		private final long id;

		ControlItemClickListener(NoteDetailActivity activity, NoteReplyInfo data, int type, long id) {
			this.activity = activity;
			this.data = data;
			this.type = type;
			this.id = id;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Only the first entry acts; any other index just closes the dialog.
			if (which != 0) {
				return;
			}
			if (type == 1) {
				activity.showDeleteDialog(id, data != null);
			} else if (activity.noteManager != null && activity.checkToken()) {
				// The boolean tells the manager whether the reported id is a reply rather than the
				// note.
				activity.noteManager.report(id, data != null);
			}
		}
	}
}
