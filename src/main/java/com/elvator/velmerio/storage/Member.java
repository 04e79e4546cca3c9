/*
 * An ORMLite row holding the member's profile, login credentials, token and the time the token was
 * obtained; the getters and setters only copy values. The caller assigns id rather than the
 * database generating it, so one server member id always addresses the same row.
 */
package com.elvator.velmerio.storage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The logged-in member. id is the server's member id and the primary key.
 */
@DatabaseTable
public class Member {

	/**
	 * This is not a generated id, so setId must be called before the row is created; otherwise the
	 * row is saved with id 0.
	 */
	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private String cellphone;

	@DatabaseField
	private String password;

	@DatabaseField
	private String token;

	@DatabaseField
	private String nickname;

	@DatabaseField
	private String photoUrl;

	@DatabaseField
	private int validate;

	/**
	 * The two dates have setters but no getters, so this class never hands them back.
	 */
	@DatabaseField
	private Date registerTime;

	@DatabaseField
	private Date lastLoginTime;

	/** When the token was last obtained, epoch ms. */
	@DatabaseField
	private long timestamp;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public int getValidate() {
		return validate;
	}

	public void setValidate(int validate) {
		this.validate = validate;
	}

	public void setRegisterTime(Date registerTime) {
		this.registerTime = registerTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
