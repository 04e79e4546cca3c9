package com.elvator.velmerio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A fitting photo queued for FTP upload: the local file, its remote path and the status (1 waiting,
 * 0 uploaded). UploadFittingPhotoDao queries these columns by name.
 */
@DatabaseTable
public class UploadFittingPhotoModel {

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(columnName = "localPath")
	private String localPath;

	@DatabaseField(columnName = "url")
	private String url;

	@DatabaseField(columnName = "status")
	private int status;

	public long getId() {
		return id;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
