/*
 * Shows a grid of thumbnail URLs and opens the matching full-size image in
 * CompFullScreenViewActivity when a thumbnail is tapped. Both URL lists come from the intent and
 * are matched by index, so the big list must hold the full image at each thumbnail's position.
 * ThumbAdapter builds square cells and loads each thumbnail through ImageLoader with the shared
 * display options. The add button on the action bar opens EditGalleryActivity for a logged-in user
 * and forwards this screen's service type and merchant id.
 */
package com.quavafen.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;
import com.quavafen.utils.ImageUrlUtils;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;

public class OnlineGalleryActivity extends BaseActivity {
	public static final String EXTRA_THUMB_PICS = "thumb_pics";
	
	public static final String EXTRA_BIG_PICS = "big_pics";

	private CompActionBar actionBar;
	
	private GridView gridView;
	
	private TextView noDataView;

	private ImageLoader imageLoader;

	private DisplayImageOptions displayOptions;
	
	private ArrayList<String> bigPicUrls;
	
	private ArrayList<String> thumbUrls;

	/**
	 * Holds this activity, set in onCreate; the listeners and the adapter use it to build intents
	 * and views.
	 */
	private Context context;

	private View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AccountManager accountManager = AccountManager.getInstance();
			// For a logged-out user the click only clears the account manager's attach listener
			// and opens nothing.
			if(!accountManager.isLoggedIn()) {
				accountManager.clearAttachListener();
			} else {
				Intent it = new Intent(context, EditGalleryActivity.class);

				// The service type is read from the extras directly, while the merchant id falls
				// back to -1 when absent.
				it.putExtra(EditGalleryActivity.EXTRA_SERVICE_TYPE, getIntent().getExtras().getInt(EditGalleryActivity.EXTRA_SERVICE_TYPE));
				it.putExtra(EditGalleryActivity.EXTRA_MERCHANT_ID, getIntent().getLongExtra(EditGalleryActivity.EXTRA_MERCHANT_ID, -1));
				context.startActivity(it);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_gallery);

		context = this;

		imageLoader = ImageLoader.getInstance();
		// Thumbnails show a placeholder while loading, are cached in memory and on disk, and fade
		// in over 500 ms.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_grid_pic).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(500)).cacheOnDisk(true).build();

		thumbUrls = getIntent().getStringArrayListExtra(EXTRA_THUMB_PICS);

		bigPicUrls = getIntent().getStringArrayListExtra(EXTRA_BIG_PICS);
		
		noDataView = (TextView)findViewById(R.id.gallery_no_data);
		// The empty-state text is only made visible here; when thumbnails are present it keeps its
		// layout visibility.
		if(thumbUrls == null || thumbUrls.isEmpty()) {
			noDataView.setVisibility(View.VISIBLE);
		}
		
		actionBar = (CompActionBar) findViewById(R.id.gallery_titlebar);
		actionBar.setMenuItemDrawable(R.drawable.icon_add);
		actionBar.setMenuItemClickListener(addClickListener);
		actionBar.setUpDefaultToBack(this);
		
		gridView = (GridView)findViewById(R.id.gallery_gridview);
		gridView.setAdapter(new ThumbAdapter());
		
		// Three columns share the screen width with four gaps of 7.67dp. For example, a width of
		// 1080 with dip2px returning 23 gives (1080 - 92) / 3 = 329.
		int gridSize = (DensityUtils.screenWidth - DensityUtils.dip2px(7.67F) * 4) / 3;
		gridView.setColumnWidth(gridSize);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openFullScreen(position);
			}
			
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void openFullScreen(int position) {
		Intent it = new Intent(this, CompFullScreenViewActivity.class);
    	// Only the full-size list is passed, and position indexes it, so tapping thumbnail 2 opens
    	// bigPicUrls entry 2 with saving enabled.
    	it.putExtra(CompFullScreenViewActivity.EXTRA_ICON_PATH, bigPicUrls);
    	it.putExtra(CompFullScreenViewActivity.EXTRA_POSITION, position);
    	it.putExtra(CompFullScreenViewActivity.EXTRA_SHOW_SAVE_BUTTON, true);
    	startActivity(it);
	}
	
	public class ThumbAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Both count and item tolerate a missing thumbnail list, which gives an empty grid.
			return thumbUrls != null ? thumbUrls.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return thumbUrls != null ? thumbUrls.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = null;
			if(convertView == null) {
				// New cells get square layout params built with the same column width formula as
				// onCreate; reused cells keep the params they already have.
				view = new ImageView(context);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				int gridSize = (DensityUtils.screenWidth - DensityUtils.dip2px(7.67F) * 4) / 3;

				view.setLayoutParams(new AbsListView.LayoutParams(gridSize, gridSize));
			} else {
				view = (ImageView)convertView;
			}	
			
			// The requested image size comes from the cell's layout width, so the URL matches the
			// cell that displays it.
			imageLoader.displayImage(ImageUrlUtils.buildImageUrl(1, 
					view.getLayoutParams().width, 0, "webp", thumbUrls.get(position)), view, displayOptions);
			return view;
		}
	}
}
