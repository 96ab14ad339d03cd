/*
 * Shows the accident photo guide page in a WebView. Below it sit a take-photo button and a
 * thumbnail of the newest JPEG or PNG in the device media store. The button builds a new file path
 * under the camera image directory and launches the camera with request code 2. On success, that
 * file is scanned into the media store, and the thumbnail is refreshed when the scan completes.
 * Tapping the thumbnail opens the image picker with request code 3. photoPath is kept in the saved
 * instance state, so the capture path survives if the activity is recreated while the camera is in
 * front.
 */
package com.quavafen.assist.accident;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quavafen.assist.AssistConfig;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.constants.AppConstants;
import com.quavafen.imagechoose.ImageChooser;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * <p>
 * 事故拍照页
 * </p>
 * 
 */
public class AccidentCameraActivity extends BaseDialogActivity implements View.OnClickListener {

    private WebView webView;
    private Button takePhotoButton;
    private ImageView picView;
    private CompActionBar actionBar;
    private DisplayImageOptions displayOptions;
    private String photoPath;
    private static final String KEY_PHOTO_PATH = "photoPath";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated activity would get the camera result with photoPath null and
        // scan nothing useful.
        outState.putString(KEY_PHOTO_PATH, photoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before the views are built, so a pending camera result can still find its
            // file.
            photoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
        }
        setContentView(R.layout.assist_accident_camara_layout);
        
        initViews();
        loadPage();
    }
    
    private void initViews() {
        actionBar = (CompActionBar) findViewById(R.id.actionbar);
        webView = (WebView) findViewById(R.id.assist_accident_camara_webview);
        takePhotoButton = (Button) findViewById(R.id.assist_accident_take_photo);
        takePhotoButton.setOnClickListener(this);
        picView = (ImageView) findViewById(R.id.assist_accident_camara_pic);
        picView.setOnClickListener(this);

        actionBar.setUpDefaultToBack(this);
        webView = (WebView) findViewById(R.id.assist_accident_camara_webview);

        WebViewInterfaceUtils.setFullFunctionForWebView(getApplicationContext(), webView, false);
    }

    private void loadPage() {
        webView.loadUrl(AssistConfig.getAccidentCameraUrl());
        // The thumbnail shows a placeholder while loading, on failure and for an empty URI. It is
        // cached in memory and scaled exactly to the target size.
        displayOptions = new DisplayImageOptions.Builder()
                                .showImageOnFail(R.drawable.carlife_default_pic_list)
                                .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
                                .showImageOnLoading(R.drawable.carlife_default_pic_list)
                                .cacheInMemory(true)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .build();
        // Must run after displayOptions is built, since showLatestPhoto passes them to
        // ImageLoader.
        showLatestPhoto();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.assist_accident_take_photo:
            // Each tap makes a fresh file name. The same path is stored in photoPath and later
            // handed to the media scanner.
            photoPath = AppConstants.StoragePaths.CAMERA_IMAGES_DIR+File.separator+ImageChooser.generateFileName();
            ImageChooser.launchCamera(this, 2, photoPath);
            break;
        case R.id.assist_accident_camara_pic:
            ImageChooser.launchPicker(this, 3);
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 must match the one passed to ImageChooser.launchCamera in onClick.
        if(requestCode == 2 && resultCode == RESULT_OK) {
            // The dialog stays up until the scanner reports back. The scan makes the new file
            // visible to the MediaStore query in showLatestPhoto.
            showLoadingDialog();
            MediaScannerConnection.scanFile(this,
                    new String[] { photoPath },
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            hideLoadingDialog();
                            // onScanCompleted runs off the main thread, so the view update is
                            // posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLatestPhoto();
                                }
                            });
                        }
                    });
        }
    }
    
    private void showLatestPhoto() {
        Cursor cursor = null;
        try {
            // Queries external images limited to JPEG and PNG, newest modification first, and uses
            // only the first row's file path.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA },
                                MediaStore.Images.ImageColumns.MIME_TYPE+"=? OR "+MediaStore.Images.ImageColumns.MIME_TYPE+"=?",
                                new String[] {
                    "image/jpeg",
                    "image/png" },
                                MediaStore.Images.ImageColumns.DATE_MODIFIED+" DESC");
            // With no rows, moveToNext returns false and getString throws. The catch swallows it,
            // and the thumbnail keeps whatever it showed before. A null cursor ends the same way.
            cursor.moveToNext();
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            // Adds the file scheme so ImageLoader reads the path from local storage.
            String filePath = ImageDownloader.Scheme.FILE.wrap(path);
            ImageLoader.getInstance().displayImage(filePath, picView, displayOptions);
        }catch(Exception e) {
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Cleared after destruction, so a repeat onDestroy does not touch a destroyed view.
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }
    }
}
