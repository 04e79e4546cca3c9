/*
 * Sends the weixin pay request for an order as a POST to the order host, with the cookie for the
 * given phone number attached. The reply is parsed as OrderWeixinVo and passed to the caller's
 * interface under the weixin pay request code.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.OrderWeixinVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class PayHttpDao extends BaseHttpRequestDao{
	private static final String URL_WEIXIN_PAY = "/publics/tgouOrder/pay";
	
	public static RequestHandle weixinPay(Context mContext , RequestParams params,
			String phoneNum , final HttpResponseInterface mHttpResponseInterface){
        
        // A new client is built on each call, so the cookie and settings applied below belong to
        // this request alone; the returned RequestHandle refers only to it.
        AsyncHttpClient mClient = new AsyncHttpClient();

        String url = UrlUtils.getUrl("order_host" ,URL_WEIXIN_PAY);
        setCookie(mContext, phoneNum, mClient);
        // 请求后的监听
        final MyAsyncHttpResponseHandler asyncHandler = new MyAsyncHttpResponseHandler(mContext,
                url, OrderWeixinVo.class, RequestCode.HTTP_REQUESTCODE_WEIXIN_PAY, mHttpResponseInterface);
        // 请求前参数设置
        verification(mContext, mClient);
        return mClient.post(mContext, url, params, asyncHandler);
    }
	
	private static String getWeixinPayUrl(Context context , String url){

        String host = UrlUtils.getHost();
        if(host.indexOf("m.shop-one.example") != -1){
            host = "http://m.shop-one.example"+url;
        }else if(host.indexOf("m.shop-two.example") != -1){
            host = "http://m.shop-two.example"+url;
        }else{
            host = "http://"+host+url;
        }
        return host;
    }
	
	
}
