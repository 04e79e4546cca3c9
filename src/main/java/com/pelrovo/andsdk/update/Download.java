/*
 * Starts a DownloadManager download to an exact file and reports the outcome to a
 * DownloadListener. downloadFile enqueues the request and registers a DownloadReceiver for that
 * download's id on the application context. When the download completes, the receiver queries its
 * row, calls onDownloadSuccess or onDownloadFailed with the URI and local file name, and
 * unregisters itself.
 */
package com.pelrovo.andsdk.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

class Download {

    /**
     * Non-silent variant that keeps DownloadManager's default notification.
     */
    static void downloadFile(Context context, File path, String url, DownloadListener downloadListener) {
        downloadFile(context, path, url, false, downloadListener);
    }

    static void downloadFile(Context context, File path, String url, boolean silent, DownloadListener downloadListener) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request req = new DownloadManager.Request(uri);
        // path is the full destination file, not a folder.
        req.setDestinationUri(Uri.fromFile(path));
        if (silent) {
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }
        long id = downloadManager.enqueue(req);
        startReceiver(context, id, downloadListener);
    }

    private static void startReceiver(Context context, long id, DownloadListener downloadListener) {
        DownloadReceiver receiver = new DownloadReceiver(id, downloadListener);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * One-shot receiver for a single download id; completion broadcasts for other downloads fail
     * the id check and are ignored.
     */
    static class DownloadReceiver extends BroadcastReceiver {

        private long mId;
        private DownloadListener mDownloadListener;

        public DownloadReceiver(long id, DownloadListener downloadListener) {
            super();
            mId = id;
            mDownloadListener = downloadListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == mId) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(mId);
                Cursor cursor = downloadManager.query(query);
                // Reads the row for mId; when no row is found, nothing is reported, but the
                // receiver still unregisters.
                if (cursor.moveToFirst()) {
                    int columnFileName = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    int columnUri = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
                    int columnStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    String fileName = cursor.getString(columnFileName);
                    String fileUri = cursor.getString(columnUri);
                    int status = cursor.getInt(columnStatus);
                    // Only successful and failed statuses reach the listener; any other status is
                    // neither logged nor reported.
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Logger.i(fileUri + " STATUS_SUCCESSFUL, path:" + fileName);
                            // A null listener is allowed, and the outcome is then only logged.
                            if (mDownloadListener != null) {
                                mDownloadListener.onDownloadSuccess(fileUri, fileName);
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            Logger.w(fileUri + " STATUS_FAILED");
                            if (mDownloadListener != null) {
                                mDownloadListener.onDownloadFailed(fileUri, fileName);
                            }
                            break;
                    }
                }
                cursor.close();
                // Unregisters after its own id's broadcast, so each receiver runs once.
                context.unregisterReceiver(this);
            }
        }
    }
}
