package com.elvator.velmerio.model;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a web page's list dialog: the text shown, the value handed back, and whether it
 * is the current choice.
 */
public class WebListModel {

	private String name;
	private String value;
	private boolean isDefault;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * Parses a JSON array of entries; empty for null or blank input.
	 */
	public static List<WebListModel> parseJson(String jsonArray) {
		if (jsonArray == null || jsonArray.trim().length() == 0) {
			return new ArrayList<WebListModel>();
		}
		return JSON.parseArray(jsonArray, WebListModel.class);
	}
}
