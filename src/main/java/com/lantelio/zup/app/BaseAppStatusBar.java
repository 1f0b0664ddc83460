package com.lantelio.zup.app;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Window;

import com.lantelio.zup.R;

/**
 * The status bar of the app's screens and the heights above their content.
 */
public class BaseAppStatusBar {
	private static final float DEFAULT_ACTIONBAR_HEIGHT_DP = 48;

	/** Gives the activity's status bar the app's colour. */
	public static void setAppStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.setStatusBarColor(activity.getResources().getColor(R.color.app_status_bar));
		}
	}

	/** Everything above an activity's content: the status bar and the action bar, in pixels. */
	public static int getActivityTopPadding(Context context) {
		return getStatusBarHeight(context) + getActionbarHeight(context);
	}

	/** The theme's action bar height in pixels (48dp when the theme names none). */
	public static int getActionbarHeight(Context context) {
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
			return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ACTIONBAR_HEIGHT_DP,
				context.getResources().getDisplayMetrics()));
	}

	private static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
