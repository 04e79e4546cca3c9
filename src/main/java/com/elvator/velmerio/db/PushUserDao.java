/*
 * Keeps one "browe id" per member id in a local ORMLite table. Each call opens its own DBHelper
 * and closes it in finally. SQL errors are logged and not passed to the caller.
 */
package com.elvator.velmerio.db;

import android.content.Context;
import android.util.Log;

import com.elvator.velmerio.db.model.PushUserModel;
import com.elvator.velmerio.storage.DBHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class PushUserDao {

    /**
     * createOrUpdate overwrites an existing row with the same id instead of adding another.
     */
    public static void save(Context cxt, long memberId, long broweId) {
        PushUserModel data = new PushUserModel();
        data.setMemberId(memberId);
        data.setBroweId(broweId);
        DBHelper dbHelper = new DBHelper(cxt);
        Dao<PushUserModel, Long> dao = dbHelper.getPushUserDao();
        try {
            dao.createOrUpdate(data);
        } catch (SQLException e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Looks the row up with memberId as its id. It returns 0 both when no row exists and when the
     * query fails, so callers cannot tell either case from a stored 0.
     */
    public static long getBroweId(Context cxt, long memberId) {
        long  browId = 0L;
        DBHelper dbHelper = new DBHelper(cxt);
        Dao<PushUserModel, Long> dao = dbHelper.getPushUserDao();
        try {
            PushUserModel user = dao.queryForId(memberId);
            if (user == null) {
                return browId;
            }
            browId = user.getBroweId();
        } catch (SQLException e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }
        return browId;
    }
}
