/*
 * Keeps in private shared preferences the single version code the user chose to ignore; saveIgnore
 * overwrites it and isIgnore compares against it.
 */
package com.pelrovo.andsdk.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @func 配置参数保存类[用来保存需要的配置信息]
 *
 *
 */
class Preference {

    /**
     * Holds the ignored version code; only one version can be ignored at a time.
     */
    public static final String KEY_NO_FIRST = "app_first";

    private static SharedPreferences sharedPreferences;

    private static void init(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("andsdk.update", Context.MODE_PRIVATE);
        }
    }

    /**
     * 保存忽略更新版本号
     */
    public static void saveIgnore(Context context, int versionCode) {
        init(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_NO_FIRST, versionCode);
        editor.commit();
    }

    /**
     * 传入versionCode，查询是否有过忽略该版本更新的记录
     */
    public static boolean isIgnore(Context context, int versionCode) {
        init(context);
        // -1 is the default when nothing was saved, so no real version code matches until
        // saveIgnore runs.
        int cacheVersionCode = sharedPreferences.getInt(KEY_NO_FIRST, -1);
        return cacheVersionCode == versionCode;
    }
}
