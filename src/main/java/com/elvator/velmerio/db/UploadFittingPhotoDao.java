/*
 * Keeps a local ORMLite table of fitting photos, each row holding a local file path, a url and an
 * integer status. save writes a row with status 1, update changes the status by path, delete and
 * deleteByUrl remove rows by path or url, get finds one row by url, and getList returns them all.
 * Each method opens a fresh DBHelper and closes it in finally, so no connection is shared across
 * calls. SQL errors are only logged, so callers never see a failure.
 */
package com.elvator.velmerio.db;

import android.content.Context;
import android.util.Log;

import com.elvator.velmerio.db.model.UploadFittingPhotoModel;
import com.elvator.velmerio.storage.DBHelper;
import com.elvator.velmerio.utils.Debug;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UploadFittingPhotoDao {

    public static void save(Context cxt, String fileUrl, String url) {
        Debug.trace("FITTING", "UploadFittingPhotoDao save cache, path:" + fileUrl + " ,to:" + url);
        UploadFittingPhotoModel data = new UploadFittingPhotoModel();
        data.setLocalPath(fileUrl);
        data.setUrl(url);
        // Every newly saved row starts with status 1; only update changes it.
        data.setStatus(1);
        DBHelper dbHelper = new DBHelper(cxt);
        Dao<UploadFittingPhotoModel, Long> dao = dbHelper.getUploadFittingPhotoDao();
        try {
            dao.createOrUpdate(data);
        } catch (SQLException e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }
    }

    public static void delete(Context cxt, String fileUrl) {
        Debug.trace("FITTING", "UploadFittingPhotoDao delete cache, path:" + fileUrl);
        DBHelper dbHelper = new DBHelper(cxt);
        Dao<UploadFittingPhotoModel, Long> dao = dbHelper.getUploadFittingPhotoDao();
        try {
            // The path is bound to the placeholder, and every row with that path is removed.
            String sql = "delete from UploadFittingPhotoModel where localPath=?";
            dao.executeRaw(sql, fileUrl);
        } catch (SQLException e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }
    }

    public static void deleteByUrl(Context cxt, String url) {
        Debug.trace("FITTING", "UploadFittingPhotoDao delete cache, url:" + url);
        DBHelper dbHelper = new DBHelper(cxt);
        Dao<UploadFittingPhotoModel, Long> dao = dbHelper.getUploadFittingPhotoDao();
        try {
            // Removes every row whose url matches, whatever its path.
            String sql = "delete from UploadFittingPhotoModel where url=?";
            dao.executeRaw(sql, url);
        } catch (SQLException e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }
    }

    public static UploadFittingPhotoModel get(Context cxt, String url) {
        Debug.trace("FITTING", "UploadFittingPhotoDao get cache, url:" + url);
        DBHelper dbHelper = new DBHelper(cxt);
        Dao<UploadFittingPhotoModel, Long> dao = dbHelper.getUploadFittingPhotoDao();
        try {
            // If several rows share the url, only the first returned is used. null comes back when
            // none match or the query fails. The finally block still closes the helper after the
            // early return.
            List<UploadFittingPhotoModel> photoList = dao.queryForEq("url", url);
            if (photoList != null && !photoList.isEmpty()) {
                return photoList.get(0);
            }
        } catch (SQLException e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }
        return null;
    }

    public static void update(Context cxt, String fileUrl, int status) {
        Debug.trace("FITTING", "UploadFittingPhotoDao update cache, path:" + fileUrl + ", status:" + status);
        DBHelper dbHelper = new DBHelper(cxt);
        Dao<UploadFittingPhotoModel, Long> dao = dbHelper.getUploadFittingPhotoDao();
        try {
            // The int status is joined into the SQL text, while the path goes through the
            // placeholder. For example, status 2 gives "set status=2".
            String sql = "update UploadFittingPhotoModel set status=" + status + " where localPath=?";
            dao.executeRaw(sql, fileUrl);
        } catch (SQLException e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }
    }

    public static List<UploadFittingPhotoModel> getList(Context cxt) {
        DBHelper dbHelper = new DBHelper(cxt);
        // Starting with an empty list means a failed query returns an empty list and the size log
        // below still runs.
        List<UploadFittingPhotoModel> list = new ArrayList<>();
        Dao<UploadFittingPhotoModel, Long> dao = dbHelper.getUploadFittingPhotoDao();
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            Log.e("", "", e);
        } finally {
            dbHelper.close();
        }
        Debug.trace("FITTING", "UploadFittingPhotoDao getList cache, size: " + list.size());
        return list;
    }
}
