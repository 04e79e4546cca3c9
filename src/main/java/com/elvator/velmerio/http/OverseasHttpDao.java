/*
 * Requests recommended overseas listings from item_host as a GET with fixed parameters. The reply
 * is delivered as ProductVo under HTTP_REQUESTCODE_OVERSEAS_MY_RECOMMEND, with no token cookie and
 * no caching.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.ProductVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class OverseasHttpDao extends BaseHttpRequestDao {

    private static final String URL_LIST_SEARCH = "/front/listing/search";

    public static RequestHandle recommendList(Context context, HttpResponseInterface httpResponseInterface) {

        AsyncHttpClient mClient = new AsyncHttpClient();
        String url = UrlUtils.getUrl("item_host", URL_LIST_SEARCH);
        MyAsyncHttpResponseHandler mMyAsyncHttpResponseHandler = new MyAsyncHttpResponseHandler(context, url, ProductVo.class,
                RequestCode.HTTP_REQUESTCODE_OVERSEAS_MY_RECOMMEND, httpResponseInterface);
        verification(context, mClient);

        // The query is fixed: source 4, sorted by item_heat, then sold_qty, then start_time, with
        // startNum 0 and pageCount 16. Callers therefore always get that same first page of 16.
        RequestParams requestParam = new RequestParams();
        requestParam.put("source", 4);
        requestParam.put("orderColumn", "item_heat desc,sold_qty desc,start_time desc");
        requestParam.put("orderType", "desc");
        requestParam.put("startNum", 0);
        requestParam.put("pageCount", 16);
        return mClient.get(context, url, requestParam, mMyAsyncHttpResponseHandler);
    }


}
