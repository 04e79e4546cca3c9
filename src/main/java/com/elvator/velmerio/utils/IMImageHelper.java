/*
 * Keeps a local record per user id that holds an image url and a name, stored through an ORMLite
 * DAO for LocalImage. Each method opens its own DBHelper on the app context and closes it in
 * finally, so calls stand alone and need no setup. saveToDB inserts a row when the id is new and
 * otherwise updates it. The two queries read the first row for the id and return null when none
 * exists or the query fails.
 */
package com.elvator.velmerio.utils;

import android.text.TextUtils;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.storage.DBHelper;
import com.elvator.velmerio.storage.LocalImage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMImageHelper {

    /**
     * Same as saveToDB; the work is passed straight through.
     */
    public static void saveImage(String targetId, String url, String name) {
        saveToDB(targetId, url, name);
    }

    public static void saveToDB(String targetId, String url, String name) {
        DBHelper dbHelper = new DBHelper(BaseApp.getContext());
        Dao<LocalImage, Long> day = dbHelper.getLocalImageDao();

        LocalImage days = new LocalImage();

        days.setUserId(targetId);
        days.setUrl(url);
        days.setName(name);

        try {
            // A row counts as existing if any row has this userId, whatever its stored url. Only
            // when there is none is a new row created.
            List<LocalImage> existing = day.queryForEq("userId", targetId);
            if (existing == null || existing.isEmpty()) {
                day.create(days);
            } else {
                // Both columns are set on one builder with the same userId condition, so a single
                // update() writes the new name and url to every row with that id.
                UpdateBuilder<LocalImage, Long> userIdUpdateBuilder = day.updateBuilder();
                userIdUpdateBuilder.updateColumnValue("name", name).where().eq("userId", targetId);

                userIdUpdateBuilder.updateColumnValue("url", url).where().eq("userId", targetId);
                userIdUpdateBuilder.update();
            }
        } catch (Exception e) {
            // Database errors are only printed, and the caller gets no signal of them.
            e.printStackTrace();
        } finally {
            // The helper is closed on every path, including after an exception.
            dbHelper.close();
        }
    }

    public static String queryImageUrl(String targetId) {
        DBHelper dbHelper = new DBHelper(BaseApp.getContext());
        Dao<LocalImage, Long> day = dbHelper.getLocalImageDao();
        Map<String, Object> map = new HashMap<>();
        List<LocalImage> dayList;

        String url = null;

        try {
            map.put("userId", targetId);
            dayList = day.queryForFieldValues(map);
            // If several rows share the id, the first one in the query's result wins.
            if (dayList != null && dayList.size() > 0) {
                url = dayList.get(0).getUrl();
            }
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Same lookup as queryImageUrl, but it returns the name column.
     */
    public static String queryName(String targetId) {
        DBHelper dbHelper = new DBHelper(BaseApp.getContext());
        Dao<LocalImage, Long> day = dbHelper.getLocalImageDao();
        Map<String, Object> map = new HashMap<>();
        List<LocalImage> dayList;

        String name = null;

        try {
            map.put("userId", targetId);
            dayList = day.queryForFieldValues(map);
            if (dayList != null && dayList.size() > 0) {
                name = dayList.get(0).getName();
            }
            return name;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            dbHelper.close();
        }
    }
}
