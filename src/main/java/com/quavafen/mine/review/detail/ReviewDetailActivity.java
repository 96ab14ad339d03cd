/*
 * Shows one comment, passed in the intent under key_comment_info: merchant name, distance, time,
 * rating, text, coloured tags and a grid of images; the user can edit or delete it. Edit opens
 * CommentActivity with the same bean. Delete asks for confirmation in a dialog, then calls
 * ReviewController.submitComment with op 3 and the review id. A Handler, registered on the shared
 * controller in onCreate and removed in onDestroy, maps 51000, 51001 and 51002 to the loading
 * dialog, finishing the screen, or NetErrorHandler. Tapping the top area opens the merchant detail
 * screen; tapping an image opens the full-screen gallery at that image.
 */
package com.quavafen.mine.review.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.comment.CommentActivity;
import com.quavafen.carlife.comments.CommentInfoBean;
import com.quavafen.carlife.detail.CarlifeDetailActivity;
import com.quavafen.gallery.CompFullScreenViewActivity;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.mine.review.ReviewController;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.view.component.LinesLayout;

import java.util.ArrayList;

/**
 * 点评详情界面
 * 
 **/
public class ReviewDetailActivity extends BaseDialogActivity {
	
	/** 顶部的标题栏控件 */
	private CompActionBar actionBar;
	/** 点评标题：商家名称 */
	private TextView nameView;
	/** 距离 */
	private TextView distanceView;
	/** 点评时间 */
	private TextView timeView;
	/** 评星 */
	private RatingBar ratingBar;
	/** 点评内容 */
	private TextView contentView;
	/** 点评自定义标签父布局 */
	private LinesLayout tagLayout;
	/** 上半部分的内容父布局 */
	private View contentTopLayout;
	/** 点评图片布局 */
	private LinearLayout imageLayout;
	/** 点评图片的OnClickListener */
	private OnClickListener imageClickListener;
	/** 图片显示 */
	private DisplayImageOptions displayOptions;
	/** 商家详情界面的OnClickListener */
	private OnClickListener detailClickListener;
	
	/**
	 * Created in initHandler and set to null in onDestroy, after it has been unregistered.
	 */
	private Handler handler;
	private ReviewController reviewController;
	/**
	 * Read from the intent. If the extra is missing, this stays null: the content views keep their
	 * layout defaults and the edit and delete buttons do nothing.
	 */
	private CommentInfoBean commentInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_review_detail_activity_layout);
		reviewController = ReviewController.getInstance(getApplicationContext());
        // 图片显示设置
		displayOptions = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.carlife_default_pic_list)
        .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
        .showImageOnLoading(R.drawable.carlife_default_pic_list)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
		// Order matters: readIntent must run before initViews, because initViews reads
		// commentInfo.
		readIntent();
		initViews();
		initHandler();
	}
	
	private void initHandler(){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after the activity is destroyed are dropped.
				if(destroyed){
					return;
				}
				switch (msg.what) {
				case 51000:
					showLoadingDialog();
					break;
				case 51001:
					hideLoadingDialog();
					// arg1 is the op that notifyCommentSubmitted passes on. Op 2 finishes the
					// screen. Op 3 finishes it only when the deleted id at index 1 matches this
					// comment, because the controller is shared and results of other screens'
					// deletes reach this handler too.
					switch(msg.arg1){
					case 2:
						finish();
						break;
					case 3:{
						@SuppressWarnings("unchecked")
						ArrayList<Object> data = (ArrayList<Object>) msg.obj;
						Long opId = (Long) data.get(1);
						if(commentInfo != null && commentInfo.getReviewId() == opId){
							Toast.makeText(getApplicationContext(), R.string.mine_review_detail_delete_success_tips, Toast.LENGTH_SHORT).show();
							finish();
						}
					}
						break;
					}
					break;
				case 51002:
					hideLoadingDialog();
					// Only delete failures (arg1 3) get a message. A 51002 sent through
					// sendMessage has arg1 0 and a null obj, so it only hides the dialog.
					switch(msg.arg1){
					case 3:{
						String defaultInfo = getString(R.string.mine_review_detail_delete_fail_tips);
						NetErrorHandler.handleError(getApplicationContext(), msg.obj, defaultInfo);
					}
						break;
					}
					break;
				}
			}
		};
		reviewController.addHandler(handler);
	}
	
	/**
	 * 获取从意图传递来的数据
	 */
	private void readIntent(){
		Intent intent = getIntent();
		if(intent != null){
			commentInfo = (CommentInfoBean) intent.getParcelableExtra("key_comment_info");
		}
	}
	
	/**
	 * 初始化控件并设置数据
	 */
	private void initViews(){
		actionBar = (CompActionBar) findViewById(R.id.list_titlebar);
		actionBar.setTitle(getString(R.string.mine_review_detail_title));
		actionBar.setUpDefaultToBack(this);
		actionBar.setRightTextVisibility(View.VISIBLE);
		actionBar.setMenuItemDrawable(R.drawable.mine_review_detail_edit);
		actionBar.setMenuItemClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(commentInfo != null && reviewController != null){
					AccountManager accountManager = AccountManager.getInstance();
					// When the user is not logged in, the tap only calls clearAttachListener;
					// neither editing nor deleting happens.
					if(!accountManager.isLoggedIn()){
						accountManager.clearAttachListener();
					}
					else{
						// 打开编辑评论的界面
						Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
						intent.putExtra("commentInfoBean", commentInfo);
						// NEW_TASK is set because the activity is started from the application
						// context, not from this activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						AppUtils.startActivitySafely(getApplicationContext(), intent);
					}
				}
			}
		});
		actionBar.setMenuItem1Drawable(R.drawable.mine_review_detail_delete);
		actionBar.setMenuItem1ClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(commentInfo != null && reviewController != null){
					AccountManager accountManager = AccountManager.getInstance();
					if(!accountManager.isLoggedIn()){
						accountManager.clearAttachListener();
					}
					else{
						showDeleteDialog();
					}
				}
			}
		});
		
		contentTopLayout = findViewById(R.id.contentTopLayout);
		nameView = (TextView) findViewById(R.id.name);
		distanceView  = (TextView) findViewById(R.id.distance);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		timeView = (TextView) findViewById(cn.udesk.R.id.time);
		contentView = (TextView) findViewById(R.id.content);
		imageLayout= (LinearLayout) findViewById(R.id.imageLayout);
		tagLayout = (LinesLayout) findViewById(R.id.tagLayout);
		
		// All content setup is skipped when no bean was passed.
		if(commentInfo != null){
			Resources res = getResources();
			
			createDetailClickListener();
			createImageClickListener();
			
			// 上半部分内容布局
			contentTopLayout.setTag(commentInfo);
			contentTopLayout.setOnClickListener(detailClickListener);
			// 店名
			nameView.setText(commentInfo.getMerchantName());
			// 距离
			distanceView.setText(commentInfo.getDistance());
			// 点评时间
			timeView.setText(commentInfo.getCreateTime());
			// 评星
			ratingBar.setRating(commentInfo.getStar());
			// 点评内容
			contentView.setText(commentInfo.getContent());
			
			tagLayout.removeAllViews();
			ArrayList<CommentInfoBean.Tag> tagList = commentInfo.getTags();
			if(tagList != null && !tagList.isEmpty()){
				int padding = res.getDimensionPixelSize(R.dimen.mine_review_detail_tag_item_padding);
				int linePadding = res.getDimensionPixelSize(R.dimen.mine_review_detail_tag_line_padding);
				int tagHeight = res.getDimensionPixelSize(R.dimen.mine_review_detail_tag_item_height);
				int tagLeftRightPadding = res.getDimensionPixelSize(R.dimen.mine_review_detail_tag_item_padding_left_right);
				
				tagLayout.setItemPadding(padding);
				tagLayout.setLinePadding(linePadding);

				// One LayoutParams object, with wrap-content width and the fixed tag height, is
				// shared by every tag view.
				FrameLayout.LayoutParams tagLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, tagHeight);
				for(CommentInfoBean.Tag tag : tagList){
					if(tag != null){
						TextView tagView = new TextView(getApplicationContext());
						tagView.setTextColor(Color.WHITE);
						tagView.setGravity(Gravity.CENTER);
						tagView.setTextSize(13);
						tagView.setText(tag.name);
						tagView.setSingleLine();
						tagView.setEllipsize(TextUtils.TruncateAt.END);
						tagView.setPadding(tagLeftRightPadding, 0, tagLeftRightPadding, 0);
						
						GradientDrawable gd = new GradientDrawable();
						// A missing color leaves the drawable with no fill. Color.parseColor
						// throws IllegalArgumentException on input it cannot parse; catching it
						// here leaves that tag unfilled and still adds it and the tags after it.
						if (!TextUtils.isEmpty(tag.color)) {
							try {
								gd.setColor(Color.parseColor(tag.color));
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
						gd.setCornerRadius(DensityUtils.dip2px(3));
						gd.setStroke(0, 0);
						tagView.setBackgroundDrawable(gd);
						
						tagLayout.addView(tagView, tagLayoutParams);
					}
				}
			}
			else{
				tagLayout.setVisibility(View.GONE);
			}
			
			// 点评图片
			imageLayout.removeAllViews();
			ArrayList<String> imageList = commentInfo.getImages();
			if(imageList != null && imageList.size() != 0){
				int imageLineMarginTop = res.getDimensionPixelSize(R.dimen.mine_review_detail_image_line_margin_top);
				imageLayout.setTag(imageList);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = imageLineMarginTop;
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				// index is the next slot in the current row, total is the number of child views
				// the row layout provides, and lineIndex counts the rows. A row is inflated for
				// the first URL and whenever the current row is full. Example: with 3 slots per
				// row and 5 URLs, row 1 takes URLs 1–3, row 2 takes URLs 4–5, and the loop below
				// hides row 2's third slot. Each child is cast to ImageView, so the row layout
				// must contain only ImageViews.
				int index = 0, total = 0, lineIndex = 0;
				ViewGroup lineLayout = null;
				for(String url : imageList){
					if(url != null && !TextUtils.isEmpty(url)){
						if(lineIndex == 0 || index >= total){
							lineLayout = (ViewGroup) inflater.inflate(R.layout.mine_review_image_line_layout, null);
							// Each row carries the full image list as its tag; the image click
							// listener reads it from the clicked view's parent to find the
							// position.
							lineLayout.setTag(imageList);
							imageLayout.addView(lineLayout, layoutParams);
							total = lineLayout.getChildCount();
							lineIndex ++;
							if(index >= total){
								index = 0;
							}
						}
						
						// 为每一张图片设置tag，用于分辨点击事件是在哪一张点评图片上触发
						if(lineLayout != null){
							ImageView imageView = (ImageView) lineLayout.getChildAt(index);
							imageView.setTag(url);
							imageView.setOnClickListener(imageClickListener);
							ImageLoader.getInstance().displayImage(url, imageView, displayOptions);
							index++;
						}
					}
				}
				if(lineLayout != null){
					// INVISIBLE, unlike GONE, keeps the space of the empty slots in the last row.
					for(;index < total; index++){
						lineLayout.getChildAt(index).setVisibility(View.INVISIBLE);
					}
				}
			}
			else{
				imageLayout.setVisibility(View.GONE);
				imageLayout.setTag(null);
			}
		}
	}
	
	/**
	 * 创建商家详情界面启动时的点击监听器
	 */
	private void createDetailClickListener(){
		detailClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				CommentInfoBean commentInfo = null;
				// The bean comes from the clicked view's tag, which is set only on
				// contentTopLayout; a view without one does nothing.
				if(tag != null && tag instanceof CommentInfoBean){
					commentInfo = (CommentInfoBean) tag;
				}
				if(commentInfo == null){
					return;
				}
				
				Intent intent = new Intent(getApplicationContext(), CarlifeDetailActivity.class);
				int serviceType = commentInfo.getServiceType();
				long detailId = commentInfo.getMerchantId();
				intent.putExtra("detail_type", serviceType);
				if(serviceType == 13){ // 类型 13 使用另一个 id，并额外传入商家 id
					detailId = commentInfo.getBusied() ;
					intent.putExtra("group_merchantid", commentInfo.getMerchantId());
				}
				intent.putExtra("detail_id", detailId);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppUtils.startActivitySafely(getApplicationContext(), intent);
			}
		};
	}
	
	/**
	 * 创建点评图片的点击监听器
	 */
	private void createImageClickListener(){
		imageClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String clickedUrl = String.valueOf(v.getTag());
				if(clickedUrl != null && !TextUtils.isEmpty(clickedUrl)){
					ViewGroup parent = (ViewGroup) v.getParent();
					ArrayList<String> imageList = (ArrayList<String>) parent.getTag();
					// indexOf finds the first matching URL, so with duplicate URLs the gallery
					// opens at the first copy. The position counts entries in the full list,
					// including null or empty ones that the grid skipped.
					int index = imageList.indexOf(clickedUrl);
					openFullScreenImages(imageList, index);
				}
			}
		};
	}
	
	/**
	 * 打开参数原图预览界面
	 * @param index 点中了哪张图片
	 */
	private void openFullScreenImages(ArrayList<String> imageUrlList, int index){
		Intent intent = new Intent(getApplicationContext(), CompFullScreenViewActivity.class);
		intent.putExtra("iconPath", imageUrlList);
		intent.putExtra("position", index);
		intent.putExtra("show_save_button", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppUtils.startActivitySafely(getApplicationContext(), intent);
	}
	
	/**
	 * 显示删除确认对话框
	 */
	private void showDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.mine_review_detail_delete_dialog_title);
		builder.setMessage(R.string.mine_review_detail_delete_dialog_message);
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(reviewController != null && commentInfo != null){
					// A delete sends no comment body and no images: op 3, with the review id as
					// opId. The result returns through the handler as 51001 or 51002.
					reviewController.submitComment(null, 3, commentInfo.getReviewId(), null);
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// The controller is a static singleton, so without this its dispatcher would keep this
		// handler and, through it, the destroyed activity.
		if(reviewController != null){
			reviewController.removeHandler(handler);
			reviewController = null;
		}
		handler = null;
    }
}
