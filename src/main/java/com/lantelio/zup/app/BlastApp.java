package com.lantelio.zup.app;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lantelio.zup.R;
import com.lantelio.zup.fragments.MenuFragment;
import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVDevice;
import com.lantelio.zup.models.ZVMessages;

import java.io.IOException;
import java.util.ArrayList;

/**
 * App-wide tasks: push registration and the unread-messages count. It works on the context
 * SBAppManager last got.
 */
public class BlastApp {
	private static final String LOG_TAG = "BlastApp";
	private static final String PUSH_SENDER_ID = "zup";

	private static BlastApp instance;

	public static BlastApp sharedInstance() {
		if (instance == null)
			instance = new BlastApp();
		return instance;
	}

	/**
	 * Gets a device token from the push service off the main thread, then hands it to
	 * ZVDevice.postToken.
	 */
	public void registerForRemoteNotifications() {
		final Context context = SBAppManager.get_context();
		if (context == null)
			return;

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return GoogleCloudMessaging.getInstance(context).register(PUSH_SENDER_ID);
				} catch (IOException e) {
					Log.d(LOG_TAG, "push registration failed: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String deviceToken) {
				if (deviceToken == null)
					return;
				CustomAsyncHttpRequest request = ZVDevice.postToken(deviceToken, new InterfaceHttpRequest.HttpRequestListener() {
					@Override
					public void complete(ArrayList<?> param) {
					}
				});
				// postToken may give no request.
				if (request != null)
					request.onRun();
			}
		}.execute();
	}

	/**
	 * Asks the server for the unread-messages count and stores it where the side menu reads it,
	 * then refreshes the menu when it is shown.
	 */
	public void loadUnreadMessageCount() {
		final Context context = SBAppManager.get_context();
		if (context == null)
			return;

		ZVMessages.getMessagesCount(context, new InterfaceHttpRequest.CountRequestListener() {
			@Override
			public void complete(int count) {
				// Negative counts are failures and keep the stored count.
				if (count < 0)
					return;
				SBAppManager.sharedmanager(null).setUnreadMessageCount(count);

				if (context instanceof FragmentActivity) {
					Fragment menu = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.menu_frame);
					if (menu instanceof MenuFragment)
						((MenuFragment) menu).updateNotificationCount();
				}
			}
		}).onRun();
	}
}
