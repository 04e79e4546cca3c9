/*
 * Static helpers for the update code: this app's version and signing-certificate hash, the
 * device's ANDROID_ID, network state, a readable file size, and the storage-permission check.
 * Failed lookups give 0, an empty string or false rather than throwing.
 */
package com.pelrovo.andsdk.update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * @func 应用信息工具类
 */
class Utils {

    static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        // Gives 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 本应用签名证书的SHA1(大写十六进制),取不到时返回空字符串
     */
    static String getSignedSHA1(Context context) {
        return getSignedSHA1(getPackageInfo(context, PackageManager.GET_SIGNATURES));
    }

    /**
     * 包信息(须含签名)中签名证书的SHA1(大写十六进制),取不到时返回空字符串
     */
    static String getSignedSHA1(PackageInfo info) {
        // Only the first signature is hashed; a missing package info or an empty signature list
        // gives an empty string.
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        try {
            // Any failure while hashing, such as a missing SHA1 provider, is logged and gives an
            // empty string.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff keeps each byte in 0..255, so it prints as exactly two hex digits: byte
                // -1 becomes FF.
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.e("signedSHA1", e);
            return "";
        }
    }

    /**
     * 设备标识(ANDROID_ID),取不到时返回空字符串
     */
    static String getDeviceKey(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 文件大小显示为 B/KB/MB/GB
     */
    static String parseFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or GB is reached: 500 gives 500B, 1536
        // gives 1.50KB, and larger sizes stay in GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Bytes print as a whole number; larger units get two decimals.
        return unit == 0 ? size + units[0] : String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * 检查存储权限,没有时请求(请求码10001,结果回到DialogActivity)并返回false
     */
    static boolean checkStoragePermission(Activity activity) {
        // Before API 23 this permission is granted at install, so there is no runtime check.
        if (Build.VERSION.SDK_INT < 23
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer comes later in onRequestPermissionsResult; false tells the caller to wait for
        // it.
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10001);
        return false;
    }

    private static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("package info", e);
            return null;
        }
    }
}
