package com.elvator.velmerio.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class SizeUtil {

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Screen size in pixels: x is the width, y the height.
	 */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}
