package com.elvator.velmerio.model;

/**
 * Alipay's result string "resultStatus={9000};result={...};memo={...}" split into its parts. The
 * result part may itself hold ';' and braces, so each value runs to the last '}' before the next
 * known key.
 */
public class PayResult {

	private static final String[] KEYS = { "resultStatus", "result", "memo" };

	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String key : KEYS) {
			String value = valueOf(rawResult, key);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			} else {
				memo = value;
			}
		}
	}

	private static int keyStart(String raw, String key, int from) {
		String marker = key + "={";
		int i = raw.indexOf(marker, from);
		// "result={" must not match inside "resultStatus={"; keys start the string or follow ';'.
		while (i > 0 && raw.charAt(i - 1) != ';') {
			i = raw.indexOf(marker, i + 1);
		}
		return i;
	}

	private static String valueOf(String raw, String key) {
		int start = keyStart(raw, key, 0);
		if (start < 0) {
			return "";
		}
		int valueStart = start + key.length() + 2;
		int end = raw.length();
		for (String other : KEYS) {
			int next = keyStart(raw, other, valueStart);
			if (next > start && next < end) {
				end = next;
			}
		}
		int close = raw.lastIndexOf('}', end - 1);
		if (close < valueStart) {
			return "";
		}
		return raw.substring(valueStart, close);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
