package com.elvator.velmerio.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvator.velmerio.BaseApp;

/**
 * Static wrapper over the private "velmerio" preferences file. Every accessor calls init first, so
 * the file is opened lazily from BaseApp's context.
 */
public class Preference {
	private static SharedPreferences sharedPreferences;
	/**app的城市编号*/
	public static final String KEY_CITY_ID = "city_id";
	/**上次定位的时间*/
	public static final String KEY_LAST_LOCATION_TIME = "last_location_time";
	/**上次显示城市对话框的时间*/
	public static final String KEY_LAST_SHOW_CITY_DIALOG_TIME = "last_show_city_dialog_time";
	public static final String KEY_JR = "jr";

	/**app是否在前台运行*/
	public static final String KEY_IS_TOP = "isCurrentRunningForeground";

	/**经度*/
	public static final String KEY_LONGITUDE = "longitude";
	/**纬度*/
	public static final String KEY_LATITUDE = "latitude";

	/**
	 * 忘记密码验证码时间
	 */
	public static final String KEY_FORGET_PSW_CODE_TIME = "forget_psw_code_time";
	/**
	 * 启动页
	 */
	public static final String KEY_START = "app_start";
	/**sessionid*/
	public static final String KEY_SESSIONID = "tgs_session";

	public static final String FITTINGROOM_CODESCAN_FIRST = "fittingroom_codescan_first";

	public static final String KEY_NEW_FITTING_PUSH = "new_fitting_push";

	//登录用户名
	public static final String KEY_LOGIN_USER_NAME = "login_user_name";
	//app首次启动标记
	public static final String KEY_NO_FIRST = "app_first";
	//试衣间首次进入标记
	public static final String KEY_FITTINGROOM_NO_FIRST = "fittingroom_first";
	
	//广告图片是否下载完成
	public static final String KEY_ADV_IMG_DOWNLOAD_OK = "adv_image_download_ok";
	
	//ftp配置
	public static final String KEY_FTP_CONFIG = "key_ftp_config";
	
	/**优惠券推送key */
	public static final String KEY_NEW_COUPON_PUSH = "new_coupon_push";
	/**IM推送key */
	public static final String KEY_NEW_IM_PUSH = "new_im_push";
	/**降价推送key*/
	public static final String KEY_NEW_PRICE_DOWN_PUSH = "new_price_down_push";
	/**活动推送key*/
	public static final String KEY_NEW_ACTIVITY_PUSH = "new_activity_push";
	
	/**晒货分享首次标记*/
	public static final String KEY_BUYER_SHOW_SHARE_FIRST = "buyer_show_share_first";
	
	public static final String KEY_MAIN_POPUP_URL = "main_popup_url";
	public static final String KEY_FITTING_POPUP_URL = "fitting_popup_url";
	
	public static final String KEY_RongIMToken = "rongim_token";
	public static final String KEY_RongIMName = "rongim_name";
	public static final String KEY_RongIMPortraitUri = "rongim_portraitUri";

	private static void init() {
		if (sharedPreferences == null) {
			sharedPreferences = BaseApp
					.getContext()
					.getSharedPreferences("velmerio", Context.MODE_PRIVATE);
		}
	}

	/**
	 * 描述：putBoolean.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public static void putBoolean(String key, boolean value) {
		init();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and blocks the calling thread until the value is stored.
		editor.commit();
	}

	/**
	 * 描述：取得Preference 中的值.
	 * 
	 * @param key
	 *            the key
	 * @return the boolean
	 */
	public static boolean getBoolean(String key) {
		init();
		// A missing boolean reads as false.
		boolean defultVal = false;
		return sharedPreferences.getBoolean(key, defultVal);
	}

	/**
	 * 描述：putInt.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public static void putInt(String key, int value) {
		init();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 描述：取得Preference 中的值.
	 * 
	 * @param key
	 *            the key
	 * @return the int
	 */
	public static int getInt(String key) {
		init();
		int defultVal = -1;
		// Only KEY_CITY_ID falls back to 2554. Every other missing int reads as -1, so callers
		// cannot tell a stored -1 from an absent key.
		if (key.equals(KEY_CITY_ID)) {
			defultVal = 2554;
		}
		return sharedPreferences.getInt(key, defultVal);
	}

	/**
	 * 描述：putString.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public static void putString(String key, String value) {
		init();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 描述：取得Preference 中的值.
	 * 
	 * @param key
	 *            the key
	 * @return the string
	 */
	public static String getString(String key) {
		init();
		// A missing string reads as "", never null.
		String defultVal = "";
		return sharedPreferences.getString(key, defultVal);
	}

	/**
	 * 描述：取得Preference 中的值.
	 * 
	 * @param key
	 *            the key
	 * @return the long
	 */
	public static long getLong(String key) {
		init();
		// A missing long reads as -1.
		long defultVal = -1;
		return sharedPreferences.getLong(key, defultVal);
	}

	/**
	 * 描述：putLong.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public static void putLong(String key, long value) {
		init();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();

	}

	/**
	 * 描述：getFloat.
	 * 
	 * @param key
	 *            the key
	 * @return the float
	 */
	public static float getFloat(String key) {
		init();
		float defultVal = -1;
		// Latitude and longitude fall back to 0, and other keys to -1. The test compares
		// references, so the fallback applies when callers pass these constants themselves.
		if (key == KEY_LATITUDE) {
			defultVal = 0;
		}
		if (key == KEY_LONGITUDE) {
			defultVal = 0;
		}
		return sharedPreferences.getFloat(key, defultVal);
	}

	/**
	 * 描述：putFloat.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public static void putFloat(String key, float value) {
		init();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * Appends value to a comma-joined list. It returns true after writing, or false with no write
	 * when value is already a member of the stored list. Starting empty, "a" then "b" gives ",a" then
	 * ",a,b", with a leading comma.
	 */
	public static final boolean writeGroup(String key, String value) {
		init();
		SharedPreferences.Editor editor;

		String s = sharedPreferences.getString(key, "");
		if ((s + ",").indexOf("," + value + ",") < 0) {
			String newgroup = s + "," + value;

			editor = sharedPreferences.edit();
			editor.putString(key, newgroup);
			editor.commit();

			return true;
		}

		return false;
	}

}
