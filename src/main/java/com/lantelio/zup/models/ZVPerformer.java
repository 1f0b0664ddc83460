/*
 * Extends the base model with performer data read from JSON: a likes count, an id read as a
 * double, an events count and a type string that classes the performer as music or sports.
 * Performers sort by likes count. The request builders cover the performer's events, the favorites
 * list, follow state, follow, unfollow and a single-performer fetch. The list requests parse each
 * array element into a model inside the listener and pass the list, or null on failure, to the
 * caller's callback.
 */
package com.lantelio.zup.models;

import android.content.Context;

import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.http.HttpGetFollowStateWithResult;
import com.lantelio.zup.http.HttpGetJsonArrayResult;
import com.lantelio.zup.http.HttpGetSuccessResult;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZVPerformer extends ZVObject implements Comparable<ZVPerformer>{

    //  JSON Object Identifiers
    private static final String TYPE = "type";
    private static final String FACEBOOK_ID = "facebookId";
    private static final String FBLIKES_COUNT = "fbLikesCount";
    private static final String EVENTS_COUNT = "eventsCount";
    
    //  Variables
    double facebookID;
    int eventsCount;
    String type;
    int fbLikesCount;
    
    //  Create
    public ZVPerformer(JSONObject jsonObj) {
        // The base constructor reads id, name, image and description first; the guard below is
        // repeated because the base's early return does not end this constructor.
        super(jsonObj);
        if (jsonObj == null || (jsonObj.getClass() != JSONObject.class))
            return;
        
        // A JSONException stops the remaining reads in this order, so a non-numeric likes count
        // leaves the id, events count and type at their defaults.
        try {
            if (!isNull(jsonObj, FBLIKES_COUNT))
                fbLikesCount = jsonObj.getInt(FBLIKES_COUNT);
            if (!isNull(jsonObj, FACEBOOK_ID))
                facebookID = jsonObj.getDouble(FACEBOOK_ID);
            if (!isNull(jsonObj, EVENTS_COUNT))
                eventsCount = jsonObj.getInt(EVENTS_COUNT);
            if (!isNull(jsonObj, TYPE))
                type = jsonObj.getString(TYPE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Create from Search Result
    public ZVPerformer(ZVSearchResult searchResult) {
        // Only base fields are copied; type stays null and the counts stay 0, so isMusic and
        // isSports both return false and compareTo treats the likes as 0.
        super(searchResult);
    }
    
    // Sort Implement
    @Override
    public int compareTo(ZVPerformer another) {
        // Ascending by likes: 10 against 3 gives 7, so a sort puts fewer likes first.
        return fbLikesCount-another.fbLikesCount;
    }
    
    public int getEventsCount() {
        return eventsCount;
    }
    
    // Check Performer Type
    public boolean isMusic() {
        if (type == null)
            return false;
        // Exact, case-sensitive matches, so a type of "dj" does not count.
        if (type.equals("MUSIC_PERFORMER") ||
            type.equals("SINGER") ||
            type.equals("DJ"))
            return true;
        return false;
    }
    
    // Check Performer Type
    public boolean isSports() {
        if (type == null)
            return false;
        // The sports set shares no value with the music set, so a performer passes at most one of
        // the two checks.
        if (type.equals("SPORT_SERIES") ||
            type.equals("SPORT_PLAYER") ||
            type.equals("SPORT_TEAM"))
            return true;
        return false;
    }
    
    //  Events Request
    public CustomAsyncHttpRequest getEventsWithParams(Context context, JSONObject params, final InterfaceHttpRequest.HttpRequestListener callback) {

        // Unlike the four-argument base method, the id goes into the path and params are sent as
        // given, with no radius added.
        CustomAsyncHttpRequest httpRequest = new HttpGetJsonArrayResult(context,
                String.format("/ws/v1/performers/%s/events", identifier),
                params,
                new InterfaceHttpRequest.HttpRequestArrayListener() {

                    @Override
                    public void complete(JSONArray result) {
                        if ((callback == null)) {
                            return;
                        }

                        if (result == null) {
                            callback.complete(null);
                        } else {
                            try {
                                ArrayList<ZVEvent> events = new ArrayList<ZVEvent>();
                                for (int i=0; i < result.length(); i=i+1) {
                                    JSONObject obj = result.getJSONObject(i);
                                    // Each event is flagged as needing more server data; a
                                    // non-object element makes getJSONObject throw, and the whole
                                    // result becomes null.
                                    ZVEvent event = new ZVEvent(obj);
                                    event.setNeedsMoreInfoFromServer(true);
                                    events.add(event);
                                }
                                callback.complete(events);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.complete(null);
                            }
                        }
                    }
                });
        return httpRequest;
    }
    
    //  Performers Request
    public static CustomAsyncHttpRequest getPerformersWithParams(Context context, JSONObject params, final InterfaceHttpRequest.HttpRequestListener callback) {

        // Static because the favorites list needs no performer instance; each element becomes a
        // ZVPerformer through the JSON constructor.
        CustomAsyncHttpRequest httpRequest = new HttpGetJsonArrayResult(context,
                "/ws/v1/favorites/performers",
                params,
                new InterfaceHttpRequest.HttpRequestArrayListener() {
                    @Override
                    public void complete(JSONArray result) {
                        if ((callback == null)) {
                            return;
                        }

                        if (result == null) {
                            callback.complete(null);
                        } else {
                            try {
                                ArrayList<ZVPerformer> performers = new ArrayList<ZVPerformer>();
                                for (int i=0; i < result.length(); i=i+1) {
                                    JSONObject obj = result.getJSONObject(i);
                                    ZVPerformer performer = new ZVPerformer(obj);
                                    performers.add(performer);
                                }
                                callback.complete(performers);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.complete(null);
                            }
                        }
                    }
                });
        return httpRequest;
    }
    
    //  Follow state Request
    public CustomAsyncHttpRequest getFollowStateWithResult(Context context, final InterfaceHttpRequest.GetFollowStateWithResultRequest callback) {
        // Returns null only when put throws, so callers must handle null as well as a request.
        JSONObject params = new JSONObject();
        try {
            params.put("performerId", identifier);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        
        // Same path as followWithResult; the request class decides how the reply is read, here as
        // a follow state.
        return new HttpGetFollowStateWithResult(context, "/ws/v1/follow/performer", params, callback);
    }
    
    //  Follow Request
    public CustomAsyncHttpRequest followWithResult(Context context, final InterfaceHttpRequest.HttpRequestSuccessListener callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("performerId", identifier);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        
        return new HttpGetSuccessResult(context, "/ws/v1/follow/performer", params, callback);
    }
    
    //  Unfollow Request
    public CustomAsyncHttpRequest unfollowWithResult(Context context, final InterfaceHttpRequest.HttpRequestSuccessListener callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("performerId", identifier);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        
        // Unfollow has its own path but sends the same performerId param through the same
        // success-type request as follow.
        return new HttpGetSuccessResult(context, "/ws/v1/follow/unfollow_performer", params, callback);
    }
    
    //  Get Performer with Identifier
    public static CustomAsyncHttpRequest getPerformerWithIdentifier(Context context, String identifier, InterfaceHttpRequest.HttpRequestJsonListener callback) {
        // Fills the template's %s with the id, so "77" requests "/ws/v1/performers/77".
        return getObject(context, "/ws/v1/performers/%s", identifier, callback);
    }
}
