/*
 * Fetches an IM token by POST to imserv_host with the user's token cookie and the verification
 * headers, and parses the reply as IMTokenVo with caching off.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.IMTokenVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class IMServDao extends BaseHttpRequestDao {

    private static final String URL_IMServ = "publics/tgou/getToken";

    public static RequestHandle getIMToken(Context context, String token, RequestParams params, HttpResponseInterface
            httpResponseInterface) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlUtils.getUrl("imserv_host", URL_IMServ);
        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, IMTokenVo.class,
                5000, httpResponseInterface, false);
        setCookie(context, token, client);
        verification(context, client);
        return client.post(context, url, params, mMyAsyncHttpResponseHandler);
    }

}
