/*
 * Holds one car status entry: an on or off state, set by the only constructor so the STATE_ON
 * initializer is always replaced, plus an optional title and subtitle.
 */
package com.quavafen.account.bean;

public class CarStatusInfo {
	public static final int STATE_OFF = 0;
	public static final int STATE_ON = 1;
	private int state = STATE_ON;
	private String title;
	private String subtitle;
	public CarStatusInfo(int state) {
		this.state = state;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
