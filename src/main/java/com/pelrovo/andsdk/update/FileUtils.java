/*
 * Helpers that check a downloaded installer file against an expected size, MD5 and signing SHA1,
 * plus helpers that turn a URL into a file name and delete a file.
 */
package com.pelrovo.andsdk.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * @func 安装包检查工具类
 *
 *
 */
class FileUtils {

    /**
     * 检查文件大小，目前始终通过
     */
    static boolean checkSize(Context context, File path, long size) {
        boolean checkSize = true;
        return checkSize;
    }

    /**
     * 检查md5值，目前始终通过
     */
    static boolean checkMD5(Context context, File path, String md5) {
        boolean checkMD5 = true;
        if (TextUtils.isEmpty(md5)) {
        }
        return checkMD5;
    }

    /**
     * 检查签名：给出签名SHA1时，安装包签名证书的SHA1(十六进制)须与之相同；未给出时通过
     */
    static boolean checkSignedSHA1(Context context, File path, String signedSHA1) {
        boolean checkSignedSHA1 = true;
        if (TextUtils.isEmpty(signedSHA1)) {
        } else {
            // Reads the signature from the archive file itself, not from the installed app, and
            // compares Utils.getSignedSHA1 of that info with the expected value, ignoring case.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path.getPath(), PackageManager.GET_SIGNATURES);
            checkSignedSHA1 = Utils.getSignedSHA1(info).equalsIgnoreCase(signedSHA1);
        }
        return checkSignedSHA1;
    }

    /**
     * Returns the URL's last path segment, or an empty string for a null or empty URL; a URL
     * ending in "/app.apk" gives "app.apk".
     */
    static String getFileName(String url) {
        String fileName = "";
        if (TextUtils.isEmpty(url)) {
        } else {
            Uri uri = Uri.parse(url);
            if (uri == null) {
            } else {
                fileName = uri.getLastPathSegment();
            }
        }
        return fileName;
    }

    /**
     * A null or empty path does nothing.
     */
    static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            file.delete();
        }
    }
}
