/*
 * Sends the product-side requests: a SKU lookup by GET on the item host, binding a mall product to
 * a fitting record by POST on the item host, and creating a pre-order by POST on the order host.
 * Each method builds its own AsyncHttpClient and attaches the phone number's cookie where one is
 * passed. It then runs verification and sends with a MyAsyncHttpResponseHandler, which parses the
 * reply into that method's Vo class and tags it with a request code for the caller's interface.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.AddMallProductToFittingVo;
import com.elvator.velmerio.json.PreOrderVo;
import com.elvator.velmerio.json.QuerySkuVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class ProductDao extends BaseHttpRequestDao {
	
	/**
	 * The two item-host paths have no leading slash, while PREORDER begins with one; each is
	 * handed to UrlUtils.getUrl unchanged.
	 */
	private static final String QUERY_SKU = "mallProduct/querySku";
	private static final String BINDING = "mallActivityProductToFitting/addShareFittingRecord";
	private static final String PREORDER = "/publics/tgouOrder/newPreOrder";
	
	
	/**
	 * 获取商品参数
	 * @param mContext
	 * @param params
	 * @param mHttpResponseInterface
	 * @return
	 */
	public static RequestHandle querySku(Context mContext,
			RequestParams params,
			final HttpResponseInterface mHttpResponseInterface) {
		// This is the only request here sent by GET and without setCookie, so loopj appends params
		// to the URL query string rather than sending them as a body.
		AsyncHttpClient mClient = new AsyncHttpClient();

		String url = UrlUtils.getUrl("item_host", QUERY_SKU);

		// 请求后的监听
		final MyAsyncHttpResponseHandler asyncHandler = new MyAsyncHttpResponseHandler(
				mContext, url, QuerySkuVo.class,
				RequestCode.HTTP_REQUESTCODE_FITTINGROOM_QUERY_SKU, mHttpResponseInterface);

		// 请求前参数设置
		verification(mContext, mClient);

		return mClient.get(mContext, url, params, asyncHandler);
	}
	
	/**
	 * 绑定
	 * @param mContext
	 * @param phoneNum
	 * @param params
	 * @param mHttpResponseInterface
	 * @return
	 */
	public static RequestHandle addMallProductToFitting(Context mContext , String phoneNum ,
			RequestParams params,
			final HttpResponseInterface mHttpResponseInterface) {
		
		AsyncHttpClient mClient = new AsyncHttpClient();
		
		String url = UrlUtils.getUrl("item_host", BINDING);
		// 参数设置
		setCookie(mContext, phoneNum, mClient);
		
		// 请求后的监听
		final MyAsyncHttpResponseHandler asyncHandler = new MyAsyncHttpResponseHandler(
				mContext, url, AddMallProductToFittingVo.class,
				RequestCode.HTTP_REQUESTCODE_FITTINGROOM_BINDING, mHttpResponseInterface);

		// 请求前参数设置
		verification(mContext, mClient);
		
		return mClient.post(mContext, url, params, asyncHandler);
	}
	
	/**
	 * Posts to the order host, unlike the two item-host calls above, and the reply is parsed into
	 * PreOrderVo under the pre-order request code.
	 */
	public static RequestHandle preOrder(Context mContext , String phoneNum ,
			RequestParams params,
			final HttpResponseInterface mHttpResponseInterface) {

		AsyncHttpClient mClient = new AsyncHttpClient();
		
		String url = UrlUtils.getUrl("order_host", PREORDER);
		// 参数设置
		setCookie(mContext, phoneNum, mClient);
		
		// 请求后的监听
		final MyAsyncHttpResponseHandler asyncHandler = new MyAsyncHttpResponseHandler(
				mContext, url, PreOrderVo.class,
				RequestCode.HTTP_REQUESTCODE_FITTINGROOM_PREORDER, mHttpResponseInterface);
		
		// 请求前参数设置
		verification(mContext, mClient);
		
		return mClient.post(mContext, url,params, asyncHandler);
	}


}
