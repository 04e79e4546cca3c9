/*
 * Adds two callback strings and a centre-button flag to the dialog settings. It can also build an
 * instance from JSON text with fastjson, which fills fields through the setters of this class and
 * DialogModel.
 */
package com.elvator.velmerio.model;

import com.alibaba.fastjson.JSONObject;

public class WebDialogModel extends DialogModel {

	private String okCallback;
	
	private String cancelCallback;
	
	private boolean isCenterBtn; 

	public String getOkCallback() {
		return okCallback;
	}

	public void setOkCallback(String okCallback) {
		this.okCallback = okCallback;
	}

	public String getCancelCallback() {
		return cancelCallback;
	}

	public void setCancelCallback(String noCallback) {
		this.cancelCallback = noCallback;
	}

	public boolean isCenterBtn() {
		return isCenterBtn;
	}

	public void setIsCenterBtn(boolean isCenterBtn) {
		this.isCenterBtn = isCenterBtn;
	}
	
	/**
	 * Any error fastjson raises while parsing passes straight to the caller.
	 */
	public static WebDialogModel parseJson(String json) {
		return JSONObject.parseObject(json, WebDialogModel.class);
	}

	/**
	 * Shows cancelCallback under the label noCallback, then appends the parent's text.
	 */
	@Override
	public String toString() {
		return "WebDialogModel [okCallback=" + okCallback + ", noCallback="
				+ cancelCallback + ", isCenterBtn=" + isCenterBtn
				+ ", toString()=" + super.toString() + "]";
	}

	
}
