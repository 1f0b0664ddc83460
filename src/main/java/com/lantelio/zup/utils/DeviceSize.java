/*
 * Reads the default display's size from the window manager into a new Point, with x as the width
 * and y as the height, in pixels.
 */
package com.lantelio.zup.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * The screen size in pixels.
 */
public class DeviceSize {

	public static Point getDeviceSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}
}
