/*
 * One level of a drill-down region picker. Each instance loads the children of the region passed
 * in through the shared controller. With no region passed in, it loads the top-level regions,
 * using parent 0 and level 1. The controller's handler messages switch between the loading, list
 * and error views. Tapping a region that has children starts another instance for a result, and
 * tapping a leaf returns it. On the way back, each level wraps the chosen region as the only child
 * of its own region, so the first screen receives a chain running from the top region down to the
 * chosen leaf.
 */
package com.quavafen.mine.order.region;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.mine.order.data.OrderRegionInfo;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;

public class OrderChooseRegionActivity extends BaseDialogActivity {
	
	private CompActionBar actionBar;
	
	private View loadingView;
	private CarNoDataView errorView;
	private ListView listView;
	
	private OrderRegionAdapter adapter;
	
	private OrderChooseRegionController controller;
	private Handler handler;
	
	private OrderRegionInfo regionInfo;
	/**
	 * parentId and level are the arguments of every child-region load. They are set from the
	 * intent before the first load.
	 */
	private long parentId = DEFAULT_PARENT_ID;
	private int level = DEFAULT_LEVEL;
	
	private static final long DEFAULT_PARENT_ID = 0;
	private static final int DEFAULT_LEVEL = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mine_order_choose_region);
		// The controller is a singleton, so nested instances of this screen get the same object.
		controller = OrderChooseRegionController.getInstance(getApplicationContext());
		readIntentExtras();
		initViews();
		initHandler();
		// initHandler runs before this call, so the 44003 start message, which is posted at once
		// on this thread, already has a handler.
		controller.loadChildRegions(parentId, level);
	}
	
	private void readIntentExtras(){
		Intent intent = this.getIntent();
		if(intent != null){
			regionInfo = intent.getParcelableExtra("key_order_region_info");
		}
		if(regionInfo == null){
			parentId = DEFAULT_PARENT_ID;
			level = DEFAULT_LEVEL;
		}else{
			parentId = regionInfo.getId();
			// For example, a passed region with id 5 and level 1 gives parentId 5 and level 2.
			level = regionInfo.getLevel() + 1;
		}
	}
	
	private void initViews(){
		actionBar = (CompActionBar)this.findViewById(cn.udesk.R.id.action_bar);
		actionBar.setTitle(getString(R.string.mine_order_choose_region_title));
		actionBar.setMenuItemDrawable(0);		
		actionBar.setUpDefaultToBack(this);
		
		loadingView = this.findViewById(R.id.loading_progressbar);
		
		errorView = (CarNoDataView)this.findViewById(R.id.error_data_view);
		// Retry repeats the same load with the current parentId and level.
		errorView.setRefrshBtClickListner(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(controller != null){
					controller.loadChildRegions(parentId, level);
				}
			}
			
		});
		
		listView = (ListView)this.findViewById(R.id.list);
		adapter = new OrderRegionAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter sets each row's tag to that row's OrderRegionInfo in getView.
				Object tag = view.getTag();
				if(tag != null && tag instanceof OrderRegionInfo){
					OrderRegionInfo info = (OrderRegionInfo)tag;
					// The identity check skips the highlighted first row, which is this screen's
					// own regionInfo added by updateRegionList, so tapping it does nothing.
					if(info != regionInfo){
						ArrayList<OrderRegionInfo> regions = info.getChildren();
						//能进入子列表就进入子列表，不能则直接返回
						if(regions != null && !regions.isEmpty()){
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), OrderChooseRegionActivity.class);
							intent.putExtra("key_order_region_info", info);
							AppUtils.startActivityForResultSafely(OrderChooseRegionActivity.this, intent
									, 1);
						}else{
							// For a leaf, this screen's region keeps only the tapped child. For
							// example, province P with city C tapped returns P with children [C].
							// With no regionInfo, the leaf itself is returned.
							Intent intent = new Intent();
							if(regionInfo != null){
								regionInfo.setChildren(null);
								regionInfo.addChild(info);
								info = regionInfo;
							}
							intent.putExtra("key_order_region_info", info);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
			}});
	}
	
	private void initHandler(){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// destroyed is an inherited flag; when it is set, messages are ignored.
				if(destroyed){
					return;
				}
				// The codes match those sent by the controller's loadChildRegions: 44003 when
				// loading begins, 44004 with the list, and 44005 when there is no region store.
				switch(msg.what){
				case 44003:
					showLoading();
					hideError();
					hideList();
					break;
					
				case 44004:
					updateRegionList(msg);
					hideLoading();
					hideError();
					showList();
					break;
				
				case 44005:
					showError();
					hideLoading();
					hideList();
					break;
				}
			}};
		
		// The handler is created on the main thread, so messages the controller sends from its
		// worker thread are handled there.
		controller.setResultHandler(handler);
	}
	
	private void updateRegionList(Message msg){
		if(msg != null && msg.obj != null 
				&& msg.obj instanceof ArrayList && adapter != null){
			ArrayList<OrderRegionInfo> regions = (ArrayList<OrderRegionInfo>)msg.obj;
			if(regions != null && regionInfo != null){
				// This screen's own region is put at position 0 of the list received from the
				// controller, and that row is highlighted as the parent.
				regions.add(0, regionInfo);
				adapter.setHighlightFirst(true);
			}else{
				adapter.setHighlightFirst(false);
			}
			adapter.setRegions(regions);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void showLoading(){
		if(loadingView != null){
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideLoading(){
		if(loadingView != null){
			loadingView.setVisibility(View.GONE);
		}
	}
	
	private void showList(){
		if(listView != null){
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideList(){
		if(listView != null){
			listView.setVisibility(View.GONE);
		}
	}
	
	private void showError(){
		if(errorView != null){
			errorView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideError(){
		if(errorView != null){
			errorView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResultSafely call for regions that have
		// children.
		if(requestCode == 1
				&& resultCode == RESULT_OK){
			if(data != null){
				OrderRegionInfo info = data.getParcelableExtra("key_order_region_info");
				Intent intent = new Intent();
				if(regionInfo != null){
					// This is the same wrapping as the leaf case, adding one link per level. For
					// example, the city screen for C returns C→D. The province screen for P then
					// returns P→C→D. The top screen has no regionInfo and passes P→C→D through
					// unchanged.
					regionInfo.setChildren(null);
					regionInfo.addChild(info);
					info = regionInfo;
				}
				intent.putExtra("key_order_region_info", info);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the controller singleton. Its releaseInstance also clears the result handler and
		// releases the region store.
		controller = null;
		OrderChooseRegionController.releaseInstance();
		handler = null;
	}

}
