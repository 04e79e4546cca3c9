/*
 * Stores and reads city rows through ORMLite. Each call opens a fresh DBHelper and closes it in
 * finally, so no connection outlives a method. HotCity rows form a list that saveList extends or
 * replaces row by row and deleteAll wipes. LocateCity is kept as a single row. SQL errors are
 * logged and swallowed, so callers get a no-op or a fallback value instead of an exception.
 */
package com.elvator.velmerio.storage;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CityDao {

	public static void save(Context context, HotCity data) {
		DBHelper helper = new DBHelper(context);
		Dao<HotCity, Long> dao = helper.getCityDao();
		try {
			dao.createOrUpdate(data);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			helper.close();
		}
	}
	public static void save(Context context, LocateCity data) {
		DBHelper helper = new DBHelper(context);
		Dao<LocateCity, Long> dao = helper.getLocateCityDao();
		try {
			// Clearing before the upsert keeps at most one LocateCity row, which getLocateCity
			// relies on when it takes the first result.
			TableUtils.clearTable(helper.getConnectionSource(), LocateCity.class);
			dao.createOrUpdate(data);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			helper.close();
		}
	}
	public static void saveList(Context context, final List<HotCity> datas) {
		DBHelper helper = new DBHelper(context);
		final Dao<HotCity, Long> dao = helper.getCityDao();
		try {
			// All upserts run in one transaction, so if any row fails the whole batch rolls back
			// and the error is only logged.
			TransactionManager.callInTransaction(dao.getConnectionSource(),
					new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							for (HotCity data : datas) {
								dao.createOrUpdate(data);
							}
							return null;
						}
					});
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			helper.close();
		}
	}

	public static void deleteAll(Context context) {
		DBHelper helper = new DBHelper(context);
		try {
			TableUtils.clearTable(helper.getConnectionSource(),
					HotCity.class);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			helper.close();
		}
	}
	
	public static LocateCity getLocateCity(Context context) {
		DBHelper helper = new DBHelper(context);
		Dao<LocateCity, Long> dao = helper.getLocateCityDao();
		try {
			List<LocateCity> list = dao.queryForAll();
			// An empty table yields null, the same as a query error.
			if(list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			helper.close();
		}
		return null;
	}

	public static List<HotCity> getList(Context context) {
		DBHelper helper = new DBHelper(context);
		List<HotCity> list = new ArrayList<HotCity>();
		Dao<HotCity, Long> dao = helper.getCityDao();
		try {
			list = dao.queryForAll();
			return list;
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			helper.close();
		}
		// Reached only after an error, returning the empty list built above rather than null.
		return list;
	}
}
