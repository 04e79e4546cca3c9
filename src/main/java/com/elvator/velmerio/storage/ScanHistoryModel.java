package com.elvator.velmerio.storage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A scanned url, keyed by the url, with the page title once known and the scan time.
 */
@DatabaseTable
public class ScanHistoryModel {

	@DatabaseField(id = true)
	private String url;

	@DatabaseField
	private String name;

	/** Epoch ms of the last scan; ScanHistoryDao orders by this column. */
	@DatabaseField(columnName = "date")
	private long date;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
