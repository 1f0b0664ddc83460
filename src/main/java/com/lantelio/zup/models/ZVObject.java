/*
 * Models a server item with an id, name, image URL and description, built from a JSON object,
 * copied from a search result, or left as a bare id flagged as needing more data. Subclasses call
 * the JSON constructor first. They then read their own keys with the shared isNull test, which
 * treats textual nulls as absent. The request builders pass a path and params to the HTTP request
 * classes. For lists, they turn each array element into a model before handing the list to the
 * caller's listener. Static helpers build image URL variants and shorten display text.
 */
package com.lantelio.zup.models;

import android.content.Context;

import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.http.HttpGetJsonArrayResult;
import com.lantelio.zup.http.HttpGetJsonObjectResult;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZVObject {

//  JSON Object Identifiers
    private static final String IDENTIFIER = "id";
    private static final String NAME = "name";
    private static final String IMG = "img";
    private static final String DESCRIPTION = "description";
    
//  Variables
    String identifier;
    String name;
    String descriptions;
    String imageUrl;
    /**
     * Starts as an empty list in every constructor that gets past the JSON guard; the request
     * methods deliver fresh lists to their callbacks and never fill this one.
     */
    ArrayList<ZVEvent> events;
    
//  Extra flags
    boolean needsMoreInfoFromServer;

//  Create
    public ZVObject(JSONObject jsonObj) {
        // A null argument or an instance of a JSONObject subclass returns at once, leaving every
        // field at its Java default, including a null events list; subclasses repeat this check
        // because this return does not end their own constructors.
        if (jsonObj == null || (jsonObj.getClass() != JSONObject.class))
            return;
        
        // Keys are read in the order id, name, img, description, and a JSONException stops the
        // remaining reads; fields already set keep their values, and the list and flag below are
        // still initialised.
        try {
            if (!isNull(jsonObj, IDENTIFIER))
                identifier = jsonObj.getString(IDENTIFIER);
            if (!isNull(jsonObj, NAME))
                name = jsonObj.getString(NAME);
            if (!isNull(jsonObj, IMG))
                imageUrl = jsonObj.getString(IMG);
            if (!isNull(jsonObj, DESCRIPTION))
                descriptions = jsonObj.getString(DESCRIPTION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        events = new ArrayList<ZVEvent>();
        needsMoreInfoFromServer = false;
    }

//  Create from Search Result
    public ZVObject(ZVSearchResult searchResult) {
        // searchResult must not be null; only the four base fields are copied, so its type, slug
        // and coordinate do not carry over.
        identifier = searchResult.identifier;
        name = searchResult.name;
        descriptions = searchResult.descriptions;
        imageUrl = searchResult.imageUrl;
        events = new ArrayList<ZVEvent>();
        needsMoreInfoFromServer = false;
    }

    //  Create with only identifier
    public ZVObject(String identifier) {
        // Only the id is known, so name, image URL and description stay null and the flag is
        // raised.
        this.identifier = identifier;
        events = new ArrayList<ZVEvent>();
        needsMoreInfoFromServer = true;
    }

//  Is Needs more info from server
    public boolean isNeedsMoreInfoFromServer() {
        return needsMoreInfoFromServer;
    }

//  Get Events with params from server
//  Return created request
    public CustomAsyncHttpRequest getEventsWithParams(Context context, JSONObject params, int type, final InterfaceHttpRequest.HttpRequestListener callback) {
        try {
            // Mutates the caller's params: the radius from the app manager is always added, then
            // the id under a key chosen by type, so reusing one params object across calls keeps
            // keys from earlier calls.
            params.put("radius", SBAppManager.sharedmanager(context).getRadius());
            // Codes 0, 1 and 2 match the performer, city and venue codes ZVSearchResult assigns,
            // so a search result's getType() fits here; any other value sends only the radius.
            switch (type) {
            case 0:
                params.put("performer", identifier);
                break;
            case 1:
                params.put("city", identifier);
                break;
            case 2:
                params.put("venue", identifier);
                break;
            default:
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CustomAsyncHttpRequest httpRequest = new HttpGetJsonArrayResult(context,
                                                                        "/ws/v1/events",
                                                                        params,
                                                                        new InterfaceHttpRequest.HttpRequestArrayListener() {

                                                                            @Override
                                                                            public void complete(JSONArray result) {
                                                                                // With no listener the parsed result is dropped
                                                                                // silently.
                                                                                if ((callback == null)) {
                                                                                    return;
                                                                                }

                                                                                if (result == null) {
                                                                                    callback.complete(null);
                                                                                } else {
                                                                                    // An element that is not a JSON object makes
                                                                                    // getJSONObject throw, and the caller then gets null
                                                                                    // rather than the events parsed so far; an empty
                                                                                    // array yields an empty list.
                                                                                    try {
                                                                                        ArrayList<ZVEvent> events = new ArrayList<ZVEvent>();
                                                                                        for (int i=0; i < result.length(); i=i+1) {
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
                                                                        });
        return httpRequest;
    }

//  Get Object with Url
//  Return created request
    public static CustomAsyncHttpRequest getObject(Context context, String objectUrl, String identifier, InterfaceHttpRequest.HttpRequestJsonListener callback) {
        // objectUrl is a format template with one %s, so "/ws/v1/performers/%s" with id "42"
        // becomes "/ws/v1/performers/42"; no query params are sent.
        return new HttpGetJsonObjectResult(context,
                                           String.format(objectUrl, identifier),
                                           null,
                                           callback);
    }

//  Get Large image url
    public static String getLargeURL(String url) {
        // Plain string append, so "/img/7" becomes "/img/7?type=large".
        return url + "?type=large";
    }

//  Get Very large image url
    public static String getVeryLargeURL(String url) {
        return url + "?width=640";
    }

//  Shorten text longer than 17 characters to its first 15 characters plus "..."
    public static String zoobilaText(String text) {
        // A 20-character input returns 15 characters plus "...", 18 in all; 17 characters or fewer
        // come back unchanged, and a null text throws NullPointerException.
        if (text.length() > 17) {
            return text.substring(0, 15) + "...";
        }
        return text;
    }

//  Special isNull function for JSONObject a little bit different from standard function
    public static boolean isNull(JSONObject obj, String keyString) {
        try {
            // obj.isNull covers a missing key and JSON null, and the three string checks also
            // treat the literal texts "null", "<null>" and "(null)" as absent; short-circuiting
            // means getString runs only for present, non-null keys.
            if (obj.isNull(keyString) ||
                    obj.getString(keyString).equals("null")||
                    obj.getString(keyString).equals("<null>")||
                obj.getString(keyString).equals("(null)")) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * ZVPerformer sets this to true on each event from its performer events request.
     */
    public void setNeedsMoreInfoFromServer(boolean needsMoreInfoFromServer) {
        this.needsMoreInfoFromServer = needsMoreInfoFromServer;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public ArrayList<ZVEvent> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<ZVEvent> events) {
        this.events = events;
    }
}
