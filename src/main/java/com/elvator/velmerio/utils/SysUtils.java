/*
 * Gathers facts about the installed app and the device and packs them into one JSON object. The
 * version lookups share getPackageInfo, which turns a failed lookup into null and then into 0 or
 * "". The device id prefers the system ANDROID_ID and otherwise falls back to a random id stored
 * in the "device" preferences file, so later calls return the same value while that file exists.
 */
package com.elvator.velmerio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class SysUtils {

	/** The value some old devices report for every unit. */
	private static final String BAD_ANDROID_ID = "9774d56d682e549c";
	private static final String PREF_FILE = "device";
	private static final String KEY_DEVICE_ID = "device_id";

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Debug.error("SysUtils", "no package info", e);
			return null;
		}
	}

	/** The versionCode, or 0 when unknown. */
	@SuppressWarnings("deprecation")
	public static int getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** The versionName, or "" when unknown. */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// versionName can be null when the manifest omits it, hence the second check.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * ANDROID_ID; when the system gives none (or the known shared value), a random id made once
	 * and kept in this app's preferences. Never null.
	 */
	public static synchronized String getDeviceid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id) && !BAD_ANDROID_ID.equals(id)) {
			return id;
		}
		// The method is synchronized and commit writes before returning, so two threads cannot
		// both find the key missing and store different ids.
		SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		id = sp.getString(KEY_DEVICE_ID, null);
		if (TextUtils.isEmpty(id)) {
			// Removing the hyphens leaves a 32-character hex string.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	public static int getDisplayW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayH(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Device and app facts handed to the web page (App.getBaseInfo).
	 */
	public static JSONObject getJSON(Context context) {
		JSONObject json = new JSONObject();
		json.put("platform", "android");
		json.put("osVersion", Build.VERSION.RELEASE);
		json.put("sdkInt", Build.VERSION.SDK_INT);
		json.put("brand", Build.BRAND);
		json.put("model", Build.MODEL);
		// On first use without a usable ANDROID_ID this call also writes the preferences file.
		json.put("deviceId", getDeviceid(context));
		json.put("versionCode", getVersion(context));
		json.put("versionName", getVersionName(context));
		json.put("channel", ChannelUtil.getChannel(context));
		json.put("screenWidth", getDisplayW(context));
		json.put("screenHeight", getDisplayH(context));
		json.put("density", context.getResources().getDisplayMetrics().density);
		json.put("network", NetUtil.getCurrentNetworkType(context));
		return json;
	}
}
