package com.quavafen.carfriends.notedetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carfriends.CarfriendsTokenActivity;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.data.NoteReplyInfo;
import com.quavafen.carfriends.replynote.ReplyNoteActivity;
import com.quavafen.chaweizhang.R;
import com.quavafen.navigation.ActivityLauncher;
import com.quavafen.share.ShareManager;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.view.component.ItemScrollListView;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车友圈帖子详情Activity
 */
public class NoteDetailActivity extends CarfriendsTokenActivity {
	private View menuView; // 帖子菜单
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

	private final int MODE_NONE = 0;
	private final int MODE_REFRESH = 1;
	private final int MODE_LOAD = 2;
	
	/**
	 * Holds one of MODE_NONE, MODE_REFRESH or MODE_LOAD and is set just before each request to the
	 * data manager, so the handler can tell which kind of load a result answers.
	 */
	int loadMode = MODE_NONE;
	
	boolean isRefreshing = false; // 是否正在刷新
	/**
	 * Stays -1 when the intent has no "key_note_id" extra, and that value is still passed to the
	 * data manager.
	 */
	long noteId = -1; //帖子ID
	/**
	 * Set when a join request for this note's group starts and cleared when its result arrives.
	 */
	boolean isJoining = false; // 是否正在加入车圈
	boolean isQuitting = false; // 是否正在退出车圈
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
		// loadMode is set before the request so that the result, even if it comes back quickly, is
		// handled as the first refresh. The list stays hidden behind the loading view until data
		// arrives.
		noteManager.loadNoteDetail(noteId);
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
			// Falls back to -1 when the extra is absent; a null intent also leaves noteId at -1.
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
		// Pull-to-load-more starts disabled.
		listView.setPullLoadEnable(false);
		adapter = new NoteDetailAdapter(context);

		initItemClickListener();
		adapter.setItemClickListener(itemClickListener);
		adapter.setReplyListener(new ReplyAdapterListener(this));
		listView.setListAdapter(adapter);
		listView.setListScrollListener(new ListScrollListener(this));
		// This must run before setExtraScrollListener, because it creates the scrollListener that
		// the next line installs.
		initImageLoadListener();
		listView.setExtraScrollListener(scrollListener);
		listView.setListItemListener(new ListItemListener(this));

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
		noDataView.setRefrshBtClickListner(new NoDataRetryListener(this));

		emptyDataView = (ViewGroup) findViewById(R.id.result_empty_data_view);
		emptyDataView.findViewById(R.id.empty_refresh).setOnClickListener(new EmptyRefreshClickListener(this));

		menuView = findViewById(R.id.main_menu);
		emptyLayout = findViewById(R.id.emptyLayout);
		emptyLayout.setOnClickListener(new EmptyLayoutClickListener(this));

		onlyMainCheckBox = (CheckBox) findViewById(R.id.onlyMainSwitch);
		onlyMainCheckBox.setOnTouchListener(new OnlyMainTouchListener(this));
	
		initShareClickListener();
		shareWeiboView = (TextView) findViewById(R.id.shareWeibo);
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
		Point point = new Point();
		int[] anchorLocation = new int[2];
		anchor.getLocationOnScreen(anchorLocation);
		// Aligns the popup's right edge with the anchor's right edge. For an anchor at x=600,
		// width 48, and a popup 200 wide: x = 600 - (200 - 48) = 448, so both right edges are at
		// 648.
		point.x = anchorLocation[0] - (popupWindow.getPopupWidth() - anchor.getWidth());
		// Centres the popup vertically on the anchor. For an anchor at y=100, height 48, and a
		// popup 80 high: y = 100 - (80 - 48) / 2 = 84, so both centres are at 124.
		point.y = anchorLocation[1] - (popupWindow.getPopupHeight() - anchor.getHeight()) / 2;
		
		return point;
	}
	
	/**
	 * 初始化菜单点击事件监听器
	 *
	 */
	final void initMenuClickListener() {
		this.menuClickListener = new MenuItemClickListener(this);
	}
	
	/**
	 * 跳转回复帖子，未加入车圈时提示加入
	 *
	 */
	private void showReplyDialog(NoteReplyInfo data) {
		// Does nothing, with no message, unless the note is loaded, the adapter holds data and the
		// token check passes.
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

		// Request code 2 is the one onActivityResult handles as a reply result.
		ActivityLauncher.startForResult(this, intent, 2);
	}
	
	/**
	 * 初始化帖子详情图片加载监听器
	 *
	 */
	private void initImageLoadListener() {
		ImageLoadListener imageListener = new ImageLoadListener(this);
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
		// Payloads that are not lists are ignored. An empty list leaves the adapter and list
		// untouched.
		if (msg.obj == null || !(msg.obj instanceof ArrayList<?>))
			return;
		if (adapter == null)
			return;
		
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
		if (msg.obj == null || !(msg.obj instanceof HashMap))
			return;
		if (listView == null || adapter == null)
			return;
		
		HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
		Object noteInfoObj = data.get("key_noteinfo_data");
		
		// Cleared first, so a missing or wrongly typed entry removes the old note instead of
		// leaving stale details in the adapter.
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
		// A missing or wrongly typed reply entry passes null to the adapter.
		adapter.setReplies(replies);
		// The adapter is set again to rebind the list to the new note and replies.
		listView.setListAdapter(adapter);
	}
	
	/**
	 * 初始化数据管理对象
	 */
	private void initDataManager() {
		noteManager = NoteDataManager.getInstance(getApplicationContext());
		// The manager is a shared instance, so every callback must be checked against this note.
		// onDestroy tears the instance down.
		noteManager.addCallbackHandler(handler);
	}
	
	/**
	 * 操作开始时显示进度
	 */
	final void handleNoteUpdate(Message msg) {
		// arg1 selects the operation: 1 delete note, 2 delete reply, 3 report note or reply, 6
		// join group, 7 quit group. For these codes msg.obj must be a Long, or the cast throws.
		// Progress is shown only when the id matches this screen's note, group or one of its
		// replies.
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

			// A report id may belong to the note itself or to one of its replies, so both are
			// checked.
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
			// Group ids cannot be compared before the note is loaded, so the message is dropped.
			if (noteInfo == null)
				return;
			
			long groupId = (Long) msg.obj;
			if (noteInfo.getGroupId() == groupId) {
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
		// Uses the same arg1 codes as handleNoteUpdate and closes the progress dialog that method
		// opened, but only for ids belonging to this screen.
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
				
				// The screen is closed after a note delete result, whether it succeeded or failed.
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
				
				// The reply is taken out of the adapter once a matching result arrives, whatever
				// the value of success.
				adapter.removeReply(data);
				adapter.notifyDataSetChanged();
				
				// If no data remains after the removal, the whole note detail is reloaded in
				// MODE_LOAD.
				if (hasReplies()) {
					showListView();
					
					if (listView != null) {
						listView.setLoadFinished(false);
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
				
				// The join flag changes only on success, so a failed join leaves the user still
				// prompted to join before replying.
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
		if (noteManager == null) // 网络数据管理对象判空处理
			return;
		
		if (adapter != null) {
			// Clears the adapter before the reload so stale content is not visible behind the
			// loading view.
			adapter.setNoteInfo((NoteInfo) null);
			adapter.setReplies((ArrayList<NoteReplyInfo>) null);
			adapter.notifyDataSetChanged();
		}
	
		// Only the loading view stays visible during the reload; the list, the footer progress and
		// the retry view are hidden.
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
		// The visibility is checked first, so calling this repeatedly does not reset a view
		// already in the wanted state. The other show and hide helpers work the same way.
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
		// Type 1 offers the delete options; any other type offers the report options.
		int resId = (type == 1 ? R.array.carfriends_note_detail_delete_control_type : R.array.carfriends_note_detail_report_control_type);
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.carfriends_note_detail_control_dialog_title)
		.setItems(resId, new ControlItemClickListener(this, data, type, id))
		.create();
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the menu first, then the popup, and only then leaves the screen.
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
		
		UMSocialService service = ShareManager.getSocialService();
		// Share sign-in results arrive through this callback, so they are forwarded to the SSO
		// handler before the request code is checked.
		UMSsoHandler sso = service.getConfig().getSsoHandler(requestCode); 
		
		if (sso != null) {
			sso.authorizeCallBack(requestCode, resultCode, data);
		}
		
		switch (requestCode) {
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// 回复帖子返回
				if (hasReplies()) {
					showListView();
					
					if (listView != null) {
						listView.setLoadFinished(false);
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
		super.onDestroy();
		
		// These references are dropped so later callbacks find null fields and return early
		// through the null checks above.
		noteManager = null;
		
		if (listView != null) {
			// The extra scroll listener is removed before the list reference is dropped, so the
			// list no longer holds the image loading listener.
			listView.setExtraScrollListener((AbsListView.OnScrollListener) null);
			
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
			// The popup is released before its reference is dropped.
			popupWindow.release();
			
			popupWindow = null;
		}
		
		itemClickListener = null;
		menuClickListener = null;
		shareClickListener = null;
		
		if (shareListener != null) {
			// The share listener is registered with the global social service, so it must be
			// unregistered here. Otherwise the service would keep a reference to this activity.
			ShareManager.getSocialService().unregisterListener(shareListener);
			
			shareListener = null;
		}
		
		noDataView = null;
		
		// Tears down the shared data manager that initDataManager obtained, together with the
		// handler registered on it.
		NoteDataManager.destroy();
	}
}
