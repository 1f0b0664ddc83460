/*
 * Models a notification with a title, text, a user id, one extra parameter, send and read dates, a
 * page type and its raw data. The constructor passes the JSON to ZVObject and reads nothing here.
 */
package com.lantelio.zup.models;

import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import java.util.Date;

import org.json.JSONObject;

public class ZVNotification extends ZVObject {
	
	// DO NOT CHANGE THE ATTRIBUTES' NAMES !!!
	String title;
	String text;
	int userId;
	int param1;
	Date sendTime;
	Date readTime;
	/**
	 * Typed as the class of integer codes, not as a single code.
	 */
	ZVNotificationType pageType;
	
	JSONObject notificationData;
	
	public ZVNotification(JSONObject jsonObj) {
		super(jsonObj);
	}
	
	public static CustomAsyncHttpRequest getNotifications(final InterfaceHttpRequest.HttpRequestListener callback) {
		return null;
	}
	
	public static CustomAsyncHttpRequest getNotificationCount(final InterfaceHttpRequest.HttpRequestListener callback) {
		return null;
	}
	
	public static CustomAsyncHttpRequest markNotificationAsRead(JSONObject notification) {
		return null;
	}
}
