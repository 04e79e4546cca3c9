/*
 * Sends the update query with Volley. getUpdate checks connectivity, creates one shared
 * RequestQueue on first use and cancels any update request still tagged UPDATE_TAG. It then queues
 * an uncached GET whose URL getUpdateUrl builds. With no network it calls the UpdateManager
 * listener's onNoNet instead, if a listener is set, and the caller's Volley listeners receive the
 * response or the error.
 */
package com.pelrovo.andsdk.update;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;

/**
 * @func 网络请求配置
 *
 *
 */
class Net {

    static final String UPDATE_TAG = "com.pelrovo.andsdk.update";

    /**
     * Path placed after the host; the query string is appended after it.
     */
    private static String mUpdateUrl = "update/query"; // 更新查询地址
    private static RequestQueue mQueue;

    static void getUpdate(Context context, boolean manual, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        if (Utils.isNetworkAvailable(context)) {
            initQueue(context);
            // Cancelling first keeps a single update query in flight, so an earlier query no
            // longer delivers its response.
            mQueue.cancelAll(UPDATE_TAG);
            StringRequest req = new StringRequest(getUpdateUrl(context), listener, errorListener);
            req.setShouldCache(false);
            // 10 s initial timeout and up to 3 retries; Volley adds twice the current timeout on
            // each retry, giving 10 s, 30 s, 90 s and 270 s over four attempts.
            RetryPolicy policy = new DefaultRetryPolicy(10 * 1000, 3, 2.0f);
            req.setRetryPolicy(policy);
            req.setTag(UPDATE_TAG);
            mQueue.add(req);
        } else {
            if (UpdateManager.getUpdateListener() != null) {
                UpdateManager.getUpdateListener().onNoNet(context, manual);
            }
        }
    }

    private static void initQueue(Context context) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
    }

    static void cancel(String tag) {
        if (mQueue != null) {
            mQueue.cancelAll(tag);
        }
    }

    private static String getUpdateUrl(Context context) {
        StringBuilder sb = new StringBuilder();
        if (!UpdateManager.getUpdateHost().startsWith("http://")
                && !UpdateManager.getUpdateHost().startsWith("https://")) {
            sb.append("http://");
        }
        sb.append(UpdateManager.getUpdateHost());
        if (!UpdateManager.getUpdateHost().endsWith("/")) {
            sb.append("/");
        }
        sb.append(mUpdateUrl);
        sb.append("?appKey=");
        sb.append(URLEncoder.encode(UpdateManager.getAppKey()));
        sb.append("&pkgName=");
        sb.append(context.getPackageName());
        sb.append("&versionCode=");
        sb.append(Utils.getVersionCode(context));
        sb.append("&versionName=");
        sb.append(Utils.getVersionName(context));
        sb.append("&signedSHA1=");
        sb.append(Utils.getSignedSHA1(context));
        sb.append("&deviceKey=");
        sb.append(Utils.getDeviceKey(context));
        return sb.toString();
    }
}
