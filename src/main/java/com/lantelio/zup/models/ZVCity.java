/*
 * City model that adds state, country and a coordinate to the fields ZVObject parses. Two static
 * methods build GET requests to city endpoints and convert their JSON array replies into ZVCity
 * objects for a callback. The returned request is not started here; SearchLocationLayout, for
 * example, calls onRun on it. Failed or malformed replies reach the callback as null.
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

public class ZVCity extends ZVObject {
	String state;
	LatLng cityCoordinate;
	String country;

	public static final String STATE = "state";
	public static final String LON = "lon";
	public static final String LAT = "lat";
	public static final String COUNTRY = "country";

	/**
	 * A null array or any parse error gives the callback null, while an empty array gives an empty
	 * list.
	 */
	public static CustomAsyncHttpRequest loadCity(Context context,
			JSONObject params, InterfaceHttpRequest.HttpRequestListener callback) {

		InterfaceHttpRequest.HttpRequestArrayListener innerListener = new InterfaceHttpRequest.HttpRequestArrayListener() {

			@Override
			public void complete(JSONArray result) {
				if (callback != null) {
					if (result == null) {
						callback.complete(null);
					} else {
						try {
							ArrayList<ZVCity> resultList = new ArrayList<ZVCity>();

							for (int i = 0; i < result.length(); i++) {
								JSONObject jsonObject = result
										.getJSONObject(i);
								// getJSONObject throws for an entry that is not an object. The
								// catch then reports null for the whole list rather than skipping
								// that entry.
								if (jsonObject != null) {
									ZVCity item = new ZVCity(jsonObject);
									resultList.add(item);
								}
							}

							callback.complete(resultList);

						} catch (JSONException e) {
							e.printStackTrace();
							callback.complete(null);
						}
					}
				}
			}

		};
		return new HttpGetJsonArrayResult(context, "/ws/v1/cities", params,
				innerListener);
	}

	/**
	 * A null location returns null and the callback never runs. Only the first array element of
	 * the reply is used.
	 */
	public static CustomAsyncHttpRequest getLocationNameWithCoordinate(Context context, LatLng location, InterfaceHttpRequest.CityRequestListener callback){

		if(location == null){
			return null;
		}

		JSONObject paramObejct = new JSONObject();
		try {
			paramObejct.put("lon", location.longitude);
			paramObejct.put("lat", location.latitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpGetJsonArrayResult request = new HttpGetJsonArrayResult(context, "/ws/v1/cityByLongLat", paramObejct, new InterfaceHttpRequest.HttpRequestArrayListener() {

			@Override
			public void complete(JSONArray result) {
				if(callback != null){
					if(result == null || result.length() <= 0){
						callback.complete(null);
					}else{
						try {
							ZVCity city = new ZVCity(result.getJSONObject(0));
							callback.complete(city);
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

	public ZVCity(JSONObject jsonObj) {
		super(jsonObj);
		if (jsonObj == null) {
			return;
		}

		// Only an exact JSONObject is parsed here; a subclass instance keeps just the ZVObject
		// fields.
		if (jsonObj.getClass() != JSONObject.class) {
			return;
		}

		try {
			if (!isNull(jsonObj, ZVCity.STATE)) {
				state = jsonObj.getString(ZVCity.STATE);
			}

			// The coordinate is set only when both keys are present. The JSON gives lon and lat
			// separately, and LatLng takes latitude first.
			if (!isNull(jsonObj, ZVCity.LON) && !isNull(jsonObj, ZVCity.LAT)) {
				double lon = jsonObj.getDouble(ZVCity.LON);

				double lat = jsonObj.getDouble(ZVCity.LAT);

				cityCoordinate = new LatLng(lat, lon);
			}
			
			if (!isNull(jsonObj, ZVCity.COUNTRY)) {
				country = jsonObj.getString(ZVCity.COUNTRY);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends the state, or the country only when state is null. Name "Austin", state "TX",
	 * country "US" gives "Austin, TX". With no state it gives "Austin, US", and with a null name
	 * and state "TX" it gives ", TX".
	 */
	public String getLocationFullName(){
		
		String result = "";

		if(name != null){
			result += name;
		}

		if(state != null){
			result += ", " + state;
		}else if (country != null){
			result += ", " + country;
		}

		return result;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public LatLng getCityCoordinate() {
		return cityCoordinate;
	}

	public void setCityCoordinate(LatLng cityCoordinate) {
		this.cityCoordinate = cityCoordinate;
	}

}
