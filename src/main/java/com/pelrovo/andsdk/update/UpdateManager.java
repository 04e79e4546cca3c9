/*
 * Static entry point for the update flow. init stores the host and app key, update and
 * manualUpdate send a request through Net with an UpdateHttpListener, and cancelUpdate cancels by
 * a fixed tag. Each check runs checkInit first, so with an empty host or key it only shows a
 * toast. When the user accepts an update, startUpdate reuses an APK already downloaded if it
 * passes the size, MD5 and signature checks, or else downloads it again. UpdateDownloadListener
 * runs the same checks before handing the file to the system installer. Configuration lives in
 * static fields shared by all callers.
 */
package com.pelrovo.andsdk.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

/**
 * 检查更新管理
 */
public class UpdateManager
{
    /**
     * Subfolder under the app's external downloads directory where APKs are stored.
     */
    private static final String UPDATE_DIR = "update/";

    private static boolean isTesting;
    private static String mUpdateHost;
    private static String mAppKey;
    /**
     * Optional; while null, UpdateHttpListener uses its default handling.
     */
    private static UpdateListener mUpdateListener;

    public static void init(Context context, String updateHost, String appKey)
    {
        mUpdateHost = updateHost;
        mAppKey = appKey;
        // Checked right away so a bad configuration is reported at start-up; the values are kept
        // even when the check fails.
        checkInit(context);
    }

    public static void update(Context context)
    {
        if(checkInit(context))
        {
            UpdateHttpListener listener = new UpdateHttpListener(context, false);
            Net.getUpdate(context, false, listener, listener);
        }
    }

    public static void manualUpdate(Context context)
    {
        if(checkInit(context))
        {
            UpdateHttpListener listener = new UpdateHttpListener(context, true);
            Net.getUpdate(context, true, listener, listener);
        }
    }

    public static void cancelUpdate()
    {
        Net.cancel("com.pelrovo.andsdk.update");
    }

    /**
     * 检测初始化参数
     * @param context
     * @return 返回true初始化OK,否则返回false
     */
    private static boolean checkInit(Context context)
    {
        // Evaluated on every call rather than cached, so a later init with valid values takes
        // effect at once.
        if(TextUtils.isEmpty(mUpdateHost) || TextUtils.isEmpty(mAppKey))
        {
            Toast.makeText(context, R.string.update_failed_init_error, Toast.LENGTH_SHORT).show();
            Logger.w("update init error:host=" + mUpdateHost + ";appKey=" + mAppKey);
            return false;
        }
        return true;
    }

    /**
     * 设置检测更新监听器
     * 通过这个可以让用户抛弃默认的更新界面
     * @param listener
     */
    public static void setUpdateListener(UpdateListener listener)
    {
        mUpdateListener = listener;
    }

    /*package*/ static UpdateListener getUpdateListener()
    {
        return mUpdateListener;
    }

    /**
     * 设置是否是测试版本
     * @param isTesting
     */
    public static void setIsTesting(boolean isTesting)
    {
        UpdateManager.isTesting = isTesting;
    }

    /*package*/ static boolean isTesting()
    {
        return isTesting;
    }

    public static String getUpdateHost()
    {
        return mUpdateHost;
    }

    public static String getAppKey()
    {
        return mAppKey;
    }

    /*package*/ static void startUpdate(Context context, UpdateModel.Data data)
    {
        String storePath = getDownloadPath(context, UPDATE_DIR, data.getApkUrl());
        // An empty path means getDownloadPath has already shown a toast, so nothing more happens.
        if(!TextUtils.isEmpty(storePath))
        {
            File storeFile = new File(storePath);
            // The checks run in order and stop at the first failure; the cached file is installed
            // only if it exists and passes all three.
            if(storeFile.exists() && storeFile.isFile()
                    && FileUtils.checkSize(context, storeFile, data.getApkSize())
                    && FileUtils.checkMD5(context, storeFile, data.getMd5())
                    && FileUtils.checkSignedSHA1(context, storeFile, data.getSignedSHA1()))
                install(context, storeFile);
            else
            {
                // A file that fails the checks is removed before downloading again to the same
                // path.
                if(storeFile.exists() && storeFile.isFile())
                    FileUtils.deleteFile(storePath);
                // Creates the update/ folder on first use; mkdirs does nothing harmful if it
                // already exists.
                storeFile.getParentFile().mkdirs();
                // The listener carries the same Data, so the finished file is checked against the
                // same size, MD5 and signature values.
                Download.downloadFile(context, storeFile, data.getApkUrl(), new UpdateDownloadListener(context, data));
            }
        }
    }

    /*package*/ static void install(Context context, File apkFile)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type sends the view intent to the package installer.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 获取下载绝对路径,位于应用外部存储的下载目录下
     * @param context
     * @param downloadSub
     * @return 失败时返回空字符串
     */
    private static String getDownloadPath(Context context, String downloadSub, String downloadUrl)
    {
        // The file name is taken from the download URL; an empty result means the URL cannot be
        // used.
        String fileName = FileUtils.getFileName(downloadUrl);
        if(TextUtils.isEmpty(fileName))
        {
            Toast.makeText(context, R.string.update_failed_url_error, Toast.LENGTH_SHORT).show();
            return "";
        }

        // getExternalFilesDir returns null when external storage is unavailable.
        File downloadPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if(downloadPath == null)
        {
            Toast.makeText(context, R.string.update_failed_no_sdcard, Toast.LENGTH_SHORT).show();
            return "";
        }
        String sdCardPath = downloadPath.getPath();
        if(TextUtils.isEmpty(sdCardPath))
        {
            Toast.makeText(context, R.string.update_failed_no_sdcard, Toast.LENGTH_SHORT).show();
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(downloadPath.getPath());
        // A separator is added only when it is missing. For example, "/x/Download" with "app.apk"
        // becomes "/x/Download/update/app.apk".
        if(!sdCardPath.endsWith("/"))
            sb.append("/");
        sb.append(downloadSub).append(fileName);
        return sb.toString();
    }

    /**
     * Receives the result of Download.downloadFile for one update and decides whether to install.
     */
    static class UpdateDownloadListener implements DownloadListener
    {
        private Context mContext;
        private UpdateModel.Data mData;

        public UpdateDownloadListener(Context context, UpdateModel.Data data)
        {
            this.mContext = context;
            this.mData = data;
        }

        @Override
        public void onDownloadSuccess(String url, String downloadPath)
        {
            File apkFile = new File(downloadPath);
            // These are the same checks used for a cached file; a file that fails any of them is
            // deleted so the next attempt downloads it again.
            boolean result =
                    FileUtils.checkSize(this.mContext, apkFile, mData.getApkSize())
                            && FileUtils.checkMD5(this.mContext, apkFile, mData.getMd5())
                            && FileUtils.checkSignedSHA1(this.mContext, apkFile, mData.getSignedSHA1())
                    ;
            if(result)
                install(this.mContext, apkFile);
            else
            {
                FileUtils.deleteFile(downloadPath);
                Toast.makeText(mContext, R.string.update_failed_download, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onDownloadFailed(String url, String downloadPath)
        {
            // The partial file is removed so a later startUpdate starts from scratch.
            FileUtils.deleteFile(downloadPath);
            Toast.makeText(mContext, R.string.update_failed_download, Toast.LENGTH_SHORT).show();
        }
    }
}
