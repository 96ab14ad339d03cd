/*
 * Lists nearby services around the user's position. On create, it shows the address passed in the
 * intent. It takes the location cached by AssistDataManager, or the LocationService LatLng when
 * none is cached, and asks AssistNetController for the around list. The result fills
 * AroundAdapter, which also handles row taps. The refresh button restarts location and only
 * replaces the address text with the new city name; the list is not reloaded.
 */
package com.quavafen.assist.arround;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.quavafen.assist.AssistDataManager;
import com.quavafen.assist.AssistNetController;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;

/**
 * <P>
 * 附近推荐的主页面
 * </P>
 * 
 */
public class AssistAroundActivity extends BaseDialogActivity implements View.OnClickListener,
        AssistNetController.AroundListCallback, LocationService.LocationCallback {

    /**
     * Intent extra holding the address text shown above the list.
     */
    public static final String EXTRA_ADDRESS = "address";

    private CompActionBar actionBar;
    private ListView listView;
    private AroundAdapter adapter;
    private AssistNetController shopLoader;
    // 定位相关
    private ProgressBar progressBar;
    private Button refreshButton;
    private TextView addressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assist_arround_service_layout);

        initViews();
        loadLocation();
    }

    /**
     * <p>
     * 初始化View
     * </p>
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.assist_around_list);
        actionBar = (CompActionBar) findViewById(R.id.actionbar);
        actionBar.setUpDefaultToBack(this);

        adapter = new AroundAdapter(this);
        listView.setAdapter(adapter);
        // The adapter doubles as the item click listener, so row taps resolve against its current
        // list.
        listView.setOnItemClickListener(adapter);

        progressBar = (ProgressBar) findViewById(R.id.location_progressbar);
        refreshButton = (Button) findViewById(R.id.location_refreshbt);
        refreshButton.setOnClickListener(this);
        addressView = (TextView) findViewById(R.id.location_tip);
    }

    /**
     * <p>
     * 获取位置信息，并加载附近列表
     * </p>
     */
    private void loadLocation() {
        String address = getIntent().getStringExtra(EXTRA_ADDRESS);
        addressView.setText(address);
        shopLoader = new AssistNetController();
        LocationInfo locationInfo = AssistDataManager.getInstance().getLocation();
        // The cached location wins. LocationService is consulted only when AssistDataManager has
        // none.
        LatLng point = (locationInfo != null ? locationInfo.getLatLng() : LocationService
                .getInstance(this).getLatLng());
        shopLoader.fetchAroundList(point, this);
        // Shown after the request is issued. onSuccess and onFailure both hide it.
        showLoadingDialog();
    }

    @Override
    public void onSuccess(ArrayList<AroundItem> items) {
        // The list is replaced by the new items and redrawn through notifyDataSetChanged.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        hideLoadingDialog();
    }

    @Override
    public void onFailure() {
        hideLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_refreshbt:
                // The button is hidden and the spinner shown until onLocationReceived swaps them
                // back. That happens even when info is null.
                refreshButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                LocationService.getInstance(this).addCallbackAndStart(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocationReceived(LocationInfo info) {
        // A null result leaves the previous address text in place.
        if (info != null) {
            String address = info.getCityName();
            addressView.setText(address);
        }
        refreshButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
