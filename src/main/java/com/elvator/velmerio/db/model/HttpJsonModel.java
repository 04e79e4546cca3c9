package com.elvator.velmerio.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The last successful response body of a cached request, keyed by its url.
 */
@DatabaseTable
public class HttpJsonModel {

	@DatabaseField(id = true)
	private String url;

	@DatabaseField(dataType = DataType.LONG_STRING)
	private String json;

	/** When it was stored, epoch ms. */
	@DatabaseField
	private long time;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
