/*
 * Reports whether the device has a connected network and sorts that network into a coarse label.
 * Both public methods start from the same active NetworkInfo, so a missing ConnectivityManager or
 * no active network reads as not connected, or "NONE". Mobile networks are grouped by subtype into
 * generations, and everything else falls to "WIFI" or "UNKNOWN".
 */
package com.elvator.velmerio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil {

	public static final String TYPE_NONE = "NONE";
	public static final String TYPE_WIFI = "WIFI";
	public static final String TYPE_2G = "2G";
	public static final String TYPE_3G = "3G";
	public static final String TYPE_4G = "4G";
	public static final String TYPE_UNKNOWN = "UNKNOWN";

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated the same as having no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** True when an active network is connected. */
	public static boolean canNetworkUseful(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * "WIFI", "2G", "3G", "4G", "UNKNOWN" or, without a connection, "NONE"; never null.
	 */
	@SuppressWarnings("deprecation")
	public static String getCurrentNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return TYPE_NONE;
		}
		// Ethernet is reported as "WIFI", so callers treat a wired link like a Wi-Fi one.
		if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
			return TYPE_WIFI;
		}
		// Connected types other than Wi-Fi, Ethernet and mobile, such as Bluetooth, end here.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return TYPE_UNKNOWN;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return TYPE_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return TYPE_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return TYPE_4G;
		// Any subtype not listed above, including NETWORK_TYPE_UNKNOWN, gives "UNKNOWN".
		default:
			return TYPE_UNKNOWN;
		}
	}
}
