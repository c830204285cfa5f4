/*
 * Gives the screen width in pixels and converts dp to pixels rounded half up; for example, 3dp at
 * density 1.5 gives 5.
 */
package com.alsavel.poem.util;

import android.content.Context;

public class Util {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
