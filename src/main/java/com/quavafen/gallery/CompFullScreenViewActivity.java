/*
 * Shows a list of images full screen in a swipeable pager, with optional delete and save buttons.
 * onCreate reads the result type, then setupViews wires the action bar, builds an
 * ImagePagerAdapter from the paths returned by loadIconPaths, jumps to the requested page and
 * configures the buttons. The adapter is the shared state: up navigation, the back key and the
 * delete button all act through it, and the save button asks it for the current path. Saving loads
 * the image through ImageLoader, copies its cached file into the scan directory and has the media
 * scanner index the copy.
 */
package com.quavafen.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.cache.ImageCacheFactory;
import com.quavafen.crypto.FileUtils;
import com.quavafen.constants.AppConstants;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * @desc 传统的View查看界面的Activity
 */
public class CompFullScreenViewActivity extends BaseDialogActivity {
	/**
	 * Result types passed through EXTRA_TYPE to the adapter's setResultType; TYPE_ONE is used when
	 * the extra is absent.
	 */
	public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

	/**
	 * Intent extra keys read by setupViews, loadIconPaths and setupSaveButton; EXTRA_ICON_PATH
	 * takes precedence over EXTRA_ICON_PATH_JSON when both are supplied.
	 */
	public static final String EXTRA_POSITION = "position";
	
	public static final String EXTRA_ICON_PATH = "iconPath";
	
	public static final String EXTRA_ICON_PATH_JSON = "iconPath_jsonarray";
	
	/**
	 * When this extra is true, which is also its default, the delete button is hidden.
	 */
	public static final String EXTRA_HIDE_DEL_BUTTON = "hide_del_button";
	
	public static final String EXTRA_SHOW_SAVE_BUTTON = "show_save_button";
	
	public static final String EXTRA_ONLINE = "online";
	
	public static final String EXTRA_TYPE = "type";
	
	
	/**
	 * Set in setupViews; onBackPressed and the click listeners dereference adapter, so they depend
	 * on setupViews having run first.
	 */
	private GalleryViewPager viewPager;
	private ImagePagerAdapter adapter;
	private CompActionBar actionBar;
	
	private int viewType;

    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.comp_fullscreen_activity_view);
    	
    	// Read before setupViews because the adapter receives it through setResultType there.
    	viewType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_ONE);
    	
    	setupViews();
    }
    
    private void setupViews(){
		actionBar = (CompActionBar)findViewById(cn.udesk.R.id.action_bar);
		actionBar.setUpToHomeClickOnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Up navigation goes through the adapter, the same way as the back key, rather
				// than a plain finish.
				adapter.finishWithResult();
			}
		});
		actionBar.setMenuItemDrawable(0);
    	
    	//Get iconPath from intent.
    	ArrayList<String> iconPath = null;
    	// Defaults that apply when the activity has no intent: first page, ImageLoader loading,
    	// and the delete button hidden.
    	int position = 0;
    	boolean online = true;
    	boolean isShowDelButton = true;
    	Intent intent = getIntent();
    	if(intent != null){
    		online = intent.getBooleanExtra(EXTRA_ONLINE, true);
    		position = intent.getIntExtra(EXTRA_POSITION,0);
    		isShowDelButton = intent.getBooleanExtra(EXTRA_HIDE_DEL_BUTTON, true);
    		iconPath = loadIconPaths();
    	}
		viewPager = (GalleryViewPager) findViewById(R.id.fullscreen_pager);
    	adapter = new ImagePagerAdapter(this, iconPath);
    	// online decides whether the adapter loads images through ImageLoader; it defaults to
    	// true.
    	adapter.setUseImageLoader(online);
    	adapter.setResultType(viewType);
		viewPager.setAdapter(adapter);
        // The page is only set when it falls inside the list, so position 5 with 3 paths leaves
        // the pager on its first page.
        if(iconPath != null){
        	if(position < iconPath.size()){
        		viewPager.setCurrentItem(position);
        	}
        }

    	View delView = findViewById(R.id.fullscreen_pic_delete_button);
    	// isShowDelButton holds EXTRA_HIDE_DEL_BUTTON, so true removes the button from the layout;
    	// the click listener is attached either way.
    	if(isShowDelButton){
    		delView.setVisibility(View.GONE);
    	}
        delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.deleteCurrent();
			}
		});
        
        setupSaveButton();
    }
    
    /**
     * Collects the image paths from the intent, first as a string list and, when that is absent,
     * by parsing a JSON array string, so ["a.jpg","b.jpg"] becomes a two-element list. A parse
     * failure is printed and null is returned, which gives the adapter no paths.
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
						// optString turns each element into a string, so a non-string entry still
						// adds an item instead of failing.
						iconPath.add(icons.optString(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return iconPath;
    }
    
    /**
     * The save button keeps its layout visibility unless EXTRA_SHOW_SAVE_BUTTON is true.
     */
    private void setupSaveButton() {
    	Intent intent = getIntent();
    	
    	if(intent == null || !intent.getBooleanExtra(EXTRA_SHOW_SAVE_BUTTON, false)) {
    		return;
    	}
    	
    	View view = findViewById(R.id.fullscreen_pic_save_button);
    	view.setVisibility(View.VISIBLE);
    	view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final View saveButton = v;
				
				if(adapter != null) {
					final String imagePath = adapter.getCurrentPath();
					
					// Null, empty or whitespace-only paths are ignored, so the click does nothing
					// when there is no usable current image.
					if(imagePath == null || TextUtils.isEmpty(imagePath.trim())) {
						return;
					}
					
					// The image is loaded before anything is saved; only in onLoadingComplete is
					// the cached file looked up and copied.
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
									
									// Toasts are posted through the button's view so that they run
									// on the UI thread.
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
									
									File cacheFile = ImageCacheFactory.getInstance().getCachedFile(imagePath);
									
									if(cacheFile.exists()) {
										String name = cacheFile.getName();
										// The copy keeps the cache file's name inside
										// IMAGES_SCAN_DIR, and the success message is formatted
										// with this full path.
										final String savedPath = AppConstants.StoragePaths.IMAGES_SCAN_DIR + File.separator + name;
										FileUtils.copyFile(cacheFile.getAbsolutePath(), savedPath);
										
										// The loading dialog is shown again while the media
										// scanner indexes the copy, and onScanCompleted hides it.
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
										// When no cached file exists for the path, the save is
										// reported as failed.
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
    	// Back is routed to the adapter's finishWithResult, and the default back handling in super
    	// is not called.
    	adapter.finishWithResult();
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
