/*
 * Static helpers that each send one POST to an endpoint on the member host and return the
 * library's RequestHandle for it. Every method builds a fresh AsyncHttpClient and resolves the
 * full URL through UrlUtils.getUrl with the "member_host" key and one path constant. It then wraps
 * the caller's callback in a MyAsyncHttpResponseHandler, which gets the URL, the class to parse
 * the reply into (LoginVo, TokenVo, RefreshTokenVo or BaseJson) and a request code. verification
 * runs on the client before posting, and uploadHeadPhoto and refreshToken also hand a token to
 * setCookie. Nothing is kept between calls, so each request stands alone.
 */
package com.elvator.velmerio.http;

import android.content.Context;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.BaseJson;
import com.elvator.velmerio.json.LoginVo;
import com.elvator.velmerio.json.RefreshTokenVo;
import com.elvator.velmerio.json.TokenVo;
import com.elvator.velmerio.storage.Member;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * Paths shared in pairs: sendCode and sendVoiceCode post to the same code-sending path, and
 * sendAuthCode and sendVoiceAuthCode to the same code-checking path. Within each pair only the
 * request code given to the handler differs, so anything that tells the voice variant apart has to
 * travel in params.
 */
public class UserHttpDao extends BaseHttpRequestDao {
	
	//登录
	private static final String URL_LOGIN = "/publics/login";
	//快速登录
	private static final String URL_QUICK_LOGIN_CODE = "/publics/fastLogin";
	//忘记密码
	private static final String URL_FORGET_PWD = "/publics/register/forgetPwd";
	
	//refreshToken
	private static final String URL_REFRESH_TOKEN = "/publics/login/refreshToken";
	
	//注册验证码发送
	private static final String URL_SEND_CODE = "/publics/register/sendCode";
	//注册
	private static final String URL_REGISTER = "/publics/register";
	//注册验证码验证
	private static final String URL_SEND_AUTH_CODE = "/publics/register/sendAuthCode";
	
	//上传头像
	private static final String URL_UPLOAD_HEAD_PHOTO = "/publics/member/update/photo";
	//获取验证码（非注册）
	private static final String URL_GET_AUTH_CODE = "/publics/authCode/send";

	/**
	 * 登录
	 * @param context
	 * @param params
	 * @param responseInterface
	 */
	public static RequestHandle login(Context context, RequestParams params,
			HttpResponseInterface responseInterface) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		String mUrl = UrlUtils.getUrl("member_host", URL_LOGIN);
		// The reply is parsed as LoginVo, the same shape register and quickLogin use, and the
		// handler carries the login request code.
		MyAsyncHttpResponseHandler handler = new MyAsyncHttpResponseHandler(context, mUrl, LoginVo.class, RequestCode.HTTP_REQUESTCODE_LOGIN, responseInterface);
		// verification is applied to the client before post, as in every method here; login passes
		// no token, unlike uploadHeadPhoto and refreshToken.
		verification(context, mClient);
		// post is asynchronous, so the parsed reply arrives later through the handler; the
		// returned handle only lets the caller track or cancel the request.
		return mClient.post(context, mUrl, params, handler);
	}

	/**
	 * 忘记密码
	 * @param context
	 * @param params
	 * @param responseInterface
	 */
	public static RequestHandle forgetPwd(Context context, RequestParams params,
			HttpResponseInterface responseInterface) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		String mUrl = UrlUtils.getUrl("member_host", URL_FORGET_PWD);
		// Unlike the other account calls, the password-reset reply is parsed as TokenVo.
		MyAsyncHttpResponseHandler handler = new MyAsyncHttpResponseHandler(context, mUrl, TokenVo.class, RequestCode.HTTP_REQUESTCODE_FORGET_PASSWORD, responseInterface);
		verification(context, mClient);
		return mClient.post(context, mUrl, params, handler);
	}
	
	/**
	 * 注册
	 * @param context
	 * @param params
	 * @param responseInterface
	 */
	public static RequestHandle register(Context context, RequestParams params,
			HttpResponseInterface responseInterface) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		String mUrl = UrlUtils.getUrl("member_host", URL_REGISTER);
		// Registration replies in the same LoginVo shape as a login.
		MyAsyncHttpResponseHandler handler = new MyAsyncHttpResponseHandler(context, mUrl, LoginVo.class, RequestCode.HTTP_REQUESTCODE_REGISTER, responseInterface);
		verification(context, mClient);
		return mClient.post(context, mUrl, params, handler);
	}
	
	/**
	 * sendCode  注册页面发送验证码
	 * @param context
	 * @param params
	 * @param responseInterface
	 */
	public static RequestHandle sendCode(Context context, RequestParams params,
			HttpResponseInterface responseInterface) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		String mUrl = UrlUtils.getUrl("member_host", URL_SEND_CODE);
		// Only the common BaseJson fields (code, success, message, timestamp) are read from this
		// reply.
		MyAsyncHttpResponseHandler handler = new MyAsyncHttpResponseHandler(context, mUrl, BaseJson.class, RequestCode.HTTP_REQUESTCODE_SEND_CODE, responseInterface);
		verification(context, mClient);
		return mClient.post(context, mUrl, params, handler);
	}
	
	/**
	 * 语音验证码
	 * @param context
	 * @param params
	 * @param responseInterface
	 */
	public static RequestHandle sendVoiceCode(Context context, RequestParams params,
			HttpResponseInterface responseInterface) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		// Same path as sendCode; only the request code below differs, so a voice code must be
		// asked for through params.
		String mUrl = UrlUtils.getUrl("member_host", URL_SEND_CODE);
		MyAsyncHttpResponseHandler handler = new MyAsyncHttpResponseHandler(context, mUrl, BaseJson.class, RequestCode.HTTP_REQUESTCODE_SEND_VOICE_CODE, responseInterface);
		verification(context, mClient);
		return mClient.post(context, mUrl, params, handler);
	}
	
	/**
	 * sendAuthCode  注册 验证验证码
	 * @param context
	 * @param params
	 * @param responseInterface
	 */
	public static RequestHandle sendAuthCode(Context context, RequestParams params,
			HttpResponseInterface responseInterface) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		String mUrl = UrlUtils.getUrl("member_host", URL_SEND_AUTH_CODE);
		// Checking a registration code yields only the BaseJson envelope.
		MyAsyncHttpResponseHandler handler = new MyAsyncHttpResponseHandler(context, mUrl, BaseJson.class, RequestCode.HTTP_REQUESTCODE_SEND_AUTH_CODE, responseInterface);
		verification(context, mClient);
		return mClient.post(context, mUrl, params, handler);
	}
	
	/**
	 * 语音验证码验证
	 * @param context
	 * @param params
	 * @param responseInterface
	 */
	public static RequestHandle sendVoiceAuthCode(Context context, RequestParams params,
			HttpResponseInterface responseInterface) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		String mUrl = UrlUtils.getUrl("member_host", URL_SEND_AUTH_CODE);
		// Same path as sendAuthCode, told apart only by this request code.
		MyAsyncHttpResponseHandler handler = new MyAsyncHttpResponseHandler(context, mUrl, BaseJson.class, RequestCode.HTTP_REQUESTCODE_SEND_VOICE_AUTH_CODE, responseInterface);
		verification(context, mClient);
		return mClient.post(context, mUrl, params, handler);
	}
	
	/**
	 * uploadHeadPhoto  上传头像
	 * @param context
	 * @param params
	 * @param responseInterface
	 */
	public static RequestHandle uploadHeadPhoto(Context context, RequestParams params,
			HttpResponseInterface responseInterface) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		String mUrl = UrlUtils.getUrl("member_host", URL_UPLOAD_HEAD_PHOTO);
		MyAsyncHttpResponseHandler handler = new MyAsyncHttpResponseHandler(context, mUrl, BaseJson.class, RequestCode.HTTP_REQUESTCODE_UPLOAD_HEAD_PHOTO, responseInterface);
		verification(context, mClient);
		// The current member is read from BaseApp; a null member makes getToken throw, so a user
		// must be stored before uploading.
		Member user = BaseApp.getUser_2();
		// The stored member's token goes to setCookie on this client after verification has run.
		setCookie(context, user.getToken(), mClient);
		return mClient.post(context, mUrl, params, handler);
	}
	
	/**
	 * 刷新token
	 * @param context
	 * @param token
	 * @param responseInterface
	 */
	public static RequestHandle refreshToken(Context context, String token,
			HttpResponseInterface responseInterface) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		String mUrl = UrlUtils.getUrl("member_host", URL_REFRESH_TOKEN);
		// Here the token comes from the argument rather than from BaseApp, and setCookie runs
		// before the handler is built and before verification.
		setCookie(context, token, mClient);
		MyAsyncHttpResponseHandler handler = new MyAsyncHttpResponseHandler(context, mUrl, RefreshTokenVo.class, RequestCode.HTTP_REQUESTCODE_REFRESH_TOKEN, responseInterface);
		verification(context, mClient);
		// Params are null, so there is no form body; the token given to setCookie is the only
		// input this method supplies.
		return mClient.post(context, mUrl, null, handler);
	}
	
	/**
	 * 获取验证码 ,通用，不限定requestCode
	 * @param context
	 * @param params
	 * @param requestCode
	 * @param responseInterface
	 */
	public static RequestHandle getAuthCode(Context context, RequestParams params, int requestCode,
			HttpResponseInterface responseInterface) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		String mUrl = UrlUtils.getUrl("member_host", URL_GET_AUTH_CODE);
		// The request code comes from the caller instead of RequestCode, so different callers of
		// this one path can give their handlers different codes.
		MyAsyncHttpResponseHandler handler = new MyAsyncHttpResponseHandler(context, mUrl,BaseJson.class,requestCode, responseInterface);
		verification(context, mClient);
		return mClient.post(context, mUrl, params, handler);
	}
	
	/**
	 * 快速登录
	 * @param context
	 * @param params
	 * @param responseInterface
	 */
	public static RequestHandle quickLogin(Context context, RequestParams params,
			HttpResponseInterface responseInterface) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		String mUrl = UrlUtils.getUrl("member_host", URL_QUICK_LOGIN_CODE);
		// Quick login has its own path but parses the same LoginVo as login and register.
		MyAsyncHttpResponseHandler handler = new MyAsyncHttpResponseHandler(context, mUrl, LoginVo.class,
				RequestCode.HTTP_REQUESTCODE_QUICK_LOGIN_CODE, responseInterface);
		verification(context, mClient);
		return mClient.post(context, mUrl, params, handler);
	}
}
