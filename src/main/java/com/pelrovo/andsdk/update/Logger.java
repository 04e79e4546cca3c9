/*
 * Sends all of the update package's log output under the single tag "update" so it can be filtered
 * together. Each method forwards to android.util.Log at the matching level and returns that call's
 * result.
 */
package com.pelrovo.andsdk.update;

import android.util.Log;

/**
 * @func update tools log
 *
 *
 */
class Logger {

    private static final String TAG = "update";

    public static int v(String msg) {
        return Log.v(TAG, msg);
    }

    public static int v(String msg, Throwable tr) {
        return Log.v(TAG, msg, tr);
    }

    public static int d(String msg) {
        return Log.d(TAG, msg);
    }

    public static int d(String msg, Throwable tr) {
        return Log.d(TAG, msg, tr);
    }

    public static int i(String msg) {
        return Log.i(TAG, msg);
    }

    public static int i(String msg, Throwable tr) {
        return Log.i(TAG, msg, tr);
    }

    public static int w(String msg) {
        return Log.w(TAG, msg);
    }

    public static int w(String msg, Throwable tr) {
        return Log.w(TAG, msg, tr);
    }

    /**
     * Logs only the throwable, with no message.
     */
    public static int w(Throwable tr) {
        return Log.w(TAG, tr);
    }

    public static int e(String msg) {
        return Log.e(TAG, msg);
    }

    public static int e(String msg, Throwable tr) {
        return Log.e(TAG, msg, tr);
    }
}
