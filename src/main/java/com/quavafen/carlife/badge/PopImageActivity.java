/*
 * Shows a badge's pop-up image in its own activity with fade transitions and acts on taps. The
 * image URI, launch parameters and main-pop flag arrive as intent extras. Without an intent or a
 * URI, the activity finishes at once. Tapping the image hands the launch parameters to
 * LaunchDispatcher and closes; the close button closes and resumes DialogQueue.
 */
package com.quavafen.carlife.badge;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.carlife.DialogQueue;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;
import com.quavafen.util.display.DensityUtils;

/**
 * 动态Badge弹窗activity
 */
public class PopImageActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_IMAGE_URI = "image_uri";
    public static final String EXTRA_LAUNCH_PARAMS = "launch_params";
    public static final String EXTRA_IS_MAIN_POP = "is_main_pop_window";

    private DisplayImageOptions displayOptions;
    private ImageView popImageView;
    private ImageView closeButton;
    private String launchParams;

    private boolean isPopImageShown;
    private boolean isMainPopWindow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fade is applied here on entry and again in finish on exit.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

        setContentView(R.layout.pop_image_layout);
        loadPopImage();
    }

    /**
     * 加载图片
     */
    private void loadPopImage() {
        if (getIntent() == null) {
            finish();
            return;
        }

        // Both a missing extra and an empty string close the activity before any view is wired.
        String url = getIntent().getStringExtra(EXTRA_IMAGE_URI);
        isMainPopWindow = getIntent().getBooleanExtra(EXTRA_IS_MAIN_POP, false);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        launchParams = getIntent().getStringExtra(EXTRA_LAUNCH_PARAMS);

        // The default gift image covers loading, failure and an empty URI, and corners are rounded
        // by 4 dp converted to pixels.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.gift_default_image)
                .showImageForEmptyUri(R.drawable.gift_default_image)
                .showImageOnLoading(R.drawable.gift_default_image)
                .displayer(new RoundedBitmapDisplayer(DensityUtils.dip2px(4.0F))).build();

        popImageView = (ImageView) findViewById(R.id.pop_image);
        popImageView.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.pop_image_close);
        closeButton.setOnClickListener(this);

        ImageLoader.getInstance().displayImage(url, popImageView, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                // The close button is made visible only after the image loads successfully.
                closeButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.pop_image_close:
                finish();
                DialogQueue.getInstance().resume();
                break;
            case R.id.pop_image:
                // launchParams is passed as is and may be null when that extra was absent.
                LaunchDispatcher.dispatchJson(getApplicationContext(), launchParams);
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Every exit goes through here, so the fade-out also applies after an image tap.
        super.finish();

        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void releaseResources() {

    }
}
