/*
 * Builds absolute image URLs from a configurable host and prepares app folders on external storage
 * for camera, composed and advertisement images. Each folder getter returns null when external
 * storage is not mounted. Otherwise it creates the folder when missing and drops a .nomedia file
 * in it so media scanners skip it, and it swallows any exception. getFittingPhotoPathPrefix gives
 * the common parent path used to decide which files belong to the app, and gatherFileName makes
 * unique relative upload names.
 */
package com.elvator.velmerio.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class ImageUrlUtils {

    public static final String getImageUrl(String relativeUrl) {
        String result = "";
        if (TextUtils.isEmpty(relativeUrl)) {
            result = "";
        } else {
            String host = getImageHost();
            StringBuilder sb = new StringBuilder(host);
            if (!host.endsWith("/")) {
                sb.append("/");
            }

            if (relativeUrl.startsWith("/")) {
                sb.append(relativeUrl.substring(1));
            } else {
                sb.append(relativeUrl);
            }

            result = sb.toString();
        }

        return result;
    }

    public static final float COLUMNWIDTHLITTLEDP = 72f;
    /**
     * Set by setImageHost, with or without a scheme; getImageHost adds one if needed.
     */
    private static String IMAGE_HOST = "";

    public static final void setImageHost(String imageHost) {
        IMAGE_HOST = imageHost;
    }

    private static final String getImageHost() {
        String host = IMAGE_HOST;

        if (!(host.startsWith("http://") || host.startsWith("https://"))) {
            host = "http://" + host;
        }

        return host;
    }

    public static File getCameraCacheImageDir() {
        File imageDir = null;
        try {
            // When storage is not mounted, nothing is created and null is returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdDir = Environment.getExternalStorageDirectory();
                imageDir = new File(sdDir.getPath() + "/com.elvator.velmerio/image/CameraCache");
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }

                // The .nomedia marker keeps cached camera images out of media galleries.
                File nomedia = new File(imageDir, ".nomedia");
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            }
        } catch (Exception e) {
        }

        return imageDir;
    }

    public static File getChatCacheDir(Context context) {
        File imageDir = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // An app-specific cache folder; unlike the other getters, this one makes no
                // subfolder and no .nomedia file.
                imageDir = context.getExternalCacheDir();
            }
        } catch (Exception e) {
        }

        return imageDir;
    }

    public static File getCompImageDir() {
        File imageDir = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdDir = Environment.getExternalStorageDirectory();
                imageDir = new File(sdDir.getPath() + "/com.elvator.velmerio/image/Comp");
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }

                // Same marker as the camera folder, hiding composed images from media scans.
                File nomedia = new File(imageDir, ".nomedia");
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            }
        } catch (Exception e) {
        }

        return imageDir;
    }

    public static File getAdvImageDir() {
        File imageDir = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdDir = Environment.getExternalStorageDirectory();
                imageDir = new File(sdDir.getPath() + "/com.elvator.velmerio/image/Adv");
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }

                // Hides cached advertisement images from media scans.
                File nomedia = new File(imageDir, ".nomedia");
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            }
        } catch (Exception e) {
        }

        return imageDir;
    }

    /**
     * Falls back to the path without the storage root when storage is not mounted or the check
     * throws. Callers only test whether a path contains this prefix, so the fallback still matches
     * any path under the app image folder.
     */
    public static String getFittingPhotoPathPrefix() {
        String prefix = "/com.elvator.velmerio/image";
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdDir = Environment.getExternalStorageDirectory();
                prefix = sdDir.getPath() + "/com.elvator.velmerio/image";
            }
        } catch (Exception e) {
        }
        return prefix;
    }

    /**
     * Returns module/yyyyMM/dd/UUID.ext, using today's date in the default time zone and an
     * upper-cased random UUID; a null module makes the result start with "/". For module "show"
     * and ext "jpg", the result is "show/", six year-and-month digits, "/", two day digits, "/",
     * the UUID and ".jpg".
     */
    public static String gatherFileName(String ext, String module) {
        Date d = new Date();
        String uuid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMM");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
        return new StringBuilder().append(module == null ? "" : module).append("/").append(sdf1.format(d)).append("/").append(sdf2.format(d)).append("/").append(uuid).append(".").append(ext).toString();
    }
}
