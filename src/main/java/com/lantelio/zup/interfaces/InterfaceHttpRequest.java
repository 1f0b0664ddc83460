/*
 * Groups the callback types that request classes use to return results. Each nested interface has
 * a single complete method, and its argument fixes the shape of the result: a list, JSON, a user,
 * a flag, a count or a city.
 */
package com.lantelio.zup.interfaces;

import com.lantelio.zup.models.ZVCity;
import com.lantelio.zup.models.ZVEvent;
import com.lantelio.zup.models.ZVExtendUser;
import com.lantelio.zup.models.ZVInterest;
import com.lantelio.zup.models.ZVUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Defines an interface which represents results data.
 */
public interface InterfaceHttpRequest {

	interface HttpRequestListener {
		void complete(ArrayList<?> param);
	}
	
	interface HttpRequestJsonListener {
		void complete(JSONObject jsonObeject);
	}
	
	interface HttpRequestArrayListener {
		void complete(JSONArray jsonArray);
	}
	
	interface UserRequestListener {
		void complete(ZVUser user);
	}
	
	interface HttpRequestSuccessListener {
		void complete(boolean success);
	}
	
	interface EventRequestListener {
		void complete(ArrayList<ZVEvent> eventArrayList);
	}
	
	interface CountRequestListener {
		void complete(int count);
	}
	
	interface FilterInterestsRequest {
		void complete(ArrayList<ZVInterest> interests);
	}
	
	interface CityRequestListener {
		void complete(ZVCity city);
	}
	
	/**
	 * success says whether the request itself worked, and isFollowing carries the follow state it
	 * returned.
	 */
	interface GetFollowStateWithResultRequest {
		void complete(boolean success, boolean isFollowing);
	}
	
	/**
	 * HttpGetUserWithID passes null here when the request fails or its body cannot be parsed.
	 */
	interface ExtendUserListener {
		void complete(ZVExtendUser user);
	}
	
}
