/*
 * Reads the current display metrics to give the screen size in pixels and to convert dp to pixels.
 */
package com.solvira.onlbam.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ImageUtil {

	// Screen size in pixels as [width, height].
	public static int[] getDisplaySize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * Scales by density, e.g. 16 dp at density 2.0 gives 32 px.
	 */
	public static float dipToPixel(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
