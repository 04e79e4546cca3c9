/*
 * ORMLite table of cities keyed by a caller-set id. Its helpers pick the city matching the
 * "city_id" preference from the saved list and fall back to a built-in default.
 */
package com.elvator.velmerio.storage;

import android.content.Context;

import com.elvator.velmerio.common.Preference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable
public class HotCity {

	/**
	 * The id is supplied by the caller, not generated, so createOrUpdate replaces any row with the
	 * same id.
	 */
	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private String name;

	@DatabaseField
	private String code;

	@DatabaseField
	private int storeNum;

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

	public int getStoreNum() {
		return storeNum;
	}

	public void setStoreNum(int storeNum) {
		this.storeNum = storeNum;
	}

	public static HotCity getDefaultHotCity() {
		// Returns a new object on each call, with storeNum left at its default of 0.
		HotCity city = new HotCity();
		city.setId(2554);
		city.setCode("DL");
		city.setName("大连");
		return city;
	}
	
	public static HotCity getSelectCity(Context context) {
		if(context != null) {
			List<HotCity> citys = CityDao.getList(context.getApplicationContext());
			for (HotCity city : citys) {
				// The preference is read again for each city. If nothing matches, including when
				// the list is empty, the default city is returned.
				if(city.getId() == Preference.getInt("city_id")) {
					return city;
				}
			}
			HotCity city = getDefaultHotCity();
			return city;
		}
		HotCity city = getDefaultHotCity();
		return city;
	}
}
