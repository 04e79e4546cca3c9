package com.elvator.velmerio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Per member, the id of the newest push message already seen.
 */
@DatabaseTable
public class PushUserModel {

	@DatabaseField(id = true)
	private long memberId;

	@DatabaseField
	private long broweId;

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public long getBroweId() {
		return broweId;
	}

	public void setBroweId(long broweId) {
		this.broweId = broweId;
	}
}
