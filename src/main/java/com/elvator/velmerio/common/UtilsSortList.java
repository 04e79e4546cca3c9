package com.elvator.velmerio.common;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place by the value of a named no-argument getter, read by reflection. The
 * order "desc" sorts descending, anything else ascending. Null values count as smallest.
 */
public class UtilsSortList<T> {

	public void Sort(List<T> list, final String method, final String sort) {
		if (list == null || list.size() < 2) {
			return;
		}
		Collections.sort(list, new Comparator<T>() {
			@Override
			public int compare(T lhs, T rhs) {
				int result = compareValues(getValue(lhs, method), getValue(rhs, method));
				return "desc".equals(sort) ? -result : result;
			}
		});
	}

	private static Object getValue(Object object, String method) {
		try {
			Method getter = object.getClass().getMethod(method);
			getter.setAccessible(true);
			return getter.invoke(object);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read " + method, e);
		}
	}

	@SuppressWarnings("unchecked")
	private static int compareValues(Object lhs, Object rhs) {
		if (lhs == null) {
			return rhs == null ? 0 : -1;
		}
		if (rhs == null) {
			return 1;
		}
		return ((Comparable<Object>) lhs).compareTo(rhs);
	}
}
