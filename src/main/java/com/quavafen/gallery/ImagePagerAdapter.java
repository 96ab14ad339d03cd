/*
 * Feeds a ViewPager with full-screen image pages, one per path in the supplied list. Each page is
 * loaded either through the shared ImageLoader or by decoding the file directly and rotating it by
 * its EXIF angle. ViewPager calls instantiateItem and destroyItem to add and remove pages, and
 * setPrimaryItem to record the visible index that deleteCurrent and getCurrentPath depend on.
 * Because getItemPosition always answers POSITION_NONE, deleting a path rebuilds every page, and
 * removing the last one finishes the activity with the deleted paths and result type. ImageLoader
 * outcomes are kept per position and reported to an optional listener.
 */
package com.quavafen.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavafen.common.utils.ExifUtils;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

/**
 * pageradapter of fullscreen images
 */
public class ImagePagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> imagePaths;
	/**
	 * Paths removed by deleteCurrent, in deletion order; handed back to the caller by
	 * finishWithResult.
	 */
	private ArrayList<String> deletedPaths;
	private Activity activity;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private ImagePagerListener listener;
	/**
	 * Index of the page ViewPager last made primary; stays -1 until the first setPrimaryItem call.
	 */
	private int currentPosition=-1;
	/**
	 * Sent back under the "type" extra; stays 0 unless setResultType is called.
	 */
	private int resultType;
	private boolean useImageLoader;
	/**
	 * Per-position outcome of ImageLoader loads: true on completion, false on failure or cancel;
	 * the direct-decode path never writes to it.
	 */
	private SparseBooleanArray loadedState;
	
	public ImagePagerAdapter(final Activity activity, ArrayList<String> imagePaths) {
		this.activity = activity;
		this.imagePaths = imagePaths;
		this.deletedPaths = new ArrayList<String>();
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Memory and disk caching with a 300 ms fade-in; these options only matter when
		// useImageLoader is true.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300)).build();
		
		imageLoader = ImageLoader.getInstance();
		loadedState = new SparseBooleanArray();
	}
	
	/**
	 * 
	 * put your listener to react to the loading event
	 * @param listener
	 */
	public void setListener(ImagePagerListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return imagePaths == null ? 0 : imagePaths.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Reporting that no page keeps its position makes notifyDataSetChanged destroy and
		// recreate all pages, so after a deletion each page shows the path now at its index.
		return POSITION_NONE;
	}
	
	/**
	 * if you want to use ImageLoader framework, set to true
	 * 
	 * @param useImageLoader
	 */
	public void setUseImageLoader(boolean useImageLoader) {
		this.useImageLoader = useImageLoader;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}
	
	/**
	 * finish the activity after done deleting
	 */
	public void finishWithResult() {
		Intent intent = new Intent();
		// Holds every path deleted since construction; the list is empty if nothing was deleted.
		intent.putExtra("deleteIconPaths",deletedPaths);
		intent.putExtra("type", resultType);
		activity.setResult(Activity.RESULT_OK,intent);
		activity.finish();
	}
	
	
	/**
	 * delete current photo
	 */
	public void deleteCurrent() {
		Log.e("test", "cur to delete is "+currentPosition);
		// Requires currentPosition to be a valid index, which means setPrimaryItem has already
		// run; with paths [a, b, c] and position 1, b moves to deletedPaths and c now sits at
		// index 1.
		String path = imagePaths.remove(currentPosition);
		deletedPaths.add(path);
		// Removing the last path ends the activity with the result instead of leaving an empty
		// pager.
		if(imagePaths.size() == 0) finishWithResult();
		notifyDataSetChanged();
	}
	
	/**
	 * current image path
	 * @return null if none
	 */
	public String getCurrentPath(){
		if(imagePaths != null && currentPosition >= 0 && currentPosition < imagePaths.size() ){
			return imagePaths.get(currentPosition);
		}
		return null;
	}
	
	/**
	 * load a image path with the view
	 * if useImageLoader is true, use ImageLoader framework to load image
	 * if not, use decodefile method
	 * @param image
	 * @param position
	 */
	private void loadImage(final CompFullScreenTouchImageView image, final int position){

		if(useImageLoader){
			// Each callback records the outcome for this page's position and asks the listener to
			// hide progress; onLoadingStarted does nothing.
			imageLoader.displayImage(imagePaths.get(position), image, displayOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String uri, View view) {
					if(loadedState!=null){
						loadedState.put(position, false);
					}
					notifyListener();
				}

				@Override
				public void onLoadingFailed(String uri, View view, FailReason failReason) {
					if(loadedState!=null){
						loadedState.put(position, false);
					}
					notifyListener();
				}

				@Override
				public void onLoadingStarted(String uri, View view) {
									
				}

				@Override
				public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
					if(loadedState!=null){
						loadedState.put(position, true);
					}
					notifyListener();
				}
			});
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			String imagePath = imagePaths.get(position);
			Bitmap originBitmap;
			try {
				// Decodes at half width and height (a quarter of the pixels) with 16-bit ARGB_4444
				// to limit memory per page.
				opts.inSampleSize = 2;
		        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
				originBitmap = BitmapFactory.decodeFile(imagePath, opts);
				if(originBitmap.getWidth() <= 0){
					opts.inSampleSize = 2;
					opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
					originBitmap = BitmapFactory.decodeFile(imagePath, opts);
				}
				
	    		// A non-zero value from ExifUtils.getRotationDegrees sends the bitmap through
	    		// ExifUtils.rotateBitmap before display.
	    		int orientation = ExifUtils.getRotationDegrees(imagePath);
	    		if(orientation == 0){
	    			image.setImageBitmap(originBitmap);
	    		}else{
	    			Bitmap rotateBitmap = ExifUtils.rotateBitmap(orientation, originBitmap);
	    			image.setImageBitmap(rotateBitmap);
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// ViewPager calls this with the page currently shown, so currentPosition follows the
		// user's swipes.
		currentPosition = position;
	}
	
	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		final CompFullScreenTouchImageView imageLayout = (CompFullScreenTouchImageView) inflater.inflate(R.layout.comp_fullscreen_layout_image, view, false);
		// Tapping an image acts like the back key.
		imageLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				if(activity!=null){
					activity.onBackPressed();
				}
			}
		});
		loadImage(imageLayout, position);
		// The page is added to the pager and also returned as its key object.
		view.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are not reused; the view is simply detached.
		container.removeView((View) object);
	}
	
	/**
	 * the type for activity going back
	 * @param resultType
	 */
	public void setResultType(int resultType) {
		this.resultType = resultType;
	}
	
	/**
	 * notify the listener to dismiss loading
	 */
	private void notifyListener(){
		// The listener is optional; without one, load outcomes are only stored in loadedState.
		if(listener!=null){
			listener.hideProgress();
		}
	}

	public SparseBooleanArray getLoadedState(){
		return loadedState;
	}
}
