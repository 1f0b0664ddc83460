package com.lantelio.zup.utils;

import android.content.Context;

/**
 * Resource lookups by name.
 */
public class Resources {

	/** The id of the drawable named name in the app's package, or 0 when there is none. */
	public static int getDrawableResourceIdByName(Context context, String name) {
		if (name == null)
			return 0;
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
