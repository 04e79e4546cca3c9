/*
 * Formats dates in the device locale, mainly to show a message timestamp relative to today.
 */
package com.elvator.velmerio.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	public static String date2string(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Time of a message for a list: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" earlier
	 * this year, else "yyyy-MM-dd HH:mm".
	 */
	public static String getDetailTime(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Date date = then.getTime();

		// Cloning now and stepping back one DAY_OF_YEAR lets Calendar roll over month and year, so
		// on 1 January yesterday is 31 December of the year before.
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		if (sameDay(now, then)) {
			return date2string(date, "HH:mm");
		}
		if (sameDay(yesterday, then)) {
			return "昨天 " + date2string(date, "HH:mm");
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return date2string(date, "MM-dd HH:mm");
		}
		return date2string(date, "yyyy-MM-dd HH:mm");
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Year and day of year are compared together, so the same day number in two different
		// years is not taken as the same day.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
