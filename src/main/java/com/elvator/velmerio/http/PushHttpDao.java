/*
 * Wraps the message-centre calls: reading and updating the member's message settings, deleting all
 * messages or a single one, and fetching the message list. Every method runs the same sequence on
 * a fresh AsyncHttpClient: it resolves the path on the item host, attaches the cookie for
 * phoneNum, and creates a MyAsyncHttpResponseHandler with the reply type and request code. It then
 * calls verification, POSTs, and returns the handle. Results arrive through the caller's
 * HttpResponseInterface, and the request code given to the handler is what distinguishes one reply
 * from another.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.BaseJson;
import com.elvator.velmerio.json.MsgConfigVo;
import com.elvator.velmerio.json.PushListVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class PushHttpDao extends BaseHttpRequestDao{
	
	private static final String URL_MSG_CONFIG = "messageConfig/query";
	private static final String URL_UPDATE_MSG_CONFIG = "messageConfigToMember/update";
	
	// 删除所有消息
	private static final String URL_DELETE_ALL_MSG = "messageBody/deleteAllMessageBody";
	// 删除单个消息
	private static final String URL_DELETE_SINGLE_MSG = "messageBody/deleteMessageBodyById";
	
	// 获取全部消息
	private static final String URL_MESSAGE_LIST = "messageBody/queryAllMessageBody";
	
	/**
	 * 获取消息配置
	 * @param mContext
	 * @param phoneNum
	 * @param params
	 * @param mHttpResponseInterface
	 * @return
	 */
	public static RequestHandle getMsgConfig(Context mContext , String phoneNum ,
			RequestParams params ,
			final HttpResponseInterface mHttpResponseInterface){
		AsyncHttpClient mClient = new AsyncHttpClient();
		
		String url = UrlUtils.getUrl("item_host", URL_MSG_CONFIG);
		setCookie(mContext, phoneNum, mClient);
		// 请求后的监听
		final MyAsyncHttpResponseHandler asyncHandler = new MyAsyncHttpResponseHandler(mContext,
				url , MsgConfigVo.class , 
				RequestCode.HTTP_REQUESTCODE_MSG_CONFIG, mHttpResponseInterface);

		// 请求前参数设置
		verification(mContext, mClient);
		
		return mClient.post(mContext, url, params, asyncHandler);
	}
	
	/**
	 * 修改消息配置
	 * @param mContext
	 * @param phoneNum
	 * @param params
	 * @param mHttpResponseInterface
	 * @return
	 */
	public static RequestHandle updateMsgConfig(Context mContext , String phoneNum ,
			RequestParams params ,
			final HttpResponseInterface mHttpResponseInterface){
		// Update and both delete calls parse the reply as the plain BaseJson type rather than a
		// dedicated Vo class.
		AsyncHttpClient mClient = new AsyncHttpClient();
		
		String url = UrlUtils.getUrl("item_host", URL_UPDATE_MSG_CONFIG);
		setCookie(mContext, phoneNum, mClient);
		// 请求后的监听
		final MyAsyncHttpResponseHandler asyncHandler = new MyAsyncHttpResponseHandler(mContext,
				url , BaseJson.class , 
				RequestCode.HTTP_REQUESTCODE_UPDATE_MSG_CONFIG, mHttpResponseInterface);

		// 请求前参数设置
		verification(mContext, mClient);
		
		return mClient.post(mContext, url, params, asyncHandler);
	}
	
	/**
	 * 删除所有消息
	 * @param mContext
	 * @param phoneNum
	 * @param params
	 * @param mHttpResponseInterface
	 * @return
	 */
	public static RequestHandle deleteAllMsg(Context mContext ,
			String phoneNum , RequestParams params , 
			final HttpResponseInterface mHttpResponseInterface){
		AsyncHttpClient mClient = new AsyncHttpClient();
		
		// The path names no message, so what gets deleted is determined only by params and the
		// cookie attached for phoneNum.
		String url = UrlUtils.getUrl("item_host" , URL_DELETE_ALL_MSG);
		setCookie(mContext, phoneNum, mClient);
		
		// 请求后的监听
		final MyAsyncHttpResponseHandler asyncHandler = new MyAsyncHttpResponseHandler(mContext,
				url, BaseJson.class, RequestCode.HTTP_REQUESTCODE_DELETE_ALL_MESSAGE, mHttpResponseInterface);
		
		// 请求前参数设置
		verification(mContext, mClient);
		
		return mClient.post(mContext, url, params, asyncHandler);
	}
	
	/**
	 * 删除单个消息
	 * @param mContext
	 * @param phoneNum
	 * @param params
	 * @param mHttpResponseInterface
	 * @return
	 */
	public static RequestHandle deleteSingleMsg(Context mContext , 
			String phoneNum, RequestParams params,
			final HttpResponseInterface mHttpResponseInterface){
		AsyncHttpClient mClient = new AsyncHttpClient();
		
		// The message to delete must be identified in params, because this path carries no id.
		String url = UrlUtils.getUrl("item_host", URL_DELETE_SINGLE_MSG);
		setCookie(mContext, phoneNum, mClient);
		
		// 请求后的监听
		final MyAsyncHttpResponseHandler asyncHandler = new MyAsyncHttpResponseHandler(mContext,
				url, BaseJson.class, RequestCode.HTTP_REQUESTCODE_DELETE_SINGLE_MESSAGE, mHttpResponseInterface);
		
		// 请求前参数设置
		verification(mContext, mClient);
		
		return mClient.post(mContext, url, params, asyncHandler);
	}
	
	/**
	 * Unlike the other methods, the request code comes from the caller, so several list requests
	 * answered through the same interface can be told apart.
	 */
	public static RequestHandle getMessageList(Context mContext , int requestCode ,
			String phoneNum , RequestParams params  ,
			final HttpResponseInterface mHttpResponseInterface){
		AsyncHttpClient mClient = new AsyncHttpClient();
		
		String url = UrlUtils.getUrl("item_host", URL_MESSAGE_LIST);
		setCookie(mContext, phoneNum, mClient);
		
		// No predefined RequestCode is used here; whatever requestCode holds is passed through
		// untouched, and the reply is parsed as PushListVo.
		final MyAsyncHttpResponseHandler asyncHandler = new MyAsyncHttpResponseHandler(mContext, 
				url, PushListVo.class, requestCode, mHttpResponseInterface);
		
		verification(mContext, mClient);
		
		return mClient.post(mContext, url, params, asyncHandler);
	}
	
	
}
