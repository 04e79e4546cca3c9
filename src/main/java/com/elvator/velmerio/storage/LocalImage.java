/*
 * An ORMLite table row that caches a contact's avatar url and display name. The database generates
 * id on insert, so it stays null until the row is saved, while lookups go through the indexed
 * userId column. Accessors only copy values.
 */
package com.elvator.velmerio.storage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Avatar url and name of an IM contact, by userId (IMImageHelper).
 */
@DatabaseTable
public class LocalImage {

	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField(columnName = "userId", index = true)
	private String userId;

	@DatabaseField(columnName = "url")
	private String url;

	@DatabaseField(columnName = "name")
	private String name;

	public Long getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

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
}
