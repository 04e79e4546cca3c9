/*
 * Requests the store list from the base_host endpoint with caller-supplied query params, passing
 * StoreListVo.class and HTTP_REQUESTCODE_STORE_LIST to MyAsyncHttpResponseHandler, which reports
 * to the caller's HttpResponseInterface.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.StoreListVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class StoreHttpDao extends BaseHttpRequestDao {

    private static final String URL_STORES = "publics/store/listWithAdv";

    public static RequestHandle getStores(final Context context, RequestParams params, final HttpResponseInterface responseInterface) {
        AsyncHttpClient mClient = new AsyncHttpClient();
        String requestUrl = UrlUtils.getUrl("base_host", URL_STORES);
        MyAsyncHttpResponseHandler mHandler =
                new MyAsyncHttpResponseHandler(context, requestUrl,
                        StoreListVo.class,
                        RequestCode.HTTP_REQUESTCODE_STORE_LIST,
                        responseInterface);
        // The inherited verification prepares the new client before the GET is sent; the returned
        // handle lets the caller cancel the request.
        verification(context, mClient);
        return mClient.get(context, requestUrl, params, mHandler);
    }

}
