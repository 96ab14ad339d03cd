/*
 * Shows the device's pictures from MediaStore grouped into albums, lets the user check up to
 * maxCount of them, and returns their paths. onCreate reads the limit, the edit type and any
 * earlier choice, then loadBuckets builds the albums and selectBucket puts the first one, all
 * pictures, into the grid. Every checkbox change goes through setChecked, which keeps each album's
 * entry for that path and the selectedPaths list in step and refreshes the done text. The done
 * button, or a photo taken from the grid's first cell, ends the choice through finishWithResult.
 * Back closes the pager or album list before it leaves the screen.
 */
package com.quavafen.imagechoose;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.base.activity.BaseActivity;
import com.quavafen.constants.AppConstants;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CompActionBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Picks pictures: the device's pictures in a grid whose first cell takes a photo, albums to switch
 * between, and a pager to look at one picture or at the chosen ones. The static methods start it
 * and the system picker, camera and cropper.
 *
 * The chooser answers request 103 with the chosen file paths (key_select_image_paths) and the
 * caller's edit type (key_edit_type), by which a screen with several pickers tells them apart.
 */
public class ImageChooser extends BaseActivity {

	public static final String KEY_SELECT_IMAGE_PATHS = "key_select_image_paths";
	public static final String KEY_EDIT_TYPE = "key_edit_type";
	public static final String KEY_MAX_COUNT = "key_max_count";
	public static final int REQUEST_CHOOSE_IMAGE = 103;

	/**
	 * The request code for the camera this screen starts itself; its answer comes back to this
	 * activity's onActivityResult only.
	 */
	private static final int REQUEST_CAMERA = 1;
	/**
	 * The id given to the all-pictures album, which loadBuckets always puts first.
	 */
	private static final long ALL_IMAGES_BUCKET_ID = -1;
	/**
	 * Keeps photoPath across a restart, so the path is still known when the camera's answer
	 * reaches a recreated activity.
	 */
	private static final String KEY_PHOTO_PATH = "key_photo_path";

	/**
	 * The most pictures that can be checked. It is 1 when the caller passes none, and
	 * Integer.MAX_VALUE makes the done text leave the limit out.
	 */
	private int maxCount;
	private int editType;
	/**
	 * Checked paths in the order they were checked. The list is never null after onCreate, and it
	 * is the list handed back as the result.
	 */
	private ArrayList<String> selectedPaths;
	/**
	 * The file the camera was asked to write. takePhoto sets it and onActivityResult reads it.
	 */
	private String photoPath;

	private CompActionBar actionBar;
	private TextView bucketButton;
	private ListView bucketList;
	private ViewPager pager;
	private ImageChooseAdapter imageAdapter;
	private ImageChooseBucketAdapter bucketAdapter;
	private ImageChoosePagerAdapter pagerAdapter;

	/**
	 * Opens the chooser for request 103. The paths already chosen come back checked.
	 */
	public static void chooseImage(Activity activity, ArrayList<String> selectedPaths, int maxCount, int editType) {
		Intent intent = new Intent(activity, ImageChooser.class);
		intent.putStringArrayListExtra(KEY_SELECT_IMAGE_PATHS, selectedPaths);
		intent.putExtra(KEY_MAX_COUNT, maxCount);
		intent.putExtra(KEY_EDIT_TYPE, editType);
		AppUtils.startActivityForResultSafely(activity, intent, REQUEST_CHOOSE_IMAGE);
	}

	/**
	 * The system's picture picker; its answer carries the picture's Uri as data. False when it
	 * cannot be opened.
	 */
	public static boolean launchPicker(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		return AppUtils.startActivityForResultSafely(activity, intent, requestCode);
	}

	/**
	 * The camera, writing the photo to outputPath. False when it cannot be opened.
	 */
	public static boolean launchCamera(Activity activity, int requestCode, String outputPath) {
		File output = new File(outputPath);
		// Creates the folders above the output file so the camera has somewhere to write. A bare
		// file name has no parent, so nothing is created for it.
		if (output.getParentFile() != null) {
			output.getParentFile().mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		return AppUtils.startActivityForResultSafely(activity, intent, requestCode);
	}

	/**
	 * The system cropper: source cut to outputX by outputY pixels (the aspect of the two) and
	 * written as a JPEG to outputPath. False when it cannot be opened.
	 */
	public static boolean launchCrop(Activity activity, int requestCode, Uri source, int outputX, int outputY, String outputPath) {
		File output = new File(outputPath);
		if (output.getParentFile() != null) {
			output.getParentFile().mkdirs();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		// Giving the aspect the same numbers as the size locks the crop frame to that ratio. For
		// example, 300 by 200 keeps a 3:2 frame.
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// The picture goes to the file named by EXTRA_OUTPUT rather than coming back inside the
		// answer's extras.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		return AppUtils.startActivityForResultSafely(activity, intent, requestCode);
	}

	/**
	 * A new photo file name from the current time, e.g. "IMG_20170612_081502_123.jpg".
	 */
	public static String generateFileName() {
		// Locale.US keeps the digits ASCII whatever the device language is.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_chooser_activity);
		Intent intent = getIntent();
		// A caller that passes no limit allows one picture, and a missing edit type becomes 0.
		maxCount = intent.getIntExtra(KEY_MAX_COUNT, 1);
		editType = intent.getIntExtra(KEY_EDIT_TYPE, 0);
		// After a restart the saved choice wins over the intent's, because the intent still holds
		// the choice from the first start.
		if (savedInstanceState != null) {
			selectedPaths = savedInstanceState.getStringArrayList(KEY_SELECT_IMAGE_PATHS);
			photoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
		} else {
			selectedPaths = intent.getStringArrayListExtra(KEY_SELECT_IMAGE_PATHS);
		}
		// Either source may lack the list, for example when the caller passed null. The rest of
		// the class relies on a non-null list.
		if (selectedPaths == null) {
			selectedPaths = new ArrayList<String>();
		}
		// The views must exist before the albums are shown and before updateDoneText writes to the
		// action bar.
		initViews();
		showBuckets(loadBuckets());
		updateDoneText();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(KEY_SELECT_IMAGE_PATHS, selectedPaths);
		outState.putString(KEY_PHOTO_PATH, photoPath);
	}

	private void initViews() {
		actionBar = (CompActionBar) findViewById(R.id.image_chooser_actionbar);
		actionBar.setTitle(getString(R.string.image_chooser_title));
		actionBar.setUpDefaultToBack(this);
		actionBar.setRightTextVisibility(View.VISIBLE);
		// The action bar's right text acts as the done button, and updateDoneText writes the count
		// into it.
		actionBar.setRigthTextClickListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});

		imageAdapter = new ImageChooseAdapter(this);
		imageAdapter.setHeaderClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		imageAdapter.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The grid shows the selected album, so the tapped picture is looked up there to
				// open the pager at its place. ImageInfo has no equals, so indexOf matches the
				// tagged object itself, and a miss of -1 becomes page 0 in showPager.
				ImageBucket bucket = bucketAdapter.getSelectedBucket();
				if (bucket != null && v.getTag() instanceof ImageInfo) {
					showPager(bucket.getImages(), bucket.getImages().indexOf(v.getTag()));
				}
			}
		});
		// A box that would go over the limit is not checked.
		imageAdapter.setTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release on an unchecked box is stopped. Returning true swallows the
				// event, so the click that would check the box never happens, while unchecking
				// always passes. For example, with maxCount 3 and three paths chosen, a fourth tap
				// shows the tip and leaves the box empty.
				if (event.getAction() == MotionEvent.ACTION_UP && !((CheckBox) v).isChecked()
						&& selectedPaths.size() >= maxCount) {
					Toast.makeText(getApplicationContext(), getString(R.string.image_chooser_max_tip, maxCount),
							Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;
			}
		});
		imageAdapter.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A box without an ImageInfo tag changes nothing.
				ImageInfo info = (ImageInfo) buttonView.getTag();
				if (info != null) {
					setChecked(info, isChecked);
				}
			}
		});
		((ListView) findViewById(R.id.image_chooser_grid)).setAdapter(imageAdapter);

		bucketAdapter = new ImageChooseBucketAdapter(this);
		bucketList = (ListView) findViewById(R.id.image_chooser_bucket_list);
		bucketList.setAdapter(bucketAdapter);
		bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row carries its album as its tag. The list closes even when a row has no
				// album.
				if (view.getTag() instanceof ImageBucket) {
					selectBucket((ImageBucket) view.getTag());
				}
				bucketList.setVisibility(View.GONE);
			}
		});
		bucketButton = (TextView) findViewById(R.id.image_chooser_bucket_button);
		bucketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bucketList.setVisibility(bucketList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.image_chooser_preview_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview builds new ImageInfo objects from the chosen paths, so it also shows
				// a photo that is in no album. These are unchecked copies, not the grid's entries,
				// and nothing opens when no picture is chosen.
				ArrayList<ImageInfo> chosen = new ArrayList<ImageInfo>();
				for (String path : selectedPaths) {
					chosen.add(new ImageInfo(path));
				}
				if (!chosen.isEmpty()) {
					showPager(chosen, 0);
				}
			}
		});

		// The pager adapter is attached to the pager only when showPager runs.
		pagerAdapter = new ImageChoosePagerAdapter(this);
		pager = (ViewPager) findViewById(R.id.image_chooser_pager);
	}

	/**
	 * The device's pictures, newest first: all of them, then one album per folder. Pictures
	 * already chosen are checked.
	 */
	private ArrayList<ImageBucket> loadBuckets() {
		ImageBucket all = new ImageBucket(ALL_IMAGES_BUCKET_ID, getString(R.string.image_chooser_all_images));
		// The LinkedHashMap keeps folders in the order their newest picture appears, so the albums
		// follow the query's newest-first order.
		Map<Long, ImageBucket> buckets = new LinkedHashMap<Long, ImageBucket>();
		String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		Cursor cursor = null;
		try {
			// The sort makes each album's list, and the all-pictures list, newest first.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			// A null cursor leaves only the empty all-pictures album.
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows without a file path are skipped, since the chooser returns paths.
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				long bucketId = cursor.getLong(1);
				ImageBucket bucket = buckets.get(bucketId);
				// The first row seen from a folder creates its album and names it from that row.
				if (bucket == null) {
					bucket = new ImageBucket(bucketId, cursor.getString(2));
					buckets.put(bucketId, bucket);
				}
				// The same ImageInfo object goes into both lists. A change to it shows in the
				// all-pictures album and in its folder's album alike.
				ImageInfo info = new ImageInfo(path);
				info.setChecked(selectedPaths.contains(path));
				all.getImages().add(info);
				bucket.getImages().add(info);
			}
		} catch (RuntimeException e) {
			// A failing query or row read keeps whatever was read before it, so the screen still
			// opens.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		ArrayList<ImageBucket> list = new ArrayList<ImageBucket>();
		// The all-pictures album goes first, which is why showBuckets opens index 0.
		list.add(all);
		list.addAll(buckets.values());
		return list;
	}

	private void showBuckets(ArrayList<ImageBucket> buckets) {
		bucketAdapter.setBuckets(buckets);
		// Index 0 is always the all-pictures album, so the chooser opens on every picture.
		selectBucket(buckets.get(0));
	}

	private void selectBucket(ImageBucket bucket) {
		// The album is marked by id, so the list highlights the open album and no other.
		bucketAdapter.selectBucketById(bucket.getId());
		bucketAdapter.notifyDataSetChanged();
		bucketButton.setText(bucket.getName());
		imageAdapter.setItems(bucket.getImages());
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * One picture stands for the same file in every album, so all its entries follow.
	 */
	private void setChecked(ImageInfo info, boolean checked) {
		// Entries are matched by path rather than by object, which also reaches any entry built
		// separately for the same file.
		String path = info.getFilePath();
		for (ImageBucket bucket : bucketAdapter.getBuckets()) {
			for (ImageInfo image : bucket.getImages()) {
				if (image.getFilePath().equals(path)) {
					image.setChecked(checked);
				}
			}
		}
		// Removing first keeps the list free of duplicates. Checking an already chosen path moves
		// it to the end, and unchecking only drops it; for example, [a, b] with a checked again
		// becomes [b, a].
		selectedPaths.remove(path);
		if (checked) {
			selectedPaths.add(path);
		}
		updateDoneText();
	}

	private void updateDoneText() {
		// Integer.MAX_VALUE means no limit, so only the count is shown. Otherwise the count and
		// the limit are shown, for example 2 and 9.
		if (maxCount == Integer.MAX_VALUE) {
			actionBar.setRightText(getString(R.string.image_chooser_done_unlimited, selectedPaths.size()));
		} else {
			actionBar.setRightText(getString(R.string.image_chooser_done, selectedPaths.size(), maxCount));
		}
	}

	private void showPager(ArrayList<ImageInfo> images, int position) {
		pagerAdapter.setImages(images);
		pager.setAdapter(pagerAdapter);
		// A position of -1, from a picture missing from the list, opens the first page.
		pager.setCurrentItem(Math.max(0, position));
		pager.setVisibility(View.VISIBLE);
	}

	private void takePhoto() {
		// The path is kept before the camera starts because onActivityResult needs it to know
		// which file was written.
		photoPath = AppConstants.StoragePaths.CAMERA_IMAGES_DIR + File.separator + generateFileName();
		if (!launchCamera(this, REQUEST_CAMERA, photoPath)) {
			Toast.makeText(getApplicationContext(), R.string.image_chooser_camera_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A photo just taken is chosen too and ends the choice, unless the limit is already reached.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, or a photo path that was never set, does nothing, and the chooser
		// stays open.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photoPath != null) {
			// At the limit the photo is not added, but the chooser still finishes and returns the
			// earlier choice. For example, maxCount 1 with one picture checked returns only that
			// picture.
			if (selectedPaths.size() < maxCount) {
				selectedPaths.add(photoPath);
			}
			finishWithResult();
		}
	}

	private void finishWithResult() {
		Intent data = new Intent();
		// The result is always RESULT_OK, even with an empty list. The caller tells several
		// pickers apart by the edit type.
		data.putStringArrayListExtra(KEY_SELECT_IMAGE_PATHS, selectedPaths);
		data.putExtra(KEY_EDIT_TYPE, editType);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back closes the topmost layer first: the pager, then the album list. Only after both are
		// closed does it leave the activity, which then gives the caller RESULT_CANCELED.
		if (pager.getVisibility() == View.VISIBLE) {
			pager.setVisibility(View.GONE);
		} else if (bucketList.getVisibility() == View.VISIBLE) {
			bucketList.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
