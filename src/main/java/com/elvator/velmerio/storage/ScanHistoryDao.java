/*
 * Keeps scan history rows keyed by URL, each call opening its own DBHelper and closing it in
 * finally. save inserts or replaces a row. updateDate and saveTitle change an existing row and do
 * nothing when the URL is unknown. getAll lists the rows by date, largest first, and deleteAll
 * removes the rows it is given. SQL errors are logged, never rethrown.
 */
package com.elvator.velmerio.storage;

import android.content.Context;
import android.util.Log;

import com.elvator.velmerio.utils.EmptyUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ScanHistoryDao {

	public static void save(Context context, ScanHistoryModel data) {
		DBHelper helper = new DBHelper(context);
		Dao<ScanHistoryModel, String> dao = helper.getScanHistoryDao();
		try {
			dao.createOrUpdate(data);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			helper.close();
		}
	}
	
	public static void updateDate(Context context, String url) {
		DBHelper helper = new DBHelper(context);
		Dao<ScanHistoryModel, String> dao = helper.getScanHistoryDao();
		try {
			ScanHistoryModel model = dao.queryForId(url);
			if(model != null) {
				model.setDate(System.currentTimeMillis());
				// Only the date changes, and a URL with no row is not created here.
				dao.update(model);
			}
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			helper.close();
		}
	}
	public static void saveTitle(Context context, String url, String title) {
		DBHelper helper = new DBHelper(context);
		Dao<ScanHistoryModel, String> dao = helper.getScanHistoryDao();
		try {
			ScanHistoryModel model = dao.queryForId(url);
			// A null title, or one EmptyUtils treats as empty, leaves the stored name unchanged.
			if(model != null && title != null && !EmptyUtils.isEmpty(title)) {
				model.setName(title);
				dao.update(model);
			}
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			helper.close();
		}
	}

	public static List<ScanHistoryModel> getAll(Context context) {
		DBHelper helper = new DBHelper(context);
		try {
			Dao<ScanHistoryModel, String> dao = helper.getScanHistoryDao();
			QueryBuilder<ScanHistoryModel, String> qb = dao.queryBuilder();
			// Passing false sorts descending, so the row with the largest date value comes first.
			qb.orderBy("date", false);
			return qb.query();
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			helper.close();
		}
		// Null here means a query error, unlike an empty history, which comes back as an empty
		// list.
		return null;
	}
	
	public static void deleteAll(Context context, List<ScanHistoryModel> list) {
		DBHelper helper = new DBHelper(context);
		Dao<ScanHistoryModel, String> dao = helper.getScanHistoryDao();
		try {
			// Rows are deleted by their id, the URL.
			dao.delete(list);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			helper.close();
		}
	}
}
