/*
 * Holds one album of the picture chooser: an id, a display name, a list of pictures that callers
 * fill in place, and a flag the album list uses to mark the open album.
 */
package com.quavafen.imagechoose;

import java.util.ArrayList;

/**
 * An album: the pictures of one folder, newest first, or all pictures together.
 */
public class ImageBucket {

	private final long id;
	private final String name;
	/**
	 * getImages hands out this list itself rather than a copy, so whatever the caller adds or
	 * removes is the album's content.
	 */
	private final ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
	private boolean selected;

	public ImageBucket(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<ImageInfo> getImages() {
		return images;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
