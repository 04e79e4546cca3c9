package com.elvator.velmerio.storage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * Session values the web pages receive as cookies. tgs_uuid identifies this install: a new
 * Cookie gets a random one, and a stored row keeps its own.
 */
@DatabaseTable
public class Cookie {

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField
	private boolean isLogin;

	@DatabaseField
	private String tgs_session;

	@DatabaseField
	private String tgs_uuid;

	public Cookie() {
		tgs_uuid = UUID.randomUUID().toString().replace("-", "");
	}

	public long getId() {
		return id;
	}

	public boolean getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getTgs_session() {
		return tgs_session;
	}

	public void setTgs_session(String tgs_session) {
		this.tgs_session = tgs_session;
	}

	public String getTgs_uuid() {
		return tgs_uuid;
	}
}
