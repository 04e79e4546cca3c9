/*
 * Converts dp to whole pixels through SizeUtil.dip2px, rounding half up.
 */
package com.elvator.velmerio.utils;

import android.content.Context;

public class DpToPxUtil {

	public static int dip2px(Context context, float dp) {
		return SizeUtil.dip2px(context, dp);
	}
}
