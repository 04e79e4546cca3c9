/*
 * Caches JSON models in the database keyed by URL, opening and closing a DBHelper for each call.
 */
package com.elvator.velmerio.storage;

import android.content.Context;
import android.util.Log;

import com.elvator.velmerio.db.model.HttpJsonModel;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class HttpJsonDao {

	public static void save(Context context, HttpJsonModel data) {
		DBHelper helper = new DBHelper(context);
		Dao<HttpJsonModel, String> dao = helper.getHttpJsonDao();
		try {
			// Stamping the current time before the upsert means every save refreshes the stored
			// time, even for a URL already stored.
			data.setTime(System.currentTimeMillis());
			dao.createOrUpdate(data);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			helper.close();
		}
	}

	public static HttpJsonModel get(Context context, String url) {
		DBHelper helper = new DBHelper(context);
		Dao<HttpJsonModel, String> dao = helper.getHttpJsonDao();
		try {
			// Returns null when no row has this URL, and also after a logged SQL error.
			return dao.queryForId(url);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			helper.close();
		}
		return null;
	}

}
