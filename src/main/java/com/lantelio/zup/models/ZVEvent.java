/*
 * Models one event read from a JSON object and gathers the web-service calls that fetch, search
 * and report on events. The JSON constructor passes the object to the parent class and then to
 * parseJson, which fills the fields, maps the type string to an integer typeCode, and derives the
 * map coordinate, title, subtitle and big-pin flag from the venue, inherited name, type and image
 * URL. The static list builders turn each JSON array response into ZVEvent objects through that
 * same constructor and hand the list, or null when the response is missing or malformed, to the
 * caller's listener. getPinImageName reads the parsed typeCode, while getEventsFor maps integer
 * codes back to type strings for its filter. The per-position and per-image flags record which
 * attendee and image views have already been loaded, and each parse clears them.
 */
package com.lantelio.zup.models;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.http.HttpGetJsonArrayResult;
import com.lantelio.zup.http.HttpGetJsonObjectResult;
import com.lantelio.zup.http.HttpPostSuccessResult;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Natural ordering, through compareTo, is by event date; compareTo casts its argument to ZVEvent,
 * so comparing with any other type throws ClassCastException.
 */
public class ZVEvent extends ZVObject implements Comparable{
    /**
     * Size of the attendee load-flag array; the flag getter reports false and the setter does
     * nothing for any position at or above it.
     */
    public static final int ATTENDEES_LIMIT = 4;
    /**
     * Lower-case type names that getEventsFor sends as the "type" request parameter.
     */
    private static final String Art = "art";
    private static final String Concerts = "concerts";
    private static final String Professional = "professional";
    private static final String Others = "others";
    private static final String Party = "party";
    private static final String Sports = "sports";
    private static final String Social = "social";
    private static final String Outdoor = "outdoor";
    private static final String Nightlife = "nightlife";
    /**
     * Start time in seconds since the epoch, as eventDate reads it: eventDate multiplies it by
     * 1000 to get milliseconds.
     */
    long time;
    String type;
    /**
     * Derived from type in parseJson; any unrecognised type string gives 4, the same code as
     * SOCIAL.
     */
    int typeCode;
    String category1;
    String category2;
    long lastUpdate;
    double score;
    /**
     * parseJson replaces this list and eventProviders on every call, so after any parse neither is
     * null even when the key is absent.
     */
    ArrayList<ZVPerformer> performers;
    ZVVenue venue;
    ArrayList<ZVEventProvider> eventProviders;
    String ticketPrice;
    /**
     * Copied from the venue's latitude and longitude during parsing; it stays null when no venue
     * has been parsed.
     */
    LatLng coordinate;
    String title;
    String subTitle;
    /**
     * Holds whatever Number the JSON parser produced (for example an Integer or a Double), so
     * readers should use the Number accessors rather than cast.
     */
    Number going;
    String popupImg;
    String seatingChart;
    ArrayList<ZVExtendUser> arrayAttendees;
    /**
     * One flag per attendee slot, indexed by position and reset to all false by each parse.
     */
    boolean[] isLoadedAttendees = new boolean[ATTENDEES_LIMIT];
    boolean isLoadedEventImage;
    boolean isLoadedAttendee;
    boolean isAbleShowBigPin;
    int attendeesCount;

    public ZVEvent(JSONObject jsonObj){
        super(jsonObj);
        // The exact-class check means a null object or a JSONObject subclass skips parsing and
        // leaves the fields at their defaults.
        if (jsonObj != null && jsonObj.getClass() == JSONObject.class) {
            this.parseJson(jsonObj);
        }
        // This runs after parseJson, so an event built here always starts with the big-pin flag
        // false, whatever parseJson derived from the image URL; a later parseJson call, as in
        // getEventDetailWithResult, can set it to true.
        this.setAbleShowBigPin(false);
    }

    /**
     * Leaves all event fields at their defaults: performers, eventProviders and venue stay null,
     * and only the field initialiser's flag array exists.
     */
    public ZVEvent(ZVSearchResult zvSearch){
        super(zvSearch);
    }

    /**
     * Example: time 86400 becomes 86,400,000 ms, one day after the epoch, in the default time
     * zone's calendar.
     */
    public java.util.Date eventDate() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        return calendar.getTime();
    }

    @SuppressLint("DefaultLocale")
	public void parseJson(JSONObject jsonObj) {
        try {
            if (!isNull(jsonObj, "time"))
                this.time = jsonObj.getLong("time");

            if (!isNull(jsonObj, "type")) {
                this.type = jsonObj.getString("type");

                // Upper-casing makes the match case-insensitive: "concerts" and "Concerts" both
                // give typeCode 2.
                String eventTypeString = this.type.toUpperCase();

                // Unmatched strings fall through to the final else, so a type of "festival" yields
                // 4 and later shows the social pin.
                if (eventTypeString.equals("ART"))
                    typeCode = 8;
                else if (eventTypeString.equals("CONCERTS"))
                    typeCode = 2;
                else if (eventTypeString.equals("PARTY"))
                    typeCode = 3;
                else if (eventTypeString.equals("SOCIAL"))
                    typeCode = 4;
                else if (eventTypeString.equals("SPORTS"))
                    typeCode = 5;
                else if (eventTypeString.equals("PROFESSIONAL"))
                    typeCode = 6;
                else if (eventTypeString.equals("OUTDOOR"))
                    typeCode = 7;
                else if (eventTypeString.equals("OTHERS"))
                    typeCode = 9;
                else if (eventTypeString.equals("CULTRAL"))
                    typeCode = 11;
                else
                    typeCode = 4;

            }


            if (!isNull(jsonObj, "category1"))
                this.category1 = jsonObj.getString("category1");
            if (!isNull(jsonObj, "category2"))
                this.category2 = jsonObj.getString("category2");
            if (!isNull(jsonObj, "lastUpdate"))
                this.lastUpdate = jsonObj.getLong("lastUpdate");
            if (!isNull(jsonObj, "score"))
                this.score = jsonObj.getDouble("score");

            this.performers = new ArrayList<ZVPerformer>();
            if (!isNull(jsonObj, "performers")) {
                JSONArray performers = jsonObj.getJSONArray("performers");
                for (int i = 0; i < performers.length(); i++) {
                    // getJSONObject throws if an element is not an object, which aborts the rest
                    // of the parse with the performers already added kept in the list.
                    ZVPerformer performer = new ZVPerformer(performers.getJSONObject(i));
                    this.performers.add(performer);
                }
            }
            if (!isNull(jsonObj, "venue"))
                this.venue = new ZVVenue(jsonObj.getJSONObject("venue"));

            this.eventProviders = new ArrayList<ZVEventProvider>();
            if (!isNull(jsonObj, "eventProviders")) {
                JSONArray eventProviders = jsonObj.getJSONArray("eventProviders");
                for (int i = 0; i < eventProviders.length(); i++) {
                    ZVEventProvider eventProvider = new ZVEventProvider(eventProviders.getJSONObject(i));
                    this.eventProviders.add(eventProvider);
                }
            }

            if (!isNull(jsonObj, "ticketPrice"))
                this.ticketPrice = jsonObj.getString("ticketPrice");

            // Without a venue the previous coordinate is kept, which is null on a first parse.
            if (this.venue != null) {
                this.coordinate = new LatLng(this.venue.latitude,this.venue.longitude);
            }

            // title and subTitle mirror the inherited name and the raw type string, and are only
            // overwritten when those are non-null.
            if (this.name != null) {
                this.title = this.name;
            }

            if (this.type != null) {
                this.subTitle = this.type;
            }

            if (!isNull(jsonObj,"going")) {
                // get returns the raw value; a non-numeric value would throw ClassCastException,
                // which the JSONException catch below does not handle.
                this.going = (Number)jsonObj.get("going");
            }

            if (!isNull(jsonObj,"popupImg")) {
                this.popupImg = jsonObj.getString("popupImg");
            }

            if (!isNull(jsonObj,"seatingChart")) {
                this.seatingChart = jsonObj.getString("seatingChart");
            }

            // The big-pin flag follows whether the inherited image URL is non-empty: null or ""
            // gives false.
            if (getImageUrl() != null && !getImageUrl().isEmpty())
                this.setAbleShowBigPin(true);
            else
                this.setAbleShowBigPin(false);
            // Clearing the load flags after a re-parse makes the attendee and image views load
            // again for the refreshed data.
            this.isLoadedAttendee = false;
            this.isLoadedAttendees = new boolean[ATTENDEES_LIMIT];
            this.isLoadedEventImage = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the event by its inherited identifier and re-parses the result into this same
     * instance; the callback gets true on a non-null result and false otherwise, and a null
     * callback is allowed.
     */
    public CustomAsyncHttpRequest getEventDetailWithResult(Context context, final InterfaceHttpRequest.HttpRequestSuccessListener callback) {
        return new HttpGetJsonObjectResult(context, String.format("/ws/v1/events/%s",this.identifier), null, new InterfaceHttpRequest.HttpRequestJsonListener() {
            @Override
            public void complete(JSONObject result) {
                if (result != null) {
                    // Parsing happens before the callback, so code inside the callback already
                    // sees the refreshed fields.
                    parseJson(result);

                    if (callback != null) {
                        callback.complete(true);
                    }
                }
                else {
                    if (callback != null) {
                        callback.complete(false);
                    }
                }
            }
        });
    }

    //region Attendees
    public CustomAsyncHttpRequest getAttendeesAtOffset(Context context, final int offset, final int limit, final InterfaceHttpRequest.HttpRequestListener callback) {
        // offset and limit page through the attendees; if building the parameters fails the method
        // returns null and the callback is never called, so callers must handle a null request.
        JSONObject paramObejct = new JSONObject();
        try {
            paramObejct.put("offset", offset);
            paramObejct.put("limit", limit);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return new HttpGetJsonArrayResult(context, String.format("/ws/v1/events/%s/attendees",this.identifier), paramObejct,
                new InterfaceHttpRequest.HttpRequestArrayListener() {
            @Override
            public void complete(JSONArray result) {
                if (callback != null) {
                    if (result == null)
                        callback.complete(null);
                    else {
                        try {
                            ArrayList<ZVExtendUser> users = new ArrayList<ZVExtendUser>();
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject obj = result.getJSONObject(i);
                                // Null entries are skipped, so the returned list can be shorter
                                // than the response array, and an empty array gives an empty list
                                // rather than null.
                                if (obj != null)
                                {
                                    ZVExtendUser user = new ZVExtendUser(obj);
                                    users.add(user);
                                }
                            }
                            callback.complete(users);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            callback.complete(null);
                        }
                    }
                }
            }
        });
    }
    //endregion

    //region Performer
    public static CustomAsyncHttpRequest getEventsOfPerformerWithId(Context context, int id, JSONObject paramJson,  final InterfaceHttpRequest.HttpRequestListener callback){
        // The int id is formatted as decimal text, so id 42 gives "/ws/v1/performers/42/events";
        // unlike getEventsFor, every returned event is kept and no sorting is done.
        return new HttpGetJsonArrayResult(context, String.format("/ws/v1/performers/%s/events",id), paramJson, new InterfaceHttpRequest.HttpRequestArrayListener() {
            @Override
            public void complete(JSONArray result) {
                if (callback != null) {
                    if (result == null)
                        callback.complete(null);
                    else {
                        try {
                            ArrayList<ZVEvent> events = new ArrayList<ZVEvent>();
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject obj = result.getJSONObject(i);
                                ZVEvent event = new ZVEvent(obj);
                                events.add(event);
                            }
                            callback.complete(events);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            callback.complete(null);
                        }
                    }
                }
            }
        });
    }
    //endregion

    //region Search
    public static CustomAsyncHttpRequest getEventsFor(final Context context, final int type, JSONObject paramJson,
                                                      final InterfaceHttpRequest.HttpRequestListener callback) {
        // A null parameter object is replaced, but a caller's object is changed in place by the
        // lat, lon and type puts below.
        if (paramJson == null)
            paramJson = new JSONObject();

        String url;
        SBAppManager manager = SBAppManager.sharedmanager(context);
        try {
            //add location
            LatLng latLng = manager.getMyLocation();
            paramJson.put("lon", latLng.longitude);
            paramJson.put("lat", latLng.latitude);

            // type 0 requests the user's own events
            if (type == 0) {
                url = "/ws/v1/myevents";
            } else {
                url = "/ws/v1/events";
                // Codes with no case here, such as 1 or 11, add no "type" key, so the request is
                // filtered by location only; code 5 adds "sports", and code 10 selects nightlife,
                // a code parseJson itself never assigns.
                switch (type) {
                    case 2:
                        paramJson.put("type", Concerts);
                        break;
                    case 9:
                        paramJson.put("type", Others);
                        break;
                    case 7:
                        paramJson.put("type", Outdoor);
                        break;
                    case 6:
                        paramJson.put("type", Professional);
                        break;
                    case 5:
                        paramJson.put("type", Sports);
                        break;
                    case 8:
                        paramJson.put("type", Art);
                        break;
                    case 3:
                        paramJson.put("type", Party);
                        break;
                    case 4:
                        paramJson.put("type", Social);
                        break;
                    case 10:
                        paramJson.put("type", Nightlife);
                        break;
                }
            }
        }
        catch (JSONException e) {
            // A failed put returns null without sending anything or calling the callback.
            e.printStackTrace();
            return null;
        }

        return new HttpGetJsonArrayResult(context, url, paramJson, new InterfaceHttpRequest.HttpRequestArrayListener() {
            @Override
            public void complete(JSONArray result) {

                if (callback != null) {
                    if (result == null)
                        callback.complete(null);
                    else {
                        try {
                            ArrayList<ZVEvent> events = new ArrayList<ZVEvent>();
                            // At most the first 50 entries are turned into events: a response of
                            // 80 yields 50.
                            for (int i = 0; i < result.length() && i < 50; i++) {
                                JSONObject obj = result.getJSONObject(i);
                                ZVEvent event = new ZVEvent(obj);
                                events.add(event);
                            }
                            callback.complete(events);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            callback.complete(null);
                        }
                    }
                }
            }
        });
    }
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    public static CustomAsyncHttpRequest getEventsForDate(final Context context, Date date, final InterfaceHttpRequest.HttpRequestListener callback) {
        JSONObject paramJson = new JSONObject();
        try {
            //date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The day is formatted in the device's default time zone as year, month and day joined
            // by dashes.
            String dateString = sdf.format(date);
            paramJson.put("beginDate", dateString);

            //Current Date
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
            // The current time goes out down to the minute, with dashes between every part, also
            // in the default time zone.
            String timeString = sdf1.format(new Date());
            paramJson.put("time", timeString);

            // make param json
            SBAppManager appManager = SBAppManager.sharedmanager(context);
            // Locale.US keeps a dot as the decimal mark, and %f gives six decimals: a radius of
            // 2.5 is sent as "2.500000".
            String radiusString = String.format(Locale.US, "%f", appManager.getRadius());
            paramJson.put("radius", radiusString);

            //lon
            String lonString = "" + appManager.getMyLocation().longitude;
            paramJson.put("lon", lonString);

            //lat
            String latString = "" + appManager.getMyLocation().latitude;
            paramJson.put("lat", latString);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return new HttpGetJsonArrayResult(context, "/ws/v1/eventsDay", paramJson, new InterfaceHttpRequest.HttpRequestArrayListener() {

            @Override
            public void complete(JSONArray result) {

                if (callback != null) {
                    if (result == null)
                        callback.complete(null);
                    else {
                        try {
                            ArrayList<ZVEvent> events = new ArrayList<ZVEvent>();
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject obj = result.getJSONObject(i);
                                ZVEvent event = new ZVEvent(obj);
                                events.add(event);
                            }
                            // Orders by score from highest to lowest; Collections.sort is stable,
                            // so events with equal scores keep the server's order.
                            Collections.sort(events, new Comparator<ZVEvent>() {
                                @Override
                                public int compare(ZVEvent lhs, ZVEvent rhs) {
                                    return Double.compare(rhs.getScore(), lhs.getScore());
                                }

                            });
                            callback.complete(events);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            callback.complete(null);
                        }
                    }
                }
            }
        });
    }
    /**
     * Shifts the current date by addingDays, where 1 is tomorrow and a negative count goes into
     * the past; only the date part reaches the request, as beginDate.
     */
    public static CustomAsyncHttpRequest getEventsForDaysOfAdd(final Context context, int addingDays, final InterfaceHttpRequest.HttpRequestListener callback) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, addingDays);
        return getEventsForDate(context, c.getTime(),callback);
    }


    /**
     * Returns the raw JSON object to the callback without building a ZVEvent; the URL pattern and
     * identifier are passed to ZVObject.getObject.
     */
    public static CustomAsyncHttpRequest getEventWithIdentifier(Context context, String identifier, InterfaceHttpRequest.HttpRequestJsonListener callback) {
        return ZVObject.getObject(context, "/ws/v1/events/%s", identifier, callback);
    }

    //endregion

    public String getPinImageName() {
        String imageName;
        // Maps the parsed typeCode to a pin image name; codes with no case, such as the 11
        // parseJson can assign or the default 0, get pinSocial just like code 4.
        switch (typeCode)
        {
            case 8:
                imageName = "pinArt";
                break;
            case 2:
                imageName = "pinConcert";
                break;
            case 9:
                imageName = "pinOthers";
                break;
            case 7:
                imageName = "pinOutdoor";
                break;
            case 4:
                imageName = "pinSocial";
                break;
            case 5:
                imageName = "pinSports";
                break;
            case 3:
                imageName = "pinParty";
                break;
            case 6:
                imageName = "pinProfessional";
                break;
            default:
                imageName = "pinSocial";
                break;
        }

        return imageName;
    }

    /**
     * Sends the same tap report with no completion callback.
     */
    public void sendEventTapType(Context context, String tapType) {
        this.sendEventTapType(context, tapType, null);
    }

    public void sendEventTapType(Context context, String tapType, final InterfaceHttpRequest.HttpRequestSuccessListener callback) {
        // Posts eventId and the tap type to /ws/v1/going and starts the request at once through
        // onRun; if the parameters cannot be built it returns without sending and the callback is
        // never called.
        JSONObject paramObejct = new JSONObject();
        try {
            paramObejct.put("eventId", this.identifier);
            paramObejct.put("type", tapType);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        HttpPostSuccessResult request = new HttpPostSuccessResult(context, "/ws/v1/going", paramObejct, callback);
        request.onRun();
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public String getCategory1() {
        return category1;
    }

    public void setCategory1(String category1) {
        this.category1 = category1;
    }

    public String getCategory2() {
        return category2;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public ArrayList<ZVPerformer> getPerformers() {
        return performers;
    }

    public void setPerformers(ArrayList<ZVPerformer> performers) {
        this.performers = performers;
    }

    public ZVVenue getVenue() {
        return venue;
    }

    public void setVenue(ZVVenue venue) {
        this.venue = venue;
    }

    public ArrayList<ZVEventProvider> getEventProviders() {
        return eventProviders;
    }

    public void setEventProviders(ArrayList<ZVEventProvider> eventProviders) {
        this.eventProviders = eventProviders;
    }

    /**
     * Positions at or above ATTENDEES_LIMIT always read as not loaded.
     */
    public boolean isLoadedAttendees(int position) {
        if (position < ATTENDEES_LIMIT)
            return this.isLoadedAttendees[position];
        else
            return false;
    }

    /**
     * Writes to positions at or above ATTENDEES_LIMIT are ignored.
     */
    public void setLoadedAttendees(boolean isLoadedAttendee, int position) {
        if (position < ATTENDEES_LIMIT)
            isLoadedAttendees[position] =  isLoadedAttendee;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(String tiketPrice) {
        this.ticketPrice = tiketPrice;
    }

    public boolean isAbleShowBigPin() {
        return isAbleShowBigPin;
    }

    public void setAbleShowBigPin(boolean isAbleShowBigPin) {
        this.isAbleShowBigPin = isAbleShowBigPin;
    }

    public Number getGoing() {
        return going;
    }

    public void setGoing(Number going) {
        this.going = going;
    }

    public String getPopupImg() {
        return popupImg;
    }

    public void setPopupImg(String popupImg) {
        this.popupImg = popupImg;
    }

    public String getSeatingChart() {
        return seatingChart;
    }

    public void setSeatingChart(String seatingChart) {
        this.seatingChart = seatingChart;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public ArrayList<ZVExtendUser> getArrayAttendees() {
        return arrayAttendees;
    }

    public void setArrayAttendees(ArrayList<ZVExtendUser> arrayAttendees) {
        this.arrayAttendees = arrayAttendees;
    }

    /**
     * Counts the arrayAttendees list, returning 0 when it is null or empty; the attendeesCount
     * field written by setAttendeesCount is not consulted.
     */
    public int getAttendeesCount() {
        if (this.arrayAttendees != null && this.arrayAttendees.size() > 0 )
            return this.arrayAttendees.size();
        else
            return 0;
    }

    public void setAttendeesCount(int attendeesCount) {
        this.attendeesCount = attendeesCount;
    }

    public boolean isLoadedEventImage() {
        return isLoadedEventImage;
    }

    public void setLoadedEventImage(boolean isLoadedEventImage) {
        this.isLoadedEventImage = isLoadedEventImage;
    }

    public boolean isLoadedAttendee() {
        return isLoadedAttendee;
    }

    public void setLoadedAttendee(boolean isLoadedAttendee) {
        this.isLoadedAttendee = isLoadedAttendee;
    }

    @Override
    public int compareTo(Object another) {
        ZVEvent event = (ZVEvent)another;
        // Comparing the derived dates gives the same order as comparing the raw second counts:
        // time 100 against 200 is negative.
        return this.eventDate().compareTo(event.eventDate());
    }
}
