/*
 * Runtime checks for camera and external-storage write permissions that also request whatever is
 * missing. Each check returns true when its permissions are granted or the device is below API 23,
 * where grants come at install time. Otherwise it starts the system request and returns false. The
 * user's answer then arrives in the activity's onRequestPermissionsResult under the matching
 * request code.
 */
package com.elvator.velmerio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * These request codes go to requestPermissions and tell the results apart in
     * onRequestPermissionsResult.
     */
    public static final int CHECK_CAMERA_PERMISSION = 1;
    public static final int CHECK_STORAGE_PERMISSION = 2;
    public static final int CHECK_CAMERA_STORAGE_PERMISSION = 3;
    public static final int CHECK_READ_SMS_PERMISSION = 4;

    public static boolean checkCameraPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                        CHECK_CAMERA_PERMISSION);
                // False does not mean denied, only that a request is now pending.
                return false;
            }
        }
        return true;
    }

    public static boolean checkStoragePermission(Activity activity) {
        return checkStoragePermission(activity, CHECK_STORAGE_PERMISSION);
    }

    /**
     * A caller-chosen requestCode lets several storage requests in one activity be told apart. The
     * one-argument form uses CHECK_STORAGE_PERMISSION.
     */
    public static boolean checkStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Collects only the missing permissions, so a single request asks for both or either. For
     * example, with storage granted and camera denied, only CAMERA is requested, under code 3.
     */
    public static boolean checkStorageCameraPermission(Activity activity) {
        // 23 is Build.VERSION_CODES.M, the same threshold the other checks use.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> perissions = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                perissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                perissions.add(Manifest.permission.CAMERA);
            }
            if (perissions != null && perissions.size() > 0) {
                ActivityCompat.requestPermissions(activity, perissions.toArray(new String[perissions.size()]),
                        CHECK_CAMERA_STORAGE_PERMISSION);
                return false;
            }
        }
        return true;
    }
}
