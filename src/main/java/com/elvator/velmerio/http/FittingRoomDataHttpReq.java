/*
 * Two token-authenticated POSTs to item_host, both parsed as FittingRoomVo with caching off. The
 * query reports under the caller's request code. The update/delete call always reports under
 * HTTP_REQUESTCODE_FITTINGROOM_DELETE. Both the cookie and the headers are on the client before
 * post is called.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.FittingRoomVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class FittingRoomDataHttpReq extends BaseHttpRequestDao {

    private static final String URL_QUERYMALLPRODUCTTOFITTING = "mallActivityProductToFitting/queryMallProductToFitting";

    private static final String URL_UPDDELETEMALLPRODUCTTOFITTING = "mallActivityProductToFitting/updDeleteMallProductToFitting";

    public static RequestHandle queryMallProductToFitting(Context context, String token, int requestCode, RequestParams params, HttpResponseInterface httpResponseInterface) {
        AsyncHttpClient mClient = new AsyncHttpClient();
        String url = UrlUtils.getUrl("item_host", URL_QUERYMALLPRODUCTTOFITTING);

        // setCookie clears the shared persistent cookie store first, so this drops any other saved
        // cookies.
        setCookie(context, token, mClient);

        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, FittingRoomVo.class, requestCode, httpResponseInterface);

        verification(context, mClient);
        return mClient.post(context, url, params, mMyAsyncHttpResponseHandler);
    }

    public static RequestHandle updDeleteMallProductToFitting(Context context, String token, RequestParams params, HttpResponseInterface httpResponseInterface) {
        AsyncHttpClient mClient = new AsyncHttpClient();
        String url = UrlUtils.getUrl("item_host", URL_UPDDELETEMALLPRODUCTTOFITTING);
        setCookie(context, token, mClient);

        // The code is fixed, so listeners recognise this reply only by
        // HTTP_REQUESTCODE_FITTINGROOM_DELETE.
        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, FittingRoomVo.class, RequestCode.HTTP_REQUESTCODE_FITTINGROOM_DELETE, httpResponseInterface);

        verification(context, mClient);
        return mClient.post(context, url, params, mMyAsyncHttpResponseHandler);
    }

}
