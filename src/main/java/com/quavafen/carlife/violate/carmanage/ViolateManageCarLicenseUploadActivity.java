/*
 * Shows the front and back photos of a driving license and lets the user pick a new image for
 * either side. onCreate fills each side from the intent extras first, then from the paths kept in
 * ViolateConfig (getProvince for the front, getCity for the back), and otherwise leaves the side
 * in its empty look. A pick from ImageChooser comes back through onActivityResult, which saves the
 * path to ViolateConfig at once and shows it, so a later opening of this screen shows it too. The
 * tip icons open a dialog with a sample image. With EXTRA_SHOW_TIPS set, the front sample opens on
 * entry and closes itself after a five-second countdown.
 */
package com.quavafen.carlife.violate.carmanage;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.debug.log.AppLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.imagechoose.ImageChooser;
import com.quavafen.quavafen.R;
import com.quavafen.utils.ImageUrlUtils;
import com.quavafen.view.component.CompActionBar;

import java.io.File;
import java.util.ArrayList;

public class ViolateManageCarLicenseUploadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. The two URI extras may hold a URL on BASE_URL or a local file path;
     * resolveImageUrl handles both.
     */
    public final static String EXTRA_LICENSE_URI = "license_uri_extra";
    public final static String EXTRA_LICENSE_BACK_URI = "license_back_uri_extra";
    public final static String EXTRA_SHOW_TIPS = "show_tips_extra";

    /**
     * resolveImageUrl uses this prefix to tell remote images, which it rewrites to a sized webp
     * URL, from local paths.
     */
    private final static String BASE_URL = "http://img.carlife.example";
    private final static String DRIVING_LICENSE_URL = "http://img.carlife.example/app/driving_license.webp";
    private final static String DRIVING_LICENSE_BACK_URL = "http://img.carlife.example/app/driving_license_back.webp";

    /**
     * Opaque blue (alpha 0xff) for tip text on a side with no image; a side with an image uses
     * white instead.
     */
    private final static int TIP_TEXT_COLOR = 0xff508ed3;
        
    /**
     * Request codes handed to ImageChooser. onActivityResult reads them back from the
     * key_edit_type extra to decide which side a picked image belongs to.
     */
    private final static int REQUEST_FRONT = 1;
    private final static int REQUEST_BACK = 2;
    
    private ImageView frontTipsIcon, backTipsIcon;
    private TextView frontTipsText, backTipsText;
    private ImageView frontImage, backImage;
    private View tipsLayout;
    
    /**
     * Image sources from the launching intent. A null or empty value makes that side fall back to
     * ViolateConfig.
     */
    private String licenseUri, licenseBackUri;
    
    private DisplayImageOptions imageOptions;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carlife_violate_manage_license_upload_layout);
        
        Intent data = getIntent();
        if (data != null) {
            licenseUri = data.getStringExtra(EXTRA_LICENSE_URI);
            licenseBackUri = data.getStringExtra(EXTRA_LICENSE_BACK_URI);
            boolean showTips = data.getBooleanExtra(EXTRA_SHOW_TIPS, false);
            // The auto-closing tips dialog is shown only on request. The extra defaults to false,
            // so a plain launch shows none.
            if (showTips) {
                showLicenseTips(DRIVING_LICENSE_URL, true);
            }
        }
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which halves bitmap
        // memory but gives up alpha and some colour depth.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // Both sides share one option set: disk caching, and the same default picture while
        // loading, for an empty URI and after a failed load.
        imageOptions = new DisplayImageOptions.Builder()
                                              .cacheOnDisk(true)
                                              .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
                                              .showImageOnFail(R.drawable.carlife_default_pic_list)
                                              .showImageOnLoading(R.drawable.carlife_default_pic_list)
                                              .decodingOptions(opts)
                                              .build();

        
        CompActionBar actionBar = (CompActionBar) findViewById(R.id.list_titlebar);
        actionBar.setTitle(getString(R.string.carlife_violate_manage_car_license_upload_title));
        actionBar.setMenuItemDrawable(0);
        actionBar.setUpDefaultToBack(this);

        frontImage = (ImageView) findViewById(R.id.license_image);
        frontTipsIcon = (ImageView) findViewById(R.id.license_tips);
        frontTipsIcon.setOnClickListener(this);
        
        backImage = (ImageView) findViewById(R.id.license_back_image);
        backTipsIcon = (ImageView) findViewById(R.id.license_back_tips);
        backTipsIcon.setOnClickListener(this);
        
        frontTipsText = (TextView) findViewById(R.id.license_tips_text);
        backTipsText = (TextView) findViewById(R.id.license_back_tips_text);
        
        if (!TextUtils.isEmpty(licenseUri)) {
            ImageLoader.getInstance().displayImage(resolveImageUrl(licenseUri), frontImage, imageOptions);
            frontTipsIcon.setImageResource(R.drawable.license_tips_white);
            frontTipsText.setTextColor(0xffffffff);
        } else {
            String frontPath = ViolateConfig.getProvince();
            if (!TextUtils.isEmpty(frontPath)) {
                // The saved value is a local path, so it becomes a file URI for ImageLoader and
                // does not go through resolveImageUrl.
                ImageLoader.getInstance().displayImage(Uri.fromFile(new File(frontPath)).toString(), frontImage, imageOptions);
                frontTipsIcon.setImageResource(R.drawable.license_tips_white);
                frontTipsText.setTextColor(0xffffffff);
            } else {
                frontTipsIcon.setImageResource(R.drawable.license_tips);
                frontTipsText.setTextColor(TIP_TEXT_COLOR);
            }
        }
        
        // The back side follows the same three-step order, using EXTRA_LICENSE_BACK_URI and then
        // ViolateConfig.getCity().
        if (!TextUtils.isEmpty(licenseBackUri)) {
            ImageLoader.getInstance().displayImage(resolveImageUrl(licenseBackUri), backImage, imageOptions);
            backTipsIcon.setImageResource(R.drawable.license_tips_white);
            backTipsText.setTextColor(0xffffffff);
        } else {
            String backPath = ViolateConfig.getCity();
            if (!TextUtils.isEmpty(backPath)) {
                ImageLoader.getInstance().displayImage(Uri.fromFile(new File(backPath)).toString(), backImage, imageOptions);
                backTipsIcon.setImageResource(R.drawable.license_tips_white);
                backTipsText.setTextColor(0xffffffff);
            } else {
                backTipsIcon.setImageResource(R.drawable.license_tips);
                backTipsText.setTextColor(TIP_TEXT_COLOR);
            }
        }
        
        // Overlay that a tap on it or the back key hides.
        tipsLayout = findViewById(R.id.tipsLayout);
        tipsLayout.setOnClickListener(this);
        
        findViewById(R.id.license_upload).setOnClickListener(this);
        findViewById(R.id.license_back_upload).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.license_upload:
                // Each side requests a single image (count 1); only the request code differs.
                ImageChooser.chooseImage(this, null, 1, REQUEST_FRONT);
                break;
            case R.id.license_back_upload:
                ImageChooser.chooseImage(this, null, 1, REQUEST_BACK);
                break;
                
            case R.id.license_tips:
                showLicenseTips(DRIVING_LICENSE_URL, false);
                break;
            case R.id.license_back_tips:
                showLicenseTips(DRIVING_LICENSE_BACK_URL, false);
                break;
                
            case R.id.tipsLayout:
                tipsLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }
    
    /**
     * Inflates a dialog that shows the sample at imageUrl and an OK button that dismisses it. With
     * showTips true it also runs a countdown that dismisses the dialog at zero. With false, the
     * dialog stays until OK or the system closes it.
     */
    private void showLicenseTips(String imageUrl, boolean showTips) {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_upload_license_tips, null);
        ImageView image = (ImageView) v.findViewById(cn.udesk.R.id.image);
        final Button button = (Button) v.findViewById(R.id.ok);
        // The sample loads without imageOptions, so this screen's placeholder and disk-cache
        // settings do not apply to it.
        ImageLoader.getInstance().displayImage(imageUrl, image);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(v).create();
        dialog.show();
        
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (showTips) {
            // count down from 5 seconds on the button, then close the dialog
            ValueAnimator anim = ValueAnimator.ofInt(5, 0).setDuration(5000);
            // With linear interpolation, ofInt(5, 0) over 5000 ms falls evenly, so the label reads
            // 5, 4, 3, 2, 1, 0 about once a second. Updates arrive every frame, so each number is
            // set many times.
            anim.setInterpolator(new LinearInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer)animation.getAnimatedValue();
                    AppLog.log(value);
                    button.setText("知道了(" + value + ")");
                    // The last update reports the end value 0, so this dismiss runs once the five
                    // seconds are over.
                    if (value == 0) {
                        dialog.dismiss();
                    }
                }
            });
            anim.start();
        }
    }
    
    @Override
    public void onBackPressed() {
        // The first back press hides the tips overlay if it is showing; only the next press leaves
        // the screen.
        if (tipsLayout.getVisibility() == View.VISIBLE) {
            tipsLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Results are matched on request code 103, not on REQUEST_FRONT or REQUEST_BACK. The
            // side comes from the key_edit_type extra, and an unknown type or an empty selection
            // changes nothing.
            if (requestCode == 103) {
                int type = data.getIntExtra("key_edit_type", 0);
                ArrayList<String> selectedImages = data.getStringArrayListExtra("key_select_image_paths");
                String imagePath;
                if (selectedImages != null && !selectedImages.isEmpty()) {
                    // Only the first path is used, since one image was requested.
                    imagePath = selectedImages.get(0);
                    switch (type) {
                        case REQUEST_FRONT:
                            // Saving before display lets the pick outlive this screen. It replaces
                            // any earlier saved front path, but a non-empty intent extra still
                            // wins on the next onCreate.
                            ViolateConfig.setProvince(imagePath);
                            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(imagePath)).toString(), frontImage, imageOptions);
                            frontTipsIcon.setImageResource(R.drawable.license_tips_white);
                            frontTipsText.setTextColor(0xffffffff);
                            break;

                        case REQUEST_BACK:
                            ViolateConfig.setCity(imagePath);
                            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(imagePath)).toString(), backImage, imageOptions);
                            backTipsIcon.setImageResource(R.drawable.license_tips_white);
                            backTipsText.setTextColor(0xffffffff);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
    
    
    
    private String resolveImageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(BASE_URL)) {
                url = ImageUrlUtils.getWebpUrl(DensityUtils.dip2px(290.0F), DensityUtils.dip2px(162.0F), url);
            } else {
                // A string not on BASE_URL is wrapped only when a file with that path exists;
                // otherwise it is passed through as given.
                File file = new File(url);
                if (file.exists()) {
                    url = ImageDownloader.Scheme.FILE.wrap(url);
                }
            }
        }
        return url;
    }
    
}
