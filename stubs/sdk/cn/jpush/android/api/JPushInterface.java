// Stand-in for JPush's cn.jpush.android.api.JPushInterface (the pre-3.0.7 API, not served by Maven
// Central): a push service kept in this process. Its state (initialised, stopped, alias, tags) lives in
// the app's SharedPreferences "jpush_stand_in", so it is fresh for each new application, and is
// readable through isPushStopped, isInited and getAlias.
//
// Host hook: deliverMessage(context, alias, message, extrasJson) is the push server sending a custom
// message: it reaches the app, as the library does, as the ACTION_MESSAGE_RECEIVED broadcast to the
// app's package (category = package name) with EXTRA_MESSAGE and EXTRA_EXTRA, and only while push is
// initialised and not stopped and, for a non-null alias, only when that alias is the one set.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** Result codes of the alias/tag call: success, invalid alias, invalid tag. */
    private static final int OK = 0, INVALID_ALIAS = 6003, INVALID_TAG = 6004;
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_!@#$&*+=.|\\u4e00-\\u9fa5]{0,40}");

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        prefs(context).edit().putBoolean("inited", true).apply();
    }

    public static boolean isInited(Context context) {
        return prefs(context).getBoolean("inited", false);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /** A null alias or tag set leaves that part as it is; "" and an empty set clear it. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        int code = OK;
        if (alias != null && !NAME.matcher(alias).matches()) {
            code = INVALID_ALIAS;
        } else if (tags != null) {
            for (String tag : tags) {
                if (tag == null || tag.isEmpty() || !NAME.matcher(tag).matches()) code = INVALID_TAG;
            }
        }
        if (code == OK) {
            SharedPreferences.Editor editor = prefs(context).edit();
            if (alias != null) editor.putString("alias", alias);
            if (tags != null) editor.putStringSet("tags", new HashSet<>(tags));
            editor.apply();
        }
        final int result = code;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.gotResult(result, alias, tags);
                }
            });
        }
    }

    /** The alias set last ("" when cleared or never set). */
    public static String getAlias(Context context) {
        return prefs(context).getString("alias", "");
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Host hook, see the top of this file. Returns whether the message was broadcast. */
    public static boolean deliverMessage(Context context, String alias, String message, String extrasJson) {
        if (!isInited(context) || isPushStopped(context)) return false;
        if (alias != null && !alias.equals(getAlias(context))) return false;
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        context.getApplicationContext().sendBroadcast(intent);
        return true;
    }
}
