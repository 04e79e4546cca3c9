package com.elvator.velmerio.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvator.velmerio.BaseApp;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Server addresses and page urls. Each host comes from the application meta-data under its key
 * ("host", "member_host", "image host", ...; see Constants), given without scheme, e.g.
 * "shop.example/member"; urls are built as "http://" + host + "/" + path.
 */
public final class UrlUtils {

	private static final String KEY_HOST = "host";
	private static final String KEY_DOMAIN_HOST = "domain_host";
	/** Every key whose host counts as the app's own (isVelmerio). */
	private static final String[] OWN_HOST_KEYS = { KEY_HOST, "base_host", "coupon_host", "member_host",
			"item_host", "order_host", "show_host", "imserv_host", "midway_host", "image host" };

	private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*://");

	/** Path prefixes (under "host") of the fitting-show module pages. */
	private static final String[] FITTING_SHOW_MODULE = { "fittingShow/", "topic/", "showMember/" };
	/** Path prefixes (under "host") of the shopping pages that show the cart button. */
	private static final String[] CART_PAGES = { "product/", "mall/", "supermarket/", "overseas/", "farm/" };
	/** Page codes (PvStatisDao's) of the pages the app shows natively, with their paths. */
	private static final String[][] NATIVE_PAGES = { { "0", "index.html" }, { "1", "login/login.html" },
			{ "2", "login/register.html" }, { "3", "login/findPassword.html" }, { "4", "index/selectCity.html" },
			{ "5", "fitting/myRoom.html" }, { "17", "index/selectShop.html" }, { "18", "mine/index.html" },
			{ "20", "mine/message/index.html" }, { "33", "overseas/index.html" } };

	private static final int FTP_DEFAULT_PORT = 21;

	private static Bundle sMetaData;

	private UrlUtils() {
	}

	private static synchronized Bundle getMetaData() {
		if (sMetaData == null) {
			Context context = BaseApp.getContext();
			if (context == null) {
				throw new IllegalStateException("UrlUtils: the application is not initialised yet");
			}
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				sMetaData = info.metaData != null ? info.metaData : new Bundle();
			} catch (PackageManager.NameNotFoundException e) {
				throw new IllegalStateException("UrlUtils: no application info", e);
			}
		}
		return sMetaData;
	}

	/**
	 * The meta-data value of hostKey without scheme and trailing "/".
	 */
	private static String getHostValue(String hostKey) {
		Object value = getMetaData().get(hostKey);
		if (value == null || TextUtils.isEmpty(value.toString().trim())) {
			throw new IllegalArgumentException("UrlUtils: no meta-data for host key \"" + hostKey + "\"");
		}
		String host = stripScheme(value.toString().trim());
		while (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		return host;
	}

	private static boolean hasScheme(String url) {
		return SCHEME.matcher(url).find();
	}

	private static String stripScheme(String url) {
		return SCHEME.matcher(url).replaceFirst("");
	}

	/**
	 * The url of path on the host named hostKey, with exactly one "/" between them. A path that
	 * is already absolute (has a scheme, or starts with that host) comes back as a full url.
	 */
	public static String getUrl(String hostKey, String path) {
		String p = path == null ? "" : path.trim();
		if (hasScheme(p)) {
			return path;
		}
		String host = getHostValue(hostKey);
		if (p.equals(host) || p.startsWith(host + "/") || p.startsWith(host + "?")) {
			return "http://" + p;
		}
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return "http://" + host + "/" + p;
	}

	/** The "host" meta-data value, without scheme. */
	public static String getHost() {
		return getHostValue(KEY_HOST);
	}

	/** The "domain_host" meta-data value (the cookie domain, maybe with a path), without scheme. */
	public static String getDomainHost() {
		return getHostValue(KEY_DOMAIN_HOST);
	}

	/**
	 * The lower-case host name of a url (with or without scheme), without user and port; null
	 * when it has none.
	 */
	private static String hostName(String url) {
		if (url == null) {
			return null;
		}
		String s = stripScheme(url.trim());
		int end = s.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int i = s.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		s = s.substring(0, end);
		int at = s.lastIndexOf('@');
		if (at >= 0) {
			s = s.substring(at + 1);
		}
		int colon = s.indexOf(':');
		if (colon >= 0) {
			s = s.substring(0, colon);
		}
		return s.length() == 0 ? null : s.toLowerCase(Locale.US);
	}

	/**
	 * True when url points at the app's own servers: the domain host or one of its sub-domains,
	 * or the host of any server key.
	 */
	public static boolean isVelmerio(String url) {
		String name = hostName(url);
		if (name == null) {
			return false;
		}
		String domain = hostName(getDomainHost());
		if (domain != null && (name.equals(domain) || name.endsWith("." + domain))) {
			return true;
		}
		for (String key : OWN_HOST_KEYS) {
			if (name.equals(hostName(getHostValue(key)))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when both urls name the same page: scheme, fragment, a trailing "/", the order of the
	 * query parameters and the click-statistics parameter scp do not count.
	 */
	public static boolean isUrlEqual(String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		return normalize(a).equals(normalize(b));
	}

	private static String normalize(String url) {
		String s = stripScheme(url.trim());
		int hash = s.indexOf('#');
		if (hash >= 0) {
			s = s.substring(0, hash);
		}
		String path = s;
		String query = "";
		int q = s.indexOf('?');
		if (q >= 0) {
			path = s.substring(0, q);
			query = s.substring(q + 1);
		}
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		int slash = path.indexOf('/');
		String host = slash >= 0 ? path.substring(0, slash) : path;
		path = host.toLowerCase(Locale.US) + (slash >= 0 ? path.substring(slash) : "");
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> e : parseQuery(query).entrySet()) {
			if (!"scp".equals(e.getKey())) {
				pairs.add(e.getKey() + "=" + e.getValue());
			}
		}
		Collections.sort(pairs);
		return path + "?" + TextUtils.join("&", pairs);
	}

	/**
	 * The query parameters of a url, or of a bare query such as "id=5&validate=x", in order,
	 * URL-decoded; the first of repeated keys wins and a key without "=" maps to "".
	 */
	public static Map<String, String> getQueryParts(String url) {
		if (url == null) {
			return new LinkedHashMap<String, String>();
		}
		String query;
		int q = url.indexOf('?');
		if (q >= 0) {
			query = url.substring(q + 1);
		} else if (!hasScheme(url) && url.indexOf('=') >= 0) {
			query = url;
		} else {
			query = "";
		}
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		return parseQuery(query);
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (key.length() > 0 && !map.containsKey(key)) {
				map.put(key, value);
			}
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The path of an own url below the "host" server, e.g. "mine/index.html"; null otherwise. */
	private static String pathOnHost(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String base = stripScheme(getUrl(KEY_HOST, ""));
		String s = stripScheme(url.trim());
		return s.startsWith(base) ? s.substring(base.length()) : null;
	}

	private static boolean pathStartsWith(String url, String[] prefixes) {
		String path = pathOnHost(url);
		if (path == null) {
			return false;
		}
		for (String prefix : prefixes) {
			if (path.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	// ---- pages ----

	/** Coupon list: the coupons tab. */
	public static String getCoupon() {
		return getUrl(KEY_HOST, "coupon/list.html");
	}

	/** Fitting-show square: the fitting-show tab. */
	public static String getShiYiXiu() {
		return getUrl(KEY_HOST, "fittingShow/shiyixiu.html");
	}

	/** Detail page of one fitting show. */
	public static String getShiYiXiuDetails() {
		return getUrl(KEY_HOST, "fittingShow/details.html");
	}

	/** The fitting-show section itself (pages under it allow long presses and the more menu). */
	public static String getFittingShow() {
		return getUrl(KEY_HOST, "fittingShow/");
	}

	/** Shows of the members one follows (with an edit button). */
	public static String getFittingShowInterest() {
		return getUrl(KEY_HOST, "showMember/interest.html");
	}

	public static String getMyFans() {
		return getUrl(KEY_HOST, "showMember/fans.html");
	}

	public static String getMyFittingShow(long memberId) {
		return getUrl(KEY_HOST, "showMember/index.html?memberId=" + memberId);
	}

	/** Shown after a fitting show was published. */
	public static String getFittingShowSuccess(long id) {
		return getUrl(KEY_HOST, "fittingShow/success.html?id=" + id);
	}

	public static String getTopicSearch() {
		return getUrl(KEY_HOST, "topic/search.html");
	}

	public static String getTopicList() {
		return getUrl(KEY_HOST, "topic/list.html");
	}

	public static String getCartUrl() {
		return getUrl(KEY_HOST, "shopCart/index.html");
	}

	public static String getMallIndex(long storeId) {
		return getUrl(KEY_HOST, "mall/index.html?storeId=" + storeId);
	}

	public static String getSupermarketIndex(long storeId) {
		return getUrl(KEY_HOST, "supermarket/index.html?storeId=" + storeId);
	}

	/**
	 * Product page of productId, as reached from a fitting (fittingId); kuaiJie marks the quick
	 * purchase path.
	 */
	public static String getProductDetail(long fittingId, long productId, boolean kuaiJie) {
		String path = "product/listing.html?id=" + productId + "&fittingId=" + fittingId;
		if (kuaiJie) {
			path += "&kuaiJie=true";
		}
		return getUrl(KEY_HOST, path);
	}

	/** Store map around the given position. */
	public static String getMap(String lon, String lat) {
		return getUrl(KEY_HOST, "index/map.html?longitude=" + lon + "&latitude=" + lat);
	}

	public static boolean isMap(String url) {
		String path = pathOnHost(url);
		return path != null && path.startsWith("index/map.html");
	}

	/** Pages opened by push notices, compared with the notice's url to clear it. */
	public static String getCouponUrl() {
		return getUrl(KEY_HOST, "mine/message/coupon.html");
	}

	public static String getActivityUrl() {
		return getUrl(KEY_HOST, "mine/message/activity.html");
	}

	public static String getCutPriceUrl() {
		return getUrl(KEY_HOST, "mine/discountNotice.html");
	}

	public static String getFittingNewsUrl(int code) {
		return getUrl(KEY_HOST, "mine/message/fitting.html?code=" + code);
	}

	/** Cross-border channel page (shown natively by CrossBorderAct). */
	public static String getCrossBorderIndex() {
		return getUrl(KEY_HOST, "overseas/index.html");
	}

	/** The link shared for the cross-border channel. */
	public static String getCrossBorderUrl() {
		return getCrossBorderIndex();
	}

	/** The url of the native page with this page code, or null for an unknown code. */
	public static String getNativeUrlByCode(String code) {
		if (code == null) {
			return null;
		}
		for (String[] page : NATIVE_PAGES) {
			if (page[0].equals(code.trim())) {
				return getUrl(KEY_HOST, page[1]);
			}
		}
		return null;
	}

	/** A UnionPay (YinLian) payment page. */
	public static boolean isYinLian(String url) {
		String name = hostName(url);
		return name != null && (name.equals("unionpay.com") || name.endsWith(".unionpay.com")
				|| name.equals("95516.com") || name.endsWith(".95516.com"));
	}

	public static boolean isFittingShowModuleUrl(String url) {
		return pathStartsWith(url, FITTING_SHOW_MODULE);
	}

	public static boolean shouldDisplayCart(String url) {
		return pathStartsWith(url, CART_PAGES);
	}

	// ---- FTP ----

	/**
	 * Uploads localPath to remotePath (relative to the FTP root, "/" allowed in front) on the
	 * server of the ftpUrl/ftpUser/ftpPassword settings, creating missing folders. Returns only
	 * when the file is stored; every failure throws.
	 */
	public static void FTPupload(String localPath, String remotePath, int timeoutMs) throws Exception {
		FTPUtils ftp = new FTPUtils(StatisticsUrlUtils.getFtpUrl(), FTP_DEFAULT_PORT, StatisticsUrlUtils.getFtpUser(),
				StatisticsUrlUtils.getFtpPasswd());
		ftp.mTimeout = timeoutMs;
		try {
			if (!ftp.connect()) {
				throw new IOException("FTP upload: login refused");
			}
			ftp.uploadWithProgress(remotePath, new File(localPath), null);
		} finally {
			try {
				ftp.disconnect();
			} catch (IOException e) {
				// Nothing left to release; the upload's own outcome stands.
			}
		}
	}
}
