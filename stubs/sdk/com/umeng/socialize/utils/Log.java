// Stand-in for Umeng social's com.umeng.socialize.utils.Log (not served by Maven Central): android.util.Log.
package com.umeng.socialize.utils;

public class Log {
    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
