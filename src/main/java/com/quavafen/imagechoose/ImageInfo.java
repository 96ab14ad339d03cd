/*
 * Pairs a picture's file path with whether the chooser shows it checked. The path never changes;
 * the flag follows the checkbox.
 */
package com.quavafen.imagechoose;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * One picture on the device, as the image chooser lists it.
 */
public class ImageInfo {

	private final String filePath;
	private boolean checked;

	public ImageInfo(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * The address the image loader shows the picture from (a file:// URI).
	 */
	public String getPath() {
		return ImageDownloader.Scheme.FILE.wrap(filePath);
	}

	/**
	 * The picture's file path, as the chooser returns it.
	 */
	public String getFilePath() {
		return filePath;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
