package com.elvator.velmerio.storage;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A value a web page stores by key (App.saveDB); it expires at deadTime, epoch ms.
 */
@DatabaseTable
public class WebData {

	@DatabaseField(id = true)
	private String id;

	@DatabaseField(dataType = DataType.LONG_STRING)
	private String value;

	@DatabaseField
	private long duration;

	/** WebDataDao.deleteByDeadtime queries this column by name. */
	@DatabaseField(columnName = "deadtime")
	private long deadTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setDeadTime(long deadTime) {
		this.deadTime = deadTime;
	}

	/**
	 * {"id":..,"value":..,"duration":..,"deadTime":..} for the web page (App.findDB).
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("value", value);
		json.put("duration", duration);
		json.put("deadTime", deadTime);
		return json.toJSONString();
	}
}
