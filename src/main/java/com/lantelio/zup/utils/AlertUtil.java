package com.lantelio.zup.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message alerts with a single OK button.
 */
public class AlertUtil {

	public static void messageAlert(Context context, String title, String message) {
		messageAlert(context, title, message, null);
	}

	/** The listener, when given, runs when OK is tapped. */
	public static void messageAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.show();
	}
}
