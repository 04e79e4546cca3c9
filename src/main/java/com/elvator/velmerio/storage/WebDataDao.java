/*
 * Persists WebData rows keyed by a String id through ORMLite, opening a fresh DBHelper per call
 * and closing it in finally. Reads give null on a missing row or SQL error.
 */
package com.elvator.velmerio.storage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.umeng.socialize.utils.Log;

import java.sql.SQLException;

public class WebDataDao {
	
	public static void save(Context context, WebData data) {
		DBHelper dbHelper = new DBHelper(context);
		Dao<WebData, String> dao = dbHelper.getWebDataDao();
		try {
			dao.createOrUpdate(data);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
		
	}
	
	/**
	 * queryForId yields null when no row has this id; the finally block still closes the helper
	 * after the return value is computed.
	 */
	public static WebData get(Context context, String id) {
		DBHelper dbHelper = new DBHelper(context);
		Dao<WebData, String> dao = dbHelper.getWebDataDao();
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
		
		return null;
	}
	
	public static void delete(Context context, String id) {
		DBHelper dbHelper = new DBHelper(context);
		Dao<WebData, String> dao = dbHelper.getWebDataDao();
		try {
			dao.deleteById(id);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
		
	}
	
	/**
	 * Removes rows whose deadtime is at or before now in epoch milliseconds; with now at 1500,
	 * rows at 1000 or 1500 go and a row at 2000 stays.
	 */
	public static void deleteByDeadtime(Context context) {
		DBHelper dbHelper = new DBHelper(context);
		Dao<WebData, String> dao = dbHelper.getWebDataDao();
		try {
			DeleteBuilder<WebData, String> delete = dao.deleteBuilder();
			delete.where().le("deadtime", System.currentTimeMillis());
			delete.delete();
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
	}
	
}
