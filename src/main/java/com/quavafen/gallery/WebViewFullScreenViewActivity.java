/*
 * Shows images full screen in a swipeable pager with a page counter and a progress bar, and can
 * save the current image. onCreate reads the result type. initViews then builds an
 * ImagePagerAdapter over the paths from loadIconPaths and registers this activity as its listener
 * so the adapter can call showProgress and hideProgress. It also sets up the page change listener
 * before attaching the adapter. The adapter holds the shared state: its loaded flags drive the
 * progress bar, back goes through its finishWithResult, and the save button reads its current
 * path. Saving loads the image, copies the cached file into the scan directory and has the media
 * scanner index the copy.
 */
package com.quavafen.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.cache.ImageCacheFactory;
import com.quavafen.crypto.FileUtils;
import com.quavafen.constants.AppConstants;
import com.quavafen.quavafen.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class WebViewFullScreenViewActivity extends BaseDialogActivity implements ImagePagerListener{
	/**
	 * Result types passed through EXTRA_TYPE to setResultType; TYPE_ONE is used when the extra is
	 * absent.
	 */
	public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

	/**
	 * Intent extra keys; EXTRA_ICON_PATH is read first, and EXTRA_ICON_PATH_JSON is read only when
	 * it is absent.
	 */
	public static final String EXTRA_POSITION = "position";
	
	public static final String EXTRA_ICON_PATH = "iconPath";
	
	public static final String EXTRA_ICON_PATH_JSON = "iconPath_jsonarray";
	
	public static final String EXTRA_HIDE_DEL_BUTTON = "hide_del_button";
	
	public static final String EXTRA_SHOW_SAVE_BUTTON = "show_save_button";
	
	public static final String EXTRA_ONLINE = "online";
	
	public static final String EXTRA_TYPE = "type";

	
	
	private GalleryViewPager viewPager;
	private ImagePagerAdapter adapter;
	
	/**
	 * indicatorView shows the one-based page number and the total; progressBar is toggled through
	 * the ImagePagerListener methods.
	 */
	private TextView indicatorView;
	private ProgressBar progressBar;
	
	private int viewType;


	@Override
	public void showProgress() {
		// The null checks make these calls do nothing if the layout has no progress bar.
		if(progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideProgress() {
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.comp_fullscreen_view_image);
    	
    	// Read before initViews because the adapter receives it through setResultType there.
    	viewType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_ONE);
    	
    	initViews();
    }
    
    private void initViews(){
    	
    	indicatorView = (TextView) findViewById(R.id.comp_fullscreen_view_image_indicator);	
		progressBar = (ProgressBar)findViewById(R.id.comp_fullscreen_view_image_pb);

    	ArrayList<String> iconPath = null;
    	int position = 0;
    	boolean online = true;
    	Intent intent = getIntent();
    	if(intent != null){
    		online = intent.getBooleanExtra(EXTRA_ONLINE, true);
    		position = intent.getIntExtra(EXTRA_POSITION,0);
    		iconPath = loadIconPaths();
    		// The counter starts at the requested page, so position 2 with 5 paths shows 3/5; with
    		// no paths it keeps its layout text.
    		if( iconPath != null && iconPath.size() > 0){
    			int co = iconPath.size();
				indicatorView.setText((position+1)+"/"+co);
    		}
    	}
		viewPager = (GalleryViewPager) findViewById(R.id.fullscreen_pager);
    	adapter = new ImagePagerAdapter(this, iconPath);
		// Registering this activity is what lets the adapter show and hide progressBar.
		adapter.setListener(this);
    	adapter.setUseImageLoader(online);
    	// A final copy of online, so the anonymous page listener can capture it.
    	final boolean useImageLoader = online;
    	adapter.setResultType(viewType);
		
		// The listener is registered before setAdapter and setCurrentItem, so a jump to a non-zero
		// start page also goes through onPageSelected.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				if(indicatorView != null && viewPager != null && viewPager.getAdapter() != null) {
					int count = viewPager.getAdapter().getCount();
					// The count is read from the pager's adapter on each change, so selecting
					// index 0 of 4 shows 1/4.
					indicatorView.setText((position + 1) + "/" + count);
				}
				
				if(adapter != null && adapter.getLoadedState() != null) {
					// When the image loader is used, pages not yet marked as loaded show the
					// progress bar. hideProgress is the listener call that hides it again.
					if(useImageLoader && !adapter.getLoadedState().get(position)) {
						showProgress();
					}
				}
			}
		});

		viewPager.setAdapter(adapter);
        // A start position outside the list leaves the pager on its first page.
        if(iconPath != null && position < iconPath.size()){
    		viewPager.setCurrentItem(position);
        }

       setupSaveButton();
    }
    
    /**
     * Takes the string list extra when present, otherwise parses the JSON array string with
     * optString per element, so ["a","b"] gives two paths; a parse failure is printed and null is
     * returned.
     */
    private ArrayList<String> loadIconPaths() {
    	ArrayList<String> iconPath = null;
    	Intent intent = getIntent();
    	if(intent == null) {
    		return null;
    	}

		iconPath = intent.getStringArrayListExtra(EXTRA_ICON_PATH);
		if(iconPath == null) {
			try {
				JSONArray icons = new JSONArray(intent.getStringExtra(EXTRA_ICON_PATH_JSON));
				if(icons != null) {
					iconPath = new ArrayList<String>();
					
					int size = icons.length();
					for(int i = 0; i < size; i++) {
						iconPath.add(icons.optString(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return iconPath;
    }
    
    private void setupSaveButton() {
    	Intent intent = getIntent();
    	
    	// The save button is only shown when EXTRA_SHOW_SAVE_BUTTON is true, and that extra
    	// defaults to false.
    	if(intent == null || !intent.getBooleanExtra(EXTRA_SHOW_SAVE_BUTTON, false)) {
    		return;
    	}
    	
    	View view = findViewById(R.id.comp_fullscreen_pic_save_button);
    	view.setVisibility(View.VISIBLE);
    	view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final View saveButton = v;
				
				if(adapter != null) {
					final String imagePath = adapter.getCurrentPath();
					
					// A null or blank current path makes the click do nothing.
					if(imagePath == null || TextUtils.isEmpty(imagePath.trim())) {
						return;
					}
					
					ImageLoader.getInstance().loadImage(imagePath, 
							new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									showLoadingDialog();
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									hideLoadingDialog();
									
									// Toasts go through saveButton.post so that they run on the UI
									// thread.
									saveButton.post(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(), R.string.comp_fullscreen_activity_picture_save_failed, Toast.LENGTH_SHORT).show();
										}
									});
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									hideLoadingDialog();
									
									// Once loading completes, the cached file for the path is
									// looked up; if it does not exist, the save is reported as
									// failed.
									File cacheFile = ImageCacheFactory.getInstance().getCachedFile(imagePath);
									
									if(cacheFile.exists()) {
										String name = cacheFile.getName();
										// The copy keeps the cache file's name in IMAGES_SCAN_DIR,
										// and this full path is what the media scanner indexes and
										// the success message shows.
										final String savedPath = AppConstants.StoragePaths.IMAGES_SCAN_DIR + File.separator + name;
										FileUtils.copyFile(cacheFile.getAbsolutePath(), savedPath);
										
										// The dialog is shown again for the duration of the scan,
										// and onScanCompleted hides it.
										showLoadingDialog();
										
										MediaScannerConnection.scanFile(getApplicationContext(), 
												new String[]{savedPath}, 
												null, 
												new MediaScannerConnection.OnScanCompletedListener() {

											@Override
											public void onScanCompleted(String path, Uri uri) {
												hideLoadingDialog();
												
												saveButton.post(new Runnable() {
													
													@Override
													public void run() {
														String tip = String.format(getString(R.string.comp_fullscreen_activity_picture_save_success), savedPath);
														Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
													}
												});
											}
										});
										
									} else {
										saveButton.post(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(getApplicationContext(), R.string.comp_fullscreen_activity_picture_save_failed, Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									hideLoadingDialog();
									
									saveButton.post(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(), R.string.comp_fullscreen_activity_picture_save_failed, Toast.LENGTH_SHORT).show();
										}
									});
								}
							});
				}
			}
		});
    }
    
    @Override
    public void onBackPressed() {
    	// Back goes through the adapter instead of super, and then this screen's own animation
    	// pair is set for the transition that follows.
    	adapter.finishWithResult();
		overridePendingTransition(R.anim.webview_default_activity_in, R.anim.webview_image_activity_out);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item with a non-null title finishes the activity before the default handling
		// runs.
		if(item != null) {
			CharSequence title = item.getTitle();
			
			if(title != null) {
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
