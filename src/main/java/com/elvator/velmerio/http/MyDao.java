/*
 * Sends a GET to a full url with the token cookie and verification headers. The caller's raw
 * response handler is passed straight through, so there is no parsing, caching or
 * HttpResponseInterface callback.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

public class MyDao extends BaseHttpRequestDao {
    public static RequestHandle asyncRequest(String url, Context context, String token, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        setCookie(context, token, client);
        verification(context, client);
        return client.get(context, url, asyncHttpResponseHandler);
    }
}
