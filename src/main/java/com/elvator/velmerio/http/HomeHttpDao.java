/*
 * Home-screen requests. Banners and new ads are GETs to coupon_host whose good replies are cached,
 * so the last good copy is shown when a fetch fails. The O2O activity check is a
 * token-authenticated POST parsed as a plain BaseJson. getFtpConfig fetches a JSON config file
 * from the host under the image host key.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.BaseJson;
import com.elvator.velmerio.json.GetIndexAdvListVo;
import com.elvator.velmerio.json.NewAdListVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class HomeHttpDao extends BaseHttpRequestDao {

    private static final String URL_BANNERS = "publics/tgAdvertise/index/list";

    private static final String URL_NEW_ADS = "publics/tgAd/advModule";


    private static final String URL_O2OActivityValidate = "publics/authorization/authorization";

    public static RequestHandle getBanners(Context context, RequestParams params, HttpResponseInterface httpResponseInterface) {
        AsyncHttpClient mClient = new AsyncHttpClient();
        String url = UrlUtils.getUrl("coupon_host", URL_BANNERS);

        // Caching is always on for banners, keyed by the full banner url.
        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, GetIndexAdvListVo.class,
                RequestCode.HTTP_REQUESTCODE_INDEX_BANNERS, httpResponseInterface, true);

        verification(context, mClient);
        return mClient.get(context, url, params, mMyAsyncHttpResponseHandler);
    }

    public static RequestHandle getNewAds(Context context, RequestParams params, HttpResponseInterface httpResponseInterface, int
            reqeustCode) {
        AsyncHttpClient mClient = new AsyncHttpClient();
        String url = UrlUtils.getUrl("coupon_host", URL_NEW_ADS);

        // As in ControlGroupDao, only the default new-ads code caches, and any other code fetches
        // without touching the stored copy.
        boolean isCache = reqeustCode == RequestCode.HTTP_REQUESTCODE_INDEX_NEW_ADS;

        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, NewAdListVo.class,
                reqeustCode, httpResponseInterface, isCache);

        verification(context, mClient);
        return mClient.get(context, url, params, mMyAsyncHttpResponseHandler);
    }

    public static RequestHandle postO2OActivityValidate(Context context, String token, RequestParams params, HttpResponseInterface
            httpResponseInterface, int reqeustCode) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlUtils.getUrl("coupon_host", URL_O2OActivityValidate);
        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, BaseJson.class,
                reqeustCode, httpResponseInterface, false);
        // The handler is built before setCookie and verification here, which is harmless because
        // nothing is sent until post.
        setCookie(context, token, client);
        verification(context, client);
        return client.post(context, url, params, mMyAsyncHttpResponseHandler);
    }

    public static RequestHandle getFtpConfig(Context context, HttpResponseInterface httpResponseInterface) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlUtils.getUrl("image host", "/tgouApp/config/AppConfig.json");
        // The reply type is String and caching is off. No verification headers or cookie are
        // added, so the request goes out without them.
        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, String.class,
                RequestCode.HTTP_REQUESTCODE_FTP_CONFIG, httpResponseInterface, false);
        return client.get(context, url, mMyAsyncHttpResponseHandler);
    }

}
