/*
 * Stores the current Member and a single Cookie through ORMLite, with each call opening its own
 * DBHelper and closing it in finally so no connection outlives the call. Member changes are
 * mirrored into BaseApp's in-memory user, and the cookie is also held in a static field that
 * getCookie checks before the database. SQL errors are logged and become no-ops or null returns.
 */
package com.elvator.velmerio.storage;

import android.content.Context;
import android.util.Log;

import com.elvator.velmerio.BaseApp;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class UserDao {
	
	/**
	 * Inserts or updates by id; the app-wide user is set only after the write succeeds, so a
	 * failed write leaves it unchanged.
	 */
	public static void save(Context context, Member data) {
		DBHelper dbHelper = new DBHelper(context);
		Dao<Member, Integer> dao = dbHelper.getUserDao();
		try {
			dao.createOrUpdate(data);
			BaseApp.getInstance().setUser(data);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
		
	}
	
	/**
	 * Empties the whole Member table, then clears the app user to match.
	 */
	public static void deleteAll(Context context) {
		DBHelper dbHelper = new DBHelper(context);
		try {
			TableUtils.clearTable(dbHelper.getConnectionSource(), Member.class);
			BaseApp.getInstance().setUser(null);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
		
	}
	
	/**
	 * Treats the first stored row as the current user; returns null when the table is empty or the
	 * query fails.
	 */
	public static Member get(Context context) {
		DBHelper dbHelper = new DBHelper(context);
		Dao<Member, Integer> dao = dbHelper.getUserDao();
		try {
			List<Member> list = dao.queryForAll();
			if(list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}

		return null;
	}
	
	/**
	 * In-memory cookie copy, set by save and nulled by clearCookie.
	 */
	private static Cookie mCookie;
	public static void clearCookie(Context context) {
		mCookie = null;
		DBHelper dbHelper = new DBHelper(context);
		try {
			TableUtils.clearTable(dbHelper.getConnectionSource(), Cookie.class);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
	}
	/**
	 * The cached value wins; otherwise the first row is read from the database on every call,
	 * since this path does not store it in mCookie.
	 */
	public static Cookie getCookie(Context context) {
		if(mCookie != null) {
			return mCookie;
		}
		DBHelper dbHelper = new DBHelper(context);
		Dao<Cookie, Long> dao = dbHelper.getCookieDao();
		try {
			List<Cookie> list = dao.queryForAll();
			if(list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}

		return null;
	}
	/**
	 * The cache is assigned before the write, so it holds the new cookie even if the write throws.
	 * Clearing the table first keeps at most one cookie row.
	 */
	public static void save(Context context, Cookie data) {
		mCookie = data;
		DBHelper dbHelper = new DBHelper(context);
		Dao<Cookie, Long> dao = dbHelper.getCookieDao();
		try {
			TableUtils.clearTable(dbHelper.getConnectionSource(), Cookie.class);
			dao.createOrUpdate(data);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
	}
}
