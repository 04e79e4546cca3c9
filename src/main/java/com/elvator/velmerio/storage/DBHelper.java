/*
 * Opens and versions the app's SQLite database through ORMLite. On first run it creates every
 * table in the tables array, and when DB_VERSION is higher than the stored version, onUpgrade
 * applies stepwise schema changes. Each typed DAO is fetched lazily and cached in a field until
 * close clears the cache. Callers in this package create a short-lived helper per operation, take
 * one DAO, and close the helper in a finally block.
 */
package com.elvator.velmerio.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvator.velmerio.db.model.HttpJsonModel;
import com.elvator.velmerio.db.model.PushUserModel;
import com.elvator.velmerio.db.model.UploadFittingPhotoModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.umeng.socialize.utils.Log;

import java.sql.SQLException;

/**
 * Owns velmerio.db. The tables array drives a fresh install, and onUpgrade handles existing ones.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DB_NAME = "velmerio.db";
	/**
	 * Raising this number makes the platform call onUpgrade with the stored version as oldVersion.
	 */
	private static final int DB_VERSION = 6;

	/**
	 * onCreate creates tables in this order, and a model class must be listed here to get a table
	 * on a fresh install.
	 */
	private static Class[] tables = { WebData.class, ScanHistoryModel.class, Member.class, HotCity.class, Cookie.class,
			LocateCity.class, HttpJsonModel.class,PushUserModel.class, UploadFittingPhotoModel.class, LocalImage.class };

	private Dao<WebData, String> mWebDataDao;
	private Dao<ScanHistoryModel, String> mScanHistoryDao;
	private Dao<Member, Integer> mUserDao;
	private Dao<HotCity, Long> mCityDao;
	private Dao<Cookie, Long> mCookieDao;
	private Dao<LocateCity, Long> mLocateCityDao;
	private Dao<LocalImage, Long> mLocalImageDao;
	private Dao<HttpJsonModel, String> mHttpJsonDao;
	private Dao<PushUserModel, Long> mPushUserDao;
	private Dao<UploadFittingPhotoModel, Long> mUploadFittingPhotoDao;
	

	public DBHelper(Context context) {
		// The application context keeps the helper from holding a reference to a short-lived
		// component.
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// createTableIfNotExists leaves existing tables alone, which lets onUpgrade call this
			// method again after dropping only some tables. A failure ends the loop, so the
			// remaining tables are skipped, and the error is only logged.
			for (@SuppressWarnings("rawtypes") Class c : tables) {
				TableUtils.createTableIfNotExists(connectionSource, c);
			}
		} catch (SQLException e) {
			Log.e("", "", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// From version 1, WebData and ScanHistoryModel are dropped and onCreate recreates them
		// along with any other missing table; the steps in the else branch, including the Member
		// rebuild, are not run for this case.
		if (oldVersion == 1) {
			try {
				TableUtils.dropTable(connectionSource, WebData.class, false);
				TableUtils.dropTable(connectionSource, ScanHistoryModel.class, false);
			} catch (SQLException e) {
				Log.e("", "", e);
			}
			onCreate(db, connectionSource);
		} else {
			try {
				// The exception is swallowed, so an already existing LocalImage table does not
				// stop the version steps below.
				TableUtils.createTable(getConnectionSource(), LocalImage.class);
			} catch (SQLException e) {
			}
			// Example: upgrading from 2 creates LocalImage, empties PushUserModel, creates
			// UploadFittingPhotoModel and rebuilds Member; upgrading from 4 touches only
			// LocalImage and Member.
			if (oldVersion == 2) {
				try {
					TableUtils.clearTable(getConnectionSource(), PushUserModel.class);
					TableUtils.createTable(getConnectionSource(), UploadFittingPhotoModel.class);
				} catch (SQLException e) {
				}
			}else if(oldVersion ==3){
				try {
					TableUtils.createTable(getConnectionSource(), UploadFittingPhotoModel.class);
				} catch (SQLException e) {
				}
			}
			if (oldVersion <= 5) {
				// Upgrading from version 5 or older drops and rebuilds Member, so stored members are lost.
				try {
					TableUtils.dropTable(connectionSource, Member.class, false);
					TableUtils.createTable(getConnectionSource(), Member.class);
				} catch (SQLException e) {
				}
			}

		}
	}

	public Dao<WebData, String> getWebDataDao() {
		// Each getter follows this pattern: the DAO is looked up once and cached. If getDao
		// throws, the error is logged, null is returned, and the next call tries again.
		if (mWebDataDao == null) {
			try {
				mWebDataDao = getDao(WebData.class);
			} catch (SQLException e) {
				Log.e("", "", e);
			}
		}
		return mWebDataDao;
	}

	public Dao<ScanHistoryModel, String> getScanHistoryDao() {
		if (mScanHistoryDao == null) {
			try {
				mScanHistoryDao = getDao(ScanHistoryModel.class);
			} catch (SQLException e) {
				Log.e("", "", e);
			}
		}
		return mScanHistoryDao;
	}

	public Dao<Member, Integer> getUserDao() {
		if (mUserDao == null) {
			try {
				mUserDao = getDao(Member.class);
			} catch (SQLException e) {
				Log.e("", "", e);
			}
		}
		return mUserDao;
	}

	public Dao<HotCity, Long> getCityDao() {
		if (mCityDao == null) {
			try {
				mCityDao = getDao(HotCity.class);
			} catch (SQLException e) {
				Log.e("", "", e);
			}
		}
		return mCityDao;
	}
	public Dao<LocalImage, Long> getLocalImageDao() {
		if (mLocalImageDao == null) {
			try {
				mLocalImageDao = getDao(LocalImage.class);
			} catch (SQLException e) {
				Log.e("", "", e);
			}
		}
		return mLocalImageDao;
	}

	public Dao<Cookie, Long> getCookieDao() {
		if (mCookieDao == null) {
			try {
				mCookieDao = getDao(Cookie.class);
			} catch (SQLException e) {
				Log.e("", "", e);
			}
		}
		return mCookieDao;
	}

	public Dao<LocateCity, Long> getLocateCityDao() {
		if (mLocateCityDao == null) {
			try {
				mLocateCityDao = getDao(LocateCity.class);
			} catch (SQLException e) {
				Log.e("", "", e);
			}
		}
		return mLocateCityDao;
	}

	public Dao<HttpJsonModel, String> getHttpJsonDao() {
		if (mHttpJsonDao == null) {
			try {
				mHttpJsonDao = getDao(HttpJsonModel.class);
			} catch (SQLException e) {
				Log.e("", "", e);
			}
		}
		return mHttpJsonDao;
	}

	public Dao<PushUserModel, Long> getPushUserDao() {
		if (mPushUserDao == null) {
			try {
				mPushUserDao = getDao(PushUserModel.class);
			} catch (SQLException e) {
				Log.e("", "", e);
			}
		}
		return mPushUserDao;
	}

	public Dao<UploadFittingPhotoModel, Long> getUploadFittingPhotoDao() {
		if (mUploadFittingPhotoDao == null) {
			try {
				mUploadFittingPhotoDao = getDao(UploadFittingPhotoModel.class);
			} catch (SQLException e) {
				Log.e("", "", e);
			}
		}
		return mUploadFittingPhotoDao;
	}

	@Override
	public void close() {
		// Clearing the cached DAOs after closing forces the getters to fetch them again if this
		// helper is reused.
		super.close();
		mWebDataDao = null;
		mScanHistoryDao = null;
		mUserDao = null;
		mCityDao = null;
		mCookieDao = null;
		mLocateCityDao = null;
		mHttpJsonDao = null;
		mPushUserDao = null;
		mUploadFittingPhotoDao = null;
	}
}
