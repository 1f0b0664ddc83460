package com.lantelio.zup.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes in pixels for the current screen.
 */
public class ResourceSize {

	/** The dimension resource in pixels (unrounded). */
	public static float getPixels(Context context, int dimenResourceId) {
		return context.getResources().getDimension(dimenResourceId);
	}

	/** dp converted to pixels (unrounded). */
	public static float getPixelsFromDP(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
