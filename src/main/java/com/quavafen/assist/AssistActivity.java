/*
 * Runs the emergency-assist screen. It shows six equally sized tiles that open settings, nearby
 * services, accident handling, the fault-light page, phone books and road help, plus a flashlight
 * toggle and the user's current address. onCreate binds the views first and then loads data.
 * initData asks LocationService for a fix and reads the city's pair of accident phone numbers from
 * the shared AssistDataManager. The location arrives in onLocationReceived, either from the
 * service or replayed from the manager on each resume, and a map pick returned to onActivityResult
 * can override it; mMyLocation and the address text feed the share, map-edit and phone-book
 * intents. The flashlight controller is built lazily on the first tap from the holder of the
 * on-screen SurfaceView, and it is released on every pause.
 */
package com.quavafen.assist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.quavafen.assist.accident.AccidentCameraActivity;
import com.quavafen.assist.arround.AssistAroundActivity;
import com.quavafen.assist.phonebook.AssistPhoneBookActivity;
import com.quavafen.assist.setting.AssistSettingActivity;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.carlife.map.activity.MapSelectActivity;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.RateLimiter;
import com.quavafen.utils.TintUtils;
import com.quavafen.view.component.CallTipPopup;

/**
 * Acts as the single click listener for every tile and button, and as the callback that receives
 * location fixes.
 */
public class AssistActivity extends BaseDialogActivity implements View.OnClickListener,
        LocationService.LocationCallback {

    private static final float DEFAULT_ZOOM = 19f;

    /**
     * Null until the first flashlight tap, and set back to null by releaseFlashlight, so the next
     * tap builds a fresh controller from the current mSurfaceHolder.
     */
    private FlashlightController mFlashLightController;
    /**
     * first is the accident number and second is the highway number, in the order
     * getAccidentPhones builds them; showPhoneBookDialog uses them both as labels and as call
     * targets.
     */
    private Pair<String, String> mAccidentPhones;
    private AssistDataManager dataManager;
    private TextView mCurrentLocationText;
    /**
     * Assigned only in surfaceChanged, so it stays null until the surface has been given a size.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Shared by every click in onClick, so a tap on any control counts against the same interval.
     */
    private RateLimiter mClickLimiter;
    private TextView mFlashLightText;
    private View mTrafficSolutionView;
    private View mTroubleLightView;
    private View mPhoneBookView;
    private View mAroundView;
    private View mFlashLightView;
    private View mRoadHelpView;
    private TextView mSettingText;
    /**
     * Null until a fix arrives or the map picker returns a place; send-location refuses to share
     * while it is null.
     */
    private LatLng mMyLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views must be bound before initData registers for location, because
        // onLocationReceived writes into mCurrentLocationText.
        setContentView(R.layout.assist_emergency_layout);
        initViews();
        initData();
    }

    private void initViews() {
        mSettingText = (TextView) findViewById(R.id.carlife_assit_setting);
        mSettingText.setOnClickListener(this);

        mFlashLightText = (TextView) findViewById(R.id.carlife_assist_flashlight_text);
        mFlashLightView = findViewById(R.id.carlife_assist_flashlight);
        mFlashLightView.setOnClickListener(this);

        mAroundView = findViewById(R.id.carlife_assist_service_arround);
        mAroundView.setOnClickListener(this);

        mTrafficSolutionView = findViewById(R.id.carlife_assist_traffic_solution);
        mTrafficSolutionView.setOnClickListener(this);

        mTroubleLightView = findViewById(R.id.carlife_assist_trouble_light);
        mTroubleLightView.setOnClickListener(this);

        mPhoneBookView = findViewById(R.id.carlife_assist_phonebook);
        mPhoneBookView.setOnClickListener(this);

        mRoadHelpView = findViewById(R.id.carlife_assist_road_help);
        mRoadHelpView.setOnClickListener(this);

        // The edit-location button is not kept in a field; it only opens the map picker through
        // onClick.
        findViewById(R.id.carlife_assist_edit_loc_bt).setOnClickListener(this);

        ImageView mBackImg = (ImageView)findViewById(R.id.back);
        mBackImg.setOnClickListener(this);
        // Tints the back arrow white to match the screen.
        TintUtils.tintImage(mBackImg, Color.WHITE);

        findViewById(R.id.carlife_assist_send_location).setOnClickListener(this);
        mCurrentLocationText = (TextView) findViewById(R.id.carlife_assist_curlocation);

        // Must run after the findViewById calls above, because it reads and changes the layout
        // params of the six tile views.
        resizeButtons();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // The surface is drawn above the window, with a black background and the transparent
        // format set below; its holder is what FlashlightController receives.
        surfaceView.setZOrderOnTop(true);
        surfaceView.setBackgroundColor(Color.BLACK);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Captures the holder once the surface has a size, for the next
                // FlashlightController that gets built.
                mSurfaceHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * Gives all six tiles the same size, based on the left margin of the around tile. Width is the
     * screen width minus three such margins, and height is half the width. For example, a 1080 px
     * screen with a 20 px margin gives 1020 × 510. The params are changed in place before the
     * first layout, so no extra setLayoutParams call is made.
     */
    private void resizeButtons() {
        ViewGroup.MarginLayoutParams aroundParams = (ViewGroup.MarginLayoutParams) mAroundView.getLayoutParams();
        int width = (DensityUtils.screenWidth - aroundParams.leftMargin * 3);
        int height = width / 2;
        aroundParams.width = width;
        aroundParams.height = height;

        ViewGroup.MarginLayoutParams trafficParams = (ViewGroup.MarginLayoutParams) mTrafficSolutionView.getLayoutParams();
        trafficParams.width = width;
        trafficParams.height = height;

        ViewGroup.MarginLayoutParams troubleParams = (ViewGroup.MarginLayoutParams) mTroubleLightView.getLayoutParams();
        troubleParams.width = width;
        troubleParams.height = height;

        ViewGroup.MarginLayoutParams phoneParams = (ViewGroup.MarginLayoutParams) mPhoneBookView.getLayoutParams();
        phoneParams.width = width;
        phoneParams.height = height;

        ViewGroup.MarginLayoutParams flashParams = (ViewGroup.MarginLayoutParams) mFlashLightView.getLayoutParams();
        flashParams.width = width;
        flashParams.height = height;

        ViewGroup.MarginLayoutParams roadParams = (ViewGroup.MarginLayoutParams) mRoadHelpView.getLayoutParams();
        roadParams.width = width;
        roadParams.height = height;
    }

    private void initData() {
        // Shared singleton, so the location stored here is still seen after this activity is
        // recreated.
        dataManager = AssistDataManager.getInstance();
        mClickLimiter = new RateLimiter();

        // 获取用户地理位置
        LocationService.getInstance(this).requestLocation(this);

        // Runs before the accident numbers are read; if logged in, it copies the locally saved
        // phone books and car into the account.
        dataManager.syncDefaultPhoneBooks();
        CityInfo cityInfo = LocationService.getInstance(this).getCurrentCity();
        // getCurrentCity falls back to the unknown city, whose code is null: getAccidentPhones then
        // gives the default numbers.
        mAccidentPhones = dataManager.getAccidentPhones(cityInfo.cityCode);
    }

    /**
     * Every tap goes through the rate limiter first, and one that comes too soon after the last
     * click is dropped whatever its target.
     */
    @Override
    public void onClick(View v) {
        if (!mClickLimiter.isGlobalIntervalElapsed()) {
            return;
        }

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.carlife_assit_setting: {
                startActivity(new Intent(this, AssistSettingActivity.class));
                break;
            }
            case R.id.carlife_assist_flashlight: {
                // Built on demand; if the surface has not been sized yet, this passes a null
                // holder.
                if (mFlashLightController == null) {
                    mFlashLightController = new FlashlightController(mSurfaceHolder);
                }

                // Toggles according to the state the controller reports. The tile background and
                // label change only when turnOn or turnOff returns true; otherwise a toast appears
                // and the UI keeps its old state.
                if (mFlashLightController.isTorchOn()) {
                    if (mFlashLightController.turnOff()) {
                        mFlashLightView.setBackgroundResource(R.drawable.assist_flashlight_bg);
                        mFlashLightText.setText(R.string.assist_flashlight_close);
                    } else {
                        Toast.makeText(this, getString(R.string.assist_flashlight_close_failed), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (mFlashLightController.turnOn()) {
                        mFlashLightView.setBackgroundResource(R.drawable.assist_flashlight_open_bg);
                        mFlashLightText.setText(R.string.assist_flashlight_open);
                    } else {
                        Toast.makeText(this, getString(R.string.assist_flashlight_open_failed), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.carlife_assist_service_arround: {
                Intent intent = new Intent(this, AssistAroundActivity.class);
                // Passes the address as it is displayed, which is empty or the layout's default
                // text until a location arrives.
                intent.putExtra("address", mCurrentLocationText.getText().toString());
                startActivity(intent);
                break;
            }
            case R.id.carlife_assist_traffic_solution: {
                showTrafficDialog();
                break;
            }
            case R.id.carlife_assist_trouble_light: {
                AppUtils.openWebViewNoHead(this, AssistConfig.getLampListUrl(), getString(R.string.assist_trouble_light));
                break;
            }
            case R.id.carlife_assist_phonebook: {
                showPhoneBookDialog();
                break;
            }
            case R.id.carlife_assist_road_help: {
                Intent intent = new Intent(this, AssistPhoneBookActivity.class);
                // Sends funid 3 together with a display name and the address; the phone-book
                // dialog sends 2 and 7 for its own entries.
                intent.putExtra("funid", 3);
                intent.putExtra("name", getString(R.string.assist_roadhelp));
                intent.putExtra("address", mCurrentLocationText.getText().toString());
                startActivity(intent);
                break;
            }
            case R.id.carlife_assist_edit_loc_bt: {
                Intent intent = new Intent(this, MapSelectActivity.class);
                // Seeds the picker with the current coordinates when they are known; if they are
                // not, the picker gets no position extras.
                if (mMyLocation != null) {
                    intent.putExtra("position_latitude", mMyLocation.latitude);
                    intent.putExtra("position_longitude", mMyLocation.longitude);
                }
                // Request code 106 must match the check in onActivityResult, or the picked place
                // is ignored.
                startActivityForResult(intent, 106);
                break;
            }
            case R.id.carlife_assist_send_location: {
                // buildShareUrl reads mMyLocation's coordinates, so sharing waits until a location
                // exists.
                if (mMyLocation == null) {
                    Toast.makeText(this, getString(R.string.carlife_proxy_locating), Toast.LENGTH_SHORT).show();
                    break;
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.map_mylocation_send_title));
                // The message combines the displayed address and the share link built from the
                // coordinates.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(
                        R.string.assist_send_location_message,
                        mCurrentLocationText.getText(), buildShareUrl()));
                // startActivitySafely launches the chooser, so a missing share target does not get
                // its own handling here.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtils.startActivitySafely(this, Intent.createChooser(sendIntent,
                        getString(R.string.map_mylocation_send_title)));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Joins latitude and longitude with an underscore into the loc query parameter; for example,
     * 39.9 and 116.4 give loc=39.9_116.4. Callers must check that mMyLocation is not null first.
     */
    private String buildShareUrl() {
        String loc = mMyLocation.latitude + "_" + mMyLocation.longitude;
        String url = "http://app.example/share/mapredrict?loc=" + loc;
        return url;
    }

    @Override
    public void onLocationReceived(LocationInfo info) {
        // A null info is ignored, so the previous coordinates and address stay; onResume relies on
        // this when the manager holds no location yet.
        if (info != null) {
            mMyLocation = info.getLatLng();
            String loc = info.getAddress();
            mCurrentLocationText.setText(loc);
            // Stores the fix in the shared manager, so onResume can replay it and a later map pick
            // can edit it in place.
            dataManager.setLocation(info);
        }
    }
    /**
     * Appends the accident and highway numbers to entries 1 and 2 of the string array, so the
     * array needs at least three entries. Entries 0 and 3 open the phone-book activity with funid
     * 2 and 7. Entries 1 and 2 ask for confirmation before dialing the matching number.
     */
    private void showPhoneBookDialog() {
        final String[] items = getResources().getStringArray(R.array.assist_phone_book);
        items[1] = items[1] + "(" + mAccidentPhones.first + ")";
        items[2] = items[2] + "(" + mAccidentPhones.second + ")";

        new AlertDialog.Builder(this)
                .setTitle(R.string.assist_phone_book_dialog_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                Intent intent = new Intent(AssistActivity.this, AssistPhoneBookActivity.class);
                                intent.putExtra("funid", 2);
                                intent.putExtra("name", items[0]);
                                intent.putExtra("address", mCurrentLocationText.getText().toString());
                                startActivity(intent);
                                break;
                            }
                            case 1: {
                                new AlertDialog.Builder(AssistActivity.this)
                                        .setTitle(R.string.carlife_detail_call)
                                        .setMessage(getString(R.string.assist_attend_call) + mAccidentPhones.first)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Starts the call and then shows a call tip popup,
                                                // built with the application context.
                                                AppUtils.callPhone(AssistActivity.this, mAccidentPhones.first);
                                                new CallTipPopup(getApplicationContext()).show();
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null)
                                        .show();
                                break;
                            }
                            case 2: {
                                new AlertDialog.Builder(AssistActivity.this)
                                        .setTitle(R.string.carlife_detail_call)
                                        .setMessage(getString(R.string.assist_attend_call) + mAccidentPhones.second)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppUtils.callPhone(AssistActivity.this, mAccidentPhones.second);
                                                new CallTipPopup(getApplicationContext()).show();
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null)
                                        .show();
                                break;
                            }
                            case 3: {
                                Intent intent = new Intent(AssistActivity.this, AssistPhoneBookActivity.class);
                                intent.putExtra("funid", 7);
                                intent.putExtra("name", items[3]);
                                intent.putExtra("address", mCurrentLocationText.getText().toString());
                                startActivity(intent);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Entry 0 opens the accident camera and entry 1 opens the blame web page; any other index does
     * nothing.
     */
    private void showTrafficDialog() {
        final String[] items = getResources().getStringArray(R.array.assist_traffic_solution);
        new AlertDialog.Builder(this)
                .setTitle(R.string.assist_accident_camara)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                Intent intent = new Intent(AssistActivity.this, AccidentCameraActivity.class);
                                startActivity(intent);
                                break;
                            }
                            case 1: {
                                String url = AssistConfig.getAccidentBlameUrl();
                                AppUtils.openWebViewNoHead(AssistActivity.this, url, getString(R.string.assist_accident_blame));
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays the location held by the shared manager, so a fix or map pick made while this
        // screen was away is shown; a null value leaves the current display as it is.
        onLocationReceived(dataManager.getLocation());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause turns the torch off whenever the screen leaves the foreground; the
        // next tap builds a new controller.
        releaseFlashlight();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy; if onPause has already released the controller, the null
        // field makes this do nothing.
        releaseFlashlight();
        super.onDestroy();
    }

    private void releaseFlashlight() {
        if (mFlashLightController != null) {
            // Turns the torch off before release, then clears the field so that no later tap
            // reuses the released controller.
            if (mFlashLightController.isTorchOn()) {
                mFlashLightController.turnOff();
            }
            mFlashLightController.release();
            mFlashLightController = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on a successful result for request 106, and then reads data's extras.
        if (resultCode == RESULT_OK) {
            if (requestCode == 106) {
                String name = data.getStringExtra("selected_position");
                // A missing extra defaults to 0, which would place the location at (0, 0).
                double latitude = data.getDoubleExtra("selected_postion_latitude", 0);
                double longitude = data.getDoubleExtra("selected_postion_longtude", 0);
                mMyLocation = new LatLng(latitude, longitude);
                mCurrentLocationText.setText(name);

                // Updates the shared LocationInfo in place, so the replay in onResume, which runs
                // after this callback, shows the picked place and not the earlier fix; if no info
                // exists, onResume passes null and the pick stays on screen.
                LocationInfo info = dataManager.getLocation();
                if (info != null) {
                    info.setAddress(name);
                    info.setLatLng(mMyLocation);
                }
            }
        }
    }
}
