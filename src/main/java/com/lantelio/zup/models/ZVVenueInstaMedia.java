/*
 * Holds one media item of a venue, read from a JSON object. A nested standardImage object gives
 * the image URI and a nested user object gives the poster's name, full name, picture and id.
 * getTimeString turns createtime, treated as seconds since the epoch, into a short age label
 * measured against the current clock.
 */
package com.lantelio.zup.models;

import android.annotation.SuppressLint;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ZVVenueInstaMedia {
	private static final String USER_NAME = "username";
	private static final String FULL_NAME = "fullname";
	private static final String PROFILE_PIC = "profile_pic";
	private static final String UID = "id";
	private static final String IMAGE = "standardImage";
	private static final String USER = "user";
	private static final String IMAGE_URL = "uri";
	private static final String CREATE_TIME = "createtime";
	/**
	 * Each field stays null, or 0 for createdTime, when the JSON lacks its key.
	 */
	String userID;
	String imageURL;
	String userName;
	String userFullname;
	String userPicture;
	public String getUserPicture() {
		return userPicture;
	}

	public void setUserPicture(String userPicture) {
		this.userPicture = userPicture;
	}

	long createdTime;
	String ID;
	
	/**
	 * Only an exact JSONObject is read. The top-level id and the user's id share the UID key but
	 * go to different fields. A JSONException, for example when standardImage isn't an object,
	 * stops reading at that point and leaves later fields unset.
	 */
	public ZVVenueInstaMedia(JSONObject jsonObj) {
		if (jsonObj != null) {
			if (jsonObj.getClass() == JSONObject.class) {
				try {
					// get object from the json object.
					if (!ZVObject.isNull(jsonObj, UID))
						this.ID = jsonObj.getString(UID);
					
					if (!ZVObject.isNull(jsonObj, IMAGE)) {
						JSONObject imgObj = jsonObj.getJSONObject(IMAGE);
						if (!ZVObject.isNull(imgObj, IMAGE_URL)) {
							this.imageURL = imgObj.getString(IMAGE_URL);
						}
					}
					
					if (!ZVObject.isNull(jsonObj, USER)) {
						JSONObject userObj = jsonObj.getJSONObject(USER);
						if (!ZVObject.isNull(userObj, USER_NAME))
							this.userName = userObj.getString(USER_NAME);
						
						if (!ZVObject.isNull(userObj, FULL_NAME))
							this.userFullname = userObj.getString(FULL_NAME);
						
						if (!ZVObject.isNull(userObj, PROFILE_PIC))
							this.userPicture = userObj.getString(PROFILE_PIC);
						
						if (!ZVObject.isNull(userObj, UID))
							this.userID = userObj.getString(UID);
					}
					
					if (!ZVObject.isNull(jsonObj, CREATE_TIME))
						this.createdTime = jsonObj.getLong(CREATE_TIME);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The age in seconds selects the largest unit it has reached, and %.0f rounds half-up. So 45
	 * gives 45s, 150 gives 2.5 shown as 3m, 7200 gives 2h, and 3599 gives 60m. A createdTime of 0
	 * shows a very large week count, and a future time gives negative seconds.
	 */
	@SuppressLint("DefaultLocale")
	public String getTimeString() {
		Date currentDate = new Date();
		long nowTimeInterval = currentDate.getTime() / 1000;
		String resultString;
		double dt = nowTimeInterval - createdTime;
		if (dt < 60) {
			resultString = String.format("%.0fs", dt);
		} else if (dt < 3600) {
			resultString = String.format("%.0fm", dt / 60);
		} else if (dt < 86400) {
			resultString = String.format("%.0fh", dt / 3600);
		} else if (dt < 604800) {
			resultString = String.format("%.0fd", dt / 86400);
		} else {
			resultString = String.format("%.0fw", dt / 604800);
		}
		return resultString;
	}
	
	
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserFullname() {
		return userFullname;
	}

	public void setUserFullname(String userFullname) {
		this.userFullname = userFullname;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
	
	
	
}
