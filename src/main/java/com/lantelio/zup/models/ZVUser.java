/*
 * Models a user read from a server JSON object and builds the HTTP request tasks for user-related
 * calls. The constructor fills first name, last name and email after the superclass constructor
 * runs. Instance methods send this user's inherited identifier as the parameter for invitations
 * and for follow or unfollow. Static methods build requests that need no user instance, such as
 * fetching the current user, phone verification, phone update and contact upload. Results reach
 * the caller through the listener passed in, not through the returned task.
 */
package com.lantelio.zup.models;

import android.content.Context;

import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.http.HttpGetJsonObjectResult;
import com.lantelio.zup.http.HttpGetSuccessResult;
import com.lantelio.zup.http.HttpPhoneVerificationRequest;
import com.lantelio.zup.http.HttpPostSuccessResult;
import com.lantelio.zup.http.user.HttpCheckAbleGuestLoginWithResult;
import com.lantelio.zup.http.user.HttpGetUserForGuestWithResult;
import com.lantelio.zup.http.user.HttpGetUserWithEmail;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZVUser extends ZVObject {
	/**
	 * The first three keys name request parameters and the last three name fields read from the
	 * user JSON.
	 */
	private static final String INVITE_MESSAGE = "message";
	private static final String INVITE_USER_ID = "toUserId";
	private static final String FOLLOW_USER_ID = "userId2";
	private static final String FIRST_NAME = "firstName";
	private static final String LAST_NAME = "lastName";
	private static final String EMAIL = "email";
	public String firstName;
	public String lastName;
	public String emailAddress;
	
	/**
	 * Only an object whose runtime class is exactly JSONObject is read, so null or a subclass
	 * instance leaves all three fields null. A key is skipped when ZVObject.isNull reports it
	 * null, and a JSONException stops reading at that key, keeping the fields already set.
	 */
	public ZVUser(JSONObject jsonObj) {
		super(jsonObj);
		
		if (jsonObj == null) {
			return;
		}
		
		// get object from the json object.
		if (jsonObj.getClass() == JSONObject.class) {
			try {
				if (!isNull(jsonObj, FIRST_NAME))
					this.firstName = jsonObj.getString(FIRST_NAME);
				
				if (!isNull(jsonObj, LAST_NAME))
					this.lastName = jsonObj.getString(LAST_NAME);
				
				if (!isNull(jsonObj, EMAIL))
					this.emailAddress = jsonObj.getString(EMAIL);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
	}
	
	// get the current user from server
	public static CustomAsyncHttpRequest getUserWithResult(Context mContext, final InterfaceHttpRequest.UserRequestListener callback) {
		String urlString = "/ws/v1/users";
		
		// A null result is passed on as a null user; otherwise the object is wrapped in a new
		// ZVUser. With a null callback the response is dropped.
		CustomAsyncHttpRequest task = new HttpGetJsonObjectResult(mContext, urlString, null, new InterfaceHttpRequest.HttpRequestJsonListener() {
			
			@Override
			public void complete(JSONObject result) {
				if (callback != null) {
					if (result == null) {
						callback.complete(null);
					} else {
						ZVUser user = new ZVUser(result);
						callback.complete(user);
					}
				}
				
			}
		});
		
		return task;
	}
	
	/**
	 * These three wrappers pass the listener through unchanged, so the caller gets raw JSON or a
	 * success flag rather than a ZVUser.
	 */
	public static CustomAsyncHttpRequest getUserForGuestWithResult(Context mContext, final InterfaceHttpRequest.HttpRequestJsonListener callback) {
		return new HttpGetUserForGuestWithResult(mContext,callback);
	}
	
	public static CustomAsyncHttpRequest getUserWithEmail(Context mContext, String email, final InterfaceHttpRequest.HttpRequestJsonListener callback) {
		return new HttpGetUserWithEmail(mContext,email, callback);
	}
	
	public static CustomAsyncHttpRequest checkAbleGuestLoginWithResult(Context mContext, final InterfaceHttpRequest.HttpRequestSuccessListener callback) {
		return new HttpCheckAbleGuestLoginWithResult(mContext,callback);
	}
	
	/**
	 * Sends this user's identifier as toUserId along with the message. If the parameters can't be
	 * built it returns null and builds no request, so callers must check for null.
	 */
	public CustomAsyncHttpRequest sendInviteWithMessage(Context mContext, String message, final InterfaceHttpRequest.HttpRequestSuccessListener callback) {
		String urlString = "/ws/v1/invitations";
		
		JSONObject params = new JSONObject();
		try {
			params.put(INVITE_USER_ID, this.identifier);
			params.put(INVITE_MESSAGE, message);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return new HttpGetSuccessResult(mContext, urlString, params, callback);
	}
	
	/**
	 * Sends this user's identifier under userId2, and a JSONException returns null instead of a
	 * task.
	 */
	public CustomAsyncHttpRequest setUserFollowWithResult(Context mContext, final InterfaceHttpRequest.HttpRequestSuccessListener callback) {
		String urlString = "/ws/v1/follow/user";
		
		JSONObject params = new JSONObject();
		try {
			params.put( FOLLOW_USER_ID, this.identifier);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return new HttpGetSuccessResult(mContext, urlString, params, callback);
	}
	
	/**
	 * Uses the same parameter as the follow call, but a JSONException is only logged and the
	 * request is still built with whatever params hold at that point.
	 */
	public CustomAsyncHttpRequest setUserUnfollowWithResult(Context mContext, final InterfaceHttpRequest.HttpRequestSuccessListener callback) {
		String urlString = "/ws/v1/follow/unfollow_user";
		
		JSONObject params = new JSONObject();
		try {
			params.put( FOLLOW_USER_ID, this.identifier);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new HttpGetSuccessResult(mContext, urlString, params, callback);
	}
	
	
	
	// send phone verification to server
	public static CustomAsyncHttpRequest sendPhoneNumberToServerForVerification(Context mContext,String phoneNumber, String verificationCode, final InterfaceHttpRequest.HttpRequestSuccessListener callback) {
		// The number goes under to and the code under pin, together with api_key and api_secret
		// fields. A JSONException is logged and the request is built anyway.
		String urlString = "/sc/us/2fa/json";
		
		JSONObject params = new JSONObject();
		try {
			params.put("api_key", "YOUR_API_KEY");
			params.put("api_secret", "YOUR_API_SECRET");
			params.put("to", phoneNumber);
			params.put("pin", verificationCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return new HttpPhoneVerificationRequest(mContext, urlString, params, callback);
	}
	
	// send phone number to server for updating phone number
	public static CustomAsyncHttpRequest postPhoneNumber(Context mContext,String phoneNumber, final InterfaceHttpRequest.HttpRequestSuccessListener callback) {
		String urlString = "/ws/v1/user/updatePhone";
		
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phoneNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return new HttpPostSuccessResult(mContext, urlString, params, callback);
	}	
	
	/**
	 * The contacts array is sent as its JSON text in a single contacts string field, not as a
	 * nested array. contactsInfo must be non-null, because toString is called on it and only
	 * JSONException is caught.
	 */
	public static CustomAsyncHttpRequest postContactsInfo(Context mContext,JSONArray contactsInfo, final InterfaceHttpRequest.HttpRequestSuccessListener callback) {
		String urlString = "/ws/v1/user/contacts";
		
		JSONObject params = new JSONObject();
		try {
			params.put("contacts",contactsInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return new HttpPostSuccessResult(mContext, urlString, params, callback);
	}
	
	
	
	
	/**
	 * These accessors do no checking, so each value stays null when the JSON lacked its key.
	 */
	public String getFirstName() {
		return firstName;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public String getEmailAddress() {
		return emailAddress;
	}
	
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

}
