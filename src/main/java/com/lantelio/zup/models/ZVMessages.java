/*
 * Parses one message and its sender from JSON, and issues the message endpoints: list, unread
 * count and mark-as-read. The constructor copies the sender's name, image and id into the
 * inherited ZVObject fields, and stores times as longs with -1 meaning absent. Lists are sorted
 * with compareTo, which orders by timeInterval ascending.
 */
package com.lantelio.zup.models;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.http.HttpGetCountResult;
import com.lantelio.zup.http.HttpGetJsonArrayResult;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZVMessages extends ZVObject  implements Comparable<ZVMessages> {
	
	// DO NOT CHANGE THE VALUES BELOW !!!
	private static final String MESSAGE = "message";
	private static final String SENT_TIME = "sentTime";
	private static final String READ_TIME = "readTime";
	private static final String FROM = "from";
	private static final String FROM_USER_IMG = "fromUserImg";
	private static final String FROM_USER_ID = "fromUserId"; 

	String message;
	long sentTime;
	long readTime;
	/**
	 * Never read from JSON; it is only set through setTimeInterval, and it alone drives compareTo.
	 */
	long timeInterval;
	
	
	
	public ZVMessages(JSONObject jsonObj) {
		super(jsonObj);
		if (jsonObj != null) {
			if (jsonObj.getClass() == JSONObject.class) {
				try {
					// A key counts as absent if it is JSON null or holds the literal text <null>.
					// getString also returns numbers as text, so the same check works for the time
					// fields.
					if (!(jsonObj.isNull(MESSAGE) || jsonObj.getString(MESSAGE).equals("<null>"))) {
						message = jsonObj.getString(MESSAGE);
					}
					
					if (!(jsonObj.isNull(FROM) || jsonObj.getString(FROM).equals("<null>"))) {
						name = jsonObj.getString(FROM);
					}
					
					if (!(jsonObj.isNull(FROM_USER_IMG) || jsonObj.getString(FROM_USER_IMG).equals("<null>"))) {
						imageUrl = jsonObj.getString(FROM_USER_IMG);
					}
					
					if (!(jsonObj.isNull(FROM_USER_ID) || jsonObj.getString(FROM_USER_ID).equals("<null>"))) {
						identifier = jsonObj.getString(FROM_USER_ID);
					}
					
					// An absent time becomes -1, so 0 can still be a real timestamp.
					if (!(jsonObj.isNull(SENT_TIME) || jsonObj.getString(SENT_TIME).equals("<null>"))) {
						sentTime = jsonObj.getLong(SENT_TIME);
					} else {
						sentTime = -1;
					}
					
					if (!(jsonObj.isNull(READ_TIME) || jsonObj.getString(READ_TIME).equals("<null>"))) {
						readTime = jsonObj.getLong(READ_TIME);
					} else {
						readTime = -1;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * User id 0 skips the path suffix and requests the general message list.
	 */
	public static CustomAsyncHttpRequest getMessages(Context context, final InterfaceHttpRequest.HttpRequestListener callback) {
		return getMessagesWithUserID(context, 0, callback);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static CustomAsyncHttpRequest getMessagesWithUserID(Context context, int userID, final InterfaceHttpRequest.HttpRequestListener callback) {
		String requestString = "/ws/v1/messages";
		// Only positive ids are appended: 42 gives /ws/v1/messages/42, while 0 or negative ids
		// fall back to the general list.
		if (userID > 0) {
			requestString += "/" + userID;
		}
		
		// The first page holds at most 100 messages, filtered from today's date as yyyy-MM-dd in
		// the device's default time zone.
		JSONObject paramObject = new JSONObject();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			paramObject.put("offset", 0);
			paramObject.put("limit", 100);
			paramObject.put("since", sdf.format(new Date()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CustomAsyncHttpRequest request = 
				new HttpGetJsonArrayResult(context, requestString, paramObject, new InterfaceHttpRequest.HttpRequestArrayListener() {

					@Override
					public void complete(JSONArray result) {
						if (callback != null) {
							if (result == null) {
								callback.complete(null);
							}
							else {
								try {
									ArrayList<ZVMessages> messages  = new ArrayList<ZVMessages>();
									for (int i = 0; i < result.length(); i++) {
										JSONObject obj = result.getJSONObject(i);
										if (obj != null) {
											ZVMessages message = new ZVMessages(obj);
											messages.add(message);
										}
									}
									
									// Sorts ascending by timeInterval; elements with equal values
									// keep the server's order, because Collections.sort is stable.
									Collections.sort(messages);
									
									callback.complete(messages);
								} catch (JSONException e) {
									e.printStackTrace();
									callback.complete(null);
								}
							}
						}
					}
			});
		
		return request;
	}
	
	public static CustomAsyncHttpRequest getMessagesCount(Context context, final InterfaceHttpRequest.CountRequestListener callback) {
		String requestUrl = "/ws/v1/unreadMessages";
		return new HttpGetCountResult(context, requestUrl, null, callback);
	}
	
	/**
	 * Sends the friend's id both in the path and as the userId2 parameter; the reply is handled as
	 * a count.
	 */
	public static CustomAsyncHttpRequest markMessageAsReadWithUserID(Context context, int friendUserID, InterfaceHttpRequest.CountRequestListener callback) {
		JSONObject paramObject = new JSONObject();
		
		try {
			paramObject.put("userId2", friendUserID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return new HttpGetCountResult(context, 
						String.format("/ws/v1/messages/%s/read", friendUserID), 
						paramObject, callback);
		
	}
	
	public static CustomAsyncHttpRequest sendMessageToUserID(int friendUserID, String message, InterfaceHttpRequest.HttpRequestListener callback) {
		return null;
	}
	
	/*********************** Property methods ******************************/
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public long getTimeInterval() {
		return timeInterval;
	}
	
	public void setTimeInterval(long timeInterval) {
		this.timeInterval = timeInterval;
	}
	
	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public long getReadTime() {
		return readTime;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}
	
	/**
	 * Returns -1 or 1 by timeInterval and 0 when the values are equal; a null argument ranks this
	 * message after it.
	 */
	@Override
	public int compareTo(ZVMessages another) {
		
		int result = 1;
		if (another == null) {
			result = 1;
		} else {
			if (timeInterval != another.timeInterval) {
				result = timeInterval <= another.timeInterval ? -1 : 1;
			} else {
				result = 0;
			}
		}
		
		return result;
	}
}
