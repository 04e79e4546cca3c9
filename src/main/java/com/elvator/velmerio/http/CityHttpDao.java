/*
 * Two GET requests to base_host: one locates the user's city and is parsed as LocateCityVo, and
 * one fetches the hot-city list as GetHotCityListVo. Each builds a fresh client, wraps the
 * callback in the shared handler with caching off, adds the verification headers and returns the
 * RequestHandle so the caller can cancel the request. Neither sets a token cookie.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.GetHotCityListVo;
import com.elvator.velmerio.json.LocateCityVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class CityHttpDao extends BaseHttpRequestDao {

    /**
     * Relative paths, passed to UrlUtils.getUrl with the base_host key to build the full url.
     */
    private static final String URL_CITY = "publics/city/locate";
    private static final String URL_HOST_CITY = "publics/city/hot/list";


    public static RequestHandle getCity(Context context, RequestParams params, HttpResponseInterface httpResponseInterface) {
        AsyncHttpClient mClient = new AsyncHttpClient();
        String url = UrlUtils.getUrl("base_host", URL_CITY);

        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, LocateCityVo.class,
                RequestCode.HTTP_REQUESTCODE_CITY_LOCATION,
                httpResponseInterface);

        verification(context, mClient);
        return mClient.get(context, url, params, mMyAsyncHttpResponseHandler);
    }

    public static RequestHandle getHotCity(Context context, RequestParams params, HttpResponseInterface httpResponseInterface) {
        AsyncHttpClient mClient = new AsyncHttpClient();
        String url = UrlUtils.getUrl("base_host", URL_HOST_CITY);

        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, GetHotCityListVo.class,
                RequestCode.HTTP_REQUESTCODE_HOT_CITY,
                httpResponseInterface);

        verification(context, mClient);
        return mClient.get(context, url, params, mMyAsyncHttpResponseHandler);
    }


}
