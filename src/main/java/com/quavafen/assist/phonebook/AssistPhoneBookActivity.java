/*
 * Shows a phone book list for a plan id passed in the intent, picking the list view by that id and
 * filling it from a network fetch. onCreate runs its three steps in order: the load callback is
 * built first because initContent hands it to the fetch, and the views are bound before
 * initContent uses the container and action bar. When the fetch succeeds, the entry the user last
 * chose for the matching service type is moved to the top of the list. A refresh button restarts
 * location, and the result updates the address line and the shared data manager's location.
 */
package com.quavafen.assist.phonebook;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavafen.assist.AssistDataManager;
import com.quavafen.assist.AssistNetController;
import com.quavafen.assist.phonebook.callinsurance.InsuranceListView;
import com.quavafen.assist.phonebook.roadassist.RoadAssitsContentView;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;

/**
 * 电话本列表activity
 */
public class AssistPhoneBookActivity extends BaseDialogActivity implements View.OnClickListener, LocationService.LocationCallback {

    //方案ID
    public static final String EXTRA_FUNID = "funid";
    //地名
    public static final String EXTRA_NAME = "name";
    //详细地址
    public static final String EXTRA_ADDRESS = "address";
    //容器
    private ViewGroup container;
    //电话本管理类
    private AssistDataManager phoneBookManager;
    //位置刷新按钮
    private Button refreshButton;
    //位置刷新进度
    private ProgressBar progressBar;
    //当前位置地址
    private TextView locationTip;
    //actionbar
    private CompActionBar actionBar;
    //列表控件
    private PhoneBookListView listView;
    //加载回调
    private AssistNetController.PhoneBookListCallback loadCallback;
    //方案id
    private int funId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assist_phonebook_layout);

        initCallback();
        initViews();
        initContent();
    }

    /**
     * 初始化网络回调
     */
    private void initCallback() {
        // The loading dialog opens before the request is sent and is closed by whichever of
        // onSuccess or onFailure runs.
        showLoadingDialog();

        loadCallback = new AssistNetController.PhoneBookListCallback() {

            @Override
            public void onSuccess(ArrayList<PhoneBookInfo> array) {
                hideLoadingDialog();

                // 找出上次使用的条目id，将其排到列表首位
                long lastid = -1;
                // For funId 7 the last choice is the preferred insurer, the stored phone book entry
                // of service type 18; otherwise it is the stored phone book entry for a service
                // type. funId 3 maps to service type 11 and 2 to 18, the reverse of ProxyActivity's
                // mapping; any other funId looks up type 0.
                if(funId == 7){
                    PhoneBookInfo info = phoneBookManager.getPhoneBook(18);
                    if(info!=null){
                        lastid = info.infoId;
                    }
                }else{
                    int serviceType = 0;
                    if(funId == 3){
                        serviceType = 11;
                    }else if(funId == 2){
                        serviceType = 18;
                    }
                    PhoneBookInfo bookInfo = phoneBookManager.getPhoneBook(serviceType);
                    if(bookInfo!=null){
                        lastid = bookInfo.infoId;
                    }
                }

                // Finds the index of the remembered entry. lastid stays -1 when nothing is stored,
                // so no item matches unless one has id -1. For ids [5, 9, 2] and lastid 9, pos
                // becomes 1; the entry is removed and reinserted at 0, giving [9, 5, 2], and the
                // others keep their order.
                int pos = -1;
                for(int i=0; i<array.size(); i++){
                    PhoneBookInfo info = array.get(i);
                    if(info.infoId == lastid){
                        pos = i;
                        break;
                    }

                }

                if(pos!=-1){
                    PhoneBookInfo info = array.remove(pos);
                    array.add(0, info);
                }

                // The list goes to whichever view initContent created. funId is read only when the
                // response arrives, so it holds the value set there.
                listView.setData(array);
            }

            @Override
            public void onFailure() {
                hideLoadingDialog();
            }
        };
    }

    /**
     * 初始化view
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.location_progressbar);
        refreshButton = (Button) findViewById(R.id.location_refreshbt);
        locationTip = (TextView) findViewById(R.id.location_tip);
        refreshButton.setOnClickListener(this);
        actionBar = (CompActionBar) findViewById(R.id.actionbar);
        actionBar.setMenuItemDrawable(0);
        actionBar.setUpDefaultToBack(this);
        container = (ViewGroup) findViewById(R.id.carlife_proxy_container);
    }

    /**
     * 初始化内容
     */
    private void initContent() {
        phoneBookManager = AssistDataManager.getInstance();
        //地址
        String address = getIntent().getStringExtra(EXTRA_ADDRESS);
        // The address line starts with the address extra until a refresh replaces it with a city
        // name.
        locationTip.setText(address);
        // 方案id
        funId = getIntent().getIntExtra(EXTRA_FUNID, 12);
        //方案名称
        String name = getIntent().getStringExtra(EXTRA_NAME);
        actionBar.setTitle(name);

        AssistNetController controller = new AssistNetController();

        //初始化到来方不同,创建的列表view不同
        switch (funId) {
            // Plans 2 and 7 share the insurance list. Plan 3 uses the road-assist view with the
            // container's top margin removed.
            case 2:
            case 7:
                listView = new InsuranceListView(this);
                break;
            case 3:
                listView = new RoadAssitsContentView(this);
                ViewGroup.MarginLayoutParams mlps = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                // The params object is changed in place. The addView call at the end of this
                // method requests a new layout, which applies the margin.
                mlps.topMargin = 0;
                break;
            default:
                break;
        }

        //获取列表内容
        controller.fetchPhoneBookList(funId, loadCallback);

        //插入列表view到容器中
        container.addView(listView.getView());
    }

    @Override
    public void onLocationReceived(LocationInfo loc) {
        // A null result leaves the address and the manager's location unchanged. The button and
        // progress bar are restored either way, so the user can try again.
        if (loc != null) {
            String address = loc.getCityName();
            locationTip.setText(address);
            phoneBookManager.setLocation(loc);
        }

        refreshButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_refreshbt:
                // The button stays hidden while a request runs, so it cannot be tapped twice;
                // onLocationReceived shows it again.
                refreshButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // This activity registers itself as the callback, so the result comes back through
                // onLocationReceived.
                LocationService.getInstance(this).addCallbackAndStart(this);
                break;
            default:
                break;
        }

    }

}
