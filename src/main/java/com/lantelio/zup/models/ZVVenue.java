/*
 * Models a venue read from server JSON and builds the tasks that fetch its details, photos and
 * media, or the venues near a point. The JSON constructor and getDetailWithResult share parseJson,
 * so a detail response overwrites fields on the same instance instead of creating a new one. The
 * photos request builds its path from slug, while the detail and media requests use the inherited
 * identifier. For that reason slug must be filled, by the list JSON or by a detail call, before
 * photos are requested. Array responses are converted element by element into strings,
 * ZVVenueInstaMedia objects or ZVVenue objects before they reach the listener.
 */
package com.lantelio.zup.models;

import android.content.Context;

import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.http.HttpGetJsonArrayResult;
import com.lantelio.zup.http.HttpGetJsonObjectResult;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZVVenue extends ZVObject {
	/**
	 * Latitude, longitude and eventsCount stay 0 until parseJson finds their keys, so a 0 can't be
	 * told apart from a missing value.
	 */
	double latitude;
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	double longitude;
	int eventsCount;
	ZVCity city;
	public int getEventsCount() {
		return eventsCount;
	}

	public void setEventsCount(int eventsCount) {
		this.eventsCount = eventsCount;
	}

	/**
	 * These strings stay null until parseJson finds their keys.
	 */
	String hoursOfOperation;
	String payments;
	String street;
	String slug;
	
	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getHoursOfOperation() {
		return hoursOfOperation;
	}

	public void setHoursOfOperation(String hoursOfOperation) {
		this.hoursOfOperation = hoursOfOperation;
	}

	public String getPayments() {
		return payments;
	}

	public void setPayments(String payments) {
		this.payments = payments;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	
	public ZVCity getCity() {
		return city;
	}

	public void setCity(ZVCity city) {
		this.city = city;
	}

	/**
	 * Only an exact JSONObject instance is parsed. Null or a subclass leaves every venue field at
	 * its default once the superclass constructor has run.
	 */
	public ZVVenue(JSONObject jsonObj) {
		super(jsonObj);
		
		if (jsonObj == null) {
			return;
		}
		
		// get object from the json object.
		if (jsonObj.getClass() == JSONObject.class) {
			parseJson(jsonObj);
			
		}
	}
	
	/**
	 * Goes through the superclass only, so slug, location and the other venue fields stay unset
	 * until getDetailWithResult fills them.
	 */
	public ZVVenue(ZVSearchResult result) {
		super(result);
	}
	
	/**
	 * A key is read only when it is present, non-null and not the literal text <null>, and
	 * getString is used for that test even on numeric and object keys. All keys share one try
	 * block, so a JSONException (for example a latitude that isn't numeric) stops parsing there.
	 * Earlier fields keep their new values and later ones keep their previous values. The key
	 * hoursOfOperatino is the one that fills hoursOfOperation.
	 */
	private void parseJson(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("slug") && !jsonObj.getString("slug").equals("<null>"))
				this.slug = jsonObj.getString("slug");
			
			if (!jsonObj.isNull("hoursOfOperatino") && !jsonObj.getString("hoursOfOperatino").equals("<null>"))
				this.hoursOfOperation = jsonObj.getString("hoursOfOperatino");
			
			if (!jsonObj.isNull("payments") && !jsonObj.getString("payments").equals("<null>"))
				this.payments = jsonObj.getString("payments");
			
			if (!jsonObj.isNull("street") && !jsonObj.getString("street").equals("<null>"))
				this.street = jsonObj.getString("street");
			
			if (!jsonObj.isNull("latitude") && !jsonObj.getString("latitude").equals("<null>"))
				this.latitude = jsonObj.getDouble("latitude");
			
			if (!jsonObj.isNull("longitude") && !jsonObj.getString("longitude").equals("<null>"))
				this.longitude = jsonObj.getDouble("longitude");
			
			
			if (!jsonObj.isNull("eventsCount") && !jsonObj.getString("eventsCount").equals("<null>"))
				this.eventsCount = jsonObj.getInt("eventsCount");
			
			// city must be a nested object; getJSONObject throws on any other value, which ends
			// the parse at this last key.
			if (!jsonObj.isNull("city") && !jsonObj.getString("city").equals("<null>"))
				this.city = new ZVCity(jsonObj.getJSONObject("city"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// web service to get detail of the venue
	public CustomAsyncHttpRequest getDetailWithResult(Context mContext, final InterfaceHttpRequest.HttpRequestSuccessListener callback) {
		// A null result leaves this venue unchanged and reports false. Any non-null object is
		// merged and reports true, even if parseJson stopped part way.
		String urlString = String.format("/ws/v1/venues/%s", this.identifier);
		
		CustomAsyncHttpRequest task = new HttpGetJsonObjectResult(mContext, urlString, null, new InterfaceHttpRequest.HttpRequestJsonListener() {
			
			@Override
			public void complete(JSONObject result) {
				if (result != null) {
					ZVVenue.this.parseJson(result);
				} 
				
				if (callback != null) {
					callback.complete(result != null);
				}
			}
		});
		
		return task;
	}
	
	// get venue photo
	public CustomAsyncHttpRequest getPhotosWithResult(Context mContext, final InterfaceHttpRequest.HttpRequestListener callback) {
		// A null slug is formatted into the path as the text null.
		String urlString = String.format("/ws/v1/venues/%s/photos", this.slug);
		
		CustomAsyncHttpRequest task = new HttpGetJsonArrayResult(mContext, urlString, null, new InterfaceHttpRequest.HttpRequestArrayListener() {

			@Override
			public void complete(JSONArray result) {
				if (callback != null) {
					if (result == null) {
						callback.complete(null);
					} else {
						try {
							// Each element becomes a string. A JSONException on any element throws
							// away the partial list and reports null.
							ArrayList<String> response = new ArrayList<String>();
							for (int i = 0; i < result.length(); i++) {
								response.add(result.getString(i));
							}
							
							callback.complete(response);
						} catch (JSONException e) {
							e.printStackTrace();
							callback.complete(null);
						}
					}
					
				}
			}
		});
		
		return task;
	}
	
	// get venue insta media
	public CustomAsyncHttpRequest getInstaPhotosWithResult(Context mContext, final InterfaceHttpRequest.HttpRequestListener callback) {
		String urlString = String.format("/ws/v1/venues/%s/images", this.identifier);
		
		CustomAsyncHttpRequest task = new HttpGetJsonArrayResult(mContext, urlString, null, new InterfaceHttpRequest.HttpRequestArrayListener() {

			@Override
			public void complete(JSONArray result) {
				if (callback != null) {
					if (result == null) {
						callback.complete(null);
					} else {
						try {
							// Each element must be a JSON object; one that isn't ends the loop and
							// reports null instead of a partial list.
							ArrayList<ZVVenueInstaMedia> response = new ArrayList<ZVVenueInstaMedia>();
							for (int i = 0; i < result.length(); i++) {
								ZVVenueInstaMedia media = new ZVVenueInstaMedia(result.getJSONObject(i));
								response.add(media);
							}
							
							callback.complete(response);
						} catch (JSONException e) {
							e.printStackTrace();
							callback.complete(null);
						}
					}
					
				}
			}
		});
		
		return task;
	}
	
	
	
	/**
	 * Sends lat, lon and radius as parameters. JSONObject.put rejects a NaN or infinite double
	 * with a JSONException, and in that case null is returned and no request is built.
	 */
	public static CustomAsyncHttpRequest getVenuesAtLocation(Context mContext, double latitude, double longtitude, double distance, final InterfaceHttpRequest.HttpRequestListener callback) {
		
		String urlString = "/ws/v1/venues";
		
		JSONObject params = new JSONObject();
		try {
			params.put("lat", latitude);
			params.put("lon", longtitude);
			params.put("radius", distance);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		CustomAsyncHttpRequest task = new HttpGetJsonArrayResult(mContext, urlString, params, new InterfaceHttpRequest.HttpRequestArrayListener() {

			@Override
			public void complete(JSONArray result) {
				if (callback != null) {
					if (result == null) {
						callback.complete(null);
					} else {
						try {
							// Each element goes through the JSON constructor, so listed venues
							// carry only the fields the list response includes.
							ArrayList<ZVVenue> response = new ArrayList<ZVVenue>();
							for (int i = 0; i < result.length(); i++) {
								ZVVenue venue = new ZVVenue(result.getJSONObject(i));
								response.add(venue);
							}
							
							callback.complete(response);
						} catch (JSONException e) {
							e.printStackTrace();
							callback.complete(null);
						}
						
					}
					
				}
			}
		});
		
		return task;
		
	}
	
	
	
}
