/*
 * GET requests whose replies are parsed by ControlGroupVo's own parser. The tab request sends the
 * selected city's id as cityId, while the data request sends no parameters. Caching is on only
 * when the caller passes the default code for that kind, so other codes fetch the same URL without
 * saving or replaying a stored copy.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.elvator.velmerio.json.ControlGroupVo;
import com.elvator.velmerio.storage.HotCity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class ControlGroupDao extends BaseHttpRequestDao {

    // 获取top tab，按所选城市请求
    public static RequestHandle getControlGroupTab(Context context, String url, HttpResponseInterface httpResponseInterface, int
            reqeustCode) {

        AsyncHttpClient mClient = new AsyncHttpClient();

        // For example, HTTP_REQUESTCODE_TGWIDGETGROUP_TAB caches under this url, and any other
        // code turns caching off.
        boolean isCache = reqeustCode == RequestCode.HTTP_REQUESTCODE_TGWIDGETGROUP_TAB;

        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, ControlGroupVo.class,
                reqeustCode, httpResponseInterface, isCache);

        verification(context, mClient);
        RequestParams params = new RequestParams();
        // getId is called straight on the result, so HotCity.getSelectCity must return a city
        // here.
        params.put("cityId", HotCity.getSelectCity(context).getId());
        return mClient.get(context, url, params, mMyAsyncHttpResponseHandler);
    }

    // 获取数据
    public static RequestHandle getControlGroupData(Context context, String url, HttpResponseInterface httpResponseInterface, int reqeustCode) {

        AsyncHttpClient mClient = new AsyncHttpClient();

        boolean isCache = reqeustCode == RequestCode.HTTP_REQUESTCODE_TGWIDGETGROUP_DATA;

        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url,
                ControlGroupVo.class, reqeustCode, httpResponseInterface, isCache);

        verification(context, mClient);
        return mClient.get(context, url, null, mMyAsyncHttpResponseHandler);
    }

}
