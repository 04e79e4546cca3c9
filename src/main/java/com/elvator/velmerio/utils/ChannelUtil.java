/*
 * Reads the app's distribution channel from its own manifest meta-data and falls back to a fixed
 * label, so callers never need a null check.
 */
package com.elvator.velmerio.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ChannelUtil {

	private static final String KEY_CHANNEL = "UMENG_CHANNEL";
	private static final String DEFAULT_CHANNEL = "default";

	/**
	 * The channel from the manifest meta-data UMENG_CHANNEL, or "default"; never null.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// Bundle.get is used rather than getString because the value may be stored as a
				// number, and toString turns either kind into text.
				Object channel = info.metaData.get(KEY_CHANNEL);
				if (channel != null && !TextUtils.isEmpty(channel.toString())) {
					return channel.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Debug.error("ChannelUtil", "no package info", e);
		}
		return DEFAULT_CHANNEL;
	}
}
