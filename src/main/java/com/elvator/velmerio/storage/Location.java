/*
 * ORMLite table row holding a caller-set int id, latitude, longitude, radius and timestamp; the
 * boxed fields may be null.
 */
package com.elvator.velmerio.storage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Location{
	@DatabaseField(id = true)
	public int id;
	
	@DatabaseField
	public Double latitude;
	
	@DatabaseField
	public Double longitude;
	
	@DatabaseField
	public Float radius;
	
	@DatabaseField 
	public Date time;
}
