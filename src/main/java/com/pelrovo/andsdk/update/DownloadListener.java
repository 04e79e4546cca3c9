/*
 * Callback pair that receives a download's source URI and local file path.
 */
package com.pelrovo.andsdk.update;

/**
 * @func 下载监听
 *
 *
 */
interface DownloadListener {
    void onDownloadSuccess(String url, String path);

    void onDownloadFailed(String url, String path);
}
