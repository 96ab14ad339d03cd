/*
 * Lets the user replace the front and back license images of the car given by EXTRA_CAR_ID and
 * upload them. onCreate fetches the car, and showLicenses draws its current images from the
 * remindTime (front) and carModel (back) fields. A pick only sets frontLicensePath or
 * backLicensePath. The back key's confirmation dialog copies the picks into carInfo and passes it
 * to CarManager.uploadCar. The handler registered with CarManager shows progress on 32000. On
 * 32001 it queues each side that has a pick, key and token for uploadNext, which sends them one at
 * a time and finishes with RESULT_OK and callBackJs.
 */
package com.quavafen.carlife.violate.carmanage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.carlife.violate.ViolateNetController;
import com.quavafen.carlife.violate.controller.ViolateController;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.ViolateDataConverter;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.imagechoose.ImageChooser;
import com.quavafen.quavafen.R;
import com.quavafen.utils.ImageUrlUtils;
import com.quavafen.view.component.CompActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONObject;

public class ViolateManageOrderCarLicenseUploadActivity extends BaseActivity implements
        View.OnClickListener {

    private final static boolean DEBUG = true;
    private final static String TAG = "CarLicenseUpload";

    /**
     * Intent keys. callBackJs is carried through unchanged and returned under the same key after a
     * successful upload.
     */
    public final static String EXTRA_CAR_ID = "car_id_extra";
    public final static String EXTRA_CALL_BACK_JS = "call_back_js_extra";

    private final static String BASE_URL = "http://img.carlife.example";

    private final static int TIP_TEXT_COLOR = 0xff508ed3;

    private final static int REQUEST_FRONT = 1;
    private final static int REQUEST_BACK = 2;

    /**
     * Created on message 32000 and dismissed when the uploads end or fail, or when the activity is
     * destroyed.
     */
    private Dialog progressDialog;

    /**
     * Created at the first upload and reused for the rest of the stack.
     */
    private UploadManager uploadManager;
    
    private ImageView frontTipsIcon, backTipsIcon;
    private TextView frontTipsText, backTipsText;
    private ImageView frontImage, backImage;
    private View tipsLayout;

    /**
     * Server-side car data. It stays null until requestCarDetail answers, and for good if that
     * request fails, which sends the back key to the discard prompt.
     */
    private long carId;
    private String callBackJs;
    private CarInfo carInfo;

    /**
     * Local paths of images picked on this screen. They are null until a pick and are the only
     * sign that there is something to upload.
     */
    private String frontLicensePath, backLicensePath;

    private DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carlife_violate_manage_license_upload_layout);

        Intent data = getIntent();
        if (data != null) {
            carId = data.getLongExtra(EXTRA_CAR_ID, 0);
            callBackJs = data.getStringExtra(EXTRA_CALL_BACK_JS);
            // A zero id, which is also the default when the extra is absent, closes the screen.
            // The return keeps the rest of onCreate from running on a finishing activity.
            if (carId == 0) {
                finish();
                return;
            }
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
                .showImageOnFail(R.drawable.carlife_default_pic_list)
                .showImageOnLoading(R.drawable.carlife_default_pic_list).decodingOptions(opts).build();

        // Views must be bound before the detail request, because its answer calls showLicenses,
        // which uses them.
        initViews();

        ViolateNetController.getInstance().requestCarDetail(carId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // carInfo takes whatever parseCar makes of the "car" object. The view update is
                // posted with runOnUiThread so it runs on the main thread, whichever thread
                // delivers the response.
                carInfo = ViolateDataConverter.parseCar(response.optJSONObject("car"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLicenses(carInfo);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged: the images stay as they are and carInfo keeps its
                // previous value.
                Log.d(TAG, error.toString());
            }
        });

        // Registers the handler with CarManager. handleMessage below acts on messages 32000 and
        // 32001.
        CarManager.getInstance().setHandler(handler);
    }

    /**
     * Draws each side from the car record. A non-empty field is loaded through resolveImageUrl
     * with the white icon and text. A null car or an empty field clears the image and uses the
     * blue icon and TIP_TEXT_COLOR.
     */
    private void showLicenses(CarInfo car) {
        if (car != null && !TextUtils.isEmpty(car.getRemindTime())) {
            ImageLoader.getInstance().displayImage(resolveImageUrl(car.getRemindTime()), frontImage,
                    imageOptions);
            frontTipsIcon.setImageResource(R.drawable.license_tips_white);
            frontTipsText.setTextColor(0xffffffff);
        } else {
            frontImage.setImageDrawable(null);
            frontTipsIcon.setImageResource(R.drawable.license_tips);
            frontTipsText.setTextColor(TIP_TEXT_COLOR);
        }

        if (car != null && !TextUtils.isEmpty(car.getCarModel())) {
            ImageLoader.getInstance().displayImage(resolveImageUrl(car.getCarModel()), backImage,
                    imageOptions);
            backTipsIcon.setImageResource(R.drawable.license_tips_white);
            backTipsText.setTextColor(0xffffffff);
        } else {
            backImage.setImageDrawable(null);
            backTipsIcon.setImageResource(R.drawable.license_tips);
            backTipsText.setTextColor(TIP_TEXT_COLOR);
        }
    }

    private void initViews() {
        CompActionBar actionBar = (CompActionBar) findViewById(R.id.list_titlebar);
        actionBar.setTitle(getString(R.string.carlife_violate_manage_car_license_upload_title));
        actionBar.setMenuItemDrawable(0);
        // The title-bar up button goes through onBackPressed, so it gets the same overlay and
        // confirmation handling as the back key.
        actionBar.setUpToHomeClickOnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        frontImage = (ImageView) findViewById(R.id.license_image);
        frontTipsIcon = (ImageView) findViewById(R.id.license_tips);
        frontTipsIcon.setOnClickListener(this);

        backImage = (ImageView) findViewById(R.id.license_back_image);
        backTipsIcon = (ImageView) findViewById(R.id.license_back_tips);
        backTipsIcon.setOnClickListener(this);

        frontTipsText = (TextView) findViewById(R.id.license_tips_text);
        backTipsText = (TextView) findViewById(R.id.license_back_tips_text);

        tipsLayout = findViewById(R.id.tipsLayout);
        tipsLayout.setOnClickListener(this);

        findViewById(R.id.license_upload).setOnClickListener(this);
        findViewById(R.id.license_back_upload).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.license_upload:
                ImageChooser.chooseImage(this, null, 1, REQUEST_FRONT);
                break;
            case R.id.license_back_upload:
                ImageChooser.chooseImage(this, null, 1, REQUEST_BACK);
                break;

            // Each tip icon loads its sample into the same license ImageView inside the overlay
            // and shows the overlay. A tap on the overlay or the back key hides it again.
            case R.id.license_tips:
                ImageLoader.getInstance().displayImage("http://img.carlife.example/app/driving_license.webp",
                        (ImageView) findViewById(R.id.license), imageOptions);
                tipsLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.license_back_tips:
                ImageLoader.getInstance().displayImage("http://img.carlife.example/app/driving_license_back.webp",
                        (ImageView) findViewById(R.id.license), imageOptions);
                tipsLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.tipsLayout:
                tipsLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // If the overlay is visible, it is hidden first. If nothing was picked, the screen closes.
        // If carInfo is missing, or a side would end up with neither a pick nor a server image,
        // the user is asked to confirm discarding the picks. Otherwise the user is asked to
        // upload. Example: front picked, back not, and carModel empty leads to the discard prompt;
        // with carModel set it leads to the upload prompt.
        if (tipsLayout.getVisibility() == View.VISIBLE) {
            tipsLayout.setVisibility(View.GONE);
        } else if ((TextUtils.isEmpty(frontLicensePath) && TextUtils
                .isEmpty(backLicensePath))
                || carInfo == null ||
                (TextUtils.isEmpty(frontLicensePath) && TextUtils.isEmpty(carInfo.getRemindTime())) ||
                (TextUtils.isEmpty(backLicensePath) && TextUtils.isEmpty(carInfo.getCarModel()))) {
            // Inside the incomplete branch, this separates nothing picked (leave at once) from a
            // partial pick (confirm before dropping it).
            if (TextUtils.isEmpty(frontLicensePath) && TextUtils.isEmpty(backLicensePath)) {
                super.onBackPressed();
            } else {
                new AlertDialog.Builder(this).setMessage(R.string.carlife_violate_manage_car_license_upload_cancel)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        } else {
            // The positive button starts the upload and keeps the screen open for the handler to
            // finish it; the negative button drops the picks and closes.
            new AlertDialog.Builder(this).setMessage(R.string.carlife_violate_manage_car_license_upload_title)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!TextUtils.isEmpty(frontLicensePath)
                                    || !TextUtils.isEmpty(backLicensePath)) {
                                // Only a side with a new pick overwrites carInfo, so the other
                                // side keeps its server value.
                                if (!TextUtils.isEmpty(frontLicensePath)) {
                                    carInfo.setRemindTime(frontLicensePath);
                                }
                                if (!TextUtils.isEmpty(backLicensePath)) {
                                    carInfo.setCarModel(backLicensePath);
                                }
                                // The dialog closes here but the activity stays open; it finishes
                                // only from uploadNext, once the queue is empty.
                                CarManager.getInstance().uploadCar(3, carInfo);
                                dialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Picked images arrive under request code 103. The side is read from key_edit_type and
            // compared to REQUEST_FRONT and REQUEST_BACK. An empty list or another type leaves
            // everything as it was.
            if (requestCode == 103) {
                int type = data.getIntExtra(
                        "key_edit_type", 0);
                ArrayList<String> selectedImages = data
                        .getStringArrayListExtra("key_select_image_paths");
                String imagePath;
                if (selectedImages != null && !selectedImages.isEmpty()) {
                    imagePath = selectedImages.get(0);
                    switch (type) {
                        case REQUEST_FRONT:
                            // Only the local path is stored here; nothing is uploaded until the
                            // back-key dialog is confirmed.
                            frontLicensePath = imagePath;
                            ImageLoader
                                    .getInstance()
                                    .displayImage(Uri.fromFile(new File(imagePath)).toString(),
                                            frontImage, imageOptions);
                            frontTipsIcon
                                    .setImageResource(R.drawable.license_tips_white);
                            frontTipsText.setTextColor(0xffffffff);
                            break;

                        case REQUEST_BACK:
                            backLicensePath = imagePath;
                            ImageLoader.getInstance()
                                    .displayImage(Uri.fromFile(new File(imagePath)).toString(),
                                            backImage, imageOptions);
                            backTipsIcon
                                    .setImageResource(R.drawable.license_tips_white);
                            backTipsText.setTextColor(0xffffffff);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that is still showing, so it does not outlive the window.
        dismissProgress();
        ViolateController.getInstance().removeHandler(handler);
    }

    /**
     * A BASE_URL address becomes a webp URL sized 290 by 162 dp converted to pixels. Every other
     * value, including a local path, null or empty, is returned unchanged.
     */
    private String resolveImageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(BASE_URL)) {
                url = ImageUrlUtils.getWebpUrl(DensityUtils.dip2px(290.0F),
                        DensityUtils.dip2px(162.0F), url);
            }
        }
        return url;
    }

    /**
     * Does nothing when no dialog was created or it is no longer showing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main looper and handles its messages there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Checked first, so a late message does not open a dialog or start uploads for a
            // closed activity.
            if (destroyed) {
                return;
            }

            String message = null;

            switch (msg.what) {
                // upload request started
                case 32000:
                    // The reference is kept so dismissProgress can close the dialog later.
                    progressDialog = ProgressDialog.show(
                            ViolateManageOrderCarLicenseUploadActivity.this,
                            getResources()
                                    .getString(
                                            R.string.carlife_violate_manage_car_license_upload_title),
                            getResources()
                                    .getString(
                                            R.string.upload_notification_uploading_tips));
                    break;

                // car saved, upload tokens received
                case 32001:
                    // The payload is a HashMap of optional entries. Each entry is type-checked; a
                    // missing or wrong-typed entry leaves its local null, or 0 for the id.
                    if (msg.obj != null && msg.obj instanceof HashMap<?, ?>) {
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        CarInfo car = null;
                        long carId = 0;
                        Object objCar = map
                                .get("key_carinfo_data");
                        if (objCar != null && objCar instanceof CarInfo) {
                            car = (CarInfo) objCar;
                        }
                        Object objCarId = map
                                .get("key_carinfo_id_data");
                        if (objCarId != null && objCarId instanceof Long) {
                            carId = (Long) objCarId;
                            if (car != null) {
                                car.setRecordId(carId);
                            }
                        }

                        Object objTips = map
                                .get("key_car_manage_tips_data");
                        if (objTips != null && objTips instanceof String) {
                            message = String.valueOf(objTips);
                        }

                        String frontKey = null, backKey = null;
                        String frontToken = null, backToken = null;
                        Object objFrontKey = map
                                .get("key_car_license_key_data");
                        if (objFrontKey != null && objFrontKey instanceof String) {
                            frontKey = String.valueOf(objFrontKey);
                        }
                        Object objBackKey = map
                                .get("key_car_license_back_key_data");
                        if (objBackKey != null && objBackKey instanceof String) {
                            backKey = String.valueOf(objBackKey);
                        }

                        Object objFrontToken = map
                                .get("key_car_license_token_data");
                        if (objFrontToken != null
                                && objFrontToken instanceof String) {
                            frontToken = String.valueOf(objFrontToken);
                        }
                        Object objBackToken = map
                                .get("key_car_license_back_token_data");
                        if (objBackToken != null
                                && objBackToken instanceof String) {
                            backToken = String.valueOf(objBackToken);
                        }

                        // A side is queued only when it has a pick plus both a storage key and a
                        // token. Front is pushed before back, so back is popped and uploaded
                        // first. Example: both sides complete gives back, then front; a missing
                        // front token leaves only back.
                        if (!TextUtils.isEmpty(frontLicensePath)
                                && !TextUtils.isEmpty(frontKey)
                                && !TextUtils.isEmpty(frontToken)) {
                            uploadStack.push(new UploadItem(frontLicensePath,
                                    frontKey, frontToken));
                        }
                        if (!TextUtils.isEmpty(backLicensePath)
                                && !TextUtils.isEmpty(backKey)
                                && !TextUtils.isEmpty(backToken)) {
                            uploadStack.push(new UploadItem(backLicensePath,
                                    backKey, backToken));
                        }
                        // Also runs when nothing was queued. An empty stack goes straight to the
                        // success branch and finishes the screen.
                        uploadNext();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Pending uploads. Only message 32001 fills the stack, and uploadNext drains it from the top.
     */
    private Stack<UploadItem> uploadStack = new Stack<UploadItem>();

    /**
     * Uploads one item at a time, and the next upload starts only after a successful completion.
     * A failed upload drops the remaining items, dismisses the progress dialog, shows the failure
     * toast and keeps the screen open. When the stack is empty it dismisses the progress dialog,
     * shows the success toast and returns callBackJs with RESULT_OK before finishing.
     */
    private void uploadNext() {
        if (!uploadStack.empty()) {
            UploadItem item = uploadStack.pop();
            if (uploadManager == null) {
                // Built once with LicenseUploadConfig.create() and kept for later items.
                uploadManager = new UploadManager(LicenseUploadConfig.create());
            }
            uploadManager.put(item.filePath, item.key, item.token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key,
                                ResponseInfo respInfo, JSONObject response) {
                            // A null ResponseInfo counts as a failure, like a non-OK one.
                            if (respInfo == null || !respInfo.isOK()) {
                                Toast.makeText(ViolateManageOrderCarLicenseUploadActivity.this,
                                        R.string.carlife_upload_fail, Toast.LENGTH_SHORT).show();
                                uploadStack.clear();
                                dismissProgress();
                                return;
                            }
                            uploadNext();
                        }
                    }, null);
        } else {
            dismissProgress();
            Toast.makeText(ViolateManageOrderCarLicenseUploadActivity.this,
                    R.string.upload_notification_upload_success_tips,
                    Toast.LENGTH_SHORT).show();

            // setResult comes before finish so the caller receives callBackJs with RESULT_OK.
            Intent data = new Intent();
            data.putExtra(EXTRA_CALL_BACK_JS, callBackJs);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Holds the local file path, the storage key and the upload token for one queued upload.
     */
    class UploadItem {
        public UploadItem(String filePath, String key, String token) {
            this.filePath = filePath;
            this.key = key;
            this.token = token;
        }

        String filePath;
        String key;
        String token;
    }
}
