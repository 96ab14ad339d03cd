/*
 * Shows the user's orders in a pull-to-refresh list under four tabs: the first tab shows every
 * loaded order in the main list, and the others show a filtered copy of that data in a second
 * list. Data comes from OrderController. The activity asks it for cached or network pages, and it
 * answers through the Handler. Each answer is parsed into mainAdapter, the per-state counts are
 * recomputed for the tab titles, and the category list is filtered again. loadState blocks
 * overlapping pulls and scroll loads and is reset to 0 at the start of every handled message. An
 * edit mode lets the user check orders in the visible list and delete them after a confirmation
 * dialog. The deleted orders are then removed from both adapters.
 */
package com.quavafen.mine.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.mine.order.action.OrderActionHelper;
import com.quavafen.mine.order.data.OrderInfo;
import com.quavafen.mine.order.data.OrderStatusUtil;
import com.quavafen.mine.order.detail.OrderDetailActivity;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.CommonTabs;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.view.component.ItemScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单页面activity
 *
 */
public class OrderActivity extends BaseDialogActivity {

    /**
     * Pay types read from the last parsed response under key_support_pay_type; replaced on every
     * successful parse.
     */
    private ArrayList<Integer> supportPayTypes;

    /**
     * Normal title bar; its right-hand text opens edit mode, and filterByTab hides that text on
     * some tabs.
     */
    private CompActionBar actionBar;
    /**
     * Made visible only while editing; enterEditMode shows it and exitEditMode hides it.
     */
    private View editTitlebar;
    private View completeButton;
    private TextView chooseTips;
    private TextView chooseAllView;
    private View bottomLayout;
    private TextView deleteButton;
    
    /**
     * Format strings read once in onCreate; each is given the checked-order count as its single
     * argument in updateEditTexts, and resetEditTexts gives the delete format 0.
     */
    private String chooseCountFormat;
    private String deleteTextFormat;
    
    /**
     * True between enterEditMode and exitEditMode; onBackPressed reads it to leave edit mode
     * instead of closing the page.
     */
    private boolean editing;

    private CommonTabs tabs;
    /**
     * Listeners built once in initViews and given to both adapters and list views, so rows in
     * either list behave the same way.
     */
    private CompoundButton.OnCheckedChangeListener checkListener;
    private View.OnTouchListener touchListener;
    private View.OnClickListener itemClickListener;
    private AdapterView.OnItemClickListener itemSelectListener;
    private AbsListView.OnScrollListener scrollListener;
    private CommonTabs.TabObserver tabObserver;

    /**
     * Container of the main list; only one of allLayout and categoryLayout is visible at a time,
     * switched by showMainList and showCategoryList.
     */
    private View allLayout;
    private ItemScrollListView mainListView; //所有订单列表
    private OrderListAdapter mainAdapter;
    private CarProgressbar mainProgress;
    private CarNoDataView noDataView;
    private ViewGroup allEmptyView;
    private ProgressBar listLoadingProgress; //加载更多的进度条
    
    /**
     * Holds the filtered list, whose data is always a subset of mainAdapter's orders chosen by
     * filterByTab.
     */
    private View categoryLayout;
    private ListView categoryListView; //单个分类订单列表
    private OrderListAdapter categoryAdapter; //单个分类订单列表adapter
    private ViewGroup categoryEmptyView; // 单个分类订单列表为空时显示的空视图
    
    /**
     * Index of the first tab, which shows the unfiltered main list; any other index shows the
     * category list.
     */
    private final int TAB_ALL = 0;
    private final int TAB_UNPAID = 1;
    private final int TAB_UNUSED = 2;
    
    private OrderController orderManager;
    /**
     * Pulls and end-of-list scrolls start a load only while this is 0; every message reaching the
     * handler sets it back to 0 first.
     */
    private int loadState = 0; //列表当前的状态 0--空闲， 1--刷新缓存， 2--访问网络刷新数据
    /**
     * Set to true when a message 41002 page brings orders and cleared by a 41000 page; while true,
     * reaching the list end fetches page 0 from the network instead of calling refresh.
     */
    private boolean loadingMore = false; // 当前加载更多数据
    
    /**
     * Per-tab counts recomputed from the whole main list in parseOrderResponse and shown in tab
     * titles by refreshTabTitles; a zero count leaves the title bare.
     */
    private int allCount = 0; //全部的条数
    private int waitPayCount = 0;
    private int notUseCount = 0;
    private int refundCount = 0;
    
    /**
     * Registered with orderManager in initHandler and dropped in onDestroy.
     */
    private Handler handler;
    
    /**
     * Views and adapters must exist before initHandler, because handled messages update them; the
     * handler is registered before the first request so its reply is received.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_order_main_activity_layout);
        chooseCountFormat = getString(R.string.mine_order_choose_count_tips);
        deleteTextFormat = getString(R.string.mine_order_delete);
        initViews();
        orderManager = OrderController.getInstance(this.getApplicationContext());
        initHandler();
        // Marked as a cache load, so pulls and end-of-list scrolls wait for the handler's first
        // message; the list stays hidden behind the progress bar until then.
        loadState = 1;
        orderManager.loadCachedPage(0);
        showMainProgress();
        hideMainListView();
    }

    /**
     * The four init*Listener calls run before the adapters are built because the adapters receive
     * those fields. selectTabFromIntent runs last because it needs tabObserver and both adapters,
     * and exitEditMode uses the adapters without null checks.
     */
    private void initViews() {
        actionBar = (CompActionBar) findViewById(R.id.list_titlebar);
        actionBar.setTitle(this.getString(R.string.mine_order_main_title));
        actionBar.setUpDefaultToBack(this);
        
        actionBar.setRightTextVisibility(View.VISIBLE);
        actionBar.setMenuItemDrawable(0);
        actionBar.setRightText(getString(R.string.mine_order_main_edit));
        
        actionBar.setRigthTextClickListner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check uses mainAdapter even when a category tab is showing, so edit mode is
				// refused only when no orders are loaded at all.
				if (mainAdapter == null || mainAdapter.getCount() == 0) {
					Toast.makeText(getApplicationContext(), R.string.mine_order_empty_data_for_edit_tips, Toast.LENGTH_SHORT).show();
				} else {
					enterEditMode();
				}
			}
		});
        
        editTitlebar = (View) findViewById(R.id.eidt_titlebar);
        completeButton = (View) findViewById(R.id.completeButton);
        completeButton.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				exitEditMode();
			}
		});
        
        chooseTips = (TextView) findViewById(R.id.chooseTips);
        chooseAllView = (TextView) findViewById(R.id.chooseAllOrNot);
        chooseAllView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts on the adapter of the visible tab: if areAllOrdersValid returns false a
				// toast is shown; otherwise the adapter toggles between all checked and none
				// checked.
				OrderListAdapter adapter = getCurrentAdapter();
				if (adapter != null) {
					if (!adapter.areAllOrdersValid()) {
						Toast.makeText(getApplicationContext(), R.string.mine_order_can_not_choose_tips, Toast.LENGTH_SHORT).show();
					} else {
						adapter.setAllChecked(!adapter.isAllChecked());
						adapter.notifyDataSetChanged();
						updateEditTexts();
					}
				}
			}
		});
        
        bottomLayout = (View) findViewById(R.id.bottomLayout);
        
        deleteButton = (TextView) findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		// Nothing happens when no order is checked; otherwise deletion waits for the
        		// confirm button in confirmDelete.
        		ArrayList<OrderInfo> orders = null;
        		OrderListAdapter adapter = getCurrentAdapter(); 
        		if (adapter != null) {
        			orders = adapter.getCheckedOrders();
        		}
        		int count = (orders == null) ? 0 : orders.size();
        		if (count > 0) {
        			confirmDelete(orders);
        		}
			}
		});
        
        Resources resources = getResources();
        tabs = (CommonTabs) findViewById(R.id.tabs);
        initTabs(resources);
        
        initCheckListener();
        initTouchListener();
        initItemClickListener();
        initItemSelectListener();
        
        allLayout = (View) findViewById(R.id.all_layout);
        mainListView = (ItemScrollListView) findViewById(R.id.main_listview);
        mainListView.setShowIndicator(false);
        mainAdapter = new OrderListAdapter(this);
        mainAdapter.setCheckedChangeListener(checkListener);
        mainAdapter.setTouchListener(touchListener);
        mainAdapter.setClickListener(itemClickListener);
        mainListView.setAdapter(mainAdapter);
        mainListView.setOnItemClickListener(itemSelectListener);
        mainListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> view) {
                
                // A pull that starts while another load is marked active is ended at once so the
                // pull spinner does not stay open. Otherwise the pull stamps the label with the
                // current date and time and requests page 0 from the network.
                if (loadState != 0) {
                    if (mainListView != null) {
                        mainListView.onRefreshComplete();
                    }
                    
                } else if (orderManager != null) {
                    String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    view.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    loadState = 2;
                    orderManager.loadPage(0);
                }
            }
        });
        initScrollListener();
        mainListView.setOnScrollListener(scrollListener);
        
        listLoadingProgress = (ProgressBar) findViewById(R.id.list_loading_progressbar);
        mainProgress = (CarProgressbar) findViewById(R.id.main_loading_progressbar);
        
        noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
        // Retries page 0 from the network and swaps the no-data view for the main progress bar;
        // loadState is left as it is here.
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (orderManager != null) {
                    orderManager.loadPage(0);
                }
                hideNoData();
                showMainProgress();

            }
        });
        allEmptyView = (ViewGroup) findViewById(R.id.all_empty_data_view);
        
        categoryLayout = (View) findViewById(R.id.category_layout);
        categoryListView = (ListView) findViewById(R.id.category_listview);
        categoryAdapter = new OrderListAdapter(this.getApplicationContext());
        categoryAdapter.setCheckedChangeListener(checkListener);
        categoryAdapter.setTouchListener(touchListener);
        categoryAdapter.setClickListener(itemClickListener);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(itemSelectListener);
        categoryEmptyView = (ViewGroup) findViewById(R.id.category_empty_data_view);
        // The category empty view's refresh control is hidden; the category list only filters
        // mainAdapter and has no request of its own to retry.
        categoryEmptyView.findViewById(R.id.empty_refresh).setVisibility(View.GONE);
        
        selectTabFromIntent();
    }
    
    /**
     * setIntent must come before selectTabFromIntent, which reads getIntent; without it a relaunch
     * would keep reading the first intent's tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	setIntent(intent);
    	selectTabFromIntent();
    }
    
    /**
     * A missing key_current_tab gives -1 and leaves the tab unchanged. Otherwise setCurrentIndex
     * is called with false, and onTabSelected is called directly so the lists switch and edit mode
     * ends.
     */
    private void selectTabFromIntent() {
    	Intent intent = this.getIntent();
    	if (intent != null && tabObserver != null && tabs != null) {
    		int index = intent.getIntExtra("key_current_tab", -1);
    		if (index >= 0) {
    			tabs.setCurrentIndex(index, false);
    			tabObserver.onTabSelected(index);
    		}
    	}
    }
    
    /**
     * For views tagged with an OrderInfo, OrderActionHelper gets the first chance to act on the
     * order; the detail page opens only when it reports the action as unhandled.
     */
    private void initItemClickListener() {
    	itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object object = v.getTag();
				if (object instanceof OrderInfo) {
					OrderInfo orderInfo = (OrderInfo) object;
					boolean handled = OrderActionHelper.handleAction(getApplicationContext(), orderInfo);
					if (!handled) {
						openOrderDetail(orderInfo);
					}
				}
			}
		};
    }
    
    /**
     * Row clicks open the detail page for the order stored as the row view's tag; openOrderDetail
     * does nothing for a null tag.
     */
    private void initItemSelectListener() {
    	itemSelectListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object object = view.getTag();
				openOrderDetail((OrderInfo) object);
			}
		};
    }
    
    /**
     * On touch-down over an order that OrderStatusUtil reports as not cancellable, a toast is
     * shown and true is returned, which consumes the press so the view does not act on it. Other
     * events, untagged views and cancellable orders return false and are handled normally.
     */
    private void initTouchListener() {
    	touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					Object object = v.getTag();
					if (object == null || !(object instanceof OrderInfo)) {
						return false;
					} else if (!OrderStatusUtil.isCancellable((OrderInfo) object)) {
						Toast.makeText(getApplicationContext(), R.string.mine_order_can_not_choose_tips,
								Toast.LENGTH_SHORT).show();
						return true;
					}
				}
				return false;
			}
		};
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the start goes through the application context
     * rather than this activity; the detail page receives the order id and service type as extras.
     */
    private void openOrderDetail(OrderInfo orderInfo) {
    	if (orderInfo != null) {
            Intent toOrderDetail = new Intent();
            toOrderDetail.setClass(getApplicationContext(), OrderDetailActivity.class);
            toOrderDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            toOrderDetail.putExtra("key_order_id", orderInfo.getOrderId());
            toOrderDetail.putExtra("key_order_servicetype", orderInfo.getServiceType());
            AppUtils.startActivitySafely(getApplicationContext(), toOrderDetail);
    	}
    }
    
    /**
     * Acts only when scrolling stops with the last row visible and loadState is 0. With
     * loadingMore true it reloads page 0 from the network, showing the footer progress if orders
     * exist and the main progress otherwise. With loadingMore false it shows a no-more-data toast,
     * unless hasLoadedPage is true, in which case it calls refresh with the footer progress.
     */
    private void initScrollListener() {
    	AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (loadState != 0) {
                            return;
                        }
                        
                        if (loadingMore) {
                            if (orderManager != null) {
                                loadState = 2;
                                orderManager.loadPage(0);
                            }
                            
                            
                            if (hasOrders()) {
                                showLoadingMore();
                            } else {
                                showMainProgress();
                            }
                        } else {
                        	if (orderManager == null || !orderManager.hasLoadedPage()) {
	                            Toast.makeText(getApplicationContext(), R.string.mine_collect_no_more_data_tips,
	                                    Toast.LENGTH_SHORT).show();
	                            return;
	                        } else {
	                            loadState = 2;
	                            orderManager.refresh();
	                            showLoadingMore();
	                        }
                        }
                    }
                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		};
    	// PauseOnScrollListener pauses image loading during both scroll and fling and passes
    	// scroll callbacks on to the listener above.
    	scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true, listener);
    }
    
    /**
     * Writes the new check state into the row's OrderInfo and then refreshes the count and
     * select-all texts; views without an OrderInfo tag are ignored.
     */
    private void initCheckListener() {
    	checkListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Object tag = buttonView.getTag();
				if (tag != null && tag instanceof OrderInfo) {
					((OrderInfo) tag).setChecked(isChecked);
					updateEditTexts();
				}
			}
		};
    }
    
    /**
     * Titles are set before the observer is attached. Tab 0 shows the main list; any other index
     * filters the main data into the category list. Every switch leaves edit mode, so checks made
     * in one list do not carry over into the other.
     */
    private void initTabs(Resources resources) {
        refreshTabTitles();
        tabObserver = new CommonTabs.TabObserver() {
			@Override
			public void onTabSelected(int index) {
				if (index == TAB_ALL) {
					showMainList();
				} else {
					filterByTab(index);
					showCategoryList();
				}
				exitEditMode();
			}
        };
        tabs.setTabObserver(tabObserver);
    }
    
    /**
     * 刷新tab标题
     */
    private void refreshTabTitles() {
        // The selected index is read before setTabTitles and applied again afterwards, with false,
        // so rebuilding the titles keeps the same tab selected.
        int index = tabs.getCurrentIndex();
        ArrayList<String> titles = new ArrayList<String>();
        String format = getString(R.string.mine_order_main_tab_count);
        String titleAll = getString(R.string.mine_order_main_tab_all);
        // With allCount 3, the title is the all-tab text followed by the count format applied to
        // 3; with allCount 0, the count part is left off.
        String title = (allCount > 0) ? titleAll + String.format(format, allCount) : titleAll;
        titles.add(title);
        String titleWaitPay = getString(R.string.mine_order_main_tab_wait_pay);
        title = (waitPayCount > 0) ? titleWaitPay + String.format(format, waitPayCount) : titleWaitPay;
        titles.add(title);
        String titleNotUse = getString(R.string.mine_order_main_tab_not_use);
        title = (notUseCount > 0) ? titleNotUse + String.format(format, notUseCount) : titleNotUse;
        titles.add(title);
        String titleRefund = getString(R.string.mine_order_main_tab_refund);
        title = (refundCount > 0) ? titleRefund + String.format(format, refundCount) : titleRefund;
        titles.add(title);
        tabs.setTabTitles(titles);
        tabs.setCurrentIndex(index, false);
    }
    
    /**
     * Maps tab 1 to state 1, tab 2 to state 2 and tab 3 to states 4 and 5; any other index passes
     * an empty state list. The edit text is hidden on tabs 2 and 3. The result is copied from
     * mainAdapter, so this must run again whenever the main data changes.
     */
    private void filterByTab(int index) {
        boolean showEdit = true;
        ArrayList<Integer> states = new ArrayList<Integer>();
        switch (index) {
        case 1:
            states.add(1);
            break;
        case 2:
            states.add(2);
            showEdit = false;
            break;
        case 3:
            states.add(4);
            states.add(5);
            showEdit = false;
            break;
        default:
            break;
        }
        if (actionBar != null) {
        	actionBar.setRightTextVisibility(showEdit ? View.VISIBLE : View.GONE);
        }
        ArrayList<OrderInfo> orders = null;
        if (mainAdapter != null) {
        	orders = mainAdapter.getOrdersByStates(states);
        }
        if (categoryAdapter != null) {
        	categoryAdapter.setData(orders);
        	categoryAdapter.notifyDataSetChanged();
        }
    }
    
    private void showMainList() {
        if (allLayout != null) {
            allLayout.setVisibility(View.VISIBLE);
        }
        if (categoryLayout != null) {
            categoryLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows either the filtered list or its empty view, depending on categoryAdapter.hasData; call
     * it after filterByTab so the check sees the new subset.
     */
    private void showCategoryList() {
        if (allLayout != null) {
            allLayout.setVisibility(View.GONE);
        }
        if (categoryLayout != null) {
            categoryLayout.setVisibility(View.VISIBLE);
        }
        if (categoryListView != null && categoryAdapter != null) {
            if (!categoryAdapter.hasData()) {
                showCategoryEmptyView();
                categoryListView.setVisibility(View.GONE);
            } else if (categoryAdapter != null) {
                hideCategoryEmptyView();
                categoryListView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * The Handler is created on the main thread in onCreate, so messages are handled on the UI
     * thread. Each message first resets loadState and is dropped once destroyed is set; some
     * branches then start a new load and set loadState back to 2.
     */
    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                loadState = 0;
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                // Parses the page, then shows the list, or the empty view with edit mode ended
                // when no orders remain. It clears loadingMore and every progress indicator and
                // ends any pending pull.
                case 41000:
                	parseOrderResponse(msg);
                    if (hasOrders()) {
                        showMainListView();
                    } else {
                        hideMainListView();
                        showAllEmptyView();
                    	exitEditMode();
                    }
                    loadingMore = false;
                    hideMainProgress();
                    hideLoadingMore();
                    hideNoData();
                    if (mainListView != null) {
                        mainListView.onRefreshComplete();
                    }
                    break;
                // Orders already loaded stay on screen; the no-data view appears only when nothing
                // is loaded. The error in msg.obj is then reported.
                case 41001:
                    hideMainProgress();
                    hideLoadingMore();
                    hideAllEmptyView();
                    if (!hasOrders()) {
                        showNoData();
                        exitEditMode();
                    } else {
                        showMainListView();
                    }

                    NetErrorHandler.handleError(getApplicationContext(), msg.obj,
                            getString(R.string.request_data_error_tips));
                    if (mainListView != null) {
                        mainListView.onRefreshComplete();
                    }
                    break;
                // Parses the page without touching the pull or footer progress. If orders arrived,
                // loadingMore lets the next end-of-list scroll fetch from the network; if none
                // arrived, updateEmptyState starts that fetch at once.
                case 41002:
                	parseOrderResponse(msg);
                	hideMainProgress();
                    if (hasOrders()) {
                    	loadingMore = true;
                    }
                    updateEmptyState();
                    break;
                    
                // Replaces the main progress with a network request for page 0 and shows the
                // progress bar again while it runs.
                case 41003:
                	hideMainProgress();
                	if (orderManager != null) {
                		loadState = 2;
                		orderManager.loadPage(0);
                		showMainProgress();
                	}
                	break;
                case 42000:
                	showLoadingDialog();
                	break;
                case 42001: //提交订单成功
                	hideLoadingDialog();
                	resetEditTexts();
                	// msg.obj is expected to be the list of deleted orders.
                	applyMessageData(msg);
                	Toast.makeText(getApplicationContext(), R.string.mine_order_delete_success_tips, Toast.LENGTH_SHORT)
                		.show();
                	break;
                // On failure only the dialog closes and the error is reported; edit mode and the
                // checked orders are kept.
                case 42002:
                	hideLoadingDialog();
                	NetErrorHandler.handleError(getApplicationContext(), msg.obj,
                            getString(R.string.operation_error));
                	break;
                    
                // These codes only re-check the empty state, which starts a network load of page 0
                // when no orders are loaded.
                case 43002:
                case 43004:
                case 43006:
                case 45001:
                case 70001:
                case 70004:
                    updateEmptyState();
                	break;
                }
            }
        };
        orderManager.setHandler(handler);
    }
    
    /**
     * 提交订单成功后，获取response中的数据并刷新视图
     * 
     * @param msg
     */
    private void applyMessageData(Message msg) {
        // Orders are removed from both adapters because the category list holds a subset of the
        // main list. The empty-state check afterwards reloads page 0 if the last order was
        // deleted.
        ArrayList<OrderInfo> orders = (ArrayList<OrderInfo>) msg.obj;
        if (mainAdapter != null) {
            mainAdapter.removeOrders(orders);
            mainAdapter.notifyDataSetChanged();
        }
        if (categoryAdapter != null) {
            categoryAdapter.removeOrders(orders);
            categoryAdapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }
    
    /**
     * 因为订单列表数据可能变化，所以用此方法刷新视图使得能够正确的显示状态
     */
    private void updateEmptyState() {
        // With orders, the list is shown and setRefreshing(false) is called. With none, every
        // content view is hidden and page 0 is fetched behind the main progress bar, with
        // loadState 2 so pulls and scroll loads wait for it.
        if (hasOrders()) {
            showMainListView();
            if (mainListView != null){
                mainListView.setRefreshing(false);
            }
        } else {
            hideNoData();
            hideMainListView();
            hideAllEmptyView();
            if (orderManager != null) {
                loadState = 2;
                orderManager.loadPage(0);
            }
            showMainProgress();
        }
    }
    
    /**
     * 从message中解析出order列表数据并刷新视图
     * 
     * @param msg
     */
    private void parseOrderResponse(Message msg) {
        // Returns with nothing changed unless msg.obj is a HashMap and the main views exist, so a
        // bad payload leaves counts, titles and the category list as they were.
        if (msg.obj == null || !(msg.obj instanceof HashMap) || mainAdapter == null
                || mainListView == null) {
            return;
        } 
        
        
        
        HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
        ArrayList<OrderInfo> orders = (ArrayList<OrderInfo>) resultMap.get("key_order_infos");
        supportPayTypes = (ArrayList<Integer>) resultMap.get("key_support_pay_type");
        // arg1 is the page index: page 0 replaces the list, and later pages append to it.
        if (msg.arg1 == 0) { // 表示加载页面索引是0
            mainAdapter.setData(orders);
        } else {
            // Later pages are appended in place to the adapter's current list; if the adapter
            // holds no list yet, the page becomes the list.
            ArrayList<OrderInfo> currentOrders = mainAdapter.getData();
            if (currentOrders != null) {
                currentOrders.addAll(orders);
            } else {
                mainAdapter.setData(orders);
            }
        }
        mainAdapter.notifyDataSetChanged();
        // Counts come from the whole merged list: 10 orders with 3 in state 1, 2 in state 2 and
        // one each in states 4 and 5 give tab counts 10, 3, 2 and 2.
        allCount = mainAdapter.getCount();
        ArrayList<OrderInfo> waitPayOrders = mainAdapter.getOrdersByState(1);
        waitPayCount = (waitPayOrders == null) ? 0 : waitPayOrders.size();
        ArrayList<OrderInfo> notUseOrders = mainAdapter.getOrdersByState(2);
        notUseCount = (notUseOrders == null) ? 0 : notUseOrders.size();
        ArrayList<Integer> states = new ArrayList<Integer>();
        states.add(4);
        states.add(5);
        ArrayList<OrderInfo> refundingOrders = mainAdapter.getOrdersByStates(states);
        refundCount = (refundingOrders == null) ? 0 : refundingOrders.size();
        refreshTabTitles();
        // A category tab that is showing is filtered again from the new data so it does not keep
        // stale orders.
        if (tabs != null) {
        	final int index = tabs.getCurrentIndex();
        	if (index != 0) {
        		filterByTab(index);
        		showCategoryList();
        	}
        }
    }

    /**
     * These show and hide helpers skip null views and call setVisibility only when the visibility
     * actually changes.
     */
    private void showMainListView() {
        if (mainListView != null && mainListView.getVisibility() != View.VISIBLE) {
            mainListView.setVisibility(View.VISIBLE);
        }
    }

    private void hideMainListView() {
        if (mainListView != null && mainListView.getVisibility() != View.GONE) {
            mainListView.setVisibility(View.GONE);
        }
    }

    private void showMainProgress() {
        if (mainProgress != null && mainProgress.getVisibility() != View.VISIBLE) {
            mainProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideMainProgress() {
        if (mainProgress != null && mainProgress.getVisibility() != View.GONE) {
            mainProgress.setVisibility(View.GONE);
        }
    }

    private void showLoadingMore() {
        if (listLoadingProgress != null && listLoadingProgress.getVisibility() != View.VISIBLE) {
            listLoadingProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingMore() {
        if (listLoadingProgress != null && listLoadingProgress.getVisibility() != View.GONE) {
            listLoadingProgress.setVisibility(View.GONE);
        }
    }
    
    private void showNoData() {
    	if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
    		noDataView.setVisibility(View.VISIBLE);
    	}
    }
    
    private void hideNoData() {
    	if (noDataView != null && noDataView.getVisibility() != View.GONE) {
    		noDataView.setVisibility(View.GONE);
    	}
    }
    
    private void showAllEmptyView() {
    	if (allEmptyView != null && allEmptyView.getVisibility() != View.VISIBLE) {
    		allEmptyView.setVisibility(View.VISIBLE);
    	}
    }
    
    private void hideAllEmptyView() {
    	if (allEmptyView != null && allEmptyView.getVisibility() != View.GONE) {
    		allEmptyView.setVisibility(View.GONE);
    	}
    }

    private void showCategoryEmptyView() {
    	if (categoryEmptyView != null && categoryEmptyView.getVisibility() != View.VISIBLE) {
    		categoryEmptyView.setVisibility(View.VISIBLE);
    	}
    }
    
    private void hideCategoryEmptyView() {
    	if (categoryEmptyView != null && categoryEmptyView.getVisibility() != View.GONE) {
    		categoryEmptyView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Every empty-state decision uses the main list, never the filtered category list.
     */
    public boolean hasOrders() {
        return (mainAdapter != null && mainAdapter.hasData()) ? true : false;
    }
    
    /**
     * On confirm, the checked orders are passed to orderManager.submitOrders. The handler's 42000
     * to 42002 branches then show the loading dialog, remove the deleted orders or report the
     * error. Cancel only closes the dialog and keeps the selection.
     */
    private void confirmDelete(final ArrayList<OrderInfo> orders) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.mine_order_delete_dialog_title);
    	builder.setMessage(R.string.mine_order_delete_dialog_message);
    	builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton)
    		{
    			if (orderManager != null) {
    				orderManager.submitOrders(orders);
    			}
    			dialog.dismiss();
    		}
    	});
    	builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton)
    		{
    			dialog.dismiss();
    		}
    	});
    	builder.create().show();
    }
    
    /**
     * Only the visible tab's adapter gets selection mode, and the other adapter is switched off,
     * so check boxes never show in the hidden list; the count texts start again from zero.
     */
    private void enterEditMode() {
    	editing = true;
    	if (editTitlebar != null) {
    		editTitlebar.setVisibility(View.VISIBLE);
    	}
    	if (bottomLayout != null) {
    		bottomLayout.setVisibility(View.VISIBLE);
    	}
    	if (isAllTabSelected()) {
    		mainAdapter.setSelectionMode(true);
    		mainAdapter.notifyDataSetChanged();
    		categoryAdapter.setSelectionMode(false);
    		categoryAdapter.notifyDataSetChanged();
    	} else {
    		mainAdapter.setSelectionMode(false);
    		mainAdapter.notifyDataSetChanged();
    		categoryAdapter.setSelectionMode(true);
    		categoryAdapter.notifyDataSetChanged();
    	}
    	resetEditTexts();
    }
    
    /**
     * Clears selection mode and every check in both adapters, not just the visible one, so the
     * next edit session starts with nothing checked.
     */
    private void exitEditMode() {
    	editing = false;
        if (editTitlebar != null) {
            editTitlebar.setVisibility(View.GONE);
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }
        mainAdapter.setSelectionMode(false);
        mainAdapter.setAllChecked(false);
        mainAdapter.notifyDataSetChanged();
        categoryAdapter.setSelectionMode(false);
        categoryAdapter.setAllChecked(false);
        categoryAdapter.notifyDataSetChanged();
        resetEditTexts();
    }
    
    /**
     * Sets the zero-selection texts directly without reading any adapter; used on entering edit
     * mode, on leaving it and after a successful deletion.
     */
    private void resetEditTexts() {
    	if (chooseTips != null) {
    		chooseTips.setText(R.string.mine_collect_choose_nothing);
    	}
    	if (deleteButton != null) {
    		deleteButton.setText(String.format(deleteTextFormat, 0));
    	}
    	if (chooseAllView != null) {
    		chooseAllView.setText(R.string.mine_collect_choose_all);
    	}
    }
    
    /**
     * Example: with 2 of 5 orders checked in the visible adapter, the tips show chooseCountFormat
     * with 2, the delete button shows deleteTextFormat with 2, and the toggle keeps its select-all
     * text because not all orders are checked.
     */
    private void updateEditTexts() {
    	int count = 0;
    	boolean isAllChecked = false;
    	ArrayList<OrderInfo> orders = null;
		OrderListAdapter adapter = getCurrentAdapter();
		if (adapter != null) {
			orders = adapter.getCheckedOrders();
			isAllChecked = adapter.isAllChecked();
		}
		count = (orders == null) ? 0 : orders.size();
    	
    	if (chooseTips != null) {
			if (count == 0) {
				chooseTips.setText(R.string.mine_collect_choose_nothing);
			} else {
				chooseTips.setText(String.format(chooseCountFormat, count));
			}
    	}
    	if (deleteButton != null) {
    		deleteButton.setText(String.format(deleteTextFormat, count));
    	}
    	if (chooseAllView != null) {
    		if (isAllChecked) {
    			chooseAllView.setText(R.string.mine_collect_cancel_choose_all);
    		} else {
    			chooseAllView.setText(R.string.mine_collect_choose_all);
    		}
    	}
    }
    
    /**
     * Tab 0 uses mainAdapter and every other tab uses categoryAdapter; once tabs is null after
     * onDestroy, isAllTabSelected is false and categoryAdapter is returned.
     */
    private OrderListAdapter getCurrentAdapter() {
    	return isAllTabSelected() ? mainAdapter : categoryAdapter;
    }
    
    private boolean isAllTabSelected() {
    	return tabs != null && tabs.getCurrentIndex() == TAB_ALL;
    }

	/**
	 * Drops the handler reference, releases and clears the tabs, then destroys the controller;
	 * handleMessage separately returns early once destroyed is set.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
		if (tabs != null) {
			tabs.release();
			tabs = null;
		}
		OrderController.destroy();
		orderManager = null;
	}

	/**
	 * Back first leaves edit mode; only a press made outside edit mode closes the page.
	 */
	@Override
	public void onBackPressed() {
		if (editing) {
			exitEditMode();
		} else {
			super.onBackPressed();
		}
	}
}
