/*
 * Stores the first app launch time under the device id in Preference and sends it as a first_time
 * cookie. The cookie goes both to an AsyncHttpClient cookie store and to a WebView CookieManager.
 * Both senders skip when no time is stored, so setFirstStartAppTime must run first for a cookie to
 * exist. Each call to setFirstStartAppTime overwrites the stored time with the current time.
 */
package com.elvator.velmerio.common;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.utils.TimeUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 增加first_time cookie
 */
public class AppFirstTime {

	/**
	 * 获取第一次启动APP的时间
	 * 
	 * @return 以设备ID为键保存在手机本地的时间
	 */
	private String getFirstStartAppTime() {
		// The device id from SysUtils is the preference key, and an empty result means no launch
		// time has been saved.
		String macAddr = SysUtils.getDeviceid(BaseApp.getContext()
				.getApplicationContext());
		String startAppTime = Preference.getString(macAddr);
		return startAppTime;
	}

	/*
	 * 保存第一次启动APP时的时间
	 */
	public static void setFirstStartAppTime() {
		String macAddr = SysUtils.getDeviceid(BaseApp.getContext()
				.getApplicationContext());
		String startAppTime = TimeUtil.date2string(new Date(),
				"yyyy-MM-dd HH:mm:ss");
		Preference.putString(macAddr, startAppTime);
	}

	/**
	 * 获取cookie的过期时间
	 * 
	 * @return 当前时间之后100年
	 */
	private Date getExpireDate() {
		// The cookie expiry is set 100 years after the current time.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.YEAR, 100);
		return calendar.getTime();
	}

	/**
	 * 设置cookie到每次访问的HTTP请求中
	 * 
	 * @param ctx
	 *            上下文
	 * @param client
	 *            AsyncHttpClient
	 */
	public void setCookieForHttpRequest(Context ctx, AsyncHttpClient client) {
		String firstAppTime = getFirstStartAppTime();
		if (!TextUtils.isEmpty(firstAppTime)) {// APP第一次
			String domain = UrlUtils.getDomainHost();
			// Keeps only the host part before the first slash, so "host.com/api" becomes
			// "host.com".
			if (domain.contains("/")) {
				domain = domain.substring(0,
						domain.indexOf("/"));
			}
			PersistentCookieStore myCookieStore = new PersistentCookieStore(ctx);
			BasicClientCookie newCookie = new BasicClientCookie("first_time",
					firstAppTime);
			newCookie.setDomain(domain);
			newCookie.setPath("/");
			newCookie.setExpiryDate(getExpireDate());
			// Clearing the persistent store removes every cookie saved there before the single
			// first_time cookie is added.
			myCookieStore.clear();
			myCookieStore.addCookie(newCookie);
			client.setCookieStore(myCookieStore);
		}
	}

	/**
	 * 设置first_time cookie到WebView
	 * 
	 * @param cookieManager
	 * @param url
	 */
	@SuppressWarnings("deprecation")
	public void setCookieForWeb(CookieManager cookieManager, String url) {// 浏览器方法
		// 第一次启动APP的时间
		String firstAppTime = getFirstStartAppTime();
		if (!TextUtils.isEmpty(firstAppTime)) {// APP第一次
			// Builds "first_time=<time>;Domain=<url>;Path=/;" and uses the given url itself as the
			// Domain value.
			StringBuilder valueBuilder = new StringBuilder("first_time="
					+ firstAppTime);
			valueBuilder.append(";");
			valueBuilder.append("Domain=" + url).append(";");
			valueBuilder.append("Path=/").append(";");

			cookieManager.setCookie(url, valueBuilder.toString());
		}
	}
}
