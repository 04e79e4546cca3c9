package com.elvator.velmerio.storage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The city the device was last located in (publics/city/locate), kept as a single row.
 */
@DatabaseTable
public class LocateCity {

	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private String name;

	@DatabaseField
	private String code;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
