/*
 * Null-tolerant checks for strings and collections, plus helpers that turn null input into an
 * empty string or a fresh list.
 */
package com.elvator.velmerio.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EmptyUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/**
	 * Null, empty or whitespace only.
	 */
	public static boolean isBlank(String s) {
		// trim strips only characters at or below U+0020, so a full-width space still counts as
		// content.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * A new list without the null items; never null.
	 */
	public static <T> List<T> removeNull(List<T> list) {
		List<T> result = new ArrayList<T>();
		if (list != null) {
			for (T t : list) {
				if (t != null) {
					result.add(t);
				}
			}
		}
		return result;
	}

	public static String getUnNullString(String s) {
		return s == null ? "" : s;
	}
}
