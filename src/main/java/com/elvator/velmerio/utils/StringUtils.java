package com.elvator.velmerio.utils;

import com.elvator.velmerio.common.UrlUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class StringUtils {

	/** Mainland mobile number: 11 digits starting with 1. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 6 to 16 visible ASCII characters, no spaces. */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");
	/** The SMS or voice code: 4 to 6 digits. */
	private static final Pattern SMS_CODE = Pattern.compile("^\\d{4,6}$");

	public static boolean isMobileNO(String s) {
		return s != null && MOBILE.matcher(s.trim()).matches();
	}

	public static boolean isPasswordValidate(String s) {
		return s != null && PASSWORD.matcher(s).matches();
	}

	public static boolean isSmsCodeValidate(String s) {
		return s != null && SMS_CODE.matcher(s.trim()).matches();
	}

	/**
	 * The query parameters of url, with keys in lower case ("kuaiJie" is read as "kuaijie") and
	 * values URL-decoded; a parameter without "=" maps to "". A url without "?" gives an empty map.
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (url == null || url.indexOf('?') < 0) {
			return map;
		}
		for (Map.Entry<String, String> part : UrlUtils.getQueryParts(url).entrySet()) {
			String key = part.getKey().trim().toLowerCase();
			if (key.length() > 0 && !map.containsKey(key)) {
				map.put(key, part.getValue());
			}
		}
		return map;
	}
}
