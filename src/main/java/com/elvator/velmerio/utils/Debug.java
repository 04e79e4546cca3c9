package com.elvator.velmerio.utils;

import android.util.Log;

/**
 * Log wrappers. DEBUG also decides whether AppCrashHandler takes over uncaught exceptions: the app
 * as built runs with it false, so its crash reports are written and uploaded.
 */
public class Debug {

	public static boolean DEBUG = false;

	private static final String TAG = "velmerio";

	public static void trace(String msg) {
		trace(TAG, msg);
	}

	public static void trace(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		error(TAG, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}
}
