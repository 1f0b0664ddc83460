/*
 * Models one search hit: the base fields from JSON plus a numeric type code and a slug, where city
 * hits carry their coordinates in the slug. The static search builder sends params to the search
 * endpoint and turns each array element into a search result for the caller's callback. The type
 * codes line up with the ones ZVObject.getEventsWithParams takes. A hit can be passed to the
 * ZVObject or ZVPerformer search-result constructors to become a fuller model.
 */
package com.lantelio.zup.models;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.http.HttpGetJsonArrayResult;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZVSearchResult extends ZVObject {

    //  Result Types
    private static final String PERFORMER = "PERFORMER";
    private static final String CITY = "CITY";
    private static final String VENUE = "VENUE";
    private static final String EVENT = "EVENT";
    
//  JSON Object Identifiers
    private static final String TYPE = "type";
    private static final String SLUG = "slug";
    
    //  Variables
    int type;
    String slug;
    /**
     * Set only through its setter; coordinateForCity() computes its value fresh and does not store
     * it here.
     */
    LatLng coordinateForCity;

    //  Create
    public ZVSearchResult(JSONObject jsonObj) {
        // Base keys are read first; the guard below is repeated because the base's early return
        // does not stop this constructor.
        super(jsonObj);
        if (jsonObj == null || (jsonObj.getClass() != JSONObject.class))
            return;
        
        try {
            // Names are matched exactly and case-sensitively to codes 0 performer, 1 city, 2
            // venue, 3 event; a missing or unknown name leaves type at 0, the same code as a
            // performer.
            if (!isNull(jsonObj, TYPE)) {
                String type_name = jsonObj.getString(TYPE);
                if (type_name.equals(PERFORMER)) {
                    type = 0;
                } else if (type_name.equals(CITY)) {
                    type = 1;
                } else if (type_name.equals(VENUE)) {
                    type = 2;
                } else if (type_name.equals(EVENT)) {
                    type = 3;
                }
            }
            // A JSONException while reading the type skips this slug read as well.
            if (!isNull(jsonObj, SLUG))
                slug = jsonObj.getString(SLUG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    //  Get Coordinate for city
    public LatLng coordinateForCity() {
        LatLng result = null;
        
        // Only city hits (type 1) are parsed; for them a null slug or a non-numeric part throws
        // instead of returning null.
        if (type == 1) {
            // The slug holds longitude then latitude separated by a comma, so "2.35,48.85" gives
            // LatLng(48.85, 2.35); parts past the second are ignored, and a slug without a comma
            // gives null.
            String[] array = slug.split(",");
            if (array.length > 1) {
                result = new LatLng(Double.parseDouble(array[1]), Double.parseDouble(array[0]));
            }
        }    
        return result;
    }

//  Get SearchResults with params from server
//  Return created request
    public static CustomAsyncHttpRequest searchWithParams(Context context, JSONObject params, final InterfaceHttpRequest.HttpRequestListener callback) {

        // Each array element becomes a ZVSearchResult; a non-object element makes getJSONObject
        // throw, and the callback then gets null instead of a partial list.
        CustomAsyncHttpRequest httpRequest = new HttpGetJsonArrayResult(context,
                                                                        "/ws/v1/blastsearch",
                                                                        params,
                                                                        new InterfaceHttpRequest.HttpRequestArrayListener() {
                                                                            @Override
                                                                            public void complete(JSONArray result) {
                                                                                if ((callback == null)) {
                                                                                    return;
                                                                                }

                                                                                if (result == null) {
                                                                                    // A failed or empty reply from the request arrives
                                                                                    // as null and is passed on unchanged.
                                                                                    callback.complete(null);
                                                                                } else {
                                                                                    try {
                                                                                        ArrayList<ZVSearchResult> searchResults = new ArrayList<ZVSearchResult>();
                                                                                        for (int i=0; i < result.length(); i=i+1) {
                                                                                            JSONObject obj = result.getJSONObject(i);
                                                                                            if (obj != null) {
                                                                                                ZVSearchResult searchResult = new ZVSearchResult(obj);
                                                                                                searchResults.add(searchResult);
                                                                                            }
                                                                                        }
                                                                                        callback.complete(searchResults);
                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace();
                                                                                        callback.complete(null);
                                                                                    }
                                                                                }
                                                                            }
                                                                        });
        return httpRequest;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public LatLng getCoordinateForCity() {
        return coordinateForCity;
    }

    public void setCoordinateForCity(LatLng coordinateForCity) {
        this.coordinateForCity = coordinateForCity;
    }
}
