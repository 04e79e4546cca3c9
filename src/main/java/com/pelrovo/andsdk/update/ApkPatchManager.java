/*
 * Keeps hot-fix patches for the running app version. init creates the patch library's
 * PatchManager, loads the patches it already stores and caches the version code. check takes a
 * PatchModel and accepts it only when its package, build type and version code match the app. It
 * can then wipe the version's patch folder and all applied patches, and it downloads through
 * DownloadManager each listed patch file not yet in that folder. Each download gets its own
 * ApkPatchReceiver, which hands a successful .apatch file to the shared PatchManager and
 * unregisters itself; request returns at once unless init set both the PatchManager and a nonzero
 * version code.
 */
package com.pelrovo.andsdk.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.alipay.euler.andfix.patch.PatchManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @func apk补丁管理器
 *
 *
 */
class ApkPatchManager {

    private static final String APKPATCH_HOST = "";
    private static final String APKPATCH_PATH = "androidfix";

    /**
     * Only finished downloads ending in this suffix are passed to the PatchManager; other
     * downloaded files are left on disk.
     */
    private final static String APKPATCH_SUFFIX = ".apatch";
    private final static String APKPATCH_CONFIG_SUFFIX = ".config";

    /**
     * Shared by check, which clears patches, and by every ApkPatchReceiver, which adds them; null
     * until init gets past its constructor call.
     */
    private static PatchManager mPatchManager;
    /**
     * Cached version code, where 0 means not read yet or the lookup failed; getVersionCode repeats
     * the lookup on each call while it stays 0.
     */
    private static int mVersionCode = 0;

    /**
     * Relative folder under the app's external Downloads dir, one per version: for version code 42
     * this gives "/androidfix/42/", so check lists and clears only the current version's files.
     */
    private static String getLocalPath(Context context) {
        return "/" + APKPATCH_PATH + "/" + getVersionCode(context) + "/";
    }

    private static int getVersionCode(Context context) {
        if (mVersionCode == 0) {
            try {
                mVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w(e);
            }
        }
        return mVersionCode;
    }

    /**
     * Order matters: the PatchManager is initialised with the version name before loadPatch
     * applies stored patches. Any exception is logged and swallowed, which can leave mPatchManager
     * or mVersionCode unset so that request does nothing.
     */
    public static void init(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            mPatchManager = new PatchManager(context);
            mPatchManager.init(version);
            mPatchManager.loadPatch();
            mVersionCode = getVersionCode(context);
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    public static void request(Context context) {
        if (mPatchManager == null || mVersionCode == 0) {
            return;
        }
        getPatchConfigUrl(context);
    }

    private static void check(Context context, PatchModel model) {
        if (!checkValidity(context, model)) {
            return;
        }
        // getExternalFilesDir returns null when external storage is unavailable; then nothing is
        // cleared or downloaded.
        File path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String apkPatchPath = getLocalPath(context);
        if (path != null && path.exists()) {
            File f = new File(path.getPath() + apkPatchPath);
            // Clearing deletes the files directly inside this version's folder and drops every
            // patch from the PatchManager, and it runs before any new download starts.
            if (model.isNeedClear()) {
                File[] oldFiles = f.listFiles();
                if (oldFiles != null) {
                    for (File temp : oldFiles) {
                        temp.delete();
                    }
                }
                mPatchManager.removeAllPatch();
            }
            if (model.getPatchFiles() != null) {
                if (!f.exists()) {
                    f.mkdirs();
                }
                if (f.isDirectory()) {
                    List<String> localFiles = getFiles(f);
                    for (String key : model.getPatchFiles()) {
                        // A patch is fetched only when no file of that exact name is in the
                        // folder, so later checks skip downloads that already finished.
                        if (!localFiles.contains(key)) {
                            downloadFile(context, getDownlaodUrl(context, key));
                        }
                    }
                }
            }
        }
    }

    private static String getDownlaodUrl(Context context, String apk) {
        return getRemotePath(context) + apk;
    }

    private static String getPatchConfigUrl(Context context) {
        return getRemotePath(context) + "release" + APKPATCH_CONFIG_SUFFIX;
    }

    private static String getRemotePath(Context context) {
        return "http://" + getDownloadHost().replaceAll("http://", "").replaceAll("/", "") + "/" +
                APKPATCH_PATH + "/" + context.getPackageName() + "/" +
                getVersionCode(context) + "/";
    }

    private static String getDownloadHost() {
        return APKPATCH_HOST;
    }

    /**
     * Names of regular files directly in f, skipping subfolders; gives an empty list when f is
     * missing or empty.
     */
    private static List<String> getFiles(File f) {
        List<String> list = new ArrayList<>();
        File[] files = f.listFiles();
        if (files != null && files.length > 0) {
            for (File temp : files) {
                if (temp.isFile()) {
                    list.add(temp.getName());
                }
            }
        }
        return list;
    }

    /**
     * A config applies only to this exact package, the "release" build type and the running
     * version code; any mismatch skips the whole model.
     */
    private static boolean checkValidity(Context context, PatchModel model) {
        return model.getPackageName().equals(context.getPackageName())
                && model.getBuildType().equals("release")
                && model.getVersionCode() == getVersionCode(context);
    }

    private static void downloadFile(Context context, String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request req = new DownloadManager.Request(uri);
        String apkPatchPath = getLocalPath(context);
        if (!TextUtils.isEmpty(apkPatchPath)) {
            // Saves into the same per-version folder that check lists, named after the URL's last
            // path segment, so the next check sees the file as present.
            String path = apkPatchPath + uri.getLastPathSegment();
            req.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, path);
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            long id = downloadManager.enqueue(req);
            startReceiver(context, id);
        }
    }

    private static void startReceiver(Context context, long id) {
        ApkPatchReceiver receiver = new ApkPatchReceiver(id);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context so the receiver outlives the caller; it
        // unregisters itself once its own download completes.
        context.getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * Patch config data: the package, build type and version code that checkValidity compares, the
     * patch file names to fetch, and whether existing patches must be cleared first.
     */
    public static class PatchModel {

        private boolean isNeedClear;
        private List<String> patchFiles;
        private String packageName;
        private String buildType;
        private int versionCode;

        public PatchModel() {
        }

        public boolean isNeedClear() {
            return isNeedClear;
        }

        public void setNeedClear(boolean needClear) {
            isNeedClear = needClear;
        }

        public List<String> getPatchFiles() {
            return patchFiles;
        }

        public void setPatchFiles(List<String> patchFiles) {
            this.patchFiles = patchFiles;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getBuildType() {
            return buildType;
        }

        public void setBuildType(String buildType) {
            this.buildType = buildType;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }
    }

    /**
     * Waits for a single download id; completion broadcasts for other downloads also arrive here
     * and fail the id comparison.
     */
    static class ApkPatchReceiver extends BroadcastReceiver {

        private long mId;

        public ApkPatchReceiver(long id) {
            super();
            this.mId = id;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == mId) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(mId);
                Cursor cursor = downloadManager.query(query);
                // The row gives the saved file path, source URI and final status; statuses other
                // than successful or failed are ignored.
                if (cursor.moveToFirst()) {
                    int columnFileName = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    int columnUri = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
                    int columnStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    String fileName = cursor.getString(columnFileName);
                    String fileUri = cursor.getString(columnUri);
                    int status = cursor.getInt(columnStatus);
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Logger.i(fileUri + " STATUS_SUCCESSFUL, path:" + fileName);
                            // addPatch is skipped when init never created the PatchManager; an
                            // IOException from it is only logged.
                            if (mPatchManager != null && fileName.endsWith(APKPATCH_SUFFIX)) {
                                try {
                                    mPatchManager.addPatch(fileName);
                                } catch (IOException e) {
                                    Logger.w(e);
                                }
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            Logger.w(fileUri + " STATUS_FAILED");
                            break;
                    }
                }
                cursor.close();
                // The receiver unregisters after its own id arrives, whatever the status, so each
                // one runs once.
                context.unregisterReceiver(this);
            }
        }
    }
}
