/*
 * A GridView of photo thumbnails backed by the inner IconAdapter, used in one of two modes.
 * setActivityForDefaultAdd starts an editable grid whose first tile, shown while fewer than
 * maxCount paths are held, opens ImageChooser; the other tiles open CompFullScreenViewActivity
 * with request code 105. loadPhotos instead shows a fixed list in preview mode. The host activity
 * passes results to handleActivityResult, which replaces the list on request 103 when
 * key_edit_type matches editType and removes the paths the viewer reports on 105. onMeasure grows
 * the grid to the height of all its rows when the parent sets no height limit.
 */
package com.quavafen.view.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quavafen.gallery.CompFullScreenViewActivity;
import com.quavafen.imagechoose.ImageChooser;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class AddMorePictureComp extends GridView {

	/**
	 * Extra key under which a 105 result carries the paths to remove.
	 */
	public static final String DELETE_ICON_PATHS = "deleteIconPaths";
	private static final String ADAPTER_PHOTO_LIST_KEY = "adapter_cur_photo_list";
	private IconAdapter adapter;
	private Activity activity;
	/**
	 * Cap on the number of paths; the add tile is hidden once it is reached.
	 */
	private int maxCount = Integer.MAX_VALUE;
	/**
	 * Passed to the picker and compared with key_edit_type on its result, so a result with another
	 * edit type is ignored.
	 */
	private int editType;

	public AddMorePictureComp(Context context) {
		this(context, null);
	}

	public AddMorePictureComp(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddMorePictureComp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// UNSPECIFIED comes from scrolling parents such as ScrollView; GridView's own measure then
		// covers only one row, so the height is rebuilt for every row.
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		Adapter adapter = getAdapter();
		if(mode == MeasureSpec.UNSPECIFIED && adapter != null) {
			int columnCount = getNumColumns();
			if(columnCount == 0) {
				return;
			}
			// This local maxCount is the adapter's item count, not the field.
			int maxCount = adapter.getCount();
			if(maxCount == 0) {
				return;
			}
			
			// Ceiling division: for example, 7 tiles in 4 columns give 2 rows.
			int rowCount = (maxCount % columnCount == 0 ? maxCount / columnCount : maxCount / columnCount + 1);
			// Row height is the one-row height minus padding and both fading edges; for example,
			// measured 220 with padding 10+10, no fading edge, 2 rows and spacing 8 gives
			// (220-20)*2+20+8 = 428.
			int allHeight = (getMeasuredHeight() - (getPaddingTop()+getPaddingBottom()+(getVerticalFadingEdgeLength() * 2))) * rowCount + (getPaddingTop() + getPaddingBottom());
			allHeight += getVerticalSpacing() * (rowCount - 1) + getVerticalFadingEdgeLength() * 2;
			setMeasuredDimension(getMeasuredWidth(), allHeight);
		}
	}

	/**
	 * Sets the adapter that saveState, restoreState and handleActivityResult use without a null
	 * check; loadPhotos sets one only for a non-empty list.
	 */
	public void setActivityForDefaultAdd(Activity activity) {
		this.activity = activity;
		setupDefaultAdapter(activity);
	}
	
	/**
	 * Null or empty photoPaths leave the current adapter and grid unchanged.
	 */
	public void loadPhotos(Activity activity, ArrayList<String> photoPaths) {
		this.activity = activity;
		if (photoPaths != null && !photoPaths.isEmpty()) {
			adapter = new IconAdapter(activity);
			adapter.setData(false, photoPaths);
			adapter.notifyDataSetChanged();
			setAdapter(adapter);
		}
	}

	public void setMaxCount(int max) {
		this.maxCount = max;
	}

	public void setEditType(int editType) {
		this.editType = editType;
	}

	private void setupDefaultAdapter(Context context) {
		adapter = new IconAdapter(context);
		// setData runs before any tile exists because each tile takes itemClickListener when it is
		// created.
		adapter.setData(true, null);
		setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void saveState(Bundle outState) {
		outState.putStringArrayList(ADAPTER_PHOTO_LIST_KEY, adapter.iconPaths);

	}

	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A bundle without the key yields null, which the next check turns into an empty list.
			adapter.iconPaths = savedInstanceState.getStringArrayList(ADAPTER_PHOTO_LIST_KEY);
		}
		if (adapter.iconPaths == null) {
			adapter.iconPaths = new ArrayList<String>();
		}
	}

	/**
	 * data must be non-null for the two codes handled; any other code only rebinds the adapter.
	 */
	public void handleActivityResult(int requestCode, Intent data) {

		if (requestCode == 103) {
			if (data.getIntExtra("key_edit_type", 0) == editType) {
				ArrayList<String> photos = data.getStringArrayListExtra("key_select_image_paths");
				// The returned list replaces the current one instead of being appended to it.
				adapter.clearPaths();
				adapter.addPaths(photos);
			}
		} else if (requestCode == 105) {
			Bundle b = data.getExtras();
			ArrayList<String> delIconPath = b.getStringArrayList(DELETE_ICON_PATHS);
			adapter.removePaths(delIconPath);
		}
		// Setting the adapter again makes the grid rebuild every tile from the changed list.
		this.setAdapter(adapter);
	}

	public String[] getIconPath() {
		String[] iconsArr = null;
		// Returns null, not an empty array, when there are no paths.
		if (adapter.getIconPaths().size() > 0) {
			String[] items = new String[adapter.getIconPaths().size()];
			iconsArr = adapter.getIconPaths().toArray(items);
		}
		return iconsArr;
	}
	
	public ArrayList<String> getIconPathList() {
		// Returns the adapter's own list, not a copy, or null before any adapter is set.
		return adapter!=null?adapter.getIconPaths():null;
	}
	
	public void clearIcons() {
		if (adapter != null) {
			ArrayList<String> list = adapter.getIconPaths();
			if (list != null) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public void addIcons(ArrayList<String> icons) {
		if (adapter!= null) {
			ArrayList<String> list = adapter.getIconPaths();
			if (list != null) {
				list.addAll(icons);
				adapter.notifyDataSetChanged();
			}
			
		}
	}

	@Override
	@SuppressLint("NewApi")
	public int getColumnWidth() {
		// The public getter exists from API 16; older versions read GridView's private
		// mColumnWidth field by reflection, and a failure there becomes a RuntimeException.
		if (Build.VERSION.SDK_INT >= 16) {
			return super.getColumnWidth();
		} else {
			try {
				Field f = GridView.class.getDeclaredField("mColumnWidth");
				f.setAccessible(true);
				int columnWidth = (Integer) f.get(this);
				f.setAccessible(false);
				return columnWidth;
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

	}
	
	@Override
	@SuppressLint("NewApi")
	public int getVerticalSpacing() {
		// Same reflection route for mVerticalSpacing, which onMeasure uses for the gaps between
		// rows.
		if (Build.VERSION.SDK_INT >= 16) {
			return super.getVerticalSpacing();
		} else {
			try {
				Field f = GridView.class.getDeclaredField("mVerticalSpacing");
				f.setAccessible(true);
				int verticalSpacing = (Integer) f.get(this);
				f.setAccessible(false);
				return verticalSpacing;
			} catch (Exception e) {
				// 获取不到时按0处理
				return 0;
			}
		}

	}

	/**
	 * Holds the paths and maps grid positions to them. In add mode with fewer than maxCount paths,
	 * position 0 is the add tile keyed by addIconKey and position i shows iconPaths[i-1]; for
	 * example, maxCount 9 with 3 paths gives 4 tiles. At the cap, or in preview mode, positions
	 * map straight to paths.
	 */
	private class IconAdapter extends BaseAdapter {
		private final String addIconKey = "comp_add_more_icon";
		private DisplayImageOptions displayOptions;
		private ImageLoader imageLoader;
		private Context context;
		private ArrayList<String> iconPaths;
		private boolean addMode = true;
		private View.OnClickListener itemClickListener = null;
		
		@Override
		public Object getItem(int position) {
			return getItemPath(position);
		}

		IconAdapter(Context context) {
			this.context = context;
			iconPaths = new ArrayList<String>();
			// Universal Image Loader options: the same default picture while loading, on failure
			// and for an empty URI, cached in memory and on disk, with EXIF orientation applied.
			displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.carlife_default_pic_list).showImageForEmptyUri(R.drawable.carlife_default_pic_list)
					.showImageOnLoading(R.drawable.carlife_default_pic_list).cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();
			imageLoader = ImageLoader.getInstance();
		}

		private void setData(boolean addMode, ArrayList<String> photoPaths) {
			this.addMode = addMode;
			if (addMode) {
				useEditClickListener();
			} else {
				// Preview mode adds the given paths to the adapter's own list.
				iconPaths.addAll(photoPaths);
				usePreviewClickListener();
			}
		}

		@Override
		public int getCount() {
			if (addMode && iconPaths.size() < maxCount) {
				return iconPaths.size() + 1;
			} else {
				return iconPaths.size();
			}
		}
		
		public String getItemPath(int i) {
			if (addMode && iconPaths.size() < maxCount) {
				if (i==0) {
					return addIconKey;
				} else {
					return iconPaths.get(i-1);
				}
			} else {
				return iconPaths.get(i);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = null;
			if (convertView == null) {
				// Tiles are square, sized to the grid's column width; the cast needs parent to be
				// this grid.
				view = createItemView(getItemPath(position));
				AddMorePictureComp grid = (AddMorePictureComp) parent;
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(grid.getColumnWidth(), grid.getColumnWidth());
				view.setLayoutParams(params);
			} else {
				view = (ImageView) convertView;
			}

			// Tag and id are set again on every bind, reused views included, because the click
			// listeners read the path from the tag and the position from the id.
			bindImage(view, getItemPath(position));
			view.setTag(getItemPath(position));
			view.setId(position);
			return view;
		}

		public void addPaths(ArrayList<String> paths) {
			this.iconPaths.addAll(paths);
		}

		/**
		 * ArrayList.remove drops only the first match, so each listed path removes one copy.
		 */
		public void removePaths(ArrayList<String> delPaths) {
			for (String path : delPaths) {
				this.iconPaths.remove(path);
			}
		}

		public void clearPaths() {
			this.iconPaths.clear();
		}

		private void bindImage(ImageView view, String data) {
			if (data.equals(addIconKey)) {
				view.setImageResource(R.drawable.comp_add_more_icon);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				// Paths without a scheme the loader recognises are treated as local files and
				// given the file scheme.
				if (ImageDownloader.Scheme.ofUri(data) == ImageDownloader.Scheme.UNKNOWN) {
					data = ImageDownloader.Scheme.FILE.wrap(data);
				}
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);

				imageLoader.displayImage(data, view, displayOptions);
			}
		}

		private ImageView createItemView(String data) {
			ImageView view = newImageView();
			return view;
		}

		private ImageView newImageView() {
			ImageView view = new ImageView(context);
			// The listener is read here at creation, so the one chosen by setData applies to every
			// tile.
			view.setOnClickListener(itemClickListener);
			return view;
		}
		
		private void useEditClickListener() {
			itemClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (v.getTag() instanceof String && v.getTag().toString().equals(addIconKey)) {
						openImagePicker();
					} else {
						// 全屏查看
						Intent i = new Intent(activity, CompFullScreenViewActivity.class);
						i.putExtra("iconPath", iconPaths);
						i.putExtra("hide_del_button", false);
						i.putExtra("online", false);
						// While the add tile holds position 0, the path index is one less than the
						// view id; once the tile is hidden, the view id is the path index.
						i.putExtra("position", iconPaths.size() < maxCount ? v.getId() - 1 : v.getId());
						AppUtils.startActivityForResultSafely(activity, i, 105);
					}
					
				}
			};
		}
		
		private void usePreviewClickListener() {
			itemClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 全屏查看
					Intent i = new Intent(activity, CompFullScreenViewActivity.class);
					i.putExtra("iconPath", iconPaths);
					// In preview mode addMode is false, so the viewer is asked to hide the delete
					// button and treat the images as online; there is no add tile, so the id is
					// the path index.
					i.putExtra("hide_del_button", !addMode);
					i.putExtra("online", !addMode);
					i.putExtra("position", v.getId());
					AppUtils.startActivityForResultSafely(activity, i, 105);
				}
			};
		}
		
		private void openImagePicker() {
			ImageChooser.chooseImage(activity, adapter.getIconPaths(), maxCount, editType);
		}

		public ArrayList<String> getIconPaths() {
			return iconPaths;
		}
	}

}
