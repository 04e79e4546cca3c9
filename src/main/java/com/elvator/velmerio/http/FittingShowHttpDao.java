/*
 * POST requests to show_host for buyer shows: adding one, counting them, querying a store, and
 * fetching top topics and recommended labels. Every method takes the same steps: a fresh client, a
 * token cookie through setCookie, a handler with caching off bound to its own reply type, the
 * verification headers, then post with the caller's params. The first three report under the
 * caller's request code, and the last two use fixed codes from RequestCode. The token cookie
 * replaces any other stored cookie on each call.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.AddFittingShowVo;
import com.elvator.velmerio.json.QueryLabelVo;
import com.elvator.velmerio.json.QueryStoreVo;
import com.elvator.velmerio.json.QueryTopTopicsVo;
import com.elvator.velmerio.json.ShowCountVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class FittingShowHttpDao extends BaseHttpRequestDao {

    /**
     * Paths relative to the host kept under the show_host key, resolved by UrlUtils.getUrl.
     */
    private static final String URL_ADD_SHOW = "buyerShow/add";
    private static final String URL_SHOW_COUNT = "buyerShow/count";
    private static final String URL_QUERY_STORE = "buyerShow/queryStore";
    private static final String URL_QUERY_TOP_TOPIC = "showSubject/queryTop";
    private static final String URL_QUERY_RECOMMEND_LABEL = "label/getRecommand";


    /**
     * The reply is parsed as AddFittingShowVo and reported under requestCode, so the caller picks
     * the code it will listen for.
     */
    public static RequestHandle addShow(Context context, String token, int requestCode, RequestParams params, HttpResponseInterface httpResponseInterface) {
        AsyncHttpClient mClient = new AsyncHttpClient();
        String url = UrlUtils.getUrl("show_host", URL_ADD_SHOW);

        // The cookie only has to be on the client before post runs. The handler and headers are
        // independent of it.
        setCookie(context, token, mClient);

        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, AddFittingShowVo.class, requestCode, httpResponseInterface);

        verification(context, mClient);
        return mClient.post(context, url, params, mMyAsyncHttpResponseHandler);
    }

    /**
     * Same flow as addShow, with ShowCountVo as the reply type.
     */
    public static RequestHandle getShowCount(Context context, String token, int requestCode, RequestParams params, HttpResponseInterface httpResponseInterface) {
        AsyncHttpClient mClient = new AsyncHttpClient();
        String url = UrlUtils.getUrl("show_host", URL_SHOW_COUNT);

        setCookie(context, token, mClient);

        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, ShowCountVo.class, requestCode, httpResponseInterface);

        verification(context, mClient);
        return mClient.post(context, url, params, mMyAsyncHttpResponseHandler);
    }

    /**
     * Same flow again, parsing the reply as QueryStoreVo.
     */
    public static RequestHandle queryStoreInfo(Context context, String token, int requestCode, RequestParams params, HttpResponseInterface httpResponseInterface) {
        AsyncHttpClient mClient = new AsyncHttpClient();
        String url = UrlUtils.getUrl("show_host", URL_QUERY_STORE);

        setCookie(context, token, mClient);

        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, QueryStoreVo.class, requestCode, httpResponseInterface);

        verification(context, mClient);
        return mClient.post(context, url, params, mMyAsyncHttpResponseHandler);
    }

    /**
     * Takes no request code: replies always arrive under HTTP_REQUESTCODE_QUERY_TOP_TOPICS as a
     * QueryTopTopicsVo.
     */
    public static RequestHandle queryTopTopics(Context context, String token, RequestParams params, HttpResponseInterface httpResponseInterface) {
        AsyncHttpClient mClient = new AsyncHttpClient();
        String url = UrlUtils.getUrl("show_host", URL_QUERY_TOP_TOPIC);

        setCookie(context, token, mClient);

        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, QueryTopTopicsVo.class,
                RequestCode.HTTP_REQUESTCODE_QUERY_TOP_TOPICS, httpResponseInterface);

        verification(context, mClient);
        return mClient.post(context, url, params, mMyAsyncHttpResponseHandler);
    }

    /**
     * Like queryTopTopics, but replies are parsed as QueryLabelVo and reported under
     * HTTP_REQUESTCODE_QUERY_LABEL.
     */
    public static RequestHandle queryRecommendLabel(Context context, String token, RequestParams params, HttpResponseInterface httpResponseInterface) {
        AsyncHttpClient mClient = new AsyncHttpClient();
        String url = UrlUtils.getUrl("show_host", URL_QUERY_RECOMMEND_LABEL);

        setCookie(context, token, mClient);

        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, QueryLabelVo.class,
                RequestCode.HTTP_REQUESTCODE_QUERY_LABEL, httpResponseInterface);

        verification(context, mClient);
        return mClient.post(context, url, params, mMyAsyncHttpResponseHandler);
    }

}
