/*
 * A plain bean with no logic: fastjson fills each String field through its setter, matched by
 * property name. A key absent from the JSON leaves that field null.
 */
package com.quavafen.account.bean;

/**
 * A server-defined dialog or floating button action ("popup_action", "float_btn_action" of the
 * carlife home data), read with fastjson: its title, text, picture, button text and the launch
 * JSON run when it is tapped.
 */
public class BaseDialogInfo {
	private String title;
	private String content;
	private String img;
	private String btnText;
	/**
	 * Kept as unparsed JSON text; nothing here reads or checks it.
	 */
	private String launch;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getBtnText() {
		return btnText;
	}

	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}

	public String getLaunch() {
		return launch;
	}

	public void setLaunch(String launch) {
		this.launch = launch;
	}
}
