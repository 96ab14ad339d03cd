package com.quavafen.carlife.edit.view;

/**
 * Interface of refresh action
 */
public interface Refreshable {
	/**
	 * Reloads whatever the implementer currently shows.
	 */
	public void refresh();
}
