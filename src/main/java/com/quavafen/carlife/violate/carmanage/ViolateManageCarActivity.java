/*
 * Runs the car form as a small state machine driven by CarManager answers on a single Handler.
 * onCreate clears the picked-photo slots in ViolateConfig, builds the views, registers the handler
 * and binds the car. Typing the plate or choosing a province asks for the prefix city, and each
 * city change asks for rules that reshape the form. save and confirmDelete set pendingOp and start
 * a local or server call. The matching answer leads on to the server call, then the photo uploads,
 * then finishSaved, which closes the screen; pendingOp also blocks a second request and filters
 * out messages meant for another form.
 */
package com.quavafen.carlife.violate.carmanage;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.bean.CarsListItemInfo;
import com.quavafen.carlife.carchoose.CarChooseListActivity;
import com.quavafen.carlife.violate.ViolateConstants;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.CityRule;
import com.quavafen.carlife.violate.data.ProvinceInfo;
import com.quavafen.carlife.violate.detail.ViolateDetailActivity;
import com.quavafen.carlife.violate.province.ProvinceChooseActivity;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

/**
 * Adds a car, or edits or deletes the car of key_carinfo_data. The plate starts with a province
 * abbreviation chosen on the ProvinceInputFragment keyboard; the query cities (from the plate's
 * prefix, or a province chosen on ProvinceChooseActivity) give the city rules that decide which of
 * the engine, frame, registration, owner and phone fields are asked for. Licence photos picked on
 * ViolateManageCarLicenseUploadActivity are uploaded with the keys and tokens of the save answer.
 * <p>
 * A car of a signed-in user lives on the server; a signed-out user's car is stored in the local
 * database (selected) and sent to the server as well. Results arrive from CarManager as
 * messages: 32000-32002 for the server, 32004-32005 for the local database, 32006 for city rules.
 * <p>
 * After a save the screen closes; back_directly 1 only closes, nextPage (launch JSON) opens that
 * page, and otherwise a new car's violations are opened. btnWord replaces the save button's text.
 */
public class ViolateManageCarActivity extends BaseDialogActivity implements View.OnClickListener,
        ProvinceInputFragment.ProvinceInputListener {

    public static final String EXTRA_CAR_INFO = "key_carinfo_data";
    public static final String EXTRA_BACK_DIRECTLY = "back_directly";
    public static final String EXTRA_NEXT_PAGE = "nextPage";
    public static final String EXTRA_BTN_WORD = "btnWord";

    /**
     * Request codes that onActivityResult tells apart: province choice, licence photos and car
     * model.
     */
    private static final int REQUEST_PROVINCE = 1;
    private static final int REQUEST_LICENSE = 2;
    private static final int REQUEST_CAR_MODEL = 3;

    /**
     * Operations of CarManager.uploadCar, as the violation home reads them back.
     */
    private static final int OP_ADD = 1;
    private static final int OP_DELETE = 2;
    private static final int OP_UPDATE = 3;

    /**
     * arg1 of the local database messages 32003-32005.
     */
    private static final int LOCAL_ADD = 4;
    private static final int LOCAL_DELETE = 5;
    private static final int LOCAL_UPDATE = 6;

    private static final String DEFAULT_PROVINCE = "粤";

    private static final String PROVINCE_ABBREVIATIONS = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";

    /**
     * The car being edited, or a fresh CarInfo in add mode. Handler messages are matched to this
     * form by identity with this object, so it must stay the same object after onCreate.
     */
    private CarInfo carInfo;
    /**
     * True only when the intent carried a car. It picks the titles, shows the delete button, and
     * makes save update rather than add.
     */
    private boolean editMode;
    private int backDirectly;
    private String nextPage;

    private TextView provinceView;
    private EditText carNumEdit;
    private TextView citysView;
    private EditText engineEdit;
    private EditText shelfEdit;
    private EditText registerEdit;
    private EditText ownerNameEdit;
    private EditText ownerPhoneEdit;
    private TextView remindTimeView;
    private TextView licenseView;
    private TextView carModelView;

    private String province;
    /**
     * The form's query cities, written to the car on save; null until a prefix city, stored cities
     * or a chosen province arrive.
     */
    private List<String> cities;
    /**
     * Set once the user chose the query place; the plate prefix then no longer changes it.
     */
    private boolean citiesChosen;
    /**
     * The prefix last asked for. Repeats are skipped, and answers for an older prefix are dropped.
     */
    private String queriedPrefix;
    /**
     * Rules for the current cities. They are null while a query is out or when none came back, and
     * then save enforces no field rule.
     */
    private ArrayList<CityRule> cityRules;

    private Handler handler;
    /**
     * The operation waiting for its answer, 0 when none.
     */
    private int pendingOp;

    private UploadManager uploadManager;
    /**
     * Pending uploads as {local path, key, token}. handleSaved fills the stack and uploadNext
     * drains it one entry at a time.
     */
    private final Stack<String[]> uploadStack = new Stack<String[]>();
    /**
     * The tips text from the save answer, shown as a toast when the screen closes.
     */
    private String savedTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carlife_violate_manage_car_layout);

        Intent intent = getIntent();
        carInfo = intent.getParcelableExtra(EXTRA_CAR_INFO);
        // Edit mode depends only on whether the extra was present.
        editMode = carInfo != null;
        if (carInfo == null) {
            carInfo = new CarInfo();
        }
        backDirectly = intent.getIntExtra(EXTRA_BACK_DIRECTLY, 0);
        nextPage = intent.getStringExtra(EXTRA_NEXT_PAGE);
        String btnWord = intent.getStringExtra(EXTRA_BTN_WORD);

        // Photos picked for an earlier form are not this car's.
        ViolateConfig.setProvince(null);
        ViolateConfig.setCity(null);

        initViews(btnWord);
        initHandler();
        // bindCar runs after initHandler, so the handler is already registered when answers arrive
        // for the queries bindCar starts.
        bindCar();
    }

    private void initViews(String btnWord) {
        ((TextView) findViewById(R.id.title)).setText(editMode
                ? R.string.violate_manage_edit_title : R.string.violate_manage_add_title);
        findViewById(R.id.back).setOnClickListener(this);

        provinceView = (TextView) findViewById(R.id.violate_manage_province);
        provinceView.setOnClickListener(this);
        carNumEdit = (EditText) findViewById(R.id.violate_manage_car_num);
        carNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the plate may ask for a prefix city; queryPrefixCity itself skips
                // repeats.
                queryPrefixCity();
            }
        });
        citysView = (TextView) findViewById(R.id.violate_manage_citys);
        findViewById(R.id.violate_manage_citys_layout).setOnClickListener(this);
        engineEdit = (EditText) findViewById(R.id.violate_manage_engine_num);
        shelfEdit = (EditText) findViewById(R.id.violate_manage_shelf_num);
        registerEdit = (EditText) findViewById(R.id.violate_manage_register_num);
        ownerNameEdit = (EditText) findViewById(R.id.violate_manage_owner_name);
        ownerPhoneEdit = (EditText) findViewById(R.id.violate_manage_owner_phone);
        remindTimeView = (TextView) findViewById(R.id.violate_manage_remind_time);
        findViewById(R.id.violate_manage_remind_layout).setOnClickListener(this);
        licenseView = (TextView) findViewById(R.id.violate_manage_license_state);
        findViewById(R.id.violate_manage_license_layout).setOnClickListener(this);
        carModelView = (TextView) findViewById(R.id.violate_manage_car_model);
        findViewById(R.id.violate_manage_model_layout).setOnClickListener(this);

        Button saveButton = (Button) findViewById(R.id.violate_manage_save);
        if (!TextUtils.isEmpty(btnWord)) {
            saveButton.setText(btnWord);
        } else {
            saveButton.setText(editMode ? R.string.violate_manage_save_edit : R.string.violate_manage_save_add);
        }
        saveButton.setOnClickListener(this);

        View deleteView = findViewById(R.id.violate_manage_delete);
        // Delete is offered only for an existing car.
        deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(this);
    }

    /**
     * Fills the form from the car. The CarInfo members hold the server fields as
     * ViolateDataConverter maps them: registerno in carType, license in remindTime, license_back
     * in carModel, remind_time in modelImg, car_model in brand.
     */
    private void bindCar() {
        String carNum = carInfo.getCarNum();
        province = DEFAULT_PROVINCE;
        if (!TextUtils.isEmpty(carNum)) {
            // A plate starting with one of PROVINCE_ABBREVIATIONS is split: its first character
            // goes to the province button and the rest, such as B12345, into the field. Any other
            // plate keeps DEFAULT_PROVINCE and goes into the field whole.
            if (PROVINCE_ABBREVIATIONS.indexOf(carNum.charAt(0)) >= 0) {
                province = carNum.substring(0, 1);
                carNum = carNum.substring(1);
            }
        }
        provinceView.setText(province);
        engineEdit.setText(carInfo.getEngineNum());
        shelfEdit.setText(carInfo.getShelfNum());
        registerEdit.setText(carInfo.getCarType());
        ownerNameEdit.setText(carInfo.getOwnerName());
        ownerPhoneEdit.setText(carInfo.getOwnerPhone());
        remindTimeView.setText(carInfo.getModelImg());
        carModelView.setText(carInfo.getBrand());
        updateLicenseState();

        List<String> carCities = carInfo.getCities();
        if (carCities != null && !carCities.isEmpty()) {
            // Stored cities count as the user's own choice, so the plate prefix will not replace
            // them.
            citiesChosen = true;
            setCities(new ArrayList<String>(carCities));
        }
        // Set last: the text watcher asks for the prefix's city.
        carNumEdit.setText(carNum);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                // Answers that arrive once destroyed is set are ignored, so no view is touched
                // after the screen is gone.
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                    case 32006:
                        // Anything other than an ArrayList is taken as no rules, which leaves the
                        // default form.
                        cityRules = msg.obj instanceof ArrayList ? (ArrayList<CityRule>) msg.obj : null;
                        applyCityRules();
                        break;
                    case 32001:
                        // Server answers for another car, or while no operation is pending, are
                        // ignored; arg1 carries the operation, which handleSaved checks against
                        // pendingOp.
                        if (isOwnServerMessage(msg)) {
                            handleSaved(msg.arg1, (HashMap<String, Object>) msg.obj);
                        }
                        break;
                    case 32002:
                        if (isOwnServerMessage(msg)) {
                            // A failed server call clears pendingOp, so the user can save or
                            // delete again.
                            pendingOp = 0;
                            hideLoadingDialog();
                            NetErrorHandler.handleError(getApplicationContext(),
                                    ((HashMap<String, Object>) msg.obj).get(ViolateConstants.ViolateCacheKeys.KEY_ERROR),
                                    getString(R.string.carlife_violate_network_error));
                        }
                        break;
                    case 32004:
                        // Local database answers carry the car itself as obj, matched by identity.
                        if (msg.obj == carInfo) {
                            handleLocalSaved(msg.arg1);
                        }
                        break;
                    case 32005:
                        if (msg.obj == carInfo) {
                            pendingOp = 0;
                            hideLoadingDialog();
                            // arg2 of 1 means the same car already exists; any other failure gets
                            // the generic error.
                            Toast.makeText(getApplicationContext(), msg.arg2 == 1
                                    ? R.string.violate_manage_same_car : R.string.operation_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        CarManager.getInstance().setHandler(handler);
    }

    /**
     * The server messages carry this form's car in their map.
     */
    private boolean isOwnServerMessage(Message msg) {
        // Identity with carInfo rather than equality, so the form reacts only to the object it
        // handed to CarManager.
        return pendingOp != 0 && msg.obj instanceof HashMap
                && ((HashMap<?, ?>) msg.obj).get(ViolateConstants.ViolateCacheKeys.KEY_CARINFO_DATA) == carInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.violate_manage_province:
                showProvinceKeyboard();
                break;
            case R.id.violate_manage_citys_layout:
                startActivityForResult(new Intent(this, ProvinceChooseActivity.class), REQUEST_PROVINCE);
                break;
            case R.id.violate_manage_remind_layout:
                chooseRemindTime();
                break;
            case R.id.violate_manage_license_layout:
                openLicensePage();
                break;
            case R.id.violate_manage_model_layout:
                Intent chooseIntent = new Intent(this, CarChooseListActivity.class);
                chooseIntent.putExtra("need_return_data", true);
                startActivityForResult(chooseIntent, REQUEST_CAR_MODEL);
                break;
            case R.id.violate_manage_save:
                save();
                break;
            case R.id.violate_manage_delete:
                confirmDelete();
                break;
            default:
                break;
        }
    }

    private void showProvinceKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The system keyboard is closed first so it does not cover the province keyboard
            // fragment.
            imm.hideSoftInputFromWindow(carNumEdit.getWindowToken(), 0);
        }
        // Only one keyboard fragment exists at a time; tapping again while it is shown does
        // nothing.
        if (getFragmentManager().findFragmentById(R.id.violate_manage_keyboard) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.violate_manage_keyboard, ProvinceInputFragment.newInstance(province))
                    .commit();
        }
    }

    @Override
    public void onProvinceSelected(String str) {
        // An empty pick keeps the current province.
        if (!TextUtils.isEmpty(str)) {
            province = str;
            provinceView.setText(province);
            // A new province changes the prefix, so the city may be asked for again.
            queryPrefixCity();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment keyboard = getFragmentManager().findFragmentById(R.id.violate_manage_keyboard);
        // Back closes the province keyboard first and the screen only on the next press.
        if (keyboard != null) {
            getFragmentManager().beginTransaction().remove(keyboard).commit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Until the user chose a query place, the plate's prefix (province and first letter) gives
     * the city, asked once per prefix.
     */
    private void queryPrefixCity() {
        String rest = carNumEdit.getText().toString().trim().toUpperCase();
        // Needs a province and at least one character after it. A place the user chose always wins
        // over the prefix.
        if (citiesChosen || TextUtils.isEmpty(province) || rest.length() < 1) {
            return;
        }
        // For example province X with the text "b123" gives the prefix "XB"; upper-casing makes b
        // and B the same prefix.
        final String prefix = province + rest.substring(0, 1);
        if (prefix.equals(queriedPrefix)) {
            return;
        }
        // Recorded before the call, so answers for an older prefix fail the equality check in the
        // listener.
        queriedPrefix = prefix;
        CarManager.getInstance().queryCarPrefix(prefix, new CarPrefixListener() {
            @Override
            public void onSuccess(String cityName, JSONObject data) {
                // A late answer is dropped when the screen is gone, when the user chose a place in
                // the meantime, or when the plate has moved on to another prefix.
                if (destroyed || citiesChosen || !prefix.equals(queriedPrefix) || TextUtils.isEmpty(cityName)) {
                    return;
                }
                ArrayList<String> list = new ArrayList<String>();
                list.add(cityName);
                setCities(list);
            }

            @Override
            public void onError(String message) {
                if (destroyed || citiesChosen || !prefix.equals(queriedPrefix)) {
                    return;
                }
                // On failure the province's own entry in CITY_NAMES is used if there is one;
                // otherwise the cities stay as they were.
                String city = ViolateConstants.CITY_NAMES.get(province);
                if (!TextUtils.isEmpty(city)) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(city);
                    setCities(list);
                }
            }
        });
    }

    /**
     * Shows the query cities and asks for their rules (32006).
     */
    private void setCities(List<String> list) {
        cities = list;
        citysView.setText(list == null || list.isEmpty() ? "" : TextUtils.join("、", list));
        // The old rules are cleared and applied at once, so the form falls back to its defaults
        // until the new rules arrive.
        cityRules = null;
        applyCityRules();
        // An empty list asks for no rules, so cityRules stays null.
        if (list != null && !list.isEmpty()) {
            CarManager.getInstance().queryCars(list);
        }
    }

    /**
     * Shows the fields the rules ask for, with the length they want in the hints. The engine and
     * frame fields stay shown without rules; the others only when a rule asks for them.
     */
    private void applyCityRules() {
        // -1 means no length is wanted. Across cities the longest wanted length wins, so rules
        // asking for 4 and 6 show 6 in the hint.
        int engineLength = -1;
        int shelfLength = -1;
        boolean needRegister = false;
        boolean needOwner = false;
        boolean needPhone = false;
        if (cityRules != null) {
            for (CityRule rule : cityRules) {
                if (rule.getEngineNumNeeded() == 1) {
                    engineLength = Math.max(engineLength, rule.getEngineNumLength());
                }
                if (rule.getShelfNumNeeded() == 1) {
                    shelfLength = Math.max(shelfLength, rule.getShelfNumLength());
                }
                needRegister |= rule.getRegistNumNeeded() == 1;
                needOwner |= rule.getCarOwnerNeeded() == 1;
                needPhone |= rule.getOwnerPhoneNeeded() == 1;
            }
        }
        engineEdit.setHint(engineLength > 0
                ? getString(R.string.violate_manage_engine_suffix_hint, engineLength)
                : getString(R.string.violate_manage_engine_hint));
        shelfEdit.setHint(shelfLength > 0
                ? getString(R.string.violate_manage_shelf_suffix_hint, shelfLength)
                : getString(R.string.violate_manage_shelf_hint));
        // A field whose stored value is non-empty stays visible even when no rule asks for it, so
        // that value can still be seen and edited.
        findViewById(R.id.violate_manage_register_layout).setVisibility(
                needRegister || !TextUtils.isEmpty(carInfo.getCarType()) ? View.VISIBLE : View.GONE);
        findViewById(R.id.violate_manage_owner_layout).setVisibility(
                needOwner || !TextUtils.isEmpty(carInfo.getOwnerName()) ? View.VISIBLE : View.GONE);
        findViewById(R.id.violate_manage_phone_layout).setVisibility(
                needPhone || !TextUtils.isEmpty(carInfo.getOwnerPhone()) ? View.VISIBLE : View.GONE);
    }

    private void chooseRemindTime() {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Today's date with the picked hour and minute and the seconds zeroed; the
                // milliseconds are not cleared.
                Calendar time = Calendar.getInstance();
                time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                time.set(Calendar.MINUTE, minute);
                time.set(Calendar.SECOND, 0);
                // The remind time is saved through CarManager at once, apart from the save button,
                // and only the text of the answer is kept.
                CarManager.getInstance().setRemindTime(1, time.getTimeInMillis(), new RemindTimeListener() {
                    @Override
                    public void onRemindTimeSaved(String remindTime) {
                        if (!destroyed) {
                            // Stored in modelImg, the member bindCar reads the remind time from.
                            carInfo.setModelImg(remindTime);
                            remindTimeView.setText(remindTime);
                        }
                    }

                    @Override
                    public void onRemindTimeFailed(String message) {
                        if (!destroyed) {
                            Toast.makeText(getApplicationContext(), R.string.violate_manage_remind_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    private void openLicensePage() {
        Intent intent = new Intent(this, ViolateManageCarLicenseUploadActivity.class);
        intent.putExtra(ViolateManageCarLicenseUploadActivity.EXTRA_LICENSE_URI, carInfo.getRemindTime());
        intent.putExtra(ViolateManageCarLicenseUploadActivity.EXTRA_LICENSE_BACK_URI, carInfo.getCarModel());
        // The tips are shown only when the car has no stored front photo and none has been picked.
        intent.putExtra(ViolateManageCarLicenseUploadActivity.EXTRA_SHOW_TIPS,
                TextUtils.isEmpty(carInfo.getRemindTime()) && TextUtils.isEmpty(ViolateConfig.getProvince()));
        startActivityForResult(intent, REQUEST_LICENSE);
    }

    /**
     * Picked photos (kept in ViolateConfig until the save) win over the stored ones.
     */
    private void updateLicenseState() {
        if (!TextUtils.isEmpty(ViolateConfig.getProvince()) || !TextUtils.isEmpty(ViolateConfig.getCity())) {
            licenseView.setText(R.string.violate_manage_license_chosen);
        } else if (!TextUtils.isEmpty(carInfo.getRemindTime()) || !TextUtils.isEmpty(carInfo.getCarModel())) {
            licenseView.setText(R.string.violate_manage_license_uploaded);
        } else {
            licenseView.setText(R.string.violate_manage_license_none);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PROVINCE:
                if (resultCode == RESULT_OK && data != null) {
                    ProvinceInfo chosen = data.getParcelableExtra(ProvinceChooseActivity.KEY_SELECT_PROVINCE);
                    if (chosen != null && !TextUtils.isEmpty(chosen.getName())) {
                        // From now on the plate prefix no longer replaces the cities.
                        citiesChosen = true;
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(chosen.getName());
                        setCities(list);
                    }
                }
                break;
            case REQUEST_LICENSE:
                // Read again whatever the result code, since the picks live in ViolateConfig and
                // not in the result intent.
                updateLicenseState();
                break;
            case REQUEST_CAR_MODEL:
                if (resultCode == RESULT_OK && data != null) {
                    CarsListItemInfo car = (CarsListItemInfo) data.getSerializableExtra("car");
                    if (car != null) {
                        carInfo.setBrand(car.getCname());
                        carInfo.setSeries(car.getImgurl());
                        carModelView.setText(car.getCname());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the form, fills the car and sends it: to the local database first when signed out
     * (the server copy follows on 32004), else to the server alone.
     */
    private void save() {
        // A save or delete already in flight blocks a second one.
        if (pendingOp != 0) {
            return;
        }
        String rest = carNumEdit.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(province)) {
            toast(R.string.violate_manage_province_empty);
            return;
        }
        if (TextUtils.isEmpty(rest)) {
            toast(R.string.violate_manage_car_num_empty);
            return;
        }
        // The part after the province must be one letter followed by 5 or 6 letters or digits:
        // B12345 and B12345D pass, while B1234 and 1B2345 fail.
        if (!rest.matches("[A-Z][A-Z0-9]{5,6}")) {
            toast(R.string.violate_manage_car_num_wrong);
            return;
        }
        String engine = engineEdit.getText().toString().trim().toUpperCase();
        String shelf = shelfEdit.getText().toString().trim().toUpperCase();
        String register = registerEdit.getText().toString().trim();
        String ownerName = ownerNameEdit.getText().toString().trim();
        String ownerPhone = ownerPhoneEdit.getText().toString().trim();
        if (cityRules != null) {
            for (CityRule rule : cityRules) {
                // Rules are checked in list order and the first failure stops the save. A wanted
                // length of 0 or less still needs at least one character.
                if (rule.getEngineNumNeeded() == 1 && engine.length() < Math.max(1, rule.getEngineNumLength())) {
                    toast(TextUtils.isEmpty(engine) ? getString(R.string.violate_manage_engine_empty)
                            : getString(R.string.violate_manage_engine_suffix_hint, rule.getEngineNumLength()));
                    return;
                }
                if (rule.getShelfNumNeeded() == 1 && shelf.length() < Math.max(1, rule.getShelfNumLength())) {
                    toast(TextUtils.isEmpty(shelf) ? getString(R.string.violate_manage_shelf_empty)
                            : getString(R.string.violate_manage_shelf_suffix_hint, rule.getShelfNumLength()));
                    return;
                }
                if (rule.getRegistNumNeeded() == 1 && TextUtils.isEmpty(register)) {
                    toast(R.string.violate_manage_register_empty);
                    return;
                }
                if (rule.getCarOwnerNeeded() == 1 && TextUtils.isEmpty(ownerName)) {
                    toast(R.string.violate_manage_owner_empty);
                    return;
                }
                if (rule.getOwnerPhoneNeeded() == 1 && TextUtils.isEmpty(ownerPhone)) {
                    toast(R.string.violate_manage_phone_wrong);
                    return;
                }
            }
        }
        // An entered phone must match Patterns.PHONE even when no rule asks for it; an empty phone
        // passes.
        if (!TextUtils.isEmpty(ownerPhone) && !Patterns.PHONE.matcher(ownerPhone).matches()) {
            toast(R.string.violate_manage_phone_wrong);
            return;
        }

        // The car is filled only after every check has passed, so a failed check leaves it
        // unchanged.
        carInfo.setCarNum(province + rest);
        carInfo.setEngineNum(engine);
        carInfo.setShelfNum(shelf);
        carInfo.setCarType(register);
        carInfo.setOwnerName(ownerName);
        carInfo.setOwnerPhone(ownerPhone);
        carInfo.setCities(cities);
        // New photos go as their local paths; the answer gives the keys to upload them under.
        if (!TextUtils.isEmpty(ViolateConfig.getProvince())) {
            carInfo.setRemindTime(ViolateConfig.getProvince());
        }
        if (!TextUtils.isEmpty(ViolateConfig.getCity())) {
            carInfo.setCarModel(ViolateConfig.getCity());
        }

        setDialogMessage(getString(R.string.violate_manage_saving));
        showLoadingDialog();
        // In add mode a signed-out user's car is marked selected and saved locally, and the 32004
        // answer then uploads it; a signed-in user's car goes straight to the server.
        if (!editMode) {
            pendingOp = OP_ADD;
            if (!AccountManager.getInstance().isLoggedIn()) {
                carInfo.setSelected(true);
                CarManager.getInstance().saveCar(carInfo);
            } else {
                CarManager.getInstance().uploadCar(OP_ADD, carInfo);
            }
        } else {
            pendingOp = OP_UPDATE;
            // In edit mode the local path is chosen by the car's selected flag, whatever the
            // sign-in state is now.
            if (carInfo.isSelected()) {
                CarManager.getInstance().updateCar(carInfo);
            } else {
                CarManager.getInstance().uploadCar(OP_UPDATE, carInfo);
            }
        }
    }

    private void confirmDelete() {
        if (pendingOp != 0) {
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.violate_manage_delete_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // pendingOp is set only on confirm, so cancelling leaves the form free.
                        pendingOp = OP_DELETE;
                        showLoadingDialog();
                        if (carInfo.isSelected()) {
                            CarManager.getInstance().deleteCar(carInfo);
                        } else {
                            CarManager.getInstance().uploadCar(OP_DELETE, carInfo);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * A local change is then sent to the server under the same operation.
     */
    private void handleLocalSaved(int localOp) {
        // Maps the local codes 4-6 onto the server operations 1-3; an unknown code maps to 0 and
        // sends nothing.
        int op = localOp == LOCAL_ADD ? OP_ADD : localOp == LOCAL_DELETE ? OP_DELETE
                : localOp == LOCAL_UPDATE ? OP_UPDATE : 0;
        // Only the operation this form started is forwarded: LOCAL_UPDATE while pendingOp is
        // OP_UPDATE uploads as OP_UPDATE.
        if (op != 0 && op == pendingOp) {
            CarManager.getInstance().uploadCar(op, carInfo);
        }
    }

    /**
     * The server kept the change: a new server car takes the server's id, then the picked photos
     * are uploaded under the keys the answer gave.
     */
    private void handleSaved(int op, HashMap<String, Object> data) {
        if (op != pendingOp) {
            return;
        }
        Object id = data.get(ViolateConstants.ViolateCacheKeys.KEY_CARINFO_ID_DATA);
        // A missing, non-Long or zero id is ignored, and a selected car's record id is not changed
        // here.
        if (op == OP_ADD && !carInfo.isSelected() && id instanceof Long && (Long) id != 0) {
            carInfo.setRecordId((Long) id);
        }
        Object tips = data.get(ViolateConstants.ViolateCacheKeys.KEY_CAR_MANAGE_TIPS_DATA);
        savedTips = tips instanceof String ? (String) tips : null;

        // Entries left from an earlier save are dropped before the new ones are queued.
        uploadStack.clear();
        // A delete queues nothing, so uploadNext goes straight to finishSaved.
        if (op != OP_DELETE) {
            // The front photo is pushed before the back one, so the stack uploads the back photo
            // first.
            pushUpload(ViolateConfig.getProvince(), data.get(ViolateConstants.ViolateCacheKeys.KEY_CAR_LICENSE_KEY_DATA),
                    data.get(ViolateConstants.ViolateCacheKeys.KEY_CAR_LICENSE_TOKEN_DATA));
            pushUpload(ViolateConfig.getCity(), data.get(ViolateConstants.ViolateCacheKeys.KEY_CAR_LICENSE_BACK_KEY_DATA),
                    data.get(ViolateConstants.ViolateCacheKeys.KEY_CAR_LICENSE_BACK_TOKEN_DATA));
        }
        uploadNext();
    }

    private void pushUpload(String path, Object key, Object token) {
        // A photo is queued only when its local path, key and token are all non-empty strings;
        // otherwise it is skipped without notice.
        if (!TextUtils.isEmpty(path) && key instanceof String && !TextUtils.isEmpty((String) key)
                && token instanceof String && !TextUtils.isEmpty((String) token)) {
            uploadStack.push(new String[]{path, (String) key, (String) token});
        }
    }

    /**
     * One photo at a time; a failed upload does not stop the save.
     */
    private void uploadNext() {
        if (destroyed) {
            return;
        }
        if (!uploadStack.empty()) {
            String[] item = uploadStack.pop();
            // Created on first use with the configured host and kept for the later uploads.
            if (uploadManager == null) {
                uploadManager = new UploadManager(LicenseUploadConfig.create());
            }
            uploadManager.put(item[0], item[1], item[2], new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // Every completion, whether it failed or not, starts the next upload, so the
                    // uploads run one after another.
                    uploadNext();
                }
            }, null);
        } else {
            // The picks are cleared only after the last upload, so a save that fails earlier keeps
            // them for a retry.
            ViolateConfig.setProvince(null);
            ViolateConfig.setCity(null);
            finishSaved();
        }
    }

    private void finishSaved() {
        // pendingOp is read before it is cleared because it decides where the screen goes next.
        int op = pendingOp;
        pendingOp = 0;
        hideLoadingDialog();
        if (!TextUtils.isEmpty(savedTips)) {
            toast(savedTips);
        }
        // After a delete, or with back_directly 1, the screen only closes; an update without
        // nextPage also only closes.
        if (op != OP_DELETE && backDirectly != 1) {
            if (!TextUtils.isEmpty(nextPage)) {
                LaunchDispatcher.dispatchJson(this, nextPage);
            } else if (op == OP_ADD) {
                Intent intent = new Intent(this, ViolateDetailActivity.class);
                intent.putExtra(EXTRA_CAR_INFO, carInfo);
                startActivity(intent);
            }
        }
        finish();
    }

    private void toast(int resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    private void toast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared CarManager so its answers no longer reach this screen.
        CarManager.getInstance().setHandler(null);
        handler = null;
    }
}
