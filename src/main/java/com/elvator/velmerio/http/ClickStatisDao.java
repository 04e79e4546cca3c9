/*
 * Sends one click-statistics event as a fire-and-forget GET to the statistics URL. wrapScp,
 * inherited from PvStatisDao, turns the varargs into an Scp, and ClickStatisticsParam fills the
 * request parameters from it. If wrapScp returns null, the request still goes out with empty
 * parameters. Results are only traced and are never reported to the caller.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.common.AppFirstTime;
import com.elvator.velmerio.common.StatisticsUrlUtils;
import com.elvator.velmerio.utils.Debug;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ClickStatisDao extends PvStatisDao {
    private static final String TAG = "ClickStatisDao";

    /*
     * 发送点击统计信息
     * */
    public static RequestHandle sendClickStatis(Context context, String... args) {
        AsyncHttpClient mClient = new AsyncHttpClient();

        String serviceUrl = StatisticsUrlUtils.getClickStatisticsUrl();
        // A null context falls back to the application context, so callers without an activity can
        // still send events.
        if (context == null) {
            context = BaseApp.getContext();
        }

        RequestParams reqeustParam = new RequestParams();

        Scp scp = wrapScp(args);
        if (scp != null) {
            ClickStatisticsParam clickStatisticsParam = new ClickStatisticsParam(context, scp, reqeustParam);
            clickStatisticsParam.build();
        }

        Debug.trace(TAG, "begin send click statistics:" + serviceUrl + ":" + reqeustParam.toString());

        verification(context, mClient);

        // On top of the verification headers, AppFirstTime is asked to set its own cookie on the
        // client before the request is sent.
        new AppFirstTime().setCookieForHttpRequest(context, mClient);

        return mClient.get(context, serviceUrl, reqeustParam, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Debug.trace(TAG, "send statistics successfully");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Debug.trace(TAG, "send statistics failed:" + error.toString());
            }
        });
    }


}
