/*
 * Extends the base user with profile details read from JSON, and issues requests for that user's
 * events and counters. The constructor lets ZVUser read the shared fields first, then fills each
 * extra field unless isNull flags its key, so absent keys leave null, or 0 for age. The instance
 * requests build their URLs from the inherited identifier and pass parsed results to the caller's
 * listener. The counters request also writes followers, followings and popularity back onto this
 * object before the callback runs.
 */
package com.lantelio.zup.models;

import android.content.Context;

import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.http.HttpGetJsonArrayResult;
import com.lantelio.zup.http.HttpGetJsonObjectResult;
import com.lantelio.zup.http.user.extend.HttpGetUserWithID;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZVExtendUser extends ZVUser {

	// DO NOT CHANGE THE VALUES BELOW!
	private static final String CITY = "city";
	private static final String AGE = "age";
	private static final String RELATIONSHIP_STATUS = "relationshipStatus";
	private static final String LIKES = "likes";
	private static final String FOLLOWERS = "followers";
	private static final String FOLLOWINGS = "followings";
	private static final String POPULARITY = "popularity";
	
	
	String city;
	int age;
	String relationshipStatus;
	ArrayList<ZVPerformer> likes;
	Number followers;
	Number followings;
	Number popularity;

	/**
	 * A key that is present but of the wrong type, such as a non-numeric age, throws JSONException
	 * out of the constructor, and no object is built.
	 */
	public ZVExtendUser(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
		
		if (isNull(jsonObj, CITY) == false) {
			city = jsonObj.getString(CITY);
		}
		
		if (isNull(jsonObj, AGE) == false) {
			age = jsonObj.getInt(AGE);
		}
		
		if (isNull(jsonObj, RELATIONSHIP_STATUS) == false) {
			relationshipStatus = jsonObj.getString(RELATIONSHIP_STATUS);
		}
		
		// Each element of likes must be a JSON object. A single element of another type makes
		// getJSONObject throw and aborts the whole constructor.
		if (isNull(jsonObj, LIKES) == false) {
			likes = new ArrayList<ZVPerformer>();
			JSONArray array = jsonObj.getJSONArray(LIKES);
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				
				likes.add(new ZVPerformer(obj));
			}
		}
		
		// Counters are read as int and boxed into Number fields, so an absent key leaves them null
		// rather than 0.
		if (isNull(jsonObj, FOLLOWERS) == false) {
			followers = jsonObj.getInt(FOLLOWERS);
		}
		
		if (isNull(jsonObj, FOLLOWINGS) == false) {
			followings = jsonObj.getInt(FOLLOWINGS);
		}
		
		if (isNull(jsonObj, POPULARITY) == false) {
			popularity = jsonObj.getInt(POPULARITY);
		}
	}

	public CustomAsyncHttpRequest getUserEventsWithResult(Context context, final InterfaceHttpRequest.HttpRequestListener callback) {
		String requestUrl = "/ws/v1/user/" + identifier + "/events";
		CustomAsyncHttpRequest request = 
				new HttpGetJsonArrayResult(context, requestUrl, null, new InterfaceHttpRequest.HttpRequestArrayListener() {

					@Override
					public void complete(JSONArray result) {
						// With no callback the reply is dropped without being parsed.
						if (callback != null) {
							if (result == null) {
								callback.complete(null);
							}
							else {
								// Either every element becomes a ZVEvent or the callback gets
								// null; a partial list is never delivered.
								try {
									ArrayList<ZVEvent> events  = new ArrayList<ZVEvent>();
									for (int i = 0; i < result.length(); i++) {
										JSONObject obj = result.getJSONObject(i);
										if (obj != null) {
											ZVEvent event = new ZVEvent(obj);
											events.add(event);
										}
									}
									
									callback.complete(events);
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
	
	/**
	 * Refreshes the three counters on this instance from the user endpoint, then hands the raw
	 * reply object to the callback. Counters missing from the reply keep their earlier values.
	 */
	public CustomAsyncHttpRequest getUserFolloersFollowingsPopularity(Context context, 
			final InterfaceHttpRequest.HttpRequestJsonListener callback) {
		String requestUrl = "/ws/v1/user/" + identifier;
		CustomAsyncHttpRequest request = 
				new HttpGetJsonObjectResult(context, requestUrl, null, new InterfaceHttpRequest.HttpRequestJsonListener() {
			
					@Override
					public void complete(JSONObject result) {
						JSONObject userResult = null;
						try {
							userResult = result;
							if (isNull(userResult, FOLLOWERS) == false) {
								followers = userResult.getInt(FOLLOWERS);
							}
							if (isNull(userResult, FOLLOWINGS) == false) {
								followings = userResult.getInt(FOLLOWINGS);
							}
							if (isNull(userResult, POPULARITY) == false) {
								popularity = userResult.getInt(POPULARITY);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							userResult = null;
						}
						
						if (callback != null) {
							callback.complete(userResult);
						}
					}
				});
		
		return request;
	}
	
	/**
	 * Static lookup by numeric id, with parsing left to HttpGetUserWithID; id 7 requests
	 * /ws/v1/user/7.
	 */
	public static CustomAsyncHttpRequest getUserWithID(Context context, int userID, InterfaceHttpRequest.ExtendUserListener callback) {
		String requestUrl = "/ws/v1/user/" + userID;
		return new HttpGetUserWithID(context, requestUrl, callback);
	}
}
